package ccp.paquet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	/** Primer arranque sobre una base vacía: se abre el tour y detrás la lista vacía con sus dos botones. */
	@Test
	public void primerArranqueMuestraTourYListaVacia() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent lanzar = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(ComptesActivity.class.getName(), lanzar.getComponent().getClassName());
		Activity comptes = Robolectric.buildActivity(ComptesActivity.class, lanzar).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(Demostracion_1.class.getName(), shadowOf(comptes).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, comptes.findViewById(R.id.comptes_layout_no_disponible).getVisibility());
		assertEquals(0, ((android.widget.LinearLayout) comptes.findViewById(R.id.comptes_layout)).getChildCount());
		Button demo = comptes.findViewById(R.id.comptes_layout_no_disp_boton_crear_cuenta_demo);
		Button restaurar = comptes.findViewById(R.id.comptes_layout_no_disp_boton_restaurar_backup);
		assertEquals(true, demo.isShown() && restaurar.isShown());
	}
}
