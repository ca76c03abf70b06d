/*
 * Android screen for creating or editing a savings goal tied to the current account. It reads the
 * account id and currency from the "DATOS_COMPTES" preferences, and uses the same store to hold
 * the goal's date range and its category and account filters. It clears those keys when the screen
 * is created and reads them back on each resume, so whatever values are present when it returns
 * from the date picker, filter or calculator screens it starts are shown. When editing, it loads
 * the goal and writes its dates and filters into those keys first. Validating packs the fields
 * into a string array, checks them, and saves the goal and its account and category relation rows.
 * It then opens Objetivos_admin and finishes. A monthly saving figure is recomputed from the
 * amount and dates on resume and on key events.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Objetivos_anadir extends Activity {

	/**
	 * Application context, used for error logging, widget refresh and filter-name lookups so they
	 * don't hold a reference to the activity.
	 */
	Context contexto_general;
	String TAG = "MoneyMe_objetivos_anadir";
	
	
	/**
	 * Opened at the start of onCreate and closed in onDestroy; it stays null if the constructor
	 * throws.
	 */
	DatabaseClass bd = null;
	LayoutInflater inflater;
	/**
	 * The "DATOS_COMPTES" preferences, the shared store for account id, currency, goal dates,
	 * filters and the calculator result.
	 */
	SharedPreferences settings;
	String package_name = "";
	
	ImageButton boton_validar;
	ImageButton boton_eliminar;
	
	EditText EditText_nombre;  
	EditText EditText_importe_objetivo; 
	ImageView boton_calculadora;  
	TextView TextView_importe_moneda;
	
	/**
	 * Comma-style id strings read from preferences; an empty category filter means all categories
	 * and is saved as "-1".
	 */
	String filtro_categorias = "";  
	String filtro_cuentas = "";  

	TextView TextView_filtro_categorias; 
	TextView TextView_filtro_cuentas; 
	
	/**
	 * Dates kept as "yyyy-MM-dd" strings, parsed with formatter when the monthly amount is
	 * computed.
	 */
	String fecha_ini_objetivos;  
	String fecha_fin_objetivos;
	ImageView boton_editar_fecha; 
	TextView TextView_rango_fechas; 
	TextView texto_calculo_ahorro_mes; 

	CheckBox CheckBox_avisar;  
	LinearLayout LinearLayout_fila_limite; 
 	EditText EditText_limit;  
		
	/**
	 * Only one of moneda_antes and moneda_despues gets the symbol, so the computed amount shows it
	 * on one side only.
	 */
	String moneda_despues = "";
	String moneda_antes = ""; 
	String moneda_general = "";
 	String id_cuenta; 
 	
 	String separador_decimal;

	private FrameLayout mDrawerFrame;
	private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	
	GridView grid;

	/**
	 * Empty while inserting; after a save it holds the id returned by OBJETIVOS_Insercion, which
	 * the relation rows use.
	 */
	String id_objetivo_editar = "";
	
	ImageButton boton_filtro_categoria;
	ImageButton boton_filtro_cuentas;
	
	boolean primera_vez = true; // solo recibe el calculo si se ha echo ya, o sea la segunda vez que se activa la actividad.
	
	
	/**
	 * US locale keeps the yyyy-MM-dd digits and parsing independent of the device language.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);	
	String texto_fecha_seleccionada;
	
	/**
	 * Chooses between a plain insert and delete-then-reinsert when the goal is saved.
	 */
	boolean insertando = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// Progress marker written into the error log, so a failure shows which step it
			// reached.
			double parte = 0;
		try {

			 // ABRIR BASE DATOS
			bd = new DatabaseClass(this); 
			// Runs before super.onCreate and setContentView, so anything it sets on the activity
			// is in place before the layout is inflated.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			
			super.onCreate(savedInstanceState);
				
	        
			setContentView(R.layout.objetivos_anadir);
			inflater = getLayoutInflater();
			contexto_general= this.getApplicationContext();
			package_name =contexto_general.getPackageName();
			
			 // recoleccion de variables entre contextos
			settings = getSharedPreferences("DATOS_COMPTES", 0);   
			// "-1" marks that no current account is stored.
			id_cuenta= settings.getString("id_cuenta", "-1");  
			// With pos_moneda "DELANTE" and moneda "$" the amount reads "$12.5"; any other value
			// puts the symbol after it.
			if (settings.getString("pos_moneda", "0").equals("DELANTE")) {
				moneda_antes = settings.getString("moneda","$");  			
			} else {		
				moneda_despues= settings.getString("moneda","$");  			
			} 	
			moneda_general= settings.getString("moneda","$");
			
			if (id_cuenta.equals("-1")) {
				
				// finish() only schedules closing; the rest of onCreate still runs.
				this.finish(); // si pasa esto no deberia entrar nunca 
			}
			
		
			     // ENLACE OBJETOS 		
			boton_validar  = (ImageButton) findViewById(R.id.Objetivos_anadir_boton_validar);
			boton_eliminar  = (ImageButton) findViewById(R.id.Objetivos_anadir_boton_eliminar);

		    EditText_nombre  = (EditText) findViewById(R.id.Objetivos_anadir_nombre);  
			EditText_importe_objetivo = (EditText) findViewById(R.id.Objetivos_anadir_importe_objetivo); 
	 
			TextView_importe_moneda = (TextView) findViewById(R.id.Objetivos_anadir_importe_moneda);
			boton_calculadora = (ImageView) findViewById(R.id.Objetivos_anadir_imagen_calculadora);

		 	//  MUESTRA REFRESCO AVISAR 
			CheckBox_avisar =  (CheckBox) findViewById(R.id.Objetivos_anadir_checkBox_avisar);
			LinearLayout_fila_limite =  (LinearLayout) findViewById(R.id.Objetivos_anadir_tableRow_limite);
			EditText_limit = (EditText) findViewById(R.id.Objetivos_anadir_limite);
			
			boton_filtro_categoria = (ImageButton) findViewById(R.id.Objetivos_anadir_boton_filtro_categoria);
			boton_filtro_cuentas = (ImageButton) findViewById(R.id.Objetivos_anadir_filtro_cuentas);
			
			TextView_filtro_categorias = (TextView) findViewById(R.id.Objetivos_anadir_textView_filtros_categoria);
			TextView_filtro_cuentas = (TextView) findViewById(R.id.Objetivos_anadir_textView_filtros_cuentas);
			
			boton_editar_fecha = (ImageView) findViewById(R.id.Objetivos_anadir_boton_editar_fecha);		
			TextView_rango_fechas = (TextView) findViewById(R.id.Objetivos_anadir_texto_rango_fecha);

			
			texto_calculo_ahorro_mes = (TextView) findViewById(R.id.Objetivos_anadir_texto_calculo_cant_al_mes);
			
			
			
			// 	 SE asigna la moneda
			 TextView_importe_moneda.setText(moneda_general);       
             
             
			 

             // Used to turn "," into "." before storing or parsing amounts, and back again when
             // showing a stored amount.
             separador_decimal=Mis_funciones.OBTENER_separador_decimal();
             
             
             
             // BORRAR fechas filtros por si aca
            	SharedPreferences.Editor editor = settings.edit();
            	// Removing these keys keeps a new screen from inheriting dates or filters left
            	// from an earlier goal, so the defaults in Refrescar_fechas_seleccionadas and
            	// MOSTRAR_FILTROS apply.
            	editor.remove("fecha_fin_objetivos");
            	editor.remove("fecha_ini_objetivos");
            	editor.remove("FiltroCat_filtro_objetivos");
				editor.remove("FiltroCuentas_filtro_objetivos");
				editor.commit();
			
            	
            	
            	// COMPRUEBA SI SE ESTA EDITANDO Y HACE FALTA cargar los datos del objetivo.
            	Bundle extras = getIntent().getExtras();
            	//  EDITANDO->  TRAE EL ID_OBJETIVO		
            	if (extras != null  && extras.getString("ID_OBJ_EDITAR") != null ) {
            		parte=5;
            		insertando= false;
            		
            		id_objetivo_editar = extras.getString("ID_OBJ_EDITAR");           		
            		boton_eliminar.setVisibility(View.VISIBLE);
            		
            		// RECUPERA EL CURSOR DEL objetivo y muestra datos
            		RECOLECTAR_y_mostrar_datos();         		
            		
            	} else {
            		parte=4;
            		insertando= true;
            		boton_eliminar.setVisibility(View.GONE);
            		
            		// A new goal starts with warnings off, the limit row hidden and a limit of
            		// 100.
            		CheckBox_avisar.setChecked(false);  
            		LinearLayout_fila_limite.setVisibility(View.GONE);// se oculta 
            		EditText_limit.setText("100"); // se expone como base el 100%
            		
            		// GENERAR filtro cuenta id
            		editor.putString("FiltroCuentas_filtro_objetivos", id_cuenta);
            		editor.commit();
            	
            	}
            	
            	// Fills the date fields now, so they hold values even before onResume runs.
            	Refrescar_fechas_seleccionadas();
            	
				
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"OnCreate parte="+parte,contexto_general);
		}
		
		   //___________________MENU lateral___________________________________________
        try {
        	mDrawerLayout = (DrawerLayout) findViewById(R.id.Objetivos_anadir_drawer_layout);   
            mDrawerList = (ListView) findViewById(R.id.Objetivos_anadir_list_slidermenu);
            mDrawerFrame =	(FrameLayout) findViewById(R.id.Objetivos_anadir_frame_container);

            // The drawer is built only on API 11 and above; below it the drawer views are hidden
            // and mDrawerToggle stays null, which is why onOptionsItemSelected checks the same
            // level before using it.
            if (Build.VERSION.SDK_INT>=11) {
            	
            	
				// se monta el slider
	            	String tipo="MENU_CUENTA_NEW";
	            	Slider_configuration slider_config= new Slider_configuration(tipo, Objetivos_anadir.this, mDrawerList,mDrawerLayout,bd,true);
	            	slider_config.Slider_crear(); 
	            	
					// ActionBarDrawerToggle ties together the proper interactions between the sliding drawer and the action bar app icon
		            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
		            mDrawerLayout.setDrawerListener(mDrawerToggle);        

            } else {
					// se ocultan las herramientas de dratslider
					mDrawerList.setVisibility(View.GONE);	
					mDrawerFrame.setVisibility(View.GONE);
					
			}
            
            } catch (Exception e) {
            	Mis_funciones.Registrar_error(TAG,e,"Slider create",contexto_general);
            }       
            
	
		//___________________ACABA MENU lateral___________________________________________
		

		
        boton_editar_fecha.setOnClickListener(new View.OnClickListener() {	

			public void onClick(View v) {
		        // The chosen range is not returned here; onResume reads fecha_ini_objetivos and
		        // fecha_fin_objetivos from preferences.
		        Intent intent_opciones= new Intent(v.getContext(),fecha_ini_fin_picker.class);
        		intent_opciones.putExtra("TIPO_INTERFICIE", "DOBLE_FECHA");
        		intent_opciones.putExtra("ORIGEN", "Objetivos_anadir");
        		
        		startActivity(intent_opciones);
			}
		});		
		
        
		boton_validar.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				try {
					// DESACTIVA BOTONES
					 boton_validar.setClickable(false);   		      
				     boton_validar.setEnabled(false);
				     
				     boton_eliminar.setClickable(false);   		      
				     boton_eliminar.setEnabled(false);
				     
				     
		     
				    // Slots: 0 name, 1 amount, 2 start date, 3 end date, 4 categories, 5 accounts,
				    // 6 warn flag, 7 limit, 19 the kept id when editing; the rest stay null.
				    String[] texto_insercion = new String[20]; // campos del objetivo
				    texto_insercion[0]= EditText_nombre.getText().toString();
				    texto_insercion[1]= EditText_importe_objetivo.getText().toString();
				    				    
					// With a comma separator, "12,5" is stored as "12.5".
					if (separador_decimal.equals(",")) {
						texto_insercion[1]=  texto_insercion[1].replace(",", ".");
					}    		
					
				    texto_insercion[2]= fecha_ini_objetivos;
				    texto_insercion[3]= fecha_fin_objetivos;
				    
				    
				    // Changes the field itself, so a failed check leaves it as "-1" until the next
				    // onResume reads the filters again.
				    if  (filtro_categorias.equals("")) {
				    	filtro_categorias="-1";
				    }			    
				    texto_insercion[4]= filtro_categorias;
				    texto_insercion[5]= filtro_cuentas;
				    
				    if (CheckBox_avisar.isChecked()) {
				    	texto_insercion[6]="1";
				    } else {
				    	texto_insercion[6]="0";
				    }
				    
				    // The limit is stored even when warnings are off, and
				    // COMPROBAR_Datos_insercion does not check it.
				    texto_insercion[7]= EditText_limit.getText().toString();
				   
					// SE COMPRUEBA-----------------------------------
					if (COMPROBAR_Datos_insercion(texto_insercion)) {
						
						
						// 	LLAMADA INSERCCION- SI EDITANDO sera la misma id.
						if (insertando) {
							// The returned id is kept for the relation rows below.
							id_objetivo_editar =bd.OBJETIVOS_Insercion(id_cuenta, texto_insercion);
						} else {
							// EDITANDO-- se elimina el objetivo y se vuelve a insertar con la misma id
							bd.OBJETIVOS_Eliminar(id_objetivo_editar, id_cuenta);
							texto_insercion[19]=id_objetivo_editar;
							id_objetivo_editar =bd.OBJETIVOS_Insercion(id_cuenta, texto_insercion);
						}
							
					
						// relaciones - cuentas y categorias
						bd.REL_OBJETIVOS_RELACION_Eliminar("CUENTAS", id_objetivo_editar, id_cuenta);
						bd.REL_OBJETIVOS_RELACION_Eliminar("CATEGORIAS", id_objetivo_editar, id_cuenta);
						
						
						bd.REL_OBJETIVOS_RELACION_Insertar("CUENTAS", id_objetivo_editar, filtro_cuentas, id_cuenta);
						bd.REL_OBJETIVOS_RELACION_Insertar("CATEGORIAS", id_objetivo_editar, filtro_categorias, id_cuenta);
						
						// HI HAN CAMBIOS-----------------------
						Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
						Mis_funciones.ACTUALIZAR_Widgets(v.getContext(),"OBJETIVOS");
					    Intent intent = new Intent(v.getContext(), Objetivos_admin.class);
						startActivity(intent);
						finish();

					} else {
						// The toast tells the user data is missing, and the buttons are re-enabled
						// so they can correct it.
						Toast.makeText(v.getContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
						boton_validar.setClickable(true);
					     boton_validar.setEnabled(true);
					     boton_eliminar.setClickable(true);   		      
					     boton_eliminar.setEnabled(true);

					}
				
				} catch (Exception e) {
					Mis_funciones.Registrar_error( TAG,e,"boton_validar validar "  ,contexto_general);
					boton_validar.setClickable(true);
				     boton_validar.setEnabled(true);
				     boton_eliminar.setClickable(true);   		      
				     boton_eliminar.setEnabled(true);

				}
			}   	
		});		
		
		// BOTON ELIMINAR------------
		boton_eliminar.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {	
				try {
			
					// Deletion runs only from the positive button; the null negative listener just
					// dismisses the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());			     
			    	builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo); 	    	
			    	    	
		    	
			    	builder.setPositiveButton(R.string.GENERAL_SI, new  DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialog, int which) {		                  
			            	  try {
									
									// Relation rows for the goal are removed, then the goal row,
									// all scoped to the current account.
									bd.REL_OBJETIVOS_RELACION_Eliminar("CUENTAS", id_objetivo_editar, id_cuenta);
									bd.REL_OBJETIVOS_RELACION_Eliminar("CATEGORIAS", id_objetivo_editar, id_cuenta);
									bd.OBJETIVOS_Eliminar(id_objetivo_editar,id_cuenta);
									
									
									// Notificar ha habido cambios
		    						Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
		    						Mis_funciones.ACTUALIZAR_Widgets(contexto_general,"OBJETIVOS");
		    					    Intent intent = new Intent(getApplicationContext(), Objetivos_admin.class);
									startActivity(intent);
									finish();
			
								} catch (Exception e) {
									Mis_funciones.Registrar_error( TAG,e,"Boton eliminar click 5 ",contexto_general);
								}
							}
			        });
			    	
			    	builder.setNegativeButton(R.string.GENERAL_NO, null); 	
		    
			    	AlertDialog alert = builder.create();
			     	alert.show();
			     	
			    
				} catch (Exception e) {
					Mis_funciones.Registrar_error( TAG,e,"boton_eliminar click",contexto_general);
				}

			}   	
		});
		
		boton_calculadora.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				try {
				
					// Highlights the button while the calculator is open; onResume sets the
					// background back.
					boton_calculadora.setBackgroundResource(R.drawable.yellow_suave_button);
					Intent intent = new Intent(contexto_general, Calculadora.class);
					startActivity(intent);

			
		        	
				} catch (Exception e) {
					Mis_funciones.Registrar_error( TAG,e,"boton_calculadora",contexto_general);
				}

			}   	
		});
		
		
		
		// The limit row is shown only while the warn box is checked.
		CheckBox_avisar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		     @Override
		     public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
		         if (checked)
		         {
		        	 LinearLayout_fila_limite.setVisibility(View.VISIBLE);
		         }
		         else
		         {
		        	 LinearLayout_fila_limite.setVisibility(View.GONE);
		         }
		     }
		});
		
		boton_filtro_categoria.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				try {
				
				    // Both filter buttons open the same screen; TIPO selects categories or
				    // accounts, and onResume shows the result through MOSTRAR_FILTROS.
				    Intent intent = new Intent(v.getContext(), Filtro_cat_y_cuentas.class);
				    intent.putExtra("ORIGEN", "Objetivos_anadir");
				    intent.putExtra("TIPO", "categorias");
					startActivity(intent);
					

				} catch (Exception e) {
					Mis_funciones.Registrar_error( TAG,e,"Click filtro categoria ",contexto_general);
				}
			}   	
		});
		
		
		boton_filtro_cuentas.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				try {
				
				    Intent intent = new Intent(v.getContext(), Filtro_cat_y_cuentas.class);
				    intent.putExtra("ORIGEN", "Objetivos_anadir");
				    intent.putExtra("TIPO", "cuentas");
					startActivity(intent);
					

				} catch (Exception e) {
					Mis_funciones.Registrar_error( TAG,e,"Click filtro cuentas ",	contexto_general);
				}
			}   	
		});
		
		
		 // Fires for both key-down and key-up events; returning false lets the EditText still
		 // handle the key.
		 EditText_importe_objetivo.setOnKeyListener(new View.OnKeyListener() {

			        public boolean onKey(View v, int keyCode, KeyEvent event) {
			        	CALCULAR_Ahorro_al_mes();
			            return false;
			        }
			    });		 

	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// bd can be null if opening the database failed in onCreate.
		if(bd != null)
		{
		    bd.close();			
		}
		}
	
	
	@Override
    protected void onResume() {
		try {
			   
			
				super.onResume();
				
				Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
				
				// The refresh below runs only when this check returns true.
				if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)) {
				
				// Resets the shared active date to now.
				Variables_globales.fecha_activo= Calendar.getInstance(); // se resetea el activo para no contaminar de cara al futuro todo el rato el mismo
				
				// Filters and dates are read before CALCULAR_Ahorro_al_mes, which uses the fresh
				// dates.
				MOSTRAR_FILTROS();
				Refrescar_fechas_seleccionadas();
				CALCULAR_Ahorro_al_mes();
				boton_calculadora.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				
				// The calculator result is taken only on resumes after the first, and the key is
				// removed afterwards so it is applied once; an empty value leaves the amount as it
				// is.
				if (!primera_vez) {
				/* aqui se recoge el calculo (es la actividad no es nueva) */
	       			String calculadora_valor = settings.getString("CALCULADORA_VALOR", "");
	       			if (!calculadora_valor.equals("")) {
	       				EditText_importe_objetivo.setText(calculadora_valor);
	       			}
	       			
	            	SharedPreferences.Editor editor = settings.edit();
	            	editor.remove("CALCULADORA_VALOR");
	            	editor.commit();
				}
			} 
			
			
		} catch (Exception e) {
			Mis_funciones.Registrar_error( TAG,e,"boton_calculadora",	contexto_general);
		}
		// Set outside the try, so later resumes take the calculator value even if this refresh
		// failed.
		primera_vez = false;
	}
	
	/**
	 * Parses the amount, counts whole days between start and end, and shows the saving needed per
	 * 30-day month; an amount that fails to parse is logged and leaves the text unchanged.
	 */
	private void CALCULAR_Ahorro_al_mes() {
		double parte=0;
		try {
			// esperando a tener el importe del objetivo
			if (!EditText_importe_objetivo.getText().toString().trim().equals("")) {
				parte=1;
				double ahorro_deseado = 0;
				if (EditText_importe_objetivo.getText() != null) { 
					String importe = EditText_importe_objetivo.getText().toString().trim();
					// "12,5" becomes "12.5" so Double.parseDouble accepts it.
					if (",".equals(separador_decimal)) {
						importe = importe.replace(",", ".");
					}
					ahorro_deseado =Double.parseDouble(importe);
				}
				parte=1.1;
				Calendar fecha_ini_cal = Calendar.getInstance();
				fecha_ini_cal.setTime(formatter.parse(fecha_ini_objetivos));
				// Both dates are set to midnight, so the day count below divides a whole number of
				// days.
				fecha_ini_cal.set(Calendar.HOUR_OF_DAY, 0); // to 00
				fecha_ini_cal.set(Calendar.MINUTE, 0); // to 00
				fecha_ini_cal.set(Calendar.SECOND, 0); // to 00
				fecha_ini_cal.set(Calendar.MILLISECOND, 0); // to 000
				
				Calendar fecha_fin_cal = Calendar.getInstance();
				parte=2;
				fecha_fin_cal.setTime(formatter.parse(fecha_fin_objetivos));
				fecha_fin_cal.set(Calendar.HOUR_OF_DAY, 0); // to 00
				fecha_fin_cal.set(Calendar.MINUTE, 0); // to 00
				fecha_fin_cal.set(Calendar.SECOND, 0); // to 00
				fecha_fin_cal.set(Calendar.MILLISECOND, 0); // to 000
				
				
				
				// Whole days between the two dates. Both were set to midnight, and rounding absorbs
				// a daylight-saving hour. Example: dates 90 days apart give 90.
				long total_dias = Math.round((fecha_fin_cal.getTimeInMillis() - fecha_ini_cal.getTimeInMillis()) / 86400000.0);
				parte=3;
				// REGLA de 3
				double gasto_maximo_x_mes = ahorro_deseado; 
				// Ranges of 30 days or fewer show the whole amount. Longer ranges scale it: 900
				// over 90 days gives 900/90*30 = 300.
				if (total_dias >30) {
					gasto_maximo_x_mes = (ahorro_deseado /total_dias)*30;
				}
				
				// Rounded to CANTIDAD_DECIMALES, with the symbol before or after the amount as
				// chosen in onCreate.
				texto_calculo_ahorro_mes.setText(getResources().getString(R.string.Objetivos_admin_ahorro_mensual_necesario)+" "+moneda_antes+Mis_funciones.Redondear_visual(gasto_maximo_x_mes, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
			
			} else {
				texto_calculo_ahorro_mes.setText("");
			}
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"CALCULAR_Ahorro_al_mes parte="+parte,contexto_general);
		}
	}
	
	private void MOSTRAR_FILTROS() {
		try {
		
			// A missing or empty category filter is shown with the "all categories" label.
			filtro_categorias = settings.getString("FiltroCat_filtro_objetivos", "");
			if(filtro_categorias == null || filtro_categorias.equals(""))
			{
				TextView_filtro_categorias.setText(getResources().getString(R.string.Presupuestos_anadir_filtro_cat_todas));
			} else {
				TextView_filtro_categorias.setText(Mis_funciones.CONVERTIR_Cadena_en_nombres("CATEGORIAS", filtro_categorias,bd,contexto_general));
			}
		
			// A missing key falls back to the current account; an empty value shows the "needs one
			// account" label.
			filtro_cuentas= settings.getString("FiltroCuentas_filtro_objetivos", id_cuenta);

			
			
			
			if(filtro_cuentas == null || filtro_cuentas.equals(""))
			{
				TextView_filtro_cuentas.setText(getResources().getString(R.string.Presupuestos_anadir_filtro_cuentas_necesitas_una));
			}  else {
				
				
				TextView_filtro_cuentas.setText(Mis_funciones.CONVERTIR_Cadena_en_nombres("CUENTAS", filtro_cuentas,bd,contexto_general));						
					
			}
				       				
		} catch (Exception e) {
			Mis_funciones.Registrar_error( TAG,e,"Mostrar filtros ",contexto_general);
		}
			
	}
	
	// :::::::::::::::::::::::::::::::::::: HORA FECHAS :::::::::::::::::::::::::::
	private void Refrescar_fechas_seleccionadas() {
		
		try {
			// fecha fin por defecto: final del mes dentro de tres meses
				Calendar fecha_fin_defecto = Calendar.getInstance();
				
				//fecha  y fin mes
				fecha_fin_defecto.add(Calendar.MONTH, 3);
				// From any day of month M the default end is the last day of month M+3; adding
				// months clamps the day, so the 31st of January becomes April 30.
				fecha_fin_defecto.set(Calendar.DATE, fecha_fin_defecto.getActualMaximum(Calendar.DAY_OF_MONTH));
			
				// The start date defaults to today when no key is stored.
				fecha_ini_objetivos = settings.getString("fecha_ini_objetivos", formatter.format(Calendar.getInstance().getTime()));
				fecha_fin_objetivos = settings.getString("fecha_fin_objetivos", formatter.format(fecha_fin_defecto.getTime()));
				
				
				texto_fecha_seleccionada = Mis_funciones.Fecha_formato_texto("EST_MENU", contexto_general, "TEXTO", fecha_ini_objetivos, fecha_fin_objetivos);
				TextView_rango_fechas.setText(texto_fecha_seleccionada);
		
		} catch (Exception e) {
			Mis_funciones.Registrar_error( TAG,e,"Refrescar_fechas_seleccionadas"  ,contexto_general);
		}
			
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	 // The action-bar accept item runs the same path as the validate button.
    	 if (item.getItemId() == R.id.menu_actionBar_aceptar_aceptar ) {    		 
    		 boton_validar.performClick();
    		 return super.onOptionsItemSelected(item);
    		   		
    	 } else {
    		 
	        // The action bar home/up action should open or close the drawer.
	        // ActionBarDrawerToggle will take care of this.
    		 if (Build.VERSION.SDK_INT>=11) {
	        // The toggle consumes the home icon tap that opens or closes the drawer.
	        if (mDrawerToggle.onOptionsItemSelected(item)) {
	            return true;
	        }
	        
    		 }
	        
	        switch (item.getItemId()) {
	        	
	        // Settings is consumed with no action and returns true.
	        case R.id.action_settings:
	          
	            break;
	            
	            
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	        return true;
    	 }
    }
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
	
	/**
	 * Fields 0 to 5 must each be non-null and non-empty, checked in order, and the first empty one
	 * gives false; slots 6 and 7 are not checked, and an exception also gives false.
	 */
	private boolean COMPROBAR_Datos_insercion(String[] texto_insercion) {
		boolean devolver = true;
		try {
			if (texto_insercion[0] == null || texto_insercion[0].equals("") ) {
				devolver = false;
			} else {
				if (texto_insercion[1] == null || texto_insercion[1].equals("") ) {
					devolver = false;
				} else {
					if (texto_insercion[2] == null || texto_insercion[2].equals("") ) {
						devolver = false;
					} else {
						if (texto_insercion[3] == null || texto_insercion[3].equals("") ) {
							devolver = false;
						} else {
							if (texto_insercion[4] == null || texto_insercion[4].equals("") ) {
								devolver = false;
							} else {
								if (texto_insercion[5] == null || texto_insercion[5].equals("") ) {	
									devolver = false;
								} 
							}
						}
					}
				}
			}
			

		} catch (Exception e) {
			Mis_funciones.Registrar_error( TAG,e,"Comprobar_dat_ins_mod " ,contexto_general);
			devolver = false;
		}
		
		return devolver;			
	}
	

	/**
	 * Loads the goal with id_objetivo_editar, fills the form and writes dates and filters into
	 * preferences for the refresh methods to read.
	 */
	private void RECOLECTAR_y_mostrar_datos() {
	    Cursor cur = null;
	    double parte=0;
		try {
			cur = bd.OBJETIVOS_obtener_especificado(id_objetivo_editar);
			
			if(cur!=null) {
	            if(cur.moveToFirst()) 
	            {                     
	            	if 	( cur.getCount() > 0) 			 {
	            	// hemos recibido los datos
	            		// MUESTRA todo menos los filtros
	            		EditText_nombre.setText(cur.getString(cur.getColumnIndex("obj_nombre")));                		
	            	
	            		
	            		// Stored amounts use ".", so a comma locale shows "12.5" as "12,5".
	            		EditText_importe_objetivo.setText(cur.getString(cur.getColumnIndex("obj_cant_objetivo")));                		
	            		if (separador_decimal.equals(",")) {
	            			EditText_importe_objetivo.setText(EditText_importe_objetivo.getText().toString().replace(".", ","));
						}
	            		parte=1;
	            		// Dates go to preferences, not the fields, because
	            		// Refrescar_fechas_seleccionadas reads them from there right after.
	            		SharedPreferences.Editor editor = settings.edit();
	            		editor.putString("fecha_ini_objetivos", cur.getString(cur.getColumnIndex("obj_fecha_inicial")));
	            		editor.putString("fecha_fin_objetivos", cur.getString(cur.getColumnIndex("obj_fecha_final")));
	            		editor.commit();
	            		
	            		parte=2;
	            		// --------- DATOS PARA FILTROS
	            		filtro_categorias= cur.getString(cur.getColumnIndex("obj_categorias_texto"));
	            		filtro_cuentas= cur.getString(cur.getColumnIndex("obj_cuentas_texto"));
	            		

					
					parte=3;
					// avisar
					if (cur.getInt(cur.getColumnIndex("obj_avisar")) ==1) {
						CheckBox_avisar.setChecked(true);                		
						LinearLayout_fila_limite.setVisibility(View.VISIBLE);
					} else {
						CheckBox_avisar.setChecked(false);                		
						LinearLayout_fila_limite.setVisibility(View.GONE);
					}
					
					
					parte=4;
					
					EditText_limit.setText(cur.getString(cur.getColumnIndex("obj_avisar_porcentaje")));
					
					
					//----- FILTRO DE cuentas-------------------------
					filtro_cuentas = bd.REL_OBJETIVOS_Obtener_cadena_relaciones("CUENTA", id_objetivo_editar);
					parte=5;
					// Both filter keys are written by the single commit at the end.
					editor.putString("FiltroCuentas_filtro_objetivos", filtro_cuentas);
					
					
					
					//	GENERAR FILTRO CATEGORIAS
					filtro_categorias = bd.REL_OBJETIVOS_Obtener_cadena_relaciones("CATEGORIAS", id_objetivo_editar);	
					//	   SI TODAS LAS CATEGORIAS no se APLICA ESO, POR TANTO SE PONE VACIO.
					if (filtro_categorias.equals("-1")) {
						filtro_categorias="";
					}					
					parte=6;
					editor.putString("FiltroCat_filtro_objetivos", filtro_categorias);
					editor.commit();	
					
	            	} 
	            }                                  
			}

		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"Recolectar y mostrar parte="+parte,contexto_general);
		}	
		
		// Closed after the try, so the cursor is released even when reading a column throws.
		if(cur!=null)
		{
            cur.close();                       
		}
		
	}
}
