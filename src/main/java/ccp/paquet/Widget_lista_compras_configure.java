/*
 * Receives a widget id in EXTRA_APPWIDGET_ID and lets the user pick an account, one of its lists
 * and background and text colours for that widget. Choosing an account reloads the list spinner;
 * both spinners are backed by cursors kept in fields and closed when replaced or in onDestroy.
 * Confirming saves the choices to the widget's WIDGET_LISTA_COMPRAS_ preferences file, builds the
 * RemoteViews with the same service binding and click intents as Widget_lista_compras.onUpdate,
 * lets CARGAR_GRID_LISTA_COMPRAS style them, pushes them to AppWidgetManager and returns RESULT_OK
 * with the id.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Widget_lista_compras_configure extends Activity 
{
	String TAG="MoneyMe_widget_lc_configure";
	
	Context contexto_general;
	/**
	 * Stays 0, the value of AppWidgetManager.INVALID_APPWIDGET_ID, when the launching intent lacks
	 * the id.
	 */
	int THIS_WIDGET_ID=0;
	/**
	 * Shared by both fill methods and the click handler: first the accounts query, later the
	 * account spinner's selected item, which is that same adapter cursor; onDestroy closes it.
	 */
	Cursor cursor=null;
	/**
	 * Cursor behind spinner_listas' adapter, or null when the chosen account has no lists.
	 */
	Cursor cursor_lista=null;
	DatabaseClass bd=null;
	RadioButton check_color_blanco, check_color_azul, check_color_rojo, check_color_verde, check_color_purpura, check_color_negro;
	RadioButton check_color_texto_negro, check_color_texto_blanco, check_color_texto_azul, check_color_texto_rojo, check_color_texto_verde;
	Button boton_anadir;
	TextView texto_sin_listas;
	AppWidgetManager awm;
	Spinner spinner_cuentas, spinner_listas;
	/**
	 * Becomes the result only after a successful confirm, so leaving earlier returns
	 * RESULT_CANCELED and the host does not keep the new widget.
	 */
	private Intent resultIntent;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		try
		{
			// Opened before super.onCreate because the next call takes it.
			bd=new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.widget_lista_compras_configure);
	
			boton_anadir=(Button)findViewById(R.id.widget_lista_compras_conf_boton_validar);
			spinner_cuentas=(Spinner)findViewById(R.id.widget_lista_compras_conf_spinner_cuentas);
			spinner_listas=(Spinner)findViewById(R.id.widget_lista_compras_conf_spinner_listas_compras);
			texto_sin_listas=(TextView)findViewById(R.id.widget_lista_compras_conf_sin_lista);
			check_color_blanco=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_fondo_blanco);
			check_color_azul=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_fondo_azul);
			check_color_rojo=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_fondo_rojo);
			check_color_verde=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_fondo_verde);
			check_color_purpura=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_fondo_lila);
			check_color_negro=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_fondo_negro);
			check_color_texto_negro=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_texto_negro);
			check_color_texto_blanco=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_texto_blanco);
			check_color_texto_azul=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_texto_azul);
			check_color_texto_rojo=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_texto_rojo);
			check_color_texto_verde=(RadioButton)findViewById(R.id.widget_lista_compras_conf_radio_texto_verde);
			contexto_general=this;
	 
			awm = AppWidgetManager.getInstance(contexto_general);
			Bundle extras = getIntent().getExtras();
			if(bd==null)bd=new DatabaseClass(this);
		 
			if (extras != null) {
				THIS_WIDGET_ID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);  
			  }
			else{
				// finish() only schedules the close; the rest of onCreate still runs with
				// THIS_WIDGET_ID at 0.
				finish();
			}

			resultIntent = new Intent();
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, THIS_WIDGET_ID);
		    
			// Order matters: the list spinner is filled from the account the first call leaves
			// selected.
			RELLENAR_spinner_cuentas();
			RELLENAR_spinner_lista_compras();

			// A Spinner also reports its first selection after layout, so the list fill runs once
			// more after onCreate; the previous list cursor is closed there.
			spinner_cuentas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{  
				public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					RELLENAR_spinner_lista_compras();
				}

				public void onNothingSelected(AdapterView<?> arg0) {} 
			});
			
			boton_anadir.setOnClickListener(new View.OnClickListener() 
			{
				@SuppressLint("NewApi")
				public void onClick(View v)
				{   
					// Progress marker from 1 to 5 written into the error log, so a failure shows
					// which step threw.
					double parte=0;
					
					try
					{
						SharedPreferences.Editor prefs=contexto_general.getSharedPreferences("WIDGET_LISTA_COMPRAS_"+THIS_WIDGET_ID, contexto_general.MODE_PRIVATE).edit();
						RemoteViews widget=new RemoteViews(contexto_general.getPackageName(),R.layout.widget_lista_compras);
						
						//COGO LOS COLORES PARA EL FONDO
						parte=1;
						// With no background radio checked no key is written and
						// CARGAR_GRID_LISTA_COMPRAS falls back to AZUL; it repeats these setInt
						// calls from the saved value.
						if(check_color_blanco.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "BLANCO");widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource", R.drawable.white_suave_button);}
						else if(check_color_azul.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.blue_suave_button);}
						else if(check_color_rojo.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "ROJO");widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.red_suave_button);}
						else if(check_color_verde.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "VERDE");widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.green_suave_button);}
						else if(check_color_purpura.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "LILA");widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.purple_suave_button);}
						else if(check_color_negro.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "NEGRO");widget.setInt(R.id.widget_lista_compras_layout, "setBackgroundResource",R.drawable.black_suave_button);}
						//COGO LOS COLORES PARA EL TEXTO
						parte=2;
						// Same for text: nothing checked leaves the key unset and the title stays
						// black.
						if(check_color_texto_negro.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");widget.setTextColor(R.id.widget_lista_compras_titulo, getResources().getColor(R.color.black_a_tope));}
						else if(check_color_texto_azul.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "AZUL");widget.setTextColor(R.id.widget_lista_compras_titulo, getResources().getColor(R.color.blue_gradientS));}
						else if(check_color_texto_rojo.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "ROJO");widget.setTextColor(R.id.widget_lista_compras_titulo, getResources().getColor(R.color.red_gradientS));}
						else if(check_color_texto_verde.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "VERDE");widget.setTextColor(R.id.widget_lista_compras_titulo, getResources().getColor(R.color.green_gradientS));}
						else if(check_color_texto_blanco.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "BLANCO");widget.setTextColor(R.id.widget_lista_compras_titulo, getResources().getColor(R.color.white_base));}
 
						//GUARDO LA CUENTA
						parte=3;
						// A CursorAdapter's selected item is its own cursor moved to the selected
						// row, so this reads the account adapter's cursor.
						cursor=(Cursor)spinner_cuentas.getSelectedItem();
						String id_cuenta=cursor.getString(cursor.getColumnIndex("_id"));
						// The account name is the first title; CARGAR_GRID_LISTA_COMPRAS replaces
						// it with lista_nombre when the list is found.
						String nombre= cursor.getString(cursor.getColumnIndex("nombre")); 
						//GUARDO ID DE LA LISTA DE COMPRAS
						cursor_lista=(Cursor)spinner_listas.getSelectedItem();
						// When the account has no lists the spinner has no adapter, cursor_lista
						// is null and this throws; the error is logged with parte=3, nothing is
						// committed and the screen stays open.
						String id_lista=cursor_lista.getString(cursor_lista.getColumnIndex("_id"));
						
						prefs.putString("WIDGETS_CUENTA_ID",id_cuenta);
						prefs.putString("WIDGETS_ID_LISTA",id_lista);
						Log.d(TAG, "PONGO ID_CUENTA Y LISTA "+id_cuenta+" Lista="+id_lista);
						// Committed before CARGAR_GRID_LISTA_COMPRAS runs, since it reads these
						// same keys back by widget id.
						prefs.commit();
						 
						//CAMBIAR DATOS EN EL WIDGET
						widget.setTextViewText(R.id.widget_lista_compras_titulo, nombre);
						//INTENT DEL SERVICIO QUE RELLENA EL LIST VIEW
						Intent svcIntent = new Intent(contexto_general, Widget_lista_compras_service.class);
						svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, THIS_WIDGET_ID);
						// Same per-widget data URI as the provider uses, so this widget gets its
						// own list factory.
						svcIntent.setData( Uri.parse( svcIntent.toUri(Intent.URI_INTENT_SCHEME) ) );
						
						parte=4;
						widget.setRemoteAdapter(THIS_WIDGET_ID, R.id.widget_lista_compras_layout_ListView, svcIntent);

						
						//DEFINIR  PENDINGITENT PLANTILLA PARA ACTIVIDADES DE CADA ITEM DEL LIST VIEW
						Intent intent2= new Intent(contexto_general, Lista_Compras_Valores.class);
						intent2.putExtra("VENTANA_ORIGEN", "Widget_anadir");
						intent2.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
						intent2.putExtra("ID_CUENTA",id_cuenta );
						intent2.putExtra("ID_LISTA", id_lista);
						parte=5;
						
						// Same request-code scheme as the provider: the widget id, for the item
						// template and the whole-widget click alike.
						PendingIntent clickPI=PendingIntent.getActivity(contexto_general,THIS_WIDGET_ID,intent2,PendingIntent.FLAG_CANCEL_CURRENT);
						widget.setPendingIntentTemplate(R.id.widget_lista_compras_layout_ListView,clickPI);
						
						//definir click en el widget -> ventana de valores de la lista
						widget.setOnClickPendingIntent(R.id.widget_lista_compras_layout, clickPI);

						//RELLENAR DATOS
						Widget_lista_compras.CARGAR_GRID_LISTA_COMPRAS(v.getContext(), widget, THIS_WIDGET_ID);
						 
						resultIntent.setAction("CONFIG_DONE");
						setResult(RESULT_OK, resultIntent);
						// The host does not run onUpdate after a configuration activity, so the
						// views, already restyled from the saved preferences, are pushed here
						// before finishing.
						awm.updateAppWidget(THIS_WIDGET_ID, widget);
						finish();
					}catch(Exception ex){
						Mis_funciones.Registrar_error(TAG, ex, "OnClick anadir lc widget parte="+parte, contexto_general);
					} 
				}
			});  

		}catch(Exception ex){
			Mis_funciones.Registrar_error(TAG, ex, "OnCreate ", contexto_general);		
		}
 	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
 		// These fields may hold the cursors the spinners still show, so they are closed here, when
 		// the screen goes away.
 		if(cursor!=null)cursor.close();
 		if(cursor_lista!=null)cursor_lista.close();
 		if(bd!=null)bd.close();
	}

	/**
	 * Reloads spinner_listas for the account selected in spinner_cuentas, or shows the no-lists
	 * text; the previous list cursor is closed only after the spinner has moved off it.
	 */
	private void RELLENAR_spinner_lista_compras() 
	{
		try
		{
			SimpleCursorAdapter sca;	
			cursor=(Cursor)spinner_cuentas.getSelectedItem();
			String id_cuenta=cursor.getString(cursor.getColumnIndex("_id"));
			// An empty or missing account id hides the list spinner and leaves cursor_lista and
			// its adapter as they were.
			if(id_cuenta==null || id_cuenta.equals("") )
			{
				texto_sin_listas.setVisibility(View.VISIBLE);
				spinner_listas.setVisibility(View.GONE);
			}
			else
			{
				spinner_listas.setVisibility(View.VISIBLE);
				// Kept so it is closed after the spinner switches to the new cursor or to no
				// adapter; closing it first would leave the spinner on a closed cursor.
				Cursor cursor_anterior=cursor_lista;
				cursor_lista=bd.LISTA_COMPRAS_Obtener(id_cuenta, "");

				if(cursor_lista!=null && cursor_lista.moveToFirst() && cursor_lista.getCount()>0)
				{
					spinner_listas.setVisibility(View.VISIBLE);
					texto_sin_listas.setVisibility(View.GONE);
					
					//NECESARIO PARA RELLENAR el adaptdor del spinner
					String[] campos_bd = new String[] {"lista_nombre"};
					int[] campos_grid = new int[] {R.id.ComptesGrid_basico_colNombre};
						   
					sca = new SimpleCursorAdapter(this, R.layout.comptes_grid_basico, cursor_lista, campos_bd, campos_grid);
					sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() 
					{
						public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
							boolean salida=false;
							// columnIndex is the cursor column being bound; styling applies only
							// when lista_nombre is column 0, and returning false lets the adapter
							// bind the text by default.
							if (columnIndex == 0){
			   					TextView v=(TextView)view;
			   					v.setText(cursor.getString(0));
			   					v.setTextColor(getResources().getColor(R.color.black_a_tope));
			   					v.setTextSize(14);
			   					salida=true;
			   				}
							return salida;
						}
					 });
					spinner_listas.setAdapter(sca);
				}
				else
				{
					// The adapter is detached before its cursor closes, and the null makes
					// onDestroy and the check below treat the list as absent.
					spinner_listas.setAdapter(null);
					if(cursor_lista!=null)cursor_lista.close();
					cursor_lista=null;
					texto_sin_listas.setVisibility(View.VISIBLE);
					spinner_listas.setVisibility(View.GONE);
				}
				// The identity check avoids closing the cursor that was just installed if the
				// query returned the same object.
				if(cursor_anterior!=null && cursor_anterior!=cursor_lista)cursor_anterior.close();
			}
		}catch(Exception ex){
			Mis_funciones.Registrar_error(TAG, ex, "RELLENAR_spinner_lista_compras ", contexto_general);
		}
	}

	/**
	 * Fills spinner_cuentas from the accounts query; with no account there is nothing to
	 * configure, so a toast is shown and the screen finishes.
	 */
	private void RELLENAR_spinner_cuentas()
    {
		SimpleCursorAdapter sca;

		try
		{
			cursor=bd.COMPTES_obtener_todas("","",true,"TODAS", "WIDGET", "WIDGET_CONFIG_ANADIR_INGR");
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
			 
				//NECESARIO PARA RELLENAR el adaptdor del spinner
				String[] campos_bd = new String[] {"nombre"};
				int[] campos_grid = new int[] {R.id.ComptesGrid_basico_colNombre};
					   
				sca = new SimpleCursorAdapter(this, R.layout.comptes_grid_basico, cursor, campos_bd, campos_grid);
				sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() 
				{
					public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
						boolean salida=false;
						// As with the list spinner, only column 0 is styled and anything else gets
						// default binding.
						if (columnIndex == 0){
		   					TextView v=(TextView)view;
		   					v.setText(cursor.getString(0));
		   					v.setTextColor(getResources().getColor(R.color.black_a_tope));
		   					v.setTextSize(14);
		   					salida=true;
		   				}
						return salida;
					}
				 });
  
				spinner_cuentas.setAdapter(sca);
			}
			else
			{
				// Duration 1 is Toast.LENGTH_LONG; finishing without setResult returns
				// RESULT_CANCELED.
				Toast.makeText(contexto_general, R.string.Widget_anadir_ingr_gasto_conf_necesario_una_cuenta, 1).show();
				finish();
			}
		}
		catch(Exception ex){Mis_funciones.Registrar_error(TAG, ex, "Rellenar_grid_cuentas ", contexto_general);}
    }
	 
}
