/*
 * Shows the money accounts stored in the local database as a start screen and lets the user open
 * one, which leads on to a per-account menu. onCreate prepares global settings and carries initial
 * balances into the new year. If the database returns an account id from
 * COMPTES_Comprobar_n_cuentas_sin_passw, onCreate tries to open that account straight away.
 * onResume starts CARGAR_GRID_COMPTES: its background step reads every account into the parallel
 * lista_* fields, and its UI step builds one row per account plus per-currency totals. Tapping a
 * row calls COMPROBAR_Si_puede_entrar, which either shows the password dialog or sets up the
 * account and replaces the task with the account menu. The database handle bd is created in
 * onCreate and closed in onDestroy.
 */
package ccp.paquet;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each lifecycle method, listener and task step catches its own exceptions and passes them to
 * Mis_funciones.Registrar_error with TAG and a progress label. A failure therefore leaves the
 * screen partly built and the activity running.
 */
public class ComptesActivity extends Activity {
    //ELEMENTOS DEL XML
    ScrollView layout_sin_cuentas;
    /**
     * Views bound in onCreate. CARGAR_GRID_COMPTES switches between layout_espera while loading,
     * layout_scrollview plus layout_leyenda when accounts exist, and layout_sin_cuentas when there
     * are none. layout_activity_total is shown only for the multi-account totals.
     */
    LinearLayout grid_layout;
    LinearLayout layout_activity_total;
    LinearLayout layout_leyenda;
    ScrollView layout_scrollview;
    ImageButton btnOpciones;
    ImageButton btnAddCuenta;
    LinearLayout layout_espera;
    LinearLayout main_layout;

    String resultado = "";
    /**
     * Last text typed in the password dialog. COMPROBAR_Si_puede_entrar resets it to empty at its
     * start, and Cancel empties it too. A row tap passes this value, so it normally sends an empty
     * password.
     */
    String password_dialog = "";
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog. Calling removeDialog with the
     * same id discards the cached dialog, so the next showDialog builds a fresh prompt with an
     * empty field.
     */
    private static final int MY_PASSWORD_DIALOG_ID = 2;
    LayoutInflater inflater;

    /**
     * Database helper shared by every method and task here. It is created before super.onCreate
     * because the theme is read from it, and it is closed in onDestroy.
     */
    DatabaseClass bd = null;
    Context contexto_general;
    String package_name;
    String TAG = "MoneyMe_Comptes_Activity";

    SharedPreferences settings;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private FrameLayout mDrawerFrame;

    private AdView adView;

    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    /**
     * Progress label copied into error log messages, so a logged exception shows roughly how far
     * onCreate had got. The values are markers, not an ordered sequence.
     */
    double parte = 0;

    Button boton_crear_cuenta_demo;
    Button boton_proves;
    Button boton_restaurar_backup;

    /**
     * Progress dialog owned by CREAR_CUENTA_DE_PRUEBA: created in its onPreExecute and dismissed
     * in its onPostExecute.
     */
    ProgressDialog dialog_espera = null;
    /**
     * Account currently waiting for a password. It is set just before the password dialog opens,
     * and the dialog's OK button reads it to know which account to retry.
     */
    String id_seleccionado = "";
    /**
     * Parallel lists holding one entry per account, in cursor order, filled by
     * CARGAR_GRID_COMPTES.doInBackground. onPostExecute reads the id, name, type, currency,
     * decimals, display flag and balance lists by the same index. All lists are cleared together
     * in onPreExecute so the indexes stay aligned from one load to the next.
     */
    List<String> lista_id = new ArrayList<>();
    List<String> lista_nombre = new ArrayList<>();
    List<String> lista_moneda = new ArrayList<>();
    List<String> lista_moneda_pos = new ArrayList<>();
    List<String> lista_tipo = new ArrayList<>();
    List<String> lista_mostrar_saldo = new ArrayList<>();
    /**
     * Balance for each account. It holds 0.0 for accounts whose final balance is not shown, so
     * every index still matches lista_id.
     */
    List<Double> lista_saldo = new ArrayList<>();
    List<String> lista_cant_decimales = new ArrayList<>();
    List<Integer> lista_cant_pres = new ArrayList<>();
    List<Integer> lista_cant_deudas = new ArrayList<>();
    List<Integer> lista_cant_cupones = new ArrayList<>();
    List<Integer> lista_cant_compras = new ArrayList<>();
    List<Integer> lista_cant_objetivos = new ArrayList<>();
    /**
     * Pattern yyyy-MM-dd with Locale.US, so the digits stay ASCII on any device locale.
     * PONER_INTERVALO_Fechas_segun_sel writes strings in this form as range bounds.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    boolean notificar_importacion_free = false;
    /**
     * Becomes true when the launching intent carries NO_ARRANCAR_AUTO equal to SI. In that case
     * onCreate skips the automatic COMPROBAR_Si_puede_entrar call, so returning to this list does
     * not immediately reopen an account.
     */
    boolean no_arrancar_auto = false;

    /**
     * Order matters here. bd must exist and the theme must be applied before super.onCreate and
     * setContentView. Views are bound before SALDOS_INICIALES_COMPROBAR and the auto-entry check
     * run. Click listeners and the drawer setup come after the main try block, each with its own
     * error handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            bd = new DatabaseClass(this);
            // The theme is read from the database, which is why bd is created first. A theme is
            // applied before super.onCreate so the window is built with it.
            Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.comptes);

            // Premium and ad flags are global statics set on every start. onResume reads
            // MOSTRAR_ANUNCIOS to decide whether to hide the banner or load an ad into it.
            Variables_globales.IS_PREMIUM = true;
            Variables_globales.MOSTRAR_ANUNCIOS = true;
            inflater = getLayoutInflater();
            contexto_general = this.getApplicationContext();
            package_name = contexto_general.getPackageName();
            // Primary external storage path and internal files path are stored in globals for use
            // elsewhere in the app.
            Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = Environment.getExternalStorageDirectory().getPath();
            Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = contexto_general.getFilesDir().getPath();
            Mis_funciones.APLICAR_FUENTE_PROGRAMA(bd, contexto_general);


            parte = 1;
            // Preference file DATOS_COMPTES, also written by onResume, SALDOS_INICIALES_COMPROBAR
            // and PONER_INTERVALO_Fechas_segun_sel. Mode 0 is MODE_PRIVATE.
            settings = getSharedPreferences("DATOS_COMPTES", 0);

            layout_sin_cuentas = (ScrollView) findViewById(R.id.comptes_layout_no_disponible);
            grid_layout = (LinearLayout) findViewById(R.id.comptes_layout);
            btnOpciones = (ImageButton) findViewById(R.id.comptes_opciones);
            boton_proves = (Button) findViewById(R.id.boton_proves);
            main_layout = (LinearLayout) findViewById(R.id.Comptes_mainlayout);
            btnAddCuenta = (ImageButton) findViewById(R.id.comptes_anadir);
            layout_espera = (LinearLayout) findViewById(R.id.ComptesActivity_layout_espera);
            layout_scrollview = (ScrollView) findViewById(R.id.comptes_scrollview);
            layout_activity_total = (LinearLayout) findViewById(R.id.comptes_layout_total);
            layout_leyenda = (LinearLayout) findViewById(R.id.ComptesActivity_leyenda);
            boton_crear_cuenta_demo = (Button) findViewById(R.id.comptes_layout_no_disp_boton_crear_cuenta_demo);
            boton_restaurar_backup = (Button) findViewById(R.id.comptes_layout_no_disp_boton_restaurar_backup);

            TextView TextView_titul_programa = (TextView) findViewById(R.id.ComptesActivity_titul_programa);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titul_programa);
            TextView TextView_no_disp_titul_1 = (TextView) findViewById(R.id.comptes_layout_no_disp_titulo_1);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_no_disp_titul_1);

            parte = 2;
            // Runs in onCreate, before onResume starts the grid load, so any initial balance added
            // for the new year is already stored when balances are read.
            SALDOS_INICIALES_COMPROBAR();
            grid_layout.removeAllViews();

            // Extras are read now and checked further down for NO_ARRANCAR_AUTO. A launch without
            // extras gives null, which the check guards against.
            Bundle bundle = getIntent().getExtras();
            parte = 5.2;
            parte = 4;
            parte = 6;
            try {
                // Lookup errors are swallowed so they do not stop the rest of onCreate.
                adView = (AdView) findViewById(R.id.ad_comptes);
            } catch (Exception r) {}

            parte = 3;
            parte = 4;
            // On first run the demonstration screen is started on top of this one. This activity
            // keeps initializing underneath and is shown again when that screen closes.
            if (!notificar_importacion_free && bd.OPCIONS_Es_primera_entrada(contexto_general)) {
                Intent intent = new Intent(contexto_general, Demostracion_1.class);
                startActivity(intent);
            }
            if (notificar_importacion_free) {
                Intent intent = new Intent(contexto_general, Demostracion_1.class);
                intent.putExtra("DEMO_FORZADA", "IMPORTACION_FREE_OK");
                startActivity(intent);
            }
            parte = 5;
            // When the global error flag is set, Mis_funciones is asked to send the stored error
            // description in PREGUNTAR mode. The sent-errors counter is then reset.
            if (Variables_globales.ENVIAR_ERRORES) {
                Mis_funciones.Enviar_correo_error(contexto_general, "PREGUNTAR", Variables_globales.ERROR_DESCRIPCION);
            }

            Variables_globales.ERRORES_ENVIADOS = 0;
            parte = 5.1;
            String id_acceso_rapido = "";
            try {
                // Returns an account id, or an empty string when none applies. Its own try block
                // keeps a lookup failure from skipping the password-flag, version and start-count
                // steps below.
                id_acceso_rapido = bd.COMPTES_Comprobar_n_cuentas_sin_passw(contexto_general);
            } catch (Exception n) {
                Mis_funciones.Registrar_error(TAG, n, "OnCreate parte=" + parte, contexto_general);
            }
            parte = 5.11;
            parte = 6;
            parte = 6.1;
            // Nested null checks avoid calling equals on a missing bundle or a missing extra. Only
            // the exact string SI sets no_arrancar_auto.
            if (bundle != null) {
                if (bundle.getString("NO_ARRANCAR_AUTO") != null) {
                    if (bundle.getString("NO_ARRANCAR_AUTO").equals("SI")) {
                        no_arrancar_auto = true;
                    }
                }
            }

            parte = 6.2;
            // TIENE_PASSWORD is reset on each start. The master_password flag becomes true only
            // when the MASTER_PASSWORD option holds a non-empty string; null and empty both give
            // false.
            Variables_globales.TIENE_PASSWORD = false;
            String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str", "Opciones_generales");
            if (master_password == null || master_password.equals("")) {
                Variables_globales.master_password = false;
            } else {
                Variables_globales.master_password = true;
            }
            // Auto-entry calls COMPROBAR_Si_puede_entrar with an empty password. That lets the
            // user in only when the account's stored password is empty; otherwise it opens the
            // password dialog for that account. It is skipped when there is no id or when
            // no_arrancar_auto is set.
            if (!notificar_importacion_free) {
                if (id_acceso_rapido == null || id_acceso_rapido.equals("")) {
                } else {
                    if (!no_arrancar_auto) {
                        COMPROBAR_Si_puede_entrar(id_acceso_rapido, "");
                    }
                }
            }
            // Version check, start counter update and premium check run last, after any auto-entry
            // has been started.
            COMPROBAR_VERSIONES();
            Mis_funciones.VECES_Arrancado_aumentar(contexto_general, bd);
            Mis_funciones.CHECK_Si_deberia_ser_premium(this, contexto_general, bd);
        } catch (Exception r) {
            Mis_funciones.Registrar_error(TAG, r, "OnCreate parte=" + parte, contexto_general);
        }

        // Creates the demonstration account in the background. The task reloads the grid when
        // done, so the no-accounts layout is replaced by the new row.
        boton_crear_cuenta_demo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    new CREAR_CUENTA_DE_PRUEBA().execute("");
                } catch (Exception p) {
                    Mis_funciones.Registrar_error(TAG, p, "boton_crear_cuenta_demo Onclick ", contexto_general);
                }
            }
        });

        boton_restaurar_backup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(contexto_general, Backups_restaurar.class);
                    startActivity(intent);
                } catch (Exception p) {
                    Mis_funciones.Registrar_error(TAG, p, "boton_crear_cuenta_demo Onclick ", contexto_general);
                }
            }
        });
        try {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.comptes_drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.comptes_list_slidermenu);
            mDrawerFrame = (FrameLayout) findViewById(R.id.comptes_frame_container);
            // The drawer toggle is built only on API 11 or higher, where the action bar exists. On
            // older versions the drawer list and frame are hidden and mDrawerToggle stays null,
            // which onPostCreate checks before syncState.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                String tipo = "COMPTES";
                // Slider_configuration fills the drawer list for the COMPTES screen, using bd and
                // this activity.
                Slider_configuration slider_config = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout, bd, false);
                slider_config.Slider_crear();
                //SETUP APP ICON
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
                mDrawerLayout.setDrawerListener(mDrawerToggle);
            } else {
                mDrawerList.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.GONE);
            }
        } catch (Exception r) {
            Mis_funciones.Registrar_error(TAG, r, "Slider", contexto_general);
        }

        // Only sets the global premium flag; it starts nothing else.
        boton_proves.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Variables_globales.IS_PREMIUM = true;
            }
        });

        btnAddCuenta.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Comptes_Editar_Activity.class);
                startActivity(intent);
            }
        });

        // Menu items are built at click time, so the demonstration entry appears only while bd
        // reports no demonstration account. Because the list length varies, the picked item is
        // matched back by its text rather than its position.
        btnOpciones.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    final List<String> List_items;
                    List_items = new ArrayList<>();
                    List_items.add(contexto_general.getResources().getString(R.string.MenuPrincipal_opciones_anadir_cuenta));
                    List_items.add(contexto_general.getResources().getString(R.string.Backups_admin_backups_metodos));
                    List_items.add(contexto_general.getResources().getString(R.string.MenuPrincipal_opciones_restaurar_backup));
                    List_items.add(contexto_general.getResources().getString(R.string.GENERAL_Tutoriales));
                    List_items.add(contexto_general.getResources().getString(R.string.GENERAL_Explicacion_del_programa));
                    List_items.add(contexto_general.getResources().getString(R.string.Opciones_programa));
                    if (!bd.COMPTES_tiene_demostracion()) {
                        List_items.add(contexto_general.getResources().getString(R.string.DEMOSTRACION_1_crear_cuenta_demostracion));
                    }
                    final List<String> List_items_final = List_items;
                    final CharSequence[] charSequenceItems = List_items.toArray(new CharSequence[List_items.size()]);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle(R.string.GENERAL_OPCIONES);
                    builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The item text is looked up from List_items_final by index, then
                            // compared with each localized string to choose the screen to start.
                            String nombre = List_items_final.get(item);
                            Log.d(TAG, "NOMBRE=" + nombre);
                            if (nombre.equals(contexto_general.getResources().getString(R.string.MenuPrincipal_opciones_anadir_cuenta))) {
                                Intent intent = new Intent(contexto_general, Comptes_Editar_Activity.class);
                                startActivity(intent);
                            } else if (nombre.equals(contexto_general.getResources().getString(R.string.Backups_admin_backups_metodos))) {
                                Intent intent = new Intent(contexto_general, Backups_admin.class);
                                // INTENT_ORIGEN tells Backups_admin that it was opened from this
                                // screen.
                                intent.putExtra("INTENT_ORIGEN", "COMPTES");
                                startActivity(intent);
                            } else if (nombre.equals(contexto_general.getResources().getString(R.string.MenuPrincipal_opciones_restaurar_backup))) {
                                Intent intent = new Intent(contexto_general, Backups_restaurar.class);
                                startActivity(intent);
                            } else if (nombre.equals(contexto_general.getResources().getString(R.string.GENERAL_Tutoriales))) {
                                Intent intent = new Intent(contexto_general, Tutoriales.class);
                                startActivity(intent);
                            } else if (nombre.equals(contexto_general.getResources().getString(R.string.GENERAL_Explicacion_del_programa))) {
                                Intent intent = new Intent(contexto_general, Demostracion_1.class);
                                startActivity(intent);
                            } else if (nombre.equals(contexto_general.getResources().getString(R.string.Opciones_programa))) {
                                Intent intent = new Intent(contexto_general, Opciones_generales.class);
                                startActivity(intent);
                            } else if (!nombre.equals(contexto_general.getResources().getString(R.string.Compras_integradas_licencia))
                                    && nombre.equals(contexto_general.getResources().getString(R.string.DEMOSTRACION_1_crear_cuenta_demostracion))) {
                                // Same background task as the demonstration button: it creates the
                                // account and then reloads the grid.
                                Log.d(TAG, "CREO CUENTA DEMO");
                                new CREAR_CUENTA_DE_PRUEBA().execute("");
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "BotonOpciones_Click parte=" + parte, contexto_general);
                }
            }
        });
    }

    /**
     * Runs on every return to this screen, so accounts added or edited elsewhere appear in the
     * list. Nothing beyond the usage notification runs when ACTIVITY_COMPROBAR_ACTIVIDAD returns
     * false.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
            boolean Pantalla_correcto = Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this);
            if (Pantalla_correcto) {
                // Stores the current time in a global as the moment the app was last active.
                Variables_globales.fecha_activo = Calendar.getInstance();
                Mis_funciones.APLICAR_FUENTE_PROGRAMA(bd, contexto_general);
                // Hides the banner when ads are off; otherwise loads a fresh ad request each time
                // the screen resumes.
                if (!Variables_globales.MOSTRAR_ANUNCIOS) {
                    adView.setVisibility(View.GONE);
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                Log.d(TAG,"COMPTES PREMIUM=" + Variables_globales.IS_PREMIUM);

                new CARGAR_GRID_COMPTES().execute("");

                // Removes the cuenta_nueva flag and the stored filter keys for statistics, budgets
                // and search, so they do not carry over to the next account opened from this list.
                SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("cuenta_nueva");
                editor.remove("Estadisticas_filtro_cat");
                editor.remove("Estadisticas_filtro_cuentas");
                editor.remove("FiltroCat_filtro_presupuesto");
                editor.remove("FiltroCuentas_filtro_presupuesto");
                editor.remove("Busqueda_filtro_cat");
                editor.remove("Busqueda_filtro_cuentas");

                // commit writes synchronously, so the keys are already gone when a screen started
                // next reads the file.
                editor.commit();
                //PROGRAMA LA ALARMA PERIODICA DEL SERVICIO SI NO ESTA YA PROGRAMADA
                if (!Mis_funciones.alarmIsSet(contexto_general)) {
                    String alarm = Context.ALARM_SERVICE;
                    AlarmManager am = (AlarmManager) getSystemService(alarm);
                    Intent intent_servicio = new Intent("ARRANCA_SERVICIO_" + package_name);
                    // Request code 0 and flags 0 give the same PendingIntent identity on each
                    // call, tied to the action string.
                    PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent_servicio, 0);
                    int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                    long interval = Variables_globales.INTERVALO_SERVICIO;
                    long triggerTime = SystemClock.elapsedRealtime() + interval;
                    am.setRepeating(type, triggerTime, interval, pi);
                }
            }
        } catch (Exception r) {
            Mis_funciones.Registrar_error(TAG, r, "", contexto_general);
        }
    }


    /**
     * Builds the password prompt for MY_PASSWORD_DIALOG_ID. Both buttons hide the keyboard and
     * call removeDialog, so the next showDialog builds a new dialog instead of reusing the old one
     * with its typed text.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case MY_PASSWORD_DIALOG_ID:
                try {
                    View layout = inflater.inflate(R.layout.dialog_password, (ViewGroup) findViewById(R.id.root_password_layout));
                    EditText password = (EditText) layout.findViewById(R.id.Password_password);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Cancel clears the typed password and reloads the grid. Rebuilding the rows
                    // removes the yellow highlight left by the row tap.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked Cancel */
                            password_dialog = "";
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                            removeDialog(MY_PASSWORD_DIALOG_ID);
                            new CARGAR_GRID_COMPTES().execute("");
                        }
                    });
                    // OK checks the typed text against the account in id_seleccionado.
                    // COMPROBAR_Si_puede_entrar hashes it and either opens the account or reports
                    // a wrong password.
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            /* User clicked OK so do some stuff */
                            password_dialog = password.getText().toString();
                            COMPROBAR_Si_puede_entrar(id_seleccionado, password_dialog);
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                            removeDialog(MY_PASSWORD_DIALOG_ID);
                        }
                    });
                    builder.setTitle(R.string.Comptes_cuenta_protegida);

                    builder.setView(layout);
                    Dialog dialog = builder.create();
                    // Focus is requested on the field so the keyboard, forced open by
                    // COMPROBAR_Si_puede_entrar, types into it.
                    password.setFocusable(true);
                    password.setFocusableInTouchMode(true);
                    password.requestFocus();
                    return dialog;
                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "OnCreate Dialog ", contexto_general);
                }
        }
        // Reached for any other dialog id, or when building the prompt threw an exception.
        return super.onCreateDialog(id);
    }

    /**
     * Decides whether an account may be opened. A non-empty input is MD5-hashed and compared with
     * the stored password, and an empty stored password lets the user in with any input. Example:
     * stored value empty, any input, then the account opens. Stored hash H with empty input: no
     * toast, only the dialog. Stored H with input whose MD5 differs from H: toast, grid reload,
     * then the dialog again.
     */
    public void COMPROBAR_Si_puede_entrar(String id_cuenta, String pass) {
        Cursor cursor = null;
        boolean iniciar = false;
        // Cleared at the start so the next row tap does not reuse a password typed for another
        // account.
        password_dialog = "";
        double parte = 0;
        try {
            String password_cuenta = "";
            password_cuenta = bd.COMPTES_obtener_password(id_cuenta);

            if (password_cuenta.equals("-666ccp")){
                iniciar = false;
            }
            parte = 1;
            // Empty input is not hashed, so it can only match an empty stored password.
            if (!pass.equals("")) {
                pass = Mis_funciones.MD5(pass);
            }

            if (password_cuenta.equals("") || pass.equals(password_cuenta)) {
                iniciar = true;
            } else {
                if (!pass.equals("")) {
                    Toast.makeText(contexto_general, R.string.GENERAL_Password_incorrecto, Toast.LENGTH_LONG).show();
                    new CARGAR_GRID_COMPTES().execute("");
                }
                iniciar = false;
                // Remembered so the dialog's OK button retries the same account.
                id_seleccionado = id_cuenta;
                showDialog(MY_PASSWORD_DIALOG_ID);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open for the password field.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            parte=2;
            if (iniciar) {
                cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
                // moveToFirst must succeed before the row is read. A missing or empty result falls
                // through to the general error toast.
                if (cursor != null && (cursor.moveToFirst() && cursor.getCount() > 0)) {
                    // Copies the account row into global variables before the per-account setup
                    // calls below and before the menu screen starts.
                    Mis_funciones.RELLENAR_Variables_globales (cursor, contexto_general);
                    // Per-account setup runs in this order: category groups are reorganised,
                    // transfer records are ensured, then the default date ranges are written.
                    bd.CATEGORIES_Reorganizar_grupos_pertenecen(null,id_cuenta);
                    CREAR_CATEGORIA_Y_FP_TRANSFERENCIA(id_cuenta, contexto_general);

                    PONER_INTERVALO_Fechas_segun_sel(id_cuenta);
                    parte=4;
                    // The MENU_ESTILO option chooses the next screen. On API 11 or higher, a null,
                    // empty or MENU_ESTADISTICAS value opens Menu_cuenta_new and any other value
                    // opens Menu_Activity. Older devices always open Menu_Activity.
                    String menu_escogido=bd.OPCIONS_obtener_campo("MENU_ESTILO", id_cuenta, "op_dato1_str", "COMPTES_ACTIVITY");
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        if (menu_escogido==null || menu_escogido.equals("") || menu_escogido.equals("MENU_ESTADISTICAS")){
                            Intent intent1 = new Intent(contexto_general, Menu_cuenta_new.class);
                            // NEW_TASK together with CLEAR_TASK replaces the whole task, so Back
                            // from the account menu does not return here. finish() ends this
                            // activity as well.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            startActivity(intent1);
                            finish();
                        } else{
                            Intent intent = new Intent(contexto_general, Menu_Activity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(contexto_general, Menu_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Shown when the account row could not be read, for example when the id is no
                    // longer in the database.
                    Toast.makeText(contexto_general, R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "Comprobar si puede entrar PARTE=" + parte, contexto_general);
        }
    }


    /**
     * Closes the database helper when the activity is destroyed. The null check covers an onCreate
     * that failed before bd was assigned.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (bd != null) {
            bd.close();
        }
    }

    private void PROVES() {

    }

    /**
     * Returns true when PackageManager has package info for the given name. NameNotFoundException
     * gives false, and any other error is logged and also gives false.
     */
    private boolean appInstalledOrNot(String uri) {
        boolean app_installed = false;
        try {
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "appInstalledOrNot ", contexto_general);
        }
        return app_installed;
    }

    /**
     * Acts only when the running package name is ccp.paquet_pagat. It requests write access to
     * external storage if not yet granted, then calls Crear_backup_en_sd. It returns false in
     * every case.
     */
    private boolean COMPROBAR_VERSIONES() {
        if (package_name.equals("ccp.paquet_pagat")) {
            Toast.makeText(contexto_general, getResources().getString(R.string.MoneyMeNoAds_desuso), 1);
            Toast.makeText(contexto_general, getResources().getString(R.string.MoneyMeNoAds_desuso_anunci_1), 1);
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permitido = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (!permitido) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
            Mis_funciones.Crear_backup_en_sd(contexto_general, false);
        }
        return false;
    }

    /**
     * Makes sure the account has a transfer category and a transfer payment method, each keyed by
     * a fixed prefix followed by the account id. Each is inserted only when its lookup returns an
     * empty cursor, so opening the same account again creates no duplicates. A null cursor skips
     * the insert.
     */
    private void CREAR_CATEGORIA_Y_FP_TRANSFERENCIA(String id_cuenta, Context context) {
        try {
            Cursor cursor_aux = bd.CATEGORIES_Obtenir_dades("666777888-" + id_cuenta);
            if (cursor_aux != null) {
                if (cursor_aux.getCount() == 0) {
                    Log.d(TAG, "CREAMOS LA CATEGORIA 666777888- id_cuenta=" + id_cuenta);
                    // Twenty-slot record for CATEGORIES_Insercion. Slot 0 holds the localized
                    // name, slot 1 the icon name, slot 19 the prefixed id, and slot 15 is set to
                    // 1. Slots not assigned stay null.
                    String[] datos = new String[20];
                    datos[0] = context.getResources().getString(R.string.GENERAL_Transferencia);
                    datos[1] = "icono_transferencia";
                    datos[2] = "0";
                    datos[3] = "0";
                    datos[4] = "";
                    datos[5] = "";
                    datos[19] = "666777888-" + id_cuenta;
                    datos[15] = "1";

                    bd.CATEGORIES_Insercion(id_cuenta, datos, null);
                }
            }
            // Same pattern for the payment method, with its own record layout: slot 2 is 1 here
            // instead of 0, and slot 19 again carries the prefixed id.
            cursor_aux = bd.FORMA_DE_PAGO_Obtenir_dades("666777888-" + id_cuenta, null);
            if (cursor_aux != null) {
                if (cursor_aux.getCount() == 0) {
                    Log.d(TAG, "CREAMOS LA FORMA DE PAGO 666777888- id_cuenta=" + id_cuenta);
                    String[] datos = new String[20];
                    datos[0] = context.getResources().getString(R.string.GENERAL_Transferencia);
                    datos[1] = "icono_transferencia";
                    datos[2] = "1";
                    datos[3] = "0";

                    datos[19] = "666777888-" + id_cuenta;
                    bd.FORMA_DE_PAGO_Insercion(id_cuenta, datos, null);
                }
            }
            if (cursor_aux != null) {
                cursor_aux.close();
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "CREAR_CATEGORIA_Y_FP_TRANSFERENCIA", contexto_general);

        }
    }





    /**
     * Writes default date ranges to preferences. The movements range is the current accounting
     * month, beginning on day DIA_MES_START. The statistics, search and CSV ranges cover the
     * current calendar year. Per-account INTERVALO_AUTO_* options then replace the movements,
     * statistics and CSV ranges, but not search.
     */
    private void PONER_INTERVALO_Fechas_segun_sel(String id_cuenta) {
        try {
            Calendar calendar_final_mes_actual = Calendar.getInstance();
            // With start day 1 the month ends on its last day. Otherwise the end is the start day
            // of the following month, so the end bound equals the next period's first day.
            if (Variables_globales.DIA_MES_START == 1) {
                calendar_final_mes_actual.set(Calendar.DAY_OF_MONTH, calendar_final_mes_actual.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                calendar_final_mes_actual.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
                calendar_final_mes_actual.add(Calendar.MONTH, +1);
            }
            Calendar calendar_principio_mes_actual = Calendar.getInstance();
            calendar_principio_mes_actual.set(Calendar.DAY_OF_MONTH, Variables_globales.DIA_MES_START);
            // Before the start day, the period began last month. Example with start day 15: on the
            // 10th the range is the 15th of last month to the 15th of this month; on the 20th it
            // is the 15th of this month to the 15th of next month.
            if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < Variables_globales.DIA_MES_START) {
                calendar_principio_mes_actual.add(Calendar.MONTH, -1);
                calendar_final_mes_actual.add(Calendar.MONTH, -1);
            }

            Calendar calendar_principio_ano = Calendar.getInstance();
            calendar_principio_ano.set(Calendar.MONTH, 0);
            calendar_principio_ano.set(Calendar.DAY_OF_MONTH, 1);

            Calendar calendar_final_ano = Calendar.getInstance();
            calendar_final_ano.set(Calendar.MONTH, 11);
            // Month is set to December first, so getActualMaximum returns December's length and
            // the year range ends on its last day.
            calendar_final_ano.set(Calendar.DAY_OF_MONTH, calendar_final_ano.getActualMaximum(Calendar.DAY_OF_MONTH));;



            String fecha_final_mes = formatter.format(calendar_final_mes_actual.getTime());
            String fecha_principio_mes = formatter.format(calendar_principio_mes_actual.getTime());
            String fecha_principio_ano = formatter.format(calendar_principio_ano.getTime());
            String fecha_final_ano = formatter.format(calendar_final_ano.getTime());

            // The defaults are committed first. The overrides below reuse the same editor and
            // commit again after each change.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("fecha_ini_intr_movs", fecha_principio_mes);
            editor.putString("fecha_fin_intr_movs", fecha_final_mes);
            editor.putString("fecha_ini_estadisticas", fecha_principio_ano);
            editor.putString("fecha_fin_estadisticas", fecha_final_ano);
            editor.putString("fecha_ini_busqueda", fecha_principio_ano);
            editor.putString("fecha_fin_busqueda", fecha_final_ano);
            editor.putString("fecha_ini_csv", fecha_principio_ano);
            editor.putString("fecha_fin_csv", fecha_final_ano);
            editor.commit();

            //PARA GASTR E INGR
            String fecha_ini=bd.OPCIONS_obtener_campo("INTERVALO_AUTO_GASTR_INGR",id_cuenta,"op_dato1_str","ComptesActivity_6");
            if (!fecha_ini.equals("")){
                String fecha_fin=bd.OPCIONS_obtener_campo("INTERVALO_AUTO_GASTR_INGR",id_cuenta,"op_dato2_str","ComptesActivity_7");
                editor.putString("fecha_ini_intr_movs", fecha_ini);
                editor.putString("fecha_fin_intr_movs", fecha_fin);
                editor.commit();
            }
            //PARA ESTADISTICAS
            fecha_ini=bd.OPCIONS_obtener_campo("INTERVALO_AUTO_ESTADISTICAS",id_cuenta,"op_dato1_str","ComptesActivity_8");
            if (!fecha_ini.equals("")){
                String fecha_fin=bd.OPCIONS_obtener_campo("INTERVALO_AUTO_ESTADISTICAS",id_cuenta,"op_dato2_str","ComptesActivity_9");
                editor.putString("fecha_ini_estadisticas", fecha_ini);
                editor.putString("fecha_fin_estadisticas", fecha_fin);
                editor.commit();
            }

            //PARA CONSULTAS CSV
            fecha_ini=bd.OPCIONS_obtener_campo("INTERVALO_AUTO_CSV",id_cuenta,"op_dato1_str","ComptesActivity_10");
            if (!fecha_ini.equals("")){
                String fecha_fin=bd.OPCIONS_obtener_campo("INTERVALO_AUTO_CSV",id_cuenta,"op_dato2_str","ComptesActivity_11");
                editor.putString("fecha_ini_csv", fecha_ini);
                editor.putString("fecha_fin_csv", fecha_fin);
                editor.commit();
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "PONER_INTERVALOR_Fechas_segun_sel ", contexto_general);
        }
    }

    /**
     * Syncs the drawer toggle's icon state after the activity state is restored. The toggle is
     * null when the drawer was not set up.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            if (mDrawerToggle != null) {
                mDrawerToggle.syncState();
            }
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
        }
    }

    /**
     * The add item opens the account editor. Any other item goes first to the drawer toggle, which
     * consumes taps on the app icon. action_settings is consumed with no action, and anything else
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_actionBar_anadir){
            Intent intent = new Intent(contexto_general, Comptes_Editar_Activity.class);
            startActivity(intent);
            return super.onOptionsItemSelected(item);
        } else {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.action_settings:
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs at most once per calendar year, tracked in saldo_ini_ult_comprobacion; the default -1
     * makes the first run always check. Each account with no initial balance row for the current
     * year gets one equal to its final balance on 31 December of the previous year. Example: an
     * account ending last year at 150.5 gets "150.5" stored for this year; an account ending at 0
     * gets no row.
     */
    private void SALDOS_INICIALES_COMPROBAR (){
        Cursor cursor_comptes = null;
        Cursor cursor_aux=null;
        try {
            Calendar fecha_actual = Calendar.getInstance();
            int ano_actual = fecha_actual.get(Calendar.YEAR);
            int ano_ant = ano_actual - 1;

            SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
            int ano_ult_comprobacion = settings.getInt("saldo_ini_ult_comprobacion", -1);

            if (ano_actual != ano_ult_comprobacion){
                cursor_comptes = bd.COMPTES_obtener_todas("","",true, "","","");
                if (cursor_comptes != null) {
                    if (cursor_comptes.moveToFirst() && cursor_comptes.getCount() > 0) {
                        while (!cursor_comptes.isAfterLast()) {
                            String id_cuenta=cursor_comptes.getString(cursor_comptes.getColumnIndex("_id"));
                            String nombre_cuenta=cursor_comptes.getString(cursor_comptes.getColumnIndex("nombre"));

                            // An empty result for the current year is what triggers the
                            // carry-over. Accounts that already have a row for this year are left
                            // unchanged.
                            cursor_aux=bd.SALDOS_INICIALES_obtener_especificado(id_cuenta,Integer.toString(ano_actual),"");
                            if (cursor_aux!=null){
                                if (!cursor_aux.moveToFirst() || cursor_aux.getCount()==0){
                                    //NO TIENE DATOS DE ESTE ANO
                                    //COGEMOS TODOS LOS DE HASTA EL ANO ANTERIOR (Y SI NO TIENE ANTERIORES ES 0)
                                    Calendar fecha_fin = Calendar.getInstance();
                                    fecha_fin.set(Calendar.YEAR,ano_ant);
                                    fecha_fin.set(Calendar.MONTH,11);
                                    fecha_fin.set(Calendar.DAY_OF_MONTH,31);
                                    double saldo =  bd.SALDOS_INICIALES_obtener_saldo_a_fecha("COMPTES_ACTIVITY", fecha_fin,null,"FINAL",id_cuenta,"");
                                    Log.d(TAG,"NO TIENE DATOS DEL ANO ACTUAL DE LA CUETAN "+nombre_cuenta+" SU SALDO SERIA "+saldo);
                                    if (saldo!=0){
                                        // Stored as a dot-decimal string, the form Double.toString
                                        // produces.
                                        String saldo_str=Double.toString(saldo);
                                        saldo_str=saldo_str.replace(",",".");
                                        bd.SALDOS_INICIALES_Insertar(id_cuenta,Integer.toString(ano_actual),saldo_str);
                                    }
                                }
                            }
                            cursor_comptes.moveToNext();
                        }
                    }
                }
                // The year stamp is written only after the loop completes, even when there are no
                // accounts. If an exception breaks the loop, the stamp stays old and the check
                // runs again on the next start.
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("saldo_ini_ult_comprobacion",ano_actual);
                editor.commit();
            }
            if (cursor_comptes!=null){
                cursor_comptes.close();
            }
            if (cursor_aux!=null){
                cursor_aux.close();
            }
        }catch (Exception r){
            // Cursors are closed on the error path too, before the error is logged.
            if (cursor_comptes!=null){
                cursor_comptes.close();
            }
            if (cursor_aux!=null){
                cursor_aux.close();
            }
            Mis_funciones.Registrar_error(TAG, r, "SALDOS_INICIALES_COMPROBAR", contexto_general);
        }
    }

            /**
             * Loads the grid in three steps. onPreExecute shows the waiting layout and clears
             * every list. doInBackground reads all accounts and sums balances per currency.
             * onPostExecute inflates one comptes_grid row per account and, when there is more than
             * one account, adds a block of totals.
             */
            private class CARGAR_GRID_COMPTES extends AsyncTask<String, Void, String> {
                double parte=0;
                /**
                 * Per-currency totals: lista_saldo_todas_currency at index k names the currency
                 * whose summed balance is lista_saldo_todas at index k.
                 */
                List<String> lista_saldo_todas_currency = new ArrayList<>();
                List<Double> lista_saldo_todas = new ArrayList<>();
                @Override
                protected void onPreExecute() {
                    try {
                        // Old rows are removed before the new load, so rows are never added twice.
                        grid_layout.removeAllViews();
                        layout_espera.setVisibility(View.VISIBLE);
                        layout_scrollview.setVisibility(View.GONE);
                        layout_leyenda.setVisibility(View.GONE);
                        layout_sin_cuentas.setVisibility(View.GONE);
                        lista_id.clear();
                        lista_nombre.clear();
                        lista_tipo.clear();
                        lista_saldo.clear();
                        lista_moneda.clear();
                        lista_moneda_pos.clear();
                        lista_cant_deudas.clear();
                        lista_cant_pres.clear();
                        lista_cant_compras.clear();
                        lista_cant_cupones.clear();
                        lista_cant_decimales.clear();
                        lista_mostrar_saldo.clear();
                        lista_cant_objetivos.clear();
                        lista_saldo_todas_currency.clear();
                        lista_saldo_todas.clear();
                        layout_activity_total.setVisibility(View.GONE);
                    } catch (Exception n) {
                        Mis_funciones.Registrar_error(TAG, n, "onPreExecute", contexto_general);
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    Cursor cursor = null;
                    try {
                        // Every account is read in cursor order, and that order becomes the order
                        // of the rows.
                        cursor = bd.COMPTES_obtener_todas("","",true, "TODAS","","COMPTES_1");
                        parte=0.2;
                        if (cursor != null && (cursor.moveToFirst() && cursor.getCount() > 0)) {
                            while (!cursor.isAfterLast()) {
                                parte=110;
                                String id_cuenta = cursor.getString(cursor.getColumnIndex("_id"));
                                lista_id.add(id_cuenta);
                                lista_nombre.add(cursor.getString(cursor.getColumnIndex("nombre")));
                                lista_tipo.add(cursor.getString(cursor.getColumnIndex("compt_tipo_compte")));
                                String moneda=cursor.getString(cursor.getColumnIndex("moneda"));
                                String moneda_pos=cursor.getString(cursor.getColumnIndex("posicion_moneda"));
                                // A null currency position becomes 0. onPostExecute shows the
                                // symbol before the amount only for position 1, so 0 puts it
                                // after.
                                if (moneda_pos==null){moneda_pos="0";}
                                lista_moneda.add(moneda);
                                lista_moneda_pos.add(moneda_pos);
                                lista_cant_decimales.add(cursor.getString(cursor.getColumnIndex("compt_cant_decimales")));
                                String mostrar_saldo_fin = cursor.getString(cursor.getColumnIndex("compt_sec_saldo_fin"));
                                // A null display flag becomes 1, meaning the balance is shown. Any
                                // value other than empty or 1 stores 0.0 and keeps the account out
                                // of the currency totals.
                                if (mostrar_saldo_fin==null){mostrar_saldo_fin="1";}
                                lista_mostrar_saldo.add(mostrar_saldo_fin);
                                if (!mostrar_saldo_fin.equals("")&&!mostrar_saldo_fin.equals("1")) {
                                    lista_saldo.add(0.0);
                                }else{
                    String id_cuenta_act = cursor.getString(cursor.getColumnIndex("_id"));
                    Calendar fecha_actual = Calendar.getInstance();
                    // Final balance as of the current moment, computed by the database helper.
                    double saldo =  bd.SALDOS_INICIALES_obtener_saldo_a_fecha("COMPTES",fecha_actual,null,"FINAL",id_cuenta_act,"");
                        int k=0;
                        // Linear search for the account's currency among the totals found so far.
                        // Example: accounts with EUR 100, USD 50 and EUR -30 give currencies [EUR,
                        // USD] and totals [70, 50].
                        while (k < lista_saldo_todas_currency.size() && !lista_saldo_todas_currency.get(k).toString().equals(moneda)) {
                            k=k+1;
                        }
                        parte=111;
                        if (k>=lista_saldo_todas_currency.size()){
                            parte=112;
                            //ES LA PRIMERA CUENTA MONEDA
                            lista_saldo_todas.add(saldo);
                            lista_saldo_todas_currency.add(moneda);
                        }else{
                            parte=113;
                            double acumulado=lista_saldo_todas.get(k);
                            // Remove and add at the same index replace the total in place, keeping
                            // it aligned with its currency.
                            lista_saldo_todas.remove(k);
                            lista_saldo_todas.add(k,(acumulado + saldo));
                            //SUMAMOS
                        }

                    parte=114;
                    lista_saldo.add(saldo);
                }
                                try {
                                    // Count array order is debts, coupons, budgets, shopping
                                    // lists, goals, read from indexes 0 to 4. A parse failure is
                                    // logged and only stops filling the count lists for this
                                    // account.
                                    String[] cant_todo = Mis_funciones.CONTAR_DATOS_OBTENIDOS(contexto_general, bd, id_cuenta);
                                    lista_cant_deudas.add(Integer.parseInt(cant_todo[0]));
                                    lista_cant_cupones.add(Integer.parseInt(cant_todo[1]));
                                    lista_cant_pres.add(Integer.parseInt(cant_todo[2]));;
                                    lista_cant_compras.add(Integer.parseInt(cant_todo[3]));;
                                    lista_cant_objetivos.add(Integer.parseInt(cant_todo[4]));
                                }catch(Exception o){
                                    Mis_funciones.Registrar_error(TAG, o, "ERROR AL CALCULAR EXTRAS COMPTESACTIVITY", contexto_general);
                                }
                    parte=119;
                    // Advances the cursor whether or not the count lookup failed, so the loop
                    // always ends at isAfterLast.
                    cursor.moveToNext();
                }
            }
            parte=60;
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "doInBackground parte=" + parte,contexto_general);
        }if (cursor!=null){
                        cursor.close();
                    }
            // The result is not used; onPostExecute reads the lists instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            double parte=0;
            try {
                layout_espera.setVisibility(View.GONE);
                // An empty lista_id, either because there are no accounts or because the read
                // failed, shows the no-accounts layout with its demonstration and restore buttons.
                if (lista_id.size() > 0) {
                    layout_sin_cuentas.setVisibility(View.GONE);
                    layout_scrollview.setVisibility(View.VISIBLE);
                    layout_leyenda.setVisibility(View.VISIBLE);
                } else {
                    layout_scrollview.setVisibility(View.GONE);
                    layout_leyenda.setVisibility(View.GONE);
                    layout_sin_cuentas.setVisibility(View.VISIBLE);
                }
                parte=1;
                for (int i = 0; i < lista_id.size(); i++) {
                    String moneda_despues="";
                    String moneda_antes="";
                    // Position 1 puts the currency symbol before the amount; any other value puts
                    // it after the amount.
                    if(lista_moneda_pos.get(i).toString().equals("1")){
                        moneda_antes=lista_moneda.get(i).toString();}
                    else
                    {
                        moneda_despues=lista_moneda.get(i).toString();
                    }
                    LinearLayout item;
                    // Inflated without attaching, then added at the end of the loop even when
                    // filling it failed, so every account still gets a row.
                    item = (LinearLayout) inflater.inflate(R.layout.comptes_grid, grid_layout, false);
                    try{
                        final String id_cuenta = lista_id.get(i).toString();
                        LinearLayout layout_fila = (LinearLayout) item.findViewById(R.id.ComptesGrid_colFila);
                        parte=2;
                        // Tapping a row highlights it yellow and tries to open the account. A
                        // cancel or a wrong password reloads the grid, which rebuilds the rows
                        // without the highlight.
                        item.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                item.setBackgroundColor(contexto_general.getResources().getColor(R.color.yellow_gradientS));
                                COMPROBAR_Si_puede_entrar(id_cuenta, password_dialog);
                            }
                        });
                        //TIPO DE CUENTA = COLOR DE FONDO
                        if (lista_tipo.get(i).toString().equals("1")){
                            layout_fila.setBackgroundResource(R.drawable.border_para_tabla_doble_blau);
                        }else{
                            layout_fila.setBackgroundResource(R.drawable.border_para_tabla_doble_vermell);
                        }
                        //NOMBRE DE LA CUENTA
                        TextView TextView_nombre = (TextView) item.findViewById(R.id.ComptesGrid_colNombre);
                        TextView_nombre.setText(lista_nombre.get(i).toString());
                        parte=4;
                        //SALDO ACTUAL
                        TextView TextView_saldo = (TextView) item.findViewById(R.id.ComptesGrid_colSaldoFin);
                        parte=4.1;
                        // Display flag 0 shows three dashes instead of the amount.
                        if (lista_mostrar_saldo.get(i).toString().equals("0")){
                            TextView_saldo.setText("---");
                        }else {
                            try {
                                parte=4.2;
                                // Defaults to 2 decimals when compt_cant_decimales does not parse,
                                // for example when it is null.
                                int cantidad_decimales=2;
                                try{
                                    cantidad_decimales=Integer.parseInt(lista_cant_decimales.get(i));
                                }catch(Exception o){
                                    Mis_funciones.Registrar_error(TAG, o, "ERROR AL CALCULAR SALDO COMPTESACTIVITY parte=" + parte, contexto_general);
                                }
                                parte=4.3;
                                TextView_saldo.setText(moneda_antes + Mis_funciones.Redondear_visual(lista_saldo.get(i), cantidad_decimales) + moneda_despues);
                                parte=4.4;
                                // Only positive balances are green; zero and negative balances are
                                // red.
                                if (Double.parseDouble(lista_saldo.get(i).toString()) > 0) {
                                    TextView_saldo.setTextColor(getResources().getColor(R.color.green_gradientE));
                                } else {
                                    TextView_saldo.setTextColor(getResources().getColor(R.color.red_gradientE));
                                }
                            } catch (Exception e) {
                                Mis_funciones.Registrar_error(TAG, e, "ERROR AL CALCULAR SALDO COMPTESACTIVITY parte=" + parte, contexto_general);
                                // Fallback shows the raw double unformatted if rounding or
                                // colouring failed.
                                TextView_saldo.setText(lista_saldo.get(i).toString());
                            }
                        }
                        // Counts are read here for this row. Each counter above 0 shows its
                        // number; a counter of 0 hides both its icon and its text.
                        String [] cant_todo= Mis_funciones.CONTAR_DATOS_OBTENIDOS(contexto_general,bd,id_cuenta);
                        TextView TextView_cant_deudas = (TextView) item.findViewById(R.id.ComptesGrid_cant_deudas);
                        if (Integer.parseInt(cant_todo[0])>0) {
                            TextView_cant_deudas.setText(cant_todo[0]);
                        }else{
                            TextView_cant_deudas.setText("-");
                            ImageView ImageView_cant_deudas = (ImageView) item.findViewById(R.id.ComptesGrid_imagen_cant_deudas);
                            ImageView_cant_deudas.setVisibility(View.GONE);
                            TextView_cant_deudas.setVisibility(View.GONE);
                        }
                        parte=6;
                        TextView TextView_cant_cupones = (TextView) item.findViewById(R.id.ComptesGrid_cant_cupones);
                        if (Integer.parseInt(cant_todo[1])>0) {
                            TextView_cant_cupones.setText(cant_todo[1]);
                        }else{
                            ImageView ImageView_cant_cupones = (ImageView) item.findViewById(R.id.ComptesGrid_imagen_cant_cupones);
                            ImageView_cant_cupones.setVisibility(View.GONE);
                            TextView_cant_cupones.setText("-");
                            TextView_cant_cupones.setVisibility(View.GONE);
                        }
                        TextView TextView_cant_lista_compras = (TextView) item.findViewById(R.id.ComptesGrid_cant_lista_compras);
                        if (Integer.parseInt(cant_todo[3])>0) {
                            TextView_cant_lista_compras.setText(cant_todo[3]);
                        }else{
                            TextView_cant_lista_compras.setText("-");
                            ImageView ImageView_cant_compras = (ImageView) item.findViewById(R.id.ComptesGrid_imagen_cant_lista_compras);
                            ImageView_cant_compras.setVisibility(View.GONE);
                            TextView_cant_lista_compras.setVisibility(View.GONE);
                        }
                        TextView TextView_cant_presupuestos = (TextView) item.findViewById(R.id.ComptesGrid_cant_presupuestos);
                        if (Integer.parseInt(cant_todo[2])>0) {
                            TextView_cant_presupuestos.setText(cant_todo[2]);
                        }else{
                            TextView_cant_presupuestos.setText("-");
                            ImageView ImageView_cant_presupuestos = (ImageView) item.findViewById(R.id.ComptesGrid_imagen_cant_presupuestos);
                            ImageView_cant_presupuestos.setVisibility(View.GONE);
                            TextView_cant_presupuestos.setVisibility(View.GONE);
                        }
                        TextView TextView_cant_objetivos = (TextView) item.findViewById(R.id.ComptesGrid_cant_objetivos);
                        if (Integer.parseInt(cant_todo[4])>0) {
                            TextView_cant_objetivos.setText(cant_todo[4]);
                        }else{
                            TextView_cant_objetivos.setText("-");
                            ImageView ImageView_cant_objetivos = (ImageView) item.findViewById(R.id.ComptesGrid_imagen_cant_objetivos);
                            ImageView_cant_objetivos.setVisibility(View.GONE);
                            TextView_cant_objetivos.setVisibility(View.GONE);
                        }
                        parte=90;
                    }catch(Exception r){
                        Mis_funciones.Registrar_error(TAG, r, "onPostExecute 1 parte=" + parte, contexto_general);
                    }
                    grid_layout.addView(item);
                }
                // Totals are shown only for more than one account and at least one summed
                // currency. When every account hides its balance, no currency is summed and the
                // block stays hidden.
                if (lista_id.size()>1 && lista_saldo_todas.size()>0){
                    parte=100;
                    // Cleared before rebuilding, since this layout is filled on each load.
                    layout_activity_total.removeAllViews();
                    TextView tv_saldo_encabezado = new TextView(contexto_general);
                    tv_saldo_encabezado.setText(contexto_general.getResources().getString(R.string.GENERAL_Saldo_final));
                    tv_saldo_encabezado.setTextSize(16);
                    Font.FONT_LLETRA_PETITA_MACA.apply(contexto_general, tv_saldo_encabezado);
                    tv_saldo_encabezado.setTextColor(Variables_globales.color_letra_defecto);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_saldo_encabezado.setLayoutParams(params);
                    layout_activity_total.addView(tv_saldo_encabezado);
                    for (int j=0; j<lista_saldo_todas.size();j++) {
                        parte=101;
                        LinearLayout layout_horizontal = new LinearLayout(contexto_general);
                        layout_horizontal.setLayoutParams(params);
                        layout_horizontal.setOrientation(LinearLayout.HORIZONTAL);
                        layout_activity_total.addView(layout_horizontal);
                        parte=102;
                        double saldo_total = lista_saldo_todas.get(j);
                        String moneda_aux = lista_saldo_todas_currency.get(j).toString();
                        TextView tv_saldo = new TextView(contexto_general);
                        // Totals are rounded to 0 decimals, whatever each account's own decimal
                        // setting.
                        tv_saldo.setText(Mis_funciones.Redondear_visual(saldo_total, 0));
                        Font.FONT_LLETRA_PETITA_MACA.apply(contexto_general, tv_saldo);
                        // Positive totals are green; zero and negative totals are red.
                        if (saldo_total > 0) {
                            tv_saldo.setTextColor(getResources().getColor(R.color.green_gradientE));
                        } else {
                            tv_saldo.setTextColor(getResources().getColor(R.color.red_gradientS));
                        }
                        tv_saldo.setTextSize(12);
                        layout_horizontal.addView(tv_saldo);
                        parte=103;
                        TextView tv_saldo_currency = new TextView(contexto_general);
                        tv_saldo_currency.setText(moneda_aux);
                        if (saldo_total > 0) {
                            tv_saldo_currency.setTextColor(getResources().getColor(R.color.green_gradientE));
                        } else {
                            tv_saldo_currency.setTextColor(getResources().getColor(R.color.red_gradientS));
                        }
                        tv_saldo_currency.setTextSize(12);
                        Font.FONT_LLETRA_PETITA_MACA.apply(contexto_general, tv_saldo_currency);
                        layout_horizontal.addView(tv_saldo_currency);
                    }

                    layout_activity_total.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                Mis_funciones.Registrar_error(TAG, e, "onPostExecute parte=" + parte, contexto_general);
            }

        }
    }

    /**
     * Creates the demonstration account off the UI thread behind a progress dialog, then reloads
     * the grid so the new account appears.
     */
    public class CREAR_CUENTA_DE_PRUEBA extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_espera = ProgressDialog.show(ComptesActivity.this, "",
                    getResources().getString(R.string.GENERAL_Cargando_espere), true);
            dialog_espera.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                Mis_funciones.CREAR_CUENTA_DEMOSTRACION(bd, contexto_general);
            }catch (Exception e) {
                Mis_funciones.Registrar_error(TAG, e, "CREAR_CUENTA_DE_PRUEBA ", contexto_general);
            }
            return null;
        }

        protected void onPostExecute(String bitmap) {
            try {
                if (dialog_espera!=null){
                    dialog_espera.dismiss();
                }
                // Reloads the grid after the dialog closes. This also runs when creation failed,
                // in which case the list is simply read again.
                new CARGAR_GRID_COMPTES().execute("");
            } catch (Exception e) {
                Mis_funciones.Registrar_error(TAG, e, "DESCARGAR_DIRECCION_CLICADA onPostExecute ", contexto_general);
            }
        }
    }
}
