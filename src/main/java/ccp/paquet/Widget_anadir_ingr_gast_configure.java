/*
 * Configures one instance of a home-screen widget for adding income or expense entries. It lists
 * accounts from the database in a spinner. On confirm it saves the chosen background colour, text
 * colour and account id in per-widget preferences, styles the widget button through RemoteViews
 * and points its click at Moviments_anadir for that account. onCreate reads the widget id from the
 * launching intent, fills the spinner and then wires the button. The confirm handler returns
 * RESULT_OK with the id to the host and pushes the views through AppWidgetManager before
 * finishing. The shared cursor and database helper are closed in onDestroy.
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

public class Widget_anadir_ingr_gast_configure  extends Activity {

	String TAG="MoneyMe_widget_anadir_ingr_gast_configure";
	Button boton_anadir;
	RadioButton check_color_azul,check_color_rojo,check_color_blanco,check_color_verde,check_color_purpura,check_color_negro;
	RadioButton check_color_texto_negro,check_color_texto_blanco,check_color_texto_azul,check_color_texto_rojo,check_color_texto_verde;
	Spinner spinner_cuentas;
	/**
	 * Widget id from the launching intent. It names the preferences file, serves as the pending
	 * intent's request code and is returned to the host. It stays 0 when the intent carries no
	 * extras.
	 */
	int THIS_WIDGET_ID = 0;
	private Intent resultIntent; 
	Context contexto_general;
	AppWidgetManager awm;
	/**
	 * Holds the account cursor that backs the spinner adapter, and later the selected item taken
	 * from that adapter. onDestroy closes whichever it refers to last.
	 */
	Cursor cursor = null;
	DatabaseClass bd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			
			bd = new DatabaseClass(this); // inside a Activity
			
		
			// The theme is applied before super.onCreate and setContentView so the layout inflates
			// with it.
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
				// If the extras lack the id key, this yields INVALID_APPWIDGET_ID rather than 0.
				THIS_WIDGET_ID = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			} else {
				finish();
			}

			// The host expects the result to carry the same widget id. It is only set as the
			// activity result once the user confirms.
			resultIntent = new Intent();
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,THIS_WIDGET_ID);
			// This can finish the activity when there are no accounts, before the button gets its
			// listener.
			RELLENAR_spinner_cuentas();

			boton_anadir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// Each widget instance gets its own preferences file, so several widgets
						// keep separate settings. For example, widget 42 uses
						// WIDGET_ANADIR_INGR_GASTO_42.
						SharedPreferences.Editor editor = contexto_general
								.getSharedPreferences(
										"WIDGET_ANADIR_INGR_GASTO_"
												+ THIS_WIDGET_ID,
										Context.MODE_PRIVATE).edit();

						RemoteViews views = new RemoteViews(
								contexto_general.getPackageName(),
								R.layout.widget_anadir_ingr_gast);
						
						// Only the first checked background option is stored and applied. If none
						// is checked, no colour key is written and the layout's own background
						// stays.
						if(check_color_blanco.isChecked()){
							editor.putString("WIDGETS_CUENTA_FONDO_COLOR", "BLANCO");
							views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource",R.drawable.white_suave_button);
						}else if(check_color_azul.isChecked()){
							editor.putString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");
							views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource",R.drawable.blue_suave_button);
						}else if(check_color_rojo.isChecked()){
							editor.putString("WIDGETS_CUENTA_FONDO_COLOR", "ROJO");
							views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource",R.drawable.red_suave_button);
						}else if(check_color_verde.isChecked()){
							editor.putString("WIDGETS_CUENTA_FONDO_COLOR", "VERDE");
							views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource",R.drawable.green_suave_button);
						}else if(check_color_purpura.isChecked()){
							editor.putString("WIDGETS_CUENTA_FONDO_COLOR", "LILA");
							views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource",R.drawable.purple_suave_button);
						}else if(check_color_negro.isChecked()){
							editor.putString("WIDGETS_CUENTA_FONDO_COLOR", "NEGRO");
							views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource",R.drawable.black_suave_button);
						}
						
						
						// Same rule for the text colour: the first checked option wins, and with
						// none checked no key is saved and the layout's text colour is kept.
						if(check_color_texto_negro.isChecked()){
							editor.putString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, getResources().getColor(R.color.black_a_tope));
							
						}else if(check_color_texto_blanco.isChecked()){
							editor.putString("WIDGETS_CUENTA_TEXTO_COLOR", "BLANCO");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, getResources().getColor(R.color.white_base));
						}else if(check_color_texto_azul.isChecked()){
							editor.putString("WIDGETS_CUENTA_TEXTO_COLOR", "AZUL");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, getResources().getColor(R.color.blue_gradientS));
						}else if(check_color_texto_rojo.isChecked()){
							editor.putString("WIDGETS_CUENTA_TEXTO_COLOR", "ROJO");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, getResources().getColor(R.color.red_gradientS));
						}else if(check_color_texto_verde.isChecked()){
							editor.putString("WIDGETS_CUENTA_TEXTO_COLOR", "VERDE");
							views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, getResources().getColor(R.color.green_gradientS));
						}
						
						// SimpleCursorAdapter returns its cursor moved to the selected row, so _id
						// and nombre are read for the chosen account.
						cursor = (Cursor) spinner_cuentas.getSelectedItem();
						String id_cuenta = cursor.getString(cursor.getColumnIndex("_id"));
						editor.putString("WIDGETS_CUENTA_ID", id_cuenta);
						views.setTextViewText(R.id.Widget_anadir_ingr_gast_boton,  cursor.getString(cursor.getColumnIndex("nombre")));
						
		
						// commit writes synchronously, so the settings are stored before the
						// widget is updated and the activity finishes.
						editor.commit();
						
	
						Intent intent = new Intent(contexto_general,
								Moviments_anadir.class);
						intent.putExtra("VENTANA_ORIGEN", "Widget_anadir");
						intent.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
						intent.putExtra("ID_CUENTA", id_cuenta);
						// Using the widget id as the request code keeps each widget's pending
						// intent distinct. Extras alone do not make intents differ, so two widgets
						// sharing a code would share one account id.
						PendingIntent pendingIntent = PendingIntent.getActivity(
								contexto_general, THIS_WIDGET_ID, intent,
								Intent.FLAG_ACTIVITY_NEW_TASK);
						views.setOnClickPendingIntent(R.id.Widget_anadir_ingr_gast_boton,pendingIntent);
						
						// The result must be set before finish. updateAppWidget then applies the
						// button style, label and click target to this widget id only.
						resultIntent.setAction("CONFIG_DONE");
						setResult(RESULT_OK, resultIntent);
						awm.updateAppWidget(THIS_WIDGET_ID, views);
						finish();

					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG,e, "OnClick ",contexto_general);
					}
				}
			});
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e, "OnCreate ",contexto_general);
		}
	}
	


	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Both resources are opened in onCreate, and either may still be null if setup failed
		// before assigning it.
		if (cursor != null) {
			cursor.close();
		}

		if(bd != null){
			bd.close();
		}
	
	}



	private void RELLENAR_spinner_cuentas() {
		try {

			
			// Loads the accounts offered for this widget's configuration. The cursor is not closed
			// here because it backs the spinner for the activity's lifetime.
			cursor = bd.COMPTES_obtener_todas("","",true,"TODAS","WIDGET","WIDGET_CONFIG_ANADIR_INGR");

			// Without any account the widget cannot be bound to one, so the user is told an
			// account is needed and the activity closes.
			if ((cursor != null)
					&& (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {

				String[] campos_bd = new String[] { "nombre" };
				int[] campos_grid = new int[] { R.id.ComptesGrid_basico_colNombre };

				@SuppressWarnings("deprecation")
				SimpleCursorAdapter sca = new SimpleCursorAdapter(this,
						R.layout.comptes_grid_basico, cursor, campos_bd,
						campos_grid);

				// The binder is called only for the mapped nombre column. When that column's index
				// is 0, it draws the name in black at 14 sp. Otherwise it returns false and the
				// adapter's default binding fills the text.
				sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Cursor cursor,
							int columnIndex) {
						boolean result = false;

						switch (columnIndex) {

						case 0:
							// Muestra el texto de la primera columna en negro
							TextView texto = (TextView) view;
							texto.setText(cursor.getString(0));
							texto.setTextColor(getResources().getColor(R.color.black_a_tope));
							texto.setTextSize(14);
							
							result = true;
							break;
						}

						return result;
					}

				});
				spinner_cuentas.setAdapter(sca);
			} else {
				Toast.makeText(
						contexto_general,
						R.string.Widget_anadir_ingr_gasto_conf_necesario_una_cuenta,Toast.LENGTH_LONG).show();
				finish();
			}

		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Rellenar_grid_cuentas ",
					contexto_general);
		}
	}


}
