package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Lists, adds and deletes the initial balances of one account, with at most one balance per year.
 * The account id must arrive in the ID_CUENTA_BALANCE extra.
 */
public class Comptes_saldos_iniciales extends Activity {
    String TAG="MoneyMe_Compt_Saldos_iniciales";
    String id_cuenta="";
    Context contexto_general;
    TextView Texto_titulo, Texto_info_text;
    GridView grid;
    String moneda_despues="", moneda_antes="", moneda_general="";
    Spinner spinner_ano;
    ImageView boton_anadir_saldo, boton_reparar_saldos;
    EditText edit_valor;
    Cursor cursor=null;
    String id_grid_seleccionado="";
    LinearLayout layout_grid;
	DatabaseClass bd = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records the step reached, so a logged error shows where onCreate failed.
		double parte=0;
        try{      
        	bd = new DatabaseClass(this);        		
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comptes_saldos_iniciales);
		    contexto_general=getApplicationContext();	  
        	
        	// Obtengo las referencias de los controles del layout
            Texto_titulo = (TextView)findViewById(R.id.Comptes_saldos_iniciales_textView_titulo);
            grid = (GridView)findViewById(R.id.Comptes_saldos_iniciales_grid);            
            Texto_info_text = (TextView)findViewById(R.id.Comptes_saldos_iniciales_info_text);            
            spinner_ano = (Spinner)findViewById(R.id.Comptes_saldos_iniciales_spinner_ano);
            edit_valor = (EditText)findViewById(R.id.Comptes_saldos_iniciales_valor_anadir);
	        boton_anadir_saldo = (ImageView)findViewById(R.id.Comptes_saldos_iniciales_boton_anadir);
	        layout_grid = (LinearLayout)findViewById(R.id.Comptes_saldos_iniciales_layout_grid);
	        boton_reparar_saldos = (ImageView)findViewById(R.id.Comptes_saldos_iniciales_boton_reparar_saldos);
       	
        	// Rellenar datos del spinner de AÑO
            parte=1; // Rellenar Spinner Año
            RELLENAR_Spinner_ano();   
        	
        	//Relleno campos a partir del "id_cuenta" pasado
        	Bundle bundle = this.getIntent().getExtras();
    		if (bundle != null && bundle.getString("ID_CUENTA_BALANCE") != null && !bundle.getString("ID_CUENTA_BALANCE").equals("")){	    			
    			id_cuenta= bundle.getString("ID_CUENTA_BALANCE");
    		}else{//Si no viene pasado el id_cuenta salgo del layout
    			// finish() only schedules the close. The steps below still run, with id_cuenta
    			// empty.
    			finish();
    		}
    		
            //Rellenar el Titulo y comprobar que existe la cuenta
            parte=2;
        	Cursor cursor_aux = bd.COMPTES_Obtenir_dades(id_cuenta);
			if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
				parte=2.1;
				Texto_titulo.setText(getResources().getString(R.string.GENERAL_Saldo_inicial) + " (" + cursor_aux.getString(cursor_aux.getColumnIndex("nombre"))+")");
				moneda_general = cursor_aux.getString(cursor_aux.getColumnIndex("moneda"));
				parte=2.2;
				String pos_moneda = cursor_aux.getString(cursor_aux.getColumnIndex("posicion_moneda"));
				parte=2.3;
				// A position of "1" puts the currency symbol before the amount. Any other value,
				// including null, puts it after. Only one of the two symbol fields is ever filled.
				if (pos_moneda != null && pos_moneda.equals("1")){
					moneda_antes = moneda_general; 
				}else{
					moneda_despues = moneda_general;
				}
			}else{ //La cuenta no existe
				if (cursor_aux!=null){cursor_aux.close();}
				finish();
			}
			if (cursor_aux!=null){cursor_aux.close();}			
    	}catch (Exception ex) {
            Mis_funciones.Registrar_error(TAG,ex,"boton_editar_saldos_inicialesonCreate parte="+parte,contexto_general);
        }
         
        //Click en una de las filas del grid
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                try{
                	SQLiteCursor cr = (SQLiteCursor)parent.getItemAtPosition(position);
                	// Saved in a field because the dialog's Yes callback runs later and deletes by
                	// this id.
                	id_grid_seleccionado= cr.getString(cr.getColumnIndex("_id"));
        			
                	//Muestro mensaje preguntándome si borrar el registro de la bd
	                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	            	builder.setMessage(getResources().getText(R.string.Comptes_saldos_iniciales_borrar_sel));
	            	builder.setIcon(R.drawable.warning); //Establezco el icono	            	
	            	builder.setNegativeButton(R.string.GENERAL_NO, null); //Establezco el boton negativo
	            	builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() { //Establezco el boton positivo y su evento
	            		@Override
	            		public void onClick(DialogInterface dialog, int which){
	            			try{		        		
	        	            	boolean borrado_ok=false;
	        	            	borrado_ok = bd.SALDOS_INICIALES_Eliminar(id_grid_seleccionado, id_cuenta);//Elimino de la BD el registro seleccionado	        	            	        		
	        	            	if (borrado_ok==true){
	        	            		Mis_funciones.Notificar_ha_habido_cambios(contexto_general);//Notifico que ha habido cambios a los demás layouts        	            			        	            		
	        	            		CARGAR_Grid_saldos_iniciales(); //Cargo el grid
	        	            		Toast.makeText(contexto_general,R.string.Categorias_anadir_baja_cat_ok, Toast.LENGTH_LONG).show();                    		
	        	            	}
	        	            } catch (Exception e) {//Acciones a realizar cuando hay una excepción       	            
	        	            	Mis_funciones.Registrar_error(TAG, e, "onItemClick ",contexto_general);     
	        	            }         		        	
	            		}
	                });                        
	            	AlertDialog alert= builder.create(); 
				    alert.show(); //Muestro el alertDialog  
                }catch (Exception ex) {  
                     Log.e(TAG,"Grid onItemClick "+ex.toString());               
                }     
            }  
       });
        //Pulsar al botón de reparar todos los saldos inciales
        boton_reparar_saldos.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					Mis_funciones.SALDOS_Iniciales_regenerar(id_cuenta, contexto_general);				
					CARGAR_Grid_saldos_iniciales();
				}catch (Exception ex) {  
				     Log.e(TAG,"boton_reparar_saldos Click"+ex.toString());               
				}  
			}
		});
        
        //Pulsar al botón de añadir un saldo inicial
        boton_anadir_saldo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				double parte=0;
				try{
					 String ano = spinner_ano.getSelectedItem().toString();
					 String valor = edit_valor.getText().toString();
					 
				 	parte=1; 
					 
					 if (ano != null && !ano.equals("") && valor != null && !valor.equals("")){
					 	
						String id_saldo="";
						parte=2;
						// If the account already has a balance for the chosen year, that balance
						// is overwritten instead of adding a second one for the same year.
						Cursor cursor_aux = bd.SALDOS_INICIALES_obtener_especificado(id_cuenta,ano,"");
						if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
							id_saldo = cursor_aux.getString(cursor_aux.getColumnIndex("_id"));
							id_saldo = bd.SALDOS_INICIALES_Modificar(id_saldo, id_cuenta, ano, valor);						
						}else{	//No existe un saldo ya para ese año y esa cuenta, lo tengo que insertar						
							id_saldo= bd.SALDOS_INICIALES_Insertar(id_cuenta, ano, valor);
						}							
						// Other screens are notified even when the save returned no id.
						Mis_funciones.Notificar_ha_habido_cambios(v.getContext());//Notifico a los distintos layout que se ha realizado un cambio en la base de datos
						
						parte=5;
						if (cursor_aux!=null){cursor_aux.close();}
						
						// An empty id means the save did not produce a row, so the grid is not
						// reloaded and no success message is shown.
						if (!id_saldo.equals("")){							
							CARGAR_Grid_saldos_iniciales();//Cargo el grid dinámico
							Toast.makeText(v.getContext(), R.string.Moviments_anadir_insercion_correcta, Toast.LENGTH_LONG).show();//Muestro mensaje indicándome que lo ha insertado correctamente
						}
					 }else{
						 Toast.makeText(v.getContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
					 }
					
				}catch (Exception ex) {  
				     Log.e(TAG,"boton_anadir_saldo Click parte="+parte+" "+ex.toString());               
				} 
			}
		});        
    }
    
    @Override	
	protected void onDestroy() {
    	super.onDestroy();
        if (bd != null) {
            bd.close();
        }
        if (cursor!=null){cursor.close();}
	}
    
    @Override	
	protected void onResume() {//Método donde indicaré las cosas a realizar al volver a entrar al layout
        try {
            super.onResume();            
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
            if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){   
            	Variables_globales.fecha_activo = Calendar.getInstance();//Actualizo la fecha de última actividad             	
            	// The grid is reloaded on every return to this screen, so balances changed
            	// elsewhere show up.
            	CARGAR_Grid_saldos_iniciales();
            }            
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
        }
    }     
       
    //--------------------------- METODOS ----------------------------------
	private void CARGAR_Grid_saldos_iniciales() {     
		try {   
			
			//Obtengo los registros de la base de datos
			if (cursor!=null){cursor.close();}
			cursor = bd.SALDOS_INICIALES_obtener_todos(id_cuenta, "FECHA_DESC");
	        // With no rows, the info text is shown instead of an empty grid.
	        if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0) {	        	
	        	//Muestro la capa del grid y oculto el info text
	        	Texto_info_text.setVisibility(View.GONE);
	        	layout_grid.setVisibility(View.VISIBLE);
	        	
	    	 	String [] campos_bd = new String [] {"sald_ini_ano", "sald_ini_valor", "_id"};
	    	    int [] id_campos_grid = new int [] {R.id.Comptes_saldos_iniciales_grid_colFecha,R.id.Comptes_saldos_iniciales_grid_colValor, R.id.Comptes_saldos_iniciales_grid_colId};
	    	    
	    	 	SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.comptes_saldos_iniciales_grid, cursor, campos_bd, id_campos_grid);			
	    		sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {//Formateo la columna del valor con la moneda de la cuenta
	    			@Override
	    			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    				boolean ok=false;
	    				try {
	    					// Only the value column gets custom formatting. Returning false for
	    					// the year and id columns lets the adapter bind them as plain text.
	    					if (columnIndex == cursor.getColumnIndex("sald_ini_valor")) {
	    					    TextView texto = (TextView)view;					    					
	    						// The amount is shown rounded to the app's decimal setting, with
	    						// the symbol on the side taken from the account. For example, with
	    						// the symbol "$" set before the amount, a balance of 100 shows as
	    						// "$" followed by the rounded 100.
	    						texto.setText(String.valueOf(moneda_antes)+ Mis_funciones.Redondear_visual(cursor.getDouble(columnIndex),Variables_globales.CANTIDAD_DECIMALES) +String.valueOf(moneda_despues));//Formateo el valor que se muestra por pantalla
	    						ok= true;
	    					}
	    				} catch (Exception e) {//Acciones a realizar cuando hay una excepción       	            
	    	            	Mis_funciones.Registrar_error(TAG, e, "setViewValue ",contexto_general);     
	    	            }  
	    				return ok;
	    			}	        		
	    		});
	    		grid.setAdapter(sca);
	        }else{
	        	//Muestro el info text y oculto la capa del grid
	        	Texto_info_text.setVisibility(View.VISIBLE);
	        	layout_grid.setVisibility(View.GONE);
	        }
	        
	        if (bd!=null){bd.close();}
        } catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"CARGAR_Grid_saldos_iniciales ", contexto_general);
		}        
    }
	
	private void RELLENAR_Spinner_ano() {
		try{
			Calendar fecha_actual = Calendar.getInstance();
			// The list runs from two years ahead back to three years ago. For year Y the entries
			// are Y+2, Y+1, Y, Y-1, Y-2, Y-3.
			fecha_actual.add(Calendar.YEAR, 2); //Le añado dos años
			int ano = fecha_actual.get(Calendar.YEAR);
			String[] anos_disponibles = { Integer.toString(ano),Integer.toString(ano-1),Integer.toString(ano-2),Integer.toString(ano-3),Integer.toString(ano-4),Integer.toString(ano-5)};
			ArrayAdapter<String> spinner_adapter_decimales = new ArrayAdapter<String>(this, R.layout.spinner_ingr_gast_layout, R.id.Spinner_ingr_gast_textView, anos_disponibles);
			spinner_ano.setAdapter(spinner_adapter_decimales);
			// Index 2 is the current year (Y in the list above), so it is selected by default.
			spinner_ano.setSelection(2, true);
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG,e,"RELLENAR_Spinner_ano ", contexto_general);
		}
	}
    
}
