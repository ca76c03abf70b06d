/*
 * Shows, adds, opens, renames and deletes the files attached to one movement record for the
 * current account. onCreate reads the account id from shared preferences and the record type and
 * id from the intent extras. It then picks a NORMAL or TEMP attachment directory and builds the
 * side drawer. Cargar_grid_ficheros queries the attachment rows into the shared cursor field and
 * binds them to the grid. onResume, a file chooser result and the dialog actions all call it again
 * to refresh the grid. The database helper bd and that cursor are shared by every handler and are
 * closed in onStop and onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class Adjuntos_admin extends Activity {
 
    GridView grid_adjuntos;
    ImageButton boton_anadir_adjunto;
    ImageButton boton_hecho;
    TextView  texto_encabezado;
    TextView Texto_info;
    LinearLayout main_layout;
    Context contexto_general;
    String package_name;
    String ventana_origen, tipo_dato, directorio, id_item;
    /**
     * Progress marker written into error logs: it is set to 1, 2 and 3 as onCreate advances, so a
     * logged exception shows how far setup got.
     */
    double parte = 0;
    
    final String TAG = "MoneyMe_Adjuntos_admin";
    DatabaseClass bd = null;
    Cursor cursor = null;
    Bundle bundle;
    
    Activity activityForButton = null;
    LayoutInflater inflater = null;
    
    private AdView adView;
    
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;	 
    private FrameLayout mDrawerFrame;
    
    //Codigo de peticion del selector de ficheros
    private final int  ACTIVITY_CHOOSE_FILE = 1;
    
    /**
     * Account id read from the DATOS_COMPTES preferences; it is passed as the first argument to
     * every attachment query, insert, update and delete below.
     */
    String id_cuenta;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        	//ACTUALIZAR BD
        	bd = new DatabaseClass(this);
        	
        	//Aplicar tema
	    	Mis_funciones.APLICAR_TEMA_ANDROID(bd, Adjuntos_admin.this);
        	
            // bd is created before this so the theme call above can read from it, and that call
            // runs before the layout is inflated.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.adjuntos_admin);
            
            activityForButton = this;
            
            inflater = getLayoutInflater();
            
            contexto_general = getApplicationContext();          
            package_name = contexto_general.getPackageName();
            
            //OBTENIR DATOS DE USUARIO
            SharedPreferences pref = getSharedPreferences("DATOS_COMPTES", 0);
            // "-1" is the default when no account has been stored, and the check below closes the
            // screen in that case.
            id_cuenta = pref.getString("id_cuenta", "-1");	
            
            if (id_cuenta.equals("-1")){ finish(); }
            
            bundle = getIntent().getExtras();
            
            // All three extras, INTENT_ORIGEN, TIPO_DATO and ID_ITEM, must be present to fill the
            // fields; if any is missing the activity is finished.
            if (! (bundle == null || bundle.getString("INTENT_ORIGEN") == null || bundle.getString("TIPO_DATO") == null || bundle.getString("ID_ITEM") == null) ){
            	ventana_origen = bundle.getString("INTENT_ORIGEN");
            	tipo_dato = bundle.getString("TIPO_DATO");
            	id_item = bundle.getString("ID_ITEM");
            }else {
            	finish();
            }
            
            // MOVIMENTS is the only record type this screen accepts; any other TIPO_DATO finishes
            // it.
            if( ! tipo_dato.equals("MOVIMENTS")){
            	//DATO NO SOPORTADO
            	finish();
            }
            
            parte = 1;
            
            //Obtener las vistas del layout  
            texto_encabezado = (TextView)findViewById(R.id.Adjuntos_admin_titulo); 
            boton_anadir_adjunto  = (ImageButton)findViewById(R.id.Adjuntos_admin_boton_anadir); 
            grid_adjuntos  = (GridView)findViewById(R.id.Adjuntos_admin_grid);
            Texto_info = (TextView)findViewById(R.id.Adjuntos_admin_text_info);
            boton_hecho = (ImageButton)findViewById(R.id.Adjuntos_admin_boton_volver); 
            main_layout  = (LinearLayout)findViewById(R.id.Adjuntos_admin_main_layout); 
            
            adView = (AdView) this.findViewById(R.id.ad_adjuntos);
            
            //COMPROBAR SI SE CREA NUEVO O MUESTRA
            Cargar_grid_ficheros();
            
            Cursor cursor_aux;

            // An id of "-1" marks a movement that has no saved id yet, so its files go to the TEMP
            // directory and the header shows the "new" text; otherwise the header is built from
            // the movement's mov_nombre and the NORMAL directory is used.
            if( !id_item.equals("-1") ){
            	parte = 2;
            	//NORMAL
            	cursor_aux = bd.MOVIMENTS_obtener_especificado(id_item);
            	// moveToFirst is false on an empty result, so an unknown id leaves the header text
            	// as the layout defines it.
            	if(cursor_aux != null && cursor_aux.moveToFirst() && cursor_aux.getCount() > 0 ){
            		String nombre_mov = cursor_aux.getString(cursor_aux.getColumnIndex("mov_nombre"));
            		texto_encabezado.setText(getResources().getString(R.string.Adjuntos_admin_ficheros_adjuntos_de) + " " + nombre_mov);
            	}
            	// The lookup cursor is needed only for the header, so it is closed here rather
            	// than kept like the grid cursor.
            	if (cursor_aux != null) cursor_aux.close();
            	directorio = Mis_funciones.Generar_directorio_adjuntos("NORMAL", getApplicationContext());
            }else{
            	//TEMP
                texto_encabezado.setText(getResources().getString(R.string.Adjuntos_admin_ficheros_adjuntos_nuevo));	
            	directorio = Mis_funciones.Generar_directorio_adjuntos("TEMP", getApplicationContext());
            }
            
            //Si directorio es blanco, es que no se ha podido generar
            if (directorio.equals("")){	finish(); }
                
            parte = 3;
        }
        catch (Exception e) {
        	// An exception here is only logged with the value of parte; the activity stays open
        	// with whatever views were already bound.
        	Mis_funciones.Registrar_error(TAG, e, "OnCreate PARTE=" + parte, contexto_general);
        }
        
        try {
            ///////////////////////////////////////////////SLIDER///////////////////////////////////////
            mDrawerLayout	= (DrawerLayout) 	findViewById(R.id.Adjuntos_admin_drawer_layout);
        	mDrawerList 	= (ListView) 		findViewById(R.id.adjuntos_admin_list_slidermenu);
        	mDrawerFrame 	= (FrameLayout) 	findViewById(R.id.adjuntos_admin_frame_container);
        	
        	// The drawer is built only on API 11 or higher; mDrawerToggle is assigned only in this
        	// branch, which onPostCreate checks with its null test.
        	if(android.os.Build.VERSION.SDK_INT >= 11) 	{  
        		
        		//CON ACTIONBAR
        		String tipo_menu = "MENU_CUENTA_NEW";
        		
				Slider_configuration slider_config = new Slider_configuration(tipo_menu, Adjuntos_admin.this, mDrawerList, mDrawerLayout, bd, true);
				slider_config.Slider_crear();
				
				//Ahora creamos el Toogle						
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
				// Registering the toggle as drawer listener lets its icon follow drawer open and
				// close events; onPostCreate and onOptionsItemSelected use the same toggle.
				mDrawerLayout.setDrawerListener(mDrawerToggle);				
				
        		
        	}else{
        		
        		//SIN ACTIONBAR  	
        		mDrawerList.setVisibility(View.GONE);
        		mDrawerFrame.setVisibility(View.GONE);
        		
        	}
		    ///////////////////////////////////////////////FIN SLIDER///////////////////////////////////////	        
        }
        catch (Exception e) {
        	Mis_funciones.Registrar_error(TAG, e, "Create SLIDER", contexto_general);
        }   
                
        //////////////////////////////////////////////////////////////
        //EVENTOS EN BOTONES      
        boton_anadir_adjunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		Toast.makeText(getApplicationContext(), R.string.Adjuntos_admin_seleccione_un_archivo, Toast.LENGTH_LONG).show();
            		
            		// The chooser's answer comes back in onActivityResult under
            		// ACTIVITY_CHOOSE_FILE, carrying the chosen path.
            		Intent intent1 = new Intent(v.getContext(),FileChooser.class);
                    startActivityForResult(intent1, ACTIVITY_CHOOSE_FILE);
                }
                catch (Exception e) {
                	Mis_funciones.Registrar_error(TAG, e, "OnClick boton anadir adjunto ", contexto_general);
                }
            }
        });
             
        //CLICK OBRIR ITEM
        grid_adjuntos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {      
	            try{
	                //Obtenir el Cursor
	                SQLiteCursor cr = (SQLiteCursor)parent.getItemAtPosition(position);
	                
	                // The stored extension and _id rebuild the file's location, for example _id
	                // "abc" with extension "pdf" gives .../MoneyMe/MoneyMe_attach/abc.pdf.
	                String extension_fichero = cr.getString(cr.getColumnIndex("file_extension"));
	                final String ubicacion_fichero;
	                
	                // An empty or "-1" item id means the attachments are under the MoneyMe_temp
	                // subfolder, matching the TEMP directory chosen in onCreate.
	                if( (id_item.equals("") || id_item.equals("-1")) ){
		                //Estamos en temp
		                ubicacion_fichero = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + "/MoneyMe/MoneyMe_attach/MoneyMe_temp/" + cr.getString(cr.getColumnIndex("_id")) + "." + extension_fichero;
		            }else{
		                //Estamos en normal
		                ubicacion_fichero = Variables_globales.DIRECTORIO_ENVIRONMENT_DADO_SECUNDARIO + "/MoneyMe/MoneyMe_attach/" + cr.getString(cr.getColumnIndex("_id")) + "." + extension_fichero;
		            }
	                
	                // Kept as a URI string so the delete handler can parse the path back from it.
	                final String uri_fichero = Uri.fromFile(new File(ubicacion_fichero)).toString();
	                final String nombre_fichero = cr.getString(cr.getColumnIndex("file_nombre"));
	                final String id_fichero = cr.getString(cr.getColumnIndex("_id"));
	                // Final so the rename listener, created inside this method, can read the
	                // edited text.
	                final EditText EditText_rename;
	                
	                //MOSTRAR DIALOG GENERAL
	                View layout = inflater.inflate(R.layout.customdialog_opciones_adjuntos, (ViewGroup)findViewById(R.id.CustomDialog_opciones_adjuntos_layout) );
	                layout.setBackgroundColor(Variables_globales.background_fondo_defecto);		             
	                EditText_rename = (EditText) layout.findViewById(R.id.CustomDIalog_opciones_adjuntos_edit_rename);
	         		// The dialog is built with the grid's context.
	         		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	           		builder.setView(layout);
	           		final AlertDialog alertDialog = builder.create();
	                     		
	             	// The field starts with the current display name; rename compares against this
	             	// value.
	             	EditText_rename.setText(nombre_fichero);	             	
	           		
	                //CONFIGURA LOS BOTONES GENERALES 
	                Button boton_dialog_abrir = (Button) layout.findViewById (R.id.CustomDialog_opciones_adjuntos_boton_abrir);
	                boton_dialog_abrir.setOnClickListener(new View.OnClickListener() {
	                	public void onClick(View v) {
	                		// ABRIR_Fichero reports failure by returning false, which shows a
	                		// toast; the dialog is dismissed in both cases.
	                		if(!Mis_funciones.ABRIR_Fichero(v.getContext(),ubicacion_fichero)){
	                			//NO SE PUDO ABRIR
	                			Toast.makeText(v.getContext(), R.string.Adjuntos_admin_cant_open_extension_file, Toast.LENGTH_LONG).show();
	                		}
	                		alertDialog.dismiss();
	                	}
	                });
	                
	                //CONFIGURA LOS BOTONES GENERALES 
	                Button boton_dialog_borrar = (Button) layout.findViewById (R.id.CustomDialog_opciones_adjuntos_boton_eliminar);
	                boton_dialog_borrar.setOnClickListener(new View.OnClickListener() {
	                	public void onClick(View v) {
	                        Log.d(TAG,"INTENTAMOS BORRAR");
	                        
	                		// The database row is removed only after the file is confirmed gone,
	                		// so a failed delete leaves both file and row in place; the grid is
	                		// reloaded either way.
	                		File f=new File(Uri.parse(uri_fichero).getPath());  
	                        f.delete();
	                        
	                        if (!f.exists()) {
	                           Log.d(TAG,"BORRADO OK " + id_fichero);
	                           bd.FICHEROS_Eliminar_ficheros(id_cuenta, "MOVIMENTS", id_item, id_fichero);
	                        }else{
	                        	 Log.d(TAG,"BORRADO KO");
	                        }
	                        Cargar_grid_ficheros();
	                		alertDialog.dismiss();
	                	}
	                });	 
	                
	                //CONFIGURA LOS BOTONES GENERALES 
	                Button boton_dialog_rename = (Button) layout.findViewById (R.id.CustomDialog_opciones_adjuntos_boton_rename);
	                boton_dialog_rename.setOnClickListener(new View.OnClickListener() {
	                	public void onClick(View v) {

	                		// Rename changes only the display name in the database; the file on
	                		// disk keeps its generated name. If the text is unchanged nothing
	                		// happens and the dialog stays open.
	                		String nombre_nuevo = EditText_rename.getText().toString();
	                		if(! nombre_fichero.equals(nombre_nuevo)){
	                			// FICHEROS_Modificar receives the same 20-slot layout as the
	                			// insert, with only slot 1, the name, filled and the rest null.
	                			String[] datos = new String[20];
	                			datos[1] = nombre_nuevo;
	                			bd.FICHEROS_Modificar(id_cuenta,datos,id_fichero);
	                			Cargar_grid_ficheros();
	                    		alertDialog.dismiss();
	                		}
	                	}
	                });                       
        		
	                alertDialog.show();
	            } catch (Exception ex) {
	            	Log.e(TAG,"GridOnItemClick " + ex.toString());
	            }
	        }	
	    });
        
        //CONFIGURAMOS CLICK EN BOTON VOLVER
        boton_hecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {	
                finish();  
            }                
        });
        //FIN EVENTOS BOTONES
        
        
    }
    
    /**
     * Each return to the screen reports use and, when the activity check passes, records the
     * active time, shows or hides the banner according to MOSTRAR_ANUNCIOS and reloads the grid,
     * reopening the cursor that onStop closed.
     */
    @Override
    protected void onResume() {
    	try {
	        super.onResume();
	        Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
	        if ( Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general, this) ){
	           Variables_globales.fecha_activo = Calendar.getInstance();
	           
	           if (!Variables_globales.MOSTRAR_ANUNCIOS)
	           {
	        	   adView.setVisibility(View.GONE);
	           }
	           else
	           {         
	        	   // Buscar anuncios nuevo
	        	   AdRequest adRequest = new AdRequest.Builder() 
	        	   .build();
	        	   adView.loadAd(adRequest);	        		   
	           }
	           
	           Cargar_grid_ficheros();
	        }
     	}
    	catch (Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "OnResume", contexto_general);
    	}
    		    		
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Recibe el fichero elegido en el selector y lo copia como adjunto
    	String newFile;
    	// This local parte is separate from the field and only labels the error log of this
    	// method.
    	double parte = 0;
    	
        switch (requestCode)
        {
        case ACTIVITY_CHOOSE_FILE:
            if (resultCode == Activity.RESULT_OK){
            	try{
            	    // The chooser returns the full path of the chosen file in the GetFileCompleto
            	    // extra.
            	    newFile = data.getStringExtra("GetFileCompleto");
            	    Log.d(TAG, "FILE=" + newFile );
            	    parte = 1;
            	    Uri uri = Uri.fromFile(new File(newFile)); 
            	    parte = 2;
            	    // The last path segment becomes the display name, for example
            	    // "/sdcard/docs/report.pdf" gives "report.pdf", and the extension is taken
            	    // from it.
            	    String nombre_fichero = uri.getLastPathSegment();
            	    String extension = Mis_funciones.GetFileExtension(nombre_fichero);
            	    parte = 3;
            	    String id_generado = Mis_funciones.GENERAR_CODIGO();
            	    // The copy is named by the generated code plus the extension, not by the
            	    // original name, inside the directory chosen in onCreate.
            	    String destino = directorio + "/" + id_generado + "." + extension;
            	    
                    String resultado =  Mis_funciones.Copiar_fitxer(uri.getPath().toString(), destino, contexto_general);
                    // Copiar_fitxer answers with a status string; "CORRECTO" leads to the insert,
                    // "ERROR" and "NO EXISTE" show toasts, and any other value does nothing
                    // visible.
                    if(resultado.equals("CORRECTO")){
                    	parte = 5;
                        Log.d(TAG, "Fichero copiado " + uri.getPath() + " DESTINO=" + destino);
                        
                        File file = new File(destino);
                        // The size is read from the copy; File.length gives 0 for a missing file,
                        // and that case is only logged below.
                        long length = file.length();
                   
                        //Insertamos el fichero
                	    String FICHERO_temp_repe = "0";
                	    // Slot layout for Ficheros_Insercion: 0 type flag, 1 display name, 2 size
                	    // in bytes, 3 the "0" value above, 4 item id, 6 extension, 19 generated
                	    // code; the other slots stay null.
                	    String[] datos = new String[20];
                	    if (tipo_dato.toUpperCase(Locale.US).equals("MOVIMENTS")){
                	    	// "1" is written for MOVIMENTS and "-1" for any other type; onCreate
                	    	// lets only MOVIMENTS through.
                	    	datos[0] = "1";
                	    }else{
                	    	datos[0] = "-1";
                	    }      	
                	    
                	    datos[1] = nombre_fichero;
                	    
                	    if (!file.exists()){
                		    Log.d(TAG, "NO EXISTE!!!");	
                	    }
                	    
                	    datos[2] = Long.toString(length);
                	    datos[3] = FICHERO_temp_repe;
                	    datos[4] = id_item;
                	    datos[6] = extension;
                	    datos[19] = id_generado;
                		bd.Ficheros_Insercion(id_cuenta,datos);

                        // Reloading shows the new row, which sorts first because the grid orders
                        // by creation date, newest first.
                        Cargar_grid_ficheros();
                	    
                    }else{
                    	parte = 8;
                        if (resultado.equals("ERROR")){
                        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.Adjuntos_admin_error_copiar) + " " + uri.getPath(), Toast.LENGTH_LONG).show();
                        	Log.e(TAG, "ERROR al copiar fitxer Path obtenido=" + uri.getPath() + " DESTINO=" + destino);
                        }else if (resultado.equals("NO EXISTE")){

                        	// The " 2" suffix tells this missing-source case apart from the plain
                        	// copy error in the toast.
                        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.Adjuntos_admin_error_copiar) + " 2", Toast.LENGTH_LONG).show();
                        	Mis_funciones.Registrar_error(TAG, null, "ERROR al copiar fitxer el fitxer NO EXISTEIX Path obtenido=" + uri.getPath(), contexto_general);
                        }
                    }     

            	}
	          	catch (Exception e){
	          	    Mis_funciones.Registrar_error(TAG, e, "onActivityResult parte="+parte , contexto_general);
	          	} 	
             
            }

        default:
            break;
        }
    }
    
    /**
     * Replaces the grid contents: the previous cursor is closed, a new one is queried for this
     * account, type and item ordered by FECHA_CREACION DESC, and either bound to the grid or, when
     * empty, the grid is hidden and the info text shown. The cursor stays open in the field
     * because the adapter reads from it while the grid is visible.
     */
    private void Cargar_grid_ficheros(){
        try 
    	{	
    		if (cursor != null) cursor.close();
    		cursor = bd.FICHEROS_obtener_datos(id_cuenta, tipo_dato, id_item, "", "","FECHA_CREACION DESC");
    		
    		// moveToFirst is false for an empty result, which selects the no-data branch.
    		if(cursor.moveToFirst() && cursor.getCount() > 0 ){

    			//CON DATOS
    			Texto_info.setVisibility(View.GONE);
    			grid_adjuntos.setVisibility(View.VISIBLE);
    			
                //Declarem els camps a mostrar en l'adaptador
                String[] campos_bd = new String[] {"file_tamano", "file_nombre", "file_extension"};
                // The three columns map by position to the three views, so file_tamano goes to the
                // icon view and is replaced by the binder below.
                int[] xml_a_mostrar = new int[] { R.id.Adjuntos_admin_grid_colIcono, R.id.Adjuntos_admin_grid_fichero, R.id.Adjuntos_admin_grid_fichero_extension };
                //Creem un adaptador d’array personalitzat

                SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.adjuntos_admin_grid, cursor, campos_bd, xml_a_mostrar);

 		
                // For the file_tamano column the binder sets an icon chosen by the lowercased
                // extension instead of showing the size, and returns true to skip default binding;
                // for other columns it returns false so the adapter writes the text. For example
                // "PDF" becomes "pdf" and gets the pdf icon, while "png" is not listed and gets
                // the default icon.
                sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    
                        if (columnIndex == cursor.getColumnIndex("file_tamano")){
                        	String extension = cursor.getString(cursor.getColumnIndex("file_extension")).toLowerCase(Locale.US);
                            ImageView imagen = (ImageView)view;
                            
                        	//PARA LOS DE ARCHIVOS BE 
                            if (extension.equals("pdf")) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_pdf));
                            else if (extension.equals("mp3")) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_mp3));
                            else if (extension.equals("xml")) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_xml));
                            else if (extension.equals("zip")) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_zip));
                            else if (extension.equals("rar")) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_rar));
                            
                            //EXCEL
                            else if (extension.equals("xls") || extension.equals("xlsx") || extension.equals("ods") ) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_excel));
                            //WORD
                            else if (extension.equals("doc") || extension.equals("docx") || extension.equals("odt") ) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_word));
                            //IMÁGENES 
                            else if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")) imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_imagen));        
                            //OTRO
                            else imagen.setImageDrawable(getResources().getDrawable(R.drawable.archivo_defecto));        
                            // Returning true stops the adapter from also trying to put the size
                            // value into the ImageView.
                            return true;
                        }
                        return false;
                    }
                });

                //Añadimos el adaptador a el grid
                grid_adjuntos.setAdapter(sca);
                
                
                //Cerrar bd
                bd.close();
    		}else{
    			
    			//SIN DATOS
    			Texto_info.setVisibility(View.VISIBLE);
    			// The grid is hidden so an empty result shows only the info text.
    			grid_adjuntos.setVisibility(View.GONE);
    			
    		}
        }
	    catch (Exception e){
	        Mis_funciones.Registrar_error(TAG, e, "Mostrar_adjuntos " , contexto_general);
	    } 
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Both are closed when the screen is hidden; onResume reloads the grid, which queries
        // again.
        if (bd != null) bd.close();
        if (cursor != null) cursor.close();
   }

     
    @Override
    protected void onDestroy() {
        super.onDestroy();    
        // Same release as onStop, for the case where the activity is destroyed directly.
        if (bd != null) bd.close();
        if (cursor != null) cursor.close();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
	    try {
	    	super.onPostCreate(savedInstanceState);
	    	if(android.os.Build.VERSION.SDK_INT >= 11) {
		    	// syncState makes the drawer icon match the drawer's restored open or closed
		    	// state; the null test covers a toggle that was never built.
		    	if(mDrawerToggle != null) mDrawerToggle.syncState();	
	    	}
	    }
	    catch (Exception e){
		    Mis_funciones.Registrar_error(TAG, e, "onPostCreate" , contexto_general);
	    }
    }
	
    /**
     * The add action starts the same file chooser as the add button; otherwise the drawer toggle
     * may consume the click, and action_settings is consumed with no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        
    	if (item.getItemId() == R.id.menu_actionBar_anadir) {
    		//BOTON ANYADIR
    		Toast.makeText(getApplicationContext(), R.string.Adjuntos_admin_seleccione_un_archivo, Toast.LENGTH_LONG).show();
			// The application context starts the chooser here, while the button uses the view's
			// context; the result comes back to this activity in both cases.
			Intent intent1 = new Intent(contexto_general,FileChooser.class);
		    startActivityForResult(intent1, ACTIVITY_CHOOSE_FILE);
			return super.onOptionsItemSelected(item);
	    }
    	else if (mDrawerToggle.onOptionsItemSelected(item)) {
    		return true;
    	}
        switch(item.getItemId()) {
        	case R.id.action_settings: return true;
        	default: return super.onOptionsItemSelected(item);
        }
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.menu_action_bar_anadir, menu);
        // The inflated menu supplies the menu_actionBar_anadir item handled in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }
    
}
