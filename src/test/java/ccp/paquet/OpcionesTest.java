package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opciones generales, bloqueo por contraseña maestra tras inactividad y registro y envío de errores. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

	@Before
	public void limpiar() {
		CuentasTest.reiniciarGlobales();
	}

	/** Elige en el desplegable como lo haría el usuario (la selección se notifica al disponer la pantalla). */
	static void elegir(Activity a, int id, int posicion) {
		Pantallas.disponer(a);
		Pantallas.esperar();
		((Spinner) a.findViewById(id)).setSelection(posicion);
		Pantallas.disponer(a);
		Pantallas.esperar();
	}

	/** Tema, letra y recordatorio diario se guardan y la pantalla vuelve con lo elegido. */
	@Test
	public void temaLetraYRecordatorio() throws Exception {
		Activity opciones = Pantallas.opcionDeCuentas(Pantallas.arrancarPasandoElTour(), R.string.Opciones_programa);
		Spinner temas = opciones.findViewById(R.id.Opciones_generales_theme_change_spinner);
		assertEquals(5, temas.getSelectedItemPosition()); // HOLO_LIGHT, el de partida

		elegir(opciones, R.id.Opciones_generales_theme_change_spinner, 6);
		assertEquals("HOLO_LILA", Datos.opcion("TEMA_ANDROID", "", "op_dato1_str"));
		assertTrue(opciones.isFinishing());
		Activity otra = Pantallas.siguiente(opciones);
		assertEquals(6, ((Spinner) otra.findViewById(R.id.Opciones_generales_theme_change_spinner)).getSelectedItemPosition());
		assertEquals(R.style.HOLO_LILA_CCP_GRAN, (int) shadowOf(otra).callGetThemeResId());

		Typeface letra = Typeface.DEFAULT, letraSans = Typeface.SANS_SERIF;
		elegir(otra, R.id.Opciones_generales_font_change_spinner, 2);
		assertEquals("ARIAL", Datos.opcion("FUENTE_ANDROID", "", "op_dato1_str"));
		assertTrue(letra != Typeface.DEFAULT && letraSans != Typeface.SANS_SERIF);
		Font.replaceFont("DEFAULT", letra);
		Font.replaceFont("SANS_SERIF", letraSans);
		Activity tercera = Pantallas.siguiente(otra);
		assertEquals(2, ((Spinner) tercera.findViewById(R.id.Opciones_generales_font_change_spinner)).getSelectedItemPosition());

		Pantallas.pulsar(tercera, R.id.Opciones_generales_check_recordatorio_diario);
		assertEquals("SI", Datos.opcion("REC_DIARIO_GASTOS", "", "op_dato1_str"));
		Pantallas.pulsar(tercera, R.id.Opciones_generales_check_recordatorio_diario);
		assertEquals("NO", Datos.opcion("REC_DIARIO_GASTOS", "", "op_dato1_str"));
	}

	/** Pone la contraseña maestra desde las opciones; devuelve la pantalla de opciones. */
	static Activity ponerMaestra(Activity comptes, String clave, String confirmacion) throws Exception {
		Activity opciones = Pantallas.opcionDeCuentas(comptes, R.string.Opciones_programa);
		Pantallas.pulsar(opciones, R.id.Opciones_generales_check_contrasena_maestra);
		Pantallas.escribir(opciones, R.id.Opciones_generales_edit_contrasena_maestra, clave);
		Pantallas.escribir(opciones, R.id.Opciones_generales_pass_hint, "mascota");
		Pantallas.pulsar(opciones, R.id.Opciones_generales_boton_validar);
		if (!clave.equals("")) {
			((EditText) shadowOf((AlertDialog) Pantallas.dialogo()).getView()).setText(confirmacion);
			Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		}
		return opciones;
	}

	/** Contraseña maestra puesta (vacía o mal confirmada no se guarda) y quitada. */
	@Test
	public void contrasenaMaestra() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		Activity opciones = ponerMaestra(comptes, "", "");
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertFalse(opciones.isFinishing());
		opciones = ponerMaestra(comptes, "1234", "4321");
		assertEquals(ctx().getString(R.string.Login_screen_password_no_coinciden), ShadowToast.getTextOfLatestToast());
		assertEquals("", Datos.opcion("MASTER_PASSWORD", "", "op_dato1_str"));

		opciones = ponerMaestra(comptes, "1234", "1234");
		assertTrue(opciones.isFinishing());
		assertEquals(Mis_funciones.MD5("1234"), Datos.opcion("MASTER_PASSWORD", "", "op_dato1_str"));
		assertEquals("mascota", Datos.opcion("MASTER_PASSWORD", "", "op_dato2_str"));

		// Al volver a las opciones sale marcada; desmarcarla y validar la quita
		opciones = Pantallas.opcionDeCuentas(comptes, R.string.Opciones_programa);
		CheckBox marcada = opciones.findViewById(R.id.Opciones_generales_check_contrasena_maestra);
		assertTrue(marcada.isChecked());
		Pantallas.pulsar(marcada);
		Pantallas.pulsar(opciones, R.id.Opciones_generales_boton_validar);
		assertTrue(opciones.isFinishing());
		String guardada = Datos.opcion("MASTER_PASSWORD", "", "op_dato1_str");
		assertTrue(guardada == null || guardada.equals(""));
	}

	/** Con contraseña maestra, tras la inactividad cualquier pantalla pide la contraseña antes de cargar. */
	@Test
	public void bloqueoPorInactividad() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		Pantallas.crearCuenta(comptes, "Casa", "100", "x");
		ponerMaestra(comptes, "1234", "1234");

		// Poco tiempo sin uso: no se pide
		Variables_globales.fecha_activo = Calendar.getInstance();
		Variables_globales.fecha_activo.add(Calendar.MINUTE, -(Variables_globales.INACTIVIDAD_MAXIMA - 2));
		ComptesActivity lista = Pantallas.lista();
		assertNull(shadowOf(lista).getNextStartedActivity());
		assertEquals(1, ((LinearLayout) lista.findViewById(R.id.comptes_layout)).getChildCount());

		// Pasado el tiempo máximo: se abre el bloqueo y la lista no se carga
		Variables_globales.fecha_activo = Calendar.getInstance();
		Variables_globales.fecha_activo.add(Calendar.MINUTE, -(Variables_globales.INACTIVIDAD_MAXIMA + 1));
		ActivityController<ComptesActivity> pantalla = Pantallas.controlador(ComptesActivity.class, Pantallas.intent(ComptesActivity.class).putExtra("NO_ARRANCAR_AUTO", "SI"));
		lista = pantalla.get();
		Activity bloqueo = Pantallas.siguiente(lista);
		assertEquals(Master_password.class, bloqueo.getClass());
		assertEquals(0, ((LinearLayout) lista.findViewById(R.id.comptes_layout)).getChildCount());
		assertEquals("mascota", Pantallas.texto(bloqueo, R.id.Master_passw_pass_hint));

		Pantallas.escribir(bloqueo, R.id.Master_password_password, "0000");
		Pantallas.pulsar(bloqueo, R.id.Master_password_validar);
		assertEquals(ctx().getString(R.string.GENERAL_Password_incorrecto), ShadowToast.getTextOfLatestToast());
		assertFalse(bloqueo.isFinishing());
		// Quitar la contraseña con una equivocada no desbloquea ni la quita
		Pantallas.pulsar(bloqueo, R.id.Master_password_boton_eliminar_master);
		assertFalse(bloqueo.isFinishing());
		assertEquals(Mis_funciones.MD5("1234"), Datos.opcion("MASTER_PASSWORD", "", "op_dato1_str"));
		Pantallas.escribir(bloqueo, R.id.Master_password_password, "1234");
		Pantallas.pulsar(bloqueo, R.id.Master_password_validar);
		assertTrue(bloqueo.isFinishing());

		// De vuelta en la lista ya se carga
		pantalla.pause().resume();
		Pantallas.cargada(lista);
		assertNull(shadowOf(lista).getNextStartedActivity());
		assertEquals(1, ((LinearLayout) lista.findViewById(R.id.comptes_layout)).getChildCount());
	}

	/** Un error se guarda en ERRORES; el error de actualización de la base se ofrece por correo una vez. */
	@Test
	public void erroresRegistradosYCorreo() throws Exception {
		Pantallas.arrancarPasandoElTour();
		// Editar una cuenta que no existe: la pantalla lo registra y se cierra
		Intent editar = Pantallas.intent(Comptes_Editar_Activity.class);
		editar.putExtra("ID_EDITAR", "no-existe");
		Activity ed = Pantallas.abrir(Comptes_Editar_Activity.class, editar);
		assertTrue(ed.isFinishing());
		Cursor c = new DatabaseClass(ctx()).ERRORES_Seleccionar(-1);
		assertTrue(c.moveToLast());
		assertTrue(c.getString(c.getColumnIndex("err_descripcion")).contains("no-existe"));
		assertTrue(c.getString(c.getColumnIndex("err_tipo")).endsWith("_Compt_Editar"));
		c.close();
		// Sin contexto solo va al registro del sistema
		Mis_funciones.Registrar_error("T", new Exception("x"), "sin contexto", null);
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM ERRORES"));

		// Lo que deja un onUpgrade fallido: al arrancar se ofrece enviar el informe por correo
		Variables_globales.ENVIAR_ERRORES = true;
		Variables_globales.ERROR_DESCRIPCION = "OnUpgrade parte=7";
		ComptesActivity comptes = Pantallas.lista();
		Intent correo = null;
		for (Intent i = shadowOf(comptes).getNextStartedActivity(); i != null; i = shadowOf(comptes).getNextStartedActivity())
			if (Intent.ACTION_CHOOSER.equals(i.getAction())) correo = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(correo);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(1, correo.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains("OnUpgrade parte=7"));
		assertFalse(Variables_globales.ENVIAR_ERRORES);
		assertNull(shadowOf(Pantallas.lista()).getNextStartedActivity());
	}
}
