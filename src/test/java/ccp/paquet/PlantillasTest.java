/*
 * Robolectric tests for saving, applying and deleting templates (plantillas) from the search
 * screen and the movement, coupon and debt entry screens. Each flow opens the template screen on
 * top of a paused screen with `abrirPlantillas`, acts on it, then closes it and resumes the screen
 * below, so results can be read there. `guardar` and `aplicar` wrap the two common round trips,
 * and the tests chain them between edits of the paused screen. Stored templates, categories and
 * payment methods live in the app database, which the tests read back through `Datos`.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Plantillas: guardar desde una pantalla, aplicarla al volver a ella y borrarla. */
@RunWith(RobolectricTestRunner.class)
public class PlantillasTest {

	/** Pulsa el botón de plantillas de la pantalla (que queda en pausa) y abre Plantillas. */
	static ActivityController<? extends Activity> abrirPlantillas(ActivityController<? extends Activity> pantalla, int boton) throws Exception {
		// The view found by id on the paused screen acts as the trigger, so `boton` must belong to
		// that screen's layout. The returned controller is what `cerrarYVolver` later needs to
		// close the template screen and resume `pantalla`.
		return Pantallas.abrirEncima(pantalla, pantalla.get().findViewById(boton));
	}

	static LinearLayout lista(Activity plantillas) {
		// The tests treat this layout's children as template rows, with index 0 as the first row
		// shown.
		return plantillas.findViewById(R.id.Plantillas_grid);
	}

	/** Guarda como plantilla lo que hay en la pantalla y vuelve a ella. */
	static void guardar(ActivityController<? extends Activity> pantalla, int boton, String nombre) throws Exception {
		ActivityController<? extends Activity> cp = abrirPlantillas(pantalla, boton);
		// The order matters. "Add with data" comes first, then the name, then confirm. The first
		// test shows that confirming with an empty name only raises the "Faltan datos" toast and
		// keeps the screen open, so no template would be stored.
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.escribir(cp.get(), R.id.Plantillas_insertar_nombre, nombre);
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_plantilla);
		Pantallas.cerrarYVolver(cp, pantalla);
	}

	/** Aplica la primera plantilla de la lista y vuelve a la pantalla. */
	static void aplicar(ActivityController<? extends Activity> pantalla, int boton) throws Exception {
		ActivityController<? extends Activity> cp = abrirPlantillas(pantalla, boton);
		// Only the first row is applied, so at least one template must exist. With an empty list,
		// `getChildAt(0)` returns null and `findViewById` throws a `NullPointerException`.
		Pantallas.pulsar(lista(cp.get()).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		Pantallas.cerrarYVolver(cp, pantalla);
	}

	/**
	 * Two templates with different search filters are saved. Applying the first must restore every
	 * filter over the second's values, and deleting both must empty the list and the table.
	 */
	@Test
	public void plantillaDeBusquedaGuardarAplicarYBorrar() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		// Opens the search screen through the side menu. Its controller `cb` is the screen the
		// template screen returns to.
		ActivityController<? extends Activity> cb = Pantallas.menuLateral(Pantallas.arrancarEnLaCuenta(), "BUSCAR");
		Activity buscar = cb.get();
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "pan");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "10");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);

		//Guardar: sin nombre avisa y sigue abierta
		ActivityController<? extends Activity> cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		// No template exists yet, so the empty-list hint must be visible before anything is saved.
		Activity plantillas = cp.get();
		assertEquals(View.VISIBLE, plantillas.findViewById(R.id.Plantillas_info_text).getVisibility());
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_plantilla);
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		// A failed save must not finish the activity. The same screen is reused right after with a
		// name filled in.
		assertFalse(plantillas.isFinishing());
		Pantallas.escribir(plantillas, R.id.Plantillas_insertar_nombre, "Pan barato");
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_plantilla);
		// Closing resumes the search screen with its filters unchanged, so they can be edited for
		// the second template.
		Pantallas.cerrarYVolver(cp, cb);

		//Otra con otros filtros
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "");
		// The name and minimum-amount fields are cleared and a notes filter is set. With the type
		// pressed again, the second template differs from the first in every field checked later.
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_notas_contiene_edit, "marzo");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		guardar(cb, R.id.Buscar_moviments_boton_plantillas, "Sueldos");

		//Aplicar la primera (por nombre) sobre los filtros de la segunda
		cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		plantillas = cp.get();
		// Two rows are listed. Row 0 is "Pan barato", which comes before "Sueldos" by name even
		// though it was saved first.
		assertEquals(2, lista(plantillas).getChildCount());
		assertEquals("Pan barato", Pantallas.texto(lista(plantillas).getChildAt(0), R.id.Plantillas_grid_nombre_plantilla));
		Pantallas.pulsar(lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		Pantallas.cerrarYVolver(cp, cb);
		// The first template's values overwrite the second's. The name and minimum come back, and
		// the notes filter is emptied to "" rather than left at "marzo".
		assertEquals("pan", Pantallas.texto(buscar, R.id.Buscar_moviments_nombre_contiene_edit));
		assertEquals("10", Pantallas.texto(buscar, R.id.Buscar_moviments_cantidad_minima));
		assertEquals("", Pantallas.texto(buscar, R.id.Buscar_moviments_notas_contiene_edit));
		assertEquals(ctx().getString(R.string.Categorias_anadir_spinner_GASTOS), Pantallas.texto(buscar, R.id.Buscar_moviments_tipo_gasto));

		//Borrar las dos
		cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		plantillas = cp.get();
		// Delete asks for confirmation first. The positive dialog button completes it, and the
		// list in the same activity shrinks from 2 rows to 1.
		Pantallas.pulsar(lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_eliminar));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lista(plantillas).getChildCount());
		assertEquals("Sueldos", Pantallas.texto(lista(plantillas).getChildAt(0), R.id.Plantillas_grid_nombre_plantilla));
		Pantallas.pulsar(lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_eliminar));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		// Once the last template is gone, the hint shows again, the list is hidden (GONE) and the
		// PLANTILLAS table is empty.
		assertEquals(View.VISIBLE, plantillas.findViewById(R.id.Plantillas_info_text).getVisibility());
		assertEquals(View.GONE, lista(plantillas).getVisibility());
		assertEquals("0", Datos.valor("SELECT COUNT(*) FROM PLANTILLAS"));
	}

	/**
	 * Movimiento: la plantilla guarda categoría, tipo, forma de pago, importe, nombre y notas; aplicada en un alta nueva
	 * (tras añadir otra forma de pago), se guarda igual.
	 */
	@Test
	public void plantillaDeMovimiento() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		// The first step of a new movement is filled with the category "Salario" and the amount
		// 900.
		ActivityController<Moviments_anadir> c = MovimientosTest.primerPaso(menu, "Salario", "900");
		Pantallas.escribir(c.get(), R.id.Moviments_anadir_edit_nombre, "Nomina");
		Pantallas.escribir(c.get(), R.id.Moviments_anadir_edit_notas, "mes");
		// The payment method is chosen by the value of its "fp_nombre" column, not by position.
		Pantallas.elegir(c.get(), R.id.Moviments_anadir_spinner_forma_de_pago, "fp_nombre", "Tarjeta");
		guardar(c, R.id.Moviments_anadir_boton_plantilla, "Nomina");
		// "Bizum" is added after the template is saved, so the payment-method list differs when
		// the template is applied. The final query must still show "Tarjeta".
		Activity formas = Pantallas.abrir(Formas_de_pago_admin.class, Pantallas.intent(Formas_de_pago_admin.class));
		Pantallas.pulsar(formas, R.id.Formas_de_pago_admin_anadir);
		Activity bizum = Pantallas.siguiente(formas);
		Pantallas.escribir(bizum, R.id.Formas_de_pago_anadir_nombre, "Bizum");
		Pantallas.pulsar(bizum, R.id.Formas_de_pago_anadir_boton_validar);

		// A fresh add screen is opened, so every value saved in the end comes from the template.
		c = MovimientosTest.abrirAnadir(menu);
		aplicar(c, R.id.Moviments_anadir_boton_plantilla);
		MovimientosTest.guardar(c.get());
		// The amount, name, notes, movement type, category name and payment-method name are
		// concatenated from one row of the join. The amount is expected as "900.0", the 900
		// entered as a real number.
		assertEquals("900.0|Nomina|mes|1|Salario|Tarjeta", Datos.valor("SELECT mov_cantidad||'|'||mov_nombre||'|'||mov_notas||'|'||mov_tipo_mov||'|'||nombre_cat||'|'||fp_nombre"
				+ " FROM MOVIMENTS, CATEGORIES c, FORMA_DE_PAGO f WHERE mov_categoria=c._id AND mov_id_forma_pago=f._id"));
	}

	/** Cupón y deuda: la categoría elegida en su selector vuelve con la plantilla, junto a los demás campos. */
	@Test
	public void plantillasDeCuponYDeudaConSuCategoria() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		String ocio = Datos.idCategoria(cuenta, "Ocio");
		ActivityController<Cupones_admin> cupones = Pantallas.controlador(Cupones_admin.class, Pantallas.intent(Cupones_admin.class));
		Pantallas.pulsar(cupones.get(), R.id.Cupones_admin_boton_anadir_cupon);
		// The coupon add screen is the next activity started by the admin list. It is taken as a
		// controller so `guardar` and `aplicar` can pause and resume it.
		ActivityController<? extends Activity> c = Pantallas.siguienteControlada(cupones.get());
		Pantallas.escribir(c.get(), R.id.Cupones_anadir_edit_fabricante, "Super");
		Pantallas.escribir(c.get(), R.id.Cupones_anadir_edit_valor, "5");
		Pantallas.escribir(c.get(), R.id.Cupones_anadir_edit_cantidad, "2");
		((Spinner) c.get().findViewById(R.id.Cupones_anadir_spinner_tipo_valor)).setSelection(1);
		Pantallas.elegir(c.get(), R.id.Cupones_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Ocio"));
		guardar(c, R.id.Cupones_anadir_boton_plantilla, "Super");
		// A new add screen is opened from the still-open admin list, so the restored fields cannot
		// be left over from the first screen.
		Pantallas.pulsar(cupones.get(), R.id.Cupones_admin_boton_anadir_cupon);
		c = Pantallas.siguienteControlada(cupones.get());
		aplicar(c, R.id.Cupones_anadir_boton_plantilla);
		assertEquals("Super", Pantallas.texto(c.get(), R.id.Cupones_anadir_edit_fabricante));
		assertEquals("5", Pantallas.texto(c.get(), R.id.Cupones_anadir_edit_valor));
		assertEquals("2", Pantallas.texto(c.get(), R.id.Cupones_anadir_edit_cantidad));
		assertEquals(1, ((Spinner) c.get().findViewById(R.id.Cupones_anadir_spinner_tipo_valor)).getSelectedItemPosition());
		assertEquals(ocio, Pantallas.elegido(c.get(), R.id.Cupones_anadir_spinner_categoria, "_id"));

		// The same round trip is repeated on the debt screens. After applying, the debt is
		// validated and the stored row must carry debtor "Ana", amount 40.0 and the Ocio category
		// id.
		ActivityController<Deudas_admin> deudas = Pantallas.controlador(Deudas_admin.class, Pantallas.intent(Deudas_admin.class));
		Pantallas.pulsar(deudas.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		c = Pantallas.siguienteControlada(deudas.get());
		Pantallas.escribir(c.get(), R.id.Deudas_anadir_autocomplete_deutor, "Ana");
		Pantallas.escribir(c.get(), R.id.Deudas_anadir_edit_importe, "40");
		Pantallas.elegir(c.get(), R.id.Deudas_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Ocio"));
		guardar(c, R.id.Deudas_anadir_boton_plantilla, "Ana");
		Pantallas.pulsar(deudas.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		c = Pantallas.siguienteControlada(deudas.get());
		aplicar(c, R.id.Deudas_anadir_boton_plantilla);
		assertEquals(ocio, Pantallas.elegido(c.get(), R.id.Deudas_anadir_spinner_categoria, "_id"));
		Pantallas.pulsar(c.get(), R.id.Deudas_anadir_boton_validar);
		assertEquals("Ana|40.0|" + ocio, Datos.valor("SELECT de_deutor||'|'||de_cantidad||'|'||de_categoria FROM DEUDAS"));
	}

	/** Una plantilla de "me deben" deja la deuda en "me deben": el botón de tipo pasa después a "yo debo". */
	@Test
	public void plantillaDeDeudaAplicaSuTipo() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		// The template is written straight to the database, not through the UI. Of the 20 slots,
		// only 0 to 3 are filled: the screen, name, icon and a field string joined by ";.;".
		String[] datos = new String[20];
		datos[0] = "DEUDAS"; datos[1] = "Ana libro"; datos[2] = "icono_default";
		datos[3] = "1;.;Ana;.;25;.;" + ListadosTest.catComida + ";.;MEDIA;.;libro;.;";
		new DatabaseClass(ctx()).PLANTILLAS_Insertar(ListadosTest.cuenta, datos);

		Activity deudas = Pantallas.menuLateral(Pantallas.arrancarEnLaCuenta(), "DEUDAS").get();
		Pantallas.pulsar(deudas, R.id.Deudas_admin_anadir_boton_anadir_deuda);
		ActivityController<? extends Activity> cd = Pantallas.siguienteControlada(deudas);
		Activity deuda = cd.get();
		// `aplicar` takes the first row, which is this single inserted template.
		aplicar(cd, R.id.Deudas_anadir_boton_plantilla);

		assertEquals("Ana", Pantallas.texto(deuda, R.id.Deudas_anadir_autocomplete_deutor));
		assertEquals("25", Pantallas.texto(deuda, R.id.Deudas_anadir_edit_importe));
		assertEquals("libro", Pantallas.texto(deuda, R.id.Deudas_anadir_edit_notas));
		// After applying, the type button reads "me deben". One press must switch it to "yo debo",
		// which shows the template set the button's state and not only its label.
		assertEquals(ctx().getString(R.string.Deudas_anadir_me_deben), Pantallas.texto(deuda, R.id.Deudas_anadir_boton_tipo_deuda));
		Pantallas.pulsar(deuda, R.id.Deudas_anadir_boton_tipo_deuda);
		assertEquals(ctx().getString(R.string.Deudas_anadir_yo_debo), Pantallas.texto(deuda, R.id.Deudas_anadir_boton_tipo_deuda));
	}
}
