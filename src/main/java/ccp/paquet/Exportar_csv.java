/*
 * Exports the current account's movements to a CSV file and then either reports the saved path or
 * offers the file to a share chooser. onCreate reads the account and the saved date range from the
 * DATOS_COMPTES preferences, requests storage write permission and wires the three buttons.
 * Realizar_CSV chooses a primary or secondary directory, queries the rows through bd, writes a
 * localized header and one line per movement, and then closes the writer before sharing. The
 * date-range button opens a picker, and onResume reads the range from preferences again to refresh
 * the label. The cursor and database are closed on every pause, stop and destroy.
 */
package ccp.paquet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Exportar_csv extends Activity {
	
	private String TAG = "MoneyMe_Exportar_csv" ;
	
	//******************************************************************************
	// VARIABLES
	//******************************************************************************	
	Context contexto_general;
    DatabaseClass bd = null ;
    Cursor cursor = null ;
    SharedPreferences settings;
    String id_cuenta;
    /**
     * Start and end of the chosen range as yyyy-MM-dd strings, plus the label built from them;
     * Refrescar_fechas_seleccionadas refreshes all three.
     */
    String fecha_ini_csv, fecha_fin_csv, texto_fecha_seleccionada;
    /**
     * Locale.US keeps digits and separators fixed whatever the device language, so default dates
     * always follow the yyyy-MM-dd pattern.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	//******************************************************************************
	// CONTROLES INTERFAZ
	//******************************************************************************
	// CABECERA
	Button boton_sdcard, boton_email, boton_cambiar_rango ; 
    TextView textView_rango_fechas, TextView_titulo ;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.exportar_csv);
			contexto_general = getApplicationContext();
            //----------------------------------------------------------
            boton_sdcard = (Button) findViewById(R.id.Exportar_csv_boton_sdcard);
            boton_email = (Button) findViewById(R.id.Exportar_csv_boton_email);
			textView_rango_fechas = (TextView) findViewById(R.id.Exportar_csv_texto_rango);
			boton_cambiar_rango = (Button) findViewById(R.id.Exportar_csv_boton_cambiar_rango);
            TextView_titulo = (TextView) findViewById(R.id.Exportar_csv_titulo_principal);
			//----------------------------------------------------------
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			// "-1" means no account is selected. finish() only schedules closing the activity, so
			// the rest of onCreate still runs.
			id_cuenta = settings.getString("id_cuenta", "-1");
            TextView_titulo.setText(settings.getString("nombre_cuenta", "MoneyMe"));

			if ( id_cuenta.equals("-1") ) {
				finish();
			}
			//----------------------------------------
			Refrescar_fechas_seleccionadas();
			//----------------------------------------------------------------------------------------
            // Permisos para WRITE (EXTERNAL STORAGE)
            //----------------------------------------------------------------------------------------
            int permissionCheck1= ContextCompat.checkSelfPermission(Exportar_csv.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// 0 is the value of PackageManager.PERMISSION_GRANTED; otherwise the system permission
			// dialog is requested with EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE.
			if ( permissionCheck1 == 0 ) {
				// PERMISO CONCEDIDO
			} else {
                ActivityCompat.requestPermissions( this , new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },  EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE );
            }
            //----------------------------------------------------------------------------------------
		} catch ( Exception e ) {
            Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
        }
		
		
		
		
		

		
		//***************************************************************************************
		// LISTENERS
		//***************************************************************************************
		boton_sdcard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Realizar_CSV(v.getContext(),"SDCARD");
			}
		});
		
		boton_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Realizar_CSV(v.getContext(),"EMAIL");
			}
		});
		
		
		
		
		boton_cambiar_rango.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the picker in two-date mode with this screen named as origin; when this
				// screen returns, onResume reads the range from preferences again.
				Intent intent = new Intent(v.getContext(), fecha_ini_fin_picker.class);
				intent.putExtra("TIPO_INTERFICIE", "DOBLE_FECHA");
				intent.putExtra("ORIGEN", "Exportar_csv");
				startActivity(intent);
			}
		});
		
	} // ONCREATE
	
	
	/**
	 * Writes every row from MOVIMENTS_Obtener_para_csv for the current account into
	 * MoneyMe_csv.csv. It then either offers the file through a share chooser (tipo "EMAIL") or
	 * toasts its path (any other tipo). parte records how far the export got, so a logged
	 * PARTE=2.1 means the failure came right after the query.
	 */
	private void Realizar_CSV(Context context, String tipo) {
		double parte = 0 ;
		CSVWriter csvWrite = null ;
		try {
			//----------------------------------------------------------------------------------------
            // OBTENER DIRECTORIO SAVED
            //----------------------------------------------------------------------------------------
            File exportDir = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO, "/MoneyMe/csv/");
            exportDir.mkdirs();
            File exportDir_secundario = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO, "/MoneyMe/csv/");
            exportDir_secundario.mkdirs();
            File file = new File(exportDir, "MoneyMe_csv.csv");
            // An existing file is reused, and FileWriter truncates it; the secondary directory
            // is used only when the file is missing and createNewFile cannot make it.
            if ( !file.exists() && !file.createNewFile() ) {
            	file = new File(exportDir_secundario, "MoneyMe_csv.csv");
                file.createNewFile();
            }
            //----------------------------------------------------------------------------------------

            parte = 1 ;
            csvWrite = new CSVWriter(new FileWriter(file));
            //------------------------------------------------------------------------------------
            parte = 2 ;
            cursor = bd.MOVIMENTS_Obtener_para_csv(id_cuenta, context);
            parte = 2.1 ;
    		// moveToFirst returns false for an empty cursor, so a query with no rows ends at the
    		// no-data toast. The file stays empty in that case because the writer has already
    		// truncated it.
    		if ( cursor != null && cursor.moveToFirst() ) {
    			// COMPRUEBO IGUALMENTE QUE EL CURSOR NO ESTE VACIO
    			//************************************************************************************************
    			parte = 3 ;
                // The header labels come from string resources in the same order as cursor columns
                // 0 to 5: date, type, amount, category, name, notes.
                String[] columnas_tabla = {   getResources().getString(R.string.Moviments_anadir_texto_fecha),
                                                getResources().getString(R.string.Moviments_anadir_tipo_movimiento),
                                                getResources().getString(R.string.Moviments_anadir_texto_importe),
                                                getResources().getString(R.string.Moviments_anadir_texto_categoria),
                                                getResources().getString(R.string.Moviments_anadir_nombre_movimiento),
                                                getResources().getString(R.string.Moviments_anadir_notas_movimiento) };
    			
    			csvWrite.writeNext(columnas_tabla);
                // Only the first six of the 20 slots are used; the array is reused for every row
                // and copied into a new six-element row before each write.
                String[] valores_tabla = new String[20];
    			
                parte = 4 ;
                while( !cursor.isAfterLast() ) {
                	valores_tabla[0] = cursor.getString(0);
                	valores_tabla[1] = cursor.getString(1);
                	// Column 1 holds the movement type: "1" becomes the income label and any other
                	// value becomes the expense label.
                	if ( valores_tabla[1].equals("1") ) {
                		valores_tabla[1] = getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS);
                	} else {
                		valores_tabla[1] = getResources().getString(R.string.Categorias_anadir_spinner_GASTOS);
                	}
                	valores_tabla[2] = cursor.getString(2);
                	valores_tabla[3] = cursor.getString(3);
                	valores_tabla[4] = cursor.getString(4);
                	valores_tabla[5] = cursor.getString(5);
                	
                	String arrStr[] = {valores_tabla[0], valores_tabla[1], valores_tabla[2], valores_tabla[3], valores_tabla[4], valores_tabla[5] };
                	csvWrite.writeNext(arrStr);
                	cursor.moveToNext();
    			}
                
                
    			// The writer is closed before the file is shared so its buffered rows reach the
    			// disk. The cursor and database are closed here too, since the rest of the method
    			// needs neither.
    			csvWrite.close();
    			cursor.close();
    			bd.close();
    			//************************************************************************************************
    			parte = 5 ;
    			if ( tipo.equals("EMAIL") ) {
                    // Email sharing needs a network connection; without one only a toast is shown,
                    // and the file stays in the export directory.
                    if ( Mis_funciones.haveNetworkConnection(context) == true ) {
                        parte = 6 ;

                        Calendar c = Calendar.getInstance();
                        String fecha_actual = Mis_funciones.Formato_fecha_visual(c , "" , true, "FECHA");

                        final String subject = ("MoneyMe CSV " + fecha_actual);
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,  Uri.fromFile(file));
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        startActivity(Intent.createChooser(emailIntent, "E-mail"));
                    } else {
                        Toast.makeText(context, R.string.Login_screen_es_necesario_internet, Toast.LENGTH_LONG).show();
                    }



	    		} else {
	    			// Two identical long toasts queue one after the other, so the saved path stays
	    			// on screen for twice the usual time.
	    			for ( int i =0; i< 2;i++) {
		    			Toast toast1 = Toast.makeText(context, getResources().getString(R.string.Export_to_csv_to_sdcard_correcto) + " " + file.getPath(), Toast.LENGTH_LONG);
		    			toast1.show();
	    			}
	    		}
    		} else {
    			// CURSOR VACIO, NO HAY DATOS
                Toast toast1 = Toast.makeText( context, R.string.EstadisticasMenu_no_data, Toast.LENGTH_LONG );
                toast1.show();
    		}
		} catch ( Exception e ) {
            // The log message includes parte and tipo to pinpoint the step that failed.
            Mis_funciones.Registrar_error(TAG, e, "Realizar_CSV PARTE=" + parte + " tipo=" + tipo , contexto_general);
        } finally {
            // Closing again in finally covers the paths where an exception skipped the close
            // above.
            if ( csvWrite != null ) {
                try { csvWrite.close(); } catch ( Exception e ) { }
            }
        }
	} // REALIZAR CSV
	
	
	
	protected void onResume() {
		try {
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			if ( Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this) == true ) {
				Variables_globales.fecha_activo = Calendar.getInstance();
				Refrescar_fechas_seleccionadas();
            }
		} catch ( Exception e ) { Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general); }
	}


    /**
     * The cursor and database are closed in onPause, onStop and onDestroy; each export gets a new
     * cursor through bd.
     */
    protected void onStop() {
        super.onStop();
        if ( cursor != null) {
            cursor.close() ;
        }
        if (bd != null ) {
            bd.close() ;
        }
    }
    protected void onDestroy() {
        super.onDestroy();
        if ( cursor != null) {
            cursor.close() ;
        }
        if (bd != null ) {
            bd.close() ;
        }
    }
    protected void onPause() {
        super.onPause();
        if ( cursor != null) {
            cursor.close() ;
        }
        if (bd != null ) {
            bd.close() ;
        }
    }

	/**
	 * Reads the saved range, defaulting both ends to today's date, and shows it as text. With
	 * nothing saved, start and end are the same day, so the label covers a single day.
	 */
	private void Refrescar_fechas_seleccionadas () {
		try {
			fecha_ini_csv = settings.getString("fecha_ini_csv", formatter.format(Calendar.getInstance().getTime())); // si no existe guardo el dia de hoy
			fecha_fin_csv = settings.getString("fecha_fin_csv", formatter.format(Calendar.getInstance().getTime())); // si no existe guardo el dia de hoy
			//-------------------------------------------------------------------------------------------------------------------
			texto_fecha_seleccionada = Mis_funciones.Fecha_formato_texto("EXPORT_CSV", contexto_general, "TEXTO", fecha_ini_csv, fecha_fin_csv);
			//-------------------------------------------------------------------------------------------------------------------
			textView_rango_fechas.setText(texto_fecha_seleccionada);
		} catch ( Exception e ) {  Mis_funciones.Registrar_error(TAG, e, "Ref fechas sel ", contexto_general); }
	}

    /**
     * Request code passed with the storage permission request in onCreate.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_action_bar_atras, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;
		// Only the back item is handled: it finishes the activity and returns the superclass
		// result. Any other item returns false.
		switch (item.getItemId()) {

		case R.id.menu_actionBar_atras:
			finish();
			ok = super.onOptionsItemSelected(item);
			break;
		}
		return ok;
	}
	
}
