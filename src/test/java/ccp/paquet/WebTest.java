/*
 * Runs Robolectric tests of the online features against a local HTTPS stub server on port 443:
 * linking a web user, the background service uploading backups, attachments and error reports,
 * listing, mailing and restoring online backups, and the two-step password reset. A class-level
 * setup starts the server once if nothing already listens. Before each test, a fresh email address
 * is chosen and the online flags and service counter are cleared. Helpers read the app database
 * and the server's data folder so the tests can check what each side stored.
 */
package ccp.paquet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copias en línea, usuario web, cambio de contraseña e informe de errores, contra stubs/servidor. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	/**
	 * Folder where the server keeps its data; tests read uploaded backups, attachments, sent mail
	 * and received errors from here.
	 */
	static final File DATOS = new File("target/servidor/datos");

	/** .ci/run arranca el servidor; si no escucha nadie en 443, se arranca aquí y se para al acabar la JVM. */
	@BeforeClass
	public static void servidor() throws Exception {
		// If some process already accepts connections on 443, it is reused and no second server is
		// launched.
		if (escucha()) return;
		// Launches the stub as a single source file with the running JVM's own java binary,
		// sending stdout and stderr to target/servidor.log.
		final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/servidor/Servidor.java")
				.redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
		// Kills the child server when the test JVM exits, so it never outlives the run.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Polls up to 600 times with 100 ms sleeps, about 60 seconds, and then carries on even if
		// the server never came up.
		for (int i = 0; i < 600 && !escucha(); i++) Thread.sleep(100);
	}

	static boolean escucha() {
		try (Socket s = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Email for the current test, regenerated before each one.
	 */
	String correo;

	@Before
	public void preparar() {
		// nanoTime keeps each address unique, so creating a user never collides with accounts left
		// on the server by earlier tests or runs.
		correo = "ana" + System.nanoTime() + "@correo.es";
		reiniciarEnLinea();
		// Resets the service pass counter that decides what each pass uploads.
		Variables_globales.veces_servicio = 0;
	}

	/** Tarjeta montada y nada recordado de entradas en línea ni de errores enviados. */
	static void reiniciarEnLinea() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Variables_globales.online_forzar_entrado = false;
		Variables_globales.ERRORES_ENVIADOS = 0;
	}

	// ------------------------------------------------------------ ayudas

	/** Lista de cuentas -> Opciones -> Métodos de copia -> En línea -> Siguiente: la pantalla de usuario web. */
	Activity loginDesdeComptes(boolean solo_wifi) throws Exception {
		Activity admin = Pantallas.desdeCuentas(R.string.Backups_admin_backups_metodos);
		Pantallas.pulsar(admin, R.id.Backups_admin_radioButtonOnline);
		// Clicks the checkbox only when its state differs, so it always ends equal to solo_wifi
		// whatever the saved setting was.
		if (((CheckBox) admin.findViewById(R.id.Backups_admin_check_modo_subida)).isChecked() != solo_wifi)
			Pantallas.pulsar(admin, R.id.Backups_admin_check_modo_subida);
		Pantallas.pulsar(admin, R.id.Backups_admin_boton_sig);
		Activity login = Pantallas.siguiente(admin);
		assertTrue(login instanceof Login_screen);
		return login;
	}

	/**
	 * Fills email and password, presses "add user", types the repeated password into the
	 * confirmation dialog and accepts it; a mismatch lets the caller check the error toast.
	 */
	void crearUsuario(Activity login, String email, String clave, String repetida) {
		Pantallas.escribir(login, R.id.Login_screen_email, email);
		Pantallas.escribir(login, R.id.Login_screen_contrasena, clave);
		Pantallas.pulsar(login, R.id.Login_screen_Button_add_user);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirmar.findViewById(R.id.Password_password)).setText(repetida);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
	}

	int cuentas() {
		// Opens its own database handle and closes it in finally, so the count is read even if the
		// query throws.
		DatabaseClass bd = new DatabaseClass(ctx());
		try {
			return bd.COMPTES_cantidadFilas(true);
		} finally {
			bd.close();
		}
	}

	/** Pulsa un botón que llama al servidor: la pantalla no lo espera, su aviso sale cuando llega la respuesta; lo devuelve. */
	static String respuesta(Activity a, int boton) {
		// Counts toasts before the click, asserts none appeared synchronously, then waits for a
		// new one; this proves the screen answers asynchronously.
		int antes = ShadowToast.shownToastCount();
		a.findViewById(boton).performClick();
		assertEquals(antes, ShadowToast.shownToastCount());
		assertTrue(Pantallas.esperarA(100, () -> ShadowToast.shownToastCount() > antes));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Una pasada del servicio con el contador de pasadas dado (de él depende lo que sube en cada una). */
	static void pasadaServicio(int veces) {
		Variables_globales.veces_servicio = veces;
		Pantallas.pasadaServicio();
	}

	/** Nombres de las copias (FICHEROS tipo 42) con su estado de subida, la más reciente primero. */
	String copias() {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.FICHEROS_obtener_datos("", "42", "", "", "", "FECHA_CREACION DESC");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("file_nombre"))).append('=').append(c.getString(c.getColumnIndex("file_subido"))).append(';');
		c.close();
		bd.close();
		return sb.toString();
	}

	File carpetaServidor(String sub) throws Exception {
		// Logs in with the stored password hash to get the numeric user id; the server folder is
		// User_files/<id>-<program name>_copies/<sub>. A non-numeric login reply makes parseInt
		// throw.
		String id = Mis_funciones.Login_proceso(correo, Datos.opcion("LOGIN_WEB", "", "op_dato2_str"), ctx(), false, "");
		return new File(DATOS, "User_files/" + Integer.parseInt(id) + "-" + Variables_globales.NOMBRE_PROGRAMA + "_copies/" + sub);
	}

	File copiaLocal(String nombre) {
		File f = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_BACKUP + nombre);
		// Falls back to the secondary storage directory when the file is not in the primary one,
		// even if it is missing there too.
		return f.exists() ? f : new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_BACKUP + nombre);
	}

	// ------------------------------------------------------------ pruebas

	/** Enlazar un usuario web desde Login_screen: crear, desenlazar, entrar, seguir. */
	@Test
	public void enlazarUsuarioWeb() throws Exception {
		Activity login = loginDesdeComptes(true);
		crearUsuario(login, correo, "clave1", "clave2");
		// Mismatched passwords: a toast is shown and no web login is saved.
		assertEquals(ctx().getString(R.string.Login_screen_password_no_coinciden), ShadowToast.getTextOfLatestToast());
		assertEquals("", Datos.opcion("LOGIN_WEB", "", "op_dato1_str"));

		crearUsuario(login, correo, "clave1", "clave1");
		assertEquals(ctx().getString(R.string.Login_screen_user_created_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(ComptesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(correo, Datos.opcion("LOGIN_WEB", "", "op_dato1_str"));
		assertEquals(Mis_funciones.MD5("clave1"), Datos.opcion("LOGIN_WEB", "", "op_dato2_str"));
		assertEquals("ONLINE", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));
		// Creating the user makes exactly one backup; split drops the trailing empty piece of
		// "x=0;".
		assertEquals(1, copias().split(";").length);

		// Ya enlazado: muestra el usuario y comprueba el acceso en el servidor; desenlazar
		login = loginDesdeComptes(true);
		assertEquals(correo, Pantallas.texto(login, R.id.Login_screen_logged_user_linked));
		assertEquals(ctx().getString(R.string.Login_screen_method_login_correcto),
				Pantallas.texto(login, R.id.Login_screen_logged_estado_enlace_web));
		// Unlinking clears the stored user and switches the backup method back to LOCAL.
		Pantallas.pulsar(login, R.id.Login_screen_Button_logged_eliminar);
		assertEquals("", Datos.opcion("LOGIN_WEB", "", "op_dato1_str"));
		assertEquals("LOCAL", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));

		// El mismo correo no se puede crear otra vez; contraseña mal; luego bien
		login = loginDesdeComptes(false);
		// The email already exists on the server, so creation is refused locally too.
		crearUsuario(login, correo, "otra", "otra");
		assertEquals(ctx().getString(R.string.MF_usuario_ya_existente), ShadowToast.getTextOfLatestToast());
		assertEquals("", Datos.opcion("LOGIN_WEB", "", "op_dato1_str"));
		Pantallas.escribir(login, R.id.Login_screen_email, correo);
		Pantallas.escribir(login, R.id.Login_screen_contrasena, "mala");
		Pantallas.pulsar(login, R.id.Login_screen_Button_login);
		// A wrong password is reported in an alert dialog, not a toast.
		assertEquals(ctx().getString(R.string.Login_screen_pwd_email_incorrecto), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", Datos.opcion("LOGIN_WEB", "", "op_dato1_str"));
		Pantallas.escribir(login, R.id.Login_screen_contrasena, "clave1");
		Pantallas.pulsar(login, R.id.Login_screen_Button_login);
		assertEquals(correo, Datos.opcion("LOGIN_WEB", "", "op_dato1_str"));
		assertEquals("1", Datos.opcion("BACKUP_METODO", "", "op_dato1_real"));

		// Seguir con el usuario enlazado: vuelve a elegir el método y hace otra copia
		Thread.sleep(1100);
		login = loginDesdeComptes(true);
		Pantallas.pulsar(login, R.id.Login_screen_Button_logged_siguiente);
		assertEquals("ONLINE", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));
		assertEquals("0", Datos.opcion("BACKUP_METODO", "", "op_dato1_real"));
		// Three backups: one from creation, one from this continue, and one made in between, since
		// the count goes from one to three here.
		assertEquals(3, copias().split(";").length);
		assertTrue(login.isFinishing());
	}

	/** El servicio sube la copia más reciente (y los adjuntos) con el método ONLINE; solo por Wi-Fi si así se eligió. */
	@Test
	public void servicioSubeCopiaOnline() throws Exception {
		crearUsuario(loginDesdeComptes(true), correo, "clave1", "clave1");
		String[] primera = copias().split(";");
		// The backup made at user creation starts as not uploaded ("=0").
		assertTrue(primera[0].endsWith("=0"));

		// Wi-Fi-only was chosen, so a pass on mobile data must leave the backup unuploaded and
		// create no server folder.
		Pantallas.red(ConnectivityManager.TYPE_MOBILE);
		pasadaServicio(0);
		assertEquals(primera[0] + ";", copias());
		assertFalse(carpetaServidor("Backups").exists());

		Pantallas.red(ConnectivityManager.TYPE_WIFI);
		pasadaServicio(1);
		// Strips the trailing "=0" (two chars) to get the file name; e.g. "x.zip=0" becomes
		// "x.zip".
		String nombre1 = primera[0].substring(0, primera[0].length() - 2);
		assertEquals(nombre1 + "=1;", copias());
		File subida1 = new File(carpetaServidor("Backups"), nombre1);
		// The uploaded file must be byte-for-byte the local backup.
		assertArrayEquals(Files.readAllBytes(copiaLocal(nombre1).toPath()), Files.readAllBytes(subida1.toPath()));

		// Otra copia y un adjunto: en la siguiente vuelta (cada 4) sube solo la nueva copia y el adjunto
		Thread.sleep(1100);
		assertTrue(Mis_funciones.Crear_backup_en_sd(ctx(), false));
		String id_foto = Mis_funciones.GENERAR_CODIGO();
		Datos.foto("c1", id_foto, "ticket.jpg", "mov1", new byte[]{1, 2, 3});
		// Counter 4 triggers the pass that uploads the new backup and the attachment; the older
		// one, already marked 1, is not sent again, so the server holds exactly two.
		pasadaServicio(4);
		String[] ahora = copias().split(";");
		assertTrue(ahora[0].endsWith("=1") && ahora[1].equals(nombre1 + "=1"));
		assertEquals(2, carpetaServidor("Backups").list().length);
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(carpetaServidor("Adjuntos"), id_foto + ".jpg").toPath()));
	}

	/** Backups_restaurar lista las copias en línea, manda una por correo y restaura otra. */
	@Test
	public void listarEnviarYRestaurarCopiaOnline() throws Exception {
		crearUsuario(loginDesdeComptes(false), correo, "clave1", "clave1");
		// Uploads the first backup, made before the account exists.
		pasadaServicio(0);
		Datos.filaCuenta(null, "Casa", "EUR", "1234"); // con contraseña: no se abre sola
		Thread.sleep(1100);
		assertTrue(Mis_funciones.Crear_backup_en_sd(ctx(), false));
		pasadaServicio(4);
		String[] nombres = copias().split(";");
		// Newest backup, the only one that contains the password-protected account.
		String con_cuenta = nombres[0].substring(0, nombres[0].length() - 2);

		// Sin usuario enlazado solo se ofrece entrar
		String clave = Datos.opcion("LOGIN_WEB", "", "op_dato2_str");
		DatabaseClass bd = new DatabaseClass(ctx());
		// Drops the stored web login so the restore screen shows only the login button and hides
		// the online list.
		bd.OPCIONS_Eliminar_per_tipus("LOGIN_WEB", "");
		bd.close();
		Activity restaurar = Pantallas.opcionDeCuentas(Pantallas.abrir(ComptesActivity.class, Pantallas.intent(ComptesActivity.class)), R.string.MenuPrincipal_opciones_restaurar_backup);
		assertEquals(View.VISIBLE, restaurar.findViewById(R.id.Backups_restaurar_boton_login).getVisibility());
		assertEquals(View.GONE, restaurar.findViewById(R.id.Backups_restaurar_lista_online).getVisibility());

		bd = new DatabaseClass(ctx());
		// Rebuilds the LOGIN_WEB option with the same email and saved password hash, so the
		// reopened screen can list the online copies.
		String[] datos = new String[20];
		datos[0] = "LOGIN_WEB";
		datos[1] = correo;
		datos[3] = clave;
		bd.OPCIONS_Insercion(datos, true, null);
		bd.close();
		restaurar = Pantallas.abrir(Backups_restaurar.class, new Intent());
		// Several idle loops let the asynchronous server listing fill the layout.
		for (int i = 0; i < 10; i++) Pantallas.esperar();
		LinearLayout online = restaurar.findViewById(R.id.Backups_restaurar_lista_online);
		assertEquals(View.VISIBLE, online.getVisibility());
		// Two online copies: child 0 is the newest (with the account), child 1 the older one
		// (without).
		assertEquals(2, online.getChildCount());
		assertEquals(Mis_funciones.Backups_mostrar_formato_visual(con_cuenta),
				Pantallas.texto(online.getChildAt(0), R.id.Backups_restaurar_grid_colNombre));

		// Correo: descarga la copia y la adjunta
		shadowOf(ctx()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		while (shadowOf(restaurar).getNextStartedActivity() != null) ;
		Pantallas.pulsar(online.getChildAt(1).findViewById(R.id.Backups_restaurar_grid_enviar_mail));
		Intent correo_enviado = Pantallas.siguienteIntent(restaurar);
		assertEquals(Intent.ACTION_SEND, correo_enviado.getAction());
		Uri adjunto = correo_enviado.getParcelableExtra(Intent.EXTRA_STREAM);
		String sin_cuenta = nombres[1].substring(0, nombres[1].length() - 2);
		// The mailed attachment must equal the server's copy of the older backup.
		assertArrayEquals(Files.readAllBytes(new File(carpetaServidor("Backups"), sin_cuenta).toPath()), Files.readAllBytes(new File(adjunto.getPath()).toPath()));

		// Restaurar la copia que tenía la cuenta, después de borrarla
		bd = new DatabaseClass(ctx());
		Cursor c = bd.COMPTES_obtener_todas("", "", true, "", "", "WebTest");
		c.moveToFirst();
		// Deletes the only account so the restore can be detected by the count going from 0 to 1.
		bd.COMPTES_Eliminar(c.getString(c.getColumnIndex("_id")));
		c.close();
		bd.close();
		assertEquals(0, cuentas());
		Pantallas.pulsar(online.getChildAt(0).findViewById(R.id.Backups_restaurar_grid_restaurar));
		// Confirms the restore dialog; the screen then returns to the account list.
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		Intent vuelta = Pantallas.siguienteIntent(restaurar);
		assertEquals(ComptesActivity.class.getName(), vuelta.getComponent().getClassName());
		assertEquals(1, cuentas());
	}

	/** Cambiar la contraseña web en dos pasos; el código llega al "correo" del servidor. */
	@Test
	public void cambiarPasswordEnDosPasos() throws Exception {
		Activity login = loginDesdeComptes(true);
		crearUsuario(login, correo, "vieja", "vieja");
		DatabaseClass bd = new DatabaseClass(ctx());
		// Removes the local login so the login screen offers "forgot password".
		bd.OPCIONS_Eliminar_per_tipus("LOGIN_WEB", "");
		bd.close();
		login = loginDesdeComptes(true);
		Pantallas.pulsar(login, R.id.Login_screen_he_olvidado_pass);
		Activity reset = Pantallas.siguiente(login);

		Pantallas.pulsar(reset, R.id.Comptes_online_reset_pass_email_pedir_clave);
		// Pressing with an empty email fails locally with "missing data", with no server call.
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(reset, R.id.Comptes_online_reset_pass_online_email, "nadie" + correo);
		assertEquals(ctx().getString(R.string.Comptes_Online_reset_pass_cuenta_no_existe), respuesta(reset, R.id.Comptes_online_reset_pass_email_pedir_clave));
		Pantallas.escribir(reset, R.id.Comptes_online_reset_pass_online_email, correo);
		assertEquals(ctx().getString(R.string.Comptes_Online_reset_pass_email_was_sended), respuesta(reset, R.id.Comptes_online_reset_pass_email_pedir_clave));
		assertEquals(View.VISIBLE, reset.findViewById(R.id.Comptes_online_reset_pass_layout_codigo_email).getVisibility());

		// The stub server writes each outgoing mail to correo/<email>.txt under DATOS.
		String mensaje = new String(Files.readAllBytes(new File(DATOS, "correo/" + correo + ".txt").toPath()), "UTF-8");
		assertTrue(mensaje.contains(ctx().getString(R.string.Comptes_Online_reset_pass_email_adjunto)));
		// Captures the digits after the confirmation-code label, e.g. "...: 4821" gives "4821".
		Matcher m = Pattern.compile(Pattern.quote(ctx().getString(R.string.Comptes_Online_reset_pass_email_codigo_confirmacion)) + ": (\\d+)").matcher(mensaje);
		assertTrue(m.find());

		// Appending "9" makes the code wrong (4821 becomes 48219), so the reset must fail and the
		// screen stay open.
		Pantallas.escribir(reset, R.id.Comptes_online_reset_pass_online_confirmation_code, m.group(1) + "9");
		Pantallas.escribir(reset, R.id.Comptes_online_reset_pass_online_password, "nueva");
		Pantallas.pulsar(reset, R.id.Comptes_online_reset_pass_email_reset_password);
		assertFalse(reset.isFinishing());
		// After the failed attempt the new password is still rejected by the server.
		assertEquals("PASSWORD_INCORRECTO", Mis_funciones.Login_proceso(correo, Mis_funciones.MD5("nueva"), ctx(), false, ""));

		Pantallas.escribir(reset, R.id.Comptes_online_reset_pass_online_confirmation_code, m.group(1));
		assertEquals(ctx().getString(R.string.Comptes_Online_reset_pass_reseteo_ok), respuesta(reset, R.id.Comptes_online_reset_pass_email_reset_password));
		assertTrue(reset.isFinishing());
		// A successful login returns the numeric user id; the old password is now refused.
		assertTrue(Mis_funciones.Login_proceso(correo, Mis_funciones.MD5("nueva"), ctx(), false, "").matches("\\d+"));
		assertEquals("PASSWORD_INCORRECTO", Mis_funciones.Login_proceso(correo, Mis_funciones.MD5("vieja"), ctx(), false, ""));
	}

	/** El servicio sube los errores cada 20 pasadas con red, y borra ERRORES cuando el servidor los acepta. */
	@Test
	public void servicioSubeErrores() throws Exception {
		String marca = "prueba " + System.nanoTime();
		Mis_funciones.Registrar_error("WebTest", null, marca + " uno", ctx());
		Mis_funciones.Registrar_error("WebTest", new IllegalStateException("ñandú"), marca + " dos", ctx());

		// With no network the pass uploads nothing, and pass 1 on mobile is not an upload pass
		// either, so both errors stay.
		Pantallas.red(Pantallas.SIN_RED);
		pasadaServicio(0);
		assertEquals(2, erroresCon(marca));
		Pantallas.red(ConnectivityManager.TYPE_MOBILE);
		pasadaServicio(1);
		assertEquals(2, erroresCon(marca));

		// Counter 20 is an upload pass; mobile data is enough for errors, and accepted rows are
		// deleted.
		pasadaServicio(20);
		assertEquals(0, erroresCon(marca));
		String recibidos = new String(Files.readAllBytes(new File(DATOS, "errores.txt").toPath()), "UTF-8");
		assertTrue(recibidos.contains(marca + " uno"));
		// The server receives "description | exception class: message", with the non-ASCII text
		// kept intact in UTF-8.
		assertTrue(recibidos.contains(marca + " dos | java.lang.IllegalStateException: ñandú"));
		assertTrue(recibidos.contains(Mis_funciones.generateDeviceId(ctx())));
	}

	int erroresCon(String marca) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.ERRORES_Seleccionar(-1);
		int n = 0;
		while (c.moveToNext()) if (c.getString(c.getColumnIndex("err_descripcion")).contains(marca)) n++;
		c.close();
		bd.close();
		return n;
	}
}
