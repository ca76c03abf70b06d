package ccp.paquet;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class DatabaseClass extends SQLiteOpenHelper {
	
		private String TAG = "MoneyMe_DatabaseClass";
	
		/**
		 * Returns "" both when the id has no row and when an error was caught.
		 */
		public String CATEGORIES_Grupos_obtener_icono (String id_grupo) 	{
			
			/*Esta funcion devuelve el codigo de la imagen del grupos*/
			
			Cursor cursor = null;
			SQLiteDatabase bd;
			String icono = "";
		
			try {
			
				bd = this.ABRIR_BD("LECTURA");
				
				String query = "SELECT icono_cat FROM CATEGORIES WHERE _id=?";
				
				cursor = bd.rawQuery(query, new String[] { String.valueOf(id_grupo) });
				
				if (cursor != null ) {
			        if (cursor.moveToFirst()) {
					    int cursorCount = cursor.getCount();
					    if (cursorCount > 0) {
					    	
					       	icono = cursor.getString(0);
					    }
					}
				
				}
				if ( cursor != null )	cursor.close();
			
			} catch (Exception e) 		{
				
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Grupos_obtener_icono" );
				icono = "";
			}
			
			return icono;
		
		}
		
		
		public String CATEGORIES_Grupos_obtener_id_pertenecientes_al_grupo (String id_grupo,String filtro_categorias) 	{
		
			Cursor cursor = null;
			SQLiteDatabase bd;
			String ids_resultado = "";
			String filtro_categorias_nuevo = "";
		
		
			try {
				
				bd = this.ABRIR_BD("LECTURA");
				
				List<String> ids_categorias = new ArrayList<String>();
				List<String> ids_grupos_a_analizar = new ArrayList<String>();
				ids_grupos_a_analizar.add(id_grupo);
			
				// The list grows while it is walked, and size() is re-read on every pass, so
				// nested groups are expanded breadth first. For example, group 1 holding group 4
				// and category 7 queues 4, then adds 4's own categories.
				for (int indice_grupos=0;indice_grupos<ids_grupos_a_analizar.size();indice_grupos++)
				{
				
					
					String query = "SELECT _id,cat_tipo FROM CATEGORIES WHERE cat_grupo_pertenece=?";
					cursor = bd.rawQuery(query, new String[] { ids_grupos_a_analizar.get(indice_grupos).toString() });
					
					if (cursor != null ) {
						if (cursor.moveToFirst()) {
							if ( cursor.getCount() > 0) {
			
								
								while(!cursor.isAfterLast()) 	{
										
									String id_nou = cursor.getString(0);
									
									if (cursor.getString(1).equals("1")) {		//Entonces es una CATEGORIA pero de tipo grupo
										
										ids_grupos_a_analizar.add(id_nou);
									}
									else    {
										
										// Ids already present in filtro_categorias are left out,
										// so callers can pass the categories they already hold and
										// get only the new ones.
										if (!filtro_categorias.contains(id_nou))    {   //No la tenemos que volver
											ids_categorias.add(id_nou);
										}
									}
									cursor.moveToNext();
								}
								
							}
						}
					}
				}
				
				for (int i=0;i<ids_categorias.size();i++)
				{
					if ( i==0)	filtro_categorias_nuevo = ids_categorias.get(i).toString();
					else    	filtro_categorias_nuevo = filtro_categorias_nuevo + "," + ids_categorias.get(i).toString();
					
				}
				
				if ( cursor != null )	cursor.close();
			
				// The result is a comma list such as "7,9", "-" when nothing was found, and ""
				// only when an error was caught.
				if (filtro_categorias_nuevo.equals(""))     filtro_categorias_nuevo="-";
				ids_resultado = filtro_categorias_nuevo;
				
			} catch (Exception 	e) {
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Grupos_obtener_id_pertenecientes_al_grupo" );
				ids_resultado = "";
			}
		
			return ids_resultado;
		
		}
		
		
		
		/**
		 * Returns an open cursor that the caller must close, or null when an exception was caught.
		 * orden must not be null. Any value other than the two named ones sorts by name.
		 */
		public Cursor CATEGORIES_Obtener_grupos (String id_cuenta,String excepcion,String orden) 	{
		
			Cursor cursor = null;
			SQLiteDatabase bd;
			
			try {
			
				bd = this.ABRIR_BD("LECTURA");
			
				List<String> argumentos = new ArrayList<String>();
				argumentos.add(String.valueOf(id_cuenta));
				String query = "SELECT * FROM CATEGORIES WHERE cat_tipo=1 AND id_cuenta=? ";
			
				//excepcion = aquella categoria que no deberemos mostrar para evitar posibles bucles
				if (excepcion != null && !excepcion.equals(""))	{
					query += " AND _id!=?"	;
					argumentos.add(excepcion);
				}
			
				if ( orden.equals("POR_NIVEL_MAYOR") ) 			query += " ORDER BY cat_nivell_grup DESC,nombre_cat"	;
				else if ( orden.equals("POR_NIVEL") ) 			query += " ORDER BY cat_nivell_grup,nombre_cat"	;
				else 											query += " ORDER BY nombre_cat";
			
				cursor = bd.rawQuery(query, argumentos.toArray(new String[0]));
			
			} catch (Exception 	e) {
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Obtener_grupos" );
			}
			
			return cursor;
		
		}
		
		/**
		 * Uses the given database, or opens a writable one when bd is null. Returns true only when
		 * every ungrouped category of the account has been updated.
		 */
		public boolean CATEGORIES_Reorganizar_grupos_pertenecen (SQLiteDatabase bd,String id_cuenta) {		//Nos aseguramos que todas las categorias (exceptuando las qeu sean grupos) tengan una CATEGORIA de grupo
		
			Cursor cursor = null;
			String query="";
			boolean resultado=false;
			
			double parte=1;
			
			try {
				
				if ( bd ==null ) bd = this.ABRIR_BD("ESCRITURA");
				
				//Obtener todas las categorias que no tengan un grupo asignado y ponerlas en un grupo propio
				
				query = "SELECT _id FROM CATEGORIES WHERE cat_tipo=0 AND (cat_grupo_pertenece='-1' OR cat_grupo_pertenece='0') AND _id NOT LIKE '666777888-%' AND id_cuenta=?";
				parte=2;
				cursor = bd.rawQuery(query, new String[] { String.valueOf(id_cuenta) });
				
				if (cursor != null ) {
			        
			        if (cursor.moveToFirst()) {
			        	
			        	parte=3;
			        	
			        	int cursorCount = cursor.getCount();
					    if (cursorCount > 0) {
				
			        		while(!cursor.isAfterLast()) 		{
					
			        			parte=4;
			        			String id = cursor.getString(0);
				
			        			query = "UPDATE CATEGORIES SET " +
			        			
			        						"cat_grupo_pertenece='-'||?," +
			        						"cat_grupo_nombre=''," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " " +
				
			        						" WHERE _id=? " +
			        						" AND id_cuenta=?";
				
			        			// The category becomes its own group. Id "abc" gets
			        			// cat_grupo_pertenece "-abc", the same form CATEGORIES_Insercion
			        			// gives a category inserted without a group.
			        			bd.execSQL(query, new Object[] { id, id, String.valueOf(id_cuenta) });
				
			        			cursor.moveToNext();
			        		}
						}
			        }
			    }
				parte=5;
			
				if ( cursor != null )    	cursor.close();
			    resultado = true;
			
			} catch (Exception e) 	{
				
				// parte records how far the method got. Errors raised after step 5 are not
				// reported.
				if (parte!=5 && parte!=6)    Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Reorganizar_grupos_pertenecen parte="+parte );
			}
			
			return resultado;
		}
		
		/**
		 * datos must hold at least 20 entries, because indexes 15 and 19 are read. Returns the new
		 * _id, or "-1" when an exception was caught.
		 */
		public String CATEGORIES_Insercion (String id_cuenta,String [] datos,SQLiteDatabase bd)	{

		//datos [0]       = Nombre
		//datos [1]       = icono
		//datos [2]       = TIPO_CAT -> 0 para categoria y 1 para grupo de categoria
		//datos [3]       = tipo_categoria  -> Ingreso o GASTO
		//datos [4]       = cat_grupo_pertenece
		//datos [5]       = cat_grupo_nombre
		//datos [6]       = cat_nivell_grup
		//datos [7]       = cat_tipo_datos
		
		//datos [15]       = BAJA --> 0= no eliminada. 1= eliminada
		
		//datos [19]       = CODIGO forzado
		
		/*Esta funcion inserta la categoria y devuelve -1 si existe un error o el id del elemento a insertado si todo ok*/
		
		ContentValues values = new ContentValues();
		SQLiteDatabase b;
		String id = "";
		double parte = 1;
		boolean hay_que_cerrar=false;
		
		try {
			
			// An empty or null baja is stored as "0", meaning not removed.
			if (datos[15]==null || datos[15].equals(""))  datos[15]="0";
			
			if (bd==null)   {
				b = this.ABRIR_BD("ESCRITURA");	
				hay_que_cerrar=true;
			}
			else b=bd;
			
			parte=2;
			
			// "INCREMENTAL" prefixes the generated code with "+++". CATEGORIES_ELIMINAR_defecto
			// matches on that prefix when it removes default rows.
			if (datos[19]!=null && datos[19].equals("INCREMENTAL")) id = "+++" + Mis_funciones.GENERAR_CODIGO();
			else if (datos[19]!=null && !datos[19].equals("")) id = datos[19];
			else id = Mis_funciones.GENERAR_CODIGO();
			
			parte=5;
			
			
			values.put("_id", id);                //ID
			parte=5.1;
			
			values.put("nombre_cat", datos[0]);
			parte=5.2;
			values.put("icono_cat", datos[1]);
			parte=5.3;
			values.put("cat_tipo", datos[2]);    //0=categoria 1=grupo
			parte=5.4;
			values.put("tipo_categoria", datos[3]);
			
			parte=6;
			
			// These writes go back into the caller's array. DEFECTOS_Insercion_defecto resets
			// datos[4] and datos[5] before each call so one category's group is not reused for the
			// next.
			if (datos[4]==null || datos[4].equals(""))  {
				datos[4] = "-" + id;
				datos[5] = datos[0];
			}		//ninguna
			values.put("cat_grupo_pertenece", datos[4]);     //grupo al que pertenece
			if (datos[5]!=null) 			values.put("cat_grupo_nombre", datos[5]);
			
			
			if (datos[6]!=null && !datos[6].equals("")) values.put("cat_nivell_grup", datos[6]);
			if (datos[7]!=null && !datos[7].equals("")) values.put("cat_tipo_datos", datos[7]);
			
			
			values.put("baja", datos[15]);
			
			
			
			values.put("id_cuenta", id_cuenta);
			values.put("sync_mod", "0");
			
			parte=7;
			
			try 	{
				b.insert("CATEGORIES", null, values);
			}
			catch (SQLiteException ex)		{
				id = "-1";
				parte=9;
				
				if ( parte!=8 )    	Mis_funciones.Enviar_error(ex,  TAG,"Cat ins parte="+parte );
				
			}
			
		}
		catch (
		Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"Cat ins 2 parte="+parte );
			id = "-1";
		}
		
		return id;
		
		
		
	}
	
	public void CATEGORIES_ELIMINAR_defecto (String id_cuenta,String que_eliminar) {
	
		SQLiteDatabase bd;
		String query="";
		
		try {
			Log.d(TAG,"ELIMINAMOS LAS DE DEFECTO");
			
			bd = this.ABRIR_BD("ESCRITURA");
		
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("CATEGORIAS") || que_eliminar.equals("")){
				query = "DELETE FROM CATEGORIES WHERE (_id LIKE '+++%' OR SUBSTR(_id,0,8)='66677788') " +
						" AND id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("FORMAS_DE_PAGO") || que_eliminar.equals("")){
				query = "DELETE FROM FORMA_DE_PAGO WHERE" +
						" (_id LIKE '+++%' OR SUBSTR(_id,0,8)='66677788')" +
						" AND id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("SALDOS_INICIALES") || que_eliminar.equals("")){
				// Initial balances and saved options are removed for the whole account, whatever
				// their ids.
				query = "DELETE FROM SALDOS_INICIALES WHERE id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
			
			if (que_eliminar.equals("TODO") || que_eliminar.equals("OPCIONS_A_GUARDAR") || que_eliminar.equals("")){
				query = "DELETE FROM OPCIONS_A_GUARDAR WHERE id_cuenta=?";
				bd.execSQL(query, new Object[] { String.valueOf(id_cuenta) });
			}
		
		
		} catch (Exception e) 	{
		
			Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_ELIMINAR_defecto_vacios query=" + query );
			
		}
	
	}
		
		public boolean CATEGORIES_Esta_vacia (String id_cat) {
		
			Cursor cursor = null;
			SQLiteDatabase bd;
			String query="";
			boolean resultado=true;
			
			try {
				bd = this.ABRIR_BD("LECTURA");
			
				// The tables are checked in order MOVIMENTS, DEUDAS, CUPONES. Checking stops at
				// the first table that references the category.
				cursor = bd.rawQuery("SELECT * FROM MOVIMENTS WHERE mov_categoria=?", new String[] { String.valueOf(id_cat) });
				
				if (cursor != null ) {
			        if (cursor.moveToFirst())  {
					    int cursorCount = cursor.getCount();
					    if (cursorCount > 0) {
					    	resultado=false;
					    }
					}
				}
				
				if (resultado) {
					
					cursor = bd.rawQuery("SELECT * FROM DEUDAS WHERE de_categoria=?", new String[] { String.valueOf(id_cat) });
				
					if (cursor != null ) {
			        	if (cursor.moveToFirst())  {
					    	int cursorCount = cursor.getCount();
					    	if (cursorCount > 0) {
					    		resultado=false;
					    	}
					    }
					}
					
					if (resultado) {
						cursor = bd.rawQuery("SELECT * FROM CUPONES WHERE cup_categoria=?", new String[] { String.valueOf(id_cat) });
					

						if (cursor != null ) {
			        		if (cursor.moveToFirst())  {
					    		int cursorCount = cursor.getCount();
					    		if (cursorCount > 0) {
					    			resultado=false;
					    		}
					    	}
						}	
					
					}
				
				}
				
				
				if ( cursor != null )	cursor.close();
			
			} catch (Exception e) 		{
			
				Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Esta_vacia query=" + query );
			
				if ( cursor != null )	cursor.close();
				
				// On error the category is reported as in use. CATEGORIES_Eliminar_o_baja then
				// marks it baja=1 instead of deleting it.
				resultado=false;
			}
			
			return resultado;
		
		}
	
	/**
	 * que_crear works like que_eliminar, with "" meaning everything. codigo_forzado is passed to
	 * every insert as datos[19].
	 */
	public void DEFECTOS_Insercion_defecto (Context context,String id_cuenta,String que_crear,SQLiteDatabase bd,String codigo_forzado) {
		double parte=0;
		try {
		if (que_crear.equals("TODO") || que_crear.equals("") || que_crear.equals("CATEGORIAS")) {
		//Creamos las CATEGORIAS DE DEFECTO
		String [] datos = new String [20];
		
		parte=1;
		
		datos[0]=context.getResources().getString(R.string.CAT_DEFECTO_salario);    //"Salario";
		datos[1]="icono_dinero";
		datos[2]="0";   //no es grupo
		datos[3]="1";   //ingreso
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		parte=2;
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_vehiculo);    //"vehiculo";
		datos[1]="icono_cotxe_2";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_casa);    //"casa";
		datos[1]="icono_casa";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_comida);    //"comida";
		datos[1]="icono_amburguesa";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_entretenimiento);    //"entretenimiento";
		datos[1]="icono_show";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_compras);    //"compras";
		datos[1]="icono_carrito";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		datos[0]=context.getString(R.string.CAT_DEFECTO_telefono);    //"telefono";
		datos[1]="icono_telefono";
		datos[2]="0";   //no es grupo
		datos[3]="0";   //gasto
		datos[4]="";
		datos[5]="";
		datos[19]=codigo_forzado;
		
		parte=3;
		
		CATEGORIES_Insercion(id_cuenta,datos,bd);
		
		//se reorganizan los grupos para asignarle a todas las categorias un grupo
		CATEGORIES_Reorganizar_grupos_pertenecen(bd,id_cuenta);
		}
		
		//creamos FORMAS DE PAGO
		if (que_crear.equals("TODO") || que_crear.equals("") || que_crear.equals("FORMAS_DE_PAGO")) {
		parte=4;
		String[] datos_fp = new String[20];
		
		datos_fp[0] = context.getString(R.string.Moviments_anadir_forma_de_pago_efectivo);
		datos_fp[1] = "icono_dinero_3";
		datos_fp[2] = "0";
		datos_fp[3] = "1";
		datos_fp[19] = codigo_forzado;
		
		FORMA_DE_PAGO_Insercion(id_cuenta,datos_fp,bd);
		
		datos_fp[0] = context.getString(R.string.Moviments_anadir_forma_de_pago_tarjeta);
		datos_fp[1] = "icono_tarjeta_credito";
		datos_fp[2] = "0";
		datos_fp[3] = "0";
		datos_fp[19] = codigo_forzado;
		
		parte=5;
		
		FORMA_DE_PAGO_Insercion(id_cuenta,datos_fp,bd);
		
		datos_fp[0] = context.getString(R.string.Moviments_anadir_forma_de_pago_domiciliacion_bancaria);
		datos_fp[1] = "icono_banco";
		datos_fp[2] = "0";
		datos_fp[3] = "0";
		datos_fp[19] = codigo_forzado;
		
		FORMA_DE_PAGO_Insercion(id_cuenta,datos_fp,bd);
		}
		}
		catch (Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"DEFECTOs insertar parte=" + parte );
		}
		
	}
	
	/**
	 * Walks up cat_grupo_pertenece and counts each row found, the starting row included. An id
	 * with no row gives 0. The walk stops at the first parent id that has no row.
	 */
	public int CATEGORIES_GRUPO_AVERIGUAR_NIVEL(String id_categoria) {
		
		int nivel = 0;
		String id_grup_aux = id_categoria;
		Cursor cursor_aux = null;
		
		try {
		
			SQLiteDatabase bd = this.ABRIR_BD("LECTURA");
			
			cursor_aux = bd.rawQuery("SELECT cat_grupo_pertenece FROM CATEGORIES WHERE _id=?", new String[] { String.valueOf(id_grup_aux) });
			
			//Se sube por la cadena de grupos hasta llegar a uno sin grupo padre
			while (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount() > 0) {
						
				nivel = nivel + 1;
				id_grup_aux = cursor_aux.getString(0);
				
				cursor_aux = bd.rawQuery("SELECT cat_grupo_pertenece FROM CATEGORIES WHERE _id=?", new String[] { String.valueOf(id_grup_aux) });
			}
			
			if ( cursor_aux != null )	cursor_aux.close();
		
		
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_GRUPO_AVERIGUAR_NIVEL" );
			if ( cursor_aux != null )	cursor_aux.close();
		}
		
		return nivel;
	}
	
	public boolean CATEGORIES_modificar (String [] datos,String id_cuenta,String id)	{

		//datos [0]       = Nombre
		//datos [1]       = icono
		//datos [2]       = TIPO_CAT -> 0 para categoria y 1 para grupo de categoria
		//datos [3]       = tipo_categoria  -> Ingreso o GASTO
		//datos [4]       = cat_grupo_pertenece
		//datos [5]       = cat_grupo_nombre
		//datos [6]       = cat_nivell_grup
		//datos [7]       = cat_tipo_datos
		
		//datos [15]       = BAJA --> 0= no eliminada. 1= eliminada
		
		/*Esta funcion modifica la categoria y devuelve false si existe un error o true si todo ok*/
		
		ContentValues values = new ContentValues();
		SQLiteDatabase bd;
		
		try {
		
			bd = this.ABRIR_BD("ESCRITURA");
		
			if (datos[0]!=null && !datos[0].equals(""))     values.put("nombre_cat", datos[0]);
			if (datos[1]!=null && !datos[1].equals(""))     values.put("icono_cat", datos[1]);
			if (datos[2]!=null && !datos[2].equals(""))     values.put("cat_tipo", datos[2]);    //0=categoria 1=grupo
			if (datos[3]!=null && !datos[3].equals(""))     values.put("tipo_categoria", datos[3]);
			
			// Only non-empty fields overwrite stored values. The one exception is datos[5], which
			// is written whenever it is not null, so "" clears the group name.
			if (datos[4]!=null && !datos[4].equals(""))     {
				
				if (datos[4]==null || datos[4].equals(""))  {
					datos[4] = "-" + id;
					datos[5] = datos[0];
				}
				values.put("cat_grupo_pertenece", datos[4]);     //grupo al que pertenece
			}
			if (datos[5]!=null) 			values.put("cat_grupo_nombre", datos[5]);
			
			if (datos[6]!=null && !datos[6].equals("")) values.put("cat_nivell_grup", datos[6]);
			if (datos[7]!=null && !datos[7].equals("")) values.put("cat_tipo_datos", datos[7]);
			
			if (datos[15]!=null && !datos[15].equals("")) values.put("baja", datos[15]);
			
			if (id_cuenta!=null && !id_cuenta.equals(""))  values.put("id_cuenta", id_cuenta);
			
			values.put("sync_mod", "0");
			
			// last_mod is always refreshed and sync_mod reset to "0", even when no other field
			// changed.
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
			
			try {
				
				String sql_ID = "_id=?";
				
				bd.update("CATEGORIES", values,sql_ID, new String[] { String.valueOf(id) });
				
				// When the row is no longer a group (cat_tipo 0), every category that belonged to
				// it is left without a group (-1).
				if (datos[2]!=null && !datos[2].equals("") && datos[2].equals("0"))   {
					//El elemento ya no es un grupo: las categorias que le pertenecian quedan sin grupo
					String query = "UPDATE CATEGORIES SET " +
									"cat_grupo_pertenece=-1," +
									"cat_grupo_nombre=''," +
									Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()  +
									 " WHERE cat_grupo_pertenece=?"  +
									 " AND id_cuenta=?";
					
					bd.execSQL(query, new Object[] { String.valueOf(id), String.valueOf(id_cuenta) });
				}
				else    {
					//datos[4] contiene el id del grupo al que pertenece
					String query = "UPDATE CATEGORIES SET " +
									"cat_grupo_pertenece=-1," +
									"cat_grupo_nombre=''," +
									Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()  +
									" WHERE cat_grupo_pertenece=?"  +
									" AND _id=?" +
									" AND id_cuenta=?";
					
					// The new parent datos[4] is detached if it currently hangs from this row, so
					// the two rows never end up pointing at each other as parents.
					bd.execSQL(query, new Object[] { String.valueOf(id), String.valueOf(datos[4]), String.valueOf(id_cuenta) });
				}
			}
			catch (SQLiteException e)		{
			Mis_funciones.Enviar_error(e,  TAG,"Cat modificar " );
				return false;
			}
			
		}
		catch (
		Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"Cat modificar 2" );
			return false;
		}
		
		return true;
		
		
		
	}

	public boolean CATEGORIES_Eliminar_o_baja (String id_cat,String id_cuenta) {
		
		SQLiteDatabase bd;
		String query="";
		boolean resultado;
			
		try {
			bd = this.ABRIR_BD("ESCRITURA");
		
			// A category with no movements, debts or coupons is deleted. Otherwise it is only
			// marked baja=1, so the rows that point to it keep a valid target.
			if (CATEGORIES_Esta_vacia(id_cat)) {
			
				query = "DELETE FROM CATEGORIES WHERE _id=?";
			
				bd.execSQL(query, new Object[] { String.valueOf(id_cat) });
			
				A_SUBIR_INSERTAR("CATEGORIES", id_cat,"ELIMINAR",id_cuenta);
			}
			else {
				
				query = "UPDATE CATEGORIES SET " +
							"baja=1,"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() +
							" WHERE _id=?";
			
				bd.execSQL(query, new Object[] { String.valueOf(id_cat) });
			
			}
			
			//Las categorias que pertenecian a ella pasan a su propio grupo
			try {
				query = "UPDATE CATEGORIES SET cat_grupo_pertenece='-'||" +
					"_id,cat_grupo_nombre='',cat_nivell_grup=0,"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " " +
					" WHERE cat_grupo_pertenece=?";
			
				bd.execSQL(query, new Object[] { String.valueOf(id_cat) });
			} catch (Exception ex) { Mis_funciones.Registrar_error(TAG,ex,"CATEGORIES_Eliminar_o_baja query=" + query,null); }
			
			resultado=true;
		
		} catch (Exception e) 	{
			Mis_funciones.Enviar_error(e,  TAG,"CATEGORIES_Eliminar_o_baja query=" + query);
			resultado=false;
		}
		
		return resultado;
		
	}


}
