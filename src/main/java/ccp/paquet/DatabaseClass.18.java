package ccp.paquet;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

/**
 * SQLiteOpenHelper subclass. The code here renames ids across related tables and opens the
 * database with retries.
 */
public class DatabaseClass extends SQLiteOpenHelper{

	private String TAG="MoneyMe_DatabaseClass";
	
	// Renames the id TEMP_ID to CODIGO in the given table and in every row that references it.
	// If CODIGO is already taken, the row holding it first gets a freshly generated id.
	public boolean ACTUALIZAR_ID_A_TODOS(SQLiteDatabase bd,String plural_tabla,String TEMP_ID,String CODIGO,Context CONTEXT){
		try {
			// When both ids are equal nothing is touched and the method still returns true.
			if(!TEMP_ID.equals(CODIGO)){
				SQLiteDatabase leer_cursor=bd;
				// With no database passed in, a writable one is opened. That one is also passed to
				// the recursive call, so every step uses one connection.
				if(leer_cursor==null) leer_cursor=ABRIR_BD("ESCRITURA");
				if(plural_tabla.equals("COMPTES")){
					Log.d(TAG,"ACTUALIZAMOS SUS IDs A TODOS "+CODIGO+" <-- "+TEMP_ID);
					Cursor datosTABLA=null;
					// Checks whether CODIGO is already the id of another account.
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM COMPTES WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						// The id has to be read before the cursor is closed on the next line.
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						// The row that already holds CODIGO is moved to a freshly generated id
						// first, with all its references and widgets, so that CODIGO is free
						// before TEMP_ID takes it. Otherwise two COMPTES rows, and every table
						// pointing at them, would share one id.
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					//ACTUALIZAMOS A TODOS LOS QUE PUEDAN ESTAR ENLAZADOS CON LA CUENTA ID
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;					
					// The order is new id first, old id second, matching "SET ...=? WHERE ...=?"
					// in every statement below.
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE COMPTES SET _id=? WHERE _id=?",ARGS_ID);						
					leer_cursor.execSQL("UPDATE CATEGORIES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					Log.d(TAG,"ID_ACTUALIZAR_TODOS=id_cuenta="+ID_ACTUALIZAR_CUENTA);
					leer_cursor.execSQL("UPDATE MOVIMENTS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE FORMA_DE_PAGO SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE OPCIONS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE DEUDAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE FICHEROS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE PRESUPUESTOS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CUENTAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE CUPONES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE DEUDA_PAGOS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE ERRORES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REPETICIONES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE A_SUBIR SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE SALDOS_INICIALES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE PLANTILLAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE LISTA_COMPRAS SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE LISTA_VALORES SET id_cuenta=? WHERE id_cuenta=?",ARGS_ID);
					
					{
					Cursor cursor_temp;
					cursor_temp=leer_cursor.rawQuery("SELECT pres_text_filtro_cuentas,_id FROM PRESUPUESTOS",null);	
					if(cursor_temp!=null){
						if(cursor_temp.moveToFirst()){			
							if(cursor_temp.getCount()>0){
								while(!cursor_temp.isAfterLast()){
									String ID_PRES=cursor_temp.getString(1);
									// The positive limit keeps trailing empty pieces, so joining
									// back restores the text as it was. For example "5,12,,"
									// splits to ["5","12","",""] and rejoins to "5,12,,". Without
									// a limit the trailing commas would be lost. More than 5000
									// pieces would leave the rest unsplit in the last piece.
									String[] temp = cursor_temp.getString(0).split( "," ,5000);
									String texto="";
									for (int i=0;i<temp.length;i++) {						
										// Only whole entries are compared, so with TEMP_ID "12"
										// and CODIGO "99" the filter "5,12,123" becomes "5,99,123"
										// and "123" is left untouched.
										if(temp[i].equals(ID_ACTUALIZAR_CUENTA)) temp[i]=ID_ACTUALIZAR_TODOS;
									}
									// This row's id and filter text were already read, so the
									// cursor can move on before this row is rewritten.
									cursor_temp.moveToNext();
									for (int i=0;i<temp.length;i++) {
										if(i==0) texto=temp[i];
										else texto=texto+","+temp[i];								
									}
									leer_cursor.execSQL("UPDATE PRESUPUESTOS SET pres_text_filtro_cuentas=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?",new Object[]{texto,ID_PRES});	
								}					
							}
						}
					}
					if(cursor_temp!=null) cursor_temp.close();
					}
					
					//si cambio la cuenta, actualico un widget que tenga esa cuenta al qeu estaba enlazado..
					Log.d(TAG,"WIDGETS ACTUALIZAR IDS!");
					int[] widgetIds1x1;
					int[] widgetIds2x2;
					int[] widgetIdsDeudas;
					int[] widgetIdsPresupuestos;
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIds1x1 = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_anadir_ingr_gast_1x1.class));
						for(int i=0;i<widgetIds1x1.length;i++) {
							int WIDGET_ID=widgetIds1x1[i];	
							// The prefix and the widget id together form the preferences name, so
							// each widget instance keeps its own account id. The same pattern
							// follows for each widget type below.
							SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_1X1_ANADIR_INGR_GASTO_"+WIDGET_ID, Context.MODE_WORLD_READABLE);
							// Widgets with no stored account read "-1", so they only match if
							// TEMP_ID itself is "-1".
							String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
							if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
								SharedPreferences.Editor prefs = myPrefs.edit();
								prefs.remove("WIDGETS_CUENTA_ID");
								prefs.commit();
								prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
								prefs.commit(); 
								Log.d(TAG,"WIDGET anadir 1x1 CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
							}
						}	
					}
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIds2x2 = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_anadir_ingr_gast.class));
						for(int i=0;i<widgetIds2x2.length;i++) {
							int WIDGET_ID=widgetIds2x2[i];	
							SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_ANADIR_INGR_GASTO_"+WIDGET_ID, Context.MODE_WORLD_READABLE);
							String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
							if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
								SharedPreferences.Editor prefs = myPrefs.edit();
								prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
								prefs.commit(); 
								Log.d(TAG,"WIDGET anadir CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
							}
						}	
					}
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIdsDeudas = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_deudas_existentes.class));
				        	for(int i=0;i<widgetIdsDeudas.length;i++) {
				        		int WIDGET_ID=widgetIdsDeudas[i];
				        		SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_DEUDAS_EXISTENTES_"+WIDGET_ID, Context.MODE_WORLD_READABLE);
								String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
								if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
									SharedPreferences.Editor prefs = myPrefs.edit();
									prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
									prefs.commit(); 
									Log.d(TAG,"WIDGET Deudas CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
								}	
	        				}	
					}
					{
						AppWidgetManager man = AppWidgetManager.getInstance(CONTEXT);
				        widgetIdsPresupuestos = man.getAppWidgetIds(new ComponentName(CONTEXT,Widget_presupuestos.class));
				        	for(int i=0;i<widgetIdsPresupuestos.length;i++) {
				        		int WIDGET_ID=widgetIdsPresupuestos[i];
				        		SharedPreferences myPrefs=CONTEXT.getSharedPreferences("WIDGET_PRESUPUESTOS_"+WIDGET_ID, Context.MODE_WORLD_READABLE);
								String ID_CUENTA_WIDGET_GUARDADA=myPrefs.getString("WIDGETS_CUENTA_ID","-1");
								if(ID_CUENTA_WIDGET_GUARDADA.equals(ID_ACTUALIZAR_CUENTA)){
									SharedPreferences.Editor prefs = myPrefs.edit();
									prefs.putString("WIDGETS_CUENTA_ID", ID_ACTUALIZAR_TODOS);
									prefs.commit(); 
									Log.d(TAG,"WIDGET Presupuestos CAMBIIOOOO ID_CUENTA="+ID_CUENTA_WIDGET_GUARDADA+" cambiada a "+ID_ACTUALIZAR_TODOS+" al id de widget "+WIDGET_ID );
								}	
	        				}	
					}
					
					//refresco cuentas widgets
			    	Intent updateIntent1x1 = new Intent();
			        updateIntent1x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntent1x1.putExtra(Widget_anadir_ingr_gast_1x1.WIDGET_INGR_GAST_KEY, widgetIds1x1);
			        CONTEXT.sendBroadcast(updateIntent1x1);
			        
			        Intent updateIntent2x2 = new Intent();	       
			        updateIntent2x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntent2x2.putExtra(Widget_anadir_ingr_gast.WIDGET_INGR_GAST_KEY, widgetIds2x2);
			        CONTEXT.sendBroadcast(updateIntent2x2);	
			        
			        Intent updateIntentDeudas = new Intent();
			        updateIntentDeudas.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntentDeudas.putExtra(Widget_deudas_existentes.WIDGET_ID_KEY, widgetIdsDeudas);
			        CONTEXT.sendBroadcast(updateIntentDeudas);	
			        
			        Intent updateIntentPresupuestos = new Intent();
			        updateIntentPresupuestos.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);     //must be this action
			        updateIntentPresupuestos.putExtra(Widget_presupuestos.WIDGET_ID_KEY, widgetIdsPresupuestos);
			        CONTEXT.sendBroadcast(updateIntentPresupuestos);	
			        
				}else if(plural_tabla.equals("CATEGORIES")){
					Cursor datosTABLA=null;
					// Same rule as for accounts: a category already holding CODIGO is first moved
					// to a generated id.
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM CATEGORIES WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE CATEGORIES SET _id=? WHERE _id=?",ARGS_ID);			
					// Subcategories point at their group through cat_grupo_pertenece, so they
					// follow the renamed category.
					leer_cursor.execSQL("UPDATE CATEGORIES SET cat_grupo_pertenece=? WHERE cat_grupo_pertenece=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE CUPONES SET cup_categoria=? WHERE cup_categoria=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE DEUDAS SET de_categoria=? WHERE de_categoria=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE MOVIMENTS SET mov_categoria=? WHERE mov_categoria=?",ARGS_ID);
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET id_filtr_cat_categoria=? WHERE id_filtr_cat_categoria=?",ARGS_ID);				
					{
						Cursor cursor_temp;
						cursor_temp=leer_cursor.rawQuery("SELECT pres_text_filtro_cat,_id FROM PRESUPUESTOS",null);	
						if(cursor_temp!=null){
							if(cursor_temp.moveToFirst()){			
								if(cursor_temp.getCount()>0){
									while(!cursor_temp.isAfterLast()){
										String ID_PRES=cursor_temp.getString(1);
										
										// Same split-and-rejoin as the account filter, applied to
										// the category filter text.
										String[] temp = cursor_temp.getString(0).split( "," ,5000);
										String texto="";
										for (int i=0;i<temp.length;i++) {
											if(temp[i].equals(ID_ACTUALIZAR_CUENTA)) temp[i]=ID_ACTUALIZAR_TODOS;
										}
										cursor_temp.moveToNext();
										for (int i=0;i<temp.length;i++) {
											if(i==0) texto=temp[i];
											else texto=texto+","+temp[i];
										}
										
										leer_cursor.execSQL("UPDATE PRESUPUESTOS SET pres_text_filtro_cat=?"+" WHERE _id=?",new Object[]{texto,ID_PRES});	
									}					
								}
							}
						}
						if(cursor_temp!=null) cursor_temp.close();
					}					
				}else if(plural_tabla.equals("DEUDAS")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM DEUDAS WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE DEUDAS SET _id=? WHERE _id=?",ARGS_ID);
					// Debt payments keep pointing at the debt under its new id.
					leer_cursor.execSQL("UPDATE DEUDA_PAGOS SET id_deuda=?,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE id_deuda=?",ARGS_ID);									
				}else if(plural_tabla.equals("MOVIMENTS")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM MOVIMENTS WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE MOVIMENTS SET _id=? WHERE _id=?",ARGS_ID);
					// Movements linked to this one through mov_enlazado_con keep the link under
					// the new id.
					leer_cursor.execSQL("UPDATE MOVIMENTS SET mov_enlazado_con=? WHERE mov_enlazado_con=?",ARGS_ID);
					//ACTUALIZAMOS LA TABLA FICHEROS
					leer_cursor.execSQL("UPDATE FICHEROS SET file_id_item=? WHERE file_id_item=?",ARGS_ID);
				}else if(plural_tabla.equals("PRESUPUESTOS")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM PRESUPUESTOS WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE PRESUPUESTOS SET _id=? WHERE _id=?",ARGS_ID);
					// Both filter relation tables refer to the budget by id and are moved along
					// with it.
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CATEGORIAS SET id_filtr_cat_presupuesto=? WHERE id_filtr_cat_presupuesto=?",ARGS_ID);				
					leer_cursor.execSQL("UPDATE REL_PRES_FILTR_CUENTAS SET id_filtr_cu_presupuesto=? WHERE id_filtr_cu_presupuesto=?",ARGS_ID);				
				}else if(plural_tabla.equals("REPETICIONES")){
					Cursor datosTABLA=null;
					datosTABLA=leer_cursor.rawQuery("SELECT _id FROM REPETICIONES WHERE _id=?",new String[]{CODIGO});
					boolean HAY_UNO_FORMA_DE_PAGO=false;
					if(datosTABLA!=null){									
						if(datosTABLA.moveToFirst()){
							if(datosTABLA.getCount()>0) HAY_UNO_FORMA_DE_PAGO=true;
						}
					}
					if(HAY_UNO_FORMA_DE_PAGO){
						String ID_TEMP=datosTABLA.getString(0);
						if(datosTABLA!=null) datosTABLA.close();
						ACTUALIZAR_ID_A_TODOS(leer_cursor,plural_tabla,ID_TEMP,Mis_funciones.GENERAR_CODIGO(),CONTEXT);
					}
					if(datosTABLA!=null) datosTABLA.close();
					String ID_ACTUALIZAR_CUENTA=TEMP_ID;
					String ID_ACTUALIZAR_TODOS=CODIGO;
					Object[] ARGS_ID=new Object[]{ID_ACTUALIZAR_TODOS,ID_ACTUALIZAR_CUENTA};
					leer_cursor.execSQL("UPDATE REPETICIONES SET _id=? WHERE _id=?",ARGS_ID);
					// Movements generated from this repetition keep pointing at it.
					leer_cursor.execSQL("UPDATE MOVIMENTS SET mov_id_repeticion=? WHERE mov_id_repeticion=?",ARGS_ID);
				}
			}
			
			// Table names not listed above fall through here and change nothing.
			return true;
		} catch (Exception e) {
			// Any failure, including a null filter text in PRESUPUESTOS, ends here and returns
			// false. Updates already executed stay applied unless the caller wraps the call in a
			// transaction.
			Mis_funciones.Enviar_error(e,TAG,"COMPTES_ACTUALIZAR_ID_A_TODOS");
			return false;
		}
	}
	

	// Opens the database for reading ("LECTURA") or writing (any other value), retrying up to 10 times, one second apart, if it is locked.
	public SQLiteDatabase ABRIR_BD(String MODO){	

		SQLiteDatabase bd=null;
		// Only the exact string "LECTURA" gives a readable database. Any other mode asks for a
		// writable one.
		if(MODO.equals("LECTURA")){
			boolean correcto=false;

			try {
				// The first attempt is made at once. Only an SQLiteException leads to the retries,
				// and any other exception reaches the caller.
				bd=super.getReadableDatabase();
				
			} catch (SQLiteException e) {
				// After a failed first attempt, each retry waits one second first, so the caller
				// can block for about 10 seconds. Once one retry succeeds, the remaining
				// iterations do nothing.
				for(int i=0;i<10;i++){
					if(!correcto){
						try {
							SystemClock.sleep(1000);
							bd=super.getReadableDatabase();
							correcto=true;						
						} catch (Exception e1) {}
					}
				}			

			}

		}else{
			boolean correcto=false;

			try {
				bd=super.getWritableDatabase();

			} catch (SQLiteException e) {
				for(int i=0;i<10;i++){
					if(!correcto){
						try {
							SystemClock.sleep(1000);
							bd=super.getWritableDatabase();
							correcto=true;						
						} catch (Exception e1) {
						}
					}
				}			

			}

		}
		// This is null when the first attempt and all 10 retries failed, so callers have to allow
		// for a null database.
		return bd;
	}

}
