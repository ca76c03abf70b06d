package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Datos de partida de las pruebas de estadísticas, exportación y listas, puestos con los métodos
 * de DatabaseClass: la cuenta "Casa" (€, 2 decimales, sin contraseña), el grupo Hogar con Comida y
 * Casa (gasto), Sueldo (ingreso) y las formas de pago Efectivo (por defecto) y Tarjeta.
 */
class CuentaPrueba {

	static final String CUENTA = "cuenta_prueba_1";
	static final String HOGAR = "grupo_hogar_001";
	static final String COMIDA = "cat_comida_0001";
	static final String CASA = "cat_casa_00001";
	static final String SUELDO = "cat_sueldo_0001";
	static final String EFECTIVO = "fp_efectivo_001";
	static final String TARJETA = "fp_tarjeta_0001";

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static void crear() {
		crearCuenta(CUENTA, "Casa");
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] g = new String[20];
		g[0] = "Hogar"; g[1] = "icono_default"; g[2] = "1"; g[3] = "0"; g[4] = ""; g[5] = ""; g[6] = "0"; g[19] = HOGAR;
		bd.CATEGORIES_Insercion(CUENTA, g, null);
		categoria(bd, CUENTA, COMIDA, "Comida", "0", HOGAR, "Hogar");
		categoria(bd, CUENTA, CASA, "Casa", "0", HOGAR, "Hogar");
		categoria(bd, CUENTA, SUELDO, "Sueldo", "1", "", "");
		forma(bd, CUENTA, EFECTIVO, "Efectivo", "1");
		forma(bd, CUENTA, TARJETA, "Tarjeta", "0");
		bd.close();
	}

	static void crearCuenta(String id, String nombre) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] c = new String[20];
		c[0] = nombre; c[1] = "-666ccp"; c[2] = "€"; c[3] = "dd/MM/yyyy"; c[4] = "2"; c[5] = "0"; c[6] = ""; c[7] = "";
		c[8] = "0"; c[10] = "1"; c[11] = "1"; c[12] = "1"; c[13] = "1"; c[14] = "0"; c[19] = id;
		bd.COMPTES_insertarCompte(c);
		bd.close();
	}

	static void categoria(DatabaseClass bd, String cuenta, String id, String nombre, String tipo, String grupo, String nombre_grupo) {
		String[] d = new String[20];
		d[0] = nombre; d[1] = "icono_default"; d[2] = "0"; d[3] = tipo; d[4] = grupo; d[5] = nombre_grupo; d[6] = grupo.equals("") ? "0" : "1"; d[19] = id;
		bd.CATEGORIES_Insercion(cuenta, d, null);
	}

	static void forma(DatabaseClass bd, String cuenta, String id, String nombre, String defecto) {
		String[] d = new String[20];
		d[0] = nombre; d[1] = "icono_default"; d[2] = "0"; d[3] = defecto; d[19] = id;
		bd.FORMA_DE_PAGO_Insercion(cuenta, d, null);
	}

	/** Movimiento de la cuenta de prueba: tipo "0" gasto, "1" ingreso; fecha yyyy-MM-dd. */
	static String movimiento(String categoria, String cantidad, String fecha, String tipo, String nombre, String forma) {
		return movimiento(CUENTA, categoria, cantidad, fecha, tipo, nombre, forma);
	}

	static String movimiento(String cuenta, String categoria, String cantidad, String fecha, String tipo, String nombre, String forma) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] d = new String[20];
		d[0] = categoria; d[1] = cantidad; d[2] = fecha; d[3] = tipo; d[4] = nombre; d[5] = ""; d[6] = "0"; d[7] = "0"; d[11] = forma;
		String id = bd.MOVIMENTS_Insercion(null, cuenta, d);
		bd.close();
		return id;
	}

	/** Arranca la app como al tocar su icono; la única cuenta sin contraseña se abre sola. Devuelve su menú. */
	static Activity abrirCuenta() throws Exception {
		Intent lanzar = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
		Activity comptes = Pantallas.abrir(ComptesActivity.class, lanzar);
		Intent i;
		while ((i = shadowOf(comptes).getNextStartedActivity()) != null) {
			if (!i.getComponent().getClassName().equals(Demostracion_1.class.getName()))
				return Pantallas.abrir(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		}
		return null;
	}

	/** Pulsa la fila del menú lateral del tipo dado y abre la pantalla que pide (su controlador). */
	static ActivityController<? extends Activity> menuLateral(Activity desde, int idLista, String tipo) throws Exception {
		ListView lista = desde.findViewById(idLista);
		for (int p = 0; p < lista.getAdapter().getCount(); p++) {
			if (((SliderDrawerItem) lista.getAdapter().getItem(p)).getTipo().equals(tipo)) {
				lista.performItemClick(null, p, p);
				Pantallas.esperar();
				return siguiente(desde);
			}
		}
		return null;
	}

	/** Como Pantallas.siguiente, pero devuelve el controlador de la pantalla abierta. */
	static ActivityController<? extends Activity> siguiente(Activity desde) throws Exception {
		Intent i = shadowOf(desde).getNextStartedActivity();
		return pantalla(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Abre una pantalla y devuelve su controlador, para poder volver a ella (pausa y vuelta) como tras otra pantalla. */
	static <T extends Activity> ActivityController<T> pantalla(Class<T> clase, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
		Pantallas.esperar();
		return c;
	}

	static void volver(ActivityController<?> c) {
		c.pause().stop().restart().start().resume();
		Pantallas.esperar();
	}

	/** Deja correr la cola principal hasta que se cumpla la condición (tareas en segundo plano). */
	static void esperarHasta(BooleanSupplier condicion) {
		for (int i = 0; i < 250 && !condicion.getAsBoolean(); i++) Pantallas.esperar();
		assertTrue(condicion.getAsBoolean());
	}

	/** Elige una categoría por su _id en un desplegable de categorías (el que llena Mis_funciones.Rellenar_spinner_categoria). */
	static void elegirCategoria(Spinner sp, String id) {
		for (int i = 0; i < sp.getCount(); i++) {
			Cursor c = (Cursor) sp.getItemAtPosition(i);
			if (c.getString(c.getColumnIndex("_id")).equals(id)) {
				sp.setSelection(i);
				return;
			}
		}
		throw new AssertionError("categoría no está en el desplegable: " + id);
	}
}
