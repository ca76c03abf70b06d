/*
 * Takes a local account, passed in the CONVERTIR_ONLINE extra, and turns it into an online
 * account. The user either creates a web user or logs in as an existing one, and a logged-in user
 * may pick one of their online accounts. The layouts move through three stages: the choice of new
 * or existing user, then the login form, then a grid of the online accounts. Every success path
 * ends in IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC, which marks the account as online, stores its sync
 * options and opens the account editor. The grid data sits in static lists and static views, which
 * GridAdapter and the delete listeners read and change from outside this class.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Comptes_alta_online extends Activity {

	/**
	 * Also used as the log tag by GridAdapter, DeleteAccountClickListener and
	 * ConfirmDeleteListener.
	 */
	static String TAG = "MoneyMe_comptes_alta_online";
	Button boton_login;
	Button boton_nuevo_usuario;
	Button boton_eliminar_usuario;
	CheckBox check_subir_solo_wifi;
	EditText edit_password; EditText edit_nombre;
	/**
	 * Set in onCreate from the application context, so it outlives this activity; the static
	 * methods and dialog callbacks use it for toasts and error logging.
	 */
	static Context contexto_general;
	LinearLayout layout_opciones_online;
	LinearLayout layout_opc_online_nuevo_user; LinearLayout layout_opc_online_user_existe;
	LinearLayout layout_login;
	/**
	 * Static so that ConfirmDeleteListener can post to it and reset its adapter; onDestroy sets it
	 * back to null.
	 */
	LinearLayout layout_comptes_disponibles;static GridView grid_comptes_disp;
	LinearLayout layout_main_layout;
	TextView text_view_olvidado_password;
	/**
	 * GridAdapter inflates its rows through this static inflater, so rows can only be built while
	 * this activity is alive.
	 */
	static LayoutInflater inflater=null;
	/**
	 * Four parallel lists: the same index in each describes one online account (id, name,
	 * currency, amount). RELLENAR_Grid_users_disponibles fills them, GridAdapter reads them and
	 * ConfirmDeleteListener removes entries at a shared index, so they must always change
	 * together.
	 */
	static ArrayList<String> lista_id_cuentas_online=new ArrayList<String>();			//PARA MOSTRAR EN EL GRID DISPONIBLES
	static ArrayList<String> lista_id_nombre_online=new ArrayList<String>();
	static ArrayList<String> lista_id_moneda_online=new ArrayList<String>();
	static ArrayList<String> lista_id_cantidad_online=new ArrayList<String>();
	/**
	 * Starts as the local id from the intent and is replaced whenever the account's id is
	 * rewritten, so later steps always act on the current id.
	 */
	String id_convertir_online="";			//PARA LA CUENTA QUE ESTOY HACIENDO ONLINE
	DatabaseClass bd = null;
	ProgressDialog dialog_espera=null;
	/**
	 * Static so ConfirmDeleteListener can send the same credentials; after a login or a user
	 * creation it holds the Mis_funciones.MD5 result, not the typed text.
	 */
	static String password_logged="";
	static String usuario_logged="";
	/**
	 * Key that links showDialog in the login handler to the branch in onCreateDialog.
	 */
	private static final int MY_PASSWORD_CONFIRM_DIALOG_ID = 42;
	/**
	 * Text typed in the confirm dialog; Cancel resets it to empty.
	 */
	String password_confirm_dialog="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try{
	    	// The database is opened and the theme applied before super.onCreate and
	    	// setContentView, so the layout is inflated with the chosen theme.
	    	bd = new DatabaseClass(this);
			//COGER EL TEMA DE ANDROID SELECCIONADO
		    Mis_funciones.APLICAR_TEMA_ANDROID(bd, Comptes_alta_online.this);
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comptes_alta_online);
			inflater=this.getLayoutInflater();
			contexto_general=getApplicationContext();					//PARA GUARDAR EL CONTEXTO POR SI LO NECESITO
			
			boton_login = (Button)findViewById(R.id.Comptes_alta_online_boton_login);
			edit_password = (EditText)findViewById(R.id.Comptes_alta_online_password);
			edit_nombre = (EditText)findViewById(R.id.Comptes_alta_online_email);
			
			layout_opciones_online=(LinearLayout)findViewById(R.id.Comptes_alta_online_layout_opciones_online);
			layout_login=(LinearLayout)findViewById(R.id.Comptes_alta_online_layout_login);
			layout_opc_online_nuevo_user = (LinearLayout)findViewById(R.id.Comptes_alta_online_layout_opciones_online_nuevo_user);
			layout_opc_online_user_existe = (LinearLayout)findViewById(R.id.Comptes_alta_online_layout_opciones_online_user_existente);
			layout_comptes_disponibles=(LinearLayout)findViewById(R.id.Comptes_alta_online_layout_cuentas_disponibles);
			layout_main_layout=(LinearLayout)findViewById(R.id.Comptes_alta_online_main_layout);
			grid_comptes_disp=(GridView)findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid);
			boton_nuevo_usuario = (Button)findViewById(R.id.Comptes_alta_online_boton_nueva_cuenta_online);
			check_subir_solo_wifi = (CheckBox)findViewById(R.id.Comptes_alta_online_checkbox_3g);
			text_view_olvidado_password = (TextView) findViewById(R.id.Comptes_alta_online_he_olvidado_pass);
			
			// Wraps the forgot-password text in a span that underlines its whole length, from 0 to
			// content.length().
			SpannableString content = new SpannableString(text_view_olvidado_password.getText().toString());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			text_view_olvidado_password.setText(content);
			
			layout_login.setVisibility(View.GONE);
			layout_opciones_online.setVisibility(View.GONE);
			layout_comptes_disponibles.setVisibility(View.GONE);
			
			//Obtener id actual para convertir la cuenta a online.
			Bundle extras = getIntent().getExtras(); 
	        // Without the CONVERTIR_ONLINE extra the screen closes; finish() does not return, so
	        // the listeners below are still attached, and the login layout stays hidden until
	        // MOSTRAR_LOGIN runs.
	        if(extras !=null)
	        {
	            if(extras.getString("CONVERTIR_ONLINE")!= null)
	            {
	            	id_convertir_online=extras.getString("CONVERTIR_ONLINE");
	            	layout_login.setVisibility(View.GONE);
	        		layout_opciones_online.setVisibility(View.VISIBLE);
	        		layout_comptes_disponibles.setVisibility(View.GONE);
	            }
	            else
	            {
	            	finish();
	            }
	        }
	        else
	        {
	        	finish();
	        }
			
	        
	        // Both option panels highlight themselves and open the login form, each passing a mode
	        // that MOSTRAR_LOGIN turns into the login button's tag.
	        layout_opc_online_nuevo_user.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					layout_opc_online_nuevo_user.setBackgroundResource(R.drawable.border_4_sel);
					MOSTRAR_LOGIN("NUEVO");
				}			
			});
	        
	        layout_opc_online_user_existe.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					layout_opc_online_user_existe.setBackgroundResource(R.drawable.border_4_sel);
					MOSTRAR_LOGIN("EXISTENTE");
				}			
			});
	        
	        //OLVIDE MI PASSWORD ? PULSÃ‰
	        text_view_olvidado_password.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) 
				{
		    		Intent nuevoform_1 = new Intent(v.getContext(), Comptes_Online_reset_pass.class);
					startActivity(nuevoform_1);
				}
			});
	        
			
			
			//BOTON ENTRAR EN COMPTES ONLINE CON EL EMAIL Y PASSWORD QUE ME HA PASADO EL USUARIO
			boton_login.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) 
				{
					try
					{
						// The email is trimmed but the password is not, so spaces inside a
						// password are kept as typed.
						usuario_logged=edit_nombre.getText().toString().trim();
						password_logged=edit_password.getText().toString();
						if(!usuario_logged.equals("") && !password_logged.equals(""))											//SI TIENE DATOS PARA ENTRAR
						{
							// The tag is set only by MOSTRAR_LOGIN, which is the only way the
							// login layout becomes visible, so the tag is present whenever this
							// button can be pressed.
							if(boton_login.getTag().toString().equals("CREAR USUARIO"))
							{
								// The outer check accepts a password made only of spaces, such as
								// "  "; this trimmed check turns it away.
								if(!password_logged.trim().equals(""))
								{
									showDialog(MY_PASSWORD_CONFIRM_DIALOG_ID);										//MUESTRA PANTALLAS PEDIENDO QUE CONFIRME PASSWORD
								}
								else
								{
									Toast.makeText(v.getContext(), R.string.GENERAL_Password_no_blanco, Toast.LENGTH_LONG).show();
								}
							}
							else																					//SI ES LOGIN DE USUARIO ONLINE EXISTENTE
							{
								if(!password_logged.trim().equals(""))
								{
									// The password is replaced before the login call, and the
									// replaced value is the one sent later by the account fetch
									// and stored on the account.
									password_logged=Mis_funciones.MD5(password_logged);
					    			String resultado_login = Mis_funciones.Login_proceso(usuario_logged, password_logged,v.getContext(), false,"");				//TRATA EL LOGIN, Y LO DEVUELVE SI HA SIDO CORRECTO O NO
					    			Boolean logueado=false;
					    			// Any reply other than PASSWORD_INCORRECTO, ERROR or blank
					    			// text counts as a successful login.
					    			if(!resultado_login.equals("PASSWORD_INCORRECTO") && !resultado_login.equals("ERROR")&& !resultado_login.trim().equals("")){
					    				logueado=true;
					    			}
					    			if(logueado)
					    			{
										Toast.makeText(v.getContext(), R.string.Login_screen_method_login_correcto, Toast.LENGTH_LONG).show();
										// Runs the account fetch off the UI thread; its
										// onPostExecute chooses between the grid, going straight
										// to the editor, or an error toast.
										new OBTENER_Y_MOSTRAR_CUENTAS_ONLINE().execute("");											//OBTENER Y MOSTRAR LAS CUENTAS ONLINE DEL USUARIO
										
										
									}
						    		else if (resultado_login.equals("PASSWORD_INCORRECTO")) 
						    		{
						    			Toast.makeText(getApplicationContext(),  getResources().getString(R.string.Login_screen_pwd_email_incorrecto), Toast.LENGTH_LONG).show();
						    		}
						    		else
						    		{
						    			Toast.makeText(getApplicationContext(),  getResources().getString(R.string.Login_screen_method_login_failed), Toast.LENGTH_LONG).show(); 
						    		}
								}
								else
								{
									Toast.makeText(v.getContext(), R.string.GENERAL_Password_no_blanco, Toast.LENGTH_LONG).show();
								}
							}		
						}
						else																									//SI NO HA POSADO EMAIL O PASSWORD
						{
							Toast.makeText(v.getContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
							
						}
					}
					catch (Exception ex)
					{
						Mis_funciones.Registrar_error(TAG, ex, "Login", contexto_general);
				         
				    }
				}
			});
			
			
			
			// Tapping an online account replaces the local account with it and starts the
			// download.
			grid_comptes_disp.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				// Progress marker, 1 after the id is read and 2 or 3 while the dialog is built,
				// written into the error log when a step fails.
				double parte=0;
				
				public void onItemClick(AdapterView<?> parent, View v, int posicion, long id) 
				{
					try
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Comptes_alta_online.this);
						TextView Label_identificador = (TextView) v.findViewById(R.id.Comptes_alta_online_grid_users_identificador);			//SACO EL ID SELECCIONADO DE LA LISTA
						final String id_cuenta_cogido_online=Label_identificador.getText().toString();
						Log.d(TAG,"ID_CUENTA_COGIDO="+id_cuenta_cogido_online);
						
						parte=1;
						builder.setMessage(R.string.Comptes_alta_online_confirmacion_sync);
						builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int which) 
						    {
						    	// BORRAR EL USUARIO Y LAS CATEGORIAS QUE ME ACABO DE CREAR
						    	bd.CATEGORIES_ELIMINAR_defecto(id_convertir_online, "TODO");  
						    	// Example: the local account is "A" and the user picks "B".
						    	// Pending uploads of A are dropped, the local row with id B is
						    	// deleted, every reference to A is rewritten to B, and
						    	// id_convertir_online becomes B. When both ids are equal, nothing
						    	// is renamed.
						    	if(!id_convertir_online.equals(id_cuenta_cogido_online))
						    	{
						    		bd.A_SUBIR_ELIMINAR("", "","",id_convertir_online);
						    		bd.COMPTES_Eliminar(id_cuenta_cogido_online);	
							    	bd.ACTUALIZAR_ID_A_TODOS(null, "COMPTES", id_convertir_online, id_cuenta_cogido_online, contexto_general);
							    	id_convertir_online=id_cuenta_cogido_online;  
						    	}
						    	
						    	Log.d(TAG,"ID_CONVERTIR_ONLINE FINITO = "+id_convertir_online);
								// Loads the now current account into the global variables before
								// leaving; an empty or null cursor simply skips that step.
								Cursor cursor_aux=bd.COMPTES_Obtenir_dades(id_convertir_online);						//RELLENO VAR GLOBALES DE LA COMPTE_ACTUAL
								if(cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0)
								{
									Mis_funciones.RELLENAR_Variables_globales(cursor_aux, contexto_general);
								}
								if(cursor_aux!=null){
									cursor_aux.close();
								}
							    	
							    	
							    IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC(contexto_general);													//ME VOY A LA COMPTE Y COMIENZO LA DESCARGA 
						    }
						});
						builder.setNegativeButton(android.R.string.no, null);
						parte=2;
						AlertDialog alert = builder.create();
						parte=3;
						alert.show();
					}
					catch (Exception e) 
					{
						Mis_funciones.Registrar_error(TAG, e, "GRID onItemClick parte="+parte,  contexto_general);
					}
				}
			});
			
			
			//CREAR NUEVA CUENTA ONLINE
			boton_nuevo_usuario.setOnClickListener(new Button.OnClickListener() 
			{
				public void onClick(View v) 
				{
					try
					{
						
						//ASIGNAR UN ID NUEVO CALCULADO A LA CUENTA DESDE DONDE HE PULSADO NUEVO ONLINE
						String id_cuenta_nuevo=Mis_funciones.GENERAR_CODIGO();
						Log.d(TAG,"ID CUENTA NUEVO="+id_cuenta_nuevo);
						bd.A_SUBIR_ELIMINAR("", "","",id_convertir_online);
						bd.ACTUALIZAR_ID_A_TODOS(null, "COMPTES", id_convertir_online, id_cuenta_nuevo, v.getContext());
						id_convertir_online=id_cuenta_nuevo;
						
						//GUARDO DATOS COMPTE SELECIONADA	

				    	SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", MODE_PRIVATE);                      //Tabla XML en la qual guardo la compte seleccionada
						// commit() writes synchronously, so the new id is saved before the editor
						// is opened.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("id_cuenta", id_convertir_online);
			            editor.commit();
						
						IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC(v.getContext());
					}
					catch (Exception ex)
					{
						Log.e(TAG, "Nuevo usuario click");
					}
				}
			});
		}
		catch (Exception ex)
	    {
			Mis_funciones.Registrar_error(TAG, ex, "OnCreate", contexto_general);
	    }
	}
	
	
    /**
     * The static inflater and grid are cleared here, so nothing static keeps this activity's views
     * after it is destroyed.
     */
    @Override
	protected void onDestroy() 
    {
	    super.onDestroy();
	    if(bd!=null){bd.close();}
	    inflater=null;
	    grid_comptes_disp=null;
    }
    
    
    @Override
	protected void onResume() 
    {
	    try
		{
		    super.onResume();
	    	// Reports that the app is in use; the activity timestamp is refreshed only when
	    	// ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
	    	Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
	    	if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, Comptes_alta_online.this))
			{
				Variables_globales.fecha_activo=Calendar.getInstance();								//ACTUALIZO LA FECHA DE ACTIVIDAD
			}
		}
		catch (Exception ex)
	    {
			Mis_funciones.Registrar_error(TAG, ex, "OnResume", contexto_general);
	
	    }
    }
    
    
    
    /**
     * Builds the password confirm dialog used when creating a new web user. Cancel calls
     * removeDialog, so the next showDialog builds it again; the OK path does not, so the cached
     * dialog is reused with its earlier text.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
    {
		Dialog dialog;
		if(id == MY_PASSWORD_CONFIRM_DIALOG_ID)
		{
		    final View layout = inflater.inflate(R.layout.dialog_password, (ViewGroup) findViewById(R.id.root_password_layout));
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	password_confirm_dialog="";
		            removeDialog(MY_PASSWORD_CONFIRM_DIALOG_ID);
		        }
		    });
		    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	try
		        	{
		        		EditText password_confirm = (EditText) layout.findViewById(R.id.Password_password);
		        		// The typed confirmation is compared with the raw password before either
		        		// one is changed, so the MD5 step at creation must stay after this
		        		// comparison.
		        		password_confirm_dialog=password_confirm.getText().toString();

		        		//COMPRUEBO CONTRASEÃ‘A
		        		if (password_logged.equals(password_confirm_dialog))
		        		{
		        			//Comprobar si existe el usuario. SI NO EXISTE LO CREO, SINO ES ERROR
		        			if(Mis_funciones.haveNetworkConnection(contexto_general))						//COMPRUEBA SI HAY INTERNET
		        			{
		        				String existe_o_no = Mis_funciones.Existe_usuario_web(usuario_logged,contexto_general);
		            			// Only an exact "NO EXISTE" leads to creation; any other reply
		            			// from the check is reported as an existing user.
		            			if(existe_o_no.equals("NO EXISTE"))
		            			{
		            				// The password is replaced only once the user is known to be
		            				// new, so Cancel or a failure earlier leaves the raw value in
		            				// place.
		            				password_logged=Mis_funciones.MD5(password_logged);
		        				    String resultado_creacion = Mis_funciones.Crear_usuario_web(usuario_logged, password_logged, contexto_general);
		    			    		if(resultado_creacion.equals("CORRECTO"))
		    			    		{
		    			    			IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC(contexto_general);			//ME VOY A LA COMPTE Y COMIENZO LA DESCARGA 
		    			    		}
		    			    		else
		    			    		{
		    			    			Log.e(TAG, "Fallo creacion "+resultado_creacion);
		    			    			Mis_funciones.Login_mostrar_fallo_conexion(resultado_creacion, contexto_general, "TOAST");			
		    			    		}
		            			}
		            			else
		            			{
		            				Mis_funciones.ALERTAR_CON_MENSAJE(contexto_general, "USUARIO_YA_EXISTENTE", "TOAST");
		            			}
		        			}
		        			else
		        			{
		        				Mis_funciones.ALERTAR_CON_MENSAJE(contexto_general, "ES_NECESARIO_INTERNET", "TOAST");
		        			}
		        			
		        		}
		        		else
		        		{
		        			Toast.makeText(contexto_general, R.string.Login_screen_password_no_coinciden, Toast.LENGTH_LONG).show();
		        		}
		        	}
		        	catch (Exception ex)
					{
						Mis_funciones.Registrar_error(TAG, ex, "Password_confirm ",contexto_general);
					}
		        	
		        }
		    });
		    builder.setTitle(R.string.Login_screen_confirmar_password);
		    builder.setView(layout);
		    dialog = builder.create();
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
    }

	
	/**
	 * Shows the login form in place of the option panels, prefills the email from the stored
	 * LOGIN_WEB option when one exists, and sets the tag and label that decide what the login
	 * button does.
	 */
	private void MOSTRAR_LOGIN(String tipo)
	{
		try
		{
			layout_login.setVisibility(View.VISIBLE);
			layout_opciones_online.setVisibility(View.GONE);
			String usuario_opciones = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1", "op_dato1_str", "Comptes_alta_online");
			if (!usuario_opciones.equals(""))
			{
				edit_nombre.setText(usuario_opciones);
			}
			
			//LO QUE PASA CON EL BOTON LOGIN SI ES NUEVO
			if(tipo.equals("NUEVO"))
			{
				boton_login.setTag("CREAR USUARIO");
				boton_login.setText(R.string.Login_screen_add_user_online);
				text_view_olvidado_password.setVisibility(View.VISIBLE);

			}
			//LO QUE PASA CON EL BOTON LOGIN SI ES EXISTENTE
			else
			{
				boton_login.setTag("LOGIN USUARIO");
				boton_login.setText(R.string.Login_screen_login);
				text_view_olvidado_password.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception ex)
		{
			Mis_funciones.Registrar_error(TAG, ex, "MOSTRAR_LOGIN ",contexto_general);
		}
	}
	
	
	
	
	private String OBTENER_IDS_YA_ONLINE_LOCALES(String id_cuenta_act)										//ID DE LA PRIMERA CUENTA ONLINE LOCAL
	{
		try
		{
			String ids="";
			Cursor cursor_comptes = bd.COMPTES_obtener_todas("", "", true, "ONLINE","", "COMPTES_ALTA_ONLINE");
        	if (cursor_comptes != null && cursor_comptes.moveToFirst() && cursor_comptes.getCount() > 0)				
    		{
        		if(ids.equals(""))
        		{
        			ids=cursor_comptes.getString(cursor_comptes.getColumnIndex("_id"));
        		}
        		else
        		{
        			ids+=","+cursor_comptes.getString(cursor_comptes.getColumnIndex("_id"));
        		}
    		}
        	if(cursor_comptes!=null){
        		cursor_comptes.close();
        	}
			
			return ids;
		}
		catch (Exception e) 
		{
			Mis_funciones.Registrar_error(TAG, e, "OBTENER_IDS_YA_ONLINE_LOCALES ", contexto_general);
			return "";
		}
	}
	
	
	
	
	//ACCION DE MOSTRAR EN EL GRID LAS CUENTAS QUE ESTAN EN USO EN ESE WEB
	private class OBTENER_Y_MOSTRAR_CUENTAS_ONLINE extends AsyncTask<String, Void, String> 
	{
		/**
		 * doInBackground returns null and leaves its outcome in this field, which onPostExecute
		 * reads in place of its result parameter.
		 */
		String resultado="";
		double parte=0;
		
		@Override
        protected void onPreExecute() 
		{
			try
			{
				// The progress dialog is stored in the activity field so that onPostExecute can
				// dismiss it.
				dialog_espera= ProgressDialog.show(Comptes_alta_online.this, "",getResources().getString(R.string.GENERAL_Cargando_espere), true);
				dialog_espera.setIndeterminate(true);
			}
			catch (Exception ex) 
			{
				Mis_funciones.Registrar_error(TAG, ex, "onPreExecute", contexto_general);
			}
		}

        
        @Override
        protected String doInBackground(String ... params) 
        {
			// This local variable hides the field of the same name; it becomes 1 once the request
			// has returned, for the error log.
			double parte=0;
			try 
			{
					HttpClient httpclient = Mis_funciones.createHttpClient();
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					
					String link = "https://www.appserver.example/PHPs/MoneyMe/Sincronitza/Obtener_cuentas_y_estadisticas.php";				
					HttpPost httppost = new HttpPost(link);
					httppost.setHeader("Authorization", Mis_funciones.getCredentials());
					// Form fields of the request: protocol version 2, the user, the password
					// value, a phrase and an empty filtro_ids.
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("version", "2"));
					nameValuePairs.add(new BasicNameValuePair("usuario_mm", usuario_logged));
					nameValuePairs.add(new BasicNameValuePair("password_mm", password_logged));
					nameValuePairs.add(new BasicNameValuePair("frase_clau", "YOUR_SELECT_PHRASE"));
					nameValuePairs.add(new BasicNameValuePair("filtro_ids", ""));
		        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
	    		    HttpResponse response = httpclient.execute(httppost);	    		    
	    		    parte=1;
	    		    
	    			resultado= Mis_funciones.UTF8_TO_STRING_CCP(response.getEntity());
	    			// The client is closed only when its type implements Closeable.
	    			if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
					
					Log.d(TAG,"OBTENER_Y_MOSTRAR_CUENTAS_ONLINE="+resultado);
			}
			catch (Exception e) 
			{
				Mis_funciones.Registrar_error(TAG, e, "LOGIN_Y_DESCARGA ONLINE parte="+parte,  contexto_general);
				resultado="ERROR";
			}
		return null;
        }
		
		
        @Override
        protected void onPostExecute(String result)
        {
        	try
        	{
        		dialog_espera.dismiss();
        		// A reply counts as success unless it is null, exactly VACIO, or begins with
        		// "MoneyMe" or "ERROR". The length checks, over 6 and over 4, keep substring from
        		// throwing on short text, so a reply such as "ERR" counts as success and goes on
        		// to JSON parsing.
        		parte=1.1;
        		
        		//SI SE SUBIO BIEN Y NO CONTIENE ERROR O VACIO
        		if(resultado!=null && !resultado.equals("VACIO") && !((resultado.length() > 6 && resultado.substring(0, 7).equals("MoneyMe"))||(resultado.length() > 4 && resultado.substring(0, 5).equals("ERROR"))))			
        		{
        			layout_login.setVisibility(View.GONE);
        			layout_opciones_online.setVisibility(View.GONE);
        			layout_comptes_disponibles.setVisibility(View.VISIBLE);
					RELLENAR_Grid_users_disponibles(contexto_general, resultado);
					
					layout_comptes_disponibles.requestFocus();
					
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(layout_comptes_disponibles.getWindowToken(), 0);
        			
        		}
        		//SI NO TENGO NINGUNA CUENTA ONLINE
        		else if(resultado.equals("VACIO"))
        		{
        			// VACIO means the user has no online accounts, so the local account goes
        			// straight to the editor and the sync.
        			IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC(contexto_general);			//ME VOY A LA COMPTE Y COMIENZO LA DESCARGA 
        		}
        		else
        		{
        			Toast.makeText(contexto_general, R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();
        		}
			}
			catch (Exception ex)
			{
				Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute parte="+parte, contexto_general);
		    }
    		
        }
	}
	
	
	
	
	//MOSTRAR EN EL GRID LAS CUENTAS DISPONIBLES EN ESE USUARIO
	public static void RELLENAR_Grid_users_disponibles(Context MyContext, String resultado)
	{
		// Parses the reply as a JSON array of objects with _ID, NOMBRE, CANTIDAD and MONEDA, and
		// fills the four lists in that shared order. The empty string, "null", "MoneyMe" and
		// "VACIO" are never parsed; other text that is not JSON throws and is only logged.
		try
		{
			JSONArray jArray = null;
	        if(resultado!=null && !resultado.equals("") && !resultado.equals("null") && !resultado.equals("MoneyMe") && !resultado.equals("VACIO"))								//SI OBTENGO ALGUN RESULTADO ONLINE
			{
	        	jArray = new JSONArray(resultado);
	        }
	       
	        
	        // An empty array leaves the lists and the grid exactly as they were; the lists are
	        // cleared only when there is data to replace them.
	        if(jArray!=null && jArray.length()>0)						//SI TIENE REGISTROS, LOS MUESTRO EN EL GRID
	        {	
	        	lista_id_cuentas_online.clear();
        		lista_id_nombre_online.clear();
        		lista_id_cantidad_online.clear();
        		lista_id_moneda_online.clear();
    	        for(int i=0;jArray!=null && i<jArray.length();i++)																//BUCLE DE CUENTAS
    			{
	    	        // A missing key makes getString throw, and the error is logged; the lists then
	    	        // keep the entries read so far, and the adapter is not replaced.
	    	        JSONObject json_data = jArray.getJSONObject(i);
	    	        lista_id_cuentas_online.add(json_data.getString("_ID"));
	    	        lista_id_nombre_online.add(json_data.getString("NOMBRE"));
	    	        lista_id_cantidad_online.add(json_data.getString("CANTIDAD"));
	    	        lista_id_moneda_online.add(json_data.getString("MONEDA"));
    			}
	        	
				grid_comptes_disp.setAdapter(new GridAdapter(MyContext, MyContext));						//RELLENAR EL GRID													
	        }
		}
		catch (Exception ex)
		{
			Mis_funciones.Registrar_error(TAG, ex, "RELLENAR_Grid_users_disponibles ", MyContext);
		}
	}
	
	
	//METODO PARA IR A EDITAR LA CUENTA AUTOMATICO Y VOLVER A EMPEZAR EL SYNC, DA IGUAL SI LA ACABO DE CREAR O NO
	private void IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC(Context MyContext)				
	{
		try
		{
			// Sets the account to online with the current user and password value, saves the Wi-Fi
			// choice as its SYNC_CON_3G option, asks for a sync at the next start, resets the sync
			// data and opens the editor for this id.
			bd.REPARAR_TABLA_MOVIMENTS(null, id_convertir_online);						//REPARO LA TABLA MOVIMENTS DE LA CUENTA

			Log.d(TAG, "MODIFICO LA CUENTA A ONLINE "+id_convertir_online);
			// Only slots 5, 6 and 7 are filled: the value "1", the user and the password value. On
			// the login and create paths that password value is the MD5 result.
			String[] datos_mod = new String[20];
			datos_mod[5]="1";
			datos_mod[6]=usuario_logged;
			datos_mod[7]=password_logged;
			bd.COMPTES_modificarCompte(datos_mod,id_convertir_online);
			
			String subir_con_3g="";
			// Checked means Wi-Fi only, so checked stores "0" and unchecked stores "1".
			if(check_subir_solo_wifi.isChecked())
			{
				subir_con_3g="0";
			}
			else
			{
				subir_con_3g="1";
			}
			
			String[] datos_opcion = new String[20];
			
			datos_opcion[0] = "SYNC_CON_3G";
			datos_opcion[1] = subir_con_3g;
			// Slot 6 ties the option to this account, so each account keeps its own SYNC_CON_3G
			// value.
			datos_opcion[6] = id_convertir_online;																//UNA MANERA DE PORDER DIFERENCIAR ENTRE CUENTAS
			
			bd.OPCIONS_Insercion(datos_opcion, true, MyContext);	
			
			
			
			//SiempreÂ´que modifico una cuenta, pongo que se empieze descarga al editar
			SharedPreferences settings = getSharedPreferences("DATOS_PRIMERA_SYNC", MODE_PRIVATE);                  //Tabla XML en la qual guardo si vull obrir la descarga el volver a la compte
			// commit() writes synchronously, so EMPEZAR_SYNC is already saved when the editor
			// starts.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("EMPEZAR_SYNC", "SI");
	        editor.commit();											
			
			//RESETEO LOS DATOS DE SYNC DE LA CUENTA
			Mis_funciones.RESETEAR_DATOS_SYNC(id_convertir_online, bd);
			
			Intent intencion = new Intent(MyContext, Comptes_Editar_Activity.class);
			intencion.putExtra("ID_EDITAR", id_convertir_online);
			startActivity(intencion);
			// The activity closes after starting the editor, so Back does not return to this
			// screen.
			finish();
		}
		catch (Exception ex)
		{
			Mis_funciones.Registrar_error(TAG, ex, "IR_A_EDITAR_COMPTE_Y_EMPEZAR_SYNC ", contexto_general);
		}
	}

}
