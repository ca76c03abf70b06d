/*
 * Activity showing the premium/no-ads screen. onCreate opens a database helper, applies the theme,
 * binds views and title fonts, and checks network access. It then branches on the package name:
 * "ccp.paquet_pagat" gets a reduced layout with the status, ads and buttons hidden, while any
 * other package shows its own ad only when launched with an ad extra, and shows the go-premium
 * block only while Variables_globales.IS_PREMIUM is false. One button clears the premium flag in
 * memory and in shared preferences, then restarts at ComptesActivity. onResume reports usage and
 * may stamp the active time, and onDestroy closes the database helper.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class Compras_integradas extends Activity  {

	/**
	 * Log tag, also passed to Registrar_error by every catch block in this class.
	 */
	String TAG = "MoneyMe_ComprasIntegeradas";


    LinearLayout Layout_go_premium;
    LinearLayout Layout_anuncio_propio;

    ImageView boton_eliminar_premium_temp;

    Context contexto_general;

    DatabaseClass bd;

    SharedPreferences settings;

	TextView TextView_estado_premium;	
	TextView TextView_explicacion_general;	

    final int Purchase_request_code_remove_ads = 10001;
    
    String package_name;
    
    /**
     * Stays false until onCreate sets it from haveNetworkConnection.
     */
    boolean acceso_internet = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    // Progress marker for onCreate whose value at failure goes into the error message; for
    // example, an exception while applying title fonts leaves parte at 3 and is logged as
    // "OnCreate parte=3".
    double parte = 0;
		try {
            // The database helper is created and the theme helper runs before super.onCreate and
            // setContentView, so whatever the theme step sets is in place before the layout is
            // inflated.
            bd = new DatabaseClass(this);
            Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
            
            super.onCreate(savedInstanceState);
			
				setContentView(R.layout.compras_integradas);
				
				contexto_general = getApplicationContext();
				// Same preferences file the delete button later writes the "IS_PREMIUM" key into.
				settings = getSharedPreferences("DATOS_COMPTES", MODE_PRIVATE);
				// Decides which of the two branches below builds the screen.
				package_name = contexto_general.getPackageName(); 
				
	    	    parte = 1;
	    	    
	    	 // -------------------------------------------------
				//      Definir layouts, textview...
				// -------------------------------------------------
	    	    Layout_go_premium = (LinearLayout) findViewById(R.id.Compras_integradas_eliminar_anuncios);
	    	    TextView_estado_premium = (TextView) findViewById(R.id.Compras_integradas_premium_estado);
	    	    boton_eliminar_premium_temp = (ImageView) findViewById(R.id.Compras_integradas_eliminar_licencia_temp);
	    	    Layout_anuncio_propio = (LinearLayout) findViewById(R.id.Compras_integradas_anuncio_propio);	    	    
	    	    TextView_explicacion_general = (TextView) findViewById(R.id.Compras_integradas_eliminar_explicacion_general);	    	    
	    	    		
	    	    parte = 3;
	    	    // -------------------------------------------------
				//      Cargar los titulos
				// -------------------------------------------------
				TextView TextView_titulo = (TextView) findViewById(R.id.Compras_integradas_licencia_titulo);
				Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titulo);
				TextView TextView_go_premium_titulo = (TextView) findViewById(R.id.Compras_integradas_licencia_go_premium_titulo);
				Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_go_premium_titulo);
				Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_estado_premium);				
				

	            parte = 4;
				// ---------------------
				// comprobar el acceso a internet
				// ---------------------    			 			
				acceso_internet = Mis_funciones.haveNetworkConnection(contexto_general);
				
				// ---------------------
				// NOMES si es la version de pago -> Cambiar a titulo "MoneyMe NO ADS" (en desuso)
				// ---------------------			
				if (package_name.equals("ccp.paquet_pagat")){

					parte = 5;
					
					TextView_titulo.setText(getResources().getString(R.string.MoneyMeNoAds_desuso));
					
					LinearLayout Layout_estado_premium = (LinearLayout) findViewById(R.id.Compras_integradas_layout_licencia_estado);
					Layout_estado_premium.setVisibility(View.GONE);
					
					TextView TextView_anuncio_1 = (TextView) findViewById(R.id.Compras_integradas_anuncio_1);
					TextView TextView_anuncio_2 = (TextView) findViewById(R.id.Compras_integradas_anuncio_2);
					TextView TextView_anuncio_3 = (TextView) findViewById(R.id.Compras_integradas_anuncio_3);
					TextView TextView_anuncio_4 = (TextView) findViewById(R.id.Compras_integradas_anuncio_4);
					
					TextView_anuncio_1.setText(R.string.MoneyMeNoAds_desuso_anunci_1);
					TextView_anuncio_2.setText(R.string.MoneyMeNoAds_desuso_anunci_2);
					TextView_anuncio_3.setVisibility(View.GONE);
					TextView_anuncio_4.setVisibility(View.GONE);
					
					TextView_anuncio_2.setTextSize(24);
					

					TextView_explicacion_general.setVisibility(View.GONE);

					//1. El boton que hay al boton inferior "eliminar"
					boton_eliminar_premium_temp.setVisibility(View.GONE);
					//2. Eliminar este anuncio
					Layout_go_premium.setVisibility(View.GONE);
					
					
					Drawable img = contexto_general.getResources().getDrawable(R.drawable.ic_launcher);
					// setCompoundDrawables draws using the drawable's own bounds, so without this
					// 150x150 pixel size the icon would not appear.
					img.setBounds(0, 0, 150, 150); // set the image size
					TextView_titulo.setCompoundDrawables(img, null, null, null); // set drawable to left
					
				}else{
					
					parte = 6.1;
					
					// ---------------------
					// NOMES es la PRO si proviene de un anuncio
					// ---------------------
					
					Layout_anuncio_propio.setVisibility(View.GONE);
					
					// 1 . Empezar recuperando las variables que provienen del intent
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						// Checked for null first, since calling equals on a missing string would
						// throw.
						if ((extras.getString("TIPO") != null)){
							if (extras.getString("TIPO").equals("ANUNCIO")){
								Layout_anuncio_propio.setVisibility(View.VISIBLE);
						        
						        Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titulo);
						        
						        
						        TextView_explicacion_general.setVisibility(View.GONE);
						        
							}						
						}
					}
					
					// -------------------
					// ELIMINAR LOS ANUNCIOS
					// -------------------
					
					
					// Si quiere eliminar los anuncios, pero ya lo ha eliminado porque tiene la app premium, ocultar esta parte
					if (Variables_globales.IS_PREMIUM ){
						
						Layout_go_premium.setVisibility(View.GONE);
						
					}else{
						
						Layout_go_premium.setVisibility(View.VISIBLE);
						
					}		
				
				}
				
			} catch (Exception e) {
			
			// If the failure came before the application context was fetched, contexto_general is
			// still null here and parte is 0.
			Mis_funciones.Registrar_error(TAG, e, "OnCreate parte=" + parte, contexto_general);
		
		}

	// Clears the in-memory flag first, then persists false so the next start reads the same state.
	boton_eliminar_premium_temp.setOnClickListener(new View.OnClickListener(){

		@Override					
		public void onClick(View v) {	
			
			try {												
						
				// --------------------------
				// quitar el estado premium
				// --------------------------
				Variables_globales.IS_PREMIUM = false;
				
				// 1 Actualizar settings
				SharedPreferences.Editor editor = settings.edit();								
				editor.putBoolean("IS_PREMIUM", false);							
				// commit writes the preference synchronously before the restart below.
				editor.commit();
				
	            // -----------------------------
	            // volver al inicio
	            // -----------------------------
				Intent intent = new Intent(contexto_general, ComptesActivity.class);
	            // NEW_TASK together with CLEAR_TASK makes ComptesActivity the root of a fresh task
	            // and drops the activities below it; before API 11 only NEW_TASK is added, so
	            // earlier activities stay on the stack.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	                 //FLAG_ACTIVITY_CLEAR_TASK only available on API >= 11
	                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	             }

	            startActivity(intent);
	    	    // Closes this screen so it is not left behind the new task, even on older APIs.
	    	    finish();													
	  				
	            }catch (Exception e) {
            		Mis_funciones.Registrar_error(TAG, e, "Layout_go_premium click", contexto_general);
            }
  			
            }
});
		
	
// A tap here only writes a debug log line; any exception is passed to Registrar_error.
Layout_go_premium.setOnClickListener(new View.OnClickListener(){

		@Override					
		public void onClick(View v) {		

	    	try {	    		
	    		
	    		
	    		  Log.d(TAG, "Layout_go_premium ONCLICK");
	  				            	
	            }catch (Exception e) {
            		Mis_funciones.Registrar_error(TAG, e, "Layout_go_premium click", contexto_general);
            }
  			
            }
});



        
	}
    
    @Override
	 protected void onDestroy() { 

		super.onDestroy();
		// bd is null if onCreate failed before the DatabaseClass constructor returned.
		if(bd!= null ){
			bd.close();
		}
 }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		

	}
    
	
	@Override
	protected void onResume(){
	    try {
	    	super.onResume();	     	   
	    	 
	    	// -----------------------------
	   		// Notificar que se esta usando
	   		// -----------------------------
	   		Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);	    	    	
	    	
	    	 // The active timestamp is refreshed to the current time only when
	    	 // ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
	    	 if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)){
  		    	
  		    	Variables_globales.fecha_activo = Calendar.getInstance();
  		    }	    	 
	    	
	             
	    }catch (Exception e) {
        	// Failures from super.onResume or either helper call are logged under the "OnCreate "
        	// label.
        	Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general);
        }
	}
	
	}
