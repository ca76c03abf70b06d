package ccp.paquet;

import android.database.sqlite.SQLiteOpenHelper;
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.content.ContentValues;
import android.database.Cursor;
import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.net.Uri;
import android.os.StrictMode;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import java.util.Calendar;
import android.database.DatabaseUtils;
import android.content.SharedPreferences;
import android.widget.Toast;
import android.database.sqlite.SQLiteException;
import java.util.Date;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Holds the SQL table and column names as constants. Each value is the name stored in the database
 * file on the device. Editing a value without a matching migration and a higher DATABASE_VERSION
 * leaves existing installs with the old names, and statements using the new one fail with "no such
 * table" or "no such column". Several tables reuse the same column names (_id, id_cuenta,
 * last_mod, sync_mod). In a join, prefix these with the table name, since SQLite rejects an
 * unqualified name that more than one joined table has ("ambiguous column name").
 */
public class DatabaseClass extends SQLiteOpenHelper {
    /**
     * When this is passed to the SQLiteOpenHelper constructor, a number above the one stored in an
     * existing database file makes the helper call onUpgrade on the next open. A lower number
     * calls onDowngrade, whose default implementation throws. So the value must only grow, and
     * every schema change below needs a raise together with upgrade steps that bring older files
     * up to the same shape.
     */
    private final static int DATABASE_VERSION = 145;
    /**
     * File name of the database. DATABASE_NAME_SIN_EXTENSION holds the same name without ".db",
     * and the two have to stay in step: changing only one leaves code that uses the other pointing
     * at a different file. Changing the name on an existing install makes SQLiteOpenHelper open a
     * new, empty database rather than upgrade the old file.
     */
    final static String DATABASE_NAME = "moneyccp.db";
    final static String DATABASE_NAME_SIN_EXTENSION = "moneyccp";

    final static String TABLA_ERRORES =  "ERRORES";
    /**
     * Android's CursorAdapter requires a result column literally named "_id", and every table here
     * has one. Keep that exact spelling in all of them.
     */
    final static String TABLA_ERRORES_id = "_id";
    final static String TABLA_ERRORES_fecha = "err_fecha";
    final static String TABLA_ERRORES_descripcion = "err_descripcion";
    final static String TABLA_ERRORES_visto = "err_visto";
    final static String TABLA_ERRORES_tipo = "err_tipo";
    final static String TABLA_ERRORES_id_cuenta = "id_cuenta";
    final static String TABLA_ERRORES_sync_mod = "sync_mod";

    final static String TABLA_OPCIONS_A_GUARDAR =  "OPCIONS_A_GUARDAR";
    final static String TABLA_OPCIONS_A_GUARDAR_id = "_id";
    final static String TABLA_OPCIONS_A_GUARDAR_tipo = "op_g_tipo";
    final static String TABLA_OPCIONS_A_GUARDAR_detalle = "op_g_detalle";
    final static String TABLA_OPCIONS_A_GUARDAR_id_cuenta = "id_cuenta";
    final static String TABLA_OPCIONS_A_GUARDAR_last_mod = "last_mod";
    final static String TABLA_OPCIONS_A_GUARDAR_sync_mod = "sync_mod";

    static final String TABLA_COMPTES = "COMPTES";
    static final String TABLA_COMPTES_id = "_id";
    static final String TABLA_COMPTES_nombre = "nombre";
    static final String TABLA_COMPTES_password = "contrasena";
    static final String TABLA_COMPTES_moneda = "moneda";
    static final String TABLA_COMPTES_Pos_moneda = "posicion_moneda";
    static final String TABLA_COMPTES_formato_fecha = "formato_fecha";
    static final String TABLA_COMPTES_dia_mes_start = "compt_dia_mes_start";
    static final String TABLA_COMPTES_cantidad_decimales = "compt_cant_decimales";
    static final String TABLA_COMPTES_tipo_orden = "compt_tipo_orden";
    static final String TABLA_COMPTES_seguridad_widget = "compt_sec_widget";
    static final String TABLA_COMPTES_seguridad_mostrar_saldo_fin = "compt_sec_saldo_fin";
    static final String TABLA_COMPTES_seguridad_seleccionar = "compt_sec_select";
    static final String TABLA_COMPTES_tipo_compte = "compt_tipo_compte";
    static final String TABLA_COMPTES_usuario_online = "compt_user_online";
    static final String TABLA_COMPTES_password_online = "compt_pass_online";
    final static String TABLA_COMPTES_last_mod = "last_mod";
    final static String TABLA_COMPTES_sync_mod = "sync_mod";

    final static String TABLA_FORMA_DE_PAGO =  "FORMA_DE_PAGO";
    final static String TABLA_FORMA_DE_PAGO_id = "_id";
    final static String TABLA_FORMA_DE_PAGO_nombre = "fp_nombre";
    final static String TABLA_FORMA_DE_PAGO_icono = "fp_icono";
    final static String TABLA_FORMA_DE_PAGO_baja = "fp_baja";
    final static String TABLA_FORMA_DE_PAGO_defecto = "fp_defecto";
    final static String TABLA_FORMA_DE_PAGO_last_mod = "last_mod";
    final static String TABLA_FORMA_DE_PAGO_sync_mod = "sync_mod";
    final static String TABLA_FORMA_DE_PAGO_id_cuenta = "id_cuenta";

    final static String TABLA_REPETICIONES =  "REPETICIONES";
    static final String TABLA_REPETICIONES_id = "_id";

    final static String TABLA_MOVIMENTS =  "MOVIMENTS";
    final static String TABLA_MOVIMENTS_id = "_id";
    final static String TABLA_MOVIMENTS_nombre_mov = "mov_nombre";
    final static String TABLA_MOVIMENTS_categoria = "mov_categoria";
    final static String TABLA_MOVIMENTS_fecha = "mov_fecha";
    final static String TABLA_MOVIMENTS_tipo_mov = "mov_tipo_mov";
    final static String TABLA_MOVIMENTS_cantidad = "mov_cantidad";
    final static String TABLA_MOVIMENTS_notas = "mov_notas";
    final static String TABLA_MOVIMENTS_cuenta_ori_dest = "mov_trans_cuenta_ori_dest";
    final static String TABLA_MOVIMENTS_fecha_creacion = "mov_fecha_creacion";
    final static String TABLA_MOVIMENTS_repite = "mov_id_repeticion";
    final static String TABLA_MOVIMENTS_repetido_hecho = "mov_repeticion_hecha";
    final static String TABLA_MOVIMENTS_foto_tiene_personalizada = "mov_tiene_foto_perso";
    // TABLA MOVIMENTOS campos del módoulo tiquets de gasolina
    final static String TABLA_MOVIMENTS_gasofa_volum = "mov_gasofa_volum";
    final static String TABLA_MOVIMENTS_gasofa_coste_litro = "mov_gasofa_coste_litro";
    final static String TABLA_MOVIMENTS_gasofa_mileage = "mov_gasofa_mileage";
    final static String TABLA_MOVIMENTS_enlazado_con = "mov_enlazado_con";
    final static String TABLA_MOVIMENTS_id_forma_de_pago = "mov_id_forma_pago";
    final static String TABLA_MOVIMENTS_last_mod = "last_mod";
    final static String TABLA_MOVIMENTS_sync_mod = "sync_mod";
    final static String TABLA_MOVIMENTS_id_cuenta = "id_cuenta";

    final static String TABLA_CAMPOS_AUXILIARES =  "CAMPOS_AUXILIARES";
    final static String TABLA_CAMPOS_AUXILIARES_id = "_id";
    final static String TABLA_CAMPOS_AUXILIARES_tipo = "aux_tipo";
    final static String TABLA_CAMPOS_AUXILIARES_fecha = "aux_fecha";
    final static String TABLA_CAMPOS_AUXILIARES_valor = "aux_valor";
    final static String TABLA_CAMPOS_AUXILIARES_categoria = "aux_categoria";
    final static String TABLA_CAMPOS_AUXILIARES_otros = "aux_otros";
    final static String TABLA_CAMPOS_AUXILIARES_last_mod = "last_mod";
    final static String TABLA_CAMPOS_AUXILIARES_sync_mod = "sync_mod";
    final static String TABLA_CAMPOS_AUXILIARES_id_cuenta = "id_cuenta";

    final static String TABLA_PRESUPUESTOS =  "PRESUPUESTOS";
    final static String TABLA_PRESUPUESTOS_id = "_id";
    final static String TABLA_PRESUPUESTOS_nombre = "pres_nombre";
    final static String TABLA_PRESUPUESTOS_fecha_acumula = "pres_fecha_ini_acumula";
    final static String TABLA_PRESUPUESTOS_tipo = "pres_tipo";
    final static String TABLA_PRESUPUESTOS_maximo = "pres_maximo";
    final static String TABLA_PRESUPUESTOS_acumula = "pres_se_acumula";
    final static String TABLA_PRESUPUESTOS_avisar = "pres_avisar";
    final static String TABLA_PRESUPUESTOS_avisar_porcentaje = "pres_avisar_porcentaje";
    final static String TABLA_PRESUPUESTOS_texto_filtro_cuentas = "pres_text_filtro_cuentas";
    final static String TABLA_PRESUPUESTOS_texto_filtro_cat = "pres_text_filtro_cat";
    final static String TABLA_PRESUPUESTOS_last_mod = "last_mod";
    final static String TABLA_PRESUPUESTOS_sync_mod = "sync_mod";
    final static String TABLA_PRESUPUESTOS_id_cuenta = "id_cuenta";

    final static String TABLA_PLANTILLAS =  "PLANTILLAS";
    final static String TABLA_PLANTILLAS_id = "_id";
    final static String TABLA_PLANTILLAS_tipo = "plant_tipo";
    final static String TABLA_PLANTILLAS_nombre = "plant_nombre";
    final static String TABLA_PLANTILLAS_icono = "plant_icono";
    final static String TABLA_PLANTILLAS_datos = "plant_datos";
    final static String TABLA_PLANTILLAS_last_mod = "last_mod";
    final static String TABLA_PLANTILLAS_sync_mod = "sync_mod";
    final static String TABLA_PLANTILLAS_id_cuenta = "id_cuenta";

    final static String TABLA_CATEGORIES =  "CATEGORIES";
    final static String TABLA_CATEGORIES_id = "_id";
    final static String TABLA_CATEGORIES_nombre_cat = "nombre_cat";
    final static String TABLA_CATEGORIES_grupo_nombre = "cat_grupo_nombre";
    final static String TABLA_CATEGORIES_grupo_pertenece = "cat_grupo_pertenece";
    final static String TABLA_CATEGORIES_nivell_grup = "cat_nivell_grup";
    final static String TABLA_CATEGORIES_tipo_datos = "cat_tipo_datos";
    final static String TABLA_CATEGORIES_icono_cat = "icono_cat";
    final static String TABLA_CATEGORIES_tipo = "cat_tipo";
    final static String TABLA_CATEGORIES_tipo_cat = "tipo_categoria";
    final static String TABLA_CATEGORIES_counter_sels = "counter_sels";
    final static String TABLA_CATEGORIES_baja = "baja";
    final static String TABLA_CATEGORIES_last_mod = "last_mod";
    final static String TABLA_CATEGORIES_sync_mod = "sync_mod";
    final static String TABLA_CATEGORIES_id_cuenta = "id_cuenta";

    final static String TABLA_CUPONES =  "CUPONES";
    final static String TABLA_CUPONES_id = "_id";
    final static String TABLA_CUPONES_tiene_foto = "cup_tiene_foto";
    final static String TABLA_CUPONES_cantidad = "cup_cantidad";
    final static String TABLA_CUPONES_fabricante = "cup_fabricante";
    final static String TABLA_CUPONES_categoria = "cup_categoria";
    final static String TABLA_CUPONES_estado = "cup_estado";
    final static String TABLA_CUPONES_fecha_expiracion = "cup_fecha_expiracion";
    final static String TABLA_CUPONES_tipo_valor = "cup_tipo_valor";
    final static String TABLA_CUPONES_valor = "cup_valor";
    final static String TABLA_CUPONES_info_adicional = "cup_info_adicional";
    final static String TABLA_CUPONES_avisar = "cup_avisar";
    final static String TABLA_CUPONES_Notificados = "cup_notificados";
    final static String TABLA_CUPONES_last_mod = "last_mod";
    final static String TABLA_CUPONES_sync_mod = "sync_mod";
    final static String TABLA_CUPONES_id_cuenta = "id_cuenta";

    final static String TABLA_DEUDAS =  "DEUDAS";
    final static String TABLA_DEUDAS_id = "_id";
    final static String TABLA_DEUDAS_deutor = "de_deutor";
    final static String TABLA_DEUDAS_notas = "de_notas";
    final static String TABLA_DEUDAS_categoria = "de_categoria";
    final static String TABLA_DEUDAS_prioridad = "de_prioridad";
    final static String TABLA_DEUDAS_tipo_deuda = "de_tipo";
    final static String TABLA_DEUDAS_cantidad = "de_cantidad";
    final static String TABLA_DEUDAS_cantidad_pagada = "de_cantidad_pagada";
    final static String TABLA_DEUDAS_fecha_creacion = "de_fecha";
    final static String TABLA_DEUDAS_fecha_expiracion = "de_fecha_expiracion";
    final static String TABLA_DEUDAS_estado = "de_estado";
    final static String TABLA_DEUDAS_repite = "de_id_repeticion";
    final static String TABLA_DEUDAS_repetido_hecho = "de_repeticion_hecha";
    final static String TABLA_DEUDAS_Notificar = "de_notificar";
    final static String TABLA_DEUDAS_Notificados = "de_notificados";
    final static String TABLA_DEUDAS_last_mod = "last_mod";
    final static String TABLA_DEUDAS_sync_mod = "sync_mod";
    final static String TABLA_DEUDAS_id_cuenta = "id_cuenta";

    // Tabla de PAGOS de las deudas
    final static String TABLA_DEUDA_PAGOS =  "DEUDA_PAGOS";
    final static String TABLA_DEUDA_PAGOS_id = "_id";
    final static String TABLA_DEUDA_PAGOS_id_deuda = "id_deuda";
    final static String TABLA_DEUDA_PAGOS_nombre = "de_pag_nombre";
    final static String TABLA_DEUDA_PAGOS_cantidad_pagada = "de_pag_cantidad";
    final static String TABLA_DEUDA_PAGOS_fecha = "de_pag_fecha";
    final static String TABLA_DEUDA_PAGOS_last_mod = "last_mod";
    final static String TABLA_DEUDA_PAGOS_sync_mod = "sync_mod";
    final static String TABLA_DEUDA_PAGOS_id_cuenta = "id_cuenta";

    final static String TABLA_OBJETIVOS =  "OBJETIVOS";
    final static String TABLA_OBJETIVOS_id = "_id";
    final static String TABLA_OBJETIVOS_nombre = "obj_nombre";
    final static String TABLA_OBJETIVOS_cantidad_objetivo = "obj_cant_objetivo";
    final static String TABLA_OBJETIVOS_fecha_inicial = "obj_fecha_inicial";
    final static String TABLA_OBJETIVOS_fecha_final = "obj_fecha_final";
    final static String TABLA_OBJETIVOS_estado = "obj_estado";
    final static String TABLA_OBJETIVOS_cue_texto = "obj_cuentas_texto";
    final static String TABLA_OBJETIVOS_cat_texto = "obj_categorias_texto";
    final static String TABLA_OBJETIVOS_avisar = "obj_avisar";
    final static String TABLA_OBJETIVOS_avisar_porcentaje = "obj_avisar_porcentaje";
    final static String TABLA_OBJETIVOS_last_mod = "last_mod";
    final static String TABLA_OBJETIVOS_sync_mod = "sync_mod";
    final static String TABLA_OBJETIVOS_id_cuenta = "id_cuenta";

    final static String TABLA_OPCIONS =  "OPCIONS";
    final static String TABLA_OPCIONS_id = "_id";
    final static String TABLA_OPCIONS_last_mod = "last_mod";
    final static String TABLA_OPCIONS_sync_mod = "sync_mod";
    final static String TABLA_OPCIONS_id_cuenta = "id_cuenta";
    final static String TABLA_OPCIONS_tipo = "op_tipus";
    final static String TABLA_OPCIONS_FECHA_hora = "op_fecha_hora";
    final static String TABLA_OPCIONS_DATO1_STR = "op_dato1_str";
    final static String TABLA_OPCIONS_DATO2_STR = "op_dato2_str";
    final static String TABLA_OPCIONS_DATO1_REAL = "op_dato1_real";
    final static String TABLA_OPCIONS_DATO2_REAL = "op_dato2_real";


    /**
     * FICHEROS mixes its own file_ columns with the shared key, account and sync columns. Only the
     * file_ names are unique to this table.
     */
    final static String TABLA_FICHEROS =  "FICHEROS";
    /**
     * FICHEROS takes its _id and id_cuenta names from the ERRORES constants instead of its own
     * literals. Changing TABLA_ERRORES_id or TABLA_ERRORES_id_cuenta therefore renames these
     * FICHEROS columns too, and both tables then need migrating.
     */
    final static String TABLA_FICHEROS_id = TABLA_ERRORES_id;
    final static String TABLA_FICHEROS_id_cuenta = TABLA_ERRORES_id_cuenta;
    final static String TABLA_FICHEROS_id_item = "file_id_item";
    final static String TABLA_FICHEROS_nombre = "file_nombre";
    final static String TABLA_FICHEROS_extension = "file_extension";
    final static String TABLA_FICHEROS_fecha_creacion = "file_fecha_creacion";
    final static String TABLA_FICHEROS_fecha_intento_subida = "file_fecha_intento_up";
    final static String TABLA_FICHEROS_tamano = "file_tamano";
    final static String TABLA_FICHEROS_subido = "file_subido";
    final static String TABLA_FICHEROS_tipo = "file_tipo";
    /**
     * Same coupling as above, here with CUPONES. A new value for TABLA_CUPONES_last_mod or
     * TABLA_CUPONES_sync_mod also changes the FICHEROS column names.
     */
    final static String TABLA_FICHEROS_last_mod = TABLA_CUPONES_last_mod;
    final static String TABLA_FICHEROS_sync_mod = TABLA_CUPONES_sync_mod;
    // Tabla para controlar los elementos a SUBIR (OnLine)
    final static String TABLA_A_SUBIR =  "A_SUBIR";
    final static String TABLA_A_SUBIR_id = "_id";
    final static String TABLA_A_SUBIR_id_cuenta = "id_cuenta";
    final static String TABLA_A_SUBIR_taula = "sub_taula";
    final static String TABLA_A_SUBIR_id_subir = "sub_id_subir";
    final static String TABLA_A_SUBIR_accion = "sub_accion";

    final static String TABLA_LISTA_VALORES =  "LISTA_VALORES";
    final static String TABLA_LISTA_VALORES_id = "_id"; // id del item
    final static String TABLA_LISTA_VALORES_nombre = "lista_val_nombre";
    final static String TABLA_LISTA_VALORES_categoria = "lista_val_categoria";
    final static String TABLA_LISTA_VALORES_lista = "lista_id";
    final static String TABLA_LISTA_VALORES_estado = "lista_val_estado";
    final static String TABLA_LISTA_VALORES_estado_anotado = "lista_val_estado_anotado";
    final static String TABLA_LISTA_VALORES_notas = "lista_val_notas";
    final static String TABLA_LISTA_VALORES_unidades = "lista_val_unidades";
    final static String TABLA_LISTA_VALORES_cantidad_hecha = "lista_val_cant_hecha";
    final static String TABLA_LISTA_VALORES_cantidad = "lista_val_cantidad";
    final static String TABLA_LISTA_VALORES_cantidad_tipo = "lista_val_cantidad_tipo";
    final static String TABLA_LISTA_VALORES_precio_unidad = "lista_val_precio_u";
    final static String TABLA_LISTA_VALORES_descuento = "lista_val_descuento";
    final static String TABLA_LISTA_VALORES_tipo_descuento = "lista_val_tipo_descu";
    final static String TABLA_LISTA_VALORES_posicion = "lista_val_posicio";
    final static String TABLA_LISTA_VALORES_last_mod = "last_mod";
    final static String TABLA_LISTA_VALORES_sync_mod = "sync_mod";
    final static String TABLA_LISTA_VALORES_id_cuenta= "id_cuenta";


    /**
     * The SQL name is "LISTA_COMPRAS", spelled differently from the constant. Search the schema
     * and raw SQL for the string value, not for the identifier.
     */
    final static String TABLA_LISTA_COMPRES =  "LISTA_COMPRAS";
    final static String TABLA_LISTA_COMPRES_id = "_id";
    final static String TABLA_LISTA_COMPRES_nombre = "lista_nombre";
    final static String TABLA_LISTA_COMPRES_posicion = "lista_posicio";
    final static String TABLA_LISTA_COMPRES_notas = "lista_notas";
    final static String TABLA_LISTA_COMPRES_fecha = "lista_fecha";
    final static String TABLA_LISTA_COMPRES_prioridad = "lista_prioridad";
    final static String TABLA_LISTA_COMPRES_icono = "lista_icono";
    final static String TABLA_LISTA_COMPRES_last_mod = "last_mod";
    final static String TABLA_LISTA_COMPRES_sync_mod = "sync_mod";
    final static String TABLA_LISTA_COMPRES_id_cuenta= "id_cuenta";

    /**
     * The four REL_ tables below link a budget or objective row to accounts or categories. Each
     * row carries its own _id and sync columns besides the two linking ids.
     */
    final static String TABLA_REL_PRES_FILTR_CUENTAS = "REL_PRES_FILTR_CUENTAS";
    final static String TABLA_REL_PRES_FILTR_CUENTAS_id = "_id";
    final static String TABLA_REL_PRES_FILTR_CUENTAS_id_cuenta = "id_cuenta";
    final static String TABLA_REL_PRES_FILTR_CUENTAS_id_pres = "id_filtr_cu_presupuesto";
    final static String TABLA_REL_PRES_FILTR_CUENTAS_last_mod = "last_mod";
    final static String TABLA_REL_PRES_FILTR_CUENTAS_sync_mod = "sync_mod";

    final static String TABLA_REL_PRES_FILTR_CATEGORIAS = "REL_PRES_FILTR_CATEGORIAS";
    final static String TABLA_REL_PRES_FILTR_CATEGORIAS_id = "_id";
    final static String TABLA_REL_PRES_FILTR_CATEGORIAS_id_cuenta = "id_cuenta";
    final static String TABLA_REL_PRES_FILTR_CATEGORIAS_id_pres = "id_filtr_cat_presupuesto";
    final static String TABLA_REL_PRES_FILTR_CATEGORIAS_id_categoria = "id_filtr_cat_categoria";
    final static String TABLA_REL_PRES_FILTR_CATEGORIAS_last_mod = "last_mod";
    final static String TABLA_REL_PRES_FILTR_CATEGORIAS_sync_mod = "sync_mod";

    /**
     * The SQL name "REL_OBJ_FILTR_CUE" is shorter than the constant's name, as is
     * "REL_OBJ_FILTR_CAT" for the categories table below. Look them up by value.
     */
    final static String TABLA_REL_OBJ_FILTR_CUENTAS = "REL_OBJ_FILTR_CUE";
    final static String TABLA_REL_OBJ_FILTR_CUENTAS_id = "_id";
    final static String TABLA_REL_OBJ_FILTR_CUENTAS_id_cuenta = "id_cuenta";
    final static String TABLA_REL_OBJ_FILTR_CUENTAS_id_obj = "id_filtr_cu_objetivos";
    final static String TABLA_REL_OBJ_FILTR_CUENTAS_last_mod = "last_mod";
    final static String TABLA_REL_OBJ_FILTR_CUENTAS_sync_mod = "sync_mod";

    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS = "REL_OBJ_FILTR_CAT";
    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS_id = "_id";
    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS_id_cuenta = "id_cuenta";
    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS_id_obj = "id_filtr_cat_objetivos";
    /**
     * The category columns of the two objective filter tables differ from the budget ones
     * (id_filtr_obj_cat_categoria against id_filtr_cat_categoria). Those can be selected
     * unqualified in a join, but the shared _id, id_cuenta, last_mod and sync_mod columns still
     * need the table prefix.
     */
    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS_id_categoria = "id_filtr_obj_cat_categoria";
    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS_last_mod = "last_mod";
    final static String TABLA_REL_OBJ_FILTR_CATEGORIAS_sync_mod = "sync_mod";


    /**
     * Holds the CREATE TABLE statements for the app's database. Every table keys its rows by a
     * VARCHAR(50) _id, which SQLite does not generate, so each insert must supply it. Every statement
     * uses IF NOT EXISTS, so running it on an existing database leaves the old table unchanged. A
     * column added here reaches existing installs only through ALTER TABLE.
     */

	private String TAG = "MoneyMe_DatabaseClass";
	
	///----------------------------------------------------------
	///--------------------------NOMBRES TABLAS
	static final String TABLA_SALDOS_INICIALES = "SALDOS_INICIALES";
	
	///--------------------------COLUMNAS TABLA SALDOS_INICIALES	
	static final String TABLA_SALDOS_INICIALES_id = "_id";
	static final String TABLA_SALDOS_INICIALES_ano = "sald_ini_ano";	
	static final String TABLA_SALDOS_INICIALES_valor = "sald_ini_valor";
	static final String TABLA_SALDOS_INICIALES_id_cuenta = "id_cuenta";
	static final String TABLA_SALDOS_INICIALES_sync_mod = "sync_mod";
	static final String TABLA_SALDOS_INICIALES_last_mod = "last_mod";

	///--------------------------COLUMNAS TABLA REPETICIONES	
	static final String TABLA_REPETICIONES_valor = "rep_valor";
	static final String TABLA_REPETICIONES_proxima_rep = "rep_proxima_rep";
	static final String TABLA_REPETICIONES_id_cuenta = "id_cuenta";
	static final String TABLA_REPETICIONES_periodo = "rep_periodo";
	static final String TABLA_REPETICIONES_tipo = "rep_tipo";
	static final String TABLA_REPETICIONES_sync_mod = "sync_mod";
	static final String TABLA_REPETICIONES_last_mod = "last_mod";

	/**
	 * Locale.US keeps ASCII digits whatever the device language is. Both patterns zero-pad every
	 * field, so the strings sort as text in time order: "yyyy-MM-dd" always gives 10 characters
	 * and the hour form gives 19. SimpleDateFormat keeps parse state in the instance, so these two
	 * need outside locking if more than one thread uses them.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	SimpleDateFormat formatter_hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);//formato de guardado en BD
	
	//Las columnas _id son manuales (VARCHAR)
    final String crearTablaComptes = "CREATE TABLE IF NOT EXISTS COMPTES (_id VARCHAR(50) PRIMARY KEY," //0
            + "nombre" + " VARCHAR(30) NOT NULL,"  //1
            + "contrasena" + " VARCHAR(100)," //2
            + "moneda" + " VARCHAR(10)," //3
            + "posicion_moneda" + " INTEGER DEFAULT 0," //4
            + "formato_fecha" + " VARCHAR(30)," //5
            + "compt_cant_decimales" + " INTEGER DEFAULT 1,"  //6
            + "compt_dia_mes_start" + " INTEGER DEFAULT 1," //7
            + "compt_tipo_orden" + " INTEGER DEFAULT 0," //8
            + "compt_tipo_compte" + " INTEGER DEFAULT 0 NOT NULL," //9 tipo efectivo, tarjetas cuenta comun 0 1 2
            + "compt_user_online" + " VARCHAR(100)," //10
            + "compt_pass_online" + " VARCHAR(100)," //11
            + "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //12
            + "compt_sec_widget" + " INTEGER DEFAULT 1," //13
            + "compt_sec_select" + " INTEGER DEFAULT 1," //14
			+ "compt_sec_saldo_fin" + " INTEGER DEFAULT 1," //15
            + "last_mod" + " DATETIME" //16
            +")";
	
    /**
     * Only the table name comes from a constant. The column literals repeat the values of the
     * TABLA_SALDOS_INICIALES_* constants and have to change together with them.
     */
    final String crearTablaSaldosIniciales = "CREATE TABLE IF NOT EXISTS " + TABLA_SALDOS_INICIALES + " (_id VARCHAR(50) PRIMARY KEY," //0
			+ "sald_ini_ano" + " INTEGER NOT NULL," //1
			+ "sald_ini_valor" + " DOUBLE DEFAULT 0 NOT NULL," //2
			+ "id_cuenta" + " VARCHAR(50) NOT NULL," //3
			+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL,"  //4
			+ "last_mod" + " DATETIME" //5
			+")";
    
    /**
     * cat_grupo_pertenece stores the text '-1' when the category belongs to no group. NOT NULL
     * makes an explicit NULL insert fail instead of replacing the sentinel.
     */
    final String crearTablaCategories = "CREATE TABLE IF NOT EXISTS CATEGORIES (_id VARCHAR(50) PRIMARY KEY,"	//0		
															+ "nombre_cat" + " VARCHAR(50) NOT NULL,"   //1
															+ "icono_cat" + " VARCHAR(100),"    //2
															+ "tipo_categoria" + " INTEGER," //1 gasto, 2 ingreso //3
															+ "cat_tipo_datos" + " INTEGER DEFAULT 0,"  //suministros, local, vario //4
															+ "baja" + " INTEGER DEFAULT 0 NOT NULL," //5
															+ "id_cuenta" + " VARCHAR(50) NOT NULL," //6
															+ "counter_sels" + " INTEGER DEFAULT 0 NOT NULL," //7
															+ "cat_tipo" + " INTEGER DEFAULT 0 NOT NULL," //8 (indica tipo de categoria, gasto, ingreso, pad grup, elem grup, transf)
															+ "cat_grupo_pertenece" + " VARCHAR(50) DEFAULT '-1' NOT NULL," //9 (-1 si no es grupo)
															+ "cat_grupo_nombre" + " VARCHAR(50)," //10
															+ "cat_nivell_grup" + " INTEGER DEFAULT 0," //11 (0 no grup o nivel pare, 1, 2) 
															+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //12
											    			+ "last_mod" + " DATETIME" //13
															+")";
    
	/**
	 * The //N numbers give each column's position in SELECT *. Adding a column anywhere but the
	 * end shifts every later position. SQLite gives DATE and DATETIME NUMERIC affinity, but a
	 * "yyyy-MM-dd" string is not a well-formed number, so it stays text. mov_id_repeticion and
	 * mov_enlazado_con hold the text '-1' for "none".
	 */
	final String crearTablaMoviments = "CREATE TABLE IF NOT EXISTS MOVIMENTS (_id VARCHAR(50) PRIMARY KEY,"  //0		
															+ " mov_nombre VARCHAR(50)," //1
															+ "mov_cantidad" + " DOUBLE DEFAULT 0 NOT NULL,"  //2
															+ "mov_categoria" + " VARCHAR(50) NOT NULL," //3
															+ "mov_tipo_mov" + " INTEGER DEFAULT 0 NOT NULL," //tipo_movimiento 1 gasto, 2 ingres, 0 transferencia (int) //4
															+ "mov_id_forma_pago" + " VARCHAR(50) DEFAULT '0' NOT NULL," //id de forma de pago //5
															+ "mov_fecha" + " DATE NOT NULL,"//fecha real //6
															+ "mov_fecha_creacion" + " DATETIME," //fecha y hora introducida por el usuario para ordenar los gastos de acuerdo a orden real //7
															+ "mov_notas" + " VARCHAR(100)," //8
															+ "mov_tiene_foto_perso" + " INTEGER DEFAULT 0 NOT NULL," //Indica si el gasto tiene una foto personalizada para su categoria. 0 => foto defecto. 1 foto personalizada //9
															+ "id_cuenta" + " VARCHAR(50) NOT NULL," //10
															+ "mov_id_repeticion" + " VARCHAR(50) DEFAULT '-1'," //11
															+ "mov_repeticion_hecha" + " INTEGER DEFAULT 0 NOT NULL," //12
															+ "mov_enlazado_con" + " VARCHAR(50) DEFAULT '-1'," //13 (si está enlazado, indica id del otro mov enlazado, sino contiene -1)
															+ "mov_trans_cuenta_ori_dest" + " VARCHAR(50)," //14 (sino es trans -1, sino indica el id de la cuenta origen o destino)
															+ "mov_gasofa_volum" + " DOUBLE," //15
															+ "mov_gasofa_mileage" + " DOUBLE," //16
															+ "mov_gasofa_coste_litro" + " DOUBLE," //17
															+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //18
															+ "last_mod" + " DATETIME" //19
															+")";
	
	final String crearTablaFormaPagos = "CREATE TABLE IF NOT EXISTS FORMA_DE_PAGO (_id VARCHAR(50) PRIMARY KEY,"  
															+ "id_cuenta" + " VARCHAR(50) NOT NULL," //1
											    			+ "fp_nombre" + " VARCHAR(30) NOT NULL," //2
											    			+ "fp_defecto" + " INTEGER DEFAULT 0 NOT NULL," //3
											    			+ "fp_icono" + " VARCHAR(100),"	//4			    								    	
											    			+ "fp_baja" + " INTEGER DEFAULT 0 NOT NULL," //5			    								    	
															+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //6
															+ "last_mod" + " DATETIME" //7
			    				
															+")";		

	/**
	 * id_cuenta may be NULL, so an option row need not belong to any account.
	 */
	final String crearTablaOpcions = "CREATE TABLE IF NOT EXISTS OPCIONS (_id VARCHAR(50) PRIMARY KEY,"  //0

															+ "op_tipus" + " VARCHAR(20)," //1
															+ "op_dato1_str" + " VARCHAR(400)," //2
															+ "op_dato1_real" + " DOUBLE DEFAULT 0,"  //3
															+ "op_dato2_str" + " VARCHAR(100)," //4
															+ "op_dato2_real" + " DOUBLE DEFAULT 0," //5
															+ "op_fecha_hora" + " DATETIME,"//6
															+ "id_cuenta" + " VARCHAR(50)," //7( puede ser null)
                                                            + "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //8
                                                            + "last_mod" + " DATETIME" //9
															+")";
	
	/**
	 * SQLite does not enforce VARCHAR lengths. op_g_detalle, like every other VARCHAR column here,
	 * accepts text longer than declared.
	 */
	final String crearTablaOpcionsAGuardar = "CREATE TABLE IF NOT EXISTS OPCIONS_A_GUARDAR (_id VARCHAR(50) PRIMARY KEY,"	//0
			+ "id_cuenta" + " VARCHAR(50),"   //1 (puede ser null)
			+ "op_g_tipo" + " VARCHAR(30),"    //2
			+ "op_g_detalle" + " VARCHAR(4000)," //3
            + "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //4
            + "last_mod" + " DATETIME" //5
			+")";

    /**
     * The column names come from the TABLA_REPETICIONES_* constants. Renaming a constant changes
     * the column name only in newly created databases. For rep_tipo 7 and 8, rep_valor is the
     * count: tipo 8 with rep_valor 2 means every 2 months.
     */
    final String crearTablaRepeticiones = "CREATE TABLE IF NOT EXISTS REPETICIONES (_id VARCHAR(50) PRIMARY KEY,"  //0		
															+ TABLA_REPETICIONES_tipo + " INTEGER DEFAULT 0 NOT NULL," // que puede contener 1 = 1 dia, 2 = 5laborables, 3 = 7 semana, 4 = 1mes, 5 = 2mes, 6 = 3mes, 7 = X dias, 8 = X meses//1   	  
															+ TABLA_REPETICIONES_valor + " DOUBLE NOT NULL,"//para el periodo en dias o meses//2
															+ TABLA_REPETICIONES_periodo + " INTEGER,"//para recordar el antiguo tipo cuando son editados//3
															+ TABLA_REPETICIONES_proxima_rep + " DATE NOT NULL,"//fecha real de la proxima vez//4
															+ TABLA_REPETICIONES_id_cuenta + " VARCHAR(50),"//id de la cuenta a la que está asociado//5 (puede ser null)
															+ TABLA_REPETICIONES_sync_mod + " INTEGER DEFAULT 0 NOT NULL," //6
															+ TABLA_REPETICIONES_last_mod + " DATETIME" //7
															+")";	
	
    
	/**
	 * de_id_repeticion uses the same '-1' text for "no repetition" as mov_id_repeticion, and here
	 * it is NOT NULL. de_prioridad defaults to 5 when no value is given.
	 */
	final String crearTablaDeudas = "CREATE TABLE IF NOT EXISTS DEUDAS (_id VARCHAR(50) PRIMARY KEY,"  //0		
															+ "id_cuenta" + " VARCHAR(50) NOT NULL," //1
															+ " de_categoria" + " VARCHAR(50) NOT NULL,"   //2
															+ "de_tipo" + " INTEGER NOT NULL,"    //3 (1 debemos, 2 nos deben)
															+ "de_estado" + " INTEGER DEFAULT 0 NOT NULL,"   //4 enum DEUDA_ESTADO (int) 0 pendiente, 1 pagado, 2 incumplido
															+ "de_fecha" + " DATETIME NOT NULL," //5 (fecha en la que se prestó)
															+ "de_deutor" + " VARCHAR(100) NOT NULL," //6
															+ " de_cantidad" + " DOUBLE DEFAULT 0 NOT NULL,"//7 (parte de la deuda que hay que pagar)
															+ "de_prioridad" + " INTEGER DEFAULT 5,"//8
															+ "de_fecha_expiracion" + " DATETIME," //9
															+ "de_notas" + " VARCHAR(200)," //10 (puede ser null)  
															+ "de_notificar" + " INTEGER DEFAULT 0," //11
															+ "de_notificados" + " VARCHAR(20)," //12 (cadena) dias en los que ya se notificó, para no repetir la notif. 
															+ "de_cantidad_pagada" + " DOUBLE DEFAULT 0 NOT NULL," //13 (cantidad total que se ha pagado)
															+ "de_id_repeticion" + " VARCHAR(50) DEFAULT '-1' NOT NULL," //14
															+ "de_repeticion_hecha" + " INTEGER DEFAULT 0 NOT NULL," //15
															+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //16
                                                            + "last_mod" + " DATETIME" //17
															
															+")";
	
	/**
	 * id_deuda holds a DEUDAS _id by value only. No foreign key is declared, so deleting a debt
	 * leaves its payment rows in place.
	 */
	final String crearTablaDeudas_pagos = "CREATE TABLE IF NOT EXISTS DEUDA_PAGOS (_id VARCHAR(50) PRIMARY KEY,"  //0		
															+ "id_cuenta" + " VARCHAR(50)," //1
															+ "de_pag_fecha" + " DATETIME NOT NULL,"   //2
															+ " de_pag_cantidad" + " DOUBLE DEFAULT 0 NOT NULL,"    //3 parte de la deuda que se paga
															+ "id_deuda" + " VARCHAR(50) NOT NULL,"//4
															+ "de_pag_nombre" + " VARCHAR(30),"//5
															+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //6
                                                            + "last_mod" + " DATETIME" //7
															
															+")";
	
	
			final String crearTablaFicheros = "CREATE TABLE IF NOT EXISTS FICHEROS (_id VARCHAR(50) PRIMARY KEY,"  //0		
																	+ "id_cuenta" + " VARCHAR(50) NOT NULL," //1
																	+ "file_id_item" + " VARCHAR(50) NOT NULL,"   //2
																	+ " file_tipo" + " INTEGER NOT NULL,"    //3
																	+ "file_nombre" + " VARCHAR(200) NOT NULL,"   //4
																	+ "file_extension" + " VARCHAR(10),"   //5
																	+ " file_tamano" + " DOUBLE DEFAULT 0 NOT NULL,"//6
																	+ "file_fecha_creacion" + " DATETIME NOT NULL," //7
																	+ "file_subido" + " INTEGER DEFAULT 0 NOT NULL,"   //8 int (0 NO por subir, 1 si, 2 NO_pendiente)
																	+ "file_fecha_intento_up" + " DATETIME," //9
																	+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //10
																	+ "last_mod" + " DATETIME" //11
															
																	+")";
			
    
    /**
     * pres_avisar_porcentaje is a percentage of pres_maximo. With pres_maximo 200 and 80 percent,
     * the threshold is 160; the default 100 means the full amount. pres_text_filtro_cat and
     * pres_text_filtro_cuentas hold ids joined by '|'.
     */
    final String crearTablaPresupuestos = "CREATE TABLE IF NOT EXISTS PRESUPUESTOS (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "pres_nombre" + " VARCHAR(100) NOT NULL," //1
														+ "pres_maximo" + " DOUBLE NOT NULL,"  //2
														+ "pres_tipo" + " INTEGER NOT NULL,"   //3 Semanal, mensual, anual
														+ "pres_avisar" + " INTEGER DEFAULT 0 NOT NULL,"   //4 Notificar si esta por encima
														+ "pres_avisar_porcentaje" + " INTEGER DEFAULT 100 NOT NULL,"   //5 al alcanzar este porcentaje del presupuesto el usuario será notificado
														+ "id_cuenta" + " VARCHAR(50) NOT NULL,"   //6
														+ "pres_text_filtro_cat" + " VARCHAR(200),"//7 contiene las categorias de las que se quieren sumar los gastos (separadas por |) 
														+ "pres_text_filtro_cuentas" + " VARCHAR(100),"//8 contiene las cuentas de las que se quieren sumar los gastos (separadas por |) 
														+ "pres_se_acumula" + " INTEGER DEFAULT 0,"  //9
														+ "pres_fecha_ini_acumula" + " DATE,"  //10
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //11
                                                        + "last_mod" + " DATETIME" //12
														
														+")";
		

		final String crearTablaRel_Pres_FiltrCuentas = "CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CUENTAS (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_filtr_cu_presupuesto" + " VARCHAR(50) NOT NULL,"   //1
														+ "id_cuenta" + " VARCHAR(50) NOT NULL,"   //2
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //3
                                                        + "last_mod" + " DATETIME" //4

														+")";
		
		/**
		 * One row per budget and category pair. REL_PRES_FILTR_CUENTAS links budgets to accounts
		 * the same way, and the REL_OBJ_* tables do this for objectives. None of them declares a
		 * foreign key.
		 */
		final String crearTablaRel_Pres_FiltrCategorias = "CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CATEGORIAS (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_filtr_cat_presupuesto" + " VARCHAR(50) NOT NULL,"   //1
														+ "id_filtr_cat_categoria" + " VARCHAR(50) NOT NULL,"   //2
														+ "id_cuenta" + " VARCHAR(50)," //3 (puede ser null)
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //4
                                                        + "last_mod" + " DATETIME" //5

														+")";
	
    
    final String crearTablaObjetivos = "CREATE TABLE IF NOT EXISTS OBJETIVOS (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "obj_nombre" + " VARCHAR(100) NOT NULL," //1
														+ "obj_estado" + " INTEGER DEFAULT 0,"  //2
														+ "obj_avisar" + " INTEGER DEFAULT 0,"   //3
														+ "obj_avisar_porcentaje" + " INTEGER DEFAULT 100 NOT NULL,"   //4
														+ "obj_fecha_inicial" + " DATE NOT NULL,"//5
														+ "obj_fecha_final" + " DATE NOT NULL,"   //6
														+ "obj_cant_objetivo" + " DOUBLE NOT NULL,"   //7
														+ "obj_categorias_texto" + " VARCHAR(200),"  //8 categorias incluidas en el objetivo
														+ "obj_cuentas_texto" + " VARCHAR(100),"  //9 cuentas incluidas en el objetivo
														+ "id_cuenta" + " VARCHAR(50) NOT NULL,"   //10
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //11
                                                        + "last_mod" + " DATETIME" //12

														+")";
	
		final String crearTablaRel_obj_FiltrCuentas = "CREATE TABLE IF NOT EXISTS REL_OBJ_FILTR_CUE (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_filtr_cu_objetivos" + " VARCHAR(50) NOT NULL,"   //1
														+ "id_cuenta" + " VARCHAR(50) NOT NULL,"   //2
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //3
                                                        + "last_mod" + " DATETIME" //4

														+")";
		
		final String crearTablaRel_obj_FiltrCategorias = "CREATE TABLE IF NOT EXISTS REL_OBJ_FILTR_CAT (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_filtr_cat_objetivos" + " VARCHAR(50) NOT NULL,"   //1
														+ "id_filtr_obj_cat_categoria" + " VARCHAR(50) NOT NULL,"   //2
														+ "id_cuenta" + " VARCHAR(50)," //3 (puede ser null)
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //4
                                                        + "last_mod" + " DATETIME" //5

														+")";		
		
		final String crearTablaCupones= "CREATE TABLE IF NOT EXISTS CUPONES (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_cuenta" + " VARCHAR(50) NOT NULL,"   //1
														+ "cup_fabricante" + " VARCHAR(100) NOT NULL,"   //2
														+ "cup_fecha_expiracion" + " DATE,"   //3
														+ "cup_tipo_valor" + " VARCHAR(10) NOT NULL,"   //4 %%, #, €
														+ "cup_valor" + " DOUBLE DEFAULT 0 NOT NULL,"   //5
														+ "cup_info_adicional" + " VARCHAR(100),"   //6
														+ "cup_cantidad" + " INTEGER DEFAULT 1 NOT NULL,"   //7
														+ "cup_tiene_foto" + " INTEGER DEFAULT 0 NOT NULL,"   //8 enum CUPON_FOTO: 0 no tiene, 1 tiene, 2 caducada, 3 to_update
														+ "cup_avisar" + " INTEGER DEFAULT 0 NOT NULL,"   //9
														+ "cup_notificados" + " VARCHAR(10),"   //10 dias en los que ya se notificó la oferta
														+ "cup_categoria" + " VARCHAR(50) NOT NULL,"   //11
														+ "cup_estado" + " INTEGER DEFAULT 0 NOT NULL,"   //12 int, enum CUPON_ESTADO: 0 activo, 1 visto, 2 usado, 3 finalizado
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //13
                                                        	+ "last_mod" + " DATETIME" //14

														+")";
	
		
		/**
		 * ERRORES is the one table that has sync_mod but no last_mod.
		 */
		final String crearTablaErrores= "CREATE TABLE IF NOT EXISTS ERRORES (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_cuenta" + " VARCHAR(50)," //1 (puede ser null)
														+ "err_visto" + " INTEGER DEFAULT 0 NOT NULL,"   //2
														+ "err_fecha" + " DATETIME,"   //3
														+ "err_tipo" + " VARCHAR(20),"   //4
														+ "err_descripcion" + " VARCHAR(500),"  //5 mensaje
                                                       	+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL" //6

														+")";
	
		
		/**
		 * A_SUBIR is the only table without sync_mod or last_mod. Each row names a table in
		 * sub_taula and a row _id in sub_id_subir. sub_accion is one of insert, update, delete or
		 * insertORupdate, and NOT NULL makes it mandatory.
		 */
		final String crearTablaASubir= "CREATE TABLE IF NOT EXISTS A_SUBIR ( _id VARCHAR(50) PRIMARY KEY," //0
														+ "id_cuenta" + " VARCHAR(50)," //1 puede ser null
														+ "sub_taula" + " VARCHAR(40),"   //2 nombre tabla a la que pertenece
														+ "sub_id_subir" + " VARCHAR(50),"   //3 id del elemento a subir
														+ "sub_accion" + " VARCHAR(50) NOT NULL"   //4 insert, update, delete, insertORupdate
														+")";
	

		
		/**
		 * MEMO is not an SQLite type name, so SQLite's affinity rules give plant_datos NUMERIC
		 * affinity. Text in it that reads as a number is stored as a number.
		 */
		final String crearTablaPlantillas= "CREATE TABLE IF NOT EXISTS PLANTILLAS (_id VARCHAR(50) PRIMARY KEY,"  //0		
														+ "id_cuenta" + " VARCHAR(50) NOT NULL," //1
														+ "plant_tipo" + " VARCHAR(20) NOT NULL,"   //2
														+ "plant_nombre" + " VARCHAR(50) NOT NULL,"   //3
														+ "plant_icono" + " VARCHAR(100),"   //4
														+ "plant_datos" + " MEMO,"   //5
														+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //6
                                                       	+ "last_mod" + " DATETIME" //7

														+")";
	
	
		final String crearTablaLlistaCompres= "CREATE TABLE IF NOT EXISTS LISTA_COMPRAS (_id VARCHAR(50) PRIMARY KEY,"  //0		
				  								+ "id_cuenta" + " VARCHAR(50) NOT NULL,"   //1
				  								+ "lista_nombre" + " VARCHAR(100) NOT NULL,"   //2
				  								+ "lista_prioridad" + " INTEGER,"   //3 importancia o prioridad
												+ "lista_fecha" + " DATE,"   //4
												+ "lista_icono" + " VARCHAR(100),"   //5
												+ "lista_notas" + " VARCHAR(100)," //6
				  								+ "lista_posicio" + " INTEGER DEFAULT 0 NOT NULL," //7
												+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //8
                                                       	 		+ "last_mod" + " DATETIME" //9

												+")";



        final String crearTablaLlistaCompres_valores= "CREATE TABLE IF NOT EXISTS LISTA_VALORES (_id VARCHAR(50) PRIMARY KEY,"  //0		
                + "lista_id" + " VARCHAR(50) NOT NULL,"   //1 id de la lista
                + "lista_val_nombre" + " VARCHAR(100) NOT NULL,"   //2
                + "lista_val_categoria" + " VARCHAR(50) NOT NULL,"   //3
                + "id_cuenta" + " VARCHAR(50) NOT NULL,"   //4
                + "lista_val_estado" + " INTEGER DEFAULT 0 NOT NULL,"   //5 0 not started, 1 in progress, 2 finished
                + "lista_val_estado_anotado" + " INTEGER DEFAULT 0 NOT NULL,"   //6 0 no anotado, 1 anotado (para lista compra)
                + "lista_val_cantidad_tipo" + " INTEGER DEFAULT 0 NOT NULL,"   //7
                + "lista_val_cantidad" + " DOUBLE DEFAULT 1 NOT NULL,"   //8
                + "lista_val_cant_hecha" + " DOUBLE DEFAULT 0 NOT NULL,"   //9
                + "lista_val_unidades" + " VARCHAR(10),"   //10
                + "lista_val_precio_u" + " DOUBLE DEFAULT 0,"   //11
                + "lista_val_posicio" + " INTEGER DEFAULT 1,"   //12
                + "lista_val_descuento" + " DOUBLE DEFAULT 0 NOT NULL,"   //13
                + "lista_val_tipo_descu" + " INTEGER DEFAULT 0 NOT NULL,"   //14
                + "lista_val_notas" + " VARCHAR(100),"   //15
                + "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //16
                + "last_mod" + " DATETIME" //17

				+")";


		//TABLA CAMPOS AUXILIARES (como las preferencias, pero con campos más amplios)
		final String crearTablaAuxiliares= "CREATE TABLE IF NOT EXISTS CAMPOS_AUXILIARES (_id VARCHAR(50) PRIMARY KEY,"  //0
												+ "id_cuenta" + " VARCHAR(50) NOT NULL," //1
												+ "aux_tipo" + " VARCHAR(20),"   //2
												+ "aux_fecha" + " DATETIME,"   //3
												+ "aux_valor" + " VARCHAR(200),"   //4
												+ "aux_categoria" + " VARCHAR(50),"   //5
												+ "aux_otros" + " VARCHAR(100)," //6 cualquier String
                                       			+ "sync_mod" + " INTEGER DEFAULT 0 NOT NULL," //7
                                                + "last_mod" + " DATETIME" //8
		
														+")";


    private Context contexto_database = null;
	
	/**
	 * Building the helper neither opens nor creates the file. SQLiteOpenHelper does that on the
	 * first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseClass(Context contexto) {
        // The version number 145 is compared with the one stored in moneyccp.db. Raising it makes
        // SQLiteOpenHelper run onUpgrade the next time an existing file is opened. A number lower
        // than the stored one ends in onDowngrade instead. The null factory selects the default
        // cursor.
        super(contexto, "moneyccp.db", null, 145);
        contexto_database = contexto;
        
    }

    /**
     * No table declares FOREIGN KEY constraints. id_cuenta and the other id columns refer to rows only
     * by equal string values, so deleting a row never cascades and is never blocked.
     */
	
	
	/**
	 * The helper calls this inside its own transaction, and only when the database has version 0.
	 * IF NOT EXISTS makes each statement a no-op for a table that is already present, so running
	 * it again leaves existing rows untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase bd) {
		
		// One try covers every statement. The first one that throws skips all tables after it, and
		// the exception does not leave this method.
		try
		{				
			Log.w(TAG,"Creando base de datos");			
			// _id is VARCHAR, not INTEGER PRIMARY KEY, so it is not a rowid alias and SQLite never
			// generates it; the inserting code must supply the string key. The same holds for
			// every table here. SQLite does not enforce VARCHAR lengths, so a 200-character value
			// still fits in nombre VARCHAR(30).
			bd.execSQL("CREATE TABLE IF NOT EXISTS COMPTES (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						"nombre VARCHAR(30) NOT NULL," +
						"contrasena VARCHAR(100)," +
						"moneda VARCHAR(10)," +
						"posicion_moneda INTEGER DEFAULT 0," +
						"formato_fecha VARCHAR(30)," +
						"compt_cant_decimales INTEGER DEFAULT 1," +
						"compt_dia_mes_start INTEGER DEFAULT 1," +
						"compt_tipo_orden INTEGER DEFAULT 0," +
						"compt_tipo_compte INTEGER DEFAULT 0 NOT NULL," +
						"compt_user_online VARCHAR(100)," +
						"compt_pass_online VARCHAR(100)," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"compt_sec_widget INTEGER DEFAULT 1," +
						"compt_sec_select INTEGER DEFAULT 1," +
						"compt_sec_saldo_fin INTEGER DEFAULT 1," +
						"last_mod DATETIME" +
						")");
			
			// cat_grupo_pertenece defaults to the text '-1' and is NOT NULL, so an insert that
			// omits it still succeeds.
			bd.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						"nombre_cat VARCHAR(50) NOT NULL," +
						"icono_cat VARCHAR(100)," +
						"tipo_categoria INTEGER," +
						"cat_tipo_datos INTEGER DEFAULT 0," +
						"baja INTEGER DEFAULT 0 NOT NULL," +
						"id_cuenta VARCHAR(50) NOT NULL," +
						"counter_sels INTEGER DEFAULT 0 NOT NULL," + 
						"cat_tipo INTEGER DEFAULT 0 NOT NULL," +
						"cat_grupo_pertenece VARCHAR(50) DEFAULT '-1' NOT NULL," +
						"cat_grupo_nombre VARCHAR(50)," +     
						"cat_nivell_grup INTEGER DEFAULT 0,"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			// Amounts are DOUBLE, which SQLite stores as an 8-byte REAL. A value such as 0.1 is
			// kept only approximately, and sums of many rows can differ in the last digits.
			bd.execSQL("CREATE TABLE IF NOT EXISTS MOVIMENTS (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						" mov_nombre VARCHAR(50)," +
						"mov_cantidad DOUBLE DEFAULT 0 NOT NULL," +
						"mov_categoria VARCHAR(50) NOT NULL," +
						"mov_tipo_mov INTEGER DEFAULT 0 NOT NULL," +
						"mov_id_forma_pago VARCHAR(50) DEFAULT '0' NOT NULL," +
						"mov_fecha DATE NOT NULL," +
						"mov_fecha_creacion DATETIME," +
						"mov_notas VARCHAR(100)," +
						"mov_tiene_foto_perso INTEGER DEFAULT 0 NOT NULL," +
						"id_cuenta VARCHAR(50) NOT NULL," +
						"mov_id_repeticion VARCHAR(50) DEFAULT '-1'," +
						"mov_repeticion_hecha INTEGER DEFAULT 0 NOT NULL," +
						"mov_enlazado_con VARCHAR(50) DEFAULT '-1'," +
						"mov_trans_cuenta_ori_dest VARCHAR(50)," +
						"mov_gasofa_volum DOUBLE," + 
						"mov_gasofa_mileage DOUBLE," + 
						"mov_gasofa_coste_litro DOUBLE," + 
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			bd.execSQL("CREATE TABLE IF NOT EXISTS FORMA_DE_PAGO (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						"id_cuenta VARCHAR(50) NOT NULL," +
						"fp_nombre VARCHAR(30) NOT NULL," +
						"fp_defecto INTEGER DEFAULT 0 NOT NULL," +
						"fp_icono VARCHAR(100)," +
						"fp_baja INTEGER DEFAULT 0 NOT NULL," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			bd.execSQL("CREATE TABLE IF NOT EXISTS OPCIONS (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						"op_tipus VARCHAR(20)," +
						"op_dato1_str VARCHAR(400)," +
						"op_dato1_real DOUBLE DEFAULT 0," +
						"op_dato2_str VARCHAR(100)," +
						"op_dato2_real DOUBLE DEFAULT 0," +
						"op_fecha_hora DATETIME," +
						"id_cuenta VARCHAR(50)," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			bd.execSQL("CREATE TABLE IF NOT EXISTS REPETICIONES (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						"rep_tipo INTEGER DEFAULT 0 NOT NULL," +
						"rep_valor DOUBLE NOT NULL," +
						"rep_periodo INTEGER," +
						"rep_proxima_rep DATE NOT NULL," +
						"id_cuenta VARCHAR(50)," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");
			
			// de_id_repeticion is NOT NULL with the text default '-1', so an insert may omit it
			// but may not set it to NULL.
			bd.execSQL("CREATE TABLE IF NOT EXISTS DEUDAS (" +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_cuenta VARCHAR(50) NOT NULL, "+ 
						"de_categoria VARCHAR(50) NOT NULL,"+
						"de_tipo INTEGER NOT NULL,"+
						"de_estado INTEGER DEFAULT 0 NOT NULL,"+
						"de_fecha DATETIME NOT NULL,"+
						"de_deutor VARCHAR(100) NOT NULL, "+
						"de_cantidad DOUBLE DEFAULT 0 NOT NULL,"+
						"de_prioridad INTEGER DEFAULT 5," +
						"de_fecha_expiracion DATETIME," +
						"de_notas VARCHAR(200)," +
						"de_notificar INTEGER DEFAULT 0," + 
						"de_notificados VARCHAR(20)," +	
						"de_cantidad_pagada DOUBLE DEFAULT 0 NOT NULL," +
						"de_id_repeticion VARCHAR(50) DEFAULT '-1' NOT NULL," +			
						"de_repeticion_hecha INTEGER DEFAULT 0 NOT NULL," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			bd.execSQL("CREATE TABLE IF NOT EXISTS FICHEROS (" +
						"_id VARCHAR(50) PRIMARY KEY,"+					
						"id_cuenta VARCHAR(50) NOT NULL,"+	
						"file_id_item VARCHAR(50) NOT NULL, "+		
						"file_tipo INTEGER NOT NULL,"+
						"file_nombre VARCHAR(200) NOT NULL,"+
						"file_extension VARCHAR(10), "+
						"file_tamano DOUBLE DEFAULT 0 NOT NULL,"+
						"file_fecha_creacion DATETIME NOT NULL,"+
						"file_subido INTEGER DEFAULT 0 NOT NULL,"+
						"file_fecha_intento_up DATETIME,"+		
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");		
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS PRESUPUESTOS (" +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"pres_nombre VARCHAR(100) NOT NULL,"+
						"pres_maximo DOUBLE NOT NULL,"+
						"pres_tipo INTEGER NOT NULL,"+
						"pres_avisar INTEGER DEFAULT 0 NOT NULL,"+
						"pres_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,"+
						"id_cuenta VARCHAR(50) NOT NULL,"+
						"pres_text_filtro_cat VARCHAR(200)," +
						"pres_text_filtro_cuentas VARCHAR(100)," +
						"pres_se_acumula INTEGER DEFAULT 0,"+
						"pres_fecha_ini_acumula DATE,"+					
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");	
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CUENTAS (" +
						"_id VARCHAR(50) PRIMARY KEY," +
						"id_filtr_cu_presupuesto VARCHAR(50) NOT NULL," +
						"id_cuenta VARCHAR(50) NOT NULL," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");	

			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CATEGORIAS ("+ 
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_filtr_cat_presupuesto VARCHAR(50) NOT NULL,"+
						"id_filtr_cat_categoria VARCHAR(50) NOT NULL,"+
						"id_cuenta VARCHAR(50)," +
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")"); 
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS OBJETIVOS (" +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"obj_nombre VARCHAR(100) NOT NULL,"+
						"obj_estado INTEGER DEFAULT 0,"+
						"obj_avisar INTEGER DEFAULT 0,"+
						"obj_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,"+
						"obj_fecha_inicial DATE NOT NULL,"+
						"obj_fecha_final DATE NOT NULL,"+
						"obj_cant_objetivo DOUBLE NOT NULL,"+
						"obj_categorias_texto VARCHAR(200),"+
						"obj_cuentas_texto VARCHAR(100),"+
						"id_cuenta VARCHAR(50) NOT NULL,"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");	
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_OBJ_FILTR_CUE ("+
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_filtr_cu_objetivos VARCHAR(50) NOT NULL,"+
						"id_cuenta VARCHAR(50) NOT NULL,"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");	

			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_OBJ_FILTR_CAT ("+
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_filtr_cat_objetivos VARCHAR(50) NOT NULL,"+
						"id_filtr_obj_cat_categoria VARCHAR(50) NOT NULL,"+
						"id_cuenta VARCHAR(50),"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")"); 	

			bd.execSQL("CREATE TABLE IF NOT EXISTS DEUDA_PAGOS (" +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_cuenta VARCHAR(50),"+
						"de_pag_fecha DATETIME NOT NULL, "+
						"de_pag_cantidad DOUBLE DEFAULT 0 NOT NULL,"+						
						"id_deuda VARCHAR(50) NOT NULL," +
						"de_pag_nombre VARCHAR(30),"+						
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			bd.execSQL("CREATE TABLE IF NOT EXISTS CUPONES (" +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_cuenta VARCHAR(50) NOT NULL,"+ 	
						"cup_fabricante VARCHAR(100) NOT NULL,"+
						"cup_fecha_expiracion DATE,"+
						"cup_tipo_valor VARCHAR(10) NOT NULL,"+
						"cup_valor DOUBLE DEFAULT 0 NOT NULL,"+
						"cup_info_adicional VARCHAR(100),"+
						"cup_cantidad INTEGER DEFAULT 1 NOT NULL,"+
						"cup_tiene_foto INTEGER DEFAULT 0 NOT NULL,"+
						"cup_avisar INTEGER DEFAULT 0 NOT NULL,"+
						"cup_notificados VARCHAR(10)," +
						"cup_categoria VARCHAR(50) NOT NULL,"+
						"cup_estado INTEGER DEFAULT 0 NOT NULL,"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL," +
						"last_mod DATETIME" +
						")");

			// ERRORES has no last_mod column, so code that reads or writes last_mod on every table
			// must skip this one.
			bd.execSQL("CREATE TABLE IF NOT EXISTS ERRORES (" +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_cuenta VARCHAR(50),"+
						"err_visto INTEGER DEFAULT 0 NOT NULL,"+
						"err_fecha DATETIME,"+
						"err_tipo VARCHAR(20),"+						
						"err_descripcion VARCHAR(500),"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL" +
						")");
		
			// A_SUBIR has neither sync_mod nor last_mod, unlike the other tables. sub_accion is
			// its only NOT NULL column besides the key.
			bd.execSQL("CREATE TABLE IF NOT EXISTS A_SUBIR ( " +
						"_id VARCHAR(50) PRIMARY KEY,"+
						"id_cuenta VARCHAR(50),"+
						"sub_taula VARCHAR(40),"+
						"sub_id_subir VARCHAR(50),"+
						"sub_accion VARCHAR(50) NOT NULL" +
						")");


			bd.execSQL("CREATE TABLE IF NOT EXISTS SALDOS_INICIALES ("+ 
					"_id VARCHAR(50) PRIMARY KEY,"+
					"sald_ini_ano INTEGER NOT NULL,"+
					"sald_ini_valor DOUBLE DEFAULT 0 NOT NULL,"+
					"id_cuenta VARCHAR(50) NOT NULL,"+
					"sync_mod INTEGER DEFAULT 0 NOT NULL," +
					"last_mod DATETIME" +
					")");
			
			// MEMO is not a SQLite type name, so by the affinity rules plant_datos gets NUMERIC
			// affinity: a stored text such as '12.50' that parses as a number comes back as the
			// number 12.5.
			bd.execSQL("CREATE TABLE IF NOT EXISTS PLANTILLAS (" +
					"_id VARCHAR(50) PRIMARY KEY,"+
					"id_cuenta VARCHAR(50) NOT NULL,"+
					"plant_tipo VARCHAR(20) NOT NULL,"+
					"plant_nombre VARCHAR(50) NOT NULL,"+
					"plant_icono VARCHAR(100)," +
					"plant_datos MEMO,"+
					"sync_mod INTEGER DEFAULT 0 NOT NULL,"+
					"last_mod DATETIME" +
					")");
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS OPCIONS_A_GUARDAR (" +
					"_id VARCHAR(50) PRIMARY KEY,"+
					"id_cuenta VARCHAR(50),"+
					"op_g_tipo VARCHAR(30),"+
					"op_g_detalle VARCHAR(4000),"+
					"sync_mod INTEGER DEFAULT 0 NOT NULL," +
					"last_mod DATETIME" +
					")");
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS LISTA_COMPRAS ("+
					"_id VARCHAR(50) PRIMARY KEY,"+
					"id_cuenta VARCHAR(50) NOT NULL,"+
					"lista_nombre VARCHAR(100) NOT NULL,"+
					"lista_prioridad INTEGER,"+
					"lista_fecha DATE,"+
					"lista_icono VARCHAR(100)," +
					"lista_notas VARCHAR(100),"+					
					"lista_posicio INTEGER DEFAULT 0 NOT NULL,"+	
					"sync_mod INTEGER DEFAULT 0 NOT NULL," +
					"last_mod DATETIME" +
					")");
			
			bd.execSQL("CREATE TABLE IF NOT EXISTS LISTA_VALORES (" +
					"_id VARCHAR(50) PRIMARY KEY," +
					"lista_id VARCHAR(50) NOT NULL,"+	
					"lista_val_nombre VARCHAR(100) NOT NULL,"+
					"lista_val_categoria VARCHAR(50) NOT NULL,"+
					"id_cuenta VARCHAR(50) NOT NULL,"+
					"lista_val_estado INTEGER DEFAULT 0 NOT NULL,"+	
					"lista_val_estado_anotado INTEGER DEFAULT 0 NOT NULL,"+	
					"lista_val_cantidad_tipo INTEGER DEFAULT 0 NOT NULL,"+
					"lista_val_cantidad DOUBLE DEFAULT 1 NOT NULL,"+
					"lista_val_cant_hecha DOUBLE DEFAULT 0 NOT NULL,"+
					"lista_val_unidades VARCHAR(10),"+
					"lista_val_precio_u DOUBLE DEFAULT 0,"+
					"lista_val_posicio INTEGER DEFAULT 1," +
					"lista_val_descuento DOUBLE DEFAULT 0 NOT NULL,"+
					"lista_val_tipo_descu INTEGER DEFAULT 0 NOT NULL,"+ 
					"lista_val_notas VARCHAR(100)," +
					"sync_mod INTEGER DEFAULT 0 NOT NULL," +
					"last_mod DATETIME" +
					")");
			
			//"aux_tipo" tipo de dato
			//"aux_fecha" campo fecha
			//"aux_valor" campo de texto
			//"aux_categoria" campo categoria en caso de estar enlazado
			//"aux_otros" otros campos como por ejemplo las cordenadas y el tipo 0-gps o 1-cuenta
			bd.execSQL("CREATE TABLE IF NOT EXISTS CAMPOS_AUXILIARES ("+ 
					"_id VARCHAR(50) PRIMARY KEY,"+
					"id_cuenta VARCHAR(50) NOT NULL,"+	
					"aux_tipo VARCHAR(20),"+
					"aux_fecha DATETIME,"+
					"aux_valor VARCHAR(200)," +
					"aux_categoria VARCHAR(50),"+
					"aux_otros VARCHAR(100)," +
					"sync_mod INTEGER DEFAULT 0 NOT NULL," +
					"last_mod DATETIME" +
					")");

			
		}
		catch(Exception ex)
		{	
			// Only reports the exception and returns normally, so the helper carries on as if
			// creation had succeeded.
			Mis_funciones.Enviar_error(ex,TAG,"OnCreate");		
		}	
	}

    /**
     * SQLiteOpenHelper for the app's database. onUpgrade brings an older database file up to the table
     * layout written in its CREATE statements.
     */


	/**
	 * This context is passed to DEFECTOS_Insercion_defecto in the 113 step.
	 */
	
	/**
	 * Runs in this order: the PLANTILLAS drop, creation of every missing table, the TEMP_TAULA
	 * drop, then the version steps. Each step runs when versionAnterior is below its number. An
	 * install that skips several versions runs every matching step in the order written here,
	 * which is not numeric order.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase bd,int versionAnterior, int versionNueva) {

		double parte=0.0;
		Log.w(TAG, "UPDATE:Actualizando la base de datos de la versi\u00f3n " + versionAnterior
				+ " hacia " + versionNueva);
		
		String query="";
		try
		{
			// This DROP must run before the CREATE block so that PLANTILLAS is rebuilt there with
			// the current columns. For installs from 111 on, the existing table and its rows are
			// kept.
			if (versionAnterior<111) {
				bd.execSQL("DROP TABLE IF EXISTS PLANTILLAS");
			}
		
			
			
			// These CREATE TABLE IF NOT EXISTS statements run on every upgrade. They only create
			// tables that are missing, using the current column set. An existing table keeps its
			// old columns, which is why the version steps below add or rebuild columns. Any ALTER
			// TABLE ADD COLUMN below throws if the column is already present, and that throw jumps
			// to the outer catch.
			bd.execSQL("CREATE TABLE IF NOT EXISTS COMPTES (_id VARCHAR(50) PRIMARY KEY,nombre VARCHAR(30) NOT NULL,contrasena VARCHAR(100),moneda VARCHAR(10),posicion_moneda INTEGER DEFAULT 0,formato_fecha VARCHAR(30),compt_cant_decimales INTEGER DEFAULT 1,compt_dia_mes_start INTEGER DEFAULT 1,compt_tipo_orden INTEGER DEFAULT 0,compt_tipo_compte INTEGER DEFAULT 0 NOT NULL,compt_user_online VARCHAR(100),compt_pass_online VARCHAR(100),sync_mod INTEGER DEFAULT 0 NOT NULL,compt_sec_widget INTEGER DEFAULT 1,compt_sec_select INTEGER DEFAULT 1,compt_sec_saldo_fin INTEGER DEFAULT 1,last_mod DATETIME)");		
			bd.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES (_id VARCHAR(50) PRIMARY KEY,nombre_cat VARCHAR(50) NOT NULL,icono_cat VARCHAR(100),tipo_categoria INTEGER,cat_tipo_datos INTEGER DEFAULT 0,baja INTEGER DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,counter_sels INTEGER DEFAULT 0 NOT NULL,cat_tipo INTEGER DEFAULT 0 NOT NULL,cat_grupo_pertenece VARCHAR(50) DEFAULT '-1' NOT NULL,cat_grupo_nombre VARCHAR(50),cat_nivell_grup INTEGER DEFAULT 0,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");			
			bd.execSQL("CREATE TABLE IF NOT EXISTS MOVIMENTS (_id VARCHAR(50) PRIMARY KEY, mov_nombre VARCHAR(50),mov_cantidad DOUBLE DEFAULT 0 NOT NULL,mov_categoria VARCHAR(50) NOT NULL,mov_tipo_mov INTEGER DEFAULT 0 NOT NULL,mov_id_forma_pago VARCHAR(50) DEFAULT '0' NOT NULL,mov_fecha DATE NOT NULL,mov_fecha_creacion DATETIME,mov_notas VARCHAR(100),mov_tiene_foto_perso INTEGER DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,mov_id_repeticion VARCHAR(50) DEFAULT '-1',mov_repeticion_hecha INTEGER DEFAULT 0 NOT NULL,mov_enlazado_con VARCHAR(50) DEFAULT '-1',mov_trans_cuenta_ori_dest VARCHAR(50),mov_gasofa_volum DOUBLE,mov_gasofa_mileage DOUBLE,mov_gasofa_coste_litro DOUBLE,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS FORMA_DE_PAGO (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,fp_nombre VARCHAR(30) NOT NULL,fp_defecto INTEGER DEFAULT 0 NOT NULL,fp_icono VARCHAR(100),fp_baja INTEGER DEFAULT 0 NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS OPCIONS (_id VARCHAR(50) PRIMARY KEY,op_tipus VARCHAR(20),op_dato1_str VARCHAR(400),op_dato1_real DOUBLE DEFAULT 0,op_dato2_str VARCHAR(100),op_dato2_real DOUBLE DEFAULT 0,op_fecha_hora DATETIME,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS REPETICIONES (_id VARCHAR(50) PRIMARY KEY,rep_tipo INTEGER DEFAULT 0 NOT NULL,rep_valor DOUBLE NOT NULL,rep_periodo INTEGER,rep_proxima_rep DATE NOT NULL,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS DEUDAS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL, de_categoria VARCHAR(50) NOT NULL,de_tipo INTEGER NOT NULL,de_estado INTEGER DEFAULT 0 NOT NULL,de_fecha DATETIME NOT NULL,de_deutor VARCHAR(100) NOT NULL, de_cantidad DOUBLE DEFAULT 0 NOT NULL,de_prioridad INTEGER DEFAULT 5,de_fecha_expiracion DATETIME,de_notas VARCHAR(200),de_notificar INTEGER DEFAULT 0,de_notificados VARCHAR(20),de_cantidad_pagada DOUBLE DEFAULT 0 NOT NULL,de_id_repeticion VARCHAR(50) DEFAULT '-1' NOT NULL,de_repeticion_hecha INTEGER DEFAULT 0 NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS FICHEROS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,file_id_item VARCHAR(50) NOT NULL, file_tipo INTEGER NOT NULL,file_nombre VARCHAR(200) NOT NULL,file_extension VARCHAR(10), file_tamano DOUBLE DEFAULT 0 NOT NULL,file_fecha_creacion DATETIME NOT NULL,file_subido INTEGER DEFAULT 0 NOT NULL,file_fecha_intento_up DATETIME,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS PRESUPUESTOS (_id VARCHAR(50) PRIMARY KEY,pres_nombre VARCHAR(100) NOT NULL,pres_maximo DOUBLE NOT NULL,pres_tipo INTEGER NOT NULL,pres_avisar INTEGER DEFAULT 0 NOT NULL,pres_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,pres_text_filtro_cat VARCHAR(200),pres_text_filtro_cuentas VARCHAR(100),pres_se_acumula INTEGER DEFAULT 0,pres_fecha_ini_acumula DATE,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CUENTAS (_id VARCHAR(50) PRIMARY KEY,id_filtr_cu_presupuesto VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50) NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CATEGORIAS (_id VARCHAR(50) PRIMARY KEY,id_filtr_cat_presupuesto VARCHAR(50) NOT NULL,id_filtr_cat_categoria VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS OBJETIVOS (_id VARCHAR(50) PRIMARY KEY,obj_nombre VARCHAR(100) NOT NULL,obj_estado INTEGER DEFAULT 0,obj_avisar INTEGER DEFAULT 0,obj_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,obj_fecha_inicial DATE NOT NULL,obj_fecha_final DATE NOT NULL,obj_cant_objetivo DOUBLE NOT NULL,obj_categorias_texto VARCHAR(200),obj_cuentas_texto VARCHAR(100),id_cuenta VARCHAR(50) NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_OBJ_FILTR_CUE (_id VARCHAR(50) PRIMARY KEY,id_filtr_cu_objetivos VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50) NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS REL_OBJ_FILTR_CAT (_id VARCHAR(50) PRIMARY KEY,id_filtr_cat_objetivos VARCHAR(50) NOT NULL,id_filtr_obj_cat_categoria VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS DEUDA_PAGOS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),de_pag_fecha DATETIME NOT NULL, de_pag_cantidad DOUBLE DEFAULT 0 NOT NULL,id_deuda VARCHAR(50) NOT NULL,de_pag_nombre VARCHAR(30),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS CUPONES (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,cup_fabricante VARCHAR(100) NOT NULL,cup_fecha_expiracion DATE,cup_tipo_valor VARCHAR(10) NOT NULL,cup_valor DOUBLE DEFAULT 0 NOT NULL,cup_info_adicional VARCHAR(100),cup_cantidad INTEGER DEFAULT 1 NOT NULL,cup_tiene_foto INTEGER DEFAULT 0 NOT NULL,cup_avisar INTEGER DEFAULT 0 NOT NULL,cup_notificados VARCHAR(10),cup_categoria VARCHAR(50) NOT NULL,cup_estado INTEGER DEFAULT 0 NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			// ERRORES has sync_mod but no last_mod.
			bd.execSQL("CREATE TABLE IF NOT EXISTS ERRORES (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),err_visto INTEGER DEFAULT 0 NOT NULL,err_fecha DATETIME,err_tipo VARCHAR(20),err_descripcion VARCHAR(500),sync_mod INTEGER DEFAULT 0 NOT NULL)");
			// A_SUBIR has neither sync_mod nor last_mod, so the bulk sync_mod and last_mod steps
			// leave it out. Each row names a table, a row id and an action, and the 124 step adds
			// 'ELIMINAR' rows.
			bd.execSQL("CREATE TABLE IF NOT EXISTS A_SUBIR ( _id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),sub_taula VARCHAR(40),sub_id_subir VARCHAR(50),sub_accion VARCHAR(50) NOT NULL)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS SALDOS_INICIALES (_id VARCHAR(50) PRIMARY KEY,sald_ini_ano INTEGER NOT NULL,sald_ini_valor DOUBLE DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS PLANTILLAS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,plant_tipo VARCHAR(20) NOT NULL,plant_nombre VARCHAR(50) NOT NULL,plant_icono VARCHAR(100),plant_datos MEMO,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS OPCIONS_A_GUARDAR (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),op_g_tipo VARCHAR(30),op_g_detalle VARCHAR(4000),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS LISTA_COMPRAS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,lista_nombre VARCHAR(100) NOT NULL,lista_prioridad INTEGER,lista_fecha DATE,lista_icono VARCHAR(100),lista_notas VARCHAR(100),lista_posicio INTEGER DEFAULT 0 NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS LISTA_VALORES (_id VARCHAR(50) PRIMARY KEY,lista_id VARCHAR(50) NOT NULL,lista_val_nombre VARCHAR(100) NOT NULL,lista_val_categoria VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50) NOT NULL,lista_val_estado INTEGER DEFAULT 0 NOT NULL,lista_val_estado_anotado INTEGER DEFAULT 0 NOT NULL,lista_val_cantidad_tipo INTEGER DEFAULT 0 NOT NULL,lista_val_cantidad DOUBLE DEFAULT 1 NOT NULL,lista_val_cant_hecha DOUBLE DEFAULT 0 NOT NULL,lista_val_unidades VARCHAR(10),lista_val_precio_u DOUBLE DEFAULT 0,lista_val_posicio INTEGER DEFAULT 1,lista_val_descuento DOUBLE DEFAULT 0 NOT NULL,lista_val_tipo_descu INTEGER DEFAULT 0 NOT NULL,lista_val_notas VARCHAR(100),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			bd.execSQL("CREATE TABLE IF NOT EXISTS CAMPOS_AUXILIARES (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,aux_tipo VARCHAR(20),aux_fecha DATETIME,aux_valor VARCHAR(200),aux_categoria VARCHAR(50),aux_otros VARCHAR(100),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			
			
			/*--------------------------------------------------------------------*/
			//ELIMINO LA TABLA TEMP_TAULA
			bd.execSQL("DROP TABLE IF EXISTS TEMP_TAULA");
				
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*																	DE AQUÍ PARA ABAJO													 */
			/*															VERSIÓN 94															 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<94) 
			{	
				Version_94_QUITAR_TODOS_LOS_AUTOINCREMENTS(bd);
				bd.execSQL("DELETE FROM OPCIONS WHERE op_tipus='PRIMERA_ENTRADA'");
			}

			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 98															 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<98) 
			{	
				// Every account except the one with _id '000' loses its password here. Any install
				// below 98 is also below 99 and 101, so those steps run afterwards on these
				// cleared values.
				Log.d(TAG,"ELIMINO PASSWORDS");
				//ELIMINO TODAS LAS CONTRASENAS!!!!!
				bd.execSQL("UPDATE COMPTES SET contrasena='' WHERE _id!='000'");
			}
			if (versionAnterior<99) 
			{	
				Log.d(TAG,"ENTRO VersionAnterior < 99");
				FORZADO_CONTRASENAS_ACTUALIZAR(bd);
			}
			
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 100																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<100) {
				BORRAR_MERDA(bd);
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 101																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<101) {
				CONTRASENA_BORRAR_SI_MD5(bd);
			}
			
			
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 104																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<104) {
				Log.d(TAG,"Aplicando actualizaci\u00f3n 104");
				
				// Rebuilds COMPTES with the same columns as the CREATE statement above. The 112
				// and 113 steps repeat this same rebuild.
				RECREAR_TABLA(bd, "COMPTES",
						"CREATE TABLE IF NOT EXISTS COMPTES (_id VARCHAR(50) PRIMARY KEY,"
						+ "nombre VARCHAR(30) NOT NULL,"
						+ "contrasena VARCHAR(100),"
						+ "moneda VARCHAR(10),"
						+ "posicion_moneda INTEGER DEFAULT 0,"
						+ "formato_fecha VARCHAR(30),"
						+ "compt_cant_decimales INTEGER DEFAULT 1,"
						+ "compt_dia_mes_start INTEGER DEFAULT 1,"
						+ "compt_tipo_orden INTEGER DEFAULT 0,"
						+ "compt_tipo_compte INTEGER DEFAULT 0 NOT NULL,"				
						+ "compt_user_online VARCHAR(100),"
						+ "compt_pass_online VARCHAR(100),"
						+ "sync_mod INTEGER DEFAULT 0 NOT NULL,"
							+ "compt_sec_widget INTEGER DEFAULT 1,"
							+ "compt_sec_select INTEGER DEFAULT 1,"
							+ "compt_sec_saldo_fin INTEGER DEFAULT 1,"
							+ "last_mod DATETIME)");
							
				REORDENAR_ADJUNTOS(bd);
				// _id!='' selects every account with a non-empty id, and all of their types return
				// to 0 after the rebuild.
				bd.execSQL("UPDATE COMPTES SET compt_tipo_compte=0 WHERE _id!=''");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 112																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<112) {
				Log.d(TAG,"Aplicando actualizaci\u00f3n 112");					
				
				// An install below 104 goes through this COMPTES rebuild three times: in 104,
				// here, and again in 113.
				RECREAR_TABLA(bd, "COMPTES",
						"CREATE TABLE IF NOT EXISTS COMPTES (_id VARCHAR(50) PRIMARY KEY,"
						+ "nombre VARCHAR(30) NOT NULL,"
						+ "contrasena VARCHAR(100),"
						+ "moneda VARCHAR(10),"
						+ "posicion_moneda INTEGER DEFAULT 0,"
						+ "formato_fecha VARCHAR(30),"
						+ "compt_cant_decimales INTEGER DEFAULT 1,"
						+ "compt_dia_mes_start INTEGER DEFAULT 1,"
						+ "compt_tipo_orden INTEGER DEFAULT 0,"
						+ "compt_tipo_compte INTEGER DEFAULT 0 NOT NULL,"				
						+ "compt_user_online VARCHAR(100),"
						+ "compt_pass_online VARCHAR(100),"
						+ "sync_mod INTEGER DEFAULT 0 NOT NULL,"
							+ "compt_sec_widget INTEGER DEFAULT 1,"
							+ "compt_sec_select INTEGER DEFAULT 1,"
							+ "compt_sec_saldo_fin INTEGER DEFAULT 1,"
							+ "last_mod DATETIME)");
				
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 113																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			Cursor cursor_aux;
			// The 113 step has its own try/catch, so a failure inside it is logged and the later
			// steps still run. The movements' old payment values must be read in step 2 before
			// MOVIMENTS is rebuilt in step 3, because the rebuilt table has no mov_forma_pago
			// column.
			if (versionAnterior<113) {
				cursor_aux = null;
				try
				{
					Log.d(TAG,"Aplicando actualizaci\ufffdn 113 paso 1");	
				
					//INSERTO EN TODAS LAS CUENTAS LA FORMA DE PAGO POR DEFECTO
					cursor_aux = bd.rawQuery("SELECT _id FROM COMPTES",null);
					// moveToFirst is false on an empty result, so an install with no accounts
					// skips this loop.
					if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
						while (!cursor_aux.isAfterLast()) {
							// Inserts the default payment methods for each account. Step 6 then
							// finds them by fp_icono.
							DEFECTOS_Insercion_defecto(contexto_database, cursor_aux.getString(0),"FORMAS_DE_PAGO",bd,"");					
							cursor_aux.moveToNext();
						}
					}
					
					
					Log.d(TAG,"Aplicando actualizaci\u00f3n 113 paso 2");				
					//ME GUARDO LA FORMA DE PAGO DE LOS MOVIMIENTOS
					List<String> lista_ids = new ArrayList<String>();
					// ORDER BY id_cuenta groups the rows by account, so the per-account lookups in
					// step 6 run once per account rather than once per movement. Each entry is
					// kept as "id;account;method".
					cursor_aux = bd.rawQuery("SELECT _id,id_cuenta,mov_forma_pago FROM MOVIMENTS ORDER BY id_cuenta",null);
					if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
						while (!cursor_aux.isAfterLast()) {							
							lista_ids.add(cursor_aux.getString(0)+";"+cursor_aux.getString(1)+";"+cursor_aux.getString(2));
							cursor_aux.moveToNext();
						}
					}	
					if (cursor_aux!=null) cursor_aux.close();
					
				
								
				
					Log.d(TAG,"Aplicando actualizaci\u00f3n 113 paso 3");
					//ELIMINO LA COLUMNA MOV_FORMA_PAGO DE MOVIMENTS
					RECREAR_TABLA(bd, "MOVIMENTS","CREATE TABLE IF NOT EXISTS MOVIMENTS (_id VARCHAR(50) PRIMARY KEY, mov_nombre VARCHAR(50),mov_cantidad DOUBLE DEFAULT 0 NOT NULL,mov_categoria VARCHAR(50) NOT NULL,mov_tipo_mov INTEGER DEFAULT 0 NOT NULL,mov_id_forma_pago VARCHAR(50) DEFAULT '0' NOT NULL,mov_fecha DATE NOT NULL,mov_fecha_creacion DATETIME,mov_notas VARCHAR(100),mov_tiene_foto_perso INTEGER DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,mov_id_repeticion VARCHAR(50) DEFAULT '-1',mov_repeticion_hecha INTEGER DEFAULT 0 NOT NULL,mov_enlazado_con VARCHAR(50) DEFAULT '-1',mov_trans_cuenta_ori_dest VARCHAR(50),mov_gasofa_volum DOUBLE,mov_gasofa_mileage DOUBLE,mov_gasofa_coste_litro DOUBLE,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
					
					Log.d(TAG,"Aplicando actualizaci\u00f3n 113 paso 4");					
					//RECREO LA TABLA COMPTES
					RECREAR_TABLA(bd, "COMPTES","CREATE TABLE IF NOT EXISTS COMPTES (_id VARCHAR(50) PRIMARY KEY,nombre VARCHAR(30) NOT NULL,contrasena VARCHAR(100),moneda VARCHAR(10),posicion_moneda INTEGER DEFAULT 0,formato_fecha VARCHAR(30),compt_cant_decimales INTEGER DEFAULT 1,compt_dia_mes_start INTEGER DEFAULT 1,compt_tipo_orden INTEGER DEFAULT 0,compt_tipo_compte INTEGER DEFAULT 0 NOT NULL,compt_user_online VARCHAR(100),compt_pass_online VARCHAR(100),sync_mod INTEGER DEFAULT 0 NOT NULL,compt_sec_widget INTEGER DEFAULT 1,compt_sec_select INTEGER DEFAULT 1,compt_sec_saldo_fin INTEGER DEFAULT 1,last_mod DATETIME)");
					
					Log.d(TAG,"Aplicando actualizaci\u00f3n 113 paso 5");
					if (cursor_aux!=null) cursor_aux.close();
					
					
					
					//AHORA ACTUALIZO LA FORMA DE PAGO DE TODOS LOS MOVIMIENTOS
					String compt_id_anterior="";
					String fp_cuenta_dinero="";
					String fp_tarjeta="";
					String fp_banco="";
					
					Log.d(TAG,"Aplicando actualizaci\u00f3n 113 paso 6");
					for (int i=0;i<lista_ids.size();i++) {						
						// Entries are split on ';', so none of the three values may contain ';'. A
						// NULL value was concatenated as the text "null", which falls to the cash
						// branch below. An empty method leaves only two pieces, because split
						// drops trailing empty strings. Reading trozos_traspasar[2] then throws
						// into the catch of the 113 step and ends it.
						String[] trozos_traspasar=lista_ids.get(i).split(";");
						
						// A new account first resets the three ids to "", so an account lacking
						// one of the methods gets '' instead of the previous account's id. For
						// example, rows ordered A, A, B run the three FORMA_DE_PAGO lookups once
						// for A and once for B.
						if (!trozos_traspasar[1].equals(compt_id_anterior)) {
							fp_cuenta_dinero="";
							fp_tarjeta="";
							fp_banco="";
							Log.d(TAG,"Aplicando actualizaci\u00f3n 113: Insertando defecto");
							
							//CUENTA DINERO
							if (cursor_aux!=null) cursor_aux.close();
							// The default methods are told apart only by fp_icono. When none
							// matches, the id stays "" and the movement is written with ''. The
							// 121 step further down fills values that are '' or NULL.
							cursor_aux = bd.rawQuery("SELECT _id FROM FORMA_DE_PAGO WHERE id_cuenta='"+trozos_traspasar[1]+"' AND fp_icono='" +
									"icono_dinero_3'",null);
							if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
								fp_cuenta_dinero=cursor_aux.getString(0);
								
							}
							//FIN CUENTA DINERO
							
							
							//TARJETA CREDITO
							if (cursor_aux!=null) cursor_aux.close();
							cursor_aux = bd.rawQuery("SELECT _id FROM FORMA_DE_PAGO WHERE id_cuenta='"+trozos_traspasar[1]+"' AND fp_icono='" +
									"icono_tarjeta_credito'",null);
							if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
								fp_tarjeta=cursor_aux.getString(0);
							}
							//FIN TARJETA CREDITO
							
							//BANCO
							if (cursor_aux!=null) cursor_aux.close();
							cursor_aux = bd.rawQuery("SELECT _id FROM FORMA_DE_PAGO WHERE id_cuenta='"+trozos_traspasar[1]+"' AND fp_icono='" +
									"icono_banco'",null);
							if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
								fp_banco=cursor_aux.getString(0);
							}
							if (cursor_aux!=null) cursor_aux.close();
							//FIN BANCO
							
							compt_id_anterior=trozos_traspasar[1];
						}
						
						//HAY QUE INTRODUCIR FORMA DE PAGO
						if (trozos_traspasar[2].equals("1")) {
							bd.execSQL("UPDATE MOVIMENTS SET mov_id_forma_pago='"+fp_tarjeta+"',sync_mod=0 WHERE _id='"+trozos_traspasar[0]+"'");
						}
						else if (trozos_traspasar[2].equals("2")) {
							bd.execSQL("UPDATE MOVIMENTS SET mov_id_forma_pago='"+fp_banco+"',sync_mod=0 WHERE _id='"+trozos_traspasar[0]+"'");
						}
						else {
							bd.execSQL("UPDATE MOVIMENTS SET mov_id_forma_pago='"+fp_cuenta_dinero+"',sync_mod=0 WHERE _id='"+trozos_traspasar[0]+"'");
						}
						
						
					}	
					
				}
				catch (Exception e) {
					Log.e(TAG, "ERROR aplicando version 113 "+e.getMessage());
				}
				
				if (cursor_aux!=null) cursor_aux.close();
			}
			
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 73																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<73) {
				// Although numbered 73, this step runs here, after the 104, 112 and 113 steps. Any
				// install below 73 is also below 113, so this step always sees COMPTES and
				// MOVIMENTS in their rebuilt form.
				VERSION_73_ACTUALIZAR_SUS_GRUPOS(bd);
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 115																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<115) {
				// Each attachment is looked for under the primary directory first, then under the
				// secondary one. The new name is always built on the primary path. A file found
				// only in the secondary directory is therefore renamed into the primary one, with
				// "." and the extension appended.
				Cursor cursor_ficheros = bd.rawQuery("SELECT _id,file_extension FROM FICHEROS", null);
				
				if ((cursor_ficheros!=null)&&(cursor_ficheros.moveToFirst())&&(cursor_ficheros.getCount()>0)) {
					String id, extension;
					Log.d(TAG,"APLICANDO version 115");
					while (!cursor_ficheros.isAfterLast()) {
						id=cursor_ficheros.getString(0);
						extension=cursor_ficheros.getString(1);
						
						
						// Attachment files are named by their FICHEROS _id, under
						// MoneyMe/MoneyMe_attach.
						String directorio = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO
								+"/MoneyMe/MoneyMe_attach/"+id;
						String directorio_secundario = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO
								+"/MoneyMe/MoneyMe_attach/"+id;
						
						File file = new File(directorio);
						if (!file.exists()) {
							file = new File(directorio_secundario);
						}
						
						//si el archivo existe, lo renombro
						if (file.exists()) 
						{
							//RENOMBRO EL ARCHIVO A FORMATO CON EXTENSION
							File file_new = new File(directorio+"."+extension);
							// file_subido is reset to 0 whenever the file existed, whatever
							// renameTo returns.
							file.renameTo(file_new);
							//MARCO COMO PENDIENTE DE SUBIR
							bd.execSQL("UPDATE FICHEROS SET file_subido=0 WHERE _id='"+id+"'");
						}
						
						cursor_ficheros.moveToNext();
					}
				}
				
				
				if (cursor_ficheros!=null) {
					cursor_ficheros.close();
				}
			}
			
			
			
			
			
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIONES 116 hasta la 140																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<125) {
				// Movements with category '-2' get both their category and their payment method
				// set to '666777888-' followed by their account id. For example, account "abc"
				// gives '666777888-abc'. The 117 step below matches these ids with LIKE
				// '666777888%'.
				Log.d(TAG,"APLICANDO version 116-140");
				
				cursor_aux = bd.rawQuery("SELECT _id,id_cuenta FROM MOVIMENTS WHERE mov_categoria='-2'", null);
				
				if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
					String id,id_cuenta_aux;
					
					while (!cursor_aux.isAfterLast()) {
						//ACTUALIZO LOS MOVIMIENTOS CON CATEGORIA -2.. LE INDICO QUE POR DEFECTO TANTO LA CATEGORIA COMO LA FORMA DE PAGO
						//HAN DE SER EL ID 666777888-"ID_CUENTA"
						id=cursor_aux.getString(0);
						id_cuenta_aux=cursor_aux.getString(1);
						bd.execSQL("UPDATE MOVIMENTS SET mov_categoria='666777888-"+id_cuenta_aux+"',mov_id_forma_pago='666777888-"+id_cuenta_aux+"',sync_mod=0 WHERE _id='"+id+"'");					
						cursor_aux.moveToNext();
					}
				}
				
				
				if (cursor_aux!=null) {
					cursor_aux.close();
				}
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 117																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<117) {
				Log.d(TAG,"APLICANDO version 117");
				
				// Sets the transfer icon on categories and payment methods whose id starts with
				// 666777888. This includes the per-account ids written by the '-2' step above.
				bd.execSQL("UPDATE CATEGORIES SET icono_cat='icono_transferencia',sync_mod=0 WHERE _id LIKE '666777888%'");
				bd.execSQL("UPDATE FORMA_DE_PAGO SET fp_icono='icono_transferencia',sync_mod=0 WHERE _id LIKE '666777888%'");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 118																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<118) {
				Log.d(TAG,"APLICANDO version 118");				
				// A category whose group name is empty or NULL takes its own nombre_cat as group
				// name.
				bd.execSQL("UPDATE CATEGORIES SET cat_grupo_nombre=nombre_cat,sync_mod=0 WHERE cat_grupo_nombre='' OR cat_grupo_nombre IS NULL");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 120																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<120) {
				Log.d(TAG,"APLICANDO version 120");
				RECREAR_TABLA(bd, "PRESUPUESTOS", "CREATE TABLE IF NOT EXISTS PRESUPUESTOS (_id VARCHAR(50) PRIMARY KEY,pres_nombre VARCHAR(100) NOT NULL,pres_maximo DOUBLE NOT NULL,pres_tipo INTEGER NOT NULL,pres_avisar INTEGER DEFAULT 0 NOT NULL,pres_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,pres_text_filtro_cat VARCHAR(200),pres_text_filtro_cuentas VARCHAR(100),pres_se_acumula INTEGER DEFAULT 0,pres_fecha_ini_acumula DATE,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 121																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<121) {
				Log.d(TAG,"APLICANDO version 121");
				//BUSCO LA PRIMERA FORMA DE PAGO Y LA INSERTO EN TODAS LAS OPERACIONES QUE NO TENGAN FORMA DE PAGO ASOCIADA
				Cursor cursor_aux1 = bd.rawQuery("SELECT * FROM FORMA_DE_PAGO WHERE fp_baja=0",null);
				if ((cursor_aux1!=null)&&(cursor_aux1.moveToFirst())&&(cursor_aux1.getCount()>0)) {
					String id_forma_de_pago=cursor_aux1.getString(cursor_aux1.getColumnIndex("_id"));
					bd.execSQL("UPDATE MOVIMENTS SET mov_id_forma_pago='"+id_forma_de_pago
							+"' WHERE mov_id_forma_pago='' OR mov_id_forma_pago IS NULL");
					
				}
				if (cursor_aux1!=null) cursor_aux1.close();
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 124																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<124) {
				Log.d(TAG,"APLICANDO LIMPIEZA VERSION 124");
				//VOY A BUSCAR TODOS LOS MOVIMIENTOS HUERFANOS
				//BUSCO LOS MOVIMIENTOS CUYA CATEGORIA NO EXISTA
				cursor_aux = bd.rawQuery("SELECT m._id,m.id_cuenta FROM MOVIMENTS m LEFT JOIN CATEGORIES c on m.mov_categoria=c._id " +
						"WHERE c._id IS NULL", null);
				
				if ((cursor_aux!=null)&&(cursor_aux.moveToFirst())&&(cursor_aux.getCount()>0)) {
					String id_mov, id_cuenta;
					while (!cursor_aux.isAfterLast()) {
						id_mov=cursor_aux.getString(0);
						id_cuenta=cursor_aux.getString(1);
						//LOS ELIMINO DE DIRECTO
						bd.execSQL("DELETE FROM MOVIMENTS WHERE _id='"+id_mov+"'");
						//Y LOS MARCO COMO ELIMINADOS PARA QUE LA PROXIMA VEZ QUE SUBA SE ELIMINEN TAMBIEN EN LA WEB
						String id_a_subir = Mis_funciones.GENERAR_CODIGO();
						ContentValues values = new ContentValues();
						values.put("_id", id_a_subir);
						values.put("id_cuenta", id_cuenta);
						values.put("sub_taula", "MOVIMENTS");
						values.put("sub_id_subir", id_mov);
						values.put("sub_accion", "ELIMINAR");
						bd.insert("A_SUBIR", null, values);
						cursor_aux.moveToNext();
					}
				}		
				
				if (cursor_aux!=null) cursor_aux.close();				
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 126																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<126) {
				Log.d(TAG,"APLICANDO LIMPIEZA VERSION 126");
				
				RECREAR_TABLA(bd,"CATEGORIES","CREATE TABLE IF NOT EXISTS CATEGORIES (_id VARCHAR(50) PRIMARY KEY,nombre_cat VARCHAR(50) NOT NULL,icono_cat VARCHAR(100),tipo_categoria INTEGER,cat_tipo_datos INTEGER DEFAULT 0,baja INTEGER DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,counter_sels INTEGER DEFAULT 0 NOT NULL,cat_tipo INTEGER DEFAULT 0 NOT NULL,cat_grupo_pertenece VARCHAR(50) DEFAULT '-1' NOT NULL,cat_grupo_nombre VARCHAR(50),cat_nivell_grup INTEGER DEFAULT 0,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)");
				
				// After the CATEGORIES rebuild, every row with cat_tipo 1 is set to group level 0.
				bd.execSQL("UPDATE CATEGORIES SET cat_nivell_grup=0 WHERE cat_tipo=1");
					
				
			}
			
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 127																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<127) {
				//COMPRUEBO QUE EL CAMPO id_cuenta DE PRESUPUESTOS EXISTE, SI NO LO AÑADO
				if(!Check_column_exists(bd, "PRESUPUESTOS", "id_cuenta"))
			    {
			        Log.d(TAG, "ID_CUENTA DE PRESUPUESTOS NO EXISTE!!!!!!!!!");
			        // Only reached when the column is missing. ADD COLUMN on an existing column
			        // would throw into the outer catch and skip every later step.
			        bd.execSQL("ALTER TABLE PRESUPUESTOS ADD COLUMN id_cuenta VARCHAR(50)");
			    }
				else
				{
					Log.d(TAG, "ID_CUENTA DE PRESUPUESTOS EXISTE, no problem");
				}
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 128																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<128) {
				//AÑADIMOS EN LA TABLA COMPTES EL COLUMN compt_sec_saldo_fin, COMPROBANDO ANTES QUE NO EXISTA YA
				if(!Check_column_exists(bd, "COMPTES", "compt_sec_saldo_fin"))
			    {
					// Uses the same guard as the 127 step. The UPDATE after it sets 1 on every
					// row, whether the column was just added or was already there.
					bd.execSQL("ALTER TABLE COMPTES ADD COLUMN compt_sec_saldo_fin INTEGER DEFAULT 1");
			    }
								
				bd.execSQL("UPDATE COMPTES SET compt_sec_saldo_fin=1");				
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 129																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<129) {
				Log.d(TAG,"APLICO Versi\u00f3 129");
				
				Cursor cursor = bd.rawQuery("SELECT id_filtr_cat_presupuesto FROM REL_PRES_FILTR_CATEGORIAS " +
						"WHERE id_filtr_cat_categoria='-1'",null);
				
				if ((cursor!=null)&&(cursor.moveToFirst())&&(cursor.getCount()>0)) {
					String id_pres = "";
					Cursor cursor_aux1;
					//Hay registros x eso, ahora comprobaré que hay diferentes de -1
					while (!cursor.isAfterLast()) {
						id_pres = cursor.getString(0);
						
						cursor_aux1 = bd.rawQuery("SELECT id_filtr_cat_presupuesto FROM REL_PRES_FILTR_CATEGORIAS WHERE id_filtr_cat_categoria!='-1'",null);
						if ((cursor_aux1!=null)&&(cursor_aux1.moveToFirst())&&(cursor_aux1.getCount()>0)) {
							bd.execSQL("DELETE FROM REL_PRES_FILTR_CATEGORIAS WHERE id_filtr_cat_categoria='-1' " +
									"AND id_filtr_cat_presupuesto='"+id_pres+"'");
						}
						if (cursor_aux1!=null) cursor_aux1.close();
						cursor.moveToNext();
					}
				}
				
				if (cursor!=null) cursor.close();		
				
				
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 131																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<131) {
				Log.d(TAG,"APLICO Versi\u00f3 131");
				// REPARAR_TABLA_MOVIMENTS is called again in the 145 step with the same ""
				// argument.
				REPARAR_TABLA_MOVIMENTS(bd, "");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 132																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<132) {
				Log.d(TAG,"APLICO Versi\u00f3 132");
				REPARAR_GRUPS(bd);
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 135																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<135) {
				Log.d(TAG,"APLICO Versi\u00f3 135");
				REPARAR_SALDOS_INICIALES(bd);
			}
			
			
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 138																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<138) {		
				bd.execSQL("ALTER TABLE CATEGORIES ADD COLUMN cat_tipo_datos INTEGER DEFAULT 0");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 139																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<139) {		
				bd.execSQL("ALTER TABLE MOVIMENTS ADD COLUMN mov_gasofa_volum DOUBLE");
				bd.execSQL("ALTER TABLE MOVIMENTS ADD COLUMN mov_gasofa_mileage DOUBLE");
				bd.execSQL("ALTER TABLE MOVIMENTS ADD COLUMN mov_gasofa_coste_litro DOUBLE");			
			}

			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 141																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<141) {
				Log.d(TAG,"APLICANDO SYNC_MOD=0 ACTUALIZACION <141");
				// WHERE 1=1 matches every row. This list covers every table that has sync_mod
				// except OPCIONS and ERRORES.
				bd.execSQL("UPDATE COMPTES SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE CATEGORIES SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE FORMA_DE_PAGO SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE OPCIONS_A_GUARDAR SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE PLANTILLAS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE PRESUPUESTOS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE REL_PRES_FILTR_CUENTAS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE MOVIMENTS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE CUPONES SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE DEUDAS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE DEUDA_PAGOS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE LISTA_COMPRAS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE LISTA_VALORES SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE CAMPOS_AUXILIARES SET sync_mod=0 WHERE 1=1");
				
				
				bd.execSQL("UPDATE REPETICIONES SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE SALDOS_INICIALES SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE OBJETIVOS SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE REL_OBJ_FILTR_CAT SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE REL_OBJ_FILTR_CUE SET sync_mod=0 WHERE 1=1");
				bd.execSQL("UPDATE FICHEROS SET sync_mod=0 WHERE 1=1");
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 142																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<142) {
				bd.execSQL("ALTER TABLE COMPTES ADD COLUMN posicion_moneda INTEGER DEFAULT 0");						
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 144																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<144) {
				Log.d(TAG,"APLICO Versi\u00f3 144");
				// Adds last_mod to the 22 tables whose CREATE statement above includes it. ERRORES
				// and A_SUBIR have no last_mod column.
				bd.execSQL("ALTER TABLE COMPTES ADD COLUMN last_mod DATETIME");
				bd.execSQL("ALTER TABLE SALDOS_INICIALES ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE CATEGORIES ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE MOVIMENTS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE FORMA_DE_PAGO ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE OPCIONS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE OPCIONS_A_GUARDAR ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE REPETICIONES ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE DEUDAS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE DEUDA_PAGOS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE FICHEROS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE PRESUPUESTOS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE REL_PRES_FILTR_CUENTAS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE REL_PRES_FILTR_CATEGORIAS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE OBJETIVOS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE REL_OBJ_FILTR_CUE ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE REL_OBJ_FILTR_CAT ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE CUPONES ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE PLANTILLAS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE LISTA_COMPRAS ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE LISTA_VALORES ADD COLUMN last_mod DATETIME");	
				bd.execSQL("ALTER TABLE CAMPOS_AUXILIARES ADD COLUMN last_mod DATETIME");	
			}
			
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			/*															VERSIÓN 145																		 */
			/*****************************************************************************************************************************/
			/*****************************************************************************************************************************/
			if (versionAnterior<145) {
				REPARAR_TABLA_MOVIMENTS(bd, "");
			}
			
		}		
		catch(Exception e)
        {
			// Any exception from the steps above ends up here, and every later step is skipped.
			// The exception is not rethrown, so onUpgrade returns normally and SQLiteOpenHelper
			// commits the work done so far and stores the new version. The skipped steps are not
			// retried on the next open. COMPROBAR_COLUMNAS runs first, before the error is flagged
			// and sent.
			COMPROBAR_COLUMNAS(bd);
			
        	Variables_globales.ENVIAR_ERRORES=true;
        	Variables_globales.ERROR_DESCRIPCION=TAG+":OnUpgrade parte="+parte+" "+e.toString();
        	
        	Mis_funciones.Enviar_error(e,TAG,"OnUpgrade QUERY="+query);
        }
		
	}




	public void REPARAR_SALDOS_INICIALES(SQLiteDatabase bd) {
		String query = "";
		double parte = 0;

		// SOLO DEJAMOS UN SALDO INICIAL POR AÑO Y CUENTA, EL DE MAYOR IMPORTE
		Cursor cursor = null;
		int ano_act;
		String id_cuenta_act;
		int ano_ant = 0;
		String id_cuenta_ant = "";

		try {
			query = "SELECT sald_ini_ano,id_cuenta,_id FROM SALDOS_INICIALES  ORDER BY sald_ini_ano,id_cuenta,sald_ini_valor DESC";
			cursor = bd.rawQuery(query, null);
			if ((cursor != null) && cursor.moveToFirst() && (cursor.getCount() > 0)) {
				while (!cursor.isAfterLast()) {
					ano_act = cursor.getInt(0);
					id_cuenta_act = cursor.getString(1);
					if ((ano_ant == ano_act) && (id_cuenta_act.equals(id_cuenta_ant))) {
						// el ano es el mismo, hay mas de uno, lo eliminamos
						String id = cursor.getString(2);
						Log.d(TAG, "ELIMINO SALDO INICIAL DEL ANO " + ano_act + " id=" + id);
						query = "DELETE FROM SALDOS_INICIALES WHERE _id=?";
						bd.execSQL(query, new Object[] { id });
					}
					ano_ant = ano_act;
					id_cuenta_ant = id_cuenta_act;
					cursor.moveToNext();
				} // end while
			} // fin cursor!=null
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Mis_funciones.Enviar_error(e, TAG, "REPARAR_SALDOS_INICIALES query=" + query + " parte=" + parte);
		}
	}

	public void FICHEROS_Eliminar_inexistentes(SQLiteDatabase bd) {// busca
		// ficheros
		// inexistentes y los
		// borra de
		// la BB.DD.
		// interna
		Cursor cursor = null;
		String query = "";
		double parte = 0;

		try {
			if (Check_column_exists(bd, "FICHEROS", "file_uri") == true) {
				query = "SELECT file_uri,_id FROM FICHEROS";
				cursor = bd.rawQuery(query, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

					// mientras haya ficheros
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(1);
						String fitxer_antic = cursor.getString(0);
						fitxer_antic = Uri.parse(fitxer_antic).getPath();
						File file = new File(fitxer_antic);
						if (!file.exists()) {
							Log.d(TAG, "BORRAMOS Fitxer pk no existe=" + fitxer_antic);
							bd.execSQL("DELETE FROM FICHEROS WHERE _id=?", new Object[] { id });
						}

						cursor.moveToNext();
					}
				}// end if hay ficheros
				if (cursor != null)
					cursor.close();
			}
		}
		catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Mis_funciones.Enviar_error(e, TAG, "FICHEROS_Eliminar_inexistentes query=" + query + " parte=" + parte);
		}

	}

	private void REORDENAR_ADJUNTOS(SQLiteDatabase bd) {
		Cursor cursor = null;
		try {
			List<String> lista_ids = new ArrayList<String>();

			if (Check_column_exists(bd, "FICHEROS", "file_uri") == true) {

				String query = "SELECT file_uri,_id,file_id_item,file_tipo FROM FICHEROS WHERE file_tipo!=42";
				cursor = bd.rawQuery(query, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(1);
						String fitxer_bona = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + "/MoneyMe/MoneyMe_attach/"
								+ id;
						String fitxer_antic = cursor.getString(0);
						fitxer_antic = Uri.parse(fitxer_antic).getPath(); // obtener
						// solo
						// el
						// path
						// del
						// uri
						String extension = Mis_funciones.GetFileExtension(fitxer_antic);
						lista_ids.add(id + ";" + extension);

						File fichero_a_mover = new File(fitxer_antic);// renombramos
						fichero_a_mover.renameTo(new File(fitxer_bona));
						cursor.moveToNext();
					}// end while cursor
				} // end cursor!=null
			}// end if column exists
			if (cursor != null)
				cursor.close();

			// AHORA RECREAMOS TABLA FICHEROS
			String crear_tabla_ficheros = "CREATE TABLE IF NOT EXISTS FICHEROS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,file_id_item VARCHAR(50) NOT NULL, file_tipo INTEGER NOT NULL,file_nombre VARCHAR(200) NOT NULL,file_extension VARCHAR(10), file_tamano DOUBLE DEFAULT 0 NOT NULL,file_fecha_creacion DATETIME NOT NULL,file_subido INTEGER DEFAULT 0 NOT NULL,file_fecha_intento_up DATETIME,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "FICHEROS", crear_tabla_ficheros);

			// AHORA LOS UPDATES DE LAS EXTENSIONES
			for (int i = 0; i < lista_ids.size(); i++) {
				String[] temp = (lista_ids.get(i)).split(";", 10);
				bd.execSQL("UPDATE FICHEROS SET file_extension=?," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE _id=?",
						new Object[] { temp[1], temp[0] });
			}

		}
		catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
	}

	private void BORRAR_MERDA(SQLiteDatabase bd) {
		try {
			Log.w(TAG, "LIMPIAMOS LA MIERDA");

			bd.execSQL("DELETE FROM A_SUBIR WHERE id_cuenta=''");
			bd.execSQL("DELETE FROM A_SUBIR WHERE id_cuenta IS NULL");
			bd.execSQL("DELETE FROM A_SUBIR WHERE sub_id_subir IS NULL");
			bd.execSQL("DELETE FROM A_SUBIR WHERE sub_id_subir=''");

			// eliminamos lo pendiente de subir de cuentas que ya no existen
			Cursor cursor = bd.rawQuery("SELECT DISTINCT(id_cuenta) FROM A_SUBIR", null);
			Cursor cursor_2 = null;
			if ((cursor != null) && cursor.moveToFirst() && (cursor.getCount() > 0)) {
				while (!cursor.isAfterLast()) {
					String id_cuenta = cursor.getString(0);
					cursor_2 = bd.rawQuery("SELECT COUNT(_id) FROM COMPTES WHERE _id=?", new String[] { id_cuenta });
					if ((cursor_2 != null) && cursor_2.moveToFirst()) {
						if (cursor_2.getInt(0) <= 0) {
							Log.w(TAG, "ELIMINO DEL A_SUBIR LA CUENTA " + id_cuenta);
							bd.execSQL("DELETE FROM A_SUBIR WHERE id_cuenta=?", new Object[] { id_cuenta });
						}
						else {
							Log.w(TAG, "FALLO ");
						}
					}
					if (cursor_2 != null)
						cursor_2.close();
					cursor.moveToNext();
				} // end while
			} // cursor!=null
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "BORRAR_MERDA");
		}
	}

	private void CONTRASENA_BORRAR_SI_MD5(SQLiteDatabase bd) {
		// vaciamos todas las contraseñas locales que no estén vacías
		double parte = 0;
		try {
			bd.execSQL("UPDATE COMPTES SET contrasena='' WHERE contrasena!=''");
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CONTRASENA_BORRAR_SI_MD5 parte=" + parte);
		}
	}

	private void FORZADO_CONTRASENAS_ACTUALIZAR(SQLiteDatabase bd) {
		// para cada cuenta online, descifra la contraseña guardada y envía
		// su MD5 al servidor web

		double parte = 0;
		Cursor cursor = null;
		try {

			cursor = bd.rawQuery("SELECT _id,compt_user_online,compt_pass_online,contrasena FROM COMPTES", null);
			if ((cursor != null) && cursor.moveToFirst() && (cursor.getCount() > 0)) {
				// para cada cuenta
				while (!cursor.isAfterLast()) {
					try {

						String user_online = cursor.getString(1);
						String pass_online = cursor.getString(2);

						if (user_online != null && pass_online != null && (!pass_online.equals("")) && (!user_online.equals(""))) {

							Log.d(TAG, "Actualizo contrase\ufffda usuario " + user_online);
							parte = 1;
							try {
								String pass = SimpleCrypto.decrypt("CHANGE_ME_AES_KEY", pass_online);
								parte = 2;
								pass = Mis_funciones.MD5(pass);

								HttpClient httpclient = Mis_funciones.createHttpClient();

								// INICIO CONEXION CON SERVIDOR WEB PARA SABER SI
								// LA CONTRASEÑA ES CORRECTA
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
								StrictMode.setThreadPolicy(policy);
								parte = 3;
								HttpPost httppost = new HttpPost("https://www.app-server.example/PHPs/MoneyMe/Selects/test_password.php");

								httppost.setHeader("Authorization", Mis_funciones.getCredentials());

								// Datos enviados por POST
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
								nameValuePairs.add(new BasicNameValuePair("frase_clau", "CHANGE_ME_FRASE_CLAU"));
								nameValuePairs.add(new BasicNameValuePair("clau", pass));
								nameValuePairs.add(new BasicNameValuePair("version", "1"));
								nameValuePairs.add(new BasicNameValuePair("email", user_online));
								parte = 4;
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

								HttpResponse response = httpclient.execute(httppost);

								String resultado = Mis_funciones.UTF8_TO_STRING_CCP(response.getEntity());
								if (httpclient instanceof Closeable) ((Closeable) httpclient).close();

								Log.d(TAG, "RESULTADO cambio password=" + resultado);
							}
							catch (Exception e) {
								Log.e(TAG, "FORZADO_CONTRASENAS_ACTUALIZAR parte=" + parte);
							}

						}// fin del if contraseña no vacía
					}
					catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "FORZADO ", null);

					}
					cursor.moveToNext();
				} // end while
			}// end cursor!=null

			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "FORZADO_CONTRASENAS_ACTUALIZAR parte=" + parte);
			if (cursor != null)
				cursor.close();
		}

	}

	private void Version_94_QUITAR_TODOS_LOS_AUTOINCREMENTS(SQLiteDatabase bd) {

		String query = "";
		try {
			Log.d(TAG, "Aplicando actualización 94");

			String crear_tabla_cuentas = "CREATE TABLE IF NOT EXISTS COMPTES (_id VARCHAR(50) PRIMARY KEY,nombre VARCHAR(30) NOT NULL,contrasena VARCHAR(100),moneda VARCHAR(10),posicion_moneda INTEGER DEFAULT 0,formato_fecha VARCHAR(30),compt_cant_decimales INTEGER DEFAULT 1,compt_dia_mes_start INTEGER DEFAULT 1,compt_tipo_orden INTEGER DEFAULT 0,compt_tipo_compte INTEGER DEFAULT 0 NOT NULL,compt_user_online VARCHAR(100),compt_pass_online VARCHAR(100),sync_mod INTEGER DEFAULT 0 NOT NULL,compt_sec_widget INTEGER DEFAULT 1,compt_sec_select INTEGER DEFAULT 1,compt_sec_saldo_fin INTEGER DEFAULT 1,last_mod DATETIME)";
			RECREAR_TABLA(bd, "COMPTES", crear_tabla_cuentas);

			String crear_tabla_categorias = "CREATE TABLE IF NOT EXISTS CATEGORIES (_id VARCHAR(50) PRIMARY KEY,nombre_cat VARCHAR(50) NOT NULL,icono_cat VARCHAR(100),tipo_categoria INTEGER,cat_tipo_datos INTEGER DEFAULT 0,baja INTEGER DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,counter_sels INTEGER DEFAULT 0 NOT NULL,cat_tipo INTEGER DEFAULT 0 NOT NULL,cat_grupo_pertenece VARCHAR(50) DEFAULT '-1' NOT NULL,cat_grupo_nombre VARCHAR(50),cat_nivell_grup INTEGER DEFAULT 0,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "CATEGORIES", crear_tabla_categorias);

			String crear_tabla_movimientos = "CREATE TABLE IF NOT EXISTS MOVIMENTS (_id VARCHAR(50) PRIMARY KEY, mov_nombre VARCHAR(50),mov_cantidad DOUBLE DEFAULT 0 NOT NULL,mov_categoria VARCHAR(50) NOT NULL,mov_tipo_mov INTEGER DEFAULT 0 NOT NULL,mov_id_forma_pago VARCHAR(50) DEFAULT '0' NOT NULL,mov_fecha DATE NOT NULL,mov_fecha_creacion DATETIME,mov_notas VARCHAR(100),mov_tiene_foto_perso INTEGER DEFAULT 0 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,mov_id_repeticion VARCHAR(50) DEFAULT '-1',mov_repeticion_hecha INTEGER DEFAULT 0 NOT NULL,mov_enlazado_con VARCHAR(50) DEFAULT '-1',mov_trans_cuenta_ori_dest VARCHAR(50),mov_gasofa_volum DOUBLE,mov_gasofa_mileage DOUBLE,mov_gasofa_coste_litro DOUBLE,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "MOVIMENTS", crear_tabla_movimientos);

			String crear_tabla_opciones = "CREATE TABLE IF NOT EXISTS OPCIONS (_id VARCHAR(50) PRIMARY KEY,op_tipus VARCHAR(20),op_dato1_str VARCHAR(400),op_dato1_real DOUBLE DEFAULT 0,op_dato2_str VARCHAR(100),op_dato2_real DOUBLE DEFAULT 0,op_fecha_hora DATETIME,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "OPCIONS", crear_tabla_opciones);

			String crear_tabla_repeticiones = "CREATE TABLE IF NOT EXISTS REPETICIONES (_id VARCHAR(50) PRIMARY KEY,rep_tipo INTEGER DEFAULT 0 NOT NULL,rep_valor DOUBLE NOT NULL,rep_periodo INTEGER,rep_proxima_rep DATE NOT NULL,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "REPETICIONES", crear_tabla_repeticiones);

			String crear_tabla_deudas = "CREATE TABLE IF NOT EXISTS DEUDAS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL, de_categoria VARCHAR(50) NOT NULL,de_tipo INTEGER NOT NULL,de_estado INTEGER DEFAULT 0 NOT NULL,de_fecha DATETIME NOT NULL,de_deutor VARCHAR(100) NOT NULL, de_cantidad DOUBLE DEFAULT 0 NOT NULL,de_prioridad INTEGER DEFAULT 5,de_fecha_expiracion DATETIME,de_notas VARCHAR(200),de_notificar INTEGER DEFAULT 0,de_notificados VARCHAR(20),de_cantidad_pagada DOUBLE DEFAULT 0 NOT NULL,de_id_repeticion VARCHAR(50) DEFAULT '-1' NOT NULL,de_repeticion_hecha INTEGER DEFAULT 0 NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "DEUDAS", crear_tabla_deudas);

			String crear_tabla_ficheros = "CREATE TABLE IF NOT EXISTS FICHEROS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,file_id_item VARCHAR(50) NOT NULL, file_tipo INTEGER NOT NULL,file_nombre VARCHAR(200) NOT NULL,file_extension VARCHAR(10), file_tamano DOUBLE DEFAULT 0 NOT NULL,file_fecha_creacion DATETIME NOT NULL,file_subido INTEGER DEFAULT 0 NOT NULL,file_fecha_intento_up DATETIME,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "FICHEROS", crear_tabla_ficheros);

			String crear_tabla_presupuestos = "CREATE TABLE IF NOT EXISTS PRESUPUESTOS (_id VARCHAR(50) PRIMARY KEY,pres_nombre VARCHAR(100) NOT NULL,pres_maximo DOUBLE NOT NULL,pres_tipo INTEGER NOT NULL,pres_avisar INTEGER DEFAULT 0 NOT NULL,pres_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,id_cuenta VARCHAR(50) NOT NULL,pres_text_filtro_cat VARCHAR(200),pres_text_filtro_cuentas VARCHAR(100),pres_se_acumula INTEGER DEFAULT 0,pres_fecha_ini_acumula DATE,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "PRESUPUESTOS", crear_tabla_presupuestos);

			String crear_tabla_rel_pres_filtr_cu = "CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CUENTAS (_id VARCHAR(50) PRIMARY KEY,id_filtr_cu_presupuesto VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50) NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "REL_PRES_FILTR_CUENTAS", crear_tabla_rel_pres_filtr_cu);

			String crear_tabla_rel_pres_filtr_cat = "CREATE TABLE IF NOT EXISTS REL_PRES_FILTR_CATEGORIAS (_id VARCHAR(50) PRIMARY KEY,id_filtr_cat_presupuesto VARCHAR(50) NOT NULL,id_filtr_cat_categoria VARCHAR(50) NOT NULL,id_cuenta VARCHAR(50),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "REL_PRES_FILTR_CATEGORIAS", crear_tabla_rel_pres_filtr_cat);

			String create_de_pag = "CREATE TABLE IF NOT EXISTS DEUDA_PAGOS (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),de_pag_fecha DATETIME NOT NULL, de_pag_cantidad DOUBLE DEFAULT 0 NOT NULL,id_deuda VARCHAR(50) NOT NULL,de_pag_nombre VARCHAR(30),sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "DEUDA_PAGOS", create_de_pag);

			String table_coupons_create = "CREATE TABLE IF NOT EXISTS CUPONES (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50) NOT NULL,cup_fabricante VARCHAR(100) NOT NULL,cup_fecha_expiracion DATE,cup_tipo_valor VARCHAR(10) NOT NULL,cup_valor DOUBLE DEFAULT 0 NOT NULL,cup_info_adicional VARCHAR(100),cup_cantidad INTEGER DEFAULT 1 NOT NULL,cup_tiene_foto INTEGER DEFAULT 0 NOT NULL,cup_avisar INTEGER DEFAULT 0 NOT NULL,cup_notificados VARCHAR(10),cup_categoria VARCHAR(50) NOT NULL,cup_estado INTEGER DEFAULT 0 NOT NULL,sync_mod INTEGER DEFAULT 0 NOT NULL,last_mod DATETIME)";
			RECREAR_TABLA(bd, "CUPONES", table_coupons_create);

			String crear_tabla_errores = "CREATE TABLE IF NOT EXISTS ERRORES (_id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),err_visto INTEGER DEFAULT 0 NOT NULL,err_fecha DATETIME,err_tipo VARCHAR(20),err_descripcion VARCHAR(500),sync_mod INTEGER DEFAULT 0 NOT NULL)";
			RECREAR_TABLA(bd, "ERRORES", crear_tabla_errores);

			String crear_tabla_subir = "CREATE TABLE IF NOT EXISTS A_SUBIR ( _id VARCHAR(50) PRIMARY KEY,id_cuenta VARCHAR(50),sub_taula VARCHAR(40),sub_id_subir VARCHAR(50),sub_accion VARCHAR(50) NOT NULL)";
			RECREAR_TABLA(bd, "A_SUBIR", crear_tabla_subir);

			CODIFICIAR_TODAS_LAS_TABLAS(bd, contexto_database);

			// BORRAMOS LA CATEGORIA CON _id -2
			String file_del_del = "DELETE FROM CATEGORIES WHERE _id='-2'";
			bd.execSQL(file_del_del);
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "Version_94_QUITAR_TODOS_LOS_AUTOINCREMENTS=" + query);
		}
	}


	///////////////VARIABLES	
	/**
	 * Locale.US keeps the digits ASCII, so stored dates compare correctly as text in SQL.
	 */
	
	
	//////FUNCIONES
	
	//sustituye por un codigo generado los _id de menos de 10 caracteres de todas las tablas
	private boolean CODIFICIAR_TODAS_LAS_TABLAS(SQLiteDatabase bd, Context context) {
		String id_cuenta="";
		Cursor cursor=null;
		
		try{
			String id_mov;
			
			// Ids shorter than 10 characters get a fresh code, generated once per row. COMPTES,
			// CATEGORIES, DEUDAS, MOVIMENTS, PRESUPUESTOS and REPETICIONES go through
			// ACTUALIZAR_ID_A_TODOS rather than a plain UPDATE of their own table.
			cursor=bd.rawQuery("SELECT _id FROM COMPTES WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				while (!cursor.isAfterLast()) {
					id_cuenta=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"COMPTES",id_cuenta,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
								
			cursor=bd.rawQuery("SELECT _id FROM CATEGORIES WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {	
				while (!cursor.isAfterLast()) {
					String id_categoria=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"CATEGORIES",id_categoria,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
			
			CODIFICAR_SIMPLE_TABLA(bd,"CUPONES");
			
			cursor=bd.rawQuery("SELECT _id FROM DEUDAS WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				while (!cursor.isAfterLast()) {
					String id_deuda=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"DEUDAS",id_deuda,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
			
			CODIFICAR_SIMPLE_TABLA(bd,"DEUDA_PAGOS");
																	
			CODIFICAR_SIMPLE_TABLA(bd,"ERRORES");
					
			CODIFICAR_SIMPLE_TABLA(bd,"FICHEROS");
			
			cursor=bd.rawQuery("SELECT _id FROM MOVIMENTS WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		 
				while (!cursor.isAfterLast()) {
					id_mov=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"MOVIMENTS",id_mov,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
						
			CODIFICAR_SIMPLE_TABLA(bd,"OPCIONS");
			
			CODIFICAR_SIMPLE_TABLA(bd,"REL_PRES_FILTR_CUENTAS");
			CODIFICAR_SIMPLE_TABLA(bd,"REL_PRES_FILTR_CATEGORIAS");
			
			cursor=bd.rawQuery("SELECT _id FROM PRESUPUESTOS WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		 
				while (!cursor.isAfterLast()) {
					id_mov=cursor.getString(0);					
					ACTUALIZAR_ID_A_TODOS(bd,"PRESUPUESTOS",id_mov,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
					
			cursor=bd.rawQuery("SELECT _id FROM REPETICIONES WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		 
				while (!cursor.isAfterLast()) {
					id_mov=cursor.getString(0);
					
					ACTUALIZAR_ID_A_TODOS(bd,"REPETICIONES",id_mov,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
			if (cursor!=null) cursor.close();
			
			return true; 
		}catch (Exception e) {
			if (cursor!=null) cursor.close();
			Mis_funciones.Enviar_error(e, TAG, "CODIFICIAR_TODAS_LAS_TABLAS");
			return false;
		}
	}
	
	/**
	 * Only this table's own _id column is rewritten; no other table is touched. taula is joined
	 * into the SQL text unescaped, so it must be a table name.
	 */
	private void CODIFICAR_SIMPLE_TABLA(SQLiteDatabase bd, String taula) {
		Cursor cursor=null;
		try{
			cursor=bd.rawQuery("SELECT _id FROM "+taula+" WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				while (!cursor.isAfterLast()) {
					
					String id=cursor.getString(0);
					bd.execSQL("UPDATE "+taula+" SET _id=? WHERE _id=?", new Object[]{Mis_funciones.GENERAR_CODIGO(), id});
				    cursor.moveToNext();
				}
			} 
		}catch (Exception e) {
			if (cursor!=null) cursor.close();
			Mis_funciones.Enviar_error(e, TAG, "CODIFICAR_SIMPLE_TABLA");				
		}
	}
	
	/////////////// RELACIONADO CON EL TEMA DE COMPROBAR LAS COLUMNAS
	private boolean RECREAR_TABLA(SQLiteDatabase bd, String taula, String query_insert){
		//copia la tabla a TEMP_TAULA, la borra, la vuelve a crear con query_insert y vuelve a introducir todos los datos

		boolean correcto=false;		
		String query="";
		String columnas_menos="";
		
		try{									
			Log.d(TAG,"Recreando "+taula);
			String columnas=DEVOLVER_TODAS_LAS_COLUMNAS(bd,taula);				
						
			bd.execSQL("DROP TABLE IF EXISTS TEMP_TAULA");				
			query="CREATE TABLE TEMP_TAULA("+columnas+")";				
			bd.execSQL(query);
			
			// The copy goes through TEMP_TAULA because the table is dropped and rebuilt from
			// query_insert. TEMP_TAULA is created with bare column names and no types, so it only
			// has to hold the values.
			query="INSERT INTO TEMP_TAULA SELECT "+columnas+" FROM "+taula;							
			bd.execSQL(query);

			
			query="DROP TABLE "+taula;				
			bd.execSQL(query);
			
			bd.execSQL(query_insert);	
			
			columnas_menos=COLUMNAS_ASEGURARSE_NOMBRE_CORRECTO(columnas);
			// The target columns come from the same list in the same order, with per-table account
			// columns renamed to id_cuenta. The positional INSERT ... SELECT relies on that order
			// to line each value up with its column.
			query="INSERT INTO "+taula+" ("+columnas_menos+") SELECT "+columnas+" FROM TEMP_TAULA";
			bd.execSQL(query);
			
			query="DROP TABLE TEMP_TAULA";
			bd.execSQL(query);	
					
			correcto=true;					
		}catch (Exception e){					
			if (taula.equals("PRESUPUESTOS")==false){
				Mis_funciones.Enviar_error(e, TAG, "RECREAR TABLA taula="+taula+" query="+query);
				correcto =false;
			}else{//PRESUPUESTOS se vuelve a crear vacia
				bd.execSQL("DROP TABLE PRESUPUESTOS");
				bd.execSQL("CREATE TABLE IF NOT EXISTS PRESUPUESTOS (_id VARCHAR(50) PRIMARY KEY,"+
						"pres_nombre VARCHAR(100) NOT NULL,"+
						"pres_maximo DOUBLE NOT NULL,"+
						"pres_tipo INTEGER NOT NULL,"+
						"pres_avisar INTEGER DEFAULT 0 NOT NULL,"+
						"pres_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,"+
						"id_cuenta VARCHAR(50) NOT NULL,"+
						"pres_text_filtro_cat VARCHAR(200),"+
						"pres_text_filtro_cuentas VARCHAR(100),"+
						"pres_se_acumula INTEGER DEFAULT 0,"+
						"pres_fecha_ini_acumula DATE,"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL,"+
						"last_mod DATETIME)");
			}				 
		}
		return correcto;
	}
	
	
	private String DEVOLVER_TODAS_LAS_COLUMNAS(SQLiteDatabase bd, String tabla){
		String columnas="";
		String[] colNames;
		Cursor cursor;
		
		try{
			// LIMIT 1 is enough, because the cursor reports column names even when the table has
			// no rows.
			String query="SELECT * FROM "+tabla+" LIMIT 1";
			cursor=bd.rawQuery(query, null);	
			colNames = cursor.getColumnNames();
			 if (cursor!=null)cursor.close();
			for (int i=0;i<colNames.length;i++){
				// The first column is always kept, even if its name is in the skip list below.
				if (i==0) columnas=colNames[i];
				else {
					
					if (colNames[i].equals("compt_sync_id")==true){
						//no la añado
					}else if (colNames[i].equals("comp_fecha_mod")==true){
						//no la añado
					}else if (colNames[i].equals("mov_foto_uri")==true){
						//no la añado
					}else if (colNames[i].equals("mov_foto_subida")==true){
						//no la añado					
					}else if (colNames[i].equals("file_uri")==true){
						//no la añado
					}else if (colNames[i].equals("mov_forma_pago")==true){
						//no la añado
					}else if (colNames[i].equals("compt_forma_pago_def")==true){
						//no la añado
					}else if (colNames[i].equals("mov_foto")==true){
						//no la añado
					}else{
						//los id
						if (colNames[i].equals("pres_id_cuenta")==true) colNames[i]="id_cuenta";
						columnas=columnas+","+colNames[i];
					}	
					
				}
			}
			
		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Check_column_exists ",null);
		}
		return columnas;
	}
	
	private String COLUMNAS_ASEGURARSE_NOMBRE_CORRECTO(String columnas) {
		
		try{
			String[] temp;
			String nueva_columna="";
			// A positive limit keeps trailing empty pieces, so the count and order of the names
			// are preserved.
			temp=columnas.split(",",5000);
			for (int i=0;i<temp.length;i++){
				if (temp[i].equals("mov_id_cuenta")==true || temp[i].equals("op_id_cuenta")==true 
						|| temp[i].equals("de_id_cuenta")==true || temp[i].equals("file_id_cuenta")==true
						|| temp[i].equals("pres_id_cuenta")==true 
						|| temp[i].equals("id_filtr_cu_cuenta")==true || temp[i].equals("cup_id_cuenta")==true) temp[i]="id_cuenta";
				
				if (nueva_columna.equals("")) nueva_columna=temp[i];
				else nueva_columna=nueva_columna+","+temp[i];
			}
			return nueva_columna;
		}catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "COLUMNAS_ASEGURARSE_NOMBRE_CORRECTO");
		}
		// An empty string here makes the reinsert statement fail, which sends RECREAR_TABLA to its
		// catch.
		return "";		
	}
	
	private void COMPROBAR_COLUMNAS(SQLiteDatabase bd) {
		
		try{
			Log.d(TAG,"Comprobando columnas");			
			
			Log.d(TAG,"Fin comprobando columnas");
		}catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "COMPROBAR_COLUMNAS");
		}
	}
	
	private void VERSION_73_ACTUALIZAR_SUS_GRUPOS(SQLiteDatabase bd){
		String query="";
		try{
			// Ids that already start with '-' are excluded, so a category is never given a doubly
			// prefixed group. Id abc gets group -abc.
			query="SELECT _id FROM CATEGORIES WHERE cat_grupo_pertenece='-1' AND _id NOT LIKE '-%'";
			Cursor cursor=bd.rawQuery(query, null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
				while (cursor.isAfterLast()==false) {
					String id=cursor.getString(0);
					query="UPDATE CATEGORIES SET cat_grupo_pertenece='-'||?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
					bd.execSQL(query, new Object[]{id, id});
					cursor.moveToNext();
				}
			}
			if (cursor!=null)cursor.close();
		}catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "Act 73 QUERY="+query);
		}
	}
	
	///////////////FUNCIONES SECUNDARIAS
	public Cursor CAMPOS_AUXILIARES_Mas_usados(String id_cuenta, String ids_especificos, String tipo) {
								
		String query="";
		Cursor cursor=null;
		try{
			Calendar fecha_2_meses_ant=Calendar.getInstance();
			fecha_2_meses_ant.add(Calendar.MONTH, -2);
			
			SQLiteDatabase bd=ABRIR_BD("LECTURA");			
			query="SELECT aux_valor,aux_categoria,aux_otros,COUNT(_id)"				
			+" FROM CAMPOS_AUXILIARES WHERE id_cuenta=?";
			List<String> args=new ArrayList<String>();
			args.add(id_cuenta);
				
			
			if (ids_especificos.equals("")==false){
				query=query+" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_especificos, "_id");
			}
			
			if (tipo.equals("")==false){
				query=query+" AND aux_tipo=?";
				args.add(tipo);
			}
			
			// The cutoff has a date only, while aux_fecha holds date and time. The date-only text
			// sorts before any time on that day, so the whole cutoff day is included.
			query=query+" AND aux_fecha>='"+formatter.format(fecha_2_meses_ant.getTime())+"'";
			
			query=query+" GROUP BY aux_valor,aux_categoria,aux_otros";
			
			// Column 4 is COUNT(_id), so the most used combinations come first.
			query=query+" ORDER BY 4 DESC";
			
			cursor= bd.rawQuery(query, args.toArray(new String[0]));	
			
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "CAMPOS_AUXILIARES_Obtener query="+query);	
		}
		// The returned cursor stays open and the caller closes it. The result is null if building
		// or running the query failed.
		return cursor;
	}
	
	public String CAMPOS_AUXILIARES_Insertar(String id_cuenta, String[] datos, Calendar fecha) {
		String nuevoId="";
		try{
					
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			ContentValues values = new ContentValues();
			nuevoId = Mis_funciones.GENERAR_CODIGO(); 			
			values.put("_id", nuevoId);				
			values.put("id_cuenta", id_cuenta);
			// datos must hold at least four entries, in the order type, value, category, other.
			values.put("aux_tipo", datos[0]);
			values.put("aux_fecha", formatter_hora.format(fecha.getTime()));
			values.put("aux_valor", datos[1]);			
			values.put("aux_categoria", datos[2]);
			values.put("aux_otros", datos[3]);
								
			bd.insert("CAMPOS_AUXILIARES", null, values);
			
			//se borran los registros de hace mas de 2 meses
			Calendar fecha_ant_2_meses=Calendar.getInstance();
			fecha_ant_2_meses.add(Calendar.MONTH, -2);
			bd.execSQL("DELETE FROM CAMPOS_AUXILIARES WHERE aux_fecha<'"+formatter_hora.format(fecha_ant_2_meses.getTime())+"'");							

		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CAMPOS_AUXILIARES_Insertar");
			nuevoId="";
		} 		
		// The return is an empty string on failure, otherwise the new row's generated id.
		return nuevoId;
	}
	
	public boolean LISTA_COMPRAS_VALORES_Mover_valor(String id_cuenta, String id_lista, String drag_id_origen, int posicion_a_poner) {		
		
		//la posicion pedida se limita entre 1 y el numero de valores de la lista
		String query="";

		try{   
			boolean correcto=true;
			int posicion_max=0;
			int posicion_actual=0;
			Cursor cursor_aux=null;
			
			//NUMERO DE VALORES DE LA LISTA				
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			// COUNT returns a single row even when the list is empty, so the count is what bounds
			// the target.
			cursor_aux=bd.rawQuery("SELECT COUNT(lista_val_posicio) FROM LISTA_VALORES WHERE id_cuenta=? AND lista_id=?",new String[]{id_cuenta, id_lista});
			if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
				posicion_max=cursor_aux.getInt(0);
				if (posicion_a_poner>posicion_max) {					
					posicion_a_poner=posicion_max;	
					Log.d(TAG,"PONDRE POSICION "+posicion_a_poner+" posicion_max ="+posicion_max);
				}
			}else {
				posicion_a_poner=1;
				
			}			
			// A count of 0 clamps the target to 0, so this raises it back to the lowest valid
			// position.
			if (posicion_a_poner<1) posicion_a_poner=1;			
							
			cursor_aux=bd.rawQuery("SELECT lista_val_posicio FROM LISTA_VALORES WHERE _id=?",new String[]{drag_id_origen});
			if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
				posicion_actual=cursor_aux.getInt(0);
			}
			if (cursor_aux!=null)cursor_aux.close();
			
			
			bd=ABRIR_BD("ESCRITURA");				
			Log.d(TAG,"PONDRE POSICION "+posicion_a_poner+" posicion_act ="+posicion_actual);
			// With the position clamped, moving later shifts the items in (actual, target] up one
			// place, and the moved item then takes the target. With actual 2 and target 5,
			// positions 3–5 become 2–4 and the item gets 5.
			if (posicion_actual<posicion_a_poner){
				//SE MUEVE A UNA POSICION POSTERIOR
				
				query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio-1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
				+" WHERE id_cuenta=? AND lista_id=? AND lista_val_posicio<="+Integer.toString(posicion_a_poner)+" AND lista_val_posicio>"+Integer.toString(posicion_actual);
				bd.execSQL(query, new Object[]{id_cuenta, id_lista});	
				
				if (posicion_actual==posicion_a_poner){
					query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio+1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+
					" WHERE id_cuenta=? AND lista_id=? AND lista_val_posicio>="+Integer.toString(posicion_a_poner);
					bd.execSQL(query, new Object[]{id_cuenta, id_lista});
				}				
			}else{				
				
				// Moving earlier or staying put first closes the gap above the old position, then
				// opens a slot at the target. With actual 5 and target 2, positions 2–4 become 3–5
				// and the item gets 2. When actual equals target, the moved item is itself raised
				// by one and then reset, so nothing changes.
				query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio-1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
				+" WHERE id_cuenta=? AND lista_id=?  AND lista_val_posicio>"+Integer.toString(posicion_actual);
				bd.execSQL(query, new Object[]{id_cuenta, id_lista});
				
				query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio+1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
				+" WHERE id_cuenta=? AND lista_id=? AND lista_val_posicio>="+Integer.toString(posicion_a_poner);
				bd.execSQL(query, new Object[]{id_cuenta, id_lista});
			}
			
			query="UPDATE LISTA_VALORES SET lista_val_posicio="+Integer.toString(posicion_a_poner)+","+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+
			" WHERE _id=?";		
			bd.execSQL(query, new Object[]{drag_id_origen});			
			
			return correcto;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "LISTA_COMPRAS_VALORES_Mover_valor query="+query);
			return false;
		}		
	}
	
	public Cursor LISTA_VALORES_Obtener(String id_cuenta, String id_lista, String ids_filtro_valores) {		
		
		Cursor cursor=null;
		String query="";
		
		
		try{   
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			
			query="SELECT v.*,c.icono_cat ";
			
			// The comma join drops any value whose lista_val_categoria has no row in CATEGORIES.
			query=query+" FROM LISTA_VALORES v,CATEGORIES c WHERE v.id_cuenta=?";
			List<String> args=new ArrayList<String>();
			args.add(id_cuenta);
			query=query+" AND v.lista_val_categoria=c._id";	
						
			if (ids_filtro_valores.equals("")==false){					
				query=query+" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_filtro_valores,"v._id");					
			}
			
			// An empty id_lista leaves out the list filter, returning values from every list of
			// the account.
			if (id_lista.equals("")==false){
				query=query+" AND v.lista_id=?";
				args.add(id_lista);
			}
			query=query+" ORDER BY v.lista_val_posicio,v.lista_val_nombre";						
			cursor = bd.rawQuery(query, args.toArray(new String[0]));
		
		}catch (Exception e){					
			Mis_funciones.Enviar_error(e, TAG, "LISTA_VALORES_Obtener query="+query);
		}
		return cursor;
	}

    /**
     * Each method catches its own exceptions, reports them through Enviar_error and returns "", false,
     * null or 0 instead of throwing.
     */
	/**
	 * Dates are compared as yyyy-MM-dd text, so the order of the strings is also the order of the
	 * dates. Locale.US keeps the digits ASCII on every device locale.
	 */
	
    //################################ LISTA_VALORES   ################################
	public String LISTA_VALORES_Insertar(String id_cuenta, String id_lista, String[] dades){
		String id_lista_val = "";
		
		try{
			// Decimal commas become dots and blank amounts become "0" before storing. Slots 4, 6,
			// 8 and 12 must not be null here, or the exception path returns "".
			dades[4] = dades[4].replace(",", "."); //Cantidad
            if (dades[4].trim().equals("")) dades[4]="0";

            dades[6] = dades[6].replace(",", "."); //Precio unitario
            if (dades[6].trim().equals("")) dades[6]="0";
            
            dades[8] = dades[8].replace(",", "."); //Descuento
            if (dades[8].trim().equals("")) dades[8]="0";
                        
            dades[12] = dades[12].replace(",", "."); //Cantidad hecha
            if (dades[12].trim().equals("")) dades[12]="0";
            
            if (dades[7]==null||dades[7].equals("")) dades[7] ="1";
            
            SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
            ContentValues valores = new ContentValues();

            id_lista_val = Mis_funciones.GENERAR_CODIGO();
            valores.put("_id", id_lista_val); 
            valores.put("lista_id",id_lista);
            valores.put("id_cuenta",id_cuenta);
            valores.put("lista_val_nombre", dades[0]);
            valores.put("lista_val_categoria", dades[1]);
            valores.put("lista_val_estado", dades[2]);
            valores.put("lista_val_cantidad_tipo", dades[3]);
            valores.put("lista_val_cantidad", dades[4]);
            valores.put("lista_val_unidades", dades[5]);
            valores.put("lista_val_precio_u", dades[6]);
            valores.put("lista_val_posicio", dades[7]);
            valores.put("lista_val_descuento", dades[8]);
            valores.put("lista_val_tipo_descu", dades[9]);
            valores.put("lista_val_notas", dades[10]);
            valores.put("lista_val_estado_anotado", dades[11]);
            valores.put("lista_val_cant_hecha", dades[12]);
            valores.put("sync_mod", "0");

            //ACTUALITZO LES POSICIONS VIEJES
            String query = "UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio+1 WHERE lista_id=? AND id_cuenta=?";
            // Existing positions in the list are shifted up by one before the insert, so the new
            // row is not shifted. Its position defaults to "1", so it lands first. For example,
            // items at 1, 2, 3 become 2, 3, 4 and the new one takes 1.
            bd.execSQL(query, new Object[]{id_lista, id_cuenta});
            Log.d(TAG,"REALIZO UPDATE y ahora insercion de "+dades[0]);
            bd.insert("LISTA_VALORES", null, valores);       
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_VALORES_Insertar");
			id_lista_val = "";
		}
		return id_lista_val;
	}

	/**
	 * dades uses the same 13-slot layout as LISTA_VALORES_Insertar.
	 */
	public String LISTA_VALORES_Modificar(String id_cuenta,String[] dades, String id_valores_mod ){
		try{
			// A blank numeric field is turned into "0" before the emptiness checks below. Such a
			// field is therefore written as zero instead of being left unchanged.
			if (dades[4]!=null){
                dades[4] = dades[4].replace(",", "."); //Cantidad
                if (dades[4].trim().equals("")) dades[4]="0";
            }
			if (dades[6]!=null){
                dades[6] = dades[6].replace(",", "."); //Precio unitario
                if (dades[6].trim().equals("")) dades[6]="0";
            }
            if (dades[8]!=null){
                dades[8] = dades[8].replace(",", "."); //Descuento
                if (dades[8].trim().equals("")) dades[8]="0";
            }
            if (dades[12]!=null){
                dades[12] = dades[12].replace(",", "."); //Cantidad hecha
                if (dades[12].trim().equals("")) dades[12]="0";
            }
			
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores = new ContentValues();

            // Null fields, and empty ones other than units and notes, are skipped, so only the
            // supplied columns change. A cleared unit or note is saved as "".
            if (dades[0]!=null&&!dades[0].equals("")) valores.put("lista_val_nombre", dades[0]);
            if (dades[1]!=null&&!dades[1].equals("")) valores.put("lista_val_categoria", dades[1]);
            if (dades[2]!=null&&!dades[2].equals("")) valores.put("lista_val_estado", dades[2]);
            if (dades[3]!=null&&!dades[3].equals("")) valores.put("lista_val_cantidad_tipo", dades[3]);
            if (dades[4]!=null&&!dades[4].equals("")) valores.put("lista_val_cantidad", dades[4]);
            if (dades[5]!=null) valores.put("lista_val_unidades", dades[5]);

            if (dades[6]!=null&&!dades[6].equals("")) valores.put("lista_val_precio_u", dades[6]);
            if (dades[7]!=null&&!dades[7].equals("")) valores.put("lista_val_posicio", dades[7]);
            if (dades[8]!=null&&!dades[8].equals("")) valores.put("lista_val_descuento", dades[8]);
            if (dades[9]!=null&&!dades[9].equals("")) valores.put("lista_val_tipo_descu", dades[9]);
            if (dades[10]!=null) valores.put("lista_val_notas", dades[10]);
            if (dades[11]!=null&&!dades[11].equals("")) valores.put("lista_val_estado_anotado", dades[11]);
            if (dades[12]!=null&&!dades[12].equals("")) valores.put("lista_val_cant_hecha", dades[12]);

            if (id_cuenta!=null&&!id_cuenta.equals("")) valores.put("id_cuenta",id_cuenta);
            valores.put("sync_mod", "0");
            valores.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
            
			// The id is returned even when no row has that _id. Only an exception gives "".
			bd.update("LISTA_VALORES", valores, "_id=?", new String[]{id_valores_mod});
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_VALORES_Modificar");
			id_valores_mod="";
		}
		return id_valores_mod;
	}

	public boolean LISTA_VALORES_Eliminar(String id_lista_valor, String id_lista, String id_cuenta){
		boolean correcto=false;
		String query="";
		int posicion_donde_estaba=666;
		Cursor cursor_aux=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			// The old position must be read before the delete, because afterwards the row is gone.
			query="SELECT lista_val_posicio FROM LISTA_VALORES WHERE _id=? AND id_cuenta=?";
			cursor_aux = bd.rawQuery(query, new String[]{id_lista_valor, id_cuenta});
			if (cursor_aux!=null && cursor_aux.moveToFirst()){
				if (cursor_aux.getCount() > 0){
					posicion_donde_estaba=cursor_aux.getInt(0);
				}
			}
			if (cursor_aux!=null) cursor_aux.close();

			bd = ABRIR_BD("ESCRITURA");
			//ACTUALITZO LES POSICIONS VIEJES
			query = "UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio-1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
					+" WHERE lista_id=? AND id_cuenta=? AND lista_val_posicio>"+posicion_donde_estaba;
			// Only rows above the removed position move down, which keeps positions contiguous.
			// For example, deleting position 2 of 1..4 turns 3 and 4 into 2 and 3. If the row was
			// not found, the initial value is kept and only positions greater than it shift.
			bd.execSQL(query, new Object[]{id_lista, id_cuenta});

			query="DELETE FROM LISTA_VALORES WHERE _id=? AND id_cuenta=?";
			bd.execSQL(query, new Object[]{id_lista_valor, id_cuenta});

			A_SUBIR_INSERTAR("LISTA_VALORES", id_lista_valor, "ELIMINAR",id_cuenta);
			
			correcto=true;
        }catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_VALORES_Eliminar query="+query);
		}
		return correcto;
	}

	
	//################################  LISTA_COMPRAS  ################################

	//Obtiene todas los LISTAS DE COMPRAS
	public Cursor LISTA_COMPRAS_Obtener(String id_cuenta, String ids_listas){
		String query="";
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			
        	query="SELECT * FROM LISTA_COMPRAS WHERE id_cuenta=?";
        	// An empty ids_listas means no filter on the lists. The caller owns the returned
        	// cursor, which is null on error.
        	if (!ids_listas.equals("")) query+=" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_listas, "_id");
        	// Higher priority comes first, and ties are ordered by name.
        	query+=" ORDER BY " + "lista_prioridad" + " DESC,"+"lista_nombre";
        	cursor = bd.rawQuery(query, new String[]{id_cuenta});
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Obtener_todas query="+query);		
		}
		return cursor;
	}

	public String LISTA_COMPRAS_Insertar(String id_cuenta, String[] dades){
		String id_lista="";

		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
            ContentValues valores = new ContentValues();
			
			id_lista = Mis_funciones.GENERAR_CODIGO();
			valores.put("_id", id_lista); 
			valores.put("id_cuenta",id_cuenta);
			valores.put("lista_nombre", dades[0]);
			valores.put("lista_prioridad", dades[1]);
			valores.put("lista_icono", dades[2]);
			valores.put("lista_notas", dades[3]);
			valores.put("lista_posicio", dades[4]);
			// A null or empty date leaves lista_fecha out of the insert.
			if (dades[5]!=null&&!dades[5].equals(""))valores.put("lista_fecha", dades[5]);
			valores.put("sync_mod", "0");

			bd.insert("LISTA_COMPRAS", null, valores);

		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Insertar");
			id_lista="";
		}
		return id_lista;
	}

	public String LISTA_COMPRAS_Modificar(String id_cuenta,String[] dades, String id_lista_mod){
		String id_lista=id_lista_mod;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores = new ContentValues();
			
			if (dades[0]!=null&&!dades[0].equals("")) valores.put("lista_nombre", dades[0]);
			if (dades[1]!=null&&!dades[1].equals("")) valores.put("lista_prioridad", dades[1]);
			if (dades[2]!=null&&!dades[2].equals("")) valores.put("lista_icono", dades[2]);
			if (dades[3]!=null) valores.put("lista_notas", dades[3]); // "" clears the notes
			if (dades[4]!=null&&!dades[4].equals("")) valores.put("lista_posicio", dades[4]);
			// A null date leaves lista_fecha unchanged.
			if (dades[5]!=null){
				if (!dades[5].equals(""))valores.put("lista_fecha", dades[5]);
				else valores.put("lista_fecha", "NULL");
			}
			if (id_cuenta!=null&&!id_cuenta.equals("")) valores.put("id_cuenta",id_cuenta);
			valores.put("sync_mod", "0");
			valores.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
            
			bd.update("LISTA_COMPRAS", valores, "_id=?", new String[]{id_lista_mod});
	        
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Modificar");
			id_lista="";
		}
		return id_lista;
	}
	
	public int LISTA_COMPRAS_cantidadValores(String id_cuenta, String id_lista){
		String query="";
		int cantidad=0;
		Cursor cursor = null;

		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			// 1=1 lets each optional filter be appended with AND.
			query="SELECT _id FROM LISTA_VALORES WHERE 1=1";
			List<String> args = new ArrayList<String>();

			// An empty account drops the account filter. An empty list id or "-1" counts the
			// values of all lists.
			if (!id_cuenta.equals("")){
				query+=" AND "+"id_cuenta"+"=?";
				args.add(id_cuenta);
			}
			if (!id_lista.equals("-1")&&!id_lista.equals("")){
				query+=" AND "+"lista_id"+"=?";
				args.add(id_lista);
			}

			cursor = bd.rawQuery(query, args.toArray(new String[0]));

			// An empty result makes moveToFirst false, so the count stays 0.
			if (cursor!=null && cursor.moveToFirst()){
				cantidad=cursor.getCount();
			}
			if (cursor!=null) cursor.close();

		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_cantidadValores query="+query);
			cantidad=0;
		}
		return cantidad;
	}

	public boolean LISTA_COMPRAS_Eliminar(String id_lista, String id_cuenta){
		boolean correcto=false;
		String query="";
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			
			query="SELECT "+"_id"+" FROM "+"LISTA_VALORES"+
					" WHERE "+"lista_id"+"=? AND id_cuenta=?";
			cursor = bd.rawQuery(query, new String[]{id_lista, id_cuenta});
			
			String id="";
			if (cursor!=null && cursor.moveToFirst()){
				if(cursor.getCount() > 0){
					// Values are deleted one by one so that each gets its own ELIMINAR entry
					// before the list itself is removed.
					while ( !cursor.isAfterLast() ){
						id = cursor.getString(0);
						bd.execSQL("DELETE FROM "+"LISTA_VALORES"+	" WHERE "+"_id"+"=?", new Object[]{id});
						A_SUBIR_INSERTAR("LISTA_VALORES", id, "ELIMINAR",id_cuenta);

						cursor.moveToNext();
					}
				}
			}
			
			query="DELETE FROM LISTA_COMPRAS WHERE _id=? AND id_cuenta=?";
			bd.execSQL(query, new Object[]{id_lista, id_cuenta});
			A_SUBIR_INSERTAR("LISTA_COMPRAS", id_lista, "ELIMINAR",id_cuenta);
			
			correcto=true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Eliminar query="+query);
		}
		return correcto;
	}

    //################################ PLANTILLAS  ################################
	public boolean PLANTILLAS_Eliminar(String id_plantilla, String id_cuenta){
		boolean correcto=false;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query="DELETE FROM PLANTILLAS WHERE "+"_id"+"=? AND id_cuenta=?";
			bd.execSQL(query, new Object[]{id_plantilla, id_cuenta});
			A_SUBIR_INSERTAR("PLANTILLAS", id_plantilla, "ELIMINAR",id_cuenta);
			
			correcto=true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"PLANTILLAS_Eliminar");			
		}
		return correcto;
	}
	
	public Cursor PLANTILLAS_Obtener_datos(String id_cuenta, String tipo_plantilla, String id_plantilla){
		String query="";
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String[] args;
			// An empty id lists the account's templates of one type by name. Otherwise the single
			// template is looked up by _id alone.
			if (id_plantilla.equals("")){
				query="SELECT * FROM PLANTILLAS WHERE id_cuenta=?"
					+" AND plant_tipo=? ORDER BY "+"plant_nombre";
				args = new String[]{id_cuenta, tipo_plantilla};
			}else{
				query="SELECT * FROM PLANTILLAS WHERE "+"_id"+"=?";
				args = new String[]{id_plantilla};
			}

			cursor = bd.rawQuery(query, args);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"PLANTILLAS_Obtener_datos");
		}
		return cursor;
	}
	
	public String PLANTILLAS_Insertar(String id_cuenta, String[] dades){
		String id_plantilla="";
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores = new ContentValues();
			
			//Si ya existe una plantilla con el mismo nombre y tipo, se sustituye
			String query = "SELECT _id FROM PLANTILLAS WHERE plant_nombre=?"+
					" AND plant_tipo=?";
			// Slot 0 is the type and slot 1 is the name. Only the first template matching both is
			// removed, and the new one always gets a fresh _id.
			Cursor cursor = bd.rawQuery(query, new String[]{dades[1], dades[0]});
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount() > 0){
				String id = cursor.getString(0);
				bd.execSQL("DELETE FROM PLANTILLAS WHERE "+"_id"+"=?", new Object[]{id});
				A_SUBIR_INSERTAR("PLANTILLAS", id, "ELIMINAR",id_cuenta);
			}
			if (cursor!=null) cursor.close();		
			
			id_plantilla = Mis_funciones.GENERAR_CODIGO();
			valores.put("_id", id_plantilla); 
			valores.put("id_cuenta",id_cuenta);
			valores.put("plant_tipo", dades[0]);
			valores.put("plant_nombre", dades[1]);
			valores.put("plant_icono", dades[2]);
			valores.put("plant_datos", dades[3]);
			valores.put("sync_mod", "0");

			bd.insert("PLANTILLAS", null, valores);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"PLANTILLAS_Insertar");
			id_plantilla="";
		}
		return id_plantilla;
	}

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ SALDOS_INICIALES
	//Retorna el saldo a una fecha
	public double SALDOS_INICIALES_obtener_saldo_a_fecha(String origen, Calendar fecha_ini, Calendar fecha_fin
			, String tipo, String id_cuenta, String id_forma_pago){
		// parte records how far the method got and is reported if an error occurs. Any error makes
		// the method return 0.
		double saldo_ini=0, saldo_fin=0,gastos=0,ingresos=0;
		double parte=1;

		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			parte=1.1;

			if (fecha_fin==null) {
				fecha_fin = Calendar.getInstance();
				fecha_fin.setTime(fecha_ini.getTime());
			}

			// For INICIAL the end moves back one day, so the balance is the one at the start of
			// that day. For example, day 74 of a year sums days 1 to 73.
			if (tipo.equals("INICIAL")) fecha_fin.add(Calendar.DAY_OF_YEAR, -1);

			// The start is always reset to 1 January, 00:00:00, of the end date's year. The passed
			// start only matters when no end is given, and the caller's Calendar is modified.
			fecha_ini.set(Calendar.YEAR,fecha_fin.get(Calendar.YEAR));
			fecha_ini.set(Calendar.DAY_OF_YEAR, 1);
			fecha_ini.set(Calendar.MONTH, 0);
			fecha_ini.set(Calendar.HOUR_OF_DAY, 0);
			fecha_ini.set(Calendar.MINUTE,0);
			fecha_ini.set(Calendar.SECOND,0);

			fecha_fin.set(Calendar.HOUR_OF_DAY, 23);
			fecha_fin.set(Calendar.MINUTE,59);
			fecha_fin.set(Calendar.SECOND,59);

			int ano= fecha_ini.get(Calendar.YEAR);
			String query="SELECT "+"sald_ini_valor"+ " FROM "+"SALDOS_INICIALES"+
					" WHERE id_cuenta=? AND "+"sald_ini_ano"+"="+Integer.toString(ano);

			Cursor cursor_aux_1 = bd.rawQuery(query, new String[]{id_cuenta});
			if (cursor_aux_1!=null && cursor_aux_1.moveToFirst()){
				if (cursor_aux_1.getCount() > 0) {
					saldo_ini=cursor_aux_1.getDouble(0); //Saldo inicial del año
				}
			}
			if (cursor_aux_1!=null) cursor_aux_1.close();

			//Dos queries para obtener la suma de los ingresos y los gastos entre las 2 fechas
			saldo_fin=saldo_ini;
			parte=3;
			query="SELECT SUM(" + "mov_cantidad" + ") FROM " + "MOVIMENTS" +
					" WHERE id_cuenta=? AND " + "mov_tipo_mov" + "=1 AND " + "mov_fecha"
					+ " BETWEEN '" + formatter.format(fecha_ini.getTime()) + "' AND '" + formatter.format(fecha_fin.getTime()) + "'";
			String[] args_mov = new String[]{id_cuenta};
			if (id_forma_pago!=null && !id_forma_pago.equals("")){
				query+= " AND "+ "mov_id_forma_pago"+"=?";
				args_mov = new String[]{id_cuenta, id_forma_pago};
			}
			parte=3.1;

			Cursor cursor_aux_2 = bd.rawQuery(query, args_mov);
			parte=3.2;

			if (cursor_aux_2!=null && cursor_aux_2.moveToFirst()){
				if (cursor_aux_2!=null && cursor_aux_2.getCount() > 0){
					ingresos=cursor_aux_2.getDouble(0); //Suma de los ingresos desde el 1 de enero hasta la fecha final
				}
			}
			if (cursor_aux_2!=null) cursor_aux_2.close();

			// The result is the year's initial balance plus incomes (mov_tipo_mov=1) minus
			// expenses (mov_tipo_mov=0). For example, 1000 + 300 - 450 = 850.
			saldo_fin+=ingresos;

			query="SELECT SUM(" + "mov_cantidad" + ") FROM " + "MOVIMENTS" +
					" WHERE id_cuenta=? AND " + "mov_tipo_mov" + "=0 AND " + "mov_fecha"
					+ " BETWEEN '" + formatter.format(fecha_ini.getTime()) + "' AND '" + formatter.format(fecha_fin.getTime()) + "'";
			// This adds the same condition as the income query, so args_mov still matches the
			// placeholders.
			if (id_forma_pago!=null && !id_forma_pago.equals(""))
				query+= " AND "+ "mov_id_forma_pago"+"=?";
			parte=4;
			Cursor cursor_aux_3 = bd.rawQuery(query, args_mov);
			parte=4.1;

			if (cursor_aux_3!=null && cursor_aux_3.moveToFirst()){
				if (cursor_aux_3.getCount() > 0){
					gastos=cursor_aux_3.getDouble(0); //Suma de los gastos desde el 1 de enero hasta la fecha final
				}
			}
			saldo_fin-=gastos;

            parte=5;
            if (cursor_aux_3!=null) cursor_aux_3.close();

		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"SALDOS_INICIALES_obtener_saldo_a_fecha origen="+origen+" fecha_ini="+formatter.format(fecha_ini.getTime())
					+" fecha_fin="+formatter.format(fecha_fin.getTime())+"  parte="+parte);
			saldo_fin=0;
		}
		return saldo_fin;
	}



    /**
     * Helper around the local SQLite store. Query methods return open cursors that the caller must
     * close, or null if building or running the query failed. Write methods report failures through
     * Mis_funciones.Enviar_error and signal them by return value.
     */

	/**
	 * One formatter is shared by every call on this object. SimpleDateFormat is not thread-safe.
	 */
	

	
	public Cursor SALDOS_INICIALES_obtener_especificado(String id_cuenta,String ano,String id_saldo)
	{
		String query="";
		Cursor cur_saldos_iniciales=null;
		try {
			List<String> args=new ArrayList<String>();
			query="SELECT * FROM SALDOS_INICIALES WHERE id_cuenta=?";
			args.add(id_cuenta);
			if(ano!=null && !ano.equals(""))
			{
				query+=" AND sald_ini_ano=?";
				args.add(ano);
			}
			if(id_saldo!=null && !id_saldo.equals(""))
			{
				query+=" AND _id=?";
				args.add(id_saldo);
			}
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			cur_saldos_iniciales=db_lectura.rawQuery(query, args.toArray(new String[0]));
		}
		catch (Exception e) {
			if(cur_saldos_iniciales!=null)
				cur_saldos_iniciales.close();
			Mis_funciones.Enviar_error(e, TAG, "SALDOS_INICIALES_obtener_especificado");
		}
		return cur_saldos_iniciales;
	}
	/**
	 * With both id and cuenta empty the WHERE is just 1=1 and every row is deleted. The ELIMINAR
	 * entry is queued with whatever id and cuenta were passed, empty ones included.
	 */
	public boolean SALDOS_INICIALES_Eliminar(String id,String cuenta)
	{
		String query="";
		try {
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
				List<String> args=new ArrayList<String>();
				query="DELETE FROM SALDOS_INICIALES WHERE 1=1";
				if(id!=null && !id.equals(""))
				{
					query+=" AND _id=? ";
					args.add(id);
				}
				if(cuenta!=null && !cuenta.equals(""))
				{
					query+=" AND id_cuenta=?";
					args.add(cuenta);
				}
				db_escritura.execSQL(query, args.toArray());	
				A_SUBIR_INSERTAR("SALDOS_INICIALES", id, "ELIMINAR",cuenta);
			return true;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "SALDOS_INICIALES_Eliminar");
			return false;
		}
	}
	public Cursor SALDOS_INICIALES_obtener_todos(String cuenta,String order)
	{
		String query="";
		Cursor cur_saldos_iniciales=null;
		try {
			List<String> args=new ArrayList<String>();
			query="SELECT * FROM SALDOS_INICIALES WHERE 1=1";
			if(cuenta!=null && !cuenta.equals(""))
			{
				query+=" AND id_cuenta=?";
				args.add(cuenta);
			}
			if(order!=null && order.equals("CUENTA_ANO"))
				query+=" ORDER BY id_cuenta,sald_ini_ano";
			else
				query+=" ORDER BY sald_ini_ano DESC";
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			cur_saldos_iniciales=db_lectura.rawQuery(query, args.toArray(new String[0]));
		}
		catch (Exception e) {
			if(cur_saldos_iniciales!=null)
				cur_saldos_iniciales.close();
			Mis_funciones.Enviar_error(e, TAG, "SALDOS_INICIALES_obtener_todos");
		}
		return cur_saldos_iniciales;
	}
	public String SALDOS_INICIALES_Insertar(String cuenta, String ano,String valor)
	{
		try {		
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
			ContentValues values= new ContentValues();
			String id=Mis_funciones.GENERAR_CODIGO();
			values.put("_id", id);
			values.put("sald_ini_ano", ano);
			// Decimal comma becomes a dot ("12,5" to "12.5"), and a blank value is stored as "0".
			// A null valor throws, and the method returns "".
			valor=valor.replace(",", ".");
			if(valor.trim().equals("")) valor="0";
			values.put("sald_ini_valor", valor);
			values.put("id_cuenta", cuenta);
			values.put("sync_mod","0");
			db_escritura.insert("SALDOS_INICIALES", null, values);
			return id;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "SALDOS_INICIALES_Insertar");
			return "";
		}
	}
	public String SALDOS_INICIALES_Modificar(String id, String cuenta, String ano,String valor)
	{
		try {
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
			ContentValues values= new ContentValues();		
			// Empty or null arguments leave that column unchanged. sync_mod and last_mod are
			// written on every call. The id is returned whether or not a row matched.
			if(ano!=null && !ano.equals("")) values.put("sald_ini_ano", ano);
			if(valor!=null && !valor.equals("")){
				valor=valor.replace(",", ".");
				values.put("sald_ini_valor", valor);
			}
			if(cuenta!=null && !cuenta.equals("")) values.put("id_cuenta", cuenta);
			values.put("sync_mod","0");
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
			db_escritura.update("SALDOS_INICIALES", values, "_id=?",new String[]{id});
			return id;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "SALDOS_INICIALES_Modificar");
			return "";
		}
	}
	
	//-----------------------------------------------------------------------------------------
	//---------------------------------- <A SUBIR>  --------------------------------------------------
	public boolean A_SUBIR_ELIMINAR(String taula, String identificador, String accion,String cuenta)
	{
		String query="";
		double parte=0;
		SQLiteDatabase db=null;
		try {
			query="DELETE FROM A_SUBIR WHERE 1=1";
			if(!taula.equals(""))
				query+=" AND sub_taula="+DatabaseUtils.sqlEscapeString(taula);
			if(!accion.equals(""))
				query+=" AND sub_accion="+DatabaseUtils.sqlEscapeString(accion);
			if(!identificador.equals(""))
			{
				// identificador is a comma-separated list of at most 5000 pieces. A positive limit
				// keeps trailing empty pieces, so "a,b," also matches sub_id_subir=''. "a,b"
				// becomes AND ( sub_id_subir='a' OR sub_id_subir='b').
				String[] temp=identificador.split(",",5000);
				query+=" AND (";
				for(int i=0;i<temp.length;i++)
				{
					if(i==0)
						query+=" sub_id_subir="+DatabaseUtils.sqlEscapeString(temp[i]);
					else
						query+=" OR sub_id_subir="+DatabaseUtils.sqlEscapeString(temp[i]);
				}
				query+=")";
			}
			if(!cuenta.equals(""))
				query+=" AND id_cuenta="+DatabaseUtils.sqlEscapeString(cuenta);
			parte=1;
			db=ABRIR_BD("ESCRITURA");
			parte=2;
			db.execSQL(query);
			return true;
		} catch (Exception e) {
			
			// Retry the delete up to three times if it failed on execution
			if(parte==2 && db!=null)
			{
				boolean correcto=false;
				int veces=0;
			    while(veces<3 && !correcto)
			    {
			    	try {
			    		Thread.sleep(1000);
			    		db.execSQL(query);
			    		correcto=true;
			    	}catch (Exception e1) { }	
			    	
		    		veces++;
		    	}
			}
			if(parte!=3)
				Mis_funciones.Enviar_error(e, TAG, "A_SUBIR_ELIMINAR parte="+parte);
			return false;
		}
	}
	public int A_SUBIR_Cantidad(String taula, String identificador, String accion,String cuenta)
	{
		String query="";
		try {
			int cantidad=0;
			List<String> args=new ArrayList<String>();
			query="SELECT COUNT(_id) FROM A_SUBIR WHERE 1=1";
			if(taula!=null && !taula.equals(""))
			{
				query+=" AND sub_taula=?";
				args.add(taula);
			}
			if(identificador!=null && !identificador.equals(""))
			{
				// Filters by the queue row's own _id, not by sub_id_subir as A_SUBIR_ELIMINAR
				// does.
				query+=" AND _id=?";
				args.add(identificador);
			}
			if(accion!=null && !accion.equals(""))
			{
				query+=" AND sub_accion=?";
				args.add(accion);
			}
			if(cuenta!=null && !cuenta.equals(""))
			{
				query+=" AND id_cuenta=?";
				args.add(cuenta);
			}
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			Cursor cur_sub=db_lectura.rawQuery(query, args.toArray(new String[0]));
			if(cur_sub!=null && cur_sub.moveToFirst())
			{
			    cantidad = cur_sub.getInt(0);
			}
			if(cur_sub!=null)
				cur_sub.close();
			return cantidad;
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "A_SUBIR_Cantidad");
			return 0;
		}
	}
	public Cursor A_SUBIR_Seleccionar(String taula, String identificador,String accion,boolean order_taula,String cuenta, boolean limite)
	{
		String query="";
		Cursor cur_subir=null;
		try {
			List<String> args=new ArrayList<String>();
			query="SELECT * FROM A_SUBIR WHERE 1=1";
			if(taula!=null && !taula.equals(""))
			{
				query+=" AND sub_taula=?";
				args.add(taula);
			}
			if(identificador!=null && !identificador.equals(""))
			{
				query+=" AND _id=?";
				args.add(identificador);
			}
			if(accion!=null && !accion.equals(""))
			{
				query+=" AND sub_accion=?";
				args.add(accion);
			}
			if(cuenta!=null && !cuenta.equals(""))
			{
				query+=" AND id_cuenta=?";
				args.add(cuenta);
			}
			if(order_taula)
				query+=" ORDER BY sub_taula,sub_accion";
			// Only the first 100 matching rows. Without order_taula their order is whatever SQLite
			// returns.
			if(limite)
				query+=" LIMIT 0,100";
			
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			cur_subir=db_lectura.rawQuery(query, args.toArray(new String[0]));
		}
		catch (Exception e) {
			if(cur_subir!=null)
				cur_subir.close();
			Mis_funciones.Enviar_error(e, TAG, "A_SUBIR_Seleccionar");
		}
		return cur_subir;
	}
	public String A_SUBIR_INSERTAR(String taula, String identificador, String accion,String cuenta)
	{
		double parte=0;
		try {
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
			ContentValues values= new ContentValues();
			parte=1.1;
			
			//----------------------------------------------------------------------------------
			//Borrar los registros anteriores (insert y updates de un identificador)
			String query="DELETE FROM A_SUBIR WHERE sub_id_subir=? AND sub_taula=?";
			db_escritura.execSQL(query, new Object[]{identificador, taula});
			
			//Se inserta valor en A_SUBIR
			String id=Mis_funciones.GENERAR_CODIGO();
			values.put("_id", id);
			values.put("id_cuenta", cuenta);
			values.put("sub_taula", taula);
			values.put("sub_id_subir", identificador);
			values.put("sub_accion", accion);
			parte=2;
			try {
				db_escritura.insert("A_SUBIR", null, values);
			} catch (Exception e1) {
				Mis_funciones.Enviar_error(e1, TAG, "A_Subir insertar "+"PARTE="+parte);
				return "-1";
			}
			return id;
			
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "A_Subir insertar "+"PARTE="+parte);
			return "-1";
		}
	}
	// -----------------------------------------------------------------------------------------
	// ---------------------------------- /<A SUBIR>  --------------------------------------------------
	
	
	
	public boolean CUPONES_Cambiar_estado(String id_cupon,String estado)
	{
		String query="";
		try {
			// The comma before the appended fragment requires ANADIR_SYNC_MOD_LAST_MOD to return
			// at least one assignment, or the SQL is invalid.
			query="UPDATE CUPONES SET cup_estado=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";			
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");

			db_escritura.execSQL(query, new Object[]{estado, id_cupon});	

			return true;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CUPONES_Cambiar_estado query="+query);
			return false;
		}
	}
	
	public boolean CUPONES_Cambiar_notificado(String notificado,String id_cupon)
	{
		String query="";
		try {			
			query="UPDATE CUPONES SET cup_notificados=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";			
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");

			db_escritura.execSQL(query, new Object[]{notificado, id_cupon});	

			return true;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "DEUDAS_Cambiar_notificado query="+query);
			return false;
		}
	}
	
	public Cursor CUPONES_Obtener_especificado(String id_cupon)
	{

		Cursor cur=null;
		try {
			
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			String query="SELECT * FROM CUPONES WHERE _id=?";
			cur=db_lectura.rawQuery(query, new String[]{id_cupon});			
			return cur;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CUPONES_Obtener_especificado ");
			return cur;
		}
	}

	
	public Cursor CUPONES_obtener_todos(String cuenta, boolean mostrar_utilizado,boolean mostrar_solo_notificar,String src)
	{
		Cursor cur_cupon=null;
		double parte=1;
		try {
			
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			// Inner join on CATEGORIES, so a coupon whose cup_categoria has no matching category
			// row is never returned.
			String query="SELECT cup._id,cat._id AS id_categoria,cat.icono_cat,cup.cup_fecha_expiracion,cup.cup_fabricante"+
						",cup.cup_tipo_valor,cup.cup_valor,cup.cup_info_adicional,cup.cup_cantidad,cup.cup_notificados,cup.cup_estado"+
						" FROM CATEGORIES cat,CUPONES cup "+
						" WHERE cup.cup_categoria=cat._id";
			List<String> args=new ArrayList<String>();
			// cuenta must not be null; an empty string means all accounts.
			if(!cuenta.equals(""))
			{
				query+=" AND cup.id_cuenta=?";
				args.add(cuenta);
			}
			// The yyyy-MM-dd format with Locale.US gives zero-padded ASCII digits. Text comparison
			// against the stored column therefore follows date order. Coupons expiring today still
			// pass because of >=.
			if(!mostrar_utilizado)
			{
				String fecha_actual = formatter.format(Calendar.getInstance().getTime());
				query+=" AND cup.cup_estado=0 AND (cup.cup_fecha_expiracion IS NULL OR cup.cup_fecha_expiracion>='"+fecha_actual+"')";
			}
			if(mostrar_solo_notificar)
				query+=" AND cup.cup_avisar=1";
			query+=" ORDER BY cup.cup_fecha_expiracion DESC,cup._id DESC";
			parte=2;
			cur_cupon=db_lectura.rawQuery(query, args.toArray(new String[0]));

			return cur_cupon;
		}
		catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CUPONES_obtener_todos origen="+src+" parte="+parte);
			
			return cur_cupon;
		}
	}
	

	/**
	 * datos must hold at least 10 entries in this fixed order. A null in entry 2 or 4 throws and
	 * the method returns "-1".
	 */
	public String CUPONES_INSERTAR(String cuenta,String[] datos)
	{
		double parte=0;
		try {
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
			ContentValues values= new ContentValues();
			parte=1.1;

			//Se inserta valor en CUPONES
			String id=Mis_funciones.GENERAR_CODIGO();
			values.put("_id", id);
			values.put("id_cuenta", cuenta);
			values.put("cup_fabricante", datos[0]);
			values.put("cup_tipo_valor", datos[1]);
			// Turns a decimal comma into a dot, e.g. "12,5" becomes "12.5".
			datos[2]=datos[2].replace(",", ".");
			values.put("cup_valor", datos[2]);
			values.put("cup_categoria", datos[3]);
			datos[4]=datos[4].replace(",", ".");
			values.put("cup_cantidad", datos[4]);
			values.put("cup_fecha_expiracion", datos[5]);
			values.put("cup_avisar", datos[6]);
			values.put("cup_info_adicional", datos[7]);
			values.put("cup_tiene_foto", datos[8]);
			values.put("cup_notificados", datos[9]);
			values.put("sync_mod","0");
			parte=2;
			try {
				db_escritura.insert("CUPONES", null, values);
			} catch (Exception e1) {
				Mis_funciones.Enviar_error(e1, TAG, "Cupones insertar "+"PARTE="+parte);
				return "-1";
			}
			return id;
			
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "Cupones insertar "+"PARTE="+parte);
			return "-1";
		}
	}
	/**
	 * datos must hold at least 11 entries. Entries 7 and 9 accept an empty string, which clears
	 * the column. Every other entry is skipped when empty.
	 */
	public String CUPONES_Modificar(String id_cuenta,String[] datos,String id)
	{
		try {
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
			ContentValues values= new ContentValues();
			values.put("id_cuenta", id_cuenta);
			if(datos[0]!=null && !datos[0].equals("")) values.put("cup_fabricante", datos[0]);
			if(datos[1]!=null && !datos[1].equals("")) values.put("cup_tipo_valor", datos[1]);
			if(datos[2]!=null && !datos[2].equals("")) values.put("cup_valor", datos[2]);
			if(datos[3]!=null && !datos[3].equals("")) values.put("cup_categoria", datos[3]);
			if(datos[4]!=null && !datos[4].equals("")) values.put("cup_cantidad", datos[4]);
			if(datos[5]!=null && !datos[5].equals("")) values.put("cup_fecha_expiracion", datos[5]);
			if(datos[6]!=null && !datos[6].equals("")) values.put("cup_avisar", datos[6]);
			if(datos[7]!=null ) values.put("cup_info_adicional", datos[7]);
			if(datos[8]!=null && !datos[8].equals("")) values.put("cup_tiene_foto", datos[8]);
			if(datos[9]!=null ) values.put("cup_notificados", datos[9]);
			if(datos[10]!=null && !datos[10].equals("")) values.put("cup_estado", datos[10]);
			
			values.put("sync_mod", "0");
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());	
			try {
				db_escritura.update("CUPONES", values, "_id=?",new String[]{id});				
			} catch (Exception e1) {
				Mis_funciones.Enviar_error(e1, TAG, "Cupones modificar ");
				return "-1";
			}
			
			return id;
			
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "Cupones_mod ");
			return "-1";
		}
	}
	public boolean CUPONES_Eliminar(String id,String cuenta)
	{
		try {
			SQLiteDatabase db_escritura=ABRIR_BD("ESCRITURA");
			db_escritura.execSQL("DELETE FROM CUPONES WHERE _id=?", new Object[]{id});
			// The row is deleted first, then an ELIMINAR entry is queued for it under the given
			// cuenta.
			A_SUBIR_INSERTAR("CUPONES", id, "ELIMINAR",cuenta);
			return true;
			
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CUPONES_Eliminar ");
			return false;
		}
	}	
	
	/**
	 * tipo "CUENTA" reads linked accounts; any other value reads linked categories. Rows with ids
	 * 3 and 7 yield "3,7". No rows yields "".
	 */
	public String REL_PRESUPUESTOS_Obtener_cadena_relaciones(String tipo,String id_presupuesto)
	{
		Cursor cur_rel=null;
		
		try {
			String cadena ="";
			String query="";
			if(tipo.equals("CUENTA"))
				query="SELECT id_cuenta FROM REL_PRES_FILTR_CUENTAS WHERE id_filtr_cu_presupuesto=?";
			else
				query="SELECT id_filtr_cat_categoria FROM REL_PRES_FILTR_CATEGORIAS WHERE id_filtr_cat_presupuesto=?";
			SQLiteDatabase db_lectura=ABRIR_BD("LECTURA");
			cur_rel=db_lectura.rawQuery(query, new String[]{id_presupuesto});
			if(cur_rel!=null && cur_rel.moveToFirst() && cur_rel.getCount()>0)
			{
				while(!cur_rel.isAfterLast())
				{
					if(cadena.equals(""))
						cadena=cur_rel.getString(0);
					else
						cadena+=","+cur_rel.getString(0);
					cur_rel.moveToNext();
				}
			}
			cur_rel.close();
			return cadena;
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "REL_PRESUPUESTOS_Obtener_cadena_relaciones  ");
			return "";
		}
	}

    /**
     * Every method catches its own exceptions, reports them through Mis_funciones.Enviar_error with
     * TAG, and returns a fallback: false, "-1", "" or a null cursor. Returned cursors belong to the
     * caller, who must check them for null and close them.
     */
	
	
	//Creamos un objeto formatter para cambiar el formato de las fechas
	
	//		*****************************************
	//		**** REL_PRESUPUESTOS_FILTROS ***********
	//		*****************************************
	//busca si está introducida una categoría dentro del filtro de categorías
	public boolean REL_PRESUPUESTOS_BUSCAR_CAT_EN_FILTRO (String id_categoria){
		// Looks across the category filters of every budget, not just one, and is true as soon as
		// one row exists.
		boolean retorno = false;
		try{
			String query = "SELECT id_filtr_cat_presupuesto"+
				" FROM REL_PRES_FILTR_CATEGORIAS"+
				" WHERE id_filtr_cat_categoria=?";
			
			Cursor cursor = ABRIR_BD("LECTURA").rawQuery(query, new String[]{String.valueOf(id_categoria)});
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount()>0) {
					retorno = true;
				}
			}
			if (cursor!=null) cursor.close();
			
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG,"REL_PRESUPUESTOS_BUSCAR_CAT_EN_FILTRO  ");
			retorno = false;
		}
		return retorno;
	}
	
	public boolean REL_PRESUPUESTOS_RELACION_Insertar(String tipo, String id_presupuesto,String cadena_ids,String id_cuenta){
		boolean retorno = false;
		try {
		
			ContentValues values = new ContentValues();
			
			// An empty id_presupuesto returns false without opening the database.
			if (!id_presupuesto.equals("")){
				// The positive limit keeps trailing empty pieces and caps the result at 5000, with
				// the last piece holding any remainder. Empty pieces are skipped below, so
				// "3,7,,9," inserts three rows.
				String [] temp = cadena_ids.split(",", 5000);
				
				// tipo must be "CUENTAS" or "CATEGORIAS". Any other value inserts nothing yet
				// still returns true.
				SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
				
				// ******* Cuentas ***********
				if (tipo.equals("CUENTAS")){
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")) {
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cu_presupuesto", id_presupuesto);
	    		      		values.put("id_cuenta", temp[i]);
	    		      		values.put("sync_mod", "0");
	    		      		bd.insert("REL_PRES_FILTR_CUENTAS", null, values);
	    		      	}
	    			}	
					
					
		      	//fin cuentas	
				}else if (tipo.equals("CATEGORIAS")) {
					
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")){
	    		      		
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cat_presupuesto", id_presupuesto);
	    		      		values.put("id_filtr_cat_categoria", temp[i]);
	    		      		// Category filter rows also carry the account id, unlike account
	    		      		// filter rows.
	    		      		values.put("id_cuenta", id_cuenta);
	    		      		values.put("sync_mod", "0");
	    					
	    		      		bd.insert("REL_PRES_FILTR_CATEGORIAS", null, values);
	    		      		
	    		      	}
	    		      } 
		      	}//fin categorias
				
				
				retorno = true; 
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_Presupuestos insertar  ");
	    }
		return retorno;	
	}
	public boolean REL_PRESUPUESTOS_RELACION_Eliminar(String tipo, String id_presupuesto,String id_cuenta){
		boolean retorno = false;
		String query = "";
		String query_ids="";
		try {
			if (!id_presupuesto.equals("")) {
		    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
		    	if (tipo.equals("CUENTAS")) {
		    		query = "DELETE FROM REL_PRES_FILTR_CUENTAS"+
					" WHERE id_filtr_cu_presupuesto=?";
		    		query_ids = "SELECT _id FROM REL_PRES_FILTR_CUENTAS"+
			    	" WHERE id_filtr_cu_presupuesto=?";
		    	}else if (tipo.equals("CATEGORIAS")) {
					query = "DELETE FROM REL_PRES_FILTR_CATEGORIAS"+
					" WHERE id_filtr_cat_presupuesto=?";
					query_ids = "SELECT _id FROM REL_PRES_FILTR_CATEGORIAS"+
			    	" WHERE id_filtr_cat_presupuesto=?";
				}
		    	String[] args = new String[]{id_presupuesto};
		    	
		    	//Recogemos los ids de las tablas PARA ENVIAR A SUBIR LOS ELIMINADOS
		    	Cursor cur2 = bd.rawQuery(query_ids, args);
		    	if (cur2 != null) {
					if (cur2.moveToFirst() && cur2.getCount()>0) {
						
						while (!cur2.isAfterLast()) {
							String id_influenciado = cur2.getString(cur2.getColumnIndex("_id"));
							if (tipo.equals("CUENTAS")) {
								A_SUBIR_INSERTAR("REL_PRES_FILTR_CUENTAS", 
										id_influenciado,"ELIMINAR",id_cuenta);
							}else if (tipo.equals("CATEGORIAS")) {
								A_SUBIR_INSERTAR("REL_PRES_FILTR_CATEGORIAS", 
										id_influenciado,"ELIMINAR",id_cuenta);
								
							}
							
							cur2.moveToNext();
						}
					}
				}
				if (cur2!=null){
					cur2.close();
				}
				// If the handle is no longer open after the loop, a fresh one is taken so the
				// DELETE still runs.
				if (!bd.isOpen()){
					bd = ABRIR_BD("ESCRITURA");
				}
				bd.execSQL(query, args);
		    	retorno = true;
		    }
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_Presupuestos Eliminar query="+query);
	    }
		return retorno;	
	}
	
	
	//		******************************
	//		**** PRESUPUESTOS ************
	//		******************************
	public Cursor PRESUPUESTOS_obtener_especificado(String id_presupuesto){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM PRESUPUESTOS"+
			" WHERE _id=?";
			
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_presupuesto)});
			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener especificado ");			
		}
		return cursor;
	}
	//Comprueba si contiene determinada categoría o ésta es genérica '-1'
	public boolean PRESUPUESTOS_Contiene_categoria(String id_presupuesto,String id_categoria){
		boolean retorno = false;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("LECTURA");
			// A row with category '-1' marks the budget as generic, so either that row or an exact
			// match makes the result true.
			String query = 
				"SELECT id_filtr_cat_categoria"+
				" FROM REL_PRES_FILTR_CATEGORIAS"+
				" WHERE id_filtr_cat_presupuesto=?"+
				" AND (id_filtr_cat_categoria='-1' OR id_filtr_cat_categoria=?)";
			
			Cursor cur = bd.rawQuery(query, new String[]{String.valueOf(id_presupuesto), String.valueOf(id_categoria)});
			if (cur != null) {
				if (cur.moveToFirst() == false) {
					//It was empty
					if (cur!=null){
						cur.close();
					}
				} else {
					//Si no está vacío es xq tiene valores: la categoria está vacía o
					//ha encontrado la categoría actual, en cualquiera de los casos,
					//lo consideraremos como encontrado
					if (cur!=null){
						cur.close();
					}
					retorno = true;
					
				}
			}
		} catch (Exception e) {
		
			Mis_funciones.Enviar_error(e, TAG,"PRESUPUESTOS_Contiene_categoria ");
	    }
		
		return retorno;	
	}
	
	public Cursor PRESUPUESTOS_obtener_todos(String id_cuenta,String tipo_presupuesto,boolean ver_solo_con_alarmas){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * ";
			query += " FROM PRESUPUESTOS WHERE id_cuenta=?";
			
			if (!tipo_presupuesto.equals("")){
				// tipo_presupuesto is appended unquoted, so it must be a numeric type. An empty
				// value means all types.
				query += " AND pres_tipo=" + tipo_presupuesto;
			}
			
			if (ver_solo_con_alarmas){
				query += " AND pres_avisar=1";
			}
			// Results are grouped by type and sorted by name within each type.
			query += " ORDER BY pres_tipo,pres_nombre";
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_cuenta)});			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener todos ");
		}
		return cursor;
	}
	
	public boolean PRESUPUESTOS_Eliminar(String id_presupuesto ,String id_cuenta){
		boolean retorno = false;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "DELETE FROM PRESUPUESTOS"+
			" WHERE _id=?";
			// The deletion is recorded before the row is removed. True is returned only if both
			// calls finish without an exception.
			A_SUBIR_INSERTAR("PRESUPUESTOS", id_presupuesto,"ELIMINAR",id_cuenta);
			bd.execSQL(query, new Object[]{String.valueOf(id_presupuesto)});
			retorno = true;
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos eliminar ");
	    }	
		//Si NO ha eliminado correctamente, devolver FALSE
		return retorno;	
	}
	
	//array_txt: campos del presupuesto; la posición 19 lleva el id (vacío para generar uno nuevo)
	public String PRESUPUESTOS_Insercion(String id_cuenta,String[] array_txt){
		// "-1" is returned whenever an exception is raised at either step.
		String id_generado = "-1";
		double parte = 0;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
	    	ContentValues values = new ContentValues();
	    	// parte records the step reached, so an error report tells building the values (1.1)
	    	// apart from the insert (2.0).
	    	parte=1.1;
	    	// array_txt needs at least 20 entries because index 19 is read. Only positions 0 to 8
	    	// and 19 are stored here.
	    	if ((array_txt[19]==null) || (array_txt[19].equals(""))){
	    		id_generado = Mis_funciones.GENERAR_CODIGO();
	    	}else{
	    		id_generado = array_txt[19];
	    	}
	    	values.put("_id", id_generado);
	    	values.put("id_cuenta", id_cuenta);
	    	values.put("pres_nombre", array_txt[0]);
	    	values.put("pres_tipo", array_txt[1]);
	    	values.put("pres_maximo", array_txt[2]);
	    	values.put("pres_avisar", array_txt[3]);
	    	values.put("pres_text_filtro_cat", array_txt[4]);
	    	values.put("pres_text_filtro_cuentas", array_txt[5]);
	    	values.put("pres_avisar_porcentaje", array_txt[6]);
	    	values.put("pres_se_acumula", array_txt[7]);
	    	values.put("pres_fecha_ini_acumula", array_txt[8]);
	    	values.put("sync_mod", "0");
    		
	    	parte=2.0;
	    	try {
	    		bd.insert("PRESUPUESTOS", null, values);
			} catch (Exception e) {
				Mis_funciones.Enviar_error(e, TAG,"Presupuestos insertar PARTE="+parte);
				id_generado="-1";
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos insertar PARTE="+parte);
			id_generado="-1";
	    }
		//Si NO ha insertado correctamente, devolver -1
		return id_generado;	
	}
	
	//		*****************************
	//		**** OBJETIVOS **************
	//		*****************************
	public Cursor OBJETIVOS_obtener_especificado(String id_objetivo){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM OBJETIVOS"+
			" WHERE _id=?";
			
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_objetivo)});
			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener especificado ");			
		}
		return cursor;
	}
	
	//Devuelve los ids relacionados separados por comas
	public String REL_OBJETIVOS_Obtener_cadena_relaciones(String tipo,String id_objetivos) {
		String cadena_relaciones = "";
		String query = "";
		
		try {
			
			// Only "CUENTA" (singular) selects accounts. Any other value, including "CUENTAS",
			// reads the category table.
			if (tipo.equals("CUENTA")){
				query = "SELECT id_cuenta"+
				" FROM REL_OBJ_FILTR_CUE"+
				" WHERE id_filtr_cu_objetivos=?";
			}else{
				query = "SELECT id_filtr_obj_cat_categoria"+
				" FROM REL_OBJ_FILTR_CAT"+
				" WHERE id_filtr_cat_objetivos=?";
			}
			
			Cursor cursor = ABRIR_BD("LECTURA").rawQuery(query,new String[]{String.valueOf(id_objetivos)});
			
			// The result has the same comma-separated form that REL_OBJETIVOS_RELACION_Insertar
			// splits, so rows 4 and 9 give "4,9". No rows or an error give "".
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount()>0) {
					
					while (!cursor.isAfterLast()) {
						if (cadena_relaciones.equals("")){
							cadena_relaciones = cursor.getString(0);
						}else{
							cadena_relaciones = cadena_relaciones+","+cursor.getString(0);
						}
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
			
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_OBJETIVOS_Obtener_cadena_relaciones  ");
			cadena_relaciones = "";
		}
		return cadena_relaciones;
	}
	
	public boolean REL_OBJETIVOS_RELACION_Insertar(String tipo, String id_objetivos,String cadena_ids,String id_cuenta){
		boolean retorno = false;
		try {
			
			ContentValues values = new ContentValues();
			
			if (!id_objetivos.equals("")){
				// Same split as for budgets: "5,,8," gives four pieces, of which two are inserted.
				String [] temp = cadena_ids.split(",", 5000);
				
				SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
				
				// ******* Cuentas ***********
				if (tipo.equals("CUENTAS")){
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")) {
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cu_objetivos", id_objetivos);
	    		      		values.put("id_cuenta", temp[i]);
	    		      		values.put("sync_mod", "0");
	    		      		bd.insert("REL_OBJ_FILTR_CUE", null, values);
	    		      	}
	    			}	
				}else if (tipo.equals("CATEGORIAS")) {
					// *** categorias **** 
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")){
	    		      		
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cat_objetivos", id_objetivos);
	    		      		values.put("id_filtr_obj_cat_categoria", temp[i]);
	    		      		// Category filter rows also carry the account id, unlike account
	    		      		// filter rows.
	    		      		values.put("id_cuenta", id_cuenta);
	    		      		values.put("sync_mod", "0");
	    					
	    		      		bd.insert("REL_OBJ_FILTR_CAT", null, values);
	    		      		
	    		      	}
	    		      }
				}
				
				
				
				retorno = true;
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_OBJETIVOS_RELACION_Insertar");
	    }
		return retorno;	
	}
	public boolean REL_OBJETIVOS_RELACION_Eliminar(String tipo, String id_objetivo,String id_cuenta){
		boolean retorno = false;
		String query = "";
		String query_ids="";
		try {
			if (!id_objetivo.equals("")) {
		    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
		    	if (tipo.equals("CUENTAS")) {
		    		query = "DELETE FROM REL_OBJ_FILTR_CUE"+
					" WHERE id_filtr_cu_objetivos=?";
		    		query_ids = "SELECT _id FROM REL_OBJ_FILTR_CUE"+
			    	" WHERE id_filtr_cu_objetivos=?";
		    	}else if (tipo.equals("CATEGORIAS")) {
					query = "DELETE FROM REL_OBJ_FILTR_CAT"+
		    		" WHERE id_filtr_cat_objetivos=?";
		    		query_ids = "SELECT _id FROM REL_OBJ_FILTR_CAT"+
			    	" WHERE id_filtr_cat_objetivos=?";
				}
		    	String[] args = new String[]{id_objetivo};
		    	
		    	//Recogemos los ids de las tablas PARA ENVIAR A SUBIR LOS ELIMINADOS
		    	Cursor cur2 = bd.rawQuery(query_ids, args);
		    	if (cur2 != null) {
					if (cur2.moveToFirst() && cur2.getCount()>0) {
						
						while (!cur2.isAfterLast()) {
							String id_influenciado = cur2.getString(cur2.getColumnIndex("_id"));
							if (tipo.equals("CUENTAS")) {
								A_SUBIR_INSERTAR("REL_OBJ_FILTR_CUE", 
										id_influenciado,"ELIMINAR",id_cuenta);
							}else if (tipo.equals("CATEGORIAS")) {
								A_SUBIR_INSERTAR("REL_OBJ_FILTR_CAT", 
										id_influenciado,"ELIMINAR",id_cuenta);
								
							}
							
							cur2.moveToNext();
						}
					}
				}
				if (cur2!=null){
					cur2.close();
				}
				// If the handle is no longer open after the loop, a fresh one is taken before the
				// DELETE.
				if (!bd.isOpen()){
					bd = ABRIR_BD("ESCRITURA");
				}
				bd.execSQL(query, args);
		    	retorno = true;
		    }
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_Objetivos Eliminar query="+query);
	    }
		return retorno;	
	}
	
	public boolean OBJETIVOS_Eliminar(String id_objetivo,String id_cuenta){
		boolean retorno = false;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "DELETE FROM OBJETIVOS"+
			" WHERE _id=?";
			// The deletion is recorded before the row is removed. True is returned only if both
			// calls finish without an exception.
			A_SUBIR_INSERTAR("OBJETIVOS", id_objetivo,"ELIMINAR",id_cuenta);
			
			bd.execSQL(query, new Object[]{String.valueOf(id_objetivo)});
			retorno = true;
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Objetivos eliminar ");
	    }	
		//Si NO ha eliminado correctamente, devolver FALSE
		return retorno;	
	}
	
	//array_txt: campos del objetivo; la posición 19 lleva el id (vacío para generar uno nuevo)
	public String OBJETIVOS_Insercion(String id_cuenta,String[] array_txt){
		String id_generado = "-1";
		double parte = 0;
		
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
	    	
	    	ContentValues values = new ContentValues();
	    	
	    	parte=1.1;
	    	// array_txt needs at least 20 entries because index 19 is read. Only positions 0 to 7
	    	// and 19 are stored here.
	    	if ((array_txt[19]==null) || (array_txt[19].equals(""))){
	    		id_generado = Mis_funciones.GENERAR_CODIGO();
	    	}else{
	    		id_generado = array_txt[19];
	    	}
    		
	    	values.put("_id", id_generado);
			values.put("id_cuenta", id_cuenta);
			
	    	values.put("obj_nombre", array_txt[0]);
	    	values.put("obj_cant_objetivo", array_txt[1]);
	    	values.put("obj_fecha_inicial", array_txt[2]);
	    	values.put("obj_fecha_final", array_txt[3]);
	    	values.put("obj_categorias_texto", array_txt[4]);
	    	values.put("obj_cuentas_texto", array_txt[5]);
	    	values.put("obj_avisar", array_txt[6]);
	    	values.put("obj_avisar_porcentaje", array_txt[7]);
	    	values.put("sync_mod", "0");
	    	
	    	parte=2.0;
	    	try {
	    		bd.insert("OBJETIVOS", null, values);
			} catch (Exception e) {
				Mis_funciones.Enviar_error(e, TAG,"Objetivos insertar PARTE="+parte);
				id_generado="-1";
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Objetivos insertar PARTE="+parte);
			id_generado="-1";
	    }
		//Si NO ha insertado correctamente, devolver -1
		return id_generado;	
	}
	
	public Cursor OBJETIVOS_obtener_todos(String id_cuenta,boolean ver_solo_con_aviso,boolean mostrar_antiguos,String origen){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * ";
			query += " FROM OBJETIVOS WHERE id_cuenta=?";
			
			
			if (ver_solo_con_aviso){
				query += " AND obj_avisar=1";
			}
			
			if (!mostrar_antiguos) {
				//si no se muestran antiguos, solo se muestran 
				//los que su fecha final no es anterior a hace 2 meses
				Calendar fecha_max = Calendar.getInstance();
				// Calendar clamps the day when the target month is shorter: from the 31st, two
				// months back into a 30-day month lands on the 30th.
				fecha_max.add(Calendar.MONTH,-2);
				// Dates are stored as yyyy-MM-dd text, so a plain string comparison orders them by
				// date. The formatter uses Locale.US so its digits match that stored form whatever
				// the device locale.
				query += " AND obj_fecha_final>='"+formatter.format(fecha_max.getTime())+"'";
			}
			// The latest end date comes first.
			query += " ORDER BY obj_fecha_final DESC";
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_cuenta)});			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener todos origen="+origen);
		}
		return cursor;
	}
	
	//Obtiene todos los ficheros adjuntos (tipos 1 y 20) para restaurarlos, sin filtrar por cuenta
	public Cursor FICHEROS_Obtener_adjuntos_para_restauracion(){
		Cursor c = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM FICHEROS"+
			" WHERE file_tipo=1 OR file_tipo=20";
			query += " ORDER BY file_fecha_creacion DESC";

			c = bd.rawQuery(query, null);

		}catch(Exception e) {

			Mis_funciones.Enviar_error(e, TAG,"FICHEROS_Obtener_adjuntos_para_restauracion ");
		}
		return c;
	}
	
	//si id_cuenta está vacío o es -1 se usa la cuenta guardada en las preferencias
	public boolean FICHEROS_Cambiar_id_item_temporal(Context context,String id_cuenta,String tipo_fichero,String id_item){
		boolean retorno = false;
		Cursor c = null;
		try {
			String id_cuenta_actual = id_cuenta;
			// Empty or "-1" means no account was given. The preference fallback is also "-1",
			// which then matches only rows stored with that account id.
			if ((id_cuenta.equals("")) || (id_cuenta.equals("-1"))){
				SharedPreferences pref = context.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE);
	    		
				id_cuenta_actual = pref.getString("id_cuenta", "-1");
			}
			// "MOVIMENTS" maps to type 1. Any other value goes into the SQL as written, so it must
			// be a bare number.
			if (tipo_fichero.equals("MOVIMENTS")){
				tipo_fichero="1";
			}
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "SELECT _id,file_nombre"+ 
			" FROM FICHEROS"+
			" WHERE id_cuenta=?"+
			" AND file_tipo="+tipo_fichero+" AND "+
			"file_id_item='-1'";
			c = bd.rawQuery(query, new String[]{String.valueOf(id_cuenta_actual)});
			
			if (c != null) {
				if (c.moveToFirst() && c.getCount()>0){
					while (!c.isAfterLast()) {

						String id_fichero = c.getString(0);
						
						query = "UPDATE FICHEROS SET file_id_item=?,"+
						"file_subido=0,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+
						" WHERE _id=?";
						
						bd.execSQL(query, new Object[]{String.valueOf(id_item), id_fichero});
		                
						c.moveToNext();
					}
				}
			}
			if (c!=null){
				c.close();
			}
			// True also when no temporary file was found. False only when an exception was raised.
			retorno = true;
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Ficheros cambiar id_item_temporal ");
			if (c!=null){
				c.close();
			}
		}
		return retorno;
	}
	
	//****************************************************
	//************  FIN PRESUPUESTOS Y OBJETIVOS *********
	//****************************************************
	

	
	
	/**
	 * Locale.US keeps the digits ASCII, so these zero-padded timestamps sort as text in time
	 * order, which the ORDER BY file_fecha_creacion queries depend on.
	 */
	
	/**
	 * Returns the new row id, or "-1" if an exception was thrown. The result of insert() itself is
	 * not checked, so a row that SQLite refuses still returns the id.
	 */
	public String Ficheros_Insercion(String id_cuenta, String datos[]) {
		// parte records the last step reached, so the error report shows where a failure happened.
		double parte=0;
		String id;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
		    ContentValues values = new ContentValues();  
		        
		    Calendar cal_actual = Calendar.getInstance();
		    parte=1.1;   
		    
		    // A non-empty datos[19] keeps an id given by the caller, so a row can be stored under
		    // an existing id. Otherwise a new code is generated.
		    if(datos[19]!=null && !datos[19].equals(""))
		    	id=datos[19];
		    else
		    	id=Mis_funciones.GENERAR_CODIGO();
		    
		    values.put("_id", id);     		        
		    values.put("id_cuenta", id_cuenta);    
			values.put("file_tipo", datos[0]);    
			values.put("file_nombre", datos[1]);     
			values.put("file_tamano", datos[2]);        					
			values.put("file_fecha_creacion", formatter_hora.format(cal_actual.getTime()));    
			parte=1.7;  
			// An empty or null upload state is stored as "0". This writes back into the caller's
			// array.
			if(datos[3]==null || datos[3].equals(""))
				datos[3]="0";
			parte=1.8;  
			values.put("file_subido", datos[3]);    		
			parte=1.9;
			values.put("file_id_item", datos[4]);    
			parte=1.91;
			if(datos[5]!=null && !datos[5].equals(""))
				values.put("file_fecha_intento_up", datos[5]);
			if(datos[6]!=null && !datos[6].equals(""))
				values.put("file_extension", datos[6]);
			values.put("sync_mod", "0");
		    parte=2;
	    	try{    		
	    		bd.insert("FICHEROS", null, values);
	    	}catch (Exception e  ) { 
	    		Mis_funciones.Enviar_error( e,TAG,"Ficheros insertar PARTE="+parte  );
	        	id="-1";
	    	}
	    	
		}catch (Exception e  ) { 
			Mis_funciones.Enviar_error( e,TAG,"Ficheros_insertar PARTE="+parte  );
			id="-1";
		}
		return id;	
	}
	
	/**
	 * Only non-empty fields overwrite the stored values, so an empty string can never clear a
	 * column. id_cuenta, sync_mod and last_mod are always written.
	 */
	public String FICHEROS_Modificar(String id_cuenta, String datos[], String id_fichero) {
		try{	
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
		    ContentValues values = new ContentValues();   	
		            
			values.put("id_cuenta", id_cuenta);    
			if(datos[0]!=null && !datos[0].equals(""))
				values.put("file_tipo", datos[0]);  
			if(datos[1]!=null && !datos[1].equals(""))
				values.put("file_nombre", datos[1]);     
			if(datos[2]!=null && !datos[2].equals(""))
				values.put("file_tamano", datos[2]);        		
			if(datos[3]!=null && !datos[3].equals(""))
				values.put("file_subido", datos[3]);    		
			if(datos[4]!=null && !datos[4].equals(""))
				values.put("file_id_item", datos[4]);   
			if(datos[5]!=null && !datos[5].equals(""))
				values.put("file_fecha_intento_up", datos[5]);
			if(datos[6]!=null && !datos[6].equals(""))
				values.put("file_extension", datos[6]);
			
			values.put("sync_mod", "0");
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());	
		    
		    try{
    			bd.update("FICHEROS", values, "_id=?", new String[]{id_fichero});
    		}catch (Exception e  ) { 
            	Mis_funciones.Enviar_error( e,TAG,"Ficheros modificar "  );
            	id_fichero="-1";
    		}
		}catch (Exception e  ) { 
        	Mis_funciones.Enviar_error( e,TAG,"Ficheros_mod "  );
        	id_fichero="-1";
		}
		return id_fichero;
		
	}
	/**
	 * Each filter is skipped when its argument is "", but null arguments throw here, and the
	 * method then returns null. The caller owns the returned cursor and must close it.
	 */
	public Cursor FICHEROS_obtener_datos(String id_cuenta, String tipo_fichero, String id_item, String tipo_excepcion, String id_fichero, String orden) {
		Cursor cur=null;
		try{						
			// "MOVIMENTS" is stored as file type "1".
			if(tipo_fichero.equals("MOVIMENTS"))
	        	tipo_fichero="1";
			SQLiteDatabase bd=ABRIR_BD("LECTURA");			
    		String query="SELECT * FROM FICHEROS WHERE 1=1";   
    		List<String> argumentos=new ArrayList<String>();
			
			if(!id_cuenta.equals("")){
			    query=query+ " AND "+"id_cuenta"+"=? ";
			    argumentos.add(id_cuenta);
			}
			if(!tipo_fichero.equals("")){
			    query=query+ " AND "+"file_tipo"+"=?";
			    argumentos.add(tipo_fichero);
			}
			if(!id_item.equals("")){
				query=query+ " AND "+"file_id_item"+"=?";
				argumentos.add(id_item);
			}
			if(!tipo_excepcion.equals("")){
				query=query+ " AND "+"file_tipo"+"!=?";
				argumentos.add(tipo_excepcion);
			}
			if(!id_fichero.equals("")){
				query=query+ " AND "+"_id"+"=?";
				argumentos.add(id_fichero);
			}
			// Any other orden value leaves the rows unordered.
			if(orden.equals("FECHA_CREACION"))
				query=query+ " ORDER BY "+"file_fecha_creacion";  
			else if(orden.equals("FECHA_CREACION DESC"))
				query=query+ " ORDER BY "+"file_fecha_creacion"+" DESC";   
		    cur=bd.rawQuery(query, argumentos.toArray(new String[argumentos.size()]));    
						
		}catch (Exception e  ) { 
    		Mis_funciones.Enviar_error( e,TAG,"Ficheros obt todos "  );
    	}  
		return cur;		
	}
	/**
	 * With id_fichero empty, the filters that are not empty narrow the delete. If all are empty,
	 * every FICHEROS row is deleted.
	 */
	public boolean FICHEROS_Eliminar_ficheros(String id_cuenta, String tipo_fichero, String id_item, String id_fichero) {
		boolean correcto=true;
		double parte=0;
		try{
			List<String> lista_ficheros_afectados=new ArrayList<String>();			
			List<String> argumentos=new ArrayList<String>();
			String query="";
						
	        if(tipo_fichero.equals("MOVIMENTS"))
	        	tipo_fichero="1";
	        else if(tipo_fichero.equals("CUPONES"))
	        	tipo_fichero="5";
	        parte=1;
	        SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        if(id_fichero.equals("")){
	        	parte=2;    
				query="DELETE FROM FICHEROS WHERE 1=1"; 
				// query_ids must get exactly the same filters, in the same order, as query,
				// because both run with the one argumentos list.
				String query_ids="SELECT _id,file_extension FROM FICHEROS WHERE 1=1";
				
	    		if(id_cuenta!=null && !id_cuenta.equals("")){
	    		    query=query+ " AND " +"id_cuenta"+"=? ";
	    		    query_ids=query_ids+ " AND " +"id_cuenta"+"=? ";
	    		    argumentos.add(id_cuenta);
	    		}
	    		if(tipo_fichero!=null && !tipo_fichero.equals("")){
					query=query+ " AND "+"file_tipo"+"=?";
					query_ids=query_ids+ " AND "+"file_tipo"+"=?";
					argumentos.add(tipo_fichero);
				}
				if(id_item!=null && !id_item.equals("")){
					query=query+ " AND "+"file_id_item"+"=?";
					query_ids=query_ids+ " AND "+"file_id_item"+"=?";
					argumentos.add(id_item);
				}
							
				// With id_item null or "-1", the matching ids are never read. Those rows are
				// deleted without upload entries, and their disk files are left in place.
				if(id_item!=null && !id_item.equals("-1")){
					parte=3; 
					
					Cursor cursor_subir=bd.rawQuery(query_ids, argumentos.toArray(new String[argumentos.size()]));
					if(cursor_subir!=null){
						if(cursor_subir.moveToFirst()){
							if(cursor_subir.getCount()>0){
								while (!cursor_subir.isAfterLast()) {
									parte=4; 
									String id_influenciado=cursor_subir.getString(0);
									// Disk files are named "<_id>.<file_extension>", for example
									// "abc.pdf".
									lista_ficheros_afectados.add(id_influenciado+"."+cursor_subir.getString(1));
									// Type "42" rows are removed locally without queuing an upload
									// deletion.
									if(!tipo_fichero.equals("42")){
									    A_SUBIR_INSERTAR("FICHEROS", id_influenciado, "ELIMINAR", id_cuenta);
							    	}
									cursor_subir.moveToNext();
								}
							}
						}
					}
					if(cursor_subir!=null){
						cursor_subir.close();	
						cursor_subir=null;
					}
				}
	        }else{//Elimina un fichero concreto definido por id_fichero
	        	parte=5;
	        	// The extension must be read before the DELETE below, because the row is gone
	        	// afterwards.
	        	Cursor cursor_aux=bd.rawQuery("SELECT file_extension FROM FICHEROS WHERE _id=?", new String[]{id_fichero});
	        	if(cursor_aux!=null){
					if(cursor_aux.moveToFirst()){
						if(cursor_aux.getCount()>0){
							lista_ficheros_afectados.add(id_fichero+"."+cursor_aux.getString(0));
						}
					}
				}
				if(cursor_aux!=null){
					cursor_aux.close();
					cursor_aux=null;
				}
	        			
	        	query="DELETE FROM FICHEROS WHERE _id=?";
	        	argumentos.add(id_fichero);
	        	parte=6;   
	        	if(id_item!=null && !id_item.equals("-1")){
	        		if(!tipo_fichero.equals("42"))
					    A_SUBIR_INSERTAR("FICHEROS", id_fichero, "ELIMINAR", id_cuenta);		        
		    	}
	        }
			parte=7;
    		// The disk files are removed only after the rows are deleted. If the DELETE throws,
    		// the files stay and false is returned.
    		bd.execSQL(query, argumentos.toArray());
    		parte=8;
    		//ELIMINA LOS FICHEROS FISICOS    			
    			for(int i=0; i<lista_ficheros_afectados.size(); i++){
    				parte=9; 
    				// The same file name is removed from both the primary and the secondary
    				// storage directory.
    				String ubicacion=Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/MoneyMe/MoneyMe_attach/"+lista_ficheros_afectados.get(i).toString();
    				File file = new File(ubicacion);
    		        if(file.exists()) file.delete();
    		        
    		        ubicacion=Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/MoneyMe/MoneyMe_attach/"+lista_ficheros_afectados.get(i).toString();
    				file = new File(ubicacion);
    		        if(file.exists()) file.delete();
    			}
			
		
		}catch (Exception e  ) { 
			correcto=false;
    		Mis_funciones.Enviar_error( e,TAG,"Ficheros Eliminar ficheros parte="+parte  );				        	
    	}  
		return correcto;
		
	}
	public boolean FICHEROS_Cambiar_valor_subido(String id_fichero, String valor_subido) {
		boolean correcto=true;
		double parte=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        String query="";
	        parte=1;
		    // The SQL snippet from ANADIR_SYNC_MOD_LAST_MOD is concatenated into the SET list, so
		    // it must be a valid assignment list.
		    query="UPDATE FICHEROS SET file_subido=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
		    parte=2;
			bd.execSQL(query, new Object[]{valor_subido, id_fichero});
			
		}catch (Exception e  ) { 
			correcto=false;
			Mis_funciones.Registrar_error( TAG,e,"Ficheros_cambiar_valor_subido parte="+parte ,null  );				        	
    	}
		
		return correcto;
	}
		
	public Cursor FICHEROS_Obtener_no_subidos(String tipo_ficheros, String id_cuenta, String valor_subido) {
		Cursor cursor=null;
		try{
			String query="";
		    SQLiteDatabase bd=ABRIR_BD("LECTURA");  
		    List<String> argumentos=new ArrayList<String>();
		    query="SELECT * FROM FICHEROS WHERE file_subido=?"; 
		    argumentos.add(valor_subido);
		    
		    if(!tipo_ficheros.equals("")){
		    	query=query+ " AND "+"file_tipo"+"=?"; 
		    	argumentos.add(tipo_ficheros);
		    }
		        
		    if(!id_cuenta.equals("")){
		    	query=query+ " AND "+"id_cuenta"+"=?";
		    	argumentos.add(id_cuenta);
		    }
		    
		    // Newest files come first, and among equal timestamps the smaller file_tamano comes
		    // first.
		    query=query+ " ORDER BY "+"file_fecha_creacion"+" DESC,"+"file_tamano"; 
		    cursor=bd.rawQuery(query, argumentos.toArray(new String[argumentos.size()]));
			
		}catch (Exception e  ) { 
        	Mis_funciones.Enviar_error( e,TAG,"Ficheros obt no subidos "  );				        	
    	}  
		
		return cursor;
		
	}
	/**
	 * tipo_mov filters only the "antes" pass. Any other value of antes_desp resets every file in
	 * state 2 back to 0, whatever its type.
	 */
	public boolean FICHEROS_Marcar_antes_subir_o_despues(String antes_desp, String tipo_mov) {
		boolean correcto=true;
		try{ 
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        
	        String query;
	        List<String> argumentos=new ArrayList<String>();
	        
	        if(antes_desp.equals("antes")){//Si es antes se mira de poner a 2 los que esten a 0, para despues solo se ponen a 0 los que esten a 2
		        query="UPDATE FICHEROS SET file_subido=2,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE file_subido=0"; 
		        if(!tipo_mov.equals("")){
		        	query=query+ " AND "+"file_tipo"+"=?";
		        	argumentos.add(tipo_mov);
		        }
	        }else
	        	query="UPDATE FICHEROS SET file_subido=0,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE file_subido=2"; 
		    if(bd!=null)
			    bd.execSQL(query, argumentos.toArray());
		    
		}catch (Exception e  ) { 
			correcto=false;
        	Mis_funciones.Enviar_error( e,TAG,"Ficheros_restablecer_subids_2_a_0 "  );				        	
    	} 
		return correcto;
		
	}
	/**
	 * Returns -1 for an empty or "-1" account and on error, so -1 is distinct from a real count of
	 * 0.
	 */
	public int FICHEROS_Cantidad_total(String id_cuenta, String tipo_fichero, String id_item) {//Cuenta todos los ficheros dado el id_item
		int cantidad=0;
	try{
		if(id_cuenta.equals("") || id_cuenta.equals("-1"))
			cantidad=-1;
		else{
			if(tipo_fichero.equals("MOVIMENTS"))
			        	tipo_fichero="1";
		    SQLiteDatabase bd=ABRIR_BD("LECTURA");
		    // All three filters always apply here. An empty tipo_fichero or id_item matches only
		    // rows whose value is literally empty.
		    String query="SELECT COUNT(_id) FROM FICHEROS WHERE id_cuenta=? AND file_tipo=? AND file_id_item=?";
		    Cursor cur=bd.rawQuery(query, new String[]{id_cuenta, tipo_fichero, id_item});    
			if(cur!=null){
				if(cur.moveToFirst()){cantidad=cur.getInt(0);}
		    }
			if(cur!=null){
		    	cur.close();
				cur=null;
			}
		}		
	}catch (Exception e  ) { 
		cantidad=-1;
		Mis_funciones.Enviar_error( e,TAG,"Ficheros cantidad total "  );					        	
	}		
	return cantidad;
	}

	/**
	 * id_deuda is always required. An empty id_pago returns every payment of that debt.
	 */
	public Cursor DEUDA_PAGOS_Seleccionar(String id_deuda, String id_pago) {//si solo te id_deuda, devuelve todos los pagos, sino el pago con el id_pago
		Cursor cur=null;
		try{			
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
		    String query="SELECT * FROM DEUDA_PAGOS WHERE id_deuda=?";
		    List<String> argumentos=new ArrayList<String>();
		    argumentos.add(id_deuda);
		    if(!id_pago.equals("")){
		    	query=query+ " AND "+"_id"+"=?";
		    	argumentos.add(id_pago);
		    }
		    cur=bd.rawQuery(query, argumentos.toArray(new String[argumentos.size()]));    
						
		}catch (Exception e  ) { 
    		Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Seleccionar_especificado "  );
    	}  
    	return cur;
	}
	/**
	 * Returns -1 on error. SUM yields NULL when the debt has no payments.
	 */
	public double DEUDA_PAGOS_Obtener_gastado(String id_deuda) {
		String query="";
		double cantidad_total=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");	        
			query="SELECT SUM(de_pag_cantidad) FROM DEUDA_PAGOS WHERE id_deuda=?";
		    Cursor cursor=bd.rawQuery(query, new String[]{id_deuda});    
			if(cursor!=null){
				if(cursor.moveToFirst())
					if(cursor.getCount()>0)
						cantidad_total=cursor.getDouble(0);}
			if(cursor!=null){
				cursor.close();	
				cursor=null;}
		}catch (Exception e  ) { 
    		Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Obtener_gastado "  );
    		cantidad_total=-1;
    	}  	
		
		return cantidad_total;
	}
	public String DEUDA_PAGOS_Modificar(String datos[], String id_pago, String id_cuenta) {
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
		    ContentValues values = new ContentValues(); 		   
		        
			if(datos[0]!=null && !datos[0].equals(""))   
			    values.put("id_deuda", datos[0]);    
			if(datos[1]!=null && !datos[1].equals(""))  
				values.put("de_pag_nombre", datos[1]);    
			if(datos[2]!=null && !datos[2].equals(""))   
				values.put("de_pag_fecha", datos[2]);
			if(id_cuenta!=null && !id_cuenta.equals(""))   
				values.put("id_cuenta", id_cuenta);
			values.put("sync_mod", "0");
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());	
			// Unlike the other fields, an empty amount is written as "0". Only null leaves
			// de_pag_cantidad unchanged.
			if(datos[3]!=null){
				if(datos[3].equals(""))
					datos[3]="0";
				values.put("de_pag_cantidad", datos[3]);       
			}
			bd.update("DEUDA_PAGOS", values, "_id=?", new String[]{id_pago}); 
		}catch (Exception e  ) { 
        	Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Modificar "  );
        	id_pago="-1";
    	}		
		return id_pago;
	}
	public String DEUDA_PAGOS_Insertar(String datos[], String id_cuenta) {
		double parte=0;
		String id;
		try{
		    ContentValues values = new ContentValues();    	
			// A new id is always generated here, and "-1" is returned if any step throws.
			id=Mis_funciones.GENERAR_CODIGO();
		            			            
			values.put("_id", id);       		
			values.put("id_deuda", datos[0]);   
			values.put("id_cuenta", id_cuenta);   
			values.put("de_pag_nombre", datos[1]);     					
			values.put("de_pag_fecha", datos[2]);    		
			values.put("de_pag_cantidad", datos[3]);  
			values.put("sync_mod", "0");
		    parte=1;
	    	SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	    	parte=2;
			bd.insert("DEUDA_PAGOS", null, values);	    	    		
	    	
	    	
		}catch (Exception e  ) { 
			Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Insertar parte="+parte  );
        	id="-1";
    	}
		return id;		
	}
	public boolean DEUDA_PAGOS_Eliminar(String id_pago, String id_cuenta) {
		boolean correcto=true;
		try{ 
			
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        
	        String query="";	        
		    query="DELETE FROM DEUDA_PAGOS WHERE _id=?";
		    // The upload deletion is queued before the row is deleted. If the DELETE throws, the
		    // queue entry remains.
		    A_SUBIR_INSERTAR("DEUDA_PAGOS", id_pago, "ELIMINAR", id_cuenta); 
		    bd.execSQL(query, new Object[]{id_pago});		      	
		    
		}catch (Exception e  ) { 
			correcto=false;
        	Mis_funciones.Enviar_error( e,TAG,"Presupuestos eliminar "  );				        	
    	} 
		return correcto;
	}
	
	public int DEUDAS_Total_sin_pagar(Context context, String obtener_id_cuenta) {
		double parte=0;
		String query="";
		int cantidad=0;
		try{			
			String id_cuenta=obtener_id_cuenta;
			// An empty account id falls back to the saved account. The default "-1" matches no
			// rows, so the count is 0.
			if(obtener_id_cuenta.equals("")){
			    SharedPreferences preferenciasCuenta = context.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE);
			    id_cuenta = preferenciasCuenta.getString("id_cuenta", "-1");
			}
			parte=1;
			query="SELECT COUNT(_id) FROM DEUDAS WHERE de_estado=0 AND id_cuenta=?";
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
		    parte=2;
	        Cursor cursor=bd.rawQuery(query, new String[]{id_cuenta});    
	        parte=3;
			if(cursor!=null){
				if(cursor.moveToFirst()){
					if(cursor.getCount()>0){
						cantidad=cursor.getInt(0);}}}	
			
			parte=4;
			if(cursor!=null){
				cursor.close();
				cursor=null;
		    }
			    
		}catch (Exception e  ) { 
    		// Errors from a closed connection pool are not reported. Every error returns the count
    		// reached so far, normally 0, rather than -1.
    		if(e.getMessage()==null || !e.getMessage().startsWith("Cannot perform this operation because the connection pool"))
			Mis_funciones.Enviar_error( e,TAG,"Deudas_Total sin pagar parte="+parte  );					        	
    	}		
	return cantidad;	
	}
	
	public boolean DEUDAS_Cambiar_notificado(String notificados, String id_deuda) {
		boolean correcto=true;
		String query="";
		try{
	        query="UPDATE DEUDAS SET de_notificados=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
		    SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			bd.execSQL(query, new Object[]{notificados, id_deuda});
			
		}catch (Exception e  ) { 
			correcto=false;
			Mis_funciones.Enviar_error( e,TAG,"DEUDAS_Cambiar_notificado query="+query  );					        	
    	}
		
		return correcto;
		
	}

	/**
	 * Locale.US keeps the digits ASCII whatever the device locale. SimpleDateFormat is not
	 * thread-safe and this instance is shared by all methods.
	 */

	/**
	 * Returns true whenever execSQL does not throw, even when no row has this _id.
	 */
	public boolean DEUDAS_Cambiar_estado(String id_deuda, String nuevo_estado){
		boolean realizado = false;
		String query = "";
		try{
			query = "UPDATE DEUDAS SET de_estado=?," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE _id=?";

			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			bd.execSQL(query, new Object[]{nuevo_estado, id_deuda});
			realizado = true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Deudas_cambiar_estado QUERY=" + query);
		}
		return realizado;
	}

	/**
	 * Payments are deleted before the debt, and each delete is queued through A_SUBIR_INSERTAR
	 * under the debt id. The steps are not in a transaction, so a failure after the first delete
	 * leaves the payments gone and returns false.
	 */
	public boolean DEUDAS_Eliminar(String id_deuda, String id_cuenta){
		boolean eliminado = false;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			bd.execSQL("DELETE FROM DEUDA_PAGOS WHERE id_deuda=?", new Object[]{id_deuda});
			A_SUBIR_INSERTAR("DEUDA_PAGOS", id_deuda, "ELIMINAR", id_cuenta);
			// Checked again after A_SUBIR_INSERTAR, so the second delete still runs if the handle
			// was closed in between.
			if(!bd.isOpen()){
				bd = ABRIR_BD("ESCRITURA");
			}
			bd.execSQL("DELETE FROM DEUDAS WHERE _id=?", new Object[]{id_deuda});
			A_SUBIR_INSERTAR("DEUDAS", id_deuda, "ELIMINAR", id_cuenta);
			eliminado = true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Deudas_eliminar ");
		}
		return eliminado;
	}


	/**
	 * Returns a cursor already on its first row, or null when there is no match or on error; the
	 * caller closes it.
	 */
	public Cursor DEUDAS_obtener_especificado(String id_sel, String origen){
		Cursor cur = null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM DEUDAS WHERE _id=?";
			cur = bd.rawQuery(query, new String[]{id_sel});
			if(cur != null && cur.moveToFirst()){//Si no está vacío
				return cur;
			}
			cur = null;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "DEUDAS_obtener_especificado origen="+origen);
			cur = null;
		}
		return cur;
	}
	/**
	 * Every filter starts with AND because the base query ends in WHERE 1=1. An empty id_cuenta
	 * reads all accounts and leaves argumentos null, since there is then no placeholder.
	 */
	public Cursor DEUDAS_obtener_todos(String id_cuenta, boolean mostrar_finalizadas, boolean orden_prio, boolean solo_notificadas, String orden, boolean solo_repetidos) {
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT d._id,c._id AS id_categoria,c.icono_cat,d.de_fecha_expiracion,d.de_tipo,d.de_deutor,d.de_notas,d.de_cantidad,d.de_prioridad,d.de_estado,d.de_notificados,d.de_cantidad_pagada FROM DEUDAS d LEFT JOIN CATEGORIES c ON d.de_categoria=c._id WHERE 1=1 ";
			String[] argumentos = null;
			if (!id_cuenta.equals("")) {
				query += " AND d.id_cuenta=?";
				argumentos = new String[]{id_cuenta};
			}
			if (!mostrar_finalizadas)
				query += " AND d.de_estado=0";
			if (solo_notificadas)
				query += " AND d.de_notificar=1";
			// Only debts whose _id contains a hyphen are kept.
			if(solo_repetidos)
				query += " AND d._id LIKE '%-%'";

			// orden_prio overrides orden. Null, "" or "FECHA_DESC" sorts newest first, "NOMBRE"
			// sorts by debtor, and any other value sorts oldest first.
			if (!orden_prio) {
				if (orden == null || orden.equals("") || orden.equals("FECHA_DESC")) {
					//Ordenaremos por fecha (la más reciente primero) y después por deudor
					query += " ORDER BY d.de_fecha DESC,d.de_deutor";
				} else if (orden.equals("NOMBRE")) {
					query += " ORDER BY d.de_deutor,d.de_prioridad,d.de_fecha DESC";

				} else {
					query += " ORDER BY d.de_fecha,d.de_deutor";
				}
			} else
				query += " ORDER BY d.de_prioridad,d.de_fecha DESC,d.de_deutor";

			cursor = bd.rawQuery(query, argumentos);
		} catch (Exception e) {
			// Errors with a null, "null" or empty message are not reported, and the cursor stays
			// null.
			String mensaje = e.getMessage();
			if (mensaje != null && !mensaje.equals("null") && !mensaje.equals("")) {
				Mis_funciones.Enviar_error(e, TAG, "Deudas obt todos ");
			}
		}
		return cursor;
	}
	public boolean DEUDAS_Mod_cantidad_pagada(String id_deuda, String nueva_cantidad){
		boolean realizado = false;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "UPDATE DEUDAS SET de_cantidad_pagada=?," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE _id=?";
			bd.execSQL(query, new Object[]{nueva_cantidad, id_deuda});
			realizado = true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "DEUDAS_Mod_cantidad_pagada ");
		}
		return realizado;
	}

	/**
	 * Empty id_cuenta falls back to the saved "id_cuenta" preference, or "-1" if it is absent.
	 * Returns id_deuda once update does not throw, even if no row matched.
	 */
	public String DEUDAS_Modificar(Context contexto, String id_cuenta, String[] valores, String id_deuda){
		String actualizado = "-1";
		try{
			if(id_cuenta.equals("")){
				SharedPreferences datos_temp = contexto.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);
				id_cuenta = datos_temp.getString("id_cuenta", "-1");
			}
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores_bd = new ContentValues();
			valores_bd.put("de_tipo", valores[0]);
			valores_bd.put("id_cuenta", id_cuenta);
			valores_bd.put("de_deutor", valores[1]);
			// The amount is stored without signs, e.g. "-12.50" becomes "12.50". The caller's
			// array is changed as well.
			valores[2] = valores[2].replace("-", "");
			valores[2] = valores[2].replace("+", "");
			valores_bd.put("de_cantidad", valores[2]);
			if(valores[3] == null || valores[3].equals("")){
				valores[3] = "5";
			}
			valores_bd.put("de_prioridad", valores[3]);
			if (valores[4] != null) {
				valores_bd.put("de_fecha_expiracion", valores[4]);
			}
			valores_bd.put("de_notas", valores[5]);
			valores_bd.put("de_categoria", valores[6]);
			// Empty optional fields 7 to 10 keep their stored values here, while the insert writes
			// them as given.
			if(valores[7] != null && !valores[7].equals(""))
				valores_bd.put("de_notificar", valores[7]);
			if(valores[8] != null && !valores[8].equals(""))
				valores_bd.put("de_notificados", valores[8]);
			if(valores[9] != null && !valores[9].equals(""))
				valores_bd.put("de_id_repeticion", valores[9]);
			if(valores[10] != null && !valores[10].equals(""))
				valores_bd.put("de_fecha", valores[10]);
			valores_bd.put("sync_mod", "0");
			valores_bd.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());

			try {
				bd.update("DEUDAS", valores_bd, "_id=?", new String[]{id_deuda});
				actualizado = id_deuda;
			}catch (Exception e1){
				Mis_funciones.Enviar_error(e1, TAG, "Deudas modificar ");
				// Shown only when a context was passed; Toast needs a thread with a Looper.
				if(contexto != null)
					Toast.makeText(contexto, contexto.getResources().getString(R.string.GENERAL_Error_bd), Toast.LENGTH_LONG).show();
			}
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Deudas_mod ");
		}
		return actualizado;
	}

	/**
	 * Nothing is written when id_cuenta is empty, and "-1" is returned. valores needs 20 entries;
	 * a non-empty valores[19] is used as _id, otherwise a new code is generated. Returns the id
	 * used.
	 */
	public String DEUDAS_Insercion(String id_cuenta, String[] valores){
		String insertado = "-1";
		int parte = 0;
		try{
			if(!id_cuenta.equals("")){
				SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
				ContentValues valores_bd = new ContentValues();
				Calendar calendario = Calendar.getInstance();

				String id_deuda = valores[19];
				if(id_deuda != null && !id_deuda.equals(""))
					insertado = valores[19];
				else//Sino tiene id, lo generamos
					insertado = Mis_funciones.GENERAR_CODIGO();

				valores_bd.put("_id", insertado);
				valores_bd.put("de_tipo", valores[0]);
				valores_bd.put("id_cuenta", id_cuenta);
				valores_bd.put("de_deutor", valores[1]);
				valores[2] = valores[2].replace("-", "");
				valores[2] = valores[2].replace("+", "");
				valores_bd.put("de_cantidad", valores[2]);
				//Si la prioridad está vacía, guardamos prioridad 5
				if(valores[3] == null || valores[3].equals("")){
					valores[3] = "5";
				}
				valores_bd.put("de_prioridad", valores[3]);
				if (valores[4] != null) {
					valores_bd.put("de_fecha_expiracion", valores[4]);
				}
				valores_bd.put("de_notas", valores[5]);
				valores_bd.put("de_categoria", valores[6]);
				valores_bd.put("de_notificar", valores[7]);
				valores_bd.put("de_notificados", valores[8]);
				valores_bd.put("de_id_repeticion", valores[9]);

				//Establecemos la fecha de cobro / compra, si la tiene
				if(valores[10] != null && !valores[10].equals(""))
					valores_bd.put("de_fecha", valores[10]);
				else{
					//Si no se le estable una fecha, se guarda la fecha actual
					valores_bd.put("de_fecha", formatter.format(calendario.getTime()));
				}
				valores_bd.put("de_repeticion_hecha", "0");
				valores_bd.put("sync_mod", "0");
				try{
					bd.insert("DEUDAS", null, valores_bd);
				}catch (Exception e1){
					Mis_funciones.Enviar_error(e1, TAG, "Deudas insertar PARTE="+parte);
					insertado = "-1";
				}
			}
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Deudas_insertar PARTE="+parte);
			insertado = "-1";
		}
		return insertado;
	}

	/**
	 * Replaces any BACKUP_METODO rows in every account with one LOCAL row.
	 */
	public void OPCIONS_Backup_defecto(){
		try{
			String[] datos_backup_defecto = new String[20];
			datos_backup_defecto[0] = "BACKUP_METODO";
			datos_backup_defecto[1] = "LOCAL";
			OPCIONS_Insercion(datos_backup_defecto, true, null);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Backup defecto ");
		}
	}

	/**
	 * Empty fields are left out of the row. When unico is set, earlier rows of the same op_tipus
	 * are deleted first, only for datos[6]'s account when one is given, otherwise for every
	 * account. datos needs at least 7 entries. Returns a new GENERAR_CODIGO value, or "-1" on
	 * failure.
	 */
	public String OPCIONS_Insercion(String[] datos, boolean unico, Context contexto){
		String resultado = "-1";
		double mi_parte = 0;
		try{
			String query = "";
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues campos_post = new ContentValues();
			mi_parte=1;

			// An account of "-1" is treated the same as no account.
			if(datos[6] == null || datos[6].equals("-1"))
				datos[6] = "";
			resultado = Mis_funciones.GENERAR_CODIGO();

			if(datos[0] != null && !datos[0].equals(""))
				campos_post.put("op_tipus", datos[0]);
			if(datos[1] != null && !datos[1].equals(""))
				campos_post.put("op_dato1_str", datos[1]);
			mi_parte=2;
			if(datos[2] != null && !datos[2].equals(""))
				campos_post.put("op_dato1_real", datos[2]);
			if(datos[3] != null && !datos[3].equals(""))
				campos_post.put("op_dato2_str", datos[3]);
			if(datos[4] != null && !datos[4].equals(""))
				campos_post.put("op_dato2_real", datos[4]);
			mi_parte=3;
			if(datos[5] != null && !datos[5].equals(""))
				campos_post.put("op_fecha_hora", datos[5]);
			if(datos[6] != null && !datos[6].equals(""))
				campos_post.put("id_cuenta", datos[6]);

			mi_parte=4;
			campos_post.put("sync_mod", "0");
			boolean insertar;
			if(unico){
				mi_parte=5;
				query = "DELETE FROM OPCIONS WHERE op_tipus=?";
				Object[] argumentos = new Object[]{datos[0]};
				if(datos[6] != null && !datos[6].equals("-1") && !datos[6].equals("")){
					query += " AND id_cuenta=?";
					argumentos = new Object[]{datos[0], datos[6]};
				}
				mi_parte=6;
				bd.execSQL(query, argumentos);
				insertar = true;
			}else
				insertar = true;
			if(insertar){
				mi_parte=7;
				bd.insert("OPCIONS", null, campos_post);
			}
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG, e, "OPCIONS_Insercion tipo="+datos[0]+" dato1="+datos[1]+" parte="+mi_parte, contexto);
			resultado = "-1";
		}
		return resultado;
	}

	public void OPCIONS_Eliminar_per_tipus(String tipus, String id_cuenta){
		String query = "";
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			query = "DELETE FROM OPCIONS WHERE op_tipus=?";
			Object[] argumentos = new Object[]{tipus};
			if(!id_cuenta.equals("")){
				query += " AND id_cuenta=?";
				argumentos = new Object[]{tipus, id_cuenta};
			}
			bd.execSQL(query, argumentos);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "OP Eliminar_per_tipus QUERY="+query);
		}
	}

	/**
	 * Returns true if a row of this type exists. Otherwise it writes one, dated today, and returns
	 * false, so only the first call for a type gives false. Errors also give false.
	 */
	public boolean OPCIONS_Ha_vist_demostracio(String demostracio){
		boolean visto = true;
		int cantidad = 0;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT op_tipus FROM OPCIONS WHERE op_tipus=?";
			Cursor cursor = bd.rawQuery(query, new String[]{demostracio});
			if(cursor != null){
				if (cursor.moveToFirst()){
					cantidad = cursor.getCount();
				}
			}
			if(cursor != null){
				cursor.close();
			}
			if(cantidad <= 0){
				visto = false;
				//Y lo escribimos en la bd, para que no vuelva a salir
				Calendar calendario_actual = Calendar.getInstance();
				String[] datos_demo_back = new String[20];
				datos_demo_back[0] = demostracio;
				datos_demo_back[5] = formatter.format(calendario_actual.getTime());
				OPCIONS_Insercion(datos_demo_back, true, null);
			}
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG, e, "OPCIONS_Ha_vist_demostracio ", null);
			visto = false;
		}
		return visto;
	}

	/**
	 * True when no PRES_MOSTRADA row exists; this check does not write one.
	 */
	public boolean OPCIONS_Es_primera_entrada(Context contexto){
		boolean primera_vez = false;
		String query = "";
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			query = "SELECT op_tipus FROM OPCIONS WHERE op_tipus='PRES_MOSTRADA'";
			Cursor cursor = bd.rawQuery(query, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.close();
			}else{
				//Si no se ha mostrado la presentación, es la primera entrada
				cursor.close();
				primera_vez = true;
			}
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "OPCIONS_Es_primera_entrada QUERY="+query);
		}
		return primera_vez;
	}

	/**
	 * campo is joined into the SQL text rather than bound, so it must be a column name chosen in
	 * code. The result is the first row's value, or "" when there is no row or on error; a null,
	 * "-1" or empty id_cuenta matches every account.
	 */
	public String OPCIONS_obtener_campo(String tipo, String id_cuenta, String campo, String origen){
		String resultado = "", query = "";
		double parte = 0;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			if(bd != null){
				parte = 1;
				query = "SELECT " + campo + " FROM OPCIONS WHERE op_tipus=?";
				String[] argumentos = new String[]{tipo};
				if(id_cuenta != null && !id_cuenta.equals("-1") && !id_cuenta.equals("")){
					query += " AND id_cuenta=?";
					argumentos = new String[]{tipo, id_cuenta};
				}
				parte = 2;
				Cursor cursor = bd.rawQuery(query, argumentos);
				parte = 2.1;
				if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0){
					resultado = cursor.getString(0);
				}
				parte = 3;
				if(cursor != null)
					cursor.close();
			}
		}catch (Exception e){
			if(!e.getMessage().startsWith("Cursor window"))
				Mis_funciones.Enviar_error(e, TAG, "OPCIONS_obtener_campo origen="+origen+" parte="+parte+" query="+query);
			resultado = "";
		}
		return resultado;
	}
	/**
	 * datos holds the value, period, next date and type in positions 0 to 3. Returns the new id,
	 * or "-1" on failure.
	 */
	public String REPETICIONES_Insercion(Context contexto, String[] datos, String id_cuenta){
		String insertado = "-1";
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores_bd = new ContentValues();
			insertado = Mis_funciones.GENERAR_CODIGO();
			valores_bd.put("_id", insertado);
			datos[0] = datos[0].replace(",", ".");//Si se ha puesto una coma, la reemplazamos por un punto
			//Si no hemos introducido dato, será 0
			if(datos[0].trim().equals(""))
				datos[0] = "0";
			valores_bd.put("rep_valor", datos[0]);
			valores_bd.put("rep_periodo", datos[1]);
			valores_bd.put("rep_proxima_rep", datos[2]);
			valores_bd.put("rep_tipo", datos[3]);
			valores_bd.put("id_cuenta", id_cuenta);
			valores_bd.put("sync_mod", "0");
			bd.insert("REPETICIONES", null, valores_bd);

		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Repeticiones insercion ");
			insertado = "-1";
		}
		return insertado;
	}

	/**
	 * Empty rep_tipo and id_cuenta keep their stored values. Returns id_rep, or "-1" on error.
	 */
	public String REPETICIONES_Modificacion(Context contexto, String[] datos, String id_rep, String id_cuenta){
		double parte = 1;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores_bd = new ContentValues();
			valores_bd.put("rep_valor", datos[0]);
			valores_bd.put("rep_periodo", datos[1]);
			valores_bd.put("rep_proxima_rep", datos[2]);
			if(datos[3] != null && !datos[3].equals(""))
				valores_bd.put("rep_tipo", datos[3]);
			valores_bd.put("sync_mod", "0");
			if(id_cuenta != null && !id_cuenta.equals(""))
				valores_bd.put("id_cuenta", id_cuenta);
			parte = 2;
			valores_bd.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
			bd.update("REPETICIONES", valores_bd, "_id=?", new String[]{id_rep});
		}catch (Exception e){
			if(parte != 3)
				Mis_funciones.Enviar_error(e, TAG, "REPETICIONES_Modificacion ");
			id_rep = "-1";
		}
		return id_rep;
	}

	public boolean REPETICIONES_Eliminar(String id_rep, String id_cuenta){
		boolean borrar = false;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			bd.execSQL("DELETE FROM REPETICIONES WHERE _id=?", new Object[]{id_rep});
			A_SUBIR_INSERTAR("REPETICIONES",id_rep,"ELIMINAR", id_cuenta);
			borrar = true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Repeticiones_eliminar ");
		}
		return borrar;
	}

	/**
	 * The cursor is not moved to a row; the caller closes it.
	 */
	public Cursor REPETICIONES_obtener_especificado(String id_sel){
		Cursor cur = null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM REPETICIONES WHERE _id=?";
			cur = bd.rawQuery(query, new String[]{id_sel});
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "Rep obtener ");
		}
		return cur;
	}


    /**
     * Query methods return an open cursor that the caller must close, or null when the query could not
     * run.
     */


	/**
	 * Locale.US keeps ASCII digits whatever the device locale. These instances are shared, and
	 * SimpleDateFormat must not be used from several threads at once.
	 */

	public Cursor REPETICIONES_obtener_ultimo(String tipo_repetic, String id_cuenta)
	{
		String sql="";
		Cursor c=null;
		double parte=0;
		String[] args=null;
		try
		{
			// Any other type leaves sql empty; a null type throws and the method returns null.
			if(tipo_repetic.equals("1") || tipo_repetic.equals("DEUDAS"))
			{//DEUDAS
				parte=2;
				// GROUP BY with MAX() makes SQLite take the bare columns from the row holding the
				// latest de_fecha, so each repetition yields one row describing its most recent
				// pending debt.
				sql=" SELECT MAX(d.de_fecha),r.rep_proxima_rep,r.rep_valor,r.rep_periodo,d._id AS ID_DEUDA,d.*,c.icono_cat";
				sql+=" FROM REPETICIONES r,DEUDAS d LEFT JOIN CATEGORIES c ON d.de_categoria=c._id";
				sql+=" WHERE r._id=d.de_id_repeticion AND d.de_repeticion_hecha=0";
				// An empty id_cuenta means all accounts; args stays null so no arguments are bound
				// when there is no placeholder.
				if(!id_cuenta.equals("")){sql+=" AND r.id_cuenta=?";args=new String[]{id_cuenta};}
				sql+=" AND r.rep_tipo=1";
				sql+=" GROUP BY d.de_id_repeticion";
				sql+=" ORDER BY d.de_fecha DESC";
			}
			else 
				if(tipo_repetic.equals("0") || tipo_repetic.equals("MOVIMENTS"))
				{//MOVIMIENTOS
					parte=3;
					sql=" SELECT MAX(m.mov_fecha),r.rep_proxima_rep,r.rep_valor,r.rep_periodo,m._id AS ID_MOV,m.*,c.icono_cat";
					sql+=" FROM REPETICIONES r,MOVIMENTS m LEFT JOIN CATEGORIES c ON m.mov_categoria=c._id";
					sql+=" WHERE r._id=m.mov_id_repeticion AND m.mov_repeticion_hecha=0";
					if(!id_cuenta.equals("")){sql+=" AND r.id_cuenta=?";args=new String[]{id_cuenta};}
					sql+=" AND r.rep_tipo=0";
					sql+=" GROUP BY m.mov_id_repeticion";
					sql+=" ORDER BY m.mov_fecha DESC";
				}

			parte=4;
			//Lectura:
			SQLiteDatabase db = ABRIR_BD("LECTURA");
			if(db!=null)
			{
				parte=4.1;
				//LLAMADA A LA BASE DE DATOS:
				c = db.rawQuery(sql, args);
			}
		}

		catch (Exception e) {Mis_funciones.Enviar_error(e,TAG, "REPETICIONES_obtener_por_realizar parte="+parte);}

		return c;
	}

	public Cursor REPETICIONES_obtener_por_realizar(String id_repeticion, String tipo_repetic, boolean mostrar_todas_BASIC_MODE)//mirar tb REPETICIONES_obtener_ultimo
	{//BUSCA LAS REPETICIONES QUE SEAN IGUAL O ANTERIORES A LA FECHA_ACTUAL
		String sql="";
		Cursor c=null;
		double parte=0;
		String[] args=null;
		try
		{//fecha actual:
			Calendar c_ac = Calendar.getInstance();
			// Dates are zero-padded yyyy-MM-dd text, so the string comparison with rep_proxima_rep
			// follows calendar order.
			String f_actual=formatter.format(c_ac.getTime());

			if(tipo_repetic==null || tipo_repetic.equals("") || tipo_repetic.equals("TODAS"))
			{
				parte=1;
				sql="SELECT * FROM REPETICIONES WHERE rep_proxima_rep<='"+f_actual+"'";
			}
			else 
				if(tipo_repetic.equals("1") || tipo_repetic.equals("DEUDAS"))
				{//DEUDAS
					parte=2;
					sql=" SELECT r.rep_proxima_rep,r.rep_valor,r.rep_periodo,d.*";
					sql+=" FROM REPETICIONES r,DEUDAS d";
					sql+=" WHERE r._id=d.de_id_repeticion AND d.de_repeticion_hecha=0";
					// When mostrar_todas_BASIC_MODE is true the due-date filter is dropped and
					// every pending repetition is returned.
					if(!mostrar_todas_BASIC_MODE)sql+=" AND r.rep_proxima_rep<='"+f_actual+"' ";
					sql+=" AND r.rep_tipo=1";
					// id_repeticion must not be null on this path; an empty value means no id
					// filter. The TODAS branch ignores it.
					if(!id_repeticion.equals("")){sql+=" AND r._id=?";args=new String[]{id_repeticion};}
					sql+=" ORDER BY d.de_fecha DESC";
				}
				else 
					if(tipo_repetic.equals("0") || tipo_repetic.equals("MOVIMENTS"))
					{//MOVIMIENTOS
						parte=3;
						sql=" SELECT r.rep_proxima_rep,r.rep_valor,r.rep_periodo,m.*";
						sql+=" FROM REPETICIONES r,MOVIMENTS m ";
						sql+=" WHERE r._id=m.mov_id_repeticion AND m.mov_repeticion_hecha=0";
						if(!mostrar_todas_BASIC_MODE)sql+=" AND r.rep_proxima_rep<='"+f_actual+"' ";
						sql+=" AND rep_tipo=0";
						if(!id_repeticion.equals("")){sql+=" AND r._id=?";args=new String[]{id_repeticion};}
						sql+=" ORDER BY m.mov_fecha DESC";
					}

			parte=4;
			//Lectura:
			SQLiteDatabase db = ABRIR_BD("LECTURA");
			if(db!=null)
			{
				parte=4.1;
				//LLAMADA A LA BASE DE DATOS:
				c = db.rawQuery(sql, args);
			}
		}

		catch (Exception e) {Mis_funciones.Enviar_error(e,TAG, "REPETICIONES_obtener_por_realizar parte="+parte);}

		return c;
	}


	public Cursor MOVIMENTS_Obtener_para_csv(String pid_cuenta, Context context) 
	{
		SQLiteDatabase db = null;
		Cursor c=null;
		String sql="";
		try
		{
			SharedPreferences   settingcuentas = context.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE); 
			// Without stored bounds both default to today, so the export covers one day; BETWEEN
			// includes both ends.
			String fecha_ini_csv=settingcuentas.getString("fecha_ini_csv", formatter.format(Calendar.getInstance().getTime()));
			String fecha_fin_csv=settingcuentas.getString("fecha_fin_csv", formatter.format(Calendar.getInstance().getTime()));

			String id_cuenta=pid_cuenta;
			// An empty argument falls back to the stored account; if that is also empty no query
			// runs and null is returned.
			if(pid_cuenta.equals(""))id_cuenta=settingcuentas.getString("id_cuenta", "");

			if(!id_cuenta.equals(""))
			{
				db = ABRIR_BD("LECTURA");

				sql="SELECT m.mov_fecha,m.mov_tipo_mov,m.mov_cantidad,c.nombre_cat,m.mov_nombre,m.mov_notas";
						// The inner join leaves out movements whose category row is missing.
						sql+=" FROM MOVIMENTS m,CATEGORIES c";
						sql+=" WHERE m.mov_categoria=c._id ";
						sql+=" AND m.id_cuenta=?";
						sql+=" AND m.mov_fecha BETWEEN ? AND ?";
						sql+=" ORDER BY m.mov_fecha";

				
				//llamada a la base de datos:
				c =db.rawQuery(sql, new String[]{id_cuenta, fecha_ini_csv, fecha_fin_csv});
			}

		}
		catch(Exception e){Mis_funciones.Enviar_error(e,TAG, "Mov_obt_para_csv ");}

		return c;
	}

	public Cursor MOVIMENTS_query_busqueda(
			Context context, 
			String[] para_busqueda,
			String id_cuenta)
			{
		Cursor c=null;
		String sql="";
		SQLiteDatabase db = null;
		try
		{
			db = ABRIR_BD("LECTURA");

			sql="SELECT m._id,c._id AS id_categoria,c.icono_cat,c.cat_tipo_datos,m.mov_fecha,m.mov_nombre,m.mov_cantidad,m.mov_tipo_mov,m.mov_notas";
			sql+=",m.mov_id_forma_pago,fp.fp_icono,m.mov_gasofa_mileage,m.mov_gasofa_volum,m.mov_gasofa_coste_litro";
			sql+=" FROM MOVIMENTS m,CATEGORIES c,FORMA_DE_PAGO fp";
			// Each clause adds its argument right after its placeholder; keep that order, since
			// args binds by position.
			ArrayList<String> args=new ArrayList<String>();
			sql+=" WHERE m.mov_fecha>=?";
			args.add(para_busqueda[0]);
			sql+=" AND m.mov_fecha<=?";
			args.add(para_busqueda[1]);

			sql+=" AND m.mov_categoria=c._id";
			sql+=" AND m.mov_id_forma_pago=fp._id";
			sql+=" AND m.id_cuenta=?";
			args.add(id_cuenta);

			// This fragment is appended with no bind argument, so it must contain no ?
			// placeholders or every later argument would shift by one.
			sql+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(para_busqueda[2],"m.mov_categoria");
			
			// Bound values arrive as text, so CAST makes the comparison numeric rather than
			// textual.
			if(para_busqueda[3]!=null && !para_busqueda[3].equals("")){sql+=" AND m.mov_cantidad>=CAST(? AS NUMERIC)";args.add(para_busqueda[3]);}
			if(para_busqueda[4]!=null && !para_busqueda[4].equals("")){sql+=" AND m.mov_cantidad<=CAST(? AS NUMERIC)";args.add(para_busqueda[4]);}

			// The term is upper-cased and wrapped in % on both sides, so it matches anywhere in
			// the name regardless of case.
			if(para_busqueda[5]!=null && !para_busqueda[5].equals("")){sql+=" AND UPPER(m.mov_nombre) LIKE ?";args.add("%"+para_busqueda[5].toUpperCase(Locale.getDefault())+"%");}
			if(para_busqueda[6]!=null && !para_busqueda[6].equals("")){sql+=" AND UPPER(m.mov_notas) LIKE ?";args.add("%"+para_busqueda[6].toUpperCase(Locale.getDefault())+"%");}

			// "2" means no filter on this field, so both kinds match.
			if(para_busqueda[7]!=null && !para_busqueda[7].equals("2")){sql+=" AND m.mov_tipo_mov=CAST(? AS NUMERIC)";args.add(para_busqueda[7]);}
			if(para_busqueda[8]!=null && !para_busqueda[8].equals("2")){sql+=" AND m.mov_tiene_foto_perso=CAST(? AS NUMERIC)";args.add(para_busqueda[8]);}

			sql+=" ORDER BY m.mov_fecha DESC,m.mov_fecha_creacion DESC";
			//llamada a la base de datos:
			c =db.rawQuery(sql, args.toArray(new String[0]));
		}
		catch(Exception e){Mis_funciones.Enviar_error(e,TAG, "MOVIMENTS_query_busqueda");c=null;}
		return c;
			}

	public String MOVIMENTS_Insercion(Context context,
			String id_cuenta,
			String[] datos) 
	{
		double parte=0;
		try
		{
			SQLiteDatabase db = ABRIR_BD("ESCRITURA");
			ContentValues values = new ContentValues();
			String ultimo_id;

			// datos needs at least 20 entries; a supplied id in datos[19] is reused, otherwise a
			// new code is generated.
			if(datos[19]!=null && !datos[19].equals(""))ultimo_id=datos[19];
			else ultimo_id=Mis_funciones.GENERAR_CODIGO();


			//la cantidad se guarda sin signo
			parte=0.1;
			// This changes the caller's array, for example "-12.50" becomes "12.50".
			datos[1]=datos[1].replace("-","");
			datos[1]=datos[1].replace("+","");

			//aseguramos que no hay nulos
			parte=0.2;
			if(datos[12]==null || datos[12].equals(""))datos[12]="0";
			parte=0.3;
			if(datos[13]==null || datos[13].equals(""))datos[13]="0";
			if(datos[14]==null || datos[14].equals(""))datos[14]="0";

			parte=0.5;
			values.put("_id", ultimo_id);
			values.put("mov_cantidad", datos[1]);
			values.put("mov_categoria", datos[0]);
			values.put("mov_tipo_mov", datos[3]);

			parte=0.6;
			values.put("mov_fecha", datos[2]);
			values.put("id_cuenta", id_cuenta);
			values.put("mov_nombre", datos[4]);
			values.put("mov_notas", datos[5]);
			values.put("mov_tiene_foto_perso", datos[6]);

			parte=0.7;
			values.put("mov_id_repeticion", datos[7]);
			if(datos[9]!=null && !datos[9].equals(""))values.put("mov_enlazado_con", datos[9]);
			if(datos[10]!=null && !datos[10].equals(""))values.put("mov_trans_cuenta_ori_dest", datos[10]);
			values.put("mov_id_forma_pago", datos[11]);
			// A new movement always starts as not yet repeated.
			values.put("mov_repeticion_hecha", "0");

			values.put("mov_fecha_creacion", formatter_hora.format(Calendar.getInstance().getTime()));
			values.put("mov_gasofa_mileage", datos[12]);
			values.put("mov_gasofa_volum", datos[13]);
			values.put("mov_gasofa_coste_litro", datos[14]);

			values.put("sync_mod", "0");
			parte=1;
			// A failure here returns "-1", with a toast only when a context is given.
			try
			{
				db.insert("MOVIMENTS", null, values);
			}
			catch(SQLiteException e)
			{
				Mis_funciones.Enviar_error(e,TAG,"Mov insertar PARTE="+parte);	
				if(context!=null)Toast.makeText(context, context.getResources().getString(R.string.GENERAL_Error_bd), Toast.LENGTH_LONG).show();
				return "-1";				
			}

			return ultimo_id;
		}
		catch (Exception e) {Mis_funciones.Enviar_error(e,TAG,"Mov insertar 2 PARTE="+parte);}
		return "-1";
	}

	public String MOVIMENTS_Modificacion(Context context, String[] datos, String id_cuenta, String id_modificar)
	{
		String id_inserted=id_modificar;
		double parte=0;
		try
		{

			//aseguramos que no hay nulos
			if(datos[12]==null || datos[12].equals(""))datos[12]="0";
			if(datos[13]==null || datos[13].equals(""))datos[13]="0";
			if(datos[14]==null || datos[14].equals(""))datos[14]="0";

			SQLiteDatabase m_BD = ABRIR_BD("ESCRITURA");
			ContentValues values = new ContentValues();
			parte=1;
			if(datos[1]!=null && !datos[1].equals(""))
			{
				datos[1]=datos[1].replace("-","");
				datos[1]=datos[1].replace("+","");
				values.put("mov_cantidad",datos[1]);
			}

			if(datos[0]!=null && !datos[0].equals(""))values.put("mov_categoria",datos[0]);
			if(datos[3]!=null && !datos[3].equals(""))values.put("mov_tipo_mov",datos[3]);
			if(datos[2]!=null && !datos[2].equals(""))values.put("mov_fecha",datos[2]);

			parte=2;
			if(id_cuenta!=null && !id_cuenta.equals(""))values.put("id_cuenta",id_cuenta);

			if(datos[4]!=null && !datos[4].equals(""))values.put("mov_nombre",datos[4]);
			// Notes are written even when empty so they can be cleared; the other fields are
			// skipped when empty and keep their old value.
			if(datos[5]!=null)values.put("mov_notas",datos[5]);
			if(datos[6]!=null && !datos[6].equals(""))values.put("mov_tiene_foto_perso",datos[6]);
			if(datos[7]!=null && !datos[7].equals(""))values.put("mov_id_repeticion",datos[7]);
			if(datos[8]!=null && !datos[8].equals(""))values.put("mov_repeticion_hecha",datos[8]);
			if(datos[9]!=null && !datos[9].equals(""))values.put("mov_enlazado_con",datos[9]);
			if(datos[10]!=null && !datos[10].equals(""))values.put("mov_trans_cuenta_ori_dest",datos[10]);
			if(datos[11]!=null && !datos[11].equals(""))values.put("mov_id_forma_pago",datos[11]);
			if(datos[12]!=null && !datos[12].equals(""))values.put("mov_gasofa_mileage",datos[12]);
			if(datos[13]!=null && !datos[13].equals(""))values.put("mov_gasofa_volum",datos[13]);
			if(datos[14]!=null && !datos[14].equals(""))values.put("mov_gasofa_coste_litro",datos[14]);
			values.put("sync_mod", "0");
			values.put("last_mod",Mis_funciones.FECHA_ACTUAL_UTC());
			parte=5;
			try
			{
				m_BD.update("MOVIMENTS", values, "_id=?", new String[]{id_modificar});
			}
			catch(SQLiteException e)
			{
				Mis_funciones.Enviar_error(e,TAG,"Mov modificar ");	
				Toast.makeText(context, context.getResources().getString(R.string.GENERAL_Error_bd), Toast.LENGTH_LONG).show();
				return "-1";
			}			

		}


		catch (Exception e) {Mis_funciones.Enviar_error(e,TAG, "Moviments mod parte="+parte);id_inserted="-1";}
		return id_inserted;
	}


	public void REPETICIONES_Updatar_repeticion_hecha(String tipo_repeticion,String id_deuda,String valor_updatar)
	{
		SQLiteDatabase db = null;
		try
		{
			String sql="";
			// Any type other than "1" or "DEUDAS" updates MOVIMENTS.
			if(tipo_repeticion.equals("1") || tipo_repeticion.equals("DEUDAS"))sql="UPDATE DEUDAS SET de_repeticion_hecha=CAST(? AS NUMERIC),"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
			else sql="UPDATE MOVIMENTS SET mov_repeticion_hecha=CAST(? AS NUMERIC),"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";

			db = ABRIR_BD("ESCRITURA");
			db.execSQL(sql, new Object[]{valor_updatar, id_deuda});
		}
		catch(Exception e){Mis_funciones.Enviar_error(e,TAG, "Moviments_updatar_repeticion_hecha ");}
	}

	public boolean MOVIMENTS_Eliminar(String id_mov_repeticion, String id_cuenta) 
	{
		boolean ok=false;
		SQLiteDatabase db = null;
		try
		{
			db = ABRIR_BD("ESCRITURA");

			//comprobar si forma parte de una repeticion para eliminarla
			Cursor cur=db.rawQuery("SELECT mov_id_repeticion FROM MOVIMENTS WHERE _id=?", new String[]{id_mov_repeticion});
			if(cur!=null)
			{
				if(cur.moveToFirst())
					if(cur.getCount()>0)
					{
						String id_repeticion=cur.getString(0);
						// Null, empty and "-1" all mean the movement has no repetition.
						if(id_repeticion!=null && !id_repeticion.equals("") && !id_repeticion.equals("-1"))
						{
							//ELIMINAMOS LA REPETICION
							db.execSQL("DELETE FROM REPETICIONES WHERE _id=?", new Object[]{id_repeticion});
							// The repetition is deleted before the movement; each deletion is
							// passed to A_SUBIR_INSERTAR with "ELIMINAR".
							A_SUBIR_INSERTAR("REPETICIONES", id_repeticion, "ELIMINAR",id_cuenta);
						}

					}
			}

			if(cur!=null)cur.close();


			db.execSQL("DELETE FROM MOVIMENTS WHERE _id=?", new Object[]{id_mov_repeticion});
			A_SUBIR_INSERTAR("MOVIMENTS", id_mov_repeticion, "ELIMINAR",id_cuenta);

			// ok turns true only after both deletes ran without an exception.
			ok=true;
		}
		catch(Exception e){Mis_funciones.Enviar_error(e,TAG, "Mov_eliminar ");}
		return ok;
	}


	/**
	 * Locale.US keeps the digits ASCII on every device. The zero-padded year-month-day text then
	 * sorts in calendar order when compared with mov_fecha as a string.
	 */

	//Elimina los movimientos enlazados de la cuenta a partir de la fecha indicada y los marca para subir
	public boolean MOVIMENTS_Eliminar_enlazados(String id_cuenta,String id_enlazado, String origen,Calendar fecha_a_empezar_eliminar){
		boolean retorno=false;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			// A movement matches if it is linked to either id_enlazado or origen, and it must also
			// belong to id_cuenta.
			String query = "SELECT _id FROM MOVIMENTS WHERE (mov_enlazado_con=? OR mov_enlazado_con=?) AND id_cuenta=?";
			// The date is compared as text, so this relies on mov_fecha using the same
			// year-month-day prefix. The bound is inclusive.
			query += " AND mov_fecha>='"+formatter.format(fecha_a_empezar_eliminar.getTime())+ "'";
			Cursor cursor_aux = bd.rawQuery(query,new String[]{String.valueOf(id_enlazado),String.valueOf(origen),String.valueOf(id_cuenta)});
			if(cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
				while (!cursor_aux.isAfterLast()){
					String id=cursor_aux.getString(0);
					query = "DELETE FROM MOVIMENTS WHERE _id=?";
					bd.execSQL(query,new Object[]{id});

					// Each row is queued as an ELIMINAR right after its own delete. There is no
					// transaction, so rows deleted before a failure stay deleted and queued.
					A_SUBIR_INSERTAR("MOVIMENTS", id,"ELIMINAR", id_cuenta);
					cursor_aux.moveToNext();
				}
			}
			if(cursor_aux!=null) cursor_aux.close();
			// True means no exception was thrown, even when nothing matched.
			retorno=true;
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Mov_eliminar ");
		}

		return retorno;
	}
//----------------------------------------------------------------------------------------------------------------

	//Devuelve la fecha más alta de los movimientos de la cuenta indicada (de todas las cuentas si es "-1")
	public String MOVIMENTS_Fecha_mas_alta_ultimo_mov(String id_cuenta){
		String fecha="";
		try {
			String query = "SELECT MAX(mov_fecha) FROM MOVIMENTS";
			String[] args=null;
			// "-1" drops the account filter. A null id_cuenta throws, and the method then returns
			// "".
			if(!id_cuenta.equals("-1")){
				query+=" WHERE id_cuenta=?";
				args=new String[]{id_cuenta};
			}
			Cursor cur = ABRIR_BD("LECTURA").rawQuery(query, args);
			// MAX always returns one row, so with no movements the value read is null, not "".
			if (cur!=null && cur.moveToFirst())  fecha=cur.getString(0);
			if(cur!=null)cur.close();
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e,TAG,"Mov_fecha ult mov ");
			fecha="";
		}
		return fecha;
	}
//----------------------------------------------------------------------------------------------------------------

	//Devuelve el movimiento cuyo id es id_sel
	public Cursor MOVIMENTS_obtener_especificado(String id_sel){
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM MOVIMENTS WHERE _id=?";

			// The caller owns this cursor and must close it. It is null if the query failed.
			cursor =bd.rawQuery(query,new String[]{String.valueOf(id_sel)});
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Mov obt especificado ");
		}
		return cursor;
	}
//----------------------------------------------------------------------------------------------------------------

	//Devuelve la suma de cada día agrupada por tipo de movimiento
	public Cursor MOVIMENTS_Gastos_del_dia(Context context,String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas,boolean incluir_transferencias){
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String col_agrupado="mov_tipo_mov";

			// The day key is built with the same expression as the GROUP BY, which gives one row
			// per day and movement type.
			String query = "SELECT strftime('%Y/%m/%d',mov_fecha) AS FECHA,"+col_agrupado+",SUM(mov_cantidad) AS mov_cantidad";
			query+=" FROM MOVIMENTS WHERE mov_fecha BETWEEN '"+fecha_ini+"' AND '"+fecha_fin+"' ";

			if(!incluir_transferencias) query+=" AND mov_categoria NOT LIKE '666777888%'";  //no se incluyen las transf entre cuentas propias


			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias, "mov_categoria");
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"id_cuenta");
			query+=" GROUP BY strftime('%Y/%m/%d',mov_fecha),"+col_agrupado;
			query+=" ORDER BY 1,2";
			cursor =bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_Gastos_del_dia ");
		}
		return cursor;
	}

	//Devuelve el total de gastos e ingresos
	public Cursor MOVIMENTS_Gastos_e_ingresos_TOTALES(Context context,String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas,boolean incluir_transferencias){
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String col_agrupado="mov_tipo_mov";
			String query = "SELECT SUM(mov_cantidad),"+col_agrupado;
			query+=" FROM MOVIMENTS WHERE mov_fecha BETWEEN '"+fecha_ini+"' AND '"+fecha_fin+"' ";

			if(!incluir_transferencias) query+=" AND mov_categoria NOT LIKE '666777888%'";  //no se incluyen las transf entre cuentas propias


			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias, "mov_categoria");
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"id_cuenta");
			query+=" GROUP BY "+col_agrupado;
			cursor =bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Mov_gastos_e_ingresos_del_mes ");
		}
		return cursor;
	}

	//Devuelve los gastos de cada día,agrupados por MES si seleccionamos el MES, agrupados por DIA si seleccionamos el DIA
	public Cursor MOVIMENTS_Gastos_e_ingresos_del_mes(Context context,String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas,String agrupacion,boolean incluir_transferencias,String tipo_gastos,boolean agrupar_por_metodos_de_pago){
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String col_agrupado; //si se agrupa por metodo de pago, esta variable tiene el id de cada metodo_de_pago seleccionado
			if(!agrupar_por_metodos_de_pago)col_agrupado="mov_tipo_mov";
			else col_agrupado="mov_id_forma_pago";

			// %W is the Monday-based week of the year, from 00 to 53.
			String query = "SELECT strftime('%Y',mov_fecha),strftime('%m',mov_fecha),strftime('%W',mov_fecha)";
			if(agrupacion.equals("DIA"))query+=" ,strftime('%j',mov_fecha)";

			query+=","+col_agrupado+",SUM(mov_cantidad) AS mov_cantidad"; //la suma se pone que sea como 'mov_cantidad' para poder hacer luego el getInt(getColumnIndex("mov_cantidad"))
			query+=" FROM MOVIMENTS WHERE mov_fecha BETWEEN '"+fecha_ini+"' AND '"+fecha_fin+"' ";

			// The type filter applies only when grouping by payment method. Any tipo_gastos other
			// than GASTOS selects type 1.
			if(agrupar_por_metodos_de_pago && !tipo_gastos.equals("") && !tipo_gastos.equals("TODOS")){
				if(tipo_gastos.equals("GASTOS"))query+=" AND mov_tipo_mov=0";
				else query+=" AND mov_tipo_mov=1";
			}

			if(!incluir_transferencias) query+=" AND mov_categoria NOT LIKE '666777888%'";  //no se incluyen las transf entre cuentas propias

			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias, "mov_categoria");
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"id_cuenta");

			// DIA groups by %d while %j is selected. Both name the same day inside one year and
			// month.
			if(agrupacion.equals("DIA"))query+=" GROUP BY strftime('%Y',mov_fecha),strftime('%m',mov_fecha),strftime('%d',mov_fecha),"+col_agrupado;
			else if(agrupacion.equals("SEMANA"))query+=" GROUP BY strftime('%Y',mov_fecha),strftime('%W',mov_fecha),"+col_agrupado;
			else if(agrupacion.equals("MES")) query+=" GROUP BY strftime('%Y',mov_fecha),strftime('%m',mov_fecha),"+col_agrupado;
			else  query+=" GROUP BY strftime('%Y',mov_fecha),"+col_agrupado;

			// With DIA a fourth day-of-year column is selected, so the grouped column and the sum
			// move to positions 5 and 6. This sorts by year, month, day of year and group column,
			// with the largest sum first. Otherwise the order is year, month, week and group
			// column.
			if(agrupacion.equals("DIA")) query+=" ORDER BY 1,2,4,5,6 DESC";
			else query+=" ORDER BY 1,2,3,4";

			return bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Mov_gastos_e_ingresos_del_mes ");
		}
		return null;
	}

	//Devuelve un cursor de cada formas de pago con el total de dinero sumado que hemos hecho con ellos
	public Cursor MOVIMENTS_Gast_ingr_x_formas_de_pago(String gast_o_ingr, String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas,boolean incluir_transferencias){
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query="SELECT SUM(m.mov_cantidad) AS mov_cantidad";
			query+=",fp.fp_nombre";
			query+=" FROM MOVIMENTS m,FORMA_DE_PAGO fp";
			query+=" WHERE m.mov_id_forma_pago=fp._id AND m.mov_fecha BETWEEN '"+fecha_ini+"' AND '"+fecha_fin+"' ";

			// An empty gast_o_ingr keeps both types. Any other value is inserted into the SQL as
			// is.
			if(!gast_o_ingr.equals("")) query+=" AND m.mov_tipo_mov="+gast_o_ingr;
			query+=" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"m.id_cuenta");
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias, "m.mov_categoria");
			if(!incluir_transferencias) query+=" AND mov_categoria NOT LIKE '666777888%'";  //no se incluyen las transf entre cuentas propias
			query+=" GROUP BY fp.fp_nombre ORDER BY 1 DESC";

			cursor = bd.rawQuery(query, null);

			// An empty result comes back as null rather than an empty cursor. A non-null cursor is
			// already positioned on its first row.
			if(cursor==null || !cursor.moveToFirst()){//No hay resultados
				if(cursor!=null)cursor.close();
				cursor=null;
			}
		}catch(Exception e){
			cursor=null;
			Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_Gast_ingr_x_formas_de_pago ");
		}
		return cursor;
	}
//----------------------------------------------------------------------------------------------------------------

	//Devuelve un cursor de cada categoría con el total de dinero sumado que hemos hecho con ellos
	public Cursor MOVIMENTS_Gast_ingr_x_categoria(String tipo,boolean agrupar_por_grupo,boolean agrupar_por_nombre,boolean incluir_transferencias,String gast_o_ingr,String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas){
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");

			String query="SELECT ";
			if(tipo.equals("AGRUPADO_CATEGORIA")) query+=" c.cat_grupo_pertenece,c.cat_grupo_nombre,c._id,c.nombre_cat,";
			query+="SUM(m.mov_cantidad) AS mov_cantidad,m.mov_tipo_mov";

			query+=" FROM MOVIMENTS m,CATEGORIES c WHERE c._id=m.mov_categoria AND m.mov_fecha BETWEEN '"+fecha_ini+"' AND '"+fecha_fin+"' ";

			if(!gast_o_ingr.equals("")) query+=" AND m.mov_tipo_mov="+gast_o_ingr;
			if(!incluir_transferencias) query+=" AND mov_categoria NOT LIKE '666777888%'";  //no se incluyen las transf entre cuentas propias

			query+=" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"m.id_cuenta");
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias, "c._id");
			// A tipo other than these two adds no GROUP BY, so the result is one row summed over
			// every matching movement.
			if(tipo.equals("AGRUPADO_CATEGORIA")) {
				if (agrupar_por_grupo){
					if (agrupar_por_nombre) {query += " GROUP BY c.cat_grupo_nombre,m.mov_tipo_mov";
					}else query += " GROUP BY c.cat_grupo_pertenece,m.mov_tipo_mov";
				}else{
					if (agrupar_por_nombre) query += " GROUP BY c.nombre_cat,m.mov_tipo_mov";
					else query += " GROUP BY c._id,m.mov_tipo_mov";
				}
				// With AGRUPADO_CATEGORIA the sum is the fifth column, so rows sort by biggest
				// total first, then by cat_grupo_pertenece.
				query += " ORDER BY 5 DESC,1";
			}
			else if(tipo.equals("TOTAL_GASTADO")){
				query += " GROUP BY m.mov_tipo_mov ORDER BY m.mov_tipo_mov";
			}
			cursor = bd.rawQuery(query, null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_Gast_ingr_x_categoria ");
		}
		return cursor;
	}

	//Devuelve un double con el dinero ahorrado/peridido en un grupo entre dos fechas, pasandole como filtro adicional los datos establecidos
	public double CATEGORIES_GRUPO_OBTENER_TOTAL(String id_grupo,String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas){
		try{
			//obtener el id de todas las categorias que pertenecen al grupo
			String filtro_categorias_nuevo=CATEGORIES_Grupos_obtener_id_pertenecientes_al_grupo(id_grupo,filtro_categorias);
			double[] total_gast_ingr=new double[2];

			// An empty id list skips the query and gives 0, instead of summing with no category
			// filter.
			if(!filtro_categorias_nuevo.equals("")){
				// Transfers are always included here.
				total_gast_ingr=MOVIMENTS_Devolver_totales_gast_ingr(fecha_ini,fecha_fin,filtro_categorias_nuevo,filtro_cuentas,true);
			}
			else{
				total_gast_ingr[0]=0; //gastos
				total_gast_ingr[1]=0; //ingresos
			}
			// Example: income 500 and expenses 320 give 180. A loss comes out negative.
			return (total_gast_ingr[1]-total_gast_ingr[0]); //el total ahorrado es =ingresos-gasto

		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_GRUPO_OBTENER_TOTAL ");
		}
		// A failure also returns 0, which cannot be told apart from a balanced group.
		return 0;
	}

	//Devuelve en un array de dos posiciones los gastos en la posicion 0 y los ingresos en la posicion 1
	public double[] MOVIMENTS_Devolver_totales_gast_ingr(String fecha_ini, String fecha_fin,String filtro_categorias, String filtro_cuentas,boolean incluir_transferencias){
		double[] retorno={0,0};
		double ingresos=0;
		double gastos=0;
		try{

			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query="SELECT SUM(mov_cantidad),mov_tipo_mov";
			query+=" FROM MOVIMENTS WHERE mov_fecha BETWEEN '"+fecha_ini+"' AND '"+fecha_fin+"'";
			if(!incluir_transferencias) query+=" AND mov_categoria NOT LIKE '666777888%'";  //no se incluyen las transf entre cuentas propias
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"id_cuenta");
			query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias, "mov_categoria");
			query+=" GROUP BY mov_tipo_mov";

			Cursor cur = bd.rawQuery(query, null);

			if (cur!=null && cur.moveToFirst() && cur.getCount()>0 ){
				while(!cur.isAfterLast()){
					// Type 0 counts as expense and any other value as income. If several non-zero
					// types exist, the last row read overwrites the income.
					int tipo_mov=cur.getInt(1);
					if(tipo_mov==0)gastos=cur.getDouble(0);
					else ingresos=cur.getDouble(0);
					cur.moveToNext();
				}
			}
			if(cur!=null)cur.close();
			// Both stay 0 when no rows match.
			retorno[0]=gastos;
			retorno[1]=ingresos;
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Mov tot gast ingr ");
		}
		return retorno;
	}
	//----------------------------------------------------------------------------------------------------------------
	//Devuelve en un cursor: _id,nombre_cat,icono_cat y la fecha del último movimiento con kilometraje de cada categoria de tipo de datos 1
	public Cursor MOVIMENTS_Obtener_ultimos_movs_gasofa(Context context, String filtro_cuentas){
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query="SELECT c._id,c.nombre_cat,c.icono_cat,MAX(m.mov_fecha) AS FECHA";
			query+=" FROM CATEGORIES c,MOVIMENTS m";
			query+=" WHERE m.mov_categoria=c._id";
			// Only categories with cat_tipo_datos 1 and movements with a non-zero mileage are
			// counted.
			query+=" AND c.cat_tipo_datos=1 AND m.mov_gasofa_mileage!=0";
			if(!filtro_cuentas.equals(""))query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas, "m.id_cuenta");
			query+=" GROUP BY  c._id,c.nombre_cat,c.icono_cat";

			cursor = bd.rawQuery(query, null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_Obtener_ultimos_movs_gasofa");
		}
		return cursor;
	}


    /**
     * Every method here reports failures through Enviar_error and returns a fallback value instead of
     * throwing: null, "-1", "", 0 or false depending on the method. Any Cursor returned is the
     * caller's to close.
     */


    //Obtener todos los movimientos.
    public Cursor MOVIMENTS_obtener_todos(String filtro_cuentas,String fecha_ini, String fecha_fin, String filtro_categoria, String filtrar_gasto_o_ingreso, String orden,boolean agrupar_por_nombre,boolean buscar_solo_repetidos, String limite){
        Cursor row=null;
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            // Values are appended in the same order as the ? placeholders are added to the query.
            // Adding a filter out of step with its argument shifts every later binding.
            List<String> args=new ArrayList<String>();
            //Obtener todos los movimientos ordenados segun el parametro orden
            String query="SELECT m._id,c._id AS id_categoria,c.cat_tipo_datos,c.icono_cat,m.mov_fecha,m.mov_nombre,m.mov_cantidad,m.mov_tipo_mov,m.mov_notas,m.mov_id_forma_pago,fp.fp_icono,m.mov_gasofa_mileage,m.mov_gasofa_volum,m.mov_gasofa_coste_litro";
            query+=" FROM CATEGORIES c,MOVIMENTS m,FORMA_DE_PAGO fp";
            query+=" WHERE m.mov_categoria=c._id AND fp._id=m.mov_id_forma_pago";
            //Filtrar por cuentas si procede.
            if(!filtro_cuentas.equals("")){
                // This fragment is appended as SQL text, so it adds nothing to args.
                query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas, "m.id_cuenta");
            }
            if(!fecha_ini.equals("")&&!fecha_fin.equals("")){
                query+=" AND m.mov_fecha BETWEEN ? AND ?";
                args.add(fecha_ini);
                args.add(fecha_fin);
            }else if(!fecha_ini.equals("")&&fecha_fin.equals("")){
                query+=" AND m.mov_fecha<=?";
                args.add(fecha_ini);
            }else if(fecha_ini.equals("")&&!fecha_fin.equals("")){
                query+=" AND m.mov_fecha<=?";
                args.add(fecha_fin);
            }
            if(!filtro_categoria.equals("")){
                if(agrupar_por_nombre){
                    // Matches by category name, so every category sharing that name is included.
                    // The value is inlined after Control_cadena and adds no bound argument.
                    query+=" AND c.nombre_cat='"+Mis_funciones.Control_cadena(filtro_categoria)+"'";
                }else{
                    query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categoria,"m.mov_categoria");
                }
            }
            if(!filtrar_gasto_o_ingreso.equals("")){
                query+=" AND m.mov_tipo_mov=?";
                args.add(filtrar_gasto_o_ingreso);
            }
            if(buscar_solo_repetidos){
                // Repeated movements are recognised only by an _id that starts with '-'.
                query+=" AND m._id LIKE '-%'";
            }
            // "FECHA" takes the descending branch, like "FECHA_DESC". Any other value orders by
            // amount.
            if(orden.equals("FECHA_ASC")||orden.equals("FECHA_DESC")||orden.equals("FECHA")){
                if(orden.equals("FECHA_ASC")){
                    // mov_fecha_creacion breaks ties between movements on the same date.
                    query+=" ORDER BY m.mov_fecha,m.mov_fecha_creacion";
                }else{
                    query+=" ORDER BY m.mov_fecha DESC,m.mov_fecha_creacion DESC";
                }
            }else{//El default es por cantidad
                query+=" ORDER BY m.mov_cantidad DESC,m.mov_fecha DESC,m.mov_fecha_creacion DESC";
            }
            // A non-numeric limite makes parseInt throw, which is caught below and gives a null
            // cursor. "LIMIT 0,n" means offset 0 and n rows, so "20" gives LIMIT 0,20.
            if(limite!=null&&!limite.equals("")){
                query+=" LIMIT 0,"+Integer.parseInt(limite.trim());
            }
            // The cursor is returned unpositioned and may be empty. It is null only if an
            // exception occurred.
            row=bd.rawQuery(query,args.toArray(new String[0]));
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_obtener_todos ");
        }
        return row;
    }

    //Obtener todos los movimientos por tipo agrupados por tipo (total a pagar, etc) y categorias.
    public Cursor MOVIMENTS_obtener_todos_por_categorias(String tipo,boolean agrupar_por_grupo,boolean agrupar_por_nombre, String fecha_ini, String fecha_fin, String filtro_categorias, String filtro_cuentas,boolean incluir_transferencias){
        Cursor cursor=null;
        try{
            String tipo_mov;
            // Maps to mov_tipo_mov: INGRESOS gives 1, GASTOS gives 0, and anything else applies no
            // type filter.
            if(tipo.equals("INGRESOS")){
                tipo_mov="1";
            }else if(tipo.equals("GASTOS")){
                tipo_mov="0";
            }else{//El default es TODOS
                tipo_mov="TODOS";
            }
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            List<String> args=new ArrayList<String>();
            String query;
            if(agrupar_por_grupo){
                // The group id is aliased as _id so the result still has an _id column.
                query="SELECT c.cat_grupo_pertenece AS _id,c.cat_grupo_nombre,c.nombre_cat";
            }else{
                query="SELECT c._id ,c.nombre_cat";
            }
            // The ORDER BY clauses below use column positions. With groups, SUM is column 5 (_id,
            // cat_grupo_nombre, nombre_cat, icono_cat, mov_cantidad); without groups it is column
            // 4. Changing this select list shifts those positions.
            query+=" ,c.icono_cat,SUM(m.mov_cantidad) AS mov_cantidad,m.mov_tipo_mov,m.mov_categoria";
            query+=" FROM MOVIMENTS m,CATEGORIES c";
            query+=" WHERE m.mov_categoria=c._id";
            if(!incluir_transferencias){
                // Categories whose id starts with this prefix are left out unless
                // incluir_transferencias is set.
                query+=" AND m.mov_categoria NOT LIKE '666777888%'";
            }
            // Both filters are applied unconditionally here, unlike MOVIMENTS_obtener_todos, which
            // skips an empty account filter.
            query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"m.id_cuenta");
            query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias,"c._id");
            // The date range applies only when both dates are given; a single date is ignored
            // here.
            if(!fecha_ini.equals("")&&!fecha_fin.equals("")){
                query+=" AND m.mov_fecha BETWEEN ? AND ?";
                args.add(fecha_ini);
                args.add(fecha_fin);
            }
            if(!tipo_mov.equals("TODOS")){
                // tipo_mov can only be "0" or "1" at this point, so it is inlined.
                query+=" AND mov_tipo_mov="+tipo_mov;
            }
            // mov_tipo_mov is part of every grouping, so income and expenses of the same category
            // or group are summed into separate rows.
            if(agrupar_por_grupo){
                if(agrupar_por_nombre){
                    query+=" GROUP BY c.cat_grupo_nombre,m.mov_tipo_mov";
                }else{
                    query+=" GROUP BY c.cat_grupo_pertenece,m.mov_tipo_mov";
                }
                query+=" ORDER BY 5 DESC,1,2";
            }else{
                if(agrupar_por_nombre){
                    query+=" GROUP BY c.nombre_cat,c.icono_cat,m.mov_tipo_mov";
                }else{
                    query+=" GROUP BY c._id,c.nombre_cat,c.icono_cat,m.mov_tipo_mov";
                }
                query+=" ORDER BY 4 DESC,1";
            }

            cursor=bd.rawQuery(query,args.toArray(new String[0]));
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_obtener_todos_por_categorias ");
        }
        return cursor;
    }

    //Obtener la cantidad de movimientos de una cuenta y categoria.
    public int MOVIMENTS_cantidadFilas(String id_cuenta, String id_categoria){
        int cant=0;
        String query="";
        try{
            Cursor cur;
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase db=this.ABRIR_BD("LECTURA");
            List<String> args=new ArrayList<String>();
            // "1=1" lets each optional filter start with AND.
            query="SELECT _id FROM MOVIMENTS WHERE 1=1";
            if(!id_cuenta.equals("")){
                query+=" AND id_cuenta=?";
                args.add(id_cuenta);
            }
            // "-1" or an empty id means all categories.
            if(!id_categoria.equals("-1")&&!id_categoria.equals("")){
                query+=" AND mov_categoria=?";
                args.add(id_categoria);
            }
            cur=db.rawQuery(query,args.toArray(new String[0]));
            // The count is the size of the full result set: 0 when empty or on error.
            if(cur!=null&&cur.moveToFirst()){
                cant=cur.getCount();
            }
            if(cur!=null)cur.close();
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"Mov cant filas query="+query);
            cant=0;
        }
        return cant;
    }

    ///FORMA DE PAGO
    //Eliminar FORMA_DE_PAGO-si hay movimientos que la usan se pone baja a 1, si no se elimina -- DEVUELVE SI HA IDO BIEN O MAL.
    public boolean FORMA_DE_PAGO_Eliminar_o_baja(String id_forma_de_pago, String id_cuenta){
        String query="";
        try{
            SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
            // An empty id_cuenta counts movements across all accounts. A method still in use is
            // only marked fp_baja=1, because MOVIMENTS_obtener_todos inner-joins FORMA_DE_PAGO and
            // would drop movements whose method row was deleted.
            if(FORMA_DE_PAGO_cantidadFilas(id_cuenta,id_forma_de_pago)<=0){//Se puede eliminar.
                query="DELETE FROM FORMA_DE_PAGO WHERE _id=?";
                bd.execSQL(query,new Object[]{id_forma_de_pago});
                A_SUBIR_INSERTAR("FORMA_DE_PAGO",id_forma_de_pago,"ELIMINAR",id_cuenta);
            }else{//Dar de baja.
                query="UPDATE FORMA_DE_PAGO SET fp_baja=1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
                bd.execSQL(query,new Object[]{id_forma_de_pago});
            }
            // Runs after either branch on the same write handle.
            REPARAR_TABLA_MOVIMENTS(bd,id_cuenta);
            return true;
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Eliminar_o_baja query="+query);
            return false;
        }
    }

    //INSERTAR NUEVA FORMA_DE_PAGO
    public String FORMA_DE_PAGO_Insercion(String id_cuenta, String[] lista_datos, SQLiteDatabase base_de_datos_en_uso){
        // Stays "-1" if anything before the insert throws, including a lista_datos shorter than 20
        // entries.
        String retornar="-1";
        try{
            SQLiteDatabase bd;
            if(base_de_datos_en_uso==null) {//El parametro base_de_datos_en_uso se reserva para transacciones y cuando es nulo es operación normal.
                bd = this.ABRIR_BD("ESCRITURA");
            }else {
                bd = base_de_datos_en_uso;
            }
            ContentValues values = new ContentValues();
            String id;
            // lista_datos[19] decides the id: "INCREMENTAL" gives a "+++"-prefixed generated code,
            // a non-empty value is used as given, and otherwise a plain generated code is used.
            if(lista_datos[19]!=null&&lista_datos[19].equals("INCREMENTAL")){//Si es incremental se genera un codigo con el prefijo +++
                id="+++"+Mis_funciones.GENERAR_CODIGO();
            }else if(lista_datos[19]!=null&&!lista_datos[19].equals("")){//Si viene con un id asignado se usa ese.
                id=lista_datos[19];
            }else{
                id=Mis_funciones.GENERAR_CODIGO();
            }
            values.put("_id",id);
            values.put("id_cuenta",id_cuenta);
            values.put("fp_nombre",lista_datos[0]);
            values.put("fp_icono",lista_datos[1]);
            // An empty value leaves the column at its table default.
            if(lista_datos[2]!=null&&!lista_datos[2].equals("")){
                values.put("fp_baja",lista_datos[2]);
            }
            //Solo puede haber una forma de pago por defecto por cuenta: si la nueva es defecto se quita la marca a las demas.
            if(lista_datos[3]!=null&&!lista_datos[3].equals("")){
                values.put("fp_defecto",lista_datos[3]);
                if(lista_datos[3].equals("1")) {//Si es la defecto se resetean todas las demas.
                    bd.execSQL("UPDATE FORMA_DE_PAGO SET fp_defecto=0," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE fp_defecto=1 AND id_cuenta=?", new Object[]{id_cuenta});
                }
            }
            values.put("sync_mod","0");
            try {
                bd.insert("FORMA_DE_PAGO", null, values);
                retornar=id;
            }catch (SQLiteException e){
                Mis_funciones.Enviar_error(e,TAG,"Forma de pago ins");
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"Forma de pago ins 2");
        }
        return retornar;
    }

    //Actualizar FORMA_DE_PAGO
    public String FORMA_DE_PAGO_Modificar(String id_cuenta, String[] lista_datos, String id){
        // Returns "" on failure and the given id otherwise, even when no row matched.
        String retornar="";
        try {
            SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
            ContentValues values = new ContentValues();
            // id_cuenta is always overwritten. Null or empty entries in lista_datos, which needs
            // at least 4 entries, leave those columns unchanged.
            values.put("id_cuenta",id_cuenta);
            if(lista_datos[0]!=null&&!lista_datos[0].equals("")){
                values.put("fp_nombre", lista_datos[0]);
            }
            if(lista_datos[1]!=null&&!lista_datos[1].equals("")){
                values.put("fp_icono",lista_datos[1]);
            }
            if(lista_datos[2]!=null&&!lista_datos[2].equals("")){
                values.put("fp_baja",lista_datos[2]);
            }
            if(lista_datos[3]!=null&&!lista_datos[3].equals("")){
                values.put("fp_defecto",lista_datos[3]);
                if(lista_datos[3].equals("1")) {
                    // Clears the current default of the account before this row is marked default,
                    // keeping one default per account.
                    bd.execSQL("UPDATE FORMA_DE_PAGO SET fp_defecto=0," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE fp_defecto=1 AND id_cuenta=?", new Object[]{id_cuenta});
                }
            }
            values.put("sync_mod", "0");
            // last_mod is set directly here rather than through ANADIR_SYNC_MOD_LAST_MOD.
            values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
            try {
                bd.update("FORMA_DE_PAGO", values, "_id=?", new String[]{id});
                retornar = id;
            } catch (SQLiteException e) {
                Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Modificar");
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Modificar 2");
        }
        return retornar;
    }

    //Obtener datos de una forma de pago especifica.
    public Cursor FORMA_DE_PAGO_Obtenir_dades(String id, SQLiteDatabase base_de_datos_en_uso){
        Cursor retornar=null;
        String query="";
        try{
            SQLiteDatabase bd;
            if(base_de_datos_en_uso==null){
                bd=ABRIR_BD("LECTURA");
            }else{
                bd=base_de_datos_en_uso;
            }
            query="SELECT * FROM FORMA_DE_PAGO WHERE _id=?";
            retornar=bd.rawQuery(query,new String[]{id});
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Obtenir_dades");
        }
        return retornar;
    }

    //Obtener forma de pago por defecto
    public String FORMA_DE_PAGO_obtener_defecto(String id_cuenta){
        String query;
        String retornar="";
        try{
            SQLiteDatabase bd=ABRIR_BD("LECTURA");
            query="SELECT _id FROM FORMA_DE_PAGO WHERE fp_baja=0 AND fp_defecto=1 AND id_cuenta=?";
            Cursor cur=bd.rawQuery(query,new String[]{id_cuenta});
            if(cur!=null&&cur.moveToFirst()){
                retornar=cur.getString(0);
                if(cur!=null){
                    cur.close();
                }
            }else{
                if(cur!=null){
                    cur.close();
                }
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_obtener_defecto");
        }
        return retornar;
    }

    //Obtener especifica
    public Cursor FORMA_DE_PAGO_obtener_especifica(String id_forma_de_pago){
        String query="";
        Cursor cursor=null;
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            query="SELECT * FROM FORMA_DE_PAGO WHERE _id=?";
            cursor=bd.rawQuery(query,new String[]{id_forma_de_pago});
            if(cursor==null||!cursor.moveToFirst()){//Sin resultados
                if ( cursor != null )
                    cursor.close();
                cursor=null;
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_obtener_especifica");
            cursor=null;
        }
        return cursor;
    }

    //Obtener todas las formas de pago
    public Cursor FORMA_DE_PAGO_obtener_todas(String id_cuenta,String tipo_orden){
        Cursor cursor=null;
        String query="";
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            query="SELECT * FROM FORMA_DE_PAGO WHERE fp_baja=0 AND id_cuenta=?";
            // Only "NOMBRE" sorts. Any other value leaves the row order unspecified, and methods
            // marked fp_baja are excluded.
            if(tipo_orden.equals("NOMBRE")){
                query+=" ORDER BY fp_nombre";
            }
            cursor=bd.rawQuery(query,new String[]{id_cuenta});
            if(cursor==null||!cursor.moveToFirst()){//Sin resultados
                if ( cursor != null )cursor.close();
                cursor=null;
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_obtener_todas");
            cursor=null;
        }
        return cursor;
    }

    //Obtener la cantidad de movimientos de una cuenta que usan una forma de pago.
    public int FORMA_DE_PAGO_cantidadFilas(String id_cuenta, String id_forma_de_pago){
        String query="";
        int cant=0;
        try{
            Cursor cur;
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase db=this.ABRIR_BD("LECTURA");
            List<String> args=new ArrayList<String>();
            query="SELECT _id FROM MOVIMENTS WHERE 1=1";
            if(!id_cuenta.equals("")){
                query+=" AND id_cuenta=?";
                args.add(id_cuenta);
            }
            if(!id_forma_de_pago.equals("-1")&&!id_forma_de_pago.equals("")){
                query+=" AND mov_id_forma_pago=?";
                args.add(id_forma_de_pago);
            }
            cur=db.rawQuery(query,args.toArray(new String[0]));
            if(cur!=null&&cur.moveToFirst()){
                cant=cur.getCount();
            }
            if(cur!=null)cur.close();
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_cantidadFilas query="+query);
            cant=0;
        }
        return cant;
    }

    //Obtener la cantidad de formas de pago creadas en una cuenta.
    public int FORMA_DE_PAGO_Obtener_cantidad_creadas(String id_cuenta){
        int cant=0;
        try{
            Cursor cur;
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase db=this.ABRIR_BD("LECTURA");
            String query="SELECT _id FROM FORMA_DE_PAGO WHERE id_cuenta=?";
            cur=db.rawQuery(query,new String[]{id_cuenta});
            if(cur!=null&&cur.moveToFirst()){
                cant=cur.getCount();
            }
            if(cur!=null)cur.close();
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Obtener_cantidad_creadas");
            cant=0;
        }
        return cant;
    }

    ///CATEGORIAS-GRUPOS
    //Quitar el grupo a todas las categorias que pertenecen a el (menos las de transferencias).
    public boolean CATEGORIES_Grupo_asegurarse_sin_grupo(String id_grupo){
        String query="";
        try{
            //Obtener la base de datos para ESCRITURA.
            SQLiteDatabase bd=this.ABRIR_BD("ESCRITURA");
            // Each category becomes its own group with id '-' plus its _id, for example "abc"
            // becomes "-abc". Categories with this id prefix keep their group.
            query="UPDATE CATEGORIES SET cat_grupo_nombre='',cat_grupo_pertenece='-'||_id,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE cat_grupo_pertenece=? AND _id NOT LIKE '666777888-%'";
            bd.execSQL(query,new Object[]{id_grupo});
            return true;
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_Grupo_asegurarse_sin_grupo");
            return  false;
        }
    }

    //Actualizar el nombre del grupo en todas las categorias que pertenecen a el.
    public boolean CATEGORIES_Grupo_actualizar_nombre(String id_grupo,String nombre_grupo_nuevo){
        String query="";
        try{
            //Abrir la base de datos para ESCRITURA.
            SQLiteDatabase bd=this.ABRIR_BD("ESCRITURA");
            // The new name is inlined after Control_cadena; only the group id is bound.
            query="UPDATE CATEGORIES SET cat_grupo_nombre='"+Mis_funciones.Control_cadena(nombre_grupo_nuevo)+"',"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE cat_grupo_pertenece=?";
            bd.execSQL(query,new Object[]{id_grupo});
            return true;
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_Grupo_actualizar_nombre");
            return false;
        }
    }

    //Obtener las categorias pertenecientes a un grupo dado
    public Cursor CATEGORIES_Grupos_obtener_pertenecientes_al_grupo(String id_grupo){
        String query="";
        Cursor cursor=null;
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            // Only categories with cat_tipo=0 are returned, ordered by tipo_categoria descending
            // and then by name.
            query="SELECT * FROM CATEGORIES WHERE cat_grupo_pertenece=? AND cat_tipo=0";
            query+=" ORDER BY tipo_categoria DESC,nombre_cat";
            cursor=bd.rawQuery(query,new String[]{id_grupo});
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_Grupos_obtener_pertenecientes_al_grupo");
        }
        return cursor;
    }

	
	
		/**
		 * Returns "" both when the id has no row and when an error was caught.
		 */
		public String CATEGORIES_Grupos_obtener_icono (String id_grupo) 	{
			
			/*Esta funcion devuelve el codigo de la imagen del grupos*/
			
			Cursor cursor = null;
			SQLiteDatabase bd;
			String icono = "";
		
			try {
			
				bd = this.ABRIR_BD("LECTURA");
				
				String query = "SELECT icono_cat FROM CATEGORIES WHERE _id=?";
				
				cursor = bd.rawQuery(query, new String[] { String.valueOf(id_grupo) });
				
				if (cursor != null ) {
			        if (cursor.moveToFirst()) {
					    int cursorCount = cursor.getCount();
					    if (cursorCount > 0) {
					    	
					       	icono = cursor.getString(0);
					    }
					}
				
				}
				if ( cursor != null )	cursor.close();
			
			} catch (Exception e) 		{
				
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Grupos_obtener_icono" );
				icono = "";
			}
			
			return icono;
		
		}
		
		
		public String CATEGORIES_Grupos_obtener_id_pertenecientes_al_grupo (String id_grupo,String filtro_categorias) 	{
		
			Cursor cursor = null;
			SQLiteDatabase bd;
			String ids_resultado = "";
			String filtro_categorias_nuevo = "";
		
		
			try {
				
				bd = this.ABRIR_BD("LECTURA");
				
				List<String> ids_categorias = new ArrayList<String>();
				List<String> ids_grupos_a_analizar = new ArrayList<String>();
				ids_grupos_a_analizar.add(id_grupo);
			
				// The list grows while it is walked, and size() is re-read on every pass, so
				// nested groups are expanded breadth first. For example, group 1 holding group 4
				// and category 7 queues 4, then adds 4's own categories.
				for (int indice_grupos=0;indice_grupos<ids_grupos_a_analizar.size();indice_grupos++)
				{
				
					
					String query = "SELECT _id,cat_tipo FROM CATEGORIES WHERE cat_grupo_pertenece=?";
					cursor = bd.rawQuery(query, new String[] { ids_grupos_a_analizar.get(indice_grupos).toString() });
					
					if (cursor != null ) {
						if (cursor.moveToFirst()) {
							if ( cursor.getCount() > 0) {
			
								
								while(!cursor.isAfterLast()) 	{
										
									String id_nou = cursor.getString(0);
									
									if (cursor.getString(1).equals("1")) {		//Entonces es una CATEGORIA pero de tipo grupo
										
										ids_grupos_a_analizar.add(id_nou);
									}
									else    {
										
										// Ids already present in filtro_categorias are left out,
										// so callers can pass the categories they already hold and
										// get only the new ones.
										if (!filtro_categorias.contains(id_nou))    {   //No la tenemos que volver
											ids_categorias.add(id_nou);
										}
									}
									cursor.moveToNext();
								}
								
							}
						}
					}
				}
				
				for (int i=0;i<ids_categorias.size();i++)
				{
					if ( i==0)	filtro_categorias_nuevo = ids_categorias.get(i).toString();
					else    	filtro_categorias_nuevo = filtro_categorias_nuevo + "," + ids_categorias.get(i).toString();
					
				}
				
				if ( cursor != null )	cursor.close();
			
				// The result is a comma list such as "7,9", "-" when nothing was found, and ""
				// only when an error was caught.
				if (filtro_categorias_nuevo.equals(""))     filtro_categorias_nuevo="-";
				ids_resultado = filtro_categorias_nuevo;
				
			} catch (Exception 	e) {
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Grupos_obtener_id_pertenecientes_al_grupo" );
				ids_resultado = "";
			}
		
			return ids_resultado;
		
		}
		
		
		
		/**
		 * Returns an open cursor that the caller must close, or null when an exception was caught.
		 * orden must not be null. Any value other than the two named ones sorts by name.
		 */
		public Cursor CATEGORIES_Obtener_grupos (String id_cuenta,String excepcion,String orden) 	{
		
			Cursor cursor = null;
			SQLiteDatabase bd;
			
			try {
			
				bd = this.ABRIR_BD("LECTURA");
			
				List<String> argumentos = new ArrayList<String>();
				argumentos.add(String.valueOf(id_cuenta));
				String query = "SELECT * FROM CATEGORIES WHERE cat_tipo=1 AND id_cuenta=? ";
			
				//excepcion = aquella categoria que no deberemos mostrar para evitar posibles bucles
				if (excepcion != null && !excepcion.equals(""))	{
					query += " AND _id!=?"	;
					argumentos.add(excepcion);
				}
			
				if ( orden.equals("POR_NIVEL_MAYOR") ) 			query += " ORDER BY cat_nivell_grup DESC,nombre_cat"	;
				else if ( orden.equals("POR_NIVEL") ) 			query += " ORDER BY cat_nivell_grup,nombre_cat"	;
				else 											query += " ORDER BY nombre_cat";
			
				cursor = bd.rawQuery(query, argumentos.toArray(new String[0]));
			
			} catch (Exception 	e) {
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Obtener_grupos" );
			}
			
			return cursor;
		
		}
		
		/**
		 * Uses the given database, or opens a writable one when bd is null. Returns true only when
		 * every ungrouped category of the account has been updated.
		 */
		public boolean CATEGORIES_Reorganizar_grupos_pertenecen (SQLiteDatabase bd,String id_cuenta) {		//Nos aseguramos que todas las categorias (exceptuando las qeu sean grupos) tengan una CATEGORIA de grupo
		
			Cursor cursor = null;
			String query="";
			boolean resultado=false;
			
			double parte=1;
			
			try {
				
				if ( bd ==null ) bd = this.ABRIR_BD("ESCRITURA");
				
				//Obtener todas las categorias que no tengan un grupo asignado y ponerlas en un grupo propio
				
				query = "SELECT _id FROM CATEGORIES WHERE cat_tipo=0 AND (cat_grupo_pertenece='-1' OR cat_grupo_pertenece='0') AND _id NOT LIKE '666777888-%' AND id_cuenta=?";
				parte=2;
				cursor = bd.rawQuery(query, new String[] { String.valueOf(id_cuenta) });
				
				if (cursor != null ) {
			        
			        if (cursor.moveToFirst()) {
			        	
			        	parte=3;
			        	
			        	int cursorCount = cursor.getCount();
					    if (cursorCount > 0) {
				
			        		while(!cursor.isAfterLast()) 		{
					
			        			parte=4;
			        			String id = cursor.getString(0);
				
			        			query = "UPDATE CATEGORIES SET " +
			        			
			        						"cat_grupo_pertenece='-'||?," +
			        						"cat_grupo_nombre=''," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " " +
				
			        						" WHERE _id=? " +
			        						" AND id_cuenta=?";
				
			        			// The category becomes its own group. Id "abc" gets
			        			// cat_grupo_pertenece "-abc", the same form CATEGORIES_Insercion
			        			// gives a category inserted without a group.
			        			bd.execSQL(query, new Object[] { id, id, String.valueOf(id_cuenta) });
				
			        			cursor.moveToNext();
			        		}
						}
			        }
			    }
				parte=5;
			
				if ( cursor != null )    	cursor.close();
			    resultado = true;
			
			} catch (Exception e) 	{
				
				// parte records how far the method got. Errors raised after step 5 are not
				// reported.
				if (parte!=5 && parte!=6)    Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Reorganizar_grupos_pertenecen parte="+parte );
			}
			
			return resultado;
		}
		
		/**
		 * datos must hold at least 20 entries, because indexes 15 and 19 are read. Returns the new
		 * _id, or "-1" when an exception was caught.
		 */
		public String CATEGORIES_Insercion (String id_cuenta,String [] datos,SQLiteDatabase bd)	{

		//datos [0]       = Nombre
		//datos [1]       = icono
		//datos [2]       = TIPO_CAT -> 0 para categoria y 1 para grupo de categoria
		//datos [3]       = tipo_categoria  -> Ingreso o GASTO
		//datos [4]       = cat_grupo_pertenece
		//datos [5]       = cat_grupo_nombre
		//datos [6]       = cat_nivell_grup
		//datos [7]       = cat_tipo_datos
		
		//datos [15]       = BAJA --> 0= no eliminada. 1= eliminada
		
		//datos [19]       = CODIGO forzado
		
		/*Esta funcion inserta la categoria y devuelve -1 si existe un error o el id del elemento a insertado si todo ok*/
		
		ContentValues values = new ContentValues();
		SQLiteDatabase b;
		String id = "";
		double parte = 1;
		boolean hay_que_cerrar=false;
		
		try {
			
			// An empty or null baja is stored as "0", meaning not removed.
			if (datos[15]==null || datos[15].equals(""))  datos[15]="0";
			
			if (bd==null)   {
				b = this.ABRIR_BD("ESCRITURA");	
				hay_que_cerrar=true;
			}
			else b=bd;
			
			parte=2;
			
			// "INCREMENTAL" prefixes the generated code with "+++". CATEGORIES_ELIMINAR_defecto
			// matches on that prefix when it removes default rows.
			if (datos[19]!=null && datos[19].equals("INCREMENTAL")) id = "+++" + Mis_funciones.GENERAR_CODIGO();
			else if (datos[19]!=null && !datos[19].equals("")) id = datos[19];
			else id = Mis_funciones.GENERAR_CODIGO();
			
			parte=5;
			
			
			values.put("_id", id);                //ID
			parte=5.1;
			
			values.put("nombre_cat", datos[0]);
			parte=5.2;
			values.put("icono_cat", datos[1]);
			parte=5.3;
			values.put("cat_tipo", datos[2]);    //0=categoria 1=grupo
			parte=5.4;
			values.put("tipo_categoria", datos[3]);
			
			parte=6;
			
			// These writes go back into the caller's array. DEFECTOS_Insercion_defecto resets
			// datos[4] and datos[5] before each call so one category's group is not reused for the
			// next.
			if (datos[4]==null || datos[4].equals(""))  {
				datos[4] = "-" + id;
				datos[5] = datos[0];
			}		//ninguna
			values.put("cat_grupo_pertenece", datos[4]);     //grupo al que pertenece
			if (datos[5]!=null) 			values.put("cat_grupo_nombre", datos[5]);
			
			
			if (datos[6]!=null && !datos[6].equals("")) values.put("cat_nivell_grup", datos[6]);
			if (datos[7]!=null && !datos[7].equals("")) values.put("cat_tipo_datos", datos[7]);
			
			
			values.put("baja", datos[15]);
			
			
			
			values.put("id_cuenta", id_cuenta);
			values.put("sync_mod", "0");
			
			parte=7;
			
			try 	{
				b.insert("CATEGORIES", null, values);
			}
			catch (SQLiteException ex)		{
				id = "-1";
				parte=9;
				
				if ( parte!=8 )    	Mis_funciones.Enviar_error(ex,  TAG,"Cat ins parte="+parte );
				
			}
			
		}
		catch (
		Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"Cat ins 2 parte="+parte );
			id = "-1";
		}
		
		return id;
		
		
		
	}
	
	public void CATEGORIES_ELIMINAR_defecto (String id_cuenta,String que_eliminar) {
	
		SQLiteDatabase bd;
		String query="";
		
		try {
			Log.d(TAG,"ELIMINAMOS LAS DE DEFECTO");
			
			bd = this.ABRIR_BD("ESCRITURA");
		
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("CATEGORIAS") || que_eliminar.equals("")){
				query = "DELETE FROM CATEGORIES WHERE (_id LIKE '+++%' OR SUBSTR(_id,1,8)='66677788') " +
						" AND id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("FORMAS_DE_PAGO") || que_eliminar.equals("")){
				query = "DELETE FROM FORMA_DE_PAGO WHERE" +
						" (_id LIKE '+++%' OR SUBSTR(_id,1,8)='66677788')" +
						" AND id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("SALDOS_INICIALES") || que_eliminar.equals("")){
				// Initial balances and saved options are removed for the whole account, whatever
				// their ids.
				query = "DELETE FROM SALDOS_INICIALES WHERE id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("OPCIONS_A_GUARDAR") || que_eliminar.equals("")){
				query = "DELETE FROM OPCIONS_A_GUARDAR WHERE id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
		
		
		} catch (Exception e) 	{
		
			Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_ELIMINAR_defecto_vacios query=" + query );
			
		}
	
	}
		
		public boolean CATEGORIES_Esta_vacia (String id_cat) {
		
			Cursor cursor = null;
			SQLiteDatabase bd;
			String query="";
			boolean resultado=true;
			
			try {
				bd = this.ABRIR_BD("LECTURA");
			
				// The tables are checked in order MOVIMENTS, DEUDAS, CUPONES. Checking stops at
				// the first table that references the category.
				cursor = bd.rawQuery("SELECT * FROM MOVIMENTS WHERE mov_categoria=?", new String[] { String.valueOf(id_cat) });
				
				if (cursor != null ) {
			        if (cursor.moveToFirst())  {
					    int cursorCount = cursor.getCount();
					    if (cursorCount > 0) {
					    	resultado=false;
					    }
					}
				}
				
				if (resultado) {
					
					cursor = bd.rawQuery("SELECT * FROM DEUDAS WHERE de_categoria=?", new String[] { String.valueOf(id_cat) });
				
					if (cursor != null ) {
			        	if (cursor.moveToFirst())  {
					    	int cursorCount = cursor.getCount();
					    	if (cursorCount > 0) {
					    		resultado=false;
					    	}
					    }
					}
					
					if (resultado) {
						cursor = bd.rawQuery("SELECT * FROM CUPONES WHERE cup_categoria=?", new String[] { String.valueOf(id_cat) });
					

						if (cursor != null ) {
			        		if (cursor.moveToFirst())  {
					    		int cursorCount = cursor.getCount();
					    		if (cursorCount > 0) {
					    			resultado=false;
					    		}
					    	}
						}	
					
					}
				
				}
				
				
				if ( cursor != null )	cursor.close();
			
			} catch (Exception e) 		{
			
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Esta_vacia query=" + query );
			
				if ( cursor != null )	cursor.close();
				
				// On error the category is reported as in use. CATEGORIES_Eliminar_o_baja then
				// marks it baja=1 instead of deleting it.
				resultado=false;
			}
			
			return resultado;
		
		}
	
	/**
	 * que_crear works like que_eliminar, with "" meaning everything. codigo_forzado is passed to
	 * every insert as datos[19].
	 */
	public void DEFECTOS_Insercion_defecto (Context context,String id_cuenta,String que_crear,SQLiteDatabase bd,String codigo_forzado) {
		double parte=0;
		try {
		if (que_crear.equals("TODO") || que_crear.equals("") || que_crear.equals("CATEGORIAS")) {
		//Creamos las CATEGORIAS DE DEFECTO
		String [] datos = new String [20];
		
		parte=1;
		
		datos[0]=context.getResources().getString(R.string.CAT_DEFECTO_salario);    //"Salario";
		datos[1]="icono_dinero";
		datos[2]="0";   //no es grupo
		datos[3]="1";   //ingreso
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		parte=2;
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_vehiculo);    //"vehiculo";
		datos[1]="icono_cotxe_2";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_casa);    //"casa";
		datos[1]="icono_casa";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_comida);    //"comida";
		datos[1]="icono_amburguesa";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_entretenimiento);    //"entretenimiento";
		datos[1]="icono_show";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_compras);    //"compras";
		datos[1]="icono_carrito";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_telefono);    //"telefono";
		datos[1]="icono_telefono";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		parte=3;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		//se reorganizan los grupos para asignarle a todas las categorias un grupo
		CATEGORIES_Reorganizar_grupos_pertenecen(bd,id_cuenta);
		}
		
		//creamos FORMAS DE PAGO
		if (que_crear.equals("TODO") || que_crear.equals("") || que_crear.equals("FORMAS_DE_PAGO")) {
		parte=4;
		String[] datos_fp = new String[20];
		
		datos_fp[0] = context.getString(R.string.Moviments_anadir_forma_de_pago_efectivo);
		datos_fp[1] = "icono_dinero_3";
		datos_fp[2] = "0";
		datos_fp[3] = "1";
		datos_fp[19] = codigo_forzado;
		
		FORMA_DE_PAGO_Insercion(id_cuenta,datos_fp,bd);
		
		datos_fp[0] = context.getString(R.string.Moviments_anadir_forma_de_pago_tarjeta);
		datos_fp[1] = "icono_tarjeta_credito";
		datos_fp[2] = "0";
		datos_fp[3] = "0";
		datos_fp[19] = codigo_forzado;
		
		parte=5;
		
		FORMA_DE_PAGO_Insercion(id_cuenta,datos_fp,bd);
		
		datos_fp[0] = context.getString(R.string.Moviments_anadir_forma_de_pago_domiciliacion_bancaria);
		datos_fp[1] = "icono_banco";
		datos_fp[2] = "0";
		datos_fp[3] = "0";
		datos_fp[19] = codigo_forzado;
		
		FORMA_DE_PAGO_Insercion(id_cuenta,datos_fp,bd);
		}
		}
		catch (Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"DEFECTOs insertar parte=" + parte );
		}
		
	}
	
	/**
	 * Walks up cat_grupo_pertenece and counts each row found, the starting row included. An id
	 * with no row gives 0. The walk stops at the first parent id that has no row.
	 */
	public int CATEGORIES_GRUPO_AVERIGUAR_NIVEL(String id_categoria) {
		
		int nivel = 0;
		String id_grup_aux = id_categoria;
		Cursor cursor_aux = null;
		
		try {
		
			SQLiteDatabase bd = this.ABRIR_BD("LECTURA");
			
			cursor_aux = bd.rawQuery("SELECT cat_grupo_pertenece FROM CATEGORIES WHERE _id=?", new String[] { String.valueOf(id_grup_aux) });
			
			//Se sube por la cadena de grupos hasta llegar a uno sin grupo padre
			while (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount() > 0) {
						
				nivel = nivel + 1;
				id_grup_aux = cursor_aux.getString(0);
				
				cursor_aux = bd.rawQuery("SELECT cat_grupo_pertenece FROM CATEGORIES WHERE _id=?", new String[] { String.valueOf(id_grup_aux) });
			}
			
			if ( cursor_aux != null )	cursor_aux.close();
		
		
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_GRUPO_AVERIGUAR_NIVEL" );
			if ( cursor_aux != null )	cursor_aux.close();
		}
		
		return nivel;
	}
	
	public boolean CATEGORIES_modificar (String [] datos,String id_cuenta,String id)	{

		//datos [0]       = Nombre
		//datos [1]       = icono
		//datos [2]       = TIPO_CAT -> 0 para categoria y 1 para grupo de categoria
		//datos [3]       = tipo_categoria  -> Ingreso o GASTO
		//datos [4]       = cat_grupo_pertenece
		//datos [5]       = cat_grupo_nombre
		//datos [6]       = cat_nivell_grup
		//datos [7]       = cat_tipo_datos
		
		//datos [15]       = BAJA --> 0= no eliminada. 1= eliminada
		
		/*Esta funcion modifica la categoria y devuelve false si existe un error o true si todo ok*/
		
		ContentValues values = new ContentValues();
		SQLiteDatabase bd;
		
		try {
		
			bd = this.ABRIR_BD("ESCRITURA");
		
			if (datos[0]!=null && !datos[0].equals(""))     values.put("nombre_cat", datos[0]);
			if (datos[1]!=null && !datos[1].equals(""))     values.put("icono_cat", datos[1]);
			if (datos[2]!=null && !datos[2].equals(""))     values.put("cat_tipo", datos[2]);    //0=categoria 1=grupo
			if (datos[3]!=null && !datos[3].equals(""))     values.put("tipo_categoria", datos[3]);
			
			// Only non-empty fields overwrite stored values. The one exception is datos[5], which
			// is written whenever it is not null, so "" clears the group name.
			if (datos[4]!=null && !datos[4].equals(""))     {
				
				if (datos[4]==null || datos[4].equals(""))  {
					datos[4] = "-" + id;
					datos[5] = datos[0];
				}
				values.put("cat_grupo_pertenece", datos[4]);     //grupo al que pertenece
			}
			if (datos[5]!=null) 			values.put("cat_grupo_nombre", datos[5]);
			
			if (datos[6]!=null && !datos[6].equals("")) values.put("cat_nivell_grup", datos[6]);
			if (datos[7]!=null && !datos[7].equals("")) values.put("cat_tipo_datos", datos[7]);
			
			if (datos[15]!=null && !datos[15].equals("")) values.put("baja", datos[15]);
			
			if (id_cuenta!=null && !id_cuenta.equals(""))  values.put("id_cuenta", id_cuenta);
			
			values.put("sync_mod", "0");
			
			// last_mod is always refreshed and sync_mod reset to "0", even when no other field
			// changed.
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
			
			try {
				
				String sql_ID = "_id=?";
				
				bd.update("CATEGORIES", values,sql_ID, new String[] { String.valueOf(id) });
				
				// When the row is no longer a group (cat_tipo 0), every category that belonged to
				// it is left without a group (-1).
				if (datos[2]!=null && !datos[2].equals("") && datos[2].equals("0"))   {
					//El elemento ya no es un grupo: las categorias que le pertenecian quedan sin grupo
					String query = "UPDATE CATEGORIES SET " +
									"cat_grupo_pertenece=-1," +
									"cat_grupo_nombre=''," +
									Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()  +
									 " WHERE cat_grupo_pertenece=?"  +
									 " AND id_cuenta=?";
					
					bd.execSQL(query, new Object[] { String.valueOf(id), String.valueOf(id_cuenta) });
				}
				else    {
					//datos[4] contiene el id del grupo al que pertenece
					String query = "UPDATE CATEGORIES SET " +
									"cat_grupo_pertenece=-1," +
									"cat_grupo_nombre=''," +
									Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()  +
									" WHERE cat_grupo_pertenece=?"  +
									" AND _id=?" +
									" AND id_cuenta=?";
					
					// The new parent datos[4] is detached if it currently hangs from this row, so
					// the two rows never end up pointing at each other as parents.
					bd.execSQL(query, new Object[] { String.valueOf(id), String.valueOf(datos[4]), String.valueOf(id_cuenta) });
				}
			}
			catch (SQLiteException e)		{
			Mis_funciones.Enviar_error(e,  TAG,"Cat modificar " );
				return false;
			}
			
		}
		catch (
		Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"Cat modificar 2" );
			return false;
		}
		
		return true;
		
		
		
	}

	public boolean CATEGORIES_Eliminar_o_baja (String id_cat,String id_cuenta) {
		
		SQLiteDatabase bd;
		String query="";
		boolean resultado;
			
		try {
			bd = this.ABRIR_BD("ESCRITURA");
		
			// A category with no movements, debts or coupons is deleted. Otherwise it is only
			// marked baja=1, so the rows that point to it keep a valid target.
			if (CATEGORIES_Esta_vacia(id_cat)) {
			
				query = "DELETE FROM CATEGORIES WHERE _id=?";
			
				bd.execSQL(query, new Object[] { String.valueOf(id_cat) });
			
				A_SUBIR_INSERTAR("CATEGORIES", id_cat,"ELIMINAR",id_cuenta);
			}
			else {
				
				query = "UPDATE CATEGORIES SET " +
							"baja=1,"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() +
							" WHERE _id=?";
			
				bd.execSQL(query, new Object[] { String.valueOf(id_cat) });
			
			}
			
			//Las categorias que pertenecian a ella pasan a su propio grupo
			try {
				query = "UPDATE CATEGORIES SET cat_grupo_pertenece='-'||" +
					"_id,cat_grupo_nombre='',cat_nivell_grup=0,"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " " +
					" WHERE cat_grupo_pertenece=?";
			
				bd.execSQL(query, new Object[] { String.valueOf(id_cat) });
			} catch (Exception ex) { Mis_funciones.Registrar_error(TAG,ex,"CATEGORIES_Eliminar_o_baja query=" + query,null); }
			
			resultado=true;
		
		} catch (Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Eliminar_o_baja query=" + query);
			resultado=false;
		}
		
		return resultado;
		
	}






	// *********************************************************
	// *                      CATEGORIES
	// *********************************************************

	public Cursor CATEGORIES_obtener_todas(String tipo, String ids_cuentas, String tipo_orden, boolean mostrar_baja, String filtro_nombre) 
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM " + "CATEGORIES" + " WHERE  1=1" ;

			query = query + " " + Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_cuentas, "id_cuenta");

			if (mostrar_baja==false)
			{
				query = query + " AND " + "baja" + "=0";
			}			

			if (!tipo.equals("") && !tipo.equals("TODO"))
			{				
				if (tipo.equals("CATEGORIES"))
				{
					query = query + " AND " + "cat_tipo" + "=0";
				}
				else
				{
					query = query + " AND " + "cat_tipo" + "=1";
				}
			}


			if (filtro_nombre!=null && !filtro_nombre.equals("") )
			{
				String filtro_nombre_cat="AND " + "nombre_cat" + " LIKE '%" + Mis_funciones.Control_cadena(filtro_nombre) + "%'";
				query = query + " " + filtro_nombre_cat;
			}

			if (tipo_orden.equals("POR_ESTADISTICA"))
			{
				query = query + " ORDER BY " + "counter_sels" + " DESC," + "nombre_cat"  ;
			}
			else if (tipo_orden.equals("POR_NOMBRE"))
			{
				query = query + " ORDER BY " + "nombre_cat" ;
			}
			else if (tipo_orden.equals("POR_GRUPO"))
			{
				query = query + " ORDER BY " + "cat_tipo" + " DESC," +  "cat_nivell_grup" + "," + "cat_grupo_nombre" + "," + "nombre_cat" ;
			}
			else if (tipo_orden.equals("POR_NIVEL"))
			{
				query = query + " ORDER BY " + "cat_nivell_grup" + ", " +  "nombre_cat" ;
			}

			c = bd.rawQuery(query, null);

		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Cat obt todas");}		
		return c;
	}

	public Cursor CATEGORIES_Obtenir_dades(String id) 
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM " + "CATEGORIES" + " WHERE _id=?";
			c = bd.rawQuery(query, new String[] {id});

		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Cat obt dades");}	
		return c;
	}


	public String CATEGORIES_Obtenir_id_del_nom(String nom, String id_cuenta)
	{
		String id = "";
		try
		{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			Cursor cur =bd.rawQuery("SELECT " + "_id" + " FROM " + "CATEGORIES" + " WHERE " + "nombre_cat"  + "='" + Mis_funciones.Control_cadena(nom) + "' AND " + "id_cuenta" + "=?", new String[] {id_cuenta});

			if (cur != null && cur.moveToFirst() && cur.getCount()>0)
			{

				id = cur.getString(0);
			}
			if (cur != null)
			{
				cur.close();
			}
		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Cat obt nom");id = "";}
		return id;
	}

	public String CATEGORIES_Obtenir_id_del_icono(String icono, String id_cuenta)
	{
		String id = "";
		try
		{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");

			String query =  "SELECT " + "_id" + " FROM " + "CATEGORIES" + " WHERE " + "icono_cat"  + "=? AND " + "id_cuenta" + "=?";

			Cursor cur =bd.rawQuery(query, new String[] {icono, id_cuenta});

			if (cur != null && cur.moveToFirst() && cur.getCount()>0)
			{
				id = cur.getString(0);	
			}
			if (cur != null)
			{
				cur.close();
			}

		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"CATEGORIES_Obtenir_id_del_icono");id = "";}	
		return id;
	}

	public String FORMA_DE_PAGO_Obtenir_id_del_icono(String icono, String id_cuenta)
	{
		String id = "";
		try
		{	
			SQLiteDatabase bd = ABRIR_BD("LECTURA");


			Cursor cur =bd.rawQuery("SELECT "+"_id"+" FROM FORMA_DE_PAGO WHERE fp_icono=? AND "+ "id_cuenta"+"=?", new String[] {icono, id_cuenta});

			if (cur != null && cur.moveToFirst() && cur.getCount()>0)
			{
				id = cur.getString(0);				
			}
			if (cur != null)
			{
				cur.close();
			}
		}					
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"FORMA_DE_PAGO_Obtenir_id_del_icono");id = "";}	
		return id;
	}	

	public String CATEGORIES_Obtenir_nom(String id)
	{
		String cat_nombre = "";
		try
		{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			Cursor cur =bd.rawQuery("SELECT " + "nombre_cat" + " FROM " + "CATEGORIES" + " WHERE " + "_id"  + "=?", new String[] {id});

			if (cur != null && cur.moveToFirst() && cur.getCount()>0)
			{
				cat_nombre = cur.getString(0);			
			}
			if (cur != null)
			{
				cur.close();
			}

		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Cat obt nom");cat_nombre="-1";}
		return cat_nombre;
	}



	public String CATEGORIES_Obtenir_nom_icono(String id)
	{
		String cat_icono = "default";
		try
		{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");


			Cursor cur =bd.rawQuery("SELECT " + "icono_cat" + " FROM " + "CATEGORIES" + " WHERE " + "_id"  + "=?", new String[] {id});

			if (cur != null && cur.moveToFirst())
			{
				cat_icono = cur.getString(0);
			}

		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Cat obt nom icono");cat_icono="icono_default";}
		return cat_icono;
	}	

	public int CATEGORIES_cantidadFilas(Context mcontext) 
	{
		int total = 0;
		try
		{	
			String id_cuenta = mcontext.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE).getString("id_cuenta", "-1");
			SQLiteDatabase db = ABRIR_BD("LECTURA");			
			Cursor cur =db.rawQuery("SELECT "+"_id"	+" FROM "+"CATEGORIES"+" WHERE "+ "id_cuenta"+"=? AND "+"BAJA"+"=0", new String[] {id_cuenta});
			if (cur != null && cur.moveToFirst())
			{
				total=cur.getCount();			
			}
			if (cur != null)
			{
				cur.close();
			}

		}
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Cat cant filas");total=0;}
		return total;
	}	



	public void CATEGORIES_Calcular_counter_sels(Context mContext) 
	{
		double parte = 1;

		try
		{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			parte = 2;
			Calendar cal= Calendar.getInstance();
			String id_cuenta = mContext.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE).getString("id_cuenta", "-1");

			java.util.Date cal_java_date=cal.getTime();
			String fecha_fin=formatter.format(cal_java_date);//la actual			

			// counts only the selections of the last 60 days
			cal.add(Calendar.DAY_OF_YEAR, -60);
			cal_java_date=cal.getTime();
			String fecha_ini=formatter.format(cal_java_date);	

			parte = 3;

			String query = "UPDATE " + "CATEGORIES" + " SET " + "counter_sels" + "=0"+ " WHERE " + "id_cuenta" + "=?" ;
			bd.execSQL(query, new Object[] {id_cuenta});

			query = "SELECT "+ "mov_categoria" + ",COUNT(" + "_id" + ") FROM " + "MOVIMENTS" + " ";

			query = query + " WHERE " + "id_cuenta" + "=?";			

			query = query + " AND " +  "mov_fecha" + " BETWEEN ? AND ?";

			query = query + " GROUP BY " + "mov_categoria" ;

			Cursor cursor = null;
			parte = 4;
			cursor = bd.rawQuery(query, new String[] {id_cuenta, fecha_ini, fecha_fin});			

			String id_categoria ;
			int counter_sels;

			if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0)
			{
				while (!cursor.isAfterLast()) 
				{
					id_categoria = cursor.getString(0);
					counter_sels = cursor.getInt(1); 

					query = "UPDATE " + "CATEGORIES" + " SET " + "counter_sels" + "=" + counter_sels;
					query = query + " WHERE " + "id_cuenta" + "=?" ;
					query = query + " AND " + "_id" + "=?";

					bd.execSQL(query, new Object[] {id_cuenta, id_categoria});
					cursor.moveToNext();
				}//fin while
			}

			parte = 5;
			if (cursor != null)
			{
				cursor.close();
			}


		}					
		catch (Exception ex) 
		{
			if (parte!=5)
			{
				Mis_funciones.Enviar_error(ex,TAG,"Cat calc counter_sels ");
			}
		}
	}

	// *********************************************************
	// *                      COMPTES
	// *********************************************************

	public String COMPTES_Comprobar_n_cuentas_sin_passw(Context mContext) 
	{
		String id_cuenta="";
		try
		{			
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			Cursor cur =bd.rawQuery("SELECT "+ "CONTRASENA" + ","+ "NOMBRE" + "," +  "_ID" +" FROM " + "COMPTES" + " WHERE " +  "nombre" + "!=?", new String[] {mContext.getResources().getString(R.string.DEMOSTRACION_1_demo_account)});

			if (cur != null && cur.moveToFirst() && cur.getCount()>0)
			{
				if (cur.isLast())
				{

					if (!cur.getString(1).equals("") && cur.getString(0).equals(""))
					{
						id_cuenta=cur.getString(2);
					}
				}
			}
			if (cur != null)
			{
				cur.close();
			}

		}
		catch (SQLiteException e) {Mis_funciones.Enviar_error(e,TAG,"Compt compr_n_sin_passw ");}
		return id_cuenta;
	}	



	public String COMPTES_insertarCompte(String[] fila_compte) //retorna su primary id
	{
		String id_ant="-1";
		try
		{
			if (fila_compte[1]!=null && !fila_compte[1].equals("") && !fila_compte[1].equals("-666ccp"))
			{
				fila_compte[1] = Mis_funciones.MD5(fila_compte[1]);
			}

			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");			

			ContentValues initialValues = new ContentValues();			
			String id_generado = Mis_funciones.GENERAR_CODIGO();			
			if (fila_compte[19]!=null && !fila_compte[19].equals(""))
			{
				id_generado = fila_compte[19];
			}
			initialValues.put("_id", id_generado);
			initialValues.put("nombre", fila_compte[0]);

			if (fila_compte[1]!=null && fila_compte[1].equals("-666ccp")) //se ha forzado password vacía
			{
				initialValues.put("contrasena", "");
			}
			else if (fila_compte[1]!=null && !fila_compte[1].equals(""))
			{
				initialValues.put("contrasena", fila_compte[1]);
			}

			initialValues.put("moneda" , fila_compte[2]);
			initialValues.put("formato_fecha", fila_compte[3]);
			initialValues.put("compt_cant_decimales", fila_compte[4]);
			initialValues.put("compt_tipo_compte", fila_compte[5]);

			initialValues.put("compt_user_online", fila_compte[6]);
			initialValues.put("compt_pass_online", fila_compte[7]);
			initialValues.put("compt_tipo_orden", fila_compte[8]);
			initialValues.put("compt_dia_mes_start", fila_compte[10]);
			initialValues.put("compt_sec_widget", fila_compte[11]);
			initialValues.put("compt_sec_select", fila_compte[12]);
			initialValues.put("compt_sec_saldo_fin", fila_compte[13]);
			initialValues.put("posicion_moneda", fila_compte[14]);

			initialValues.put("sync_mod","0");
			try 
			{
				bd.insert("COMPTES", null, initialValues);
				id_ant = id_generado;
			} 
			catch (SQLiteException e) 
			{
				//nothing to do	
				id_ant = "-1";
			}
		}					
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Compt ins ");id_ant = "-1";}
		return(id_ant);
	}

	public boolean COMPTES_modificar_pass_compte_online(String users_name, String pass_gdrive)
	{
		boolean valores_ok = true;
		try
		{

			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");			
			String query = "UPDATE " + "COMPTES" + " SET " + "compt_pass_online" + "='"+ Mis_funciones.MD5(pass_gdrive) + "'"+ "," +  Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE " + "compt_user_online" + "=?" ;
			bd.execSQL(query, new Object[] {users_name});
		}					
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"COMPTES_modificar_pass_compte_online");valores_ok=false;}
		return(valores_ok);
	}


	public boolean COMPTES_modificarCompte(String[] fila_compte, String id)
	{
		boolean valores_ok = true;
		try
		{

			if (fila_compte[1]!=null && !fila_compte[1].equals("") && !fila_compte[1].equals("-666ccp"))
			{
				fila_compte[1] = Mis_funciones.MD5(fila_compte[1]);
			}

			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");			
			ContentValues initialValues = new ContentValues();

			if (fila_compte[0]!=null && !fila_compte[0].equals(""))
			{
				initialValues.put("nombre", fila_compte[0]);
			}

			if (fila_compte[1]!=null && fila_compte[1].equals("-666ccp")) //se ha forzado password vacía
			{
				initialValues.put("contrasena", "");
			}
			else if (fila_compte[1]!=null && !fila_compte[1].equals(""))
			{
				initialValues.put("contrasena", fila_compte[1]);
			}

			if (fila_compte[2]!=null && !fila_compte[2].equals(""))
			{
				initialValues.put("moneda", fila_compte[2]);
			}

			if (fila_compte[3]!=null && !fila_compte[3].equals(""))
			{
				initialValues.put("formato_fecha", fila_compte[3]);
			}

			if (fila_compte[4]!=null && !fila_compte[4].equals(""))
			{
				initialValues.put("compt_cant_decimales", fila_compte[4]);
			}

			if (fila_compte[5]!=null && !fila_compte[5].equals(""))
			{
				initialValues.put("compt_tipo_compte", fila_compte[5]);
			}				
			initialValues.put("compt_user_online", fila_compte[6]);
			initialValues.put("compt_pass_online", fila_compte[7]);

			if (fila_compte[8]!=null && !fila_compte[8].equals(""))
			{
				initialValues.put("compt_tipo_orden", fila_compte[8]);
			}
			if (fila_compte[10]!=null && !fila_compte[10].equals(""))
			{
				initialValues.put("compt_dia_mes_start", fila_compte[10]);
			}
			if (fila_compte[11]!=null && !fila_compte[11].equals(""))
			{
				initialValues.put("compt_sec_widget", fila_compte[11]);
			}
			if (fila_compte[12]!=null && !fila_compte[12].equals(""))
			{
				initialValues.put("compt_sec_select", fila_compte[12]);
			}
			if (fila_compte[13]!=null && !fila_compte[13].equals(""))
			{
				initialValues.put("compt_sec_saldo_fin", fila_compte[13]);
			}
			if (fila_compte[14]!=null && !fila_compte[14].equals(""))
			{
				initialValues.put("posicion_moneda", fila_compte[14]);
			}

			initialValues.put("sync_mod","0");	
			initialValues.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());

			try 
			{
				bd.update("COMPTES", initialValues, "_id" + "=?", new String[] {id});
			}
			catch (SQLiteException e) 
			{
				Mis_funciones.Enviar_error(e,TAG,"Comp mod ");
				valores_ok = false;
			}
		}					
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"Comp mod 2");valores_ok=false;}
		return(valores_ok);
	}


	private void ELIMINAR_TABLA_ENTERA(String id_cuenta, String tabla, String id_campo)
	{
		try
		{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "DELETE FROM " + tabla + " WHERE " + id_campo + "=?";
			bd.execSQL(query, new Object[] {id_cuenta});
		}	
		catch (Exception ex) {Mis_funciones.Enviar_error(ex,TAG,"ELIMINAR_TABLA_ENTERA");}
	}

	public boolean COMPTES_Eliminar (String id_cuenta)
	{
		boolean valores_ok=true;

		try
		{
			Log.d(TAG, "ELIMINAMOS LA CUENTA");
			ELIMINAR_TABLA_ENTERA(id_cuenta, "COMPTES","_id");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "MOVIMENTS", "id_cuenta");
			ELIMINAR_TABLA_ENTERA(id_cuenta, "CATEGORIES",  "id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "DEUDAS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "DEUDA_PAGOS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "CUPONES","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "SALDOS_INICIALES","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "PRESUPUESTOS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "FICHEROS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "PLANTILLAS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "OPCIONS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "REL_PRES_FILTR_CUENTAS","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "REL_PRES_FILTR_CATEGORIAS","id_cuenta");			
			ELIMINAR_TABLA_ENTERA(id_cuenta, "FORMA_DE_PAGO","id_cuenta");	
			ELIMINAR_TABLA_ENTERA(id_cuenta, "CAMPOS_AUXILIARES","id_cuenta");
			ELIMINAR_TABLA_ENTERA(id_cuenta, "LISTA_COMPRAS","id_cuenta");
			ELIMINAR_TABLA_ENTERA(id_cuenta, "LISTA_VALORES","id_cuenta");
			ELIMINAR_TABLA_ENTERA(id_cuenta, "OBJETIVOS","id_cuenta");
			ELIMINAR_TABLA_ENTERA(id_cuenta, "REPETICIONES","id_cuenta");

		}									
		catch (Exception ex)
		{
			Mis_funciones.Enviar_error(ex,TAG,"Comptes eliminar ");
			valores_ok=false;
		}
		return(valores_ok);
	}

	public Cursor COMPTES_obtener_todas(String id_never_use, String id_posicion1_forcado, boolean incluir_ctas_sin_passw_y_borrar_todas_las_passw,String tipo_compte, String tipo_seguridad, String tracking_de_donde_se_pido_los_comptes) 
	{
		Cursor c = null;
		double parte = 0;

		try
		{			

			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			if ( bd!=null)
			{				

				parte = 0.5;
				String query = "SELECT * FROM " + "COMPTES" + " WHERE 1=1";//para poder aplicarle filtros con AND recto
				String pre_query=" AND ";
				boolean fin_or = false;
				ArrayList<String> args = new ArrayList<String>();

				if (!id_posicion1_forcado.equals(""))
				{
					query = query + pre_query + "_id" + "=? OR (";
					args.add(id_posicion1_forcado);
					fin_or=true;
				}

				if (incluir_ctas_sin_passw_y_borrar_todas_las_passw==false)
				{
					if (!fin_or)
					{
						query = query +pre_query;
					}

					query = query + " (" + "contrasena" + "='' OR " + "contrasena" + " IS NULL)";
					fin_or = false;
				}

				if (!tipo_seguridad.equals("") && !tipo_seguridad.equals("TODO") )
				{
					if (!fin_or)
					{
						query = query +pre_query;
					}

					if (tipo_seguridad.equals("WIDGET"))
					{
						query = query +  " " + "compt_sec_widget" + "=1";
					}
					else
					{
						query = query +  " " + "compt_sec_select" + "=1";
					}
					fin_or = false;
				}

				if (!id_never_use.equals(""))
				{
					String[] temp =  id_never_use.split(",");
					for (int i = 0, length = temp.length; i < length; i++)
					{
						query = query + " AND " +  "_id" + "!=?";
						args.add(temp[i]);
					}
				}	

				if (tipo_compte.equals("ONLINE"))
				{
					if (!fin_or)
					{
						query = query + pre_query; 
					}
					query = query + " " + "compt_tipo_compte" + "=1";	
				}//fin if tipo				

				if (!id_posicion1_forcado.equals(""))
				{
					query = query + ")";
				}

				query = query + " ORDER BY " + "nombre";

				parte = 1;

				c = bd.rawQuery(query, args.toArray(new String[args.size()]));				

				if (c == null)
				{
					c = null;
				}

			}//fin if ( bd!=null)
			else
			{
				c = null;
			}
		}
		catch (Exception ex) 
		{
			Mis_funciones.Enviar_error(ex,TAG,"COMPTES_obtener_todas parte=" + parte + " origen=" + tracking_de_donde_se_pido_los_comptes);
			c=null;
		}		
		return(c);
	}



	/**
	 * Locale.US keeps the digits ASCII, so the stored dates sort and compare as text in date
	 * order. The BETWEEN filters and ORDER BY err_fecha rely on this.
	 */


	public boolean COMPTES_ES_ONLINE(String id){
		//MiraMe si el compte es offline o online
		//ARG-id(id del tipo-xxx)
		//Return-(true:es online, false:no es online)
		boolean es_online=false;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			Cursor cur=bd.rawQuery("SELECT "+"compt_tipo_compte"+" FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						String tipus=cur.getString(0);
						// A NULL type throws here, which is caught, and the result stays false.
						if(tipus.equals("1")){
							es_online=true;
						}
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_ES_ONLINE");
		}
		return es_online;
	}

	public boolean COMPTES_Existe_nombre(String nombre){
		//Ve si existe una cuenta con nombre="xxx"
		//Return(true->existe, false->no existe)
		boolean existe_compte=false;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			Cursor cur=bd.rawQuery("SELECT * FROM "+"COMPTES"+" WHERE "+"nombre"+"='"+Mis_funciones.Control_cadena(nombre)+"'", null);
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						existe_compte=true;
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_Existe_nombre");
			existe_compte=false;
		}
		return existe_compte;
	}

	public int COMPTES_Obtenir_cant_decimales(String id){
		//Nos da la cantidad de decimales que usa la app para una cuenta especifica
		int cantidad_decimales=2;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			Cursor cur =bd.rawQuery("SELECT "+"compt_cant_decimales"+" FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						cantidad_decimales=cur.getInt(0);
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_Obtenir_cant_decimales");
		}
		return cantidad_decimales;
	}

	/**
	 * The caller owns the returned cursor and must close it. It is null if the query threw.
	 */
	public Cursor COMPTES_Obtenir_dades(String id){
		//Obtiene todos los datos de la cuenta que le pases por id
		//Return-curso
		Cursor cur=null;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			cur=bd.rawQuery("SELECT * FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_Obtenir_dades");
		}
		return cur;
	}

	public String COMPTES_obtener_password(String id){
		//Devuelve la contraseña de un id de usuario
		//ID-(id de la cuenta)
		///Return-("" o el password, "-666ccp" si falla)
		String password="";
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			// "-666ccp" is returned for an empty or null id and on SQLiteException. The same
			// string is the demo account's _id in the queries below.
			if((id==null)||(id.equals(""))){
				password="-666ccp";
			}else{
				Cursor cur=bd.rawQuery("SELECT "+"contrasena"+" FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
				if(cur!=null){
					if(cur.moveToFirst()){
						if(cur.getCount()>0){
							password=cur.getString(0);
						}
					}
				}
				if(cur!=null)
					cur.close();
				// No row or a NULL column gives "".
				if(password==null){
					password="";
				}
			}
		}catch(SQLiteException e){
			Mis_funciones.Enviar_error(e,TAG,"Compt obt pass 2");
			password="-666ccp";
		}
		return password;
	}

	public int COMPTES_cantidadFilas(boolean contar_demostracion){
		//Cuenta el nº de cuentas que hay
		//Return (0-nºcuentas)
		int nfilas=0;
		// parte records the stage reached, so the error report shows where the failure happened.
		double parte=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			parte=1;
			String contar="_id";
			String query="SELECT "+contar+" FROM "+"COMPTES";
			// Without demo counting, the account whose _id is "-666ccp" is excluded.
			if((contar_demostracion==false)){
				query+=" WHERE "+contar+"!='-666ccp'";
			}
			parte=2;
			Cursor cur=bd.rawQuery(query, null);
			parte=3;
			if(cur!=null){
				nfilas=cur.getCount();
				cur.close();
			}
		}catch(Exception e){
			nfilas=0;
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_cantidadFilas parte="+parte);
		}
		return nfilas;
	}

	public boolean COMPTES_tiene_demostracion(){
		//Mira si existe la cuenta de demostracion
		//Return (true->existe, false->no existe)
		boolean tiene_demo=false;
		double parte=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			parte=1;
			String contar="_id";
			String query="SELECT "+contar+" FROM "+"COMPTES";
			query+=" WHERE "+contar+"='-666ccp'";
			parte=2;
			Cursor cur=bd.rawQuery(query, null);
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						tiene_demo=true;
					}
				}
			}
			if(cur!=null){
				cur.close();
			}
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_cantidadFilas parte="+parte);
		}
		return tiene_demo;
	}

	public double[] Recoger_estadisticas(Context contexto, String inicio, String fin){
		//Recogeremos las estadisticas de hoy, de la semana, del mes y del año actuales
		double[]estadisticas=new double[100];
		double [] temp;
		String id_cuenta="";
		int dia_semana_actual;
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(new Date());
		try{
			String fecha_inicial="";
			String fecha_final="";
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			//Cargamos las shared para saber que cuenta es
			SharedPreferences cuentas=contexto.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE);
			id_cuenta=cuentas.getString("id_cuenta","-1");
			//-----------------Filtros
			//Estadisticas hoy
			fecha_inicial=formatter.format(c.getTime());
			fecha_final=fecha_inicial;
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[0]=temp[0];
			estadisticas[1]=temp[1];
			estadisticas[2]=temp[2];
			//Estadisticas semana actual
			dia_semana_actual=c.get(Calendar.DAY_OF_WEEK);
			// Calendar.SUNDAY is 1, the lowest DAY_OF_WEEK value, so this steps back one day at a
			// time to the latest Sunday, or stays put if today is Sunday. The MONDAY first-day
			// setting does not change these values. For example, a Wednesday (4) steps back 3
			// days.
			while(dia_semana_actual>Calendar.SUNDAY){
				c.add(Calendar.DAY_OF_YEAR, -1);
				dia_semana_actual=c.get(Calendar.DAY_OF_WEEK);
			}
			fecha_inicial=formatter.format(c.getTime());
			// The end is the start plus 7 days, and BETWEEN includes both ends, so the range runs
			// from that Sunday through the following Sunday.
			c.add(Calendar.DAY_OF_YEAR, 7);
			fecha_final=formatter.format(c.getTime());
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[3]=temp[0];
			estadisticas[4]=temp[1];
			estadisticas[5]=temp[2];
			//Estadisticas mes actual
			c.setTime(new Date());
			c.set(Calendar.DAY_OF_MONTH, 1);
			fecha_inicial=formatter.format(c.getTime());
			// getActualMaximum gives 28 to 31, depending on the month and the leap year.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			fecha_final=formatter.format(c.getTime());
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[6]=temp[0];
			estadisticas[7]=temp[1];
			estadisticas[8]=temp[2];
			//Estadisticas año actual
			c.setTime(new Date());
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			fecha_inicial=formatter.format(c.getTime());
			// The day is still 1 when the month is set to 11, so no rollover happens before the
			// day is set to 31. The year range is Jan 1 to Dec 31.
			c.set(Calendar.MONTH, 11);
			c.set(Calendar.DAY_OF_MONTH, 31);
			fecha_final=formatter.format(c.getTime());
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[9]=temp[0];
			estadisticas[10]=temp[1];
			estadisticas[11]=temp[2];
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Recoger estadisticas ");
		}
		return estadisticas;
	}

	public Cursor ERRORES_Seleccionar(int limite){
		//Seleccionara los registros de errores, ordenados por su fecha (para eso hemos puesto el ORDER BY)
		//limite (-1:todos, otro->limita a numero filas)
		Cursor cur=null;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			String query="SELECT * FROM "+"ERRORES";
			query+=" ORDER BY "+"err_fecha";
			// Any limite of 0 or less returns all rows. The order is ascending, oldest error
			// first.
			if(limite>0){
				query+=" LIMIT 0,"+limite;
			}
			cur=bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Errores seleccionar");
		}
		return cur;
	}

	public String ERRORES_Insertar(String[] datos){
		//Insertara un error en la tabla ERRORES
		//ARG-datos[0]-tipo de error, datos[1]-descripcion
		//Return[id del error, o -1 si ha ocurrido error]
		String id="";
		double parte=1;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			if(bd!=null){
				parte=2;
				ContentValues valores=new ContentValues();
				parte=3;
				id=Mis_funciones.GENERAR_CODIGO();
				parte=4;
				valores.put("_id", id);
				valores.put("err_fecha", formatter_hora.format(Calendar.getInstance().getTime()));
				// datos needs at least two elements. Fewer throws, which is caught, and "-1" is
				// returned.
				valores.put("err_tipo", datos[0]);
				valores.put("err_descripcion", datos[1]);
				valores.put("sync_mod", "0");
				parte=5;
				try{
					bd.insert("ERRORES",null,valores);
				}catch(SQLiteException ex){
					//Fallo al insertar
					id="-1";
				}
			}else{
				id="-1";
			}
		}catch (Exception e){
			id="-1";
			Mis_funciones.Enviar_error(e,TAG,"Errores ins parte="+parte);
		}
		return id;
	}

	public void ERRORES_Eliminar(){
		//Eliminar todos los errores de la tabla correspondiente
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			String query="DELETE FROM "+"ERRORES";
			bd.execSQL(query);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Errores eliminar ");
		}
	}

	public double[] Realizar_estadisticas(Context contexto,SQLiteDatabase bd, String fecha_inicial, String fecha_final,String id_cuenta){
		//Diremos las estadisticas de los movimientos de la cuenta entre f.inicio y f.final
		//ARG-fecha inicial, final, id de la cuenta
		//Return-array[0]-gasto,[1]-ingresos,[2]-total
		double retornar[]=new double[20];
		try{
			String query="SELECT SUM("+"mov_cantidad"+"),"+"mov_tipo_mov"+" FROM "+"MOVIMENTS"+" WHERE "+"id_cuenta"+"=?";
			query+=" AND "+"mov_fecha"+" BETWEEN ? AND ?";
			query+=" GROUP BY "+"mov_tipo_mov";
			Cursor cur=bd.rawQuery(query, new String[]{id_cuenta, fecha_inicial, fecha_final});
			double cantidad=0;
			double total_in=0;
			double total_out=0;
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						while(!cur.isAfterLast()){
							int tipo_mov=cur.getInt(1);
							cantidad=cur.getDouble(0);
							// GROUP BY gives one row per movement type. Type 1 adds to income and
							// every other type adds to expense. For example, type 1 summing to 150
							// and type 2 to 40 gives [40, 150, 110].
							if(tipo_mov==1){
								total_in+=cantidad;
							}else{
								total_out+=cantidad;
							}
							cur.moveToNext();
						}
					}
				}
			}
			if(cur!=null)
				cur.close();
			//Generamos los datos para devolver
			retornar[0]=total_out;
			retornar[1]=total_in;
			retornar[2]=total_in-total_out;
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Realizar estadisticas ");
		}
		return retornar;
	}

	public boolean Check_column_exists(SQLiteDatabase bd, String tabla, String columna){
		//Miraremos si existe la columna indicada
		boolean existe_columna=false;
		// LIMIT 1 still exposes the column names, even when the table has no rows.
		String TestQuery = "SELECT * FROM "+tabla+" LIMIT 1";
		Cursor cursor;
		try{
			cursor = bd.rawQuery(TestQuery, null);
			String arrColumnName[] = cursor.getColumnNames ();
			if(cursor!=null)
				cursor.close();
			for (int iii = 0; (iii < arrColumnName.length)&&(!existe_columna); iii++){
				if(arrColumnName[iii].equals(columna)){
					existe_columna=true;
				}
			}
		}catch(Exception e){
			// A missing table or any other error gives false.
			Mis_funciones.Registrar_error(TAG, e, "Check_column_exists ",null);
		}
		return existe_columna;
	}

	public Cursor GENERAL_Select_sync(String tabla, String ids_especificos, boolean todos, String id_cuenta, boolean coger_ultimos){
		//Si todos es true traera absolutamente todos, si es false traera solo los sync_mod=0
		//coger_ultimos->si consultamos tabla movimientos solo coge los ultimos 300, deudas 200 y el resto 100
		//ids_especificos->ids separados por comas
		//id cuenta ->filtrara los resultados por la cuenta (si está vacio no filtrará)
		Cursor cur=null;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			// tabla is concatenated as is. ids_especificos and id_cuenta must not be null, or the
			// equals calls throw and null is returned.
			String query="SELECT * FROM "+tabla+" WHERE 1=1";
			//En la tabla ficheros excluimos los de tipo 42
			if(tabla.equals("FICHEROS")){
				query += " AND "+"file_tipo"+"!=42 ";
			}
			//Diremos si queremos coger solo los sync_mod=0
			if(!todos){
				query+=" AND "+"sync_mod"+"=0";
			}
			//Filtrado por id_registro
			if(!ids_especificos.equals("")){
				// A positive limit keeps trailing empty pieces. For example, "a,b" gives AND
				// (_id='a' OR _id='b'), while "a,b," also adds OR _id=''.
				String temp[]=ids_especificos.split(",",5000);
				String sentencia="";
				for(int i=0; i<temp.length; i++){
					if(i==0){
						sentencia=" AND "+"("+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
					}else{
						sentencia+=" OR "+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
					}
				}
				sentencia+=")";
				query+=" "+sentencia;
			}
			//Filtrado por id cuenta
			if(!id_cuenta.equals("")){
				query+=" AND "+"id_cuenta"+"="+DatabaseUtils.sqlEscapeString(id_cuenta);
			}
			//limitaremos movimentos
			if(coger_ultimos){
				// Only the exact upper- or lower-case table names match. MOVIMENTS keeps its
				// newest 300 rows by mov_fecha and DEUDAS its newest 200 by de_fecha. Any other
				// table gets 100 rows with no ORDER BY.
				if((tabla.equals("MOVIMENTS")||(tabla.equals("moviments")))){
					query+=" ORDER BY "+"mov_fecha"+" DESC LIMIT 0,"+"300";
				}else if((tabla.equals("DEUDAS")||(tabla.equals("deudas")))){
					query+=" ORDER BY "+"de_fecha"+" DESC LIMIT 0,"+"200";
				}else{
					query+=" LIMIT 0,100";
				}
			}
			cur=bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"SELECT_GENERAL_SYNC");
		}
		return cur;
	}

	public int SINCRONIZACION_Crear_a_subir_insertar(String tabla, String id_cuenta, boolean todos, Context contexto){
		//Insertara en A_SUBIR el proceso a realizar
		//Return-(cantidad insertada)
		int cantidad=0;
		try{
			String id_actual="";
			Cursor cur=null;
			// For COMPTES, id_cuenta selects the account row itself. An empty id_cuenta queues
			// every account.
			if((tabla.equals("COMPTES")||tabla.equals("comptes"))){
				//En la tabla comptes el id de la cuenta se usa como filtro de _id
				cur=GENERAL_Select_sync(tabla, id_cuenta, todos,"",true);
			}else{
				cur=GENERAL_Select_sync(tabla, "", todos,id_cuenta,true);
			}
			if(cur!=null){
				if(cur.moveToFirst()){
					if((cur.getCount()>0)){
						while(!cur.isAfterLast()){
							id_actual=cur.getString(cur.getColumnIndex("_id"));
							A_SUBIR_INSERTAR(tabla, id_actual, "INSERTAR", id_cuenta);
							cantidad++;
							cur.moveToNext();
						}
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"SINCRONIZACION_Crear_a_subir_insertar");
		}
		return cantidad;
	}

	public boolean GENERAL_Cambiar_sync_mod(String id_cuenta, String tabla, String ids, String valor){
		//Modificara todos los campos sync_mod
		//id- string con ids a actualizar, si está vacio actualizara toda la tabla ->IMPORTANTE NO PASARLA NUNCA VACIA!!!!!
		//tabla(nombre de la tabla de la BD)
		//valor->nuevo valor para sync_mod
		boolean correcto=false;
		int veces=0;//Servira para llevar el control de veces que reintentamos acceder a BD (maximo 4)
		String query="";
		double parte=0;
		SQLiteDatabase bd=null;
		try{
			bd=ABRIR_BD("ESCRITURA");
			if(bd!=null){
				parte=1;
				// valor goes in unquoted, so it must be a SQL literal such as 0 or 1. With both
				// ids and id_cuenta empty, every row of the table is updated.
				query="UPDATE "+tabla+" SET "+"sync_mod"+"="+valor+" WHERE 1=1";
				if(!ids.equals("")){
					String temp[]=ids.split(",",5000);
					query+=" AND(";
					for(int i=0; i<temp.length; i++){
						if(i==0){
							query+=" "+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
						}else{
							query+=" OR "+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
						}
					}
					query+=")";
				}
				if(!id_cuenta.equals("")){
					// In COMPTES the account id is the row's own _id, not an id_cuenta column.
					if((tabla.equals("COMPTES")||tabla.equals("comptes"))){
						query+=" AND "+"_id"+"="+DatabaseUtils.sqlEscapeString(id_cuenta);
					}else{
						query+=" AND "+"id_cuenta"+"="+DatabaseUtils.sqlEscapeString(id_cuenta);
					}
				}
				parte=2;
				bd.execSQL(query);
				correcto=true;
			}else{
				correcto=false;
			}
		}catch(Exception e){
			if((parte==2)&&(bd!=null)){
				// The retry runs only when execSQL itself failed (parte 2). It makes up to 4
				// retries one second apart, blocking the calling thread. The error is reported
				// only if all of them fail.
				while((veces<4)&&(!correcto)){
					veces++;
					try{
						Thread.sleep(1000);
						bd.execSQL(query);
						correcto=true;
					}catch(Exception e2){
						//Se reintentara en la siguiente vuelta
					}
				}
				if(!correcto){
					Mis_funciones.Enviar_error(e,TAG,"GENERAL_Cambiar_sync_mod parte="+parte);
				}
			}else{
				Mis_funciones.Enviar_error(e,TAG,"GENERAL_Cambiar_sync_mod parte="+parte);
			}
		}
		return correcto;
	}

	public boolean GENERAL_Realizar_query_dada(String query){
		//Realizara un query sin devolver valor
		//Return (false->fallo, true->funcionó)
		boolean correcto=false;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			bd.execSQL(query);
			correcto=true;
		}catch(Exception e){
			// The query text is included in the error report. The result is false on any failure.
			Mis_funciones.Enviar_error(e,TAG,"GENERAL_Realizar_query_dada "+query);
		}
		return correcto;
	}

    /**
     * SQLiteOpenHelper subclass. The code here renames ids across related tables and opens the
     * database with retries.
     */

	
	// Renames the id TEMP_ID to CODIGO in the given table and in every row that references it.
	// If CODIGO is already taken, the row holding it first gets a freshly generated id.
	public boolean ACTUALIZAR_ID_A_TODOS(SQLiteDatabase bd,String plural_tabla,String TEMP_ID,String CODIGO,Context CONTEXT){
		try {
			// When both ids are equal nothing is touched and the method still returns true.
			if(!TEMP_ID.equals(CODIGO)){
				SQLiteDatabase leer_cursor=bd;
				// With no database passed in, a writable one is opened. That one is also passed to
				// the recursive call, so every step uses one connection.
				if(leer_cursor==null) leer_cursor=ABRIR_BD("ESCRITURA");
				if(plural_tabla.equals("COMPTES")){
					Log.d(TAG,"ACTUALIZAMOS SUS IDs A TODOS "+CODIGO+" <-- "+TEMP_ID);
					Cursor datosTABLA=null;
					// Checks whether CODIGO is already the id of another account.
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM COMPTES WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						// The id has to be read before the cursor is closed on the next line.
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						// The row that already holds CODIGO is moved to a freshly generated id
						// first, with all its references and widgets, so that CODIGO is free
						// before TEMP_ID takes it. Otherwise two COMPTES rows, and every table
						// pointing at them, would share one id.
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					//ACTUALIZAMOS A TODOS LOS QUE PUEDAN ESTAR ENLAZADOS CON LA CUENTA ID
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;					
					// The order is new id first, old id second, matching "SET ...=? WHERE ...=?"
					// in every statement below.
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE COMPTES SET _id=? WHERE _id=?",ARGS_ID);						
					leer_cursor.execSQL("UPDATE CATEGORIES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					Log.d(TAG,"ID_ACTUALIZAR_TODOS=id_cuenta="+ID_ACTUALIZAR_CUENTA);
					leer_cursor.execSQL("UPDATE MOVIMENTS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE FORMA_DE_PAGO SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE OPCIONS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE DEUDAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE FICHEROS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE PRESUPUESTOS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CUENTAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE CUPONES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE DEUDA_PAGOS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE ERRORES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REPETICIONES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE A_SUBIR SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE SALDOS_INICIALES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE PLANTILLAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE LISTA_COMPRAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE LISTA_VALORES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					
					{
					Cursor cursor_temp;
					cursor_temp=leer_cursor.rawQuery("SELECT pres_text_filtro_cuentas,_id FROM PRESUPUESTOS",null);	
					if(cursor_temp!=null){
						if(cursor_temp.moveToFirst()){			
							if(cursor_temp.getCount()>0){
								while(!cursor_temp.isAfterLast()){
									String ID_PRES=cursor_temp.getString(1);
									// The positive limit keeps trailing empty pieces, so joining
									// back restores the text as it was. For example "5,12,,"
									// splits to ["5","12","",""] and rejoins to "5,12,,". Without
									// a limit the trailing commas would be lost. More than 5000
									// pieces would leave the rest unsplit in the last piece.
									String[] temp = cursor_temp.getString(0).split( "," ,5000);
									String texto="";
									for (int i=0;i<temp.length;i++) {						
										// Only whole entries are compared, so with TEMP_ID "12"
										// and CODIGO "99" the filter "5,12,123" becomes "5,99,123"
										// and "123" is left untouched.
										if(temp[i].equals(ID_ACTUALIZAR_CUENTA)) temp[i]=ID_ACTUALIZAR_TODOS;
									}
									// This row's id and filter text were already read, so the
									// cursor can move on before this row is rewritten.
									cursor_temp.moveToNext();
									for (int i=0;i<temp.length;i++) {
										if(i==0) texto=temp[i];
										else texto=texto+","+temp[i];								
									}
									leer_cursor.execSQL("UPDATE PRESUPUESTOS SET pres_text_filtro_cuentas=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?",new Object[]{texto,ID_PRES});	
								}					
							}
						}
					}
					if(cursor_temp!=null) cursor_temp.close();
					}
					
					//si cambio la cuenta, actualico un widget que tenga esa cuenta al qeu estaba enlazado..
					Log.d(TAG,"WIDGETS ACTUALIZAR IDS!");
					int[] widgetIds1x1;
					int[] widgetIds2x2;
					int[] widgetIdsDeudas;
					int[] widgetIdsPresupuestos;
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIds1x1 = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_anadir_ingr_gast_1x1.class));
						for(int i=0;i<widgetIds1x1.length;i++) {
							int WIDGET_ID=widgetIds1x1[i];	
							// The prefix and the widget id together form the preferences name, so
							// each widget instance keeps its own account id. The same pattern
							// follows for each widget type below.
							SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_1X1_ANADIR_INGR_GASTO_"+WIDGET_ID, Context.MODE_PRIVATE);
							// Widgets with no stored account read "-1", so they only match if
							// TEMP_ID itself is "-1".
							String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
							if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
								SharedPreferences.Editor prefs = myPrefs.edit();
								prefs.remove("WIDGETS_CUENTA_ID");
								prefs.commit();
								prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
								prefs.commit(); 
								Log.d(TAG,"WIDGET anadir 1x1 CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
							}
						}	
					}
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIds2x2 = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_anadir_ingr_gast.class));
						for(int i=0;i<widgetIds2x2.length;i++) {
							int WIDGET_ID=widgetIds2x2[i];	
							SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_ANADIR_INGR_GASTO_"+WIDGET_ID, Context.MODE_PRIVATE);
							String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
							if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
								SharedPreferences.Editor prefs = myPrefs.edit();
								prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
								prefs.commit(); 
								Log.d(TAG,"WIDGET anadir CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
							}
						}	
					}
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIdsDeudas = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_deudas_existentes.class));
				        	for(int i=0;i<widgetIdsDeudas.length;i++) {
				        		int WIDGET_ID=widgetIdsDeudas[i];
				        		SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_DEUDAS_EXISTENTES_"+WIDGET_ID, Context.MODE_PRIVATE);
								String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
								if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
									SharedPreferences.Editor prefs = myPrefs.edit();
									prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
									prefs.commit(); 
									Log.d(TAG,"WIDGET Deudas CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
								}	
	        				}	
					}
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIdsPresupuestos = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_presupuestos.class));
				        	for(int i=0;i<widgetIdsPresupuestos.length;i++) {
				        		int WIDGET_ID=widgetIdsPresupuestos[i];
				        		SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_PRESUPUESTOS_"+WIDGET_ID, Context.MODE_PRIVATE);
								String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
								if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
									SharedPreferences.Editor prefs = myPrefs.edit();
									prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
									prefs.commit(); 
									Log.d(TAG,"WIDGET Presupuestos CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
								}	
	        				}	
					}
					
					//refresco cuentas widgets
			    	Intent updateIntent1x1 = new Intent();
			        updateIntent1x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntent1x1.putExtra(Widget_anadir_ingr_gast_1x1.WIDGET_INGR_GAST_KEY, widgetIds1x1);
			        CONTEXT.sendBroadcast(updateIntent1x1);
			        
			        Intent updateIntent2x2 = new Intent();	       
			        updateIntent2x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntent2x2.putExtra(Widget_anadir_ingr_gast.WIDGET_INGR_GAST_KEY, widgetIds2x2);
			        CONTEXT.sendBroadcast(updateIntent2x2);	
			        
			        Intent updateIntentDeudas = new Intent();
			        updateIntentDeudas.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntentDeudas.putExtra(Widget_deudas_existentes.WIDGET_ID_KEY, widgetIdsDeudas);
			        CONTEXT.sendBroadcast(updateIntentDeudas);	
			        
			        Intent updateIntentPresupuestos = new Intent();
			        updateIntentPresupuestos.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntentPresupuestos.putExtra(Widget_presupuestos.WIDGET_ID_KEY, widgetIdsPresupuestos);
			        CONTEXT.sendBroadcast(updateIntentPresupuestos);	
			        
				}else if(plural_tabla.equals("CATEGORIES")){
					Cursor datosTABLA=null;
					// Same rule as for accounts: a category already holding CODIGO is first moved
					// to a generated id.
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM CATEGORIES WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE CATEGORIES SET _id=? WHERE _id=?",ARGS_ID);			
					// Subcategories point at their group through cat_grupo_pertenece, so they
					// follow the renamed category.
					leer_cursor.execSQL("UPDATE CATEGORIES SET cat_grupo_pertenece=? WHERE cat_grupo_pertenece=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE CUPONES SET cup_categoria=? WHERE cup_categoria=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE DEUDAS SET de_categoria=? WHERE de_categoria=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE MOVIMENTS SET mov_categoria=? WHERE mov_categoria=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET id_filtr_cat_categoria=? WHERE id_filtr_cat_categoria=?",ARGS_ID);				
					{
						Cursor cursor_temp;
						cursor_temp=leer_cursor.rawQuery("SELECT pres_text_filtro_cat,_id FROM PRESUPUESTOS",null);	
						if(cursor_temp!=null){
							if(cursor_temp.moveToFirst()){			
								if(cursor_temp.getCount()>0){
									while(!cursor_temp.isAfterLast()){
										String ID_PRES=cursor_temp.getString(1);
										
										// Same split-and-rejoin as the account filter, applied to
										// the category filter text.
										String[] temp = cursor_temp.getString(0).split( "," ,5000);
										String texto="";
										for (int i=0;i<temp.length;i++) {
											if(temp[i].equals(ID_ACTUALIZAR_CUENTA)) temp[i]=ID_ACTUALIZAR_TODOS;
										}
										cursor_temp.moveToNext();
										for (int i=0;i<temp.length;i++) {
											if(i==0) texto=temp[i];
											else texto=texto+","+temp[i];
										}
										
										leer_cursor.execSQL("UPDATE PRESUPUESTOS SET pres_text_filtro_cat=?"+" WHERE _id=?",new Object[]{texto,ID_PRES});	
									}					
								}
							}
						}
						if(cursor_temp!=null) cursor_temp.close();
					}					
				}else if(plural_tabla.equals("DEUDAS")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM DEUDAS WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE DEUDAS SET _id=? WHERE _id=?",ARGS_ID);
					// Debt payments keep pointing at the debt under its new id.
					leer_cursor.execSQL("UPDATE DEUDA_PAGOS SET id_deuda=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE id_deuda=?",ARGS_ID);									
				}else if(plural_tabla.equals("MOVIMENTS")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM MOVIMENTS WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE MOVIMENTS SET _id=? WHERE _id=?",ARGS_ID);
					// Movements linked to this one through mov_enlazado_con keep the link under
					// the new id.
					leer_cursor.execSQL("UPDATE MOVIMENTS SET mov_enlazado_con=? WHERE mov_enlazado_con=?",ARGS_ID);
					//ACTUALIZAMOS LA TABLA FICHEROS
					leer_cursor.execSQL("UPDATE FICHEROS SET file_id_item=? WHERE file_id_item=?",ARGS_ID);
				}else if(plural_tabla.equals("PRESUPUESTOS")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM PRESUPUESTOS WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE PRESUPUESTOS SET _id=? WHERE _id=?",ARGS_ID);
					// Both filter relation tables refer to the budget by id and are moved along
					// with it.
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET id_filtr_cat_presupuesto=? WHERE id_filtr_cat_presupuesto=?",ARGS_ID);				
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CUENTAS SET id_filtr_cu_presupuesto=? WHERE id_filtr_cu_presupuesto=?",ARGS_ID);				
				}else if(plural_tabla.equals("REPETICIONES")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM REPETICIONES WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE REPETICIONES SET _id=? WHERE _id=?",ARGS_ID);
					// Movements generated from this repetition keep pointing at it.
					leer_cursor.execSQL("UPDATE MOVIMENTS SET mov_id_repeticion=? WHERE mov_id_repeticion=?",ARGS_ID);
				}
			}
			
			// Table names not listed above fall through here and change nothing.
			return true;
		} catch (Exception e) {
			// Any failure, including a null filter text in PRESUPUESTOS, ends here and returns
			// false. Updates already executed stay applied unless the caller wraps the call in a
			// transaction.
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_ACTUALIZAR_ID_A_TODOS");
			return false;
		}
	}
	

	// Opens the database for reading ("LECTURA") or writing (any other value), retrying up to 10 times, one second apart, if it is locked.
	public SQLiteDatabase ABRIR_BD(String MODO){	

		SQLiteDatabase bd=null;
		// Only the exact string "LECTURA" gives a readable database. Any other mode asks for a
		// writable one.
		if(MODO.equals("LECTURA")){
			boolean correcto=false;

			try {
				// The first attempt is made at once. Only an SQLiteException leads to the retries,
				// and any other exception reaches the caller.
				bd=super.getReadableDatabase();
				
			} catch (SQLiteException e) {
				// After a failed first attempt, each retry waits one second first, so the caller
				// can block for about 10 seconds. Once one retry succeeds, the remaining
				// iterations do nothing.
				for(int i=0;i<10;i++){
					if(!correcto){
						try {
							SystemClock.sleep(1000);
							bd=super.getReadableDatabase();
							correcto=true;						
						} catch (Exception e1) {}
					}
				}			

			}

		}else{
			boolean correcto=false;

			try {
				bd=super.getWritableDatabase();

			} catch (SQLiteException e) {
				for(int i=0;i<10;i++){
					if(!correcto){
						try {
							SystemClock.sleep(1000);
							bd=super.getWritableDatabase();
							correcto=true;						
						} catch (Exception e1) {
						}
					}
				}			

			}

		}
		// This is null when the first attempt and all 10 retries failed, so callers have to allow
		// for a null database.
		return bd;
	}


    /**
     * SQLiteOpenHelper for the app database. The repair methods here rewrite ids so rows keep pointing
     * at rows that exist. They report any exception through Mis_funciones.Enviar_error instead of
     * throwing it.
     */



    /**
     * Renames every category id and group id that starts with "---". The same new value is written
     * to both _id and cat_grupo_pertenece so that parent links stay matched.
     */
    public void REPARAR_GRUPS(SQLiteDatabase bd){
        String query = "";
        // parte records the last step reached and goes into the error report to show where a
        // failure happened.
        double parte = 0;
        try {
            query = "SELECT cat_grupo_pertenece,_id FROM CATEGORIES WHERE cat_grupo_pertenece LIKE '---%' OR _id LIKE '---%'";
            parte = 1;
            Cursor cursor = bd.rawQuery(query,null);
            parte = 2;
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    if (cursor.getCount() > 0){//tiene categorias en db
                        parte = 3;
                        while (cursor.isAfterLast() == false) {

                            String id_grupo = cursor.getString(0);
                            String id = cursor.getString(1);
                            String nuevo;

                            if (id.startsWith("---")){
                                nuevo = id;
                                parte = 3.1;
                                // The prefix becomes "+++" and the last three characters are
                                // dropped too, so "---abcdef" becomes "+++abc". An id shorter than
                                // six characters makes substring throw, which ends the whole
                                // repair in the catch.
                                if (nuevo.substring(0,3).equals("---"))
                                    nuevo = "+++"+nuevo.substring(3,nuevo.length()-3);

                                Log.d(TAG,"EL NUEVO ID SERIA "+nuevo);

                                bd.execSQL("UPDATE CATEGORIES SET _id=? WHERE _id=?", new Object[]{nuevo, id});
                                bd.execSQL("UPDATE CATEGORIES SET cat_grupo_pertenece=? WHERE cat_grupo_pertenece=?", new Object[]{nuevo, id});

                            }

                            // The row matched the LIKE through either column, so a NULL group on a
                            // row matched by _id makes startsWith throw. Values come from the row
                            // as read; if an earlier UPDATE already renamed them, these UPDATEs
                            // match no rows.
                            if (id_grupo.startsWith("---")){
                                nuevo = id_grupo;
                                parte = 3.2;
                                // A "----" prefix keeps its first dash and loses four trailing
                                // characters, so "----abcdefgh" becomes "-+++abcd".
                                if (nuevo.substring(0,4).equals("----"))
                                    nuevo = "-+++"+nuevo.substring(4,nuevo.length()-4);
                                else if (nuevo.substring(0,3).equals("---"))
                                    nuevo = "+++"+nuevo.substring(3,nuevo.length()-3);

                                Log.d(TAG,"EL NUEVO ID GRUPO SERIA "+nuevo);

                                bd.execSQL("UPDATE CATEGORIES SET _id=? WHERE _id=?", new Object[]{nuevo, id_grupo});
                                bd.execSQL("UPDATE CATEGORIES SET cat_grupo_pertenece=? WHERE cat_grupo_pertenece=?", new Object[]{nuevo, id_grupo});

                            }

                            cursor.moveToNext();
                        }

                    }
                }
            }
            parte = 10;
            if (cursor != null)
				cursor.close();
			
		} catch(Exception e) {
			Mis_funciones.Enviar_error(e,TAG,"REPARAR_GRUPS parte="+parte+" query="+query);
			}
	}

    /**
     * Works on one account, or on every account when id_cuenta is null or empty. Movements whose
     * payment form or category has no row for their account are pointed at a placeholder created
     * for that account. Opens its own database when bd is null.
     */
    public void REPARAR_TABLA_MOVIMENTS(SQLiteDatabase bd, String id_cuenta){
        double parte = 0;
        try {
            if (bd == null)
                bd = this.ABRIR_BD("ESCRITURA");
            parte = 1;
            String id_compte;
            String query;
            String[] query_args = null;
            String id_forma_pago, id_categoria;
            String id_forma_pago_nueva = "", id_categoria_nueva = "";
            query = "SELECT _id FROM COMPTES";
            if (id_cuenta != null && !id_cuenta.equals("")) {
                query += " WHERE _id=?";
                query_args = new String[]{id_cuenta};
            }

            Cursor cursor_comptes = bd.rawQuery(query,query_args);
            parte = 2;
            if (cursor_comptes != null) {
                if (cursor_comptes.moveToFirst()) {

                    if (cursor_comptes.getCount() > 0){ //tiene comptes en db
                        while (cursor_comptes.isAfterLast() == false) {
                            parte = 3;
                            id_compte = cursor_comptes.getString(0);
                            Cursor cursor_forma_pago = bd.rawQuery("SELECT DISTINCT mov_id_forma_pago FROM MOVIMENTS WHERE id_cuenta=?",
                                    new String[]{id_compte});
                            parte = 4;
                            if (cursor_forma_pago != null) {
                                if (cursor_forma_pago.moveToFirst()) {

                                    if (cursor_forma_pago.getCount() > 0){//tiene forma_pago en db
                                        parte = 5;
                                        while (cursor_forma_pago.isAfterLast() == false) {
                                            //COMPROBAR SI EXISTE
                                            parte = 6;
                                            // A NULL mov_id_forma_pago is passed as a bind
                                            // argument below, which Android rejects with an
                                            // exception, stopping the repair for all remaining
                                            // accounts.
                                            id_forma_pago = cursor_forma_pago.getString(0);


                                            // Existence is checked per account, so an id that
                                            // exists only under another account still counts as
                                            // missing.
                                            Cursor cursor_existe_pago = bd.rawQuery("SELECT _id FROM FORMA_DE_PAGO WHERE _id=? AND id_cuenta=?",
                                                    new String[]{id_forma_pago, id_compte});
                                            if (cursor_existe_pago != null){
                                                if ( !cursor_existe_pago.moveToFirst() || cursor_existe_pago.getCount() <= 0){

                                                    parte = 7;
                                                    // One placeholder per account. It is created at the
                                                    // first missing id and reused for every later
                                                    // missing id of the same account.
                                                    if (id_forma_pago_nueva.equals("")) {
                                                        String[] datos = new String[20];

                                                        datos[0] = contexto_database.getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe);
                                                        datos[1] = "icono_default";
                                                        datos[2] = "0";
                                                        datos[3] = "0";

                                                        id_forma_pago_nueva = FORMA_DE_PAGO_Insercion(id_compte, datos,bd);
                                                    }
                                                    parte = 8;
                                                    // One statement moves every movement of this account
                                                    // that carries the missing id, which is why each
                                                    // DISTINCT id is handled only once.
                                                    bd.execSQL("UPDATE MOVIMENTS SET mov_id_forma_pago=?,"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
                                                            +" WHERE mov_id_forma_pago=? AND id_cuenta=?",
                                                            new Object[]{id_forma_pago_nueva, id_forma_pago, id_compte});
                                                }
                                            }
                                            parte = 9;
                                            if (cursor_existe_pago != null)
                                                cursor_existe_pago.close();

                                            cursor_forma_pago.moveToNext();
                                        }

                                        // Cleared so the next account gets its own placeholder
                                        // instead of reusing one that belongs to this account.
                                        id_forma_pago_nueva = "";
                                    }

                                }
                            }
                            if (cursor_forma_pago != null)
                                cursor_forma_pago.close();

                            parte = 10;

                            //SELECCIONAR CATEGORIES DE LA TABLA MOVIMENTS DE ESTA CUENTA UNICOS

                            Cursor cursor_categorias = bd.rawQuery("SELECT DISTINCT mov_categoria FROM MOVIMENTS WHERE id_cuenta=?",
                                    new String[]{id_compte});
                            if (cursor_categorias != null) {
                                if (cursor_categorias.moveToFirst()) {

                                    if (cursor_categorias.getCount() > 0){//tiene categorias en db
                                        parte = 11;
                                        while (cursor_categorias.isAfterLast() == false) {
                                            //COMPROBAR SI EXISTE
                                            parte = 12;
                                            id_categoria = cursor_categorias.getString(0);

                                            Cursor cursor_existe_categoria = bd.rawQuery("SELECT _id FROM CATEGORIES WHERE _id=? AND id_cuenta=?",
                                                    new String[]{id_categoria, id_compte});
                                            if (cursor_existe_categoria != null){
                                                if ( !cursor_existe_categoria.moveToFirst() || cursor_existe_categoria.getCount() <= 0){

                                                    // Same one-placeholder-per-account rule as for
                                                    // payment forms; id_categoria_nueva is cleared after
                                                    // this account's loop.
                                                    if (id_categoria_nueva.equals("")){
                                                        //CREAR NUEVA CATEGORIA
                                                        String[] datos = new String[20];

                                                        datos[0] = contexto_database.getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe);
                                                        datos[1] = "icono_default";
                                                        datos[2] = "0";
                                                        datos[3] = "0";
                                                        datos[4] = "-1";
                                                        datos[5] = "";
                                                        datos[6] = "0";
                                                        datos[7] = "0";

                                                        id_categoria_nueva = CATEGORIES_Insercion(id_compte, datos,bd);

                                                    }

                                                    bd.execSQL("UPDATE MOVIMENTS SET mov_categoria=?,"
                                                            + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE mov_categoria=? AND id_cuenta=?",
                                                            new Object[]{id_categoria_nueva, id_categoria, id_compte});

                                                }
                                            }
                                            parte = 12;
                                            if (cursor_existe_categoria != null)
                                                cursor_existe_categoria.close();

                                            cursor_categorias.moveToNext();
                                        }

                                        id_categoria_nueva = "";
                                    }

                                }
                            }
                            if (cursor_categorias != null)
                                cursor_categorias.close();

                            parte = 13;
                            cursor_comptes.moveToNext();
                        }
                    }
                }
            }
            parte = 14;
            if (cursor_comptes != null)
                cursor_comptes.close();



        } catch(Exception e) {
            Mis_funciones.Enviar_error(e, TAG, "REPARAR_TABLA_MOVIMENTS parte=" + parte);
        }
    }

}
