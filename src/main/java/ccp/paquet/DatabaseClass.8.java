package ccp.paquet;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helper around the local SQLite store. Query methods return open cursors that the caller must
 * close, or null if building or running the query failed. Write methods report failures through
 * Mis_funciones.Enviar_error and signal them by return value.
 */
public class DatabaseClass extends SQLiteOpenHelper{

	private String TAG="MoneyMe_DatabaseClass";
	/**
	 * One formatter is shared by every call on this object. SimpleDateFormat is not thread-safe.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	

	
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
}
