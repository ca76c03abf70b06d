/*
 * Shows a form for adding or editing one item of a shopping list in the current account, then
 * writes it through DatabaseClass and closes. onCreate reads the account id and currency from the
 * DATOS_COMPTES preferences and the list id from the intent. The presence of ID_LISTA_VALOR_MOD
 * picks insert mode or edit mode, and in edit mode the stored row fills the fields. The validate
 * button packs the fields into a positional string array for LISTA_VALORES_Insertar or
 * LISTA_VALORES_Modificar, and an insert also records a history entry that the history button
 * later offers back. Templates go out as ";.;"-joined strings to Plantillas and come back through
 * the DATOS_PLANTILLA preferences, which onResume reads and clears.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State is shared between onCreate, the click listeners and onResume: the mode flag, the ids and
 * the open database object are set once in onCreate and read later by the listeners.
 */
public class Lista_Compras_Valores_anadir extends Activity {

	/**
	 * Tag passed to every Mis_funciones.Registrar_error call in this class, so logged errors can
	 * be traced to this screen.
	 */
	String TAG = "MoneyMe_List_C_val_anadir";
	private AdView adView;
	EditText edit_nombre,edit_cantidad, edit_cantidad_hecha,edit_unidad,edit_notas,edit_precio_unidad,edit_descuento;
	CheckBox check_estado,check_estado_anotado;
	TextView texto_titulo,TextView_moneda_1;
	/**
	 * moneda is the account currency symbol from preferences. id_lista_valor_mod holds the id of
	 * the item being edited, or the id returned by an insert.
	 */
	String package_name,id_cuenta,moneda="",id_lista,id_lista_valor_mod;
	/**
	 * Row of the item being edited; it is only set in edit mode and is closed in onDestroy.
	 */
	Cursor cursor = null;
    /**
     * Overwritten with the spinner's selected row when saving or building a template; onDestroy
     * closes whatever it last points to.
     */
    Cursor cursor_categories=null;
	DatabaseClass bd = null;
	SharedPreferences settings;
	ImageButton boton_eliminar,boton_plantillas,boton_validar;
	ImageView boton_nova_categoria,boton_historial;
    Spinner spinner_categoria,spinner_tipo_descuento;
	/**
	 * True for a new item and false when ID_LISTA_VALOR_MOD was passed; it picks insert or modify
	 * on validate and decides whether delete does anything.
	 */
	boolean insertando=true;		
	Context contexto_general;
	LinearLayout layout_fila_cantidad_hecha;

	/**
	 * Builds the form, picks insert or edit mode from the intent extras and wires the button
	 * listeners. Setup errors are logged with the progress value parte, and the listeners are
	 * attached afterwards in either case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Progress marker for the error log: 0 during setup, 5 once edit mode is chosen, and 5.1
		// once the stored row has been found.
		double parte = 0;
		try{		
			// Opened first because the theme helper on the next line reads the chosen skin from
			// it, and that call runs before super.onCreate and setContentView.
			bd = new DatabaseClass(this);

			//Mirem i apliquem la skin triada
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
											
			super.onCreate(savedInstanceState);
			setContentView(R.layout.lista_compras_valores_anadir);

			contexto_general = getApplicationContext();
			package_name = contexto_general.getPackageName(); //Obtenemos nuestro package name

			

			adView = (AdView) this.findViewById(R.id.ad_lista_valores_anadir);
		

			// Recuperar los controles en variables
			texto_titulo = (TextView) findViewById(R.id.Lista_compras_valores_anadir_texto_titulo);
			boton_validar = (ImageButton) findViewById(R.id.Lista_Compras_valores_anadir_boton_validar);
			boton_eliminar = (ImageButton) findViewById(R.id.Lista_Compras_valores_anadir_boton_eliminar);

			edit_nombre = (EditText) findViewById(R.id.Lista_compras_valores_anadir_nombre);
			spinner_categoria = (Spinner) findViewById(R.id.Lista_compras_valores_anadir_spinner_categoria);
			edit_notas = (EditText) findViewById(R.id.Lista_compras_valores_anadir_edit_notas);			
			edit_cantidad = (EditText) findViewById(R.id.Lista_compras_valores_anadir_edit_cantidad);
			edit_cantidad_hecha = (EditText) findViewById(R.id.Lista_compras_valores_anadir_edit_cantidad_hecha);
			edit_unidad = (EditText) findViewById(R.id.Lista_compras_valores_anadir_edit_unidad);
			edit_precio_unidad = (EditText) findViewById(R.id.Lista_compras_valores_anadir_edit_precio_unidad);
			TextView_moneda_1 = (TextView) findViewById(R.id.Lista_compras_valores_anadir_moneda_1);											
			edit_descuento = (EditText) findViewById(R.id.Lista_compras_valores_anadir_edit_descuento);									
            spinner_tipo_descuento = (Spinner) findViewById(R.id.Lista_compras_valores_anadir_spinner_tipo_descuento);			
			boton_historial = (ImageView) findViewById(R.id.Lista_compras_valores_anadir_imagen_historial);
			check_estado = (CheckBox)findViewById(R.id.Lista_compras_valores_anadir_check_estado);
			check_estado_anotado = (CheckBox)findViewById(R.id.Lista_compras_valores_anadir_check_estado_anotado);
		
			boton_nova_categoria = (ImageView) findViewById(R.id.Lista_compras_valores_anadir_categoria_nova);
			layout_fila_cantidad_hecha = (LinearLayout) findViewById(R.id.Lista_compras_valores_anadir_layout_cantidad_hecha);
			
			boton_plantillas = (ImageButton) findViewById(R.id.Lista_Compras_valores_anadir_boton_plantilla);

			// Obtenemos los datos de la cuenta que tenemos abierta
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			// Without an open account (default "-1") the screen is closed. finish only schedules
			// the close, so the rest of onCreate still runs.
			id_cuenta = settings.getString("id_cuenta", "-1");
			moneda = settings.getString("moneda", "$"); 

			if (id_cuenta.equals("-1")) {
				finish();
			}

			boton_validar.setEnabled(true);
			boton_eliminar.setEnabled(true);
			boton_nova_categoria.setEnabled(true);
					
			// A caso viene de una cerca seleccionada?
			Bundle extras = getIntent().getExtras();
			// An intent without ID_LISTA also closes the screen, since every read and write below
			// is scoped to that list id.
			if (extras == null || extras.getString("ID_LISTA") == null) {
				finish();
			}
			id_lista = extras.getString("ID_LISTA");

			TextView_moneda_1.setText(moneda);
									
						
			// Index 0 of this spinner means a discount in the account currency and index 1 a
			// percentage; the position is stored, not the text. With moneda "€" the entries are
			// ["€", "%"], and a stored type 1 selects "%".
			String[] tipos_de_descuentos = {moneda,"%" };
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipos_de_descuentos);
            spinner_tipo_descuento.setAdapter(spinner_adapter);

			// Título
			if (extras.getString("ID_LISTA_VALOR_MOD") == null) {
				// Me estoy metiendo para insertar
				insertando = true;
				texto_titulo.setText(getResources().getString(R.string.GENERAL_INSERTAR));
				boton_eliminar.setVisibility(View.GONE);

				// Valor por defecto
				check_estado.setChecked(false);
				check_estado_anotado.setChecked(false);
				// The done-quantity row stays hidden for new items, which makes validate store "0"
				// as the done quantity.
				layout_fila_cantidad_hecha.setVisibility(View.GONE);
								
				// "0" is passed as the category to preselect for a new item.
				Mis_funciones.Rellenar_spinner_categoria(contexto_general, "0", spinner_categoria, cursor_categories, id_cuenta, bd); //Rellenamos el spinner con las categorías					

			} else {
				parte=5;
				// Me estoy metiendo para editar
				insertando = false;
				texto_titulo.setText(getResources().getString(R.string.GENERAL_Editar));
				boton_eliminar.setVisibility(View.VISIBLE);

				// Obtener el Id que queremos modificar
				id_lista_valor_mod = extras.getString("ID_LISTA_VALOR_MOD");								
				// Obtener la lista de valores
				cursor = bd.LISTA_VALORES_Obtener(id_cuenta, id_lista, id_lista_valor_mod);
				// Edit mode needs the stored row; if the query returns nothing or has no first
				// row, the screen closes.
				if ((cursor == null) || (!cursor.moveToFirst())	|| (cursor.getCount() < 0)) {
					finish();
				} else {																
					layout_fila_cantidad_hecha.setVisibility(View.VISIBLE);										
					parte=5.1;
					edit_nombre.setText(cursor.getString(cursor.getColumnIndex("lista_val_nombre")));
					// The stored category id is passed so the refilled spinner preselects it.
					String categoria = cursor.getString(cursor.getColumnIndex("lista_val_categoria"));									
					Mis_funciones.Rellenar_spinner_categoria(contexto_general, categoria, spinner_categoria, cursor_categories, id_cuenta, bd); //Rellenamos el spinner con las categorías
					
										
					edit_cantidad.setText(cursor.getString(cursor.getColumnIndex("lista_val_cantidad")));
					edit_unidad.setText(cursor.getString(cursor.getColumnIndex("lista_val_unidades")));
					
					edit_cantidad_hecha.setText(cursor.getString(cursor.getColumnIndex("lista_val_cant_hecha")));	
						// A stored "0" is shown as an empty field rather than a literal zero, and
						// the same rule applies to price and discount below. Saving the empty
						// field then stores an empty string, not "0".
						if (edit_cantidad_hecha.getText().toString().equals("0")){
						edit_cantidad_hecha.setText("");	
							}
					
					edit_precio_unidad.setText(cursor.getString(cursor.getColumnIndex("lista_val_precio_u")));
						if (edit_precio_unidad.getText().toString().equals("0")){
						edit_precio_unidad.setText("");	
							}
					
					edit_descuento.setText(cursor.getString(cursor.getColumnIndex("lista_val_descuento")));
						if (edit_descuento.getText().toString().equals("0")){
						edit_descuento.setText("");	
							}
                    // The stored discount type is a spinner position, 0 for currency and 1 for
                    // percent, as written by validate.
                    spinner_tipo_descuento.setSelection(cursor.getInt(cursor.getColumnIndex("lista_val_tipo_descu")),true);
                    edit_notas.setText(cursor.getString(cursor.getColumnIndex("lista_val_notas")));

					// State flags are stored as integers, where 1 means checked and any other
					// value means unchecked.
					if (cursor.getInt(cursor.getColumnIndex("lista_val_estado"))==1){
					check_estado.setChecked(true);
					}else{
					check_estado.setChecked(false);	
					}
										
					if (cursor.getInt(cursor.getColumnIndex("lista_val_estado_anotado"))==1){
					check_estado_anotado.setChecked(true);
					}else{
					check_estado_anotado.setChecked(false);	
					}
					
										
				}				
			}			

							
		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onCreate parte=" + parte, contexto_general);
		} //FIN try/catch

		// //////////////////////////////
		// PLANTILLA
		// //////////////////////////////
		boton_plantillas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The button is tinted while Plantillas is open, and onResume restores the
					// normal background.
					boton_plantillas.setBackgroundResource(R.drawable.yellow_suave_button);

					Intent myIntent = new Intent(contexto_general, Plantillas.class);
					// LISTA_C_VALORES is the same value onResume requires in TIPO_PLANTILLA before
					// it applies a returned template.
					myIntent.putExtra("TIPO", "LISTA_C_VALORES");
					myIntent.putExtra("ID_CUENTA", id_cuenta);

					// DATOS
					String datos_1 = PLANTILLAS_Crear_plantilla(1);
					// DATOS carries the upper tab (name through discount type) and DATOS_2 carries
					// the notes. Both are built by PLANTILLAS_Crear_plantilla.
					myIntent.putExtra("DATOS", datos_1); // Datos de la pestaña superior
																							
					// DATOS
					String datos_2 = PLANTILLAS_Crear_plantilla(2);
					myIntent.putExtra("DATOS_2", datos_2); // Datos de la pestaña inferior
					
					startActivity(myIntent);
					
				} catch (Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "boton_plantillas onClick ", contexto_general);
				}
			}
		});

		// //////////////////////////////
		// HISTORIAL
		// //////////////////////////////
		boton_historial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					boton_historial.setBackgroundResource(R.drawable.yellow_suave_button);

					// Shows the most-used history for the LISTA_VALORES section, the same section
					// name written into datos_aux[0] when an item is inserted.
					HISTORIAL_Mostrar_valores(bd, "LISTA_VALORES", id_cuenta, v.getContext());

					// The highlight is removed as soon as the dialog call returns, while the
					// dialog itself stays open.
					boton_historial.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);

				} catch (Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "boton_historial", contexto_general);
				}
			}
		});

		// //////////////////////////////
		// VALIDAR
		// //////////////////////////////
		boton_validar.setOnClickListener(new View.OnClickListener() {
			// Progress marker kept as a field of the listener so the catch block can report how
			// far the save got. It becomes 4.1 after an insert and 4 after changes are notified.
			double parte = 0;

			public void onClick(View v) {
				try {
					// Positional record for the database methods: 0 name, 1 category id, 2
					// crossed-out flag, 3 fixed "0", 4 quantity, 5 unit, 6 unit price, 8 discount,
					// 9 discount type position, 10 notes, 11 noted flag, 12 done quantity. Insert
					// and modify receive the same array, so the index meanings must stay in step
					// with DatabaseClass.
					String[] datos = new String[20];
					parte=0;
					String nombre_valor = "";
					if (edit_nombre.getTextSize() > 0) {
						nombre_valor = edit_nombre.getText().toString();
					}

					// An empty name is the only check made before saving. With no name, a toast
					// asks for the missing data and nothing is written.
					if (!nombre_valor.equals("")) {
						// Me deshabilito el botón de validar para evitar
						// duplicidades y que me pulsen varias veces por las
						// prisas
						boton_validar.setClickable(false);
						boton_validar.setEnabled(false);
						boton_nova_categoria.setEnabled(false);
						boton_nova_categoria.setClickable(false);
						boton_eliminar.setClickable(false);
						boton_eliminar.setEnabled(false);
						
						// Datos
						datos[0] = nombre_valor; // [0] Nombre
						// The category spinner is backed by a cursor, so the selected item is a
						// Cursor positioned on the chosen row, and its _id column is the category
						// id.
						cursor_categories = (Cursor)spinner_categoria.getSelectedItem();
	                    datos[1] = cursor_categories.getString(cursor_categories.getColumnIndex("_id")); //Categoria

						
						if (check_estado.isChecked()){
						datos[2] = "1"; // [2] Estado tachado
						}else{
						datos[2] = "0"; // [2] Estado tachado
						}
						
						datos[3] = "0"; // [3] Cantidad hecha
						datos[4] = edit_cantidad.getText().toString().trim(); // [4] Cantidad
						datos[5] = edit_unidad.getText().toString(); // [5] Unidad	
						datos[6] = edit_precio_unidad.getText().toString().trim(); // [6] Precio unidad								
						datos[8] = edit_descuento.getText().toString().trim(); // [8] Descuento
						datos[9] = Integer.toString(spinner_tipo_descuento.getSelectedItemPosition()); // [9] Tipo descuento
						datos[10] = edit_notas.getText().toString(); // [10] Notas=Comentarios
						
						if (check_estado_anotado.isChecked()){
						datos[11]="1"; // [11] Anotado
						}else{
						datos[11]="0"; // [11] Anotado
						}
						
						// The done quantity is taken from its field only in edit mode, where the
						// row is visible; a new item always stores "0".
						if (layout_fila_cantidad_hecha.getVisibility() == View.VISIBLE){
						datos[12] = edit_cantidad_hecha.getText().toString().trim(); // [12] Cantidad hecha	
						}else{
						datos[12] = "0"; // [12] Cantidad hecha							
						}
												
						// Ahora insertamos o modificamos valores
						if (insertando) {
							// The insert returns the new item's id, which is kept in
							// id_lista_valor_mod.
							id_lista_valor_mod = bd.LISTA_VALORES_Insertar(id_cuenta, id_lista, datos);																			
									
							parte=4.1;
							// Ahora insertamos en campos auxiliares
							String[] datos_aux = new String[10];
							// History entry for the most-used list: section name, item name,
							// category id, and in slot 3 the remaining values joined with ";.;".
							// For quantity 2, unit kg and price 3.5, slot 3 starts
							// "2;.;kg;.;3.5;.;", followed by slot 7 and then ";.;" plus discount,
							// ";.;" and type.
							datos_aux[0] = "LISTA_VALORES"; // Nombre de la seccion
							datos_aux[1] = datos[0]; // Nombre
							datos_aux[2] = datos[1]; // Categoría
							datos_aux[3] = datos[4] 
									+ ";.;" 
									+ datos[5] 
									+ ";.;" 
									+ datos[6] 
									+ ";.;"
									+ datos[7] 
									+ ";.;" 
									+ datos[8]
									+ ";.;" 
									+ datos[9]; // Cantidad ;.; unidad ;.; precio ;.; [7] ;.; descuento ;.; tipo descuento
							// Only inserts add a history entry; editing an existing item leaves
							// the history as it was.
							bd.CAMPOS_AUXILIARES_Insertar(id_cuenta, datos_aux, Calendar.getInstance());
							
						} else {
							bd.LISTA_VALORES_Modificar(id_cuenta, datos, id_lista_valor_mod);
						}																																				
						//Altualizar posibles widgets
						Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "LISTA_COMPRAS");
						// The widget refresh and the change notice both run after the database
						// write and before finish.
						Mis_funciones.Notificar_ha_habido_cambios(v.getContext()); // Notificamos que ha habido cambios y que lo deberá tener
						// en cuenta
						parte=4;

						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.GENERAL_Faltan_datos,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A parte of 0 means the failure came before 4.1 was set, which on the insert
					// path is before the history entry.
					Mis_funciones.Registrar_error(TAG, e, "Validar error PARTE=" + parte, contexto_general);
					// Me vuelvo a habilitar el botón de validar para que lo
					// pueda reintentar de nuevo
					boton_validar.setClickable(true);
					boton_validar.setEnabled(true);
					boton_eliminar.setClickable(true);
					boton_eliminar.setEnabled(true);
					boton_nova_categoria.setEnabled(true);
					boton_nova_categoria.setClickable(true);

				} // FIN try/catch
			}

		});

		// //////////////////////////////
		// nueva_categoria
		// //////////////////////////////
		boton_nova_categoria.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onResume later picks up a new category id from the NUEVA_CAT_CREADA preference
				// and selects it, and it resets this background.
				boton_nova_categoria.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);

				Intent myIntenta = new Intent(v.getContext(), Categorias_anadir.class);
				myIntenta.putExtra("INTENT_ORIGEN", "Lista_compras_val_anadir");// Este sera el nombre de la activity a la que devolveremos la actividad nueva
				myIntenta.putExtra("ESCONDER_GRUPO", "SI");
				startActivity(myIntenta);
			}
		});

		// //////////////////////////////
		// ELIMINAR
		// //////////////////////////////
		boton_eliminar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Delete acts only in edit mode. In insert mode the button is hidden, and this
				// check makes a click do nothing.
				if (!insertando) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo);
					builder.setPositiveButton(R.string.GENERAL_SI,
							new DialogInterface.OnClickListener() {
								// The item is removed only after the user confirms. On a false
								// result the screen stays open and no toast is shown.
								public void onClick(DialogInterface dialog,
										int which) {
									// Eliminar el registro																		
									if (bd.LISTA_VALORES_Eliminar(id_lista_valor_mod,id_lista, id_cuenta)) {
										// Hecho
										Mis_funciones.Notificar_ha_habido_cambios(contexto_general); // Notificamos que ha habido cambios
										Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "LISTA_COMPRAS");
										Toast.makeText(getApplicationContext(),
												R.string.Categorias_anadir_baja_cat_ok,
												Toast.LENGTH_LONG).show();
										finish();										
									}
								}
							});
					// A null listener means No just dismisses the dialog.
					builder.setNegativeButton(R.string.GENERAL_NO, null);

					AlertDialog alert = builder.create();
					alert.show();

				} // Fin NO es insertando

			}
		});

	}

	/**
	 * Releases the edit cursor, the database object and the category cursor when the screen goes
	 * away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (cursor != null) {
			cursor.close();
		}

		if (bd != null) {
			bd.close();
		}

        if (cursor_categories != null) {
            cursor_categories.close();
        }
	}

	/**
	 * Runs on every return to the screen, including after Plantillas or Categorias_anadir, and
	 * applies any result left in shared preferences.
	 */
	@Override
	protected void onResume() {
		try {
					
			super.onResume();

			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
						
			//Comprobar si la actividad debe seguir cerrada o ya se puede habrir
			boolean codigo_ok = Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this);
			
			// Everything below, including the clearing of the template keys, is skipped when
			// ACTIVITY_COMPROBAR_ACTIVIDAD returns false.
			if (codigo_ok) {
				// Stores the moment the app was last active in a shared global.
				Variables_globales.fecha_activo = Calendar.getInstance();// Guardamos la fecha actual
				if (!Variables_globales.MOSTRAR_ANUNCIOS) {
					adView.setVisibility(View.GONE);
				} else {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
											
				boton_plantillas.setBackgroundResource(R.drawable.black_suave_button);											
				boton_nova_categoria.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
									
				// ----------------------------------------------
				// DATOS DEL ULTIMO INTENT
				// ----------------------------------------------
				SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
				String nueva_id_categoria = settings.getString("NUEVA_CAT_CREADA", "0");															
				
				// The key is removed before the spinner is refilled, so a new category is applied
				// on one resume only. The default "0" means no category was created.
				if ((nueva_id_categoria != null) 
						&& (!nueva_id_categoria.equals(""))
						&& (!nueva_id_categoria.equals("0"))) {
				
									
					//Limpiar las variables 					
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("NUEVA_CAT_CREADA");
					// Commit the edits!
					editor.commit();
					// =======================
							
					//Rellenamos el spinner con las categorías
					Mis_funciones.Rellenar_spinner_categoria(contexto_general, nueva_id_categoria, spinner_categoria, cursor_categories, id_cuenta, bd); 
				}																			
												
				// //////////////////////////////////
				// Coger datos de la plantilla (sino les he vuelto)
				// //////////////////////////////////
				settings = getSharedPreferences("DATOS_PLANTILLA", 0);
				String id_plantilla = settings.getString("PLANTILLA_ESCOGIDA", "0");
				String tipo_plantilla = settings.getString("TIPO_PLANTILLA", "0");
																													
				// A template is applied only when it was chosen for this screen type and has a
				// real id; "0" or an empty value means none was picked.
				if ((tipo_plantilla != null) 
				 && tipo_plantilla.equals("LISTA_C_VALORES") 
				 && (id_plantilla != null) 
				 && (!id_plantilla.equals("")) && (!id_plantilla.equals("0"))) {
					// This local cursor hides the field of the same name, so onDestroy does not
					// close it; it is closed right after use below.
					Cursor cursor = this.bd.PLANTILLAS_Obtener_datos("", "", id_plantilla);

					if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
						String datos_plantilla = cursor.getString(cursor.getColumnIndex("plant_datos"));

						if ((datos_plantilla != null) && (!datos_plantilla.equals(""))) {
							// Fields are read by position: 0 name, 1 category id, 2 quantity, 3
							// unit, 4 price, 5 discount, 6 discount type, 7 notes. Positions 0 to
							// 6 follow the order PLANTILLAS_Crear_plantilla(1) writes. With a
							// limit of 10, at most ten pieces come back, and any text past the
							// ninth separator stays in the tenth.
							String[] temp = datos_plantilla.split(";.;", 10);
							// Cantidad ver que hay datos
							if (Array.getLength(temp) >= 5) {
								// A malformed template is logged here without stopping onResume,
								// and fields set before the failure keep their template values.
								try {																				
									edit_nombre.setText(temp[0]);
									String id_categoria_mod = temp[1];
									Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(), id_categoria_mod, spinner_categoria, cursor_categories, id_cuenta, bd); //Rellenamos el spinner con las categorías
									edit_cantidad.setText(temp[2]);
									edit_unidad.setText(temp[3]);
									edit_precio_unidad.setText(temp[4]);
									edit_descuento.setText(temp[5]);
                                 	// The stored position selects the discount type: 0 for
                                 	// currency, 1 for percent.
                                 	spinner_tipo_descuento.setSelection(Integer.parseInt(temp[6]), true);
									if (temp[7]!=null){
									edit_notas.setText(temp[7]);
									}else{
									edit_notas.setText("");
									}
								} catch (Exception e) {
									Mis_funciones.Registrar_error(TAG, e, "Al poner la plantilla", contexto_general);
								}
							}
						}
					}

					if (cursor != null) {
						cursor.close();
					}
				}

				// Una vez obtenidos los datos los borro
				settings.edit();
				// Both template keys are cleared on every resume that passes the check, whether or
				// not a template was applied. A choice is therefore used at most once, and a
				// choice made for another screen type is discarded.
				SharedPreferences.Editor editor = settings.edit();
				// Eliminamos un posible valor que tengamos
				editor.remove("PLANTILLA_ESCOGIDA");
				editor.remove("TIPO_PLANTILLA");
				// Commit the edits!
				editor.commit();
			}
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onResume", contexto_general);
		}
	}

	// ///////////////////////////////
	// HISTORIAL_Mostrar
	// ///////////////////////////////
	private void HISTORIAL_Mostrar_valores(DatabaseClass bd, String tipo, String id_cuenta, Context context) {

		// Loads the most-used entries of a section, shows their names in a list dialog and, when
		// one is picked, copies its stored values back into the form. Column 0 of each row is the
		// shown name, and columns 1 and 2 are kept joined by ";.;" in a parallel list with the
		// same index.
		try {
			List<String> lista_nombres = new ArrayList<String>();
			List<String> lista_auxiliares = new ArrayList<String>();

			Cursor cursor_aux = bd.CAMPOS_AUXILIARES_Mas_usados(id_cuenta, "", tipo);

			if (cursor_aux != null) {
				// With no rows a toast is shown, and because the list stays empty, no dialog
				// opens.
				if ((!cursor_aux.moveToFirst()) || (cursor_aux.getCount() == 0)) {
					// NO hay resultados
					Toast.makeText(context, context.getResources().getString(R.string.MAS_USADOS_Sin_historial), Toast.LENGTH_LONG).show();
				} else {
					// Reads every row from the first until the cursor passes the last one.
					while (cursor_aux.isAfterLast() == false) {
						// Concepto del gasto a mostrar
						lista_nombres.add(cursor_aux.getString(0));
						// Añado a la lista que saltara al pulsar la cuenta un
						// temporal de los campos a ser necesario
						lista_auxiliares.add(cursor_aux.getString(1) + ";.;" 
								 + cursor_aux.getString(2)); 
						// Siguiente registro
						cursor_aux.moveToNext();
					}
				}
			}

			// The cursor is closed before the dialog opens, because the dialog only uses the
			// copied lists.
			if (cursor_aux != null) {
				cursor_aux.close();
			}

			// Mostrar el dialogo con la lista para seleccionar el historial
			if (lista_nombres.size() > 0) {
				// Copied into final arrays so the dialog's click listener can still read them
				// after this method returns.
				final CharSequence[] cs = lista_nombres.toArray(new CharSequence[lista_nombres.size()]);
				final CharSequence[] cs_aux = lista_auxiliares.toArray(new CharSequence[lista_auxiliares.size()]);
				final DatabaseClass bd_aux = bd;
				final String id_cuenta_aux = id_cuenta;
				final Context context_aux = context;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.GENERAL_Mas_usados));
				builder.setItems(cs, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						try {
							edit_nombre.setText(cs[item]);
							// After the split, position 0 is read as the category, and positions
							// 1, 2, 3, 5 and 6 as quantity, unit, price, discount and discount
							// type. These are the places those values take after the category when
							// datos_aux[3] is built on insert; position 4 is skipped.
							String[] temp = cs_aux[item].toString().split(";.;");
							// Temporal posicion 0 categoria
							if (!temp[0].equals("")) { // Hay categoria
								// This branch runs only when the category part is not empty;
								// otherwise only the name is copied.
								Mis_funciones.Rellenar_spinner_categoria(contexto_general, temp[0], spinner_categoria, cursor_categories, id_cuenta_aux, bd_aux); //Rellenamos el spinner con las categorías

								// Temporal posicion 1 cantidad
								edit_cantidad.setText(temp[1]);

								// Temporal posicion 2 unidad
								edit_unidad.setText(temp[2]);

								// Temporal posicion 3 precio
								edit_precio_unidad.setText(temp[3]);
								// Temporal posicion 5 descuento
								edit_descuento.setText(temp[5]);

								// Temporal posicion 6 tipo de descuento
								spinner_tipo_descuento.setSelection(Integer.parseInt(temp[6]),true);
							}
																	
						} catch (Exception e) {
							// An entry with too few parts or a non-numeric type ends up here, and
							// fields set before the failure keep their new values.
							Mis_funciones.Registrar_error(TAG, e,
									"OnClick HISTORIAL_Mostrar_valores", context_aux);
						} //FIN try
					} // FIN function
				});
				builder.create();
				builder.show();
			}
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "HISTORIAL_Mostrar", context);
		} //FIN try
	}

	// //////////////////////////////////////
	// PLANTILLAS_Crear_plantilla
	// //////////////////////////////////////
	// Retornara los datos
	// tipo=1 // Pestaña 1
	// otro  // Pestaña 2
	private String PLANTILLAS_Crear_plantilla(int tipo) {
		// Builds the template text for one tab of Plantillas. Type 1 gives seven values, each
		// followed by ";.;": name, category id, quantity, unit, price, discount and discount type
		// position. Any other type gives the notes followed by ";.;". For Rice, category 4,
		// quantity 2, unit kg, price 1.2, no discount and type 0, the result is
		// "Rice;.;4;.;2;.;kg;.;1.2;.;;.;0;.;".
		String dato = "";
		try {
			// PESTAÑA 1
			if (tipo==1) {								
				// Nombre
				dato = edit_nombre.getText().toString() + ";.;";
				// ID Categoria
                cursor_categories = (Cursor)spinner_categoria.getSelectedItem();
				// The category comes from the cursor row behind the spinner's selection, and this
				// call also replaces cursor_categories.
				dato = dato + cursor_categories.getString(cursor_categories.getColumnIndex("_id")) +";.;";	
				// Cantidad
				dato = dato + edit_cantidad.getText().toString() +";.;";
				// Unidad
				dato = dato + edit_unidad.getText().toString() +";.;";
				// Precio
				dato = dato + edit_precio_unidad.getText().toString() +";.;";
				// Descuento
				dato = dato + edit_descuento.getText().toString() +";.;";
                // Tipo descuento
                dato = dato + Integer.toString(spinner_tipo_descuento.getSelectedItemPosition()) +";.;";
			} else {
				// PESTAÑA 2
				// Notas
				dato = edit_notas.getText().toString() + ";.;";
			}

		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "PLANTILLAS_Obtener_datos ", contexto_general);
			// On any error an empty string is returned, so the caller still starts Plantillas,
			// with empty data.
			dato = "";
		}

		return dato;
	}

	/**
	 * The accept item in the action bar runs the same path as tapping validate, including its name
	 * check and finish.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		if (item.getItemId() == R.id.menu_actionBar_aceptar_aceptar) {
			boton_validar.performClick();
			res = super.onOptionsItemSelected(item);
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Adds the menu_action_bar_aceptar items to the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
