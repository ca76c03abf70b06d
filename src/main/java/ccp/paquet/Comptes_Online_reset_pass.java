/*
 * Resets the password of an online account in two steps on one screen. The first button posts the
 * trimmed email to the server. On an "EMAIL_OK" or "EMAIL_YA_HABIA_SIDO_ENV" reply it hides the
 * email panel and shows the code-and-password panel. The second button posts the email kept from
 * the first step with the typed code and new password; on "CORRECTEE" it stores the new password
 * in the local database and closes the screen. Both requests run on a worker thread and hand their
 * reply to the UI thread, and the database handle lives from onCreate to onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class Comptes_Online_reset_pass extends Activity {
	
	/**
	 * Log tag, also passed as the source name to every error report made by this screen.
	 */
	String TAG="MoneyMe_comptes_onl_pass_reset";
    Context contexto_general;
    LinearLayout layout_email, layout_reset_pass;
    Button boton_pedir_clave, boton_resetear_password;
    EditText edit_email, edit_confirmation_code, edit_new_password;
    /**
     * Set by the first button and read by the second, so the reset request carries the address the
     * code was requested for; it stays empty until the first button is pressed with a non-blank
     * email.
     */
    String email_reset="";
    /**
     * Opened in onCreate before the theme is applied and closed in onDestroy; the reset handler
     * also writes the new password through it.
     */
    DatabaseClass bd = null;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		try{  
			
			bd = new DatabaseClass(this);        		
			// The theme is applied before super.onCreate and setContentView, because a theme set
			// after the views are inflated would not affect them.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comptes_online_reset_pass);
			// The application context is kept for the network checks, alerts and error logging
			// done inside the click handlers.
			contexto_general=getApplicationContext();
	    	
	        layout_email = (LinearLayout)findViewById(R.id.Comptes_online_reset_pass_layout_email);
	        layout_reset_pass = (LinearLayout)findViewById(R.id.Comptes_online_reset_pass_layout_codigo_email);
	        edit_new_password = (EditText)findViewById(R.id.Comptes_online_reset_pass_online_password);
	        edit_email = (EditText)findViewById(R.id.Comptes_online_reset_pass_online_email);
	        edit_confirmation_code = (EditText)findViewById(R.id.Comptes_online_reset_pass_online_confirmation_code);
	        boton_pedir_clave = (Button)findViewById(R.id.Comptes_online_reset_pass_email_pedir_clave);    	
	        boton_resetear_password= (Button)findViewById(R.id.Comptes_online_reset_pass_email_reset_password);  
	        
	        //Estado inicial de las capas
	        layout_reset_pass.setVisibility(View.GONE);
	        // Only the email panel shows at first; the code panel appears once the server says the
	        // code email was sent.
	        layout_email.setVisibility(View.VISIBLE);
	        
	        //PEDIR CLAVE                
			boton_pedir_clave.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {					
					try{				
						email_reset = edit_email.getText().toString().trim();			
						// A blank email shows a missing-data toast and sends nothing.
						if (!email_reset.equals("")){
							if(Mis_funciones.haveNetworkConnection(contexto_general)){
								// Create a new HttpClient and Post Header
								final HttpClient httpclient = Mis_funciones.createHttpClient();
								final String url= "https://www.app-server.example/PHPs/MoneyMe/Login/pedir_codigo_reset.php";						
								final HttpPost httppost = new HttpPost(url);
								httppost.setHeader("Authorization", Mis_funciones.getCredentials());
								
								// Add your data
				                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				                // The form carries a protocol version, the email, a fixed phrase,
				                // and the subject, code label and intro text of the email the
				                // server sends; those three texts come from string resources, so
				                // they follow the device's language.
				                nameValuePairs.add(new BasicNameValuePair("version", "2"));				                
				                nameValuePairs.add(new BasicNameValuePair("android_email", email_reset));				  				                
				                nameValuePairs.add(new BasicNameValuePair("frase_clau","<FRASE_CLAU_PEDIR_CODIGO>"));				 	                
			    				nameValuePairs.add(new BasicNameValuePair("sujeto", getResources().getString(R.string.Comptes_Online_reset_pass_email_adjunto)));						    				
			    				nameValuePairs.add(new BasicNameValuePair("texto", ""));
			    				nameValuePairs.add(new BasicNameValuePair("str_codigo_conf", getResources().getString(R.string.Comptes_Online_reset_pass_email_codigo_confirmacion)));	
			    				nameValuePairs.add(new BasicNameValuePair("explicacion_inicial", getResources().getString(R.string.Comptes_Online_reset_pass_email_mensaje_explicacion_ini)));
			    				
				                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				                
				                // The request runs on its own thread, so a slow server does not freeze
				                // the screen. The reply is handled back on the UI thread.
				                new Thread(new Runnable() {
				                public void run() {
				                try {
				                // Execute HTTP Post Request
				                HttpResponse response = httpclient.execute(httppost);
				                
				                //Recojo el resultado
				                final String resultado = Mis_funciones.UTF8_TO_STRING_CCP(response.getEntity());				                
				                // The client is closed only when its type implements Closeable;
				                // otherwise it is left as it is.
				                if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
				                Log.d(TAG, "RESULTADO=" + resultado);
				                // Toasts and visibility changes must run on the UI thread, so the
				                // reply is handed back there.
				                runOnUiThread(new Runnable() {
				                public void run() {
				                // Reply strings are compared exactly; any other reply shows
				                // nothing and leaves the email panel in place, so the user can
				                // press again.
				                if (resultado.equals("USUARIO_NO_EXISTE")){
					    				Toast.makeText(v.getContext(), R.string.Comptes_Online_reset_pass_cuenta_no_existe, Toast.LENGTH_LONG).show();
				                }else if (resultado.equals("ERROR_CONEXION")){
					    				Toast.makeText(v.getContext(), R.string.GENERAL_Error_bd,  Toast.LENGTH_LONG).show();
				                }else if (resultado.equals("EMAIL_OK") || resultado.equals("EMAIL_YA_HABIA_SIDO_ENV")){				                
				                	if (resultado.equals("EMAIL_YA_HABIA_SIDO_ENV")){
				                		Toast.makeText(v.getContext(), R.string.Comptes_Online_reset_pass_email_was_already_sended, Toast.LENGTH_LONG).show();
				                	}else if (resultado.equals("EMAIL_OK")){				                		
				                		Toast.makeText(v.getContext(), R.string.Comptes_Online_reset_pass_email_was_sended, Toast.LENGTH_LONG).show();
				                	}
				                	//Oculto teclado del móvil
				                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				                	// The keyboard is hidden using the email panel's window token,
				                	// before that panel is switched to GONE.
				                	imm.hideSoftInputFromWindow(layout_email.getWindowToken(), 0);
				                	
				                	layout_email.setVisibility(View.GONE);
					        		layout_reset_pass.setVisibility(View.VISIBLE);
				                }				                
				                }
				                });
				                } catch (Exception e) {
				                	// Failures on the worker thread, such as a network or read
				                	// error, are only logged; the user gets no toast in that case.
				                	Mis_funciones.Registrar_error(TAG, e, "OnClick", contexto_general);
				                }
				                }
				                }).start();
				            }else{
				            	// Without a connection nothing is sent, and only a toast asking
				            	// for internet is shown.
				            	Mis_funciones.ALERTAR_CON_MENSAJE(contexto_general,"ES_NECESARIO_INTERNET","TOAST");
				            }
																	
						}else{
							 Toast.makeText(v.getContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
						}
					}catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "OnClick",contexto_general);
			    	}
				}
	        });
			
			//RESETEO EL PASSWORD
			boton_resetear_password.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {					
					try{				
						String confirmation_code = edit_confirmation_code.getText().toString().trim();
						String new_password = edit_new_password.getText().toString();
						// The code is trimmed but the password is sent exactly as typed; the trim
						// here only rejects a blank password, so "  abc " is sent with its spaces.
						if (!confirmation_code.equals("") && !new_password.trim().equals("")){
							if(Mis_funciones.haveNetworkConnection(contexto_general)){
								// Create a new HttpClient and Post Header
								final HttpClient httpclient = Mis_funciones.createHttpClient();
								final String url= "https://www.app-server.example/PHPs/MoneyMe/Login/canvi_de_paraula_entrada.php";						
								final HttpPost httppost = new HttpPost(url);
								httppost.setHeader("Authorization", Mis_funciones.getCredentials());
								
								// Add your data
				                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				                nameValuePairs.add(new BasicNameValuePair("version", "2"));				                
				                // email_reset holds the last address entered in the first step. It
				                // is set as soon as that button is pressed, even if the server
				                // then rejects it, but this panel only appears after an accepted
				                // reply.
				                nameValuePairs.add(new BasicNameValuePair("android_email", email_reset));				  				                
				                nameValuePairs.add(new BasicNameValuePair("frase_clau","<FRASE_CLAU_CANVI_CONTRASENA>"));				 	                
			    				nameValuePairs.add(new BasicNameValuePair("codi_confirmacio", confirmation_code));
			    				nameValuePairs.add(new BasicNameValuePair("nova_contrasena", new_password));
				                
				                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				                
				                // The request runs on its own thread, so a slow server does not freeze
				                // the screen. The reply is handled back on the UI thread.
				                new Thread(new Runnable() {
				                public void run() {
				                try {
				                // Execute HTTP Post Request
				                HttpResponse response = httpclient.execute(httppost);
				                
				                //Recojo el resultado
				                final String resultado = Mis_funciones.UTF8_TO_STRING_CCP(response.getEntity());				                
				                if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
				                runOnUiThread(new Runnable() {
				                public void run() {
				                // Only "CORRECTEE" counts as success: the server has changed the
				                // password, so the local account copy is updated to match and the
				                // screen closes. "USUARIO_NO_EXISTE" and "ERROR_CONEXION" only
				                // show toasts, and any other reply shows nothing.
				                if (resultado.equals("CORRECTEE")){
					    				Toast.makeText(v.getContext(), R.string.Comptes_Online_reset_pass_reseteo_ok, Toast.LENGTH_LONG).show();
					    				//modifico el password en la BD local        			    				
					    				bd.COMPTES_modificar_pass_compte_online(email_reset, new_password);
					    				// finish is called after the local write, so bd is still
					    				// open while that write runs.
					    				finish();
				                }else if (resultado.equals("USUARIO_NO_EXISTE")){
					    				Toast.makeText(v.getContext(), R.string.Comptes_Online_reset_pass_cuenta_no_existe, Toast.LENGTH_LONG).show();
				                }else if (resultado.equals("ERROR_CONEXION")){
					    				Toast.makeText(v.getContext(), R.string.GENERAL_Error_bd, Toast.LENGTH_LONG).show();
				                }
				                }
				                });
				                } catch (Exception e) {
				                	Mis_funciones.Registrar_error(TAG, e, "OnClick", contexto_general);
				                }
				                }
				                }).start();
				            }else{
				            	Mis_funciones.ALERTAR_CON_MENSAJE(contexto_general,"ES_NECESARIO_INTERNET","TOAST");
				            }
																	
						}else{
							 Toast.makeText(v.getContext(), R.string.GENERAL_Faltan_datos, Toast.LENGTH_LONG).show();
						}
					}catch (Exception e) {
						Mis_funciones.Registrar_error(TAG, e, "OnClick",contexto_general);
			    	}
				}
	        });
		}catch (Exception e) {   		
    		// If the failure happens before the application context is fetched, contexto_general
    		// is still null when it is passed here.
    		Mis_funciones.Registrar_error(TAG, e,"OnCreate",contexto_general);
        }
    }
	
	@Override
	protected void onDestroy(){	
		super.onDestroy();
		// bd stays null if its constructor threw in onCreate, so it is closed only when it was
		// created.
		if (bd != null) {
	        bd.close();
	    }
	}	
	
	
	
	@Override	
	protected void onResume() {//Método donde indicaré las cosas a realizar al volver a entrar al layout
        try {
            super.onResume();   
            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general,bd);
            // The global last-activity time moves to now only when the activity check passes,
            // while NOTIFICAR_SE_ESTA_USANDO runs on every resume.
            if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){
            	Variables_globales.fecha_activo = Calendar.getInstance();//Actualizo la fecha de última actividad	           
	        }            
        } catch (Exception e) {
            Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
        }
    }
	
}
