package ccp.paquet;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Plantillas: guardar desde una pantalla, aplicarla al volver a ella y borrarla. */
@RunWith(RobolectricTestRunner.class)
public class PlantillasTest {

	/** Pulsa el botón de plantillas de la pantalla (que queda en pausa) y abre Plantillas. */
	static ActivityController<? extends Activity> abrirPlantillas(ActivityController<? extends Activity> pantalla, int boton) throws Exception {
		Pantallas.pulsar(pantalla.get(), boton);
		pantalla.pause();
		return ListadosTest.siguienteControlada(pantalla.get());
	}

	/** Cierra Plantillas y vuelve a la pantalla que la abrió. */
	static void volver(ActivityController<? extends Activity> plantillas, ActivityController<? extends Activity> pantalla) {
		assertTrue(plantillas.get().isFinishing());
		plantillas.pause().stop().destroy();
		pantalla.resume();
		Pantallas.esperar();
	}

	static LinearLayout lista(Activity plantillas) {
		return plantillas.findViewById(R.id.Plantillas_grid);
	}

	static String texto(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** Guarda como plantilla lo que hay en la pantalla y vuelve a ella. */
	static void guardar(ActivityController<? extends Activity> pantalla, int boton, String nombre) throws Exception {
		ActivityController<? extends Activity> cp = abrirPlantillas(pantalla, boton);
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.escribir(cp.get(), R.id.Plantillas_insertar_nombre, nombre);
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_plantilla);
		volver(cp, pantalla);
	}

	/** Aplica la primera plantilla de la lista y vuelve a la pantalla. */
	static void aplicar(ActivityController<? extends Activity> pantalla, int boton) throws Exception {
		ActivityController<? extends Activity> cp = abrirPlantillas(pantalla, boton);
		Pantallas.pulsar(lista(cp.get()).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		volver(cp, pantalla);
	}

	/** _id de la categoría elegida en un selector de categorías. */
	static String categoriaElegida(Activity a, int spinner) {
		Cursor c = (Cursor) ((Spinner) a.findViewById(spinner)).getSelectedItem();
		return c.getString(c.getColumnIndex("_id"));
	}

	@Test
	public void plantillaDeBusquedaGuardarAplicarYBorrar() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		Activity desde_menu = ListadosTest.menuLateral(ListadosTest.abrirApp(), R.id.menu_cuenta_new_list_slidermenu, "BUSCAR");
		ActivityController<Buscar_moviments> cb = Robolectric.buildActivity(Buscar_moviments.class, desde_menu.getIntent()).setup();
		Buscar_moviments buscar = cb.get();
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "pan");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "10");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);

		//Guardar: sin nombre avisa y sigue abierta
		ActivityController<? extends Activity> cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		Activity plantillas = cp.get();
		assertEquals(View.VISIBLE, plantillas.findViewById(R.id.Plantillas_info_text).getVisibility());
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_plantilla);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertFalse(plantillas.isFinishing());
		Pantallas.escribir(plantillas, R.id.Plantillas_insertar_nombre, "Pan barato");
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_plantilla);
		volver(cp, cb);

		//Otra con otros filtros
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_notas_contiene_edit, "marzo");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.escribir(cp.get(), R.id.Plantillas_insertar_nombre, "Sueldos");
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_plantilla);
		volver(cp, cb);

		//Aplicar la primera (por nombre) sobre los filtros de la segunda
		cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		plantillas = cp.get();
		assertEquals(2, lista(plantillas).getChildCount());
		assertEquals("Pan barato", ((android.widget.TextView) lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_nombre_plantilla)).getText().toString());
		Pantallas.pulsar(lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		volver(cp, cb);
		assertEquals("pan", texto(buscar, R.id.Buscar_moviments_nombre_contiene_edit));
		assertEquals("10", texto(buscar, R.id.Buscar_moviments_cantidad_minima));
		assertEquals("", texto(buscar, R.id.Buscar_moviments_notas_contiene_edit));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Categorias_anadir_spinner_GASTOS), ((Button) buscar.findViewById(R.id.Buscar_moviments_tipo_gasto)).getText().toString());

		//Borrar las dos
		cp = abrirPlantillas(cb, R.id.Buscar_moviments_boton_plantillas);
		plantillas = cp.get();
		Pantallas.pulsar(lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_eliminar));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lista(plantillas).getChildCount());
		assertEquals("Sueldos", ((android.widget.TextView) lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_nombre_plantilla)).getText().toString());
		Pantallas.pulsar(lista(plantillas).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_eliminar));
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, plantillas.findViewById(R.id.Plantillas_info_text).getVisibility());
		assertEquals(View.GONE, lista(plantillas).getVisibility());
		assertEquals("0", ListadosTest.valor("SELECT COUNT(*) FROM PLANTILLAS"));
	}

	@Test
	public void plantillaDeFiltroDeCategorias() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		Activity buscar = ListadosTest.menuLateral(ListadosTest.abrirApp(), R.id.menu_cuenta_new_list_slidermenu, "BUSCAR");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_categoria_filtro);
		ActivityController<? extends Activity> cf = ListadosTest.siguienteControlada(buscar);
		Activity filtro = cf.get();
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_radioButton_especificar);
		GridView grid = filtro.findViewById(R.id.FiltroCategorias_grid);
		int comida = Filtro_cat_y_cuentas.lista_indices.indexOf(ListadosTest.catComida);
		int salario = Filtro_cat_y_cuentas.lista_indices.indexOf(ListadosTest.catSalario);
		ListadosTest.tocarFila(grid, comida);
		ListadosTest.tocarFila(grid, salario);

		ActivityController<? extends Activity> cp = abrirPlantillas(cf, R.id.FiltroCategorias_boton_plantilla);
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.escribir(cp.get(), R.id.Plantillas_insertar_nombre, "Comida y sueldo");
		Pantallas.pulsar(cp.get(), R.id.Plantillas_boton_anadir_plantilla);
		volver(cp, cf);

		Pantallas.pulsar(filtro, R.id.FiltroCategorias_button_unsel_all);
		assertFalse(Filtro_cat_y_cuentas.lista_activados.contains(true));
		cp = abrirPlantillas(cf, R.id.FiltroCategorias_boton_plantilla);
		Pantallas.pulsar(lista(cp.get()).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		volver(cp, cf);
		assertTrue(Filtro_cat_y_cuentas.lista_activados.get(Filtro_cat_y_cuentas.lista_indices.indexOf(ListadosTest.catComida)));
		assertTrue(Filtro_cat_y_cuentas.lista_activados.get(Filtro_cat_y_cuentas.lista_indices.indexOf(ListadosTest.catSalario)));
		assertEquals(2, java.util.Collections.frequency(Filtro_cat_y_cuentas.lista_activados, true));
	}

	/** Movimiento: la plantilla guarda categoría, tipo, forma de pago, importe, nombre y notas; aplicada en un alta nueva, se guarda igual. */
	@Test
	public void plantillaDeMovimiento() throws Exception {
		Activity menu = MovimientosTest.abrirCuentaNueva("Casa");
		ActivityController<Moviments_anadir> c = MovimientosTest.abrirAnadir(menu);
		Pantallas.pulsar(MovimientosTest.categoria(c.get(), "Salario"));
		Pantallas.escribir(c.get(), R.id.Moviments_anadir_edit_importe, "900");
		MovimientosTest.aceptar(c.get());
		Pantallas.escribir(c.get(), R.id.Moviments_anadir_edit_nombre, "Nomina");
		Pantallas.escribir(c.get(), R.id.Moviments_anadir_edit_notas, "mes");
		MovimientosTest.elegirEnSpinner(c.get(), R.id.Moviments_anadir_spinner_forma_de_pago, "fp_nombre", "Tarjeta");
		guardar(c, R.id.Moviments_anadir_boton_plantilla, "Nomina");

		c = MovimientosTest.abrirAnadir(menu);
		aplicar(c, R.id.Moviments_anadir_boton_plantilla);
		MovimientosTest.guardar(c.get());
		assertEquals("900.0|Nomina|mes|1|Salario|Tarjeta", AyudaCD.valor("SELECT mov_cantidad||'|'||mov_nombre||'|'||mov_notas||'|'||mov_tipo_mov||'|'||nombre_cat||'|'||fp_nombre"
				+ " FROM MOVIMENTS, CATEGORIES c, FORMA_DE_PAGO f WHERE mov_categoria=c._id AND mov_id_forma_pago=f._id"));
	}

	/** Cupón y deuda: la categoría elegida en su selector vuelve con la plantilla, junto a los demás campos. */
	@Test
	public void plantillasDeCuponYDeudaConSuCategoria() throws Exception {
		String cuenta = AyudaCD.cuentaAbierta();
		String ocio = AyudaCD.idCategoria(cuenta, "Ocio");
		ActivityController<Cupones_admin> cupones = AyudaCD.controlador(Cupones_admin.class, AyudaCD.intent(Cupones_admin.class));
		Pantallas.pulsar(cupones.get(), R.id.Cupones_admin_boton_anadir_cupon);
		ActivityController<? extends Activity> c = AyudaCD.siguiente(cupones.get());
		Pantallas.escribir(c.get(), R.id.Cupones_anadir_edit_fabricante, "Super");
		Pantallas.escribir(c.get(), R.id.Cupones_anadir_edit_valor, "5");
		Pantallas.escribir(c.get(), R.id.Cupones_anadir_edit_cantidad, "2");
		((Spinner) c.get().findViewById(R.id.Cupones_anadir_spinner_tipo_valor)).setSelection(1);
		AyudaCD.elegirCategoria((Spinner) c.get().findViewById(R.id.Cupones_anadir_spinner_categoria), cuenta, "Ocio");
		guardar(c, R.id.Cupones_anadir_boton_plantilla, "Super");
		Pantallas.pulsar(cupones.get(), R.id.Cupones_admin_boton_anadir_cupon);
		c = AyudaCD.siguiente(cupones.get());
		aplicar(c, R.id.Cupones_anadir_boton_plantilla);
		assertEquals("Super", texto(c.get(), R.id.Cupones_anadir_edit_fabricante));
		assertEquals("5", texto(c.get(), R.id.Cupones_anadir_edit_valor));
		assertEquals("2", texto(c.get(), R.id.Cupones_anadir_edit_cantidad));
		assertEquals(1, ((Spinner) c.get().findViewById(R.id.Cupones_anadir_spinner_tipo_valor)).getSelectedItemPosition());
		assertEquals(ocio, categoriaElegida(c.get(), R.id.Cupones_anadir_spinner_categoria));

		ActivityController<Deudas_admin> deudas = AyudaCD.controlador(Deudas_admin.class, AyudaCD.intent(Deudas_admin.class));
		Pantallas.pulsar(deudas.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		c = AyudaCD.siguiente(deudas.get());
		Pantallas.escribir(c.get(), R.id.Deudas_anadir_autocomplete_deutor, "Ana");
		Pantallas.escribir(c.get(), R.id.Deudas_anadir_edit_importe, "40");
		AyudaCD.elegirCategoria((Spinner) c.get().findViewById(R.id.Deudas_anadir_spinner_categoria), cuenta, "Ocio");
		guardar(c, R.id.Deudas_anadir_boton_plantilla, "Ana");
		Pantallas.pulsar(deudas.get(), R.id.Deudas_admin_anadir_boton_anadir_deuda);
		c = AyudaCD.siguiente(deudas.get());
		aplicar(c, R.id.Deudas_anadir_boton_plantilla);
		assertEquals(ocio, categoriaElegida(c.get(), R.id.Deudas_anadir_spinner_categoria));
		Pantallas.pulsar(c.get(), R.id.Deudas_anadir_boton_validar);
		assertEquals("Ana|40.0|" + ocio, AyudaCD.valor("SELECT de_deutor||'|'||de_cantidad||'|'||de_categoria FROM DEUDAS"));
	}

	/** Una plantilla de "me deben" deja la deuda en "me deben": el botón de tipo pasa después a "yo debo". */
	@Test
	public void plantillaDeDeudaAplicaSuTipo() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		String[] datos = new String[20];
		datos[0] = "DEUDAS"; datos[1] = "Ana libro"; datos[2] = "icono_default";
		datos[3] = "1;.;Ana;.;25;.;" + ListadosTest.catComida + ";.;MEDIA;.;libro;.;";
		ListadosTest.bd.PLANTILLAS_Insertar(ListadosTest.cuenta, datos);

		Activity deudas = ListadosTest.menuLateral(ListadosTest.abrirApp(), R.id.menu_cuenta_new_list_slidermenu, "DEUDAS");
		Pantallas.pulsar(deudas, R.id.Deudas_admin_anadir_boton_anadir_deuda);
		ActivityController<? extends Activity> cd = ListadosTest.siguienteControlada(deudas);
		Activity deuda = cd.get();
		ActivityController<? extends Activity> cp = abrirPlantillas(cd, R.id.Deudas_anadir_boton_plantilla);
		Pantallas.pulsar(lista(cp.get()).getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		volver(cp, cd);

		assertEquals("Ana", texto(deuda, R.id.Deudas_anadir_autocomplete_deutor));
		assertEquals("25", texto(deuda, R.id.Deudas_anadir_edit_importe));
		assertEquals("libro", ((EditText) deuda.findViewById(R.id.Deudas_anadir_edit_notas)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Deudas_anadir_me_deben), texto(deuda, R.id.Deudas_anadir_boton_tipo_deuda));
		Pantallas.pulsar(deuda, R.id.Deudas_anadir_boton_tipo_deuda);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Deudas_anadir_yo_debo), texto(deuda, R.id.Deudas_anadir_boton_tipo_deuda));
	}
}
