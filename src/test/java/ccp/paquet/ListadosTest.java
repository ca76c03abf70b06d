/*
 * Robolectric tests that set up an account and its movements through the app's own Datos helpers,
 * then drive the real screens through Pantallas and check what they show. The screens covered are
 * the movements list of a period (balances, order and fuel figures), search, the expense calendar
 * and the active repetitions list. crearCuenta fills the shared static fields that mov and
 * repostaje read, so every test calls it before adding any movement. Screens are reached from the
 * app's start through Pantallas.arrancarEnLaCuenta. Edit screens opened from a row are checked
 * only through the Intent the shadow records, not by running them.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telerik.widget.calendar.RadCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listados de movimientos: periodo con saldos, búsqueda, calendario de gastos y repeticiones. */
@RunWith(RobolectricTestRunner.class)
public class ListadosTest {

	/**
	 * Shared by every helper below and reset by each test's crearCuenta call; mov and repostaje
	 * read cuenta and formaPago, so calling them before crearCuenta would use a previous test's
	 * values or null.
	 */
	static String cuenta, catComida, catSalario, formaPago;

	//----- Preparación con los métodos de la propia app -----

	/** Cuenta "Casa" sin contraseña (€, 2 decimales) con el saldo inicial del año dado y sus categorías y formas de pago de partida. */
	static void crearCuenta(String ano, String saldo_inicial) {
		// Datos.valor returns the first column of the query, so the two category lookups depend on
		// the default categories created with the account: an expense whose name starts with
		// Comida, and the income category.
		cuenta = Datos.cuenta("Casa", "€", ano, saldo_inicial);
		catComida = Datos.valor("SELECT _id FROM CATEGORIES WHERE tipo_categoria=0 AND nombre_cat LIKE 'Comida%'");
		catSalario = Datos.valor("SELECT _id FROM CATEGORIES WHERE tipo_categoria=1");
		// Every movement created by the helpers uses this same payment method.
		formaPago = Datos.primeraForma(cuenta);
	}

	/** tipo 0 gasto, 1 ingreso. */
	static String mov(String fecha, int tipo, String cantidad, String nombre, String notas, String categoria) {
		// The type goes to Datos as text, so 0 and 1 become "0" and "1".
		return Datos.movimiento(cuenta, categoria, cantidad, fecha, Integer.toString(tipo), nombre, notas, formaPago);
	}

	static String repostaje(String fecha, String importe, String km, String litros, String categoria) {
		// Builds a plain expense row named Gasolina so the fuel fields can be filled in before
		// saving.
		String[] d = Datos.datosMovimiento(categoria, importe, fecha, "0", "Gasolina", "", formaPago);
		// Mileage, litres and 1.5 go into these slots; the fuel test's expected cost per 100 km,
		// 9.75, is 6.5 times this 1.5.
		d[12] = km; d[13] = litros; d[14] = "1.5";
		return Datos.movimiento(cuenta, d);
	}

	static String diaDelMes(int dia_del_mes) {
		// Takes today and only moves the day, so dates fall in the current month and year;
		// crearCuenta in the calendar tests takes the year from the first four characters of this
		// yyyy-MM-dd text.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, dia_del_mes);
		return Datos.fecha(c);
	}

	static String importe(double valor) {
		// Expected on-screen amount: the value rounded for display with 2 decimals plus the euro
		// sign of the account created by crearCuenta, e.g. 30.5 gives the rounded text followed by
		// €.
		return Mis_funciones.Redondear_visual(valor, 2) + "€";
	}

	/** Milisegundos del día (yyyy-MM-dd), para el calendario. */
	static long milis(String dia) throws Exception {
		// RadCalendarView looks days up by a millisecond instant, so the day text is turned into a
		// Calendar and read as milliseconds.
		return Datos.calendario(dia).getTimeInMillis();
	}

	/**
	 * Scans the rows of a LinearLayout in order and returns the first whose name column equals the
	 * text exactly.
	 */
	static View filaDeNombre(LinearLayout lista, String nombre) {
		for (int i = 0; i < lista.getChildCount(); i++)
			if (Pantallas.texto(lista.getChildAt(i), R.id.Moviments_admin_grid_colNombre).equals(nombre)) return lista.getChildAt(i);
		// Throwing AssertionError makes the calling test fail with the missing name, instead of a
		// null reaching later calls.
		throw new AssertionError("no está " + nombre);
	}

	/** Desde el arranque: la lista de movimientos de la cuenta (panel, "últimos movimientos") con el periodo elegido. */
	static Activity movimientosDelPeriodo(int a1, int m1, int d1, int a2, int m2, int d2) throws Exception {
		// The order matters: start at the account menu, expand the last-movements entry, take the
		// activity it starts, then open the period picker from that list and confirm the dates.
		Activity menu = Pantallas.arrancarEnLaCuenta();
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		return Pantallas.elegirPeriodo(Pantallas.siguiente(menu), R.id.Moviments_admin_boton_cambiar_periodo, a1, m1, d1, a2, m2, d2).get();
	}

	//----- Movimientos de un periodo -----

	@Test
	public void listaDeUnPeriodoConSusSaldosYElOrden() throws Exception {
		// Opening balance 1000 for 2024; one expense falls before March and one after it, so only
		// the two March movements should be listed.
		crearCuenta("2024", "1000");
		mov("2024-02-20", 0, "50", "Antes", "", catComida);
		String pan = mov("2024-03-05", 0, "30.5", "Pan", "integral", catComida);
		mov("2024-03-10", 1, "200", "Nomina", "", catSalario);
		mov("2024-04-01", 0, "7", "Despues", "", catComida);

		Activity lista = movimientosDelPeriodo(2024, 3, 1, 2024, 3, 31);

		assertEquals(Moviments_admin.class, lista.getClass());
		// The selected range is shown in dd/MM/yyyy form.
		assertEquals("01/03/2024 - 31/03/2024", Pantallas.texto(lista, R.id.Moviments_admin_intervalo_fecha));
		// Start balance is 1000 minus the February 50, so movements before the period count toward
		// it.
		assertTrue(Pantallas.texto(lista, R.id.Moviments_admin_texto_saldo_ini).endsWith("01/03/2024 - " + importe(950)));
		// End balance 950 - 30.5 + 200 = 1119.5; the April expense is outside the period and is
		// not subtracted.
		assertTrue(Pantallas.texto(lista, R.id.Moviments_admin_texto_saldo_fin).endsWith("31/03/2024 - " + importe(1119.5)));
		GridView grid = lista.findViewById(R.id.Moviments_admin_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Default order puts the newest first: Nomina (10 March) above Pan (5 March).
		assertEquals("Nomina", Pantallas.texto(Pantallas.filaEnPantalla(grid, 0), R.id.Moviments_admin_grid_colNombre));
		assertEquals(importe(30.5), Pantallas.texto(Pantallas.filaEnPantalla(grid, 1), R.id.Moviments_admin_grid_colValor));
		assertEquals("integral", Pantallas.texto(Pantallas.filaEnPantalla(grid, 1), R.id.Moviments_admin_grid_colNotas));

		//Orden: el más antiguo primero, y la fila abre su movimiento
		Pantallas.menu(lista, R.id.menu_actionBar_anadir_ordenar_ordenar);
		// After the sort action the oldest is first, so Pan moves to row 0.
		assertEquals("Pan", Pantallas.texto(Pantallas.filaEnPantalla(grid, 0), R.id.Moviments_admin_grid_colNombre));
		Pantallas.tocarFila(grid, 0);
		Intent editar = shadowOf(lista).getNextStartedActivity();
		assertEquals(Moviments_anadir.class.getName(), editar.getComponent().getClassName());
		// The row opens the movement editor with the movement id from mov as ID_MOV_EDITAR.
		assertEquals(pan, editar.getStringExtra("ID_MOV_EDITAR"));
	}

	@Test
	public void periodoSinMovimientosMuestraElAviso() throws Exception {
		// 100 - 30 = 70 is expected as the closing balance, although April itself has no
		// movements.
		crearCuenta("2024", "100");
		mov("2024-03-05", 0, "30", "Pan", "", catComida);
		Activity lista = movimientosDelPeriodo(2024, 4, 1, 2024, 4, 30);

		// An empty period shows the info text and hides the grid.
		assertEquals(View.VISIBLE, lista.findViewById(R.id.Moviments_admin_info_text).getVisibility());
		assertEquals(View.GONE, lista.findViewById(R.id.Moviments_admin_grid).getVisibility());
		assertTrue(Pantallas.texto(lista, R.id.Moviments_admin_texto_saldo_fin).endsWith(importe(70)));
	}

	/** Consumo a depósito lleno: los litros desde el segundo repostaje entre los km recorridos. */
	@Test
	public void consumoDelVehiculoEnCadaRepostaje() throws Exception {
		// Four fills in March with km 10000, 10500 and 11000 and 40, 30 and 35 litres; the last
		// has km and litres 0.
		crearCuenta("2024", "0");
		String coche = Datos.categoriaDeVehiculo(cuenta, "Coche");
		repostaje("2024-03-01", "60", "10000", "40", coche);
		repostaje("2024-03-10", "45", "10500", "30", coche);
		repostaje("2024-03-20", "52.5", "11000", "35", coche);
		repostaje("2024-03-25", "20", "0", "0", coche);

		Activity lista = movimientosDelPeriodo(2024, 3, 1, 2024, 3, 31);
		GridView grid = lista.findViewById(R.id.Moviments_admin_grid);

		//Sin kilometraje no hay bloque de combustible
		assertEquals(View.GONE, Pantallas.filaEnPantalla(grid, 0).findViewById(R.id.Moviments_admin_grid_layout_gasofa).getVisibility());
		View tercero = Pantallas.filaEnPantalla(grid, 1);
		assertEquals("11000", Pantallas.texto(tercero, R.id.Moviments_admin_grid_colGasofa_mileage));
		// Third fill: litres from the second fill on, 30 + 35 = 65, over 11000 - 10000 = 1000 km
		// gives 6.5 per 100 km.
		assertEquals(Mis_funciones.Redondear_visual(6.5, 1), Pantallas.texto(tercero, R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio));
		// Cost per 100 km is 6.5 litres times the 1.5 set in repostaje, 9.75.
		assertEquals(Mis_funciones.Redondear_visual(9.75, 1) + "€", Pantallas.texto(tercero, R.id.Moviments_admin_grid_col_Gasofa_CosteALos100));
		assertEquals("40%", Pantallas.texto(tercero, R.id.Moviments_admin_grid_col_Gasofa_precision));
		//Hasta su fecha: el segundo solo cuenta el primer tramo
		assertEquals(Mis_funciones.Redondear_visual(6.0, 1), Pantallas.texto(Pantallas.filaEnPantalla(grid, 2), R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio));
		//El primero no tiene tramo anterior
		assertEquals(View.GONE, Pantallas.filaEnPantalla(grid, 3).findViewById(R.id.Moviments_admin_grid_col_Gasofa_datos_layout).getVisibility());
	}

	@Test
	public void plantillaDelSelectorDePeriodoMesPasado() throws Exception {
		crearCuenta("2024", "0");
		// Same path as movimientosDelPeriodo but stops at the picker to use its template list
		// instead of typing dates.
		Activity menu = Pantallas.arrancarEnLaCuenta();
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = Pantallas.siguiente(menu);
		Pantallas.pulsar(lista, R.id.Moviments_admin_boton_cambiar_periodo);
		Activity selector = Pantallas.siguiente(lista);
		Pantallas.pulsar(selector, R.id.fecha_ini_fin_button_plantillas);
		// Picks the fifth entry of the template dialog, which the checks below expect to be the
		// whole previous month.
		shadowOf((android.app.AlertDialog) Pantallas.dialogo()).clickOnItem(4);
		// Lets pending main-thread work run before the next click.
		Pantallas.esperar();
		Pantallas.pulsar(selector, R.id.fecha_ini_fin_button_establecer);

		Calendar ini = Calendar.getInstance();
		// The day is set to 1 before going back a month, so the start is always the month's first
		// day; from a 31st, adding -1 month first could clamp the day, e.g. to 29 February 2024.
		ini.set(Calendar.DAY_OF_MONTH, 1);
		ini.add(Calendar.MONTH, -1);
		Calendar fin = (Calendar) ini.clone();
		// Last day of that month, e.g. 29 for February 2024 and 30 for April.
		fin.set(Calendar.DAY_OF_MONTH, fin.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The picker stores the chosen range in preferences under these keys.
		assertEquals(Datos.fecha(ini), Pantallas.preferencia("fecha_ini_intr_movs"));
		assertEquals(Datos.fecha(fin), Pantallas.preferencia("fecha_fin_intr_movs"));
		//Queda como intervalo de la cuenta para la próxima vez que se abra
		assertEquals(Datos.fecha(ini), Datos.opcion("INTERVALO_AUTO_GASTR_INGR", cuenta, "op_dato1_str"));
	}

	//----- Búsqueda -----

	@Test
	public void buscarAbrirYBorrarLoEncontrado() throws Exception {
		crearCuenta("2024", "0");
		// The February Pan viejo is outside the March period, so only Pan and Panaderia can match
		// the name.
		mov("2024-02-20", 0, "50", "Pan viejo", "", catComida);
		String pan = mov("2024-03-05", 0, "30.5", "Pan", "integral", catComida);
		mov("2024-03-07", 0, "12", "Panaderia", "", catComida);
		String nomina = mov("2024-03-10", 1, "200", "Nomina", "marzo", catSalario);

		Activity menu = Pantallas.arrancarEnLaCuenta();
		ActivityController<? extends Activity> cb = Pantallas.elegirPeriodo(Pantallas.menuLateral(menu, "BUSCAR").get(), R.id.Buscar_moviments_fecha_filtro, 2024, 3, 1, 2024, 3, 31);
		Activity buscar = cb.get();
		assertEquals("01/03/2024 - 31/03/2024", Pantallas.texto(buscar, R.id.Buscar_moviments_fecha_visual));

		//Nombre que contiene "pan", solo gastos
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "pan");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		GridView grid = buscar.findViewById(R.id.Buscar_moviments_gridResultados);
		// Name filter plus expenses only: Pan 30.5 and Panaderia 12, total 42.5; with no income
		// the difference is 0 - 42.5.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(importe(42.5), Pantallas.texto(buscar, R.id.Buscar_moviments_total_gastos));
		assertEquals(importe(-42.5), Pantallas.texto(buscar, R.id.Buscar_moviments_total_diferencia));
		// Row 1 is Pan because the newer Panaderia (7 March) is listed first.
		Pantallas.tocarFila(grid, 1);
		assertEquals(pan, shadowOf(buscar).getNextStartedActivity().getStringExtra("ID_MOV_EDITAR"));

		//Atrás: otra búsqueda por categoría (pantalla de filtro) y notas
		buscar.onBackPressed();
		// Back from the results returns to the filter form rather than closing the screen.
		assertEquals(View.VISIBLE, buscar.findViewById(R.id.Buscar_moviments_layout_filtros).getVisibility());
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		// The income Nomina is found further down, so after these two presses the type control no
		// longer limits the search to expenses.
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		ActivityController<? extends Activity> cf = Pantallas.abrirEncima(cb, buscar.findViewById(R.id.Buscar_moviments_categoria_filtro));
		Activity filtro = cf.get();
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_radioButton_especificar);
		GridView categorias = filtro.findViewById(R.id.FiltroCategorias_grid);
		// Rows of the category grid follow Filtro_cat_y_cuentas.lista_indices, so the salary
		// category's index there is its row.
		int salario = Filtro_cat_y_cuentas.lista_indices.indexOf(catSalario);
		Pantallas.tocarFila(categorias, salario);
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_establecer);
		// Closes the filter screen and resumes the search screen so it reads the chosen category.
		Pantallas.cerrarYVolver(cf, cb);
		// Upper-case MARZO still finds the note marzo, so the notes match ignores case.
		Pantallas.escribir(buscar, R.id.Buscar_moviments_notas_contiene_edit, "MARZO");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(importe(200), Pantallas.texto(buscar, R.id.Buscar_moviments_total_ingresos));

		//Borrar lo encontrado
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_mostrar_opciones);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_op_busqueda_eliminar_datos);
		Pantallas.pulsarDialogo(android.content.DialogInterface.BUTTON_POSITIVE);
		// The confirmed delete removes the found income, and the other three movements stay.
		assertNull(Datos.valor("SELECT _id FROM MOVIMENTS WHERE _id=?", nomina));
		assertEquals("3", Datos.valor("SELECT COUNT(*) FROM MOVIMENTS"));
		assertEquals(View.VISIBLE, buscar.findViewById(R.id.Buscar_moviments_layout_filtros).getVisibility());
	}

	@Test
	public void buscarPorImportesYFoto() throws Exception {
		crearCuenta("2024", "0");
		mov("2024-03-05", 0, "30.5", "Pan", "", catComida);
		mov("2024-03-07", 0, "12", "Leche", "", catComida);
		mov("2024-03-08", 0, "5", "Cafe", "", catComida);
		// Only this movement gets the photo flag, set directly in the table.
		String ticket = mov("2024-03-12", 0, "40", "Ticket", "", catComida);
		Datos.ejecutar("UPDATE MOVIMENTS SET mov_tiene_foto_perso=1 WHERE _id=?", ticket);

		Activity menu = Pantallas.arrancarEnLaCuenta();
		Activity buscar = Pantallas.elegirPeriodo(Pantallas.menuLateral(menu, "BUSCAR").get(), R.id.Buscar_moviments_fecha_filtro, 2024, 3, 1, 2024, 3, 31).get();
		GridView grid = buscar.findViewById(R.id.Buscar_moviments_gridResultados);

		//Sin resultados: aviso y siguen los filtros
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "100");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		// No March amount reaches 100, so the search shows the no-data toast and keeps the filter
		// form.
		assertEquals(ctx().getString(R.string.EstadisticasMenu_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, buscar.findViewById(R.id.Buscar_moviments_layout_filtros).getVisibility());

		//Entre 10 y 31 (números, no texto)
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "10");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_maxima, "31");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		// Between 10 and 31 only Leche 12 and Pan 30.5 match; Cafe 5 and Ticket 40 fall outside.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Leche", Pantallas.texto(Pantallas.filaEnPantalla(grid, 0), R.id.Moviments_admin_grid_colNombre));

		//Con foto: sí (dos toques desde "todas")
		buscar.onBackPressed();
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_maxima, "");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tiene_foto);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tiene_foto);
		// After the two presses the photo button reads the yes text.
		assertEquals(ctx().getString(R.string.GENERAL_SI), Pantallas.texto(buscar, R.id.Buscar_moviments_tiene_foto));
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Ticket", Pantallas.texto(Pantallas.filaEnPantalla(grid, 0), R.id.Moviments_admin_grid_colNombre));
	}

	//----- Calendario de gastos -----

	@Test
	public void calendarioConTotalesYMovimientosDelDiaTocado() throws Exception {
		// The account year comes from today's date, since diaDelMes builds dates in the current
		// month.
		crearCuenta(diaDelMes(1).substring(0, 4), "0");
		String pan = mov(diaDelMes(3), 0, "30.5", "Pan", "integral", catComida);
		mov(diaDelMes(3), 0, "12", "Leche", "", catComida);
		mov(diaDelMes(3), 1, "200", "Nomina", "", catSalario);
		mov(diaDelMes(8), 0, "5", "Cafe", "", catComida);

		Activity menu = Pantallas.arrancarEnLaCuenta();
		Activity calendario = Pantallas.menuLateral(menu, "CALENDARIO").get();
		RadCalendarView vista = calendario.findViewById(R.id.Moviments_calendario_new_calendarView);

		// Day 3 text: expenses 30.5 + 12 = 42.5 after a minus sign, a line break, then the 200
		// income after a plus.
		assertEquals("-" + Mis_funciones.Redondear_visual(42.5, 2) + "\n+" + Mis_funciones.Redondear_visual(200, 2), vista.getDayText(milis(diaDelMes(3))));
		assertEquals("-" + Mis_funciones.Redondear_visual(5, 2), vista.getDayText(milis(diaDelMes(8))));
		// A day with no movements has empty text, not zero amounts.
		assertEquals("", vista.getDayText(milis(diaDelMes(5))));

		vista.performCellClick(milis(diaDelMes(3)));
		Pantallas.esperar();
		LinearLayout detalle = calendario.findViewById(R.id.Moviments_calendario_layout_grafico_calendario_detalle);
		// After a cell is clicked the tap-for-details hint is hidden and the day's movements are
		// listed.
		assertEquals(View.GONE, calendario.findViewById(R.id.Moviments_calendario_click_detalles).getVisibility());
		assertEquals(3, detalle.getChildCount());
		assertEquals(importe(200), Pantallas.texto(filaDeNombre(detalle, "Nomina"), R.id.Moviments_admin_grid_colValor));
		Pantallas.pulsar(filaDeNombre(detalle, "Pan"));
		// The started Intent is read from the shadow of the ctx context, not the calendar
		// activity's own shadow.
		assertEquals(pan, shadowOf(ctx()).getNextStartedActivity().getStringExtra("ID_MOV_EDITAR"));

		//Un día sin movimientos deja la lista vacía
		vista.performCellClick(milis(diaDelMes(5)));
		Pantallas.esperar();
		// Clicking an empty day clears the previous day's rows.
		assertEquals(0, detalle.getChildCount());
	}

	@Test
	public void calendarioSinTransferenciasSiLasOpcionesLasQuitan() throws Exception {
		crearCuenta(diaDelMes(1).substring(0, 4), "0");
		mov(diaDelMes(4), 0, "10", "Pan", "", catComida);
		// The category is a fixed prefix plus the account id; the checks show this 100 counts on
		// the day only while the transfers option is on.
		mov(diaDelMes(4), 0, "100", "A ahorro", "", "666777888-" + cuenta);
		Datos.guardarOpcion("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", "NO", null, cuenta);
		ActivityController<? extends Activity> calendario = Pantallas.menuLateral(Pantallas.arrancarEnLaCuenta(), "CALENDARIO");
		RadCalendarView vista = calendario.get().findViewById(R.id.Moviments_calendario_new_calendarView);
		// With transfers hidden, day 4 shows only the 10 expense.
		assertEquals("-" + Mis_funciones.Redondear_visual(10, 2), vista.getDayText(milis(diaDelMes(4))));

		// Vueltas a poner en las opciones, la pantalla que sigue abierta las muestra
		Datos.guardarOpcion("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", "SI", null, cuenta);
		// Going back to the still-open screen reloads it with the saved option, so day 4 becomes
		// 10 + 100 = 110.
		Pantallas.volver(calendario);
		assertEquals("-" + Mis_funciones.Redondear_visual(110, 2), vista.getDayText(milis(diaDelMes(4))));
	}

	//----- Repeticiones -----

	@Test
	public void repeticionesListadasYAbiertasParaEditar() throws Exception {
		crearCuenta("2024", "0");
		String[] m = Datos.datosMovimiento(catComida, "45", "2024-03-05", "0", "Gimnasio", "cuota", formaPago);
		// Slot 7 takes the repetition id from Datos.repeticion, which makes the gym expense
		// repeat.
		m[7] = Datos.repeticion(cuenta, "1", "2", "2024-04-05", "0");
		String gimnasio = Datos.movimiento(cuenta, m);
		// A debt with its own repetition, so both a movement and a debt appear in the list.
		String juan = Datos.deuda(cuenta, "1", "Juan", "20", null, null, catComida, "0", Datos.repeticion(cuenta, "1", "2", "2024-04-01", "1"), "2024-03-01");

		Activity repeticiones = Pantallas.menuLateral(Pantallas.arrancarEnLaCuenta(), "REPETICIONES_ACTIVAS").get();
		// The list is filled after start-up, so pending work must run before counting rows.
		Pantallas.esperar();
		LinearLayout grid = repeticiones.findViewById(R.id.Repeticiones_ver_grid);
		assertEquals(2, grid.getChildCount());
		// The debt Juan is listed above the gym movement.
		assertEquals("Juan", Pantallas.texto(grid.getChildAt(0), R.id.Repeticiones_ver_grid_colNombre));
		assertEquals("Gimnasio", Pantallas.texto(grid.getChildAt(1), R.id.Repeticiones_ver_grid_colNombre));
		assertEquals(importe(45), Pantallas.texto(grid.getChildAt(1), R.id.Repeticiones_ver_grid_colValor));

		Pantallas.pulsar(grid.getChildAt(1));
		Intent editar = shadowOf(repeticiones).getNextStartedActivity();
		assertEquals(Moviments_anadir.class.getName(), editar.getComponent().getClassName());
		assertEquals(gimnasio, editar.getStringExtra("ID_MOV_EDITAR"));
		Pantallas.pulsar(grid.getChildAt(0));
		editar = shadowOf(repeticiones).getNextStartedActivity();
		// A debt row opens the debt editor with ID_DEUDA_EDITAR, while a movement row opens the
		// movement editor with ID_MOV_EDITAR.
		assertEquals(Deudas_editar.class.getName(), editar.getComponent().getClassName());
		assertEquals(juan, editar.getStringExtra("ID_DEUDA_EDITAR"));
	}

	@Test
	public void sinRepeticionesMuestraElAviso() throws Exception {
		crearCuenta("2024", "0");
		mov("2024-03-05", 0, "45", "Sin repetir", "", catComida);
		Activity repeticiones = Pantallas.menuLateral(Pantallas.arrancarEnLaCuenta(), "REPETICIONES_ACTIVAS").get();
		Pantallas.esperar();
		// A movement without a repetition adds no row, so the screen shows the info text and hides
		// the list.
		assertEquals(View.VISIBLE, repeticiones.findViewById(R.id.Repeticiones_ver_info_text).getVisibility());
		assertEquals(View.GONE, repeticiones.findViewById(R.id.Repeticiones_ver_grid).getVisibility());
	}
}
