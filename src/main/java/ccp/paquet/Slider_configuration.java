/*
 * Builds the side navigation drawer that several activities share, and handles taps on its items.
 * The constructor takes the host activity, the drawer views, the database helper and a mode
 * string, and reads the current account's id and name from shared preferences. Slider_crear must
 * be called after it. That call picks the action-bar icon and title from the host activity's class
 * name, fills navDrawerItems with the entries for the mode ("COMPTES" or "MENU_CUENTA_NEW"), and
 * attaches the adapter and the click listener. The inner listener maps each tapped item's type key
 * to an activity launch or an external intent, optionally finishes the host, and then closes the
 * drawer. Exceptions are passed to Mis_funciones.Registrar_error instead of being thrown.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fields tie Slider_crear to the click listener. The listener looks up navDrawerItems by the
 * tapped position, so the list given to the adapter and the list the listener reads must be the
 * same object in the same order.
 */
public class Slider_configuration {
	/**
	 * Tag used for the debug log and for every Registrar_error call in this class.
	 */
	String TAG = "MoneyMe_slider_config";
	private ActionBar actionBar;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private SliderDrawerListAdapter adapter;
	private ArrayList<SliderDrawerItem> navDrawerItems;
	private Context context;
	private DatabaseClass bd;
	/**
	 * Current account id from shared preferences, or "-1" when none is stored. It feeds the count
	 * query, the ID_EDITAR extra and the menu-style option lookup.
	 */
	private String id_cuenta_actual;
	/**
	 * Selects which set of drawer items Slider_crear builds. A value other than "COMPTES" or
	 * "MENU_CUENTA_NEW" still sets up the action bar, but the drawer list stays empty.
	 */
	private String tipo;
	private Activity activity;
	/**
	 * True only in MENU_CUENTA_NEW mode when the host is not Menu_cuenta_new. It is the only thing
	 * that makes the INFO_VENTANA header item do anything when tapped.
	 */
	private boolean info_ventana_redireccion;
	/**
	 * When true, each in-app navigation also finishes the host activity, so Back does not return
	 * to it. External web and mail intents ignore this flag.
	 */
	private boolean acabar_activity;
	private String nombre_cuenta_actual;
	
	/**
	 * Leaves every field at its default. Slider_crear on such an instance finds actionBar null, so
	 * it only writes the missing-action-bar debug line.
	 */
	public Slider_configuration()
	{	}
	
	@SuppressLint("NewApi")
	public Slider_configuration(String tipo, Activity activity, ListView mDrawerList, DrawerLayout mDrawerLayout, DatabaseClass bd, boolean acabar_activity)
	{
		// Fields are assigned in order. An exception partway through, such as a null activity,
		// leaves the later fields unset, and context may still be null when the error is logged.
		try{
			this.activity = activity;
			this.mDrawerLayout = mDrawerLayout;
			this.mDrawerList = mDrawerList;
			this.tipo = tipo;
			this.bd = bd;
			context = activity.getApplicationContext();
			this.acabar_activity = acabar_activity;
			
			// Activity.getActionBar exists only from API 11. Below that actionBar stays null and
			// Slider_crear skips building the drawer entirely.
			if (Build.VERSION.SDK_INT >= 11){
				this.actionBar = activity.getActionBar();
			}
			else
				this.actionBar = null;
			
			// Mode 0 is Context.MODE_PRIVATE. The id defaults to "-1" and the name to an empty
			// string when nothing has been saved under these keys.
			SharedPreferences settings = activity.getSharedPreferences("DATOS_COMPTES", 0);
			this.id_cuenta_actual =  settings.getString("id_cuenta", "-1");
			this.nombre_cuenta_actual = settings.getString("nombre_cuenta", "");
			// Always starts false. Only Slider_crear can switch it on, and only in MENU_CUENTA_NEW
			// mode.
			info_ventana_redireccion = false;
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(this.TAG, e, "Slider_configuration", this.context);
		}
	}
	
	@SuppressLint("NewApi")
	public void Slider_crear() 
	{
		try{
			
			// Everything below requires an action bar: the icon, the title, the up affordance and
			// the drawer list itself.
			if (this.actionBar != null) 
			{
				// The list is recreated on each call, so calling Slider_crear again replaces the
				// entries instead of appending duplicates. The listener then reads the new list.
				navDrawerItems = new ArrayList<SliderDrawerItem>();
				actionBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actionbar_background));

				// These defaults are kept when the host's class name matches none of the branches
				// below. The title then shows the app name and version string.
				int icono_activity = R.drawable.ic_launcher;
				int icono_info = R.drawable.ic_launcher_maco;
				String texto_info = context.getResources().getString(R.string.Nombre_y_version);
				
				// The comparisons below use the name relative to the application package, as
				// returned by getLocalClassName. Example: a host named Buscar_moviments gets the
				// buscar icon in the action bar, buscar_gran in the header item and the
				// GENERAL_Buscar text.
				String nombre_activity = activity.getLocalClassName();

				if (nombre_activity.equals("Adjuntos_admin") )
				{ icono_activity =  R.drawable.boton_attach; icono_info = R.drawable.boton_attach_gran; texto_info = context.getResources().getString(R.string.Moviments_anadir_admin_adjuntos); }
				else if (nombre_activity.equals("Buscar_moviments") )
				{ icono_activity =  R.drawable.buscar; icono_info = R.drawable.buscar_gran; texto_info = context.getResources().getString(R.string.GENERAL_Buscar); }
				else if (nombre_activity.equals("Categorias_admin") || nombre_activity.equals("Categorias_anadir"))
				{ icono_activity =  R.drawable.category; icono_info = R.drawable.category_gran; texto_info = context.getResources().getString(R.string.Presupuestos_anadir_filtro_categorias); }
				else if (nombre_activity.equals("ComptesActivity"))
				{ icono_activity =  R.drawable.boton_add_account; icono_info = R.drawable.boton_add_account_gran; texto_info = context.getResources().getString(R.string.Comptes_disponibles); }
				else if (nombre_activity.equals("Compras_integradas"))
				{ icono_activity =  R.drawable.licence_icon_64; icono_info = R.drawable.licence_icon_64; texto_info = context.getResources().getString(R.string.Compras_integradas_licencia); }
				else if (nombre_activity.equals("Cupones_admin") || nombre_activity.equals("Cupones_anadir"))
				{ icono_activity =  R.drawable.coupon_icon; icono_info = R.drawable.coupon_icon_gran; texto_info = context.getResources().getString(R.string.Cupones_admin_cupones); }
				else if (nombre_activity.equals("Deudas_admin") || nombre_activity.equals("Deudas_editar"))
				{ icono_activity =  R.drawable.pedir; icono_info = R.drawable.pedir_gran; texto_info = context.getResources().getString(R.string.MenuPrincipal_deutes_admin); }
				else if (nombre_activity.equals("Moviments_calendario"))
				{ icono_activity =  R.drawable.calendar; icono_info = R.drawable.calendar_maco; texto_info = context.getResources().getString(R.string.Moviments_calendario_con_movimientos); }
				else if (nombre_activity.equals("Estadisticas_menu") || nombre_activity.equals("Estadisticas_opciones") || nombre_activity.equals("Estadisticas_resumen"))
				{ icono_activity =  R.drawable.pie_grafic; icono_info = R.drawable.pie_grafic; texto_info = context.getResources().getString(R.string.MenuPrincipal_estadisticas); }
				else if (nombre_activity.equals("Formas_de_pago_admin") || nombre_activity.equals("Formas_de_pago_anadir"))
				{ icono_activity =  R.drawable.icono_tarjeta_credito_3; icono_info = R.drawable.icono_tarjeta_credito_3_gran; texto_info = context.getResources().getString(R.string.Moviments_anadir_forma_de_pago); }
				else if (nombre_activity.equals("Lista_Compras_Listas") || nombre_activity.equals("Lista_Compras_Valores"))
				{ icono_activity =  R.drawable.menu_lista_compras; icono_info = R.drawable.menu_lista_compras_gran; texto_info = context.getResources().getString(R.string.Menu_cuenta_lista_de_compras); }
				else if (nombre_activity.equals("Moviments_admin") || nombre_activity.equals("Moviments_anadir"))
				{ icono_activity =  R.drawable.money; icono_info = R.drawable.money_gran; texto_info = context.getResources().getString(R.string.Moviments_admin_tab_gastos_e_ingresos); }
				else if (nombre_activity.equals("Menu_cuenta_new"))
				{ icono_activity =  R.drawable.ic_launcher; icono_info = R.drawable.ic_launcher_maco; texto_info = this.nombre_cuenta_actual; }
				else if (nombre_activity.equals("Moviments_transferencia_anadir"))
				{ icono_activity =  R.drawable.boton_transferencia; icono_info = R.drawable.boton_transferencia_gran; texto_info = context.getResources().getString(R.string.Demostracion1_caracteristica11); }
				else if (nombre_activity.equals("Repeticiones_ver"))
				{ icono_activity =  R.drawable.money_repeat; icono_info = R.drawable.money_repeat; texto_info = context.getResources().getString(R.string.REPETICIONES_Ver_titulo); }
				else if (nombre_activity.equals("Objetivos_admin") || nombre_activity.equals("Objetivos_anadir"))
				{ icono_activity =  R.drawable.objective; icono_info = R.drawable.objective_gran; texto_info = context.getResources().getString(R.string.GENERAL_Objetivos); }
				else if (nombre_activity.equals("Presupuestos_admin") || nombre_activity.equals("Presupuestos_anadir"))
				{ icono_activity =  R.drawable.presupuesto; icono_info = R.drawable.presupuesto_gran; texto_info = context.getResources().getString(R.string.Moviments_admin_tab_presupuestos); }
				
				
				// A null tipo throws here. The outer catch logs it, and the drawer is left without
				// an adapter or listener.
				if (this.tipo.equals("COMPTES"))
				{
					// setIcon with a Drawable needs API 14. On API 11 to 13 the action bar keeps
					// its default icon and title, but the drawer is still built.
					if(Build.VERSION.SDK_INT >= 14)
					{
						actionBar.setIcon(context.getResources().getDrawable(icono_activity));
						actionBar.setTitle(texto_info);
					}

					// The first entry repeats the window's icon and title. In this mode
					// info_ventana_redireccion stays false, so tapping it only closes the drawer.
					navDrawerItems.add(new SliderDrawerItem("INFO_VENTANA", texto_info,  icono_info));
					navDrawerItems.add(new SliderDrawerItem("CREAR_CUENTA",context.getResources().getString(R.string.ComptesActivity_Crear_cuenta), R.drawable.boton_add_account));
					navDrawerItems.add(new SliderDrawerItem ("TUTORIALS", context.getResources().getString(R.string.GENERAL_Tutoriales), R.drawable.help));
					navDrawerItems.add(new SliderDrawerItem("BACKUP_OPTIONS",context.getResources().getString(R.string.Backups_admin_backups_metodos), R.drawable.shield_health));
					navDrawerItems.add(new SliderDrawerItem("RESTAURAR_BACKUP",context.getResources().getString(R.string.MenuPrincipal_opciones_restaurar_backup), R.drawable.boton_restaurar));
					navDrawerItems.add(new SliderDrawerItem ("OPCIONES_PROGRAMA", context.getResources().getString(R.string.Opciones_programa), R.drawable.options));
					navDrawerItems.add(new SliderDrawerItem ("INFORMACION", context.getResources().getString(R.string.GENERAL_Explicacion_del_programa), R.drawable.info));
					navDrawerItems.add(new SliderDrawerItem ("LICENCIA", context.getResources().getString(R.string.Compras_integradas_licencia), R.drawable.licence_icon_64));
					// Passes 1 where other items pass a drawable id, and the trailing comment
					// marks it as a header. Its SEPARADOR type matches no branch in the listener,
					// so a tap only closes the drawer.
					navDrawerItems.add(new SliderDrawerItem ("SEPARADOR", context.getResources().getString(R.string.MenuPrincipal_soporte_e_info), 1)); // HEADER
					navDrawerItems.add(new SliderDrawerItem ("MAIL_SOPORTE", context.getResources().getString(R.string.Backups_admin_backups_email), R.drawable.mail));
					navDrawerItems.add(new SliderDrawerItem ("WINDOWS_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_program), R.drawable.windows));
					navDrawerItems.add(new SliderDrawerItem ("FACEBOOK_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_facebook_page), R.drawable.facebook));
					navDrawerItems.add(new SliderDrawerItem ("TWITTER_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_twitter_page), R.drawable.twitter));
					navDrawerItems.add(new SliderDrawerItem ("GPLUS_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_gplus_page), R.drawable.google_plus));
					navDrawerItems.add(new SliderDrawerItem ("CONTACTO", context.getResources().getString(R.string.Contacto), R.drawable.boton_usuario));
				}
				else if(this.tipo.equals("MENU_CUENTA_NEW"))
				{
					// When any screen other than the account menu hosts this mode, the header item
					// becomes a way back to the account's main menu.
					if (!nombre_activity.equals("Menu_cuenta_new"))
						this.info_ventana_redireccion = true;
					// The counts start at zero, so if the query below fails the optional items are
					// still added, just without a counter, and TRANSFERENCIA is left out.
					int cant_deudas = 0;
					int cant_cupones = 0;
					int cant_lista_compras = 0;
					int cant_presupuestos = 0;
					int cant_comptes = 0;
					int cant_objetivos = 0;
					Cursor cursor = null;
					try
					{
						// Only the number of rows from the account query is used. It decides
						// whether a transfer between accounts is offered.
						cursor = bd.COMPTES_obtener_todas("", "", true, "", "", "Slider_configuration");
						if (cursor!=null)
						{   
							// moveToFirst is false on an empty cursor, so cant_comptes stays 0
							// when there are no accounts.
							if(cursor.moveToFirst() && cursor.getCount() > 0)
							{
								cant_comptes = cursor.getCount();
							}
						}
						// The returned array is read by position: 0 debts, 1 coupons, 2 budgets, 3
						// shopping lists, 4 objectives. If one parse fails, the counts before it
						// keep their parsed values and the later ones stay 0.
						String[] cant_todo = Mis_funciones.CONTAR_DATOS_OBTENIDOS(context, bd, this.id_cuenta_actual);
						cant_deudas = Integer.parseInt(cant_todo[0]);
						cant_cupones = Integer.parseInt(cant_todo[1]);
						cant_presupuestos = Integer.parseInt(cant_todo[2]);
						cant_lista_compras = Integer.parseInt(cant_todo[3]);
						cant_objetivos = Integer.parseInt(cant_todo[4]);
					}
					catch(Exception e)
					{
						Mis_funciones.Registrar_error(this.TAG, e, "Slider_configuration cursor", context); 
					}	
					
					// The cursor is closed outside the try block, so it is released even when the
					// count lookup threw. It is still null if the query itself failed.
					if (cursor != null)
						cursor.close();
					
					if(Build.VERSION.SDK_INT >= 14)
					{
						actionBar.setIcon(context.getResources().getDrawable(icono_activity));
						actionBar.setTitle(texto_info);
					}
					
					navDrawerItems.add(new SliderDrawerItem ("INFO_VENTANA", texto_info, icono_info));
					navDrawerItems.add(new SliderDrawerItem ("ESTADISTICAS", context.getResources().getString(R.string.MenuPrincipal_estadisticas), R.drawable.pie_grafic));
					navDrawerItems.add(new SliderDrawerItem("CATEGORIES",context.getResources().getString(R.string.MenuPrincipal_administrar_categorias), R.drawable.category));	
					navDrawerItems.add(new SliderDrawerItem("FORMAS_DE_PAGO",context.getResources().getString(R.string.Moviments_anadir_forma_de_pago), R.drawable.icono_tarjeta_credito_3));
					navDrawerItems.add(new SliderDrawerItem("GASTOS_E_INGRESOS",context.getResources().getString(R.string.MenuPrincipal_moviments_admin_corto), R.drawable.money));
					navDrawerItems.add(new SliderDrawerItem("GASTOS_E_INGRESOS_ANADIR",context.getResources().getString(R.string.Menu_cuenta_new_anadir_gasto_o_ingreso), R.drawable.boton_anadir_dinero_2));
					navDrawerItems.add(new SliderDrawerItem ("REPETICIONES_ACTIVAS",context.getResources().getString(R.string.REPETICIONES_Ver_titulo), R.drawable.money_repeat));
					// A transfer needs at least two accounts. For example, cant_comptes 1 omits
					// the item and moves every later entry up one position. That is harmless
					// because the listener reads the same list.
					if (cant_comptes > 1)
						navDrawerItems.add(new SliderDrawerItem("TRANSFERENCIA",context.getResources().getString(R.string.Moviments_transferencia_anadir_titulo), R.drawable.boton_transferencia));	
					
					// The five-argument constructor adds a counter shown with the item. For
					// example, 3 budgets pass true and "3". A zero count uses the plain
					// three-argument form.
					if (cant_presupuestos > 0)
						navDrawerItems.add(new SliderDrawerItem("PRESUPUESTOS",context.getResources().getString(R.string.Moviments_admin_tab_presupuestos), R.drawable.presupuesto, true,  Integer.toString(cant_presupuestos) ));
					else
						navDrawerItems.add(new SliderDrawerItem("PRESUPUESTOS",context.getResources().getString(R.string.Moviments_admin_tab_presupuestos), R.drawable.presupuesto));	
					
					if (cant_objetivos > 0)
						navDrawerItems.add(new SliderDrawerItem("OBJETIVOS", context.getResources().getString(R.string.GENERAL_Objetivos), R.drawable.objective, true,  Integer.toString(cant_objetivos) ));
					else
						navDrawerItems.add(new SliderDrawerItem("OBJETIVOS", context.getResources().getString(R.string.GENERAL_Objetivos), R.drawable.objective));
					
					if (cant_deudas > 0)
						navDrawerItems.add(new SliderDrawerItem("DEUDAS", context.getResources().getString(R.string.MenuPrincipal_deutes_admin_corto), R.drawable.pedir, true,  Integer.toString(cant_deudas)));
					else
						navDrawerItems.add(new SliderDrawerItem("DEUDAS", context.getResources().getString(R.string.MenuPrincipal_deutes_admin_corto), R.drawable.pedir));
					
					if (cant_cupones > 0)
						navDrawerItems.add(new SliderDrawerItem("CUPONES", context.getResources().getString(R.string.Cupones_admin_cupones), R.drawable.coupon_icon, true,  Integer.toString(cant_cupones)));
					else
						navDrawerItems.add(new SliderDrawerItem("CUPONES", context.getResources().getString(R.string.Cupones_admin_cupones), R.drawable.coupon_icon));
					
					if (cant_lista_compras > 0)
						navDrawerItems.add(new SliderDrawerItem("LISTA_COMPRAS", context.getResources().getString(R.string.Menu_cuenta_lista_de_compras), R.drawable.menu_lista_compras, true,  Integer.toString(cant_lista_compras)));
					else
						navDrawerItems.add(new SliderDrawerItem("LISTA_COMPRAS", context.getResources().getString(R.string.Menu_cuenta_lista_de_compras), R.drawable.menu_lista_compras));						
						
					navDrawerItems.add(new SliderDrawerItem("BUSCAR",context.getResources().getString(R.string.GENERAL_Buscar), R.drawable.buscar));
					navDrawerItems.add(new SliderDrawerItem("CALENDARIO",context.getResources().getString(R.string.Moviments_calendario_con_movimientos), R.drawable.calendar));
					
					// The header for the options section uses the same 1-argument form as the
					// other SEPARADOR entries.
					navDrawerItems.add(new SliderDrawerItem ("SEPARADOR",context.getResources().getString(R.string.MenuPrincipal_encabezado_opciones), 1)); // HEADER
						
					navDrawerItems.add(new SliderDrawerItem ("EDITAR_CUENTA",context.getResources().getString(R.string.MenuPrincipal_opciones_editar_cuenta), R.drawable.usuario));
					navDrawerItems.add(new SliderDrawerItem("CREAR_CUENTA",context.getResources().getString(R.string.ComptesActivity_Crear_cuenta), R.drawable.boton_add_account));
					navDrawerItems.add(new SliderDrawerItem ("TUTORIALS", context.getResources().getString(R.string.GENERAL_Tutoriales), R.drawable.help));
					navDrawerItems.add(new SliderDrawerItem("BACKUP_OPTIONS",context.getResources().getString(R.string.Backups_admin_backups_metodos), R.drawable.shield_health));
					navDrawerItems.add(new SliderDrawerItem("RESTAURAR_BACKUP",context.getResources().getString(R.string.MenuPrincipal_opciones_restaurar_backup), R.drawable.boton_restaurar));
					navDrawerItems.add(new SliderDrawerItem("EXPORTAR_CSV",context.getResources().getString(R.string.MenuOpciones_opciones_export_to_csv_excel), R.drawable.excel));
					navDrawerItems.add(new SliderDrawerItem ("OPCIONES_PROGRAMA", context.getResources().getString(R.string.Opciones_programa), R.drawable.options));
					navDrawerItems.add(new SliderDrawerItem ("INFORMACION", context.getResources().getString(R.string.GENERAL_Explicacion_del_programa), R.drawable.info));
					navDrawerItems.add(new SliderDrawerItem ("LICENCIA", context.getResources().getString(R.string.Compras_integradas_licencia), R.drawable.licence_icon_64));
					navDrawerItems.add(new SliderDrawerItem ("SEPARADOR", context.getResources().getString(R.string.MenuPrincipal_soporte_e_info), 1)); // HEADER
					navDrawerItems.add(new SliderDrawerItem ("MAIL_SOPORTE", context.getResources().getString(R.string.Backups_admin_backups_email), R.drawable.mail));
					navDrawerItems.add(new SliderDrawerItem ("WINDOWS_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_program), R.drawable.windows));
					navDrawerItems.add(new SliderDrawerItem ("FACEBOOK_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_facebook_page), R.drawable.facebook));
					navDrawerItems.add(new SliderDrawerItem ("TWITTER_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_twitter_page), R.drawable.twitter));
					navDrawerItems.add(new SliderDrawerItem ("GPLUS_SOPORTE", context.getResources().getString(R.string.Menu_cuenta_new_windows_gplus_page), R.drawable.google_plus));
					navDrawerItems.add(new SliderDrawerItem ("CONTACTO", context.getResources().getString(R.string.Contacto), R.drawable.boton_usuario));
				}

				// Both the listener and the adapter refer to the navDrawerItems list built above.
				// Positions the adapter reports therefore index straight into it.
				mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
				
				adapter = new SliderDrawerListAdapter(context, navDrawerItems);
				mDrawerList.setAdapter(adapter);
				// Shows the up affordance so the home icon can toggle the drawer.
				// setHomeButtonEnabled exists only from API 14.
				actionBar.setDisplayHomeAsUpEnabled(true);
				if(Build.VERSION.SDK_INT >= 14)
					actionBar.setHomeButtonEnabled(true);
			}
			else
			{
				// Without an action bar, no items, adapter or listener are attached, so the drawer
				// list stays empty and taps are not handled.
				Log.d(TAG, "SIN ACTIONBAR!!");
			}
			
		}
		catch ( Exception e)
		{
			// Any exception aborts the remaining setup. For example, a failure while adding items
			// leaves the adapter unset.
			Mis_funciones.Registrar_error(this.TAG, e, "Slider_crear", context);
		}
	}
	
	
	/**
	 * Dispatches on the tapped item's type key rather than on its position, so items can be added,
	 * reordered or hidden without changing this code.
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			try{
				// The position from the ListView indexes navDrawerItems directly. A type key that
				// matches no branch, such as SEPARADOR, falls through to closing the drawer.
				SliderDrawerItem item_activo = navDrawerItems.get(position);
				String tipo = item_activo.getTipo();
				
				if( tipo.equals("INFORMACION"))
				{
					// Most in-app items follow the same sequence: mark the row checked, start the
					// target activity, and finish the host only when acabar_activity is true.
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Demostracion_1.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("CONTACTO"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Contacto.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("LICENCIA"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Compras_integradas.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("CREAR_CUENTA"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					// Opens the account editor without an ID_EDITAR extra. EDITAR_CUENTA below
					// opens the same class with the current id.
					Intent intent = new Intent(activity, Comptes_Editar_Activity.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("TRANSFERENCIA"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Moviments_transferencia_anadir.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("CALENDARIO"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Moviments_calendario.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("EDITAR_CUENTA"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Comptes_Editar_Activity.class);
					// Passes the current account id so the editor loads that account. This is "-1"
					// when preferences hold no account.
					intent.putExtra("ID_EDITAR", id_cuenta_actual);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("ESTADISTICAS"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Estadisticas_menu.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("GASTOS_E_INGRESOS"))
				{
					// Movements need at least one category. With zero categories a long toast
					// explains this, nothing is launched, and the drawer still closes below.
					int total_categorias = bd.CATEGORIES_cantidadFilas(context);
					if (total_categorias > 0)
					{
						mDrawerList.setItemChecked(position, true);
						mDrawerList.setSelection(position);
						Intent intent = new Intent(activity, Moviments_admin.class);
						activity.startActivity(intent);
						if(acabar_activity)
							activity.finish();
					}
					else
						Toast.makeText(context, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
				}
				else if( tipo.equals("REPETICIONES_ACTIVAS"))
				{
					int total_categorias = bd.CATEGORIES_cantidadFilas(context);
					if (total_categorias > 0)
					{
						mDrawerList.setItemChecked(position, true);
						mDrawerList.setSelection(position);
						Intent intent = new Intent(activity, Repeticiones_ver.class);
						activity.startActivity(intent);
						if(acabar_activity)
							activity.finish();
					}
					else
						Toast.makeText(context, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
				}
				else if( tipo.equals("EXPORTAR_CSV"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Exportar_csv.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("MAIL_SOPORTE"))
				{
					// The mail subject is the app prefix followed by today's date as formatted by
					// Formato_fecha_visual.
					String fecha_actual = Mis_funciones.Formato_fecha_visual(Calendar.getInstance(), "", true, "FECHA"); // Coger fecha actual
					 String subject = "MoneyMe " + fecha_actual;
	                
	                 //Send Intent
	                Intent i = new Intent(android.content.Intent.ACTION_SEND);
	                i.setType("plain/text");
	                // EXTRA_EMAIL takes an array of recipients, here a single address.
	                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
	                i.putExtra(Intent.EXTRA_SUBJECT, subject);
	                // The chooser lets the user pick a mail app. The host is never finished for
	                // this item, whatever acabar_activity is.
	                activity.startActivity(Intent.createChooser(i,"E-mail"));
				}	
				else if( tipo.equals("WINDOWS_SOPORTE"))
				{
					// External links only fire a VIEW intent. They neither check the row nor
					// finish the host.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/MoneyMe"));
					activity.startActivity(intent);
				}	
				else if( tipo.equals("FACEBOOK_SOPORTE"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleVendor"));
					activity.startActivity(intent);
				}	
				else if( tipo.equals("OPCIONES_PROGRAMA"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Opciones_generales.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("TWITTER_SOPORTE"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleVendor"));
					activity.startActivity(intent);
				}	
				else if( tipo.equals("GPLUS_SOPORTE"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000"));
					activity.startActivity(intent);
				}	
				else if( tipo.equals("GASTOS_E_INGRESOS_ANADIR"))
				{
					int total_categorias = bd.CATEGORIES_cantidadFilas(context);
					if (total_categorias > 0)
					{
						mDrawerList.setItemChecked(position, true);
						mDrawerList.setSelection(position);
						Intent intent = new Intent(activity, Moviments_anadir.class);
						activity.startActivity(intent);
						if(acabar_activity)
							activity.finish();
					}
					else
						Toast.makeText(context, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
				}
				else if( tipo.equals("DEUDAS"))
				{
					// Debts and coupons share the same category requirement and toast as movements
					// and repetitions.
					int total_categorias = bd.CATEGORIES_cantidadFilas(context);
					if (total_categorias > 0)
					{
						mDrawerList.setItemChecked(position, true);
						mDrawerList.setSelection(position);
						Intent intent = new Intent(activity, Deudas_admin.class);
						activity.startActivity(intent);
						if(acabar_activity)
							activity.finish();
					}
					else
						Toast.makeText(context, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();	
				}
				else if( tipo.equals("CUPONES"))
				{
					int total_categorias = bd.CATEGORIES_cantidadFilas(context);
					if (total_categorias > 0)
					{
						mDrawerList.setItemChecked(position, true);
						mDrawerList.setSelection(position);
						Intent intent = new Intent(activity, Cupones_admin.class);
						activity.startActivity(intent);
						if(acabar_activity)
							activity.finish();
					}
					else
						Toast.makeText(context, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();	
				}
				else if( tipo.equals("LISTA_COMPRAS"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Lista_Compras_Listas.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("CATEGORIES"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Categorias_admin.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("PRESUPUESTOS"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Presupuestos_admin.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("OBJETIVOS"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Objetivos_admin.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("BUSCAR"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Buscar_moviments.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("TUTORIALS"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Tutoriales.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("BACKUP_OPTIONS"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Backups_admin.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("RESTAURAR_BACKUP"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Backups_restaurar.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("FORMAS_DE_PAGO"))
				{
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					Intent intent = new Intent(activity, Formas_de_pago_admin.class);
					activity.startActivity(intent);
					if(acabar_activity)
						activity.finish();
				}
				else if( tipo.equals("INFO_VENTANA"))
				{
					// Only acts when the header was made clickable in Slider_crear. Otherwise the
					// tap falls through to closing the drawer.
					if (info_ventana_redireccion)
					{
						mDrawerList.setItemChecked(position, true);
						mDrawerList.setSelection(position);
						
						// Reads the account's chosen menu style from the options table, keyed by
						// the current account id.
						String menu_escogido = bd.OPCIONS_obtener_campo("MENU_ESTILO", id_cuenta_actual, "op_dato1_str", "Slider_configuration");
						if (Build.VERSION.SDK_INT >= 11)
				        { 
				        	// A null or empty value, or MENU_ESTADISTICAS, opens Menu_cuenta_new.
				        	// Any other value opens Menu_Activity. Below API 11, Menu_Activity is
				        	// always used.
				        	if(menu_escogido == null || menu_escogido.equals("")  || menu_escogido.equals("MENU_ESTADISTICAS"))
							{
								Intent intent = new Intent(activity, Menu_cuenta_new.class);	
								activity.startActivity(intent);
							}
							else // MENU NORMAL
							{
								Intent intent = new Intent(activity, Menu_Activity.class);	
								activity.startActivity(intent);
							}  
				        }
						else // MENU NORMAL
						{
							Intent intent = new Intent(activity, Menu_Activity.class);	
							activity.startActivity(intent);
						}
						// Unlike the other branches, this one always finishes the host, regardless
						// of acabar_activity.
						activity.finish();
					}
				}

				// Runs after every branch, including unmatched types and the category toast. An
				// exception inside a branch skips it, so the drawer stays open.
				mDrawerLayout.closeDrawer(mDrawerList);
				// Clears the check set in the branch above, so no row stays highlighted the next
				// time the drawer opens.
				mDrawerList.setItemChecked(position, false);
			}
			catch ( Exception e)
			{
				// Exceptions from the database calls or from starting an activity end here and are
				// logged, not rethrown.
				Mis_funciones.Registrar_error(TAG, e, "Slider Configration", context);
			}
		}
	}
	
}
