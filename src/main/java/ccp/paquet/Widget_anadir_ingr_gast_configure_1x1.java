/*
 * Configuration screen for a 1x1 add-income-or-expense widget. It reads the widget id from the
 * launching intent and fills a spinner with accounts from the database. When the button is
 * pressed, it saves the chosen background colour, text colour and account id in a
 * SharedPreferences file named after that widget id. It applies the same choices to a RemoteViews
 * for the widget, adds a tap action that opens Moviments_anadir for the chosen account, and
 * returns the widget id with RESULT_OK. The database and the spinner's cursor stay open while the
 * activity lives and are closed in onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Widget_anadir_ingr_gast_configure_1x1 extends Activity {
	
	
	String TAG = "MoneyMe_widget_anadir_ingr_gast_configure_1x1";	
    /**
     * Widget id from the launching intent; it is the suffix of the preferences file name, the
     * PendingIntent request code and the extra in the result intent.
     */
    int THIS_WIDGET_ID = 0;   	
   	Button boton_anadir;
   	Spinner spinner_cuentas;
   	RadioButton check_color_blanco,check_color_azul,check_color_rojo,check_color_verde,check_color_purpura,check_color_negro;
   	RadioButton check_color_texto_negro,check_color_texto_blanco,check_color_texto_azul,check_color_texto_rojo,check_color_texto_verde;
   	
   	Context contexto_general;
    /**
     * Holds the spinner adapter's cursor; the click handler assigns the selected item back to it,
     * which for a cursor adapter is that same cursor moved to the chosen row.
     */
    Cursor cursor = null;  
    AppWidgetManager awm; 
    DatabaseClass bd = null;
	

	@Override
    protected void onCreate(Bundle savedInstanceState){
    	
    	try{    	
	    	// Opened here and kept until onDestroy, because the spinner reads from a cursor that
	    	// this database returns.
	    	bd = new DatabaseClass(this);    	
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
	    	
	        super.onCreate(savedInstanceState);        
			setContentView(R.layout.widget_anadir_ingr_gast_configure);				
	        
			boton_anadir = (Button) findViewById(R.id.widget_anadir_ingr_gast_conf_boton_validar);
	        spinner_cuentas = (Spinner) findViewById(R.id.widget_anadir_ingr_gast_conf_spinner_cuentas);
	        
	        check_color_blanco = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_blanco);
	        check_color_azul = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_azul);
	        check_color_rojo = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_rojo);
	        check_color_verde = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_verde);
	        check_color_purpura = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_lila);
	        check_color_negro = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_negro);
	        
	        check_color_texto_negro = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_negro);
	        check_color_texto_blanco = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_blanco);
	        check_color_texto_azul = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_azul);
	        check_color_texto_rojo = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_rojo);
	        check_color_texto_verde = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_verde);
	        	   			        
			contexto_general = this;
			awm = AppWidgetManager.getInstance(contexto_general);
		    Bundle extras = getIntent().getExtras();		    
		    if (extras != null) {		
		    	// If the extra is absent the id falls back to
		    	// AppWidgetManager.INVALID_APPWIDGET_ID.
		    	THIS_WIDGET_ID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		    }    
		    else{
		    	finish();
		    }
	        
	        
	        // Built before any choice is made so it already carries the widget id; if the user
	        // leaves without pressing the button, setResult is never called and the host receives
	        // the activity default, RESULT_CANCELED.
	        resultIntent = new Intent();	    	    
	        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, THIS_WIDGET_ID);
	        
	        RELLENAR_spinner_cuentas();
			
			boton_anadir.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					try{				
						// One preferences file per widget instance; for widget id 42 the file is
						// "WIDGET_1X1_ANADIR_INGR_GASTO_42", so several widgets keep separate
						// settings.
						SharedPreferences.Editor myPrefs = contexto_general.getSharedPreferences("WIDGET_1X1_ANADIR_INGR_GASTO_"+ THIS_WIDGET_ID,MODE_PRIVATE).edit();
						RemoteViews views = new RemoteViews(contexto_general.getPackageName(), R.layout.widget_anadir_ingr_gast_1x1);
										
						//Fondo del widget
						if(check_color_blanco.isChecked())	{
							// Only the first checked button in this chain counts; if none is
							// checked, no background key is stored and the layout's own background
							// stays.
							myPrefs.putString("WIDGETS_CUENTA_FONDO_COLOR",	"BLANCO");
							views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1,"setBackgroundResource", R.drawable.white_suave_button);
						}
						else if(check_color_azul.isChecked())	{
							myPrefs.putString("WIDGETS_CUENTA_FONDO_COLOR",	"AZUL");
							views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1,"setBackgroundResource", R.drawable.blue_suave_button);
						}
						else if(check_color_rojo.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "ROJO");
							views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1,"setBackgroundResource", R.drawable.red_suave_button);
						}
						else if(check_color_verde.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "VERDE");	
							views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1,"setBackgroundResource",R.drawable.green_suave_button);
							
						}
						else if(check_color_purpura.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_FONDO_COLOR","LILA");
							views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1,"setBackgroundResource",R.drawable.purple_suave_button);
						}
						else if(check_color_negro.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_FONDO_COLOR","NEGRO");	
							views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1,"setBackgroundResource",R.drawable.black_suave_button);
						}

						//Color del texto
						if(check_color_texto_negro.isChecked()){
							// Each branch stores a colour name and applies the matching colour
							// resource to the label, so the saved string and the shown colour stay
							// paired.
							myPrefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","NEGRO");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, getResources().getColor(R.color.black_a_tope));
						}
						else if(check_color_texto_blanco.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","BLANCO");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, getResources().getColor(R.color.white_base));
						}
						else if(check_color_texto_azul.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","AZUL");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, getResources().getColor(R.color.blue_gradientS));
						}
						else if(check_color_texto_rojo.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","ROJO");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, getResources().getColor(R.color.red_gradientS));
						}
						else if(check_color_texto_verde.isChecked()){
							myPrefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","VERDE");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, getResources().getColor(R.color.green_gradientS));
						}
						
						//Id de la cuenta
						cursor = (Cursor) spinner_cuentas.getSelectedItem();
						// The row read here is the one the user selected, because getSelectedItem
						// returns the adapter's cursor positioned on it; the id is stored as a
						// string.
						String id_cuenta=cursor.getString(cursor.getColumnIndex("_id"));
						myPrefs.putString("WIDGETS_CUENTA_ID", id_cuenta);
						
						//Nombre de la cuenta
						views.setTextViewText(R.id.Widget_anadir_ingr_gast_texto_1x1, cursor.getString(cursor.getColumnIndex("nombre")));
							
						// commit writes synchronously, so the values are on disk before the widget
						// is updated and the activity closes.
						myPrefs.commit();
											
						//Añadir cuando haces click en el widget
						Intent i = new Intent(contexto_general, Moviments_anadir.class);
						// These extras tell Moviments_anadir where it was opened from and which
						// account to use.
						i.putExtra("VENTANA_ORIGEN", "Widget_anadir");
						i.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
						i.putExtra("ID_CUENTA", id_cuenta);
						// The widget id as request code gives each instance its own PendingIntent;
						// intents that differ only in extras would otherwise match and share one
						// ID_CUENTA.
						PendingIntent pi = PendingIntent.getActivity(contexto_general, THIS_WIDGET_ID, i, Intent.FLAG_ACTIVITY_NEW_TASK);
						
						views.setOnClickPendingIntent(R.id.Widget_anadir_ingr_gast_layout_1x1, pi);
				        
				        
						//Salir de la configuracion
						resultIntent.setAction("CONFIG_DONE");
						// RESULT_OK with the widget id tells the host that configuration succeeded
						// and the widget should be kept.
						setResult(RESULT_OK, resultIntent);
						// The system sends no update broadcast when a configuration activity is
						// used, so the views are pushed here directly.
						awm.updateAppWidget(THIS_WIDGET_ID, views);			
						finish();
						
					}
					catch (Exception e) {

						// On failure the error is logged and the activity stays open without a
						// result.
						Mis_funciones.Registrar_error(TAG, e, "OnClick ", contexto_general);
					}	
				}
			});
			
    	}
    	catch (Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
    	}
    	
    }
	

	/**
	 * Result returned to the widget host; created in onCreate and completed in the click handler.
	 */
	private Intent resultIntent;
	@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes the spinner's cursor, which must stay open while the adapter shows it.
			if (cursor != null){cursor.close();}
			if (bd != null){bd.close();}
		}
	

	private void RELLENAR_spinner_cuentas ()
	{
		try{
			// The result also becomes the adapter's data, so it must not be closed before
			// onDestroy.
			cursor = bd.COMPTES_obtener_todas("", "", true,"TODAS","WIDGET","WIDGET_CONFIG_ANADIR_1x1");
			if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0)
			{					
			
				String[] columnas = new String[] { "nombre" };				
				int[] campos_vista = new int[] { R.id.ComptesGrid_basico_colNombre };
					
				// A cursor adapter needs an "_id" column in the cursor; "nombre" is bound to the
				// row's name view.
				SimpleCursorAdapter sca = new SimpleCursorAdapter(this,R.layout.comptes_grid_basico,cursor,columnas,campos_vista);
				sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {					
					@Override
					public boolean setViewValue(View view, Cursor cursor,int columnIndex){
						boolean result = false;
						// columnIndex is the cursor index of "nombre"; the custom styling applies
						// only when that index is 0, and otherwise false lets the adapter do its
						// default binding.
						if (columnIndex == 0) 
						{
							TextView texto = (TextView) view;							
							texto.setText(cursor.getString(0));
							texto.setTextColor(getResources().getColor(R.color.black_a_tope));
							texto.setTextSize(14);							
							result = true;
						}
						return result;
					}
				});					
				spinner_cuentas.setAdapter(sca);
			}
			else
			{
				// With no accounts there is nothing to configure, so a toast is shown and the
				// activity closes without setting a result.
				Toast.makeText(contexto_general, R.string.Widget_anadir_ingr_gasto_conf_necesario_una_cuenta , Toast.LENGTH_LONG).show();
				finish();
			}
		}
		catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Rellenar_grid_cuentas ", contexto_general);
		}
	}
	
	


}
