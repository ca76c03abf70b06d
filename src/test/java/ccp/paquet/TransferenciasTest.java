package ccp.paquet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transferencia entre dos cuentas propias. */
@RunWith(RobolectricTestRunner.class)
public class TransferenciasTest {

	/**
	 * De Casa a Banco: un gasto en Casa y un ingreso en Banco, enlazados y visibles en cada cuenta. Sin importe no se
	 * guarda. Con coma decimal (es-ES), 25,50 se guarda como el número 25.5 en los dos lados, con la fecha elegida.
	 */
	@Test
	public void transferenciaEntreCuentas() throws Exception {
		Locale antes = Locale.getDefault();
		Locale.setDefault(new Locale("es", "ES"));
		try {
			transferir();
		} finally {
			Locale.setDefault(antes);
		}
	}

	private void transferir() throws Exception {
		Activity transf = abrirTransferencia(dosCuentasAbiertas());
		String[] ids = {Datos.idCuenta("Casa"), Datos.idCuenta("Banco")};

		Pantallas.escribir(transf, R.id.Moviments_transferencia_anadir_edit_importe, "");
		Pantallas.pulsar(transf, R.id.Moviments_transferencia_anadir_boton_validar);
		assertEquals(transf.getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertFalse(transf.isFinishing());

		assertEquals("Banco", Pantallas.texto(transf.findViewById(R.id.Moviments_transferencia_anadir_hacia_cuenta), R.id.Moviments_transferencia_anadir_spin_cuentas_colNombre));
		Pantallas.escribir(transf, R.id.Moviments_transferencia_anadir_edit_importe, "25,50");
		Pantallas.escribir(transf, R.id.Moviments_transferencia_anadir_edit_notas, "Ahorro");
		// Cada calendario lleva la fecha a su campo, también tras abrir el de la próxima repetición
		Calendar dia = Datos.calendario(Datos.dia(-1));
		Pantallas.tocar(transf.findViewById(R.id.Moviments_transferencia_anadir_edit_fecha));
		Pantallas.elegirFecha(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH) + 1, dia.get(Calendar.DAY_OF_MONTH));
		Pantallas.pulsar(transf, R.id.Moviments_transferencia_anadir_radio_se_repite);
		Pantallas.tocar(transf.findViewById(R.id.Moviments_transferencia_anadir_edit_fecha_repetible));
		Pantallas.elegirFecha(dia.get(Calendar.YEAR) + 2, 1, 1);
		Pantallas.pulsar(transf, R.id.Moviments_transferencia_anadir_radio_no_se_repite);
		dia.add(Calendar.DAY_OF_YEAR, 1);
		Pantallas.tocar(transf.findViewById(R.id.Moviments_transferencia_anadir_edit_fecha));
		Pantallas.elegirFecha(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH) + 1, dia.get(Calendar.DAY_OF_MONTH));
		Pantallas.pulsar(transf, R.id.Moviments_transferencia_anadir_boton_validar);
		assertTrue(transf.isFinishing());

		List<ContentValues> movs = Datos.movimientos("");
		assertEquals(2, movs.size());
		assertEquals("2", Datos.valor("SELECT COUNT(*) FROM MOVIMENTS WHERE typeof(mov_cantidad)='real'"));
		ContentValues gasto = movs.get(0), ingreso = movs.get(1);
		assertEquals(ids[0], gasto.getAsString("id_cuenta"));
		assertEquals("0", gasto.getAsString("mov_tipo_mov"));
		assertEquals("666777888-" + ids[0], gasto.getAsString("mov_categoria"));
		assertEquals("666777888-" + ids[0], gasto.getAsString("mov_id_forma_pago"));
		assertEquals(ids[1], gasto.getAsString("mov_trans_cuenta_ori_dest"));
		assertEquals(ids[1], ingreso.getAsString("id_cuenta"));
		assertEquals("1", ingreso.getAsString("mov_tipo_mov"));
		assertEquals("666777888-" + ids[1], ingreso.getAsString("mov_categoria"));
		assertEquals(ids[0], ingreso.getAsString("mov_trans_cuenta_ori_dest"));
		assertEquals(ingreso.getAsString("_id"), gasto.getAsString("mov_enlazado_con"));
		assertEquals(gasto.getAsString("_id"), ingreso.getAsString("mov_enlazado_con"));
		for (ContentValues m : movs) {
			assertEquals(Datos.dia(0), m.getAsString("mov_fecha"));
			assertEquals(25.5, m.getAsDouble("mov_cantidad"), 0);
			assertEquals("Ahorro", m.getAsString("mov_notas"));
			// Las listas cruzan el movimiento con su categoría y su forma de pago: existen las dos
			assertEquals("1", Datos.valor("SELECT COUNT(*) FROM MOVIMENTS m INNER JOIN CATEGORIES c ON c._id=m.mov_categoria"
					+ " INNER JOIN FORMA_DE_PAGO f ON f._id=m.mov_id_forma_pago WHERE m._id=?", m.getAsString("_id")));
		}

		// La transferencia vuelve a la lista de movimientos de Casa, donde aparece
		Activity lista = Pantallas.siguiente(transf);
		GridView grid = lista.findViewById(R.id.Moviments_admin_grid);
		assertEquals(1, grid.getCount());
		Cursor fila = (Cursor) grid.getItemAtPosition(0);
		assertEquals(transf.getString(R.string.Moviments_transferencia_transferencia_hacia) + " Banco", fila.getString(fila.getColumnIndex("mov_nombre")));

		// Al abrirla se ve como transferencia; al eliminarla se va también su pareja de Banco
		grid.performItemClick(null, 0, 0);
		Activity mov = Pantallas.siguiente(lista);
		assertEquals(View.VISIBLE, mov.findViewById(R.id.Moviments_anadir_tablerow_categoria_especial).getVisibility());
		assertEquals(transf.getString(R.string.Moviments_transferencia_transferencia_hacia) + " Banco",
				Pantallas.texto(mov, R.id.Moviments_anadir_cat_especial_campo2));
		Pantallas.pulsar(mov, R.id.Moviments_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Datos.movimientos("").size());
	}

	/** Hoy vale como próxima repetición: se guarda con esa fecha. */
	@Test
	public void repeticionDesdeHoy() throws Exception {
		Activity transf = abrirTransferencia(dosCuentasAbiertas());
		Pantallas.escribir(transf, R.id.Moviments_transferencia_anadir_edit_importe, "10");
		Pantallas.pulsar(transf, R.id.Moviments_transferencia_anadir_radio_se_repite);
		Calendar hoy = Calendar.getInstance();
		Pantallas.tocar(transf.findViewById(R.id.Moviments_transferencia_anadir_edit_fecha_repetible));
		Pantallas.elegirFecha(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.DAY_OF_MONTH));
		Pantallas.pulsar(transf, R.id.Moviments_transferencia_anadir_boton_validar);
		assertEquals(Datos.dia(0), Datos.valor("SELECT rep_proxima_rep FROM REPETICIONES"));
	}

	/** Crea Casa y Banco y abre las dos (así tienen su categoría y forma de pago de transferencia); devuelve el menú de Casa. */
	static Activity dosCuentasAbiertas() throws Exception {
		Activity comptes = Pantallas.abrir(ComptesActivity.class, Pantallas.intent(ComptesActivity.class));
		Pantallas.anadirCuenta(Pantallas.anadirCuenta(comptes, "Casa", null, null, null), "Banco", null, null, null);
		abrirCuenta("Banco");
		return abrirCuenta("Casa");
	}

	/** La lista de cuentas, y un toque en la fila de esa cuenta: su menú. */
	static Activity abrirCuenta(String nombre) throws Exception {
		shadowOf(ctx()).clearNextStartedActivities();
		Activity menu = Pantallas.entrar(Pantallas.abrir(ComptesActivity.class, Pantallas.intent(ComptesActivity.class)), nombre);
		assertTrue(menu instanceof Menu_cuenta_new);
		return menu;
	}

	/** Menú de la cuenta -> lista de movimientos -> botón de transferencia. */
	static Activity abrirTransferencia(Activity menu) throws Exception {
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = Pantallas.siguiente(menu);
		Pantallas.pulsar(lista, R.id.Moviments_admin_boton_transferencia);
		Activity transf = Pantallas.siguiente(lista);
		assertTrue(transf instanceof Moviments_transferencia_anadir);
		return transf;
	}
}
