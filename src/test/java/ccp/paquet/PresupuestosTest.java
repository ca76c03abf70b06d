/*
 * Robolectric tests for spending budgets (presupuestos) and savings goals (objetivos). The UI
 * tests add, show, navigate, edit and delete through the admin and add screens, and read the
 * spent, limit and percentage figures shown in list rows and the detail dialog. Other tests call
 * `Mis_funciones.PRESUPUESTO_Calcular_gastado_total` and `PRESUPUESTO_Calcular_acumulado_total`
 * directly against fixed-date movements. Several tests set the static
 * `Variables_globales.DIA_MES_START` and set it back to 1 at their end, because that value is
 * shared by every test that runs after.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Presupuestos y objetivos de ahorro. */
@RunWith(RobolectricTestRunner.class)
public class PresupuestosTest {

	/** Abre el alta desde la lista y escribe nombre e importe (sin guardar). */
	private ActivityController<? extends Activity> nuevoPresupuesto(ActivityController<Presupuestos_admin> adm, String nombre, String importe) throws Exception {
		// Opens the add screen as a controller and fills only the name and limit. It does not
		// validate, so callers can test validation or set filters first.
		Pantallas.pulsar(adm.get(), R.id.Presupostos_admin_boton_anadir_presupuesto);
		ActivityController<? extends Activity> c = Pantallas.siguienteControlada(adm.get());
		Pantallas.escribir(c.get(), R.id.Presupuesto_anadir_nombre, nombre);
		Pantallas.escribir(c.get(), R.id.Presupuesto_anadir_importe_max, importe);
		return c;
	}

	@Test
	public void altaConFiltroYAcumuladoResumenNavegacionDetalleEdicionYBorrado() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		String comida = Datos.idCategoria(cuenta, "Comida");
		Calendar mes_pasado = Calendar.getInstance();
		// One month before today. It sets the accumulation start date and the week expected in the
		// header after navigating.
		mes_pasado.add(Calendar.MONTH, -1);
		// 30 of Comida and 20 of Ocio today, plus 70 of Comida a month ago. The Ocio movement must
		// be excluded by the category filter set below.
		Datos.movimiento(cuenta, comida, "30", Datos.dia(0), "0", "", "", null);
		Datos.movimiento(cuenta, Datos.idCategoria(cuenta, "Ocio"), "20", Datos.dia(0), "0", "", "", null);
		Datos.movimiento(cuenta, comida, "70", Datos.hoyMas(Calendar.MONTH, -1), "0", "", "", null);

		ActivityController<Presupuestos_admin> adm = Pantallas.controlador(Presupuestos_admin.class, Pantallas.intent(Presupuestos_admin.class));
		// No budget exists yet, so the empty-list hint is visible.
		assertEquals(View.VISIBLE, adm.get().findViewById(R.id.Presupuestos_admin_info_text).getVisibility());
		ActivityController<? extends Activity> alta = nuevoPresupuesto(adm, "", "100");
		Activity a = alta.get();
		// With the name still empty, validating only shows the "Faltan datos" toast.
		Pantallas.pulsar(a, R.id.Presupostos_anadir_boton_validar);
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(a, R.id.Presupuesto_anadir_nombre, "Comida");

		// Filtro de categorías: solo Comida
		Pantallas.pulsar(a, R.id.Presupuestos_anadir_boton_filtro_categoria);
		// The category filter screen is the next activity. "Specify" must be selected before
		// marking "Comida" in its grid, and "set" must be pressed before returning.
		Activity filtro = Pantallas.siguiente(a);
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_radioButton_especificar);
		Pantallas.marcar((GridView) filtro.findViewById(R.id.FiltroCategorias_grid), "Comida");
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_establecer);
		Pantallas.volver(alta);
		assertEquals("Comida", Pantallas.texto(a, R.id.Presupuestos_anadir_textView_filtros_categoria));
		// The account filter was never touched, yet it shows "Casa", the account opened at the
		// start.
		assertEquals("Casa", Pantallas.texto(a, R.id.Presupuestos_anadir_textView_filtros_cuentas));

		// Acumulativo desde el día 1 del mes pasado
		Pantallas.pulsar(a, R.id.Presupuestos_anadir_checkbox_se_acumula);
		// Accumulation is turned on, and its start date is set to day 1 of last month. `Calendar`
		// months start at 0, so 1 is added to match the date picker.
		Pantallas.tocar(a.findViewById(R.id.Presupuestos_anadir_edit_fecha_acumulado_empieza));
		Pantallas.elegirFecha(mes_pasado.get(Calendar.YEAR), mes_pasado.get(Calendar.MONTH) + 1, 1);
		Pantallas.pulsar(a, R.id.Presupostos_anadir_boton_validar);
		// Validating starts `Presupuestos_admin` again, and the list is then resumed to read the
		// new row.
		assertEquals(Presupuestos_admin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Pantallas.volver(adm);

		// Mes actual: 30 gastados de 100 + lo que sobró el mes pasado (100-70)
		LinearLayout filas = adm.get().findViewById(R.id.Presupuestos_admin_grid_layout);
		// The list holds two rows. Row 0 is this budget: 30 spent against 130, which is this
		// month's 100 plus last month's unused 100 − 70 = 30, and 30/130 ≈ 23.07 shows as "23%".
		// Row 1 shows the plain 100.
		assertEquals(2, filas.getChildCount());
		assertEquals(Pantallas.redondeado(30) + "/" + Pantallas.redondeado(130) + Pantallas.preferencia("moneda"), Pantallas.texto(filas.getChildAt(0), R.id.Presupuestos_admin_grid_colDetalleGastado));
		assertEquals("23%", Pantallas.texto(filas.getChildAt(0), R.id.Presupuestos_admin_grid_colPorcentajeGastado));
		assertEquals(Pantallas.dinero(100), Pantallas.texto(filas.getChildAt(1), R.id.Presupuestos_admin_grid_total));

		// El detalle usa el mismo máximo acumulado
		Pantallas.pulsar(filas.getChildAt(0));
		// The detail dialog uses the same accumulated limit. Total is 130, spent is 30, remaining
		// is 130 − 30 = 100, and the percentage is again 23%.
		AlertDialog d = (AlertDialog) Pantallas.dialogo();
		assertEquals("130" + Pantallas.preferencia("moneda"), Pantallas.texto(d, R.id.customdialog_opciones_presupuestos_grid_pres_total));
		assertEquals("30" + Pantallas.preferencia("moneda"), Pantallas.texto(d, R.id.customdialog_opciones_presupuestos_grid_pres_gastado));
		assertEquals("100" + Pantallas.preferencia("moneda"), Pantallas.texto(d, R.id.customdialog_opciones_presupuestos_grid_pres_restante));
		assertEquals("23%", Pantallas.texto(d, R.id.customdialog_opciones_presupuesto_grid_porcentaje));
		d.dismiss();

		// Un mes atrás: 70 de 100
		Pantallas.pulsar(adm.get(), R.id.Presupuestos_admin_backRapido);
		// The fast back button moves one month back. That month started the accumulation, so
		// nothing carries into it and its row reads 70 of 100.
		filas = adm.get().findViewById(R.id.Presupuestos_admin_grid_layout);
		assertEquals(Pantallas.redondeado(70) + "/" + Pantallas.redondeado(100) + Pantallas.preferencia("moneda"), Pantallas.texto(filas.getChildAt(0), R.id.Presupuestos_admin_grid_colDetalleGastado));
		// Una semana adelante cambia la semana de la cabecera
		Calendar sel = (Calendar) mes_pasado.clone();
		// The slow buttons move by one week. After one step forward, the header must end with
		// "SEMANA" and the week number of the previous month's date plus seven days.
		sel.add(Calendar.WEEK_OF_YEAR, 1);
		Pantallas.pulsar(adm.get(), R.id.Presupuestos_admin_nextLento);
		assertTrue(Pantallas.texto(adm.get(), R.id.Presupuestos_admin_fecha_visual).endsWith(ctx().getString(R.string.GENERAL_SEMANA) + " " + sel.get(Calendar.WEEK_OF_YEAR)));
		Pantallas.pulsar(adm.get(), R.id.Presupuestos_admin_backLento);
		// Back one week, then one fast step forward, returns to the current month before editing.
		Pantallas.pulsar(adm.get(), R.id.Presupuestos_admin_nextRapido);

		// Editar desde el detalle: 150 al mes
		filas = adm.get().findViewById(R.id.Presupuestos_admin_grid_layout);
		// Editing from the detail dialog opens the add screen with the name, the accumulation
		// checkbox and the category filter already loaded.
		Pantallas.pulsar(filas.getChildAt(0));
		Pantallas.pulsar(((AlertDialog) Pantallas.dialogo()).findViewById(R.id.CustomDialog_opciones_presupuestos_grid_boton_editar));
		a = Pantallas.siguiente(adm.get());
		assertEquals("Comida", Pantallas.texto(a, R.id.Presupuesto_anadir_nombre));
		assertTrue(((CheckBox) a.findViewById(R.id.Presupuestos_anadir_checkbox_se_acumula)).isChecked());
		assertEquals("Comida", Pantallas.texto(a, R.id.Presupuestos_anadir_textView_filtros_categoria));
		Pantallas.escribir(a, R.id.Presupuesto_anadir_importe_max, "150");
		Pantallas.pulsar(a, R.id.Presupostos_anadir_boton_validar);
		Pantallas.volver(adm);
		filas = adm.get().findViewById(R.id.Presupuestos_admin_grid_layout);
		// With a limit of 150, the current month shows 30 spent against 150 + (150 − 70) = 230.
		assertEquals(Pantallas.redondeado(30) + "/" + Pantallas.redondeado(230) + Pantallas.preferencia("moneda"), Pantallas.texto(filas.getChildAt(0), R.id.Presupuestos_admin_grid_colDetalleGastado));

		// Borrar
		a = Pantallas.controlador(Presupuestos_anadir.class, Pantallas.intent(Presupuestos_anadir.class).putExtra("ID_PRES_EDITAR", Datos.valor("SELECT _id FROM PRESUPUESTOS"))).get();
		// The edit screen is opened directly with the id of the only stored budget in
		// "ID_PRES_EDITAR". Deleting needs the positive button of the confirmation dialog.
		Pantallas.pulsar(a, R.id.Presupostos_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		Pantallas.volver(adm);
		assertEquals(View.VISIBLE, adm.get().findViewById(R.id.Presupuestos_admin_info_text).getVisibility());
		// After the delete, the hint is visible again and no category-filter row remains for the
		// budget.
		assertEquals("0", Datos.valor("SELECT count(*) FROM REL_PRES_FILTR_CATEGORIAS"));
	}

	/** "Margen a hoy" del detalle: el gasto al día por los días del periodo hasta hoy (el trimestre empieza el día 1 de hace dos meses), menos lo gastado. */
	@Test
	public void margenAHoyDesdeElInicioDelPeriodo() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		// A budget of type 5, which the later test describes as quarterly, with a limit of 900,
		// plus 60 spent on Comida today.
		Datos.presupuesto(cuenta, "Trimestre", "5", "900", "80", "");
		Datos.movimiento(cuenta, Datos.idCategoria(cuenta, "Comida"), "60", Datos.dia(0), "0", "", "", null);
		Activity adm = Pantallas.abrir(Presupuestos_admin.class, Pantallas.intent(Presupuestos_admin.class));
		Pantallas.pulsar(((LinearLayout) adm.findViewById(R.id.Presupuestos_admin_grid_layout)).getChildAt(0));
		String moneda = Pantallas.preferencia("moneda");
		// The daily figure is read from the dialog with the currency symbol removed. It must be a
		// whole number or `parseInt` fails.
		int al_dia = Integer.parseInt(Pantallas.texto(Pantallas.dialogo(), R.id.customdialog_opciones_presupuestos_grid_pres_gasto_al_dia).replace(moneda, ""));
		LocalDate hoy = LocalDate.now();
		// The days are counted inclusively from day 1 two months back up to today. For example, on
		// 10 March in a non-leap year, `between` 1 January and 10 March gives 68, and adding 1
		// gives 69.
		long dias = ChronoUnit.DAYS.between(hoy.withDayOfMonth(1).minusMonths(2), hoy) + 1;
		// The expected margin is the daily figure times those days, minus the 60 spent, followed
		// by the currency symbol.
		assertEquals((al_dia * dias - 60) + moneda, Pantallas.texto(Pantallas.dialogo(), R.id.customdialog_opciones_presupuestos_grid_pres_estado_gasto));
	}

	/** Con el mes empezando el día 15, el detalle de un presupuesto mensual en un día anterior al 15 muestra el periodo que lo contiene. */
	@Test
	public void detalleMensualConDiaDeInicio() throws Exception {
		Activity ed = Pantallas.abrir(Comptes_Editar_Activity.class, Pantallas.intent(Comptes_Editar_Activity.class));
		((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_mes_starts)).setSelection(14);
		Pantallas.validarCuenta(ed, "Casa", null, null);
		Pantallas.arrancar();
		// A monthly budget (type 1) is added to the account "Casa" after the restart.
		Datos.presupuesto(Datos.idCuenta("Casa"), "Mes", "1", "300", "80", "");
		Activity adm = Pantallas.abrir(Presupuestos_admin.class, Pantallas.intent(Presupuestos_admin.class));
		LocalDate sel = LocalDate.now();
		// Steps back one week at a time until the selected day falls before the 15th, mirroring
		// each step in `sel`. On the 3rd, no press happens. On the 20th, one press lands on the
		// 13th.
		for (; sel.getDayOfMonth() >= 15; sel = sel.minusWeeks(1)) Pantallas.pulsar(adm, R.id.Presupuestos_admin_backLento);
		Pantallas.pulsar(((LinearLayout) adm.findViewById(R.id.Presupuestos_admin_grid_layout)).getChildAt(0));
		Calendar ini = Calendar.getInstance();
		// `getMonthValue()` starts at 1, so subtracting 2 gives the previous month as a 0-based
		// `Calendar` month. For example, 10 May gives 3, which is 15 April. In January it gives
		// -1, which a lenient `Calendar` turns into December of the year before.
		ini.set(sel.getYear(), sel.getMonthValue() - 2, 15);
		assertEquals(Mis_funciones.Formato_fecha_visual(ini, null, true, "FECHA"), Pantallas.texto(Pantallas.dialogo(), R.id.customdialog_opciones_presupuestos_grid_comienzo));
		// Sets the shared start day back to 1 so that later tests see day 1.
		Variables_globales.DIA_MES_START = 1;
	}

	/** Un gasto nuevo (elegido en la rejilla de categorías) o editado que lleva el presupuesto más allá de su límite avisa, una sola vez. */
	@Test
	public void avisoAlSuperarElPresupuestoAlGuardarUnMovimiento() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		ActivityController<Presupuestos_admin> adm = Pantallas.controlador(Presupuestos_admin.class, Pantallas.intent(Presupuestos_admin.class));
		Pantallas.pulsar(nuevoPresupuesto(adm, "Todo", "100").get(), R.id.Presupostos_anadir_boton_validar);
		NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);

		// A 60 expense edited to 90 stays within the limit of 100, so no notification is posted.
		nuevoGasto(menu, "60");
		String mov = Datos.valor("SELECT _id FROM MOVIMENTS");
		cambiarImporte(mov, "90");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		nuevoGasto(menu, "30");
		List<Notification> avisos = shadowOf(nm).getAllNotifications();
		assertEquals(1, avisos.size());
		assertEquals(ctx().getString(R.string.Moviments_anadir_presupuesto_excedido), shadowOf(avisos.get(0)).getContentTitle().toString());
		assertEquals("Todo > 120%", shadowOf(avisos.get(0)).getContentText().toString());
		// Ya estaba por encima: no se repite
		cambiarImporte(mov, "100");
		// Raising the edited expense to 100 makes 130 of 100. The budget was already over its
		// limit, so the count stays at 1.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** Gasto nuevo de Comida desde el "+" del menú de la cuenta. */
	private void nuevoGasto(Activity menu, String importe) {
		// The expense is entered from the account menu with category "Comida", and
		// `MovimientosTest.guardar` saves it.
		MovimientosTest.guardar(MovimientosTest.primerPaso(menu, "Comida", importe).get());
	}

	/** Edita el gasto en su pantalla y lo guarda con el importe nuevo. */
	private void cambiarImporte(String mov, String importe) throws Exception {
		// Opens the existing movement for editing through the "ID_MOV_EDITAR" extra and writes the
		// new amount.
		Activity m = Pantallas.controlador(Moviments_anadir.class, Pantallas.intent(Moviments_anadir.class).putExtra("ID_MOV_EDITAR", mov)).get();
		Pantallas.escribir(m, R.id.Moviments_anadir_edit_importe, importe);
		// If the first step is showing, one extra press of the same button advances past it before
		// the press that saves.
		if (m.findViewById(R.id.Moviments_anadir_layout_primer_paso).getVisibility() == View.VISIBLE)
			Pantallas.pulsar(m, R.id.Moviments_anadir_boton_validar_modificacion);
		Pantallas.pulsar(m, R.id.Moviments_anadir_boton_validar_modificacion);
		// Five waits let work queued by the save run before the stored amount is checked against
		// the value written, within 0.001.
		for (int i = 0; i < 5; i++) Pantallas.esperar();
		assertEquals(Double.parseDouble(importe), Double.parseDouble(Datos.valor("SELECT mov_cantidad FROM MOVIMENTS WHERE _id=?", mov)), 0.001);
	}

	/** Presupuesto guardado como lo guarda su pantalla (filtro de categorías "-1" = todas). */
	private static String presupuesto(String cuenta, int tipo, String categorias, String cuentas, String acumula_desde) {
		// The name is "P" plus the type, and 100 is passed for both amount arguments. Account and
		// category relation rows are then added, with `cuentas` and `categorias` given as strings
		// such as "-1", one id, or ids joined by commas.
		String id = Datos.presupuesto(cuenta, "P" + tipo, Integer.toString(tipo), "100", "100", acumula_desde);
		DatabaseClass bd = new DatabaseClass(ctx());
		bd.REL_PRESUPUESTOS_RELACION_Insertar("CUENTAS", id, cuentas, cuenta);
		bd.REL_PRESUPUESTOS_RELACION_Insertar("CATEGORIAS", id, categorias, cuenta);
		return id;
	}

	private static Calendar dia(int ano, int mes, int dia) {
		Calendar c = Calendar.getInstance();
		// `Calendar` months start at 0, hence `mes - 1`. The time is fixed at 15:30 on the given
		// day.
		c.set(ano, mes - 1, dia, 15, 30);
		return c;
	}

	/**
	 * Periodos de cada tipo (con el día de inicio de mes de la cuenta), filtros de categorías y
	 * cuentas, sin ingresos ni transferencias, y el máximo acumulado.
	 */
	@Test
	public void gastadoYAcumuladoSegunTipoFiltrosYDiaDeInicio() throws Exception {
		// Data: on Casa, Comida 10 on 14 May, 20 on 15 May and 40 on 14 June, plus 80 on 15 June.
		// There are also Ocio 5, a 7 with type "1" and a 9 with a category id built from the
		// account, all on 20 May. Empresa has one Comida 3 on 21 May.
		String casa = Pantallas.cuentaAbierta();
		String empresa = Pantallas.crearCuentaSinLista("Empresa");
		String comida = Datos.idCategoria(casa, "Comida");
		Datos.movimiento(casa, comida, "10", "2024-05-14", "0", "", "", null);
		Datos.movimiento(casa, comida, "20", "2024-05-15", "0", "", "", null);
		Datos.movimiento(casa, Datos.idCategoria(casa, "Ocio"), "5", "2024-05-20", "0", "", "", null);
		Datos.movimiento(casa, comida, "7", "2024-05-20", "1", "", "", null);
		Datos.movimiento(casa, "666777888-" + casa, "9", "2024-05-20", "0", "", "", null);
		Datos.movimiento(casa, comida, "40", "2024-06-14", "0", "", "", null);
		Datos.movimiento(casa, comida, "80", "2024-06-15", "0", "", "", null);
		Datos.movimiento(empresa, comida, "3", "2024-05-21", "0", "", "", null);
		// With months starting on the 15th, a monthly period runs from the 15th to the 14th of the
		// next month.
		Variables_globales.DIA_MES_START = 15;
		DatabaseClass bd = new DatabaseClass(ctx());

		String mensual = presupuesto(casa, 1, comida, casa, "");
		// On 20 May, the period is 15 May to 14 June, so 20 + 40 = 60. On 14 May, it is 15 April
		// to 14 May, leaving only the 10. The limit stays 100 because there is no accumulation
		// start.
		assertEquals(60, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(mensual, dia(2024, 5, 20), bd), 0.001);
		assertEquals(10, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(mensual, dia(2024, 5, 14), bd), 0.001);
		// The week of Wednesday 22 May runs Sunday 19 to Saturday 25 and holds the 5, 7, 9 and
		// Empresa's 3. Only the 5 counts. The yearly budget with no account filter sums Casa's
		// 10+20+5+40+80 = 155. The two-month budget adds all five Comida amounts, 10+20+40+80+3 =
		// 153. The quarterly one on Casa sums 10+20+40+80 = 150.
		assertEquals(100, Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(mensual, dia(2024, 5, 20), bd), 0.001);
		// Semana de domingo a sábado, todas las categorías: sin el ingreso ni la transferencia
		assertEquals(5, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(presupuesto(casa, 0, "-1", casa, ""), dia(2024, 5, 22), bd), 0.001);
		// Anual, y sin filtro de cuentas cuenta la del presupuesto
		assertEquals(155, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(presupuesto(casa, 2, "-1", "", ""), dia(2024, 3, 1), bd), 0.001);
		// Bimestral (mayo y junio) con las dos cuentas
		assertEquals(153, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(presupuesto(casa, 4, comida, casa + "," + empresa, ""), dia(2024, 6, 10), bd), 0.001);
		// Trimestral (abril a junio) con una cuenta
		assertEquals(150, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(presupuesto(casa, 5, comida, casa, ""), dia(2024, 6, 10), bd), 0.001);
		// Sin fin: todo lo gastado, y su máximo no se acumula
		String sin_fin = presupuesto(casa, 3, comida, casa, "2024-01-01");
		// A type 3 budget counts all of Casa's Comida spending, 150, whatever the date passed. Its
		// limit stays 100 even with an accumulation start.
		assertEquals(150, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(sin_fin, dia(2020, 1, 1), bd), 0.001);
		assertEquals(100, Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(sin_fin, dia(2024, 6, 20), bd), 0.001);
		// Acumulado desde el 20 de abril: tres periodos (15/4, 15/5, 15/6) menos lo gastado en los dos primeros
		String acumulado = presupuesto(casa, 1, comida, casa, "2024-04-20");
		// Monthly from 20 April: on 20 June the current period holds only the 80. Three periods of
		// 100 give 300, minus the 10 and 20 + 40 spent in the first two, which is 300 − 70 = 230.
		assertEquals(80, Mis_funciones.PRESUPUESTO_Calcular_gastado_total(acumulado, dia(2024, 6, 20), bd), 0.001);
		assertEquals(300 - 70, Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(acumulado, dia(2024, 6, 20), bd), 0.001);
		// On 1 May, the first period is still current, so nothing has accumulated and the limit
		// stays 100.
		assertEquals(100, Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(acumulado, dia(2024, 5, 1), bd), 0.001);
		// Closes the database handle opened for the direct calls and sets the shared start day
		// back to 1.
		bd.close();
		Variables_globales.DIA_MES_START = 1;
	}

	/**
	 * A savings goal is added, its progress is checked against income minus expenses in the
	 * period, its target is edited, and it is deleted.
	 */
	@Test
	public void objetivoAltaProgresoEdicionYBorrado() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		// 500 of Salario with type "1" and 200 of Comida with type "0", both today. The goal's
		// progress is expected to be 500 − 200 = 300.
		Datos.movimiento(cuenta, Datos.idCategoria(cuenta, "Salario"), "500", Datos.dia(0), "1", "", "", null);
		Datos.movimiento(cuenta, Datos.idCategoria(cuenta, "Comida"), "200", Datos.dia(0), "0", "", "", null);
		ActivityController<Objetivos_admin> adm = Pantallas.controlador(Objetivos_admin.class, Pantallas.intent(Objetivos_admin.class));
		assertEquals(View.VISIBLE, adm.get().findViewById(R.id.Objetivos_admin_info_text).getVisibility());
		Pantallas.pulsar(adm.get(), R.id.Objetivos_admin_boton_anadir_presupuesto);
		ActivityController<? extends Activity> alta = Pantallas.siguienteControlada(adm.get());
		Activity a = alta.get();
		// The account filter on a new goal defaults to "Casa".
		assertEquals("Casa", Pantallas.texto(a, R.id.Objetivos_anadir_textView_filtros_cuentas));
		Pantallas.pulsar(a, R.id.Objetivos_anadir_boton_validar);
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(a, R.id.Objetivos_anadir_nombre, "Viaje");
		Pantallas.escribir(a, R.id.Objetivos_anadir_importe_objetivo, "1200");

		// Periodo: del día 1 de este mes a un año después
		Pantallas.pulsar(a, R.id.Objetivos_anadir_boton_editar_fecha);
		// The period runs from day 1 of this month to day 1 of the same month next year, which
		// includes both of today's movements. `Calendar` months start at 0, so 1 is added.
		Calendar ini = Calendar.getInstance();
		Pantallas.fijarPeriodo(Pantallas.siguiente(a), ini.get(Calendar.YEAR), ini.get(Calendar.MONTH) + 1, 1, ini.get(Calendar.YEAR) + 1, ini.get(Calendar.MONTH) + 1, 1);
		Pantallas.volver(alta);
		Pantallas.pulsar(a, R.id.Objetivos_anadir_boton_validar);
		Pantallas.volver(adm);

		// Progreso: 500 de ingresos - 200 de gastos = 300 de 1200
		GridView grid = adm.get().findViewById(R.id.Objetivos_admin_grid);
		// One row is shown: 300 of 1200 is 25%, and the detail column joins the rounded amounts
		// with " / ".
		assertEquals(1, grid.getCount());
		View fila = Pantallas.fila(grid, 0);
		assertEquals("Viaje", Pantallas.texto(fila, R.id.Objetivos_admin_grid_colNombre));
		assertEquals("25%", Pantallas.texto(fila, R.id.Objetivos_admin_grid_colTotal));
		assertEquals(Pantallas.redondeado(300) + " / " + Pantallas.redondeado(1200) + Pantallas.preferencia("moneda"), Pantallas.texto(fila, R.id.Objetivos_admin_grid_colDetalleTotal));

		// Editar desde la lista: objetivo 600
		grid.performItemClick(fila, 0, 0);
		// Clicking the row opens the goal's edit screen with its name loaded. Lowering the target
		// to 600 makes 300/600 = 50%.
		a = Pantallas.siguiente(adm.get());
		assertEquals("Viaje", Pantallas.texto(a, R.id.Objetivos_anadir_nombre));
		Pantallas.escribir(a, R.id.Objetivos_anadir_importe_objetivo, "600");
		Pantallas.pulsar(a, R.id.Objetivos_anadir_boton_validar);
		Pantallas.volver(adm);
		assertEquals("50%", Pantallas.texto(Pantallas.fila((GridView) adm.get().findViewById(R.id.Objetivos_admin_grid), 0), R.id.Objetivos_admin_grid_colTotal));

		// Borrar
		a = Pantallas.controlador(Objetivos_anadir.class, Pantallas.intent(Objetivos_anadir.class).putExtra("ID_OBJ_EDITAR", Datos.valor("SELECT _id FROM OBJETIVOS"))).get();
		// The edit screen is opened directly with the stored goal's id in "ID_OBJ_EDITAR". After
		// the confirmed delete, the admin list shows its empty hint again.
		Pantallas.pulsar(a, R.id.Objetivos_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		Pantallas.volver(adm);
		assertEquals(View.VISIBLE, adm.get().findViewById(R.id.Objetivos_admin_info_text).getVisibility());
	}
}
