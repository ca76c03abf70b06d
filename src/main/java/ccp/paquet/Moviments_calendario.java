/*
 * Shows a calendar of the open account's expenses and, below it, the movements of one chosen day.
 * onCreate opens the database, reads the account, currency and currency position from the
 * DATOS_COMPTES preferences, and sets up the cell-click listener and the drawer menu. onResume
 * rebuilds the calendar and reloads the day list. Both the click handler and onResume fill the
 * same 20-slot query array and pass it to Mis_funciones.MOSTRAR_MOVIMIENTOS_Layout. The selected
 * date is shared between them, and the database is closed in onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telerik.widget.calendar.CalendarCell;
import com.telerik.widget.calendar.RadCalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Moviments_calendario extends Activity
{
	/**
	 * TAG tags every error this screen logs; id_cuenta and moneda are filled from preferences in
	 * onCreate.
	 */
	Context contexto_general; String TAG ="MoneyMe_mov_calendario", id_cuenta, moneda; String package_name;
	RadCalendarView calendarView; 
	SharedPreferences settings; Cursor cursor=null;
	/**
	 * Starts at the current moment, so the first onResume lists today's movements; each cell click
	 * overwrites it, and later resumes reload that day.
	 */
	Calendar fecha_calendario_seleccionada=Calendar.getInstance(); 
	LinearLayout LinearLayout_calendario_detalle; TextView TextView_calendario_detalles; LayoutInflater inflater;  
	DatabaseClass bd=null;
	boolean incluir_transferencias=true;
	/**
	 * Locale.US keeps the formatted digits ASCII whatever the device locale.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	/**
	 * Only one of these receives the currency symbol: moneda_antes when pos_moneda is DELANTE,
	 * otherwise moneda_despues. The other stays empty, so the symbol is printed on one side only.
	 */
	String moneda_antes=""; String moneda_despues="";
	

	// Slider
	private DrawerLayout mDrawerLayout; 
	private ListView mDrawerList;  private FrameLayout mDrawerFrame;
	private ActionBarDrawerToggle mDrawerToggle;
	
	// Anuncios
	private AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		try
		{
			// acceso a la base de datos
			bd=new DatabaseClass(this);
			// Aplico el tema
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this); 
			
			// The theme is applied before super.onCreate and setContentView so that the inflated
			// views use it.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.moviments_calendario);
			
			contexto_general=getApplicationContext();
			
			package_name=contexto_general.getPackageName();
			inflater=getLayoutInflater();
			calendarView=(RadCalendarView) findViewById(R.id.Moviments_calendario_new_calendarView);
			
			LinearLayout_calendario_detalle=(LinearLayout) findViewById(R.id.Moviments_calendario_layout_grafico_calendario_detalle);
			TextView_calendario_detalles=(TextView) findViewById(R.id.Moviments_calendario_click_detalles);
			 
			// Recupero si hay alguna cuenta abierta
			settings = getSharedPreferences("DATOS_COMPTES", 0); 
			// "-1" is the default when no account is stored; finish() below does not return, so
			// the rest of onCreate still runs.
			id_cuenta=settings.getString("id_cuenta", "-1");
			moneda=settings.getString("moneda","$"); 

			// Sin cuenta abierta (-1 por defecto) no se carga este layout
			if (id_cuenta.equals("-1")) finish();

			if (settings.getString("pos_moneda", "0").equals("DELANTE")) moneda_antes=settings.getString("moneda", "$"); else moneda_despues=settings.getString("moneda", "$");
			
			// Anuncios
			adView=(AdView) findViewById(R.id.ad_moviments_calendario);
			
		}
		catch(Exception e)
  		{
			Mis_funciones.Registrar_error(TAG, e, "OnCreate ", contexto_general); 
  		}
		
		// Each click hides the hint text, remembers the clicked day for onResume, and lists that
		// day's movements.
		calendarView.setOnCellClickListener(new RadCalendarView.OnCellClickListener() {
			@Override
			public void onCellClick(CalendarCell cell) 
			{
				TextView_calendario_detalles.setVisibility(View.GONE);
				fecha_calendario_seleccionada.setTimeInMillis(cell.getDate());    

				// Slots 1 and 2 get the same formatted day, so the range covers just that date;
				// "FECHA_DESC" fills slot 3, and slots 6 to 19 stay null.
				String[] datos=new String[20];
				datos[0]=id_cuenta; datos[1]=formatter.format(cell.getDate()); datos[2]=formatter.format(cell.getDate()); datos[3]="FECHA_DESC";
				datos[4]=package_name; datos[5]=moneda;
				Mis_funciones.MOSTRAR_MOVIMIENTOS_Layout(contexto_general, LinearLayout_calendario_detalle, inflater, bd, datos, package_name, moneda_antes, moneda_despues);
			}
		}); 
		
		 // Slider
        try
        {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.Moviments_calendario_drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.Moviments_calendario_list_slidermenu);
			mDrawerFrame=(FrameLayout)findViewById(R.id.Moviments_calendario_frame_container);
	        
			// Si el API es inferior a 11, el slider se oculta
			if (Build.VERSION.SDK_INT>=11)
			{ 
				String que_slider="MENU_CUENTA_NEW";
				
				Slider_configuration slider=new Slider_configuration(que_slider,this,mDrawerList,mDrawerLayout,bd,true);
			    slider.Slider_crear();
	  
		        mDrawerToggle=new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,R.string.app_name, R.string.app_name);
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
			Mis_funciones.Registrar_error(TAG, e, "Slider create", contexto_general); 
			
		}
	}
	
	@Override
	protected void onDestroy() 
	{
	 	 super.onDestroy();

	 	 // bd can be null if the DatabaseClass constructor threw in onCreate.
	 	 if (bd!=null) bd.close();
		 
	}
	

	
	@Override
	protected void onResume() 
	{
		 try
		 {
			super.onResume();

			// Ponerme como el que esta usandose actualmente
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			
			// Stamping fecha_activo, loading ads and rebuilding the calendar happen only when
			// ACTIVITY_COMPROBAR_ACTIVIDAD returns true.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this))
			{   
				Variables_globales.fecha_activo = Calendar.getInstance();
				// Crearme los anuncios
				if (!Variables_globales.MOSTRAR_ANUNCIOS) { adView.setVisibility(View.GONE); }
				else
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
	
				// Solo en el caso de que este puesto como opcion el mostrar las transferencias se incluiran 
				incluir_transferencias = !bd.OPCIONS_obtener_campo("OP_EST_GRAFICO_MOSTRAR_TRANSFERENCIAS", id_cuenta, "op_dato1_str", "Menu_cuenta_new").equals("NO");
				
				// The calendar is rebuilt on every resume, so changes made on other screens show
				// up on return.
				Mis_funciones.CREAR_CALENDARIO_Gastos(contexto_general, bd, calendarView, id_cuenta, incluir_transferencias, LinearLayout_calendario_detalle);
				
				
				// This mirrors the click handler but reads fecha_calendario_seleccionada, so
				// returning to the screen restores the last picked day.
				String[] datos=new String[20];
				datos[0]=id_cuenta; datos[1]=formatter.format(fecha_calendario_seleccionada.getTime()); datos[2]=formatter.format(fecha_calendario_seleccionada.getTime()); datos[3]="FECHA_DESC";
				datos[4]=package_name; datos[5]=moneda;
				Log.d(TAG,"OnCellClick events="+datos[1]+" "+datos[2]);
				Mis_funciones.MOSTRAR_MOVIMIENTOS_Layout(contexto_general, LinearLayout_calendario_detalle, inflater, bd, datos, package_name, moneda_antes, moneda_despues);
				
			}
		 }
		 catch(Exception e)
		 {
			 Mis_funciones.Registrar_error(TAG, e, "onResume", contexto_general); 
		 } 
	}
	
	
	// Cosas del menu
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		try
		{
		  // mDrawerToggle is null on API levels below 11 or when slider setup failed, hence the
		  // check before syncState.
		  super.onPostCreate(savedInstanceState);		   

		  // Synchronize the state of the drawer indicator/affordance with the linked DrawerLayout.
		  if (mDrawerToggle!=null) mDrawerToggle.syncState();
		}
		catch(Exception e)
  		{
			Mis_funciones.Registrar_error(TAG, e, "onPostCreate", contexto_general); 
  		} 
	}
	
	
	 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// The back item closes the screen before the drawer toggle is consulted.
    	if (item.getItemId() == R.id.menu_actionBar_atras) {  finish();  return super.onOptionsItemSelected(item); }

    	
        // The toggle consumes taps on the home icon that open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) 
        {
          return true;
        } 
        switch(item.getItemId()) 
        { 
        	// The settings item is consumed without any action.
        	case R.id.action_settings: 
            return true;
            
            default:
                return super.onOptionsItemSelected(item);
        } 
    }
 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_action_bar_atras, menu); 

      // menu_action_bar_atras supplies the back item handled in onOptionsItemSelected.
      return super.onCreateOptionsMenu(menu);
    }
	
	  
}
