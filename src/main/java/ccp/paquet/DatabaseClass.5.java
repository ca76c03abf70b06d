package ccp.paquet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class DatabaseClass extends SQLiteOpenHelper {

	private String TAG = "MoneyMe_DatabaseClass";
	private Context contexto_database;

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

}
