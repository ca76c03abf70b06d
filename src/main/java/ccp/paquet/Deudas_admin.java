package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Lists the selected account's debts, grouped by debtor with subtotals, and shows overall totals.
 * Tapping a row opens a dialog with that debt's details and its payments.
 */
public class Deudas_admin extends Activity {


    String TAG = "MoneyMe_Deudas_admin";
    Context contexto_general;
    Bundle bundle;

    SharedPreferences settings;
    String id_cuenta;

    private AdView adView;
    /**
     * Exactly one of moneda_antes and moneda_despues receives the symbol and the other stays "".
     * So moneda_antes + amount + moneda_despues puts the symbol on the right side, e.g. "$" in
     * front gives "$" + amount, and behind gives amount + "$".
     */
    String moneda_general = "";
    String moneda_antes = "";
    String moneda_despues = "";
    DatabaseClass bd = null;
    Cursor cursor;
    Cursor cursor_ult_pagos;
    String package_name;
    /**
     * Stays "" unless the opening intent carries VENTANA_ORIGEN, so the equals checks on it never
     * meet null.
     */
    String ventana_origen ="";
    boolean widget_correcto = false;
    /**
     * Taken once in onCreate and reused for every grid row, payment row and dialog layout.
     */
    LayoutInflater inflater = null; //Nos permite coger un inflater que entonces luego usaremos para hacer el Layout del Grid

    TextView info_text;
    CheckBox check_mostrar_finalizadas;
    TextView TextView_total_me_deben;
    TextView TextView_total_a_pagar;
    TextView TextView_total_diff;
    LinearLayout layout_totales;

    LinearLayout grid_layout;
    LinearLayout layout_espera;
    LinearLayout main_layout;
    ScrollView layout_scrollview;
    Button boton_anadir_deuda;

    AlertDialog alertDialog_click_grid;

    CARGAR_GRID_DEUDAS carga_en_curso = null;
    boolean recargar_pendiente = false;

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);

    /**
     * Parallel lists: index i in every one of them describes the same debt row. They are cleared
     * together in onPreExecute and appended together in doInBackground, so they must always grow
     * and shrink as a set.
     */
    List<String> lista_id = new ArrayList<String>();
    List<Integer> lista_tipo_deuda = new ArrayList<Integer>();
    List<Double> lista_cantidad_max = new ArrayList<Double>();
    List<Double> lista_cantidad_pagada = new ArrayList<Double>();
    List<String> lista_deutor = new ArrayList<String>();
    List<Integer> lista_prioridad = new ArrayList<Integer>();
    List<String> lista_icono_cat = new ArrayList<String>();
    List<String> lista_notas = new ArrayList<String>();
    List<String> lista_estado = new ArrayList<String>();
    List<String> lista_fecha_expiracion = new ArrayList<String>();
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout mDrawerFrame;
    private ActionBarDrawerToggle mDrawerToggle;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// parte records how far the try got, so the logged error names the step that failed.
		double parte=0;
		try{
            //Obtener la base de datos.
			bd = new DatabaseClass(this);
			// Aplicar el tema de colores del sistema android a esta actividad
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			// The theme call stays before super.onCreate and setContentView, so the views inflated
			// below are created under it.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.deudas_admin);
			contexto_general = getApplicationContext();
			package_name = contexto_general.getPackageName();
			inflater = getLayoutInflater(); //Cojo un inflater para hacer los Layout del Grid
			Mis_funciones.APLICAR_FUENTE_PROGRAMA(bd,contexto_general);

			//Da de alta el Ads, aunque el resultado puede que se desactive el Ads dentro del resume
			adView = (AdView)this.findViewById(R.id.ad_deudas_admin);


			TextView TextView_deudas_titulo = (TextView) findViewById(R.id.Deudas_admin_titulo);
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_deudas_titulo);



            //Cojo el bundle para saber desde que ventana se ha abierto esta
            bundle = this.getIntent().getExtras();
            // Read before the widget check because that check compares ventana_origen with
            // "Widget_deudas".
            if ((bundle != null) && (bundle.getString("VENTANA_ORIGEN") != null)) {
                ventana_origen = bundle.getString("VENTANA_ORIGEN"); //Define el origen de donde procede
            }

            //Veo si tengo Bundle para verificar si tengo que dejar la dejarme entrar a esta Ventana
            if ((bundle != null) && (bundle.getString ("PALABRA_CLAVE")!=null) && (bundle.getString("PALABRA_CLAVE").equals("Visca_el_fcbarcelona")) ){
                //Si vengo desde el Widget, entonces tengo que verificar que tenga MasterPassword para dejarme entrar a esta Ventana
                //Si no, cierro esta Ventana
                if (ventana_origen.equals("Widget_deudas")){
                    // Any non-empty stored master password sets the global flag to true; null or
                    // "" sets it to false.
                    String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str", "Opciones_generales");
                    if ( (master_password != null) && (!master_password.equals("")) ){
                        Variables_globales.master_password = true;
                    } else {
                        Variables_globales.master_password = false;

                    }

                    //Compruebo que el bundle tenga ID, sino no dar√° permisos a entrar a la ventana
                    if (bundle.getString ("ID_CUENTA")!=null){
                        id_cuenta = bundle.getString("ID_CUENTA");
                        // Cargamos los datos de la base de datos
                        Cursor cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
                        // The account row must exist for the widget entry to go on; otherwise the
                        // window closes.
                        if ( (cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)){
                            moneda_general = cursor.getString(cursor.getColumnIndex("moneda"));
                            // In the account row "1" means the symbol goes in front. Any other
                            // value puts it behind.
                            String posicion_moneda = cursor.getString(cursor.getColumnIndex("posicion_moneda")); //0=detras 1=delante
                            if (posicion_moneda.equals("1")){     //Si la moneda esta delante, pongo "moneda" en el campo moneda_antes
                                moneda_antes = moneda_general;
                            } else { moneda_despues = moneda_general; }

                            //Pondria todas las otras Variables necesarias para el correcto funcionamiento correcto para que fluya bien el resto del programa
                            Mis_funciones.RELLENAR_Variables_globales(cursor,contexto_general); //Pongo algunos datos que necesito

                            cursor.close();
                            ventana_origen = "Widget_deudas";
                            // Marks an entry from the widget that passed the key, id and account
                            // checks.
                            widget_correcto =true;
                        } else { //Si no encuentro la cuenta, cierro esta Ventana
                            if (cursor != null) cursor.close();
                            // finish() only schedules the close. The rest of onCreate still runs,
                            // so the views below are still looked up.
                            finish();
                        }
                    } else {finish(); }
                } else {finish(); }
            }


			// Cojo los datos de la pre-cuenta seleccionada
			parte=3;
			// Runs on every entry, including the widget one. The account id and moneda_general set
			// above are therefore replaced by the stored selection.
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			// "-1" is the default meaning no account is selected, and it leads to finish() below.
			id_cuenta = settings.getString("id_cuenta", "-1");
			//si pos_moneda es "DELANTE" -> significa monedas delante
			if (settings.getString("pos_moneda", "0").equals("DELANTE")){
				moneda_antes = settings.getString("moneda", "$");
				moneda_despues = "";
			} else {
				moneda_despues = settings.getString("moneda", "$");
				moneda_antes = "";
			}
			moneda_general = settings.getString("moneda", "$");

			// Si por alguna extra√±a razon no hay ninguna cuenta seleccionada, finalizo esta activity,
			if (id_cuenta.equals("-1") ) { finish(); }


            //View
            boton_anadir_deuda = (Button) findViewById(R.id.Deudas_admin_anadir_boton_anadir_deuda);
            main_layout = (LinearLayout) findViewById(R.id.Deudas_admin_linearLayout_principal);
            check_mostrar_finalizadas = (CheckBox) findViewById(R.id.Deudas_admin_check_mostrar_finalizadas);
            info_text = (TextView)findViewById(R.id.Deudas_admin_info_text);

            TextView_total_me_deben = (TextView)findViewById(R.id.Deudas_admin_total_me_deben);
            TextView_total_a_pagar= (TextView)findViewById(R.id.Deudas_admin_total_a_pagar);
            TextView_total_diff= (TextView)findViewById(R.id.Deudas_admin_total_diff);
            layout_totales = (LinearLayout)findViewById(R.id.Deudas_admin_linearLayout_totales);

            grid_layout = (LinearLayout)findViewById(R.id.deudas_admin_layout);
            layout_espera = (LinearLayout)findViewById(R.id.Deudas_admin_layout_espera);
            layout_scrollview = (ScrollView)findViewById(R.id.deudas_admin_scrollview);

		}  catch (Exception error) {
			// If the failure happens before getApplicationContext, contexto_general is still null
			// when this is logged.
			Mis_funciones.Registrar_error(TAG, error, "OnCreate parte=" + parte, contexto_general);
		}

        // Drawer setup has its own try, so a failure here is logged separately and the listeners
        // below are still attached.
        try{
            //Funcion para crear el Slider menu
            mDrawerLayout = (DrawerLayout) findViewById(R.id.Deudas_admin_drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.Deudas_admin_list_slidermenu);
            mDrawerFrame = (FrameLayout)findViewById(R.id.Deudas_admin_frame_container);

            // On versions below HONEYCOMB mDrawerToggle stays null; onPostCreate checks for that
            // before using it.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                // Cojo el string para crear el Slider menu que necesito para esta Ventana
                String tipo_menu_slider ="MENU_CUENTA_NEW"; //Por defecto selecciono MENU_CUENTA
                Slider_configuration SliderMenu = new Slider_configuration(tipo_menu_slider,this,mDrawerList,mDrawerLayout,bd,true);

                SliderMenu.Slider_crear();

                // The same string resource is given for both the open and the close description.
                mDrawerToggle = new ActionBarDrawerToggle(
                        this,                    //Host Activity
                        mDrawerLayout,            //DrawerLayout object
                        R.drawable.ic_drawer,    //Nav drawer icon to replace 'Up' caret
                        R.string.app_name,       //"open drawer" description
                        R.string.app_name        //"close drawer" description (cualquier cosa)
                );

                //Establesco el DrawerListener
                mDrawerLayout.setDrawerListener(mDrawerToggle);

            } else {
                //En caso de detectar una Android inferior a 3.0 oculto el Slider_menu y su frame correspondiente
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE);
            }
        } catch (Exception error)
        {
            Mis_funciones.Registrar_error(TAG,error,"Slider create",contexto_general);
        }

        boton_anadir_deuda.setOnClickListener(new Boton_anadir_deuda() );

        // Every toggle starts a fresh load, which clears the grid and refetches with or without
        // finished debts according to the new state.
        check_mostrar_finalizadas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CARGAR_GRID();

            }
        });

	}





    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
	protected void onResume() {//Seg√∫n el ciclo de creaci√≥n de las Activitys, los datos contenidos en onResume() se cargar√°n cada vez que se vuelva de otra
					// Activity.
		try{
			super.onResume();
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd); //pone una notificacion est√° usando el programa MoneyMe+
            // Ads and the grid reload only happen when ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
            if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)) { //comprueba si se esta en una Activity correcta
                Variables_globales.fecha_activo = Calendar.getInstance(); //Pongo la Activity como una activa

                //Dependiendo de si se han de mostrar anuncios, rellenamos el adView con un Ad en particular
                if (!Variables_globales.MOSTRAR_ANUNCIOS) {
                    adView.setVisibility(View.GONE); //SI se puede borrar el Layout del adView entonces se ahorra la carga del anuncio
                } else {
                    // Initiate a generic request to load it with an ad
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }//fi MOSTRAR_ANUNCIOS

                //Carga Grid con datos de la base de datos (+ Cargar totales)
                CARGAR_GRID();

                // A payment row opens Deudas_anadir_pago without dismissing the detail dialog. It
                // is dismissed here on return, while the grid reloads with current figures.
                if (alertDialog_click_grid != null) { alertDialog_click_grid.dismiss(); }

            }

		}  catch (Exception error) {
			Mis_funciones.Registrar_error(TAG, error, "OnResume", contexto_general);
		}
	}

    @Override
    protected void onStop() {
        super.onStop();
        if (cursor != null) cursor.close();
        if (bd!=null) bd.close();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Cierro la base de datos y el cursor
        if (cursor!=null) cursor.close();
        // Holds the payment cursor from the last opened detail dialog.
        if (cursor_ult_pagos !=null) cursor_ult_pagos.close();
        if (bd!=null) bd.close();

        if (ventana_origen.equals("Widget_deudas")) {
        }

    }
	



	
	
	
    //Esta funci√≥n rellenar√° el Layout del Grid_onClick cuando se pulse sobre un item del Grid
    // Para poder buscar estos datos en la base de datos, solo pide el id de la deuda.
    //El Layout es cogido del XML customdialog_opciones_deudas_admin y lo pongo dentro del CustomDialog (incorporado en la funci√≥n Grid_onClick
    private void RELLENAR_LAYOUT_CLICK_GRID (final String id_deuda, View layout) {

        // Fills a freshly inflated customdialog_opciones_deudas_admin layout from the debt id. If
        // the debt row is not found, the layout is left as inflated.
        double parte=0;
        try {

            //Cojo los datos necesarios de la base de datos
            Cursor cursor = bd.DEUDAS_obtener_especificado(id_deuda,"Deudas_admin");
            if ((cursor != null) && (cursor.moveToFirst())&& (cursor.getCount() > 0) ){

                //Cargamos variables con datos de la base de datos
                int tipo_deuda = cursor.getInt(cursor.getColumnIndex("de_tipo"));
                String deutor = cursor.getString(cursor.getColumnIndex("de_deutor"));
                double total_deuda = cursor.getDouble(cursor.getColumnIndex("de_cantidad"));
                double pagado = cursor.getDouble(cursor.getColumnIndex("de_cantidad_pagada"));
                // Remaining amount, e.g. 100 total and 99.5 paid gives 0.5, which is below 1 and
                // so is shown in green further down.
                double diferencia = total_deuda-pagado;
                int prioridad = cursor.getInt(cursor.getColumnIndex("de_prioridad"));
                String codigo_categoria = cursor.getString(cursor.getColumnIndex("de_categoria"));
                String fecha_vencimiento = cursor.getString(cursor.getColumnIndex("de_fecha_expiracion"));
                // A null expiry date becomes "" so the equals check that decides whether to show
                // the expiry rows does not throw.
                if (fecha_vencimiento==null){fecha_vencimiento="";}
                int deuda_aviso = cursor.getInt(cursor.getColumnIndex("de_notificar"));
                String notas = cursor.getString(cursor.getColumnIndex("de_notas"));
                // A null note becomes "" so the TextView shows an empty text.
                if (notas==null){notas="";}

                //Cojo la fecha y normalizo su formato
                Calendar fecha_deuda = Calendar.getInstance();
                // de_fecha must be in yyyy-MM-dd. A different format throws ParseException, which
                // jumps to the catch and leaves the rest of the dialog unfilled.
                fecha_deuda.setTime(formatter.parse(cursor.getString(cursor.getColumnIndex("de_fecha"))));

                //Asigno todas las variables que formarÌn parte del layout con el ID cogido arriba
                final TextView deuda_deutor = (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_nombre);

                final TextView TextView_fecha_deuda = (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_fecha_deuda);

                final TextView deuda_total = (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_total_deuda);

                final TextView deuda_tipo = (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_tipo_deuda);

                final TextView deuda_pagado= (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_pagada);

                final TextView deuda_diferencia= (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_diferencia);

                final TextView deuda_prioridad = (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_prioridad);

                final ImageView deuda_imagen= (ImageView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_IconoCat);

                final TextView deuda_categoria= (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_categoria);

                final LinearLayout deuda_tableRow_fecha_venc = (LinearLayout) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_tablerow_fecha_venc);
                final TextView deuda_fecha_vencimiento= (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_fecha_vencimiento);

                final LinearLayout deuda_tableRow_avisar = (LinearLayout) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_tablerow_avisar);
                final TextView deuda_avisar= (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_avisar);

                final TextView deuda_notas= (TextView) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_deuda_comments);


                //Relleno el CustomDialog con los datos
                deuda_deutor.setText(deutor);

                if (tipo_deuda == 0) { //if es debe
                    deuda_tipo.setTextColor(getResources().getColor(R.color.red_gradientS));
                    deuda_total.setTextColor(getResources().getColor(R.color.red_gradientS));
                    deuda_pagado.setTextColor(getResources().getColor(R.color.green_gradientE));
                    deuda_tipo.setText(getResources().getString(R.string.Deudas_anadir_yo_debo));
                } else { //si no, es debe me deben
                    deuda_tipo.setTextColor(getResources().getColor(R.color.green_gradientE));
                    deuda_total.setTextColor(getResources().getColor(R.color.green_gradientE));
                    deuda_pagado.setTextColor(getResources().getColor(R.color.red_gradientS));
                    deuda_tipo.setText(getResources().getString(R.string.Deudas_anadir_me_deben));
                }//fi de if es debe

                //Recupero al fecha correctamente
                TextView_fecha_deuda.setText(Mis_funciones.Formato_fecha_visual(fecha_deuda,null,true,"FECHA"));

                // The threshold is one currency unit, not zero, so e.g. 0.40 left already shows in
                // green.
                if (diferencia < 1) { //si queda menos de 1 por pagar la diferencia se muestra en verde
                    deuda_diferencia.setTextColor(getResources().getColor(R.color.green_gradientE));
                } else {//si no, aun no he terminado de pagar
                    deuda_diferencia.setTextColor(getResources().getColor(R.color.red_gradientS) );
                }

                parte=3;
                deuda_diferencia.setText(moneda_antes + Mis_funciones.Redondear_visual(diferencia, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                deuda_total.setText(moneda_antes + Mis_funciones.Redondear_visual(total_deuda,Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                deuda_pagado.setText(moneda_antes + Mis_funciones.Redondear_visual(pagado, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);

                //Para saber el tipo de prioridad y su correspondencia con la bolita de color
                if (prioridad == 1) { //if es baja
                    // Priority 1 is low and 5 is medium; every other value is shown as high.
                    deuda_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_baja));
                    deuda_prioridad.setTextColor(getResources().getColor(R.color.white_base));
                } else if (prioridad == 5) { //si no, es if media
                    deuda_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_media));
                    deuda_prioridad.setTextColor(getResources().getColor(R.color.blue_gradientS));
                } else { //si no, es if alta
                    deuda_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_alta));
                    deuda_prioridad.setTextColor(getResources().getColor(R.color.red_suave_gradientS));
                }//fi de if es baja


                //Cojo la informaci√≥n de la categoria en funci√≥n de su c√≥digo
                parte=4;
                // The local cursor variable now holds the category cursor, and the close at the
                // end acts on whatever it holds then. If the category is not found, the icon and
                // category name keep their layout defaults.
                cursor.close();
                cursor = bd.CATEGORIES_Obtenir_dades(codigo_categoria);
                if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
                    //cojo el nombre del dibujo a cargar de la base de datos
                    String nombre_drawable = cursor.getString(cursor.getColumnIndex("icono_cat"));
                    if (nombre_drawable.equals("") || nombre_drawable.equals("???")) { //si no hay dibujo contemplo el caso de tener vacio o poner (???) como indicador de que no se pudo encontrar el imagen correspondiente
                        nombre_drawable = "icono_default";
                    }
                    // getIdentifier returns 0 when no drawable has that name. The code then falls
                    // back to icono_default, and if that is also missing the image is left
                    // unchanged.
                    int id_drawable = getResources().getIdentifier(nombre_drawable, "drawable", package_name); //cojo la identificacion correspondiente al nombre del drawable
                    if (id_drawable == 0) { //si no tengo imagen definida entonces pongo la imagen por defecto
                        nombre_drawable = "icono_default";
                        id_drawable = getResources().getIdentifier(nombre_drawable, "drawable", package_name);
                    }
                    if (id_drawable != 0) {
                        deuda_imagen.setImageDrawable(getResources().getDrawable(id_drawable));
                    }
                    deuda_categoria.setText(cursor.getString(cursor.getColumnIndex("nombre_cat")));
                }

                //Si no hay fecha de vencimiento, no mostramos el campo, sino si
                parte=5;
                // Without an expiry date both the date row and the notify row are hidden, since
                // notifying only makes sense with a date.
                if (fecha_vencimiento.equals("")) {
                    deuda_tableRow_fecha_venc.setVisibility(View.GONE);
                    deuda_tableRow_avisar.setVisibility(View.GONE);
                } else {
                    deuda_tableRow_fecha_venc.setVisibility(View.VISIBLE);
                    Calendar aux = Calendar.getInstance();
                    aux.setTime(formatter.parse(fecha_vencimiento));
                    deuda_fecha_vencimiento.setText(Mis_funciones.Formato_fecha_visual(aux,null,false,"FECHA"));
                    //si el campo avisar es igual a 1 visualizo si, sino no.
                    if (deuda_aviso == 1) {
                        deuda_avisar.setText(getResources().getString(R.string.GENERAL_SI));
                    } else {
                        deuda_avisar.setText(getResources().getString(R.string.GENERAL_NO));
                    }
                }

                //Muestro el campo notas
                deuda_notas.setText(notas);


                //A partir de aqui voy a buscar todos los pagos relacionados con esta deuda y los visualizo.
                parte=6;
                final LinearLayout layout_grid = (LinearLayout) layout.findViewById(R.id.Customdialog_opciones_deudas_admin_layout_grid); //search the layout grid
                final LinearLayout layout_lista_ult_pagos = (LinearLayout)layout.findViewById(R.id.Customdialog_opciones_deudas_admin_ult_pagos);
                // Clears earlier rows so payments are never listed twice in the same layout.
                layout_lista_ult_pagos.removeAllViews();
                // Kept in a field so onDestroy can close it. "" is passed as the second argument.
                if (cursor_ult_pagos != null) cursor_ult_pagos.close();
                cursor_ult_pagos = bd.DEUDA_PAGOS_Seleccionar(id_deuda,"");
                if ( (cursor_ult_pagos != null) && (cursor_ult_pagos.moveToFirst()) && (cursor_ult_pagos.getCount() > 0) ) {
                    while (!cursor_ult_pagos.isAfterLast()) {
                        // attachToRoot is false so the row gets the parent's layout params but is
                        // only added at the explicit addView below.
                        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.deudas_admin_grid_ult_pagos, layout_lista_ult_pagos, false);

                        final TextView TextView_colCantidad = (TextView) item.findViewById(R.id.Deudas_admin_grid_ult_pagos_colCantidad);
                        final TextView TextView_colFecha = (TextView) item.findViewById(R.id.Deudas_admin_grid_ult_pagos_colFecha);
                        final TextView TextView_colNombre = (TextView) item.findViewById(R.id.Deudas_admin_grid_ult_pagos_colNombre);

                        //cojo cantidad y pruebo a redondearla
                        double cantidad_pagada = cursor_ult_pagos.getDouble(cursor_ult_pagos.getColumnIndex("de_pag_cantidad"));
                        TextView_colCantidad.setText(moneda_antes + Mis_funciones.Redondear_visual(cantidad_pagada, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);

                        String fecha = cursor_ult_pagos.getString(cursor_ult_pagos.getColumnIndex("de_pag_fecha"));
                        TextView_colFecha.setText(Mis_funciones.Formato_fecha_visual(null,fecha,false,"FECHA"));

                        TextView_colNombre.setText(cursor_ult_pagos.getString(cursor_ult_pagos.getColumnIndex("de_pag_nombre")));
                        // Captured per row, so each row's click opens its own payment.
                        final String id_pago = cursor_ult_pagos.getString(cursor_ult_pagos.getColumnIndex("_id"));

                        //Si pulsamos sobre un pago abrimos la ventana del pago con su id
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(Deudas_admin.this.getApplicationContext(), Deudas_anadir_pago.class);
                                // With ID_PAGO_MOD the payment screen receives this payment's id.
                                // The dialog's add-payment button sends only the debt id.
                                intent.putExtra("ID_DEUDA_ANADIR_PAGO", id_deuda);
                                intent.putExtra("ID_PAGO_MOD", id_pago); //Tambien le paso el id del pago
                                Deudas_admin.this.startActivity(intent);
                            }
                        });

                        layout_lista_ult_pagos.addView(item);

                        cursor_ult_pagos.moveToNext(); //Para leer el siguiente
                    } //fi while
                    // The payment section is shown only when at least one payment exists.
                    layout_grid.setVisibility(View.VISIBLE); //mostrara la plantilla grid
                } else { //si no hay pagos
                    layout_grid.setVisibility(View.GONE);

                }//fi de if no hay pagos
            }//fi de if haciamos la select de la deuda correctamente

            if (cursor != null) cursor.close();


        }  catch (Exception error) {
            Mis_funciones.Registrar_error(TAG, error, "RELLENAR_LAYOUT_CLICK_GRID PARTE=" + parte, contexto_general);
        }
    }//fi de la funcion RELLENAR_LAYOUT_CLICK_GRID













    //Despues del onCreate, este onPostCreate sincronizara la toogle.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try{
            // Runs after onRestoreInstanceState, so syncState below sees the restored drawer
            // state.
            super.onPostCreate(savedInstanceState);
            // Sync the toggle state after onRestoreInstanceState has occurred.
            if (mDrawerToggle != null){ mDrawerToggle.syncState();}
        }  catch (Exception error)
        {
            Mis_funciones.Registrar_error(TAG,error,"onPostCreate",contexto_general);
        }
    } //fi onPostCreate



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Return value for the framework; it stays true when the drawer toggle handled the item or
        // for action_settings.
        boolean epic = true;


        if (item.getItemId() == R.id.menu_actionBar_anadir) {
            // No id extra is sent, unlike the dialog's edit button, which passes ID_DEUDA_EDITAR.
            Intent intent = new Intent(contexto_general, Deudas_editar.class);
            startActivity(intent);
            epic = super.onOptionsItemSelected(item);
        } else if (mDrawerToggle.onOptionsItemSelected(item)) {
            // Pass the event to ActionBarDrawerToggle, if it returns
            // true, then it has handled the app icon touch event


        } else {
            // Handle your other action bar items...
            switch (item.getItemId()) {
                case R.id.action_settings:
                    // action_settings is consumed (returns true) without any action.
                    break;
                default:
                    epic = super.onOptionsItemSelected(item);
            }
        }
        return epic;
    } //fi of onOptionsItemSelected





    // Creamos el item del menu (+) para a√±adir una deuda
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);
        return super.onCreateOptionsMenu(menu);
    } //fi de onCreateOptionsMenu


	/******************************************************************************************
	 ***********************
	 ***************************************************************
	 * Lista de funciones por CLICK que actuar√°n como listeners
	 ***************************************************************
	 *****************************************************************************************/


    //Funcion que me lleva a la ventana para a√±adir una deuda
    private class Boton_anadir_deuda implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Navigation is delegated to Mis_funciones with the clicked view's context.
            Mis_funciones.CLICK_BOTON_ANADIR_DEUDA(v.getContext());
        }
    }//fi de la funcion Boton_anadir_deuda



    private void CARGAR_GRID() {
        if (carga_en_curso != null) {
            recargar_pendiente = true;
        } else {
            carga_en_curso = new CARGAR_GRID_DEUDAS();
            carga_en_curso.execute("");
        }
    }

    //Carga en segundo plano las deudas de la cuenta y despues rellena el grid y los totales
    private class CARGAR_GRID_DEUDAS extends AsyncTask<String, Void, String> {
        /**
         * Totals are fields of the task, so each new load starts from zero.
         */
        double parte = 0;
        double total_deudas_me_deben = 0;
        double total_deudas_a_pagar = 0;
        boolean mostrar_finalizadas = false;


        @Override
        protected void onPreExecute() {
            try{
                // The checkbox is read here on the UI thread, and doInBackground uses only the
                // copied boolean.
                mostrar_finalizadas = check_mostrar_finalizadas.isChecked();

                grid_layout.removeAllViews();
                layout_espera.setVisibility(View.VISIBLE);
                layout_scrollview.setVisibility(View.GONE);
                info_text.setVisibility(View.GONE);
                layout_totales.setVisibility(View.GONE);

                // The lists are emptied before the background fill, otherwise rows from the
                // previous load would stay at the front.
                lista_id.clear();
                lista_tipo_deuda.clear();
                lista_cantidad_max.clear();
                lista_cantidad_pagada.clear();
                lista_deutor.clear();
                lista_prioridad.clear();
                lista_icono_cat.clear();
                lista_notas.clear();
                lista_estado.clear();
                lista_fecha_expiracion.clear();



            } catch (Exception error)
            {
                Mis_funciones.Registrar_error(TAG,error,"onPreExecute",contexto_general);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            //Variables para la bÈsqueda
            String orden = "NOMBRE";
            // The subtotal grouping in onPostExecute merges only adjacent rows with equal
            // de_deutor. It therefore depends on the order returned here keeping a debtor's debts
            // together.
            Cursor cursor = null;



            try {
                //Segun el check, pido tambien las deudas finalizadas o no
                if (mostrar_finalizadas) {
                    cursor = bd.DEUDAS_obtener_todos(id_cuenta, true, false, false, orden, false);
                } else {
                    cursor = bd.DEUDAS_obtener_todos(id_cuenta, false, false, false, orden, false);
                }

                parte = 0.2;
                if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {

                    while (cursor.isAfterLast() == false) {

                        //cogemos cada valor y lo asignamos a un element del ArrayList
                        String id_deuda = cursor.getString(cursor.getColumnIndex("_id"));
                        lista_id.add(id_deuda);

                        String deutor = cursor.getString(cursor.getColumnIndex("de_deutor"));
                        lista_deutor.add(deutor);

                        int tipo_de = cursor.getInt(cursor.getColumnIndex("de_tipo"));
                        lista_tipo_deuda.add(tipo_de);

                        double de_cantidad = cursor.getDouble(cursor.getColumnIndex("de_cantidad"));
                        lista_cantidad_max.add(de_cantidad);

                        double de_pagado = cursor.getDouble(cursor.getColumnIndex("de_cantidad_pagada"));
                        lista_cantidad_pagada.add(de_pagado);

                        int de_prioridad = cursor.getInt(cursor.getColumnIndex("de_prioridad"));
                        lista_prioridad.add(de_prioridad);

                        String icono_cat = cursor.getString(cursor.getColumnIndex("icono_cat"));
                        lista_icono_cat.add(icono_cat);

                        String de_notas = cursor.getString(cursor.getColumnIndex("de_notas"));
                        lista_notas.add(de_notas);

                        String de_estado = cursor.getString(cursor.getColumnIndex("de_estado"));
                        lista_estado.add(de_estado);


                        // A null expiry is stored as "" so the list never holds null for this
                        // column.
                        String de_fecha_exp = cursor.getString(cursor.getColumnIndex("de_fecha_expiracion"));
                        if ( (de_fecha_exp ==null)){
                            lista_fecha_expiracion.add("");
                        }else{
                            lista_fecha_expiracion.add(de_fecha_exp);
                        }




                        //**** Calcular totales *****//
                        if (tipo_de ==1){ //Me deben
                            // Adds what is still outstanding, e.g. 100 with 30 paid adds 70. Type
                            // 1 counts as owed to me; every other type counts as owed by me.
                            total_deudas_me_deben = total_deudas_me_deben + (de_cantidad - de_pagado);
                        } else { //Yo debo
                            total_deudas_a_pagar = total_deudas_a_pagar + (de_cantidad - de_pagado);
                        }

                        //para leer el siguiente
                        cursor.moveToNext();

                    } //fi de while

                } //fi de control si cursos retorno vacio


                parte = 60;
                if (cursor != null) { //comprobamos que no este vacio
                    cursor.close();
                }
            }  catch (Exception error)
            {
                Mis_funciones.Registrar_error(TAG,error,"doInBackground parte="+parte,contexto_general);
            }
            // This second close covers the path where an exception skipped the close inside the
            // try.
            if (cursor != null) { //comprobamos que no este vacio
                cursor.close();
            }

            // The result is unused; the data reaches onPostExecute through the shared lists and
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            double parte = 0;
            try {
                // onPostExecute runs on the UI thread, so the views and the lists filled in the
                // background are touched here.
                layout_espera.setVisibility(View.GONE);


                //Compruebo si he cargado alguna deuda
                if (lista_id.size() > 0) {
                    info_text.setVisibility(View.GONE); //Oculta el info text
                    layout_scrollview.setVisibility(View.VISIBLE); //Muestra el grid
                    layout_totales.setVisibility(View.VISIBLE); //Muestra los totales

                } else { //si no hay deudas se mostrara el info text
                    layout_scrollview.setVisibility(View.GONE); //Oculta el grid
                    info_text.setVisibility(View.VISIBLE); //Muestra el info text para decir que no hay nada que mostrar
                    layout_totales.setVisibility(View.GONE); //Oculta los totales
                }

                parte = 1;


                //Asigno los totales
                TextView_total_me_deben.setText(moneda_antes +Mis_funciones.Redondear_visual(total_deudas_me_deben, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                TextView_total_a_pagar.setText(moneda_antes + Mis_funciones.Redondear_visual(total_deudas_a_pagar, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                TextView_total_diff.setText(moneda_antes + Mis_funciones.Redondear_visual((total_deudas_me_deben-total_deudas_a_pagar), Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);


                //Proceso el Loop que cargara todos los valores llegados desde la base de datos
                //'i' serÔøΩ el valor que contendrÔøΩ la posicion en el Array del valor a mostrar
                int cantidad_deudas_mismo_deutor = 0;
                // cantidad_deudas_mismo_deutor and subtotal build up over consecutive rows of the
                // same debtor and reset after the last row of each group.
                double subtotal = 0;
                String fecha_expiracion ="";
                // The expiry text is reassigned from the list at every step, so the formatted text
                // from one row never carries into the next.
                for (int i = 0; i < lista_id.size(); i++) {


                    // Inflated without attaching; each row is added at the end of its iteration,
                    // even if filling it threw partway.
                    final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.deudas_admin_grid, grid_layout, false);
                    try {

                        final String id_deuda = lista_id.get(i).toString();


                        //Click en el item del Grid
                        parte = 2;
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                double parte = 3;
                                try {


                                    final String id_grid_seleccionado = id_deuda;

                                    //Primero cambio el color de fondo del item pulsado para que el usuario pueda ver claramente donde ha pulsado y despues abro el menu de eleccion
                                    item.setBackgroundColor(contexto_general.getResources().getColor(R.color.yellow_gradientS));

                                    //Creo un dialogo que sera un alertdialog y asociar√© su vista al XML correspondiente
                                    final View layout = inflater.inflate(R.layout.customdialog_opciones_deudas_admin, (LinearLayout) findViewById(R.id.CustomDialog_opciones_deudas_admin_layout));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                    layout.setBackgroundColor(Variables_globales.background_fondo_defecto);
                                    builder.setView(layout);
                                    // Kept in the field so onResume and the dialog buttons can
                                    // dismiss it.
                                    alertDialog_click_grid = builder.create();


                                    parte = 3.1;
                                    //Relleno el CustomDialog con los datos correspondientes a partir de la ID recibida
                                    RELLENAR_LAYOUT_CLICK_GRID(id_grid_seleccionado, layout);


                                    //Con el Custom dialog ya creado y visible, pasare a determinar funciones para los botones que contiene
                                    //BOTON EDITAR
                                    final Button boton_dialog_editar_deuda = (Button) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_editar);
                                    boton_dialog_editar_deuda.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            bd.close();
                                            Intent intent = new Intent(getApplicationContext(), Deudas_editar.class);
                                            intent.putExtra("ID_DEUDA_EDITAR", id_deuda);
                                            startActivity(intent);
                                            alertDialog_click_grid.dismiss();
                                        }
                                    });

                                    //BOTON A√ëADIR PAGO
                                    parte = 4;
                                    final Button boton_dialog_anadir_pago = (Button) layout.findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_anadir_pago);
                                    boton_dialog_anadir_pago.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            bd.close();
                                            Intent intent = new Intent(getApplicationContext(), Deudas_anadir_pago.class);
                                            intent.putExtra("ID_DEUDA_ANADIR_PAGO", id_deuda);
                                            startActivity(intent);
                                            alertDialog_click_grid.dismiss();
                                        }
                                    });





                                    //Con el tamaÔøΩo del Custom Layout ya creado, lo visualizo para que el usuario lo vea y pueda hacerlo funcionar
                                    alertDialog_click_grid.show();

                                    //Tengo que volver a poner el color del fondo del Grid_LinearLayout_Items al color original, este es el:"color.transparent"
                                    item.setBackgroundColor(contexto_general.getResources().getColor(android.R.color.transparent));

                                } catch (Exception error) {
                                    // Errors from the click go only to Log.e, not through
                                    // Registrar_error.
                                    Log.e(TAG, "Grid onItemClick parte=" + parte + " " + error.toString());
                                }//fi de catch de onClick en el Grid
                            }
                        }); //fi onClick en el Grid


                        //Cojo el item_prioridad
                        parte = 5;
                        ImageView ImageView_prioridad = (ImageView) item.findViewById(R.id.Deudas_admin_grid_colIconoPrioridad);
                        parte = 5.1;

                        int he_prioridad = lista_prioridad.get(i);
                        // Same mapping as in the dialog: 1 green (low), 5 yellow (medium),
                        // anything else red (high).
                        if (he_prioridad == 1) { //if is baja
                            ImageView_prioridad.setImageDrawable(getResources().getDrawable(R.drawable.circulo_verde));
                        } else if (he_prioridad == 5) {//si no is media
                            ImageView_prioridad.setImageDrawable(getResources().getDrawable(R.drawable.circulo_amarillo));
                        } else { //si is alta
                            ImageView_prioridad.setImageDrawable(getResources().getDrawable(R.drawable.circulo_rojo));
                        }//fi if is baja //FIN PRIORIDAD


                        //Columna Deutor
                        parte = 6;
                        final TextView TextView_deutor = (TextView) item.findViewById(R.id.Deudas_admin_grid_colDeutor);
                        TextView_deutor.setText(lista_deutor.get(i).toString());
                        String estado = lista_estado.get(i).toString(); //Si estado es 1 entonces ya se puede marcar como que esta deuda ya se ha completado
                        if (estado != null) {
                            // Estado "1" marks a fully paid debt, so the debtor's name turns
                            // green.
                            if (estado.equals("1")) { //si estado es 1 entoces la deuda ya esta completamente pagada
                                TextView_deutor.setTextColor(getResources().getColor(R.color.green_gradientE));
                            } else {//is no 1 entoces se pone el color normal
                                TextView_deutor.setTextColor(Variables_globales.color_letra_defecto);
                            }
                        }


                        //Columna Notas
                        parte = 7;
                        final TextView TextView_notas = (TextView) item.findViewById(R.id.Deudas_admin_grid_colNotas);
                        parte = 7.1;
                        fecha_expiracion = lista_fecha_expiracion.get(i).toString();
                        parte = 7.2;
                        String notas = lista_notas.get(i);
                        if (notas==null){notas="";}



                        // && binds tighter than ||, so this reads as (notes non-empty) or (expiry
                        // non-empty).
                        if ((notas != null) && (!notas.equals("")) || (fecha_expiracion != null) && (!fecha_expiracion.equals(""))) { //Si las notas o la fecha de expiracion no est√°n vac√≠as lo muestro
                            parte = 7.2;
                            if (fecha_expiracion != null && !fecha_expiracion.equals("") ){
                                parte = 66.2;
                                // fecha_expiracion is reused to hold the full display text built
                                // from the prefix and the formatted date.
                                fecha_expiracion = getResources().getString(R.string.Servicio_notificacion_deudas_expira_en)+" "+Mis_funciones.Formato_fecha_visual( null, fecha_expiracion,false,"FECHA");
                                parte = 66.3;
                                if (notas.equals("")){
                                    TextView_notas.setText(fecha_expiracion);
                                } else {
                                    // Expiry text and notes are joined by "." with no space in
                                    // between.
                                    TextView_notas.setText(fecha_expiracion+"."+notas);
                                }

                            } else { //pongo solo la nota
                                TextView_notas.setText(notas);
                            }
                            parte = 66.4;
                            TextView_notas.setVisibility(View.VISIBLE);
                        } else { //si no hay nada que mostrar
                            TextView_notas.setVisibility(View.GONE);
                        }


                        //Cojo el icono
                        parte = 8;
                        ImageView ImageView_icono_cat = (ImageView) item.findViewById(R.id.Deudas_admin_grid_colIconoCategoria);
                        String nombre_drawable = lista_icono_cat.get(i).toString();
                        parte = 9.2;
                        if (nombre_drawable == null || nombre_drawable.equals("") || nombre_drawable.equals("???")) { //si es nulo, no tiene valor o contiene interrogantes significa que no se a podido hallar el codigo del icono
                            nombre_drawable = "icono_default";
                        }
                        parte = 9.3;
                        int id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name); //cojo la identificacion correspondiente al nombre del drawable
                        parte = 9.4;
                        if (id_drawable == 0) { //si no tengo imagen entonces pongo la imagen por defecto
                            nombre_drawable = "icono_default";
                            id_drawable = contexto_general.getResources().getIdentifier(nombre_drawable, "drawable", package_name);
                        }
                        if (id_drawable != 0) {
                            ImageView_icono_cat.setImageDrawable(contexto_general.getResources().getDrawable(id_drawable));
                        }

                        //Cantidades + / Comprobar si se ha completo el pago.
                        final TextView TextView_cantidad_grande = (TextView) item.findViewById(R.id.Deudas_admin_grid_colCantidad_grande);
                        final TextView TextView_cantidad_pequena = (TextView) item.findViewById(R.id.Deudas_admin_grid_colCantidad_pequena);
                        double cantidad_max = lista_cantidad_max.get(i);
                        double cantidad_pagada = lista_cantidad_pagada.get(i);

                        if (lista_tipo_deuda.get(i) == 0) { //yo deboo
                            subtotal = subtotal - (cantidad_max - cantidad_pagada);
                        } else { //me deben
                            subtotal = subtotal + (cantidad_max - cantidad_pagada);
                        }


                        cantidad_deudas_mismo_deutor++;
                        // Exact comparison: only a debt with no payment at all shows just the full
                        // amount.
                        if (cantidad_pagada == 0) { //si aun no se ha empezado a pagar la cuota
                            TextView_cantidad_grande.setText(moneda_antes +Mis_funciones.Redondear_visual(cantidad_max, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                            TextView_cantidad_pequena.setVisibility(View.GONE);
                        } else { //si no, es que ya se esta pagando, asi que muestro lo que queda y lo pagado
                            TextView_cantidad_pequena.setVisibility(View.VISIBLE);
                            // ceil is 0 for any remainder in (-1, 0], e.g. 0 or -0.5 (ceil gives
                            // -0.0, which equals 0). A remainder of 0.2 gives 1, so it is still
                            // shown as an amount.
                            if (Math.ceil(cantidad_max - cantidad_pagada) == 0) {
                                TextView_cantidad_grande.setText(getResources().getString(R.string.Deudas_anadir_pagada));
                            } else {
                                TextView_cantidad_grande.setText(moneda_antes + Mis_funciones.Redondear_visual((cantidad_max - cantidad_pagada), Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                            }
                            // Small line reads paid/total, e.g. 30/100, with the symbol placed
                            // once around the pair.
                            TextView_cantidad_pequena.setText(moneda_antes + Mis_funciones.Redondear_visual(cantidad_pagada, Variables_globales.CANTIDAD_DECIMALES) + "/" + Mis_funciones.Redondear_visual(cantidad_max, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
                        }


                        //Definicion si es deuda o a mi me deben
                        if (lista_tipo_deuda.get(i) == 0) { //yo deboo
                            //mostraremos en pantalla el primer grid un Rojo para ver claramente que es una deuda a pagar
                            //lo llamamos rojo por que esta cantidad pasara a restar por que es salida de nuestro bolsillo
                            TextView_cantidad_grande.setTextColor(contexto_general.getResources().getColor(R.color.red_gradientS));
                            TextView_cantidad_pequena.setTextColor(contexto_general.getResources().getColor(R.color.red_gradientS));

                        } else { //me deben
                            //mostraremos en pantalla el primer grid un Verde para ver claramente que es una deuda a cobrar
                            //lo llamamos verde por que esta cantidad pasara a sumar, verde es positivo
                            TextView_cantidad_grande.setTextColor(contexto_general.getResources().getColor(R.color.green_gradientE));
                            TextView_cantidad_pequena.setTextColor(contexto_general.getResources().getColor(R.color.green_gradientE));
                        }


                        parte = 30;
                        LinearLayout layout_grid_primero = (LinearLayout) item.findViewById(R.id.Deudas_admin_grid_layout_primero);
                        LinearLayout layout_subtotales = (LinearLayout) item.findViewById(R.id.Deudas_admin_layout_subtotales);

                        // When the next row has the same debtor, this row hides its subtotal. Only
                        // the last row of a group can show it.
                        if (// si el siguiente deudor es igual...
                                ((i + 1) < lista_id.size()) && (lista_deutor.get(i).toString().equals(lista_deutor.get(i + 1).toString()))) {
                            parte = 32;
                            layout_subtotales.setVisibility(View.GONE);


                        } else { //si el prÔøΩximo es diferente
                            parte = 31;
                            // The subtotal appears only for groups of two or more debts. It is
                            // green when above 0, and red when exactly 0 or below.
                            if (cantidad_deudas_mismo_deutor>1){ //si el deudor tiene mas de una deuda muestro su subtotal
                                layout_subtotales.setVisibility(View.VISIBLE);
                                final TextView TextView_cantidad_deudas = (TextView) item.findViewById(R.id.Deudas_admin_grid_colSubTotal_cantidad_deudas);
                                final TextView TextView_cantidad_subtotales = (TextView) item.findViewById(R.id.Deudas_admin_grid_colSubTotal_total);

                                TextView_cantidad_deudas.setText(Integer.toString(cantidad_deudas_mismo_deutor));
                                TextView_cantidad_subtotales.setText(moneda_antes+Mis_funciones.Redondear_visual(subtotal,Variables_globales.CANTIDAD_DECIMALES)+moneda_despues);
                                if (subtotal > 0) {
                                    TextView_cantidad_subtotales.setTextColor(contexto_general.getResources().getColor(R.color.green_gradientE));
                                } else {
                                    TextView_cantidad_subtotales.setTextColor(contexto_general.getResources().getColor(R.color.red_gradientS));

                                }
                            } else { //si el deudor solo tiene una deuda
                                layout_subtotales.setVisibility(View.GONE);
                                // A lone debt gets the simple border in place of the subtotal
                                // block.
                                layout_grid_primero.setBackgroundResource(R.drawable.border_para_tabla_simple_fondo_transp);
                            }


                            // Resets the counters after the last row of a debtor so the next group
                            // starts from zero.
                            cantidad_deudas_mismo_deutor=0;
                            subtotal = 0;
                        }

                        parte=35;



                    } catch (Exception error) {
                        Mis_funciones.Registrar_error(TAG, error, "onPostExecute 1 parte=" + parte, contexto_general);
                    }

                    // Added after the inner try, so a row whose fill threw partway still appears.
                    grid_layout.addView(item);



                }

                //Si hay al menos una deuda visualizo los totales
                if (lista_id.size() > 0) {
                    // Repeats the visibility set before the loop, so the totals show whenever at
                    // least one debt was loaded.
                    layout_totales.setVisibility(View.VISIBLE);
                }

            } catch (Exception error) {
                Mis_funciones.Registrar_error(TAG, error, "onPostExecute parte=" + parte, contexto_general);

            }
            carga_en_curso = null;
            if (recargar_pendiente) {
                recargar_pendiente = false;
                CARGAR_GRID();
            }

        }
    }
}
