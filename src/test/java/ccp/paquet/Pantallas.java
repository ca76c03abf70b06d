package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lo común de las pruebas: abrir pantallas como lo hace la app, pulsar, escribir, dejar correr la
 * cola principal, llegar a una cuenta desde el arranque, la red y una pasada del servicio.
 */
class Pantallas {

	static final int SIN_RED = -1;

	static Application ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static Intent intent(Class<?> clase) {
		return new Intent(ctx(), clase);
	}

	/** Valor guardado en DATOS_COMPTES, las preferencias de la cuenta abierta (null si no está). */
	static String preferencia(String clave) {
		return ctx().getSharedPreferences("DATOS_COMPTES", 0).getString(clave, null);
	}

	//----- Abrir pantallas y volver a ellas -----

	/** Abre una pantalla y devuelve su controlador, para poder volver a ella (pausa y vuelta) como tras otra pantalla. */
	static <T extends Activity> ActivityController<T> controlador(Class<T> clase, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
		esperar();
		return c;
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		return controlador(clase, intent).get();
	}

	/** Abre, con su controlador, la pantalla que pide el intent. */
	static ActivityController<? extends Activity> controlador(Intent i) throws Exception {
		return controlador(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Abre, con su controlador, la pantalla que la anterior pidió con startActivity (null si no pidió ninguna). */
	static ActivityController<? extends Activity> siguienteControlada(Activity desde) throws Exception {
		Intent i = shadowOf(desde).getNextStartedActivity();
		return i == null ? null : controlador(i);
	}

	/** Abre la pantalla que la anterior pidió con startActivity (null si no pidió ninguna). */
	static Activity siguiente(Activity desde) throws Exception {
		ActivityController<? extends Activity> c = siguienteControlada(desde);
		return c == null ? null : c.get();
	}

	/** Deja correr la cola principal hasta que la pantalla pida otra (las tareas de red la piden desde su hilo) y devuelve lo que pidió. */
	static Intent siguienteIntent(Activity a) {
		Intent i = null;
		for (int n = 0; n < 200 && i == null; n++) {
			esperar();
			i = shadowOf(a).getNextStartedActivity();
		}
		assertNotNull(i);
		return i;
	}

	/** Vuelve a una pantalla que estaba debajo de otra: pausa, parada y vuelta al frente. */
	static void volver(ActivityController<? extends Activity> c) {
		c.pause().stop().restart().start().resume();
		esperar();
	}

	/** Pulsa en la pantalla la vista que abre otra encima: la pantalla queda en pausa y la otra abierta (su controlador). */
	static ActivityController<? extends Activity> abrirEncima(ActivityController<? extends Activity> pantalla, View boton) throws Exception {
		pulsar(boton);
		pantalla.pause();
		return siguienteControlada(pantalla.get());
	}

	/** La pantalla abierta encima ya se cerró: se destruye y se vuelve a la de debajo. */
	static void cerrarYVolver(ActivityController<? extends Activity> encima, ActivityController<? extends Activity> pantalla) {
		assertTrue(encima.get().isFinishing());
		encima.pause().stop().destroy();
		pantalla.resume();
		esperar();
	}

	/** Deja terminar lo pendiente en la cola principal (AsyncTask, post...). */
	static void esperar() {
		for (int i = 0; i < 5; i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Deja correr la cola principal hasta que se cumpla la condición, como mucho las veces dadas; dice si se cumplió. */
	static boolean esperarA(int veces, BooleanSupplier listo) {
		for (int i = 0; i < veces && !listo.getAsBoolean(); i++) esperar();
		return listo.getAsBoolean();
	}

	/** Espera, como mucho las veces dadas, a que la pantalla oculte su capa de espera (su carga en segundo plano); dice si la ocultó. */
	static boolean esperarCarga(Activity a, int idEspera, int veces) {
		return esperarA(veces, () -> a.findViewById(idEspera).getVisibility() == View.GONE);
	}

	//----- Pulsar, escribir y leer -----

	static void pulsar(View v) {
		v.performClick();
		esperar();
	}

	static void pulsar(Activity a, int id) {
		pulsar(a.findViewById(id));
	}

	/** Un toque sobre la vista, como el de un dedo (los campos de fecha abren el calendario con onTouch). */
	static void tocar(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		esperar();
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	/** Pulsa un botón (DialogInterface.BUTTON_*) del último AlertDialog. */
	static void pulsarDialogo(int boton) {
		pulsar(((AlertDialog) dialogo()).getButton(boton));
	}

	static boolean menu(Activity a, int idItem) {
		boolean r = shadowOf(a).clickMenuItem(idItem);
		esperar();
		return r;
	}

	/** Elige la fila cuyo valor en la columna dada es ese, en un desplegable de cursor (los que llena la app desde la base). */
	static void elegir(Activity a, int idSpinner, String columna, String valor) {
		Spinner s = a.findViewById(idSpinner);
		for (int i = 0; i < s.getCount(); i++) {
			Cursor c = (Cursor) s.getItemAtPosition(i);
			if (c.getString(c.getColumnIndex(columna)).equals(valor)) {
				s.setSelection(i);
				return;
			}
		}
		throw new AssertionError("No está " + valor);
	}

	/** El valor de la columna en la fila elegida de un desplegable de cursor. */
	static String elegido(Activity a, int idSpinner, String columna) {
		Cursor c = (Cursor) ((Spinner) a.findViewById(idSpinner)).getSelectedItem();
		return c.getString(c.getColumnIndex(columna));
	}

	/** Mide y coloca la vista con ese tamaño, para que las listas creen sus filas. */
	static void disponer(View v, int ancho, int alto) {
		v.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(alto, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, ancho, alto);
	}

	static void disponer(Activity a) {
		disponer(a.getWindow().getDecorView(), 480, 800);
	}

	/** La fila i de una rejilla o lista tal como la dibuja su adaptador. */
	static View fila(AdapterView<?> g, int i) {
		return g.getAdapter().getView(i, null, g);
	}

	/** Mide la lista para que cree sus filas y devuelve la i-ésima de las que muestra. */
	static View filaEnPantalla(AbsListView g, int i) {
		disponer(g, 480, 2000);
		return g.getChildAt(i);
	}

	static void tocarFila(AbsListView g, int i) {
		g.performItemClick(filaEnPantalla(g, i), i, i);
		esperar();
	}

	/** Toca en la rejilla (de un filtro, p. ej.) la primera fila de cada nombre dado (sin sangría de grupo). */
	static void marcar(AdapterView<?> grid, String... nombres) {
		for (String nombre : nombres) {
			int i = 0;
			while (i < grid.getCount() && !grid.getItemAtPosition(i).toString().replace(" - ", "").trim().equals(nombre)) i++;
			if (i == grid.getCount()) throw new AssertionError("no está: " + nombre);
			grid.performItemClick(fila(grid, i), i, i);
		}
		esperar();
	}

	/** Elige una fecha (mes 1-12) en el último calendario abierto y acepta. */
	static void elegirFecha(int ano, int mes, int dia) {
		DatePickerDialog dp = (DatePickerDialog) dialogo();
		dp.updateDate(ano, mes - 1, dia);
		pulsar(dp.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** En el selector de periodo abierto pone las dos fechas (mes 1-12) y acepta; el selector se cierra. */
	static void fijarPeriodo(Activity selector, int a1, int m1, int d1, int a2, int m2, int d2) {
		((DatePicker) selector.findViewById(R.id.fecha_ini_fin_picker_ini)).updateDate(a1, m1 - 1, d1);
		((DatePicker) selector.findViewById(R.id.fecha_ini_fin_picker_fin)).updateDate(a2, m2 - 1, d2);
		pulsar(selector, R.id.fecha_ini_fin_button_establecer);
		assertTrue(selector.isFinishing());
	}

	/** Pulsa el botón que abre el selector de periodo, pone las dos fechas, acepta y abre la pantalla que este pide (su controlador). */
	static ActivityController<? extends Activity> elegirPeriodo(Activity desde, int boton, int a1, int m1, int d1, int a2, int m2, int d2) throws Exception {
		pulsar(desde, boton);
		Activity selector = siguiente(desde);
		fijarPeriodo(selector, a1, m1, d1, a2, m2, d2);
		return siguienteControlada(selector);
	}

	/** Importe redondeado con los decimales de la cuenta abierta. */
	static String redondeado(double v) {
		return Mis_funciones.Redondear_visual(v, Variables_globales.CANTIDAD_DECIMALES);
	}

	/** Importe como lo muestran las pantallas (decimales de la cuenta, moneda detrás). */
	static String dinero(double v) {
		return redondeado(v) + preferencia("moneda");
	}

	//----- Del arranque a la cuenta -----

	/** Abre la app como al tocar su icono: la lista de cuentas (que pide encima el tour o la única cuenta sin contraseña). */
	static ComptesActivity arrancar() {
		return abrir(ComptesActivity.class, ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName()));
	}

	/** Abre la app como el icono y pasa por el tour del primer arranque; devuelve la lista de cuentas. */
	static ComptesActivity arrancarPasandoElTour() throws Exception {
		ComptesActivity comptes = cargada(arrancar());
		siguiente(comptes).finish();
		return comptes;
	}

	/** Arranca la app como al tocar su icono; la única cuenta sin contraseña se abre sola. Devuelve su menú. */
	static Activity arrancarEnLaCuenta() throws Exception {
		ComptesActivity comptes = arrancar();
		Intent i;
		while ((i = shadowOf(comptes).getNextStartedActivity()) != null)
			if (!i.getComponent().getClassName().equals(Demostracion_1.class.getName()))
				return controlador(i).get();
		throw new AssertionError("no se abrió la cuenta");
	}

	/** Espera a que la lista de cuentas termine de cargarse (su tarea corre en segundo plano). */
	static <T extends Activity> T cargada(T comptes) {
		esperarCarga(comptes, R.id.ComptesActivity_layout_espera, 50);
		return comptes;
	}

	/** Olvida las pantallas pedidas hasta ahora (p. ej. la cuenta que se abre sola). */
	static <T extends Activity> T vaciar(T a) {
		if (a != null) while (shadowOf(a).getNextStartedActivity() != null) { }
		return a;
	}

	/** Lista de cuentas sin apertura automática (como al volver de un menú). */
	static ComptesActivity lista() {
		return cargada(abrir(ComptesActivity.class, intent(ComptesActivity.class).putExtra("NO_ARRANCAR_AUTO", "SI")));
	}

	/** En la pantalla de cuenta: escribe nombre, saldo y contraseña (null: no se tocan) y valida; la contraseña se confirma en su diálogo. */
	static void validarCuenta(Activity ed, String nombre, String saldo, String clave) {
		escribir(ed, R.id.Comptes_editar_editText_nombre, nombre);
		if (saldo != null) escribir(ed, R.id.Comptes_editar_Saldo_inicial, saldo);
		if (clave != null) {
			pulsar(ed, R.id.Comptes_editar_CheckBox_generar_pass);
			escribir(ed, R.id.Comptes_editar_editText_password, clave);
		}
		pulsar(ed, R.id.Comptes_editar_validar);
		if (clave != null) {
			((EditText) shadowOf((AlertDialog) dialogo()).getView()).setText(clave);
			pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		}
	}

	/**
	 * Desde la lista, "añadir cuenta": los ajustes (si no es null) sobre su pantalla, los datos y validar.
	 * Devuelve la lista que se abre después, ya cargada (null si no se abre), con lo que esta pida aún
	 * pendiente (la única cuenta sin contraseña se abre sola).
	 */
	static ComptesActivity anadirCuenta(Activity comptes, String nombre, String saldo, String clave, Consumer<Activity> ajustes) throws Exception {
		pulsar(comptes, R.id.comptes_anadir);
		Activity ed = siguiente(comptes);
		if (ajustes != null) ajustes.accept(ed);
		validarCuenta(ed, nombre, saldo, clave);
		Intent i = shadowOf(ed).getNextStartedActivity();
		if (i == null) return null;
		return cargada(abrir(ComptesActivity.class, i));
	}

	/** Como anadirCuenta, pero olvida lo que pide la lista que vuelve: no se abre nada solo. */
	static ComptesActivity crearCuenta(Activity comptes, String nombre, String saldo, String clave, Consumer<Activity> ajustes) throws Exception {
		return vaciar(anadirCuenta(comptes, nombre, saldo, clave, ajustes));
	}

	static ComptesActivity crearCuenta(Activity comptes, String nombre, String saldo, String clave) throws Exception {
		return crearCuenta(comptes, nombre, saldo, clave, null);
	}

	/** Crea una cuenta desde su pantalla abierta sin pasar por la lista (solo el nombre) y devuelve su id. */
	static String crearCuentaSinLista(String nombre) {
		validarCuenta(abrir(Comptes_Editar_Activity.class, intent(Comptes_Editar_Activity.class)), nombre, null, null);
		return Datos.idCuenta(nombre);
	}

	/** Cuenta nueva "Casa" abierta desde el arranque; devuelve su id. */
	static String cuentaAbierta() {
		Variables_globales.DIA_MES_START = 1;
		String id = crearCuentaSinLista("Casa");
		arrancar();
		return id;
	}

	/** Primer arranque, crea la cuenta y, como es la única sin contraseña, se abre sola: su menú. */
	static Activity menuDeCuentaNueva(String nombre) throws Exception {
		Activity comptes = abrir(ComptesActivity.class, intent(ComptesActivity.class));
		shadowOf(comptes).getNextStartedActivity(); // el tour
		Activity menu = siguiente(anadirCuenta(comptes, nombre, null, null, null));
		shadowOf(ctx()).clearNextStartedActivities();
		return menu;
	}

	/** La fila i de la lista de cuentas. */
	static View filaCuenta(Activity comptes, int i) {
		return ((LinearLayout) comptes.findViewById(R.id.comptes_layout)).getChildAt(i);
	}

	/** En la lista de cuentas, toca la fila de esa cuenta y abre la pantalla que pide (su menú). */
	static Activity entrar(Activity comptes, String nombre) throws Exception {
		for (int i = 0; i < ((LinearLayout) comptes.findViewById(R.id.comptes_layout)).getChildCount(); i++) {
			if (texto(filaCuenta(comptes, i), R.id.ComptesGrid_colNombre).equals(nombre)) {
				pulsar(filaCuenta(comptes, i));
				return siguiente(comptes);
			}
		}
		throw new AssertionError("No está la cuenta " + nombre);
	}

	/** Pulsa la fila del menú lateral del menú de la cuenta del tipo dado y abre la pantalla que pide (su controlador). */
	static ActivityController<? extends Activity> menuLateral(Activity menu, String tipo) throws Exception {
		ListView lista = menu.findViewById(R.id.menu_cuenta_new_list_slidermenu);
		for (int p = 0; p < lista.getAdapter().getCount(); p++) {
			if (((SliderDrawerItem) lista.getAdapter().getItem(p)).getTipo().equals(tipo)) {
				lista.performItemClick(null, p, p);
				esperar();
				return siguienteControlada(menu);
			}
		}
		throw new AssertionError("no hay fila " + tipo);
	}

	/** Pulsa el botón de opciones de la lista de cuentas, elige la opción de ese texto (id de R.string) y abre la pantalla que pide. */
	static Activity opcionDeCuentas(Activity comptes, int texto) throws Exception {
		pulsar(comptes, R.id.comptes_opciones);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int i = 0;
		while (!d.getListView().getAdapter().getItem(i).toString().equals(ctx().getString(texto))) i++;
		shadowOf(d).clickOnItem(i);
		esperar();
		return siguiente(comptes);
	}

	/** Abre la lista de cuentas (sin el tour que pide) y una opción de su botón de opciones. */
	static Activity desdeCuentas(int texto) throws Exception {
		Activity comptes = abrir(ComptesActivity.class, intent(ComptesActivity.class));
		shadowOf(comptes).getNextStartedActivity();
		return opcionDeCuentas(comptes, texto);
	}

	//----- Red y servicio -----

	/** Red conectada del tipo dado (ConnectivityManager.TYPE_*), o ninguna con SIN_RED. */
	static void red(int tipo) {
		ConnectivityManager cm = ctx().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(tipo == SIN_RED ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipo, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Una pasada del servicio, más de 3 minutos después del último uso. */
	static void pasadaServicio() {
		Datos.guardarOpcion("ULT_USO", null, "2000-01-01 00:00:00", null);
		servicioHecho(Robolectric.buildService(Servicio.class).create().startCommand(0, 0).get());
	}

	/** Espera a que el servicio acabe la pasada que corre en su hilo (entonces se para solo). */
	static void servicioHecho(Servicio s) {
		assertTrue(esperarA(500, () -> shadowOf(s).isStoppedBySelf()));
	}
}
