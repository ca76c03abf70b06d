package ccp.paquet;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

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
