/*
 * Searches one account's movements with a set of filters and shows the matches in a grid, with
 * income, expense and difference totals above it. onResume reloads the date range and category
 * filter from the "DATOS_COMPTES" preferences and redraws the three-state filter buttons. When a
 * search template was chosen on another screen, onResume also fills the filter fields from the
 * template's ";.;"-joined string. The search button runs INICIALIZAR_Busqueda, which queries the
 * database, collects the id of every row found and binds the cursor to the grid through a custom
 * view binder. The filter panel and the results panel swap visibility; the back button steps back
 * through them, and the delete option removes every id of the last search.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Buscar_moviments extends Activity
{	
	/**
	 * Tag that every Mis_funciones.Registrar_error call and the one Log.e call in this class pass
	 * along, so logged errors can be traced to this screen.
	 */
	String TAG = "MoneyMe_Buscar_moviments";
    /**
     * Created first in onCreate and closed in onDestroy; every query, template lookup and delete
     * on this screen goes through this one instance.
     */
    DatabaseClass bd = null;
    /**
     * Cursor of the latest search. It stays open while the grid adapter reads from it. It is
     * closed only when the next search replaces it or in onDestroy, even when it held no rows.
     */
    Cursor cursor=null;
	Context contexto_general;
	SharedPreferences settings ;
	
	/**
	 * Account whose movements are searched, read from "DATOS_COMPTES". The default "-1" means no
	 * account and makes onCreate finish the activity.
	 */
	String id_cuenta;
	String package_name;
	/**
	 * Search range, reloaded on every onResume from "fecha_ini_busqueda" and "fecha_fin_busqueda".
	 * When a key is absent, today's date formatted by the default DateFormat is used. Both values
	 * go unchanged into datos[0] and datos[1] of the query.
	 */
	String fecha_ini_busqueda;
	String fecha_fin_busqueda;
	/**
	 * Only one of moneda_antes and moneda_despues receives the currency symbol, chosen by
	 * "pos_moneda". The other stays empty, so concatenating both around every amount places the
	 * symbol on one side only.
	 */
	String moneda_despues = "";
	String moneda_antes = "";
	String moneda_general = "";
	/**
	 * Category filter string from "Busqueda_filtro_cat" or from a template. An empty value means
	 * all categories and sets the "see all" label; the string goes unchanged into datos[2].
	 */
	String filtro_categorias;
	
	//vistas
	TextView fecha_visual;
	ImageView boton_editar_fecha;
	TextView categories_visual;
	ImageView boton_editar_filtr_cat;
	EditText edit_cantidad_minima;
	EditText edit_cantidad_maxima;
	/**
	 * Visibility of this layout is the screen's mode flag: VISIBLE means results are shown.
	 * onResume uses it to decide whether to rerun the search, and onBackPressed uses it to decide
	 * what back does.
	 */
	LinearLayout linear_resultados;
	ImageButton boton_buscar;
	EditText edit_nombre_contiene ;
	EditText edit_notas_contiene;
	Button  boton_tipo_movimiento;
	Button  boton_tiene_foto;
	ImageButton boton_mostrar_opciones;
	ImageButton boton_plantillas;
	GridView grid_resultados;
	LinearLayout layout_filtros;
	
	//layout totales
	TextView TextView_total_ingresos;
	TextView TextView_total_gastos;
	TextView TextView_total_diferencia;
	/**
	 * Within results mode, the summary and the options layout take turns. Showing the options
	 * hides the totals, and back or a delete brings the totals back.
	 */
	LinearLayout layout_resumen_busqueda;
	LinearLayout layout_opciones_busqueda;
	ImageButton boton_eliminar_todas;
		
	
	LinearLayout main_layout;
	//totales de la busqueda
	double total_gastos = 0;
	double total_ingresos = 0;
	
	//IDS PARA EL FILTRO
	//0 = GASTOS
	//1 = INGRESOS
	//2 = TODOS
	int filtro_tipo_movimiento = 2;
	/**
	 * Uses the same 0/1/2 cycle as the type filter. BOTONES_actualizar labels 2 as all, 1 as yes
	 * and 0 as no.
	 */
	int filtro_tiene_foto = 2;
	
	/**
	 * Ids of every row of the last search that found rows; the delete option removes each of them.
	 * The list is cleared at the start of every search, so after a search with no rows it is
	 * empty.
	 */
	ArrayList<String> lista_id_seleccionados = new ArrayList<String>();
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer views. mDrawerToggle is only created on Honeycomb and later and stays null otherwise,
	 * which onPostCreate checks.
	 */
	private FrameLayout mDrawerFrame;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Progress marker raised at each step, so the logged error message says how far onCreate
    	// got before failing.
    	double parte=0;
    	try
    	{
    		// The database is created and handed with the activity to APLICAR_TEMA_ANDROID before
    		// super.onCreate and setContentView run.
    		bd = new DatabaseClass(this);
    		Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.buscar_moviments);
	        contexto_general = getApplicationContext();   	        
	        package_name = contexto_general.getPackageName();
	        parte = 1;
	        
	        grid_resultados = (GridView) findViewById(R.id.Buscar_moviments_gridResultados);
	        fecha_visual = (TextView) findViewById(R.id.Buscar_moviments_fecha_visual);
			boton_editar_fecha = (ImageView) findViewById(R.id.Buscar_moviments_fecha_filtro);
			 categories_visual = (TextView) findViewById(R.id.Buscar_moviments_categories_visual);
			  boton_editar_filtr_cat = (ImageView) findViewById(R.id.Buscar_moviments_categoria_filtro);
			   edit_cantidad_minima = (EditText) findViewById(R.id.Buscar_moviments_cantidad_minima);
			  edit_cantidad_maxima = (EditText) findViewById(R.id.Buscar_moviments_cantidad_maxima);
			   linear_resultados = (LinearLayout) findViewById(R.id.Buscar_moviments_linear_resultados);
			   boton_buscar = (ImageButton) findViewById(R.id.Buscar_moviments_boton_buscar);
			   boton_mostrar_opciones = (ImageButton) findViewById(R.id.Buscar_moviments_boton_mostrar_opciones);
			 main_layout = (LinearLayout) findViewById(R.id.Buscar_moviments_mainLayout);
			 edit_nombre_contiene = (EditText) findViewById(R.id.Buscar_moviments_nombre_contiene_edit);
			 edit_notas_contiene = (EditText) findViewById(R.id.Buscar_moviments_notas_contiene_edit);
			  boton_tipo_movimiento = (Button) findViewById(R.id.Buscar_moviments_tipo_gasto);
			  boton_tiene_foto = (Button) findViewById(R.id.Buscar_moviments_tiene_foto);
			  boton_plantillas = (ImageButton) findViewById(R.id.Buscar_moviments_boton_plantillas);
			   layout_filtros = (LinearLayout) findViewById(R.id.Buscar_moviments_layout_filtros);
			   TextView_total_ingresos = (TextView) findViewById(R.id.Buscar_moviments_total_ingresos);
		       TextView_total_gastos = (TextView) findViewById(R.id.Buscar_moviments_total_gastos);
		       TextView_total_diferencia = (TextView) findViewById(R.id.Buscar_moviments_total_diferencia);
		       layout_resumen_busqueda = (LinearLayout) findViewById(R.id.Buscar_moviments_layout_resumen_busqueda);
		       layout_opciones_busqueda = (LinearLayout) findViewById(R.id.Buscar_moviments_layout_opcions_busqueda);
		        boton_eliminar_todas = (ImageButton) findViewById(R.id.Buscar_moviments_boton_op_busqueda_eliminar_datos);
			
			
			// Mode 0 is MODE_PRIVATE. The same preference file is read again in onResume for the
			// dates and the category filter.
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			id_cuenta = settings.getString("id_cuenta", "-1");
			
			// With "pos_moneda" equal to "DELANTE", the symbol goes before amounts; any other
			// value, including the default "0", puts it after. For example, symbol "$" with
			// "DELANTE" shows "$" then the rounded number, otherwise the number then "$".
			if (settings.getString("pos_moneda", "0").equals("DELANTE"))
                moneda_antes = settings.getString("moneda", "$");
			else
                moneda_despues =  settings.getString("moneda", "$");
			
			moneda_general = settings.getString("moneda", "$");
			
			// finish() only schedules closing, so the rest of onCreate still runs and the
			// listeners below are still attached.
			if (id_cuenta.equals("-1"))
			   this.finish();
			
			parte = 2;
			// The screen starts in filter mode: filters, search and template buttons visible,
			// results hidden.
			layout_filtros.setVisibility(View.VISIBLE);
			linear_resultados.setVisibility(View.GONE);
			boton_buscar.setVisibility(View.VISIBLE);
			boton_plantillas.setVisibility(View.VISIBLE);

    	}
    	catch(Exception e)
    	{
    		Mis_funciones.Registrar_error(TAG, e,  "OnCreate parte="+parte,contexto_general );
    	}
    	
    	//CREAR EL SLIDER
    	try
    	{
	    	 mDrawerLayout = (DrawerLayout) findViewById(R.id.Buscar_moviments_drawer_layout);
	         mDrawerList = (ListView) findViewById(R.id.Buscar_moviments_list_slidermenu);
	         mDrawerFrame= (FrameLayout) findViewById(R.id.Buscar_moviments_frame_container);
	
	         // The drawer and its toggle are only built on Honeycomb and later. Older versions
	         // hide the drawer list and frame instead, leaving mDrawerToggle null.
	         if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	         {
	        	 String tipo ="MENU_CUENTA_NEW" ;
	        	 Slider_configuration slider_config = new Slider_configuration(tipo,this,mDrawerList,mDrawerLayout,bd,true);
	        	 slider_config.Slider_crear();
	        	 mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.drawable.ic_drawer,R.string.app_name, R.string.app_name);
	        	 mDrawerLayout.setDrawerListener(mDrawerToggle);
	         }
	         else
	         {
	        	 mDrawerList.setVisibility(View.GONE);
					 mDrawerFrame.setVisibility(View.GONE);
	         }
	         
	       
    	}
    	catch(Exception e)
    	{
    		Mis_funciones.Registrar_error(TAG, e,  "Create slider" ,contexto_general);
    	}


			 boton_tiene_foto.setOnClickListener(new View.OnClickListener() 
		        {
		        	public void onClick(View v) 
		        	{
		        	   try
                       {
		        		   // Each tap steps 2 → 0 → 1 → 2. For example, from 2 the increment gives
		        		   // 3, which wraps to 0. BOTONES_actualizar then redraws the label and
		        		   // color.
		        		   filtro_tiene_foto++;
		        		   if (filtro_tiene_foto > 2)
		        			   filtro_tiene_foto = 0; 

                           BOTONES_actualizar();
                       }
	                	catch(Exception e)
	                	{
	                		Mis_funciones.Registrar_error(TAG, e, "boton_tipo_movimiento", contexto_general );
	                	}
		        	}
		        });
		 
			 boton_tipo_movimiento.setOnClickListener(new View.OnClickListener() 
		 {
	        	public void onClick(View v) 
	        	{
	        	   try
                   {
	        		   // Type filter cycle, with 0 for expenses, 1 for incomes and 2 for all,
	        		   // following the same wrap as the photo filter. The value goes into datos[7]
	        		   // of the search.
	        		   filtro_tipo_movimiento++;
	        		   if (filtro_tipo_movimiento > 2)
	        			   filtro_tipo_movimiento = 0;

                       BOTONES_actualizar();
                   }
                	catch(Exception e)
                	{
                		Mis_funciones.Registrar_error(TAG, e, "boton_tipo_movimiento", contexto_general );
                	}
	        	}
	        });
		 
		// Al hacer click en el icono de cambiar la fecha.
	        boton_editar_fecha.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
	        	   try
                   {
	        		   // Highlights the icon while the picker is open; onResume sets it back to
	        		   // the transparent border on return.
	        		   boton_editar_fecha.setBackgroundResource(R.drawable.yellow_suave_button);
                       Intent intent = new Intent(v.getContext(),fecha_ini_fin_picker.class);
			           // The picker's choice is not returned as an activity result. onResume reads
			           // the range back from the "fecha_ini_busqueda" and "fecha_fin_busqueda"
			           // preferences instead.
			           intent.putExtra("TIPO_INTERFICIE","DOBLE_FECHA");
			           intent.putExtra("ORIGEN","Busqueda");
			           startActivity(intent);
                   }
                	catch(Exception e)
                	{
                		Mis_funciones.Registrar_error(TAG, e, "boton_editar_fecha", contexto_general );
                	}
	        	}
	        });
	        
	     // Al hacer click en el icono de cambiar el filtro de categorias.
	        boton_editar_filtr_cat.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
	        	   try
                   {
	        		   boton_editar_filtr_cat.setBackgroundResource(R.drawable.yellow_suave_button);
                       // As with the dates, the chosen filter comes back through preferences;
                       // onResume reads "Busqueda_filtro_cat" and updates the label.
                       Intent intent = new Intent(v.getContext(),Filtro_cat_y_cuentas.class);
                       intent.putExtra("ORIGEN","Busqueda");
                       intent.putExtra("TIPO","categorias");
                      startActivity(intent);
                   }
                	catch(Exception e)
                	{
                		Mis_funciones.Registrar_error(TAG, e, "boton_editar_fecha", contexto_general );
                	}
	        	}
	        });
	        
	        boton_mostrar_opciones.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
	        	   try
                   {
                      // Shows the search options in place of the totals; onBackPressed or a
                      // completed delete brings the totals back.
                      layout_resumen_busqueda.setVisibility(View.GONE);
                      layout_opciones_busqueda.setVisibility(View.VISIBLE);
                   }
                	catch(Exception e)
                	{
                		Mis_funciones.Registrar_error(TAG, e, "boton_opciones", contexto_general );
                	}
	        	}
	        });
	        
	        boton_eliminar_todas.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
	        	   try
                   {
	        		    // The deletion runs only from the dialog's positive button. The negative
	        		    // button, with a null listener, just dismisses the dialog.
	        		    AlertDialog.Builder builder = new AlertDialog.Builder(Buscar_moviments.this);
				        builder.setMessage(R.string.Buscar_moviments_op_busqueda_tot_a_la_merda);
				        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				        {
				            public void onClick(DialogInterface dialog, int which) 
				            {
				            	// Deletes every id of the last search one at a time within the
				            	// current account. The grid's cursor still holds those rows, so
				            	// the screen then goes back to filter mode instead of showing
				            	// them.
				            	for (int i = 0;i <lista_id_seleccionados.size();i++)
				            	{
				            		String id = lista_id_seleccionados.get(i).toString();
				            		bd.MOVIMENTS_Eliminar(id, id_cuenta);
				            	}
			
					            layout_resumen_busqueda.setVisibility(View.VISIBLE);
			            		layout_opciones_busqueda.setVisibility(View.GONE);
			            		
								layout_filtros.setVisibility(View.VISIBLE);
								linear_resultados.setVisibility(View.GONE);
								boton_buscar.setVisibility(View.VISIBLE);
								boton_plantillas.setVisibility(View.VISIBLE);
								
								// Called once after all rows are deleted, not once per row,
								// followed by a single "done" toast.
								Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
								
								Toast.makeText(contexto_general, R.string.GENERAL_Hecho, Toast.LENGTH_SHORT).show();
				        	}
				        });

				        builder.setNegativeButton(android.R.string.no, null);
				       
				        AlertDialog alert = builder.create();
				        alert.show();
                   }
                	catch(Exception e)
                	{
                		Mis_funciones.Registrar_error(TAG, e, "boton_eliminar_todas", contexto_general );
                	}
	        	}
	        });
	        
	        grid_resultados.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {

				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	            {
	                try
	                {
	                    // With a SimpleCursorAdapter, the item at a position is the shared result
	                    // cursor moved to that row, so "_id" here is the tapped movement's id.
	                    SQLiteCursor cr = (SQLiteCursor)parent.getItemAtPosition(position);
	                    
	                    String id_grid_seleccionado=cr.getString(cr.getColumnIndex("_id"));
	                  
	                    // Opens the movement for editing. On return, onResume reruns the search
	                    // because results are still visible, so changes show in the grid and
	                    // totals.
	                    Intent intent = new Intent(v.getContext(),Moviments_anadir.class);
	                    intent.putExtra("ID_MOV_EDITAR",id_grid_seleccionado);
	                    intent.putExtra("VENTANA_ORIGEN","busqueda");
	                    startActivity(intent);
	                }
	                catch(Exception ex)
	                {
	                    // Errors from a tap are only written to Logcat, not passed to
	                    // Registrar_error like the other handlers.
	                    Log.e(TAG,"Grid onItemClick "+ex.toString());
	                }
	            }              
	        });   
	        
	        boton_buscar.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
                    // The view's context is only used for the "no data" toast; the query itself
                    // uses contexto_general.
                    INICIALIZAR_Busqueda(v.getContext());
	        	}
	        });

         boton_plantillas.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Highlights the template button; unlike the date and category icons,
                        // onResume does not reset its background.
                        boton_plantillas.setBackgroundResource(R.drawable.yellow_suave_button);

                            Intent intent = new Intent(contexto_general,Plantillas.class);
                            intent.putExtra("TIPO","BUSQUEDA");
                            intent.putExtra("ID_CUENTA",id_cuenta);

                            // Packs the filters into one string, each followed by ";.;", in the
                            // order categories, minimum, maximum, name, notes, type, photo.
                            // onResume splits a chosen template in the same order. For example, no
                            // categories, minimum "5", empty texts, type 0 and photo 2 give
                            // ";.;5;.;;.;;.;;.;0;.;2;.;".
                            String datos_1 = filtro_categorias + ";.;";
                            datos_1  = datos_1 + edit_cantidad_minima.getText().toString() + ";.;";
                            datos_1  = datos_1 + edit_cantidad_maxima.getText().toString() + ";.;";
                            datos_1  = datos_1 + edit_nombre_contiene.getText().toString() + ";.;";
                            datos_1  = datos_1 + edit_notas_contiene.getText().toString() + ";.;";
                            datos_1  = datos_1 + Integer.toString(filtro_tipo_movimiento) + ";.;";
                            datos_1  = datos_1 + Integer.toString(filtro_tiene_foto) + ";.;";

                            intent.putExtra("DATOS", datos_1);
                            // Only DATOS carries filters for a search template; DATOS_2 is sent
                            // empty.
                            intent.putExtra("DATOS_2", "");

                            startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Mis_funciones.Registrar_error(TAG, e, "boton_plantillas onClick ", contexto_general);
                    }
                }
            });
    }
   
    
    /**
     * Runs the search with the current filters, fills the totals and the id list, and swaps the
     * filter panel for the results grid. With no rows it empties the grid, shows zero totals and a
     * toast, and the panels stay as they were.
     */
    private void INICIALIZAR_Busqueda(Context context)
    {
    	// Progress marker logged with any error; the view binder below keeps its own separate
    	// marker.
    	double parte = 0;
        		try
    	        {
	        		// Totals and the id list are reset before the query, so a failing or empty
	        		// search leaves them at zero and empty rather than showing the previous
	        		// results.
	        		total_gastos = 0;
        			total_ingresos = 0;
        			lista_id_seleccionados.clear();
        			
	        		// Slots 0 to 8 are filled with the range, the filters and the two button
	        		// states; the remaining slots stay null.
	        		String[] datos = new String[20];
	        		datos[0] = fecha_ini_busqueda;
	            	datos[1] = fecha_fin_busqueda;
	            	datos[2] = filtro_categorias;
	            	datos[3] = edit_cantidad_minima.getText().toString();
	            	datos[4] = edit_cantidad_maxima.getText().toString();
	            	datos[5] = edit_nombre_contiene.getText().toString();
	            	datos[6] = edit_notas_contiene.getText().toString();
	            	parte=1;
	            	// The button states go to the query as the strings "0", "1" or "2".
	            	datos[7] = Integer.toString(filtro_tipo_movimiento);
	            	datos[8] = Integer.toString(filtro_tiene_foto);
	            	parte=2		;
	            	
		            // The grid lets go of the previous result cursor before it is closed; a search
		            // with rows then gives the grid a new adapter with the new cursor.
		            if (cursor!=null)
		            {
		              // The grid is detached from the old cursor before that cursor is closed, so
		              // the adapter never reads a closed cursor.
		              grid_resultados.setAdapter(null);
		              cursor.close();
		            }

		            cursor = bd.MOVIMENTS_query_busqueda(contexto_general,datos,id_cuenta);

                    // A null cursor, or one where moveToFirst fails because it is empty, takes the
                    // else branch below.
                    if (cursor!=null&&cursor.moveToFirst()&&cursor.getCount()>0)
	                {
	                	// Walks every row once to collect ids and sum amounts before handing the
	                	// cursor to the adapter.
	                	while(!cursor.isAfterLast())
	                	{
	                		//aÑado los ids de la lista de busqueda
	                		lista_id_seleccionados.add(cursor.getString(cursor.getColumnIndex("_id")));
	                		
	                		//calculo los totales de la busqueda
	                		double cantidad = cursor.getDouble(cursor.getColumnIndex("mov_cantidad"));
	                		// Type 1 adds to incomes and type 0 to expenses; any other type is
	                		// counted in neither. For example, rows of 100 income, 30 expense and
	                		// 20 expense give incomes 100, expenses 50 and a difference of 50.
	                		int tipo_mov = cursor.getInt(cursor.getColumnIndex("mov_tipo_mov"));
	                		
	                		if (tipo_mov==1)
	                			total_ingresos= total_ingresos + cantidad;
	                		else if (tipo_mov==0)
	                			total_gastos = total_gastos + cantidad;
	                		
	                		cursor.moveToNext();
	                	}
	                	
	                	TextView_total_ingresos.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_ingresos,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                	TextView_total_gastos.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_gastos,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                	TextView_total_diferencia.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_ingresos-total_gastos,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	                    // Rewinds the cursor after the summing loop left it past the last row,
	                    // before the adapter starts reading it.
	                    cursor.moveToFirst();
		
		                parte=3;
	                    // Switches to results mode with the totals shown and the options hidden.
	                    // The filter, search and template views are hidden, so back is the way to
	                    // return to them.
	                    layout_filtros.setVisibility(View.GONE);
	    				linear_resultados.setVisibility(View.VISIBLE);
	    				layout_opciones_busqueda.setVisibility(View.GONE);
	    				layout_resumen_busqueda.setVisibility(View.VISIBLE);
	    				boton_buscar.setVisibility(View.GONE);
	    				boton_plantillas.setVisibility(View.GONE);

	            	
			             // Columns map by position to the view ids below. "cat_tipo_datos" is
			             // paired with the mileage view, but the binder uses that column as the
			             // cue to fill the whole fuel block.
			             String[] campos_bd = new String[] 
			            		   	 { 
			            		 		"mov_fecha",
			            				"icono_cat",
			                  			"mov_nombre" ,
			                  			"mov_cantidad" ,
			                  			"mov_notas" ,
			                  			"fp_icono",
			                  			"cat_tipo_datos"
			                  		 };
		
			             parte=4;
			            // CursorAdapter needs an "_id" column in the cursor; the same column
			            // supplies the ids collected above and the id read on a tap.
			            SimpleCursorAdapter sca = 
			            		new SimpleCursorAdapter
			            		(
			            		this, 
			            		R.layout.moviments_admin_grid, 
			            		cursor, 
			            		campos_bd,
			            		new int[] 
			            			{ 
			        				   R.id.Moviments_admin_grid_colFecha,
			        				   R.id.Moviments_admin_grid_colIcono,
			        				   R.id.Moviments_admin_grid_colNombre,
			                           R.id.Moviments_admin_grid_colValor,
			                           R.id.Moviments_admin_grid_colNotas,
			                           R.id.Moviments_admin_grid_colFormaDePago,
			                           R.id.Moviments_admin_grid_colGasofa_mileage
			                         }
			            		);
			            
	               // The binder runs for each mapped column of each row. Returning true means it
	               // set the view itself; returning false lets SimpleCursorAdapter apply its
	               // default text or image binding.
	               sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() 
	               {
		        	   	public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
		               {
		        	   		// Local marker that shadows the method's parte and is only used in
		        	   		// this binder's error message.
		        	   		double parte = 3;
		        	   		try
				        		{
			            		
					              //obtener las columnas 
		        	   			if (columnIndex==cursor.getColumnIndex("fp_icono"))
					            {
		        	   				parte = 4;
					                ImageView imagen = (ImageView) view; 
					                
					                // An empty or "???" name is replaced by "icono_default". The
					                // name is resolved to a drawable id in this package, where 0
					                // means not found, and a 0 triggers one retry with the
					                // default. If the default is also missing, the image is left
					                // unchanged.
					                String nombre_drawable = cursor.getString(columnIndex);
					                if (nombre_drawable.equals("")||nombre_drawable.equals("???"))
					                	nombre_drawable = "icono_default";

					                int imgRef = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);
					                
					                if (imgRef==0)
					                {
					                	nombre_drawable = "icono_default";
					                	imgRef = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);	
					                }
					 
					                if(imgRef!=0)
					                	imagen.setImageDrawable(view.getContext().getResources().getDrawable(imgRef));
					                 
					                return true;
					            }
					            else if (columnIndex==cursor.getColumnIndex("icono_cat"))
					            {
					            	parte=6;
					            	ImageView imagen = (ImageView) view; 
					                
					                // Same icon lookup as for the payment method, applied to the
					                // category icon.
					                String nombre_drawable = cursor.getString(columnIndex);
					                if (nombre_drawable.equals("")||nombre_drawable.equals("???"))
					                	nombre_drawable = "icono_default";

					                int imgRef = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);
					               
					                if (imgRef==0)
					                {
					                	nombre_drawable = "icono_default";
					                	imgRef = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);	
					                }
					 
					                if(imgRef!=0)
					                	imagen.setImageDrawable(view.getContext().getResources().getDrawable(imgRef));

					                return true;
					            }
					            else if (columnIndex==cursor.getColumnIndex("mov_fecha"))
					            {
					            	parte=7;
					            	TextView texto = (TextView) view;
					            	String fecha=cursor.getString(columnIndex);
					            	// The stored date is converted to its display form by
					            	// Formato_fecha_visual with the "FECHA" mode.
					            	fecha = Mis_funciones.Formato_fecha_visual(null,fecha,false,"FECHA");
					            	texto.setText(fecha);
                                    texto.setTextColor(Variables_globales.color_letra_defecto);
					            	return true;
					            }
					            else if (columnIndex==cursor.getColumnIndex("mov_notas"))
					            {
					            	TextView texto = (TextView) view;
					            	String notas=cursor.getString(columnIndex);
					            	
					            	// Empty notes hide the view, and non-empty notes set it
					            	// visible again. Grid rows are recycled, so a row reused from
					            	// an empty note would otherwise stay hidden.
					            	if (notas.equals(""))
					            		texto.setVisibility(View.GONE);
					            	else
					            	{
					            		texto.setVisibility(View.VISIBLE);
					            		texto.setText(notas);
					            	}

                                    texto.setTextColor(Variables_globales.color_letra_defecto);
					            	return true;
					            }
					            else if (columnIndex==cursor.getColumnIndex("mov_cantidad"))
					            {
					            	double cantidad = cursor.getDouble(columnIndex);
					            	parte=8;
					            	// The type column is read here even though it is not mapped to
					            	// a view; type 0 shows red and any other type shows green.
					            	int tipo_movimiento = cursor.getInt(cursor.getColumnIndex("mov_tipo_mov"));
					                TextView texto = (TextView) view;

				            		texto.setText(moneda_antes+ Mis_funciones.Redondear_visual(cantidad,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
					            	
					            	if (tipo_movimiento==0)
					            		  texto.setTextColor(view.getContext().getResources().getColor(R.color.red_gradientS));
					            	else
					            		  texto.setTextColor(view.getContext().getResources().getColor(R.color.green_gradientE));
					            	
					                return true;
					            }
					            
					            
					            else if (columnIndex==cursor.getColumnIndex("cat_tipo_datos"))
					            {
					            	parte = 60;
					            	// Climbs four parents from the bound view to a container that
					            	// holds the fuel views. This depends on the nesting depth in
					            	// the moviments_admin_grid layout, so changing that layout's
					            	// depth changes which view is searched.
					            	View padre = (View)view.getParent();
				            		parte = 61;
				            		View padre_del_padre = (View)padre.getParent();
				            		parte = 62;
				            		View padre_del_padre1 = (View)padre_del_padre.getParent();
				            		View padre_del_padre2 = (View)padre_del_padre1.getParent();
				            		parte = 63;
				            		LinearLayout layout_gasofa = (LinearLayout) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_layout_gasofa);
				            		
					            	String tipo_datos = cursor.getString(columnIndex);
				            		
					            	// The fuel block shows only for category data type "1" with a
					            	// mileage that is neither null nor "0". Every other case hides
					            	// it, which also clears the block from recycled rows.
					            	if (tipo_datos!=null&&tipo_datos.equals("1"))
					            	{	
				            			String gasofa_kms = cursor.getString(cursor.getColumnIndex("mov_gasofa_mileage"));
					            		
					            		if (gasofa_kms!=null&&!gasofa_kms.equals("0"))
					            		{
					            			layout_gasofa.setVisibility(View.VISIBLE);
					            			
					            			//aqui añado datos generales de consumo por cada pleno
					            			TextView texto_mileage = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_colGasofa_mileage);
							               	TextView texto_volumen = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_colGasofa_volum);
							               	TextView texto_fuel_cost = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_colGasofa_coste_litro);
							                
							               	
							               	texto_mileage.setText(gasofa_kms);
							               	texto_volumen.setText(cursor.getString(cursor.getColumnIndex("mov_gasofa_volum")));
							               	texto_fuel_cost.setText(cursor.getString(cursor.getColumnIndex("mov_gasofa_coste_litro")));
						            		
						            		texto_mileage.setTextColor(Variables_globales.color_letra_defecto);
						            		texto_volumen.setTextColor(Variables_globales.color_letra_defecto);
						            		texto_fuel_cost.setTextColor(Variables_globales.color_letra_defecto);
							               	
							                //aqui relleno los datos de consumo de gasofa del vehiculo
						            		LinearLayout layout_gasofa_consumos= (LinearLayout) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_datos_layout);
	                                        // Computed once per fuel row from its date and
	                                        // category. Index 0 is shown as average consumption,
	                                        // index 1 as cost per hundred, and index 2 as a
	                                        // percentage; a 0 at index 0 hides the whole
	                                        // consumption block.
	                                        double[] datos_consumo = Mis_funciones.GASOFA_CALCULAR_GASTO_MEDIO(Buscar_moviments.this.contexto_general,
                                                                                                           Buscar_moviments.this.bd,
                                                                                                           cursor.getString(cursor.getColumnIndex("mov_fecha")),
                                                                                                           cursor.getString(cursor.getColumnIndex("id_categoria")));
							               	if (datos_consumo[0]!=0)
							               	{
                                                layout_gasofa_consumos.setVisibility(View.VISIBLE);
                                                TextView texto_consumo_medio = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio);
                                                texto_consumo_medio.setText(Mis_funciones.Redondear_visual(datos_consumo[0], 1));
                                                TextView coste_medio_gasofa = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_CosteALos100);
                                                coste_medio_gasofa.setText(moneda_antes + Mis_funciones.Redondear_visual(datos_consumo[1], 1) + moneda_despues);
                                                TextView texto_gasofa_precision = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_precision);
                                                texto_gasofa_precision.setText(Mis_funciones.Redondear_visual(datos_consumo[2], 0) + "%");

                                                // The cast truncates, so 69.9 becomes 69 and shows
                                                // blue. Below 30 is red, 30 to 69 is blue, and 70 or
                                                // more is green.
                                                int porcentaje = (int) datos_consumo[2];
                                                if (porcentaje < 30)
                                                    texto_gasofa_precision.setTextColor(getResources().getColor(R.color.red_gradientS));
                                                else if (porcentaje < 70)
                                                    texto_gasofa_precision.setTextColor(getResources().getColor(R.color.blue_gradientS));
                                                else
                                                    texto_gasofa_precision.setTextColor(getResources().getColor(R.color.green_gradientS));
                                            }
                                            else
                                                layout_gasofa_consumos.setVisibility(View.GONE);


								     	}
							     	else
							     		layout_gasofa.setVisibility(View.GONE);
					            	}
					            	else
					            		layout_gasofa.setVisibility(View.GONE);
					            	
					            	return true;
					            }
				        		

				        		
				        		}
		        	   			catch(Exception e)
		                    	{
		        	   				Mis_funciones.Registrar_error(TAG, e,  "setViewValue parte="+ parte ,contexto_general );
		                    	}
				        		// Reached for columns the binder does not handle and after any
				        		// logged error, so those views get the adapter's default binding.
				        		return false;
				            }
			            });
	               
	               		parte=5;
			            grid_resultados.setAdapter(sca);
			            
			            
                        //cierro el teclado en el edittext
			            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			            // Closes the soft keyboard that the text filters may have opened, so the
			            // results are not covered.
			            imm.hideSoftInputFromWindow(main_layout.getWindowToken(), 0);
		              
	               }
		             else
		             {
		                // Totals are still zero here from the reset above. The empty cursor stays
		                // in the field so the next search or onDestroy closes it.
		                TextView_total_ingresos.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_ingresos,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
		                TextView_total_gastos.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_gastos,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
		                TextView_total_diferencia.setText(moneda_antes+ Mis_funciones.Redondear_visual(total_ingresos-total_gastos,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
						  Toast.makeText(context, R.string.EstadisticasMenu_no_data,Toast.LENGTH_LONG).show();
		             }
    	        }
    	        catch(Exception e)
	        	{
	        		Mis_funciones.Registrar_error(TAG, e, "INICIALIZAR_Busqueda parte="+parte, contexto_general );
	        	}
    }

    @Override
    protected void onDestroy()
    {
        // Closes the last search cursor and then the database, both of which live for the whole
        // activity.
        super.onDestroy();

        if (cursor!=null)
            cursor.close();

        if (bd != null)
            bd.close();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
        	// Everything that follows runs only when ACTIVITY_COMPROBAR_ACTIVIDAD returns true for
        	// this activity.
        	Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
            
            if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this))
            {
                //aplico la variable general de fecha al activity
    			Variables_globales.fecha_activo = Calendar.getInstance();
                // Preferences are read again because the date picker and category screens write
                // their choices there while this screen is paused.
                settings = getSharedPreferences("DATOS_COMPTES", 0);
    			
    			// Clears the highlight set when the date or category screen was opened.
    			boton_editar_fecha.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
    			boton_editar_filtr_cat.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
    			
    			fecha_ini_busqueda = settings.getString("fecha_ini_busqueda",DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
    			fecha_fin_busqueda = settings.getString("fecha_fin_busqueda", DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
    			String texto_fecha_seleccionada = Mis_funciones.Fecha_formato_texto("BUSCAR_MOVS",contexto_general,"TEXTO",fecha_ini_busqueda,fecha_fin_busqueda);
    			
    			fecha_visual.setText(texto_fecha_seleccionada);
    			
    			// An empty string, which is also the default, means no category filter and shows
    			// the "see all" label.
    			filtro_categorias = settings.getString("Busqueda_filtro_cat","");
    			if (!filtro_categorias.equals(""))
    				categories_visual.setText(R.string.Filtro_Categorias_filtro_cat_aplicado);
    			else
    				categories_visual.setText(R.string.Filtro_Categorias_ver_todas);

                //AQUI RESTAURO LOS FILTROS
                BOTONES_actualizar();

    			
    			//compruebo si está visualizando los resultados, en ese caso los redibujo
    			if (linear_resultados.getVisibility()==View.VISIBLE)
    				INICIALIZAR_Busqueda(contexto_general);


                            //aqui compruebo si me han pasado algun dato de la plantilla
                            settings = getSharedPreferences("DATOS_PLANTILLA", 0);
                            // Templates chosen on another screen arrive through "DATOS_PLANTILLA"
                            // rather than an intent extra.
                            SharedPreferences.Editor editor = settings.edit();
                            String id_plantilla = settings.getString("PLANTILLA_ESCOGIDA", "0");
                            String tipo_plantilla = settings.getString("TIPO_PLANTILLA", "0");


                            // A template is applied only when it is of type "BUSQUEDA" and has an
                            // id other than empty or "0".
                            if (tipo_plantilla!=null&&tipo_plantilla.equals("BUSQUEDA")&&id_plantilla!=null&&!id_plantilla.equals("")&&!id_plantilla.equals("0"))
                            {
                                Cursor cursor_plantilla = bd.PLANTILLAS_Obtener_datos("","",id_plantilla);

                                if (cursor_plantilla!=null && cursor_plantilla.moveToFirst() && cursor_plantilla.getCount() > 0)
                                {
                                    String datos_plantilla = cursor_plantilla.getString(cursor_plantilla.getColumnIndex("plant_datos"));

                                    if (datos_plantilla!=null&&!datos_plantilla.equals(""))
                                    {
                                        // With a positive limit, split keeps trailing empty parts.
                                        // For example, ";.;5;.;;.;;.;;.;0;.;2;.;" gives eight
                                        // parts: "", "5", "", "", "", "0", "2" and a final "".
                                        String[] temp = datos_plantilla.split(";.;", 10);

                                        if (Array.getLength(temp) >= 5)
                                        {
                                            // Any failure while applying the fields is caught
                                            // here, so the cursor is still closed and the template
                                            // keys below are still removed.
                                            try
                                            {
                                                filtro_categorias = temp[0];
                                                if (!filtro_categorias.equals(""))
                                                    categories_visual.setText(R.string.Filtro_Categorias_filtro_cat_aplicado);
                                                else
                                                    categories_visual.setText(R.string.Filtro_Categorias_ver_todas);
                                                edit_cantidad_minima.setText(temp[1]);
                                                edit_cantidad_maxima.setText(temp[2]);
                                                edit_nombre_contiene.setText(temp[3]);
                                                edit_notas_contiene.setText(temp[4]);

                                                // An empty type or photo value keeps the current
                                                // button state instead of being parsed.
                                                if (!temp[5].equals(""))
                                                    filtro_tipo_movimiento = Integer.parseInt(temp[5]);

                                                if (!temp[6].equals(""))
                                                    filtro_tiene_foto = Integer.parseInt(temp[6]);

                                                //actualizo los botones
                                                BOTONES_actualizar();
                                            }
                                            catch (Exception e)
                                            {
                                                Mis_funciones.Registrar_error(TAG, e, "Al poner la plantilla", contexto_general);
                                            }
                                        }
                                    }
                                }

                                // The template cursor is closed whether or not its data was used.
                                if (cursor_plantilla!=null)
                                    cursor_plantilla.close();
                            }


                            // The keys are removed on every resume that passes the activity check,
                            // so a chosen template is applied only once and a non-search template
                            // is discarded.
                            editor = settings.edit();
                            editor.remove("PLANTILLA_ESCOGIDA");
                            editor.remove("TIPO_PLANTILLA");
                            editor.commit();
            }
        }
        catch(Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "onResume",contexto_general );
        }
    }


    
    @Override
	public void onBackPressed() 
	{
		// Back steps out one level at a time: from the options to the totals, from the results to
		// the filters, and from the filters out of the activity.
		if (linear_resultados.getVisibility()==View.VISIBLE)
		{
			if (layout_opciones_busqueda.getVisibility()==View.VISIBLE)
			{
				 layout_resumen_busqueda.setVisibility(View.VISIBLE);
				 layout_opciones_busqueda.setVisibility(View.GONE);
			}
			else
			{
				 layout_filtros.setVisibility(View.VISIBLE);
				  linear_resultados.setVisibility(View.GONE);
				  boton_buscar.setVisibility(View.VISIBLE);
				  boton_plantillas.setVisibility(View.VISIBLE);
			}
		}
		else
	        this.finish();
		
	}


    /**
     * Maps each filter state to a label and background color: 2 is blue "see all", 1 is green, and
     * 0 is red. A value outside 0 to 2 leaves the button as it was.
     */
    private void BOTONES_actualizar()
    {
        try
        {
            if (filtro_tipo_movimiento==2)
            {
                boton_tipo_movimiento.setText(getResources().getString(R.string.Filtro_Categorias_ver_todas));
                boton_tipo_movimiento.setBackgroundResource(R.drawable.blue_suave_button);
            }
            else if (filtro_tipo_movimiento==1)
            {
                boton_tipo_movimiento.setText(getResources().getString(R.string.Categorias_anadir_spinner_INGRESOS));
                boton_tipo_movimiento.setBackgroundResource(R.drawable.green_suave_button);
            }
            else if (filtro_tipo_movimiento==0)
            {
                boton_tipo_movimiento.setText(getResources().getString(R.string.Categorias_anadir_spinner_GASTOS));
                boton_tipo_movimiento.setBackgroundResource(R.drawable.red_suave_button);
            }

            if (filtro_tiene_foto==2)
            {
                boton_tiene_foto.setText(getResources().getString(R.string.Filtro_Categorias_ver_todas));
                boton_tiene_foto.setBackgroundResource(R.drawable.blue_suave_button);

            }
            else if (filtro_tiene_foto==1)
            {
                boton_tiene_foto.setText(getResources().getString(R.string.GENERAL_SI));
                boton_tiene_foto.setBackgroundResource(R.drawable.green_suave_button);
            }
            else if (filtro_tiene_foto==0)
            {
                boton_tiene_foto.setText(getResources().getString(R.string.GENERAL_NO));
                boton_tiene_foto.setBackgroundResource(R.drawable.red_suave_button);
            }
        }
        catch(Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "BOTON_Tipo_movimiento_actualizar", contexto_general);
        }
    }
    
    @Override
	  protected void onPostCreate(Bundle savedInstanceState) 
	  {
			try
			{
			  // The toggle exists only on Honeycomb and later, so its state is synced only when it
			  // was created.
			  super.onPostCreate(savedInstanceState);
	          if(mDrawerToggle!=null)
	        	  mDrawerToggle.syncState();
			}
			catch(Exception e)
			{
				Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general );
			}
	  }
	  
	  @Override
		 public boolean onOptionsItemSelected(MenuItem item)
		 {  
			 boolean action_selected = false;
			 
			 // The drawer toggle gets the first chance to handle the item. action_settings is then
			 // consumed without any action, and any other item goes to the default handling.
			 if(mDrawerToggle.onOptionsItemSelected(item))
				 action_selected = true;
			 else
			 {
				  switch (item.getItemId()) 
		          {
		          	case R.id.action_settings:
	                    action_selected = true;
	                break;
	                default:
	                    action_selected = super.onOptionsItemSelected(item);
		          }
			 }
			    
	        return action_selected;
	 }
  
}
