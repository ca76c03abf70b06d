/*
 * Android screen that lists database backups from three sources (local storage folders, a web
 * account, and a Dropbox account) and restores a chosen one by overwriting the app's database
 * file. onResume drives the refresh: when the activity check passes, it rebuilds the local list
 * and the online panel. When the screen comes back from Dropbox sign-in, it also finishes
 * authentication and lists the Dropbox root. Every restore path ends in Backups_restaurar_archivo,
 * which copies the file over the database, writes option records, schedules the service alarm and
 * then opens the accounts screen and finishes. Web listing and downloads, and Dropbox downloads,
 * run in AsyncTask subclasses; the shared field tipo_descarga_online tells the web download
 * whether to restore or email the file.
 */
package ccp.paquet;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Backups_restaurar extends Activity  {

	/**
	 * Log tag, also passed to Registrar_error so every error logged from this screen carries the
	 * same label.
	 */
	String TAG = "MoneyMe_Back_rest";
	LayoutInflater inflater ;

	ImageButton Boton_cancelar;
	Button Boton_login,Boton_eliminar_link,Boton_dropbox_login;
	LinearLayout Layout_locales,Layout_online,Layout_dropbox_copias;
	TextView TextView_info_local,TextView_info_login,TextView_info_online;
	ProgressBar progress_backups_online;
	Context contexto_general;
	/**
	 * Filled together in Mostrar_backups_locales: index i here is the display name whose absolute
	 * path is at index i of listItems_full_path_Local.
	 */
	List<String> listItems_Local = new ArrayList<String>();
	List<String> listItems_full_path_Local = new ArrayList<String>();
	/**
	 * These three online lists are parallel as well: for each backup the same index holds its
	 * numeric id as text, its display name and the real file name used to build the download path.
	 */
	List<String> listItems_Online_id = new ArrayList<String>();
	List<String> listItems_Online_nombre_visual = new ArrayList<String>();
	List<String> listItems_Online_nombre_real = new ArrayList<String>();
	/**
	 * package_name is null until onCreate sets it. tipo_descarga_online is written by the online
	 * row buttons just before a download starts and is read later by DownloadFileAsync on its
	 * worker thread.
	 */
	String package_name,tipo_descarga_online = "RESTAURAR";
	/**
	 * Set only by the Dropbox button; onResume completes the OAuth flow only while this is true,
	 * so an ordinary resume does not touch Dropbox.
	 */
	boolean entrar_on_resume_dropbox; // estoy seguro que es porque he vuelto del browser entro otra vez
	/**
	 * dialog_espera is the spinner shown by DownloadFileDropboxAsync; mProgressDialog is the
	 * horizontal bar built in onCreateDialog and fed by DownloadFileAsync progress updates.
	 */
	ProgressDialog dialog_espera,mProgressDialog; // SIRVE PARA DROPBOX y descarga de otra web
	/**
	 * Created at the start of onCreate, before the theme is applied, and closed in onDestroy;
	 * every screen method reads options through it.
	 */
	DatabaseClass bd = null;
	private DropboxAPI<AndroidAuthSession> mApi;
	/**
	 * Stored web user; an empty or null value is treated as "not linked" by Activar_panel_online.
	 */
	String usuario_link = "";
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Locale.US keeps the digits and separators of the stored timestamps fixed whatever the device
     * language, so every saved value has the shape yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat formatter_hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    
    /**
     * Request code sent with the storage permission request made by both email buttons.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Progress marker written into the error log, so a failure report shows how far onCreate
    	// got.
    	double parte = 0; // este es para identificar facilmente el error, etc.  1,1.2,1.3...
    	try {
    		// APLICAR TEMA
        	bd = new DatabaseClass(this);  
        	Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
    		super.onCreate(savedInstanceState);
    		
    		setContentView(R.layout.backups_restaurar); 
    		inflater = getLayoutInflater();
    		parte = 1;
    		// The application context outlives this activity; it is used for toasts, error logging
    		// and the Dropbox download target.
    		contexto_general  = getApplicationContext();
    		package_name = contexto_general.getPackageName();
    		
    		TextView_info_local = (TextView)findViewById(R.id.Backups_restaurar_info_local);
    		parte = 3;
    		TextView_info_login = (TextView)findViewById(R.id.Backups_restaurar_explicacion_login);
    		Boton_cancelar = (ImageButton)findViewById(R.id.Backups_restaurar_cancelar);
    		Boton_login = (Button)findViewById(R.id.Backups_restaurar_boton_login);
    		Boton_eliminar_link = (Button)findViewById(R.id.Backups_restaurar_boton_delete_link);
    		Layout_locales = (LinearLayout)findViewById(R.id.Backups_restaurar_lista_local);
    		Layout_online = (LinearLayout)findViewById(R.id.Backups_restaurar_lista_online);
    		parte = 4;
    		TextView_info_online = (TextView)findViewById(R.id.Backups_restaurar_info_online);
    		progress_backups_online = (ProgressBar)findViewById(R.id.Backups_restaurar_backups_online);
    		Boton_dropbox_login = (Button)findViewById(R.id.Backups_restaurar_dropbox_boton_login);
    		Layout_dropbox_copias = (LinearLayout)findViewById(R.id.Backups_restaurar_lista_dropbox);
    		// Start each creation with the flag cleared so a fresh screen never tries to finish a
    		// Dropbox sign-in it did not start.
    		entrar_on_resume_dropbox = false;
    		
    		parte = 5;
    		TextView TextView_titol = (TextView)findViewById(R.id.Backups_restaurar_titul);

			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titol);
    		
    		// DROPBOX
			AndroidAuthSession session = Mis_funciones.Dropbox_buildSession(this);
			mApi = new DropboxAPI<AndroidAuthSession>(session);
			
			// FORZAMOS A PERMITIR ENTRAR A INTERNET EN EL HILO PRINCIPAL
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 

     	}catch (Exception e) {
    		// Any failure is logged with the last parte value; the listener wiring below still
    		// runs after the catch.
    		Mis_funciones.Registrar_error(TAG,e, "OnCreate parte="+parte,contexto_general);
    	}

		Boton_dropbox_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag must be set before OAuth starts, because the browser hand-off pauses
				// this activity and only onResume on return can finish the sign-in.
				entrar_on_resume_dropbox = true; // cuando vuelva me interesa que haga esta parte del metodo onresume
				mApi.getSession().startOAuth2Authentication(Backups_restaurar.this);
			}
		});    	
    	
        Boton_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Si hace click se abre la pantalla de login
				Intent intent = new Intent(getApplicationContext(),Login_screen.class);
	        	// The extras tell the login screen which screen opened it and that no upload is
	        	// wanted; when it closes, onResume redraws the online panel.
	        	intent.putExtra("INTENT_ORIGEN", "BACKUPS_RESTAURAR");
	        	intent.putExtra("MODO_SUBIDA", "0");
	        	startActivity(intent);	
			}
		});
        
        Boton_eliminar_link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // Removing the stored LOGIN_WEB options empties usuario_link on the next read, so
				 // the redraw switches the panel to its NOT_LOGGED state.
				 bd.OPCIONS_Eliminar_per_tipus("LOGIN_WEB","");
				 Activar_panel_online();
			}
		});        
		
		Boton_cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				finish();
				 
			}
		});
        
           
    }
    
    
    /**
     * Called from onResume each time the activity check passes, so it must rebuild everything from
     * scratch.
     */
    private void Mostrar_backups_locales(){    	

		try{
			
			boolean algun_backup=false;
			try {
				
				
				// Clearing both lists first keeps repeated resumes from adding the same files
				// twice and keeps the two lists aligned by index.
				listItems_Local.clear();
				listItems_full_path_Local.clear();
				
				final File BackupDirectory = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/MoneyMe/local/");
				final File BackupDirectory_secundario = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/MoneyMe/local/");
				Log.d(TAG, "DIR LOCAL 1="+BackupDirectory.getAbsolutePath());
				// mkdirs makes both folders exist. listFiles returns null for a folder that cannot
				// be read, which the null checks below handle.
				BackupDirectory.mkdirs();   
				BackupDirectory_secundario.mkdirs();   
				File[] ficheros_backup  = BackupDirectory.listFiles();	
				// The secondary folder is used only when the primary one gives no files at all;
				// the two are never merged.
				if(ficheros_backup==null || ficheros_backup.length==0 ) ficheros_backup  = BackupDirectory_secundario.listFiles();	
		        if(ficheros_backup!=null && ficheros_backup.length>0 ){ // ordenamos del mas reciente al mas antiguo
	        		// Newest first: files modified at 200 and 100 (ms) compare as -1, so the one
	        		// at 200 comes first; equal times keep their relative order.
	        		Arrays.sort(ficheros_backup, new Comparator<Object>() { 
	        			public int compare(Object o1, Object o2) { 
	        				if (((File)o1).lastModified() > ((File)o2).lastModified()) { 
	        					return -1; 
	        					} 
	        				else if (((File)o1).lastModified() < ((File)o2).lastModified()) { 
	        					return 1; 
	        				} else { 
	        					return 0; 
	        				} 
	        			} 
	        			}); 
		        }	 
		        
		        // At most the first 100 entries of the sorted folder are examined, and non-backup
		        // files count toward that limit too.
		        for(int i=0;ficheros_backup!=null && i<ficheros_backup.length && i<100;i++){
		        	
		        	// The extension is taken from the file URI and compared in upper case, so
		        	// "copy.bck" and "copy.BCK" are both accepted.
		        	final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(ficheros_backup[i]).toString());
		        	if(extension.toUpperCase(Locale.US).equals("BCK")) {
		        		algun_backup=true;
			        	listItems_Local.add(Mis_funciones.Backups_mostrar_formato_visual(ficheros_backup[i].getName()));
			        	listItems_full_path_Local.add(ficheros_backup[i].getAbsolutePath());
		        	}

		        }

				if(algun_backup){
				
					// Old rows are removed before new ones are added, because this runs on every
					// resume.
					Layout_locales.removeAllViews();
					Layout_locales.setVisibility(View.VISIBLE);
					TextView_info_local.setVisibility(View.GONE);
					for (int i = 0; i < listItems_Local.size(); i++) {
						// Inflated without attaching; Layout_locales is passed only so the row
						// gets its layout params, and the row is added explicitly at the end of
						// the loop.
						LinearLayout item_local = (LinearLayout)inflater.inflate(R.layout.backups_restaurar_grid,Layout_locales, false);
						final TextView TextView_nombre = (TextView) item_local.findViewById(R.id.Backups_restaurar_grid_colNombre);
						final ImageView ImageView_boton_email = (ImageView) item_local.findViewById(R.id.Backups_restaurar_grid_enviar_mail);
						final ImageView ImageView_restaurar = (ImageView) item_local.findViewById(R.id.Backups_restaurar_grid_restaurar);
						
						TextView_nombre.setText(listItems_Local.get(i));
						// Copies kept in final locals so the click listeners capture this row's
						// values, not the loop index.
						final String nombre_final = listItems_Local.get(i);

						final String full_path_local = listItems_full_path_Local.get(i);
						// Takes the part after the last slash, e.g. "/x/MoneyMe/local/b.bck" gives
						// "b.bck", which names the temp copy to attach.
						final String nombre_fichero_final = full_path_local.substring(full_path_local.lastIndexOf("/")+1);

						ImageView_boton_email.setVisibility(View.VISIBLE);
						
						ImageView_restaurar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									String path_backup_local = full_path_local;
									// Only opens a confirmation dialog; the restore itself starts
									// from the dialog's positive button.
									Backups_mostrar_alerts("LOCAL",path_backup_local,nombre_final);
								}catch (Exception e) {
									Mis_funciones.Registrar_error(TAG,e, "Local onItemClick ",contexto_general);
								}
							}
						});
						
						ImageView_boton_email.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// Without write permission this click only asks for it and
									// does nothing else, so the user has to tap again once it is
									// granted.
									boolean hasPermission = (ContextCompat.checkSelfPermission(Backups_restaurar.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
									if (!hasPermission) {
									    ActivityCompat.requestPermissions(Backups_restaurar.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
									}else {
										
										final File directorio_temp = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/MoneyMe/MoneyMe_attach/MoneyMe_temp/");
										// The backup is copied into a temp attachments folder and
										// that copy, not the original, is attached.
										directorio_temp.mkdirs();
										
										
										String ubicacion_temp = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/MoneyMe/MoneyMe_attach/MoneyMe_temp/"+nombre_fichero_final;
										Log.d(TAG, "PONDREMOS LA COPIA A "+ubicacion_temp);
										String copia_ok = Mis_funciones.Copiar_fitxer(full_path_local, ubicacion_temp, contexto_general);
										// Copiar_fitxer reports success with the text "CORRECTO";
										// any other result leaves the click without visible
										// effect.
										if(copia_ok.equals("CORRECTO")){
				
											final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
											emailIntent.setType("multipart/mixed");
											emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MoneyMe backup");
											emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]  {"support@moneyapp.example"});
											
											Log.d(TAG, "INTENTO ADJUNTAR EL FICHERO "+ubicacion_temp);
											
											File fichero_adjuntar = new File(ubicacion_temp);
    										final Uri uri_fichero = Uri.fromFile(fichero_adjuntar);
    										
    										emailIntent.putExtra(Intent.EXTRA_STREAM, uri_fichero);
    										startActivity(emailIntent);
				
										}
									}
								}catch (Exception e) {
									Mis_funciones.Registrar_error(TAG,e, "Local onItemClick ImageView_email ",contexto_general);
								}
							}
						});					


						Layout_locales.addView(item_local);
					  
					}					
				} 
				
				// With no .bck file found, the list is hidden and the "no local backups" text is
				// shown instead.
				if(!algun_backup){
					Layout_locales.setVisibility(View.GONE);
					TextView_info_local.setVisibility(View.VISIBLE); 
				}

				
			} catch(Exception e){
				// Only this inner catch shows an error toast; the outer one below just logs.
				Mis_funciones.Registrar_error(TAG,e, "Restaurar error",contexto_general);
				Toast.makeText(getApplicationContext(), R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();
			
			}
			

			
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e, "Mostrar_backups_locales ",contexto_general);
		}

    }

    
    /**
     * Only the "LOCAL" type is handled; any other type returns true without showing anything. The
     * result is false only when building the dialog throws.
     */
    private boolean Backups_mostrar_alerts(String tipo,String path_backup_o_nombre,String nombre_mostrado){
    	
    	try{
    		
			if(tipo.equals("LOCAL")){
				
				final String path_backup = path_backup_o_nombre;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setMessage(getResources().getText(R.string.Mis_funciones_restaurar_titulo_dialog_restore_seguro)+" ("+nombre_mostrado+")");  
		        builder.setIcon(R.drawable.warning); 
				
		    	builder.setNegativeButton(R.string.GENERAL_NO, null);
		    	builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int which) {
                	
                	// Local restores pass true so a success toast is shown; downloads pass false.
                	Backups_restaurar_archivo(path_backup,true);
  
                }
		    	});
		    	AlertDialog alert = builder.create();    
		    	alert.show();  
			}


			return true;

    		
    	}catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e, "Mostrar alerts ",contexto_general);
			return false;
    		
    	}
    	
    }
    
    /**
     * Called on the UI thread for local restores and on worker threads by both download tasks,
     * which is why the failure toast goes through runOnUiThread.
     */
    private boolean Backups_restaurar_archivo(String archivo_seleccionado, boolean mostrar_info){
    	
		try{
	
			boolean copia_ok = false;
			// The database is found by name through getDatabasePath, so the copy always lands on
			// the live database file.
			String file_name = "moneyccp.db";
            // The app's own database file, where the system keeps it (getDatabasePath).
            String currentDBPath = getDatabasePath(file_name).getAbsolutePath();
            File currentDB = new File(currentDBPath);
            File backupDB = new File(archivo_seleccionado);
            Log.d(TAG, "FICHERO SELECCIONADO="+archivo_seleccionado);
			
			double parte = 1; // para el log de errores
			
            // The restore is attempted only when a database file already exists; otherwise it is
            // logged and treated as a failure.
            if (currentDB.exists()){
            	
            	try{

            		// A false result from copyFile is turned into an exception so the catch below
            		// logs it and copia_ok stays false.
            		if(!copyFile(backupDB.getPath(), currentDB.getPath())) throw new Exception("copyFile "+archivo_seleccionado);
            		Calendar hoy = Calendar.getInstance();
            		
        			parte = 2;
					// Only slots 0, 1 and 5 of the 20-slot option record are filled: type, value
					// and timestamp; the rest stay null.
					String[] datos_op = new String[20]; 				            		

            		datos_op[0] = "ULT_INSERCION"; 
            		datos_op[1] = "HECHO"; 
            		datos_op[5] = formatter_hora.format(hoy.getTime()); 
					bd.OPCIONS_Insercion(datos_op,true,null);	
					
        			parte = 3;

            		// Success is recorded before the table repair, so a repair failure is only
            		// logged and the restore still counts as done.
            		copia_ok=true;
            		
            		bd.REPARAR_TABLA_MOVIMENTS(null,"");
            		
    			}catch (Exception e) {
    				Mis_funciones.Registrar_error(TAG,e, "OnRestaurar parte="+parte,contexto_general);
    			}            		
        		
	        }else{
				Mis_funciones.Registrar_error(TAG, null, "OnRestaurar fichero no existe parte="+parte,contexto_general);
	        }	
			
		
			if(copia_ok){
								
				if(mostrar_info)Toast.makeText(getApplicationContext(),getResources().getText(R.string.Mis_funciones_restaurar_restauracion_ok), Toast.LENGTH_LONG).show();
				
				try {
		    		Cursor cur=null;
		   			// Opens and at once closes a cursor over all accounts; a failure here is
		   			// logged as minor and does not stop the restore.
		   			cur = bd.COMPTES_obtener_todas("", "", true, "","","BACKUPS_RESTAURAR");
		   		 	if(cur!=null) {
		   		 		cur.close();
		   		 	}
		    		
				}catch (Exception e) {
					Mis_funciones.Registrar_error(TAG,e, "Rest Archivo sin importancia ",contexto_general);
				}
				
				// Hago esto para que, si lo he deshabilitado, vuelva a arrancar el servicio justo despues de reiniciar la BD
				Log.d(TAG, "FORZADO ARRANCO SERVICIO");
				Calendar fecha_actual = Calendar.getInstance();
				// Pushing the stored last-use time three days back, e.g. now minus 3 days, makes
				// the service see the app as idle long enough to start.
				fecha_actual.add(Calendar.DAY_OF_YEAR,-3); // le quitamos 3 dias para tener seguridad que se inicia el servicio
				
				String[] datos_op = new String[20]; 				            		
				
        		datos_op[0] = "ULT_USO"; 
        		datos_op[5] = formatter_hora.format(fecha_actual.getTime()); 
				bd.OPCIONS_Insercion(datos_op,true, contexto_general);			
	            
		           // ARRANCO EL SERVICIO
				String alarm = Context.ALARM_SERVICE;
	      	    AlarmManager am = ( AlarmManager ) getSystemService( alarm );
	      	    // The broadcast action includes the package name, so the alarm targets only this
	      	    // app's receiver.
	      	    Intent intent_servicio = new Intent("ARRANCA_SERVICIO_"+package_name);
	      	    // Request code 0 and no flags: the same PendingIntent is reused for every restore,
	      	    // so the repeating alarm is rescheduled rather than duplicated.
	      	    PendingIntent pi = PendingIntent.getBroadcast( this, 0, intent_servicio,0 );
	      	    int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
	      	    long interval =  Variables_globales.INTERVALO_SERVICIO;
	      	    // The first trigger is 1000 ms from now on the elapsed clock, then it repeats
	      	    // every INTERVALO_SERVICIO ms; the WAKEUP type fires even when the device is
	      	    // asleep.
	      	    long triggerTime = SystemClock.elapsedRealtime() + 1000;
	      	    am.setRepeating( type, triggerTime, interval, pi );								

		           // Blocks whichever thread called this method for 3 s before the next screen
		           // opens.
		           SystemClock.sleep(3000); // minimo para que le de tiempo a arrancar
		           
		           Intent intent = new Intent(contexto_general,ComptesActivity.class);
		           // CLEAR_TOP removes the screens above the accounts screen; NEW_TASK is required
		           // because the intent is started with the application context.
		           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		           // Tells the accounts screen not to start the service itself, since the alarm
		           // above already does.
		           intent.putExtra("SERVICIO", "NO ARRANCAR"); // este mensaje es para la accion de arrancar el servicio
		           startActivity(intent);				
					
				
				// Closes this screen so the user lands on the reloaded accounts screen.
				finish();
				return true;
			}else{
				
				// Posted to the UI thread because this method can run inside a download task's
				// background thread.
				runOnUiThread(new Runnable() {public void run() {Toast.makeText(getApplicationContext(),getResources().getText(R.string.Mis_funciones_restaurar_restauracion_ko), Toast.LENGTH_LONG).show();}});
				
				return false;
			}	

				   
			
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e, "Rest Archivo ",contexto_general);
			return false;
		}	    	
    	
    	
    }
    
	/////////////////////////////////////////////////////
	// ONLINE ONLINE ONLINE ONLINE ONLINE ONLINE 
	/////////////////////////////////////////////////////
    private void Activar_panel_online(){
    	
    	

		// Decides which of the two panel states to show from the stored web user alone; no network
		// call is made here.
		try {
    		 
    		usuario_link = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato1_str","Backups_restaurar"); // obtenemos el usuario guardado
    		
    		// A non-empty stored user is taken as already logged in, and only then is the online
    		// list requested.
    		if(usuario_link!=null && !usuario_link.equals("")) { // se supone que ya se ha logueado
    			
    			MOSTRAR_Opciones_online("LOGGED");
    			
    			MOSTRAR_Backups_online(); // login y obtener backups online
    			
    		}else{
    			
    			MOSTRAR_Opciones_online("NOT_LOGGED");
    		}
   

		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e, "Activar_panel_online ",contexto_general);
		}    
    	
    }
    
    private void MOSTRAR_Opciones_online(String tipo){
    	
		try {    
			
			
			// Any value other than "NOT_LOGGED" is treated as logged in. The logged branch leaves
			// the spinner and info text alone; MOSTRAR_Backups_online and the online task manage
			// those.
			if(tipo.equals("NOT_LOGGED")){
				
				progress_backups_online.setVisibility(View.GONE);
    			Boton_login.setVisibility(View.VISIBLE);
    			TextView_info_login.setVisibility(View.VISIBLE);
    			Layout_online.setVisibility(View.GONE);
    			Boton_eliminar_link.setVisibility(View.GONE);
    			TextView_info_online.setVisibility(View.GONE);
    			
			}else{
				
    			Boton_login.setVisibility(View.GONE);
    			TextView_info_login.setVisibility(View.GONE);
    			Boton_eliminar_link.setVisibility(View.VISIBLE);
    			Layout_online.setVisibility(View.VISIBLE);
			}
    		
		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e, "Mostrar_opc_online",contexto_general);
		}
    	
    }
    
    /**
     * Shows the spinner and hides the list; the online task's onPostExecute hides the spinner
     * again, and its result decides what stays visible.
     */
    private void MOSTRAR_Backups_online(){
    	
		double parte = 0;
		try {    		
			
    		progress_backups_online.setVisibility(View.VISIBLE);
    		TextView_info_online.setVisibility(View.GONE);
    		Layout_online.setVisibility(View.GONE);
			
			if(Mis_funciones.haveNetworkConnection(getApplicationContext())){
	    		// The listing runs in the background; this method returns before any result
	    		// arrives.
	    		new LOGIN_Y_DESCARGA_DE_BACKUPS_ONLINE().execute("");
			}else{
				
				TextView_info_online.setVisibility(View.VISIBLE); 
				TextView_info_online.setText(getResources().getString(R.string.Login_screen_es_necesario_internet));
				Layout_online.setVisibility(View.GONE);
				progress_backups_online.setVisibility(View.GONE);
				
			}
			               
		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e, "Mostrar backups online PARTE="+parte,contexto_general);
		}
    	
    }
    
    
    /**
     * Returns true when the download task was started, not when the download succeeded. An empty
     * user id returns false without any message.
     */
    private boolean Backups_Descargar_fichero_web(String id_usuario,String nombre_backup){
    	
    	try{
    		boolean esta_loggeado = false;
	       	if(!id_usuario.equals("")){
    			if(Mis_funciones.haveNetworkConnection(getApplicationContext())){
    				String extStorageState = Environment.getExternalStorageState();
    				// External storage must be mounted, because the download is written into a
    				// temp folder there.
    				if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
    					Log.d(TAG, "ENTRO 2");

    					// The argument order matters: DownloadFileAsync reads the user id from
    					// index 0 and the file name from index 1.
    					new DownloadFileAsync().execute(id_usuario,nombre_backup); 
    					
    	    			esta_loggeado = true;
    						
    				}else {
    					Log.d(TAG, "ENTRO 1");
    					Toast.makeText(getApplicationContext(), R.string.Mis_funciones_es_necesario_tarjeta_sd, Toast.LENGTH_LONG).show();
    				}
    					
    			}else{
    				Toast.makeText(getApplicationContext(), R.string.Login_screen_es_necesario_internet, Toast.LENGTH_LONG).show();		            			
    			}
    			
    		} 

    		return esta_loggeado;
    		

		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e, "Descargar fichero online",contexto_general);
			return false;
		}
    	
    	
    }   
    
    @Override
    protected void onResume() {


    	
    	double parte = 0;
    	
		try {
			// super.onResume runs first, so a failure later in this method does not skip the
			// framework's resume step.
			super.onResume();
			
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd); // para indicarle a los servicios que se esta usando la app
	    	// compruebo que si ha estado inactivo demasiados segundos vuelva al login

			parte = 1;
			// Only when this check returns true are the activity timestamp and both lists
			// refreshed.
			boolean comprobar_actividad = Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this);
			if(comprobar_actividad){
				Variables_globales.fecha_activo = Calendar.getInstance(); // actualizo fecha
				Mostrar_backups_locales();
				Activar_panel_online();
			}
	    	
	    	parte = 2;
	   		 // esto era para cuando retorna de logearse a dropbox
	   	   	if(entrar_on_resume_dropbox && mApi!=null && mApi.getSession().authenticationSuccessful()) {

	   		 	parte = 3;
		   	 	try {
		            // Mandatory call to complete the auth
		            AndroidAuthSession session = mApi.getSession();
	   		
		   		 	parte = 4;
		            try {
		            	// Completes the OAuth exchange; it must run before any API call and throws
		            	// IllegalStateException when sign-in did not finish.
		            	session.finishAuthentication();

		 		
				        // Lists the root folder with up to 1000 entries and its children included;
				        // this network call runs on the main thread under the permitAll policy.
				        DropboxAPI.Entry dirent = mApi.metadata("/", 1000, null, true, null);
				        
				        ArrayList<DropboxAPI.Entry> files = new ArrayList<DropboxAPI.Entry>();
				        ArrayList<String> dir = new ArrayList<String>();
				       
				        parte = 5;
				        // i tracks the position of the entry just added to files, so dir receives
				        // each entry's path in listing order.
				        int i=0;
				        for (DropboxAPI.Entry ent: dirent.contents){
				            files.add(ent);
				            dir.add(new String(files.get(i).path));
				            i = i+1;
				        }
				        
				        // Old Dropbox rows are removed first, so a repeated sign-in does not stack
				        // lists.
				        Layout_dropbox_copias.removeAllViews();
				        
				        parte = 6;
				        int backups_insertados = 0;
				        for (int i1 = 0; i1 < dir.size(); i1++) {
				            String fichero = dir.get(i1).toString();
							String extension =  Mis_funciones.GetFileExtension(fichero);
					        // Lowercased and trimmed, so "/copy.BCK" counts as a backup.
					        if(extension.toLowerCase(Locale.US).trim().equals("bck")){							
								// Layout_locales only supplies the layout params; the row is
								// actually added to Layout_dropbox_copias.
								LinearLayout item_local = (LinearLayout)inflater.inflate(R.layout.backups_restaurar_grid,Layout_locales, false);

								final TextView TextView_nombre = (TextView) item_local.findViewById(R.id.Backups_restaurar_grid_colNombre);
								final ImageView ImageView_boton_email = (ImageView) item_local.findViewById(R.id.Backups_restaurar_grid_enviar_mail);
								
								TextView_nombre.setText(fichero);
								TextView_nombre.setTextSize(16);
								final String nombre_final = fichero;
	
								// Dropbox rows only support restore, so the email icon is hidden.
								ImageView_boton_email.setVisibility(View.GONE); // de momento no ofrecemos esta opcion
								// The whole row is the click target here, unlike local and web
								// rows, which use the restore icon.
								item_local.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {						
										// manejar el evento click
										try {

											final Context contexto_final = v.getContext();
											if(!Mis_funciones.haveNetworkConnection(contexto_final)) Toast.makeText(contexto_final, getResources().getString(R.string.Login_screen_es_necesario_internet), Toast.LENGTH_LONG).show(); 
											else{				  
												AlertDialog.Builder builder = new AlertDialog.Builder(contexto_final);  
												builder.setMessage(getResources().getText(R.string.Mis_funciones_restaurar_titulo_dialog_restore_seguro)+" ("+nombre_final+")");  
										        builder.setIcon(R.drawable.warning); 
												
										    	builder.setNegativeButton(R.string.GENERAL_NO, null);
										    	builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
									            public void onClick(DialogInterface arg0, int which) {

									            	try {
									            		// The full Dropbox path shown in the row is what the
									            		// task downloads.
									            		new DownloadFileDropboxAsync().execute(nombre_final);
									            		
												   

													}catch (Exception e) {
													    Mis_funciones.Registrar_error(TAG,e, "DROPBOX: onItemClick ",contexto_general);
								                    }
									 
									            }
				

										    	});
										    	AlertDialog alert = builder.create();    
										    	alert.show();  
											}
												 
										}catch (Exception e) {
											Mis_funciones.Registrar_error(TAG,e, "Dropbox onItemClick ",contexto_general);
										}
									}
								});		
								
								Layout_dropbox_copias.addView(item_local);
								backups_insertados++;
					        } 
				        }
				        
				        // When no .bck file is found, one red row with the "no backups" text is
				        // shown instead of an empty list.
				        if(backups_insertados==0){
							LinearLayout item_local = (LinearLayout)inflater.inflate(R.layout.backups_restaurar_grid,Layout_locales, false);
				        
							final TextView TextView_nombre = (TextView) item_local.findViewById(R.id.Backups_restaurar_grid_colNombre);
							final ImageView ImageView_boton_email = (ImageView) item_local.findViewById(R.id.Backups_restaurar_grid_enviar_mail);
							
							TextView_nombre.setText(getResources().getString(R.string.Mis_funciones_restaurar_sin_backups));
							TextView_nombre.setTextColor(getResources().getColor(R.color.red_gradientS));
							
							ImageView_boton_email.setVisibility(View.GONE); 
							
							Layout_dropbox_copias.addView(item_local);						
				        }
				        
		            
		            } catch (IllegalStateException e) {
		                // An IllegalStateException from finishing sign-in or listing is logged
		                // here; the outer catch only writes to the debug log.
		                Mis_funciones.Registrar_error(TAG,e, "Dropbox error authenticating",contexto_general);
		            }
		   	 	} catch (IllegalStateException e) {
	                Log.d(TAG,"DROPBOX: Error authenticating");
	            }			        
	   		 	parte = 7;
	   		 	// Cleared after the IllegalStateException cases too; any other exception jumps to
	   		 	// the outer catch and leaves the flag set for the next resume.
	   		 	entrar_on_resume_dropbox=false;
	   	 	}
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e, "OnResume parte="+parte,contexto_general);
		}
    }
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
        	// Closed after super.onDestroy; the null check covers an onCreate that failed before
        	// bd was created.
        	if(bd!=null)bd.close();

	}


	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog for the web download
	 * progress bar.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 67;
	
	/**
	 * Downloads one web backup into a fixed temp file, then restores it or emails it depending on
	 * tipo_descarga_online at the moment the background work runs.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		String id_usuario,fichero_bd,destino_fichero;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog call with this id makes onCreateDialog build mProgressDialog.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				id_usuario=aurl[0];
				fichero_bd=aurl[1];
				
				// The temp file name never changes, so each download overwrites the previous one.
				destino_fichero = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/BACKUPS_MM/Temp/File_backup_temp.bck";

				  //Creates the root directory if it does not exist
				final File TempDirectory = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/BACKUPS_MM/Temp/");
				final File TempDirectory_secundario = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/BACKUPS_MM/Temp/");
				// Both temp folders are created up front because the fallback below may write to
				// the secondary one.
				TempDirectory.mkdirs();    
				TempDirectory_secundario.mkdirs();
				
				
				// The remote path is built from the user id and the real file name; the last two
				// arguments are not used by the download.
				boolean descargado_ok = DESCARGAR_Fichero("https://www.moneyapp.example/PHPs/MoneyMe/ARCHIVOS/User_files/"+id_usuario +"-MoneyMe_copies/Backups/"+fichero_bd, destino_fichero,0,0);
				if(descargado_ok){
					

					if(tipo_descarga_online.equals("EMAIL")){
						
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("multipart/mixed");
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MoneyMe backup");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]  {"support@moneyapp.example"});
						
						Log.d(TAG, "INTENTO ADJUNTAR EL FICHERO "+destino_fichero);
						
						File fichero_adjuntar = new File(destino_fichero);
						final Uri uri_fichero = Uri.fromFile(fichero_adjuntar);
						
						emailIntent.putExtra(Intent.EXTRA_STREAM, uri_fichero);
						// The send intent is started from the background thread, with the
						// downloaded temp file attached.
						startActivity(emailIntent);		
						
						
					}else{

			            // The temp copy is deleted after the restore returns, whatever its result.
			            Backups_restaurar_archivo(destino_fichero,false); // el false es para no mostrar toast
			            
			            File archivo_temporal = new File(destino_fichero);
			            archivo_temporal.delete();							
					}
					
				} else if(tipo_descarga_online.equals("RESTAURAR")){ // lo intento descargar a otro lado
					
					destino_fichero = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/BACKUPS_MM/Temp/File_backup_temp.bck";
					descargado_ok = DESCARGAR_Fichero("https://www.moneyapp.example/PHPs/MoneyMe/ARCHIVOS/User_files/"+id_usuario +"-MoneyMe_copies/Backups/"+fichero_bd, destino_fichero,0,0);
					if(descargado_ok){
						
			            Backups_restaurar_archivo(destino_fichero,false); // el false es para no mostrar toast
			            
			            File archivo_temporal = new File(destino_fichero);
			            archivo_temporal.delete();							
						
					}else{
						
						// A second failure only shows the generic error.
						runOnUiThread(new Runnable() {public void run() {Toast.makeText(contexto_general, R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();}});
					}
					
				}else{
					
					runOnUiThread(new Runnable() {public void run() {Toast.makeText(contexto_general, R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();}});
				}
				
				}catch (Exception e) {
					Mis_funciones.Registrar_error(TAG,e, "DownloadFileAsync doInBackground",contexto_general);
					runOnUiThread(new Runnable() {public void run() {Toast.makeText(contexto_general, R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();}});
				}
			// The result is always null; success or failure is reported through toasts and the
			// restore itself.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			if (mProgressDialog != null) {
				// Progress travels as text and is parsed back to an int percentage for the bar.
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			}
		}

		protected boolean DESCARGAR_Fichero(String url_fichero,String destino_fichero,int max,int actual){
			HttpURLConnection urlConnection = null;
			FileOutputStream fileOutput = null;
			InputStream inputStream = null;
			
			double parte = 0;
			try {
				
			    Log.d(TAG, "DESCARGARE URL="+url_fichero+" hacia "+destino_fichero);
			    // Spaces in the path become %20, e.g. "my copy.bck" becomes "my%20copy.bck"; other
			    // special characters are sent unchanged.
			    URL url = new URL(url_fichero.replaceAll(" ", "%20")); // en caso de que tenga espacios se supone que los cambiara para que los encuentre
			    urlConnection = (HttpURLConnection) url.openConnection();
			    // The same Authorization value from getCredentials is used for the download and
			    // for the listing request.
			    urlConnection.setRequestProperty("Authorization", Mis_funciones.getCredentials());
			    urlConnection.setRequestMethod("GET");
			    urlConnection.setDoOutput(true);
			    urlConnection.connect();
			    parte = 1;
			    File file = new File(destino_fichero);
			    // The destination file is opened before the response body is read, so a failed
			    // request can leave an empty file there.
			    fileOutput = new FileOutputStream(file);
	
				// Stream used for reading the data from the internet
				parte = 2;
				inputStream = urlConnection.getInputStream();
		
				// we can find out the size of the downloaded file by looking at the header info
				parte = 3;
				int totalSize = urlConnection.getContentLength();
				// runtime variable used to store the total downloaded data so far
				int downloadedSize = 0;
		
				// create a buffer...
				byte[] buffer = new byte[1024];
				int bufferLength = 0; // used to store a temporary size of the buffer
				parte = 4; 
		
		
				// now, read through the input buffer and write the contents to the file
				while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
					// add the data in the buffer to the file in the file output stream (the file on the sd card
					fileOutput.write(buffer, 0, bufferLength);
					// add up the size so we know how much is downloaded
					downloadedSize += bufferLength;
					// Percentage of the content length, e.g. 512 bytes read of 2048 gives "25".
					publishProgress(""+((downloadedSize*100)/totalSize));
			
				} 
				// close the output stream when complete //
				parte = 5; 
				fileOutput.close();
				try { inputStream.close(); } catch (Exception e) {}
				urlConnection.disconnect();
				
				// True means the stream was copied completely and every resource was closed.
				return(true);

				
			} catch (Exception e) {
				// On any failure all three resources are closed quietly and the caller receives
				// false.
				Mis_funciones.Registrar_error(TAG, e,  "Back descargar fichero parte="+parte,contexto_general);
				try { if (fileOutput != null) fileOutput.close(); } catch (Exception e1) {}
				try { if (inputStream != null) inputStream.close(); } catch (Exception e1) {}
				if (urlConnection != null) urlConnection.disconnect();
				    					
				return(false);
			}		    	    			
			
		}

		@Override
		protected void onPostExecute(String unused) {
			try{
				// dismissDialog throws when the dialog was never shown, which is why its exception
				// is swallowed.
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				
			}catch(Exception e){
				// if the dialog is already dismissed, or never created
			}
		}
	}

	/**
	 * Downloads one Dropbox file into the secondary temp folder and restores it, with an
	 * indeterminate spinner shown the whole time.
	 */
	class DownloadFileDropboxAsync extends AsyncTask<String, String, String> {

		String fichero_bd,destino_fichero;
		DropboxAPI.DropboxFileInfo info;
		double parte = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				parte = 1;
				Log.d(TAG, "ONPREEXECUTE");
				// Indeterminate spinner with no title; onPostExecute dismisses it.
				dialog_espera = ProgressDialog.show(Backups_restaurar.this,"", getResources().getString(R.string.Backups_restaurar_descargando_fichero), true);
			}catch (Exception e) {
			    Mis_funciones.Registrar_error(TAG,e, "DownloadFileDropboxAsync onPreExecute parte="+parte,contexto_general);
			}
			
			
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {

				parte = 2;
				Log.d(TAG, "doInBackground");
				
				fichero_bd=aurl[0];
				
				final File BackupDirectory = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/BACKUPS_MM/Temp/File_backup_temp.bck");
				// The same path as the File above, kept as text for the restore call and the
				// delete.
				destino_fichero = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/BACKUPS_MM/Temp/File_backup_temp.bck";

				  //Creates the root directory if it does not exist
				final File TempDirectory = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/BACKUPS_MM/Temp/");
				TempDirectory.mkdirs();  

				parte = 5;
				// The stream is closed in the finally block, even when getFile throws.
				FileOutputStream outputStream = new FileOutputStream(BackupDirectory);
				parte = 7;
				Log.d(TAG, "DROPBOX: DESCARGO FICHERO "+fichero_bd+" a "+BackupDirectory.getPath());
				try {
					// getFile writes the file's contents into the stream and returns its metadata;
					// a null result skips the restore.
					info = mApi.getFile(fichero_bd, null, outputStream, null);
				} finally {
					outputStream.close();
				}
				
				if(info != null) {
					parte = 8;
					Log.d(TAG, "doInBackground 5");

		            // As with the web download, the temp file is deleted after the restore
		            // whatever its result.
		            Backups_restaurar_archivo(destino_fichero,false); // el false es para no mostrar toast
		            
		            File archivo_temporal = new File(destino_fichero);
		            archivo_temporal.delete();				    
				}

			}catch (Exception e) {
				// A toast can only be shown from the main thread; doInBackground runs on a worker.
				final String mensaje = e.getMessage();
				// The exception's message is shown as the toast text, posted to the UI thread.
				runOnUiThread(new Runnable() {public void run() {Toast.makeText(contexto_general,mensaje, Toast.LENGTH_LONG).show();}});
				Mis_funciones.Registrar_error(TAG,e, "DownloadFileDropboxAsync doInBackground parte="+parte,contexto_general);
			}
			return null;
		}


		@Override
		protected void onPostExecute(String unused) {
			try {
				parte = 10;
				Log.d(TAG, "onPostExecute");				
                // Dismissed only if onPreExecute managed to create it.
                if(dialog_espera!=null)dialog_espera.dismiss();
	
			}catch (Exception e) {
			    Mis_funciones.Registrar_error(TAG,e, "DownloadFileDropboxAsync onPostExecute parte="+parte,contexto_general);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_DOWNLOAD_PROGRESS builds a dialog: a non-cancelable horizontal bar stored in
		// mProgressDialog so onProgressUpdate can move it. Any other id gets null.
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getResources().getString(R.string.Backups_restaurar_descargando_fichero));
			mProgressDialog.setIcon(R.drawable.restore);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Errors are logged here and not rethrown; the result says whether the copy finished.
	 */
	private boolean copyFile(String inputPath, String outputPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File (outputPath); 
			if (!dir.exists()) {
			  dir.mkdirs();
			}
			
			//create output stream and copy data from input to output;
			in = new FileInputStream(inputPath);
			// Opening the output stream truncates the target, so the database file is fully
			// replaced by the backup's bytes.
			out = new FileOutputStream(outputPath);
	
			byte[] buffer = new byte[1024];
			int read;
			// Copies 1 KB at a time until read returns -1.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
	
			// Each stream is set to null right after closing, so the finally block does not close
			// it a second time.
			in.close();
			in = null;
			
		    // write the output file
			out.flush();
			out.close();
			out = null;
			return true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "copyFile" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "copyFile" + e.getMessage());
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
		// Reached only after an exception, so false always means the copy did not finish.
		return false;
	}
	
	/**
	 * Fetches the account's backup list in the background, keeps the raw reply in resultado, and
	 * on the UI thread builds up to 15 rows with restore and email actions.
	 */
	private class LOGIN_Y_DESCARGA_DE_BACKUPS_ONLINE extends AsyncTask<String, Void, String> {
		
	@Override
	protected String doInBackground(String... params) {
		
		double parte = 0;
			try { 
				
    			// The stored web credentials are read again here instead of reusing usuario_link.
    			final String usuario = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato1_str","Backups_restaurar");
    			final String password = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato2_str","Backups_restaurar");

	       		parte = 4;
	            HttpClient httpclient = Mis_funciones.createHttpClient();
	            
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	    StrictMode.setThreadPolicy(policy);     	    			

	       		parte = 4.2;
	            // The request sends four form fields: a protocol version, the stored user and
	            // password, and a fixed key.
	            HttpPost httppost = new HttpPost("https://www.moneyapp.example/PHPs/MoneyMe/Selects/Obtener_backups_online.php");
	            httppost.setHeader("Authorization", Mis_funciones.getCredentials()); // para Autentificarme del user y pass de la autentificacion
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("version", "6"));
	            nameValuePairs.add(new BasicNameValuePair("usuario_mm", usuario));     
	            nameValuePairs.add(new BasicNameValuePair("password_mm", password));     
	            nameValuePairs.add(new BasicNameValuePair("frase_clau", "YOUR_SELECT_KEY"));     
	            parte = 4.3;
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// The response body is kept in a field because doInBackground returns null;
				// onPostExecute reads it on the UI thread.
				resultado = Mis_funciones.UTF8_TO_STRING_CCP(response.getEntity());
				// The client is closed only if its type implements Closeable.
				if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
	            
			} catch (Exception e) {
				Mis_funciones.Registrar_error(TAG, e, "LOGIN_Y_DESCARGA ONLINE parte="+parte,contexto_general);
			}
	        

	        return null;
	        
	    }
		/**
		 * Defaults to empty text, which onPostExecute treats as "no backups" when the request
		 * fails before a reply arrives.
		 */
		String resultado = "";
	    /**
	     * Becomes true only when the reply parses to a non-empty JSON array.
	     */
	    boolean tot_ok = false;
	    @Override
	    protected void onPostExecute(String result) {
	    	try{
		    	// "MoneyMe", empty text and "VACIO" all mean nothing to list, and the panel falls
		    	// through to the "none" message.
		    	if(resultado.equals("MoneyMe") || resultado.equals("") || resultado.equals("VACIO")){ // esto es porque no hay backups online
		    		
		    		
		    	}else{	
		    
		    		try { 
		    			
		        		// The three lists are cleared together so their indexes stay aligned.
		        		listItems_Online_id.clear();
		        		listItems_Online_nombre_visual.clear();
		        		listItems_Online_nombre_real.clear();
		        		
		    			if(!resultado.equals("")){
		    				// Each element must have an int ID and a string NOMBRE_ARCHIVO, e.g.
		    				// {"ID":7,"NOMBRE_ARCHIVO":"b.bck"} adds "7", "b.bck" and its display
		    				// name; a missing key throws and ends in the "none" message.
		    				JSONArray jArray = new JSONArray(resultado);
		    				int backup_id;
		    				String nombre_backup;
		    				
		    				for (int i = 0; i < jArray.length(); i++) {
		    					JSONObject json_data = jArray.getJSONObject(i);
		    					backup_id = json_data.getInt("ID"); 
		    					nombre_backup = json_data.getString("NOMBRE_ARCHIVO"); 
		    					listItems_Online_nombre_real.add(nombre_backup);
		    					listItems_Online_nombre_visual.add(Mis_funciones.Backups_mostrar_formato_visual(nombre_backup));
		        				listItems_Online_id.add(Integer.toString(backup_id));
		                	   }
		    				
		    				
		                	Layout_online.removeAllViews();
		    				// Rows are capped at 15 even when more backups were parsed.
		    				for (int i = 0; i < listItems_Online_id.size() && i<15; i++) { // NO MOSTRAMOS CUANDO HAYA MAS DE 15 RECORDS AQUI
		    					LinearLayout item_local = (LinearLayout)inflater.inflate(R.layout.backups_restaurar_grid,Layout_online, false);
		    					
		    					final TextView TextView_nombre = (TextView) item_local.findViewById(R.id.Backups_restaurar_grid_colNombre);
		    					final ImageView ImageView_boton_email = (ImageView) item_local.findViewById(R.id.Backups_restaurar_grid_enviar_mail);
		    					final ImageView ImageView_restaurar = (ImageView) item_local.findViewById(R.id.Backups_restaurar_grid_restaurar);
			    				
		    					ImageView_boton_email.setVisibility(View.VISIBLE);
		    					
		    					TextView_nombre.setText(listItems_Online_nombre_visual.get(i));
		    					final String nombre_backup_real = listItems_Online_nombre_real.get(i);
		    					final String nombre_final = listItems_Online_nombre_visual.get(i);
		    					// The restore flow checks the network, asks for confirmation, logs
		    					// in again with the stored credentials, and only then starts the
		    					// download.
		    					ImageView_restaurar.setOnClickListener(new OnClickListener() {
		    						public void onClick(View v) {						
		    							// manejar el evento click
		    							try {

		    								final Context contexto_final = v.getContext();
		    								if(!Mis_funciones.haveNetworkConnection(contexto_final)) Toast.makeText(contexto_final, getResources().getString(R.string.Login_screen_es_necesario_internet), Toast.LENGTH_LONG).show(); 
		    								else{				  
		    									AlertDialog.Builder builder = new AlertDialog.Builder(contexto_final);  
		    									builder.setMessage(getResources().getText(R.string.Mis_funciones_restaurar_titulo_dialog_restore_seguro)+" ("+nombre_final+")");  
		    							        builder.setIcon(R.drawable.warning); 
		    								
		    							    	builder.setNegativeButton(R.string.GENERAL_NO, null);
		    							    	builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
		    						            public void onClick(DialogInterface arg0, int which) {

		    						            	try {
		    					 	            		String nombre_backup = nombre_backup_real;

		    											String usuario = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato1_str","Backups_restaurar");
		    											String password = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato2_str","Backups_restaurar");
		    												
		    									    	// The code takes "ERROR" and "PASSWORD_INCORRECTO"
		    									    	// as failures and any other reply as the numeric
		    									    	// user id.
		    									    	String resultado_login = Mis_funciones.Login_proceso(usuario, password,getApplicationContext(),false,"");
		    									    	int id_usuario_online = -1;
		    											boolean logueado = false;
		    								    		 if(!resultado_login.equals("ERROR") && !resultado_login.equals("PASSWORD_INCORRECTO")){
		    								    			 
		    								    			try {
		    								    				// A reply like "42" gives user id 42; non-numeric
		    								    				// text throws, is logged, and logged-in stays false.
		    								    				id_usuario_online = Integer.parseInt(resultado_login);
		    								    				logueado = true;
		    								    			} catch (Exception e) { 
		    								    				Mis_funciones.Registrar_error(TAG, e, "Online not logged "+resultado_login,contexto_general);
		    								    			}
		    								    			 
		    											}
		    									    	 
		    											if(logueado){

		    						            		// The mode is set before the task starts, because
		    						            		// DownloadFileAsync reads this shared field later on
		    						            		// its worker thread.
		    						            		tipo_descarga_online = "RESTAURAR";
		    					 		            	Backups_Descargar_fichero_web(Integer.toString(id_usuario_online),nombre_backup);
		    											}else{
		    												Toast.makeText(getApplicationContext(), getResources().getString(R.string.Login_screen_method_login_failed), Toast.LENGTH_LONG).show();
		    											}
		    								    		 
		    										}catch (Exception e) {
		    										    Mis_funciones.Registrar_error(TAG,e, "onItemClick ",contexto_general);
		    					                    }
		    								 
		    						            }
		    			

		    								    	});
		    								    	AlertDialog alert = builder.create();    
		    								    	alert.show();  
		    									}
		    										 
		    								}catch (Exception e) {
		    									Mis_funciones.Registrar_error(TAG,e, "Online onItemClick ",contexto_general);
		    								}
		    							}
		    						});	
		    	        
									// The email flow needs write permission first; without it the
									// tap only requests permission.
									ImageView_boton_email.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											try {
												
												boolean hasPermission = (ContextCompat.checkSelfPermission(Backups_restaurar.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
												if (!hasPermission) {
												    ActivityCompat.requestPermissions(Backups_restaurar.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
												}else {
													

													final Context contexto_final = v.getContext();
													if(!Mis_funciones.haveNetworkConnection(contexto_final)) Toast.makeText(contexto_final, getResources().getString(R.string.Login_screen_es_necesario_internet), Toast.LENGTH_LONG).show(); 
													else{				  
														try {
		    						            		String nombre_backup = nombre_backup_real;
		    
		    											String usuario = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato1_str","Backups_restaurar");
		    											String password = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1","op_dato2_str","Backups_restaurar");
		    												
		    									    	String resultado_login = Mis_funciones.Login_proceso(usuario, password,getApplicationContext(),false,"");
		    									    	int id_usuario_online = -1;
		    											boolean logueado = false;
		    								    		 if(!resultado_login.equals("ERROR") && !resultado_login.equals("PASSWORD_INCORRECTO")){
		    								    			 
		    								    			try {
		    								    				id_usuario_online = Integer.parseInt(resultado_login);
		    								    				logueado = true;
		    								            		
		    								    			} catch (Exception e) { 
		    								    				Mis_funciones.Registrar_error(TAG, e, "Online not logged "+resultado_login,contexto_general);
		    								    			}
		    								    			 
		    											}
		    									    	 
		    											if(logueado){
		      						            		
		    						            		// EMAIL makes the download task attach the temp file
		    						            		// to a send intent instead of restoring it.
		    						            		tipo_descarga_online = "EMAIL";
		    						            		Backups_Descargar_fichero_web(Integer.toString(id_usuario_online),nombre_backup);
		    						            		
		    											}else{
		    												Toast.makeText(getApplicationContext(), getResources().getString(R.string.Login_screen_method_login_failed), Toast.LENGTH_LONG).show();
		    											}
		           			
													
		    										}catch (Exception e) {
		    										    Mis_funciones.Registrar_error(TAG,e, "onItemClick ",contexto_general);
		    					                    }
													}
												}
					
											}catch (Exception e) {
												Mis_funciones.Registrar_error(TAG,e, "Online onItemClick ",contexto_general);
											}
										}
									});	        
		    				        Layout_online.addView(item_local);

		    						
		    	           }
						   // tot_ok is set only once the array parsed with at least one element,
						   // so an empty array "[]" shows the "none" message.
						   if(jArray.length()>0) tot_ok = true;
		    			}
		    		} catch (Exception e) {
		            	
		    			Mis_funciones.Registrar_error(TAG, e, "JSON error VACIO?",contexto_general);
		    		}			        
		    		
		    	}
		    	
				// The spinner is hidden in every outcome; tot_ok then chooses between the list and
				// the "none" text.
				progress_backups_online.setVisibility(View.GONE);
				if(tot_ok) {
					
					TextView_info_online.setVisibility(View.GONE);
					// Calling the LOGGED state again makes the list and the unlink button visible
					// now that rows exist.
					MOSTRAR_Opciones_online("LOGGED");
					
				}else{
					TextView_info_online.setVisibility(View.VISIBLE);
					TextView_info_online.setText(getResources().getString(R.string.Backups_restaurar_info_ninguno));
					Layout_online.setVisibility(View.GONE);
				}
	    		
	    	}catch (Exception e) {
	    		Mis_funciones.Registrar_error(TAG, e, "OnPostExecute",contexto_general);
	    	}
	    } 
	 
		/**
		 * No setup is needed here; MOSTRAR_Backups_online already showed the spinner before
		 * starting the task.
		 */
		@Override
		protected void onPreExecute() {
			
		}	
	 
		@Override
		protected void onProgressUpdate(Void... values) {
		}	
	}
}
