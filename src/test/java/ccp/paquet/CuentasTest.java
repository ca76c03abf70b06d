/*
 * Robolectric tests covering the accounts screens from app launch: the first-run tour, creating,
 * editing, deleting and opening accounts, the demo account, and initial balances by year. The
 * global fields in Variables_globales are reset before every test so each test starts from the
 * same flags. Accounts are created through the UI with Pantallas helpers, movements are added
 * directly with Datos, and results are read back as "name balance" row strings, preferences,
 * globals or DatabaseClass cursors. The static helpers are package-visible so other tests can
 * reuse them.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Primer arranque, cuentas (crear, editar, borrar, abrir), cuenta de demostración y saldos iniciales. */
@RunWith(RobolectricTestRunner.class)
public class CuentasTest {

	/**
	 * Runs before each test in this class.
	 */
	@Before
	public void limpiar() {
		reiniciarGlobales();
	}

	/**
	 * Sets fixed values for the global flags that affect screen behaviour: no active date, no
	 * master password, error sending off, premium and ads flags on, and the account-menu refresh
	 * flag set.
	 */
	static void reiniciarGlobales() {
		Variables_globales.fecha_activo = null;
		Variables_globales.master_password = false;
		Variables_globales.ENVIAR_ERRORES = false;
		Variables_globales.ERROR_DESCRIPCION = "";
		Variables_globales.menu_cuenta_new_actualizar = true;
		Variables_globales.IS_PREMIUM = true;
		Variables_globales.MOSTRAR_ANUNCIOS = true;
	}

	/** Movimiento en la primera categoría y la primera forma de pago de la cuenta por nombre; tipo "0" gasto, "1" ingreso. */
	static String movimiento(String cuenta, String cantidad, String tipo, String fecha) {
		// Uses the account's first category and first payment method, with the text "mov" and an
		// empty extra field.
		return Datos.movimiento(cuenta, Datos.primeraCategoria(cuenta), cantidad, fecha, tipo, "mov", "", Datos.primeraForma(cuenta));
	}

	/** Las filas de la lista de cuentas: "nombre saldo". */
	static List<String> nombres(Activity comptes) {
		// Joins the name and final-balance texts of each child row with a space, for example "Casa
		// 100.0$"; an empty list gives an empty result.
		List<String> r = new ArrayList<>();
		LinearLayout grid = comptes.findViewById(R.id.comptes_layout);
		for (int i = 0; i < grid.getChildCount(); i++)
			r.add(Pantallas.texto(grid.getChildAt(i), R.id.ComptesGrid_colNombre) + " " + Pantallas.texto(grid.getChildAt(i), R.id.ComptesGrid_colSaldoFin));
		return r;
	}

	/**
	 * La app arranca (la lanzadora del manifiesto es ComptesActivity) sobre una base vacía; abre el
	 * tour, y detrás queda la lista vacía con sus dos botones. El tour se recorre hasta cerrarse; el segundo
	 * arranque ya no lo abre.
	 */
	@Test
	public void tourSoloEnElPrimerArranque() throws Exception {
		// Checks that the launcher intent resolves to ComptesActivity, then starts the app on an
		// empty database.
		assertEquals(ComptesActivity.class.getName(),
				ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName()).getComponent().getClassName());
		ComptesActivity comptes = Pantallas.cargada(Pantallas.arrancar());
		assertEquals(View.VISIBLE, comptes.findViewById(R.id.comptes_layout_no_disponible).getVisibility());
		assertEquals(0, ((LinearLayout) comptes.findViewById(R.id.comptes_layout)).getChildCount());
		assertTrue(comptes.findViewById(R.id.comptes_layout_no_disp_boton_crear_cuenta_demo).isShown());
		assertTrue(comptes.findViewById(R.id.comptes_layout_no_disp_boton_restaurar_backup).isShown());
		// The tour is the activity started on top of the list. Each of three presses on next is
		// followed by a 700 ms sleep and a wait; the loop asserts the tour is still open before
		// each press.
		Activity tour = Pantallas.siguiente(comptes);
		assertEquals(Demostracion_1.class, tour.getClass());
		for (int i = 0; i < 3; i++) {
			assertFalse(tour.isFinishing());
			Pantallas.pulsar(tour, R.id.Demostracion_1_boton_sig);
			Thread.sleep(700);
			Pantallas.esperar();
		}
		assertTrue(tour.isFinishing());

		// A second launch starts nothing, so the tour is not shown again, while the restore button
		// still starts Backups_restaurar.
		ComptesActivity otra = Pantallas.cargada(Pantallas.arrancar());
		assertNull(shadowOf(otra).getNextStartedActivity());
		assertEquals(View.VISIBLE, otra.findViewById(R.id.comptes_layout_no_disponible).getVisibility());
		Pantallas.pulsar(otra, R.id.comptes_layout_no_disp_boton_restaurar_backup);
		assertEquals(Backups_restaurar.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
	}

	/** Dos cuentas creadas desde la lista quedan listadas con su saldo y sus categorías y formas de pago. */
	@Test
	public void crearCuentas() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		// Casa is created with balance 100 and password clave1; Viaje uses a comma decimal "50,5"
		// plus the settings chosen in the lambda.
		Activity lista = Pantallas.crearCuenta(comptes, "Casa", "100", "clave1");
		lista = Pantallas.crearCuenta(lista, "Viaje", "50,5", null, ed -> {
			((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_moneda)).setSelection(0); // euro
			((RadioButton) ed.findViewById(R.id.Comptes_editar_posicion_delante)).setChecked(true);
			((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_cantidad_decimales)).setSelection(2);
			((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_formato_fecha)).setSelection(2);
			((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_mes_starts)).setSelection(14);
		});

		// Casa keeps the default format "100.0$"; Viaje shows the euro in front with 2 decimals,
		// "€50.50".
		assertEquals("[Casa 100.0$, Viaje \u20ac50.50]", nombres(lista).toString());
		String casa = Datos.idCuenta("Casa");
		// The stored password must equal the MD5 of the typed text, not the text itself.
		assertEquals(Mis_funciones.MD5("clave1"), new DatabaseClass(ctx()).COMPTES_obtener_password(casa));
		// Each new account gets 7 categories of cat_tipo 0 and 3 payment methods.
		assertEquals(7, Datos.contar("SELECT COUNT(*) FROM CATEGORIES WHERE id_cuenta=? AND cat_tipo=0", casa));
		assertEquals(3, Datos.contar("SELECT COUNT(*) FROM FORMA_DE_PAGO WHERE id_cuenta=?", Datos.idCuenta("Viaje")));
		assertEquals(View.VISIBLE, lista.findViewById(R.id.comptes_layout_total).getVisibility());

		// Al abrirla, la app trabaja con sus ajustes
		Pantallas.pulsar(Pantallas.filaCuenta(lista, 1));
		// Opening Viaje (row 1) loads its settings: start-day position 14 gives day 15, decimals
		// position 2 gives 2, and date-format position 2 gives dd/MM/yyyy.
		assertEquals(Menu_cuenta_new.class, Pantallas.siguiente(lista).getClass());
		assertEquals("Viaje \u20ac DELANTE", Pantallas.preferencia("nombre_cuenta") + " " + Pantallas.preferencia("moneda") + " " + Pantallas.preferencia("pos_moneda"));
		assertEquals(15, Variables_globales.DIA_MES_START);
		assertEquals(2, Variables_globales.CANTIDAD_DECIMALES);
		assertEquals("dd/MM/yyyy", Variables_globales.FORMATO_FECHA_VISUAL);
	}

	/** Con el mes de la cuenta empezando después de hoy, la lista de movimientos abre el periodo en curso, que incluye hoy. */
	@Test
	public void periodoEnCursoSiElMesEmpiezaDespuesDeHoy() throws Exception {
		// The start day is tomorrow's day, capped at 28; the spinner index is dia - 1, so on the
		// 10th dia is 11 and the selection is 10.
		int dia = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1, 28);
		Activity lista = Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", null, null,
				ed -> ((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_mes_starts)).setSelection(dia - 1));
		Pantallas.pulsar(Pantallas.filaCuenta(lista, 0));
		String hoy = Datos.dia(0);
		// The bounds of the opened period are compared with today as strings; today must fall
		// inside them.
		assertTrue(Pantallas.preferencia("fecha_ini_intr_movs").compareTo(hoy) <= 0);
		assertTrue(hoy.compareTo(Pantallas.preferencia("fecha_fin_intr_movs")) <= 0);
	}

	/** En un teléfono de Noruega la cuenta nueva propone la corona, no el euro. */
	@Test
	@Config(qualifiers = "nb-rNO")
	public void monedaPropuestaSegunElPais() throws Exception {
		// Under the nb-rNO locale qualifier, the new-account form proposes "kr" as the currency.
		Activity ed = Pantallas.abrir(Comptes_Editar_Activity.class, Pantallas.intent(Comptes_Editar_Activity.class));
		assertEquals("kr", ((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_moneda)).getSelectedItem());
	}

	/** Alta con errores: sin nombre, con nombre repetido o con la confirmación de contraseña distinta no se crea nada. */
	@Test
	public void crearCuentaConErrores() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		// Casa is created with an empty balance so that its name can be repeated below.
		Activity lista = Pantallas.crearCuenta(comptes, "Casa", "", null);

		// crearCuenta returns null when no account list follows. An empty name gives the
		// missing-data toast, and a repeated name gives the already-exists toast.
		assertNull(Pantallas.crearCuenta(lista, "", "10", null));
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertNull(Pantallas.crearCuenta(lista, "Casa", "10", null));
		assertEquals(ctx().getString(R.string.Comptes_editar_activity_ya_existe_con_ese_nombre), ShadowToast.getTextOfLatestToast());

		Pantallas.pulsar(lista, R.id.comptes_anadir);
		Activity ed = Pantallas.siguiente(lista);
		Pantallas.escribir(ed, R.id.Comptes_editar_editText_nombre, "Otra");
		// After the password checkbox is pressed and "uno" is typed, validating opens a
		// confirmation dialog whose view is an EditText. Typing "dos" there gives the mismatch
		// toast, starts nothing and leaves only Casa in COMPTES.
		Pantallas.pulsar(ed, R.id.Comptes_editar_CheckBox_generar_pass);
		Pantallas.escribir(ed, R.id.Comptes_editar_editText_password, "uno");
		Pantallas.pulsar(ed, R.id.Comptes_editar_validar);
		((EditText) shadowOf((AlertDialog) Pantallas.dialogo()).getView()).setText("dos");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ctx().getString(R.string.Login_screen_password_no_coinciden), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ed).getNextStartedActivity());
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM COMPTES"));
	}

	/** Editar la cuenta desde su menú y borrarla con todos sus datos. */
	@Test
	public void editarYBorrarCuenta() throws Exception {
		Activity lista = Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", "100", null);
		lista = Pantallas.crearCuenta(lista, "Viaje", "0", null);
		String casa = Datos.idCuenta("Casa");
		// Casa gets a 30 expense so that deleting the account has movements to remove.
		movimiento(casa, "30", "0", "2020-01-01");

		Pantallas.pulsar(Pantallas.filaCuenta(lista, 0));
		Activity menu = Pantallas.siguiente(lista);
		assertEquals(Menu_cuenta_new.class, menu.getClass());
		// Editing from the account menu's action bar renames Casa to Hogar and sets decimals
		// position 2, so 100 is shown as "100.00$".
		Pantallas.menu(menu, R.id.menu_cuenta_new_actionBar_editar);
		Activity ed = Pantallas.siguiente(menu);
		assertEquals("Casa", Pantallas.texto(ed, R.id.Comptes_editar_editText_nombre));
		Pantallas.escribir(ed, R.id.Comptes_editar_editText_nombre, "Hogar");
		((Spinner) ed.findViewById(R.id.Comptes_editar_spinner_cantidad_decimales)).setSelection(2);
		Pantallas.pulsar(ed, R.id.Comptes_editar_validar);
		// After validation the editor starts the account list, which is opened from that intent.
		lista = Pantallas.cargada(Pantallas.abrir(ComptesActivity.class, shadowOf(ed).getNextStartedActivity()));
		assertEquals("[Hogar 100.00$, Viaje 0.0$]", nombres(lista).toString());

		Intent editar = Pantallas.intent(Comptes_Editar_Activity.class);
		editar.putExtra("ID_EDITAR", casa);
		ed = Pantallas.abrir(Comptes_Editar_Activity.class, editar);
		// The negative button keeps the account. The positive one removes it together with its
		// movements, categories and initial balances, leaving Viaje first.
		Pantallas.pulsar(ed, R.id.Comptes_editar_eliminar_cuenta);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM COMPTES WHERE _id=?", casa));
		Pantallas.pulsar(ed, R.id.Comptes_editar_eliminar_cuenta);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		lista = Pantallas.cargada(Pantallas.abrir(ComptesActivity.class, shadowOf(ed).getNextStartedActivity()));
		assertEquals(0, Datos.contar("SELECT COUNT(*) FROM MOVIMENTS WHERE id_cuenta=?", casa));
		assertEquals(0, Datos.contar("SELECT COUNT(*) FROM CATEGORIES WHERE id_cuenta=?", casa));
		assertEquals(0, Datos.contar("SELECT COUNT(*) FROM SALDOS_INICIALES WHERE id_cuenta=?", casa));
		assertEquals("Viaje", Pantallas.texto(Pantallas.filaCuenta(lista, 0), R.id.ComptesGrid_colNombre));
	}

	/** Una cuenta única sin contraseña se abre sola; la que tiene contraseña la pide (mala: aviso y nada se abre). */
	@Test
	public void abrirCuentas() throws Exception {
		Activity lista = Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Viaje", "0", null);
		// With one account and no password, launching goes straight to its menu and stores its id
		// as id_cuenta.
		ComptesActivity inicio = Pantallas.cargada(Pantallas.abrir(ComptesActivity.class, Pantallas.intent(ComptesActivity.class)));
		assertEquals(Menu_cuenta_new.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Datos.idCuenta("Viaje"), Pantallas.preferencia("id_cuenta"));
		assertNull(shadowOf(Pantallas.lista()).getNextStartedActivity());

		lista = Pantallas.crearCuenta(lista, "Casa", "100", "clave1");
		// With Casa, which has a password, added, launching opens nothing by itself.
		inicio = Pantallas.cargada(Pantallas.abrir(ComptesActivity.class, Pantallas.intent(ComptesActivity.class)));
		assertNull(shadowOf(inicio).getNextStartedActivity());

		// Casa is expected at row 0. The wrong password shows a toast and opens nothing; clave1
		// opens Casa's menu.
		Pantallas.pulsar(Pantallas.filaCuenta(inicio, 0));
		((EditText) Pantallas.dialogo().findViewById(R.id.Password_password)).setText("mala");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ctx().getString(R.string.GENERAL_Password_incorrecto), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(inicio).getNextStartedActivity());

		Pantallas.pulsar(Pantallas.filaCuenta(inicio, 0));
		((EditText) Pantallas.dialogo().findViewById(R.id.Password_password)).setText("clave1");
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		Activity menu = Pantallas.siguiente(inicio);
		assertEquals(Menu_cuenta_new.class, menu.getClass());
		assertEquals(Datos.idCuenta("Casa"), Pantallas.preferencia("id_cuenta"));
		// After Casa is opened, a category row exists whose id is "666777888-" followed by Casa's
		// id.
		assertEquals(1, Datos.contar("SELECT COUNT(*) FROM CATEGORIES WHERE _id=?", "666777888-" + Datos.idCuenta("Casa")));
	}

	/** La cuenta de demostración se crea desde la lista vacía, tiene datos y se abre como otra. */
	@Test
	public void cuentaDemostracion() throws Exception {
		ComptesActivity comptes = Pantallas.arrancarPasandoElTour();
		Pantallas.pulsar(comptes, R.id.comptes_layout_no_disp_boton_crear_cuenta_demo);
		// Waits, up to 50 checks, until the list shows a row for the demo account.
		Pantallas.esperarA(50, () -> ((LinearLayout) comptes.findViewById(R.id.comptes_layout)).getChildCount() > 0);

		assertEquals(1, nombres(comptes).size());
		assertTrue(nombres(comptes).get(0).startsWith(ctx().getString(R.string.DEMOSTRACION_1_demo_account)));
		DatabaseClass bd = new DatabaseClass(ctx());
		assertTrue(bd.COMPTES_tiene_demostracion());
		// The demo account uses the id "-666ccp" and has movements.
		assertTrue(bd.MOVIMENTS_cantidadFilas("-666ccp", "-1") > 0);
		// Una segunda petición no duplica nada
		int movimientos = bd.MOVIMENTS_cantidadFilas("-666ccp", "-1");
		// Calling the demo creation again leaves the movement count unchanged.
		Mis_funciones.CREAR_CUENTA_DEMOSTRACION(bd, ctx());
		assertEquals(movimientos, bd.MOVIMENTS_cantidadFilas("-666ccp", "-1"));

		// No se abre sola (no cuenta como la única cuenta sin contraseña), pero al tocarla se abre
		ComptesActivity otra = Pantallas.cargada(Pantallas.abrir(ComptesActivity.class, Pantallas.intent(ComptesActivity.class)));
		assertNull(shadowOf(otra).getNextStartedActivity());
		Pantallas.pulsar(Pantallas.filaCuenta(otra, 0));
		Activity menu = Pantallas.siguiente(otra);
		assertEquals(Menu_cuenta_new.class, menu.getClass());
		assertEquals("-666ccp", Pantallas.preferencia("id_cuenta"));
	}

	/** Saldos iniciales por año: añadir, sobrescribir, borrar y regenerar. */
	@Test
	public void saldosIniciales() throws Exception {
		// Casa starts with 100. A 40 expense two years ago and a 15 income last year feed the
		// regeneration checked below.
		Pantallas.crearCuenta(Pantallas.arrancarPasandoElTour(), "Casa", "100", null);
		String casa = Datos.idCuenta("Casa");
		int ano = Calendar.getInstance().get(Calendar.YEAR);
		movimiento(casa, "40", "0", (ano - 2) + "-06-01");
		movimiento(casa, "15", "1", (ano - 1) + "-06-01");

		Intent editar = Pantallas.intent(Comptes_Editar_Activity.class);
		editar.putExtra("ID_EDITAR", casa);
		Activity ed = Pantallas.abrir(Comptes_Editar_Activity.class, editar);
		Pantallas.pulsar(ed, R.id.Comptes_editar_editar_saldos_inis);
		Activity saldos = Pantallas.siguiente(ed);
		GridView grid = saldos.findViewById(R.id.Comptes_saldos_iniciales_grid);
		// Before any change the grid has a single balance row.
		assertEquals(1, grid.getAdapter().getCount());

		Spinner anos = saldos.findViewById(R.id.Comptes_saldos_iniciales_spinner_ano);
		// Adding with no value gives the missing-data toast.
		Pantallas.pulsar(saldos, R.id.Comptes_saldos_iniciales_boton_anadir);
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		anos.setSelection(4); // hace dos años
		Pantallas.escribir(saldos, R.id.Comptes_saldos_iniciales_valor_anadir, "1000");
		Pantallas.pulsar(saldos, R.id.Comptes_saldos_iniciales_boton_anadir);
		anos.setSelection(2); // este año: se sobrescribe, no se duplica
		Pantallas.escribir(saldos, R.id.Comptes_saldos_iniciales_valor_anadir, "250,5");
		Pantallas.pulsar(saldos, R.id.Comptes_saldos_iniciales_boton_anadir);
		// Two years ago is added with 1000 and the current year is overwritten with 250,5, giving
		// 2 rows instead of 3.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(250.5, saldo(casa, ano), 0.001);

		// Regenerar: año-1 = 1000 - 40; año = 960 + 15
		Pantallas.pulsar(saldos, R.id.Comptes_saldos_iniciales_boton_reparar_saldos);
		// Regenerating fills the missing year: two years ago stays 1000, last year is 1000 - 40 =
		// 960, and this year becomes 960 + 15 = 975, replacing 250.5.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(1000, saldo(casa, ano - 2), 0.001);
		assertEquals(960, saldo(casa, ano - 1), 0.001);
		assertEquals(975, saldo(casa, ano), 0.001);

		// Borrar el primero de la lista (el año más reciente)
		Pantallas.disponer(saldos);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(0, Datos.contar("SELECT COUNT(*) FROM SALDOS_INICIALES WHERE id_cuenta=? AND sald_ini_ano=?", casa, Integer.toString(ano)));
	}

	/**
	 * Reads sald_ini_valor from the first row for that account and year. A missing row fails the
	 * assertion instead of returning a default, and the cursor is closed before returning.
	 */
	static double saldo(String id_cuenta, int ano) {
		Cursor c = new DatabaseClass(ctx()).SALDOS_INICIALES_obtener_especificado(id_cuenta, Integer.toString(ano), "");
		assertTrue(c.moveToFirst());
		double v = c.getDouble(c.getColumnIndex("sald_ini_valor"));
		c.close();
		return v;
	}
}
