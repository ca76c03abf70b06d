/*
 * Configuration screen for a debts widget: it lists the accounts in a spinner and lets the user
 * pick background and text colours. On the validate button it saves the choices in a preferences
 * file named after the widget id. The same click builds the widget's RemoteViews, binds its list
 * to Widget_deudas_existentes_service and points row and whole-widget clicks at Deudas_admin. It
 * then pushes the views through AppWidgetManager and returns RESULT_OK with the widget id. The
 * database helper and the account cursor are opened here and closed in onDestroy.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Widget_deudas_existentes_configure extends Activity {
	String TAG="MoneyMe_widget_deudas_existentes_configure";
	int THIS_WIDGET_ID=0;
	Context contexto_general;
	RadioButton check_color_texto_negro, check_color_texto_blanco, check_color_texto_azul, check_color_texto_rojo, check_color_texto_verde;
	RadioButton check_color_blanco, check_color_azul, check_color_rojo, check_color_verde, check_color_purpura, check_color_negro;
	Spinner spinner_cuentas;
	/**
	 * Account cursor backing the spinner adapter; onClick reassigns it to the selected item, which
	 * is the same cursor moved to the chosen row, and onDestroy closes it.
	 */
	Cursor cursor=null;
	DatabaseClass bd=null;
	Button boton_anadir;
	private Intent resultIntent;
	AppWidgetManager awm;

	@SuppressLint("NewApi")
	@Override

	protected void onCreate(Bundle savedInstanceState) {
	 	try {
	 		bd=new DatabaseClass(this);	
	 		// Runs before super.onCreate and setContentView, so anything it applies to the
	 		// activity is in place before the layout is inflated; it takes bd, which is why the
	 		// helper is created first.
	 		Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.widget_anadir_ingr_gast_configure);
	        
	        boton_anadir=(Button)findViewById(R.id.widget_anadir_ingr_gast_conf_boton_validar);
	        spinner_cuentas=(Spinner)findViewById(R.id.widget_anadir_ingr_gast_conf_spinner_cuentas);
	        
	        check_color_blanco=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_blanco);
	        check_color_azul=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_azul);
	        check_color_rojo=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_rojo);
	        check_color_verde=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_verde);
	        check_color_purpura=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_lila);
	        check_color_negro=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_fondo_negro);
	        check_color_texto_negro=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_negro);
	        check_color_texto_blanco=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_blanco);
	        check_color_texto_azul=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_azul);
	        check_color_texto_rojo=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_rojo);
	        check_color_texto_verde=(RadioButton)findViewById(R.id.widget_anadir_ingr_gast_conf_radio_texto_verde);

	        contexto_general=this;
	        awm = AppWidgetManager.getInstance(contexto_general);
	        Bundle extras = getIntent().getExtras();
	        if(extras != null){
	            THIS_WIDGET_ID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	        }
	        else{finish();}

	        // Create the intent to be used to return the results
	        resultIntent = new Intent();
	        // The host reads this id from the result, so the intent must carry the id that was
	        // received before setResult is called in the click handler.
	        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, THIS_WIDGET_ID);
	        
	        // Fills the spinner before the listener is attached; with no accounts it shows a toast
	        // and finishes the activity instead.
	        RELLENAR_spinner_cuentas();
	        //////////////////////////////////////////
	        //		OnClick del boton VALIDAR  
	        //////////////////////////////////////////	        
	        boton_anadir.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
	        		try{
	        			Log.d(TAG,"WIDGET DEUDAS EXISTENTES ANADIR");
	        			// The preferences file is per widget: id 42 gives
	        			// WIDGET_DEUDAS_EXISTENTES_42, the same name the factory builds from its
	        			// widget id to read the account and text colour back.
	        			SharedPreferences.Editor prefs=
	        					contexto_general.getSharedPreferences("WIDGET_DEUDAS_EXISTENTES_"+THIS_WIDGET_ID, Context.MODE_PRIVATE).edit();
	        			
	        			RemoteViews views = new RemoteViews(contexto_general.getPackageName(),R.layout.widget_deudas_existentes);
	        			// Only the first checked radio is written; if none is checked, the
	        			// background key is left as it was in the file.
	        			if (check_color_blanco.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR","BLANCO");}
	       				else if (check_color_azul.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR","AZUL");}
	       				else if (check_color_rojo.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR","ROJO");}
	       				else if (check_color_verde.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR","VERDE");}
	       				else if (check_color_purpura.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR","LILA");}
	       				else if (check_color_negro.isChecked()){prefs.putString("WIDGETS_CUENTA_FONDO_COLOR","NEGRO");}

	       				// Text colour is stored as a word that the factory maps to a colour
	       				// resource; NEGRO, or no key at all, leaves the factory on black.
	       				if (check_color_texto_negro.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","NEGRO");}
	       				else if (check_color_texto_blanco.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","BLANCO");}
	       				else if (check_color_texto_azul.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","AZUL");}
	       				else if (check_color_texto_rojo.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","ROJO");}
	       				else if (check_color_texto_verde.isChecked()){prefs.putString("WIDGETS_CUENTA_TEXTO_COLOR","VERDE");}
	       				
	       				// Guardo el ID de la cuenta en preferencias de la app
	                    cursor = (Cursor)spinner_cuentas.getSelectedItem();						
	                    // The selected item is the adapter's cursor positioned on the chosen row,
	                    // so these columns come from the account query; _id is the account key
	                    // saved below.
	                    String id_cuenta=cursor.getString(cursor.getColumnIndex("_id"));
	                    String nombre=cursor.getString(cursor.getColumnIndex("nombre"));
	                    String moneda=cursor.getString(cursor.getColumnIndex("moneda"));

	                    Log.d(TAG,"PONGO ID_CUENTA="+id_cuenta);
	                    prefs.putString("WIDGETS_CUENTA_ID",id_cuenta);
	                    prefs.putString("WIDGETS_MONEDA",moneda);
	                    // commit writes synchronously, so the account id is on disk before the
	                    // widget's list factory can load from this file.
	                    prefs.commit();
	
	                    ////////////////////////////
	                    // Pongo información 
	                    ////////////////////////////
	                    views.setTextViewText(R.id.widget_deudas_existentes_titulo,nombre);

	                    // Receives the same views object and account before they are pushed, so
	                    // anything it sets is included in the single update below.
	                    Widget_deudas_existentes.CARGAR_GRID_DEUDAS(v.getContext(), views, THIS_WIDGET_ID, id_cuenta);
	                    
	                    ////////////////////////////
	                    // Pongo el adapter al grid
	                    ////////////////////////////
						Intent svcIntent=new Intent(contexto_general, Widget_deudas_existentes_service.class);
						svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,THIS_WIDGET_ID);
						// Intents that differ only in extras are treated as equal, so encoding the
						// intent, widget id included, as its data URI keeps each widget bound to
						// its own factory.
						svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
						views.setRemoteAdapter(THIS_WIDGET_ID, R.id.widget_deudas_existentes_layout_ListView, svcIntent);
                		
	                    ////////////////////////////
	                    // Pongo el templete
	                    ////////////////////////////
	            		Intent i=new Intent(contexto_general,Deudas_admin.class);
	                    i.putExtra("VENTANA_ORIGEN","Widget_deudas");
	                    i.putExtra("PALABRA_CLAVE","Visca_el_fcbarcelona");
	                    i.putExtra("ID_CUENTA",id_cuenta);        		
		        		// The widget id as request code gives each widget its own PendingIntent,
		        		// carrying this ID_CUENTA. The whole-widget click below shares it.
		        		PendingIntent clickPI=PendingIntent.getActivity(contexto_general, THIS_WIDGET_ID, i,
	                            PendingIntent.FLAG_CANCEL_CURRENT);
		        		views.setPendingIntentTemplate(R.id.widget_deudas_existentes_layout_ListView, clickPI);

	                    ////////////////////////////
	                    // Pongo el click general en el Layout
	                    ////////////////////////////
	            		views.setOnClickPendingIntent(R.id.Widget_deudas_existentes_layout, clickPI);

	       				/////////////////////////////////////////////////////////
		       			// Update the widget display
	       				/////////////////////////////////////////////////////////
						resultIntent.setAction("CONFIG_DONE");
						// RESULT_OK with the widget id tells the host the configuration succeeded;
						// finishing without it makes the host drop the widget.
						setResult(RESULT_OK,resultIntent);
						// Pushes the views built above; the title, the list adapter and both click
						// intents reach the widget only through this call.
						awm.updateAppWidget(THIS_WIDGET_ID, views);
						finish();

					}catch(Exception e){
						Mis_funciones.Registrar_error(TAG, e, "OnClick ", contexto_general);
					}//try
				}// OnClick
			});
			
	 	} catch (Exception e) {
	 		Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor!=null){cursor.close();}
		if (bd!=null){bd.close();}
	}
	
	/**
	 * moveToFirst and the count check send a null or empty account result to the toast and finish,
	 * rather than leaving an empty spinner.
	 */
	private void RELLENAR_spinner_cuentas(){
		try{
			cursor = bd.COMPTES_obtener_todas("", "", true, "TODAS", "WIDGET", "WIDGET_DEUDAS_CONFIG");

			if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
				String[] campos_bd = {"nombre"};
				int[] campos_grid = {R.id.ComptesGrid_basico_colNombre  };
				SimpleCursorAdapter sca = new SimpleCursorAdapter(this, 
		                 R.layout.comptes_grid_basico, cursor, campos_bd, campos_grid);
				sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
		
			            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					            boolean res = false;
					            
					             // The binder is called for each bound column; only index 0, where
					             // this query is expected to place nombre, is styled black at size
					             // 14, and returning false leaves any other column to the
					             // adapter's default binding.
					             if (columnIndex == 0) {
						             TextView texto = ((TextView)view);
						             texto.setText(cursor.getString(0));
						             texto.setTextColor(getResources().getColor(R.color.black_a_tope));
		     						 texto.setTextSize(14);
						             res = true;
					             }
					             return res;
			            }
		 		});           
				spinner_cuentas.setAdapter(sca);
			}else{
				Toast.makeText(contexto_general, R.string.Widget_anadir_ingr_gasto_conf_necesario_una_cuenta, Toast.LENGTH_LONG).show();
				finish();
			}
			
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "Rellenar_grid_cuentas ", contexto_general);
		}
}
}
