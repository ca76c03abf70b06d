/*
 * Shows the items of one shopping list for one account in a grid with a running total, and lets
 * the user add, edit, delete, reorder and tick them. onCreate reads the account id and currency
 * placement from the DATOS_COMPTES preferences and the list id from the intent. It then wires the
 * drawer menu, the add button, a per-item options dialog and long-press drag-and-drop. onResume
 * calls Cargar_datos, which reloads the list name, sums the line totals and rebinds the grid
 * through a SimpleCursorAdapter with a custom ViewBinder. Edits write through bd, and most of them
 * then refresh the LISTA_COMPRAS widgets, notify other screens and call Cargar_datos again; the
 * cursor_valores field holds the grid's live cursor.
 */
package ccp.paquet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class Lista_Compras_Valores extends Activity {
	
	/**
	 * Passed to Log.d and to every Registrar_error call so that log entries from this screen share
	 * one label.
	 */
	String TAG = "MoneyMe_list_C_valores";
	
    //Elements GUI
    ImageButton boton_anadir = null;
    TextView TextView_titulo = null;
    TextView TextView_total_final = null;
    GridView grid_valores = null;
    TextView info_text = null;
    LinearLayout layout_totales= null;
    
    /**
     * Only one of moneda_antes and moneda_despues is filled in onCreate; the other stays "", so
     * concatenating both around a number puts the symbol on one side only, e.g. "$" with DELANTE
     * gives "$12.5", otherwise "12.5$".
     */
    String moneda_despues = "";
    String moneda_antes = "";
    String moneda_general = "";
	
	/**
	 * Comes from preferences with "-1" as the default, and that value makes onCreate finish; a
	 * widget launch can replace it with the ID_CUENTA extra.
	 */
	String id_cuenta = null;
	String id_lista = null;
	
	//DRAG
	int last_position = -1;
	/**
	 * _id of the row picked up by the long press, read again when the drop happens.
	 */
	String drag_id_origen = null;
	
	SharedPreferences settings = null; 
	DatabaseClass bd = null;
	/**
	 * The cursor bound to the grid adapter; this activity owns it and closes it before each reload
	 * in Cargar_datos and in onDestroy.
	 */
	Cursor cursor_valores = null;
	
	/**
	 * Stays "" unless the intent carries VENTANA_ORIGEN; the value "Widget_anadir" turns on the
	 * widget handling in onCreate and the custom back navigation.
	 */
	String ventana_origen ="";
	
	LayoutInflater inflater = null;
	
	Context contexto_general = null;
	String package_name = null;
	
	private AdView adView;
	
	
    @Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	protected void onCreate(Bundle savedInstanceState) {
    	try{
    		// APLICAR_TEMA_ANDROID reads from bd, so the helper is opened first; both run before
    		// super.onCreate and setContentView, which is when Android expects a theme to be set.
    		bd = new DatabaseClass(this);
    		Mis_funciones.APLICAR_TEMA_ANDROID(bd,Lista_Compras_Valores.this);

    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.lista_compras_valores);

    		inflater = getLayoutInflater();
    		
    		contexto_general = getApplicationContext();
    		package_name = contexto_general.getPackageName();
    		
    		adView = (AdView)this.findViewById(R.id.ad_lista_compras_valores);
    		
    		// Mode 0 is MODE_PRIVATE. Because pos_moneda defaults to "0", any value other than
    		// "DELANTE" places the symbol after the number.
    		settings = getSharedPreferences("DATOS_COMPTES", 0);
    		id_cuenta = settings.getString("id_cuenta", "-1");
    		if (settings.getString("pos_moneda", "0").equals("DELANTE")){
	    		  moneda_antes = settings.getString("moneda", "$");
	    	  }
	    	  else{
	    	  		moneda_despues = settings.getString("moneda", "$");
	    	  }
    		moneda_general = settings.getString("moneda", "$");
    		
    		// The list id normally comes from this extra; the widget branch below may replace it
    		// with the extra of the same name.
    		id_lista = getIntent().getExtras().getString("ID_LISTA");
    		
    		TextView_titulo = (TextView)findViewById(R.id.Lista_compras_valores_titulo);
    		info_text = (TextView)findViewById(R.id.Lista_Compras_valores_info_text);
    		grid_valores = (GridView)findViewById(R.id.Lista_Compras_valores_grid);
    		boton_anadir = (ImageButton)findViewById(R.id.Lista_Compras_valores_anadir_valor);
    		layout_totales = (LinearLayout)findViewById(R.id.Lista_compras_valores_layout_totales);
    		TextView_total_final = (TextView)findViewById(R.id.List_compras_valores_texto_total);

    		// The same extras are read again into bundle for the origin and null checks that
    		// follow.
    		Bundle bundle = this.getIntent().getExtras();

    		// ventana_origen keeps "" when there is no bundle or no VENTANA_ORIGEN, so the equals
    		// calls on it below cannot meet a null.
    		if ((bundle != null)&&(bundle.getString("VENTANA_ORIGEN")!= null)){
        		ventana_origen = bundle.getString("VENTANA_ORIGEN");}

    		if (bundle!= null){
            // The widget branch runs only when PALABRA_CLAVE matches a fixed keyword and the
            // origin is Widget_anadir; it sets the global master_password flag according to
            // whether a MASTER_PASSWORD option is stored.
            if ((bundle.getString("PALABRA_CLAVE")!= null) && (bundle.getString("PALABRA_CLAVE").equals("Visca_el_fcbarcelona")))
            	if (ventana_origen.equals("Widget_anadir")){
            		String pass = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str", "Opciones_generales");
            		if ((pass==null) || (pass.equals(""))){
            			Variables_globales.master_password = false;
            		}
            		else Variables_globales.master_password = true;            		

            	Log.d(TAG, "Proviene de un widget");
            	// Account and list ids are taken from a widget launch only when both extras are
            	// present, so the two are never mixed from different sources.
            	if ((bundle.getString("ID_CUENTA")!= null) && (bundle.getString("ID_LISTA")!= null)){
            		id_lista = bundle.getString("ID_LISTA");
            		id_cuenta = bundle.getString("ID_CUENTA");
            		}
            	}
    		}
    		
    		// finish() does not return from onCreate; the drawer and listener setup below still
    		// runs and the activity closes afterwards.
    		if (id_cuenta.equals("-1")){ finish();}		
    		if  ((bundle == null)||(id_lista== null)||(id_lista.equals(""))){finish();}
    	}
    	catch (Exception e){
    		// Exceptions here are logged and not rethrown, so execution continues into the drawer
    		// setup.
    		Mis_funciones.Registrar_error(TAG, e, "OnCreate", contexto_general);
    	}
    	
    	///////////////////////////ADD MENÚ//////////////////
		    // Pongo el menu - Inicio
	    try{
	    		// The drawer views are looked up even on old API levels, because the else branch
	    		// below hides them there.
	    		mDrawerLayout = (DrawerLayout)findViewById(R.id.Lista_compras_valores_drawer_layout);
		        mDrawerList = (ListView) findViewById(R.id.Lista_compras_valores_list_slidermenu);
		        mDrawerFrame = (FrameLayout)findViewById(R.id.Lista_compras_valores_frame_container);
		        
		        // enabling action bar app icon and behaving it as toggle button
		        if (android.os.Build.VERSION.SDK_INT >= 11)
		        {
		        	 // On API 11 and above, Slider_configuration fills the drawer list for the
		        	 // MENU_CUENTA_NEW menu, and the toggle links the app icon to the drawer; both
		        	 // description strings use app_name.
		        	 String tipo_menu = "MENU_CUENTA_NEW";
		        	 Slider_configuration slider_config = new Slider_configuration(tipo_menu, Lista_Compras_Valores.this, mDrawerList, mDrawerLayout, bd, true);
		        	 slider_config.Slider_crear();
		        	 
		        	 mDrawerToggle = new ActionBarDrawerToggle(Lista_Compras_Valores.this,mDrawerLayout,R.drawable.ic_drawer,R.string.app_name,R.string.app_name);
		        	 mDrawerLayout.setDrawerListener(mDrawerToggle);
		        }
		        else 
		        {
		        	// Below API 11 there is no action bar toggle, so the drawer list and its frame
		        	// are hidden.
		        	mDrawerList.setVisibility(View.GONE);
					mDrawerFrame.setVisibility(View.GONE);
				}
		        // Pongo el menu - Fin
		   }
		   catch (Exception e){
		  			Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
		   	}
	    ///////////////////////////ADD MENÚ//////////////////
        
         boton_anadir.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				// A new item is opened without ID_LISTA_VALOR_MOD; that missing extra is what
 				// tells the add screen apart from the edit path further down.
 				Intent intent = new Intent(v.getContext(), Lista_Compras_Valores_anadir.class);
 				intent.putExtra("ID_LISTA", id_lista);
 				startActivity(intent);
 			}
 			
         });
         
         //To Edit items
         grid_valores.setOnItemClickListener(new AdapterView.OnItemClickListener() 
         {
        	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
        	 {
        		 try 
        		 {
        			 View layout = inflater.inflate(R.layout.customdialog_opciones_lista_c_valores, (ViewGroup)findViewById(R.id.CustomDialog_opciones_lista_c_valores_layout));
	
        			 AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        			 layout.setBackgroundColor(Variables_globales.background_fondo_defecto); //Poner el color de fondo del dialog
        			 builder.setView(layout);
        			 final AlertDialog alertDialog = builder.create();
        			 
        			 // The grid adapter is a SimpleCursorAdapter, so the item at a position is the
        			 // shared cursor moved to that row; id, name and position are copied out at
        			 // once because the cursor moves again during later binding.
        			 SQLiteCursor cr = (SQLiteCursor) parent.getItemAtPosition(position);	        	     

        	    	 // Kept final so that the dialog's button listeners below can capture it.
        	    	 final String id_grid_seleccionado = cr.getString(cr.getColumnIndex("_id"));
        	    	 String nombre_grid_seleccionado = cr.getString(cr.getColumnIndex("lista_val_nombre"));
        	    	 int posicion_act = cr.getInt(cr.getColumnIndex("lista_val_posicio"));
        			 
		    			 TextView texto_titulo_opciones = (TextView)layout.findViewById(R.id.CustomDialog_opciones_lista_c_valores_titulo);
		    			 texto_titulo_opciones.setText(nombre_grid_seleccionado);
		    			 
		    			 Button boton_opciones_crear_transaccion = (Button)layout.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_crear_trans);
		    			 boton_opciones_crear_transaccion.setOnClickListener(new View.OnClickListener() 
		    			 {
		         			public void onClick(View arg0) 
		         			{
		         				// Starts a transaction from this item; Moviments_anadir receives
		         				// the item id and the origin tag lista_compras_valores.
		         				Intent intent = new Intent(contexto_general, Moviments_anadir.class);
		         				intent.putExtra("ID_LISTA_COMPRA_VALORES", id_grid_seleccionado);
		         				intent.putExtra("VENTANA_ORIGEN", "lista_compras_valores");
		         				startActivity(intent);
		         				
		         				alertDialog.dismiss();
		         			}
		        		
		        		});
		    			 
		    			 final EditText edit_opciones_nueva_pos= (EditText)layout.findViewById(R.id.CustomDialog_opciones_lista_c_edit_nueva_pos);
		    			 // Prefilled with the item's stored lista_val_posicio so the user edits
		    			 // the current value.
		    			 edit_opciones_nueva_pos.setText(Integer.toString(posicion_act));
		    			 
		    			 Button boton_opciones_cambiar_pos = (Button)layout.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_mover);
		    			 boton_opciones_cambiar_pos.setOnClickListener(new View.OnClickListener() 
		    			 {
		         			public void onClick(View v) 
		         			{
		         				try
								{
		         				//Cojo el id del valor que tengo seleccionado -> MIRAR MAS ARRIBA
			    				String nueva_pos = edit_opciones_nueva_pos.getText().toString().trim();
			    				// Blank input does nothing and leaves the dialog open; non-numeric
			    				// input makes parseInt throw, which the catch below logs while the
			    				// dialog stays open.
			    				if (!nueva_pos.equals(""))
			    				{
			    					// Typing 3 asks the database to move the selected item to
			    					// stored position 3 within this list and account.
			    					bd.LISTA_COMPRAS_VALORES_Mover_valor(id_cuenta, id_lista, id_grid_seleccionado, Integer.parseInt(nueva_pos));

			    					//Actualiza todos los widgets
			    					Mis_funciones.ACTUALIZAR_Widgets(v.getContext(), "LISTA_COMPRAS");
			        				//Notifico cambios a moviments_main si es necesario
			        				Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
			    					
			    					// The dialog is dismissed before the reload so the refreshed
			    					// grid is what remains on screen.
			    					alertDialog.dismiss();
			    					Cargar_datos(); //Vizualizar cambios
			    				}
								}
								catch (Exception e)
								{
									Mis_funciones.Registrar_error(TAG, e, "onclick opciones cambiar pos", contexto_general);
								}
		         			}
		        		
		        		});
		    			 
		    			 Button boton_opciones_editar = (Button)layout.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_editar);
		    			 boton_opciones_editar.setOnClickListener(new View.OnClickListener() 
		    			 {
		         			public void onClick(View arg0) 
		         			{
		         				// Editing reuses the add screen; ID_LISTA_VALOR_MOD names the item
		         				// to load and change.
		         				Intent intent = new Intent(contexto_general, Lista_Compras_Valores_anadir.class);
		         				intent.putExtra("ID_LISTA", id_lista);
		         				intent.putExtra("ID_LISTA_VALOR_MOD", id_grid_seleccionado);
		         				startActivity(intent);
		         					
		         				alertDialog.dismiss();
		         			}
		        		
		        		});
		    			 
		    			 Button boton_opciones_eliminar = (Button)layout.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_eliminar);
		    			 boton_opciones_eliminar.setOnClickListener(new View.OnClickListener() 
		    			 {
		         			public void onClick(View v) 
		         			{
		         				// The widget refresh, change notice and reload happen only when
		         				// LISTA_VALORES_Eliminar returns true; the dialog closes in both
		         				// cases.
		         				if (bd.LISTA_VALORES_Eliminar(id_grid_seleccionado, id_lista, id_cuenta)){
		         					//Actualiza todos los widgets
		         				Mis_funciones.ACTUALIZAR_Widgets(v.getContext(), "LISTA_COMPRAS");
		         				
		         				//Notifico cambios a moviments_main si es necesario
		    					Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
		    					
		         				Cargar_datos();
		         				}
		         				alertDialog.dismiss();
		         				
		         			}
		        		
		        		});
		    			 
		    			 // The dialog is shown only after all four button listeners are attached.
		    			 alertDialog.show();
	        	 		} 
        		 catch (Exception ex) 
        		 {
        			 Mis_funciones.Registrar_error(TAG, ex, "Grid onItemClick", contexto_general);
        		 }
        	 }
         });
         
         //Swap between items (Drag and drop)
         if (android.os.Build.VERSION.SDK_INT >= 11)
     	{      
	         // Drag-and-drop is registered only on API 11 and above, where View.startDrag and
	         // OnDragListener exist.
	         grid_valores.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	         
	        	{
	        		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public boolean onItemLongClick(AdapterView<?> arg0, View view,
							int position, long row) 
					{
	        			try{
    		        		if (android.os.Build.VERSION.SDK_INT >= 11)
    		        		{
    		        			// The drag carries no ClipData; the pressed cell view is passed as
    		        			// local state and as the shadow source.
    		        			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
    		        			view.startDrag (
    										null, //data to be dragged
    										shadowBuilder, //drag shadow
    										view, //local data about dragged view
    										0 //flags

    										);
    		        			
    		        			// Cleared so that a drop with no ACTION_DRAG_LOCATION event since
    		        			// this press cannot reuse a target from an earlier drag.
    		        			last_position = -1;

    		        			// The row id is read only for a valid position; otherwise
    		        			// drag_id_origen keeps whatever it held before.
    		        			if(position >= 0) //Solo si la posicion es valida
    		        			{

    		        				SQLiteCursor cr = (SQLiteCursor) grid_valores.getItemAtPosition(position);	        	     
    		        				drag_id_origen = cr.getString(cr.getColumnIndex("_id"));
    		        			}
        	        		}
    		        		// Returning true consumes the long press, so no click and no options
    		        		// dialog follow it.
    		        		return true;
		        		}
		        		catch (Exception e){
		        			// Returning false on an exception leaves the long press unconsumed.
		        			return false;
		        		}
				}
	        	 
		        });
	         
	         // The listener is set on the grid itself, so event coordinates are relative to the
	         // grid and can go straight into pointToPosition.
	         grid_valores.setOnDragListener(new View.OnDragListener()
        	  {
	        	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public boolean onDrag(View view, DragEvent dragevent) 
				{
	        		   if (Build.VERSION.SDK_INT >= 11)
	        		   {
	        			   
	        			   final GridView grid = (GridView) view;

	        			   
	        			   // STARTED, ENTERED and EXITED fall through to return true; answering
	        			   // true to ACTION_DRAG_STARTED is what keeps the grid receiving the
	        			   // later events of this drag.
	        			   final int action = dragevent.getAction();
	        	            switch (action) 
	        	            {
	        	                case DragEvent.ACTION_DRAG_STARTED:
	        	                break;

	        	                case DragEvent.ACTION_DRAG_ENTERED:                   
	        	                break;

	        	                case DragEvent.ACTION_DRAG_EXITED:                   
	        	                break;

	        	                case DragEvent.ACTION_DROP:
	        	                	try
	        	                	{
		        	                	// The drop uses the last cell hovered, not the drop point;
		        	                	// e.g. hovering the third cell leaves last_position 2,
		        	                	// which is saved as stored position 3.
		        	                	if (last_position > -1)
		        	                	{
		        	                		last_position++; // Como arranca en 0, ha de ser mayor o igual que 1
		        	                		Log.d(TAG, "Seria poner el id "+drag_id_origen+" a la posicion = "+last_position);
		        	                		// The database call receives drag_id_origen from the
		        	                		// long press and the one-based target position.
		        	                		bd.LISTA_COMPRAS_VALORES_Mover_valor(id_cuenta, id_lista, drag_id_origen, last_position);
		        	                		
		        	            			//Actualiza todos los widgets
		        	                		Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "LISTA_COMPRAS");
		        	                		
		        	        				//Notifico cambios a moviments_main si es necesario
		        	        				Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
		        	            				
		        	            			// After the move, the widgets are refreshed, other
		        	            			// screens are notified, and the grid is rebound so the
		        	            			// new order shows.
		        	            			Cargar_datos(); //Vizualizar cambios
		        	                	}
	        	                	}
	        	                	catch(Exception e)
	        	                	{
	        	                		Mis_funciones.Registrar_error(TAG, e, "OnDrag ended", contexto_general);
	        	                	}
	        	                break;

	        	                case DragEvent.ACTION_DRAG_ENDED:
	        	                	// Returning false for ACTION_DRAG_ENDED does no extra work;
	        	                	// the drop was already handled under ACTION_DROP.
	        	                	return false;
	        	                
	        	                case DragEvent.ACTION_DRAG_LOCATION:
	        	                	try
	        	                	{
		        	                	int int_x    = (int)dragevent.getX();
		        	            		int int_y    = (int)dragevent.getY();
		        	            		
		        	            		// pointToPosition returns -1 over gaps between cells, so
		        	            		// only real cells overwrite last_position and the last
		        	            		// valid cell is kept.
		        	            		int pos_dragg = grid.pointToPosition(int_x, int_y);
		        	            		if (pos_dragg > -1){
		        	            			last_position = pos_dragg;
		        	            		}
	        	                	}
	        	                	catch (Exception e){
	        	                		Mis_funciones.Registrar_error(TAG, e, "OnDrag location", contexto_general);
	        	                	}
	        	                break;

	        	                default:
	        	                	// Actions not listed above are reported as not handled.
	        	                	return false;
	        	            }
	        	            // Each handled drag action reports true to the framework.
	        	            return true;
	        		   }
	        		   
					// Below API 11 this listener is never attached, so this branch only returns
					// false.
					return false;
		    	   }
        	   
        	 });
     	}
    	
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the database helper and the grid cursor are closed here; the null checks cover an
		// onCreate that failed before creating them.
		if(bd!= null)
		{	
			bd.close();
		}
		if(cursor_valores!= null)
		{	
			cursor_valores.close();
		}
	}
	
    @Override
    protected void onResume()
    {
    	try{
    		super.onResume();
    		// The rest of onResume runs only when ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
    		Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
    		if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, Lista_Compras_Valores.this)){

	            // The current time is recorded in the global fecha_activo on each accepted resume.
	            Variables_globales.fecha_activo = Calendar.getInstance();
	            // With MOSTRAR_ANUNCIOS false the banner is hidden; otherwise a new ad request is
	            // loaded on every resume.
	            if ((Variables_globales.MOSTRAR_ANUNCIOS == false)) {
	    			adView.setVisibility(View.GONE);
	            }
	    		else {
	    			// Request for Ads
	    				AdRequest adRequest = new AdRequest.Builder()
	    		    				.build();		  
	    		    		// Load ads into Banner Ads
	    				adView.loadAd(adRequest);
	    		}
	    		// Reloading on every resume makes items added or edited on the add screen appear
	    		// when the user returns.
	    		Cargar_datos();
	    		}
    		}
    	catch (Exception e){
    		Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
    	}
    	}
    		    	   
    	   

    /**
     * Loads the list row first; if it exists, sets the title, closes that cursor and replaces
     * cursor_valores with a fresh item cursor. With items present, it sums the total, shows the
     * grid and totals and binds the adapter; with none, it shows info_text. A missing list row
     * closes the screen.
     */
    private void Cargar_datos(){
		try{
				Cursor cursor_lista = bd.LISTA_COMPRAS_Obtener(id_cuenta, id_lista);
	  			// moveToFirst is false on an empty cursor, so a list that no longer exists goes to
	  			// the else branch that finishes the activity.
	  			if ((cursor_lista!= null)&&(cursor_lista.moveToFirst())&&(cursor_lista.getCount()>0))
	  	  		{
	  	  			TextView_titulo.setText(cursor_lista.getString(cursor_lista.getColumnIndex("lista_nombre")));
	  	  			if(cursor_lista!= null)cursor_lista.close();
    			    	
  			// The previous grid cursor is closed before querying again, so only one item cursor is
  			// held at a time.
  			if(cursor_valores!= null)cursor_valores.close();
  			cursor_valores = bd.LISTA_VALORES_Obtener(id_cuenta, id_lista,"");
  			if ((cursor_valores != null)&&(cursor_valores.moveToFirst())&&(cursor_valores.getCount()>0)){
  				// Per line, total = unit price × quantity, minus the discount. Type 0 subtracts a
  				// fixed amount, and any other type subtracts a percentage; e.g. 2.5 × 4 = 10
  				// becomes 9 with a fixed discount of 1, and 9 with a 10 discount of the percentage
  				// type.
  				double total_final = 0;
  				while (cursor_valores.isAfterLast() == false ){
 	    	    	double precio_uni = cursor_valores.getDouble(cursor_valores.getColumnIndex("lista_val_precio_u"));
	    	    	double cantidad = cursor_valores.getDouble(cursor_valores.getColumnIndex("lista_val_cantidad"));
	    	    	double descuento = cursor_valores.getDouble(cursor_valores.getColumnIndex("lista_val_descuento"));
	    	    	int tipo_descuento = cursor_valores.getInt(cursor_valores.getColumnIndex("lista_val_tipo_descu"));
	    	    	
	    	    	
	    	    	double precio_total = precio_uni * cantidad;
	        		if (descuento != 0){
	        			if (tipo_descuento==0){	precio_total = precio_total - descuento;}
	        			else {// Si el checkbox que decide el tipo de descuento es true, el descuento es en %
	    	    		
				    		double a_descontar = ((precio_total*descuento)/100);		
				    		precio_total = precio_total - a_descontar;	
				    	}
	        		}
	        		total_final = total_final + precio_total;
	        		cursor_valores.moveToNext();
  				}
  				//TextView_total_final
  				TextView_total_final.setText(moneda_antes+Mis_funciones.Redondear_visual(total_final, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
	    		TextView_total_final.setTextColor(getResources().getColor(R.color.red_gradientS));
  				

  				
  				// The summing loop leaves the cursor after its last row, and the adapter receives
  				// this same cursor, so it is rewound first.
  				cursor_valores.moveToFirst();
 	    		
  				//info_text gridview
  				info_text.setVisibility(View.GONE);
  				grid_valores.setVisibility(View.VISIBLE);
  				layout_totales.setVisibility(View.VISIBLE);
			
  				// Each column here maps to the view id at the same index in the int array below;
  				// the ViewBinder handles all five, and _id also drives the row's checkboxes.
  				final String[] campos_bd = new String[] {"_id","icono_cat", "lista_val_nombre", "lista_val_notas", "lista_val_cantidad"};
			

			
  					SimpleCursorAdapter sca = new SimpleCursorAdapter (this,
		                       R.layout.lista_compras_valores_grid,
		                       cursor_valores, 
		                       campos_bd,
		                       new int[] { R.id.Lista_compras_valores_grid_colId,R.id.Lista_compras_valores_grid_icono,R.id.Lista_compras_valores_grid_colNombre, R.id.Lista_compras_valores_grid_colNotas, R.id.Lista_compras_valores_grid_colValor});
  					
  					// primera_insercion and id_anterior live as long as the adapter and are shared
  					// by all rows. The first _id bound is remembered, and every later bind with a
  					// different id hides the header layout found in the row's grandparent view.
  					sca.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
  					boolean primera_insercion = true;
  					String id_anterior = "";
  						public boolean setViewValue(View view, Cursor cursor, final int columnIndex){
  							// parte records which branch was running and is added to the error
  							// label, so a logged failure names the column being bound.
  							double parte = 3;
  							try{
  								// Empty or "???" icon names fall back to icono_default;
  								// getIdentifier returns 0 when no drawable has the name, which
  								// triggers the same fallback, and if that also returns 0 the image
  								// is left as it was.
  								if (columnIndex == cursor.getColumnIndex("icono_cat")){
  									parte = 4;
  									ImageView imagen = (ImageView) view;
  									String nombre_drawable = cursor.getString(columnIndex);
  									if (nombre_drawable.equals("") || nombre_drawable.equals("???")) nombre_drawable = "icono_default";
  									
  									int id_drawable = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);
  									if (id_drawable == 0) {
  										nombre_drawable = "icono_default";
  										id_drawable = view.getContext().getResources().getIdentifier(nombre_drawable, "drawable", package_name);
  									}
  									if (id_drawable != 0) {
  									imagen.setImageDrawable(view.getContext().getResources().getDrawable(id_drawable));
  									}
  							
  									return true;
  								}
  								else if (columnIndex == cursor.getColumnIndex("_id")){
 	    					    		parte = 5;
 	    					    		TextView TextView_id = (TextView) view;
	    					    final String id_lista_valor_mod = cursor.getString(columnIndex);
	    					    View padre = (View) view.getParent();
	    					    
	    					    
	    					    int estado_check = cursor.getInt(cursor.getColumnIndex("lista_val_estado"));
	    			    		TextView_id.setText(id_lista_valor_mod);
	    					    final CheckBox check_listo = (CheckBox) padre.findViewById(R.id.Lista_compras_valores_grid_checkbox);
	    					    
 	    					    	// Each checkbox is set explicitly to checked or unchecked, so
 	    					    	// a recycled row view never keeps the previous item's state.
 	    					    	if (estado_check == 1) check_listo.setChecked(true);
 	    					    	else check_listo.setChecked(false);
 	    					    	
 	    					    	final String id_cuenta_aux = id_cuenta;
 	    					    	// Each bind replaces the listener, so a recycled checkbox
 	    					    	// writes to the item it currently shows, through the captured
 	    					    	// id_lista_valor_mod.
 	    					    	check_listo.setOnClickListener(new View.OnClickListener() 
 	    					    	{
								   public void onClick(View arg0) 
									{
									try
									{
										
										// Only slot 2 is filled; it is the same slot
										// RECORRER_Y_MARCAR fills for HECHO.
										String[] datos = new String[20];
										if (check_listo.isChecked() == true){
										datos[2] = "1";	}
										else {
										datos[2] = "0";	}
										
										// The checkbox already shows the new state, so the grid is
										// not reloaded after this write; only the widgets and
										// other screens are told.
										bd.LISTA_VALORES_Modificar(id_cuenta_aux, datos, id_lista_valor_mod);
										
										//Actualiza todos los widgets
										Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "LISTA_COMPRAS");
										
	    					        			//Notifico cambios a moviments_main si es necesario
	    					        			Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
									}

									catch (Exception e)
										{
										Mis_funciones.Registrar_error(TAG, e, "onclick editar", contexto_general);
										}
									}});
 	    					    	
 	    					    	
 	    					    	parte = 6;
  									int estado_check_anotado = cursor.getInt(cursor.getColumnIndex("lista_val_estado_anotado"));
 
 	    					    	TextView_id.setText(id_lista_valor_mod);
 	    					    	final CheckBox check_listo_anotado = (CheckBox) padre.findViewById(R.id.Lista_compras_valores_grid_checkbox_anotado);

 	    					    	if (estado_check_anotado == 1) check_listo_anotado.setChecked(true);
	    					    	else check_listo_anotado.setChecked(false);
	    					    	
	    					    	check_listo_anotado.setOnClickListener(new View.OnClickListener() 
	    					    	{
								   public void onClick(View arg0) 
									{
									try
									{
										// Only slot 11 is filled, the slot RECORRER_Y_MARCAR fills
										// for ANOTADO.
										String[] datos = new String[20];
										if (check_listo_anotado.isChecked() == true){
										datos[11] = "1";	}
										else {
										datos[11] = "0";	}
										
										bd.LISTA_VALORES_Modificar(id_cuenta_aux, datos, id_lista_valor_mod);
										
										//Actualiza todos los widgets
										Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "LISTA_COMPRAS");
										
	    					        			//Notifico cambios a moviments_main si es necesario
	    					        			Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
									}

									catch (Exception e)
										{
										Mis_funciones.Registrar_error(TAG, e, "onclick editar", contexto_general);
										}
									}});
 	    					    	
 	    					    	// The header logic: the first bound id is stored, and any bind
 	    					    	// with another id hides that row's header layout.
 	    					    	if (primera_insercion){
 	    					    		primera_insercion = false;
 	    					    		id_anterior = id_lista_valor_mod;
 	    					    	}
 	    					    	else {
 	    					    		parte = 0.2;
 	    					    		if (!id_anterior.equals(id_lista_valor_mod)){
 	    					    			View padre_absoluto = (View) padre.getParent();
 	    					    			
 	    					    			LinearLayout layout_encabezado = (LinearLayout) padre_absoluto.findViewById(R.id.Lista_Compras_valores_grid_encabezado_grid_encabezado);

 	    					    			layout_encabezado.setVisibility(View.GONE);
 	    					    		}
 	    					    	}
 	    					    	
 	    					    	return true;

  								}
  								else if (columnIndex == cursor.getColumnIndex("lista_val_notas")){
  									// Empty notes hide the notes view; otherwise it is shown in a
  									// font two sizes below the default.
  									parte = 7;
 	    					    		TextView texto = (TextView) view;
	    					    String nombre = cursor.getString(columnIndex);
	    					    if (nombre.equals("")) {texto.setVisibility(View.GONE);}
	    					    else {
	    					    	texto.setVisibility(View.VISIBLE);
	    					    	texto.setText(nombre);
	    					    	}
	    					    texto.setTextSize(Variables_globales.tamano_letra_defecto-2);
  									return true;
  								}
  								else if (columnIndex == cursor.getColumnIndex("lista_val_nombre")){
  									// The item name gets a quantity prefix when lista_val_cantidad
  									// is neither "" nor "0".
  									parte = 8;
 	    					    		TextView texto = (TextView) view;
	    					    String nombre = cursor.getString(columnIndex);
	    					    String cantidad = cursor.getString(cursor.getColumnIndex("lista_val_cantidad"));
	    					    String cantidad_hecha = cursor.getString(cursor.getColumnIndex("lista_val_cant_hecha"));
	    					    
	    					    String unidades = cursor.getString(cursor.getColumnIndex("lista_val_unidades"));
	    					    
	    					    // A done count is shown as done/total only when it is non-empty
	    					    // and non-zero; e.g. quantity "2", done "0" and no units gives
	    					    // "2:Bread".
	    					    if ((!cantidad.equals(""))&&(!cantidad.equals("0"))){
	    					    	if ((!cantidad_hecha.equals(""))&&(!cantidad_hecha.equals("0"))){
	    					    		//Formato 1/3
	    					    		cantidad = cantidad_hecha+"/"+cantidad;
	    					    		
	    					    	}
	    					    	if (!unidades.equals("")){
	    					    		//Formato 1/3 Kg:Manzana
 	    					    		nombre = cantidad +" "+unidades+":"+nombre;
	    					    	}
	    					    	else{
	    					    		//Formato 1/3:Manzana
	    					    		nombre = cantidad +":"+nombre;
	    					    	}
	    					    	
	    					    }
	    					    
	    					    texto.setTextSize(Variables_globales.tamano_letra_defecto);
	    					    texto.setText(nombre);
	    					    return true;
  								}
  								else if (columnIndex == cursor.getColumnIndex("lista_val_cantidad")){
  									// The line total is worked out again with the same formula as
  									// the summing loop in Cargar_datos; the two must change
  									// together, or the row amounts and the total will disagree.
  									parte = 9;
 	    					    		TextView texto = (TextView) view;
	    					    		double precio_uni = cursor.getDouble(cursor.getColumnIndex("lista_val_precio_u"));
		    					    	double cantidad = cursor.getDouble(columnIndex);
		    					    	double descuento = cursor.getDouble(cursor.getColumnIndex("lista_val_descuento"));
		    					    	int tipo_descuento = cursor.getInt(cursor.getColumnIndex("lista_val_tipo_descu"));
		    					    	
		    					    	
		    					    	double precio_total = precio_uni * cantidad;
		    		        		if (descuento != 0){
		    		        			if (tipo_descuento==0){	precio_total = precio_total - descuento;}
		    		        			else {// Si el checkbox que decide el tipo de descuento es true, el descuento es en %
		    		    		
		    					    		double a_descontar = ((precio_total*descuento)/100);		
		    					    		precio_total = precio_total - a_descontar;	
		    					    	}
		    		        		}
		    					    	
		    					    	// A zero line total shows empty text instead of a zero
		    					    	// amount.
		    					    	if (precio_total != 0){
		    					    		texto.setText(moneda_antes+Mis_funciones.Redondear_visual(precio_total, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
		    					    		texto.setTextColor(getResources().getColor(R.color.red_gradientS));
		    					    	}
		    					    	else texto.setText("");
  									return true;
  								}
  								
  							}
  							catch (Exception e){
  								Mis_funciones.Registrar_error(TAG, e, "setViewValue parte="+parte, contexto_general);
  							}
  							// Reached for an unmatched column or after a logged exception;
  							// returning false lets SimpleCursorAdapter bind the value as plain
  							// text.
  							return false;
  						}
  					});
  					grid_valores.setAdapter(sca);
  				}
  				else {
  					//info_text gridview
  					info_text.setVisibility(View.VISIBLE);
  					// With no items, the grid and totals are hidden and info_text is shown in
  					// their place.
  					grid_valores.setVisibility(View.GONE);
  					layout_totales.setVisibility(View.GONE);
  				}
	  			}
	  			else 
	  					{
	  	  				if(cursor_lista!= null)cursor_lista.close();
	  						// The list row is missing, so its cursor is closed and the screen
	  						// closes.
	  						finish();
	  					}
  		}
    	catch (Exception e){
    		Mis_funciones.Registrar_error(TAG, e, "Cargar_datos", contexto_general);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_compras_valores, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
        // The action-bar add item reuses the add button's listener through performClick.
        if(item.getItemId() == R.id.menu_lista_compras_valores_actionBar_anadir){
        	boton_anadir.performClick();
        	result = super.onOptionsItemSelected(item);
        }
        else if (item.getItemId() == R.id.Menu_lista_compras_valores_sel_todos_hechos){RECORRER_Y_MARCAR("HECHO", 1); result = super.onOptionsItemSelected(item); }
        else if (item.getItemId() == R.id.Menu_lista_compras_valores_unsel_todos_hechos){RECORRER_Y_MARCAR("HECHO", 0); result = super.onOptionsItemSelected(item); }
        else if (item.getItemId() == R.id.Menu_lista_compras_valores_sel_todos_anotados){RECORRER_Y_MARCAR("ANOTADO", 1); result = super.onOptionsItemSelected(item); }
        else if (item.getItemId() == R.id.Menu_lista_compras_valores_unsel_todos_anotados){RECORRER_Y_MARCAR("ANOTADO", 0); result = super.onOptionsItemSelected(item); }
        else {
        	// Pass the event to ActionBarDrawerToggle, if it returns
		    // true, then it has handled the app icon touch event
		    if (mDrawerToggle.onOptionsItemSelected(item)) {
		          result = true;
		    }
		    else
		    {
				// Handle your other action bar items...
				if (item.getItemId() == R.id.action_settings) {
					result = true;
				}
				else
				{
			    result = super.onOptionsItemSelected(item);
				}
		    }
		    
        }
        return result;
    }
    
	
	/**
	 * Builds one datos array with slot 2 (HECHO) or slot 11 (any other tipo) set to estado, writes
	 * it to every item of the list one by one, then reloads the grid; the widgets are not
	 * refreshed here.
	 */
	private void RECORRER_Y_MARCAR(String tipo, int estado){
		try{
			String[] datos = new String[20];
			if (tipo.equals("HECHO")){
				datos[2] = Integer.toString(estado);
			}
			else datos[11] = Integer.toString(estado);
			String id_lista_valor;
		
			// This local cursor hides the cursor_valores field, so the grid keeps its cursor until
			// Cargar_datos closes it and binds a new one.
			Cursor cursor_valores = bd.LISTA_VALORES_Obtener(id_cuenta, id_lista,"");
			
			if ((cursor_valores != null)&&( cursor_valores.moveToFirst())&&(cursor_valores.getCount()>0)){
		    	while (cursor_valores.isAfterLast() == false ){
		    		id_lista_valor = cursor_valores.getString(cursor_valores.getColumnIndex("_id"));
					bd.LISTA_VALORES_Modificar(id_cuenta, datos, id_lista_valor);
					
					cursor_valores.moveToNext();
		    	}
			}
			// The local cursor is closed before Cargar_datos replaces the field cursor and rebinds
			// the grid.
			if(cursor_valores!=null)cursor_valores.close();
			Cargar_datos();
			}
		catch (Exception e){
			Mis_funciones.Registrar_error(TAG, e, "RECORRER_Y_MARCAR", contexto_general);
			}
		}


    ///////////////////////////ADD MENÚ - Inicio//////////////////
	    private DrawerLayout mDrawerLayout;
		/**
		 * The drawer fields are set in onCreate; mDrawerToggle stays null below API 11.
		 */
		private FrameLayout mDrawerFrame;
	    private ListView mDrawerList;
	    private ActionBarDrawerToggle mDrawerToggle;
	    
		@Override
	    protected void onPostCreate(Bundle savedInstanceState) 
	    {
	    	try{
	    		super.onPostCreate(savedInstanceState);
	    		// syncState matches the drawer indicator to the drawer's restored open or closed
	    		// state, and it is skipped when no toggle was created.
	    		if (mDrawerToggle != null) {
	     	        mDrawerToggle.syncState();
	     	   }
	    	}
	    	catch (Exception e){
	    		Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
	    	}
	    }
	
	///////////////////////////ADD MENÚ//////////////////
    
	@Override
      public void onBackPressed() 
      {
              try
              {
            	  	// When opened from a widget, Back starts a menu screen chosen by the stored
            	  	// MENU_ESTILO option for this account: none or MENU_ESTADISTICAS opens
            	  	// Menu_cuenta_new, and any other value opens Menu_Activity. This activity is
            	  	// not finished in that branch; any other origin simply finishes.
            	  	if(ventana_origen.equals("Widget_anadir")){
            	  		String menu_escogido = bd.OPCIONS_obtener_campo("MENU_ESTILO", id_cuenta, "op_dato1_str", "Moviments_anadir");

            		if ((menu_escogido == null)||(menu_escogido.equals("")))
      		  		{
            		  		Intent intent = new Intent(contexto_general, Menu_cuenta_new.class);
      		  				startActivity(intent);
      		  				
      		  			}
            		else{
            			if (menu_escogido.equals("MENU_ESTADISTICAS"))
            			{
            				Intent intent = new Intent(contexto_general, Menu_cuenta_new.class);
      		  				startActivity(intent);
            			}
            			else{
            				Intent intent = new Intent(contexto_general, Menu_Activity.class);
            	    		startActivity(intent);
            			}
            		}
              }
            	  else finish();
                
              }
                  
              catch (Exception e)
              {
            	  // On any error the failure is logged and the screen closes, so Back still leaves
            	  // it.
            	  Mis_funciones.Registrar_error(TAG, e, "onBackPressed", contexto_general);
            	  finish();
              }
      }
    
}
