package ccp.paquet;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Datos de partida de las pruebas de copias, servicio y widgets, con los métodos de DatabaseClass. */
class DatosGI {

	/** Cuenta local sin contraseña, visible en widgets, con sus categorías y formas de pago de defecto (como Comptes_Editar_Activity). */
	static String cuenta(Context ctx, String nombre) {
		DatabaseClass bd = new DatabaseClass(ctx);
		String[] f = new String[20];
		f[0] = nombre; f[1] = "-666ccp"; f[2] = "€"; f[3] = "dd/MM/yyyy"; f[4] = "2"; f[5] = "0"; f[6] = ""; f[7] = ""; f[8] = "0";
		f[10] = "1"; f[11] = "1"; f[12] = "0"; f[13] = "0"; f[14] = "DETRAS";
		String id = bd.COMPTES_insertarCompte(f);
		bd.DEFECTOS_Insercion_defecto(ctx, id, "TODO", null, "INCREMENTAL");
		bd.close();
		return id;
	}

	/** Id de una categoría de gasto de la cuenta. */
	static String categoria(Context ctx, String cuenta) {
		DatabaseClass bd = new DatabaseClass(ctx);
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery("SELECT _id FROM CATEGORIES WHERE id_cuenta=? AND cat_tipo=0 AND tipo_categoria=0", new String[]{cuenta});
		c.moveToFirst();
		String id = c.getString(0);
		c.close();
		bd.close();
		return id;
	}

	static String dia(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, dias);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	static int contar(Context ctx, String sql, String... args) {
		DatabaseClass bd = new DatabaseClass(ctx);
		Cursor c = bd.ABRIR_BD("LECTURA").rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		bd.close();
		return n;
	}
}
