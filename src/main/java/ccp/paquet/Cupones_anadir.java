/*
 * Adds or edits a discount coupon for the current account. onCreate binds the form and reads the
 * account and currency from the DATOS_COMPTES preferences. If the intent carries ID_CUPON_EDITAR
 * it loads that coupon through LEER_CAMPOS_SEGUN_ID; otherwise it prepares an empty form. The
 * validate button collects the fields into a string array, checks them with
 * COMPROBAR_Datos_ins_mod, inserts or modifies through DatabaseClass, stores any new photo and the
 * maker history, and returns to Cupones_admin. Photos come from the camera or the gallery through
 * crearDialogo_opciones_fotos and onActivityResult, which write a JPEG to a temp file that the
 * save step copies. From the second onResume on, the screen picks up a newly created category and
 * a chosen template from shared preferences and removes those keys once read.
 */
package ccp.paquet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity that owns the whole form. Shared fields such as fecha_sel, archivo_temporal and the
 * photo flags carry state between the dialog, result and save handlers. Most handlers catch
 * exceptions and pass them to Mis_funciones.Registrar_error with a label naming the step.
 */
public class Cupones_anadir extends Activity {

	
	   /**
	    * Tag for log lines and for every Registrar_error call in this screen.
	    */
	   String TAG="MoneyMe_Cupones_anadir";
	   Context contexto_general;
		/**
		 * Account id from preferences; "-1" means no account is set, and onCreate then calls
		 * finish.
		 */
		String id_cuenta;
		DatabaseClass bd=null;
		/**
		 * True for a new coupon. It chooses insert or modify on save, and the used and delete
		 * buttons act only when it is false.
		 */
		boolean insertando=true;
		Bundle bundle;
		
		
		TextView texto_titulo;
		EditText edit_fabricante;
		EditText edit_valor_o_porcentaje;
		EditText edit_cantidad;
		CheckBox check_enviar_not;
		EditText edit_info_adicional;
		EditText edit_fecha;
		Spinner spinner_categorias;
		Spinner spinner_tipo_valor;
		ImageButton boton_plantillas;
		ImageButton boton_validar;
		ImageButton boton_eliminar;
		ImageView boton_nova_categoria;
		/**
		 * Storage format for expiry dates, also used to parse the year-month-day strings built
		 * from pYear, pMonth and pDay. Locale.US keeps the digits ASCII whatever the device
		 * language.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
		Button boton_usado;
		/**
		 * Used only when loading a stored coupon, to show its value with the device's decimal
		 * separator.
		 */
		String separador_decimal;
		
		/**
		 * Set when the camera is launched, so that LIMPIAR_IMAGENES keeps the temp directory.
		 */
		boolean tomando_foto=false;
		
		
		
		//Anuncios
		private AdView adView;
		String package_name;		
		// Menu lateral
		private FrameLayout mDrawerFrame;
		private ActionBarDrawerToggle mDrawerToggle;
		private ListView mDrawerList;
		private DrawerLayout mDrawerLayout;
		SharedPreferences settings;
		/**
		 * Only one of moneda_antes and moneda_despues is filled, depending on pos_moneda;
		 * moneda_general always holds the symbol and labels the first entry of the value-type
		 * spinner.
		 */
		String moneda_despues="";
		String moneda_antes="";
		String moneda_general="";
		
		File TempDirectory;
		File sd_directory;
		
		/**
		 * Dialog ids for showDialog and request codes for startActivityForResult. onCreateDialog
		 * and onActivityResult branch on these values, so they must stay distinct.
		 */
		private static final int DATE_DIALOG_ID = 57;
		private static final int TAKE_PICTURE = 58;
		private static final int SELECT_PICTURE = 59;
		private static final int DIALOGO_ESCOGER_FOTO_1 =56;
		/**
		 * pMonth is kept 1-based, like a written date, and is turned back into Calendar's 0-based
		 * month when the date picker is built.
		 */
		private int pYear;
		private int pMonth;
		private int pDay;
		/**
		 * Records the id of the last dialog that onCreateDialog built.
		 */
		int dialog_origen=-1;
		Cursor cursor_categorias=null;
		Cursor cursor_2=null;
		/**
		 * True until the first onResume has passed the activity check. That first resume skips the
		 * category and template refresh that later resumes perform.
		 */
		boolean primera_vez=true;
		
		/**
		 * True only after the camera or gallery produced a new image in this session. An existing
		 * photo loaded for editing leaves it false, so saving does not copy that photo again.
		 */
		boolean nueva_foto=false;
		
		ImageView foto_cup=null;
		ImageView boton_historial_fabricante;
		/**
		 * True while the coupon has a photo: one loaded from storage or one newly taken. The
		 * delete option in the photo menu sets it to false.
		 */
		boolean foto_personalizada=false;
		/**
		 * Holds "-1" while inserting; after a successful insert it holds the id returned by
		 * CUPONES_INSERTAR, which the photo step then uses.
		 */
		String id_modificando = "-1";
		/**
		 * Points to the temp JPEG for a new photo, or to the stored attachment file when an
		 * existing coupon is loaded.
		 */
		File archivo_temporal=null;
		File archivo_temporal_2=null;
		/**
		 * Fixed file name, so each new photo overwrites the previous temp image.
		 */
		String nombre_foto_temp="temp_MoneyMe.jpg";
		Uri uri_foto;
		Bitmap bitmap=null;
		
		public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
		/**
		 * "-1" and "0" are both treated by onResume as having no remembered category selection.
		 */
		String spinner_categoria_ultimo_sel="-1";
		/**
		 * Chosen expiry date; the save step formats this value, not the visible text.
		 */
		Calendar fecha_sel = Calendar.getInstance();
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			try
			{
			// The database object is created first because the theme call on the next line
			// receives it.
			bd=new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cupones_anadir);
			
	   		// Read once here and used later by LEER_CAMPOS_SEGUN_ID.
	   		separador_decimal=Mis_funciones.OBTENER_separador_decimal();
			
	   		contexto_general=this.getApplicationContext();
			
			bitmap=null;
			
		  	   texto_titulo=(TextView)findViewById(R.id.Cupones_anadir_titulo);
		  	   edit_fabricante=(EditText)findViewById(R.id.Cupones_anadir_edit_fabricante);
		  	   edit_valor_o_porcentaje=(EditText)findViewById(R.id.Cupones_anadir_edit_valor);
		  	   boton_nova_categoria=(ImageView)findViewById(R.id.Cupones_anadir_boton_categoria_nova);
		  	   spinner_categorias=(Spinner)findViewById(R.id.Cupones_anadir_spinner_categoria);
		  	   spinner_tipo_valor=(Spinner)findViewById(R.id.Cupones_anadir_spinner_tipo_valor);
		  	   edit_fecha=(EditText)findViewById(R.id.Cupones_anadir_edit_fecha_vencimiento);
		  	   boton_validar=(ImageButton)findViewById(R.id.Cupones_anadir_boton_validar);
		  	   
		  	   boton_eliminar=(ImageButton)findViewById(R.id.Cupones_anadir_boton_eliminar);
		  	   check_enviar_not=(CheckBox)findViewById(R.id.Cupones_anadir_checkbox_enviar_notificacion);
		  	   edit_info_adicional=(EditText)findViewById(R.id.Cupones_anadir_edit_info_adicional);
		  	   edit_cantidad=(EditText)findViewById(R.id.Cupones_anadir_edit_cantidad);
		  	   foto_cup=(ImageView)findViewById(R.id.Cupones_anadir_imageview_foto);
		  	  
		  	   boton_usado=(Button)findViewById(R.id.Cupones_anadir_boton_usado);
		  	   boton_plantillas=(ImageButton)findViewById(R.id.Cupones_anadir_boton_plantilla);
		  	   boton_historial_fabricante=(ImageView)findViewById(R.id.Cupones_anadir_fabricante_historial);
		  	   
		  	   // Account, currency and new-category keys are all read from this preferences file.
		  	   settings = getSharedPreferences("DATOS_COMPTES", 0);
		       
			   id_cuenta=settings.getString("id_cuenta", "-1");
			   String posicion_moneda=settings.getString("pos_moneda", "0");
				// "DELANTE" places the currency symbol before the amount; any other value places
				// it after.
				if(posicion_moneda.equals("DELANTE")==true)
				{
					moneda_antes=settings.getString("moneda", "$");
				}
				else
				{
					moneda_despues=settings.getString("moneda", "$");	
				}
				moneda_general=settings.getString("moneda", "$");
			   // finish() only schedules the close; the rest of onCreate still runs, so the views
			   // below are still set up.
			   if(id_cuenta.equals("-1")==true){finish();}
			   
			   
			   // Para los anuncios
			   package_name=contexto_general.getPackageName();
			   adView=(AdView)findViewById(R.id.ad_cupones_anadir);

		  	 
		  	   
		  	   boton_validar.setEnabled(true);
		  	   
		  	   // The temp directory is deleted and recreated each time the screen is created, so a
		  	   // photo left from an earlier session is never saved with this coupon.
		  	   sd_directory=new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO);
		  	   File Directory = new File(sd_directory,"/MoneyMe/MoneyMe_attach/MoneyMe_temp/");
		  	   Mis_funciones.Eliminar_directorio(Directory);
		  	   TempDirectory = new File(sd_directory,"/MoneyMe/MoneyMe_attach/MoneyMe_temp/");
		  	   TempDirectory.mkdirs();
		  	   // Default temp path; onActivityResult writes here and the save step reads from
		  	   // here.
		  	   archivo_temporal=new File(sd_directory,"/MoneyMe/MoneyMe_attach/MoneyMe_temp/" + nombre_foto_temp);
		  	   
			// Ponemos los tipos de valores
			String[] tipos_de_valores = new String[] { moneda_general, "%"};
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, tipos_de_valores);
		    spinner_tipo_valor.setAdapter(spinner_adapter);
	    
		    	// Calendar months are 0-based, so adding 1 gives the written month, for example
		    	// index 2 becomes 3.
		    	final Calendar c = Calendar.getInstance();
		    	pYear = c.get(Calendar.YEAR);
		    	pMonth = c.get(Calendar.MONTH) + 1;
		    	pDay = c.get(Calendar.DAY_OF_MONTH);
		    	// This sets fecha_sel to today. The visible field is then cleared, so a new
		    	// coupon cannot be saved until a date is picked.
		    	update_edit_fecha("FECHA_MOV");
		    	edit_fecha.setText("");
		    
			// De aquí obtenemos la informacion
		    	  bundle = getIntent().getExtras();
		  	       // The form is in edit mode only when the extras contain a non-null
		  	       // ID_CUPON_EDITAR.
		  	       if(bundle!=null && bundle.getString("ID_CUPON_EDITAR")!=null)
		  	       {
		  	    	  insertando=false;
		  	    	  texto_titulo.setText(getResources().getString(R.string.GENERAL_Editar));
		  	    	  boton_eliminar.setVisibility(Button.VISIBLE);
		  	    	  id_modificando = bundle.getString("ID_CUPON_EDITAR");
		  	    	  // An empty or "-1" id cannot name a stored coupon, so the screen closes.
		  	    	  if(id_modificando.equals("")==true || id_modificando.equals("-1")){finish();}
		  	  
		  	    	  // LEER_CAMPOS_SEGUN_ID also fills the category spinner, which is why the
		  	    	  // insert branch below fills it separately.
		  	    	  LEER_CAMPOS_SEGUN_ID(id_modificando);//Sustituye al rellenar_spinner_categoria
		  	       }
		  	      else
		  	      {
		  	    	  insertando=true;
		    	      texto_titulo.setText(getResources().getString(R.string.GENERAL_INSERTAR));
		  	    	  boton_eliminar.setVisibility(Button.GONE);
		  	    	  id_modificando = "-1";

		  	    	  //Escondiendo boton de usado
			  	      boton_usado.setVisibility(Button.GONE);
			  	      
			  	      // New coupons pass "0" as the category id to preselect.
			  	      Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(),"0",spinner_categorias,cursor_categorias,id_cuenta,bd);
			  	      
		  	      } 
		  	       // Removes any key listener from the date field; the date is set through the
		  	       // date picker, which the touch listener below opens.
		  	       edit_fecha.setOnKeyListener(null);
		  	       
			}catch(Exception ex)  {
				  Mis_funciones.Registrar_error(TAG,ex,"OnCreate ",contexto_general);
			}
		  	       
			// Slider
				try
				{
					

					mDrawerLayout = (DrawerLayout) findViewById(R.id.Cupones_anadir_drawer_layout);
				    mDrawerList = (ListView)findViewById(R.id.Cupones_anadir_list_slidermenu);
				    mDrawerFrame=(FrameLayout)findViewById(R.id.Cupones_anadir_frame_container);
				    
					// The drawer menu and its toggle are built only on API 11 and above; older
					// devices hide the list and its frame, and mDrawerToggle stays null.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					{
						String tipo = "MENU_CUENTA_NEW";
						Slider_configuration slider_config= new Slider_configuration(tipo,Cupones_anadir.this, mDrawerList, mDrawerLayout,bd,true);
						slider_config.Slider_crear();
						
					     mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.drawable.ic_drawer,R.string.app_name,R.string.app_name);					     
					     mDrawerLayout.setDrawerListener(mDrawerToggle);
					     
					}
					else
					{
						mDrawerList.setVisibility(ListView.GONE);
						mDrawerFrame.setVisibility(FrameLayout.GONE);
					}
					
				}
				catch(Exception ex){  Mis_funciones.Registrar_error(TAG,ex,"Slider",contexto_general);}
				
		  	
		    // Shows the maker history that the save step records under the key HISTOR_FABRICANTE.
		    // The background is highlighted while the call runs and restored afterwards.
		    boton_historial_fabricante.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try
					{
						boton_historial_fabricante.setBackgroundResource(R.drawable.yellow_suave_button);
						Mis_funciones.HISTORIAL_Mostrar(bd,"HISTOR_FABRICANTE",id_cuenta,v.getContext(),edit_fabricante);
						boton_historial_fabricante.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG,ex,"boton_historial",contexto_general);
					}
				}           
	        });
	        
		    // The button tag is set in LEER_CAMPOS_SEGUN_ID to the opposite of the stored state:
		    // state 1 gives tag 0 and any other state gives tag 1. Each click therefore writes the
		    // flipped state and returns to the list.
		    boton_usado.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try
					{	
						if(insertando==false)
							{
				    	  		String estado=boton_usado.getTag().toString();
				    	  		bd.CUPONES_Cambiar_estado(id_modificando,estado);	
				  
				    	  		Intent intent = new Intent(v.getContext(),Cupones_admin.class);
				  		    	startActivity(intent);
				  		    	finish();
				    	  		
							}
						
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG,ex,"Boton usado click ",contexto_general);
					}
				}           
	        });
			
		    
		    // Sends the current form to the Plantillas screen as two parts, built by
		    // PLANTILLAS_Crear_plantilla. onResume reads the chosen template back later.
		    boton_plantillas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try
					{
						boton_plantillas.setBackgroundResource(R.drawable.yellow_suave_button);
						Intent intent = new Intent(contexto_general,Plantillas.class);
						intent.putExtra("TIPO", "CUPONES");
						intent.putExtra("ID_CUENTA",id_cuenta);
						String datos_1=PLANTILLAS_Crear_plantilla(1);
						intent.putExtra("DATOS", datos_1);
						String datos_2=PLANTILLAS_Crear_plantilla(2);
						intent.putExtra("DATOS_2", datos_2);
						startActivity(intent);	
						
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG,ex,"boton_plantillas onClick ",contexto_general);
					}
				}           
	        });
		    
		    // Deletion needs a confirmation. Files are removed, changes are announced and the
		    // screen leaves only when CUPONES_Eliminar reports success.
		    boton_eliminar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try
					{
						
						if(insertando==false)
						{
				    	  		
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo);
	
							builder.setPositiveButton(R.string.GENERAL_SI,
							  new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int which) {
								 	 
									  if(bd.CUPONES_Eliminar(id_modificando,id_cuenta))
			 						  {
			 							  Mis_funciones.Eliminar_sus_ficheros(id_modificando,getApplicationContext());
			 							  Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
			 							  Intent intent = new Intent(getApplicationContext(),Cupones_admin.class);
		 			  		    		  startActivity(intent);
		 			  		    		  finish();
		 						 	 }
								  }//onclick   
							  } 
							);
							builder.setNegativeButton(R.string.GENERAL_NO, null);
							AlertDialog alert = builder.create();
	  						alert.show();		
	
						}	
						
							
							
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG,ex,"boton_eliminar onClick ",contexto_general);
					}
				}           
	        });
		    
		    
		    
		    // Opens the category form. A category created there is picked up by the next onResume
		    // through NUEVA_CAT_CREADA.
		    boton_nova_categoria.setOnClickListener(new View.OnClickListener() {

		        public void onClick(View v) {
		        	try
		        	  {
		        		  boton_nova_categoria.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
		        		  // Abrimos la ventana de insertar categoria
		        		  Intent intent = new Intent(getApplicationContext(),Categorias_anadir.class);
		        		    intent.putExtra("INTENT_ORIGEN", "Cupones_anadir");
			    			 intent.putExtra("ESCONDER_GRUPO", "SI");
		        		  startActivity(intent);
		        	  } 
		        	catch (Exception ex) {
							Mis_funciones.Registrar_error(TAG,ex,"boton_nova_categoria onClick ",contexto_general);
					}
		            
		   }
		  });
		    
		    
		    
		    // Any touch opens the date picker. Returning false lets the EditText still handle the
		    // event.
		    edit_fecha.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View arg0, MotionEvent arg1) {
		        	showDialog(DATE_DIALOG_ID);
		        	return false;
		        }           
		    });
		    // Opens the photo options dialog. Its items depend on foto_personalizada, and the
		    // dialog is rebuilt each time.
		    foto_cup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showDialog(DIALOGO_ESCOGER_FOTO_1);
				}
		  });
		    
		    // Save handler. It builds the data array, validates it, writes the coupon, updates the
		    // photo and history, and then returns to the coupon list.
		    boton_validar.setOnClickListener(new View.OnClickListener() {

		          public void onClick(View v) {
		        	  try
		        	  {
		        		  boton_validar.setEnabled(false);
		        		  // Slots 0 to 9 are filled, in this order: maker, value type, value,
		        		  // category id, quantity, expiry, notify flag, extra info, photo flag,
		        		  // notification data.
		        		  String [] datos = new String[20];
		        	  
		        		  datos[0]=edit_fabricante.getText().toString();
		        		  // Position 0 is stored as "MONEDA"; any other position is stored as "%".
		        		  if(spinner_tipo_valor.getSelectedItemPosition()==0){ datos[1]="MONEDA";}
		        		  else{  datos[1]="%";}
		        		  
		        		  datos[2]=edit_valor_o_porcentaje.getText().toString();
		        		  // Decimal commas are stored as points, so "2,5" is saved as "2.5";
		        		  // quantity gets the same treatment below.
		        		  datos[2]= datos[2].replace(",", ".");
		        	  
		        		  // Each spinner item is a cursor row, and its _id column gives the
		        		  // category id.
		        		  cursor_2=(Cursor)spinner_categorias.getSelectedItem();
		        		  datos[3]=cursor_2.getString(cursor_2.getColumnIndex("_id"));
		        		  datos[4]=edit_cantidad.getText().toString();
		        		  datos[4]= datos[4].replace(",", ".");
		        		  // The stored date comes from fecha_sel; the visible date field is only
		        		  // checked for emptiness in COMPROBAR_Datos_ins_mod.
		        		  datos[5]= formatter.format(fecha_sel.getTime());
		        		  if(check_enviar_not.isChecked()==true){datos[6]="1";}else{datos[6]="0";}
		        		  datos[7]=edit_info_adicional.getText().toString();
	
		        		  if(foto_personalizada==true){datos[8]="1";}else{datos[8]="0";}
		        		  
		        		  // Notification data is computed from the expiry date only when the
		        		  // checkbox is ticked; otherwise it is empty.
		        		  if(check_enviar_not.isChecked()==true)
			        		  {datos[9] = Mis_funciones.NOTIFICADOS_Devolver_segun_fecha(fecha_sel);}
		        		  else{ datos[9]="";}
		        		  
		        		  // COMPROBAR_Datos_ins_mod may replace an empty category with "1" in this
		        		  // same array before it is saved.
		        		  if(COMPROBAR_Datos_ins_mod(datos)==true)
		        		  {
		        			  if(insertando==true)
		        			  {
		        				  // The returned id replaces "-1", so the photo step below can
		        				  // attach the file to the new coupon.
		        				  id_modificando=bd.CUPONES_INSERTAR(id_cuenta,datos);
	    			  			  Toast.makeText(v.getContext(), v.getResources().getString(R.string.Moviments_anadir_insercion_correcta), Toast.LENGTH_LONG).show();
		        			  }
		        			  else
		        			  {
		        				  	bd.CUPONES_Modificar(id_cuenta,datos,id_modificando);
		        				  	Toast.makeText(v.getContext(), v.getResources().getString(R.string.Moviments_anadir_modificacion_correcta), Toast.LENGTH_LONG).show();
		        			  }
		        			  
		        			  //Si tiene foto se guarda en sd
		        			  if(id_modificando.length()>5 && foto_personalizada==true  && nueva_foto==true)
		        			  {
		        					//Antes eliminamos la foto que hubiera
		        				  	bd.FICHEROS_Eliminar_ficheros(id_cuenta, "30", id_modificando,"");
		        				  	
		        					// The generated code names the stored file and is also passed
		        					// in slot 19 of the file record; the extension is taken from
		        					// the temp file.
		        					String id_generado=Mis_funciones.GENERAR_CODIGO();
		        					String extension=Mis_funciones.GetFileExtension(   archivo_temporal.getAbsolutePath());
		        					String foto=Mis_funciones.GUARDAR_FOTO_en_sd(id_generado+"."+extension, archivo_temporal.getAbsolutePath(),contexto_general);
		        					
		        					// The file size recorded in the file row is read from the copy
		        					// written to storage.
		        					File file_aux=new File(foto);
		        				    String []datos_foto=new String[20];
		        					datos_foto[0]="30";  //forigen
		        					datos_foto[1]=id_modificando;
		        					datos_foto[2]=Long.toString(file_aux.length());
		        					datos_foto[3]="0";
		        					datos_foto[4]=id_modificando;
		        					datos_foto[6]=extension;  
		        				
		        					datos_foto[19]=id_generado;
		        					bd.Ficheros_Insercion(id_cuenta,datos_foto);
		        			  }
		        			  
		        			  // The user removed the photo, so any stored file rows for this
		        			  // coupon under origin "30" are deleted.
		        			  if(foto_personalizada==false)
		        			  {
		        				  bd.FICHEROS_Eliminar_ficheros(id_cuenta, "30", id_modificando,"");  
		        			  }
		        			  
		        			  //Alimentamos el campo auxiliar del historico del fabricante
		        			  String datos_aux[]=new String[10];
		        			  datos_aux[0]="HISTOR_FABRICANTE";
		        			  datos_aux[1]=edit_fabricante.getText().toString();
		        			  datos_aux[2]=datos[3];//Id categoria
		        			  
		        			  bd.CAMPOS_AUXILIARES_Insertar(id_cuenta, datos_aux, Calendar.getInstance());
		        			  
		        			  
		        			  //Eliminamos todos los ficheros del temporal
		        			  Mis_funciones.Eliminar_directorio_temporal(v.getContext(),id_cuenta,"CUPONES");
		        			  
		        			  
		        			  Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
								 
		        			  // The database is closed before leaving; onDestroy closes it again
		        			  // only if bd is non-null.
		        			  bd.close();
		        			  Intent intent = new Intent(getApplicationContext(),Cupones_admin.class);
		 		    		  startActivity(intent);
		 		    		  finish();
		        		  }
		        		  else 
		        		  {
		        			  // Shown when COMPROBAR_Datos_ins_mod rejects the data; the form
		        			  // stays open for correction.
		        			  Toast.makeText(getApplicationContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show(); 
		        		  }
		        	  }
		        	  catch(Exception ex)
		        	  {
		        		  Mis_funciones.Registrar_error(TAG,ex,"Boton validar ",contexto_general);
		        	  }
		        	  // Runs after success, rejection or an exception, so the button never stays
		        	  // disabled.
		        	  boton_validar.setEnabled(true);
		        	  }
		        	  
		     });

			
		}
		
		
		
		/**
		 * Builds the string "year-month-day" from pYear, pMonth and pDay and parses it into
		 * fecha_sel. Lenient number parsing accepts single digits, so month 3 and day 5 give
		 * "…-3-5". Only the FECHA_MOV type is handled.
		 */
		private void update_edit_fecha(String tipo)
		{
			
			try
			{
				if(tipo.equals("FECHA_MOV")==true )
			   {
					
				   fecha_sel.setTime(formatter.parse(pYear+"-"+pMonth+"-"+pDay));
					edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false, "FECHA"));
			   }
			   
				
			} catch (Exception ex) {
				Mis_funciones.Registrar_error(TAG,ex,"Update_edit_fecha ",contexto_general);
			}
			
			
		}
		
		/**
		 * The picker reports a 0-based month: index 2 becomes pMonth 3 before update_edit_fecha
		 * rebuilds fecha_sel and the visible text.
		 */
		private DatePickerDialog.OnDateSetListener pDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
			
			
					 @Override
					 public void onDateSet(DatePicker view, int year, 
					                          int monthOfYear, int dayOfMonth) {
						try
						{
						    pYear = year;
						    pMonth = monthOfYear + 1;
						    pDay = dayOfMonth;
						    update_edit_fecha("FECHA_MOV");
						}
						catch(Exception ex){  Mis_funciones.Registrar_error(TAG,ex,"DatePickerDialog",contexto_general);}
					
						 }
			  		};
			  		
			  		
			  		
			  		
			  		
			  		
			  		
			  		
			  		
			  		 /**
			  		  * showDialog calls this only the first time for a given id, until
			  		  * removeDialog discards the cached dialog. Unknown ids and failures return
			  		  * null.
			  		  */
			  		 @Override
			  		   protected Dialog onCreateDialog(int id) {
			  			Dialog dialogo=null;
			  			try
			  			{
			  		  dialog_origen=id; 
			  		   if (id==DATE_DIALOG_ID)
			  		   {
			  			   
			  			  // pMonth is stored 1-based, so 1 is subtracted to give the picker
			  			  // Calendar's month index.
			  			  dialogo=  new DatePickerDialog(this,
				  		               pDateSetListener,
				  		               pYear, (pMonth - 1), pDay );
			  			   

			  		   }

			  		   else
			  		   {
			  			   if(id==DIALOGO_ESCOGER_FOTO_1)
			       			{
			       				
			  				  	  // Can be null when storage is not writable, in which case no
			  				  	  // options dialog is built.
			  				  	  dialogo= crearDialogo_opciones_fotos(); 
			  				  	
			       			}
			  			
			  		   }
			  		 
			  		 } 
			  		 
			  			
			  			catch(Exception ex)  {
							  Mis_funciones.Registrar_error(TAG,ex,"onCreateDialog",contexto_general);}
			  		   
			  		   return dialogo;
			  		}
			  		
			  		
			  		
			  		
			  		
			/**
			 * Returns true only when the visible date, maker, value type, value and quantity are
			 * all non-empty. A failure inside is logged and counts as invalid.
			 */
			private boolean COMPROBAR_Datos_ins_mod(String []datos)
			{
				boolean correcto=false;
				
				try
				{	
					
					// Slot 1 is always "MONEDA" or "%", so the checks that matter here are the
					// date text, the maker and the value.
					if(edit_fecha.getText().toString().equals("")== false&& datos[0].equals("")==false && datos[1].equals("")==false && datos[2].equals("")==false )
						
					{
					
						// An empty category id falls back to "1" by changing the array the caller
						// is about to save.
						if(datos[3].equals("")){datos[3]="1";}
						if(datos[4].equals("")==false){correcto=true;}
						
					}
				}
				catch(Exception ex)
				{
					Mis_funciones.Registrar_error(TAG,ex,"COMPROBAR_Datos_ins_mod ",contexto_general);
				}
				
				return correcto;
			}
			
			/**
			 * On API 23 and above, when the storage directory is not writable, it requests write
			 * permission if it is not yet granted and returns null. Otherwise it builds the list
			 * of photo actions.
			 */
			private Dialog crearDialogo_opciones_fotos()
			{
				
				 AlertDialog mDialog = null;
				 try
				 {
					 
					 boolean concedido=true;
					 //Primero verificaremos el estado basico de la SD
					 if (sd_directory.canWrite()==false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
						{
						 if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
							 {concedido=false;}
					
						 // The permission request is made here, and no dialog is returned, so the
						 // user taps the photo again once the permission has been answered.
						 if(concedido==false){
						 ActivityCompat.requestPermissions(this,
				                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                    EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);}
						 }
				 else
				 {
					 String[] items;
				      String desde_camara=this.getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_tomar_desde_camara);   
				      String desde_galeria=this.getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_tomar_desde_galeria);
				      String ver_foto=this.getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_ver_foto);
				      String eliminar=this.getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_eliminar_foto);
				     
				      // "View" and "delete" are offered only when a photo exists, so indexes 2 and
				      // 3 can only be chosen in that case.
				      if(foto_personalizada==true){items=new String[]{desde_camara,desde_galeria,ver_foto,eliminar};}
				      else{ items=new String[]{desde_camara,desde_galeria};}
	
				      AlertDialog.Builder builder = new AlertDialog.Builder(this);
				      builder.setTitle(this.getApplicationContext().getResources().getString(R.string.GENERAL_OPCIONES));
				      builder.setItems(items, new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int item) {
				        	try
				        	{       	  
				        	  // Camera capture; the result arrives in onActivityResult under
				        	  // TAKE_PICTURE.
				        	  if(item==0)
					            {
					        		tomando_foto=true;
					        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   // Create the intent  
									Cupones_anadir.this.startActivityForResult(intent, TAKE_PICTURE); 
									
							 }
					       
				        	   else if(item==1)
					            {
				        		   // Gallery pick restricted to images; the result arrives under
				        		   // SELECT_PICTURE.
				        		   Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							        intent.setType("image/*");
							        intent.setAction(Intent.ACTION_GET_CONTENT);
							        Cupones_anadir.this.startActivityForResult(intent, SELECT_PICTURE);
							 } 
			        	   
				        	   else if(item==2)
				        	   {
				        		   
				        		  try
				        		  {
					        		   // Opens archivo_temporal, which is either the new temp JPEG
					        		   // or the stored file loaded for editing.
					        		   if(foto_personalizada==true)
					        		   {
					        			   if(archivo_temporal.exists())
					        			   {Mis_funciones.ABRIR_Fichero(contexto_general, archivo_temporal.getAbsolutePath());}
						        		   else{ Toast.makeText(getApplicationContext(), R.string.Adjuntos_admin_fichero_no_existe,Toast.LENGTH_LONG).show(); }
	 
				        		   }
				        		  }
				        		  catch(Exception ex )
				        		  {
				        			  Mis_funciones.Registrar_error(TAG,ex,"Ver_foto ",contexto_general); 
				        		  }
				        		   
				        	   }
				        	   
				        	   else if(item==3)
				        	   {
				        		   // Only the icon and the flag change here; the stored file rows
				        		   // are removed when the coupon is saved.
				        		   foto_cup.setImageDrawable(Cupones_anadir.this.getResources().getDrawable(R.drawable.camera));
				        		   foto_personalizada=false;
				        	   }
				        	   
			        	   // Discards the cached dialog so the next showDialog rebuilds the list
			        	   // with the current foto_personalizada.
			        	   Cupones_anadir.this.removeDialog(DIALOGO_ESCOGER_FOTO_1);     
			        	   
				        	}catch (Exception ex) {
									Mis_funciones.Registrar_error(TAG,ex,"OnClick opciones foto ",contexto_general);
								}
				        	   
				          }});
	
				     mDialog= builder.create();
	
				 }
				 }catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG,ex,"Crear dialogo ",contexto_general);
					}
			      return mDialog;
					   
			}// Fin crearDialogo
			
			

			/**
			 * Receives the camera or gallery result. It scales the image to 600x600, shows it,
			 * writes it as a JPEG to the temp file and sets both photo flags. The parte value
			 * records progress and appears in the error label.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
				super.onActivityResult(requestCode, resultCode, data);
				double parte=1;
				
				if (requestCode == TAKE_PICTURE) 
				{ 
					parte=1;
					if (resultCode == Activity.RESULT_OK)
					{
						try
						{
							archivo_temporal=new File(sd_directory,"/MoneyMe/MoneyMe_attach/MoneyMe_temp/" + nombre_foto_temp);
							Log.d(TAG,"TAKE PICTURE 2 lo pondremos en "+archivo_temporal.getPath());
							// Without an output file, the camera returns only a thumbnail bitmap
							// under the "data" extra. It is stretched to 600x600 whatever its
							// aspect ratio.
							bitmap=(Bitmap)data.getExtras().get("data");
							bitmap=Bitmap.createScaledBitmap(bitmap, 600, 600, true);
							foto_cup.setImageDrawable(new BitmapDrawable(bitmap));
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
							
							try
							{
								// A write failure is logged here, but the photo flags below are
								// still set.
								archivo_temporal.createNewFile();
							    FileOutputStream fo = new FileOutputStream(archivo_temporal);
							    fo.write(bytes.toByteArray());
							    fo.close();
							} catch (Exception ex) {
								Mis_funciones.Registrar_error(TAG, ex,"Camera take picture",contexto_general);
							}
							
							foto_personalizada=true;
							nueva_foto=true;
						}
				         catch (Exception ex) {
				        	  // On failure the placeholder icon is restored; the photo flags keep
				        	  // their previous values.
				        	  Mis_funciones.Registrar_error(TAG, ex,"Camera ",contexto_general);
				        	  foto_cup.setImageDrawable(this.getResources().getDrawable(R.drawable.camera));
				        	  
				        	  }
					}
					
				}
				else if (requestCode == SELECT_PICTURE) 
				{ 
					
					parte=2;
					if (resultCode == Activity.RESULT_OK)
					{
						parte=2.1;

						try
						{
							
							// The picked image's file path is read from the MediaStore DATA column
							// of the returned URI.
							Uri uri=data.getData(); 
							String[] projection={MediaStore.Images.Media.DATA}; 
							Cursor cursor = getContentResolver().query(uri, projection, null, null, null); 
							cursor.moveToFirst(); 
							int columnIndex = cursor.getColumnIndex(projection[0]); 
							String filePath = cursor.getString(columnIndex); 
							cursor.close();
							
							// Decode options that trade quality for memory; inTempStorage gives
							// the decoder a 32 KB buffer.
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inDither=  false;                    
							opts.inPurgeable=true;          
							opts.inInputShareable=true; 
							opts.inTempStorage=new byte[32*1024]; 
			
							 bitmap = BitmapFactory.decodeFile(filePath, opts);
			 
							 bitmap=Bitmap.createScaledBitmap(bitmap, 600, 600, true);
							 
							 Drawable d=new BitmapDrawable(bitmap);
						
							 foto_cup.setImageDrawable(d); 
							 parte=2.2;
							 
							 // Overwrites the same temp file as the camera branch, at JPEG quality
							 // 85.
							 archivo_temporal=new File(sd_directory,"/MoneyMe/MoneyMe_attach/MoneyMe_temp/" + nombre_foto_temp);
							 OutputStream fOut=null;
							 fOut=new FileOutputStream( archivo_temporal);
							 bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);			
							 fOut.flush();
							 fOut.close();
							 foto_personalizada=true;
							 nueva_foto=true;
						}
				         catch (Exception ex) {
				        	  Mis_funciones.Registrar_error(TAG, ex,"Camera 2 parte="+parte,contexto_general);
				        	  foto_cup.setImageDrawable(this.getResources().getDrawable(R.drawable.camera));
				        	  
				        	  }
					}else if(resultCode == Activity.RESULT_CANCELED){
						  
					   } else {
						   // Any other result code shows the storage access error.
						   try
						   {
					           Toast.makeText(getApplicationContext(), R.string.ERROR_Sin_acceso_SD, Toast.LENGTH_LONG).show();
						   } catch (Exception ex) {Mis_funciones.Registrar_error(TAG,ex,"Select_foto parte="+parte,contexto_general);}
					   }
					
				}
	     
	    
	} 
			
   
			
			  /**
			   * Releases the bitmap, deletes the second temp file if present and, unless the
			   * camera was launched, clears the temp directory for CUPONES.
			   */
			  private void LIMPIAR_IMAGENES()
				{
					try
					{
						if(bitmap!=null && bitmap.isRecycled()==false){bitmap.recycle();} 
						if(archivo_temporal_2 != null && archivo_temporal_2.exists()==true){archivo_temporal_2.delete();}
						if(tomando_foto==false)
						{
							//eliminamos todos los ficheros del temporal
		        			  Mis_funciones.Eliminar_directorio_temporal(getApplicationContext(),id_cuenta,"CUPONES");
						}
						
					  }
					catch(Exception ex)	{Mis_funciones.Registrar_error(TAG,ex,"LIMPIAR IMAGENES ",contexto_general);}
				}
			  
			  
			  /**
			   * Fills the form from the coupon whose id is in id_modificando, which onCreate sets
			   * before calling this. Closes the screen when no row is found.
			   */
			  private void LEER_CAMPOS_SEGUN_ID(String id_cupon)
				{
					try
					{
						Cursor cursor_cheque=bd.CUPONES_Obtener_especificado(id_modificando);
					      // No row for this id means nothing can be edited.
					      if(cursor_cheque == null || cursor_cheque.moveToFirst()==false || cursor_cheque.getCount()<=0)
					        {
					    	  finish();
					        }
					      else
					      {	  
					    	  //Leemos los datos
					    	  
					    	  edit_fabricante.setText(cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_fabricante")));
					    	  edit_valor_o_porcentaje.setText(cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_valor")));
					    	  // Stored values use a point, so "2.5" is shown as "2,5" on devices
					    	  // that use a comma.
					    	  if(separador_decimal.equals(","))
								{
						   			  edit_valor_o_porcentaje.setText(edit_valor_o_porcentaje.getText().toString().replace(".",","));
						   			  
								}
					    	  
					    	  String tipo_valor=cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_tipo_valor"));
					    	  // "MONEDA" selects the currency entry; any other stored type selects
					    	  // "%".
					    	  if (tipo_valor.equals("MONEDA")==true){  spinner_tipo_valor.setSelection(0,true);}
					    	  else{spinner_tipo_valor.setSelection(1,true);}

					    	  edit_info_adicional.setText(cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_info_adicional")));
					    	  edit_cantidad.setText(cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_cantidad")));
					    	  String id_categoria_mod=cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_categoria")); 
					    	  
					    	  // The button offers the opposite of the current state, and its tag
					    	  // holds the state to write on the next click.
					    	  int estado=cursor_cheque.getInt(cursor_cheque.getColumnIndex("cup_estado"));
					    	  boton_usado.setVisibility(Button.VISIBLE);
					    	  if(estado==1){ boton_usado.setText(this.getResources().getString(R.string.Cupones_anadir_no_usado));boton_usado.setTag(0);}
					    	  else{boton_usado.setText(this.getResources().getString(R.string.Cupones_anadir_usado));boton_usado.setTag(1);}
					    	  
					    	  // Passes the stored category id so the spinner can preselect it.
					    	  Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(),id_categoria_mod,spinner_categorias,cursor_categorias,id_cuenta,bd);
					    	 
					    	  // pYear, pMonth and pDay are synced to the stored date so the picker
					    	  // opens on it.
					    	  fecha_sel.setTime(formatter.parse(cursor_cheque.getString(cursor_cheque.getColumnIndex("cup_fecha_expiracion"))));
					    	  pYear = fecha_sel.get(Calendar.YEAR);
					    	  pMonth = fecha_sel.get(Calendar.MONTH) + 1;
					    	  pDay = fecha_sel.get(Calendar.DAY_OF_MONTH);
							  edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false, "FECHA"));
							  
							  //Campo tiene foto?
							  int tieneFoto=cursor_cheque.getInt(cursor_cheque.getColumnIndex("cup_tiene_foto"));
							  if(tieneFoto==1)
							  {
								  foto_personalizada=true;
									//Obtenemos la imagen y la mostramos
								  try
								  {
									  // The photo flag alone is not enough: without a matching
									  // file row the coupon is treated as having no photo.
									  Cursor cursor_aux=bd.FICHEROS_obtener_datos(id_cuenta,"30",id_modificando,"","","CUALQUIERA");
									  if(cursor_aux == null || cursor_aux.moveToFirst()==false || cursor_aux.getCount()<=0){ foto_personalizada=false; foto_cup.setImageDrawable(this.getResources().getDrawable(R.drawable.camera));                
									  }
									  else
									  {	  
										  // archivo_temporal now points to the stored attachment,
										  // named by the file row's _id and extension. "View
										  // photo" opens it, and nueva_foto stays false, so saving
										  // does not copy it again.
										  archivo_temporal=new File (Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + "/MoneyMe/MoneyMe_attach/" +  cursor_aux.getString(cursor_aux.getColumnIndex("_id"))+"."+cursor_aux.getString(cursor_aux.getColumnIndex("file_extension")) );
										 
											  if(archivo_temporal.exists()==true)
												{
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inDither=  false;                    
													opts.inPurgeable=true;          
													opts.inInputShareable=true; 
													opts.inTempStorage=new byte[32*1024]; 
													 bitmap = BitmapFactory.decodeFile(archivo_temporal.getAbsolutePath(), opts);
													 // The loaded preview is scaled to 200x250, unlike
													 // the 600x600 used for new photos.
													 bitmap=Bitmap.createScaledBitmap(bitmap, 200, 250, true);
													 Drawable d=new BitmapDrawable(bitmap);
													 foto_cup.setImageDrawable(d);
												
												}else{Log.d(TAG,"NO EXISTE");}
										  
									  }
									  if(cursor_aux!=null){cursor_aux.close();}
								  }
								  catch(Exception ex)
								  {
									  Mis_funciones.Registrar_error(TAG,ex,"Coger imagen ",contexto_general);
									  foto_cup.setImageDrawable(this.getResources().getDrawable(R.drawable.camera));
								  }
							  }
							  else
							  {
								  foto_personalizada=false;
								  foto_cup.setImageDrawable(this.getResources().getDrawable(R.drawable.camera));            
							  }
							
						      
					      }
					      // Closed on both paths, including after finish() was called.
					      if(cursor_cheque!=null){cursor_cheque.close();}
						}catch (Exception ex) {
							Mis_funciones.Registrar_error(TAG,ex,"Leer_campos_segun_bd ",contexto_general);
						}
					
				}
			  
			  
				/**
				 * Runs only when ACTIVITY_COMPROBAR_ACTIVIDAD confirms this activity. It updates
				 * the last-activity time, ad visibility and button backgrounds, and from the
				 * second resume on it applies a new category and a chosen template.
				 */
				@Override
				protected void onResume() 
				{
					super.onResume();
					try
					{
			  	   //Notificamos la entrada en la actividad
		    		Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
		    		
						
		    		//Comprobamos que esta actividad es la activa
		    		if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this))
		    		{
		    		
		    			Variables_globales.fecha_activo=Calendar.getInstance();  
		    			
		    		    boton_nova_categoria.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);	
		    		    boton_plantillas.setBackgroundResource(R.drawable.black_suave_button);
		    		    
		    		  //Para los anuncios
		    		    
			    		if(Variables_globales.MOSTRAR_ANUNCIOS==false){adView.setVisibility(AdView.GONE);}
						else
						{
							AdRequest adRequest = new AdRequest.Builder().build();
							adView.loadAd(adRequest);
						}
			    		
			    		//Llega una categoria nueva
			    		if(primera_vez==false)
			  		  	{
			    			SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
			    			String nueva_id_categoria=settings.getString("NUEVA_CAT_CREADA", "0");
			    			// A created category id is used once: the key is removed before the
			    			// spinner is refilled with that id preselected.
			    			if(nueva_id_categoria.equals("")==false && nueva_id_categoria.equals("0")==false)
			    			{
			    				SharedPreferences.Editor editor = settings.edit();
								editor.remove("NUEVA_CAT_CREADA");
								editor.commit();
	 
			    				Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(),nueva_id_categoria,spinner_categorias,cursor_categorias,id_cuenta,bd);
			    			}
			    			else
			    			{
			    				// With no new category, the remembered selection is reused; "-1"
			    				// or "0" falls back to "0".
			    				if(spinner_categoria_ultimo_sel.equals("-1")==false && spinner_categoria_ultimo_sel.equals("0")==false)
			    				{
			    				Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(),spinner_categoria_ultimo_sel,spinner_categorias,cursor_categorias,id_cuenta,bd);
			    			
				    			}
			    				else{
			    	  		      Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(),"0",spinner_categorias,cursor_categorias,id_cuenta,bd);
			    				}
			    				
	
			    			}
				    			
			    	// Aplicamos la plantilla escogida
		    		settings = getSharedPreferences("DATOS_PLANTILLA", 0);
				
					String id_plantilla=settings.getString("PLANTILLA_ESCOGIDA", "0");
					String tipo_plantilla=settings.getString("TIPO_PLANTILLA", "0");
					
					// Only templates of type CUPONES with a real id are applied; all others are
					// ignored.
					if(tipo_plantilla.equals("CUPONES")==false ||id_plantilla.equals("")==true || id_plantilla.equals("0")==true)
					{}
					else{
						
								Cursor cursor_plantilla=bd.PLANTILLAS_Obtener_datos("", "", id_plantilla);
								if (cursor_plantilla != null && cursor_plantilla.moveToFirst()==true && cursor_plantilla.getCount()>0)
						         {	
							      
									String datos_plantilla=cursor_plantilla.getString(cursor_plantilla.getColumnIndex("plant_datos")) ;
									if(datos_plantilla.equals("")==false)
									{
										// Fields are split on ";.;" in the order written by
										// PLANTILLAS_Crear_plantilla: maker, category id,
										// quantity, value, type position and extra info. For
										// example "m;.;4;.;2;.;1.5;.;0;.;note" fills the category
										// with 4 and selects the currency type.
										String temp[]=datos_plantilla.split(";.;",10);
										if(Array.getLength(temp)>=5) 
										{
										     try
										     {
											   edit_fabricante.setText(temp[0]);
											   Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(),temp[1],spinner_categorias,cursor_categorias,id_cuenta,bd);
											   edit_cantidad.setText(temp[2]);	
											   edit_valor_o_porcentaje.setText(temp[3]);
							    		       // The stored spinner position is parsed back; a bad
							    		       // number is caught by the inner handler.
							    		       spinner_tipo_valor.setSelection(Integer.parseInt(temp[4]),true);
							    		       
							    		       if(temp[5]!=null){edit_info_adicional.setText(temp[5]);}
							    		       else{edit_info_adicional.setText("");}
							    		       
										    } catch (Exception ex_aux) {Mis_funciones.Registrar_error(TAG, ex_aux,"Al poner la plantilla",contexto_general);}
				
									  }
									}
								}
						  if(cursor_plantilla!=null){cursor_plantilla.close();}
						  
						}
					
					//Eliminamos la plantilla una vez usada
						settings.edit();
						// The template keys are removed on every later resume, whether or not a
						// template was applied, so a template is applied only once.
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("PLANTILLA_ESCOGIDA");
						editor.remove("TIPO_PLANTILLA");
						editor.commit();
			    		  }
		    		
		    		
					
					// Set only when the activity check passes; if it fails, the next resume is
					// still treated as the first.
					primera_vez=false;
		    		
		  		}
			
					}catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG,ex,"OnResume ",contexto_general);
					}
					
				}
				  
			
				
				/**
				 * Closes the database and any cursors held in fields, then releases images and
				 * temp files through LIMPIAR_IMAGENES.
				 */
				@Override
				protected void onDestroy()
				{
					super.onDestroy();
					try
					{
						if(bd!=null)
						{bd.close();}
						
						if(cursor_categorias!=null){cursor_categorias.close();}
						if(cursor_2!=null){cursor_2.close();}
						
						LIMPIAR_IMAGENES();
						System.gc();
					}catch(Exception ex){Mis_funciones.Registrar_error(TAG,ex,"onDestroy",contexto_general);}
				}
	
	   
				/**
				 * Serialises the form for templates. Part 1 returns maker, category id, quantity,
				 * value and type position, each followed by ";.;"; part 2 returns only the extra
				 * info followed by ";.;". Returns "" on failure.
				 */
				private String PLANTILLAS_Crear_plantilla(int trozo) 
				{
					String dato="";
					try
					{					
						if(trozo==1)
						{
							dato=edit_fabricante.getText().toString()+";.;";
							// The selected spinner row is kept in cursor_categorias to read its
							// _id.
							cursor_categorias=(Cursor)spinner_categorias.getSelectedItem();
							dato=dato+ cursor_categorias.getString(cursor_categorias.getColumnIndex("_id"))+";.;";
							dato=dato+edit_cantidad.getText().toString()+";.;";
							
							dato=dato+edit_valor_o_porcentaje.getText().toString()+";.;";
							dato=dato+Integer.toString(spinner_tipo_valor.getSelectedItemPosition())+";.;";
						}
						else
						{
							  dato=edit_info_adicional.getText().toString()+";.;";
						}	
					}      
					
					 catch(Exception ex)
			     		{
			        		Mis_funciones.Registrar_error(TAG,ex,"PLANTILLAS_Obtener_datos ",contexto_general);
			        		dato="";
			     		}
					return dato;
					     
				}
				
				/**
				 * Syncs the drawer indicator once the activity has been restored; the toggle
				 * exists only on API 11 and above.
				 */
				@Override
				protected void onPostCreate(Bundle savedInstanceState) 
				{
					try
					{
						super.onPostCreate(savedInstanceState);
						
						if (mDrawerToggle!= null) {mDrawerToggle.syncState();} 
				
					}catch(Exception ex){Mis_funciones.Registrar_error(TAG,ex,"onPostCreate",contexto_general);}
				}
				
				/**
				 * The accept action runs the validate button's handler, so it goes through the
				 * same checks. Drawer events and the settings item return true; other items go to
				 * the superclass.
				 */
				@Override
				public boolean onOptionsItemSelected(MenuItem item) 
				{
				   
					
					try
					{
					if(item.getItemId()==R.id.menu_actionBar_aceptar_aceptar)
					   {
							// performClick runs the same handler as a tap, including disabling the
							// button and validating the data.
							boton_validar.performClick();
						   	return super.onOptionsItemSelected(item);
					    }
					else
					{
						 // The drawer toggle handles the home icon when it claims the event; the
						 // method then returns true.
						 if (mDrawerToggle.onOptionsItemSelected(item)) { }
					   else{
					       // Handle your other action bar items...   
						   	switch(item.getItemId())
						   	{
					        case R.id.action_settings: break;
						   	default: return super.onOptionsItemSelected(item);	
					       
					       }     
					   }
					}
						
					}
					 catch(Exception ex)
					{
					  Mis_funciones.Registrar_error(TAG,ex,"onOptionsItemSelected",contexto_general);
					  return super.onOptionsItemSelected(item);
					}
					
					 return true;
					}
			
			
			
					 /**
					  * Inflates the action bar menu that holds the accept item handled in
					  * onOptionsItemSelected.
					  */
					 @Override
				 public boolean onCreateOptionsMenu(Menu menu) 
					        {
						 try
							{
								 MenuInflater inflater = getMenuInflater();
								 inflater.inflate(R.menu.menu_action_bar_aceptar, menu);
							}
							 catch(Exception ex){Mis_funciones.Registrar_error(TAG,ex,"onCreateOptionsMenu",contexto_general);}
				
					 		
					 
			     		  return super.onCreateOptionsMenu(menu);
	
						 }	  	   
		

}
