package ccp.paquet;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here reports failures through Enviar_error and returns a fallback value instead of
 * throwing: null, "-1", "", 0 or false depending on the method. Any Cursor returned is the
 * caller's to close.
 */
public class DatabaseClass extends SQLiteOpenHelper {

    private String TAG = "MoneyMe_DatabaseClass";

    //Obtener todos los movimientos.
    public Cursor MOVIMENTS_obtener_todos(String filtro_cuentas,String fecha_ini, String fecha_fin, String filtro_categoria, String filtrar_gasto_o_ingreso, String orden,boolean agrupar_por_nombre,boolean buscar_solo_repetidos, String limite){
        Cursor row=null;
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            // Values are appended in the same order as the ? placeholders are added to the query.
            // Adding a filter out of step with its argument shifts every later binding.
            List<String> args=new ArrayList<String>();
            //Obtener todos los movimientos ordenados segun el parametro orden
            String query="SELECT m._id,c._id AS id_categoria,c.cat_tipo_datos,c.icono_cat,m.mov_fecha,m.mov_nombre,m.mov_cantidad,m.mov_tipo_mov,m.mov_notas,m.mov_id_forma_pago,fp.fp_icono,m.mov_gasofa_mileage,m.mov_gasofa_volum,m.mov_gasofa_coste_litro";
            query+=" FROM CATEGORIES c,MOVIMENTS m,FORMA_DE_PAGO fp";
            query+=" WHERE m.mov_categoria=c._id AND fp._id=m.mov_id_forma_pago";
            //Filtrar por cuentas si procede.
            if(!filtro_cuentas.equals("")){
                // This fragment is appended as SQL text, so it adds nothing to args.
                query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas, "m.id_cuenta");
            }
            if(!fecha_ini.equals("")&&!fecha_fin.equals("")){
                query+=" AND m.mov_fecha BETWEEN ? AND ?";
                args.add(fecha_ini);
                args.add(fecha_fin);
            }else if(!fecha_ini.equals("")&&fecha_fin.equals("")){
                query+=" AND m.mov_fecha<=?";
                args.add(fecha_ini);
            }else if(fecha_ini.equals("")&&!fecha_fin.equals("")){
                query+=" AND m.mov_fecha<=?";
                args.add(fecha_fin);
            }
            if(!filtro_categoria.equals("")){
                if(agrupar_por_nombre){
                    // Matches by category name, so every category sharing that name is included.
                    // The value is inlined after Control_cadena and adds no bound argument.
                    query+=" AND c.nombre_cat='"+Mis_funciones.Control_cadena(filtro_categoria)+"'";
                }else{
                    query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categoria,"m.mov_categoria");
                }
            }
            if(!filtrar_gasto_o_ingreso.equals("")){
                query+=" AND m.mov_tipo_mov=?";
                args.add(filtrar_gasto_o_ingreso);
            }
            if(buscar_solo_repetidos){
                // Repeated movements are recognised only by an _id that starts with '-'.
                query+=" AND m._id LIKE '-%'";
            }
            // "FECHA" takes the descending branch, like "FECHA_DESC". Any other value orders by
            // amount.
            if(orden.equals("FECHA_ASC")||orden.equals("FECHA_DESC")||orden.equals("FECHA")){
                if(orden.equals("FECHA_ASC")){
                    // mov_fecha_creacion breaks ties between movements on the same date.
                    query+=" ORDER BY m.mov_fecha,m.mov_fecha_creacion";
                }else{
                    query+=" ORDER BY m.mov_fecha DESC,m.mov_fecha_creacion DESC";
                }
            }else{//El default es por cantidad
                query+=" ORDER BY m.mov_cantidad DESC,m.mov_fecha DESC,m.mov_fecha_creacion DESC";
            }
            // A non-numeric limite makes parseInt throw, which is caught below and gives a null
            // cursor. "LIMIT 0,n" means offset 0 and n rows, so "20" gives LIMIT 0,20.
            if(limite!=null&&!limite.equals("")){
                query+=" LIMIT 0,"+Integer.parseInt(limite.trim());
            }
            // The cursor is returned unpositioned and may be empty. It is null only if an
            // exception occurred.
            row=bd.rawQuery(query,args.toArray(new String[0]));
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_obtener_todos ");
        }
        return row;
    }

    //Obtener todos los movimientos por tipo agrupados por tipo (total a pagar, etc) y categorias.
    public Cursor MOVIMENTS_obtener_todos_por_categorias(String tipo,boolean agrupar_por_grupo,boolean agrupar_por_nombre, String fecha_ini, String fecha_fin, String filtro_categorias, String filtro_cuentas,boolean incluir_transferencias){
        Cursor cursor=null;
        try{
            String tipo_mov;
            // Maps to mov_tipo_mov: INGRESOS gives 1, GASTOS gives 0, and anything else applies no
            // type filter.
            if(tipo.equals("INGRESOS")){
                tipo_mov="1";
            }else if(tipo.equals("GASTOS")){
                tipo_mov="0";
            }else{//El default es TODOS
                tipo_mov="TODOS";
            }
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            List<String> args=new ArrayList<String>();
            String query;
            if(agrupar_por_grupo){
                // The group id is aliased as _id so the result still has an _id column.
                query="SELECT c.cat_grupo_pertenece AS _id,c.cat_grupo_nombre,c.nombre_cat";
            }else{
                query="SELECT c._id ,c.nombre_cat";
            }
            // The ORDER BY clauses below use column positions. With groups, SUM is column 5 (_id,
            // cat_grupo_nombre, nombre_cat, icono_cat, mov_cantidad); without groups it is column
            // 4. Changing this select list shifts those positions.
            query+=" ,c.icono_cat,SUM(m.mov_cantidad) AS mov_cantidad,m.mov_tipo_mov,m.mov_categoria";
            query+=" FROM MOVIMENTS m,CATEGORIES c";
            query+=" WHERE m.mov_categoria=c._id";
            if(!incluir_transferencias){
                // Categories whose id starts with this prefix are left out unless
                // incluir_transferencias is set.
                query+=" AND m.mov_categoria NOT LIKE '666777888%'";
            }
            // Both filters are applied unconditionally here, unlike MOVIMENTS_obtener_todos, which
            // skips an empty account filter.
            query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_cuentas,"m.id_cuenta");
            query+=Mis_funciones.FILTRO_Aplicar_filtro_categorias(filtro_categorias,"c._id");
            // The date range applies only when both dates are given; a single date is ignored
            // here.
            if(!fecha_ini.equals("")&&!fecha_fin.equals("")){
                query+=" AND m.mov_fecha BETWEEN ? AND ?";
                args.add(fecha_ini);
                args.add(fecha_fin);
            }
            if(!tipo_mov.equals("TODOS")){
                // tipo_mov can only be "0" or "1" at this point, so it is inlined.
                query+=" AND mov_tipo_mov="+tipo_mov;
            }
            // mov_tipo_mov is part of every grouping, so income and expenses of the same category
            // or group are summed into separate rows.
            if(agrupar_por_grupo){
                if(agrupar_por_nombre){
                    query+=" GROUP BY c.cat_grupo_nombre,m.mov_tipo_mov";
                }else{
                    query+=" GROUP BY c.cat_grupo_pertenece,m.mov_tipo_mov";
                }
                query+=" ORDER BY 5 DESC,1,2";
            }else{
                if(agrupar_por_nombre){
                    query+=" GROUP BY c.nombre_cat,c.icono_cat,m.mov_tipo_mov";
                }else{
                    query+=" GROUP BY c._id,c.nombre_cat,c.icono_cat,m.mov_tipo_mov";
                }
                query+=" ORDER BY 4 DESC,1";
            }

            cursor=bd.rawQuery(query,args.toArray(new String[0]));
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"MOVIMENTS_obtener_todos_por_categorias ");
        }
        return cursor;
    }

    //Obtener la cantidad de movimientos de una cuenta y categoria.
    public int MOVIMENTS_cantidadFilas(String id_cuenta, String id_categoria){
        int cant=0;
        String query="";
        try{
            Cursor cur;
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase db=this.ABRIR_BD("LECTURA");
            List<String> args=new ArrayList<String>();
            // "1=1" lets each optional filter start with AND.
            query="SELECT _id FROM MOVIMENTS WHERE 1=1";
            if(!id_cuenta.equals("")){
                query+=" AND id_cuenta=?";
                args.add(id_cuenta);
            }
            // "-1" or an empty id means all categories.
            if(!id_categoria.equals("-1")&&!id_categoria.equals("")){
                query+=" AND mov_categoria=?";
                args.add(id_categoria);
            }
            cur=db.rawQuery(query,args.toArray(new String[0]));
            // The count is the size of the full result set: 0 when empty or on error.
            if(cur!=null&&cur.moveToFirst()){
                cant=cur.getCount();
            }
            if(cur!=null)cur.close();
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"Mov cant filas query="+query);
            cant=0;
        }
        return cant;
    }

    ///FORMA DE PAGO
    //Eliminar FORMA_DE_PAGO-si hay movimientos que la usan se pone baja a 1, si no se elimina -- DEVUELVE SI HA IDO BIEN O MAL.
    public boolean FORMA_DE_PAGO_Eliminar_o_baja(String id_forma_de_pago, String id_cuenta){
        String query="";
        try{
            SQLiteDatabase bd=ABRIR_BD("ESCRITURA");
            // An empty id_cuenta counts movements across all accounts. A method still in use is
            // only marked fp_baja=1, because MOVIMENTS_obtener_todos inner-joins FORMA_DE_PAGO and
            // would drop movements whose method row was deleted.
            if(FORMA_DE_PAGO_cantidadFilas(id_cuenta,id_forma_de_pago)<=0){//Se puede eliminar.
                query="DELETE FROM FORMA_DE_PAGO WHERE _id=?";
                bd.execSQL(query,new Object[]{id_forma_de_pago});
                A_SUBIR_INSERTAR("FORMA_DE_PAGO",id_forma_de_pago,"ELIMINAR",id_cuenta);
            }else{//Dar de baja.
                query="UPDATE FORMA_DE_PAGO SET fp_baja=1,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE _id=?";
                bd.execSQL(query,new Object[]{id_forma_de_pago});
            }
            // Runs after either branch on the same write handle.
            REPARAR_TABLA_MOVIMENTS(bd,id_cuenta);
            return true;
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Eliminar_o_baja query="+query);
            return false;
        }
    }

    //INSERTAR NUEVA FORMA_DE_PAGO
    public String FORMA_DE_PAGO_Insercion(String id_cuenta, String[] lista_datos, SQLiteDatabase base_de_datos_en_uso){
        // Stays "-1" if anything before the insert throws, including a lista_datos shorter than 20
        // entries.
        String retornar="-1";
        try{
            SQLiteDatabase bd;
            if(base_de_datos_en_uso==null) {//El parametro base_de_datos_en_uso se reserva para transacciones y cuando es nulo es operación normal.
                bd = this.ABRIR_BD("ESCRITURA");
            }else {
                bd = base_de_datos_en_uso;
            }
            ContentValues values = new ContentValues();
            String id;
            // lista_datos[19] decides the id: "INCREMENTAL" gives a "+++"-prefixed generated code,
            // a non-empty value is used as given, and otherwise a plain generated code is used.
            if(lista_datos[19]!=null&&lista_datos[19].equals("INCREMENTAL")){//Si es incremental se genera un codigo con el prefijo +++
                id="+++"+Mis_funciones.GENERAR_CODIGO();
            }else if(lista_datos[19]!=null&&!lista_datos[19].equals("")){//Si viene con un id asignado se usa ese.
                id=lista_datos[19];
            }else{
                id=Mis_funciones.GENERAR_CODIGO();
            }
            values.put("_id",id);
            values.put("id_cuenta",id_cuenta);
            values.put("fp_nombre",lista_datos[0]);
            values.put("fp_icono",lista_datos[1]);
            // An empty value leaves the column at its table default.
            if(lista_datos[2]!=null&&!lista_datos[2].equals("")){
                values.put("fp_baja",lista_datos[2]);
            }
            //Solo puede haber una forma de pago por defecto por cuenta: si la nueva es defecto se quita la marca a las demas.
            if(lista_datos[3]!=null&&!lista_datos[3].equals("")){
                values.put("fp_defecto",lista_datos[3]);
                if(lista_datos[3].equals("1")) {//Si es la defecto se resetean todas las demas.
                    bd.execSQL("UPDATE FORMA_DE_PAGO SET fp_defecto=0," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE fp_defecto=1 AND id_cuenta=?", new Object[]{id_cuenta});
                }
            }
            values.put("sync_mod","0");
            try {
                bd.insert("FORMA_DE_PAGO", null, values);
                retornar=id;
            }catch (SQLiteException e){
                Mis_funciones.Enviar_error(e,TAG,"Forma de pago ins");
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"Forma de pago ins 2");
        }
        return retornar;
    }

    //Actualizar FORMA_DE_PAGO
    public String FORMA_DE_PAGO_Modificar(String id_cuenta, String[] lista_datos, String id){
        // Returns "" on failure and the given id otherwise, even when no row matched.
        String retornar="";
        try {
            SQLiteDatabase bd = ABRIR_BD("ESCRITURA");
            ContentValues values = new ContentValues();
            // id_cuenta is always overwritten. Null or empty entries in lista_datos, which needs
            // at least 4 entries, leave those columns unchanged.
            values.put("id_cuenta",id_cuenta);
            if(lista_datos[0]!=null&&!lista_datos[0].equals("")){
                values.put("fp_nombre", lista_datos[0]);
            }
            if(lista_datos[1]!=null&&!lista_datos[1].equals("")){
                values.put("fp_icono",lista_datos[1]);
            }
            if(lista_datos[2]!=null&&!lista_datos[2].equals("")){
                values.put("fp_baja",lista_datos[2]);
            }
            if(lista_datos[3]!=null&&!lista_datos[3].equals("")){
                values.put("fp_defecto",lista_datos[3]);
                if(lista_datos[3].equals("1")) {
                    // Clears the current default of the account before this row is marked default,
                    // keeping one default per account.
                    bd.execSQL("UPDATE FORMA_DE_PAGO SET fp_defecto=0," + Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD() + " WHERE fp_defecto=1 AND id_cuenta=?", new Object[]{id_cuenta});
                }
            }
            values.put("sync_mod", "0");
            // last_mod is set directly here rather than through ANADIR_SYNC_MOD_LAST_MOD.
            values.put("last_mod", Mis_funciones.FECHA_ACTUAL_UTC());
            try {
                bd.update("FORMA_DE_PAGO", values, "_id=?", new String[]{id});
                retornar = id;
            } catch (SQLiteException e) {
                Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Modificar");
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Modificar 2");
        }
        return retornar;
    }

    //Obtener datos de una forma de pago especifica.
    public Cursor FORMA_DE_PAGO_Obtenir_dades(String id, SQLiteDatabase base_de_datos_en_uso){
        Cursor retornar=null;
        String query="";
        try{
            SQLiteDatabase bd;
            if(base_de_datos_en_uso==null){
                bd=ABRIR_BD("LECTURA");
            }else{
                bd=base_de_datos_en_uso;
            }
            query="SELECT * FROM FORMA_DE_PAGO WHERE _id=?";
            retornar=bd.rawQuery(query,new String[]{id});
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Obtenir_dades");
        }
        return retornar;
    }

    //Obtener forma de pago por defecto
    public String FORMA_DE_PAGO_obtener_defecto(String id_cuenta){
        String query;
        String retornar="";
        try{
            SQLiteDatabase bd=ABRIR_BD("LECTURA");
            query="SELECT _id FROM FORMA_DE_PAGO WHERE fp_baja=0 AND fp_defecto=1 AND id_cuenta=?";
            Cursor cur=bd.rawQuery(query,new String[]{id_cuenta});
            if(cur!=null&&cur.moveToFirst()){
                retornar=cur.getString(0);
                if(cur!=null){
                    cur.close();
                }
            }else{
                if(cur!=null){
                    cur.close();
                }
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_obtener_defecto");
        }
        return retornar;
    }

    //Obtener especifica
    public Cursor FORMA_DE_PAGO_obtener_especifica(String id_forma_de_pago){
        String query="";
        Cursor cursor=null;
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            query="SELECT * FROM FORMA_DE_PAGO WHERE _id=?";
            cursor=bd.rawQuery(query,new String[]{id_forma_de_pago});
            if(cursor==null||!cursor.moveToFirst()){//Sin resultados
                if ( cursor != null )
                    cursor.close();
                cursor=null;
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_obtener_especifica");
            cursor=null;
        }
        return cursor;
    }

    //Obtener todas las formas de pago
    public Cursor FORMA_DE_PAGO_obtener_todas(String id_cuenta,String tipo_orden){
        Cursor cursor=null;
        String query="";
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            query="SELECT * FROM FORMA_DE_PAGO WHERE fp_baja=0 AND id_cuenta=?";
            // Only "NOMBRE" sorts. Any other value leaves the row order unspecified, and methods
            // marked fp_baja are excluded.
            if(tipo_orden.equals("NOMBRE")){
                query+=" ORDER BY fp_nombre";
            }
            cursor=bd.rawQuery(query,new String[]{id_cuenta});
            if(cursor==null||!cursor.moveToFirst()){//Sin resultados
                if ( cursor != null )cursor.close();
                cursor=null;
            }
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_obtener_todas");
            cursor=null;
        }
        return cursor;
    }

    //Obtener la cantidad de movimientos de una cuenta que usan una forma de pago.
    public int FORMA_DE_PAGO_cantidadFilas(String id_cuenta, String id_forma_de_pago){
        String query="";
        int cant=0;
        try{
            Cursor cur;
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase db=this.ABRIR_BD("LECTURA");
            List<String> args=new ArrayList<String>();
            query="SELECT _id FROM MOVIMENTS WHERE 1=1";
            if(!id_cuenta.equals("")){
                query+=" AND id_cuenta=?";
                args.add(id_cuenta);
            }
            if(!id_forma_de_pago.equals("-1")&&!id_forma_de_pago.equals("")){
                query+=" AND mov_id_forma_pago=?";
                args.add(id_forma_de_pago);
            }
            cur=db.rawQuery(query,args.toArray(new String[0]));
            if(cur!=null&&cur.moveToFirst()){
                cant=cur.getCount();
            }
            if(cur!=null)cur.close();
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_cantidadFilas query="+query);
            cant=0;
        }
        return cant;
    }

    //Obtener la cantidad de formas de pago creadas en una cuenta.
    public int FORMA_DE_PAGO_Obtener_cantidad_creadas(String id_cuenta){
        int cant=0;
        try{
            Cursor cur;
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase db=this.ABRIR_BD("LECTURA");
            String query="SELECT _id FROM FORMA_DE_PAGO WHERE id_cuenta=?";
            cur=db.rawQuery(query,new String[]{id_cuenta});
            if(cur!=null&&cur.moveToFirst()){
                cant=cur.getCount();
            }
            if(cur!=null)cur.close();
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"FORMA_DE_PAGO_Obtener_cantidad_creadas");
            cant=0;
        }
        return cant;
    }

    ///CATEGORIAS-GRUPOS
    //Quitar el grupo a todas las categorias que pertenecen a el (menos las de transferencias).
    public boolean CATEGORIES_Grupo_asegurarse_sin_grupo(String id_grupo){
        String query="";
        try{
            //Obtener la base de datos para ESCRITURA.
            SQLiteDatabase bd=this.ABRIR_BD("ESCRITURA");
            // Each category becomes its own group with id '-' plus its _id, for example "abc"
            // becomes "-abc". Categories with this id prefix keep their group.
            query="UPDATE CATEGORIES SET cat_grupo_nombre='',cat_grupo_pertenece='-'||_id,"+Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE cat_grupo_pertenece=? AND _id NOT LIKE '666777888-%'";
            bd.execSQL(query,new Object[]{id_grupo});
            return true;
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_Grupo_asegurarse_sin_grupo");
            return  false;
        }
    }

    //Actualizar el nombre del grupo en todas las categorias que pertenecen a el.
    public boolean CATEGORIES_Grupo_actualizar_nombre(String id_grupo,String nombre_grupo_nuevo){
        String query="";
        try{
            //Abrir la base de datos para ESCRITURA.
            SQLiteDatabase bd=this.ABRIR_BD("ESCRITURA");
            // The new name is inlined after Control_cadena; only the group id is bound.
            query="UPDATE CATEGORIES SET cat_grupo_nombre='"+Mis_funciones.Control_cadena(nombre_grupo_nuevo)+"',"+ Mis_funciones.ANADIR_SYNC_MOD_LAST_MOD()+" WHERE cat_grupo_pertenece=?";
            bd.execSQL(query,new Object[]{id_grupo});
            return true;
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_Grupo_actualizar_nombre");
            return false;
        }
    }

    //Obtener las categorias pertenecientes a un grupo dado
    public Cursor CATEGORIES_Grupos_obtener_pertenecientes_al_grupo(String id_grupo){
        String query="";
        Cursor cursor=null;
        try{
            //Abrir la base de datos para LECTURA.
            SQLiteDatabase bd=this.ABRIR_BD("LECTURA");
            // Only categories with cat_tipo=0 are returned, ordered by tipo_categoria descending
            // and then by name.
            query="SELECT * FROM CATEGORIES WHERE cat_grupo_pertenece=? AND cat_tipo=0";
            query+=" ORDER BY tipo_categoria DESC,nombre_cat";
            cursor=bd.rawQuery(query,new String[]{id_grupo});
        }catch(Exception e){
            Mis_funciones.Enviar_error(e,TAG,"CATEGORIES_Grupos_obtener_pertenecientes_al_grupo");
        }
        return cursor;
    }
}
