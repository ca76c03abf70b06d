package ccp.paquet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatabaseClass extends SQLiteOpenHelper{
	private String TAG="MoneyMe_DatabaseClass";

	/**
	 * Locale.US keeps the digits ASCII on every device. The zero-padded year-month-day text then
	 * sorts in calendar order when compared with mov_fecha as a string.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US); //AÑO,MES,DIA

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

}
