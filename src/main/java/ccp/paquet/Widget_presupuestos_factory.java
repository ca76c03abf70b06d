/*
 * Supplies the rows of the budgets widget list for the account chosen in the configuration screen.
 * onDataSetChanged reads that widget's SharedPreferences for the account id and text colour, then
 * loads the account's budgets into parallel lists and sets cantidad to their count. getViewAt
 * builds each row from those lists and opens a database for that row to compute the amount spent
 * and the fill percentage. The host learns the row count only through cantidad, so there are no
 * rows until a data load has run.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds one row per budget of the configured account. Each factory instance keeps its own
 * lists. onDataSetChanged clears them and fills them again.
 */
@SuppressLint("NewApi")
public class Widget_presupuestos_factory  implements RemoteViewsService.RemoteViewsFactory {

	String TAG="MoneyMe_Widget_presupuestos_factory";
	
	private Context ctxt=null;
	private Cursor cursor=null;
	private int cantidad=0;
	private int appWidgetId;
	
	/**
	 * The five lists are parallel: index n in each describes the same budget, in cursor order, and
	 * getViewAt reads them all by position.
	 */
	private List<String> lista_id = new ArrayList<String>();
	private List<String> lista_nombres = new ArrayList<String>();
	private List<String> lista_tipo= new ArrayList<String>();
	private List<Double> lista_maximo = new ArrayList<Double>();
	private List<String> lista_acumula= new ArrayList<String>();
	

	/**
	 * onDataSetChanged sets this only for BLANCO, AZUL, ROJO or VERDE; any other stored value
	 * keeps the previous colour, which starts as Color.BLACK.
	 */
	int color_letra=Color.BLACK;	
	String id_cuenta,id_lista,moneda="";
	int cant_decimales=1;
	
	
	

	    public Widget_presupuestos_factory(Context ctxt, Intent intent) {
	    	
	       	try {
	    		this.ctxt = ctxt;
	    		// The widget id comes from the extra the configuration activity puts on the
	    		// service intent, and it selects the preferences file read in onDataSetChanged.
	    		appWidgetId = intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	       	} catch (Exception e) {
	    		Mis_funciones.Registrar_error(TAG, e, "Widget presupuestos factory ",ctxt);
	    	}
	    }


	    @Override  public void onCreate() {    }
	
	
	    @Override  public void onDestroy() {  }
	    
	    @Override  public int getCount() {      return(cantidad);    }


	    @Override  public RemoteViews getViewAt(int position) {
			RemoteViews row=null;
			
			double parte=0;
			
			 try {
				row = new RemoteViews(  ctxt.getPackageName(), R.layout.widget_presupuestos_grid);
			
				 // With no budgets loaded, the row keeps the layout's defaults. parte records the
				 // last step reached so a logged exception names where it happened, and the partly
				 // filled row is still returned.
				 if(lista_nombres.size()>0){
					
					 parte=1;

				
					  Calendar fecha_actual = Calendar.getInstance();
 
		        	   
			           //------TIPO
		        	   String tipo_presupuesto=lista_tipo.get(position).toString();
		        	   // Any code other than 0 to 5 leaves the layout's default image.
		        	   if(tipo_presupuesto.equals("0"))				//Semana
		        		   row.setImageViewResource(R.id.Widget_presupuestos_grid_colTipo, R.drawable.calendario_grid_7);
		        	   else if(tipo_presupuesto.equals("1"))		//Mes
		        		   row.setImageViewResource(R.id.Widget_presupuestos_grid_colTipo, R.drawable.calendario_grid_31);
		        	   else if(tipo_presupuesto.equals("2"))		//Año
		        		   row.setImageViewResource(R.id.Widget_presupuestos_grid_colTipo, R.drawable.calendario_grid_365);
		        	   else if(tipo_presupuesto.equals("3"))		//Ilimitado
		        		   row.setImageViewResource(R.id.Widget_presupuestos_grid_colTipo, R.drawable.calendario_grid_infinito);
		        	   else if(tipo_presupuesto.equals("4"))		//2 meses
		        		   row.setImageViewResource(R.id.Widget_presupuestos_grid_colTipo, R.drawable.calendar_60);
		        	   else if(tipo_presupuesto.equals("5"))		//3 meses
		        		   row.setImageViewResource(R.id.Widget_presupuestos_grid_colTipo, R.drawable.calendar_90);
		        	   
		        	   
		        	   row.setTextColor(R.id.Widget_presupuestos_grid_colNombre, color_letra);
		        	   
		        	   //---PORCENTAJE
		        	   parte=2;
		        	   // The maximum is rounded up to a whole number, so 149.3 becomes 150.
		        	   double gasto_maximo=(int) Math.ceil(lista_maximo.get(position));
		        	   String id=lista_id.get(position).toString();		        
		        	   DatabaseClass bd = new DatabaseClass(ctxt);
		        	   
		        	   parte=2.1;
		        	   double gastado_total=Mis_funciones.PRESUPUESTO_Calcular_gastado_total( id,  fecha_actual,  bd);
		        	   
		        	   String acumula=lista_acumula.get(position).toString(); 
		        	   // For budgets flagged "1", the accumulated total replaces the stored
		        	   // maximum and is also rounded up.
		        	   if(acumula.equals("1"))
		        		   gasto_maximo=(int) Math.ceil(Mis_funciones.PRESUPUESTO_Calcular_acumulado_total( id,  fecha_actual,  bd));
		        	   
		        	   
		        	   parte=3;
		        	   int porcentaje ;
		        	   // Example: 90 spent of 150 gives floor(9000/150) = 60%, and anything over
		        	   // the maximum is capped at 100%. A maximum of 0 with nothing spent gives
		        	   // 0/0 = NaN, which the int cast turns into 0%.
		        	   if(gastado_total>gasto_maximo) porcentaje=100;
		        	   else porcentaje=(int) Math.floor(100*gastado_total/gasto_maximo);
		        	   
		        	   parte=4;
		        	   row.setTextViewText(R.id.Widget_presupuestos_grid_colPorcentaje, String.valueOf(porcentaje)+"%");
		        	   // Below 50 the percentage shows green, from 50 to 74 blue, and from 75 up
		        	   // red; 60% shows blue.
		        	   if(porcentaje<50)  row.setTextColor(R.id.Widget_presupuestos_grid_colPorcentaje, ctxt.getResources().getColor(R.color.green_gradientE));
		        	   else  if(porcentaje<75)  row.setTextColor(R.id.Widget_presupuestos_grid_colPorcentaje, ctxt.getResources().getColor(R.color.blue_gradientE));
		        	   else  if(porcentaje<100)  row.setTextColor(R.id.Widget_presupuestos_grid_colPorcentaje, ctxt.getResources().getColor(R.color.red_gradientE));
		        	   else  row.setTextColor(R.id.Widget_presupuestos_grid_colPorcentaje, ctxt.getResources().getColor(R.color.red_gradientE));
		        	   
		        	   
		        	   parte=5;
		        	   row.setTextViewText(R.id.Widget_presupuestos_grid_colNombre, lista_nombres.get(position).toString());
			           
			           
			           if(bd!=null) bd.close();
				   
					   parte=6;
		
				       Intent i = new Intent();       	
				       // An empty fill-in intent makes each row fire the list's pending intent
				       // template unchanged.
				       row.setOnClickFillInIntent(R.id.Widget_presupuestos_grid_colLayout, i);			            
				
				 }//if  lis_nombres.size>0
				  
				
			        
			} catch (Exception e) {
				Mis_funciones.Registrar_error(TAG, e, "getViewAt parte="+parte,ctxt);
			} 
			
			return(row);
	    }

	@Override
    	  public RemoteViews getLoadingView() {      return(null);    }

	@Override
	public int getViewTypeCount() {      return(1);    }

	@Override
	public long getItemId(int position) {  return(position);   }

	@Override
	public boolean hasStableIds() {  return(true);   }

	
	
	    @Override
	    public void onDataSetChanged() {     
	    	DatabaseClass bd = null;
	    	try {
				
		    	SharedPreferences myPrefs = ctxt.getSharedPreferences("WIDGET_PRESUPUESTOS_"+appWidgetId, Context.MODE_PRIVATE);
				// "-1" is used when this widget's preferences hold no account.
				id_cuenta=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
				
				
				String textoColor=myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");
				   if(textoColor.equals("BLANCO"))  color_letra=ctxt.getResources().getColor(R.color.white_base);
				   else if(textoColor.equals("AZUL")) color_letra=ctxt.getResources().getColor(R.color.blue_gradientS);
				   else if (textoColor.equals("ROJO"))  color_letra=ctxt.getResources().getColor(R.color.red_gradientS);
				   else if(textoColor.equals("VERDE"))  color_letra=ctxt.getResources().getColor(R.color.green_gradientS );
								
				bd = new DatabaseClass(ctxt);
				
				
				cursor=bd.COMPTES_Obtenir_dades(id_cuenta);
				// moneda and cant_decimales are refreshed only when the account row exists;
				// otherwise they keep their earlier values.
				if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0 ){
				
					moneda=cursor.getString(cursor.getColumnIndex("moneda"));
					cant_decimales=cursor.getInt(cursor.getColumnIndex("compt_cant_decimales"));
				}
				
				
				// The lists and count are reset before the budget query, so a load that finds no
				// budgets leaves zero rows.
				lista_id.clear();
				lista_nombres.clear();
			    lista_tipo.clear();
		    	lista_maximo.clear();
		    	lista_acumula.clear();
		    	cantidad=0;
			
		    	
				//--PRESUPUESTOS
				if(cursor!=null)cursor.close();
				cursor=bd.PRESUPUESTOS_obtener_todos(id_cuenta, "", false);
				if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
					
					// cantidad is taken from the cursor count before the loop, and getCount
					// reports it to the host.
					cantidad=cursor.getCount();
					while(cursor.isAfterLast()==false){
					
			
						lista_id.add(cursor.getString(cursor.getColumnIndex("_id")));  
						lista_nombres.add(cursor.getString(cursor.getColumnIndex("pres_nombre")));
						lista_tipo.add(cursor.getString(cursor.getColumnIndex("pres_tipo")));
						lista_maximo.add(cursor.getDouble(cursor.getColumnIndex("pres_maximo")));					
						String acumula=cursor.getString(cursor.getColumnIndex("pres_se_acumula"));
						// A null accumulate flag is stored as "0" so getViewAt can call equals on
						// every entry.
						if(acumula==null) acumula="0";
						lista_acumula.add(acumula);
										
						cursor.moveToNext();
					
					}
				
					
				}
				
				
				if(cursor!=null)cursor.close();
			
	    	} catch (Exception e) {
	    		Mis_funciones.Registrar_error(TAG, e, "onDataSetChanged ",ctxt);
	    	} finally {
	    		// The finally block closes the cursor and the database even when an exception
	    		// skipped the close inside the try.
	    		if(cursor!=null)cursor.close();
	    		if(bd!=null) bd.close();
	    	}
	    }

}
