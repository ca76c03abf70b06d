/*
 * These Robolectric tests drive the background alarm path end to end. alarma() fires the receiver
 * with the package-specific action, checks that it started Servicio, then builds and runs that
 * service and hands it to Pantallas.servicioHecho. Each test seeds data through Datos and cupon,
 * and pins the local clock with horaLocal so time-window notices fire. It then runs the alarm and
 * checks generated repeat rows, notification texts gathered by textosAvisos, and backup files.
 * preparar empties the static Variables_globales fields before every test, and limpiar restores
 * the JVM default time zone that horaLocal replaces.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** El servicio que arranca la alarma y la alarma tras encender el teléfono. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {

	/**
	 * Captured before each test because horaLocal changes the process-wide default zone, which
	 * would otherwise leak into later tests.
	 */
	TimeZone zona;

	@Before
	public void preparar() {
		zona = TimeZone.getDefault();
		// Empty base directories make the backup path relative, which is how the first test finds
		// the backup folder.
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = "";
		Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = "";
		Variables_globales.veces_servicio = 0;
		// The last-run dates are emptied so no check from an earlier test carries over; the first
		// test empties fecha_ult_repeticion again before its second pass for the same reason.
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
		// Minutes since UTC midnight, 0 to 1439, taken straight from epoch millis because the
		// epoch starts at UTC midnight.
		int minutosUtc = (int) ((System.currentTimeMillis() / 60000) % 1440);
		// Offset that makes local time hh:30; adding 2880 keeps the dividend positive. For hora 15
		// at 10:00 UTC: (930 - 600 + 2880) % 1440 = 330, so GMT+05:30.
		int diferencia = ((hora * 60 + 30) - minutosUtc + 2880) % 1440;
		// Folds the offset into -720..720 so it is a usable GMT offset; 900 becomes -540, giving
		// GMT-09:00.
		if (diferencia > 720) diferencia -= 1440;
		// Builds an ID such as "GMT+05:30". Locale.US keeps ASCII digits, and the half hour leaves
		// a margin either side of the wanted hour.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", diferencia < 0 ? "-" : "+", Math.abs(diferencia) / 60, Math.abs(diferencia) % 60)));
	}

	/** La alarma llega a LocationLoggerServiceManager, que arranca Servicio; se ejecuta el servicio pedido. */
	void alarma() {
		// Uses the same action the scheduled alarm delivers, built from the package name.
		new LocationLoggerServiceManager().onReceive(ctx(), new Intent("ARRANCA_SERVICIO_" + ctx().getPackageName()));
		Intent servicio = shadowOf(ctx()).getNextStartedService();
		assertEquals(Servicio.class.getName(), servicio.getComponent().getClassName());
		// Runs onCreate and one onStartCommand with flags 0 and startId 0 before waiting on the
		// service.
		Pantallas.servicioHecho(Robolectric.buildService(Servicio.class, servicio).create().startCommand(0, 0).get());
	}

	void cupon(String cuenta, String cat, String fabricante, String vence) {
		DatabaseClass bd = new DatabaseClass(ctx());
		// Only the first ten of the 20 fields are set; vence may be null for a coupon that never
		// expires.
		String[] d = new String[20];
		d[0] = fabricante; d[1] = "MONEDA"; d[2] = "5"; d[3] = cat; d[4] = "1"; d[5] = vence; d[6] = "1"; d[7] = ""; d[8] = "0"; d[9] = "0,0,0,0";
		bd.CUPONES_INSERTAR(cuenta, d);
		bd.close();
	}

	List<String> textosAvisos() {
		List<String> textos = new ArrayList<>();
		NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Every notification must carry EXTRA_TEXT, or toString throws here.
			textos.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Cada aviso abre la app al tocarlo
			assertFalse(shadowOf(n.contentIntent).isCanceled());
			assertEquals(ComptesActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		return textos;
	}

	@Test
	public void laAlarmaArrancaElServicioQueRepiteAvisaYHaceLaCopia() throws Exception {
		horaLocal(15);
		String cuenta = Datos.cuenta("Casa");
		String cat = Datos.categoriaDeGasto(cuenta);
		// Gasto que se repite cada 3 días: tocaba hace 4 días y hace 1
		String repMov = Datos.repeticion(cuenta, "3", "0", Datos.dia(-4), "0");
		String[] m = Datos.datosMovimiento(cat, "10", Datos.dia(-7), "0", "Gimnasio", "", "");
		m[7] = repMov;
		Datos.movimiento(cuenta, m);
		// Transferencia de Casa a Banco (gasto e ingreso enlazados) que se repite cada 3 días: tocaba hace 4 días y hace 1
		String banco = Datos.cuenta("Banco");
		String repTrans = Datos.repeticion(cuenta, "3", "0", Datos.dia(-4), "0");
		String[][] lados = {{cuenta, "0", banco, "t1", "t2"}, {banco, "1", cuenta, "t2", "t1"}};
		for (String[] l : lados) {
			// Each side uses "666777888-" plus its own account as both category and payment
			// method, as the assertion below expects.
			String[] t = Datos.datosMovimiento("666777888-" + l[0], "100", Datos.dia(-7), l[1], "Ahorro", "", "666777888-" + l[0]);
			// t[19] is the side's own id and t[9] the other side's, so t1 and t2 point at each
			// other; t[10] is the opposite account.
			t[7] = repTrans; t[10] = l[2]; t[19] = l[3]; t[9] = l[4];
			Datos.movimiento(l[0], t);
		}
		// Deuda que se repite cada 2 semanas: tocaba ayer
		String repDeuda = Datos.repeticion(cuenta, "2", "1", Datos.dia(-1), "1");
		Datos.deuda(cuenta, "0", "Alquiler", "50", null, null, cat, "0", repDeuda, Datos.dia(-15));
		// Dos deudas que vencen en 3 días, con aviso
		Datos.deuda(cuenta, "0", "Ana", "50", null, Datos.dia(3), cat, "1", "-1", null);
		Datos.deuda(cuenta, "0", "Luis", "50", null, Datos.dia(3), cat, "1", "-1", null);
		Mis_funciones.Notificar_ha_habido_cambios(ctx());

		alarma();

		// The original on dia(-7) plus copies on dia(-4) and dia(-1); the next repeat moves to
		// dia(2), which is -1 + 3.
		assertEquals(Datos.dia(-7) + ";" + Datos.dia(-4) + ";" + Datos.dia(-1) + ";", Datos.filas("SELECT mov_fecha FROM MOVIMENTS WHERE mov_id_repeticion=? ORDER BY mov_fecha", repMov));
		assertEquals("3 " + Datos.dia(2) + ";", Datos.filas("SELECT rep_valor, rep_proxima_rep FROM REPETICIONES WHERE _id=?", repMov));
		// Cada fecha copia los dos lados, cada uno en su cuenta con su categoría y forma de pago, enlazados entre sí
		for (String[] l : lados)
			assertEquals(Datos.dia(-7) + ";" + Datos.dia(-4) + ";" + Datos.dia(-1) + ";", Datos.filas("SELECT mov_fecha FROM MOVIMENTS WHERE mov_id_repeticion=? AND id_cuenta=?"
					+ " AND mov_tipo_mov=? AND mov_trans_cuenta_ori_dest=? AND mov_categoria=? AND mov_id_forma_pago=mov_categoria ORDER BY mov_fecha", repTrans, l[0], l[1], l[2], "666777888-" + l[0]));
		// 6 is 3 dates times 2 sides, each pair counted once from each side as a.
		assertEquals(6, Datos.contar("SELECT COUNT(*) FROM MOVIMENTS a, MOVIMENTS b WHERE a.mov_enlazado_con=b._id AND b.mov_enlazado_con=a._id"
				+ " AND a.mov_fecha=b.mov_fecha AND a.id_cuenta<>b.id_cuenta AND a.mov_id_repeticion=?", repTrans));
		assertEquals(Datos.dia(-15) + ";" + Datos.dia(-1) + ";", Datos.filas("SELECT de_fecha FROM DEUDAS WHERE de_id_repeticion=? ORDER BY de_fecha", repDeuda));
		// The biweekly debt next falls on dia(13), which is -1 + 14 days.
		assertEquals("2 " + Datos.dia(13) + ";", Datos.filas("SELECT rep_valor, rep_proxima_rep FROM REPETICIONES WHERE _id=?", repDeuda));

		List<String> avisos = textosAvisos();
		assertEquals(2, avisos.size());
		assertTrue(avisos.get(0).contains("Ana") || avisos.get(1).contains("Ana"));
		assertTrue(avisos.get(0).contains("Luis") || avisos.get(1).contains("Luis"));
		// Both notified debts record the same first flag set after one notice.
		assertEquals("1,0,0,0;1,0,0,0;", Datos.filas("SELECT de_notificados FROM DEUDAS WHERE de_notificar=1"));

		// Copia local periódica (método LOCAL por defecto) con su fila por subir
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM FICHEROS WHERE file_tipo=42 AND file_subido=0"));
		// Exactly one backup file under the relative backup directory.
		assertEquals(1, new java.io.File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_BACKUP).list().length);

		// Segunda pasada: nada nuevo que repetir ni avisar
		Variables_globales.fecha_ult_repeticion = "";
		alarma();
		// Still three rows, so the second pass does not duplicate dates already generated.
		assertEquals(3, Datos.contar("SELECT COUNT(*) FROM MOVIMENTS WHERE mov_id_repeticion=?", repMov));
		// The count stays at 2, so no extra notice is posted for debts already marked as notified.
		assertEquals(2, textosAvisos().size());
	}

	/** Con el reloj de la app parado, los avisos de una pasada salen en el mismo milisegundo. */
	@Test
	@Config(instrumentedPackages = {"ccp.paquet"})
	public void dosAvisosDelMismoMilisegundoNoSeTapan() throws Exception {
		horaLocal(15);
		String cuenta = Datos.cuenta("Casa");
		String cat = Datos.categoriaDeGasto(cuenta);
		Datos.deuda(cuenta, "0", "Ana", "50", null, Datos.dia(1), cat, "1", "-1", null);
		Datos.deuda(cuenta, "0", "Luis", "50", null, Datos.dia(1), cat, "1", "-1", null);
		alarma();
		// Both debt notices survive even when posted in the same millisecond.
		assertEquals(2, textosAvisos().size());
	}

	@Test
	public void unCuponSinCaducidadNoCortaLosAvisosDeLaNoche() throws Exception {
		// 21:30 local, the hour the night notices are expected at.
		horaLocal(21);
		String cuenta = Datos.cuenta("Casa");
		String cat = Datos.categoriaDeGasto(cuenta);
		cupon(cuenta, cat, "Farmacia", Datos.dia(2));
		cupon(cuenta, cat, "Cine", null);
		Datos.guardarOpcion("REC_DIARIO_GASTOS", "SI", null, null);
		// Sin usar la app desde hace 12 días
		Datos.guardarOpcion("ULT_INSERCION", "HECHO", Datos.dia(-12) + " 10:00:00", null);

		alarma();

		List<String> avisos = textosAvisos();
		// Three notices: the change notice, the daily reminder and the Farmacia coupon expiring in
		// 2 days; the Cine coupon with a null expiry adds none.
		assertEquals(avisos.toString(), 3, avisos.size());
		assertTrue(avisos.contains(ctx().getString(R.string.Servicio_notificacion_durante_cambio)));
		assertTrue(avisos.contains(ctx().getString(R.string.Opciones_programa_recordatorio_texto)));
		boolean farmacia = false;
		for (String a : avisos) farmacia |= a.contains("Farmacia");
		assertTrue(farmacia);
		// Only the date part, the first 10 characters, is compared, since the time of day depends
		// on the run.
		assertEquals(Datos.dia(0), Datos.filas("SELECT op_fecha_hora FROM OPCIONS WHERE op_tipus='ULT_INSERCION'").substring(0, 10));
		assertEquals(Datos.dia(0) + ";", Datos.filas("SELECT op_dato1_str FROM OPCIONS WHERE op_tipus='NOTIF_REC_DIARIO'"));
	}

	@Test
	public void conLaAppEnUsoElServicioNoHaceNada() throws Exception {
		String cuenta = Datos.cuenta("Casa");
		String rep = Datos.repeticion(cuenta, "1", "0", Datos.dia(-2), "0");
		String[] m = Datos.datosMovimiento(Datos.categoriaDeGasto(cuenta), "10", Datos.dia(-3), "0", "Pan", "", "");
		m[7] = rep;
		Datos.movimiento(cuenta, m);
		DatabaseClass bd = new DatabaseClass(ctx());
		// Marks the app as in use before the alarm fires.
		Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(ctx(), bd);
		bd.close();
		alarma();
		// Only the seeded movement remains; the daily repeat due since dia(-2) was not generated.
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM MOVIMENTS"));
	}

	@Test
	public void trasEncenderElTelefonoLaAlarmaVuelveAArrancarElServicio() throws Exception {
		AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager sam = shadowOf(am);
		// No alarm exists until the boot broadcast arrives.
		assertFalse(Mis_funciones.alarmIsSet(ctx()));
		new LocationLoggerServiceManager().onReceive(ctx(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(Mis_funciones.alarmIsSet(ctx()));
		new LocationLoggerServiceManager().onReceive(ctx(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A second boot broadcast does not add another alarm.
		assertEquals(1, sam.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarma = sam.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarma.type);
		assertEquals(Variables_globales.INTERVALO_SERVICIO, alarma.interval);

		// Cuando salta, el receptor del manifiesto arranca el servicio
		alarma.operation.send();
		// Lets the broadcast sent by the alarm's PendingIntent reach the receiver before the
		// started service is read.
		Pantallas.esperar();
		Intent servicio = shadowOf(ctx()).getNextStartedService();
		assertEquals(Servicio.class.getName(), servicio.getComponent().getClassName());
	}
}
