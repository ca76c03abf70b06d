/*
 * Lets the user link the app to a web account for online backups, or manage a link that already
 * exists. onCreate reads the LOGIN_WEB option to choose a layout. With no stored user it shows a
 * login and create-account form. Otherwise it shows the linked user, a backup-method indicator and
 * a live check of the stored credentials. Login and account creation both end in ENLAZAR_CON_WEB,
 * which saves the credentials and sets BACKUP_METODO to ONLINE, and then in FINALIZAR_INTENT,
 * which returns to the screen named by ventana_origen. The button handlers fill usuario_logged and
 * password_logged, and the confirmation dialog reads them later.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Login_screen extends Activity {
	LayoutInflater inflater;
	Context contexto_general;
	Button boton_login;
	Button boton_anadir_usuario;
	EditText Edit_email;
	EditText Edit_pwd;
	LinearLayout Layout_not_logged;
	LinearLayout Layout_logged;
	Button boton_logged_siguiente;
	Button boton_logged_eliminar;
	/**
	 * Passed to showDialog and removeDialog and matched in the switch of onCreateDialog, so all
	 * three must use this same value.
	 */
	private static final int MY_PASSWORD_CONFIRM_DIALOG_ID = 42;
	TextView TextView_usuario_linked;
	TextView TextView_estado_metodo_backup;
	TextView TextView_estado_enlace_web;
	TextView texto_he_olvidado_pass;
	TextView txt;

	/**
	 * Progress marker appended to error logs as PARTE. onCreate sets it to 0.1 and then 1.0, and
	 * the network steps set it to 2.0, so a logged PARTE=2.0 means the failure happened at or
	 * after the server call.
	 */
	double parte = 0;

	final Login_screen login = this;
	/**
	 * Name of the calling screen, taken from the INTENT_ORIGEN extra. "BACKUPS_RESTAURAR" hides
	 * the add-user button and skips the local backup and toast after login. FINALIZAR_INTENT uses
	 * the value to pick the return screen.
	 */
	String ventana_origen = "";

	/**
	 * Set from the form fields by the login and add-user handlers. password_logged holds plain
	 * text until it is replaced by its MD5 hash.
	 */
	String usuario_logged = "";
	String password_logged = "";
	/**
	 * Both default to "0" unless extras replace them. They are written into slots 2 and 4 of the
	 * BACKUP_METODO record.
	 */
	String modo_subida = "0";
	String upload_attached = "0";
	
	String password_confirm_dialog = "";
	DatabaseClass bd = null;
	private String TAG = "MoneyMe_Login_screen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			bd = new DatabaseClass(this);
			// The theme is applied before super.onCreate and setContentView, so it takes effect on
			// the inflated layout. This needs bd to be opened first.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, Login_screen.this);
			super.onCreate(savedInstanceState);
				setContentView(R.layout.login_screen);
   				inflater = getLayoutInflater();
   				contexto_general = getApplicationContext();

			// Extras are optional. Without them, the defaults above stay in place.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {// EXTRAS NULOS
				ventana_origen = bundle.getString("INTENT_ORIGEN");
				modo_subida = bundle.getString("MODO_SUBIDA");
				upload_attached = bundle.getString("UPLOAD_ATTACHED");
			}



			boton_login = (Button) findViewById(R.id.Login_screen_Button_login);
			boton_anadir_usuario = (Button) findViewById(R.id.Login_screen_Button_add_user);
			Edit_email = (EditText) findViewById(R.id.Login_screen_email);
			Edit_pwd = (EditText) findViewById(R.id.Login_screen_contrasena);

			Layout_not_logged = (LinearLayout) findViewById(R.id.Login_screen_layout_not_logged);
			Layout_logged = (LinearLayout) findViewById(R.id.Login_screen_layout_logged);
			boton_logged_siguiente = (Button) findViewById(R.id.Login_screen_Button_logged_siguiente);
			boton_logged_eliminar = (Button) findViewById(R.id.Login_screen_Button_logged_eliminar);
			TextView_usuario_linked = (TextView) findViewById(R.id.Login_screen_logged_user_linked);
			TextView_estado_metodo_backup = (TextView) findViewById(R.id.Login_screen_logged_estado_metodo_backup);
			TextView_estado_enlace_web = (TextView) findViewById(R.id.Login_screen_logged_estado_enlace_web);
			texto_he_olvidado_pass = (TextView) findViewById(R.id.Login_screen_he_olvidado_pass);
			
			// Underlines the whole forgot-password text, from index 0 to its length, so it reads
			// as a link.
			SpannableString content = new SpannableString(texto_he_olvidado_pass.getText().toString());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			texto_he_olvidado_pass.setText(content);

			if (!ventana_origen.equals("BACKUPS_RESTAURAR")) {
				boton_anadir_usuario.setVisibility(View.VISIBLE);
			} else {
				boton_anadir_usuario.setVisibility(View.GONE);
			}



			parte = 0.1;

			parte = 1.0;

			// An empty stored user means no account is linked, so only the login form is shown.
			usuario_logged = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1", "op_dato1_str", "Login_screen");

			if (usuario_logged.equals("")) {
				Layout_not_logged.setVisibility(View.VISIBLE);
				Layout_logged.setVisibility(View.GONE);
			} else {
				Layout_not_logged.setVisibility(View.GONE);
				Layout_logged.setVisibility(View.VISIBLE);
				TextView_usuario_linked.setText(usuario_logged);

				// Circulo verde o rojo para el metodo de backup
				if (bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_str", "Login_screen").equals("ONLINE")) {
					TextView_estado_metodo_backup.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.circulo_verde), null, null, null);
					TextView_estado_metodo_backup.setText(getResources().getString(R.string.Login_screen_method_online_selected));
				}else{
					TextView_estado_metodo_backup.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.circulo_rojo), null, null, null);
					TextView_estado_metodo_backup.setText(getResources().getString(R.string.Login_screen_method_online_not_selected));	
				}

				// Circulo verde o rojo para los datos de acceso a a web
				if (Mis_funciones.haveNetworkConnection(getApplicationContext())) {
					String password = bd
							.OPCIONS_obtener_campo("LOGIN_WEB", "-1", "op_dato2_str", "Login_screen");
					String retorno = Mis_funciones.Login_proceso(usuario_logged, password,
							getApplicationContext(), false, "");
					if (retorno.equals("ERROR") || retorno.equals("PASSWORD_INCORRECTO") || retorno.equals("")) {
						TextView_estado_enlace_web.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.circulo_rojo), null, null, null);
						TextView_estado_enlace_web.setText(getResources().getString(R.string.Login_screen_method_login_failed));
					} else {
						TextView_estado_enlace_web.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.circulo_verde), null, null, null);
						TextView_estado_enlace_web.setText(getResources().getString(R.string.Login_screen_method_login_correcto));
					}				
				}else{
					TextView_estado_enlace_web.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.circulo_rojo), null, null, null);
					TextView_estado_enlace_web.setText(getResources().getString(R.string.Login_screen_es_necesario_internet));	
				}
					

			}

			texto_he_olvidado_pass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), Comptes_Online_reset_pass.class);
					startActivity(intent);
				}
			});

			// Only checks that the password is not blank before opening the confirmation dialog.
			// Hashing, the network check and account creation happen in the dialog's OK handler.
			boton_anadir_usuario.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						usuario_logged = Edit_email.getText().toString();
						password_logged = Edit_pwd.getText().toString();
						if (password_logged.trim().equals("")) {
							Toast.makeText(view.getContext(), R.string.GENERAL_Password_no_blanco, Toast.LENGTH_LONG).show();
						}else{
							showDialog(MY_PASSWORD_CONFIRM_DIALOG_ID);
						}
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "Crear usuario PARTE=" + parte, contexto_general);
					}
				}
			});

			boton_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						usuario_logged = Edit_email.getText().toString();
						password_logged = Edit_pwd.getText().toString();
						// The password is hashed before it is sent. This same hash is what
						// ENLAZAR_CON_WEB stores.
						password_logged = Mis_funciones.MD5(password_logged);

						if (Mis_funciones.haveNetworkConnection(view.getContext())) {
							parte = 2.0;
							String resultado_login = Mis_funciones.Login_proceso(usuario_logged,
									password_logged, view.getContext(), false, "");
							if (resultado_login.equals("ERROR") || resultado_login.equals("PASSWORD_INCORRECTO")) {
								Mis_funciones.Login_mostrar_fallo_conexion(resultado_login, view.getContext(), "ALERTDIALOG");

							} else {// Login correcto
								// A successful login is expected to return an integer string. For
								// example, "15" passes, while "OK" makes parseInt throw. The inner
								// catch then logs the value and shows it as ERROR.
								try {
									Integer.parseInt(resultado_login);
									ENLAZAR_CON_WEB(usuario_logged, password_logged);
									// When the user came from the restore screen, the local SD
									// backup and the success toast are skipped.
									if (!ventana_origen.equals("BACKUPS_RESTAURAR")) {
										Mis_funciones.Crear_backup_en_sd(view.getContext(), false);

										Toast.makeText(view.getContext(), R.string.Login_screen_online_correcto, Toast.LENGTH_LONG).show();
									}
									FINALIZAR_INTENT();
								} catch (Exception e) {
									Mis_funciones.Registrar_error(TAG, e, "Login devuelve raro " + resultado_login,
											contexto_general);
									resultado_login = "ERROR";
									Mis_funciones.Login_mostrar_fallo_conexion(resultado_login, view.getContext(), "ALERTDIALOG");
								}
							}

						} else {
							Mis_funciones.ALERTAR_CON_MENSAJE(view.getContext(), "ES_NECESARIO_INTERNET", "DIALOG");
						}
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "Boton_login onClick PARTE=" + parte, contexto_general);
					}
				}
			});

			// Unlinks the account by deleting the LOGIN_WEB options and setting BACKUP_METODO back
			// to LOCAL, then returns.
			boton_logged_eliminar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						bd.OPCIONS_Eliminar_per_tipus("LOGIN_WEB", "");
						String[] datos = new String[20];
						datos[0] = "BACKUP_METODO";
						datos[1] = "LOCAL";
						bd.OPCIONS_Insercion(datos, true, view.getContext());
						Toast.makeText(view.getContext(), R.string.Backups_admin_backups_local_next_explicacion, Toast.LENGTH_LONG).show();
						FINALIZAR_INTENT();
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "Boton_logged_eliminar", contexto_general);
					}
				}
			});

			// Keeps the existing link and rewrites BACKUP_METODO as ONLINE with the incoming
			// upload settings. This is the same record that the second write in ENLAZAR_CON_WEB
			// produces.
			boton_logged_siguiente.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String[] datos_2 = new String[20];
						datos_2[0] = "BACKUP_METODO";
						datos_2[1] = "ONLINE";
						datos_2[2] = modo_subida;
						datos_2[4] = upload_attached;
						bd.OPCIONS_Insercion(datos_2, true, view.getContext());
						Mis_funciones.Crear_backup_en_sd(view.getContext(), false);
						FINALIZAR_INTENT();
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "Boton_logged_siguiente ", contexto_general);
					}
				}
			});

		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE=" + parte, contexto_general);
		}

	}

	/**
	 * Writes two option records: the user in slot 1 and the password hash in slot 3 of LOGIN_WEB,
	 * then ONLINE, modo_subida and upload_attached in BACKUP_METODO. Unused slots stay null.
	 * Errors are only logged, so callers go on to FINALIZAR_INTENT even if a write failed.
	 */
	private void ENLAZAR_CON_WEB(String usuario_logged, String password_logged) {
		try {
			String[] datos = new String[20];
			datos[0] = "LOGIN_WEB";
			datos[1] = usuario_logged;
			datos[3] = password_logged;
			bd.OPCIONS_Insercion(datos, true, null);
			String[] datos_2 = new String[20];
			datos_2[0] = "BACKUP_METODO";
			datos_2[1] = "ONLINE";
			datos_2[2] = modo_subida;
			datos_2[4] = upload_attached;
			bd.OPCIONS_Insercion(datos_2, true, null);
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Enlazar con web ", contexto_general);
		}

	}

	/**
	 * "MENU" opens Menu_Activity and "BACKUPS_RESTAURAR" opens Backups_restaurar. Any other value,
	 * including the default empty string, opens ComptesActivity. finish() removes this screen from
	 * the back stack.
	 */
	private void FINALIZAR_INTENT() {
		try {
			Intent intent;
			if (ventana_origen.equals("MENU")) {
				intent = new Intent(contexto_general, Menu_Activity.class);
			} else if (ventana_origen.equals("BACKUPS_RESTAURAR")) {
				intent = new Intent(contexto_general, Backups_restaurar.class);
			} else {
				intent = new Intent(contexto_general, ComptesActivity.class);
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Finalizar intent ", contexto_general);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Each resume records the app as in use. fecha_activo is refreshed only when
			// ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);

			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,Login_screen.this)) {
				Variables_globales.fecha_activo = Calendar.getInstance();
			}
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
		}
	}

	@Override
	protected void onStop() {
		// Cerrar la BD
		if (bd != null) {
			bd.close();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cerrar la BD
		if (bd != null) {
			bd.close();
		}

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		final AlertDialog.Builder builder;
		View layout;
		Dialog dialog = null;

		switch (id) {
			case MY_PASSWORD_CONFIRM_DIALOG_ID:
				layout = inflater.inflate(R.layout.dialog_password,
						(ViewGroup) findViewById(R.id.root_password_layout));
				final EditText dialog_password = (EditText) layout.findViewById(R.id.Password_password);

				builder = new AlertDialog.Builder(Login_screen.this);
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clears the confirmation and discards the cached dialog, so the next
						// showDialog builds a new one with an empty field.
						password_confirm_dialog = "";
						removeDialog(MY_PASSWORD_CONFIRM_DIALOG_ID);
					}
				});

				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							password_confirm_dialog = dialog_password.getText().toString();
							// Compares the plain text typed in the dialog with the plain form
							// password. The hashing below must come after this check, or the two
							// values would never match.
							if (password_logged.equals(password_confirm_dialog)) {

								password_logged = Mis_funciones.MD5(password_logged);

								if (Mis_funciones.haveNetworkConnection(getApplicationContext())) {
									parte = 2.0;
									String resultado_creacion = Mis_funciones.Crear_usuario_web(usuario_logged,
											password_logged, getApplicationContext());
									// Any result other than "CORRECTO" is shown as a toast through
									// Login_mostrar_fallo_conexion, and nothing is stored.
									if (!resultado_creacion.equals("CORRECTO")) {
										Mis_funciones.Login_mostrar_fallo_conexion(resultado_creacion, contexto_general, "TOAST");
									} else {// Creacion de usuario correcta
										ENLAZAR_CON_WEB(usuario_logged, password_logged);
										Mis_funciones.Crear_backup_en_sd(getApplicationContext(), false);
										// Each LENGTH_LONG toast is queued, so the same message
										// stays on screen for four long durations in a row.
										for (int i = 0; i < 4; i++) {
											Toast.makeText(contexto_general, getResources().getString(R.string.Login_screen_user_created_msg), Toast.LENGTH_LONG).show();
										}
										FINALIZAR_INTENT();
									}
								} else {
									Mis_funciones.ALERTAR_CON_MENSAJE(contexto_general, "ES_NECESARIO_INTERNET", "TOAST");
								}
							} else {// Password
								Toast.makeText(contexto_general, R.string.Login_screen_password_no_coinciden, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Mis_funciones.Registrar_error(TAG, e, "Password_confirm ", contexto_general);
						}
					}
				});
				builder.setTitle(R.string.Login_screen_confirmar_password);
				builder.setView(layout);
				dialog = builder.create();
				break;
		}
		// Any id other than MY_PASSWORD_CONFIRM_DIALOG_ID falls back to the base implementation.
		return dialog != null ? dialog : super.onCreateDialog(id);

	}//Dialog
}
