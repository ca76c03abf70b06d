package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Records a transfer from the account saved in the preferences to an account picked in the
 * spinner. It writes an income movement on the destination, an expense movement on the origin, and
 * an optional shared repetition.
 */
public class Moviments_transferencia_anadir extends Activity {
    
    String TAG="MoneyMe_mov_transf_anadir";
    
    ImageButton boton_validar;
    
    TextView texto_mi_cuenta;
	Spinner spinner_cuentas;
	
	EditText edit_cantidad;
	EditText edit_cantidad_destino;
	EditText edit_fecha;
	EditText edit_notas;
	
	RadioButton radio_repetible, radio_no_repetible;
	LinearLayout groupbox_repetible;
	
    EditText edit_repetible_valor;
    EditText edit_repetible_prox_fecha;
    Spinner spinner_repetible_periodo;
    
    TextView texto_divisa_origen;
    TextView texto_divisa_destino;
    
    String moneda="";
    
    String id_cuenta;
    
    Context contexto_general;
    
	DatabaseClass bd = null;
	Cursor cursor_spinner = null;
	
    
    static final int DATE_DIALOG_ID = 5;
    static final int DATE_DIALOG_REP_ID = 8;

    int dialog_origen;
    
    //Moviments
    	//fecha
    private int pYear;
    private int pMonth;
    private int pDay;
        	
    //Repetible
    private int pYear_rep;
    private int pMonth_rep;
    private int pDay_rep;
        
	boolean primera_vez_modificacion=false;
	
	/**
	 * The Locale.US formatter fixes the stored date format as yyyy-MM-dd, whatever the device
	 * language is. It is used both for parsing and for storage.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	Calendar fecha_sel = Calendar.getInstance();
		
	Calendar fecha_sel_rep = Calendar.getInstance();
        
    //ActionBar	
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private FrameLayout mDrawerFrame;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// parte records how far onCreate got, so a logged error shows which step failed.
		double parte=0;
        try
        {
        	
			bd = new DatabaseClass(this); //Inicializamos el acceso a BB.DD. (nos aseguramos de que no se ha cerrado anteriormente)
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			
			super.onCreate(savedInstanceState);
            setContentView(R.layout.moviments_transferencia_anadir);
            
            //Guardamos el context, para poder acceder al resource e información de App desde las clases
            contexto_general = getApplicationContext();
            
            boton_validar = (ImageButton) findViewById(R.id.Moviments_transferencia_anadir_boton_validar);
            
            texto_mi_cuenta = (TextView) findViewById(R.id.Moviments_transferencia_anadir_desde_cuenta);
            spinner_cuentas = (Spinner) findViewById(R.id.Moviments_transferencia_anadir_hacia_cuenta);
            
            edit_cantidad = (EditText) findViewById(R.id.Moviments_transferencia_anadir_edit_importe);
            edit_cantidad_destino = (EditText) findViewById(R.id.Moviments_transferencia_anadir_edit_importe_destino);
            edit_fecha = (EditText) findViewById(R.id.Moviments_transferencia_anadir_edit_fecha);
            edit_notas = (EditText) findViewById(R.id.Moviments_transferencia_anadir_edit_notas);
            
            edit_repetible_prox_fecha = (EditText) findViewById(R.id.Moviments_transferencia_anadir_edit_fecha_repetible);
            		
            radio_repetible = (RadioButton) findViewById(R.id.Moviments_transferencia_anadir_radio_se_repite);
            radio_no_repetible = (RadioButton) findViewById(R.id.Moviments_transferencia_anadir_radio_no_se_repite);
            
            groupbox_repetible = (LinearLayout) findViewById(R.id.Moviments_transferencia_anadir_groupbox_repetible);
            
            edit_repetible_valor = (EditText) findViewById(R.id.Moviments_transferencia_anadir_repetible_valor);
            spinner_repetible_periodo = (Spinner) findViewById(R.id.Moviments_transferencia_anadir_spinner_repetible_periodo);
            
            texto_divisa_origen =  (TextView) findViewById(R.id.Moviments_transferencia_anadir_divisa_origen);
            texto_divisa_destino =  (TextView) findViewById(R.id.Moviments_transferencia_anadir_divisa_destino);
            
        	//Obtenemos los datos globales
            SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
        	// A missing account id falls back to "-1", which makes the activity close below.
        	id_cuenta = settings.getString("id_cuenta", "-1");
        	// The origin currency label comes from the preferences, not from the account row.
        	moneda = settings.getString("moneda","$");
        	
    		if (id_cuenta.equals("-1"))
    			finish();
    		
    		texto_divisa_origen.setText(moneda);
    		
    		parte=1;
            // Cogemos la fecha actual para los dos DateDialogs
            final Calendar c = Calendar.getInstance();
            pYear = c.get(Calendar.YEAR);
        	// pMonth is kept 1-based because it is also concatenated into the yyyy-MM-dd text
        	// parsed in update_edit_fecha.
        	pMonth = c.get(Calendar.MONTH)+1; //Lo restarmos cuando hacemos new DatePickerDialog
            pDay = c.get(Calendar.DAY_OF_MONTH);
            
            pYear_rep = pYear;
            pMonth_rep = pMonth;
            pDay_rep = pDay;	
		   	
    		
    		parte=2;
		   	Actualizar_spinner_cuentas();
		   	
		   	parte=3;
	   		update_edit_fecha("FECHA_MOV");	
	   		
	   		parte=4;
	   		//spinner repetible
	   		String[] opciones_repetible = new String[] { getResources().getString(R.string.GENERAL_DIA), getResources().getString(R.string.GENERAL_SEMANA), getResources().getString(R.string.GENERAL_MES), getResources().getString(R.string.GENERAL_ANO) };
	   		ArrayAdapter<String> spinner_adapter_repetible = new ArrayAdapter<String>(this, R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView, opciones_repetible);
	   		spinner_repetible_periodo.setAdapter(spinner_adapter_repetible);

	   		// The form starts as non-repeating, with a value of 1 and the first period.
	   		RELLENAR_Repetible(-1);

	   		// This fills the next-date field once, before any listener is attached.
	   		CALCULAR_Proxima_repeticion();
	   		
	   		// This sets the destination currency label from the account initially selected in the
	   		// spinner.
	   		OBTENER_DIVISA_FINAL();
	   		
	   		edit_fecha.setOnKeyListener(null); //evitamos que se pueda escribir fecha
	   		edit_repetible_prox_fecha.setOnKeyListener(null); //evitamos que se pueda escribir fecha
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "OnCreate parte="+parte, this.contexto_general);
		}
        
        
        try
        {        
	        this.mDrawerLayout = (DrawerLayout)findViewById(R.id.Moviments_transferencia_drawer_layout);
	        this.mDrawerList = (ListView)findViewById(R.id.Moviments_transferencia_list_slidermenu);
	        this.mDrawerFrame = (FrameLayout)findViewById(R.id.Moviments_transferencia_frame_container);
	    	// The drawer is built only on API 11 and later. Below that, the list and frame are
	    	// hidden and mDrawerToggle stays null.
	    	if (Build.VERSION.SDK_INT >= 11)
	    	{
	            String tipo = "MENU_CUENTA_NEW";
	            
	            Slider_configuration slider_config = new Slider_configuration(tipo, this, this.mDrawerList, this.mDrawerLayout, this.bd, true);
	            slider_config.Slider_crear();
	        	
	            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
	            // Set the drawer toggle as the DrawerListener
	            mDrawerLayout.setDrawerListener(mDrawerToggle);
	    	}
	    	else
	    	{
	    		mDrawerList.setVisibility(View.GONE);
	    		mDrawerFrame.setVisibility(View.GONE);
	    	}
	    }
	    catch (Exception e)
	    {
	    	Mis_funciones.Registrar_error(this.TAG, e, "Slider create", this.contexto_general);
	    }
               
       
       //Listeners
        edit_cantidad.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
		   		//Actualizamos la cantidad de la derecha
				if (texto_divisa_origen.getText().toString().equals(texto_divisa_destino.getText().toString()))
		   		{
		   			edit_cantidad_destino.setText(edit_cantidad.getText().toString());
		   		}
			}
		});
        
        edit_fecha.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog_origen = DATE_DIALOG_ID;
                showDialog(DATE_DIALOG_ID);
                // Returning false lets the touch still reach the EditText. showDialog reuses the
                // managed dialog for this id after its first creation.
                return false;
            }
        	//Al editar le cargamos el dialogo con el calendario, donde podremos introducir la fecha que queremos. Se cargarán valores por defecto,
        	//así que desde ahí se podrá cambiar
        });
        
        edit_repetible_prox_fecha.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog_origen = DATE_DIALOG_REP_ID;
                showDialog(DATE_DIALOG_REP_ID);
                return false;
            }
        	//Al editar le cargamos el dialogo con el calendario, donde podremos introducir la fecha que queremos. Se cargarán valores por defecto,
        	//así que desde ahí se podrá cambiar
        });
        
   	 	radio_no_repetible.setOnClickListener(new OnClickListener() {
	      	  public void onClick(View v) {
	      		  groupbox_repetible.setVisibility(View.GONE);
	      		  radio_repetible.setChecked(false);
	      		  radio_no_repetible.setChecked(true);
	      	  }
	      });
   	 	
   	 	radio_repetible.setOnClickListener(new OnClickListener() {
	      	  public void onClick(View v) {
	      	    // Perform action on clicks
	      		  
	      		  groupbox_repetible.setVisibility(View.VISIBLE);
	      		  radio_no_repetible.setChecked(false);
	      		  radio_repetible.setChecked(true);
	      	  }
	      });

   	 	edit_repetible_valor.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				CALCULAR_Proxima_repeticion();
			}

		});

   	 	spinner_repetible_periodo.setOnItemSelectedListener(new OnItemSelectedListener(){
  	        public void onItemSelected(AdapterView<?> parent, android.view.View v, int delinea, long identinea) {
  	        	if (!primera_vez_modificacion)
  	        		CALCULAR_Proxima_repeticion();

  	        	primera_vez_modificacion=false;
  	        }
  	        
  	        public void onNothingSelected(AdapterView<?> parent) {
  	            // do nothing
  	        }
  		});
   	 	
   	 	spinner_cuentas.setOnItemSelectedListener(new OnItemSelectedListener(){
 	        public void onItemSelected(AdapterView<?> parent, android.view.View v, int delinea, long identinea) {
 	        	if (!primera_vez_modificacion)
 	        		OBTENER_DIVISA_FINAL();

 	        	primera_vez_modificacion=false;
 	        }
 	        
 	        public void onNothingSelected(AdapterView<?> parent) {
 	            // do nothing
 	        }
 		});

        boton_validar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try
                {
                        	
    			  	//Obtenemos los datos
				  	String[] datos = new String[20];
				  	
		  			//id cuenta a donde lo enviamos
				  	cursor_spinner = (Cursor) spinner_cuentas.getSelectedItem();
					
					datos[0] = cursor_spinner.getString(cursor_spinner.getColumnIndex("_id"));
					String nombre_cuenta_destino = cursor_spinner.getString(cursor_spinner.getColumnIndex("nombre"));
				  	
					
					
					datos[1] = edit_cantidad_destino.getText().toString().replace(",", ".");
					datos[2] = formatter.format(fecha_sel.getTime());
					datos[3] = edit_notas.getText().toString();
				  	
					
					//Comprobamos que no falte ningún dato
				  	if (Comprobar_datos_insercion_mod(datos))
				  	{
					  	//Obtenemos los datos que faltan para la cuenta origen
				  		String id_repetible;
					  	if (radio_repetible.isChecked())
					  	{
					  		// A failed repetition insert also returns "-1", so the transfer is
					  		// then saved exactly as a non-repeating one.
					  		id_repetible = INSERTAR_Repeticion(v.getContext());
					  	}
					  	else
					  		id_repetible ="-1";
					  	
				  		// Both movements share the same repetition id.
				  		datos[4]=id_repetible;
				  		
				  		String nombre_cuenta_origen = "";
						Cursor cursor_aux = bd.COMPTES_Obtenir_dades(id_cuenta);
						if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount() > 0)
						{
							nombre_cuenta_origen = cursor_aux.getString(cursor_aux.getColumnIndex("nombre"));
						}
						else
						{
							//Si no hay, salimos
							finish();
						}
						if (cursor_aux != null)
							cursor_aux.close();
						
				  	   	//Primero lo insertamos en la otra cuenta (el que enviamos)
				  		String[] datos_insercion = new String[20];
				  		// The destination account's movement is inserted first so that its id
				  		// exists and can be linked into the sender's movement below. The variable
				  		// holds that destination movement's id despite its name.
				  		datos_insercion[0] = "666777888-"+datos[0];
				  		datos_insercion[1] = datos[1];
				  		datos_insercion[2] = datos[2];
				  		// Type "1" makes the receiving side an income; the sender side below uses
				  		// "0" for an expense.
				  		datos_insercion[3] = "1"; //Ingreso
				  		datos_insercion[4] = getResources().getString(R.string.Moviments_transferencia_transferencia_de)+" "+nombre_cuenta_origen;
				  		datos_insercion[5] = datos[3];
				  		datos_insercion[6] = "0";
				  		datos_insercion[7] = id_repetible;
				  		// Index 10 holds the other account of the transfer: the origin here, the
				  		// destination in the second insert.
				  		datos_insercion[10] = id_cuenta;
				  		datos_insercion[11] = "666777888-"+datos[0];
				  		Log.d(TAG, "INSERTO destino");
						String id_mov_origen = bd.MOVIMENTS_Insercion(v.getContext(),  datos[0], datos_insercion);
				  		
						//Y después para la otra cuenta (el enviador)
						datos_insercion[0] = "666777888-"+id_cuenta;
				  		// The sender is charged the origin amount, while the receiver got the
				  		// destination amount. The two differ when the currencies differ.
				  		datos_insercion[1] = edit_cantidad.getText().toString().replace(",", ".");
				  		datos_insercion[2] = datos[2];
				  		datos_insercion[3] = "0"; //gasto
				  		datos_insercion[4] = getResources().getString(R.string.Moviments_transferencia_transferencia_hacia)+" "+nombre_cuenta_destino;
				  		datos_insercion[5] = datos[3];
				  		datos_insercion[6] = "0";
				  		datos_insercion[7] = id_repetible;
				  		datos_insercion[11] = "666777888-"+ id_cuenta;
				  			
				  		// Linking needs both the currency labels and the amount texts to be equal
				  		// as strings, so "10" and "10.00" are not linked. This condition must stay
				  		// identical to the one after the second insert, so that either both
				  		// movements point at each other or neither does.
				  		if (texto_divisa_origen.getText().toString().equals(texto_divisa_destino.getText().toString()) && edit_cantidad.getText().toString().equals(edit_cantidad_destino.getText().toString()))
				  		{
				  			//Sólo ponemos enlazado si las divisas y las cantidades son las mismas
				  			Log.d(TAG, "Insertamos enlazado origen");
				  			datos_insercion[9] = id_mov_origen;
				  		}
				  			
				  		datos_insercion[10] = datos[0];
				  		Log.d(TAG, "INSERTO origen");
						String id_mov_destino = bd.MOVIMENTS_Insercion(v.getContext(),  id_cuenta, datos_insercion);
						
						// This back-fills the destination movement with the sender movement's id,
						// which did not exist when the destination row was inserted. The array is
						// otherwise empty, so only index 9 carries a value into the modification.
						if (texto_divisa_origen.getText().toString().equals(texto_divisa_destino.getText().toString()) && edit_cantidad.getText().toString().equals(edit_cantidad_destino.getText().toString()))
				  		{
							Log.d(TAG, "Insertamos enlazado destino");
							String[] datos_modificacion = new String[20];
				  			datos_modificacion[9] = id_mov_destino;
				  			bd.MOVIMENTS_Modificacion(v.getContext(), datos_modificacion, "", id_mov_origen);
				  		}
						//Y volvemos a la lista de moviments
				  		Intent intent = new Intent(getApplicationContext(), Moviments_admin.class);
						startActivity(intent);
						finish();
				  	}
				  	else
				  	{
			  			//faltan datos
			  			Toast.makeText(getApplicationContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
				  	}
                }
                catch(Exception e)
                {
                	Mis_funciones.Registrar_error(TAG, e, "BotonValidar onClick ", contexto_general);
                }	
                
            }	        
            
          
        });
        
        

    }
    
    /**
     * Shows the current account's name and fills the destination spinner. The activity closes if
     * either the account or the list of accounts comes back empty.
     */
    private void Actualizar_spinner_cuentas()
    {
    	double parte =0;
    	try
    	{
    		//obtenemos la cuenta en la que estamos
			Cursor cursor_aux = bd.COMPTES_Obtenir_dades(this.id_cuenta);
			
	    	//Desde hasta
			if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount() > 0)
			{
				String nombre_cuenta = cursor_aux.getString(cursor_aux.getColumnIndex("nombre"));
				// The account cursor is closed right after reading its name. The spinner cursor
				// stays open because the adapter reads from it.
				cursor_aux.close();
				texto_mi_cuenta.setText(nombre_cuenta);
				
				parte=1;
				//cogemos todas las cuentas para el spinner de destino
				cursor_spinner = bd.COMPTES_obtener_todas(this.id_cuenta, "", true, "TODAS", "SELECT", "MOVS_TRANSF_ANADIR");
				
	 			//utilizamos un cursor simple
				if (cursor_spinner != null && cursor_spinner.moveToFirst() && cursor_spinner.getCount() > 0)
				{
					parte=2;
					//desde origen BB.DD.
					String[] columnas = new String[] { "nombre" }; //columna a utilizar
					int[] vistas = new int[] { R.id.Moviments_transferencia_anadir_spin_cuentas_colNombre }; //vista donde incrustar la columna
					// SimpleCursorAdapter requires an _id column in the cursor, and the validate
					// button reads _id, nombre and moneda from it.
					SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.moviments_transferencia_anadir_cuentas_layout, cursor_spinner, columnas, vistas);
					
					spinner_cuentas.setAdapter(sca);
				}
				else
				{
					//Nos volvemos directamente, no ha sacado cuentas en el spinner
					finish();
				}
			}
			else
			{
				//Cerramos el cursor y nos volvemos, no ha encontrado la cuenta actual
				if (cursor_aux != null)
					cursor_aux.close();
				
				finish();
			}
    	}
	   	catch(Exception e)
	   	{
	   		Mis_funciones.Registrar_error(TAG, e, "Actualizar_spinner_cuentas parte="+parte, this.contexto_general);
	   		
	   	}
    }
    
    private String INSERTAR_Repeticion(Context context)
    {
    	//Devuelve el ID de la repetición insertada, o -1 si falla
    	
    	String id_nuevo = "-1";
    	double parte=0;
    	
        try
        {
			String[] datos_repeticiones = new String[10];
			parte=0;
			datos_repeticiones[0] = edit_repetible_valor.getText().toString();

			// The period is stored as the spinner position, from 0 to 3.
			datos_repeticiones[1] = Integer.toString(spinner_repetible_periodo.getSelectedItemPosition()); 
			datos_repeticiones[2] = formatter.format(fecha_sel_rep.getTime());
			datos_repeticiones[3] = "0";

			parte=1;
			//Insertamos la repetición
			id_nuevo = bd.REPETICIONES_Insercion(context, datos_repeticiones, id_cuenta);
                    	
            
        }
        catch(Exception e)
        {
        	// "-1" is the same marker that the caller uses for a non-repeating transfer.
        	id_nuevo = "-1";
        	Mis_funciones.Registrar_error(TAG, e, "Insertar_repeticion PARTE="+parte, this.contexto_general);
        }
        // Returns the id of the new repetition, or "-1" if the insert fails.
        return id_nuevo;
    }
    
    private boolean Comprobar_datos_insercion_mod(String[] datos)
    {
    	//true-> Están todos
    	//False -> Falta algún dato
    	
    	boolean correcto=false;
    	
        try
        {
        	// All three amounts and the date must be non-empty. The repeat value is required only
        	// while the repeating option is checked. The date always has text, because it is
        	// formatted from fecha_sel.
        	if (!datos[0].equals("") && !datos[1].equals("") && !datos[2].equals("") && (!radio_repetible.isChecked() || !edit_repetible_valor.getText().toString().equals("")) && !edit_cantidad.getText().toString().equals("") && !edit_cantidad_destino.getText().toString().equals(""))
				correcto=true;
        }
        catch(Exception e)
        {
        	Mis_funciones.Registrar_error(TAG, e, "Comprobar_dat_ins_mod ", this.contexto_general);
        }
        return correcto;
    }
    
    private void CALCULAR_Proxima_repeticion()
    {
    	try
    	{
    		int valor;
        	// An empty repeat value counts as 1. Non-numeric text throws and is logged, so the
        	// previous next-date stays.
        	if (edit_repetible_valor.getText().toString().equals(""))
        		valor=1;
        	else
        		valor = Integer.parseInt(edit_repetible_valor.getText().toString());

        	int item_spinner = spinner_repetible_periodo.getSelectedItemPosition(); //Numero (de 0 a n) del elemento seleccionado
        	//Sumamos ue días de esta manera, para que luego su obtengan los valores pero teniendo controlados los cambios de mes o año, etc.
        	Calendar cal = Calendar.getInstance(); //Obtenemos la fecha de hoy
        	// Spinner positions follow the order of opciones_repetible: day, week, month, year.
        	// The same position is stored as the period code when the repetition is inserted, so
        	// reordering the options changes the saved codes.
        	if (item_spinner==0) //1 día tiene el item=0
        	{
        		cal.add(Calendar.DAY_OF_YEAR, valor);
        	}
        	else if (item_spinner==1) //1 semana tiene el item=1
        	{
        		cal.add(Calendar.DAY_OF_YEAR, (valor*7)); //una semana = 7 dias
        	}
        	else if (item_spinner==2)  //1 mes tiene el item=2
        	{
        		// Calendar.add clamps to the last valid day, so the 31st plus one month lands on
        		// the last day of a shorter month.
        		cal.add(Calendar.MONTH, valor);
        	}
        	else if (item_spinner==3) //1 año tiene el item=3
        	{
        		cal.add(Calendar.YEAR, valor);
        	}
        	
        	//Convertimos la fecha calculada ->/ A string AAAA-MM-DD /-> A fecha de nuevo
        	fecha_sel_rep.setTime((formatter.parse(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)))); //lo hacemos así para que no se cambie ni hora ni nada
            
        	edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false, "FECHA"));    		
    	}
    	catch(Exception e)
     	{
     		Mis_funciones.Registrar_error(TAG, e, "Cals prox rep ", this.contexto_general);
     	}
    	
    }
    
    
    /**
     * "FECHA_MOV" rebuilds the movement date from pYear, pMonth and pDay. "FECHA_REP" validates
     * and applies the repetition date. Any other value does nothing.
     */
    private void update_edit_fecha(String tipo) {
    	//Cogemos el texto que contendrá, dependiendo de los valores p
    	//Los pyear... se actualizan al seleccionar una fecha en el DateDialog
    	
    	try
    	{
        	if (tipo.equals("FECHA_MOV"))
        	{
        		// Parsing the rebuilt date text gives midnight in the default time zone, dropping
        		// the current time of day. Unpadded months and days such as "4" still parse with
        		// the MM and dd patterns.
        		fecha_sel.setTime((formatter.parse(pYear+"-"+pMonth+"-"+pDay))); //lo hacemos así para que no se cambie ni hora ni nada
            	edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false, "FECHA"));
        	}
        	else if (tipo.equals("FECHA_REP"))
        	{
        		Calendar cal_actual = Calendar.getInstance(); //obtenemos la fecha de hoy
        		Calendar cal_seleccionado = Calendar.getInstance();
        		cal_seleccionado.set(Calendar.YEAR, pYear_rep);
        		// pMonth_rep is 1-based, while Calendar.MONTH is 0-based.
        		cal_seleccionado.set(Calendar.MONTH, pMonth_rep-1); //pMonth_rep empieza en 1
        		cal_seleccionado.set(Calendar.DAY_OF_MONTH, pDay_rep);
        		 cal_seleccionado.set(Calendar.HOUR_OF_DAY, 0);
	     		 cal_seleccionado.set(Calendar.MINUTE, 0);
	     		 cal_seleccionado.set(Calendar.SECOND, 0);
	     		 cal_seleccionado.set(Calendar.MILLISECOND, 0);
	     		 cal_actual.set(Calendar.HOUR_OF_DAY, 0);
	     		 cal_actual.set(Calendar.MINUTE, 0);
	     		 cal_actual.set(Calendar.SECOND, 0);
	     		 cal_actual.set(Calendar.MILLISECOND, 0);
	     		 
	     		 //Comprobamos que el día seleccionado no sea anterior al día actual.
	     		 //cal_actual.compareTo(anotherCalendar) < 0 -> Si devuelve un valor negativo, el actual (cal_actual) es mas antiguo que el seleccionado (cal_seleccionado)
	     		 if (cal_actual.compareTo(cal_seleccionado)<=0)
	     		 {//El seleccionado es el actual o uno posterior, nos vale.
	     			fecha_sel_rep.setTime((cal_seleccionado.getTime()));
	     			edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false, "FECHA"));
	     		 }
	     		 else
	     		 {//Al ser inferior el seleccionado, no lo actualizamos y mostramos un mensaje
	     			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     	 		builder.setMessage(R.string.Moviments_anadir_fecha_must_be_future);
	     	 		builder.setIcon(R.drawable.warning);
	     	 		builder.setTitle("MoneyMe");
	     	 		builder.setPositiveButton(R.string.GENERAL_Cancelar, new DialogInterface.OnClickListener() {
	     	  	           public void onClick(DialogInterface dialog, int id) {
	     	  	                dialog.cancel();
	     	  	           }
	     	 		});
	     	 		AlertDialog alert = builder.create();
	     	 		alert.show();
	     		 }
        	}
    	}
    	catch(Exception e)
    	{
    		Mis_funciones.Registrar_error(TAG, e, "Update_edit_fecha ", this.contexto_general);
    	}
    	
    	
     }
	
	/**
	 * Only -1 is handled: it resets the repetition fields and hides the group box. Any other id
	 * leaves the form unchanged.
	 */
	private void RELLENAR_Repetible(int id_repetible)
	{
		//-1 -> No tiene repetición: dejamos los valores por defecto y ocultamos el groupbox

    	try
    	{
			if (id_repetible==-1)
			{
				edit_repetible_valor.setText("1");
				spinner_repetible_periodo.setSelection(0, true);

				groupbox_repetible.setVisibility(View.GONE);
				radio_repetible.setChecked(false);
				radio_no_repetible.setChecked(true);
			}
    	}
    	catch (Exception e)
    	{
    		Mis_funciones.Registrar_error(TAG, e, "RELLENAR rep ", this.contexto_general);
    	}

	}

    
   
    @Override
   	protected Dialog onCreateDialog(int id) {
    	
    	// onDateSet uses this to tell the two pickers apart. It is set here and by each touch
    	// listener before showDialog.
    	dialog_origen = id;
		
        switch (id) {
        case DATE_DIALOG_ID:
            // abrimos el selector con la fecha guardada
            return new DatePickerDialog(this, pDateSetListener,
                        pYear, pMonth-1, pDay); //en el dialog el mes empieza desde 0
        case DATE_DIALOG_REP_ID:
            // abrimos el selector con la fecha guardada
            return new DatePickerDialog(this, pDateSetListener,
            		pYear_rep, pMonth_rep-1, pDay_rep);//en el dialog el mes empieza desde 0
        }
        
		return null;
    }
    
 // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener pDateSetListener =new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	//Cuando pulsa el boton entonces se quedan seteados el pYear con el año seleccionado, pMonth con el mes seleccionado, etc
            	//monthOfYear empieza desde 0, hay que sumarle 1 para obtener una fecha correcta
            	
            	if (dialog_origen == DATE_DIALOG_ID)
            	{
            		pYear = year;
                    // The picker gives 0-based months, so 1 is added to keep pMonth and pMonth_rep
                    // 1-based.
                    pMonth = monthOfYear+1;
                    pDay = dayOfMonth;
                    update_edit_fecha("FECHA_MOV");
            	}
            	else
            	{
            		pYear_rep = year;
            		pMonth_rep = monthOfYear+1;
            		pDay_rep = dayOfMonth;
            		update_edit_fecha("FECHA_REP");
            	}
            	
            	
            }
        };
        
        private void OBTENER_DIVISA_FINAL()
        {
           	try
        	{
               	
            	// The selected item of a SimpleCursorAdapter is the adapter's own cursor, moved to
            	// the selected row, so cursor_spinner keeps pointing at that shared cursor. If the
            	// spinner has no adapter, the lookup throws and the destination currency is
            	// cleared in the catch.
            	cursor_spinner = (Cursor) spinner_cuentas.getSelectedItem();
            	String moneda = cursor_spinner.getString(cursor_spinner.getColumnIndex("moneda"));
            	texto_divisa_destino.setText(moneda);
        	}
        	catch(Exception e)
         	{
         		Mis_funciones.Registrar_error(TAG, e, "OBTENER_DIVISA_FINAL ", this.contexto_general);
         		texto_divisa_destino.setText("");
         	}
        }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // cursor_spinner is the cursor backing the accounts spinner, so it is closed only here,
        // once the activity is gone.
        if (cursor_spinner!=null)
        	cursor_spinner.close();
        if (bd!=null)
    		bd.close();
    }
    
    @Override
    protected void onResume()
    {
    	try
    	{
	        super.onResume();
	        
	        Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(this.contexto_general, bd);
	        
	        if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(this.contexto_general, this))
	        {
	        	Variables_globales.fecha_activo = Calendar.getInstance();
	        }
	        
    	}
        catch(Exception e)
        {
        	Mis_funciones.Registrar_error(TAG, e, "OnResume", this.contexto_general);
        }
    	
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	try
    	{
	       super.onPostCreate(savedInstanceState);
	       // mDrawerToggle is null when the drawer was not built or its setup threw.
	       if (mDrawerToggle != null)
	       {
	           mDrawerToggle.syncState();
	       }
    	}
        catch(Exception e)
        {
        	Mis_funciones.Registrar_error(TAG, e, "onPostCreate", this.contexto_general);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean respuesta=true;
    	if (item.getItemId() == R.id.menu_actionBar_aceptar_aceptar)
    	{
    		// The action-bar accept item reuses the validate button's click handler, so both paths
    		// run the same checks and inserts.
    		boton_validar.performClick();
    		
    		respuesta = super.onOptionsItemSelected(item);
    	}
    	else
    	{
	        // Pass the event to ActionBarDrawerToggle, if it returns
	        // true, then it has handled the app icon touch event
	        if (mDrawerToggle.onOptionsItemSelected(item)) 
	        {
	          return true;
	        }
	        else
	        {
	        	switch(item.getItemId()){
	                case R.id.action_settings:
	                    break;
	     
	                default:
	                	respuesta = super.onOptionsItemSelected(item);
	            }
	        	
	        }
    	}
        

        return respuesta;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);

        return super.onCreateOptionsMenu(menu);
    }

}
