/*
 * Lets the user pick one icon, named by its drawable resource name, from a grid filtered by
 * category, and saves the chosen name to shared preferences when the confirm button is tapped. The
 * static list lista_id_nombre is where every row comes from: RELLENAR_LISTA_ICONOS rebuilds it for
 * one category, a new MyAdapter is created over an array copy of it, and MyAdapter draws each cell
 * by reading the list again at the same position. Entries starting with "ENCABEZADO;" are header
 * rows and all others are icon names. Spinner changes trigger a refill, grid taps move the
 * highlight and set icono_seleccionado, and the button saves that value and closes the screen.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Categorias_escollir_icono extends Activity
{
	/**
	 * Tag passed to the error logger and to Log.d, so every message from this screen can be told
	 * apart.
	 */
	String TAG = "MoneyMe_cat_escollir_icono";
	LayoutInflater inflater;
	Context contexto_general;
	
	DatabaseClass bd = null;
	ImageButton boton_validar;
	Spinner spinner_filtro_cat;
	GridView grid;
	/**
	 * Name of the currently highlighted icon, compared with each row in getCustomView. "???"
	 * matches no entry, so nothing is highlighted unless the ICONO_DEFECTO extra replaces it. If
	 * the user confirms without tapping an icon and no extra was given, "???" is the value that
	 * gets saved.
	 */
	String icono_seleccionado = "???";
	String icono_defecto;
	
	/**
	 * Package used by getIdentifier to resolve icon names into drawable ids.
	 */
	String package_name;
	/**
	 * Background color for the highlighted cell. It is used both for taps and when a cell is
	 * redrawn.
	 */
	int color_seleccionado;
	
	/**
	 * Static, so one list is shared by all instances of this activity and outlives each of them.
	 * Every refill clears it first. Each entry is either "ENCABEZADO;" followed by header text, or
	 * a drawable name.
	 */
	static List<String> lista_id_nombre = new ArrayList<String>();
	
	/**
	 * Builds the screen, fills the list with the GENERAL group, applies the preselected icon from
	 * the intent, and attaches the three listeners. The listeners are attached outside the try
	 * block, so they are still set up when an earlier step fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// The database object is created before the theme helper runs, because that helper
			// receives it. The helper runs before super.onCreate and setContentView, so anything
			// it sets on the activity is already in place when the layout is inflated.
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.categories_escollir_icono);
	        inflater = getLayoutInflater();
	        // The application context is kept for the error logger and for building adapters.
	        // Errors thrown before this line are logged with a null context.
	        contexto_general = getApplicationContext();
	        package_name = contexto_general.getPackageName();

	        boton_validar = (ImageButton) findViewById(R.id.Categorias_escollir_icono_escollir);
	        spinner_filtro_cat = (Spinner) findViewById(R.id.Categories_escollir_spinner_filtro);
	        grid = (GridView) findViewById(R.id.Categories_escollir_icono_grid);
	      
	        color_seleccionado = getResources().getColor(R.color.blue_gradientS);
	        
	        // The order of this array is the contract with the position chain in onItemSelected.
	        // Index 0 is GENERAL and index 10 is ICONOS_NEGROS, so inserting a label here means
	        // shifting that chain to match.
	        String[] filtros = new String[11];
	        filtros[0] = getResources().getString(R.string.Categorias_anadir_grupo_general);
	        filtros[1] = getResources().getString(R.string.Categorias_anadir_grupo_economia);
	        filtros[2] = getResources().getString(R.string.Categorias_anadir_grupo_edificios);
	        filtros[3] = getResources().getString(R.string.Categorias_anadir_grupo_viajes);
	        filtros[4] = getResources().getString(R.string.Categorias_anadir_grupo_alimentacion);
	        filtros[5] = getResources().getString(R.string.Categorias_anadir_grupo_multimedia);
	        filtros[6] = getResources().getString(R.string.Categorias_anadir_grupo_animales);
	        filtros[7] = getResources().getString(R.string.Categorias_anadir_deportes);
	        filtros[8] = getResources().getString(R.string.Categorias_anadir_grupo_personajes);
	        filtros[9] = getResources().getString(R.string.Categories_anadir_grupo_simbolos);
	        filtros[10] = getResources().getString(R.string.Categorias_anadir_iconos_negros);
	        
	        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,R.layout.spinner_simple_layout, R.id.Spinner_simple_textView, filtros);
		    spinner_filtro_cat.setAdapter(spinner_adapter);
		    // Selects GENERAL so that the spinner matches the list filled on the next line.
		    spinner_filtro_cat.setSelection(0, true);
		    
		    // The list must be filled before the adapter is built, because the adapter gets an
		    // array copy taken at that moment.
		    RELLENAR_LISTA_ICONOS("GENERAL");
	        
	        icono_defecto = "";
	        
	        // A non-null ICONO_DEFECTO extra becomes the initial selection, and getCustomView
	        // highlights the matching cell when it is first drawn.
	        Bundle bundle = getIntent().getExtras(); 
	        if (bundle != null)
	        {
	        	if (bundle.getString("ICONO_DEFECTO") != null)
	        		icono_seleccionado = bundle.getString("ICONO_DEFECTO");
	        }
	        
	        // The copy only fixes the adapter's item count. The cells themselves are read from
	        // lista_id_nombre, so the list and this array must have the same length.
	        String[] strings = lista_id_nombre.toArray(new String[lista_id_nombre.size()]);

	        grid.setAdapter( new MyAdapter(contexto_general, R.layout.categories_escollir_icono_grid, strings) );
		}
		catch (Exception e)      
		{
			Mis_funciones.Registrar_error(TAG, e, "OnCreate", contexto_general);
		}
		
        // Moves the highlight to the tapped cell. Only the cells currently on screen are cleared.
        // Cells that scroll back into view are recolored by getCustomView, which compares each
        // cell against icono_seleccionado.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
			{
				// parte is a progress marker that is added to the logged error text, showing which
				// step failed.
				double parte = 0;
				try
				{
					// Header entries are not icons, so a tap on a header cell changes nothing.
					String item_pulsado = lista_id_nombre.get(position);
					if (item_pulsado.startsWith("ENCABEZADO"))
						return;
					// This value is read both by the confirm button and by every later call to
					// getCustomView.
					icono_seleccionado = item_pulsado;
					parte = 1;
					// getChildCount counts only the visible cells, so this loop clears just those.
					// Every child is cast to LinearLayout, which means the grid cell layout must
					// have that type at its root.
					for (int i=0;i<grid.getChildCount();i++)
					{
						
						parte = 2.1;
						LinearLayout layout_aux = (LinearLayout) grid.getChildAt(i);
						
						parte = 4;
						layout_aux.setBackgroundColor(Color.TRANSPARENT);
					}
					
					parte = 5;
					// v is the tapped cell. It is colored after the loop so that the loop does not
					// clear it again.
					v.setBackgroundColor(color_seleccionado);
				}
				catch (Exception e)      
				{
					Mis_funciones.Registrar_error(TAG, e, "onItemClick parte="+parte, contexto_general);
				}
				
			}
		});
        
	    // OnItemSelectedListener filtro de iconos
        spinner_filtro_cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Maps the spinner position to a group key, rebuilds the list and replaces the
			// adapter. For example, position 4 gives ALIMENTACION, and the list becomes the
			// instruction header, the food header and 19 icon names, 21 rows in total.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
			{
				try
				{
					// Scrolls the grid's content back to the origin before the new set of cells
					// arrives.
					grid.scrollTo(0,0);
					
					// A position outside 0 to 10 leaves this empty, and RELLENAR_LISTA_ICONOS then
					// adds every group.
					String tipo_buscar = "";
					if (position==0)
						tipo_buscar = "GENERAL";
					else if (position==1)
						tipo_buscar = "ECONOMIA";
					else if (position==2)
						tipo_buscar = "EDIFICIOS";
					else if (position==3)
						tipo_buscar = "VIAJES";
					else if (position==4)
						tipo_buscar = "ALIMENTACION";
					else if (position==5)
						tipo_buscar = "MULTIMEDIA";
					else if (position==6)
						tipo_buscar = "ANIMALES";
					else if (position==7)
						tipo_buscar = "DEPORTES";
					else if (position==8)
						tipo_buscar = "PERSONAJES";
					else if (position==9)
						tipo_buscar = "SIMBOLOS";
					else if (position==10)
						tipo_buscar = "ICONOS_NEGROS";
						
					// The list is rebuilt before the new adapter below takes its array copy. The
					// old adapter still reads the changed list until it is replaced.
					RELLENAR_LISTA_ICONOS(tipo_buscar);
						
					// Removes the images from the visible cells so they stop holding the old
					// drawables before the adapter is swapped.
					for (int i=0;i<grid.getChildCount();i++)
					{
						LinearLayout layout_aux = (LinearLayout) grid.getChildAt(i);
						
						ImageView imagen_icono = (ImageView) layout_aux.findViewById(R.id.Escollir_icono_icono);
						imagen_icono.setImageDrawable(null);
						imagen_icono.setImageBitmap(null);
					}
					
					
					// A new adapter is built instead of notifying the old one, because the old one
					// holds an array copy with the previous count.
					String[] strings = lista_id_nombre.toArray(new String[lista_id_nombre.size()]);
					grid.setAdapter( new MyAdapter(contexto_general, R.layout.categories_escollir_icono_grid, strings) );
						
					
						
				}
				catch (Exception e)      
				{
					Mis_funciones.Registrar_error(TAG, e, "onItemSelected", contexto_general);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) { // vacio 
			}
	    });
	    
        // Saves the current selection under NOM_IMATGE_ESCOLLIDA in the IMATGE_ESCOLLIDA
        // preferences file and closes the screen. Mode 0 opens the file as private.
        boton_validar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					SharedPreferences settings = getSharedPreferences("IMATGE_ESCOLLIDA", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("NOM_IMATGE_ESCOLLIDA", icono_seleccionado);
					// commit writes the value synchronously, so the value is stored before finish
					// is called. Its boolean result is not checked.
					editor.commit();

					finish();
				}
				catch (Exception e)      
				{
					Mis_funciones.Registrar_error(TAG, e, "Onclick validar", contexto_general);
				}
			}
		});
		
	}
	
	/**
	 * Closes the database object created in onCreate. The null check covers the case where
	 * onCreate failed before it was assigned.
	 */
	@Override
    protected void onDestroy()  
    {
    	super.onDestroy();
    	
    	if (bd != null)
    		bd.close();
    }
	
	/**
	 * On every resume, the helper is told that the app is in use. When the activity check returns
	 * true, the current time is stored in the global fecha_activo.
	 */
	@Override
	protected void onResume()  
	{
		try
		{
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this))
				Variables_globales.fecha_activo = Calendar.getInstance();
		}
		catch (Exception e)      
		{
			Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
		}
	}

	/**
	 * Clears lista_id_nombre and refills it for one group key. The first row is always the
	 * instruction header, then the group's own header, then its icon names in display order. An
	 * empty key adds all eleven groups in spinner order. An unknown non-empty key leaves only the
	 * instruction header.
	 */
	private void RELLENAR_LISTA_ICONOS(String tipo_lista)
	{
		try
		{
			lista_id_nombre.clear();
			
			// This row comes first for every key, so position 0 of the grid is always a header,
			// and a tap on it is ignored.
			lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_info_cambio_icono_ins));
		
			// Each group block checks for both the empty key and its own key, so the same blocks
			// serve both a single filter and the full list.
			if (tipo_lista.equals("")  ||  tipo_lista.equals("GENERAL"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_general));
				
				// Each name has to match a drawable resource name. Names with no matching drawable
				// show icono_default instead, as handled in getCustomView.
				lista_id_nombre.add("icono_carrito");
				lista_id_nombre.add("icono_compras_google");
				lista_id_nombre.add("icono_pintura");
				lista_id_nombre.add("icono_musica");
				lista_id_nombre.add("icono_general_cartes");
				lista_id_nombre.add("icono_dado");
				lista_id_nombre.add("icono_jackpot");
				lista_id_nombre.add("icono_carta");
				lista_id_nombre.add("icono_mecanismo");
				lista_id_nombre.add("icono_general_calculadora");
				
				lista_id_nombre.add("icono_cine");
				lista_id_nombre.add("icono_palomitas");
				lista_id_nombre.add("icono_show");
				
				lista_id_nombre.add("icono_medico");
				lista_id_nombre.add("icono_medico_2");
				lista_id_nombre.add("icono_medico_3");
				lista_id_nombre.add("icono_pastilla");
				lista_id_nombre.add("icono_estudios");
				lista_id_nombre.add("icono_pisarra");
				
				lista_id_nombre.add("icono_tijeras");
				lista_id_nombre.add("icono_papelera");
				lista_id_nombre.add("icono_diario");
				lista_id_nombre.add("icono_mail");
				lista_id_nombre.add("icono_buscar");
				lista_id_nombre.add("icono_caja_seguridad");
				lista_id_nombre.add("icono_herramienta");
				lista_id_nombre.add("icono_herramientas_2");
				lista_id_nombre.add("icono_herramientas_3");
				lista_id_nombre.add("icono_herramientas_4");
				lista_id_nombre.add("icono_pistola");
				lista_id_nombre.add("icono_candau");
				
				lista_id_nombre.add("icono_persona");
				lista_id_nombre.add("icono_conferencia");
				lista_id_nombre.add("icono_sofa");
				lista_id_nombre.add("icono_apreton_de_manos");
				lista_id_nombre.add("icono_general_parlar");
				lista_id_nombre.add("icono_general_fuego");
				
				lista_id_nombre.add("icono_nuvols");
				lista_id_nombre.add("icono_sol");
				lista_id_nombre.add("icono_flor");
				lista_id_nombre.add("icono_hoja");
				lista_id_nombre.add("icono_illa");
				lista_id_nombre.add("icono_general_mundo");
				lista_id_nombre.add("icono_bruixola");
				lista_id_nombre.add("icono_arbre");
				lista_id_nombre.add("icono_arbre_2");
				lista_id_nombre.add("icono_arbre_nadal");
				
				lista_id_nombre.add("icono_empaquetar");
				lista_id_nombre.add("icono_ropa");
				lista_id_nombre.add("icono_ropa_2");
				lista_id_nombre.add("icono_ropa_3");
				
				lista_id_nombre.add("icono_botas");
				lista_id_nombre.add("icono_zapatillas");
				lista_id_nombre.add("icono_zapatillas_2");
				lista_id_nombre.add("icono_ulleres");
				lista_id_nombre.add("icono_perfume");
				
				lista_id_nombre.add("icono_limpiar");
				lista_id_nombre.add("icono_basura_2");
				lista_id_nombre.add("icono_paper_higienic");
				lista_id_nombre.add("icono_neteja");
				lista_id_nombre.add("icono_agua");
				lista_id_nombre.add("icono_agua_2");
				lista_id_nombre.add("icono_llamp");
				lista_id_nombre.add("icono_radiacion");
				lista_id_nombre.add("icono_basura");
				lista_id_nombre.add("icono_cigarro");
				
				lista_id_nombre.add("icono_general_invalid");
				
				lista_id_nombre.add("icono_help");
				lista_id_nombre.add("icono_alerta");
				
				lista_id_nombre.add("icono_calendario");
				lista_id_nombre.add("icono_regalo");
				lista_id_nombre.add("icono_regalo_2");
				lista_id_nombre.add("icono_peluche");
				
				lista_id_nombre.add("icono_juguete");
				
				lista_id_nombre.add("icono_general_silla");
				lista_id_nombre.add("icono_oficina");
				lista_id_nombre.add("icono_libro");
				lista_id_nombre.add("icono_prestatge_llibres");
				lista_id_nombre.add("icono_carpeta");
			
				lista_id_nombre.add("icono_notas");
				lista_id_nombre.add("icono_adress_book");
				
				lista_id_nombre.add("icono_escudo");
				lista_id_nombre.add("icono_corazon");
				lista_id_nombre.add("icono_estrella");
				lista_id_nombre.add("icono_medalla");
				
				lista_id_nombre.add("icono_android");
			}
			
			// The same pattern repeats for each group: one header whose text comes from the string
			// resource shown in the spinner, followed by the group's drawable names.
			if (tipo_lista.equals("")  ||  tipo_lista.equals("ECONOMIA"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_economia));
				
				lista_id_nombre.add("icono_dinero");
				lista_id_nombre.add("icono_dinero_2");
				lista_id_nombre.add("icono_dinero_3");
				lista_id_nombre.add("icono_dinero_4");
				lista_id_nombre.add("icono_dinero_5");
				lista_id_nombre.add("icono_banco");
				lista_id_nombre.add("icono_tarjeta_credito_3");
				lista_id_nombre.add("icono_tarjeta_credito");
				lista_id_nombre.add("icono_tarjeta_paypal");
				lista_id_nombre.add("icono_tarjeta_oro");
				lista_id_nombre.add("icono_porc");
				lista_id_nombre.add("icono_estadisticas");
				lista_id_nombre.add("icono_transferencia");
			}
			

			if (tipo_lista.equals("")  ||  tipo_lista.equals("EDIFICIOS"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_edificios));
				
				lista_id_nombre.add("icono_casa");
				lista_id_nombre.add("icono_casa_2");
				
				lista_id_nombre.add("icono_edificios_1");
				lista_id_nombre.add("icono_edificios_2");
				lista_id_nombre.add("icono_edificios_3");
				lista_id_nombre.add("icono_edificios_4");
				lista_id_nombre.add("icono_edificios_5");
				lista_id_nombre.add("icono_edificios_6");
				lista_id_nombre.add("icono_edificios_7");
				lista_id_nombre.add("icono_edificios_8");
				
				lista_id_nombre.add("icono_casa_3");
				lista_id_nombre.add("icono_casa_4");
				lista_id_nombre.add("icono_casa_5");
				
				lista_id_nombre.add("icono_iglesia_1"); 
				lista_id_nombre.add("icono_iglesia_2");

				lista_id_nombre.add("icono_llave");
				lista_id_nombre.add("icono_general_pared");
			}

			if (tipo_lista.equals("")  ||  tipo_lista.equals("VIAJES"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_viajes));
				
				lista_id_nombre.add("icono_cotxe_1");
				lista_id_nombre.add("icono_cotxe_2");
				lista_id_nombre.add("icono_vehiculos_cotxe_3");
				lista_id_nombre.add("icono_cotxe_4");
				lista_id_nombre.add("icono_viajar_cotxe_1");
				
				lista_id_nombre.add("icono_viajar_taxi");
				
				lista_id_nombre.add("icono_moto_1");
				lista_id_nombre.add("icono_moto_2");
				lista_id_nombre.add("icono_moto_3");
				lista_id_nombre.add("icono_moto_4");

				lista_id_nombre.add("icono_autobus");
				lista_id_nombre.add("icono_viajar_autobus_1");
				
				lista_id_nombre.add("icono_tren");
				lista_id_nombre.add("icono_camion");

				lista_id_nombre.add("icono_avion");
				lista_id_nombre.add("icono_helicopter");
				lista_id_nombre.add("icono_globus");
				
				lista_id_nombre.add("icono_viajar_ambulancia");
				lista_id_nombre.add("icono_viajar_ambulancia_1");
				
				lista_id_nombre.add("icono_maleta");
				lista_id_nombre.add("icono_maleta_muntana");
				
				lista_id_nombre.add("icono_parking");
				lista_id_nombre.add("icono_gasolinera");
				
				lista_id_nombre.add("icono_lugares_playa_1");
				lista_id_nombre.add("icono_lugares_playa_2");
				lista_id_nombre.add("icono_lugares_playa_3");
				lista_id_nombre.add("icono_lugares_playa_4");
				lista_id_nombre.add("icono_lugares_playa_5");
				lista_id_nombre.add("icono_muntanya");
				lista_id_nombre.add("icono_marcador");
			}

			if (tipo_lista.equals("")  ||  tipo_lista.equals("ALIMENTACION"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_alimentacion));
				
				lista_id_nombre.add("icono_comer");
				lista_id_nombre.add("icono_amburguesa");
				lista_id_nombre.add("icono_pizza");
				lista_id_nombre.add("icono_carne");
				lista_id_nombre.add("icono_poma");
				lista_id_nombre.add("icono_llimona");
				lista_id_nombre.add("icono_platan");
				lista_id_nombre.add("icono_ou_ferrat");
				lista_id_nombre.add("icono_bolet");
				lista_id_nombre.add("icono_pastis");
				lista_id_nombre.add("icono_croisant");

				lista_id_nombre.add("icono_coctail");
				lista_id_nombre.add("icono_coctail_2");
				lista_id_nombre.add("icono_alimentacion_coctail_3");

				lista_id_nombre.add("icono_cerveza");
				lista_id_nombre.add("icono_botella");
				lista_id_nombre.add("icono_champan");

				lista_id_nombre.add("icono_cafe");
				lista_id_nombre.add("icono_helado");

			}

			if (tipo_lista.equals("")  ||  tipo_lista.equals("MULTIMEDIA"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_multimedia));
				lista_id_nombre.add("icono_telefono");
				lista_id_nombre.add("icono_mando");
				
				
				lista_id_nombre.add("icono_pc");
				lista_id_nombre.add("icono_raton");
				lista_id_nombre.add("icono_portatil");
				lista_id_nombre.add("icono_tablet");
				
				lista_id_nombre.add("icono_camara_fotos");
				lista_id_nombre.add("icono_video_camera");
				lista_id_nombre.add("icono_video");
				
				lista_id_nombre.add("icono_televisio_1");
				lista_id_nombre.add("icono_televisio_2");
				
				lista_id_nombre.add("icono_cd");
				lista_id_nombre.add("icono_microfono");
				lista_id_nombre.add("icono_guitarra");
				lista_id_nombre.add("icono_altaveus");
				lista_id_nombre.add("icono_impresora");
				
				lista_id_nombre.add("icono_antena");
				lista_id_nombre.add("icono_antena_2");
			}
			

			if (tipo_lista.equals("")  ||  tipo_lista.equals("ANIMALES"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_animales));
				
				lista_id_nombre.add("icono_gos");
				lista_id_nombre.add("icono_gat");
				lista_id_nombre.add("icono_gat_chino");
				lista_id_nombre.add("icono_cavall");
				lista_id_nombre.add("icono_burro");
				lista_id_nombre.add("icon_animal_raton");
				lista_id_nombre.add("icono_peix");
				lista_id_nombre.add("icono_pinguino");
				
				lista_id_nombre.add("icono_panda");
				lista_id_nombre.add("icono_animal_vaca");
				lista_id_nombre.add("icon_animal_mono");
				lista_id_nombre.add("icono_ocell");
				lista_id_nombre.add("icono_animal_tucan");
				lista_id_nombre.add("icono_foxy");
				lista_id_nombre.add("icono_animal_lleo");
				lista_id_nombre.add("icono_animal_elefant");
				lista_id_nombre.add("icono_mula");
				lista_id_nombre.add("icono_animal_porc");
				lista_id_nombre.add("icono_animal_cabra");
				lista_id_nombre.add("icono_animal_gallina");
				
				lista_id_nombre.add("icono_animal_marieta");
				lista_id_nombre.add("icono_papallona");

				lista_id_nombre.add("icono_animales_angry_1");
				lista_id_nombre.add("icono_animales_angry_2");
				lista_id_nombre.add("icono_animales_angry_3");
			}
			
			if (tipo_lista.equals("")  ||  tipo_lista.equals("DEPORTES"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_deportes));
	
				lista_id_nombre.add("icono_sport_1");
				lista_id_nombre.add("icono_sport_2");
				lista_id_nombre.add("icono_sport_3");
				lista_id_nombre.add("icono_sport_4");
				lista_id_nombre.add("icono_sport_5");
				lista_id_nombre.add("icono_volei");
				lista_id_nombre.add("icono_sport_6");
				lista_id_nombre.add("icono_sport_7");
				lista_id_nombre.add("icono_sport_8");
				lista_id_nombre.add("icono_sport_9");
				lista_id_nombre.add("icono_sport_10");
				lista_id_nombre.add("icono_sport_11");
				lista_id_nombre.add("icono_sport_12");
				lista_id_nombre.add("icono_sport_13");
				lista_id_nombre.add("icono_sport_14");
				lista_id_nombre.add("icono_sport_15");
				lista_id_nombre.add("icono_gimnasio");
				lista_id_nombre.add("icono_sport_17");
				lista_id_nombre.add("icono_sport_18");
				lista_id_nombre.add("icono_sport_19");
				lista_id_nombre.add("icono_sport_20");
				lista_id_nombre.add("icono_sport_21");
				lista_id_nombre.add("icono_sport_22");

				lista_id_nombre.add("icono_running");
				lista_id_nombre.add("icono_running2");
			}
			
			
			if (tipo_lista.equals("")  ||  tipo_lista.equals("PERSONAJES"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_grupo_personajes));
				
				
				lista_id_nombre.add("icono_personaje_1");
				lista_id_nombre.add("icono_personaje_2");
				lista_id_nombre.add("icono_personaje_3");
				lista_id_nombre.add("icono_personaje_4");
				lista_id_nombre.add("icono_personaje_5");
				lista_id_nombre.add("icono_personaje_6");
				lista_id_nombre.add("icono_personaje_7");
				lista_id_nombre.add("icono_personaje_8");
				lista_id_nombre.add("icono_personaje_9");
				lista_id_nombre.add("icono_personaje_10");
				lista_id_nombre.add("icono_personaje_11");
				lista_id_nombre.add("icono_personaje_12");
				lista_id_nombre.add("icono_personaje_13");
				
				lista_id_nombre.add("icono_policia");
				
				lista_id_nombre.add("icono_personaje_14");
				lista_id_nombre.add("icono_personaje_15");
				lista_id_nombre.add("icono_personaje_16");
				lista_id_nombre.add("icono_personaje_17");
				lista_id_nombre.add("icono_personaje_18");
				lista_id_nombre.add("icono_personaje_19");
				lista_id_nombre.add("icono_personaje_20");
				lista_id_nombre.add("icono_personaje_21");
				lista_id_nombre.add("icono_personaje_22");
				lista_id_nombre.add("icono_personaje_23");
				lista_id_nombre.add("icono_personaje_24");
				lista_id_nombre.add("icono_personaje_25");
				lista_id_nombre.add("icono_personaje_26");
				lista_id_nombre.add("icono_personaje_27");
				lista_id_nombre.add("icono_personaje_28");
				
				lista_id_nombre.add("icono_monstre");
			}
			
			
			if (tipo_lista.equals("")  ||  tipo_lista.equals("SIMBOLOS"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categories_anadir_grupo_simbolos));
				
				lista_id_nombre.add("icono_warning");
				lista_id_nombre.add("icono_info");
				lista_id_nombre.add("icono_intercambio");
				lista_id_nombre.add("icono_simbolo_flecha_arriba");
				lista_id_nombre.add("icono_simbolo_flecha_abajo");
				lista_id_nombre.add("icono_simbolo_flecha_izq");
				lista_id_nombre.add("icono_simbolo_flecha_der");
				lista_id_nombre.add("icono_tot_correcte");
				lista_id_nombre.add("icono_simbolo_refrescar");
				
				lista_id_nombre.add("icono_simbolo_anadir");
				lista_id_nombre.add("icono_simbolo_eliminar");
				lista_id_nombre.add("icono_simbolo_atras");
				
				lista_id_nombre.add("icono_simbolo_bola_azul");
				lista_id_nombre.add("icono_simbolo_bola_verde");
				lista_id_nombre.add("icono_simbolo_bola_roja");
				lista_id_nombre.add("icono_simbolo_bola_groga");
				
				lista_id_nombre.add("icono_simbolo_chat");
				lista_id_nombre.add("icono_simbolo_edit");
				
				lista_id_nombre.add("icono_simbolo_corazon");
				lista_id_nombre.add("icono_simbolo_reloj");
				
			
				lista_id_nombre.add("icono_simbolo_reciclar");
				lista_id_nombre.add("icono_simbolo_estrella");
				lista_id_nombre.add("icono_simbolo_smile");
				
				lista_id_nombre.add("icono_marcador_azul");
				lista_id_nombre.add("icono_marcador_blanco");
				lista_id_nombre.add("icono_marcador_groc");
				lista_id_nombre.add("icono_marcador_lila");
				lista_id_nombre.add("icono_marcador_negro");
				lista_id_nombre.add("icono_marcador_rojo");
				lista_id_nombre.add("icono_marcador_verde");
				lista_id_nombre.add("icono_marcador_violeta");
				
			}
			
			// The last group; its key is the one that spinner position 10 produces.
			if (tipo_lista.equals("")  ||  tipo_lista.equals("ICONOS_NEGROS"))
			{
				lista_id_nombre.add("ENCABEZADO;" + contexto_general.getResources().getString(R.string.Categorias_anadir_iconos_negros));
				
				lista_id_nombre.add("icono_black_cotxe");
				lista_id_nombre.add("icono_black_moto");
				lista_id_nombre.add("icono_black_bus");
				lista_id_nombre.add("icono_black_camion");
				lista_id_nombre.add("icono_black_avion");
				
				lista_id_nombre.add("icono_black_maleta");
				
				lista_id_nombre.add("icono_black_roba");
				lista_id_nombre.add("icono_black_shoe_man");
				lista_id_nombre.add("icono_black_shoe_woman");
				lista_id_nombre.add("icono_black_baby");

				
				lista_id_nombre.add("icono_black_carrito");
				lista_id_nombre.add("icono_black_coctail");
				lista_id_nombre.add("icono_black_cigarro");
				lista_id_nombre.add("icono_black_cafe");

				lista_id_nombre.add("icono_black_gasolina");
				lista_id_nombre.add("icono_black_regalo");
				lista_id_nombre.add("icono_black_teatre");
				
				lista_id_nombre.add("icono_black_mouse");
				lista_id_nombre.add("icono_black_portatil");
				lista_id_nombre.add("icono_black_pantalla");
				lista_id_nombre.add("icono_black_musica");
				lista_id_nombre.add("icono_black_llamp");
				lista_id_nombre.add("icono_black_satelite");
				lista_id_nombre.add("icono_black_telefono");
				
				lista_id_nombre.add("icono_black_flor");
				
				lista_id_nombre.add("icono_black_copa");
				lista_id_nombre.add("icono_black_medalla");
				lista_id_nombre.add("icono_black_karate");
				
			}
		}
		catch (Exception e)       
		{
			// If this fails, the list can be left partly filled, and the adapter built afterwards
			// shows whatever rows were added.
			Mis_funciones.Registrar_error(TAG, e, "RELLENAR_LISTA_ICONOS", contexto_general);
		}
	}
	
	
	/**
	 * An inner adapter that draws cells from the activity's fields: inflater, lista_id_nombre,
	 * icono_seleccionado, package_name and color_seleccionado. The array passed to the constructor
	 * only sets the item count.
	 */
	class MyAdapter extends ArrayAdapter<String>
	{
		public MyAdapter(Context context, int textViewResourceId,String[] objects) 
		{
			super(context, textViewResourceId, objects);
		}
	 
		/**
		 * Uses the same cell drawing as getView. It returns null when drawing fails.
		 */
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			View row = null;
			try 
			{
				row = getCustomView(position, convertView, parent);
			}
			catch (Exception e)      
			{
				Mis_funciones.Registrar_error(TAG, e, "getDropDownView", contexto_general);
			}
			return row;
		}
		
		/**
		 * Returns the cell built by getCustomView. On an exception it logs the error and tries
		 * once more.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = null;
			
			try 
			{
				row = getCustomView(position, convertView, parent);
			}
			catch (Exception e)      
			{
				Mis_funciones.Registrar_error(TAG, e, "getView", contexto_general);
				row = getCustomView(position, convertView, parent);
			}

			
			return row;
		}

		
		/**
		 * Inflates a new cell on every call and ignores convertView. Each cell therefore starts
		 * from the layout's defaults, and no state carries over from another position. A header
		 * row hides the image and shows the header text. An icon row hides the label, loads the
		 * drawable and applies the highlight when the name equals icono_seleccionado. Returns null
		 * after logging if any step fails.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{
			View row = null;
			double parte = 0;
			try 
			{  
				// Passing false for attachToRoot lets the grid add the cell itself, while the
				// parent still provides the layout parameters.
				row = inflater.inflate(R.layout.categories_escollir_icono_grid, parent, false);
				parte = 1;
				
				TextView label_encabezado = (TextView) row.findViewById(R.id.Escollir_icono_encabezado);
				ImageView icono = (ImageView) row.findViewById(R.id.Escollir_icono_icono);
				
				// Reads the shared list, not the adapter's array, so the list must still hold at
				// least position plus one entries.
				String item_que_toca = lista_id_nombre.get(position).toString();
				
				if (item_que_toca.startsWith("ENCABEZADO"))
				{
					parte = 2;
					
					icono.setVisibility(View.GONE);
					// Shows the text after the first semicolon. For example, "ENCABEZADO;Food"
					// shows "Food". Text that itself contains a semicolon is cut off at that
					// semicolon.
					label_encabezado.setText(item_que_toca.split(";")[1]);
				}
				else
				{
					parte = 3;
					
					label_encabezado.setVisibility(View.GONE);
					
					// getIdentifier returns 0 when no drawable with this name exists in the
					// package.
					int id_drawable = getResources().getIdentifier(item_que_toca, "drawable", package_name);
					
					if (id_drawable == 0) //IEP no existe, cojemos el icono default
					{
						id_drawable = getResources().getIdentifier("icono_default", "drawable", package_name);
					}
					
					// If icono_default also resolves to 0, the image keeps whatever the layout
					// defines.
					if (id_drawable != 0)
						icono.setImageResource(id_drawable);
			
					// This reapplies the highlight whenever a cell is redrawn, including after a
					// filter change when the selected icon belongs to the new group.
					if (item_que_toca.equals(icono_seleccionado))
					{
						Log.d(TAG, "IEP TROBAT!");
						row.setBackgroundColor(color_seleccionado);
					}
					
				}	
				
			}
			catch (Exception e)         
			{
				Mis_funciones.Registrar_error(TAG, e, "getCustomView parte="+parte, contexto_general);
				row = null;
			}
			
			return row;
		}
	}
}
