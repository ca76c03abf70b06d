/*
 * Robolectric tests for the app's home-screen widgets. Each test places a widget through the
 * shadow AppWidgetManager, drives its configure activity to pick an account and colours, and then
 * reads the views the manager holds for that widget id. List widgets get their rows by building
 * the RemoteViewsService, loading its factory and applying each row into the widget's AbsListView
 * behind an adapter, so rows can be clicked the way a home screen clicks them. Each tap is checked
 * by taking the next started intent from the shadow context and building the activity it names.
 * The helpers share the widgets field set in preparar, plus the data each test seeds through Datos
 * and DatabaseClass.
 */
package ccp.paquet;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Los cinco widgets: configurar, dibujar, filas y tocar. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Shadow of the widget manager; createWidget and getViewFor both go through it, so every
	 * helper needs preparar to have run first.
	 */
	ShadowAppWidgetManager widgets;

	@Before
	public void preparar() {
		widgets = shadowOf(AppWidgetManager.getInstance(ctx()));
	}

	/** Coloca el widget y abre su pantalla de configuración, como hace el escritorio. */
	Activity colocar(Class<? extends android.appwidget.AppWidgetProvider> proveedor, int layout, Class<? extends Activity> configurar, int[] id) {
		// The new id goes out through the one-element array because the method already returns the
		// activity; callers read id[0] after the call.
		id[0] = widgets.createWidget(proveedor, layout);
		// Same action and widget-id extra that a launcher sends, so the configure activity finds
		// the id where it would on a device.
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(ctx(), configurar).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]);
		return Pantallas.abrir(configurar, i);
	}

	/** Elige la cuenta (posición en la lista ordenada por nombre), fondo rojo y texto blanco, y valida. */
	void configurar(Activity conf, int spinnerCuentas, int cuenta, String prefijo) {
		((Spinner) conf.findViewById(spinnerCuentas)).setSelection(cuenta);
		// Runs between the spinner selection and the clicks, so whatever the selection triggers is
		// done before the radios are pressed.
		Pantallas.esperar();
		// Ids are looked up by name from the prefix, so one helper serves every configure layout;
		// a name with no matching id makes getIdentifier return 0.
		Pantallas.pulsar(conf, conf.getResources().getIdentifier(prefijo + "_conf_radio_fondo_rojo", "id", ctx().getPackageName()));
		Pantallas.pulsar(conf, conf.getResources().getIdentifier(prefijo + "_conf_radio_texto_blanco", "id", ctx().getPackageName()));
		Pantallas.pulsar(conf, conf.getResources().getIdentifier(prefijo + "_conf_boton_validar", "id", ctx().getPackageName()));
		// RESULT_OK plus finishing is what tells the host the widget is configured; callers read
		// the widget views only after this.
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		assertTrue(conf.isFinishing());
	}

	/** Toca la vista del widget y abre la pantalla que pide. */
	Activity tocar(View v) throws Exception {
		// performClick fires the pending intent set on the view; abierta then collects the
		// activity it started.
		v.performClick();
		return abierta();
	}

	/** Abre la pantalla que pidió el último toque (falla si no pidió ninguna). */
	Activity abierta() throws Exception {
		Pantallas.esperar();
		// getNextStartedActivity takes intents off the shadow's queue one at a time, so each call
		// sees one tap, and a tap that started nothing gives null and fails the assert.
		Intent i = shadowOf(ctx()).getNextStartedActivity();
		assertNotNull("El toque no abre nada", i);
		return Pantallas.controlador(i).get();
	}

	/** Filas que da el servicio de la lista del widget, puestas en su lista como las pone el escritorio (se pueden tocar). */
	View[] filas(Class<? extends RemoteViewsService> servicio, int id, int lista) {
		return filas(fabrica(servicio, id), id, lista);
	}

	/** La fábrica de filas de un widget, ya cargada como la carga el escritorio. */
	RemoteViewsService.RemoteViewsFactory fabrica(Class<? extends RemoteViewsService> servicio, int id) {
		Intent i = new Intent(ctx(), servicio).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The intent carries the widget id so the service's factory builds the rows of that
		// widget.
		RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(servicio, i).create().get().onGetViewFactory(i);
		// onCreate and then onDataSetChanged, in the order a host calls them, before getCount or
		// getViewAt is read.
		f.onCreate();
		f.onDataSetChanged();
		return f;
	}

	View[] filas(RemoteViewsService.RemoteViewsFactory f, int id, int lista) {
		// Rows are applied into the widget's own list view so that, once clicked, their fill-in
		// intents can combine with the click template set on that list.
		AbsListView l = widgets.getViewFor(id).findViewById(lista);
		// The array size comes from getCount, so a factory with no data gives an empty array and
		// no error.
		View[] v = new View[f.getCount()];
		for (int k = 0; k < v.length; k++) {
			RemoteViews fila = f.getViewAt(k);
			fila.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // la marca que el escritorio pone a las filas de una lista
			v[k] = fila.apply(ctx(), l);
		}
		// The adapter hands back the views already applied, so performItemClick reaches rows that
		// carry their click handlers; resource 0 is never inflated because getView is overridden.
		l.setAdapter(new ArrayAdapter<View>(ctx(), 0, v) {
			@Override
			public View getView(int p, View c, ViewGroup g) { return v[p]; }
		});
		return v;
	}

	/** Toca cada fila del widget y el widget entero: cada toque abre la pantalla dada, cuyo contenido se comprueba. */
	void tocarTodo(Class<? extends RemoteViewsService> servicio, int id, int lista, Class<? extends Activity> pantalla, Consumer<Activity> comprobar) throws Exception {
		// Called to install the adapter on the widget's list; only the row count is kept.
		int n = filas(servicio, id, lista).length;
		assertTrue(n > 0);
		AbsListView l = widgets.getViewFor(id).findViewById(lista);
		// k runs to n inclusive: 0 to n-1 click each row, and the extra pass k == n clicks the
		// widget root. With 2 rows that makes three taps, each of which must open pantalla.
		for (int k = 0; k <= n; k++) {
			// Position and id are both passed as k.
			if (k < n) l.performItemClick(Pantallas.filaEnPantalla(l, k), k, k);
			else widgets.getViewFor(id).performClick();
			// A tap that starts no activity fails here, before the class check.
			Activity a = abierta();
			assertEquals(pantalla, a.getClass());
			comprobar.accept(a);
		}
	}

	/**
	 * Runs the app's widget update for one data kind (the tests pass COMPTES, DEUDAS and
	 * PRESUPUESTOS) and waits, so the redrawn views are in place before getViewFor is read.
	 */
	void refrescar(String tipo) {
		Mis_funciones.ACTUALIZAR_Widgets(ctx(), tipo);
		Pantallas.esperar();
	}

	@Test
	public void anadirGastoDesdeLosDosWidgetsDeAnadir() throws Exception {
		int[] id = new int[1];
		// Sin cuentas no se puede configurar
		Activity conf = colocar(Widget_anadir_ingr_gast.class, R.layout.widget_anadir_ingr_gast, Widget_anadir_ingr_gast_configure.class, id);
		// With no account to pick, the configure activity finishes at once, shows a toast and
		// returns RESULT_CANCELED.
		assertTrue(conf.isFinishing());
		assertEquals(ctx().getString(R.string.Widget_anadir_ingr_gasto_conf_necesario_una_cuenta), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(conf).getResultCode());

		// Two accounts; in the name-sorted spinner, position 0 is Casa and position 1 is Trabajo.
		Datos.cuenta("Casa");
		String trabajo = Datos.cuenta("Trabajo");
		int blanco = ctx().getResources().getColor(R.color.white_base);

		conf = colocar(Widget_anadir_ingr_gast.class, R.layout.widget_anadir_ingr_gast, Widget_anadir_ingr_gast_configure.class, id);
		configurar(conf, R.id.widget_anadir_ingr_gast_conf_spinner_cuentas, 1, "widget_anadir_ingr_gast");
		TextView boton = widgets.getViewFor(id[0]).findViewById(R.id.Widget_anadir_ingr_gast_boton);
		assertEquals("Trabajo", boton.getText().toString());
		assertEquals(blanco, boton.getCurrentTextColor());
		Activity mov = tocar(boton);
		assertEquals(Moviments_anadir.class, mov.getClass());
		// The account id, not its name, travels in the ID_CUENTA extra.
		assertEquals(trabajo, mov.getIntent().getStringExtra("ID_CUENTA"));
		assertFalse(mov.isFinishing());

		// The 1x1 widget gets its own id holder, so both widgets can still be checked after the
		// rename.
		int[] id1 = new int[1];
		conf = colocar(Widget_anadir_ingr_gast_1x1.class, R.layout.widget_anadir_ingr_gast_1x1, Widget_anadir_ingr_gast_configure_1x1.class, id1);
		configurar(conf, R.id.widget_anadir_ingr_gast_conf_spinner_cuentas, 1, "widget_anadir_ingr_gast");
		View v = widgets.getViewFor(id1[0]);
		assertEquals("Trabajo", Pantallas.texto(v, R.id.Widget_anadir_ingr_gast_texto_1x1));

		// Cambia el nombre de la cuenta: los widgets de añadir se vuelven a dibujar
		DatabaseClass bd = new DatabaseClass(ctx());
		// Only the first of the 20 slots is set, and the asserts below expect that value to become
		// the account's shown name.
		String[] f = new String[20];
		f[0] = "Oficina";
		bd.COMPTES_modificarCompte(f, trabajo);
		bd.close();
		// The widgets are checked only after refrescar redraws them for COMPTES.
		refrescar("COMPTES");
		assertEquals("Oficina", Pantallas.texto(widgets.getViewFor(id[0]), R.id.Widget_anadir_ingr_gast_boton));
		v = widgets.getViewFor(id1[0]);
		assertEquals("Oficina", Pantallas.texto(v, R.id.Widget_anadir_ingr_gast_texto_1x1));
		assertEquals(blanco, ((TextView) v.findViewById(R.id.Widget_anadir_ingr_gast_texto_1x1)).getCurrentTextColor());
		// The whole 1x1 view is tapped, and it must still open the same account by id, now named
		// Oficina.
		mov = tocar(v);
		assertEquals(Moviments_anadir.class, mov.getClass());
		assertEquals(trabajo, mov.getIntent().getStringExtra("ID_CUENTA"));
	}

	@Test
	public void widgetDeDeudas() throws Exception {
		String casa = Datos.cuenta("Casa");
		String trabajo = Datos.cuenta("Trabajo");
		String cat = Datos.categoriaDeGasto(trabajo);
		// Two debts on Trabajo that differ in the second argument (0 and 1). The rows later show
		// Ana's 50 in red and Luis's 20 in green, and the admin total is -30, which is 20 - 50.
		Datos.deuda(trabajo, "0", "Ana", "50", "1", null, cat, "0", "-1", Datos.dia(-1));
		Datos.deuda(trabajo, "1", "Luis", "20", "5", null, cat, "0", "-1", Datos.dia(-2));

		int[] id = new int[1];
		// The debts configure layout is driven with the anadir_ingr_gast spinner id and prefix.
		configurar(colocar(Widget_deudas_existentes.class, R.layout.widget_deudas_existentes, Widget_deudas_existentes_configure.class, id),
				R.id.widget_anadir_ingr_gast_conf_spinner_cuentas, 1, "widget_anadir_ingr_gast");
		View v = widgets.getViewFor(id[0]);
		assertEquals(ctx().getString(R.string.MenuPrincipal_deutes_admin_corto) + ": Trabajo", Pantallas.texto(v, R.id.widget_deudas_existentes_titulo));
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_deudas_existentes_layout_ListView).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.widget_deudas_existentes_texto_sin_datos).getVisibility());
		int lista = R.id.widget_deudas_existentes_layout_ListView;
		// Rows must come as Ana then Luis, with amounts formatted to two decimals plus a euro
		// sign, as in 50.00€.
		View[] filas = filas(Widget_deudas_existentes_service.class, id[0], lista);
		assertEquals(2, filas.length);
		assertEquals("Ana", Pantallas.texto(filas[0], R.id.Widget_deudas_existentes_grid_colNombre));
		assertEquals("50.00€", Pantallas.texto(filas[0], R.id.Widget_deudas_existentes_grid_colCantidad));
		assertEquals(ctx().getResources().getColor(R.color.red_gradientE), ((TextView) filas[0].findViewById(R.id.Widget_deudas_existentes_grid_colCantidad)).getCurrentTextColor());
		assertEquals(ctx().getResources().getColor(R.color.white_base), ((TextView) filas[0].findViewById(R.id.Widget_deudas_existentes_grid_colNombre)).getCurrentTextColor());
		assertEquals("Luis", Pantallas.texto(filas[1], R.id.Widget_deudas_existentes_grid_colNombre));
		assertEquals(ctx().getResources().getColor(R.color.green_gradientE), ((TextView) filas[1].findViewById(R.id.Widget_deudas_existentes_grid_colCantidad)).getCurrentTextColor());

		// Una cuenta sin deudas muestra el texto de vacío, hasta que tiene una
		int[] id2 = new int[1];
		// Position 0 is Casa, which has no debts at this point.
		configurar(colocar(Widget_deudas_existentes.class, R.layout.widget_deudas_existentes, Widget_deudas_existentes_configure.class, id2),
				R.id.widget_anadir_ingr_gast_conf_spinner_cuentas, 0, "widget_anadir_ingr_gast");
		v = widgets.getViewFor(id2[0]);
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_deudas_existentes_texto_sin_datos).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.widget_deudas_existentes_layout_ListView).getVisibility());
		Datos.deuda(casa, "0", "Eva", "5", "5", null, Datos.categoriaDeGasto(casa), "0", "-1", null);
		// The switch from the empty text to the list is checked only after refrescar redraws the
		// widget for DEUDAS.
		refrescar("DEUDAS");
		v = widgets.getViewFor(id2[0]);
		assertEquals(View.GONE, v.findViewById(R.id.widget_deudas_existentes_texto_sin_datos).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_deudas_existentes_layout_ListView).getVisibility());

		// Cada fila y cada widget abre las deudas de su cuenta
		tocarTodo(Widget_deudas_existentes_service.class, id[0], lista, Deudas_admin.class, a -> assertEquals(Pantallas.dinero(-30), Pantallas.texto(a, R.id.Deudas_admin_total_diff)));
		tocarTodo(Widget_deudas_existentes_service.class, id2[0], lista, Deudas_admin.class, a -> assertEquals(Pantallas.dinero(-5), Pantallas.texto(a, R.id.Deudas_admin_total_diff)));
	}

	@Test
	public void widgetDeListaDeLaCompra() throws Exception {
		String casa = Datos.cuenta("Casa");
		String trabajo = Datos.cuenta("Trabajo");
		String cat = Datos.categoriaDeGasto(trabajo);
		// Super and Ferreteria belong to Trabajo and Farmacia to Casa; the Trabajo widget must
		// show Super with its two articles.
		String lista = Datos.listaCompra(trabajo, "Super", "5", "", "", "1");
		Datos.listaCompra(trabajo, "Ferreteria", "1", "", "", "2");
		Datos.articulo(trabajo, lista, "Leche", cat, "1", "2", "", "1,5", "");
		Datos.articulo(trabajo, lista, "Pan", cat, "0", "1", "", "0", "Integral");
		Datos.articulo(casa, Datos.listaCompra(casa, "Farmacia", "1", "", "", "1"), "Tiritas", Datos.categoriaDeGasto(casa), "0", "1", "", "0", "");
		// La última cuenta que se abrió en la app es otra
		ctx().getSharedPreferences("DATOS_COMPTES", 0).edit().putString("id_cuenta", casa).commit();

		int[] id = new int[1];
		Activity conf = colocar(Widget_lista_compras.class, R.layout.widget_lista_compras, Widget_lista_compras_configure.class, id);
		configurar(conf, R.id.widget_lista_compras_conf_spinner_cuentas, 1, "widget_lista_compras");
		View v = widgets.getViewFor(id[0]);
		assertEquals("Super", Pantallas.texto(v, R.id.widget_lista_compras_titulo));
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_lista_compras_layout_ListView).getVisibility());
		int lv = R.id.widget_lista_compras_layout_ListView;
		View[] filas = filas(Widget_lista_compras_service.class, id[0], lv);
		assertEquals(2, filas.length);
		// Pan comes first in the rows; it has no value, so its value cell is empty.
		assertEquals("Pan", Pantallas.texto(filas[0], R.id.Lista_compras_lista_grid_widget_colNombre));
		assertEquals("Integral", Pantallas.texto(filas[0], R.id.Lista_compras_lista_grid_widget_colNotas));
		assertEquals("", Pantallas.texto(filas[0], R.id.Lista_compras_valores_grid_widget_colValor));
		assertEquals("Leche", Pantallas.texto(filas[1], R.id.Lista_compras_lista_grid_widget_colNombre));
		// Leche's 3.00 € has a trailing space and fits 2 × 1,5 from its arguments.
		assertEquals("3.00 € ", Pantallas.texto(filas[1], R.id.Lista_compras_valores_grid_widget_colValor));
		// Strike-through is one bit of the paint flags, so it is tested with a mask.
		assertTrue((((TextView) filas[1].findViewById(R.id.Lista_compras_lista_grid_widget_colNombre)).getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		// Otro widget, de la otra cuenta; cada fila y cada widget abre la lista de su cuenta
		int[] id2 = new int[1];
		configurar(colocar(Widget_lista_compras.class, R.layout.widget_lista_compras, Widget_lista_compras_configure.class, id2), R.id.widget_lista_compras_conf_spinner_cuentas, 0, "widget_lista_compras");
		assertEquals("Farmacia", Pantallas.texto(widgets.getViewFor(id2[0]), R.id.widget_lista_compras_titulo));
		// Each pair is a widget id and the grid size expected in Lista_Compras_Valores: 2 articles
		// for Super on Trabajo, 1 for Farmacia on Casa.
		for (int[] w : new int[][] {{id[0], 2}, {id2[0], 1}})
			tocarTodo(Widget_lista_compras_service.class, w[0], lv, Lista_Compras_Valores.class, a -> {
				assertFalse(a.isFinishing());
				assertEquals(w[1], ((GridView) a.findViewById(R.id.Lista_Compras_valores_grid)).getAdapter().getCount());
			});
	}

	@Test
	public void widgetDePresupuestos() throws Exception {
		String casa = Datos.cuenta("Casa");
		String trabajo = Datos.cuenta("Trabajo");
		// Comida at 300 and Ocio at 50, plus one expense of 75 today; the Comida row's expected
		// 25% is 75 / 300.
		Datos.presupuesto(trabajo, "Comida", "1", "300", "80", "");
		Datos.presupuesto(trabajo, "Ocio", "0", "50", "80", "");
		Datos.movimiento(trabajo, Datos.categoriaDeGasto(trabajo), "75", Datos.dia(0), "0", "", "", null);
		// La última cuenta que se abrió en la app es otra
		ctx().getSharedPreferences("DATOS_COMPTES", 0).edit().putString("id_cuenta", casa).commit();

		int[] id = new int[1];
		configurar(colocar(Widget_presupuestos.class, R.layout.widget_presupuestos, Widget_presupuestos_configure.class, id),
				R.id.widget_anadir_ingr_gast_conf_spinner_cuentas, 1, "widget_anadir_ingr_gast");
		View v = widgets.getViewFor(id[0]);
		assertEquals("Trabajo", Pantallas.texto(v, R.id.widget_presupuestos_titulo));
		assertEquals(ctx().getResources().getColor(R.color.white_base), ((TextView) v.findViewById(R.id.widget_presupuestos_titulo)).getCurrentTextColor());
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_presupuestos_layout_ListView).getVisibility());
		int lista = R.id.widget_presupuestos_layout_ListView;
		View[] filas = filas(Widget_presupuestos_service.class, id[0], lista);
		assertEquals(2, filas.length);
		// Ocio must come before Comida in the rows.
		assertEquals("Ocio", Pantallas.texto(filas[0], R.id.Widget_presupuestos_grid_colNombre));
		assertEquals("100%", Pantallas.texto(filas[0], R.id.Widget_presupuestos_grid_colPorcentaje));
		assertEquals("Comida", Pantallas.texto(filas[1], R.id.Widget_presupuestos_grid_colNombre));
		assertEquals("25%", Pantallas.texto(filas[1], R.id.Widget_presupuestos_grid_colPorcentaje));
		// Cada fila y el widget abren los presupuestos de su cuenta
		Consumer<Activity> deTrabajo = a -> assertEquals("Ocio", Pantallas.texto(((ViewGroup) a.findViewById(R.id.Presupuestos_admin_grid_layout)).getChildAt(0), R.id.Presupuestos_admin_grid_colNombre));
		tocarTodo(Widget_presupuestos_service.class, id[0], lista, Presupuestos_admin.class, deTrabajo);

		// Una cuenta sin presupuestos muestra el texto de vacío
		int[] id2 = new int[1];
		configurar(colocar(Widget_presupuestos.class, R.layout.widget_presupuestos, Widget_presupuestos_configure.class, id2),
				R.id.widget_anadir_ingr_gast_conf_spinner_cuentas, 0, "widget_anadir_ingr_gast");
		v = widgets.getViewFor(id2[0]);
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_presupuestos_texto_sin_datos).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.widget_presupuestos_layout_ListView).getVisibility());
		// The id is kept so this budget can be deleted at the end of the test.
		String luz = Datos.presupuesto(casa, "Luz", "1", "60", "80", "");
		refrescar("PRESUPUESTOS");
		// The Trabajo widget is tapped again after Casa's budget is added and refreshed, so each
		// widget must still open its own account.
		tocarTodo(Widget_presupuestos_service.class, id[0], lista, Presupuestos_admin.class, deTrabajo);
		tocarTodo(Widget_presupuestos_service.class, id2[0], lista, Presupuestos_admin.class, a -> assertEquals("Luz", Pantallas.texto(((ViewGroup) a.findViewById(R.id.Presupuestos_admin_grid_layout)).getChildAt(0), R.id.Presupuestos_admin_grid_colNombre)));

		// Los dos widgets cargados uno tras otro: cada uno sigue con sus filas; borrado el único presupuesto, su widget no tiene filas
		RemoteViewsService.RemoteViewsFactory fTrabajo = fabrica(Widget_presupuestos_service.class, id[0]);
		// Both factories are loaded before either is read, so the Trabajo factory must still give
		// its own rows after the Casa one is loaded.
		RemoteViewsService.RemoteViewsFactory fCasa = fabrica(Widget_presupuestos_service.class, id2[0]);
		assertEquals("Comida", Pantallas.texto(filas(fTrabajo, id[0], lista)[1], R.id.Widget_presupuestos_grid_colNombre));
		DatabaseClass bd = new DatabaseClass(ctx());
		bd.PRESUPUESTOS_Eliminar(luz, casa);
		bd.close();
		// Reloads the Casa factory after the delete; with its only budget gone, the count must
		// drop to 0.
		fCasa.onDataSetChanged();
		assertEquals(0, fCasa.getCount());
	}
}
