/*
 * Robolectric tests of the CSV export screen. Movements are seeded and a range is chosen; the file
 * written under the folder built from Variables_globales is then read back as UTF-8 and compared
 * with the quoted header and rows. Sending by email is checked through the chooser intent the
 * screen starts.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportarCsvTest {

	/**
	 * Every field is double-quoted, and each row ends with a plain "\n".
	 */
	private static final String CABECERA = "\"Fecha\",\"Tipo\",\"Importe\",\"Categoría\",\"Nombre\",\"Notas\"\n";

	private static File csv() {
		// The same path the success toast reports, so the tests can compare it with the toast
		// text.
		return new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_CSV + Variables_globales.NOMBRE_PROGRAMA + "_csv.csv");
	}

	private static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Desde el arranque: el año en curso no tiene datos (aviso); se elige 2023 y se guarda el CSV de ese periodo en la carpeta de la tarjeta. */
	@Test
	public void exportarUnPeriodoALaTarjeta() throws Exception {
		Datos.cuentaDePrueba();
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "10.60", "2023-01-10", "0", "Pan", "", Datos.EFECTIVO);
		Datos.movimiento(Datos.CUENTA, Datos.SUELDO, "1000.50", "2023-02-01", "1", "Nomina", "", Datos.TARJETA);
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "20.25", "2022-12-31", "0", "Fruta", "", Datos.TARJETA);
		Activity menu = Pantallas.arrancarEnLaCuenta();
		Activity exportar = Pantallas.menuLateral(menu, "EXPORTAR_CSV").get();
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);
		// The default range is the current year, which holds none of these movements, so only a
		// toast appears.
		assertEquals("No hay datos", ShadowToast.getTextOfLatestToast());

		exportar = Pantallas.elegirPeriodo(exportar, R.id.Exportar_csv_boton_cambiar_rango, 2023, 1, 1, 2023, 12, 31).get();
		assertEquals("01/01/2023 - 31/12/2023", Pantallas.texto(exportar, R.id.Exportar_csv_texto_rango));
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);

		assertEquals("Fichero guardado en " + csv().getPath(), ShadowToast.getTextOfLatestToast());
		// Only the two 2023 movements are written, since Fruta on 2022-12-31 is outside the range.
		// Amounts keep their double form, 10.6 rather than 10.60.
		assertEquals(CABECERA
				+ "\"2023-01-10\",\"Gastos\",\"10.6\",\"Comida\",\"Pan\",\"\"\n"
				+ "\"2023-02-01\",\"Ingresos\",\"1000.5\",\"Sueldo\",\"Nomina\",\"\"\n", leer(csv()));

		// Con el fichero ya hecho, la siguiente exportación lo rehace en el mismo sitio
		Datos.movimiento(Datos.CUENTA, Datos.CASA, "5", "2023-05-05", "0", "Luz", "", Datos.TARJETA);
		// Exporting again with the file present overwrites it in place; it now ends with the May
		// row, where 5 is written with no decimals.
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);
		assertEquals("Fichero guardado en " + csv().getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(leer(csv()).endsWith("\"2023-05-05\",\"Gastos\",\"5\",\"Casa\",\"Luz\",\"\"\n"));
	}

	/** Por correo: se abre el envío (ACTION_SEND) con el CSV de la tarjeta adjunto; sin red, solo un aviso. */
	@Test
	public void enviarElCsvPorCorreo() throws Exception {
		Datos.cuentaDePrueba();
		Datos.movimiento(Datos.CUENTA, Datos.COMIDA, "10.60", "2023-01-10", "0", "Pan", "", Datos.EFECTIVO);
		// The CSV range keys are written before the screen opens, so it starts on 2023.
		Pantallas.arrancarEnLaCuenta().getSharedPreferences("DATOS_COMPTES", 0).edit().putString("fecha_ini_csv", "2023-01-01").putString("fecha_fin_csv", "2023-12-31").commit();
		Activity exportar = Pantallas.abrir(Exportar_csv.class, Pantallas.intent(Exportar_csv.class));
		// The file is first written to the card, and the email then attaches that file.
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_email);

		Intent elegir = shadowOf(exportar).getNextStartedActivity();
		// The send intent is wrapped in a chooser, whose EXTRA_INTENT holds it.
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent correo = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(Uri.fromFile(csv()), correo.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(correo.getStringExtra(Intent.EXTRA_SUBJECT).contains("CSV"));
		assertTrue(leer(csv()).contains("\"Pan\""));

		Pantallas.red(Pantallas.SIN_RED);
		// Empties the queue of started activities, so the null check below sees only what the
		// second email press starts.
		while (shadowOf(exportar).getNextStartedActivity() != null) { }
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_email);
		// With no network no intent is started, and the internet-required message appears.
		assertNull(shadowOf(exportar).getNextStartedActivity());
		assertEquals(ctx().getString(R.string.Login_screen_es_necesario_internet), ShadowToast.getTextOfLatestToast());
	}
}
