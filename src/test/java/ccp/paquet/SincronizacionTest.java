package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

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

	Application app;
	String correo;

	@Before
	public void preparar() {
		app = RuntimeEnvironment.getApplication();
		correo = "eva" + System.nanoTime() + "@correo.es";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Variables_globales.veces_servicio = 1;
		Variables_globales.online_forzar_entrado = false;
		Variables_globales.ERRORES_ENVIADOS = 0;
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = "";
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = "";
		red(ConnectivityManager.TYPE_WIFI);
	}

	// ------------------------------------------------------------ dos dispositivos

	String actual = "1";
	final Map<String, Map<String, Map<String, ?>>> preferencias = new HashMap<>();

	/** Pasa al dispositivo dado: aparta la base, las preferencias y los adjuntos de este y pone los suyos (nada si es nuevo). */
	void cambiarA(String otro) {
		File base = app.getDatabasePath("moneyccp.db");
		File adjuntos = new File(app.getFilesDir(), Variables_globales.DIRECTORIO_FILES);
		apartar(base, new File(base.getPath() + "." + actual), new File(base.getPath() + "." + otro));
		apartar(adjuntos, new File(adjuntos.getPath() + "." + actual), new File(adjuntos.getPath() + "." + otro));
		Map<String, Map<String, ?>> mias = new HashMap<>();
		String[] ficheros = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
		for (int i = 0; ficheros != null && i < ficheros.length; i++) {
			String nombre = ficheros[i].replace(".xml", "");
			SharedPreferences p = app.getSharedPreferences(nombre, 0);
			mias.put(nombre, new HashMap<>(p.getAll()));
			p.edit().clear().commit();
		}
		preferencias.put(actual, mias);
		if (preferencias.containsKey(otro)) {
			for (Map.Entry<String, Map<String, ?>> p : preferencias.get(otro).entrySet()) {
				SharedPreferences.Editor e = app.getSharedPreferences(p.getKey(), 0).edit();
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

	/** Una cuenta sin contraseña con su saldo inicial, categorías y formas de pago, como la crea Comptes_Editar_Activity. */
	String crearCuenta(String nombre, String moneda) {
		String id = filaCuenta(null, nombre, moneda);
		DatabaseClass bd = new DatabaseClass(app);
		bd.SALDOS_INICIALES_Insertar(id, Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), "0");
		bd.DEFECTOS_Insercion_defecto(app, id, "TODO", null, "INCREMENTAL");
		bd.close();
		return id;
	}

	/** Solo la fila de la cuenta (con el id dado, o uno nuevo si es null). */
	String filaCuenta(String id, String nombre, String moneda) {
		String[] c = new String[20];
		c[0] = nombre;
		c[2] = moneda;
		c[3] = "dd/MM/yyyy";
		c[4] = "2";
		c[5] = "0";
		c[8] = "0";
		c[10] = "1";
		c[11] = "1";
		c[12] = "1";
		c[13] = "1";
		c[14] = "1";
		c[19] = id;
		DatabaseClass bd = new DatabaseClass(app);
		try {
			return bd.COMPTES_insertarCompte(c);
		} finally {
			bd.close();
		}
	}

	/** Movimiento de hoy con su id; tipo "0" gasto, "1" ingreso. */
	void movimiento(String cuenta, String id, String nombre, String cantidad, String tipo) {
		String[] m = new String[20];
		m[0] = "cat-" + cuenta;
		m[1] = cantidad;
		m[2] = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(Calendar.getInstance().getTime());
		m[3] = tipo;
		m[4] = nombre;
		m[5] = "";
		m[6] = "0";
		m[7] = "-1";
		m[11] = "0";
		m[19] = id;
		DatabaseClass bd = new DatabaseClass(app);
		bd.MOVIMENTS_Insercion(app, cuenta, m);
		bd.close();
	}

	/** Nombres de los movimientos de la cuenta, en orden. */
	String movimientos(String cuenta) {
		DatabaseClass bd = new DatabaseClass(app);
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery("SELECT mov_nombre FROM MOVIMENTS WHERE id_cuenta=? ORDER BY mov_nombre", new String[]{cuenta});
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(0)).append(';');
		c.close();
		bd.close();
		return sb.toString();
	}

	String campo(String sql, String... args) {
		DatabaseClass bd = new DatabaseClass(app);
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		bd.close();
		return r;
	}

	String ultSync(String cuenta) {
		DatabaseClass bd = new DatabaseClass(app);
		try {
			return bd.OPCIONS_obtener_campo("ULT_SYNC", cuenta, "op_fecha_hora", "SincronizacionTest");
		} finally {
			bd.close();
		}
	}

	void red(int tipo) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipo, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Una pasada del servicio, más de 3 minutos después del último uso. */
	void pasadaServicio() {
		DatabaseClass bd = new DatabaseClass(app);
		String[] datos = new String[20];
		datos[0] = "ULT_USO";
		datos[5] = "2000-01-01 00:00:00";
		bd.OPCIONS_Insercion(datos, true, app);
		bd.close();
		Robolectric.buildService(Servicio.class).create().startCommand(0, 0);
		Pantallas.esperar();
	}

	/** Deja correr la cola principal hasta que la pantalla pida otra (las tareas de red van en otro hilo). */
	static Intent siguienteIntent(Activity a) {
		Intent i = null;
		for (int n = 0; n < 200 && i == null; n++) {
			Pantallas.esperar();
			i = shadowOf(a).getNextStartedActivity();
		}
		return i;
	}

	static void esperarToast(String texto) {
		for (int n = 0; n < 200 && !texto.equals(ShadowToast.getTextOfLatestToast()); n++) Pantallas.esperar();
		assertEquals(texto, ShadowToast.getTextOfLatestToast());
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
		Intent i = siguienteIntent(editar);
		assertEquals(Menu_Activity.class.getName(), i.getComponent().getClassName());
		Activity menu = Pantallas.abrir(Menu_Activity.class, i);
		String cuenta = app.getSharedPreferences("DATOS_COMPTES", 0).getString("id_cuenta", "");
		assertEquals(Mis_funciones.Formato_fecha_visual(null, ultSync(cuenta), true, "TODO"),
				((TextView) menu.findViewById(R.id.MenuPrincipal_texto_ultima_sync)).getText().toString());
		assertEquals(ComptesActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		return cuenta;
	}

	/** Entrar con el usuario existente; si entra, espera a que se cargue la lista de sus cuentas en línea. */
	void login(Activity alta, String clave) {
		Pantallas.escribir(alta, R.id.Comptes_alta_online_email, correo);
		Pantallas.escribir(alta, R.id.Comptes_alta_online_password, clave);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		Comptes_alta_online a = (Comptes_alta_online) alta;
		for (int n = 0; n < 200 && a.dialog_espera != null && a.dialog_espera.isShowing(); n++) Pantallas.esperar();
	}

	/** Filas de la lista de cuentas en línea: "nombre cantidad moneda". */
	static String filas(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			sb.append(((TextView) v.findViewById(R.id.Comptes_alta_online_grid_users_texto_1)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.Comptes_alta_online_grid_users_texto_3)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.Comptes_alta_online_grid_users_texto_2)).getText()).append(';');
		}
		return sb.toString();
	}

	/** Lo que hace Comptes_alta_online al dejar la cuenta en línea con el usuario web (contraseña MD5); solo_wifi: SYNC_CON_3G "0". */
	void enLinea(String cuenta, String md5, boolean solo_wifi) {
		DatabaseClass bd = new DatabaseClass(app);
		String[] c = new String[20];
		c[5] = "1";
		c[6] = correo;
		c[7] = md5;
		bd.COMPTES_modificarCompte(c, cuenta);
		String[] op = new String[20];
		op[0] = "SYNC_CON_3G";
		op[1] = solo_wifi ? "0" : "1";
		op[6] = cuenta;
		bd.OPCIONS_Insercion(op, true, app);
		bd.close();
	}

	/**
	 * Lista de cuentas (ComptesActivity) -> tocar la cuenta: abre su menú, el clásico (Menu_Activity,
	 * MENU_ESTILO "MENU_GRAN" como lo guarda Menu_escollir) o el panel (Menu_cuenta_new).
	 */
	Activity entrar(String cuenta, boolean clasico) throws Exception {
		DatabaseClass bd = new DatabaseClass(app);
		String[] op = new String[20];
		op[0] = "MENU_ESTILO";
		op[1] = clasico ? "MENU_GRAN" : "MENU_ESTADISTICAS";
		op[6] = cuenta;
		bd.OPCIONS_Insercion(op, true, app);
		bd.close();
		Activity comptes = Pantallas.abrir(ComptesActivity.class, new Intent().putExtra("NO_ARRANCAR_AUTO", "SI"));
		while (shadowOf(comptes).getNextStartedActivity() != null) ;
		LinearLayout lista = comptes.findViewById(R.id.comptes_layout);
		for (int n = 0; n < 100 && lista.getChildCount() == 0; n++) Pantallas.esperar();
		String nombre = campo("SELECT nombre FROM COMPTES WHERE _id=?", cuenta);
		for (int i = 0; i < lista.getChildCount(); i++)
			if (((TextView) lista.getChildAt(i).findViewById(R.id.ComptesGrid_colNombre)).getText().toString().equals(nombre))
				Pantallas.pulsar(lista.getChildAt(i));
		Activity menu = Pantallas.siguiente(comptes);
		assertEquals(clasico ? Menu_Activity.class : Menu_cuenta_new.class, menu.getClass());
		return menu;
	}

	/** Pulsar sincronizar en el menú y esperar a que acabe bien; devuelve el texto de la última sincronización. */
	String sincronizar(Activity menu, int boton, int texto) {
		ShadowToast.reset();
		Pantallas.pulsar(menu, boton);
		esperarToast(app.getString(R.string.GENERAL_Successful));
		return ((TextView) menu.findViewById(texto)).getText().toString();
	}

	File adjunto(String id) {
		return new File(app.getFilesDir(), Variables_globales.DIRECTORIO_FILES + id + ".jpg");
	}

	// ------------------------------------------------------------ trabajos

	/** Hacer en línea una cuenta con un usuario nuevo y otra con el mismo usuario; en otro dispositivo, listar, borrar una y tomar la otra. */
	@Test
	public void hacerCuentaEnLineaYTomarlaEnOtroDispositivo() throws Exception {
		String casa = crearCuenta("Casa", "EUR");
		movimiento(casa, "m1", "Pan", "2.50", "0");
		movimiento(casa, "m2", "Nómina", "100", "1");
		Activity alta = altaOnline(casa);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_nuevo_user);
		Pantallas.escribir(alta, R.id.Comptes_alta_online_email, correo);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		assertEquals(app.getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(alta, R.id.Comptes_alta_online_password, "clave1");
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirmar.findViewById(R.id.Password_password)).setText("clave2");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.Login_screen_password_no_coinciden), ShadowToast.getTextOfLatestToast());
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_login);
		confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirmar.findViewById(R.id.Password_password)).setText("clave1");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(casa, primeraSincronizacion(alta));
		assertEquals("1", campo("SELECT compt_tipo_compte FROM COMPTES WHERE _id=?", casa));
		assertEquals("0", campo("SELECT COUNT(*) FROM MOVIMENTS WHERE sync_mod=0"));

		// Otra cuenta, con el usuario ya creado, sube como cuenta nueva
		String viaje = crearCuenta("Viaje", "USD");
		movimiento(viaje, "m3", "Hotel", "80", "0");
		alta = altaOnline(viaje);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_user_existente);
		login(alta, "clave1");
		GridView grid = alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid);
		assertEquals("Casa 97.50 EUR;", filas(grid));
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_boton_nueva_cuenta_online);
		viaje = primeraSincronizacion(alta);
		assertEquals("Hotel;", movimientos(viaje));

		// Segundo dispositivo: una cuenta provisional toma "Casa"
		cambiarA("2");
		String provisional = crearCuenta("Provisional", "GBP");
		alta = altaOnline(provisional);
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_user_existente);
		login(alta, "mala");
		assertEquals(app.getString(R.string.Login_screen_pwd_email_incorrecto), ShadowToast.getTextOfLatestToast());
		login(alta, "clave1");
		grid = alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid);
		assertEquals("Casa 97.50 EUR;Viaje -80.00 USD;", filas(grid));

		// Borrar "Viaje" del servidor
		View fila = grid.getAdapter().getView(1, null, grid);
		Pantallas.pulsar(fila.findViewById(R.id.Comptes_alta_online_grid_users_boton_eliminar));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Casa 97.50 EUR;", filas(grid));

		// Tomar "Casa": sus datos sustituyen a los de la provisional
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(casa, primeraSincronizacion(alta));
		assertEquals("Casa", campo("SELECT nombre FROM COMPTES WHERE _id=?", casa));
		assertEquals(null, campo("SELECT nombre FROM COMPTES WHERE _id=?", provisional));
		assertEquals("Nómina;Pan;", movimientos(casa));

		// La lista del servidor ya no tiene "Viaje"
		alta = altaOnline(crearCuenta("Otra", "EUR"));
		Pantallas.pulsar(alta, R.id.Comptes_alta_online_layout_opciones_online_user_existente);
		login(alta, "clave1");
		assertEquals("Casa 97.50 EUR;", filas((GridView) alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid)));
	}

	/** Sincronizar una cuenta en línea: lo que un dispositivo añade o borra (y sus adjuntos) llega al otro, desde Menu_cuenta_new, Menu_Activity y el servicio. */
	@Test
	public void sincronizarCambiosEntreDosDispositivos() throws Exception {
		String md5 = Mis_funciones.MD5("clave1");
		assertEquals("CORRECTO", Mis_funciones.Crear_usuario_web(correo, md5, app));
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
		filaCuenta(casa, "Casa", "EUR");
		enLinea(casa, md5, false);
		menu = entrar(casa, true);
		String antes = ((TextView) menu.findViewById(R.id.MenuPrincipal_texto_ultima_sync)).getText().toString();
		String despues = sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		assertEquals(app.getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe), antes);
		assertEquals(Mis_funciones.Formato_fecha_visual(null, ultSync(casa), true, "TODO"), despues);
		assertEquals("Nómina;Pan;", movimientos(casa));

		// Añade un movimiento con foto y borra otro; el servicio los sube (y la foto)
		movimiento(casa, "m3", "Cine", "8", "0");
		File foto = new File(app.getCacheDir(), "entrada.jpg");
		Files.write(foto.toPath(), new byte[]{4, 5, 6});
		Mis_funciones.GUARDAR_FOTO_en_sd("f3.jpg", foto.getPath(), app);
		String[] f = new String[20];
		f[0] = "1";
		f[1] = "entrada.jpg";
		f[2] = "3";
		f[4] = "m3";
		f[6] = "jpg";
		f[19] = "f3";
		DatabaseClass bd = new DatabaseClass(app);
		bd.Ficheros_Insercion(casa, f);
		bd.MOVIMENTS_Eliminar("m1", casa);
		bd.close();
		pasadaServicio();
		assertEquals("1", campo("SELECT file_subido FROM FICHEROS WHERE _id='f3'"));

		// Dispositivo 1: Menu_cuenta_new trae el alta y el borrado; el servicio baja la foto
		cambiarA("1");
		assertFalse(adjunto("f3").exists());
		menu = entrar(casa, false);
		sincronizar(menu, R.id.MenuPrincipal_new_boton_shortcut_sincronizar, R.id.MenuPrincipal_new_texto_ultima_sync);
		assertEquals("Cine;Nómina;", movimientos(casa));
		pasadaServicio();
		assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(adjunto("f3").toPath()));

		// Un alta con solo Wi-Fi permitido: con datos móviles el servicio no la sube; con Wi-Fi sí
		movimiento(casa, "m4", "Luz", "40", "0");
		red(ConnectivityManager.TYPE_MOBILE);
		pasadaServicio();
		assertEquals("0", campo("SELECT sync_mod FROM MOVIMENTS WHERE _id='m4'"));
		red(ConnectivityManager.TYPE_WIFI);
		pasadaServicio();
		assertEquals("1", campo("SELECT sync_mod FROM MOVIMENTS WHERE _id='m4'"));

		// Dispositivo 2: Menu_Activity la trae
		cambiarA("2");
		menu = entrar(casa, true);
		sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		assertEquals("Cine;Luz;Nómina;", movimientos(casa));
	}

	/** Si el servidor no acepta la sincronización (contraseña web cambiada en otro sitio), nada se da por subido: lo pendiente sube en la siguiente. */
	@Test
	public void sincronizacionRechazadaDejaLoPendiente() throws Exception {
		String md5 = Mis_funciones.MD5("clave1");
		assertEquals("CORRECTO", Mis_funciones.Crear_usuario_web(correo, md5, app));
		String casa = crearCuenta("Casa", "EUR");
		movimiento(casa, "m1", "Pan", "2.50", "0");
		enLinea(casa, md5, false);
		Menu_Activity menu = (Menu_Activity) entrar(casa, true);
		sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		String hora = ultSync(casa);

		movimiento(casa, "m2", "Luz", "40", "0");
		DatabaseClass bd = new DatabaseClass(app);
		bd.MOVIMENTS_Eliminar("m1", casa);
		bd.close();
		enLinea(casa, Mis_funciones.MD5("vieja"), false);
		ShadowToast.reset();
		Pantallas.pulsar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar);
		for (int n = 0; n < 200 && menu.mProgressDialog.isShowing(); n++) Pantallas.esperar();
		assertFalse(menu.mProgressDialog.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(hora, ultSync(casa));
		assertEquals("0", campo("SELECT sync_mod FROM MOVIMENTS WHERE _id='m2'"));
		assertEquals("ELIMINAR", campo("SELECT sub_accion FROM A_SUBIR WHERE sub_id_subir='m1'"));

		enLinea(casa, md5, false);
		sincronizar(menu, R.id.MenuPrincipal_boton_shortcut_sincronizar, R.id.MenuPrincipal_texto_ultima_sync);
		assertEquals("1", campo("SELECT sync_mod FROM MOVIMENTS WHERE _id='m2'"));
		assertEquals("0", campo("SELECT COUNT(*) FROM A_SUBIR"));
		assertEquals("Luz;", movimientos(casa));
	}
}
