/*
 * Schedules and triggers a background service. On boot it sets a repeating ELAPSED_REALTIME_WAKEUP
 * alarm if none is set yet, and the alarm broadcasts ARRANCA_SERVICIO_ plus the package name. When
 * that broadcast arrives, the receiver starts Servicio, and any other action is logged as
 * unexpected.
 */
package ccp.paquet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class LocationLoggerServiceManager extends BroadcastReceiver
{
	public static final String TAG="MoneyMe_Receiver";
	public void onReceive(Context context, Intent intent)
	{
	String package_name = context.getPackageName();
	Log.d(TAG, "ACTION " +intent.getAction());
	 if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
	 {
		Log.d(TAG, "Boot completed");
		if (!Mis_funciones.alarmIsSet(context)) //Si la alarma no esta ya activada
		{
		//Arrancamos el servicio cada X tiempo. 
		String ALARM_SERVICE = "alarm";
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		// The action includes the package name, so the alarm only matches this app's own trigger
		// action.
		Intent intent_servicio = new Intent("ARRANCA_SERVICIO_"+package_name);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent_servicio, 0);
		int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		long interval = Variables_globales.INTERVALO_SERVICIO;
		// The first run fires one interval after now, and each later run follows one interval
		// after the previous one.
		long triggerTime = SystemClock.elapsedRealtime() + interval;
		am.setRepeating(type, triggerTime, interval, pi);
		}
	 }
	 else  //Arrancamos el servicio solo.
	 {
		 if (intent.getAction().equals("ARRANCA_SERVICIO_"+package_name))
		 {
			 Log.d(TAG, "Arranca servicio");
			 Intent serviceIntent = new Intent(context, Servicio.class);
		     context.startService(serviceIntent); 
		 }
		 else
		 {
		 Log.e(TAG, "Received unexpected intent " + intent.toString());
		 }
	 }
  }
}
