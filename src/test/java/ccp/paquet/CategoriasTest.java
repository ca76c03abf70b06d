/*
 * Robolectric tests that drive the screens for categories, payment methods and the category and
 * account filters of an open account, then check both the visible grids and the database rows.
 * Each test opens activities through Pantallas controllers, presses views, follows the activity
 * just started with Pantallas.siguiente, and goes back with Pantallas.volver before reading the
 * parent screen again. Database checks go through Datos queries that often join several columns
 * into one string, so a single assertEquals covers a whole row. The helpers textos and posicion
 * find grid rows by their label instead of by a fixed position.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Categorías y grupos, formas de pago, filtros de categorías y cuentas con plantillas. */
@RunWith(RobolectricTestRunner.class)
public class CategoriasTest {

	/**
	 * Collects the toString of every adapter item, in adapter order, whether or not its row is on
	 * screen; an empty grid gives an empty list.
	 */
	private static List<String> textos(GridView g) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < g.getCount(); i++) l.add(g.getItemAtPosition(i).toString());
		return l;
	}

	/**
	 * Gives the index of the first item whose text matches exactly, or -1 when there is none; the
	 * tests use -1 to prove a row is gone. Members of a group are labelled with a " - " prefix, so
	 * "Luz" and " - Luz" never match each other.
	 */
	private static int posicion(GridView g, String texto) {
		return textos(g).indexOf(texto);
	}

	/**
	 * Runs one flow from creating a group to removing a category. The admin grid starts with 7
	 * rows and ends with 7: Hogar and Luz are added (+2), Electricidad is deleted (-1) and the
	 * deactivated Comida is hidden (-1).
	 */
	@Test
	public void categoriasYGruposConIconoEdicionBorradoYBaja() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		ActivityController<Categorias_admin> adm = Pantallas.controlador(Categorias_admin.class, Pantallas.intent(Categorias_admin.class));
		GridView grid = adm.get().findViewById(R.id.Categorias_admin_grid_cats_groups);
		assertEquals(7, grid.getCount());

		// Grupo "Hogar"
		Pantallas.pulsar(adm.get(), R.id.Categorias_admin_boton_anadir);
		// Position 1 on the kind spinner (category or group) creates Hogar as a group, which then
		// appears in the owning-group spinner of the next form.
		Activity a = Pantallas.siguiente(adm.get());
		((Spinner) a.findViewById(R.id.Categorias_anadir_spinner_tipo_cat_grupo)).setSelection(1);
		Pantallas.escribir(a, R.id.Categorias_anadir_nombre_cat, "Hogar");
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_validar);
		Pantallas.volver(adm);

		// Categoría "Luz" con icono elegido, dentro de Hogar; antes, sin nombre no se guarda
		Pantallas.pulsar(adm.get(), R.id.Categorias_admin_boton_anadir);
		// The controller is kept, not just the activity, so Pantallas.volver(alta) can bring this
		// form back after the icon picker returns.
		ActivityController<? extends Activity> alta = Pantallas.siguienteControlada(adm.get());
		a = alta.get();
		// Validating with no name only shows the missing-name toast; the same form stays open and
		// is reused below.
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_validar);
		assertEquals(ctx().getString(R.string.Categorias_anadir_falta_nombre), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(a, R.id.Categorias_anadir_nombre_cat, "Luz");
		Pantallas.pulsar(a, R.id.Categorias_anadir_ImageView_icono_actual);
		Activity iconos = Pantallas.siguiente(a);
		GridView rejilla = iconos.findViewById(R.id.Categories_escollir_icono_grid);
		// Picker items print as icon names, so indexOf finds the row for "icono_pintura" by name.
		int pos = textos(rejilla).indexOf("icono_pintura");
		rejilla.performItemClick(Pantallas.fila(rejilla, pos), pos, pos);
		// Clicking row 0, a header, after choosing the icon must leave the choice unchanged;
		// otherwise the icono_cat value checked below would not be icono_pintura.
		rejilla.performItemClick(Pantallas.fila(rejilla, 0), 0, 0); // un encabezado no es un icono
		Pantallas.pulsar(iconos, R.id.Categorias_escollir_icono_escollir);
		Pantallas.volver(alta);
		Spinner grupos = a.findViewById(R.id.Categorias_anadir_spinner_grupo_pertenece);
		// Hogar is expected at position 1 of the owning-group spinner and is selected by that
		// position.
		assertEquals("Hogar", grupos.getItemAtPosition(1).toString());
		grupos.setSelection(1);
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_validar);
		// Hogar's id is fetched so the stored parent id of Luz can be compared with it.
		String hogar = Datos.idCategoria(cuenta, "Hogar");
		// The joined row checks, in one comparison, the chosen icon, cat_tipo 0 as a plain
		// category, the parent's id and name, and group level 1.
		assertEquals("icono_pintura|0|" + hogar + "|Hogar|1",
				Datos.valor("SELECT icono_cat||'|'||cat_tipo||'|'||cat_grupo_pertenece||'|'||cat_grupo_nombre||'|'||cat_nivell_grup FROM CATEGORIES WHERE nombre_cat='Luz'"));
		Pantallas.volver(adm);
		grid = adm.get().findViewById(R.id.Categorias_admin_grid_cats_groups);
		// Once the grid is read again after returning, the member sits directly under its group:
		// position of Hogar plus 1.
		assertEquals(posicion(grid, "Hogar") + 1, posicion(grid, " - Luz"));

		// Editar desde el grupo: su detalle lista a Luz; Luz pasa a llamarse Electricidad
		pos = posicion(grid, "Hogar");
		// Tapping a group row opens a dialog instead of an activity; its member grid holds only
		// Luz, and tapping that entry starts the category editor filled with Luz.
		grid.performItemClick(Pantallas.fila(grid, pos), pos, pos);
		GridView miembros = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Customdialog_categorias_admin_grupo_grid);
		assertEquals(1, miembros.getCount());
		miembros.performItemClick(Pantallas.fila(miembros, 0), 0, 0);
		a = Pantallas.siguiente(adm.get());
		assertEquals("Luz", Pantallas.texto(a, R.id.Categorias_anadir_nombre_cat));
		Pantallas.escribir(a, R.id.Categorias_anadir_nombre_cat, "Electricidad");
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_validar);
		String luz = Datos.idCategoria(cuenta, "Electricidad");
		// Renaming keeps the membership: Electricidad still points to Hogar's id.
		assertEquals(hogar, Datos.valor("SELECT cat_grupo_pertenece FROM CATEGORIES WHERE _id=?", luz));

		// Sin movimientos se borra; con movimientos se da de baja
		a = Pantallas.controlador(Categorias_anadir.class, Pantallas.intent(Categorias_anadir.class).putExtra("ID_CAT_MOD", luz)).get();
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_eliminar);
		assertEquals(ctx().getString(R.string.Categorias_anadir_baja_cat_ok), ShadowToast.getTextOfLatestToast());
		assertNull(Datos.idCategoria(cuenta, "Electricidad"));
		// Comida gets a movement of 5, so pressing delete asks for confirmation, and accepting
		// only sets baja to 1, keeping the row the movement refers to.
		String comida = Datos.idCategoria(cuenta, "Comida");
		Datos.movimiento(cuenta, comida, "5", "2024-01-01", "0", "", "", null);
		a = Pantallas.controlador(Categorias_anadir.class, Pantallas.intent(Categorias_anadir.class).putExtra("ID_CAT_MOD", comida)).get();
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_eliminar);
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", Datos.valor("SELECT baja FROM CATEGORIES WHERE _id=?", comida));
		Pantallas.volver(adm);
		grid = adm.get().findViewById(R.id.Categorias_admin_grid_cats_groups);
		// A deactivated category is no longer listed in the admin grid.
		assertEquals(-1, posicion(grid, "Comida"));
		assertEquals(7, grid.getCount());
	}

	/** Una categoría nueva toma su tipo del selector (ingreso o, sin tocarlo, gasto); al elegirla en un movimiento, este pasa a ser de ese tipo. */
	@Test
	public void tipoDeUnaCategoriaNuevaYDelMovimientoQueLaUsa() throws Exception {
		// Two categories are added from a fresh account: Regalos with position 1 on the
		// transaction-type spinner, and Libros with the spinner left unchanged.
		Activity menu = Pantallas.menuDeCuentaNueva("Casa");
		ActivityController<Categorias_admin> adm = Pantallas.controlador(Categorias_admin.class, Pantallas.intent(Categorias_admin.class));
		Pantallas.pulsar(adm.get(), R.id.Categorias_admin_boton_anadir);
		Activity a = Pantallas.siguiente(adm.get());
		Pantallas.escribir(a, R.id.Categorias_anadir_nombre_cat, "Regalos");
		((Spinner) a.findViewById(R.id.Categorias_anadir_spinner_tipo_transaccion)).setSelection(1);
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_validar);
		Pantallas.volver(adm);
		Pantallas.pulsar(adm.get(), R.id.Categorias_admin_boton_anadir);
		a = Pantallas.siguiente(adm.get());
		Pantallas.escribir(a, R.id.Categorias_anadir_nombre_cat, "Libros");
		Pantallas.pulsar(a, R.id.Categorias_anadir_boton_validar);
		// The inner ORDER BY makes group_concat list Libros before Regalos, so the expected string
		// shows the default 0 for Libros and 1 for the selected type.
		assertEquals("Libros:0,Regalos:1", Datos.valor("SELECT group_concat(nombre_cat||':'||tipo_categoria) FROM (SELECT * FROM CATEGORIES WHERE nombre_cat IN ('Regalos','Libros') ORDER BY nombre_cat)"));

		// The MovimientosTest helpers open the movement form from the account menu. Picking
		// Regalos must switch the type spinner to position 1, and the saved movement stores
		// mov_tipo_mov 1.
		Moviments_anadir mov = MovimientosTest.abrirAnadir(menu).get();
		Pantallas.pulsar(MovimientosTest.categoria(mov, "Regalos"));
		assertEquals(1, ((Spinner) mov.findViewById(R.id.Moviments_anadir_spinner_tipo_gasto)).getSelectedItemPosition());
		Pantallas.escribir(mov, R.id.Moviments_anadir_edit_importe, "50");
		MovimientosTest.aceptar(mov);
		MovimientosTest.guardar(mov);
		assertEquals("1", Datos.valor("SELECT mov_tipo_mov FROM MOVIMENTS"));
	}

	/**
	 * Empresa receives Dietas with its own icon. Casa's copy dialog offers only one account,
	 * Empresa, which is then picked.
	 */
	@Test
	public void copiarCategoriasDeOtraCuenta() throws Exception {
		String casa = Pantallas.cuentaAbierta();
		String empresa = Pantallas.crearCuentaSinLista("Empresa");
		// Entry 1 of the array returned by datosCategoria holds the icon, as the icono_cat value
		// later read for Dietas confirms.
		String[] d = Datos.datosCategoria(null, "Dietas", "0", "", "");
		d[1] = "icono_carrito";
		Datos.categoria(empresa, d);

		ActivityController<Categorias_admin> adm = Pantallas.controlador(Categorias_admin.class, Pantallas.intent(Categorias_admin.class));
		Pantallas.pulsar(adm.get(), R.id.Categorias_admin_boton_copiar_categorias);
		AlertDialog cuentas = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, cuentas.getListView().getCount());
		assertEquals("Empresa", cuentas.getListView().getItemAtPosition(0).toString());
		shadowOf(cuentas).clickOnItem(0);
		Activity filtro = Pantallas.siguiente(adm.get());
		GridView g = filtro.findViewById(R.id.FiltroCategorias_grid);
		// The filter lists Empresa's categories, eight rows including Dietas and Comida. Both are
		// marked for copying.
		assertEquals(8, g.getCount());
		Pantallas.marcar(g, "Dietas", "Comida");
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_establecer);
		Pantallas.volver(adm);
		// Five Pantallas.esperar calls come before the database checks, which expect the copy to
		// have finished.
		for (int i = 0; i < 5; i++) Pantallas.esperar();
		// Dietas se copia; Comida ya existía y no se duplica
		assertEquals("icono_carrito", Datos.valor("SELECT icono_cat FROM CATEGORIES WHERE id_cuenta=? AND nombre_cat='Dietas'", casa));
		// Comida exists in both accounts; a count of 1 shows that a name already present in Casa
		// is not copied again.
		assertEquals("1", Datos.valor("SELECT count(*) FROM CATEGORIES WHERE id_cuenta=? AND nombre_cat='Comida'", casa));
		// Casa's grid grows from 7 to 8 with the single new category, Dietas.
		assertEquals(8, ((GridView) adm.get().findViewById(R.id.Categorias_admin_grid_cats_groups)).getCount());
		// The filter preference used for the copy must be cleared once the copy has been applied.
		assertNull(Pantallas.preferencia("Categorias_copiar_filtro_cat"));
	}

	/**
	 * The open account starts with 3 payment methods. Adding Bizum as default makes 4; after Bizum
	 * is deleted and Tarjeta is deactivated, 2 stay listed.
	 */
	@Test
	public void formasDePagoAltaPorDefectoEdicionBorradoYBaja() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		ActivityController<Formas_de_pago_admin> adm = Pantallas.controlador(Formas_de_pago_admin.class, Pantallas.intent(Formas_de_pago_admin.class));
		assertEquals(3, ((GridView) adm.get().findViewById(R.id.Formas_de_pago_admin_grid_formas_de_pago)).getCount());

		Pantallas.pulsar(adm.get(), R.id.Formas_de_pago_admin_anadir);
		Activity a = Pantallas.siguiente(adm.get());
		Pantallas.pulsar(a, R.id.Formas_de_pago_anadir_boton_validar);
		// The payment-method form reuses the categories' missing-name message.
		assertEquals(ctx().getString(R.string.Categorias_anadir_falta_nombre), ShadowToast.getTextOfLatestToast());
		Pantallas.escribir(a, R.id.Formas_de_pago_anadir_nombre, "Bizum");
		Pantallas.pulsar(a, R.id.Formas_de_pago_anadir_defecto);
		Pantallas.pulsar(a, R.id.Formas_de_pago_anadir_boton_validar);
		Pantallas.volver(adm);
		GridView grid = adm.get().findViewById(R.id.Formas_de_pago_admin_grid_formas_de_pago);
		assertEquals(4, grid.getCount());
		// The default method is shown first and marked "X" in a column whose id comes from the
		// category grid layout.
		assertEquals("Bizum", Pantallas.texto(Pantallas.fila(grid, 0), R.id.Categories_admin_grid_colNombre));
		assertEquals("X", Pantallas.texto(Pantallas.fila(grid, 0), R.id.Categories_admin_grid_colTipoCategoria));
		assertEquals(Datos.valor("SELECT _id FROM FORMA_DE_PAGO WHERE fp_nombre='Bizum'"), new DatabaseClass(ctx()).FORMA_DE_PAGO_obtener_defecto(cuenta));

		// Editar Efectivo: pasa a ser la de por defecto y cambia de nombre
		grid.performItemClick(Pantallas.fila(grid, 2), 2, 2);
		a = Pantallas.siguiente(adm.get());
		assertEquals("Efectivo", Pantallas.texto(a, R.id.Formas_de_pago_anadir_nombre));
		Pantallas.escribir(a, R.id.Formas_de_pago_anadir_nombre, "Metálico");
		((CheckBox) a.findViewById(R.id.Formas_de_pago_anadir_defecto)).setChecked(true);
		Pantallas.pulsar(a, R.id.Formas_de_pago_anadir_boton_validar);
		// Making Metálico the default clears Bizum's fp_defecto, so only one method keeps the
		// flag: Bizum:0, Metálico:1.
		assertEquals("Bizum:0,Metálico:1", Datos.valor("SELECT group_concat(fp_nombre||':'||fp_defecto) FROM (SELECT * FROM FORMA_DE_PAGO WHERE fp_nombre IN ('Bizum','Metálico') ORDER BY fp_nombre)"));

		// Bizum sin movimientos se borra; Tarjeta, usada, se da de baja
		String bizum = Datos.valor("SELECT _id FROM FORMA_DE_PAGO WHERE fp_nombre='Bizum'");
		// Bizum has no movements, so delete removes the row at once and its id no longer returns a
		// row.
		a = Pantallas.controlador(Formas_de_pago_anadir.class, Pantallas.intent(Formas_de_pago_anadir.class).putExtra("ID_FP_MOD", bizum)).get();
		Pantallas.pulsar(a, R.id.Formas_de_pago_anadir_boton_eliminar);
		assertNull(Datos.valor("SELECT _id FROM FORMA_DE_PAGO WHERE _id=?", bizum));
		String tarjeta = Datos.valor("SELECT _id FROM FORMA_DE_PAGO WHERE fp_nombre='Tarjeta'");
		// A movement is created and then pointed at Tarjeta by a direct UPDATE, so deleting
		// Tarjeta shows the deactivation question, and accepting sets fp_baja to 1.
		String mov = Datos.movimiento(cuenta, Datos.idCategoria(cuenta, "Ocio"), "5", "2024-01-01", "0", "", "", null);
		Datos.ejecutar("UPDATE MOVIMENTS SET mov_id_forma_pago=? WHERE _id=?", tarjeta, mov);
		a = Pantallas.controlador(Formas_de_pago_anadir.class, Pantallas.intent(Formas_de_pago_anadir.class).putExtra("ID_FP_MOD", tarjeta)).get();
		Pantallas.pulsar(a, R.id.Formas_de_pago_anadir_boton_eliminar);
		assertEquals(ctx().getString(R.string.Formas_de_pago_anadir_esta_seguro_baja), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", Datos.valor("SELECT fp_baja FROM FORMA_DE_PAGO WHERE _id=?", tarjeta));
		Pantallas.volver(adm);
		assertEquals(2, ((GridView) adm.get().findViewById(R.id.Formas_de_pago_admin_grid_formas_de_pago)).getCount());
	}

	/** El icono elegido sigue elegido tras intentar guardar sin nombre. */
	@Test
	public void formaDePagoGuardaElIconoElegidoTrasFaltarElNombre() throws Exception {
		// The icon is picked first and validation then fails for the missing name; after the name
		// is typed, the saved fp_icono must still be icono_pintura.
		Pantallas.cuentaAbierta();
		ActivityController<Formas_de_pago_anadir> alta = Pantallas.controlador(Formas_de_pago_anadir.class, Pantallas.intent(Formas_de_pago_anadir.class));
		Pantallas.pulsar(alta.get(), R.id.Formas_de_pago_anadir_ImageView_icono_actual);
		Activity iconos = Pantallas.siguiente(alta.get());
		GridView rejilla = iconos.findViewById(R.id.Categories_escollir_icono_grid);
		int pos = textos(rejilla).indexOf("icono_pintura");
		rejilla.performItemClick(Pantallas.fila(rejilla, pos), pos, pos);
		Pantallas.pulsar(iconos, R.id.Categorias_escollir_icono_escollir);
		Pantallas.volver(alta);
		Pantallas.pulsar(alta.get(), R.id.Formas_de_pago_anadir_boton_validar);
		Pantallas.escribir(alta.get(), R.id.Formas_de_pago_anadir_nombre, "Bizum");
		Pantallas.pulsar(alta.get(), R.id.Formas_de_pago_anadir_boton_validar);
		assertEquals("icono_pintura", Datos.valor("SELECT fp_icono FROM FORMA_DE_PAGO WHERE fp_nombre='Bizum'"));
	}

	/** Con la rejilla desplazada, desmarcar una categoría de un grupo no desmarca a la vista otra fila. */
	@Test
	public void filtroDesplazadoDesmarcaSoloLoTocado() throws Exception {
		// A group Varios with the member Zumos is built so the last grid row is a group member,
		// which is then scrolled into view.
		String casa = Pantallas.cuentaAbierta();
		String[] d = Datos.datosCategoria(null, "Varios", "-1", "-1", "");
		// Two entries of the data array are overridden for the group row; the id returned for
		// Varios becomes Zumos' parent.
		d[2] = "1"; d[6] = "0";
		String grupo = Datos.categoria(casa, d);
		Datos.categoria(casa, null, "Zumos", "0", grupo, "Varios");
		Activity f = Pantallas.abrir(Filtro_cat_y_cuentas.class,
				Pantallas.intent(Filtro_cat_y_cuentas.class).putExtra("ORIGEN", "Estadisticas_menu").putExtra("TIPO", "categorias"));
		Pantallas.pulsar(f, R.id.FiltroCategorias_radioButton_especificar);
		Pantallas.pulsar(f, R.id.FiltroCategorias_button_sel_all);
		GridView g = f.findViewById(R.id.FiltroCategorias_grid);
		// A 480x200 layout creates child views only for the rows that fit. The second layout
		// applies setSelection, so child indexes no longer equal adapter positions.
		Pantallas.disponer(g, 480, 200);
		g.setSelection(g.getCount() - 1);
		Pantallas.disponer(g, 480, 200);
		// The child view for adapter position zumos is at index zumos - primera; with first
		// visible 5 and zumos 8, that is child 3.
		int primera = g.getFirstVisiblePosition(), zumos = g.getCount() - 1;
		g.performItemClick(g.getChildAt(zumos - primera), zumos, zumos);
		// Every visible checkbox must stay checked except the one on Zumos' row; the row label is
		// the assertion message, naming the row that failed.
		for (int i = 0; i < g.getChildCount(); i++)
			assertEquals(textos(g).get(primera + i), primera + i != zumos, ((CheckBox) g.getChildAt(i).findViewById(R.id.FiltroCategorias_grid_colCheckBox)).isChecked());
	}

	/**
	 * The category filter opened from the statistics menu is saved as a template, cleared with
	 * Todas, restored from the template, and then the account filter is set.
	 */
	@Test
	public void filtrosDeCategoriasYCuentasConPlantilla() throws Exception {
		String casa = Pantallas.cuentaAbierta();
		String empresa = Pantallas.crearCuentaSinLista("Empresa");
		ActivityController<? extends Activity> fc = Pantallas.controlador(Filtro_cat_y_cuentas.class,
				Pantallas.intent(Filtro_cat_y_cuentas.class).putExtra("ORIGEN", "Estadisticas_menu").putExtra("TIPO", "categorias"));
		Activity f = fc.get();
		GridView g = f.findViewById(R.id.FiltroCategorias_grid);
		Pantallas.pulsar(f, R.id.FiltroCategorias_radioButton_especificar);
		Pantallas.marcar(g, "Ocio", "Compras");

		// Se guarda como plantilla; al volver siguen marcadas y se establecen
		Pantallas.pulsar(f, R.id.FiltroCategorias_boton_plantilla);
		Activity p = Pantallas.siguiente(f);
		Pantallas.pulsar(p, R.id.Plantillas_boton_anadir_con_datos);
		Pantallas.escribir(p, R.id.Plantillas_insertar_nombre, "Caprichos");
		Pantallas.pulsar(p, R.id.Plantillas_boton_anadir_plantilla);
		String ocio = Datos.idCategoria(casa, "Ocio"), compras = Datos.idCategoria(casa, "Compras");
		assertEquals("FILTRO_CATS|Caprichos", Datos.valor("SELECT plant_tipo||'|'||plant_nombre FROM PLANTILLAS"));
		Pantallas.volver(fc);
		Pantallas.pulsar(f, R.id.FiltroCategorias_establecer);
		// CONVERTIR_Cadena_en_nombres turns the stored preference back into names, expected here
		// in alphabetical order.
		assertEquals("Compras, Ocio", Mis_funciones.CONVERTIR_Cadena_en_nombres("CATEGORIAS", Pantallas.preferencia("Estadisticas_filtro_cat"), new DatabaseClass(ctx()), ctx()));

		// "Todas" no guarda filtro
		f = Pantallas.abrir(Filtro_cat_y_cuentas.class,
				Pantallas.intent(Filtro_cat_y_cuentas.class).putExtra("ORIGEN", "Estadisticas_menu").putExtra("TIPO", "categorias"));
		Pantallas.pulsar(f, R.id.FiltroCategorias_radioButton_todas);
		Pantallas.pulsar(f, R.id.FiltroCategorias_establecer);
		// Choosing Todas and confirming removes the preference instead of storing an empty filter.
		assertNull(Pantallas.preferencia("Estadisticas_filtro_cat"));

		// Otra vez, se desmarca todo y se aplica la plantilla
		fc = Pantallas.controlador(Filtro_cat_y_cuentas.class,
				Pantallas.intent(Filtro_cat_y_cuentas.class).putExtra("ORIGEN", "Estadisticas_menu").putExtra("TIPO", "categorias"));
		f = fc.get();
		Pantallas.pulsar(f, R.id.FiltroCategorias_radioButton_especificar);
		// Unmarking everything first means any marks present afterwards come only from the applied
		// template.
		Pantallas.pulsar(f, R.id.FiltroCategorias_button_unsel_all);
		Pantallas.pulsar(f, R.id.FiltroCategorias_boton_plantilla);
		p = Pantallas.siguiente(f);
		LinearLayout plantillas = p.findViewById(R.id.Plantillas_grid);
		// The templates screen lists rows in a LinearLayout; the single Caprichos template gives
		// one row, whose apply button is pressed.
		assertEquals(1, plantillas.getChildCount());
		Pantallas.pulsar(plantillas.getChildAt(0).findViewById(R.id.Plantillas_grid_boton_aplicar));
		Pantallas.volver(fc);
		Pantallas.pulsar(f, R.id.FiltroCategorias_establecer);
		String filtro = Pantallas.preferencia("Estadisticas_filtro_cat");
		assertEquals("Compras, Ocio", Mis_funciones.CONVERTIR_Cadena_en_nombres("CATEGORIAS", filtro, new DatabaseClass(ctx()), ctx()));
		// The filter string becomes an SQL fragment on the given column name c, with one OR term
		// per id, Compras' id before Ocio's.
		assertEquals(" AND (c='" + compras + "' OR c='" + ocio + "')", Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro, "c"));

		// Filtro de cuentas: solo Empresa
		f = Pantallas.controlador(Filtro_cat_y_cuentas.class,
				Pantallas.intent(Filtro_cat_y_cuentas.class).putExtra("ORIGEN", "Estadisticas_menu").putExtra("TIPO", "cuentas")).get();
		g = f.findViewById(R.id.FiltroCategorias_grid);
		// Both accounts are listed; marking only Empresa stores its id alone as the account-filter
		// preference.
		assertEquals(2, g.getCount());
		Pantallas.marcar(g, "Empresa");
		Pantallas.pulsar(f, R.id.FiltroCategorias_establecer);
		assertEquals(empresa, Pantallas.preferencia("Estadisticas_filtro_cuentas"));
		assertEquals("Empresa", Mis_funciones.CONVERTIR_Cadena_en_nombres("CUENTAS", empresa, new DatabaseClass(ctx()), ctx()));
	}
}
