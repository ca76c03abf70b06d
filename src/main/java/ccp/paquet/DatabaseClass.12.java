package ccp.paquet;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Query methods return an open cursor that the caller must close, or null when the query could not
 * run.
 */
public class DatabaseClass extends SQLiteOpenHelper{

	private String TAG="MoneyMe_DatabaseClass";

	/**
	 * Locale.US keeps ASCII digits whatever the device locale. These instances are shared, and
	 * SimpleDateFormat must not be used from several threads at once.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	SimpleDateFormat formatter_hora=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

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
}
