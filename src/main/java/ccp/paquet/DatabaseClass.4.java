package ccp.paquet;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper for the app's database. onUpgrade brings an older database file up to the table
 * layout written in its CREATE statements.
 */
public class DatabaseClass extends SQLiteOpenHelper{


	private String TAG="MoneyMe_DatabaseClass";
	/**
	 * This context is passed to DEFECTOS_Insercion_defecto in the 113 step.
	 */
	private Context contexto_database;
	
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

}
