package ccp.paquet;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatabaseClass extends SQLiteOpenHelper {
	private String TAG = "MoneyMe_DatabaseClass";
	/**
	 * Locale.US keeps the digits ASCII whatever the device locale. SimpleDateFormat is not
	 * thread-safe and this instance is shared by all methods.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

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

}
