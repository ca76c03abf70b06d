package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telerik.widget.calendar.RadCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listados de movimientos: periodo con saldos, búsqueda, calendario de gastos y repeticiones. */
@RunWith(RobolectricTestRunner.class)
public class ListadosTest {

	static DatabaseClass bd;
	static String cuenta, catComida, catSalario, fpEfectivo;

	//----- Preparación con los métodos de la propia app -----

	/** Cuenta sin contraseña, en euros detrás, 2 decimales y dd/MM/yyyy, con sus categorías y formas de pago. */
	static void crearCuenta(String ano, String saldo_inicial) {
		Context ctx = RuntimeEnvironment.getApplication();
		bd = new DatabaseClass(ctx);
		String[] c = new String[20];
		c[0] = "Casa"; c[1] = "-666ccp"; c[2] = "€"; c[3] = "dd/MM/yyyy"; c[4] = "2"; c[5] = "0"; c[6] = ""; c[7] = "";
		c[8] = "0"; c[10] = "1"; c[11] = "0"; c[12] = "0"; c[13] = "0"; c[14] = "0";
		cuenta = bd.COMPTES_insertarCompte(c);
		bd.SALDOS_INICIALES_Insertar(cuenta, ano, saldo_inicial);
		bd.DEFECTOS_Insercion_defecto(ctx, cuenta, "TODO", null, "INCREMENTAL");
		catComida = valor("SELECT _id FROM CATEGORIES WHERE tipo_categoria=0 AND nombre_cat LIKE 'Comida%'");
		catSalario = valor("SELECT _id FROM CATEGORIES WHERE tipo_categoria=1");
		fpEfectivo = valor("SELECT _id FROM FORMA_DE_PAGO ORDER BY fp_nombre");
	}

	static String valor(String sql, String... args) {
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return r;
	}

	/** tipo 0 gasto, 1 ingreso. */
	static String mov(String fecha, int tipo, String cantidad, String nombre, String notas, String categoria) {
		String[] d = new String[20];
		d[0] = categoria; d[1] = cantidad; d[2] = fecha; d[3] = Integer.toString(tipo); d[4] = nombre; d[5] = notas;
		d[6] = "0"; d[7] = "-1"; d[11] = fpEfectivo;
		return bd.MOVIMENTS_Insercion(null, cuenta, d);
	}

	static String repostaje(String fecha, String importe, String km, String litros, String categoria) {
		String[] d = new String[20];
		d[0] = categoria; d[1] = importe; d[2] = fecha; d[3] = "0"; d[4] = "Gasolina"; d[5] = ""; d[6] = "0"; d[7] = "-1";
		d[11] = fpEfectivo; d[12] = km; d[13] = litros; d[14] = "1.5";
		return bd.MOVIMENTS_Insercion(null, cuenta, d);
	}

	static String dia(int dia_del_mes) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, dia_del_mes);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	static String importe(double valor) {
		return Mis_funciones.Redondear_visual(valor, 2) + "€";
	}

	//----- Navegación -----

	/** Arranca la app por su icono: la única cuenta sin contraseña se abre sola en su menú. */
	static Activity abrirApp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Activity comptes = Pantallas.abrir(ComptesActivity.class, ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
		Intent i;
		while ((i = shadowOf(comptes).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(Menu_cuenta_new.class.getName())) return Pantallas.abrir(Menu_cuenta_new.class, i);
		throw new AssertionError("no se abrió el menú de la cuenta");
	}

	/** Toca la fila del menú lateral de ese tipo y abre la pantalla que pide. */
	static Activity menuLateral(Activity a, int lista, String tipo) throws Exception {
		ListView l = a.findViewById(lista);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((SliderDrawerItem) l.getAdapter().getItem(i)).getTipo().equals(tipo)) {
				l.performItemClick(null, i, i);
				Pantallas.esperar();
				return Pantallas.siguiente(a);
			}
		throw new AssertionError("no hay fila " + tipo);
	}

	/** Como Pantallas.siguiente, pero deja el controlador para pausar y volver. */
	static ActivityController<? extends Activity> siguienteControlada(Activity desde) throws Exception {
		Intent i = shadowOf(desde).getNextStartedActivity();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		Pantallas.esperar();
		return c;
	}

	/** Mide la lista para que cree sus filas y devuelve la i-ésima. */
	static View fila(AbsListView g, int i) {
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 2000);
		return g.getChildAt(i);
	}

	static void tocarFila(AbsListView g, int i) {
		g.performItemClick(fila(g, i), i, i);
		Pantallas.esperar();
	}

	static View filaDeNombre(LinearLayout lista, String nombre) {
		for (int i = 0; i < lista.getChildCount(); i++)
			if (texto(lista.getChildAt(i), R.id.Moviments_admin_grid_colNombre).equals(nombre)) return lista.getChildAt(i);
		throw new AssertionError("no está " + nombre);
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulsa el botón que abre el selector de periodo, pone las dos fechas, acepta y abre la pantalla que este pide. */
	static Activity elegirPeriodo(Activity desde, int boton, int a1, int m1, int d1, int a2, int m2, int d2) throws Exception {
		Pantallas.pulsar(desde, boton);
		Activity selector = Pantallas.siguiente(desde);
		((DatePicker) selector.findViewById(R.id.fecha_ini_fin_picker_ini)).updateDate(a1, m1 - 1, d1);
		((DatePicker) selector.findViewById(R.id.fecha_ini_fin_picker_fin)).updateDate(a2, m2 - 1, d2);
		Pantallas.pulsar(selector, R.id.fecha_ini_fin_button_establecer);
		assertTrue(selector.isFinishing());
		return Pantallas.siguiente(selector);
	}

	//----- 16. Movimientos de un periodo -----

	@Test
	public void listaDeUnPeriodoConSusSaldosYElOrden() throws Exception {
		crearCuenta("2024", "1000");
		mov("2024-02-20", 0, "50", "Antes", "", catComida);
		String pan = mov("2024-03-05", 0, "30.5", "Pan", "integral", catComida);
		mov("2024-03-10", 1, "200", "Nomina", "", catSalario);
		mov("2024-04-01", 0, "7", "Despues", "", catComida);

		Activity menu = abrirApp();
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = elegirPeriodo(Pantallas.siguiente(menu), R.id.Moviments_admin_boton_cambiar_periodo, 2024, 3, 1, 2024, 3, 31);

		assertEquals(Moviments_admin.class, lista.getClass());
		assertEquals("01/03/2024 - 31/03/2024", texto(lista.getWindow().getDecorView(), R.id.Moviments_admin_intervalo_fecha));
		assertTrue(texto(lista.getWindow().getDecorView(), R.id.Moviments_admin_texto_saldo_ini).endsWith("01/03/2024 - " + importe(950)));
		assertTrue(texto(lista.getWindow().getDecorView(), R.id.Moviments_admin_texto_saldo_fin).endsWith("31/03/2024 - " + importe(1119.5)));
		GridView grid = lista.findViewById(R.id.Moviments_admin_grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Nomina", texto(fila(grid, 0), R.id.Moviments_admin_grid_colNombre));
		assertEquals(importe(30.5), texto(fila(grid, 1), R.id.Moviments_admin_grid_colValor));
		assertEquals("integral", texto(fila(grid, 1), R.id.Moviments_admin_grid_colNotas));

		//Orden: el más antiguo primero, y la fila abre su movimiento
		Pantallas.menu(lista, R.id.menu_actionBar_anadir_ordenar_ordenar);
		assertEquals("Pan", texto(fila(grid, 0), R.id.Moviments_admin_grid_colNombre));
		tocarFila(grid, 0);
		Intent editar = shadowOf(lista).getNextStartedActivity();
		assertEquals(Moviments_anadir.class.getName(), editar.getComponent().getClassName());
		assertEquals(pan, editar.getStringExtra("ID_MOV_EDITAR"));
	}

	@Test
	public void periodoSinMovimientosMuestraElAviso() throws Exception {
		crearCuenta("2024", "100");
		mov("2024-03-05", 0, "30", "Pan", "", catComida);
		Activity menu = abrirApp();
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = elegirPeriodo(Pantallas.siguiente(menu), R.id.Moviments_admin_boton_cambiar_periodo, 2024, 4, 1, 2024, 4, 30);

		assertEquals(View.VISIBLE, lista.findViewById(R.id.Moviments_admin_info_text).getVisibility());
		assertEquals(View.GONE, lista.findViewById(R.id.Moviments_admin_grid).getVisibility());
		assertTrue(texto(lista.getWindow().getDecorView(), R.id.Moviments_admin_texto_saldo_fin).endsWith(importe(70)));
	}

	/** Consumo a depósito lleno: los litros desde el segundo repostaje entre los km recorridos. */
	@Test
	public void consumoDelVehiculoEnCadaRepostaje() throws Exception {
		crearCuenta("2024", "0");
		String[] c = new String[20];
		c[0] = "Coche"; c[1] = "icono_default"; c[2] = "0"; c[3] = "0"; c[4] = ""; c[5] = ""; c[7] = "1";
		String coche = bd.CATEGORIES_Insercion(cuenta, c, null);
		repostaje("2024-03-01", "60", "10000", "40", coche);
		repostaje("2024-03-10", "45", "10500", "30", coche);
		repostaje("2024-03-20", "52.5", "11000", "35", coche);
		repostaje("2024-03-25", "20", "0", "0", coche);

		Activity menu = abrirApp();
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = elegirPeriodo(Pantallas.siguiente(menu), R.id.Moviments_admin_boton_cambiar_periodo, 2024, 3, 1, 2024, 3, 31);
		GridView grid = lista.findViewById(R.id.Moviments_admin_grid);

		//Sin kilometraje no hay bloque de combustible
		assertEquals(View.GONE, fila(grid, 0).findViewById(R.id.Moviments_admin_grid_layout_gasofa).getVisibility());
		View tercero = fila(grid, 1);
		assertEquals("11000", texto(tercero, R.id.Moviments_admin_grid_colGasofa_mileage));
		assertEquals(Mis_funciones.Redondear_visual(6.5, 1), texto(tercero, R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio));
		assertEquals(Mis_funciones.Redondear_visual(9.75, 1) + "€", texto(tercero, R.id.Moviments_admin_grid_col_Gasofa_CosteALos100));
		assertEquals("40%", texto(tercero, R.id.Moviments_admin_grid_col_Gasofa_precision));
		//Hasta su fecha: el segundo solo cuenta el primer tramo
		assertEquals(Mis_funciones.Redondear_visual(6.0, 1), texto(fila(grid, 2), R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio));
		//El primero no tiene tramo anterior
		assertEquals(View.GONE, fila(grid, 3).findViewById(R.id.Moviments_admin_grid_col_Gasofa_datos_layout).getVisibility());
	}

	@Test
	public void plantillaDelSelectorDePeriodoMesPasado() throws Exception {
		crearCuenta("2024", "0");
		Activity menu = abrirApp();
		Pantallas.pulsar(menu, R.id.Menu_cuenta_new_ultimos_movimientos_expand);
		Activity lista = Pantallas.siguiente(menu);
		Pantallas.pulsar(lista, R.id.Moviments_admin_boton_cambiar_periodo);
		Activity selector = Pantallas.siguiente(lista);
		Pantallas.pulsar(selector, R.id.fecha_ini_fin_button_plantillas);
		shadowOf((android.app.AlertDialog) Pantallas.dialogo()).clickOnItem(4);
		Pantallas.esperar();
		Pantallas.pulsar(selector, R.id.fecha_ini_fin_button_establecer);

		Calendar ini = Calendar.getInstance();
		ini.set(Calendar.DAY_OF_MONTH, 1);
		ini.add(Calendar.MONTH, -1);
		Calendar fin = (Calendar) ini.clone();
		fin.set(Calendar.DAY_OF_MONTH, fin.getActualMaximum(Calendar.DAY_OF_MONTH));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DATOS_COMPTES", 0);
		assertEquals(f.format(ini.getTime()), prefs.getString("fecha_ini_intr_movs", ""));
		assertEquals(f.format(fin.getTime()), prefs.getString("fecha_fin_intr_movs", ""));
		//Queda como intervalo de la cuenta para la próxima vez que se abra
		assertEquals(f.format(ini.getTime()), bd.OPCIONS_obtener_campo("INTERVALO_AUTO_GASTR_INGR", cuenta, "op_dato1_str", "test"));
	}

	//----- 17. Búsqueda -----

	@Test
	public void buscarAbrirYBorrarLoEncontrado() throws Exception {
		crearCuenta("2024", "0");
		mov("2024-02-20", 0, "50", "Pan viejo", "", catComida);
		String pan = mov("2024-03-05", 0, "30.5", "Pan", "integral", catComida);
		mov("2024-03-07", 0, "12", "Panaderia", "", catComida);
		String nomina = mov("2024-03-10", 1, "200", "Nomina", "marzo", catSalario);

		Activity menu = abrirApp();
		ActivityController<? extends Activity> cb;
		Activity buscar = elegirPeriodo(menuLateral(menu, R.id.menu_cuenta_new_list_slidermenu, "BUSCAR"), R.id.Buscar_moviments_fecha_filtro, 2024, 3, 1, 2024, 3, 31);
		cb = Robolectric.buildActivity(Buscar_moviments.class, buscar.getIntent()).setup();
		buscar = cb.get();
		assertEquals("01/03/2024 - 31/03/2024", texto(buscar.getWindow().getDecorView(), R.id.Buscar_moviments_fecha_visual));

		//Nombre que contiene "pan", solo gastos
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "pan");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		GridView grid = buscar.findViewById(R.id.Buscar_moviments_gridResultados);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(importe(42.5), texto(buscar.getWindow().getDecorView(), R.id.Buscar_moviments_total_gastos));
		assertEquals(importe(-42.5), texto(buscar.getWindow().getDecorView(), R.id.Buscar_moviments_total_diferencia));
		tocarFila(grid, 1);
		assertEquals(pan, shadowOf(buscar).getNextStartedActivity().getStringExtra("ID_MOV_EDITAR"));

		//Atrás: otra búsqueda por categoría (pantalla de filtro) y notas
		buscar.onBackPressed();
		assertEquals(View.VISIBLE, buscar.findViewById(R.id.Buscar_moviments_layout_filtros).getVisibility());
		Pantallas.escribir(buscar, R.id.Buscar_moviments_nombre_contiene_edit, "");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tipo_gasto);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_categoria_filtro);
		cb.pause();
		ActivityController<? extends Activity> cf = siguienteControlada(buscar);
		Activity filtro = cf.get();
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_radioButton_especificar);
		GridView categorias = filtro.findViewById(R.id.FiltroCategorias_grid);
		int salario = Filtro_cat_y_cuentas.lista_indices.indexOf(catSalario);
		tocarFila(categorias, salario);
		Pantallas.pulsar(filtro, R.id.FiltroCategorias_establecer);
		cf.pause().stop().destroy();
		cb.resume();
		Pantallas.esperar();
		Pantallas.escribir(buscar, R.id.Buscar_moviments_notas_contiene_edit, "MARZO");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(importe(200), texto(buscar.getWindow().getDecorView(), R.id.Buscar_moviments_total_ingresos));

		//Borrar lo encontrado
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_mostrar_opciones);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_op_busqueda_eliminar_datos);
		Pantallas.pulsarDialogo(android.content.DialogInterface.BUTTON_POSITIVE);
		assertNull(valor("SELECT _id FROM MOVIMENTS WHERE _id=?", nomina));
		assertEquals("3", valor("SELECT COUNT(*) FROM MOVIMENTS"));
		assertEquals(View.VISIBLE, buscar.findViewById(R.id.Buscar_moviments_layout_filtros).getVisibility());
	}

	@Test
	public void buscarPorImportesYFoto() throws Exception {
		crearCuenta("2024", "0");
		mov("2024-03-05", 0, "30.5", "Pan", "", catComida);
		mov("2024-03-07", 0, "12", "Leche", "", catComida);
		mov("2024-03-08", 0, "5", "Cafe", "", catComida);
		String ticket = mov("2024-03-12", 0, "40", "Ticket", "", catComida);
		bd.ABRIR_BD("ESCRITURA").execSQL("UPDATE MOVIMENTS SET mov_tiene_foto_perso=1 WHERE _id=?", new Object[]{ticket});

		Activity menu = abrirApp();
		Activity buscar = elegirPeriodo(menuLateral(menu, R.id.menu_cuenta_new_list_slidermenu, "BUSCAR"), R.id.Buscar_moviments_fecha_filtro, 2024, 3, 1, 2024, 3, 31);
		GridView grid = buscar.findViewById(R.id.Buscar_moviments_gridResultados);

		//Sin resultados: aviso y siguen los filtros
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "100");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.EstadisticasMenu_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, buscar.findViewById(R.id.Buscar_moviments_layout_filtros).getVisibility());

		//Entre 10 y 31 (números, no texto)
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "10");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_maxima, "31");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Leche", texto(fila(grid, 0), R.id.Moviments_admin_grid_colNombre));

		//Con foto: sí (dos toques desde "todas")
		buscar.onBackPressed();
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_minima, "");
		Pantallas.escribir(buscar, R.id.Buscar_moviments_cantidad_maxima, "");
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tiene_foto);
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_tiene_foto);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GENERAL_SI), ((Button) buscar.findViewById(R.id.Buscar_moviments_tiene_foto)).getText().toString());
		Pantallas.pulsar(buscar, R.id.Buscar_moviments_boton_buscar);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Ticket", texto(fila(grid, 0), R.id.Moviments_admin_grid_colNombre));
	}

	//----- 18. Calendario de gastos -----

	@Test
	public void calendarioConTotalesYMovimientosDelDiaTocado() throws Exception {
		crearCuenta(dia(1).substring(0, 4), "0");
		String pan = mov(dia(3), 0, "30.5", "Pan", "integral", catComida);
		mov(dia(3), 0, "12", "Leche", "", catComida);
		mov(dia(3), 1, "200", "Nomina", "", catSalario);
		mov(dia(8), 0, "5", "Cafe", "", catComida);

		Activity menu = abrirApp();
		Activity calendario = menuLateral(menu, R.id.menu_cuenta_new_list_slidermenu, "CALENDARIO");
		RadCalendarView vista = calendario.findViewById(R.id.Moviments_calendario_new_calendarView);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		assertEquals("-" + Mis_funciones.Redondear_visual(42.5, 2) + "\n+" + Mis_funciones.Redondear_visual(200, 2), vista.getDayText(f.parse(dia(3)).getTime()));
		assertEquals("-" + Mis_funciones.Redondear_visual(5, 2), vista.getDayText(f.parse(dia(8)).getTime()));
		assertEquals("", vista.getDayText(f.parse(dia(5)).getTime()));

		vista.performCellClick(f.parse(dia(3)).getTime());
		Pantallas.esperar();
		LinearLayout detalle = calendario.findViewById(R.id.Moviments_calendario_layout_grafico_calendario_detalle);
		assertEquals(View.GONE, calendario.findViewById(R.id.Moviments_calendario_click_detalles).getVisibility());
		assertEquals(3, detalle.getChildCount());
		assertEquals(importe(200), texto(filaDeNombre(detalle, "Nomina"), R.id.Moviments_admin_grid_colValor));
		Pantallas.pulsar(filaDeNombre(detalle, "Pan"));
		assertEquals(pan, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ID_MOV_EDITAR"));

		//Un día sin movimientos deja la lista vacía
		vista.performCellClick(f.parse(dia(5)).getTime());
		Pantallas.esperar();
		assertEquals(0, detalle.getChildCount());
	}

	@Test
	public void calendarioSinTransferenciasSiLasOpcionesLasQuitan() throws Exception {
		crearCuenta(dia(1).substring(0, 4), "0");
		mov(dia(4), 0, "10", "Pan", "", catComida);
		mov(dia(4), 0, "100", "A ahorro", "", "666777888-" + cuenta);
		String[] op = new String[20];
		op[0] = "OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS"; op[1] = "NO"; op[6] = cuenta;
		bd.OPCIONS_Insercion(op, true, RuntimeEnvironment.getApplication());

		Activity calendario = menuLateral(abrirApp(), R.id.menu_cuenta_new_list_slidermenu, "CALENDARIO");
		RadCalendarView vista = calendario.findViewById(R.id.Moviments_calendario_new_calendarView);
		assertEquals("-" + Mis_funciones.Redondear_visual(10, 2), vista.getDayText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dia(4)).getTime()));
	}

	//----- 20. Repeticiones -----

	@Test
	public void repeticionesListadasYAbiertasParaEditar() throws Exception {
		crearCuenta("2024", "0");
		String[] r = new String[10];
		r[0] = "1"; r[1] = "2"; r[2] = "2024-04-05"; r[3] = "0";
		String[] m = new String[20];
		m[0] = catComida; m[1] = "45"; m[2] = "2024-03-05"; m[3] = "0"; m[4] = "Gimnasio"; m[5] = "cuota"; m[6] = "0";
		m[7] = bd.REPETICIONES_Insercion(null, r, cuenta); m[11] = fpEfectivo;
		String gimnasio = bd.MOVIMENTS_Insercion(null, cuenta, m);
		String[] r2 = new String[10];
		r2[0] = "1"; r2[1] = "2"; r2[2] = "2024-04-01"; r2[3] = "1";
		String[] d = new String[20];
		d[0] = "1"; d[1] = "Juan"; d[2] = "20"; d[5] = ""; d[6] = catComida; d[7] = "0"; d[8] = "0,0,0,0";
		d[9] = bd.REPETICIONES_Insercion(null, r2, cuenta); d[10] = "2024-03-01";
		String juan = bd.DEUDAS_Insercion(cuenta, d);

		Activity repeticiones = menuLateral(abrirApp(), R.id.menu_cuenta_new_list_slidermenu, "REPETICIONES_ACTIVAS");
		Pantallas.esperar();
		LinearLayout grid = repeticiones.findViewById(R.id.Repeticiones_ver_grid);
		assertEquals(2, grid.getChildCount());
		assertEquals("Juan", texto(grid.getChildAt(0), R.id.Repeticiones_ver_grid_colNombre));
		assertEquals("Gimnasio", texto(grid.getChildAt(1), R.id.Repeticiones_ver_grid_colNombre));
		assertEquals(importe(45), texto(grid.getChildAt(1), R.id.Repeticiones_ver_grid_colValor));

		Pantallas.pulsar(grid.getChildAt(1));
		Intent editar = shadowOf(repeticiones).getNextStartedActivity();
		assertEquals(Moviments_anadir.class.getName(), editar.getComponent().getClassName());
		assertEquals(gimnasio, editar.getStringExtra("ID_MOV_EDITAR"));
		Pantallas.pulsar(grid.getChildAt(0));
		editar = shadowOf(repeticiones).getNextStartedActivity();
		assertEquals(Deudas_editar.class.getName(), editar.getComponent().getClassName());
		assertEquals(juan, editar.getStringExtra("ID_DEUDA_EDITAR"));
	}

	@Test
	public void sinRepeticionesMuestraElAviso() throws Exception {
		crearCuenta("2024", "0");
		mov("2024-03-05", 0, "45", "Sin repetir", "", catComida);
		Activity repeticiones = menuLateral(abrirApp(), R.id.menu_cuenta_new_list_slidermenu, "REPETICIONES_ACTIVAS");
		Pantallas.esperar();
		assertEquals(View.VISIBLE, repeticiones.findViewById(R.id.Repeticiones_ver_info_text).getVisibility());
		assertEquals(View.GONE, repeticiones.findViewById(R.id.Repeticiones_ver_grid).getVisibility());
	}
}
