/*
 * Shows statistics for the selected account over a chosen date range: income and expense totals,
 * daily, weekly and monthly averages, a bar or line chart of income and expense per period, four
 * pie charts (expenses and incomes by category and by payment method) and a summary grid of
 * categories or groups. onCreate binds the views, reads the account id and currency position from
 * the DATOS_COMPTES preferences and installs the listeners. onResume, the grouping checkboxes and
 * the chart-type icon each start a fresh ACTUALIZAR_DATOS_ESTADISTICAS task. That task rereads the
 * date range and filters from preferences on the UI thread, runs every database query in the
 * background into its own lists and the activity's eight parallel summary lists, then builds all
 * charts and the grid on the UI thread. The summary button reruns only RESUMEN_Realizar_consulta
 * and RELLENAR_GRID_RESUMEN_Segun_lista, which share those lists and the cursor field.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.engine.series.combination.ChartSeriesCombineMode;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionChangeListener;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionContext;
import com.telerik.widget.chart.visualization.behaviors.ChartSelectionMode;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.chart.visualization.pieChart.SliceStyle;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.palettes.PaletteEntry;
import com.telerik.widget.palettes.PaletteEntryCollection;
import com.telerik.widget.primitives.legend.RadLegendView;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Owns one database helper for its whole life, opened in onCreate and closed in onDestroy. Most
 * fields below are written on the UI thread (onCreate, onPreExecute, listeners) and read by the
 * background task, so a new setting must be copied into a field before the task starts.
 */
public class Estadisticas_menu extends Activity {
	
	/**
	 * Every query on this screen goes through this helper; it is created before super.onCreate
	 * because the theme helper needs it, and onDestroy closes it.
	 */
	DatabaseClass bd = null ;
	

	/**
	 * Tapping it switches chart 1 between bars and lines; its image always shows the form the next
	 * tap will give.
	 */
	ImageView ImageView_grafico_1_cambiar_tipo ;
	
	/**
	 * Containers for chart 1 and the four pies with their legends; onPreExecute empties all of
	 * them so each run adds exactly one chart and one legend per container instead of stacking new
	 * ones under the old.
	 */
	LinearLayout layout_grafico_gastos_e_ingresos ;
	LinearLayout layout_grafico_pie_expenses_cat,layout_grafico_pie_expenses_cat_legend ;
	LinearLayout layout_grafico_pie_incomes_cat,layout_grafico_pie_incomes_cat_legend ;
	LinearLayout layout_grafico_pie_expenses_fp,layout_grafico_pie_expenses_fp_legend ;
	LinearLayout layout_grafico_pie_incomes_fp,layout_grafico_pie_incomes_fp_legend ;
	
	/**
	 * Each label replaces its chart when that chart's data list comes back empty, and is hidden
	 * again when data exists.
	 */
	TextView TextView_gastos_e_ingresos_no_data ;
	TextView TextView_pie_gastos_cat_no_data ;
	TextView TextView_pie_incomes_cat_no_data ;
	TextView TextView_pie_gastos_fp_no_data ;
	TextView TextView_pie_incomes_fp_no_data ;
	
	/**
	 * Shown while a task runs, with the scroll view hidden, so the half-built screen is never
	 * visible.
	 */
	LinearLayout layout_espera ;
	/**
	 * Only one of moneda_antes and moneda_despues is filled, chosen by the pos_moneda preference;
	 * every amount is printed as moneda_antes + number + moneda_despues, for example "$12.5" when
	 * the symbol goes before and "12.5$" when it goes after.
	 */
	String moneda_despues="" ;
	String moneda_antes="" ;
	String moneda_general="" ;
	SharedPreferences settings ;
	/**
	 * Both bounds are yyyy-MM-dd strings as produced by formatter; they are reread from
	 * preferences on each task run and passed unchanged to every query.
	 */
	String fecha_ini_estadisticas ;
	String fecha_fin_estadisticas ;
	/**
	 * Comma-joined filter read from preferences; an empty string means no category filter and also
	 * hides the filter notice.
	 */
	String filtro_categorias 	;
	/**
	 * Comma-joined account ids; an empty stored value is replaced by id_cuenta, so queries always
	 * receive at least the current account.
	 */
	String filtro_cuentas;
	/**
	 * "-1" is the default when no account is stored and makes onCreate finish the activity.
	 */
	String id_cuenta ;
	TextView Texto_gasto_medio_dia, Texto_ingreso_medio_dia,Texto_gasto_medio_semana, Texto_ingreso_medio_semana,Texto_gasto_medio_mes, Texto_ingreso_medio_mes ;
	
	Button boton_resumen_grupos ;
	LinearLayout layout_ingresos_y_gastos ;
	LinearLayout layout_desglose_saldo ;
	ScrollView layout_scrollview ;
	/**
	 * Index 0 holds total expenses and index 1 total incomes; the array is replaced by the one the
	 * database returns, and is only refreshed while the summary is in TOTALES mode.
	 */
	double[]  total_gast_ingr=new double[2];
	
	LayoutInflater inflater ;
	/**
	 * Either "TOTALES" (one row per category or group with movements) or "RESUMEN_GRUPOS" (the
	 * whole group tree with group totals); the summary button flips it.
	 */
	String resumen_a_mostrar;
	/**
	 * When true, chart 1 gets a third series with income minus expense per period.
	 */
	boolean mostrar_beneficios = true;
	
	/**
	 * The name-grouping checkbox starts hidden and only becomes visible in onPreExecute when more
	 * than one account is filtered.
	 */
	CheckBox check_agrupar_por_grupo ;
	CheckBox check_agrupar_por_nombre ;
	/**
	 * Copies of the checkbox states taken in onPreExecute, so the background queries and the grid
	 * click handler read a stable value.
	 */
	boolean agrupar_por_grupo=false ;
	boolean agrupar_por_nombre=false ;
	/**
	 * Holds the last detail dialog opened from the summary grid; onResume dismisses it before the
	 * grid is rebuilt.
	 */
	AlertDialog alertDialog = null;
	
	/**
	 * These eight lists are parallel: index i in every one describes the same summary row, so they
	 * must always gain or lose entries together. In TOTALES mode rows are appended; in group mode
	 * each row is inserted at the same position in all of them.
	 */
	List<String> lista_indices = new ArrayList<String>();
	List<String> lista_iconos = new ArrayList<String>();
	List<String> lista_nombre_cat = new ArrayList<String>();
	List<String> lista_cantidad= new ArrayList<String>();
	List<String> lista_tipo_mov= new ArrayList<String>();
	List<String> lista_categoria_id= new ArrayList<String>();
	List<String> lista_nombre_grupo= new ArrayList<String>();
	List<String> lista_grupo_pertenece= new ArrayList<String>();
	
	/**
	 * One optional decimal for pie percentages: 33.333 prints as "33.3" and 75.0 as "75".
	 */
	DecimalFormat formateador = new DecimalFormat("########.#");
	/**
	 * "BARRAS" for bar series, anything else gives line series.
	 */
	String grafico_1_forma = "BARRAS" ;
	
	List<String> lista_formas_de_pago= new ArrayList<String>();
	
	
        /**
         * Application context used for resources, toasts and error logging from listeners and the
         * background task.
         */
        Context contexto_general ;
        /**
         * Locale.US keeps the stored date strings in ASCII digits whatever the device locale.
         */
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        /**
         * Used with getIdentifier to turn a stored icon name into a drawable id.
         */
        String package_name ;
        ImageView fila_opciones ;
        
        /**
         * Set from the OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS option; passed to the chart, totals
         * and average queries.
         */
        boolean incluir_transferencias = true ;
          
        /**
         * Cursor used by RESUMEN_Realizar_consulta; it is closed before each reassignment and in
         * onDestroy, while the task's chart queries use a local cursor of their own.
         */
        Cursor cursor;
	
    private AdView adView;
    private FrameLayout mDrawerFrame;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList; 
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Tag passed with every logged error from this screen.
     */
    private String TAG="MoneyMe_Est_menu" ;
    TextView textView_rango_fechas ;
    TextView textView_filtro_cuentas ;
    ImageView boton_filtros ;
    TextView info_filtro_cat_aplicado;
    TextView TextView_diferencia,TextView_total_gastos,TextView_total_ingresos ;
    /**
     * Human-readable form of the current date range, shown in the header.
     */
    String texto_fecha_seleccionada ;
	double parte=0; //Variable para registrar errores. Parte del codigo que se ejecuto al producirse el error
    
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	         
		  // First block binds views and reads preferences; any exception is logged with the parte
		  // reached, and the drawer block and listener setup below still run.
		  try{		
	          parte=1;
	          // The helper and the theme step come before super.onCreate and setContentView so
	          // whatever is applied to the activity is in place when the layout is inflated.
	          bd = new DatabaseClass(this);
	          Mis_funciones.APLICAR_TEMA_ANDROID(bd,Estadisticas_menu.this);
		  super.onCreate(savedInstanceState);

    	  parte=1.4;
    	  // Every findViewById below depends on this layout being set first.
    	  setContentView(R.layout.estadisticas_menu);      
		  inflater = getLayoutInflater();

		  
		  parte=1.1;
		  contexto_general = getApplicationContext();
		  package_name = contexto_general.getPackageName();
		  
		  
		  // The ad view is only found here; onResume decides whether to load an ad or hide it.
		  adView = (AdView) findViewById(R.id.ad_estadisticas_menu);

		  
	        parte = 1.2;
    	  // The summary always opens in totals mode.
    	  resumen_a_mostrar="TOTALES";
		  textView_rango_fechas = (TextView) findViewById(R.id.Estadisticas_menu_rango_fechas) ;
		  textView_filtro_cuentas = (TextView) findViewById(R.id.Estadisticas_menu_filtro_cuentas) ;
		  info_filtro_cat_aplicado = (TextView) findViewById(R.id.Estadisticas_menu_info_filtros_categoria);

		  parte = 0.1;
		  boton_filtros=(ImageView) findViewById(R.id.Estadisticas_menu_boton_filtros);
		  check_agrupar_por_grupo=(CheckBox) findViewById(R.id.Estadisticas_menu_checkbox_agrupar_grupo);
		  check_agrupar_por_nombre=(CheckBox) findViewById(R.id.Estadisticas_menu_checkbox_agrupar_nombre) ;
		  Texto_gasto_medio_dia = (TextView) findViewById(R.id.Estadisticas_menu_gastos_dia);
		  Texto_ingreso_medio_dia = (TextView) findViewById(R.id.Estadisticas_menu_ingresos_dia);
		  Texto_gasto_medio_semana = (TextView) findViewById(R.id.Estadisticas_menu_gastos_semana);
		  Texto_ingreso_medio_semana = (TextView) findViewById(R.id.Estadisticas_menu_ingresos_semana);
		  Texto_gasto_medio_mes = (TextView) findViewById(R.id.Estadisticas_menu_gastos_meses); 
		  Texto_ingreso_medio_mes = (TextView) findViewById(R.id.Estadisticas_menu_ingresos_meses); 
		  layout_desglose_saldo =(LinearLayout) findViewById(R.id.Estadisticas_menu_Desglose_saldos_formas_de_pago);
		  
		  layout_grafico_gastos_e_ingresos = (LinearLayout) findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos);


		  TextView_gastos_e_ingresos_no_data=(TextView)findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos_titulo_sin_datos);
		  TextView_pie_gastos_cat_no_data=(TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_cat_titulo_sin_datos) ;
		  TextView_pie_incomes_cat_no_data=(TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_cat_titulo_sin_datos) ;
		  TextView_pie_gastos_fp_no_data=(TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_fp_titulo_sin_datos) ;
		  TextView_pie_incomes_fp_no_data=(TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_fp_titulo_sin_datos) ;
		  
		  layout_espera=(LinearLayout) findViewById(R.id.Estadisticas_menu_layout_espera) ;
		  layout_scrollview=(ScrollView) findViewById(R.id.Estadisticas_menu_layout_scrollview) ;
		  ImageView_grafico_1_cambiar_tipo=(ImageView) findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos_tipo) ;
		  
		  layout_grafico_pie_expenses_cat=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_cat);
		  layout_grafico_pie_expenses_cat_legend=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_cat_legend);
		  layout_grafico_pie_incomes_cat=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_cat);
		  layout_grafico_pie_incomes_cat_legend=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_cat_legend);
		  layout_grafico_pie_expenses_fp=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_fp);
		  layout_grafico_pie_expenses_fp_legend=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_fp_legend);
		  layout_grafico_pie_incomes_fp=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_fp);
		  layout_grafico_pie_incomes_fp_legend=(LinearLayout)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_fp_legend);
		  
		  TextView_total_ingresos = (TextView) findViewById(R.id.Estadisticas_menu_resumen_total_ingresos);
		  TextView_total_gastos = (TextView) findViewById(R.id.Estadisticas_menu_resumen_total_gastos);
		  TextView_diferencia = (TextView) findViewById(R.id.Estadisticas_menu_resumen_total_diferencia);
		  boton_resumen_grupos=(Button) findViewById(R.id.Estadisticas_menu_resumen_boton_total_grupos);
		  layout_ingresos_y_gastos=(LinearLayout) findViewById(R.id.Estadisticas_menu_resumen_grid_ingresos_y_gast) ;
		  

		  TextView textView_grafico_gastos_e_ingresos_titulo = (TextView)findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos_titulo) ;
		  // The same large font is applied to each section title.
		  Font.FONT_LLETRA_GRAN.apply(contexto_general, textView_grafico_gastos_e_ingresos_titulo);
		  
		  TextView textView_grafico_pie_gastos_cat_titulo = (TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_cat_titulo) ;
		  Font.FONT_LLETRA_GRAN.apply(contexto_general, textView_grafico_pie_gastos_cat_titulo);
		  
		  TextView textView_grafico_pie_incomes_cat_titulo = (TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_cat_titulo) ;
		  Font.FONT_LLETRA_GRAN.apply(contexto_general, textView_grafico_pie_incomes_cat_titulo);
		  
		  TextView textView_grafico_pie_expenses_fp_titulo = (TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_fp_titulo) ;
		  Font.FONT_LLETRA_GRAN.apply(contexto_general, textView_grafico_pie_expenses_fp_titulo);
		  
		  TextView textView_grafico_pie_incomes_fp_titulo = (TextView)findViewById(R.id.Estadisticas_menu_grafico_pie_incomes_fp_titulo) ;
		  Font.FONT_LLETRA_GRAN.apply(contexto_general, textView_grafico_pie_incomes_fp_titulo);
		  
		  TextView textView_resumen_titulo = (TextView)findViewById(R.id.Estadisticas_menu_resumen_titulo) ;
		  Font.FONT_LLETRA_GRAN.apply(contexto_general, textView_resumen_titulo);
		  
	    	  // Mode 0 is the private mode; the same preferences file holds the account, currency,
	    	  // date range and filters.
	    	  settings = getSharedPreferences("DATOS_COMPTES", 0);
	          id_cuenta=settings.getString("id_cuenta", "-1") ;
	          
	          // Any pos_moneda other than DELANTE, including the default "0", puts the symbol
	          // after the amount.
	          if(settings.getString("pos_moneda","0").equals("DELANTE"))
	        	  moneda_antes=settings.getString("moneda","$");
	          else
	        	  moneda_despues=settings.getString("moneda","$");
	          moneda_general=settings.getString("moneda","$");
	    	  
		  // finish() does not end onCreate; the remaining setup and listeners still run before the
		  // activity is torn down.
		  if(id_cuenta.equals("-1"))
			  finish();

 
		  // Name grouping only makes sense across several accounts, so it starts hidden and
		  // unchecked; onPreExecute shows it when the account filter holds more than one id.
		  check_agrupar_por_nombre.setVisibility(View.GONE);
		  check_agrupar_por_nombre.setChecked(false);
		   

	          // Fills the date-range label right away so it is visible before the first task
	          // finishes.
	          Refrescar_fechas_seleccionadas() ;
		  
				 	
		fila_opciones=(ImageView) findViewById(R.id.Estadisticas_menu_opciones);
		
		
		// Sets the chart-type icon to match the initial BARRAS form.
		GRAFICO_1_ACTUALIZAR_Boton_cambio_tipo();
		  
	  }
	  catch(Exception e){
	    	Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE="+parte, contexto_general);
	  }
	  
	  


	   
	   // Drawer setup has its own try so a failure here does not undo the view setup above.
	   try{
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.Estadisticas_menu_drawer_layout);
	        mDrawerList = (ListView) findViewById(R.id.Estadisticas_menu_list_slidermenu);
	        mDrawerFrame=(FrameLayout) findViewById(R.id.Estadisticas_menu_frame_container);


	                // On API 11 and above the slider menu is built and a drawer toggle is
	                // registered; below that the drawer list and frame are hidden and
	                // mDrawerToggle stays null, which onPostCreate checks.
	                if(Build.VERSION.SDK_INT>=11) {
	                	String tipo="MENU_CUENTA_NEW";
		                Slider_configuration slider_config = new Slider_configuration(tipo,Estadisticas_menu.this,mDrawerList,mDrawerLayout,bd,true);
		                slider_config.Slider_crear();
			        mDrawerToggle = new ActionBarDrawerToggle(Estadisticas_menu.this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
			        mDrawerLayout.setDrawerListener(mDrawerToggle);
	                }
	                else{
	                	mDrawerList.setVisibility(View.GONE);
	                	mDrawerFrame.setVisibility(View.GONE);
	                }
	    }
	   catch(Exception e){
	    	Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
	    }

	   
	   // Either checkbox starts a full refresh; onPreExecute reads both checkbox states again, so
	   // the listener does not need isChecked.
	   check_agrupar_por_grupo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 new ACTUALIZAR_DATOS_ESTADISTICAS().execute("");
		   }
		 });
	   
	   check_agrupar_por_nombre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					 new ACTUALIZAR_DATOS_ESTADISTICAS().execute("");
			   }
			 });
	   
	   

	   
           // Switches the summary mode and rebuilds only the summary on the UI thread; charts and
           // totals are left as they are. The button text names the mode the next tap will show.
           boton_resumen_grupos.setOnClickListener(new View.OnClickListener() {	
		 public void onClick(View v) {
			 try{	
				 if(resumen_a_mostrar.equals("TOTALES")){
					 resumen_a_mostrar="RESUMEN_GRUPOS";
					 boton_resumen_grupos.setText(R.string.EstadisticasMenu_informe_resumen);
				 }
				 else{
					 resumen_a_mostrar="TOTALES";
					 boton_resumen_grupos.setText(R.string.Est_resumen_resumen_grupos);
				 }
				 // Resets the text color after setText so the button keeps the theme's default
				 // letter color.
				 boton_resumen_grupos.setTextColor(Variables_globales.color_letra_defecto);

				 // The query must run before the grid fill because the grid reads the lists the
				 // query just rebuilt.
				 RESUMEN_Realizar_consulta() ;
			     RELLENAR_GRID_RESUMEN_Segun_lista(contexto_general,layout_ingresos_y_gastos,inflater) ; 
			 }
			 catch(Exception e){
					Mis_funciones.Registrar_error(TAG, e, "boton_resumen_grupos="+parte, contexto_general);
		    }
		   }
		   });

		// The chart is only built in onPostExecute, so changing the form needs a full task run;
		// the icon is updated first so it matches the new form.
		ImageView_grafico_1_cambiar_tipo.setOnClickListener(new View.OnClickListener() {	
		   public void onClick(View v) {
			   try{
				   
				   if(grafico_1_forma.equals("BARRAS"))
					   grafico_1_forma="LINEAS" ;
				   else
					   grafico_1_forma = "BARRAS" ;
				   GRAFICO_1_ACTUALIZAR_Boton_cambio_tipo();
				   new ACTUALIZAR_DATOS_ESTADISTICAS().execute("");
			   }
			   	catch(Exception e){
					Mis_funciones.Registrar_error(TAG, e, "ImageView_grafico_1_cambiar_tipo", contexto_general);
			    }
		   }
		   });


		// Opens a three-item options dialog: item 0 starts the two-date picker, item 1 the
		// category filter and item 2 the account filter, each told it was opened from
		// Estadisticas_menu.
		boton_filtros.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try{
            		// Item order here fixes the indexes tested in onClick below.
            		CharSequence [] items = {v.getContext().getResources().getString(R.string.Moviments_admin_cambiar_periodo), v.getContext().getResources().getString(R.string.EstadisticasMenu_filtrar_categorias), v.getContext().getResources().getString(R.string.Presupuestos_anadir_filtro_cuentas)};
        		    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        		    builder.setTitle(R.string.GENERAL_OPCIONES);
        		    builder.setItems(items, new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int item) {
        		        	try{
        		        		if(item==0){
	        		        	  Intent intent = new Intent(getApplicationContext(), fecha_ini_fin_picker.class);
	        		        	  intent.putExtra("TIPO_INTERFICIE", "DOBLE_FECHA");
	        		        	  intent.putExtra("ORIGEN", "Estadisticas_menu");
	        		        	  startActivity(intent);
        		        		}
        		        		else if(item==1){
       		        		 	  Intent intent = new Intent(getApplicationContext(),Filtro_cat_y_cuentas.class);
     		        		 	  intent.putExtra("ORIGEN", "Estadisticas_menu");
    		        		 	  intent.putExtra("TIPO", "categorias");
    		        		 	  startActivity(intent); 
        		        		}
        		        		else if(item==2){
      		        		 	  Intent intent = new Intent(getApplicationContext(),Filtro_cat_y_cuentas.class);
    		        		 	  intent.putExtra("ORIGEN", "Estadisticas_menu");
   		        		 	  intent.putExtra("TIPO", "cuentas");
   		        		 	  startActivity(intent); 
					 }		
		        		}
		        	catch(Exception e){
				    Mis_funciones.Registrar_error(TAG, e, "onSetItems", contexto_general);
				 }				       	
					        	  
					        	  
				    }
					});
					 AlertDialog alert = builder.create();
		        alert.show();
		     }
		 	catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "BotonFiltros", contexto_general);
		 }
     }
		 });
   
   
   
		 // Opens the statistics options screen; the options it controls are read again when
		 // onResume starts the next task.
		 fila_opciones.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				 Intent intent = new Intent(v.getContext(), Estadisticas_opciones.class);
				 startActivity(intent);
		}
		});
   
	}//Cierre on Create
	
	
	
	/**
	 * Reads the stored range, falling back to the 30 days ending today when nothing is stored, and
	 * writes its text form to the header and texto_fecha_seleccionada.
	 */
	private void Refrescar_fechas_seleccionadas(){
		try{
			Calendar fecha_ini_defecto = Calendar.getInstance();
			// Moving back by DAY_OF_YEAR crosses month and year boundaries correctly, so the
			// default start is always 30 days before today.
			fecha_ini_defecto.add(Calendar.DAY_OF_YEAR,-30) ;
		  
		  fecha_ini_estadisticas=settings.getString("fecha_ini_estadisticas",formatter.format(fecha_ini_defecto.getTime()));
		  fecha_fin_estadisticas=settings.getString("fecha_fin_estadisticas",formatter.format(Calendar.getInstance().getTime()));
		  
		  texto_fecha_seleccionada = Mis_funciones.Fecha_formato_texto("EST_MENU", contexto_general, "TEXTO", fecha_ini_estadisticas, fecha_fin_estadisticas) ;

		 textView_rango_fechas.setText(texto_fecha_seleccionada);
		  
	    }
		catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "Ref fechas sel ", contexto_general);
	
	 }
	}
	
	
	
	
	  /**
	   * Each resume notifies the helper that the app is in use and, only if
	   * ACTIVITY_COMPROBAR_ACTIVIDAD returns true, refreshes ads, options and data; otherwise
	   * nothing is reloaded.
	   */
	  protected void onResume() {
		  try{ 	
		  super.onResume();
		  
		  Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
		  
		 if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,Estadisticas_menu.this)==true){
			  
			  	// Records the time of this activation in the shared global.
			  	Variables_globales.fecha_activo = Calendar.getInstance();

		        // With ads turned off the view is removed from layout instead of loading a
		        // request.
		        if(Variables_globales.MOSTRAR_ANUNCIOS==false){
		          adView.setVisibility(View.GONE);
		        }  
		        else{
		        	AdRequest adRequest = new AdRequest.Builder().build();
		        	adView.loadAd(adRequest);
		        }
	              // incluir_transferencias follows the option each time the activity resumes.
	              if(bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", id_cuenta, "op_dato1_str", "Estadisticas_menu").equals("NO"))
	            	  incluir_transferencias = false ;
	              else
	            	  incluir_transferencias = true ;
	              
		        // A detail dialog left open would describe the grid row it came from, which the
		        // new task is about to rebuild.
		        if(alertDialog!=null)
		        	alertDialog.dismiss();
		      
		       // A new task object is needed on each run because an AsyncTask instance can only be
		       // executed once; the "" parameter is not read.
		       new ACTUALIZAR_DATOS_ESTADISTICAS().execute("");
		 }
	  }
	  catch(Exception e){
		  Mis_funciones.Registrar_error(TAG, e, "OnResume ", contexto_general);
	    }
	  }

	
	 /**
	  * Closes the summary cursor and the database; the task's chart cursors are closed inside
	  * doInBackground.
	  */
	 protected void onDestroy() {
	       super.onDestroy();
	       if(cursor!=null && !cursor.isClosed())
	       		cursor.close();
	       if(bd!=null)
	       		bd.close();
	 }

	 
	 private void Crear_grafico_pie(String grafico_forma, String tipo_grafico, String gast_o_ingresos, Context context){
		 int parte=0 ;
		 try{
			 boolean agrupar_por_grupo=false ;
			 boolean agrupar_por_nombre=false ;
			 boolean incluir_transferencias = true ;
			 if(check_agrupar_por_grupo.isChecked())
				 agrupar_por_grupo=true;
			 if(check_agrupar_por_nombre.getVisibility()==View.VISIBLE && check_agrupar_por_nombre.isChecked())
				 agrupar_por_nombre=true;
			 
			 Telerik_chart_activity.grafico_forma = grafico_forma ;
			 Telerik_chart_activity.lista_queso.clear();
			 Telerik_chart_activity.nombres_x.clear();
			 Telerik_chart_activity.tipo_grafico = tipo_grafico ;
			 
			 if(bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", id_cuenta, "op_dato1_str", "Estadisticas_menu").equals("NO"))
				 incluir_transferencias = false ;
			 
			 parte=1 ;
			 if(tipo_grafico.equals("GASTOS_X_CATEGORIA")){
				 if(gast_o_ingresos.equals("GASTOS")){
					 Log.d(TAG, "1");
					 Telerik_chart_activity.titulo_grafico = context.getResources().getString(R.string.Grafico_pie_gastos_x_categoria)+" "+texto_fecha_seleccionada ;
					 cursor = bd.MOVIMENTS_Gast_ingr_x_categoria("AGRUPADO_CATEGORIA",agrupar_por_grupo, agrupar_por_nombre, incluir_transferencias, "0",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas);
				 }
				 else{
					 Log.d(TAG, "2");
					 Telerik_chart_activity.titulo_grafico = context.getResources().getString(R.string.Grafico_pie_ingresos_x_categoria)+" "+texto_fecha_seleccionada ;
					 cursor = bd.MOVIMENTS_Gast_ingr_x_categoria("AGRUPADO_CATEGORIA",agrupar_por_grupo, agrupar_por_nombre, incluir_transferencias, "1",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas);
				 }
			 }
			 else if(tipo_grafico.equals("FORMAS_DE_PAGO")){
				 Log.d(TAG, "3");
				 if(gast_o_ingresos.equals("GASTOS")){
					 Telerik_chart_activity.titulo_grafico = context.getResources().getString(R.string.Grafico_pie_gastos_x_formas_de_pago)+" "+texto_fecha_seleccionada ;
					 cursor = bd.MOVIMENTS_Gast_ingr_x_formas_de_pago("0",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas, incluir_transferencias);
				 }
				 else{
					 Telerik_chart_activity.titulo_grafico = context.getResources().getString(R.string.Grafico_pie_ingresos_x_formas_de_pago)+" "+texto_fecha_seleccionada ;
					 cursor = bd.MOVIMENTS_Gast_ingr_x_formas_de_pago("1",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas, incluir_transferencias);
				 }
			 }
			 
			 parte=2 ;
			 if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
				 double sumatorio=0.0 ;
				 parte=4 ;
				 while (cursor.isAfterLast() == false) {
					 if(tipo_grafico.equals("FORMAS_DE_PAGO")){
						 String nombre_pie=cursor.getString(1);
						 double valor_pie =cursor.getDouble(0);
						 Telerik_chart_activity.lista_queso.add((long)valor_pie) ;
						 Telerik_chart_activity.nombres_x.add(nombre_pie);
						 cursor.moveToNext();
						 continue;
					 }
					 
					 String grupo_pie=cursor.getString(0);
					 String nombre_grupo = cursor.getString(1);
					 String nombre_pie=cursor.getString(3);
					 double valor_pie =cursor.getDouble(4);
					 
					 if(agrupar_por_grupo==false || grupo_pie.startsWith("-")){
						 Telerik_chart_activity.lista_queso.add((long)valor_pie) ;
						 Telerik_chart_activity.nombres_x.add(nombre_pie);
					 }
					 
					 if(agrupar_por_grupo==true && grupo_pie.startsWith("-")==false)
						 sumatorio += valor_pie ;
					 
					 cursor.moveToNext();
					 
					 if(agrupar_por_grupo==true && grupo_pie.startsWith("-")==false && (cursor.isAfterLast() || grupo_pie.equals(cursor.getString(0))==false)){
						 Telerik_chart_activity.lista_queso.add((long)sumatorio) ;
						 Telerik_chart_activity.nombres_x.add(nombre_grupo);
						 sumatorio=0.0 ;
					 }
					 parte=5 ;
				 }
				 parte=6 ;
				 Intent intent = new Intent(contexto_general, Telerik_chart_activity.class);
				 startActivity(intent);
				 return;
			 }
			 Toast.makeText(context, R.string.EstadisticasMenu_no_data, Toast.LENGTH_LONG).show();
		 }
		 catch(Exception e){
			 Mis_funciones.Registrar_error(TAG, e, "GraficoPie PARTE="+parte, contexto_general);
		 }
	 }
	 
	 
	
/**
 * One full refresh: onPreExecute on the UI thread copies preferences and checkbox states into
 * fields, doInBackground runs every query into the lists below and the activity's summary lists,
 * and onPostExecute builds all views from them.
 */
private class ACTUALIZAR_DATOS_ESTADISTICAS extends AsyncTask<String, Void, String> {
	
	/**
	 * Chart 1 data: grafico_1_lista_y_1 holds income and grafico_1_lista_y_2 expense per period,
	 * both aligned index by index with grafico_1_nombres_x.
	 */
	ArrayList<Double> grafico_1_lista_y_1=new ArrayList<Double>();ArrayList<Double> grafico_1_lista_y_2=new ArrayList<Double>();ArrayList<Double> grafico_1_lista_y_3=new ArrayList<Double>();ArrayList<Double> grafico_1_lista_y_4=new ArrayList<Double>();
	ArrayList<String> grafico_1_nombres_x=new ArrayList<String>(); 
	
	/**
	 * Pie data, each amount aligned with the name at the same index: 2 is expenses by category, 3
	 * incomes by category, 4 expenses by payment method and 5 incomes by payment method.
	 */
	ArrayList<Double> grafico_2_lista_queso=new ArrayList<Double>();
	ArrayList<String> grafico_2_nombres_x=new ArrayList<String>(); 
	
	ArrayList<Double> grafico_3_lista_queso=new ArrayList<Double>();
	ArrayList<String> grafico_3_nombres_x=new ArrayList<String>();  
	
	ArrayList<Double> grafico_4_lista_queso=new ArrayList<Double>();
	ArrayList<String> grafico_4_nombres_x=new ArrayList<String>();  
	
	ArrayList<Double> grafico_5_lista_queso=new ArrayList<Double>();
	ArrayList<String> grafico_5_nombres_x=new ArrayList<String>();  
	
	
    /**
     * Shows the wait layout and empties every chart and legend container so onPostExecute can add
     * fresh views.
     */
    @Override
    protected void onPreExecute() {
    	try{
    	  
    	 layout_espera.setVisibility(View.VISIBLE);
    	 layout_scrollview.setVisibility(View.GONE);
    	  
    	layout_grafico_gastos_e_ingresos.removeAllViews();
    	layout_grafico_pie_expenses_cat.removeAllViews();
    	layout_grafico_pie_expenses_cat_legend.removeAllViews();
    	layout_grafico_pie_incomes_cat.removeAllViews();
    	layout_grafico_pie_incomes_cat_legend.removeAllViews();
    	layout_grafico_pie_expenses_fp.removeAllViews();
    	layout_grafico_pie_expenses_fp_legend.removeAllViews();
    	layout_grafico_pie_incomes_fp.removeAllViews();
    	layout_grafico_pie_incomes_fp_legend.removeAllViews();
    	 
    	 // Rereads the range because the date picker may have changed it since the last run.
    	 Refrescar_fechas_seleccionadas() ;
    	    
    	    
	          settings = getSharedPreferences("DATOS_COMPTES", 0);  
	          
	          
	          // The filter notice is only shown when a category filter is stored.
	          filtro_categorias =settings.getString("Estadisticas_filtro_cat", "")  ;
	          if(filtro_categorias.equals(""))
	        	  info_filtro_cat_aplicado.setVisibility(View.GONE);	  
	          else
	        	  info_filtro_cat_aplicado.setVisibility(View.VISIBLE);
	          
	          
	          // An empty account filter falls back to the current account so the queries always
	          // get at least one id.
	          filtro_cuentas =settings.getString("Estadisticas_filtro_cuentas", "")  ;
	          if(filtro_cuentas.equals(""))
	        	  filtro_cuentas=id_cuenta ;
	          
		  // More than one id shows the count and enables name grouping; for example "3,7,9" gives
		  // length 3 and the label "3". The limit keeps trailing empty pieces in the array.
		  String [] temp = filtro_cuentas.split(",",5000);
		  if(temp.length>1){
			  textView_filtro_cuentas.setText(Integer.toString(temp.length));
			  check_agrupar_por_nombre.setVisibility(View.VISIBLE);
		  }
		  else{
			     // With a single id the account's name is shown and that id is written back as the
			     // stored filter; if the account is not found the label is cleared and nothing is
			     // stored.
			     Cursor cursor_aux = bd.COMPTES_Obtenir_dades(temp[0]);
			     if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
			    	 	 textView_filtro_cuentas.setText(cursor_aux.getString(cursor_aux.getColumnIndex("nombre")));
			    	 	 SharedPreferences.Editor editor = settings.edit();
					        editor.putString("Estadisticas_filtro_cuentas", temp[0]);
					        editor.commit();
					}
			     else
		    		 textView_filtro_cuentas.setText("");
			     if(cursor_aux!=null)
			    	 cursor_aux.close();
		  }
		  
		 
		  
	      // Name grouping counts only when its checkbox is visible, so a checked but hidden box is
	      // ignored.
	      if(check_agrupar_por_grupo.isChecked())
	    	  agrupar_por_grupo=true;
	      else
	    	  agrupar_por_grupo=false;   
	      
	      if(check_agrupar_por_nombre.getVisibility()==View.VISIBLE && check_agrupar_por_nombre.isChecked() )  
	    	  agrupar_por_nombre=true;
	      else
	    	  agrupar_por_nombre=false;	
	      
      }
	  catch(Exception e){
		    Mis_funciones.Registrar_error(TAG, e, "onPreExecute", contexto_general);
	    }
	 }
	
	/**
	 * Runs on a worker thread; each chart has its own try so a failing query only leaves that
	 * chart's list empty or partial, and the summary query runs after all of them.
	 */
	@Override
    protected String doInBackground(String... params) {	
       double parte=0 ;
       try{
              boolean agrupar_por_metodo_pago = false;
              
              
              // Maps the stored grouping option: "0" gives SEMANA, "1" MES, any other non-empty
              // value ANO, and an empty value MES.
              String agrupacion = bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_1_AGRUPACION", id_cuenta, "op_dato1_str", "Estadisticas_menu") ;
              if(!agrupacion.equals("") ){
            	  if(agrupacion.equals("0"))
            		  agrupacion="SEMANA" ;
            	  else if(agrupacion.equals("1"))
            		  agrupacion="MES" ;
            	  else
            		  agrupacion="ANO" ;
              }
              else
            	  agrupacion="MES" ;
              
              // Only ever turns transfers off here; the true value comes from onResume.
              if(bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", id_cuenta, "op_dato1_str", "Estadisticas_menu").equals("NO"))
            	  incluir_transferencias = false ;
              
              
              // Profit is shown unless the option reads exactly "NO".
              String resultado =  bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_1_MOSTRAR_BENEFICIOS", id_cuenta, "op_dato1_str", "Grafico_bar_graph");
              if(resultado.equals("NO"))
            	  mostrar_beneficios=false;
              else
            	  mostrar_beneficios=true;
              
              // This local cursor hides the cursor field, so the cursors opened below are closed
              // here rather than in onDestroy.
              Cursor cursor = null;
   	  
               try{
              //Obtenemos los gastos e ingresos del mes
            	  grafico_1_lista_y_1.clear();grafico_1_lista_y_2.clear();grafico_1_lista_y_3.clear();grafico_1_lista_y_4.clear();
              grafico_1_nombres_x.clear();
      	      
      	      // Column 0 is read as the year, 1 as the month and 2 as the week, plus mov_tipo_mov
      	      // and mov_cantidad by name; the loop needs the rows of one interval to be adjacent.
      	      cursor = bd.MOVIMENTS_Gastos_e_ingresos_del_mes(contexto_general, fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas,agrupacion, incluir_transferencias,"TODOS",false);
      	      parte=2 ;
      	      if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
  			  String fecha_ant="";
      	    	
      	    	parte=3 ;
      	    	// fecha_ant is the grouping key of the first row, built the same way as fecha_sig
      	    	// below so the two can be compared.
      	    	if(agrupacion.equals("SEMANA"))
      	    		fecha_ant=cursor.getString(0)+" "+cursor.getString(2);
      	    	else if(agrupacion.equals("MES"))
      	    		fecha_ant=cursor.getString(0)+" "+cursor.getString(1);
      	    	else
      	    		fecha_ant=cursor.getString(0) ;
      	    	
      	    	
      	    	// Labels omit the year for the current year and prefix it for any other.
      	    	int ano_actual = Mis_funciones.Ano_actual() ;
      	    	
      	        while (cursor.isAfterLast() == false) {	

      		parte=6 ;
      		// The three key parts are parsed on every row even when only one is used; a
      		// non-numeric value throws and ends chart 1 with the lists as far as they were built.
      		int mes = Integer.parseInt(cursor.getString(1));
	    		int ano = Integer.parseInt(cursor.getString(0));
      		int semana = Integer.parseInt(cursor.getString(2));
      		

      		int intervalo_a_mostrar;
      		if(agrupacion.equals("SEMANA"))
      			intervalo_a_mostrar=semana ;
      		else if(agrupacion.equals("MES"))
      			intervalo_a_mostrar=mes ;
      		else
      			intervalo_a_mostrar = ano ;
      		
      		if(agrupar_por_metodo_pago==false){
	      		int tipo_mov = cursor.getInt(cursor.getColumnIndex("mov_tipo_mov")) ;
	      		
	      		// Type 0 is an expense and goes to y_2, anything else is income in y_1. Example
	      		// for MES with rows expense March, income March, expense April: y_2=[e3],
	      		// y_1=[i3], key changes and "Mar" is added; then y_2=[e3,e4], end of rows pads y_1
	      		// to [i3,0] and "Apr" is added.
	      		if(tipo_mov==0){
	         			  parte=7  ;
	      			  double gasto_ant =  cursor.getDouble(cursor.getColumnIndex("mov_cantidad")) ;
	      			  grafico_1_lista_y_2.add(gasto_ant);
	      		}
	      		else{
	         			 parte=8  ;
	         			 double ingreso_ant =cursor.getDouble(cursor.getColumnIndex("mov_cantidad")); 
	         			  grafico_1_lista_y_1.add(ingreso_ant);   
	      		}
      		}
      		  
      	          cursor.moveToNext();
         		 parte=9  ;
      	         
      	         String fecha_sig;
      	         // After the last row fecha_sig is "" so it differs from fecha_ant, which makes
      	         // the final interval close and get its label.
      	         if(cursor.isAfterLast()){
      	     	    fecha_sig="";
           	          if(grafico_1_lista_y_1.size()!=grafico_1_lista_y_2.size()){
           	            	   while(grafico_1_lista_y_1.size()<grafico_1_lista_y_2.size()  )
           	            		   grafico_1_lista_y_1.add(0.0);
           	            	   while(grafico_1_lista_y_2.size()<grafico_1_lista_y_1.size())
           	            		   grafico_1_lista_y_2.add(0.0);
           	              }
      	         }
      	         else{
      	        	   if(agrupacion.equals("SEMANA"))
      	        		   fecha_sig=cursor.getString(0)+" "+cursor.getString(2);
			    	else if(agrupacion.equals("MES"))
			    		fecha_sig=cursor.getString(0)+" "+cursor.getString(1);
			    	else
			    		fecha_sig=cursor.getString(0) ;
      	         }
      	       
      		   // A change of key marks the end of an interval, so exactly one x label is added per
      		   // interval, built from the row that closes it. The key is year and week for SEMANA
      		   // (a week's rows may carry different months), year and month for MES, and the year
      		   // alone otherwise.
      		   if(fecha_sig.equals(fecha_ant)==false){
      			parte=10 ;
      			String mes_str;
      			// For MES the label is the short month name in the default locale, so month 3
      			// reads index 2, "Mar" in English, with the year prefixed for other years.
      			if(mes>0 && agrupacion.equals("MES")){
	      			 mes_str = new DateFormatSymbols().getShortMonths()[mes-1];
	      			if(ano!=ano_actual)
	      				mes_str = Integer.toString(ano)+" " + mes_str ;	
  			  		 grafico_1_nombres_x.add(mes_str);
      			}
      			else{
	      			 // For the other groupings the label is the interval number and the month of
	      			 // the closing row, so week 14 ending in April of the current year reads "14
	      			 // Apr".
	      			 mes_str = new DateFormatSymbols().getShortMonths()[mes-1];
	      			if(ano!=ano_actual)
	      				grafico_1_nombres_x.add(Integer.toString(ano)+" "+Integer.toString(intervalo_a_mostrar)+" "+mes_str);
	      			else
	   			 		grafico_1_nombres_x.add(Integer.toString(intervalo_a_mostrar)+" "+mes_str);
      			}

      			parte=11 ;
      			// Each interval closes with equal income and expense lists, so an interval with
      			// only one of the two gets 0 for the other and later amounts stay in their own place.
      			while(grafico_1_lista_y_1.size()<grafico_1_lista_y_2.size()) grafico_1_lista_y_1.add(0.0);
      			while(grafico_1_lista_y_2.size()<grafico_1_lista_y_1.size()) grafico_1_lista_y_2.add(0.0);
      		  }    		
      	         
      	         
      	      // The next row's key becomes the key to compare against on the next pass.
      	      fecha_ant=fecha_sig;
   	         parte=13  ;
      	         
   		  }
      	    parte=14;
      	        
    	  }
      }
       catch(Exception e){
	    	Mis_funciones.Registrar_error(TAG, e, "doInBackground grafico 1 parte="+parte, contexto_general);
	    }
       
       // Expenses by category; the previous cursor is closed before the variable is reused.
       // Columns: 0 group id, 1 group name, 3 category name, 4 amount.
       try{
     	  //Recopilamos datos pie chart Gastos x categoria
     	  grafico_2_lista_queso.clear();
     	  grafico_2_nombres_x.clear();
     	  if(cursor!=null) cursor.close();
     	  
         cursor = bd.MOVIMENTS_Gast_ingr_x_categoria("AGRUPADO_CATEGORIA",agrupar_por_grupo, agrupar_por_nombre, incluir_transferencias, "0",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas);
         if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
         	String grupo_pie;
         	String nombre_pie;
           	double valor_pie;
           	
          	double sumatorio=0.0 ;
           		parte=4 ;
                while (cursor.isAfterLast() == false) {	
                	
               	 	grupo_pie=cursor.getString(0);
               	 	final String nombre_grupo = cursor.getString(1);	
                 	nombre_pie=cursor.getString(3);
                 	valor_pie =cursor.getDouble(4);
                 	
                 	// Rows whose group id starts with "-" are always listed on their own; other
                 	// rows become their own slice only when group grouping is off.
                 	if(agrupar_por_grupo==false || grupo_pie.startsWith("-")){
                 		grafico_2_lista_queso.add( valor_pie) ;
                 		grafico_2_nombres_x.add(nombre_pie);
                 	}
                 	
                 	// With grouping on, consecutive rows with the same group id are summed and
                 	// emitted as one slice named after the group once the next row's id differs or
                 	// the rows end. Example: (G1,10), (G1,5), (-1,c,7) gives slices [15 named G1,
                 	// 7 named c].
                 	if(agrupar_por_grupo==true && grupo_pie.startsWith("-")==false)
                 		sumatorio += valor_pie ;

               		cursor.moveToNext(); 
               		
                 	if(agrupar_por_grupo==true && grupo_pie.startsWith("-")==false && (cursor.isAfterLast() || grupo_pie.equals(cursor.getString(0))==false)){
                  	 grafico_2_lista_queso.add( sumatorio) ;
                  	 grafico_2_nombres_x.add(nombre_grupo);
                  	 sumatorio=0.0 ;	 
                 	}
               		
         		 parte=5 ;
         		 
         	}
         	 
         }
       }
       catch(Exception e){
	    Mis_funciones.Registrar_error(TAG, e, "doInBackground grafico 2 parte="+parte, contexto_general);
	 }
       
       // Incomes by category, the same grouping rules as the expense pie with type "1".
       try{
     	//Recopilamos datos para grafico pie ingresos x categoria  
     	  grafico_3_lista_queso.clear();
     	  grafico_3_nombres_x.clear();
     	  if(cursor!=null) cursor.close();
   	   
           cursor = bd.MOVIMENTS_Gast_ingr_x_categoria("AGRUPADO_CATEGORIA",agrupar_por_grupo, agrupar_por_nombre, incluir_transferencias, "1",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas);
           if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
           	String grupo_pie;
           	String nombre_pie;
           	double valor_pie;
           	
          	double sumatorio=0.0 ;
           		parte=4 ;
                while (cursor.isAfterLast() == false) {	
                	
               	 	grupo_pie=cursor.getString(0);
               		final String nombre_grupo = cursor.getString(1);
                 	nombre_pie=cursor.getString(3);
                 	valor_pie =cursor.getDouble(4);
                 	if(agrupar_por_grupo==false || grupo_pie.startsWith("-")){
                 		grafico_3_lista_queso.add( valor_pie) ;
                 		grafico_3_nombres_x.add(nombre_pie);
                 	}
                 	if(agrupar_por_grupo==true && grupo_pie.startsWith("-")==false)
                 		sumatorio += valor_pie ;
                 	
               		cursor.moveToNext(); 
                 	if(agrupar_por_grupo==true && grupo_pie.startsWith("-")==false && (cursor.isAfterLast() || grupo_pie.equals(cursor.getString(0))==false)){
                 	 grafico_3_lista_queso.add(sumatorio) ;
                 	 grafico_3_nombres_x.add(nombre_grupo);
                 	 sumatorio=0.0 ;	
                 	}
             		

         		 parte=5 ;
         		 
         	}
         	 
           }
       }
      catch(Exception e){
   	   Mis_funciones.Registrar_error(TAG, e, "doInBackground grafico 3 parte="+parte, contexto_general);
   	}
       
       
       // Expenses by payment method: column 0 is the amount and column 1 the name, one slice per
       // row with no grouping.
       try{
     	  //Recopilamos datos pie chart Gastos x Forma de pago
     	  grafico_4_lista_queso.clear();
     	  grafico_4_nombres_x.clear();
     	  if(cursor!=null) cursor.close();
    	   
           cursor = bd.MOVIMENTS_Gast_ingr_x_formas_de_pago("0",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas, incluir_transferencias);
           if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
           	String nombre_pie;
           	double valor_pie;
           	
         		parte=4 ;
         		
                while (cursor.isAfterLast() == false) {	
               		
                 	nombre_pie=cursor.getString(1);
                 	valor_pie =cursor.getDouble(0);
                 	grafico_4_lista_queso.add( valor_pie) ;
                 	grafico_4_nombres_x.add(nombre_pie);
                 	
                 	cursor.moveToNext(); 	
         	}
         	 
           }
       }
      catch(Exception e){
   	   Mis_funciones.Registrar_error(TAG, e, "doInBackground grafico 4 parte="+parte, contexto_general);
   	}
       
       
       // Incomes by payment method, read the same way with type "1".
       try{
     	  //Recopilamos datos pie chart Ingresos x Forma de pago
     	  grafico_5_lista_queso.clear();
     	  grafico_5_nombres_x.clear();
     	  if(cursor!=null) cursor.close();
    	   
           cursor = bd.MOVIMENTS_Gast_ingr_x_formas_de_pago("1",fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas, incluir_transferencias);
           if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
           	String nombre_pie;
           	double valor_pie;
           	
         		parte=4 ;
         		
                while (cursor.isAfterLast() == false) {	
               		
                 	nombre_pie=cursor.getString(1);
                 	valor_pie =cursor.getDouble(0);
                 	grafico_5_lista_queso.add( valor_pie) ;
                 	grafico_5_nombres_x.add(nombre_pie);
                 	
                 	cursor.moveToNext(); 	
         	}
         	 
           }
       }
      catch(Exception e){
   	   Mis_funciones.Registrar_error(TAG, e, "doInBackground grafico 5 parte="+parte, contexto_general);
   	}
       
        // Closes the last chart cursor; RESUMEN_Realizar_consulta then fills the summary lists and
        // totals on this worker thread, and onPostExecute reads them. The returned string is not
        // used.
        if(cursor!=null) cursor.close();
        RESUMEN_Realizar_consulta() ;
	   
		  return null;
	
       }
       catch(Exception e){
   		Mis_funciones.Registrar_error(TAG, e, "doInBackground parte="+parte, contexto_general);
   		return null;
       }
       
    
    }
	   
	     /**
	      * Builds every view from the lists gathered in doInBackground; each section has its own
	      * try so one failing chart leaves the others in place.
	      */
	     @Override
	    protected void onPostExecute(String result) {
	    	BarSeries series_bar = null;  BarSeries series2_bar = null;  BarSeries series3_bar = null;
	    	LineSeries series_lineal = null; LineSeries series2_lineal = null; LineSeries series3_lineal = null;  
	    	PieSeries pieSeries ;
	  	    double parte=0 ;
	    	// Fifteen fill colors, applied in this order to the slices of each pie.
	    	int[] colores = {contexto_general.getResources().getColor(R.color.blue_gradientS), contexto_general.getResources().getColor(R.color.green_gradientS), contexto_general.getResources().getColor(R.color.red_gradientS) ,contexto_general.getResources().getColor(R.color.black_a_tope),contexto_general.getResources().getColor(R.color.purple_gradientS),contexto_general.getResources().getColor(R.color.yellow_gradientS), Color.MAGENTA, Color.CYAN, Color.RED, Color.GRAY,contexto_general.getResources().getColor(R.color.blue_gradientE), contexto_general.getResources().getColor(R.color.green_gradientE), contexto_general.getResources().getColor(R.color.red_gradientE), contexto_general.getResources().getColor(R.color.yellow_gradientE), contexto_general.getResources().getColor(R.color.purple_gradientE)} ;
	    	
	    	
		try{
	             // Data is ready, so the wait layout is swapped back for the scroll view before
	             // charts are added.
	             layout_espera.setVisibility(View.GONE);
	             layout_scrollview.setVisibility(View.VISIBLE);
	  
                    
                     try{

	                  // Fills the balance breakdown layout for the current account.
	                  Mis_funciones.SALDO_FINAL_DESGLOSAR(contexto_general,inflater,id_cuenta, bd, layout_desglose_saldo,package_name,moneda_antes,moneda_despues);
  		
	 	          MOSTRAR_ESTADISTICAS(contexto_general,formatter.format(Calendar.getInstance().getTime()), formatter.format(Calendar.getInstance().getTime())) ;	
  	
		          //Obtenemos datos de los gastos medios
                          double[] dbl_gastos_medios = Mis_funciones.CALCULAR_Gastos_medios(contexto_general,incluir_transferencias,id_cuenta, bd) ;
		          // Index 0 and 1 hold daily expense and income, 3 and 4 weekly, 6 and 7 monthly;
		          // a null result leaves the texts from the previous run.
		          if(dbl_gastos_medios!=null){
  				Texto_gasto_medio_dia.setText(moneda_antes + Mis_funciones.Redondear_visual(dbl_gastos_medios[0], Variables_globales.CANTIDAD_DECIMALES)  + moneda_despues+" ");
  				Texto_ingreso_medio_dia.setText(moneda_antes + Mis_funciones.Redondear_visual(dbl_gastos_medios[1], Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
  				Texto_gasto_medio_semana.setText(moneda_antes + Mis_funciones.Redondear_visual(dbl_gastos_medios[3], Variables_globales.CANTIDAD_DECIMALES) + moneda_despues+" ");
  				Texto_ingreso_medio_semana.setText(moneda_antes + Mis_funciones.Redondear_visual(dbl_gastos_medios[4], Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
  				Texto_gasto_medio_mes.setText(moneda_antes + Mis_funciones.Redondear_visual(dbl_gastos_medios[6], Variables_globales.CANTIDAD_DECIMALES)  + moneda_despues);
  				Texto_ingreso_medio_mes.setText(moneda_antes + Mis_funciones.Redondear_visual(dbl_gastos_medios[7], Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
		          }
	                 }
			catch(Exception e){
			    Mis_funciones.Registrar_error(TAG, e, "doPostExecute totales parte="+parte, contexto_general);
		        }	
	                       
	                 
	                 //Grafico gastos e ingresos
	                 parte=888 ;
	                 try{
	                 // Padding in doInBackground makes the expense list non-empty whenever any row
	                 // was read, so this tests whether chart 1 has any period at all.
	                 if(grafico_1_lista_y_2.size()<=0 ){
	          		 TextView_gastos_e_ingresos_no_data.setVisibility(View.VISIBLE);
	    			 layout_grafico_gastos_e_ingresos.setVisibility(View.GONE);
	    		}
	                 else{
	                	 TextView_gastos_e_ingresos_no_data.setVisibility(View.GONE);
	               	 layout_grafico_gastos_e_ingresos.setVisibility(View.VISIBLE) ;
	                  // A new chart is built on each run; the old one was removed in onPreExecute.
	                  RadCartesianChartView chart_grafico_1 = new RadCartesianChartView(Estadisticas_menu.this);
	               	 final List<Telerik_chart_data> lista_series_1 = new ArrayList<Telerik_chart_data>();
	               	 final List<Telerik_chart_data> lista_series_2 = new ArrayList<Telerik_chart_data>();
	               	 final List<Telerik_chart_data> lista_series_3 = new ArrayList<Telerik_chart_data>();
	               	 
		              // The same two bindings serve every series: the category is the period label
		              // and the value the amount stored in the data item.
		              final DataPointBinding dataPointBinding_1 = new DataPointBinding() {
			              @Override
			              public Object getValue(final Object item) { 
				                return ((Telerik_chart_data) item).getMonth();
			              }
			            };
			            
			       final DataPointBinding dataPointBinding_2 = new DataPointBinding() {
			          		@Override
			          		public Object getValue(final Object item) throws IllegalArgumentException {
			          			return ((Telerik_chart_data) item).getResult();
			          	}
			          };    	

             
		              parte=889 ;
	             
                         // Series are created in the order income, expense, profit; the palette
                         // and stroke colors below follow that order.
                         if(grafico_1_forma.equals("BARRAS")){
                             series_bar = new BarSeries();       
                             series_bar.setCategoryBinding(dataPointBinding_1);
	                     series_bar.setValueBinding(dataPointBinding_2);
	                     series_bar.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS)); 
	                     
	  
	               	     series2_bar = new BarSeries();       
	               	     series2_bar.setCategoryBinding(dataPointBinding_1);
	               	     series2_bar.setValueBinding(dataPointBinding_2); 
	               	     series2_bar.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_GASTOS));
	               	     
	               	     if(mostrar_beneficios){
			                     series3_bar = new BarSeries();       
			               	     series3_bar.setCategoryBinding(dataPointBinding_1);
			               	     series3_bar.setValueBinding(dataPointBinding_2); 
			               	     series3_bar.setLegendTitle(contexto_general.getResources().getString(R.string.GENERAL_Beneficios));
	               	     }
                         }
                         else{

                             series_lineal = new LineSeries();   
                             series_lineal.setCategoryBinding(dataPointBinding_1);
	                     series_lineal.setValueBinding(dataPointBinding_2);
	                     series_lineal.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS)); 
	                     
	  
	               	     series2_lineal = new LineSeries();     
	               	     series2_lineal.setCategoryBinding(dataPointBinding_1);
	               	     series2_lineal.setValueBinding(dataPointBinding_2); 
	               	     series2_lineal.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_GASTOS));
	               	     
	               	     if(mostrar_beneficios){
			                     series3_lineal = new LineSeries();       
			               	     series3_lineal.setCategoryBinding(dataPointBinding_1);
			               	     series3_lineal.setValueBinding(dataPointBinding_2); 
			               	     series3_lineal.setLegendTitle(contexto_general.getResources().getString(R.string.GENERAL_Beneficios));
	               	     }
                         }
	               	     
	               	    parte=890 ;
	               	    double valor_mas_alto=-9000 ;
	               	    double valor_mas_bajo=9000 ;
	               	    
		
		              // Relies on y_1, y_2 and nombres_x having the same length, which the padding
		              // in doInBackground keeps. Profit for a period is income minus expense, for
		              // example 1200 - 950 = 250.
		              for (int i=0;i<grafico_1_lista_y_1.size();i++) {
		            	  
		                  parte=890.1 ;
		                  if(grafico_1_lista_y_1.get(i)>valor_mas_alto)
		                	  valor_mas_alto = grafico_1_lista_y_1.get(i) ;

		                  parte=890.2 ;
		                  if(grafico_1_lista_y_2.get(i)>valor_mas_alto)
		                	  valor_mas_alto = grafico_1_lista_y_2.get(i) ;
		                  
		                  parte=890.3 ;
		          		  if(grafico_1_lista_y_1.get(i)<valor_mas_bajo)
		          			  valor_mas_bajo=grafico_1_lista_y_1.get(i).longValue();

		          		  parte=890.4 ;
		          		  if(grafico_1_lista_y_2.get(i)<valor_mas_bajo)
		          			  valor_mas_bajo=grafico_1_lista_y_2.get(i).longValue();

		                  parte=890.5 ;
					  lista_series_1.add( new Telerik_chart_data(grafico_1_nombres_x.get(i), grafico_1_lista_y_1.get(i).doubleValue() )) ;

					  lista_series_2.add( new Telerik_chart_data(grafico_1_nombres_x.get(i), grafico_1_lista_y_2.get(i).doubleValue() )) ;

					  parte=890.6 ;
					  if(mostrar_beneficios)
						  lista_series_3.add( new Telerik_chart_data(grafico_1_nombres_x.get(i), grafico_1_lista_y_1.get(i).doubleValue()-grafico_1_lista_y_2.get(i).doubleValue() )) ;
		          	
		              }
		              
		              
		              parte=891 ;
		              // Period labels on the horizontal axis, amounts on the vertical axis.
		              CategoricalAxis horizontalAxis= new CategoricalAxis();
		              horizontalAxis.setShowLabels(true);
		              LinearAxis verticalAxis = new LinearAxis();
		              chart_grafico_1.setHorizontalAxis(horizontalAxis);   
		              chart_grafico_1.setVerticalAxis(verticalAxis);
		              verticalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
				        // Vertical labels are rounded to whole numbers; if the conversion throws,
				        // the error is logged and the label is null.
				        verticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
				        	public String apply(Object argument) {
				        		String s=null;
				        		try{
				        			MajorTickModel tick=(MajorTickModel)argument;	
				        			s=Mis_funciones.Redondear_visual(tick.value(), 0);
				        		}
				        		catch(Exception e){
				    	    		 Mis_funciones.Registrar_error(TAG, e, "apply", contexto_general);
				        		}
				        		return s;
				        	}
				        });       
				
		              parte=892 ;
		              horizontalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
		              
		              // Bar colors come from a palette whose entries are taken in series order:
		              // green for income, red for expense, blue for profit.
		              if(grafico_1_forma.equals("BARRAS")){
			               ChartPalette customPalette = new ChartPalette();
			               PaletteEntryCollection collection = new PaletteEntryCollection();
			               collection.setFamily(series_bar.paletteFamily());
			               PaletteEntry entry = new PaletteEntry(getResources().getColor(R.color.green_gradientS));
			               collection.add(entry);
			               entry = new PaletteEntry(getResources().getColor(R.color.red_gradientS));
			               collection.add(entry);
			               entry = new PaletteEntry(getResources().getColor(R.color.blue_gradientS));
			               collection.add(entry);
			               customPalette.seriesEntries().add(collection);
			               chart_grafico_1.setPalette(customPalette);
		
		               	  series_bar.setData(lista_series_1);   
		               	  series2_bar.setData(lista_series_2);  
		               	  if(series3_bar!=null)
		               		  series3_bar.setData(lista_series_3);  
		               	  chart_grafico_1.getSeries().add(series_bar);  
		               	  chart_grafico_1.getSeries().add(series2_bar);   
		               	  if(series3_bar!=null)
		               		  chart_grafico_1.getSeries().add(series3_bar);
	
		               	  // CLUSTER places the series side by side in each period.
		               	  series_bar.setCombineMode(ChartSeriesCombineMode.CLUSTER);
			              series2_bar.setCombineMode(ChartSeriesCombineMode.CLUSTER);
			              if(series3_bar!=null)
			            	  series3_bar.setCombineMode(ChartSeriesCombineMode.CLUSTER);
		              }
		              else{
		            	  series_lineal.setData(lista_series_1);   
		               	  series2_lineal.setData(lista_series_2);  
		               	  if(series3_lineal!=null)
		               		  series3_lineal.setData(lista_series_3);  
		               	  
		               	  chart_grafico_1.getSeries().add(series_lineal);  
		               	  chart_grafico_1.getSeries().add(series2_lineal);   
		               	  if(series3_lineal!=null)
		               		  chart_grafico_1.getSeries().add(series3_lineal);
	
		               	  series_lineal.setCombineMode(ChartSeriesCombineMode.CLUSTER);
			              series2_lineal.setCombineMode(ChartSeriesCombineMode.CLUSTER);
			              if(series3_lineal!=null)
			            	  series3_lineal.setCombineMode(ChartSeriesCombineMode.CLUSTER);
			              
			              // Lines get the same green, red and blue as the bars through their
			              // stroke colors instead of a palette.
			              series_lineal.setStrokeColor(getResources().getColor(R.color.green_gradientS));
			              series2_lineal.setStrokeColor(getResources().getColor(R.color.red_gradientS));
			              if(series3_lineal!=null)
			            	  series3_lineal.setStrokeColor(getResources().getColor(R.color.blue_gradientS));
		              }
		             

		              parte=893 ;
		              // Added after all series are set so the chart is complete when it first lays
		              // out.
		              layout_grafico_gastos_e_ingresos.addView(chart_grafico_1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		              
		              // Pan, zoom and double-tap handling are attached to chart 1.
		              ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
		              behavior.setPanMode(3);
		              behavior.setZoomMode(3);
		              behavior.setHandleDoubleTap(true);              
		              chart_grafico_1.getBehaviors().add(behavior);
		              
		              ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(Estadisticas_menu.this);
		              
		              chart_grafico_1.getBehaviors().add(tooltipBehavior);
		              
		              // Tapping one point shows a toast with its period label and the amount with
		              // currency symbol.
		              ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
		              selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
		              
		                        parte=894 ;
				        selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
	
				            @Override
				            public void onSelectionChanged(ChartSelectionContext context) {
				               try{
				               Iterable<DataPoint> selectedPoints = context.selectionBehavior().selectedDataPoints();
				               for (DataPoint point : selectedPoints) {
				            	   Telerik_chart_data valor = ((Telerik_chart_data)point.getDataItem());
				            	   final String valor_dato = Mis_funciones.Redondear_visual(valor.getResult(), Variables_globales.CANTIDAD_DECIMALES);
						              Toast toast = Toast.makeText(contexto_general,
						          	    new StringBuilder(String.valueOf(valor.getMonth())).append(" ").append(moneda_antes).append(valor_dato).append(moneda_despues).toString(), Toast.LENGTH_SHORT);    


						                toast.show();
				               }
				               }
					     catch(Exception e){
					    		 Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
					    	 }
				            }
	
				        });
	
				        parte=895 ;
		              chart_grafico_1.getBehaviors().add(selectionBehavior);
	                 }
	                 }
	                 catch(Exception e){
	                	 Mis_funciones.Registrar_error(TAG, e, "doPostExecute grafico 1 parte="+parte, contexto_general);
	                 }

	                 
			  //Grafico pie Gastos x categoria
	                 double suma_total = 0;
			  // suma_total is declared outside the try so it can be reset before the next pie.
			  try{
			if(grafico_2_lista_queso.size()>0){
				TextView_pie_gastos_cat_no_data.setVisibility(View.GONE);
				layout_grafico_pie_expenses_cat.setVisibility(View.VISIBLE);
				layout_grafico_pie_expenses_cat_legend.setVisibility(View.VISIBLE);
		                RadPieChartView pie_chartView = new RadPieChartView(Estadisticas_menu.this);
		                // The custom series takes each slice's legend title from its label text.
		                pieSeries  = new CustomPieSeries(Estadisticas_menu.this);
		                pieSeries.setValueBinding(new DataPointBinding() {
		                    @Override
		                    public Object getValue(final Object item) throws IllegalArgumentException {
					             return ((Telerik_chart_data)item).getResult();
				}
				});
		                
		                // The sum is needed first because each slice name carries its percentage:
		                // amounts [30, 10] give a total of 40 and names "a (75%)" and "b (25%)".
		                for(int i=0;i<grafico_2_lista_queso.size();i++){
		         		  suma_total += grafico_2_lista_queso.get(i) ;	 
		         	  }
		                
		         	  final List<Telerik_chart_data> lista_datos_pie = new ArrayList<Telerik_chart_data>();
		         	  
		         	  for(int i=0;i<grafico_2_lista_queso.size();i++){
		         	       final double  porcentaje = (grafico_2_lista_queso.get(i)/suma_total)*100;
     			 	 final String nombre = new StringBuilder(String.valueOf(grafico_2_nombres_x.get(i))).append(" (").append(formateador.format(porcentaje)).append("%)").toString();
			  		   lista_datos_pie.add( new Telerik_chart_data(nombre, grafico_2_lista_queso.get(i))) ;
		         	  }
		        	  
			// The renderer would draw each slice's name, but labels are switched off, so names
			// appear only in the legend and the selection toast.
			final CustomLabelRenderer renderer = new CustomLabelRenderer(pieSeries);

			pieSeries.setLabelRenderer(renderer);

		         	  pieSeries.setData(lista_datos_pie); 
		         	  pieSeries.setShowLabels(false);   


		         	  parte=1.2 ;
		         	  // One style per color in colores, in order.
		         	  final List<SliceStyle> styles = new ArrayList<SliceStyle>();
	           	  for (int i = 0; i < colores.length; i++) {
	           	        final SliceStyle style1 = new SliceStyle();
	           	        style1.setFillColor(colores[i]);
	           	        styles.add(style1);
	           	  }
	           	  pieSeries.setSliceStyles(styles);        	           	  

	           		pieSeries.setSliceOffset(3);
					
	           	  pie_chartView.getSeries().add(pieSeries);
	           	  
	           	  // The legend reads its entries from the pie chart view.
	           	  RadLegendView legendView = new RadLegendView(Estadisticas_menu.this);
	           	  legendView.setLegendProvider(pie_chartView);


	           	  layout_grafico_pie_expenses_cat.addView(pie_chartView);  

				  // The legend gets 20sp of height per slice, converted to pixels: 5 slices at a
				  // scaledDensity of 2 give 5 * 40 = 200 pixels.
				  float spTextSize = 20;
				  float textSize = spTextSize * getResources().getDisplayMetrics().scaledDensity;
				  int height_legend = (int)(grafico_2_lista_queso.size()*textSize);
	           	  layout_grafico_pie_expenses_cat_legend.addView(legendView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_legend));
	           	  
	           	  // Tapping a slice shows its name with the percentage.
	           	  ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
			  selectionBehavior.setSeriesSelectionMode(ChartSelectionMode.SINGLE);
  			  selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
		        selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
	
			            @Override
			            public void onSelectionChanged(ChartSelectionContext context) {
			               try{
			               Iterable<DataPoint> selectedPoints = context.selectionBehavior().selectedDataPoints();
			               for (DataPoint point : selectedPoints) {
			            	   Telerik_chart_data valor = ((Telerik_chart_data)point.getDataItem());
					              Toast toast = Toast.makeText(contexto_general,
					          	    valor.getMonth(), Toast.LENGTH_SHORT);            
					              toast.show();
			               }
			               }
				     catch(Exception e){
				    		 Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
				    	 }
			            }
	
			        });
	           	  
		        pie_chartView.getBehaviors().add(selectionBehavior);

			}
			else{
				// No rows for this pie: its chart and legend are hidden and the no-data label
				// shown.
				TextView_pie_gastos_cat_no_data.setVisibility(View.VISIBLE);
				layout_grafico_pie_expenses_cat.setVisibility(View.GONE);
				layout_grafico_pie_expenses_cat_legend.setVisibility(View.GONE);
			}
			
			  }
			  catch(Exception e){
				 Mis_funciones.Registrar_error(TAG, e, "doPostExecute grafico 2 parte="+parte, contexto_general);
			 }
	         
			  
	         
	         
	         
	         
	         
                         
 		//Grafico pie Ingresos x categoria
	                 suma_total = 0;
		  // The incomes-by-category pie, built the same way as the expense pie from grafico_3
		  // lists.
		  try{
			if(grafico_3_lista_queso.size()>0){
				TextView_pie_incomes_cat_no_data.setVisibility(View.GONE);
				layout_grafico_pie_incomes_cat.setVisibility(View.VISIBLE);
				layout_grafico_pie_incomes_cat_legend.setVisibility(View.VISIBLE);
		                RadPieChartView pie_chartView = new RadPieChartView(Estadisticas_menu.this);
		                pieSeries  = new CustomPieSeries(Estadisticas_menu.this);
		                pieSeries.setValueBinding(new DataPointBinding() {
		                    @Override
		                    public Object getValue(final Object item) throws IllegalArgumentException {
					             return ((Telerik_chart_data)item).getResult();
				}
				});
		                
		                for(int i=0;i<grafico_3_lista_queso.size();i++){
		         		  suma_total += grafico_3_lista_queso.get(i) ;	 
		         	  }
		         	  final List<Telerik_chart_data> lista_datos_pie = new ArrayList<Telerik_chart_data>();
		         	  
		         	  for(int i=0;i<grafico_3_lista_queso.size();i++){
		         	       final double  porcentaje = (grafico_3_lista_queso.get(i)/suma_total)*100;
     			 	 final String nombre = new StringBuilder(String.valueOf(grafico_3_nombres_x.get(i))).append(" (").append(formateador.format(porcentaje)).append("%)").toString();
			  		   lista_datos_pie.add( new Telerik_chart_data(nombre, grafico_3_lista_queso.get(i))) ;
		         	  }
		        	  
			final CustomLabelRenderer renderer = new CustomLabelRenderer(pieSeries);

			pieSeries.setLabelRenderer(renderer);

		         	  pieSeries.setData(lista_datos_pie); 
		         	  pieSeries.setShowLabels(false);   


		         	  parte=1.2 ;
		         	  final List<SliceStyle> styles = new ArrayList<SliceStyle>();
	           	  for (int i = 0; i < colores.length; i++) {
	           	        final SliceStyle style1 = new SliceStyle();
	           	        style1.setFillColor(colores[i]);
	           	        styles.add(style1);
	           	  }
	           	  pieSeries.setSliceStyles(styles);        	           	  

	           		pieSeries.setSliceOffset(3);
					
	           	  pie_chartView.getSeries().add(pieSeries);
	           	  
	           	  RadLegendView legendView = new RadLegendView(Estadisticas_menu.this);
	           	  legendView.setLegendProvider(pie_chartView);

				  float spTextSize = 20;
				  float textSize = spTextSize * getResources().getDisplayMetrics().scaledDensity;
				  int height_legend = (int)(grafico_3_lista_queso.size()*textSize);
					
	           	  // Legend and chart go to separate containers, so adding the legend first does
	           	  // not change the layout.
	           	  layout_grafico_pie_incomes_cat_legend.addView(legendView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_legend));
	           	  layout_grafico_pie_incomes_cat.addView(pie_chartView);     	
	           	  
	           	  ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
			  selectionBehavior.setSeriesSelectionMode(ChartSelectionMode.SINGLE);
  			  selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
		        selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
	
			            @Override
			            public void onSelectionChanged(ChartSelectionContext context) {
			               try{
			               Iterable<DataPoint> selectedPoints = context.selectionBehavior().selectedDataPoints();
			               for (DataPoint point : selectedPoints) {
			            	   Telerik_chart_data valor = ((Telerik_chart_data)point.getDataItem());
					              Toast toast = Toast.makeText(contexto_general,
					          	    valor.getMonth(), Toast.LENGTH_SHORT);            
					              toast.show();
			               }
			               }
				     catch(Exception e){
				    		 Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
				    	 }
			            }
	
			        });
	           	  
		        pie_chartView.getBehaviors().add(selectionBehavior);

			}
			else{
				TextView_pie_incomes_cat_no_data.setVisibility(View.VISIBLE);
				layout_grafico_pie_incomes_cat.setVisibility(View.GONE);
				layout_grafico_pie_incomes_cat_legend.setVisibility(View.GONE);
			}
			
			  }
			  catch(Exception e){
				 Mis_funciones.Registrar_error(TAG, e, "doPostExecute grafico 3 parte="+parte, contexto_general);
			 }
		         
		        	  
	         

			  
			  
			  
			  
				//Grafico pie Gastos x forma de pago
		  double suma_total_2 = 0;
		  // suma_total_2 serves the two payment-method pies and is reset between them.
		  try{
			  // The expenses-by-payment-method pie, built the same way from grafico_4 lists.
			  if(grafico_4_lista_queso.size()>0){
					TextView_pie_gastos_fp_no_data.setVisibility(View.GONE);
					layout_grafico_pie_expenses_fp.setVisibility(View.VISIBLE);
					layout_grafico_pie_expenses_fp_legend.setVisibility(View.VISIBLE);
			                RadPieChartView pie_chartView = new RadPieChartView(Estadisticas_menu.this);
			                pieSeries  = new CustomPieSeries(Estadisticas_menu.this);
			                pieSeries.setValueBinding(new DataPointBinding() {
			                    @Override
			                    public Object getValue(final Object item) throws IllegalArgumentException {
						             return ((Telerik_chart_data)item).getResult();
					}
					});
			        for(int i=0;i<grafico_4_lista_queso.size();i++){
		         		  suma_total_2 += grafico_4_lista_queso.get(i) ;	 
		         	  }
			             
			        final List<Telerik_chart_data> lista_datos_pie = new ArrayList<Telerik_chart_data>();
			             
			        for(int i=0;i<grafico_4_lista_queso.size();i++){
			         	       final double  porcentaje = (grafico_4_lista_queso.get(i)/suma_total_2)*100;
     			 	 final String nombre = new StringBuilder(String.valueOf(grafico_4_nombres_x.get(i))).append(" (").append(formateador.format(porcentaje)).append("%)").toString();
			  		   lista_datos_pie.add( new Telerik_chart_data(nombre, grafico_4_lista_queso.get(i))) ;
			        }
			             	 
			        final CustomLabelRenderer renderer = new CustomLabelRenderer(pieSeries);	
			        pieSeries.setLabelRenderer(renderer);
			        pieSeries.setData(lista_datos_pie); 
			        pieSeries.setShowLabels(false);   

				parte=1.2 ;
			        final List<SliceStyle> styles = new ArrayList<SliceStyle>();
		           	for (int i = 0; i < colores.length; i++) {
		           	        final SliceStyle style1 = new SliceStyle();
		           	        style1.setFillColor(colores[i]);
		           	        styles.add(style1);
		           	}
		           	pieSeries.setSliceStyles(styles);        	           	  

			   	pieSeries.setSliceOffset(3);

			   	pie_chartView.getSeries().add(pieSeries);
		           	  
		           	RadLegendView legendView = new RadLegendView(Estadisticas_menu.this);
		           	legendView.setLegendProvider(pie_chartView);

				float spTextSize = 20;
				float textSize = spTextSize * getResources().getDisplayMetrics().scaledDensity;
				int height_legend = (int)(grafico_4_lista_queso.size()*textSize);
					
		           	layout_grafico_pie_expenses_fp_legend.addView(legendView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_legend));
		           	layout_grafico_pie_expenses_fp.addView(pie_chartView);     	
		           	  
		           	ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
	  			selectionBehavior.setSeriesSelectionMode(ChartSelectionMode.SINGLE);
	  			selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
			        selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
		
				            @Override
				            public void onSelectionChanged(ChartSelectionContext context) {
				               try{
				               Iterable<DataPoint> selectedPoints = context.selectionBehavior().selectedDataPoints();
				               for (DataPoint point : selectedPoints) {
				            	   Telerik_chart_data valor = ((Telerik_chart_data)point.getDataItem());
						              Toast toast = Toast.makeText(contexto_general,
						          	    valor.getMonth(), Toast.LENGTH_SHORT);            
						              toast.show();
				               }
				               }
					     catch(Exception e){
					    		 Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
					    	 }
				            }
		
				    });
		           	  
			    pie_chartView.getBehaviors().add(selectionBehavior);

			}
			else{
					TextView_pie_gastos_fp_no_data.setVisibility(View.VISIBLE);
					layout_grafico_pie_expenses_fp.setVisibility(View.GONE);
					layout_grafico_pie_expenses_fp_legend.setVisibility(View.GONE);
				}
				
		  }
		  catch(Exception e){
				 Mis_funciones.Registrar_error(TAG, e, "doPostExecute grafico 4 parte="+parte, contexto_general);
		 }
			        
		        	 
			  
			  
			  	//Grafico pie Ingresos x forma de pago
		  suma_total_2 = 0;
		  // The incomes-by-payment-method pie, built the same way from grafico_5 lists.
		  try{
			if(grafico_5_lista_queso.size()>0){
				TextView_pie_incomes_fp_no_data.setVisibility(View.GONE);
				layout_grafico_pie_incomes_fp.setVisibility(View.VISIBLE);
				layout_grafico_pie_incomes_fp_legend.setVisibility(View.VISIBLE);
		                RadPieChartView pie_chartView = new RadPieChartView(Estadisticas_menu.this);
		                pieSeries  = new CustomPieSeries(Estadisticas_menu.this);
		                pieSeries.setValueBinding(new DataPointBinding() {
		                    @Override
		                    public Object getValue(final Object item) throws IllegalArgumentException {
					             return ((Telerik_chart_data)item).getResult();
				}
				});
		             
		        for(int i=0;i<grafico_5_lista_queso.size();i++){
	         		  suma_total_2 += grafico_5_lista_queso.get(i) ;	 
	         	  }
		             
		        final List<Telerik_chart_data> lista_datos_pie = new ArrayList<Telerik_chart_data>();
		             
		        for(int i=0;i<grafico_5_lista_queso.size();i++){
		         	       final double  porcentaje = (grafico_5_lista_queso.get(i)/suma_total_2)*100;
     			 	 final String nombre = new StringBuilder(String.valueOf(grafico_5_nombres_x.get(i))).append(" (").append(formateador.format(porcentaje)).append("%)").toString();
			  		   lista_datos_pie.add( new Telerik_chart_data(nombre, grafico_5_lista_queso.get(i))) ;
		        }
		             	 
		        final CustomLabelRenderer renderer = new CustomLabelRenderer(pieSeries);	
		        pieSeries.setLabelRenderer(renderer);
		        pieSeries.setData(lista_datos_pie); 
		        pieSeries.setShowLabels(false);   

			parte=1.2 ;
		        final List<SliceStyle> styles = new ArrayList<SliceStyle>();
	           	for (int i = 0; i < colores.length; i++) {
	           	        final SliceStyle style1 = new SliceStyle();
	           	        style1.setFillColor(colores[i]);
	           	        styles.add(style1);
	           	}
	           	pieSeries.setSliceStyles(styles);        	           	  

		   	pieSeries.setSliceOffset(3);

		   	pie_chartView.getSeries().add(pieSeries);
	           	  
	           	RadLegendView legendView = new RadLegendView(Estadisticas_menu.this);
	           	legendView.setLegendProvider(pie_chartView);

			float spTextSize = 20;
			float textSize = spTextSize * getResources().getDisplayMetrics().scaledDensity;
			int height_legend = (int)(grafico_5_lista_queso.size()*textSize);
					
	           	layout_grafico_pie_incomes_fp_legend.addView(legendView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_legend));
	           	layout_grafico_pie_incomes_fp.addView(pie_chartView);     	
	           	  
	           	ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
  			selectionBehavior.setSeriesSelectionMode(ChartSelectionMode.SINGLE);
  			selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
		        selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
	
			            @Override
			            public void onSelectionChanged(ChartSelectionContext context) {
			            	try{
				               Iterable<DataPoint> selectedPoints = context.selectionBehavior().selectedDataPoints();
				               for (DataPoint point : selectedPoints) {
				            	   Telerik_chart_data valor = ((Telerik_chart_data)point.getDataItem());
						              Toast toast = Toast.makeText(contexto_general,
						          	    valor.getMonth(), Toast.LENGTH_SHORT);            
						              toast.show();
				               }
			            	}
			            	catch(Exception e){
					    		 Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
					    	 }
			            }
	
			    });
	           	  
		    pie_chartView.getBehaviors().add(selectionBehavior);

		  }
		  else{
				TextView_pie_incomes_fp_no_data.setVisibility(View.VISIBLE);
				layout_grafico_pie_incomes_fp.setVisibility(View.GONE);
				layout_grafico_pie_incomes_fp_legend.setVisibility(View.GONE);
			}
			
		   }
		   catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "doPostExecute grafico 5 parte="+parte, contexto_general);
		}
			        
		        	 
	                 
	                 
	 
	                 // Totals come from total_gast_ingr, index 1 incomes and index 0 expenses; the
	                 // difference is incomes minus expenses, so 2000 and 1500 show 500.
	                 try{
	    		TextView_total_ingresos.setText(moneda_antes + Mis_funciones.Redondear_visual(total_gast_ingr[1], Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
	    	    	TextView_total_gastos.setText(moneda_antes +  Mis_funciones.Redondear_visual(total_gast_ingr[0], Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
	    	    	TextView_diferencia.setText(moneda_antes + Mis_funciones.Redondear_visual(total_gast_ingr[1]-total_gast_ingr[0], Variables_globales.CANTIDAD_DECIMALES) +  moneda_despues);
				
	    	    	// The grid reads the summary lists filled in doInBackground.
	    	    	RELLENAR_GRID_RESUMEN_Segun_lista(contexto_general, layout_ingresos_y_gastos,inflater);
	                 }
	                 catch(Exception e){
		                Mis_funciones.Registrar_error(TAG, e, "doPostExecute resumen parte="+parte, contexto_general);
			 }

    	}
    	catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "OnPostExecute parte="+parte, contexto_general);
		}
    }

	}

	


	private void MOSTRAR_ESTADISTICAS(Context contexto_general,String fecha_ini, String fecha_fin) {
	}

		
		
	 private void REPONER_LISTAS() {
		 try{
			 int total_valores=0 ;
			 int i ;
			 
			 if(Telerik_chart_activity.lista_y_1.size()>total_valores)
				 total_valores= Telerik_chart_activity.lista_y_1.size();
			 if(Telerik_chart_activity.lista_y_2.size()>total_valores)
				 total_valores= Telerik_chart_activity.lista_y_2.size();
			 if(Telerik_chart_activity.lista_y_3.size()>total_valores)
				 total_valores= Telerik_chart_activity.lista_y_3.size();
			 if(Telerik_chart_activity.lista_y_4.size()>total_valores)
				 total_valores= Telerik_chart_activity.lista_y_4.size();
				 
				 
			   for (i=Telerik_chart_activity.lista_y_1.size();i<total_valores;i++) {
				  Telerik_chart_activity.lista_y_1.add((long)0);
				}
				
			   for (i=Telerik_chart_activity.lista_y_2.size();i<total_valores;i++) {
				   Telerik_chart_activity.lista_y_2.add((long)0);
				}
				
			   for (i=Telerik_chart_activity.lista_y_3.size();i<total_valores;i++) {
				   Telerik_chart_activity.lista_y_3.add((long)0);
				}
			   
			   for (i=Telerik_chart_activity.lista_y_4.size();i<total_valores;i++) {
				   Telerik_chart_activity.lista_y_4.add((long)0);
				}
				
				
		 }
		 catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "REPONER_LISTAS ", contexto_general);
		}
	}
	 
	 
	 
	 /**
	  * Pie series whose legend entries are the label text of each data item, which holds the name
	  * with its percentage.
	  */
	 class CustomPieSeries extends PieSeries {

	        CustomPieSeries(Context context) {
	            super();    
	        }
		    
	        @Override
	        protected String getLegendTitle(PieDataPoint dataPoint)  
	        {
	        	Telerik_chart_data valor = ((Telerik_chart_data)dataPoint.getDataItem());
				              return valor.getMonth();

	        }
	 }
	 
	 
	 /**
	  * Label renderer that draws the same label text as the legend.
	  */
	 class CustomLabelRenderer extends PieSeriesLabelRenderer {

	        CustomLabelRenderer(PieSeries owner) {
	            super(owner);
	        }
	 
	        @Override
	        protected String getLabelText(DataPoint dataPoint) {
	        	Telerik_chart_data valor = ((Telerik_chart_data)dataPoint.getDataItem());
				              return valor.getMonth();
	        }
	 }
	 

	 
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    try{
			super.onPostCreate(savedInstanceState);
		
		    // Sync the toggle state after onRestoreInstanceState has occurred.
			if(mDrawerToggle!=null)
				mDrawerToggle.syncState();
		}
		catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
	 	}
	}
	
	/**
	 * The drawer toggle gets the item first; action_settings is consumed with no action and every
	 * other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	     boolean result = true;
	 
	        // Pasar el evento al ActionBarDrawerToggle, si devuelve
	        // true, quiere decir que se ha pulsado el icono
	        if (mDrawerToggle.onOptionsItemSelected(item)) {
	          result = true;
	        } else {
	          switch (item.getItemId()) {
	                case R.id.action_settings:
	                    break;
	     
	                default:
	                    result = super.onOptionsItemSelected(item);
	            }
	     
	        }
	     
	     return result;
	    }
	
	 /**
	  * Returns through the main-menu helper for the current account, then closes this screen.
	  */
	 public void onBackPressed() {
			Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta, contexto_general, bd);
			finish();
	 }   
	 
	 /**
	  * Shows the icon of the form the next tap switches to: a line icon while bars are shown, a
	  * bar icon otherwise.
	  */
	 private void GRAFICO_1_ACTUALIZAR_Boton_cambio_tipo(){
		 try{
			 if(grafico_1_forma.equals("BARRAS"))
				 ImageView_grafico_1_cambiar_tipo.setImageResource(R.drawable.line_chart) ;
			 else
				 ImageView_grafico_1_cambiar_tipo.setImageResource(R.drawable.chart_bar) ;
		 }
		 catch(Exception e){
			 Mis_funciones.Registrar_error(TAG, e, "GRAFICO_1_ACTUALIZAR_Boton_cambio_tipo", contexto_general);
		 }
	 }
	 
	 /**
	  * Rebuilds the summary grid from the eight parallel lists, one inflated row per index, each
	  * opening a dialog with that row's movements when tapped.
	  */
	 private void RELLENAR_GRID_RESUMEN_Segun_lista(final Context context,final LinearLayout layout_datos,final LayoutInflater inflater){
		 double parte=0 ;
		 try{
			 layout_datos.removeAllViews();

			 	
		 	if(lista_iconos!=null){
			    for (int i=0; i < lista_iconos.size(); i++) {
			    	
			    	final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.estadisticas_resumen_grid, layout_datos,false);
			    	final ImageView icono = (ImageView)item.findViewById(R.id.Estadisticas_resumen_grid_colIcono);
			    	final TextView label_total = (TextView)item.findViewById(R.id.Estadisticas_resumen_grid_colTotal);
			    	final TextView label_nombre = (TextView)item.findViewById(R.id.Estadisticas_resumen_grid_colNombre);

			    	
			    	parte=3 ;
	    			String nombre_drawable = lista_iconos.get(i).toString();
	    			// An empty or "???" icon name uses icono_default; if the name resolves to no
	    			// drawable, icono_default is looked up, and if that also fails the row keeps
	    			// its layout icon.
	    			if(nombre_drawable.equals("") || nombre_drawable.equals("???")){
	    				nombre_drawable = "icono_default" ;
	    			}
	    			int id_drawable =context.getResources().getIdentifier(nombre_drawable,"drawable", package_name);
          
	    			if (id_drawable==0){
	    				nombre_drawable = "icono_default" ;
	    				id_drawable =context.getResources().getIdentifier(nombre_drawable,"drawable", package_name);
	    			}
	
	    			if (id_drawable!=0) {
		    			icono.setImageDrawable(context.getResources().getDrawable(id_drawable));
	    			}
		    		parte=4 ;
		    		
			          String nombre_grupo = lista_nombre_grupo.get(i).toString() ;
			          String id_grupo = lista_grupo_pertenece.get(i).toString() ;
			          // Rows whose group id does not start with "-" show the group name, the
			          // others the category name.
			          if(id_grupo.substring(0,1).equals("-")==false)
			        	  label_nombre.setText(nombre_grupo) ;
			          else
			        	  label_nombre.setText(lista_nombre_cat.get(i).toString());
			          
			          parte=5 ;
					    String tipo_movimiento = lista_tipo_mov.get(i).toString();
					    // Amounts are stored as strings and parsed back for display, with a space
					    // before the trailing symbol.
					    label_total.setText(moneda_antes + Mis_funciones.Redondear_visual(Double.parseDouble(lista_cantidad.get(i).toString()), Variables_globales.CANTIDAD_DECIMALES) + " " + moneda_despues+" ");
			          
					    parte=6 ;
					    // Type "1" is shown in green and any other type in red.
					    if(tipo_movimiento.equals("1"))
					    	label_total.setTextColor(context.getResources().getColor(R.color.green_gradientE));
					    else{
					    	label_total.setTextColor(context.getResources().getColor(R.color.red_gradientS));
					    }
					    
					    
					    // Final copies let the click listener use the inflater and this row's
					    // index.
					    final LayoutInflater inflater_final = inflater;
					    final int position_final = i;
		            
					    item.setOnClickListener(new View.OnClickListener() {
		              public void onClick(View v) {
		            	double parte=0;
		            	  try {   
		            		  
		        			// The dialog view is inflated from its own layout and filled below
		        			// before it is shown.
		        			View layout = inflater_final.inflate(R.layout.customdialog_detalles_est_resumen_grid,(ViewGroup) findViewById(R.id.CustomDialog_detalles_est_resumen_layout));
		        			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());  		  			
		        			layout.setBackgroundColor(Variables_globales.background_fondo_defecto);
		        			builder.setView(layout);      	    			
		        			alertDialog = builder.create();    	    			

		        			

		              			parte=1;	
		              			String id_categoria_seleccionado = "";
		              			String nombre_categoria;
		          			String gasto_o_ingreso = lista_tipo_mov.get(position_final).toString();
		        			// With group grouping, a row whose group id does not start with "-"
		        			// asks the database for the ids of the categories in that group; an
		        			// empty result falls back to the row's own category id.
		        			if(agrupar_por_grupo){
			              			parte=2;
		        				String id_grupo = lista_grupo_pertenece.get(position_final).toString();
			              			parte=2.1;
		        					
		        				if(id_grupo!=null && id_grupo.substring(0, 1).equals("-")==false)
		        					id_categoria_seleccionado =bd.CATEGORIES_Grupos_obtener_id_pertenecientes_al_grupo(id_grupo,"");
		        				if(id_categoria_seleccionado.equals(""))
		        					id_categoria_seleccionado = lista_categoria_id.get(position_final).toString();
		        			}
		        			else
		        				id_categoria_seleccionado = lista_categoria_id.get(position_final).toString();
		        			
		        			
		        			
		              			parte=3;
		        			// With name grouping the category name is passed to the query instead
		        			// of the id, and the same flag tells MOVIMENTS_obtener_todos which it
		        			// received.
		        			if(agrupar_por_nombre)
		        				nombre_categoria=bd.CATEGORIES_Obtenir_nom(id_categoria_seleccionado);
		        			else
		        				nombre_categoria=id_categoria_seleccionado;
		        			
		              			parte=4;
        					LinearLayout layout_detalles = (LinearLayout) layout.findViewById(R.id.Customdialog_detalles_est_resumen_layout_datos);
        					
        					// Lists the movements of that category and type for the filtered
        					// accounts and current range, newest first, one added row per
        					// movement; the cursor is closed before the dialog is shown.
        					Cursor cursor_2 = bd.MOVIMENTS_obtener_todos(filtro_cuentas,fecha_ini_estadisticas,fecha_fin_estadisticas, nombre_categoria,gasto_o_ingreso,"FECHA_DESC",agrupar_por_nombre,false,"");
        					if (cursor_2 != null && cursor_2.moveToFirst() && cursor_2.getCount()>0){

        						 while (cursor_2.isAfterLast() == false) {
 		 		  					Mis_funciones.MOVIMENTS_Anadir_fila_mov(layout_detalles,cursor_2,bd,inflater_final,contexto_general,package_name,moneda_antes,moneda_despues,null);
 		 		  					cursor_2.moveToNext(); 
        						 }	
        					}
        					
        					if(cursor_2!=null)
        						cursor_2.close();
        					
          	            	  alertDialog.show();
          	            	  
		              } catch (Exception e){
		                 Mis_funciones.Registrar_error(TAG, e, "RELLENAR_GRID_RESUMEN_Segun_lista onclick parte="+parte, contexto_general);
		              }
		              }
		              });
			
			    	
		    		layout_datos.addView(item);
			    }
			} 	
		}
		
			 catch(Exception e){
				 Mis_funciones.Registrar_error(TAG, e, "RELLENAR_GRID_RESUMEN_Segun_lista 3 parte="+parte, context);
			}
	 }

	 
	 /**
	  * Clears and refills the eight summary lists for the current mode; called from doInBackground
	  * and from the summary button, and both paths reuse the cursor field.
	  */
	 private void RESUMEN_Realizar_consulta(){
		 
		 try{
			lista_indices.clear();
			lista_iconos.clear();
			lista_nombre_cat.clear();
		    lista_cantidad.clear();
		    lista_tipo_mov.clear();
		    lista_categoria_id.clear();
		    lista_nombre_grupo.clear();
		    lista_grupo_pertenece.clear();
		    
		    
			if(resumen_a_mostrar.equals("TOTALES")){
				      parte=2;
					// Totals are only fetched in TOTALES mode; the per-category rows below are
					// read only when totals came back.
					total_gast_ingr = bd.MOVIMENTS_Devolver_totales_gast_ingr(fecha_ini_estadisticas,fecha_fin_estadisticas, filtro_categorias, filtro_cuentas, incluir_transferencias);
					
					
	           	      parte=10;
	           	      if(total_gast_ingr!=null ){    

	           	    	parte=11;
	           	    	if(cursor!=null)
	           	    		cursor.close();
	          	    	cursor = bd.MOVIMENTS_obtener_todos_por_categorias("TODOS",agrupar_por_grupo, agrupar_por_nombre, fecha_ini_estadisticas, fecha_fin_estadisticas, filtro_categorias, filtro_cuentas, incluir_transferencias);
	          	    	if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
	          	    		
	          	    		while (cursor.isAfterLast() == false) {
		          	    		
	          	    			 parte = 60  ;
	          	    			
		          	    		// The _id column is taken as the row's group id; with grouping, a
		          	    		// group id not starting with "-" takes its icon from the group
		          	    		// instead of the category.
		          	    		String id_grupo_pertenece = cursor.getString(cursor.getColumnIndex("_id"));
		          	    		
	            				if(agrupar_por_grupo){	
			            			if(id_grupo_pertenece.substring(0,1).equals("-")==false)       				 
		            	    		lista_iconos.add(bd.CATEGORIES_Grupos_obtener_icono(id_grupo_pertenece));
			            			else
			            				lista_iconos.add(cursor.getString(cursor.getColumnIndex("icono_cat")));
	            				}
	            				else
	            					lista_iconos.add(cursor.getString(cursor.getColumnIndex("icono_cat")));

	            				 parte = 61 ; 	
				    		  lista_indices.add(cursor.getString(cursor.getColumnIndex("_id")));  
				    		  lista_tipo_mov.add(cursor.getString(cursor.getColumnIndex("mov_tipo_mov")));
				    		  final String nombre_cat = cursor.getString(cursor.getColumnIndex("nombre_cat"));
				    		  lista_nombre_cat.add( nombre_cat);
				    		  lista_cantidad.add(cursor.getString(cursor.getColumnIndex("mov_cantidad")));
				    		  parte = 62 ;
				    		  
				    		  // Without grouping the group-name list repeats the category name, so
				    		  // the grid shows the category either way.
				    		  if(agrupar_por_grupo)
				    			  lista_nombre_grupo.add(cursor.getString(cursor.getColumnIndex("cat_grupo_nombre"))) ;
				    		  else
				    			  lista_nombre_grupo.add(nombre_cat) ;
		
				    		  lista_grupo_pertenece.add(id_grupo_pertenece);
				    		  parte = 63 ;
				    		  lista_categoria_id.add(cursor.getString(cursor.getColumnIndex("mov_categoria")));
				    		  
			        	          cursor.moveToNext();	
				    		  	        				                
		          	    	}
		          	    	 
		          	     }
	          	    	 parte = 64 ;
	           	      }

			}
			else{//Resumen por grupos
				
				  parte=70  ;
				   int location = 0 ; 
				   
				      if(cursor!=null) 
				       	  cursor.close();
				    // Group mode lists the whole group tree for the filtered accounts ordered by
				    // level, with one database total per group.
				    cursor = bd.CATEGORIES_obtener_todas("GRUPO",filtro_cuentas,"POR_NIVEL",false,"");
				    if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
		  			  while (cursor.isAfterLast() == false) {
		  				   parte=71  ;
		  				boolean encontrado=false;
		  				String grupo_pertenece = cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));
		  				// A group whose parent id does not start with "-" is inserted right after
		  				// its parent, so a parent must already be in the lists when its child is
		  				// read. Groups whose parent id starts with "-" are appended at the end.
		  				if(grupo_pertenece.startsWith("-")==false){

		    				parte=72  ;
		  					for(int j=0; j<lista_indices.size() && encontrado==false;j++){
		  						if(lista_indices.get(j).toString().equals(grupo_pertenece)){
		  							encontrado=true ;
		  							// Example: A and B at top level, then A1 under A: A goes to 0,
		  							// B to 1, A1 finds A at 0 and goes to 1, giving A, A1, B. A
		  							// later sibling of A1 also goes to 1, ahead of A1.
		  							location=j+1;
		  						}
		  					}
		  				}
		  				else{
		  					location = lista_indices.size();
		  				}
		  				
		  				
		    				parte=73  ;
		  				String id_grupo = cursor.getString(cursor.getColumnIndex("_id"));
		    				// Every list gets an entry at the same location so the lists stay
		    				// aligned.
		    				lista_indices.add(location, id_grupo);
		    				lista_grupo_pertenece.add(location,id_grupo);
		    		  		lista_iconos.add(location,cursor.getString(cursor.getColumnIndex("icono_cat")));

		    		  		lista_categoria_id.add(location,id_grupo);

		    				parte=74  ;
		    		  		String nivell = cursor.getString(cursor.getColumnIndex("cat_nivell_grup"));
		    		  		// Sub-level names are indented with one " - " per level: "Food" at
		    		  		// level 2 becomes " -  - Food"; level 0 or an empty or null level
		    		  		// keeps the plain name.
		    		  		if(nivell!=null  && nivell.equals("")==false &&  nivell.equals("0")==false ){
		    		  			String nombre = cursor.getString(cursor.getColumnIndex("nombre_cat"));
		    		  			int nivell_aux = Integer.parseInt(nivell)  ;
		    		  			for(int j=0;j<nivell_aux;j++){
		    		  				nombre = " - " + nombre ;
		    		  			}

		    	    				parte=75  ;
		    		  			lista_nombre_cat.add(location,nombre );
		    		  			lista_nombre_grupo.add(location,nombre ) ;
		    		  		}
		    		  		else{
		    		  			String nombre = cursor.getString(cursor.getColumnIndex("nombre_cat"));
		    		  			lista_nombre_cat.add(location,nombre);
		    		  			lista_nombre_grupo.add(location,nombre);
		    		  		}

		    		  		
	    				parte=76  ;
		  				// A positive group total is shown as income (type "1", green), zero or
		  				// less as expense (type "0", red).
		  				double cantidad = bd.CATEGORIES_GRUPO_OBTENER_TOTAL(id_grupo,fecha_ini_estadisticas,fecha_fin_estadisticas, filtro_categorias, filtro_cuentas);
	    				if(cantidad>0)
	    					lista_tipo_mov.add(location,"1") ;
	    				else
		  					lista_tipo_mov.add(location,"0") ;
		  						
	    				parte=77  ;
	    				// The sign is removed so the grid shows the size of the total: -45.5 is
	    				// stored as "45.5" with type "0".
	    				String cantidad_sin_resto = Double.toString(cantidad).replace("-", "") ;
	    				lista_cantidad.add(location,cantidad_sin_resto);

	    				cursor.moveToNext() ; 
		  			  }
		  			  
		    		parte=78  ;

		  		  }
				
			}
		}
			 catch(Exception e){
				Mis_funciones.Registrar_error(TAG, e, "RESUMEN_Realizar_consulta parte="+parte, contexto_general);
			}
		
	 }
	 
	 
}
