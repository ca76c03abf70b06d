package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Lo común de las pruebas: abrir pantallas como lo hace la app, pulsar, escribir y dejar correr la cola principal. */
class Pantallas {

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		T a = Robolectric.buildActivity(clase, intent).setup().get();
		esperar();
		return a;
	}

	/** Abre la pantalla que la anterior pidió con startActivity (null si no pidió ninguna). */
	static Activity siguiente(Activity desde) throws Exception {
		Intent i = shadowOf(desde).getNextStartedActivity();
		if (i == null) return null;
		return abrir(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Deja terminar lo pendiente en la cola principal (AsyncTask, post...). */
	static void esperar() {
		for (int i = 0; i < 5; i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void pulsar(View v) {
		v.performClick();
		esperar();
	}

	static void pulsar(Activity a, int id) {
		pulsar(a.findViewById(id));
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	/** Pulsa un botón (DialogInterface.BUTTON_*) del último AlertDialog. */
	static void pulsarDialogo(int boton) {
		pulsar(((AlertDialog) dialogo()).getButton(boton));
	}

	static boolean menu(Activity a, int idItem) {
		boolean r = shadowOf(a).clickMenuItem(idItem);
		esperar();
		return r;
	}
}
