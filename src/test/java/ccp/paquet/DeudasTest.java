/*
 * Exercises the debt screens under Robolectric: creating, editing and deleting debts from the
 * list, the per-debtor subtotals and overall totals, partial and full payments, and repeating
 * debts. Each test opens an account with Pantallas.cuentaAbierta and stores its id in the cuenta
 * field, which rellenarYGuardar reads to look up the Ocio category. Debts are created either
 * through the list screen (nuevaDeuda, which returns to the list afterwards) or directly with
 * Datos.deuda. Results are checked on screen and by querying DEUDAS, DEUDA_PAGOS, MOVIMENTS and
 * REPETICIONES through Datos.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Spinner;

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

/** Deudas: alta, edición, borrado, repetición, lista con totales por deudor y pagos. */
@RunWith(RobolectricTestRunner.class)
public class DeudasTest {

	/**
	 * Set at the start of every test, before any helper runs; rellenarYGuardar needs it to find
	 * the Ocio category.
	 */
	private String cuenta;

	/** Rellena y guarda la pantalla de deuda abierta; "me_deben" pulsa el botón de tipo. */
	private void rellenarYGuardar(Activity e, String deudor, String importe, boolean me_deben) {
		Pantallas.escribir(e, R.id.Deudas_anadir_autocomplete_deutor, deudor);
		Pantallas.escribir(e, R.id.Deudas_anadir_edit_importe, importe);
		// Without this tap the debt is saved as one the user owes; with it, the debt is owed to
		// the user, as the totals below confirm.
		if (me_deben) Pantallas.pulsar(e, R.id.Deudas_anadir_boton_tipo_deuda);
		// The category is chosen on every save, including edits, before the validate button is
		// pressed.
		Pantallas.elegir(e, R.id.Deudas_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Ocio"));
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
	}

	/**
	 * Runs the add screen from the list and then returns to it, so adm shows the new debt for the
	 * next step.
	 */
	private void nuevaDeuda(ActivityController<Deudas_admin> adm, String deudor, String importe, boolean me_deben) throws Exception {
		Pantallas.pulsar(adm.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		rellenarYGuardar(Pantallas.siguiente(adm.get()), deudor, importe, me_deben);
		Pantallas.volver(adm);
	}

	/** Toca la fila i de la lista de deudas y devuelve el diálogo de detalle. */
	private AlertDialog detalle(ActivityController<Deudas_admin> adm, int i) {
		// Debt rows are the children of deudas_admin_layout in display order, and i is the child
		// index; tapping a row opens the detail dialog that Pantallas.dialogo returns.
		LinearLayout filas = adm.get().findViewById(R.id.deudas_admin_layout);
		Pantallas.pulsar(filas.getChildAt(i));
		return (AlertDialog) Pantallas.dialogo();
	}

	@Test
	public void altaEdicionBorradoYTotalesPorDeudor() throws Exception {
		cuenta = Pantallas.cuentaAbierta();
		ActivityController<Deudas_admin> adm = Pantallas.controlador(Deudas_admin.class, Pantallas.intent(Deudas_admin.class));

		Pantallas.pulsar(adm.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		Activity e = Pantallas.siguiente(adm.get());
		// The add button opens Deudas_editar, the same screen that is used for editing.
		assertEquals(Deudas_editar.class, e.getClass());
		Pantallas.elegir(e, R.id.Deudas_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Ocio"));
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		// Only the category is set, so saving fails with the missing-data toast, and the same
		// screen is filled in properly next.
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		rellenarYGuardar(e, "Ana", "100", false);
		assertEquals(Deudas_admin.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		// A successful save starts Deudas_admin and records POR_HACER in the ULT_INSERCION option.
		assertEquals("POR_HACER", Datos.valor("SELECT op_dato1_str FROM OPCIONS WHERE op_tipus='ULT_INSERCION'"));
		Pantallas.volver(adm);
		nuevaDeuda(adm, "Ana", "30", true);
		nuevaDeuda(adm, "Luis", "50", true);

		LinearLayout filas = adm.get().findViewById(R.id.deudas_admin_layout);
		// Three debts: Ana 100 owed by the user, Ana 30 and Luis 50 owed to the user.
		assertEquals(3, filas.getChildCount());
		// Owed to the user is 30+50 = 80, owed by the user is 100, and the difference is 80-100 =
		// -20.
		assertEquals(Pantallas.dinero(80), Pantallas.texto(adm.get(), R.id.Deudas_admin_total_me_deben));
		assertEquals(Pantallas.dinero(100), Pantallas.texto(adm.get(), R.id.Deudas_admin_total_a_pagar));
		assertEquals(Pantallas.dinero(-20), Pantallas.texto(adm.get(), R.id.Deudas_admin_total_diff));
		// Las dos de Ana van juntas y la segunda lleva su subtotal
		assertEquals("2", Pantallas.texto(filas.getChildAt(1), R.id.Deudas_admin_grid_colSubTotal_cantidad_deudas));
		// Ana's two debts are grouped, and her second row shows a count of 2 and a subtotal of
		// 30-100 = -70 in a visible subtotal block.
		assertEquals(Pantallas.dinero(-70), Pantallas.texto(filas.getChildAt(1), R.id.Deudas_admin_grid_colSubTotal_total));
		assertTrue(filas.getChildAt(1).findViewById(R.id.Deudas_admin_layout_subtotales).getVisibility() == android.view.View.VISIBLE);

		// Editar la de Luis desde su detalle
		AlertDialog d = detalle(adm, 2);
		assertEquals("Luis", Pantallas.texto(d, R.id.CustomDialog_opciones_deudas_admin_nombre));
		Pantallas.pulsar(d.findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_editar));
		e = Pantallas.siguiente(adm.get());
		assertEquals("Luis", Pantallas.texto(e, R.id.Deudas_anadir_autocomplete_deutor));
		Pantallas.escribir(e, R.id.Deudas_anadir_edit_importe, "60");
		Pantallas.elegir(e, R.id.Deudas_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Ocio"));
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		assertEquals(ctx().getString(R.string.Moviments_anadir_modificacion_correcta), ShadowToast.getTextOfLatestToast());
		Pantallas.volver(adm);
		// Raising Luis to 60 makes the amount owed to the user 30+60 = 90.
		assertEquals(Pantallas.dinero(90), Pantallas.texto(adm.get(), R.id.Deudas_admin_total_me_deben));

		// Borrar la de 30 de Ana
		d = detalle(adm, 1);
		// Row index 1 is Ana's 30 debt, the second of her group, which is edited here only to
		// reach its delete button.
		Pantallas.pulsar(d.findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_editar));
		e = Pantallas.siguiente(adm.get());
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		Pantallas.volver(adm);
		assertEquals(2, ((LinearLayout) adm.get().findViewById(R.id.deudas_admin_layout)).getChildCount());
		// Only Luis's 60 is still owed to the user, and no DEUDAS row with amount 30 remains.
		assertEquals(Pantallas.dinero(60), Pantallas.texto(adm.get(), R.id.Deudas_admin_total_me_deben));
		assertEquals("0", Datos.valor("SELECT count(*) FROM DEUDAS WHERE de_cantidad=30"));
	}

	@Test
	public void pagosMarcanYDesmarcanPagadaYUnPagoPasaAMovimiento() throws Exception {
		cuenta = Pantallas.cuentaAbierta();
		ActivityController<Deudas_admin> adm = Pantallas.controlador(Deudas_admin.class, Pantallas.intent(Deudas_admin.class));
		// A single debt of 100 that the user owes to Ana.
		nuevaDeuda(adm, "Ana", "100", false);

		// Primer pago de 60, sin movimiento
		Pantallas.pulsar(detalle(adm, 0).findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_anadir_pago));
		Activity p = Pantallas.siguiente(adm.get());
		Pantallas.escribir(p, R.id.Deudas_anadir_pago_edit_importe, "60");
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		// After a payment is saved, a dialog offers to record it as a movement; the negative
		// button declines, leaving state 0 (pending) with 60 paid.
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0 60.0", Datos.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
		Pantallas.volver(adm);

		// Segundo pago de 40 con "pagar todo", y se anota como movimiento
		Pantallas.pulsar(detalle(adm, 0).findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_anadir_pago));
		p = Pantallas.siguiente(adm.get());
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_imagen_pagar_todo);
		assertEquals("40.0", Pantallas.texto(p, R.id.Deudas_anadir_pago_edit_importe));
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		// The debt is already paid (state 1, 100 paid) once the payment is validated, before the
		// movement question is answered.
		assertEquals("1 100.0", Datos.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		// Accepting opens Moviments_anadir with the 40 already filled in.
		Activity m = Pantallas.siguiente(p);
		assertEquals(Moviments_anadir.class, m.getClass());
		assertEquals("40.0", Pantallas.texto(m, R.id.Moviments_anadir_edit_importe));
		Pantallas.pulsar(m, R.id.Moviments_anadir_boton_validar_modificacion);
		Pantallas.pulsar(m, R.id.Moviments_anadir_boton_validar_modificacion);
		for (int i = 0; i < 5; i++) Pantallas.esperar();
		// The resulting movement has amount 40, the name Deuda de Ana, type 0 (expense) and the
		// same Ocio category as the debt.
		assertEquals("40.0|Deuda de Ana|0|" + Datos.idCategoria(cuenta, "Ocio"),
				Datos.valor("SELECT mov_cantidad||'|'||mov_nombre||'|'||mov_tipo_mov||'|'||mov_categoria FROM MOVIMENTS"));

		// Pagada, solo sale con "mostrar finalizadas"; al borrar el pago de 40 vuelve a estar pendiente
		Pantallas.volver(adm);
		// A paid debt is hidden from the default list, which therefore has no rows.
		assertEquals(0, ((LinearLayout) adm.get().findViewById(R.id.deudas_admin_layout)).getChildCount());
		Pantallas.pulsar(adm.get(), R.id.Deudas_admin_check_mostrar_finalizadas);
		// When finished debts are shown, the paid one displays the paid label in its large amount
		// column.
		assertEquals(ctx().getString(R.string.Deudas_anadir_pagada), Pantallas.texto(((LinearLayout) adm.get().findViewById(R.id.deudas_admin_layout)).getChildAt(0), R.id.Deudas_admin_grid_colCantidad_grande));
		AlertDialog d = detalle(adm, 0);
		LinearLayout pagos = d.findViewById(R.id.Customdialog_opciones_deudas_admin_ult_pagos);
		assertEquals(2, pagos.getChildCount());
		// The order of the payments is not fixed by the test, so the 40 payment is found by its
		// amount formatted with the app's decimal count.
		int fila40 = Pantallas.texto(pagos.getChildAt(0), R.id.Deudas_admin_grid_ult_pagos_colCantidad).startsWith(Mis_funciones.Redondear_visual(40, Variables_globales.CANTIDAD_DECIMALES)) ? 0 : 1;
		Pantallas.pulsar(pagos.getChildAt(fila40));
		p = Pantallas.siguiente(adm.get());
		Pantallas.pulsar(p, R.id.Deudas_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		// Without the 40 payment, the debt is back to pending with 60 paid.
		assertEquals("0 60.0", Datos.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));

		// Editar el de 60 a 100 la vuelve a dejar pagada
		Pantallas.volver(adm);
		// Only the 60 payment is left, so it is child 0 of the payments list.
		pagos = detalle(adm, 0).findViewById(R.id.Customdialog_opciones_deudas_admin_ult_pagos);
		Pantallas.pulsar(pagos.getChildAt(0));
		p = Pantallas.siguiente(adm.get());
		Pantallas.escribir(p, R.id.Deudas_anadir_pago_edit_importe, "100");
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		// Editing 60 to 100 covers the whole debt and marks it paid again.
		assertEquals("1 100.0", Datos.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
	}

	/** "Pagar todo" al editar el único pago pone la deuda entera (el pago editado se reemplaza al guardar). */
	@Test
	public void pagarTodoAlEditarUnPagoLaDejaPagada() throws Exception {
		cuenta = Pantallas.cuentaAbierta();
		// A debt of 100 owed by the user, created directly with default priority, no expiry,
		// notifying off, no repetition and today's date.
		String id = Datos.deuda(cuenta, "0", "Ana", "100", null, null, Datos.idCategoria(cuenta, "Ocio"), "0", "-1", null);
		Activity p = Pantallas.abrir(Deudas_anadir_pago.class, Pantallas.intent(Deudas_anadir_pago.class).putExtra("ID_DEUDA_ANADIR_PAGO", id));
		Pantallas.escribir(p, R.id.Deudas_anadir_pago_edit_importe, "60");
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_NEGATIVE);
		// Reopened with ID_PAGO_MOD, so the screen edits the 60 payment instead of adding a new
		// one.
		p = Pantallas.abrir(Deudas_anadir_pago.class, Pantallas.intent(Deudas_anadir_pago.class).putExtra("ID_DEUDA_ANADIR_PAGO", id)
				.putExtra("ID_PAGO_MOD", Datos.valor("SELECT _id FROM DEUDA_PAGOS")));
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_imagen_pagar_todo);
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		assertEquals("1 100.0", Datos.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
	}

	/** Tras abrir el calendario de vencimiento, la fecha elegida en el de la deuda va a la fecha de la deuda. */
	@Test
	public void cadaCalendarioGuardaEnSuFecha() throws Exception {
		cuenta = Pantallas.cuentaAbierta();
		Activity e = Pantallas.controlador(Deudas_editar.class, Pantallas.intent(Deudas_editar.class)).get();
		// The debt date is picked, then the expiry, then the debt date again; only the last
		// debt-date pick, the 15th of month 5 of last year, must end up in de_fecha.
		int ano = Calendar.getInstance().get(Calendar.YEAR);
		Pantallas.tocar(e.findViewById(R.id.Deudas_anadir_edit_fecha_deuda));
		Pantallas.elegirFecha(ano - 1, 3, 10);
		Pantallas.tocar(e.findViewById(R.id.Deudas_anadir_edit_fecha_vencimiento));
		Pantallas.elegirFecha(ano + 2, 1, 20);
		Pantallas.tocar(e.findViewById(R.id.Deudas_anadir_edit_fecha_deuda));
		Pantallas.elegirFecha(ano - 1, 5, 15);
		rellenarYGuardar(e, "Ana", "100", false);
		// The expiry two years ahead is stored alongside notifying set to 1 and none of the four
		// notified flags set yet.
		assertEquals((ano - 1) + "-05-15|" + (ano + 2) + "-01-20|1|0,0,0,0",
				Datos.valor("SELECT de_fecha||'|'||de_fecha_expiracion||'|'||de_notificar||'|'||de_notificados FROM DEUDAS"));
	}

	@Test
	public void deudaRepetibleYQuitarLaRepeticion() throws Exception {
		cuenta = Pantallas.cuentaAbierta();
		Activity e = Pantallas.controlador(Deudas_editar.class, Pantallas.intent(Deudas_editar.class)).get();
		// Choosing to repeat while leaving the interval empty must block the save and leave DEUDAS
		// empty.
		Pantallas.pulsar(e, R.id.Deudas_anadir_radio_se_repite);
		Pantallas.escribir(e, R.id.Deudas_anadir_repetible_valor, "");
		rellenarYGuardar(e, "Casero", "500", false);
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertEquals("0", Datos.valor("SELECT count(*) FROM DEUDAS"));

		Pantallas.escribir(e, R.id.Deudas_anadir_repetible_valor, "2");
		((Spinner) e.findViewById(R.id.Deudas_anadir_spinner_repetible_periodo)).setSelection(2);
		// The period spinner was set to position 2 on the line before; the saved rep_periodo of 2
		// matches it.
		Pantallas.esperar();
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		String id_rep = Datos.valor("SELECT de_id_repeticion FROM DEUDAS");
		// The repetition is stored with value 2.0, period 2 and a next date two months from today,
		// computed with Datos.hoyMas in the same time zone.
		assertEquals("2.0|2|" + Datos.hoyMas(Calendar.MONTH, 2),
				Datos.valor("SELECT rep_valor||'|'||rep_periodo||'|'||rep_proxima_rep FROM REPETICIONES WHERE _id=?", id_rep));

		e = Pantallas.controlador(Deudas_editar.class, Pantallas.intent(Deudas_editar.class).putExtra("ID_DEUDA_EDITAR", Datos.valor("SELECT _id FROM DEUDAS"))).get();
		// Reopening the saved debt shows the repeat option checked.
		assertTrue(((android.widget.RadioButton) e.findViewById(R.id.Deudas_anadir_radio_se_repite)).isChecked());
		Pantallas.pulsar(e, R.id.Deudas_anadir_radio_no_se_repite);
		Pantallas.elegir(e, R.id.Deudas_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Ocio"));
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		// Switching to no repetition and saving deletes the REPETICIONES row and sets the debt's
		// repetition id to -1.
		assertNull(Datos.valor("SELECT _id FROM REPETICIONES WHERE _id=?", id_rep));
		assertEquals("-1", Datos.valor("SELECT de_id_repeticion FROM DEUDAS"));
	}
}
