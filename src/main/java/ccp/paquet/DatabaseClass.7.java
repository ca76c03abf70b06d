package ccp.paquet;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each method catches its own exceptions, reports them through Enviar_error and returns "", false,
 * null or 0 instead of throwing.
 */
public class DatabaseClass extends SQLiteOpenHelper {
	private String TAG="MoneyMe_DatabaseClass";
	/**
	 * Dates are compared as yyyy-MM-dd text, so the order of the strings is also the order of the
	 * dates. Locale.US keeps the digits ASCII on every device locale.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
    //################################ LISTA_VALORES   ################################
	public String LISTA_VALORES_Insertar(String id_cuenta, String id_lista, String[] dades){
		String id_lista_val = "";
		
		try{
			// Decimal commas become dots and blank amounts become "0" before storing. Slots 4, 6,
			// 8 and 12 must not be null here, or the exception path returns "".
			dades[4] = dades[4].replace(",", "."); //Cantidad
            if (dades[4].trim().equals("")) dades[4]="0";

            dades[6] = dades[6].replace(",", "."); //Precio unitario
            if (dades[6].trim().equals("")) dades[6]="0";
            
            dades[8] = dades[8].replace(",", "."); //Descuento
            if (dades[8].trim().equals("")) dades[8]="0";
                        
            dades[12] = dades[12].replace(",", "."); //Cantidad hecha
            if (dades[12].trim().equals("")) dades[12]="0";
            
            if (dades[7]==null||dades[7].equals("")) dades[7] ="1";
            
            SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
            ContentValues valores = new ContentValues();

            id_lista_val = Mis_funciones.GENERAR_CODIGO();
            valores.put("_id", id_lista_val); 
            valores.put("lista_id",id_lista);
            valores.put("id_cuenta",id_cuenta);
            valores.put("lista_val_nombre", dades[0]);
            valores.put("lista_val_categoria", dades[1]);
            valores.put("lista_val_estado", dades[2]);
            valores.put("lista_val_cantidad_tipo", dades[3]);
            valores.put("lista_val_cantidad", dades[4]);
            valores.put("lista_val_unidades", dades[5]);
            valores.put("lista_val_precio_u", dades[6]);
            valores.put("lista_val_posicio", dades[7]);
            valores.put("lista_val_descuento", dades[8]);
            valores.put("lista_val_tipo_descu", dades[9]);
            valores.put("lista_val_notas", dades[10]);
            valores.put("lista_val_estado_anotado", dades[11]);
            valores.put("lista_val_cant_hecha", dades[12]);
            valores.put("sync_mod", "0");

            //ACTUALITZO LES POSICIONS VIEJES
            String query = "UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio+1 WHERE lista_id=? AND id_cuenta=?";
            // Existing positions in the list are shifted up by one before the insert, so the new
            // row is not shifted. Its position defaults to "1", so it lands first. For example,
            // items at 1, 2, 3 become 2, 3, 4 and the new one takes 1.
            bd.execSQL(query, new Object[]{id_lista, id_cuenta});
            Log.d(TAG,"REALIZO UPDATE y ahora insercion de "+dades[0]);
            bd.insert("LISTA_VALORES", null, valores);       
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_VALORES_Insertar");
			id_lista_val = "";
		}
		return id_lista_val;
	}

	/**
	 * dades uses the same 13-slot layout as LISTA_VALORES_Insertar.
	 */
	public String LISTA_VALORES_Modificar(String id_cuenta,String[] dades, String id_valores_mod ){
		try{
			// A blank numeric field is turned into "0" before the emptiness checks below. Such a
			// field is therefore written as zero instead of being left unchanged.
			if (dades[4]!=null){
                dades[4] = dades[4].replace(",", "."); //Cantidad
                if (dades[4].trim().equals("")) dades[4]="0";
            }
			if (dades[6]!=null){
                dades[6] = dades[6].replace(",", "."); //Precio unitario
                if (dades[6].trim().equals("")) dades[6]="0";
            }
            if (dades[8]!=null){
                dades[8] = dades[8].replace(",", "."); //Descuento
                if (dades[8].trim().equals("")) dades[8]="0";
            }
            if (dades[12]!=null){
                dades[12] = dades[12].replace(",", "."); //Cantidad hecha
                if (dades[12].trim().equals("")) dades[12]="0";
            }
			
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores = new ContentValues();

            // Null or empty fields are skipped, so only the supplied columns change.
            if (dades[0]!=null&&!dades[0].equals("")) valores.put("lista_val_nombre", dades[0]);
            if (dades[1]!=null&&!dades[1].equals("")) valores.put("lista_val_categoria", dades[1]);
            if (dades[2]!=null&&!dades[2].equals("")) valores.put("lista_val_estado", dades[2]);
            if (dades[3]!=null&&!dades[3].equals("")) valores.put("lista_val_cantidad_tipo", dades[3]);
            if (dades[4]!=null&&!dades[4].equals("")) valores.put("lista_val_cantidad", dades[4]);
            if (dades[5]!=null&&!dades[5].equals("")) valores.put("lista_val_unidades", dades[5]);

            if (dades[6]!=null&&!dades[6].equals("")) valores.put("lista_val_precio_u", dades[6]);
            if (dades[7]!=null&&!dades[7].equals("")) valores.put("lista_val_posicio", dades[7]);
            if (dades[8]!=null&&!dades[8].equals("")) valores.put("lista_val_descuento", dades[8]);
            if (dades[9]!=null&&!dades[9].equals("")) valores.put("lista_val_tipo_descu", dades[9]);
            if (dades[10]!=null&&!dades[10].equals("")) valores.put("lista_val_notas", dades[10]);
            if (dades[11]!=null&&!dades[11].equals("")) valores.put("lista_val_estado_anotado", dades[11]);
            if (dades[12]!=null&&!dades[12].equals("")) valores.put("lista_val_cant_hecha", dades[12]);

            if (id_cuenta!=null&&!id_cuenta.equals("")) valores.put("id_cuenta",id_cuenta);
            valores.put("sync_mod", "0");
            valores.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
            
			// The id is returned even when no row has that _id. Only an exception gives "".
			bd.update("LISTA_VALORES", valores, "_id=?", new String[]{id_valores_mod});
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_VALORES_Modificar");
			id_valores_mod="";
		}
		return id_valores_mod;
	}

	public boolean LISTA_VALORES_Eliminar(String id_lista_valor, String id_lista, String id_cuenta){
		boolean correcto=false;
		String query="";
		int posicion_donde_estaba=666;
		Cursor cursor_aux=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			// The old position must be read before the delete, because afterwards the row is gone.
			query="SELECT lista_val_posicio FROM LISTA_VALORES WHERE _id=? AND id_cuenta=?";
			cursor_aux = bd.rawQuery(query, new String[]{id_lista_valor, id_cuenta});
			if (cursor_aux!=null && cursor_aux.moveToFirst()){
				if (cursor_aux.getCount() > 0){
					posicion_donde_estaba=cursor_aux.getInt(0);
				}
			}
			if (cursor_aux!=null) cursor_aux.close();

			bd = ABRIR_BD("ESCRITURA");
			//ACTUALITZO LES POSICIONS VIEJES
			query = "UPDATE LISTA_VALORES SET lista_val_posicio=lista_val_posicio-1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
					+" WHERE lista_id=? AND id_cuenta=? AND lista_val_posicio>"+posicion_donde_estaba;
			// Only rows above the removed position move down, which keeps positions contiguous.
			// For example, deleting position 2 of 1..4 turns 3 and 4 into 2 and 3. If the row was
			// not found, the initial value is kept and only positions greater than it shift.
			bd.execSQL(query, new Object[]{id_lista, id_cuenta});

			query="DELETE FROM LISTA_VALORES WHERE _id=? AND id_cuenta=?";
			bd.execSQL(query, new Object[]{id_lista_valor, id_cuenta});

			A_SUBIR_INSERTAR("LISTA_VALORES", id_lista_valor, "ELIMINAR",id_cuenta);
			
			correcto=true;
        }catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_VALORES_Eliminar query="+query);
		}
		return correcto;
	}

	
	//################################  LISTA_COMPRAS  ################################

	//Obtiene todas los LISTAS DE COMPRAS
	public Cursor LISTA_COMPRAS_Obtener(String id_cuenta, String ids_listas){
		String query="";
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			
        	query="SELECT * FROM LISTA_COMPRAS WHERE id_cuenta=?";
        	// An empty ids_listas means no filter on the lists. The caller owns the returned
        	// cursor, which is null on error.
        	if (!ids_listas.equals("")) query+=" "+Mis_funciones.FILTRO_Aplicar_filtro_categorias(ids_listas, "_id");
        	// Higher priority comes first, and ties are ordered by name.
        	query+=" ORDER BY " + "lista_prioridad" + " DESC,"+"lista_nombre";
        	cursor = bd.rawQuery(query, new String[]{id_cuenta});
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Obtener_todas query="+query);		
		}
		return cursor;
	}

	public String LISTA_COMPRAS_Insertar(String id_cuenta, String[] dades){
		String id_lista="";

		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
            ContentValues valores = new ContentValues();
			
			id_lista = Mis_funciones.GENERAR_CODIGO();
			valores.put("_id", id_lista); 
			valores.put("id_cuenta",id_cuenta);
			valores.put("lista_nombre", dades[0]);
			valores.put("lista_prioridad", dades[1]);
			valores.put("lista_icono", dades[2]);
			valores.put("lista_notas", dades[3]);
			valores.put("lista_posicio", dades[4]);
			// A null or empty date leaves lista_fecha out of the insert.
			if (dades[5]!=null&&!dades[5].equals(""))valores.put("lista_fecha", dades[5]);
			valores.put("sync_mod", "0");

			bd.insert("LISTA_COMPRAS", null, valores);

		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Insertar");
			id_lista="";
		}
		return id_lista;
	}

	public String LISTA_COMPRAS_Modificar(String id_cuenta,String[] dades, String id_lista_mod){
		String id_lista=id_lista_mod;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores = new ContentValues();
			
			if (dades[0]!=null&&!dades[0].equals("")) valores.put("lista_nombre", dades[0]);
			if (dades[1]!=null&&!dades[1].equals("")) valores.put("lista_prioridad", dades[1]);
			if (dades[2]!=null&&!dades[2].equals("")) valores.put("lista_icono", dades[2]);
			if (dades[3]!=null&&!dades[3].equals("")) valores.put("lista_notas", dades[3]);
			if (dades[4]!=null&&!dades[4].equals("")) valores.put("lista_posicio", dades[4]);
			// A null date leaves lista_fecha unchanged.
			if (dades[5]!=null){
				if (!dades[5].equals(""))valores.put("lista_fecha", dades[5]);
				else valores.put("lista_fecha", "NULL");
			}
			if (id_cuenta!=null&&!id_cuenta.equals("")) valores.put("id_cuenta",id_cuenta);
			valores.put("sync_mod", "0");
			valores.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
            
			bd.update("LISTA_COMPRAS", valores, "_id=?", new String[]{id_lista_mod});
	        
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Modificar");
			id_lista="";
		}
		return id_lista;
	}
	
	public int LISTA_COMPRAS_cantidadValores(String id_cuenta, String id_lista){
		String query="";
		int cantidad=0;
		Cursor cursor = null;

		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			// 1=1 lets each optional filter be appended with AND.
			query="SELECT _id FROM LISTA_VALORES WHERE 1=1";
			List<String> args = new ArrayList<String>();

			// An empty account drops the account filter. An empty list id or "-1" counts the
			// values of all lists.
			if (!id_cuenta.equals("")){
				query+=" AND "+"id_cuenta"+"=?";
				args.add(id_cuenta);
			}
			if (!id_lista.equals("-1")&&!id_lista.equals("")){
				query+=" AND "+"lista_id"+"=?";
				args.add(id_lista);
			}

			cursor = bd.rawQuery(query, args.toArray(new String[0]));

			// An empty result makes moveToFirst false, so the count stays 0.
			if (cursor!=null && cursor.moveToFirst()){
				cantidad=cursor.getCount();
			}
			if (cursor!=null) cursor.close();

		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_cantidadValores query="+query);
			cantidad=0;
		}
		return cantidad;
	}

	public boolean LISTA_COMPRAS_Eliminar(String id_lista, String id_cuenta){
		boolean correcto=false;
		String query="";
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			
			query="SELECT "+"_id"+" FROM "+"LISTA_VALORES"+
					" WHERE "+"lista_id"+"=? AND id_cuenta=?";
			cursor = bd.rawQuery(query, new String[]{id_lista, id_cuenta});
			
			String id="";
			if (cursor!=null && cursor.moveToFirst()){
				if(cursor.getCount() > 0){
					// Values are deleted one by one so that each gets its own ELIMINAR entry
					// before the list itself is removed.
					while ( !cursor.isAfterLast() ){
						id = cursor.getString(0);
						bd.execSQL("DELETE FROM "+"LISTA_VALORES"+	" WHERE "+"_id"+"=?", new Object[]{id});
						A_SUBIR_INSERTAR("LISTA_VALORES", id, "ELIMINAR",id_cuenta);

						cursor.moveToNext();
					}
				}
			}
			
			query="DELETE FROM LISTA_COMPRAS WHERE _id=? AND id_cuenta=?";
			bd.execSQL(query, new Object[]{id_lista, id_cuenta});
			A_SUBIR_INSERTAR("LISTA_COMPRAS", id_lista, "ELIMINAR",id_cuenta);
			
			correcto=true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"LISTA_COMPRAS_Eliminar query="+query);
		}
		return correcto;
	}

    //################################ PLANTILLAS  ################################
	public boolean PLANTILLAS_Eliminar(String id_plantilla, String id_cuenta){
		boolean correcto=false;
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			String query="DELETE FROM PLANTILLAS WHERE "+"_id"+"=? AND id_cuenta=?";
			bd.execSQL(query, new Object[]{id_plantilla, id_cuenta});
			A_SUBIR_INSERTAR("PLANTILLAS", id_plantilla, "ELIMINAR",id_cuenta);
			
			correcto=true;
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"PLANTILLAS_Eliminar");			
		}
		return correcto;
	}
	
	public Cursor PLANTILLAS_Obtener_datos(String id_cuenta, String tipo_plantilla, String id_plantilla){
		String query="";
		Cursor cursor=null;
		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			String[] args;
			// An empty id lists the account's templates of one type by name. Otherwise the single
			// template is looked up by _id alone.
			if (id_plantilla.equals("")){
				query="SELECT * FROM PLANTILLAS WHERE id_cuenta=?"
					+" AND plant_tipo=? ORDER BY "+"plant_nombre";
				args = new String[]{id_cuenta, tipo_plantilla};
			}else{
				query="SELECT * FROM PLANTILLAS WHERE "+"_id"+"=?";
				args = new String[]{id_plantilla};
			}

			cursor = bd.rawQuery(query, args);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"PLANTILLAS_Obtener_datos");
		}
		return cursor;
	}
	
	public String PLANTILLAS_Insertar(String id_cuenta, String[] dades){
		String id_plantilla="";
		try{
			SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
			ContentValues valores = new ContentValues();
			
			//Si ya existe una plantilla con el mismo nombre y tipo, se sustituye
			String query = "SELECT _id FROM PLANTILLAS WHERE plant_nombre=?"+
					" AND plant_tipo=?";
			// Slot 0 is the type and slot 1 is the name. Only the first template matching both is
			// removed, and the new one always gets a fresh _id.
			Cursor cursor = bd.rawQuery(query, new String[]{dades[1], dades[0]});
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount() > 0){
				String id = cursor.getString(0);
				bd.execSQL("DELETE FROM PLANTILLAS WHERE "+"_id"+"=?", new Object[]{id});
				A_SUBIR_INSERTAR("PLANTILLAS", id, "ELIMINAR",id_cuenta);
			}
			if (cursor!=null) cursor.close();		
			
			id_plantilla = Mis_funciones.GENERAR_CODIGO();
			valores.put("_id", id_plantilla); 
			valores.put("id_cuenta",id_cuenta);
			valores.put("plant_tipo", dades[0]);
			valores.put("plant_nombre", dades[1]);
			valores.put("plant_icono", dades[2]);
			valores.put("plant_datos", dades[3]);
			valores.put("sync_mod", "0");

			bd.insert("PLANTILLAS", null, valores);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"PLANTILLAS_Insertar");
			id_plantilla="";
		}
		return id_plantilla;
	}

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ SALDOS_INICIALES
	//Retorna el saldo a una fecha
	public double SALDOS_INICIALES_obtener_saldo_a_fecha(String origen, Calendar fecha_ini, Calendar fecha_fin
			, String tipo, String id_cuenta, String id_forma_pago){
		// parte records how far the method got and is reported if an error occurs. Any error makes
		// the method return 0.
		double saldo_ini=0, saldo_fin=0,gastos=0,ingresos=0;
		double parte=1;

		try{
			SQLiteDatabase bd = ABRIR_BD("LECTURA");
			parte=1.1;

			if (fecha_fin==null) {
				fecha_fin = Calendar.getInstance();
				fecha_fin.setTime(fecha_ini.getTime());
			}

			// For INICIAL the end moves back one day, so the balance is the one at the start of
			// that day. For example, day 74 of a year sums days 1 to 73.
			if (tipo.equals("INICIAL")) fecha_fin.add(Calendar.DAY_OF_YEAR, -1);

			// The start is always reset to 1 January, 00:00:00, of the end date's year. The passed
			// start only matters when no end is given, and the caller's Calendar is modified.
			fecha_ini.set(Calendar.YEAR,fecha_fin.get(Calendar.YEAR));
			fecha_ini.set(Calendar.DAY_OF_YEAR, 1);
			fecha_ini.set(Calendar.MONTH, 0);
			fecha_ini.set(Calendar.HOUR_OF_DAY, 0);
			fecha_ini.set(Calendar.MINUTE,0);
			fecha_ini.set(Calendar.SECOND,0);

			fecha_fin.set(Calendar.HOUR_OF_DAY, 23);
			fecha_fin.set(Calendar.MINUTE,59);
			fecha_fin.set(Calendar.SECOND,59);

			int ano= fecha_ini.get(Calendar.YEAR);
			String query="SELECT "+"sald_ini_valor"+ " FROM "+"SALDOS_INICIALES"+
					" WHERE id_cuenta=? AND "+"sald_ini_ano"+"="+Integer.toString(ano);

			Cursor cursor_aux_1 = bd.rawQuery(query, new String[]{id_cuenta});
			if (cursor_aux_1!=null && cursor_aux_1.moveToFirst()){
				if (cursor_aux_1.getCount() > 0) {
					saldo_ini=cursor_aux_1.getDouble(0); //Saldo inicial del año
				}
			}
			if (cursor_aux_1!=null) cursor_aux_1.close();

			//Dos queries para obtener la suma de los ingresos y los gastos entre las 2 fechas
			saldo_fin=saldo_ini;
			parte=3;
			query="SELECT SUM(" + "mov_cantidad" + ") FROM " + "MOVIMENTS" +
					" WHERE id_cuenta=? AND " + "mov_tipo_mov" + "=1 AND " + "mov_fecha"
					+ " BETWEEN '" + formatter.format(fecha_ini.getTime()) + "' AND '" + formatter.format(fecha_fin.getTime()) + "'";
			String[] args_mov = new String[]{id_cuenta};
			if (id_forma_pago!=null && !id_forma_pago.equals("")){
				query+= " AND "+ "mov_id_forma_pago"+"=?";
				args_mov = new String[]{id_cuenta, id_forma_pago};
			}
			parte=3.1;

			Cursor cursor_aux_2 = bd.rawQuery(query, args_mov);
			parte=3.2;

			if (cursor_aux_2!=null && cursor_aux_2.moveToFirst()){
				if (cursor_aux_2!=null && cursor_aux_2.getCount() > 0){
					ingresos=cursor_aux_2.getDouble(0); //Suma de los ingresos desde el 1 de enero hasta la fecha final
				}
			}
			if (cursor_aux_2!=null) cursor_aux_2.close();

			// The result is the year's initial balance plus incomes (mov_tipo_mov=1) minus
			// expenses (mov_tipo_mov=0). For example, 1000 + 300 - 450 = 850.
			saldo_fin+=ingresos;

			query="SELECT SUM(" + "mov_cantidad" + ") FROM " + "MOVIMENTS" +
					" WHERE id_cuenta=? AND " + "mov_tipo_mov" + "=0 AND " + "mov_fecha"
					+ " BETWEEN '" + formatter.format(fecha_ini.getTime()) + "' AND '" + formatter.format(fecha_fin.getTime()) + "'";
			// This adds the same condition as the income query, so args_mov still matches the
			// placeholders.
			if (id_forma_pago!=null && !id_forma_pago.equals(""))
				query+= " AND "+ "mov_id_forma_pago"+"=?";
			parte=4;
			Cursor cursor_aux_3 = bd.rawQuery(query, args_mov);
			parte=4.1;

			if (cursor_aux_3!=null && cursor_aux_3.moveToFirst()){
				if (cursor_aux_3.getCount() > 0){
					gastos=cursor_aux_3.getDouble(0); //Suma de los gastos desde el 1 de enero hasta la fecha final
				}
			}
			saldo_fin-=gastos;

            parte=5;
            if (cursor_aux_3!=null) cursor_aux_3.close();

		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"SALDOS_INICIALES_obtener_saldo_a_fecha origen="+origen+" fecha_ini="+formatter.format(fecha_ini.getTime())
					+" fecha_fin="+formatter.format(fecha_fin.getTime())+"  parte="+parte);
			saldo_fin=0;
		}
		return saldo_fin;
	}


}
