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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen to add a payment to a debt or to edit one. It needs ID_DEUDA_ANADIR_PAGO in the extras
 * and an id_cuenta in DATOS_COMPTES. When ID_PAGO_MOD is also present it works in edit mode;
 * otherwise it inserts a new payment.
 */
public class Deudas_anadir_pago extends Activity {

	String TAG = "MoneyMe_deudas_anadir_pago";
	
	Context contexto_general;
	
	TextView texto_titulo;
	TextView texto_cantidad;
	
	EditText edit_fecha;
	EditText edit_cantidad;	
	EditText edit_nombre;
	
	ImageButton boton_validar;
	ImageButton boton_eliminar;
	ImageView boton_calculadora;
	ImageView boton_pagar_todo;
	
	String id_cuenta;
	String id_deuda;
	String id_pago_mod;
	
	//Variables para guardar la moneda
	String moneda_despues = "";
	String moneda_general = "";	
	String moneda_antes = "";
	
	boolean insertando = false;
	
	String separador_decimal;
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	Calendar fecha_sel = Calendar.getInstance();
	
	DatabaseClass bd = null;
	
	boolean primera_vez = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		try{
			bd = new DatabaseClass (this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.deudas_anadir_pago);
			
			//obtenemos los separadores decimales (, o .)
			separador_decimal = Mis_funciones.OBTENER_separador_decimal();
			
			contexto_general = getApplicationContext();
			
			//Recuperamos id cuenta
			SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);  
			id_cuenta = settings.getString("id_cuenta", "-1");
			
			//Recuperamos si la moneda va delante o detrás (e igual en general)
			if(settings.getString("pos_moneda", "0").equals("DELANTE")){
				moneda_antes = settings.getString("moneda", "$");
			}else{
				moneda_despues = settings.getString("moneda", "$");
			}
			moneda_general = settings.getString("moneda", "$");
			
			//Si no hay id de cuenta, volvemos
	        if(id_cuenta.equals("-1"))finish();
	        
	        // Recuperamos de los extras la deuda y si estamos editando o añadiendo un pago
	        Bundle bundle = getIntent().getExtras();    
	        
	        if(bundle == null || bundle.getString("ID_DEUDA_ANADIR_PAGO")==null){
	        	finish();
	        }
	        id_deuda = bundle.getString("ID_DEUDA_ANADIR_PAGO");
	        	
	        //Variables del layout
	        texto_titulo = (TextView) findViewById(R.id.Deudas_anadir_pago_titulo); 	
	        texto_cantidad =(TextView) findViewById(R.id.Deudas_anadir_pago_textView_cantidad);
			edit_fecha = (EditText) findViewById(R.id.Deudas_anadir_pago_edit_fecha);
			edit_cantidad = (EditText) findViewById(R.id.Deudas_anadir_pago_edit_importe);
			edit_nombre = (EditText) findViewById(R.id.Deudas_anadir_pago_edit_nombre);
			boton_validar = (ImageButton) findViewById(R.id.Deudas_anadir_pago_boton_validar);
			boton_eliminar = (ImageButton) findViewById(R.id.Deudas_anadir_boton_eliminar);
			boton_calculadora = (ImageView) findViewById(R.id.Deudas_anadir_pago_imagen_calculadora);
			boton_pagar_todo = (ImageView) findViewById(R.id.Deudas_anadir_pago_imagen_pagar_todo);
			
			//Ponemos en texto importe la moneda general
			texto_cantidad.setText(getResources().getString(R.string.Moviments_anadir_texto_importe) + " ("+ moneda_general +")");
			
			
			
			//Comprobamos el bundle si estamos en modo editar (llega el id del pago) o nuevo
			if(bundle != null && bundle.getString("ID_PAGO_MOD")!=null){
				insertando = false;
				id_pago_mod = bundle.getString("ID_PAGO_MOD");
				
				texto_titulo.setText(R.string.Deudas_admin_custom_opciones_deuda_anadir_pago_editar);		
				
				// Recuperamos la informacion del pago
				Cursor cursor = bd.DEUDA_PAGOS_Seleccionar(id_deuda, id_pago_mod);
		        // If the payment to edit is not found, the screen closes instead of showing empty
		        // fields.
		        if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
		        
			        	//obtenemos cantidad
			        	edit_cantidad.setText(cursor.getString(cursor.getColumnIndex("de_pag_cantidad")));			        	
			        	//si el separador (, o .) es coma
			        	if(separador_decimal.equals(",")){
			        		// The amount is stored with a dot. It is shown with the device
			        		// separator, so "12.50" becomes "12,50".
			        		edit_cantidad.setText(edit_cantidad.getText().toString().replace(".", ","));
			        	}
			        	
			        	edit_nombre.setText(cursor.getString(cursor.getColumnIndex("de_pag_nombre")));
			        	
			        	//recuperamos la fecha
			    		fecha_sel.setTime(formatter.parse(cursor.getString(cursor.getColumnIndex("de_pag_fecha"))));
			    		pYear = fecha_sel.get(Calendar.YEAR);
			    		// Calendar.MONTH is zero-based, so one is added to keep pMonth 1-based for
			    		// the date text built in update_edit_fecha.
			    		pMonth = fecha_sel.get(Calendar.MONTH) + 1;
			    		pDay = fecha_sel.get(Calendar.DAY_OF_MONTH);
			    		
			    		edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false, "FECHA"));
		        }else{
		        	finish();
		        }
		        
		        if(cursor!=null)cursor.close();
			}else{//Si no hay pago a modificar es que estamos añadiendo uno nuevo
				
				insertando = true;
				
				texto_titulo.setText(R.string.Deudas_admin_custom_opciones_deuda_anadir_pago);
				
				Calendar cal = Calendar.getInstance();
				pYear = cal.get(Calendar.YEAR);
				pMonth = cal.get(Calendar.MONTH) + 1;
				pDay = cal.get(Calendar.DAY_OF_MONTH);										
			}
			
			//cargamos fecha actual o la fecha del pago
			update_edit_fecha("FECHA_MOV");
			
			//Onclick para calendario fecha movimiento principal,el 5 es el identificador del dialogo
			edit_fecha.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view,MotionEvent event) {
	                // Returning false lets the EditText still handle the touch.
	                showDialog(DATE_DIALOG_ID);
	                return false;
	            }
	        });
			
			//para evitar que abra teclado al hacer click en el edit text
			edit_fecha.setOnKeyListener(null);			
			
			
			//Boton calculadora			
			boton_calculadora.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View v){
			    	try{
				  	    	boton_calculadora.setBackgroundResource(R.drawable.yellow_suave_button);
					    	Intent intent = new Intent(contexto_general,Calculadora.class);				    
				    	    startActivity(intent);
			    	}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"Boton calculadora", contexto_general);}
			    }
			}); 

			
			//Boton pagar todo
			boton_pagar_todo.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View v){
			    	try{
			    		boton_pagar_todo.setBackgroundResource(R.drawable.yellow_suave_button);
				    	Cursor cursor_aux = bd.DEUDAS_obtener_especificado(id_deuda, "boton_pagar_todo");
						if (cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount()>0){
							
							double cantidad_pagada = cursor_aux.getDouble(cursor_aux.getColumnIndex("de_cantidad_pagada"));
							double cantidad_total = cursor_aux.getDouble(cursor_aux.getColumnIndex("de_cantidad"));
							double cantidad_pago_actual = 0;
							if(!insertando){
								Cursor cursor_pago = bd.DEUDA_PAGOS_Seleccionar(id_deuda, id_pago_mod);
								if(cursor_pago != null && cursor_pago.moveToFirst()) cantidad_pago_actual = cursor_pago.getDouble(cursor_pago.getColumnIndex("de_pag_cantidad"));
								if(cursor_pago!=null)cursor_pago.close();
							}
							
							// The remaining amount is total minus already paid, for example 100 -
							// 40 gives "60.0". When editing, this payment's own amount is added back
							// because saving replaces it. The text always uses a dot, and validation
							// and saving accept that.
							edit_cantidad.setText(BigDecimal.valueOf(cantidad_total).subtract(BigDecimal.valueOf(cantidad_pagada)).add(BigDecimal.valueOf(cantidad_pago_actual)).toPlainString());
						}			
						if(cursor_aux!=null)cursor_aux.close();
						boton_pagar_todo.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				    	
			    	}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"Boton calculadora", contexto_general);}
			    }
			}); 

			
			//Boton eliminar
			boton_eliminar.setOnClickListener(new View.OnClickListener(){
			    public void onClick(final View v){
			    	try{
			    		// Deleting is only possible in edit mode. A payment that is still being
			    		// added has no row to remove.
			    		if(!insertando){
				    		final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setMessage(R.string.Moviments_anadir_dialog_eliminar_titulo);
							
							builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
					    		   public void onClick(DialogInterface dialog, int id){
					    			   
					    			   //Pulsada opción si
					    			   if(bd.DEUDA_PAGOS_Eliminar(id_pago_mod,id_cuenta)){
					    				   //Calculamos la cantidad pagada
					    				   CALCULAR_CANT_PAGADA_y_act_widgets(id_deuda,getApplicationContext());
					    				   
					    				   Mis_funciones.Notificar_ha_habido_cambios(contexto_general);
					    				   
					    				   Intent intent = new Intent(getApplicationContext(),Deudas_admin.class);        		
						    		       startActivity(intent);
						    		       finish();
					    				   
					    			   }
				    		       }
				    		   });
							
							//Pulsada opción cancelar
							builder.setNegativeButton(R.string.GENERAL_NO, null);							
								
							final AlertDialog alert = builder.create();
							alert.show();
			    		}			    		
				  
			    	}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"Boton eliminar", contexto_general);}
			    }
			});

			
			//Boton validar
			boton_validar.setOnClickListener(new View.OnClickListener(){
			    public void onClick(final View v){
			    	try{
			    		if(COMPROBAR_Si_ha_insertado_todo()){			    						   					   
						    		//evitamos duplicidades en los botones
								   boton_validar.setClickable(false); boton_validar.setEnabled(false);
								   boton_eliminar.setClickable(false); boton_eliminar.setEnabled(false);
								
								   // Only indexes 0 to 3 are filled: debt id, name, date as
								   // yyyy-MM-dd, and amount with a dot.
								   String[] datos = new String[20];
								   
								   datos[0] = id_deuda;								  
								   datos[1] = edit_nombre.getText().toString();
								   datos[2] = formatter.format((fecha_sel.getTime()));
								   datos[3] = edit_cantidad.getText().toString();	
								   
								   //Si se edita y el separador decimal original es coma, la cambiamos a punto
								   //ya que debe estar en punto a la hora de insertar o modificar en la base de datos
								   datos[3] = datos[3].replace(",", ".");
								   
								   //La variable insertando siempre debe estar bien
								   //Para saber si editamos o insertamos
						    	   if(!insertando)bd.DEUDA_PAGOS_Modificar(datos, id_pago_mod, id_cuenta);
								   else {
									   bd.DEUDA_PAGOS_Insertar(datos, id_cuenta);
								   }
								   
								   //Calculamos la cantidad pagada
								   CALCULAR_CANT_PAGADA_y_act_widgets(id_deuda,v.getContext());
								   
								   //Notificar cambios
								   Mis_funciones.Notificar_ha_habido_cambios(v.getContext());
								   // The database is closed only after all writes and the
								   // recalculation. The dialog and intents that follow do not
								   // touch bd.
								   bd.close();
								   
								   if(insertando){
									   final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
									   builder.setTitle(R.string.Deudas_anadir_quiere_anadir_transaccion_titulo);
										builder.setIcon(R.drawable.money);
										builder.setMessage(R.string.Deudas_anadir_quiere_anadir_transaccion_desc);
										
										
										builder.setPositiveButton(R.string.GENERAL_SI, new DialogInterface.OnClickListener() {
								    		   public void onClick(DialogInterface dialog, int id) {
								    			   Intent intent = new Intent(getApplicationContext(),Moviments_anadir.class);
								    			    intent.putExtra("ID_DEUDA_PLANTILLA", id_deuda);
								    			    // The amount is passed as typed in the field, so it
								    			    // may contain a comma.
								    			    intent.putExtra("ANADIR_PAGO_PAGO", edit_cantidad.getText().toString());  
								    			    intent.putExtra("ANADIR_PAGO_NOMBRE", edit_nombre.getText().toString());
								    			    startActivity(intent);
									    			finish();
								    		   }
								    		});
										
										builder.setNegativeButton(R.string.GENERAL_NO, new DialogInterface.OnClickListener() {
								    		   public void onClick(DialogInterface dialog, int id) {
							    			   
							    			   Intent intent = new Intent(getApplicationContext(),Deudas_admin.class);        		
							    		       startActivity(intent);
							    		       finish();
								    		    
								    		   }
								    		});
										
										final AlertDialog alert = builder.create();
										alert.show();
								   }else{//si estamos editando
									   
									    Intent intent = new Intent(getApplicationContext(),Deudas_admin.class);        		
						    		    startActivity(intent);
						    		    finish();					    		
									   
								   }							    		
						}else{
			    			Toast.makeText(v.getContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
			    		}
			    	}catch(Exception e){
			    		Mis_funciones.Registrar_error(TAG,e,"Boton validar ", contexto_general);
						
	    				//restablecer clicks
	    				boton_validar.setClickable(true); boton_validar.setEnabled(true);
	    				boton_eliminar.setClickable(true); boton_eliminar.setEnabled(true);
	    			}
			    }
			});			

		}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"OnCreate ", contexto_general);}
	}	
	
	@Override
	protected void onResume(){
		try{
			super.onResume();
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
			
			if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){	
				Variables_globales.fecha_activo = Calendar.getInstance();
				
				//Restablecemos el fondo normal de los botones
				boton_calculadora.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				boton_pagar_todo.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
				//recogemos el valor de la calculadora RESULTADO (si no es la primera vez)
		    	if(!primera_vez){
		    		
		    		SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
		    		
					String calculadora_valor = settings.getString("CALCULADORA_VALOR", "");				
				
					if(!calculadora_valor.equals("")){
						edit_cantidad.setText(calculadora_valor);
					}
										
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("CALCULADORA_VALOR");
					editor.commit();
					
		    	}   	
			}
		}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"OnResume", contexto_general);}
		// This is set outside the try, so a failure during the first resume still lets later
		// resumes read the calculator value.
		primera_vez = false;
	}
	
	@Override
    protected void onDestroy() {		
		if(bd!=null)bd.close();
		super.onDestroy();
    }
	
	//Función para actualizar los datos de la fecha
	private void update_edit_fecha(String tipo) {
		try{
			//Fecha general de un movimiento
			if(tipo.equals("FECHA_MOV")){			
				// pMonth is 1-based here, so the text reads year-3-5 for March 5. The lenient
				// parse of "yyyy-MM-dd" also accepts the month and day without zero padding.
				fecha_sel.setTime(formatter.parse(String.valueOf(pYear)+"-"+pMonth+"-"+pDay));
				edit_fecha.setText(Mis_funciones.Formato_fecha_visual(fecha_sel, null, false, "FECHA"));
			}
		}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"Update_edit_fecha ", contexto_general);}
	}
	
	//Función para comprobar si ha insertado la fecha y una cantidad válida
	private boolean COMPROBAR_Si_ha_insertado_todo(){
		boolean resultado = false;
		
		try{
			
			
			// Both the date and the amount must be non-empty; the name may be empty.
			if(!edit_fecha.getText().toString().equals("") && !edit_cantidad.getText().toString().equals("")){
				if(!edit_cantidad.getText().toString().equals("0")){				
					
					//Comprobamos si la cantidad es un numero válido
					//Reemplazamos las comas por puntos que son los que se guardan siempre en la base de datos				
					try{ Double.parseDouble(edit_cantidad.getText().toString().replace(",", "."));resultado = true; }catch(Exception e){
					}
										
					
				}		
			}
			
			
		}catch (Exception e) {Mis_funciones.Registrar_error(TAG,e,"COMPROBAR_Si_ha_insertado_todo ", contexto_general);}
		return resultado;
	}

	//Variables globales para la fecha del datepickerdialog
	static final int DATE_DIALOG_ID = 5;
	private int pYear;
	private int pMonth;
	private int pDay;
	
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
	   	 @Override
		   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	   	 	 try{
	   	 		 
		         pYear = year;
		         // monthOfYear arrives zero-based, so March is 2 and is stored as 3.
		         pMonth = monthOfYear+1;
		         pDay = dayOfMonth;
		         update_edit_fecha("FECHA_MOV");
	   	 	 }catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"OnDateSet ", contexto_general);}
	   }
   };
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// The picker expects a zero-based month, so the 1-based pMonth is shifted back by
				// one.
				return new DatePickerDialog(Deudas_anadir_pago.this,pDateSetListener, pYear, pMonth -1, pDay);
		}
		return null;
	}

	
	//Función de recalcular cantidad pagada y actualizar los widgets
	private void CALCULAR_CANT_PAGADA_y_act_widgets(String id_deuda,Context contexto){
		try{
			//Calculamos la cantidad pagada
			double suma_total = bd.DEUDA_PAGOS_Obtener_gastado(id_deuda);
			
			
			//Si la cantidad pagada es igual o mayor a la cantidad pagada maxima lo ponemos como pagado
			Cursor cursor = bd.DEUDAS_obtener_especificado(id_deuda, "calcular_cant_pagada");
			
			if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0){
				double pago_maximo = cursor.getDouble(cursor.getColumnIndex("de_cantidad"));
				
				// The debt is marked paid once payments reach or exceed de_cantidad, for example
				// 100 paid of 100, and unpaid again when they fall below it.
				if(suma_total>=pago_maximo){					
					bd.DEUDAS_Cambiar_estado(id_deuda, "1");
				}else bd.DEUDAS_Cambiar_estado(id_deuda, "0");				
			}

			if(cursor!=null)cursor.close();
			
			//Insertamos en la base de datos
			bd.DEUDAS_Mod_cantidad_pagada(id_deuda, Double.toString(suma_total));
			
			//ACTUALIZAR WIDGET DE DEUDAS
			Mis_funciones.ACTUALIZAR_Widgets(contexto, "DEUDAS");
			
		}catch(Exception e){Mis_funciones.Registrar_error(TAG,e,"CALCULAR_CANT_PAGADA_y_act_widgets ", contexto_general);}
	}	
	
	
	//Añadir menu en el action bar	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_action_bar_aceptar, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	//Opciones del action bar al pulsar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res = false;	    
	   
	    int id_aux = item.getItemId();
	    	    
	    // The accept menu item goes through the same validation and save path as the validate
	    // button.
	    if (id_aux == R.id.menu_actionBar_aceptar_aceptar) {boton_validar.performClick(); res = super.onOptionsItemSelected(item);} 
	    else {
	        res = super.onOptionsItemSelected(item);
	    }

	    return res;
	}
}
