package ccp.paquet;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatabaseClass extends SQLiteOpenHelper {
	
	private String TAG = "MoneyMe_DatabaseClass"; 
	
	/**
	 * Locale.US keeps the digits ASCII, so these zero-padded timestamps sort as text in time
	 * order, which the ORDER BY file_fecha_creacion queries depend on.
	 */
	SimpleDateFormat formatter_hora=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * Returns the new row id, or "-1" if an exception was thrown. The result of insert() itself is
	 * not checked, so a row that SQLite refuses still returns the id.
	 */
	public String Ficheros_Insercion(String id_cuenta, String datos[]) {
		// parte records the last step reached, so the error report shows where a failure happened.
		double parte=0;
		String id;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
		    ContentValues values = new ContentValues();  
		        
		    Calendar cal_actual = Calendar.getInstance();
		    parte=1.1;   
		    
		    // A non-empty datos[19] keeps an id given by the caller, so a row can be stored under
		    // an existing id. Otherwise a new code is generated.
		    if(datos[19]!=null && !datos[19].equals(""))
		    	id=datos[19];
		    else
		    	id=Mis_funciones.GENERAR_CODIGO();
		    
		    values.put("_id", id);     		        
		    values.put("id_cuenta", id_cuenta);    
			values.put("file_tipo", datos[0]);    
			values.put("file_nombre", datos[1]);     
			values.put("file_tamano", datos[2]);        					
			values.put("file_fecha_creacion", formatter_hora.format(cal_actual.getTime()));    
			parte=1.7;  
			// An empty or null upload state is stored as "0". This writes back into the caller's
			// array.
			if(datos[3]==null || datos[3].equals(""))
				datos[3]="0";
			parte=1.8;  
			values.put("file_subido", datos[3]);    		
			parte=1.9;
			values.put("file_id_item", datos[4]);    
			parte=1.91;
			if(datos[5]!=null && !datos[5].equals(""))
				values.put("file_fecha_intento_up", datos[5]);
			if(datos[6]!=null && !datos[6].equals(""))
				values.put("file_extension", datos[6]);
			values.put("sync_mod", "0");
		    parte=2;
	    	try{    		
	    		bd.insert("FICHEROS", null, values);
	    	}catch (Exception e  ) { 
	    		Mis_funciones.Enviar_error( e,TAG,"Ficheros insertar PARTE="+parte  );
	        	id="-1";
	    	}
	    	
		}catch (Exception e  ) { 
			Mis_funciones.Enviar_error( e,TAG,"Ficheros_insertar PARTE="+parte  );
			id="-1";
		}
		return id;	
	}
	
	/**
	 * Only non-empty fields overwrite the stored values, so an empty string can never clear a
	 * column. id_cuenta, sync_mod and last_mod are always written.
	 */
	public String FICHEROS_Modificar(String id_cuenta, String datos[], String id_fichero) {
		try{	
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
		    ContentValues values = new ContentValues();   	
		            
			values.put("id_cuenta", id_cuenta);    
			if(datos[0]!=null && !datos[0].equals(""))
				values.put("file_tipo", datos[0]);  
			if(datos[1]!=null && !datos[1].equals(""))
				values.put("file_nombre", datos[1]);     
			if(datos[2]!=null && !datos[2].equals(""))
				values.put("file_tamano", datos[2]);        		
			if(datos[3]!=null && !datos[3].equals(""))
				values.put("file_subido", datos[3]);    		
			if(datos[4]!=null && !datos[4].equals(""))
				values.put("file_id_item", datos[4]);   
			if(datos[5]!=null && !datos[5].equals(""))
				values.put("file_fecha_intento_up", datos[5]);
			if(datos[6]!=null && !datos[6].equals(""))
				values.put("file_extension", datos[6]);
			
			values.put("sync_mod", "0");
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());	
		    
		    try{
    			bd.update("FICHEROS", values, "_id=?", new String[]{id_fichero});
    		}catch (Exception e  ) { 
            	Mis_funciones.Enviar_error( e,TAG,"Ficheros modificar "  );
            	id_fichero="-1";
    		}
		}catch (Exception e  ) { 
        	Mis_funciones.Enviar_error( e,TAG,"Ficheros_mod "  );
        	id_fichero="-1";
		}
		return id_fichero;
		
	}
	/**
	 * Each filter is skipped when its argument is "", but null arguments throw here, and the
	 * method then returns null. The caller owns the returned cursor and must close it.
	 */
	public Cursor FICHEROS_obtener_datos(String id_cuenta, String tipo_fichero, String id_item, String tipo_excepcion, String id_fichero, String orden) {
		Cursor cur=null;
		try{						
			// "MOVIMENTS" is stored as file type "1".
			if(tipo_fichero.equals("MOVIMENTS"))
	        	tipo_fichero="1";
			SQLiteDatabase bd=ABRIR_BD("LECTURA");			
    		String query="SELECT * FROM FICHEROS WHERE 1=1";   
    		List<String> argumentos=new ArrayList<String>();
			
			if(!id_cuenta.equals("")){
			    query=query+ " AND "+"id_cuenta"+"=? ";
			    argumentos.add(id_cuenta);
			}
			if(!tipo_fichero.equals("")){
			    query=query+ " AND "+"file_tipo"+"=?";
			    argumentos.add(tipo_fichero);
			}
			if(!id_item.equals("")){
				query=query+ " AND "+"file_id_item"+"=?";
				argumentos.add(id_item);
			}
			if(!tipo_excepcion.equals("")){
				query=query+ " AND "+"file_tipo"+"!=?";
				argumentos.add(tipo_excepcion);
			}
			if(!id_fichero.equals("")){
				query=query+ " AND "+"_id"+"=?";
				argumentos.add(id_fichero);
			}
			// Any other orden value leaves the rows unordered.
			if(orden.equals("FECHA_CREACION"))
				query=query+ " ORDER BY "+"file_fecha_creacion";  
			else if(orden.equals("FECHA_CREACION DESC"))
				query=query+ " ORDER BY "+"file_fecha_creacion"+" DESC";   
		    cur=bd.rawQuery(query, argumentos.toArray(new String[argumentos.size()]));    
						
		}catch (Exception e  ) { 
    		Mis_funciones.Enviar_error( e,TAG,"Ficheros obt todos "  );
    	}  
		return cur;		
	}
	/**
	 * With id_fichero empty, the filters that are not empty narrow the delete. If all are empty,
	 * every FICHEROS row is deleted.
	 */
	public boolean FICHEROS_Eliminar_ficheros(String id_cuenta, String tipo_fichero, String id_item, String id_fichero) {
		boolean correcto=true;
		double parte=0;
		try{
			List<String> lista_ficheros_afectados=new ArrayList<String>();			
			List<String> argumentos=new ArrayList<String>();
			String query="";
						
	        if(tipo_fichero.equals("MOVIMENTS"))
	        	tipo_fichero="1";
	        else if(tipo_fichero.equals("CUPONES"))
	        	tipo_fichero="5";
	        parte=1;
	        SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        if(id_fichero.equals("")){
	        	parte=2;    
				query="DELETE FROM FICHEROS WHERE 1=1"; 
				// query_ids must get exactly the same filters, in the same order, as query,
				// because both run with the one argumentos list.
				String query_ids="SELECT _id,file_extension FROM FICHEROS WHERE 1=1";
				
	    		if(id_cuenta!=null && !id_cuenta.equals("")){
	    		    query=query+ " AND " +"id_cuenta"+"=? ";
	    		    query_ids=query_ids+ " AND " +"id_cuenta"+"=? ";
	    		    argumentos.add(id_cuenta);
	    		}
	    		if(tipo_fichero!=null && !tipo_fichero.equals("")){
					query=query+ " AND "+"file_tipo"+"=?";
					query_ids=query_ids+ " AND "+"file_tipo"+"=?";
					argumentos.add(tipo_fichero);
				}
				if(id_item!=null && !id_item.equals("")){
					query=query+ " AND "+"file_id_item"+"=?";
					query_ids=query_ids+ " AND "+"file_id_item"+"=?";
					argumentos.add(id_item);
				}
							
				// With id_item null or "-1", the matching ids are never read. Those rows are
				// deleted without upload entries, and their disk files are left in place.
				if(id_item!=null && !id_item.equals("-1")){
					parte=3; 
					
					Cursor cursor_subir=bd.rawQuery(query_ids, argumentos.toArray(new String[argumentos.size()]));
					if(cursor_subir!=null){
						if(cursor_subir.moveToFirst()){
							if(cursor_subir.getCount()>0){
								while (!cursor_subir.isAfterLast()) {
									parte=4; 
									String id_influenciado=cursor_subir.getString(0);
									// Disk files are named "<_id>.<file_extension>", for example
									// "abc.pdf".
									lista_ficheros_afectados.add(id_influenciado+"."+cursor_subir.getString(1));
									// Type "42" rows are removed locally without queuing an upload
									// deletion.
									if(!tipo_fichero.equals("42")){
									    A_SUBIR_INSERTAR("FICHEROS", id_influenciado, "ELIMINAR", id_cuenta);
							    	}
									cursor_subir.moveToNext();
								}
							}
						}
					}
					if(cursor_subir!=null){
						cursor_subir.close();	
						cursor_subir=null;
					}
				}
	        }else{//Elimina un fichero concreto definido por id_fichero
	        	parte=5;
	        	// The extension must be read before the DELETE below, because the row is gone
	        	// afterwards.
	        	Cursor cursor_aux=bd.rawQuery("SELECT file_extension FROM FICHEROS WHERE _id=?", new String[]{id_fichero});
	        	if(cursor_aux!=null){
					if(cursor_aux.moveToFirst()){
						if(cursor_aux.getCount()>0){
							lista_ficheros_afectados.add(id_fichero+"."+cursor_aux.getString(0));
						}
					}
				}
				if(cursor_aux!=null){
					cursor_aux.close();
					cursor_aux=null;
				}
	        			
	        	query="DELETE FROM FICHEROS WHERE _id=?";
	        	argumentos.add(id_fichero);
	        	parte=6;   
	        	if(id_item!=null && !id_item.equals("-1")){
	        		if(!tipo_fichero.equals("42"))
					    A_SUBIR_INSERTAR("FICHEROS", id_fichero, "ELIMINAR", id_cuenta);		        
		    	}
	        }
			parte=7;
    		// The disk files are removed only after the rows are deleted. If the DELETE throws,
    		// the files stay and false is returned.
    		bd.execSQL(query, argumentos.toArray());
    		parte=8;
    		//ELIMINA LOS FICHEROS FISICOS    			
    			for(int i=0; i<lista_ficheros_afectados.size(); i++){
    				parte=9; 
    				// The same file name is removed from both the primary and the secondary
    				// storage directory.
    				String ubicacion=Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/MoneyMe/MoneyMe_attach/"+lista_ficheros_afectados.get(i).toString();
    				File file = new File(ubicacion);
    		        if(file.exists()) file.delete();
    		        
    		        ubicacion=Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/MoneyMe/MoneyMe_attach/"+lista_ficheros_afectados.get(i).toString();
    				file = new File(ubicacion);
    		        if(file.exists()) file.delete();
    			}
			
		
		}catch (Exception e  ) { 
			correcto=false;
    		Mis_funciones.Enviar_error( e,TAG,"Ficheros Eliminar ficheros parte="+parte  );				        	
    	}  
		return correcto;
		
	}
	public boolean FICHEROS_Cambiar_valor_subido(String id_fichero, String valor_subido) {
		boolean correcto=true;
		double parte=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        String query="";
	        parte=1;
		    // The SQL snippet from ANADIR_SYNC_MOD_LAST_MOD is concatenated into the SET list, so
		    // it must be a valid assignment list.
		    query="UPDATE FICHEROS SET file_subido=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
		    parte=2;
			bd.execSQL(query, new Object[]{valor_subido, id_fichero});
			
		}catch (Exception e  ) { 
			correcto=false;
			Mis_funciones.Registrar_error( TAG,e,"Ficheros_cambiar_valor_subido parte="+parte ,null  );				        	
    	}
		
		return correcto;
	}
		
	public Cursor FICHEROS_Obtener_no_subidos(String tipo_ficheros, String id_cuenta, String valor_subido) {
		Cursor cursor=null;
		try{
			String query="";
		    SQLiteDatabase bd=ABRIR_BD("LECTURA");  
		    List<String> argumentos=new ArrayList<String>();
		    query="SELECT * FROM FICHEROS WHERE file_subido=?"; 
		    argumentos.add(valor_subido);
		    
		    if(!tipo_ficheros.equals("")){
		    	query=query+ " AND "+"file_tipo"+"=?"; 
		    	argumentos.add(tipo_ficheros);
		    }
		        
		    if(!id_cuenta.equals("")){
		    	query=query+ " AND "+"id_cuenta"+"=?";
		    	argumentos.add(id_cuenta);
		    }
		    
		    // Newest files come first, and among equal timestamps the smaller file_tamano comes
		    // first.
		    query=query+ " ORDER BY "+"file_fecha_creacion"+" DESC,"+"file_tamano"; 
		    cursor=bd.rawQuery(query, argumentos.toArray(new String[argumentos.size()]));
			
		}catch (Exception e  ) { 
        	Mis_funciones.Enviar_error( e,TAG,"Ficheros obt no subidos "  );				        	
    	}  
		
		return cursor;
		
	}
	/**
	 * tipo_mov filters only the "antes" pass. Any other value of antes_desp resets every file in
	 * state 2 back to 0, whatever its type.
	 */
	public boolean FICHEROS_Marcar_antes_subir_o_despues(String antes_desp, String tipo_mov) {
		boolean correcto=true;
		try{ 
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        
	        String query;
	        List<String> argumentos=new ArrayList<String>();
	        
	        if(antes_desp.equals("antes")){//Si es antes se mira de poner a 2 los que esten a 0, para despues solo se ponen a 0 los que esten a 2
		        query="UPDATE FICHEROS SET file_subido=2,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE file_subido=0"; 
		        if(!tipo_mov.equals("")){
		        	query=query+ " AND "+"file_tipo"+"=?";
		        	argumentos.add(tipo_mov);
		        }
	        }else
	        	query="UPDATE FICHEROS SET file_subido=0,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE file_subido=2"; 
		    if(bd!=null)
			    bd.execSQL(query, argumentos.toArray());
		    
		}catch (Exception e  ) { 
			correcto=false;
        	Mis_funciones.Enviar_error( e,TAG,"Ficheros_restablecer_subids_2_a_0 "  );				        	
    	} 
		return correcto;
		
	}
	/**
	 * Returns -1 for an empty or "-1" account and on error, so -1 is distinct from a real count of
	 * 0.
	 */
	public int FICHEROS_Cantidad_total(String id_cuenta, String tipo_fichero, String id_item) {//Cuenta todos los ficheros dado el id_item
		int cantidad=0;
	try{
		if(id_cuenta.equals("") || id_cuenta.equals("-1"))
			cantidad=-1;
		else{
			if(tipo_fichero.equals("MOVIMENTS"))
			        	tipo_fichero="1";
		    SQLiteDatabase bd=ABRIR_BD("LECTURA");
		    // All three filters always apply here. An empty tipo_fichero or id_item matches only
		    // rows whose value is literally empty.
		    String query="SELECT COUNT(_id) FROM FICHEROS WHERE id_cuenta=? AND file_tipo=? AND file_id_item=?";
		    Cursor cur=bd.rawQuery(query, new String[]{id_cuenta, tipo_fichero, id_item});    
			if(cur!=null){
				if(cur.moveToFirst()){cantidad=cur.getInt(0);}
		    }
			if(cur!=null){
		    	cur.close();
				cur=null;
			}
		}		
	}catch (Exception e  ) { 
		cantidad=-1;
		Mis_funciones.Enviar_error( e,TAG,"Ficheros cantidad total "  );					        	
	}		
	return cantidad;
	}

	/**
	 * id_deuda is always required. An empty id_pago returns every payment of that debt.
	 */
	public Cursor DEUDA_PAGOS_Seleccionar(String id_deuda, String id_pago) {//si solo te id_deuda, devuelve todos los pagos, sino el pago con el id_pago
		Cursor cur=null;
		try{			
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
		    String query="SELECT * FROM DEUDA_PAGOS WHERE id_deuda=?";
		    List<String> argumentos=new ArrayList<String>();
		    argumentos.add(id_deuda);
		    if(!id_pago.equals("")){
		    	query=query+ " AND "+"_id"+"=?";
		    	argumentos.add(id_pago);
		    }
		    cur=bd.rawQuery(query, argumentos.toArray(new String[argumentos.size()]));    
						
		}catch (Exception e  ) { 
    		Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Seleccionar_especificado "  );
    	}  
    	return cur;
	}
	/**
	 * Returns -1 on error. SUM yields NULL when the debt has no payments.
	 */
	public double DEUDA_PAGOS_Obtener_gastado(String id_deuda) {
		String query="";
		double cantidad_total=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");	        
			query="SELECT SUM(de_pag_cantidad) FROM DEUDA_PAGOS WHERE id_deuda=?";
		    Cursor cursor=bd.rawQuery(query, new String[]{id_deuda});    
			if(cursor!=null){
				if(cursor.moveToFirst())
					if(cursor.getCount()>0)
						cantidad_total=cursor.getDouble(0);}
			if(cursor!=null){
				cursor.close();	
				cursor=null;}
		}catch (Exception e  ) { 
    		Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Obtener_gastado "  );
    		cantidad_total=-1;
    	}  	
		
		return cantidad_total;
	}
	public String DEUDA_PAGOS_Modificar(String datos[], String id_pago, String id_cuenta) {
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
		    ContentValues values = new ContentValues(); 		   
		        
			if(datos[0]!=null && !datos[0].equals(""))   
			    values.put("id_deuda", datos[0]);    
			if(datos[1]!=null && !datos[1].equals(""))  
				values.put("de_pag_nombre", datos[1]);    
			if(datos[2]!=null && !datos[2].equals(""))   
				values.put("de_pag_fecha", datos[2]);
			if(id_cuenta!=null && !id_cuenta.equals(""))   
				values.put("id_cuenta", id_cuenta);
			values.put("sync_mod", "0");
			values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());	
			// Unlike the other fields, an empty amount is written as "0". Only null leaves
			// de_pag_cantidad unchanged.
			if(datos[3]!=null){
				if(datos[3].equals(""))
					datos[3]="0";
				values.put("de_pag_cantidad", datos[3]);       
			}
			bd.update("DEUDA_PAGOS", values, "_id=?", new String[]{id_pago}); 
		}catch (Exception e  ) { 
        	Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Modificar "  );
        	id_pago="-1";
    	}		
		return id_pago;
	}
	public String DEUDA_PAGOS_Insertar(String datos[], String id_cuenta) {
		double parte=0;
		String id;
		try{
		    ContentValues values = new ContentValues();    	
			// A new id is always generated here, and "-1" is returned if any step throws.
			id=Mis_funciones.GENERAR_CODIGO();
		            			            
			values.put("_id", id);       		
			values.put("id_deuda", datos[0]);   
			values.put("id_cuenta", id_cuenta);   
			values.put("de_pag_nombre", datos[1]);     					
			values.put("de_pag_fecha", datos[2]);    		
			values.put("de_pag_cantidad", datos[3]);  
			values.put("sync_mod", "0");
		    parte=1;
	    	SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	    	parte=2;
			bd.insert("DEUDA_PAGOS", null, values);	    	    		
	    	
	    	
		}catch (Exception e  ) { 
			Mis_funciones.Enviar_error( e,TAG,"DEUDA_PAGOS_Insertar parte="+parte  );
        	id="-1";
    	}
		return id;		
	}
	public boolean DEUDA_PAGOS_Eliminar(String id_pago, String id_cuenta) {
		boolean correcto=true;
		try{ 
			
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
	        
	        String query="";	        
		    query="DELETE FROM DEUDA_PAGOS WHERE _id=?";
		    // The upload deletion is queued before the row is deleted. If the DELETE throws, the
		    // queue entry remains.
		    A_SUBIR_INSERTAR("DEUDA_PAGOS", id_pago, "ELIMINAR", id_cuenta); 
		    bd.execSQL(query, new Object[]{id_pago});		      	
		    
		}catch (Exception e  ) { 
			correcto=false;
        	Mis_funciones.Enviar_error( e,TAG,"Presupuestos eliminar "  );				        	
    	} 
		return correcto;
	}
	
	public int DEUDAS_Total_sin_pagar(Context context, String obtener_id_cuenta) {
		double parte=0;
		String query="";
		int cantidad=0;
		try{			
			String id_cuenta=obtener_id_cuenta;
			// An empty account id falls back to the saved account. The default "-1" matches no
			// rows, so the count is 0.
			if(obtener_id_cuenta.equals("")){
			    SharedPreferences preferenciasCuenta = context.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE);
			    id_cuenta = preferenciasCuenta.getString("id_cuenta", "-1");
			}
			parte=1;
			query="SELECT COUNT(_id) FROM DEUDAS WHERE de_estado=0 AND id_cuenta=?";
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
		    parte=2;
	        Cursor cursor=bd.rawQuery(query, new String[]{id_cuenta});    
	        parte=3;
			if(cursor!=null){
				if(cursor.moveToFirst()){
					if(cursor.getCount()>0){
						cantidad=cursor.getInt(0);}}}	
			
			parte=4;
			if(cursor!=null){
				cursor.close();
				cursor=null;
		    }
			    
		}catch (Exception e  ) { 
    		// Errors from a closed connection pool are not reported. Every error returns the count
    		// reached so far, normally 0, rather than -1.
    		if(e.getMessage()==null || !e.getMessage().startsWith("Cannot perform this operation because the connection pool"))
			Mis_funciones.Enviar_error( e,TAG,"Deudas_Total sin pagar parte="+parte  );					        	
    	}		
	return cantidad;	
	}
	
	public boolean DEUDAS_Cambiar_notificado(String notificados, String id_deuda) {
		boolean correcto=true;
		String query="";
		try{
	        query="UPDATE DEUDAS SET de_notificados=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
		    SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			bd.execSQL(query, new Object[]{notificados, id_deuda});
			
		}catch (Exception e  ) { 
			correcto=false;
			Mis_funciones.Enviar_error( e,TAG,"DEUDAS_Cambiar_notificado query="+query  );					        	
    	}
		
		return correcto;
		
	}
}
