package ccp.paquet;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds the CREATE TABLE statements for the app's database. Every table keys its rows by a
 * VARCHAR(50) _id, which SQLite does not generate, so each insert must supply it. Every statement
 * uses IF NOT EXISTS, so running it on an existing database leaves the old table unchanged. A
 * column added here reaches existing installs only through ALTER TABLE.
 */
public class DatabaseClass extends SQLiteOpenHelper{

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
}
