/*
 * Runs a background maintenance pass for the app's database each time the service is started, then
 * stops the service. The pass runs only when the ULT_USO time is missing or more than three
 * minutes old. In order, it does these steps: the automatic local backup, catching up repeating
 * debts and movements, the inactivity reminder and the expiry notifications, syncing online
 * accounts, uploading logged errors, the license check, and the online or Dropbox backup upload.
 * Many steps run only on some passes, chosen by Variables_globales.veces_servicio modulo 4, 5, 10
 * or 20, or are held back by date strings kept in Variables_globales. The steps share the
 * DatabaseClass opened in onCreate and the network flags set at the start of the pass. Each step
 * catches its own exceptions, so a failing step does not skip the later ones.
 */
package ccp.paquet;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Servicio extends Service {
	private static final String TAG = "MoneyMe_Servicio";
	public static final int APP_ID_NOTIFICATION = 67;
	/**
	 * Base context captured in onCreate; every database, notification and helper call in the pass
	 * uses it.
	 */
	Context contexto_general;
	/**
	 * Date-only pattern for repetition dates, expiry dates and the daily reminder key; parsing
	 * ignores any trailing time text.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Date-and-time pattern used to read ULT_USO and to write timestamps into options.
	 */
	SimpleDateFormat formatter_hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * The two network flags are only ever set to true, at the start of a pass; the sync and backup
	 * steps read them later.
	 */
	boolean primera_vez = true, wifi_activada=false, acceso_internet=false;
	/**
	 * Opened in onCreate and closed at the end of each pass and in onDestroy.
	 */
	DatabaseClass bd=null;
	String package_name="";
	
	/**
	 * Returning null means clients cannot bind; the service works only through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind service");
		return null;
	}	

	@Override
	public void onCreate() {
		// parte records how far onCreate got, so a logged error shows which step failed.
		double parte=0;
		try {
			super.onCreate();
			Log.d(TAG, "onCreate service");
			parte=2;
			contexto_general = getBaseContext(); 
			package_name = contexto_general.getPackageName();
			parte=3;
			// These two storage roots are the places the Dropbox step searches, in that order, for
			// a backup file.
			Variables_globales.DIRECTORIO_ENVIRONMENT_DADO=Environment.getExternalStorageDirectory().getPath();
			Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO=contexto_general.getFilesDir().getPath();	
			//Iniciamos la base de datos 
			bd = new DatabaseClass(this);
		}
		catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "SERV:OnCreate parte="+parte, contexto_general);
		}
	}

	/**
	 * Returns at once with the base class's default start mode; all the work happens on the thread
	 * started below.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Service callbacks run on the main thread, so the pass runs on its own thread: its
		// network and disk calls then do not freeze the app.
		new Thread(new Runnable() {
		public void run() {
		// parte marks progress for the error report if the pass throws.
		double parte=1;
		try{	
			//Solo se ejecutan las acciones si han pasado más de 3 minutos desde el último uso (o no hay fecha)
			String fecha_ultimo_uso = bd.OPCIONS_obtener_campo("ULT_USO", "", "op_fecha_hora", "Servicio");
			// COMPROBAR_FECHA_ULT_USO also returns true when the stored time cannot be parsed, so
			// an unreadable value does not block the pass; ULT_USO is only read in this class,
			// never written.
			if(fecha_ultimo_uso.equals("") || COMPROBAR_FECHA_ULT_USO(fecha_ultimo_uso)){
				parte=2;
				Log.d(TAG, "Empiezo acciones servicio");

				// The Wi-Fi flag is checked separately from general network access because some
				// accounts and backups may sync only over Wi-Fi.
				if(Mis_funciones.haveWifiConnectionActivated(contexto_general))wifi_activada=true;
				if(Mis_funciones.haveNetworkConnection(contexto_general))acceso_internet=true;
					
				// The order matters: the local backup reads ULT_INSERCION before the inactivity
				// check may rewrite it, and repetitions are inserted before notifications read
				// debt expiry flags.
				parte=3;
				//BACKUP
				Realizar_copia_si_es_necesario();
				//Repeticiones
				Comprobar_repeticiones();
				//Notificaciones
				Comprobar_ultima_notificacion();
				Notificaciones();
				// Network steps come after the local work, so missing connectivity never delays
				// backups or notifications.
				parte=4;
				//SUBIDA ONLINE
				Sincronizar_cuentas_online();
				//Subo errores
				Errores_subir_a_web();
				//Comprueba licencia
				Check_licencia();
				parte=5;
				//Backups
				Backups_realizar_accion_segun_backup();
			}
		}
		catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SERV:onStartCommand parte="+parte, contexto_general); 
		}
		// The counter grows even when the pass was skipped, so every modulo gate in a pass sees
		// the value left by the previous start.
		Variables_globales.veces_servicio++;
		// Wrapping to 0 makes the next pass meet every modulo gate at once (4, 5, 10 and 20 all
		// divide 0).
		if(Variables_globales.veces_servicio==999)Variables_globales.veces_servicio=0;
		// The database is closed here because the thread, not onDestroy, is the last user of it in
		// a normal run.
		if(bd!=null)bd.close();
		// stopSelf is called from the worker thread once the pass ends; that leads to onDestroy.
		stopSelf();
		}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Runs its body only on every fifth pass, and at present that body only logs; exceptions are
	 * ignored.
	 */
	private void Check_licencia(){
		try{
			if(Variables_globales.veces_servicio%5==0){
				Log.d(TAG, "SERVICIO: Check licencia");
			}
		}
	    catch(Exception e){
	    }
	}
	
	/**
	 * Returns true when more than three minutes separate now from the given time, and also when
	 * parsing fails, because salir starts as true; for example, a last use 2.5 minutes ago gives
	 * 150000 ms, 2.5 minutes, and false.
	 */
	private boolean COMPROBAR_FECHA_ULT_USO(String fecha_ultimo_uso){
		boolean salir=true;
		try{
			Calendar fecha_actual = Calendar.getInstance();
			Calendar dia = Calendar.getInstance();
			dia.setTime(formatter_hora.parse(fecha_ultimo_uso));
			long milliseconds = (fecha_actual.getTimeInMillis()-dia.getTimeInMillis());
			// The division uses doubles, so 3 minutes and 1 second (3.0167) already counts as more
			// than 3.
			double segundos = milliseconds/1000.0;
			double minutos =  segundos/60.0;
			//Solo se ejecuta el servicio si han pasado más de 3 minutos. 
			if(minutos>3){salir=true;}else{salir=false;}
		}
		catch(Exception e){
		}
		return salir;
	}

	/**
	 * Closes the database again in case the service is destroyed without the pass finishing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bd!=null)bd.close();
		Log.d(TAG, "onDestroy service");
	}
	
	/**
	 * Only logs; it keeps the base class's return value.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
	
	/**
	 * Every tenth pass, writes a local backup when ULT_INSERCION still reads POR_HACER (or is
	 * null) and the account table is not empty, then marks the option HECHO with the current time;
	 * if the copy fails, the option stays POR_HACER and the next tenth pass tries again.
	 */
	private void Realizar_copia_si_es_necesario(){	
		try{
	        
			if(Variables_globales.veces_servicio%10==0){
				//Le pongo los siguientes límites:
				//1. Solo se hace si la opción del backup automático está puesta en servicio
				//2. Solo se realiza si han habido cambios en las cuentas por pagar o movimientos
				String backup_metodo = bd.OPCIONS_obtener_campo("BACKUP_METODO", "", "op_dato1_str", "Servicio_2");
				//Si es paquet_pagat lo paso a LOCAL para que por defecto no salga nada...
				if(package_name.equals("ccp.paquet_pagat") && backup_metodo.equals("DROPBOX"))backup_metodo="LOCAL";
				if(backup_metodo!=null && backup_metodo.equals("MANUAL")){
					;//no hago nada, es manual...
				}
				else{
					//Miro a ver si ha habido cambios recientemente...
					String estado_ult_mod = bd.OPCIONS_obtener_campo("ULT_INSERCION", "", "op_dato1_str", "Servicio_3");
					// A missing value counts as pending, so a new install with data still gets a
					// first copy.
					if(estado_ult_mod==null || estado_ult_mod.equals("POR_HACER")){
						//En el caso de que haya algún movimiento / cuenta
						if(bd.COMPTES_cantidadFilas(true)>0){
							if(Mis_funciones.Crear_backup_en_sd(contexto_general, false)){
			        	        Log.d(TAG, "COPIA: OK");
			        	        //Guardamos que está todo OK!
						        Calendar hoy = Calendar.getInstance();
						        // Slot 0 names the option, slot 1 holds HECHO, and slot 5 holds
						        // the current time formatted by formatter_hora; unused slots stay
						        // null.
						        String[] datos_op =  new String[20];
						        datos_op[0] = "ULT_INSERCION";
						        datos_op[1] = "HECHO";
						        datos_op[5] = formatter_hora.format(hoy.getTime());  
						        bd.OPCIONS_Insercion(datos_op, true, contexto_general);	
			        	    }
			        	    else{
			        	        Log.d(TAG,"COPIA: NOOOOO");
			        	    }
						}
						else Log.d(TAG,"COPIA: NO hay nada!");
					}
				}		
			}
		}
	    catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SERV:Realizar_copia_si_es_necesario", contexto_general);
	    }
	}
	
	/**
	 * Every twentieth pass, if the network is available, uploads logged errors as JSON and clears
	 * the error table only when the server's reply starts with CORR.
	 */
	private void Errores_subir_a_web(){	
		Cursor cursor=null;
		double parte=0;
		try{
			//Cada 20 ejecuciones del servicio
			if(Variables_globales.veces_servicio%20==0 && acceso_internet){
				Log.d(TAG, "SUBO LOS ERRORES");
		        parte=1;
			    // The query is passed 50; the rows come back as a cursor that is walked from the
			    // first row to the end.
			    cursor = bd.ERRORES_Seleccionar(50);
			    if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
			        
			        // Element 0 of the array is a header object that identifies the device,
			        // protocol version, platform and app version; each error row follows as its
			        // own object.
			        JSONArray jArray = new JSONArray();
					//ELEMENTO GENERAL DEL JSON
			        JSONObject json=new JSONObject();
			     	json.put("ANDROID_ID", Mis_funciones.generateDeviceId(contexto_general));
			     	json.put("PARAULA_CLAU", "CLAVE_SERVIDOR_PLACEHOLDER");
			     	json.put("VERSION", "2");
			     	json.put("PROGRAMA", "ANDROID");
			     	parte=2;
			       	// The app's name-and-version string has its "MoneyMe " prefix removed, so only
			       	// the version text is sent.
			       	String version = getResources().getString(R.string.Nombre_y_version).replace("MoneyMe ", "");
			       	json.put("VERSION_PROGRAMA",version);
		     		jArray.put(json);
			    	parte=3;
		     		//DATOS....
			        while(!cursor.isAfterLast()){
				        parte=4;
			        	JSONObject json_data = new JSONObject();
			        	json_data.put("ID", cursor.getString(cursor.getColumnIndex("_id")));
			        	json_data.put("FECHA_ERROR", cursor.getString(cursor.getColumnIndex("err_fecha")));
			        	json_data.put("TIPO", cursor.getString(cursor.getColumnIndex("err_tipo")));
			        	json_data.put("DESCRIPCION", cursor.getString(cursor.getColumnIndex("err_descripcion")));
			        	jArray.put(json_data);
			        	cursor.moveToNext();
			        }
			        if(jArray!=null && jArray.length()>0) {
			        	String url,resultado;
					    parte=5;
					    Log.d(TAG, "SUBO "+jArray.length()+" ERRORES");
					    url="https://www.vendor.example/PHPs/MoneyMe/Upload/Notificar_errores.php";					
					    resultado=Mis_funciones.SUBIR_JSON(url, jArray, contexto_general);
					    // The length test guards substring, which would throw on a reply shorter
					    // than 4 characters; a reply of exactly "CORR" also fails, because it
					    // needs more than 4 characters.
					    if(resultado.length()>4 && resultado.substring(0, 4).equals("CORR")){
					    	Log.d(TAG, "SYNC:ELIMINAMOS DE LA TABLA ERRORES");
					    	bd.ERRORES_Eliminar();     
					    }
					    else{
					    	Log.e(TAG, "SYNC:ERROR RECIBO "+resultado);
					    }
			        }		  	
			    }
			}
		}
	    catch(Exception e){
	    	//Los errores de conexión no se registran
	    	String mensaje = e.getMessage();
			// Messages that begin with these exception class names come from connection failures
			// wrapped in another exception, whose message is the cause's toString; they are not
			// logged, so offline passes do not fill the error table they upload.
			if(mensaje!=null && (mensaje.startsWith("java.net.SocketTimeoutException") || mensaje.startsWith("java.net.UnknownHostExcept") || mensaje.startsWith("org.apache.http.conn.ConnectTimeoutExcept"))) {
			}
			else Mis_funciones.Registrar_error(TAG, e, "SERV:Errores_subir_a_web parte="+parte, contexto_general);
	    }
		// Closed after the try, so the cursor is released on both success and failure.
		if(cursor!=null)cursor.close();
	}
	
	/**
	 * Sends the pass to the upload that matches BACKUP_METODO: ONLINE and DROPBOX each call their
	 * own uploader, and other values do nothing.
	 */
	private void Backups_realizar_accion_segun_backup(){	
		double parte = 0;
		try{
	        String backup_metodo = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_str", "Servicio_4");
			Log.d(TAG, "SERVICIO BACKUP METODO="+backup_metodo);
	        // An empty method means the option was never set; defaults are written and read back,
	        // but the upload waits for the next pass because the result of the re-read is
	        // discarded.
	        if(backup_metodo.equals("")){//Si está en blanco es que proviene de las nuevas versiones
	        	bd.OPCIONS_Backup_defecto();
		        bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_str", "Servicio_5");
	        }
	        else if(backup_metodo!=null && backup_metodo.equals("ONLINE")){
		    	SUBIR_Backups_online();	
	        }
	        else if(backup_metodo!=null && backup_metodo.equals("DROPBOX")){
			    SUBIR_Backups_DROPBOX();
		    }
		}
	    catch(Exception e){
	    	try{
		    	Mis_funciones.Registrar_error(TAG, e, "SERV:Servicio backups PARTE="+parte, contexto_general);
	    	}
		    catch(Exception e1){
				Mis_funciones.Registrar_error(TAG, e1, "SERV:Servicio backups_realizar_accion_segun ", contexto_general);
		    }
	    }
	}
	
	//METODOS AUXILIARES COMPROBACION REPETICIONES
	private void Comprobar_repeticiones(){	
		// Creates the occurrences that are due for repeating debts (type "1") and movements (any
		// other type), then moves each repetition's next date forward. The first query lists every
		// due row, and its distinct ids are collected; each id is then queried again and caught up
		// until nothing is due or a limit is reached.
		Cursor cursor_aux = null,cursor=null, cursor_1=null;
		double parte=0;
		int veces=0, posicion=0;
		try{
			String fecha_actual_str = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
			// The key is the date and time formatted in the locale's default style, so the guard
			// skips only a later call that formats to the same string in this process.
			if(Variables_globales.fecha_ult_repeticion.equals("") || !Variables_globales.fecha_ult_repeticion.equals(fecha_actual_str)){
				String proxima_rep;
				int valor_rep=1, periodo_rep;
				ArrayList<String> lista_ids = new ArrayList<String>();
				ArrayList<String> lista_tipos = new ArrayList<String>();
				String[] datos = null;
				String[] datos1 = null;
				String id_deuda = "";
				String id_mov = "";
				String id_repite="";
				String repeticion_tipo="";
				Calendar cal = null;
				cursor = null;
				lista_ids.clear();
				lista_tipos.clear();
				cursor_1 = null;
				String resultado="";
				parte=1;
				cursor_1 = bd.REPETICIONES_obtener_por_realizar("", "TODAS", false); 
				if(cursor_1!=null && cursor_1.moveToFirst() && cursor_1.getCount()>0) {
					parte=1.1;
					Log.d(TAG, "SERV:Tiene repeticiones");
					while(!cursor_1.isAfterLast()) {
						id_repite=cursor_1.getString(cursor_1.getColumnIndex("_id"));
						// The first query can return several rows for one repetition (for example,
						// both sides of a transfer), so each id is kept once, in the order first
						// seen.
						posicion = lista_ids.indexOf(id_repite);
						//Aún no ha sido introducido lo introduzco, sino no
						if(posicion==-1){
							parte=1.2;
				    		lista_ids.add(id_repite);
				    		lista_tipos.add(cursor_1.getString(cursor_1.getColumnIndex("rep_tipo")));
						}
						cursor_1.moveToNext();
					}
					// Closed here so that only one large cursor is open during the inserts; the
					// final cleanup closes it again.
					if(cursor_1!=null)cursor_1.close();
					parte=1.5;
					Log.d(TAG, "SERV: REPE CANTIDAD A BUSCAR="+lista_ids.size());
					int cantidad = lista_ids.size();
					for(int i=0; i<cantidad;i++){
						Log.d(TAG, "SERV: REPE CANTIDAD ="+cantidad+" i="+i);
						parte=2;
				    	id_repite=lista_ids.get(i);
				    	repeticion_tipo=lista_tipos.get(i);
			    		parte=3;
			    		cursor = bd.REPETICIONES_obtener_por_realizar(id_repite, repeticion_tipo, false);
			    		if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				    		parte=4;
				    		//ITERAMOS, puede que haya más de una en movimientos
				    		boolean continuar_ins=true;
				    		// Each pass inserts one pending occurrence (both sides of a transfer), moves the repetition's
				    		// next date forward and queries again. A repetition that fell several
				    		// periods behind is caught up one occurrence at a time. veces is not
				    		// reset per id, so at most 200 occurrences are inserted per run across
				    		// all repetitions. An exception stops only the current id.
				    		while(cursor!=null  && cursor.moveToFirst() && cursor.getCount()>0 && continuar_ins && veces <200){
				    			parte=20;
				    			try{
				    				// Column 0 is read as the occurrence's next date; it is used
				    				// as the new row's date and as the base for the following
				    				// date.
				    				proxima_rep = cursor.getString(0);
						    		periodo_rep = cursor.getInt(cursor.getColumnIndex("rep_periodo"));
						    		valor_rep = cursor.getInt(cursor.getColumnIndex("rep_valor"));
						    		Log.d(TAG, "SERV: REPE veces="+veces+" proxima_rep="+proxima_rep);
				    				id_deuda="";
				    				String id_cuenta;
						        	if(repeticion_tipo.equals("1")){
			    		    			parte=5;
			    		    			//Insertamos el registro en deudas
			    		    			id_deuda = cursor.getString(cursor.getColumnIndex("_id"));
			    		    			Log.d(TAG, "SERV:Insertamos repetición de deudas "+i+" / "+cantidad+" fecha="+proxima_rep);
						        		datos = new String[20];
						        		id_cuenta = cursor.getString(cursor.getColumnIndex("id_cuenta"));
						        		datos[0] = cursor.getString(cursor.getColumnIndex("de_tipo"));
						        		datos[10] = proxima_rep;
						        		datos[1]= cursor.getString(cursor.getColumnIndex("de_deutor"));
						        		datos[2] = cursor.getString(cursor.getColumnIndex("de_cantidad"));
						        		datos[3] = cursor.getString(cursor.getColumnIndex("de_prioridad"));
						        		datos[5] = cursor.getString(cursor.getColumnIndex("de_notas"));
						        		datos[6] = cursor.getString(cursor.getColumnIndex("de_categoria"));
						        		String notificar = cursor.getString(cursor.getColumnIndex("de_notificar"));
						        		// When the source debt has notify set to "1", the copy
						        		// starts with the notified-flags string that
						        		// NOTIFICADOS_Devolver_segun_fecha builds for its date;
						        		// COMPROBAR_SI_ENVIAR_NOTIFICACION later reads that
						        		// string.
						        		if(notificar.equals("1")) {
						        			datos[7] = "1";
						        			Calendar calendar_aux = Calendar.getInstance();
						        			calendar_aux.setTime(formatter.parse(proxima_rep));
						        			String notificados = Mis_funciones.NOTIFICADOS_Devolver_segun_fecha(calendar_aux);
						        			datos[8] = notificados;
						        		}
						        		else{
						        			datos[7] = "0";
						        			datos[8] = "";
						        		}
						        		//Importante id repeticion
						        		datos[9] = cursor.getString(cursor.getColumnIndex("de_id_repeticion"));
						        		//id generado
						        		String aux = proxima_rep.replace(" ", "");
						        		aux = aux.replace("-", "");
						        		aux = aux.replace("/", "");
						        		aux = aux.replace(":", "");
						        		String id_deuda_generado = aux + "-" + id_repite;
						        		boolean existe=true;
						        		int incremental=1;
						        		//Mientras el id vaya repetido iré agregando +1
						        		while(existe){
						        			Cursor cursor_temp = bd.DEUDAS_obtener_especificado(id_deuda_generado, "SERVICIO 222");
						        			if(cursor_temp!=null  && cursor_temp.moveToFirst() && cursor_temp.getCount()>0){
						        				id_deuda_generado = aux + "-" + Integer.toString(incremental) + "-" + id_repite;
						        			}
						        			else existe=false;
						        			if(cursor_temp!=null)cursor_temp.close();
						        			incremental++;
						        		}
						        		Log.d(TAG, "GENERAREMOS REPETICION DEUDA CON ID "+id_deuda_generado);
						        		datos[19] = id_deuda_generado;
						        		// The generated id goes in slot 19, so repeated runs
						        		// cannot insert two rows with the same key.
						        		bd.DEUDAS_Insercion(id_cuenta, datos);
						        		//Actualizo que es repetición hecha!
						        		bd.REPETICIONES_Updatar_repeticion_hecha(repeticion_tipo, id_deuda, "1");
			    		    		}
	    		    				else{
	    		    					parte=8;
	    		    					// De una transferencia se copian sus dos lados de la fecha, cada uno en su cuenta y enlazados entre sí como los originales
	    		    					id_cuenta = cursor.getString(cursor.getColumnIndex("id_cuenta"));
	    		    					String fecha_mov = cursor.getString(cursor.getColumnIndex("mov_fecha")), id_copia = "";
	    		    					// The first row is always copied; the loop goes on only
	    		    					// while the next row has the category prefix tested in the
	    		    					// condition and the same date as the first row, which
	    		    					// takes in the second side of a transfer.
	    		    					do{
	    		    					id_mov = cursor.getString(cursor.getColumnIndex("_id"));
	    		    	    			Log.d(TAG, "SERV:Insertamos repetición de movimiento "+i+" / "+cantidad+" fecha="+proxima_rep+" fecha_actual="+cursor.getColumnIndex("mov_fecha"));
	    		    					datos1 = new String[20];
							        	datos1[0] = cursor.getString(cursor.getColumnIndex("mov_categoria"));
	
							        	datos1[1] = cursor.getString(cursor.getColumnIndex("mov_cantidad"));
							        	datos1[2] = proxima_rep;
							        	datos1[3] = cursor.getString(cursor.getColumnIndex("mov_tipo_mov"));
							        	datos1[4] = cursor.getString(cursor.getColumnIndex("mov_nombre"));
							        	// An empty movement name is replaced by its category's
							        	// name.
							        	if(datos1[4].equals("")){
							        		datos1[4] = bd.CATEGORIES_Obtenir_nom(datos1[0]);
							        	}
							        	datos1[5] = cursor.getString(cursor.getColumnIndex("mov_notas"));
							        	datos1[6] = "0";
							        	datos1[7] = cursor.getString(cursor.getColumnIndex("mov_id_repeticion"));
							        	datos1[8] = "";
							        	datos1[9] = cursor.getString(cursor.getColumnIndex("mov_enlazado_con"));
							        	// For the second side, a link that is not "-1" is pointed
							        	// at the copy just made, not at the original movement.
							        	if(!id_copia.equals("") && !"-1".equals(datos1[9])) datos1[9] = id_copia;
							        	datos1[10] = cursor.getString(cursor.getColumnIndex("mov_trans_cuenta_ori_dest"));
							        	datos1[11] = cursor.getString(cursor.getColumnIndex("mov_id_forma_pago"));
							        	//id generado
						        		String aux = proxima_rep.replace(" ", "");
						        		aux = aux.replace("-", "");
						        		aux = aux.replace("/", "");
						        		aux = aux.replace(":", "");
						        		// The same id scheme as for debts, with a separate probe
						        		// against movements.
						        		String id_mov_generado = aux + "-" + id_repite;
						        		boolean existe=true;
						        		int incremental=1;
						        		//Mientras el id vaya repetido iré agregando +1
						        		while(existe){
						        			Cursor cursor_temp = bd.MOVIMENTS_obtener_especificado(id_mov_generado);
						        			if(cursor_temp!=null  && cursor_temp.moveToFirst() && cursor_temp.getCount()>0){
						        				id_mov_generado = aux + "-" + Integer.toString(incremental) + "-" + id_repite;
						        			}
						        			else existe=false;
						        			if(cursor_temp!=null)cursor_temp.close();
						        			incremental++;
						        		}
						        		Log.d(TAG, "GENERAREMOS REPETICION MOV CON ID "+id_mov_generado);
						        		datos1[19] = id_mov_generado;
							        	bd.MOVIMENTS_Insercion(null, cursor.getString(cursor.getColumnIndex("id_cuenta")), datos1);
							        	// When this copy links to the previous copy, the previous
							        	// copy's slot 9 is updated to point back, so the two
							        	// copies reference each other.
							        	if(id_copia.equals(datos1[9])){
							        		String[] enlace = new String[20];
							        		enlace[9] = id_mov_generado;
							        		bd.MOVIMENTS_Modificacion(null, enlace, "", id_copia);
							        	}
							        	//Actualizo que es repetición hecha!
						        		bd.REPETICIONES_Updatar_repeticion_hecha(repeticion_tipo, id_mov, "1");
						        		// Remembers this copy's id for the next side of the
						        		// transfer.
						        		id_copia = id_mov_generado;
	    		    					}while(cursor.moveToNext() && cursor.getString(cursor.getColumnIndex("mov_categoria")).startsWith("666777888-") && cursor.getString(cursor.getColumnIndex("mov_fecha")).equals(fecha_mov));
				    		    	}//fin else repes
	    		    				parte=12;
				        	    	cal = Calendar.getInstance();
			        		    	cal.setTime(formatter.parse(proxima_rep));
				        	    	// Period 0 adds valor_rep days, 1 adds valor_rep weeks, 2 adds
				        	    	// valor_rep months, 3 adds valor_rep years, valor_rep being the
				        	    	// repetition's "every N". Any other period leaves the date unchanged.
				        	    	// Adding a month to the 31st gives the last day of a shorter
				        	    	// month, and later steps start from that day.
				        	    	if(periodo_rep==0) {
				       		    		cal.add(Calendar.DAY_OF_YEAR,valor_rep);
				        	    	}
				        	    	else if(periodo_rep==1) {
				        	    		cal.add(Calendar.DAY_OF_YEAR,7*valor_rep);
				        	    	}
				        	    	else if(periodo_rep==2) {
				        	    		cal.add(Calendar.MONTH,valor_rep);
				        	    	}
				        	    	else if(periodo_rep==3) {
				        	    		cal.add(Calendar.YEAR,valor_rep);
				        	    	}
				        	    	Log.d(TAG, "SERV: Repeticion la proxima será "+formatter.format(cal.getTime()));
				        	    	// The update writes back the same count and period, with the
				        	    	// advanced date in slot 2.
				        	    	datos = new String[5];
				        	    	datos[0] = Integer.toString(valor_rep);
				        	    	datos[1] = Integer.toString(periodo_rep);
				        	    	datos[2]= formatter.format(cal.getTime());
				        	    	parte=13;
				        	    	// id_cuenta is the account of the row read first in this pass.
				        	    	resultado = bd.REPETICIONES_Modificacion(null, datos, id_repite, id_cuenta);
				        	    	// A result of 3 characters or fewer is treated as a failed
				        	    	// update and only logged; the loop goes on and the limit of
				        	    	// 200 bounds it.
				        	    	if(resultado.length()<=3){
				        	    		Log.e(TAG, "SERV:FALLO a la hora de modificar la repeticion "+id_repite);
				        	    	}
				        	    	parte=13.3;
				        	    	if(cursor!=null)cursor.close();
				        	    	parte=13.4;
					    			// Querying again after the date has moved is what drives the
					    			// catch-up; the loop ends when this query returns no rows.
					    			cursor = bd.REPETICIONES_obtener_por_realizar(id_repite, repeticion_tipo, false); 
					    			parte=13.5;
				    			}
				    			catch(Exception e){	
				    				Mis_funciones.Registrar_error(TAG, e, "SERV:Al insertar repeticiones parte="+parte, contexto_general);
					        		continuar_ins=false;
				    			}
				    			// Counted even when the pass threw, so failures also use up the
				    			// shared limit.
				    			veces++;
				    		}//Fin while...
				    		parte=18;
				    		
				    		// Called once for each repetition id that had due rows, after all of
				    		// its inserts.
				    		Mis_funciones.Notificar_ha_habido_cambios(contexto_general);//Se encarga de notificar cambios
			    		}//Fin si hay repeticiones con ese id_repite
				    }//Fin for repeticiones
					Log.d(TAG, "SERV: SALGO REPETICIONES");
				}//Fin si hay repeticiones
				parte=80;				
				// Stored only when the run reaches the end, so a run that threw is tried again on
				// the next pass.
				Variables_globales.fecha_ult_repeticion = fecha_actual_str;
			}
		}
	    catch(Exception e){
	    	// parte is 80 only after the work is done, so a failure while storing the key is not
	    	// logged.
	    	if(parte!=80)Mis_funciones.Registrar_error(TAG, e, "SERV:compr rep parte="+parte, contexto_general);
	    }
		if(cursor_aux!=null)cursor_aux.close();
		if(cursor_1!=null)cursor_1.close();
	    if(cursor!=null)cursor.close();
	}
	//****************************************
	private void Notificaciones(){	
		// Sends debt and coupon expiry notifications between 11:00 and 21:59, then the optional
		// daily spending reminder during the 21:00 hour.
		double parte = 0;
		try{
			//Notificación de deudas:
			String fecha_actual_str = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
			String fecha_actual_dia = formatter.format(Calendar.getInstance().getTime());
			if(!Variables_globales.fecha_ult_comprobacion_notif.equals("") || !Variables_globales.fecha_ult_comprobacion_notif.equals(fecha_actual_str)){
				String[] retorno;
				//Solo se notifica entre las 11 y las 21 horas
				Calendar fecha_bd = Calendar.getInstance();
				Calendar fecha_actual = Calendar.getInstance();
				boolean expirado=false;
				// HOUR_OF_DAY from 11 to 21 inclusive.
				if(fecha_actual.get(Calendar.HOUR_OF_DAY)>10 && fecha_actual.get(Calendar.HOUR_OF_DAY)<22){
					parte = 1;
					// Today is reduced to midnight and each expiry date is set to 01:00. On the
					// expiry day itself, the gap is then one hour, which counts as 0 days and not
					// expired; an expiry three days ahead gives 3 days plus one hour, which floors
					// to 3.
					fecha_actual.set(Calendar.HOUR_OF_DAY, 0);
					fecha_actual.set(Calendar.MINUTE, 0);
					fecha_actual.set(Calendar.SECOND, 0);
					Cursor cur = bd.DEUDAS_obtener_todos("", false, true,true, "", false);
					if(cur!=null && cur.moveToFirst() && cur.getCount()>0) {
				    	while(!cur.isAfterLast()) {
				    		parte = 2;
				    		String fecha_expiracion = cur.getString(cur.getColumnIndex("de_fecha_expiracion"));
				    		// Debts without an expiry date get no notifications.
				    		if(!(fecha_expiracion==null) && !fecha_expiracion.equals("")){
				    			fecha_bd.setTime(formatter.parse(fecha_expiracion));
				    			fecha_bd.set(Calendar.HOUR_OF_DAY, 1);
				    			fecha_bd.set(Calendar.MINUTE, 0);
				    			fecha_bd.set(Calendar.SECOND, 0);
				    			parte = 2.1;
				        		String notificado = cur.getString(cur.getColumnIndex("de_notificados"));
					        	parte = 2.3;
					        	//Comprobación notificaciones
					        	retorno = COMPROBAR_SI_ENVIAR_NOTIFICACION(fecha_actual, fecha_bd, notificado);
					        	parte = 2.4;
					        	if(retorno!=null){
					        		
					        		parte = 3;
					        		// retorno[0] holds the whole days left, or -1 once expired;
					        		// retorno[1] holds the updated flags.
					        		long diff = Long.parseLong(retorno[0]);
					        		notificado = retorno[1];
					        		
					        		String id_deuda = cur.getString(cur.getColumnIndex("_id"));
					        		Log.d(TAG, "SERV:Notifico deuda = "+diff+" id="+id_deuda);
					        		String texto = "";
					        		// Type "0" uses the payable text; any other type uses the
					        		// receivable text.
					        		if(cur.getString(cur.getColumnIndex("de_tipo")).equals("0"))texto = getResources().getString(R.string.Servicio_notificacion_deudas_pagar_expiracion);
					        		else texto = getResources().getString(R.string.Servicio_notificacion_deudas_cobrar_expiracion);
					        		texto += " "+cur.getString(cur.getColumnIndex("de_deutor"));
					        		if(diff>=0)	{
					        			texto += " "+getResources().getString(R.string.Servicio_notificacion_deudas_expira_en);
					        			// 0 and 1 take the singular word for day; larger counts
					        			// take the plural.
					        			if(diff==0 || diff==1)texto += " "+Integer.toString((int) diff) + " "+getResources().getString(R.string.GENERAL_DIA).toLowerCase(Locale.getDefault());
					        			else
					        				texto += " "+Integer.toString((int) diff) + " "+getResources().getString(R.string.GENERAL_DIAS).toLowerCase(Locale.getDefault());
					        		}
					        		else{ 
					        			expirado=true;
					        			texto += " "+getResources().getString(R.string.Servicio_notificacion_deudas_ha_sido_expirado);
					        		}
					        		parte = 4;
					        		// The flags are saved before notifying, so the same stage is
					        		// not sent again on the next pass.
					        		bd.DEUDAS_Cambiar_notificado(notificado, id_deuda); 		
					        		// A random id gives each notification and its PendingIntent a
					        		// separate slot, so earlier notices are not replaced.
					        		int id_unico_notificacion = new Random().nextInt();
									//Setear titulo, contenido y demás;
									Intent intentNot = new Intent(contexto_general, ComptesActivity.class);//Aquí debería llamar a un BroadcastReceiver...
									NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contexto_general).setAutoCancel(true).setWhen(System.currentTimeMillis());
									mBuilder.setSmallIcon(R.drawable.ic_launcher);
									mBuilder.setContentText(texto);
									mBuilder.setContentTitle(getResources().getString(R.string.MenuPrincipal_deutes_admin_corto));
									PendingIntent pendingIntent = PendingIntent.getActivity(contexto_general,id_unico_notificacion, intentNot,PendingIntent.FLAG_CANCEL_CURRENT);
									mBuilder.setContentIntent(pendingIntent);
									NotificationManager  notificationManager = (NotificationManager) contexto_general.getSystemService(NOTIFICATION_SERVICE);
									notificationManager.notify(id_unico_notificacion,  mBuilder.build());
							        
					        	}
					        }
					        cur.moveToNext();
				    	} 
				    }
					
					//CUPONES
					parte = 5;
					if(cur!=null)cur.close();
					// Coupons go through the same stage logic as debts, and their flags are stored
					// in cup_notificados.
					cur = bd.CUPONES_obtener_todos("", false, true, "SERVICIO");
					if(cur!=null && cur.moveToFirst() && cur.getCount()>0) {
						while(!cur.isAfterLast()) {
							parte = 6;
				    		//Los cupones sin fecha de caducidad no tienen avisos
				    		if(cur.getString(cur.getColumnIndex("cup_fecha_expiracion"))==null){cur.moveToNext();continue;}
				    		//Comprobación fecha
				    		fecha_bd.setTime(formatter.parse(cur.getString(cur.getColumnIndex("cup_fecha_expiracion"))));
			    			fecha_bd.set(Calendar.HOUR_OF_DAY, 1);
			    			fecha_bd.set(Calendar.MINUTE, 0);
			    			fecha_bd.set(Calendar.SECOND, 0);
				        	//Comprobación notificaciones
			        		String notificado = cur.getString(cur.getColumnIndex("cup_notificados"));
				        	retorno = COMPROBAR_SI_ENVIAR_NOTIFICACION(fecha_actual, fecha_bd, notificado);
				        	if(retorno!=null){
				        		parte = 7;
				        		// Reset for each coupon, so an earlier expired coupon does not
				        		// mark this one.
				        		expirado=false;
				        		long diff = Long.parseLong(retorno[0]);
				        		notificado = retorno[1];
				        		
				        		String id_cupon = cur.getString(cur.getColumnIndex("_id"));
				        		Log.d(TAG, "SERV:Notifico cupon caducidad = "+diff+" id="+id_cupon);
				        		String texto = getResources().getString(R.string.Cupones_admin_cupon);
				        		texto += " "+cur.getString(cur.getColumnIndex("cup_fabricante"));
					        		
				        		if(diff>=0)	{
				        			texto += " "+getResources().getString(R.string.Servicio_notificacion_deudas_expira_en);
				        			if(diff==0 || diff==1)texto += " "+Integer.toString((int) diff) + " "+getResources().getString(R.string.GENERAL_DIA).toLowerCase(Locale.getDefault());
				        			else
				        				texto += " "+Integer.toString((int) diff) + " "+getResources().getString(R.string.GENERAL_DIAS).toLowerCase(Locale.getDefault());
				        		}
				        		else{ 
				        			expirado=true;
				        			texto += " "+getResources().getString(R.string.Servicio_notificacion_deudas_ha_sido_expirado);
				        		}
				        		parte = 8;
				        		bd.CUPONES_Cambiar_notificado(notificado, id_cupon); 		
				        		//Si ha sido expirado entonces lo pasa a 1... con lo que se debería de borrar... 
				        		if(expirado)bd.CUPONES_Cambiar_estado(id_cupon, "1");
				        		int id_unico_notificacion = new Random().nextInt();
								//Setear titulo, contenido y demás;
								Intent intentNot = new Intent(contexto_general, ComptesActivity.class);//Aquí debería llamar a un BroadcastReceiver...
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contexto_general).setAutoCancel(true).setWhen(System.currentTimeMillis());
								mBuilder.setSmallIcon(R.drawable.ic_launcher);
								mBuilder.setContentText(texto);
								mBuilder.setContentTitle(getResources().getString(R.string.Cupones_admin_cupones));
								PendingIntent pendingIntent = PendingIntent.getActivity(contexto_general,id_unico_notificacion, intentNot,PendingIntent.FLAG_CANCEL_CURRENT);
								mBuilder.setContentIntent(pendingIntent);
								NotificationManager  notificationManager = (NotificationManager) contexto_general.getSystemService(NOTIFICATION_SERVICE);
								notificationManager.notify(id_unico_notificacion,  mBuilder.build());
						        
				        	}
				        cur.moveToNext();
				    	} 
				    } 
					if(cur!=null)cur.close();
				}//Fin horario de notificaciones
				// Recorded even outside the notification hours.
				Variables_globales.fecha_ult_comprobacion_notif = fecha_actual_str;
			}
			//Uso recordatorio de mirar gastos diario
			if(Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario.equals(""))Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario = bd.OPCIONS_obtener_campo("NOTIF_REC_DIARIO", "", "op_dato1_str", "Servicio 34");
			// The comparison uses today's yyyy-MM-dd, so at most one reminder is sent per day.
			if(Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario==null || Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario.equals("") || !Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario.equals(fecha_actual_dia)){
				//Miro fecha
				Calendar fecha_actual = Calendar.getInstance();
				// Only the 21:00 hour qualifies; a day with no pass during that hour sends no
				// reminder.
				if(fecha_actual.get(Calendar.HOUR_OF_DAY)==21){
					//Miro si está activado
					String recordatorio_diario = bd.OPCIONS_obtener_campo("REC_DIARIO_GASTOS", "", "op_dato1_str", "Opciones_generales");
					if(!(recordatorio_diario==null) && recordatorio_diario.equals("SI")){
					
						int id_unico_notificacion = new Random().nextInt();
						//Setear titulo, contenido y demás;
						String texto_titulo = getResources().getString(R.string.Opciones_programa_moneyme_recordatorio);
						String texto_final = getResources().getString(R.string.Opciones_programa_recordatorio_texto);
						Intent intentNot = new Intent(contexto_general, ComptesActivity.class);//Aquí debería llamar a un BroadcastReceiver...
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contexto_general).setAutoCancel(true).setWhen(System.currentTimeMillis());
						mBuilder.setSmallIcon(R.drawable.ic_launcher);
						mBuilder.setContentText(texto_final);
						mBuilder.setContentTitle(texto_titulo);
						PendingIntent pendingIntent = PendingIntent.getActivity(contexto_general,id_unico_notificacion, intentNot,PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
						NotificationManager  notificationManager = (NotificationManager) contexto_general.getSystemService(NOTIFICATION_SERVICE);
						notificationManager.notify(id_unico_notificacion,  mBuilder.build());
						//Guardo la fecha de hoy
						String[] datos_op =  new String[20];
						datos_op[0] = "NOTIF_REC_DIARIO";
						datos_op[1]=fecha_actual_dia;
						bd.OPCIONS_Insercion(datos_op, true, contexto_general);
					}
					// Set even when the reminder is turned off, so the option is read at most once
					// per day in this process.
					Variables_globales.fecha_ult_comprobacion_notif_recordatorio_diario=fecha_actual_dia;
				}
			}
		}
	    catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SERV:Deudas notificaciones parte="+parte, contexto_general);
	    }
	}
	
	//Devuelve null si no hay que notificar; si no, los días hasta la expiración (-1 si ha expirado) y el nuevo valor de notificado
	private String[] COMPROBAR_SI_ENVIAR_NOTIFICACION(Calendar fecha_actual, Calendar fecha_bd, String notificado){
		// The flags string has four comma-separated 0/1 values: the warning for 5 days or fewer,
		// for 2 days, for 1 day, and the expired notice. The first stage that is due and not yet
		// sent is sent, and it also marks every earlier stage as sent. For example, with "0,0,0,0"
		// and 4 days left, "1,0,0,0" is returned; at 2 days, "1,1,0,0"; at 1 day, "1,1,1,0"; after
		// expiry, "1,1,1,1" with days -1. If the first check happens at 1 day, the result is
		// "1,1,1,0" and the earlier stages are never sent. A null flags string throws in split and
		// returns null.
		try{
			boolean enviar_notificacion=false;
			long diff;
			//Iteración de notificado
			String[] ss = new String[2];//en la primera está la cantidad de dias y en la segunda la notificacion
			// The limit keeps trailing empty fields, so "1,0,0," still gives four entries.
			String[] temp = notificado.split(",", 5000);
			diff = Math.abs(fecha_actual.getTimeInMillis() - fecha_bd.getTimeInMillis());
			//Si la fecha actual supera la de expiración, o sea, que está expirada, mando la notificación de expirado
			if(fecha_actual.getTimeInMillis() > fecha_bd.getTimeInMillis() || temp.length<4){
				diff = -1;
				if(temp.length>=4 && temp[3].equals("0")){
					enviar_notificacion=true;
					notificado="1,1,1,1";
				}
			}
			else{		
				// Integer division floors the gap, so 1 day and 23 hours counts as 1.
				diff /= (24 * 60 * 60 * 1000);	
				if(diff==1 && temp[2].equals("0")){
					enviar_notificacion=true;
					notificado="1,1,1,0";
				}
				else if(diff==2 && temp[1].equals("0")){
					enviar_notificacion=true;
					notificado="1,1,0,0";
				}
				else if(diff<=5 && temp[0].equals("0")){
					enviar_notificacion=true;
					notificado = "1,0,0,0";
				}			
			}
			
			if(enviar_notificacion){
				ss[0] = Long.toString(diff);
				ss[1] = notificado;
			}
			else ss=null;
			
			return ss;
		}
	    catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SERV:COMPROBAR_SI_ENVIAR_NOTIFICACION ", contexto_general);
		    try{
		    	return null;
		    }
		    catch(Exception e1){
			    return null;	 
		    }
	    }
	}
	
	//EN CASO de que no se haya usado el programa en más de 10 días, se enviará un aviso de notificación
	private void Comprobar_ultima_notificacion() {
		// Between 11:00 and 22:59, if the date stored in ULT_INSERCION is more than 10 whole days
		// ago, stores the current time there and posts a reminder to use the app; storing the time
		// restarts the 10-day count.
		try{
			String fecha_actual_str = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
			if(!Variables_globales.fecha_ult_comprobacion_notificacion_programa.equals("") || !Variables_globales.fecha_ult_comprobacion_notificacion_programa.equals(fecha_actual_str)){
				//ENTRE LAS 11:00 y las 22:59
				Calendar fecha_actual = Calendar.getInstance();
				// HOUR_OF_DAY from 11 to 22 inclusive.
				if(fecha_actual.get(Calendar.HOUR_OF_DAY)>10 && fecha_actual.get(Calendar.HOUR_OF_DAY)<23){
					String fecha_ult_mov = bd.OPCIONS_obtener_campo("ULT_INSERCION", "-1", "op_fecha_hora", "Servicio_6");
					if(fecha_ult_mov!=null && !fecha_ult_mov.equals("")){
						SimpleDateFormat formatter_2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						Calendar dia_bd = Calendar.getInstance();
						// Only the yyyy-MM-dd part is parsed, so the stored day counts from
						// midnight.
						dia_bd.setTime(formatter_2.parse(fecha_ult_mov));
						Calendar today = Calendar.getInstance();
						long milliseconds = today.getTimeInMillis()-dia_bd.getTimeInMillis();
						// Whole days are floored: 11 days and 15 hours gives 11 and notifies,
						// while 10 days and 23 hours gives 10 and does not.
						int dias = (int) (milliseconds / (1000*60*60*24));
						if(dias>10){
							Log.d(TAG, "SERV:Notificamos el uso del programa");
							//Si han pasado más de 10 días debemos notificar... 
					        String[] datos_op =  new String[20];
					        datos_op[0] = "ULT_INSERCION";
					        // Slot 5 gets the current time, so the next check counts from today.
					        datos_op[5] = formatter_hora.format(today.getTime());  
					        bd.OPCIONS_Insercion(datos_op, true, contexto_general);	
					        Notificar_uso_programa();
						}
					}
				}
				Variables_globales.fecha_ult_comprobacion_notificacion_programa = fecha_actual_str;	
			}			
		}
		catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SERV:Ultima mod ", contexto_general);	
		}
	}
	
	/**
	 * Posts a single reminder that opens ComptesActivity; a random id keeps it from replacing
	 * other notices.
	 */
	private void Notificar_uso_programa() {
		try{
			int id_unico_notificacion = new Random().nextInt();
			//Setear titulo, contenido y demás;
			Intent intentNot = new Intent(this, ComptesActivity.class);//Aquí debería llamar a un BroadcastReceiver...
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contexto_general).setAutoCancel(true).setWhen(System.currentTimeMillis());
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentText(getString(R.string.Servicio_notificacion_durante_cambio));
			mBuilder.setContentTitle(getResources().getString(R.string.app_name));
			PendingIntent pendingIntent = PendingIntent.getActivity(contexto_general,id_unico_notificacion, intentNot,PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			NotificationManager  notificationManager = (NotificationManager) contexto_general.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(id_unico_notificacion,  mBuilder.build());
		}
		catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SERV:Notificar ", contexto_general);
		}
	}
	
	//************************************************************************************************************
	
	//Sincroniza todas las cuentas online
	public void Sincronizar_cuentas_online(){
		// Syncs every account in the ONLINE list for which the network allows it, and then retries
		// failed file transfers after each synced account. An account whose SYNC_CON_3G option is
		// "0" syncs only over Wi-Fi; any other value syncs over any network.
		try{
			String resultado="";
			Cursor cursor=null;
			boolean error = false, mostrar_fin=true;
	        cursor = bd.COMPTES_obtener_todas("", "", true, "ONLINE", "", "SERVICIO_1");
	        // An empty list stores ONLINE_SIN_PREMIUM as FALLO, as the else branch shows.
	        if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {//TENGO_PREMIUM
				boolean realizar_sincronizacion;
	        	while(!cursor.isAfterLast()){
	        		realizar_sincronizacion=false;
	        		String id_cuenta = cursor.getString(cursor.getColumnIndex("_id"));
	        		//Miro si en esta cuenta no permito la sincronización con 3G
					String subir_con_3g = bd.OPCIONS_obtener_campo("SYNC_CON_3G", id_cuenta, "op_dato1_str", "Servicio_7");
					if(subir_con_3g!=null && subir_con_3g.equals("0")) {//NO
						if(wifi_activada)realizar_sincronizacion=true;//Si tenemos activado podremos hacer la subida, sino no podremos subir
					}//SI
					else{
						if(acceso_internet)realizar_sincronizacion=true;//Con cualquier red podremos subir
					}
					//Nos aseguramos que tiene acceso a la web
					if(realizar_sincronizacion) {
						Log.d(TAG, "SYNC:Sincronizando cambios");
						// Only new changes are sent; any result other than CORRECTO sets error,
						// and resultado keeps the last account's reply for the final log.
						resultado = Mis_funciones.SINCRONIZAR(contexto_general, id_cuenta, "SOLO_NUEVOS", null);
						if(!resultado.equals("CORRECTO"))error=true;
						//Ahora resubimos los no subidos
						Mis_funciones.Resubir_y_descargar_ficheros_no_subidos(contexto_general);
					}
					else{
						Log.d(TAG, "SYNC:falta internet");
						// If any account was skipped for lack of network, the summary log line is
						// left out for the whole run.
						mostrar_fin=false;
					}
	        		cursor.moveToNext();
	        	}
	        }
	        else{
	        	//No hay cuentas ONLINE: lo dejamos registrado
	        	Log.d(TAG, "ONLINE SIN PREMIUMMMMM!!!");
	        	String[] datos_op =  new String[20];
				datos_op[0] = "ONLINE_SIN_PREMIUM";
				datos_op[1]="FALLO";
				bd.OPCIONS_Insercion(datos_op, true, contexto_general);
	        }
	        if(cursor!=null)cursor.close();
	        if(mostrar_fin){
		        if(!error){
		        	Log.d(TAG, "SYNC:Finalizado");
		        }
		        else{	        	
		        	Log.d(TAG, "SYNC:Finalizado con error-"+resultado);
		        }
	        }
		}
		catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "Sincronizando cambios ", contexto_general);
		}
	}
	//************************************************************************************************************
		
	//BACKUPS ONLINE
	private void SUBIR_Backups_online(){
		// Every fourth pass sets online_forzar_entrado; the flag stays set until a pass has the
		// required network, so a pass without network hands the upload to later passes.
		try{
	        
			//1 vez cada 4 ejecuciones del servicio, tiene en cuenta la primera vez...
			if(Variables_globales.veces_servicio%4==0)Variables_globales.online_forzar_entrado=true;
		    Log.d(TAG, "SERVICIO BACKUPS ONLINE veces servicio="+Variables_globales.veces_servicio+" entro="+Variables_globales.online_forzar_entrado);
			if(Variables_globales.online_forzar_entrado){
		    	boolean realizar_subida=false;
		    	//Miro a ver si podemos subir con 3G
				String modo = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_real", "Servicio_8");
		    	if(modo.equals("0")){//No
		    		if(wifi_activada)realizar_subida = true;
		    	}
		    	else{
		    		if(acceso_internet)realizar_subida = true;
		    	}

		   		Log.d(TAG, "ENTRO BACKUPS ONLINE realizar subida="+realizar_subida+" acceso_internet="+acceso_internet+" wifi_activada="+wifi_activada+" modo="+modo);
		   		if(realizar_subida){
		   			//Seteamos a false del todo para que todo esto ya se encargue de subir todo...
		    	    Variables_globales.online_forzar_entrado=false;
		    	    String usuario, password;
		    	    try{
			        	//Miro en las opciones cuales son las vigentes credenciales...
				        usuario = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1", "op_dato1_str", "Servicio_9");	
				        password = bd.OPCIONS_obtener_campo("LOGIN_WEB", "-1", "op_dato2_str", "Servicio_10");	
		    	    }
		    	    catch(Exception e){
		    	    	Mis_funciones.Registrar_error(TAG, e, "SERV:Error logueo", contexto_general);
		    	    	// Returns with the flag already cleared, so a failed credential read also
		    	    	// waits for the next fourth pass.
		    	    	return;
		    	    }
			        try{	
    					//Miro a ver si estoy subida adjuntos
    					String subir_adjuntos = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato2_real", "Servicio_11");
    			    	Log.d(TAG, "ENTRO BACKUPS ONLINE SUBIR ficheros adjuntos="+subir_adjuntos);
				        Mis_funciones.SUBIR_Ficheros(subir_adjuntos, "", usuario, password, contexto_general, bd);
			        }
			        catch(Exception e){
			        	try{
			        		Mis_funciones.Registrar_error(TAG, e, "SERV:Subir back not logged ", contexto_general);
			        	}
			        	catch(Exception e1){
			        		Mis_funciones.Registrar_error(TAG, e1, "SERV:Error logueo", contexto_general);
			        	}
			        }
		        }
	        }
		}
	    catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "Subir back online 2 ", contexto_general);
	    }
	}
	
	//************************** DROPBOX *********************************************
	private void SUBIR_Backups_DROPBOX(){	
		// Every tenth pass sets dropbox_forzar_entrado, which stays set until a pass has the
		// required network. The newest row returned by FICHEROS_obtener_datos is uploaded only if
		// its file_subido value is "0". After a successful upload, the row is marked uploaded and
		// the error count is cleared.
		double parte=0;
		try{
			if(Variables_globales.veces_servicio%10==0)Variables_globales.dropbox_forzar_entrado=true;
			if(Variables_globales.dropbox_forzar_entrado){
				boolean realizar_subida=false;
		    	//Miro a ver si podemos subir con 3G
				String modo = bd.OPCIONS_obtener_campo("BACKUP_METODO", "-1", "op_dato1_real", "Servicio_8");
		    	if(modo.equals("0")){//No
		    		if(wifi_activada)realizar_subida = true;
		    	}
		    	else{
		    		if(acceso_internet)realizar_subida = true;
		    	}
		    	parte=1;
		    	if(realizar_subida){
					// Cleared before the attempt, so a missing file or failed upload waits for the
					// next tenth pass.
					Variables_globales.dropbox_forzar_entrado=false;
					//Leemos la base de datos
					parte=2;
	                // Rows are sorted by newest creation date, and only the first row is looked
	                // at.
	                Cursor cursor=bd.FICHEROS_obtener_datos("", "42", "", "", "", "FECHA_CREACION DESC");
			        if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
			        	parte=3;
			            String subido = cursor.getString(cursor.getColumnIndex("file_subido"));
			            if(subido.equals("0")){
			            	parte=4;
			            	String id_fichero = cursor.getString(cursor.getColumnIndex("_id"));
			            	File fichero_subir;
			            	String nombre_fichero = cursor.getString(cursor.getColumnIndex("file_nombre"));
			            	// The primary storage root is tried first, then the app's internal
			            	// files folder.
			            	fichero_subir=new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO+"/MoneyMe/local/"+nombre_fichero);
					        if(!fichero_subir.exists()){
					        	fichero_subir=new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/MoneyMe/local/"+nombre_fichero);
					        	Log.d(TAG, "DROPBOX miro si existe "+fichero_subir.getPath());
					        }
			            	parte=6;
					        if(fichero_subir.exists()){
								//CONEXION DROPBOX
				            	parte=7;
						        //Inicializamos Dropbox
				            	AndroidAuthSession session = Mis_funciones.Dropbox_buildSession(this);
						        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
							    // A session that is not linked counts as a failure in
							    // DROPBOX_AUMENTAR_ERRORES instead of trying the upload.
							    if(mApi.getSession().isLinked()){
							    	parte=8;
							    	// The thread policy is relaxed so the upload's network and
							    	// disk calls on this thread are not flagged.
							    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
							    	StrictMode.setThreadPolicy(policy);

							        FileInputStream fis = new FileInputStream(fichero_subir);
							        try {
							        	parte=9;
									    String nuevo_nombre = fichero_subir.getName();
									    //El formato original es: 0-AAAA-MM-DD hh:mm:ss-AAAA-MM-DD hh_mm_ss.bck
									    String[] temp = nuevo_nombre.split("-", 5000);
									    if(temp.length>4){
									    	parte=9.1;
									    	for(int j=0; j<6;j++){
									    		if(temp[j].length()==1)temp[j]="0"+temp[j];
									    	}
											nuevo_nombre = "MoneyMe backup "+temp[1]+"-"+temp[2]+".bck";
									    }
									    parte=9.2;
									    Log.d(TAG, "DROPBOX: Vamos a subir el fichero "+nombre_fichero+" ubicado en "+fichero_subir.getPath()+" que será renombrado a "+nuevo_nombre);
									    // The upload overwrites any file with the same name, so
									    // each month keeps only its latest upload.
									    DropboxAPI.Entry response = mApi.putFileOverwrite("/"+nuevo_nombre, fis, fichero_subir.length(),null);
									    if(response!=null){
									    	parte=9.4;
									    	//MARCO QUE YA HA SIDO SUBIDO
				   		                	bd.FICHEROS_Cambiar_valor_subido(id_fichero,"1");//Le decimos que lo hemos subido OK
				   		                	// Deleting DROPBOX_ERRORES resets the failure count
				   		                	// after a success.
				   		                	bd.OPCIONS_Eliminar_per_tipus("DROPBOX_ERRORES", "");
									    }
									    else{
									    	parte=10;
									    	//INCREMENTAMOS ERRORES
									    	DROPBOX_AUMENTAR_ERRORES();
									    }
							        }
					            	catch (Exception DropboxException){
										// The exception is passed only as its message, with parte
										// showing the last step reached.
										Mis_funciones.Registrar_error(TAG, null, "Dropbox subir fichero "+DropboxException.getMessage()+" parte="+parte, contexto_general); 
					            	}
					            	finally {
					            		// The stream is closed in both the success and the failure
					            		// case.
					            		fis.close();
					            	}
								}
							    else{
							    	DROPBOX_AUMENTAR_ERRORES();
							    }
							}
					        else{    	
								// A file that is missing is logged, but the row stays unuploaded,
								// so the next tenth pass tries it again.
								Mis_funciones.Registrar_error(TAG, null, "Dropbox backup no encontrado "+fichero_subir.getAbsolutePath(), contexto_general); 
					        }
			          	}

					}
			        if(cursor!=null)cursor.close();	
		    	}
			}
		}
	    catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "SUBIR_Backups_DROPBOX parte="+parte, contexto_general); 
	    }
	}
	
	/**
	 * Adds one to the failure count stored in DROPBOX_ERRORES, where a missing or empty value
	 * counts as 0: "2" becomes "3". It then logs an error about a null response, also when it is
	 * called for a session that is not linked; text that is not a number throws, and the catch
	 * logs it.
	 */
	private void DROPBOX_AUMENTAR_ERRORES() {
		double parte=0;
		try{
			String errores = bd.OPCIONS_obtener_campo("DROPBOX_ERRORES", "", "op_dato1_str", "Servicio_errores_dropbox");
	    	int cantidad_errores=1;
	    	if(errores!=null && !errores.equals("")){
	    		cantidad_errores = Integer.parseInt(errores)+1;
	    	}
	    	String[] datos_op =  new String[20];
    		datos_op[0]="DROPBOX_ERRORES";
    		datos_op[1]=Integer.toString(cantidad_errores);
	        bd.OPCIONS_Insercion(datos_op, true, contexto_general);  
			Mis_funciones.Registrar_error(TAG, null, "Dropbox subir fichero response es null", contexto_general); 	
		}
	    catch(Exception e){
			Mis_funciones.Registrar_error(TAG, e, "DROPBOX_AUMENTAR_ERRORES parte="+parte, contexto_general); 
	    }
	}
}
