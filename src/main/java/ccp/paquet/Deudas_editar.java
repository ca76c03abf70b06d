/*
 * Drives one screen that creates a new debt or edits an existing one, with an optional due date, a
 * due-date notification flag and an optional link to a repetition record. onCreate reads the
 * account from preferences, then either loads the debt named by the ID_DEUDA_EDITAR extra or sets
 * defaults, and wires every button and field. Dates are kept twice, as year, 1-based month and day
 * fields and as Calendars; update_edit_fecha rebuilds a Calendar from its fields, and one shared
 * date listener routes each pick by dialog_origen. onResume reads values other screens leave in
 * shared preferences (a new category, a calculator result, a chosen template). The validate button
 * packs the form into a String array and hands it, with the repetition data, to DatabaseClass.
 */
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
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Deudas_editar extends Activity
{
	/**
	 * Tag passed to Mis_funciones.Registrar_error by every catch block in this class.
	 */
	public static String TAG = "MoneyMe_Deudas_editar";
	ImageButton boton_validar, boton_eliminar;
	Button boton_prioridad, boton_tipo_deuda;
	DatabaseClass bd=null;
	/**
	 * id_cuenta comes from the DATOS_COMPTES preferences, and "-1" means no account is selected;
	 * moneda_general is the currency symbol shown next to the amount.
	 */
	String id_cuenta, moneda_despues="", moneda_antes="", moneda_general="", spinner_categoria_ultimo_sel="-1";
	Context contexto_general;
	EditText Edit_deutor, edit_importe, edit_notas, edit_fecha_vencimiento, Edit_fecha_deuda, edit_repetible_valor, edit_repetible_prox_fecha;
	TextView TextView_moneda, TextView_notificaciones;
	ImageView boton_nova_categoria, boton_calculadora, boton_eliminar_vencimiento, boton_historial_deutor;
	Bundle bundle;
	Cursor cursor_categorias, cursor;
	Spinner spinner_categoria, spinner_repetible_periodo;
	/**
	 * Set to true only when an existing repetition is loaded, so the spinner's first selection
	 * callback keeps the stored next date; the period listener resets it to false.
	 */
	boolean primera_vez_modificacion=false;
	/**
	 * Selected debt date, next repetition date and due date; update_edit_fecha and
	 * RELLENAR_Repetible keep them in step with the matching p* fields.
	 */
	Calendar fecha_sel_vencimiento=Calendar.getInstance(), fecha_sel_rep=Calendar.getInstance(), fecha_sel_deuda=Calendar.getInstance();	
	/**
	 * insertar is true for a new debt and false when editing one; tiene_fecha_vencimiento says
	 * whether a due date is set and decides what update_edit_fecha shows and what validate saves
	 * in slot 4.
	 */
	boolean insertar=true, tiene_fecha_vencimiento;
	/**
	 * tipo_deuda is 0 or 1 and only flips between them; dialog_origen records which date dialog
	 * was opened last, so pDateSetListener knows which date a pick belongs to.
	 */
	int tipo_deuda=0, dialog_origen;
	/**
	 * prioridad holds "ALTA", "MEDIA" or "BAJA"; validate stores them as 10, 5 and 1.
	 */
	String id_deuda_mod, prioridad="MEDIA";
	CheckBox check_enviar_notificacion;
	ImageButton boton_plantillas;
	/**
	 * Format for every stored date. Parsing is lenient about digit counts, so update_edit_fecha
	 * can parse unpadded strings such as "2024-3-5". Locale.US keeps the digits ASCII.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
	RadioButton radio_repetible, radio_no_repetible;
	LinearLayout groupbox_repetible;
	/**
	 * "-1" means the debt has no repetition row; separador_decimal decides whether the amount is
	 * shown with a comma.
	 */
	String id_repetible="-1", separador_decimal;
	/**
	 * Progress marker written into error logs so a logged exception shows how far onCreate got.
	 */
	double parte=0.0;
	/**
	 * Year, month (1 to 12, not Calendar's 0 to 11) and day for the repetition date, the due date
	 * and the debt date; the date dialogs subtract 1 from the month again.
	 */
	private int pDay_rep, pMonth_rep, pYear_rep, pDay_vencimiento, pMonth_vencimiento, pYear_vencimiento, pDay, pMonth, pYear;
 	/**
 	 * Distinct ids passed to showDialog and matched in onCreateDialog and pDateSetListener.
 	 */
 	static final int DATE_DIALOG_VENCIMIENTO_ID = 6;
 	static final int DATE_DIALOG_REP_ID = 68;
 	static final int DATE_DIALOG_ID = 52;
 	/**
 	 * True until the end of the first onResume, so that first call does not look for values
 	 * returned by other screens.
 	 */
 	boolean primera_vez=true;
 	
 	private DrawerLayout mDrawerLayout;
 	private ListView mDrawerList;
 	private FrameLayout mDrawerFrame; 		
	private ActionBarDrawerToggle mDrawerToggle;	
   	
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The database helper is created before super.onCreate because APLICAR_TEMA_ANDROID
			// needs it, and the theme call comes before setContentView inflates the layout.
			bd=new DatabaseClass(this);
    		Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.deudas_editar);
					
			separador_decimal=Mis_funciones.OBTENER_separador_decimal();
				
			// Mode 0 is Context.MODE_PRIVATE; this preference file also carries the values read
			// back in onResume.
			SharedPreferences settings=getSharedPreferences("DATOS_COMPTES", 0);
			id_cuenta=settings.getString("id_cuenta", "-1");
			
			// Only the value "DELANTE" selects the before-amount position; the symbol itself falls
			// back to "$".
			if (settings.getString("pos_moneda", "0").equals("DELANTE"))
			{
				moneda_antes=settings.getString("moneda", "$");
			}
			else moneda_despues=settings.getString("moneda", "$");		
			moneda_general=settings.getString("moneda", "$");			
   		
			contexto_general=getApplicationContext();
		
			Edit_deutor=(EditText) findViewById(R.id.Deudas_anadir_autocomplete_deutor);
			Edit_fecha_deuda=(EditText) findViewById(R.id.Deudas_anadir_edit_fecha_deuda);
			boton_tipo_deuda=(Button) findViewById(R.id.Deudas_anadir_boton_tipo_deuda);
			edit_fecha_vencimiento=(EditText) findViewById(R.id.Deudas_anadir_edit_fecha_vencimiento);
			TextView_moneda=(TextView) findViewById(R.id.Deudas_anadir_moneda);
			boton_prioridad=(Button) findViewById(R.id.Deudas_anadir_boton_prioridad);
			boton_eliminar_vencimiento=(ImageView) findViewById(R.id.Deudas_anadir_boton_quitar_fecha_vencimiento);
			edit_notas=(EditText) findViewById(R.id.Deudas_anadir_edit_notas);	
			boton_validar=(ImageButton) findViewById(R.id.Deudas_anadir_boton_validar);
			boton_eliminar=(ImageButton) findViewById(R.id.Deudas_anadir_boton_eliminar);
			edit_importe=(EditText) findViewById(R.id.Deudas_anadir_edit_importe);
			boton_nova_categoria=(ImageView) findViewById(R.id.Deudas_anadir_boton_categoria_nova);	
			spinner_categoria=(Spinner) findViewById(R.id.Deudas_anadir_spinner_categoria);
			check_enviar_notificacion=(CheckBox) findViewById(R.id.Deudas_anadir_checkbox_enviar_notificacion);
			TextView_notificaciones=(TextView) findViewById(R.id.Deudas_anadir_texto_enviar_notificacion);
			groupbox_repetible=(LinearLayout) findViewById(R.id.Deudas_anadir_groupbox_repetible);
			radio_repetible=(RadioButton) findViewById(R.id.Deudas_anadir_radio_se_repite);
			radio_no_repetible=(RadioButton) findViewById(R.id.Deudas_anadir_radio_no_se_repite);
			edit_repetible_valor=(EditText) findViewById(R.id.Deudas_anadir_repetible_valor);
			spinner_repetible_periodo=(Spinner) findViewById(R.id.Deudas_anadir_spinner_repetible_periodo);
			edit_repetible_prox_fecha=(EditText) findViewById(R.id.Deudas_anadir_edit_fecha_repetible);		
			boton_calculadora=(ImageView)findViewById(R.id.Deudas_editar_imagen_calculadora);	
			boton_plantillas=(ImageButton)findViewById(R.id.Deudas_anadir_boton_plantilla);
			boton_historial_deutor=(ImageView)findViewById(R.id.Deudas_anadir_historial_deutor);
			
			// Order matters: the selected index is saved as the repetition period and
			// CALCULAR_Proxima_repeticion reads 0, 1, 2 and 3 as day, week, month and year.
			String[] opciones_repetible=new String[4];
        	opciones_repetible[0]=getResources().getString(R.string.GENERAL_DIA);
        	opciones_repetible[1]=getResources().getString(R.string.GENERAL_SEMANA);
        	opciones_repetible[2]=getResources().getString(R.string.GENERAL_MES);
        	opciones_repetible[3]=getResources().getString(R.string.GENERAL_ANO); 
    	
        	ArrayAdapter<String> spinner_adapter_repetible=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, opciones_repetible);
        	spinner_repetible_periodo.setAdapter(spinner_adapter_repetible);
		
			if (id_cuenta.equals("-1"))
			{
				// finish() only asks for the activity to close, so the rest of onCreate still runs
				// with the "-1" account.
				finish();
			}
		
			TextView_moneda.setText(moneda_general);	
		
			// Months are kept 1-based here, so Calendar's 0-based month gets +1.
			Calendar cal=Calendar.getInstance(); 
			pYear_vencimiento = cal.get(Calendar.YEAR); 
			pMonth_vencimiento   = cal.get(Calendar.MONTH) + 1; 
			pDay_vencimiento = cal.get(Calendar.DAY_OF_MONTH); 
			
			pYear_rep=pYear_vencimiento;
			pMonth_rep=pMonth_vencimiento;
			pDay_rep=pDay_vencimiento;
			
			pYear = cal.get(Calendar.YEAR); 
			pMonth = cal.get(Calendar.MONTH) + 1; 
			pDay = cal.get(Calendar.DAY_OF_MONTH); 
						
			bundle=getIntent().getExtras();
			if (bundle!=null)
			{
				// The presence of this extra alone picks edit mode; without it the screen opens
				// blank for a new debt.
				if (bundle.getString("ID_DEUDA_EDITAR")!=null)
				{
					insertar=false;
					boton_eliminar.setVisibility(View.VISIBLE);
					primera_vez_modificacion=false;
				
					id_deuda_mod=bundle.getString("ID_DEUDA_EDITAR");
					if (id_deuda_mod.equals("")) finish();		
				
				
					// This local cursor hides the field of the same name, so it is closed right
					// here rather than by onStop or onDestroy.
					Cursor cursor=bd.DEUDAS_obtener_especificado(id_deuda_mod, "deudas_editar");
					if (cursor.getCount()>0)
					{	
						parte=8.0;
						tipo_deuda=cursor.getInt(cursor.getColumnIndex("de_tipo"));
						
						parte=8.01;
						Edit_deutor.setText(cursor.getString(cursor.getColumnIndex("de_deutor")));	
						
						parte=8.02;
						// Stored dates are yyyy-MM-dd text; the p* fields are then taken from the
						// parsed Calendar so both forms agree.
						fecha_sel_deuda.setTime(formatter.parse(cursor.getString(cursor.getColumnIndex("de_fecha"))));	
						
						parte=8.03;
						pYear=fecha_sel_deuda.get(Calendar.YEAR);
						pMonth=fecha_sel_deuda.get(Calendar.MONTH) + 1;
						pDay=fecha_sel_deuda.get(Calendar.DAY_OF_MONTH);
						
						parte=8.12;
						Edit_fecha_deuda.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_deuda, null, false, "FECHA"));
						// Rebuilds fecha_sel_deuda from the p* fields just set, which also clears
						// its time of day.
						update_edit_fecha("FECHA_DEUDA");	
					 
						// Reverses validate's mapping: 5 gives MEDIA, 1 gives BAJA and every other
						// value, such as the 10 that validate writes for ALTA, gives ALTA.
						int prioridad_bd=cursor.getInt(cursor.getColumnIndex("de_prioridad"));	
					
						if (prioridad_bd==5)
						{
							prioridad="MEDIA";
						}
						else if (prioridad_bd==1)
						{
							prioridad="BAJA";
						}
						else prioridad="ALTA";
									
						parte=8.1;
						edit_importe.setText(cursor.getString(cursor.getColumnIndex("de_cantidad")));	
						// Amounts are stored with a point; with a comma separator "12.50" is shown
						// as "12,50", and validate turns it back before saving.
						if (separador_decimal.equals(",")) edit_importe.setText(edit_importe.getText().toString().replace(".", ","));						
					
						parte=8.12;
						// Both null and an empty string in de_fecha_expiracion mean the debt has
						// no due date.
						if (cursor.getString(cursor.getColumnIndex("de_fecha_expiracion"))!=null)
						{
							String fecha_vencimiento=cursor.getString(cursor.getColumnIndex("de_fecha_expiracion"));
						
							parte=8.11;
							if (fecha_vencimiento.equals(""))
							{
								tiene_fecha_vencimiento=false;
							}
							else
							{
								parte=8.2;
								tiene_fecha_vencimiento=true;
								fecha_sel_vencimiento.setTime(formatter.parse(fecha_vencimiento));
								edit_fecha_vencimiento.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_vencimiento, null, false, "FECHA"));
								pYear_vencimiento=fecha_sel_vencimiento.get(Calendar.YEAR);
								pMonth_vencimiento=fecha_sel_vencimiento.get(Calendar.MONTH) + 1;
								pDay_vencimiento=fecha_sel_vencimiento.get(Calendar.DAY_OF_MONTH);
							}		
						}
						else tiene_fecha_vencimiento=false;
					
						// The saved notification flag ("1" means on) is read only when a due date
						// exists; otherwise the box starts checked, so a due date added later
						// notifies unless the user clears it.
						if (tiene_fecha_vencimiento)
						{
							String notificar=cursor.getString(cursor.getColumnIndex("de_notificar"));
							
							if (notificar.equals("1"))
							{
								check_enviar_notificacion.setChecked(true);
							}
							else check_enviar_notificacion.setChecked(false);
						}
						else check_enviar_notificacion.setChecked(true);
					
						parte=8.3;
						String id_categoria_mod=cursor.getString(cursor.getColumnIndex("de_categoria"));
					
						// Fills the category spinner and preselects the debt's stored category id.
						Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(), id_categoria_mod, spinner_categoria, cursor, id_cuenta, bd);							
											
						edit_notas.setText(cursor.getString(cursor.getColumnIndex("de_notas")));	
					
						
						Actualizar_datos_componentes();
						// Shows either the due date or the no-date text, and shows or hides the
						// remove button and the notification controls to match.
						update_edit_fecha("FECHA_VENCIMIENTO");
						
						// de_id_repeticion is "-1" when no repetition row is linked.
						id_repetible=cursor.getString(cursor.getColumnIndex("de_id_repeticion"));
					    if (!id_repetible.equals("-1"))
						{
	    		       		// Set before RELLENAR_Repetible changes the spinner selection, so the
	    		       		// selection callback that follows keeps the stored next date instead
	    		       		// of recomputing it from today.
	    		       		primera_vez_modificacion=true;
    		        		RELLENAR_Repetible(id_repetible);
						}
    		       	else
    		       	{
    		       		// With no repetition, the form starts at every 1 day, hidden, and the next
    		       		// date is computed from today.
    		       		id_repetible="-1";
    		       		RELLENAR_Repetible("-1");
    		       		CALCULAR_Proxima_repeticion();
    		       	}
    		       	
    		       	cursor.close();
					}
					else
					{
						cursor.close();
						finish();
					}
				}
				else
				{
					id_deuda_mod="";
					primera_vez_modificacion=false;
					insertar=true;
					boton_eliminar.setVisibility(View.GONE);
					tipo_deuda=0;
					// New debt: category "0" is passed as the preselection, type 0 and MEDIA
					// priority are the defaults.
					Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(), "0", spinner_categoria, cursor, id_cuenta, bd);		
					Actualizar_datos_componentes();
					update_edit_fecha("FECHA_MOV");
					RELLENAR_Repetible("-1");
					CALCULAR_Proxima_repeticion();
					id_repetible="-1";		
					// A new debt starts with no due date, but the notification box is checked so
					// choosing a date turns notification on.
					tiene_fecha_vencimiento=false;
					update_edit_fecha("FECHA_VENCIMIENTO");
					check_enviar_notificacion.setChecked(true);
					// The debt date fields still hold today from above, so the debt date starts as
					// today.
					update_edit_fecha("FECHA_DEUDA");	
				}
			}
			else
			{
				// The same defaults as a new debt when the activity starts with no extras at all.
				id_deuda_mod="";
				primera_vez_modificacion=false;
				insertar=true;
				boton_eliminar.setVisibility(View.GONE);
				tipo_deuda=0;
				Mis_funciones.Rellenar_spinner_categoria(getApplicationContext(), "0", spinner_categoria, cursor, id_cuenta, bd);		
				Actualizar_datos_componentes();
				update_edit_fecha("FECHA_MOV");
				RELLENAR_Repetible("-1");
				CALCULAR_Proxima_repeticion();
				id_repetible="-1";		
				tiene_fecha_vencimiento=false;
				update_edit_fecha("FECHA_VENCIMIENTO");
				check_enviar_notificacion.setChecked(true);
				update_edit_fecha("FECHA_DEUDA");	
			}
						
			parte=2.0;
			// Clears any OnKeyListener on the three date fields; their values come only from the
			// date dialogs opened by the touch listeners below.
			Edit_fecha_deuda.setOnKeyListener(null);
			edit_fecha_vencimiento.setOnKeyListener(null);
			edit_repetible_prox_fecha.setOnKeyListener(null);
		}		
		catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE="+parte, contexto_general);	}
		
		try
		{
			mDrawerLayout=(DrawerLayout)findViewById(R.id.Deudas_editar_drawer_layout);
			mDrawerList=(ListView)findViewById(R.id.Deudas_editar_list_slidermenu);
			mDrawerFrame=(FrameLayout)findViewById(R.id.Deudas_editar_frame_container);
			// The navigation drawer is built only on API 11 or later; on older versions its list
			// and frame are hidden and mDrawerToggle stays null.
			if (android.os.Build.VERSION.SDK_INT>=11)
			{
				String tipo="MENU_CUENTA_NEW";
	         	Slider_configuration slider=new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout, bd, true);
	         	slider.Slider_crear();			         
	          	mDrawerToggle=new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer, R.string.app_name,R.string.app_name);
	          	mDrawerLayout.setDrawerListener(mDrawerToggle);   
			}
			else
			{
				mDrawerList.setVisibility(View.GONE);
				mDrawerFrame.setVisibility(View.GONE);
			}
											
		}
		catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);	}		
		
		// Highlights the button, shows the saved debtor history for this account with the debtor
		// field passed in, then restores the background.
		boton_historial_deutor.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					boton_historial_deutor.setBackgroundResource(R.drawable.yellow_suave_button);
					// "DEUDAS_DEUTOR" is the same key under which a successful save records the
					// debtor at the end of validate.
					Mis_funciones.HISTORIAL_Mostrar(bd, "DEUDAS_DEUTOR", id_cuenta, view.getContext(), Edit_deutor);
					boton_historial_deutor.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				}
				catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "boton_historial", contexto_general);	}			
			}
		});
		
		boton_nova_categoria.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The highlight is undone in onResume; onResume also picks up a NUEVA_CAT_CREADA
				// preference to select a newly created category.
				boton_nova_categoria.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
				
				Intent intent =new Intent (getApplicationContext() ,Categorias_anadir.class);
				intent.putExtra("INTENT_ORIGEN", "Deudas_anadir");
				intent.putExtra("ESCONDER_GRUPO", "SI");
				startActivity(intent);
			}
		});
		
		// Each radio clears the other by hand and shows or hides the repetition group to match.
		radio_no_repetible.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				groupbox_repetible.setVisibility(View.GONE);
				radio_repetible.setChecked(false);
				radio_no_repetible.setChecked(true);
			}
		});
		
		radio_repetible.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				groupbox_repetible.setVisibility(View.VISIBLE);
				radio_no_repetible.setChecked(false);
				radio_repetible.setChecked(true);
			}
		});
		
		edit_repetible_valor.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		});
		
		edit_repetible_valor.addTextChangedListener(new TextWatcher() 
		{
			 public void afterTextChanged(Editable s) 
			 {
				 // Recomputes the next date from today on every edit; an empty field counts as 1.
				 CALCULAR_Proxima_repeticion();
			 }
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			 public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		spinner_repetible_periodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{	   
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		    {
		    	// The first selection after loading an existing repetition keeps its stored date
		    	if (primera_vez_modificacion==false) CALCULAR_Proxima_repeticion();
		    	// Cleared after any selection, so only the first callback after loading is
		    	// skipped.
		    	primera_vez_modificacion=false;
		    }	   
		    public void onNothingSelected(AdapterView<?> arg0) 
		    {
		    }
		});
	
		boton_validar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				double parte=0.0;
				
				try
				{
					// Both buttons stay disabled while saving so a second tap cannot store the
					// debt twice. They are re-enabled on a failed check, a failed save or an
					// exception; on success the activity closes.
					boton_validar.setClickable(false);
					boton_validar.setEnabled(false);
					boton_eliminar.setClickable(false);
					boton_eliminar.setEnabled(false);
					boolean correcto=false;					
					
					// Slots: 0 type, 1 debtor, 2 amount, 3 priority code, 4 due date or "", 5
					// notes, 6 category id, 7 notify flag, 8 value from
					// NOTIFICADOS_Devolver_segun_fecha, 9 repetition id, 10 debt date; the other
					// slots stay null.
					String[] datos=new String[20];
					datos[0]=Integer.toString(tipo_deuda);
					datos[1]=Edit_deutor.getText().toString();
					datos[2]=edit_importe.getText().toString();
					// The stored amount always uses a point, so "12,50" typed with a comma
					// separator is saved as "12.50".
					datos[2]=datos[2].replace(",", ".");
					
					parte=1.0;
					// Inverse of the mapping used when loading: ALTA becomes "10", BAJA "1" and
					// anything else "5".
					if (prioridad.equals("ALTA"))
					{
						datos[3]="10";
					}
					else if (prioridad.equals("BAJA"))
					{
						datos[3]="1";
					}
					else datos[3]="5";
				
					// Notification is off unless a due date exists and the box is checked.
					datos[7]="0";
					datos[8]="";
					if (tiene_fecha_vencimiento)
					{
						datos[4]=formatter.format(fecha_sel_vencimiento.getTime());
					
						if (check_enviar_notificacion.isChecked()) 
						{
							datos[7]="1";
							datos[8]=Mis_funciones.NOTIFICADOS_Devolver_segun_fecha(fecha_sel_vencimiento);
						}
					}
					else
					{
						datos[4]="";
						datos[7]="0";
						datos[8]="";
					}		
				
					parte=2.0;
					datos[5]=edit_notas.getText().toString();					    			
					// Spinner items are cursor rows, so the category id is read from the selected
					// row's _id column.
					cursor_categorias=(Cursor) spinner_categoria.getSelectedItem();
					datos[6]=cursor_categorias.getString(cursor_categorias.getColumnIndex("_id"));	
					datos[10]=formatter.format(fecha_sel_deuda.getTime());
					
					parte=3.0;
					// A failed check leaves the database untouched and goes to the "missing data"
					// branch below.
					boolean comprobacion=Comprobar_datos_ins_mod(datos);
					if (comprobacion)
					{
						// Repetition data: 0 the count text, 1 the period index, 2 the next date
						// as yyyy-MM-dd, 3 the constant "1".
						String[] datos_repeticiones=new String[10];
						datos_repeticiones[0]=edit_repetible_valor.getText().toString();
						datos_repeticiones[1]=Integer.toString(spinner_repetible_periodo.getSelectedItemPosition());
						datos_repeticiones[2]=formatter.format(fecha_sel_rep.getTime());
						datos_repeticiones[3]="1";
						parte=4.0;
						
						if (insertar==true)
						{
							parte=5.0;
							// On insert the repetition row is created first so its id can go into
							// slot 9 of the debt row.
							if (radio_repetible.isChecked())
							{ 		    				
    		    				id_repetible=bd.REPETICIONES_Insercion(contexto_general, datos_repeticiones, id_cuenta);	    		
							}
							else id_repetible="-1";
							datos[9]=id_repetible;
			    		   
							String codigo=bd.DEUDAS_Insercion(id_cuenta, datos);
		    		
							// The insert result counts as success only when it is longer than five
							// characters; an empty or short code shows the general error toast.
							if (codigo.length()>5)
							{
    		    				Toast.makeText(v.getContext(), v.getResources().getString(R.string.Moviments_anadir_insercion_correcta), Toast.LENGTH_LONG).show();
    		    				correcto=true;
    		    			}			
    		    			else
    		    			{
    		    				Toast.makeText(getApplicationContext(), R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();
    		    			}   
						
						}
						else
						{
							// When repetition is switched off, any linked row is deleted and the
							// debt is unlinked with "-1".
							if (radio_no_repetible.isChecked())
							{
								if (!id_repetible.equals("-1") && !id_repetible.equals("")) bd.REPETICIONES_Eliminar(id_repetible, id_cuenta);
								id_repetible="-1";
							}
					
							// A repeating debt without a row gets a new one; otherwise
							// REPETICIONES_Modificacion receives the current id_repetible.
							if (radio_repetible.isChecked() && (id_repetible.equals("-1") || id_repetible.equals("")))
							{			
    		    				id_repetible=bd.REPETICIONES_Insercion(contexto_general, datos_repeticiones, id_cuenta);    		    	
    		    			}
    		    			else bd.REPETICIONES_Modificacion(v.getContext(), datos_repeticiones, id_repetible, id_cuenta);
	    				
							datos[9]=id_repetible;
							
							// The same length rule as the insert path decides success.
							String codigo=bd.DEUDAS_Modificar(v.getContext(), "", datos, id_deuda_mod);
						
							if (codigo.length()>5)
							{
    		    				Toast.makeText(v.getContext(), v.getResources().getString(R.string.Moviments_anadir_modificacion_correcta), Toast.LENGTH_LONG).show();
    		    				correcto=true;
    		    			}
    		    			else
    		    			{
    		    				Toast.makeText(getApplicationContext(), R.string.GENERAL_Error_general, Toast.LENGTH_LONG).show();
    		    			}    			
    		    		}
					
						// Only on failure are the buttons re-enabled so the user can correct the
						// form and try again.
						if (correcto==false)
						{
							boton_validar.setClickable(true);
							boton_validar.setEnabled(true);
							boton_eliminar.setClickable(true);
							boton_eliminar.setEnabled(true);
						}
						if (correcto==true)
						{
							// Records the debtor name with the category id under "DEUDAS_DEUTOR",
							// the entries the history button shows.
							String[] datos_aux=new String[10];
		    		
		    				datos_aux[0]="DEUDAS_DEUTOR";
		    				datos_aux[1]=Edit_deutor.getText().toString();
		    				datos_aux[2]=datos[6];
		    		
		    				bd.CAMPOS_AUXILIARES_Insertar(id_cuenta, datos_aux, Calendar.getInstance());
						
							// After a save, change listeners and debt widgets are told, then the
							// debt list opens and this screen closes.
							Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
							Mis_funciones.ACTUALIZAR_Widgets(v.getContext(), "DEUDAS");
			        		Intent intent=new Intent(getApplicationContext(), Deudas_admin.class);
	        				startActivity(intent);
	        				Deudas_editar.this.finish();							
						}		    			    			    			
					}
					else
					{
						Toast.makeText(getApplicationContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
						boton_validar.setClickable(true);
						boton_validar.setEnabled(true);
						boton_eliminar.setClickable(true);
						boton_eliminar.setEnabled(true);
					}						
				}    		
				catch(Exception e) 
				{ 
					Mis_funciones.Registrar_error(TAG, e, "Boton validar click PARTE="+parte, contexto_general);
							
					boton_validar.setClickable(true);
					boton_validar.setEnabled(true);
					boton_eliminar.setClickable(true);
					boton_eliminar.setEnabled(true);
				}
	        	boton_validar.setEnabled(true);
			}    	
		});
		
		boton_eliminar.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View view)
			{
				try
				{				
					// Delete does nothing for a new debt; for an existing one it asks for
					// confirmation first.
					if (insertar==false)
					{
						AlertDialog.Builder dialogo_builder = new AlertDialog.Builder(view.getContext());
						dialogo_builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo); 
        
						dialogo_builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogo, int boton)
							{            
								// Only a successful delete leaves the screen; a failed one just
								// closes the dialog.
								if (bd.DEUDAS_Eliminar(id_deuda_mod, id_cuenta))
								{
									Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
									
									Intent intent=new Intent(contexto_general, Deudas_admin.class);
			        				startActivity(intent);
			        				Deudas_editar.this.finish();		            	
								}
							}
						});
        
						dialogo_builder.setNegativeButton(R.string.GENERAL_NO, null);
						AlertDialog alert=dialogo_builder.create();
						alert.show();	
					}
				}
				catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "Boton eliminar click ", contexto_general); }
			}
		});
		
		edit_repetible_prox_fecha.setOnTouchListener(new View.OnTouchListener() 
		{ 
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				// dialog_origen is set before showDialog because onCreateDialog runs only the
				// first time, and the shared date listener uses this field to route the pick.
				dialog_origen=DATE_DIALOG_REP_ID;
				showDialog(DATE_DIALOG_REP_ID);
				// Returning false lets the EditText handle the touch as well.
				return false;
			}
		});

		boton_prioridad.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each tap moves MEDIA to ALTA, ALTA to BAJA and BAJA back to MEDIA.
				if (prioridad.equals("ALTA"))
				{
					prioridad="BAJA";
				}
				else if (prioridad.equals("MEDIA"))
				{
					prioridad="ALTA";
				}
				else  prioridad="MEDIA";
				
				Actualizar_datos_componentes();
			}
		});
		
		boton_calculadora.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// The calculator's result comes back through the CALCULADORA_VALOR preference
					// read in onResume.
					boton_calculadora.setBackgroundResource(R.drawable.yellow_suave_button);
					
					Intent intent=new Intent(contexto_general,Calculadora.class);
					startActivity(intent);	
				}
				catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "Boton calculadora", contexto_general); }					
			}
		});
		
		boton_eliminar_vencimiento.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the flag is cleared; the p* due-date fields keep the last date, so the
				// picker reopens there.
				tiene_fecha_vencimiento=false;
				update_edit_fecha("FECHA_VENCIMIENTO");
			}
		});

		parte=3.0;
		edit_fecha_vencimiento.setOnTouchListener(new View.OnTouchListener() 
		{ 
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{		
				dialog_origen=DATE_DIALOG_VENCIMIENTO_ID;
				showDialog(DATE_DIALOG_VENCIMIENTO_ID);
				return false;
			}
		});
					
		boton_plantillas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{	
				try
				{								
					boton_plantillas.setBackgroundResource(R.drawable.yellow_suave_button);

					// A template is sent in two parts: part 1 holds type, debtor, amount and
					// category id, part 2 holds priority and notes, each field followed by ";.;".
					// onResume reads a chosen template in the same order.
					Intent intent=new Intent(contexto_general, Plantillas.class);
					intent.putExtra("TIPO", "DEUDAS");
					intent.putExtra("ID_CUENTA", id_cuenta);
					String datos_1=PLANTILLAS_Crear_plantilla(1);
					intent.putExtra("DATOS", datos_1);
					String datos_2=PLANTILLAS_Crear_plantilla(2);
					intent.putExtra("DATOS_2", datos_2);
					startActivity(intent);
				}
				catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "boton_plantillas onClick ", contexto_general); }
			}
		});
		
		boton_tipo_deuda.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v1)
			{
				// Flips between type 0 and 1, then updates the button's text and colour.
				if (tipo_deuda==0)
				{
					tipo_deuda=1;
				}
				else tipo_deuda=0;
				Actualizar_datos_componentes();
			}	
		});
		
		Edit_fecha_deuda.setOnTouchListener(new View.OnTouchListener() 
		{ 
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				dialog_origen=DATE_DIALOG_ID;
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});		
	}
	
	protected void onPause() 
	{
	    super.onPause();   	  
	}
	
	protected void onResume() 
	{
		try
		{	   
			super.onResume();
			
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);			
			// When this check fails the rest is skipped, including setting primera_vez to false.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)==false) return;
			
			// Records when this screen was last active in the shared global.
			Variables_globales.fecha_activo=Calendar.getInstance();
			
			// Undo the highlight the click handlers set before they opened other screens.
			boton_nova_categoria.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
			boton_plantillas.setBackgroundResource(R.drawable.black_suave_button);
			boton_calculadora.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	    
			// Skipped on the first resume after onCreate, when no other screen has returned
			// anything yet.
			if (primera_vez==false)
			{ 		
				SharedPreferences settings=getSharedPreferences("DATOS_COMPTES", 0);
				// The key is removed once read, so a new category is selected only on the first
				// resume after it was created.
				String nueva_id_categoria=settings.getString("NUEVA_CAT_CREADA", "0");
		    
				if (!nueva_id_categoria.equals("") && !nueva_id_categoria.equals("0"))
				{
					SharedPreferences.Editor editor=settings.edit();
					editor.remove("NUEVA_CAT_CREADA");
					editor.commit();
			    		
					Mis_funciones.Rellenar_spinner_categoria(contexto_general, nueva_id_categoria, spinner_categoria, cursor, id_cuenta, bd);	
				}
				else if (spinner_categoria.getCount()<=0) 
				{
					nueva_id_categoria="0";
					Mis_funciones.Rellenar_spinner_categoria(contexto_general, nueva_id_categoria, spinner_categoria, cursor, id_cuenta, bd);						
				}
							
				String calculadora_valor=settings.getString("CALCULADORA_VALOR", "");
				if (!calculadora_valor.equals(""))
				{
					edit_importe.setText(calculadora_valor);			
				}
				// Removed on every resume, so a calculator value fills the amount at most once.
				SharedPreferences.Editor editor=settings.edit();
				editor.remove("CALCULADORA_VALOR");
				editor.commit();
			
				settings=getSharedPreferences("DATOS_PLANTILLA", 0);
				String id_plantilla=settings.getString("PLANTILLA_ESCOGIDA", "0");
				String tipo_plantilla=settings.getString("TIPO_PLANTILLA", "0");
			
				// A template is applied only when its type is "DEUDAS" and its id is neither ""
				// nor "0".
				if (tipo_plantilla.equals("DEUDAS") && (!id_plantilla.equals("") && !id_plantilla.equals("0")))
				{						
					Cursor cursor_plantilla=bd.PLANTILLAS_Obtener_datos("", "", id_plantilla);
					
					if (cursor_plantilla!=null && cursor_plantilla.moveToFirst() && cursor_plantilla.getCount()>0)
					{
						String datos_plantilla=cursor_plantilla.getString(cursor_plantilla.getColumnIndex("plant_datos"));
											
						if (!datos_plantilla.equals(""))
						{				
							// At most 10 pieces. For example "1;.;X;.;20;.;3;.;ALTA;.;note;.;"
							// gives "1", "X", "20", "3", "ALTA", "note" and a trailing "".
							String[] temp=datos_plantilla.split(";.;", 10);
							
							if (Array.getLength(temp)>=5)
							{
								try
								{							
									// "0" means type 0 and any other value means type 1; the
									// button is restyled to match.
									tipo_deuda=temp[0].equals("0") ? 0 : 1;
									if (temp[0].equals("0"))
									{
										boton_tipo_deuda.setText(getResources().getString(R.string.Deudas_anadir_yo_debo));
										boton_tipo_deuda.setBackgroundResource(R.drawable.red_suave_button);
									}
									else 
									{
										boton_tipo_deuda.setText(getResources().getString(R.string.Deudas_anadir_me_deben));
										boton_tipo_deuda.setBackgroundResource(R.drawable.blue_suave_button);
									}
									
									Edit_deutor.setText(temp[1]);							
									edit_importe.setText(temp[2]);

									String id_categoria_mod=temp[3];
										
									Mis_funciones.Rellenar_spinner_categoria(contexto_general, id_categoria_mod, spinner_categoria, cursor, id_cuenta, bd);
										
									// The priority text is taken as it is; a value other than
									// ALTA, MEDIA or BAJA leaves the button unchanged.
									prioridad=temp[4];
									if (prioridad.equals("ALTA"))
									{
										boton_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_alta));
										boton_prioridad.setBackgroundResource(R.drawable.red_suave_button);
									}
									else if (prioridad.equals("MEDIA"))
									{
										boton_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_media));
											boton_prioridad.setBackgroundResource(R.drawable.blue_suave_button);
									}
									else if (prioridad.equals("BAJA"))
									{
										boton_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_baja));
										boton_prioridad.setBackgroundResource(R.drawable.black_suave_button);
									}
						    			
									if (temp[5]!=null)
									{
										edit_notas.setText(temp[5]);
									}
									else edit_notas.setText("");
								}
								catch(Exception e)
								{
									Mis_funciones.Registrar_error(TAG, e, "Al poner la plantilla", contexto_general);
								}
							}
						}
					}
					if (cursor_plantilla!=null) cursor_plantilla.close();
				}
			
				// The editor now belongs to DATOS_PLANTILLA, and the template keys are removed on
				// every later resume, so a chosen template is applied once.
				editor=settings.edit();
				editor.remove("PLANTILLA_ESCOGIDA");
				editor.remove("TIPO_PLANTILLA");
				editor.commit();
			}
			primera_vez=false;	
		}
	    catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general); }
	}

    /**
     * Closes the database and the cursors kept in fields; each is checked for null first.
     */
    protected void onStop() 
	{
	    super.onStop();
	    if (bd!=null) bd.close();
	    if (cursor!=null) cursor.close();
	    if (cursor_categorias!=null) cursor_categorias.close();
	}

	protected void onDestroy() 
	{
	    super.onDestroy();
		if (bd!=null) bd.close();
	    if (cursor!=null) cursor.close();
	    if (cursor_categorias!=null) cursor_categorias.close();
    }
    
	/**
	 * tipo picks which date to refresh; a value that matches no branch leaves everything
	 * unchanged.
	 */
	private void update_edit_fecha(String tipo)
	{
		double parte=0.0;
		try
		{			
			if (tipo.equals("FECHA_DEUDA"))
			{
				// Builds an unpadded string from the fields, for example 2024, 3, 5 gives
				// "2024-3-5", and parsing it sets the Calendar to midnight of that date.
				fecha_sel_deuda.setTime(formatter.parse(pYear+"-"+pMonth+"-"+pDay));		
				Edit_fecha_deuda.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_deuda, null, false, "FECHA"));	
 			}
			else if (tipo.equals("FECHA_VENCIMIENTO"))
			{
				parte=1.0;
				if (tiene_fecha_vencimiento)
				{		
					fecha_sel_vencimiento.setTime(formatter.parse(pYear_vencimiento+"-"+pMonth_vencimiento+"-"+pDay_vencimiento));			
					parte=2.0;
					edit_fecha_vencimiento.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_vencimiento, null, false, "FECHA"));
					// With a due date, the remove button and notification controls show; without
					// one the remove button is INVISIBLE, keeping its space, and the notification
					// controls are GONE.
					boton_eliminar_vencimiento.setVisibility(View.VISIBLE);
					TextView_notificaciones.setVisibility(View.VISIBLE);
					check_enviar_notificacion.setVisibility(View.VISIBLE);
				}
				else
				{
					parte=4.0;
					edit_fecha_vencimiento.setText(getResources().getString(R.string.Deudas_anadir_sin_fecha));
					boton_eliminar_vencimiento.setVisibility(View.INVISIBLE);
					TextView_notificaciones.setVisibility(View.GONE);
					check_enviar_notificacion.setVisibility(View.GONE);
				}
			}
			else if (tipo.equals("FECHA_REP"))
			{
				parte=5.0;
				Calendar cal_actual=Calendar.getInstance(); 
				Calendar cal_seleccionado=Calendar.getInstance(); 
			
				cal_seleccionado.set(Calendar.YEAR, pYear_rep);
				cal_seleccionado.set(Calendar.MONTH, pMonth_rep - 1);
				cal_seleccionado.set(Calendar.DAY_OF_MONTH, pDay_rep);			
				cal_seleccionado.set(Calendar.HOUR, 0);
				cal_seleccionado.set(Calendar.MINUTE, 0);
				cal_seleccionado.set(Calendar.SECOND, 0);
			
				// A next repetition date earlier than the current moment is refused with a
				// warning, and fecha_sel_rep and its text keep their old value.
				if (cal_actual.compareTo(cal_seleccionado)<=0)
				{
					parte=6.0;
					fecha_sel_rep.setTime(cal_seleccionado.getTime());
					edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false, "FECHA"));
				}
				else
				{
					parte=7.0;
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setMessage(R.string.Moviments_anadir_fecha_must_be_future);
					builder.setIcon(R.drawable.warning);
					builder.setTitle("MoneyMe");
					builder.setPositiveButton(R.string.GENERAL_Cancelar,new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{    			  
							if (dialog!=null) dialog.cancel();				
						}
					});
					AlertDialog alert=builder.create();
					alert.show();
				}		
			}	
		}
		catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "Update_edit_fecha parte="+parte, contexto_general); }
	}
	
	/**
	 * Keeps the type and priority buttons' text and colour in step with tipo_deuda and prioridad:
	 * type 0 red, type 1 blue; ALTA red, MEDIA blue, BAJA black.
	 */
	private void Actualizar_datos_componentes()
	{
		double parte=0.0;
		try
		{
			if (tipo_deuda==0)
			{
				boton_tipo_deuda.setText(getResources().getString(R.string.Deudas_anadir_yo_debo));
				boton_tipo_deuda.setBackgroundResource(R.drawable.red_suave_button);
			}
			else 
			{
				boton_tipo_deuda.setText(getResources().getString(R.string.Deudas_anadir_me_deben));
				boton_tipo_deuda.setBackgroundResource(R.drawable.blue_suave_button);
			}
	    
			parte=2.0;
			if (prioridad.equals("ALTA"))
			{
				boton_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_alta));
				boton_prioridad.setBackgroundResource(R.drawable.red_suave_button);
			}
			else if (prioridad.equals("MEDIA"))
			{
				boton_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_media));
				boton_prioridad.setBackgroundResource(R.drawable.blue_suave_button);
			}
			else if (prioridad.equals("BAJA"))
			{
				boton_prioridad.setText(getResources().getString(R.string.Deudas_anadir_prioridad_baja));
				boton_prioridad.setBackgroundResource(R.drawable.black_suave_button);
			}
     	}
		catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "Act boton tipo deuda PARTE="+parte, contexto_general); }
    }
         
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		double parte=0.0;
		DatePickerDialog dialog=null;
		try
		{
			// showDialog calls onCreateDialog only the first time each id is shown, and reuses
			// that dialog afterwards. pDateSetListener decides which date a pick belongs to from
			// dialog_origen, which is set here and by each touch listener before showDialog.
			dialog_origen=id;
			if (id == DATE_DIALOG_VENCIMIENTO_ID)
			{
				parte=1.0;
				try
				{
					// DatePickerDialog wants a 0-based month, hence the -1 on the stored 1-based
					// month.
					dialog=new DatePickerDialog(this, pDateSetListener, pYear_vencimiento, pMonth_vencimiento-1, pDay_vencimiento);
				}
				catch (Exception e)
				{
					// If the dialog cannot be built from the stored values, the fields are reset
					// to today and the dialog is built again.
					Calendar cal=Calendar.getInstance(); 
					pYear_vencimiento = cal.get(Calendar.YEAR); 
					pMonth_vencimiento   = cal.get(Calendar.MONTH) + 1; 
					pDay_vencimiento = cal.get(Calendar.DAY_OF_MONTH); 	
					dialog=new DatePickerDialog(this, pDateSetListener, pYear_vencimiento, pMonth_vencimiento-1, pDay_vencimiento);
				}
			}
			else if (id == DATE_DIALOG_ID)
			{
				parte=2.0;
				try
				{
					dialog=new DatePickerDialog(this, pDateSetListener, pYear, pMonth-1, pDay);
				}
				catch (Exception e)
				{
					Calendar cal=Calendar.getInstance(); 
					pYear = cal.get(Calendar.YEAR); 
					pMonth   = cal.get(Calendar.MONTH) + 1; 
					pDay = cal.get(Calendar.DAY_OF_MONTH); 
					dialog=new DatePickerDialog(this, pDateSetListener, pYear, pMonth-1, pDay);
				}
			}
			else if (id == DATE_DIALOG_REP_ID)
			{
				parte=3.0;
				try
				{
					dialog=new DatePickerDialog(this, pDateSetListener, pYear_rep, pMonth_rep-1, pDay_rep);
				}
				catch (Exception e)
				{
					Calendar cal=Calendar.getInstance(); 
					pYear_rep = cal.get(Calendar.YEAR); 
					pMonth_rep   = cal.get(Calendar.MONTH) + 1; 
					pDay_rep = cal.get(Calendar.DAY_OF_MONTH); 
					dialog=new DatePickerDialog(this, pDateSetListener, pYear_rep, pMonth_rep-1, pDay_rep);
				}
			}
		}
		catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "onCreateDialog parte="+parte+" ano_venc="+pYear_vencimiento+" month="+pMonth_vencimiento+" dia="+pDay_vencimiento, contexto_general); }			
		// Returns null if the id matches no date dialog or building the dialog failed.
		return dialog;
	}
	
	/**
	 * One listener serves all three date dialogs; monthOfYear is 0-based, so it is stored +1.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{ 
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) 
	   	{ 
			try
			{
				if (dialog_origen==DATE_DIALOG_ID)
				{
	    		    pYear=year; 
	    		    pMonth=monthOfYear + 1; 
	    		    pDay=dayOfMonth; 	    		  
	    		    update_edit_fecha("FECHA_DEUDA");
				}
				else if (dialog_origen==DATE_DIALOG_VENCIMIENTO_ID)
				{
					Calendar cal_actual=Calendar.getInstance(); 
					Calendar cal_seleccionado=Calendar.getInstance(); 
				
					cal_seleccionado.set(Calendar.YEAR, year);
					cal_seleccionado.set(Calendar.MONTH, monthOfYear);			  		  
					cal_seleccionado.set(Calendar.DAY_OF_MONTH, dayOfMonth);							  		  			  
					cal_seleccionado.set(Calendar.HOUR, 0);
					cal_seleccionado.set(Calendar.MINUTE, 0);
					cal_seleccionado.set(Calendar.SECOND, 0);
				
					// A due date earlier than now is refused with a toast, leaving the previous
					// due date and flag as they were.
					if (cal_actual.compareTo(cal_seleccionado)<=0)
					{
				    	pYear_vencimiento=year; 
				    	pMonth_vencimiento=monthOfYear + 1; 
				    	pDay_vencimiento=dayOfMonth; 
				    	tiene_fecha_vencimiento=true;
				    	update_edit_fecha("FECHA_VENCIMIENTO");
					}
					else
					{
						Toast.makeText(view.getContext(), R.string.Moviments_anadir_fecha_must_be_future, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					pYear_rep=year; 
		    		pMonth_rep=monthOfYear + 1; 
		    		pDay_rep=dayOfMonth; 	    		    
		    		update_edit_fecha("FECHA_REP");
				}
			}
			catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "onDateSet", contexto_general); }
	   	} 
	}; 
	
	/**
	 * Returns false when datos[2] is null or on any exception.
	 */
	private boolean Comprobar_datos_ins_mod(String[] datos)
	{
		boolean resultado=false;
		try
		{
			if (datos[2]!=null)
			{
				// Rejects an empty type, debtor, amount or category, the amount exactly "0", and a
				// repeating debt with no count. It compares text only, so "0.0" passes.
				if (datos[0].equals("") ||  datos[1].equals("") ||  datos[2].equals("") ||  datos[2].equals("0") || datos[6].equals("") || (radio_repetible.isChecked() && edit_repetible_valor.getText().toString().equals("")))
				{
					resultado=false;
				}
				else resultado=true;
			}
		}
		catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "Comprobar_dat_ins_mod ", contexto_general); }
		return resultado;
	}
	
	/**
	 * Computes the next repetition from today, not from any stored date.
	 */
	private void CALCULAR_Proxima_repeticion()
	{
		try
		{
			int valor;
			
			if (edit_repetible_valor.getText().toString().equals(""))
			{
				valor=1;
			}
			else valor=Integer.parseInt(edit_repetible_valor.getText().toString());

			int item_spinner=spinner_repetible_periodo.getSelectedItemPosition();
		
			Calendar cal=Calendar.getInstance();
			
			if (item_spinner==0)
			{
				// For example, count 2 with period 1 (week) adds 14 days. With month or year,
				// Calendar.add clamps the day, so 31 January plus one month gives the last day of
				// February.
				cal.add(Calendar.DAY_OF_YEAR, valor);
			}
			else if (item_spinner==1)
			{
				cal.add(Calendar.DAY_OF_YEAR, valor*7);
			}
			else if (item_spinner==2)
			{
				cal.add(Calendar.MONTH, valor);
			}
			else if (item_spinner==3)
			{
				cal.add(Calendar.YEAR, valor);
			}
			// Rebuilding through the formatter drops the time of day, so fecha_sel_rep holds
			// midnight.
			fecha_sel_rep.setTime(formatter.parse(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+(cal.get(Calendar.DAY_OF_MONTH))));			
			edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false, "FECHA"));
		}
		catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "Cals prox rep ", contexto_general); }		
	}
	
	private void RELLENAR_Repetible(String id_repetible)
	{
		Cursor cursor_aux=null;
		try
		{
			// "-1" or a missing row puts the form back to every 1 day, no repetition, group
			// hidden.
			if (id_repetible.equals("-1"))
			{
				edit_repetible_valor.setText("1");
			 	spinner_repetible_periodo.setSelection(0, true);
				groupbox_repetible.setVisibility(View.GONE);
				radio_repetible.setChecked(false);
				radio_no_repetible.setChecked(true);				
			}
			else  
			{
				cursor_aux=bd.REPETICIONES_obtener_especificado(id_repetible);
			
				if (cursor_aux!=null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0)
				{
					edit_repetible_valor.setText(cursor_aux.getString(cursor_aux.getColumnIndex("rep_valor")));
					
					// Loading also sets the p*_rep fields, so the repetition date picker opens at
					// the stored date.
					fecha_sel_rep.setTime(formatter.parse(cursor_aux.getString(cursor_aux.getColumnIndex("rep_proxima_rep"))));										
					pYear_rep=fecha_sel_rep.get(Calendar.YEAR);
					pMonth_rep=fecha_sel_rep.get(Calendar.MONTH) + 1;
					pDay_rep=fecha_sel_rep.get(Calendar.DAY_OF_MONTH);
				
		    		int pos_spinner=cursor_aux.getInt(cursor_aux.getColumnIndex("rep_periodo"));
		    		spinner_repetible_periodo.setSelection(pos_spinner, true);
					edit_repetible_prox_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel_rep, null, false, "FECHA"));		    		
		    		// The cursor is closed as soon as it has been read; the finally block closes
		    		// it only if it is still open, on an exception or the no-row path.
		    		if (!cursor_aux.isClosed()) cursor_aux.close();  
				
					groupbox_repetible.setVisibility(View.VISIBLE);
					radio_no_repetible.setChecked(false);
					radio_repetible.setChecked(true);
				}
				else
				{
					edit_repetible_valor.setText("1");
					spinner_repetible_periodo.setSelection(0, true);
					groupbox_repetible.setVisibility(View.GONE);
					radio_repetible.setChecked(false);
					radio_no_repetible.setChecked(true);	
				}
			}
		}
		catch (Exception e) { Mis_funciones.Registrar_error(TAG, e, "RELLENAR rep ", contexto_general); }		
		finally { if (cursor_aux!=null && !cursor_aux.isClosed()) cursor_aux.close(); }
	}	

	/**
	 * trozo 1 gives type, debtor, amount and category id; any other value gives priority and
	 * notes. Each field ends with ";.;", so the two parts joined make the six-field layout that
	 * onResume splits.
	 */
	private String PLANTILLAS_Crear_plantilla(int trozo)
	{
		try
		{
			String dato="";
			
			if (trozo==1)
			{
				dato=Integer.toString(tipo_deuda)+";.;";
				dato=dato+Edit_deutor.getText().toString()+";.;";
				dato=dato+edit_importe.getText().toString()+";.;";
				cursor_categorias=(Cursor) spinner_categoria.getSelectedItem();					
				dato=dato+cursor_categorias.getString(cursor_categorias.getColumnIndex("_id"))+";.;";
			}
			else
			{
				dato=prioridad+";.;";
				dato=dato+edit_notas.getText().toString()+";.;";
			}
			return dato;
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "PLANTILLAS_Obtener_datos ", contexto_general);
			// An empty string is returned on any exception, for example when no category is
			// selected.
			return "";
		}
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onPostCreate(savedInstanceState);
	        // mDrawerToggle is null below API 11, where no drawer was built.
	        if (mDrawerToggle != null)
	        {
	        	mDrawerToggle.syncState();
	        }
		}
		catch(Exception e) { Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general); }
    }
    	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	boolean resultado=true;
    	if (item.getItemId()==R.id.menu_actionBar_aceptar_aceptar)
    	{
    		// The action bar's accept item runs exactly the same path as tapping the validate
    		// button.
    		boton_validar.performClick();
        	resultado=super.onOptionsItemSelected(item);    		
    	}
    	else if (mDrawerToggle.onOptionsItemSelected(item))
		{
			
		}
		else
		{
			// Handle your other action bar items...
			switch (item.getItemId())
			{
				// The settings item is consumed here and returns true without any action.
				case R.id.action_settings:
					break;
				default:
					resultado= super.onOptionsItemSelected(item);
					break;
			}
		}
        return resultado;
    }    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
	    // Adds the accept item handled in onOptionsItemSelected.
	    inflater.inflate(R.menu.menu_action_bar_aceptar, menu);	    
		return super.onCreateOptionsMenu(menu);
	}
}
