/*
 * Shows the payment methods of the account kept in shared preferences as a grid, and opens the
 * editor to add a method or change one. onCreate finds the views, reads the account id, sets up
 * the drawer and wires the listeners. onResume reloads the grid each time the activity comes back,
 * so changes saved in Formas_de_pago_anadir appear on return. The cursor field belongs to the
 * activity: each load replaces it, and onDestroy closes it along with the database helper. A grid
 * tap passes the row's _id as the extra "ID_FP_MOD", which the editor takes as edit mode.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class Formas_de_pago_admin extends Activity {
	
	// STRING
	String TAG = "MoneyMe_Formas_de_pago_admin";
	/**
	 * Used by the view binder to turn drawable names from the database into resource ids.
	 */
	String package_name;
	/**
	 * Read from the "DATOS_COMPTES" preferences in onCreate; "-1" means no account was stored.
	 */
	String id_cuenta;
	/**
	 * Set by the grid click listener and sent to the editor as ID_FP_MOD.
	 */
	String id_grid_seleccionado;
	
	
	
	// TIPO CONTEXT
	Context contexto_general;
	
	// TEXT VIEW
	TextView info_text;
	

	// BOTON
	Button boton_anadir;
	ImageButton boton_atras;

	// DATOS
	DatabaseClass bd = null;
	/**
	 * Backs the grid adapter; it is kept as a field so the next load and onDestroy can close it.
	 */
	Cursor cursor = null;

	// GRID
	GridView grid;

	/**
	 * These are assigned only in the second try of onCreate; mDrawerToggle stays null below API 11
	 * or if that setup throws, which is why onPostCreate and onOptionsItemSelected check it.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private FrameLayout mDrawerFrame;

	/**
	 * 
	 * 
	 * 
	 * onCreate
	 * 
	 * 
	 * 
	 * 
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			
			// The helper is opened before super.onCreate so APLICAR_TEMA_ANDROID can use it ahead
			// of setContentView.
			bd = new DatabaseClass(Formas_de_pago_admin.this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, Formas_de_pago_admin.this);
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.formas_de_pago_admin);

			contexto_general = this.getApplicationContext();	
			package_name = contexto_general.getPackageName();
			
			info_text = (TextView) findViewById(R.id.Formas_de_pago_admin_ninguna_creada);			

			grid = (GridView) findViewById(R.id.Formas_de_pago_admin_grid_formas_de_pago);
			boton_anadir = (Button) findViewById(R.id.Formas_de_pago_admin_anadir);
			boton_atras = (ImageButton) findViewById(R.id.Formas_de_pago_admin_atras);
			
			// fuentes
			TextView TextView_titol = (TextView) findViewById(R.id.Formas_de_pago_admin_titol);			
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titol);
			
			
			// recuperamos si existe la info de la cuenta por el SharedPreferences			
			SharedPreferences prefs = getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);
			// A missing key yields the default "-1"; finish() below only requests closing, so the
			// rest of onCreate still runs.
			id_cuenta = prefs.getString("id_cuenta", "-1");
			
			// si no tenemos id de cuenta salimos de la actividad
			if(id_cuenta.equals("-1"))
				finish();

		} catch (Exception ex) {
			// Failures here are logged, not rethrown, so onCreate goes on to the drawer and
			// listener setup.
			Mis_funciones.Registrar_error(TAG, ex, "OnCreate ",	contexto_general);
		}

		// slidermenu
		try {

			mDrawerLayout = (DrawerLayout) findViewById(R.id.Formas_de_pago_admin_drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.Formas_de_pago_admin_list_slidermenu);
			mDrawerFrame = (FrameLayout) findViewById(R.id.Formas_de_pago_admin_frame_container);
			
			// On API 11 and up the drawer menu and toggle are built; older devices hide the list
			// and frame instead.
			if (Build.VERSION.SDK_INT >= 11) { 	
			
				// Slider create			
				Slider_configuration slider_config = new Slider_configuration("MENU_CUENTA_NEW", Formas_de_pago_admin.this, mDrawerList, mDrawerLayout, bd, true);
				slider_config.Slider_crear();
	
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
						R.drawable.ic_drawer, R.string.app_name,
						R.string.app_name);
	
				// Registering the toggle as the drawer listener lets it track open and close;
				// onPostCreate syncs its icon.
				mDrawerLayout.setDrawerListener(mDrawerToggle);
				
			} else {
				
				mDrawerList.setVisibility(View.GONE);
				mDrawerFrame.setVisibility(View.GONE);
				
			}
		

		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "Slider create",	contexto_general);			
		}

		// The editor is started with no extras, which it treats as insert mode.
		boton_anadir.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), Formas_de_pago_anadir.class);
				startActivity(intent);
					
			}

		});
			

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View v, int posicion, long id) {
				try {				
					
					// The adapter item is the adapter's cursor moved to the tapped row, so reading
					// _id gives that row's id.
					SQLiteCursor cr = (SQLiteCursor) parent.getItemAtPosition(posicion);
					
					// id de la forma de pago seleccionada
					id_grid_seleccionado = cr.getString(cr.getColumnIndex("_id"));
									
					Intent intent = new Intent(getApplicationContext(),	Formas_de_pago_anadir.class);
					// With this extra the editor loads the row and shows the delete button.
					intent.putExtra("ID_FP_MOD", id_grid_seleccionado);
					startActivity(intent);
	
				} catch (Exception ex) {
					Log.e(TAG, "GridOnItemClick " + ex.toString());
				}
			}
		});

		
	
		
		/**
		 * 
		 * 
		 * botones
		 * 
		 * 
		 */
		
	

		boton_atras.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				finish();

			}

		});
		
	}

	/*
	 * 
	 * 
	 * ONRESUME
	 * 
	 * 
	 */

	@Override
	protected void onResume() {

		try {
			
			super.onResume();
			
			// Each resume reports use; when the activity check passes, the time is stored in
			// fecha_activo and the grid is reloaded.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, Formas_de_pago_admin.this)) {			
							
				Variables_globales.fecha_activo = Calendar.getInstance();
						
				Cargar_grid_formas_de_pago();
		
			}

		} catch (Exception ex) {

			Mis_funciones.Registrar_error(TAG, ex, "OnResume ",	contexto_general);

		}
	}

	/*
	 * 
	 * 
	 * ONDESTROY
	 * 
	 * 
	 */

	@Override
	protected void onDestroy() {
		
		// The adapter holds this same cursor, so both are closed only when the activity is
		// destroyed.
		super.onDestroy();
		if (bd != null)
			bd.close();

		if (cursor != null)
			cursor.close();
	}


	/**
	 * 
	 * 
	 * 
	 * CARGA LA GRILLA
	 * 
	 * 
	 * 
	 */

	private void Cargar_grid_formas_de_pago() {

		try {
			
			// The previous cursor is closed before the new query so that only one stays open.
			if (cursor != null)
				cursor.close();
			// Fetches the payment methods of the current account, passing "NOMBRE" as the second
			// argument.
			cursor = bd.FORMA_DE_PAGO_obtener_todas(id_cuenta, "NOMBRE");
		
			// A null cursor, a failed moveToFirst or a count of zero all show the no-data text and
			// hide the grid.
			if (cursor == null || cursor.moveToFirst() == false || cursor.getCount() <= 0) {
				
				info_text.setText(getResources().getString(R.string.Formas_de_pago_admin_sin_datos));
				info_text.setVisibility(View.VISIBLE);
				grid.setVisibility(View.GONE);
			
			} else {

				info_text.setVisibility(View.GONE);
				grid.setVisibility(View.VISIBLE);

				// campos_bd and valors pair up by index: fp_icono goes to the icon view, fp_nombre
				// to the name column and fp_defecto to the third column of the
				// categorias_admin_grid row.
				String[] campos_bd = new String[] { "fp_icono",	"fp_nombre", 
						"fp_defecto" };	
				
				int[] valors = new int[] { 
						R.id.Categories_admin_grid_colIcono,
						R.id.Categories_admin_grid_colNombre, 
						R.id.Categories_admin_grid_colTipoCategoria
				};
				
				// SimpleCursorAdapter needs an _id column in the cursor, the same column the click
				// listener reads.
				SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.categorias_admin_grid, cursor, campos_bd,	valors);		

				// The binder handles the icon and default columns; returning false for any other
				// column lets the adapter bind fp_nombre as plain text.
				sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

					
					
					public boolean setViewValue(View view, Cursor cursor,
							int columnIndex) {
						
						if (columnIndex == cursor
								.getColumnIndex("fp_icono")) {

							ImageView imagen = (ImageView) view;

							String nombre_drawable = cursor
									.getString(columnIndex);

							// An empty name or "???", the editor's value for no icon chosen, falls
							// back to icono_default.
							if (nombre_drawable.equals("")
									|| nombre_drawable.equals("???")) {
								nombre_drawable = "icono_default";
							}

							// getIdentifier returns 0 when the package has no drawable with that
							// name.
							int id_drawable = getResources().getIdentifier(
									nombre_drawable, "drawable",
									package_name);

							// An unknown name retries with icono_default; if that also gives 0,
							// the ImageView is left unchanged.
							if (id_drawable == 0) {

								// en caso de error
								nombre_drawable = "icono_default";

								id_drawable = getResources().getIdentifier(
										nombre_drawable, "drawable",
										package_name);

							}

							if (id_drawable != 0) {
								imagen.setImageDrawable(getResources()
										.getDrawable(id_drawable));
							}

							return true;

						}

						else if (columnIndex == cursor
								.getColumnIndex("fp_defecto")) {

							// Only the value 1 marks the default; 0 or 2, for example, both take
							// the clearing branch.
							int defecto = cursor.getInt(columnIndex);

							TextView texto = (TextView) view;

							if (defecto == 1) {
								
								texto.setText("X");
								texto.setBackgroundColor(getResources().getColor(R.color.blue_gradientS));	
								texto.setTextColor(getResources().getColor(R.color.blue_gradientS));						

							} else {
								// The text and background are cleared for other values because
								// cell views are reused between rows.
								texto.setText("");
								texto.setBackgroundColor(Color.TRANSPARENT);
							}

							return true;

						} else	return false;
					}

				});

				// A new adapter is set on every load, replacing the one built on the cursor closed
				// above.
				grid.setAdapter(sca);

			}

		} catch (Exception e) {

			Mis_funciones.Registrar_error(TAG, e,
					"Cargar_grid_formas_de_pago ", contexto_general);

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
			// The toggle exists only when the drawer was set up in onCreate.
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
		
		// The action bar add item opens the editor in insert mode, the same as the add button.
		if (id == R.id.menu_actionBar_anadir) {
			retorno = true;

			Intent intent = new Intent(contexto_general,Formas_de_pago_anadir.class);
			startActivity(intent);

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
		
		// This menu supplies the add item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);    
		return super.onCreateOptionsMenu(menu);
	
	}

	


}
