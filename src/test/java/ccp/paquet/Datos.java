package ccp.paquet;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static ccp.paquet.Pantallas.ctx;

/**
 * Datos de partida de las pruebas, puestos con los métodos de DatabaseClass, y consultas sobre la
 * base de la app. La cuenta de prueba (cuentaDePrueba) es "Casa" (€, 2 decimales, sin contraseña),
 * con el grupo Hogar con Comida y Casa (gasto), Sueldo (ingreso) y las formas de pago Efectivo (por
 * defecto) y Tarjeta, todo con los ids de aquí.
 */
class Datos {

	static final String CUENTA = "cuenta_prueba_1";
	static final String HOGAR = "grupo_hogar_001";
	static final String COMIDA = "cat_comida_0001";
	static final String CASA = "cat_casa_00001";
	static final String SUELDO = "cat_sueldo_0001";
	static final String EFECTIVO = "fp_efectivo_001";
	static final String TARJETA = "fp_tarjeta_0001";

	//----- Consultas -----

	/** Primer valor de una consulta sobre la base de la app (null si no hay filas). */
	static String valor(String sql, String... args) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		bd.close();
		return r;
	}

	/** El número que da una consulta (un COUNT, p. ej.). */
	static int contar(String sql, String... args) {
		return Integer.parseInt(valor(sql, args));
	}

	/** Todas las filas de una consulta: columnas separadas por espacio, cada fila acabada en ";". */
	static String filas(String sql, String... args) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : " ").append(c.getString(i));
			sb.append(";");
		}
		c.close();
		bd.close();
		return sb.toString();
	}

	/** Los movimientos (donde: "" o " WHERE ...") por fecha y tipo, cada uno con todas sus columnas. */
	static List<ContentValues> movimientos(String donde) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery("SELECT * FROM MOVIMENTS" + donde + " ORDER BY mov_fecha, mov_tipo_mov", null);
		List<ContentValues> r = new ArrayList<ContentValues>();
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, v);
			r.add(v);
		}
		c.close();
		bd.close();
		return r;
	}

	static void ejecutar(String sql, Object... args) {
		DatabaseClass bd = new DatabaseClass(ctx());
		bd.ABRIR_BD("ESCRITURA").execSQL(sql, args);
		bd.close();
	}

	static String idCuenta(String nombre) {
		return valor("SELECT _id FROM COMPTES WHERE nombre=?", nombre);
	}

	static String idCategoria(String cuenta, String nombre) {
		return valor("SELECT _id FROM CATEGORIES WHERE id_cuenta=? AND nombre_cat=?", cuenta, nombre);
	}

	/** Id de una categoría de gasto de la cuenta. */
	static String categoriaDeGasto(String cuenta) {
		return valor("SELECT _id FROM CATEGORIES WHERE id_cuenta=? AND cat_tipo=0 AND tipo_categoria=0", cuenta);
	}

	/** La primera categoría de la cuenta en el orden por nombre de la app. */
	static String primeraCategoria(String cuenta) {
		DatabaseClass bd = new DatabaseClass(ctx());
		Cursor c = bd.CATEGORIES_obtener_todas("CATEGORIES", cuenta, "POR_NOMBRE", false, "");
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex("_id"));
		c.close();
		bd.close();
		return id;
	}

	/** La primera forma de pago de la cuenta por nombre (de las de partida, "Domiciliación bancaria"). */
	static String primeraForma(String cuenta) {
		return valor("SELECT _id FROM FORMA_DE_PAGO WHERE fp_baja=0 AND id_cuenta=? ORDER BY fp_nombre", cuenta);
	}

	/** Un campo de la opción de ese tipo (cuenta "": la general). */
	static String opcion(String tipo, String cuenta, String campo) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String r = bd.OPCIONS_obtener_campo(tipo, cuenta, campo, "Datos");
		bd.close();
		return r;
	}

	/** Guarda la opción de ese tipo (única) con su texto, su fecha y hora y su cuenta (null: sin ellos). */
	static void guardarOpcion(String tipo, String dato1, String fechaHora, String cuenta) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] d = new String[20];
		d[0] = tipo; d[1] = dato1; d[5] = fechaHora; d[6] = cuenta;
		bd.OPCIONS_Insercion(d, true, ctx());
		bd.close();
	}

	//----- Cuentas, categorías y formas de pago -----

	/** Solo la fila de la cuenta (id null: uno nuevo), dd/MM/yyyy, 2 decimales, moneda detrás; sin contraseña si clave es null. */
	static String filaCuenta(String id, String nombre, String moneda, String clave) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] c = new String[20];
		c[0] = nombre; c[1] = clave == null ? "-666ccp" : clave; c[2] = moneda; c[3] = "dd/MM/yyyy"; c[4] = "2"; c[5] = "0"; c[6] = ""; c[7] = "";
		c[8] = "0"; c[10] = "1"; c[11] = "1"; c[12] = "1"; c[13] = "1"; c[14] = "0"; c[19] = id;
		String r = bd.COMPTES_insertarCompte(c);
		bd.close();
		return r;
	}

	/** Cuenta sin contraseña con sus categorías y formas de pago de partida (como Comptes_Editar_Activity) y, si ano no es null, el saldo inicial de ese año. */
	static String cuenta(String nombre, String moneda, String ano, String saldo) {
		String id = filaCuenta(null, nombre, moneda, null);
		DatabaseClass bd = new DatabaseClass(ctx());
		if (ano != null) bd.SALDOS_INICIALES_Insertar(id, ano, saldo);
		bd.DEFECTOS_Insercion_defecto(ctx(), id, "TODO", null, "INCREMENTAL");
		bd.close();
		return id;
	}

	static String cuenta(String nombre) {
		return cuenta(nombre, "€", null, null);
	}

	/** La cuenta de prueba (ver arriba). */
	static void cuentaDePrueba() {
		filaCuenta(CUENTA, "Casa", "€", null);
		String[] g = datosCategoria(HOGAR, "Hogar", "0", "", "");
		g[2] = "1";
		categoria(CUENTA, g);
		categoria(CUENTA, COMIDA, "Comida", "0", HOGAR, "Hogar");
		categoria(CUENTA, CASA, "Casa", "0", HOGAR, "Hogar");
		categoria(CUENTA, SUELDO, "Sueldo", "1", "", "");
		forma(CUENTA, EFECTIVO, "Efectivo", "1");
		forma(CUENTA, TARJETA, "Tarjeta", "0");
	}

	/** Los datos de una categoría como los pide CATEGORIES_Insercion (id null: uno nuevo): tipo "0" gasto, "1" ingreso; grupo "" si no va en ninguno. */
	static String[] datosCategoria(String id, String nombre, String tipo, String grupo, String nombre_grupo) {
		String[] d = new String[20];
		d[0] = nombre; d[1] = "icono_default"; d[2] = "0"; d[3] = tipo; d[4] = grupo; d[5] = nombre_grupo; d[6] = grupo.equals("") ? "0" : "1"; d[19] = id;
		return d;
	}

	static String categoria(String cuenta, String[] d) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String id = bd.CATEGORIES_Insercion(cuenta, d, null);
		bd.close();
		return id;
	}

	static String categoria(String cuenta, String id, String nombre, String tipo, String grupo, String nombre_grupo) {
		return categoria(cuenta, datosCategoria(id, nombre, tipo, grupo, nombre_grupo));
	}

	/** Categoría de gasto con datos de combustible (km y litros) en sus movimientos. */
	static String categoriaDeVehiculo(String cuenta, String nombre) {
		String[] v = datosCategoria(null, nombre, "0", "", "");
		v[7] = "1";
		return categoria(cuenta, v);
	}

	static void forma(String cuenta, String id, String nombre, String defecto) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] d = new String[20];
		d[0] = nombre; d[1] = "icono_default"; d[2] = "0"; d[3] = defecto; d[19] = id;
		bd.FORMA_DE_PAGO_Insercion(cuenta, d, null);
		bd.close();
	}

	//----- Movimientos y lo que se repite -----

	/**
	 * Los datos de un movimiento como los guarda la pantalla de movimientos: tipo "0" gasto, "1" ingreso;
	 * fecha yyyy-MM-dd; sin foto ni repetición; forma null: la de por defecto de la cuenta.
	 */
	static String[] datosMovimiento(String categoria, String cantidad, String fecha, String tipo, String nombre, String notas, String forma) {
		String[] d = new String[20];
		d[0] = categoria; d[1] = cantidad; d[2] = fecha; d[3] = tipo; d[4] = nombre; d[5] = notas; d[6] = "0"; d[7] = "-1"; d[11] = forma;
		return d;
	}

	static String movimiento(String cuenta, String[] d) {
		DatabaseClass bd = new DatabaseClass(ctx());
		if (d[11] == null) d[11] = bd.FORMA_DE_PAGO_obtener_defecto(cuenta);
		String id = bd.MOVIMENTS_Insercion(null, cuenta, d);
		bd.close();
		return id;
	}

	static String movimiento(String cuenta, String categoria, String cantidad, String fecha, String tipo, String nombre, String notas, String forma) {
		return movimiento(cuenta, datosMovimiento(categoria, cantidad, fecha, tipo, nombre, notas, forma));
	}

	/** Repetición cada "cada" periodos (0 día, 1 semana, 2 mes...), la próxima en esa fecha; tipo "0" movimiento, "1" deuda. */
	static String repeticion(String cuenta, String cada, String periodo, String proxima, String tipo) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String id = bd.REPETICIONES_Insercion(ctx(), new String[]{cada, periodo, proxima, tipo}, cuenta);
		bd.close();
		return id;
	}

	/**
	 * Deuda (tipo "0" yo debo, "1" me deben) con su prioridad (null: 5), su vencimiento (null: ninguno;
	 * con él, sus avisos ya dados según la fecha), repetición ("-1": ninguna) y fecha (null: hoy).
	 */
	static String deuda(String cuenta, String tipo, String deudor, String cantidad, String prioridad, String vence, String categoria, String notificar, String repeticion, String fecha) throws Exception {
		String[] d = new String[20];
		d[0] = tipo; d[1] = deudor; d[2] = cantidad; d[3] = prioridad; d[4] = vence; d[5] = ""; d[6] = categoria; d[7] = notificar; d[8] = ""; d[9] = repeticion; d[10] = fecha;
		if (vence != null) d[8] = Mis_funciones.NOTIFICADOS_Devolver_segun_fecha(calendario(vence));
		DatabaseClass bd = new DatabaseClass(ctx());
		String id = bd.DEUDAS_Insercion(cuenta, d);
		bd.close();
		return id;
	}

	/** Presupuesto (tipo 0 semana, 1 mes...) con aviso al porcentaje dado; acumula_desde "" si no se acumula. */
	static String presupuesto(String cuenta, String nombre, String tipo, String maximo, String porcentaje, String acumula_desde) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] p = new String[20];
		p[0] = nombre; p[1] = tipo; p[2] = maximo; p[3] = "0"; p[4] = ""; p[5] = ""; p[6] = porcentaje; p[7] = acumula_desde.equals("") ? "0" : "1"; p[8] = acumula_desde;
		String id = bd.PRESUPUESTOS_Insercion(cuenta, p);
		bd.close();
		return id;
	}

	static String listaCompra(String cuenta, String nombre, String prioridad, String icono, String notas, String posicion) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String id = bd.LISTA_COMPRAS_Insertar(cuenta, new String[]{nombre, prioridad, icono, notas, posicion, ""});
		bd.close();
		return id;
	}

	/** Artículo puesto con LISTA_VALORES_Insertar (entra el primero de la lista); hecho "1" o "0". */
	static String articulo(String cuenta, String id_lista, String nombre, String categoria, String hecho, String cantidad, String unidad, String precio, String notas) {
		DatabaseClass bd = new DatabaseClass(ctx());
		String[] d = new String[20];
		d[0] = nombre; d[1] = categoria; d[2] = hecho; d[3] = "0"; d[4] = cantidad; d[5] = unidad; d[6] = precio;
		d[8] = "0"; d[9] = "0"; d[10] = notas; d[11] = "0"; d[12] = "0";
		String id = bd.LISTA_VALORES_Insertar(cuenta, id_lista, d);
		bd.close();
		return id;
	}

	/** Foto .jpg adjunta a un movimiento, guardada como la guarda la app, con ese contenido. */
	static void foto(String cuenta, String id, String nombre, String id_movimiento, byte[] contenido) throws Exception {
		File f = new File(ctx().getCacheDir(), nombre);
		Files.write(f.toPath(), contenido);
		Mis_funciones.GUARDAR_FOTO_en_sd(id + ".jpg", f.getPath(), ctx());
		String[] d = new String[20];
		d[0] = "1"; d[1] = nombre; d[2] = "3"; d[4] = id_movimiento; d[6] = "jpg"; d[19] = id;
		DatabaseClass bd = new DatabaseClass(ctx());
		bd.Ficheros_Insercion(cuenta, d);
		bd.close();
	}

	//----- Fechas -----

	/** La fecha como la guarda la base (yyyy-MM-dd), en la zona horaria de ahora (las pruebas la cambian). */
	static String fecha(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	static Calendar calendario(String fecha) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fecha));
		return c;
	}

	/** Hoy movido esa cantidad del campo de Calendar dado. */
	static String hoyMas(int campo, int cantidad) {
		Calendar c = Calendar.getInstance();
		c.add(campo, cantidad);
		return fecha(c);
	}

	/** Hoy más esos días. */
	static String dia(int dias) {
		return hoyMas(Calendar.DAY_OF_YEAR, dias);
	}
}
