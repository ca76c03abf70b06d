/*
 * Runs a step-by-step feature walkthrough screen. The integer posicion picks which screen is
 * shown. Mostrar_texto_segun_posicion hides every panel and then fills and reveals the one that
 * matches posicion, and Ejecutar_animacion wraps that swap in slide-out and slide-in animations.
 * onCreate reads the optional DEMO_FORZADA and VENTANA_ORIGEN extras to pick the starting screen,
 * records first-launch dates in the database, builds the navigation drawer on API 11 and above,
 * and wires the buttons. Each tap on the next button advances posicion by one until the sequence
 * ends or a forced single screen has been shown, and then the activity finishes.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Demostracion_1 extends Activity {
 DatabaseClass bd=null;
 Context contexto_general;
 String ventana_origen="";
 Button boton_siguiente, boton_crear_cuenta_demo;
 /**
  * Holds the slide-out and slide-in animations for the main layout, plus four fade animations that
  * are staggered in onCreate for the first screen.
  */
 Animation animacion_entrada, animacion_salida, animacion_fadein_1, animacion_fadein_2, animacion_fadein_3, 
 animacion_fadein_4;
 ImageView imageview, imageview_2, imageview_lay_car_1, imageview_dem1_1, imageview_dem1_2, imageview_dem1_3;
 TextView texto_bienvenido, texto_demostracion, lay_car_pequeno_texto, textivew_dem1_4;
 LinearLayout layout;
 LinearLayout layout_columna, layout_texto_imagen, layout_caracteristicas,layout_caract_fadein;
 ScrollView scroll;
 /**
  * Progress marker set at each stage of onCreate (1, 2, 3, 4, 4.4, 4.6, 4.8, 4.9) and added to the
  * error log entry, so a logged exception shows how far setup got.
  */
 double parte=0;
 /**
  * Set to true only when DEMO_FORZADA matched a known screen. The first tap on the next button
  * then closes the activity instead of advancing.
  */
 boolean finalizar=false;
 //----------------SLIDER
 private DrawerLayout mDrawerLayout;
 private ListView mDrawerList;
 private ActionBarDrawerToggle mDrawerToggle;
 private FrameLayout mDrawerFrame;
 private String TAG = "MoneyMe_Demostracion_1";
 
 //Formatos de fecha
 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
 SimpleDateFormat formatter_hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
 
 /**
  * Progress dialog shown by CREAR_CUENTA_DE_PRUEBA while the demo account is created.
  * FINALIZAR_DEMOSTRACION dismisses it when it is not null.
  */
 ProgressDialog dialog_espera=null;
 
 /**
  * Screen identifiers that are compared against posicion. The leading zero makes 003 to 007 octal
  * literals, but their values are still 3 to 7. The default sequence relies on 7, 8 and 9 being
  * consecutive, because the next button adds one each time.
  */
 int pos_demo_deudas=003, pos_demo_presupuestos=004, pos_demo_cupones=005, pos_demo_objetivos=23, pos_demo_backups_online=006,
  pos_explicacion_online=20, pos_importa_free_ok=700, pos_video_fadein_windows=007, pos_resumen_columna=8;
 /**
  * Starts at 7, the fade-in screen. Default path: 7, tap to 8 (column summary), tap to 9 (closing
  * screen), then tap to 10, which fails the check posicion < 10 and finishes the activity.
  */
 int posicion=pos_video_fadein_windows, pos_resumen_completo=666, pos_demo_disfruta=9;
 /**
  * True only when this onCreate recorded the first entry. The closing screen checks it before
  * touching the accounts table.
  */
 boolean primera_ejecucion_de_moneyme=false;
 
 
 
@Override
protected void onCreate(Bundle savedInstanceState) {
 try {
	 //CEATE DATABASE
	 bd = new DatabaseClass(this);
	
	 // The theme is set before super.onCreate and setContentView so that the views are inflated
	 // with it. API 11 and above get the Holo variant.
	 if (android.os.Build.VERSION.SDK_INT>=11){
	     setTheme(R.style.HOLO_LIGHT_CCP_GRAN);
	 }else{
	 setTheme(R.style.LIGHT_CCP_GRAN);
	 }
	 
	 
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.demostracion_1);
	 parte=1;
	 contexto_general = getApplicationContext();
	 
	 	 // Without any extras, the screen starts at the fade-in step and the origin defaults to
	 	 // "comptes".
	 	 Bundle bundle= getIntent().getExtras();
	    				 
	    		if(bundle!=null) {
	    			parte=2;
	    			 // A recognised DEMO_FORZADA value jumps straight to one feature screen and
	    			 // sets finalizar. An unrecognised value or a missing key falls back to the
	    			 // fade-in start with finalizar left false, so the normal sequence plays.
	    			 if(bundle.getString("DEMO_FORZADA")!=null){
			    		   String demo_forzada= bundle.getString("DEMO_FORZADA");
			    		   
			    		   if(demo_forzada.equals("BACKUPS_ONLINE")){ posicion= pos_demo_backups_online; finalizar=true;
			    		   }else if(demo_forzada.equals("DEMO_DEUDAS")){ posicion= pos_demo_deudas; finalizar=true;
			    		   }else if(demo_forzada.equals("DEMO_ONLINE")){ posicion= pos_explicacion_online; finalizar=true;
			    		   }else if(demo_forzada.equals("PRESUPUESTOS")){ posicion= pos_demo_presupuestos; finalizar=true;
			    		   }else if(demo_forzada.equals("OBJETIVOS")){ posicion= pos_demo_objetivos; finalizar=true;
			    		   }else if(demo_forzada.equals("CUPONES")){ posicion= pos_demo_cupones; finalizar=true;
			    		   }else if(demo_forzada.equals("IMPORTACION_FREE_OK")){ posicion= pos_importa_free_ok; finalizar=true;
			    		   }else{ posicion= pos_video_fadein_windows; }
			    		   
			    		   
			    	   }else{ posicion= pos_video_fadein_windows; }
	    			 parte=3;
			    	   
			    	   // When extras exist but VENTANA_ORIGEN is absent, the origin also falls
			    	   // back to "comptes".
			    	   if(bundle.getString("VENTANA_ORIGEN")!=null){    	   
			    		   ventana_origen=bundle.getString("VENTANA_ORIGEN");
			    	   }else{
			    		   ventana_origen="comptes";
			    	   }
	    		}else{
	    			posicion= pos_video_fadein_windows;
	    			ventana_origen="comptes";
	    		}
	 
	 
	 parte=4;
	 texto_bienvenido = (TextView) findViewById(R.id.Demostracion_1_texto_bienvenida);
	 texto_demostracion = (TextView) findViewById(R.id.Demostracion_1_texto);
	 lay_car_pequeno_texto = (TextView) findViewById(R.id.Demostracion_1_lay_car_pequeno_texto);
	 boton_siguiente = (Button) findViewById(R.id.Demostracion_1_boton_sig);
	 boton_crear_cuenta_demo = (Button) findViewById(R.id.Demostracion_1_boton_crear_cuenta_demo);
	 layout = (LinearLayout) findViewById(R.id.Demostracion1_linearLayout);
	 layout_texto_imagen = (LinearLayout) findViewById(R.id.Demostracion1_LinearLayout_texto_imagen);
	 layout_caracteristicas = (LinearLayout) findViewById(R.id.Demostracion1_LinearLayout_caracteristicas);
	 layout_columna = (LinearLayout) findViewById(R.id.Demostracion1_LinearLayout_columna);
	 layout_caract_fadein = (LinearLayout) findViewById(R.id.Demostracion1_video_fadein);
	 scroll =(ScrollView) findViewById(R.id.Demostracion_1_scrollview);
	 imageview_dem1_1 = (ImageView) findViewById(R.id.Demostracion1_imagen_1);
	 imageview_dem1_2 = (ImageView) findViewById(R.id.Demostracion1_imagen_2);
	 imageview_dem1_3 = (ImageView) findViewById(R.id.Demostracion1_imagen_3);
	 
	  parte=4.4;
	textivew_dem1_4 = (TextView) findViewById(R.id.Demostracion1_dem1_texto_titulo);
	 // The same anim_fadeout resource is loaded four times because each view needs its own
	 // Animation instance to carry a different start offset. With offsets of 0, 800, 1600 and 2400
	 // ms, the elements appear one after another.
	 animacion_fadein_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout );
	 animacion_fadein_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout );
	 animacion_fadein_2.setStartOffset( 800 );
	
	 animacion_fadein_3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout );
	 animacion_fadein_3.setStartOffset( 1600 );
	 
	 animacion_fadein_4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout );
	 animacion_fadein_4.setStartOffset( 2400 );
	 
	 
	 parte=4.6;
	
	
	 
	 
	 // The demo-account button starts hidden, so its listener below runs only if the button is
	 // made visible.
	 boton_crear_cuenta_demo.setVisibility(View.GONE);
	 
	 
	 // Load the animations from xml 
	 animacion_salida = AnimationUtils.loadAnimation(this, R.anim.translacion_demostracion_izq);
	 // Load the animations from xml 
	 animacion_entrada = AnimationUtils.loadAnimation(this, R.anim.translacion_demostracion_der);
	 animacion_entrada.setStartOffset( 10 );
	 
	 TextView TextView_demostracion_titulo = (TextView) findViewById(R.id.Demostracion1_titul_programa);
	 Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_demostracion_titulo);
	 
	 boton_siguiente.setText(R.string.GENERAL_Siguiente);
	 
	 parte=4.8;
	//--------si es la primera vez que entra registra la fecha 
	 if(bd.OPCIONS_Es_primera_entrada(contexto_general)){

			// On the first entry, two option records are written. Each uses a fresh 20-slot array
			// with the key in slot 0 and the value in slot 5: PRES_MOSTRADA with today's date as
			// yyyy-MM-dd, and ULT_INSERCION with the full timestamp as yyyy-MM-dd HH:mm:ss.
			Calendar hoy = Calendar.getInstance();
			
			final SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			
			String [] vector_datos_aux = new String [ 20];
			vector_datos_aux[0] ="PRES_MOSTRADA";
			vector_datos_aux[5] = formato.format(hoy.getTime());
			bd.OPCIONS_Insercion( vector_datos_aux, true, contexto_general);
			
			//reseteamos ultima entrada en moneyme
			vector_datos_aux = new String [ 20];
			vector_datos_aux[0] ="ULT_INSERCION";
			vector_datos_aux[5] = formatter_hora.format(hoy.getTime());
			bd.OPCIONS_Insercion( vector_datos_aux, true, contexto_general);
			
			
			primera_ejecucion_de_moneyme=true;
	 }
	 
	 
	 
	 // Actualizar texto segun posicion
	 parte=4.9;
	 // The first screen is filled before the slide-in starts, so the entering layout already shows
	 // the right content.
	 Mostrar_texto_segun_posicion(getApplicationContext());
	 Ejecutar_animacion("ENTRADA");
	 
	 }catch ( Exception e ){
  		// Any failure during setup is logged with the parte marker, and onCreate continues, so the
  		// drawer setup and button listeners below still run.
  		Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE="+parte, contexto_general);
	 } 
	 
	 
	
				 
			try{
				 
			                mDrawerLayout = (DrawerLayout) findViewById(R.id.demostracion_1_drawer_layout);
							mDrawerList = (ListView) findViewById(R.id.demostracion_1_list_slidermenu);
							mDrawerFrame = (FrameLayout) findViewById(R.id.demostracion_1_frame_container);
							 
							// The drawer and its toggle are built only on API 11 and above. On
							// older versions the list and frame are hidden and mDrawerToggle stays
							// null, which is why onPostCreate checks it.
							if (android.os.Build.VERSION.SDK_INT>=11){
								String tipo = "COMPTES";
								Slider_configuration slider = new Slider_configuration(tipo, this, mDrawerList, mDrawerLayout,bd,false);
								slider.Slider_crear();
							  
							    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 
							            R.string.app_name, // nav drawer open - description for accessibility
							            R.string.app_name // nav drawer close - description for accessibility
							            );
							    // Set the drawer toggle as the DrawerListener
							    mDrawerLayout.setDrawerListener(mDrawerToggle);
							}else{
								mDrawerList.setVisibility(View.GONE);
							    mDrawerFrame.setVisibility(View.GONE);
							}
				
				
			}catch ( Exception e ){
		  		Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general);
			}
			
			
			// Each tap advances posicion first and then decides between animating to that screen
			// and closing.
			boton_siguiente.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						 
						/**
						 * Incremento posicion con respecto al anterior
						 * Si se ha llegado al final se cierra la demostracion
						 */
						posicion+=1;
						// Example: from 8 the tap makes 9, which is below 10 and not forced, so
						// the screens swap with animation. From 9 it makes 10 and the activity
						// closes. With finalizar set, the first tap always closes, whatever
						// posicion becomes.
						if(posicion < pos_demo_disfruta +1 && finalizar == false ){
							Ejecutar_animacion("LAS DOS");
						}else{
							FINALIZAR_DEMOSTRACION(v.getContext());		
						}
						 
					 }catch ( Exception e ){
				  		Mis_funciones.Registrar_error(TAG, e, "Onclick ", contexto_general);
					 }
				}
			});
						
	
			boton_crear_cuenta_demo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// The task takes a String array, but doInBackground does not read its
						// arguments.
						new CREAR_CUENTA_DE_PRUEBA().execute(new String [] { "" } );
	
						
					 }catch ( Exception e ){
				  		Mis_funciones.Registrar_error(TAG, e, "boton_crear_cuenta_demo Onclick ", contexto_general);
					 }
				}
			});
			
			
			
			
	 }//Fin del onCreate
 /**
  * Canviamos el texto segun la posicion en la que estemos dentro de los textos
  */
 private void Mostrar_texto_segun_posicion(Context contexto){
	 
	 try{
		
		 // The image references are looked up again on every call. Each call starts by hiding the
		 // second image and all four panels, so afterwards exactly one panel is visible when
		 // posicion matches a branch, and none when it matches no branch.
		 imageview = (ImageView) findViewById(R.id.Demostracion_1_imagen);
		 imageview_2 = (ImageView) findViewById(R.id.Demostracion_2_imagen);
		 imageview_2.setVisibility(View.GONE);
		 layout_texto_imagen.setVisibility(View.GONE);
		 layout_caract_fadein.setVisibility(View.GONE);
		 layout_caracteristicas.setVisibility(View.GONE);
		 layout_columna.setVisibility(View.GONE);
		 
		 // On the fade-in screen, the second and third images and the title get the staggered
		 // animations prepared in onCreate (800, 1600 and 2400 ms), and the button takes the blue
		 // style.
		 if(posicion==pos_video_fadein_windows){
			
		 	 boton_siguiente.setBackgroundResource( R.drawable.blue_suave_button);
			 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
			 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
			 
			 
			
			 layout_caract_fadein.setVisibility(View.VISIBLE);
			 imageview_dem1_2.setAnimation(animacion_fadein_2);
			 imageview_dem1_3.setAnimation(animacion_fadein_3);
			 textivew_dem1_4.setAnimation(animacion_fadein_4);
		 	 
		 
		 }else if(posicion==pos_resumen_completo){
			 
			 boton_siguiente.setBackgroundResource( R.drawable.blue_suave_button);
			 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
			 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
			 
			 // The full-summary screen only reveals the characteristics panel. Its text comes from
			 // the layout, not from this method.
			 layout_caracteristicas.setVisibility(View.VISIBLE);
			 
			  
		 }else if(posicion==pos_resumen_columna){
			
			 boton_siguiente.setBackgroundResource( R.drawable.green_suave_button);
			 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
			 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
		
			 layout_columna.setVisibility(View.VISIBLE);
		
		 }	else if(posicion==pos_explicacion_online){
				   	    	   //-----------texto 1
			    texto_bienvenido.setText(getResources().getString( R.string.Comptes_alta_online_cuenta_online ));
			    texto_demostracion.setText( getResources().getString(R.string.Demostracion_1_online_descripcion) );
			    //-----------imagen 1
			    imageview.setImageDrawable(getResources().getDrawable(R.drawable.demostracion_columna_online));
			    
			    imageview_2.setVisibility(View.GONE);
			    boton_siguiente.setBackgroundResource( R.drawable.blue_suave_button);
				boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
				boton_siguiente.setTextColor(getResources().getColor(R.color.white_base));
				
				
				// The online, backup, debt, budget, goal, import, coupon and closing screens all
				// share the text-and-image panel. They differ only in title, body text, image and
				// button style.
				layout_texto_imagen.setVisibility(View.VISIBLE);
		 }else if(posicion==pos_demo_backups_online){
			   	    	   //-----------texto 1
		   			 texto_bienvenido.setText(getResources().getString( R.string.Backups_restaurar_online_backups ));
		   			 texto_demostracion.setText( getResources().getString(R.string.Demostracion_1_texto_backups_online) );
		   			 //-----------imagen 1
		   			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.demostracion_back_online_imagen));
					  
					 boton_siguiente.setBackgroundResource( R.drawable.black_suave_button);
					 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
					 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
					
					 
					 layout_texto_imagen.setVisibility(View.VISIBLE);
				
		 }else if(posicion==pos_demo_deudas){
			   	    	   //-----------texto 1
			 texto_bienvenido.setText(getResources().getString( R.string.MenuPrincipal_deutes_admin ));
			 texto_demostracion.setText( getResources().getString(R.string.Demostracion1_texto_deudas) );
			 //-----------imagen 1
			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.demostracion_deudas_imagen));
			 // Only the debts screen shows the second image. The other text-and-image branches
			 // keep it hidden or rely on the reset at the top.
			 imageview_2.setVisibility(View.VISIBLE);
			 imageview_2.setImageDrawable(getResources().getDrawable(R.drawable.demostracion_deudas_imagen_2));
			 
			 boton_siguiente.setBackgroundResource( R.drawable.yellow_suave_button);
			 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
			 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
			 
			 
			 
			 layout_texto_imagen.setVisibility(View.VISIBLE);
			
				
	 	 }else if(posicion==pos_demo_presupuestos){
				   	    	   //-----------texto 1
		   			 texto_bienvenido.setText(getResources().getString( R.string.Moviments_admin_tab_presupuestos ));
		   			 texto_demostracion.setText( getResources().getString(R.string.Demostracion1_texto_presupuestos) );
		   			 //-----------imagen 1
		   			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.demostracion_presupuestos_imagen));
					 
		   			 imageview_2.setVisibility(View.GONE);
					 boton_siguiente.setBackgroundResource( R.drawable.blue_suave_button);
					 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
					 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
					 
					 
					 layout_texto_imagen.setVisibility(View.VISIBLE);
					
	 	 }else if(posicion==pos_demo_objetivos){
			    Log.d(TAG, "POSICION ES DEMO OBJETIVOS" );
	   			 texto_bienvenido.setText(getResources().getString( R.string.GENERAL_Objetivos ));
	   			 texto_demostracion.setText( getResources().getString(R.string.Objetivos_admin_info_objetivos) );
	   			 //-----------imagen 1
	   			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.objective));
				 
	   			 imageview_2.setVisibility(View.GONE);
				 boton_siguiente.setBackgroundResource( R.drawable.blue_suave_button);
				 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
				 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
				 
				 
				 layout_texto_imagen.setVisibility(View.VISIBLE);
			
				
} else if(posicion==pos_importa_free_ok){
			    
			    	   //-----------texto 1
		    			 texto_bienvenido.setText(getResources().getString( R.string.Demostracion_importacion_free ));
		    			 texto_demostracion.setText( getResources().getString(R.string.Demostracion_importacion_explicacion) );
		    			 //-----------imagen 1
		    			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.demostracion_back_online_imagen));
		    			
		    			 imageview_2.setVisibility(View.GONE);
				    	 boton_siguiente.setBackgroundResource( R.drawable.blue_suave_button);
						 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
						 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
						 
						 
						 layout_texto_imagen.setVisibility(View.VISIBLE);
						 
					
		 }else if(posicion==pos_demo_cupones){
				   	    	   //-----------texto 1
		   			 texto_bienvenido.setText(getResources().getString( R.string.Cupones_admin_cupones ));
		   			 texto_demostracion.setText( getResources().getString(R.string.Demostracion1_texto_cupones) );
		   			 //-----------imagen 1
		   			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.coupon_icon_gran));
		   			 imageview_2.setVisibility(View.GONE);
					 boton_siguiente.setBackgroundResource( R.drawable.purple_suave_button);
					 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
					 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
					
					 
					 layout_texto_imagen.setVisibility(View.VISIBLE);
					
		 	 }else if(posicion==pos_demo_disfruta){
			   	    	   //-----------texto 1
		   			 texto_bienvenido.setText(getResources().getString( R.string.Demostracion_4_texto_difruta ));
		   			 // The closing screen restyles the title with a border, a blue text colour and
		   			 // the large font. No other branch resets these styles, and in the shown flow
		   			 // no other screen follows this one.
		   			 texto_bienvenido.setBackgroundResource(R.drawable.border_para_tabla_doble_blau);
		   			 texto_bienvenido.setTextColor(getResources().getColor(R.color.blue_gradientS));
		   			 Font.FONT_LLETRA_GRAN.apply(contexto_general, texto_bienvenido);
		   			 texto_demostracion.setText( getResources().getString(R.string.Demostracion_4_texto_principal) );
		   			 //-----------imagen 1
		   			 imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		   			
					
					 boton_siguiente.setBackgroundResource( R.drawable.green_suave_button);
					 boton_siguiente.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boton_next_3), null, null, null);
					 boton_siguiente.setTextColor(getResources().getColor(R.color.black_a_tope));
					
					 
					 layout_texto_imagen.setVisibility(View.VISIBLE);
					 
					 // Calls the accounts row count on the database only when this launch did not
					 // record the first entry in onCreate.
					 if(primera_ejecucion_de_moneyme==false){
						 bd.COMPTES_cantidadFilas(true);
					 }
					 
						
		 	 }
		 imageview.refreshDrawableState();
		 imageview_2.refreshDrawableState();
		
		
	 }catch ( Exception e ){
		 // If one screen's update fails, the error is logged and the views keep whatever state
		 // they reached.
		 Mis_funciones.Registrar_error(TAG, e, "Mostrar texto segun ", contexto_general);
	 }  
	 
	 
}//-----------FIN MOSTRAR TEXTO SEGUN POSICION---------------
 
 
 @Override
    protected void onStop()
    {
       super.onStop();
       // The database is closed in both onStop and onDestroy. The null check covers a failure
       // before bd was created.
       if(bd!=null){
       	bd.close();
       }
     
    }
 @Override
	protected void onDestroy() {
	 super.onDestroy();
    	if(bd!=null){
    		bd.close();
    	}
	
    	}
 
    @Override
    protected void onResume() {
    	try{
	            super.onResume();
	            // Each resume reports use through Mis_funciones. When the activity check returns
	            // true, it stores the current time in Variables_globales.fecha_activo.
	            Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
	            if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this)){ Variables_globales.fecha_activo = Calendar.getInstance(); }
    	 }catch ( Exception e ){
        	 Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
         }
    }


   /**
    * Menu taps are first offered to the drawer toggle. action_settings is consumed without any
    * action, and anything else goes to the default handler.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
	 
       // Activate the navigation drawer toggle
       if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
       }
       // Handle your other action bar items...

       switch (item.getItemId()) {
           case R.id.action_settings:
               return true;
       }
       
       
       return super.onOptionsItemSelected(item);
   }
   protected void onPostCreate(Bundle savedInstanceState) {
	   try{
		     super.onPostCreate(savedInstanceState);
		     // Sync the toggle state after onRestoreInstanceState has occurred.
			 if(mDrawerToggle!=null){
				  // syncState runs after the activity's state has been restored, so the drawer
				  // icon matches whether the drawer is open.
				  mDrawerToggle.syncState();
			 }
	   }catch (Exception e){
		   Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general);
	   }
    
   }
  
 //---------FUNCION PARA EJECUTAR LA ANIMACION DE ENTRADA O LA DE ENTRADA Y SALIDA LAS DOS
 /**
  * Param: tipo de animacion. ENTRADA o LAS DOS
  */
private void Ejecutar_animacion(String tipo){  
	
	 try{
		 
		 // "ENTRADA" only slides the layout in. Any other value, such as "LAS DOS", slides it out,
		 // swaps the content and slides it back in.
		 if(tipo.equals("ENTRADA")){
			 animacion_entrada.reset();
			 
			 layout.clearAnimation();
			 layout.startAnimation(animacion_entrada);
			 
			 
		 }else{
			 // Resetting both animations lets the same instances replay on every tap.
			 animacion_entrada.reset();
			 
			 
			 animacion_salida.reset();
			 layout.clearAnimation();
			 layout.startAnimation(animacion_salida);
			 
			 
			 /**
			  * Desamos la animacion para que de tiempo a salir el texto           
			  */
			 final int tiempo = 600;
			 
				// A plain thread waits 600 ms so the slide-out can play before the content
				// changes. The swap itself is posted back with runOnUiThread because views may
				// only be changed on the UI thread.
				new Thread(new Runnable() {
					public void run() {

						try {
							Thread.sleep(tiempo);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		
						runOnUiThread(new Runnable() {
							public void run() {
									
									//Cambiamos todos los textos que se vean
									Mostrar_texto_segun_posicion(contexto_general);
									
									//reseteamos la animacion
									animacion_entrada.reset();
									//---------Subimos el scrooll
									scroll.scrollTo(0, 0);
									//Mostramos el layout
									layout.clearAnimation();
									// Scrolling to the top before the slide-in makes each new
									// screen start at its beginning.
									layout.startAnimation(animacion_entrada);
							}
		
						});
		
					}
				}).start();
		
				 
		 } 
		
			 
	 }catch ( Exception e ){
  		Mis_funciones.Registrar_error(TAG, e, "Ejecutar animacion_entrada ", contexto_general);
	 } 
	 
	 
 }
 
 
 /**
  * Cerrar ventana
  */
 private void FINALIZAR_DEMOSTRACION(Context contexto){
	 // Dismisses the demo-account wait dialog, if one was shown, before the activity closes.
	 if(dialog_espera!=null){
		 	dialog_espera.dismiss();
		}
	 
	 finish();
	
 }
 //--------- CREAR CUENTA DE PRUEBA---------------
 public class CREAR_CUENTA_DE_PRUEBA extends AsyncTask<String, Void  , String> {

 	
 	
     /**
      * This task is an inner class, so it can reach the activity's fields. onPreExecute shows the
      * wait dialog on the UI thread, doInBackground creates the demo account off the UI thread,
      * and onPostExecute closes the activity, which also dismisses the dialog.
      */
     @Override
     protected void onPreExecute() {
       	   
         super.onPreExecute();
  	   
  	   // The dialog is indeterminate and is stored in dialog_espera so that FINALIZAR_DEMOSTRACION
  	   // can dismiss it.
  	   dialog_espera = ProgressDialog.show(Demostracion_1.this, "", 
  			  getResources().getString(R.string.GENERAL_Cargando_espere), true);
  	    dialog_espera.setIndeterminate(true);
         }

     // Call after onPreExecute method
     
   	@Override
     protected String doInBackground(String... arg)  {
       	  	 
    	try{
    		
    		// A failure while creating the account is only logged. doInBackground still returns
    		// null, so onPostExecute runs and the activity closes either way.
    		Mis_funciones.CREAR_CUENTA_DEMOSTRACION(bd, contexto_general);
    		
    		
    	}catch ( Exception e ){
       		Mis_funciones.Registrar_error(TAG, e, "CREAR_CUENTA_DE_PRUEBA ", contexto_general);
       		
       	 }	
    
         return null;
     	    
         
     }
     

     @Override
     protected void onPostExecute(String unused)  {
       try{	
    	   
    	   // Closing goes through FINALIZAR_DEMOSTRACION rather than finish alone, so the wait
    	   // dialog shown in onPreExecute is dismissed first.
    	   FINALIZAR_DEMOSTRACION(contexto_general);
    	   
       }catch ( Exception e ){
       		Mis_funciones.Registrar_error(TAG, e, "DESCARGAR_DIRECCION_CLICADA onPostExecute ", contexto_general);
       		
       		
       	 }
     }
 	 	
     
 }//--------------FIN CLASE CREAER CUENTA DE PRUEBA----------
 
}
