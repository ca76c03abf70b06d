/*
 * Shows the current account's recurring debts and movements as a list of clickable rows. onCreate
 * opens the database, applies the theme and reads the account id and currency placement from the
 * "DATOS_COMPTES" preferences. It then binds the views and builds the side drawer. Each onResume
 * that passes the activity check starts a fresh background task. The task fills parallel lists
 * from two queries and then inflates one row per entry into the grid; tapping a row opens the debt
 * or movement editor. The database connection opened in onCreate is shared with the task and
 * closed in onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Repeticiones_ver extends Activity {

	/**
	 * Opened at the start of onCreate, queried by the background task, and closed in onDestroy.
	 */
	DatabaseClass bd = null;
	SharedPreferences settings;

	Context contexto_general;
	String package_name;
	
	/**
	 * "-1" is the default when no account is stored, and onCreate finishes the activity in that
	 * case.
	 */
	String id_cuenta;
	
	LinearLayout layout_general;
	LinearLayout layout_espera;
	TextView TextView_espera;
	
	LinearLayout grid;
	TextView info_text;
	
	LayoutInflater inflater;
	
	private String TAG = "MoneyMe_repe_ver";
	/**
	 * Progress marker that is written into error logs, so a caught exception shows how far
	 * onCreate had got.
	 */
	double parte = 0;
	
	/**
	 * Only one of moneda_antes and moneda_despues receives the symbol; the other stays "". Amounts
	 * are always built as antes + number + despues, so the symbol lands on the right side. For
	 * example, with "DELANTE" and "€" the text reads "€12.50"; with any other setting it reads
	 * "12.50€".
	 */
	String moneda_despues = "";
	String moneda_antes = "";
	String moneda_general = "";
	
	// Slider menu
	private FrameLayout mDrawerFrame;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The database is opened first because the theme helper takes it as input. Both happen
		// before setContentView, so the layout is inflated with the theme already applied.
		try {

			// CARGO LA CONEXION A LA BASE DE DATOS EN LA VARIABLE GLOBAL
			bd = new DatabaseClass(this);
			
			// APLICAMOS COLOR DE TEMA
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			
			// RESTO
			super.onCreate(savedInstanceState);
			setContentView(R.layout.repeticiones_ver_layout);
						
			inflater = getLayoutInflater();
	
			parte = 0;
			
			// IDENTIFICO ESTE MOVIMIENTO Y CONTEXTO
			contexto_general = getApplicationContext(); 
			package_name = contexto_general.getPackageName();

			// COJO LOS DATOS DE LA CUENTA
			settings = getSharedPreferences("DATOS_COMPTES", MODE_PRIVATE);
			id_cuenta = settings.getString("id_cuenta", "-1");
			
			// pos_moneda defaults to "0", so a missing or unknown value puts the symbol after the
			// amount.
			if (settings.getString("pos_moneda", "0").equals("DELANTE")) {
				moneda_antes = settings.getString("moneda", "$");
			} else {
				moneda_despues = settings.getString("moneda", "$");
			}
			moneda_general = settings.getString("moneda", "$");
			
			// finish() does not end this method, so the views and the drawer are still set up
			// before the activity closes.
			if (id_cuenta.equals("-1")) {
				finish();
			}
			
			parte = 0.1;
			
			// CARGAR COMPONENTES
			grid = (LinearLayout) findViewById(R.id.Repeticiones_ver_grid);
			info_text = (TextView) findViewById(R.id.Repeticiones_ver_info_text);
			
			layout_general = (LinearLayout) findViewById(R.id.Repeticiones_ver_layout_datos);
			layout_espera = (LinearLayout) findViewById(R.id.Repeticiones_ver_layout_espera);
			TextView_espera = (TextView) findViewById(R.id.Repeticiones_ver_texto_espera);
			
			parte = 0.2;
			
			parte = 1;

			parte = 3;
			
			parte = 5;

		} catch (Exception e) {
			// The error is logged and swallowed, so drawer setup below still runs.
			// contexto_general is still null here if the failure came before it was assigned.
			Mis_funciones.Registrar_error(TAG, e, "OnCreate parte=" + parte, contexto_general);
		}
		
		
		// SLIDER MENU
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.Repeticiones_ver_drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.Repeticiones_ver_list_slidermenu);
			mDrawerFrame = (FrameLayout) findViewById(R.id.Repeticiones_ver_frame_container);
			
			// Below API 11 the drawer is hidden and mDrawerToggle stays null.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				
				String tipo = "MENU_CUENTA_NEW";
				Slider_configuration slider_config = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout, bd, true);
				slider_config.Slider_crear();
								
				mDrawerToggle = new ActionBarDrawerToggle(
						this,
						mDrawerLayout,
						R.drawable.ic_drawer, 
						R.string.app_name,
						R.string.app_name
								);
				mDrawerLayout.setDrawerListener(mDrawerToggle);
			} else {
				mDrawerList.setVisibility(View.GONE);
				mDrawerFrame.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
		}
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			// NOTIFICAR QUE SE ESTA USANDO LA CUENTA
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			
			// The list reloads on every resume that passes the check, so returning from an editor
			// opened by a row shows fresh data.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)) {
			
				// COJO LA FECHA ACTIVA ACTUAL
				Variables_globales.fecha_activo = Calendar.getInstance();
				
				// A new task is created each time because an AsyncTask instance can be executed
				// only once; this also means its lists start empty.
				new OBTENER_DATOS_Repeticiones().execute("");
			}
			
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
		}
	}
	
	/** 
	 * CLOSE
	 */
	protected void onDestroy(){
		super.onDestroy();
		try {
			
			if (bd != null) {
				bd.close();
			}
			
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "onDestroy ", contexto_general);
		}
	}


	
	
	/**
	 * FUNCIONES  SLIDER
	 */
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// mDrawerToggle is null below API 11, or when drawer setup threw, hence the null check
		// before syncState.
		try {
			super.onPostCreate(savedInstanceState);
			// Sync the toggle state after onRestoreInstanceState has occurred.
			if (mDrawerToggle != null) {
				mDrawerToggle.syncState();
			}
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// finish() does not return here, so the back item still passes through the drawer toggle
		// and the switch below.
		if (item.getItemId() == R.id.menu_actionBar_atras) {
			finish();
		}
		
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		//  Handle your other action bar items...
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_action_bar_atras, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * CARGA DE LAS REPETICIONES
	 */ 
	private class OBTENER_DATOS_Repeticiones extends
			AsyncTask<String, String, String> {

		/**
		 * These eight lists run in parallel: index i in every list describes the same entry. Each
		 * accepted row appends to all eight together. lista_repeticiones_id also serves to detect
		 * rows that have already been added.
		 */
		List<String> lista_repeticiones_id = new ArrayList<String>();
		List<String> lista_repeticiones_tipo = new ArrayList<String>();
		List<String> lista_repeticiones_nombre = new ArrayList<String>();
		List<String> lista_repeticiones_notas = new ArrayList<String>();
		List<String> lista_repeticiones_cantidad = new ArrayList<String>();
		List<String> lista_repeticiones_tipo_cantidad = new ArrayList<String>();
		List<String> lista_repeticiones_icono = new ArrayList<String>();
		List<String> lista_repeticiones_id_dato = new ArrayList<String>();

		protected void onPreExecute() {
			try {
				super.onPreExecute();
				// Clearing the grid first keeps repeated onResume reloads from stacking duplicate
				// rows.
				grid.removeAllViews();

				layout_espera.setVisibility(View.VISIBLE);
				layout_general.setVisibility(View.GONE);
				TextView_espera.setText(getResources().getString(R.string.GENERAL_Cargando_espere));
				
			} catch (Exception e) {
				// On failure both layouts are hidden, leaving neither the spinner nor stale data
				// visible.
				Mis_funciones.Registrar_error(TAG, e, "OBTENER_DATOS_COMPETICION PRE", contexto_general);
				layout_espera.setVisibility(View.GONE);
				layout_general.setVisibility(View.GONE);
			}
		}

		/**
		 * Runs off the UI thread and queries debts first, then movements, for id_cuenta. It always
		 * returns null; the results travel to onPostExecute through the task's lists.
		 */
		protected String doInBackground(String... args) {
			Cursor cursor = null;
			double parte = 0;
			try {
				
				Log.d(TAG, "EMPIEZO");
				
				// DEUDAS
				cursor = bd.REPETICIONES_obtener_ultimo("DEUDAS", id_cuenta);
				if (cursor != null) {
					// moveToFirst is false for an empty cursor, so the loop is skipped.
					if ((cursor.moveToFirst()) && (cursor.getCount() > 0)) {
						Log.d(TAG, "DEUDAS ENTRO");
						while(!cursor.isAfterLast()) {
							String id_repite = cursor.getString(cursor.getColumnIndex("_id"));

							// The id list is shared by both queries, so a row whose _id was
							// already taken is skipped. For example, with debt _id "7" followed by
							// movement _id "7", the movement is dropped.
							if (lista_repeticiones_id.indexOf(id_repite) == -1) {
								parte = 1.2; 
								lista_repeticiones_id.add(id_repite);
								// "1" marks a debt and "0" a movement; onPostExecute uses this to
								// pick the type icon and the editor to open.
								lista_repeticiones_tipo.add("1");
								lista_repeticiones_nombre.add(cursor.getString(cursor.getColumnIndex("de_deutor")));
								lista_repeticiones_cantidad.add(cursor.getString(cursor.getColumnIndex("de_cantidad")));
								lista_repeticiones_notas.add(cursor.getString(cursor.getColumnIndex("de_notas")));
								
								lista_repeticiones_icono.add(cursor.getString(cursor.getColumnIndex("icono_cat")));

								// AQUI PREGUNTO SI PEDI O DEVOLVI
								lista_repeticiones_tipo_cantidad.add(cursor.getString(cursor.getColumnIndex("de_tipo")));
								
								// GUARDO EL ID
								lista_repeticiones_id_dato.add(cursor.getString(cursor.getColumnIndex("ID_DEUDA")));
								
							}
							cursor.moveToNext();
						}
					}
				}
				// The first cursor is closed before the variable is reused for the second query,
				// so it is not leaked.
				if (cursor != null) {
					cursor.close();
				}
				

				// MOVIMIENTOS
				cursor = bd.REPETICIONES_obtener_ultimo("MOVIMENTS", id_cuenta);
				if (cursor != null) {
					if ((cursor.moveToFirst()) && (cursor.getCount() > 0)) {
						Log.d(TAG, "MOVS ENTRO");
						int mi_count = 0;
						while(!cursor.isAfterLast()) {
							String id_repite = cursor.getString(cursor.getColumnIndex("_id"));
							if (lista_repeticiones_id.indexOf(id_repite) == -1) {
								parte = 1.2;
								lista_repeticiones_id.add(id_repite);
								lista_repeticiones_tipo.add("0");
								parte = 1.3;
								lista_repeticiones_nombre.add(cursor.getString(cursor.getColumnIndex("mov_nombre")));
								lista_repeticiones_cantidad.add(cursor.getString(cursor.getColumnIndex("mov_cantidad")));
								lista_repeticiones_notas.add(cursor.getString(cursor.getColumnIndex("mov_notas")));
								parte = 1.4;
								lista_repeticiones_icono.add(cursor.getString(cursor.getColumnIndex("icono_cat")));
								parte = 1.5;
								lista_repeticiones_tipo_cantidad.add(cursor.getString(cursor.getColumnIndex("mov_tipo_mov")));
								
								// GUARDO EL ID
								lista_repeticiones_id_dato.add(cursor.getString(cursor.getColumnIndex("ID_MOV")));
								
							}

							// mi_count counts every row, skipped duplicates included, and is only
							// used for logging.
							Log.d(TAG, "MOVS ENTRO " + mi_count);
							mi_count++;
							
							cursor.moveToNext();
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				
			} catch (Exception e) {
				Mis_funciones.Registrar_error(TAG, e, "OBTENER_DATOS_Repeticiones doInBackground parte=" + parte, contexto_general);
			} finally {
				// Covers an exception thrown mid-loop. The isClosed check avoids closing a cursor
				// a second time after the normal path has already closed it.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			double parte = 0;
			try {
				
				layout_espera.setVisibility(View.GONE);
				layout_general.setVisibility(View.VISIBLE);
				
				// With no entries, the info text is shown and no rows are built. This also happens
				// when doInBackground failed before adding anything.
				if (lista_repeticiones_tipo.size() > 0) {
					grid.setVisibility(View.VISIBLE);
					info_text.setVisibility(View.GONE);
				} else {
					grid.setVisibility(View.GONE);
					info_text.setVisibility(View.VISIBLE);
					return;
				}
				
				parte = 1;
				ImageView ImageView_tipo;
				ImageView ImageView_icono;
				
				TextView TextView_nombre;
				TextView TextView_notas;
				
				TextView TextView_cantidad;
				
				String tipo, nombre_drawable;
				
				LinearLayout item;
				
				// Recorro todas las repeticiones
				for (int i = 0; i < lista_repeticiones_tipo.size(); i++) {
					
					// Creo la fila
					item = (LinearLayout) inflater.inflate(R.layout.repeticiones_ver_grid, grid, false);
					
					ImageView_tipo = (ImageView) item.findViewById(R.id.Repeticiones_ver_grid_colTipo);
					ImageView_icono = (ImageView) item.findViewById(R.id.Repeticiones_ver_grid_colIcono);
					TextView_nombre = (TextView) item.findViewById(R.id.Repeticiones_ver_grid_colNombre);
					TextView_notas = (TextView) item.findViewById(R.id.Repeticiones_ver_grid_colNotas);
					TextView_cantidad = (TextView) item.findViewById(R.id.Repeticiones_ver_grid_colValor);
					
					// Cargo todo
					TextView_nombre.setText(lista_repeticiones_nombre.get(i));
					
					// tipo is read again further down to choose the click target for this row.
					tipo = lista_repeticiones_tipo.get(i).toString();
					if (tipo.equals("1")) {
						ImageView_tipo.setImageResource(R.drawable.pedir);
					} else {
						ImageView_tipo.setImageResource(R.drawable.boton_anadir_dinero_2);
					}
					
					if (lista_repeticiones_notas.get(i).toString().trim().equals("")) {
						TextView_notas.setVisibility(View.GONE);
					} else {
						TextView_notas.setText(lista_repeticiones_notas.get(i));
					}
					
					// Cargo el icono
					nombre_drawable = lista_repeticiones_icono.get(i).toString().trim();
					// Empty or "???" icon names fall back to icono_default. getIdentifier returns
					// 0 for an unknown name, so the default is tried a second time. If that also
					// gives 0, the layout's own image is kept.
					if ((nombre_drawable.equals("")) || (nombre_drawable.equals("???"))) {
						nombre_drawable = "icono_default";
					}
					int id_drawable = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
					if (id_drawable == 0) {
						nombre_drawable = "icono_default";
						id_drawable = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
					}
					if (id_drawable != 0) {
						ImageView_icono.setImageDrawable(getResources().getDrawable(id_drawable));
					}
					
					// Cantidad
					TextView_cantidad.setText(moneda_antes + Mis_funciones.Redondear_visual(Double.parseDouble(lista_repeticiones_cantidad.get(i).toString()), Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
					if (lista_repeticiones_tipo_cantidad.get(i).toString().trim().equals("1")) {
						TextView_cantidad.setTextColor(getResources().getColor(R.color.green_gradientS));
					} else {
						TextView_cantidad.setTextColor(getResources().getColor(R.color.red_gradientS));
					}
					
					// Añadir el click para cada item
					final String id_deuda_mov = lista_repeticiones_id_dato.get(i).toString().trim();
					if (tipo.equals("1")) {
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								Intent ventana;
								ventana = new Intent(contexto_general, Deudas_editar.class);
								ventana.putExtra("ID_DEUDA_EDITAR", id_deuda_mov);
								// Both editors receive the same origin value, "busqueda".
								ventana.putExtra("VENTANA_ORIGEN", "busqueda");
								startActivity(ventana);
								
							}
						});
						
					} else {
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								Intent ventana;
								ventana = new Intent(contexto_general, Moviments_anadir.class);
								ventana.putExtra("ID_MOV_EDITAR", id_deuda_mov);
								ventana.putExtra("VENTANA_ORIGEN", "busqueda");
								startActivity(ventana);
								
							}
						});
					}
					
					grid.addView(item);
				}
			} catch (Exception e) {
				// The error is logged with the progress marker, and both layouts are hidden so a
				// half-built list is not shown.
				Mis_funciones.Registrar_error(TAG, e, "OBTENER_DATOS_Repeticiones onPostExecute parte=" + parte, contexto_general);
				layout_espera.setVisibility(View.GONE);
				layout_general.setVisibility(View.GONE);
			}
		}
	}
}
