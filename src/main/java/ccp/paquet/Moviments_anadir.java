/*
 * Creates a new income or expense movement for the account stored in the DATOS_COMPTES
 * preferences, or edits or deletes one when the launching intent carries ID_MOV_EDITAR. The screen
 * has two steps that swap visibility: a filterable grid of categories (ScrollView_primer_paso) and
 * the detail form (Layout_segundo_paso) with amount, date, name, notes, payment method, photo,
 * fuel fields and repetition settings. Values picked in other screens come back in onResume: the
 * three dates through Variables_globales fields that update_edit_fecha parses, and a new category,
 * a calculator value or a chosen template through preference keys that are read once and removed.
 * Saving goes through ACEPTAR_MOVIMIENTO, which on the second step starts
 * PROCESO_ANADIR_GASTO_INGRESO. Its onPreExecute packs and checks the form, doInBackground writes
 * the movement, repetition, photo, linked copies and any opening-balance change, and onPostExecute
 * checks budgets, plays a sound and leaves the screen.
 */
package ccp.paquet;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class Moviments_anadir extends Activity {
	
	//LISTA
	private FrameLayout mDrawerFrame;	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;    
    /**
     * Stays null when the SDK is below 11 or when the slider setup throws; onPostCreate checks for
     * null before syncing it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    
	//CONTRUCCION VISUAL
	LayoutInflater inflater;
	LinearLayout main_layout;
	Context contexto_general;	
	
	//DATOS GENERALES
	String moneda_general="";
	/**
	 * cursor first holds the account row and is then reused for the edited movement row; cursor_2
	 * holds the category row and is closed and replaced on each lookup; cursor_forma_de_pago takes
	 * the payment spinner's selected row. onDestroy closes all three.
	 */
	Cursor cursor, cursor_2, cursor_forma_de_pago;	
	SharedPreferences settings; //Ficheros sharedPreferences	
	SharedPreferences.Editor editor;		
	int id_defecto_sel;
	/**
	 * When it is ",", amounts loaded from stored rows have their dot shown as a comma, and every
	 * amount is turned back to a dot before it is parsed or saved.
	 */
	String separador_decimal;

	//ELEMENTOS DE LA VENTANA
	EditText edit_fecha, edit_importe, edit_nombre, edit_notas, edit_categories_filtre;
	//LOS RADIO
	RadioButton radio_repetible, radio_no_repetible;
	
	//LAYOUTS DE LA VENTANA
	LinearLayout Layout_categories_escollir;
	ScrollView ScrollView_primer_paso;	
	LinearLayout Layout_segundo_paso;		//Integra todo lo de la imagen
	LinearLayout Layout_imagen_cat_importe;
	LinearLayout Layout_info_basica;
	
	private String TAG ="MoneyMe_Mov_anadir";
	//Table row categoria especial
	LinearLayout TableRow_categoria_especial;
	TextView TextView_cat_especial_campo1, TextView_cat_especial_campo2;
	TextView TextView_cantidad_y_moneda_delante, TextView_cantidad_y_moneda_atras;
	
	//Spinner
	Spinner spinner_tipo_gasto, spinner_repetible_periodo, spinner_forma_de_pago;
	//TableRow
	LinearLayout TableRow_forma_de_pago;
	
	//BOTONES DE LA VENTANA
	ImageView boton_formas_de_pago_editar, boton_historial, boton_calculadora, boton_plantillas;
	ImageButton boton_eliminar, boton_validar_modificacion;
	Button boton_admin_adjuntos;
	
	//VARIABLES	
	String id_cuenta, id_categoria_mod="-1";			//id de la montenida y categoria modificada	
	String moneda_antes, moneda_despues;
	int dialog_origen;								//Controlar la ventana en la que se origina el dialogo
	/**
	 * "-1" while a new movement is being typed; after a successful insert it takes the new row id
	 * so the photo and the attachments are stored against that id.
	 */
	String id_modificando="-1";	
	/**
	 * Amount held before editing, 0.0 for a new movement; the budget check and the opening-balance
	 * update both work on the difference, e.g. an edit from 50 to 80 counts as a change of 30.
	 */
	Double importe_antes_modificar=0.0;
	/**
	 * Set just before a stored repetition is loaded, so the onItemSelected that setSelection fires
	 * on the period spinner skips one recalculation and keeps the stored next date; the listener
	 * then clears it.
	 */
	boolean primera_vez_modificacion=false;
	
	//GASOFA
	LinearLayout layout_extra_gasolina;
	EditText  edit_gasofa_mileage, edit_gasofa_volume, edit_gasofa_fuel_costs;
	
	/**
	 * Set when the camera is launched; from then on LIMPIAR_IMAGENES leaves the temporary folder
	 * in place.
	 */
	boolean tomando_foto=false;
	
	//CALENDARIO
	Calendar fecha_sel= Calendar.getInstance();		
	Calendar fecha_sel_rep= Calendar.getInstance();	
	Calendar fecha_sel_rep_final= Calendar.getInstance();	
	boolean spinner_categoria_primera_vez=true;
	/**
	 * Progress marker written into error log messages so a logged exception shows which step of
	 * onCreate or ACEPTAR_MOVIMIENTO failed; several methods shadow it with a local of the same
	 * name.
	 */
	double parte=0;
	/**
	 * True when the movement has its own photo; it picks whether the photo dialog offers view and
	 * delete, and it becomes "1" or "0" in datos[6] on save.
	 */
	boolean foto_personalizada=false;	
	//CORRECIONES VENTANA DATE
	EditText edit_repetible_valor, edit_repetible_prox_fecha, edit_repetible_limite_fecha;
	String categoria_tipo_orden;
	/**
	 * Points either at the temporary photo just taken or picked, or at the stored photo file of
	 * the edited movement; the view option and the save step both read it.
	 */
	File archivo_temporal=null, archivo_temporal_2=null;
	String nombre_foto_temp = "temp_MoneyMe.jpg";
	
	/**
	 * Every date passed through Variables_globales or stored in rows uses this yyyy-MM-dd pattern;
	 * Locale.US keeps the digits ASCII whatever the device locale is.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	//REPETIRLO AHORA
	CheckBox Check_crear_repetibles_ahora;
	LinearLayout layout_final_repeticiones;
	//SELECTOR
	LinearLayout groupbox_repetible;
	//REPETICION	
	String id_repetible="-1";
	/**
	 * onResume skips the returning-from-another-screen checks on its first run and then clears
	 * this flag.
	 */
	boolean primera_vez=true;
	//FOTO
	private static final int SELECT_PICTURE = 2;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult;
	 * DIALOGO_ESCOGER_FOTO_1 is a dialog id for showDialog and onCreateDialog.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int DIALOGO_ESCOGER_FOTO_1 = 6;	
	
	//FOTOS COGER DE LA GALERIA
	Bitmap bitmap = null;
	/**
	 * Set only when the camera or gallery really returned an image; the save step copies the photo
	 * only when both this and foto_personalizada are true, so an unchanged stored photo is not
	 * copied again.
	 */
	boolean nueva_foto=false;
	String directorio_imagenes;
	private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
	File sd_directory;
	File TempDirectory;
	/**
	 * Progress dialog shown in onPreExecute while the save runs; dismissed in onPostExecute,
	 * onResume, onDestroy or after an error.
	 */
	ProgressDialog dialog_espera=null;
	DatabaseClass bd= null;
	//AD
	private AdView adView;
	private static final int MY_PASSWORD_DIALOG_ID = 29;
	Bundle bundle;
	/**
	 * True for a new movement, false once an ID_MOV_EDITAR extra is found; it picks insert or
	 * update in doInBackground and hides or shows the delete and validate buttons.
	 */
	boolean insertando=true;
	/**
	 * Set on the widget path when the account row has a non-empty password; onResume then shows
	 * the password dialog, and both dialog buttons clear it.
	 */
	boolean pedir_password=false;
	String enlazado_con="";
	/**
	 * Drives navigation after saving or deleting: "busqueda" just finishes, while the other
	 * origins open Moviments_admin first in the delete handler, and "Widget_anadir" and
	 * "MENU_CUENTA_NEW" do so after a save.
	 */
	String ventana_origen="";
	
	String package_name;
	/**
	 * Set only when the screen is opened from a shopping-list item; after a successful insert that
	 * item is updated through LISTA_VALORES_Modificar.
	 */
	String id_lista_compras_relacionada;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The theme is applied before super.onCreate and setContentView so the layout is
			// inflated with it.
			bd =new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, Moviments_anadir.this);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.moviments_anadir);
	        
	        inflater=this.getLayoutInflater();
	        contexto_general=getApplicationContext();	    
	        // Decimal separator of the device locale, read once; all amount conversions below
	        // depend on it.
	        separador_decimal = Mis_funciones.OBTENER_separador_decimal();
	        package_name = contexto_general.getPackageName();
	        Mis_funciones.APLICAR_FUENTE_PROGRAMA(bd, contexto_general);
	        bitmap= null;
	        parte=1;
	        // Look up the AdView as a resource
		    adView = (AdView) findViewById(R.id.ad_moviments_anadir);
	        metrics = getResources().getDisplayMetrics();
	        parte=2;
			// Extras are read once here for the origin and the widget path and read again further
			// down for the edit and template paths.
			bundle = getIntent().getExtras();
			if (bundle!=null && bundle.getString("VENTANA_ORIGEN")!=null) {
				ventana_origen = bundle.getString("VENTANA_ORIGEN");//se define el origen del intent
			}					
			
				
			//INTENT DE UNA NOTIFICACION CON WIDGET
			if (bundle!=null && bundle.getString("PALABRA_CLAVE") != null && bundle.getString("PALABRA_CLAVE").equals("Visca_el_fcbarcelona")) {
				// Only a launch whose extras carry the fixed PALABRA_CLAVE keyword and the
				// Widget_anadir origin goes on; any other such launch calls finish(), which only
				// schedules the close, so the rest of onCreate still runs.
				if (ventana_origen.equals("Widget_anadir")) {
					// The global master_password flag is true only when a non-null, non-empty
					// MASTER_PASSWORD option exists.
					String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str", "Opciones_generales"); 
			    	if (master_password==null || master_password.equals("")) 
			    		Variables_globales.master_password=false;
			    	else
			    		Variables_globales.master_password=true;
					//CUENTA
				    if (bundle.getString("ID_CUENTA")!=null) {
				    	// id_cuenta is read again from preferences further down, so this value
				    	// from the extras serves only the password check and the global setup on
				    	// this path.
				    	id_cuenta = bundle.getString("ID_CUENTA");
						Cursor cursor = bd.COMPTES_Obtenir_dades(id_cuenta);	
				    	if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {	
				    		// A non-empty contrasena column makes onResume ask for the account
				    		// password before the form can be used.
				    		if (!cursor.getString(cursor.getColumnIndex("contrasena")).equals("")) 
				    			pedir_password=true;
							Mis_funciones.RELLENAR_Variables_globales(cursor, contexto_general);
							if (cursor!=null) cursor.close();
					    	ventana_origen="Widget_anadir";
							
							InputMethodManager imm;
							imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// Flag 2 is InputMethodManager.SHOW_FORCED, so the soft keyboard opens
							// right away for quick entry from the widget.
							imm.toggleSoftInput(2, 0);	
							Mis_funciones.VECES_Arrancado_aumentar(contexto_general, bd);
							Mis_funciones.CHECK_Si_deberia_ser_premium(Moviments_anadir.this, contexto_general, bd);
				    	} else {
				    		if (cursor!=null) cursor.close();
				    		finish();
				    	}
				    } else
				    	finish();	                 
				} else
					finish();				
			}
			
			
			
			parte=3;
	      //DATOS GENERALES
	        settings = getSharedPreferences("DATOS_COMPTES", Context.MODE_PRIVATE);
	        editor = settings.edit();
	        // "-1" as the default means no account was chosen; that case finishes the screen just
	        // below.
	        id_cuenta=settings.getString("id_cuenta", "-1");
	        moneda_general=settings.getString("moneda", "$");
	        
	        // A pos_moneda value of "DELANTE" puts the currency symbol before the amount field,
	        // any other value after it; only one of moneda_antes and moneda_despues is set and the
	        // other stays null.
	        if (settings.getString("pos_moneda","0").equals("DELANTE")) 
	        	moneda_antes=settings.getString("moneda", "$");
	        else
	        	moneda_despues=settings.getString("moneda", "$");	        
	        
	        
	        //COMPROBAR QUE ESTA TODO BIEN!
	        if (id_cuenta.equals("-1")) finish();       
	        cursor = bd.COMPTES_Obtenir_dades(id_cuenta);	
	        // compt_tipo_orden "1" orders the category grid by name; any other value, null
	        // included, orders it by usage statistics.
	        if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {		        
		        categoria_tipo_orden = cursor.getString(cursor.getColumnIndex("compt_tipo_orden"));
		        if (categoria_tipo_orden!=null && categoria_tipo_orden.equals("1")) {
		        	categoria_tipo_orden = "POR_NOMBRE";
		        } else
		        	categoria_tipo_orden = "POR_ESTADISTICA";
	        }
	        // With no categories a movement cannot be classified, so a toast is shown and the
	        // screen is finished.
	        if (bd.CATEGORIES_cantidadFilas(getApplicationContext())<=0) {
	        	Toast.makeText(getApplicationContext(), R.string.Moviments_anadir_no_hay_categorias, Toast.LENGTH_LONG).show();
	        	finish();
	        }

	      //CAPTURA DE OBJETOS	        
	        edit_fecha = (EditText)findViewById(R.id.Moviments_anadir_edit_fecha); 
	        edit_importe = (EditText)findViewById(R.id.Moviments_anadir_edit_importe);	        
	        boton_eliminar = (ImageButton) findViewById(R.id.Moviments_anadir_boton_eliminar);
	        boton_validar_modificacion = (ImageButton) findViewById(R.id.Moviments_anadir_boton_validar_modificacion);
	        spinner_tipo_gasto=(Spinner) findViewById(R.id.Moviments_anadir_spinner_tipo_gasto);	    
	        edit_nombre = (EditText) findViewById(R.id.Moviments_anadir_edit_nombre);	        
	        edit_notas = (EditText) findViewById(R.id.Moviments_anadir_edit_notas);	
	        foto_mov = (ImageView) findViewById(R.id.Moviments_anadir_imageview_foto);
		    groupbox_repetible = (LinearLayout) findViewById(R.id.Moviments_anadir_groupbox_repetible);
		    radio_repetible = (RadioButton) findViewById(R.id.Moviments_anadir_radio_se_repite);
		    radio_no_repetible = (RadioButton) findViewById(R.id.Moviments_anadir_radio_no_se_repite);
		    edit_repetible_valor = (EditText) findViewById(R.id.Moviments_anadir_repetible_valor);
		    spinner_repetible_periodo=(Spinner) findViewById(R.id.Moviments_anadir_spinner_repetible_periodo);
		    edit_repetible_prox_fecha = (EditText) findViewById(R.id.Moviments_anadir_edit_fecha_repetible);	 
	        boton_admin_adjuntos = (Button) findViewById(R.id.Moviments_anadir_boton_admin_adjuntos);
	        
	        TableRow_categoria_especial = (LinearLayout) findViewById(R.id.Moviments_anadir_tablerow_categoria_especial);
	        TextView_cat_especial_campo1 = (TextView) findViewById(R.id.Moviments_anadir_cat_especial_campo1);
	        TextView_cat_especial_campo2 = (TextView) findViewById(R.id.Moviments_anadir_cat_especial_campo2);
	        
	        TextView_cantidad_y_moneda_delante = (TextView) findViewById(R.id.Moviments_anadir_textView_cantidad_delante);
	        TextView_cantidad_y_moneda_atras =  (TextView) findViewById(R.id.Moviments_anadir_textView_cantidad_atras);
	        
	        main_layout= (LinearLayout) findViewById(R.id.Moviments_anadir_main_layout);	  
	        
	        spinner_forma_de_pago=(Spinner) findViewById(R.id.Moviments_anadir_spinner_forma_de_pago);
	        TableRow_forma_de_pago = (LinearLayout) findViewById(R.id.Moviments_anadir_tableRow_forma_de_pago);
	        
	        boton_calculadora=(ImageView) findViewById(R.id.Moviments_anadir_imagen_calculadora);
	        boton_historial=(ImageView) findViewById(R.id.Moviments_anadir_imagen_historial);
	        boton_plantillas = (ImageView) findViewById(R.id.Moviments_anadir_boton_plantilla);
	        boton_formas_de_pago_editar=(ImageView) findViewById(R.id.Moviments_anadir_editar_formas_de_pago);
	        
	        Check_crear_repetibles_ahora=(CheckBox) findViewById(R.id.Moviments_anadir_check_crear_trans_repetidas);
		    layout_final_repeticiones=(LinearLayout) findViewById(R.id.Moviments_anadir_date_final_repeticiones);
		    // The end-date row of the "create now" option stays hidden until its checkbox is
		    // ticked.
		    layout_final_repeticiones.setVisibility(View.GONE);
		    edit_repetible_limite_fecha = (EditText)findViewById(R.id.Moviments_anadir_edit_fecha_repetible_final);
		    layout_extra_gasolina = (LinearLayout) findViewById(R.id.Moviments_anadir_layout_extra_gasolina);
		    edit_gasofa_mileage  = (EditText) findViewById(R.id.Moviments_anadir_edit_gasofa_mileage);
		    edit_gasofa_volume  = (EditText) findViewById(R.id.Moviments_anadir_edit_gasofa_volume);
		    edit_gasofa_fuel_costs  = (EditText) findViewById(R.id.Moviments_anadir_edit_gasofa_fuel_costs);
		    parte=4;
	        //NUEVA VISUALIZACION
		    ScrollView_primer_paso = (ScrollView) findViewById(R.id.Moviments_anadir_layout_primer_paso);
	        Layout_segundo_paso = (LinearLayout) findViewById(R.id.Moviments_anadir_layout_segundo_paso);
	        Layout_imagen_cat_importe = (LinearLayout) findViewById(R.id.Moviments_anadir_layout_imatge_cat_import);	  
	        Layout_categories_escollir = (LinearLayout) findViewById(R.id.Moviments_anadir_layout_categories_escollir);
	        Layout_info_basica = (LinearLayout) findViewById(R.id.Moviments_anadir_main_layout_info_basica);
	        parte=77;
	        edit_categories_filtre = (EditText) findViewById(R.id.Moviments_anadir_categories_filtre);
	        
	        //ANIMACIONES DE ENTRADA Y SALIDA
	        animacion_salida = AnimationUtils.loadAnimation(this, R.anim.translacion_demostracion_izq); 
	        animacion_entrada = AnimationUtils.loadAnimation(this, R.anim.translacion_demostracion_der_entra);	        
	        // The entry animation starts 10 ms after it is requested.
	        animacion_entrada.setStartOffset(10);
	        
	        
	        // Every launch starts on the category grid; the edit path below switches to the detail
	        // step when the movement is found.
	        ScrollView_primer_paso.setVisibility(View.VISIBLE);
	        Layout_segundo_paso.setVisibility(View.GONE);	        
	      
			
	      //Rellanar moneda
	        if (moneda_antes!=null && !moneda_antes.equals("")) {
				// Only the symbol label on the chosen side is shown; the other one is hidden.
				TextView_cantidad_y_moneda_delante.setText(moneda_antes);
				TextView_cantidad_y_moneda_atras.setVisibility(View.GONE);
			} else {
				TextView_cantidad_y_moneda_atras.setText(moneda_despues);
				TextView_cantidad_y_moneda_delante.setVisibility(View.GONE);
			}
	        boton_eliminar.setEnabled(true);
			boton_admin_adjuntos.setEnabled(true);
			boton_validar_modificacion.setEnabled(true);
			Check_crear_repetibles_ahora.setVisibility(View.VISIBLE);
			   
		    parte=2.1;	    
		    /*********************PARTE FOTOS**************************/
		  //Preparar directorio si no existe       
		    sd_directory= new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO);	  //environment directory
			// The temporary attachment folder is deleted and created again empty, so a new session
			// starts with no leftover temporary photo or attachment files.
			final File Directory = new File(sd_directory, "/MoneyMe/MoneyMe_attach/MoneyMe_temp/");		
			Mis_funciones.Eliminar_directorio(Directory);
		        
	        TempDirectory = new File(sd_directory, "/MoneyMe/MoneyMe_attach/MoneyMe_temp/");   
	        TempDirectory.mkdirs();
	        
			// Default path for a newly taken or picked photo; the edit path below may replace it
			// with the stored photo file.
			archivo_temporal = new File(sd_directory, "/MoneyMe/MoneyMe_attach/MoneyMe_temp/" + nombre_foto_temp);		
	
			/*****PARTE FOTOS FINAL*****/	
	        //SPINNER TIPO GASTO INGRESO		
			Mis_funciones.Rellenar_spinner_gastos_ingr(contexto_general, spinner_tipo_gasto, inflater);		         
			
			//SPINNER AUXILIAR DE REPETICIONES
	        String[] opciones_repetible= new String[4];
	        // The period index order (0 day, 1 week, 2 month, 3 year) must match
	        // CALCULAR_Proxima_repeticion and CREAR_TRANS_REPETICIONES, and the index is what gets
	        // stored as rep_periodo.
	        opciones_repetible[0]=getResources().getString(R.string.GENERAL_DIA);
	        opciones_repetible[1]=getResources().getString(R.string.GENERAL_SEMANA);	     
	        opciones_repetible[2]=getResources().getString(R.string.GENERAL_MES);
	        opciones_repetible[3]=getResources().getString(R.string.GENERAL_ANO);  
	        ArrayAdapter<String> spinner_adapter_repetible = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, opciones_repetible);
	        spinner_repetible_periodo.setAdapter(spinner_adapter_repetible);	
	        // Month is selected here, but RELLENAR_Repetible("-1") further down selects day for a
	        // new movement and a stored period for an edited one.
	        spinner_repetible_periodo.setSelection(2, true);
	        //RELLENAR LA FECHA DEL REPETIBLE
	        fecha_sel_rep=Calendar.getInstance();
	        fecha_sel_rep.add(Calendar.DAY_OF_YEAR,1);
	        fecha_sel_rep_final= Calendar.getInstance();
	        fecha_sel_rep_final.add(Calendar.MONTH,2);
			// These dates are published to Variables_globales because onResume reloads all three
			// dates from there through update_edit_fecha.
			Variables_globales.mov_anadir_fecha_mov_rep=formatter.format(fecha_sel_rep.getTime());
			Variables_globales.mov_anadir_fecha_mov_rep_final=formatter.format(fecha_sel_rep_final.getTime());
			
			// The next-repetition field is filled later, by CALCULAR_Proxima_repeticion or
			// RELLENAR_Repetible.
			edit_repetible_limite_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep_final, null, false,"FECHA"));
			
			
			parte=3.1;
			/////////////////////////////LISTENERS ////////////////////////////////////
			//fecha
			edit_fecha.setOnKeyListener(null);       
		    edit_repetible_prox_fecha.setOnKeyListener(null);
		    edit_repetible_limite_fecha.setOnKeyListener(null);   
		    parte=7;
		    ///////////////////////////////////////////////////////////////////////////
		    ///////////////////////Guardar datos al click/////////////////////////////		
			 bundle = getIntent().getExtras();
		        // An ID_MOV_EDITAR extra switches to edit mode: the form is filled from the stored
		        // movement and the delete and validate buttons are shown.
		        if(bundle!=null && bundle.getString("ID_MOV_EDITAR")!=null)  	{			 
		    	 //////////////////////RECIBIMOS UN ID PARA MODIFICARLO O REPETIRLO/////////////////////////
		    		id_modificando=bundle.getString("ID_MOV_EDITAR");	          
			         insertando=false;
			         
			         boton_eliminar.setVisibility(View.VISIBLE);
				     boton_validar_modificacion.setVisibility(View.VISIBLE);
				     
				     primera_vez_modificacion=false;
				     // The account cursor is closed before the field is reused for the movement
				     // row.
				     if (cursor!=null) cursor.close();
			          cursor=bd.MOVIMENTS_obtener_especificado(id_modificando);		          
			          if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) { 
			        	  
			        	  	//PASAMOS A PANTALLA INFERIOR
			        	  	ScrollView_primer_paso.setVisibility(View.GONE);
			        	  	Layout_segundo_paso.setVisibility(View.VISIBLE);
			        	  	
			        	  	parte=8;		        	  	
			        	  	//COJO LA FORMA DE PAGO QUE TEGNIA GUARDADA EL MOV
			        	  	String forma_de_pago = cursor.getString(cursor.getColumnIndex("mov_id_forma_pago"));
			        	  	// The payment spinner is filled with the method stored in the movement
			        	  	// selected.
			        	  	Mis_funciones.Rellenar_spinner_forma_de_pago(contexto_general, forma_de_pago, spinner_forma_de_pago, cursor_forma_de_pago, id_cuenta, bd);
							//Comprobamos si se pudo editar. Sino no lo permitiremos
			        	  	enlazado_con = cursor.getString(cursor.getColumnIndex("mov_enlazado_con"));
							// A movement linked to another one (mov_enlazado_con neither empty nor
							// "-1") hides the "create repetitions now" checkbox.
							if (enlazado_con.equals("") || enlazado_con.equals("-1")) {
								
							} else
								Check_crear_repetibles_ahora.setVisibility(View.GONE);
							
							//Rellenar el importe			
							importe_antes_modificar = cursor.getDouble(cursor.getColumnIndex("mov_cantidad"));
			        	  	// The amount is shown from the column text, with its dot swapped for a
			        	  	// comma on comma locales; the numeric value is also kept for the
			        	  	// change calculations.
			        	  	edit_importe.setText(cursor.getString(cursor.getColumnIndex("mov_cantidad")));	
			        	  	parte=8.11;
				        	  	// Same dot-to-comma swap as for the fuel fields below, so the text
				        	  	// matches the locale and is turned back before saving.
				        	  	if (separador_decimal.equals(","))
				        	  		edit_importe.setText(edit_importe.getText().toString().replace(".", ","));
			        	  	
			        	  	//RELLENAR CAMPOS EXTRA
			        	  	edit_gasofa_volume.setText(cursor.getString(cursor.getColumnIndex("mov_gasofa_volum"))); //GASOFA
			        	  	if (separador_decimal.equals(","))
			        	  		edit_gasofa_volume.setText(edit_gasofa_volume.getText().toString().replace(".", ","));
			        	  			        	  	
			        	  	edit_gasofa_mileage.setText(cursor.getString(cursor.getColumnIndex("mov_gasofa_mileage"))); //GASOFA
			        	  	if (separador_decimal.equals(","))
			        	  		edit_gasofa_mileage.setText(edit_gasofa_mileage.getText().toString().replace(".", ","));
			        	  			        	  	
			        	  	edit_gasofa_fuel_costs.setText(cursor.getString(cursor.getColumnIndex("mov_gasofa_coste_litro"))); //GASOFA
			        	  	if (separador_decimal.equals(","))
			        	  		edit_gasofa_fuel_costs.setText(edit_gasofa_fuel_costs.getText().toString().replace(".", ","));
			        		
			        	  	// Variables_globales gets the same date right away; otherwise
			        	  	// update_edit_fecha("FECHA_MOV") in onResume would overwrite fecha_sel
			        	  	// with the default from that field.
			        	  	fecha_sel.setTime(formatter.parse(cursor.getString(cursor.getColumnIndex("mov_fecha"))));  //establecemos la fecha seleccionada					
			        	  	Variables_globales.mov_anadir_fecha_mov=formatter.format(fecha_sel.getTime());
			        	  	editor.commit();						
			        	  	parte=8.12;
			        		edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false,"FECHA"));
				        	
			        		//FOTOGRAFIA
			        		if(cursor.getInt(cursor.getColumnIndex("mov_tiene_foto_perso"))==1) {
				        		// The movement's photo is looked up as a file record tagged "20"
				        		// for this movement, the same tag the save step writes for a
				        		// photo.
				        		foto_personalizada=true;
				        		try {
				        			parte=8.2;
				        			// The query result decides the flag: with no record the photo
				        			// flag goes back to false and the camera icon shows.
				        			Cursor cursor_aux=bd.FICHEROS_obtener_datos(id_cuenta,"20",id_modificando, "", "", "CUALQUIERA");
				        			if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) {	    							
										parte=8.3;	    									
										
										String id_fichero = cursor_aux.getString(cursor_aux.getColumnIndex("_id"));
										String extension = cursor_aux.getString(cursor_aux.getColumnIndex("file_extension"));
										// The file is searched in the primary attachment folder
										// first and in the secondary one when it is missing there.
										archivo_temporal = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO + "/MoneyMe/MoneyMe_attach/"+id_fichero+"."+extension);
										if (!archivo_temporal.exists()) {
											archivo_temporal = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + "/MoneyMe/MoneyMe_attach/"+id_fichero+"."+extension);
										}									

										// A record without a file on disk only logs "NO EXISTE";
										// foto_personalizada stays true.
										if (archivo_temporal.exists()) {											
											BitmapFactory.Options opts = new BitmapFactory.Options();
											opts.inDither = false;		
											opts.inPurgeable = true;
											opts.inInputShareable = true;    
											opts.inTempStorage = new byte[32 * 1024];
											bitmap = BitmapFactory.decodeFile(archivo_temporal.getAbsolutePath(), opts);
											// The photo is scaled to a fixed 600x600, so its
											// aspect ratio is not kept.
											bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
											Drawable d = new BitmapDrawable(bitmap);
											foto_mov.setImageDrawable(d);
										} else
											Log.d(TAG,"NO EXISTE");
				        			} else {
				        				// A photo flag with no matching file record is treated as
				        				// no photo.
				        				foto_personalizada=false;
					        			foto_mov.setImageResource(R.drawable.camera);
				        			}				        			
									if (cursor_aux!=null) cursor_aux.close();
				        		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Coger imagen ",contexto_general);foto_mov.setImageResource(R.drawable.camera);}
			        		} else {
			        			foto_personalizada=false;
			        			foto_mov.setImageResource(R.drawable.camera);
			        		}
			        		parte=8.4;			        																		
							
			        		// MOSTRAR_Categoria_segun_tipo runs after insertando was set to false,
			        		// so a transfer category shows the special row with the other
			        		// account's name instead of the payment row.
			        		id_categoria_mod=cursor.getString(cursor.getColumnIndex("mov_categoria"));
			        		int tipo_mov = cursor.getInt(cursor.getColumnIndex("mov_tipo_mov"));
			        		String cuenta_origen_dest = cursor.getString(cursor.getColumnIndex("mov_trans_cuenta_ori_dest")); //Para TRANSFERENCIAS
			        		MOSTRAR_Categoria_segun_tipo(id_categoria_mod, Integer.toString(tipo_mov), cuenta_origen_dest);
			        		// The stored mov_tipo_mov is used directly as the spinner position.
			        		spinner_tipo_gasto.setSelection(tipo_mov);
			        		
			        		String aux_nombre = cursor.getString(cursor.getColumnIndex("mov_nombre"));
			        		parte=8.47;
				    		if (id_categoria_mod.equals("666777888-"+id_cuenta)) {
				    			edit_nombre.setText(aux_nombre);
				    		} else
				    			edit_nombre.setText(aux_nombre);
				    		edit_notas.setText(cursor.getString(cursor.getColumnIndex("mov_notas")));				    			
			        		
			        		// The attachment button shows how many files belong to this movement.
			        		COMPROBAR_Adjuntos(id_modificando);
			        		
					        
					    	//REPETIBLE  
				    		parte=8.6;
				    		// "-1" in mov_id_repeticion means the movement has no repetition row.
				    		id_repetible=cursor.getString(cursor.getColumnIndex("mov_id_repeticion"));
							
			    		  	if (!id_repetible.equals("-1")) {		//	RECIBE UN ID DE REPETIBLE		    		  			 
			    		  		// The flag is set before RELLENAR_Repetible so the period
			    		  		// spinner's first selection event does not replace the stored next
			    		  		// date.
			    		  		primera_vez_modificacion=true;
			    		  		RELLENAR_Repetible(id_repetible);
			    		  }
			    		  else {		//NO RECIBE UN ID DE REPETIBLE		    			 
				    		 // Without a stored repetition the block is reset to the defaults and
				    		 // the next date is derived from the movement date.
				    		 id_repetible="-1";
				    		 RELLENAR_Repetible("-1");
				    		 CALCULAR_Proxima_repeticion();
			    		  }		    		
			          }  else  {//No encuentra el móvimento en la BD							
			        	  // An id that matches no row shows a general error and closes the screen.
			        	  Toast.makeText(contexto_general, R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();
						  finish();
			          }
			          				
					    //AOCULTAR TECLADO			        
				        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
						// The keyboard is hidden because the edit form opens filled in.
						keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
					    
			      } else {		//EN CASO DE ESTAR INTRODUCIENDO UN NUEVO REGISTRO
			    	  // New movement: no link, no photo, no attachments, a zero prior amount, and
			    	  // the payment row always visible.
			    	  enlazado_con="";
			    	  insertando=true;
				        boton_eliminar.setVisibility(View.GONE);
					    boton_validar_modificacion.setVisibility(View.GONE);				        
					    importe_antes_modificar=0.0;
					    primera_vez_modificacion=false;
					    foto_personalizada=false;
				        edit_importe.setText(""); 
				        TableRow_forma_de_pago.setVisibility(View.VISIBLE);
					    									  
						// All three dates go to Variables_globales so onResume's update_edit_fecha
						// reads today, tomorrow and two months ahead.
						Variables_globales.mov_anadir_fecha_mov=formatter.format(fecha_sel.getTime());
						Variables_globales.mov_anadir_fecha_mov_rep=formatter.format(fecha_sel_rep.getTime());
						Variables_globales.mov_anadir_fecha_mov_rep_final=formatter.format(fecha_sel_rep_final.getTime());
						// New movements start with an attachment count of 0 shown in white.
						boton_admin_adjuntos.setText("0");
			    		boton_admin_adjuntos.setTextColor(getResources().getColor(R.color.white_base));
						foto_mov.setImageResource(R.drawable.camera);
					    // Variables_globales holds the same date as fecha_sel at this point, so
					    // the text is filled and no recalculation happens.
					    update_edit_fecha("FECHA_MOV");      
					    //REPETICION VACIA
					    RELLENAR_Repetible("-1");
					    id_repetible="-1";
					    //forma de pago por defecto
					    FORMA_DE_PAGO_Obtener_defecto();
					    //calcular proximo repe
					    CALCULAR_Proxima_repeticion(); 
					    
					    // For a new movement this only hides the special row and shows the payment
					    // row.
					    MOSTRAR_Categoria_segun_tipo("", "", "");
					    parte=88;
					    //Rellenar desde plantilla
						if (bundle!=null && (bundle.getString("ID_DEUDA_PLANTILLA")!=null ||bundle.getString("ID_LISTA_COMPRA_VALORES")!=null)) { //Viene desde Deudas_anadir
							// Extras from a debt or a shopping-list item prefill the form; only
							// one of the two is used, and the debt takes precedence.
							Cursor cursor_aux= null;
							
							// Debt path: the amount comes from ANADIR_PAGO_PAGO, and the name from
							// ANADIR_PAGO_NOMBRE or, when that is empty, from the "debt of" text
							// plus the debtor.
							if (bundle.getString("ID_DEUDA_PLANTILLA")!=null) {			        	
					        	Log.d(TAG, "APLICO PLANTILLA");
					        	String id_deuda=bundle.getString("ID_DEUDA_PLANTILLA");	
					        	String cantidad_pago = bundle.getString("ANADIR_PAGO_PAGO");
					        	String pago_nombre = bundle.getString("ANADIR_PAGO_NOMBRE");
					        	if (pago_nombre==null) pago_nombre="";
					        	
					        	cursor_aux= bd.DEUDAS_obtener_especificado(id_deuda, "Moviments anadir");		
					    		if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) {					    				
					    			parte=7.1;
					    			edit_importe.setText(cantidad_pago);  
									if (separador_decimal.equals(","))
									   		edit_importe.setText(edit_importe.getText().toString().replace(".", ","));
					    			id_categoria_mod = cursor_aux.getString(cursor_aux.getColumnIndex("de_categoria"));
					    			String frase = pago_nombre;
									// A missing ANADIR_PAGO_NOMBRE was turned into "" above, so
									// this check covers both null and empty.
									if (pago_nombre.equals("")) { 
										frase = getResources().getString(R.string.Deudas_anadir_deuda_de) + " " + cursor_aux.getString(cursor_aux.getColumnIndex("de_deutor"));
									}
									edit_nombre.setText(frase);
									edit_notas.setText(cursor_aux.getString(cursor_aux.getColumnIndex("de_notas")));
									
					    			parte=7.2;									
					    			
									parte=7.3;
									// A de_tipo of 1 selects income (position 1); any other value
									// selects expense (position 0).
									int tipo_deuda = cursor_aux.getInt(cursor_aux.getColumnIndex("de_tipo"));
									
									if (tipo_deuda==1) {//INGRESO
										spinner_tipo_gasto.setSelection(1, true);
									} else
										spinner_tipo_gasto.setSelection(0, true);
									
						        }								
							} else if (bundle.getString("ID_LISTA_COMPRA_VALORES")!=null) {								
								// Shopping-list path: category, amount, name and notes come from
								// the list item, and the type is always set to expense.
								id_lista_compras_relacionada = bundle.getString("ID_LISTA_COMPRA_VALORES");
					        	cursor_aux= bd.LISTA_VALORES_Obtener(id_cuenta, "", id_lista_compras_relacionada);
					    		if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) {
					    			id_categoria_mod = cursor_aux.getString(cursor_aux.getColumnIndex("lista_val_categoria"));
					    			
					    			// A shopping-list item gives a unit price, a quantity and an
					    			// optional discount whose type is chosen by
					    			// lista_val_tipo_descu.
					    			double precio_uni = cursor_aux.getDouble(cursor_aux.getColumnIndex("lista_val_precio_u"));
					    			double cantidad = cursor_aux.getDouble(cursor_aux.getColumnIndex("lista_val_cantidad"));
					    			double descuento = cursor_aux.getDouble(cursor_aux.getColumnIndex("lista_val_descuento"));
					    			int tipo_descuento = cursor_aux.getInt(cursor_aux.getColumnIndex("lista_val_tipo_descu"));
					    			String unidades = cursor_aux.getString(cursor_aux.getColumnIndex("lista_val_unidades"));
					    			double precio_total = 0;
					    			// Total = unit price × quantity, less the discount: 3 × 2.50 =
					    			// 7.50; a type-0 discount of 1 gives 6.50, and any other type
					    			// treats it as a percent, so 10 gives 7.50 − 0.75 = 6.75.
					    			precio_total = precio_uni*cantidad;
					    			// A zero discount skips both branches, and a zero total leaves
					    			// the amount field empty rather than showing 0.
					    			if (descuento!=0) {
					    				if (tipo_descuento==0) { //Tipo cantidad
					    					precio_total = precio_total - descuento;
					    				} else { //Tipo porcentaje
					    					double a_descontar = precio_total * descuento / 100;
					    					precio_total = precio_total-a_descontar;
					    				}
					    			}
									// The total is written with Double.toString, so 6.75 stays
									// "6.75" and becomes "6,75" on comma locales.
									if (precio_total!=0) {
										edit_importe.setText(Double.toString(precio_total));
										if (separador_decimal.equals(","))
									   		edit_importe.setText(edit_importe.getText().toString().replace(".", ","));
									} else
										edit_importe.setText("");
									
									String aux_nombre = "";
									// With a non-zero quantity the name becomes quantity, a space,
									// units, a colon and the item name, using the stored quantity
									// text; otherwise the plain item name.
									if (cantidad!=0) {
										aux_nombre = 
												cursor_aux.getString(cursor_aux.getColumnIndex("lista_val_cantidad"))
												+ " "+unidades+":"+
												cursor_aux.getString(cursor_aux.getColumnIndex("lista_val_nombre"));										
											edit_nombre.setText(aux_nombre);
									} else {
										aux_nombre = cursor_aux.getString(cursor_aux.getColumnIndex("lista_val_nombre"));	
										edit_nombre.setText(aux_nombre);
									}
					    			
									edit_notas.setText(cursor_aux.getString(cursor_aux.getColumnIndex("lista_val_notas")));
									
									spinner_tipo_gasto.setSelection(0, true);
					        }								
							}
							// The one helper cursor from the debt or shopping-list query is closed
							// here.
							if (cursor_aux!=null) cursor_aux.close();
						 }
					  }							
				parte=99;
				
				//BORRAR IMATGE
				Layout_imagen_cat_importe.removeAllViews();
				Mis_funciones.CATEGORIAS_Mostrar_icono_maco_a_layout(bd, package_name, inflater, Layout_imagen_cat_importe, id_categoria_mod,"", "", false, contexto_general);
				Ejecutar_animacion("ENTRADA");	//ENTRADA
				
				// The grid is built last so the loaded or prefilled category can be passed to it.
				CATEGORIAS_Mostrar_menu_seleccionar();
	   } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE="+Double.toString(parte),contexto_general);}
	     
	   
	   
	   // The side menu is set up in its own try so an error there does not stop the listeners
	   // below from being attached.
	   try {
		   //LISTAS SLIDING MENU	
		   mDrawerLayout = (DrawerLayout) findViewById(R.id.Moviments_anadir_drawer_layout);
		   mDrawerList = (ListView) findViewById(R.id.moviments_anadir_list_slidermenu);		 
			mDrawerFrame = (FrameLayout) findViewById(R.id.moviments_anadir_frame_container);
			// On SDK levels below 11 the drawer list and frame are hidden and mDrawerToggle stays
			// null.
			if (Build.VERSION.SDK_INT>=11)  {						
				String tipo = "MENU_CUENTA_NEW";
				Slider_configuration Slider_config = new Slider_configuration(
						  tipo, this, 
						  mDrawerList, mDrawerLayout, bd,true);
				Slider_config.Slider_crear();
				
				// The toggle listens to drawer events; onPostCreate calls syncState so the
				// indicator matches the drawer state.
				mDrawerToggle = new ActionBarDrawerToggle( this,
						mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
				
				mDrawerLayout.setDrawerListener(mDrawerToggle);
			} else {
				mDrawerList.setVisibility(View.GONE);
				mDrawerFrame.setVisibility(View.GONE);
			}	
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e,"Slider create",contexto_general);}
        
		//PARA ESCONDER EL TECLADO AL TOCAR EL SCROLL
		ScrollView_primer_paso.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				// Returning false lets the ScrollView still handle the touch and scroll.
				return false;
			}
		});
		
		// Every change of the filter text rebuilds the whole category grid with the new filter.
		edit_categories_filtre.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        	try {
	        		CATEGORIAS_Mostrar_menu_seleccionar();
	        	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "afterTextChanged onClick ", contexto_general);}
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });
		
		Layout_imagen_cat_importe.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the icon header returns to the grid only for ordinary categories; a
				// transfer, shown by the special row, stays on the detail step.
				if (Layout_segundo_paso.getVisibility()==View.VISIBLE && TableRow_categoria_especial.getVisibility()==View.GONE) {
					ScrollView_primer_paso.setVisibility(View.VISIBLE);
					Layout_segundo_paso.setVisibility(View.GONE);	
				}
				return false;
			}
			
		});
		
		//EDIT TEXT FECHA MOVIMIENTO
        edit_fecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.d(TAG,"TOUCH LISTENER EDIT_FECHA");
				// Only ACTION_UP opens the picker, so one tap starts one picker rather than one
				// for the down and one for the up event.
				if (event.getAction()!=MotionEvent.ACTION_UP) return false; //UN TOQUE, UN CALENDARIO
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				// Each date field sends its own ORIGEN value; onResume then reloads all three
				// dates from Variables_globales through update_edit_fecha.
				Intent intent = new Intent(contexto_general, fecha_ini_fin_picker.class);
		        intent.putExtra("TIPO_INTERFICIE", "UNA_FECHA");		 				    
			    intent.putExtra("ORIGEN", "Moviments_anadir_fecha_mov");
		        startActivity(intent);        
		        return false;
			}
		});
        
        //EDIT TEXT REPETIBLE_LIMITE_FECHA MOVIMIENTO
        edit_repetible_limite_fecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.d(TAG,"TOUCH LISTENER EDIT_FECHA REPETIBLE");
				if (event.getAction()!=MotionEvent.ACTION_UP) return false; //UN TOQUE, UN CALENDARIO
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				Intent intent = new Intent(contexto_general, fecha_ini_fin_picker.class);
		        intent.putExtra("TIPO_INTERFICIE", "UNA_FECHA");		 				    
			    intent.putExtra("ORIGEN", "Moviments_anadir_fecha_mov_rep_final");
		        startActivity(intent);       
		        return false;
			}
		});
        
      	/** EDIT TEXT FECHA REPETICION*/
     	 
     	 edit_repetible_prox_fecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.d(TAG,"TOUCH LISTENER EDIT_FECHA");
				if (event.getAction()!=MotionEvent.ACTION_UP) return false; //UN TOQUE, UN CALENDARIO
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				Intent intent = new Intent(contexto_general, fecha_ini_fin_picker.class);
		        intent.putExtra("TIPO_INTERFICIE", "UNA_FECHA");		 				    
			    intent.putExtra("ORIGEN", "Moviments_anadir_fecha_mov_rep");
		        startActivity(intent);        
		        return false;
			}
		});
   /**ON KEY UP IMPORTE GASOFA */
     	 
     	 edit_gasofa_volume.setOnKeyListener(new EditText.OnKeyListener() {
				public boolean onKey(View v, int arg1, KeyEvent arg2) {
					// Each key event on the volume or amount field recomputes the fuel price per
					// unit; returning false keeps normal key handling.
					GASOFA_CALCULAR_PRECIO_LITRO();
				 	return false;
				}
			});	
     	 /**ON KEY UP IMPORTE */
     	 
     	 edit_importe.setOnKeyListener(new EditText.OnKeyListener() {
				public boolean onKey(View v, int arg1, KeyEvent arg2) {
					GASOFA_CALCULAR_PRECIO_LITRO();
				 	return false;
				}
			});	
     
		 /***** EVENTO CLICK *************/
     	 Check_crear_repetibles_ahora.setOnClickListener(new CheckBox.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The end-date row is shown only while "create repetitions now" is ticked;
				// CREAR_TRANS_REPETICIONES stops at that date.
				if (Check_crear_repetibles_ahora.isChecked()) {
					layout_final_repeticiones.setVisibility(View.VISIBLE);										
				} else 
					layout_final_repeticiones.setVisibility(View.GONE);
			}
         }); 
		
		 parte=4.1;		 
		 // Sends the current form to the template screen in two parts; onResume later applies a
		 // template chosen there through the DATOS_PLANTILLA preferences.
		 boton_plantillas.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {				 	
					try { 
						
						//AOCULTAR TECLADO			        
				        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
						keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
					  
						boton_plantillas.setBackgroundResource(R.drawable.yellow_suave_button);
						
						Intent intent = new Intent(contexto_general, Plantillas.class);
						intent.putExtra("TIPO", "MOVIMENTS"); 
					    intent.putExtra("ID_CUENTA", id_cuenta);
					    // Part 1 holds amount, name, category, type and payment method; part 2
					    // holds the notes.
					    String datos_1 = PLANTILLAS_Crear_plantilla(1); 
					    intent.putExtra("DATOS",datos_1);
					    String datos_2 = PLANTILLAS_Crear_plantilla(2); 
					    intent.putExtra("DATOS_2",datos_2);
					    						  
					    startActivity(intent);
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "boton_plantillas onClick ",contexto_general);
						if (dialog_espera!=null) dialog_espera.dismiss(); }
			 }
		});
		 
		parte=5;
		// Touching the type spinner only hides the keyboard; returning false lets the spinner open
		// as usual.
		spinner_tipo_gasto.setOnTouchListener(new View.OnTouchListener(){
		     public boolean onTouch(View v, MotionEvent event) {
		    	try {
		    		Log.d(TAG, "SPINNER GASTO ONTOUCH pos="+spinner_tipo_gasto.getSelectedItemPosition());
			         //AOCULTAR TECLADO			        
				        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
						keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				        
			        return false;
		    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "onClick spinner_tipo_gasto ",contexto_general);}
		    	return false;
		     }
		    });
		
		// Each type selection animates the action bar colour over 800 ms: position 0 from green to
		// red, and any other position from red to green.
		spinner_tipo_gasto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
		     public void onItemSelected(AdapterView<?> parent, 
		     View view, int position, long id) {
		    	 try {
		    		 int color1, color2;
			         // ArgbEvaluator blends each colour channel separately, so the frames go
			         // through mixed tones rather than jumping.
			         if (spinner_tipo_gasto.getSelectedItemPosition()==0) {
			        	 color1 = getResources().getColor(R.color.green_maco_2);
			        	 color2 = getResources().getColor(R.color.red_maco_4);
			         } else {
			        	 color1 = getResources().getColor(R.color.red_maco_4);
			        	 color2 = getResources().getColor(R.color.green_maco_2);
			         }
			         // Every frame sets a new ColorDrawable as the action bar background; the
			         // title display is switched off and on again on each frame.
			         ValueAnimator anim = new ValueAnimator();
			         anim.setIntValues(color1, color2);
			         anim.setEvaluator(new ArgbEvaluator());
			         anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			             @Override
			             public void onAnimationUpdate(ValueAnimator valueAnimator) {								 
								 ActionBar bar = getActionBar();
								 if (bar != null) {
									 bar.setDisplayShowTitleEnabled(false);
									 bar.setDisplayShowTitleEnabled(true);
								     bar.setBackgroundDrawable(new ColorDrawable((Integer)valueAnimator.getAnimatedValue()));
								 }								    
			             }   
			         });
			         // Duration in milliseconds.
			         anim.setDuration(800);
			         anim.start();
		    		 
			    }
		     	catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "spinner_tipo_gasto spinner_tipo_gasto ",contexto_general);}
		     }
		     public void onNothingSelected(AdapterView<?> parent) {
		     }
		   });
		 
		 spinner_forma_de_pago.setOnTouchListener(new View.OnTouchListener(){
		     public boolean onTouch(View v, MotionEvent event) {
		    	try {
		    		Log.d(TAG, "spinner_forma_de_pago ONTOUCH");
			         //AOCULTAR TECLADO			        
				        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
						keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				        
			        
		    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "onClick spinner_forma_pago ",contexto_general);}
		    	return false;
		     }
		    });
		
		parte=6;		 
        foto_mov.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View arg0) {       
				//AOCULTAR TECLADO			        
		        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
					// showDialog routes to onCreateDialog; the dialog removes itself after a
					// choice so its item list is rebuilt next time.
					showDialog(DIALOGO_ESCOGER_FOTO_1);					
			}	
	    });
        
        // The calculator's result comes back through the CALCULADORA_VALOR preference, which
        // onResume copies into the amount field.
        boton_calculadora.setOnClickListener(new LinearLayout.OnClickListener() {
    		public void onClick(View v) {
    			try
    			{
    				//AOCULTAR TECLADO			        
			        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
					keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				    boton_calculadora.setBackgroundResource(R.drawable.yellow_suave_button);
					Intent intent = new Intent(contexto_general, Calculadora.class);									
			        startActivity(intent);   
				} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Boton calculadora" ,contexto_general);}
    		}});
        
	  boton_historial.setOnClickListener(new LinearLayout.OnClickListener() {
    		public void onClick(View v) {
    			try
    			{
    				//AOCULTAR TECLADO			        
			        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
					keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				 
					boton_historial.setBackgroundResource(R.drawable.yellow_suave_button);
					// The history helper receives edit_nombre; the button highlight is reset right
					// after the call.
					Mis_funciones.HISTORIAL_Mostrar(bd, "MOVIMENTS", id_cuenta, v.getContext(), edit_nombre);
					boton_historial.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				    
					    
				} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e,"boton_historial" ,contexto_general);}
    		}});
		
        boton_eliminar.setOnClickListener(new ImageButton.OnClickListener() {
    		public void onClick(final View v) {
    			double parte=0;			          
    			try {
    				//AOCULTAR TECLADO			        
			        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
					keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
			        
					// Delete only applies while editing; for a new movement the button is hidden
					// and a tap does nothing.
					if(!insertando) {//SI ES NECESARIO ELIMINAR		    				        					
	        			parte=1;	
	        			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						 builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo);
						 builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
						    	public void onClick(DialogInterface dialog, int which) {
						    		// Raising the refresh flag marks the account menu for a reload
						    		// once this change is made.
						    		Variables_globales.menu_cuenta_new_actualizar=true;
						    		String id_enlazado="";
						    		Calendar fecha_eliminar = Calendar.getInstance();
						    		try {
						    			
						    			//Buscar el enlazado
						    			Cursor cursor_aux=bd.MOVIMENTS_obtener_especificado(id_modificando);								
										 // The link id is read before the movement is deleted
										 // because the row cannot be read afterwards.
										 if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) {
											id_enlazado = cursor_aux.getString(cursor_aux.getColumnIndex("mov_enlazado_con"));
											String fecha = cursor_aux.getString(cursor_aux.getColumnIndex("mov_fecha"));
											Calendar cal_aux = Calendar.getInstance();
							        		cal_aux.setTime(formatter.parse(fecha));
										 }
										 if (cursor_aux!=null) cursor_aux.close();										 
						    			
						    			// The repetition, the linked movement and the files are
						    			// removed only when MOVIMENTS_Eliminar returns true.
						    			if (bd.MOVIMENTS_Eliminar(id_modificando, id_cuenta)) { //Y eliminamos el movimiento	
						    				if (!id_repetible.equals("-1"))			//SI CONTIENE UNA REPETICION LA ELIMINAMOS
							    					bd.REPETICIONES_Eliminar(id_repetible, id_cuenta);
											// A linked movement is looked up only when the link id
											// is neither null, empty nor "-1".
											if (id_enlazado!=null && !id_enlazado.equals("") && !id_enlazado.equals("-1")) {
												cursor_aux=bd.MOVIMENTS_obtener_especificado(id_enlazado);
												//SOLO LA PAREJA DE UNA TRANSFERENCIA (LAS COPIAS DE "CREAR YA" ENLAZAN CON EL PRIMERO, QUE SE QUEDA)
												if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0 && cursor_aux.getString(cursor_aux.getColumnIndex("mov_categoria")).startsWith("666777888-")) {
													// The paired transfer may belong to another account,
													// so its own account id and repetition id are read
													// from its row and used for its deletion.
													String id_cuenta_enlazado = cursor_aux.getString(cursor_aux.getColumnIndex("id_cuenta"));
													String id_repetible_enlazado= cursor_aux.getString(cursor_aux.getColumnIndex("mov_id_repeticion"));
													if (bd.MOVIMENTS_Eliminar(id_enlazado, id_cuenta_enlazado)) { //Y eliminamos el movimiento	
									    				if (!id_repetible_enlazado.equals("-1"))			//SI CONTIENE UNA REPETICION LA ELIMINAMOS
										    					bd.REPETICIONES_Eliminar(id_repetible_enlazado, id_cuenta_enlazado);
													}    										
												}
												if (cursor_aux!=null) cursor_aux.close();
											}
							    			//Y LOS FICHEROS
							    			Mis_funciones.Eliminar_sus_ficheros(id_modificando, getApplicationContext());
							    			// The change notice goes out after the movement, its
							    			// repetition, its pair and its files were removed.
							    			Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
							    			
							    			//volver a ventana que corresponda
							    			if (ventana_origen.equals("busqueda"))
							    				finish();
							    			else {
							    				// Origins other than the search screen go back
							    				// through Moviments_admin.
							    				Intent intent = new Intent(getApplicationContext(), Moviments_admin.class);
												startActivity(intent);	
												finish();
							    			}								    			
						    			}
										
								    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Boton_eliminar 2" ,contexto_general);}
							    }});
						 
						 // The NO button has no listener, so it only closes the dialog.
						 builder.setNegativeButton(R.string.GENERAL_NO, null);
						 AlertDialog alert = builder.create();
						 parte=3;
						 alert.show();							 
		    		}			    		
    			} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Boton_eliminar parte="+parte ,contexto_general);}
    		}});
        
        
        // The validate button and the accept menu item both go through ACEPTAR_MOVIMIENTO.
        boton_validar_modificacion.setOnClickListener(new LinearLayout.OnClickListener() {
    		public void onClick(View v) {
    			ACEPTAR_MOVIMIENTO();
    		}});
        
        // After the payment methods screen, onResume refills the spinner and keeps the current
        // selection.
        boton_formas_de_pago_editar.setOnClickListener(new LinearLayout.OnClickListener() {
    		public void onClick(View v) {
    			InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				boton_formas_de_pago_editar.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
				Intent intent = new Intent(contexto_general, Formas_de_pago_admin.class);
				intent.putExtra("INTENT_ORIGEN", "Moviments_anadir");//se define el origen del intent	
				startActivity(intent);
    		}
		});
        
      	/** ON CLICK No se repite*/
     	 
     	 radio_no_repetible.setOnClickListener(new RadioButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				// Both radio buttons run the same check, so the repetition block is visible
				// exactly when "repeats" is checked.
				if (radio_repetible.isChecked()) {
		            groupbox_repetible.setVisibility(View.VISIBLE);
		         } else {
		            groupbox_repetible.setVisibility(View.GONE);		            
		         }				
			}});
     	 
     	 
     	 /** ON CLICK Se repite*/
     	 radio_repetible.setOnClickListener(new RadioButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				if (radio_repetible.isChecked()) {
		            groupbox_repetible.setVisibility(View.VISIBLE);
		         } else {
		            groupbox_repetible.setVisibility(View.GONE);		            
		         }				
			}});
     	 
     	 
     
    		  edit_repetible_valor.setOnEditorActionListener(new TextView.OnEditorActionListener(){
    			    @Override
    			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			          // Returning false leaves the IME action to the default handling.
    			          return false;
    			    }
    			});
    		  
    		    edit_repetible_valor.addTextChangedListener(new TextWatcher() {

    		        public void afterTextChanged(Editable s) {
    		        	// Every edit of the repetition value recomputes the next date, so the
    		        	// shown date follows the typed number.
    		        	CALCULAR_Proxima_repeticion();    		        	
    		        }

    		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		        }

    		        public void onTextChanged(CharSequence s, int start,int before, int count) {
    		        }
    		    });
    	  
    	 spinner_repetible_periodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		    @Override
    		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		    	 // Skips one recalculation after a stored repetition was loaded, so its stored
    		    	 // next date survives; every later selection recomputes.
    		    	 if (!primera_vez_modificacion) CALCULAR_Proxima_repeticion();    		    	  
    		    	 primera_vez_modificacion=false;
    		    }
    		    @Override
    		    public void onNothingSelected(AdapterView<?> arg0) {
    		    }
    		});
    	 	boton_admin_adjuntos.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					try {
						InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
						keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
				     
						Intent intent = new Intent(v.getContext(), Adjuntos_admin.class);
						intent.putExtra("INTENT_ORIGEN", "Moviments_anadir");
						intent.putExtra("TIPO_DATO", "MOVIMENTS");
						// For a new movement this passes "-1"; files added then are moved to the
						// real id after insert by ADJUNTOS_Renombrar_carpetas.
						intent.putExtra("ID_ITEM", id_modificando);	
				        startActivity(intent);	   
				        
				        
				    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Admin adjuntos click ",contexto_general);}
				   
				}
			});
	   }
	 
	 /**
	  * Fills the repetition block: "-1" resets to value 1, period day and not repeating; any other
	  * id loads value, period and next date from the stored repetition row.
	  */
	 private void RELLENAR_Repetible(String id_repetible) {
		 //Repetible
	        try{
	        	// Setting the radio buttons directly does not run their click listeners, so the
	        	// group visibility is set here too.
	        	if (id_repetible.equals("-1")) {
	        		 //REPETICION	 		        	  
		        	  edit_repetible_valor.setText("1");
		              spinner_repetible_periodo.setSelection(0, true);
		              groupbox_repetible.setVisibility(View.GONE);
		              radio_repetible.setChecked(false);
		              radio_no_repetible.setChecked(true);		              
	        	} else {		        		
	        		Cursor cursor_aux=bd.REPETICIONES_obtener_especificado(id_repetible);	
	        		// An id with no stored row falls back to not repeating and keeps whatever
	        		// value and period were shown.
	        		if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) {
	        			edit_repetible_valor.setText(cursor_aux.getString(cursor_aux.getColumnIndex("rep_valor")));
	        			 // The stored next date is mirrored to Variables_globales so
	        			 // update_edit_fecha("FECHA_REP") in onResume reads it back.
	        			 fecha_sel_rep.setTime(formatter.parse(cursor_aux.getString(cursor_aux.getColumnIndex("rep_proxima_rep"))));
           	    	     Variables_globales.mov_anadir_fecha_mov_rep=formatter.format(fecha_sel_rep.getTime());
 		        			int pos_spinner = cursor_aux.getInt(cursor_aux.getColumnIndex("rep_periodo"));
 		        			// setSelection with animate true fires the period listener;
 		        			// primera_vez_modificacion makes that one call keep the date loaded
 		        			// here.
 		        			spinner_repetible_periodo.setSelection(pos_spinner, true);
      						edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false,"FECHA"));	 	              
 	   		        	  groupbox_repetible.setVisibility(View.VISIBLE);
 	                      radio_no_repetible.setChecked(false);
 	                      radio_repetible.setChecked(true);	
	        		} else {
		        		 groupbox_repetible.setVisibility(View.GONE);		            	              
		                 radio_repetible.setChecked(false);
		                 radio_no_repetible.setChecked(true);
	        		}
	        		if (cursor_aux!=null) cursor_aux.close();
	        	}	        	  
			} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "RELLENAR rep ",contexto_general);}    		
	 }
	 
	 /**
	  * Checks the packed datos array; it returns false on any missing value and also when an
	  * exception is thrown.
	  */
	 private boolean Comprobar_datos_insercion_mod(String[] datos) {
		 //Comprobar que estan todos
		  boolean todo_correcto=false;
		  try {
			  	 // Category may be empty only when editing a transfer; amount must be non-null,
			  	 // non-empty and not exactly "0" ("0.00" passes the text test); date and type must
			  	 // be non-empty; a repeating movement needs a repetition value.
			  	 if (	(insertando || TableRow_categoria_especial.getVisibility()==View.GONE) && datos[0].equals("")) { todo_correcto=false;
			  	 } else if (datos[1] == null || datos[1].equals("") || datos[2].equals("") || datos[3].equals("")){ todo_correcto=false;
			  	 } else if (datos[1].equals("0")) todo_correcto=false;
			  	 else if(radio_repetible.isChecked() && edit_repetible_valor.getText().toString().equals("")) todo_correcto=false;			  	 
				 else {todo_correcto=true;}
		  } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Comprobar_dat_ins_mod datos[1]="+datos[1]+" datos[3]="+datos[3],contexto_general);}
		  return todo_correcto;
	 }
	
	
	/**
	 * Runs on first start and on every return from the picker, calculator, template, category or
	 * payment screens; most of the work is gated by ACTIVITY_COMPROBAR_ACTIVIDAD.
	 */
	@Override
    protected void onResume() {
		double parte=0;
		try{
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// fecha_activo records when the screen was last active.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, Moviments_anadir.this)) {
				Variables_globales.fecha_activo= Calendar.getInstance();
				// The ad is hidden when ads are off, and loaded on each resume otherwise.
				if (!Variables_globales.MOSTRAR_ANUNCIOS) {
					adView.setVisibility(View.GONE);
				} else {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				parte=0.1;
				// The password dialog is shown with the keyboard forced open.
				if (pedir_password) {
					showDialog(MY_PASSWORD_DIALOG_ID);
					InputMethodManager imm;
			        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			        imm.toggleSoftInput(2, 0);
					
				}
				// All three dates are reread from Variables_globales, where the date picker's
				// results are looked up.
				update_edit_fecha("FECHA_MOV");
				update_edit_fecha("FECHA_REP");
				update_edit_fecha("FECHA_REP_FINAL");
				
				parte=0.2;
				
				// Button highlights set when another screen was opened are reset here.
				boton_plantillas.setBackgroundResource(R.drawable.border_cuadrado_azul_fondo_transp_sin_padding);
				boton_calculadora.setBackgroundResource(R.drawable.border_cuadrado_azul_fondo_transp_sin_padding);
				boton_formas_de_pago_editar.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				if (dialog_espera!=null) dialog_espera.dismiss();
				
				// Skipped on the first run; these checks pick up values left by screens opened
				// from this one.
				if (!primera_vez) {
					parte=1;
					//COMPROBAR SI SE ACABA DE CREAR UNA NUEVA CATEGORIA
					String nueva_id_categoria=settings.getString("NUEVA_CAT_CREADA", "0"); //Conservamos la info
					if (nueva_id_categoria!=null && !nueva_id_categoria.equals("") && !nueva_id_categoria.equals("0")) { //hay nueva categoria
						SharedPreferences.Editor editor = settings.edit();
					    editor.remove("NUEVA_CAT_CREADA");
					    editor.commit();	
					    id_categoria_mod=nueva_id_categoria;
					    //Mostrar icono	    					    
					    Layout_imagen_cat_importe.removeAllViews();					    
						Mis_funciones.CATEGORIAS_Mostrar_icono_maco_a_layout(bd, package_name, inflater, Layout_imagen_cat_importe, id_categoria_mod,"", "", false, contexto_general);					
						Ejecutar_animacion("ENTRADA");	
						CATEGORIAS_Mostrar_menu_seleccionar();
					}
					parte=2;
					//COMPROBAR SI SE ACABA DE IMPORTAR EL VALOR
					String calculadora_valor=settings.getString("CALCULADORA_VALOR", ""); //Conservamos la info
					// A calculator value replaces the amount text; the key is removed either way
					// so it is applied only once.
					if (calculadora_valor!=null && !calculadora_valor.equals("")) {
						edit_importe.setText(calculadora_valor);
					}
					// A local editor shadows the field for this one removal.
					SharedPreferences.Editor editor = settings.edit();
				    editor.remove("CALCULADORA_VALOR");
				    editor.commit();
				 
				    parte=3;
				    //COMPROBAR SI SE ACABA DE VOLVER DE PLANTILLAS
				    
					SharedPreferences settings = getSharedPreferences("DATOS_PLANTILLA", Context.MODE_PRIVATE);					 
					String id_plantilla=settings.getString("PLANTILLA_ESCOGIDA", "0");														
					String tipo_plantilla=settings.getString("TIPO_PLANTILLA", "0");
					parte=3.1;
					// A template is applied only when its type is MOVIMENTS and its id is set and
					// not "0".
					if (tipo_plantilla!=null && tipo_plantilla.equals("MOVIMENTS") && id_plantilla!=null && !id_plantilla.equals("") && !id_plantilla.equals("0")) {
						parte=3.2;
						Cursor cursor_plantilla = bd.PLANTILLAS_Obtener_datos("", "",id_plantilla);
						if (cursor_plantilla!=null && cursor_plantilla.moveToFirst() && cursor_plantilla.getCount()>0) {
							parte=3.3;
							String datos_plantilla = cursor_plantilla.getString(cursor_plantilla.getColumnIndex("plant_datos"));
							if (datos_plantilla!=null && !datos_plantilla.equals("")) {
								parte=4;
								// Pieces follow PLANTILLAS_Crear_plantilla: amount, name,
								// category, type, payment, notes. E.g.
								// "12.5;.;Lunch;.;7;.;0;.;3;.;note;.;" splits into 12.5, Lunch, 7,
								// 0, 3, note and a trailing empty piece.
								String[] temp = datos_plantilla.split(";.;",10);	
								if (Array.getLength(temp)>=5){
									try {
										edit_importe.setText(temp[0]);
										edit_nombre.setText(temp[1]);
										id_categoria_mod = temp[2];
										Layout_imagen_cat_importe.removeAllViews();					    
										Mis_funciones.CATEGORIAS_Mostrar_icono_maco_a_layout(bd, package_name, inflater, Layout_imagen_cat_importe, id_categoria_mod,"", "", false, contexto_general);					
										Ejecutar_animacion("ENTRADA");	
										CATEGORIAS_Mostrar_menu_seleccionar();
										// The stored type position is applied to the spinner,
										// which also fires its colour animation.
										spinner_tipo_gasto.setSelection(Integer.parseInt(temp[3]),true);
										// The template's payment id is used as the spinner's
										// selection.
										Mis_funciones.Rellenar_spinner_forma_de_pago(contexto_general, temp[4], spinner_forma_de_pago, cursor_forma_de_pago, id_cuenta, bd);
										if (temp[5]!=null) edit_notas.setText(temp[5]);
										else edit_notas.setText("");
									} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Al poner la plantilla",contexto_general);} 
								}
								//Y mostramos la segunda posicion
								ScrollView_primer_paso.setVisibility(View.GONE);
								// After a template the detail step is shown even when fewer than
								// five pieces were found.
								Layout_segundo_paso.setVisibility(View.VISIBLE);
							}
						}
						if (cursor_plantilla!=null) cursor_plantilla.close();
					}
					parte=60;
				    // These removals clear the chosen template in DATOS_PLANTILLA so it is not
				    // applied on the next resume.
				    editor = settings.edit();
					editor.remove("PLANTILLA_ESCOGIDA");
					editor.remove("TIPO_PLANTILLA");
					editor.commit();			
				}				
				parte=88;	
								
				//FORMA DE PAGO
				cursor_forma_de_pago = (Cursor) spinner_forma_de_pago.getSelectedItem();
				if (cursor_forma_de_pago!=null){
					parte=88.2;
					String codigo_forma_aux_temp=cursor_forma_de_pago.getString(cursor_forma_de_pago.getColumnIndex("_id")); 
					parte=88.3;
					Mis_funciones.Rellenar_spinner_forma_de_pago(contexto_general, codigo_forma_aux_temp, spinner_forma_de_pago, cursor_forma_de_pago, id_cuenta, bd);				
				} else {
					Mis_funciones.Rellenar_spinner_forma_de_pago(contexto_general, "", spinner_forma_de_pago, cursor_forma_de_pago, id_cuenta, bd);	
				}		
				parte=88.5;
				
				// The attachment count is refreshed after a possible visit to the attachments
				// screen.
				COMPROBAR_Adjuntos(id_modificando);				
				
				HABILITAR_OPCIONES_Segun_categoria();
			}
				
			// Cleared even when the activity check failed.
			primera_vez=false;
			
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnResume parte="+parte,contexto_general);}
		
    }
	
	/**
	 * Reloads one date from Variables_globales into its Calendar and text field; the result
	 * depends on which date kind is named.
	 */
	private void update_edit_fecha(String tipo) {
		try{
			//MOV
			if(tipo.equals("FECHA_MOV")) {
				String fecha_sel_ant=formatter.format(fecha_sel.getTime());
				fecha_sel.setTime(formatter.parse(Variables_globales.mov_anadir_fecha_mov));  		
				edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false,"FECHA"));	
				
				// The next repetition is recomputed only when the movement date really changed, so
				// a stored next date is not replaced on every resume.
				if (!fecha_sel_ant.equals(formatter.format(fecha_sel.getTime()))) {
					Log.d(TAG, "CALCULAMOS PROXIMA");
					CALCULAR_Proxima_repeticion();
				}
					
			} else if (tipo.equals("FECHA_REP_FINAL")) {
				fecha_sel_rep_final.setTime(formatter.parse(Variables_globales.mov_anadir_fecha_mov_rep_final));
				edit_repetible_limite_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep_final, null, false,"FECHA"));				
			} else if (tipo.equals("FECHA_REP")) {
				// FECHA_REP keeps the chosen next date only if it is today or later; an earlier
				// one is replaced by the value derived from the movement date.
				Calendar cal_actual= Calendar.getInstance();
				// Formatting and parsing again drops the time of day, so today at midnight
				// compares equal to a chosen date of today.
				cal_actual.setTime(formatter.parse(formatter.format(cal_actual.getTime())));
				Calendar cal_seleccionado=Calendar.getInstance();
				cal_seleccionado.setTime(formatter.parse(Variables_globales.mov_anadir_fecha_mov_rep));
				// e.g. a chosen date of yesterday gives a positive compareTo, and the next date is
				// recomputed.
				if (cal_actual.compareTo(cal_seleccionado)<=0) {
					fecha_sel_rep.setTime(cal_seleccionado.getTime());
					edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false,"FECHA"));	
				} else {
					CALCULAR_Proxima_repeticion();
				}
				
			}
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Update_edit_fecha ",contexto_general);}		
	 }
	
	/**
	 * Photo preview; it shows the camera drawable whenever no custom photo is set, and a click
	 * opens the photo options dialog.
	 */
	ImageView foto_mov;
	/**
	 * Called by showDialog for the photo options and the password dialog; any other id returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {   
        dialog_origen=id;
        Dialog dialog = null;
        // The photo dialog is built by crearDialogo_opciones_fotos, which may return null when
        // write permission is requested instead.
        if(id == DIALOGO_ESCOGER_FOTO_1) {
        	dialog = crearDialogo_opciones_fotos();
        } else if (id == MY_PASSWORD_DIALOG_ID) {
        	// The password layout is inflated for the account password check.
        	final View layout = inflater.inflate(R.layout.dialog_password,
                    (ViewGroup) findViewById(R.id.root_password_layout));
        	final EditText  password1=(EditText) layout.findViewById(R.id.Password_password);		
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Cancel closes the whole screen, so the form cannot be used without the password.
    		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog,int whichButton)  {	
    				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
    				keyboard.hideSoftInputFromWindow(layout.getWindowToken(),0);//ESCONDER EL TECLADO
    				// pedir_password is cleared so onResume does not show the dialog again.
    				pedir_password=false;
    				removeDialog(MY_PASSWORD_DIALOG_ID);    				
    				finish();
    			}
    		});
        	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog,int which)  {
    				boolean iniciar=false;
    				// The typed text is hashed with MD5 and compared with the stored value; an
    				// empty stored password lets the user in.
    				String password_dialog = password1.getText().toString();
        			String password_cuenta = bd.COMPTES_obtener_password(id_cuenta);
        			if (password_cuenta.equals("-666ccp")) {
        				iniciar=false;
        			}
        			password_dialog = Mis_funciones.MD5(password_dialog);
        			// A wrong password shows a toast, and the screen is closed just below.
        			if (password_cuenta.equals("") || password_dialog.equals(password_cuenta)) {
        				iniciar=true;
        			} else {
        				Toast.makeText(getApplicationContext(), R.string.GENERAL_Password_incorrecto, Toast.LENGTH_LONG).show();
        			}
    				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
    				keyboard.hideSoftInputFromWindow(layout.getWindowToken(),0);//ESCONDER EL TECLADO
    				
    				pedir_password=false;
    				removeDialog(MY_PASSWORD_DIALOG_ID);    				
    				// The dialog is removed before finishing so onCreateDialog builds it again on
    				// a later request.
    				if (!iniciar) {
    					finish();
    				}    					    				
    			}
    		});
        	builder.setTitle(R.string.Comptes_cuenta_protegida);
        	builder.setView(layout);
        	AlertDialog passwordDialog = builder.create();
        	// Focus is requested so the keyboard goes straight to the password field.
        	password1.setFocusable(true);
    		password1.setFocusableInTouchMode(true);
    		password1.requestFocus();
    		dialog =passwordDialog;
        }
        return dialog;
    }
	
	/**
	 * Builds the photo options list; on API 23 or newer with an unwritable storage root it
	 * requests write permission and returns null instead.
	 */
	private Dialog crearDialogo_opciones_fotos()  {		    
		AlertDialog dialog=null;
		try {
			if(!sd_directory.canWrite() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {			
				boolean result= (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
				 if (!result) {
					ActivityCompat.requestPermissions (this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
				 }				
			} else {
				 String desde_camara = getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_tomar_desde_camara);
				 String desde_galeria = getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_tomar_desde_galeria);
				 String ver_foto = getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_ver_foto);
				 String eliminar = getApplicationContext().getResources().getString(R.string.Moviments_anadir_foto_eliminar_foto);
				 
				 // Only a movement with a photo gets the view and delete items, so indices 2 and 3
				 // exist only then.
				 String[] items={};
				 if (foto_personalizada) {
					 items = new String[] {desde_camara, desde_galeria, ver_foto, eliminar};	 
				 } else {
					 items = new String[] {desde_camara, desde_galeria };	
				 }
					
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);  // l'activity que express el contexte de l'aplicació actual
					
				 builder.setTitle(getApplicationContext().getResources().getString(R.string.GENERAL_OPCIONES));  
		        
		         builder.setItems(items, new DialogInterface.OnClickListener() {
		     		@Override
		     		public void onClick(DialogInterface dialog, int item) {
		     			try
		     			{	      	      	
		     				if(item==0) { //DESDE CAMARA
		     					tomando_foto=true;
		     					// Without an output extra the camera app returns a small thumbnail
		     					// in the "data" extra, which onActivityResult reads.
		     					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		     					startActivityForResult(intent, TAKE_PICTURE);		
		     					
		     				} else if(item == 1) {	//DESDE GALERIA						
		     					// The intent starts as ACTION_PICK on the image store and is then
		     					// switched to ACTION_GET_CONTENT with an image type.
		     					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		     					intent.setType("image/*");
		     					intent.setAction(Intent.ACTION_GET_CONTENT); 					 
		     					startActivityForResult(intent, SELECT_PICTURE);
		     					
		     				}  else if(item == 2) { //VER LA FOTO GUARDADA
		     					try {
		     						// The view option opens archivo_temporal, which points at the
		     						// stored or newly chosen photo.
		     						if (foto_personalizada) {
		     							if (archivo_temporal.exists()){		
		     								Mis_funciones.ABRIR_Fichero(contexto_general, archivo_temporal.getAbsolutePath());
		     							} else {	        						
		     								Toast.makeText(getApplicationContext(), R.string.Adjuntos_admin_fichero_no_existe, Toast.LENGTH_LONG).show();	
		     							}		        		
		     		           		}
		     					} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Ver_foto ",contexto_general);}
		     					
		     				} else if(item == 3) {	//BORRAR FOTO
		     					// Delete only clears the preview and the flag; the file record is
		     					// removed when the movement is saved.
		     					foto_mov.setImageDrawable(getResources().getDrawable(R.drawable.camera)); 
		     					foto_personalizada=false;
		     				}	
		     				
		     				// Removing the dialog makes the next showDialog call rebuild it with
		     				// the current item list.
		     				removeDialog(DIALOGO_ESCOGER_FOTO_1);
		             	 } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnClick opciones foto ",contexto_general);} 
		     		}
		         });
		         dialog = builder.create();  
			}
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Crear dialogo ",contexto_general);}
        return dialog;  		   
    }

	/**
	 * Handles the camera and gallery results: the image is scaled to 600x600, written to a
	 * temporary JPEG and shown, and both photo flags are set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
   { 
	    super.onActivityResult(requestCode, resultCode, data);        
		double parte=0;
		try{
		    // A camera result other than RESULT_OK is ignored.
		    if(requestCode == TAKE_PICTURE)  {	//DESDE CAMARA 
		    	parte=1;
		    	Log.d(TAG,"TAKE PICTURE resultcode="+resultCode);
		    	if (resultCode == Activity.RESULT_OK)   
		    	{   
		    		try {
			    		// The camera photo goes under DIRECTORIO_FILES_TEMP, which can differ from
			    		// the gallery's temp path.
			    		archivo_temporal = new File(sd_directory, Variables_globales.DIRECTORIO_FILES_TEMP + nombre_foto_temp);
			    		Log.d(TAG,"TAKE PICTURE 2 lo pondremos en "+archivo_temporal.getPath());	            
			    		bitmap = (Bitmap) data.getExtras().get("data");	                
			    		// Even the small camera thumbnail is stretched to 600x600.
			    		bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
							
			    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			    		       
			    		
			    		try	{
			        		// A failed file write is logged but the preview and flags are still
			        		// set.
			        		archivo_temporal.createNewFile();
			        		FileOutputStream fo = new FileOutputStream(archivo_temporal);		 
			        		fo.write(bytes.toByteArray());   
			        		fo.close();
			    		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Camera take picture",contexto_general);}   
			    		foto_mov.setImageBitmap(bitmap);
			    		foto_personalizada=true;
			    		nueva_foto=true;
		    		} catch (Exception e) {
		    			Mis_funciones.Registrar_error(TAG, e, "Camera ",contexto_general);
		    			foto_mov.setImageDrawable(getResources().getDrawable(R.drawable.camera));
		    		}
		    	}	            	            
		    } else if(requestCode == SELECT_PICTURE) {	//DESDE GALERIA
		    	// Gallery path: the URI is resolved to a file path through the DATA column, and
		    	// the image is decoded from that path.
		    	parte=2;
		    	Log.d(TAG,"SELECT PICTURE resultcode="+resultCode);
		        if (resultCode == Activity.RESULT_OK)   
		        {  
		        	parte=2.1;
		        	try {
			            Uri uri = data.getData();
			            	
			            Log.d(TAG,"SELECT PICTURE 2 uri="+uri.getPath());
			            String[] projection = { MediaStore.Images.Media.DATA };
			            parte=2.2;
			            // A null cursor would throw at moveToFirst; the outer catch then logs and
			            // shows the camera icon.
			            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			            cursor.moveToFirst();		 
			            String filePath = null;
			            try {
			            	int columnIndex = cursor.getColumnIndex(projection[0]);
			            	filePath = cursor.getString(columnIndex);
			            } finally {
			            	if (cursor!=null) cursor.close();
			            }
			            // With no readable path only a log line is written and the photo state is
			            // unchanged.
			            if (filePath != null) {	            		
			            	Log.d(TAG,"SELECT PICTURE 3 filePath="+filePath);
			            	parte=2.3;
			            	BitmapFactory.Options opts = new BitmapFactory.Options();
		    				opts.inDither = false;		
		    				opts.inPurgeable = true;
		    				opts.inInputShareable = true;    
		    				opts.inTempStorage = new byte[32 * 1024]; //Rellenamos el opts con los datos 32kb
		    				    				    				
		    				bitmap = BitmapFactory.decodeFile(filePath, opts);
			            
			            	bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
			            	Drawable d = new BitmapDrawable(bitmap);	          	
			            
			            	//Guardamos la miniatura temporal
			            	parte=2.2;
			            	// The picked image is saved as a temporary JPEG at quality 85; the
			            	// save step copies this file.
			            	archivo_temporal = new File(sd_directory, "/MoneyMe/MoneyMe_attach/MoneyMe_temp/" + nombre_foto_temp);
			            	OutputStream fOut = new FileOutputStream(archivo_temporal);
			            	bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);		            
			            	foto_mov.setImageDrawable(d);
			            	fOut.flush();
			                fOut.close();	
			                foto_personalizada=true;	 
			                nueva_foto=true;
			            } else {
			            	Log.d(TAG,"SELECT PICTURE 3 filePath ES NULL="+filePath);
			            }
		        	} catch (Exception e) {
		        		Mis_funciones.Registrar_error(TAG, e, "Camera 2 parte="+parte,contexto_general);
		        		foto_mov.setImageDrawable(getResources().getDrawable(R.drawable.camera));
		        	}
		        } else if(resultCode != Activity.RESULT_CANCELED ) 
		            Toast.makeText(getApplicationContext(), R.string.ERROR_Sin_acceso_SD, Toast.LENGTH_LONG).show();	          	        
		    }  
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Select_foto parte="+parte,contexto_general);}            
	  } 
   
	/**
	 * Closes the cursors and releases the connection held in bd, then clears images and temporary
	 * files.
	 */
	@Override
	protected void onDestroy() {
		//Cursors
		super.onDestroy();
		try {
			if (cursor!=null)cursor.close();
			if (cursor_2!=null) cursor_2.close();
			// bd is closed before cursor_forma_de_pago; the order follows the calls here.
			if (bd!= null) bd.close(); //close database
			if (cursor_forma_de_pago!=null) cursor_forma_de_pago.close();
			if (dialog_espera!=null) dialog_espera.dismiss();
			LIMPIAR_IMAGENES();
			System.gc();
	   	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "OnDestroy ",contexto_general);}			
	}	
	
	/**
	 * Recycles the bitmap, deletes archivo_temporal_2 when set, and clears the temporary folder
	 * unless the camera was used.
	 */
	private void LIMPIAR_IMAGENES() {
		try {
			if (bitmap!=null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap=null;
			}
			if (archivo_temporal_2!=null && archivo_temporal_2.exists()) {
				archivo_temporal_2.delete();
			}
			// Once the camera was launched the temporary folder is kept.
			if (!tomando_foto)
				Mis_funciones.Eliminar_directorio_temporal(getApplicationContext(), id_cuenta, "MOVIMENTS");
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "LIMPIAR IMAGENES ",contexto_general);}
	}
	
	Animation animacion_entrada;
    Animation animacion_salida;
    DisplayMetrics metrics;
    
	/**
	 * Next repetition = movement date + value × period, published to Variables_globales and shown
	 * in the field.
	 */
	private void CALCULAR_Proxima_repeticion() {
		try {        	
			int valor=1;
   		 	// An empty value counts as 1; non-numeric text throws, is logged and leaves the
   		 	// previous date.
   		 	if (!edit_repetible_valor.getText().toString().equals("")) valor = Integer.parseInt(edit_repetible_valor.getText().toString());
	        int item_spinner = spinner_repetible_periodo.getSelectedItemPosition();
	        Calendar cal = Calendar.getInstance();
	        // Counting starts from the movement date, not from today: a monthly value of 1 on the
	        // 31st lands on the last day of the next month because Calendar clamps the day.
	        cal.setTime(fecha_sel.getTime());
	        if (item_spinner == 0)//DIA
	        		cal.add(Calendar.DAY_OF_YEAR, valor);
	        else if (item_spinner == 1) //SEMANA
	        		cal.add(Calendar.DAY_OF_YEAR, valor*7 );
	        else if (item_spinner == 2) //MES
	        		cal.add(Calendar.MONTH, valor);
	        else if (item_spinner == 3) //AÑO
	        		cal.add(Calendar.YEAR, valor);       	        
	        // e.g. weekly with value 2 gives the movement date plus 14 days.
	        fecha_sel_rep.setTime(cal.getTime());
	        //COlOCAMOS LA PROX
	        Variables_globales.mov_anadir_fecha_mov_rep=formatter.format(fecha_sel_rep.getTime());
	        edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false,"FECHA"));	        
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Cals prox rep ",contexto_general);}
	}
	
	/**
	 * Inserts a repetition row built from the repetition block and returns its id, or "-1" when an
	 * exception is thrown.
	 */
	private String INSERTAR_Repeticion(Context contexto) {
		double parte=0;
		String id_repetible;
		try {
			String[] datos_repeticiones = new String[10];
			datos_repeticiones[0]=edit_repetible_valor.getText().toString(); 
			datos_repeticiones[1]=Integer.toString(spinner_repetible_periodo.getSelectedItemPosition());     		   
			datos_repeticiones[2]=formatter.format(fecha_sel_rep.getTime());
			// Slot 3 is always "0"; slots 0 to 2 are value, period index and next date.
			datos_repeticiones[3]="0";
			Log.d(TAG,"REPETICION PERIODO="+datos_repeticiones[1]);
			id_repetible=bd.REPETICIONES_Insercion(contexto, datos_repeticiones, id_cuenta);
			Variables_globales.fecha_ult_repeticion="";				 		      					      
		} catch (Exception e) {
			// The returned "-1" is written into the movement as having no repetition.
			id_repetible= "-1";
			Mis_funciones.Registrar_error(TAG, e, "Insertar_repeticion PARTE="+parte, contexto_general);}	
		return id_repetible;
	}	
	
	
	/**
	 * Files added before the movement existed are registered under item id "-1"; each one is moved
	 * from the temporary folder to the attachments folder and given the new id.
	 */
	private void ADJUNTOS_Renombrar_carpetas(String id_nuevo) {
		Cursor cursor=null;
		try {
			// The "-1" item id selects the files added while the movement had no id yet.
			cursor=bd.FICHEROS_obtener_datos(id_cuenta,"MOVIMENTS","-1", "", "", "CUALQUIERA");	
			if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
				Log.d(TAG,"REALIZO RENOMBRAMIENTO HACIA EL ID "+id_nuevo);
				String directorio_movimiento =  Mis_funciones.Generar_directorio_adjuntos("NORMAL",getApplicationContext());
		    	File newfile = new File(directorio_movimiento);
		    	newfile.mkdirs();	        		    	
		    	while (!cursor.isAfterLast()) {
			    	String nombre_fichero =cursor.getString(cursor.getColumnIndex("_id")) + "."+
			    			cursor.getString(cursor.getColumnIndex("file_extension"));	
			    	// The source file name is record id plus extension, taken from the secondary
			    	// root's temp folder.
			    	final File file_temporal = new File(Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO+"/MoneyMe/MoneyMe_attach/MoneyMe_temp/"+nombre_fichero);
			    	String uri_fichero =Uri.fromFile(file_temporal).getPath();
				
			    	Log.d(TAG,"MUEVO FICHERO "+uri_fichero+" HACIA "+directorio_movimiento+"/"+nombre_fichero );
			    	// The renameTo result is not checked; FICHEROS_Cambiar_id_item_temporal runs
			    	// for each file either way.
			    	file_temporal.renameTo(new File(directorio_movimiento+"/"+nombre_fichero));	
			    		
			    	bd.FICHEROS_Cambiar_id_item_temporal(getApplicationContext(), id_cuenta ,"MOVIMENTS", id_nuevo);	
			    	cursor.moveToNext();
		    	}
			}
			if (cursor!=null) cursor.close();
		} catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "ADJUNTOS_Renombrar_carpetas ",contexto_general);if (cursor!=null) cursor.close();}
		
	}
	/**
	 * Shows the attachment count on the button, red when above 0 and white otherwise.
	 */
	private void COMPROBAR_Adjuntos(String identificador) {
		try {	
			int cantidad_adjuntos = bd.FICHEROS_Cantidad_total(id_cuenta, "MOVIMENTS", identificador);	      		
      		if (cantidad_adjuntos >0) {
      			boton_admin_adjuntos.setText( Integer.toString(cantidad_adjuntos));
          		boton_admin_adjuntos.setTextColor(getResources().getColor(R.color.red_base));
      		} else {
      			boton_admin_adjuntos.setText("0");
          		boton_admin_adjuntos.setTextColor(getResources().getColor(R.color.white_base));
      		}
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Comprobar adjuntos ",contexto_general);}
	}
	
	/**
	 * Sets the special transfer row: a new movement always shows the payment row; an edited
	 * transfer goes to the detail step and shows "transfer from" or "transfer to" with the other
	 * account's name.
	 */
	private void MOSTRAR_Categoria_segun_tipo(String id_categoria, String tipo_gasto, String nombre_cuenta_dest_ori) {
		double parte=0;
		try {
			// Only edits get the special row, so a new movement can never be a transfer here.
			if (insertando) {
				TableRow_categoria_especial.setVisibility(View.GONE);
				TableRow_forma_de_pago.setVisibility(View.VISIBLE);
			} else {
				parte=1;
				if (id_categoria.startsWith("666777888-")) { //TRANSFERENCIA
					parte=2;
					ScrollView_primer_paso.setVisibility(View.GONE);
					Layout_segundo_paso.setVisibility(View.VISIBLE);
					
					TableRow_forma_de_pago.setVisibility(View.GONE);
					TableRow_categoria_especial.setVisibility(View.VISIBLE);
					parte=3;
					TextView_cat_especial_campo1.setText(R.string.Categorias_anadir_tipo_cat);
					String nombre_cuenta = "";
					
					// The other account's name stays empty when no id is given or no row is found.
					if (nombre_cuenta_dest_ori!=null && !nombre_cuenta_dest_ori.equals("")) {
						Cursor cursor_aux =bd.COMPTES_Obtenir_dades(nombre_cuenta_dest_ori);
						if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0) {
				    		nombre_cuenta = cursor_aux.getString(cursor_aux.getColumnIndex("nombre"));
				    		
				    	}
						if (cursor_aux!=null) cursor_aux.close();
					}
					// Type "1" (income) reads "transfer from"; any other type reads "transfer to".
					if (tipo_gasto.equals("1")) { //INGRESO DE TRANSFERENCIA ->PROVIENE DE...					
						parte=4;	        		
						TextView_cat_especial_campo2.setText(getResources().getString(R.string.Moviments_transferencia_transferencia_de) + " " + nombre_cuenta);							
					} else { //GASTO DE TRANSFERENCIA -> A CUENTA...
						parte=5;
						TextView_cat_especial_campo2.setText(getResources().getString(R.string.Moviments_transferencia_transferencia_hacia) + " " + nombre_cuenta);							
					}
					parte=6;
					TextView_cat_especial_campo2.setTextColor(getResources().getColor(R.color.red_gradientS));
				} else {
					parte=7;
					TableRow_categoria_especial.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "MOSTRAR_Categoria_segun_tipo parte="+parte,contexto_general);}
	}
	
	/**
	 * Notifies once per budget whose warning percent is crossed by this movement's increase in
	 * spending.
	 */
	private void  PRESUPUESTOS_Calcular_si_sobrepasado(String id_categoria) {
		//Cuando se validan gastos recibe la categoria. 
		try {
			//Calcular si sobrepasa
			double cantidad_validada= Double.parseDouble(edit_importe.getText().toString().replace(",","."));
			// Only a positive change can cross a limit: a new 30 or an edit from 50 to 80 both
			// give 30; reductions skip the check.
			double cantidad_cambio=  cantidad_validada -importe_antes_modificar;
			if (cantidad_cambio>0) {
				Cursor cur = bd.PRESUPUESTOS_obtener_todos(id_cuenta, "",true);
				if (cur!=null && cur.moveToFirst() && cur.getCount()>0) {
					while(!cur.isAfterLast()) {				
						String id_presupuesto = cur.getString(cur.getColumnIndex("_id"));
						double maximo_gasto = cur.getDouble(cur.getColumnIndex("pres_maximo"));
						int limite = cur.getInt(cur.getColumnIndex("pres_avisar_porcentaje"));
						String acumula = cur.getString(cur.getColumnIndex("pres_se_acumula"));	
						String nombre_presupuesto = cur.getString(cur.getColumnIndex("pres_nombre"));	
						// Only budgets that contain the movement's category are checked.
						if (bd.PRESUPUESTOS_Contiene_categoria(id_presupuesto, id_categoria)) {
							
							double gastado_total= Mis_funciones.PRESUPUESTO_Calcular_gastado_total(id_presupuesto, Calendar.getInstance(), bd);
							// For budgets that carry over ("1"), the accumulated total replaces
							// the maximum.
							if (acumula.equals("1")) {
								maximo_gasto= Mis_funciones.PRESUPUESTO_Calcular_acumulado_total(id_presupuesto,Calendar.getInstance(),bd);
							}
							// e.g. maximum 200, limit 80, spent 170 including the new 30: now 85%,
							// before (170 − 30) × 100 / 200 = 70%, so it notifies.
							double porcentaje_actual= 100*gastado_total/maximo_gasto;
							double porcentaje_anterior= ((gastado_total-cantidad_cambio)*100)/maximo_gasto;
							
							// Notifies only on crossing; a budget already at or over the limit
							// before this change is not notified again.
							if (porcentaje_anterior<limite &&  porcentaje_actual >= limite) { //SI el antes era menor y ahora supera!!
								//NOTIFICAR!!
								Log.d(TAG, "Límite del presupuesto "+id_presupuesto+" SUPERADO categoria="+id_categoria);
								Log.d(TAG, "PRES:"+cur.getString(cur.getColumnIndex("pres_nombre"))+" % anterior="+porcentaje_anterior+" % actual="+porcentaje_actual+" max_gasto="+maximo_gasto+" limite="+limite+" acumula="+acumula);
								Log.d(TAG, "PRES:("+gastado_total+" - "+ cantidad_cambio+")*100/"+maximo_gasto);
								// A random id seeded by the clock keeps each notification from
								// replacing an earlier one.
								int id_unico_notificacion = new Random(System.currentTimeMillis()).nextInt();
								String texto_titulo = getResources().getString(R.string.Moviments_anadir_presupuesto_excedido);
								String texto_final=nombre_presupuesto+" > "+Integer.toString((int)porcentaje_actual)+ "%";							     
							    
								// Tapping the notification opens ComptesActivity.
								Intent intentNot = new Intent(contexto_general, ComptesActivity.class);  					
								
								NotificationCompat.Builder mBuilder =
								        new NotificationCompat.Builder(contexto_general)
								        	.setAutoCancel(true)
								        	.setWhen(System.currentTimeMillis());
									
								mBuilder.setSmallIcon(R.drawable.ic_launcher);
								mBuilder.setContentText(texto_final);     
								mBuilder.setContentTitle(texto_titulo);
							
								PendingIntent pendingIntent = PendingIntent.getActivity(contexto_general, 0, intentNot, Intent.FLAG_ACTIVITY_NEW_TASK);							
								mBuilder.setContentIntent(pendingIntent);
								NotificationManager notificationManager = (NotificationManager) contexto_general.getSystemService(Activity.NOTIFICATION_SERVICE);
								notificationManager.notify(id_unico_notificacion, mBuilder.build());								
							}
						}    						
						cur.moveToNext();
					}
				}
				if (cur!=null) cur.close();
			}
			
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "PRESUPUESTOS_Calcular_si_sobrepasado ",contexto_general);}
	}
	
	/**
	 * Plays a short sound after saving; the player releases itself when playback completes.
	 */
	private void REPRODUCIR_SONIDO(String tipo_gasto) {
		int sonido=R.raw.recolectar;
		try {							    	
	    	if (tipo_gasto.equals("1"))  {
	    		sonido=R.raw.recolectar;
	    	}
	        // MediaPlayer.create returns a prepared player, so start can follow at once.
	        MediaPlayer mp = MediaPlayer.create(this, sonido);
	        mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
	             @Override
	    	     public void onCompletion(MediaPlayer mp) {
	                	mp.release();
	             }
	        });
	       mp.start();	       
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "REPRODUCIR_SONIDO ",contexto_general);}
	}
	
	/**
	 * Fills the payment spinner with the account's default method preselected.
	 */
	private void FORMA_DE_PAGO_Obtener_defecto() {
		try {			
			String id_forma_pago_defecto = bd.FORMA_DE_PAGO_obtener_defecto(id_cuenta);
			
			// A missing default is passed on as "0".
			if (id_forma_pago_defecto == null || id_forma_pago_defecto.equals("")) id_forma_pago_defecto="0";
			Mis_funciones.Rellenar_spinner_forma_de_pago(contexto_general, id_forma_pago_defecto, spinner_forma_de_pago, cursor_forma_de_pago, id_cuenta, bd);
			
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "FORMA_DE_PAGO_Obtener_defecto ",contexto_general);}
	}
	
	/**
	 * Serialises part of the form with ";.;" after every field; it returns "" when an exception is
	 * thrown.
	 */
	private String PLANTILLAS_Crear_plantilla(int trozo) { //1= parte1 ... etc
		try {			
			String dato= "";
			if (trozo==1) {
				dato += edit_importe.getText().toString()+";.;";
				dato += edit_nombre.getText().toString()+";.;";
				dato += id_categoria_mod+";.;";
				dato += Integer.toString(spinner_tipo_gasto.getSelectedItemPosition())+";.;";
				cursor_forma_de_pago = (Cursor) spinner_forma_de_pago.getSelectedItem();
				// A spinner with no selection throws here, and the method returns "".
				dato += cursor_forma_de_pago.getString(cursor_forma_de_pago.getColumnIndex("_id"))+";.;";
			} else {
				dato += edit_notas.getText().toString()+";.;";
			}			
			return dato;
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "PLANTILLAS_Obtener_datos ",contexto_general);}
		return "";
	}
	
	/**
	 * Deletes copies earlier linked to this movement, then inserts one copy per period from the
	 * next repetition date while it is before the end date.
	 */
	private void CREAR_TRANS_REPETICIONES(String[] datos,String datos_repeticiones[], String id_cuenta, String id_modificando ) {
		//Se repiten las transacciones en caso de clique en la opcion CREAR AHORA
		//BORRAMOS ENLAZADOS
		try {
			Calendar fecha_eliminar = Calendar.getInstance();
			fecha_eliminar.setTime(formatter.parse(datos[2]));
			// Earlier copies are removed first so a second save does not duplicate them.
			bd.MOVIMENTS_Eliminar_enlazados(id_cuenta, id_modificando, id_modificando, fecha_eliminar);
			Calendar fecha_sig = Calendar.getInstance();
			fecha_sig.setTime(formatter.parse(datos_repeticiones[2]));
			// Copies get no repetition ("-1") and a link (slot 9) back to this movement, which is
			// how the delete handler and later saves find them.
			datos[7]="-1";
			datos[9]=id_modificando;
			datos[2]= formatter.format(fecha_sig.getTime());
			int valor = Integer.parseInt(datos_repeticiones[0]);
			// The end date is exclusive: monthly value 1, next date one month ahead and end two
			// months ahead gives one copy. A value of 0 or less inserts nothing.
			while (valor>0 && fecha_sel_rep_final.after(fecha_sig)) {
				bd.MOVIMENTS_Insercion(contexto_general, id_cuenta, datos);
				//Sumamos la repeticion
				if (datos_repeticiones[1].equals("0")) {
					fecha_sig.add(Calendar.DAY_OF_YEAR, valor);
				} else if (datos_repeticiones[1].equals("1")) {
					// Adding WEEK_OF_YEAR by value moves the date by value × 7 days, like
					// CALCULAR_Proxima_repeticion.
					fecha_sig.add(Calendar.WEEK_OF_YEAR, valor);
				} else if (datos_repeticiones[1].equals("2")) {
					fecha_sig.add(Calendar.MONTH, valor);
				} else if (datos_repeticiones[1].equals("3")) {
					fecha_sig.add(Calendar.YEAR, valor);
				}
				datos[2]= formatter.format(fecha_sig.getTime());				
			}
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "CREAR_TRANS_REPETICIONES ",contexto_general);}
	}
	
	/**
	 * syncState runs after the activity state is restored so the drawer indicator matches it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		try {
			super.onPostCreate(savedInstanceState);
			// Skipped when no toggle was created.
			if (mDrawerToggle!=null) mDrawerToggle.syncState();
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "onPostCreate",contexto_general);}
	}
	
	/**
	 * The accept item saves through ACEPTAR_MOVIMIENTO; other items go to the drawer toggle first
	 * and then to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {				  		  
		boolean retorno=true;
		try {
				
			// The accept item runs the same path as the validate button.
			if(item.getItemId()==R.id.menu_actionBar_aceptar_aceptar) {
				ACEPTAR_MOVIMIENTO();
				retorno = super.onOptionsItemSelected(item);
			} else {
				
				// A true result means the toggle opened or closed the drawer, so nothing else
				// runs.
				if (mDrawerToggle.onOptionsItemSelected(item)) {
					
					return true;
				}
				// Handle item selection
				switch (item.getItemId()) {
				case R.id.action_settings:
					return true;			
				default : retorno =  super.onOptionsItemSelected(item);
				}	
			}				
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "onOptionsItemSelected",contexto_general); retorno=false;}
		return retorno;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {		
        getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Shows the fuel fields only for categories whose cat_tipo_datos is "1"; transfers hide them.
	 */
	private void HABILITAR_OPCIONES_Segun_categoria() {
		try {
			if (TableRow_categoria_especial.getVisibility()==View.GONE) {
				if (cursor_2!=null) cursor_2.close();
				cursor_2=bd.CATEGORIES_Obtenir_dades(id_categoria_mod);
				if (cursor_2!=null && cursor_2.moveToFirst() && cursor_2.getCount()>0) {					
					String tipo_categoria =cursor_2.getString(cursor_2.getColumnIndex("cat_tipo_datos")); 
					// Null or "0" hides the fields, "1" shows them, and other values leave them as
					// they were.
					if (tipo_categoria==null || tipo_categoria.equals("0")) {
						layout_extra_gasolina.setVisibility(View.GONE);
					} else if (tipo_categoria.equals("1")) { //GASOLINA
						layout_extra_gasolina.setVisibility(View.VISIBLE);								
					}	
				}				
			} else {
				// A visible special row means a transfer, which has no fuel fields.
				layout_extra_gasolina.setVisibility(View.GONE);
			}
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "HABILITAR_OPCIONES_Segun_categoria",contexto_general);}		 
	}
	
	/**
	 * Price per unit = amount / volume, rounded to 2 places for display: 60 / 40 gives 1.5. A zero
	 * volume writes "0".
	 */
	private void GASOFA_CALCULAR_PRECIO_LITRO() {
		double parte=0;
		try {
			 // Nothing changes while either field is empty; unparsable text throws and is logged.
			 if (!edit_importe.getText().toString().trim().equals("") && !edit_gasofa_volume.getText().toString().trim().equals("") ){
			        	parte=1;
						double cantidad_validada= Double.parseDouble(edit_importe.getText().toString().replace(",","."));
						parte=2;
						double gasofa_volumen = Double.parseDouble(edit_gasofa_volume.getText().toString().replace(",","."));
						// Only an exact zero skips the division.
						if (gasofa_volumen!=0) {
							parte=3;
							double calculo = cantidad_validada/gasofa_volumen;
							edit_gasofa_fuel_costs.setText(Mis_funciones.Redondear_visual(calculo,2));
						} else {
							parte=4;
							edit_gasofa_fuel_costs.setText("0");
						}
			 }
		} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "GASOFA_CALCULAR_PRECIO_LITRO parte="+parte,contexto_general);}
	}
	
	 /**
	  * Back on the detail step of an ordinary category returns to the grid; otherwise the screen
	  * closes.
	  */
	 @Override
		public void onBackPressed() {
			 try {
				 // Transfers skip the grid, since their category cannot be changed here.
				 if (Layout_segundo_paso.getVisibility()==View.VISIBLE && TableRow_categoria_especial.getVisibility()==View.GONE) {
					 ScrollView_primer_paso.setVisibility(View.VISIBLE);
					 Layout_segundo_paso.setVisibility(View.GONE);	 
				 }
				 else finish();
			 } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "onBackPressed",contexto_general);}
		}
	 
	 /**
	  * Rebuilds the category grid for the current filter and sort order, wires each tile to select
	  * its category, and appends a row with "new category" and "change order" tiles.
	  */
	 private void CATEGORIAS_Mostrar_menu_seleccionar() {
			try{		
				
				// The helper fills Layout_categories_escollir; each child row is then looked up
				// for its tiles.
				Mis_funciones.CATEGORIAS_Mostrar_listado_creadas_a_layout(bd, package_name, inflater, Layout_categories_escollir, id_categoria_mod, id_cuenta, categoria_tipo_orden, edit_categories_filtre.getText().toString(), contexto_general);		
				int cantidad_hijos = Layout_categories_escollir.getChildCount();
				for (int i=0; i<cantidad_hijos; i++) {
					View v = Layout_categories_escollir.getChildAt(i);
					
					// Each row's tiles sit inside the inner LinearLayout found by id 96.
					LinearLayout linLayout = (LinearLayout) v.findViewById(96);
					for (int j=0; j<linLayout.getChildCount(); j++) {
						View v_child = linLayout.getChildAt(j);
						TextView TextView_nombre_cat = (TextView) v_child.findViewById(R.id.Categories_visual_layout_colNombre);
						// Each tile's id and name are read from its text views when the grid is
						// built, and the click listener keeps them.
						final String id_categoria_sel = ((TextView) v_child.findViewById(R.id.Categories_visual_layout_colId)).getText().toString();
						final String nombre_categoria_sel = TextView_nombre_cat.getText().toString();
						v_child.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
						    	try{
						    		boolean ejecutar_animacion_inicial=false;
						    		// The first pick (from "-1") draws the icon and plays only the
						    		// entry animation; later picks play the exit and then the
						    		// entry.
						    		if (id_categoria_mod.equals("-1")) ejecutar_animacion_inicial=true;
						    		id_categoria_mod=id_categoria_sel; 
						        	Log.d(TAG,"spinner_categoria ONITEMSELECTED");
						        	//AOCULTAR TECLADO			        
									InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
									keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO							        	
						        	
									
									if (cursor_2!=null) cursor_2.close();
									cursor_2=bd.CATEGORIES_Obtenir_dades(id_categoria_mod);
									if (cursor_2!=null && cursor_2.moveToFirst() && cursor_2.getCount()>0) {
							        	// tipo_categoria 0 or 1 moves the type spinner to match;
							        	// other values leave it alone.
							        	int tipo_categoria =cursor_2.getInt(cursor_2.getColumnIndex("tipo_categoria"));
							        	if (tipo_categoria==0 || tipo_categoria==1)
							        		spinner_tipo_gasto.setSelection(tipo_categoria, true);
							        }
								 		        
									HABILITAR_OPCIONES_Segun_categoria();
									
									//Animacion
									if (!ejecutar_animacion_inicial) {
										// The swap animation redraws the icon after the exit
										// animation ends.
										Ejecutar_animacion("LAS DOS");		
							    	} else { //LO PRIMERO
							    		//BORRAR IMATGE
							    		Layout_imagen_cat_importe.removeAllViews();		 
										Mis_funciones.CATEGORIAS_Mostrar_icono_maco_a_layout(bd, package_name, inflater, Layout_imagen_cat_importe, id_categoria_mod,"", "", false, contexto_general);		
										Ejecutar_animacion("ENTRADA");	
							    	}
									// The grid is rebuilt with the newly chosen id passed in,
									// which also drops the old click listeners.
									CATEGORIAS_Mostrar_menu_seleccionar();
						    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "CATEGORIAS_Mostrar_menu_seleccionar onclick",contexto_general);}
						    }
						});  	
					}					
				}	
				
				//CONTROL PARA AÑADIR NUEVA CATEGORIA
				LinearLayout linLayout_horizontal = new LinearLayout(this);
				// The extra row holds two tiles built from the same item layout as the categories.
				linLayout_horizontal.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linLayout_horizontal.setLayoutParams(linLayoutParam);
				LinearLayout item = (LinearLayout) inflater.inflate(R.layout.categorias_visual_layout, linLayout_horizontal, false);			
				ImageView ImageView_icono = (ImageView) item.findViewById(R.id.Categories_visual_layout_colIcono);
				TextView TextView_nombre =(TextView) item.findViewById(R.id.Categories_visual_layout_colNombre);				
				TextView_nombre.setText(getResources().getString(R.string.Categorias_admin_anadir_categoria));
				ImageView_icono.setImageResource(R.drawable.add);
				item.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	try{
				    		
				    		InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
							keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
							// onResume picks up a NUEVA_CAT_CREADA preference value, if present,
							// and selects it.
							Intent intent = new Intent(v.getContext(), Categorias_anadir.class);
							intent.putExtra("INTENT_ORIGEN", "Moviments_anadir");//se define el origen del intent
							intent.putExtra("ESCONDER_GRUPO", "SI");						
							startActivity(intent);  
							
				    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Layout_nueva_categoria onClick ",contexto_general);}
				    }
				 });	
				linLayout_horizontal.addView(item);
				
				//BOTON PARA CAMBIAR EL ORDEN
				LinearLayout item1 = (LinearLayout) inflater.inflate(R.layout.categorias_visual_layout, linLayout_horizontal, false);			
				ImageView ImageView_icono1 = (ImageView) item1.findViewById(R.id.Categories_visual_layout_colIcono);
				TextView TextView_nombre1 =(TextView) item1.findViewById(R.id.Categories_visual_layout_colNombre);
				// The tile shows the current order's label.
				if (categoria_tipo_orden.equals("POR_NOMBRE")) {
					TextView_nombre1.setText(getResources().getString(R.string.Comptes_editar_activity_orden_alfabetico));	
				} else {
					TextView_nombre1.setText(getResources().getString(R.string.Comptes_editar_activity_orden_por_los_mas_usados));	
				}
				ImageView_icono1.setImageResource(R.drawable.tipo_orden);
				item1.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	try{				    		
				    		// Only the field changes here; the grid is then rebuilt in the new
				    		// order.
				    		if (categoria_tipo_orden.equals("POR_NOMBRE"))
								categoria_tipo_orden = "POR_ESTADISTICA";
							else
								categoria_tipo_orden = "POR_NOMBRE";
				    		InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
							keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO
							CATEGORIAS_Mostrar_menu_seleccionar();
				    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Layout_cambiar_orden onClick ",contexto_general);}
				    }
				 });	
				linLayout_horizontal.addView(item1);
				
				Layout_categories_escollir.addView(linLayout_horizontal);
				
			} catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "CATEGORIAS_Mostrar_menu_seleccionar",contexto_general);}
		}
	 
	 /**
	  * "ENTRADA" plays the entry animation on the icon header; any other value plays the exit,
	  * waits 600 ms on a worker thread, then redraws the icon and plays the entry.
	  */
	 private void Ejecutar_animacion(String tipo){
			try{
				// Both animations are reset first so a restart begins from their first frame.
				if (tipo.equals("ENTRADA")) {					
					animacion_entrada.reset();
					animacion_salida.reset();		
					Layout_imagen_cat_importe.clearAnimation(); 
					Layout_imagen_cat_importe.startAnimation(animacion_entrada);
				} else { //LAS DOS
					animacion_entrada.reset();
					animacion_salida.reset();			              
					Layout_imagen_cat_importe.clearAnimation();
					Layout_imagen_cat_importe.startAnimation(animacion_salida);
					
					// The wait runs off the UI thread so the exit animation keeps playing.
					Thread thread = new Thread(new Runnable(){
						@Override
					    public void run() {
							try {Thread.sleep(600);} catch (InterruptedException e) {e.printStackTrace();}							
							// View changes must run on the UI thread, hence runOnUiThread after
							// the sleep.
							runOnUiThread(new Runnable() {
						       @Override
						       public void run() {
						    	   //BORRAR IMATGE
						    	    Layout_imagen_cat_importe.removeAllViews();		 
									Mis_funciones.CATEGORIAS_Mostrar_icono_maco_a_layout(bd, package_name, inflater, Layout_imagen_cat_importe, id_categoria_mod,"", "", false, contexto_general);		
									animacion_entrada.reset();
									Layout_imagen_cat_importe.clearAnimation(); 
									Layout_imagen_cat_importe.startAnimation(animacion_entrada); 
						       }
						    });				            
					    }
					});				        	
					thread.start();
				}
			} catch(Exception e) {Mis_funciones.Registrar_error(TAG, e, "Ejecutar animacion_entrada ",contexto_general);}
		}
	 
	 /**
	  * On the grid step it checks category and amount and moves to the details; on the detail step
	  * it starts the save task.
	  */
	 private void ACEPTAR_MOVIMIENTO() {
		 try {
			 // The amount text is normalised by CONTROLES_IMPORTE before any check.
			 edit_importe.setText(Mis_funciones.CONTROLES_IMPORTE(edit_importe.getText().toString()));
			 
			 //AOCULTAR TECLADO	
				InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);					
				keyboard.hideSoftInputFromWindow(main_layout.getWindowToken(),0);//ESCONDER EL TECLADO	
				
				// The first step needs a category other than "-1" and a non-blank amount;
				// otherwise a "missing data" toast is shown.
				if (ScrollView_primer_paso.getVisibility()==View.VISIBLE) {
		    		// This assignment sets the field parte, while the else branch below uses a
		    		// local of the same name.
		    		if (id_categoria_mod.equals("-1") || edit_importe.getText().toString().trim().equals("")) {
		    			parte=15;
						Toast.makeText(getApplicationContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
		    		} else {
		    			ScrollView_primer_paso.setVisibility(View.GONE);
						Layout_segundo_paso.setVisibility(View.VISIBLE);
		    		}
				} else {
					//TIRAR DE PROCESO_ANADIR			
					double parte=0;				
					try {			
						// Each call starts a new task instance, since an AsyncTask runs only once.
						new PROCESO_ANADIR_GASTO_INGRESO().execute("");		
					} catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "Boton_validar parte="+parte ,contexto_general);
						dialog_espera.dismiss();	
						boton_eliminar.setEnabled(true);
					boton_eliminar.setClickable(true);
					boton_validar_modificacion.setEnabled(true);
					boton_validar_modificacion.setClickable(true);
					boton_admin_adjuntos.setEnabled(true);
					boton_admin_adjuntos.setClickable(true);		
					}
				}
		 } catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "ACEPTAR_MOVIMIENTO" ,contexto_general);}
	 }
	 
	 /**
	  * Saves the form in three phases: onPreExecute on the UI thread packs and checks datos,
	  * doInBackground writes rows and files, and onPostExecute reports and leaves.
	  */
	 private class PROCESO_ANADIR_GASTO_INGRESO extends AsyncTask<String, Void, String> {
			boolean todo_correcto=false;
			/**
			 * Slots used: 0 category, 1 amount, 2 date, 3 type, 4 name, 5 notes, 6 photo flag, 7
			 * repetition id, 9 link id, 11 payment, 12 to 14 fuel; the rest stay null.
			 */
			String[] datos = new String[20];
		    protected void onPreExecute() { 
		    	try {
		    		super.onPreExecute();
		    		
		    		// An edited transfer keeps the transfer marker as its category.
		    		if (!insertando && TableRow_categoria_especial.getVisibility()!=View.GONE)
		    			datos[0]= "666777888-"+id_cuenta;
		    		else
		    			datos[0]=id_categoria_mod;
		    		
		    		datos[1] = edit_importe.getText().toString();
		    		// Comma decimals become dots so the stored amount parses: "12,5" becomes
		    		// "12.5".
		    		datos[1]=datos[1].replace(",", ".");
		        	datos[2]=formatter.format(fecha_sel.getTime());
		        	datos[3]=Integer.toString(spinner_tipo_gasto.getSelectedItemPosition());
		        	datos[4]=edit_nombre.getText().toString();
		        	// An empty name falls back to the category's name.
		        	if (datos[4].equals("")) datos[4]=bd.CATEGORIES_Obtenir_nom(datos[0]);
		        	datos[5]=edit_notas.getText().toString();
		        	
		        	// Slot 6 stores the photo flag as "1" or "0".
		        	if (foto_personalizada) {
		        		datos[6] = "1";
		        	} else
		    			datos[6] = "0";
		        	
		        	parte=1;
		        	// A transfer stores the same marker in the payment slot; other movements store
		        	// the selected payment method's _id.
		        	if (!insertando && TableRow_categoria_especial.getVisibility()!=View.GONE) {
		        		parte=1.3;
		        		datos[11]= "666777888-"+id_cuenta;
		        	} else {
			        	parte=1.1;
			            cursor_forma_de_pago = (Cursor) spinner_forma_de_pago.getSelectedItem();	            
			            parte=1.2;
			            datos[11]=cursor_forma_de_pago.getString(cursor_forma_de_pago.getColumnIndex("_id")); 
						
		        	}
		        	// Fuel values are saved only when the fuel fields are visible; empty entries
		        	// become "0", and hidden fields give three zeros.
		        	if (layout_extra_gasolina.getVisibility()==View.VISIBLE) {
		        		datos[12]= edit_gasofa_mileage.getText().toString();
		        		datos[12]= datos[12].replace(",", ".");
		        		if (datos[12].equals("")) datos[12]="0";
		        		datos[13]= edit_gasofa_volume.getText().toString();
		        		datos[13]= datos[13].replace(",", ".");
		        		if (datos[13].equals("")) datos[13]="0";
		        		datos[14]= edit_gasofa_fuel_costs.getText().toString();
		        		datos[14]=datos[14].replace(",", ".");
		        		if (datos[14].equals("")) datos[14]="0";				
		        	} else {
		        		datos[12]= "0";
		        		datos[13]= "0";
		        		datos[14]= "0";	
		        	}
					
					parte=1.4;
					// Buttons are disabled and a progress dialog is shown while the task runs; a
					// failed check only shows a toast and leaves them enabled.
					if (Comprobar_datos_insercion_mod(datos)) {
						boton_eliminar.setEnabled(false);
				
						boton_eliminar.setClickable(false);
						boton_validar_modificacion.setEnabled(false);
						boton_validar_modificacion.setClickable(false);
						boton_admin_adjuntos.setEnabled(false);
						boton_admin_adjuntos.setClickable(false);
						parte=2;
						dialog_espera = ProgressDialog.show(Moviments_anadir.this, "", getResources().getString(R.string.GENERAL_Cargando_espere), true);
						dialog_espera.setIndeterminate(true);
		        		todo_correcto=true;	        	      
		        	} else {
		        		// The field parte set here is included in later error logs.
		        		parte=15;
		        		Toast.makeText(getApplicationContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
		        	}
		    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "ANADIR GASTO PRE EXECUTE ",contexto_general);}
		    }
		    /**
		     * Writes everything; the result is always null and all outcome is in fields and
		     * toasts.
		     */
		    @Override
		    protected String doInBackground(String... arg0) {
		    	double parte=0; String id_historia="-1";
		    	
		    	try {
		    		boolean crear_trans_repeticiones=false;
		    		// The repetition block is packed as value, period index and next date, as
		    		// INSERTAR_Repeticion does.
		    		if (todo_correcto) {				    				    
					    //Datos repeticiones				    			    	
				        String[] datos_repeticiones = new String[10];
				    	// An empty value is kept as "" here; CREAR_TRANS_REPETICIONES would then
				    	// throw on parsing it and log the error.
				    	datos_repeticiones[0]=edit_repetible_valor.getText().toString(); //VALOR DE LA REPETICION
				 		datos_repeticiones[1]=Integer.toString(spinner_repetible_periodo.getSelectedItemPosition());     //Periodo 0=dia,1=semana,2=mes,3=año		   
				 		datos_repeticiones[2]=formatter.format(fecha_sel_rep.getTime());//Proxima repeticion	
				 		
				 		//EN CASO DE QUE SEA UN NUEVO INGRESO O GASTO
           		   if(insertando){ 			
           			   // Insert: repeating with "create now" stores no repetition and makes copies
           			   // later; repeating otherwise inserts a repetition row; not repeating keeps
           			   // id_repetible at "-1".
           			   parte=3;    					
           			   // The chosen branch decides datos[7] before the insert.
           			   if (radio_repetible.isChecked()) {
           				   if (Check_crear_repetibles_ahora.isChecked()) {
           					   crear_trans_repeticiones=true;
           					   id_repetible="-1";
           				   } else
           					 id_repetible = INSERTAR_Repeticion(contexto_general);
           				}
           			   	// datos[7] must be set before the insert so the new row carries its
           			   	// repetition id.
           			   	datos[7]=id_repetible;
           			   	id_historia=bd.MOVIMENTS_Insercion(contexto_general, id_cuenta, datos);   
           			  
           			    // The insert result is taken as a new id when it has at least 5
           			    // characters; anything shorter counts as a failure and only a toast
           			    // follows.
           			    if (id_historia.length()>=5) {
           			    	parte=4;
							id_modificando=id_historia; //Para denominar adecuadamente los directorios de los adjuntos
							
							// The new id must be in id_modificando before attachments are moved
							// and the photo is stored.
							ADJUNTOS_Renombrar_carpetas(id_modificando);
							// The linked shopping-list item is updated with an array whose only
							// filled slot, 11, is "1".
							if (id_lista_compras_relacionada!= null && !id_lista_compras_relacionada.equals("")) {
								String[] datos_aux_lista = new String[20];
								datos_aux_lista[11] = "1";
								bd.LISTA_VALORES_Modificar(id_cuenta, datos_aux_lista, id_lista_compras_relacionada);
							}
							// A non-empty name is stored with its category for the name history.
							String historico_nombre = edit_nombre.getText().toString();
							if (!historico_nombre.equals("")) {
								parte=4.1;
								String[] datos_aux = new String[10];
								datos_aux[0] = "MOVIMENTS";
								datos_aux[1] = historico_nombre;
								datos_aux[2] = datos[0];
								bd.CAMPOS_AUXILIARES_Insertar(id_cuenta, datos_aux,Calendar.getInstance());
							}
           			    }
           			    else {runOnUiThread(new Runnable() {
           			    	@Override
           			    	public void run() {
           			    		// Toasts must be shown from the UI thread.
           			    		Toast.makeText(contexto_general, contexto_general.getResources().getString(R.string.GENERAL_Error_general), Toast.LENGTH_LONG).show();
           			    	}
           			    });}
           		   }
           		   
           		   else { //EN CASO DE QUE ESTE EDITANDO
           			   // Edit: the radio state and the existing repetition id together decide
           			   // whether the repetition is removed, kept, changed, inserted or replaced by
           			   // copies.
           			   parte=5;
           			   Log.d(TAG,"REPE PASO 1");
           			   // Switching to "does not repeat" removes any existing repetition and stores
           			   // "-1".
           			   if (radio_no_repetible.isChecked()) {
           				   if (!id_repetible.equals("-1")) {
           					   Log.d(TAG,"REPE ELIMINAMOS LA QUE TIENE");
           					   bd.REPETICIONES_Eliminar(id_repetible,id_cuenta);	
           				   }
           				   id_repetible="-1";
           			   }
           			   // Repeating with no repetition yet: "create now" makes copies instead;
           			   // otherwise a new repetition row is inserted.
           			   if (radio_repetible.isChecked() && (id_repetible.equals("-1") || id_repetible.equals(""))) {
           				   Log.d(TAG,"REPE PASO 2");
           					// "create now" stores no repetition on the movement.
           					if (Check_crear_repetibles_ahora.isChecked()) {//YA LA DEJAMOS ELIMINADA
           						Log.d(TAG,"REPE CREAMOS AHORA");
           						crear_trans_repeticiones=true;
           						id_repetible="-1"; //LO DEJAMOS COMO SIN REPE
           					} else {
           						// id_repetible is "-1" or "" on this path, so the insert branch
           						// runs.
           						if (!id_repetible.equals("-1") && !id_repetible.equals("")) { //MODIFICAR
           							Log.d(TAG,"REPE MODIFICO REPE");
           							id_repetible=bd.REPETICIONES_Modificacion(contexto_general, datos_repeticiones, id_repetible,id_cuenta); 		
           						} else {
           							id_repetible = INSERTAR_Repeticion(contexto_general); //INSERTAR
           							Log.d(TAG,"REPE INSERTO REPE");
           						}          						
           					}           					
           				} else if (radio_repetible.isChecked()) {
           					// Repeating with an existing repetition: "create now" removes it and
           					// makes copies; otherwise the row is updated with the current block.
           					Log.d(TAG,"REPE PASO 4");
           					// Even an existing repetition is dropped when copies are made now.
           					if (Check_crear_repetibles_ahora.isChecked()) { //AUNQUE YA TENGA REPETIBLE		
           						Log.d(TAG,"REPE PASO 5");
           						bd.REPETICIONES_Eliminar(id_repetible, id_cuenta); //LA ELIMINAMOS 
           						id_repetible="-1";
           						crear_trans_repeticiones=true;
           					} else {
           						Log.d(TAG,"REPE PASO 6");
           						parte=6;
           						// The existing repetition is updated in place and keeps its id.
           						bd.REPETICIONES_Modificacion(contexto_general, datos_repeticiones, id_repetible,id_cuenta);		           						 		 
           					} 		
           				}		           			
           				
           				parte=7;
           				Log.d(TAG,"REPE PASO 8 ID_REPETIBLE="+id_repetible);
           				// The decided repetition id goes into the movement before it is updated.
           				datos[7]=id_repetible;
           				bd.MOVIMENTS_Modificacion(contexto_general, datos, id_cuenta, id_modificando);
    		           } 
		    		
		    		parte=8;   		
		    		//PARTE NOTAS Y FOTOGRAFIA_GUARDAR				
					if (id_modificando!="-1") {						
						
						parte=9;
						// A new photo replaces the old one: the old tag-"20" records go, the temp
						// file is saved under a newly generated code, and a record is inserted
						// pointing at this movement.
						if (foto_personalizada && nueva_foto) {
							// Old photo records are removed first so the movement keeps a single
							// photo.
							bd.FICHEROS_Eliminar_ficheros(id_cuenta, "20",id_modificando, "");
							// The generated code serves as both the file name and the record id.
							String id_generado = Mis_funciones.GENERAR_CODIGO();
							String extension= Mis_funciones.GetFileExtension(archivo_temporal.getAbsolutePath());
							String foto = Mis_funciones.GUARDAR_FOTO_en_sd(id_generado+"."+extension, archivo_temporal.getAbsolutePath(), contexto_general);
							
							//GUARDAR LA CARATULA EN LA BASE DE DATOS
							String[] datos_foto= new String[20];
							File file_aux = new File(foto);
							datos_foto[0]="20";
							datos_foto[1]=id_generado;
							// The file size is stored in bytes.
							datos_foto[2]=Long.toString(file_aux.length()); //EN BYTES
							datos_foto[3]="0";
							datos_foto[4]=id_modificando;
							datos_foto[6]=extension;
							datos_foto[19]=id_generado;
							bd.Ficheros_Insercion(id_cuenta, datos_foto);
						} 
						// A removed photo also removes its file records.
						if (!foto_personalizada) {
							bd.FICHEROS_Eliminar_ficheros(id_cuenta, "20",id_modificando, "");
						}
					}
					parte=50;
					
					/*SI HEMOS CAMBIADO UN VALOR DE UN MOVIMIENTO SOBRE UN AÑO ANTERIOR*/
					Calendar fecha_actual = Calendar.getInstance();
					// A movement dated in another year changes the opening balance of the year
					// after its own by the amount change.
					if (fecha_sel.get(Calendar.YEAR)!=fecha_actual.get(Calendar.YEAR)) { //DE OTRO AÑO
						// e.g. a movement from last year updates this year's opening balance.
						int ano_modificar= fecha_sel.get(Calendar.YEAR)+1;					 						
						Cursor cursor = bd.SALDOS_INICIALES_obtener_especificado(id_cuenta, Integer.toString(ano_modificar),"");
						if (cursor!=null && cursor.moveToFirst() && cursor.getCount()>0) {
								parte=51;
								String id_saldo = cursor.getString(cursor.getColumnIndex("_id"));
								double saldo = cursor.getDouble(cursor.getColumnIndex("sald_ini_valor"));
								//CALCULAR LA DIFERENCIA
								double cantidad_validada= Double.parseDouble(edit_importe.getText().toString().replace(",","."));
								// e.g. editing last year's expense from 50 to 80 gives 30, which
								// lowers this year's opening balance by 30; an income raises it.
								double cantidad_cambio=  cantidad_validada -importe_antes_modificar;
								Log.d(TAG,"MODIFICO EL SALDO INICIAL DEL AÑO "+ano_modificar+" Saldo antes:"+saldo+" a poner "+cantidad_cambio);
								// Position 1 is income; any other position subtracts.
								if (spinner_tipo_gasto.getSelectedItemPosition()==1) { //INGRESO							
									saldo=saldo+cantidad_cambio;
								} 
								else {
									saldo=saldo-cantidad_cambio;
								}  
								bd.SALDOS_INICIALES_Modificar(id_saldo,id_cuenta, Integer.toString(ano_modificar), Double.toString(saldo));
						}
						if (cursor!=null) cursor.close();
						
					}
					parte=11;
					
					// Copies are made last, after id_modificando and datos hold the final values.
					if (crear_trans_repeticiones) {
						CREAR_TRANS_REPETICIONES(datos, datos_repeticiones, id_cuenta, id_modificando);
					}
					// Category counters are recalculated after each save.
					bd.CATEGORIES_Calcular_counter_sels(contexto_general);    
					Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
					Mis_funciones.Eliminar_directorio_temporal(contexto_general, id_cuenta, "MOVIMENTS");
		    		}
		    	} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "PROCESO_ANADIR_GASTO_INGRESO background parte="+parte,contexto_general); }
		    	
		    	return null;
		    } 
		    /**
		     * Runs on the UI thread: refreshes widgets, checks budgets, dismisses the progress
		     * dialog, shows a toast, plays a sound and leaves.
		     */
		    protected void onPostExecute(String unused) {
		    	try {
		    		// A failed check in onPreExecute leaves the screen open with the form as
		    		// typed.
		    		if (todo_correcto) {
		    			Variables_globales.menu_cuenta_new_actualizar=true;
		    			Mis_funciones.ACTUALIZAR_Widgets(contexto_general, "PRESUPUESTOS"); //Esto es por si sobrepasamos algun valor
		    			
		    			parte=12;
		    			// The budget check runs after the save so budget totals include this
		    			// movement.
		    			if (!datos[0].equals("")) PRESUPUESTOS_Calcular_si_sobrepasado(datos[0]);	
		    			if (dialog_espera!=null) dialog_espera.dismiss();
		    			if (insertando) {
		    				Toast.makeText(contexto_general, contexto_general.getResources().getString(R.string.Moviments_anadir_insercion_correcta), Toast.LENGTH_LONG).show();
		    			} else {
		    				Toast.makeText(contexto_general, contexto_general.getResources().getString(R.string.Moviments_anadir_modificacion_correcta), Toast.LENGTH_LONG).show();
		    			}
		    			// datos[3] holds the type position that picks the sound.
		    			REPRODUCIR_SONIDO(datos[3]);
		    			parte=14;
		    			// Widget and menu origins open Moviments_admin before closing; other
		    			// origins just close.
		    			if (ventana_origen.equals("Widget_anadir")) {
		    				Intent intent = new Intent(contexto_general, Moviments_admin.class);	
							startActivity(intent);							
		    			} else if (ventana_origen.equals("busqueda")) {		 
		    				finish();
		    			} else if (ventana_origen.equals("MENU_CUENTA_NEW")) {
		    				Intent intent = new Intent(contexto_general, Moviments_admin.class);	
							startActivity(intent);
		    			} 
		    			// finish runs for every origin.
		    			finish();
		    		}
		    	} catch (Exception e) {
		    		Mis_funciones.Registrar_error(TAG, e, "onPostExecute ",contexto_general);
		    		if (dialog_espera!=null) dialog_espera.dismiss();}
		    }
	} 
	 
}
