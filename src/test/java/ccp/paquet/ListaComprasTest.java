/*
 * Robolectric tests of the shopping lists. Lists and their articles are added, edited, marked,
 * moved, dragged and deleted through the screens. Results are read both from the grids and
 * straight from the database through DatabaseClass. The helpers create rows through Datos, open
 * the article screen for one list id, and turn a cursor over a list's articles into "name|col|..."
 * strings in query order, so position changes can be compared as lists. Controllers are kept
 * wherever a test must return to the same activity.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListaComprasTest {

	private static String lista(String nombre) {
		// Creates a list for the test account with fixed icon and settings, and returns its id for
		// later lookups.
		return Datos.listaCompra(Datos.CUENTA, nombre, "5", "icono_default", "", "0");
	}

	/** Artículo de Comida, por hacer, puesto con LISTA_VALORES_Insertar (entra el primero de la lista). */
	private static String articulo(String id_lista, String nombre, String cantidad, String unidad, String precio, String notas) {
		// Returns the new article's id; the category is always Comida and the state "0", not done.
		return Datos.articulo(Datos.CUENTA, id_lista, nombre, Datos.COMIDA, "0", cantidad, unidad, precio, notas);
	}

	/** Columnas de los artículos de la lista, en su orden: "nombre|col1|col2...". */
	private static List<String> articulos(String id_lista, String... columnas) {
		List<String> r = new ArrayList<String>();
		DatabaseClass bd = new DatabaseClass(ctx());
		// Rows come in the order the query returns, which the move tests compare with
		// lista_val_posicio.
		Cursor c = bd.LISTA_VALORES_Obtener(Datos.CUENTA, id_lista, "");
		while (c.moveToNext()) {
			String fila = c.getString(c.getColumnIndex("lista_val_nombre"));
			// Example: with columns lista_val_estado and lista_val_estado_anotado, a done, unnoted
			// Leche gives "Leche|1|0".
			for (String col : columnas) fila += "|" + c.getString(c.getColumnIndex(col));
			r.add(fila);
		}
		// Cursor and database are closed on each call, so repeated reads within a test do not
		// stack open handles.
		c.close();
		bd.close();
		return r;
	}

	private static String notasDeLaLista(String id_lista) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.LISTA_COMPRAS_Obtener(Datos.CUENTA, id_lista);
		// Returns null when the list id has no row.
		String r = c.moveToFirst() ? c.getString(c.getColumnIndex("lista_notas")) : null;
		c.close();
		bd.close();
		return r;
	}

	private static View celda(Activity a, int idGrid, int pos) {
		return Pantallas.fila((GridView) a.findViewById(idGrid), pos);
	}

	private static String textoCelda(Activity a, int idGrid, int pos, int id) {
		return Pantallas.texto(celda(a, idGrid, pos), id);
	}

	/** Toca un artículo de la lista y pulsa un botón del diálogo de opciones que se abre. */
	private static AlertDialog opcionesDe(Activity valores, int pos) {
		GridView g = valores.findViewById(R.id.Lista_Compras_valores_grid);
		// Clicking the item opens the options dialog, and the wait lets it appear before the
		// latest dialog is taken.
		g.performItemClick(celda(valores, R.id.Lista_Compras_valores_grid, pos), pos, pos);
		Pantallas.esperar();
		return (AlertDialog) Pantallas.dialogo();
	}

	private static ActivityController<Lista_Compras_Valores> abrirLista(String id_lista) {
		// The list id goes in the ID_LISTA extra, the key the articles screen reads.
		return Pantallas.controlador(Lista_Compras_Valores.class, Pantallas.intent(Lista_Compras_Valores.class).putExtra("ID_LISTA", id_lista));
	}

	/** En el alta de artículos: nombre, categoría Comida, cantidad, unidad y precio. */
	private static void rellenarArticulo(Activity anadir, String nombre, String cantidad, String unidad, String precio) {
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_nombre, nombre);
		// The category spinner is set by matching its "_id" column to Datos.COMIDA.
		Pantallas.elegir(anadir, R.id.Lista_compras_valores_anadir_spinner_categoria, "_id", Datos.COMIDA);
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_edit_cantidad, cantidad);
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_edit_unidad, unidad);
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_edit_precio_unidad, precio);
	}

	/**
	 * Listas desde el arranque: sin nombre no se guarda; se añaden dos y salen en la cuadrícula; al
	 * editar se vacían las notas; se borra una vacía al momento y otra con artículos tras confirmar.
	 */
	@Test
	public void listasAnadirEditarYBorrar() throws Exception {
		Datos.cuentaDePrueba();
		Activity menu = Pantallas.arrancarEnLaCuenta();
		ActivityController<? extends Activity> cl = Pantallas.menuLateral(menu, "LISTA_COMPRAS");
		Activity listas = cl.get();
		// With no lists, the info text shows.
		assertEquals(View.VISIBLE, listas.findViewById(R.id.Lista_Compras_listas_info_text).getVisibility());

		Pantallas.pulsar(listas, R.id.Lista_Compras_Listas_anadir_lista);
		Activity nueva = Pantallas.siguiente(listas);
		// Saving without a name shows "Faltan datos" and keeps the activity open.
		Pantallas.pulsar(nueva, R.id.Lista_Compras_list_anadir_boton_validar);
		assertEquals("Faltan datos", ShadowToast.getTextOfLatestToast());
		assertFalse(nueva.isFinishing());
		Pantallas.escribir(nueva, R.id.Lista_compras_list_anadir_nombre, "Super");
		Pantallas.escribir(nueva, R.id.Lista_compras_list_edit_notas, "semanal");
		((CheckBox) nueva.findViewById(R.id.Lista_compras_list_anadir_check_especificar_fecha)).setChecked(true);
		Pantallas.tocar(nueva.findViewById(R.id.Lista_compras_list_anadir_fecha));
		// The helper counts months from 1, as the 07/03/2024 shown next proves.
		Pantallas.elegirFecha(2024, 3, 7);
		assertEquals("07/03/2024", Pantallas.texto(nueva, R.id.Lista_compras_list_anadir_fecha));
		Pantallas.pulsar(nueva, R.id.Lista_Compras_list_anadir_boton_validar);
		// A valid list finishes the add screen.
		assertTrue(nueva.isFinishing());
		Pantallas.pulsar(listas, R.id.Lista_Compras_Listas_anadir_lista);
		nueva = Pantallas.siguiente(listas);
		Pantallas.escribir(nueva, R.id.Lista_compras_list_anadir_nombre, "Farmacia");
		Pantallas.pulsar(nueva, R.id.Lista_Compras_list_anadir_boton_validar);

		// Returning through cl refreshes the same lists activity.
		Pantallas.volver(cl);
		assertEquals(View.VISIBLE, listas.findViewById(R.id.Lista_Compras_listas_grid).getVisibility());
		assertEquals(2, ((GridView) listas.findViewById(R.id.Lista_Compras_listas_grid)).getAdapter().getCount());
		assertEquals("Farmacia", textoCelda(listas, R.id.Lista_Compras_listas_grid, 0, R.id.Lista_compras_lista_grid_colNombre));
		View super_ = celda(listas, R.id.Lista_Compras_listas_grid, 1);
		assertEquals("semanal", Pantallas.texto(super_, R.id.Lista_compras_lista_grid_colNotas));
		assertEquals("07/03/2024", Pantallas.texto(super_, R.id.Lista_compras_lista_grid_colFecha));
		// The list id is read from the row's id column so the database can be queried later.
		String id_super = Pantallas.texto(super_, R.id.Lista_compras_lista_grid_colId);

		// Editar: se vacían las notas y se guardan vacías
		Pantallas.pulsar(super_.findViewById(R.id.Lista_compras_lista_grid_boton_editar));
		Activity editar = Pantallas.siguiente(listas);
		assertEquals("semanal", Pantallas.texto(editar, R.id.Lista_compras_list_edit_notas));
		Pantallas.escribir(editar, R.id.Lista_compras_list_edit_notas, "");
		Pantallas.pulsar(editar, R.id.Lista_Compras_list_anadir_boton_validar);
		// The cleared notes are stored as an empty string.
		assertEquals("", notasDeLaLista(id_super));

		// Borrar: la vacía sin preguntar; la que tiene artículos, tras confirmar
		articulo(id_super, "Pan", "1", "", "1", "");
		// Farmacia has no articles, so deleting it finishes the screen without asking.
		View farmacia = celda(listas, R.id.Lista_Compras_listas_grid, 0);
		Pantallas.pulsar(farmacia.findViewById(R.id.Lista_compras_lista_grid_boton_editar));
		editar = Pantallas.siguiente(listas);
		Pantallas.pulsar(editar, R.id.Lista_Compras_list_anadir_boton_eliminar);
		assertTrue(editar.isFinishing());
		// The edit screen for Super is opened directly by its id in ID_LISTA_MOD.
		editar = Pantallas.abrir(Lista_Compras_list_anadir.class, Pantallas.intent(Lista_Compras_list_anadir.class).putExtra("ID_LISTA_MOD", id_super));
		Pantallas.pulsar(editar, R.id.Lista_Compras_list_anadir_boton_eliminar);
		// Super holds Pan, so delete asks first, and the screen stays open until the positive
		// button is pressed.
		assertFalse(editar.isFinishing());
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editar.isFinishing());
		Pantallas.volver(cl);
		assertEquals(View.VISIBLE, listas.findViewById(R.id.Lista_Compras_listas_info_text).getVisibility());
		// Deleting the list also removed its articles.
		assertEquals(0, articulos(id_super).size());
	}

	/** El icono elegido se guarda aunque antes se validara sin nombre. */
	@Test
	public void iconoElegidoTrasValidarSinNombre() throws Exception {
		Datos.cuentaDePrueba();
		Pantallas.arrancarEnLaCuenta();
		// The controller is kept so the test can return to this same add screen after the icon
		// picker.
		ActivityController<Lista_Compras_list_anadir> nueva = Pantallas.controlador(Lista_Compras_list_anadir.class, Pantallas.intent(Lista_Compras_list_anadir.class));
		Pantallas.pulsar(nueva.get(), R.id.Lista_compras_list_anadir_icono);
		Activity iconos = Pantallas.siguiente(nueva.get());
		GridView rejilla = iconos.findViewById(R.id.Categories_escollir_icono_grid);
		int pos = 0;
		while (!rejilla.getItemAtPosition(pos).toString().equals("icono_carrito")) pos++;
		rejilla.performItemClick(Pantallas.fila(rejilla, pos), pos, pos);
		Pantallas.pulsar(iconos, R.id.Categorias_escollir_icono_escollir);
		Pantallas.volver(nueva);
		Pantallas.pulsar(nueva.get(), R.id.Lista_Compras_list_anadir_boton_validar);
		// Validation fails on the missing name after the icon came back; the query below shows the
		// icon was still saved.
		assertEquals("Faltan datos", ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(nueva.get(), R.id.Lista_compras_list_anadir_nombre, "Super");
		Pantallas.pulsar(nueva.get(), R.id.Lista_Compras_list_anadir_boton_validar);
		assertEquals("icono_carrito", Datos.valor("SELECT lista_icono FROM LISTA_COMPRAS WHERE lista_nombre='Super'"));
	}

	/**
	 * Artículos: sin nombre no se guarda; se añaden dos (con categoría, cantidad, unidad, precio,
	 * descuento) y salen con su total; al editar se vacían unidad y notas; se marcan hecho y
	 * anotado, todos a la vez desde el menú, y se borra uno.
	 */
	@Test
	public void articulosAnadirEditarMarcarYBorrar() throws Exception {
		Datos.cuentaDePrueba();
		Pantallas.arrancarEnLaCuenta();
		String id_lista = lista("Super");
		ActivityController<Lista_Compras_Listas> cl = Pantallas.controlador(Lista_Compras_Listas.class, Pantallas.intent(Lista_Compras_Listas.class));
		GridView grid_listas = cl.get().findViewById(R.id.Lista_Compras_listas_grid);
		// Clicking the only list opens its articles, taken with a controller so the test can
		// return to them.
		grid_listas.performItemClick(celda(cl.get(), R.id.Lista_Compras_listas_grid, 0), 0, 0);
		Pantallas.esperar();
		ActivityController<? extends Activity> cv = Pantallas.siguienteControlada(cl.get());
		Activity valores = cv.get();
		assertEquals("Super", Pantallas.texto(valores, R.id.Lista_compras_valores_titulo));
		assertEquals(View.VISIBLE, valores.findViewById(R.id.Lista_Compras_valores_info_text).getVisibility());

		Pantallas.pulsar(valores, R.id.Lista_Compras_valores_anadir_valor);
		Activity anadir = Pantallas.siguiente(valores);
		Pantallas.pulsar(anadir, R.id.Lista_Compras_valores_anadir_boton_validar);
		assertEquals("Faltan datos", ShadowToast.getTextOfLatestToast());
		// The price is typed with a comma, "1,5", and stored as 1.5.
		rellenarArticulo(anadir, "Manzanas", "2", "kg", "1,5");
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_edit_notas, "verdes");
		Pantallas.pulsar(anadir, R.id.Lista_Compras_valores_anadir_boton_validar);
		assertTrue(anadir.isFinishing());
		Pantallas.pulsar(valores, R.id.Lista_Compras_valores_anadir_valor);
		anadir = Pantallas.siguiente(valores);
		rellenarArticulo(anadir, "Leche", "3", "l", "0.9");
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_edit_descuento, "10");
		((Spinner) anadir.findViewById(R.id.Lista_compras_valores_anadir_spinner_tipo_descuento)).setSelection(1);
		// Spinner position 1 is stored as lista_val_tipo_descu 1, a percentage, as the 2.43 below
		// shows.
		Pantallas.pulsar(anadir, R.id.Lista_Compras_valores_anadir_boton_validar);

		Pantallas.volver(cv);
		// The newest article comes first. Each row gives cantidad, unidades, precio, descuento and
		// tipo.
		assertEquals(Arrays.asList("Leche|3|l|0.9|10|1", "Manzanas|2|kg|1.5|0|0"), articulos(id_lista, "lista_val_cantidad", "lista_val_unidades", "lista_val_precio_u", "lista_val_descuento", "lista_val_tipo_descu"));
		// The name cell joins quantity, unit and name as "3 l:Leche".
		assertEquals("3 l:Leche", textoCelda(valores, R.id.Lista_Compras_valores_grid, 0, R.id.Lista_compras_valores_grid_colNombre));
		// Leche is 3 × 0.9 = 2.70, less 10%, giving 2.43€.
		assertEquals("2.43€", textoCelda(valores, R.id.Lista_Compras_valores_grid, 0, R.id.Lista_compras_valores_grid_colValor));
		// The total is 2.43 + 2 × 1.5 = 5.43€.
		assertEquals("5.43€", Pantallas.texto(valores, R.id.List_compras_valores_texto_total));

		// Editar Manzanas: se vacían unidad y notas
		AlertDialog opciones = opcionesDe(valores, 1);
		// Position 1 is Manzanas; the edit button opens the article form filled with its stored
		// values.
		Pantallas.pulsar(opciones.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_editar));
		Activity editar = Pantallas.siguiente(valores);
		assertEquals("kg", Pantallas.texto(editar, R.id.Lista_compras_valores_anadir_edit_unidad));
		assertEquals("verdes", Pantallas.texto(editar, R.id.Lista_compras_valores_anadir_edit_notas));
		// The category is chosen again before the edit is saved.
		Pantallas.elegir(editar, R.id.Lista_compras_valores_anadir_spinner_categoria, "_id", Datos.COMIDA);
		Pantallas.escribir(editar, R.id.Lista_compras_valores_anadir_edit_unidad, "");
		Pantallas.escribir(editar, R.id.Lista_compras_valores_anadir_edit_notas, "");
		Pantallas.pulsar(editar, R.id.Lista_Compras_valores_anadir_boton_validar);
		// Cleared fields are stored as empty strings, so Manzanas keeps neither unit nor notes,
		// while Leche keeps "l".
		assertEquals(Arrays.asList("Leche|l|", "Manzanas||"), articulos(id_lista, "lista_val_unidades", "lista_val_notas"));

		// Hecho y anotado, uno a uno y todos desde el menú
		Pantallas.volver(cv);
		View leche = celda(valores, R.id.Lista_Compras_valores_grid, 0);
		// Each checkbox writes its flag to the database at once.
		Pantallas.pulsar(leche.findViewById(R.id.Lista_compras_valores_grid_checkbox));
		Pantallas.pulsar(leche.findViewById(R.id.Lista_compras_valores_grid_checkbox_anotado));
		assertEquals(Arrays.asList("Leche|1|1", "Manzanas|0|0"), articulos(id_lista, "lista_val_estado", "lista_val_estado_anotado"));
		// These menu items mark every article done and clear every noted flag.
		Pantallas.menu(valores, R.id.Menu_lista_compras_valores_sel_todos_hechos);
		Pantallas.menu(valores, R.id.Menu_lista_compras_valores_unsel_todos_anotados);
		assertEquals(Arrays.asList("Leche|1|0", "Manzanas|1|0"), articulos(id_lista, "lista_val_estado", "lista_val_estado_anotado"));
		// The grid also shows Manzanas as done.
		assertTrue(((CheckBox) celda(valores, R.id.Lista_Compras_valores_grid, 1).findViewById(R.id.Lista_compras_valores_grid_checkbox)).isChecked());
		Pantallas.volver(cl);
		// The lists grid counts done articles over the total, here "2 / 2".
		assertEquals("2 / 2", textoCelda(cl.get(), R.id.Lista_Compras_listas_grid, 0, R.id.Lista_compras_lista_grid_hechas_por_hacer));

		opciones = opcionesDe(valores, 0);
		// Leche is at position 0; delete removes it with no confirmation step.
		Pantallas.pulsar(opciones.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_eliminar));
		assertEquals(Arrays.asList("Manzanas"), articulos(id_lista));
		assertEquals(1, ((GridView) valores.findViewById(R.id.Lista_Compras_valores_grid)).getAdapter().getCount());
	}

	/** Mover: a la posición escrita en el diálogo; arrastrar: pulsación larga y soltar sobre otra celda. */
	@Test
	public void moverYArrastrarArticulos() throws Exception {
		Datos.cuentaDePrueba();
		Pantallas.arrancarEnLaCuenta();
		String id_lista = lista("Super");
		// Each new article enters at position 1, so Sal, added last, ends up first.
		articulo(id_lista, "Arroz", "1", "", "1", "");
		articulo(id_lista, "Huevos", "1", "", "2", "");
		articulo(id_lista, "Sal", "1", "", "0.5", "");
		Activity valores = abrirLista(id_lista).get();
		assertEquals(Arrays.asList("Sal|1", "Huevos|2", "Arroz|3"), articulos(id_lista, "lista_val_posicio"));

		AlertDialog opciones = opcionesDe(valores, 0);
		// The dialog starts with the article's current position.
		assertEquals("1", Pantallas.texto(opciones, R.id.CustomDialog_opciones_lista_c_edit_nueva_pos));
		((EditText) opciones.findViewById(R.id.CustomDialog_opciones_lista_c_edit_nueva_pos)).setText(" ");
		// A blank position moves nothing, and the dialog stays open.
		Pantallas.pulsar(opciones.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_mover));
		assertTrue(opciones.isShowing());
		assertEquals(Arrays.asList("Sal|1", "Huevos|2", "Arroz|3"), articulos(id_lista, "lista_val_posicio"));
		((EditText) opciones.findViewById(R.id.CustomDialog_opciones_lista_c_edit_nueva_pos)).setText("3");
		// Moving Sal from 1 to 3 shifts Huevos and Arroz up one place.
		Pantallas.pulsar(opciones.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_mover));
		assertEquals(Arrays.asList("Huevos|1", "Arroz|2", "Sal|3"), articulos(id_lista, "lista_val_posicio"));

		// Arrastrar Huevos (primera celda) y soltarlo sobre la tercera
		GridView grid = valores.findViewById(R.id.Lista_Compras_valores_grid);
		// El AdView de stubs/ (una View sin medida propia) ocupa todo el alto que le dejan: se oculta para que la cuadrícula tenga celdas
		valores.findViewById(R.id.ad_lista_compras_valores).setVisibility(View.GONE);
		// Measuring and laying out at a fixed 480 × 1600 makes the grid create child views with
		// real bounds.
		valores.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		valores.getWindow().getDecorView().layout(0, 0, 480, 1600);
		// After the move, child 2 is Sal.
		View destino = grid.getChildAt(2);
		// The long click starts the drag from Huevos, now first.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The drop point is the centre of the target cell in grid coordinates, since a child's
		// left and top are relative to the grid.
		float x = destino.getLeft() + destino.getWidth() / 2f, y = destino.getTop() + destino.getHeight() / 2f;
		grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(y).build());
		grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y).build());
		// The wait lets the reorder triggered by the drop finish before the database is read.
		Pantallas.esperar();
		// Huevos goes to position 3, and the others shift up.
		assertEquals(Arrays.asList("Arroz|1", "Sal|2", "Huevos|3"), articulos(id_lista, "lista_val_posicio"));
	}

	/**
	 * Historial: vacío da un aviso; tras añadir un artículo, sale entre los más usados y rellena
	 * el formulario. Plantillas: se guarda la del formulario y luego se aplica en otro.
	 */
	@Test
	public void historialYPlantillas() throws Exception {
		Datos.cuentaDePrueba();
		Pantallas.arrancarEnLaCuenta();
		String id_lista = lista("Super");
		Intent nuevo = Pantallas.intent(Lista_Compras_Valores_anadir.class).putExtra("ID_LISTA", id_lista);
		Activity anadir = Pantallas.abrir(Lista_Compras_Valores_anadir.class, nuevo);
		Pantallas.pulsar(anadir, R.id.Lista_compras_valores_anadir_imagen_historial);
		// With no articles added yet, the history has nothing to offer.
		assertEquals(ctx().getString(R.string.MAS_USADOS_Sin_historial), ShadowToast.getTextOfLatestToast());
		rellenarArticulo(anadir, "Manzanas", "2", "kg", "1,5");
		Pantallas.pulsar(anadir, R.id.Lista_Compras_valores_anadir_boton_validar);

		// The same intent gives a fresh form for the same list.
		anadir = Pantallas.abrir(Lista_Compras_Valores_anadir.class, nuevo);
		// Casa is chosen first, so the Comida expected at the end can only come from the history
		// entry carried into the template.
		Pantallas.elegir(anadir, R.id.Lista_compras_valores_anadir_spinner_categoria, "_id", Datos.CASA);
		Pantallas.pulsar(anadir, R.id.Lista_compras_valores_anadir_imagen_historial);
		ShadowAlertDialog historial = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Manzanas", historial.getItems()[0].toString());
		historial.clickOnItem(0);
		assertEquals("Manzanas", Pantallas.texto(anadir, R.id.Lista_compras_valores_anadir_nombre));
		assertEquals("2", Pantallas.texto(anadir, R.id.Lista_compras_valores_anadir_edit_cantidad));
		assertEquals("kg", Pantallas.texto(anadir, R.id.Lista_compras_valores_anadir_edit_unidad));
		// The price typed as "1,5" comes back as "1.5".
		assertEquals("1.5", Pantallas.texto(anadir, R.id.Lista_compras_valores_anadir_edit_precio_unidad));

		// Plantilla con lo que hay en el formulario
		Pantallas.escribir(anadir, R.id.Lista_compras_valores_anadir_edit_notas, "de temporada");
		Pantallas.pulsar(anadir, R.id.Lista_Compras_valores_anadir_boton_plantilla);
		Activity plantillas = Pantallas.siguiente(anadir);
		// Saves a template from the current form data, under the name typed next.
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.escribir(plantillas, R.id.Plantillas_insertar_nombre, "Fruta");
		Pantallas.pulsar(plantillas, R.id.Plantillas_boton_anadir_plantilla);
		assertTrue(plantillas.isFinishing());

		// A new form for the same list, kept with its controller so the test can return after
		// applying the template.
		ActivityController<Lista_Compras_Valores_anadir> otro = Pantallas.controlador(Lista_Compras_Valores_anadir.class, nuevo);
		Pantallas.pulsar(otro.get(), R.id.Lista_Compras_valores_anadir_boton_plantilla);
		plantillas = Pantallas.siguiente(otro.get());
		android.widget.LinearLayout filas = plantillas.findViewById(R.id.Plantillas_grid);
		// One template was saved, so there is one row.
		assertEquals(1, filas.getChildCount());
		Pantallas.pulsar(filas.getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		// Returning to the form shows the template's fields applied.
		Pantallas.volver(otro);
		assertEquals("Manzanas", Pantallas.texto(otro.get(), R.id.Lista_compras_valores_anadir_nombre));
		assertEquals("2", Pantallas.texto(otro.get(), R.id.Lista_compras_valores_anadir_edit_cantidad));
		assertEquals("kg", Pantallas.texto(otro.get(), R.id.Lista_compras_valores_anadir_edit_unidad));
		assertEquals("1.5", Pantallas.texto(otro.get(), R.id.Lista_compras_valores_anadir_edit_precio_unidad));
		assertEquals("de temporada", Pantallas.texto(otro.get(), R.id.Lista_compras_valores_anadir_edit_notas));
		assertEquals(Datos.COMIDA, Pantallas.elegido(otro.get(), R.id.Lista_compras_valores_anadir_spinner_categoria, "_id"));
	}

	/** Un artículo hecho movimiento: se abre el alta de movimientos con el artículo, que trae importe, nombre y notas; al guardarlo el artículo queda anotado. */
	@Test
	public void articuloAMovimiento() throws Exception {
		Datos.cuentaDePrueba();
		Pantallas.arrancarEnLaCuenta();
		String id_lista = lista("Super");
		// The new article's id, later expected as an extra of the started intent.
		String id = articulo(id_lista, "Manzanas", "2", "kg", "1.5", "verdes");
		Activity valores = abrirLista(id_lista).get();
		AlertDialog opciones = opcionesDe(valores, 0);
		Pantallas.pulsar(opciones.findViewById(R.id.CustomDialog_opciones_lista_c_valores_boton_crear_trans));
		// The create-movement button closes the dialog before the movement screen starts.
		assertFalse(opciones.isShowing());

		Intent i = shadowOf(valores).getNextStartedActivity();
		assertEquals(Moviments_anadir.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("ID_LISTA_COMPRA_VALORES"));
		assertEquals("lista_compras_valores", i.getStringExtra("VENTANA_ORIGEN"));
		Moviments_anadir mov = Pantallas.abrir(Moviments_anadir.class, i);
		// The amount is quantity × price: 2 × 1.5 = 3.0.
		assertEquals("3.0", Pantallas.texto(mov, R.id.Moviments_anadir_edit_importe));
		// The name takes the grid form "2 kg:Manzanas".
		assertEquals("2 kg:Manzanas", Pantallas.texto(mov, R.id.Moviments_anadir_edit_nombre));
		assertEquals("verdes", Pantallas.texto(mov, R.id.Moviments_anadir_edit_notas));
		MovimientosTest.aceptar(mov);
		MovimientosTest.guardar(mov);
		// The movement is stored as an expense (type 0) in Comida, with the article's amount and
		// name.
		assertEquals("3.0|2 kg:Manzanas|0|" + Datos.COMIDA, Datos.valor("SELECT mov_cantidad||'|'||mov_nombre||'|'||mov_tipo_mov||'|'||mov_categoria FROM MOVIMENTS"));
		// Saving the movement marks the article as noted, while it stays not done.
		assertEquals(Arrays.asList("Manzanas|0|1"), articulos(id_lista, "lista_val_estado", "lista_val_estado_anotado"));
	}
}
