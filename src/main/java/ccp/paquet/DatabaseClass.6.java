package ccp.paquet;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatabaseClass extends SQLiteOpenHelper {
	///////////////VARIABLES	
	private String TAG="MoneyMe_DatabaseClass";		
	/**
	 * Locale.US keeps the digits ASCII, so stored dates compare correctly as text in SQL.
	 */
	SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	SimpleDateFormat formatter_hora= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	
	//////FUNCIONES
	
	//sustituye por un codigo generado los _id de menos de 10 caracteres de todas las tablas
	private boolean CODIFICIAR_TODAS_LAS_TABLAS(SQLiteDatabase bd, Context context) {
		String id_cuenta="";
		Cursor cursor=null;
		
		try{
			String id_mov;
			
			// Ids shorter than 10 characters get a fresh code, generated once per row. COMPTES,
			// CATEGORIES, DEUDAS, MOVIMENTS, PRESUPUESTOS and REPETICIONES go through
			// ACTUALIZAR_ID_A_TODOS rather than a plain UPDATE of their own table.
			cursor=bd.rawQuery("SELECT _id FROM COMPTES WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				while (!cursor.isAfterLast()) {
					id_cuenta=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"COMPTES",id_cuenta,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
								
			cursor=bd.rawQuery("SELECT _id FROM CATEGORIES WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {	
				while (!cursor.isAfterLast()) {
					String id_categoria=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"CATEGORIES",id_categoria,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
			
			CODIFICAR_SIMPLE_TABLA(bd,"CUPONES");
			
			cursor=bd.rawQuery("SELECT _id FROM DEUDAS WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				while (!cursor.isAfterLast()) {
					String id_deuda=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"DEUDAS",id_deuda,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
			
			CODIFICAR_SIMPLE_TABLA(bd,"DEUDA_PAGOS");
																	
			CODIFICAR_SIMPLE_TABLA(bd,"ERRORES");
					
			CODIFICAR_SIMPLE_TABLA(bd,"FICHEROS");
			
			cursor=bd.rawQuery("SELECT _id FROM MOVIMENTS WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		 
				while (!cursor.isAfterLast()) {
					id_mov=cursor.getString(0);
					ACTUALIZAR_ID_A_TODOS(bd,"MOVIMENTS",id_mov,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
						
			CODIFICAR_SIMPLE_TABLA(bd,"OPCIONS");
			
			CODIFICAR_SIMPLE_TABLA(bd,"REL_PRES_FILTR_CUENTAS");
			CODIFICAR_SIMPLE_TABLA(bd,"REL_PRES_FILTR_CATEGORIAS");
			
			cursor=bd.rawQuery("SELECT _id FROM PRESUPUESTOS WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		 
				while (!cursor.isAfterLast()) {
					id_mov=cursor.getString(0);					
					ACTUALIZAR_ID_A_TODOS(bd,"PRESUPUESTOS",id_mov,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
					
			cursor=bd.rawQuery("SELECT _id FROM REPETICIONES WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		 
				while (!cursor.isAfterLast()) {
					id_mov=cursor.getString(0);
					
					ACTUALIZAR_ID_A_TODOS(bd,"REPETICIONES",id_mov,Mis_funciones.GENERAR_CODIGO(),context);
				    cursor.moveToNext();
				}
			} 
			if (cursor!=null) cursor.close();
			
			return true; 
		}catch (Exception e) {
			if (cursor!=null) cursor.close();
			Mis_funciones.Enviar_error(e, TAG, "CODIFICIAR_TODAS_LAS_TABLAS");
			return false;
		}
	}
	
	/**
	 * Only this table's own _id column is rewritten; no other table is touched. taula is joined
	 * into the SQL text unescaped, so it must be a table name.
	 */
	private void CODIFICAR_SIMPLE_TABLA(SQLiteDatabase bd, String taula) {
		Cursor cursor=null;
		try{
			cursor=bd.rawQuery("SELECT _id FROM "+taula+" WHERE LENGTH(_id)<10", null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				while (!cursor.isAfterLast()) {
					
					String id=cursor.getString(0);
					bd.execSQL("UPDATE "+taula+" SET _id=? WHERE _id=?", new Object[]{Mis_funciones.GENERAR_CODIGO(), id});
				    cursor.moveToNext();
				}
			} 
		}catch (Exception e) {
			if (cursor!=null) cursor.close();
			Mis_funciones.Enviar_error(e, TAG, "CODIFICAR_SIMPLE_TABLA");				
		}
	}
	
	/////////////// RELACIONADO CON EL TEMA DE COMPROBAR LAS COLUMNAS
	private boolean RECREAR_TABLA(SQLiteDatabase bd, String taula, String query_insert){
		//copia la tabla a TEMP_TAULA, la borra, la vuelve a crear con query_insert y vuelve a introducir todos los datos

		boolean correcto=false;		
		String query="";
		String columnas_menos="";
		
		try{									
			Log.d(TAG,"Recreando "+taula);
			String columnas=DEVOLVER_TODAS_LAS_COLUMNAS(bd,taula);				
						
			bd.execSQL("DROP TABLE IF EXISTS TEMP_TAULA");				
			query="CREATE TABLE TEMP_TAULA("+columnas+")";				
			bd.execSQL(query);
			
			// The copy goes through TEMP_TAULA because the table is dropped and rebuilt from
			// query_insert. TEMP_TAULA is created with bare column names and no types, so it only
			// has to hold the values.
			query="INSERT INTO TEMP_TAULA SELECT "+columnas+" FROM "+taula;							
			bd.execSQL(query);

			
			query="DROP TABLE "+taula;				
			bd.execSQL(query);
			
			bd.execSQL(query_insert);	
			
			columnas_menos=COLUMNAS_ASEGURARSE_NOMBRE_CORRECTO(columnas);
			// The target columns come from the same list in the same order, with per-table account
			// columns renamed to id_cuenta. The positional INSERT ... SELECT relies on that order
			// to line each value up with its column.
			query="INSERT INTO "+taula+" ("+columnas_menos+") SELECT "+columnas+" FROM TEMP_TAULA";
			bd.execSQL(query);
			
			query="DROP TABLE TEMP_TAULA";
			bd.execSQL(query);	
					
			correcto=true;					
		}catch (Exception e){					
			if (taula.equals("PRESUPUESTOS")==false){
				Mis_funciones.Enviar_error(e, TAG, "RECREAR TABLA taula="+taula+" query="+query);
				correcto =false;
			}else{//PRESUPUESTOS se vuelve a crear vacia
				bd.execSQL("DROP TABLE PRESUPUESTOS");
				bd.execSQL("CREATE TABLE IF NOT EXISTS PRESUPUESTOS (_id VARCHAR(50) PRIMARY KEY,"+
						"pres_nombre VARCHAR(100) NOT NULL,"+
						"pres_maximo DOUBLE NOT NULL,"+
						"pres_tipo INTEGER NOT NULL,"+
						"pres_avisar INTEGER DEFAULT 0 NOT NULL,"+
						"pres_avisar_porcentaje INTEGER DEFAULT 100 NOT NULL,"+
						"id_cuenta VARCHAR(50) NOT NULL,"+
						"pres_text_filtro_cat VARCHAR(200),"+
						"pres_text_filtro_cuentas VARCHAR(100),"+
						"pres_se_acumula INTEGER DEFAULT 0,"+
						"pres_fecha_ini_acumula DATE,"+
						"sync_mod INTEGER DEFAULT 0 NOT NULL,"+
						"last_mod DATETIME)");
			}				 
		}
		return correcto;
	}
	
	
	private String DEVOLVER_TODAS_LAS_COLUMNAS(SQLiteDatabase bd, String tabla){
		String columnas="";
		String[] colNames;
		Cursor cursor;
		
		try{
			// LIMIT 1 is enough, because the cursor reports column names even when the table has
			// no rows.
			String query="SELECT * FROM "+tabla+" LIMIT 1";
			cursor=bd.rawQuery(query, null);	
			colNames = cursor.getColumnNames();
			 if (cursor!=null)cursor.close();
			for (int i=0;i<colNames.length;i++){
				// The first column is always kept, even if its name is in the skip list below.
				if (i==0) columnas=colNames[i];
				else {
					
					if (colNames[i].equals("compt_sync_id")==true){
						//no la añado
					}else if (colNames[i].equals("comp_fecha_mod")==true){
						//no la añado
					}else if (colNames[i].equals("mov_foto_uri")==true){
						//no la añado
					}else if (colNames[i].equals("mov_foto_subida")==true){
						//no la añado					
					}else if (colNames[i].equals("file_uri")==true){
						//no la añado
					}else if (colNames[i].equals("mov_forma_pago")==true){
						//no la añado
					}else if (colNames[i].equals("compt_forma_pago_def")==true){
						//no la añado
					}else if (colNames[i].equals("mov_foto")==true){
						//no la añado
					}else{
						//los id
						if (colNames[i].equals("pres_id_cuenta")==true) colNames[i]="id_cuenta";
						columnas=columnas+","+colNames[i];
					}	
					
				}
			}
			
		}catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "Check_column_exists ",null);
		}
		return columnas;
	}
	
	private String COLUMNAS_ASEGURARSE_NOMBRE_CORRECTO(String columnas) {
		
		try{
			String[] temp;
			String nueva_columna="";
			// A positive limit keeps trailing empty pieces, so the count and order of the names
			// are preserved.
			temp=columnas.split(",",5000);
			for (int i=0;i<temp.length;i++){
				if (temp[i].equals("mov_id_cuenta")==true || temp[i].equals("op_id_cuenta")==true 
						|| temp[i].equals("de_id_cuenta")==true || temp[i].equals("file_id_cuenta")==true
						|| temp[i].equals("pres_id_cuenta")==true 
						|| temp[i].equals("id_filtr_cu_cuenta")==true || temp[i].equals("cup_id_cuenta")==true) temp[i]="id_cuenta";
				
				if (nueva_columna.equals("")) nueva_columna=temp[i];
				else nueva_columna=nueva_columna+","+temp[i];
			}
			return nueva_columna;
		}catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "COLUMNAS_ASEGURARSE_NOMBRE_CORRECTO");
		}
		// An empty string here makes the reinsert statement fail, which sends RECREAR_TABLA to its
		// catch.
		return "";		
	}
	
	private void COMPROBAR_COLUMNAS(SQLiteDatabase bd) {
		
		try{
			Log.d(TAG,"Comprobando columnas");			
			
			Log.d(TAG,"Fin comprobando columnas");
		}catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "COMPROBAR_COLUMNAS");
		}
	}
	
	private void VERSION_73_ACTUALIZAR_SUS_GRUPOS(SQLiteDatabase bd){
		String query="";
		try{
			// Ids that already start with '-' are excluded, so a category is never given a doubly
			// prefixed group. Id abc gets group -abc.
			query="SELECT _id FROM CATEGORIES WHERE cat_grupo_pertenece='-1' AND _id NOT LIKE '-%'";
			Cursor cursor=bd.rawQuery(query, null);
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0){
				while (cursor.isAfterLast()==false) {
					String id=cursor.getString(0);
					query="UPDATE CATEGORIES SET cat_grupo_pertenece='-'||?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
					bd.execSQL(query, new Object[]{id, id});
					cursor.moveToNext();
				}
			}
			if (cursor!=null)cursor.close();
		}catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "Act 73 QUERY="+query);
		}
	}
	
	///////////////FUNCIONES SECUNDARIAS
	public Cursor CAMPOS_AUXILIARES_Mas_usados(String id_cuenta, String ids_especificos, String tipo) {
								
		String query="";
		Cursor cursor=null;
		try{
			Calendar fecha_2_meses_ant=Calendar.getInstance();
			fecha_2_meses_ant.add(Calendar.MONTH, -2);
			
			SQLiteDatabase bd=ABRIR_BD("LECTURA");			
			query="SELECT aux_valor,aux_categoria,aux_otros,COUNT(_id)"				
			+" FROM CAMPOS_AUXILIARES WHERE id_cuenta=?";
			List<String> args=new ArrayList<String>();
			args.add(id_cuenta);
				
			
			if (ids_especificos.equals("")==false){
				query=query+" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_especificos, "_id");
			}
			
			if (tipo.equals("")==false){
				query=query+" AND aux_tipo=?";
				args.add(tipo);
			}
			
			// The cutoff has a date only, while aux_fecha holds date and time. The date-only text
			// sorts before any time on that day, so the whole cutoff day is included.
			query=query+" AND aux_fecha>='"+formatter.format(fecha_2_meses_ant.getTime())+"'";
			
			query=query+" GROUP BY aux_valor,aux_categoria,aux_otros";
			
			// Column 4 is COUNT(_id), so the most used combinations come first.
			query=query+" ORDER BY 4 DESC";
			
			cursor= bd.rawQuery(query, args.toArray(new String[0]));	
			
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "CAMPOS_AUXILIARES_Obtener query="+query);	
		}
		// The returned cursor stays open and the caller closes it. The result is null if building
		// or running the query failed.
		return cursor;
	}
	
	public String CAMPOS_AUXILIARES_Insertar(String id_cuenta, String[] datos, Calendar fecha) {
		String nuevoId="";
		try{
					
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			ContentValues values = new ContentValues();
			nuevoId = Mis_funciones.GENERAR_CODIGO(); 			
			values.put("_id", nuevoId);				
			values.put("id_cuenta", id_cuenta);
			// datos must hold at least four entries, in the order type, value, category, other.
			values.put("aux_tipo", datos[0]);
			values.put("aux_fecha", formatter_hora.format(fecha.getTime()));
			values.put("aux_valor", datos[1]);			
			values.put("aux_categoria", datos[2]);
			values.put("aux_otros", datos[3]);
								
			bd.insert("CAMPOS_AUXILIARES", null, values);
			
			//se borran los registros de hace mas de 2 meses
			Calendar fecha_ant_2_meses=Calendar.getInstance();
			fecha_ant_2_meses.add(Calendar.MONTH, -2);
			bd.execSQL("DELETE FROM CAMPOS_AUXILIARES WHERE aux_fecha<'"+formatter_hora.format(fecha_ant_2_meses.getTime())+"'");							

		} catch (Exception e) {
			Mis_funciones.Enviar_error(e, TAG, "CAMPOS_AUXILIARES_Insertar");
			nuevoId="";
		} 		
		// The return is an empty string on failure, otherwise the new row's generated id.
		return nuevoId;
	}
	
	public boolean LISTA_COMPRAS_VALORES_Mover_valor(String id_cuenta, String id_lista, String drag_id_origen, int posicion_a_poner) {		
		
		//la posicion pedida se limita entre 1 y el numero de valores de la lista
		String query="";

		try{   
			boolean correcto=true;
			int posicion_max=0;
			int posicion_actual=0;
			Cursor cursor_aux=null;
			
			//NUMERO DE VALORES DE LA LISTA				
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			// COUNT returns a single row even when the list is empty, so the count is what bounds
			// the target.
			cursor_aux=bd.rawQuery("SELECT COUNT(lista_val_posicio) FROM LISTA_VALORES WHERE id_cuenta=? AND lista_id=?",new String[]{id_cuenta, id_lista});
			if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
				posicion_max=cursor_aux.getInt(0);
				if (posicion_a_poner>posicion_max) {					
					posicion_a_poner=posicion_max;	
					Log.d(TAG,"PONDRE POSICION "+posicion_a_poner+" posicion_max ="+posicion_max);
				}
			}else {
				posicion_a_poner=1;
				
			}			
			// A count of 0 clamps the target to 0, so this raises it back to the lowest valid
			// position.
			if (posicion_a_poner<1) posicion_a_poner=1;			
							
			cursor_aux=bd.rawQuery("SELECT lista_val_posicio FROM LISTA_VALORES WHERE _id=?",new String[]{drag_id_origen});
			if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
				posicion_actual=cursor_aux.getInt(0);
			}
			if (cursor_aux!=null)cursor_aux.close();
			
			
			bd=ABRIR_BD("ESCRITURA");				
			Log.d(TAG,"PONDRE POSICION "+posicion_a_poner+" posicion_act ="+posicion_actual);
			// With the position clamped, moving later shifts the items in (actual, target] up one
			// place, and the moved item then takes the target. With actual 2 and target 5,
			// positions 3–5 become 2–4 and the item gets 5.
			if (posicion_actual<posicion_a_poner){
				//SE MUEVE A UNA POSICION POSTERIOR
				
				query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio-1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
				+" WHERE id_cuenta=? AND lista_id=? AND lista_val_posicio<="+Integer.toString(posicion_a_poner)+" AND lista_val_posicio>"+Integer.toString(posicion_actual);
				bd.execSQL(query, new Object[]{id_cuenta, id_lista});	
				
				if (posicion_actual==posicion_a_poner){
					query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio+1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+
					" WHERE id_cuenta=? AND lista_id=? AND lista_val_posicio>="+Integer.toString(posicion_a_poner);
					bd.execSQL(query, new Object[]{id_cuenta, id_lista});
				}				
			}else{				
				
				// Moving earlier or staying put first closes the gap above the old position, then
				// opens a slot at the target. With actual 5 and target 2, positions 2–4 become 3–5
				// and the item gets 2. When actual equals target, the moved item is itself raised
				// by one and then reset, so nothing changes.
				query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio-1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
				+" WHERE id_cuenta=? AND lista_id=?  AND lista_val_posicio>"+Integer.toString(posicion_actual);
				bd.execSQL(query, new Object[]{id_cuenta, id_lista});
				
				query="UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio+1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
				+" WHERE id_cuenta=? AND lista_id=? AND lista_val_posicio>="+Integer.toString(posicion_a_poner);
				bd.execSQL(query, new Object[]{id_cuenta, id_lista});
			}
			
			query="UPDATE LISTA_VALORES SET lista_val_posicio="+Integer.toString(posicion_a_poner)+","+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+
			" WHERE _id=?";		
			bd.execSQL(query, new Object[]{drag_id_origen});			
			
			return correcto;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e, TAG, "LISTA_COMPRAS_VALORES_Mover_valor query="+query);
			return false;
		}		
	}
	
	public Cursor LISTA_VALORES_Obtener(String id_cuenta, String id_lista, String ids_filtro_valores) {		
		
		Cursor cursor=null;
		String query="";
		
		
		try{   
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			
			query="SELECT v.*,c.icono_cat ";
			
			// The comma join drops any value whose lista_val_categoria has no row in CATEGORIES.
			query=query+" FROM LISTA_VALORES v,CATEGORIES c WHERE v.id_cuenta=?";
			List<String> args=new ArrayList<String>();
			args.add(id_cuenta);
			query=query+" AND v.lista_val_categoria=c._id";	
						
			if (ids_filtro_valores.equals("")==false){					
				query=query+" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_filtro_valores,"v._id");					
			}
			
			// An empty id_lista leaves out the list filter, returning values from every list of
			// the account.
			if (id_lista.equals("")==false){
				query=query+" AND v.lista_id=?";
				args.add(id_lista);
			}
			query=query+" ORDER BY v.lista_val_posicio,v.lista_val_nombre";						
			cursor = bd.rawQuery(query, args.toArray(new String[0]));
		
		}catch (Exception e){					
			Mis_funciones.Enviar_error(e, TAG, "LISTA_VALORES_Obtener query="+query);
		}
		return cursor;
	}
}
