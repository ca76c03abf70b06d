/*
 * Creates a new account or edits an existing one. With no ID_EDITAR extra the form starts blank
 * with defaults based on the device locale. Otherwise INICIALIZAR loads the account row and its
 * per-account options from DatabaseClass into the widgets, and it does this on every onResume. The
 * validate button and the action-bar accept item both check the name, and on insert also its
 * uniqueness, then may ask to confirm a new password. After that, Insertar_modificar_cuenta packs
 * the widgets into a 20-slot string array, writes it with its options, and returns to
 * ComptesActivity. The fields insertar, tipo_cuenta, tenia_password and primera_vez are set while
 * loading and read by the listeners and the save path. If a DATOS_PRIMERA_SYNC flag was set before
 * an existing account was opened, onResume starts a file task and a full sync behind a progress
 * dialog, then goes back to Menu_Activity.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity behind the account form. It owns one DatabaseClass and at most one open Cursor, and
 * onDestroy closes both.
 */
public class Comptes_Editar_Activity extends Activity {

	/**
	 * Application context, assigned partway through onCreate. Until then it is null, so an
	 * exception thrown while the theme is applied is logged with a null context.
	 */
	Context contexto_general;
	DatabaseClass bd;
	LayoutInflater inflater;
	/**
	 * Stays null during an insert until COMPTES_insertarCompte returns the new id. The rest of the
	 * save path then uses that id for the initial balance, the defaults and every option row.
	 */
	String id_cuenta_editar; // Cuenta que se está editando
	/**
	 * Account row from COMPTES_Obtenir_dades. INICIALIZAR closes the previous cursor before each
	 * requery, and onDestroy closes the last one.
	 */
	Cursor cursor;
	boolean insertar = false; // Dices si estamos editando la fila o insertando una nueva
	boolean otro_password = false; // Si es false es no lo ha puesto, si es true es que si
	/**
	 * Online login copied from the account row by INICIALIZAR and written back into slots 6 and 7
	 * on save. Both are set to empty strings for local accounts.
	 */
	String user_online = "", password_online = "", sync_id = "";
	private String TAG = "MoneyMe_Compt_Editar";
	TextView edit_nombre;
	EditText edit_password, edit_saldo_inicial_rapido, edit_moneda;
	CheckBox check_generar_password, check_online_solo_utilizar_wifi,
			check_auto_seccion_gastr_ingr, check_auto_seccion_estadisticas, check_auto_seccion_csv,
			check_seguridad_select, check_seguridad_widget, check_seguridad_show_saldo_final;
	RadioButton radio_pos_delante, radio_pos_detras;
	Button boton_editar_saldos_iniciales, boton_convertir_online, boton_cambiar_password;
	TextView label_password, TextView_titulo, TextView_tipo_cuenta, TextView_online_email_rel;
	LinearLayout layout_opciones_online, layout_tipo_cuenta, layout_comptes_saldo_ini_rapido,
			layout_comptes_saldo_ini_boton;
	ImageButton boton_validar, boton_eliminar;
	ImageView boton_online_help, boton_editar_currency;
	Spinner spinner_moneda, spinner_orden_seleccionar, spinner_formato_fecha,
			spinner_cantidad_decimales, spinner_mes_starts;

	/**
	 * Pattern for the option interval dates. Locale.US keeps the digits ASCII and the field order
	 * fixed whatever the device language.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * Dialog id shared by showDialog in the sync task, onCreateDialog and dismissDialog. The three
	 * must use the same value.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 72;
	/**
	 * Created by onCreateDialog and passed to Mis_funciones.SINCRONIZAR. It is null until the
	 * first sync dialog is requested.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Text typed in the confirmation dialog. Insertar_modificar_cuenta compares it with the
	 * password field before anything is saved.
	 */
	String password_confirm_dialog;
	/**
	 * Either "LOCAL" or "ONLINE". INICIALIZAR sets it and the save path reads it to choose slots 5
	 * to 7 and the mobile-data option. A null value is styled like LOCAL.
	 */
	String tipo_cuenta;
	/**
	 * Set in onCreate from a one-shot preference and cleared after the first onResume, so the sync
	 * tasks start at most once per creation.
	 */
	boolean empezar_sync = false;
	/**
	 * True when the loaded account already had a password. In that case checking the password box
	 * shows the change button instead of an empty field.
	 */
	boolean tenia_password = false;
	/**
	 * Guards the password checkbox listener so the programmatic setChecked calls during the first
	 * INICIALIZAR do not rearrange the password rows. onResume clears it at its end.
	 */
	boolean primera_vez = true;

	ProgressDialog dialog_espera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Progress marker included in the error log message, so a logged failure shows which stage
		// of onCreate was reached.
		double parte = .0;
		try {
			// ############## THEME ##############
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, Comptes_Editar_Activity.this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comptes_editar);
			inflater = getLayoutInflater();
			primera_vez = true;
			contexto_general = getApplicationContext();
			// ------------------------------------------------------------
			parte = 1.0;
			Bundle extras = getIntent().getExtras();
			parte = 1.1;
			// Preferences file through which another screen asks this one to start a first sync.
			SharedPreferences settings = getSharedPreferences("DATOS_PRIMERA_SYNC", 0);
			SharedPreferences.Editor editor = settings.edit();
			// Insert mode is chosen when there are no extras or no ID_EDITAR string. Any non-null
			// id, even one that matches no row, selects edit mode.
			if (extras == null || extras.getString("ID_EDITAR") == null) // Insertar
			{
				insertar = true;
			} else // Editar
			{
				insertar = false;
				id_cuenta_editar = extras.getString("ID_EDITAR");
				Log.d(TAG, "CUENTA CAMBIADA A " + id_cuenta_editar);
				// Only edit mode honours the flag, and only the exact value "SI" counts. The
				// default "0" and any other value leave empezar_sync false.
				if (settings.getString("EMPEZAR_SYNC", "0").equals("SI")) {
					empezar_sync = true;
					editor.remove("EMPEZAR_SYNC").commit();
				}
			}
			// The flag is removed in both modes, so a pending request never survives to a later
			// opening of this screen.
			editor.remove("EMPEZAR_SYNC").commit();
			parte = 2.0;
			layout_tipo_cuenta = (LinearLayout) findViewById(R.id.Comptes_editar_layout_tipo_cuenta);
			layout_opciones_online = (LinearLayout) findViewById(R.id.Comptes_editar_linear_online_opciones);
			layout_comptes_saldo_ini_rapido = (LinearLayout) findViewById(R.id.Comptes_editar_fila_saldo_ini_rapido);
			layout_comptes_saldo_ini_boton = (LinearLayout) findViewById(R.id.Comptes_editar_fila_boton_balance_inicial);
			check_online_solo_utilizar_wifi = (CheckBox) findViewById(R.id.Comptes_editar_CheckBox_solo_con_wifi);
			check_generar_password = (CheckBox) findViewById(R.id.Comptes_editar_CheckBox_generar_pass);
			label_password = (TextView) findViewById(R.id.Comptes_editar_textView_password);
			TextView_tipo_cuenta = (TextView) findViewById(R.id.Comptes_editar_account_tipo);
			TextView_online_email_rel = (TextView) findViewById(R.id.Comptes_editar_account_online_email_rel);
			edit_nombre = (TextView) findViewById(R.id.Comptes_editar_editText_nombre);
			edit_password = (EditText) findViewById(R.id.Comptes_editar_editText_password);
			edit_saldo_inicial_rapido = (EditText) findViewById(R.id.Comptes_editar_Saldo_inicial);
			boton_editar_saldos_iniciales = (Button) findViewById(R.id.Comptes_editar_editar_saldos_inis);
			boton_validar = (ImageButton) findViewById(R.id.Comptes_editar_validar);
			boton_eliminar = (ImageButton) findViewById(R.id.Comptes_editar_eliminar_cuenta);
			boton_online_help = (ImageView) findViewById(R.id.Comptes_editar_convertir_help);
			boton_convertir_online = (Button) findViewById(R.id.Comptes_editar_convertir_online);
			boton_cambiar_password = (Button) findViewById(R.id.Comptes_editar_cambiar_password);
			TextView_titulo = (TextView) findViewById(R.id.Comptes_editar_textView_titulo);
			check_auto_seccion_gastr_ingr = (CheckBox) findViewById(R.id.Comptes_editar_check_auto_change_seccion_ingr_gast);
			check_auto_seccion_estadisticas = (CheckBox) findViewById(R.id.Comptes_editar_check_auto_change_seccion_estadisticas);
			check_auto_seccion_csv = (CheckBox) findViewById(R.id.Comptes_editar_check_auto_change_seccion_csv);
			check_seguridad_widget = (CheckBox) findViewById(R.id.Comptes_editar_check_seguridad_widget);
			check_seguridad_select = (CheckBox) findViewById(R.id.Comptes_editar_check_seguridad_seleccionado);
			boton_editar_currency = (ImageView) findViewById(R.id.Comptes_editar_currency);
			check_seguridad_show_saldo_final = (CheckBox) findViewById(R.id.Comptes_editar_check_seguridad_show_saldo_final);
			radio_pos_delante = (RadioButton) findViewById(R.id.Comptes_editar_posicion_delante);
			radio_pos_detras = (RadioButton) findViewById(R.id.Comptes_editar_posicion_detras);

			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titulo);
			// Spinner =============================================
			spinner_moneda = (Spinner) findViewById(R.id.Comptes_editar_spinner_moneda);
			edit_moneda = (EditText) findViewById(R.id.Comptes_editar_edit_moneda);
			spinner_formato_fecha = (Spinner) findViewById(R.id.Comptes_editar_spinner_formato_fecha);
			spinner_cantidad_decimales = (Spinner) findViewById(R.id.Comptes_editar_spinner_cantidad_decimales);
			// Currency symbols offered in the spinner. Loading and saving match these strings
			// exactly, and the selected item text itself is what gets stored as the account
			// currency.
			String[] items_spinner_moneda = new String[] { "\u20ac", "$", "\u00a3", "\u20a4", "\u00a5",
					"\u20a3", "\u20a6", "\u20a0", "\u20a1", "\u20a2", "\u20a5", "\u20a8", "\u20a9", "\u20aa",
					"\u20ab", "\u20ad", "\u0192", "\u20af", "\u20b0", "\u20b1", "\u20b2", "\u20b3", "\u20b4",
					"\u20b5", "\u20ae", "\u09f3", "\u00a2", "\u0639.\u062f", "\u041b\u0432", "\u0631.\u0633",
					"\u062f\u062c", "\u0564\u0580.", "", ".\u062f.\u0628", "\"", "\u043c\u0430\u043d.", "F",
					"FCFA", "Fr", "FG", "FBu", "Ft", "G", "Sh", "py6", "Br", "Bs", "CHF", "D", "DA",
					"DH", "Dhs", "MK", "Nu.", "Nfk", "Q", "JD", "K", "Kz", "L", "lei", "MT", "Vt",
					"T", "RM", "UM", "Af", "SR", "P", "Rp.", "KHR", "KM", "kn", "KR", "KSh", "kr",
					"Zk" };
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_simple_layout, R.id.Spinner_simple_textView,
					items_spinner_moneda);
			spinner_moneda.setAdapter(spinner_adapter);
			// Each item's position equals its value. The save path therefore stores
			// getSelectedItemPosition directly, and INICIALIZAR parses the stored number straight
			// back into a position.
			String[] items_spinner_cantidad_decimales = new String[] { "0", "1", "2", "3" };
			ArrayAdapter<String> spinner_adapter_decimales = new ArrayAdapter<String>(this,
					R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView,
					items_spinner_cantidad_decimales);
			spinner_cantidad_decimales.setAdapter(spinner_adapter_decimales);

			// Start day of the accounting month, 1 to 28, where position p means day p+1 (position
			// 14 is day 15). The cap at 28 keeps every choice a real day in every month, February
			// included.
			String[] items_spinner_mes_starts = new String[] { "1", "2", "3", "4", "5", "6", "7",
					"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
					"21", "22", "23", "24", "25", "26", "27", "28" };
			spinner_mes_starts = (Spinner) findViewById(R.id.Comptes_editar_spinner_mes_starts);
			ArrayAdapter<String> spinner_adapter_mes_starts = new ArrayAdapter<String>(this,
					R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView,
					items_spinner_mes_starts);
			spinner_mes_starts.setAdapter(spinner_adapter_mes_starts);

			// Cambio items según idioma
			String[] items_spinner_formato_fecha = new String[] {
					getResources().getString(R.string.GENERAL_ANO) + "/"
							+ getResources().getString(R.string.GENERAL_MES) + "/"
							+ getResources().getString(R.string.GENERAL_DIA),
					getResources().getString(R.string.GENERAL_MES) + "/"
							+ getResources().getString(R.string.GENERAL_DIA) + "/"
							+ getResources().getString(R.string.GENERAL_ANO),
					getResources().getString(R.string.GENERAL_DIA) + "/"
							+ getResources().getString(R.string.GENERAL_MES) + "/"
							+ getResources().getString(R.string.GENERAL_ANO) };
			ArrayAdapter<String> spinner_adapter_ff = new ArrayAdapter<String>(this,
					R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView,
					items_spinner_formato_fecha);
			spinner_formato_fecha.setAdapter(spinner_adapter_ff);
			spinner_orden_seleccionar = (Spinner) findViewById(R.id.Comptes_editar_spinner_orden);
			// Position 0 orders by most used and position 1 alphabetically. The save path stores
			// the position number, and INICIALIZAR selects 1 only for a stored "1".
			String[] items_spinner_orden_seleccionar = new String[] {
					getResources().getString(
							R.string.Comptes_editar_activity_orden_por_los_mas_usados),
					getResources().getString(R.string.Comptes_editar_activity_orden_alfabetico) };
			ArrayAdapter<String> spinner_adapter_orden_sel = new ArrayAdapter<String>(this,
					R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView,
					items_spinner_orden_seleccionar);
			spinner_orden_seleccionar.setAdapter(spinner_adapter_orden_sel);
			// ---------------------------------------------------------
			// Poner focus en titulo y no en tipo cuenta y nombre cuenta
			edit_nombre.clearFocus();
			TextView_titulo.requestFocus();

			// ---------------------------------------------------------
			// Inicializar filas
			parte = 3.0;
			// Decides which password widgets show when the user toggles the box: a bare field for
			// new accounts and for accounts without a password, or the change button for accounts
			// that already have one.
			check_generar_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
					// Ignored until the first onResume has run INICIALIZAR, which sets these
					// visibilities itself.
					if (primera_vez == true) {
						return;
					}
					// Everything is hidden first, so each branch below only needs to reveal what
					// applies.
					label_password.setVisibility(View.GONE);
					edit_password.setVisibility(View.GONE);
					boton_cambiar_password.setVisibility(View.GONE);
					if (isChecked == true) {
						if (insertar == true) {
							label_password.setVisibility(View.VISIBLE);
							edit_password.setVisibility(View.VISIBLE);
						} else {
							// An existing password is never shown or edited directly. Keeping it
							// hidden behind the change button means an untouched field saves as
							// "keep the current password".
							if (tenia_password == false) {
								label_password.setVisibility(View.VISIBLE);
								edit_password.setVisibility(View.VISIBLE);
							} else {
								boton_cambiar_password.setVisibility(View.VISIBLE);
							}
						}
					} else {
						label_password.setVisibility(View.GONE);
						edit_password.setVisibility(View.GONE);
						boton_cambiar_password.setVisibility(View.GONE);
					}
				}
			});

			// Boton de añadir cuenta
			boton_validar.setOnClickListener(new View.OnClickListener() {
				// Returns true when the form is acceptable, despite the local name. Only an empty
				// name makes it false; a name of spaces passes.
				private boolean Comprobar_datos_insercion() {
					boolean error = true;
					if (edit_nombre.getText().toString().equals("")) {
						error = false;
					}
					return error;
				}

				@Override
				public void onClick(final View button) {
					if (Comprobar_datos_insercion() == true) {
						boolean continuar = true;
						// Name uniqueness is checked only when creating. Renaming an existing
						// account to a name already in use is not blocked here.
						if (insertar == true) {
							if (bd.COMPTES_Existe_nombre(edit_nombre.getText().toString()) == true) {
								continuar = false;
								Toast.makeText(contexto_general,
										R.string.Comptes_editar_activity_ya_existe_con_ese_nombre,
										Toast.LENGTH_LONG).show();
							}
						}
						if (continuar == true) {
							// Confirmation is needed only when a new password is actually being
							// set: the box is checked, the field is visible, and the field is not
							// empty. Otherwise the save runs at once.
							if (check_generar_password.isChecked() == true
									&& edit_password.getVisibility() == View.VISIBLE
									&& edit_password.getText().toString().equals("") == false) {

								// The input is created fresh for each click, so text typed in an
								// earlier confirmation never carries over.
								final EditText input = new EditText(button.getContext());
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										Comptes_Editar_Activity.this);
								alertDialog.setTitle(getResources().getString(
										R.string.Login_screen_confirmar_password));
								alertDialog.setView(input);
								alertDialog.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													// The typed text is stored in
													// password_confirm_dialog before saving, because
													// Insertar_modificar_cuenta reads it to check that
													// the two entries match.
													password_confirm_dialog = input.getText()
															.toString();
													Insertar_modificar_cuenta();
												} catch (Exception ex) {
													Mis_funciones.Registrar_error(TAG, ex,
															"onclick confirmar ", contexto_general);
												}
											}
										});
								// Cancelling leaves the form as it was, and no data is written.
								alertDialog.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												return; // cancelled
											}
										});
								alertDialog.show();
							} else {
								Insertar_modificar_cuenta();
							}
						}
					} else {
						Toast.makeText(button.getContext(), R.string.GENERAL_Faltan_datos,
								Toast.LENGTH_LONG).show();
					}
				}
			});

			// This row is visible only when editing. It opens the initial balances screen for the
			// current account id.
			boton_editar_saldos_iniciales.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						Intent intent = new Intent(v.getContext(), Comptes_saldos_iniciales.class);
						intent.putExtra("ID_CUENTA_BALANCE", id_cuenta_editar);
						startActivity(intent);
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG, ex, "boton_editar_saldos_iniciales ",
								contexto_general);
					}
				}
			});

			// Reveals an empty password field. On the next save the field is visible and
			// non-empty, so a confirmation is required and the new password is written.
			boton_cambiar_password.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						boton_cambiar_password.setVisibility(View.GONE);
						label_password.setVisibility(View.VISIBLE);
						edit_password.setVisibility(View.VISIBLE);
						edit_password.setText("");
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG, ex, "boton_cambiar_password onclick ",
								contexto_general);
					}
				}
			});
			boton_eliminar.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						// Counts the account's movement rows. Accounts with any movements get a
						// confirmation dialog, while empty accounts are deleted without asking.
						int cuantas_lineas = bd.MOVIMENTS_cantidadFilas(id_cuenta_editar, "-1");
						if (cuantas_lineas > 0) {
							AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
									.create();
							alertDialog.setTitle(getApplicationContext().getResources().getText(
									R.string.Comptes_editar_eliminar_cuenta));
							alertDialog.setMessage(getApplicationContext().getResources().getText(
									R.string.Comptes_editar_eliminar_cuenta_seguro));
							alertDialog.setButton(
									AlertDialog.BUTTON_POSITIVE,
									getApplicationContext().getResources().getText(
											R.string.Comptes_editar_eliminar_cuenta),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The list screen is restarted only if the database
											// confirms the delete. A false result keeps this
											// screen open and shows a database error toast.
											if (bd.COMPTES_Eliminar(id_cuenta_editar) == true) {
												Intent intent = new Intent(contexto_general,
														ComptesActivity.class);
												// With NEW_TASK, CLEAR_TASK removes the current task
												// before ComptesActivity starts, so Back cannot
												// return to the deleted account's form. The flag
												// exists only from API 11 onward, hence the version
												// check.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												if (Build.VERSION.SDK_INT >= 11) {
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
												}
												startActivity(intent);
												Comptes_Editar_Activity.this.finish();
											} else {
												Toast.makeText(getApplicationContext(),
														R.string.GENERAL_Error_bd, Toast.LENGTH_LONG)
														.show();
											}
										}
									});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
									getApplicationContext().getResources().getText(
											R.string.GENERAL_Cancelar),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											return;
										}
									});
							alertDialog.setIcon(R.drawable.warning);
							alertDialog.show();
						} else {
							// Same path as the confirmed delete, taken directly because there are
							// no movements to lose.
							if (bd.COMPTES_Eliminar(id_cuenta_editar) == true) {
								Intent intent = new Intent(contexto_general, ComptesActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								if (Build.VERSION.SDK_INT >= 11) {
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								}
								startActivity(intent);
								Comptes_Editar_Activity.this.finish();
							} else {
								Toast.makeText(v.getContext(), R.string.GENERAL_Error_bd,
										Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG, ex, "boton_eliminar onclick ",
								contexto_general);
					}
				}
			});

			boton_convertir_online.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						// INICIALIZAR sets the tag text, and that text decides the direction.
						// "LOCAL_HACIA_ONLINE" converts to online; any other tag converts to
						// local.
						if (boton_convertir_online.getTag().toString().equals("LOCAL_HACIA_ONLINE")) // Online
						{
							// Before conversion, this calls A_SUBIR_ELIMINAR with empty strings
							// and the account id. The conversion itself then continues in
							// Comptes_alta_online, and this form closes.
							bd.A_SUBIR_ELIMINAR("", "", "", id_cuenta_editar);
							Intent intent = new Intent(v.getContext(), Comptes_alta_online.class);
							intent.putExtra("CONVERTIR_ONLINE", id_cuenta_editar);
							startActivity(intent);
							Comptes_Editar_Activity.this.finish();
						} else // Local
						{
							AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
									.create();
							alertDialog.setTitle(getApplicationContext().getResources().getText(
									R.string.Comptes_editar_convertir_a_local));
							alertDialog
									.setMessage(getApplicationContext().getResources().getText(
											R.string.Comptes_editar_activity_convertir_local_warning));
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
									getApplicationContext().getResources().getText(
											R.string.GENERAL_SI),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Only slots 5 to 7 get values, with the same local
											// values Insertar_modificar_cuenta writes. Every other
											// slot of the 20 is left null for
											// COMPTES_modificarCompte.
											String[] datos_mod = new String[20];
											datos_mod[5] = "0";
											datos_mod[6] = "";
											datos_mod[7] = "";
											bd.COMPTES_modificarCompte(datos_mod, id_cuenta_editar);
											Comptes_Editar_Activity.this.finish();
										}
									});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
									getApplicationContext().getResources().getText(
											R.string.GENERAL_Cancelar),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											return;
										}
									});
							alertDialog.setIcon(R.drawable.warning);
							alertDialog.show();
						}
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG, ex, "Convertir a online ",
								contexto_general);
					}
				}
			});

			// Opens the demo screen for the online feature and tells it which screen it came from.
			boton_online_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						Intent intent = new Intent(v.getContext(), Demostracion_1.class);
						intent.putExtra("VENTANA_ORIGEN", "editar_cuenta");
						intent.putExtra("DEMO_FORZADA", "DEMO_ONLINE");
						startActivity(intent);
					} catch (Exception ex) {
						Mis_funciones.Registrar_error(TAG, ex, "boton_online_help ", contexto_general);
					}
				}
			});
			// The icon's background turns yellow while the currency dialog is open. Both dialog
			// buttons and onResume reset it to transparent.
			boton_editar_currency.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					boton_editar_currency
							.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
					MOSTRAR_DIALOGO_Input(v.getContext());
				}
			});

			// Touching the custom currency field opens the same dialog as the icon. Returning
			// false lets the field still handle the touch normally.
			edit_moneda.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						boton_editar_currency.performClick();
					}
					return false;
				}
			});

		} catch (Exception ex) {
			// Every failure in onCreate ends up here, and parte shows the last stage that was
			// reached.
			Mis_funciones.Registrar_error(TAG, ex, "OnCreate parte=" + parte, contexto_general);
		}
	}

	// #######################################################################################################################
	// DIALOGOS

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed-dialog callback that runs when showDialog is first called with an id. Only the
		// sync progress id is handled here; other ids fall through to the framework.
		switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS:
				// prepare for a progress bar dialog
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle(R.string.Comptes_Editar_Activity_Realizando_primera_sync);
				mProgressDialog.setMessage(getResources().getString(
						R.string.Comptes_alta_online_sincronizando_message));
				mProgressDialog.setIcon(R.drawable.boton_sync);
				// The dialog cannot be cancelled, so it stays on screen until onPostExecute of the
				// sync task dismisses it.
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	// #######################################################################################################################
	private void Insertar_modificar_cuenta() {
		// Marks the stage reached, for the error log message.
		double parte = .0;
		try {
			// Reset on each call. It becomes true only when a new password was entered and
			// confirmed.
			otro_password = false;
			boolean continuar = true;
			// Same condition as the click handler's. The comparison runs only when a confirmation
			// dialog was shown, and a mismatch stops the whole save with a toast.
			if (check_generar_password.isChecked() == true
					&& edit_password.getVisibility() == View.VISIBLE
					&& edit_password.getText().toString().equals("") == false) {
				if (edit_password.getText().toString().equals(password_confirm_dialog) == false) {
					continuar = false;
					Toast.makeText(contexto_general, R.string.Login_screen_password_no_coinciden,
							Toast.LENGTH_LONG).show();
				} else {
					otro_password = true;
				}
			}
			if (continuar) {
				boolean validado = false;
				// Clearing the field when the box is unchecked keeps stale typed text out of any
				// later check.
				if (check_generar_password.isChecked() == false) {
					edit_password.setText("");
				}
				String moneda;
				// The spinner is hidden whenever a custom symbol is in use, so the visible widget
				// decides where the currency comes from.
				if (spinner_moneda.getVisibility() == View.VISIBLE) {
					moneda = spinner_moneda.getSelectedItem().toString();
				} else
					moneda = edit_moneda.getText().toString();
				// Posición moneda ================================
				String pos_moneda = "0";
				// Slot 14 is "1" when the symbol goes before the amount and "0" otherwise, which
				// includes the case where neither radio button is checked.
				if (radio_pos_delante.isChecked() == true) {
					pos_moneda = "1";
				}
				// The radios are rewritten so exactly one reflects the saved value. Note that this
				// leaves "behind" unchecked when "1" is not chosen.
				radio_pos_delante.setChecked(false);
				radio_pos_detras.setChecked(false);
				if (pos_moneda.equals("1")) {
					radio_pos_delante.setChecked(true);
				}
				// Posición moneda ================================
				int posicion_formato_fecha = spinner_formato_fecha.getSelectedItemPosition();
				// Spinner position to pattern: 0 or any unexpected position gives yyyy/MM/dd, 1
				// gives MM/dd/yyyy and 2 gives dd/MM/yyyy.
				String formato_fecha = "yyyy/MM/dd";
				if (posicion_formato_fecha == 1) {
					formato_fecha = "MM/dd/yyyy";
				} else if (posicion_formato_fecha == 2) {
					formato_fecha = "dd/MM/yyyy";
				}
				parte = 1.1;
				// Slot layout: 0 name, 1 password, 2 currency, 3 date pattern, 4 decimals, 5 to 7
				// account type and online login, 8 order, 10 month start day, 11 to 13 security
				// flags, 14 symbol position. Slots 9 and 15 to 19 stay null.
				String[] datos_ins = new String[20];
				datos_ins[0] = edit_nombre.getText().toString();

				// Slot 1 takes one of three distinct values: the confirmed new password, null when
				// the box is checked but no new password was entered, or a fixed marker string
				// when the box is unchecked.
				if (check_generar_password.isChecked() == true) {
					if (otro_password == true) {
						datos_ins[1] = edit_password.getText().toString();
					} else {
						datos_ins[1] = null;
					} // Me basare en ese null
				} else {
					datos_ins[1] = "-666ccp";
				}
				parte = 1.2;
				datos_ins[2] = moneda;
				datos_ins[3] = formato_fecha;
				datos_ins[4] = Integer.toString(spinner_cantidad_decimales.getSelectedItemPosition());
				parte = 1.21;
				// Local accounts store "0" and empty login strings. Online accounts store "1" and
				// the login loaded by INICIALIZAR.
				if (tipo_cuenta.equals("LOCAL")) {
					parte = 1.22;
					datos_ins[5] = "0";
					datos_ins[6] = "";
					datos_ins[7] = "";
				} else {
					parte = 1.23;
					datos_ins[5] = "1";
					datos_ins[6] = user_online;
					datos_ins[7] = password_online;
				}
				parte = 1.3;
				// The order spinner position is stored as is: 0 for most used, 1 for alphabetical.
				datos_ins[8] = Integer.toString(spinner_orden_seleccionar.getSelectedItemPosition());
				// The stored value is the day itself, so position 0 becomes "1" and position 27
				// becomes "28".
				datos_ins[10] = Integer
						.toString(spinner_mes_starts.getSelectedItemPosition() + 1);
				// Seguridad ----------------------------------------
				if (check_seguridad_widget.isChecked() == true) {
					datos_ins[11] = "1";
				} else {
					datos_ins[11] = "0";
				}
				// Each security checkbox is written as "1" when checked and "0" otherwise. Slot 11
				// is for the widget, 12 for selection and 13 for showing the final balance.
				if (check_seguridad_select.isChecked() == true) {
					datos_ins[12] = "1";
				} else {
					datos_ins[12] = "0";
				}
				if (check_seguridad_show_saldo_final.isChecked() == true) {
					datos_ins[13] = "1";
				} else {
					datos_ins[13] = "0";
				}
				datos_ins[14] = pos_moneda;
				// --------------------------------------------------
				if (insertar == true) // Insertar
				{
					parte = 2.0;
					// The new id returned here replaces the null id_cuenta_editar. Every later
					// write in this method, including the option rows, depends on it.
					id_cuenta_editar = bd.COMPTES_insertarCompte(datos_ins);

					// añadir el saldo inicial del año actual
					parte = 3.0;
					// The quick balance field becomes the starting balance for the current
					// calendar year only. Other years can be edited later from the initial
					// balances screen.
					Calendar fecha_actual = Calendar.getInstance();
					bd.SALDOS_INICIALES_Insertar(id_cuenta_editar,
							Integer.toString(fecha_actual.get(Calendar.YEAR)),
							edit_saldo_inicial_rapido.getText().toString());

					parte = 3.1;
					// Creates the new account's default data through DatabaseClass. Edits skip
					// this step.
					bd.DEFECTOS_Insercion_defecto(contexto_general, id_cuenta_editar, "TODO", null,
							"INCREMENTAL");

					validado = true;
				} else {
					parte = 2.1;
					// An update counts as done only when COMPTES_modificarCompte returns true. On
					// false the screen stays open and no options are written.
					if (bd.COMPTES_modificarCompte(datos_ins, id_cuenta_editar) == true) {
						validado = true;
					}
				}
				if (validado == true) {
					parte = 2.3;
					// Local accounts always store "0". Online accounts store "1", meaning mobile
					// data is allowed, only when the wifi-only box is unchecked; INICIALIZAR reads
					// the value back with the inverse mapping.
					String subir_con_3g = "0";
					if (tipo_cuenta.equals("LOCAL") == false) {
						if (check_online_solo_utilizar_wifi.isChecked() == true) {
							subir_con_3g = "0";
						} else {
							subir_con_3g = "1";
						}
					}
					// Option rows use their own 20-slot layout: 0 option type, 1 the first value,
					// 3 the second value, and 6 the owning account id.
					String[] datos = new String[20];
					datos[0] = "SYNC_CON_3G";
					datos[1] = subir_con_3g;
					datos[6] = id_cuenta_editar;
					bd.OPCIONS_Insercion(datos, true, contexto_general);
					// Fechas inicio fin mes actual ---------------------------------------
					Calendar calendar_final_mes_actual = Calendar.getInstance();
					// Last day of the current month, for example day 28 in a non-leap February or
					// day 31 in March.
					calendar_final_mes_actual.set(Calendar.DAY_OF_MONTH,
							calendar_final_mes_actual
									.getActualMaximum(Calendar.DAY_OF_MONTH));
					Calendar calendar_principio_mes_actual = Calendar.getInstance();
					calendar_principio_mes_actual.set(Calendar.DAY_OF_MONTH, 1);

					// Fecha inicio año actual ------------------------------------------
					Calendar calendar_principio_ano = Calendar.getInstance();
					// January 1 of the current year. The month is set before the day, so the
					// result is correct whatever today's day is.
					calendar_principio_ano.set(Calendar.MONTH, Calendar.JANUARY);
					calendar_principio_ano.set(Calendar.DAY_OF_MONTH, 1);
					// Fecha fin año actual ------------------------------------------
					Calendar calendar_final_ano = Calendar.getInstance();
					calendar_final_ano.set(Calendar.MONTH, Calendar.DECEMBER);
					// The maximum is taken after the month is set to December, so it is always 31.
					calendar_final_ano.set(Calendar.DAY_OF_MONTH, calendar_final_ano
							.getActualMaximum(Calendar.DAY_OF_MONTH));

					// All four bounds are formatted as yyyy-MM-dd strings for the interval option
					// rows.
					String fecha_final_mes = formatter.format(calendar_final_mes_actual.getTime());
					String fecha_principio_mes = formatter.format(calendar_principio_mes_actual
							.getTime());
					String fecha_principio_ano = formatter.format(calendar_principio_ano.getTime());
					String fecha_final_ano = formatter.format(calendar_final_ano.getTime());
					parte = 2.4;
					// OPCIONES -------------------------------------------------------------
					// Calculo de la posible inserción de la opción gastos/ingresos -------------
					if (check_auto_seccion_gastr_ingr.isChecked() == false) {
						// An unchecked auto box means the section uses a fixed interval. The
						// current month's bounds are inserted only when no interval is stored yet,
						// so an existing interval is never overwritten. A checked box removes any
						// stored interval, and INICIALIZAR treats an empty lookup as checked.
						String intervalo_gastos_ingresos = bd.OPCIONS_obtener_campo(
								"INTERVALO_AUTO_GASTR_INGR",
								id_cuenta_editar, "op_dato1_str",
								"Comptes_editar_activity");
						if (intervalo_gastos_ingresos.equals("")) {
							String[] valores = new String[20];
							valores[0] = "INTERVALO_AUTO_GASTR_INGR";
							valores[1] = fecha_principio_mes;
							valores[3] = fecha_final_mes;
							valores[6] = id_cuenta_editar;
							bd.OPCIONS_Insercion(valores, true, contexto_general);
						}
					} else
						bd.OPCIONS_Eliminar_per_tipus(
								"INTERVALO_AUTO_GASTR_INGR",
								id_cuenta_editar);
					parte = 2.5;
					// Calculo de la posible inserción de la opción estadisticas -------------
					if (check_auto_seccion_estadisticas.isChecked() == false) {
						// Same rule as the income/expense section, but the default interval is the
						// whole current year.
						String intervalo_estadisticas = bd.OPCIONS_obtener_campo(
								"INTERVALO_AUTO_ESTADISTICAS", id_cuenta_editar,
								"op_dato1_str",
								"Comptes_editar_activity");
						if (intervalo_estadisticas.equals("")) {
							String[] valores = new String[20];
							valores[0] = "INTERVALO_AUTO_ESTADISTICAS";
							valores[1] = fecha_principio_ano;
							valores[3] = fecha_final_ano;
							valores[6] = id_cuenta_editar;
							bd.OPCIONS_Insercion(valores, true, contexto_general);
						}
					} else
						bd.OPCIONS_Eliminar_per_tipus(
								"INTERVALO_AUTO_ESTADISTICAS", id_cuenta_editar);
					parte = 2.6;
					// Calculo de la posible inserción de la opción csv -------------
					if (check_auto_seccion_csv.isChecked() == false) {
						// Same rule again for the CSV section, with the whole current year as its
						// default interval.
						String intervalo_csv = bd.OPCIONS_obtener_campo(
								"INTERVALO_AUTO_CSV", id_cuenta_editar,
								"op_dato1_str",
								"Comptes_editar_activity");
						if (intervalo_csv.equals("")) {
							String[] valores = new String[20];
							valores[0] = "INTERVALO_AUTO_CSV";
							valores[1] = fecha_principio_ano;
							valores[3] = fecha_final_ano;
							valores[6] = id_cuenta_editar;
							bd.OPCIONS_Insercion(valores, true, contexto_general);
						}
					} else
						bd.OPCIONS_Eliminar_per_tipus("INTERVALO_AUTO_CSV",
								id_cuenta_editar);
					parte = 2.7;

					// -------------------------------------------------------------------------------
					Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "COMPTES");
					Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "DEUDAS");
					// Returns to a fresh account list in a cleared task, as after a delete, so
					// this form is not left on the back stack.
					Intent intent = new Intent(contexto_general, ComptesActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (Build.VERSION.SDK_INT >= 11) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					startActivity(intent);
					Comptes_Editar_Activity.this.finish();
				}
			}
		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "Editar acti parte=" + parte, contexto_general);
		}
	}

	// ######################################################################################################################
	@Override
	protected void onResume() {
		// Progress marker for the error log, as in onCreate.
		double parte = .0;
		super.onResume();
		try {
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// When this check fails, nothing below runs. The form is not reloaded and primera_vez
			// stays true.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,
					Comptes_Editar_Activity.this) == false) {
				return;
			}
			// Records the moment this screen became active in shared global state.
			Variables_globales.fecha_activo = Calendar.getInstance();
			boton_editar_currency.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
			// Dialogs left over from an earlier run of the sync are closed before the form is
			// reloaded.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (dialog_espera != null) {
				dialog_espera.dismiss();
			}
			parte = 1.0;
			// The form is reloaded from the database on every resume. Changes made on other
			// screens appear, and unsaved edits on this form are replaced.
			INICIALIZAR();
			parte = 2.0;
			// The file task and the sync task are started once, right after the first reload, only
			// when onCreate found the sync request.
			if (empezar_sync == true) {
				Log.d(TAG, "Lanzo servicio sincronización");
				new REDESCARGAR_FICHEROS().execute("");
				new EMPIEZA_PRIMERA_SINCRONIZACION().execute("");
			}
			empezar_sync = false;
			TextView_titulo.requestFocus();
			TextView_titulo.requestFocusFromTouch();
			// From here on, the password checkbox listener reacts to changes.
			primera_vez = false;
		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "OnResume parte=" + parte, contexto_general);
		}
	}

	// ######################################################################################################################
	@Override
	protected void onDestroy() {
		// The cursor and the database opened by this activity are released when it is destroyed.
		super.onDestroy();
		if (cursor != null)
			cursor.close();
		if (bd != null)
			bd.close();
	}

	// ######################################################################################################################
	private String OBTENER_MONEDA_Segun_pais(String pais) {
		// Maps an upper-case ISO 3166 three-letter country code to a currency symbol. Some
		// branches also accept three-letter currency codes. Any unmatched code returns "$", so
		// "USA" gets "$" by default, and "GBR" returns "£". The result is then looked up in the
		// spinner, which keeps its default selection when the symbol is not one of its items.
		String moneda;
		try {
			if (pais.equals("AND") || // = Andorra
					pais.equals("AUT") || // = Austria

					pais.equals("BEL") || // = Belgium

					pais.equals("FIN") || // = Finland

					pais.equals("FRA") || // = France

					pais.equals("DEU") || // = Germany

					pais.equals("GRC") || // = Greece

					pais.equals("ITA") || // = Italy

					pais.equals("LUX") || // = Luxembourg

					pais.equals("MLT") || // = Malta

					pais.equals("MCO") || // = Monaco

					pais.equals("NLD") || // = Netherlands

					pais.equals("PRT") || // = Portugal

					pais.equals("ESP") || // = Spain

					pais.equals("DEU")) // = Germany
			{
				moneda = "€";

			} else if (pais.equals("CYP") || // = Cyprus
					pais.equals("AUT") || // = Austria

					pais.equals("SVK") || // = Slovakia

					pais.equals("SVN") || // = Slovenia

					pais.equals("FIN") || // = Finland

					pais.equals("GRC") || // = Greece

					pais.equals("IRL")) // = Ireland
			{
				moneda = "€";

			} else if (pais.equals("GBR")) // = United Kingdom
			{
				moneda = "£";

			} else if (pais.equals("EGP") || // = Egypt
					pais.equals("EGY")) {
				moneda = "£";

			} else if (pais.equals("AFN")) // = Afghanistan
			{
				moneda = "Af";

			} else if (pais.equals("ALL") || // = Albania
					pais.equals("ALB")) {
				moneda = "L";

			} else if (pais.equals("AOA") || // = Angola
					pais.equals("AGO"))
			{
				moneda = "Kz";

			} else if (pais.equals("SAR") || // = Saudi Arabia
					pais.equals("SAU")) {
				moneda = "\u0631.\u0633";

			} else if (pais.equals("DZD") || // = Algeria
					pais.equals("DZA")) {
				moneda = "\u062f\u062c";

			} else if (pais.equals("AMD") || // = Armenia
					pais.equals("ARM")) {
				moneda = "դր.";

			} else if (pais.equals("AWG") || // = Aruba (Florin)
					pais.equals("ABW")) {
				moneda = "ƒ";

			} else if (pais.equals("AZN") || // = Azerbaijan
					pais.equals("AZE")) {
				moneda = "ман.";

			} else if (pais.equals("BHD") || // = Bahrain
					pais.equals("BHR")) {
				moneda = ".\u062f.\u0628";

			} else if (pais.equals("BDT") || // = Bangladesh
					pais.equals("BGD")) {
				moneda = "৳";

			} else if (pais.equals("XOF") || // = Franc de la Communauté financière africaine (BCEAO)
					pais.equals("XAF") || // = Franc des Etats de l'Afrique Centrale
					pais.equals("BEN") || // = BENIN
					pais.equals("BFA") || // = BURKINA FASO
					pais.equals("CMR") || // = CAMEROUN
					pais.equals("CAF") || // = CENTRAFRICAINE, REPUBLIQUE
					pais.equals("TCD")) {
				moneda = "FCFA";

			} else if (pais.equals("COG") || // = CONGO
					pais.equals("GAB") || // = GABON
					pais.equals("GNB") || // = GUINEE BISSAU
					pais.equals("GNQ")) {
				moneda = "FCFA";

			} else if (pais.equals("BYR") || // = Belarus
					pais.equals("BLR")) {
				moneda = "Br";

			} else if (pais.equals("BOB") || // = Bolivia
					pais.equals("BOL")) {
				moneda = "Bs";

			} else if (pais.equals("BAM") || // = Bosnia and Herzegovina (Marks)
					pais.equals("BIH")) {
				moneda = "KM";

			} else if (pais.equals("BWP") || // = Botswana (Pula)
					pais.equals("BWA")) {
				moneda = "P";

			} else if (pais.equals("BGN") || // = Bulgaria (Leva)
					pais.equals("BGR")) {
				moneda = "Лв";

			} else if (pais.equals("BIF") || // = Burundi
					pais.equals("BDI")) {
				moneda = "FBu";

			} else if (pais.equals("BTN")) // = Bhutan
			{
				moneda = "Nu.";

			} else if (pais.equals("KHR") || // = Cambodia
					pais.equals("KHM")) {
				moneda = "KHR";

			} else if (pais.equals("CNY") || // = China (Renmenbi Yuan)
					pais.equals("CHN") || // = China
					pais.equals("JPN")) // = Japan
			{
				moneda = "¥";

			} else if (pais.equals("KMF") || // = Comoros
					pais.equals("COM")) {
				moneda = "₣";

			} else if (pais.equals("CDF") || // = Congo-Kinshasa
					pais.equals("COD")) {
				moneda = "F";

			} else if (pais.equals("KPW") || // = Korea, North (Won)
					pais.equals("KRW") || // = South Korea (Won)
					pais.equals("PRK") || // = North Korea
					pais.equals("KOR")) // = South Korea
			{
				moneda = "₩";

			} else if (pais.equals("CRC") || // = Costa Rica
					pais.equals("CRI")) {
				moneda = "₡";

			} else if (pais.equals("HRK") || // = Croatia (Kuna)
					pais.equals("HRV")) {
				moneda = "kn";

			} else if (pais.equals("DKK") || // = Denmark
					pais.equals("DNK") || // = Denmark
					pais.equals("NOR") || // = Norway
					pais.equals("ISL")) {
				moneda = "kr";

			} else if (pais.equals("AED")) // = United Arab Emirates
			{
				moneda = "DH";

			} else if (pais.equals("ERN") || // = Eritrea
					pais.equals("ERI")) {
				moneda = "Nfk";

			} else if (pais.equals("EST")) // = Estonia
			{
				moneda = "KR";

			} else if (pais.equals("PHL"))// Filipinas
			{
				moneda = "₱";

			} else if (pais.equals("GMB")) // = Gambia
			{
				moneda = "D";

			} else if (pais.equals("GHA")) // = Ghana
			{
				moneda = "₵";

			} else if (pais.equals("GTM")) // = Guatemala
			{
				moneda = "Q";

			} else if (pais.equals("GIN")) // = Guinea
			{
				moneda = "FG";

			} else if (pais.equals("HTI")) // = Haiti
			{
				moneda = "G";

			} else if (pais.equals("HND")) // = Honduras
			{
				moneda = "L";

			} else if (pais.equals("HUN")) // = Hungary
			{
				moneda = "Ft";

			} else if (pais.equals("IND") || // = India
					pais.equals("IDN")) {
				moneda = "Rp";

			} else if (pais.equals("IQD") || // = Iraq (Dinar)
					pais.equals("IRQ")) {
				moneda = "\u0639.\u062f";

			} else if (pais.equals("ISR")) // = Israel (Shekel)
			{
				moneda = "₪";

			} else if (pais.equals("JOR")) // = Jordan
			{
				moneda = "JD";

			} else if (pais.equals("KAZ")) // = Kazakhstan (Tenge)
			{
				moneda = "T";

			} else if (pais.equals("KEN")) // = Kenya
			{
				moneda = "KSh";

			} else {
				// Any code not listed above, including an empty one, falls back to "$".
				moneda = "$";

			}

		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "OBTENER_MONEDA_Segun_pais ", contexto_general);
			// A failure is logged and falls back to the same "$" default.
			moneda = "$";

		}
		return moneda;

	}

	// #######################################################################################################################
	private void MOSTRAR_DIALOGO_Input(Context context) {
		// Lets the user type a custom symbol in place of the spinner. Once confirmed, the custom
		// field stays visible until INICIALIZAR runs again and hides it.
		try {
			final Context c = context;
			AlertDialog.Builder alert = new AlertDialog.Builder(c);
			alert.setTitle(R.string.Comptes_editar_cambiar_currency);
			alert.setMessage(R.string.Comptes_editar_cambiar_currency_descripcio);
			final EditText input = new EditText(c);
			InputFilter[] FilterArray = new InputFilter[1];
			// Input is limited to five characters.
			int maxLength = 5;
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			input.setFilters(FilterArray);
			alert.setView(input);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					// Blank or whitespace-only input changes nothing and leaves the spinner in
					// use. Otherwise the untrimmed text becomes the currency that the save path
					// reads.
					if (value.trim().equals("") == false) {
						spinner_moneda.setVisibility(View.GONE);
						edit_moneda.setVisibility(View.VISIBLE);
						edit_moneda.setText(value);
					}
					boton_editar_currency.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					boton_editar_currency.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				}
			});
			alert.show();
		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "MOSTRAR_DIALOGO_Input", contexto_general);
		}
	}

	// #######################################################################################################################
	private void INICIALIZAR() {
		// Fills every widget either with insert defaults or from the stored account. It finishes
		// by styling the type label and the convert button from tipo_cuenta. Loading runs on each
		// onResume.
		double parte = .0;
		try {
			sync_id = "";
			// The custom currency field starts hidden on each load. The edit branch shows it again
			// when the stored symbol is not in the spinner.
			edit_moneda.setVisibility(View.GONE);
			// Insert mode hides everything tied to an existing account: type, online options, the
			// delete button and the change-password button.
			if (insertar == true) {
				parte = 1.0;
				tenia_password = false;
				layout_tipo_cuenta.setVisibility(View.GONE);
				boton_convertir_online.setVisibility(View.GONE);
				layout_opciones_online.setVisibility(View.GONE);
				check_generar_password.setChecked(false);
				label_password.setVisibility(View.GONE);
				parte = 1.1;
				edit_password.setVisibility(View.GONE);
				boton_cambiar_password.setVisibility(View.GONE);
				boton_eliminar.setVisibility(View.GONE);
				TextView_titulo.setText(R.string.MenuPrincipal_opciones_anadir_cuenta);
				// New accounts start with all three auto-change sections on and every security
				// option on, with the symbol placed behind the amount.
				check_auto_seccion_gastr_ingr.setChecked(true);
				check_auto_seccion_estadisticas.setChecked(true);
				radio_pos_delante.setChecked(false);
				radio_pos_detras.setChecked(true);
				parte = 1.2;
				check_auto_seccion_csv.setChecked(true);
				check_seguridad_widget.setChecked(true);
				check_seguridad_select.setChecked(true);
				check_seguridad_show_saldo_final.setChecked(true);
				spinner_orden_seleccionar.setSelection(0, true);
				spinner_mes_starts.setSelection(0, true);
				layout_comptes_saldo_ini_rapido.setVisibility(View.VISIBLE);
				layout_comptes_saldo_ini_boton.setVisibility(View.GONE);

				parte = 2.0;
				String moneda_array = "";
				// The device locale's country, as an upper-case ISO3 code, picks the default
				// currency.
				String locale = getResources().getConfiguration().locale.getISO3Country()
						.toUpperCase(Locale.US);
				String moneda = OBTENER_MONEDA_Segun_pais(locale);
				Log.d(TAG, "Obt moneda locale=" + locale + " moneda=" + moneda);
				// Search for the symbol in the spinner. Each pass first compares against the item
				// read in the previous pass, then reads item i and increments i, so a match leaves
				// i one past the matching index. For example, "$" at index 1 breaks with i equal
				// to 2, and position 1 is selected. A match on the last item ends the loop with i
				// equal to the count.
				int i = 0;
				while (i < spinner_moneda.getCount()) {
					if (moneda.equals(moneda_array))
						break;
					moneda_array = spinner_moneda.getItemAtPosition(i).toString();
					i++;
				}
				parte = 2.0;
				// Only a real match moves the selection, hence i - 1. Without a match the spinner
				// keeps its current selection.
				if (moneda.equals(moneda_array)) {
					spinner_moneda.setSelection(i - 1, true);
				}
				// New accounts are always local. Converting to online happens later through the
				// convert button.
				tipo_cuenta = "LOCAL";
				// Defaults to one decimal place, since position 1 means 1.
				spinner_cantidad_decimales.setSelection(1, true);
			} else // Es editar
			{
				parte = 5.0;
				layout_comptes_saldo_ini_rapido.setVisibility(View.GONE);
				layout_comptes_saldo_ini_boton.setVisibility(View.VISIBLE);
				layout_tipo_cuenta.setVisibility(View.VISIBLE);
				TextView_titulo.setText(R.string.MenuPrincipal_opciones_editar_cuenta);
				// The previous cursor is closed before the requery, so repeated resumes do not
				// leave cursors open.
				if (cursor != null)
					cursor.close();
				cursor = bd.COMPTES_Obtenir_dades(id_cuenta_editar);
				// The form is filled only when a row is found. Otherwise the else branch logs the
				// id and closes the screen.
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					parte = 7.0;
					String password = cursor.getString(cursor
							.getColumnIndex("contrasena"));
					edit_nombre.setText(cursor.getString(cursor
							.getColumnIndex("nombre")));
					String moneda_bd = cursor.getString(cursor
							.getColumnIndex("moneda"));

					// POSICION DE LA MONEDA
					String pos_moneda = cursor.getString(cursor
							.getColumnIndex("posicion_moneda"));
					Log.d(TAG, "POS_MONEDA=" + pos_moneda);
					// A null position is treated as behind the amount.
					if (pos_moneda == null)
						pos_moneda = "0";
					parte = 7.1;
					radio_pos_delante.setChecked(false);
					parte = 7.11;
					radio_pos_detras.setChecked(false);
					parte = 7.12;
					if (pos_moneda.equals("1")) {
						radio_pos_delante.setChecked(true);
					} else {
						radio_pos_detras.setChecked(true);
					}

					// ---------------------------------------------------------------
					parte = 7.2;
					String formato_fecha = cursor.getString(cursor
							.getColumnIndex("formato_fecha"));
					// A null, empty or yyyy/MM/dd pattern selects position 0, MM/dd/yyyy selects
					// 1, and any other stored pattern selects 2.
					if (formato_fecha == null || formato_fecha.equals("")
							|| formato_fecha.equals("yyyy/MM/dd")) {
						spinner_formato_fecha.setSelection(0, true);
					} else if (formato_fecha.equals("MM/dd/yyyy")) {
						spinner_formato_fecha.setSelection(1, true);
					} else {
						spinner_formato_fecha.setSelection(2, true);
					}
					// ---------------------------------------------------------------
					parte = 7.3;
					String cantidad_decimales = cursor
							.getString(cursor
									.getColumnIndex("compt_cant_decimales"));
					// A stored number of decimals is used directly as the spinner position, so "2"
					// selects the item "2".
					if (cantidad_decimales.equals("") || cantidad_decimales.equals("0")) {
						spinner_cantidad_decimales.setSelection(0, true);
					} else
						spinner_cantidad_decimales.setSelection(
								Integer.parseInt(cantidad_decimales), true);
					// ---------------------------------------------------------------
					String dia_mes_starts = cursor
							.getString(cursor
									.getColumnIndex("compt_dia_mes_start"));
					// A missing or zero start day becomes day 1. Day d selects position d - 1, so
					// "15" selects position 14.
					if (dia_mes_starts == null || dia_mes_starts.equals("")
							|| Integer.parseInt(dia_mes_starts) == 0) {
						dia_mes_starts = "1";
					}
					spinner_mes_starts.setSelection(Integer.parseInt(dia_mes_starts) - 1, true);
					// ---------------------------------------------------------------
					parte = 7.4;
					// Only the exact value "1" checks these two boxes. Any other stored value
					// unchecks them.
					if (cursor.getString(
							cursor.getColumnIndex("compt_sec_widget"))
							.equals("1")) {
						check_seguridad_widget.setChecked(true);
					} else
						check_seguridad_widget.setChecked(false);
					if (cursor.getString(
							cursor.getColumnIndex("compt_sec_select"))
							.equals("1")) {
						check_seguridad_select.setChecked(true);
					} else
						check_seguridad_select.setChecked(false);
					// ---------------------------------------------------------------
					parte = 7.5;
					String show_saldo_fin = cursor
							.getString(cursor
									.getColumnIndex("compt_sec_saldo_fin"));
					// Unlike the two flags above, showing the final balance defaults to on when
					// the column is null or empty.
					if (show_saldo_fin == null
							|| show_saldo_fin.equals("1") == true
							|| show_saldo_fin.equals("")) {
						check_seguridad_show_saldo_final.setChecked(true);
					} else
						check_seguridad_show_saldo_final.setChecked(false);
					// ---------------------------------------------------------------
					parte = 8.0;
					label_password.setVisibility(View.GONE);
					edit_password.setVisibility(View.GONE);
					edit_password.setText("");
					// The password itself is never put into the field. Its presence sets
					// tenia_password and shows the change button, so saving untouched leaves slot
					// 1 null.
					if (password == null || password.equals("")) {
						boton_cambiar_password.setVisibility(View.GONE);
						check_generar_password.setChecked(false);
						tenia_password = false;
					} else {
						check_generar_password.setChecked(true);
						boton_cambiar_password.setVisibility(View.VISIBLE);
						tenia_password = true;
					}
					boton_eliminar.setVisibility(View.VISIBLE);
					String moneda_array = "";
					int i = 0;
					// Same search as in insert mode, for the stored symbol.
					while (i < spinner_moneda.getCount()) {
						if (moneda_bd.equals(moneda_array))
							break;
						moneda_array = spinner_moneda.getItemAtPosition(i).toString();
						i++;
					}
					if (moneda_bd.equals(moneda_array)) {
						spinner_moneda.setSelection(i - 1, true);
					} else {
						spinner_moneda.setVisibility(View.GONE);
						edit_moneda.setVisibility(View.VISIBLE);
						edit_moneda.setText(moneda_bd);
					}
					// ---------------------------------------------------------------
					// Obtengo las opciones auto change
					// Auto change gasto/ingreso section
					parte = 9.0;
					// An empty lookup result means no fixed interval is stored, so the auto box is
					// checked. Any stored interval unchecks it, which mirrors how the save path
					// writes these options.
					if (bd.OPCIONS_obtener_campo(
							"INTERVALO_AUTO_GASTR_INGR", id_cuenta_editar,
							"op_dato1_str", "Comptes_editar_activity")
							.equals("")) {
						check_auto_seccion_gastr_ingr.setChecked(true);
					} else {
						check_auto_seccion_gastr_ingr.setChecked(false);
					}
					if (bd.OPCIONS_obtener_campo(
							"INTERVALO_AUTO_ESTADISTICAS", id_cuenta_editar,
							"op_dato1_str", "Comptes_editar_activity")
							.equals("")) {
						check_auto_seccion_estadisticas.setChecked(true);
					} else {
						check_auto_seccion_estadisticas.setChecked(false);
					}
					if (bd.OPCIONS_obtener_campo("INTERVALO_AUTO_CSV",
							id_cuenta_editar, "op_dato1_str",
							"Comptes_editar_activity").equals("")) {
						check_auto_seccion_csv.setChecked(true);
					} else {
						check_auto_seccion_csv.setChecked(false);
					}
					// ---------------------------------------------------------------
					String orden_sel = cursor
							.getString(cursor
									.getColumnIndex("compt_tipo_orden"));
					// Only a stored "1" selects alphabetical order. A null or any other value
					// selects most used.
					if (orden_sel != null && orden_sel.equals("1")) {
						spinner_orden_seleccionar.setSelection(1, true);
					} else {
						spinner_orden_seleccionar.setSelection(0, true);
					}
					// ---------------------------------------------------------------
					parte = 10.0;
					// Type 0 is a local account with no login. Any other value is online, and its
					// login and mobile-data option are loaded.
					if (cursor.getInt(cursor
							.getColumnIndex("compt_tipo_compte")) == 0) {
						tipo_cuenta = "LOCAL";
						user_online = "";
						password_online = "";
						boton_convertir_online.setVisibility(View.VISIBLE);
						layout_opciones_online.setVisibility(View.GONE);
					}

					// Es online
					else {
						tipo_cuenta = "ONLINE";

						boton_convertir_online.setVisibility(View.VISIBLE);
						user_online = cursor
								.getString(cursor
										.getColumnIndex("compt_user_online"));
						password_online = cursor
								.getString(cursor
										.getColumnIndex("compt_pass_online"));
						String subir_con_3g = bd.OPCIONS_obtener_campo(
								"SYNC_CON_3G", id_cuenta_editar,
								"op_dato1_str",
								"Comptes_editar_activity");
						// A stored "1" means mobile data is allowed, so the wifi-only box is
						// unchecked. A missing or different value checks it.
						if (subir_con_3g != null && subir_con_3g.equals("1"))
							check_online_solo_utilizar_wifi.setChecked(false);
						else
							check_online_solo_utilizar_wifi.setChecked(true);
						layout_opciones_online.setVisibility(View.VISIBLE);
					}

				} else {
					// An id that matches no row is logged and the screen closes. The code after
					// this block still runs before the finish takes effect.
					String texto = "NO ENCONTRADA " + id_cuenta_editar + " parte=" + parte;
					Log.d(TAG, texto);
					Mis_funciones.Registrar_error(TAG, null, texto, contexto_general);
					finish();
				}
			}
			parte = 12.1;
			// The tag written here is what the convert button's click handler reads to choose its
			// direction.
			if (tipo_cuenta == null || tipo_cuenta.equals("LOCAL")) {
				parte = 13.0;
				TextView_tipo_cuenta.setText(R.string.Backups_admin_backups_metodos_local);
				TextView_tipo_cuenta.setTextColor(getResources().getColor(R.color.red_gradientS));
				TextView_online_email_rel.setVisibility(View.GONE);
				boton_convertir_online.setTag("LOCAL_HACIA_ONLINE");
				boton_convertir_online.setText(R.string.Comptes_editar_convertir_a_online);
				boton_convertir_online.setBackgroundResource(R.drawable.blue_suave_button);
			} else {
				parte = 14.0;
				TextView_tipo_cuenta.setText(R.string.Backups_admin_backups_metodos_online);
				TextView_tipo_cuenta.setTextColor(getResources().getColor(R.color.blue_gradientS));
				TextView_online_email_rel.setText(user_online);
				boton_convertir_online.setTag("ONLINE_HACIA_LOCAL");
				boton_convertir_online.setText(R.string.Comptes_editar_convertir_a_local);
				boton_convertir_online.setBackgroundResource(R.drawable.red_suave_button);
			}
		} catch (Exception ex) {
			Mis_funciones.Registrar_error(TAG, ex, "INICIALIZAR parte=" + parte, contexto_general);
		}
	}

	// ##############################################################################################
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = false;
		// The action-bar accept item runs the same validation and save path as the on-screen
		// validate button.
		if (item.getItemId() == R.id.menu_actionBar_aceptar_aceptar) {
			boton_validar.performClick();
			resultado = super.onOptionsItemSelected(item);
		} else
			resultado = super.onOptionsItemSelected(item);
		return resultado;
	}

	// ##############################################################################################
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the accept item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// ##############################################################################################
	private class REDESCARGAR_FICHEROS extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs the re-upload and download of pending files on a background thread. No result
			// is returned and nothing is shown.
			Mis_funciones.Resubir_y_descargar_ficheros_no_subidos(contexto_general);
			return null;
		}
	}

	// ################################ SINCRONIZACION ESCRITURA #########################################
	private class EMPIEZA_PRIMERA_SINCRONIZACION extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so mProgressDialog exists by the time
			// it is passed to SINCRONIZAR.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The table repair runs only after a sync that reports CORRECTO.
				boolean correcto = Mis_funciones
						.SINCRONIZAR(contexto_general, id_cuenta_editar, "TODO",
								mProgressDialog).equals("CORRECTO");
				// A sync result other than CORRECTO falls through to return null, as an exception
				// does.
				if (correcto) {
					// Reparo la tabla de movimientos
					bd.REPARAR_TABLA_MOVIMENTS(null, "");
					return "CORRECTO";
				}
			} catch (Exception ex) {
				Mis_funciones.Registrar_error(TAG, ex, "EMPIEZA_PRIMERA_SINCRONIZACION ",
						contexto_general);
			}
			// A null result makes onPostExecute skip the success toast.
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Dismissing fails when the dialog was never shown, and that exception is
				// swallowed so the return to the menu still happens.
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			} catch (Exception ex) {
			}
			try {
				if (dialog_espera != null) {
					dialog_espera.dismiss();
				}
				// The success toast appears only when the sync and the table repair both ran.
				if ("CORRECTO".equals(result)) {
					Toast.makeText(contexto_general, R.string.GENERAL_Successful, Toast.LENGTH_LONG)
							.show();
				}
				// Volver al principio
				SharedPreferences settings = contexto_general.getSharedPreferences(
						"DATOS_COMPTES", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Whatever the sync outcome, this preference is written before Menu_Activity is
				// started.
				editor.putString("VOLVER_AL_MENU", "SI").commit();

				Intent intent = new Intent(contexto_general, Menu_Activity.class);
				// CLEAR_TOP removes activities above an existing Menu_Activity instance, and this
				// form is finished explicitly as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Comptes_Editar_Activity.this.finish();
			} catch (Exception ex) {
				Mis_funciones.Registrar_error(TAG, ex, "OnPostExecute", contexto_general);
			}
		}
	}
}
