/*
 * Shows the shopping lists of the account saved in the "DATOS_COMPTES" preferences as a grid. Each
 * cell shows icon, name, notes, date, done/total item count and a computed price total. onCreate
 * reads the account id and currency placement, finds the views, builds the navigation drawer and
 * attaches click handlers. onResume calls Cargar_listas, which re-queries the lists, closes the
 * replaced cursor and binds a new adapter whose ViewBinder fills each cell. Tapping a cell opens
 * Lista_Compras_Valores with the list id. The add button and menu item open
 * Lista_Compras_list_anadir, while a cell's edit icon opens it with ID_LISTA_MOD. onDestroy closes
 * the grid cursor and the database.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Lista_Compras_Listas extends Activity{
	String TAG = "MoneyMe_Lista_C_lista";
	//datos de cursor
	Cursor cursor = null;
	DatabaseClass bd = null;
	/**
	 * "-1" is the preferences default and means no account is selected.
	 */
	String id_cuenta;
	SharedPreferences settings;
	Button boton_anadir_lista; 
	GridView grid_listas;
	TextView info_text;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private FrameLayout mDrawerFrame;
	//variables para Propiedades
	Context contexto_general;
	String package_name;
	/**
	 * Only one of moneda_antes and moneda_despues gets the currency symbol and the other stays
	 * empty. Wrapping a total as moneda_antes + amount + moneda_despues therefore puts "€" before
	 * the amount when pos_moneda is "DELANTE" and after it otherwise.
	 */
	String moneda_despues = "";
	String moneda_antes = "";
	String moneda_general = "";
	private AdView adView;
	/**
	 * Parses the stored lista_fecha as yyyy-MM-dd. Locale.US keeps parsing independent of the
	 * device language.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
		 @Override
		 protected void onCreate(Bundle savedInstanceState) {
			 try{   	   	 
				 // Created first because Mis_funciones.APLICAR_TEMA_ANDROID takes it, and that
				 // call runs before super.onCreate and setContentView.
				 bd = new DatabaseClass(this);
				 Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
				 super.onCreate(savedInstanceState);
				 setContentView(R.layout.lista_compras_lista);
				 contexto_general = getApplicationContext();
				 package_name = (contexto_general.getPackageName());
				//preparar anuncio
					adView = (AdView) findViewById(R.id.ad_lista_listas);
				 //recogemos datos
				 boton_anadir_lista = (Button)findViewById(R.id.Lista_Compras_Listas_anadir_lista);
				 grid_listas = (GridView)findViewById(R.id.Lista_Compras_listas_grid);
				 info_text = (TextView)findViewById(R.id.Lista_Compras_listas_info_text);
				 //Pillamos valores guardados de la cuenta
				 settings = getSharedPreferences("DATOS_COMPTES", 0);
				 id_cuenta=settings.getString("id_cuenta", "-1");
				 //para ver donde se pone la moneda
				 if(settings.getString("pos_moneda", "0").equals("DELANTE")){
					 moneda_antes=settings.getString("moneda", "$");
				 }else{
					 moneda_despues=settings.getString("moneda", "$");
				 }
				 //sacamos la moneda genérica (para los letreros)
				 moneda_general = settings.getString("moneda", "$");				 
				//Si no tenemos cuenta, volvemos a la página que nos manda
				 if(id_cuenta.equals("-1")){
					 // finish() only requests closing. The rest of onCreate, including the
					 // listeners below, still runs.
					 finish();
				 }
				 //Cambiar tipo letra a la cabecera
				 TextView TextView_lista_compras_titulo = (TextView)findViewById(R.id.Lista_Compras_titulo);
				 Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_lista_compras_titulo);
			 }
			 catch(Exception e){
				 // A failure here is logged and onCreate continues into the drawer setup with
				 // whatever fields were assigned.
				 Mis_funciones.Registrar_error(TAG, e, "onCreate ", contexto_general); 
			 }
			 /***** Slider code ******/
				 try{
						mDrawerLayout = (DrawerLayout) findViewById(R.id.Lista_compras_lista_drawer_layout);
						mDrawerList = (ListView) findViewById(R.id.Lista_compras_lista_list_slidermenu);
						mDrawerFrame = (FrameLayout) findViewById(R.id.Lista_compras_lista_frame_container);
						// The drawer and its toggle are built only on API 11 and above. Below
						// that, the drawer views are hidden and mDrawerToggle stays null, which
						// onPostCreate checks.
						if (Build.VERSION.SDK_INT >= 11) {
				        	String tipo = "MENU_CUENTA_NEW";
				        	Slider_configuration slider_config = new Slider_configuration(tipo,this,mDrawerList,mDrawerLayout,bd, true);
				         	slider_config.Slider_crear();
				         	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				         			R.string.app_name, R.string.app_name);
				         	mDrawerLayout.setDrawerListener(mDrawerToggle);
				        }else{
				        	mDrawerList.setVisibility(View.GONE);
				        	mDrawerFrame.setVisibility(View.GONE);
				    	}
				 } catch (Exception e) {
					 Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general); 
				 }
			 /***************************/
				 boton_anadir_lista.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), Lista_Compras_list_anadir.class);
						startActivity(intent);
					}
				 });
				 grid_listas.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			            @Override
			            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id){
			            	try{
			            		// For a SimpleCursorAdapter, the item is its cursor moved to pos.
			            		// The row's _id column becomes the ID_LISTA extra.
			            		SQLiteCursor cr = (SQLiteCursor)adapterView.getItemAtPosition(pos);
				                String id_grid_seleccionado = cr.getString(cr.getColumnIndex("_id"));
				                Intent intent = new Intent(view.getContext(), Lista_Compras_Valores.class);
				                intent.putExtra("ID_LISTA", id_grid_seleccionado);
								startActivity(intent);
			            	} catch (Exception ex ){
			                    Mis_funciones.Registrar_error(TAG,ex,"Grid onItemClick",contexto_general);
			                }     
			             }
			         });
		 }
		 
		 /**
		  * Runs on every return to this activity, so lists changed in other screens are re-read.
		  */
		 @Override
		 protected void onResume() {
			 try{
				 super.onResume();
			 	 //Notificación de servicio
	             Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
	             // The timestamp, the ad and the grid reload all happen only when
	             // Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
	             if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){
					 //Guardar fecha actual
					 Variables_globales.fecha_activo=Calendar.getInstance();
					 // A new AdRequest is built and loaded on each qualifying resume, unless
					 // MOSTRAR_ANUNCIOS hides the ad view.
					 if(!Variables_globales.MOSTRAR_ANUNCIOS) {
						 adView.setVisibility(View.GONE);
					 } else {
							//ANUNCIOS ADD MOB
							//crear variable anuncio y cargar anuncio
							AdRequest adRequest = new AdRequest.Builder().build();
							adView.loadAd(adRequest);
					 }
					 //PARA CARGAR
					 Cargar_listas();
				 }
			 } catch (Exception e) {
				 Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general); 			
			 }
			 
		 }
		 
		 /**
		  * Queries the account's lists and rebinds the grid with a fresh SimpleCursorAdapter. With
		  * no rows, or a null cursor, it hides the grid and shows info_text instead.
		  */
		 public void Cargar_listas(){
			 try{
				 // The previous cursor is held so it can be closed once the new query has replaced
				 // it in the field.
				 Cursor cursor_anterior = cursor;
				 cursor = bd.LISTA_COMPRAS_Obtener(id_cuenta,"");
				 if(cursor_anterior != null){
					 cursor_anterior.close();
				 }
				 //Si tenemos, borramos el label de info, mostrar grid
		         if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0) {   
		        	 info_text.setVisibility(View.GONE);
		        	 grid_listas.setVisibility(View.VISIBLE);
			         // Matched position by position with the view id array below. For example,
			         // "_id" goes to colId and "lista_fecha" goes to colFecha, so both arrays must
			         // stay in the same order.
			         String[] campos_bd = new String[] {"_id","lista_icono","lista_nombre","lista_notas","lista_fecha"};
			         //cargar datos
			         SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.lista_compras_lista_grid,cursor,campos_bd,new int[] {
			        		 R.id.Lista_compras_lista_grid_colId,
			        		 R.id.Lista_compras_lista_grid_icono,
			        		 R.id.Lista_compras_lista_grid_colNombre,
			        		 R.id.Lista_compras_lista_grid_colNotas,
			        		 R.id.Lista_compras_lista_grid_colFecha}); 
			         // Returning true means this method filled the view. Returning false,
			         // including after a caught exception, lets SimpleCursorAdapter apply its
			         // default binding for that column, as happens for lista_nombre.
			         sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			            public boolean setViewValue(View view, final Cursor cursor,int columnIndex) {
			            	// Marks which branch was reached, and the error log includes it. A
			            	// failure in the _id branch logs "setViewValue parte=88".
			            	double parte=3; //para ir sabiendo donde paso
			            	try{
			                	String id_lista_mod; //declarar en un principio para todos
			            		//primero pillamos valor del desplegable, es solo xa poder ir por diferentes valores
			            		if (columnIndex == cursor.getColumnIndex("lista_icono")){
			            			parte=4;
			            			ImageView imagen = (ImageView) view;
				                	String nombre_drawable = cursor.getString(columnIndex);
				                	//Si el icono esta vacio, le pasamos uno genérico
				                	if(nombre_drawable.equals("") || nombre_drawable.equals("???")){
				                		nombre_drawable = "icono_default";
				                	}
				                	// getIdentifier returns 0 when no drawable has that name,
				                	// which triggers one retry with icono_default. If that is also
				                	// 0, the ImageView is left untouched.
				                	int id_drawable = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);
				                	//en caso de que por error no tenga imagen, le ponemos la de desconocido
				                	if(id_drawable == 0){
				                		nombre_drawable=  "icono_default";
				                		id_drawable = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);
				                	}
				                	if(id_drawable!=0){
				                		imagen.setImageDrawable(view.getContext().getResources().getDrawable(id_drawable));
				                	}
				                	return true;
			            		}   
			            		//Almacenamos el id, para rellenar el por hacer y hechas, para sacar el precio total
			            		else if(columnIndex == cursor.getColumnIndex("_id")){
			            			parte=88;
			            			TextView TextView_id = (TextView) view;
				                	// Captured by the edit listener below, so each cell's edit
				                	// icon opens its own list.
				                	id_lista_mod = cursor.getString(columnIndex);
				                	TextView_id.setText(id_lista_mod);
				                	//Asigno el click al boton de editar
			                		View padre = (View) view.getParent();
			                		final ImageView boton_editar = (ImageView) padre.findViewById(R.id.Lista_compras_lista_grid_boton_editar);
			                		boton_editar.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											try{
												// The background change happens before the editor
												// activity starts.
												boton_editar.setBackgroundResource(R.drawable.yellow_suave_button);
												Intent intent = new Intent(v.getContext(), Lista_Compras_list_anadir.class);
												intent.putExtra("ID_LISTA_MOD", id_lista_mod);
												startActivity(intent);
											} catch (Exception e){
												Mis_funciones.Registrar_error(TAG,e,"onclick editar",contexto_general);
											}
										}
									});
			                		//asignar subtotales de lo por hacer y hecho y cantidad total
			                		int cantidad_items=0,cantidad_hechos=0; //cantidad de hechos y items
			                		double precio_uni,cantidad,descuento,precio_total,total_final=0,a_descontar;
			                		int tipo_descuento;
			                		//Asignamos a textvieW de por hacer y hechas
			                		TextView texto_por_hacer = (TextView) padre.findViewById(R.id.Lista_compras_lista_grid_hechas_por_hacer);
			                		Cursor cursor_aux;
			                		cursor_aux = bd.LISTA_VALORES_Obtener(id_cuenta, id_lista_mod, "");
					        		if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) { 
					        			//preparar un bucle para hacer los totales de hecho y por_hacer, a la vez que el input
					        			while (!cursor_aux.isAfterLast()) { 
					        				cantidad_items ++;
					        				// An item counts as done only when lista_val_estado is
					        				// 1.
					        				if(cursor_aux.getInt( cursor_aux.getColumnIndex("lista_val_estado"))==1){
					        					cantidad_hechos ++;
					        				}
					        				//obtener precio del item
					        				precio_uni = cursor_aux.getDouble(cursor_aux.getColumnIndex("lista_val_precio_u"));
					        				cantidad = cursor_aux.getDouble(cursor_aux.getColumnIndex("lista_val_cantidad"));
					        				descuento = cursor_aux.getDouble(cursor_aux.getColumnIndex("lista_val_descuento"));
					        				tipo_descuento = cursor_aux.getInt( cursor_aux.getColumnIndex("lista_val_tipo_descu"));
					        				// Line price is unit price times quantity, then
					        				// reduced by the discount. Discount type 0 subtracts a
					        				// fixed amount and any other type subtracts a
					        				// percentage. With price 2.5 and quantity 4 the base
					        				// is 10: type 0 with discount 1.5 gives 8.5, and
					        				// another type with discount 10 gives 10 - 1 = 9.
					        				precio_total = (precio_uni*cantidad);
					        				//con descuento
					        				if(descuento !=0 ){
					        					//cantidad
					        					if(tipo_descuento==0){
					        						precio_total=  precio_total - descuento;
					        					}
					        					//porcentaje
					        					else{
					        						a_descontar= (precio_total*descuento)/100;
					        						precio_total= precio_total-a_descontar;
					        					}
					        				}
					        				//acumular a total final del item
					        				total_final = total_final + precio_total;
					        				// Advancing here is what ends the loop once the cursor
					        				// passes the last row.
					        				cursor_aux.moveToNext();
					        			}	
					        		}
					        		//cerrar cursor
					        		if(cursor_aux!=null){cursor_aux.close();}
					        		//añadirlo a valor
					        		if(cantidad_items == 0){
					        			texto_por_hacer.setText("0");
					        			texto_por_hacer.setTextColor(getResources().getColor(R.color.red_gradientS));
					        		}else{
					        			texto_por_hacer.setText(cantidad_hechos + " / " + cantidad_items );
					        			if(cantidad_hechos==cantidad_items){
					        				texto_por_hacer.setTextColor(getResources().getColor(R.color.green_gradientE));
					        			}else{
					        				texto_por_hacer.setTextColor(getResources().getColor(R.color.red_gradientS));
					        			}
					        		}
					        		//resultado total
					        		final TextView texto_total = (TextView) padre.findViewById(R.id.Lista_compras_lista_grid_coste_total);
					        		texto_total.setTextColor(getResources().getColor(R.color.red_gradientS));
					        		// The total is rounded to CANTIDAD_DECIMALES by
					        		// Mis_funciones.Redondear_visual and wrapped with the currency
					        		// symbol on the side chosen in onCreate. It is always shown in
					        		// red.
					        		texto_total.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_final, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
			                		
			                		
				                	return true;
			            		}  
			            		//Icono nota
			            		else if(columnIndex == cursor.getColumnIndex("lista_notas")){
			            			parte=99;
			            			TextView texto = (TextView) view;
				                	String notas = cursor.getString(columnIndex);
				                	// An empty note hides the notes view so the cell does not show
				                	// a blank line.
				                	if(notas.equals("")){
					                	texto.setVisibility(view.GONE);
					                }else{
					                	texto.setVisibility(view.VISIBLE);
					                	texto.setText(notas);
					                }
				                	return true;
			            		} 
			            		else if(columnIndex == cursor.getColumnIndex("lista_fecha")){
			            			parte=100;
			            			TextView texto = (TextView) view;
				                	String fecha = cursor.getString(columnIndex);
				                	Calendar fecha_lista;
				                	int ano_lista;
				                	// The date is shown only when it parses as yyyy-MM-dd with a
				                	// year after 2000. Older years and parse failures hide the
				                	// view, and a failure also clears its text.
				                	try{
				                		fecha_lista=Calendar.getInstance();
				                    	fecha_lista.setTime(formatter.parse(fecha));
				                		ano_lista=fecha_lista.get(Calendar.YEAR);
				                		if(ano_lista>2000){
				                			if(fecha!=null && !fecha.equals("")){
					                			// Mis_funciones.Formato_fecha_visual reformats the
					                			// stored value for display, using the "FECHA" mode.
					                			fecha = Mis_funciones.Formato_fecha_visual(null, fecha, false, "FECHA");
					                			texto.setVisibility(view.VISIBLE);
							                	texto.setText(fecha);
					                		}
					                		else{
					                			texto.setVisibility(view.GONE);
					                		}
				                		}
				                		else{
				                			texto.setVisibility(view.GONE);
				                		}
				                	}catch(Exception e) {
				                		texto.setVisibility(view.GONE);
				                		texto.setText("");
				                	}
				                	return true;
			            		} 		
			            	}catch (Exception e){
			            		Mis_funciones.Registrar_error(TAG,e,"setViewValue parte=" + parte, contexto_general);
			            	}
			            	return false;
			            }
			         });
			         // Replaces any adapter from an earlier reload.
			         grid_listas.setAdapter(sca);
				  }
				  else{
					  // Shown when the account has no lists, or when the query returned null.
					  info_text.setVisibility(View.VISIBLE);
					  grid_listas.setVisibility(View.GONE);
				  }
			 } catch (Exception e) {
				 Mis_funciones.Registrar_error(TAG, e, "Cargar_listas", contexto_general); 	
			 }
	        	  
		 }
		 
		 /**
		  * Releases the grid cursor and the database opened in onCreate.
		  */
		 @Override
		   protected void onDestroy() {
			 super.onDestroy();
			 if(cursor != null){
				 cursor.close();
			 }
			 if(bd != null){
				 bd.close();
			 }
		  }
		 /***SLIDER CODE ******/
		    //Nuevo slider
			@Override
	        protected void onPostCreate(Bundle savedInstanceState) {
	            try{
	            	// syncState runs after super.onPostCreate so the drawer indicator matches a
	            	// restored open or closed drawer.
	            	super.onPostCreate(savedInstanceState);
		        	//Si es menor 11 no se hara nada
		            if (mDrawerToggle != null) mDrawerToggle.syncState();
				} catch (Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general); 
				}
			}
			
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// Opens the list editor with no extras, as the add button does, and still passes
				// the item on to super.
				if (item.getItemId() == R.id.menu_actionBar_anadir){
					Intent intent = new Intent(contexto_general, Lista_Compras_list_anadir.class);
					startActivity(intent);
					return super.onOptionsItemSelected(item);
				}
				// The action bar home/up action should open or close the drawer.
				// ActionBarDrawerToggle will take care of this.
				if (mDrawerToggle.onOptionsItemSelected(item)) {
					return true;
				}
				// Handle action buttons
				switch(item.getItemId()) {
				case R.id.action_settings:
					return true;
				default:
					return super.onOptionsItemSelected(item);
				}
			}
			
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				MenuInflater inflater = getMenuInflater();
				// Inflates the menu holding menu_actionBar_anadir, which onOptionsItemSelected
				// handles.
				inflater.inflate(R.menu.menu_action_bar_anadir, menu);
				return super.onCreateOptionsMenu(menu);
			}
			/***FIN SLIDER CODE ******/
			@Override
		   public void onBackPressed() {
				/***
				 * TECLA FISICA ATRÁS
				 * PARA VOLVER AL PRINCIPAL
				 */	
				Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta, contexto_general, bd);
				// super.onBackPressed is not called. Back always goes through
				// Mis_funciones.VOLVER_MENU_PRINCIPAL and then closes this activity.
				finish();        
		    }
}
