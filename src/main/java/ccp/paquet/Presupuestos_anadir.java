/*
 * Screen that creates or edits one presupuesto record for the account id stored in the
 * "DATOS_COMPTES" preferences: a name, a period type, a maximum amount, an alert flag with a
 * percentage, an optional accumulate start date, and category and account filters. onCreate wires
 * the views and either loads an existing record, when the ID_PRES_EDITAR extra is present, or
 * fills defaults. The filters travel through two SharedPreferences keys: the filter screen writes
 * them, MOSTRAR_FILTROS reads them on every onResume, and onDestroy removes them. Saving builds a
 * String array for DatabaseClass. On edit the row is deleted and inserted again, and its relation
 * rows are rewritten.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Presupuestos_anadir extends Activity
{
	ImageButton boton_filtro_cuentas, boton_filtro_categoria, boton_validar, boton_eliminar;
	ImageView boton_calculadora;
	String TAG = "MoneyMe_pres_anadir";
	CheckBox CheckBox_avisar, CheckBox_acumulado;
	SharedPreferences settings;
	/**
	 * Only one of moneda_antes or moneda_despues gets the symbol, chosen by whether "pos_moneda"
	 * equals "DELANTE". moneda_general always holds the symbol.
	 */
	String id_cuenta, moneda_despues = "", moneda_antes = "", moneda_general = "";
	EditText EditText_nombre, EditText_importe_max, EditText_limit, Edit_fecha_pres_acum;
	TextView TextView_importe_moneda,TextView_filtro_categorias,TextView_filtro_cuentas;
	Spinner spinner_tipo_presupuesto;
	LinearLayout LinearLayout_fila_limite, LinearLayout_fila_acumulado_fecha;
	/**
	 * Amounts are stored with a dot. When this separator is "," the amount text is converted on
	 * save and again on load.
	 */
	String separador_decimal;
	Context contexto_general;
	/**
	 * Null in insert mode until the first save. After each save it holds the id returned by
	 * PRESUPUESTOS_Insercion.
	 */
	String id_presupuesto_editar;
	/**
	 * Filter strings exactly as stored under the preference keys. An empty string means no
	 * selection.
	 */
	String filtro_categorias="",filtro_cuentas="";
	/**
	 * Used both to store the accumulate start date and to parse the pYear-pMonth-pDay text built
	 * in Update_edit_fecha.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	Calendar fecha_sel_pres_acum = Calendar.getInstance();
	/**
	 * True when no ID_PRES_EDITAR extra arrived. It selects insert or delete-then-insert when
	 * saving.
	 */
	boolean insertando = true;
	DatabaseClass bd=null;
	private FrameLayout mDrawerFrame;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * Id of the managed date dialog; onDateSet compares it with dialog_origen.
     */
    static final int DATE_DIALOG_ID = 551;
	 /**
	  * pMonth is kept one-based (1 to 12) and turned back to zero-based only when the
	  * DatePickerDialog is built.
	  */
	 private int pYear,pMonth,pDay,dialog_origen;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Progress marker written into the error log, so a failure in the first block can be
		// located by step.
		double parte=0;
		try
		{
			bd = new DatabaseClass(this);
			// The theme is applied before super.onCreate and setContentView, so the inflated
			// layout uses it.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.presupuestos_anadir);
			
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			id_cuenta = settings.getString("id_cuenta","-1");
			if ( settings.getString("pos_moneda","0").equals("DELANTE"))
				moneda_antes = settings.getString("moneda", "$");
			else
				moneda_despues = settings.getString("moneda", "$");
			moneda_general = settings.getString("moneda", "$");
			// finish() only schedules closing, so the rest of onCreate still runs with the "-1"
			// id.
			if ( id_cuenta.equals("-1") )
				this.finish();
			
			separador_decimal=Mis_funciones.OBTENER_separador_decimal();
			contexto_general=this.getApplicationContext();
			
			boton_filtro_categoria = (ImageButton)findViewById(R.id.Presupuestos_anadir_boton_filtro_categoria);
			boton_filtro_cuentas = (ImageButton)findViewById(R.id.Presupuestos_anadir_filtro_cuentas);
			boton_validar = (ImageButton)findViewById(R.id.Presupostos_anadir_boton_validar);
			TextView_filtro_categorias = (TextView)findViewById(R.id.Presupuestos_anadir_textView_filtros_categoria);
			TextView_filtro_cuentas = (TextView)findViewById(R.id.Presupuestos_anadir_textView_filtros_cuentas);
			TextView_importe_moneda=(TextView)findViewById(R.id.Presupuesto_anadir_importe_moneda);
			spinner_tipo_presupuesto = (Spinner)findViewById(R.id.Presupuesto_anadir_spinner_tipo_presupuesto);
			EditText_nombre=(EditText)findViewById(R.id.Presupuesto_anadir_nombre);
			EditText_importe_max=(EditText)findViewById(R.id.Presupuesto_anadir_importe_max);
			CheckBox_avisar=(CheckBox)findViewById(R.id.Presupuestos_anadir_checkBox_avisar);
			CheckBox_acumulado=(CheckBox)findViewById(R.id.Presupuestos_anadir_checkbox_se_acumula);
			boton_eliminar=(ImageButton)findViewById(R.id.Presupostos_anadir_boton_eliminar);
			EditText_limit=(EditText)findViewById(R.id.Presupuesto_anadir_limite);
			LinearLayout_fila_limite=(LinearLayout)findViewById(R.id.Presupuesto_anadir_tableRow_limite);
			LinearLayout_fila_acumulado_fecha=(LinearLayout)findViewById(R.id.Presupuestos_anadir_fila_fecha_acumulativo);
			boton_calculadora=(ImageView)findViewById(R.id.Presupuestos_anadir_imagen_calculadora);
			Edit_fecha_pres_acum=(EditText)findViewById(R.id.Presupuestos_anadir_edit_fecha_acumulado_empieza);
			
			parte=1;
			Calendar cal = Calendar.getInstance();
			pYear = cal.get(Calendar.YEAR);
			// Calendar months are zero-based; pMonth stores them one-based.
			pMonth = cal.get(Calendar.MONTH) + 1;
			pDay = cal.get(Calendar.DATE);
			// Defaults to not accumulating with the date row hidden; RECOLECTAR_y_mostrar_datos
			// may override this in edit mode.
			CheckBox_acumulado.setChecked(false);
			LinearLayout_fila_acumulado_fecha.setVisibility(View.GONE);
			
			TextView_importe_moneda.setText(moneda_general);
			// Spinner positions 0 to 5 follow this array order. Positions 2 to 5 are stored under
			// different type codes, remapped on save and on load.
			String[] tipos = new String[6];
			tipos[0]=getResources().getString(R.string.Presupuestos_anadir_tipo_semanal);
			tipos[1]=getResources().getString(R.string.Presupuestos_anadir_tipo_mensual);
			tipos[2]=getResources().getString(R.string.Presupuestos_anadir_tipo_bimensual); 
			tipos[3]=getResources().getString(R.string.Presupuestos_anadir_tipo_trimestral);
			tipos[4]=getResources().getString(R.string.Presupuestos_anadir_tipo_anual);
			tipos[5]=getResources().getString(R.string.Presupuestos_anadir_tipo_sin_fin);
			@SuppressWarnings({ "rawtypes", "unchecked" })
			ArrayAdapter spinner_adapter = new ArrayAdapter(this, R.layout.spinner_ingr_gast_layout,R.id.Spinner_ingr_gast_textView, tipos);
			parte=2;
			spinner_tipo_presupuesto.setAdapter(spinner_adapter);
			
			parte=3;
			Bundle bundle = this.getIntent().getExtras();
			// Edit mode needs the record id in the ID_PRES_EDITAR extra. Without it the screen
			// inserts a new record.
			if ( bundle != null && bundle.getString("ID_PRES_EDITAR") != null )
			{
				parte=5;
				insertando=false;
				id_presupuesto_editar= bundle.getString("ID_PRES_EDITAR");
				boton_eliminar.setVisibility(View.VISIBLE);
				// Loads the record and also writes its filters into preferences, which onResume
				// then shows.
				RECOLECTAR_y_mostrar_datos();
			}
			else
			{
				parte=4;
				insertando=true;
				boton_eliminar.setVisibility(View.GONE);
				// New records alert by default at a limit of 100, with the limit row visible to
				// match.
				CheckBox_avisar.setChecked(true);
				LinearLayout_fila_limite.setVisibility(View.VISIBLE);
				EditText_limit.setText("100");
				// Clears any leftover filters and seeds the account filter with the current
				// account. The first commit removes the keys before the second writes the seed.
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("FiltroCat_filtro_presupuesto");
				editor.remove("FiltroCuentas_filtro_presupuesto");
				editor.commit();
				editor.putString("FiltroCuentas_filtro_presupuesto", id_cuenta);
				editor.commit();
				// Position 1 is the second label of the type array.
				spinner_tipo_presupuesto.setSelection(1);
			}
			// Shows today's date in insert mode, or the stored start date loaded into pYear,
			// pMonth and pDay in edit mode.
			Update_edit_fecha("ACUMULA");
			Edit_fecha_pres_acum.setOnKeyListener(null);
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "OnCreate parte="+parte,contexto_general);
		}
		
		// Drawer setup has its own try, so a failure there still lets the listeners below be
		// attached.
		try
		{
			 mDrawerLayout   = (DrawerLayout) findViewById(R.id.Presupuestos_anadir_drawer_layout);
			 mDrawerList     = (ListView)     findViewById(R.id.Presupuestos_anadir_list_slidermenu);
			 mDrawerFrame    = (FrameLayout)  findViewById(R.id.Presupuestos_anadir_frame_container);
			  // On API levels below 11 no toggle is created and mDrawerToggle stays null, so the
			  // drawer list and frame are hidden instead.
			  if ( Build.VERSION.SDK_INT >= 11 )
			  {
				  new Slider_configuration("MENU_CUENTA_NEW", this, mDrawerList, mDrawerLayout,bd,true).Slider_crear();
				  Log.d(TAG,"CREO ACTIONBARDRAWERTOGGLE");
				  mDrawerToggle   = new ActionBarDrawerToggle(this, mDrawerLayout,
	                      R.drawable.ic_drawer,R.string.app_name, R.string.app_name);
				  mDrawerLayout.setDrawerListener(mDrawerToggle);
			  }
			  else
			  {
				  mDrawerList.setVisibility(View.GONE);
				  mDrawerFrame.setVisibility(View.GONE);
			  }
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "Slider create",contexto_general);
		}
		
		// The calculator result comes back through the "CALCULADORA_VALOR" preference, read in
		// onResume. The highlight set here is reset there.
		boton_calculadora.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					boton_calculadora.setBackgroundResource(R.drawable.yellow_suave_button);
					Intent intent = new Intent(contexto_general, Calculadora.class);
					startActivity(intent);
				}
				catch(Exception e)
				{
					Mis_funciones.Registrar_error(TAG, e, "boton_calculadora", contexto_general);
				}
			}
		});
		
		boton_filtro_categoria.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// The filter screen returns its selection through the
					// "FiltroCat_filtro_presupuesto" key, which MOSTRAR_FILTROS reads on the next
					// onResume.
					Intent intent = new Intent(v.getContext(),Filtro_cat_y_cuentas.class);
					intent.putExtra("ORIGEN","Presupuestos_anadir");
					intent.putExtra("TIPO", "categorias");
					startActivity(intent);
				}
				catch (Exception e)
				{
					Mis_funciones.Registrar_error(TAG, e, "Click filtro categoria ",contexto_general);
				}
			}
		});
		
		boton_filtro_cuentas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Same flow as the category filter, with TIPO "cuentas" and the
					// "FiltroCuentas_filtro_presupuesto" key.
					Intent intent = new Intent(v.getContext(),Filtro_cat_y_cuentas.class);
					intent.putExtra("ORIGEN","Presupuestos_anadir");
					intent.putExtra("TIPO", "cuentas");
					startActivity(intent);
				}
				catch (Exception e)
				{
					Mis_funciones.Registrar_error(TAG, e, "Click filtro cuentas ",contexto_general);
				}
			}
		});
		
		CheckBox_acumulado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
			{
				// Ignored until the first onResume, so setChecked calls made during onCreate do
				// not change the row. RECOLECTAR_y_mostrar_datos sets the row itself.
				if ( primera_vez==false )
				{
					LinearLayout_fila_acumulado_fecha.setVisibility(View.GONE);
					if ( isChecked == true )
					{
						LinearLayout_fila_acumulado_fecha.setVisibility(View.VISIBLE);
					}
					else
					{
						LinearLayout_fila_acumulado_fecha.setVisibility(View.GONE);
					}
				}
			}
		});
		
		boton_validar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Both buttons are disabled to block a double save. They are enabled again on
					// a validation failure or an exception; on success the activity finishes.
					boton_validar.setClickable(false);
					boton_validar.setEnabled(false);
					boton_eliminar.setClickable(false);
					boton_eliminar.setEnabled(false);

					// Slots used: 0 name, 1 type code, 2 maximum, 3 alert flag, 4 category filter,
					// 5 account filter, 6 alert percentage, 7 accumulate flag, 8 start date, and
					// 19 the old id on edit. The other slots stay null.
					String[] datos = new String[20];
					datos[0] = EditText_nombre.getText().toString();
					datos[1] = Integer.toString(spinner_tipo_presupuesto.getSelectedItemPosition());
					// Maps spinner position to stored type code, the inverse of the mapping in
					// RECOLECTAR_y_mostrar_datos. For example, position 4 is stored as "2" and
					// position 2 as "4"; positions 0 and 1 stay as they are.
					if ( datos[1].equals("2") ) datos[1]="4"; else if ( datos[1].equals("3") ) datos[1]="5"; else if ( datos[1].equals("4") ) datos[1]="2"; else if ( datos[1].equals("5") ) datos[1]="3";
					datos[2] = EditText_importe_max.getText().toString();
					// For example, "12,50" becomes "12.50".
					if ( separador_decimal.equals(",") ) datos[2]=datos[2].replace(",", ".");
					if ( CheckBox_avisar.isChecked()==true ) datos[3]="1"; else datos[3]="0";
					datos[4] = filtro_categorias;
					datos[5] = filtro_cuentas;
					datos[6] = EditText_limit.getText().toString();
					if ( CheckBox_acumulado.isChecked()==true )
					{
						datos[7]="1";
						datos[8] = formatter.format(fecha_sel_pres_acum.getTime());
					}
					else
					{
						datos[7]="0";
						datos[8]="";
					}
					// Only slots 0 to 3 are checked. Slots 1 and 3 are always filled above, so in
					// effect the name and the amount are required.
					if ( COMPROBAR_Datos_insercion(datos) )
					{
						if ( insertando==true )
						{
							id_presupuesto_editar=bd.PRESUPUESTOS_Insercion(id_cuenta,datos);
						}
						else
						{
							// The edit is a replacement: the old row is deleted, then inserted
							// again with the previous id passed in slot 19. The id returned by the
							// insertion is used from here on.
							bd.PRESUPUESTOS_Eliminar(id_presupuesto_editar,id_cuenta);
							datos[19]=id_presupuesto_editar;
							id_presupuesto_editar=bd.PRESUPUESTOS_Insercion(id_cuenta,datos);
						}
						// Relations are cleared and written again for the returned id. An empty
						// category filter is stored as "-1", which RECOLECTAR_y_mostrar_datos
						// turns back into "".
						bd.REL_PRESUPUESTOS_RELACION_Eliminar("CUENTAS", id_presupuesto_editar, id_cuenta);
						bd.REL_PRESUPUESTOS_RELACION_Eliminar("CATEGORIAS", id_presupuesto_editar, id_cuenta);
						bd.REL_PRESUPUESTOS_RELACION_Insertar("CUENTAS", id_presupuesto_editar, filtro_cuentas, id_cuenta);
						if ( filtro_categorias.equals("") ) filtro_categorias="-1";
						Log.d(TAG,"FILTRO CATEGORIAS="+filtro_categorias);
						bd.REL_PRESUPUESTOS_RELACION_Insertar("CATEGORIAS", id_presupuesto_editar, filtro_categorias, id_cuenta);
						// Signals the change and refreshes the widgets before going back to
						// Presupuestos_admin and closing this screen.
						Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
						Mis_funciones.ACTUALIZAR_Widgets(v.getContext(),"PRESUPUESTOS");
						Intent intent = new Intent(v.getContext(),Presupuestos_admin.class);
						startActivity( intent );
						finish();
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
					Mis_funciones.Registrar_error(TAG, e, "Click validar ",contexto_general);
					boton_validar.setClickable(true);
					boton_validar.setEnabled(true);
					boton_eliminar.setClickable(true);
					boton_eliminar.setEnabled(true);
				}
			}
		});
		
		// Only visible in edit mode, so id_presupuesto_editar is set here. The delete runs only
		// after the user confirms in the dialog.
		boton_eliminar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo);
					builder.setPositiveButton(R.string.GENERAL_SI,  new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								// Relation rows are removed before the presupuesto row itself.
								bd.REL_PRESUPUESTOS_RELACION_Eliminar("CUENTAS", id_presupuesto_editar, id_cuenta);
								bd.REL_PRESUPUESTOS_RELACION_Eliminar("CATEGORIAS", id_presupuesto_editar, id_cuenta);
								bd.PRESUPUESTOS_Eliminar(id_presupuesto_editar, id_cuenta);
								Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
								Mis_funciones.ACTUALIZAR_Widgets(contexto_general,"PRESUPUESTOS");
								Intent intent = new Intent(getApplicationContext(),Presupuestos_admin.class);
								startActivity( intent );
								finish();
							}
							catch(Exception e)
							{
								Mis_funciones.Registrar_error(TAG, e, "Boton eliminar click 2 ",contexto_general);
							}
						}
					});
					// A null listener makes "No" just dismiss the dialog.
					builder.setNegativeButton(R.string.GENERAL_NO, null);
					AlertDialog alert = builder.create();
					alert.show();
				}
				catch(Exception e)
				{
					Mis_funciones.Registrar_error(TAG, e, "Boton eliminar click ",contexto_general);
				}
			}
		});
		
		// Unlike the accumulate checkbox, this listener has no primera_vez guard. It keeps the
		// limit row in step with the checkbox at all times.
		CheckBox_avisar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
			{
				if ( isChecked == true )
				{
					LinearLayout_fila_limite.setVisibility(View.VISIBLE);
				}
				else
				{
					LinearLayout_fila_limite.setVisibility(View.GONE);
				}
			}
		});
		
		Edit_fecha_pres_acum.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				// Uses a managed dialog handled by onCreateDialog. Returning false leaves the
				// touch to the field's normal handling.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});

	}//del oncreate
	
	protected void onResume()
	{
		try
		{
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// The refresh below runs only when this check returns true.
			if ( Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this) == true )
			{
				Variables_globales.fecha_activo=Calendar.getInstance();
				// Runs on every resume, so a selection made on the filter screen shows here and is
				// also copied into the fields used when saving.
				MOSTRAR_FILTROS();
				boton_calculadora.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				// Skipped on the first resume. Afterwards a calculator value replaces the amount
				// once, and the key is then removed so it is not applied again.
				if ( primera_vez==false )
				{
					// si recogemos el valor de la calculadora...
					String calculadora_valor = settings.getString("CALCULADORA_VALOR", "");
					if ( calculadora_valor.equals("")==false )
					{
						EditText_importe_max.setText(calculadora_valor);
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("CALCULADORA_VALOR");
					editor.commit();
				}
			}
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "OnResume",contexto_general);
		}
		// Set after the first resume even if it threw, which turns on the calculator read and the
		// accumulate listener.
		primera_vez=false;
	}
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing the filter keys makes the next opening of this screen start without stale
		// filters.
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("FiltroCat_filtro_presupuesto");
		editor.remove("FiltroCuentas_filtro_presupuesto");
		editor.commit();
		if ( bd!=null) bd.close();
	}
	/**
	 * Reads both filter keys into the fields used on save and shows them as names. An empty
	 * category filter shows the "all" label; an empty account filter shows the "need one" label.
	 */
	void MOSTRAR_FILTROS()
	{
		try
		{
			filtro_categorias=settings.getString("FiltroCat_filtro_presupuesto", "");
			if ( filtro_categorias==null ||  filtro_categorias.equals("") )
				TextView_filtro_categorias.setText(getResources().getString(R.string.Presupuestos_anadir_filtro_cat_todas));
			else
				TextView_filtro_categorias.setText(Mis_funciones.CONVERTIR_Cadena_en_nombres("CATEGORIAS", filtro_categorias,bd,contexto_general));
			
			filtro_cuentas=settings.getString("FiltroCuentas_filtro_presupuesto", "");
			if ( filtro_cuentas==null || filtro_cuentas.equals("") )
				TextView_filtro_cuentas.setText(getResources().getString(R.string.Presupuestos_anadir_filtro_cuentas_necesitas_una));
			else
				TextView_filtro_cuentas.setText(Mis_funciones.CONVERTIR_Cadena_en_nombres("CUENTAS", filtro_cuentas,bd,contexto_general));
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "Mostrar filtros ",contexto_general);
		}
	}
	/**
	 * Returns false at the first null or empty value in slots 0 to 3, or when an exception occurs.
	 * The amount is not checked to be numeric.
	 */
	private boolean COMPROBAR_Datos_insercion(String[] datos)
	{
		boolean correcto=true;
		try
		{
			if ( datos[0] == null || datos[0].equals("") )
				correcto = false;
			else if ( datos[1] == null || datos[1].equals("") )
				correcto = false;
			else if ( datos[2] == null || datos[2].equals("") )
				correcto = false;
			else if ( datos[3] == null || datos[3].equals("") )
				correcto = false;
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "Comprobar_dat_ins_mod ",contexto_general);
			correcto=false;
		}
		return correcto;
	}
	/**
	 * Loads the row for id_presupuesto_editar into the views and copies its relation strings into
	 * the filter preference keys. Nothing changes if no row is found.
	 */
	private void RECOLECTAR_y_mostrar_datos()
	{
		try
		{
			Cursor cur = bd.PRESUPUESTOS_obtener_especificado(id_presupuesto_editar);
			if ( cur != null && cur.moveToFirst() && cur.getCount()>0 )
			{
				 EditText_nombre.setText(cur.getString(cur.getColumnIndex("pres_nombre")));
				 int tipo_presupuesto = cur.getInt(cur.getColumnIndex("pres_tipo"));
				 // Reverse of the save mapping: for example, stored type 2 selects position 4 and
				 // stored type 5 selects position 3. Codes 0 and 1 map directly.
				 if ( tipo_presupuesto==4 ) spinner_tipo_presupuesto.setSelection(2);
				 else if ( tipo_presupuesto==5 ) spinner_tipo_presupuesto.setSelection(3);
				 else if ( tipo_presupuesto==2 ) spinner_tipo_presupuesto.setSelection(4);
				 else if ( tipo_presupuesto==3 ) spinner_tipo_presupuesto.setSelection(5);
				 else spinner_tipo_presupuesto.setSelection(tipo_presupuesto);
				 EditText_importe_max.setText(cur.getString(cur.getColumnIndex("pres_maximo")));
				 // For example, a stored "12.5" is shown as "12,5".
				 if ( separador_decimal.equals(",") )
					 EditText_importe_max.setText(EditText_importe_max.getText().toString().replace(".",","));
				 if (cur.getInt(cur.getColumnIndex("pres_avisar")) == 1 )
				 {
					 CheckBox_avisar.setChecked(true);
					 LinearLayout_fila_limite.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 CheckBox_avisar.setChecked(false);
					 LinearLayout_fila_limite.setVisibility(View.GONE);
				 }
				 EditText_limit.setText(cur.getString(cur.getColumnIndex("pres_avisar_porcentaje")));
				 // The checkbox is ticked only when the flag is "1" and a start date is stored.
				 // The date also goes into pYear, pMonth and pDay for the field and the picker.
				 if ( cur.getString(cur.getColumnIndex("pres_se_acumula")).equals("1") )
				 {
					 String fecha_acum_start=cur.getString(cur.getColumnIndex("pres_fecha_ini_acumula"));
					 if ( fecha_acum_start.equals("") == false )
					 {
						 fecha_sel_pres_acum.setTime(formatter.parse(fecha_acum_start));
						 pYear = fecha_sel_pres_acum.get(Calendar.YEAR);
					     pMonth = fecha_sel_pres_acum.get(Calendar.MONTH) + 1;
						 pDay = fecha_sel_pres_acum.get(Calendar.DATE);
						 CheckBox_acumulado.setChecked(true);
						 LinearLayout_fila_acumulado_fecha.setVisibility(View.VISIBLE);
					 }
					 else
					 {
						 CheckBox_acumulado.setChecked(false);
						 LinearLayout_fila_acumulado_fecha.setVisibility(View.GONE);
					 }
				 }
				 else 
					 LinearLayout_fila_acumulado_fecha.setVisibility(View.GONE);
				 
				 SharedPreferences.Editor editor = settings.edit();
				 // Cuanta relacionada:
				 filtro_cuentas=bd.REL_PRESUPUESTOS_Obtener_cadena_relaciones("CUENTA", id_presupuesto_editar);
				 editor.putString("FiltroCuentas_filtro_presupuesto",filtro_cuentas);
				 // categoria relacionada:
				 filtro_categorias=bd.REL_PRESUPUESTOS_Obtener_cadena_relaciones("CATEGORIAS", id_presupuesto_editar);
				 // "-1" is the stored form of no category filter; here it becomes "" so the "all"
				 // label is shown.
				 if ( filtro_categorias.equals("-1")) filtro_categorias="";
				 editor.putString("FiltroCat_filtro_presupuesto",filtro_categorias);
				 editor.commit();
			}
			if ( cur!=null ) cur.close();
		}
		catch(Exception e)
		{
			Mis_funciones.Registrar_error(TAG, e, "Recolectar y mostrar ",contexto_general);
		}
	}
	boolean primera_vez = true; // hasta el primer onResume no actua el listener del checkbox acumulado ni se lee la calculadora.
	// ====================================================================================
	 //                          TRACTAMIENTO DEL DATEPICKER
	 // ====================================================================================
	 private void Update_edit_fecha(String tipo)
	    {
	    	try
			{
	    		if ( tipo.equals("ACUMULA") )
	    		{
	    			fecha_sel_pres_acum.setTime(formatter.parse(pYear+"-"+pMonth+"-"+pDay));
	    			Edit_fecha_pres_acum.setText(
	    				Mis_funciones.Formato_fecha_visual(fecha_sel_pres_acum, null, false,"FECHA"));
	    		}
			}
			catch(Exception e)
			{
				Mis_funciones.Registrar_error(TAG, e, "Update_edit_fecha ", contexto_general);
			}
	    }
	 
	 private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) 
	        {
	        	// Acts only for the accumulate dialog. monthOfYear is zero-based and is stored
	        	// one-based.
	        	if ( dialog_origen == DATE_DIALOG_ID )
	        	{
		            pYear = year;
		            pMonth = monthOfYear + 1;
		            pDay = dayOfMonth;
		            Update_edit_fecha("ACUMULA");
	        	}
	        }
	    };
	 @Override
	    protected Dialog onCreateDialog(int id) 
	    {
		// Records which dialog was built so onDateSet can check it. Any other id returns null.
		dialog_origen=id;
	        switch (id) 
	        {
	        case DATE_DIALOG_ID:
	            // pMonth - 1 turns the stored one-based month back into the zero-based value
	            // DatePickerDialog expects.
	            return new DatePickerDialog(this, pDateSetListener, pYear, pMonth - 1, pDay);
	        }
	        return null;
	    }
	 
	 @Override
  	protected void onPostCreate(Bundle savedInstanceState)
  	{
  		try
  		{
	  		super.onPostCreate(savedInstanceState);
	  		// Syncs the drawer indicator after state restore. mDrawerToggle is null below API 11.
	  		if ( mDrawerToggle != null ) mDrawerToggle.syncState();
  		}
  		catch(Exception e)
  		{
  			Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
  		}
  	}
     @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	 	 // The accept item goes through the same click path as boton_validar, including validation
	 	 // and button disabling.
	 	 if ( item.getItemId()==R.id.menu_actionBar_aceptar_aceptar )
	 	 {
	 		boton_validar.performClick();
	 		 return super.onOptionsItemSelected(item); 
	 	 }
	 	 else
	 	 {
	 		// Otherwise the drawer toggle handles the item first. action_settings is consumed with
	 		// no action.
	 		if ( mDrawerToggle.onOptionsItemSelected(item) ) return true;
	 		else
	 		{
		        // Handle your other action bar items...
		    	switch (item.getItemId()) 
		    	{
	        		case R.id.action_settings:
	        			return true;
	        		default:
	        			return super.onOptionsItemSelected(item);
		    	}
	 		}
	 	 }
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
