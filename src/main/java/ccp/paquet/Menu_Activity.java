/*
 * Shows the main menu for one account. onCreate reads the selected account id and the currency
 * placement from the "DATOS_COMPTES" preferences, loads the account name from the database and
 * wires each menu row and shortcut button to start another screen or a view intent. onResume
 * refreshes what can change while the user is on other screens: it clears row highlights, recounts
 * debts, coupons, shopping lists, goals and budgets, recomputes the year-end balance and decides
 * which warning and rating rows appear. The manual sync button runs an AsyncTask that shows a
 * progress dialog built in onCreateDialog, syncs in the background and then refreshes the sync
 * time and the same counters. Every path shares the database helper created in onCreate, which
 * onDestroy closes.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Menu_Activity extends Activity  {
	
	/**
	 * Handle to the "DATOS_COMPTES" preferences; onResume reopens it so the VOLVER_AL_MENU flag is
	 * read fresh on each return to this screen.
	 */
	SharedPreferences settings;
	
	/**
	 * Database helper created first in onCreate because the theme call receives it before
	 * super.onCreate runs. onDestroy closes it, so listeners and the sync task depend on it only
	 * while the activity is alive.
	 */
	DatabaseClass bd;


	
	Animation animacion_fadein_1, animacion_fadein_2, animacion_fadein_3, animacion_fadein_4,animacion_fadein_5,animacion_fadein_6, animacion_fadein_7, animacion_fadein_8  ;
	
	/**
	 * Nothing here shows this dialog; onResume and onDestroy dismiss it whenever it is non-null.
	 */
	ProgressDialog dialog_espera=null;

	

	
	/**
	 * Opens the menu chooser screen; onCreate hides it below API level 11.
	 */
	Button	boton_cambiar_menu;
	
	private AdView adView;
	
	LayoutInflater inflater;

	
	

	/**
	 * Rows of the menu layout. Most get a click listener that sets the selected border as
	 * background and starts a screen; onResume sets the transparent border again, so a highlight
	 * lasts only until the user comes back.
	 */
	LinearLayout LinearLayout_fila_anadir_gasto,
	LinearLayout_cuidado_backup_local,
	LinearLayout_cuidado_online_no_premium,
	LinearLayout_fila_votar,
	LinearLayout_fila_licencias,
	LinearLayout_fila_anadir_deuda,
	LinearLayout_fila_comprar_aplic,
	LinearLayout_fila_admin_categoria,
	LinearLayout_fila_presupuestos,
	LinearLayout_fila_objetivos,
	LinearLayout_fila_cupones,
	LinearLayout_fila_lista_compras,
	LinearLayout_fila_estadisticas,
	LinearLayout_fila_tutoriales,
	LinearLayout_fila_buscar,
	LinearLayout_fila_calendario,
	LinearLayout_fila_windows,
	LinearLayout_fila_facebook,
	LinearLayout_fila_twitter,
	LinearLayout_fila_google_plus,
	LinearLayout_fila_contacto,
	LinearLayout_fila_editar_cuenta,
	LinearLayout_fila_enviar_sugerencia,
	LinearLayout_fila_online;
	
	/**
	 * Account id read from preferences; "-1" is the default when none is stored and makes onCreate
	 * finish. The id is passed to every database query and as ID_EDITAR when the account is
	 * edited.
	 */
	String id_cuenta;
	
	/**
	 * Badge texts beside menu options. They hold counts and are visible only when the count is
	 * above zero, which CALCULAR_Total_deudas_y_cupones decides; the remaining views hold the
	 * title, the last-sync label and the year-end balance.
	 */
	TextView	Texto_opcion_deudas,
	Texto_opcion_cupones,
	Texto_opcion_presupuestos,
	Texto_opcion_lista_compras,
	Texto_opcion_objetivos,
	Texto_titulo,
	texto_ult_sync,
	texto_saldo_final,
	texto_saldo_final_text //Para sustituir el año por el año actual
	;

	
	ImageView boton_desglosar_saldo;


	
	LinearLayout layout_desglosar_saldo;

	
	ImageButton
	boton_shortcut_anadir_gasto,
	boton_shortcut_sincronizar,
	boton_shortcut_anadir_deuda
	;
	
	
	/**
	 * The symbol goes into only one of these two, chosen by pos_moneda, and the other stays empty,
	 * so wrapping an amount in both puts the symbol on the correct side. Example: pos_moneda
	 * "DELANTE" with moneda "€" shows "€12.50"; any other pos_moneda shows "12.50€".
	 */
	String moneda_despues="", moneda_antes="";
	String moneda_general="";
	
	/**
	 * Date-only pattern with a fixed US locale, so the stored date does not depend on the device
	 * language; used for the rating-shown record.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	/**
	 * Parses the stored last-sync value, which must match year-month-day hour:minute:second or
	 * parsing throws and the label keeps its default text.
	 */
	SimpleDateFormat formatter_hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	
	private String TAG="MoneyMe_Menu_activity";


	LinearLayout main_layout;
	
	
	//PARA IR AL MENU DESPLEGABLE
	/*MENU DE pulsar boton MENU*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning true after inflating makes the options menu visible.
	    getMenuInflater().inflate(R.menu.menu_pantalla_menu, menu);
	    return true;
	    
	}
	
	/**
	 * Progress marker that onCreate advances stage by stage, so the logged error names the stage
	 * that failed; an exception while parsing the last-sync time, for example, is logged with 9.3.
	 * The sync task's onPostExecute also writes it.
	 */
	double parte = 0;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    if (item.getItemId()==R.id.Menu_pantalla_menu_itemAdminFormasPago ){
	    	Intent intent;
	    	intent = new Intent(getApplicationContext(), Formas_de_pago_admin.class);
	    	
	    	startActivity(intent);
	    } else if (item.getItemId()==R.id.Menu_pantalla_menu_itemOpcionsGenerals ){
	    	Intent intent = new Intent(contexto_general, Opciones_generales.class); 
	    	
	    	// Extra that tells the general options screen it was opened from this menu; only that
	    	// screen reads its value.
	    	intent.putExtra("BOTON_CAMB_MENU", "BOTON_CAMB_MENU");
	    	
	    	startActivity(intent);
	    
	    } else if (item.getItemId()==R.id.Menu_pantalla_menu_itemEditarCuenta ){
	    	//Con ID_EDITAR indicamos a la parte de editar cuentas que es para editar la cuenta actual
	    	Intent intent = new Intent(getApplicationContext(), Comptes_Editar_Activity.class);	
	    	intent.putExtra("ID_EDITAR", this.id_cuenta);
	    	startActivity(intent);	 
	    } else if (item.getItemId()==R.id.Menu_pantalla_menu_itemAnadirCuenta ){
	    	Intent intent = new Intent(getApplicationContext(), Comptes_Editar_Activity.class);						
	    	startActivity(intent);	 
	    } else if (item.getItemId()==R.id.Menu_pantalla_menu_backup_options ){	    	
	    	Intent intent = new Intent(getApplicationContext(), Backups_admin.class);	
	    	// INTENT_ORIGEN tells the backups screen that this menu is the caller.
	    	intent.putExtra("INTENT_ORIGEN", "MENU");
	    	startActivity(intent);
	    } else if (item.getItemId()==R.id.Menu_pantalla_menu_Restaurar_backup ){
	    	Intent intent = new Intent(getApplicationContext(), Backups_restaurar.class);						
	    	startActivity(intent);	 
	    } else if (item.getItemId()==R.id.Menu_pantalla_menu_Exportar_csv ){
	    	Intent intent = new Intent(getApplicationContext(), Exportar_csv.class);
	    	intent.putExtra("ID_EDITAR", this.id_cuenta);						
	    	startActivity(intent);	 
	    }
	    
	    // The superclass result is returned for every item, including the ones handled above.
	    return super.onOptionsItemSelected(item);
	}
    
   
	
	/**
	 * Application context used for intents, toasts and error logging; assigned in onCreate only
	 * after the theme and layout are set.
	 */
	Context contexto_general;
	String package_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			
			// The helper must exist before APLICAR_TEMA_ANDROID, and that call comes before
			// super.onCreate and setContentView so whatever it applies is in place before the
			// layout is inflated.
			bd = new DatabaseClass(this);
			
	 		Mis_funciones.APLICAR_TEMA_ANDROID(bd,this);	
	 		
	 		
	 		super.onCreate(savedInstanceState);
	 		
	 		
	 		setContentView(R.layout.menu_cuenta);
		
	 		contexto_general=getApplicationContext();
	 		
	 		package_name =contexto_general.getPackageName();
	 		
		    inflater = this.getLayoutInflater();
		    	

		    
		    
		    animacion_fadein_1    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_2  	= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_3    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_4  	= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_5    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_6  	= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_7    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    animacion_fadein_8  	= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		    
		    // Badge views for debts, coupons, goals, shopping lists and budgets, filled in on
		    // every resume.
		    Texto_opcion_deudas   = (TextView) findViewById(R.id.MenuPrincipal_texto_deudas);	 
		    Texto_opcion_cupones =(TextView) findViewById(R.id.MenuPrincipal_texto_cupones);	 
		    Texto_opcion_objetivos =(TextView) findViewById(R.id.MenuPrincipal_texto_objetivos);	
		    Texto_opcion_lista_compras=(TextView) findViewById(R.id.MenuPrincipal_texto_lista_compras);
		    Texto_opcion_presupuestos=(TextView) findViewById(R.id.MenuPrincipal_texto_presupuestos);
		    Texto_titulo=(TextView) findViewById(R.id.MenuPrincipal_titulo_principal);
		    boton_shortcut_anadir_gasto=(ImageButton) findViewById(R.id.MenuPrincipal_boton_shortcut_anadir_gasto);
		    boton_shortcut_anadir_deuda=(ImageButton) findViewById(R.id.MenuPrincipal_boton_shortcut_anadir_deuda);
		    boton_shortcut_sincronizar=(ImageButton) findViewById(R.id.MenuPrincipal_boton_shortcut_sincronizar);
		    
		    main_layout=(LinearLayout) findViewById(R.id.MenuPrincipal_main_layout);
		    
		    texto_ult_sync=(TextView) findViewById(R.id.MenuPrincipal_texto_ultima_sync);
		    texto_saldo_final=(TextView) findViewById(R.id.Menu_cuenta_saldo_final);
		    texto_saldo_final_text= (TextView) findViewById(R.id.Menu_cuenta_saldo_final_texto);
		    boton_desglosar_saldo=(ImageView) findViewById(R.id.Menu_cuenta_boton_ampliar_saldo);
		    layout_desglosar_saldo=(LinearLayout) findViewById(R.id.Menu_cuenta_layout_desglose_saldo_final);

		
		    boton_cambiar_menu=(Button)findViewById(R.id.MenuPrincipal_boton_cambiar_menu);
		    LinearLayout_fila_votar = (LinearLayout)findViewById(R.id.MenuPrincipal_FilaVotar);
		    LinearLayout_cuidado_backup_local = (LinearLayout)findViewById(R.id.MenuPrincipal_FilaBackup_Local);
		    LinearLayout_fila_licencias = (LinearLayout)findViewById(R.id.MenuPrincipal_FilaLicencia);	
		    // The licence row is hidden permanently here, though onResume still resets its
		    // background.
		    LinearLayout_fila_licencias.setVisibility(View.GONE); //Lo QUITO!
		    LinearLayout_cuidado_online_no_premium = (LinearLayout)findViewById(R.id.MenuPrincipal_FilaOnline_SIN_premium);
		    
		    
		    // The rating row starts hidden; onResume shows it again once the account has more than
		    // 30 movements and no rating-shown date is stored.
		    LinearLayout_fila_votar.setVisibility(View.GONE); //Para QUITAR LA VOTACION AUTOMATICAMENTE!
		    
		    
		    // Below API level 11 the menu chooser button is hidden, so its listener can never fire
		    // there.
		    if (Build.VERSION.SDK_INT < 11)
		    	boton_cambiar_menu.setVisibility(View.GONE);
		    
		    
		    adView =(AdView) findViewById(R.id.ad_menu_cuenta);
		    parte = 1;
		    
		    //PARA OBTENER EL ID DE LA CUENTA
			settings = getSharedPreferences("DATOS_COMPTES", 0);
			id_cuenta = settings.getString("id_cuenta", "-1");
			
			
			// "DELANTE" puts the symbol before amounts; any other value, including the default
			// "0", puts it after. The symbol itself defaults to "$".
			String pos_moneda =settings.getString("pos_moneda", "0");
			if (pos_moneda.equals("DELANTE"))
				moneda_antes=settings.getString("moneda", "$");
			else
				moneda_despues=settings.getString("moneda", "$");
			
			moneda_general=settings.getString("moneda", "$");
			
				
			// With no stored account there is nothing to show, so the activity finishes. finish
			// only schedules the close, so the setup below still runs with the id "-1".
			if(id_cuenta.equals("-1")){
		    	
		    	finish();
		    }
			
			
			// Loads the account row. A null or empty cursor also finishes the activity; otherwise
			// the "nombre" column becomes the title. The cursor is closed on both paths.
			Cursor cursor_aux  =bd.COMPTES_Obtenir_dades(this.id_cuenta);
		    if (cursor_aux==null || !cursor_aux.moveToFirst()  || cursor_aux.getCount()<=0){
		    	Log.d(this.TAG,"DICE QUE FINISH!");
		    	if(cursor_aux!=null)
		    		cursor_aux.close();
		    	finish();
		    	
				
			}else
				Texto_titulo.setText(cursor_aux.getString(cursor_aux.getColumnIndex("nombre")));
			if(cursor_aux!=null)
		    	cursor_aux.close();

		    	
		    	parte = 2;
			LinearLayout_fila_anadir_gasto=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaAnadirGastoIngreso);
			LinearLayout_fila_anadir_gasto.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        		try{
		        			
		        			// Adding a movement needs at least one category; with none, a toast
		        			// explains it and no screen opens.
		        			if (bd.CATEGORIES_cantidadFilas(v.getContext()) <= 0){
		        				Toast.makeText(v.getContext(),R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
		        			}else{
		        			
			        			parte = 3;
			        			// The highlight stays until onResume resets the background.
			        			LinearLayout_fila_anadir_gasto.setBackgroundResource(R.drawable.border_4_sel);
			        			
			        	    	Intent intent = new Intent(v.getContext(), Moviments_admin.class);
			        	    	
			        	    	startActivity(intent);
			        	    	
		        			}

		    		  }catch(Exception e){
							Mis_funciones.Registrar_error(TAG, e,"LinearLayout_fila_anadir_gasto ", contexto_general);
						} 				
		          }
			  });
			parte=4;
			LinearLayout_cuidado_backup_local.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  Intent intent = new Intent(v.getContext(), Backups_admin.class);
		        	  
		        	  startActivity(intent);
		        	  
		        	  
		          }
			  });
			// Clicking the online-without-premium warning row has no effect.
			LinearLayout_cuidado_online_no_premium.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		          }
			  });
			LinearLayout_fila_votar.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  try{
		        		  LinearLayout_fila_votar.setVisibility(View.GONE);
		        		  // Options record for the insert: index 0 holds the key and index 5 the
		        		  // date, and the other 18 of the 20 entries stay null. Storing
		        		  // MOSTRADO_VOTACION_2 with a date is what stops onResume from showing
		        		  // this row again.
		        		  String datos[] = new String[20];
		        		  datos[0]="MOSTRADO_VOTACION_2";
		        		  datos[5] = formatter.format(Calendar.getInstance().getTime()); //FECHA
		        		  bd.OPCIONS_Insercion(datos,true, v.getContext());
		        		  
		        		  final Intent intent = new Intent(Intent.ACTION_VIEW);
		        		    // Opens this package's store page through the market scheme, using the
		        		    // package name read in onCreate.
		        		    intent.setData(Uri.parse("market://details?id=" + package_name));
		        		    startActivity(intent);
		        	  
		        	  }catch(Exception e){
		        		  Mis_funciones.Registrar_error(TAG, e,"LinearLayout_fila_votar click ", contexto_general);
		        	  }
		          }
			  });
				LinearLayout_fila_anadir_deuda=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaAnadirDeute);
				LinearLayout_fila_anadir_deuda.setOnClickListener(new View.OnClickListener() {
			          @Override
			          public void onClick(View v) {
			        	  try{
			        		  // Same rule as adding a movement: with no categories a toast is
			        		  // shown and the debts screen does not open.
			        		  if (bd.CATEGORIES_cantidadFilas(v.getContext()) <= 0){
			        				Toast.makeText(v.getContext(),R.string.Categorias_admin_sin_categorias, Toast.LENGTH_LONG).show();
			        			}else{
				        		  LinearLayout_fila_anadir_deuda.setBackgroundResource(R.drawable.border_4_sel);
				        		  
				        		  Intent intent = new Intent(v.getContext(), Deudas_admin.class);
				        		  startActivity(intent);
			        		  }
			        	  }catch(Exception e){
			        		  Mis_funciones.Registrar_error(TAG, e,"LinearLayout_fila_anadir_deuda ", contexto_general);
			        	  }
			          }
				  });
			
			LinearLayout_fila_comprar_aplic   = (LinearLayout) findViewById(R.id.MenuPrincipal_FilaComprarAplicacion);	
			// The purchase row is always hidden; onResume still resets its background.
			LinearLayout_fila_comprar_aplic.setVisibility(View.GONE);
			
			
			// Toggles the balance breakdown panel. SALDO_FINAL_DESGLOSAR rebuilds it every time it
			// opens, with the current currency placement, so reopening it reflects current data.
			boton_desglosar_saldo.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					if (layout_desglosar_saldo.getVisibility() == View.VISIBLE)
						layout_desglosar_saldo.setVisibility(View.GONE);
					else{
						Mis_funciones.SALDO_FINAL_DESGLOSAR(v.getContext(),inflater,id_cuenta,bd,layout_desglosar_saldo, package_name,  moneda_antes,moneda_despues);
						layout_desglosar_saldo.setVisibility(View.VISIBLE);	
					}
				}
			});
			
			// Opens the menu chooser with the application context.
			boton_cambiar_menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(contexto_general, Menu_escollir.class);
					
					startActivity(intent);	
					
				}
			});
			
			
			// Budgets, categories, goals, coupons and shopping lists each follow the same pattern:
			// highlight the row, then start its screen with no extras.
			LinearLayout_fila_presupuestos=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaPresupuestos);
			LinearLayout_fila_presupuestos.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_presupuestos.setBackgroundResource(R.drawable.border_4_sel);
		        	  
		        	  Intent intent = new Intent(v.getContext(), Presupuestos_admin.class);
		    	      startActivity(intent);
		          }});
			
			LinearLayout_fila_admin_categoria=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaAdminCategorias);
			LinearLayout_fila_admin_categoria.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_admin_categoria.setBackgroundResource(R.drawable.border_4_sel);
		        	  
		        	  
			    	  Intent intent = new Intent(v.getContext(), Categorias_admin.class);
			    	      startActivity(intent);
		          }});
			LinearLayout_fila_objetivos=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaObjetivos);
			LinearLayout_fila_objetivos.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_objetivos.setBackgroundResource(R.drawable.border_4_sel);
		        	  
			    		  Intent intent = new Intent(v.getContext(), Objetivos_admin.class);
		    	      startActivity(intent);
		          }});
			
			LinearLayout_fila_cupones=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaAdminCupones);
			LinearLayout_fila_cupones.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_cupones.setBackgroundResource(R.drawable.border_4_sel);
		        	  
		        	  
			    	  Intent intent = new Intent(v.getContext(), Cupones_admin.class);
			    	  startActivity(intent);
		          }});
			
			LinearLayout_fila_lista_compras=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaListaCompras);
			LinearLayout_fila_lista_compras.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_lista_compras.setBackgroundResource(R.drawable.border_4_sel);
		        	  					
			        	  Intent intent = new Intent(v.getContext(), Lista_Compras_Listas.class);
			        	      startActivity(intent);
		          }});
			
			parte=5;
			// Statistics, search, calendar and tutorials follow the same highlight-then-start
			// pattern.
			LinearLayout_fila_estadisticas=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaEstadisticas);
			LinearLayout_fila_estadisticas.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_estadisticas.setBackgroundResource(R.drawable.border_4_sel);
		        	  
				        	  Intent intent = new Intent(v.getContext(), Estadisticas_menu.class);
				        	  startActivity(intent);
		          }});
			
			LinearLayout_fila_buscar=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaBuscar);
			LinearLayout_fila_buscar.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_buscar.setBackgroundResource(R.drawable.border_4_sel);
		        	  
				        	  Intent intent = new Intent(v.getContext(), Buscar_moviments.class);
				        
				        	  startActivity(intent);
		          }});

			LinearLayout_fila_calendario=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaCalendario);
			LinearLayout_fila_calendario.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_calendario.setBackgroundResource(R.drawable.border_4_sel);
				        	  Intent intent = new Intent(v.getContext(), Moviments_calendario.class);
				        	  startActivity(intent);
		          }});
			
			LinearLayout_fila_tutoriales=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaTutoriales);
			LinearLayout_fila_tutoriales.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_tutoriales.setBackgroundResource(R.drawable.border_4_sel);
				        	  Intent intent = new Intent(v.getContext(), Tutoriales.class);
				        	  startActivity(intent);
		          }});
			
			
			// The website and social page rows open a browser view and set no highlight, so
			// onResume has nothing of theirs to reset.
			LinearLayout_fila_windows=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaProgramaWindows);
			LinearLayout_fila_windows.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	Intent browserIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/MoneyMe"));
				    startActivity(browserIntent4);
		          }});
			
			LinearLayout_fila_facebook=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaFacebook);
			LinearLayout_fila_facebook.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  Intent browserIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleAppMaker"));
				      startActivity(browserIntent4);
		          }});
			
	
LinearLayout_fila_twitter=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaTwitter);
			LinearLayout_fila_twitter.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  Intent browserIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleAppMaker"));
				      startActivity(browserIntent4);
		          }});

LinearLayout_fila_google_plus=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaGooglePlus);
			LinearLayout_fila_google_plus.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  Intent browserIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000"));
				      startActivity(browserIntent4);
		          }});
			
			
			parte = 6;
			// The contact row highlights itself before opening the contact screen.
			LinearLayout_fila_contacto=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaContacto);
			LinearLayout_fila_contacto.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_contacto.setBackgroundResource(R.drawable.border_4_sel);
				        	  Intent intent = new Intent(v.getContext(), Contacto.class);
				        	  startActivity(intent);
		          }});
			
			// The shortcut buttons hand off to shared helpers. The add-expense one also receives
			// the database helper, while the add-debt one gets only a context.
			boton_shortcut_anadir_gasto.setOnClickListener(new View.OnClickListener() {
	        	
				  public void onClick(View view) {
					  
					  Mis_funciones.CLICK_BOTON_ANADIR_GASTO(view.getContext(),bd);
					
						
					}
			});
			
			
			boton_shortcut_anadir_deuda.setOnClickListener(new View.OnClickListener() {
	        	
				  public void onClick(View view) {
					  Mis_funciones.CLICK_BOTON_ANADIR_DEUDA(view.getContext());
					}
			});
			parte = 7;
			// Editing from the row sends ID_EDITAR, the same way as the options-menu item, so the
			// editor opens the current account.
			LinearLayout_fila_editar_cuenta=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaEditarCuenta);
			LinearLayout_fila_editar_cuenta.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_editar_cuenta.setBackgroundResource(R.drawable.border_4_sel);
				      Intent intent = new Intent(v.getContext(), Comptes_Editar_Activity.class);				
	    	          intent.putExtra("ID_EDITAR", id_cuenta);
	    	          startActivity(intent);	  
		          }});
			parte = 8;
			LinearLayout_fila_enviar_sugerencia=(LinearLayout) findViewById(R.id.MenuPrincipal_FilaEnviar_sugerencia);
			LinearLayout_fila_enviar_sugerencia.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  LinearLayout_fila_enviar_sugerencia.setBackgroundResource(R.drawable.border_4_sel);
		        	  
		        	  // The suggestion mail starts only when a network connection is reported;
		        	  // otherwise a toast asks for internet access.
		        	  if(Mis_funciones.haveNetworkConnection(v.getContext())){
							
							

							String fecha_actual="";
							Calendar calendar= Calendar.getInstance();
							// The subject is "MoneyMe" followed by today's date as formatted by
							// Formato_fecha_visual in "FECHA" mode.
							fecha_actual = Mis_funciones.Formato_fecha_visual(calendar,"",true,"FECHA");
							String subject = "MoneyMe "+fecha_actual;
						
						
						// A send intent carrying the recipient and subject, offered through a
						// chooser titled "E-mail" so the user picks the mail app.
						Intent i = new Intent(Intent.ACTION_SEND);
			            
			            i.setType("plain/text");
			            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@appmaker.example"});
			            i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			            startActivity(Intent.createChooser(i,"E-mail"));
		            	
		            }else{	            	
		            	Toast.makeText(v.getContext(),R.string.Login_screen_es_necesario_internet, Toast.LENGTH_LONG).show();
		            }
		        	  
		        	 
		          }});
			
			parte = 9;
			LinearLayout_fila_online=(LinearLayout)findViewById(R.id.MenuPrincipal_fila_ultima_sincronizacion);
			// The last-sync row and the sync shortcut exist only for online accounts. The label
			// first gets its default resource text, which remains when no ULT_SYNC value is stored
			// or parsing fails.
			if(bd.COMPTES_ES_ONLINE(id_cuenta)){
				LinearLayout_fila_online.setVisibility(View.VISIBLE);
				boton_shortcut_sincronizar.setVisibility(View.VISIBLE);
				texto_ult_sync.setText(getResources().getString(R.string.MenuPrincipal_ultima_sincronizacion_nosesabe));
				
				//OBTENEMOS LA ULTIMA FECHA DE SYNCRONIZACION
	    		String fecha = bd.OPCIONS_obtener_campo("ULT_SYNC",id_cuenta,"op_fecha_hora","Menu_activity");
	    		if (fecha!=null && !fecha.equals("")){
	    			
	    			try{
	    				parte= 9.3;
	    				Calendar fecha_ult_sync=Calendar.getInstance();
	    				// A parse failure is caught and logged here, so it does not abort the rest
	    				// of onCreate.
	    				fecha_ult_sync.setTime(formatter_hora.parse(fecha));
	    				
	    				
	    					texto_ult_sync.setText(Mis_funciones.Formato_fecha_visual(fecha_ult_sync,null,true,"TODO"));
		    			
	    			}catch(Exception e){
	    				Mis_funciones.Registrar_error(TAG, e,"ERROR al convertir la fecha de la ultima sync ", contexto_general);
	    			}
	    		}
			}else{			
				LinearLayout_fila_online.setVisibility(View.GONE);
				boton_shortcut_sincronizar.setVisibility(View.GONE);
			}
		
			parte = 10;
			// The listener is attached even when the button is hidden, because only online
			// accounts can make it visible.
			boton_shortcut_sincronizar.setOnClickListener(new View.OnClickListener() {
	        	
				  public void onClick(View view) {
					  
					try{
			        	   
						// An AsyncTask instance runs only once, so each click creates a new one.
						// doInBackground never reads the string argument.
						REALIZA_SINCRONIZACION_VISUAL task=new REALIZA_SINCRONIZACION_VISUAL();
		    			task.execute(new String[]{""});
			        	  
			        }catch(Exception e){
						Mis_funciones.Registrar_error(TAG, e, "SYNC ", contexto_general);
					} 
					}
			});
		
			parte = 11;
			
		}catch(Exception e){
			// Any exception during setup is logged with the stage marker instead of crashing the
			// screen. Setup after the failing point is skipped, which leaves later rows without
			// listeners.
			Mis_funciones.Registrar_error(TAG, e,"OnCreate parte="+parte, contexto_general);
		}

	}
  

	@Override
	protected void onResume() {
		// This local marker shadows the field, so the log in this method reports this method's own
		// stages.
		double parte=0;
		  super.onResume();
		  try{
			  
			// Use is reported on every resume; everything else runs only when
			// ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			  if(Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this)){
				  
				  // Records in shared global state when this screen last became active.
				  Variables_globales.fecha_activo=Calendar.getInstance(); //Registramos cuando estamos activos!
				  
				  //PARA MOSTRAR ANUNCIOS
				  if (!Variables_globales.MOSTRAR_ANUNCIOS){
					  	adView.setVisibility(View.GONE);
				  }else{
					  AdRequest adRequest = new AdRequest.Builder().build();
				      adView.loadAd(adRequest);
				  }
				  			  
				   parte = 1;
				   // Dismisses a sync progress dialog or wait dialog still showing from before the
				   // activity was paused.
				   if(mProgressDialog!=null)
					   mProgressDialog.dismiss();
				   	
				   if(dialog_espera!=null)
		 		    		dialog_espera.dismiss();
					  
					    parte = 2;
				  	
					  settings = getSharedPreferences("DATOS_COMPTES", 0);
					  // VOLVER_AL_MENU "SI" is a one-shot flag. It is removed and committed before
					  // navigating, so the next resume does not redirect again; the account list
					  // then opens with NO_ARRANCAR_AUTO and this menu finishes.
					  String volver_menu=settings.getString("VOLVER_AL_MENU","default");
					  if(volver_menu!=null && volver_menu.equals("SI")){
						  parte = 3;
					  			//BORRAMOS el volver al menu!
							  SharedPreferences.Editor editor = settings.edit();
					    	    editor.remove("VOLVER_AL_MENU");
					    	    editor.commit();
					    	    
					    	    Intent intent = new Intent(contexto_general, ComptesActivity.class); 
					    	    intent.putExtra("NO_ARRANCAR_AUTO","SI");
					    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	    
					    	    // From API level 11, CLEAR_TASK together with NEW_TASK starts the
					    	    // account list in a fresh task, which removes this menu from the
					    	    // back stack.
					    	    if (Build.VERSION.SDK_INT >= 11)
					    	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
					    	    
						        startActivity(intent);
						        finish();
					   }
					  
					  parte = 4;
					  Bundle extras = getIntent().getExtras();
						if (extras != null) {
							 // When the launch intent carries CERRAR_Y_MENU, the account list
							 // opens in a new task and this menu finishes. The check reads the
							 // original launch intent, so it applies on every resume of this
							 // instance.
							 if (extras.getString("CERRAR_Y_MENU")!=null && extras.getString("CERRAR_Y_MENU").equals("CERRAR_Y_MENU")){
				
					    	    Intent intent = new Intent(getApplicationContext(), ComptesActivity.class);							
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								startActivity(intent);
								finish();
							 }
							
						}
					
						parte = 5;
					 // Clears the selected-border highlight that the click listeners set before
					 // starting other screens.
					 LinearLayout_fila_anadir_gasto.setBackgroundResource(R.drawable.border_redondo_transp);	
					 LinearLayout_fila_anadir_deuda.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_admin_categoria.setBackgroundResource(R.drawable.border_redondo_transp);		
					 LinearLayout_fila_estadisticas.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_lista_compras.setBackgroundResource(R.drawable.border_redondo_transp);	
					 LinearLayout_fila_contacto.setBackgroundResource(R.drawable.border_redondo_transp);	
					 LinearLayout_fila_presupuestos.setBackgroundResource(R.drawable.border_redondo_transp);	
					 LinearLayout_fila_objetivos.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_cupones.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_editar_cuenta.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_enviar_sugerencia.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_tutoriales.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_buscar.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_calendario.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_comprar_aplic.setBackgroundResource(R.drawable.border_redondo_transp);
					 LinearLayout_fila_licencias.setBackgroundResource(R.drawable.border_redondo_transp);	
					
					 
					// Counters and the year-end balance are recomputed on every resume because the
					// screens opened from here can change them; each method catches and logs its
					// own errors.
					CALCULAR_Total_deudas_y_cupones();
					CALCULAR_Saldo_final_ano(contexto_general);
					
					LinearLayout_cuidado_backup_local.setVisibility(View.GONE);
					LinearLayout_cuidado_online_no_premium.setVisibility(View.GONE);
					
					// The online-without-premium warning shows only when the user is not premium,
					// the stored ONLINE_SIN_PREMIUM value is "FALLO" and the account is online; in
					// every other case it stays hidden.
					String error_online_no_premium = bd.OPCIONS_obtener_campo("ONLINE_SIN_PREMIUM","","op_dato1_str","Servicio_errores_ online sin premium 2");
					if(!Variables_globales.IS_PREMIUM && error_online_no_premium!=null && error_online_no_premium.equals("FALLO")){
						if(bd.COMPTES_ES_ONLINE(id_cuenta))
							LinearLayout_cuidado_online_no_premium.setVisibility(View.VISIBLE);
						else
							LinearLayout_cuidado_online_no_premium.setVisibility(View.GONE);
					}else
						LinearLayout_cuidado_online_no_premium.setVisibility(View.GONE);
					
					
					// The backup warning row appears with its caution text when the stored backup
					// method is "LOCAL" or "MANUAL", and is hidden otherwise.
					String backup_metodo = bd.OPCIONS_obtener_campo("BACKUP_METODO","-1","op_dato1_str","Backups_admin_1");
					if(backup_metodo.equals("LOCAL") || backup_metodo.equals("MANUAL")){
						  
						TextView texto_backup = ( TextView) findViewById(R.id.MenuPrincipal_FilaBackup_local_dropbox_texto);
						texto_backup.setText(R.string.BACKUPS_Cuidado);
						LinearLayout_cuidado_backup_local.setVisibility(View.VISIBLE);
					}else
						LinearLayout_cuidado_backup_local.setVisibility(View.GONE);
					
					 if(bd!=null){				
							//COMPROBAMOS SI YA LO HEMOS MOSTRADO
						    String mostrado=bd.OPCIONS_obtener_campo("MOSTRADO_VOTACION_2","","op_fecha_hora","Menu_cuenta_new");
						    parte=2;
						    if(mostrado==null ||mostrado.equals("")){
						    	parte=3;
						    	
						    	int cant= bd.MOVIMENTS_cantidadFilas(id_cuenta, "" );
						    	if(cant>30){
						    		
						    		//MUESTRA LA FILA DE VOTAR
						    		LinearLayout_fila_votar.setVisibility(View.VISIBLE);	    		
						    	}
						    	
						    } 
					 }
				 
				
			
		  }
		  }catch(Exception e){
			  // A failure is logged with the local stage marker, and the steps after it in this
			  // resume are skipped.
			  Mis_funciones.Registrar_error(TAG, e,"OnResume parte="+parte, contexto_general);
		  }
		  
		 
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			  // Closes the shared helper when the activity is destroyed, then dismisses the wait
			  // dialog if one exists.
			  if(bd!=null)
				   bd.close();
			  
		 if(dialog_espera!=null)
			    		dialog_espera.dismiss();
		 
		  }catch(Exception e){
			  Mis_funciones.Registrar_error(TAG, e,"OnDestroy ", contexto_general);
		  }
		
	}


	private void CALCULAR_Saldo_final_ano(Context context) {
		try{
			// Builds 31 December of the current year; the time of day stays at now. Only the year
			// goes into the label, so the text always names the year in progress.
			Calendar fecha_fin=Calendar.getInstance();
			fecha_fin.set(Calendar.MONTH, Calendar.DECEMBER);
			fecha_fin.set(Calendar.DAY_OF_MONTH,31);
			texto_saldo_final_text.setText(context.getResources().getString(R.string.GENERAL_Saldo_final)+" "+fecha_fin.get(Calendar.YEAR)); //Cambiamos el año por el año actual
	      // Asks the database for the account balance at that year-end date in "FINAL" mode.
	      double saldo=  bd.SALDOS_INICIALES_obtener_saldo_a_fecha("MENU_ACTIVITY", fecha_fin,null,"FINAL",id_cuenta, "");
	      texto_saldo_final.setText( moneda_antes +Mis_funciones.Redondear_visual(saldo,Variables_globales.CANTIDAD_DECIMALES) + moneda_despues );
	      // Positive balances are green; zero and negatives are red, so a balance of 0.00 shows in
	      // red.
	      if(saldo>0)
				texto_saldo_final.setTextColor(context.getResources().getColor(R.color.green_gradientE));	
			else			
				texto_saldo_final.setTextColor(context.getResources().getColor(R.color.red_gradientS));
		}catch(Exception e){
			  Mis_funciones.Registrar_error(TAG, e, "CALCULAR_SALDO_FINAL_ANO",contexto_general);
		  }
	}

	void CALCULAR_Total_deudas_y_cupones(){
		
		try{
			Cursor cursor;
			// The debt badge shows the unpaid count returned by DEUDAS_Total_sin_pagar; a count of
			// zero or less hides it.
			int cant_deudas = bd.DEUDAS_Total_sin_pagar( this.getApplicationContext(), id_cuenta);
			if(cant_deudas>0){
				Texto_opcion_deudas.setText(Integer.toString(cant_deudas));
				Texto_opcion_deudas.setVisibility(View.VISIBLE);
			}else{
				Texto_opcion_deudas.setVisibility(View.GONE);
			}
			
			// For coupons, shopping lists, goals and budgets the badge number is the row count of
			// the returned cursor. A null or empty cursor hides the badge, for example a cursor
			// with 3 rows shows "3".
			cursor=bd.CUPONES_obtener_todos(id_cuenta, false,false, "MENU_ACTIVITY");
			if( cursor!=null && cursor.moveToFirst() && cursor.getCount()>0 ){
				Texto_opcion_cupones.setText( Integer.toString(cursor.getCount()) );
				Texto_opcion_cupones.setVisibility(View.VISIBLE);
			}else{
				Texto_opcion_cupones.setVisibility(View.GONE);
			}		
			
			
			// Each cursor is closed before the variable is reused; otherwise the previous query's
			// cursor would stay open.
			if(cursor!=null)
				cursor.close();
			cursor=bd.LISTA_COMPRAS_Obtener(id_cuenta, "");
			if( cursor!=null && cursor.moveToFirst() && cursor.getCount()>0 ){
				Texto_opcion_lista_compras.setText( Integer.toString(cursor.getCount()) );
				Texto_opcion_lista_compras.setVisibility(View.VISIBLE);
			}else{
				Texto_opcion_lista_compras.setVisibility(View.GONE);
			}

			
			if(cursor!=null)
				cursor.close();
			cursor=bd.OBJETIVOS_obtener_todos(id_cuenta, false,  false, "Menu_activity");
			if( cursor!=null && cursor.moveToFirst() && cursor.getCount()>0 ){
				Texto_opcion_objetivos.setText( Integer.toString(cursor.getCount()) );
				Texto_opcion_objetivos.setVisibility(View.VISIBLE);
			}else{
				Texto_opcion_objetivos.setVisibility(View.GONE);
			}

			if(cursor!=null)
				cursor.close();
			cursor=bd.PRESUPUESTOS_obtener_todos(id_cuenta,"", false);
			if( cursor!=null && cursor.moveToFirst() && cursor.getCount()>0 ){
				Texto_opcion_presupuestos.setText( Integer.toString(cursor.getCount()) );
				Texto_opcion_presupuestos.setVisibility(View.VISIBLE);
			}else{
				Texto_opcion_presupuestos.setVisibility(View.GONE);
			}
			
			if(cursor!=null)
				cursor.close();
		

		}catch(Exception e){
			// An exception in any query stops the remaining badges from updating, so they keep
			// their earlier state.
			Mis_funciones.Registrar_error(TAG, e,"Calcular total deudas ", contexto_general);
		}
		
		
		
	}

	//Para la sincronizacion
	private static final int DIALOG_DOWNLOAD_PROGRESS = 70;
	 /**
	  * Created in onCreateDialog, passed to SINCRONIZAR for progress updates and dismissed in
	  * onResume.
	  */
	 ProgressDialog mProgressDialog;
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Handles only DIALOG_DOWNLOAD_PROGRESS: a horizontal, non-cancelable progress dialog, so
	    // the user cannot close it while the sync runs. Any other id goes to the superclass.
	    switch (id) {
	        case DIALOG_DOWNLOAD_PROGRESS:
	            mProgressDialog = new ProgressDialog(this);
	            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            mProgressDialog.setTitle(R.string.Comptes_alta_online_sincronizando);
	            mProgressDialog.setMessage(getResources().getString(R.string.Comptes_alta_online_sincronizando_message));
	            mProgressDialog.setIcon(R.drawable.boton_sync);
	            mProgressDialog.setCancelable(false);
	            mProgressDialog.show();
	            return mProgressDialog;
	        default:
	        	break;
	    }
	    return super.onCreateDialog(id);
	}
	/**
	 * Manual sync. onPreExecute shows the dialog on the UI thread, doInBackground calls
	 * SINCRONIZAR in "SOLO_NUEVOS" mode and keeps the result string in resultado, and
	 * onPostExecute dismisses the dialog and refreshes the screen on the UI thread.
	 */
	private class REALIZA_SINCRONIZACION_VISUAL extends AsyncTask<String, Void, String>{
		
		/**
		 * The sync result travels through this field rather than the return value, because
		 * doInBackground returns null.
		 */
		String resultado="";

	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // The first showDialog call runs onCreateDialog, which assigns mProgressDialog before
	        // doInBackground reads it; later calls reuse the dialog already created for this id.
	        showDialog(DIALOG_DOWNLOAD_PROGRESS);
	        
	    }
	   
	    protected String doInBackground(String... arg0) {
	    	
	    	resultado=Mis_funciones.SINCRONIZAR(contexto_general, id_cuenta,"SOLO_NUEVOS",mProgressDialog);
			 
			 return null;
		}
	    protected void onPostExecute(String unused) {
	    	
	    	try{
	    		
	    		//ELIMINAMOS EL DIALOGO
				try{
					// Errors while dismissing are ignored so that the refresh below still runs.
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				}catch(Exception ei){}
	    		
	    		// Only the result "CORRECTO" gives the success toast and a refreshed sync time.
	    		// Any other result skips both, though the counters are still recalculated.
	    		if(resultado.equals("CORRECTO")){
					Toast.makeText(contexto_general,R.string.GENERAL_Successful, Toast.LENGTH_LONG).show();
					
					//ACTUALIZAMOS LA ULTIMA FECHA DE SINC VISUALMENTE
					//OBTENEMOS LA ULTIMA FECHA DE SYNCRONIZACION
		    		String fecha = bd.OPCIONS_obtener_campo("ULT_SYNC",id_cuenta,"op_fecha_hora","Menu_activity");
		    		Log.d(TAG,"Actualizamos el sync HORA "+fecha);
		    		if (fecha!=null && !fecha.equals("")){
		    			
		    			try{
		    				
		    				Log.d(TAG,"Actualizamos el sync HORA "+fecha);
		    				// Writes the activity's stage marker field, not a local one.
		    				parte= 9.3;
		    				Calendar fecha_ult_sync=Calendar.getInstance();
		    				fecha_ult_sync.setTime(formatter_hora.parse(fecha));
		    				
		    				
		    					texto_ult_sync.setText(Mis_funciones.Formato_fecha_visual(fecha_ult_sync,null,true,"TODO"));
			    			
		    			}catch(Exception e){
		    				Mis_funciones.Registrar_error(TAG, e,"ERROR al convertir la fecha de la ultima sync ", contexto_general);
		    			}
		    		}
					
					
				}
	    			
	    		
	    		
				
				// Recalculated after every sync attempt, because a sync can bring in new debts,
				// coupons, lists, goals, budgets or movements.
				CALCULAR_Total_deudas_y_cupones();
				CALCULAR_Saldo_final_ano(contexto_general);
			
	    	  }catch(Exception e){
		    		Mis_funciones.Registrar_error(TAG, e, "onPostExecute ", contexto_general);
		    	}
	    	
	    }
	}
	
	


 	@Override
    public void onBackPressed() {
		
 		try{
			// Back returns to the account list with NO_ARRANCAR_AUTO "SI" and finishes this menu.
			// If that fails, the error is logged and the activity still finishes.
			Intent intent = new Intent(getApplicationContext(), ComptesActivity.class);
				    								
	    	   intent.putExtra("NO_ARRANCAR_AUTO", "SI");
		
		startActivity(intent);
		finish();
		
			
		
 		}catch(Exception e){
 			Mis_funciones.Registrar_error(TAG, e, "onBackPressed", contexto_general);
 			finish();
    	} 
 		
  }
 	
 	
 	@Override
    public void onPause() {
        super.onPause();
       
       
    }
}
