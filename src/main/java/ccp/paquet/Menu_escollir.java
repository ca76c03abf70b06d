/*
 * Lets the user choose between two menu styles for the current account and saves the choice as an
 * option. onCreate reads the account id from private preferences, builds the database helper and
 * wires the validate button. onResume checks the radio button that matches the saved option.
 * Validating stores the choice and opens the activity for the chosen style. The helper opened in
 * onCreate is closed in onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import java.util.Calendar;

public class Menu_escollir extends Activity 
{
	// Declaramos las variables globales

	String TAG = "MoneyMe_menu_escollir";

	DatabaseClass bd = null;
	Context contexto_general;

	ImageButton boton_validar;

	RadioButton radio_menu_gran;
	RadioButton radio_menu_estadistiques;

	String id_cuenta;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try {
			bd = new DatabaseClass(this);

			// Runs before super.onCreate and setContentView so the theme is in place when the
			// layout is inflated.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);

			super.onCreate(savedInstanceState);

			setContentView(R.layout.menu_escollir);

			contexto_general = getApplicationContext();
			// Si se dispon de claus de cuenta, obrim les dades internes corresponents que necessitarem:

			SharedPreferences prefs_cuenta = getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);

			// "-1" is the default returned when no account id has been stored.
			id_cuenta = prefs_cuenta.getString("id_cuenta", "-1");

			// si no se disponen de claves de cuenta, tenemos que salir de esta actividad
			if(id_cuenta.equals("-1")){finish();}

			radio_menu_gran =  (RadioButton) findViewById(R.id.Menu_escollir_radio_menu_gran);
			radio_menu_estadistiques = (RadioButton) findViewById(R.id.Menu_escollir_radio_menu_estadistiques);
			boton_validar = (ImageButton) findViewById(R.id.Menu_escollir_boton_validar);

		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
		}

		// ACCIONES DE LOS BOTONES 
		//-------------------------------------------------------------------------------

		// BOTÓN VALIDAR---------------

		boton_validar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					// Only slots 0 (option name), 1 (value) and 6 (account id) are filled; the
					// other slots stay null.
					String[] datos = new String[20];

					// With nothing checked, the large menu becomes the choice, so slot 1 is never
					// left null.
					if (radio_menu_gran.isChecked() == false && radio_menu_estadistiques.isChecked() == false) {
						radio_menu_gran.setChecked(true);
					}

					datos[0] = "MENU_ESTILO";
					if (radio_menu_gran.isChecked() == true) {
						datos[1] = "MENU_GRAN";
					}
					// Assigned after the large-menu check, so if both buttons were checked the
					// statistics value would win.
					if (radio_menu_estadistiques.isChecked() == true) {
						datos[1] = "MENU_ESTADISTICAS";
					}

					datos[6] = id_cuenta;

					Log.d(TAG, "id_cuenta="+id_cuenta);

					bd.OPCIONS_Insercion(datos, true, v.getContext());
					// arrancamos la siguiente actividad, desde la que estábamos
					Intent intent = null;

					// The large menu opens Menu_Activity; any other state opens Menu_cuenta_new.
					if (radio_menu_gran.isChecked() == true) {
						intent = new Intent(contexto_general, Menu_Activity.class);
						startActivity(intent);
					} else {
						intent = new Intent(contexto_general, Menu_cuenta_new.class);
						startActivity(intent);
					}

					finish();

				}
				catch(Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "boton_validar click", contexto_general);
				}
			}

		});

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// bd stays null if the DatabaseClass constructor threw in onCreate.
		if(bd != null){
			bd.close();
		}
	}

	
	@Override
	protected void onResume()
	{
		try{
		    super.onResume();

			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
		    // The active date and the radio buttons are refreshed only when this check returns
		    // true.
		    if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this) == true){

		    	Variables_globales.fecha_activo = Calendar.getInstance();

				// A partir de la id_cuenta obtenida anteriormente, obtenemos el estilo de menú guardado en las opciones:

				String opcion = bd.OPCIONS_obtener_campo("MENU_ESTILO", this.id_cuenta, "op_dato1_str", "Menu_escollir");

				// marcar el menu
				if(opcion == null || opcion.equals("")){
					// ponemos por defecto el menu de estadísticas, si no hay opción
					radio_menu_gran.setChecked(false);
					radio_menu_estadistiques.setChecked(true);
				}
				else if(opcion.equals("MENU_ESTADISTICAS")){
					radio_menu_gran.setChecked(false);
					radio_menu_estadistiques.setChecked(true);
				}
				else{
					radio_menu_gran.setChecked(true);
					radio_menu_estadistiques.setChecked(false);
				}

			}

		}
		catch(Exception e){Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);}
	}

	@Override
	public void onBackPressed()
	{
		try{
		Intent intent = new Intent (getApplicationContext(), ComptesActivity.class);
		// The account list is opened with this extra set to "SI".
		intent.putExtra("NO_ARRANCAR_AUTO", "SI");
		startActivity(intent);
		finish();
		}
		catch(Exception e){Mis_funciones.Registrar_error(TAG, e, "onBackPressed", contexto_general);
		// The activity still closes even if starting the account list fails.
		finish();}
	}

}
