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

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deudas: alta, edición, borrado, repetición, lista con totales por deudor y pagos (trabajo 25). */
@RunWith(RobolectricTestRunner.class)
public class DeudasTest {

	private String cuenta;

	/** Rellena y guarda la pantalla de deuda abierta; "me_deben" pulsa el botón de tipo. */
	private void rellenarYGuardar(Activity e, String deudor, String importe, boolean me_deben) {
		Pantallas.escribir(e, R.id.Deudas_anadir_autocomplete_deutor, deudor);
		Pantallas.escribir(e, R.id.Deudas_anadir_edit_importe, importe);
		if (me_deben) Pantallas.pulsar(e, R.id.Deudas_anadir_boton_tipo_deuda);
		AyudaCD.elegirCategoria((Spinner) e.findViewById(R.id.Deudas_anadir_spinner_categoria), cuenta, "Ocio");
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
	}

	private void nuevaDeuda(ActivityController<Deudas_admin> adm, String deudor, String importe, boolean me_deben) throws Exception {
		Pantallas.pulsar(adm.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		rellenarYGuardar(AyudaCD.siguiente(adm.get()).get(), deudor, importe, me_deben);
		AyudaCD.volver(adm);
	}

	/** Toca la fila i de la lista de deudas y devuelve el diálogo de detalle. */
	private AlertDialog detalle(ActivityController<Deudas_admin> adm, int i) {
		LinearLayout filas = adm.get().findViewById(R.id.deudas_admin_layout);
		Pantallas.pulsar(filas.getChildAt(i));
		return (AlertDialog) Pantallas.dialogo();
	}

	@Test
	public void altaEdicionBorradoYTotalesPorDeudor() throws Exception {
		cuenta = AyudaCD.cuentaAbierta();
		ActivityController<Deudas_admin> adm = AyudaCD.controlador(Deudas_admin.class, AyudaCD.intent(Deudas_admin.class));

		Pantallas.pulsar(adm.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		Activity e = AyudaCD.siguiente(adm.get()).get();
		assertEquals(Deudas_editar.class, e.getClass());
		AyudaCD.elegirCategoria((Spinner) e.findViewById(R.id.Deudas_anadir_spinner_categoria), cuenta, "Ocio");
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		assertEquals(AyudaCD.cadena(R.string.GENERAL_Faltan_datos), AyudaCD.toast());
		rellenarYGuardar(e, "Ana", "100", false);
		assertEquals(Deudas_admin.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertEquals("POR_HACER", AyudaCD.valor("SELECT op_dato1_str FROM OPCIONS WHERE op_tipus='ULT_INSERCION'"));
		AyudaCD.volver(adm);
		nuevaDeuda(adm, "Ana", "30", true);
		nuevaDeuda(adm, "Luis", "50", true);

		LinearLayout filas = adm.get().findViewById(R.id.deudas_admin_layout);
		assertEquals(3, filas.getChildCount());
		assertEquals(AyudaCD.dinero(80), AyudaCD.texto(adm.get(), R.id.Deudas_admin_total_me_deben));
		assertEquals(AyudaCD.dinero(100), AyudaCD.texto(adm.get(), R.id.Deudas_admin_total_a_pagar));
		assertEquals(AyudaCD.dinero(-20), AyudaCD.texto(adm.get(), R.id.Deudas_admin_total_diff));
		// Las dos de Ana van juntas y la segunda lleva su subtotal
		assertEquals("2", AyudaCD.texto(filas.getChildAt(1), R.id.Deudas_admin_grid_colSubTotal_cantidad_deudas));
		assertEquals(AyudaCD.dinero(-70), AyudaCD.texto(filas.getChildAt(1), R.id.Deudas_admin_grid_colSubTotal_total));
		assertTrue(filas.getChildAt(1).findViewById(R.id.Deudas_admin_layout_subtotales).getVisibility() == android.view.View.VISIBLE);

		// Editar la de Luis desde su detalle
		AlertDialog d = detalle(adm, 2);
		assertEquals("Luis", ((android.widget.TextView) d.findViewById(R.id.CustomDialog_opciones_deudas_admin_nombre)).getText().toString());
		Pantallas.pulsar(d.findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_editar));
		e = AyudaCD.siguiente(adm.get()).get();
		assertEquals("Luis", AyudaCD.texto(e, R.id.Deudas_anadir_autocomplete_deutor));
		Pantallas.escribir(e, R.id.Deudas_anadir_edit_importe, "60");
		AyudaCD.elegirCategoria((Spinner) e.findViewById(R.id.Deudas_anadir_spinner_categoria), cuenta, "Ocio");
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		assertEquals(AyudaCD.cadena(R.string.Moviments_anadir_modificacion_correcta), AyudaCD.toast());
		AyudaCD.volver(adm);
		assertEquals(AyudaCD.dinero(90), AyudaCD.texto(adm.get(), R.id.Deudas_admin_total_me_deben));

		// Borrar la de 30 de Ana
		d = detalle(adm, 1);
		Pantallas.pulsar(d.findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_editar));
		e = AyudaCD.siguiente(adm.get()).get();
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		AyudaCD.volver(adm);
		assertEquals(2, ((LinearLayout) adm.get().findViewById(R.id.deudas_admin_layout)).getChildCount());
		assertEquals(AyudaCD.dinero(60), AyudaCD.texto(adm.get(), R.id.Deudas_admin_total_me_deben));
		assertEquals("0", AyudaCD.valor("SELECT count(*) FROM DEUDAS WHERE de_cantidad=30"));
	}

	@Test
	public void pagosMarcanYDesmarcanPagadaYUnPagoPasaAMovimiento() throws Exception {
		cuenta = AyudaCD.cuentaAbierta();
		ActivityController<Deudas_admin> adm = AyudaCD.controlador(Deudas_admin.class, AyudaCD.intent(Deudas_admin.class));
		nuevaDeuda(adm, "Ana", "100", false);

		// Primer pago de 60, sin movimiento
		Pantallas.pulsar(detalle(adm, 0).findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_anadir_pago));
		Activity p = AyudaCD.siguiente(adm.get()).get();
		Pantallas.escribir(p, R.id.Deudas_anadir_pago_edit_importe, "60");
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0 60.0", AyudaCD.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
		AyudaCD.volver(adm);

		// Segundo pago de 40 con "pagar todo", y se anota como movimiento
		Pantallas.pulsar(detalle(adm, 0).findViewById(R.id.CustomDialog_opciones_deudas_admin_boton_anadir_pago));
		p = AyudaCD.siguiente(adm.get()).get();
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_imagen_pagar_todo);
		assertEquals("40.0", AyudaCD.texto(p, R.id.Deudas_anadir_pago_edit_importe));
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		assertEquals("1 100.0", AyudaCD.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		Activity m = AyudaCD.siguiente(p).get();
		assertEquals(Moviments_anadir.class, m.getClass());
		assertEquals("40.0", AyudaCD.texto(m, R.id.Moviments_anadir_edit_importe));
		Pantallas.pulsar(m, R.id.Moviments_anadir_boton_validar_modificacion);
		Pantallas.pulsar(m, R.id.Moviments_anadir_boton_validar_modificacion);
		for (int i = 0; i < 5; i++) Pantallas.esperar();
		assertEquals("40.0|Deuda de Ana|0|" + AyudaCD.idCategoria(cuenta, "Ocio"),
				AyudaCD.valor("SELECT mov_cantidad||'|'||mov_nombre||'|'||mov_tipo_mov||'|'||mov_categoria FROM MOVIMENTS"));

		// Pagada, solo sale con "mostrar finalizadas"; al borrar el pago de 40 vuelve a estar pendiente
		AyudaCD.volver(adm);
		assertEquals(0, ((LinearLayout) adm.get().findViewById(R.id.deudas_admin_layout)).getChildCount());
		Pantallas.pulsar(adm.get(), R.id.Deudas_admin_check_mostrar_finalizadas);
		assertEquals(AyudaCD.cadena(R.string.Deudas_anadir_pagada), AyudaCD.texto(((LinearLayout) adm.get().findViewById(R.id.deudas_admin_layout)).getChildAt(0), R.id.Deudas_admin_grid_colCantidad_grande));
		AlertDialog d = detalle(adm, 0);
		LinearLayout pagos = d.findViewById(R.id.Customdialog_opciones_deudas_admin_ult_pagos);
		assertEquals(2, pagos.getChildCount());
		int fila40 = AyudaCD.texto(pagos.getChildAt(0), R.id.Deudas_admin_grid_ult_pagos_colCantidad).startsWith(Mis_funciones.Redondear_visual(40, Variables_globales.CANTIDAD_DECIMALES)) ? 0 : 1;
		Pantallas.pulsar(pagos.getChildAt(fila40));
		p = AyudaCD.siguiente(adm.get()).get();
		Pantallas.pulsar(p, R.id.Deudas_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0 60.0", AyudaCD.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));

		// Editar el de 60 a 100 la vuelve a dejar pagada
		AyudaCD.volver(adm);
		pagos = detalle(adm, 0).findViewById(R.id.Customdialog_opciones_deudas_admin_ult_pagos);
		Pantallas.pulsar(pagos.getChildAt(0));
		p = AyudaCD.siguiente(adm.get()).get();
		Pantallas.escribir(p, R.id.Deudas_anadir_pago_edit_importe, "100");
		Pantallas.pulsar(p, R.id.Deudas_anadir_pago_boton_validar);
		assertEquals("1 100.0", AyudaCD.valor("SELECT de_estado||' '||de_cantidad_pagada FROM DEUDAS"));
	}

	/** Tras abrir el calendario de vencimiento, la fecha elegida en el de la deuda va a la fecha de la deuda. */
	@Test
	public void cadaCalendarioGuardaEnSuFecha() throws Exception {
		cuenta = AyudaCD.cuentaAbierta();
		Activity e = AyudaCD.controlador(Deudas_editar.class, AyudaCD.intent(Deudas_editar.class)).get();
		int ano = Calendar.getInstance().get(Calendar.YEAR);
		AyudaCD.tocar(e.findViewById(R.id.Deudas_anadir_edit_fecha_deuda));
		AyudaCD.elegirFecha(ano - 1, 3, 10);
		AyudaCD.tocar(e.findViewById(R.id.Deudas_anadir_edit_fecha_vencimiento));
		AyudaCD.elegirFecha(ano + 2, 1, 20);
		AyudaCD.tocar(e.findViewById(R.id.Deudas_anadir_edit_fecha_deuda));
		AyudaCD.elegirFecha(ano - 1, 5, 15);
		rellenarYGuardar(e, "Ana", "100", false);
		assertEquals((ano - 1) + "-05-15|" + (ano + 2) + "-01-20|1|0,0,0,0",
				AyudaCD.valor("SELECT de_fecha||'|'||de_fecha_expiracion||'|'||de_notificar||'|'||de_notificados FROM DEUDAS"));
	}

	@Test
	public void deudaRepetibleYQuitarLaRepeticion() throws Exception {
		cuenta = AyudaCD.cuentaAbierta();
		Activity e = AyudaCD.controlador(Deudas_editar.class, AyudaCD.intent(Deudas_editar.class)).get();
		Pantallas.pulsar(e, R.id.Deudas_anadir_radio_se_repite);
		Pantallas.escribir(e, R.id.Deudas_anadir_repetible_valor, "");
		rellenarYGuardar(e, "Casero", "500", false);
		assertEquals(AyudaCD.cadena(R.string.GENERAL_Faltan_datos), AyudaCD.toast());
		assertEquals("0", AyudaCD.valor("SELECT count(*) FROM DEUDAS"));

		Pantallas.escribir(e, R.id.Deudas_anadir_repetible_valor, "2");
		((Spinner) e.findViewById(R.id.Deudas_anadir_spinner_repetible_periodo)).setSelection(2);
		Pantallas.esperar();
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		String id_rep = AyudaCD.valor("SELECT de_id_repeticion FROM DEUDAS");
		assertEquals("2.0|2|" + AyudaCD.hoyMas(Calendar.MONTH, 2),
				AyudaCD.valor("SELECT rep_valor||'|'||rep_periodo||'|'||rep_proxima_rep FROM REPETICIONES WHERE _id=?", id_rep));

		e = AyudaCD.controlador(Deudas_editar.class, AyudaCD.intent(Deudas_editar.class).putExtra("ID_DEUDA_EDITAR", AyudaCD.valor("SELECT _id FROM DEUDAS"))).get();
		assertTrue(((android.widget.RadioButton) e.findViewById(R.id.Deudas_anadir_radio_se_repite)).isChecked());
		Pantallas.pulsar(e, R.id.Deudas_anadir_radio_no_se_repite);
		AyudaCD.elegirCategoria((Spinner) e.findViewById(R.id.Deudas_anadir_spinner_categoria), cuenta, "Ocio");
		Pantallas.pulsar(e, R.id.Deudas_anadir_boton_validar);
		assertNull(AyudaCD.valor("SELECT _id FROM REPETICIONES WHERE _id=?", id_rep));
		assertEquals("-1", AyudaCD.valor("SELECT de_id_repeticion FROM DEUDAS"));
	}
}
