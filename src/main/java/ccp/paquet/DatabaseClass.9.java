package ccp.paquet;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every method catches its own exceptions, reports them through Mis_funciones.Enviar_error with
 * TAG, and returns a fallback: false, "-1", "" or a null cursor. Returned cursors belong to the
 * caller, who must check them for null and close them.
 */
public class DatabaseClass extends SQLiteOpenHelper {
	
	private String TAG = "MoneyMe_DatabaseClass";
	
	//Creamos un objeto formatter para cambiar el formato de las fechas
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	
	//		*****************************************
	//		**** REL_PRESUPUESTOS_FILTROS ***********
	//		*****************************************
	//busca si está introducida una categoría dentro del filtro de categorías
	public boolean REL_PRESUPUESTOS_BUSCAR_CAT_EN_FILTRO (String id_categoria){
		// Looks across the category filters of every budget, not just one, and is true as soon as
		// one row exists.
		boolean retorno = false;
		try{
			String query = "SELECT id_filtr_cat_presupuesto"+
				" FROM REL_PRES_FILTR_CATEGORIAS"+
				" WHERE id_filtr_cat_categoria=?";
			
			Cursor cursor = ABRIR_BD("LECTURA").rawQuery(query, new String[]{String.valueOf(id_categoria)});
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount()>0) {
					retorno = true;
				}
			}
			if (cursor!=null) cursor.close();
			
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG,"REL_PRESUPUESTOS_BUSCAR_CAT_EN_FILTRO  ");
			retorno = false;
		}
		return retorno;
	}
	
	public boolean REL_PRESUPUESTOS_RELACION_Insertar(String tipo, String id_presupuesto,String cadena_ids,String id_cuenta){
		boolean retorno = false;
		try {
		
			ContentValues values = new ContentValues();
			
			// An empty id_presupuesto returns false without opening the database.
			if (!id_presupuesto.equals("")){
				// The positive limit keeps trailing empty pieces and caps the result at 5000, with
				// the last piece holding any remainder. Empty pieces are skipped below, so
				// "3,7,,9," inserts three rows.
				String [] temp = cadena_ids.split(",", 5000);
				
				// tipo must be "CUENTAS" or "CATEGORIAS". Any other value inserts nothing yet
				// still returns true.
				SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
				
				// ******* Cuentas ***********
				if (tipo.equals("CUENTAS")){
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")) {
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cu_presupuesto", id_presupuesto);
	    		      		values.put("id_cuenta", temp[i]);
	    		      		values.put("sync_mod", "0");
	    		      		bd.insert("REL_PRES_FILTR_CUENTAS", null, values);
	    		      	}
	    			}	
					
					
		      	//fin cuentas	
				}else if (tipo.equals("CATEGORIAS")) {
					
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")){
	    		      		
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cat_presupuesto", id_presupuesto);
	    		      		values.put("id_filtr_cat_categoria", temp[i]);
	    		      		// Category filter rows also carry the account id, unlike account
	    		      		// filter rows.
	    		      		values.put("id_cuenta", id_cuenta);
	    		      		values.put("sync_mod", "0");
	    					
	    		      		bd.insert("REL_PRES_FILTR_CATEGORIAS", null, values);
	    		      		
	    		      	}
	    		      } 
		      	}//fin categorias
				
				
				retorno = true; 
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_Presupuestos insertar  ");
	    }
		return retorno;	
	}
	public boolean REL_PRESUPUESTOS_RELACION_Eliminar(String tipo, String id_presupuesto,String id_cuenta){
		boolean retorno = false;
		String query = "";
		String query_ids="";
		try {
			if (!id_presupuesto.equals("")) {
		    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
		    	if (tipo.equals("CUENTAS")) {
		    		query = "DELETE FROM REL_PRES_FILTR_CUENTAS"+
					" WHERE id_filtr_cu_presupuesto=?";
		    		query_ids = "SELECT _id FROM REL_PRES_FILTR_CUENTAS"+
			    	" WHERE id_filtr_cu_presupuesto=?";
		    	}else if (tipo.equals("CATEGORIAS")) {
					query = "DELETE FROM REL_PRES_FILTR_CATEGORIAS"+
					" WHERE id_filtr_cat_presupuesto=?";
					query_ids = "SELECT _id FROM REL_PRES_FILTR_CATEGORIAS"+
			    	" WHERE id_filtr_cat_presupuesto=?";
				}
		    	String[] args = new String[]{id_presupuesto};
		    	
		    	//Recogemos los ids de las tablas PARA ENVIAR A SUBIR LOS ELIMINADOS
		    	Cursor cur2 = bd.rawQuery(query_ids, args);
		    	if (cur2 != null) {
					if (cur2.moveToFirst() && cur2.getCount()>0) {
						
						while (!cur2.isAfterLast()) {
							String id_influenciado = cur2.getString(cur2.getColumnIndex("_id"));
							if (tipo.equals("CUENTAS")) {
								A_SUBIR_INSERTAR("REL_PRES_FILTR_CUENTAS", 
										id_influenciado,"ELIMINAR",id_cuenta);
							}else if (tipo.equals("CATEGORIAS")) {
								A_SUBIR_INSERTAR("REL_PRES_FILTR_CATEGORIAS", 
										id_influenciado,"ELIMINAR",id_cuenta);
								
							}
							
							cur2.moveToNext();
						}
					}
				}
				if (cur2!=null){
					cur2.close();
				}
				// If the handle is no longer open after the loop, a fresh one is taken so the
				// DELETE still runs.
				if (!bd.isOpen()){
					bd = ABRIR_BD("ESCRITURA");
				}
				bd.execSQL(query, args);
		    	retorno = true;
		    }
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_Presupuestos Eliminar query="+query);
	    }
		return retorno;	
	}
	
	
	//		******************************
	//		**** PRESUPUESTOS ************
	//		******************************
	public Cursor PRESUPUESTOS_obtener_especificado(String id_presupuesto){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM PRESUPUESTOS"+
			" WHERE _id=?";
			
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_presupuesto)});
			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener especificado ");			
		}
		return cursor;
	}
	//Comprueba si contiene determinada categoría o ésta es genérica '-1'
	public boolean PRESUPUESTOS_Contiene_categoria(String id_presupuesto,String id_categoria){
		boolean retorno = false;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("LECTURA");
			// A row with category '-1' marks the budget as generic, so either that row or an exact
			// match makes the result true.
			String query = 
				"SELECT id_filtr_cat_categoria"+
				" FROM REL_PRES_FILTR_CATEGORIAS"+
				" WHERE id_filtr_cat_presupuesto=?"+
				" AND (id_filtr_cat_categoria='-1' OR id_filtr_cat_categoria=?)";
			
			Cursor cur = bd.rawQuery(query, new String[]{String.valueOf(id_presupuesto), String.valueOf(id_categoria)});
			if (cur != null) {
				if (cur.moveToFirst() == false) {
					//It was empty
					if (cur!=null){
						cur.close();
					}
				} else {
					//Si no está vacío es xq tiene valores: la categoria está vacía o
					//ha encontrado la categoría actual, en cualquiera de los casos,
					//lo consideraremos como encontrado
					if (cur!=null){
						cur.close();
					}
					retorno = true;
					
				}
			}
		} catch (Exception e) {
		
			Mis_funciones.Enviar_error(e, TAG,"PRESUPUESTOS_Contiene_categoria ");
	    }
		
		return retorno;	
	}
	
	public Cursor PRESUPUESTOS_obtener_todos(String id_cuenta,String tipo_presupuesto,boolean ver_solo_con_alarmas){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * ";
			query += " FROM PRESUPUESTOS WHERE id_cuenta=?";
			
			if (!tipo_presupuesto.equals("")){
				// tipo_presupuesto is appended unquoted, so it must be a numeric type. An empty
				// value means all types.
				query += " AND pres_tipo=" + tipo_presupuesto;
			}
			
			if (ver_solo_con_alarmas){
				query += " AND pres_avisar=1";
			}
			// Results are grouped by type and sorted by name within each type.
			query += " ORDER BY pres_tipo,pres_nombre";
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_cuenta)});			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener todos ");
		}
		return cursor;
	}
	
	public boolean PRESUPUESTOS_Eliminar(String id_presupuesto ,String id_cuenta){
		boolean retorno = false;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "DELETE FROM PRESUPUESTOS"+
			" WHERE _id=?";
			// The deletion is recorded before the row is removed. True is returned only if both
			// calls finish without an exception.
			A_SUBIR_INSERTAR("PRESUPUESTOS", id_presupuesto,"ELIMINAR",id_cuenta);
			bd.execSQL(query, new Object[]{String.valueOf(id_presupuesto)});
			retorno = true;
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos eliminar ");
	    }	
		//Si NO ha eliminado correctamente, devolver FALSE
		return retorno;	
	}
	
	//array_txt: campos del presupuesto; la posición 19 lleva el id (vacío para generar uno nuevo)
	public String PRESUPUESTOS_Insercion(String id_cuenta,String[] array_txt){
		// "-1" is returned whenever an exception is raised at either step.
		String id_generado = "-1";
		double parte = 0;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
	    	ContentValues values = new ContentValues();
	    	// parte records the step reached, so an error report tells building the values (1.1)
	    	// apart from the insert (2.0).
	    	parte=1.1;
	    	// array_txt needs at least 20 entries because index 19 is read. Only positions 0 to 8
	    	// and 19 are stored here.
	    	if ((array_txt[19]==null) || (array_txt[19].equals(""))){
	    		id_generado = Mis_funciones.GENERAR_CODIGO();
	    	}else{
	    		id_generado = array_txt[19];
	    	}
	    	values.put("_id", id_generado);
	    	values.put("id_cuenta", id_cuenta);
	    	values.put("pres_nombre", array_txt[0]);
	    	values.put("pres_tipo", array_txt[1]);
	    	values.put("pres_maximo", array_txt[2]);
	    	values.put("pres_avisar", array_txt[3]);
	    	values.put("pres_text_filtro_cat", array_txt[4]);
	    	values.put("pres_text_filtro_cuentas", array_txt[5]);
	    	values.put("pres_avisar_porcentaje", array_txt[6]);
	    	values.put("pres_se_acumula", array_txt[7]);
	    	values.put("pres_fecha_ini_acumula", array_txt[8]);
	    	values.put("sync_mod", "0");
    		
	    	parte=2.0;
	    	try {
	    		bd.insert("PRESUPUESTOS", null, values);
			} catch (Exception e) {
				Mis_funciones.Enviar_error(e, TAG,"Presupuestos insertar PARTE="+parte);
				id_generado="-1";
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos insertar PARTE="+parte);
			id_generado="-1";
	    }
		//Si NO ha insertado correctamente, devolver -1
		return id_generado;	
	}
	
	//		*****************************
	//		**** OBJETIVOS **************
	//		*****************************
	public Cursor OBJETIVOS_obtener_especificado(String id_objetivo){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM OBJETIVOS"+
			" WHERE _id=?";
			
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_objetivo)});
			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener especificado ");			
		}
		return cursor;
	}
	
	//Devuelve los ids relacionados separados por comas
	public String REL_OBJETIVOS_Obtener_cadena_relaciones(String tipo,String id_objetivos) {
		String cadena_relaciones = "";
		String query = "";
		
		try {
			
			// Only "CUENTA" (singular) selects accounts. Any other value, including "CUENTAS",
			// reads the category table.
			if (tipo.equals("CUENTA")){
				query = "SELECT id_cuenta"+
				" FROM REL_OBJ_FILTR_CUE"+
				" WHERE id_filtr_cu_objetivos=?";
			}else{
				query = "SELECT id_filtr_obj_cat_categoria"+
				" FROM REL_OBJ_FILTR_CAT"+
				" WHERE id_filtr_cat_objetivos=?";
			}
			
			Cursor cursor = ABRIR_BD("LECTURA").rawQuery(query,new String[]{String.valueOf(id_objetivos)});
			
			// The result has the same comma-separated form that REL_OBJETIVOS_RELACION_Insertar
			// splits, so rows 4 and 9 give "4,9". No rows or an error give "".
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount()>0) {
					
					while (!cursor.isAfterLast()) {
						if (cadena_relaciones.equals("")){
							cadena_relaciones = cursor.getString(0);
						}else{
							cadena_relaciones = cadena_relaciones+","+cursor.getString(0);
						}
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
			
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_OBJETIVOS_Obtener_cadena_relaciones  ");
			cadena_relaciones = "";
		}
		return cadena_relaciones;
	}
	
	public boolean REL_OBJETIVOS_RELACION_Insertar(String tipo, String id_objetivos,String cadena_ids,String id_cuenta){
		boolean retorno = false;
		try {
			
			ContentValues values = new ContentValues();
			
			if (!id_objetivos.equals("")){
				// Same split as for budgets: "5,,8," gives four pieces, of which two are inserted.
				String [] temp = cadena_ids.split(",", 5000);
				
				SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
				
				// ******* Cuentas ***********
				if (tipo.equals("CUENTAS")){
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")) {
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cu_objetivos", id_objetivos);
	    		      		values.put("id_cuenta", temp[i]);
	    		      		values.put("sync_mod", "0");
	    		      		bd.insert("REL_OBJ_FILTR_CUE", null, values);
	    		      	}
	    			}	
				}else if (tipo.equals("CATEGORIAS")) {
					// *** categorias **** 
					for (int i=0;i<temp.length;i++){
	    		      	if (!temp[i].equals("")){
	    		      		
	    		      		values.clear();
	    		      		values.put("_id", Mis_funciones.GENERAR_CODIGO());
	    		      		values.put("id_filtr_cat_objetivos", id_objetivos);
	    		      		values.put("id_filtr_obj_cat_categoria", temp[i]);
	    		      		// Category filter rows also carry the account id, unlike account
	    		      		// filter rows.
	    		      		values.put("id_cuenta", id_cuenta);
	    		      		values.put("sync_mod", "0");
	    					
	    		      		bd.insert("REL_OBJ_FILTR_CAT", null, values);
	    		      		
	    		      	}
	    		      }
				}
				
				
				
				retorno = true;
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_OBJETIVOS_RELACION_Insertar");
	    }
		return retorno;	
	}
	public boolean REL_OBJETIVOS_RELACION_Eliminar(String tipo, String id_objetivo,String id_cuenta){
		boolean retorno = false;
		String query = "";
		String query_ids="";
		try {
			if (!id_objetivo.equals("")) {
		    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
		    	if (tipo.equals("CUENTAS")) {
		    		query = "DELETE FROM REL_OBJ_FILTR_CUE"+
					" WHERE id_filtr_cu_objetivos=?";
		    		query_ids = "SELECT _id FROM REL_OBJ_FILTR_CUE"+
			    	" WHERE id_filtr_cu_objetivos=?";
		    	}else if (tipo.equals("CATEGORIAS")) {
					query = "DELETE FROM REL_OBJ_FILTR_CAT"+
		    		" WHERE id_filtr_cat_objetivos=?";
		    		query_ids = "SELECT _id FROM REL_OBJ_FILTR_CAT"+
			    	" WHERE id_filtr_cat_objetivos=?";
				}
		    	String[] args = new String[]{id_objetivo};
		    	
		    	//Recogemos los ids de las tablas PARA ENVIAR A SUBIR LOS ELIMINADOS
		    	Cursor cur2 = bd.rawQuery(query_ids, args);
		    	if (cur2 != null) {
					if (cur2.moveToFirst() && cur2.getCount()>0) {
						
						while (!cur2.isAfterLast()) {
							String id_influenciado = cur2.getString(cur2.getColumnIndex("_id"));
							if (tipo.equals("CUENTAS")) {
								A_SUBIR_INSERTAR("REL_OBJ_FILTR_CUE", 
										id_influenciado,"ELIMINAR",id_cuenta);
							}else if (tipo.equals("CATEGORIAS")) {
								A_SUBIR_INSERTAR("REL_OBJ_FILTR_CAT", 
										id_influenciado,"ELIMINAR",id_cuenta);
								
							}
							
							cur2.moveToNext();
						}
					}
				}
				if (cur2!=null){
					cur2.close();
				}
				// If the handle is no longer open after the loop, a fresh one is taken before the
				// DELETE.
				if (!bd.isOpen()){
					bd = ABRIR_BD("ESCRITURA");
				}
				bd.execSQL(query, args);
		    	retorno = true;
		    }
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"REL_Objetivos Eliminar query="+query);
	    }
		return retorno;	
	}
	
	public boolean OBJETIVOS_Eliminar(String id_objetivo,String id_cuenta){
		boolean retorno = false;
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "DELETE FROM OBJETIVOS"+
			" WHERE _id=?";
			// The deletion is recorded before the row is removed. True is returned only if both
			// calls finish without an exception.
			A_SUBIR_INSERTAR("OBJETIVOS", id_objetivo,"ELIMINAR",id_cuenta);
			
			bd.execSQL(query, new Object[]{String.valueOf(id_objetivo)});
			retorno = true;
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Objetivos eliminar ");
	    }	
		//Si NO ha eliminado correctamente, devolver FALSE
		return retorno;	
	}
	
	//array_txt: campos del objetivo; la posición 19 lleva el id (vacío para generar uno nuevo)
	public String OBJETIVOS_Insercion(String id_cuenta,String[] array_txt){
		String id_generado = "-1";
		double parte = 0;
		
		try {
	    	SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
	    	
	    	ContentValues values = new ContentValues();
	    	
	    	parte=1.1;
	    	// array_txt needs at least 20 entries because index 19 is read. Only positions 0 to 7
	    	// and 19 are stored here.
	    	if ((array_txt[19]==null) || (array_txt[19].equals(""))){
	    		id_generado = Mis_funciones.GENERAR_CODIGO();
	    	}else{
	    		id_generado = array_txt[19];
	    	}
    		
	    	values.put("_id", id_generado);
			values.put("id_cuenta", id_cuenta);
			
	    	values.put("obj_nombre", array_txt[0]);
	    	values.put("obj_cant_objetivo", array_txt[1]);
	    	values.put("obj_fecha_inicial", array_txt[2]);
	    	values.put("obj_fecha_final", array_txt[3]);
	    	values.put("obj_categorias_texto", array_txt[4]);
	    	values.put("obj_cuentas_texto", array_txt[5]);
	    	values.put("obj_avisar", array_txt[6]);
	    	values.put("obj_avisar_porcentaje", array_txt[7]);
	    	values.put("sync_mod", "0");
	    	
	    	parte=2.0;
	    	try {
	    		bd.insert("OBJETIVOS", null, values);
			} catch (Exception e) {
				Mis_funciones.Enviar_error(e, TAG,"Objetivos insertar PARTE="+parte);
				id_generado="-1";
			}
		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Objetivos insertar PARTE="+parte);
			id_generado="-1";
	    }
		//Si NO ha insertado correctamente, devolver -1
		return id_generado;	
	}
	
	public Cursor OBJETIVOS_obtener_todos(String id_cuenta,boolean ver_solo_con_aviso,boolean mostrar_antiguos,String origen){
		Cursor cursor = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * ";
			query += " FROM OBJETIVOS WHERE id_cuenta=?";
			
			
			if (ver_solo_con_aviso){
				query += " AND obj_avisar=1";
			}
			
			if (!mostrar_antiguos) {
				//si no se muestran antiguos, solo se muestran 
				//los que su fecha final no es anterior a hace 2 meses
				Calendar fecha_max = Calendar.getInstance();
				// Calendar clamps the day when the target month is shorter: from the 31st, two
				// months back into a 30-day month lands on the 30th.
				fecha_max.add(Calendar.MONTH,-2);
				// Dates are stored as yyyy-MM-dd text, so a plain string comparison orders them by
				// date. The formatter uses Locale.US so its digits match that stored form whatever
				// the device locale.
				query += " AND obj_fecha_final>='"+formatter.format(fecha_max.getTime())+"'";
			}
			// The latest end date comes first.
			query += " ORDER BY obj_fecha_final DESC";
			cursor = bd.rawQuery(query, new String[]{String.valueOf(id_cuenta)});			
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Presupuestos obtener todos origen="+origen);
		}
		return cursor;
	}
	
	//Obtiene todos los ficheros adjuntos (tipos 1 y 20) para restaurarlos, sin filtrar por cuenta
	public Cursor FICHEROS_Obtener_adjuntos_para_restauracion(){
		Cursor c = null;
		try {
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String query = "SELECT * FROM FICHEROS"+
			" WHERE file_tipo=1 OR file_tipo=20";
			query += " ORDER BY file_fecha_creacion DESC";

			c = bd.rawQuery(query, null);

		}catch(Exception e) {

			Mis_funciones.Enviar_error(e, TAG,"FICHEROS_Obtener_adjuntos_para_restauracion ");
		}
		return c;
	}
	
	//si id_cuenta está vacío o es -1 se usa la cuenta guardada en las preferencias
	public boolean FICHEROS_Cambiar_id_item_temporal(Context context,String id_cuenta,String tipo_fichero,String id_item){
		boolean retorno = false;
		Cursor c = null;
		try {
			String id_cuenta_actual = id_cuenta;
			// Empty or "-1" means no account was given. The preference fallback is also "-1",
			// which then matches only rows stored with that account id.
			if ((id_cuenta.equals("")) || (id_cuenta.equals("-1"))){
				SharedPreferences pref = context.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE);
	    		
				id_cuenta_actual = pref.getString("id_cuenta", "-1");
			}
			// "MOVIMENTS" maps to type 1. Any other value goes into the SQL as written, so it must
			// be a bare number.
			if (tipo_fichero.equals("MOVIMENTS")){
				tipo_fichero="1";
			}
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query = "SELECT _id,file_nombre"+ 
			" FROM FICHEROS"+
			" WHERE id_cuenta=?"+
			" AND file_tipo="+tipo_fichero+" AND "+
			"file_id_item='-1'";
			c = bd.rawQuery(query, new String[]{String.valueOf(id_cuenta_actual)});
			
			if (c != null) {
				if (c.moveToFirst() && c.getCount()>0){
					while (!c.isAfterLast()) {

						String id_fichero = c.getString(0);
						
						query = "UPDATE FICHEROS SET file_id_item=?,"+
						"file_subido=0,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+
						" WHERE _id=?";
						
						bd.execSQL(query, new Object[]{String.valueOf(id_item), id_fichero});
		                
						c.moveToNext();
					}
				}
			}
			if (c!=null){
				c.close();
			}
			// True also when no temporary file was found. False only when an exception was raised.
			retorno = true;
		}catch(Exception e) {
			Mis_funciones.Enviar_error(e, TAG,"Ficheros cambiar id_item_temporal ");
			if (c!=null){
				c.close();
			}
		}
		return retorno;
	}
	
	//****************************************************
	//************  FIN PRESUPUESTOS Y OBJETIVOS *********
	//****************************************************
	
}
