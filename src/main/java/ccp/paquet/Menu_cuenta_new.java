/*
 * Shows a dashboard for one account whose id and currency settings come from shared preferences:
 * today's totals, the year-end balance, average amounts, top categories, a monthly income and
 * expense bar chart, a running cash balance line chart, goals, vehicle fuel figures, debt, budget
 * and coupon alerts, recent movements and an on-demand calendar. onCreate binds the views,
 * computes the period boundaries and wires the click handlers, and onResume starts
 * ACTUALIZAR_DATOS while the global refresh flag is set. That task reads everything from
 * DatabaseClass into its own lists in doInBackground, and onPostExecute rebuilds each section,
 * mostly inside separate try blocks so one failing section is logged while the others still draw.
 * The sync button runs REALIZA_SINCRONIZACION_VISUAL, which shows a progress dialog, syncs, and
 * then always starts a fresh ACTUALIZAR_DATOS.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telerik.android.common.Function;
import com.telerik.widget.calendar.CalendarCell;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.engine.series.combination.ChartSeriesCombineMode;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionChangeListener;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionContext;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionMode;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTrackBallBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.palettes.PaletteEntry;
import com.telerik.widget.palettes.PaletteEntryCollection;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * State lives in package-private fields that are shared by onCreate, the anonymous click handlers
 * and the two AsyncTask inner classes, which read and write them directly rather than passing
 * values around. The view fields are bound once in onCreate and the background task later fills or
 * empties them, so any section that is redrawn must first be cleared by the task's onPreExecute or
 * by its own drawing code.
 */
public class Menu_cuenta_new extends Activity {

	/**
	 * Log tag passed to every Mis_funciones.Registrar_error call, so each error logged from this
	 * screen carries the same tag.
	 */
	String TAG							= "MoneyMe_MenuCuentaNew";
	Context contexto_general;

	private DrawerLayout		mDrawerLayout;
	private ActionBarDrawerToggle 	mDrawerToggle;
	private ListView 			    mDrawerList;
	private FrameLayout mDrawerFrame;
	
	/**
	 * Opened first thing in onCreate and closed in onDestroy. The same instance is used by every
	 * click handler, by CREAR_GRAFICO_Efectivo and by both background tasks, including the
	 * worker-thread parts of those tasks.
	 */
	DatabaseClass 			bd								= null; 
	/**
	 * Dialog id used with showDialog and dismissDialog; onCreateDialog builds the sync progress
	 * dialog only for this id and passes every other id to the superclass.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS 		= 70;
	/**
	 * Assigned by onCreateDialog and handed to Mis_funciones.SINCRONIZAR so the sync can report
	 * progress on it; onResume dismisses it when it is still set.
	 */
	ProgressDialog 			mProgressDialog;
	LayoutInflater 			inflater;
	DecimalFormat       	formateador 					= new DecimalFormat("########.#");
	/**
	 * Day last tapped on the calendar. It starts as the current time, so until a cell is tapped
	 * onResume lists today's movements in the calendar detail area.
	 */
	Calendar				fecha_calendario_seleccionada	= Calendar.getInstance();
	/**
	 * These four boundaries are derived in onCreate from Variables_globales.DIA_MES_START, so a
	 * period begins on that day of the month rather than on the 1st. The top-categories query and
	 * the monthly bar chart both use the previous-period start through the current-period end.
	 */
	Calendar				fecha_inicial_mes_anterior		= Calendar.getInstance();
	Calendar				fecha_final_mes_anterior		= Calendar.getInstance();
	Calendar				fecha_inicial_mes_actual		= Calendar.getInstance();
	Calendar				fecha_final_mes_actual			= Calendar.getInstance();
	/**
	 * Date-only format used for query bounds and for the goal dates parsed in onPostExecute; it is
	 * fixed to Locale.US so its text does not follow the device locale.
	 */
	SimpleDateFormat		formatter						= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Parses the op_fecha_hora value stored under the ULT_SYNC option before it is turned into
	 * display text for the last-sync row.
	 */
	SimpleDateFormat		formatter_hora					= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	SharedPreferences settings;
	/**
	 * Read from preferences in onCreate, with "-1" when nothing is stored, and passed as the
	 * account filter to the queries, the sync call, the calendar builder and the account editor.
	 */
	String					id_cuenta						= "";//id de la cuenta donde se va a realizar la busqueda
	/**
	 * moneda_general always holds the symbol, while only one of moneda_antes or moneda_despues
	 * receives it, chosen by pos_moneda in onCreate. Amounts are printed as moneda_antes + value +
	 * moneda_despues, so the empty side adds nothing.
	 */
	String					moneda_general					= "";
	String					moneda_despues					= "";
	String					moneda_antes					= "";
	String nombre_cuenta					= "";
	String package_name;
	TextView texto_saldo_final;
	TextView Texto_gasto_medio_dia;
	TextView Texto_gasto_medio_semana;
	TextView Texto_gasto_medio_mes;
	TextView Texto_ingreso_medio_dia;
	TextView Texto_ingreso_medio_semana;
	TextView Texto_ingreso_medio_mes;
	TextView texto_ult_sync;
	TextView  Texto_top_categories_titulo;
	TextView Texto_ultimos_dos_meses_titulo;
	ImageButton boton_sincronizar;
	ImageView ImageView_boton_estadisticas_rapido;
	ImageView ImageView_boton_expandir_ult_movs;
	ImageView ImageView_boton_expandir_efectivo_ult;
	ImageView ImageView_boton_expandir_calendario;
	ImageView ImageView_boton_expandir_ultimos_meses;
	ImageView ImageView_calendario_generar;
	EditText  EditText_efectivo_chart_cantidad;
	LinearLayout LinearLayout_fila_online;
	LinearLayout LinearLayout_fila_votar;
	LinearLayout LinearLayout_fila_comprar_aplic;
	CheckBox CheckBox_sync_completa;
	
	LinearLayout LinearLayout_layout_espera;
	LinearLayout LinearLayout_layout_scrollview;

	LinearLayout layout_ultimos_movimientos;
	TextView TextView_ultimos_movs_titulo;
	LinearLayout layout_estadisticas_hoy;
	TextView TextView_estadisticas_hoy_ingreso;
	TextView TextView_estadisticas_hoy_gasto;
	LinearLayout	layout_grafico_ultimo_mes;
	LinearLayout	layout_grafico_top_categories;
	LinearLayout	layout_grafico_objetivos;
	LinearLayout	layout_grafico_efectivo;
	LinearLayout LinearLayout_calendario_layout;
	LinearLayout LinearLayout_cuidado_backup_local;
	LinearLayout LinearLayout_cuidado_online_no_premium;
	TextView    TextView_cuidado_backup_local_dropbox;
	LinearLayout LinearLayout_layout_consumo_vehiculos;
	LinearLayout	alarmas_layout_principal;
	LinearLayout	alarmas_layout_deudas;
	LinearLayout	alarmas_layout_deudas_detalle;
	LinearLayout	alarmas_layout_presupuestos;
	LinearLayout	alarmas_layout_presupuestos_detalle;	
	LinearLayout	alarmas_layout_cupones;
	LinearLayout	alarmas_layout_cupones_detalle;
	TextView		alarmas_texto_cant_deudas;
	ImageView		alarmas_boton_deudas_detalle;
	TextView		alarmas_texto_cant_presupuestos;
	ImageView		alarmas_boton_presupuestos_detalle;
	TextView		alarmas_texto_cant_cupones;
	ImageView		alarmas_boton_cupones_detalle;
	Button boton_cambiar_menu;
	/**
	 * Switched off in onResume when the OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS option reads "NO".
	 * Nothing in this class sets it back to true, so once false it stays false for this activity
	 * instance and is passed that way to every chart and category query.
	 */
	boolean incluir_transferencias=true;
	RadCartesianChartView bar_gast_mens_chartView;
	/**
	 * Written by ACTUALIZAR_DATOS.doInBackground and read by the same task's onPostExecute to fill
	 * and colour the balance text.
	 */
	double			  saldo_final_cuenta = 0;
	TextView			texto_grafico_objetivos;
	TextView			texto_consumo_vehiculos_titulo;
	RadCalendarView calendarView;
	LinearLayout LinearLayout_calendario_detalle;
	TextView  TextView_calendario_detalles;
	private AdView adView;

	boolean no_arrancar_auto=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Everything from opening the database to computing the period dates sits in one try, so
    	// an exception is logged with the "OnCreate" label and onCreate goes on to the drawer
    	// setup and the handlers.
    	try{
        	bd = new DatabaseClass(this);
        	// Runs before super.onCreate and setContentView and takes bd as an argument, which is
        	// why the database is opened on the line above.
        	Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.menu_cuenta_new);

           	inflater	= getLayoutInflater();//para crear las filas de la tabla
            contexto_general   = getApplicationContext();
           	package_name=contexto_general.getPackageName();
         	
            // Mode 0 is Context.MODE_PRIVATE. The same DATOS_COMPTES file supplies the account id,
            // the account name and both currency settings read below.
            settings = getSharedPreferences("DATOS_COMPTES", 0);
           	id_cuenta		= settings.getString("id_cuenta", "-1");
           	// Only the exact value "DELANTE" puts the symbol before amounts; any other value,
           	// including the default "0", puts it after. With "$", DELANTE gives text like "$12.5"
           	// and anything else "12.5$".
           	if(settings.getString("pos_moneda", "0").equals("DELANTE"))
           		moneda_antes=settings.getString("moneda", "$"); 
           	else
     	  		moneda_despues=settings.getString("moneda", "$");
           	moneda_general=settings.getString("moneda", "$");
           	nombre_cuenta	= settings.getString("nombre_cuenta", "");

         	// Set so that the first onResume starts ACTUALIZAR_DATOS; the task's onPostExecute
         	// clears it again, which keeps later resumes from reloading the whole dashboard.
         	Variables_globales.menu_cuenta_new_actualizar=true;
           	layout_grafico_ultimo_mes = (LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_chart_ultimos_meses);
           	layout_grafico_efectivo = (LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_chart_efectivo);
            layout_grafico_top_categories =(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_chart_top_categories);
            LinearLayout_fila_comprar_aplic=(LinearLayout) findViewById(R.id.MenuPrincipal_new_FilaComprarAplicacion); 

	        texto_saldo_final=(TextView)findViewById(R.id.Menu_cuenta_new_saldo_final);

            Texto_gasto_medio_dia=(TextView)findViewById(R.id.Menu_cuenta_new_gastos_dia);
            Texto_ingreso_medio_dia=(TextView)findViewById(R.id.Menu_cuenta_new_ingresos_dia);
            Texto_gasto_medio_semana=(TextView)findViewById(R.id.Menu_cuenta_new_gastos_semana);
            Texto_ingreso_medio_semana=(TextView)findViewById(R.id.Menu_cuenta_new_ingresos_semana);
             Texto_gasto_medio_mes=(TextView)findViewById(R.id.Menu_cuenta_new_gastos_meses);
            Texto_ingreso_medio_mes=(TextView)findViewById(R.id.Menu_cuenta_new_ingresos_meses);
            
            texto_ult_sync=(TextView)findViewById(R.id.MenuPrincipal_new_texto_ultima_sync);
            
            boton_sincronizar=(ImageButton)findViewById(R.id.MenuPrincipal_new_boton_shortcut_sincronizar);
            
            Texto_top_categories_titulo=(TextView)findViewById(R.id.Menu_cuenta_new_top_categories_titulo);
            Texto_ultimos_dos_meses_titulo=(TextView)findViewById(R.id.Menu_cuenta_new_chart_ultimos_meses_titulo);

            alarmas_layout_principal = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_Alarmas);
	        alarmas_layout_deudas = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_Alarmas_Deudas);
	        alarmas_texto_cant_deudas = (TextView)findViewById(R.id.MenuPrincipal_new_Layout_Alarmas_Deudas_cant);
	        alarmas_boton_deudas_detalle = (ImageView)findViewById(R.id.MenuPrincipal_new_Layout_Alarmas_Deudas_boton_detalle);
	        alarmas_layout_deudas_detalle = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_alarmas_detalle);

	        alarmas_layout_presupuestos = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_Presupuestos);
	        alarmas_texto_cant_presupuestos = (TextView)findViewById(R.id.MenuPrincipal_new_Layout_Alarmas_Presupuestos_cant);
	        alarmas_boton_presupuestos_detalle = (ImageView)findViewById(R.id.MenuPrincipal_new_Layout_Presupuestos_boton_detalle);
	        alarmas_layout_presupuestos_detalle = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_Presupuestos_detalle);

	        alarmas_layout_cupones = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_Cupones);
	        alarmas_texto_cant_cupones = (TextView)findViewById(R.id.MenuPrincipal_new_Layout_Alarmas_Cupones_cant);
	        alarmas_boton_cupones_detalle = (ImageView)findViewById(R.id.MenuPrincipal_new_Layout_Cupones_boton_detalle);
	        alarmas_layout_cupones_detalle = (LinearLayout) findViewById(R.id.MenuPrincipal_new_Layout_Cupones_detalle);
            
            boton_cambiar_menu=(Button)findViewById(R.id.MenuPrincipal_new_boton_cambiar_menu);

            LinearLayout_layout_espera=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_espera);
            LinearLayout_layout_scrollview=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_scrollview);
            
   		 	layout_grafico_objetivos=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_chart_objetivos);
            texto_grafico_objetivos=(TextView)findViewById(R.id.Menu_cuenta_new_objetivos_chart_titulo);    


            LinearLayout_fila_votar=(LinearLayout) findViewById(R.id.MenuPrincipal_new_FilaVotar);
            // The rating row starts hidden; ACTUALIZAR_DATOS shows it only when the rating option
            // is still empty and the account has more than 30 movements.
            LinearLayout_fila_votar.setVisibility(View.GONE);
            
            texto_consumo_vehiculos_titulo=(TextView)findViewById(R.id.Menu_cuenta_new_gastos_vehiculo_titulo);    
            LinearLayout_layout_consumo_vehiculos=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_consumo_vehiculos);

            calendarView=(RadCalendarView)findViewById(R.id.Menu_cuenta_new_calendarView);
            LinearLayout_calendario_detalle=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_grafico_calendario_detalle);
            TextView_calendario_detalles=(TextView)findViewById(R.id.Menu_cuenta_new_calendario_click_detalles);
            layout_estadisticas_hoy=(LinearLayout) findViewById(R.id.Menu_cuenta_new_estadisticas_hoy);  
       	 	TextView_estadisticas_hoy_ingreso=(TextView)findViewById(R.id.Menu_cuenta_new_estadisticas_hoy_ingreso);	     
       	 	TextView_estadisticas_hoy_gasto=(TextView)findViewById(R.id.Menu_cuenta_new_estadisticas_hoy_gasto);      	 	
       	 	EditText_efectivo_chart_cantidad=(EditText)findViewById(R.id.Menu_cuenta_new_efectivo_chart_titulo_tiempo);             	 	
            layout_ultimos_movimientos=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_ultimos_movimientos);
            
            ImageView_boton_estadisticas_rapido=(ImageView)findViewById(R.id.Menu_cuenta_new_estadisticas_boton_rapido); 
            ImageView_boton_expandir_ult_movs=(ImageView)findViewById(R.id.Menu_cuenta_new_ultimos_movimientos_expand); 
            ImageView_boton_expandir_efectivo_ult=(ImageView)findViewById(R.id.Menu_cuenta_new_efectivo_chart_titulo_expand); 
            ImageView_boton_expandir_calendario=(ImageView)findViewById(R.id.Menu_cuenta_new_calendario_expand);               
            ImageView_boton_expandir_ultimos_meses=(ImageView)findViewById(R.id.Menu_cuenta_new_ultimos_meses_expand); 	
            
            LinearLayout_cuidado_backup_local=(LinearLayout) findViewById(R.id.MenuPrincipal_new_FilaBackup_Local);  
            
            ImageView_calendario_generar=(ImageView)findViewById(R.id.Menu_cuenta_new_calendario_generar);
            LinearLayout_calendario_layout=(LinearLayout) findViewById(R.id.Menu_cuenta_new_layout_grafico_calendario);
            
            TextView_cuidado_backup_local_dropbox=(TextView)findViewById(R.id.MenuPrincipal_new_FilaBackup_local_dropbox_texto); 

            LinearLayout_cuidado_online_no_premium=(LinearLayout) findViewById(R.id.MenuPrincipal_new_FilaOnline_SIN_premium);  
            
            CheckBox_sync_completa=(CheckBox)findViewById(R.id.MenuPrincipal_new_sinc_completa);

            TextView TextView_efectivo_chart_titulo=(TextView)findViewById(R.id.Menu_cuenta_new_efectivo_chart_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_efectivo_chart_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, EditText_efectivo_chart_cantidad);
            
            TextView TextView_calendario_chart_titulo=(TextView)findViewById(R.id.Menu_cuenta_new_calendario_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_calendario_chart_titulo);
            TextView_ultimos_movs_titulo=(TextView)findViewById(R.id.Menu_cuenta_new_ultimos_movimientos_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_ultimos_movs_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, texto_grafico_objetivos);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, texto_consumo_vehiculos_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, Texto_top_categories_titulo);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, Texto_ultimos_dos_meses_titulo);
            
	        // Every alert row and its detail panel starts hidden; onPostExecute reveals only the
	        // alert sections whose lists turn out to be non-empty.
	        alarmas_layout_deudas_detalle.setVisibility(View.GONE);
	        alarmas_layout_presupuestos_detalle.setVisibility(View.GONE);
	        alarmas_layout_cupones_detalle.setVisibility(View.GONE);
            
	        alarmas_layout_deudas.setVisibility(View.GONE);
	        alarmas_layout_presupuestos.setVisibility(View.GONE);
	        alarmas_layout_cupones.setVisibility(View.GONE);

			adView=(AdView)this.findViewById(R.id.ad_menu_cuenta_new);

            LinearLayout_fila_online=(LinearLayout)findViewById(R.id.MenuPrincipal_new_fila_ultima_sincronizacion);
          	
          	// Worked example with DIA_MES_START = 1 and today the 15th of a month M whose previous
          	// month has 28 days: previous start is the 1st of M-1, previous end is the 1st of M
          	// minus one day, the 28th of M-1, current start is the 1st of M, and current end is
          	// the 1st of M+1 minus one day, the 31st of M.
          	fecha_inicial_mes_anterior.add(Calendar.MONTH, -1);
          	fecha_inicial_mes_anterior.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
    	           	
          	// Ends the previous period exactly one day before the current period starts, so the
          	// two ranges touch but never overlap.
          	fecha_final_mes_anterior.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
          	fecha_final_mes_anterior.add(Calendar.DAY_OF_YEAR, -1);
          	
          	fecha_inicial_mes_actual.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
          	
          	fecha_final_mes_actual.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
          	// Adding one month to the start day and stepping back a day gives the last day of the
          	// current period; Calendar carries month lengths and year ends.
          	fecha_final_mes_actual.add(Calendar.MONTH, 1);
          	fecha_final_mes_actual.add(Calendar.DAY_OF_YEAR, -1);
          	
        }
        catch(Exception ex){
    		Mis_funciones.Registrar_error(TAG, ex, "OnCreate ",contexto_general);
        }
        
        try{
            // Drawer setup has its own try, so a failure here is logged as "Slider create" and the
            // click handlers below are still wired.
            mDrawerLayout 	= (DrawerLayout) findViewById(R.id.Menu_cuenta_new_drawer_layout);
            mDrawerList		= (ListView) findViewById(R.id.menu_cuenta_new_list_slidermenu);
            mDrawerFrame	= (FrameLayout) findViewById(R.id.menu_cuenta_new_frame_container);

            // On builds before HONEYCOMB the drawer list and frame are hidden and mDrawerToggle
            // stays null; onPostCreate checks for that null before syncing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		String tipo = "MENU_CUENTA_NEW";
        		// Fills the drawer list for the "MENU_CUENTA_NEW" screen through
        		// Slider_configuration, using the same bd as the rest of this activity.
        		Slider_configuration datos_slider=new Slider_configuration(tipo,this,mDrawerList,mDrawerLayout,bd,false);
        		datos_slider.Slider_crear();

                mDrawerToggle = new ActionBarDrawerToggle(this,
                        mDrawerLayout,         
                        R.drawable.ic_drawer,  
                        R.string.MenuPrincipal_menu_principal,  
                        R.string.MenuPrincipal_menu_principal  
                        );
                // Registers the toggle as the drawer listener so drawer open and close events
                // reach it; onPostCreate later calls syncState on it.
                mDrawerLayout.setDrawerListener(mDrawerToggle);
            }
            else{
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            Mis_funciones.Registrar_error(TAG, ex, "Slider create",contexto_general);
		}
        
        //A-botón para crear el calendario 
        ImageView_calendario_generar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Builds the calendar for this account on demand and swaps the generate button for
            	// the calendar area. ACTUALIZAR_DATOS.onPostExecute swaps them back, so after each
            	// refresh the calendar has to be generated again.
            	Mis_funciones.CREAR_CALENDARIO_Gastos(contexto_general,bd,calendarView, id_cuenta,incluir_transferencias,LinearLayout_calendario_detalle);
            	ImageView_calendario_generar.setVisibility(View.GONE);
            	LinearLayout_calendario_layout.setVisibility(View.VISIBLE);
            }
        });  
        
        //A-click sobre Backup
        LinearLayout_cuidado_backup_local.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// Opens the backup screen from the warning row that onPostExecute shows for local,
            	// manual or failing backups.
            	Intent intent = new Intent(v.getContext(), Backups_admin.class);
            	startActivity(intent);
            }
        });
        //A-click sobre Online
        LinearLayout_cuidado_online_no_premium.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            }
        });
        
        
        //A-Calendario
        ImageView_boton_expandir_calendario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(v.getContext(), Moviments_calendario.class);
            	startActivity(intent);
            }
        });  
        
        //A-Gastos ultimos meses
        ImageView_boton_expandir_ultimos_meses.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Three different shortcuts on this screen, the monthly chart, the cash chart and
            	// the quick statistics button, all open Estadisticas_menu.
            	Intent intent = new Intent(v.getContext(), Estadisticas_menu.class);
            	startActivity(intent);
            }
        });  
        
        //A-efectivo
        ImageView_boton_expandir_efectivo_ult.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(v.getContext(), Estadisticas_menu.class);
            	startActivity(intent);
            }
        });  
        //A-Ultimos Movimientos
        ImageView_boton_expandir_ult_movs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(v.getContext(), Moviments_admin.class);
            	startActivity(intent);
            }
        });  
        //A-Estadisticas
        ImageView_boton_estadisticas_rapido.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(v.getContext(), Estadisticas_menu.class);
            	startActivity(intent);
            }
        });  
        
        calendarView.setOnCellClickListener(new RadCalendarView.OnCellClickListener() {
		  @Override
		  public void onCellClick(CalendarCell calendarCell) {
			 // Hides the tap hint as soon as a day is chosen, before that day's movements are
			 // loaded.
			 TextView_calendario_detalles.setVisibility(View.GONE);
			 // Stored so that onResume reloads the same day's movements after returning from
			 // another screen.
			 fecha_calendario_seleccionada.setTimeInMillis(calendarCell.getDate());
        	 //mostramos los movimientos del dia seleccionado
     	 	 String[] datos=new String[20];
     	 	 // Only slots 0 to 5 are filled: account id, the tapped day twice as yyyy-MM-dd, the
     	 	 // "FECHA_DESC" order, the package name and the currency symbol; the other fourteen
     	 	 // slots stay null.
     	 	 datos[0]=id_cuenta;
     	 	 datos[1]=formatter.format(calendarCell.getDate());
     	 	 datos[2]=formatter.format(calendarCell.getDate());
     	 	 datos[3]="FECHA_DESC";
     	 	 datos[4]=package_name;
     	 	 datos[5]=moneda_general;
     	 	// Fills LinearLayout_calendario_detalle with that day's movements, using the same
     	 	// argument layout as the reload in onResume.
     	 	Mis_funciones.MOSTRAR_MOVIMIENTOS_Layout(contexto_general, LinearLayout_calendario_detalle, inflater, bd, datos,datos[4],moneda_antes,moneda_despues);
		  }
		});

		//A-CLICK SOBRE VOTAR
		LinearLayout_fila_votar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 try{
			 		//ocultamos la fila
					LinearLayout_fila_votar.setVisibility(View.GONE);
						
					//anotamos que ya se ha mostrado
					String[] datos=new String[20];
					// Records that the rating prompt was shown, with today's date in slot 5.
					// ACTUALIZAR_DATOS reads MOSTRADO_VOTACION_2 back and only offers the row
					// while that value is null or empty.
					datos[0]="MOSTRADO_VOTACION_2";
					datos[5]=formatter.format(Calendar.getInstance().getTime());
					bd.OPCIONS_Insercion(datos,true,v.getContext());
					
		 	        Intent intent = new Intent(Intent.ACTION_VIEW);
		 	        // Opens the store listing for this app through a market details URI built from
		 	        // the package name; if no installed app handles the intent, startActivity
		 	        // throws and the catch logs it.
		 	        intent.setData(Uri.parse("market://details?id="+package_name));
		 	        startActivity(intent);
				}
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "LinearLayout_fila_votar click ",contexto_general);
				}    
            }
		});     

        // Redraws the cash chart on every key event, both key down and key up, and returns false
        // so the EditText still processes the key itself.
        EditText_efectivo_chart_cantidad.setOnKeyListener(new View.OnKeyListener(){
        	public boolean onKey(View v, int keyCode, KeyEvent key) {
        		try{
        			CREAR_GRAFICO_Efectivo();
        		}
        		catch(Exception ex){
        			Mis_funciones.Registrar_error(TAG, ex, "EditText_efectivo_chart_cantidad onkeyListener",contexto_general);
                }
				return false;
            }
        });
        
        //MENU SECUNDARIO
    	boton_cambiar_menu.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           	Intent intent = new Intent(contexto_general,Menu_escollir.class);
         	startActivity(intent);
           }
       	});

    	boton_sincronizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try{
            		if(CheckBox_sync_completa.isChecked())
            			Mis_funciones.RESETEAR_DATOS_SYNC(id_cuenta, bd);
            		
           			// The task runs asynchronously, so this handler returns at once and the dialog
           			// comes from the task's onPreExecute.
           			new REALIZA_SINCRONIZACION_VISUAL().execute("");
            	}
            	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "SYNC ",contexto_general);}
            } 
        });

    	// Each of the three detail buttons toggles its own detail panel between VISIBLE and GONE;
    	// the panel contents are rebuilt by ACTUALIZAR_DATOS on every refresh.
    	alarmas_boton_deudas_detalle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try{
            		if(alarmas_layout_deudas_detalle.getVisibility()==View.VISIBLE)
            			alarmas_layout_deudas_detalle.setVisibility(View.GONE);
            		else
            			alarmas_layout_deudas_detalle.setVisibility(View.VISIBLE);
                }
            	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "alarmas_boton_deudas_detalle",contexto_general);}
            } 
        });

    	alarmas_boton_presupuestos_detalle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try{
            			
            		if(alarmas_layout_presupuestos_detalle.getVisibility()==View.VISIBLE)
            			alarmas_layout_presupuestos_detalle.setVisibility(View.GONE);
            		else
            			alarmas_layout_presupuestos_detalle.setVisibility(View.VISIBLE);
                }
            	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "alarmas_boton_presupuestos_detalle",contexto_general);}
            } 
        });

    	alarmas_boton_cupones_detalle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try{
            		if(alarmas_layout_cupones_detalle.getVisibility()==View.VISIBLE)
            			alarmas_layout_cupones_detalle.setVisibility(View.GONE);
            		else
            			alarmas_layout_cupones_detalle.setVisibility(View.VISIBLE);
                }
            	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "alarmas_boton_cupones_detalle",contexto_general);}
            } 
        });
    	
        // Tapping anywhere on the goals area opens the goals admin screen rather than a single
        // goal.
        layout_grafico_objetivos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent intent = new Intent(contexto_general, Objetivos_admin.class);
            	startActivity(intent);
             }
        });
        
		//A-click sobre la publicidad 
        LinearLayout_fila_comprar_aplic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        }); 
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate; the null check covers an onCreate whose
		// DatabaseClass constructor threw before bd was assigned.
		if(bd!=null)
			bd.close();
	}

	@Override
	protected void onResume(){
		// parte records how far onResume got and is appended to the logged error message, so a
		// logged failure shows its step.
		double parte=0;
        try{
       		super.onResume();
       		
       		Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);//COMPROBAMOS SI TENEMOS QUE NOTIFICAR QUE SE ESTA USANDO

			// All refresh work runs only when ACTIVITY_COMPROBAR_ACTIVIDAD returns true; otherwise
			// onResume does nothing beyond the usage notification above.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)== true){
				parte=1;
           		// Stamps the moment this screen became active into the shared global fecha_activo.
           		Variables_globales.fecha_activo= Calendar.getInstance();
           		// Ads are hidden when MOSTRAR_ANUNCIOS is false; otherwise a new AdRequest is
           		// built and loaded on every qualifying resume.
           		if(!Variables_globales.MOSTRAR_ANUNCIOS)
					adView.setVisibility(View.GONE);
				else {
					AdRequest adRequest = new AdRequest.Builder()
							.build();
					adView.loadAd(adRequest);
				}


			       		
           		//ocultamos la fila para comprar la aplicación
           		LinearLayout_fila_comprar_aplic.setVisibility(View.GONE);

           		// The option is read for this account, and only the exact value "NO" turns
           		// transfers off for the charts and queries that follow.
           		if(bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", id_cuenta,"op_dato1_str","Menu_cuenta_new").equals("NO"))
           			incluir_transferencias=false;
           		
           		parte=9;
                // Dismisses a sync dialog that is still set, before any refresh starts.
                if(mProgressDialog!=null)
    		   		mProgressDialog.dismiss();
                
                parte=10;
       			// The refresh runs only while the global flag is true. This class sets it in
       			// onCreate and clears it when the task finishes, so ordinary resumes keep the
       			// dashboard already drawn.
       			if(Variables_globales.menu_cuenta_new_actualizar)
       				new ACTUALIZAR_DATOS().execute("");

                //CARGAMOS LOS MOVIMIENTOS DEL DIA SELECCIONADO EN EL CALENDARIO
        		String[] datos=new String[20];
        		// The selected day's movements are rebuilt on every qualifying resume, with the
        		// same argument layout as the calendar cell handler, so edits made on other
        		// screens show up.
        		datos[0]=id_cuenta;
        		datos[1]=formatter.format(fecha_calendario_seleccionada.getTime());
        		datos[2]=formatter.format(fecha_calendario_seleccionada.getTime());
        		datos[3]="FECHA_DESC";
        		datos[4]=package_name;
        		datos[5]=moneda_general;
        		Mis_funciones.MOSTRAR_MOVIMIENTOS_Layout(contexto_general, LinearLayout_calendario_detalle, inflater, bd, datos,package_name,moneda_antes,moneda_despues);
       				
			}
		}
       	catch(Exception ex){
       		Mis_funciones.Registrar_error(TAG, ex, "OnResume parte="+parte,contexto_general);
        }
	}//onresume
	
	/**
	 * Draws a running-balance line over the last N days, N taken from
	 * EditText_efectivo_chart_cantidad. It starts from the balance at the start date, adds each
	 * day's income and subtracts each day's expense, then accumulates the days in order and plots
	 * the rounded results.
	 */
	private void CREAR_GRAFICO_Efectivo(){
		
		double parte=0;
		try{
			double	valor_mas_alto=0;
			double	valor_mas_bajo=0;
			// The previous chart is removed before anything is computed, so if a step below
			// throws, the area is left empty instead of stale.
			layout_grafico_efectivo.removeAllViews();

           	Calendar fecha_fin_cal	= Calendar.getInstance();
           	Calendar fecha_ini_cal	= Calendar.getInstance();
           	Calendar fecha_aux		= Calendar.getInstance();

    		// A blank box means 30 days; non-numeric text makes Integer.parseInt throw, and the
    		// catch at the end logs it with the current parte.
    		String cantidad_dias=EditText_efectivo_chart_cantidad.getText().toString().trim();
    		if(cantidad_dias.equals(""))
    			cantidad_dias="30";
    		
    		// Moves the start back N days while fecha_fin_cal stays at the current time; the query
    		// end gets " 23:59:59" so the whole of today is included.
    		fecha_ini_cal.add(Calendar.DAY_OF_YEAR, -1*Integer.parseInt(cantidad_dias));
           	String fecha_ini 	= formatter.format(fecha_ini_cal.getTime());
           	String fecha_fin 	= formatter.format(fecha_fin_cal.getTime())+" 23:59:59";

           	//Saldo inicial
           	fecha_aux.setTime(fecha_ini_cal.getTime());
           	// Opening balance at the start date, asked for as the "INICIAL" saldo of this account.
           	double saldo_ini=bd.SALDOS_INICIALES_obtener_saldo_a_fecha("MENU_ESTADISTICAS 32",fecha_aux,null,"INICIAL",id_cuenta,"");
               	
           	List <String> lista_dia = new ArrayList<String>();
           	List <Double> lista_saldo = new ArrayList<Double>();
           	lista_dia.clear();
           	lista_saldo.clear();
           	
           	double auxiliar=0;
			// One zero slot per day. fecha_ini_cal was created after fecha_fin_cal, so when it
			// reaches today it is no longer before it and the loop stops; the line after the loop
			// adds today. For N = 30 this gives 31 slots, from 30 days ago through today.
			while (fecha_ini_cal.before(fecha_fin_cal))  {
				lista_dia.add(Mis_funciones.Formato_fecha_visual(fecha_ini_cal, null, false,"DIA"));
				lista_saldo.add(auxiliar);
				fecha_ini_cal.add(Calendar.DAY_OF_YEAR, +1);
			}//while
			lista_dia.add(Mis_funciones.Formato_fecha_visual(fecha_ini_cal, null, false,"DIA"));
			lista_saldo.add(auxiliar);
			
           	// Each row is one day and type: column 0 a date split on "/" as year, month and day,
           	// column 1 the movement type, column 2 the amount.
           	Cursor cursor_graf_efect = bd.MOVIMENTS_Gastos_del_dia(contexto_general,fecha_ini,fecha_fin,"", id_cuenta,incluir_transferencias);
           	if (cursor_graf_efect != null) {
           		if (cursor_graf_efect.moveToFirst() && cursor_graf_efect.getCount() > 0) {
               		parte=1;
                    	
					while (cursor_graf_efect.isAfterLast() == false) {
						//buscar_fecha dentro del calendario
						Calendar fecha_aux1	= Calendar.getInstance();

						int cont_calendar=-1;
						// Month is 1-based in the row and 0-based in Calendar, hence the -1 on the
						// MONTH field.
						String[] temp=cursor_graf_efect.getString(0).split("/");
						fecha_aux1.set(Calendar.YEAR, 		Integer.parseInt(temp[0]));
						fecha_aux1.set(Calendar.MONTH, 		Integer.parseInt(temp[1])-1);
						fecha_aux1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
						
						parte=2;
						// A row is matched to a slot by comparing display texts from the same
						// formatter used for the labels; a row whose day has no slot leaves
						// cont_calendar at -1 and is skipped.
						String fecha_aux_str=Mis_funciones.Formato_fecha_visual(fecha_aux1, null, false,"DIA");
						boolean encontrado=false;
						for (int j = 0; j < lista_dia.size() && !encontrado; j++) {
							if(lista_dia.get(j).toString().equals(fecha_aux_str)){
								parte=3;
								encontrado=true;
								cont_calendar=j;
							}
						}//for
						parte=4.5;
						if(cont_calendar>=0){
							int tipo_gasto=cursor_graf_efect.getInt(1);
							double cantidad=cursor_graf_efect.getDouble(2);
							double actual=lista_saldo.get(cont_calendar);
							// Type 1 adds the amount and any other type subtracts it. Example: a
							// day with income 50 and expense 20 ends with 30 in its slot.
							if(tipo_gasto==1)
								lista_saldo.set(cont_calendar, actual+cantidad);
							else
								lista_saldo.set(cont_calendar, actual-cantidad);
						}
						parte=4.6;
						cursor_graf_efect.moveToNext();
					}
               	}
           	}
			if(cursor_graf_efect!=null)
		   		cursor_graf_efect.close();

			// Next the opening balance is added to slot 0, and each later slot becomes itself plus
			// the previous slot. Example: opening 100 with daily changes 0, -20 and +50 gives 100,
			// 80 and 130.
			parte=6;
			//repasamos la lista de dias y lista_saldo para poner el saldo acumulado
			lista_saldo.set(0, lista_saldo.get(0)+saldo_ini);
			for (int i = 1; i < lista_dia.size(); i++) {
				double valor_ant=lista_saldo.get(i-1);
				lista_saldo.set(i, lista_saldo.get(i)+valor_ant);
			}
			
			//CREAMOS LAS LISTA DE DATOS 1
			List<Telerik_chart_data> lista_datos_linea_1 = new ArrayList<Telerik_chart_data>();
			// Each cumulative value is rounded to 0 decimals before it becomes a chart point
			// labelled with its day.
			for (int i = 0; i < lista_saldo.size(); i++) {
				double valor_act=lista_saldo.get(i);
				valor_act=Mis_funciones.Redondear(valor_act,0);
				lista_datos_linea_1.add(new Telerik_chart_data(lista_dia.get(i),valor_act));
				if(valor_act>valor_mas_alto)
					valor_mas_alto=valor_act;
				if(valor_act<valor_mas_bajo)
					valor_mas_bajo=valor_act;
			}
			
       		if(lista_datos_linea_1.size()>0){
		        RadCartesianChartView chartView = new RadCartesianChartView(this);
			    CategoricalAxis horizontalAxis = new CategoricalAxis();
		    	// Daily labels are hidden on the horizontal axis; the values are reached through
		    	// the trackball and tooltip behaviors added below.
		    	horizontalAxis.setShowLabels(false);
		        LinearAxis verticalAxis = new LinearAxis();
		        LineSeries lineSeries = new LineSeries();
	            // The category binding reads the day label and the value binding reads the balance
	            // from each Telerik_chart_data item.
	            lineSeries.setCategoryBinding(new DataPointBinding() {
							            	@Override
							            	public Object getValue(Object dataItem) {
							            		return ((Telerik_chart_data) dataItem).getMonth();
							            	}
							        	});  
						        lineSeries.setValueBinding(new DataPointBinding() {
							            	@Override
							            	public Object getValue(Object dataItem) throws IllegalArgumentException {
							            		return ((Telerik_chart_data) dataItem).getResult();
							            	}
							        	});
	            chartView.getSeries().add(lineSeries);
			    
		        chartView.setHorizontalAxis(horizontalAxis);
		        verticalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
		        horizontalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
	        	// Tick labels are rounded to whole numbers; if the cast or formatting fails, the
	        	// error is logged and null is returned for that label.
	        	verticalAxis.setLabelValueToStringConverter(new Function<Object,String>() {
						            public String apply(Object argument) {
						                try {
						                	MajorTickModel model = (MajorTickModel) argument;
						                	Double value = model.value();
						                	return Mis_funciones.Redondear_visual(value,0);
						                }
						                catch (Exception ncie) {
											Mis_funciones.Registrar_error(TAG, ncie, "apply",contexto_general);
						                }
						                return null;
						            }
						        }); 		        chartView.setVerticalAxis(verticalAxis);
		        lineSeries.setStrokeThickness(7);
		        lineSeries.setData(lista_datos_linea_1);
		        // The chart fills the layout that was emptied at the start of this method.
		        layout_grafico_efectivo.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        		//trackball behavior
        		ChartTrackBallBehavior trackballBehavior = new ChartTrackBallBehavior(this);
        		// Trackball, pan-and-zoom with double tap, and tooltip behaviors are all attached
        		// to this one chart.
        		chartView.getBehaviors().add(trackballBehavior);
                
        		ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
        		behavior.setPanMode(3);
        		behavior.setZoomMode(3);
        		behavior.setHandleDoubleTap(true);
        		chartView.getBehaviors().add(behavior);

        		// tooltips behavior
        		ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(this);
        		chartView.getBehaviors().add(tooltipBehavior);   			
				
       		}
			
		}
		catch(Exception ex){
			Mis_funciones.Registrar_error(TAG, ex, "CREAR_GRAFICO_Efectivo parte="+parte,contexto_general);
		}
		
	} 


///////////ASINCRONO ESPERAR A REALIZAR LA SINCRONIZACION	
    @Override
	protected Dialog onCreateDialog(int id) {
	    // Only DIALOG_DOWNLOAD_PROGRESS is built here: a horizontal ProgressDialog with the sync
	    // title, message and icon, stored in mProgressDialog for the sync task.
	    switch (id) {
	    case DIALOG_DOWNLOAD_PROGRESS: 
	            mProgressDialog = new ProgressDialog(this);
	            
	            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            mProgressDialog.setTitle(R.string.Comptes_alta_online_sincronizando);
	            mProgressDialog.setMessage(getResources().getString(R.string.Comptes_alta_online_sincronizando_message));
	            mProgressDialog.setIcon(R.drawable.boton_sync);
	            // Not cancelable, so back cannot dismiss it while the sync runs; the sync task's
	            // onPostExecute closes it with dismissDialog.
	            mProgressDialog.setCancelable(false);
	            mProgressDialog.show();
	            
	            return mProgressDialog;
	        default:
	            return super.onCreateDialog(id);
	    }
	}

	/**
	 * Runs a sync for the current account and then refreshes the dashboard. onPreExecute shows the
	 * dialog, doInBackground calls Mis_funciones.SINCRONIZAR with the dialog, and onPostExecute
	 * closes it, reports success and starts ACTUALIZAR_DATOS whatever the outcome.
	 */
	private class REALIZA_SINCRONIZACION_VISUAL extends AsyncTask<String, Void, String> {
		/**
		 * Holds the status text from SINCRONIZAR; doInBackground returns null, so onPostExecute
		 * reads this field rather than its argument.
		 */
		String		resultado="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog for this id calls onCreateDialog, which assigns mProgressDialog
			// before doInBackground passes it on; later calls reuse the managed dialog that
			// mProgressDialog already points to.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			if(CheckBox_sync_completa.isChecked()==true) {  
				resultado=Mis_funciones.SINCRONIZAR(contexto_general,id_cuenta,"TODOS",mProgressDialog);
			}
			else{ 
				resultado=Mis_funciones.SINCRONIZAR(contexto_general,id_cuenta,"SOLO_NUEVOS",mProgressDialog);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {

			try{	
				//cerramos el dialog  buscar
		    	try{                	
		        	// dismissDialog throws when no dialog with this id was shown; the empty catch
		        	// lets the rest of onPostExecute run.
		        	dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		    	}catch (Exception e) {}
				
		    	// Only the exact status "CORRECTO" shows the success toast and reloads the
		    	// last-sync time; any other status shows nothing here.
		    	if(resultado.equals("CORRECTO")){
		    		Toast.makeText(contexto_general, R.string.GENERAL_Successful, Toast.LENGTH_LONG).show();
		    		
		    		//ACTUALIZAMOS LA HORA DE LA ULTIMA SYNC
		        	String fecha=bd.OPCIONS_obtener_campo("ULT_SYNC", id_cuenta,"op_fecha_hora", "Menu_activity");
		    		// A null or empty ULT_SYNC value leaves the displayed time as it was; a value
		    		// formatter_hora cannot parse is logged.
		    		if(!(fecha==null || fecha.equals(""))){
		    			try{
		    				Log.d(TAG, "Actualizamos el sync HORA "+fecha);
		    				Calendar fecha_ult_sync	= Calendar.getInstance();
			    			fecha_ult_sync.setTime(formatter_hora.parse(fecha));
			    			texto_ult_sync.setText(Mis_funciones.Formato_fecha_visual(fecha_ult_sync,null, true,"TODO"));
		    			}
		    			catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "ERROR al convertir la fecha de la ultima sync ",contexto_general);}
		    		}
		    	} //RESULTADO== CORRECTO
		    	
		   		// The refresh starts after both success and failure, and it does not check the
		   		// global flag that onResume uses.
		   		new ACTUALIZAR_DATOS().execute("");//llamo al superior para actualizar
		    	
			}
			catch (Exception e) {
    			Mis_funciones.Registrar_error(TAG, e, "onPostExecute ",contexto_general);
			}
		} 
	}
/////////////////////////////////////////////////////////////////////	
	private class ACTUALIZAR_DATOS extends AsyncTask<String, Void, String> {

		/**
		 * ACTUALIZAR_DATOS loads every dashboard section for the current account. onPreExecute
		 * shows the waiting layout and empties old rows, doInBackground fills these lists and
		 * fields, and onPostExecute draws each section from them. Lists describing the same rows
		 * are filled together in one cursor loop, so index i refers to the same row in each; these
		 * five hold the top categories.
		 */
		List <String> 		lista_nombres 									= new ArrayList<String>();
		List <String>		lista_iconos  									= new ArrayList<String>();
		List <String>		lista_ids  										= new ArrayList<String>();
		List <String>		lista_gasto_ingreso  							= new ArrayList<String>();
		List <Double>		lista_cantidad	  								= new ArrayList<Double>();
		/**
		 * Goal lists; the two spent lists hold Double.toString values of the net amount over the
		 * goal's own dates and over the current calendar month.
		 */
		List <String> 		lista_objetivos_nombre 							= new ArrayList<String>();
		List <String> 		lista_objetivos_fecha_ini 						= new ArrayList<String>();
		List <String> 		lista_objetivos_fecha_fin 						= new ArrayList<String>();
		List <Double> 		lista_objetivos_cantidad_objetivo 				= new ArrayList<Double>();
		List <String> 		lista_objetivos_cat_texto 						= new ArrayList<String>();
		List <String> 		lista_objetivos_cat_cuentas 					= new ArrayList<String>();
		List <String> 		lista_objetivos_gasto_total 					= new ArrayList<String>();
		List <String> 		lista_objetivos_gasto_mes 						= new ArrayList<String>();
		/**
		 * Vehicle lists hold only categories whose average consumption is non-zero; consumption
		 * and cost are stored already rounded to one decimal as text, precision as a number.
		 */
		List <String>		lista_consumo_vehiculo_cat_id  					= new ArrayList<String>();
		List <String>		lista_consumo_vehiculo_nombre  					= new ArrayList<String>();
		List <String>		lista_consumo_vehiculo_icono  					= new ArrayList<String>();
		List <String>		lista_consumo_vehiculo_consumo_medio  			= new ArrayList<String>();
		List <Double> 		lista_consumo_vehiculo_precision 				= new ArrayList<Double>();
		List <String>		lista_consumo_vehiculo_coste_medio  			= new ArrayList<String>();
		/**
		 * Caps the top-categories section at five rows however many categories the query returns.
		 */
		int cantidad_filas_max_top_cat=5;
		/**
		 * Debt lists, one entry per debt row returned, with null expiry dates stored as empty
		 * strings.
		 */
		List <Integer>		lista_deudas_prioridad  							= new ArrayList<Integer>();
		List <Integer>		lista_deudas_tipo_deuda  							= new ArrayList<Integer>();
		List <Double> 		lista_deudas_cant_max 								= new ArrayList<Double>();
		List <Double> 		lista_deudas_cant_pagada 							= new ArrayList<Double>();
		List <String> 		lista_deudas_deutor 								= new ArrayList<String>();
		List <String> 		lista_deudas_notas 									= new ArrayList<String>();
		List <String> 		lista_deudas_fecha_exp 								= new ArrayList<String>();
		List <String> 		lista_deudas_icono 									= new ArrayList<String>();
		double ingreso_hoy=0,gasto_hoy=0;
        List <String> 		lista_gast_mens_nombres 							= new ArrayList<String>();
        /**
         * Monthly chart series; onPreExecute replaces them with new lists and doInBackground pads
         * them so both end with the same number of points.
         */
        List<Telerik_chart_data> lista_gast_mens_datos_ingresos 		= new ArrayList<Telerik_chart_data>();
        List<Telerik_chart_data> lista_gast_mens_datos_gastos		= new ArrayList<Telerik_chart_data>();
        List<Telerik_chart_data> lista_gast_mens_datos_diferencia	= new ArrayList<Telerik_chart_data>();
        /**
         * Recent-movement lists, at most five entries, copied into a String array for each row in
         * onPostExecute.
         */
        List <String> 		lista_ult_movs_fecha								= new ArrayList<String>();
        List <String> 		lista_ult_movs_nombre_drawable						= new ArrayList<String>();
        List <String> 		lista_ult_movs_nombre								= new ArrayList<String>();
        List <String>  	    lista_ult_movs_tipo_movimiento						= new ArrayList<String>();
        List <String> 		lista_ult_movs_cantidad								= new ArrayList<String>();
        List <String> 		lista_ult_movs_notas								= new ArrayList<String>();
        List <String> 		lista_ult_movs_nombre_drawable_fp					= new ArrayList<String>();
        List <String> 		lista_ult_movs_gasofa_kms							= new ArrayList<String>();
        List <String> 		lista_ult_movs_gasofa_volumen						= new ArrayList<String>();
        List <String> 		lista_ult_movs_gasofa_coste_litro					= new ArrayList<String>();
        List <String> 		lista_ult_movs_id									= new ArrayList<String>();
        List <String> 		lista_ult_movs_id_categoria							= new ArrayList<String>();
        /**
         * Only budgets whose spent percentage reached their warning threshold are stored in these
         * lists.
         */
        List <Integer> 		lista_presupuestos_tipo 							= new ArrayList<Integer>();
        List <String> 		lista_presupuestos_nombre							= new ArrayList<String>();
        List <Double> 		lista_presupuestos_maximo 							= new ArrayList<Double>();
        List <Double> 		lista_presupuestos_gastado							= new ArrayList<Double>();
        List <Integer> 		lista_presupuestos_porcentaje 						= new ArrayList<Integer>();
        /**
         * Reference date for the spent and accumulated budget totals; it is taken when the task
         * object is created.
         */
        Calendar 			cal_presupuestos_fecha_sel 							= Calendar.getInstance();
        /**
         * Coupon lists, one entry per coupon row returned for the account.
         */
        List <String> 		lista_cupones_icono 								= new ArrayList<String>();
        List <String> 		lista_cupones_fabricante							= new ArrayList<String>();
        List <String> 		lista_cupones_fecha_expiracion						= new ArrayList<String>();
        List <String> 		lista_cupones_tipo_valor							= new ArrayList<String>();
        List <Double> 		lista_cupones_valor 								= new ArrayList<Double>();
        List <Double> 		lista_cupones_cantidad								= new ArrayList<Double>();
        String				fecha_ult_sync_str;
        /**
         * Averages from CALCULAR_Gastos_medios; onPostExecute shows indexes 0, 1, 3, 4, 6 and 7
         * and leaves the texts untouched when the array is null.
         */
        double[]			dbl_gastos_medios;
        String 				mostrado_votacion="";
        /**
         * Movement count for the account; more than 30 makes the rating row eligible.
         */
        int cantidad_movimientos_hechos=0;
 		/**
 		 * Calendar-month bounds, first to last day, set in onPreExecute; unlike the activity's
 		 * period fields they ignore DIA_MES_START.
 		 */
 		Calendar fecha_inicio_actual_mes=Calendar.getInstance();
 		Calendar fecha_final_actual_mes=Calendar.getInstance();
 		boolean compte_es_online=false;
 		String backup_metodo;

        @Override
		protected void onPreExecute() {
	        try {
	        
				// Shows the waiting layout and hides the scroll content until onPostExecute swaps
				// them back.
				LinearLayout_layout_espera.setVisibility(View.VISIBLE);
				LinearLayout_layout_scrollview.setVisibility(View.GONE);
	        	LinearLayout_cuidado_backup_local.setVisibility(View.GONE);
	        	LinearLayout_cuidado_online_no_premium.setVisibility(View.GONE);
	        	
	        	//lES DESHABILITAMOS Si es que existen para que no molesten los botones
		    	layout_grafico_top_categories.removeAllViews();
		    	layout_grafico_top_categories.setVisibility(View.GONE);  
		    	Texto_top_categories_titulo.setVisibility(View.GONE); 
		    	
		    	// Sections drawn by an earlier run are emptied here so their rows do not pile up
		    	// on repeated refreshes.
		    	layout_grafico_objetivos.removeAllViews();
		    			    		    	
		    	LinearLayout_layout_consumo_vehiculos.removeAllViews();
		    			    	
				alarmas_layout_principal.setVisibility(View.GONE);
				alarmas_layout_deudas.setVisibility(View.GONE);
				alarmas_layout_deudas_detalle.setVisibility(View.GONE);
				// Debt and budget detail rows are cleared here; coupon detail rows are cleared in
				// onPostExecute instead, and only when coupons exist.
				alarmas_layout_deudas_detalle.removeAllViews();
				alarmas_layout_presupuestos.setVisibility(View.GONE);
				alarmas_layout_presupuestos_detalle.setVisibility(View.GONE);
				alarmas_layout_presupuestos_detalle.removeAllViews();
	        	
			    lista_nombres.clear();
				lista_gast_mens_nombres.clear();
		        // New list objects are assigned rather than cleared, so the series of a chart from
		        // an earlier run keep their own lists.
		        lista_gast_mens_datos_ingresos 		= new ArrayList<Telerik_chart_data>();
		        lista_gast_mens_datos_gastos		= new ArrayList<Telerik_chart_data>();
		        lista_gast_mens_datos_diferencia	= new ArrayList<Telerik_chart_data>();

			   	
             	TextView_ultimos_movs_titulo.setVisibility(View.VISIBLE);
             	layout_ultimos_movimientos.setVisibility(View.VISIBLE);
             	layout_ultimos_movimientos.removeAllViews();
             	
            	// getActualMinimum and getActualMaximum give the real first and last day of this
            	// month, for example 30 for a 30-day month.
            	fecha_inicio_actual_mes.set(Calendar.DAY_OF_MONTH,fecha_inicio_actual_mes.getActualMinimum(Calendar.DAY_OF_MONTH));
     	        fecha_final_actual_mes.set(Calendar.DAY_OF_MONTH,fecha_final_actual_mes.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            catch(Exception ex) {
    	        Mis_funciones.Registrar_error(TAG, ex, "onPreExecute",contexto_general);
    	    }
		}
		
		@Override
		protected String doInBackground(String... params) {
			// parte marks progress through doInBackground and is appended to each logged message
			// to show where a failure happened.
			double parte=0;
			// Each section has its own try, so a failing query is logged and the later sections
			// still load; the outer try catches the code between them.
			try{

	        try {
		        ////////////BUSQUEDA
                ingreso_hoy=0;
                gasto_hoy=0;
                Calendar fecha_hoy	= Calendar.getInstance();
                // Today's totals come as rows holding a sum in column 0 and a type in column 1;
                // type 0 is expense, any other type income, and a later row of the same type
                // replaces the earlier value.
                Cursor cursor_est_hoy = bd.MOVIMENTS_Gastos_e_ingresos_TOTALES(contexto_general,formatter.format(fecha_hoy.getTime()),formatter.format(fecha_hoy.getTime()),"",id_cuenta,true);	
                if (cursor_est_hoy != null) {
               		if (cursor_est_hoy.moveToFirst() && cursor_est_hoy.getCount() > 0) {
    					//en el cursos recibimos una suma de gastos y otra de ingresos
    					while (cursor_est_hoy.isAfterLast() == false) {
    						int tipo_gasto		=cursor_est_hoy.getInt(1);
    						if(tipo_gasto==0)
    							gasto_hoy=cursor_est_hoy.getDouble(0);
    						else
    							ingreso_hoy=cursor_est_hoy.getDouble(0);
    						cursor_est_hoy.moveToNext();
    					}
                	}
                }
                if (cursor_est_hoy != null)
      		        cursor_est_hoy.close();
                
            	// LEEMOS LA HORA DE LA ULTIMA SYNC
            	compte_es_online=bd.COMPTES_ES_ONLINE(id_cuenta);
            	fecha_ult_sync_str=bd.OPCIONS_obtener_campo("ULT_SYNC", id_cuenta,"op_fecha_hora", "Menu_cuenta_new");
            	
       		 	Calendar fecha_fin = Calendar.getInstance();
        		// Moves the date to the last day of the current year (month 11, day 31), so the
        		// "FINAL" balance covers movements dated later this year.
        		fecha_fin.set(Calendar.MONTH, 11);
        		fecha_fin.set(Calendar.DAY_OF_MONTH, 31);
            		
            	saldo_final_cuenta=bd.SALDOS_INICIALES_obtener_saldo_a_fecha("MENU_ESTADISTICAS",fecha_fin,null,"FINAL",id_cuenta,"");
            	parte=1;
				    		 	
    		}
    		catch(Exception ex){
   				Mis_funciones.Registrar_error(TAG, ex, "OnInBackground ganancias perdidas hoy parte="+parte,contexto_general);
    		}
        	
            // The backup method is read with account "-1". An empty value makes
            // OPCIONS_Backup_defecto write the default backup options, and the value is read
            // again.
            backup_metodo=bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1","op_dato1_str", "Backups_admin_1");
            
            if(backup_metodo.equals("")){
            	//creamos los datos por defecto
            	bd.OPCIONS_Backup_defecto();
            	backup_metodo=bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1","op_dato1_str", "Backups_admin_2");
            }
            
            try
            {
            	boolean solo_subcategorias=false;
        		// Top categories over the previous-period start through the current-period end,
        		// for example the 1st of last month to the end of this month when DIA_MES_START is
        		// 1. Rows are kept in cursor order and onPostExecute draws at most five.
        		Cursor cursor_top_cat = bd.MOVIMENTS_obtener_todos_por_categorias("TODOS",solo_subcategorias,false,formatter.format(fecha_inicial_mes_anterior.getTime()),formatter.format(fecha_final_mes_actual.getTime()),"",id_cuenta,incluir_transferencias);
        		//En esta ocasion necesitamosel cursor para obtener el icono tipo string, la cantidad TIPO DOUBLE Y EL NOMBRE TIPO STRING
    	        if (cursor_top_cat != null) {
    	            if (cursor_top_cat.moveToFirst() && cursor_top_cat.getCount() > 0) {
        				while (cursor_top_cat.isAfterLast() == false) {
        					lista_nombres.add(cursor_top_cat.getString(cursor_top_cat.getColumnIndex("nombre_cat")));
        					lista_ids.add(cursor_top_cat.getString(cursor_top_cat.getColumnIndex("_id")));
        					lista_iconos.add(cursor_top_cat.getString(cursor_top_cat.getColumnIndex("icono_cat")));
        					lista_gasto_ingreso.add(cursor_top_cat.getString(cursor_top_cat.getColumnIndex("mov_tipo_mov")));
        					lista_cantidad.add(cursor_top_cat.getDouble(cursor_top_cat.getColumnIndex("mov_cantidad")));
        					
							cursor_top_cat.moveToNext();
    					}
                	}
                }
                
    	        if (cursor_top_cat != null)
    		        cursor_top_cat.close();
        		
       		 	
    		}
    		catch(Exception ex){
   				Mis_funciones.Registrar_error(TAG, ex, "OnInBackground top categories parte="+parte,contexto_general);
    		}
       		 	
            try
            {
             	//ULTIMOS MOVIMIENTOS 
        	    Calendar fecha_fin_cal	= Calendar.getInstance(); 
        	    // Recent movements include anything dated up to two days after today.
        	    fecha_fin_cal.add(Calendar.DAY_OF_YEAR, 2);
        	    String fecha_fin=formatter.format(fecha_fin_cal.getTime());
        	    String nombre_orden 	= "FECHA_DESC";
        	    int cantidad_insertar	= 5;//CANTIDAD DE LINEAS QUE QUEREMOS QUE SE VEAN
        	    
        	    // Sorted by "FECHA_DESC"; the loop keeps only the first cantidad_insertar rows,
        	    // five, so fewer appear when the cursor holds fewer.
        	    Cursor cursor_ult_movs = bd.MOVIMENTS_obtener_todos(id_cuenta,"",fecha_fin,"","", nombre_orden,false, false,"10");
        	    int cantidad_insertado=0;
        		if (cursor_ult_movs != null) {
                  if (cursor_ult_movs.moveToFirst() && cursor_ult_movs.getCount() > 0) {
                  	//repasamos solo las 5 primeras filas
               		while(cantidad_insertado<cantidad_insertar && cursor_ult_movs.isAfterLast() == false){
                  		cantidad_insertado++; 
 							//insertar fila
 							lista_ult_movs_id.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("_id")));
 							lista_ult_movs_fecha.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_fecha")));
 							lista_ult_movs_nombre_drawable.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("icono_cat")));
 							lista_ult_movs_nombre.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_nombre")));
 							lista_ult_movs_tipo_movimiento.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_tipo_mov")));
 							lista_ult_movs_cantidad.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_cantidad")));
 							lista_ult_movs_notas.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_notas")));
 							lista_ult_movs_nombre_drawable_fp.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("fp_icono")));
 							lista_ult_movs_gasofa_kms.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_gasofa_mileage")));
 							lista_ult_movs_gasofa_volumen.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_gasofa_volum")));
 							lista_ult_movs_gasofa_coste_litro.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("mov_gasofa_coste_litro")));
 							lista_ult_movs_id_categoria.add(cursor_ult_movs.getString(cursor_ult_movs.getColumnIndex("id_categoria")));
 							
                     	cursor_ult_movs.moveToNext();
               		}
                  }
               }
		        if (cursor_ult_movs != null)
			        cursor_ult_movs.close();
                
	            }
	    		catch(Exception ex){
	   				Mis_funciones.Registrar_error(TAG, ex, "OnInBackground ultimos movimientos parte="+parte,contexto_general);
	    		}
            
	    		parte=11;
            try
            {
	                // For each goal, two net amounts are computed with the goal's own category and
	                // account filters: one over the goal's dates and one over the current calendar
	                // month.
	                Cursor cursor_objetivos = bd.OBJETIVOS_obtener_todos(id_cuenta,false,false,"Menu_cuenta_new");
	                if (cursor_objetivos != null) {
	                    if (cursor_objetivos.moveToFirst() && cursor_objetivos.getCount() > 0) {
	                    	while (cursor_objetivos.isAfterLast() == false) {
			                    	String filtro_categorias	=cursor_objetivos.getString(cursor_objetivos.getColumnIndex("obj_categorias_texto"));
			                    	String filtro_cuentas	=cursor_objetivos.getString(cursor_objetivos.getColumnIndex("obj_cuentas_texto"));
			                    	String fecha_ini		=cursor_objetivos.getString(cursor_objetivos.getColumnIndex("obj_fecha_inicial"));
			                    	String fecha_fin		=cursor_objetivos.getString(cursor_objetivos.getColumnIndex("obj_fecha_final"));
			                    	lista_objetivos_nombre.add(cursor_objetivos.getString(cursor_objetivos.getColumnIndex("obj_nombre")));
			                    	lista_objetivos_fecha_ini.add(fecha_ini);
			                    	lista_objetivos_fecha_fin.add(fecha_fin);
			                    	lista_objetivos_cantidad_objetivo.add(cursor_objetivos.getDouble(cursor_objetivos.getColumnIndex("obj_cant_objetivo")));
			                    	lista_objetivos_cat_texto.add(filtro_categorias);
			                    	lista_objetivos_cat_cuentas.add(filtro_cuentas);

			                    	//buscamos el valor total desde su inicio
						            Cursor cursor_aux = bd.MOVIMENTS_Gastos_e_ingresos_TOTALES(contexto_general,fecha_ini,fecha_fin,filtro_categorias,filtro_cuentas,true);
						            // Net amount over the goal's dates: type 0 rows subtract and
						            // other rows add. Example: income 300 and expense 120 give
						            // 180.
						            double valor=0;
						            if (cursor_aux != null) {
						           		if (cursor_aux.moveToFirst() && cursor_aux.getCount() > 0) {
						                	while (cursor_aux.isAfterLast() == false) {
						        				int tipo_gasto=cursor_aux.getInt(1);
						        				if(tipo_gasto==0)
						        					valor=valor-cursor_aux.getDouble(0);
						        				else
						        					valor=valor+cursor_aux.getDouble(0);
						        				cursor_aux.moveToNext();
						                	}
						           		}
						            }
						            if (cursor_aux != null)
						            	cursor_aux.close();
						            lista_objetivos_gasto_total.add(Double.toString(valor));
						            
						            //buscamos el valor total desde el inicio de este mes actual
						             cursor_aux = bd.MOVIMENTS_Gastos_e_ingresos_TOTALES(contexto_general,formatter.format(fecha_inicio_actual_mes.getTime()),formatter.format(fecha_final_actual_mes.getTime()),filtro_categorias,filtro_cuentas,true);
						            // Same net sum as above, restricted to the calendar month set
						            // in onPreExecute.
						            double valor_mes=0;
						    		//buscamos los gastos del mes
						            if (cursor_aux != null) {
						           		if (cursor_aux.moveToFirst() && cursor_aux.getCount() > 0) {
						                	while (cursor_aux.isAfterLast() == false) {
						        				int tipo_gasto=cursor_aux.getInt(1);
						        				if(tipo_gasto==0)
						        					valor_mes=valor_mes-cursor_aux.getDouble(0);
						        				else
						        					valor_mes=valor_mes+cursor_aux.getDouble(0);
						        					
						        				cursor_aux.moveToNext();
						                	}
						           		}
						            }
						            if (cursor_aux != null)
						            	cursor_aux.close();
						            lista_objetivos_gasto_mes.add(Double.toString(valor_mes));
	                    		cursor_objetivos.moveToNext();
	                    	}
	                    }
	                }
		       		 	
				        if (cursor_objetivos != null)
				        	cursor_objetivos.close();
                
	            }
	    		catch(Exception ex){
	   				Mis_funciones.Registrar_error(TAG, ex, "OnInBackground objetivos parte="+parte,contexto_general);
	    		}

	    		parte=900;  
            try
            {
         		// Same previous-start to current-end range as the top categories. Rows are read as
         		// column 0 year, column 1 month, plus mov_tipo_mov and mov_cantidad, with each
         		// year and month expected in consecutive rows.
         		String fecha_ini_gast_mes 		=formatter.format(fecha_inicial_mes_anterior.getTime());
         		String fecha_fin_gast_mes		=formatter.format(fecha_final_mes_actual.getTime());
         		
            	//CARGAMOS LOS GASTOS E INGRESOS DEL MES
    	        Cursor cursor_gast_mes = bd.MOVIMENTS_Gastos_e_ingresos_del_mes(contexto_general,fecha_ini_gast_mes,fecha_fin_gast_mes,"",id_cuenta,"MES",incluir_transferencias,"TODOS",false);
    	        parte=901;  
    			if (cursor_gast_mes != null) {
                 	if (cursor_gast_mes.moveToFirst() && cursor_gast_mes.getCount() > 0) {
                 		parte=902;
                 	    double valor					=-9999;//valor mas alto
             			// fecha_ant is the year and month of the group being read; a group ends
             			// when the next row's year and month text differs.
             			String fecha_ant				=cursor_gast_mes.getString(0)+" "+cursor_gast_mes.getString(1);//primera fecha
                		
                 	    double ingreso=0;
                 	    double gasto=0;
                 	    int ano_actual, mes,ano;
                 	    String mes_str,nombre_encabezado;
                 	    // Rows from the current year are labelled with the short month name only,
                 	    // while rows from another year get the year in front of it.
                 	    ano_actual = Mis_funciones.Ano_actual();
                 	    parte=903;  
                 	    while (cursor_gast_mes.isAfterLast() == false) {
                 	    	//Por cada fila anotamos los valores

                 	    	//PRIMERO BUSCAMOS EL VALOR DE LA FECHA ACTUAL
                 	    	parte=904;
                 	    	mes				=Integer.parseInt(cursor_gast_mes.getString(1));
                 	    	ano				=Integer.parseInt(cursor_gast_mes.getString(0));
                 	    	
                 	    	if(mes>0){
                 				// getShortMonths is 0-based, so month 1 maps to index 0; the names
                 				// follow the default locale.
                 				mes_str=(new DateFormatSymbols().getShortMonths()[mes-1]);
                 				if(ano!=ano_actual)
                 					nombre_encabezado=Integer.toString(ano)+" "+mes_str;
                 				else
                 					nombre_encabezado=mes_str;
                 			}
                 			else{
                 				mes_str=(new DateFormatSymbols().getShortMonths()[mes-1]);
                  				if(ano!=ano_actual)
                 					nombre_encabezado=Integer.toString(ano)+" "+Integer.toString(mes)+" "+mes_str;
                 				else
                 					nombre_encabezado=Integer.toString(mes)+" "+mes_str;
                 			}
                 	    	
                 	    	parte=905;                 	    	
                 	    	int tipo_mov			=cursor_gast_mes.getInt(cursor_gast_mes.getColumnIndex("mov_tipo_mov"));
                 	    	parte=905.1;
                 	    	if(tipo_mov==0){
                 	    		// getLong drops any fraction, so bar values are whole units; an
                 	    		// amount of 149.90 becomes 149.
                 	    		gasto=cursor_gast_mes.getLong(cursor_gast_mes.getColumnIndex("mov_cantidad"));
                 	    		lista_gast_mens_datos_gastos.add(new Telerik_chart_data(nombre_encabezado,(long)gasto));
                 	    	}
                 	    	else{
  		            			 ingreso=cursor_gast_mes.getLong(cursor_gast_mes.getColumnIndex("mov_cantidad"));
  		            			 parte=905.3;
  		            			 lista_gast_mens_datos_ingresos.add(new Telerik_chart_data(nombre_encabezado,(long)ingreso));
                 	    	}
              			 	parte=905.6;
                 	    
            				if(ingreso>valor)
            					valor=ingreso;
            				if(gasto>valor)
            					valor=gasto;
             
            				//nos vamos a la siguiente y si cambia la fecha completamos los valores
                 	    	cursor_gast_mes.moveToNext();//siguiente fila
                 	    	String fecha_sig;
                 			// After the last row fecha_sig is empty, which differs from fecha_ant,
                 			// so the final month is padded as well.
                 			if(cursor_gast_mes.isAfterLast()==true)
             					fecha_sig="";
             				else
             					fecha_sig=cursor_gast_mes.getString(0)+" "+cursor_gast_mes.getString(1);
                			
                 	    	parte=906;
                 			// When the month changes, the shorter series gets zero points labelled
                 			// with this month until both have the same size. Example: a month with
                 			// only expenses adds one expense point, then one zero income point,
                 			// keeping the bars of each month at the same index.
                 			if(!fecha_sig.equals(fecha_ant)){
                 	    		//hemos cambiado de fecha agregamos un ceor valor
                 				 	//verificamos cual es la lista mas grande en el momento y agregamos las que faltan
                                    parte=907;
                 				 	int total_valores=0;
                 				 	if(lista_gast_mens_datos_ingresos.size()>total_valores)
                 				 		total_valores=lista_gast_mens_datos_ingresos.size();
                 				 	if(lista_gast_mens_datos_gastos.size()>total_valores)
                 				 		total_valores=lista_gast_mens_datos_gastos.size();
                 				 	
                 				 	for (int i = lista_gast_mens_datos_ingresos.size(); i < total_valores; i++) 
                 				 		lista_gast_mens_datos_ingresos.add(new Telerik_chart_data(nombre_encabezado,0));
                 				 	for (int i = lista_gast_mens_datos_gastos.size(); i < total_valores; i++) 
                 				 		lista_gast_mens_datos_gastos.add(new Telerik_chart_data(nombre_encabezado,0));
	            					// Income and expense restart at zero for the next month's
	            					// group.
	            					ingreso=0;
	            					gasto=0;
                 				}	
                 			fecha_ant=fecha_sig;
                 			parte=908;
                 		}

                 	}
    			}
    			parte=910;
    			if (cursor_gast_mes != null)
					cursor_gast_mes.close();
    			 	
            }
	        catch(Exception ex){
	            Mis_funciones.Registrar_error(TAG, ex, "onbackground gast mens parte="+parte,contexto_general);
	        }
   	    	parte=12;
            try
            {
                //CONSUMO VEHICULOS 
                Cursor cursor_cons_vehi = bd.MOVIMENTS_Obtener_ultimos_movs_gasofa(contexto_general, id_cuenta);
                if (cursor_cons_vehi != null) {
                    if (cursor_cons_vehi.moveToFirst() && cursor_cons_vehi.getCount() > 0) {
                    	
          			 	//Con cada categoria calculamos su consumo medio
                        while (cursor_cons_vehi.isAfterLast() == false) {
                        	String id_categoria	=cursor_cons_vehi.getString(cursor_cons_vehi.getColumnIndex("_id"));
                        	
        		       		 double[] datos_consumo;
        					// For each fuel category, result [0] goes to the average consumption
        					// list, [1] to the average cost list and [2] to the precision list; a
        					// category whose [0] is 0 is not listed.
        					datos_consumo = Mis_funciones.GASOFA_CALCULAR_GASTO_MEDIO(contexto_general,bd, cursor_cons_vehi.getString(cursor_cons_vehi.getColumnIndex("FECHA")),id_categoria);
        		       		 if(datos_consumo[0]!=0){
      		       		 	lista_consumo_vehiculo_cat_id.add(id_categoria);
        		       		 	lista_consumo_vehiculo_nombre.add(cursor_cons_vehi.getString(cursor_cons_vehi.getColumnIndex("nombre_cat")));
        		       		 	lista_consumo_vehiculo_icono.add(cursor_cons_vehi.getString(cursor_cons_vehi.getColumnIndex("icono_cat")));
        		       		 	lista_consumo_vehiculo_consumo_medio.add(Mis_funciones.Redondear_visual(datos_consumo[0],1));
        		       		 	lista_consumo_vehiculo_coste_medio.add(Mis_funciones.Redondear_visual(datos_consumo[1],1));
        		       		 	lista_consumo_vehiculo_precision.add(datos_consumo[2]);
        		       		 }
                        	cursor_cons_vehi.moveToNext();
                        }}
               }
		        if (cursor_cons_vehi != null)
			        cursor_cons_vehi.close();

            }
            catch(Exception ex){
            	Mis_funciones.Registrar_error(TAG, ex, "OnInBackground consumo vehiculos parte="+parte,contexto_general);
            }

        	parte=10;
            try
            {

                //ALARMAS DEUDAS
                Cursor cursor_alarmas_deudas = bd.DEUDAS_obtener_todos(id_cuenta, false,false,false,"FECHA_DESC",false);
                // Every debt row returned is loaded, in the "FECHA_DESC" order requested.
                if (cursor_alarmas_deudas != null) {
                    if (cursor_alarmas_deudas.moveToFirst() && cursor_alarmas_deudas.getCount() > 0) {
    		       		 // Se recorren todas las deudas mostrando lo adecuado
                        while (cursor_alarmas_deudas.isAfterLast() == false) {
                        	lista_deudas_prioridad.add(cursor_alarmas_deudas.getInt(cursor_alarmas_deudas.getColumnIndex("de_prioridad")));
                        	lista_deudas_deutor.add(cursor_alarmas_deudas.getString(cursor_alarmas_deudas.getColumnIndex("de_deutor")));
                        	lista_deudas_notas.add(cursor_alarmas_deudas.getString(cursor_alarmas_deudas.getColumnIndex("de_notas")));
                        	lista_deudas_tipo_deuda.add(cursor_alarmas_deudas.getInt(cursor_alarmas_deudas.getColumnIndex("de_tipo")));
                        	lista_deudas_cant_max.add(cursor_alarmas_deudas.getDouble(cursor_alarmas_deudas.getColumnIndex("de_cantidad")));
                        	lista_deudas_cant_pagada.add(cursor_alarmas_deudas.getDouble(cursor_alarmas_deudas.getColumnIndex("de_cantidad_pagada")));
                        	String fecha_exp = cursor_alarmas_deudas.getString(cursor_alarmas_deudas.getColumnIndex("de_fecha_expiracion"));
                           	if(fecha_exp==null)
                           		fecha_exp="";
                        	lista_deudas_fecha_exp.add(fecha_exp);
                        	lista_deudas_icono.add(cursor_alarmas_deudas.getString(cursor_alarmas_deudas.getColumnIndex("icono_cat")));
                        	
                        	cursor_alarmas_deudas.moveToNext();
                        }
                    	parte=2;
                    		
                    }
                }
                if (cursor_alarmas_deudas != null)
                    	cursor_alarmas_deudas.close();
                	
                	
                //ALARMAS PRESUPUESTOS
                Cursor cursor_alarmas_presupuestos = bd.PRESUPUESTOS_obtener_todos(id_cuenta,"",false);
                // For each budget, the maximum is rounded up to a whole number before the
                // percentage is worked out, so 99.2 counts as 100.
                if (cursor_alarmas_presupuestos != null) {
                    if (cursor_alarmas_presupuestos.moveToFirst()&& cursor_alarmas_presupuestos.getCount() > 0) {
                    	//REPASO LA LISTA DE PRESUPUESTOS
                        while (cursor_alarmas_presupuestos.isAfterLast() == false) {
                        	//CANTIDAD MAXIMA
                        	double grid_gasto_maximo			= (int)Math.ceil(cursor_alarmas_presupuestos.getDouble(cursor_alarmas_presupuestos.getColumnIndex("pres_maximo")));    
    		       		 	//GASTO TOTAL O ACTUAL    			  
  		       		 		parte=8;
      					 	String id	=cursor_alarmas_presupuestos.getString(cursor_alarmas_presupuestos.getColumnIndex("_id"));  
      					 	parte=8.1;
    		       		  	// Spent amount up to cal_presupuestos_fecha_sel, worked out by
    		       		  	// Mis_funciones for this budget id.
    		       		  	double grid_gastado_total = Mis_funciones.PRESUPUESTO_Calcular_gastado_total(id, cal_presupuestos_fecha_sel, bd);
    		       		 	//si se acumula cargamos el total
                		    parte=8.2;
                            String acumula	=cursor_alarmas_presupuestos.getString(cursor_alarmas_presupuestos.getColumnIndex("pres_se_acumula"));  
                            parte=8.3;
                            // When pres_se_acumula is "1", the limit becomes the accumulated total
                            // from PRESUPUESTO_Calcular_acumulado_total instead of the rounded
                            // single-period maximum.
                            if(acumula!=null && acumula.equals("1"))
                            	grid_gasto_maximo	= Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(id,cal_presupuestos_fecha_sel,bd);
                            
                            
                            //AHORA BUSCAMOS EL PORCENTAJE
                            parte=8.4;
    		       		 	// The spent percentage is floored: 80 spent against a limit of 120
    		       		 	// gives floor(66.67) = 66.
    		       		 	int grid_porcentaje=(int) Math.floor((grid_gastado_total*100)/grid_gasto_maximo);
    		       		 	double porcentaje_avisar=cursor_alarmas_presupuestos.getDouble(cursor_alarmas_presupuestos.getColumnIndex("pres_avisar_porcentaje"));

    		       		 	// A budget becomes an alert only when that percentage reaches
    		       		 	// pres_avisar_porcentaje; 66 against a threshold of 80 is left out.
    		       		 	if (grid_porcentaje>=porcentaje_avisar){
              			   	
	    		       		 	lista_presupuestos_tipo.add(cursor_alarmas_presupuestos.getInt(cursor_alarmas_presupuestos.getColumnIndex("pres_tipo")));
	    		       		 	lista_presupuestos_nombre.add(cursor_alarmas_presupuestos.getString(cursor_alarmas_presupuestos.getColumnIndex("pres_nombre")));
	    		       		 	// The list stores the pres_maximo column as read, not the rounded
	    		       		 	// or accumulated limit used for the percentage, and onPostExecute
	    		       		 	// prints this stored value.
	    		       		 	lista_presupuestos_maximo.add(cursor_alarmas_presupuestos.getDouble(cursor_alarmas_presupuestos.getColumnIndex("pres_maximo")));
	    		       		 	lista_presupuestos_gastado.add(grid_gastado_total);
	    		       		 	lista_presupuestos_porcentaje.add(grid_porcentaje);	  			   
              			 }
                        	cursor_alarmas_presupuestos.moveToNext();
                        }
                    }
                }
    			
                parte=12.1;
                if (cursor_alarmas_presupuestos != null)
                	cursor_alarmas_presupuestos.close();
                	
                parte=12.2;
                //ALARMAS CUPONES
                Cursor cursor_alarmas_cupones = bd.CUPONES_obtener_todos(id_cuenta, false,false,"");
                // Coupon rows for the account are copied field by field into the coupon lists, one
                // entry per row.
                if (cursor_alarmas_cupones != null) {
                    if (cursor_alarmas_cupones.moveToFirst() && cursor_alarmas_cupones.getCount() > 0) {
                    	parte=12.3;
    		       		 // Se recorren todos los cupones
                        while (cursor_alarmas_cupones.isAfterLast() == false) {
                        	lista_cupones_icono.add(cursor_alarmas_cupones.getString(cursor_alarmas_cupones.getColumnIndex("icono_cat")));
                        	lista_cupones_fabricante.add(cursor_alarmas_cupones.getString(cursor_alarmas_cupones.getColumnIndex("cup_fabricante")));
                        	lista_cupones_fecha_expiracion.add(cursor_alarmas_cupones.getString(cursor_alarmas_cupones.getColumnIndex("cup_fecha_expiracion")));
                        	lista_cupones_tipo_valor.add(cursor_alarmas_cupones.getString(cursor_alarmas_cupones.getColumnIndex("cup_tipo_valor")));
                        	lista_cupones_valor.add(cursor_alarmas_cupones.getDouble(cursor_alarmas_cupones.getColumnIndex("cup_valor")));
                        	lista_cupones_cantidad.add(cursor_alarmas_cupones.getDouble(cursor_alarmas_cupones.getColumnIndex("cup_cantidad")));
                        	cursor_alarmas_cupones.moveToNext();
                        }
                    	parte=22;                        	
                    }
                }
                
                if (cursor_alarmas_cupones != null)
                	cursor_alarmas_cupones.close();
            	
    		}
    		catch(Exception ex){
   				Mis_funciones.Registrar_error(TAG, ex, "OnInBackground alarmas parte="+parte,contexto_general);
    		}

            // This call sits outside the section try blocks, so a failure here skips the rating
            // data below and lands in the outer catch.
            dbl_gastos_medios= Mis_funciones.CALCULAR_Gastos_medios(contexto_general, incluir_transferencias, id_cuenta, bd);
               
            // A null or empty value means the rating row has never been shown for this install.
            mostrado_votacion				= bd.OPCIONS_obtener_campo("MOSTRADO_VOTACION_2", "","op_fecha_hora","Menu_cuenta_new");
            cantidad_movimientos_hechos		= bd.MOVIMENTS_cantidadFilas(id_cuenta,"");
             
	        }
    		catch(Exception ex){
   				Mis_funciones.Registrar_error(TAG, ex, "doInBackground parte="+parte,contexto_general);
    		}
        	
        	return null;
        } 
        
		@Override
		protected void onPostExecute(String result) {
			double parte=0;
			try{
				// The flag is cleared first, so later resumes skip the refresh even when a section
				// below fails.
				Variables_globales.menu_cuenta_new_actualizar=false;
	           	LinearLayout_layout_espera.setVisibility(View.GONE);
           		LinearLayout_layout_scrollview.setVisibility(View.VISIBLE);
           		
            	//BUSCAMOS LAS GANANICAS Y PERDIDAS DEL DIA
				try{
					// With no income and no expense today the whole block is hidden; otherwise
					// each side is shown only when greater than zero.
					if(ingreso_hoy==0 && gasto_hoy==0){
						layout_estadisticas_hoy.setVisibility(View.GONE);
					}
					else{
						layout_estadisticas_hoy.setVisibility(View.VISIBLE);
						if(ingreso_hoy>0){
							TextView_estadisticas_hoy_ingreso.setText(moneda_antes+Mis_funciones.Redondear_visual(ingreso_hoy, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
							TextView_estadisticas_hoy_ingreso.setVisibility(View.VISIBLE);
						}
						else
							TextView_estadisticas_hoy_ingreso.setVisibility(View.GONE);
						if(gasto_hoy>0){
							TextView_estadisticas_hoy_gasto.setText(moneda_antes+Mis_funciones.Redondear_visual(gasto_hoy, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
							TextView_estadisticas_hoy_gasto.setVisibility(View.VISIBLE);
						}
						else
							TextView_estadisticas_hoy_gasto.setVisibility(View.GONE);
					}
				}
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute ganancias perdidas hoy parte="+parte,contexto_general);
				}             	
												
              	parte=1;
				try{
	           		// The last-sync row appears only for online accounts; it first shows the
	           		// unknown text, replaced when ULT_SYNC parses with formatter_hora.
	           		if(compte_es_online){
	           			parte=1.1;
	           			LinearLayout_fila_online.setVisibility(View.VISIBLE);
	           			
	           			//buscamos la hora que se hizo el ultimo sync
            			texto_ult_sync.setText(getResources().getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe));
            			if(!(fecha_ult_sync_str==null || fecha_ult_sync_str.equals(""))){
            				parte=1.2;
	            			try{
	            				Calendar fecha_ult_sync	= Calendar.getInstance();
	            				fecha_ult_sync.setTime(formatter_hora.parse(fecha_ult_sync_str));
 		            			texto_ult_sync.setText(Mis_funciones.Formato_fecha_visual(fecha_ult_sync,null, true,"TODO"));
	            			}
	            			catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "ERROR al convertir la fecha de la ultima sync ",contexto_general);}
            			}
	            	}
	           		else{
	           			parte=1.3;
	           			LinearLayout_fila_online.setVisibility(View.GONE);
	           		}

            		// "LOCAL" and "MANUAL" backup methods always show the backup warning; the
            		// "DROPBOX" method shows a failure warning only after repeated errors.
            		parte=2;
																														
	           		//CUIDADOS SOBRE EL BACKUP LOCAL
	           		if (backup_metodo.equals("LOCAL") || backup_metodo.equals("MANUAL")){
	           			TextView_cuidado_backup_local_dropbox.setText(R.string.BACKUPS_Cuidado);
	           			LinearLayout_cuidado_backup_local.setVisibility(View.VISIBLE);
	           		}
	           		//CUIDADO SOBRE EL BACKUP CON DROPBOX
	           		else if(backup_metodo.equals("DROPBOX")){
	           			//Leemos los errores que hemos acumulado; avisamos si son mas de 3
	           			String errores= bd.OPCIONS_obtener_campo("DROPBOX_ERRORES", "", "op_dato1_str", "Servicio_errores_dropbox");
	           			if(errores!=null && !errores.equals("")){
	           				int cantidad_errores=Integer.parseInt(errores);
	           				if (cantidad_errores>3){
	           					LinearLayout_cuidado_backup_local.setVisibility(View.VISIBLE);
	           					TextView_cuidado_backup_local_dropbox.setText(R.string.Backup_dropbox_fallando);
	           				}
	           			}
	           		}
	           		//CUIDADOS ONLINE SIN PREMIUM
	        		bd.OPCIONS_obtener_campo("ONLINE_SIN_PREMIUM", "", "op_dato1_str", "Servicio_errores_ online sin premium 2");
	           		LinearLayout_cuidado_online_no_premium.setVisibility(View.GONE);
						
				}
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute operaciones_simples parte="+parte,contexto_general);
				}             	
				
				// The income series was padded to the length of the expense series, so its size
				// alone tells whether any month exists.
				try{
					//Gastos del mes
					if(lista_gast_mens_datos_ingresos.size()<=0){
						Texto_ultimos_dos_meses_titulo.setVisibility(View.GONE);
						layout_grafico_ultimo_mes.setVisibility(View.GONE);
		           	}
		           	else{
		           		// A new chart is built on every refresh and replaces whatever chart the
		           		// layout held.
		           		Texto_ultimos_dos_meses_titulo.setVisibility(View.VISIBLE);
		           		layout_grafico_ultimo_mes.setVisibility(View.VISIBLE);
							
		        		//Creamos CHARTS VIEW
		        		bar_gast_mens_chartView = new RadCartesianChartView(Menu_cuenta_new.this);

		            	//CREAMOS LAS LINEAS
		    		    BarSeries bar_gast_mens_Series_ingresos = new BarSeries();
		    		    BarSeries bar_gast_mens_Series_gastos = new BarSeries();
		                
		    		    bar_gast_mens_Series_ingresos.setLegendTitle(getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS));
		    		    bar_gast_mens_Series_gastos.setLegendTitle(getResources().getString(R.string.Categorias_anadir_spinner_GASTOS));

			    		// The same two bindings are shared by both series: the category is the
			    		// month label and the value is the amount.
			    		DataPointBinding dataPointBinding_1 = new DataPointBinding() {
										            	@Override
										            	public Object getValue(Object dataItem) {
										            		return ((Telerik_chart_data) dataItem).getMonth();
										            	}
										        	};
			    		DataPointBinding dataPointBinding_2 = new DataPointBinding() {
										            	@Override
										            	public Object getValue(Object dataItem) throws IllegalArgumentException {
										            		return ((Telerik_chart_data) dataItem).getResult();
										            	}
										        	};
								        	
								        	
						bar_gast_mens_Series_ingresos.setCategoryBinding(dataPointBinding_1);
	    			    bar_gast_mens_Series_ingresos.setValueBinding(dataPointBinding_2);
					    bar_gast_mens_Series_gastos.setCategoryBinding(dataPointBinding_1);
					    bar_gast_mens_Series_gastos.setValueBinding(dataPointBinding_2);
						
					    parte=5;
						// Palette entries for the bar series family are added in the order green,
						// red, blue; the income series is added to the chart before the expense
						// series.
						ChartPalette customPalette = new ChartPalette();

					    PaletteEntryCollection collection = new PaletteEntryCollection();
				    	
					    collection.setFamily(bar_gast_mens_Series_ingresos.paletteFamily());
	
						final PaletteEntry entry0 = new PaletteEntry(getResources().getColor(R.color.green_gradientS));
					    collection.add(entry0);
						final PaletteEntry entry1 = new PaletteEntry(getResources().getColor(R.color.red_gradientS));
					    collection.add(entry1);
						final PaletteEntry entry2 = new PaletteEntry(getResources().getColor(R.color.blue_gradientS));
					    collection.add(entry2);
	
					    customPalette.seriesEntries().add(collection);
					    bar_gast_mens_chartView.setPalette(customPalette);
						    

						CategoricalAxis horizontalAxis = new CategoricalAxis();
					    horizontalAxis.setLabelSize(26.0f);
					    horizontalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);

						LinearAxis verticalAxis = new LinearAxis();
					    verticalAxis.setLabelSize(18.0f);
					    
						parte=8;
						bar_gast_mens_chartView.setHorizontalAxis(horizontalAxis);
				        bar_gast_mens_chartView.setVerticalAxis(verticalAxis);
				        verticalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
				        verticalAxis.setLabelValueToStringConverter(new Function<Object,String>() {
						            public String apply(Object argument) {
						                try {
						                	MajorTickModel model = (MajorTickModel) argument;
						                	Double value = model.value();
						                	return Mis_funciones.Redondear_visual(value,0);
						                }
						                catch (Exception ncie) {
											Mis_funciones.Registrar_error(TAG, ncie, "apply",contexto_general);
						                }
						                return null;
						            }
						        });
				        bar_gast_mens_Series_ingresos.setData(lista_gast_mens_datos_ingresos);
					    bar_gast_mens_Series_gastos.setData(lista_gast_mens_datos_gastos);
					    bar_gast_mens_chartView.getSeries().add(bar_gast_mens_Series_ingresos);
					    bar_gast_mens_chartView.getSeries().add(bar_gast_mens_Series_gastos);
						

				        // CLUSTER places a month's income and expense bars side by side rather
				        // than stacked.
				        bar_gast_mens_Series_ingresos.setCombineMode(ChartSeriesCombineMode.CLUSTER);
				        bar_gast_mens_Series_ingresos.setAreBarsRounded(false);
				        bar_gast_mens_Series_ingresos.setRoundBarsRadius(2);
				        bar_gast_mens_Series_gastos.setCombineMode(ChartSeriesCombineMode.CLUSTER);
				        bar_gast_mens_Series_gastos.setRoundBarsRadius(2);
				        bar_gast_mens_Series_gastos.setAreBarsRounded(false);
	                            		
		        		parte=8.1;
		        		layout_grafico_ultimo_mes.removeAllViews();
				        layout_grafico_ultimo_mes.addView(bar_gast_mens_chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				        
				        
				        ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
						// Single selection: tapping a bar shows a short toast with the month label
						// and the amount, wrapped in the account currency.
						selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
						selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
					        @Override
					        public void onSelectionChanged(ChartSelectionContext ev) {
					        	try{
					        		for(DataPoint point : ev.selectionBehavior().selectedDataPoints()){
						        		Telerik_chart_data valor = (Telerik_chart_data)point.getDataItem();
							        	
						        		String valor_dato=Mis_funciones.Redondear_visual(valor.getResult(), Variables_globales.CANTIDAD_DECIMALES);
							        		
						        		Toast.makeText(Menu_cuenta_new.this.contexto_general, moneda_antes+valor.getMonth()+" "+valor_dato+moneda_despues,  Toast.LENGTH_SHORT).show(); 
						        	}
					        	}
					        	catch(Exception ex){
									Mis_funciones.Registrar_error(TAG, ex, "onSelectionChanged",contexto_general);
					        	}
								
					        }
						});
						bar_gast_mens_chartView.getBehaviors().add(selectionBehavior);   	
		           	}
				}//TRY
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute gastos_mensuales parte="+parte,contexto_general);
				}             	

              	//alarmas deudas
                try{
					// The count is the number of debt rows loaded, and any debt makes the shared
					// alert area visible.
					if(lista_deudas_prioridad.size()>0){
						alarmas_layout_deudas.setVisibility(View.VISIBLE);
						alarmas_texto_cant_deudas.setText(Integer.toString(lista_deudas_prioridad.size()));
	
						alarmas_layout_principal.setVisibility(View.VISIBLE);
						
					}
					else{
						alarmas_layout_deudas.setVisibility(View.GONE);
						alarmas_texto_cant_deudas.setText("0");
					}
	                parte=3;
					//DIBUJAMOS CADA DEUDA
	                for (int i = 0; i < lista_deudas_prioridad.size(); i++) { 
    	                parte=4;
  	                   	
  	                   	// Each row is inflated without being attached, so it can be filled before
  	                   	// addView puts it in the detail panel.
  	                   	LinearLayout item = (LinearLayout)inflater.inflate( R.layout.deudas_admin_grid, alarmas_layout_deudas, false);                                        
	        			final LinearLayout layout_subtotales = (LinearLayout) item.findViewById(R.id.Deudas_admin_layout_subtotales);
	        			// The subtotal part of the shared debt row layout is hidden in this
	        			// compact list.
	        			layout_subtotales.setVisibility(View.GONE);

	        			ImageView image_prioridad = (ImageView)item.findViewById(R.id.Deudas_admin_grid_colIconoPrioridad);
                    	// Priority 1 uses the green circle, 5 the yellow one, and any other value
                    	// the red one.
                    	if(lista_deudas_prioridad.get(i)==1)
	                    	image_prioridad.setImageDrawable(getResources().getDrawable(R.drawable.circulo_verde));
	                    else if(lista_deudas_prioridad.get(i)==5)
	                    	image_prioridad.setImageDrawable(getResources().getDrawable(R.drawable.circulo_amarillo));
	                    else
	                    	image_prioridad.setImageDrawable(getResources().getDrawable(R.drawable.circulo_rojo));

                    	//NOMBRE DEL DEUTOR
	                    parte=4.1;
	                    TextView texto_deutor = (TextView) item.findViewById(R.id.Deudas_admin_grid_colDeutor);
	                    texto_deutor.setText(lista_deudas_deutor.get(i).toString());
	                    texto_deutor.setTextColor(Variables_globales.color_letra_defecto);

	                    //FECHA  EXPIRACION
	                    parte=4.11;
	                    TextView texto_notas = (TextView) item.findViewById(R.id.Deudas_admin_grid_colNotas);
                    	parte=4.2;
                    	String fecha_expiracion = lista_deudas_fecha_exp.get(i).toString();
	                   	parte=4.22;
                    	String notas = "";
                    	if(lista_deudas_notas.get(i)!=null)
                    		notas =lista_deudas_notas.get(i).toString();
                    	parte=4.3;
	                    // The notes line shows expiry text and notes joined by ".", expiry only,
	                    // notes only, or is hidden when both are empty.
	                    if((notas!=null && !notas.equals("")) || (fecha_expiracion!=null && !fecha_expiracion.equals(""))){
	                    	if(!fecha_expiracion.equals("")){
	                    		fecha_expiracion=getResources().getString(R.string.Servicio_notificacion_deudas_expira_en)+" "+Mis_funciones.Formato_fecha_visual(null, fecha_expiracion,false,"FECHA");
	                    		if(notas.equals(""))
	                    			texto_notas.setText(fecha_expiracion);
	                    		else
	                    			texto_notas.setText(fecha_expiracion+"."+notas);
	                    	}
	                    	else{
	                    		texto_notas.setText(notas);
	                    	}
	                    	texto_notas.setVisibility(View.VISIBLE);
	                    }
	                    else
	                    	texto_notas.setVisibility(View.GONE);
                    	texto_deutor.setTextSize(14);
                    	texto_notas.setTextSize(12);

	                    //IMAGENES
	                    parte=5.3;
	                    ImageView imagen = (ImageView)item.findViewById(R.id.Deudas_admin_grid_colIconoCategoria);
                       	parte=5.1;
	                    String nombre_drawable="icono_default";

                    	if(lista_deudas_icono.get(i)!=null)
	                    	nombre_drawable=lista_deudas_icono.get(i).toString();
                    	
                    	parte=5.2;
	                    // Icon fallback: a null, empty or "???" name becomes icono_default; a name
	                    // with no drawable gives getIdentifier 0 and icono_default is tried; if
	                    // that is also 0 the image stays as inflated.
	                    if(nombre_drawable==null || nombre_drawable.equals("") || nombre_drawable.equals("???"))
	                    	nombre_drawable="icono_default";
	                    
	                    int id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
	                    if(id_drawable==0){
	                    	nombre_drawable="icono_default";
	                    	id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
	                    }
	                    if(id_drawable!=0)
	                    		imagen.setImageDrawable(contexto_general.getResources().getDrawable(id_drawable));
                    	
                    	parte=6;
	                    int tipo_deuda=lista_deudas_tipo_deuda.get(i);
	                    TextView texto_grande = (TextView) item.findViewById(R.id.Deudas_admin_grid_colCantidad_grande);
	                    TextView texto_pequeno = (TextView) item.findViewById(R.id.Deudas_admin_grid_colCantidad_pequena);
	                    
	                    double cantidad_max=lista_deudas_cant_max.get(i);
	                    double cantidad_pagada=lista_deudas_cant_pagada.get(i);
	                    
	                    texto_pequeno.setTextSize(12);
	                    texto_grande.setTextSize(14);
	                    // Nothing paid shows the full amount and hides the small text; otherwise
	                    // the large text shows what remains and the small text paid/total.
	                    // Example: max 100 and paid 99.5 give ceil(0.5) = 1, so 0.5 is shown; paid
	                    // 100 gives 0 and the paid label.
	                    if(cantidad_pagada==0){
	                    	texto_grande.setText(moneda_antes+Mis_funciones.Redondear_visual(cantidad_max,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                    	texto_pequeno.setVisibility(View.GONE);
	                    }
	                    else{
	                    	texto_pequeno.setVisibility(View.VISIBLE);
	                    	if(Math.ceil(cantidad_max-cantidad_pagada)==0)
	                    		texto_grande.setText(getResources().getString(R.string.Deudas_anadir_pagada));
	                    	else
	                    		texto_grande.setText(moneda_antes+Mis_funciones.Redondear_visual(cantidad_max-cantidad_pagada,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                    	
	                    	texto_pequeno.setText(moneda_antes+Mis_funciones.Redondear_visual(cantidad_pagada,Variables_globales.CANTIDAD_DECIMALES)+"/"+Mis_funciones.Redondear_visual(cantidad_max,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                    }
                    	parte=7;
	                    // Debt type 0 is coloured red and any other type green, on both amount
	                    // texts.
	                    if(tipo_deuda==0){
	                    	texto_grande.setTextColor(contexto_general.getResources().getColor(R.color.red_gradientS));
	                    	texto_pequeno.setTextColor(contexto_general.getResources().getColor(R.color.red_gradientS));
	                    }
	                    else{
	                    	texto_grande.setTextColor(contexto_general.getResources().getColor(R.color.green_gradientE));
	                    	texto_pequeno.setTextColor(contexto_general.getResources().getColor(R.color.green_gradientE));
	                    }
	                    
                    	//CONTROL DE CLICK CORTO SOBRE EL ELEMENTO
                		item.setOnClickListener(new View.OnClickListener()
                		{
                            // Tapping any debt row opens the debt admin screen, not the particular
                            // debt.
                            public void onClick(View v) {
    	    					Intent intent = new Intent(v.getContext(), Deudas_admin.class);
   		           				startActivity(intent);
        		    		}
						});
                		
                    	parte=8;
                		alarmas_layout_deudas_detalle.addView(item);
                		parte=9;
	                }
                	parte=10;
		        	

				}//TRY
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute alarmas deudas parte="+parte,contexto_general);
				}             	
				 
              	//alarmas presupuestos	      	  
                try{
    			  	// Unlike debts, budget details are shown open as soon as any budget alert
    			  	// exists.
    			  	if(lista_presupuestos_tipo.size()>0){
    			  		alarmas_layout_principal.setVisibility(View.VISIBLE);
    			  		alarmas_layout_presupuestos.setVisibility(View.VISIBLE);
    			  		alarmas_layout_presupuestos_detalle.setVisibility(View.VISIBLE);
    			  		alarmas_texto_cant_presupuestos.setText(Integer.toString(lista_presupuestos_tipo.size()));
    			  	}
    			  	else{
    			  		alarmas_layout_presupuestos.setVisibility(View.GONE);
    			  		alarmas_layout_presupuestos_detalle.setVisibility(View.GONE);
   			  			alarmas_texto_cant_presupuestos.setText("0");
    			  	}

                	//CARGAMOS LOS PRESUPUESTOS EN EL GRID
                	for (int i = 0; i < lista_presupuestos_tipo.size(); i++) { 
                		
            			parte=14;
                		//crear fila
  		              LinearLayout item = (LinearLayout)inflater.inflate( R.layout.presupuestos_admin_grid, alarmas_layout_presupuestos, false);                                        
    		       		 	              
                		//IMAGEN
                		ImageView imagen_tipo = (ImageView)item.findViewById(R.id.Presupuestos_admin_grid_colTipo);
                		int tipo=lista_presupuestos_tipo.get(i);
         			  	// Budget types 0 to 5 each pick a calendar icon; any other type keeps the
         			  	// icon from the layout.
         			  	if(tipo==0)
         			  		imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_7));
         			  	else if(tipo==1)
         			  		imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_31));
         			  	else if(tipo==2)
         			  		imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_365));
         			  	else if(tipo==3)
         			  		imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendario_grid_infinito));
         			  	else if(tipo==4)
         			  		imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendar_60));
         			  	else if(tipo==5)
         			  		imagen_tipo.setImageDrawable(getResources().getDrawable(R.drawable.calendar_90));

    			  		// Y SUS DATOS
                		TextView Texto_nombre = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_colNombre);
                		Texto_nombre.setText(lista_presupuestos_nombre.get(i).toString());
                		// LA BARRA DE PROGRESO
    	                parte=15;
                		ProgressBar progress_bar = (ProgressBar) item.findViewById(R.id.Presupuestos_admin_grid_colProgress);
                		progress_bar.setProgress(0);
                		progress_bar.setMax(100);
                		int grid_porcentaje=lista_presupuestos_porcentaje.get(i);       		
                		
                		Rect bounds;// need to cache this because of resize
         				bounds=progress_bar.getProgressDrawable().getBounds();// need to cache this
                		// Bar colour: below 50 percent green, below 75 blue, 75 and above red; the
                		// percentage text below uses the same thresholds.
                		if(grid_porcentaje<50)
                			progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_green));
                		else if(grid_porcentaje<75)
                			progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_blue));
                		else
                			progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_red));
                		
                		progress_bar.getProgressDrawable().setBounds(bounds);// re-apply so does not override the new style

    	                parte=16;
                		// ProgressBar clamps progress to its max of 100, so an overspent budget
                		// shows a full bar while the text still shows the real percentage.
                		progress_bar.setProgress(grid_porcentaje);

    	                parte=7;
                		
                		
                		//DETALLE GASTADO SOBRE EL TOTAL
                		TextView detalle_gastado = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_colDetalleGastado);
         			  	
         			  	//PORCENTAJE
         			  	TextView Texto_porcentaje_total = (TextView) item.findViewById(R.id.Presupuestos_admin_grid_colPorcentajeGastado);
         			  	Texto_porcentaje_total.setText(Integer.toString(grid_porcentaje)+"%");
                		if(grid_porcentaje<50)
                			Texto_porcentaje_total.setTextColor(getResources().getColor(R.color.green_gradientE));
                		else if(grid_porcentaje<75)
                			Texto_porcentaje_total.setTextColor(getResources().getColor(R.color.blue_gradientS));
                		else
                			Texto_porcentaje_total.setTextColor(getResources().getColor(R.color.red_gradientS));
         			  	//DETALLE GASTADO SOBRE EL TOTAL
                		double grid_gastado_total = lista_presupuestos_gastado.get(i);
                		double grid_gasto_maximo= lista_presupuestos_maximo.get(i);

                		detalle_gastado.setText(moneda_antes+Mis_funciones.Redondear_visual(grid_gastado_total,Variables_globales.CANTIDAD_DECIMALES)+"/"+Mis_funciones.Redondear_visual(grid_gasto_maximo,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);

                		//CONTROL DE CLICK CORTO SOBRE EL ELEMENTO
        		    	item.setOnClickListener(new View.OnClickListener(){
        		            @Override
        		            public void onClick(View v) {
		                		Intent intent = new Intent(v.getContext(), Presupuestos_admin.class);
		           				startActivity(intent);
        		            }
        		        });

    	                parte=18;
		           		alarmas_layout_presupuestos_detalle.addView(item);
    	                parte=19;
                	
                	}
    			  	
				}//TRY
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute alarmas presupuestos parte="+parte,contexto_general);
				}             	
     

              	//ALARMAS CUPONES	      	  
                try{
			  	// Coupon details start collapsed and are emptied before refilling; the count shows
			  	// how many coupon rows were loaded.
			  	if(lista_cupones_icono.size()>0){
			  		alarmas_layout_cupones.setVisibility(View.VISIBLE);
			  		alarmas_layout_cupones_detalle.setVisibility(View.GONE);
			  		alarmas_layout_cupones_detalle.removeAllViews();
				    alarmas_layout_principal.setVisibility(View.VISIBLE);
			  		alarmas_texto_cant_cupones.setText(Integer.toString(lista_cupones_icono.size()));
			  	}
			  	else{
			  		alarmas_layout_cupones.setVisibility(View.GONE);
		  			alarmas_texto_cant_cupones.setText("0");
			  	}

                parte=23;
				//DIBUJAMOS CADA CUPON
                for (int i = 0; i < lista_cupones_icono.size(); i++) { 
  	                parte=24;
	                   	
	                LinearLayout item = (LinearLayout)inflater.inflate( R.layout.cupones_admin_grid, alarmas_layout_cupones, false);                                        

                    //FABRICANTE
                    TextView texto_fabricante = (TextView) item.findViewById(R.id.Cupones_admin_grid_colFabricante);
                    texto_fabricante.setText(lista_cupones_fabricante.get(i).toString());
                    texto_fabricante.setTextSize(14);

                    //IMAGENES
                    ImageView imagen_icono = (ImageView)item.findViewById(R.id.Cupones_admin_grid_colIconoCategoria);
                    String nombre_drawable="icono_default";
                	if(lista_cupones_icono.get(i)!=null)
                		nombre_drawable=lista_cupones_icono.get(i).toString();

                	if(nombre_drawable.equals("") || nombre_drawable.equals("???"))
                		nombre_drawable="icono_default";
                	// Same icon fallback as the debt rows: unknown names resolve to icono_default,
                	// and a still-missing drawable leaves the image as inflated.
                	int id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
                	if(id_drawable==0){
                		nombre_drawable="icono_default";
                		id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
                	}
                	if(id_drawable!=0)
                		imagen_icono.setImageDrawable(contexto_general.getResources().getDrawable(id_drawable));
                	
                    //FECHA  EXPIRACION
                    TextView texto_fecha_expr = (TextView) item.findViewById(R.id.Cupones_admin_grid_colFechaExpedicion);
                	String fecha = lista_cupones_fecha_expiracion.get(i).toString();
                	// Expiry dates are reformatted for display and prefixed with the same expiry
                	// text the debt rows use.
                	fecha=Mis_funciones.Formato_fecha_visual(null, fecha,false,"FECHA");
                	texto_fecha_expr.setText(getResources().getString(R.string.Servicio_notificacion_deudas_expira_en)+" "+fecha);

                	//VALORES
                    TextView texto_grande = (TextView) item.findViewById(R.id.Cupones_admin_grid_colValor_grande);
    				String tipo_valor=lista_cupones_tipo_valor.get(i).toString();
                    String string_final = tipo_valor,string_inicial="";
                    
                	// "MONEDA" coupons are printed with the currency symbol; any other tipo_valor
                	// text is placed after the value as it stands.
                	if(tipo_valor.equals("MONEDA")){
                		string_final=moneda_despues;
                		string_inicial=moneda_antes;
                	}
                	
                	double valor=lista_cupones_valor.get(i);
                	texto_grande.setText(string_inicial+Mis_funciones.Redondear_visual(valor,Variables_globales.CANTIDAD_DECIMALES)+string_final);

                	//CANTIDAD
                    TextView texto_cantidad = (TextView) item.findViewById(R.id.Cupones_admin_grid_colCantidad_pequena);
            		// The count is appended as a Double, so it prints with a decimal point, for
            		// example 2.0.
            		texto_cantidad.setText(getResources().getString(R.string.Cupones_anadir_cantidad)+": "+lista_cupones_cantidad.get(i));
			  		    
                	//CONTROL DE CLICK CORTO SOBRE EL ELEMENTO
   	    			item.setOnClickListener(new View.OnClickListener()
    	    		{
                            public void onClick(View v) {
		                		Intent intent = new Intent(v.getContext(), Cupones_admin.class);
		           				startActivity(intent);
		    		}
		    });

            		
                	parte=28;
            		alarmas_layout_cupones_detalle.addView(item);
                	parte=29;
                }
                                                            
			  	}//TRY
			  	catch(Exception ex){
			  		Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute alarmas cupones parte="+parte,contexto_general);
			  	}             	

                parte=2;
            	try{
                    // The year-end balance is green only above zero; zero and negative balances
                    // are red.
                    texto_saldo_final.setText(moneda_antes+Mis_funciones.Redondear_visual(saldo_final_cuenta,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
                    
                    if(saldo_final_cuenta>0)
                    	texto_saldo_final.setTextColor(Menu_cuenta_new.this.contexto_general.getResources().getColor(R.color.green_gradientE));
                    else
                    	texto_saldo_final.setTextColor(Menu_cuenta_new.this.contexto_general.getResources().getColor(R.color.red_gradientS));
            	}
     			 catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnPostExecute saldo final parte="+parte,contexto_general);} 

				parte=3;
				//TOP CATEGORIES LAYOUT
				try{
					// With no categories the section keeps the hidden state set in onPreExecute.
					if(lista_iconos.size()>0){
						layout_grafico_top_categories.setVisibility(View.VISIBLE);
						Texto_top_categories_titulo.setVisibility(View.VISIBLE);
					}
					
					//cada vez dibujamos una fila
               		for (int i = 0; i < lista_iconos.size() && i<cantidad_filas_max_top_cat; i++) {

         				// Rows follow cursor order and stop at cantidad_filas_max_top_cat, five
         				// rows.
         				LinearLayout item = (LinearLayout)inflater.inflate( R.layout.menu_cuenta_grid_top_categories, layout_grafico_top_categories, false);                                        

         				//  Iconos
                       	ImageView ImageView_icono = (ImageView)item.findViewById(R.id.Menu_cuenta_grid_top_categories_colIcono);

                       	//Cantidades
                       	TextView TextView_cantidad 	 = (TextView) item.findViewById(R.id.Menu_cuenta_grid_top_categories_colCantidad);
                       	
                       	//Nombres
                       	TextView TextView_cat_nombre  = (TextView) item.findViewById(R.id.Menu_cuenta_grid_top_categories_colNombre);
                       	TextView_cat_nombre.setText(lista_nombres.get(i).toString());

                		// The icon name goes straight to getIdentifier, a missing drawable falls
                		// back to icono_default, and the result is set as background rather than
                		// image.
                		int id_drawable = getResources().getIdentifier(lista_iconos.get(i).toString(), "drawable", package_name);
                        if(id_drawable==0){
                        	id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
                        }
                        if(id_drawable!=0)
                        	ImageView_icono.setBackgroundResource(id_drawable);
                    	
                        
                        // "1" marks income and is drawn green; any other value is drawn red.
                        if(lista_gasto_ingreso.get(i).toString().equals("1")){
                           	TextView_cat_nombre.setTextColor(Menu_cuenta_new.this.getResources().getColor(R.color.green_gradientE));
                			TextView_cantidad.setTextColor(Menu_cuenta_new.this.getResources().getColor(R.color.green_gradientE));
                        }
                        else{
                        	TextView_cat_nombre.setTextColor(getResources().getColor(R.color.red_gradientS));
                			TextView_cantidad.setTextColor(Menu_cuenta_new.this.getResources().getColor(R.color.red_gradientS));
                        }
                		TextView_cantidad.setText(moneda_antes+Mis_funciones.Redondear_visual(lista_cantidad.get(i),Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
               		
               			layout_grafico_top_categories.addView(item);
               		}
               	}
				catch(Exception ex){
   					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute top categories parte="+parte,contexto_general);
				}             	
	

              	
				//CONSUMO VEHICULOS
				parte=4;
             	try{
	               		
					// The vehicle section is shown only when at least one category has a non-zero
					// average; otherwise title and list are hidden.
					if(lista_consumo_vehiculo_cat_id.size()>0){
						texto_consumo_vehiculos_titulo.setVisibility(View.VISIBLE);
						LinearLayout_layout_consumo_vehiculos.setVisibility(View.VISIBLE);
						for (int i = 0; i < lista_consumo_vehiculo_cat_id.size(); i++) {
	    	                parte=4.1;
	    					LinearLayout item = (LinearLayout)inflater.inflate( R.layout.moviments_admin_grid_gasofa_solo, LinearLayout_layout_consumo_vehiculos, false);                                        

	    					
		               		// Y SUS DATOS
	                		TextView Texto_nombre = (TextView) item.findViewById(R.id.Moviments_admin_grid_gasofa_solo_colNombre);
	                		Texto_nombre.setText(lista_consumo_vehiculo_nombre.get(i).toString());
	                			
	                		ImageView ImageView_icono = (ImageView) item.findViewById(R.id.Moviments_admin_grid_gasofa_solo_colIcono);
		                		
		            		int id_drawable = getResources().getIdentifier(lista_consumo_vehiculo_icono.get(i).toString(), "drawable", package_name);
		                    if(id_drawable==0){
		                    	id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
		                    }
		                    if(id_drawable!=0)
		                    	ImageView_icono.setBackgroundResource(id_drawable);
		                    
	    	                parte=4.2;
	  	                    TextView Texto_consumo_medio = (TextView) item.findViewById(R.id.Moviments_admin_grid_gasofa_solo_col_Gasofa_ConsumoMedio);
	  	                    Texto_consumo_medio.setText(lista_consumo_vehiculo_consumo_medio.get(i).toString());
	    	                
	  	                    
	    	                TextView Texto_precio_medio = (TextView) item.findViewById(R.id.Moviments_admin_grid_gasofa_solo_col_Gasofa_precio_medio);
	  	                    // The cost text gets the currency and then "/100" appended after it.
	  	                    Texto_precio_medio.setText(moneda_antes+lista_consumo_vehiculo_coste_medio.get(i).toString()+moneda_despues+"/100");

	    	                TextView Texto_precision = (TextView) item.findViewById(R.id.Moviments_admin_grid_gasofa_solo_col_Gasofa_precision);
	  	                    Texto_precision.setText(Mis_funciones.Redondear_visual(lista_consumo_vehiculo_precision.get(i),1)+" %");
	    	                parte=4.3;
	    	                double porcentaje=lista_consumo_vehiculo_precision.get(i);
		                	// Precision below 30 is red, below 70 blue, otherwise green.
		                	if(porcentaje<30){
		                		Texto_precision.setTextColor(getResources().getColor(R.color.red_gradientS));
		                	}
		                	else if(porcentaje<70){
		                		Texto_precision.setTextColor(getResources().getColor(R.color.blue_gradientS));
		                	}
		                	else{
		                		Texto_precision.setTextColor(getResources().getColor(R.color.green_gradientS));
		                	}


			                LinearLayout_layout_consumo_vehiculos.addView(item);
	                    
						}
					}
		        	else{
		        		texto_consumo_vehiculos_titulo.setVisibility(View.GONE);
		        		LinearLayout_layout_consumo_vehiculos.setVisibility(View.GONE);
		        	}
				}
				catch(Exception ex){
					Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute consumo vehiculos parte="+parte,contexto_general);
				}             	
		
			
				//OBJETIVOS
				parte=5;
            	try{
	            	double gasto_total,
                    porcentaje_ahorrado,
                    ahorro_deseado,
                    gasto_maximo_x_mes,
                    gasto_mes,
                    porcentaje_ahorrado_mes;
	            	// One row per goal; with no goals the title and area are hidden.
	            	if(lista_objetivos_nombre.size()>0){
	            		texto_grafico_objetivos.setVisibility(View.VISIBLE);
						layout_grafico_objetivos.setVisibility(View.VISIBLE);
						for (int i = 0; i < lista_objetivos_nombre.size(); i++) {
	    			  	
							LinearLayout item = (LinearLayout)inflater.inflate( R.layout.objetivos_admin_grid, layout_grafico_objetivos, false);                                        

		
			  				TextView Texto_nombre = (TextView) item.findViewById(R.id.Objetivos_admin_grid_colNombre);
			  				Texto_nombre.setText(lista_objetivos_nombre.get(i).toString());
		
			  				//FILTROS %
			  				String fecha_ini=lista_objetivos_fecha_ini.get(i).toString();
	                    	String fecha_fin=lista_objetivos_fecha_fin.get(i).toString();
	                    	ahorro_deseado=lista_objetivos_cantidad_objetivo.get(i);
	                    		                    	
	            			TextView texto_fecha = (TextView)item.findViewById(R.id.Objetivos_admin_grid_colFechas);
	            			String fecha_ini_str=Mis_funciones.Formato_fecha_visual(null, fecha_ini,false,"NORMAL");
	            			String fecha_fin_str=Mis_funciones.Formato_fecha_visual(null, fecha_fin,false,"NORMAL");
			  		        texto_fecha.setText(fecha_ini_str+" - "+fecha_fin_str);
			  		        String filtro_categorias_txt=lista_objetivos_cat_texto.get(i).toString();
			  		        String filtro_cuentas_txt=lista_objetivos_cat_cuentas.get(i).toString();

			  		        String gasto_total_str=lista_objetivos_gasto_total.get(i).toString();
			  		        gasto_total=Double.parseDouble(gasto_total_str);
			  		        // Percentage of the target reached: a net total of 600 against a
			  		        // target of 1200 gives 50.
			  		        porcentaje_ahorrado =(gasto_total*100)/ahorro_deseado;
                	   	
	                    	//calculamos la cantidad media que deberíamos gastar por mes para llegar a este objetivo
	                    	Calendar fecha_ini_cal 				= Calendar.getInstance();
	                     	// Goal dates are parsed as yyyy-MM-dd; a date in any other form throws
	                     	// and the catch skips the goals that remain.
	                     	fecha_ini_cal.setTime(formatter.parse(fecha_ini));
		   				    fecha_ini_cal.set(Calendar.HOUR_OF_DAY, 0);
		   				    fecha_ini_cal.set(Calendar.MINUTE, 0);
		   				    fecha_ini_cal.set(Calendar.SECOND, 0);
		   				    fecha_ini_cal.set(Calendar.MILLISECOND, 0);
		   				    
	                     	Calendar fecha_fin_cal				= Calendar.getInstance();
	                    	fecha_fin_cal.setTime(formatter.parse(fecha_fin));
		   				    fecha_fin_cal.set(Calendar.HOUR_OF_DAY, 0);
		   				    fecha_fin_cal.set(Calendar.MINUTE, 0);
		   				    fecha_fin_cal.set(Calendar.SECOND, 0);
		   				    fecha_fin_cal.set(Calendar.MILLISECOND, 0);
					
	                     	// Times are zeroed first, so the difference is close to a whole number
	                     	// of days. Rounding then gives days from start to end, even when a
	                     	// daylight-saving change makes one day shorter or longer.
	                     	long total_dias=Math.round((fecha_fin_cal.getTimeInMillis()-fecha_ini_cal.getTimeInMillis())/(1000.0*60*60*24));
	           
	                     	// Monthly share of the target, scaled to 30 days: a target of 1200
	                     	// over 360 days gives 1200/360*30 = 100.
	                     	gasto_maximo_x_mes=((ahorro_deseado/total_dias)*30);
	
	                     	//buscamos el gasto de este mes
	                     	gasto_mes=Double.parseDouble(lista_objetivos_gasto_mes.get(i).toString());
	                     	// This calendar month's net amount against that share; 60 against 100
	                     	// is 60 percent.
	                     	porcentaje_ahorrado_mes =(gasto_mes*100)/gasto_maximo_x_mes;
	                    	
			  		 		TextView texto_mes = (TextView)item.findViewById(R.id.Objetivos_admin_grid_colMes);
			  		 		texto_mes.setText(Mis_funciones.Redondear_visual(porcentaje_ahorrado_mes,0)+"%");
			  		 		
			  		 		TextView texto_detalle_mes = (TextView)item.findViewById(R.id.Objetivos_admin_grid_colDetalleMes);
			  		 		
			  		 	
	                    	texto_detalle_mes.setText(Mis_funciones.Redondear_visual(gasto_mes,Variables_globales.CANTIDAD_DECIMALES)+" / "+moneda_antes+Mis_funciones.Redondear_visual(gasto_maximo_x_mes,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                    	// Month text: above 95 green, above 50 yellow, otherwise red.
	                    	if(porcentaje_ahorrado_mes>95){
			  		 			texto_mes.setTextColor(getResources().getColor(R.color.green_gradientS));
			  		 			texto_detalle_mes.setTextColor(getResources().getColor(R.color.green_gradientS));
			  		 		}
			  		 		else if (porcentaje_ahorrado_mes>50){
			  		 			texto_mes.setTextColor(getResources().getColor(R.color.yellow_gradientS));
			  		 			texto_detalle_mes.setTextColor(getResources().getColor(R.color.yellow_gradientS));
			  		 		}
			  		 		else{
			  		 			texto_mes.setTextColor(getResources().getColor(R.color.red_gradientS));
			  		 			texto_detalle_mes.setTextColor(getResources().getColor(R.color.red_gradientS));
			  		 		}

			  		 		
			  		 		//TOTAL SOBRE EL PORCENTAJE
			  		 		TextView texto_total = (TextView)item.findViewById(R.id.Objetivos_admin_grid_colTotal);
			  		 		texto_total.setText(Mis_funciones.Redondear_visual(porcentaje_ahorrado,0)+"%");
			  		 		TextView texto_total_detalle = (TextView)item.findViewById(R.id.Objetivos_admin_grid_colDetalleTotal);	                    	
	                    	texto_total_detalle.setText(Mis_funciones.Redondear_visual(gasto_total,Variables_globales.CANTIDAD_DECIMALES)+" / "+moneda_antes+Mis_funciones.Redondear_visual(ahorro_deseado,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                    	// Total text: above 100 green, above 76 yellow, otherwise red.
	                    	if(porcentaje_ahorrado>100){
			  		 			texto_total.setTextColor(getResources().getColor(R.color.green_gradientS));
			  		 			texto_total_detalle.setTextColor(getResources().getColor(R.color.green_gradientS));
			  		 		}
			  		 		else if (porcentaje_ahorrado>76){
			  		 			texto_total.setTextColor(getResources().getColor(R.color.yellow_gradientS));
			  		 			texto_total_detalle.setTextColor(getResources().getColor(R.color.yellow_gradientS));
			  		 		}
			  		 		else{
			  		 			texto_total.setTextColor(getResources().getColor(R.color.red_gradientS));
			  		 			texto_total_detalle.setTextColor(getResources().getColor(R.color.red_gradientS));
			  		 		}

		                	Rect bounds;// need to cache this because of resize
			  		 		
			  		 		
			  		 		//barra de progreso SOBRE TOTAL
			  		 		ProgressBar progress_bar = (ProgressBar) item.findViewById(R.id.Objetivos_admin_grid_colProgress);
			  		 		progress_bar.setProgress(0);
			                progress_bar.setMax(100);
			                bounds=progress_bar.getProgressDrawable().getBounds();// need to cache this
	                    	// The goal bar uses the budget thresholds, below 50 green, below 75
	                    	// blue, otherwise red.
	                    	if(porcentaje_ahorrado<50)
	                			progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_green));
	                    	else if(porcentaje_ahorrado<75)
	                			progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_blue));
	                    	else
	                			progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_red));
	                		
	                		progress_bar.getProgressDrawable().setBounds(bounds);// re-apply so does not override the new style

			  		        // The cast drops the fraction and setProgress clamps the value to
			  		        // 0..100, so a target exceeded shows a full bar.
			  		        progress_bar.setProgress((int) porcentaje_ahorrado);		               
						
                        // The row is added only after every field and the bar are set, so a
                        // failure inside the loop leaves out that goal and the ones after it.
                        layout_grafico_objetivos.addView(item);                               
                     }
                    }
                    else{
                    	texto_grafico_objetivos.setVisibility(View.GONE);
                    	layout_grafico_objetivos.setVisibility(View.GONE);
                    }
                    parte=6;
             	}
    			  catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnPostExecute objetivos parte="+parte,contexto_general);}

              	//ULTIMOS MOVIMIENTOS
              	try{
                  // Each recent movement is passed as a 30-slot array with slots 0 to 11 filled in
                  // the order the fields were read from the cursor.
                  for (int i = 0; i < lista_ult_movs_id.size(); i++) {
	               	String[] datos_manuales=new String[30];
	               	datos_manuales[0]=lista_ult_movs_id.get(i);
	               	datos_manuales[1]=lista_ult_movs_fecha.get(i);
	               	datos_manuales[2]=lista_ult_movs_nombre_drawable.get(i);
	               	datos_manuales[3]=lista_ult_movs_nombre.get(i);
	               	datos_manuales[4]=lista_ult_movs_tipo_movimiento.get(i);
	               	datos_manuales[5]=lista_ult_movs_cantidad.get(i);
	               	datos_manuales[6]=lista_ult_movs_notas.get(i);
	               	datos_manuales[7]=lista_ult_movs_nombre_drawable_fp.get(i);
	               	datos_manuales[8]=lista_ult_movs_gasofa_kms.get(i);
	               	datos_manuales[9]=lista_ult_movs_gasofa_volumen.get(i);
	               	datos_manuales[10]=lista_ult_movs_gasofa_coste_litro.get(i);
	               	datos_manuales[11]=lista_ult_movs_id_categoria.get(i);
	             	// Rows go into layout_ultimos_movimientos, which onPreExecute emptied.
	             	Mis_funciones.MOVIMENTS_Anadir_fila_mov(layout_ultimos_movimientos, null,bd,inflater,contexto_general,package_name,moneda_antes,moneda_despues,datos_manuales);
                  }
              	}
    			 catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "ULTIMOS MOVIMIENTOS parte="+parte,contexto_general);} 

              	//GRAFICO EFECTIVO
    			try{
              		// Redraws the cash chart with the current day count and puts the calendar back
              		// to its generate-button state.
              		CREAR_GRAFICO_Efectivo();
              		LinearLayout_calendario_layout.setVisibility(View.GONE);
              		ImageView_calendario_generar.setVisibility(View.VISIBLE);
    			}
    			catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnPostExecute funciones parte="+parte,contexto_general);} 
				
              	
              	//GASTOS MEDIOS
    			try{
		        	// Only indexes 0, 1, 3, 4, 6 and 7 are shown, as the daily, weekly and monthly
		        	// expense and income texts; a null array leaves the old texts.
		        	if(dbl_gastos_medios!=null){
		        		Texto_gasto_medio_dia.setText(moneda_antes+Mis_funciones.Redondear_visual(dbl_gastos_medios[0],Variables_globales.CANTIDAD_DECIMALES)+moneda_despues+" ");
		        		Texto_ingreso_medio_dia.setText(moneda_antes+Mis_funciones.Redondear_visual(dbl_gastos_medios[1],Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
		        		Texto_gasto_medio_semana.setText(moneda_antes+Mis_funciones.Redondear_visual(dbl_gastos_medios[3],Variables_globales.CANTIDAD_DECIMALES)+moneda_despues+" ");
		        		Texto_ingreso_medio_semana.setText(moneda_antes+Mis_funciones.Redondear_visual(dbl_gastos_medios[4],Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
		            	Texto_gasto_medio_mes.setText(moneda_antes+Mis_funciones.Redondear_visual(dbl_gastos_medios[6],Variables_globales.CANTIDAD_DECIMALES)+moneda_despues+" ");
		            	Texto_ingreso_medio_mes.setText(moneda_antes+Mis_funciones.Redondear_visual(dbl_gastos_medios[7],Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
		        	}

		        }//TRY
		        catch(Exception ex){
		            Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute gastos medios parte="+parte,contexto_general);
		        }             	

		        parte=77;
		        //BUSCAMOS SI TENEMOS QUE MOSTRAR EL APARTADO DE VOTAR
    			try{
    	        	//comprobamos si se ha mostrado
    	        	if(mostrado_votacion==null || mostrado_votacion.equals("")){
    	        		// The rating row appears only when it was never shown and the account has
    	        		// more than 30 movements.
    	        		parte=99;
    	        		if(cantidad_movimientos_hechos>30)
    	    			LinearLayout_fila_votar.setVisibility(View.VISIBLE);
    	        	}
    			}
    		 	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnPostExecute votacion parte="+parte,contexto_general);} 
				
    		}//TRY
    	 	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnPostExecute parte="+parte,contexto_general);}
        }//onpostexecute
	}//asynctask
    
///////////////////////////////////////////////////////////
    @Override
	public void onBackPressed() {
	    // Back always returns to ComptesActivity with NO_ARRANCAR_AUTO set to "SI" and finishes
	    // this screen; if starting it fails, the catch still finishes.
	    try{
	    	//Volvemos a la ventana de cuentas
	    	Intent intent = new Intent(contexto_general, ComptesActivity.class);
	    	intent.putExtra("NO_ARRANCAR_AUTO", "SI");
			startActivity(intent);
           	finish();
	    }
	    catch(Exception ex){
	    	Mis_funciones.Registrar_error(TAG, ex, "onBackPressed",contexto_general);
	    	finish();
        } 	
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    try{
	        super.onPostCreate(savedInstanceState);
	        // mDrawerToggle is null on builds before HONEYCOMB, hence the check; syncState matches
	        // the drawer indicator to the drawer's state.
	        if (mDrawerToggle != null) mDrawerToggle.syncState();
	    }
	    catch(Exception ex){
    		Mis_funciones.Registrar_error(TAG, ex, "onPostCreate",contexto_general);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The action bar home/up action should open or close the drawer.
	    // ActionBarDrawerToggle will take care of this.
		boolean retorno=true;
	    // The drawer toggle gets the item first; only when it does not handle it are the action
	    // buttons checked, and settings does nothing but return true.
	    if (!mDrawerToggle.onOptionsItemSelected(item)) {
	        int itemId = item.getItemId();
	        switch (itemId) {
				case R.id.action_settings:
					break;
				case R.id.menu_cuenta_new_actionBar_anadir:
	               	// Opens the movement editor, passing "MENU_CUENTA_NEW" as VENTANA_ORIGEN.
	               	Intent intent = new Intent(this, Moviments_anadir.class);
	               	intent.putExtra("VENTANA_ORIGEN", "MENU_CUENTA_NEW");
	               	startActivity(intent);
					break;
				case R.id.menu_cuenta_new_actionBar_editar:
	               	Intent intent_1 = new Intent(this, Comptes_Editar_Activity.class);
	               	// Opens the account editor with the current id_cuenta as ID_EDITAR.
	               	intent_1.putExtra("ID_EDITAR", id_cuenta);
	               	startActivity(intent_1);
					break;
				default:
		  	    retorno = super.onOptionsItemSelected(item);
	        }
	    }

	    return retorno;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu's items are handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_cuenta_new_action_buttons , menu);
		return super.onCreateOptionsMenu(menu);
	}

 @Override
 public void onPause() {
	// Does no work of its own; whether to reload is decided in onResume.
	super.onPause();		
		
 }

}
