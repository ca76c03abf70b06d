/*
 * Supplies the rows of a debts widget's list. onDataSetChanged reads the account id and text
 * colour from the widget's preferences file and loads the account's currency and decimals. It then
 * fills four index-aligned lists from that account's debts, and getCount and getViewAt serve rows
 * from those lists. Each row shows the debtor, the amount still owed in green or red by debt type,
 * and a coloured dot by priority. Rows carry an empty fill-in intent, so a row click uses the
 * widget's template intent.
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
import java.util.List;

@SuppressLint("NewApi")
public class Widget_deudas_existentes_factory implements RemoteViewsService.RemoteViewsFactory {
	String TAG="MoneyMe_Widget_deudas_existentes_factory";
	/**
	 * Per factory instance, so each widget reads and refills its own lists. The
	 * four lists stay index-aligned, one entry per debt.
	 */
	private List<String> lista_deutor = new ArrayList<String>();
	private List<String> lista_prioridad = new ArrayList<String>();
	private List<String> lista_cantidad_pagada = new ArrayList<String>();
	private List<String> lista_tipo_deuda = new ArrayList<String>();
	private Context ctxt=null;
	private int appWidgetId;
	private Cursor cursor=null;
	private int cantidad=0;
	String id_cuenta,id_lista;
	int color_letra = Color.BLACK;
	String moneda_despues="";
	int cant_decimales=1;
	
	public Widget_deudas_existentes_factory(Context ctxt, Intent intent) {
		try{
			this.ctxt=ctxt;
		// Falls back to INVALID_APPWIDGET_ID when the intent has no id; that value then names the
		// preferences file read in onDataSetChanged.
		appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "Factory ", ctxt);
		}
	}// Factory
	
	public void onCreate() {}
	public void onDestroy() {
	}// onDestroy
	 	
	/**
	 * Stays 0 until onDataSetChanged has loaded the debts, so no rows are requested before then.
	 */
	public int getCount() { return(cantidad);}
	 	
	@SuppressLint("NewApi")
	public RemoteViews getViewAt(int position) {
		RemoteViews row=null;
		try{
			row=new RemoteViews(ctxt.getPackageName(),R.layout.widget_deudas_existentes_grid);
			// With no loaded data, the row is returned as the bare layout.
			if (lista_deutor.size()>0){
				row.setTextViewText(R.id.Widget_deudas_existentes_grid_colNombre, lista_deutor.get(position).toString());
				row.setTextColor(R.id.Widget_deudas_existentes_grid_colNombre, color_letra);;
				

				String tipo_deuda=lista_tipo_deuda.get(position).toString();
				// Type 1 paints the amount green and any other value red; below, priority 1 gives
				// a green dot, 5 a yellow one and anything else a red one.
				if (tipo_deuda.equals("1")){ 
					row.setTextColor(R.id.Widget_deudas_existentes_grid_colCantidad, ctxt.getResources().getColor(R.color.green_gradientE));
				}else{
					row.setTextColor(R.id.Widget_deudas_existentes_grid_colCantidad, ctxt.getResources().getColor(R.color.red_gradientE));
				}
				row.setTextViewText(R.id.Widget_deudas_existentes_grid_colCantidad, lista_cantidad_pagada.get(position).toString());
				
				String prioridad=lista_prioridad.get(position).toString();
				if (prioridad.equals("1")){
					row.setImageViewResource(R.id.Widget_deudas_existentes_grid_colPrioridad, R.drawable.circulo_verde);
				}else if(prioridad.equals("5")){
					row.setImageViewResource(R.id.Widget_deudas_existentes_grid_colPrioridad, R.drawable.circulo_amarillo);
				}else{
					row.setImageViewResource(R.id.Widget_deudas_existentes_grid_colPrioridad, R.drawable.circulo_rojo);
				}
				
				final Intent i=new Intent();
				// An empty fill-in intent adds no extras, so a row click launches the template
				// intent set by the configure screen unchanged.
				row.setOnClickFillInIntent(R.id.Widget_deudas_existentes_grid_colLayout,i);
			}
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "getViewAt ", ctxt);
		}
	 	return(row);
	}// getViewAt
	 	
	/**
	 * Returning null lets the host show its default loading view.
	 */
	public RemoteViews getLoadingView() {return null;}// getLoadingView
	public int getViewTypeCount() {return 1;}
	public long getItemId(int position) {return(position);}
	public boolean hasStableIds() {return(true);}

	public void onDataSetChanged() {
		DatabaseClass bd=null;
		try{
				SharedPreferences myPrefs = ctxt.getSharedPreferences("WIDGET_DEUDAS_EXISTENTES_"+appWidgetId,
						Context.MODE_PRIVATE);
					// Gives -1 when nothing is saved for this widget, and that value is still
					// passed to the queries below.
					id_cuenta=myPrefs.getString("WIDGETS_CUENTA_ID", "-1");
					id_lista=myPrefs.getString("WIDGETS_ID_LISTA", "-1");
				    String textoColor=myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");
				    if (textoColor.equals("BLANCO")){color_letra=ctxt.getResources().getColor(R.color.white_base);}
				    else if (textoColor.equals("AZUL")){color_letra=ctxt.getResources().getColor(R.color.blue_gradientS);}
				    else if (textoColor.equals("ROJO")){color_letra=ctxt.getResources().getColor(R.color.red_gradientS);}
				    else if (textoColor.equals("VERDE")){color_letra=ctxt.getResources().getColor(R.color.green_gradientS);}		    
			bd=new DatabaseClass(ctxt);
			
			// Obtengo los datos de la moneda
			cursor=bd.COMPTES_Obtenir_dades(id_cuenta);
			// If the account is not found, the currency stays empty and the decimals keep their
			// previous value, which is 1 on the first load.
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
				moneda_despues=cursor.getString(cursor.getColumnIndex("moneda"));
				cant_decimales=cursor.getInt(cursor.getColumnIndex("compt_cant_decimales"));
			}	
			
			lista_deutor.clear();
		    lista_cantidad_pagada.clear();
		    lista_tipo_deuda.clear();
			lista_prioridad.clear();
			cantidad=0;
			// The account cursor is closed before the field is reused for the debts query.
			if(cursor!=null){cursor.close();}
			cursor=bd.DEUDAS_obtener_todos(id_cuenta, false, false,false,"FECHA_DESC",false);
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
				cantidad=cursor.getCount();
				while(!cursor.isAfterLast()){
					lista_deutor.add(cursor.getString(cursor.getColumnIndex("de_deutor")));
					lista_prioridad.add(cursor.getString(cursor.getColumnIndex("de_prioridad")));
					lista_tipo_deuda.add(cursor.getString(cursor.getColumnIndex("de_tipo")));
					
					// Resto la cantidad pagada para que aparezca el restante y no el total
					double cantidad_total=cursor.getDouble(cursor.getColumnIndex("de_cantidad"));
					double cantidad_pagada=cursor.getDouble(cursor.getColumnIndex("de_cantidad_pagada"));
					// A debt of 100 with 30 paid gives 70, which is rounded to the account's
					// decimals and followed by its currency text.
					cantidad_total=cantidad_total-cantidad_pagada;
					lista_cantidad_pagada.add(Mis_funciones.Redondear_visual(cantidad_total, cant_decimales)+moneda_despues);
					
					// Siguiente registro
					cursor.moveToNext();
				}
			}
			if(cursor!=null){cursor.close();}
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "onDataSetChanged ", ctxt);
		}finally{
			// Runs on success and on error, so the cursor and helper are closed after every
			// reload.
			if(cursor!=null){cursor.close();}
			if(bd!=null){bd.close();}
		}
	}// OnDataSetChanged
}
