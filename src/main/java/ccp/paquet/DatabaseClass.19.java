package ccp.paquet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper for the app database. The repair methods here rewrite ids so rows keep pointing
 * at rows that exist. They report any exception through Mis_funciones.Enviar_error instead of
 * throwing it.
 */
public class DatabaseClass extends SQLiteOpenHelper{

	private String TAG = "MoneyMe_DatabaseClass";

	private Context contexto_database;

    /**
     * Renames every category id and group id that starts with "---". The same new value is written
     * to both _id and cat_grupo_pertenece so that parent links stay matched.
     */
    public void REPARAR_GRUPS(SQLiteDatabase bd){
        String query = "";
        // parte records the last step reached and goes into the error report to show where a
        // failure happened.
        double parte = 0;
        try {
            query = "SELECT cat_grupo_pertenece,_id FROM CATEGORIES WHERE cat_grupo_pertenece LIKE '---%' OR _id LIKE '---%'";
            parte = 1;
            Cursor cursor = bd.rawQuery(query,null);
            parte = 2;
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    if (cursor.getCount() > 0){//tiene categorias en db
                        parte = 3;
                        while (cursor.isAfterLast() == false) {

                            String id_grupo = cursor.getString(0);
                            String id = cursor.getString(1);
                            String nuevo;

                            if (id.startsWith("---")){
                                nuevo = id;
                                parte = 3.1;
                                // The prefix becomes "+++" and the last three characters are
                                // dropped too, so "---abcdef" becomes "+++abc". An id shorter than
                                // six characters makes substring throw, which ends the whole
                                // repair in the catch.
                                if (nuevo.substring(0,3).equals("---"))
                                    nuevo = "+++"+nuevo.substring(3,nuevo.length()-3);

                                Log.d(TAG,"EL NUEVO ID SERIA "+nuevo);

                                bd.execSQL("UPDATE CATEGORIES SET _id=? WHERE _id=?", new Object[]{nuevo, id});
                                bd.execSQL("UPDATE CATEGORIES SET cat_grupo_pertenece=? WHERE cat_grupo_pertenece=?", new Object[]{nuevo, id});

                            }

                            // The row matched the LIKE through either column, so a NULL group on a
                            // row matched by _id makes startsWith throw. Values come from the row
                            // as read; if an earlier UPDATE already renamed them, these UPDATEs
                            // match no rows.
                            if (id_grupo.startsWith("---")){
                                nuevo = id_grupo;
                                parte = 3.2;
                                // A "----" prefix keeps its first dash and loses four trailing
                                // characters, so "----abcdefgh" becomes "-+++abcd".
                                if (nuevo.substring(0,4).equals("----"))
                                    nuevo = "-+++"+nuevo.substring(4,nuevo.length()-4);
                                else if (nuevo.substring(0,3).equals("---"))
                                    nuevo = "+++"+nuevo.substring(3,nuevo.length()-3);

                                Log.d(TAG,"EL NUEVO ID GRUPO SERIA "+nuevo);

                                bd.execSQL("UPDATE CATEGORIES SET _id=? WHERE _id=?", new Object[]{nuevo, id_grupo});
                                bd.execSQL("UPDATE CATEGORIES SET cat_grupo_pertenece=? WHERE cat_grupo_pertenece=?", new Object[]{nuevo, id_grupo});

                            }

                            cursor.moveToNext();
                        }

                    }
                }
            }
            parte = 10;
            if (cursor != null)
				cursor.close();
			
		} catch(Exception e) {
			Mis_funciones.Enviar_error(e,TAG,"REPARAR_GRUPS parte="+parte+" query="+query);
			}
	}

    /**
     * Works on one account, or on every account when id_cuenta is null or empty. Movements whose
     * payment form or category has no row for their account are pointed at a placeholder created
     * for that account. Opens its own database when bd is null.
     */
    public void REPARAR_TABLA_MOVIMENTS(SQLiteDatabase bd, String id_cuenta){
        double parte = 0;
        try {
            if (bd == null)
                bd = this.ABRIR_BD("ESCRITURA");
            parte = 1;
            String id_compte;
            String query;
            String[] query_args = null;
            String id_forma_pago, id_categoria;
            String id_forma_pago_nueva = "", id_categoria_nueva = "";
            query = "SELECT _id FROM COMPTES";
            if (id_cuenta != null && !id_cuenta.equals("")) {
                query += " WHERE _id=?";
                query_args = new String[]{id_cuenta};
            }

            Cursor cursor_comptes = bd.rawQuery(query,query_args);
            parte = 2;
            if (cursor_comptes != null) {
                if (cursor_comptes.moveToFirst()) {

                    if (cursor_comptes.getCount() > 0){ //tiene comptes en db
                        while (cursor_comptes.isAfterLast() == false) {
                            parte = 3;
                            id_compte = cursor_comptes.getString(0);
                            Cursor cursor_forma_pago = bd.rawQuery("SELECT DISTINCT mov_id_forma_pago FROM MOVIMENTS WHERE id_cuenta=?",
                                    new String[]{id_compte});
                            parte = 4;
                            if (cursor_forma_pago != null) {
                                if (cursor_forma_pago.moveToFirst()) {

                                    if (cursor_forma_pago.getCount() > 0){//tiene forma_pago en db
                                        parte = 5;
                                        while (cursor_forma_pago.isAfterLast() == false) {
                                            //COMPROBAR SI EXISTE
                                            parte = 6;
                                            // A NULL mov_id_forma_pago is passed as a bind
                                            // argument below, which Android rejects with an
                                            // exception, stopping the repair for all remaining
                                            // accounts.
                                            id_forma_pago = cursor_forma_pago.getString(0);


                                            // Existence is checked per account, so an id that
                                            // exists only under another account still counts as
                                            // missing.
                                            Cursor cursor_existe_pago = bd.rawQuery("SELECT _id FROM FORMA_DE_PAGO WHERE _id=? AND id_cuenta=?",
                                                    new String[]{id_forma_pago, id_compte});
                                            if (cursor_existe_pago != null){
                                                if ( !cursor_existe_pago.moveToFirst() || cursor_existe_pago.getCount() <= 0){

                                                    parte = 7;
                                                    // One placeholder per account. It is created at the
                                                    // first missing id and reused for every later
                                                    // missing id of the same account.
                                                    if (id_forma_pago_nueva.equals("")) {
                                                        String[] datos = new String[20];

                                                        datos[0] = contexto_database.getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe);
                                                        datos[1] = "icono_default";
                                                        datos[2] = "0";
                                                        datos[3] = "0";

                                                        id_forma_pago_nueva = FORMA_DE_PAGO_Insercion(id_compte, datos,bd);
                                                    }
                                                    parte = 8;
                                                    // One statement moves every movement of this account
                                                    // that carries the missing id, which is why each
                                                    // DISTINCT id is handled only once.
                                                    bd.execSQL("UPDATE MOVIMENTS SET mov_id_forma_pago=?,"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()
                                                            +" WHERE mov_id_forma_pago=? AND id_cuenta=?",
                                                            new Object[]{id_forma_pago_nueva, id_forma_pago, id_compte});
                                                }
                                            }
                                            parte = 9;
                                            if (cursor_existe_pago != null)
                                                cursor_existe_pago.close();

                                            cursor_forma_pago.moveToNext();
                                        }

                                        // Cleared so the next account gets its own placeholder
                                        // instead of reusing one that belongs to this account.
                                        id_forma_pago_nueva = "";
                                    }

                                }
                            }
                            if (cursor_forma_pago != null)
                                cursor_forma_pago.close();

                            parte = 10;

                            //SELECCIONAR CATEGORIES DE LA TABLA MOVIMENTS DE ESTA CUENTA UNICOS

                            Cursor cursor_categorias = bd.rawQuery("SELECT DISTINCT mov_categoria FROM MOVIMENTS WHERE id_cuenta=?",
                                    new String[]{id_compte});
                            if (cursor_categorias != null) {
                                if (cursor_categorias.moveToFirst()) {

                                    if (cursor_categorias.getCount() > 0){//tiene categorias en db
                                        parte = 11;
                                        while (cursor_categorias.isAfterLast() == false) {
                                            //COMPROBAR SI EXISTE
                                            parte = 12;
                                            id_categoria = cursor_categorias.getString(0);

                                            Cursor cursor_existe_categoria = bd.rawQuery("SELECT _id FROM CATEGORIES WHERE _id=? AND id_cuenta=?",
                                                    new String[]{id_categoria, id_compte});
                                            if (cursor_existe_categoria != null){
                                                if ( !cursor_existe_categoria.moveToFirst() || cursor_existe_categoria.getCount() <= 0){

                                                    // Same one-placeholder-per-account rule as for
                                                    // payment forms; id_categoria_nueva is cleared after
                                                    // this account's loop.
                                                    if (id_categoria_nueva.equals("")){
                                                        //CREAR NUEVA CATEGORIA
                                                        String[] datos = new String[20];

                                                        datos[0] = contexto_database.getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe);
                                                        datos[1] = "icono_default";
                                                        datos[2] = "0";
                                                        datos[3] = "0";
                                                        datos[4] = "-1";
                                                        datos[5] = "";
                                                        datos[6] = "0";
                                                        datos[7] = "0";

                                                        id_categoria_nueva = CATEGORIES_Insercion(id_compte, datos,bd);

                                                    }

                                                    bd.execSQL("UPDATE MOVIMENTS SET mov_categoria=?,"
                                                            + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE mov_categoria=? AND id_cuenta=?",
                                                            new Object[]{id_categoria_nueva, id_categoria, id_compte});

                                                }
                                            }
                                            parte = 12;
                                            if (cursor_existe_categoria != null)
                                                cursor_existe_categoria.close();

                                            cursor_categorias.moveToNext();
                                        }

                                        id_categoria_nueva = "";
                                    }

                                }
                            }
                            if (cursor_categorias != null)
                                cursor_categorias.close();

                            parte = 13;
                            cursor_comptes.moveToNext();
                        }
                    }
                }
            }
            parte = 14;
            if (cursor_comptes != null)
                cursor_comptes.close();



        } catch(Exception e) {
            Mis_funciones.Enviar_error(e, TAG, "REPARAR_TABLA_MOVIMENTS parte=" + parte);
        }
    }

}
