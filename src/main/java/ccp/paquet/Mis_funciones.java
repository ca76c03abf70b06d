package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.telerik.widget.calendar.RadCalendarView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Funciones estáticas que usan todas las pantallas, el servicio, los widgets y DatabaseClass.
 */
public class Mis_funciones {

	static final String TAG = "MoneyMe_Mis_funciones";

	/** Errores que Registrar_error guarda en ERRORES por ejecución (ComptesActivity pone el contador a 0). */
	private static final int MAX_ERRORES_REGISTRADOS = 50;

	/** Categorías por fila en el selector de CATEGORIAS_Mostrar_listado_creadas_a_layout. */
	private static final int CATEGORIAS_POR_FILA = 4;

	private static final Random aleatorio = new Random();
	private static int contador_codigo = 0;

	//****************************************************
	//************  ERRORES  *****************************
	//****************************************************

	//Deja el error en el log y, si hay contexto, lo guarda en la tabla ERRORES (el servicio la sube)
	public static void Registrar_error(String tag, Exception e, String donde, Context ctx) {
		try {
			String descripcion = donde + (e != null ? " | " + e.toString() : "");
			Log.e(tag, descripcion, e);
			if (ctx != null && Variables_globales.ERRORES_ENVIADOS < MAX_ERRORES_REGISTRADOS) {
				Variables_globales.ERRORES_ENVIADOS++;
				DatabaseClass bd = new DatabaseClass(ctx);
				try {
					bd.ERRORES_Insertar(new String[]{tag, descripcion});
				} finally {
					bd.close();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Registrar_error " + ex.toString());
		}
	}

	//Errores de DatabaseClass: no tiene contexto, solo se dejan en el log
	public static void Enviar_error(Exception e, String tag, String donde) {
		try {
			Log.e(tag, donde + (e != null ? " | " + e.toString() : ""), e);
		} catch (Exception ex) {
			Log.e(TAG, "Enviar_error " + ex.toString());
		}
	}

	//Ofrece mandar por correo el error que dejó onUpgrade (modo "PREGUNTAR": el usuario elige la app o cancela)
	public static void Enviar_correo_error(Context ctx, String modo, String descripcion) {
		try {
			if (modo.equals("PREGUNTAR")) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@moneyapp.example"});
				email.putExtra(Intent.EXTRA_SUBJECT, Variables_globales.NOMBRE_PROGRAMA + " " + ctx.getString(R.string.MF_enviar_error_asunto));
				email.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.MF_enviar_error_texto) + "\n" + descripcion);
				Intent selector = Intent.createChooser(email, ctx.getString(R.string.MF_enviar_error_titulo));
				selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(selector);
			}
			//Solo se ofrece una vez
			Variables_globales.ENVIAR_ERRORES = false;
		} catch (Exception e) {
			Registrar_error(TAG, e, "Enviar_correo_error", ctx);
		}
	}

	//****************************************************
	//************  FECHAS  ******************************
	//****************************************************

	public static int Ano_actual() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	//Fecha y hora UTC para last_mod
	public static String FECHA_ACTUAL_UTC() {
		SimpleDateFormat formato_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		formato_utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formato_utc.format(Calendar.getInstance().getTime());
	}

	//Trozo de un UPDATE entre "SET x=?," y " WHERE"
	public static String ANADIR_SYNC_MOD_LAST_MOD() {
		return "sync_mod=0,last_mod='" + FECHA_ACTUAL_UTC() + "'";
	}

	/**
	 * Fecha en el formato de la cuenta. Se usa el Calendar si no es null; si no, el texto
	 * (yyyy-MM-dd o yyyy-MM-dd HH:mm:ss; si no se puede leer se devuelve tal cual).
	 * tipo: "FECHA"/"NORMAL"/"DIA" solo fecha, "TODO" fecha y hora. con_dia_semana antepone el día.
	 */
	public static String Formato_fecha_visual(Calendar calendario, String fecha, boolean con_dia_semana, String tipo) {
		try {
			Calendar cal = calendario;
			if (cal == null) {
				if (fecha == null || fecha.trim().equals("")) return "";
				cal = Calendar.getInstance();
				try {
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fecha.trim()));
				} catch (Exception e) {
					try {
						cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fecha.trim()));
					} catch (Exception e1) {
						return fecha;
					}
				}
			}
			String patron = Variables_globales.FORMATO_FECHA_VISUAL;
			if (tipo != null && tipo.equals("TODO")) patron = Variables_globales.FORMATO_FECHA_VISUAL_hora;
			String resultado = new SimpleDateFormat(patron, Locale.getDefault()).format(cal.getTime());
			if (con_dia_semana)
				resultado = new SimpleDateFormat("EEEE", Locale.getDefault()).format(cal.getTime()) + ", " + resultado;
			return resultado;
		} catch (Exception e) {
			Registrar_error(TAG, e, "Formato_fecha_visual fecha=" + fecha, null);
			return fecha == null ? "" : fecha;
		}
	}

	//Texto de un intervalo de fechas (yyyy-MM-dd); "" si falla
	public static String Fecha_formato_texto(String origen, Context ctx, String modo, String fecha_ini, String fecha_fin) {
		try {
			String ini = Formato_fecha_visual(null, fecha_ini, false, "FECHA");
			String fin = Formato_fecha_visual(null, fecha_fin, false, "FECHA");
			if (ini.equals(fin)) return ini;
			return ini + " - " + fin;
		} catch (Exception e) {
			Registrar_error(TAG, e, "Fecha_formato_texto origen=" + origen, ctx);
			return "";
		}
	}

	/**
	 * Valor inicial de de_notificados / cup_notificados "a,b,c,d" (aviso de 5 días, 2 días, 1 día,
	 * expirado). Los avisos cuyo momento ya ha pasado van a "1"; el actual queda en "0".
	 */
	public static String NOTIFICADOS_Devolver_segun_fecha(Calendar fecha_vencimiento) {
		try {
			//Días de calendario, como los cuenta el servicio (hoy a las 0:00 contra el día de vencimiento)
			Calendar ahora = Calendar.getInstance();
			Calendar vence = (Calendar) fecha_vencimiento.clone();
			for (Calendar c : new Calendar[]{ahora, vence}) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			if (ahora.getTimeInMillis() > vence.getTimeInMillis()) return "1,1,1,0";
			long dias = Math.round((vence.getTimeInMillis() - ahora.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
			if (dias == 0) return "1,1,1,0";
			if (dias == 1) return "1,1,0,0";
			if (dias == 2) return "1,0,0,0";
			return "0,0,0,0";
		} catch (Exception e) {
			Registrar_error(TAG, e, "NOTIFICADOS_Devolver_segun_fecha", null);
			return "0,0,0,0";
		}
	}

	//Nombre de fichero de backup "0-AAAA-MM-DD hh:mm:ss-AAAA-MM-DD hh_mm_ss.bck" -> fecha y hora visibles
	public static String Backups_mostrar_formato_visual(String nombre) {
		try {
			Matcher m = Pattern.compile("^\\d+-(\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2})-").matcher(nombre);
			if (m.find()) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(m.group(1)));
				return Formato_fecha_visual(cal, null, false, "TODO");
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "Backups_mostrar_formato_visual " + nombre, null);
		}
		return nombre;
	}

	//****************************************************
	//************  NUMEROS Y TEXTO  *********************
	//****************************************************

	public static double Redondear(double valor, int decimales) {
		if (Double.isNaN(valor) || Double.isInfinite(valor)) return valor;
		return new BigDecimal(Double.toString(valor)).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
	}

	//Texto con los decimales pedidos y el separador decimal del dispositivo (sin moneda)
	public static String Redondear_visual(double valor, int decimales) {
		if (Double.isNaN(valor) || Double.isInfinite(valor)) return Double.toString(valor);
		try {
			BigDecimal redondeado = new BigDecimal(Double.toString(valor)).setScale(decimales, RoundingMode.HALF_UP);
			if (redondeado.signum() == 0) redondeado = redondeado.abs();
			return redondeado.toPlainString().replace('.', OBTENER_separador_decimal().charAt(0));
		} catch (Exception e) {
			Registrar_error(TAG, e, "Redondear_visual valor=" + valor, null);
			return Double.toString(valor);
		}
	}

	public static String OBTENER_separador_decimal() {
		return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	}

	//Limpia el importe escrito: solo cifras y un separador decimal (el último que se escribió)
	public static String CONTROLES_IMPORTE(String importe) {
		try {
			if (importe == null) return "";
			StringBuilder limpio = new StringBuilder();
			for (char c : importe.trim().toCharArray()) {
				if (Character.isDigit(c) || c == ',' || c == '.') limpio.append(c);
			}
			String texto = limpio.toString();
			int ultimo = Math.max(texto.lastIndexOf(','), texto.lastIndexOf('.'));
			if (ultimo < 0) return texto;
			String entera = texto.substring(0, ultimo).replace(",", "").replace(".", "");
			String decimales = texto.substring(ultimo + 1);
			if (entera.equals("") && decimales.equals("")) return "";
			if (entera.equals("")) entera = "0";
			if (decimales.equals("")) return entera;
			return entera + texto.charAt(ultimo) + decimales;
		} catch (Exception e) {
			Registrar_error(TAG, e, "CONTROLES_IMPORTE " + importe, null);
			return importe;
		}
	}

	//Para texto que va entre comillas simples en SQL
	public static String Control_cadena(String cadena) {
		if (cadena == null) return "";
		return cadena.replace("'", "''");
	}

	/**
	 * " AND (col='a' OR col='b')" para una lista de ids separada por comas. "" y "-1" (todas) no
	 * filtran; "-" (grupo vacío) no coincide con nada. Sin "?".
	 */
	public static String FILTRO_Aplicar_filtro_categorias(String ids, String columna) {
		if (ids == null || ids.trim().equals("") || ids.trim().equals("-1")) return "";
		String filtro = "";
		String[] lista = ids.split(",");
		for (int i = 0; i < lista.length; i++) {
			String id = lista[i].trim();
			if (id.equals("")) continue;
			if (!filtro.equals("")) filtro += " OR ";
			filtro += columna + "='" + Control_cadena(id) + "'";
		}
		if (filtro.equals("")) return "";
		return " AND (" + filtro + ")";
	}

	//Nombres (separados por comas) de las categorías o cuentas de un filtro
	public static String CONVERTIR_Cadena_en_nombres(String tipo, String ids, DatabaseClass bd, Context ctx) {
		String nombres = "";
		try {
			String[] lista = ids.split(",");
			for (int i = 0; i < lista.length; i++) {
				String id = lista[i].trim();
				if (id.equals("")) continue;
				String nombre = "";
				if (tipo.equals("CATEGORIAS")) {
					nombre = bd.CATEGORIES_Obtenir_nom(id);
				} else if (tipo.equals("CUENTAS")) {
					Cursor cursor = bd.COMPTES_Obtenir_dades(id);
					if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
						nombre = cursor.getString(cursor.getColumnIndex("nombre"));
					if (cursor != null) cursor.close();
				}
				if (nombre == null || nombre.equals("") || nombre.equals("-1")) continue;
				if (nombres.equals("")) nombres = nombre;
				else nombres = nombres + ", " + nombre;
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "CONVERTIR_Cadena_en_nombres tipo=" + tipo, ctx);
		}
		return nombres;
	}

	//Nuevo _id único (al menos 10 caracteres): milisegundos + contador + 4 letras al azar
	public static synchronized String GENERAR_CODIGO() {
		contador_codigo = (contador_codigo + 1) % 1000;
		StringBuilder codigo = new StringBuilder();
		codigo.append(System.currentTimeMillis());
		codigo.append(String.format(Locale.US, "%03d", contador_codigo));
		for (int i = 0; i < 4; i++) codigo.append((char) ('a' + aleatorio.nextInt(26)));
		return codigo.toString();
	}

	//Hash MD5 en hexadecimal (minúsculas)
	public static String MD5(String texto) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(texto.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) hex.append(String.format(Locale.US, "%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			Registrar_error(TAG, e, "MD5", null);
			return "";
		}
	}

	//****************************************************
	//************  FICHEROS Y DIRECTORIOS  **************
	//****************************************************

	//Los procesos que arrancan desde un widget no pasan por ComptesActivity: pone las raíces si faltan
	private static void Asegurar_directorios_raiz(Context ctx) {
		if (Variables_globales.DIRECTORIO_ENVIRONMENT_DADO.equals(""))
			Variables_globales.DIRECTORIO_ENVIRONMENT_DADO = Environment.getExternalStorageDirectory().getPath();
		if (Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO.equals(""))
			Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = ctx.getFilesDir().getPath();
	}

	public static String GetFileExtension(String ruta) {
		if (ruta == null) return "";
		int punto = ruta.lastIndexOf('.');
		if (punto < 0 || punto < ruta.lastIndexOf('/')) return "";
		return ruta.substring(punto + 1);
	}

	//Devuelve "CORRECTO", "ERROR" o "NO EXISTE"
	public static String Copiar_fitxer(String origen, String destino, Context ctx) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File fichero_origen = new File(origen);
			if (!fichero_origen.exists()) return "NO EXISTE";
			File fichero_destino = new File(destino);
			if (fichero_destino.getParentFile() != null) fichero_destino.getParentFile().mkdirs();
			in = new FileInputStream(fichero_origen);
			out = new FileOutputStream(fichero_destino);
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) > 0) out.write(buffer, 0, leidos);
			return "CORRECTO";
		} catch (Exception e) {
			Registrar_error(TAG, e, "Copiar_fitxer " + origen + " -> " + destino, ctx);
			return "ERROR";
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
	}

	//Borra el directorio y todo su contenido
	public static void Eliminar_directorio(File directorio) {
		try {
			if (directorio == null || !directorio.exists()) return;
			File[] hijos = directorio.listFiles();
			if (hijos != null) {
				for (int i = 0; i < hijos.length; i++) {
					if (hijos[i].isDirectory()) Eliminar_directorio(hijos[i]);
					else hijos[i].delete();
				}
			}
			directorio.delete();
		} catch (Exception e) {
			Registrar_error(TAG, e, "Eliminar_directorio", null);
		}
	}

	//Vacía el directorio temporal de adjuntos y quita las filas temporales (id_item -1) de ese tipo
	public static void Eliminar_directorio_temporal(Context ctx, String id_cuenta, String tipo) {
		DatabaseClass bd = null;
		try {
			Asegurar_directorios_raiz(ctx);
			String[] raices = new String[]{Variables_globales.DIRECTORIO_ENVIRONMENT_DADO, Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO};
			for (int r = 0; r < raices.length; r++) {
				File[] hijos = new File(raices[r] + Variables_globales.DIRECTORIO_FILES_TEMP).listFiles();
				if (hijos == null) continue;
				for (int i = 0; i < hijos.length; i++) {
					if (hijos[i].isDirectory()) Eliminar_directorio(hijos[i]);
					else hijos[i].delete();
				}
			}
			bd = new DatabaseClass(ctx);
			bd.FICHEROS_Eliminar_ficheros(id_cuenta, tipo, "-1", "");
		} catch (Exception e) {
			Registrar_error(TAG, e, "Eliminar_directorio_temporal tipo=" + tipo, ctx);
		}
		if (bd != null) bd.close();
	}

	//Borra las filas de FICHEROS del elemento y sus ficheros
	public static void Eliminar_sus_ficheros(String id_item, Context ctx) {
		DatabaseClass bd = null;
		try {
			Asegurar_directorios_raiz(ctx);
			String id_cuenta = ctx.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE).getString("id_cuenta", "");
			bd = new DatabaseClass(ctx);
			bd.FICHEROS_Eliminar_ficheros(id_cuenta, "", id_item, "");
		} catch (Exception e) {
			Registrar_error(TAG, e, "Eliminar_sus_ficheros id=" + id_item, ctx);
		}
		if (bd != null) bd.close();
	}

	//Crea y devuelve el directorio de adjuntos (sin la última barra); "" si no se puede
	public static String Generar_directorio_adjuntos(String tipo, Context ctx) {
		try {
			Asegurar_directorios_raiz(ctx);
			String ruta = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO;
			if (tipo.equals("TEMP")) ruta += Variables_globales.DIRECTORIO_FILES_TEMP;
			else ruta += Variables_globales.DIRECTORIO_FILES;
			File directorio = new File(ruta);
			directorio.mkdirs();
			if (!directorio.isDirectory()) return "";
			if (ruta.endsWith("/")) ruta = ruta.substring(0, ruta.length() - 1);
			return ruta;
		} catch (Exception e) {
			Registrar_error(TAG, e, "Generar_directorio_adjuntos tipo=" + tipo, ctx);
			return "";
		}
	}

	//Copia el fichero a los adjuntos con el nombre dado; devuelve la ruta completa ("" si falla)
	public static String GUARDAR_FOTO_en_sd(String nombre_destino, String ruta_origen, Context ctx) {
		try {
			Asegurar_directorios_raiz(ctx);
			File destino = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_FILES + nombre_destino);
			if (Copiar_fitxer(ruta_origen, destino.getAbsolutePath(), ctx).equals("CORRECTO"))
				return destino.getAbsolutePath();
		} catch (Exception e) {
			Registrar_error(TAG, e, "GUARDAR_FOTO_en_sd " + nombre_destino, ctx);
		}
		return "";
	}

	//Abre el fichero con una app externa; false si ninguna lo abre
	public static boolean ABRIR_Fichero(Context ctx, String ruta) {
		try {
			File fichero = new File(ruta);
			if (!fichero.exists()) return false;
			String tipo_mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(GetFileExtension(ruta).toLowerCase(Locale.US));
			if (tipo_mime == null) tipo_mime = "*/*";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fichero), tipo_mime);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent.resolveActivity(ctx.getPackageManager()) == null) return false;
			ctx.startActivity(intent);
			return true;
		} catch (Exception e) {
			Registrar_error(TAG, e, "ABRIR_Fichero " + ruta, ctx);
			return false;
		}
	}

	/**
	 * Copia byte a byte de moneyccp.db a <raíz> + DIRECTORIO_BACKUP + "0-AAAA-MM-DD hh:mm:ss-AAAA-MM-DD hh_mm_ss.bck"
	 * (almacenamiento externo y, si falla, el de la app) y fila en FICHEROS de tipo 42 por subir.
	 * manual: avisa al usuario de dónde ha quedado la copia.
	 */
	public static boolean Crear_backup_en_sd(Context ctx, boolean manual) {
		DatabaseClass bd = null;
		try {
			Asegurar_directorios_raiz(ctx);
			bd = new DatabaseClass(ctx);
			//Pasa al fichero lo que pueda quedar en el WAL, para que la copia esté completa
			Cursor checkpoint = bd.ABRIR_BD("ESCRITURA").rawQuery("PRAGMA wal_checkpoint(FULL)", null);
			if (checkpoint != null) {
				checkpoint.moveToFirst();
				checkpoint.close();
			}
			File origen = ctx.getDatabasePath("moneyccp.db");
			if (!origen.exists()) {
				bd.close();
				return false;
			}
			Calendar ahora = Calendar.getInstance();
			String nombre = "0-" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ahora.getTime())
					+ "-" + new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.US).format(ahora.getTime()) + ".bck";
			File destino = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_BACKUP + nombre);
			String resultado = Copiar_fitxer(origen.getPath(), destino.getPath(), ctx);
			if (!resultado.equals("CORRECTO")) {
				destino = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_BACKUP + nombre);
				resultado = Copiar_fitxer(origen.getPath(), destino.getPath(), ctx);
			}
			if (!resultado.equals("CORRECTO")) {
				bd.close();
				return false;
			}
			String[] datos = new String[20];
			datos[0] = "42";
			datos[1] = nombre;
			datos[2] = Long.toString(destino.length());
			datos[3] = "0";
			datos[4] = "";
			datos[6] = "bck";
			bd.Ficheros_Insercion("", datos);
			bd.close();
			if (manual)
				Toast.makeText(ctx, ctx.getString(R.string.MF_backup_guardado_en) + " " + destino.getParent(), Toast.LENGTH_LONG).show();
			return true;
		} catch (Exception e) {
			Registrar_error(TAG, e, "Crear_backup_en_sd", ctx);
			if (bd != null) bd.close();
			return false;
		}
	}

	//****************************************************
	//************  ESTADO Y OPCIONES  *******************
	//****************************************************

	//Último uso (el servicio no trabaja si hace menos de 3 minutos)
	public static void NOTIFICAR_SE_ESTA_USANDO(Context ctx, DatabaseClass bd) {
		try {
			String[] datos = new String[20];
			datos[0] = "ULT_USO";
			datos[5] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
			bd.OPCIONS_Insercion(datos, true, ctx);
		} catch (Exception e) {
			Registrar_error(TAG, e, "NOTIFICAR_SE_ESTA_USANDO", ctx);
		}
	}

	//Marca que hay cambios: el servicio hará la copia y el menú se recargará
	public static void Notificar_ha_habido_cambios(Context ctx) {
		DatabaseClass bd = null;
		try {
			bd = new DatabaseClass(ctx);
			String[] datos = new String[20];
			datos[0] = "ULT_INSERCION";
			datos[1] = "POR_HACER";
			datos[5] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
			bd.OPCIONS_Insercion(datos, true, ctx);
			Variables_globales.menu_cuenta_new_actualizar = true;
		} catch (Exception e) {
			Registrar_error(TAG, e, "Notificar_ha_habido_cambios", ctx);
		}
		if (bd != null) bd.close();
	}

	//Contador de arranques (OPCIONS VECES_ARRANCADO, op_dato1_real)
	public static void VECES_Arrancado_aumentar(Context ctx, DatabaseClass bd) {
		try {
			double veces = 0;
			String guardado = bd.OPCIONS_obtener_campo("VECES_ARRANCADO", "", "op_dato1_real", "VECES_Arrancado_aumentar");
			if (guardado != null && !guardado.equals("")) veces = Double.parseDouble(guardado);
			String[] datos = new String[20];
			datos[0] = "VECES_ARRANCADO";
			datos[2] = Long.toString((long) veces + 1);
			bd.OPCIONS_Insercion(datos, true, ctx);
		} catch (Exception e) {
			Registrar_error(TAG, e, "VECES_Arrancado_aumentar", ctx);
		}
	}

	/**
	 * No concede nada: solo baja IS_PREMIUM si lo guardado en DATOS_COMPTES (Compras_integradas)
	 * dice que no hay licencia. Nunca lo pone a true.
	 */
	public static void CHECK_Si_deberia_ser_premium(Activity actividad, Context ctx, DatabaseClass bd) {
		try {
			SharedPreferences settings = ctx.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);
			if (settings.contains("IS_PREMIUM") && !settings.getBoolean("IS_PREMIUM", false)) {
				Variables_globales.IS_PREMIUM = false;
				Variables_globales.MOSTRAR_ANUNCIOS = true;
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "CHECK_Si_deberia_ser_premium", ctx);
		}
	}

	//Datos de la cuenta escogida (fila de COMPTES) en las globales y en DATOS_COMPTES
	public static void RELLENAR_Variables_globales(Cursor cursor, Context ctx) {
		try {
			Variables_globales.CANTIDAD_DECIMALES = cursor.getInt(cursor.getColumnIndex("compt_cant_decimales"));
			Variables_globales.DIA_MES_START = cursor.getInt(cursor.getColumnIndex("compt_dia_mes_start"));
			String formato_fecha = cursor.getString(cursor.getColumnIndex("formato_fecha"));
			if (formato_fecha == null || formato_fecha.equals("")) formato_fecha = "yyyy/MM/dd";
			Variables_globales.FORMATO_FECHA_VISUAL = formato_fecha;
			Variables_globales.FORMATO_FECHA_VISUAL_hora = formato_fecha + " HH:mm:ss";

			String posicion_moneda = cursor.getString(cursor.getColumnIndex("posicion_moneda"));
			SharedPreferences.Editor editor = ctx.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE).edit();
			editor.putString("id_cuenta", cursor.getString(cursor.getColumnIndex("_id")));
			editor.putString("nombre_cuenta", cursor.getString(cursor.getColumnIndex("nombre")));
			editor.putString("moneda", cursor.getString(cursor.getColumnIndex("moneda")));
			if (posicion_moneda != null && posicion_moneda.equals("1")) editor.putString("pos_moneda", "DELANTE");
			else editor.putString("pos_moneda", "DETRAS");
			editor.commit();
		} catch (Exception e) {
			Registrar_error(TAG, e, "RELLENAR_Variables_globales", ctx);
		}
	}

	//Identificador estable del dispositivo: ANDROID_ID o, si no hay, un UUID guardado
	public static String generateDeviceId(Context ctx) {
		try {
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id != null && !id.equals("")) return id;
			SharedPreferences settings = ctx.getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);
			id = settings.getString("ID_DISPOSITIVO", "");
			if (id.equals("")) {
				id = UUID.randomUUID().toString();
				settings.edit().putString("ID_DISPOSITIVO", id).commit();
			}
			return id;
		} catch (Exception e) {
			Registrar_error(TAG, e, "generateDeviceId", ctx);
			return "";
		}
	}

	//****************************************************
	//************  PANTALLAS Y APARIENCIA  **************
	//****************************************************

	/**
	 * setTheme según OPCIONS TEMA_ANDROID (antes de setContentView). Devuelve "<id del estilo>;<NOMBRE>".
	 * Deja en las globales los colores y el tamaño de letra por defecto del tema.
	 */
	public static String APLICAR_TEMA_ANDROID(DatabaseClass bd, Activity actividad) {
		String nombre = "";
		try {
			nombre = bd.OPCIONS_obtener_campo("TEMA_ANDROID", "", "op_dato1_str", "APLICAR_TEMA_ANDROID");
		} catch (Exception e) {
			Registrar_error(TAG, e, "APLICAR_TEMA_ANDROID leer", actividad);
		}
		int estilo;
		if (nombre == null) nombre = "";
		if (nombre.equals("WALL_1_HOLO_LIGHT")) estilo = R.style.WALL_1_HOLO_LIGHT_CCP_GRAN;
		else if (nombre.equals("WALL_2_HOLO_LIGHT")) estilo = R.style.WALL_2_HOLO_LIGHT_CCP_GRAN;
		else if (nombre.equals("WALL_3_HOLO_LIGHT")) estilo = R.style.WALL_3_HOLO_LIGHT_CCP_GRAN;
		else if (nombre.equals("WALL_4_HOLO_LIGHT")) estilo = R.style.WALL_4_HOLO_LIGHT_CCP_GRAN;
		else if (nombre.equals("HOLO")) estilo = R.style.HOLO_CCP_GRAN;
		else if (nombre.equals("HOLO_LIGHT")) estilo = R.style.HOLO_LIGHT_CCP_GRAN;
		else if (nombre.equals("HOLO_LILA")) estilo = R.style.HOLO_LILA_CCP_GRAN;
		else if (nombre.equals("HOLO_BLAU")) estilo = R.style.HOLO_BLAU_CCP_GRAN;
		else if (nombre.equals("HOLO_GROC")) estilo = R.style.HOLO_GROC_CCP_GRAN;
		else if (nombre.equals("BLACK")) estilo = R.style.BLACK_CCP_GRAN;
		else if (nombre.equals("LIGHT")) estilo = R.style.LIGHT_CCP_GRAN;
		else if (android.os.Build.VERSION.SDK_INT >= 11) {
			nombre = "HOLO_LIGHT";
			estilo = R.style.HOLO_LIGHT_CCP_GRAN;
		} else {
			nombre = "LIGHT";
			estilo = R.style.LIGHT_CCP_GRAN;
		}
		try {
			actividad.setTheme(estilo);
			TypedArray atributos = actividad.getTheme().obtainStyledAttributes(
					new int[]{android.R.attr.textColorPrimary, android.R.attr.colorBackground});
			Variables_globales.color_letra_defecto = atributos.getColor(0, 0xFF000000);
			Variables_globales.background_fondo_defecto = atributos.getColor(1, 0xFFFFFFFF);
			atributos.recycle();
			Variables_globales.tamano_letra_defecto = 16;
		} catch (Exception e) {
			Registrar_error(TAG, e, "APLICAR_TEMA_ANDROID " + nombre, actividad);
		}
		return Integer.toString(estilo) + ";" + nombre;
	}

	//Letra del programa según OPCIONS FUENTE_ANDROID (sin elegir se deja la del sistema)
	public static void APLICAR_FUENTE_PROGRAMA(DatabaseClass bd, Context ctx) {
		try {
			String fuente = bd.OPCIONS_obtener_campo("FUENTE_ANDROID", "", "op_dato1_str", "APLICAR_FUENTE_PROGRAMA");
			String fichero;
			if (fuente == null || fuente.equals("")) return;
			else if (fuente.equals("SANS")) fichero = Font.lletra_petita_defecte;
			else if (fuente.equals("ALBA")) fichero = Font.lletra_alba;
			else if (fuente.equals("ARIAL")) fichero = Font.lletra_arial;
			else if (fuente.equals("VERDANA")) fichero = Font.lletra_verdana;
			else if (fuente.equals("ROBOTO")) fichero = Font.lletra_roboto;
			else if (fuente.equals("SOOS")) fichero = Font.lletra_doctor_soos;
			else if (fuente.equals("MONOF")) fichero = Font.lletra_monof;
			else if (fuente.equals("FOLKS")) fichero = Font.lletra_folks;
			else if (fuente.equals("JANDA")) fichero = Font.lletra_janda;
			else return;
			Font.setDefaultFont(ctx, "DEFAULT", fichero);
			Font.setDefaultFont(ctx, "SANS_SERIF", fichero);
		} catch (Exception e) {
			Registrar_error(TAG, e, "APLICAR_FUENTE_PROGRAMA", ctx);
		}
	}

	/**
	 * Con contraseña maestra (OPCIONS MASTER_PASSWORD) y más de INACTIVIDAD_MAXIMA minutos desde
	 * fecha_activo (o sin fecha), abre Master_password y devuelve false. Si no, true.
	 */
	public static boolean ACTIVITY_COMPROBAR_ACTIVIDAD(Context ctx, Activity actividad) {
		DatabaseClass bd = null;
		try {
			bd = new DatabaseClass(ctx);
			String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str", "ACTIVITY_COMPROBAR_ACTIVIDAD");
			bd.close();
			bd = null;
			if (master_password == null || master_password.equals("")) return true;

			boolean inactivo = true;
			if (Variables_globales.fecha_activo != null) {
				long minutos = (Calendar.getInstance().getTimeInMillis() - Variables_globales.fecha_activo.getTimeInMillis()) / (60 * 1000);
				inactivo = minutos >= Variables_globales.INACTIVIDAD_MAXIMA;
			}
			if (!inactivo) return true;

			Intent intent = new Intent(actividad, Master_password.class);
			actividad.startActivity(intent);
			return false;
		} catch (Exception e) {
			Registrar_error(TAG, e, "ACTIVITY_COMPROBAR_ACTIVIDAD", ctx);
			if (bd != null) bd.close();
			return true;
		}
	}

	//Vuelve al menú de la cuenta según OPCIONS MENU_ESTILO (ctx es el de la aplicación)
	public static void VOLVER_MENU_PRINCIPAL(String id_cuenta, Context ctx, DatabaseClass bd) {
		try {
			String menu_escogido = bd.OPCIONS_obtener_campo("MENU_ESTILO", id_cuenta, "op_dato1_str", "VOLVER_MENU_PRINCIPAL");
			Intent intent;
			if (menu_escogido == null || menu_escogido.equals("") || menu_escogido.equals("MENU_ESTADISTICAS"))
				intent = new Intent(ctx, Menu_cuenta_new.class);
			else
				intent = new Intent(ctx, Menu_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Registrar_error(TAG, e, "VOLVER_MENU_PRINCIPAL", ctx);
		}
	}

	//Añadir gasto/ingreso: solo si la cuenta tiene categorías
	public static void CLICK_BOTON_ANADIR_GASTO(Context ctx, DatabaseClass bd) {
		try {
			if (bd.CATEGORIES_cantidadFilas(ctx) > 0) {
				Intent intent = new Intent(ctx, Moviments_anadir.class);
				ctx.startActivity(intent);
			} else {
				Toast.makeText(ctx, R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "CLICK_BOTON_ANADIR_GASTO", ctx);
		}
	}

	public static void CLICK_BOTON_ANADIR_DEUDA(Context ctx) {
		try {
			Intent intent = new Intent(ctx, Deudas_editar.class);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Registrar_error(TAG, e, "CLICK_BOTON_ANADIR_DEUDA", ctx);
		}
	}

	//Avisos: "ES_NECESARIO_INTERNET" o "USUARIO_YA_EXISTENTE", como "TOAST" o "DIALOG"
	public static void ALERTAR_CON_MENSAJE(Context ctx, String mensaje, String modo) {
		try {
			String texto;
			if (mensaje.equals("USUARIO_YA_EXISTENTE")) texto = ctx.getString(R.string.MF_usuario_ya_existente);
			else texto = ctx.getString(R.string.Login_screen_es_necesario_internet);
			Avisar(ctx, texto, modo.equals("DIALOG"));
		} catch (Exception e) {
			Registrar_error(TAG, e, "ALERTAR_CON_MENSAJE " + mensaje, ctx);
		}
	}

	//Mensaje para un fallo de login o de creación de usuario, como "ALERTDIALOG" o "TOAST"
	public static void Login_mostrar_fallo_conexion(String codigo, Context ctx, String modo) {
		try {
			String texto;
			if (codigo != null && codigo.equals("PASSWORD_INCORRECTO"))
				texto = ctx.getString(R.string.Login_screen_pwd_email_incorrecto);
			else if (codigo != null && codigo.equals("USUARIO_YA_EXISTE"))
				texto = ctx.getString(R.string.MF_usuario_ya_existente);
			else if (codigo == null || codigo.equals("") || codigo.equals("ERROR"))
				texto = ctx.getString(R.string.MF_error_conexion_servidor);
			else
				texto = ctx.getString(R.string.MF_error_conexion_servidor) + " (" + codigo + ")";
			Avisar(ctx, texto, modo.equals("ALERTDIALOG"));
		} catch (Exception e) {
			Registrar_error(TAG, e, "Login_mostrar_fallo_conexion " + codigo, ctx);
		}
	}

	private static void Avisar(Context ctx, String texto, boolean como_dialogo) {
		if (como_dialogo)
			new AlertDialog.Builder(ctx).setMessage(texto).setPositiveButton(android.R.string.ok, null).show();
		else
			Toast.makeText(ctx, texto, Toast.LENGTH_LONG).show();
	}

	//Libera fondos y vistas hijas en onDestroy
	public static void unbindDrawables(View vista) {
		try {
			if (vista == null) return;
			if (vista.getBackground() != null) vista.getBackground().setCallback(null);
			if (vista instanceof ViewGroup && !(vista instanceof AdapterView)) {
				ViewGroup grupo = (ViewGroup) vista;
				for (int i = 0; i < grupo.getChildCount(); i++) unbindDrawables(grupo.getChildAt(i));
				grupo.removeAllViews();
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "unbindDrawables", null);
		}
	}

	public static int getHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	//****************************************************
	//************  WIDGETS, ALARMA Y RED  ***************
	//****************************************************

	//Refresca los widgets del tipo dado ("COMPTES", "DEUDAS", "PRESUPUESTOS", "LISTA_COMPRAS"; "OBJETIVOS" no tiene)
	public static void ACTUALIZAR_Widgets(Context ctx, String tipo) {
		try {
			if (tipo.equals("COMPTES")) {
				Enviar_actualizacion_widget(ctx, Widget_anadir_ingr_gast_1x1.class, Widget_anadir_ingr_gast_1x1.WIDGET_INGR_GAST_KEY);
				Enviar_actualizacion_widget(ctx, Widget_anadir_ingr_gast.class, Widget_anadir_ingr_gast.WIDGET_INGR_GAST_KEY);
			} else if (tipo.equals("DEUDAS")) {
				Enviar_actualizacion_widget(ctx, Widget_deudas_existentes.class, Widget_deudas_existentes.WIDGET_ID_KEY);
			} else if (tipo.equals("PRESUPUESTOS")) {
				Enviar_actualizacion_widget(ctx, Widget_presupuestos.class, Widget_presupuestos.WIDGET_ID_KEY);
			} else if (tipo.equals("LISTA_COMPRAS")) {
				Enviar_actualizacion_widget(ctx, Widget_lista_compras.class, Widget_lista_compras.WIDGET_ID_KEY);
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "ACTUALIZAR_Widgets tipo=" + tipo, ctx);
		}
	}

	//Como en DatabaseClass: APPWIDGET_UPDATE con los ids bajo la clave propia del proveedor
	private static void Enviar_actualizacion_widget(Context ctx, Class<?> proveedor, String clave) {
		int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, proveedor));
		if (ids == null || ids.length == 0) return;
		Intent intent = new Intent(ctx, proveedor);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(clave, ids);
		ctx.sendBroadcast(intent);
	}

	//¿Existe ya la alarma periódica del servicio?
	public static boolean alarmIsSet(Context ctx) {
		try {
			Intent intent = new Intent("ARRANCA_SERVICIO_" + ctx.getPackageName());
			return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
		} catch (Exception e) {
			Registrar_error(TAG, e, "alarmIsSet", ctx);
			return false;
		}
	}

	public static boolean haveNetworkConnection(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			Registrar_error(TAG, e, "haveNetworkConnection", ctx);
			return false;
		}
	}

	public static boolean haveWifiConnectionActivated(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			Registrar_error(TAG, e, "haveWifiConnectionActivated", ctx);
			return false;
		}
	}

	//****************************************************
	//************  LISTAS, SPINNERS Y CATEGORIAS  *******
	//****************************************************

	//Spinner con las categorías de la cuenta (sin grupos ni bajas); selecciona id_seleccionado ("0": la primera)
	public static void Rellenar_spinner_categoria(Context ctx, String id_seleccionado, Spinner spinner, Cursor cursor, String id_cuenta, DatabaseClass bd) {
		try {
			Cursor categorias = bd.CATEGORIES_obtener_todas("CATEGORIES", id_cuenta, "POR_NOMBRE", false, "");
			Rellenar_spinner_cursor(ctx, spinner, categorias, "nombre_cat");
			Seleccionar_en_spinner(spinner, categorias, id_seleccionado, null);
		} catch (Exception e) {
			Registrar_error(TAG, e, "Rellenar_spinner_categoria", ctx);
		}
	}

	//Spinner con las formas de pago de la cuenta; selecciona id_seleccionado ("" o "0": la de por defecto)
	public static void Rellenar_spinner_forma_de_pago(Context ctx, String id_seleccionado, Spinner spinner, Cursor cursor, String id_cuenta, DatabaseClass bd) {
		try {
			Cursor formas = bd.FORMA_DE_PAGO_obtener_todas(id_cuenta, "NOMBRE");
			Rellenar_spinner_cursor(ctx, spinner, formas, "fp_nombre");
			Seleccionar_en_spinner(spinner, formas, id_seleccionado, "fp_defecto");
		} catch (Exception e) {
			Registrar_error(TAG, e, "Rellenar_spinner_forma_de_pago", ctx);
		}
	}

	private static void Rellenar_spinner_cursor(Context ctx, Spinner spinner, Cursor datos, String columna) {
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(ctx, R.layout.spinner_ingr_gast_layout, datos,
				new String[]{columna}, new int[]{R.id.Spinner_ingr_gast_textView});
		spinner.setAdapter(adapter);
	}

	//Posición del _id pedido; si no está (o es "", "0"), la fila con columna_defecto=1 o la primera
	private static void Seleccionar_en_spinner(Spinner spinner, Cursor datos, String id_seleccionado, String columna_defecto) {
		if (datos == null || !datos.moveToFirst()) return;
		int posicion = -1;
		int defecto = 0;
		do {
			if (datos.getString(datos.getColumnIndex("_id")).equals(id_seleccionado)) {
				posicion = datos.getPosition();
				break;
			}
			if (columna_defecto != null && datos.getInt(datos.getColumnIndex(columna_defecto)) == 1) defecto = datos.getPosition();
		} while (datos.moveToNext());
		if (posicion < 0) posicion = defecto;
		datos.moveToPosition(posicion);
		spinner.setSelection(posicion);
	}

	//Dos opciones: 0 gasto, 1 ingreso
	public static void Rellenar_spinner_gastos_ingr(Context ctx, Spinner spinner, LayoutInflater inflater) {
		try {
			String[] opciones = new String[]{ctx.getString(R.string.Categorias_anadir_spinner_GASTOS), ctx.getString(R.string.Categorias_anadir_spinner_INGRESOS)};
			spinner.setAdapter(new ArrayAdapter<String>(ctx, R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView, opciones));
		} catch (Exception e) {
			Registrar_error(TAG, e, "Rellenar_spinner_gastos_ingr", ctx);
		}
	}

	//Icono (icono_default si no hay) y nombre de la categoría, añadidos al layout
	public static void CATEGORIAS_Mostrar_icono_maco_a_layout(DatabaseClass bd, String package_name, LayoutInflater inflater, LinearLayout layout, String id_categoria, String texto_1, String texto_2, boolean opcion, Context ctx) {
		try {
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.categorias_visual_layout, layout, false);
			((ImageView) item.findViewById(R.id.Categories_visual_layout_colIcono)).setImageResource(Icono_drawable(ctx, package_name, bd.CATEGORIES_Obtenir_nom_icono(id_categoria)));
			((TextView) item.findViewById(R.id.Categories_visual_layout_colNombre)).setText(bd.CATEGORIES_Obtenir_nom(id_categoria));
			((TextView) item.findViewById(R.id.Categories_visual_layout_colId)).setText(id_categoria);
			layout.addView(item);
		} catch (Exception e) {
			Registrar_error(TAG, e, "CATEGORIAS_Mostrar_icono_maco_a_layout id=" + id_categoria, ctx);
		}
	}

	private static int Icono_drawable(Context ctx, String package_name, String nombre) {
		int id = 0;
		if (nombre != null && !nombre.equals("")) id = ctx.getResources().getIdentifier(nombre, "drawable", package_name);
		if (id == 0) id = ctx.getResources().getIdentifier("icono_default", "drawable", package_name);
		return id;
	}

	/**
	 * Selector de categorías: vacía el layout y añade filas (LinearLayout con id 96) de categorías
	 * de la cuenta, en el orden pedido y filtradas por nombre. La seleccionada va marcada.
	 */
	public static void CATEGORIAS_Mostrar_listado_creadas_a_layout(DatabaseClass bd, String package_name, LayoutInflater inflater, LinearLayout layout, String id_categoria_sel, String id_cuenta, String orden, String filtro, Context ctx) {
		Cursor cursor = null;
		try {
			layout.removeAllViews();
			cursor = bd.CATEGORIES_obtener_todas("CATEGORIES", id_cuenta, orden, false, filtro);
			LinearLayout fila = null;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					if (fila == null || fila.getChildCount() == CATEGORIAS_POR_FILA) {
						fila = new LinearLayout(ctx);
						fila.setId(96);
						fila.setOrientation(LinearLayout.HORIZONTAL);
						layout.addView(fila);
					}
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					LinearLayout item = (LinearLayout) inflater.inflate(R.layout.categorias_visual_layout, fila, false);
					((ImageView) item.findViewById(R.id.Categories_visual_layout_colIcono)).setImageResource(Icono_drawable(ctx, package_name, cursor.getString(cursor.getColumnIndex("icono_cat"))));
					((TextView) item.findViewById(R.id.Categories_visual_layout_colNombre)).setText(cursor.getString(cursor.getColumnIndex("nombre_cat")));
					((TextView) item.findViewById(R.id.Categories_visual_layout_colId)).setText(id);
					if (id.equals(id_categoria_sel)) item.setBackgroundResource(R.drawable.border_4_sel);
					fila.addView(item);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "CATEGORIAS_Mostrar_listado_creadas_a_layout", ctx);
		}
		if (cursor != null) cursor.close();
	}

	//Lista de los valores más usados del tipo (CAMPOS_AUXILIARES); el elegido pasa al EditText
	public static void HISTORIAL_Mostrar(DatabaseClass bd, String tipo, String id_cuenta, Context ctx, final EditText edit) {
		try {
			final List<String> valores = new ArrayList<String>();
			Cursor cursor = bd.CAMPOS_AUXILIARES_Mas_usados(id_cuenta, "", tipo);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String valor = cursor.getString(0);
					if (valor != null && !valores.contains(valor)) valores.add(valor);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
			if (valores.size() == 0) {
				Toast.makeText(ctx, R.string.MAS_USADOS_Sin_historial, Toast.LENGTH_LONG).show();
				return;
			}
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.GENERAL_Mas_usados)
					.setItems(valores.toArray(new CharSequence[valores.size()]), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							edit.setText(valores.get(item));
						}
					})
					.show();
		} catch (Exception e) {
			Registrar_error(TAG, e, "HISTORIAL_Mostrar tipo=" + tipo, ctx);
		}
	}

	//****************************************************
	//************  MOVIMIENTOS, SALDOS Y CALCULOS  ******
	//****************************************************

	/**
	 * Añade al layout una fila de movimiento (moviments_admin_grid): la fila actual del cursor o, sin
	 * cursor, datos: [0] id, [1] fecha, [2] icono categoría, [3] nombre, [4] tipo, [5] cantidad,
	 * [6] notas, [7] icono forma de pago, [8] km, [9] litros, [10] precio/litro, [11] id categoría.
	 * Al tocarla se abre el movimiento para editarlo.
	 */
	public static void MOVIMENTS_Anadir_fila_mov(LinearLayout layout, Cursor cursor, DatabaseClass bd, LayoutInflater inflater, Context ctx, String package_name, String moneda_antes, String moneda_despues, String[] datos) {
		try {
			String[] fila = datos;
			if (cursor != null) {
				fila = new String[30];
				fila[0] = cursor.getString(cursor.getColumnIndex("_id"));
				fila[1] = cursor.getString(cursor.getColumnIndex("mov_fecha"));
				fila[2] = cursor.getString(cursor.getColumnIndex("icono_cat"));
				fila[3] = cursor.getString(cursor.getColumnIndex("mov_nombre"));
				fila[4] = cursor.getString(cursor.getColumnIndex("mov_tipo_mov"));
				fila[5] = cursor.getString(cursor.getColumnIndex("mov_cantidad"));
				fila[6] = cursor.getString(cursor.getColumnIndex("mov_notas"));
				fila[7] = cursor.getString(cursor.getColumnIndex("fp_icono"));
				fila[8] = cursor.getString(cursor.getColumnIndex("mov_gasofa_mileage"));
				fila[9] = cursor.getString(cursor.getColumnIndex("mov_gasofa_volum"));
				fila[10] = cursor.getString(cursor.getColumnIndex("mov_gasofa_coste_litro"));
				fila[11] = cursor.getString(cursor.getColumnIndex("id_categoria"));
			}
			View item = inflater.inflate(R.layout.moviments_admin_grid, layout, false);

			((TextView) item.findViewById(R.id.Moviments_admin_grid_colFecha)).setText(Formato_fecha_visual(null, fila[1], false, "FECHA"));
			Poner_icono((ImageView) item.findViewById(R.id.Moviments_admin_grid_colIcono), fila[2], ctx, package_name);
			Poner_icono((ImageView) item.findViewById(R.id.Moviments_admin_grid_colFormaDePago), fila[7], ctx, package_name);

			TextView texto_nombre = (TextView) item.findViewById(R.id.Moviments_admin_grid_colNombre);
			texto_nombre.setText(fila[3]);
			texto_nombre.setTextColor(Variables_globales.color_letra_defecto);

			TextView texto_notas = (TextView) item.findViewById(R.id.Moviments_admin_grid_colNotas);
			if (fila[6] == null || fila[6].equals("")) texto_notas.setVisibility(View.GONE);
			else {
				texto_notas.setText(fila[6]);
				texto_notas.setTextColor(Variables_globales.color_letra_defecto);
			}

			TextView texto_valor = (TextView) item.findViewById(R.id.Moviments_admin_grid_colValor);
			texto_valor.setText(moneda_antes + Redondear_visual(Double.parseDouble(fila[5]), Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
			if (fila[4] != null && fila[4].equals("0")) texto_valor.setTextColor(ctx.getResources().getColor(R.color.red_gradientS));
			else texto_valor.setTextColor(ctx.getResources().getColor(R.color.green_gradientE));

			//Repostaje: solo con kilometraje
			double km = 0;
			if (fila[8] != null && !fila[8].equals("")) km = Double.parseDouble(fila[8]);
			if (km != 0) {
				item.findViewById(R.id.Moviments_admin_grid_layout_gasofa).setVisibility(View.VISIBLE);
				((TextView) item.findViewById(R.id.Moviments_admin_grid_colGasofa_mileage)).setText(fila[8]);
				((TextView) item.findViewById(R.id.Moviments_admin_grid_colGasofa_volum)).setText(fila[9]);
				((TextView) item.findViewById(R.id.Moviments_admin_grid_colGasofa_coste_litro)).setText(fila[10]);
				double[] consumo = GASOFA_CALCULAR_GASTO_MEDIO(ctx, bd, fila[1], fila[11]);
				if (consumo[0] != 0) {
					item.findViewById(R.id.Moviments_admin_grid_col_Gasofa_datos_layout).setVisibility(View.VISIBLE);
					((TextView) item.findViewById(R.id.Moviments_admin_grid_col_Gasofa_ConsumoMedio)).setText(Redondear_visual(consumo[0], 1));
					((TextView) item.findViewById(R.id.Moviments_admin_grid_col_Gasofa_CosteALos100)).setText(moneda_antes + Redondear_visual(consumo[1], 1) + moneda_despues);
					((TextView) item.findViewById(R.id.Moviments_admin_grid_col_Gasofa_precision)).setText(Redondear_visual(consumo[2], 0) + "%");
				}
			}

			final String id_movimiento = fila[0];
			final Context contexto = ctx;
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(contexto, Moviments_anadir.class);
					intent.putExtra("ID_MOV_EDITAR", id_movimiento);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contexto.startActivity(intent);
				}
			});
			layout.addView(item);
		} catch (Exception e) {
			Registrar_error(TAG, e, "MOVIMENTS_Anadir_fila_mov", ctx);
		}
	}

	//Icono por nombre de drawable; "", "???" o uno que no existe muestran icono_default
	private static void Poner_icono(ImageView imagen, String nombre, Context ctx, String package_name) {
		if (nombre == null || nombre.equals("") || nombre.equals("???")) nombre = "icono_default";
		int id_drawable = ctx.getResources().getIdentifier(nombre, "drawable", package_name);
		if (id_drawable == 0) id_drawable = ctx.getResources().getIdentifier("icono_default", "drawable", package_name);
		if (id_drawable != 0) imagen.setImageDrawable(ctx.getResources().getDrawable(id_drawable));
	}

	//Vacía el layout y pone los movimientos de datos[0] (cuenta) entre datos[1] y datos[2], en el orden datos[3]
	public static void MOSTRAR_MOVIMIENTOS_Layout(Context ctx, LinearLayout layout, LayoutInflater inflater, DatabaseClass bd, String[] datos, String package_name, String moneda_antes, String moneda_despues) {
		Cursor cursor = null;
		try {
			layout.removeAllViews();
			cursor = bd.MOVIMENTS_obtener_todos(datos[0], datos[1], datos[2], "", "", datos[3], false, false, "");
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					MOVIMENTS_Anadir_fila_mov(layout, cursor, bd, inflater, ctx, package_name, moneda_antes, moneda_despues, null);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "MOSTRAR_MOVIMIENTOS_Layout", ctx);
		}
		if (cursor != null) cursor.close();
	}

	//Saldo a final de año desglosado: el saldo inicial del año y lo que ha movido cada forma de pago
	public static void SALDO_FINAL_DESGLOSAR(Context ctx, LayoutInflater inflater, String id_cuenta, DatabaseClass bd, LinearLayout layout, String package_name, String moneda_antes, String moneda_despues) {
		Cursor cursor = null;
		try {
			layout.removeAllViews();
			Calendar fecha_fin = Calendar.getInstance();
			fecha_fin.set(Calendar.MONTH, Calendar.DECEMBER);
			fecha_fin.set(Calendar.DAY_OF_MONTH, 31);
			double saldo_inicial = 0;
			cursor = bd.SALDOS_INICIALES_obtener_especificado(id_cuenta, Integer.toString(fecha_fin.get(Calendar.YEAR)), "");
			if (cursor != null && cursor.moveToFirst()) saldo_inicial = cursor.getDouble(cursor.getColumnIndex("sald_ini_valor"));
			if (cursor != null) cursor.close();
			Anadir_fila_desglose(ctx, layout, 0, ctx.getString(R.string.GENERAL_Saldo_inicial), saldo_inicial, moneda_antes, moneda_despues);

			//También las dadas de baja (y la de transferencias) si tienen movimientos, para que las filas sumen el saldo final
			cursor = bd.ABRIR_BD("LECTURA").rawQuery("SELECT _id,fp_nombre,fp_icono,fp_baja FROM FORMA_DE_PAGO WHERE id_cuenta=? ORDER BY fp_baja,fp_nombre", new String[]{id_cuenta});
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String id_fp = cursor.getString(cursor.getColumnIndex("_id"));
					Calendar fecha = Calendar.getInstance();
					fecha.setTime(fecha_fin.getTime());
					double saldo = bd.SALDOS_INICIALES_obtener_saldo_a_fecha("SALDO_FINAL_DESGLOSAR", fecha, null, "FINAL", id_cuenta, id_fp) - saldo_inicial;
					if (saldo == 0 && cursor.getInt(cursor.getColumnIndex("fp_baja")) == 1) {
						cursor.moveToNext();
						continue;
					}
					String icono = cursor.getString(cursor.getColumnIndex("fp_icono"));
					int id_icono = icono == null ? 0 : ctx.getResources().getIdentifier(icono, "drawable", package_name);
					Anadir_fila_desglose(ctx, layout, id_icono, cursor.getString(cursor.getColumnIndex("fp_nombre")), saldo, moneda_antes, moneda_despues);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "SALDO_FINAL_DESGLOSAR", ctx);
		}
		if (cursor != null) cursor.close();
	}

	private static void Anadir_fila_desglose(Context ctx, LinearLayout layout, int id_icono, String nombre, double valor, String moneda_antes, String moneda_despues) {
		LinearLayout fila = new LinearLayout(ctx);
		fila.setOrientation(LinearLayout.HORIZONTAL);
		if (id_icono != 0) {
			ImageView icono = new ImageView(ctx);
			icono.setImageResource(id_icono);
			fila.addView(icono, new LinearLayout.LayoutParams(48, 48));
		}
		TextView texto_nombre = new TextView(ctx);
		texto_nombre.setText(nombre);
		texto_nombre.setTextColor(Variables_globales.color_letra_defecto);
		fila.addView(texto_nombre, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView texto_valor = new TextView(ctx);
		texto_valor.setText(moneda_antes + Redondear_visual(valor, Variables_globales.CANTIDAD_DECIMALES) + moneda_despues);
		if (valor > 0) texto_valor.setTextColor(ctx.getResources().getColor(R.color.green_gradientE));
		else texto_valor.setTextColor(ctx.getResources().getColor(R.color.red_gradientS));
		fila.addView(texto_valor);
		layout.addView(fila);
	}

	//Pone en cada día del mes que muestra el calendario sus gastos ("-") e ingresos ("+"); los días sin movimientos quedan en blanco
	public static void CREAR_CALENDARIO_Gastos(Context ctx, DatabaseClass bd, RadCalendarView calendario, String id_cuenta, boolean incluir_transferencias, LinearLayout layout_detalle) {
		Cursor cursor = null;
		try {
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar dia = Calendar.getInstance();
			dia.setTimeInMillis(calendario.getDisplayDate());
			dia.set(Calendar.DAY_OF_MONTH, 1);
			int dias_mes = dia.getActualMaximum(Calendar.DAY_OF_MONTH);
			String fecha_ini = formato.format(dia.getTime());
			Calendar ultimo = (Calendar) dia.clone();
			ultimo.set(Calendar.DAY_OF_MONTH, dias_mes);
			String fecha_fin = formato.format(ultimo.getTime());

			String[] textos = new String[dias_mes];
			for (int i = 0; i < dias_mes; i++) textos[i] = "";
			//Filas: FECHA (aaaa/mm/dd), mov_tipo_mov, suma; tipo 0 primero
			cursor = bd.MOVIMENTS_Gastos_del_dia(ctx, fecha_ini, fecha_fin, "", id_cuenta, incluir_transferencias);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int d = Integer.parseInt(cursor.getString(0).split("/")[2]) - 1;
					String importe = Redondear_visual(cursor.getDouble(2), Variables_globales.CANTIDAD_DECIMALES);
					if (!textos[d].equals("")) textos[d] += "\n";
					textos[d] += (cursor.getInt(1) == 0 ? "-" : "+") + importe;
					cursor.moveToNext();
				}
			}
			for (int i = 0; i < dias_mes; i++) {
				dia.set(Calendar.DAY_OF_MONTH, i + 1);
				calendario.setDayText(dia.getTimeInMillis(), textos[i]);
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "CREAR_CALENDARIO_Gastos", ctx);
		}
		if (cursor != null) cursor.close();
	}

	/**
	 * Máximo de un presupuesto acumulativo en el periodo que contiene la fecha: pres_maximo por cada
	 * periodo desde el que contiene pres_fecha_ini_acumula hasta el actual, menos lo gastado en los
	 * anteriores (lo no gastado pasa al siguiente). Sin fecha de inicio, o sin fin (tipo 3), es pres_maximo.
	 */
	public static double PRESUPUESTO_Calcular_acumulado_total(String id_presupuesto, Calendar fecha, DatabaseClass bd) {
		double maximo = 0;
		try {
			Cursor cursor = bd.PRESUPUESTOS_obtener_especificado(id_presupuesto);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) cursor.close();
				return 0;
			}
			maximo = cursor.getDouble(cursor.getColumnIndex("pres_maximo"));
			int tipo = cursor.getInt(cursor.getColumnIndex("pres_tipo"));
			String id_cuenta = cursor.getString(cursor.getColumnIndex("id_cuenta"));
			String fecha_ini_acumula = cursor.getString(cursor.getColumnIndex("pres_fecha_ini_acumula"));
			cursor.close();
			if (tipo == 3 || fecha_ini_acumula == null || fecha_ini_acumula.equals("")) return maximo;

			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar inicio_acumula = Calendar.getInstance();
			inicio_acumula.setTime(formato.parse(fecha_ini_acumula));
			Calendar[] actual = PRESUPUESTO_Periodo(tipo, fecha);
			Calendar[] periodo = actual;
			int periodos = 1;
			while (periodo[0].after(inicio_acumula)) {
				Calendar dia_anterior = (Calendar) periodo[0].clone();
				dia_anterior.add(Calendar.DAY_OF_YEAR, -1);
				periodo = PRESUPUESTO_Periodo(tipo, dia_anterior);
				periodos++;
			}
			if (periodos == 1) return maximo;
			Calendar fin_anteriores = (Calendar) actual[0].clone();
			fin_anteriores.add(Calendar.DAY_OF_YEAR, -1);
			return periodos * maximo - PRESUPUESTO_Gastado(id_presupuesto, id_cuenta, formato.format(periodo[0].getTime()), formato.format(fin_anteriores.getTime()), bd);
		} catch (Exception e) {
			Registrar_error(TAG, e, "PRESUPUESTO_Calcular_acumulado_total id=" + id_presupuesto, null);
			return maximo;
		}
	}

	//Gastos (sin transferencias) del periodo del presupuesto que contiene la fecha, con sus filtros de categorías y cuentas
	public static double PRESUPUESTO_Calcular_gastado_total(String id_presupuesto, Calendar fecha, DatabaseClass bd) {
		try {
			Cursor cursor = bd.PRESUPUESTOS_obtener_especificado(id_presupuesto);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) cursor.close();
				return 0;
			}
			int tipo = cursor.getInt(cursor.getColumnIndex("pres_tipo"));
			String id_cuenta = cursor.getString(cursor.getColumnIndex("id_cuenta"));
			cursor.close();
			if (tipo == 3) return PRESUPUESTO_Gastado(id_presupuesto, id_cuenta, "0000-01-01", "9999-12-31", bd);
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar[] periodo = PRESUPUESTO_Periodo(tipo, fecha);
			return PRESUPUESTO_Gastado(id_presupuesto, id_cuenta, formato.format(periodo[0].getTime()), formato.format(periodo[1].getTime()), bd);
		} catch (Exception e) {
			Registrar_error(TAG, e, "PRESUPUESTO_Calcular_gastado_total id=" + id_presupuesto, null);
			return 0;
		}
	}

	/**
	 * Primer y último día del periodo que contiene la fecha: semana de domingo a sábado, mes desde
	 * DIA_MES_START, año natural, y bimestre o trimestre que acaban con el mes de la fecha.
	 */
	private static Calendar[] PRESUPUESTO_Periodo(int tipo, Calendar fecha) {
		Calendar inicio = Calendar.getInstance();
		inicio.clear();
		inicio.set(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
		Calendar fin = (Calendar) inicio.clone();
		if (tipo == 0) {
			int dia_semana = inicio.get(Calendar.DAY_OF_WEEK);
			inicio.add(Calendar.DAY_OF_YEAR, inicio.getActualMinimum(Calendar.DAY_OF_WEEK) - dia_semana);
			fin.add(Calendar.DAY_OF_YEAR, fin.getActualMaximum(Calendar.DAY_OF_WEEK) - dia_semana);
		} else if (tipo == 1) {
			//En meses más cortos que el día de inicio, el periodo empieza el último día del mes
			int dia_inicio = Math.min(Variables_globales.DIA_MES_START, inicio.getActualMaximum(Calendar.DAY_OF_MONTH));
			if (inicio.get(Calendar.DAY_OF_MONTH) < dia_inicio) {
				inicio.set(Calendar.DAY_OF_MONTH, 1);
				inicio.add(Calendar.MONTH, -1);
				dia_inicio = Math.min(Variables_globales.DIA_MES_START, inicio.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
			inicio.set(Calendar.DAY_OF_MONTH, dia_inicio);
			fin = (Calendar) inicio.clone();
			fin.set(Calendar.DAY_OF_MONTH, 1);
			fin.add(Calendar.MONTH, 1);
			fin.set(Calendar.DAY_OF_MONTH, Math.min(Variables_globales.DIA_MES_START, fin.getActualMaximum(Calendar.DAY_OF_MONTH)));
			fin.add(Calendar.DAY_OF_YEAR, -1);
		} else if (tipo == 2) {
			inicio.set(Calendar.DAY_OF_YEAR, 1);
			fin.set(Calendar.DAY_OF_YEAR, fin.getActualMaximum(Calendar.DAY_OF_YEAR));
		} else {
			//4 bimestral, 5 trimestral
			inicio.set(Calendar.DAY_OF_MONTH, 1);
			inicio.add(Calendar.MONTH, tipo == 4 ? -1 : -2);
			fin.set(Calendar.DAY_OF_MONTH, fin.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return new Calendar[]{inicio, fin};
	}

	//Gastos entre dos fechas (yyyy-MM-dd) con los filtros REL_PRES del presupuesto; sin filtro de cuentas, su cuenta
	private static double PRESUPUESTO_Gastado(String id_presupuesto, String id_cuenta, String fecha_ini, String fecha_fin, DatabaseClass bd) {
		String filtro_categorias = bd.REL_PRESUPUESTOS_Obtener_cadena_relaciones("CATEGORIAS", id_presupuesto);
		String filtro_cuentas = bd.REL_PRESUPUESTOS_Obtener_cadena_relaciones("CUENTA", id_presupuesto);
		if (filtro_cuentas.equals("")) filtro_cuentas = id_cuenta;
		return bd.MOVIMENTS_Devolver_totales_gast_ingr(fecha_ini, fecha_fin, filtro_categorias, filtro_cuentas, false)[0];
	}

	/**
	 * Gasto e ingreso medios de la cuenta desde su primer movimiento hasta hoy: [0]/[1] por día,
	 * [3]/[4] por semana y [6]/[7] por mes (gasto/ingreso); [2] y [5] no se usan. Sin movimientos,
	 * todo a 0; null si falla.
	 */
	public static double[] CALCULAR_Gastos_medios(Context ctx, boolean incluir_transferencias, String id_cuenta, DatabaseClass bd) {
		try {
			double[] medios = new double[8];
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar hoy = Calendar.getInstance();
			String fecha_hoy = formato.format(hoy.getTime());
			String primera = null;
			Cursor cursor = bd.ABRIR_BD("LECTURA").rawQuery("SELECT MIN(mov_fecha) FROM MOVIMENTS WHERE id_cuenta=? AND mov_fecha<=?", new String[]{id_cuenta, fecha_hoy});
			if (cursor != null && cursor.moveToFirst()) primera = cursor.getString(0);
			if (cursor != null) cursor.close();
			if (primera == null) return medios;

			double[] totales = bd.MOVIMENTS_Devolver_totales_gast_ingr(primera, fecha_hoy, "", id_cuenta, incluir_transferencias);
			Calendar inicio = Calendar.getInstance();
			inicio.setTime(formato.parse(primera));
			hoy.setTime(formato.parse(fecha_hoy));
			//Días contando el primero y hoy; semanas y meses, al menos uno
			double dias = Math.round((hoy.getTimeInMillis() - inicio.getTimeInMillis()) / 86400000.0) + 1;
			double semanas = Math.max(1, dias / 7);
			double meses = Math.max(1, dias / (365.25 / 12));
			medios[0] = totales[0] / dias;
			medios[1] = totales[1] / dias;
			medios[3] = totales[0] / semanas;
			medios[4] = totales[1] / semanas;
			medios[6] = totales[0] / meses;
			medios[7] = totales[1] / meses;
			return medios;
		} catch (Exception e) {
			Registrar_error(TAG, e, "CALCULAR_Gastos_medios", ctx);
			return null;
		}
	}

	/**
	 * Consumo del vehículo (categoría) con los repostajes hasta fecha_mov, a depósito lleno: los litros
	 * de cada repostaje salvo el primero, entre los km recorridos desde el primero.
	 * [0] litros a los 100 km (0 si faltan datos), [1] coste a los 100 km, [2] precisión en %
	 * (20 puntos por tramo medido, hasta 100).
	 */
	public static double[] GASOFA_CALCULAR_GASTO_MEDIO(Context ctx, DatabaseClass bd, String fecha_mov, String id_categoria) {
		double[] resultado = new double[]{0, 0, 0};
		Cursor cursor = null;
		try {
			cursor = bd.MOVIMENTS_obtener_todos("", "", fecha_mov, id_categoria, "", "FECHA_ASC", false, false, "");
			double km_min = 0, km_max = 0, litros = 0, coste = 0, litros_primero = 0, coste_primero = 0;
			int repostajes = 0;
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					double km = cursor.getDouble(cursor.getColumnIndex("mov_gasofa_mileage"));
					if (km != 0) {
						double volumen = cursor.getDouble(cursor.getColumnIndex("mov_gasofa_volum"));
						double importe = cursor.getDouble(cursor.getColumnIndex("mov_cantidad"));
						litros += volumen;
						coste += importe;
						if (repostajes == 0 || km < km_min) {
							km_min = km;
							litros_primero = volumen;
							coste_primero = importe;
						}
						if (km > km_max) km_max = km;
						repostajes++;
					}
					cursor.moveToNext();
				}
			}
			//El repostaje de menos km abre el tramo: su combustible no cuenta
			litros -= litros_primero;
			coste -= coste_primero;
			if (repostajes > 1 && km_max > km_min && litros > 0) {
				double distancia = km_max - km_min;
				resultado[0] = litros * 100 / distancia;
				resultado[1] = coste * 100 / distancia;
				resultado[2] = Math.min(100, (repostajes - 1) * 20);
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "GASOFA_CALCULAR_GASTO_MEDIO cat=" + id_categoria, ctx);
		}
		if (cursor != null) cursor.close();
		return resultado;
	}

	//Cantidades de la cuenta: [0] deudas sin pagar, [1] cupones vigentes, [2] presupuestos, [3] listas de compras, [4] objetivos
	public static String[] CONTAR_DATOS_OBTENIDOS(Context ctx, DatabaseClass bd, String id_cuenta) {
		String[] cantidades = new String[]{"0", "0", "0", "0", "0"};
		try {
			cantidades[0] = Integer.toString(bd.DEUDAS_Total_sin_pagar(ctx, id_cuenta));
			cantidades[1] = Contar_filas(bd.CUPONES_obtener_todos(id_cuenta, false, false, "CONTAR_DATOS_OBTENIDOS"));
			cantidades[2] = Contar_filas(bd.PRESUPUESTOS_obtener_todos(id_cuenta, "", false));
			cantidades[3] = Contar_filas(bd.LISTA_COMPRAS_Obtener(id_cuenta, ""));
			cantidades[4] = Contar_filas(bd.OBJETIVOS_obtener_todos(id_cuenta, false, false, "CONTAR_DATOS_OBTENIDOS"));
		} catch (Exception e) {
			Registrar_error(TAG, e, "CONTAR_DATOS_OBTENIDOS", ctx);
		}
		return cantidades;
	}

	private static String Contar_filas(Cursor cursor) {
		if (cursor == null) return "0";
		int filas = cursor.getCount();
		cursor.close();
		return Integer.toString(filas);
	}

	/**
	 * Rehace los saldos iniciales: desde el primer año con saldo o movimientos, el de cada año
	 * siguiente es el saldo final del anterior. El saldo del primer año se deja como está.
	 */
	public static void SALDOS_Iniciales_regenerar(String id_cuenta, Context ctx) {
		DatabaseClass bd = null;
		try {
			bd = new DatabaseClass(ctx);
			int ano_fin = Ano_actual();
			int ano_ini = ano_fin;
			Cursor cursor = bd.ABRIR_BD("LECTURA").rawQuery("SELECT MIN(sald_ini_ano),MAX(sald_ini_ano) FROM SALDOS_INICIALES WHERE id_cuenta=?", new String[]{id_cuenta});
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				ano_ini = Math.min(ano_ini, cursor.getInt(0));
				ano_fin = Math.max(ano_fin, cursor.getInt(1));
			}
			if (cursor != null) cursor.close();
			cursor = bd.ABRIR_BD("LECTURA").rawQuery("SELECT MIN(mov_fecha),MAX(mov_fecha) FROM MOVIMENTS WHERE id_cuenta=?", new String[]{id_cuenta});
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				ano_ini = Math.min(ano_ini, Integer.parseInt(cursor.getString(0).substring(0, 4)));
				ano_fin = Math.max(ano_fin, Integer.parseInt(cursor.getString(1).substring(0, 4)));
			}
			if (cursor != null) cursor.close();

			for (int ano = ano_ini + 1; ano <= ano_fin; ano++) {
				Calendar fin_ano_anterior = Calendar.getInstance();
				fin_ano_anterior.set(ano - 1, Calendar.DECEMBER, 31);
				double saldo = bd.SALDOS_INICIALES_obtener_saldo_a_fecha("SALDOS_Iniciales_regenerar", fin_ano_anterior, null, "FINAL", id_cuenta, "");
				String valor = Double.toString(Redondear(saldo, 6));
				Cursor existente = bd.SALDOS_INICIALES_obtener_especificado(id_cuenta, Integer.toString(ano), "");
				if (existente != null && existente.moveToFirst())
					bd.SALDOS_INICIALES_Modificar(existente.getString(existente.getColumnIndex("_id")), id_cuenta, Integer.toString(ano), valor);
				else if (saldo != 0)
					bd.SALDOS_INICIALES_Insertar(id_cuenta, Integer.toString(ano), valor);
				if (existente != null) existente.close();
			}
			Notificar_ha_habido_cambios(ctx);
		} catch (Exception e) {
			Registrar_error(TAG, e, "SALDOS_Iniciales_regenerar", ctx);
		}
		if (bd != null) bd.close();
	}

	/**
	 * Cuenta de demostración (_id "-666ccp", sin contraseña) con sus categorías y formas de pago
	 * por defecto, un saldo inicial y unos gastos e ingresos de este mes y del anterior.
	 */
	public static void CREAR_CUENTA_DEMOSTRACION(DatabaseClass bd, Context ctx) {
		String id_cuenta = "-666ccp";
		try {
			if (bd.COMPTES_tiene_demostracion()) return;
			String[] cuenta = new String[20];
			cuenta[0] = ctx.getString(R.string.DEMOSTRACION_1_demo_account);
			cuenta[1] = "-666ccp"; //sin contraseña
			cuenta[2] = "\u20ac";
			cuenta[3] = "dd/MM/yyyy";
			cuenta[4] = "2";
			cuenta[5] = "0";
			cuenta[6] = "";
			cuenta[7] = "";
			cuenta[8] = "0";
			cuenta[10] = "1";
			cuenta[11] = "1";
			cuenta[12] = "1";
			cuenta[13] = "1";
			cuenta[14] = "0";
			cuenta[19] = id_cuenta;
			if (!bd.COMPTES_insertarCompte(cuenta).equals(id_cuenta)) return;
			bd.SALDOS_INICIALES_Insertar(id_cuenta, Integer.toString(Ano_actual()), "1500");
			bd.DEFECTOS_Insercion_defecto(ctx, id_cuenta, "TODO", null, "INCREMENTAL");

			//Categorías por defecto, por su icono
			String salario = "", casa = "", comida = "", vehiculo = "", compras = "";
			Cursor cursor = bd.CATEGORIES_obtener_todas("CATEGORIES", id_cuenta, "POR_NOMBRE", false, "");
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String icono = cursor.getString(cursor.getColumnIndex("icono_cat"));
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					if (icono.equals("icono_dinero")) salario = id;
					else if (icono.equals("icono_casa")) casa = id;
					else if (icono.equals("icono_amburguesa")) comida = id;
					else if (icono.equals("icono_cotxe_2")) vehiculo = id;
					else if (icono.equals("icono_carrito")) compras = id;
					cursor.moveToNext();
				}
			}
			if (cursor != null) cursor.close();
			String forma_pago = "";
			cursor = bd.FORMA_DE_PAGO_obtener_todas(id_cuenta, "");
			if (cursor != null) {
				forma_pago = cursor.getString(cursor.getColumnIndex("_id"));
				while (!cursor.isAfterLast()) {
					if (cursor.getInt(cursor.getColumnIndex("fp_defecto")) == 1) forma_pago = cursor.getString(cursor.getColumnIndex("_id"));
					cursor.moveToNext();
				}
				cursor.close();
			}

			//{categoría, importe, tipo (0 gasto, 1 ingreso), días atrás}
			Object[][] movimientos = new Object[][]{
					{comida, "45.30", "0", 0},
					{comida, "23.10", "0", 2},
					{salario, "1200", "1", 3},
					{casa, "450", "0", 3},
					{vehiculo, "60", "0", 5},
					{compras, "80.25", "0", 10},
					{salario, "1200", "1", 33},
					{casa, "450", "0", 33},
					{comida, "120", "0", 40}};
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			for (int i = 0; i < movimientos.length; i++) {
				Calendar fecha = Calendar.getInstance();
				fecha.add(Calendar.DAY_OF_YEAR, -(Integer) movimientos[i][3]);
				String[] datos = new String[20];
				datos[0] = (String) movimientos[i][0];
				datos[1] = (String) movimientos[i][1];
				datos[2] = formato.format(fecha.getTime());
				datos[3] = (String) movimientos[i][2];
				datos[4] = bd.CATEGORIES_Obtenir_nom(datos[0]);
				datos[5] = "";
				datos[6] = "0";
				datos[7] = "-1";
				datos[11] = forma_pago;
				bd.MOVIMENTS_Insercion(null, id_cuenta, datos);
			}
			Notificar_ha_habido_cambios(ctx);
		} catch (Exception e) {
			Registrar_error(TAG, e, "CREAR_CUENTA_DEMOSTRACION", ctx);
		}
	}

	//****************************************************
	//************  WEB, SINCRONIZACION Y DROPBOX  *******
	//****************************************************

	//Servidor web (mismo estilo que las direcciones del código: https://www.<host>/PHPs/<programa>/...)
	private static final String URL_LOGIN = "https://www.appserver.example/PHPs/" + Variables_globales.NOMBRE_PROGRAMA + "/Login/";
	private static final String URL_SUBIR_FICHERO = "https://www.moneyapp.example/PHPs/" + Variables_globales.NOMBRE_PROGRAMA + "/Upload/Subir_fichero.php";
	private static final String FRASE_CLAU_WEB = "CHANGE_ME_FRASE_CLAU";
	private static final String URL_SINCRONITZA = "https://www.appserver.example/PHPs/" + Variables_globales.NOMBRE_PROGRAMA + "/Sincronitza/";
	private static final String URL_ARCHIVOS = "https://www.moneyapp.example/PHPs/" + Variables_globales.NOMBRE_PROGRAMA + "/ARCHIVOS/User_files/";
	//Tablas que se sincronizan: la cuenta y sus filas (id_cuenta y sync_mod); OPCIONS se queda en el dispositivo
	private static final String[] TABLAS_SYNC = {"COMPTES", "CATEGORIES", "FORMA_DE_PAGO", "REPETICIONES", "MOVIMENTS",
			"DEUDAS", "DEUDA_PAGOS", "CUPONES", "SALDOS_INICIALES", "PRESUPUESTOS", "REL_PRES_FILTR_CUENTAS",
			"REL_PRES_FILTR_CATEGORIAS", "OBJETIVOS", "REL_OBJ_FILTR_CUE", "REL_OBJ_FILTR_CAT", "PLANTILLAS",
			"LISTA_COMPRAS", "LISTA_VALORES", "FICHEROS", "CAMPOS_AUXILIARES"};

	//Cliente para todas las peticiones al servidor web (con tiempos de espera)
	public static HttpClient createHttpClient() {
		RequestConfig tiempos = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(60000).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(tiempos).build();
	}

	//Cabecera Authorization de cada petición: la credencial fija que el servidor comprueba
	public static String getCredentials() {
		return "Basic " + Base64.encodeToString("app:CHANGE_ME_WEB_PASSWORD".getBytes(), Base64.NO_WRAP);
	}

	//Cuerpo de la respuesta en UTF-8, sin espacios a los lados; "" si no se puede leer
	public static String UTF8_TO_STRING_CCP(HttpEntity entity) {
		try {
			return EntityUtils.toString(entity, "UTF-8").trim();
		} catch (Exception e) {
			Registrar_error(TAG, e, "UTF8_TO_STRING_CCP", null);
			return "";
		}
	}

	//POST al servidor con los campos dados (pares nombre, valor); devuelve la respuesta
	private static String Enviar_formulario(String url, String[] campos) throws Exception {
		HttpClient httpclient = createHttpClient();
		try {
			//Se llama también desde el hilo principal (Login_screen)
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Authorization", getCredentials());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (int i = 0; i + 1 < campos.length; i += 2)
				nameValuePairs.add(new BasicNameValuePair(campos[i], campos[i + 1]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			return UTF8_TO_STRING_CCP(response.getEntity());
		} finally {
			if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
		}
	}

	//Id numérico del usuario web si el correo y la contraseña (MD5) son correctos; si no "PASSWORD_INCORRECTO" o "ERROR"
	public static String Login_proceso(String usuario, String password_md5, Context ctx, boolean opcion, String extra) {
		try {
			String resultado = Enviar_formulario(URL_LOGIN + "login.php", new String[]{"version", "2",
					"usuario_mm", usuario, "password_mm", password_md5, "frase_clau", FRASE_CLAU_WEB});
			if (resultado.equals("PASSWORD_INCORRECTO") || resultado.matches("\\d+")) return resultado;
			Registrar_error(TAG, null, "Login_proceso respuesta=" + resultado, ctx);
		} catch (Exception e) {
			Registrar_error(TAG, e, "Login_proceso", ctx);
		}
		return "ERROR";
	}

	//"CORRECTO" si se ha creado el usuario web; si no, la respuesta del servidor o "ERROR"
	public static String Crear_usuario_web(String usuario, String password_md5, Context ctx) {
		try {
			return Enviar_formulario(URL_LOGIN + "crear_usuario.php", new String[]{"version", "2",
					"usuario_mm", usuario, "password_mm", password_md5, "frase_clau", FRASE_CLAU_WEB});
		} catch (Exception e) {
			Registrar_error(TAG, e, "Crear_usuario_web", ctx);
			return "ERROR";
		}
	}

	//"NO EXISTE" si el correo está libre, "EXISTE" si no; "ERROR" si falla
	public static String Existe_usuario_web(String usuario, Context ctx) {
		try {
			return Enviar_formulario(URL_LOGIN + "existe_usuario.php", new String[]{"version", "2",
					"usuario_mm", usuario, "frase_clau", FRASE_CLAU_WEB});
		} catch (Exception e) {
			Registrar_error(TAG, e, "Existe_usuario_web", ctx);
			return "ERROR";
		}
	}

	/**
	 * Sincroniza una cuenta en línea con el servidor, con su usuario web (compt_user_online,
	 * compt_pass_online): sube las filas cambiadas en local (sync_mod=0, por A_SUBIR) y los borrados,
	 * baja lo cambiado en el servidor desde ULT_SYNC y guarda la nueva ULT_SYNC (hora del servidor).
	 * "TODOS"/"TODO" vuelve a subir todas las filas; "SOLO_NUEVOS" solo las cambiadas. Sin ULT_SYNC
	 * (primera vez o tras RESETEAR_DATOS_SYNC) baja antes de subir: lo del servidor sustituye a lo local.
	 * Devuelve "CORRECTO" o "ERROR".
	 */
	public static String SINCRONIZAR(Context ctx, String id_cuenta, String modo, ProgressDialog dialogo) {
		DatabaseClass bd = new DatabaseClass(ctx);
		Cursor cursor = null;
		try {
			cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
			if (cursor == null || !cursor.moveToFirst()) return "ERROR";
			String usuario = cursor.getString(cursor.getColumnIndex("compt_user_online"));
			String password = cursor.getString(cursor.getColumnIndex("compt_pass_online"));
			if (dialogo != null) dialogo.setMax(TABLAS_SYNC.length + 1);
			if (modo.equals("TODOS") || modo.equals("TODO"))
				for (String tabla : TABLAS_SYNC) bd.GENERAL_Cambiar_sync_mod(id_cuenta, tabla, "", "0");
			if (bd.OPCIONS_obtener_campo("ULT_SYNC", id_cuenta, "op_fecha_hora", TAG).equals("")
					&& !Descargar_cambios(bd, id_cuenta, usuario, password, ctx))
				return "ERROR";
			for (int i = 0; i < TABLAS_SYNC.length; i++) {
				//De 100 en 100 (300 movimientos, 200 deudas): cada tanda subida queda con sync_mod=1
				while (bd.SINCRONIZACION_Crear_a_subir_insertar(TABLAS_SYNC[i], id_cuenta, false, ctx) > 0)
					if (!Subir_cambios(bd, id_cuenta, usuario, password, ctx)) return "ERROR";
				if (dialogo != null) dialogo.setProgress(i + 1);
			}
			//Los borrados que quedan en A_SUBIR
			if (!Subir_cambios(bd, id_cuenta, usuario, password, ctx) || !Descargar_cambios(bd, id_cuenta, usuario, password, ctx))
				return "ERROR";
			if (dialogo != null) dialogo.setProgress(TABLAS_SYNC.length + 1);
			return "CORRECTO";
		} catch (Exception e) {
			Registrar_error(TAG, e, "SINCRONIZAR", ctx);
			return "ERROR";
		} finally {
			if (cursor != null) cursor.close();
			bd.close();
		}
	}

	//Sube lo que A_SUBIR tiene de la cuenta, de 100 en 100: filas (INSERTAR, con sus columnas) y borrados
	//(ELIMINAR). Lo que el servidor acepta sale de A_SUBIR y sus filas quedan con sync_mod=1
	private static boolean Subir_cambios(DatabaseClass bd, String id_cuenta, String usuario, String password, Context ctx) throws Exception {
		while (true) {
			JSONArray cambios = new JSONArray();
			List<String[]> enviados = new ArrayList<String[]>();
			Cursor cola = bd.A_SUBIR_Seleccionar("", "", "", true, id_cuenta, true);
			try {
				while (cola != null && cola.moveToNext()) {
					String[] cambio = new String[]{cola.getString(cola.getColumnIndex("sub_taula")),
							cola.getString(cola.getColumnIndex("sub_id_subir")), cola.getString(cola.getColumnIndex("sub_accion"))};
					enviados.add(cambio);
					JSONObject json = new JSONObject();
					json.put("TABLA", cambio[0]);
					json.put("ID", cambio[1]);
					json.put("ACCION", cambio[2]);
					if (cambio[2].equals("INSERTAR")) {
						Cursor fila = bd.GENERAL_Select_sync(cambio[0], cambio[1], true, "", false);
						//Si ya no está, se borró después y su ELIMINAR la sustituyó en A_SUBIR
						if (fila == null || !fila.moveToFirst()) {
							if (fila != null) fila.close();
							continue;
						}
						JSONObject columnas = new JSONObject();
						for (int i = 0; i < fila.getColumnCount(); i++)
							columnas.put(fila.getColumnName(i), fila.isNull(i) ? JSONObject.NULL : fila.getString(i));
						fila.close();
						json.put("DATOS", columnas);
					}
					cambios.put(json);
				}
			} finally {
				if (cola != null) cola.close();
			}
			if (enviados.isEmpty()) return true;
			String resultado = Enviar_formulario(URL_SINCRONITZA + "Subir_cambios.php", new String[]{"version", "2",
					"usuario_mm", usuario, "password_mm", password, "frase_clau", FRASE_CLAU_WEB,
					"id_cuenta", id_cuenta, "json", cambios.toString()});
			if (!resultado.equals("CORRECTO")) {
				Log.e(TAG, "Subir_cambios respuesta=" + resultado);
				return false;
			}
			for (String[] cambio : enviados) {
				if (!bd.A_SUBIR_ELIMINAR(cambio[0], cambio[1], cambio[2], id_cuenta)) return false;
				if (cambio[2].equals("INSERTAR") && !bd.GENERAL_Cambiar_sync_mod(id_cuenta, cambio[0], cambio[1], "1")) return false;
			}
		}
	}

	//Baja lo cambiado en el servidor desde ULT_SYNC (todo si no hay) y lo aplica: filas nuevas o
	//cambiadas (quedan con sync_mod=1) y borradas; guarda en ULT_SYNC la hora que da el servidor
	private static boolean Descargar_cambios(DatabaseClass bd, String id_cuenta, String usuario, String password, Context ctx) throws Exception {
		String resultado = Enviar_formulario(URL_SINCRONITZA + "Descargar_cambios.php", new String[]{"version", "2",
				"usuario_mm", usuario, "password_mm", password, "frase_clau", FRASE_CLAU_WEB, "id_cuenta", id_cuenta,
				"ult_sync", bd.OPCIONS_obtener_campo("ULT_SYNC", id_cuenta, "op_fecha_hora", TAG)});
		if (!resultado.startsWith("{")) {
			Log.e(TAG, "Descargar_cambios respuesta=" + resultado);
			return false;
		}
		JSONObject respuesta = new JSONObject(resultado);
		JSONArray filas = respuesta.getJSONArray("FILAS");
		SQLiteDatabase db = bd.ABRIR_BD("ESCRITURA");
		for (int i = 0; i < filas.length(); i++) {
			JSONObject fila = filas.getJSONObject(i);
			if (fila.isNull("DATOS")) {
				db.delete(fila.getString("TABLA"), "_id=?", new String[]{fila.getString("ID")});
				continue;
			}
			JSONObject columnas = fila.getJSONObject("DATOS");
			ContentValues valores = new ContentValues();
			Iterator<String> nombres = columnas.keys();
			while (nombres.hasNext()) {
				String nombre = nombres.next();
				if (columnas.isNull(nombre)) valores.putNull(nombre);
				else valores.put(nombre, columnas.getString(nombre));
			}
			valores.put("sync_mod", "1");
			db.insertWithOnConflict(fila.getString("TABLA"), null, valores, SQLiteDatabase.CONFLICT_REPLACE);
		}
		String[] ult_sync = new String[20];
		ult_sync[0] = "ULT_SYNC";
		ult_sync[5] = respuesta.getString("HORA");
		ult_sync[6] = id_cuenta;
		return !bd.OPCIONS_Insercion(ult_sync, true, ctx).equals("-1");
	}

	//Deja la cuenta como si nunca se hubiera sincronizado: todas sus filas por subir (sync_mod=0) y sin
	//ULT_SYNC, así la siguiente sincronización baja todo lo del servidor y sube todo lo suyo
	public static void RESETEAR_DATOS_SYNC(String id_cuenta, DatabaseClass bd) {
		try {
			for (String tabla : TABLAS_SYNC) bd.GENERAL_Cambiar_sync_mod(id_cuenta, tabla, "", "0");
			bd.OPCIONS_Eliminar_per_tipus("ULT_SYNC", id_cuenta);
		} catch (Exception e) {
			Registrar_error(TAG, e, "RESETEAR_DATOS_SYNC", null);
		}
	}

	//Manda el JSON (campo "json") a la dirección dada; devuelve la respuesta ("" si falla; solo al log,
	//para que sin conexión no se llene ERRORES)
	public static String SUBIR_JSON(String url, JSONArray datos, Context ctx) {
		try {
			return Enviar_formulario(url, new String[]{"version", "2", "json", datos.toString()});
		} catch (Exception e) {
			Log.e(TAG, "SUBIR_JSON " + url + " " + e.toString());
			return "";
		}
	}

	/**
	 * Sube al servidor la copia más reciente (FICHEROS tipo 42) si aún no se ha subido y, con
	 * subir_adjuntos "1", los adjuntos no subidos; marca cada fichero subido (file_subido 1).
	 */
	public static void SUBIR_Ficheros(String subir_adjuntos, String extra, String usuario, String password, Context ctx, DatabaseClass bd) {
		Cursor cursor = null;
		try {
			Asegurar_directorios_raiz(ctx);
			cursor = bd.FICHEROS_obtener_datos("", "42", "", "", "", "FECHA_CREACION DESC");
			if (cursor != null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("file_subido")).equals("0")) {
				String nombre = cursor.getString(cursor.getColumnIndex("file_nombre"));
				File fichero = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_BACKUP + nombre);
				if (!fichero.exists())
					fichero = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_BACKUP + nombre);
				if (Subir_fichero_web("BACKUP", fichero, nombre, usuario, password, ctx))
					bd.FICHEROS_Cambiar_valor_subido(cursor.getString(cursor.getColumnIndex("_id")), "1");
			}
			if (cursor != null) cursor.close();
			cursor = null;
			if (subir_adjuntos != null && subir_adjuntos.equals("1")) {
				cursor = bd.FICHEROS_Obtener_no_subidos("", "", "0");
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						if (!cursor.getString(cursor.getColumnIndex("file_tipo")).equals("42")) {
							String nombre = cursor.getString(cursor.getColumnIndex("_id")) + "." + cursor.getString(cursor.getColumnIndex("file_extension"));
							File fichero = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_FILES + nombre);
							if (!fichero.exists())
								fichero = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_FILES + nombre);
							if (Subir_fichero_web("ADJUNTO", fichero, nombre, usuario, password, ctx))
								bd.FICHEROS_Cambiar_valor_subido(cursor.getString(cursor.getColumnIndex("_id")), "1");
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "SUBIR_Ficheros", ctx);
		}
		if (cursor != null) cursor.close();
	}

	//Sube un fichero (tipo "BACKUP" o "ADJUNTO") a la carpeta del usuario web; true si el servidor lo acepta
	private static boolean Subir_fichero_web(String tipo, File fichero, String nombre, String usuario, String password, Context ctx) {
		try {
			if (!fichero.exists()) {
				Registrar_error(TAG, null, "Subir_fichero_web no existe " + fichero.getPath(), ctx);
				return false;
			}
			byte[] contenido = new byte[(int) fichero.length()];
			FileInputStream in = new FileInputStream(fichero);
			try {
				int leidos = 0;
				while (leidos < contenido.length) {
					int n = in.read(contenido, leidos, contenido.length - leidos);
					if (n < 0) break;
					leidos += n;
				}
			} finally {
				in.close();
			}
			String resultado = Enviar_formulario(URL_SUBIR_FICHERO, new String[]{"version", "2",
					"usuario_mm", usuario, "password_mm", password, "frase_clau", FRASE_CLAU_WEB,
					"tipo", tipo, "nombre_archivo", nombre, "archivo", Base64.encodeToString(contenido, Base64.NO_WRAP)});
			if (resultado.equals("CORRECTO")) return true;
			Log.e(TAG, "Subir_fichero_web " + nombre + " respuesta=" + resultado);
		} catch (Exception e) {
			Log.e(TAG, "Subir_fichero_web " + nombre + " " + e.toString());
		}
		return false;
	}

	/**
	 * Adjuntos de las cuentas en línea, con el usuario web de cada una: sube los que no se han subido
	 * (file_subido 0) y baja de su carpeta del servidor los que faltan aquí (llegaron por la
	 * sincronización); los que quedan en el servidor se marcan file_subido 1.
	 */
	public static void Resubir_y_descargar_ficheros_no_subidos(Context ctx) {
		DatabaseClass bd = new DatabaseClass(ctx);
		Cursor cuentas = null, ficheros = null;
		try {
			Asegurar_directorios_raiz(ctx);
			cuentas = bd.COMPTES_obtener_todas("", "", true, "ONLINE", "", TAG);
			while (cuentas != null && cuentas.moveToNext()) {
				String usuario = cuentas.getString(cuentas.getColumnIndex("compt_user_online"));
				String password = cuentas.getString(cuentas.getColumnIndex("compt_pass_online"));
				String id_usuario = null;
				ficheros = bd.FICHEROS_obtener_datos(cuentas.getString(cuentas.getColumnIndex("_id")), "", "", "42", "", "");
				while (ficheros != null && ficheros.moveToNext()) {
					String id = ficheros.getString(ficheros.getColumnIndex("_id"));
					String nombre = id + "." + ficheros.getString(ficheros.getColumnIndex("file_extension"));
					boolean subido = ficheros.getString(ficheros.getColumnIndex("file_subido")).equals("1");
					File fichero = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + Variables_globales.DIRECTORIO_FILES + nombre);
					if (!fichero.exists())
						fichero = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + Variables_globales.DIRECTORIO_FILES + nombre);
					if (fichero.exists()) {
						if (!subido && Subir_fichero_web("ADJUNTO", fichero, nombre, usuario, password, ctx))
							bd.FICHEROS_Cambiar_valor_subido(id, "1");
						continue;
					}
					if (id_usuario == null) id_usuario = Login_proceso(usuario, password, ctx, false, "");
					if (id_usuario.matches("\\d+") && Descargar_adjunto_web(id_usuario, nombre, fichero) && !subido)
						bd.FICHEROS_Cambiar_valor_subido(id, "1");
				}
				if (ficheros != null) ficheros.close();
				ficheros = null;
			}
		} catch (Exception e) {
			Registrar_error(TAG, e, "Resubir_y_descargar_ficheros_no_subidos", ctx);
		}
		if (ficheros != null) ficheros.close();
		if (cuentas != null) cuentas.close();
		bd.close();
	}

	//Baja un adjunto de la carpeta del usuario web (id numérico) al fichero dado; true si lo había
	private static boolean Descargar_adjunto_web(String id_usuario, String nombre, File destino) {
		try {
			HttpGet httpget = new HttpGet(URL_ARCHIVOS + id_usuario + "-" + Variables_globales.NOMBRE_PROGRAMA + "_copies/Adjuntos/" + nombre);
			httpget.setHeader("Authorization", getCredentials());
			HttpClient httpclient = createHttpClient();
			HttpResponse response = httpclient.execute(httpget);
			byte[] contenido = EntityUtils.toByteArray(response.getEntity());
			if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
			if (response.getStatusLine().getStatusCode() != 200) return false;
			destino.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(destino);
			try {
				out.write(contenido);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Descargar_adjunto_web " + nombre + " " + e.toString());
			return false;
		}
	}

	//Sesión de Dropbox con la clave de la app y, si se guardó, el token de la cuenta enlazada
	public static AndroidAuthSession Dropbox_buildSession(Context ctx) {
		AppKeyPair claves_app = new AppKeyPair(Variables_globales.DROPBOX_APP_KEY, Variables_globales.DROPBOX_APP_SECRET);
		SharedPreferences prefs = ctx.getSharedPreferences(Variables_globales.ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(Variables_globales.ACCESS_SECRET_NAME, "");
		if (prefs.getString(Variables_globales.ACCESS_KEY_NAME, "").equals("oauth2:") && !token.equals(""))
			return new AndroidAuthSession(claves_app, token);
		return new AndroidAuthSession(claves_app);
	}

	//Guarda el token que deja finishAuthentication()
	public static void Dropbox_storeAuth(AndroidAuthSession session, Context ctx) {
		try {
			String token = session.getOAuth2AccessToken();
			if (token == null) return;
			SharedPreferences.Editor editor = ctx.getSharedPreferences(Variables_globales.ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(Variables_globales.ACCESS_KEY_NAME, "oauth2:");
			editor.putString(Variables_globales.ACCESS_SECRET_NAME, token);
			editor.commit();
		} catch (Exception e) {
			Registrar_error(TAG, e, "Dropbox_storeAuth", ctx);
		}
	}

	//Olvida el token guardado: hará falta volver a enlazar
	public static void Dropbox_clearKeys(Context ctx) {
		try {
			SharedPreferences.Editor editor = ctx.getSharedPreferences(Variables_globales.ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			Registrar_error(TAG, e, "Dropbox_clearKeys", ctx);
		}
	}
}
