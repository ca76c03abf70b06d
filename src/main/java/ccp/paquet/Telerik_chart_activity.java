/*
 * Shows a cartesian or pie chart built from the public static fields. The activity reads these
 * fields but never fills them, so whoever starts it must first set grafico_forma, titulo_grafico
 * and the value and name lists. onCreate branches on grafico_forma. BARRAS or LINEAL wraps each
 * index of nombres_x, lista_y_1 and lista_y_2 into income, expense and optional profit series,
 * while PIE turns lista_queso into slices named with their percentage and adds a legend. Tapping a
 * point raises a toast, and a separate step then sets up the navigation drawer.
 */
package ccp.paquet;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Telerik_chart_activity extends Activity {
	
	/**
	 * Database helper created in onCreate, used for the theme, the profit option and the drawer
	 * menu, and closed in onDestroy.
	 */
	DatabaseClass bd;
	
	/*Identificador de cada cuenta*/
	String id_cuenta;

	
    /**
     * Drawer views and toggle; the toggle stays null below Honeycomb, which is why onPostCreate
     * and onOptionsItemSelected test it before use.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
        
    /*Layout--------------------------------------------------*/
    private FrameLayout mDrawerFrame;
    
    /**
     * Log tag passed to every Mis_funciones.Registrar_error call in this class.
     */
    private String TAG="MoneyMe_Tel_chart";
    
    
    /**
     * Static chart settings read in onCreate; grafico_forma must be BARRAS, LINEAL or PIE, and any
     * other value builds no chart at all.
     */
    public static String tipo_grafico = "";
    public static String titulo_grafico = "";
    public static String grafico_forma = "";
    public static String agrupacion;
    
    /*LISTAS--------------------------------------------------*/
    public static ArrayList<Long> lista_y_1= new ArrayList<Long>();//Ingresos
    public static ArrayList<Long> lista_y_2= new ArrayList<Long>();//Gastos
    public static ArrayList<Long> lista_y_3= new ArrayList<Long>();
    public static ArrayList<Long> lista_y_4= new ArrayList<Long>();//no usada
    /**
     * Slice values for the pie, paired by index with nombres_x, so nombres_x needs at least as
     * many entries.
     */
    public static ArrayList<Long> lista_queso= new ArrayList<Long>();
    /**
     * Category names shared by both chart kinds: x labels for the bar and line series, slice names
     * for the pie.
     */
    public static ArrayList<String> nombres_x= new ArrayList<String>();
 
    LayoutInflater inflater = null;
	Context contexto_general;
	String package_name;
	
	/**
	 * Loop index kept as a field and reused by the series loop, both pie percentage loops and the
	 * slice style loop.
	 */
	int i;
	
	
	/*SERIES--------------------------------------------------*/
	BarSeries series_bar;
	/**
	 * Income and expense series; only the bar pair or the line pair is created, matching
	 * grafico_forma.
	 */
	LineSeries series_lineal;
	BarSeries series2_bar;
	LineSeries series2_lineal;
	/**
	 * Holds the profit option value read from the database.
	 */
	String resultado;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Progress marker reported in the error log so a failure can be placed within onCreate;
    	// the values 1.2 and 1.5 are set in both branches, so they do not tell which branch
    	// failed.
    	double parte=0.0;
    	try
		{
			super.onCreate(savedInstanceState);
			
			bd = new DatabaseClass(this);
			
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			
			super.onCreate(savedInstanceState);

		    setContentView(R.layout.telerik_chart_activity);

		    
		    inflater=this.getLayoutInflater();
		    
		    parte=1.1	;	    
		    
		    // The chart goes in the first container and the pie legend in the second, which the
		    // cartesian branch hides.
		    LinearLayout layout_chart = (LinearLayout) findViewById(R.id.Telerik_chart_activity_chart);
		    LinearLayout layout_char_legend_pie = (LinearLayout) findViewById(R.id.Telerik_chart_activity_chart_legend);
		    
		    contexto_general = getApplicationContext();
			
			package_name = contexto_general.getPackageName();
			
			//SET TITLE---------------------------------------------------------------------------------------------------------------
			if (Build.VERSION.SDK_INT >= 14)
			{
				ActionBar actionBar = getActionBar();
				actionBar.setTitle(titulo_grafico);
			}
			
			
			Log.d(TAG, "GRAFICO FORMA=" + grafico_forma);
	    
		    if (grafico_forma.equals("BARRAS")||grafico_forma.equals("LINEAL"))
		    {
		    	parte=1.2;
		    	//ocultamos la leyenda del queso
				layout_char_legend_pie.setVisibility(View.GONE);
				
				
				/*CREAR_CHART*/
		    	RadCartesianChartView chartView = new RadCartesianChartView(this);
		    	List<Telerik_chart_data> lista_series_1 = new ArrayList<Telerik_chart_data>();
		    	List<Telerik_chart_data> lista_series_2 = new ArrayList<Telerik_chart_data>();
		    	List<Telerik_chart_data> lista_series_3 = new ArrayList<Telerik_chart_data>();
		    	// Account id and currency come from the DATOS_COMPTES preferences; the currency
		    	// symbol defaults to $.
		    	SharedPreferences settings = contexto_general.getSharedPreferences("DATOS_COMPTES", 0);
			
				id_cuenta = settings.getString("id_cuenta","");
					
				// Only DELANTE puts the symbol before the amount; any other value, including the
				// default 0, puts it after, so exactly one of moneda_antes and moneda_despues is
				// filled and the other stays empty.
				String pos_moneda = settings.getString("pos_moneda", "0");
				if(pos_moneda.equals("DELANTE"))
				{
					moneda_antes=settings.getString("moneda", "$");
				}
				else
				{
					moneda_despues=settings.getString("moneda", "$");
				}
				
				moneda_general=settings.getString("moneda", "$");
				
				
				/*LEER OPCIONS------------------------------------------------------------------*/
				
				resultado = bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_1_MOSTRAR_BENEFICIOS", id_cuenta,"op_dato1_str", "Grafico_bar_graph");
				
				// Profit series stay on unless the stored option is exactly NO.
				if(resultado.equals("NO"))
				{
					mostrar_beneficios=false;
				}
				/*LEER OPCIONS------------------------------------------------------------------*/				
				
				DataPointBinding dataPointBinding1 = new DataPointBinding() {

	                // Category binding: each data item's label becomes its x category.
	                @Override
	                public Object getValue(Object dataItem) {
	                    return ((Telerik_chart_data)dataItem).getMonth();
	                }
				};
				// Value binding: the item's number sets the bar height or line point; both
				// bindings are shared by every series of the chart.
				DataPointBinding dataPointBinding2 = new DataPointBinding() {
	                @Override
	                public Object getValue(Object dataItem) throws IllegalArgumentException {
	                    return ((Telerik_chart_data)dataItem).getResult();
	                }
	            };
	            
	            parte=1.3;
	            // Only the series matching grafico_forma are built; the profit series is created
	            // only when mostrar_beneficios is true, otherwise series3_bar or series3_lineal
	            // stays null and the later null checks skip it.
	            if (grafico_forma.equals("BARRAS"))
				{
	                series_bar = new BarSeries();
	                series_bar.setCategoryBinding(dataPointBinding1);
	                series_bar.setValueBinding(dataPointBinding2);
	                series_bar.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS));
	                
	                series2_bar = new BarSeries();
	                series2_bar.setCategoryBinding(dataPointBinding1);
	                series2_bar.setValueBinding(dataPointBinding2);
	                series2_bar.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_GASTOS));
	                
	                if (mostrar_beneficios)
					{
		                series3_bar = new BarSeries();
		                series3_bar.setCategoryBinding(dataPointBinding1);
		                series3_bar.setValueBinding(dataPointBinding2);
		                series3_bar.setLegendTitle(contexto_general.getResources().getString(R.string.GENERAL_Beneficios));
					}
				}
	            else
	            {
	                series_lineal = new LineSeries();
	                series_lineal.setCategoryBinding(dataPointBinding1);
	                series_lineal.setValueBinding(dataPointBinding2);
	                series_lineal.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS));
	            
	                series2_lineal = new LineSeries();
	                series2_lineal.setCategoryBinding(dataPointBinding1);
	                series2_lineal.setValueBinding(dataPointBinding2);
	                series2_lineal.setLegendTitle(contexto_general.getResources().getString(R.string.Categorias_anadir_spinner_GASTOS));
	            
	                if (mostrar_beneficios)
					{
		                series3_lineal = new LineSeries();
		                series3_lineal.setCategoryBinding(dataPointBinding1);
		                series3_lineal.setValueBinding(dataPointBinding2);
		                series3_lineal.setLegendTitle(contexto_general.getResources().getString(R.string.GENERAL_Beneficios));
					}
	            }

	            
	            parte=1.4;
	            i=0;
				// Walks by the length of lista_y_1, so lista_y_2 and nombres_x must be at least as
				// long; a shorter list throws IndexOutOfBoundsException, which the outer catch
				// logs, leaving the chart unbuilt.
				while (i<lista_y_1.size())
				{
					// Tracks the highest and lowest value over income and expenses; both start at
					// 0, so the maximum is never below 0 and the minimum never above 0.
					if (lista_y_1.get(i)>valor_mas_alto)
					{
						valor_mas_alto=lista_y_1.get(i);
					}
					if (lista_y_2.get(i)>valor_mas_alto)
					{
						valor_mas_alto=lista_y_2.get(i);
					}
					
					if (lista_y_1.get(i)<valor_mas_bajo)
					{
						valor_mas_bajo=lista_y_1.get(i);
					}
					if (lista_y_2.get(i)<valor_mas_bajo)
					{
						valor_mas_bajo=lista_y_2.get(i);
					}
					
					lista_series_1.add(new Telerik_chart_data(nombres_x.get(i), lista_y_1.get(i)));
		            lista_series_2.add(new Telerik_chart_data(nombres_x.get(i), lista_y_2.get(i)));
					if (mostrar_beneficios)
					{
						// Profit is income minus expenses at the same index, e.g. 500 − 300 gives
						// 200, or a negative point when expenses exceed income.
						lista_series_3.add(new Telerik_chart_data(nombres_x.get(i), lista_y_1.get(i)-lista_y_2.get(i)));
					}
					i++;
				}
				
				parte=1.5;
	            
	            
				CategoricalAxis horizontalAxis = new CategoricalAxis();
				horizontalAxis.setShowLabels(true);
				
				LinearAxis verticalAxis = new LinearAxis();
		    	chartView.setHorizontalAxis(horizontalAxis);
	            chartView.setVerticalAxis(verticalAxis);
	            	
	            verticalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
	            // Vertical axis labels are tick values rounded to 0 decimals through
	            // Redondear_visual; if that fails the error is logged and the label is null.
	            Function<Object, String> myLabel;
	            myLabel = new Function<Object, String>() {

	            @Override
                        public String apply(Object object) {
                        	
                        	String resposta=null;
                        	
							try
							{
								
								MajorTickModel valor = (MajorTickModel)object;
								resposta = Mis_funciones.Redondear_visual(valor.value(), 0);
								
								
							}
							catch (Exception e)
							{
								Mis_funciones.Registrar_error(TAG, e, "apply", contexto_general);
							}
							
							return resposta;
                        }
	             
	            };
	             
	            verticalAxis.setLabelValueToStringConverter(myLabel);
	            
	            horizontalAxis.setLabelTextColor(Variables_globales.color_letra_defecto);
		    	if (grafico_forma.equals("BARRAS"))
		    	{
		    		
		    		// Custom palette for the bar family: green, red, blue, in the order income,
		    		// expenses and profit are added below, the same colours the line branch sets
		    		// as strokes.
		    		ChartPalette customPalette = new ChartPalette();
		    		
		    		PaletteEntryCollection customEntries = new PaletteEntryCollection();
		            customEntries.setFamily(series_bar.paletteFamily());
		            
		            
		            PaletteEntry brushEntry = new PaletteEntry(getResources().getColor(R.color.green_gradientS));
		            customEntries.add(brushEntry);
		            
		            
		            PaletteEntry brushEntry1 = new PaletteEntry(getResources().getColor(R.color.red_gradientS));
		            customEntries.add(brushEntry1);
		            
		            
		            PaletteEntry brushEntry2 = new PaletteEntry(getResources().getColor(R.color.blue_gradientS));
		            customEntries.add(brushEntry2);
		            
		            customPalette.seriesEntries().add(customEntries);
		            
		            chartView.setPalette(customPalette);
		            
		    		// Data is attached before the series join the chart; the profit series gets
		    		// data and is added only when it exists.
		    		series_bar.setData(lista_series_1);
		            series2_bar.setData(lista_series_2);
		            if (series3_bar!=null)
					{
			            series3_bar.setData(lista_series_3);
					}
		            
		            
		            
		            chartView.getSeries().add(series_bar);
		            chartView.getSeries().add(series2_bar);
		            if (series3_bar!=null)
					{
		            	chartView.getSeries().add(series3_bar);
					}
		            
		            // CLUSTER places the series of one category side by side instead of stacking
		            // them.
		            series_bar.setCombineMode(ChartSeriesCombineMode.CLUSTER);//agrupa las series una al lado de otra
		            series2_bar.setCombineMode(ChartSeriesCombineMode.CLUSTER);
		            if (series3_bar!=null)
					{
		            	series3_bar.setCombineMode(ChartSeriesCombineMode.CLUSTER);
					}
		        }
		        else
		        {
		    		series_lineal.setData(lista_series_1);
		            series2_lineal.setData(lista_series_2);
		            if (series3_lineal!=null)
					{
		            	series3_lineal.setData(lista_series_3);
					}
		            
		            chartView.getSeries().add(series_lineal);
		            chartView.getSeries().add(series2_lineal);
		            if (series3_lineal!=null)
					{
		            	chartView.getSeries().add(series3_lineal);
					}
		            
		            series_lineal.setCombineMode(ChartSeriesCombineMode.CLUSTER);//agrupa las series una al lado de otra
		            series2_lineal.setCombineMode(ChartSeriesCombineMode.CLUSTER);
		            if (series3_lineal!=null)
					{
		            	series3_lineal.setCombineMode(ChartSeriesCombineMode.CLUSTER);
					}
		            
		            series_lineal.setStrokeColor(getResources().getColor(R.color.green_gradientS));
		            series2_lineal.setStrokeColor(getResources().getColor(R.color.red_gradientS));
		            if (series3_lineal!=null)
					{
			            series3_lineal.setStrokeColor(getResources().getColor(R.color.blue_gradientS));
					}
		        }
	            
	            // Clears the container so only the new chart is shown, filling it in both
	            // directions.
	            layout_chart.removeAllViews();
	            layout_chart.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            

	            ChartPanAndZoomBehavior panZoomBehavior = new ChartPanAndZoomBehavior();
	            panZoomBehavior.setPanMode(3);
	            panZoomBehavior.setZoomMode(3);
	            panZoomBehavior.setHandleDoubleTap(true);
	            chartView.getBehaviors().add(panZoomBehavior);
	        
	        
	            ChartTooltipBehavior tooltip=new ChartTooltipBehavior(this);
	            chartView.getBehaviors().add(tooltip);
	            

	        	//AL SELECCINAR ALGO DIGO EL TEXTO
	        	ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
	            selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
	            selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
	                @Override
	                public void onSelectionChanged(ChartSelectionContext context) {
	                	
	                	try
	        			{
	                		Telerik_chart_data valor = null;
		                    Iterable<DataPoint> dataPoints = context.selectionBehavior().selectedDataPoints();
		                    for (DataPoint dataPoint : dataPoints) {
		                        // Every series list holds Telerik_chart_data objects, so this cast
		                        // matches each selected point's item.
		                        valor = ((Telerik_chart_data)dataPoint.getDataItem());
		                        String valor_dato = Mis_funciones.Redondear_visual(valor.getResult(),Variables_globales.CANTIDAD_DECIMALES);
		                        Toast.makeText(contexto_general, valor.getMonth()+" "+moneda_antes+valor_dato+moneda_despues, Toast.LENGTH_SHORT).show();
		                        
		                    }
	        			}
	        			catch (Exception e)
	        			{
	        				Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
	        			}
	                    
	                    
	                }
	            });
	        
	            chartView.getBehaviors().add(selectionBehavior);
	            
		    }
		    else if (grafico_forma.equals("PIE"))
		    {
			    layout_char_legend_pie.setVisibility(View.VISIBLE);
		    	RadPieChartView pie_chartView = new RadPieChartView(this); 
		    	
		    	// CustomPieSeries makes each legend entry show its slice's name.
		    	PieSeries pieSeries = new CustomPieSeries(this);
		    	
		    	//SET VALORES
		    	DataPointBinding dataPointBinding = new DataPointBinding() {
	                @Override
	                public Object getValue(Object dataItem) throws IllegalArgumentException {
	                    return ((Telerik_chart_data)dataItem).getResult();
	                }
	            };
	            pieSeries.setValueBinding(dataPointBinding);
	            

				//PONGO LOS TANTOS POR CIENTOS EN LA LISTA DE DATOS
				for(i=0;i<lista_queso.size();i++)
				{
					// Sums all slice values first so each can be turned into a share.
					suma_total=suma_total+lista_queso.get(i);
				}
				
				lista_datos_pie=new ArrayList<Telerik_chart_data>();
				for(i=0;i<lista_queso.size();i++)
				{
					// The float cast keeps the division fractional; long division would give 0 for
					// every slice smaller than the total. E.g. values 30 and 90: sum 120, 30/120 =
					// 0.25, times 100 gives 25, so the name becomes X (25%).
					porcentaje=(float)lista_queso.get(i)/suma_total;
					porcentaje=porcentaje*100;
					
					String nombre_x = nombres_x.get(i) + " (" + formateador.format(porcentaje) + "%)";
					
					
					// The slice keeps the raw value; the percentage lives only in its name.
					lista_datos_pie.add(new Telerik_chart_data(nombre_x,  lista_queso.get(i)));
				}
	            
				// The renderer's text is the name with its percentage, but labels are switched off
				// right after, so that text appears through the legend and the selection toast.
				CustomLabelRenderer customLabelRenderer = new CustomLabelRenderer(pieSeries);
				pieSeries.setLabelRenderer(customLabelRenderer);
	            
	            pieSeries.setData(lista_datos_pie);
	            pieSeries.setShowLabels(false);
	            
	            
	            parte=1.2;
	            
	            
	            //i ara els colors
	            int[] COLORES={contexto_general.getResources().getColor(R.color.blue_gradientS),
	            		contexto_general.getResources().getColor(R.color.green_gradientS),
	            		contexto_general.getResources().getColor(R.color.red_gradientS),
	            		contexto_general.getResources().getColor(R.color.black_a_tope),
	            		contexto_general.getResources().getColor(R.color.purple_gradientS),
	            		contexto_general.getResources().getColor(R.color.yellow_gradientS),
	            		Color.MAGENTA,
	            		Color.CYAN,
	            		Color.RED,
	            		Color.GRAY,
	            		contexto_general.getResources().getColor(R.color.blue_gradientE),
	            		contexto_general.getResources().getColor(R.color.green_gradientE),	            		
	            		contexto_general.getResources().getColor(R.color.red_gradientE),
	            		contexto_general.getResources().getColor(R.color.yellow_gradientE),
	            		contexto_general.getResources().getColor(R.color.purple_gradientE),
	    	    };

    		    
	    		// Fifteen fixed colours, one SliceStyle for each.
	    		List<SliceStyle> styles = new ArrayList<SliceStyle>();
	    	    for (i = 0; i< COLORES.length; i++) {
	    	        SliceStyle style = new SliceStyle();
	    	        style.setFillColor(COLORES[i]);
	    	        styles.add(style);
	    	    }
	    	    pieSeries.setSliceStyles(styles);
	    	    
	    	    /**************separar algo el pie*****************/
	    	    pieSeries.setSliceOffset(3);
	    	    
	    	    
	            pie_chartView.getSeries().add(pieSeries);
	            
	            
	            
	            //*************************************************************************legenda
	            RadLegendView radLegendView = new RadLegendView(getBaseContext());
			      
			    // The legend reads its entries from the pie chart, whose titles come from
			    // CustomPieSeries; it is built with the base context, not this activity.
			    radLegendView.setLegendProvider(pie_chartView);
			    
			    layout_chart.removeAllViews();
		    	layout_char_legend_pie.removeAllViews();
		    	
			    
		    	// Screen height split: a quarter for the legend, the rest for the chart, e.g. 800
		    	// px gives 200 and 600; integer division drops the remainder, so 803 gives 200 and
		    	// 603.
		    	int height_pie = Mis_funciones.getHeight(contexto_general);
				
		    	parte=1.5;
		    	int height_legend =height_pie/4;
		    	int height_total_resto = height_pie-height_pie/4;

		    	
		    	
			    layout_char_legend_pie.addView(radLegendView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height_legend));
			    layout_char_legend_pie.setGravity(Gravity.CENTER);
			    
			    
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height_total_resto);
				params.weight = 1.0f;
			    layout_chart.addView(pie_chartView, params);
	            
			    
			    //**********************************************************
	        	//AL SELECCINAR ALGO DIGO EL TEXTO
	        	ChartSelectionBehavior selectionBehavior = new ChartSelectionBehavior();
				// Pie selection toasts only the slice name, which already carries its percentage.
				selectionBehavior.setSeriesSelectionMode(ChartSelectionMode.SINGLE);
	            selectionBehavior.setDataPointsSelectionMode(ChartSelectionMode.SINGLE);
	            
	            selectionBehavior.setSelectionChangeListener(new ChartSelectionChangeListener() {
	                @Override
	                public void onSelectionChanged(ChartSelectionContext context) {
	                	
	                	try
	        			{
	                		Telerik_chart_data valor = null;
		                    Iterable<DataPoint> dataPoints = context.selectionBehavior().selectedDataPoints();
		                    for (DataPoint dataPoint : dataPoints) {
		                        valor = ((Telerik_chart_data)dataPoint.getDataItem());
		                        Toast.makeText(contexto_general, valor.getMonth(), Toast.LENGTH_SHORT).show();
		                        
		                    }
	        			}
	        			catch (Exception e)
	        			{
	        				Mis_funciones.Registrar_error(TAG, e, "onSelectionChanged", contexto_general);
	        			}
	                    
	                    
	                }
	            });
	        
	            pie_chartView.getBehaviors().add(selectionBehavior);
	            
		    }
		}
		catch (Exception e)
		{
			// Any failure while building either chart lands here, tagged with the last parte value
			// reached.
			Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE="+parte, contexto_general);
		}
    	
    	
    	//Slider
    	try
		{


    		// Drawer setup sits in its own try so it still runs when chart building failed.
    		mDrawerLayout = (DrawerLayout) findViewById(R.id.Telerik_chart_activity_drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.Telerik_chart_activity_list_slidermenu);
            
            //create frame
            mDrawerFrame = (FrameLayout) findViewById(R.id.Telerik_chart_activity_frame_container); 
                
            //create slider solo para android a partir de honeycomb
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
            {
                // Menu key passed to Slider_configuration along with the drawer views and the
                // database helper.
                String Menu="MENU_CUENTA_NEW";
            	new Slider_configuration(Menu, Telerik_chart_activity.this, mDrawerList, mDrawerLayout,bd,true).Slider_crear();
               
                
                // The toggle ties the drawer to the action bar home button; registering it as
                // drawer listener keeps its icon in step with opening and closing.
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
                mDrawerLayout.setDrawerListener(mDrawerToggle);
               
            } 
            else 
            {
                // Below Honeycomb no drawer is built, so its list and frame are hidden and
                // mDrawerToggle stays null.
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE); 
                
            }

		}
		catch (Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
		}
    	
    }
    
    
    
    
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before the helper was created.
		if (bd!=null)
		{
			bd.close();
		}
		
	}
	
	@Override
    protected void onResume() {
		super.onResume();
	}

	
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	try
		{
			super.onPostCreate(savedInstanceState);
			// syncState after restore aligns the toggle icon with the drawer's state; skipped when
			// no toggle exists.
			if (mDrawerToggle!=null)
			{
				mDrawerToggle.syncState();
			}
			
		}
		catch (Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
		}
		
       	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle!=null && mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        
        
        
        switch (item.getItemId()) {
        // The settings item is consumed with no action.
        case R.id.action_settings:
                
              return true;

        }

        
        return super.onOptionsItemSelected(item);
    }
	
	
	
	/**
	 * Pie series whose legend entry for each slice is its data item's label, the name with its
	 * percentage.
	 */
	class CustomPieSeries extends PieSeries {
	    CustomPieSeries(Context context) {
	    }

	        @Override
	        protected String getLegendTitle(PieDataPoint dataPoint) {
	    	Telerik_chart_data dataItem = (Telerik_chart_data)dataPoint.getDataItem();
	    	return dataItem.getMonth();

	    }

	}

	
	/**
	 * Label renderer returning the same label text for each slice.
	 */
	class CustomLabelRenderer extends PieSeriesLabelRenderer {

	    CustomLabelRenderer(PieSeries owner) {
	        super(owner);
	    }

	    @Override
	    protected String getLabelText(DataPoint dataPoint) {
	    	
	    	Telerik_chart_data dataItem = ((Telerik_chart_data)dataPoint.getDataItem());
	    	return dataItem.getMonth();
	    }
	}
	

	/**
	 * Pie data and running total; suma_total starts at 0 for each instance and is only added to in
	 * onCreate.
	 */
	List<Telerik_chart_data>lista_datos_pie;
	long suma_total=0;
	float porcentaje=0;
	/**
	 * Optional digits keep at most one decimal and drop a trailing zero, e.g. 25.0 prints as 25
	 * and 12.34 as 12.3; a share under 1 prints with no leading zero, e.g. .5.
	 */
	DecimalFormat formateador = new DecimalFormat("########.#");

	/**
	 * True by default; cleared only when the stored option reads NO.
	 */
	boolean mostrar_beneficios=true;
	
	/**
	 * Empty by default, so the side not chosen for the symbol adds nothing to the toast.
	 */
	String moneda_despues="";
	String moneda_antes="";
	String moneda_general="";
	
	long  valor_mas_alto=0;
	long  valor_mas_bajo=0;
	
	/**
	 * Profit series, null unless created; later code tests for null instead of checking
	 * mostrar_beneficios again.
	 */
	BarSeries series3_bar=null;
	LineSeries series3_lineal=null;
}
