/*
 * Lets the user set up a budgets home-screen widget before it is placed. onCreate reads the widget
 * id from the launching intent and fills the account spinner from the database, or warns and
 * closes if there are no accounts. The button stores the chosen colours, account id and currency
 * in SharedPreferences named after the widget id, which Widget_presupuestos_factory reads later.
 * It then builds the widget's RemoteViews, binds the list to Widget_presupuestos_service, sets the
 * click targets, returns RESULT_OK and pushes the update. The cursor field backs the spinner and
 * is closed in onDestroy along with the database.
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
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Widget_presupuestos_configure extends   Activity    {

	String TAG = "MoneyMe_widget_presupuestos_configure";
	int THIS_WIDGET_ID = 0;
	/**
	 * Holds the account cursor that backs the spinner adapter. The click handler reassigns it to
	 * the selected item, which is that same adapter cursor moved to the chosen row.
	 */
	Cursor cursor=null;
	DatabaseClass bd=null; 
	AppWidgetManager awm;
	
	Button boton_anadir;
	Spinner spinner_cuentas;
	RadioButton check_color_blanco, check_color_azul, check_color_rojo, check_color_verde,check_color_purpura, check_color_negro, check_color_texto_negro, check_color_texto_azul, check_color_texto_rojo, check_color_texto_verde, check_color_texto_blanco;

	Context contexto_general;
	
	private Intent resultIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try { 
			bd = new  DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);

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
			check_color_texto_azul = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_azul);
			check_color_texto_rojo = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_rojo);
			check_color_texto_verde = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_verde);
			check_color_texto_blanco = (RadioButton) findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_blanco);
		
			
			contexto_general = this;
			awm = AppWidgetManager.getInstance(contexto_general);
			
			Bundle extras = getIntent().getExtras();

			if(bd!=null)bd.close();
			bd = new DatabaseClass(this);
			
			// finish() only asks the activity to close, so the rest of the setup still runs in
			// that case with THIS_WIDGET_ID left at 0.
			if (extras != null) 
				THIS_WIDGET_ID = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID,  AppWidgetManager.INVALID_APPWIDGET_ID );
			else
				finish();
			
			resultIntent = new Intent();
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  THIS_WIDGET_ID);
			
			RELLENAR_spinner_cuentas();
						
			
			boton_anadir.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					
					try{
						// Each widget gets its own preferences file: widget 42 writes to
						// "WIDGET_PRESUPUESTOS_42". The factory builds the same name, so several
						// widgets can show different accounts.
						SharedPreferences.Editor prefs =contexto_general.getSharedPreferences("WIDGET_PRESUPUESTOS_"+THIS_WIDGET_ID, Context.MODE_PRIVATE).edit();
						RemoteViews views = new RemoteViews(contexto_general.getPackageName(), R.layout.widget_presupuestos);	
						
						
						// If no background radio is checked, the key is not written and keeps any
						// earlier value; the same holds for the text colour below. The factory
						// maps the text colours BLANCO, AZUL, ROJO and VERDE, and any other value
						// leaves its colour unchanged.
						if(check_color_blanco.isChecked()) 		prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "BLANCO");
						else if(check_color_azul.isChecked()) 	prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");
						else if(check_color_rojo.isChecked()) 	prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "ROJO");
						else if(check_color_verde.isChecked())  prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "VERDE");
						else if(check_color_purpura.isChecked())  prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "LILA");
						else if(check_color_negro.isChecked()) 	prefs.putString("WIDGETS_CUENTA_FONDO_COLOR", "NEGRO");
						
						if(check_color_texto_negro.isChecked()) 		prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");
						else if(check_color_texto_azul.isChecked()) 	prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "AZUL");
						else if(check_color_texto_rojo.isChecked()) 	prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "ROJO");
						else if(check_color_texto_verde.isChecked())  prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "VERDE");
						else if(check_color_texto_blanco.isChecked()) 	prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR", "BLANCO");
						
						// getSelectedItem returns the adapter cursor moved to the selected row, so
						// _id and moneda are read from the chosen account.
						cursor = (Cursor) spinner_cuentas.getSelectedItem();
						String id_cuenta=cursor.getString(cursor.getColumnIndex("_id"));
						String moneda=cursor.getString(cursor.getColumnIndex("moneda"));
						
						prefs.putString("WIDGETS_CUENTA_ID",id_cuenta);
						prefs.putString("WIDGETS_MONEDA",moneda);
	
						prefs.putString("WIDGET_TIPO","LISTA_COMPRAS");
						// commit writes synchronously, so the values are stored before the list is
						// bound and the factory reads them.
						prefs.commit();
						
					
						Intent svcIntent = new Intent(contexto_general, Widget_presupuestos_service.class);        
				        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, THIS_WIDGET_ID);        
				        // Putting the intent's own URI in as data makes the intents for different
				        // widget ids unequal under Intent.filterEquals. The list service then
				        // gives each widget its own factory instead of sharing one.
				        svcIntent.setData(Uri.parse(  svcIntent.toUri(Intent.URI_INTENT_SCHEME) ));        
				    			  
				    			    
				       views.setRemoteAdapter(THIS_WIDGET_ID,  R.id.widget_presupuestos_layout_ListView, svcIntent);	        

				       Intent i=new Intent(contexto_general, Presupuestos_admin.class);
				       i.putExtra("VENTANA_ORIGEN","Widget_presupuestos");
				       i.putExtra("PALABRA_CLAVE","Visca_el_fcbarcelona");
				       i.putExtra("ID_CUENTA",id_cuenta);		
				       // Using the widget id as the request code gives each widget its own
				       // PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier one, so the new
				       // ID_CUENTA extra is used, by the rows and the whole widget alike.
				       PendingIntent pending= PendingIntent.getActivity(contexto_general, THIS_WIDGET_ID, i,  PendingIntent.FLAG_CANCEL_CURRENT);
			           
				    	// The whole layout and, through the template, each list row launch
				    	// Presupuestos_admin. The factory gives each row an empty fill-in intent,
				    	// so the template's extras are used unchanged.
				    	views.setOnClickPendingIntent(R.id.Widget_presupuestos_layout, pending);
				    	views.setPendingIntentTemplate(R.id.widget_presupuestos_layout_ListView, pending);
					    
		           
					   // Called on the same RemoteViews before updateAppWidget, so whatever it
					   // sets goes out in the single update below.
					   Widget_presupuestos.CARGAR_GRID_PRESUPUESTOS(v.getContext(), views, THIS_WIDGET_ID);
					   
					   
					   resultIntent.setAction("CONFIG_DONE");	
					   // The host keeps the new widget only on RESULT_OK with the widget id.
					   // Leaving without this, as the empty-account path does, gives the default
					   // cancelled result.
					   setResult(RESULT_OK, resultIntent);			
						
					   awm.updateAppWidget(THIS_WIDGET_ID, views);
					   finish();	
					   
					}catch(Exception e){		
						// On failure the error is logged and the activity stays open with no
						// result set, so the button can be pressed again.
						Mis_funciones.Registrar_error(TAG,e,"OnClick ",contexto_general);

					}
					
						
				}
			});
			

			
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnCreate ",contexto_general);
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if(cursor!=null)cursor.close();
		if(bd!=null)bd.close();
	
	}
	
	private void RELLENAR_spinner_cuentas(){
		
		try{
		
			cursor =bd.COMPTES_obtener_todas("", "", true, "TODAS","WIDGET", "WIDGET_PRES_CONFIG");
			
			// Without an account row the widget has nothing to show, so a message appears and the
			// activity closes without setting a result.
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){

				 String[] campos_bd = new String[] { "nombre" };
				 int[]  campos_grid = new int[] { R.id.ComptesGrid_basico_colNombre };
	
				 SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.comptes_grid_basico, cursor, campos_bd, campos_grid );
	
				 
				 sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
					@Override
					public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
						// columnIndex is the cursor index of nombre. Only when it is 0 does this
						// binder set the text from column 0, in fixed black at 14 sp; returning
						// false for any other index lets SimpleCursorAdapter bind the text itself.
						if (columnIndex == 0) {    
							TextView  texto = (TextView ) view;
							 texto.setText(cursor.getString(0));
							 texto.setTextColor(getResources().getColor(R.color.black_a_tope));
							 texto.setTextSize(14);
							 return true;
						}
						 else return false;
					}
				});
					 
				 spinner_cuentas.setAdapter(sca);
				 
			}
			else{
			    Toast.makeText(contexto_general, R.string.Widget_anadir_ingr_gasto_conf_necesario_una_cuenta, Toast.LENGTH_LONG).show();
			    finish();
			}

		}catch(Exception e){		
			Mis_funciones.Registrar_error(TAG,e,"Rellenar_grid_cuentas ",contexto_general);

		}
		
	}
	
}
