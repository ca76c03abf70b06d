/*
 * Builds and refreshes a home-screen widget showing the budgets of one account. For each widget
 * id, onUpdate binds the list view to Widget_presupuestos_service through an intent that carries
 * that id, then fills in the title, colours and list visibility through CARGAR_GRID_PRESUPUESTOS
 * once an account is set. It also attaches one PendingIntent that opens Presupuestos_admin.
 * onReceive handles update broadcasts that carry a WIDGET_ID_KEY array: it marks the list data
 * changed for every widget of this provider, then reruns onUpdate for the ids in the array.
 */
package ccp.paquet;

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

public class Widget_presupuestos extends AppWidgetProvider 
{	
	 static String TAG ="MoneyMe_widget_presupuestos" ;
	 static String WIDGET_ID_KEY ="Widget_presupuestos" ;
	/**
	 * Reassigned on each loop pass in onUpdate, so after the loop these hold the last widget's
	 * values.
	 */
	SharedPreferences myPrefs;

	String id_cuenta="" ;
	 


	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		
		 
		 
		 try
		 {
		   	for (int i=0; i < appWidgetIds.length; i++) 
		    {

				Intent svcIntent = new Intent(context, Widget_presupuestos_service.class);
				
				svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						           appWidgetIds[i]);
				
				// Intent equality ignores extras, so putting the intent's own URI in its data
				// makes each widget's service intent distinct. The host then keeps a separate
				// factory for each widget instead of sharing one.
				svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
				 
		      	            
				RemoteViews widget = new RemoteViews(context.getPackageName(),
				    									 R.layout.widget_presupuestos);
				   
				widget.setRemoteAdapter(appWidgetIds[i], R.id.widget_presupuestos_layout_ListView,
				       					svcIntent );
				
				 // los datos de cuenta	
				myPrefs = context.getSharedPreferences("WIDGET_PRESUPUESTOS_"+appWidgetIds[i], Context.MODE_PRIVATE);
	        	    	 
		        id_cuenta = myPrefs.getString("WIDGETS_CUENTA_ID", "-1");
		        
		      
		        // "-1" means no account is stored: title, background and list visibility keep
		        // their layout defaults, but the adapter and click intent are still set.
		        if(!id_cuenta.equals("-1"))
				{
		        	CARGAR_GRID_PRESUPUESTOS(context, widget, appWidgetIds[i]);
		        	
				}
				    
		        Intent  intent2 = new Intent(context, Presupuestos_admin.class);
			
		        intent2.putExtra("VENTANA_ORIGEN", "Widget_presupuestos");
		        intent2.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
		        // ID_CUENTA is "-1" here when the widget has no account.
		        intent2.putExtra("ID_CUENTA", id_cuenta);
		        
		        
		        PendingIntent clickPI = PendingIntent
			            .getActivity(context, appWidgetIds[i],
			                          intent2,
			                          PendingIntent.FLAG_CANCEL_CURRENT);

		        // The template serves list rows, while the same PendingIntent below also covers
		        // clicks on the widget body.
		        widget.setPendingIntentTemplate(R.id.widget_presupuestos_layout_ListView, clickPI);
				      
			   	
			   	
			   	  // Using the widget id as the request code gives each widget its own
			   	  // PendingIntent, so another widget's ID_CUENTA extra does not overwrite it.
			   	  // FLAG_CANCEL_CURRENT replaces an older one for the same widget. The rows and
			   	  // the whole widget share it.


					widget.setOnClickPendingIntent(R.id.Widget_presupuestos_layout,  clickPI);

			
				// The RemoteViews built in this pass replace everything the widget showed before.
				appWidgetManager.updateAppWidget(appWidgetIds[i], widget);				

		    }
		 }
		 catch (Exception e)
		 {
			 Mis_funciones.Registrar_error(TAG, e, "OnUpdate ", context );
				
		 }
	 		
	}
   
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{		
		
		super.onDeleted(context, appWidgetIds);
	}
    
	@Override
	public void onDisabled(Context context) 
	{	
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) 
	{

		
		super.onEnabled(context);
	}


	@Override
	public void onReceive(Context context, Intent intent) 
	{

		  			    	
	    try
	    {

			String action = intent.getAction();
			if (action != null)
			{
				if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
				{
					if (intent != null && intent.hasExtra(WIDGET_ID_KEY))
					{
						// ids chooses which widgets get rebuilt, while the notify call below
						// covers every widget of this provider. With three widgets placed and ids
						// = {5}, all three lists reload but only widget 5 gets a new layout.
						int[] ids = intent.getExtras().getIntArray(WIDGET_ID_KEY);
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);


						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_presupuestos.class.getName());
						int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

						// Causes the host to call onDataSetChanged on each bound factory, so the
						// list rows are reloaded.
						appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_presupuestos_layout_ListView);
						this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
					}
					else
					{
						super.onReceive(context, intent);

					}
				}
				else
				{
					super.onReceive(context, intent);

				}
			}
			else
			{
				super.onReceive(context, intent);

			}

		}
		catch (Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "onReceive ", context );

		}
	 		

	}
	

	
	/**
	 * Writes only into the given views and does not push them, so the caller must call
	 * updateAppWidget afterwards, as onUpdate does. Background names not matched below leave the
	 * layout's background, and text colour falls back to black_a_tope.
	 */
	public static void CARGAR_GRID_PRESUPUESTOS(Context context, RemoteViews views, int widget_id)
	{
		
		
		DatabaseClass bd = null;
		Cursor cursor = null;
		
		try
		{
			
			bd = new DatabaseClass (context );
			
			 // los datos de cuenta	
			SharedPreferences myPrefs = context.getSharedPreferences("WIDGET_PRESUPUESTOS_"+widget_id, Context.MODE_PRIVATE);
        	
	        String id_cuenta = myPrefs.getString("WIDGETS_CUENTA_ID", "-1");
	    	
	        
	        
	        
	        String fondoColor = myPrefs.getString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");

		 	if(fondoColor.equals("BLANCO"))
		 	{
		 		views.setInt(R.id.Widget_presupuestos_layout, "setBackgroundResource",  R.drawable.white_suave_button);
		 	}
		 	else if(fondoColor.equals("AZUL"))
		 	{
		 		views.setInt(R.id.Widget_presupuestos_layout, "setBackgroundResource",  R.drawable.blue_suave_button);
		 	}
		 	else if(fondoColor.equals("ROJO"))
		 	{
		 		views.setInt(R.id.Widget_presupuestos_layout, "setBackgroundResource",  R.drawable.red_suave_button);
		 	}
		 	else if(fondoColor.equals("VERDE"))
		 	{
		 		views.setInt(R.id.Widget_presupuestos_layout, "setBackgroundResource",  R.drawable.green_suave_button);
		 	}
		 	else if(fondoColor.equals("LILA"))
		 	{
		 		views.setInt(R.id.Widget_presupuestos_layout, "setBackgroundResource",  R.drawable.purple_suave_button);
		 	}
		 	else if(fondoColor.equals("NEGRO"))
		 	{
		 		views.setInt(R.id.Widget_presupuestos_layout, "setBackgroundResource",  R.drawable.black_suave_button);
		 	}

            int color_letra  = context.getResources().getColor(R.color.black_a_tope);
            String textoColor = myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");
            if(textoColor.equals("BLANCO"))
            {
                color_letra  = context.getResources().getColor(R.color.white_base);

            }
            else  if(textoColor.equals("AZUL"))
            {
                color_letra  = context.getResources().getColor(R.color.blue_gradientS);
            }
            else  if(textoColor.equals("ROJO"))
            {
                color_letra  = context.getResources().getColor(R.color.red_gradientS);
            }
            else  if(textoColor.equals("VERDE"))
            {
                color_letra  = context.getResources().getColor(R.color.green_gradientS);
            }

            views.setTextColor(R.id.widget_presupuestos_titulo,color_letra);
 

			// obtengo las dades del compte
			
			cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
			
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					if(cursor.getCount() > 0)
					{
						
						
						// The account's name becomes the title; if no account row is found, the
						// layout's title text stays.
						views.setTextViewText(R.id.widget_presupuestos_titulo, 
								cursor.getString(cursor.getColumnIndex("nombre"))
								);
					
					}
				}
			}




			
			if (cursor != null)
			{
				cursor.close();
			}
			// An empty result shows the no-data text and hides the list. A non-empty result, or a
			// null cursor, shows the list.
			cursor = bd.PRESUPUESTOS_obtener_todos(id_cuenta, "", false);
			
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					if(cursor.getCount() > 0)
					{
						views.setViewVisibility(R.id.widget_presupuestos_texto_sin_datos, View.GONE);
						views.setViewVisibility(R.id.widget_presupuestos_layout_ListView, View.VISIBLE);
					}
					else
					{
						views.setViewVisibility(R.id.widget_presupuestos_texto_sin_datos, View.GONE);
						views.setViewVisibility(R.id.widget_presupuestos_layout_ListView, View.VISIBLE);
					}
				}
				else
				{
					views.setViewVisibility(R.id.widget_presupuestos_texto_sin_datos, View.VISIBLE);
					views.setViewVisibility(R.id.widget_presupuestos_layout_ListView, View.GONE);
				}
			}
			else
			{
				views.setViewVisibility(R.id.widget_presupuestos_texto_sin_datos, View.GONE);
				views.setViewVisibility(R.id.widget_presupuestos_layout_ListView, View.VISIBLE);
			}
			
			
			if (cursor != null)
			{
				cursor.close();
			}	
			
			if (bd != null)
			{
				bd.close();
			}	

		 	
		}
		catch (Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "Widget CARGAR_GRID_PRESUPUESTOS ", context );
				
		}
				
		// This close also covers a cursor left open when an exception skipped the close inside the
		// try block.
		if (cursor != null)
		{
			cursor.close();
		}
 	 }	


	
	

}
