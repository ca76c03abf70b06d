/*
 * An Android screen that lets the user pick either one date or a start and end date, filled in
 * from the place that matches the ORIGEN extra. onCreate reads the ORIGEN and TIPO_INTERFICIE
 * extras and the stored account id, loads the saved dates into the pickers, and wires the accept
 * and templates buttons. On accept, the picker values are formatted as yyyy-MM-dd and written back
 * under the same keys or static fields they were read from. Some origins also record the interval
 * through the database and start their screen again, then the activity finishes. The templates
 * dialog fills both pickers with preset ranges counted from today, and the action bar's accept
 * item reuses the accept button's handler.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class fecha_ini_fin_picker extends Activity {
	/**
	 * Parses the stored yyyy-MM-dd strings. Locale.US keeps the digits ASCII whatever the device
	 * locale is. The accept handler builds the same pattern by hand instead of using this
	 * formatter.
	 */
	SimpleDateFormat formatter= new SimpleDateFormat ("yyyy-MM-dd",Locale.US);
    TextView TextView_encabezado_fecha_ini,TextView_encabezado_fecha_fin;
    ImageButton boton_aceptar;
    DatePicker  picker_ini,picker_fin;
	/**
	 * origen selects which preference keys or static fields are read and written. A
	 * tipo_interficie of UNA_FECHA switches the screen to single-date mode.
	 */
	String origen,id_cuenta,fecha_ini,fecha_fin,tipo_interficie;
	SharedPreferences.Editor editor;
	SharedPreferences settings;
	Calendar date_ini,date_fin;
	Button button_plantillas;
	
	 DatabaseClass bd = null;
	 Context contexto_general;
	  
	 private  String TAG="MoneyMe_fecha_picker";
	 
	 /**
	  * listItems holds the localized labels shown in the templates dialog, and listInterno holds
	  * the internal code at the same index. The dialog turns a tapped position into a code through
	  * listInterno, so entries must always be added to both lists together and in the same order.
	  */
	 List<String> listItems,listInterno;
	    
	
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        
    	try{
    	      	
        	// Created before the layout is set, because the next call takes it. Any exception in
        	// the rest of onCreate is caught and logged by the outer handler instead of crashing.
        	bd = new DatabaseClass(this);
        	Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
        	
	        super.onCreate(savedInstanceState);
					
			setContentView(R.layout.fecha_ini_fin_picker);
	        
	        contexto_general = getApplicationContext();
			
	        Bundle extras = getIntent().getExtras();
			// finish() only schedules the activity to close; it does not return from onCreate, so
			// the code below still runs.
			if (extras == null || extras.getString("ORIGEN")==null) {
				finish();
			}
			
			origen = extras.getString("ORIGEN");
			tipo_interficie = extras.getString("TIPO_INTERFICIE");
			
			// Mode 0 is MODE_PRIVATE. The editor is obtained once here and reused by the accept
			// handler for every origin.
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			editor = settings.edit();
		
			// "-1" is the default when no account id is stored, and in that case the screen
			// closes.
			id_cuenta=settings.getString("id_cuenta", "-1");
			if (id_cuenta.equals("-1")==true) {finish();}
			
			boton_aceptar = (ImageButton) findViewById(R.id.fecha_ini_fin_button_establecer);
			
			picker_ini = (DatePicker) findViewById(R.id.fecha_ini_fin_picker_ini);
			picker_fin = (DatePicker) findViewById(R.id.fecha_ini_fin_picker_fin);
			button_plantillas = (Button) findViewById(R.id.fecha_ini_fin_button_plantillas);
			TextView_encabezado_fecha_fin=(TextView) findViewById(R.id.fecha_ini_fin_picker_fin_textView); 
			TextView_encabezado_fecha_ini=(TextView) findViewById(R.id.fecha_ini_fin_picker_ini_textView);
			
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_encabezado_fecha_ini);
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_encabezado_fecha_fin);
			
			picker_ini.setClickable(true);
			picker_fin.setClickable(true);
			
			////PREPARO LAS PLANTILLAS
			listItems=new ArrayList<String>();
			listInterno = new ArrayList <String>();
			
			// Ten presets, each label paired with the code that the dialog compares against.
			listItems.add(getResources().getString(R.string.DatePicker_spinner_todo_hoy));listInterno.add("HOY");
			listItems.add(getResources().getString(R.string.DatePicker_spinner_todo_semana_actual));listInterno.add("SEMANA ACTUAL");
			listItems.add(getResources().getString(R.string.DatePicker_spinner_todo_semana_pasada));listInterno.add("SEMANA PASADA");
			listItems.add(getResources().getString(R.string.DatePicker_spinner_todo_mes_actual));listInterno.add("MES_ACTUAL");
			listItems.add(getApplicationContext().getResources().getString(R.string.DatePicker_spinner_todo_mes_pasado));listInterno.add("MES_PASADO");
			listItems.add(getApplicationContext().getResources().getString(R.string.DatePicker_spinner_todo_2_meses));listInterno.add("2 MESES ANTERIORES");
			listItems.add(getApplicationContext().getResources().getString(R.string.DatePicker_spinner_todo_3_meses));listInterno.add("3 MESES ANTERIORES");
			listItems.add(getApplicationContext().getResources().getString(R.string.DatePicker_spinner_todo_6_meses));listInterno.add("6 MESES ANTERIORES");
			listItems.add(getApplicationContext().getResources().getString(R.string.DatePicker_spinner_todo_ano_actual));listInterno.add("ANO ACTUAL");
			listItems.add(getApplicationContext().getResources().getString(R.string.DatePicker_spinner_todo_ano_pasado));listInterno.add("ANO PASADO");
			
			
			// Range origins read a pair of preference keys and fall back to today's date for each
			// missing key. The three Moviments_anadir origins read only a static field, so
			// fecha_fin stays null. With any other origin fecha_ini stays null, the parse below
			// throws, the error is logged, and the picker keeps its layout default.
			if(origen.equals("Moviments_admin")==true) {
				fecha_ini  = settings.getString("fecha_ini_intr_movs",formatter.format(Calendar.getInstance().getTime()));
				fecha_fin  = settings.getString("fecha_fin_intr_movs",formatter.format(Calendar.getInstance().getTime()));
			}else if(origen.equals("Estadisticas_menu")==true) {
				fecha_ini  = settings.getString("fecha_ini_estadisticas",formatter.format(Calendar.getInstance().getTime()));
				fecha_fin  = settings.getString("fecha_fin_estadisticas",formatter.format(Calendar.getInstance().getTime()));
			}else if(origen.equals("Objetivos_anadir")==true) {
				fecha_ini  = settings.getString("fecha_ini_objetivos",formatter.format(Calendar.getInstance().getTime()));
				fecha_fin  = settings.getString("fecha_fin_objetivos",formatter.format(Calendar.getInstance().getTime()));
			}	else if(origen.equals("Busqueda")==true) {
				fecha_ini  = settings.getString("fecha_ini_busqueda",formatter.format(Calendar.getInstance().getTime()));
				fecha_fin  = settings.getString("fecha_fin_busqueda",formatter.format(Calendar.getInstance().getTime()));
			}	else if(origen.equals("Exportar_csv")==true) {
				fecha_ini  = settings.getString("fecha_ini_csv",formatter.format(Calendar.getInstance().getTime()));
				fecha_fin  = settings.getString("fecha_fin_csv",formatter.format(Calendar.getInstance().getTime()));
			}else if(origen.equals("Moviments_anadir_fecha_mov")==true) {
				fecha_ini  = Variables_globales.mov_anadir_fecha_mov;
			}else if(origen.equals("Moviments_anadir_fecha_mov_rep")==true) {
				fecha_ini  = Variables_globales.mov_anadir_fecha_mov_rep;
			}else if(origen.equals("Moviments_anadir_fecha_mov_rep_final")==true) {
				fecha_ini  = Variables_globales.mov_anadir_fecha_mov_rep_final;
			}
			
			// Single-date mode hides the end picker, its header and the templates button, and
			// retitles the start header. Any other value shows both pickers as spinners.
			if(tipo_interficie.equals("UNA_FECHA")==true) {
				Log.d(TAG,"LA VERSIÓN ES "+Build.VERSION.SDK_INT);
				// On API 21 and above the single date uses the calendar view; older versions show
				// spinners instead.
				if(Build.VERSION.SDK_INT>=21) {
					picker_ini.setCalendarViewShown(true);
					picker_ini.setSpinnersShown(false);
				}else{
					picker_ini.setSpinnersShown(true);
					picker_ini.setCalendarViewShown(false);
				}
				picker_fin.setVisibility(View.GONE);
				button_plantillas.setVisibility(View.GONE);
				TextView_encabezado_fecha_fin.setVisibility(View.GONE);
				TextView_encabezado_fecha_ini.setText(R.string.Lista_compras_lista_anadir_especificar_fecha);
				
			}else{
				picker_ini.setSpinnersShown(true);
				picker_ini.setCalendarViewShown(false);
				picker_fin.setVisibility(View.VISIBLE);
				button_plantillas.setVisibility(View.VISIBLE);
				TextView_encabezado_fecha_fin.setVisibility(View.VISIBLE);
				TextView_encabezado_fecha_ini.setText(R.string.GENERAL_Fecha_inicial);
			}
			
			
			// Progress marker included in the log if parsing or updating fails. For example, a bad
			// fecha_fin string throws after parte was set to 23, so the log reads parte=23.0
			// because the variable is a double.
			double parte=20;
			try {
				date_ini = Calendar.getInstance();
				date_ini.setTime(formatter.parse(fecha_ini));
				parte=21;
				// Calendar.MONTH is zero-based, which is what DatePicker.updateDate expects, so it
				// is passed unchanged. Calendar.DATE is the day of the month.
				picker_ini.updateDate(date_ini.get(Calendar.YEAR),date_ini.get(Calendar.MONTH),date_ini.get(Calendar.DATE));
				parte=22;
				// The end date is loaded only in range mode. In single-date mode fecha_fin can be
				// null, and parsing it would throw.
				if(picker_fin.getVisibility()==View.VISIBLE) {
					parte=23;
					date_fin = Calendar.getInstance();
					date_fin.setTime(formatter.parse(fecha_fin));
					parte=24;
					picker_fin.updateDate(date_fin.get(Calendar.YEAR),date_fin.get(Calendar.MONTH),date_fin.get(Calendar.DATE));
				}
				
			} catch (Exception e) {
				Log.e(TAG,"Conversor fechas parte="+parte+ " "+e.toString());
			}
		
		

			  boton_aceptar.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	
				    	// DatePicker months are zero-based, so 1 is added. Month and day are then
				    	// zero-padded so the result matches yyyy-MM-dd: month index 2 becomes "03"
				    	// and day 5 becomes "05".
				    	String mes_ini = Integer.toString( picker_ini.getMonth()+1);
						if(mes_ini.length()==1) {mes_ini="0"+mes_ini;}
				    	// The end picker is read even in single-date mode, but only the range
				    	// branches use these values.
				    	String mes_fin = Integer.toString( picker_fin.getMonth()+1);
						if(mes_fin.length()==1) {mes_fin="0"+mes_fin;}
						
						
						String dia_ini = Integer.toString( picker_ini.getDayOfMonth());
						if(dia_ini.length()==1) {dia_ini="0"+dia_ini;}
						String dia_fin = Integer.toString( picker_fin.getDayOfMonth());
						if(dia_fin.length()==1) {dia_fin="0"+dia_fin;}
						
				    	
				    	// Range origins commit both keys synchronously, so the screen started next
				    	// reads the new values.
				    	if(origen.equals("Moviments_admin")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		String fecha_fin=picker_fin.getYear()+"-"+mes_fin+"-"+dia_fin;
				    		editor.putString("fecha_ini_intr_movs", fecha_ini);
							editor.putString("fecha_fin_intr_movs", fecha_fin);
							editor.commit();
					    	// Only slots 0, 1, 3 and 6 are filled, with a tag, the start date, the
					    	// end date and the account id. The other slots stay null.
					    	String[] datos = new String[20];
					    	datos[0]="INTERVALO_AUTO_GASTR_INGR";
					    	datos[1]=fecha_ini;
					    	datos[3]=fecha_fin;
					    	datos[6]=id_cuenta;
					    	bd.OPCIONS_Insercion(datos,true,v.getContext());		
				    		
					    	// Starts the caller's screen as a new activity instead of returning a
					    	// result. The finish() after the branches then closes this picker.
					    	Intent actividad_moviments_admin = new Intent(v.getContext(),Moviments_admin.class);
					    	startActivity(actividad_moviments_admin);
				    	}else if(origen.equals("Estadisticas_menu")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		String fecha_fin=picker_fin.getYear()+"-"+mes_fin+"-"+dia_fin;
					    	editor.putString("fecha_ini_estadisticas", fecha_ini);
							editor.putString("fecha_fin_estadisticas", fecha_fin);
							editor.commit();
							
					    	String[] datos = new String[20];
					    	datos[0]="INTERVALO_AUTO_ESTADISTICAS";
					    	datos[1]=fecha_ini;
					    	datos[3]=fecha_fin;
					    	datos[6]=id_cuenta;
					    	bd.OPCIONS_Insercion(datos,true,v.getContext());		
					    	
				    		Intent actividad_estadistics = new Intent(v.getContext(),Estadisticas_menu.class);
					    	startActivity(actividad_estadistics);
				    	}else if(origen.equals("Objetivos_anadir")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		String fecha_fin=picker_fin.getYear()+"-"+mes_fin+"-"+dia_fin;
				    		editor.putString("fecha_ini_objetivos", fecha_ini);
							editor.putString("fecha_fin_objetivos", fecha_fin);
							editor.commit();
				    	}else if(origen.equals("Busqueda")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		String fecha_fin=picker_fin.getYear()+"-"+mes_fin+"-"+dia_fin;
				    		editor.putString("fecha_ini_busqueda", fecha_ini);
							editor.putString("fecha_fin_busqueda", fecha_fin);
							editor.commit();
							
							Intent actividad_moviments_buscar = new Intent(v.getContext(),Buscar_moviments.class);
							startActivity(actividad_moviments_buscar);
							
				    	}else if(origen.equals("Exportar_csv")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		String fecha_fin=picker_fin.getYear()+"-"+mes_fin+"-"+dia_fin;
				    		editor.putString("fecha_ini_csv", fecha_ini);
							editor.putString("fecha_fin_csv", fecha_fin);
							editor.commit();
							
					    	String[] datos = new String[20];
					    	datos[0]="INTERVALO_AUTO_CSV";
					    	datos[1]=fecha_ini;
					    	datos[3]=fecha_fin;
					    	datos[6]=id_cuenta;
					    	bd.OPCIONS_Insercion(datos,true,v.getContext());		
					    	
				    		Intent actividad_exportar = new Intent(v.getContext(),Exportar_csv.class);
					    	startActivity(actividad_exportar);
				    	
				    	}else if(origen.equals("Moviments_anadir_fecha_mov")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		Variables_globales.mov_anadir_fecha_mov=fecha_ini;
				    		Log.d(TAG, "PONGO FECHA MOV="+fecha_ini);
				    	}else if(origen.equals("Moviments_anadir_fecha_mov_rep")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		Variables_globales.mov_anadir_fecha_mov_rep=fecha_ini;
				    		Log.d(TAG, "PONGO FECHA REP="+fecha_ini);
				    	}else if(origen.equals("Moviments_anadir_fecha_mov_rep_final")==true) {
				    		String fecha_ini=picker_ini.getYear()+"-"+mes_ini+"-"+dia_ini;
				    		Variables_globales.mov_anadir_fecha_mov_rep_final=fecha_ini;
				    		Log.d(TAG, "PONGO FECHA REP FINAL="+fecha_ini);
				    	}
						// Runs for every origin. An unrecognized origin stores nothing and the
						// screen simply closes.
						finish();
				    }
				});
			  
			  
			  // The templates button is visible only in range mode.
			  button_plantillas.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	MOSTRAR_plantillas_disponibles(v.getContext());
				    }
				   });
			
    	  }catch(Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "OnCreate ",contexto_general);
    	}
   
    	
        
        
    }

    
    

	@Override
    protected void  onResume() {
        try{
           // The superclass call comes first; any failure in this method is logged rather than
           // thrown.
           super.onResume();
          
           //COMPROBAR SI LA PANTALLA ES VIEJA
   		   Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
   		
    	   // When the check returns true, the current time is stamped into the shared fecha_activo
    	   // field.
    	   if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)==true) {
				 Variables_globales.fecha_activo =Calendar.getInstance();
    	   }
    	
    	}catch(Exception e) {
    		Mis_funciones.Registrar_error(TAG, e,"OnResume",contexto_general);
    	}
    }
	
	@Override
    protected void  onDestroy() {
        super.onDestroy(); 
        // The database helper is created at the very start of onCreate, so it can be null only if
        // that constructor failed.
        if(bd!=null) {		
	    	bd.close();
	    } 
    }
		 
	/**
	 * Shows the template labels as a list dialog. A tap computes start and end Calendars from the
	 * current moment and pushes them into both pickers. Nothing is saved until accept is pressed.
	 */
	private void MOSTRAR_plantillas_disponibles(final Context context){	
		try{
			CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getText(R.string.DatePicker_plantillas_disponibles));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			       // The tapped position is mapped to its internal code through the parallel list.
			       String seleccionado=listInterno.get(item);
			       
			       Calendar fecha_ini = Calendar.getInstance();
			       Calendar fecha_fin = Calendar.getInstance();
			       
			       
			       // Both Calendars stay at today.
			       if(seleccionado.equals("HOY")==true) {/*no hago nada*/}
			       else if(seleccionado.equals("SEMANA ACTUAL")==true) {
			    	   // The last seven days, excluding today: the start is 7 days back and the
			    	   // end is yesterday. Calendar is lenient by default, so a negative day
			    	   // normalizes into the previous month. For example, on the 3rd the field
			    	   // becomes -4, which resolves to seven days earlier.
			    	   int dia_semana =7;
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,fecha_ini.get(Calendar.DAY_OF_MONTH)-dia_semana);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.get(Calendar.DAY_OF_MONTH)-1);
			       }
			       else if(seleccionado.equals("SEMANA PASADA")==true) {
			    	   // A seven-day window from 14 days back to 8 days back.
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,fecha_ini.get(Calendar.DAY_OF_MONTH)-14);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.get(Calendar.DAY_OF_MONTH)-8);
			       }
			       else if(seleccionado.equals("MES_ACTUAL")==true) {
			    	   // getActualMaximum gives the length of the current month, between 28 and
			    	   // 31.
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			       else if(seleccionado.equals("MES_PASADO")==true) {
			    	   // The month is shifted before the days are set, so getActualMaximum
			    	   // measures the previous month. add() first clamps the day, turning the 31st
			    	   // into the 30th of a 30-day month, but both days are overwritten right
			    	   // after.
			    	   fecha_ini.add(Calendar.MONTH, -1);
			    	   fecha_fin.add(Calendar.MONTH, -1);
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			       
			       else if(seleccionado.equals("2 MESES ANTERIORES")==true) {
			    	   // Runs from the first day of the month two months back to the last day of
			    	   // the current month, so the range covers three calendar months including
			    	   // the current one.
			    	   fecha_ini.add(Calendar.MONTH, -2);
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			       else if(seleccionado.equals("3 MESES ANTERIORES")==true) {
			    	   // Same as above reaching three months back, which gives four calendar
			    	   // months.
			    	   fecha_ini.add(Calendar.MONTH, -3);
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			      
			       
			       
			       else if(seleccionado.equals("6 MESES ANTERIORES")==true) {
			    	   // Same pattern six months back, covering seven calendar months.
			    	   fecha_ini.add(Calendar.MONTH, -6);
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			       
			       
			       else if(seleccionado.equals("ANO ACTUAL")==true) {
			    	   // Months 0 and 11 are January and December. MONTH is set before
			    	   // DAY_OF_MONTH so the maximum is December's 31 days.
			    	   fecha_ini.set(Calendar.MONTH, 0);
			    	   fecha_fin.set(Calendar.MONTH, 11);
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			       else if(seleccionado.equals("ANO PASADO")==true) {
			    	   // The year is moved back first, then the range is set to January 1 through
			    	   // December 31 of that year.
			    	   fecha_ini.add(Calendar.YEAR, -1);
			    	   fecha_fin.add(Calendar.YEAR, -1);
			    	   fecha_ini.set(Calendar.MONTH, 0);
			    	   fecha_fin.set(Calendar.MONTH, 11);
			    	   fecha_ini.set(Calendar.DAY_OF_MONTH,1);
			    	   fecha_fin.set(Calendar.DAY_OF_MONTH,fecha_fin.getActualMaximum(Calendar.DAY_OF_MONTH));
			       }
			       
			       
			       // Calendar's zero-based month matches what DatePicker expects.
			       picker_ini.updateDate(fecha_ini.get(Calendar.YEAR),fecha_ini.get(Calendar.MONTH),fecha_ini.get(Calendar.DATE));
			       picker_fin.updateDate(fecha_fin.get(Calendar.YEAR),fecha_fin.get(Calendar.MONTH),fecha_fin.get(Calendar.DATE));
			       
			       
			        
			    }
			});
			// The dialog is non-blocking; the picker updates happen later inside the item click
			// callback.
			AlertDialog alert = builder.create();
			alert.show();
		
		}catch(Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"Mostrar plantillas disp ",contexto_general);
		}
		
	}
	
	

	/**
	 * Adds the accept action to the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);
			return super.onCreateOptionsMenu(menu);
		}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
		try{
			       
	        // performClick runs the accept listener synchronously, so the dates are stored and the
	        // activity is finishing before the super call returns.
	        if(item.getItemId() == R.id.menu_actionBar_aceptar_aceptar){
	        	 boton_aceptar.performClick();
	             return super.onOptionsItemSelected(item);
	        }else{ 
	           switch (item.getItemId()) {
			   		case R.id.action_settings:
			   			return true;
			   		default:
			   			 return super.onOptionsItemSelected(item);
			  } 
	        }
	        
		}catch(Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onOptionsItemSelected", contexto_general);
		}
       // Reached only after an exception was caught and logged.
       return false;
	}

    
    }
