package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cuentas en línea y su sincronización contra stubs/servidor, como en dos dispositivos: cada uno
 * con su base, sus preferencias y sus adjuntos (cambiarA guarda los de uno y pone los del otro).
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {

	@BeforeClass
	public static void servidor() throws Exception {
		WebTest.servidor();
	}

	String correo;

	@Before
	public void preparar() {
		correo = "eva" + System.nanoTime() + "@correo.es";
		WebTest.reiniciarEnLinea();
		Variables_globales.veces_servicio = 1;
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = "";
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = "";
		Pantallas.red(ConnectivityManager.TYPE_WIFI);
	}

	// ------------------------------------------------------------ dos dispositivos

	String actual = "1";
	final Map<String, Map<String, Map<String, ?>>> preferencias = new HashMap<>();

	/** Pasa al dispositivo dado: aparta la base, las preferencias y los adjuntos de este y pone los suyos (nada si es nuevo). */
	void cambiarA(String otro) {
		File base = ctx().getDatabasePath("moneyccp.db");
		File adjuntos = new File(ctx().getFilesDir(), Variables_globales.DIRECTORIO_FILES);
		apartar(base, new File(base.getPath() + "." + actual), new File(base.getPath() + "." + otro));
		apartar(adjuntos, new File(adjuntos.getPath() + "." + actual), new File(adjuntos.getPath() + "." + otro));
		Map<String, Map<String, ?>> mias = new HashMap<>();
		String[] ficheros = new File(ctx().getApplicationInfo().dataDir, "shared_prefs").list();
		for (int i = 0; ficheros != null && i < ficheros.length; i++) {
			String nombre = ficheros[i].replace(".xml", "");
			SharedPreferences p = ctx().getSharedPreferences(nombre, 0);
			mias.put(nombre, new HashMap<>(p.getAll()));
			p.edit().clear().commit();
		}
		preferencias.put(actual, mias);
		if (preferencias.containsKey(otro)) {
			for (Map.Entry<String, Map<String, ?>> p : preferencias.get(otro).entrySet()) {
				SharedPreferences.Editor e = ctx().getSharedPreferences(p.getKey(), 0).edit();
				for (Map.Entry<String, ?> v : p.getValue().entrySet()) {
					if (v.getValue() instanceof String) e.putString(v.getKey(), (String) v.getValue());
					else if (v.getValue() instanceof Boolean) e.putBoolean(v.getKey(), (Boolean) v.getValue());
					else if (v.getValue() instanceof Integer) e.putInt(v.getKey(), (Integer) v.getValue());
					else if (v.getValue() instanceof Long) e.putLong(v.getKey(), (Long) v.getValue());
					else if (v.getValue() instanceof Float) e.putFloat(v.getKey(), (Float) v.getValue());
				}
				e.commit();
			}
		}
		actual = otro;
	}

	static void apartar(File f, File guardar, File recuperar) {
		if (f.exists()) assertTrue(f.renameTo(guardar));
		if (recuperar.exists()) assertTrue(recuperar.renameTo(f));
	}

	// ------------------------------------------------------------ ayudas

	/** Una cuenta sin contraseña con su saldo inicial de este año, categorías y formas de pago, como la crea Comptes_Editar_Activity. */
	static String crearCuenta(String nombre, String moneda) {
		return Datos.cuenta(nombre, moneda, Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), "0");
	}

	/** Movimiento de hoy con su id; tipo "0" gasto, "1" ingreso. */
	static void movimiento(String cuenta, String id, String nombre, String cantidad, String tipo) {
		String[] m = Datos.datosMovimiento("cat-" + cuenta, cantidad, Datos.dia(0), tipo, nombre, "", "0");
		m[19] = id;
		Datos.movimiento(cuenta, m);
	}

	/** Nombres de los movimientos de la cuenta, en orden. */
	static String movimientos(String cuenta) {
		return Datos.filas("SELECT mov_nombre FROM MOVIMENTS WHERE id_cuenta=? ORDER BY mov_nombre", cuenta);
	}

	static String ultSync(String cuenta) {
		return Datos.opcion("ULT_SYNC", cuenta, "op_fecha_hora");
	}

	/** Menú de la cuenta -> Editar cuenta -> Convertir en línea: la pantalla de cuentas en línea. */
	Activity altaOnline(String cuenta) throws Exception {
		Activity menu = entrar(cuenta, true);
		Pantallas.menu(menu, R.id.Menu_pantalla_menu_itemEditarCuenta);
		Activity editar = Pantallas.siguiente(menu);
		Pantallas.pulsar(editar, R.id.Comptes_editar_convertir_online);
		Activity alta = Pantallas.siguiente(editar);
		assertTrue(alta instanceof Comptes_alta_online);
		return alta;
	}

	/**
	 * Tras elegir en Comptes_alta_online: el editor de la cuenta hace la primera sincronización y
	 * vuelve al menú (que muestra su hora) y de ahí a la lista de cuentas. Devuelve el id de la cuenta del menú.
	 */
	String primeraSincronizacion(Activity alta) throws Exception {
		Activity editar = Pantallas.siguiente(alta);
		assertTrue(editar instanceof Comptes_Editar_Activity);
		Intent i = Pantallas.siguienteIntent(editar);
		assertEquals(Menu_Activity.class.getName(), i.getComponent().getClassName());
		Activity menu = Pantallas.abrir(Menu_Activity.class, i);
		String cuenta = Pantallas.preferencia("id_cuenta");
		assertEquals(Mis_funciones.Formato_fecha_visual(null, ultSync(cuenta), true, "TODO"),
				Pantallas.texto(menu, R.id.MenuPrincipal_texto_ultima_sync));
		assertEquals(ComptesActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		return cuenta;
	}

	/** Entrar con el usuario existente; si entra, espera a que se cargue la lista de sus cuentas en línea. */
	void login(Activity alta, String clave) {
		Pantallas.escribir(alta, R.id.Comptes_alta_online_email, correo);
		Pantallas.escribir(alta, R.id.Comptes_alta_online_password, clave);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		Comptes_alta_online a = (Comptes_alta_online) alta;
		Pantallas.esperarA(200, () -> a.dialog_espera == null || !a.dialog_espera.isShowing());
	}

	/** Filas de la lista de cuentas en línea: "nombre cantidad moneda". */
	static String filas(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View v = Pantallas.fila(grid, i);
			sb.append(Pantallas.texto(v, R.id.Comptes_alta_online_grid_users_texto_1)).append(' ')
					.append(Pantallas.texto(v, R.id.Comptes_alta_online_grid_users_texto_3)).append(' ')
					.append(Pantallas.texto(v, R.id.Comptes_alta_online_grid_users_texto_2)).append(';');
		}
		return sb.toString();
	}

	/** Lo que hace Comptes_alta_online al dejar la cuenta en línea con el usuario web (contraseña MD5); solo_wifi: SYNC_CON_3G "0". */
	void enLinea(String cuenta, String md5, boolean solo_wifi) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] c = new String[20];
		c[5] = "1";
		c[6] = correo;
		c[7] = md5;
		bd.COMPTES_modificarCompte(c, cuenta);
		bd.close();
		Datos.guardarOpcion("SYNC_CON_3G", solo_wifi ? "0" : "1", null, cuenta);
	}

	/**
	 * Lista de cuentas (ComptesActivity) -> tocar la cuenta: abre su menú, el clásico (Menu_Activity,
	 * MENU_ESTILO "MENU_GRAN" como lo guarda Menu_escollir) o el panel (Menu_cuenta_new).
	 */
	Activity entrar(String cuenta, boolean clasico) throws Exception {
		Datos.guardarOpcion("MENU_ESTILO", clasico ? "MENU_GRAN" : "MENU_ESTADISTICAS", null, cuenta);
		Activity comptes = Pantallas.vaciar(Pantallas.lista());
		LinearLayout lista = comptes.findViewById(R.id.comptes_layout);
		Pantallas.esperarA(100, () -> lista.getChildCount() > 0);
		Activity menu = Pantallas.entrar(comptes, Datos.valor("SELECT nombre FROM COMPTES WHERE _id=?", cuenta));
		assertEquals(clasico ? Menu_Activity.class : Menu_cuenta_new.class, menu.getClass());
		return menu;
	}

	/** Pulsar sincronizar en el menú y esperar a que acabe bien; devuelve el texto de la última sincronización. */
	String sincronizar(Activity menu, int boton, int texto) {
		ShadowToast.reset();
		Pantallas.pulsar(menu, boton);
		String hecho = ctx().getString(R.string.GENERAL_Successful);
		Pantallas.esperarA(200, () -> hecho.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(hecho, ShadowToast.getTextOfLatestToast());
		return Pantallas.texto(menu, texto);
	}

	File adjunto(String id) {
		return new File(ctx().getFilesDir(), Variables_globales.DIRECTORIO_FILES + id + ".jpg");
	}

	// ------------------------------------------------------------ pruebas

	/** Hacer en línea una cuenta con un usuario nuevo y otra con el mismo usuario; en otro dispositivo, listar, borrar una y tomar la otra. */
	@Test
	public void hacerCuentaEnLineaYTomarlaEnOtroDispositivo() throws Exception {
		String casa = Datos.cuenta("Casa", "EUR", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), "100");
		movimiento(casa, "m1", "Pan", "2.50", "0");
		movimiento(casa, "m2", "Nómina", "100", "1");
		Activity alta = altaOnline(casa);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_nuevo_user);
		Pantallas.escribir(alta, R.id.Comptes_alta_online_email, correo);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(alta, R.id.Comptes_alta_online_password, "clave1");
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirmar.findViewById(R.id.Password_password)).setText("clave2");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ctx().getString(R.string.Login_screen_password_no_coinciden), ShadowToast.getTextOfLatestToast());
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirmar.findViewById(R.id.Password_password)).setText("clave1");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(casa, primeraSincronizacion(alta));
		assertEquals("1", Datos.valor("SELECT compt_tipo_compte FROM COMPTES WHERE _id=?", casa));
		assertEquals("0", Datos.valor("SELECT COUNT(*) FROM MOVIMENTS WHERE sync_mod=0"));

		// Otra cuenta, con el usuario ya creado, sube como cuenta nueva
		String viaje = crearCuenta("Viaje", "USD");
		movimiento(viaje, "m3", "Hotel", "80", "0");
		alta = altaOnline(viaje);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_user_existente);
		login(alta, "clave1");
		GridView grid = alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid);
		assertEquals("Casa 197.50 EUR;", filas(grid));
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_nueva_cuenta_online);
		viaje = primeraSincronizacion(alta);
		assertEquals("Hotel;", movimientos(viaje));

		// Segundo dispositivo: una cuenta provisional toma "Casa"
		cambiarA("2");
		String provisional = crearCuenta("Provisional", "GBP");
		alta = altaOnline(provisional);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_user_existente);
		login(alta, "mala");
		assertEquals(ctx().getString(R.string.Login_screen_pwd_email_incorrecto), ShadowToast.getTextOfLatestToast());
		login(alta, "clave1");
		grid = alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid);
		assertEquals("Casa 197.50 EUR;Viaje -80.00 USD;", filas(grid));

		// Borrar "Viaje" del servidor
		View fila = Pantallas.fila(grid, 1);
		Pantallas.pulsar(fila.findViewById(R.id.Comptes_alta_online_grid_users_boton_eliminar));
		// La pantalla no espera al servidor: la fila se va cuando llega su respuesta
		((AlertDialog) Pantallas.dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // el botón del diálogo llega a su listener
		assertEquals("Casa 197.50 EUR;Viaje -80.00 USD;", filas(grid));
		assertTrue(Pantallas.esperarA(100, () -> filas(Comptes_alta_online.grid_comptes_disp).equals("Casa 197.50 EUR;")));

		// Tomar "Casa": sus datos sustituyen a los de la provisional
		grid.performItemClick(Pantallas.fila(grid, 0), 0, 0);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(casa, primeraSincronizacion(alta));
		assertEquals("Casa", Datos.valor("SELECT nombre FROM COMPTES WHERE _id=?", casa));
		assertEquals(null, Datos.valor("SELECT nombre FROM COMPTES WHERE _id=?", provisional));
		assertEquals("Nómina;Pan;", movimientos(casa));
		// De la provisional no quedan su categoría ni su forma de pago de transferencias
		assertEquals("666777888-" + casa + ";", Datos.filas("SELECT _id FROM CATEGORIES WHERE _id LIKE '666777888%'"));
		assertEquals("666777888-" + casa + ";", Datos.filas("SELECT _id FROM FORMA_DE_PAGO WHERE _id LIKE '666777888%'"));

		// La lista del servidor ya no tiene "Viaje"
		alta = altaOnline(crearCuenta("Otra", "EUR"));
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_user_existente);
		login(alta, "clave1");
		assertEquals("Casa 197.50 EUR;", filas((GridView) alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid)));
	}

	/** Sincronizar una cuenta en línea: lo que un dispositivo añade o borra (y sus adjuntos) llega al otro, desde Menu_cuenta_new, Menu_Activity y el servicio. */
	@Test
	public void sincronizarCambiosEntreDosDispositivos() throws Exception {
		String md5 = Mis_funciones.MD5("clave1");
		assertEquals("CORRECTO", Mis_funciones.Crear_usuario_web(correo, md5, ctx()));
		String casa = crearCuenta("Casa", "EUR");
		movimiento(casa, "m1", "Pan", "2.50", "0");
		movimiento(casa, "m2", "Nómina", "100", "1");
		enLinea(casa, md5, true);
		Activity menu = entrar(casa, false);
		Pantallas.pulsar(menu, R.id.MenuPrincipal_new_sinc_completa);
		String texto = sincronizar(menu, R.id.MenuPrincipal_new_boton_shortcut_sincronizar, R.id.MenuPrincipal_new_texto_ultima_sync);
		assertEquals(Mis_funciones.Formato_fecha_visual(null, ultSync(casa), true, "TODO"), texto);

		// Dispositivo 2: la cuenta en línea, aún vacía; Menu_Activity la trae
		cambiarA("2");
		Datos.filaCuenta(casa, "Casa", "EUR", null);
		enLinea(casa, md5, false);
		menu = entrar(casa, true);
		String antes = Pantallas.texto(menu, R.id.MenuPrincipal_texto_ultima_sync);
		String despues = sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		assertEquals(ctx().getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe), antes);
		assertEquals(Mis_funciones.Formato_fecha_visual(null, ultSync(casa), true, "TODO"), despues);
		assertEquals("Nómina;Pan;", movimientos(casa));

		// Añade un movimiento con foto y borra otro; el servicio los sube (y la foto)
		movimiento(casa, "m3", "Cine", "8", "0");
		Datos.foto(casa, "f3", "entrada.jpg", "m3", new byte[]{4, 5, 6});
		DatabaseClass bd = new DatabaseClass(ctx());
		bd.MOVIMENTS_Eliminar("m1", casa);
		bd.close();
		Pantallas.pasadaServicio();
		assertEquals("1", Datos.valor("SELECT file_subido FROM FICHEROS WHERE _id='f3'"));

		// Dispositivo 1: Menu_cuenta_new trae el alta y el borrado; el servicio baja la foto
		cambiarA("1");
		assertFalse(adjunto("f3").exists());
		menu = entrar(casa, false);
		sincronizar(menu, R.id.MenuPrincipal_new_boton_shortcut_sincronizar, R.id.MenuPrincipal_new_texto_ultima_sync);
		assertEquals("Cine;Nómina;", movimientos(casa));
		Pantallas.pasadaServicio();
		assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(adjunto("f3").toPath()));

		// Un alta con solo Wi-Fi permitido: con datos móviles el servicio no la sube; con Wi-Fi sí
		movimiento(casa, "m4", "Luz", "40", "0");
		Pantallas.red(ConnectivityManager.TYPE_MOBILE);
		Pantallas.pasadaServicio();
		assertEquals("0", Datos.valor("SELECT sync_mod FROM MOVIMENTS WHERE _id='m4'"));
		Pantallas.red(ConnectivityManager.TYPE_WIFI);
		Pantallas.pasadaServicio();
		assertEquals("1", Datos.valor("SELECT sync_mod FROM MOVIMENTS WHERE _id='m4'"));

		// Dispositivo 2: Menu_Activity la trae
		cambiarA("2");
		menu = entrar(casa, true);
		sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		assertEquals("Cine;Luz;Nómina;", movimientos(casa));
	}

	/** Si falla la primera sincronización de una cuenta recién puesta en línea, no se dice que fue bien. */
	@Test
	public void primeraSincronizacionFallidaNoSeDaPorHecha() throws Exception {
		String casa = crearCuenta("Casa", "EUR");
		enLinea(casa, Mis_funciones.MD5("clave1"), false);
		ctx().getSharedPreferences("DATOS_PRIMERA_SYNC", 0).edit().putString("EMPEZAR_SYNC", "SI").commit();
		ShadowToast.reset();
		Activity editar = Pantallas.abrir(Comptes_Editar_Activity.class, Pantallas.intent(Comptes_Editar_Activity.class).putExtra("ID_EDITAR", casa));
		assertEquals(Menu_Activity.class.getName(), Pantallas.siguienteIntent(editar).getComponent().getClassName());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** Si el servidor no acepta la sincronización (contraseña web cambiada en otro sitio), nada se da por subido: lo pendiente sube en la siguiente. */
	@Test
	public void sincronizacionRechazadaDejaLoPendiente() throws Exception {
		String md5 = Mis_funciones.MD5("clave1");
		assertEquals("CORRECTO", Mis_funciones.Crear_usuario_web(correo, md5, ctx()));
		String casa = crearCuenta("Casa", "EUR");
		movimiento(casa, "m1", "Pan", "2.50", "0");
		enLinea(casa, md5, false);
		Menu_Activity menu = (Menu_Activity) entrar(casa, true);
		sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		String hora = ultSync(casa);

		movimiento(casa, "m2", "Luz", "40", "0");
		DatabaseClass bd = new DatabaseClass(ctx());
		bd.MOVIMENTS_Eliminar("m1", casa);
		bd.close();
		enLinea(casa, Mis_funciones.MD5("vieja"), false);
		ShadowToast.reset();
		Pantallas.pulsar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar);
		Pantallas.esperarA(200, () -> !menu.mProgressDialog.isShowing());
		assertFalse(menu.mProgressDialog.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(hora, ultSync(casa));
		assertEquals("0", Datos.valor("SELECT sync_mod FROM MOVIMENTS WHERE _id='m2'"));
		assertEquals("ELIMINAR", Datos.valor("SELECT sub_accion FROM A_SUBIR WHERE sub_id_subir='m1'"));

		enLinea(casa, md5, false);
		sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		assertEquals("1", Datos.valor("SELECT sync_mod FROM MOVIMENTS WHERE _id='m2'"));
		assertEquals("0", Datos.valor("SELECT COUNT(*) FROM A_SUBIR"));
		assertEquals("Luz;", movimientos(casa));
	}
}
