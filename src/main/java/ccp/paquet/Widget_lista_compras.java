/*
 * Drives a home-screen widget that shows one account's list, chosen per widget, using settings
 * kept in a SharedPreferences file named WIDGET_LISTA_COMPRAS_ plus the widget id. For each id,
 * onUpdate binds the ListView to Widget_lista_compras_service, styles the widget through
 * CARGAR_GRID_LISTA_COMPRAS once it is configured, and installs a PendingIntent that opens
 * Lista_Compras_Valores for that account and list. onReceive adds a custom refresh: an update
 * broadcast carrying ids under WIDGET_ID_KEY reloads list data for every widget of this provider,
 * then rebuilds only those ids. Widget_lista_compras_configure writes the preferences and also
 * calls CARGAR_GRID_LISTA_COMPRAS directly.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

public class Widget_lista_compras extends AppWidgetProvider
{
	static String TAG="MoneyMe_widget_lc";
	/**
	 * Reassigned on every onUpdate iteration, so it holds whichever widget's preferences were read
	 * last; CARGAR_GRID_LISTA_COMPRAS uses its own local instead.
	 */
	static SharedPreferences myPrefs;
	/**
	 * Extra key under which a custom ACTION_APPWIDGET_UPDATE broadcast passes the int array of
	 * widget ids to rebuild.
	 */
	static String WIDGET_ID_KEY 		= "Widget_lista_compras";
	
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) 
	{
		try
		{
			super.onUpdate(context, appWidgetManager, appWidgetIds);

			for (int i = 0; i < appWidgetIds.length; i++) 
			{
				Intent svcIntent = new Intent(context, Widget_lista_compras_service.class);
				svcIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i] );
				// Intent.filterEquals ignores extras, so the intent's own URI form is placed in
				// its data to make each widget's service intent distinct; otherwise widgets could
				// share one list factory.
				svcIntent.setData( Uri.parse( svcIntent.toUri(Intent.URI_INTENT_SCHEME) ) );

				RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_lista_compras);
				widget.setRemoteAdapter(appWidgetIds[i], R.id.widget_lista_compras_layout_ListView, svcIntent);
 
	        	//CONFIGURO EL WIDGET CON LA LISTA DE COMPRAS
				myPrefs = context.getSharedPreferences("WIDGET_LISTA_COMPRAS_"+appWidgetIds[i], context.MODE_PRIVATE);
				// Both ids fall back to "-1" when nothing is stored yet, for example when an
				// update arrives before the configuration screen commits.
				String id_cuenta= myPrefs.getString("WIDGETS_CUENTA_ID","-1");
				String id_lista= myPrefs.getString("WIDGETS_ID_LISTA","-1");

				// An unconfigured widget skips styling and title but still gets the remote adapter
				// and click intents below.
				if(!id_cuenta.equals("-1")){CARGAR_GRID_LISTA_COMPRAS(context, widget, appWidgetIds[i]);}
				 
				//DEFINIR  PENDINGITENT PLANTILLA PARA ACTIVIDADES DE CADA ITEM DEL LIST VIEW
				Intent intent2= new Intent(context, Lista_Compras_Valores.class);
				// These extras reach Lista_Compras_Valores on a whole-widget click and are the
				// base that list rows merge their fill-in intents into.
				intent2.putExtra("VENTANA_ORIGEN", "Widget_anadir");
				intent2.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
				intent2.putExtra("ID_CUENTA",id_cuenta );
				intent2.putExtra("ID_LISTA",id_lista );
				// Extras are not part of a PendingIntent's identity, so the widget id as request
				// code keeps each widget's own PendingIntent with its own ID_CUENTA/ID_LISTA.
				PendingIntent clickPI=PendingIntent.getActivity(context,appWidgetIds[i],intent2,PendingIntent.FLAG_CANCEL_CURRENT);
				// Rows of a collection widget cannot hold their own PendingIntents; a row click is
				// sent through this template, merged with that row's fill-in intent.
				widget.setPendingIntentTemplate(R.id.widget_lista_compras_layout_ListView,clickPI);
				
				//definir click en el widget -> ventana de valores de la lista
				widget.setOnClickPendingIntent(R.id.widget_lista_compras_layout, clickPI);
				 
				//ACTUALIZAR EL WIDGET CON LOS CAMBIOS
				appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
			}

		}catch(Exception ex){
			Mis_funciones.Registrar_error(TAG, ex, "OnUpdate ", context);
		}
	}
 
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{super.onDeleted(context, appWidgetIds);}
 
	@Override
	public void onDisabled(Context context) 
	{super.onDisabled(context);}
 
	@Override
	public void onEnabled(Context context)
	{super.onEnabled(context);}
 
    @SuppressLint("NewApi")
    @Override
	public void onReceive(Context context, Intent intent) 
	{
    	try
		{
    		String action= intent.getAction(); 
    		if (action!=null && action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) 
    		{
    			if (intent != null && intent.hasExtra(WIDGET_ID_KEY)) 
    			{
		            int[] ids = intent.getExtras().getIntArray(WIDGET_ID_KEY);
		            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		            ComponentName thisAppWidget = new ComponentName(context.getPackageName() , Widget_lista_compras.class.getName() );
	                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
	                // Data-changed notices go to all of this provider's widgets, not only the ids
	                // in the extra, so every list reloads its rows.
	                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_lista_compras_layout_ListView);
	 
	                onUpdate(context, AppWidgetManager.getInstance(context), ids);
	            }
    			else
        		{
    				// A plain update broadcast without the custom extra lands here;
    				// AppWidgetProvider then calls onUpdate with the ids from EXTRA_APPWIDGET_IDS.
    				super.onReceive(context, intent);
    			}
    		}
    		else
    		{
    			super.onReceive(context, intent);
    		}    		
		}catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "onReceive ", context);
 		}
    }
    
    /**
     * Only edits the given RemoteViews: background, title colour, title text and the choice
     * between list and no-data text; calling updateAppWidget is left to the caller.
     */
    public static void CARGAR_GRID_LISTA_COMPRAS(Context contexto, RemoteViews widget, int widget_id) 
    {
		Cursor cursor=null;
		
		try
		{
			DatabaseClass bd=new DatabaseClass(contexto);
			SharedPreferences myPrefs = contexto.getSharedPreferences("WIDGET_LISTA_COMPRAS_"+widget_id, contexto.MODE_PRIVATE);
			String id_cuenta= myPrefs.getString("WIDGETS_CUENTA_ID","-1");
			String id_lista= myPrefs.getString("WIDGETS_ID_LISTA","-1");
			// Unset means AZUL; a value outside this chain leaves the layout's own background in
			// place.
			String fondoColor= myPrefs.getString("WIDGETS_CUENTA_FONDO_COLOR","AZUL");
			//CARGAR COLORES en texto y fondos 
			if(fondoColor.equals("BLANCO")){widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource", R.drawable.white_suave_button);}
			else if(fondoColor.equals("AZUL")){widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.blue_suave_button);}
			else if(fondoColor.equals("ROJO")){widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.red_suave_button);}
			else if(fondoColor.equals("VERDE")){widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.green_suave_button);}
			else if(fondoColor.equals("LILA")){widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.purple_suave_button);}
			else if(fondoColor.equals("NEGRO")){widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.black_suave_button);}
			 
			// NEGRO has no branch below, so it and any unknown value keep this black default.
			int color_letra=contexto.getResources().getColor(R.color.black_a_tope);
			String textoColor= myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR","NEGRO");
			if(textoColor.equals("BLANCO")){color_letra=contexto.getResources().getColor(R.color.white_base);}
			else if(textoColor.equals("AZUL")){color_letra=contexto.getResources().getColor(R.color.blue_gradientS);}
			else if(textoColor.equals("ROJO")){color_letra=contexto.getResources().getColor(R.color.red_gradientS);}
			else if(textoColor.equals("VERDE")){color_letra=contexto.getResources().getColor(R.color.green_gradientS);}  
			widget.setTextColor(R.id.widget_lista_compras_titulo, color_letra);
			
			//RELLENAR DATOS
			cursor=bd.LISTA_COMPRAS_Obtener(id_cuenta, id_lista);
			// moveToFirst is false on an empty cursor; with no matching list the title keeps its
			// earlier text, such as the account name the configuration screen sets.
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
				widget.setTextViewText(R.id.widget_lista_compras_titulo, cursor.getString(cursor.getColumnIndex("lista_nombre")));
			}
			if(cursor!=null){cursor.close();}
			// This query only decides visibility; the rows shown come from the service bound as
			// remote adapter.
			cursor=bd.LISTA_VALORES_Obtener(id_cuenta, id_lista, "");
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){						
				widget.setViewVisibility(R.id.widget_lista_compras_texto_sin_datos, View.GONE);
				widget.setViewVisibility(R.id.widget_lista_compras_layout_ListView, View.VISIBLE);
			}
			else
			{
				widget.setViewVisibility(R.id.widget_lista_compras_texto_sin_datos, View.VISIBLE);
				widget.setViewVisibility(R.id.widget_lista_compras_layout_ListView, View.GONE);
			}
			 
			if(cursor!=null){cursor.close();}
			if(bd!=null){bd.close();}
		}catch(Exception ex){
			Mis_funciones.Registrar_error(TAG, ex, "Widget CARGAR_GRID_LISTA_COMPRAS ", contexto);
		}
      	// Covers the path where an exception skipped the close inside the try.
      	if(cursor!=null){cursor.close();}
    }
    
}
