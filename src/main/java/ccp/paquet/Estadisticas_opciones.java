/*
 * Stores per-account chart options for the statistics screens: two checkboxes (show profits,
 * include transfers) and a spinner choosing week, month or year grouping. onCreate builds the
 * controls, loads saved values through Mostrar_valores and, on API 11 and above, sets up the side
 * drawer menu. The save button writes the three options to the database under the account id kept
 * in the DATOS_COMPTES preferences, then opens Estadisticas_menu. The DatabaseClass helper bd is
 * shared by all methods and closed in onStop and onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;

public class Estadisticas_opciones extends Activity {

	String TAG = "MoneyMe_Estadisticas_opciones" ;
	Context contexto_general ;
    DatabaseClass bd = null ;

    CheckBox grafico1_mostrar_beneficios ;
    CheckBox checkbox_incluir_transferencias ;
    Spinner grafico1_spinner_agrupacion ;
    Button boton_guardar ;
    /**
     * Account id read once in onCreate from the DATOS_COMPTES preferences, empty when none is
     * stored; Mostrar_valores uses it to look up this account's saved options.
     */
    String id_cuenta ;


    private FrameLayout mDrawerFrame;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The theme call runs before super.onCreate and setContentView, so any theme it applies is
        // in place when the layout is inflated.
        try {
            bd = new DatabaseClass(this);
            Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.estadisticas_opciones);
            contexto_general = getApplicationContext();

            SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
            id_cuenta = settings.getString("id_cuenta", "");

            boton_guardar = (Button) findViewById(R.id.EstadisticasOpciones_guardar_cambios);
            grafico1_mostrar_beneficios = (CheckBox) findViewById(R.id.Estadisticas_opciones_mostrar_beneficios);
            grafico1_spinner_agrupacion = (Spinner) findViewById(R.id.Estadisticas_opciones_grafico1_spinner_group);
            checkbox_incluir_transferencias = (CheckBox) findViewById(R.id.Estadisticas_opciones_incluir_transferencias);

            // Spinner positions 0, 1 and 2 map to week, month and year; the grouping option stores
            // this position, so reordering the array changes what stored values mean.
            String[] items = {getResources().getString(R.string.GENERAL_SEMANA), getResources().getString(R.string.GENERAL_MES), getResources().getString(R.string.GENERAL_ANO)};
            ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(Estadisticas_opciones.this, R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView, items);
            grafico1_spinner_agrupacion.setAdapter(spinner_adapter);

            // Runs after the adapter is set, because selecting a saved position needs the
            // spinner's items to exist.
            Mostrar_valores();

        } catch ( Exception e ) {
            Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
        }


        try {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.Estadisticas_opciones_drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.Estadisticas_opciones_list_slidermenu);
            mDrawerFrame = (FrameLayout) findViewById(R.id.Estadisticas_opciones_frame_container);

            // The drawer and its toggle are created only on API 11 and above; on older versions
            // the menu list and its frame are hidden and mDrawerToggle stays null.
            if (Build.VERSION.SDK_INT >= 11) {
                String tipo = "MENU_CUENTA_NEW";
                Slider_configuration slider_config = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout, bd, true);
                slider_config.Slider_crear();

                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
                mDrawerLayout.setDrawerListener(mDrawerToggle);

            } else {
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
        }




        boton_guardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

                    // The account id is read again at click time rather than from the field, so
                    // options are saved under whichever account is current in preferences.
                    SharedPreferences settings = v.getContext().getSharedPreferences("DATOS_COMPTES", 0);
                    String id_cuenta = settings.getString("id_cuenta", "");
                    // One 20-slot array is reused for all three inserts: slot 0 holds the option
                    // key, slot 1 its value and slot 6 the account id; the other slots stay null.
                    String[] values = new String[20];

                    values[0] = "OP_EST_GRAFICO_1_MOSTRAR_BENEFICIOS";
                    if (grafico1_mostrar_beneficios.isChecked() == true) {
                        values[1] = "SI";
                    } else {
                        values[1] = "NO";
                    }
                    values[6] = id_cuenta;
                    bd.OPCIONS_Insercion(values, true, v.getContext());


                    values[0] = "OP_EST_GRAFICO_1_AGRUPACION";
                    // Saves the spinner position as text; for example, choosing the year entry
                    // stores "2".
                    values[1] = Integer.toString(grafico1_spinner_agrupacion.getSelectedItemPosition());
                    values[6] = id_cuenta;
                    bd.OPCIONS_Insercion(values, true, v.getContext());



                    values[0] = "OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS";
                    if (checkbox_incluir_transferencias.isChecked() == true) {
                        values[1] = "SI";
                    } else {
                        values[1] = "NO";
                    }
                    values[6] = id_cuenta;
                    bd.OPCIONS_Insercion(values, true, v.getContext());



                    // Once all three options are written, control moves on to Estadisticas_menu.
                    Intent intent_transaccion_modificada = new Intent(v.getContext(), Estadisticas_menu.class);
                    startActivity(intent_transaccion_modificada);

				} catch ( Exception e ) { Mis_funciones.Registrar_error(TAG, e, "Boton guardar onclick ", contexto_general); }

			}
		});;

	}


    /**
     * Reads each option for the current account from the op_dato1_str field and shows it in the
     * controls. For the checkboxes only the exact value "NO" unchecks; any other value, including
     * an empty one, checks the box, so an option that was never saved shows as checked.
     */
    private void Mostrar_valores () {
        try {

            String valor_guardado = bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_1_MOSTRAR_BENEFICIOS", id_cuenta, "op_dato1_str", "Estadisticas_opciones");
            if ( valor_guardado.equals("NO") ) {
                grafico1_mostrar_beneficios.setChecked(false);
            } else {
                grafico1_mostrar_beneficios.setChecked(true);
            }

            valor_guardado = bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", id_cuenta, "op_dato1_str", "Estadisticas_opciones");
            if ( valor_guardado.equals("NO") ) {
                checkbox_incluir_transferencias.setChecked(false);
            } else {
                checkbox_incluir_transferencias.setChecked(true);
            }


            // A stored grouping such as "0" selects the week entry, and an empty result falls back
            // to position 1, the month. A non-numeric value makes parseInt throw, and the catch
            // below logs it.
            String valor_guardado_spinner = bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_1_AGRUPACION", id_cuenta, "op_dato1_str", "Estadisticas_opciones");
            if ( !valor_guardado_spinner.equals("") ) {
                grafico1_spinner_agrupacion.setSelection( Integer.parseInt(valor_guardado_spinner) , true );
            } else {
                grafico1_spinner_agrupacion.setSelection( 1 , true );  // por defecto selecciono el mes
            }




        } catch ( Exception e ) { Mis_funciones.Registrar_error(TAG, e, "Mostrar valores ", contexto_general); }
    }




    protected void onPause() {
        super.onPause();
    }

	protected void onResume() {
		try {
			super.onResume();
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// The activity timestamp in Variables_globales is refreshed only when the activity
			// check returns true.
			if ( Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this) == true ) {
				Variables_globales.fecha_activo = Calendar.getInstance();

			}
		} catch ( Exception e ) { Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general); }
	}
	
	protected void onStop() {
	    super.onStop();
	    // The helper is closed in both onStop and onDestroy, whichever of them the lifecycle
	    // reaches.
	    if (bd != null ) {
	    	bd.close() ;
	    }
	}
	protected void onDestroy() {
	    super.onDestroy();
	    if (bd != null ) {
	    	bd.close() ;
	    }
	}


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            // syncState runs after state restore so the toggle's indicator matches whether the
            // drawer is open; it is skipped when no toggle was created.
            if(mDrawerToggle != null) { mDrawerToggle.syncState(); }
        } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);}
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to handle the tap; the settings item is accepted
        // with no further action.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_settings:

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
}
