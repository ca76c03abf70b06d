package ccp.paquet;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatabaseClass extends SQLiteOpenHelper {

	private String TAG="MoneyMe_DatabaseClass";

	/**
	 * Locale.US keeps the digits ASCII, so the stored dates sort and compare as text in date
	 * order. The BETWEEN filters and ORDER BY err_fecha rely on this.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	SimpleDateFormat formatter_hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


	public boolean COMPTES_ES_ONLINE(String id){
		//MiraMe si el compte es offline o online
		//ARG-id(id del tipo-xxx)
		//Return-(true:es online, false:no es online)
		boolean es_online=false;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			Cursor cur=bd.rawQuery("SELECT "+"compt_tipo_compte"+" FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						String tipus=cur.getString(0);
						// A NULL type throws here, which is caught, and the result stays false.
						if(tipus.equals("1")){
							es_online=true;
						}
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_ES_ONLINE");
		}
		return es_online;
	}

	public boolean COMPTES_Existe_nombre(String nombre){
		//Ve si existe una cuenta con nombre="xxx"
		//Return(true->existe, false->no existe)
		boolean existe_compte=false;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			Cursor cur=bd.rawQuery("SELECT * FROM "+"COMPTES"+" WHERE "+"nombre"+"='"+Mis_funciones.Control_cadena(nombre)+"'", null);
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						existe_compte=true;
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_Existe_nombre");
			existe_compte=false;
		}
		return existe_compte;
	}

	public int COMPTES_Obtenir_cant_decimales(String id){
		//Nos da la cantidad de decimales que usa la app para una cuenta especifica
		int cantidad_decimales=2;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			Cursor cur =bd.rawQuery("SELECT "+"compt_cant_decimales"+" FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						cantidad_decimales=cur.getInt(0);
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_Obtenir_cant_decimales");
		}
		return cantidad_decimales;
	}

	/**
	 * The caller owns the returned cursor and must close it. It is null if the query threw.
	 */
	public Cursor COMPTES_Obtenir_dades(String id){
		//Obtiene todos los datos de la cuenta que le pases por id
		//Return-curso
		Cursor cur=null;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			cur=bd.rawQuery("SELECT * FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_Obtenir_dades");
		}
		return cur;
	}

	public String COMPTES_obtener_password(String id){
		//Devuelve la contraseña de un id de usuario
		//ID-(id de la cuenta)
		///Return-("" o el password, "-666ccp" si falla)
		String password="";
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			// "-666ccp" is returned for an empty or null id and on SQLiteException. The same
			// string is the demo account's _id in the queries below.
			if((id==null)||(id.equals(""))){
				password="-666ccp";
			}else{
				Cursor cur=bd.rawQuery("SELECT "+"contrasena"+" FROM "+"COMPTES"+" WHERE "+"_id"+"=?", new String[]{id});
				if(cur!=null){
					if(cur.moveToFirst()){
						if(cur.getCount()>0){
							password=cur.getString(0);
						}
					}
				}
				if(cur!=null)
					cur.close();
				// No row or a NULL column gives "".
				if(password==null){
					password="";
				}
			}
		}catch(SQLiteException e){
			Mis_funciones.Enviar_error(e,TAG,"Compt obt pass 2");
			password="-666ccp";
		}
		return password;
	}

	public int COMPTES_cantidadFilas(boolean contar_demostracion){
		//Cuenta el nº de cuentas que hay
		//Return (0-nºcuentas)
		int nfilas=0;
		// parte records the stage reached, so the error report shows where the failure happened.
		double parte=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			parte=1;
			String contar="_id";
			String query="SELECT "+contar+" FROM "+"COMPTES";
			// Without demo counting, the account whose _id is "-666ccp" is excluded.
			if((contar_demostracion==false)){
				query+=" WHERE "+contar+"!='-666ccp'";
			}
			parte=2;
			Cursor cur=bd.rawQuery(query, null);
			parte=3;
			if(cur!=null){
				nfilas=cur.getCount();
				cur.close();
			}
		}catch(Exception e){
			nfilas=0;
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_cantidadFilas parte="+parte);
		}
		return nfilas;
	}

	public boolean COMPTES_tiene_demostracion(){
		//Mira si existe la cuenta de demostracion
		//Return (true->existe, false->no existe)
		boolean tiene_demo=false;
		double parte=0;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			parte=1;
			String contar="_id";
			String query="SELECT "+contar+" FROM "+"COMPTES";
			query+=" WHERE "+contar+"='-666ccp'";
			parte=2;
			Cursor cur=bd.rawQuery(query, null);
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						tiene_demo=true;
					}
				}
			}
			if(cur!=null){
				cur.close();
			}
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_cantidadFilas parte="+parte);
		}
		return tiene_demo;
	}

	public double[] Recoger_estadisticas(Context contexto, String inicio, String fin){
		//Recogeremos las estadisticas de hoy, de la semana, del mes y del año actuales
		double[]estadisticas=new double[100];
		double [] temp;
		String id_cuenta="";
		int dia_semana_actual;
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(new Date());
		try{
			String fecha_inicial="";
			String fecha_final="";
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			//Cargamos las shared para saber que cuenta es
			SharedPreferences cuentas=contexto.getSharedPreferences("DATOS_COMPTES",Context.MODE_PRIVATE);
			id_cuenta=cuentas.getString("id_cuenta","-1");
			//-----------------Filtros
			//Estadisticas hoy
			fecha_inicial=formatter.format(c.getTime());
			fecha_final=fecha_inicial;
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[0]=temp[0];
			estadisticas[1]=temp[1];
			estadisticas[2]=temp[2];
			//Estadisticas semana actual
			dia_semana_actual=c.get(Calendar.DAY_OF_WEEK);
			// Calendar.SUNDAY is 1, the lowest DAY_OF_WEEK value, so this steps back one day at a
			// time to the latest Sunday, or stays put if today is Sunday. The MONDAY first-day
			// setting does not change these values. For example, a Wednesday (4) steps back 3
			// days.
			while(dia_semana_actual>Calendar.SUNDAY){
				c.add(Calendar.DAY_OF_YEAR, -1);
				dia_semana_actual=c.get(Calendar.DAY_OF_WEEK);
			}
			fecha_inicial=formatter.format(c.getTime());
			// The end is the start plus 7 days, and BETWEEN includes both ends, so the range runs
			// from that Sunday through the following Sunday.
			c.add(Calendar.DAY_OF_YEAR, 7);
			fecha_final=formatter.format(c.getTime());
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[3]=temp[0];
			estadisticas[4]=temp[1];
			estadisticas[5]=temp[2];
			//Estadisticas mes actual
			c.setTime(new Date());
			c.set(Calendar.DAY_OF_MONTH, 1);
			fecha_inicial=formatter.format(c.getTime());
			// getActualMaximum gives 28 to 31, depending on the month and the leap year.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			fecha_final=formatter.format(c.getTime());
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[6]=temp[0];
			estadisticas[7]=temp[1];
			estadisticas[8]=temp[2];
			//Estadisticas año actual
			c.setTime(new Date());
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			fecha_inicial=formatter.format(c.getTime());
			// The day is still 1 when the month is set to 11, so no rollover happens before the
			// day is set to 31. The year range is Jan 1 to Dec 31.
			c.set(Calendar.MONTH, 11);
			c.set(Calendar.DAY_OF_MONTH, 31);
			fecha_final=formatter.format(c.getTime());
			temp=Realizar_estadisticas(contexto,bd,fecha_inicial,fecha_final,id_cuenta);
			estadisticas[9]=temp[0];
			estadisticas[10]=temp[1];
			estadisticas[11]=temp[2];
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Recoger estadisticas ");
		}
		return estadisticas;
	}

	public Cursor ERRORES_Seleccionar(int limite){
		//Seleccionara los registros de errores, ordenados por su fecha (para eso hemos puesto el ORDER BY)
		//limite (-1:todos, otro->limita a numero filas)
		Cursor cur=null;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			String query="SELECT * FROM "+"ERRORES";
			query+=" ORDER BY "+"err_fecha";
			// Any limite of 0 or less returns all rows. The order is ascending, oldest error
			// first.
			if(limite>0){
				query+=" LIMIT 0,"+limite;
			}
			cur=bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Errores seleccionar");
		}
		return cur;
	}

	public String ERRORES_Insertar(String[] datos){
		//Insertara un error en la tabla ERRORES
		//ARG-datos[0]-tipo de error, datos[1]-descripcion
		//Return[id del error, o -1 si ha ocurrido error]
		String id="";
		double parte=1;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			if(bd!=null){
				parte=2;
				ContentValues valores=new ContentValues();
				parte=3;
				id=Mis_funciones.GENERAR_CODIGO();
				parte=4;
				valores.put("_id", id);
				valores.put("err_fecha", formatter_hora.format(Calendar.getInstance().getTime()));
				// datos needs at least two elements. Fewer throws, which is caught, and "-1" is
				// returned.
				valores.put("err_tipo", datos[0]);
				valores.put("err_descripcion", datos[1]);
				valores.put("sync_mod", "0");
				parte=5;
				try{
					bd.insert("ERRORES",null,valores);
				}catch(SQLiteException ex){
					//Fallo al insertar
					id="-1";
				}
			}else{
				id="-1";
			}
		}catch (Exception e){
			id="-1";
			Mis_funciones.Enviar_error(e,TAG,"Errores ins parte="+parte);
		}
		return id;
	}

	public void ERRORES_Eliminar(){
		//Eliminar todos los errores de la tabla correspondiente
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			String query="DELETE FROM "+"ERRORES";
			bd.execSQL(query);
		}catch (Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Errores eliminar ");
		}
	}

	public double[] Realizar_estadisticas(Context contexto,SQLiteDatabase bd, String fecha_inicial, String fecha_final,String id_cuenta){
		//Diremos las estadisticas de los movimientos de la cuenta entre f.inicio y f.final
		//ARG-fecha inicial, final, id de la cuenta
		//Return-array[0]-gasto,[1]-ingresos,[2]-total
		double retornar[]=new double[20];
		try{
			String query="SELECT SUM("+"mov_cantidad"+"),"+"mov_tipo_mov"+" FROM "+"MOVIMENTS"+" WHERE "+"id_cuenta"+"=?";
			query+=" AND "+"mov_fecha"+" BETWEEN ? AND ?";
			query+=" GROUP BY "+"mov_tipo_mov";
			Cursor cur=bd.rawQuery(query, new String[]{id_cuenta, fecha_inicial, fecha_final});
			double cantidad=0;
			double total_in=0;
			double total_out=0;
			if(cur!=null){
				if(cur.moveToFirst()){
					if(cur.getCount()>0){
						while(!cur.isAfterLast()){
							int tipo_mov=cur.getInt(1);
							cantidad=cur.getDouble(0);
							// GROUP BY gives one row per movement type. Type 1 adds to income and
							// every other type adds to expense. For example, type 1 summing to 150
							// and type 2 to 40 gives [40, 150, 110].
							if(tipo_mov==1){
								total_in+=cantidad;
							}else{
								total_out+=cantidad;
							}
							cur.moveToNext();
						}
					}
				}
			}
			if(cur!=null)
				cur.close();
			//Generamos los datos para devolver
			retornar[0]=total_out;
			retornar[1]=total_in;
			retornar[2]=total_in-total_out;
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"Realizar estadisticas ");
		}
		return retornar;
	}

	public boolean Check_column_exists(SQLiteDatabase bd, String tabla, String columna){
		//Miraremos si existe la columna indicada
		boolean existe_columna=false;
		// LIMIT 1 still exposes the column names, even when the table has no rows.
		String TestQuery = "SELECT * FROM "+tabla+" LIMIT 1";
		Cursor cursor;
		try{
			cursor = bd.rawQuery(TestQuery, null);
			String arrColumnName[] = cursor.getColumnNames ();
			if(cursor!=null)
				cursor.close();
			for (int iii = 0; (iii < arrColumnName.length)&&(!existe_columna); iii++){
				if(arrColumnName[iii].equals(columna)){
					existe_columna=true;
				}
			}
		}catch(Exception e){
			// A missing table or any other error gives false.
			Mis_funciones.Registrar_error(TAG, e, "Check_column_exists ",null);
		}
		return existe_columna;
	}

	public Cursor GENERAL_Select_sync(String tabla, String ids_especificos, boolean todos, String id_cuenta, boolean coger_ultimos){
		//Si todos es true traera absolutamente todos, si es false traera solo los sync_mod=0
		//coger_ultimos->si consultamos tabla movimientos solo coge los ultimos 300, deudas 200 y el resto 100
		//ids_especificos->ids separados por comas
		//id cuenta ->filtrara los resultados por la cuenta (si está vacio no filtrará)
		Cursor cur=null;
		try{
			SQLiteDatabase bd=ABRIR_BD("LECTURA");
			// tabla is concatenated as is. ids_especificos and id_cuenta must not be null, or the
			// equals calls throw and null is returned.
			String query="SELECT * FROM "+tabla+" WHERE 1=1";
			//En la tabla ficheros excluimos los de tipo 42
			if(tabla.equals("FICHEROS")){
				query += " AND "+"file_tipo"+"!=42 ";
			}
			//Diremos si queremos coger solo los sync_mod=0
			if(!todos){
				query+=" AND "+"sync_mod"+"=0";
			}
			//Filtrado por id_registro
			if(!ids_especificos.equals("")){
				// A positive limit keeps trailing empty pieces. For example, "a,b" gives AND
				// (_id='a' OR _id='b'), while "a,b," also adds OR _id=''.
				String temp[]=ids_especificos.split(",",5000);
				String sentencia="";
				for(int i=0; i<temp.length; i++){
					if(i==0){
						sentencia=" AND "+"("+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
					}else{
						sentencia+=" OR "+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
					}
				}
				sentencia+=")";
				query+=" "+sentencia;
			}
			//Filtrado por id cuenta
			if(!id_cuenta.equals("")){
				query+=" AND "+"id_cuenta"+"="+DatabaseUtils.sqlEscapeString(id_cuenta);
			}
			//limitaremos movimentos
			if(coger_ultimos){
				// Only the exact upper- or lower-case table names match. MOVIMENTS keeps its
				// newest 300 rows by mov_fecha and DEUDAS its newest 200 by de_fecha. Any other
				// table gets 100 rows with no ORDER BY.
				if((tabla.equals("MOVIMENTS")||(tabla.equals("moviments")))){
					query+=" ORDER BY "+"mov_fecha"+" DESC LIMIT 0,"+"300";
				}else if((tabla.equals("DEUDAS")||(tabla.equals("deudas")))){
					query+=" ORDER BY "+"de_fecha"+" DESC LIMIT 0,"+"200";
				}else{
					query+=" LIMIT 0,100";
				}
			}
			cur=bd.rawQuery(query,null);
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"SELECT_GENERAL_SYNC");
		}
		return cur;
	}

	public int SINCRONIZACION_Crear_a_subir_insertar(String tabla, String id_cuenta, boolean todos, Context contexto){
		//Insertara en A_SUBIR el proceso a realizar
		//Return-(cantidad insertada)
		int cantidad=0;
		try{
			String id_actual="";
			Cursor cur=null;
			// For COMPTES, id_cuenta selects the account row itself. An empty id_cuenta queues
			// every account.
			if((tabla.equals("COMPTES")||tabla.equals("comptes"))){
				//En la tabla comptes el id de la cuenta se usa como filtro de _id
				cur=GENERAL_Select_sync(tabla, id_cuenta, todos,"",true);
			}else{
				cur=GENERAL_Select_sync(tabla, "", todos,id_cuenta,true);
			}
			if(cur!=null){
				if(cur.moveToFirst()){
					if((cur.getCount()>0)){
						while(!cur.isAfterLast()){
							id_actual=cur.getString(cur.getColumnIndex("_id"));
							A_SUBIR_INSERTAR(tabla, id_actual, "INSERTAR", id_cuenta);
							cantidad++;
							cur.moveToNext();
						}
					}
				}
			}
			if(cur!=null)
				cur.close();
		}catch(Exception e){
			Mis_funciones.Enviar_error(e,TAG,"SINCRONIZACION_Crear_a_subir_insertar");
		}
		return cantidad;
	}

	public boolean GENERAL_Cambiar_sync_mod(String id_cuenta, String tabla, String ids, String valor){
		//Modificara todos los campos sync_mod
		//id- string con ids a actualizar, si está vacio actualizara toda la tabla ->IMPORTANTE NO PASARLA NUNCA VACIA!!!!!
		//tabla(nombre de la tabla de la BD)
		//valor->nuevo valor para sync_mod
		boolean correcto=false;
		int veces=0;//Servira para llevar el control de veces que reintentamos acceder a BD (maximo 4)
		String query="";
		double parte=0;
		SQLiteDatabase bd=null;
		try{
			bd=ABRIR_BD("ESCRITURA");
			if(bd!=null){
				parte=1;
				// valor goes in unquoted, so it must be a SQL literal such as 0 or 1. With both
				// ids and id_cuenta empty, every row of the table is updated.
				query="UPDATE "+tabla+" SET "+"sync_mod"+"="+valor+" WHERE 1=1";
				if(!ids.equals("")){
					String temp[]=ids.split(",",5000);
					query+=" AND(";
					for(int i=0; i<temp.length; i++){
						if(i==0){
							query+=" "+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
						}else{
							query+=" OR "+"_id"+"="+DatabaseUtils.sqlEscapeString(temp[i]);
						}
					}
					query+=")";
				}
				if(!id_cuenta.equals("")){
					// In COMPTES the account id is the row's own _id, not an id_cuenta column.
					if((tabla.equals("COMPTES")||tabla.equals("comptes"))){
						query+=" AND "+"_id"+"="+DatabaseUtils.sqlEscapeString(id_cuenta);
					}else{
						query+=" AND "+"id_cuenta"+"="+DatabaseUtils.sqlEscapeString(id_cuenta);
					}
				}
				parte=2;
				bd.execSQL(query);
				correcto=true;
			}else{
				correcto=false;
			}
		}catch(Exception e){
			if((parte==2)&&(bd!=null)){
				// The retry runs only when execSQL itself failed (parte 2). It makes up to 4
				// retries one second apart, blocking the calling thread. The error is reported
				// only if all of them fail.
				while((veces<4)&&(!correcto)){
					veces++;
					try{
						Thread.sleep(1000);
						bd.execSQL(query);
						correcto=true;
					}catch(Exception e2){
						//Se reintentara en la siguiente vuelta
					}
				}
				if(!correcto){
					Mis_funciones.Enviar_error(e,TAG,"GENERAL_Cambiar_sync_mod parte="+parte);
				}
			}else{
				Mis_funciones.Enviar_error(e,TAG,"GENERAL_Cambiar_sync_mod parte="+parte);
			}
		}
		return correcto;
	}

	public boolean GENERAL_Realizar_query_dada(String query){
		//Realizara un query sin devolver valor
		//Return (false->fallo, true->funcionó)
		boolean correcto=false;
		try{
			SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
			bd.execSQL(query);
			correcto=true;
		}catch(Exception e){
			// The query text is included in the error report. The result is false on any failure.
			Mis_funciones.Enviar_error(e,TAG,"GENERAL_Realizar_query_dada "+query);
		}
		return correcto;
	}
}
