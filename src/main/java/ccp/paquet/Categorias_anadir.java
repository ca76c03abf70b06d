/*
 * Lets the user create or edit a category or a group of categories for the current account.
 * onCreate reads the account id from the DATOS_COMPTES preferences and builds the spinners. It
 * then loads an existing row when an ID_CAT_MOD extra is present, or else sets up insert mode from
 * the TIPO_CAT_GRUPO and ESCONDER_GRUPO extras. The chosen icon name travels through the
 * IMATGE_ESCOLLIDA preferences: it is cleared in onCreate, written by the icon picker, and read
 * and cleared again in onResume. The validate button packs the form into a string array for the
 * database helper and then navigates according to INTENT_ORIGEN; the delete button removes or
 * deactivates the category.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Categorias_anadir extends Activity 
{
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private FrameLayout mDrawerFrame;
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Database helper created at the start of onCreate and closed in onDestroy; every read and
	 * write on this screen goes through it.
	 */
	DatabaseClass bd;
	Cursor cursor;
	Cursor cursor_grupos;
	EditText editView_nombre;
	Spinner spinner_tipo_datos;
	Spinner spinner_tipo_transaccion;
	/**
	 * The three static lists are parallel: index i of grupos_nombres, grupos_iconos and
	 * grupos_indices describes the same row of spinner_grupos, and row 0 is the "no group" entry
	 * with id -1. Being static, they are shared by every instance of this activity and read by the
	 * static adapter in Rellenar_spinner_grupos.
	 */
	static List<String> grupos_nombres = new ArrayList<String>();
	static List<String> grupos_iconos = new ArrayList<String>();
	Spinner spinner_grupos;
	Spinner spinner_tipo_cat_grupo;
	/**
	 * Group ids as strings, looked up by spinner position both when preselecting the stored group
	 * and when saving.
	 */
	static List<String> grupos_indices = new ArrayList<String>();
	ImageView Imagen_icono_actual;
	ImageButton boton_validar;
	ImageButton boton_eliminar;
	TextView texto_tipo_cat;
	CheckBox check_insertar_a_todas;
	LinearLayout fila_grupo_pertenece;
	LinearLayout tabla_tipo_transaccion;
	LinearLayout tabla_tipo_datos;
	
	/**
	 * Account id from the DATOS_COMPTES preferences; "-1" means no account was stored.
	 */
	String id_cuenta;
	/**
	 * Category being edited, taken from the ID_CAT_MOD extra; in insert mode it is null until a
	 * save, which sets it to the new row's id.
	 */
	String id_categoria_mod;
	String package_name;
	/**
	 * True in insert mode and false when editing; it decides the save path, the "no group" value
	 * and whether delete does anything.
	 */
	boolean insertando;
	TextView texto_titulo;
	Context contexto_general;
	/**
	 * "???" marks that no icon was chosen; at save time it is replaced by icono_default.
	 */
	String icono_seleccionado="???";
	/**
	 * Parent group id as loaded in edit mode, compared with the new value at save time to decide
	 * whether budget filters are affected.
	 */
	String grupo_pertenece_anterior="";
	
	
	LayoutInflater inflater;
	/**
	 * Value of the INTENT_ORIGEN extra, which selects where the screen goes after a successful
	 * save.
	 */
	String ventana_origen="";	
	
	private static String TAG = "MoneyMe_Cat_anadir";
	/**
	 * Progress marker set at checkpoints in onCreate and in the validate listener, so each logged
	 * error reports the stage that failed (for example, 5.3 means the transaction type was being
	 * restored).
	 */
	double parte = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
    		parte =0;

    		// Runs before setContentView, so whatever the theme helper sets on the activity is in
    		// effect when the layout is inflated.
    		bd = new DatabaseClass(this);
    		Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
       	    super.onCreate(savedInstanceState);
    		setContentView(R.layout.categorias_anadir);
    		inflater = getLayoutInflater();
    		
        	contexto_general=getApplicationContext();
        	package_name = contexto_general.getPackageName();

        	// Drops any icon name left over from an earlier picker run, so onResume cannot apply a
        	// stale choice to this form.
        	SharedPreferences settings =getSharedPreferences("IMATGE_ESCOLLIDA", 0);
        	SharedPreferences.Editor editor = settings.edit();
        	editor.remove("NOM_IMATGE_ESCOLLIDA");
        	editor.commit();

        	settings = getSharedPreferences("DATOS_COMPTES", 0);
        	id_cuenta = settings.getString("id_cuenta", "-1");	
        	// finish() does not return from onCreate; the setup below still runs before the
        	// activity closes.
        	if(id_cuenta.equals("-1"))
        	{
        		finish();
        	}
        	parte =1;
        	texto_titulo=(TextView)findViewById(R.id.Categorias_anadir_titulo);
        	texto_tipo_cat=(TextView)findViewById(R.id.Categorias_anadir_texto_tipo_cat);
        	tabla_tipo_transaccion=(LinearLayout)findViewById(R.id.Categorias_anadir_tablerow_tipo_transaccion);
        	fila_grupo_pertenece=(LinearLayout)findViewById(R.id.Categorias_anadir_tablerow_grupo_pertenece);
        	tabla_tipo_datos=(LinearLayout)findViewById(R.id.Categorias_anadir_tablerow_tipo_datos);
        	check_insertar_a_todas=(CheckBox)findViewById(R.id.Categories_anadir_check_insertar_a_todos);
        	// The copy-to-every-account checkbox starts hidden and unchecked; it is shown only in
        	// insert mode when more than one account exists.
        	check_insertar_a_todas.setVisibility(View.GONE);
        	check_insertar_a_todas.setChecked(false);
        	spinner_tipo_cat_grupo = (Spinner) findViewById(R.id.Categorias_anadir_spinner_tipo_cat_grupo);	
        	// Position 0 means category and 1 means group; this index is saved as datos[2] and
        	// restored from the cat_tipo column.
        	String[] tipos_categoria = new String[2];
        	tipos_categoria[0]=getResources().getString(R.string.Categorias_anadir_categoria);
        	tipos_categoria[1]=getResources().getString(R.string.Categorias_anadir_grupo_sin_puntos);
        	ArrayAdapter<String> spinner_adapter_tipos_cat = new ArrayAdapter<String>(this, R.layout.spinner_ingr_gast_layout_pequeno,R.id.Spinner_ingr_gast_pequeno_textView, tipos_categoria);  
        	spinner_tipo_cat_grupo.setAdapter(spinner_adapter_tipos_cat);

        	spinner_tipo_datos = (Spinner) findViewById(R.id.Categorias_anadir_spinner_tipo_datos);
        	// Position 0 is normal data and 1 is fuel data; the index is saved as datos[7] and
        	// restored from cat_tipo_datos.
        	String[] tipos_datos = new String[2];
        	tipos_datos[0]=getResources().getString(R.string.Categories_admin_tipo_datos_normal);
        	tipos_datos[1]=getResources().getString(R.string.Categories_admin_tipo_fuel_manager);
        	ArrayAdapter<String> spinner_adapter_tipos_datos = new ArrayAdapter<String>(this, R.layout.spinner_ingr_gast_layout_pequeno,R.id.Spinner_ingr_gast_pequeno_textView, tipos_datos);  
        	spinner_tipo_datos.setAdapter(spinner_adapter_tipos_datos);

        	
        	spinner_tipo_cat_grupo.setVisibility(View.VISIBLE);
        	texto_tipo_cat.setVisibility(View.VISIBLE);

        	spinner_tipo_transaccion = (Spinner) findViewById(R.id.Categorias_anadir_spinner_tipo_transaccion);	
        	// The selected position of this spinner is stored as the transaction type and restored
        	// from the tipo_categoria column.
        	Mis_funciones.Rellenar_spinner_gastos_ingr(contexto_general, spinner_tipo_transaccion,inflater);
        	
  
        	parte =2;
        	spinner_grupos=(Spinner)findViewById(R.id.Categorias_anadir_spinner_grupo_pertenece);	
        	Imagen_icono_actual=(ImageView)findViewById(R.id.Categorias_anadir_ImageView_icono_actual);       	
        	boton_validar = (ImageButton) findViewById(R.id.Categorias_anadir_boton_validar);
        	boton_eliminar = (ImageButton) findViewById(R.id.Categorias_anadir_boton_eliminar);
        	editView_nombre=(EditText)findViewById(R.id.Categorias_anadir_nombre_cat);	

        	parte =3;
        	Bundle extras = getIntent().getExtras();                     
        	if (extras !=null)
        	{
        		ventana_origen=extras.getString("INTENT_ORIGEN");    
        	}
        	
    		tabla_tipo_transaccion.setVisibility(View.VISIBLE);    		

    		tabla_tipo_datos.setVisibility(View.VISIBLE);
    		
    		// Edit mode is chosen only when the ID_CAT_MOD extra exists; without extras, or
    		// without that key, the screen inserts.
    		if (extras !=null && extras.getString("ID_CAT_MOD") !=null) 
    		{
    			parte =5; 

    			insertando = false;
    			texto_titulo.setText(getResources().getString(R.string.GENERAL_Editar));
    			boton_eliminar.setVisibility(View.VISIBLE);
    			id_categoria_mod=extras.getString("ID_CAT_MOD");   

    			// The group lists are filled before the row is read, because the parent-group
    			// preselection below searches grupos_indices. id_categoria_mod is already set, so
    			// the query receives the edited category.
    			RELLENAR_GRUPOS_DISPONIBLES_SPINNER();
    			
    			cursor = bd.CATEGORIES_Obtenir_dades(id_categoria_mod);
    			if (cursor != null && cursor.moveToFirst())
    			{
    				if ((cursor.getCount() >=0)) 
    				{
    					parte =5.1; 
    					editView_nombre.setText(cursor.getString(cursor.getColumnIndex("nombre_cat")));
    					icono_seleccionado=cursor.getString(cursor.getColumnIndex("icono_cat"));

    					// getIdentifier returns 0 for an unknown resource name, so the code falls
    					// back to icono_default; if that is also missing, the image view keeps its
    					// layout default.
    					int id_drawable = getResources().getIdentifier(icono_seleccionado, "drawable", package_name);
    					if (id_drawable==0)
    					{
    						id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
    					}

    					if (id_drawable!=0)
    					{
    						Imagen_icono_actual.setImageDrawable( getResources().getDrawable(id_drawable) );
    					}


    					grupo_pertenece_anterior= cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));

    					int tipo_transaccion=cursor.getInt(cursor.getColumnIndex("tipo_categoria"));
    					parte =5.3;
						// The stored integer is used directly as a spinner position, so the stored
						// value and the spinner order must agree.
						spinner_tipo_transaccion.setSelection(tipo_transaccion, true);

    					int tipo_cat_grupo=cursor.getInt(cursor.getColumnIndex("cat_tipo"));
    					spinner_tipo_cat_grupo.setSelection(tipo_cat_grupo, true);
    					
    					// A group (cat_tipo 1) hides the transaction-type and data-type rows,
    					// matching what the type spinner's listener does.
    					if (tipo_cat_grupo==1) 
    					{
    						tabla_tipo_transaccion.setVisibility(View.GONE);
    						tabla_tipo_datos.setVisibility(View.GONE);
    					}
    					
    					String grupo_pertenece=cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));

    					parte =5.4;
    					// A parent value starting with "-" means no group, because a save without
    					// a group stores "-" plus the category's own id (for example "-42" for
    					// category 42). In that case row 0, "no group", is selected.
    					if (grupo_pertenece.substring(0, 1).equals("-"))
    					{
    						spinner_grupos.setSelection(0, true);
    					} else
    					{
     						// Otherwise a linear search matches the stored id against
     						// grupos_indices; if no row matches, the spinner keeps its current
     						// selection.
     						boolean encontrado = false;
     						for (int i = 0; i < spinner_grupos.getCount() && !encontrado; i++) 
     						{
     							if (grupos_indices.get(i).toString().equals(grupo_pertenece)) 
     							{
     								encontrado = true;
     								spinner_grupos.setSelection(i, true);
     							}
     						}
    					}
    					
    					
    					
    					String tipo_gasto=cursor.getString(cursor.getColumnIndex("cat_tipo_datos"));
    					// A null or empty data type is treated as "0", the normal type, before
    					// parsing.
    					if (tipo_gasto==null || tipo_gasto.equals("")) tipo_gasto="0";
    					spinner_tipo_datos.setSelection(Integer.parseInt(tipo_gasto), true);

    				 } else finish();
    			} else finish();
    		} else 
    		{
    			parte =4; 

    			insertando = true;
    			
    			RELLENAR_GRUPOS_DISPONIBLES_SPINNER();
    			
    			parte =4.1; 
        		boton_eliminar.setVisibility(View.GONE);
    			texto_titulo.setText(getResources().getString(R.string.GENERAL_INSERTAR));

    			
    			tabla_tipo_transaccion.setVisibility(View.VISIBLE);	
    			
    			tabla_tipo_datos.setVisibility(View.VISIBLE);
    			
    			// A new entry defaults to category unless the caller asks for a group below.
    			spinner_tipo_cat_grupo.setSelection(0, true);

    			parte =4.2;
            	if (extras !=null )
            	{ 
            		if (  extras.getString("TIPO_CAT_GRUPO") !=null)
            		{
            			// A TIPO_CAT_GRUPO extra equal to "GRUPO" preselects group and hides the
            			// rows that do not apply to groups.
            			if (  extras.getString("TIPO_CAT_GRUPO").equals("GRUPO") )
            			{
            				parte =4.3; 
                			spinner_tipo_cat_grupo.setSelection(1, true);
                			tabla_tipo_transaccion.setVisibility(View.GONE);
                			
                			tabla_tipo_datos.setVisibility(View.GONE);
                			
            			}
            		}
            	}
            	
            	parte =4.4; 
            	if (extras !=null && extras.getString("ESCONDER_GRUPO") !=null)
            	{
            		// An ESCONDER_GRUPO extra equal to "SI" hides the category/group chooser, so
            		// the type set above cannot be changed.
            		if (  extras.getString("ESCONDER_GRUPO").equals("SI") )
            		{
            			texto_tipo_cat.setVisibility(View.GONE);
            			spinner_tipo_cat_grupo.setVisibility(View.GONE);
            		}
            	}
            	
            	parte =4.5; 
    			// Copying a new category to other accounts is offered only when the account count
    			// passed the >1 test.
    			if (bd.COMPTES_cantidadFilas(true)>1)
    			{
    				check_insertar_a_todas.setVisibility(View.VISIBLE);
    			}

    		}

    	} catch (Exception e)
    	{
    		// A failure at any stage ends the setup; the marker in parte records how far it got.
    		Mis_funciones.Registrar_error(TAG, e, "Oncreate parte=" + parte,contexto_general);
    	}		
    	
    	
    	
    	//slider
    	try
    	{
        	mDrawerLayout = (DrawerLayout) findViewById(R.id.Categories_anadir_drawer_layout);
        	mDrawerList = (ListView) findViewById(R.id.Categories_anadir_list_slidermenu);
        	mDrawerFrame=(FrameLayout)findViewById(R.id.Categories_anadir_frame_container);

    		// The drawer is built only on API level 11 or higher; on older levels the list and
    		// frame are hidden and mDrawerToggle stays null.
    		if (Build.VERSION.SDK_INT >= 11)
    		{
    			String tipo= "MENU_CUENTA_NEW";
    			Slider_configuration slider = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout,bd, true);
    			
            	slider.Slider_crear();  
      		    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
      		    mDrawerLayout.setDrawerListener(mDrawerToggle);
    		} else
    		{
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE);
    		}
    		
    	} catch (Exception e)
    	{
    		Mis_funciones.Registrar_error(TAG, e, "Slider create",contexto_general);
    	}
    	
        // Highlights the icon and opens the picker with the current icon name. The picker's choice
        // comes back through the IMATGE_ESCOLLIDA preferences, and onResume reads it and restores
        // the border.
        Imagen_icono_actual.setOnClickListener(new View.OnClickListener() {  			
			public void onClick(final View v) 
			{				
				try
				{
					Imagen_icono_actual.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
        			Intent i = new Intent(v.getContext(), Categorias_escollir_icono.class); 
        			i.putExtra("ICONO_DEFECTO", icono_seleccionado);  
        			startActivity(i);
				} catch (Exception e)
				{
					Log.e(TAG,"OnClick imagen");
				}
			}
		});
        
    	// Keeps the transaction-type and data-type rows visible only while "category" (position 0)
    	// is selected.
    	spinner_tipo_cat_grupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
    		{
    			if (spinner_tipo_cat_grupo.getSelectedItemPosition()==0)
    			{
    				tabla_tipo_transaccion.setVisibility(View.VISIBLE);	
    				tabla_tipo_datos.setVisibility(View.VISIBLE);
    			} else 
    			{
    				tabla_tipo_transaccion.setVisibility(View.GONE);	
    				tabla_tipo_datos.setVisibility(View.GONE);
    			}
    		}
    		
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {}
    		});
    	
    	
    	// Saves the form. Values are packed into datos, inserted or modified through the helper,
    	// and the screen then moves on according to ventana_origen.
    	boton_validar.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(final View v)
	  		{
	  			try
	  			{
	      			String nueva_id_cat_creada;
	      			// Slots used: 0 name, 1 icon, 2 category/group flag, 3 transaction type (-1
	      			// for groups), 4 parent group id, 5 parent group name, 6 parent group level, 7
	      			// data type; the other slots stay null.
	      			String[] datos = new String[20];
	      			parte =0;
	  	
	      			parte=2;
	      			String nombre_categoria="";
	  	
	      			if (editView_nombre.getTextSize()>0) nombre_categoria=editView_nombre.getText().toString();          			
	      			parte=3;
	      			// A name that is blank after trimming saves nothing and only shows the
	      			// missing-name toast.
	      			if (!nombre_categoria.trim().equals(""))
	      			{
	      				if (icono_seleccionado.equals("???") || nombre_categoria.equals("")) icono_seleccionado="icono_default";          				
	      				// Both buttons stay disabled from here on so a second tap cannot save
	      				// twice; only the catch block below enables them again.
	      				boton_validar.setClickable(false);
	      				boton_validar.setEnabled(false);
	      				boton_eliminar.setClickable(false);
	      				boton_eliminar.setEnabled(false);
	      				
	      				datos[0]=nombre_categoria;
	      				datos[1]=icono_seleccionado;

           				datos[2]=Integer.toString(spinner_tipo_cat_grupo.getSelectedItemPosition()) ;
          					
           				if (datos[2].equals("1")) // si és un grup no s'agafa el tipo de moviment seleccionat
           				{
           					datos[3]="-1";          				
           				} else
           				{
           					datos[3]=Integer.toString(spinner_tipo_transaccion.getSelectedItemPosition()) ;
           				}

           				
   						// Position 0 is "no group"; any higher position reads the same index from
   						// the parallel static lists.
   						if (spinner_grupos.getSelectedItemPosition()>0)
   						{
   							Log.d(TAG, "CON GRUPO");
   							datos[4]=grupos_indices.get(spinner_grupos.getSelectedItemPosition()).toString();
   							datos[5]=grupos_nombres.get(spinner_grupos.getSelectedItemPosition()).toString();
   							Log.d(TAG, "NOMBRE=" + datos[5]);
   							datos[6]=Integer.toString(bd.CATEGORIES_GRUPO_AVERIGUAR_NIVEL(datos[4]));
   							
   						} else
   						{
        					// Without a group, an insert stores "-1" and an edit stores "-" plus
        					// the category's own id, for example "-42" for category 42, which the
        					// edit-mode load recognises by its leading "-".
        					if (insertando)
        					{
        						datos[4]="-1";
        					} else
        					{
                				datos[4]="-"+id_categoria_mod;      
        					}

        					datos[5]="";
        					datos[6]="0";
   						}
   						
   						
   						
   						datos[7]=Integer.toString(spinner_tipo_datos.getSelectedItemPosition());
           				
             			
           				
           				
       				
       					parte =3.1;
           				nueva_id_cat_creada="";
           				             				
      					if (insertando) 
      					{
      						// The helper returns the new category's id, which is kept for the
      						// caller and becomes id_categoria_mod.
      						nueva_id_cat_creada = bd.CATEGORIES_Insercion(id_cuenta, datos,null);
      		    			
      						// After every insert or modification, group membership for the account
      						// is reorganised by the helper.
      						bd.CATEGORIES_Reorganizar_grupos_pertenecen(null, id_cuenta);
      						id_categoria_mod = nueva_id_cat_creada;

      						// Copying runs only if the checkbox was shown, which needs more than
      						// one account, and the user ticked it.
      						if (  check_insertar_a_todas.getVisibility()==View.VISIBLE &&  check_insertar_a_todas.isChecked())
      						{          					
      							String nombre_grupo="";

      							// Groups are matched across accounts by name: the parent's name is
      							// looked up once here, then replaced in datos[4] by each account's
      							// own id for a group of that name.
      							if (!datos[4].equals(""))
      							{
      								nombre_grupo = bd.CATEGORIES_Obtenir_nom(datos[4]);
      							}


      							Cursor cursor_aux = bd.COMPTES_obtener_todas(id_cuenta, "", true, "", "","CAT_ANADIR");
      							if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount() > 0) 
      							{
      								while (!cursor_aux.isAfterLast()) 
      								{
      									String cuenta =cursor_aux.getString(cursor_aux
      											.getColumnIndex("_id"));

      									if (!nombre_grupo.equals(""))
      									{
      										datos[4]=bd.CATEGORIES_Obtenir_id_del_nom(nombre_grupo, cuenta);
      									}
      									
      									// The same datos array is reused for every account; only
      									// slot 4 changes between inserts.
      									bd.CATEGORIES_Insercion(cuenta, datos,null);

      									cursor_aux.moveToNext();
      								}

      							}
      							
      							if (cursor_aux != null) cursor_aux.close();
      						}
      						
      					} else
      					{
      						
      						
      						
      						// Edit path: the row is updated and group membership is reorganised in
      						// the same order as on insert.
      						bd.CATEGORIES_modificar(datos, id_cuenta,id_categoria_mod); 
      						bd.CATEGORIES_Reorganizar_grupos_pertenecen(null, id_cuenta);

      						if (datos[2].equals("1")) // si és un grup
      						{
      							//canviem el nom del grup
      							
      							bd.CATEGORIES_Grupo_actualizar_nombre(id_categoria_mod,datos[0]);
      							

      						} else // si canviem de un grup a una categoria han de desaparèixer de tots els filtres
      						{
      							// A category, including a former group, goes through the helper
      							// that clears group references, as the Catalan comment above
      							// describes.
      							bd.CATEGORIES_Grupo_asegurarse_sin_grupo(id_categoria_mod);
      							

      							// When the parent changed, the new parent is checked against
      							// budget filters first and the old one only if the new one is not
      							// used; a match on either shows a toast asking to reanalyse
      							// budgets.
      							if (!grupo_pertenece_anterior.equals(datos[4]))
      							{
      								boolean retorno = bd.REL_PRESUPUESTOS_BUSCAR_CAT_EN_FILTRO(datos[4]);
      								if (retorno==false)
      								{
      									retorno = bd.REL_PRESUPUESTOS_BUSCAR_CAT_EN_FILTRO(grupo_pertenece_anterior);
      								}
      								if (retorno)
      								{
      									Toast.makeText(v.getContext(),R.string.Categorias_anadir_presupuestos_reanalizar, Toast.LENGTH_LONG).show();
      								}
      							}
      						}
      						
      					}

       					// Other screens are told that data changed after both the insert and the
       					// edit path.
       					Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
      				
       					parte =4;
           				// With an origin, Moviments_anadir and Lista_compras_val_anadir simply
           				// close this screen, Cupones_anadir starts the coupon screen, and any
           				// other origin starts Deudas_editar. Without an origin, the category list
           				// opens.
           				if (ventana_origen!=null)
           				{
        					parte =5; 
                        	// nueva_id_cat_creada stays "" when editing, so NUEVA_CAT_CREADA is
                        	// written only after an insert, for the caller to pick up the new
                        	// category.
                        	if (!nueva_id_cat_creada.equals(""))
                        	{
                            	SharedPreferences settings =getSharedPreferences("DATOS_COMPTES", 0);
                            	SharedPreferences.Editor editor = settings.edit();
                                editor.putString("NUEVA_CAT_CREADA", nueva_id_cat_creada); 
                                editor.commit();   
                        	}
           					
           					
           					if (ventana_origen.equals("Moviments_anadir"))
           					{
   			                    finish();
           					} else if (ventana_origen.equals("Lista_compras_val_anadir"))
           					{
           						finish();
           					}  else if (ventana_origen.equals("Cupones_anadir"))
           					{
			                    Intent intent = new Intent(contexto_general, Cupones_anadir.class);
			                    startActivity(intent);  
			                    
           					} else
           					{
    		                    Intent intent = new Intent(contexto_general, Deudas_editar.class);
    		                    startActivity(intent);
           					}          					
           				} else
           				{    				
   	                       parte =5; 
   	                       Intent intent = new Intent(getApplicationContext(), Categorias_admin.class);
   	                       startActivity(intent);    				
           				}                		
      				
	      			} else
	      			{
	            		Toast.makeText(getApplicationContext(), R.string.Categorias_anadir_falta_nombre,
	            				Toast.LENGTH_LONG).show();    
	      			}       			
	  			}catch (Exception e) 
	  			{
	  				// After a failure both buttons are enabled again so the user can retry.
	  				Mis_funciones.Registrar_error(TAG, e, "Validar error PARTE=" + parte,contexto_general);
	  		    	boton_validar.setClickable(true);
	  		    	boton_validar.setEnabled(true);
	  		    	boton_eliminar.setClickable(true);
	  		    	boton_eliminar.setEnabled(true);
	  	  	 	} 
	  		}
	  	});
        
    	// Deleting does something only in edit mode. If movements use the category, the user must
    	// confirm first; otherwise the helper is called at once, and the list screen opens only
    	// when it reports success.
    	boton_eliminar.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(final View v) 
	  		{
      			if (!insertando)
      			{
   					if (bd.MOVIMENTS_cantidadFilas(id_cuenta, id_categoria_mod)>0)
   					{
    	      			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());      	
    	      			builder.setMessage(R.string.Categorias_anadir_esta_seguro_baja)
    	      			.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() 
    	      			{
    	      				public void onClick(DialogInterface dialog,int id) 
    	      				{
    	      					// The list screen is only opened when CATEGORIES_Eliminar_o_baja
    	      					// reports success, as in the direct path below.
    	      					if (bd.CATEGORIES_Eliminar_o_baja(id_categoria_mod, id_cuenta))
    	      					{
    		      					Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
    		      			        Toast.makeText(getApplicationContext(), R.string.Categorias_anadir_baja_cat_ok,Toast.LENGTH_LONG).show(); 
    		      			        Intent intent = new Intent(getApplicationContext(), Categorias_admin.class);
    		      			        startActivity(intent); 
    	      					}
    	      				}
    	      			});
    	      			// A null listener means "No" just dismisses the dialog.
    	      			builder.setNegativeButton(R.string.GENERAL_NO, null);
    	      			final AlertDialog alert = builder.create();
    	      			alert.show();        					
   					} else
   					{
   						
   						if (bd.CATEGORIES_Eliminar_o_baja(id_categoria_mod, id_cuenta))
   						{
  		      				Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
  		      				Toast.makeText(getApplicationContext(), R.string.Categorias_anadir_baja_cat_ok,Toast.LENGTH_LONG).show(); 
  		      				Intent intent = new Intent(getApplicationContext(), Categorias_admin.class);
  		      				startActivity(intent); 
   						}
   					}
      			}
	  		}
	  	});
 
    }           

  	/**
  	 * Runs when the screen returns, including after the icon picker. It records the activity
  	 * check, resets the icon border and applies any icon name the picker left in the preferences.
  	 */
  	protected void onResume() 
  	{
  		super.onResume();	
  		try
  		{
  			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
  	  	    if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this))
  	  	    {
  	  	    	Variables_globales.fecha_activo=Calendar.getInstance();
  	  	    	Imagen_icono_actual.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
  	  	    	SharedPreferences settings =getSharedPreferences("IMATGE_ESCOLLIDA", 0);
  	  	    	// An empty value means nothing was picked since the last clear. The key is removed
  	  	    	// afterwards, so the same choice is not applied again on a later resume.
  	  	    	if (!settings.getString("NOM_IMATGE_ESCOLLIDA", "").equals(""))
  	  	    	{
  	  	    		icono_seleccionado = settings.getString("NOM_IMATGE_ESCOLLIDA", "???");
  	  	    		// The same two-step lookup as in onCreate: the chosen name, then
  	  	    		// icono_default, leaving the image unchanged if both are missing.
  	  	    		int id_drawable = getResources().getIdentifier(icono_seleccionado, "drawable", package_name);
  	  	    		if (id_drawable==0)
  	  	    		{
  	  	    			id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
  	  	    		}
  	  	    		if (id_drawable!=0)
  	  	    		{
  	  	    			Imagen_icono_actual.setImageDrawable( getResources().getDrawable(id_drawable) );
  	  	    		}
  	  	    	}
  			
  	  	    	SharedPreferences.Editor editor = settings.edit();
  	  	    	editor.remove("NOM_IMATGE_ESCOLLIDA");
  	  	    	editor.commit();
  	  	    }        
  		} catch (Exception e) 
  	  	{
  	  	    Mis_funciones.Registrar_error(TAG, e, "OnResume",contexto_general);    
  	  	} 		
  	}    
  	 
  	/**
  	 * Closes the edit cursor, the database helper and the group cursor, then unbinds the drawables
  	 * of the main layout.
  	 */
  	protected void onDestroy()
  	{
  		super.onDestroy();
  		try
  		{
  	    	if (cursor != null && !cursor.isClosed()) cursor.close();
  	    	if (bd!=null)bd.close();
  	    	if (cursor_grupos != null) cursor_grupos.close();
  			Mis_funciones.unbindDrawables(findViewById(R.id.Categorias_anadir_main_layout));
  		} catch (Exception e) 
	  	{
	  	    Mis_funciones.Registrar_error(TAG, e, "OnDestroy",contexto_general);    
	  	} 	
  	 }
  	
  	/**
  	 * Rebuilds the static group lists. Row 0 is always "no group" with id -1 and the "vacio"
  	 * drawable, followed by one row per group from CATEGORIES_Obtener_grupos, which also receives
  	 * id_categoria_mod (null on insert). An empty or missing cursor leaves only the "no group"
  	 * row. The adapter is installed on spinner_grupos.
  	 */
  	public void RELLENAR_GRUPOS_DISPONIBLES_SPINNER()
  	{
  		try
  		{
  	    	int drawable_buit = contexto_general.getResources().getIdentifier("vacio", "drawable", package_name);		          		
    		grupos_indices.clear();
    		grupos_iconos.clear();
    		grupos_nombres.clear();
    		
    		cursor_grupos = bd.CATEGORIES_Obtener_grupos(id_cuenta,id_categoria_mod, "POR_NIVEL_MAYOR");
    		if (cursor_grupos != null && cursor_grupos.moveToFirst() && cursor_grupos.getCount()>0) 
    		{
    			grupos_indices.add(Integer.toString(-1));
    			grupos_nombres.add(getResources().getString(R.string.Categorias_anadir_sin_grupo));
    			grupos_iconos.add(Integer.toString(drawable_buit));
    			while (!cursor_grupos.isAfterLast()) 
    			{
    				String nombre_drawable=cursor_grupos.getString(cursor_grupos.getColumnIndex("icono_cat"));
    				// An empty or "???" icon name, or a name with no matching drawable, falls back
    				// to icono_default; the icon is stored as a resource id string.
    				if (nombre_drawable.equals("") || nombre_drawable.equals("???"))
    				{	
    					nombre_drawable="icono_default";
    				} 
    				int id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
    				if (id_drawable==0)
    				{
    					nombre_drawable="icono_default";
    					id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
    				}
    				grupos_iconos.add(Integer.toString(id_drawable));
    				grupos_nombres.add(cursor_grupos.getString(cursor_grupos.getColumnIndex("nombre_cat")));
    				grupos_indices.add(cursor_grupos.getString(cursor_grupos.getColumnIndex("_id")));
    				cursor_grupos.moveToNext();
    			}
    		} else
			{
				grupos_indices.add(Integer.toString(-1));
    			grupos_nombres.add(getResources().getString(R.string.Categorias_anadir_sin_grupo));
    			grupos_iconos.add(Integer.toString(drawable_buit));
			}
    		
  			Rellenar_spinner_grupos(contexto_general, spinner_grupos, inflater);  			
  			if (cursor_grupos != null) cursor_grupos.close();
  	  	
  		} catch (Exception e) 
  		{
  			Mis_funciones.Registrar_error(TAG, e, "RELLENAR_GRUPOS_DISPONIBLES_SPINNER",contexto_general);
  		} 
  	}
  	
	/**
	 * Builds an adapter whose closed view and drop-down rows both come from getCustomView. Each
	 * row is freshly inflated, labelled from grupos_nombres and given the resource id parsed from
	 * grupos_iconos at the same position, so the static lists must be filled and of equal length
	 * first.
	 */
	public static void Rellenar_spinner_grupos(final Context context, Spinner spinner_grupos,final LayoutInflater inflater)
	{    			
	    try
	    {
			String[] strings = grupos_nombres.toArray(new String[grupos_nombres.size()]);
			class MyAdapter extends ArrayAdapter<String> {
				public MyAdapter(Context context, int textViewResourceId,
				String[] objects) {
				super(context, textViewResourceId, objects);
				}
				@Override
				public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
				return getCustomView(position, convertView, parent);
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent);
				}
				public View getCustomView(int position, View convertView, ViewGroup parent) {
				  View row = inflater.inflate(R.layout.spinner_ingr_gast_layout,
				    parent, false);
				  TextView label = (TextView) row.findViewById(R.id.Spinner_ingr_gast_textView);
				  label.setText(grupos_nombres.get(position).toString());
				  ImageView icon = (ImageView) row.findViewById(R.id.Spinner_ingr_gast_image);
				  icon.setImageResource(Integer.parseInt(grupos_iconos.get(position).toString()));
				  return row;
				}
				}
			spinner_grupos.setAdapter(new MyAdapter(context, R.layout.spinner_ingr_gast_layout, strings));
	
	    } catch (Exception e) 
			{
				Mis_funciones.Registrar_error(TAG, e, "Rellenar_spinner_grupos ",context);
			} 
	}
	  
  	/**
  	 * Syncs the drawer toggle's indicator after the restore step; mDrawerToggle is null when the
  	 * drawer was not created.
  	 */
  	@Override
  	protected void onPostCreate(Bundle savedInstanceState) 
  	{
  		try
  		{
      		super.onPostCreate(savedInstanceState);
      		// Sync the toggle state after onRestoreInstanceState has occurred.
      		if (mDrawerToggle !=null)
      		{
          	    mDrawerToggle.syncState();
      		}
  		} catch (Exception e) 
  		{
  			Mis_funciones.Registrar_error(TAG, e, "onPostCreate",contexto_general);
  		} 
  	}
  	
  	    /**
  	     * The accept action reuses the validate button's click handler, so toolbar and button
  	     * saves share one path. Other items go to the drawer toggle first, action_settings is
  	     * consumed without action, and the rest go to the superclass.
  	     */
  	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	    	boolean retorno = true;
		  
    		if (item.getItemId()==R.id.menu_actionBar_aceptar_aceptar)
    		{
    			boton_validar.performClick();
    			retorno = super.onOptionsItemSelected(item);
    			
    		} else
    		{	
	    		if (mDrawerToggle.onOptionsItemSelected(item)) 
	    		{
	    			
	    	    } else
	    	    {
			        switch (item.getItemId()) 
			        {			            
				        case R.id.action_settings:
						break;
						
				        default:
				            retorno = super.onOptionsItemSelected(item);
				    }	   
	    	    }
    		}
	    	
	        return retorno;
	    }
	    
	    /**
	     * Inflates the accept action into the action bar; its clicks arrive in
	     * onOptionsItemSelected.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.menu_action_bar_aceptar, menu);
		        
		    return super.onCreateOptionsMenu(menu);
	    }
}
