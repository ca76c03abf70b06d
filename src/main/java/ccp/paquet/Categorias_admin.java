/*
 * Lists the current account's category groups and categories in one grid, opens any of them for
 * editing, adds new ones, and copies categories in from another account. onCreate reads the
 * account id from shared preferences and wires the listeners, and onResume rebuilds the grid
 * through Cargar_grid_categories. That method fills five static parallel lists (ids, types, icon
 * resource ids, display names, parent group), which the grid adapter and the click handlers read
 * by the same position. Copying is a round trip: the copy button picks a source account and opens
 * a filter screen. Back in onResume, a non-empty "Categorias_copiar_filtro_cat" preference starts
 * COPIAR_CATEGORIAS in the background, which clears that key and reloads the grid when it
 * finishes.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Typeface;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Categorias_admin extends Activity {
	String id_cuenta;
	private static String TAG = "MoneyMe_Cat_Admin";
	DatabaseClass bd = null;
	GridView grid_cats;
	TextView info_text;
	/**
	 * Set by the member-grid ViewBinder for each row it binds: 0 paints the type cell red, 1
	 * green, and any other value leaves it blank.
	 */
	int tipo_categoria = 0;
	/**
	 * cursor holds the last grid query and is closed before each re-query and in onDestroy;
	 * cursor_miembros feeds the group dialog's adapter.
	 */
	Cursor cursor = null, cursor_miembros=null;

	/**
	 * Static so the static Rellenar_grid_grupos can reach them. Entries at one index across all
	 * five lists describe one grid cell, so every insert must use the same location in each list.
	 */
	static List<String> 	cats_indices = new ArrayList<String>();
	static List<String> 	cats_tipo = new ArrayList<String>();
	static List<String> 	cats_iconos = new ArrayList<String>();
	static List<String> 	cats_nombres = new ArrayList<String>();
	static List<String> 	cats_grupos = new ArrayList<String>(); 
	/**
	 * Kept in a field so the dialog's edit button, which runs later, still knows which group was
	 * tapped.
	 */
	String id_grid_seleccionado;
	AlertDialog alertDialog_click_grid;
	LayoutInflater inflater;
	ImageButton boton_copiar_categorias, boton_anadir;
	private DrawerLayout mDrawerLayout;
	ProgressDialog dialog_espera=null;
	String categorias_a_copiar;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private FrameLayout mDrawerFrame;
	/**
	 * Parallel to lista_cuentas_copiar_nombre: the dialog item at index i picks the account id at
	 * index i.
	 */
	List<String> lista_cuentas_copiar = new ArrayList<String>();
	List<String> lista_cuentas_copiar_nombre = new ArrayList<String>();
	SharedPreferences settings = null;
	Context contexto_general;
	String package_name;
	String cuenta_origen_copiar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			bd = new DatabaseClass(this);
			// The theme is applied before super.onCreate and setContentView so that the inflated
			// layout uses it.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.categorias_admin);
			
			inflater = getLayoutInflater();
	    	contexto_general = getApplicationContext();
	    	package_name = contexto_general.getPackageName();
			settings = getSharedPreferences("DATOS_COMPTES", MODE_PRIVATE);
			id_cuenta = settings.getString("id_cuenta","-1");
			
			// finish() only schedules the close, so the rest of onCreate still runs with the id
			// "-1".
			if (id_cuenta.equals("-1")) finish();
			SharedPreferences.Editor editor = settings.edit();
			// Drops any copy selection left from an earlier visit, so the first onResume does not
			// start a copy.
			editor.remove("Categorias_copiar_filtro_cat");
			editor.commit();
			
			grid_cats = (GridView) findViewById(R.id.Categorias_admin_grid_cats_groups);
			info_text = (TextView) findViewById(R.id.Categorias_admin_ninguna_creada);
			boton_copiar_categorias = (ImageButton) findViewById(R.id.Categorias_admin_boton_copiar_categorias);
			boton_anadir = (ImageButton) findViewById(R.id.Categorias_admin_boton_anadir);
			
			TextView TextView_titol = (TextView) this.findViewById(R.id.Categorias_admin_titol);
			Font.FONT_LLETRA_GRAN.apply(contexto_general,TextView_titol);

			if (bd.COMPTES_cantidadFilas(false)<=1){
				boton_copiar_categorias.setVisibility(View.GONE);
			}
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e,"OnCreate ",contexto_general);
		}	
		try{ //--- DRAWER
			mDrawerLayout = (DrawerLayout) findViewById(R.id.Categories_admin_drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.Categories_admin_list_slidermenu);
			mDrawerFrame= (FrameLayout) findViewById(R.id.Categories_admin_frame_container);
		
			// Below API 11 neither the slider nor the toggle is built, and mDrawerToggle stays
			// null.
			if(Integer.valueOf(Build.VERSION.SDK_INT) >= 11 ) {
				String tipo="MENU_CUENTA_NEW";
				Slider_configuration slider_config= new Slider_configuration(tipo, Categorias_admin.this, mDrawerList,mDrawerLayout,bd,true);
				slider_config.Slider_crear();
				mDrawerToggle = new ActionBarDrawerToggle(
	                    this,                  /* Actividad */
	                    mDrawerLayout,         /* DrawerLayout */
	                    R.drawable.ic_drawer,            /* icono */
	                    R.string.app_name,  /* "Abrir Cajon lateral" */
	                    R.string.app_name /* "Cerrar Cajon lateral"  */
	                    );
				mDrawerLayout.setDrawerListener(mDrawerToggle);
			}else{
				mDrawerList.setVisibility(View.GONE);
				mDrawerFrame.setVisibility(View.GONE);
			}
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e,"Slider create",contexto_general);
		}
		
		boton_copiar_categorias.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						// The current account id is passed inside the first argument. Each row's
						// _id and nombre are appended in step, so the two lists stay aligned.
						Cursor cursor = bd.COMPTES_obtener_todas("-666ccp,"+id_cuenta,"",true,"","SELECCIONAR","CAT_ADMIN");
						if(cursor!=null){
							if(cursor.moveToFirst()){
								if (cursor.getCount()>0){
									// The lists are cleared only when rows exist, just before
									// refilling, so a dialog index always matches the account at
									// the same position.
									lista_cuentas_copiar.clear();
									lista_cuentas_copiar_nombre.clear();
									while (!cursor.isAfterLast()){
										lista_cuentas_copiar.add(cursor.getString(cursor.getColumnIndex("_id")));
										lista_cuentas_copiar_nombre.add(cursor.getString(cursor.getColumnIndex("nombre")));
										cursor.moveToNext();
									}
								
									CharSequence[] items = lista_cuentas_copiar_nombre.toArray(new CharSequence[lista_cuentas_copiar_nombre.size()]);

									AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
									builder.setTitle(R.string.Categorias_anadir_seleccionar_cuenta);
									builder.setItems(items, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item){
											// The chosen account goes to the filter screen. The
											// selection made there comes back through the shared
											// preference that onResume reads.
											cuenta_origen_copiar = lista_cuentas_copiar.get(item).toString();
											Intent intent = new Intent(contexto_general, Filtro_cat_y_cuentas.class);
											intent.putExtra("ORIGEN", "Categorias_copiar");
											intent.putExtra("CUENTA_ORIGEN", cuenta_origen_copiar);
											intent.putExtra("TIPO", "categorias");
											startActivity(intent);
										}
									});
									AlertDialog alert = builder.create();
									alert.show();
								}
							}	
						}
						if(cursor!=null) cursor.close();
					}catch(Exception e){
						Mis_funciones.Registrar_error(TAG,e,"boton_copiar_categorias click",contexto_general);
					}
				}
		});
		boton_anadir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), Categorias_anadir.class);
				intent.putExtra("TIPO_CAT_GRUPO","CATEGORIA");
				startActivity(intent);
			}
		});		
		grid_cats.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridview, View view,int position, long id) {
				try{
					// position indexes the static lists, which are filled in the same order as the
					// adapter built from cats_nombres.
					String tipo_cat = cats_tipo.get(position).toString();
					id_grid_seleccionado = cats_indices.get(position).toString();
					if (tipo_cat.equals("GRUPO")){
						Cursor cursor_aux = bd.CATEGORIES_Grupos_obtener_pertenecientes_al_grupo(id_grid_seleccionado);
						// A group with no members skips the dialog and opens the editor directly.
						if((cursor_aux==null) || (!cursor_aux.moveToFirst()) || (cursor_aux.getCount()<=0)){
							if(cursor_aux!=null) cursor_aux.close();
							
							Intent intent = new Intent(view.getContext(), Categorias_anadir.class);
							intent.putExtra("ID_CAT_MOD",id_grid_seleccionado);
							startActivity(intent);
						}else{
							if(cursor_aux!=null) cursor_aux.close();
							View layout = inflater.inflate(R.layout.customdialog_categorias_admin_grupo, (ViewGroup) findViewById(R.id.CustomDialog_categorias_admin_grupo_layout));

							AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
							
							layout.setBackgroundColor(Variables_globales.background_fondo_defecto);
							builder.setView(layout);	
							// The dialog is created before its content is filled, so
							// alertDialog_click_grid already exists when the member click handler
							// and the edit button dismiss it.
							alertDialog_click_grid = builder.create();
							RELLENAR_GRUPO_LAYOUT_CLICK_GRID(id_grid_seleccionado,layout);
							
							Button boton_dialog_editar_deuda = (Button)layout.findViewById(R.id.CustomDialog_categorias_admin_grupo_editar);
							boton_dialog_editar_deuda.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {	
									Intent intent = new Intent(v.getContext(), Categorias_anadir.class);
									intent.putExtra("ID_CAT_MOD",id_grid_seleccionado);
									startActivity(intent);
									alertDialog_click_grid.dismiss();
								}
							});	
							alertDialog_click_grid.show();
						}
						if(cursor_aux!=null) cursor_aux.close();
					}else{//ES CATEGORIA
						Intent intent = new Intent(view.getContext(), Categorias_anadir.class);
						intent.putExtra("ID_CAT_MOD",id_grid_seleccionado);
						startActivity(intent);
					}
				}catch(Exception e){
			    	Mis_funciones.Registrar_error(TAG,e,"GridOnItemClick ",contexto_general);
			    }
			}
		});
	}

	protected void onResume() {
		// parte records how far onResume got, and its value is appended to the error log entry.
		double parte=0;
		try{
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
		
			if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){
				Variables_globales.fecha_activo = Calendar.getInstance();

				// Closes dialogs left open when another screen was started from them, so the user
				// does not come back to a dialog showing old data.
				if(alertDialog_click_grid!=null) 
					alertDialog_click_grid.dismiss();
				if(dialog_espera!=null) dialog_espera.dismiss();
					
				parte =3;
				if(settings!=null){
					categorias_a_copiar = settings.getString("Categorias_copiar_filtro_cat", "");
					parte =3.1;
					// A non-empty value means the user came back from the filter screen with a
					// selection. The grid loads right away and is loaded again by onPostExecute
					// once the copy finishes.
					if(categorias_a_copiar!=null && !categorias_a_copiar.equals("")){
						Log.d(TAG,"TENGO QUE COPIAR "+categorias_a_copiar);
						new COPIAR_CATEGORIAS().execute("");
					}
				}
				
				Cargar_grid_categories();
			}
		}catch(Exception e){
	    	Mis_funciones.Registrar_error(TAG,e,"OnResume parte="+parte,contexto_general);
	    }
	    
	}
	private void Cargar_grid_categories(){
		try{
			int location=0;
			String nombre_drawable2;
			             
			String pre_grupo=" - ";
			
			// All five lists are cleared together so that their positions stay aligned with each
			// other.
			cats_indices.clear();
			cats_tipo.clear();
			cats_iconos.clear();
			cats_nombres.clear();
			cats_grupos.clear();
			
			if (cursor!=null) cursor.close();
			// Groups go in first, in level order, so a parent group is normally already placed
			// when its subgroups arrive.
			cursor = bd.CATEGORIES_obtener_todas("GRUPO", id_cuenta,"POR_NIVEL",false,"");
			if (cursor != null){
				if(cursor.moveToFirst()){
					if (cursor.getCount()>0){
						while (!cursor.isAfterLast()){
							String grupo_pertenece=cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));
							// A parent id starting with "-" means no parent. Otherwise the
							// subgroup goes right after its parent, so later siblings land in
							// front of earlier ones: parent P at 0, then A goes to 1, then B goes
							// to 1, giving P, B, A.
							if (!(grupo_pertenece.startsWith("-"))){
								//Si pertenece a un grupo busco su posicion
								boolean encontrado=false;
								int j=0;
								while (j < cats_indices.size() && !encontrado){
									if(cats_indices.get(j).toString().equals(grupo_pertenece)){
										location=j+1;
										encontrado=true;
									}
									j++;
								}
							}else{//Sin grupo: se anade al final
								location=cats_indices.size();
							}
									
							cats_indices.add(location,cursor.getString(cursor.getColumnIndex("_id")));
							cats_tipo.add(location,"GRUPO");
							nombre_drawable2 = cursor.getString(cursor.getColumnIndex("icono_cat"));
							// An empty name or "???" falls back to icono_default. getIdentifier
							// returns 0 for an unknown name, which also falls back.
							if (nombre_drawable2.equals("") || nombre_drawable2.equals("???")) nombre_drawable2 = "icono_default";
							int id2 = contexto_general.getResources().getIdentifier(nombre_drawable2, "drawable", package_name);
							if(id2==0){
								 nombre_drawable2="icono_default";  	
								 id2 = contexto_general.getResources().getIdentifier(nombre_drawable2, "drawable", package_name);
							}
							// The resource id is stored as text, and the adapter parses it back
							// with Integer.parseInt.
							cats_iconos.add(location,Integer.toString(id2));
							
							String nivell= cursor.getString(cursor.getColumnIndex("cat_nivell_grup"));
							// Level n prefixes the name with " - " n times: level 2 turns "Food"
							// into " -  - Food".
							if ((nivell==null) || (nivell.equals("")) || (nivell.equals("0"))){
								cats_nombres.add(location,cursor.getString(cursor.getColumnIndex("nombre_cat")));
								cats_grupos.add(location,grupo_pertenece);
							}else{
								String nombre2= cursor.getString(cursor.getColumnIndex("nombre_cat"));
								int nivell2 = Integer.parseInt(nivell);
								
								for (int j=0; j<nivell2; j++){
									nombre2 = pre_grupo+nombre2;
								}
								cats_nombres.add(location,nombre2);
								cats_grupos.add(location,grupo_pertenece);	
							}
							
							cursor.moveToNext();
						}
					}	
				}
			}
			//-------------------------
			if (cursor!=null) cursor.close();
			// Categories come second, sorted by name. Each one is placed after the entries already
			// sitting under its group, which keeps name order within a group.
			cursor = bd.CATEGORIES_obtener_todas("CATEGORIES", id_cuenta,"POR_NOMBRE",false,"");
			if (cursor != null){
				if(cursor.moveToFirst()){
					if (cursor.getCount()>0){
						while (!cursor.isAfterLast()){
							String grupo_pertenece=cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));
							if (!(grupo_pertenece.startsWith("-"))){
								boolean encontrado=false;
								int j=0;
								while (j < cats_indices.size() && !encontrado){
									if(cats_indices.get(j).toString().equals(grupo_pertenece)){
										encontrado=true;
										
										// Skips the run of entries right after the group that
										// share its parent id. With group G at 3 and members at 4
										// and 5, the new category goes to 6.
										while(j+1<cats_grupos.size() && cats_grupos.get(j+1).equals(grupo_pertenece)){
											j++;
										}
										location=j+1;
									}
									// Once encontrado is set, this increment is the last one,
									// because the loop condition then fails.
									j++;
								}		
							}else{
								location=cats_indices.size();
							}
							
							cats_indices.add(location,cursor.getString(cursor.getColumnIndex("_id")));
							cats_tipo.add(location,cursor.getString(cursor.getColumnIndex("tipo_categoria")));
							nombre_drawable2 = cursor.getString(cursor.getColumnIndex("icono_cat"));
							
							if (nombre_drawable2.equals("") || nombre_drawable2.equals("???")) nombre_drawable2 = "icono_default";
							int id2 = contexto_general.getResources().getIdentifier(nombre_drawable2, "drawable", package_name);
							if(id2==0){
								 nombre_drawable2="icono_default";  	
								 id2 = contexto_general.getResources().getIdentifier(nombre_drawable2, "drawable", package_name);
							}
							cats_iconos.add(location,Integer.toString(id2));
							
							String nivell= cursor.getString(cursor.getColumnIndex("cat_nivell_grup"));
							if ((nivell==null) || (nivell.equals("")) || (nivell.equals("0"))){
								cats_nombres.add(location,cursor.getString(cursor.getColumnIndex("nombre_cat")));
								cats_grupos.add(location,grupo_pertenece);
							}else{
								String nombre2= cursor.getString(cursor.getColumnIndex("nombre_cat"));
								int nivell2 = Integer.parseInt(nivell);
								
								for (int j=0; j<nivell2; j++){
									nombre2 = pre_grupo+nombre2;
								}
								cats_grupos.add(location,grupo_pertenece);
								cats_nombres.add(location,nombre2);	
							}
							
							cursor.moveToNext();
						}
					}		
				}	
			}
			//-------------------------
			
			if (cats_indices.size()<=0){ //Si no existen categorias
				info_text.setVisibility(View.VISIBLE);
				grid_cats.setVisibility(View.GONE);
			}else{
				info_text.setVisibility(View.GONE);
				grid_cats.setVisibility(View.VISIBLE);
				
				Rellenar_grid_grupos(contexto_general,grid_cats,inflater);
			}
		}catch(Exception e){
	    	Mis_funciones.Registrar_error(TAG,e,"CargarGridCat ",contexto_general);
	    }
	}
	/**
	 * Static and driven only by the static lists, so it can fill any grid from any context once
	 * Cargar_grid_categories has run.
	 */
	public static void Rellenar_grid_grupos(final Context context, GridView grid_grupos, LayoutInflater inflater){	
		try{
			// The array only gives the adapter its item count. Each cell's content is read from
			// the static lists by position.
			String[] strings=cats_nombres.toArray(new String[cats_nombres.size()]);
		
			class MyAdapter extends ArrayAdapter<String> {
				public MyAdapter(Context context, int textViewResourceId, String[] objects) {
					super(context, textViewResourceId, objects);
					
				}
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					return getCustomView(position, convertView, parent);
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return getCustomView(position, convertView, parent);
				}
				public View getCustomView(int position, View convertView,ViewGroup parent) {
					// A fresh row is inflated for every call, and convertView is not reused.
					View row =inflater.inflate(R.layout.categorias_admin_grid, parent, false);
					                                                                                                    	        
					TextView label=(TextView)row.findViewById(R.id.Categories_admin_grid_colNombre);
				    label.setText(cats_nombres.get(position).toString());
				    
				    TextView label_tipo_cat=(TextView)row.findViewById(R.id.Categories_admin_grid_colTipoCategoria);
				    String tipo_cats=cats_tipo.get(position).toString();
					// Groups get a bold name and no colour. A type of "1" is green, and any other
					// type is red.
					if (tipo_cats.equals("GRUPO")){
				        label.setTypeface(null, Typeface.BOLD);
					}else if (tipo_cats.equals("1")){	
				    	label_tipo_cat.setBackgroundColor(context.getResources().getColor(R.color.green_gradientS)); 
					}else{
						label_tipo_cat.setBackgroundColor(context.getResources().getColor(R.color.red_gradientS)); 
					}  
					
				    ImageView icon=(ImageView)row.findViewById(R.id.Categories_admin_grid_colIcono);
				    icon.setImageResource(Integer.parseInt(cats_iconos.get(position).toString())); 
				    
				    return row;
				} 
			}
			grid_grupos.setAdapter(new MyAdapter(context, R.layout.categorias_admin_grid, strings));
		}catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e,"Rellenar_grid_grupos ",context);
		}
	}
	
	/**
	 * Closes the grid cursor, the database and the group-member cursor, which stays open while its
	 * dialog may still read it.
	 */
	protected void onDestroy() {
	    super.onDestroy();
	    if (cursor!=null) cursor.close();
	    if (bd!=null) bd.close();
	    if (cursor_miembros!=null) cursor_miembros.close();
	}

	private void RELLENAR_GRUPO_LAYOUT_CLICK_GRID(String id_grupo, View layout){
		try{  
			// This local cursor, which holds the group's own row, hides the field of the same
			// name. It is closed at the end of the method.
			Cursor cursor = bd.CATEGORIES_Obtenir_dades(id_grupo);
			if((cursor!=null)&&(cursor.moveToFirst())&&(cursor.getCount()>0)){
			     TextView Texto_nombre_grupo = (TextView) layout.findViewById(R.id.CustomDialog_categorias_admin_grupo_nombre); 
			     Texto_nombre_grupo.setText(cursor.getString(cursor.getColumnIndex("nombre_cat")));
			     
			     LinearLayout layout_grid= (LinearLayout)layout.findViewById(R.id.Customdialog_categorias_admin_grupo_layout_grid);
			     GridView grid_ult_pag = (GridView)layout.findViewById(R.id.Customdialog_categorias_admin_grupo_grid);
	
			     // Kept in a field rather than closed here because the SimpleCursorAdapter keeps
			     // reading it while the dialog is open. The next group click or onDestroy closes it.
			     if (cursor_miembros!=null) cursor_miembros.close();
			     cursor_miembros = bd.CATEGORIES_Grupos_obtener_pertenecientes_al_grupo(id_grupo);
			     if (cursor_miembros == null || !cursor_miembros.moveToFirst() || cursor_miembros.getCount()<=0){
				    layout_grid.setVisibility(View.GONE);
				}else{
					layout_grid.setVisibility(View.VISIBLE);
					
					// Maps icon, type and name columns to the three views of the same cell layout
					// the main grid uses.
					String [] campos_bd = new String [] {"icono_cat", "tipo_categoria","nombre_cat"};
					SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.categorias_admin_grid, cursor_miembros, campos_bd, 
							  new int [] {R.id.Categories_admin_grid_colIcono,R.id.Categories_admin_grid_colTipoCategoria,R.id.Categories_admin_grid_colNombre});
					
					sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
						
						// The binder handles the three mapped columns itself and returns true for
						// them, so the adapter does no default binding there.
						public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
							int id = 0; String nombre_drawable;
							boolean correcto = true;
							if(columnIndex == cursor.getColumnIndex("icono_cat")){ 
								ImageView imagen=(ImageView)view; 
							
								nombre_drawable = cursor.getString(columnIndex);
								if (nombre_drawable.equals("") || nombre_drawable.equals("???")) nombre_drawable = "icono_default";
								id = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
								if(id==0){
									 nombre_drawable="icono_default";  	
									 id = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
								}
								
								if (id != 0){
									imagen.setImageDrawable(getResources().getDrawable(id));
								}
					        }else if(columnIndex == cursor.getColumnIndex("tipo_categoria")){
					        	tipo_categoria = cursor.getInt(columnIndex);
					        	TextView texto=(TextView)view; 
					        	// The "A" takes the same colour as its background, so for types 0
					        	// and 1 the cell shows as a solid colour block.
					        	texto.setText("A");
					        	if (tipo_categoria==0){
					        		texto.setBackgroundColor(getResources().getColor(R.color.red_gradientS)); 
							       	texto.setTextColor(getResources().getColor(R.color.red_gradientS));
					        	}else if(tipo_categoria==1){
					        		texto.setBackgroundColor(getResources().getColor(R.color.green_gradientE)); 
							       	texto.setTextColor(getResources().getColor(R.color.green_gradientE)); 
					        	}else{
					        		texto.setText(""); 	
					        	}
					        }else if(columnIndex == cursor.getColumnIndex("nombre_cat")){
					        	TextView texto=(TextView)view; 
					        	texto.setText(cursor.getString(columnIndex));
					        }else{
					        	// Returning false leaves any other column to SimpleCursorAdapter's
					        	// default binding.
					        	correcto = false;
					        }
					        return correcto;
					    }
					});
					
					grid_ult_pag.setAdapter(sca);
	
					grid_ult_pag.setOnItemClickListener(new GridView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				        	try{
				                // The adapter returns its cursor already moved to the tapped row,
				                // so _id is that member's id.
				                SQLiteCursor cr = (SQLiteCursor)listView.getItemAtPosition(position);
				                String id_categoria = cr.getString(cr.getColumnIndex("_id"));
				                
				                Intent intent = new Intent(view.getContext(), Categorias_anadir.class);
				                intent.putExtra("ID_CAT_MOD",id_categoria);
				                startActivity(intent);
				                alertDialog_click_grid.dismiss();
				            }catch(Exception e){
				            	Mis_funciones.Registrar_error(TAG,e,"grid_ult_pag onItemClick",contexto_general);
				            }
				        }
			      	});
				}     	 
			}
			if (cursor!=null) cursor.close();
			}catch(Exception e){
				Mis_funciones.Registrar_error(TAG,e,"RELLENAR_GRUPO_LAYOUT_CLICK_GRID",contexto_general);
			}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		try{
			super.onPostCreate(savedInstanceState);
		    // Matches the drawer indicator to the restored open or closed state. The toggle is
		    // null below API 11.
		    if (mDrawerToggle!=null) mDrawerToggle.syncState();
	    }catch(Exception e){
			Mis_funciones.Registrar_error(TAG,e,"onPostCreate",contexto_general);
		}
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean devuelve = true;
	    // The action bar add item opens the same editor, with the same extra, as the add button.
	    if (item.getItemId() == (R.id.menu_actionBar_anadir)) {
	        Intent intent = new Intent(contexto_general, Categorias_anadir.class);
	        intent.putExtra("TIPO_CAT_GRUPO","CATEGORIA");
    		startActivity(intent);
    		devuelve = super.onOptionsItemSelected(item);
	    }else{
		    // The drawer toggle gets the first chance at the item. action_settings does nothing
		    // and reports the event as handled.
		    if (!mDrawerToggle.onOptionsItemSelected(item)) {
		        switch(item.getItemId()){
			        case R.id.action_settings:
			            break;
			        default:
			        	devuelve = super.onOptionsItemSelected(item);
		        }
		    }
	    }
	    return devuelve;
	}
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	/**
	 * super is not called: the back key returns to the main menu for this account, then closes
	 * this screen.
	 */
	public void onBackPressed() {
		Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta,contexto_general,bd);
		finish();
    }
		
	private class COPIAR_CATEGORIAS extends AsyncTask<String, Void, String> {
   		@Override
   		protected void onPreExecute() {
   			super.onPreExecute();
   			// Shows an indeterminate wait dialog for the length of the copy. onResume and
   			// onPostExecute dismiss it.
   			dialog_espera = ProgressDialog.show(Categorias_admin.this,"",getResources().getString(R.string.Categorias_anadir_copiando_categorias),true);
   			dialog_espera.setIndeterminate(true);
   		}
    
   	 	@Override
   	 	protected String doInBackground(String... arg0) {
   	 		double parte=0;
   	 		Cursor cursor=null;
   	 		try{
   	 			// The preference holds comma-separated category ids. If the same id appears twice,
   	 			// the second time finds the name already present and is skipped.
   	 			String []temp=categorias_a_copiar.split(",");
   	 			for (int i=0;i<temp.length;i++){
   	 				if(cursor!=null) cursor.close();
   	 				cursor = bd.CATEGORIES_Obtenir_dades(temp[i]);
   	 				
   	 				if ((cursor!=null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)){
   	 					String nombre_cat=cursor.getString(cursor.getColumnIndex("nombre_cat"));
   	 					// A category whose name already exists in the current account is not
   	 					// copied. A null or empty result counts as absent.
   	 					String existe= bd.CATEGORIES_Obtenir_id_del_nom(nombre_cat,id_cuenta);
   	 					if ((existe==null) || (existe.equals(""))){
   	 						// Only the first four slots are filled (name, icon, cat_tipo, type),
   	 						// and the rest stay null for CATEGORIES_Insercion.
   	 						String []datos=new String[20];
   	 						datos[0] = nombre_cat;
   	 						datos[1] = cursor.getString(cursor.getColumnIndex("icono_cat")); //icono_cat
   	 						datos[2] = cursor.getString(cursor.getColumnIndex("cat_tipo")); //cat_tipo
   	 						datos[3] = cursor.getString(cursor.getColumnIndex("tipo_categoria")); //tipo_categoria

   	 						bd.CATEGORIES_Insercion(id_cuenta,datos,null);
   	 					}
   	 				}	
   	 			}
   	 		}catch(Exception e){
   	 			// An exception ends the loop, so ids after the failing one are not copied. The
   	 			// cursor is still closed below.
   	 			Mis_funciones.Registrar_error(TAG,e,"COPIAR_CATEGORIAS parte="+parte,contexto_general);
   	 		}
   	 		if(cursor!=null) cursor.close();
   	 		return null;
   	 	}
  		@Override
   	 	protected void onPostExecute(String unused) {
  			try{
  				if(dialog_espera!=null) dialog_espera.dismiss();
  				SharedPreferences.Editor editor = settings.edit();
  				// Removing the key keeps the next onResume from running the same copy again.
  				editor.remove("Categorias_copiar_filtro_cat");
  				editor.commit();
  				Cargar_grid_categories();
  			}catch(Exception e){
   	  			Mis_funciones.Registrar_error(TAG,e,"COPIAR_CATEGORIAS onPostExecute ",contexto_general);
   	  		}
   	 	}
	}
}
