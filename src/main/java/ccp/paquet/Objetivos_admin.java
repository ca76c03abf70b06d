/*
 * Shows the savings goals of the account stored in shared preferences as a grid, and opens
 * Objetivos_anadir to add a goal or to edit a tapped one. onCreate wires views, the drawer menu
 * and buttons, and onResume reloads the grid each time the screen returns, so changes made
 * elsewhere show up. For each goal the view binder runs two totals queries, one over the goal's
 * own date range and one over the current calendar month. It turns them into percentages, amount
 * labels, text colours and a progress bar. The database helper and the grid's cursor are fields
 * shared by these steps and closed in onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Objetivos_admin extends Activity {
	String TAG = "MoneyMe_Objetivos_admin";
	DatabaseClass 	bd			= null;
	Context 		contexto_general;
	LayoutInflater 	inflater;
	SharedPreferences settings;

	/**
	 * Account whose goals are listed; it falls back to "-1" when the preference is missing, and
	 * the same value is passed to the goals query and to VOLVER_MENU_PRINCIPAL.
	 */
	String id_cuenta;

	String package_name		="";
	/**
	 * Only one of moneda_antes and moneda_despues gets the currency symbol, so amount strings
	 * built as antes + number + despues show it on one side only.
	 */
	String moneda_despues	="";
	String moneda_antes		="";
	String moneda_general   ="";

	GridView 	grid;
	TextView 	info_text;

	ImageButton boton_anadir;
	ImageButton boton_info;

	Cursor cursor = null;

	private ListView 				mDrawerList;
	private DrawerLayout 			mDrawerLayout;
	private FrameLayout 			mDrawerFrame;
	private ActionBarDrawerToggle 	mDrawerToggle;

	//ADMOB
	private AdView adView;	

	/**
	 * Parses the goal dates read from the cursor and formats the month bounds passed to the totals
	 * query, so both sides use the same yyyy-MM-dd text.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try{
			// The database helper is built before anything else because APLICAR_TEMA_ANDROID and
			// the drawer setup both take it.
			bd = new DatabaseClass(this);
			// Runs before super.onCreate and setContentView, so anything it sets on the activity
			// is in place before the layout is inflated.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.objetivos_admin);

			inflater		= getLayoutInflater();
			contexto_general= getApplicationContext();
			package_name 	= contexto_general.getPackageName();

			settings   = getSharedPreferences("DATOS_COMPTES", 0);
			id_cuenta 			= settings.getString("id_cuenta","-1");
			// Any value other than "DELANTE", including the default "0", puts the symbol after the
			// amount.
			if (settings.getString("pos_moneda","0").equals("DELANTE")) {
				moneda_antes     = settings.getString("moneda","$");;
			} else {
				moneda_despues   = settings.getString("moneda","$");
			}
			moneda_general = settings.getString("moneda", "$");

			if (id_cuenta.equals("-1")){
				finish();
			}

			// --------------------------------------------------------------------------------
			//Referenciar controles
			// --------------------------------------------------------------------------------
			boton_anadir  = (ImageButton)findViewById(R.id.Objetivos_admin_boton_anadir_presupuesto);
			boton_info 		= (ImageButton)findViewById(R.id.Objetivos_admin_boton_info);
			grid  		= (GridView)findViewById(R.id.Objetivos_admin_grid);
			info_text 	= (TextView)findViewById(R.id.Objetivos_admin_info_text);

			//Letras GRANDES
			TextView TextView_objetivos_titulo  = (TextView)findViewById(R.id.Objetivos_admin_titulo);
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_objetivos_titulo);


			//ADMOB
			adView = (AdView) this.findViewById(R.id.ad_objetivos_admin);

		}catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "OnCreate", contexto_general);
		}




		// --------------------------------------------------------------------------------
		// Al pulsar una fila, abrir Objetivos_anadir para editar el objetivo seleccionado
		// --------------------------------------------------------------------------------
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				double parte = 0;
				try{

					// SimpleCursorAdapter returns its cursor moved to the tapped row, so the row's
					// _id can be read from it directly.
					SQLiteCursor cr = (SQLiteCursor) parent.getItemAtPosition(position);		    
					parte = 1;
					String id_grid_seleccionado  = cr.getString(cr.getColumnIndex("_id"));

					parte = 2;
					Intent intent = new Intent(v.getContext(), Objetivos_anadir.class);
					// Passing the id as ID_OBJ_EDITAR opens the goal for editing; the add paths
					// start the same activity without this extra.
					intent.putExtra("ID_OBJ_EDITAR", id_grid_seleccionado);
					startActivity(intent);
				}catch(Exception ex)
				{
					Log.e(TAG, "Grid onItemClick parte=" + parte + " " + ex.toString());
				}

			}
		});


		//SLIDER MENU
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.Objetivos_admin_drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.Objetivos_admin_list_slidermenu);
			mDrawerFrame = (FrameLayout) findViewById(R.id.Objetivos_admin_frame_container);

			// On API levels below 11 mDrawerToggle stays null, which onPostCreate and
			// onOptionsItemSelected check before using it.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				String tipo = "MENU_CUENTA_NEW";
				Slider_configuration slider_config = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout, bd, true);
				slider_config.Slider_crear();

				mDrawerToggle = new ActionBarDrawerToggle(
						this,                                                    /* host Activity */
						mDrawerLayout,                                           /* DrawerLayout object */
						R.drawable.ic_drawer,                                    /* nav drawer image to replace 'Up' caret */
						R.string.app_name,                                       /* "open drawer" description for accessibility */
						R.string.app_name                                        /* "close drawer" description for accessibility */
						);
				// The toggle must listen to the drawer so the action bar icon follows its open and
				// close state.
				mDrawerLayout.setDrawerListener(mDrawerToggle);
			} else {
				mDrawerList.setVisibility(View.GONE);  //Ocultar lista
				mDrawerFrame.setVisibility(View.GONE); //Ocultar frame
			}
		} catch(Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
		}

		boton_anadir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), Objetivos_anadir.class);
				startActivity(intent);
			}
		});	



		boton_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the demo screen forced to the goals topic, telling it the request came
				// from the goals window.
				Intent demo = new Intent(getApplicationContext(), Demostracion_1.class);
				demo.putExtra("VENTANA_ORIGEN", "objetivos");
				demo.putExtra("DEMO_FORZADA", "OBJETIVOS");                    	
				startActivity(demo);
			}
		});

	}//FIN OnCreate


	@Override
	protected void onDestroy() {
		//Cerrar base de datos y cursor
		super.onDestroy();
		// Both are checked for null because a failure in onCreate or an early return in the grid
		// load can leave either unset.
		if (bd != null)  { bd.close(); }
		if (cursor != null) { cursor.close(); }

	}




	@Override
	protected void onResume() {
		try{
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// When the activity is not valid the method returns here, before ads are handled and
			// before the grid is loaded.
			boolean actividad_valida = Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this); //Debe ir en todas las ventanas que pueden estar "ocultas" 		
			if (!actividad_valida) { return; }	
			Variables_globales.fecha_activo = Calendar.getInstance(); //La utilizo para saber cuando hace que se esta usando la app	

			// Ads are hidden when the global flag is off; otherwise a fresh request is loaded on
			// every resume.
			if (!Variables_globales.MOSTRAR_ANUNCIOS)
			{ adView.setVisibility(View.GONE); }
			else
			{ //ADMOB
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}



			// Reloading on every resume makes goals added or edited in Objetivos_anadir appear
			// when the user comes back.
			CARGAR_GRID_Objetivos();

		}catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
		}
	}



	private void CARGAR_GRID_Objetivos()
	{
		try{

			// The previous cursor is closed before the field is replaced, so repeated resumes do
			// not leave cursors open.
			if (cursor != null) { cursor.close(); }
			cursor = bd.OBJETIVOS_obtener_todos(id_cuenta, false, true, "Objetivos_admin");

			// A null cursor or a failed moveToFirst both count as no goals: the hint text is
			// shown, the grid is hidden and no adapter is set.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					if (cursor.getCount() > 0) {
						//Si que hay registros
						info_text.setVisibility(View.GONE);
						grid.setVisibility(View.VISIBLE);
					} else {
						//No habia registros en el cursor
						info_text.setVisibility(View.VISIBLE);
						grid.setVisibility(View.GONE);
						return;
					}
				} else  {
					//No habia registros en el cursor
					info_text.setVisibility(View.VISIBLE);
					grid.setVisibility(View.GONE);
					return; 
				}
			} else { 
				//No habia registros en el cursor
				info_text.setVisibility(View.VISIBLE);
				grid.setVisibility(View.GONE);
				return; 
			}					



			//Columnas a mostrar
			String[] campos_bd =  new String[] { "obj_nombre","obj_fecha_inicial" }; //Hay que coger el nombre del campo y no el valor de la columna de la tabla .... ( "0","objetivo")
			//Controles del layout a utilizar
			int[] campos_controles 	={ R.id.Objetivos_admin_grid_colNombre,R.id.Objetivos_admin_grid_colFechas };	
			//Asignar columnas al adaptador
			SimpleCursorAdapter sca = new SimpleCursorAdapter(this,R.layout.objetivos_admin_grid, cursor,campos_bd, campos_controles);



			//Binding datos. SETVIEWVALUE se utiliza para colocar valor a los TextView
			sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() 
			{
				// Only obj_nombre and obj_fecha_inicial are mapped, so this runs for those two
				// columns. The date column fills the whole row through the row's other views, and
				// returning true stops the adapter from writing the raw column text.
				public boolean setViewValue(View view, Cursor cursor, int columnIndex)
				{
					double parte = 0;
					boolean AsignadoTextoAlguno = false;
					try{
						if (columnIndex == cursor.getColumnIndex("obj_nombre"))  {
							AsignadoTextoAlguno = true;
							parte = 1;
							TextView texto_nombre = ((TextView) view);
							texto_nombre.setText(cursor.getString(columnIndex));

						} else if (columnIndex == cursor.getColumnIndex("obj_fecha_inicial"))  {
							AsignadoTextoAlguno = true;
							parte = 6;
							// The date TextView's parent is the row layout, used to find the row's
							// other views, including this same TextView.
							View padre = (View)view.getParent(); 

							//Fechas
							String fecha_ini = cursor.getString(columnIndex);
							String fecha_fin = cursor.getString(cursor.getColumnIndex("obj_fecha_final"));
							double ahorro_deseado = cursor.getDouble(cursor.getColumnIndex("obj_cant_objetivo"));
							TextView texto_fecha = (TextView) padre.findViewById(R.id.Objetivos_admin_grid_colFechas);				

							//Colocar fecha al TextView
							String fecha_ini_str = Mis_funciones.Formato_fecha_visual(null, fecha_ini, false, "NORMAL");
							String fecha_fin_str = Mis_funciones.Formato_fecha_visual(null, fecha_fin, false, "NORMAL");
							texto_fecha.setText(fecha_ini_str + " - " + fecha_fin_str);

							//SELECT. Calcular el total de los ingresos y gastos para este rango de fechas y categorias
							String filtro_categorias 	= cursor.getString(cursor.getColumnIndex("obj_categorias_texto"));
							String filtro_cuentas 		= cursor.getString(cursor.getColumnIndex("obj_cuentas_texto"));
							// Called with the goal's own range and its category and account
							// filters. Column 0 of each result row holds an amount and column 1 a
							// type.
							Cursor cursor_aux = bd.MOVIMENTS_Gastos_e_ingresos_TOTALES(contexto_general, fecha_ini, fecha_fin, filtro_categorias, filtro_cuentas, true);

							double gasto_total = 0;
							if (cursor_aux != null) {
								if (cursor_aux.moveToFirst()) {
									if (cursor_aux.getCount() > 0) {
										while(!cursor_aux.isAfterLast()) {
											// Type 0 subtracts and every other type adds. For
											// example, rows (200, type 1) and (50, type 0) give a
											// total of 150.
											int tipo_gasto = cursor_aux.getInt(1); //1=id_tipo_gasto
											if (tipo_gasto==0) {
												gasto_total -= cursor_aux.getDouble(0);
											} else {
												gasto_total += cursor_aux.getDouble(0);
											}
											cursor_aux.moveToNext();
										}
									}
								}
							}

							// Progress against the goal's target. A total of 150 toward a target
							// of 1000 gives 15.
							double porcentaje_ahorrado = (100*gasto_total)/ahorro_deseado;

							if (cursor_aux != null) { cursor_aux.close(); }



							//Recalcular el ahorro para este mes.
							//Fecha Start en Milisec
							Calendar fecha_ini_cal = Calendar.getInstance();
							// Throws ParseException if the stored date is not yyyy-MM-dd; the
							// catch below logs it with the last stage marker and the row keeps its
							// default binding.
							fecha_ini_cal.setTime(formatter.parse(fecha_ini));

							// Zeroing the time fields makes the difference below close to a count of
							// whole days; rounding it absorbs a daylight-saving hour.
							fecha_ini_cal.set(Calendar.HOUR_OF_DAY, 0); 
							fecha_ini_cal.set(Calendar.MINUTE, 0); 
							fecha_ini_cal.set(Calendar.SECOND, 0); 
							fecha_ini_cal.set(Calendar.MILLISECOND, 0); 

							//Fecha END en Milisec
							Calendar fecha_fin_cal = Calendar.getInstance();
							fecha_fin_cal.setTime(formatter.parse(fecha_fin));

							fecha_fin_cal.set(Calendar.HOUR_OF_DAY, 0); 
							fecha_fin_cal.set(Calendar.MINUTE, 0); 
							fecha_fin_cal.set(Calendar.SECOND, 0); 
							fecha_fin_cal.set(Calendar.MILLISECOND, 0); 

							//Diferencia de días.
							long total_dias = Math.round((double) (fecha_fin_cal.getTimeInMillis() - fecha_ini_cal.getTimeInMillis()) / (1000 * 60 * 60 * 24));

							//total del ahorro x mes
							double gasto_maximo_x_mes = ((ahorro_deseado/total_dias)*30);

							//Fecha INICIAL del mes actual.
							Calendar fecha_inicio_actual_mes = Calendar.getInstance();
							// Start and end of the current month keep today's time of day, but
							// formatting them with yyyy-MM-dd passes only the dates to the query.
							fecha_inicio_actual_mes.set(Calendar.DAY_OF_MONTH, fecha_inicio_actual_mes.getActualMinimum(Calendar.DAY_OF_MONTH));

							//Fecha FINAL del mes actual.
							Calendar fecha_final_actual_mes = Calendar.getInstance();
							fecha_final_actual_mes.set(Calendar.DAY_OF_MONTH, fecha_final_actual_mes.getActualMaximum(Calendar.DAY_OF_MONTH));

							//gasto de este mes
							cursor_aux = bd.MOVIMENTS_Gastos_e_ingresos_TOTALES(contexto_general, formatter.format(fecha_inicio_actual_mes.getTime()), formatter.format(fecha_final_actual_mes.getTime()), filtro_categorias, filtro_cuentas, true);
							double gasto_mes = 0;
							if (cursor_aux != null) {
								if (cursor_aux.moveToFirst()) {
									if (cursor_aux.getCount() > 0) {
										while(!cursor_aux.isAfterLast()) {
											int tipo_gasto = cursor_aux.getInt(1); //1=id_tipo_gasto
											if (tipo_gasto==0) {
												gasto_mes -= cursor_aux.getDouble(0);
											} else {
												gasto_mes += cursor_aux.getDouble(0);
											}
											cursor_aux.moveToNext();
										}
									}
								}
							}
							// Compares this month's total with the monthly share of the target,
							// computed as target / days * 30. A target of 900 over 90 days gives
							// 300 per month, and 240 spent this month gives 80.
							double porcentaje_ahorrado_mes = (100*gasto_mes)/gasto_maximo_x_mes;
							if (cursor_aux != null) { cursor_aux.close(); }





							//TOTAL MES---------------------------------------------------------------------------
							//TOTAL: TextView
							TextView texto_mes = (TextView) padre.findViewById(R.id.Objetivos_admin_grid_colMes);
							// The percentage is rounded to 0 decimals, while the detail line shows
							// month total / monthly share with the configured number of decimals
							// and the currency symbol on its side.
							texto_mes.setText(Mis_funciones.Redondear_visual(porcentaje_ahorrado_mes,0) + "%");
							//TOTAL: TextView 
							TextView texto_detalle_mes = (TextView) padre.findViewById(R.id.Objetivos_admin_grid_colDetalleMes);
							// Colours: above 100 is green, above 76 up to 100 is yellow, and 76 or
							// less is red. The 80 from the example above shows yellow.
							texto_detalle_mes.setText(moneda_antes + Mis_funciones.Redondear_visual(gasto_mes, Variables_globales.CANTIDAD_DECIMALES) + " / " + Mis_funciones.Redondear_visual(gasto_maximo_x_mes, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);

							//colocar color al texto
							if (porcentaje_ahorrado_mes > 100) {
								//VERDE
								texto_mes.setTextColor(getResources().getColor(R.color.green_gradientS));
								texto_detalle_mes.setTextColor(getResources().getColor(R.color.green_gradientS));	
							} else if (porcentaje_ahorrado_mes > 76) {
								//AMARILLO
								texto_mes.setTextColor(getResources().getColor(R.color.yellow_gradientS));
								texto_detalle_mes.setTextColor(getResources().getColor(R.color.yellow_gradientS));
							} else {
								//ROJO
								texto_mes.setTextColor(getResources().getColor(R.color.red_gradientS));
								texto_detalle_mes.setTextColor(getResources().getColor(R.color.red_gradientS));
							}	

							//TOTAL TODOS LOS MESES---------------------------------------------------------------
							//TOTAL: TextView
							TextView texto_total = (TextView) padre.findViewById(R.id.Objetivos_admin_grid_colTotal);
							texto_total.setText(Mis_funciones.Redondear_visual(porcentaje_ahorrado,0) + "%"); //A 0 decimales
							//TOTAL: TextView 
							TextView texto_total_detalle = (TextView) padre.findViewById(R.id.Objetivos_admin_grid_colDetalleTotal);
							// The whole-range labels use the same layout and the same colour
							// thresholds as the monthly ones, with gasto_total against the full
							// target.
							texto_total_detalle.setText(moneda_antes + Mis_funciones.Redondear_visual(gasto_total, Variables_globales.CANTIDAD_DECIMALES) + " / " + Mis_funciones.Redondear_visual(ahorro_deseado, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);

							//colocar color al texto
							if (porcentaje_ahorrado > 100) {
								//VERDE
								texto_total.setTextColor(getResources().getColor(R.color.green_gradientS));
								texto_total_detalle.setTextColor(getResources().getColor(R.color.green_gradientS));	
							} else if (porcentaje_ahorrado > 76) {
								//AMARILLO
								texto_total.setTextColor(getResources().getColor(R.color.yellow_gradientS));
								texto_total_detalle.setTextColor(getResources().getColor(R.color.yellow_gradientS));
							} else {
								//ROJO
								texto_total.setTextColor(getResources().getColor(R.color.red_gradientS));
								texto_total_detalle.setTextColor(getResources().getColor(R.color.red_gradientS));
							}


							//Progress Bar
							ProgressBar progress_bar = (ProgressBar) padre.findViewById(R.id.Objetivos_admin_grid_colProgress);
							// Progress is reset and the max fixed at 100 before the drawable is
							// swapped, so the final value is a plain percentage.
							progress_bar.setProgress(0);   // progreso conseguido actualmente
							progress_bar.setMax(100);     // progreso maximo
							parte=5.2;
							// The current drawable bounds are saved and applied to the
							// replacement, so the new drawable keeps the bar's size.
							Rect bounds = progress_bar.getProgressDrawable().getBounds(); //Tener en cuenta la altura del setProgressDrawable
							// The drawable uses different cut points from the text colours: below
							// 50 green, 50 to below 75 blue, and 75 or more red.
							if (porcentaje_ahorrado < 50) {
								progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_green));  
							} else if (porcentaje_ahorrado < 75) 	{
								progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_blue));  
							} else {
								progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_red));  
							}
							progress_bar.getProgressDrawable().setBounds(bounds);
							parte=5.3;
							// The cast truncates, so 15.9 shows as 15. ProgressBar keeps the value
							// between 0 and the max of 100.
							progress_bar.setProgress((int)porcentaje_ahorrado);

						} 

						return AsignadoTextoAlguno;
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "ViewBinder parte=" +  parte, contexto_general);
						// Returning false on failure lets SimpleCursorAdapter fall back to its
						// default binding for this view.
						return false;
					}
				}	
			});


			//Cargar datos
			grid.setAdapter(sca);

		} catch(Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "CARGAR_GRID_Objetivos", contexto_general);
		}
	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		try {
			super.onPostCreate(savedInstanceState);
			// syncState after restore matches the drawer icon to the restored drawer state; it is
			// skipped when no toggle was built.
			if (mDrawerToggle != null) {
				mDrawerToggle.syncState(); //Se utiliza para cambiar el icono
			}
		} catch(Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add item starts Objetivos_anadir without an id before anything else is checked, then
		// returns the superclass result.
		if (item.getItemId() == R.id.menu_actionBar_anadir) {
			Intent intent = new Intent(contexto_general, Objetivos_anadir.class);
			startActivity(intent);
			return super.onOptionsItemSelected(item);
		}

		// Lets the drawer toggle handle the home icon first; a true result means the tap opened or
		// closed the drawer.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch(item.getItemId()) {
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);	        
		return super.onCreateOptionsMenu(menu);
	}	


	@Override
	public void onBackPressed() {
		// Back does not use the default behaviour: it calls VOLVER_MENU_PRINCIPAL with the account
		// id and then finishes this activity.
		Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta, contexto_general, bd);
		finish();
	}


}//FIN ACTIVITY
