/*
 * Holds package-wide static settings that the app's classes share: storage directory paths, date
 * format patterns, a service interval, display defaults, feature flags and preference key names.
 * The non-final fields are package-private and mutable, so any class in the package can overwrite
 * them, and every reader sees the change for as long as the class stays loaded.
 */
package ccp.paquet;

import java.util.Calendar;

public class Variables_globales
{
    static final String DIRECTORIO_BACKUP = "/MoneyMe/local/";
    static final String DIRECTORIO_MM_TEMP_BACKUP = "/MoneyMe/MM_FREE/";
    static final String DIRECTORIO_CSV = "/MoneyMe/csv/";
    static final String DIRECTORIO_FILES = "/MoneyMe/MoneyMe_attach/";
    static final String DIRECTORIO_FILES_TEMP = "/MoneyMe/MoneyMe_attach/MoneyMe_temp/";


    static final String NOMBRE_PROGRAMA = "MoneyMe";

    /**
     * Derived from NOMBRE_PROGRAMA, so changing the program name also changes this directory name.
     */
    static final String DIRECTORIO_SD_PROGRAMA = NOMBRE_PROGRAMA;

    static String DIRECTORIO_ENVIRONMENT_DADO = "";
    static String DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO = "";

    /**
     * Uses the usual Java date-pattern letters, where HH is the 24-hour hour, so the time part
     * runs from 00:00:00 to 23:59:59.
     */
    static String FORMATO_FECHA_VISUAL = "dd/MM/yyyy";
    static String FORMATO_FECHA_VISUAL_hora = "dd/MM/yyyy HH:mm:ss";

    /**
     * Stays null until some caller assigns it.
     */
    static Calendar fecha_activo;
    /**
     * Holds milliseconds: 1000 × 7 × 60 = 420,000, computed in int and then widened to long.
     */
    static long INTERVALO_SERVICIO = 1000 * 7 * 60; // 7 minutos
    static int CANTIDAD_DECIMALES = 0;
    static int DIA_MES_START = 1;

    static boolean ENVIAR_ERRORES = false;
    static String ERROR_DESCRIPCION = "";
    static int ERRORES_ENVIADOS = 0;

    static int INACTIVIDAD_MAXIMA = 10;

    static boolean TIENE_PASSWORD = false;

    static boolean master_password = false;

    static int color_letra_defecto = 0;
    /**
     * Has no initializer, so it starts at 0 like the other int fields.
     */
    static int tamano_letra_defecto;
    static int background_fondo_defecto = 0;
    static int color_letra_spinner_defecto = 0;

    static boolean menu_cuenta_new_actualizar = true;

    static boolean dropbox_forzar_entrado = false;
    static boolean online_forzar_entrado = false;
    static boolean IS_PREMIUM = true;
    static boolean MOSTRAR_ANUNCIOS = true;


    static String fecha_ult_repeticion = "";
    static String fecha_ult_comprobacion_notificacion_programa = "";
    static String fecha_ult_comprobacion_notif = "";
    static String fecha_ult_comprobacion_notif_recordatorio_diario = "";

    static int veces_servicio = 0;

    static String mov_anadir_fecha_mov;
    static String mov_anadir_fecha_mov_rep;
    static String mov_anadir_fecha_mov_rep_final;
    static String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
    static String SKU_MM_PREMIUM = "mm_premium_3_meses";


    static final String ACCOUNT_PREFS_NAME = "DROPBOX_PREFS";
    final static String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    final static String ACCESS_KEY_NAME = "DROP_KEY";
    final static String ACCESS_SECRET_NAME = "DROP_SECRET";
}
