/*
 * Lets the user choose how backups are made (local, online, manual or Dropbox) and saves that
 * choice as the BACKUP_METODO option in DatabaseClass. On create and on each resume,
 * CHECKEAR_METODO_SEGUN_BD reads the stored method, ticks the matching radio button and shows the
 * Wi-Fi checkbox that belongs to it. The next button turns the radio state into a method name and
 * writes a 20-slot string array through OPCIONS_Insercion, makes a backup with Crear_backup_en_sd,
 * then closes. The online method instead hands off to Login_screen. Dropbox without a linked
 * session starts OAuth2, and onResume completes it when entrar_on_resume_dropbox is set.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.Calendar;

public class Backups_admin extends Activity {
    /**
     * Origin screen name taken from the INTENT_ORIGEN extra and passed on unchanged to
     * Login_screen; it stays empty when the intent has no extras.
     */
    String ventana_origen = "";
    /**
     * Only created on the online path; onResume, onPause and the next button's error handler all
     * dismiss it, so it never outlives the hand-off.
     */
    ProgressDialog dialog_espera = null;
    private String TAG = "MoneyMe_Back_Admin";
    //noinspection FieldCanBeLocal
    Button boton_siguiente,Button_dropbox_logout;
    RadioButton radio_local, radio_online, radio_manual, radio_dropbox;
    DatabaseClass bd;
    Context contexto_general;
    CheckBox check_solo_wifi,check_solo_wifi_dropbox,check_upload_attached;
    /**
     * backup_metodo is set from the stored option in CHECKEAR_METODO_SEGUN_BD and again from the
     * radio state when next is pressed; package_name decides whether Dropbox is offered at all.
     */
    String backup_metodo,package_name;
    /**
     * Set only when next is pressed with Dropbox chosen, so onResume completes authentication only
     * for a flow this screen started; cleared after each attempt.
     */
    boolean entrar_on_resume_dropbox=false;
    TextView TextView_dropbox_email_registrado;
    LinearLayout Layout_dropbox_detalles_cuenta,layout_dropbox;
    // DROPBOX
    private DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Mirrors whether the Dropbox session is linked, and decides whether next starts OAuth2 or
     * saves the Dropbox choice at once.
     */
    private boolean mLoggedIn=false;
    /**
     * Saved in slot 3 of the option array; loaded only when the stored method is DROPBOX, and set
     * to "???" when the account lookup fails.
     */
    String dropbox_email = "";

    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so the layout inflates
            // with it, which is why the database is opened first.
            bd = new DatabaseClass(this);
            Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.backups_admin);
            contexto_general = getApplicationContext();
            // DROPBOX:
            Bundle extras = getIntent().getExtras();
            if (extras != null) {ventana_origen = extras.getString("INTENT_ORIGEN");}
            // Its linked state is checked at the end of onCreate to set mLoggedIn.
            AndroidAuthSession session = Mis_funciones.Dropbox_buildSession(this);
            mApi = new DropboxAPI<AndroidAuthSession>(session);
            package_name = contexto_general.getPackageName();

            radio_local = (RadioButton) findViewById(R.id.Backups_admin_radioButtonLocal);
            radio_online = (RadioButton) findViewById(R.id.Backups_admin_radioButtonOnline);
            radio_manual = (RadioButton) findViewById(R.id.Backups_admin_radioButtonManual);
            radio_dropbox = (RadioButton) findViewById(R.id.Backups_admin_radioButtonDropbox);
            boton_siguiente = (Button) findViewById(R.id.Backups_admin_boton_sig);
            check_solo_wifi = (CheckBox) findViewById(R.id.Backups_admin_check_modo_subida);
            check_solo_wifi_dropbox = (CheckBox) findViewById(R.id.Backups_admin_check_modo_subida_dropbox);
            check_upload_attached = (CheckBox) findViewById(R.id.Backups_admin_check_upload_attached);
            check_solo_wifi.setChecked(true); // por defecto es true ya que es wifi
            check_solo_wifi_dropbox.setChecked(true); // por defecto es true ya que es wifi
            check_upload_attached.setChecked(true); // por defecto es true
            // Hidden here, yet for ONLINE its checked state is still loaded from op_dato2_real and
            // sent to Login_screen as UPLOAD_ATTACHED.
            check_upload_attached.setVisibility(View.GONE);

            TextView TextView_titol = (TextView) findViewById(R.id.Backups_restaurar_titul);
            Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titol);

            TextView_dropbox_email_registrado = (TextView) findViewById(R.id.Backups_admin_dropbox_email_registrado);
            Layout_dropbox_detalles_cuenta = (LinearLayout) findViewById(R.id.Backups_admin_dropbox_linearLayout_account);
            Button_dropbox_logout = (Button) findViewById(R.id.Backups_admin_dropbox_boton_logout);

            layout_dropbox = (LinearLayout) findViewById(R.id.Backups_admin_layout_dropbox);
            entrar_on_resume_dropbox = false;

            // For this package the whole Dropbox section is hidden, and DROPBOX is forced to LOCAL
            // both when reading the option and when pressing next.
            if (package_name.equals("ccp.paquet_pagat")) {
                layout_dropbox.setVisibility(View.GONE);
            }

            // Runtime permissions
            int writePermission = 0;
            if (ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {writePermission = 1;}
            // The request is asynchronous, so the rest of onCreate runs before the user answers.
            if (writePermission == 0) {ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE );}
            // permitAll lifts the main-thread checks, so the blocking network call
            // mApi.accountInfo in onResume is not stopped by StrictMode.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);



            // Must run after all views are found and package_name is set, since it reads the
            // package and changes radios, checkboxes and the account layout.
            CHECKEAR_METODO_SEGUN_BD();


            // FIN:
            if (mApi.getSession().isLinked()) {
                mLoggedIn = true;
            } else {
                mLoggedIn = false;
            }

        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
        }


        // DROPBOX:
        Button_dropbox_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Logout clears the stored keys, resets the option to LOCAL with only slots 0
                    // and 1 filled, and unlinks the session; the radios are not changed until
                    // CHECKEAR_METODO_SEGUN_BD runs on the next resume.
                    Mis_funciones.Dropbox_clearKeys(contexto_general);
                    // Option array layout used throughout: slot 0 is the option key, 1 the method,
                    // 2 the upload mode ("0" Wi-Fi only, "1" Wi-Fi and mobile data), 3 the Dropbox
                    // email; unused slots stay null.
                    String[] datos = new String[20];
                    datos[0] = "BACKUP_METODO";
                    datos[1] = "LOCAL";
                    bd.OPCIONS_Insercion(datos, true, contexto_general);
                    AndroidAuthSession session = mApi.getSession();
                    session.unlink();
                    mLoggedIn = false;
                    Layout_dropbox_detalles_cuenta.setVisibility(View.GONE);
                } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Button_dropbox_logout onclick ", contexto_general);}
            }
        });
        // FIN:
        radio_local.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each radio listener checks itself and clears the other three by hand, then
                // refreshes which Wi-Fi checkbox is visible.
                radio_local.setChecked(true);
                radio_online.setChecked(false);
                radio_manual.setChecked(false);
                radio_dropbox.setChecked(false);
                RADIO_BUTTONS_Ver_componentes_segun_sel();
            }
        });
        radio_online.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radio_local.setChecked(false);
                radio_online.setChecked(true);
                radio_manual.setChecked(false);
                radio_dropbox.setChecked(false);
                RADIO_BUTTONS_Ver_componentes_segun_sel();
            }
        });
        radio_manual.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radio_local.setChecked(false);
                radio_online.setChecked(false);
                radio_manual.setChecked(true);
                radio_dropbox.setChecked(false);
                RADIO_BUTTONS_Ver_componentes_segun_sel();
            }
        });
        radio_dropbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radio_local.setChecked(false);
                radio_online.setChecked(false);
                radio_manual.setChecked(false);
                radio_dropbox.setChecked(true);
                RADIO_BUTTONS_Ver_componentes_segun_sel();
            }
        });

        boton_siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // DROPBOX:
                    if (radio_online.isChecked()) {backup_metodo = "ONLINE";
                    } else if (radio_manual.isChecked()) {backup_metodo = "MANUAL";
                    } else if (radio_dropbox.isChecked()) {backup_metodo = "DROPBOX";
                    } else {backup_metodo = "LOCAL";}
                    Log.d(TAG,"BACKUP METODO="+backup_metodo+" radio_dropbox="+radio_dropbox.isChecked());
                    // Same package rule as in CHECKEAR_METODO_SEGUN_BD, so the Dropbox branch
                    // below is never reached for that package.
                    if (package_name.equals("ccp.paquet_pagat") && backup_metodo.equals("DROPBOX")) {backup_metodo = "LOCAL";}
                    Log.d(TAG,"BACKUP METODO ESCOGIDO="+backup_metodo);
                    // Choosing any other method drops the stored Dropbox login, so returning to
                    // Dropbox later needs a fresh OAuth2 flow.
                    if (!backup_metodo.equals("DROPBOX")) {Mis_funciones.Dropbox_clearKeys(contexto_general);}
                    // FIN:
                    if (backup_metodo.equals("ONLINE")) {
                        // The online path writes no option here; it shows the wait dialog and
                        // passes the origin, upload mode and attachment flag to Login_screen, then
                        // finishes.
                        dialog_espera = ProgressDialog.show(Backups_admin.this, "", getResources().getString(R.string.GENERAL_Cargando_espere), true);
                        dialog_espera.setIndeterminate(true);
                        Intent myIntent = new Intent(getApplicationContext(), Login_screen.class);
                        myIntent.putExtra("INTENT_ORIGEN", ventana_origen);
                        if (check_solo_wifi.isChecked()) {myIntent.putExtra("MODO_SUBIDA", "0");    // Sólo wifi
                        } else {myIntent.putExtra("MODO_SUBIDA", "1");} // Wifi y datos móviles
                        // GESTOR ADJUNTOS:
                        if (check_upload_attached.isChecked()) {myIntent.putExtra("UPLOAD_ATTACHED", "1");
                        } else {myIntent.putExtra("UPLOAD_ATTACHED", "0");}
                        // --
                        startActivity(myIntent);
                        finish();
                    } else if (backup_metodo.equals("DROPBOX")) {
                        // DROPBOX:
                        entrar_on_resume_dropbox=true;
                        // Without a session, OAuth2 leaves this screen for the Dropbox flow, and
                        // onResume saves the choice once it succeeds; with a session the choice is
                        // saved at once using dropbox_email, which is still empty unless the
                        // stored method was already DROPBOX.
                        if (!mLoggedIn) {
                            mApi.getSession().startOAuth2Authentication(Backups_admin.this);
                        } else {
                            String[] datos = new String[20];
                            datos[0] = "BACKUP_METODO";
                            datos[1] = backup_metodo;
                            if (check_solo_wifi_dropbox.isChecked()) {datos[2] = "0"; // Sólo wifi
                            } else {datos[2] = "1";} // Wifi y datos móviles
                            datos[3] = dropbox_email;
                            bd.OPCIONS_Insercion(datos, true, view.getContext());
                            // The second argument is true only for MANUAL, so Dropbox, like LOCAL,
                            // passes false.
                            Mis_funciones.Crear_backup_en_sd(view.getContext(), false);
                            finish();
                        }
                        // FIN:
                    } else {
                        String[] datos = new String[20];
                        datos[0] = "BACKUP_METODO";
                        datos[1] = backup_metodo;
                        bd.OPCIONS_Insercion(datos, true, view.getContext());
                        if (backup_metodo.equals("MANUAL")) {Mis_funciones.Crear_backup_en_sd(view.getContext(), true);}
                        else {Mis_funciones.Crear_backup_en_sd(view.getContext(), false);}
                        // Only LOCAL shows the explanation toast; MANUAL and LOCAL otherwise
                        // follow the same save-backup-finish path.
                        if (backup_metodo.equals("LOCAL")) {Toast.makeText(view.getContext(), R.string.Backups_admin_backups_local_next_explicacion, Toast.LENGTH_LONG).show();}

                        finish();
                    }
                } catch (Exception e) {
                    Mis_funciones.Registrar_error(TAG, e, "OnClick siguiente ", contexto_general);
                    // Keeps a wait dialog from staying on screen when the online hand-off throws.
                    if (dialog_espera!=null) {dialog_espera.dismiss();}
                }
            }
        });

    }

    private void CHECKEAR_METODO_SEGUN_BD() {
        // parte records how far the method got (1 to 4), so the logged error shows which section
        // failed.
        double parte=1;
        try {
        // FICA LOS CHECK DE QUIN METODO HAY ESCOGIDO
        Layout_dropbox_detalles_cuenta.setVisibility(View.GONE);
        backup_metodo = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_str","Backups_admin_1");
        // An empty stored method means the option row has no value yet; defaults are written and
        // the field is read again.
        if (backup_metodo.equals("")) {bd.OPCIONS_Backup_defecto();backup_metodo = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_str","Backups_admin_2");}

        if (package_name.equals("ccp.paquet_pagat") && backup_metodo.equals("DROPBOX")) {backup_metodo = "LOCAL";}
            parte=2;
        // Both Wi-Fi checkboxes start hidden and only the one for the stored method is shown,
        // matching RADIO_BUTTONS_Ver_componentes_segun_sel.
        check_solo_wifi_dropbox.setVisibility(View.GONE);
        check_solo_wifi.setVisibility(View.GONE);
        if (backup_metodo.equals("LOCAL")) {radio_local.setChecked(true);radio_online.setChecked(false);radio_manual.setChecked(false);radio_dropbox.setChecked(false);
        } else if (backup_metodo.equals("DROPBOX")) {check_solo_wifi_dropbox.setVisibility(View.VISIBLE);radio_local.setChecked(false);radio_online.setChecked(false);radio_manual.setChecked(false);radio_dropbox.setChecked(true);
                dropbox_email = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato2_str","Backups_admin_4");
                // op_dato1_real "1" means Wi-Fi and mobile data, so the box is unchecked; any
                // other value, including empty, leaves it checked, the reverse of how slot 2 is
                // written.
                if (bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_real","Backups_admin_3").equals("1")) {check_solo_wifi_dropbox.setChecked(false);} else {check_solo_wifi_dropbox.setChecked(true);}
                TextView_dropbox_email_registrado.setText(dropbox_email);
                Layout_dropbox_detalles_cuenta.setVisibility(View.VISIBLE);
        } else if (backup_metodo.equals("ONLINE")) { parte=3; check_solo_wifi.setVisibility(View.VISIBLE); radio_local.setChecked(false);radio_online.setChecked(true);radio_manual.setChecked(false);radio_dropbox.setChecked(false);
                if (bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_real","Backups_admin_3").equals("1")) {check_solo_wifi.setChecked(false);} else {check_solo_wifi.setChecked(true);}
            // GESTOR ADJUNTOS
            String upload_attached = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato2_real","Backups_admin_4");
            // Any value but "1", including null, unchecks the attachment box.
            if (upload_attached!=null && upload_attached.equals("1")) {check_upload_attached.setChecked(true);} else {check_upload_attached.setChecked(false);}
            // --
        } else {parte=4; radio_local.setChecked(false);radio_online.setChecked(false);radio_manual.setChecked(true);radio_dropbox.setChecked(false);}
            // FIN FICA CHECK
        } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Checkear metodo parte="+parte, contexto_general);}

    }

    protected void onResume()
    {
        try {

        super.onResume();
        // Closes the wait dialog left from the online hand-off when the user comes back.
        if (dialog_espera!=null) {dialog_espera.dismiss();}

        Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
        // When the activity check passes, the radios are reloaded from the database; this also
        // runs on return from the Dropbox flow, before authentication is completed below.
        if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)) {
            Variables_globales.fecha_activo = Calendar.getInstance();
            CHECKEAR_METODO_SEGUN_BD();
        }
            // DROPBOX:
            if (entrar_on_resume_dropbox && mApi!= null && mApi.getSession().authenticationSuccessful()) {
                try {
                    AndroidAuthSession session = mApi.getSession();
                    // MANDATORY call to complete auth.
                    // Sets the access token on the session
                    try {
                        session.finishAuthentication();
                        // Stored only after finishAuthentication, so the saved keys hold the new
                        // token.
                        Mis_funciones.Dropbox_storeAuth(session, contexto_general);
                        mLoggedIn = true;

                        // Placeholder kept if the account request throws, so the option is still
                        // saved with an email slot filled.
                        dropbox_email = "???";
                        try {dropbox_email = mApi.accountInfo().email;} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnResume DROPBOX get email", contexto_general);}

                        String[] datos = new String[20];
                        datos[0] = "BACKUP_METODO";
                        datos[1] = "DROPBOX";
                        if (check_solo_wifi_dropbox.isChecked()) {
                            // Sólo wifi
                            datos[2] = "0";
                        } else {
                            // Wifi y datos móviles
                            datos[2] = "1";
                        }
                        datos[3] = dropbox_email;
                        bd.OPCIONS_Insercion(datos, true, contexto_general);
                        // On success the Dropbox choice is saved with the current Wi-Fi checkbox
                        // state, a first backup is made and the screen closes.
                        Mis_funciones.Crear_backup_en_sd(contexto_general, false);
                        Toast.makeText(contexto_general, R.string.Backups_admin_backups_metodos_dropbox_hecho, Toast.LENGTH_LONG).show();
                        // Clearing mApi makes the null check above skip this block on any later
                        // resume.
                        mApi = null;
                        finish();
                    }
                    catch (IllegalStateException e) {
                        Mis_funciones.Registrar_error(TAG, e, "Dropbox error authenticating", contexto_general);
                    }
                } catch (IllegalStateException e) {Log.d(TAG,"DROPBOX: Error authenticating");}
                // Reset even when authentication throws, so later resumes do not try again without
                // a new press of next.
                entrar_on_resume_dropbox=false; // para que no vuelva a entrar
            }
            // FIN:
        } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);}

    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // The database is closed here and again in onDestroy when not null.
        bd.close();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (bd!= null) {
            bd.close();
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        if (dialog_espera!=null) {dialog_espera.dismiss();}
    }

    private void RADIO_BUTTONS_Ver_componentes_segun_sel() {
        try {
            // Visibility follows the current radio state; the hidden attachment checkbox is left
            // untouched.
            if (radio_online.isChecked()) {check_solo_wifi.setVisibility(View.VISIBLE);} else{ check_solo_wifi.setVisibility(View.GONE);}
            // DROPBOX:
            if (radio_dropbox.isChecked()) {check_solo_wifi_dropbox.setVisibility(View.VISIBLE);} else{ check_solo_wifi_dropbox.setVisibility(View.GONE);}
            // FIN:
        } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "RADIO_BUTTONS_Ver_componentes_segun_sel", contexto_general);}

    }
}
