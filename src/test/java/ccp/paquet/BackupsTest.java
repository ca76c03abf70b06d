/*
 * Robolectric tests for backups: choosing the method, making a local copy, restoring it, mailing
 * it, and uploading to and restoring from Dropbox. Before each test, the static paths and service
 * counters in Variables_globales are reset. The dropbox.stub.dir property is pointed at a new
 * temporary folder, whose file list shows what was uploaded. After each test, that folder and the
 * property are removed. Accounts are added through Datos, and results are read back from COMPTES,
 * FICHEROS and the options rows.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copias de seguridad: método, copia local, restaurar, enviar por correo y Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

	/**
	 * Temporary folder named by dropbox.stub.dir; the tests count uploads by listing its files.
	 */
	File nube;

	@Before
	public void preparar() throws Exception {
		// These statics keep their values between tests in the same JVM, so they are cleared here
		// to keep one test's paths, service count and repeat date out of the next.
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = "";
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = "";
		Variables_globales.veces_servicio = 0;
		Variables_globales.dropbox_forzar_entrado = false;
		Variables_globales.fecha_ult_repeticion = "";
		nube = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.stub.dir", nube.getPath());
	}

	@After
	public void limpiar() {
		System.clearProperty("dropbox.stub.dir");
		// Removing the property and the folder keeps one test's uploads from showing up in the
		// next test's listing.
		Mis_funciones.Eliminar_directorio(nube);
	}

	/** Backups_restaurar tras entrar en Dropbox (se vuelve a la pantalla desde la de entrada de Dropbox). */
	Backups_restaurar restaurarDeDropbox() {
		// The controller is kept, not just the activity, so the screen can be taken through its
		// lifecycle again after the login button leaves it.
		ActivityController<Backups_restaurar> cr = Pantallas.controlador(Backups_restaurar.class, Pantallas.intent(Backups_restaurar.class));
		Pantallas.pulsar(cr.get(), R.id.Backups_restaurar_dropbox_boton_login);
		Pantallas.volver(cr);
		return cr.get();
	}

	File[] copiasLocales() {
		// listFiles returns null when the backup folder does not exist yet; that case counts as no
		// copies.
		File[] f = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_BACKUP).listFiles();
		return f == null ? new File[0] : f;
	}

	@Test
	public void metodoManualYLocalHacenCadaUnoSuCopia() throws Exception {
		Datos.cuenta("Casa");
		Datos.cuenta("Trabajo");

		Activity admin = Pantallas.desdeCuentas(R.string.Backups_admin_backups_metodos);
		assertEquals(Backups_admin.class, admin.getClass());
		Pantallas.pulsar(admin, R.id.Backups_admin_radioButtonManual);
		Pantallas.pulsar(admin, R.id.Backups_admin_boton_sig);
		assertTrue(admin.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ctx().getString(R.string.MF_backup_guardado_en)));
		assertEquals("MANUAL", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));
		File[] copias = copiasLocales();
		assertEquals(1, copias.length);
		// A local copy name is 0, a date-time with colons, a second date-time with underscores,
		// then .bck; for example 0-2024-03-05 10:20:30-2024-03-05 10_20_30.bck.
		assertTrue(copias[0].getName().matches("0-\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d\\.bck"));
		// The copy is itself a SQLite database, opened read-only, and it must hold both accounts
		// that existed when it was made.
		android.database.sqlite.SQLiteDatabase copia = android.database.sqlite.SQLiteDatabase.openDatabase(copias[0].getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, android.database.DatabaseUtils.queryNumEntries(copia, "COMPTES"));
		copia.close();
		// Each local copy is also recorded in FICHEROS under its file name, with file_tipo 42 and
		// file_subido 0.
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM FICHEROS WHERE file_tipo=42 AND file_subido=0 AND file_nombre=?", copias[0].getName()));

		// Al volver a la pantalla sale marcado lo guardado; ahora se elige LOCAL
		admin = Pantallas.abrir(Backups_admin.class, Pantallas.intent(Backups_admin.class));
		// When the screen is opened again, the stored method is shown as checked.
		assertTrue(((android.widget.RadioButton) admin.findViewById(R.id.Backups_admin_radioButtonManual)).isChecked());
		Pantallas.pulsar(admin, R.id.Backups_admin_radioButtonLocal);
		Pantallas.pulsar(admin, R.id.Backups_admin_boton_sig);
		assertEquals(ctx().getString(R.string.Backups_admin_backups_local_next_explicacion), ShadowToast.getTextOfLatestToast());
		assertEquals("LOCAL", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));
		// Choosing LOCAL made a second copy, so two rows with file_tipo 42 now exist.
		assertEquals(2, Datos.contar("SELECT COUNT(*) FROM FICHEROS WHERE file_tipo=42"));
	}

	@Test
	public void restaurarCopiaLocalYEnviarlaPorCorreo() throws Exception {
		Datos.cuenta("Casa");
		// The copy is taken while only Casa exists; Trabajo is added afterwards, so a real restore
		// must bring the count back to one.
		assertTrue(Mis_funciones.Crear_backup_en_sd(ctx(), false));
		Datos.cuenta("Trabajo");

		Activity rest = Pantallas.desdeCuentas(R.string.MenuPrincipal_opciones_restaurar_backup);
		assertEquals(Backups_restaurar.class, rest.getClass());
		LinearLayout lista = rest.findViewById(R.id.Backups_restaurar_lista_local);
		assertEquals(1, lista.getChildCount());
		String nombre = copiasLocales()[0].getName();
		assertEquals(Mis_funciones.Backups_mostrar_formato_visual(nombre), Pantallas.texto(lista.getChildAt(0), R.id.Backups_restaurar_grid_colNombre));

		// Correo: se adjunta una copia del fichero
		shadowOf(ctx()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Pantallas.pulsar(lista.getChildAt(0).findViewById(R.id.Backups_restaurar_grid_enviar_mail));
		Intent correo = shadowOf(rest).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		// The mail attachment is checked by path name and size against the local copy.
		File adjunto = new File(((Uri) correo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(nombre, adjunto.getName());
		assertEquals(copiasLocales()[0].length(), adjunto.length());

		// Decir que no a la pregunta no cambia nada
		Pantallas.pulsar(lista.getChildAt(0).findViewById(R.id.Backups_restaurar_grid_restaurar));
		// Answering no keeps the screen open and both accounts in place.
		Pantallas.pulsarDialogo(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(rest.isFinishing());
		assertEquals(2, Datos.contar("SELECT COUNT(*) FROM COMPTES"));

		Pantallas.pulsar(lista.getChildAt(0).findViewById(R.id.Backups_restaurar_grid_restaurar));
		Pantallas.pulsarDialogo(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ctx().getString(R.string.Mis_funciones_restaurar_restauracion_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(rest.isFinishing());
		// A successful restore closes this screen and starts ComptesActivity, with the data as it
		// was before Trabajo was added.
		assertEquals(ComptesActivity.class.getName(), shadowOf(rest).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM COMPTES WHERE nombre='Casa'"));
		assertEquals(0, Datos.contar("SELECT COUNT(*) FROM COMPTES WHERE nombre='Trabajo'"));
	}

	/** Sin copias la lista local no sale; al volver a la pantalla con una copia hecha, sale. */
	@Test
	public void laListaLocalSaleAlVolverConUnaCopia() throws Exception {
		Datos.cuenta("Casa");
		ActivityController<Backups_restaurar> cr = Pantallas.controlador(Backups_restaurar.class, Pantallas.intent(Backups_restaurar.class));
		LinearLayout lista = cr.get().findViewById(R.id.Backups_restaurar_lista_local);
		assertEquals(View.GONE, lista.getVisibility());
		assertTrue(Mis_funciones.Crear_backup_en_sd(ctx(), false));
		Pantallas.volver(cr);
		assertEquals(View.VISIBLE, lista.getVisibility());
		assertEquals(1, lista.getChildCount());
	}

	@Test
	public void unaCopiaQueNoSePuedeLeerNoSeDaPorRestaurada() throws Exception {
		Datos.cuenta("Casa");
		assertTrue(Mis_funciones.Crear_backup_en_sd(ctx(), false));
		Datos.cuenta("Trabajo");
		Activity rest = Pantallas.abrir(Backups_restaurar.class, Pantallas.intent(Backups_restaurar.class));
		LinearLayout lista = rest.findViewById(R.id.Backups_restaurar_lista_local);
		// The copies are deleted after the list is built, leaving a row whose file is gone.
		// Restoring it must show the failure text, keep the screen open and leave both accounts.
		for (File f : copiasLocales()) f.delete();

		Pantallas.pulsar(lista.getChildAt(0).findViewById(R.id.Backups_restaurar_grid_restaurar));
		Pantallas.pulsarDialogo(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ctx().getString(R.string.Mis_funciones_restaurar_restauracion_ko), ShadowToast.getTextOfLatestToast());
		assertFalse(rest.isFinishing());
		assertEquals(2, Datos.contar("SELECT COUNT(*) FROM COMPTES"));
	}

	@Test
	public void dropboxEnlazarSubirListarYRestaurar() throws Exception {
		Datos.cuenta("Casa");
		// This property supplies the linked account's address that the admin screen shows later.
		// It is cleared in finally so no other test sees it, even when an assertion fails.
		System.setProperty("dropbox.stub.email", "ana@example.com");
		try {
			// Enlazar: el usuario vuelve de la pantalla de entrada de Dropbox
			ActivityController<Backups_admin> ca = Pantallas.controlador(Backups_admin.class, Pantallas.intent(Backups_admin.class));
			Pantallas.pulsar(ca.get(), R.id.Backups_admin_radioButtonDropbox);
			Pantallas.pulsar(ca.get(), R.id.Backups_admin_boton_sig);
			// Choosing Dropbox does not finish the screen at once; it finishes only after coming
			// back from the login screen.
			assertFalse(ca.get().isFinishing());
			Pantallas.volver(ca);
			assertTrue(ca.get().isFinishing());
			assertEquals(ctx().getString(R.string.Backups_admin_backups_metodos_dropbox_hecho), ShadowToast.getTextOfLatestToast());
			assertEquals("DROPBOX", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));
			assertEquals("0", Datos.opcion("BACKUP_METODO", "", "op_dato1_real"));
			Activity admin = Pantallas.abrir(Backups_admin.class, Pantallas.intent(Backups_admin.class));
			assertEquals("ana@example.com", Pantallas.texto(admin, R.id.Backups_admin_dropbox_email_registrado));
			assertEquals(View.VISIBLE, admin.findViewById(R.id.Backups_admin_dropbox_linearLayout_account).getVisibility());
		} finally {
			System.clearProperty("dropbox.stub.email");
		}

		// Solo wifi: con datos móviles el servicio no sube nada; con wifi sube la copia más nueva
		Datos.cuenta("Trabajo");
		// The data is marked as changed so a service pass has something to upload. On a mobile
		// connection the folder stays empty; on wifi it gets exactly one file.
		Mis_funciones.Notificar_ha_habido_cambios(ctx());
		Pantallas.red(ConnectivityManager.TYPE_MOBILE);
		Pantallas.pasadaServicio();
		assertEquals(0, nube.list().length);
		Pantallas.red(ConnectivityManager.TYPE_WIFI);
		Pantallas.pasadaServicio();
		String[] subidos = nube.list();
		assertEquals(1, subidos.length);
		// The uploaded name carries only a year and month before .bck, unlike the local name, and
		// the upload sets file_subido to 1 on the FICHEROS row.
		assertTrue(subidos[0].matches("MoneyMe backup \\d{4}-\\d\\d\\.bck"));
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM FICHEROS WHERE file_tipo=42 AND file_subido=1"));

		// Listar y restaurar desde Backups_restaurar
		Datos.cuenta("Viajes");
		// Viajes is added after the upload, so a successful restore leaves two accounts and no
		// Viajes.
		Backups_restaurar rest = restaurarDeDropbox();
		LinearLayout lista = rest.findViewById(R.id.Backups_restaurar_lista_dropbox);
		assertEquals(1, lista.getChildCount());
		// The Dropbox list shows the file as a path, with a leading slash before the name.
		assertEquals("/" + subidos[0], Pantallas.texto(lista.getChildAt(0), R.id.Backups_restaurar_grid_colNombre));
		Pantallas.pulsar(lista.getChildAt(0));
		Pantallas.pulsarDialogo(AlertDialog.BUTTON_POSITIVE);
		// The restore completes later rather than during the click, so the test polls through
		// esperarA until the screen is finishing.
		Pantallas.esperarA(20, rest::isFinishing);
		assertTrue(rest.isFinishing());
		assertEquals(2, Datos.contar("SELECT COUNT(*) FROM COMPTES"));
		assertEquals(0, Datos.contar("SELECT COUNT(*) FROM COMPTES WHERE nombre='Viajes'"));

		// Salir de Dropbox olvida el token y vuelve a LOCAL
		Activity admin = Pantallas.abrir(Backups_admin.class, Pantallas.intent(Backups_admin.class));
		Pantallas.pulsar(admin, R.id.Backups_admin_dropbox_boton_logout);
		assertEquals("LOCAL", Datos.opcion("BACKUP_METODO", "", "op_dato1_str"));
		// Logging out empties the stored account preferences, so a session built afterwards is not
		// linked.
		assertTrue(ctx().getSharedPreferences(Variables_globales.ACCOUNT_PREFS_NAME, 0).getAll().isEmpty());
		assertFalse(Mis_funciones.Dropbox_buildSession(ctx()).isLinked());
	}

	@Test
	public void unaCopiaDeDropboxQueYaNoEstaSeAvisaSinCerrarLaApp() throws Exception {
		Datos.cuenta("Casa");
		File copia = new File(nube, "vieja.bck");
		assertTrue(copia.createNewFile());
		Backups_restaurar rest = restaurarDeDropbox();
		LinearLayout lista = rest.findViewById(R.id.Backups_restaurar_lista_dropbox);
		// The file is removed after the list shows it, so the download cannot succeed. The toast
		// must name the file, the waiting dialog must be closed, the screen must stay open and the
		// single account must be kept.
		copia.delete();
		Pantallas.pulsar(lista.getChildAt(0));
		Pantallas.pulsarDialogo(AlertDialog.BUTTON_POSITIVE);
		// The test first waits for any toast, then lets remaining main-thread work run before
		// checking the dialog.
		Pantallas.esperarA(20, () -> ShadowToast.getTextOfLatestToast() != null);
		Pantallas.esperar();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("vieja.bck"));
		assertFalse(rest.dialog_espera.isShowing());
		assertFalse(rest.isFinishing());
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM COMPTES"));
	}

	@Test
	public void dropboxSinEnlazarNoSubeYCuentaElError() throws Exception {
		Datos.cuenta("Casa");
		DatabaseClass bd = new DatabaseClass(ctx());
		// OPCIONS_Insercion is given a 20-slot array with only the option name, the method text
		// and index 2 set to 1; the remaining slots stay null.
		String[] d = new String[20];
		d[0] = "BACKUP_METODO";
		d[1] = "DROPBOX";
		d[2] = "1";
		bd.OPCIONS_Insercion(d, true, ctx());
		bd.close();
		Mis_funciones.Notificar_ha_habido_cambios(ctx());
		// With Dropbox chosen but never linked, a service pass uploads nothing. It still leaves
		// one local copy, and DROPBOX_ERRORES records one error.
		Pantallas.pasadaServicio();
		assertEquals(0, nube.list().length);
		assertEquals(1, copiasLocales().length);
		assertEquals("1", Datos.opcion("DROPBOX_ERRORES", "", "op_dato1_str"));
	}
}
