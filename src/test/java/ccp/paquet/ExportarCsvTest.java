package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportarCsvTest {

	private static final String CABECERA = "\"Fecha\",\"Tipo\",\"Importe\",\"Categoría\",\"Nombre\",\"Notas\"\n";

	private static File csv() {
		return new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO, "/MoneyMe/csv/MoneyMe_csv.csv");
	}

	private static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Desde el arranque: el año en curso no tiene datos (aviso); se elige 2023 y se guarda el CSV de ese periodo en la carpeta de la tarjeta. */
	@Test
	public void exportarUnPeriodoALaTarjeta() throws Exception {
		CuentaPrueba.crear();
		CuentaPrueba.movimiento(CuentaPrueba.COMIDA, "10.60", "2023-01-10", "0", "Pan", CuentaPrueba.EFECTIVO);
		CuentaPrueba.movimiento(CuentaPrueba.SUELDO, "1000.50", "2023-02-01", "1", "Nomina", CuentaPrueba.TARJETA);
		CuentaPrueba.movimiento(CuentaPrueba.COMIDA, "20.25", "2022-12-31", "0", "Fruta", CuentaPrueba.TARJETA);
		Activity menu = CuentaPrueba.abrirCuenta();
		Activity exportar = CuentaPrueba.menuLateral(menu, R.id.menu_cuenta_new_list_slidermenu, "EXPORTAR_CSV").get();
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);
		assertEquals("No hay datos", ShadowToast.getTextOfLatestToast());

		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_cambiar_rango);
		Activity periodo = Pantallas.siguiente(exportar);
		((DatePicker) periodo.findViewById(R.id.fecha_ini_fin_picker_ini)).updateDate(2023, 0, 1);
		((DatePicker) periodo.findViewById(R.id.fecha_ini_fin_picker_fin)).updateDate(2023, 11, 31);
		Pantallas.pulsar(periodo, R.id.fecha_ini_fin_button_establecer);
		exportar = Pantallas.siguiente(periodo);
		assertEquals("01/01/2023 - 31/12/2023", ((TextView) exportar.findViewById(R.id.Exportar_csv_texto_rango)).getText().toString());
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);

		assertEquals("Fichero guardado en " + csv().getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(CABECERA
				+ "\"2023-01-10\",\"Gastos\",\"10.6\",\"Comida\",\"Pan\",\"\"\n"
				+ "\"2023-02-01\",\"Ingresos\",\"1000.5\",\"Sueldo\",\"Nomina\",\"\"\n", leer(csv()));

		// Con el fichero ya hecho, la siguiente exportación lo rehace en el mismo sitio
		CuentaPrueba.movimiento(CuentaPrueba.CASA, "5", "2023-05-05", "0", "Luz", CuentaPrueba.TARJETA);
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);
		assertEquals("Fichero guardado en " + csv().getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(leer(csv()).endsWith("\"2023-05-05\",\"Gastos\",\"5\",\"Casa\",\"Luz\",\"\"\n"));
	}

	/** Por correo: se abre el envío (ACTION_SEND) con el CSV de la tarjeta adjunto; sin red, solo un aviso. */
	@Test
	public void enviarElCsvPorCorreo() throws Exception {
		CuentaPrueba.crear();
		CuentaPrueba.movimiento(CuentaPrueba.COMIDA, "10.60", "2023-01-10", "0", "Pan", CuentaPrueba.EFECTIVO);
		CuentaPrueba.abrirCuenta().getSharedPreferences("DATOS_COMPTES", 0).edit().putString("fecha_ini_csv", "2023-01-01").putString("fecha_fin_csv", "2023-12-31").commit();
		Activity exportar = Pantallas.abrir(Exportar_csv.class, new Intent(CuentaPrueba.ctx(), Exportar_csv.class));
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_sdcard);
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_email);

		Intent elegir = shadowOf(exportar).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent correo = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(Uri.fromFile(csv()), correo.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(correo.getStringExtra(Intent.EXTRA_SUBJECT).contains("CSV"));
		assertTrue(leer(csv()).contains("\"Pan\""));

		ConnectivityManager cm = (ConnectivityManager) CuentaPrueba.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		while (shadowOf(exportar).getNextStartedActivity() != null) { }
		Pantallas.pulsar(exportar, R.id.Exportar_csv_boton_email);
		assertNull(shadowOf(exportar).getNextStartedActivity());
		assertEquals(CuentaPrueba.ctx().getString(R.string.Login_screen_es_necesario_internet), ShadowToast.getTextOfLatestToast());
	}
}
