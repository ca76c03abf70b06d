/*
 * Shows one account's movements over a date interval as a grid bound to a database cursor, with
 * the balance at the start and at the end of that interval. onCreate reads the account id and the
 * currency placement from the "DATOS_COMPTES" preferences, finds the views, shows the transfer
 * button only when the account query returns more than one row, builds the side drawer and wires
 * each button to another activity. onResume, once Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD
 * returns true, calls Cargar_grid_moviments_y_saldos, which queries again each time so that
 * changes made in other screens appear on return. The cursor field always holds the grid's current
 * cursor: a reload swaps it and closes the previous one, and onDestroy closes it together with the
 * database. The options menu flips the stored date order for the account and reloads at once.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Moviments_admin extends Activity {

	/**
	 * Shared by every instance. The fixed "yyyy-MM-dd" pattern with Locale.US builds the default
	 * interval dates and parses the stored ones, so both sides must keep this format.
	 */
	static  SimpleDateFormat    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Null until onCreate assigns it, so an error logged before that step passes null to
     * Registrar_error.
     */
    Context contexto_general;

    GridView grid;
    ImageButton Boton_agregar_gasto_ingreso;
    Button Boton_cambiar_intervalo;
    ImageButton Boton_iniciar_transferencia;
    TextView info_saldo_inicial;
    TextView info_saldo_final;

    /**
     * Cursor that currently backs the grid's adapter. This activity owns it and must close it only
     * after the grid no longer uses it.
     */
    Cursor cursor;
    TextView info_intervalo_fecha;
    TextView info_text;
    
    /**
     * Read from preferences in onCreate. It is "-1" when no account is stored.
     */
    String id_cuenta;

    SharedPreferences settings;
    Animation animacion_translacion;

    DatabaseClass bd=null;
    /**
     * Only one of moneda_antes and moneda_despues receives the symbol, and the other stays empty.
     * Amounts are built as moneda_antes + number + moneda_despues, so with "€" placed after, 12.5
     * prints as "<cant>€".
     */
    String moneda_despues = "";                    /// Despues de cant (Ej: <cant> €)
    String moneda_antes = "";                    /// Antes de cant (Ej: $ <cant>)
    String moneda_general = "";
    String package_name; /// Package de la applicacion


    private String TAG = "MoneyMe_mov_admin";
    /**
     * Progress marker written into error messages. For example, a failure in the account-count
     * query is logged as "OnCreate parte=1.1".
     */
    double parte=0;

    private AdView adView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout mDrawerFrame;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // The database is opened and handed to APLICAR_TEMA_ANDROID before super.onCreate and
            // setContentView. Anything that call applies to the activity is therefore in place
            // before the layout is inflated.
            bd=new DatabaseClass (Moviments_admin.this);
            Mis_funciones.APLICAR_TEMA_ANDROID(bd,Moviments_admin.this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.moviments_admin);
            parte=0;
            contexto_general= getApplicationContext();
            package_name = contexto_general.getPackageName();///Coger el package del programa iniciado
            settings= getSharedPreferences("DATOS_COMPTES", 0);
            id_cuenta = settings.getString("id_cuenta", "-1");
            // The default "0" is never "DELANTE", so when no position is stored the symbol goes
            // after the amount.
            if(settings.getString("pos_moneda", "0").equals("DELANTE")) moneda_antes=settings.getString("moneda", "$");
        	else moneda_despues=settings.getString("moneda", "$");
            moneda_general=settings.getString("moneda", "$");
            // finish() does not return from onCreate, so the rest of the setup still runs with the
            // id "-1".
            if (id_cuenta.equals("-1")) finish();

            parte=.1;
            grid = (GridView)findViewById(R.id.Moviments_admin_grid);
            Boton_agregar_gasto_ingreso = (ImageButton) findViewById(R.id.Moviments_admin_anadir_boton_anadir_gasto_ingreso);
            Boton_cambiar_intervalo = (Button) findViewById(R.id.Moviments_admin_boton_cambiar_periodo);
            info_intervalo_fecha = (TextView) findViewById(R.id.Moviments_admin_intervalo_fecha);
            info_text=(TextView) findViewById(R.id.Moviments_admin_info_text);
            parte=.2;
            Boton_iniciar_transferencia =(ImageButton)findViewById(R.id.Moviments_admin_boton_transferencia);
            info_saldo_inicial = (TextView) findViewById(R.id.Moviments_admin_texto_saldo_ini);
            parte=.3;
            info_saldo_final = (TextView) findViewById(R.id.Moviments_admin_texto_saldo_fin);
            adView = (AdView) this.findViewById(R.id.ad_moviments_admin);
            parte=1;


            parte=1.1;
            // The transfer button appears only when this query returns at least two rows.
            // moveToFirst is false on an empty result, which hides the button.
            Cursor cursor_aux = bd.COMPTES_obtener_todas("", "", true, "TODAS", "SELECT", "MOV_ADMIN");
            if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>1)
            {
                Boton_iniciar_transferencia.setVisibility(View.VISIBLE);
            }
            else
            {
                Boton_iniciar_transferencia.setVisibility(View.GONE);
            }
            // This cursor only feeds the visibility check, so it is closed here rather than kept.
            if (cursor_aux!=null) cursor_aux.close();
            parte=2;

            animacion_translacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translacion);
            // Keeps the animated view in its final position when the animation ends instead of
            // snapping back.
            animacion_translacion.setFillAfter(true);
            parte=3;
            parte=5;
        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "OnCreate parte=" + parte,contexto_general);
        }

        //********************//
        ///SLIDER
        try
        {
            ///SLIDER
            mDrawerLayout = (DrawerLayout) findViewById(R.id.Moviments_admin_drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.moviments_admin_list_slidermenu);
            mDrawerFrame = (FrameLayout) findViewById(R.id.moviments_admin_frame_container);
            // The drawer is only built on API 11 and above. On older versions the list and frame
            // are hidden and mDrawerToggle stays null, which onPostCreate checks for.
            if (Build.VERSION.SDK_INT >= 11)
            {
                String tipo = "MENU_CUENTA_NEW";
                boolean seleccionable = true;
                // Builds the drawer's list entries for the "MENU_CUENTA_NEW" type, with items
                // selectable, from the database.
                Slider_configuration slider_config = new Slider_configuration(tipo, Moviments_admin.this, mDrawerList, mDrawerLayout, bd, seleccionable);
                slider_config.Slider_crear();

                mDrawerToggle = new ActionBarDrawerToggle(
                        this,                  /* host Activity */
                        mDrawerLayout,         /* DrawerLayout object */
                        R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                        R.string.app_name,  /* "open drawer" description for accessibility */
                        R.string.app_name  /* "close drawer" description for accessibility */
                );
                // Registering the toggle as the drawer listener makes the action bar indicator
                // follow the drawer as it opens and closes.
                mDrawerLayout.setDrawerListener(mDrawerToggle);
            }
            else
            {
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
        }


        Boton_agregar_gasto_ingreso.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The add action is delegated to Mis_funciones with the view's context and this
                // activity's database.
                Mis_funciones.CLICK_BOTON_ANADIR_GASTO(v.getContext(), bd);
            }
        });


        Boton_iniciar_transferencia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent (contexto_general, Moviments_transferencia_anadir.class);
                startActivity(intent);
            }
        });

        // No result is requested from the picker. When this activity resumes,
        // Cargar_grid_moviments_y_saldos reads "fecha_ini_intr_movs" and "fecha_fin_intr_movs"
        // from preferences again.
        Boton_cambiar_intervalo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ///Abrir el calendario
                Intent intent = new Intent(contexto_general,fecha_ini_fin_picker.class);
                intent.putExtra("TIPO_INTERFICIE", "DOBLE_FECHA");
                intent.putExtra("ORIGEN", "Moviments_admin");
                startActivity(intent);
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The first parameter is named View, which hides the class name inside this method.
            // That is why the row view's type is written as android.view.View.
            public void onItemClick (AdapterView<?> View, android.view.View v, int position, long id)
            {
                try
                {
                    // For a SimpleCursorAdapter, getItemAtPosition returns the shared cursor
                    // already moved to that row. The "_id" read here is the tapped movement, which
                    // opens in Moviments_anadir for editing.
                    SQLiteCursor cr = (SQLiteCursor) View.getItemAtPosition(position);
                    String id_grid_seleccionado=cr.getString(cr.getColumnIndex("_id"));
                    Intent intent = new Intent (getApplicationContext(), Moviments_anadir.class);
                    intent.putExtra("ID_MOV_EDITAR", id_grid_seleccionado);
                    startActivity (intent);
                }
                catch (Exception e)
                {
                    Mis_funciones.Registrar_error(TAG, e, "Grid onItemClick", contexto_general);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Called on every resume, before the activity check below.
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
            
            // The timestamp, the ad and the grid are refreshed only when this check returns true.
            if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, Moviments_admin.this))
            {
                // Stores the time at which this screen became active in shared global state.
                Variables_globales.fecha_activo = Calendar.getInstance();

                ///Cargar el anuncio
                if (Variables_globales.MOSTRAR_ANUNCIOS == false)  adView.setVisibility(View.GONE);
                else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                // Reloading on every resume picks up movements added or edited in
                // Moviments_anadir, a new interval from the date picker and new transfers.
                Cargar_grid_moviments_y_saldos();
            }
        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
        }
    }

    /**
     * Rebuilds the grid and both balance labels from the stored interval, in this order: the
     * interval label, the sort order, a new query with its adapter or the empty message, closing
     * the old cursor, then the two balances. Any exception stops at the step recorded in parte,
     * and labels not yet updated keep their previous text.
     */
    public  void Cargar_grid_moviments_y_saldos () //RECARGAR EL GRID
    {
        double parte=0;
        try {
            // When no interval is stored, both ends default to today. For example, on a first run
            // the grid shows only today's movements.
            String fecha_ini = settings.getString("fecha_ini_intr_movs", formatter.format(Calendar.getInstance().getTime()));
            String fecha_fin = settings.getString("fecha_fin_intr_movs", formatter.format(Calendar.getInstance().getTime()));

            String texto_fechas=Mis_funciones.Fecha_formato_texto("MOVS_ADMIN",contexto_general,"TEXTO", fecha_ini, fecha_fin);
            // When Fecha_formato_texto returns an empty string, the label falls back to "start
            // <and> end", using the localized connector word.
            if(texto_fechas.equals("")) info_intervalo_fecha.setText(fecha_ini+" "+contexto_general.getText(R.string.GENERAL_Y)+" "+fecha_fin);
            else info_intervalo_fecha.setText(texto_fechas);
            parte=1;

            String orden = bd.OPCIONS_obtener_campo("GAST_INGR_ORDEN", id_cuenta, "op_dato1_str", "Moviments_anadir_4");
            // Any value other than "FECHA_ASC", null included, is treated as "FECHA_DESC", so the
            // query always receives one of the two orders.
            if (orden==null || (!orden.equals("FECHA_ASC") )) orden="FECHA_DESC";
            // The old cursor is kept until the new adapter is attached. Closing it first would
            // leave the grid bound to a closed cursor.
            Cursor cursor_anterior = cursor;
            cursor = bd.MOVIMENTS_obtener_todos(id_cuenta, fecha_ini, fecha_fin, "", "", orden, false, false, "");
            
            // moveToFirst is false on an empty result, so an empty period shows info_text instead
            // of the grid.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0) {
                parte=2;
                info_text.setVisibility(View.GONE);
                grid.setVisibility(View.VISIBLE);
                // Each column name maps to the view id at the same index in campos_layout.
                // "cat_tipo_datos" is paired with the mileage view only so that the binder below
                // is called once per row, where it finds the fuel section itself.
                String[] campos_bd = new String[]{"mov_fecha","icono_cat","mov_nombre","mov_cantidad","mov_notas","fp_icono","cat_tipo_datos"}; //String [] de datos
                int [] campos_layout = new int[]{R.id.Moviments_admin_grid_colFecha, R.id.Moviments_admin_grid_colIcono,R.id.Moviments_admin_grid_colNombre, R.id.Moviments_admin_grid_colValor, R.id.Moviments_admin_grid_colNotas,R.id.Moviments_admin_grid_colFormaDePago,R.id.Moviments_admin_grid_colGasofa_mileage}; //ID de de @layout que seran sustituidos por los datos
                SimpleCursorAdapter sca = new SimpleCursorAdapter(this,R.layout.moviments_admin_grid,cursor, campos_bd,campos_layout); //Construir el cursorAdapter
                // Returning true means the view has been filled here. Returning false, including
                // after a caught exception, lets SimpleCursorAdapter apply its default text or
                // image binding.
                sca.setViewBinder(new SimpleCursorAdapter.ViewBinder()
                {
                    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
                    {
                        double parte=3;
                        try{
                            if(columnIndex==cursor.getColumnIndex("fp_icono"))
                            {
                                parte=4;
                                final ImageView imagen =(ImageView)view;
                                final String nombre_drawable = cursor.getString(columnIndex);
                                String nombre=nombre_drawable;
                                // An empty name or "???" falls back to "icono_default". If the
                                // name has no drawable, getIdentifier returns 0 and the default is
                                // tried again. If that also returns 0, the image is left as it
                                // was.
                                if(nombre.equals("") || nombre.equals("???")) {
                                    nombre="icono_default";
                                }
                                int id_drawable = view.getContext().getResources().getIdentifier(nombre, "drawable", package_name);
                                if(id_drawable==0) {
                                    nombre="icono_default";
                                    id_drawable = view.getContext().getResources().getIdentifier(nombre, "drawable", package_name);
                                }
                                if (id_drawable!=0)
                                    imagen.setImageDrawable(view.getContext().getResources().getDrawable(id_drawable));

                                return true;
                            }
                            else if(columnIndex== cursor.getColumnIndex("icono_cat"))
                            {
                                parte=6;
                                final ImageView imagen =(ImageView)view;
                                final String nombre_drawable = cursor.getString(columnIndex);
                                String nombre=nombre_drawable;
                                if(nombre.equals("") || nombre.equals("???")){
                                    nombre="icono_default";
                                }
                                int id_drawable = view.getContext().getResources().getIdentifier(nombre, "drawable", package_name);
                                if(id_drawable==0) {
                                    nombre="icono_default";
                                    id_drawable = view.getContext().getResources().getIdentifier(nombre, "drawable", package_name);
                                }
                                if (id_drawable!=0)
                                    imagen.setImageDrawable(view.getContext().getResources().getDrawable(id_drawable));

                                return true;
                            }
                            else if(columnIndex== cursor.getColumnIndex("mov_fecha"))
                            {
                                parte=7;
                                final TextView texto = (TextView) view;
                                final String fecha = cursor.getString(columnIndex);
                                // Converts the stored date into the display form before it is
                                // shown.
                                final String fecha_final=Mis_funciones.Formato_fecha_visual(null, fecha, false,"FECHA");
                                texto.setText(fecha_final);
                                return true;
                            }
                            else if(columnIndex== cursor.getColumnIndex("mov_notas"))
                            {
                                final TextView texto=(TextView) view;
                                String notas= cursor.getString(columnIndex);
                                // Visibility is set in both branches because the grid reuses row
                                // views. A hidden notes view from one row must become visible
                                // again for the next.
                                if(notas.equals("")) texto.setVisibility(View.GONE);
                                else
                                {
                                    texto.setVisibility(View.VISIBLE);
                                    texto.setText(notas);
                                }
                                texto.setTextColor(Variables_globales.color_letra_defecto);
                                return true;
                            }
                            else if(columnIndex== cursor.getColumnIndex("mov_cantidad"))
                            {
                                parte=8;
                                // A movement type of 0 shows the amount in red, and any other type
                                // shows it in green. For example, an expense of 20 with "$" placed
                                // before the amount shows as "$<cant>" in red.
                                final int tipo_movimiento= cursor.getInt(cursor.getColumnIndex("mov_tipo_mov"));
                                final TextView texto=(TextView) view;
                                final double valor = cursor.getDouble(columnIndex);
                                texto.setText(moneda_antes+ Mis_funciones.Redondear_visual(valor, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);

                                if(tipo_movimiento==0) texto.setTextColor(view.getContext().getResources().getColor(R.color.red_gradientS));
                                else texto.setTextColor(view.getContext().getResources().getColor(R.color.green_gradientE));
                                texto.setTextSize(Variables_globales.tamano_letra_defecto);
                                return true;
                            }
                            else if (columnIndex== cursor.getColumnIndex("mov_nombre"))
                            {
                                final TextView texto= (TextView) view;
                                texto.setTextSize(Variables_globales.tamano_letra_defecto);
                                texto.setTextColor(Variables_globales.color_letra_defecto);
                                texto.setText(cursor.getString(columnIndex));
                                return true;
                            }
                            else if(columnIndex== cursor.getColumnIndex("cat_tipo_datos"))
                            {
                                parte = 60.0;
                                // Walks up four parents from the bound view to reach the row root.
                                // This depends on the nesting in moviments_admin_grid, so changing
                                // that layout's depth breaks the lookup. Each parte value tells
                                // which step failed.
                                View padre =(View) view.getParent();
                                parte = 61.0;
                                View padre_del_padre = (View) padre.getParent();
                                parte = 62.0;
                                View padre_del_padre2 = (View) ((View)padre_del_padre.getParent()).getParent();

                                parte = 63.0;
                                LinearLayout layout_gasofa = (LinearLayout) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_layout_gasofa);

                                String tipo_datos = cursor.getString(columnIndex);
                                // The fuel section is shown only for rows whose category data type
                                // is "1" and whose mileage is neither null nor "0". Every other
                                // row hides it, which matters because row views are reused.
                                if(tipo_datos!=null && tipo_datos.equals("1"))
                                {
                                    String gasofa_kms = cursor.getString( cursor.getColumnIndex("mov_gasofa_mileage"));
                                    if(gasofa_kms!=null && !gasofa_kms.equals("0"))
                                    {
                                        layout_gasofa.setVisibility(View.VISIBLE);
                                        TextView texto_mileage = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_colGasofa_mileage);
                                        TextView texto_volumen = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_colGasofa_volum);
                                        TextView texto_fuel_cost = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_colGasofa_coste_litro);
                                        texto_mileage.setText(gasofa_kms);
                                        texto_volumen.setText( cursor.getString(cursor.getColumnIndex("mov_gasofa_volum")));
                                        texto_fuel_cost.setText( cursor.getString(cursor.getColumnIndex("mov_gasofa_coste_litro")));
                                        texto_mileage.setTextColor(Variables_globales.color_letra_defecto);
                                        texto_volumen.setTextColor(Variables_globales.color_letra_defecto);
                                        texto_fuel_cost.setTextColor(Variables_globales.color_letra_defecto);


                                        LinearLayout layout_gasofa_consumos = (LinearLayout) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_datos_layout);
                                        // Index 0 is shown to one decimal and decides whether the
                                        // consumption block appears at all. Index 1 is shown to
                                        // one decimal with the currency symbol. Index 2 is shown
                                        // as a whole percentage and sets the colour.
                                        double datos_consumo[] = Mis_funciones.GASOFA_CALCULAR_GASTO_MEDIO (contexto_general, bd,
                                                cursor.getString(cursor.getColumnIndex("mov_fecha")),
                                                cursor.getString(cursor.getColumnIndex("id_categoria")));


                                        if (datos_consumo[0]!=0)
                                        {
                                            layout_gasofa_consumos.setVisibility(View.VISIBLE);

                                            TextView texto_consumo_medio = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio);
                                            texto_consumo_medio.setText( Mis_funciones.Redondear_visual(datos_consumo[0], 1));

                                            TextView coste_medio_gasofa = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_CosteALos100);
                                            coste_medio_gasofa.setText( moneda_antes + Mis_funciones.Redondear_visual(datos_consumo[1], 1)+ moneda_despues );

                                            TextView texto_gasofa_precision = (TextView) padre_del_padre2.findViewById(R.id.Moviments_admin_grid_col_Gasofa_precision);
                                            texto_gasofa_precision.setText( Mis_funciones.Redondear_visual(datos_consumo[2], 0)+ "%");
                                            // The cast truncates the value. For example, 29.9
                                            // becomes 29 and shows red, 30 to 69 shows blue, and
                                            // 70 or more shows green.
                                            int porcentaje = (int) datos_consumo[2];
                                            if (porcentaje<30)  texto_gasofa_precision.setTextColor(getResources().getColor(R.color.red_gradientS));
                                            else if (porcentaje<70)  texto_gasofa_precision.setTextColor(getResources().getColor(R.color.blue_gradientS));
                                            else  texto_gasofa_precision.setTextColor(getResources().getColor(R.color.green_gradientS));

                                        }
                                        else
                                        {
                                            layout_gasofa_consumos.setVisibility(View.GONE);
                                        }
                                    }
                                    else
                                    {
                                        layout_gasofa.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    layout_gasofa.setVisibility(View.GONE);
                                }
                                return true;
                            }

                        }
                        catch (Exception e)
                        {
                            Mis_funciones.Registrar_error(TAG, e, "setViewValue parte=" + parte, contexto_general);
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
            // The previous cursor is closed only if it is a different object from the new one.
            // When the query returned an empty result, the grid is hidden but still holds the old
            // adapter.
            if (cursor_anterior!=null && cursor_anterior!=cursor) cursor_anterior.close();
            parte=11;

            ///////////SALDOS DEL PERIODO
            Calendar fecha_ini_cal= Calendar.getInstance();
            // Uses the same formatter that built the defaults. A date that cannot be parsed throws
            // into the outer catch, leaving both balance labels unchanged.
            fecha_ini_cal.setTime(formatter.parse(fecha_ini));

            // The opening balance is asked for with only the start date and "INICIAL". The closing
            // balance below passes both dates and "FINAL".
            double saldo = bd.SALDOS_INICIALES_obtener_saldo_a_fecha("MOV_ADMIN_1", fecha_ini_cal, null, "INICIAL", id_cuenta, "");
            info_saldo_inicial.setText (Mis_funciones.Formato_fecha_visual(null,fecha_ini , true,"FECHA") + " - "+ moneda_antes+ Mis_funciones.Redondear_visual(saldo, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);

            parte=12;
            Calendar fecha_fin_cal= Calendar.getInstance();
            fecha_fin_cal.setTime(formatter.parse(fecha_fin));

            saldo = bd.SALDOS_INICIALES_obtener_saldo_a_fecha("MOV_ADMIN_2", fecha_ini_cal, fecha_fin_cal, "FINAL", id_cuenta, "");
            info_saldo_final.setText (Mis_funciones.Formato_fecha_visual(null, fecha_fin, true,"FECHA") + " - "+ moneda_antes+ Mis_funciones.Redondear_visual(saldo, Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);

        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "Cargar_grid_moviments parte=" + parte,contexto_general);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            // The cursor is closed before the database it was read from.
            if (cursor!=null) cursor.close();
            if (bd!=null) bd.close();
        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "onDestroy ", contexto_general);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try{
            super.onPostCreate(savedInstanceState);
            // Syncing after the state is restored makes the drawer indicator match whether the
            // drawer is open. It is skipped when the drawer was not built.
            if (mDrawerToggle!=null) mDrawerToggle.syncState();
        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
        }
    }
  
    
    //////MENU
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
   	   	
   		// Stays true, meaning handled, unless a branch asks the superclass.
   		boolean retornar=true;
           if (item.getItemId()==R.id.menu_actionBar_anadir_ordenar_ordenar)
           {
           	Log.d(TAG, "CAMBIO EL ORDEN");
               String orden_actual;
               // Flips the stored order: "FECHA_ASC" becomes "FECHA_DESC", and any other value
               // becomes "FECHA_ASC". This matches the fallback in Cargar_grid_moviments_y_saldos.
               if (bd.OPCIONS_obtener_campo("GAST_INGR_ORDEN", id_cuenta, "op_dato1_str", "Moviments_anadir_3").equals("FECHA_ASC"))
                   orden_actual="FECHA_DESC";
               else
                   orden_actual="FECHA_ASC";

               // Only slots 0, 1 and 6 (key, value and account) are filled. The other 17 of the 20
               // entries stay null when passed to OPCIONS_Insercion.
               String valores[]=new String[20];
               valores[0]="GAST_INGR_ORDEN";
               valores[1]=orden_actual;
               valores[6]=id_cuenta;
               bd.OPCIONS_Insercion(valores, true, contexto_general);
   	    	// Reloading at once makes the new order visible without leaving the screen.
   	    	Cargar_grid_moviments_y_saldos();
               retornar=super.onOptionsItemSelected(item);
   		}

           else if (item.getItemId()==R.id.menu_actionBar_anadir_ordenar_anadir)
           {
               // The add screen opens only when at least one category exists. Otherwise a message
               // asks the user to create categories first.
               int cant_elem = bd.CATEGORIES_cantidadFilas(contexto_general);
               if (cant_elem>0)
               {
                   Intent intent = new Intent(contexto_general, Moviments_anadir.class);
                   startActivity(intent);
               }
               else
               {
                   Toast.makeText(contexto_general, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
               }
               retornar=super.onOptionsItemSelected(item);
           }
           else if (!mDrawerToggle.onOptionsItemSelected(item))
   	{
   		switch (item.getItemId()) {
   		case R.id.action_settings:
   			break;
   		default:
   			retornar=super.onOptionsItemSelected(item);
   			break;
   		}
   	}
   		return retornar;
   	}

   	@Override
   	public boolean onCreateOptionsMenu(Menu menu) {
   		MenuInflater menu_option=getMenuInflater();
       	// The two items handled in onOptionsItemSelected come from this menu resource.
       	menu_option.inflate(R.menu.menu_action_bar_anadir_ordenar, menu);
   		  return super.onCreateOptionsMenu(menu);		
   	}

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. It hands the account and database to
        // VOLVER_MENU_PRINCIPAL, then closes this screen.
        Mis_funciones.VOLVER_MENU_PRINCIPAL(id_cuenta, contexto_general, bd);
        finish();
    }
}
