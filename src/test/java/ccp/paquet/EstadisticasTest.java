/*
 * Robolectric tests of the statistics screen (Estadisticas_menu). Each test seeds an account and
 * its movements through Datos, then opens the screen in one of two ways: from the side menu, or
 * with the 2023 range already written to the "DATOS_COMPTES" preferences. It then reads back the
 * totals, the per-category table, the Telerik bar or line chart and the pie legends. After any
 * step that reloads data, esperarDatos must run before views are read. Options and filters are
 * changed in their own activities, and the results are checked once the statistics screen shows
 * again.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.chart.visualization.common.ChartSeries;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {

	/** Ene: gasto 10,60 (efectivo). Feb: sueldo 1000,50 y gasto 20,25 (tarjeta). Mar: gasto 0,50 (efectivo). Y un gasto fuera del periodo. */
	private static void movimientos2023() {
		// Movements are inserted before any screen opens, so the first load of the statistics
		// already sees them.
		Datos.cuentaDePrueba();
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "10.60", "2023-01-10", "0", "Pan", "", Datos.EFECTIVO);
		Datos.movimiento(Datos.CUENTA, Datos.SUELDO, "1000.50", "2023-02-01", "1", "Nomina", "", Datos.TARJETA);
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "20.25", "2023-02-03", "0", "Fruta", "", Datos.TARJETA);
		Datos.movimiento(Datos.CUENTA, Datos.CASA, "0.50", "2023-03-03", "0", "Clavo", "", Datos.EFECTIVO);
		// This movement is dated one day before the 2023 range, so every 2023 total must leave out
		// its 99.
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "99", "2022-12-31", "0", "Cena", "", Datos.EFECTIVO);
	}

	/** Abre las estadísticas sobre el año 2023 (las claves que escribe el selector de periodo). */
	private static ActivityController<Estadisticas_menu> estadisticas2023() throws Exception {
		Activity menu = Pantallas.arrancarEnLaCuenta();
		// Writes the same range keys the period selector writes, so the screen opened next loads
		// 2023 without going through the selector. commit() stores them before the activity reads
		// them.
		menu.getSharedPreferences("DATOS_COMPTES", 0).edit().putString("fecha_ini_estadisticas", "2023-01-01").putString("fecha_fin_estadisticas", "2023-12-31").commit();
		ActivityController<Estadisticas_menu> c = Pantallas.controlador(Estadisticas_menu.class, Pantallas.intent(Estadisticas_menu.class));
		// Loading is awaited before returning, so callers can read totals and charts at once.
		esperarDatos(c.get());
		return c;
	}

	private static void esperarDatos(Activity est) {
		// Fails the test if the loading layout has not finished within the wait; the extra wait
		// then lets posted view updates run.
		assertTrue(Pantallas.esperarCarga(est, R.id.Estadisticas_menu_layout_espera, 250));
		Pantallas.esperar();
	}

	/** Series del gráfico de ingresos, gastos y beneficios: título -> importes por periodo. */
	private static List<String> grafico1(Activity est) {
		List<String> r = new ArrayList<String>();
		ViewGroup g = est.findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos);
		// The chart container holds the chart view as its first child. Each series gives one
		// string, so the list size equals the number of series drawn.
		for (ChartSeries s : ((RadChartViewBase) g.getChildAt(0)).getSeries()) {
			List<Double> valores = new ArrayList<Double>();
			// Each data point is a Telerik_chart_data, and getResult is its amount, one per period
			// on the axis.
			for (Object o : s.getData()) valores.add(((Telerik_chart_data) o).getResult());
			// Example: a gastos series over three months gives "Gastos [10.6, 20.25, 0.5]".
			r.add(s.legendTitles().get(0) + " " + valores);
		}
		return r;
	}

	private static List<String> leyenda(Activity est, int id) {
		List<String> r = new ArrayList<String>();
		// The legend id wraps one layout whose children are one TextView per pie slice, in display
		// order.
		ViewGroup leyenda = (ViewGroup) ((ViewGroup) est.findViewById(id)).getChildAt(0);
		for (int i = 0; i < leyenda.getChildCount(); i++) r.add(((TextView) leyenda.getChildAt(i)).getText().toString());
		return r;
	}

	private static List<String> resumen(Activity est) {
		List<String> r = new ArrayList<String>();
		LinearLayout grid = est.findViewById(R.id.Estadisticas_menu_resumen_grid_ingresos_y_gast);
		// Each summary row becomes "name total"; the total is trimmed so spaces around the column
		// text do not enter the comparison.
		for (int i = 0; i < grid.getChildCount(); i++)
			r.add(Pantallas.texto(grid.getChildAt(i), R.id.Estadisticas_resumen_grid_colNombre) + " " + Pantallas.texto(grid.getChildAt(i), R.id.Estadisticas_resumen_grid_colTotal).trim());
		return r;
	}

	/**
	 * Desde el arranque: el año en curso no tiene datos; se elige 2023 con el selector de periodo y
	 * salen los totales, la tabla por categoría, el gráfico por meses (cada importe en su mes, con
	 * sus decimales), las cuatro tartas con su leyenda y los movimientos de una fila.
	 */
	@Test
	public void estadisticasDeUnPeriodo() throws Exception {
		movimientos2023();
		Activity menu = Pantallas.arrancarEnLaCuenta();
		// Opened from the side menu, so the screen starts on its default range.
		Activity est = Pantallas.menuLateral(menu, "ESTADISTICAS").get();
		esperarDatos(est);
		// The default range is the current year, which holds none of the 2023 movements, so the
		// no-data titles show and expenses read 0.00€.
		assertEquals(View.VISIBLE, est.findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos_titulo_sin_datos).getVisibility());
		assertEquals(View.VISIBLE, est.findViewById(R.id.Estadisticas_menu_grafico_pie_expenses_cat_titulo_sin_datos).getVisibility());
		assertEquals("0.00€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));

		Pantallas.pulsar(est, R.id.Estadisticas_menu_boton_filtros);
		// Item 0 of the filter menu opens the period selector.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity periodo = Pantallas.siguiente(est);
		Pantallas.fijarPeriodo(periodo, 2023, 1, 1, 2023, 12, 31);
		est = Pantallas.siguiente(periodo);
		esperarDatos(est);

		assertEquals("01/01/2023 - 31/12/2023", Pantallas.texto(est, R.id.Estadisticas_menu_rango_fechas));
		assertEquals("Casa", Pantallas.texto(est, R.id.Estadisticas_menu_filtro_cuentas));
		assertEquals("1000.50€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_ingresos));
		assertEquals("31.35€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));
		// Worked totals: expenses are 10.60 + 20.25 + 0.50 = 31.35, and the difference is 1000.50
		// − 31.35 = 969.15.
		assertEquals("969.15€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_diferencia));
		assertEquals(Arrays.asList("Sueldo 1000.50 €", "Comida 30.85 €", "Casa 0.50 €"), resumen(est));
		// One value per month from January to March. Beneficios is ingresos minus gastos in each
		// month, e.g. February gives 1000.50 − 20.25 = 980.25, and months with no income go
		// negative.
		assertEquals(Arrays.asList("Ingresos [0.0, 1000.5, 0.0]", "Gastos [10.6, 20.25, 0.5]", "Beneficios [-10.6, 980.25, -0.5]"), grafico1(est));
		// Shares of the 31.35 of expenses: Comida is 30.85 / 31.35 ≈ 98.4% and Casa is 0.50 /
		// 31.35 ≈ 1.6%.
		assertEquals(Arrays.asList("Comida (98.4%)", "Casa (1.6%)"), leyenda(est, R.id.Estadisticas_menu_grafico_pie_expenses_cat_legend));
		assertEquals(Arrays.asList("Sueldo (100%)"), leyenda(est, R.id.Estadisticas_menu_grafico_pie_incomes_cat_legend));
		// By payment form: Tarjeta is 20.25 / 31.35 ≈ 64.6% and Efectivo is (10.60 + 0.50) / 31.35
		// ≈ 35.4%.
		assertEquals(Arrays.asList("Tarjeta (64.6%)", "Efectivo (35.4%)"), leyenda(est, R.id.Estadisticas_menu_grafico_pie_expenses_fp_legend));
		assertEquals(Arrays.asList("Tarjeta (100%)"), leyenda(est, R.id.Estadisticas_menu_grafico_pie_incomes_fp_legend));

		// Saldo por forma de pago: el saldo inicial y una fila por forma
		assertEquals(3, ((LinearLayout) est.findViewById(R.id.Estadisticas_menu_Desglose_saldos_formas_de_pago)).getChildCount());

		// Una fila de la tabla abre el diálogo con sus movimientos del periodo (Comida: Fruta y Pan, no la cena de 2022)
		LinearLayout grid = est.findViewById(R.id.Estadisticas_menu_resumen_grid_ingresos_y_gast);
		// Row 1 is Comida, since the table lists Sueldo, Comida, Casa.
		Pantallas.pulsar(grid.getChildAt(1));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		LinearLayout movs = d.findViewById(R.id.Customdialog_detalles_est_resumen_layout_datos);
		// The later movement, Fruta, comes first, so Pan with its 10.60€ is the second row.
		assertEquals(2, movs.getChildCount());
		assertEquals("Fruta", Pantallas.texto(movs.getChildAt(0), R.id.Moviments_admin_grid_colNombre));
		assertEquals("10.60€", Pantallas.texto(movs.getChildAt(1), R.id.Moviments_admin_grid_colValor));
	}

	/**
	 * Opciones: por defecto mes, con beneficios y transferencias; se guardan semana, sin beneficios
	 * y sin transferencias y se vuelven a leer. Luego líneas en vez de barras, agrupar por grupo y
	 * el resumen por grupos.
	 */
	@Test
	public void opcionesYAgrupaciones() throws Exception {
		Datos.cuentaDePrueba();
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "10.60", "2023-01-10", "0", "Pan", "", Datos.EFECTIVO);
		Datos.movimiento(Datos.CUENTA, Datos.SUELDO, "1000.50", "2023-02-01", "1", "Nomina", "", Datos.TARJETA);
		// A transfer uses one string, built from another account id joined with this account, as
		// both its category and its payment form.
		String transf = "666777888-" + Datos.CUENTA;
		Datos.movimiento(Datos.CUENTA, transf, "50", "2023-01-15", "0", "A ahorro", "", transf);
		// La semana 5 va del 30 de enero al 5 de febrero: sus filas traen meses distintos
		Datos.movimiento(Datos.CUENTA, Datos.CASA, "5", "2023-01-31", "0", "Luz", "", Datos.EFECTIVO);
		// Transfers are included by default, so expenses are 10.60 + 50 + 5 = 65.60.
		Activity est = estadisticas2023().get();
		assertEquals("65.60€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));

		Pantallas.pulsar(est, R.id.Estadisticas_menu_opciones);
		Activity op = Pantallas.siguiente(est);
		Spinner agrupacion = op.findViewById(R.id.Estadisticas_opciones_grafico1_spinner_group);
		CheckBox beneficios = op.findViewById(R.id.Estadisticas_opciones_mostrar_beneficios);
		CheckBox transferencias = op.findViewById(R.id.Estadisticas_opciones_incluir_transferencias);
		// Position 1 is the default grouping by month; position 0, set next, groups by week.
		assertEquals(1, agrupacion.getSelectedItemPosition());
		assertTrue(beneficios.isChecked() && transferencias.isChecked());
		agrupacion.setSelection(0);
		beneficios.setChecked(false);
		transferencias.setChecked(false);
		// Saving the options goes on to the statistics screen, which reloads, so loading is
		// awaited again.
		Pantallas.pulsar(op, R.id.EstadisticasOpciones_guardar_cambios);
		est = Pantallas.siguiente(op);
		esperarDatos(est);

		// Without transfers the 50 drops out: 10.60 + 5 = 15.60.
		assertEquals("15.60€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));
		// Two weeks carry data: the week of 10 January (10.6) and week 5, which holds Luz on 31
		// January and the salary on 1 February. The Beneficios series is no longer drawn.
		assertEquals(Arrays.asList("Ingresos [0.0, 1000.5]", "Gastos [10.6, 5.0]"), grafico1(est));
		// A fresh options activity proves the three choices were stored, not only kept by the
		// earlier activity.
		Activity op2 = Pantallas.abrir(Estadisticas_opciones.class, Pantallas.intent(Estadisticas_opciones.class));
		assertEquals(0, ((Spinner) op2.findViewById(R.id.Estadisticas_opciones_grafico1_spinner_group)).getSelectedItemPosition());
		assertTrue(!((CheckBox) op2.findViewById(R.id.Estadisticas_opciones_mostrar_beneficios)).isChecked());
		assertTrue(!((CheckBox) op2.findViewById(R.id.Estadisticas_opciones_incluir_transferencias)).isChecked());

		// This button switches the chart type, after which the first series is a LineSeries.
		Pantallas.pulsar(est, R.id.Estadisticas_menu_grafico_gastos_e_ingresos_tipo);
		esperarDatos(est);
		ViewGroup g = est.findViewById(R.id.Estadisticas_menu_grafico_gastos_e_ingresos);
		assertTrue(((RadChartViewBase) g.getChildAt(0)).getSeries().get(0) instanceof LineSeries);

		((CheckBox) est.findViewById(R.id.Estadisticas_menu_checkbox_agrupar_grupo)).setChecked(true);
		// Ticking group aggregation reloads the data.
		esperarDatos(est);
		// The test expects Comida and Casa both to belong to the group Hogar, which therefore
		// takes all 15.60 of expenses.
		assertEquals(Arrays.asList("Hogar (100%)"), leyenda(est, R.id.Estadisticas_menu_grafico_pie_expenses_cat_legend));
		assertEquals(Arrays.asList("Sueldo 1000.50 €", "Hogar 15.60 €"), resumen(est));

		Pantallas.pulsar(est, R.id.Estadisticas_menu_resumen_boton_total_grupos);
		// After the group-totals button the table keeps only the Hogar row.
		assertEquals(Arrays.asList("Hogar 15.60 €"), resumen(est));
	}

	/** Guarda en las opciones si se ven beneficios y transferencias y vuelve a las estadísticas abiertas. */
	private static void opciones(ActivityController<Estadisticas_menu> c, boolean ver) throws Exception {
		// Opens the options from the statistics activity held by the controller.
		Pantallas.pulsar(c.get(), R.id.Estadisticas_menu_opciones);
		Activity op = Pantallas.siguiente(c.get());
		((CheckBox) op.findViewById(R.id.Estadisticas_opciones_mostrar_beneficios)).setChecked(ver);
		((CheckBox) op.findViewById(R.id.Estadisticas_opciones_incluir_transferencias)).setChecked(ver);
		Pantallas.pulsar(op, R.id.EstadisticasOpciones_guardar_cambios);
		// Goes back to the statistics activity held by c, so the reload must happen on that
		// still-open instance.
		Pantallas.volver(c);
		esperarDatos(c.get());
	}

	/** Quitar beneficios y transferencias y volver a ponerlos: la pantalla que sigue abierta los vuelve a mostrar. */
	@Test
	public void beneficiosYTransferenciasVuelven() throws Exception {
		Datos.cuentaDePrueba();
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "10.60", "2023-01-10", "0", "Pan", "", Datos.EFECTIVO);
		String transf = "666777888-" + Datos.CUENTA;
		Datos.movimiento(Datos.CUENTA, transf, "50", "2023-01-15", "0", "A ahorro", "", transf);
		ActivityController<Estadisticas_menu> c = estadisticas2023();
		// Switched off, expenses lose the 50 transfer and the chart keeps two series.
		opciones(c, false);
		assertEquals("10.60€", Pantallas.texto(c.get(), R.id.Estadisticas_menu_resumen_total_gastos));
		assertEquals(2, grafico1(c.get()).size());
		opciones(c, true);
		// Switched on again, expenses are 10.60 + 50 = 60.60, and Beneficios returns as the third
		// series.
		assertEquals("60.60€", Pantallas.texto(c.get(), R.id.Estadisticas_menu_resumen_total_gastos));
		assertEquals(3, grafico1(c.get()).size());
	}

	/** Filtros: otra cuenta suma sus movimientos y permite agrupar por nombre (su "Comida" con la nuestra); el de categorías deja solo la elegida. */
	@Test
	public void filtrosDeCuentasYCategorias() throws Exception {
		Datos.cuentaDePrueba();
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "10.60", "2023-01-10", "0", "Pan", "", Datos.EFECTIVO);
		Datos.movimiento(Datos.CUENTA, Datos.CASA, "5", "2023-02-10", "0", "Luz", "", Datos.EFECTIVO);
		// The range keys are written before the second account exists, so the screen opened below
		// loads 2023.
		Pantallas.arrancarEnLaCuenta().getSharedPreferences("DATOS_COMPTES", 0).edit().putString("fecha_ini_estadisticas", "2023-01-01").putString("fecha_fin_estadisticas", "2023-12-31").commit();
		Datos.filaCuenta("cuenta_prueba_2", "Viaje", "€", null);
		Datos.categoria("cuenta_prueba_2", "cat_comida_0002", "Comida", "0", "", "");
		Datos.forma("cuenta_prueba_2", "fp_viaje_00001", "Caja", "1");
		// This 40 belongs to the second account and counts only once that account is added in the
		// filter.
		Datos.movimiento("cuenta_prueba_2", "cat_comida_0002", "40", "2023-02-11", "0", "Menu", "", "fp_viaje_00001");
		ActivityController<Estadisticas_menu> ce = Pantallas.controlador(Estadisticas_menu.class, Pantallas.intent(Estadisticas_menu.class));
		Activity est = ce.get();
		esperarDatos(est);
		// Only this account counts at first, giving 10.60 + 5 = 15.60, and grouping by name stays
		// hidden until a second account is chosen.
		assertEquals("15.60€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));
		assertEquals(View.GONE, est.findViewById(R.id.Estadisticas_menu_checkbox_agrupar_nombre).getVisibility());

		Pantallas.pulsar(est, R.id.Estadisticas_menu_boton_filtros);
		// Item 2 of the filter menu opens the account filter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Activity filtro = Pantallas.siguiente(est);
		Pantallas.marcar((GridView) filtro.findViewById(R.id.FiltroCategorias_grid), "Viaje");
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_establecer);
		// Returning through ce reloads the same statistics activity, which is why est is still
		// valid afterwards.
		Pantallas.volver(ce);
		esperarDatos(est);
		// The account filter now shows how many accounts are chosen.
		assertEquals("2", Pantallas.texto(est, R.id.Estadisticas_menu_filtro_cuentas));
		assertEquals(View.VISIBLE, est.findViewById(R.id.Estadisticas_menu_checkbox_agrupar_nombre).getVisibility());
		// 15.60 + 40 = 55.60.
		assertEquals("55.60€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));
		// Without name grouping, the two accounts' Comida categories stay as separate rows.
		assertEquals(Arrays.asList("Comida 40.00 €", "Comida 10.60 €", "Casa 5.00 €"), resumen(est));
		((CheckBox) est.findViewById(R.id.Estadisticas_menu_checkbox_agrupar_nombre)).setChecked(true);
		esperarDatos(est);
		// Grouped by name, Comida is 40 + 10.60 = 50.60.
		assertEquals(Arrays.asList("Comida 50.60 €", "Casa 5.00 €"), resumen(est));
		// 50.60 / 55.60 ≈ 91.0% and 5 / 55.60 ≈ 9.0%; a zero decimal is dropped, as in the 100%
		// legends above.
		assertEquals(Arrays.asList("Comida (91%)", "Casa (9%)"), leyenda(est, R.id.Estadisticas_menu_grafico_pie_expenses_cat_legend));

		Pantallas.pulsar(est, R.id.Estadisticas_menu_boton_filtros);
		// Item 1 opens the category filter, where the specify option must be pressed before
		// categories can be marked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		filtro = Pantallas.siguiente(est);
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_radioButton_especificar);
		Pantallas.marcar((GridView) filtro.findViewById(R.id.FiltroCategorias_grid), "Comida");
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_establecer);
		Pantallas.volver(ce);
		esperarDatos(est);
		assertEquals(View.VISIBLE, est.findViewById(R.id.Estadisticas_menu_info_filtros_categoria).getVisibility());
		// Only this account's Comida is left, so the total is 10.60 and the other account's 40 is
		// not counted.
		assertEquals("10.60€", Pantallas.texto(est, R.id.Estadisticas_menu_resumen_total_gastos));
		assertEquals(Arrays.asList("Comida 10.60 €"), resumen(est));
	}

	/** Medias de la cuenta (CALCULAR_Gastos_medios): del primer movimiento a hoy (10 días); lo futuro no cuenta. */
	@Test
	public void mediasPorDiaSemanaYMes() throws Exception {
		Datos.cuentaDePrueba();
		// These averages span the account from its first movement, not the 2023 range the screen
		// is opened on.
		Calendar dia = Calendar.getInstance();
		Datos.movimiento(Datos.CUENTA, Datos.SUELDO, "50", Datos.fecha(dia), "1", "Extra", "", Datos.EFECTIVO);
		dia.add(Calendar.DAY_OF_MONTH, 5);
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "999", Datos.fecha(dia), "0", "Futuro", "", Datos.EFECTIVO);
		// 5 − 14 places this expense 9 days before today, making it the first movement, with a
		// span of 10 days counting both ends.
		dia.add(Calendar.DAY_OF_MONTH, -14);
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "100", Datos.fecha(dia), "0", "Compra", "", Datos.EFECTIVO);
		Activity est = estadisticas2023().get();

		// Expenses are 100 / 10 days = 10.00 a day, and income is 50 / 10 = 5.00.
		assertEquals("10.00€", Pantallas.texto(est, R.id.Estadisticas_menu_gastos_dia).trim());
		assertEquals("5.00€", Pantallas.texto(est, R.id.Estadisticas_menu_ingresos_dia));
		// The weekly figures are seven daily averages: 7 × 10 = 70 and 7 × 5 = 35.
		assertEquals("70.00€", Pantallas.texto(est, R.id.Estadisticas_menu_gastos_semana).trim());
		assertEquals("35.00€", Pantallas.texto(est, R.id.Estadisticas_menu_ingresos_semana));
		// With a span under one month, the monthly figures come out as the full totals, 100 and
		// 50.
		assertEquals("100.00€", Pantallas.texto(est, R.id.Estadisticas_menu_gastos_meses));
		assertEquals("50.00€", Pantallas.texto(est, R.id.Estadisticas_menu_ingresos_meses));
	}
}
