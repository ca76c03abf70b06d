/*
 * Creates or edits one payment method of the account stored in preferences, and can delete it.
 * onCreate picks the mode from the "ID_FP_MOD" extra: with it, the row is read and its name, icon
 * and default flag fill the form; without it, insertando is true and delete is hidden. The icon is
 * picked in Categorias_escollir_icono and comes back under the NOM_IMATGE_ESCOLLIDA key of the
 * "IMATGE_ESCOLLIDA" preferences. onCreate clears that key, and onResume reads it and then clears
 * it. Validate, or the accept item in the action bar, writes the form through insert or modify,
 * reports the change and closes. Delete refuses to remove the account's last payment method, and
 * asks for confirmation when FORMA_DE_PAGO_cantidadFilas reports rows for this one.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Formas_de_pago_anadir extends Activity {

	
	// STRING
			String TAG = "MoneyMe_Formas_de_pago_anadir";
			String package_name;
			/**
			 * Holds the id from the ID_FP_MOD extra; it stays null in insert mode and is used by
			 * modify and delete.
			 */
			String id_fp_mod;
			String id_cuenta;			
			/**
			 * "???" means no icon chosen yet; it is set from the row in edit mode and from
			 * preferences in onResume, and validate saves "???" as icono_default.
			 */
			String icono_seleccionado = "???";


			// TIPO CONTEXT
			Context contexto_general;
			
			// EDITTEXT NOMBRE
			EditText editView_nombre;
			
			// IMAGE VIEW
			ImageView Imagen_icono_actual;

			// BOTON
			ImageButton boton_validar;
			/**
			 * Hidden in insert mode; in edit mode it deletes the row after the count checks.
			 */
			ImageButton boton_eliminar;

			// TITOL
			TextView texto_titulo;


			// DATOS
			DatabaseClass bd = null;
						
			// SABER SI SE ESTA INSERTANDO O MODIFICANDO
			boolean insertando = false;

			// CURSOR
			Cursor cursor = null;
			
			// CHECKBOX
			CheckBox check_defecto;
			
			
			
			
			/**
			 * Assigned only on API 11 and up; mDrawerToggle stays null otherwise, which later
			 * methods check.
			 */
			private DrawerLayout mDrawerLayout;
			private ListView mDrawerList;
			private ActionBarDrawerToggle mDrawerToggle;
			private FrameLayout mDrawerFrame;
			
			
			
			/**
			 * 
			 * 
			 * 
			 * On CREATE
			 * 
			 * 
			 */
			

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			
			// The helper is opened before super.onCreate so the theme can be applied from it
			// before the layout is inflated.
			bd = new DatabaseClass(Formas_de_pago_anadir.this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, Formas_de_pago_anadir.this);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.formas_de_pago_anadir);

			contexto_general = this.getApplicationContext();	
			package_name = contexto_general.getPackageName();

			// LIMPIO EL NOMBRE DE IMAGEN ESCOLLIDA
			SharedPreferences settings = getSharedPreferences(
					"IMATGE_ESCOLLIDA", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// Clearing a choice left over from an earlier visit keeps onResume from applying an
			// icon picked for another form; commit writes it synchronously.
			editor.remove("NOM_IMATGE_ESCOLLIDA");
			editor.commit();

			// recuperamos si existe la info de la cuenta por el SharedPreferences			
			SharedPreferences prefs = getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);
			// The default "-1" means no account; finish() only requests closing, so the setup
			// below still runs.
			id_cuenta = prefs.getString("id_cuenta", "-1");
			
			// si no tenemos id de cuenta salimos de la actividad
			if(id_cuenta.equals("-1"))
				finish();
			
			
			
			
			
			
			/**
			 * 
			 * 
			 * 
			 * titul
			 * 
			 * 
			 */
			
			texto_titulo = (TextView)findViewById(R.id.Formas_de_pago_anadir_titulo);
			
			editView_nombre = (EditText) findViewById(R.id.Formas_de_pago_anadir_nombre);
			Imagen_icono_actual = (ImageView) findViewById(R.id.Formas_de_pago_anadir_ImageView_icono_actual);
			boton_validar = (ImageButton) findViewById(R.id.Formas_de_pago_anadir_boton_validar);
			boton_eliminar = (ImageButton) findViewById(R.id.Formas_de_pago_anadir_boton_eliminar);
			check_defecto = (CheckBox) findViewById(R.id.Formas_de_pago_anadir_defecto);
			
			

			// obtener extras
			Bundle extras = getIntent().getExtras();
			
			// A non-null ID_FP_MOD string selects edit mode; anything else selects insert mode.
			if (extras != null && extras.getString("ID_FP_MOD") != null) {
				
				insertando = false;
				
				texto_titulo.setText(getResources().getString(R.string.GENERAL_Editar));
					
				// obtener id de la forma de pago
				id_fp_mod = extras
						.getString("ID_FP_MOD");

				// LEER DE BD
				cursor = bd.FORMA_DE_PAGO_Obtenir_dades(
						id_fp_mod, null);

				// If the row cannot be read, because the cursor is null or has no first row, the
				// activity finishes.
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 0) {
						
						// poner modificar
						boton_eliminar.setVisibility(View.VISIBLE);

						editView_nombre
								.setText(cursor.getString(cursor
										.getColumnIndex("fp_nombre")));

						// The stored icon becomes the current choice, so saving without a new pick
						// keeps it.
						icono_seleccionado = cursor.getString(cursor
								.getColumnIndex("fp_icono"));
						
					
										// obtener icono por defecto
					int id_drawable = getResources().getIdentifier(
							icono_seleccionado, "drawable",
							package_name);

					// An icon name with no drawable falls back to icono_default; if neither
					// resolves, the image keeps its layout value.
					if (id_drawable == 0) {

						id_drawable = getResources()
								.getIdentifier("icono_default",
										"drawable", package_name);
					}

					if (id_drawable != 0) {
						Imagen_icono_actual.setImageDrawable(getResources()
								.getDrawable(id_drawable));
					}

						// Only the value 1 checks the box.
						int defecto = cursor.getInt(cursor.getColumnIndex("fp_defecto"));
						
						if(defecto == 1) check_defecto.setChecked(true);
						else check_defecto.setChecked(false);
						
				} else
						finish();
			} else {

				insertando = true;

				texto_titulo.setText(getResources().getString(R.string.GENERAL_INSERTAR));
				
				check_defecto.setChecked(false);
				// esconder eliminar
				boton_eliminar.setVisibility(View.GONE);
				
			}

		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "OnCreate ",
					contexto_general);
		}

		// slidermenu
		try {

			mDrawerLayout = (DrawerLayout) findViewById(R.id.Formas_de_pago_anadir_drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.Formas_de_pago_anadir_list_slidermenu);
			mDrawerFrame = (FrameLayout) findViewById(R.id.Formas_de_pago_anadir_frame_container);
			
			// On API 11 and up the drawer menu and toggle are built; older devices hide the list
			// and frame.
			if (Build.VERSION.SDK_INT >= 11) { 	
			
				// Slider create			
				Slider_configuration slider_config = new Slider_configuration("MENU_CUENTA_NEW", Formas_de_pago_anadir.this, mDrawerList, mDrawerLayout, bd, true);
				slider_config.Slider_crear();
	
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
						R.drawable.ic_drawer, R.string.app_name,
						R.string.app_name);
	
				mDrawerLayout.setDrawerListener(mDrawerToggle);
				
			} else {
				
				mDrawerList.setVisibility(View.GONE);
				mDrawerFrame.setVisibility(View.GONE);
				
			}
		

		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "Slider create",	contexto_general);			
		}

	
		
		
		
		
		
		// Imagen actual de la forma de pago
		Imagen_icono_actual.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {

				try {
														
					// The yellow border marks the icon while the picker is open; onResume resets
					// it to transparent.
					Imagen_icono_actual.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
					
					Intent intent = new Intent(view.getContext(),Categorias_escollir_icono.class);
					// In edit mode the picker gets the current icon name; insert mode sends no
					// extra.
					if (insertando == false)
						intent.putExtra("ICONO_DEFECTO", icono_seleccionado);
					startActivity(intent);
					
			
				} catch (Exception e) {

					Log.e(TAG, "OnClick imagen");
				}
			}
		});

		
	
		/**
		 * 
		 * 
		 * 
		 * 
		 *            validar los datos introducidos
		 */
		boton_validar.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {

				try {					
										
					// Both buttons are disabled first so repeated taps cannot save twice or delete
					// during a save; they are enabled again only on an empty name or an exception.
					boton_validar.setClickable(false);
					boton_validar.setEnabled(false);
					boton_eliminar.setClickable(false);
					boton_eliminar.setEnabled(false);					
					
					
					// Only indexes 0 to 3 are filled (name, icon, "0", default flag); the other
					// sixteen slots stay null, and before filling, an icon still at "???" becomes
					// icono_default.
					String[] datos = new String[20];

					// nombre
					String nombre_categoria = "";
					if (editView_nombre.getTextSize() > 0)
						nombre_categoria = editView_nombre.getText().toString();

					// Imagen actual , por si no lo ha cambian (esta por
					// defecto)
					if (icono_seleccionado.equals("???"))
						icono_seleccionado = "icono_default";

					// solo mostrar error si no se ha escrito un nombre
					if (nombre_categoria.equals("") == false) {
												
						// COMENZAMOS A CARGAR LOS DATOS
						
						datos[0] = nombre_categoria;
						
						// icono select
						datos[1] = icono_seleccionado;
						
						// Index 2 is "0" in both insert and modify.
						datos[2] = "0";
						
						// The checkbox maps to "1" when checked and "0" otherwise, matching how
						// fp_defecto is read back.
						if(check_defecto.isChecked()==true)
							datos[3] = "1";
						else 
							datos[3] = "0";
						
						
						// INSERCION
						if (insertando)
							bd.FORMA_DE_PAGO_Insercion(id_cuenta, datos, null);
						else
							// Update
							bd.FORMA_DE_PAGO_Modificar(id_cuenta, datos, id_fp_mod);

						
						
						
						// notificar cambios
						Mis_funciones.Notificar_ha_habido_cambios(v.getContext()); 
						
						// The activity closes only after the write and the change notice.
						finish();
						
					} else {
						// With an empty name the form stays open and the buttons are enabled again
						// for another try.
						Toast.makeText(contexto_general, R.string.Categorias_anadir_falta_nombre, Toast.LENGTH_LONG)
								.show();
						
						boton_validar.setClickable(true);
						boton_validar.setEnabled(true);
						boton_eliminar.setClickable(true);
						boton_eliminar.setEnabled(true);
						
					}

				} catch (Exception ex) {					
					// On any failure the error is logged and the buttons are enabled again so the
					// user can retry.
					Mis_funciones.Registrar_error(TAG, ex, "Validar error", contexto_general);					
					boton_validar.setClickable(true);
					boton_validar.setEnabled(true);
					boton_eliminar.setClickable(true);
					boton_eliminar.setEnabled(true);
				}
			}
		});


		/**
		 * 
		 * 
		 * 
		 * 
		 * 
		 * ELIMINAR FORMA DE PAGO
		 * 
		 * 
		 * 
		 * 
		 * 
		 * 
		 */
		boton_eliminar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				
				// Nothing happens in insert mode, where the button is also hidden.
				if (insertando == false) {			
					
					// no permitir quedarse sin ninguna forma de pago
					int cuantas = bd.FORMA_DE_PAGO_Obtener_cantidad_creadas(id_cuenta);
					
					// For example, a count of 1 means this is the account's only payment method,
					// so the toast below is shown instead.
					if(cuantas > 1){
						
						// A count above 0 asks for confirmation first; 0 deletes at once.
						int contratos = bd.FORMA_DE_PAGO_cantidadFilas(id_cuenta, id_fp_mod);
						
						if (contratos > 0) {
							
							
							AlertDialog.Builder builder = new AlertDialog.Builder(
									v.getContext());
							builder.setMessage(R.string.Formas_de_pago_anadir_esta_seguro_baja);
		
							builder.setPositiveButton(R.string.GENERAL_SI,
									new DialogInterface.OnClickListener() {
		
										
										public void onClick(DialogInterface dialog,
												int which) {
		
											// The toast, change notice and close happen only when
											// this returns true; otherwise the dialog closes and
											// the form stays.
											if (bd.FORMA_DE_PAGO_Eliminar_o_baja(
													id_fp_mod, id_cuenta)) {
		
												Toast.makeText(getApplicationContext(),	R.string.Categorias_anadir_baja_cat_ok, Toast.LENGTH_LONG).show();
												
												// notificar cambios
												Mis_funciones.Notificar_ha_habido_cambios(contexto_general); 
												
												// cerrar actividad
												finish();
											}
										}
									}).setNegativeButton(R.string.GENERAL_NO, null);
		
							
							AlertDialog alert = builder.create();
							alert.show();
		
						} else {
		
							// Deletes without confirmation. The toast, change notice and close
							// happen only when the call returns true.
							if (bd.FORMA_DE_PAGO_Eliminar_o_baja(id_fp_mod,	id_cuenta)) {
		
								Toast.makeText(getApplicationContext(),	R.string.Categorias_anadir_baja_cat_ok,
										Toast.LENGTH_LONG).show();
		
								// notificar cambios
								Mis_funciones.Notificar_ha_habido_cambios(contexto_general); 
		
								finish();
							}
							
						}
						

					} else {
						
						// Shown when deleting would leave the account with no payment method.
						Toast.makeText(contexto_general, R.string.Formas_de_pago_anadir_no_se_pueden_eliminar_todas, Toast.LENGTH_LONG).show();
						
					}
					

				}

			}
		});

	}

	@Override
	protected void onDestroy() {
	
		// Closes the edit-mode cursor and the helper opened in onCreate.
		super.onDestroy();
		
		if(cursor != null)
			cursor.close();
		
		if(bd != null)
			bd.close();		
	}
	
	
	/**
	 * 
	 * 
	 * 
	 * ON RESUME
	 * 
	 * 
	 * 
	 * 
	 */
	
	@Override
	protected void onResume() {

		try {
			
			super.onResume();
		
			// Each resume reports use; the icon steps run only when the activity check passes.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, Formas_de_pago_anadir.this)) {			
								
				Variables_globales.fecha_activo = Calendar.getInstance();
				
				
				// Removes the yellow border set when the picker was opened.
				Imagen_icono_actual
						.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);

				SharedPreferences settings = getSharedPreferences(
						"IMATGE_ESCOLLIDA", Context.MODE_PRIVATE);

				// An empty value means the picker stored nothing, so the current icon is kept.
				String nombre = settings.getString("NOM_IMATGE_ESCOLLIDA", "");
				if (nombre.equals("") == false) {

					// The same key is read again with "???" as its default.
					icono_seleccionado = settings.getString(
							"NOM_IMATGE_ESCOLLIDA", "???");

					// obtener icono por defecto
					int id_drawable = getResources().getIdentifier(
							icono_seleccionado, "drawable", package_name);

					if (id_drawable == 0) {

						id_drawable = getResources().getIdentifier(
								"icono_default", "drawable", package_name);
					}

					if (id_drawable != 0) {
						Imagen_icono_actual.setImageDrawable(getResources()
								.getDrawable(id_drawable));
					}

				}

				// The key is removed after reading so each choice is applied only once.
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("NOM_IMATGE_ESCOLLIDA");
				editor.commit();
										
			}

		} catch (Exception ex) {
			
			Mis_funciones.Registrar_error(TAG, ex, "OnResume", contexto_general);
		
		}
	}

	



	/*
	 * 
	 * 
	 * Slider listener
	 * 
	 * 
	 * 
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		try {
			super.onPostCreate(savedInstanceState);			
			// The toggle is null below API 11 or when drawer setup failed.
			if (mDrawerToggle != null) 
				mDrawerToggle.syncState();
		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "onPostCreate",
					contexto_general);
		}

	}


	/*
	 * 
	 * 
	 * Menu actionbar
	 * 
	 * 
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retorno = false; 
		
		int id = item.getItemId();
		
		// The accept item calls performClick on the validate button, so it goes through the same
		// disable, check and save path.
		if (id == R.id.menu_actionBar_aceptar_aceptar) {
			retorno = true;

			boton_validar.performClick();			

			return super.onOptionsItemSelected(item);			
		}
		
		// The toggle gets the next chance, so the home icon opens and closes the drawer.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		// The settings item is consumed without any action.
		case R.id.action_settings:
			retorno = true;
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// This menu supplies the accept item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);    
		return super.onCreateOptionsMenu(menu);
	
	}

}
