/*
 * Home-screen widget provider for a list of debts. For each widget id, onUpdate binds the list to
 * Widget_deudas_existentes_service, reads the account id saved in that widget's
 * "WIDGET_DEUDAS_EXISTENTES_<id>" preferences, and lets CARGAR_GRID_DEUDAS apply the colours,
 * title and empty-list state. It also sets a tap action that opens Deudas_admin for that account.
 * onReceive takes update broadcasts that carry a Widget_deudas int array, marks the list data of
 * every instance as changed, then reruns onUpdate for the listed ids.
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

public class Widget_deudas_existentes extends AppWidgetProvider {
          
   static String TAG = "MoneyMe_widget_deudas_existentes";
   static String WIDGET_ID_KEY = "Widget_deudas";
   /**
    * Static, so all instances share it; each pass of the onUpdate loop overwrites it with the
    * current widget's value.
    */
   static String id_cuenta;
    
    @SuppressLint("NewApi") @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	
    	try{
	    	super.onUpdate(context, appWidgetManager, appWidgetIds);	
	  
	    	for (int i = 0; i < appWidgetIds.length; i++) {
				
				Intent svcIntent = new Intent(context, Widget_deudas_existentes_service.class);
				svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
				// Intent equality ignores extras, so encoding the intent as its own data URI makes
				// each widget id a distinct intent and gives each instance its own list factory.
				svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
				RemoteViews widget = new RemoteViews(context.getPackageName(),R.layout.widget_deudas_existentes);
				widget.setRemoteAdapter(appWidgetIds[i],R.id.widget_deudas_existentes_layout_ListView, svcIntent);
				
				//Cuenta configurada para este widget
				SharedPreferences mySharedPreferences = context.getSharedPreferences("WIDGET_DEUDAS_EXISTENTES_"+ appWidgetIds[i], context.MODE_PRIVATE);
				// "-1" means no account is saved; colours, title and empty state are then skipped,
				// but the adapter and tap action are still set.
				id_cuenta = mySharedPreferences.getString("WIDGETS_CUENTA_ID", "-1");
				
				if (!id_cuenta.equals("-1"))
				{
					CARGAR_GRID_DEUDAS(context,widget,appWidgetIds[i],id_cuenta);
				}
				
				//Cuado el usuario haga CLICK sobre CUALQUIER Deuda
				Intent intent2 = new Intent(context, Deudas_admin.class);					
				intent2.putExtra("VENTANA_ORIGEN", "Widget_deudas");
				intent2.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
				intent2.putExtra("ID_CUENTA",id_cuenta);
				
				// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so
				// the new ID_CUENTA takes effect.
				PendingIntent clickPI = PendingIntent.getActivity(context, appWidgetIds[i], intent2,PendingIntent.FLAG_CANCEL_CURRENT);
				// Rows fire this template only when the list's items supply a fill-in intent,
				// which is merged into it.
				widget.setPendingIntentTemplate(R.id.widget_deudas_existentes_layout_ListView, clickPI);
				
				// The widget id as request code keeps a separate PendingIntent, with its own
				// ID_CUENTA, for each instance. The rows and the whole widget share it.
				widget.setOnClickPendingIntent(R.id.Widget_deudas_existentes_layout, clickPI);	
				
				// Sends the finished views for this one instance.
				appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
	    	}    	 
    	}
		catch (Exception e) { 
			Mis_funciones.Registrar_error(TAG, e, "OnUpdate ", context);
		}	
    }

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

    @SuppressLint("NewApi") @Override
    public void onReceive(Context context, Intent intent) {
    	// Progress marker included in the error log: 0 before reading the action, 1 after, 2
    	// inside the update branch.
    	double parte = 0;
    	try
    	{   		
    		String action=intent.getAction();
    		parte = 1;
    		if (action!=null && action.equals("android.appwidget.action.APPWIDGET_UPDATE")){
    			parte = 2;
    			// Only update broadcasts carrying the WIDGET_ID_KEY array are handled here; plain
    			// updates go to the superclass, which dispatches them to onUpdate.
    			if(intent!=null && intent.hasExtra(WIDGET_ID_KEY)){
    	           	
    				int[] ids = intent.getExtras().getIntArray(WIDGET_ID_KEY);
    	            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	            ComponentName thisAppWidget = new ComponentName(context.getPackageName(),Widget_deudas_existentes.class.getName());
    	            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);      
    	            // Covers every placed instance of this provider, not only the ids in the
    	            // extra, so each list reloads its data.
    	            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,R.id.widget_deudas_existentes_layout_ListView);
    	            onUpdate(context, AppWidgetManager.getInstance(context),ids);
    	        }
    			else{
    				super.onReceive(context, intent);	
    			}
    		}
    		else{
				super.onReceive(context, intent);	
			}
    	}
		catch (Exception e) {		
			Mis_funciones.Registrar_error(TAG, e, "onReceive parte="+parte, context);
		}
    }
	

    public static void CARGAR_GRID_DEUDAS(Context context,RemoteViews views,int widget_id,String id_cuenta)
    {
    	try{
    		
    		//Color del fondo del widget
    		SharedPreferences mySharedPreferences = context.getSharedPreferences("WIDGET_DEUDAS_EXISTENTES_"+ widget_id, context.MODE_PRIVATE);
    		// Defaults to "AZUL" when nothing is saved; an unrecognised name leaves the layout
    		// background as it is.
    		String fondoColor = mySharedPreferences.getString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");
    		if (fondoColor.equals("BLANCO")){views.setInt(R.id.Widget_deudas_existentes_layout,"setBackgroundResource", R.drawable.white_suave_button);}			
			else if(fondoColor.equals("AZUL")){views.setInt(R.id.Widget_deudas_existentes_layout,"setBackgroundResource", R.drawable.blue_suave_button);}			
			else if(fondoColor.equals("ROJO")){views.setInt(R.id.Widget_deudas_existentes_layout,"setBackgroundResource", R.drawable.red_suave_button);}
			else if(fondoColor.equals("VERDE")){views.setInt(R.id.Widget_deudas_existentes_layout,"setBackgroundResource", R.drawable.green_suave_button);}
			else if(fondoColor.equals("LILA")){views.setInt(R.id.Widget_deudas_existentes_layout,"setBackgroundResource",R.drawable.purple_suave_button);}
			else if(fondoColor.equals("NEGRO")){views.setInt(R.id.Widget_deudas_existentes_layout,"setBackgroundResource",R.drawable.black_suave_button);}
			
			//Color del texto
			int color_letra = context.getResources().getColor(R.color.black_a_tope);
    		// Defaults to "NEGRO"; color_letra already holds black, so "NEGRO" or any unknown name
    		// keeps black.
    		String textoColor = mySharedPreferences.getString("WIDGETS_CUENTA_TEXTO_COLOR","NEGRO");
			if(textoColor.equals("BLANCO")){color_letra = context.getResources().getColor(R.color.white_base);}
			else if(textoColor.equals("AZUL")){color_letra = context.getResources().getColor(R.color.blue_gradientS);}
			else if(textoColor.equals("ROJO")){color_letra = context.getResources().getColor(R.color.red_gradientS);}
			else if(textoColor.equals("VERDE")){color_letra = context.getResources().getColor(R.color.green_gradientS);}
			views.setTextColor(R.id.widget_deudas_existentes_titulo,color_letra);		
			
    		//Cargar datos
    		DatabaseClass bd=new DatabaseClass(context);
    		Cursor cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
    		if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0)
    		{    			
    			String titulo = context.getResources().getString(R.string.MenuPrincipal_deutes_admin_corto);
    			// Title becomes the localized label, ": " and the account name; with no matching
    			// account row the layout's title text stays.
    			views.setTextViewText(R.id.widget_deudas_existentes_titulo,titulo + ": " + cursor.getString(cursor.getColumnIndex("nombre")));		
    		}	
    		if (cursor != null){cursor.close(); }
    		
    		// This cursor is used only to check whether any debt exists, which decides between the
    		// list and the no-data text.
    		cursor = bd.DEUDAS_obtener_todos(id_cuenta,false,false,false,"FECHA_DESC",false);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0)
			{
				views.setViewVisibility(R.id.widget_deudas_existentes_texto_sin_datos, View.GONE);
				views.setViewVisibility(R.id.widget_deudas_existentes_layout_ListView, View.VISIBLE);
			}
			else{
				views.setViewVisibility(R.id.widget_deudas_existentes_texto_sin_datos, View.VISIBLE);
				views.setViewVisibility(R.id.widget_deudas_existentes_layout_ListView, View.GONE);							
			}
			// The database and the cursor are opened per call and closed here.
			if (bd != null){bd.close(); }
			if (cursor != null){cursor.close(); }
    	}
    	catch (Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "Widget CARGAR_GRID_DEUDAS ",context);
    	}
    }
	
}
