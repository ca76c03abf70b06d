package ccp.paquet;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * No table declares FOREIGN KEY constraints. id_cuenta and the other id columns refer to rows only
 * by equal string values, so deleting a row never cascades and is never blocked.
 */
public class DatabaseClass extends SQLiteOpenHelper {
	
	private String TAG="MoneyMe_DatabaseClass";
	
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
}
