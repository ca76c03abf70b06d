package ccp.paquet;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DatabaseClass extends SQLiteOpenHelper {

	private String TAG = "MoneyMe_DatabaseClass";

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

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
}
