package ccp.paquet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Preparación común de las pruebas de categorías, deudas, cupones, objetivos y presupuestos. */
class AyudaCD {

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Valor guardado en DATOS_COMPTES (null si no está). */
	static String dcp(String clave) {
		return ctx().getSharedPreferences("DATOS_COMPTES", 0).getString(clave, null);
	}

	/** Crea una cuenta desde su pantalla (solo el nombre) y devuelve su id. */
	static String crearCuenta(String nombre) throws Exception {
		Comptes_Editar_Activity ed = Pantallas.abrir(Comptes_Editar_Activity.class, new Intent(ctx(), Comptes_Editar_Activity.class));
		((TextView) ed.findViewById(R.id.Comptes_editar_editText_nombre)).setText(nombre);
		Pantallas.pulsar(ed, R.id.Comptes_editar_validar);
		return valor("SELECT _id FROM COMPTES WHERE nombre=?", nombre);
	}

	/** Abre la app como al tocar su icono; con una sola cuenta sin contraseña entra sola en ella. */
	static Activity arrancar() throws Exception {
		Intent lanzar = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
		return Pantallas.abrir(ComptesActivity.class, lanzar);
	}

	/** Cuenta nueva "Casa" abierta desde el arranque; devuelve su id. */
	static String cuentaAbierta() throws Exception {
		Variables_globales.DIA_MES_START = 1;
		String id = crearCuenta("Casa");
		arrancar();
		return id;
	}

	static <T extends Activity> ActivityController<T> controlador(Class<T> clase, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
		Pantallas.esperar();
		return c;
	}

	/** Vuelve a una pantalla que estaba debajo de otra (onPause/onResume). */
	static void volver(ActivityController<? extends Activity> c) {
		c.pause().resume();
		Pantallas.esperar();
	}

	/** Un toque sobre la vista, como el de un dedo (los campos de fecha abren el calendario con onTouch). */
	static void tocar(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent abajo = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		v.dispatchTouchEvent(abajo);
		MotionEvent arriba = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(arriba);
		Pantallas.esperar();
	}

	/** Elige una fecha (mes 1-12) en el último calendario abierto y acepta. */
	static void elegirFecha(int ano, int mes, int dia) {
		Dialog d = ShadowDialog.getLatestDialog();
		DatePickerDialog dp = (DatePickerDialog) d;
		dp.updateDate(ano, mes - 1, dia);
		dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Pantallas.esperar();
	}

	/** Elige la categoría del nombre dado en el selector de categorías de la pantalla (lo llena Rellenar_spinner_categoria). */
	static void elegirCategoria(Spinner s, String idCuenta, String nombre) {
		CuentaPrueba.elegirCategoria(s, idCategoria(idCuenta, nombre));
	}

	/** Primer valor de una consulta sobre la base de la app (null si no hay filas). */
	static String valor(String sql, String... args) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		bd.close();
		return r;
	}

	/** Un gasto (0) o ingreso (1) ya guardado, como lo guarda la pantalla de movimientos. */
	static String movimiento(String idCuenta, String idCategoria, String fecha, String cantidad, int tipo) {
		String[] d = new String[20];
		d[0] = idCategoria;
		d[1] = cantidad;
		d[2] = fecha;
		d[3] = Integer.toString(tipo);
		d[4] = "";
		d[5] = "";
		d[6] = "0";
		d[7] = "-1";
		d[11] = valor("SELECT _id FROM FORMA_DE_PAGO WHERE id_cuenta=? AND fp_defecto=1", idCuenta);
		DatabaseClass bd = new DatabaseClass(ctx());
		String id = bd.MOVIMENTS_Insercion(ctx(), idCuenta, d);
		bd.close();
		return id;
	}

	/** La fila i de una rejilla o lista tal como la dibuja su adaptador. */
	static View fila(android.widget.AdapterView<?> g, int i) {
		return g.getAdapter().getView(i, null, g);
	}

	/** Toca las filas de la rejilla cuyo texto (sin sangría de grupo) es uno de los dados. */
	static void marcar(android.widget.AdapterView<?> grid, String... nombres) {
		for (int i = 0; i < grid.getCount(); i++) {
			String n = grid.getItemAtPosition(i).toString().replace(" - ", "");
			for (String nombre : nombres)
				if (n.equals(nombre)) grid.performItemClick(fila(grid, i), i, i);
		}
		Pantallas.esperar();
	}

	static String idCategoria(String idCuenta, String nombre) {
		return valor("SELECT _id FROM CATEGORIES WHERE id_cuenta=? AND nombre_cat=?", idCuenta, nombre);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Importe como lo muestran las pantallas (decimales de la cuenta, moneda detrás). */
	static String dinero(double v) {
		return Mis_funciones.Redondear_visual(v, Variables_globales.CANTIDAD_DECIMALES) + dcp("moneda");
	}

	static String hoyMas(int campo, int cantidad) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(campo, cantidad);
		return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
	}

	static String cadena(int id) {
		return ctx().getString(id);
	}

	static Intent intent(Class<?> clase) {
		return new Intent(ctx(), clase);
	}

	/** La pantalla siguiente que pidió la actual (null si ninguna), abierta y con su controlador. */
	static ActivityController<? extends Activity> siguiente(Activity desde) throws Exception {
		Intent i = shadowOf(desde).getNextStartedActivity();
		if (i == null) return null;
		return controlador(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}
}
