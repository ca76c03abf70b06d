/*
 * Robolectric tests of adding, repeating, editing and deleting expenses and income in
 * Moviments_anadir. That screen works in two steps: a category and an amount, then details such as
 * date, name, payment method, photo and repetition. Each helper screen (calculator, date picker,
 * new category) is run as an ActivityController stacked on the open Moviments_anadir controller.
 * Its result is then delivered back through Pantallas.cerrarYVolver, so the same instance keeps
 * its state between trips. The gallery and camera are replaced by results sent straight to the
 * screen, backed by the Galeria content provider registered under the MediaStore authority.
 * Results are checked through the database with Datos queries.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Añadir gastos e ingresos, repeticiones, editar y eliminar. */
@RunWith(RobolectricTestRunner.class)
public class MovimientosTest {

	/** Gasto e ingreso desde el menú de la cuenta; antes, aceptar sin categoría ni importe no avanza. */
	@Test
	public void anadirGastoEIngreso() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		ActivityController<Moviments_anadir> ctl = abrirAnadir(menu);
		Moviments_anadir mov = ctl.get();

		// Accepting with no category and no amount shows "missing data" and stays on the first
		// step.
		aceptar(mov);
		assertEquals(mov.getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, mov.findViewById(R.id.Moviments_anadir_layout_primer_paso).getVisibility());

		// Gasto: categoría, importe tecleado, fecha con el selector, nombre, notas, forma de pago, foto de la galería
		Pantallas.pulsar(categoria(mov, "Comida"));
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_importe, "12.50");
		// With both a category and an amount, accepting moves on to the second step.
		aceptar(mov);
		assertEquals(View.VISIBLE, mov.findViewById(R.id.Moviments_anadir_layout_segundo_paso).getVisibility());
		// The month is zero-based, so (2024, 2, 5) is stored as "2024-03-05".
		elegirFecha(ctl, R.id.Moviments_anadir_edit_fecha, 2024, 2, 5);
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_nombre, "Pan");
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_notas, "Panadería");
		Pantallas.elegir(mov, R.id.Moviments_anadir_spinner_forma_de_pago, "fp_nombre", "Tarjeta");
		fotoDeGaleria(mov);
		guardar(mov);
		assertEquals(mov.getString(R.string.Moviments_anadir_insercion_correcta), ShadowToast.getTextOfLatestToast());

		// Ingreso: importe con la calculadora y nombre del historial
		ctl = abrirAnadir(menu);
		mov = ctl.get();
		Pantallas.pulsar(categoria(mov, "Salario"));
		// Picking Salario switches the type spinner to position 1, which is stored as mov_tipo_mov
		// "1" (income).
		assertEquals(1, ((Spinner) mov.findViewById(R.id.Moviments_anadir_spinner_tipo_gasto)).getSelectedItemPosition());
		// Keys 1, 2, 0, 0 put 1200 into the amount.
		calculadora(ctl, KeypadButton.ONE, KeypadButton.TWO, KeypadButton.ZERO, KeypadButton.ZERO);
		aceptar(mov);
		Pantallas.pulsar(mov, R.id.Moviments_anadir_imagen_historial);
		AlertDialog historial = ShadowAlertDialog.getLatestAlertDialog();
		// The name history already holds "Pan" from the expense saved above, so its first item
		// fills the income's name.
		assertEquals("Pan", shadowOf(historial).getItems()[0].toString());
		shadowOf(historial).clickOnItem(0);
		guardar(mov);

		List<ContentValues> movs = Datos.movimientos("");
		assertEquals(2, movs.size());
		ContentValues gasto = movs.get(0);
		assertEquals("2024-03-05", gasto.getAsString("mov_fecha"));
		assertEquals(12.5, gasto.getAsDouble("mov_cantidad"), 0);
		assertEquals("0", gasto.getAsString("mov_tipo_mov"));
		assertEquals("Pan", gasto.getAsString("mov_nombre"));
		assertEquals("Panadería", gasto.getAsString("mov_notas"));
		assertEquals("Comida", nombreCategoria(mov, gasto.getAsString("mov_categoria")));
		assertEquals("Tarjeta", Datos.valor("SELECT fp_nombre FROM FORMA_DE_PAGO WHERE _id=?", gasto.getAsString("mov_id_forma_pago")));
		assertEquals("1", gasto.getAsString("mov_tiene_foto_perso"));
		// The photo is recorded in FICHEROS with file_tipo 20 under the movement id. Its file name
		// is the row id plus the extension, found under the secondary files directory.
		String foto = Datos.valor("SELECT _id||'.'||file_extension FROM FICHEROS WHERE file_tipo=20 AND file_id_item=?", gasto.getAsString("_id"));
		File guardada = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_FILES + foto);
		assertTrue(guardada.length() > 0);
		ContentValues ingreso = movs.get(1);
		assertEquals(1200, ingreso.getAsDouble("mov_cantidad"), 0);
		assertEquals("1", ingreso.getAsString("mov_tipo_mov"));
		assertEquals("Pan", ingreso.getAsString("mov_nombre"));
		// Fields left untouched keep their defaults: the Efectivo payment method and today's date.
		assertEquals("Efectivo", Datos.valor("SELECT fp_nombre FROM FORMA_DE_PAGO WHERE _id=?", ingreso.getAsString("mov_id_forma_pago")));
		assertEquals(Datos.dia(0), ingreso.getAsString("mov_fecha"));
	}

	/**
	 * Volver a la misma pantalla varias veces: calculadora, categoría nueva (de gasolina) creada desde
	 * la rejilla y otra vez calculadora; cada vuelta trae su valor a la pantalla abierta.
	 */
	@Test
	public void vueltasDeCalculadoraYCategoriaNueva() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		ActivityController<Moviments_anadir> ctl = abrirAnadir(menu);
		Moviments_anadir mov = ctl.get();
		EditText importe = mov.findViewById(R.id.Moviments_anadir_edit_importe);

		calculadora(ctl, KeypadButton.FOUR, KeypadButton.ZERO);
		// The calculator's result replaces the amount field's text.
		assertEquals("40", importe.getText().toString());

		LinearLayout rejilla = mov.findViewById(R.id.Moviments_anadir_layout_categories_escollir);
		// The last child of the category grid holds the tile that opens Categorias_anadir, stacked
		// on this screen's controller.
		ActivityController<? extends Activity> cn = Pantallas.abrirEncima(ctl, ((LinearLayout) rejilla.getChildAt(rejilla.getChildCount() - 1)).getChildAt(0));
		Activity nueva = cn.get();
		assertTrue(nueva instanceof Categorias_anadir);
		Pantallas.escribir(nueva, R.id.Categorias_anadir_nombre_cat, "Gasolina");
		((Spinner) nueva.findViewById(R.id.Categorias_anadir_spinner_tipo_datos)).setSelection(1);
		Pantallas.pulsar(nueva, R.id.Categorias_anadir_boton_validar);
		assertTrue(nueva.isFinishing());
		// The category screen only finishes; nothing new is started, so the new category reaches
		// Moviments_anadir only when cerrarYVolver returns to it.
		assertNull(shadowOf(nueva).getNextStartedActivity());
		Pantallas.cerrarYVolver(cn, ctl);
		// On return, the just-created category is the selected one, and the fuel fields are shown.
		assertEquals("Gasolina", nombreCategoria(mov, mov.id_categoria_mod));
		assertEquals(View.VISIBLE, mov.findViewById(R.id.Moviments_anadir_layout_extra_gasolina).getVisibility());

		calculadora(ctl, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.DECIMAL_SEP, KeypadButton.SIX);
		// A second calculator trip replaces the earlier 40 rather than adding to it: keys 4, 5,
		// separator, 6 give "45.6".
		assertEquals("45.6", importe.getText().toString());

		aceptar(mov);
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_gasofa_mileage, "1000");
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_gasofa_volume, "30");
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_gasofa_fuel_costs, "1.52");
		guardar(mov);
		ContentValues m = Datos.movimientos("").get(0);
		// No name was typed, so the saved name is the category's name.
		assertEquals("Gasolina", m.getAsString("mov_nombre"));
		assertEquals(45.6, m.getAsDouble("mov_cantidad"), 0);
		assertEquals(1000, m.getAsDouble("mov_gasofa_mileage"), 0);
		assertEquals(30, m.getAsDouble("mov_gasofa_volum"), 0);
		assertEquals(1.52, m.getAsDouble("mov_gasofa_coste_litro"), 0);
	}

	/**
	 * Cada 2 semanas: sin "crear ya" queda una repetición con su próxima fecha; con "crear ya" hasta una
	 * fecha se crean las copias de 2 en 2 semanas, y eliminar una copia deja las demás. Sin el valor N no se guarda.
	 */
	@Test
	public void repeticiones() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		ActivityController<Moviments_anadir> ctl = primerPaso(menu, "Casa", "300");
		Moviments_anadir mov = ctl.get();
		elegirFecha(ctl, R.id.Moviments_anadir_edit_fecha, 2030, 0, 10);
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_nombre, "Alquiler");
		Pantallas.pulsar(mov, R.id.Moviments_anadir_radio_se_repite);
		((Spinner) mov.findViewById(R.id.Moviments_anadir_spinner_repetible_periodo)).setSelection(1);
		// Emptying the repeat value must block saving with "missing data" and keep the screen
		// open.
		Pantallas.escribir(mov, R.id.Moviments_anadir_repetible_valor, "");
		guardar(mov);
		assertEquals(mov.getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertFalse(mov.isFinishing());
		Pantallas.escribir(mov, R.id.Moviments_anadir_repetible_valor, "2");
		guardar(mov);
		ContentValues alquiler = Datos.movimientos("").get(0);
		assertEquals("2", Datos.valor("SELECT rep_valor FROM REPETICIONES WHERE _id=?", alquiler.getAsString("mov_id_repeticion")));
		assertEquals("1", Datos.valor("SELECT rep_periodo FROM REPETICIONES WHERE _id=?", alquiler.getAsString("mov_id_repeticion")));
		// Period 1 with value 2 means every two weeks, so the next repeat after 2030-01-10 is 14
		// days later, 2030-01-24.
		assertEquals("2030-01-24", Datos.valor("SELECT rep_proxima_rep FROM REPETICIONES WHERE _id=?", alquiler.getAsString("mov_id_repeticion")));

		ctl = primerPaso(menu, "Comida", "20");
		mov = ctl.get();
		elegirFecha(ctl, R.id.Moviments_anadir_edit_fecha, 2030, 0, 1);
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_nombre, "Mercado");
		Pantallas.pulsar(mov, R.id.Moviments_anadir_radio_se_repite);
		((Spinner) mov.findViewById(R.id.Moviments_anadir_spinner_repetible_periodo)).setSelection(1);
		Pantallas.escribir(mov, R.id.Moviments_anadir_repetible_valor, "2");
		Pantallas.pulsar(mov, R.id.Moviments_anadir_check_crear_trans_repetidas);
		// The end date (2030, 1, 27) is 27 February 2030. With "create now" checked, copies run
		// every 14 days from 1 January: 1 Jan, 15 Jan, 29 Jan, 12 Feb and 26 Feb. The next one, 12
		// March, falls past the end date.
		elegirFecha(ctl, R.id.Moviments_anadir_edit_fecha_repetible_final, 2030, 1, 27);
		guardar(mov);
		List<String> fechas = new ArrayList<String>();
		for (ContentValues m : Datos.movimientos(" WHERE mov_nombre='Mercado'")) fechas.add(m.getAsString("mov_fecha"));
		assertEquals("[2030-01-01, 2030-01-15, 2030-01-29, 2030-02-12, 2030-02-26]", fechas.toString());
		// Still one repetition row, the rent's. The copies created now add none.
		assertEquals("1", Datos.valor("SELECT COUNT(*) FROM REPETICIONES"));

		// Lists only 12 February 2030, so row 0 is the copy from that day.
		Activity lista = ListadosTest.movimientosDelPeriodo(2030, 2, 12, 2030, 2, 12);
		Pantallas.tocarFila((GridView) lista.findViewById(R.id.Moviments_admin_grid), 0);
		mov = (Moviments_anadir) Pantallas.siguiente(lista);
		Pantallas.pulsar(mov, R.id.Moviments_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		fechas.clear();
		for (ContentValues m : Datos.movimientos(" WHERE mov_nombre='Mercado'")) fechas.add(m.getAsString("mov_fecha"));
		// Deleting that copy leaves the other four in place.
		assertEquals("[2030-01-01, 2030-01-15, 2030-01-29, 2030-02-26]", fechas.toString());
	}

	/** Repetir cada 0 con "crear ya": se guarda el movimiento, sin copias, y la pantalla se cierra. */
	@Test
	public void repetirCadaCeroConCrearYa() throws Exception {
		Moviments_anadir mov = primerPaso(Pantallas.menuDeCuentaNueva("Casa"), "Comida", "20").get();
		Pantallas.pulsar(mov, R.id.Moviments_anadir_radio_se_repite);
		// A repeat value of 0 with "create now" still saves the single movement and closes the
		// screen; exactly one movement exists afterwards.
		Pantallas.escribir(mov, R.id.Moviments_anadir_repetible_valor, "0");
		Pantallas.pulsar(mov, R.id.Moviments_anadir_check_crear_trans_repetidas);
		guardar(mov);
		assertTrue(mov.isFinishing());
		assertEquals(1, Datos.movimientos("").size());
	}

	/** Al editar, "crear ya" marcado y vuelta a "no se repite": se guarda sin crear copias. */
	@Test
	public void editarSinRepetirConCrearYaMarcado() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		guardar(primerPaso(menu, "Comida", "8").get());
		Moviments_anadir mov = editar(menu, "Comida");
		Pantallas.pulsar(mov, R.id.Moviments_anadir_radio_se_repite);
		Pantallas.pulsar(mov, R.id.Moviments_anadir_check_crear_trans_repetidas);
		// Going back to "does not repeat" after ticking "create now" must save without making
		// copies, leaving exactly one movement.
		Pantallas.pulsar(mov, R.id.Moviments_anadir_radio_no_se_repite);
		Pantallas.pulsar(mov, R.id.Moviments_anadir_boton_validar_modificacion);
		// Saving an edit finishes the screen in the background, so the test waits for isFinishing.
		assertTrue(Pantallas.esperarA(40, mov::isFinishing));
		assertEquals(1, Datos.movimientos("").size());
	}

	/** Editar desde la lista (con una foto nueva de la cámara en lugar de la de la galería); eliminar un movimiento repetido quita su repetición. */
	@Test
	public void editarYEliminar() throws Exception {
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		ActivityController<Moviments_anadir> ctl = primerPaso(menu, "Comida", "8");
		Moviments_anadir mov = ctl.get();
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_nombre, "Fruta");
		// Only the food movement repeats, so one repetition row exists after both movements are
		// saved.
		Pantallas.pulsar(mov, R.id.Moviments_anadir_radio_se_repite);
		fotoDeGaleria(mov);
		guardar(mov);
		ctl = primerPaso(menu, "Salario", "900");
		mov = ctl.get();
		guardar(mov);
		assertEquals(1, Integer.parseInt(Datos.valor("SELECT COUNT(*) FROM REPETICIONES")));

		// Editar "Fruta": otro importe y otro nombre
		mov = editar(mov, "Fruta");
		assertEquals(8, Double.parseDouble(Pantallas.texto(mov, R.id.Moviments_anadir_edit_importe)), 0);
		// The edit screen reloads the saved amount and the repeat choice.
		assertTrue(((android.widget.RadioButton) mov.findViewById(R.id.Moviments_anadir_radio_se_repite)).isChecked());
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_importe, "9.5");
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_nombre, "Fruta y verdura");
		// The camera photo replaces the gallery one attached when the movement was created.
		fotoDeCamara(mov);
		Pantallas.pulsar(mov, R.id.Moviments_anadir_boton_validar_modificacion);
		Pantallas.esperarA(40, mov::isFinishing);
		assertEquals(mov.getString(R.string.Moviments_anadir_modificacion_correcta), ShadowToast.getTextOfLatestToast());
		ContentValues editado = Datos.movimientos(" WHERE mov_tipo_mov=0").get(0);
		assertEquals("Fruta y verdura", editado.getAsString("mov_nombre"));
		assertEquals(9.5, editado.getAsDouble("mov_cantidad"), 0);
		// Expects exactly two fields, the file name and the stored size, from the single photo
		// row. The file on disk must be as long as the recorded size.
		String[] foto = Datos.filas("SELECT _id||'.'||file_extension, file_tamano FROM FICHEROS WHERE file_tipo=20 AND file_id_item=?", editado.getAsString("_id")).split("[ ;]");
		assertEquals(2, foto.length);
		File guardada = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_FILES + foto[0]);
		assertTrue(guardada.length() > 0);
		assertEquals(Long.toString(guardada.length()), foto[1]);

		// Eliminar: se pregunta; con "No" queda, con "Sí" se va con su repetición
		mov = editar(mov, "Fruta y verdura");
		Pantallas.pulsar(mov, R.id.Moviments_anadir_boton_eliminar);
		// "No" in the confirmation keeps both movements.
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, Datos.movimientos("").size());
		Pantallas.pulsar(mov, R.id.Moviments_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mov.isFinishing());
		List<ContentValues> quedan = Datos.movimientos("");
		assertEquals(1, quedan.size());
		assertEquals(900, quedan.get(0).getAsDouble("mov_cantidad"), 0);
		// "Yes" deletes the movement and its repetition, leaving only the income of 900.
		assertEquals("0", Datos.valor("SELECT COUNT(*) FROM REPETICIONES"));
	}

	// ---------------------------------------------------------------- ayudas

	/** El "+" de la barra del menú de la cuenta. */
	static ActivityController<Moviments_anadir> abrirAnadir(Activity menu) {
		// Asserts that the menu handled the "+" item. It returns a controller for the intent it
		// started, so tests can drive the new screen and stack others on it.
		assertTrue(Pantallas.menu(menu, R.id.menu_cuenta_new_actionBar_anadir));
		return Pantallas.controlador(Moviments_anadir.class, shadowOf(menu).getNextStartedActivity());
	}

	/** Primer paso de un alta desde el "+" del menú: la categoría de la rejilla, el importe y aceptar. */
	static ActivityController<Moviments_anadir> primerPaso(Activity menu, String categoria, String importe) {
		// Leaves the screen on the second step, ready for details or for guardar.
		ActivityController<Moviments_anadir> ctl = abrirAnadir(menu);
		Pantallas.pulsar(categoria(ctl.get(), categoria));
		Pantallas.escribir(ctl.get(), R.id.Moviments_anadir_edit_importe, importe);
		aceptar(ctl.get());
		return ctl;
	}

	/** La casilla de la rejilla de categorías con ese nombre. */
	static View categoria(Activity mov, String nombre) {
		LinearLayout rejilla = mov.findViewById(R.id.Moviments_anadir_layout_categories_escollir);
		for (int i = 0; i < rejilla.getChildCount(); i++) {
			// Each child of the grid holds a row with id 96. Children without one give null, which
			// ends the inner loop for that child.
			LinearLayout fila = rejilla.getChildAt(i).findViewById(96);
			for (int j = 0; fila != null && j < fila.getChildCount(); j++) {
				TextView t = fila.getChildAt(j).findViewById(R.id.Categories_visual_layout_colNombre);
				if (t.getText().toString().equals(nombre)) return fila.getChildAt(j);
			}
		}
		// A missing category fails the test with its name rather than returning null.
		throw new AssertionError("No está la categoría " + nombre);
	}

	static void aceptar(Activity a) {
		// Shares the "accept" action-bar item for both steps. On the first step it moves on, and
		// on the second it saves.
		Pantallas.menu(a, R.id.menu_actionBar_aceptar_aceptar);
	}

	/** Aceptar en el segundo paso: la tarea de guardado y el cierre. */
	static void guardar(Moviments_anadir mov) {
		aceptar(mov);
		// Saving runs in a background task, so this waits for the screen to finish. The wait's
		// result is ignored, and callers check the toast or the database afterwards.
		Pantallas.esperarA(40, mov::isFinishing);
	}

	/** Toca el campo de fecha (abre un solo fecha_ini_fin_picker), elige el día y vuelve. mes: 0 = enero. */
	static void elegirFecha(ActivityController<? extends Activity> ctl, int campo, int ano, int mes, int dia) throws Exception {
		Activity a = ctl.get();
		// Clears earlier started intents so the next one read is the picker this tap opens.
		shadowOf(ctx()).clearNextStartedActivities();
		Pantallas.tocar(a.findViewById(campo));
		// The host is paused while the picker is in front, as it would be on a device.
		ctl.pause();
		ActivityController<? extends Activity> picker = Pantallas.siguienteControlada(a);
		// After the picker is taken, no second intent remains, so one tap opens only one picker.
		assertNull(shadowOf(a).getNextStartedActivity());
		((DatePicker) picker.get().findViewById(R.id.fecha_ini_fin_picker_ini)).updateDate(ano, mes, dia);
		Pantallas.pulsar(picker.get(), R.id.fecha_ini_fin_button_establecer);
		// Closes the picker and delivers its result to the paused screen, which resumes with the
		// chosen date.
		Pantallas.cerrarYVolver(picker, ctl);
	}

	/** Abre la calculadora, pulsa las teclas y "Establecer", y vuelve a la pantalla. */
	static void calculadora(ActivityController<? extends Activity> ctl, KeypadButton... teclas) throws Exception {
		ActivityController<? extends Activity> cc = Pantallas.abrirEncima(ctl, ctl.get().findViewById(R.id.Moviments_anadir_imagen_calculadora));
		Activity calc = cc.get();
		GridView teclado = calc.findViewById(R.id.grdButtons);
		for (KeypadButton k : teclas) {
			View boton = null;
			// Keys are found by their tag, compared by identity with the KeypadButton constant. A
			// key that is missing leaves boton null.
			for (int i = 0; i < teclado.getChildCount(); i++) if (teclado.getChildAt(i).getTag() == k) boton = teclado.getChildAt(i);
			Pantallas.pulsar(boton);
		}
		Pantallas.pulsar(calc, R.id.calculadora_button_establecer);
		Pantallas.cerrarYVolver(cc, ctl);
	}

	/** La galería del sistema: responde a Moviments_anadir con la Uri de una imagen real del almacenamiento. */
	static void fotoDeGaleria(Moviments_anadir mov) throws Exception {
		// Writes a real 20×20 JPEG into the cache so the screen has a readable file to copy.
		File imagen = new File(ctx().getCacheDir(), "ticket.jpg");
		try (FileOutputStream out = new FileOutputStream(imagen)) {
			android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Galeria stands in for the system media provider, answering queries under
		// MediaStore.AUTHORITY with the path stored in ruta.
		Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
		Galeria.ruta = imagen.getAbsolutePath();
		Pantallas.pulsar(mov, R.id.Moviments_anadir_imageview_foto);
		// Item 1 of the photo dialog is the gallery choice, which must request ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pedido = shadowOf(mov).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
		// Galeria ignores the Uri it is queried with, so any id appended here resolves to the same
		// file.
		Intent respuesta = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
		shadowOf(mov).receiveResult(pedido, Activity.RESULT_OK, respuesta);
		// Waits for the background work that copies the image.
		Pantallas.esperar();
	}

	/** La cámara del sistema: responde a Moviments_anadir con la foto tomada (su miniatura en "data"). */
	static void fotoDeCamara(Moviments_anadir mov) {
		Pantallas.pulsar(mov, R.id.Moviments_anadir_imageview_foto);
		// Item 0 of the photo dialog is the camera. The result carries only a 40×30 bitmap in the
		// "data" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pedido = shadowOf(mov).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
		shadowOf(mov).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)));
		Pantallas.esperar();
	}

	/** El proveedor de medios del sistema, que da la ruta (_data) de la imagen elegida. */
	public static class Galeria extends ContentProvider {
		/**
		 * Static and shared: set by fotoDeGaleria before the screen queries the provider.
		 */
		static String ruta;
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query returns one row with only the DATA column, whatever its arguments.
		 */
		@Override public Cursor query(Uri uri, String[] proyeccion, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{ruta});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report 0 rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Abre la lista de movimientos desde el menú y pulsa la fila con ese nombre. */
	static Moviments_anadir editar(Activity desde, String nombre) throws Exception {
		// Opens the dashboard from any context, expands its latest movements into the full list,
		// and takes the first row whose mov_nombre equals the name.
		Activity menu = Pantallas.abrir(Menu_cuenta_new.class, new Intent(desde, Menu_cuenta_new.class));
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = Pantallas.siguiente(menu);
		GridView grid = lista.findViewById(R.id.Moviments_admin_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each grid item is a Cursor already positioned on its row.
			Cursor c = (Cursor) grid.getItemAtPosition(i);
			if (c.getString(c.getColumnIndex("mov_nombre")).equals(nombre)) {
				grid.performItemClick(null, i, 0);
				return (Moviments_anadir) Pantallas.siguiente(lista);
			}
		}
		// A name that is not listed fails the test instead of returning null.
		throw new AssertionError("No está en la lista " + nombre);
	}

	static String nombreCategoria(Context ctx, String id) {
		// Looks up a category's name by its id, so assertions can compare names instead of ids.
		return new DatabaseClass(ctx).CATEGORIES_Obtenir_nom(id);
	}
}
