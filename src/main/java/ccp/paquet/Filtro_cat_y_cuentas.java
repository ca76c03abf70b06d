/*
 * Lets the user pick which categories or accounts a filter covers, and saves the checked ids as a
 * comma-separated string in the DATOS_COMPTES preferences under a key chosen from the ORIGEN and
 * TIPO extras. onCreate reads the extras, the account id and the saved filter. onResume may
 * replace that filter with a chosen template, then rebuilds the grid.
 * Cargar_grid_filtros_cat_y_cuentas fills static parallel lists that the grid adapter reads by
 * position. Taps flip entries in lista_activados, and for categories MARCAR_DESMARCAR_SUS_hijos
 * carries the change to child rows or to the parent group. The set button, or the accept menu
 * item, turns the checked rows back into the filter string.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Filtro_cat_y_cuentas extends Activity {
    private static String TAG = "MoneyMe_filtro_cat_y_cuentas";
    GridView grid_filtros;
    RadioButton radio_todos, radio_especificar;
    ImageButton boton_cancelar, boton_establecer, boton_plantillas;
    Button boton_sel_all, boton_unsel_all;
    LinearLayout layout_filtro_rapido;
    TextView info_text;
    /**
     * nombre_variable is the preference key the result is written to; filtros_categoria_inicial is
     * the comma-separated id list that every grid rebuild takes its initial check marks from.
     */
    String id_cuenta, filtros_categoria_inicial, origen, nombre_variable;
    Context contexto_general;
    String tipo_de_datos="";
    LayoutInflater inflater;
    /**
     * Shared by the loading and tapping code: each query first closes the previous cursor, and
     * onDestroy closes whatever is left open.
     */
    Cursor cursor =null;
    DatabaseClass bd =null;
    /**
     * Static so the static adapter in Rellenar_grid_filtros can resolve icon drawable names
     * without an instance.
     */
    static String package_name;


    /**
     * These lists are parallel: index i of each one describes grid position i. They are static so
     * Rellenar_grid_filtros can read them, and every rebuild clears them first. For accounts only
     * lista_indices, lista_nombres and lista_activados are filled.
     */
    static List<String> lista_indices = new ArrayList<String>();
    static List<String> lista_iconos = new ArrayList<String>();
    static List<String> lista_nombres = new ArrayList<String>();
    static List<String> lista_tipo_cat = new ArrayList<String>();
    static List<String> lista_grupo_pertenece = new ArrayList<String>();
    /**
     * Holds the checked state of each grid row. The adapter reads it when drawing a row, taps
     * write it, and GENERAR_Filtro_segun_seleccionados builds the result from it.
     */
    static ArrayList<Boolean> lista_activados=new ArrayList<Boolean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            bd = new DatabaseClass(this);
            // The theme call comes before super.onCreate and setContentView, so the layout is
            // inflated after the theme has been set.
            Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.filtro_categorias);
            // DATOS_COMPTES holds both the current account id and the saved filters that this
            // screen reads and writes.
            SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
            inflater = getLayoutInflater();
            contexto_general = getApplicationContext();
            package_name = contexto_general.getPackageName();

            Bundle bundle = getIntent().getExtras();
            // Both ORIGEN and TIPO are required, because every later branch and the preference key
            // depend on them; without them the screen closes at once.
            if (bundle == null || bundle.getString("ORIGEN") == null || bundle.getString("TIPO") == null) {
                finish();
                return;
            }
            origen = bundle.getString("ORIGEN");
            tipo_de_datos = bundle.getString("TIPO");
            grid_filtros = (GridView) findViewById(R.id.FiltroCategorias_grid);
            radio_todos = (RadioButton) findViewById(R.id.FiltroCategorias_radioButton_todas);
            radio_especificar = (RadioButton) findViewById(R.id.FiltroCategorias_radioButton_especificar);
            boton_cancelar = (ImageButton) findViewById(R.id.FiltroCategorias_cancelar);
            boton_establecer = (ImageButton) findViewById(R.id.FiltroCategorias_establecer);
            info_text = (TextView) findViewById(R.id.FiltroCategorias_ninguna_creada);
            layout_filtro_rapido = (LinearLayout) findViewById(R.id.FiltroCategorias_layout_sel_rapido);
            boton_sel_all = (Button) findViewById(R.id.FiltroCategorias_button_sel_all);
            boton_unsel_all = (Button) findViewById(R.id.FiltroCategorias_button_unsel_all);
            boton_plantillas = (ImageButton) findViewById(R.id.FiltroCategorias_boton_plantilla);
            radio_todos.setVisibility(View.VISIBLE);
            radio_especificar.setVisibility(View.VISIBLE);

            // Picks the preference key from the caller and the data type. Any TIPO other than
            // "categorias" takes the accounts key; for example, ORIGEN "Busqueda" with TIPO
            // "cuentas" gives "Busqueda_filtro_cuentas".
            if (origen.equals("Presupuestos_anadir")) {
                if (tipo_de_datos.equals("categorias")) {
                    nombre_variable = "FiltroCat_filtro_presupuesto";
                } else {
                    nombre_variable = "FiltroCuentas_filtro_presupuesto";
                }
            } else if (origen.equals("Objetivos_anadir")) {
                if (tipo_de_datos.equals("categorias")) {
                    nombre_variable = "FiltroCat_filtro_objetivos";
                } else {
                    nombre_variable = "FiltroCuentas_filtro_objetivos";
                }
            } else if (origen.equals("Categorias_copiar")) {
                if (tipo_de_datos.equals("categorias")) {
                    nombre_variable = "Categorias_copiar_filtro_cat";
                }
            } else if (origen.equals("Estadisticas_menu")) {
                if (tipo_de_datos.equals("categorias")) {
                    nombre_variable = "Estadisticas_filtro_cat";
                } else {
                    nombre_variable = "Estadisticas_filtro_cuentas";
                }
            } else if (origen.equals("Busqueda")) {
                if (tipo_de_datos.equals("categorias")) {
                    nombre_variable = "Busqueda_filtro_cat";
                } else {
                    nombre_variable = "Busqueda_filtro_cuentas";
                }
            }

            // Accounts and category copying have no "all" option: both radios are hidden and the
            // specific mode is forced, so the grid is always shown and an explicit list is always
            // produced.
            if (tipo_de_datos.equals("cuentas") || origen.equals("Categorias_copiar")) {
                radio_todos.setVisibility(View.GONE);
                radio_especificar.setVisibility(View.GONE);
                radio_especificar.setChecked(true);
                if (origen.equals("Categorias_copiar")) {
                    boton_plantillas.setVisibility(View.GONE);
                }
            }

            // An account passed by the caller takes precedence over the current account stored in
            // preferences.
            if (bundle != null && bundle.getString("CUENTA_ORIGEN") != null) {
                id_cuenta = bundle.getString("CUENTA_ORIGEN");
            } else {
                id_cuenta = settings.getString("id_cuenta", "-1");
            }

            Log.d(TAG, "CUENTA CATEGORIAS =" + id_cuenta);
            if (id_cuenta.equals("-1")) {
                finish();
            }

            // The saved filter, or "" when none was stored; INICIALIZACION treats "" as "all".
            filtros_categoria_inicial = settings.getString(nombre_variable, "");
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
        }


        radio_todos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the grid leaves lista_activados untouched.
                // GENERAR_Filtro_segun_seleccionados ignores it anyway while this radio is
                // checked.
                grid_filtros.setVisibility(View.INVISIBLE);
                layout_filtro_rapido.setVisibility(View.INVISIBLE);
            }
        });

        radio_especificar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                grid_filtros.setVisibility(View.VISIBLE);
                layout_filtro_rapido.setVisibility(View.VISIBLE);
            }
        });

        boton_cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        boton_sel_all.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {
                    // Rebuilds every list from the database with all rows forced to checked,
                    // replacing any taps made so far.
                    Cargar_grid_filtros_cat_y_cuentas("1");
                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "Sel_all_button ", contexto_general);
                }
            }

        });

        boton_unsel_all.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {
                    Cargar_grid_filtros_cat_y_cuentas("0");

                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "Unsel_all_button ", contexto_general);
                }
            }

        });


        boton_establecer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // parte records how far the handler got, so the error log shows the failing step.
                double parte=0;
                try {

                    SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    parte=1;
                    String filtro = GENERAR_Filtro_segun_seleccionados();
                    parte=6;
                    // An empty result removes the key instead of storing "", so a later visit
                    // reads the default "" and starts in "all" mode.
                    if (!filtro.equals("")) {
                        editor.putString(nombre_variable, filtro);
                    } else {
                        editor.remove(nombre_variable);
                    }
                    // commit writes synchronously, so the caller sees the new filter as soon as
                    // this screen finishes.
                    editor.commit();
                    finish();
                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "Establecer PARTE="+parte, contexto_general);
                }
            }
        });

        boton_plantillas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {


                    // Highlights the button while the template screen is open; onResume sets the
                    // normal background back.
                    boton_plantillas.setBackgroundResource(R.drawable.yellow_suave_button);
                    Intent intent = new Intent(contexto_general, Plantillas.class);
                    if (tipo_de_datos.equals("categorias")) {
                        intent.putExtra("TIPO", "FILTRO_CATS");
                    } else {
                        intent.putExtra("TIPO", "FILTRO_CUENTAS");
                    }
                    intent.putExtra("ID_CUENTA", id_cuenta);

                    // The current checks are kept in filtros_categoria_inicial and also sent as
                    // DATOS. When this screen resumes without a template being applied, the grid
                    // is rebuilt with this same selection.
                    filtros_categoria_inicial = GENERAR_Filtro_segun_seleccionados();
                    intent.putExtra("DATOS", filtros_categoria_inicial);

                    startActivity(intent);
                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "boton_plantillas onClick ", contexto_general);
                }

            }
        });

        grid_filtros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Categories form a hierarchy, so a tap here can also change other rows;
                    // accounts only toggle the tapped row.
                    if (tipo_de_datos.equals("categorias")) {
                        CheckBox checkbox;
                        boolean marcado = false;

                        checkbox = (CheckBox) v.findViewById(R.id.FiltroCategorias_grid_colCheckBox);
                        // The new value is taken from the visible checkbox and mirrored into
                        // lista_activados, which is what is saved and what redrawn rows show.
                        if (checkbox.isChecked()) {
                            checkbox.setChecked(false);
                            lista_activados.set(position, false);
                        } else {
                            checkbox.setChecked(true);
                            lista_activados.set(position, true);
                            marcado = true;
                        }

                        //ahora también es necesario buscar todos los hijos sel/desel
                        MARCAR_DESMARCAR_SUS_hijos(parent, marcado, position);

                    } else {
                        // Accounts have no parent/child links, so only the tapped row changes.
                        CheckBox checkbox;
                        checkbox = (CheckBox) v.findViewById(R.id.FiltroCategorias_grid_colCheckBox);
                        if (checkbox.isChecked()) {
                            checkbox.setChecked(false);
                            lista_activados.set(position, false);
                        } else {
                            checkbox.setChecked(true);
                            lista_activados.set(position, true);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Grid_filtros click " + ex.toString());
                }
            }
        });


    }

    /**
     * Cascades a category tap. If the tapped row is a group, every row whose parent is that group
     * takes the new state, and child groups recurse. If it is a plain category and was unchecked,
     * its direct parent group is unchecked as well. Checking a plain category leaves its group as
     * it is.
     */
    private void MARCAR_DESMARCAR_SUS_hijos(AdapterView<?> parent, boolean marcado, int position) {
        try {
            String id_escogido=lista_indices.get(position);
            if (cursor != null) { cursor.close(); }
            // Reads the tapped category's own record to learn whether it is a group and which
            // group it belongs to.
            cursor =bd.CATEGORIES_Obtenir_dades(id_escogido);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                String es_grupo = cursor.getString(cursor.getColumnIndex("cat_tipo"));
                // cat_tipo "1" marks a group in the database; any other value is handled as a
                // plain category.
                if (es_grupo != null && es_grupo.equals("1")) {
                    View view_aux;
                    CheckBox check_aux;
                    //si es grupo hay que tratar todos sus hijos
                    for (int i = 0; i < parent.getCount(); i++) {
                        // Skips the tapped row itself, which the click handler has already set.
                        if (i != position) {
                             // Only direct children match here; deeper levels are reached through
                             // the recursive call below.
                             if (lista_grupo_pertenece.get(i).toString().equals(id_escogido)) {
                                 // getChildAt works on visible children only, hence the offset by
                                 // the first visible position. It returns null for rows scrolled
                                 // out of view; their list value is still set, and getCustomView
                                 // draws them from that value later.
                                 view_aux =parent.getChildAt(i - parent.getFirstVisiblePosition());
                                 lista_activados.set(i, marcado);
                                if (view_aux != null) {
                                    check_aux = (CheckBox) view_aux.findViewById(R.id.FiltroCategorias_grid_colCheckBox);
                                    if (check_aux != null) {
                                        check_aux.setChecked(marcado);
                                    }
                                }
                                // Child groups carry "grupo" in lista_tipo_cat. For example,
                                // checking group 1 that holds group 5, which holds category 9,
                                // sets row 5 in this loop and row 9 inside the recursive call for
                                // 5.
                                if(lista_tipo_cat.get(i).toString().equals("grupo")){
                                    MARCAR_DESMARCAR_SUS_hijos(parent, marcado, i); //sub-grupos
                                }
                            }
                        }
                    }

                }  else {//// es una cat: hija normal
                        // Unchecking a child means its group is no longer fully selected, so the
                        // group's check is cleared. Only the direct parent is changed, not groups
                        // further up.
                        if (!marcado) {
                            String id_grupo_pertenece = cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));
                            View view_aux;
                            CheckBox check_aux;
                            //al desmarcar una hija se desmarca también su grupo
                            for (int i = 0; i < parent.getCount(); i++) {
                                if (i != position) {
                                    // The parent group's row is found by matching its id in
                                    // lista_indices.
                                    if (lista_indices.get(i).toString().equals(id_grupo_pertenece)) {
                                        view_aux = parent.getChildAt(i - parent.getFirstVisiblePosition());
                                        lista_activados.set(i, marcado);
                                        if (view_aux != null) {
                                            check_aux = (CheckBox) view_aux.findViewById(R.id.FiltroCategorias_grid_colCheckBox);
                                            if (check_aux != null) {
                                                check_aux.setChecked(marcado);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "MARCAR_DESMARCAR_SUS_hijos", contexto_general);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database helper and the last shared cursor when the activity ends.
        if(bd !=null){
            bd.close();
        }
        if(cursor !=null){
            cursor.close();
        }
    }

    /**
     * Runs on every resume. The grid is rebuilt from filtros_categoria_inicial (the saved filter,
     * the selection sent to the template screen, or an applied template).
     */
    @Override
    protected void onResume() {

        try {
            super.onResume();
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
            // The restore work below runs only when ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
            if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)) {
                Variables_globales.fecha_activo = Calendar.getInstance();
                boton_plantillas.setBackgroundResource(R.drawable.black_suave_button);
                // DATOS_PLANTILLA is where the template screen leaves its choice. The default "0"
                // means no template was picked.
                SharedPreferences settings = getSharedPreferences("DATOS_PLANTILLA", 0);
                String id_plantilla = settings.getString("PLANTILLA_ESCOGIDA", "0");
                String tipo_plantilla = settings.getString("TIPO_PLANTILLA", "0");
                // Any kind of template choice other than the two filter kinds is ignored, but its
                // keys are still removed below.
                if (tipo_plantilla.equals("FILTRO_CATS") || tipo_plantilla.equals("FILTRO_CUENTAS")) {
                    if (!id_plantilla.equals("") && !id_plantilla.equals("0")) {

                        Cursor cursor_plantilla = bd.PLANTILLAS_Obtener_datos("", "", id_plantilla);
                        if (cursor_plantilla != null && cursor_plantilla.moveToFirst() && cursor_plantilla.getCount() > 0) {
                            String datos_plantilla = cursor_plantilla.getString(cursor_plantilla.getColumnIndex("plant_datos"));
                            // A template with empty data keeps the current selection instead of
                            // clearing it.
                            if (!datos_plantilla.equals("")) {
                                filtros_categoria_inicial = datos_plantilla;
                            }
                        }
                        if (cursor_plantilla != null) {
                            cursor_plantilla.close();
                        }

                    }
                }
                // The choice is removed on every resume, so a template is applied only once and
                // does not come back on later resumes.
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("PLANTILLA_ESCOGIDA");
                editor.remove("TIPO_PLANTILLA");
                editor.commit();
                // Rebuilds the grid from filtros_categoria_inicial. Taps that only changed
                // lista_activados and were not copied into that field are replaced here.
                INICIALIZACION(contexto_general);
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "Boton plantillas ", contexto_general);
        }
    }

    void INICIALIZACION(Context context) {
        try {

            // Only category filters outside copying have the all/specific choice; for the other
            // cases onCreate has already forced specific mode.
            if (tipo_de_datos.equals("categorias") && !origen.equals("Categorias_copiar")) {
                // A missing filter, "-1" or "" all mean no restriction, so "all" is selected and
                // the grid and quick-select buttons are hidden.
                if (filtros_categoria_inicial == null || filtros_categoria_inicial.equals("-1") || filtros_categoria_inicial.equals("")) {
                    //ha seleccionado todas
                    radio_especificar.setChecked(false);
                    radio_todos.setChecked(true);
                    grid_filtros.setVisibility(View.INVISIBLE);
                    layout_filtro_rapido.setVisibility(View.GONE);
                } else {
                    radio_todos.setChecked(false);
                    radio_especificar.setChecked(true);
                }
            }


            // Passing "" makes each row's check come from filtros_categoria_inicial rather than
            // being forced on or off.
            Cargar_grid_filtros_cat_y_cuentas(""); ///case es :vacio,sel1, unsel0
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "Inicializacion ", contexto_general);
        }
    }

    /**
     * Reloads every list from the database. forzado "1" checks every row, "0" unchecks every row,
     * and "" checks only the ids listed in filtros_categoria_inicial. For categories, groups are
     * placed first in tree order and plain categories follow; for accounts there is one flat list.
     * The adapter is then rebuilt.
     */
    void Cargar_grid_filtros_cat_y_cuentas(String forzado) {
        //forzado = vacio, sel1, unsel0
        double parte = 0;
        try {

            // All parallel lists are cleared together so their indexes stay aligned.
            lista_indices.clear();
            lista_iconos.clear();
            lista_nombres.clear();
            lista_tipo_cat.clear();
            lista_activados.clear();
            lista_grupo_pertenece.clear();

            // An id counts as selected only when it equals a whole part, so with "4,12" the parts
            // are "4" and "12" and the id "1" does not match.
            String[] sel_inicial = filtros_categoria_inicial.split(",", 5000);
            if (tipo_de_datos.equals("categorias")) {

                if (cursor != null) { cursor.close(); }
                // Groups are loaded first so each can be placed directly under its parent group.
                cursor = bd.CATEGORIES_Obtener_grupos(id_cuenta, "", "POR_NIVEL");
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    String grupo_pertenece, id_actual;
                    boolean encontrado;
                    int location=0;
                    while (cursor.isAfterLast() == false) {
                        grupo_pertenece = cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece"));
                        // A parent value starting with "-" marks a top-level group, which is
                        // appended at the end of the list.
                        if (!grupo_pertenece.startsWith("-")) {
                            encontrado = false;
                            // Looks for the parent group among the rows already placed and inserts
                            // just after it. If no row matches, location keeps its value from the
                            // previous row.
                            for (int j = 0; j < lista_indices.size() && !encontrado; j++) {
                                if (lista_indices.get(j).toString().equals(grupo_pertenece)) {
                                    encontrado = true;
                                    location = j + 1;
                                }
                            }
                        } else {
                            location = lista_indices.size();
                        }


                        id_actual = cursor.getString(cursor.getColumnIndex("_id"));
                        // Example: top groups 1 and 2 give [1,2]. Group 5 with parent 1 is
                        // inserted at 1, giving [1,5,2]. A later group 6 with parent 1 also goes
                        // right after 1, giving [1,6,5,2].
                        lista_indices.add(location, id_actual);
                        lista_grupo_pertenece.add(location, cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece")));

                        // The group's level adds one " - " prefix per level; for example, level 2
                        // with name "Food" shows " -  - Food".
                        String nivell = cursor.getString(cursor.getColumnIndex("cat_nivell_grup"));
                        String nombre;
                        if (nivell != null && !nivell.equals("")) {
                            nombre = cursor.getString(cursor.getColumnIndex("nombre_cat"));
                            int nivell_aux = Integer.parseInt(nivell);
                            for (int j = 0; j < nivell_aux; j++) {
                                nombre = " - " + nombre;
                            }
                            lista_nombres.add(location, nombre);
                        } else {
                            lista_nombres.add(location, cursor.getString(cursor.getColumnIndex("nombre_cat")));
                        }
                        ////
                        if (forzado.equals("")) {
                            encontrado = false;
                            for (int j = 0; j < sel_inicial.length && !encontrado; j++) {
                                if (sel_inicial[j].equals(id_actual)) {
                                    encontrado = true;
                                }
                            }
                            if (encontrado == false) {
                                lista_activados.add(location, false);
                            } else {
                                lista_activados.add(location, true);
                            }
                        } else if (forzado.equals("1")) {
                            lista_activados.add(location, true);
                        } else { //es 0
                            lista_activados.add(location, false);
                        }
                        // The "grupo" marker drives the recursion in MARCAR_DESMARCAR_SUS_hijos
                        // and gets the yellow tab in the adapter.
                        lista_tipo_cat.add(location, "grupo");
                        lista_iconos.add(location, cursor.getString(cursor.getColumnIndex("icono_cat")));
                        cursor.moveToNext();
                    }


                }

                //Ahora añadiremos al grid las 'Categorías normales', detrás de los grupos
                if (cursor != null) { cursor.close(); }
                // Plain categories are appended after all groups, in the order the query returns
                // them.
                cursor =bd.CATEGORIES_obtener_todas("CATEGORIES", id_cuenta, "POR_NOMBRE", false,"");
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    String id_actual;
                    boolean encontrado;
                    while (cursor.isAfterLast() == false) {
                        id_actual = cursor.getString(cursor.getColumnIndex("_id"));
                        //Las dades de la categoria son:
                        lista_indices.add(id_actual);//_id

                        lista_nombres.add(cursor.getString(cursor.getColumnIndex("nombre_cat")));//Nombre CATEGORY
                        lista_grupo_pertenece.add(cursor.getString(cursor.getColumnIndex("cat_grupo_pertenece")));
                        if (forzado.equals("")) {
                            encontrado = false;
                            for (int j = 0; j < sel_inicial.length && !encontrado; j++) {
                                if (sel_inicial[j].equals(id_actual)) {
                                    encontrado = true;
                                }
                            }
                            if (encontrado == false) {
                                lista_activados.add(false);
                            } else {
                                lista_activados.add(true);
                            }
                        } else if (forzado.equals("1")) {
                            lista_activados.add(true);
                        } else { //es 0
                            lista_activados.add(false);
                        }
                        // tipo_categoria is compared with "1" and "0" in the adapter to colour the
                        // type tab.
                        lista_tipo_cat.add(cursor.getString(cursor.getColumnIndex("tipo_categoria")));
                        lista_iconos.add(cursor.getString(cursor.getColumnIndex("icono_cat")));
                        cursor.moveToNext();
                    }

                }

            } else {

                if (cursor != null) { cursor.close(); }
                // Accounts fill only ids, names and checks; the adapter hides the icon and type
                // views for this data type, so the other lists are not read.
                cursor = bd.COMPTES_obtener_todas("", id_cuenta, true, "TODAS", "SELECT", "FILTRO_CAT_CUENTAS");
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    String id_actual;
                    boolean encontrado;
                    while (cursor.isAfterLast() == false) {
                        id_actual = cursor.getString(cursor.getColumnIndex("_id"));
                        lista_indices.add(id_actual);
                        lista_nombres.add(cursor.getString(cursor.getColumnIndex("nombre")));
                        if (forzado.equals("")) {
                            encontrado = false;
                            for (int j = 0; j < sel_inicial.length && !encontrado; j++) {
                                if (sel_inicial[j].equals(id_actual)) {
                                    encontrado = true;
                                }
                            }
                            if (encontrado == false) {
                                lista_activados.add(false);
                            } else {
                                lista_activados.add(true);
                            }
                        } else if (forzado.equals("1")) {
                            lista_activados.add(true);
                        } else { //es 0
                            lista_activados.add(false);
                        }
                        cursor.moveToNext();
                    }


                    // Grid visibility follows the radio. Since onCreate forces specific mode for
                    // accounts, the grid is shown.
                    info_text.setVisibility(View.GONE);
                    if (radio_especificar.isChecked()) {
                        grid_filtros.setVisibility(View.VISIBLE);
                        layout_filtro_rapido.setVisibility(View.VISIBLE);
                    } else {
                        grid_filtros.setVisibility(View.INVISIBLE);
                        layout_filtro_rapido.setVisibility(View.GONE);
                    }

                }

            }


            // With no rows, the info text replaces the grid and the quick-select buttons.
            if (lista_indices.size() <= 0) { //el grid esta vacio
                info_text.setVisibility(View.VISIBLE);
                layout_filtro_rapido.setVisibility(View.GONE);
                grid_filtros.setVisibility(View.GONE);
            } else { //lista_indices.size()>0
                Rellenar_grid_filtros(contexto_general, grid_filtros, inflater, tipo_de_datos);
            }

        } catch (Exception ex) {
            Mis_funciones.Registrar_error(TAG, ex, "CargaGrid Filtro categorias parte=" + parte, contexto_general);
        }
    }

    /**
     * Installs an adapter over lista_nombres whose rows take their check, icon and type colour
     * from the static lists at the same position. It is static, so all data arrives through the
     * parameters and static fields.
     */
    public static void Rellenar_grid_filtros(final Context context, GridView grid_filtros, final LayoutInflater inflater, final String tipo_de_datos) {
        try {
            String[] strings = lista_nombres.toArray(new String[lista_nombres.size()]);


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


                public View getCustomView(int position, View convertView,
                                          ViewGroup parent) {


                    // A new row is inflated on each call, with its check read from
                    // lista_activados, so rows changed while off screen show their current state
                    // when drawn again.
                    View row = inflater.inflate(R.layout.filtro_categorias_grid, parent, false);
                    CheckBox check = (CheckBox) row.findViewById(R.id.FiltroCategorias_grid_colCheckBox);
                    ImageView icono =(ImageView) row.findViewById(R.id.FiltroCategorias_grid_colIcono);
                    TextView label_tipo_cat = (TextView) row.findViewById(R.id.FiltroCategorias_grid_colTipoCategoria);
                    TextView label_nombre = (TextView) row.findViewById(R.id.FiltroCategorias_grid_colNombre);
                    label_nombre.setText(lista_nombres.get(position).toString());

                    check.setChecked(lista_activados.get(position));
                    String nombre_drawable;

                    if (tipo_de_datos.equals("categorias")) {
                        int id_drawable;
                        nombre_drawable = lista_iconos.get(position).toString();
                        // A blank or "???" icon name falls back to icono_default, and so does a
                        // name with no drawable, which getIdentifier reports as 0. The image is
                        // set only if a drawable id was found.
                        if (nombre_drawable.equals("") || nombre_drawable.equals("???")) {
                            nombre_drawable = "icono_default";
                        }
                        id_drawable = context.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
                        if (id_drawable == 0) {
                            nombre_drawable = "icono_default";
                            id_drawable = context.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
                        }

                        if (id_drawable != 0) {

                            icono.setImageDrawable(context.getResources().getDrawable(id_drawable));
                        }

                        // "1" gets green and "0" gets red. Every other value, including the
                        // "grupo" marker, gets yellow.
                        if (lista_tipo_cat.get(position).equals("1")) {
                            label_tipo_cat.setBackgroundColor(context.getResources().getColor(R.color.green_gradientE));

                        } else if (lista_tipo_cat.get(position).equals("0")) {
                            label_tipo_cat.setBackgroundColor(context.getResources().getColor(R.color.red_gradientS));
                        } else {
                            label_tipo_cat.setBackgroundColor(context.getResources().getColor(R.color.yellow_gradientS));
                        }
                        icono.setVisibility(View.VISIBLE);
                        label_tipo_cat.setVisibility(View.VISIBLE);

                    } else {
                        icono.setVisibility(View.GONE);
                        label_tipo_cat.setVisibility(View.GONE);
                    }
                    return row;
                }
            }


            MyAdapter adapter = new MyAdapter(context, R.layout.filtro_categorias_grid, strings);
            grid_filtros.setAdapter(adapter);
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "Rellenar_grid_grupos ", context);
        }
    }

    /**
     * Joins the ids of the checked rows in grid order into a comma-separated string. It returns ""
     * when "all" is selected, when nothing is checked, or when an error occurs.
     */
    private String GENERAR_Filtro_segun_seleccionados() {
        String filtro = "";
        double parte=0;
        try {

            if (!radio_todos.isChecked()) {
                String id_categoria;
                parte=2;
                // The grid's count is the adapter's row count, which equals the number of names
                // loaded into the lists.
                for (int i = 0; i < grid_filtros.getCount(); i++) {
                     parte=3;
                    if (lista_activados.get(i)) {
                        parte=4;
                        id_categoria = lista_indices.get(i);
                        // Commas go only between ids; for example, checked rows with ids 3 and 7
                        // give "3,7".
                        if (filtro.equals("")) {
                            filtro = id_categoria;
                        } else {
                            filtro = filtro + "," + id_categoria;
                        }

                    }
                }
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "CargaGrid GENERAR_Filtros_segun_seleccionado categorias parte=" + parte, contexto_general);
            return "";
        }
        return filtro;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_actionBar_aceptar_aceptar) {
            // The accept item reuses the set button's handler, so saving works the same from
            // either control.
            boton_establecer.performClick();
            return super.onOptionsItemSelected(item);


        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Adds the accept action whose selection is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_action_bar_aceptar, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
