/*
 * Starts the app as a launcher tap would, inside a Robolectric test, and prints what the first
 * screen shows. arrancar reads the launch Intent from the package manager, builds and sets up that
 * activity, and runs pending main-looper work before reading the screen. It then prints the title
 * and visible buttons. When the png system property is set, it also renders the window to that
 * file. If the first screen started another activity, that one is built from its Intent and
 * printed too.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arranque de la app en su anfitrión (Robolectric), como un toque en su icono: toma la actividad
 * lanzadora del manifiesto, la abre sobre la base de datos real de la app e imprime lo que muestra
 * la primera pantalla (y la que esta abre encima). Con -Dpng=fichero.png guarda además una imagen.
 * mvn -q test -Dtest=Arrancar -Dsurefire.failIfNoSpecifiedTests=false [-Dpng=pantalla.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arrancar {

	@Test
	public void arrancar() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent lanzar = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> clase = Class.forName(lanzar.getComponent().getClassName()).asSubclass(Activity.class);
		Activity pantalla = Robolectric.buildActivity(clase, lanzar).setup().get();
		// Runs the tasks posted to the main thread during setup, so the screen is read after they
		// have changed it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		imprimir(pantalla);
		String png = System.getProperty("png");
		if (png != null && !png.isEmpty()) guardarPng(pantalla, png);
		// Only the first started activity is followed, and it is built from that same Intent so
		// its extras reach it.
		Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
		if (siguiente != null) {
			System.out.println("-- encima abre:");
			imprimir(Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get());
		}
	}

	static void imprimir(Activity a) {
		System.out.println("Pantalla: " + a.getClass().getSimpleName() + " | título: " + a.getTitle());
		StringBuilder sb = new StringBuilder();
		botones(a.getWindow().getDecorView(), sb);
		System.out.println("Botones:" + sb);
	}

	static void botones(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		// A hidden view returns at once, so its children are never visited and only what is on
		// screen is listed. ImageButton is not a Button, so it gets its own branch, printing its
		// content description or "icono" when none is set.
		if (v instanceof Button) sb.append(" [").append(((Button) v).getText()).append("]");
		else if (v instanceof ImageButton) sb.append(" [").append(v.getContentDescription() == null ? "icono" : v.getContentDescription()).append("]");
		// Children are visited depth-first in index order, so buttons are printed in layout order.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) botones(((ViewGroup) v).getChildAt(i), sb);
	}

	static void guardarPng(Activity a, String fichero) throws Exception {
		View raiz = a.getWindow().getDecorView();
		// The window is measured and laid out at a fixed 480 by 800 pixels, the same size as the
		// bitmap, so the image does not depend on the host's screen.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bmp));
		// For PNG the quality value 100 has no effect, since the format is lossless;
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(fichero)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
		System.out.println("PNG: " + fichero);
	}
}
