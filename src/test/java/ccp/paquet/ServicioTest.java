package ccp.paquet;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** El servicio que arranca la alarma (trabajo 39) y la alarma tras encender el teléfono (trabajo 40). */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {

	Context ctx;
	TimeZone zona;

	@Before
	public void preparar() {
		ctx = RuntimeEnvironment.getApplication();
		zona = TimeZone.getDefault();
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = "";
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = "";
		Variables_globales.veces_servicio = 0;
		Variables_globales.fecha_ult_repeticion = "";
		Variables_globales.fecha_ult_comprobacion_notif = "";
		Variables_globales.fecha_ult_comprobacion_notificacion_programa = "";
		Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario = "";
	}

	@After
	public void limpiar() {
		TimeZone.setDefault(zona);
	}

	/** Los avisos salen solo a ciertas horas: se pone una zona horaria en la que ahora son las hh:30. */
	static void horaLocal(int hora) {
		int minutosUtc = (int) ((System.currentTimeMillis() / 60000) % 1440);
		int diferencia = ((hora * 60 + 30) - minutosUtc + 2880) % 1440;
		if (diferencia > 720) diferencia -= 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", diferencia < 0 ? "-" : "+", Math.abs(diferencia) / 60, Math.abs(diferencia) % 60)));
	}

	/** La alarma llega a LocationLoggerServiceManager, que arranca Servicio; se ejecuta el servicio pedido. */
	void alarma() {
		new LocationLoggerServiceManager().onReceive(ctx, new Intent("ARRANCA_SERVICIO_" + ctx.getPackageName()));
		Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Servicio.class.getName(), servicio.getComponent().getClassName());
		Robolectric.buildService(Servicio.class, servicio).create().startCommand(0, 0);
	}

	void opcion(String tipo, String texto, String fechaHora) {
		DatabaseClass bd = new DatabaseClass(ctx);
		String[] d = new String[20];
		d[0] = tipo;
		d[1] = texto;
		d[5] = fechaHora;
		bd.OPCIONS_Insercion(d, true, ctx);
		bd.close();
	}

	String deuda(String cuenta, String cat, String deudor, String vence, String notificar, String idRepeticion, String fecha) throws Exception {
		DatabaseClass bd = new DatabaseClass(ctx);
		String[] d = new String[20];
		d[0] = "0"; d[1] = deudor; d[2] = "50"; d[4] = vence; d[5] = ""; d[6] = cat; d[7] = notificar; d[9] = idRepeticion; d[10] = fecha;
		if (vence != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(vence));
			d[8] = Mis_funciones.NOTIFICADOS_Devolver_segun_fecha(c);
		}
		String id = bd.DEUDAS_Insercion(cuenta, d);
		bd.close();
		return id;
	}

	void cupon(String cuenta, String cat, String fabricante, String vence) {
		DatabaseClass bd = new DatabaseClass(ctx);
		String[] d = new String[20];
		d[0] = fabricante; d[1] = "MONEDA"; d[2] = "5"; d[3] = cat; d[4] = "1"; d[5] = vence; d[6] = "1"; d[7] = ""; d[8] = "0"; d[9] = "0,0,0,0";
		bd.CUPONES_INSERTAR(cuenta, d);
		bd.close();
	}

	String repeticion(String cuenta, String cada, String periodo, String proxima, String tipo) {
		DatabaseClass bd = new DatabaseClass(ctx);
		String id = bd.REPETICIONES_Insercion(ctx, new String[]{cada, periodo, proxima, tipo}, cuenta);
		bd.close();
		return id;
	}

	List<String> textosAvisos() {
		List<String> textos = new ArrayList<>();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			textos.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Cada aviso abre la app al tocarlo
			assertFalse(shadowOf(n.contentIntent).isCanceled());
			assertEquals(ComptesActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		return textos;
	}

	String fila(String sql, String... args) {
		DatabaseClass bd = new DatabaseClass(ctx);
		android.database.Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : " ").append(c.getString(i));
			sb.append(";");
		}
		c.close();
		bd.close();
		return sb.toString();
	}

	@Test
	public void laAlarmaArrancaElServicioQueRepiteAvisaYHaceLaCopia() throws Exception {
		horaLocal(15);
		String cuenta = DatosGI.cuenta(ctx, "Casa");
		String cat = DatosGI.categoria(ctx, cuenta);
		// Gasto que se repite cada 3 días: tocaba hace 4 días y hace 1
		String repMov = repeticion(cuenta, "3", "0", DatosGI.dia(-4), "0");
		DatabaseClass bd = new DatabaseClass(ctx);
		String[] m = new String[20];
		m[0] = cat; m[1] = "10"; m[2] = DatosGI.dia(-7); m[3] = "0"; m[4] = "Gimnasio"; m[5] = ""; m[6] = "0"; m[7] = repMov; m[11] = "";
		bd.MOVIMENTS_Insercion(null, cuenta, m);
		bd.close();
		// Deuda que se repite cada 2 semanas: tocaba ayer
		String repDeuda = repeticion(cuenta, "2", "1", DatosGI.dia(-1), "1");
		deuda(cuenta, cat, "Alquiler", null, "0", repDeuda, DatosGI.dia(-15));
		// Dos deudas que vencen en 3 días, con aviso
		deuda(cuenta, cat, "Ana", DatosGI.dia(3), "1", "-1", null);
		deuda(cuenta, cat, "Luis", DatosGI.dia(3), "1", "-1", null);
		Mis_funciones.Notificar_ha_habido_cambios(ctx);

		alarma();

		assertEquals(DatosGI.dia(-7) + ";" + DatosGI.dia(-4) + ";" + DatosGI.dia(-1) + ";", fila("SELECT mov_fecha FROM MOVIMENTS WHERE mov_id_repeticion=? ORDER BY mov_fecha", repMov));
		assertEquals("3 " + DatosGI.dia(2) + ";", fila("SELECT rep_valor, rep_proxima_rep FROM REPETICIONES WHERE _id=?", repMov));
		assertEquals(DatosGI.dia(-15) + ";" + DatosGI.dia(-1) + ";", fila("SELECT de_fecha FROM DEUDAS WHERE de_id_repeticion=? ORDER BY de_fecha", repDeuda));
		assertEquals("2 " + DatosGI.dia(13) + ";", fila("SELECT rep_valor, rep_proxima_rep FROM REPETICIONES WHERE _id=?", repDeuda));

		List<String> avisos = textosAvisos();
		assertEquals(2, avisos.size());
		assertTrue(avisos.get(0).contains("Ana") || avisos.get(1).contains("Ana"));
		assertTrue(avisos.get(0).contains("Luis") || avisos.get(1).contains("Luis"));
		assertEquals("1,0,0,0;1,0,0,0;", fila("SELECT de_notificados FROM DEUDAS WHERE de_notificar=1"));

		// Copia local periódica (método LOCAL por defecto) con su fila por subir
		assertEquals(1, DatosGI.contar(ctx, "SELECT COUNT(*) FROM FICHEROS WHERE file_tipo=42 AND file_subido=0"));
		assertEquals(1, new java.io.File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_BACKUP).list().length);

		// Segunda pasada: nada nuevo que repetir ni avisar
		Variables_globales.fecha_ult_repeticion = "";
		alarma();
		assertEquals(3, DatosGI.contar(ctx, "SELECT COUNT(*) FROM MOVIMENTS WHERE mov_id_repeticion=?", repMov));
		assertEquals(2, textosAvisos().size());
	}

	/** Con el reloj de la app parado, los avisos de una pasada salen en el mismo milisegundo. */
	@Test
	@Config(instrumentedPackages = {"ccp.paquet"})
	public void dosAvisosDelMismoMilisegundoNoSeTapan() throws Exception {
		horaLocal(15);
		String cuenta = DatosGI.cuenta(ctx, "Casa");
		String cat = DatosGI.categoria(ctx, cuenta);
		deuda(cuenta, cat, "Ana", DatosGI.dia(1), "1", "-1", null);
		deuda(cuenta, cat, "Luis", DatosGI.dia(1), "1", "-1", null);
		alarma();
		assertEquals(2, textosAvisos().size());
	}

	@Test
	public void unCuponSinCaducidadNoCortaLosAvisosDeLaNoche() throws Exception {
		horaLocal(21);
		String cuenta = DatosGI.cuenta(ctx, "Casa");
		String cat = DatosGI.categoria(ctx, cuenta);
		cupon(cuenta, cat, "Farmacia", DatosGI.dia(2));
		cupon(cuenta, cat, "Cine", null);
		opcion("REC_DIARIO_GASTOS", "SI", null);
		// Sin usar la app desde hace 12 días
		opcion("ULT_INSERCION", "HECHO", DatosGI.dia(-12) + " 10:00:00");

		alarma();

		List<String> avisos = textosAvisos();
		assertEquals(avisos.toString(), 3, avisos.size());
		assertTrue(avisos.contains(ctx.getString(R.string.Servicio_notificacion_durante_cambio)));
		assertTrue(avisos.contains(ctx.getString(R.string.Opciones_programa_recordatorio_texto)));
		boolean farmacia = false;
		for (String a : avisos) farmacia |= a.contains("Farmacia");
		assertTrue(farmacia);
		assertEquals(DatosGI.dia(0), fila("SELECT op_fecha_hora FROM OPCIONS WHERE op_tipus='ULT_INSERCION'").substring(0, 10));
		assertEquals(DatosGI.dia(0) + ";", fila("SELECT op_dato1_str FROM OPCIONS WHERE op_tipus='NOTIF_REC_DIARIO'"));
	}

	@Test
	public void conLaAppEnUsoElServicioNoHaceNada() throws Exception {
		String cuenta = DatosGI.cuenta(ctx, "Casa");
		String rep = repeticion(cuenta, "1", "0", DatosGI.dia(-2), "0");
		DatabaseClass bd = new DatabaseClass(ctx);
		String[] m = new String[20];
		m[0] = DatosGI.categoria(ctx, cuenta); m[1] = "10"; m[2] = DatosGI.dia(-3); m[3] = "0"; m[4] = "Pan"; m[5] = ""; m[6] = "0"; m[7] = rep; m[11] = "";
		bd.MOVIMENTS_Insercion(null, cuenta, m);
		Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(ctx, bd);
		bd.close();
		alarma();
		assertEquals(1, DatosGI.contar(ctx, "SELECT COUNT(*) FROM MOVIMENTS"));
	}

	@Test
	public void trasEncenderElTelefonoLaAlarmaVuelveAArrancarElServicio() throws Exception {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager sam = shadowOf(am);
		assertFalse(Mis_funciones.alarmIsSet(ctx));
		new LocationLoggerServiceManager().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(Mis_funciones.alarmIsSet(ctx));
		new LocationLoggerServiceManager().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, sam.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarma = sam.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarma.type);
		assertEquals(Variables_globales.INTERVALO_SERVICIO, alarma.interval);

		// Cuando salta, el receptor del manifiesto arranca el servicio
		alarma.operation.send();
		Pantallas.esperar();
		Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Servicio.class.getName(), servicio.getComponent().getClassName());
	}
}
