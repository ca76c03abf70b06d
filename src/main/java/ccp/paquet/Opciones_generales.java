/*
 * Lets the user edit general app settings from one screen: the colour theme, the font, a daily
 * reminder toggle and an optional master password. onCreate applies the saved theme, fills the two
 * spinners from parallel key/label lists, restores saved values from the options table through bd,
 * and only then attaches the listeners. Theme and font choices are written to bd as soon as they
 * are picked, and the activity then restarts itself so the new look is applied at the next
 * onCreate. The reminder toggle is also saved on each change, while the password is saved only
 * when the validate button is pressed and the password is confirmed.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Opciones_generales extends Activity {
	Context contexto_general ;
	DatabaseClass bd; 
	String TAG = "MoneyMe_Opciones_generales";
	Spinner spinner_cambio_tema ;
	CheckBox check_recordatorio_diario ;
	ImageButton boton_validar ;
	/**
	 * Keys and display labels are added in pairs, so a spinner position can index
	 * lista_posibles_temas directly to get the key to store.
	 */
	List<String> lista_posibles_temas = new ArrayList<String>();
	List<String> lista_posibles_temas_texto = new ArrayList<String>();
	/**
	 * Set to true so that the first selection callback after setup is skipped, which is the one
	 * fired by restoring the saved theme; without it, opening the screen would save the theme
	 * again and restart the activity in a loop.
	 */
	boolean primera_vez = true ;
	boolean primera_vez_letra = true ;
	String fuente_actual = "SANS" ;

	/**
	 * Holds "styleId;KEY", the form returned by APLICAR_TEMA_ANDROID and built at the fallback
	 * below; only the part after ';' is matched against the spinner keys.
	 */
	String tema_actual = "";
	CheckBox Check_master_password ;
	EditText Edit_master_password ;
	Button Boton_cambiar_password;
	LinearLayout Layout_master_password;
	LinearLayout Layout_editar_password ;
	EditText Edit_master_pass_hint ;
	Spinner spinner_cambio_letra ;
	List<String> lista_posibles_fuentes = new ArrayList<String>();
	List<String> lista_posibles_fuentes_texto = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try{
			bd = new DatabaseClass(this); 
			// The theme has to be applied before super.onCreate
			tema_actual = Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.opciones_generales);
			contexto_general = getApplicationContext(); 
			
			spinner_cambio_tema = (Spinner)findViewById(R.id.Opciones_generales_theme_change_spinner);
			check_recordatorio_diario = (CheckBox) findViewById(R.id.Opciones_generales_check_recordatorio_diario);
			boton_validar = (ImageButton)findViewById(R.id.Opciones_generales_boton_validar);
			
			
			Check_master_password= (CheckBox)findViewById(R.id.Opciones_generales_check_contrasena_maestra);
			Edit_master_password= (EditText)findViewById(R.id.Opciones_generales_edit_contrasena_maestra);
			Boton_cambiar_password = (Button) findViewById(R.id.Opciones_generales_cambiar_master_password );
			Layout_master_password = (LinearLayout) findViewById(R.id.Opciones_generales_layout_password );
			Layout_editar_password= (LinearLayout) findViewById(R.id.Opciones_generales_layout_editar_password);
			
			Edit_master_pass_hint = (EditText)findViewById(R.id.Opciones_generales_pass_hint);
			
			spinner_cambio_letra = (Spinner) findViewById(R.id.Opciones_generales_font_change_spinner);
			
			// Starts in the "no password" layout: the box is unchecked, the change button is
			// hidden and the edit area is shown. The block near the end of the try switches this
			// if a password is already stored.
			Check_master_password.setChecked(false);
				Boton_cambiar_password.setVisibility(View.GONE);
				Layout_editar_password.setVisibility(View.VISIBLE);
				Layout_master_password.setVisibility(View.GONE);

			
			 
			
			 
			// API 11 and above offer nine Holo-based themes; older devices get only BLACK and
			// LIGHT. For example, a saved "HOLO_LIGHT" is not found on an old device and falls
			// back to LIGHT.
			if (android.os.Build.VERSION.SDK_INT >= 11 ){
				
				lista_posibles_temas.add("WALL_1_HOLO_LIGHT");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Theme_change_theme_wallpaper)+" 1");
				
				lista_posibles_temas.add("WALL_2_HOLO_LIGHT");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Theme_change_theme_wallpaper)+" 2");
				
				lista_posibles_temas.add("WALL_3_HOLO_LIGHT");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Theme_change_theme_wallpaper)+" 3");
				
				lista_posibles_temas.add("WALL_4_HOLO_LIGHT");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Theme_change_theme_wallpaper)+" 4");
				
		
		
				lista_posibles_temas.add("HOLO");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Widget_anadir_ingr_gasto_conf_color_negro));
				
				lista_posibles_temas.add("HOLO_LIGHT");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Widget_anadir_ingr_gasto_conf_color_blanco));
				
				lista_posibles_temas.add("HOLO_LILA");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Widget_anadir_ingr_gasto_conf_color_lila));
				
				
				lista_posibles_temas.add("HOLO_BLAU");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Widget_anadir_ingr_gasto_conf_color_azul));
				
				
				lista_posibles_temas.add("HOLO_GROC");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.GENERAL_Color_groc));
				
	
					
				 
			}else{
				lista_posibles_temas.add("BLACK");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Widget_anadir_ingr_gasto_conf_color_negro));
				lista_posibles_temas.add("LIGHT");
				lista_posibles_temas_texto.add(this.getResources().getString(R.string.Widget_anadir_ingr_gasto_conf_color_blanco));
			}
			
			 
			 
			// The array is sized from the key list but filled from the label list; both lists have
			// the same length because their entries are added together.
			String arr_prov []   = new String[lista_posibles_temas.size()];
			arr_prov = lista_posibles_temas_texto.toArray(arr_prov);
			ArrayAdapter<String> spinner_adapter_temas =
					new ArrayAdapter<String>(this, R.layout.spinner_simple_layout,R.id.Spinner_simple_textView, arr_prov);
			spinner_cambio_tema.setAdapter(spinner_adapter_temas);
			primera_vez = true;
			// If the stored theme is missing or not in this device's list, the light theme is
			// selected instead. The flag is reset first so that this second programmatic selection
			// is also ignored by the listener.
			boolean encontrado =BUSCAR_TEMA_EN_SPINNER();
			if (!encontrado){
				if (android.os.Build.VERSION.SDK_INT >= 11 ){
					tema_actual = Integer.toString(R.style.HOLO_LIGHT_CCP_GRAN )+";HOLO_LIGHT";
				}else{
					tema_actual = Integer.toString(R.style.LIGHT_CCP_GRAN) +";LIGHT";
				}
				primera_vez = true;
				BUSCAR_TEMA_EN_SPINNER();
			}
			
			 
			
			/// SELECCIONAR FUENTE
			 fuente_actual = bd.OPCIONS_obtener_campo("FUENTE_ANDROID", "", "op_dato1_str", "Opciones_generales_23");
			 
			
			 
			// The font keys also serve as their own labels.
			lista_posibles_fuentes.add("SANS");
			lista_posibles_fuentes_texto.add("SANS");
			
			lista_posibles_fuentes.add("ALBA");
			lista_posibles_fuentes_texto.add("ALBA");
			
			lista_posibles_fuentes.add("ARIAL");
			lista_posibles_fuentes_texto.add("ARIAL");
			
			lista_posibles_fuentes.add("VERDANA");
			lista_posibles_fuentes_texto.add("VERDANA");
			
			lista_posibles_fuentes.add("ROBOTO");
			lista_posibles_fuentes_texto.add("ROBOTO");
			
			
			lista_posibles_fuentes.add("SOOS");
			lista_posibles_fuentes_texto.add("SOOS");
			
			lista_posibles_fuentes.add("MONOF");
			lista_posibles_fuentes_texto.add("MONOF");
			
			lista_posibles_fuentes.add("FOLKS");
			lista_posibles_fuentes_texto.add("FOLKS");
			
			lista_posibles_fuentes.add("JANDA");
			lista_posibles_fuentes_texto.add("JANDA");
			
			String [] nueva_fuentes_disponibles   = new String[lista_posibles_fuentes.size()];
			nueva_fuentes_disponibles  = lista_posibles_fuentes_texto.toArray(nueva_fuentes_disponibles);
			ArrayAdapter<String> spinner_adapter_cambio_letra =
					new ArrayAdapter<String>(this, R.layout.spinner_simple_layout,R.id.Spinner_simple_textView, nueva_fuentes_disponibles);
			spinner_cambio_letra.setAdapter(spinner_adapter_cambio_letra);
			primera_vez_letra = true;
			// A null or unknown stored font matches no entry, because equals fails, so the
			// selection falls back to "SANS".
			boolean encontrado_fuente =BUSCAR_FUENTE_EN_SPINNER();
			if (!encontrado_fuente){
				fuente_actual = "SANS";
				primera_vez_letra = true;
				BUSCAR_FUENTE_EN_SPINNER();
			}
			 
			/// BUSCAR RECORDATORIO DIARIO
			String recordatorio_diario  = bd.OPCIONS_obtener_campo("REC_DIARIO_GASTOS", "","op_dato1_str","Opciones_generales");
			// Any value other than "SI", including null, leaves the reminder unchecked. The
			// listener is attached later, so setting the box here does not write to bd.
			if (recordatorio_diario != null && recordatorio_diario.equals("SI")){
				check_recordatorio_diario.setChecked(true);
			}else{
				check_recordatorio_diario.setChecked(false);
			}
			
			
			/// BUSCAR PASSWORD
			String master_password   = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "","op_dato1_str","Opciones_generales");
			// A non-empty stored value means a password already exists. The edit area is hidden
			// and the change button is shown. The visibilities are set by hand because the
			// checkbox listener is attached only after this block.
			if (master_password != null && !master_password.equals("")){
				Check_master_password.setChecked(true);
				Boton_cambiar_password.setVisibility(View.VISIBLE);
				Layout_editar_password.setVisibility(View.GONE);
				Layout_master_password.setVisibility(View.VISIBLE);
			}
				
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG,  e, "OnCreate ",contexto_general);
		}
		
		
		
		
		
		// BOTON DE CAMBIAR PASSWORD
		Boton_cambiar_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					// Clears the field and reopens the edit area. The validate button treats a
					// visible edit area as a request to set a new password.
					Edit_master_password.setText("");
					Layout_editar_password.setVisibility(View.VISIBLE);
					Boton_cambiar_password.setVisibility(View.GONE);
					
				}catch (Exception e){
					Mis_funciones.Registrar_error(TAG,  e, "Boton_cambiar_password ",contexto_general);
				}
				
				
			}
		});
		
		// LISTENER MASTER PASSWORD
		Check_master_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean estado) {
				try{
					// Only toggles the password section's visibility; nothing is saved until the
					// validate button is pressed.
					if (estado){
						Layout_master_password.setVisibility(View.VISIBLE);
						
					}else{
						Layout_master_password.setVisibility(View.GONE);
						
					}
					
				}catch (Exception e){
					Mis_funciones.Registrar_error(TAG,  e, "onCheckedChanged ",contexto_general);
				}
				
				
			}
		});
		
		// LISTENER BOTON_VALIDAR
				boton_validar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View arg0) {
						try{
							// There are three cases. If the box is unchecked, the stored password
							// is cleared and the screen closes. If it is checked with the edit
							// area hidden, the existing password is kept and the screen closes. If
							// it is checked with the edit area visible, a new password must be
							// typed, then confirmed in a dialog, before saving.
							boolean continuar = true ;
							if (Check_master_password.isChecked()){
								if (Layout_editar_password.getVisibility() == View.VISIBLE){
									// The screen stays open here; it closes only inside the
									// dialog's OK handler after a matching confirmation.
									continuar = false;
									final String  master_password = Edit_master_password.getText().toString();
									if (master_password.trim().equals("")){
										Toast toast_normal = Toast.makeText(arg0.getContext(),
												R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG);
										toast_normal.show();
									}else{
										// The confirmation field is created in code and placed in
										// the dialog. The typed password is captured as a final
										// local so the OK handler can compare against it.
										final EditText input = new EditText(arg0.getContext());

										AlertDialog.Builder alertDialog = new AlertDialog.Builder(Opciones_generales.this);
										 // Setting Dialog Title
										alertDialog. setTitle(Opciones_generales.this.getResources().getString(R.string.Login_screen_confirmar_password));
										alertDialog.setView(input);
										alertDialog.setPositiveButton( android.R.string.ok, 
												new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which) {
													try{

														String contrasena_confirma  = input.getText().toString();
														if (contrasena_confirma.equals(master_password)){

															// Slot 0 is the option key, slot 1 holds the value
															// produced by Mis_funciones.MD5 from the password,
															// and slot 3 holds the hint text. The other slots
															// stay null.
															String[] datos   = new String[20];
															datos[0] = "MASTER_PASSWORD";
															datos[1] = Mis_funciones.MD5(master_password);
															datos[3] = Edit_master_pass_hint.getText().toString();
															
															bd.OPCIONS_Insercion(datos, true,contexto_general);
															
															Mis_funciones.NOTIFICAR_SE_ESTA_USANDO( contexto_general,bd);
															// Updates the in-memory flag along with the stored
															// value so the rest of the app sees the change
															// without reading bd again.
															Variables_globales.master_password = true ;
															
															finish();
															
														}else{
															// On a mismatch the dialog closes, but the activity
															// stays open, so the user can press validate again.
															Toast toast_normal = Toast.makeText(contexto_general,
																	R.string.Login_screen_password_no_coinciden, Toast.LENGTH_LONG);
															toast_normal.show();
														}
														
														

													}catch (Exception e ){
														Mis_funciones.Registrar_error(TAG,  e, "onclick confirmar ",contexto_general);
													}


												}

												}
												); 

										alertDialog.setNegativeButton(android.R.string.cancel,
												new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface dialog, int whichButton) { // Canceled.

											}
										});
										// Showing Alert Message
										alertDialog.show();
									}

								}
							}else{
								// An empty value in slot 1 is what onCreate reads as "no password"
								// on the next visit.
								String[] datos   = new String[20];
								datos[0] = "MASTER_PASSWORD";
								datos[1] = "";
								bd.OPCIONS_Insercion(datos, true,contexto_general);
								Mis_funciones.NOTIFICAR_SE_ESTA_USANDO( contexto_general,bd);
								Variables_globales.master_password = false ;
							}
							
						

							// Closes the screen in the unchecked case and the keep-existing case;
							// the new-password case closes only from the dialog.
							if (continuar){
								finish();
							}

						}catch (Exception e ){
							Mis_funciones.Registrar_error(TAG,  e, "boton_validar ",contexto_general);
						}


					}
				});

				
		// LISTENER RECORDATORIO DIARIO DE QUE SE HAN ANOTADO GASTOS
				check_recordatorio_diario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean estado) {
						try{
							// Saved on every toggle rather than on validate, so leaving the screen
							// by the back button still keeps the change.
							String valor = "NO";
							if (estado){
								valor = "SI";
							}
							String[] datos = new String[20];
							datos[0] = "REC_DIARIO_GASTOS";
							datos[1] = valor;
							bd.OPCIONS_Insercion(datos, true,contexto_general);
						}catch (Exception e){
							Mis_funciones.Registrar_error(TAG,  e, "onCheckedChanged ",contexto_general);
						}
					}
				});
				
		// LISTENER DE CAMBIO DE FUENTE
				spinner_cambio_letra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						try{
							// Skips the callback caused by the programmatic setSelection in
							// BUSCAR_FUENTE_EN_SPINNER. After this, each later pick is treated as
							// a real user choice.
							if (primera_vez_letra){
								
							}else{
								Log.d(TAG, "SELECCIONADO LETRA "+position);
								String letra_escogida = lista_posibles_fuentes.get(position).toString();
								String[] datos_op = new String[20];
								datos_op[0] = "FUENTE_ANDROID";
								datos_op[1] = letra_escogida;
								bd.OPCIONS_Insercion(datos_op, true,contexto_general);
								// Saves the font, then starts a fresh instance of this screen, so
								// it is rebuilt with the saved font preselected.
								// APLICAR_FUENTE_PROGRAMA is then called with the application
								// context.
								finish();
								Intent intent = new Intent(contexto_general, Opciones_generales.class);
								startActivity(intent);
								Mis_funciones.APLICAR_FUENTE_PROGRAMA(bd,contexto_general);
							}
							primera_vez_letra = false;
						}catch (Exception e){
							Mis_funciones.Registrar_error(TAG,  e, "onItemClick ",contexto_general);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});


		// LISTENER DE TEMA 
				spinner_cambio_tema.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						try{
							// Same skip rule as for the font spinner, which applies to the restore
							// done in onCreate.
							if (primera_vez ){ 
								
							}else{
								Log.d(TAG, "SELECCIONADO TEMA "+position);
								String tema = lista_posibles_temas.get(position).toString();

								
								String[] datos_op = new String[20];
								datos_op[0] = "TEMA_ANDROID";
								datos_op[1] = tema;
								bd.OPCIONS_Insercion(datos_op, true,contexto_general);
								
								// Restarting is needed because a theme can only be applied before
								// super.onCreate, as onCreate does; the new instance reads
								// TEMA_ANDROID from bd.
								finish();
								Intent intent = new Intent(contexto_general, Opciones_generales.class);
								startActivity(intent);


							}
							primera_vez = false;
						}catch (Exception e){
							Mis_funciones.Registrar_error(TAG,  e, "onItemClick ",contexto_general);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}


				});
	}
	
	@Override
	protected void onDestroy() {

		// Releases the database helper that was opened in onCreate; the null check covers a
		// failure before it was assigned.
		super.onDestroy();
		try{
		if (bd != null){
			bd.close();
		}
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG,  e, "onDestroy ",contexto_general);
		}
		}
	
	
	@Override
	protected void onResume() {
		try{
			super.onResume();
			// Runs on every return to the screen. When ACTIVITY_COMPROBAR_ACTIVIDAD returns true,
			// the current time is stored in the global fecha_activo.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO( contexto_general,bd);
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)){
				
				Variables_globales.fecha_activo =Calendar.getInstance();
			}
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG,  e, "OnCreate ",contexto_general);
		}

	}
	
	
	
	/**
	 * Selects the spinner entry whose key equals the part of tema_actual after ';' and returns
	 * whether one was found. Only the first match is used.
	 */
	private boolean BUSCAR_TEMA_EN_SPINNER(){
		try{
			boolean encontrado = false;
			// An empty or ';'-less value splits into a single element, so the loop is skipped and
			// false is returned. For example, "123;HOLO" gives ["123","HOLO"] and selects position
			// 4 on API 11 or above.
			String[] tema_aux = tema_actual.split(";");
			if (tema_aux.length > 1){
				for (int i=0 ; i < lista_posibles_temas.size();i++ ){
					if (!encontrado){
						if (lista_posibles_temas.get(i).toString().equals(tema_aux[1])){
							spinner_cambio_tema.setSelection(i, true);
							encontrado = true;
						}
					}
				}
			}
			return encontrado;
			
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG,  e, "BUSCAR_TEMA_EN_SPINNER ",contexto_general);
			return false;
		}
	}
	
	/**
	 * Selects the first spinner entry equal to fuente_actual and returns whether one was found; on
	 * any exception it logs the error and returns false.
	 */
	private boolean BUSCAR_FUENTE_EN_SPINNER(){
		try{
			boolean encontrado = false;
			Log.d(TAG, "FUENTE ACTUAL="+fuente_actual);
			for (int i=0 ; i < lista_posibles_fuentes.size();i++ ){
				if (!encontrado){
					if (lista_posibles_fuentes.get(i).toString().equals(fuente_actual)){
						Log.d(TAG, "PONGO QUE SEA SELECTION="+i);
						encontrado = true;
						
						// Re-arms the skip flag right before setSelection, so the selection
						// callback that follows is not taken as a user choice.
						primera_vez_letra = true;

						spinner_cambio_letra.setSelection(i, true);
					}
				}
			}
			return encontrado;
			
		}catch (Exception e){
			Mis_funciones.Registrar_error(TAG,  e, "BUSCAR_FUENTE_EN_SPINNER ",contexto_general);
			return false;
		}
	}
	 

 

}
