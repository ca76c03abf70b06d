/*
 * Shows the templates saved for one account and template type, and lets the user apply one, delete
 * one, or save the data passed in by the caller as a new named template with an icon. onCreate
 * reads the intent extras, wires the buttons and builds the list through INICIALIZAR_GRID, which
 * runs again after each delete. Icon choice goes through a second activity and comes back via the
 * "IMATGE_ESCOLLIDA" shared preferences, which onResume reads and then clears. Applying a template
 * writes its id and type to the "DATOS_PLANTILLA" preferences and closes the activity.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Plantillas extends Activity {
	String TAG = "MoneyMe_Plantillas";
	/**
	 * Opened in onCreate and closed in onDestroy; it backs every insert, query and delete here.
	 */
	DatabaseClass bd = null;
	String id_cuenta;
	/**
	 * Template type from the "TIPO" extra; it filters the listed rows and is stored with new and
	 * applied templates.
	 */
	String tipo_plantilla;
	/**
	 * Payload saved as the new template's data, built from "DATOS" with "DATOS_2" appended when
	 * present.
	 */
	String datos_plantilla;
	
	LinearLayout layout_disponibles, layout_nueva_plantilla, layout_grid;
	TextView texto_sel_plantilla, texto_sin_plantillas;

	Button boton_anadir_plantilla_con_valores,boton_anadir_plantilla;	
	ImageView icono_plantilla;	
	String icono_seleccionado = "???"; //icono de la imagen
	EditText edit_nombre_plantilla;

	Context contexto_general;
	String package_name;
	LayoutInflater inflater;
	

	/**
	 * Theme is applied before super.onCreate and setContentView, so the layout is inflated with
	 * it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try {
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.plantillas);
			
			contexto_general = getApplicationContext();
			package_name = contexto_general.getPackageName();
			 
			Bundle bundle = getIntent().getExtras();		
			// All three of TIPO, ID_CUENTA and DATOS must be non-null, or finish() is requested;
			// DATOS_2 is optional.
			if (bundle!=null && bundle.getString("TIPO") != null &&
						bundle.getString("ID_CUENTA") != null && bundle.getString("DATOS") != null){				
				//en caso de faltar alguno de los datos la activity finalizará				
			} else {
				finish();
			}
			
			tipo_plantilla = bundle.getString("TIPO");						
			id_cuenta = bundle.getString("ID_CUENTA");	
			datos_plantilla = bundle.getString("DATOS");	
			if (bundle.getString("DATOS_2") != null){ 
				// Plain string concatenation with no separator, so "AB" plus "CD" gives "ABCD".
				datos_plantilla += bundle.getString("DATOS_2");
			}			
			
			inflater = getLayoutInflater(); //para GRID		
			//Referenciar controles
			layout_disponibles = (LinearLayout) findViewById(R.id.Plantillas_layout_disponibles);
			layout_nueva_plantilla = (LinearLayout) findViewById(R.id.Plantillas_layout_nueva_template);
			boton_anadir_plantilla_con_valores = (Button) findViewById(R.id.Plantillas_boton_anadir_con_datos);
			boton_anadir_plantilla = (Button) findViewById(R.id.Plantillas_boton_anadir_plantilla);
			edit_nombre_plantilla = (EditText) findViewById(R.id.Plantillas_insertar_nombre);
			icono_plantilla = (ImageView) findViewById(R.id.Plantillas_ImageView_icono_actual);
			texto_sel_plantilla = (TextView) findViewById(R.id.Plantillas_texto_sel);
			texto_sin_plantillas = (TextView) findViewById(R.id.Plantillas_info_text);
			layout_grid = (LinearLayout) findViewById(R.id.Plantillas_grid);
			TextView TextView_plantillas_titulo = (TextView) findViewById(R.id.Plantillas_layout_titulo);

			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_plantillas_titulo);
			
    		// getIdentifier returns 0 when no drawable has that name, so the image is only set for
    		// a nonzero id.
    		int id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
    		if (id_drawable != 0) {
    			icono_plantilla.setImageDrawable(getResources().getDrawable(id_drawable));
    		}
			
    		INICIALIZAR_GRID();
    		
			// Starts on the list panel; the form panel stays hidden until the add-with-values
			// button is pressed.
			layout_disponibles.setVisibility(LinearLayout.VISIBLE);
			layout_nueva_plantilla.setVisibility(LinearLayout.GONE);
			
			boton_anadir_plantilla_con_valores.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					try {
						layout_disponibles.setVisibility(LinearLayout.GONE);
						layout_nueva_plantilla.setVisibility(LinearLayout.VISIBLE);

					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "onClick ", contexto_general);
					}					
			  }
			});
			
			boton_anadir_plantilla.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					try{					
						// A name of only spaces counts as empty and shows the missing-data toast
						// instead of inserting.
						if (!edit_nombre_plantilla.getText().toString().trim().equals("")){
					    	// Only slots 0 to 3 are filled: type, name as typed (untrimmed), icon
					    	// name and payload.
					    	String[] datos = new String[20];
					    	datos[0] = tipo_plantilla;
					    	datos[1] = edit_nombre_plantilla.getText().toString();
					    	
					    	// "???" is the field's initial value, meaning no icon was picked, so
					    	// both it and "" fall back to "icono_default".
					    	if (icono_seleccionado.equals("???") || icono_seleccionado.equals(""))
					    		icono_seleccionado = "icono_default";
					    	
					    	datos[2] = icono_seleccionado;
					    	datos[3] = datos_plantilla;	
					    	
					    	bd.PLANTILLAS_Insertar(id_cuenta, datos);
					    			    	
					    	Mis_funciones.Notificar_ha_habido_cambios(v.getContext());;
					    	
							Toast.makeText(contexto_general, R.string.Moviments_anadir_insercion_correcta ,Toast.LENGTH_LONG).show();		
							// Closing after a successful insert returns straight to the caller, so
							// the list is not rebuilt here.
							finish();
							
						} else {
							Toast.makeText(contexto_general, R.string.GENERAL_Faltan_datos ,Toast.LENGTH_LONG).show();							
						}
					} catch (Exception e) {						
						Mis_funciones.Registrar_error(TAG, e, "boton_anadir_plantilla ", contexto_general);
					}
			  }
			});
						
			icono_plantilla.setOnClickListener(new View.OnClickListener() {								
				public void onClick(View v) {	
					try {	
						// The yellow border marks the icon while the picker is open; onResume
						// resets it to the transparent border.
						icono_plantilla.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
						
						Intent intent = new Intent(v.getContext(), Categorias_escollir_icono.class);
						startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "OnClick imagen");	
					}							
			  }
			});
			
						
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"onCreate ", contexto_general);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (bd != null){
			bd.close();			
		}	
	}
	
	protected void onResume() {
		try {
			super.onResume();
			// Runs before the activity check below; the icon handling that follows only happens
			// when ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)){		
				Variables_globales.fecha_activo = Calendar.getInstance();
				//borde eliminar del icono
				icono_plantilla.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);

				//Mirar si se ha seleccionado imagen				
				SharedPreferences settings = getSharedPreferences("IMATGE_ESCOLLIDA", 0);
				
				// An empty or missing value means no icon came back from the picker, so the
				// current icon stays.
				if (!settings.getString("NOM_IMATGE_ESCOLLIDA", "").equals("")) {				
					icono_seleccionado = settings.getString("NOM_IMATGE_ESCOLLIDA", "???");
					int id_drawable = getResources().getIdentifier(icono_seleccionado, "drawable", package_name);
					// A stored name with no matching drawable falls back to "icono_default" rather
					// than leaving the old image.
					if (id_drawable==0){
						//ha habido un fallo, aplicamos un icono por defecto!!!
						id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
					}
					if (id_drawable != 0) {
						icono_plantilla.setImageDrawable(getResources().getDrawable(id_drawable));
					}
				}
				//eliminamos la imagen seleccionada:
				SharedPreferences.Editor editor = settings.edit();
				// The chosen name is removed after it is read, so a later resume without a new
				// pick does not apply it again.
				editor.remove("NOM_IMATGE_ESCOLLIDA");
				editor.commit();
			} 
		
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"onResume ", contexto_general);
		}
	}
	


//creamos funcion para inicializar los registros:
private void INICIALIZAR_GRID(){
	try {
		
		// The empty third argument is described as fetching all templates of this type for the
		// account.
		Cursor cursor = bd.PLANTILLAS_Obtener_datos(id_cuenta, tipo_plantilla, ""); //todos los datos de este tipo		 
		LinearLayout item;
		
		if (cursor != null) {
			if (cursor.moveToFirst()){
				// moveToFirst already returned true, so this count check always passes in
				// practice.
				if (cursor.getCount()>0){
					texto_sin_plantillas.setVisibility(LinearLayout.GONE);
					texto_sel_plantilla.setVisibility(LinearLayout.VISIBLE);
					layout_grid.setVisibility(LinearLayout.VISIBLE);
					// Old rows are cleared first because this method also runs after each delete;
					// otherwise every row would be added twice.
					layout_grid.removeAllViews();
						
					while (!cursor.isAfterLast()) {				
						item = (LinearLayout) inflater.inflate(R.layout.plantillas_grid, layout_grid, false);
						
						ImageView ImageView_imagen = (ImageView) item.findViewById(R.id.Plantillas_grid_image);
						TextView TextView_nombre_plantilla = (TextView) item.findViewById(R.id.Plantillas_grid_nombre_plantilla);
						ImageView ImageView_boton_aplicar = (ImageView) item.findViewById(R.id.Plantillas_grid_boton_aplicar);				
						ImageView ImageView_boton_eliminar = (ImageView) item.findViewById(R.id.Plantillas_grid_boton_eliminar);				
								
						String nombre_plantilla = cursor.getString(cursor.getColumnIndex("plant_nombre"));
						TextView_nombre_plantilla.setText(nombre_plantilla);
								
						String nombre_drawable = cursor.getString(cursor.getColumnIndex("plant_icono"));						
						// Same defaults as when saving: "" or "???" in plant_icono is shown as
						// "icono_default".
						if (nombre_drawable.equals("") || nombre_drawable.equals("???"))
							nombre_drawable = "icono_default";
												
						int id_drawable = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
						// A stored icon name that no longer matches a drawable is replaced by the
						// default, and the image is set only if that one resolves too.
						if (id_drawable == 0){
							nombre_drawable = "icono_default";
							id_drawable = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
						}
						if (id_drawable != 0) {
							ImageView_imagen.setImageDrawable(getResources().getDrawable(id_drawable));						
						}
				
						// Captured as a final local so each row's apply and delete listeners act
						// on their own template id.
						final String id_plantilla = cursor.getString(cursor.getColumnIndex("_id"));
						
						ImageView_boton_aplicar.setOnClickListener(new View.OnClickListener() {	
					    	public void onClick(View v) {
					    		try {	
					    			SharedPreferences settings = getSharedPreferences("DATOS_PLANTILLA", 0);
					    			SharedPreferences.Editor editor = settings.edit();
					    			// Both the template id and its type are stored, so whatever
					    			// reads "DATOS_PLANTILLA" can check that the template matches
					    			// its own type.
					    			editor.putString("PLANTILLA_ESCOGIDA", id_plantilla);
					    			editor.putString("TIPO_PLANTILLA", tipo_plantilla);
					    			editor.commit();
					    			
					    			finish();									
					    		} catch (Exception e) {						
									Mis_funciones.Registrar_error(TAG, e, "boton_aplicar click ", contexto_general);
								}
					    	}			    	
						});
						
						ImageView_boton_eliminar.setOnClickListener(new View.OnClickListener() {	
					    	public void onClick(View v) {
					    		try {	
					    			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
									builder.setMessage(R.string.GENERAL_Esta_seguro);
							
									builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Runs only after the user confirms; the grid is then
											// rebuilt from the database so the deleted row
											// disappears.
											bd.PLANTILLAS_Eliminar(id_plantilla, id_cuenta);											
							    			Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
											
							    			INICIALIZAR_GRID();										
										}
									});
									// A null listener lets "No" just dismiss the dialog.
									builder.setNegativeButton(R.string.GENERAL_NO, null);							
									AlertDialog alert = builder.create();
									alert.show();
																			    			
					    		} catch (Exception e) {						
									Mis_funciones.Registrar_error(TAG, e, "boton_aplicar click ", contexto_general);
								}
					    	}			    	
						});
						
						layout_grid.addView(item);

						cursor.moveToNext();
					}					
				} else { //no hay plantillas				
					// Reached when the cursor is not empty but has no rows, like the two branches
					// below; the info text replaces the list.
					texto_sin_plantillas.setVisibility(LinearLayout.VISIBLE);
					texto_sel_plantilla.setVisibility(LinearLayout.GONE);
					layout_grid.setVisibility(LinearLayout.GONE);
				}			
			} else { //no hay plantillas
				texto_sin_plantillas.setVisibility(LinearLayout.VISIBLE);
				texto_sel_plantilla.setVisibility(LinearLayout.GONE);
				layout_grid.setVisibility(LinearLayout.GONE);
			}
		} else { //no hay plantillas
			texto_sin_plantillas.setVisibility(LinearLayout.VISIBLE);
			texto_sel_plantilla.setVisibility(LinearLayout.GONE);
			layout_grid.setVisibility(LinearLayout.GONE);
		}
							
	    // Closed after the rows are built, because every value is copied out of the cursor inside
	    // the loop.
	    if (cursor != null)
			cursor.close();
	
	} catch (Exception e) {

		Mis_funciones.Registrar_error(TAG,e,"INICIALIZAR_GRID ", contexto_general);
	}
}

} //cierre clase
