/*
 * Robolectric tests that drive the account screens from start to finish: choosing the menu style,
 * the account dashboard with its charts and alerts, the classic menu, the side drawers, row
 * recycling in scrolling lists, and the tutorials, contact and licence screens. Each test begins
 * with the globals reset by the @Before method. It builds data through the Datos and DatabaseClass
 * helpers and opens screens through Pantallas. It then checks view contents or the intent the
 * screen started. clase turns each started intent into a short string, so destinations are
 * compared as plain names, for the drawer against the DESTINOS table.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Estilo de menú, panel (Menu_cuenta_new), menú clásico, menú lateral, tutoriales, contacto y licencia. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/**
	 * Today's date is computed once when the class loads. Later code reads substring(0, 4) as the
	 * year and substring(0, 8) as the year-month prefix, so the format must put the year first and
	 * the day in the last two characters.
	 */
	static final String HOY = Datos.dia(0);

	@Before
	public void limpiar() {
		// The tests change shared static state, such as Variables_globales.IS_PREMIUM in the
		// licence test, so that state is reset before each test.
		CuentasTest.reiniciarGlobales();
	}

	/**
	 * Gives null when nothing was started. Gives the action for an intent with no component, such
	 * as a chooser or a view intent. Otherwise gives the short class name with its dots removed: a
	 * component for ccp.paquet.Menu_Activity has the short name ".Menu_Activity", which becomes
	 * "Menu_Activity".
	 */
	static String clase(Intent i) {
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replace(".", "");
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns from the queue.
	 * Consecutive calls therefore each see only the intent their own click produced, or null if
	 * the click started nothing.
	 */
	static String pulsarYVer(Activity a, int id) {
		Pantallas.pulsar(a, id);
		return clase(shadowOf(a).getNextStartedActivity());
	}

	/** El estilo elegido se guarda por cuenta y decide qué menú se abre. */
	@Test
	public void elegirEstiloDeMenu() throws Exception {
		// A new "Casa" account with an initial balance of 100, opened from the list, lands on
		// Menu_cuenta_new, the dashboard style used by default.
		Activity panel = Pantallas.entrar(Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", "100", null), "Casa");
		assertEquals(Menu_cuenta_new.class, panel.getClass());
		Pantallas.pulsar(panel, R.id.MenuPrincipal_new_boton_cambiar_menu);
		Activity escoger = Pantallas.siguiente(panel);
		// The statistics style is the preselected radio, matching the dashboard that opened.
		assertTrue(((RadioButton) escoger.findViewById(R.id.Menu_escollir_radio_menu_estadistiques)).isChecked());
		((RadioButton) escoger.findViewById(R.id.Menu_escollir_radio_menu_gran)).setChecked(true);
		Pantallas.pulsar(escoger, R.id.Menu_escollir_boton_validar);
		assertEquals(Menu_Activity.class, Pantallas.siguiente(escoger).getClass());
		// The choice is stored per account, as option MENU_ESTILO keyed by the account id, with
		// the value in op_dato1_str.
		assertEquals("MENU_GRAN", Datos.opcion("MENU_ESTILO", Datos.idCuenta("Casa"), "op_dato1_str"));

		// Al abrir de nuevo la cuenta se abre el menú clásico
		ComptesActivity lista = Pantallas.lista();
		// Opening the account again from the first list row follows the stored style.
		Pantallas.pulsar(Pantallas.filaCuenta(lista, 0));
		assertEquals("Menu_Activity", clase(shadowOf(lista).getNextStartedActivity()));

		// Atrás desde la elección lleva a la lista de cuentas, sin volver a abrir la cuenta sola
		escoger = Pantallas.abrir(Menu_escollir.class, Pantallas.intent(Menu_escollir.class));
		// Here Menu_escollir is opened on its own rather than from a menu. Back must start
		// ComptesActivity.
		escoger.onBackPressed();
		Activity comptes = Pantallas.siguiente(escoger);
		assertEquals(ComptesActivity.class, comptes.getClass());
		// null means the account list did not go on to reopen an account by itself.
		assertNull(shadowOf(comptes).getNextStartedActivity());
	}

	static void deuda(String id_cuenta) throws Exception {
		// One debt on the account's first category, dated today. The debt counters later asserted
		// as "1" rely on exactly one call per account.
		Datos.deuda(id_cuenta, "0", "Ana", "25", "5", null, Datos.primeraCategoria(id_cuenta), "0", "-1", HOY);
	}

	static void objetivo(String id_cuenta) {
		String[] o = new String[20];
		// o[2] is the first day of the current month, built from the year-month prefix of HOY.
		// o[3] is 31 December of next year. The goal's date range therefore includes today.
		o[0] = "Ahorro"; o[1] = "500"; o[2] = HOY.substring(0, 8) + "01"; o[3] = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-12-31";
		o[4] = ""; o[5] = id_cuenta; o[6] = "0"; o[7] = "80";
		new DatabaseClass(ctx()).OBJETIVOS_Insercion(id_cuenta, o);
	}

	static void presupuestoYLista(String id_cuenta) {
		// One budget and one shopping list, which the menus later show as counts of 1.
		Datos.presupuesto(id_cuenta, "Casa", "1", "300", "80", "");
		Datos.listaCompra(id_cuenta, "Súper", "0", "", "", "0");
	}

	/** Desde el arranque, la cuenta "Casa" (saldo inicial 100) con un gasto de 30 y un ingreso de 80 de hoy y una deuda; devuelve la lista de cuentas. */
	static Activity casaConGastoIngresoYDeuda() throws Exception {
		// The account starts at 100. After an expense of 30 and income of 80 it holds 100 - 30 +
		// 80 = 150, the balance menuClasico expects.
		Activity lista = Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", "100", null);
		String casa = Datos.idCuenta("Casa");
		CuentasTest.movimiento(casa, "30", "0", HOY);
		CuentasTest.movimiento(casa, "80", "1", HOY);
		deuda(casa);
		return lista;
	}

	/** Gasto con repostaje (km y litros; 0 si no lo es) de la forma de pago por defecto. */
	static void gasto(String id_cuenta, String categoria, String cantidad, String fecha, String km, String litros) {
		// The movement is named "G" plus the amount, for example "G60", so rows can be identified
		// by name. Array slots 12 and 13 carry the kilometres and litres.
		String[] d = Datos.datosMovimiento(categoria, cantidad, fecha, "0", "G" + cantidad, "", null);
		d[12] = km; d[13] = litros;
		Datos.movimiento(id_cuenta, d);
	}

	/**
	 * El panel de la cuenta con sus bloques: saldo a fin de año, hoy, categorías principales,
	 * gráfico mensual, efectivo, alarma de deudas, objetivos, últimos movimientos, medias desde el primer
	 * movimiento (21 días), consumo de un vehículo con tres repostajes, el presupuesto que pasa su aviso y
	 * el calendario que se crea a petición con el día de hoy.
	 */
	@Test
	public void panel() throws Exception {
		// The initial balance is 0, so every amount shown comes from movements. These are fuel of
		// 60, 45 and 30 at 20, 10 and 1 days ago, food of 30 today, and income of 84 today.
		Activity lista = Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", "0", null);
		String casa = Datos.idCuenta("Casa");
		String coche = Datos.categoriaDeVehiculo(casa, "Coche");
		String comida = Datos.idCategoria(casa, "Comida");
		gasto(casa, coche, "60", Datos.dia(-20), "1000", "40");
		gasto(casa, coche, "45", Datos.dia(-10), "1500", "30");
		gasto(casa, coche, "30", Datos.dia(-1), "1800", "20");
		gasto(casa, comida, "30", HOY, "0", "0");
		CuentasTest.movimiento(casa, "84", "1", HOY);
		String comer = Datos.presupuesto(casa, "Comer", "1", "35", "80", "");
		// Links the budget "Comer" (limit 35, warning at 80) to the Comida category, so only food
		// spending counts against it.
		new DatabaseClass(ctx()).REL_PRESUPUESTOS_RELACION_Insertar("CATEGORIAS", comer, comida, casa);
		deuda(casa);
		objetivo(casa);
		Activity panel = Pantallas.entrar(lista, "Casa");
		// The dashboard loads in the background, so the test waits on its loading layout before
		// reading any view.
		Pantallas.esperarCarga(panel, R.id.Menu_cuenta_new_layout_espera, 50);

		// Saldo inicial 0 más lo de este año (los repostajes pueden caer en el anterior)
		double saldo = Double.parseDouble(Datos.valor("SELECT SUM(CASE mov_tipo_mov WHEN '1' THEN mov_cantidad ELSE -mov_cantidad END)"
				+ " FROM MOVIMENTS WHERE mov_fecha>=?", HOY.substring(0, 4) + "-01-01"));
		// The expected balance is recomputed in SQL from movements dated this year. In early
		// January the fuel entries from 20 or 10 days ago fall in the previous year and must not
		// count.
		assertEquals(saldo + "$", Pantallas.texto(panel, R.id.Menu_cuenta_new_saldo_final));
		assertEquals("30.0$", Pantallas.texto(panel, R.id.Menu_cuenta_new_estadisticas_hoy_gasto));
		assertEquals("84.0$", Pantallas.texto(panel, R.id.Menu_cuenta_new_estadisticas_hoy_ingreso));
		// At least two top-category rows, for the vehicle category and Comida.
		assertTrue(((LinearLayout) panel.findViewById(R.id.Menu_cuenta_new_layout_chart_top_categories)).getChildCount() >= 2);
		RadCartesianChartView meses = (RadCartesianChartView)
				((LinearLayout) panel.findViewById(R.id.Menu_cuenta_new_layout_chart_ultimos_meses)).getChildAt(0);
		// The monthly chart has two series. The last data point of the first series is this month,
		// and its value must equal today's income of 84.
		assertEquals(2, meses.getSeries().size());
		Object este_mes = null;
		for (Object o : meses.getSeries().get(0).getData()) este_mes = o;
		assertEquals(84L, ((Number) meses.getSeries().get(0).getValueBinding().getValue(este_mes)).longValue());
		assertEquals(1, ((LinearLayout) panel.findViewById(R.id.Menu_cuenta_new_layout_chart_efectivo)).getChildCount());
		// Efectivo de los últimos 20 días: el primero lleva el repostaje de 60; hoy, -81 (todo lo movido)
		EditText dias = panel.findViewById(R.id.Menu_cuenta_new_efectivo_chart_titulo_tiempo);
		// Typing 20 and sending a key-up event redraws the cash chart over that many days. The
		// last point is the running total for today: -60 - 45 - 30 - 30 + 84 = -81.
		dias.setText("20");
		dias.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		RadCartesianChartView efectivo = (RadCartesianChartView)
				((LinearLayout) panel.findViewById(R.id.Menu_cuenta_new_layout_chart_efectivo)).getChildAt(0);
		Object hoy = null;
		for (Object o : efectivo.getSeries().get(0).getData()) hoy = o;
		assertEquals(-81L, ((Number) efectivo.getSeries().get(0).getValueBinding().getValue(hoy)).longValue());
		// The single debt makes the debt alarm visible with count 1.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.MenuPrincipal_new_Layout_Alarmas_Deudas).getVisibility());
		assertEquals("1", Pantallas.texto(panel, R.id.MenuPrincipal_new_Layout_Alarmas_Deudas_cant));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.Menu_cuenta_new_layout_chart_objetivos).getVisibility());
		assertTrue(((LinearLayout) panel.findViewById(R.id.Menu_cuenta_new_layout_chart_objetivos)).getChildCount() > 0);

		LinearLayout ultimos = panel.findViewById(R.id.Menu_cuenta_new_layout_ultimos_movimientos);
		// All five movements are listed, with the oldest, G60, in the last row.
		assertEquals(5, ultimos.getChildCount());
		assertEquals("G60", Pantallas.texto(ultimos.getChildAt(4), R.id.Moviments_admin_grid_colNombre));
		// The G45 row shows consumption since the previous refuel: 30 litres over 1500 - 1000 =
		// 500 km is 6.0 per 100 km.
		assertEquals("6.0", Pantallas.texto(ultimos.getChildAt(3), R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio));
		// 165 de gasto y 84 de ingreso en 21 días (3 semanas, menos de un mes)
		assertEquals("7.9$ ", Pantallas.texto(panel, R.id.Menu_cuenta_new_gastos_dia));
		assertEquals("4.0$", Pantallas.texto(panel, R.id.Menu_cuenta_new_ingresos_dia));
		assertEquals("28.0$", Pantallas.texto(panel, R.id.Menu_cuenta_new_ingresos_semana));
		assertEquals("165.0$ ", Pantallas.texto(panel, R.id.Menu_cuenta_new_gastos_meses));
		// 50 litros en 800 km, 75$ de combustible; dos tramos medidos
		LinearLayout consumo = panel.findViewById(R.id.Menu_cuenta_new_layout_consumo_vehiculos);
		// One vehicle row. Its two measured legs use 30 + 20 = 50 litres over 1800 - 1000 = 800
		// km, which is 6.25 per 100 km, shown as "6.3". The cost of those legs is 45 + 30 = 75
		// over 800 km, which is 9.375 per 100 km, shown as "9.4$/100".
		assertEquals(1, consumo.getChildCount());
		assertEquals("6.3", Pantallas.texto(consumo.getChildAt(0), R.id.Moviments_admin_grid_gasofa_solo_col_Gasofa_ConsumoMedio));
		assertEquals("9.4$/100", Pantallas.texto(consumo.getChildAt(0), R.id.Moviments_admin_grid_gasofa_solo_col_Gasofa_precio_medio));
		assertEquals("40.0 %", Pantallas.texto(consumo.getChildAt(0), R.id.Moviments_admin_grid_gasofa_solo_col_Gasofa_precision));
		// 30 de 35 en Comida: 85%, por encima del aviso del 80%
		assertEquals("1", Pantallas.texto(panel, R.id.MenuPrincipal_new_Layout_Alarmas_Presupuestos_cant));
		View comer_fila = ((LinearLayout) panel.findViewById(R.id.MenuPrincipal_new_Layout_Presupuestos_detalle)).getChildAt(0);
		assertEquals("85%", Pantallas.texto(comer_fila, R.id.Presupuestos_admin_grid_colPorcentajeGastado));
		assertEquals("30.0/35.0$", Pantallas.texto(comer_fila, R.id.Presupuestos_admin_grid_colDetalleGastado));

		// The calendar is built only on request. It stays hidden until the generate button is
		// pressed, and that button then hides itself.
		assertEquals(View.GONE, panel.findViewById(R.id.Menu_cuenta_new_layout_grafico_calendario).getVisibility());
		Pantallas.pulsar(panel, R.id.Menu_cuenta_new_calendario_generar);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.Menu_cuenta_new_layout_grafico_calendario).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.Menu_cuenta_new_calendario_generar).getVisibility());
		RadCalendarView calendario = panel.findViewById(R.id.Menu_cuenta_new_calendarView);
		// Today's cell lists the day's spending and income on two lines. Tapping the cell shows
		// two detail rows, one for each of today's movements.
		assertEquals("-30.0\n+84.0", calendario.getDayText(System.currentTimeMillis()));
		calendario.performCellClick(System.currentTimeMillis());
		assertEquals(2, ((LinearLayout) panel.findViewById(R.id.Menu_cuenta_new_layout_grafico_calendario_detalle)).getChildCount());
		// The expand buttons open the full calendar and the statistics menu.
		assertEquals("Moviments_calendario", pulsarYVer(panel, R.id.Menu_cuenta_new_calendario_expand));
		assertEquals("Estadisticas_menu", pulsarYVer(panel, R.id.Menu_cuenta_new_ultimos_meses_expand));
	}

	/** Menú clásico con sus contadores, el saldo por forma de pago y cada fila abriendo su pantalla. */
	@Test
	public void menuClasico() throws Exception {
		Activity lista = casaConGastoIngresoYDeuda();
		String casa = Datos.idCuenta("Casa");
		presupuestoYLista(casa);
		Datos.guardarOpcion("MENU_ESTILO", "MENU_GRAN", null, casa);
		Activity menu = Pantallas.entrar(lista, "Casa");
		// With MENU_GRAN stored for the account, entering it opens Menu_Activity instead of the
		// dashboard.
		assertEquals(Menu_Activity.class, menu.getClass());

		assertEquals("Casa", Pantallas.texto(menu, R.id.MenuPrincipal_titulo_principal));
		// One debt, one budget and one shopping list, each from the builders above. No coupons
		// were created, so the coupon counter is hidden.
		assertEquals("1", Pantallas.texto(menu, R.id.MenuPrincipal_texto_deudas));
		assertEquals("1", Pantallas.texto(menu, R.id.MenuPrincipal_texto_presupuestos));
		assertEquals("1", Pantallas.texto(menu, R.id.MenuPrincipal_texto_lista_compras));
		assertEquals(View.GONE, menu.findViewById(R.id.MenuPrincipal_texto_cupones).getVisibility());
		// The expected balance is 100 - 30 + 80 = 150.
		assertEquals("150.0$", Pantallas.texto(menu, R.id.Menu_cuenta_saldo_final));

		// Desglose del saldo: saldo inicial y una fila por forma de pago (la primera por nombre lleva los movimientos)
		LinearLayout desglose = menu.findViewById(R.id.Menu_cuenta_layout_desglose_saldo_final);
		// The first press shows the breakdown. Child 0 is the initial balance of 100, followed by
		// one row per payment method. Only the method holding the movements shows 80 - 30 = 50, so
		// the test searches rows 1 to 3 rather than fixing that row's position.
		Pantallas.pulsar(menu, R.id.Menu_cuenta_boton_ampliar_saldo);
		assertEquals(View.VISIBLE, desglose.getVisibility());
		assertEquals(4, desglose.getChildCount());
		assertEquals("100.0$", ultimoTexto(desglose.getChildAt(0)));
		List<String> filas = new ArrayList<>();
		for (int i = 1; i < 4; i++) filas.add(ultimoTexto(desglose.getChildAt(i)));
		assertTrue(filas.toString(), filas.contains("50.0$"));
		// A second press hides the breakdown again.
		Pantallas.pulsar(menu, R.id.Menu_cuenta_boton_ampliar_saldo);
		assertEquals(View.GONE, desglose.getVisibility());

		// Each classic-menu row is paired with the name clase should give. Intent actions stand
		// for rows that open a web page or a share chooser instead of an app screen.
		Object[][] filasMenu = {
				{R.id.MenuPrincipal_FilaAnadirGastoIngreso, "Moviments_admin"}, {R.id.MenuPrincipal_FilaAnadirDeute, "Deudas_admin"},
				{R.id.MenuPrincipal_FilaPresupuestos, "Presupuestos_admin"}, {R.id.MenuPrincipal_FilaObjetivos, "Objetivos_admin"},
				{R.id.MenuPrincipal_FilaAdminCupones, "Cupones_admin"}, {R.id.MenuPrincipal_FilaListaCompras, "Lista_Compras_Listas"},
				{R.id.MenuPrincipal_FilaAdminCategorias, "Categorias_admin"}, {R.id.MenuPrincipal_FilaEstadisticas, "Estadisticas_menu"},
				{R.id.MenuPrincipal_FilaBuscar, "Buscar_moviments"}, {R.id.MenuPrincipal_FilaCalendario, "Moviments_calendario"},
				{R.id.MenuPrincipal_FilaEditarCuenta, "Comptes_Editar_Activity"}, {R.id.MenuPrincipal_FilaTutoriales, "Tutoriales"},
				{R.id.MenuPrincipal_FilaContacto, "Contacto"}, {R.id.MenuPrincipal_FilaProgramaWindows, Intent.ACTION_VIEW},
				{R.id.MenuPrincipal_FilaEnviar_sugerencia, Intent.ACTION_CHOOSER}, {R.id.MenuPrincipal_boton_cambiar_menu, "Menu_escollir"},
				{R.id.MenuPrincipal_boton_shortcut_anadir_gasto, "Moviments_anadir"}, {R.id.MenuPrincipal_boton_shortcut_anadir_deuda, "Deudas_editar"},
				{R.id.MenuPrincipal_FilaBackup_Local, "Backups_admin"}};
		// A row that starts nothing gives null and fails against its expected name.
		for (Object[] f : filasMenu) assertEquals(f[1], pulsarYVer(menu, (Integer) f[0]));

		// Atrás vuelve a la lista sin abrir la cuenta otra vez
		menu.onBackPressed();
		// Back relaunches the account list with NO_ARRANCAR_AUTO set to "SI".
		Intent atras = shadowOf(menu).getNextStartedActivity();
		assertEquals("SI", atras.getStringExtra("NO_ARRANCAR_AUTO"));
	}

	/**
	 * Returns the text of the row's last child, where the amount sits. The casts fail if the row
	 * is not a LinearLayout ending in a TextView.
	 */
	static String ultimoTexto(View fila) {
		LinearLayout l = (LinearLayout) fila;
		return ((TextView) l.getChildAt(l.getChildCount() - 1)).getText().toString();
	}

	/**
	 * The expected clase result for each drawer row type. null means the row starts no activity,
	 * as for the window-info header and separators.
	 */
	static final String[][] DESTINOS = {
			{"INFORMACION", "Demostracion_1"}, {"CONTACTO", "Contacto"}, {"LICENCIA", "Compras_integradas"},
			{"CREAR_CUENTA", "Comptes_Editar_Activity"}, {"TRANSFERENCIA", "Moviments_transferencia_anadir"},
			{"CALENDARIO", "Moviments_calendario"}, {"EDITAR_CUENTA", "Comptes_Editar_Activity"}, {"ESTADISTICAS", "Estadisticas_menu"},
			{"GASTOS_E_INGRESOS", "Moviments_admin"}, {"REPETICIONES_ACTIVAS", "Repeticiones_ver"}, {"EXPORTAR_CSV", "Exportar_csv"},
			{"MAIL_SOPORTE", Intent.ACTION_CHOOSER}, {"WINDOWS_SOPORTE", Intent.ACTION_VIEW}, {"FACEBOOK_SOPORTE", Intent.ACTION_VIEW},
			{"TWITTER_SOPORTE", Intent.ACTION_VIEW}, {"GPLUS_SOPORTE", Intent.ACTION_VIEW}, {"OPCIONES_PROGRAMA", "Opciones_generales"},
			{"GASTOS_E_INGRESOS_ANADIR", "Moviments_anadir"}, {"DEUDAS", "Deudas_admin"}, {"CUPONES", "Cupones_admin"},
			{"LISTA_COMPRAS", "Lista_Compras_Listas"}, {"CATEGORIES", "Categorias_admin"}, {"PRESUPUESTOS", "Presupuestos_admin"},
			{"OBJETIVOS", "Objetivos_admin"}, {"BUSCAR", "Buscar_moviments"}, {"TUTORIALS", "Tutoriales"},
			{"BACKUP_OPTIONS", "Backups_admin"}, {"RESTAURAR_BACKUP", "Backups_restaurar"}, {"FORMAS_DE_PAGO", "Formas_de_pago_admin"},
			{"INFO_VENTANA", null}, {"SEPARADOR", null}};

	static String destino(String tipo) {
		for (String[] d : DESTINOS) if (d[0].equals(tipo)) return d[1];
		// An unknown type fails the test, so every new drawer row type must be added to DESTINOS.
		throw new AssertionError("sin destino: " + tipo);
	}

	/** Pulsa cada fila del menú lateral y comprueba qué abre; devuelve los tipos de las filas. */
	static List<String> recorrerMenuLateral(Activity a, ListView lista) {
		List<String> tipos = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			String tipo = ((SliderDrawerItem) lista.getAdapter().getItem(i)).getTipo();
			tipos.add(tipo);
			// Clicks with a null view, using i as both position and id. The wait lets any
			// background work start its activity before the check.
			lista.performItemClick(null, i, i);
			Pantallas.esperar();
			// The row type is the failure message, so a failing assertion names the drawer row
			// that failed.
			assertEquals(tipo, destino(tipo), clase(shadowOf(a).getNextStartedActivity()));
		}
		return tipos;
	}

	/** Cada fila del menú lateral (lista de cuentas y panel de la cuenta) abre su pantalla. */
	@Test
	public void menuLateral() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		// The account-list drawer offers account creation and the licence, but not per-account
		// rows such as DEUDAS.
		List<String> tipos = recorrerMenuLateral(comptes, (ListView) comptes.findViewById(R.id.comptes_list_slidermenu));
		assertTrue(tipos.contains("CREAR_CUENTA") && tipos.contains("LICENCIA") && !tipos.contains("DEUDAS"));

		Activity lista = Pantallas.crearCuenta(comptes, "Casa", "100", null);
		Pantallas.crearCuenta(lista, "Viaje", "0", null);
		String casa = Datos.idCuenta("Casa");
		deuda(casa);
		presupuestoYLista(casa);
		// The list is fetched again after the data changes so the panel is entered from the
		// current list.
		lista = Pantallas.lista();
		Activity panel = Pantallas.entrar(lista, "Casa");
		ListView lateral = panel.findViewById(R.id.menu_cuenta_new_list_slidermenu);
		tipos = recorrerMenuLateral(panel, lateral);
		assertTrue(tipos.contains("TRANSFERENCIA") && tipos.contains("EDITAR_CUENTA"));
		// Counters are read from the adapter items by type, because positions depend on which rows
		// the drawer includes.
		SliderDrawerItem deudas = (SliderDrawerItem) lateral.getAdapter().getItem(tipos.indexOf("DEUDAS"));
		assertTrue(deudas.getCounterVisibility());
		assertEquals("1", deudas.getCount());
		assertEquals("1", ((SliderDrawerItem) lateral.getAdapter().getItem(tipos.indexOf("LISTA_COMPRAS"))).getCount());
		assertEquals(false, ((SliderDrawerItem) lateral.getAdapter().getItem(tipos.indexOf("CUPONES"))).getCounterVisibility());

		// Desde otra pantalla, la primera fila vuelve al menú de la cuenta según su estilo
		Datos.guardarOpcion("MENU_ESTILO", "MENU_GRAN", null, casa);
		// Formas_de_pago_admin's drawer is opened with MENU_GRAN stored. Its first row must start
		// the account menu in that style and finish the current screen.
		Activity formas = Pantallas.abrir(Formas_de_pago_admin.class, Pantallas.intent(Formas_de_pago_admin.class));
		((ListView) formas.findViewById(R.id.Formas_de_pago_admin_list_slidermenu)).performItemClick(null, 0, 0);
		assertEquals("Menu_Activity", clase(shadowOf(formas).getNextStartedActivity()));
		assertTrue(formas.isFinishing());

		// Sin categorías, las filas que las necesitan solo avisan
		Datos.ejecutar("DELETE FROM CATEGORIES");
		// With the category table emptied, the already-open panel's drawer is reused. The
		// movements row must start nothing and show only the "no categories" toast.
		lateral.performItemClick(null, tipos.indexOf("GASTOS_E_INGRESOS"), 0);
		assertNull(shadowOf(panel).getNextStartedActivity());
		assertEquals(ctx().getString(R.string.Categorias_admin_sin_categorias), ShadowToast.getTextOfLatestToast());
	}

	/** Las listas reutilizan filas al desplazarse: cada fila reutilizada muestra los datos de su posición. */
	@Test
	public void filasReutilizadas() throws Exception {
		Activity lista = Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", "100", null);
		String casa = Datos.idCuenta("Casa");
		deuda(casa);
		presupuestoYLista(casa);
		objetivo(casa);
		Activity panel = Pantallas.entrar(lista, "Casa");
		ListView lateral = panel.findViewById(R.id.menu_cuenta_new_list_slidermenu);
		// A first layout with zero height runs before the loop. Each pass then selects every third
		// position, measures 300×400 and lays out again, so rows scroll out of view and their
		// views are reused.
		lateral.layout(0, 0, 300, 0);
		for (int desde = 0; desde < lateral.getAdapter().getCount(); desde += 3) {
			lateral.setSelection(desde);
			lateral.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			lateral.layout(0, 0, 300, 400);
			for (int i = 0; i < lateral.getChildCount(); i++) {
				// Child i of the list shows the adapter item at the first visible position plus i.
				// Separators and the info row are skipped from the check.
				SliderDrawerItem item = (SliderDrawerItem) lateral.getAdapter().getItem(lateral.getFirstVisiblePosition() + i);
				if (item.getTipo().equals("SEPARADOR") || item.getTipo().equals("INFO_VENTANA")) continue;
				View fila = lateral.getChildAt(i);
				assertEquals(item.getTitle(), Pantallas.texto(fila, R.id.slider_drawer_title));
				// The counter must be visible exactly when the item says so. A reused row still
				// carrying another item's counter fails here.
				assertEquals(item.getTipo(), item.getCounterVisibility(), fila.findViewById(R.id.slider_drawer_counter).getVisibility() == View.VISIBLE);
			}
		}
	
		// Cuentas del servidor para pasar una cuenta a online (Comptes_alta_online y su GridAdapter)
		Intent online = Pantallas.intent(Comptes_alta_online.class);
		// CONVERTIR_ONLINE carries the id of the account to convert.
		online.putExtra("CONVERTIR_ONLINE", casa);
		Activity alta = Pantallas.abrir(Comptes_alta_online.class, online);
		JSONArray cuentas = new JSONArray();
		for (int i = 0; i < 15; i++)
			cuentas.put(new JSONObject().put("_ID", "id" + i).put("NOMBRE", "Cuenta " + i).put("CANTIDAD", Integer.toString(i * 10)).put("MONEDA", "$"));
		// Fills the grid of server accounts with 15 entries: "Cuenta 0" to "Cuenta 14", ids "id0"
		// to "id14", and amounts i * 10.
		Comptes_alta_online.RELLENAR_Grid_users_disponibles(ctx(), cuentas.toString());
		// The layout is shown explicitly so the grid gets space when Pantallas.disponer lays it
		// out.
		alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disponibles).setVisibility(View.VISIBLE);
		GridView grid = alta.findViewById(R.id.Comptes_alta_online_layout_cuentas_disp_grid);
		for (int desde = 0; desde < 15; desde += 4) {
			grid.setSelection(desde);
			Pantallas.disponer(alta);
			// Fewer than 15 children means only part of the grid is on screen, so scrolling by 4
			// positions forces views to be reused.
			assertTrue(grid.getChildCount() > 0 && grid.getChildCount() < 15);
			for (int i = 0; i < grid.getChildCount(); i++) {
				int pos = grid.getFirstVisiblePosition() + i;
				assertEquals("Cuenta " + pos, Pantallas.texto(grid.getChildAt(i), R.id.Comptes_alta_online_grid_users_texto_1));
				assertEquals("id" + pos, Pantallas.texto(grid.getChildAt(i), R.id.Comptes_alta_online_grid_users_identificador));
			}
		}
	}

	/** Tutoriales (vídeo de cada tema), contacto (correo de sugerencias) y licencia. */
	@Test
	public void tutorialesContactoYLicencia() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		ListView lateral = comptes.findViewById(R.id.comptes_list_slidermenu);
		List<String> tipos = new ArrayList<>();
		// Drawer positions are looked up by type, so the test does not depend on the drawer's
		// order.
		for (int i = 0; i < lateral.getAdapter().getCount(); i++) tipos.add(((SliderDrawerItem) lateral.getAdapter().getItem(i)).getTipo());

		lateral.performItemClick(null, tipos.indexOf("TUTORIALS"), 0);
		Activity tutoriales = Pantallas.siguiente(comptes);
		ListView temas = tutoriales.findViewById(R.id.tutoriales_lista);
		// Eight tutorial topics. Item 1 is the "insert an expense" topic, and it opens its video
		// URL with ACTION_VIEW.
		assertEquals(8, temas.getAdapter().getCount());
		assertEquals(ctx().getString(R.string.TUTORIALES_Como_insertar_gasto), temas.getAdapter().getItem(1));
		temas.performItemClick(null, 1, 1);
		Intent video = shadowOf(tutoriales).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(ctx().getString(R.string.TUTORIALES_insertar_gasto_url), video.getDataString());
		// While checkActivities is on, Robolectric fails any started intent that no activity
		// resolves. Topic 2 is then expected to show the no-video toast. The check is switched off
		// again afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		temas.performItemClick(null, 2, 2);
		assertEquals(ctx().getString(R.string.TUTORIALES_no_video), ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		lateral.performItemClick(null, tipos.indexOf("CONTACTO"), 0);
		Activity contacto = Pantallas.siguiente(comptes);
		// Suggestions go through a chooser that wraps an ACTION_SEND intent with exactly one
		// recipient address.
		Pantallas.pulsar(contacto, R.id.Contacto_enviar_sugerencia_comentario);
		Intent elegir = shadowOf(contacto).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent correo = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(1, correo.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals("Demostracion_1", pulsarYVer(contacto, R.id.Contacto_explicacion_del_programa));
		// Sin conexión solo avisa
		Pantallas.red(Pantallas.SIN_RED);
		// With no network, the same button starts nothing and shows the "internet required" toast.
		Pantallas.pulsar(contacto, R.id.Contacto_enviar_sugerencia_comentario);
		assertNull(shadowOf(contacto).getNextStartedActivity());
		assertEquals(ctx().getString(R.string.Login_screen_es_necesario_internet), ShadowToast.getTextOfLatestToast());

		// Licencia: con la licencia quitada, el siguiente arranque la mantiene quitada
		lateral.performItemClick(null, tipos.indexOf("LICENCIA"), 0);
		Activity licencia = Pantallas.siguiente(comptes);
		// At the start the ad-removal purchase is hidden.
		assertEquals(View.GONE, licencia.findViewById(R.id.Compras_integradas_eliminar_anuncios).getVisibility());
		// After the temporary licence is removed and the list is relaunched, IS_PREMIUM must stay
		// false and the ad-removal purchase must be offered again.
		Pantallas.pulsar(licencia, R.id.Compras_integradas_eliminar_licencia_temp);
		Pantallas.lista();
		assertEquals(false, Variables_globales.IS_PREMIUM);
		licencia = Pantallas.abrir(Compras_integradas.class, Pantallas.intent(Compras_integradas.class));
		assertEquals(View.VISIBLE, licencia.findViewById(R.id.Compras_integradas_eliminar_anuncios).getVisibility());
	}
}
