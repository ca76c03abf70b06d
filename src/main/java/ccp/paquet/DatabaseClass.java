package ccp.paquet;

import android.database.sqlite.SQLiteOpenHelper;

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

}
