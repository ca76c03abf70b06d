/*
 * Lets the user create or edit a list record with a name, icon, notes and an optional date, stored
 * through DatabaseClass. onCreate chooses insert or edit mode from the ID_LISTA_MOD extra and,
 * when editing, loads the stored values into the views. The icon is picked in
 * Categorias_escollir_icono and handed back through the IMATGE_ESCOLLIDA preferences, which
 * onCreate clears and onResume reads and clears again. The date dialog writes pYear/pMonth/pDay
 * and fecha_sel. Validate inserts or updates the record and closes the screen, while delete asks
 * for confirmation only when the list still holds items.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Lista_Compras_list_anadir extends Activity
{
	private AdView adView;
	SharedPreferences settings;
	ImageButton  boton_eliminar, boton_validar;
	String id_cuenta, TAG="MoneyMe_Lista_C_anadir";
	Cursor cursor = null;
	DatabaseClass bd=null;
	EditText edit_nombre,edit_notas, edit_fecha;
	ImageView Imagen_icono_actual;
	TextView texto_titulo;
	boolean insertando=false;
	/**
	 * "???" means no icon has been chosen yet; validate swaps it for icono_default before saving.
	 */
	String  icono_seleccionado="???",  id_lista_mod;
	Context contexto_general;
	String package_name;
	CheckBox check_especificar_fecha;
	/**
	 * Starts as today and holds the chosen date. The same yyyy-MM-dd formatter parses the stored
	 * date and formats the one that is saved.
	 */
	Calendar fecha_sel=Calendar.getInstance();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
	
@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Progress marker that is written into the error log, so a caught exception shows which
		// stage of onCreate failed.
		double parte=0;
		try
		{
		bd= new DatabaseClass(this);
		// Runs before super.onCreate and setContentView, so whatever it changes is in place when
		// the layout is inflated.
		Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lista_compras_list_anadir);
	    contexto_general = getApplicationContext();
		package_name = contexto_general.getPackageName();
		adView = (AdView)findViewById(R.id.ad_lista_compras_anadir);
	    
	    settings = getSharedPreferences("DATOS_COMPTES",0);
	    id_cuenta =settings.getString("id_cuenta","-1");
	    if (id_cuenta.equals("-1"))
	    {
	    	// finish() only schedules the close; the rest of onCreate still runs with id_cuenta
	    	// "-1".
	    	finish(); //Algun error no controlado
	    }
	    
		// Removes any icon name left over from an earlier pick, so onResume does not show a stale
		// choice on this screen.
		settings = getSharedPreferences("IMATGE_ESCOLLIDA",0);
	  	SharedPreferences.Editor editor = settings.edit();
 		editor.remove("NOM_IMATGE_ESCOLLIDA");
 		editor.commit();
	    
	    boton_eliminar =(ImageButton) findViewById(R.id.Lista_Compras_list_anadir_boton_eliminar);
	    boton_validar =(ImageButton) findViewById(R.id.Lista_Compras_list_anadir_boton_validar);
	    edit_nombre=(EditText)findViewById(R.id.Lista_compras_list_anadir_nombre);
	    Imagen_icono_actual=(ImageView)findViewById(R.id.Lista_compras_list_anadir_icono);
	    texto_titulo=(TextView)findViewById(R.id.Lista_compras_list_anadir_texto_titulo);
	    edit_notas=(EditText)findViewById(R.id.Lista_compras_list_edit_notas);
	    edit_fecha=(EditText)findViewById(R.id.Lista_compras_list_anadir_fecha);
	    
	    check_especificar_fecha=(CheckBox)findViewById(R.id.Lista_compras_list_anadir_check_especificar_fecha);
	    Calendar fecha_actual=Calendar.getInstance();
	    pYear=fecha_actual.get(Calendar.YEAR);
        // Calendar months are zero-based, so pMonth is stored one-based: March gives 2 and is
        // stored as 3. onCreateDialog subtracts 1 again.
        pMonth=fecha_actual.get(Calendar.MONTH)+1;
        pDay=fecha_actual.get(Calendar.DAY_OF_MONTH);
        
      	parte=3.1;
        edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null,false,"FECHA"));
        
	    Bundle bundle = this.getIntent().getExtras();
    	Font.FONT_LLETRA_GRAN.apply(contexto_general, texto_titulo);
	    // Insert mode applies when there are no extras at all or when ID_LISTA_MOD is absent.
	    if (bundle == null || (bundle.getString("ID_LISTA_MOD") == null))
	    {
	    	 insertando=true;
	    	 texto_titulo.setText( getResources().getString(R.string.GENERAL_INSERTAR));
	    	 boton_eliminar.setVisibility(View.GONE); //Invisible
	    	 check_especificar_fecha.setChecked(false);
	    	 edit_fecha.setVisibility(View.GONE);
	    }
	    else //Modificando.
	    {
	    	parte=5.0;
	    	insertando=false;
	    	check_especificar_fecha.setChecked(false);
	    	edit_fecha.setVisibility(View.GONE);
	    	texto_titulo.setText( getResources().getString(R.string.GENERAL_Editar));
	    	boton_eliminar.setVisibility(View.VISIBLE); //Visible
	    	id_lista_mod=bundle.getString("ID_LISTA_MOD");
	    	cursor=bd.LISTA_COMPRAS_Obtener(id_cuenta,id_lista_mod);
	    	// Closes the screen when the record cannot be read.
	    	if( (cursor==null) || (cursor.moveToFirst() == false) || (cursor.getCount()<0) ){finish();}  //Error.
	    	else
			{
	    		parte=5.1;
				edit_nombre.setText(cursor.getString(cursor.getColumnIndex("lista_nombre")));
	    		icono_seleccionado=cursor.getString(cursor.getColumnIndex("lista_icono"));
	    		edit_notas.setText(cursor.getString(cursor.getColumnIndex("lista_notas")));
	    		//Mostrar icono.
	    		int identificador= getResources().getIdentifier(icono_seleccionado,"drawable", package_name);
	    		// getIdentifier returns 0 when no drawable has that name, so an unknown stored
	    		// icon falls back to icono_default. Nothing is drawn only if that fallback is also
	    		// missing.
	    		if (identificador==0){identificador= getResources().getIdentifier("icono_default","drawable", package_name);}
	    		if (identificador !=0){Imagen_icono_actual.setImageDrawable(getResources().getDrawable(identificador));}
	    		
	    		String fecha=cursor.getString(cursor.getColumnIndex("lista_fecha"));
	    		// A null value, an empty string or the text "NULL" all mean no date, so the
	    		// checkbox stays unchecked and the field stays hidden.
	    		if ((fecha !=null) && !fecha.equals("") && !fecha.equals("NULL") )
	    		{
	    			// A value that does not match yyyy-MM-dd throws here; the catch below logs it
	    			// and the rest of the loading is skipped.
	    			fecha_sel.setTime(formatter.parse(fecha));
	    			pYear=fecha_sel.get(Calendar.YEAR);
			        pMonth=fecha_sel.get(Calendar.MONTH)+1;
			        pDay=fecha_sel.get(Calendar.DAY_OF_MONTH);
			        edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null,false,"FECHA"));
			        check_especificar_fecha.setChecked(true);
			        edit_fecha.setVisibility(View.VISIBLE); //Visible
	    		}
	    	}
	    } // Else --> Modificando.
		}
		catch (Exception e) {Mis_funciones.Registrar_error(TAG,e,"OnCreate parte="+parte,contexto_general);}
	    //***** ACTIONS
	    edit_fecha.setOnTouchListener (new View.OnTouchListener() //Mientras pulsa.
	    {
		   public boolean onTouch(View arg0, MotionEvent arg1) 
		   {
			   // showDialog creates the dialog once through onCreateDialog and reuses it on later
			   // touches. Returning false lets the EditText handle the touch as well.
			   showDialog(DATE_DIALOG_ID);
			   return false;
		   }
	    }); 
	    
	    edit_fecha.setOnKeyListener(null); //Para que el usuario no pueda escribir directamente en este campo.
	    
	    //Clickamos imagen
	    Imagen_icono_actual.setOnClickListener(new View.OnClickListener() 
	    {
			 public void onClick(View v)
			 {
				 try 
				 {
				  // The yellow border marks the icon while the picker is open; onResume resets it
				  // to transparent.
				  Imagen_icono_actual.setBackgroundResource(R.drawable.border_cuadrado_fondo_amarillo);
				  Intent intent = new Intent(v.getContext(), Categorias_escollir_icono.class);	
				  // In edit mode the picker receives the current icon; in insert mode it receives
				  // none.
				  if (!insertando){intent.putExtra("ICONO_DEFECTO", icono_seleccionado);}
			      startActivity(intent);
				 } catch (Exception e){Log.e(TAG,"OnClick imagen");}
			 }
		 });
	    
	    //Clicamos boton validar
	    boton_validar.setOnClickListener(new View.OnClickListener()
	    {
	    	// This counter is separate from the one in onCreate and is reported when saving fails.
	    	double parte=0;
	    @Override
		public void onClick(View v)
		{
	    try
	    {
	    	String datos[]= new String[20];
	    	parte=0;
		    String nombre="";
		    if (edit_nombre.getTextSize()>0){nombre=edit_nombre.getText().toString();}
		      
	      if (icono_seleccionado.equals("???"))
	      { icono_seleccionado="icono_default"; }
	      
	      parte=3;
	      if (!nombre.equals(""))
	      {
	    	  // Both buttons are disabled so a second tap cannot save twice; the catch block
	    	  // enables them again if saving fails.
	    	  boton_validar.setClickable(false);
		      boton_validar.setEnabled(false);
		      boton_eliminar.setClickable(false);
	    	  boton_eliminar.setEnabled(false);
	    	  datos[0]=nombre;
    	  	  // Only slots 0 to 5 of the 20-slot array are filled, and the rest stay null. The
    	  	  // slot order is what the insert and modify calls receive.
    	  	  datos[1]="5"; //Prioridad lista compras
    		  datos[2]=icono_seleccionado;
    		  datos[3]=edit_notas.getText().toString();
    		  datos[4]="0";
    		  // The date is saved only when the box is checked; otherwise an empty string is
    		  // stored, even if a date was picked earlier.
    		  if (check_especificar_fecha.isChecked()){datos[5]=formatter.format(fecha_sel.getTime());}
    		  else{datos[5]="";}
    		  
    		  if (insertando)
    		  {
    			   // The new record's id is kept in id_lista_mod.
    			   id_lista_mod=bd.LISTA_COMPRAS_Insertar(id_cuenta, datos);
    		  }
    		  else{ bd.LISTA_COMPRAS_Modificar(id_cuenta, datos, id_lista_mod);  }
    		  
    		  Mis_funciones.ACTUALIZAR_Widgets(v.getContext(), "LISTA_COMPRAS"); //Actualizo widgets
    		  Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
    		  parte=4;
    		  finish();
	      }//If 
	      else{ Toast.makeText(getApplicationContext(),R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show(); }
	    }
	    catch (Exception e)
	    {
	    	Mis_funciones.Registrar_error(TAG,e,"Validar error PARTE="+parte,contexto_general);
	    	boton_validar.setClickable(true); boton_validar.setEnabled(true);
    	   	boton_eliminar.setClickable(true);  	boton_eliminar.setEnabled(true);
	     };
		}
	    });
	    
	    //Clicamos boton eliminar
	    boton_eliminar.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				// Deleting only applies in edit mode, where id_lista_mod is set; in insert mode
				// the button is also hidden.
				if (!insertando)
				{
					 //Miramos si la lista tiene elementos.
				 	 int cantidad_trans= bd.LISTA_COMPRAS_cantidadValores(id_cuenta, id_lista_mod);
				 	 // A confirmation dialog is shown only when the list still has items; an empty
				 	 // list is deleted straight away.
				 	 if (cantidad_trans>0)
				 	 {//La lista tiene elementos: pedimos confirmacion.
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setMessage( R.string.Moviments_anadir_dialog_eliminar_titulo );
						builder.setPositiveButton(R.string.GENERAL_SI, 
								new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								 //Procedemos a eliminar la lista.
			        			boolean eliminado=bd.LISTA_COMPRAS_Eliminar(id_lista_mod, id_cuenta);
			        			// The screen closes only if the delete reports success; a failed
			        			// delete leaves it open with no message.
			        			if (eliminado)
			        			{
			        				Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
			        				Toast.makeText(getApplicationContext(),R.string.Categorias_anadir_baja_cat_ok, Toast.LENGTH_LONG).show();
			        				finish();
			        			}
							}
						});
						builder.setNegativeButton(R.string.GENERAL_NO, null);
						AlertDialog alert = builder.create();
				 		alert.show();
				 	 }
				 	 else //La lista no tiene elementos.
				 	 {
				 		 // Here the delete result is ignored, and the toast and finish happen
				 		 // either way.
				 		 bd.LISTA_COMPRAS_Eliminar(id_lista_mod, id_cuenta);
		    			 Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
		    			 Toast.makeText(getApplicationContext(),R.string.Categorias_anadir_baja_cat_ok, Toast.LENGTH_LONG).show();
		    			 finish();
				 	 }
				}      
			}
		});
	    
	    //Checkbox fecha
	    check_especificar_fecha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
	    // Only the visibility changes; fecha_sel keeps its value, and validate reads the checkbox
	    // to decide whether the date is saved.
	    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
	    {   if (!check_especificar_fecha.isChecked()){edit_fecha.setVisibility(View.GONE);  }
	    	else{edit_fecha.setVisibility(View.VISIBLE);}
	    }
	    });
	}//Oncreate
	
  //----------------------------------- Dialog ------------------------------------------------
  //***************** PART DE DATACTRL 
    static final int DATE_DIALOG_ID = 59;
    /**
     * pMonth is one-based, unlike Calendar and DatePicker months.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
	//the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	    {
	       	 // DatePicker months are zero-based: January arrives as 0 and is stored as pMonth 1.
	       	 pYear = year; pMonth = monthOfYear+1; pDay = dayOfMonth;
	         update_edit_fecha("FECHA_MOV");
	    }
	};
	
	private void update_edit_fecha(String tipo)
	 {
		 try
		 {
			if (tipo.equals("FECHA_MOV"))
			{
				 // Builds an unpadded string such as year-1-5, which the lenient yyyy-MM-dd
				 // formatter still parses into fecha_sel.
				 fecha_sel.setTime(formatter.parse(new StringBuilder(String.valueOf(pYear)).append("-").append(pMonth).append("-").append(pDay).toString()));
		    	 edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null,false,"FECHA"));
			}
		 }catch (Exception e){Mis_funciones.Registrar_error(TAG,e,"Update_edit_fecha ",contexto_general );}
	}
	 
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    // Converts pMonth back to zero-based, as DatePickerDialog expects. Because the dialog is
	    // cached, these values only matter the first time it is created.
	    return new DatePickerDialog(this, pDateSetListener,pYear, pMonth-1, pDay);
	}
	 //***********************
 //------------------------------------------------------------------------------------    
      
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The cursor and the database opened in onCreate are released here.
		if (cursor != null) { cursor.close();} //Cerramos cursor si esta abierto.	
		if(bd != null) {bd.close(); } //Si la base de datos esta abierta la cerramos.
	}
	
	@Override
	protected void onResume()
	{
	try
	{
	super.onResume();
	Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
	// Everything below runs only when this check returns true.
	boolean en_esta_actividad =  Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this);
	if (en_esta_actividad)
	{
	Variables_globales.fecha_activo= Calendar.getInstance();
	if (!Variables_globales.MOSTRAR_ANUNCIOS){adView.setVisibility(View.GONE);}
    else{AdRequest adRequest = new AdRequest.Builder().build();  adView.loadAd(adRequest);}
    //////
	Imagen_icono_actual.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	SharedPreferences settings = getSharedPreferences("IMATGE_ESCOLLIDA",0);
	// A non-empty name means the icon picker has just returned a choice. The key is removed
	// afterwards, so each choice is applied only once.
	if (!settings.getString("NOM_IMATGE_ESCOLLIDA", "").equals(""))
	{
		icono_seleccionado=settings.getString("NOM_IMATGE_ESCOLLIDA", "???");
		//Mostrar icono.
		int  identificador= getResources().getIdentifier(icono_seleccionado,"drawable", package_name);
		if (identificador==0){identificador= getResources().getIdentifier("icono_default","drawable", package_name);}
		if (identificador !=0){Imagen_icono_actual.setImageDrawable(getResources().getDrawable(identificador));}
	}
	//Finalmente borramos la variable seleccionada. 
	SharedPreferences.Editor editor = settings.edit();
	editor.remove("NOM_IMATGE_ESCOLLIDA");
	editor.commit();
	}//If en esta actividad
	}
    catch (Exception e){Mis_funciones.Registrar_error(TAG,e,"OnResume",contexto_general);}
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId()==R.id.menu_actionBar_aceptar_aceptar)
		{ 
			// The action bar accept item reuses the validate button's handler.
			boton_validar.performClick(); 
		}
		return super.onOptionsItemSelected(item);
	}// Menu method
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);	
		return super.onCreateOptionsMenu(menu);
	}
}
