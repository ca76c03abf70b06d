/*
 * Shows the selected account's budgets for a chosen week or month, each with its spent amount
 * against its limit, plus a final row with the total left across all of them. onCreate resolves
 * the account and currency from the DATOS_COMPTES preferences, finds the views and wires the
 * navigation buttons, which shift the shared calendar cal_fecha_sel. onResume and every navigation
 * click call MOSTRAR_Y_CARGAR_SEGUN_FECHA, which relabels the header and starts a fresh
 * Cargar_grid_presupuestos task. That task reads the budgets and their totals off the UI thread
 * into parallel lists, then builds one grid row per budget. Tapping a row opens a dialog that
 * RELLENAR_DATOS_Seleccionado fills with the period range, daily allowance and spending status for
 * the same date.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One database helper, bd, is opened in onCreate and closed in onDestroy. The background loader
 * and the detail dialog both use it.
 */
public class Presupuestos_admin extends Activity {
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private FrameLayout mDrawerFrame;
	
	/**
	 * Log tag, also passed to Mis_funciones.Registrar_error so logged errors can be traced back to
	 * this screen.
	 */
	String TAG = "MoneyMe_pres_admin";
	Context contexto_general;
	/**
	 * Only one of moneda_antes and moneda_despues is filled, depending on the stored currency
	 * position. Amounts are always written as moneda_antes + number + moneda_despues, so the
	 * symbol lands on the right side without any further checks.
	 */
	String id_cuenta, package_name, moneda_despues = "", moneda_antes = "", moneda_general = "";

	DatabaseClass bd = null;
	
	LinearLayout layout_grid, main_layout,layout_espera;
	ImageButton boton_anadir_presupuesto;
	ImageView boton_next, boton_back;
	ImageView boton_next_rapido, boton_back_rapido;
	TextView  TextView_fecha_sel, TextView_fecha_sel_dia_start, info_text;
	ImageButton boton_help;
	ScrollView scroll_grid;
	/**
	 * The reference date for every calculation on screen. The arrow buttons move it by a week or a
	 * month, and both the loader task and the detail dialog read it.
	 */
	Calendar cal_fecha_sel;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	SharedPreferences settings;
	DecimalFormat format_1_decimal = new DecimalFormat("########.#");
	DecimalFormat format_0_decimal = new DecimalFormat("########");
	LayoutInflater inflater = null;
	/**
	 * Holds the last detail dialog opened from a grid row, so that onResume can dismiss it after
	 * the user returns from editing.
	 */
	AlertDialog alertDialog ;
	
	
	
	/**
	 * The load currently running, kept so that a new load can cancel it before it starts.
	 */
	Cargar_grid_presupuestos carga_grid = null;
	
	private AdView adView;  //AD
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Progress marker. It is included in the error log message, so a failure report shows how
		// far onCreate got.
		double parte=0;
		
		try{
			bd = new DatabaseClass(this); 
	    	// Called before super.onCreate and setContentView so that whatever it applies is in
	    	// place before the layout is inflated. It needs bd, which is why the database is
	    	// opened on the line above.
	    	Mis_funciones.APLICAR_TEMA_ANDROID(bd,this); 
	
			super.onCreate(savedInstanceState);
			setContentView(R.layout.presupuestos_admin);
			
			inflater = getLayoutInflater();
			contexto_general = getApplicationContext();  
			package_name = contexto_general.getPackageName();
			
			
			// The widget sends its own account: as in Deudas_admin, it becomes the selected one
			// (RELLENAR_Variables_globales stores it in DATOS_COMPTES, read just below).
			if (getIntent().getExtras() != null && getIntent().getExtras().getString("ID_CUENTA") != null) {
				Cursor cuenta = bd.COMPTES_Obtenir_dades(getIntent().getExtras().getString("ID_CUENTA"));
				if (cuenta != null && cuenta.moveToFirst()) Mis_funciones.RELLENAR_Variables_globales(cuenta, contexto_general);
				if (cuenta != null) cuenta.close();
			}
    		// Read after the optional widget account has been stored, so id_cuenta and the
    		// currency reflect that account when one was passed in.
    		settings = getSharedPreferences("DATOS_COMPTES", 0);	
			id_cuenta = settings.getString("id_cuenta", "-1");  //Cargo el identificador de la cuenta (-1 si no existe)
			// Any value other than "DELANTE", including the default "0", puts the symbol after the
			// amount.
			if(settings.getString("pos_moneda", "0").equals("DELANTE")){
				moneda_antes=settings.getString("moneda", "$");
			} else {
				moneda_despues=settings.getString("moneda", "$");
			}
			moneda_general = settings.getString("moneda", "$");
			if (id_cuenta.equals("-1")){ 
    			finish();  //Si no hay cuenta có foranea no hay cuenta válida, así que salgo de la app.
    		}
			
    		Mis_funciones.APLICAR_FUENTE_PROGRAMA(bd,contexto_general);

	    	
   	    	parte = 1;
    
	   	 	boton_anadir_presupuesto = (ImageButton) findViewById(R.id.Presupostos_admin_boton_anadir_presupuesto);		
			layout_grid = (LinearLayout) findViewById(R.id.Presupuestos_admin_grid_layout);
			scroll_grid = (ScrollView) findViewById(R.id.Presupuestos_admin_grid_scrollview);
			main_layout = (LinearLayout) findViewById(R.id.Presupuestos_admin_main_layout);
			layout_espera = (LinearLayout) findViewById(R.id.Presupuestos_admin_layout_espera);	
 		 	TextView_fecha_sel = (TextView) findViewById(R.id.Presupuestos_admin_fecha_visual);	        		
 		 	TextView_fecha_sel_dia_start = (TextView) findViewById(R.id.Presupuestos_admin_fecha_visual_info_dia_start);
 		 	info_text = (TextView) findViewById(R.id.Presupuestos_admin_info_text);

 		 	boton_next = (ImageView) findViewById(R.id.Presupuestos_admin_nextLento);
 		 	boton_next_rapido = (ImageView) findViewById(R.id.Presupuestos_admin_nextRapido);
 		 	boton_back = (ImageView) findViewById(R.id.Presupuestos_admin_backLento);
 		 	boton_back_rapido = (ImageView) findViewById(R.id.Presupuestos_admin_backRapido);	    	        		        		
 		 	
 		 	boton_help = (ImageButton) findViewById(R.id.Presupostos_admin_boton_info);
 		 	
		    parte = 2;
			
		    TextView TextView_presupuestos_titulo = (TextView) findViewById(R.id.Presupuestos_admin_titulo);	        		
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_presupuestos_titulo);
			// Starts at the current date and time. The grid therefore opens on today's week until
			// the user navigates.
			cal_fecha_sel = Calendar.getInstance(); 
		 
	        //AD
	   		adView = (AdView)this.findViewById(R.id.ad_presupuestos_admin);
			
			parte = 3;
			Bundle extras = this.getIntent().getExtras();
			// When the caller reports an exceeded budget, a warning dialog is posted to the main
			// thread 2000 ms later instead of right away. It has a single dismiss button and no
			// action.
			if(extras != null && extras.getString("SOBREPASADO") != null && extras.getString("SOBREPASADO").equals("SOBREPASADO")){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Log.d(TAG,"Se ha sobrepasado lo muestro");
						AlertDialog.Builder builder = new AlertDialog.Builder(Presupuestos_admin.this);
				    	builder.setMessage(getResources().getText(R.string.Moviments_anadir_presupuesto_excedido_msg));
				    	builder.setTitle(getResources().getText(R.string.Moviments_anadir_presupuesto_excedido));
				    	builder.setIcon(R.drawable.warning);
				    	builder.setNegativeButton(R.string.GENERAL_Siguiente, null);
				        
				        AlertDialog alert = builder.create();
				        alert.show();						
					}
				}, 2000);
			} else {
				
				String ventana_origen = ""; //Control para no entrar desde cualquier otro punto y que saquen el resumen.
				if(extras != null && extras.getString("VENTANA_ORIGEN") != null){
					ventana_origen = extras.getString("VENTANA_ORIGEN");
				}
					
				// The master_password flag is only touched when both extras match and the screen
				// was opened from the budget widget. It becomes true exactly when a non-empty
				// MASTER_PASSWORD option is stored.
				if(extras != null && extras.getString("PALABRA_CLAVE") != null && extras.getString("PALABRA_CLAVE").equals("Visca_el_fcbarcelona") && ventana_origen.equals("Widget_presupuestos")){
					String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str", "Opciones_generales"); //Si esta no está, ventana de master password.
					if(master_password !=null && !master_password.equals("")){
						Variables_globales.master_password = true; 
					} else {
						Variables_globales.master_password = false;  //Pase lo que pase pondré el password a false
					}
				}
			}
			
    	} catch (Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "OnCreate parte="+parte, contexto_general);		
		}
    	
    	try{
			// The drawer setup has its own try block, so a failure here is logged and the button
			// listeners below are still attached.
			mDrawerLayout = (DrawerLayout) findViewById(R.id.Presupuestos_admin_drawer_layout);
	        mDrawerList = (ListView) findViewById(R.id.Presupuestos_admin_list_slidermenu);
	        mDrawerFrame = (FrameLayout) findViewById(R.id.Presupuestos_admin_frame_container);
	        
			//Slider
	        if(android.os.Build.VERSION.SDK_INT >= 11) {
	        	
	         	 String tipo = "MENU_CUENTA_NEW";
	         	 // On API 11 and above, the slider menu of type MENU_CUENTA_NEW is built over the
	         	 // drawer list. The toggle then links the drawer to the action bar icon.
	         	 Slider_configuration slider_config = new Slider_configuration(tipo,Presupuestos_admin.this,mDrawerList,mDrawerLayout,bd,true);
	         	 slider_config.Slider_crear();  //Siempre será tipo MENU_CUENTA
	        	 
	 	    	
	        	//Definimos una acción para el botón lateral.

		        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 
		        					R.string.app_name, R.string.app_name);
		        
		        //Configure the drawer layout to lister as DrawerToggle
		        mDrawerLayout.setDrawerListener(mDrawerToggle);
				        
	        } else {
	            // On older versions the drawer is hidden and mDrawerToggle stays null. That is why
	            // onPostCreate checks it for null.
	            mDrawerList.setVisibility(View.GONE);
	            mDrawerFrame.setVisibility(View.GONE);
	        }
			 
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);		
		}
	
	   
	
	    // Opens Presupuestos_anadir with no extras, so it creates a new budget. Rows pass
	    // ID_PRES_EDITAR instead, to edit an existing one.
	    boton_anadir_presupuesto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
					Intent intent = new Intent(getApplicationContext(),Presupuestos_anadir.class); 
					startActivity(intent);  
				} catch (Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "OnClick anadir presupuesto ", contexto_general);		
				}
			}
		});	
	    
	    
		boton_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Every navigation button mutates the shared calendar first and then reloads. The
				// slow arrows move by one week (for example week 10 to week 11), and the fast
				// arrows move by one calendar month.
				cal_fecha_sel.add(Calendar.WEEK_OF_YEAR,+1);
				MOSTRAR_Y_CARGAR_SEGUN_FECHA();

			}
		});	
		
		boton_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				cal_fecha_sel.add(Calendar.WEEK_OF_YEAR,-1);
				MOSTRAR_Y_CARGAR_SEGUN_FECHA();
			}
		});	
		
		boton_next_rapido.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				cal_fecha_sel.add(Calendar.MONTH,+1);
				MOSTRAR_Y_CARGAR_SEGUN_FECHA();
			}
		});	
		
		boton_back_rapido.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				cal_fecha_sel.add(Calendar.MONTH,-1);
				MOSTRAR_Y_CARGAR_SEGUN_FECHA();
			}
		});	    

		//Botón de información
	    boton_help.setOnClickListener(new OnClickListener() {
			// Opens the demonstration screen forced to its budget section, tagging this screen as
			// the origin.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Demostracion_1.class); 
				intent.putExtra("VENTANA_ORIGEN", "presupuestos");
				intent.putExtra("DEMO_FORZADA", "PRESUPUESTOS");
				
				startActivity(intent);
			}
		});
    
	}
	   
	@Override
	   protected void onDestroy() {
	    	super.onDestroy();
	    	
	        // bd is released only here, so anything still using it after the activity is destroyed
	        // would find it closed.
	        if ( bd != null ) bd.close();   	        
	   }

	
	@Override
    protected void onResume(){
		try{
	        super.onResume();
	        // The usage notification and the ACTIVITY_COMPROBAR_ACTIVIDAD check both run on every
	        // return to the screen. The grid is only reloaded when that check returns true.
	        Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
	        
	        if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){
				Variables_globales.fecha_activo = Calendar.getInstance();
				
				// When ads are disabled the banner is removed from the layout (GONE), so it takes
				// up no space. Otherwise a new ad request is made on each resume.
				if (Variables_globales.MOSTRAR_ANUNCIOS == false){
					adView.setVisibility(View.GONE);
				} else {
					//AD
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				
				// Reloading on every resume picks up budgets that were added or edited in
				// Presupuestos_anadir while this screen was in the background.
				MOSTRAR_Y_CARGAR_SEGUN_FECHA();
				
				if (alertDialog != null){ //Si alguna activity anterior ha puesto un dialogo lo cierro.
					alertDialog.dismiss();
				}
			} 
		} catch (Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);		
		}  
    } 	
	 
	 /**
	  * Updates the header text for cal_fecha_sel and restarts the grid load. It is the single
	  * entry point used by onResume and by all four navigation buttons.
	  */
	 private void MOSTRAR_Y_CARGAR_SEGUN_FECHA(){
		 
		 try{
				    	       		 
				// The month name comes from the device locale, while the week number comes from
				// cal_fecha_sel's WEEK_OF_YEAR. The header reads like "month - week 11".
				SimpleDateFormat month_date = new SimpleDateFormat("MMMMMMMMM", Locale.getDefault());  //Obtengo nombre mes
				String month_name = month_date.format(cal_fecha_sel.getTime());
				TextView_fecha_sel.setText(month_name+" - " + getResources().getString(R.string.GENERAL_SEMANA)+ " "+ cal_fecha_sel.get(Calendar.WEEK_OF_YEAR));
				
				
				// The note about a custom month start is hidden when months start on day 1.
				// Otherwise its text shows the starting day.
				if(Variables_globales.DIA_MES_START == 1){
					TextView_fecha_sel_dia_start.setVisibility(View.GONE);
				} else{
					TextView_fecha_sel_dia_start.setText(getResources().getString(R.string.Presupuestos_admin_texto_mes_empieza)+ " "+ Variables_globales.DIA_MES_START);
				}
				 
				// cancel(false) does not interrupt a doInBackground that is already running. A
				// cancelled AsyncTask, though, skips onPostExecute, so only the newest load ever
				// draws the grid.
				if (carga_grid != null) carga_grid.cancel(false);
				carga_grid = new Cargar_grid_presupuestos();
				carga_grid.execute("");
	 
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "MOSTRAR_TEXTO_SEGUN_FECHA ", contexto_general);		
		}  
		 
	 }
	 
	/**
	 * Loads the budgets in three phases. onPreExecute clears the grid and shows the waiting layout
	 * on the UI thread. doInBackground fills the parallel lists from the database. onPostExecute
	 * turns the lists into rows. The result string is unused, and all data passes through the
	 * lists.
	 */
	private class Cargar_grid_presupuestos extends AsyncTask<String, Void, String> {
		// These lists run in parallel: index i in each refers to the same budget. Each load keeps
		// its own, so an earlier load still running cannot mix into them.
		List<String> lista_id = new ArrayList<String>();
		List<String> lista_nombre = new ArrayList<String>();
		List<String> lista_moneda = new ArrayList<String>();
		List<Integer> lista_tipo = new ArrayList<Integer>();
		List<Integer> lista_porcentaje = new ArrayList<Integer>();
		List<Double> lista_gasto_maximo = new ArrayList<Double>();
		List<Double> lista_gastado_total = new ArrayList<Double>();
		 @Override
	        protected void onPreExecute() {
	         
			 try{	
				 	
			 	// Runs on the UI thread before the query starts. It empties the old rows and swaps
			 	// the grid and the empty-state text for the waiting layout.
			 	layout_grid.removeAllViews();
			 	
			 	scroll_grid.setVisibility(View.GONE);
			 	info_text.setVisibility(View.GONE);
    			layout_espera.setVisibility(View.VISIBLE);
			 	
    			lista_id.clear();
    			lista_nombre.clear();
    			lista_moneda.clear();
    			lista_tipo.clear();
    			lista_porcentaje.clear();
    			lista_gasto_maximo.clear();
    			lista_gastado_total.clear();
	         	
			 }catch (Exception e) {    
					Mis_funciones.Registrar_error(TAG, e, "Cargar_grid_moviments ", contexto_general);
			}
	         
      }

	/**
	 * Runs off the UI thread and only fills the lists; it does not touch any view. One cursor row
	 * adds exactly one entry to each of the seven lists, which keeps index i aligned across them.
	 */
	@Override
    protected String doInBackground(String... params) {
			
		 double parte=0;
		 Cursor cursor =null; 
		 
		 try{
			 
			 // Queries every budget of the current account. The spent and accumulated totals are
			 // then computed per budget for the date in cal_fecha_sel.
			 cursor = bd.PRESUPUESTOS_obtener_todos(id_cuenta,"",false); //Cargo todos los presupuestos y su gasto obtenido
			 // An empty result leaves the lists empty, and onPostExecute then shows info_text
			 // instead of the grid.
			 if (cursor != null  && cursor.moveToFirst()  && cursor.getCount() > 0 ){ 
				 
				 while ( !cursor.isAfterLast() ){
						
					 	String id = cursor.getString(cursor.getColumnIndex("_id"));
						lista_id.add(id);
						lista_nombre.add(cursor.getString(cursor.getColumnIndex("pres_nombre")));
						
						int tipo = cursor.getInt(cursor.getColumnIndex("pres_tipo"));
						lista_tipo.add(tipo);

						parte=8;
						
						double grid_gasto_maximo = cursor.getDouble(cursor.getColumnIndex("pres_maximo"));
						double grid_gastado_total = Mis_funciones.PRESUPUESTO_Calcular_gastado_total(id, cal_fecha_sel, bd); 
						
						parte=8.2;
						String acumula = cursor.getString(cursor.getColumnIndex("pres_se_acumula"));
						
						parte=8.3;
						
						// For accumulating budgets ("1"), the stored maximum is replaced by the
						// accumulated total for the date, and the percentage uses that figure. Any
						// other value, or null, keeps pres_maximo.
						if (acumula != null && acumula.equals("1")){
							grid_gasto_maximo = Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(id, cal_fecha_sel, bd); 
						}
						
						parte=8.4;
						// Rounded down to a whole percent: 45 spent of 60 gives floor(75.0) = 75,
						// and 33.3 of 100 gives 33. It is not capped, so overspending gives values
						// above 100.
						int grid_porcentaje = (int) Math.floor(100*grid_gastado_total/grid_gasto_maximo);
						parte=6;
						lista_porcentaje.add(grid_porcentaje);
						lista_gasto_maximo.add(grid_gasto_maximo);
						lista_gastado_total.add(grid_gastado_total);
						
						cursor.moveToNext();
				 }
				
			} 

         } catch (Exception e) {
        	 Mis_funciones.Registrar_error(TAG, e, "doInBackground parte="+parte, contexto_general);
         }
		 
		// The cursor is closed outside the try block, so it is released whether or not the loop
		// threw.
		if (cursor != null) cursor.close();   
         
 		return null;
         
      }

	/**
	 * Back on the UI thread, this builds one row per list index and then a final totals row. It
	 * uses the same row layout for both, switching which of its two sections is visible.
	 */
	@Override
      protected void onPostExecute(String resultado) {
		
		double parte=0;
		 try{
			
			 // Running sum of (maximum - spent) over all budgets, shown in the last row.
			 double total_a_gastar = 0;
			 layout_espera.setVisibility(View.GONE);

			 // With no budgets, the else branch shows only info_text.
			 if (lista_id.size()>0){
				 
				//Primero muestro el listado que sí que tengo, una vez ya lo tengo he de mostrar cada uno.
				scroll_grid.setVisibility(View.VISIBLE);
				info_text.setVisibility(View.GONE);
				
				for (int i=0;i<lista_id.size();i++){
					
					// Inflated with layout_grid as parent but not attached, so the row gets the
					// parent's layout params. It is added explicitly after it has been filled.
					final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.presupuestos_admin_grid,layout_grid,false);
					
					try{	
						
						final String id_pres = lista_id.get(i).toString();
						
						LinearLayout layout_dato=(LinearLayout) item.findViewById(R.id.Presupuestos_admin_grid_layout_datos);
						LinearLayout layout_total=(LinearLayout) item.findViewById(R.id.Presupuestos_admin_grid_layout_totales);
						
						// Regular rows show the data section and hide the totals section. The
						// final row does the reverse.
						layout_dato.setVisibility(View.VISIBLE);
						layout_total.setVisibility(View.GONE); 
						
						parte=2;
							
						//Si selecciono el item abro contenido
						item.setOnClickListener(new OnClickListener() {
						
							// Tapping a row highlights it, builds the detail dialog and fills it
							// through RELLENAR_DATOS_Seleccionado for this row's id.
							@Override
							public void onClick(View v) {
								
								double parte=0;
								
								try{
									item.setBackgroundColor(contexto_general.getResources().getColor(R.color.yellow_gradientS));   //pongo color de fondo
									
									// The dialog content is inflated fresh on each tap and filled
									// before show(). The dialog is stored in the alertDialog
									// field, so onResume can close it later.
									View layout = inflater.inflate(R.layout.customdialog_opciones_presupuestos_grid, (LinearLayout) findViewById(R.id.CustomDialog_opciones_presupuestos_layout));
									AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());  
									layout.setBackgroundColor(Variables_globales.background_fondo_defecto);
									builder.setView(layout);
									alertDialog = builder.create();         
									            	    	
					                 //Rellenamos datos
						        parte=1;
					            String id_grid_seleccionado = id_pres;
					            RELLENAR_DATOS_Seleccionado(id_grid_seleccionado,layout);
							    	    	
					            
					            //Definimos algunas funciones de los botones.
							    Button boton_dialog_editar = (Button) layout.findViewById(R.id.CustomDialog_opciones_presupuestos_grid_boton_editar);
							    boton_dialog_editar.setOnClickListener(new OnClickListener() { 
							    	@Override
								     public void onClick(View v) {
										Intent intent = new Intent(v.getContext(),Presupuestos_anadir.class); 
							 			// The edit button passes the budget id, so
							 			// Presupuestos_anadir opens that budget for editing
							 			// instead of creating a new one.
							 			intent.putExtra("ID_PRES_EDITAR",id_pres);
							 			startActivity(intent);  
							    	}
							    });   
							    
					            alertDialog.show(); 	   
					            
								} catch (Exception ex){
									Log.e(TAG,"Grid onItemClick parte="+parte+" "+ex.toString());
								}
					            
								// show() returns straight away, so the yellow highlight is cleared
								// as soon as the dialog opens, whether or not the code above
								// threw.
								item.setBackgroundColor(0);
							}
						});
						
 						
						ImageView imagen_tipo = (ImageView) item.findViewById(R.id.Presupuestos_admin_grid_colTipo);
		 				// Type codes are the same ones the detail dialog labels: 0 weekly, 1
		 				// monthly, 2 annual, 3 no end, 4 Bimensual, 5 Trimestral. Any other code
		 				// keeps the layout's default image.
		 				int tipo = lista_tipo.get(i);
						if (tipo == 0){
							imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_7));	
						}else if (tipo == 1){
							imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_31));	
						} else if (tipo == 2){
							imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_365));
						} else if (tipo == 3){
							imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_infinito));
						} else if (tipo == 4){
							imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendar_60));
						} else if (tipo == 5){
							imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendar_90));
						}
						
								
						TextView Texto_nombre = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_colNombre);	
						Texto_nombre.setText(lista_nombre.get(i).toString());
						
						
						ProgressBar progress_bar = (ProgressBar) item.findViewById(R.id.Presupuestos_admin_grid_colProgress);
						// Resetting to 0 and setting the maximum to 100 means the percentage maps
						// directly onto the bar. ProgressBar clamps values above its maximum, so
						// 130% shows as a full bar.
						progress_bar.setProgress(0); //Reset progress bar
						progress_bar.setMax(100);
						parte=5.2;
						int grid_porcentaje = lista_porcentaje.get(i);
						
						
						
						// get the ClipDrawable
						Rect bounds = progress_bar.getProgressDrawable().getBounds();
						
						// Colour bands shared by the bar and the text: below 50 green, 50 to 74
						// blue, 75 and up red. For example, 74 is blue and 75 is red.
						if (grid_porcentaje<50){
							progress_bar.setProgressDrawable( getResources().getDrawable(R.drawable.progressbar_green));
						} else if (grid_porcentaje<75){
							progress_bar.setProgressDrawable( getResources().getDrawable(R.drawable.progressbar_blue));
						} else {
							progress_bar.setProgressDrawable( getResources().getDrawable(R.drawable.progressbar_red));
						}
						// set bounds
						progress_bar.getProgressDrawable().setBounds(bounds);
						
						parte=5.3;
						// The previous drawable's bounds are copied onto the replacement on the
						// line above, so the new drawable is drawn at the same size without
						// waiting for a new layout pass.
						progress_bar.setProgress(grid_porcentaje);
						
						TextView detalle_gastado = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_colDetalleGastado);

						//Inserto dichos totales
						parte=7;
						TextView Texto_porcentaje_total = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_colPorcentajeGastado);
						// Shows the uncapped value, so an overspent budget reads for example
						// "130%".
						Texto_porcentaje_total.setText(Integer.toString(grid_porcentaje)+ "%");
						
						if (grid_porcentaje<50){
							Texto_porcentaje_total.setTextColor(getResources().getColor(R.color.green_gradientE));
						} else if (grid_porcentaje<75){
							Texto_porcentaje_total.setTextColor(getResources().getColor(R.color.blue_gradientS));
						} else {
							Texto_porcentaje_total.setTextColor(getResources().getColor(R.color.red_gradientS));
						}
						
						double grid_gastado_total = lista_gastado_total.get(i);
						double grid_gasto_maximo = lista_gasto_maximo.get(i);
						// Shows amounts as "spent/maximum" with the currency symbol on its
						// configured side. Both are rounded by Redondear_visual to the configured
						// number of decimals.
						detalle_gastado.setText(moneda_antes+Mis_funciones.Redondear_visual(grid_gastado_total,Variables_globales.CANTIDAD_DECIMALES)+"/"+Mis_funciones.Redondear_visual(grid_gasto_maximo,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
					    
				    	{
				    		
				    		// A negative term means the budget is overspent. For example, 100 with
				    		// 40 spent and 50 with 70 spent give 60 + (-20) = 40.
				    		total_a_gastar = total_a_gastar+(grid_gasto_maximo - grid_gastado_total);
				    		
				    	}

					    
						
					} catch (Exception e) {
	    	 			Mis_funciones.Registrar_error(TAG, e, "onPostExecute 1 parte="+parte, contexto_general);
	    			}
					
					// Added outside the inner try, so a row whose filling threw is still placed in
					// the grid, possibly half filled.
					layout_grid.addView(item);
					
				}
				
				//Añado al final el total a recibir
				
				
				final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.presupuestos_admin_grid,layout_grid,false);
				
				
				// The extra row reuses the grid layout with only the totals section visible. It
				// always comes last.
				LinearLayout layout_dato=(LinearLayout) item.findViewById(R.id.Presupuestos_admin_grid_layout_datos);
				LinearLayout layout_total=(LinearLayout) item.findViewById(R.id.Presupuestos_admin_grid_layout_totales);

				layout_dato.setVisibility(View.GONE);
				layout_total.setVisibility(View.VISIBLE);  

				 TextView TextView_total  = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_total);			 
				 TextView_total.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_a_gastar,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
			   	 // Only a strictly positive remainder is green. Zero, or any overspend, shows in
			   	 // red.
			   	 if (total_a_gastar>0){
			   		 TextView_total.setTextColor(getResources().getColor(R.color.green_gradientE));
			   	 } else {
			   		 TextView_total.setTextColor(getResources().getColor(R.color.red_gradientS));
			   	 }


				layout_grid.addView(item);

				 
			 }else{

				 // The same empty state as before the load, reached when the account has no
				 // budgets.
				 scroll_grid.setVisibility(View.GONE);
				 info_text.setVisibility(View.VISIBLE);
				 
			 }
			 
		 } catch (Exception e) {
			 Mis_funciones.Registrar_error(TAG, e, "onPostExecute parte="+parte, contexto_general);
		 }
  
    }		
	}
	
	/**
	 * Fills the detail dialog for one budget, reading its row again and recomputing its totals for
	 * cal_fecha_sel. This keeps it independent of the grid lists.
	 */
	private void RELLENAR_DATOS_Seleccionado(String id_sel, View layout){
		
		double parte=0;
		
		 try{
			 
			 //Calculo el acumulado que tengo de este presupuesto y si se acumula
			 Cursor cursor =null; 
			 cursor = bd.PRESUPUESTOS_obtener_especificado(id_sel);
			 if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0){ 
				
				parte=2;
			    // Here the maximum is rounded up to a whole amount (99.2 becomes 100) before any
			    // other use. The dialog's percentage can therefore differ slightly from the grid
			    // row, which uses the unrounded value.
			    int gasto_maximo = (int) Math.ceil(cursor.getDouble(cursor.getColumnIndex("pres_maximo")));
				String acumula = cursor.getString(cursor.getColumnIndex("pres_se_acumula"));
				
				double gastado_total = Mis_funciones.PRESUPUESTO_Calcular_gastado_total(id_sel, cal_fecha_sel,bd); 
				if (acumula.equals("1")){
					gasto_maximo = (int) Math.ceil(Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(id_sel, cal_fecha_sel,bd));
				}
				
				
				int porcentaje;
				// Unlike the grid, the dialog caps the percentage at 100. 120 spent against 100
				// shows 100%.
				if (gastado_total>gasto_maximo){
					porcentaje = 100;
				} else {
					// For example, 37 spent of 50 gives floor(74.0) = 74, which falls in the blue
					// band below.
					porcentaje = (int) Math.floor(100*gastado_total/gasto_maximo);
				}
				
				
				TextView texto_nombre_presupuesto = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuesto_grid_nombre_pres);
				texto_nombre_presupuesto.setText(cursor.getString(cursor.getColumnIndex("pres_nombre")));
				   
				
				
				//Se muestra el % consumido ...
				parte=3;
				TextView texto_porcentaje = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuesto_grid_porcentaje);
				texto_porcentaje.setText(Integer.toString(porcentaje)+"%");
				if (porcentaje<50){
					texto_porcentaje.setTextColor(getResources().getColor(R.color.green_gradientE));	
				} else if (porcentaje<75){
					texto_porcentaje.setTextColor(getResources().getColor(R.color.blue_gradientS));
				} else {
					texto_porcentaje.setTextColor(getResources().getColor(R.color.red_gradientS));
				} 
				
				
				parte=4;
				//Se muestra el porcentaje consumido en la barra ...
				ProgressBar progress_bar;
				progress_bar = (ProgressBar) layout.findViewById(R.id.customdialog_opciones_presupuesto_grid_progressBar);
				progress_bar.setProgress(0); //Reset progress bar
				progress_bar.setMax(100);
						
				
				// get the ClipDrawable
				Rect bounds = progress_bar.getProgressDrawable().getBounds();
						
				if (porcentaje<50){
					progress_bar.setProgressDrawable( getResources().getDrawable(R.drawable.progressbar_green));
				} else if (porcentaje<75){
					progress_bar.setProgressDrawable( getResources().getDrawable(R.drawable.progressbar_blue));
				} else {
					progress_bar.setProgressDrawable( getResources().getDrawable(R.drawable.progressbar_red));
				}
				// set bounds
				progress_bar.getProgressDrawable().setBounds(bounds);
				progress_bar.setProgress(porcentaje);
				
				
				//Tipo
				TextView texto_tipo = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_tipo);
				// Maps the type code to its label, using the same codes as the grid icons. Any
				// other value leaves the layout's default text.
				int tipo_presupuesto = cursor.getInt(cursor.getColumnIndex("pres_tipo"));
				

				if (tipo_presupuesto == 0){
					texto_tipo.setText(getResources().getString(R.string.Presupuestos_anadir_tipo_semanal));
				} else if (tipo_presupuesto == 1){
					texto_tipo.setText(getResources().getString(R.string.Presupuestos_anadir_tipo_mensual));
				} else if (tipo_presupuesto == 2){
					texto_tipo.setText(getResources().getString(R.string.Presupuestos_anadir_tipo_anual));
				} else if (tipo_presupuesto == 3){
					texto_tipo.setText(getResources().getString(R.string.Presupuestos_anadir_tipo_sin_fin));
				} else if (tipo_presupuesto == 4){
					texto_tipo.setText(getResources().getString(R.string.Presupuestos_anadir_tipo_bimensual));
				} else if (tipo_presupuesto == 5){
					texto_tipo.setText(getResources().getString(R.string.Presupuestos_anadir_tipo_trimestral));
				}
									
						
				//Cumulativo
				TextView texto_cumulativo = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_es_cumulativo);
				String acumulado = cursor.getString(cursor.getColumnIndex("pres_se_acumula"));
				
				if (acumulado.equals("1")){
					texto_cumulativo.setText(getResources().getString(R.string.GENERAL_SI));
					texto_cumulativo.setTextColor(getResources().getColor(R.color.green_gradientE));	
				} else {
					texto_cumulativo.setText(getResources().getString(R.string.GENERAL_NO));
				}
				
				
				//Obtengo fecha inicial y final para mostrar al usuario (El % del gasto será el mismo)
				Calendar fecha_inicial_filtro = Calendar.getInstance();
				Calendar fecha_final_filtro = Calendar.getInstance();
				
				LinearLayout TableRow_comienzo = (LinearLayout) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_tableRow_comienzo);
				LinearLayout TableRow_fin = (LinearLayout) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_tableRow_fin);
				
				//si es sin fin no muestro fechas inicial ni final.
				if (tipo_presupuesto != 3){
							
					
					// Both ends start as copies of the selected date, including its time of day,
					// and are then moved to the edges of the period for this type. No-end budgets
					// (3) skip this and hide both rows.
					fecha_inicial_filtro.setTime(cal_fecha_sel.getTime()); 
					fecha_final_filtro.setTime(cal_fecha_sel.getTime()); 
					
					if (tipo_presupuesto == 0) { //Semanal
						// Uses Calendar's fixed DAY_OF_WEEK numbering, 1 to 7 starting on Sunday.
						// On a Wednesday (4), the start moves back 3 days to Sunday and the end
						// forward 3 days to Saturday.
						int dia_minimo = cal_fecha_sel.getActualMinimum(Calendar.DAY_OF_WEEK); 
						int dia_maximo = cal_fecha_sel.getActualMaximum(Calendar.DAY_OF_WEEK); 
						int dia_actual = cal_fecha_sel.get(Calendar.DAY_OF_WEEK);
						int dif = dia_minimo-dia_actual;
					
						fecha_inicial_filtro.add(Calendar.DAY_OF_YEAR, dif);
						
						dif = dia_maximo-dia_actual;
						fecha_final_filtro.add(Calendar.DAY_OF_YEAR, dif);
					
					} else if (tipo_presupuesto == 1) { //Mensual
						// Monthly periods start on DIA_MES_START. With day 1 they run to the last
						// day of the selected month.
						fecha_inicial_filtro.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
						if (Variables_globales.DIA_MES_START == 1){
							fecha_final_filtro.set(Calendar.DAY_OF_MONTH, cal_fecha_sel.getActualMaximum(Calendar.DAY_OF_MONTH)); //Porque el dia_mes_start es uno y quiero ver todo el mes
						} else {
							// With a later start day, the period runs from that day to the same
							// day of the next month. If the selected day comes before the start
							// day, both ends move back one month. With start 15 and selected day
							// 10, it runs from the 15th of the previous month to the 15th of the
							// selected month. With selected day 20, it runs from the 15th of the
							// selected month to the 15th of the next.
							fecha_final_filtro.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START); //Si es tipo mensual
							fecha_final_filtro.add(Calendar.MONTH,1);
							if (cal_fecha_sel.get(Calendar.DAY_OF_MONTH) < Variables_globales.DIA_MES_START){
								fecha_inicial_filtro.add(Calendar.MONTH,-1);
								fecha_final_filtro.add(Calendar.MONTH,-1);
							}
						}
					} else if (tipo_presupuesto == 2) { //Anual
						// Annual periods run from the first to the last day of the selected date's
						// year.
						fecha_inicial_filtro.set(Calendar.MONTH,Calendar.JANUARY);
						fecha_inicial_filtro.set(Calendar.DAY_OF_MONTH,1);
						fecha_final_filtro.set(Calendar.MONTH,Calendar.DECEMBER);
						fecha_final_filtro.set(Calendar.DAY_OF_MONTH, fecha_final_filtro.getActualMaximum(Calendar.DAY_OF_MONTH));
					} else if (tipo_presupuesto == 4) { //Bimensual
						// Type 4 runs from the first day of the previous month to the last day of
						// the selected month.
						fecha_inicial_filtro.set(Calendar.DAY_OF_MONTH, 1);
						fecha_inicial_filtro.add(Calendar.MONTH, -1);
						fecha_final_filtro.set(Calendar.DAY_OF_MONTH, cal_fecha_sel.getActualMaximum(Calendar.DAY_OF_MONTH));
					} else if (tipo_presupuesto == 5) { //Trimestral
						// Type 5 is the same scheme but starts two months back, so it covers the
						// selected month and the two before it.
						fecha_inicial_filtro.set(Calendar.DAY_OF_MONTH, 1);
						fecha_inicial_filtro.add(Calendar.MONTH, -2);
						fecha_final_filtro.set(Calendar.DAY_OF_MONTH, cal_fecha_sel.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
							
					TextView texto_comienzo = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_comienzo);
					TextView texto_fin = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_fin);
		
					texto_comienzo.setText(Mis_funciones.Formato_fecha_visual(fecha_inicial_filtro, null, true,"FECHA"));	
					texto_fin.setText(Mis_funciones.Formato_fecha_visual(fecha_final_filtro,null, true,"FECHA"));
					
					TableRow_comienzo.setVisibility(View.VISIBLE);
					TableRow_fin.setVisibility(View.VISIBLE);
				} else {
					TableRow_comienzo.setVisibility(View.GONE);
					TableRow_fin.setVisibility(View.GONE);
				}
				
				parte=5;
				//Presupuesto total
				TextView texto_presupuesto_total = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_pres_total);
				// Shows the rounded-up maximum as an integer.
				texto_presupuesto_total.setText(moneda_antes+Integer.toString(gasto_maximo)+moneda_despues);
				
				//Presupuesto consumido
				TextView texto_presupuesto_gastado = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_pres_gastado);
				// The spent and remaining amounts are truncated by the int cast: 40.9 spent shows
				// as 40.
				texto_presupuesto_gastado.setText(moneda_antes+Integer.toString((int)gastado_total)+moneda_despues);
				
				//Presupuesto restante
				TextView texto_presupuesto_restante = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_pres_restante);
				texto_presupuesto_restante.setText(moneda_antes+Integer.toString((int)(gasto_maximo-gastado_total))+moneda_despues);
				if (gastado_total>gasto_maximo){
					texto_presupuesto_restante.setTextColor(getResources().getColor(R.color.red_gradientS));
				} else {
					texto_presupuesto_restante.setTextColor(getResources().getColor(R.color.green_gradientE));					
				}
						
 				
				LinearLayout tableRow_gasto_al_dia = (LinearLayout) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_tableRow_gasto_al_dia);
				LinearLayout tableRow_estado_gasto = (LinearLayout) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_tableRow_estado_gasto);
				
				// The per-day rows only appear when now falls strictly inside the computed period.
				// Both ends keep the selected date's time of day, so the comparison is to the
				// millisecond.
				Calendar hoy = Calendar.getInstance();
				if (tipo_presupuesto != 3 && hoy.after(fecha_inicial_filtro) && hoy.before(fecha_final_filtro) ){
					
					//Gasto al dia
					TextView texto_presupuesto_gasto_al_dia = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_pres_gasto_al_dia);
					// Whole days between the two ends, from milliseconds divided by 86,400,000.
					// For a period from day 1 to day 31 of a month, this gives 30.
					long diff = fecha_final_filtro.getTimeInMillis()-fecha_inicial_filtro.getTimeInMillis();
					long dias = diff/(24*60*60*1000);
					// gasto_maximo is an int and dias a long, so the division is integral and is
					// truncated before widening to double. 300 over 30 days gives 10.0, and 100
					// over 30 gives 3.0.
					double maximo_gasto_al_dia = gasto_maximo/dias;
					texto_presupuesto_gasto_al_dia.setText(moneda_antes+Integer.toString((int)maximo_gasto_al_dia)+moneda_despues);
	
					//Estado: lo permitido en los días del periodo hasta hoy incluido
					int dias_hasta_hoy = hoy.get(Calendar.DAY_OF_YEAR)-fecha_inicial_filtro.get(Calendar.DAY_OF_YEAR)+1;
					// Counts days from the start through today, inclusive. When the period began
					// in the previous year, that year's length is added. A start on day 349 of a
					// 365-day year and today on day 5 give 5 - 349 + 1 + 365 = 22.
					if (hoy.get(Calendar.YEAR) != fecha_inicial_filtro.get(Calendar.YEAR)) dias_hasta_hoy += fecha_inicial_filtro.getActualMaximum(Calendar.DAY_OF_YEAR);
					// Allowance so far minus actual spending. At 10 a day over 12 days with 100
					// spent, the result is 120 - 100 = 20.
					double calculo_estado = maximo_gasto_al_dia*dias_hasta_hoy;
					calculo_estado = calculo_estado-gastado_total;
					
					TextView texto_estado_gasto = (TextView) layout.findViewById(R.id.customdialog_opciones_presupuestos_grid_pres_estado_gasto);
					texto_estado_gasto.setText(moneda_antes+Integer.toString((int)calculo_estado)+moneda_despues);
					
					// Zero or positive means spending is within the pro-rated allowance and shows
					// green.
					if (calculo_estado>=0){
						texto_estado_gasto.setTextColor(getResources().getColor(R.color.green_gradientE));					
					} else {
						texto_estado_gasto.setTextColor(getResources().getColor(R.color.red_gradientS));
					}

					tableRow_gasto_al_dia.setVisibility(View.VISIBLE);
					tableRow_estado_gasto.setVisibility(View.VISIBLE);
								
										
											
				} else{
					// Outside the current period, or for no-end budgets, both rows are hidden,
					// because a pro-rated allowance needs a current, bounded period.
					tableRow_gasto_al_dia.setVisibility(View.GONE);  //Si no es el mes en curso el gasto al dia me lo cargo.
					tableRow_estado_gasto.setVisibility(View.GONE);
				}
				
			}
	         
			if (cursor != null) cursor.close();	
		
	         } catch (Exception e) {
	        	 Mis_funciones.Registrar_error(TAG, e, "Rellenar_datos_sel parte="+parte, contexto_general);
	         }
	      	
 	}	

		
	/**
	 * Syncs the drawer icon state once the activity's state has been restored. The toggle only
	 * exists on API 11 and above, hence the null check.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
        try{
            super.onPostCreate(savedInstanceState);
            // Sync the toggle state after onRestoreInstanceState has
            // occurred.
            if ( mDrawerToggle != null ) mDrawerToggle.syncState();
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
        }

    }
	
	//Acciones de los elementos del actionbar
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
	     	// The add action opens the new-budget screen. Other items go to the drawer toggle
	     	// first, so the action bar icon opens and closes the drawer.
	     	switch (item.getItemId()) {
		       case R.id.menu_actionBar_anadir:
		    		Intent intent = new Intent(contexto_general,Presupuestos_anadir.class); 
					startActivity(intent);  
		    	 	return super.onOptionsItemSelected(item); 
		       default:
	
		    }
     	
		        if(mDrawerToggle.onOptionsItemSelected(item)) {
		            return true;
		        }

		        switch(item.getItemId()) {
		            // The settings item is consumed without any action.
		            case R.id.action_settings:
		            	
		                return(true);
		        }

        return super.onOptionsItemSelected(item);
    
     
	}

	  /**
	   * Inflates the action bar menu that holds the add button handled above.
	   */
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
	    
	  /**
	   * Back does not return to whatever screen was underneath. It goes to the main menu for this
	   * account through VOLVER_MENU_PRINCIPAL and then closes this screen.
	   */
	  @Override
	  public void onBackPressed() {
	      Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta, contexto_general, bd);
	      finish();
	  }
	
}
