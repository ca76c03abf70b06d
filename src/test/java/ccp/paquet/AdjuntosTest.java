/*
 * Robolectric tests for attaching files to a saved movement. Each test creates an account and a
 * March 2024 movement and writes files under external storage. It walks from the movements list to
 * the attachments screen and adds files through the chooser that Adjuntos_admin starts for a
 * result. It then checks the grid rows, the FICHEROS table and the copies on disk. The helpers are
 * used in this order: ficheroEnTarjeta, then abrirAdjuntos, then anadirConFileChooser once per
 * file, then posicion and opciones to act on a row.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adjuntos de un movimiento: elegir un fichero con FileChooser, abrirlo, renombrarlo y borrarlo. */
@RunWith(RobolectricTestRunner.class)
public class AdjuntosTest {

	/**
	 * Creates the folder under external storage when it is missing and writes a short fixed text,
	 * replacing any earlier file of that name; the chooser can list the file only once it exists
	 * on disk.
	 */
	static File ficheroEnTarjeta(String carpeta, String nombre) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), carpeta);
		dir.mkdirs();
		File f = new File(dir, nombre);
		FileOutputStream o = new FileOutputStream(f);
		o.write("contenido".getBytes("UTF-8"));
		o.close();
		return f;
	}

	/** Del movimiento guardado a su pantalla de adjuntos: lista del periodo, tocar la fila, botón de adjuntos. */
	static ActivityController<? extends Activity> abrirAdjuntos(String id_movimiento) throws Exception {
		// The period is March 2024 to match the date of the movement the tests create, so row 0
		// should be that movement, which the ID_MOV_EDITAR assertion confirms.
		Activity lista = ListadosTest.movimientosDelPeriodo(2024, 3, 1, 2024, 3, 31);
		Pantallas.tocarFila((GridView) lista.findViewById(R.id.Moviments_admin_grid), 0);
		Activity movimiento = Pantallas.siguiente(lista);
		assertEquals(id_movimiento, movimiento.getIntent().getStringExtra("ID_MOV_EDITAR"));
		Pantallas.pulsar(movimiento, R.id.Moviments_anadir_boton_admin_adjuntos);
		return Pantallas.siguienteControlada(movimiento);
	}

	/**
	 * Pulsa "añadir", corre el FileChooser que pide Adjuntos_admin bajando a la carpeta y tocando el
	 * fichero, y le devuelve su resultado.
	 */
	static void anadirConFileChooser(ActivityController<? extends Activity> adjuntos, String carpeta, String nombre, Runnable antes_de_volver) throws Exception {
		Activity a = adjuntos.get();
		Pantallas.pulsar(a, R.id.Adjuntos_admin_boton_anadir);
		// The request Intent is kept so the chooser can be built from it and its result can later
		// be delivered against the same request.
		Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
		// The attachments screen is paused and stopped while the chooser is in front, then
		// restarted and resumed after the result, the lifecycle of a screen covered by another.
		adjuntos.pause().stop();
		Activity selector = Pantallas.controlador(pedido).get();
		ListView ficheros = selector.findViewById(R.id.fileListView);
		// The folder row is clicked first, then the file row. Each click changes the list, so the
		// index is searched again for each step. If the name is missing, the search runs past the
		// last item.
		for (String paso : new String[]{carpeta, nombre}) {
			int i = 0;
			while (!((File) ficheros.getAdapter().getItem(i)).getName().equals(paso)) i++;
			ficheros.performItemClick(null, i, i);
			Pantallas.esperar();
		}
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// Runs after the chooser has finished but before the result reaches the attachments
		// screen, so a test can change the disk in that gap, as the missing-file test does by
		// deleting the chosen file.
		antes_de_volver.run();
		shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		adjuntos.restart().resume();
		Pantallas.esperar();
	}

	/**
	 * Finds a row by its shown name rather than by index, because the tests do not fix the grid
	 * order; throws AssertionError when no row matches.
	 */
	static int posicion(GridView grid, String nombre) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (Pantallas.texto(Pantallas.filaEnPantalla(grid, i), R.id.Adjuntos_admin_grid_fichero).equals(nombre)) return i;
		throw new AssertionError("no está " + nombre);
	}

	/**
	 * Tapping a row opens an options dialog holding the open, rename and delete buttons; the cast
	 * requires it to be an AlertDialog.
	 */
	static AlertDialog opciones(GridView grid, int i) {
		Pantallas.tocarFila(grid, i);
		return (AlertDialog) Pantallas.dialogo();
	}

	static File carpetaAdjuntos() {
		// Attachments are copied into this folder and named after their FICHEROS id plus
		// extension, as the copy path built in the test shows.
		return new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_FILES);
	}

	@Test
	public void adjuntarAbrirRenombrarYBorrar() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		String pan = ListadosTest.mov("2024-03-05", 0, "30.5", "Pan", "", ListadosTest.catComida);
		ficheroEnTarjeta("Documentos", "factura.pdf");
		ActivityController<? extends Activity> ca = abrirAdjuntos(pan);
		Activity adjuntos = ca.get();
		// With no attachments yet, the info text is visible.
		assertEquals(View.VISIBLE, adjuntos.findViewById(R.id.Adjuntos_admin_text_info).getVisibility());

		ficheroEnTarjeta("Documentos", "ticket.jpg");
		anadirConFileChooser(ca, "Documentos", "factura.pdf", () -> { });
		anadirConFileChooser(ca, "Documentos", "ticket.jpg", () -> { });
		GridView grid = adjuntos.findViewById(R.id.Adjuntos_admin_grid);
		assertEquals(2, grid.getAdapter().getCount());
		int factura = posicion(grid, "factura.pdf");
		assertEquals("pdf", Pantallas.texto(Pantallas.filaEnPantalla(grid, factura), R.id.Adjuntos_admin_grid_fichero_extension));
		// The pdf row's id names its copy on disk; for example, id 7 gives 7.pdf in the
		// attachments folder.
		String id_fichero = Datos.valor("SELECT _id FROM FICHEROS WHERE file_id_item=? AND file_extension='pdf'", pan);
		File copia = new File(carpetaAdjuntos(), id_fichero + ".pdf");
		assertTrue(copia.exists());

		//Abrir con una app que ve PDF
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		ComponentName visor = new ComponentName("com.ejemplo.visor", "com.ejemplo.visor.Ver");
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		filtro.addDataType("application/pdf");
		// A viewer activity with a filter for application/pdf is registered, and the pdf extension
		// is mapped to that type above, so the open button resolves an app for the copied file.
		shadowOf(ctx().getPackageManager()).addActivityIfNotPresent(visor);
		shadowOf(ctx().getPackageManager()).addIntentFilterForActivity(visor, filtro);
		Pantallas.pulsar(opciones(grid, factura).findViewById(R.id.CustomDialog_opciones_adjuntos_boton_abrir));
		Intent ver = shadowOf(ctx()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// The view intent points at the copy in the attachments folder, not at the original under
		// Documentos.
		assertEquals(copia.getPath(), ver.getData().getPath());

		//Renombrar: solo cambia el nombre que se ve
		AlertDialog dialogo = opciones(grid, factura);
		((EditText) dialogo.findViewById(R.id.CustomDIalog_opciones_adjuntos_edit_rename)).setText("Factura marzo");
		Pantallas.pulsar(dialogo.findViewById(R.id.CustomDialog_opciones_adjuntos_boton_rename));
		assertFalse(dialogo.isShowing());
		// Renaming changes only the shown name: the row is found again under the new name, while
		// the copy keeps its id-based file name.
		factura = posicion(grid, "Factura marzo");
		assertTrue(copia.exists());

		//Borrar: su fila y su fichero; el otro queda
		Pantallas.pulsar(opciones(grid, factura).findViewById(R.id.CustomDialog_opciones_adjuntos_boton_eliminar));
		// Deleting removes both the copy on disk and its FICHEROS row, leaving ticket.jpg as the
		// only row and the only record.
		assertFalse(copia.exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("ticket.jpg", Pantallas.texto(Pantallas.filaEnPantalla(grid, 0), R.id.Adjuntos_admin_grid_fichero));
		assertEquals("1", Datos.valor("SELECT COUNT(*) FROM FICHEROS"));
	}

	@Test
	public void ficheroQueYaNoEstaAvisaYNoSeAnade() throws Exception {
		ListadosTest.crearCuenta("2024", "0");
		String pan = ListadosTest.mov("2024-03-05", 0, "30.5", "Pan", "", ListadosTest.catComida);
		final File f = ficheroEnTarjeta("Documentos", "ticket.jpg");
		ActivityController<? extends Activity> ca = abrirAdjuntos(pan);

		// The chosen file is deleted after the chooser returns it but before the result arrives,
		// so the copy into the attachments folder cannot succeed.
		anadirConFileChooser(ca, "Documentos", "ticket.jpg", () -> assertTrue(f.delete()));
		// The failure shows a toast that starts with the copy-error text, adds no FICHEROS row,
		// and leaves the info text visible.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ctx().getString(R.string.Adjuntos_admin_error_copiar)));
		assertEquals("0", Datos.valor("SELECT COUNT(*) FROM FICHEROS"));
		assertEquals(View.VISIBLE, ca.get().findViewById(R.id.Adjuntos_admin_text_info).getVisibility());
	}
}
