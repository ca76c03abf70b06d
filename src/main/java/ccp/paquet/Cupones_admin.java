/*
 * Lists the coupons of the current account in a grid. It reads the account id and the currency
 * symbol from the DATOS_COMPTES preferences, and closes the screen when no account is stored.
 * Cargar_grid_cupones asks the database helper for coupons, passing the checkbox state as the
 * second argument. It binds the rows through a SimpleCursorAdapter with a custom ViewBinder, then
 * swaps the new cursor in and closes the old one. onResume reloads the grid and shows or loads the
 * ad banner, and toggling the checkbox reloads the grid too. The add button, the action bar add
 * item and a tapped cell all open Cupones_anadir, the tapped cell also passing the coupon id.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class Cupones_admin extends Activity 
{
	 // MENU 
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private FrameLayout mDrawerFrame;
	private ActionBarDrawerToggle mDrawerToggle;
	
	private AdView adView;

	SharedPreferences settings;
	String package_name;
	
	Context contexto_general;
	ImageButton boton_anadir;
	ImageButton boton_help;
	CheckBox check_mostrar_utilizadas;
	GridView grid;
	TextView info_text;
	
	/**
	 * Account id from preferences. The value -1 means none is stored and makes onCreate finish the
	 * activity.
	 */
	String id_cuenta;
	String TAG = "MoneyMe_cupones_admin";
	/**
	 * Only one of moneda_antes and moneda_despues receives the symbol and the other stays empty,
	 * so writing antes + value + despues puts the symbol on the configured side.
	 */
	String moneda_despues = "";
	String moneda_antes = "";
	String moneda_general = "";
	
	DatabaseClass bd = null;
	
	/**
	 * Cursor bound to the grid adapter. It must stay open while the adapter uses it, and is closed
	 * when replaced or in onDestroy.
	 */
	Cursor cursor = null;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		try 
		{
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
		
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cupones_admin);
				
			contexto_general = getApplicationContext();
			package_name = contexto_general.getPackageName();
			
			info_text = (TextView) findViewById(R.id.Cupones_admin_info_text);
			grid = (GridView) findViewById(R.id.Cupones_admin_grid);
			boton_anadir = (ImageButton) findViewById(R.id.Cupones_admin_boton_anadir_cupon);
			boton_help = (ImageButton) findViewById(R.id.Cupones_admin_boton_info);
			
			check_mostrar_utilizadas = (CheckBox) findViewById(R.id.Cupones_admin_check_mostrar_usados);
			
			// Mode 0 is MODE_PRIVATE.
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			id_cuenta = settings.getString("id_cuenta", "-1");
			// Example: pos_moneda DELANTE and moneda € give moneda_antes € and an empty
			// moneda_despues. Any other value, including the default 0, puts the symbol after the
			// number.
			if(settings.getString("pos_moneda", "0").equals("DELANTE"))
				moneda_antes = settings.getString("moneda", "$");
			else
				moneda_despues = settings.getString("moneda", "$");
			moneda_general = settings.getString("moneda", "$");
			
			// finish does not return, so the rest of onCreate still runs for a missing account.
			if(id_cuenta.equals("-1"))
				finish();
			
			adView = (AdView) this.findViewById(R.id.ad_cupones_admin);
			
			TextView TextView_cupones_titulo = (TextView) findViewById(R.id.Cupones_admin_titulo);
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_cupones_titulo);
		}
		catch (Exception ex) 
		{
			Mis_funciones.Registrar_error(TAG, ex, "OnCreate ", contexto_general);
		}
		
		//########SLIDER 
			try
			{
				mDrawerLayout = (DrawerLayout) findViewById(R.id.Cupones_admin_drawer_layout);
			    mDrawerList = (ListView) findViewById(R.id.Cupones_admin_list_slidermenu);
			    mDrawerFrame = (FrameLayout) findViewById(R.id.Cupones_admin_frame_container);

			    // The drawer and its toggle are built only on Honeycomb (API 11) and later. Older
			    // versions hide the drawer list and frame and leave mDrawerToggle null.
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			    {
				    String tipo = "MENU_CUENTA_NEW";
				    Slider_configuration slider_config = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout, bd, true);
				    slider_config.Slider_crear();
			            
				    // app_name serves as both the open and the close description. Registering the
				    // toggle as the drawer listener keeps the action bar icon in step with the
				    // drawer.
				    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
				    mDrawerLayout.setDrawerListener(mDrawerToggle);
			    }
			    else
			    {
			    	mDrawerList.setVisibility(View.GONE);
			    	mDrawerFrame.setVisibility(View.GONE);
			    }
		    }
		    catch(Exception ex)
		    {
				Mis_funciones.Registrar_error(TAG, ex, "Slider create", contexto_general);
		    }
		    
			// BOTONERA BOTON AÑADIR CUPON
			boton_anadir.setOnClickListener(new View.OnClickListener()
			{
			   public void onClick(View arg0) 
			   {
				    try 
				    {
						Intent intent = new Intent(arg0.getContext(),Cupones_anadir.class);
						startActivity(intent);
					}
				    catch (Exception ex) 
				    {
				    	Mis_funciones.Registrar_error(TAG, ex, "Boton_anadir click ", contexto_general);
					}
			   }
			});
			
			// MOSTRAR CUPONES USADOS
			check_mostrar_utilizadas.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
			   public void onCheckedChanged (CompoundButton compoundButton, boolean muestra_utilizadas) 
			   {
				  // The rows shown depend on the checkbox, so every change requeries the database
				  // and rebinds the grid.
				  Cargar_grid_cupones();
			   }
			});
			
		   // TOUCHED GRID
		    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		        { 
		        	try
		        	{
			            // For a cursor adapter the item is the cursor moved to that row, so _id is
			            // read from the touched coupon.
			            SQLiteCursor cr = (SQLiteCursor) parent.getItemAtPosition(position);
			            String id_grid_seleccionado = cr.getString(cr.getColumnIndex("_id"));
						bd.close();
			            
			            Intent intent = new Intent(getApplicationContext(), Cupones_anadir.class);
						// Unlike the add button, which passes no extra, this starts Cupones_anadir
						// with ID_CUPON_EDITAR set to the row id.
						intent.putExtra("ID_CUPON_EDITAR", id_grid_seleccionado);
						startActivity(intent);
		        	}
		        	catch(Exception ex)
		        	{
		        		Log.e(TAG, "Grid onItemClick " + ex.toString());
		        	}
		        }
		    });
		    
		    // BOTON HELP
			boton_help.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),Demostracion_1.class);
					intent.putExtra("VENTANA_ORIGEN", "cupones");
					// The demo screen receives both the origin cupones and DEMO_FORZADA set to
					// CUPONES.
					intent.putExtra("DEMO_FORZADA", "CUPONES");
					startActivity(intent);
				}
			});
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		// Both the helper and the last bound cursor are released here.
		if(bd != null)
			bd.close();
		if(cursor != null)
			cursor.close();
	}
	
	@Override
    protected void onResume() 
	{
		try
		{
			super.onResume();

			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// The ad and grid work run only when ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
			// Reloading on resume makes changes made in Cupones_anadir appear after returning.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this))
			{
				Variables_globales.fecha_activo = Calendar.getInstance();
				
				
				// When ads are off the banner is hidden; otherwise a fresh ad request is loaded
				// each resume.
				if(Variables_globales.MOSTRAR_ANUNCIOS == false)
				{
					adView.setVisibility(View.GONE);
				}
				else
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				
				
				Cargar_grid_cupones();
			}
		}
		catch(Exception ex)
		{
			Mis_funciones.Registrar_error(TAG, ex, "OnResume ", contexto_general);
		}
    }
	
	public void Cargar_grid_cupones()
	{
		try
		{
			// The previous cursor is kept so it is closed only after the grid has switched to the
			// new one. Closing it first would leave the grid reading a closed cursor.
			Cursor cursor_anterior = cursor;
			 // RECUPERAR DATOS
			if(check_mostrar_utilizadas.isChecked())
			{
				cursor = bd.CUPONES_obtener_todos(id_cuenta, true, false, "CUPONES_ADMIN_1");
			}
			else
			{
				cursor = bd.CUPONES_obtener_todos(id_cuenta, false, false, "CUPONES_ADMIN_2");
			}				
			
			// CARGAR EN EL GRID
			if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				info_text.setVisibility(View.GONE);
				grid.setVisibility(View.VISIBLE);
				
				// Column names pair by position with the view ids below. SimpleCursorAdapter also
				// needs the cursor to contain an _id column.
				String[] campos_bd = new String[] { "icono_cat", "cup_fabricante", "cup_fecha_expiracion", "cup_valor", "cup_cantidad" };
				int[] campos_vista = new int[] { R.id.Cupones_admin_grid_colIconoCategoria, R.id.Cupones_admin_grid_colFabricante, R.id.Cupones_admin_grid_colFechaExpedicion, R.id.Cupones_admin_grid_colValor_grande, R.id.Cupones_admin_grid_colCantidad_pequena };

				@SuppressWarnings("deprecation")
				SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.cupones_admin_grid, cursor, campos_bd, campos_vista);

				sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() 
				{
					// Returning true means the view was bound here. Returning false, for unhandled
					// columns or after an error, lets the adapter use its default binding.
					public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
					{
						// parte records which branch was running, so the error log shows where a
						// binding failed.
						double parte = 0;
						try 
						{
							// NOM FABRICANTE
							if (columnIndex == cursor.getColumnIndex("cup_fabricante")) 
							{
								parte = 3;
								TextView text = (TextView) view;
								String nom_fabricante = cursor.getString(columnIndex);
								parte = 3.1;
								// A cup_estado of 1 paints the maker name red; any other state
								// uses the default text colour.
								int estado = cursor.getInt(cursor.getColumnIndex("cup_estado"));
								
								parte = 3.2;
								text.setText(nom_fabricante);
								if(estado == 1)
									text.setTextColor(getResources().getColor(R.color.red_gradientS));
								else
									text.setTextColor(Variables_globales.color_letra_defecto);
								
								return true;
							}
							// ICONO CATEGORIA
							else if (columnIndex == cursor.getColumnIndex("icono_cat"))
							{
								 parte = 5;
						         ImageView imageView = (ImageView) view;

						         String ico_cat = cursor.getString(columnIndex);
						         // Empty or ??? icon names fall back to icono_default, as does a
						         // name with no drawable (identifier 0). If even the default is
						         // missing, the image is left unchanged.
						         if(ico_cat.equals("") || ico_cat.equals("???"))
						          ico_cat = "icono_default";

						         int id = view.getContext().getResources().getIdentifier(ico_cat, "drawable", package_name);
						         if(id == 0){
						          ico_cat = "icono_default";
						          id = view.getContext().getResources().getIdentifier(ico_cat, "drawable", package_name);
						         }
						         if(id != 0)
						          imageView.setImageDrawable(view.getContext().getResources().getDrawable(id));

						         return true;
						    }
							// FECHA EXPIRACION
							else if (columnIndex == cursor.getColumnIndex("cup_fecha_expiracion"))
							{
								parte = 9;
								TextView texto = (TextView) view;
								
								String fecha = cursor.getString(columnIndex);
								// The stored date string is reformatted with a null Calendar, then
								// prefixed with the expires-in label.
								fecha = Mis_funciones.Formato_fecha_visual(null, fecha, false, "FECHA");
							
								parte = 10;
								String texto_final = getResources().getString(R.string.Servicio_notificacion_deudas_expira_en) + " " + fecha;
								texto.setText(texto_final);
								
								return true;
							}
							// VALOR
							else if (columnIndex == cursor.getColumnIndex("cup_valor"))
							{
								parte = 11;
								TextView texto_grande = (TextView) view;
								
								// RECUPERAR MONEDA A UTILIZAR SEGON TIPUS VALOR
								String string_inicial = "";
								String string_final = "";
								// A cup_tipo_valor of MONEDA wraps the value in the account
								// currency on its configured side, while any other type string is
								// appended as a suffix. Example: value 5 with type % shows the
								// rounded 5 followed by %.
								String tipo_valor = cursor.getString(cursor.getColumnIndex("cup_tipo_valor"));
								if(tipo_valor.equals("MONEDA"))
								{
									string_final = moneda_despues;
									string_inicial = moneda_antes;
								}
								else 
								{
									string_final = tipo_valor;
								}
								
								double valor = cursor.getDouble(columnIndex);
								// The value is rounded for display to
								// Variables_globales.CANTIDAD_DECIMALES places.
								texto_grande.setText(string_inicial + Mis_funciones.Redondear_visual(valor, Variables_globales.CANTIDAD_DECIMALES) + string_final);

								return true;
							}
							// CANTIDAD
							else if (columnIndex == cursor.getColumnIndex("cup_cantidad"))
							{
								parte = 11;
								TextView texto = (TextView) view;
								texto.setText(getResources().getString(R.string.Cupones_anadir_cantidad) + ": " + cursor.getString(columnIndex));
								
								return true;
							}
						} 
						catch (Exception ex) 
						{
							Mis_funciones.Registrar_error(TAG, ex, "Grid SetView parte="+parte, contexto_general);
							return false;
						}
						return false;
					}
				});
				grid.setAdapter(sca);
			}
			else
			{
				info_text.setVisibility(View.VISIBLE);
				grid.setVisibility(View.GONE);
			}
			// It is closed only if it is a different object, so a cursor still bound to the grid
			// is never closed here.
			if(cursor_anterior != null && cursor_anterior != cursor)
				cursor_anterior.close();
		}
		catch (Exception ex)
		{
			Mis_funciones.Registrar_error(TAG, ex, "Cargar_grid_cupones ", contexto_general);
		}
	}
	
	 // ########################### MENU SLIDER ####################################
	  @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
		 try
		 {
			 super.onPostCreate(savedInstanceState);
	        
			 // mDrawerToggle is null when the drawer was not built, so syncState is skipped then.
			 if(mDrawerToggle != null)
				 mDrawerToggle.syncState();
		 }
		 catch(Exception ex)
		 {
			 Mis_funciones.Registrar_error(TAG, ex, "onPostCreate", contexto_general);
		 }
	    }
	  
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		    boolean res = true;
		    switch (item.getItemId()) 
		    {
			    // The action bar add item opens the same screen as the add button.
			    case R.id.menu_actionBar_anadir:
			    {
			    	Intent intent = new Intent(contexto_general, Cupones_anadir.class);
					startActivity(intent);
					res = super.onOptionsItemSelected(item);
					
					break;
			    }
			    default:
			    {
			    	// When the drawer toggle consumes the tap, res stays true and nothing else
			    	// runs.
			    	if (mDrawerToggle.onOptionsItemSelected(item)) 
			        {
			            break;
			        }
			    	
			        switch (item.getItemId()) {
			            // action_settings is accepted, returning true, without doing anything.
			            case R.id.action_settings:
			                break;
			            default:
			            	res = super.onOptionsItemSelected(item);
			                break;
			        }
			    	
			    	break;
			    }
		    }
	        
	        return res;
	    }

	  @Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
	            // Inflates the action bar menu that holds the add item handled in
	            // onOptionsItemSelected.
	            getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);
	            return super.onCreateOptionsMenu(menu);
		}
	  
	  @Override
		public void onBackPressed() 
		{
			// Back goes to the main menu through VOLVER_MENU_PRINCIPAL with the account id, then
			// finishes, replacing the default back behaviour.
			Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta, contexto_general, bd);	
			finish();
		}
}
