/*
 * Shows a contact screen with a themed title and two buttons. One button opens the Demostracion_1
 * walkthrough. The other opens a chooser to compose an e-mail with today's date in the subject,
 * but only when a network connection is present. The database helper is created first because the
 * theme call takes it. The same helper records usage on create and on resume, and it is closed in
 * onDestroy.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Contacto extends Activity {

	Button boton_explicacion_programa;
	Button boton_enviar_sugerencia;

	String TAG = "MoneyMe_Contacto";
	Context contexto_general;
	DatabaseClass bd = null;

	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			bd = new DatabaseClass(this);
			// Applied before super.onCreate and setContentView, because a theme set after the
			// layout is inflated would not affect it.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.contacto);

			contexto_general = getApplicationContext();
			boton_explicacion_programa = (Button) findViewById(R.id.Contacto_explicacion_del_programa);

			TextView TextView_titol = (TextView) findViewById(R.id.Contacto_titul_programa);
			Font.FONT_LLETRA_GRAN.apply(contexto_general, TextView_titol);

			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
		}
		catch (Exception ex)
		{
			 Mis_funciones.Registrar_error(TAG, ex, "OnCreate ", contexto_general);
		}

		boton_explicacion_programa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{
					Intent intent = new Intent(v.getContext(), Demostracion_1.class);
					// Tells the demo screen it was started with menu_principal as its
					// VENTANA_ORIGEN.
					intent.putExtra("VENTANA_ORIGEN", "menu_principal");
					startActivity(intent);
				}
				catch(Exception ex)
				{
					 Mis_funciones.Registrar_error(TAG, ex, "OnClickEnviar boton_explicacion_programa ", contexto_general);
				}
			}
		});

		boton_enviar_sugerencia = (Button) findViewById(R.id.Contacto_enviar_sugerencia_comentario);
		boton_enviar_sugerencia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{
					// Without a connection the user gets a long toast instead of the mail chooser.
					if(Mis_funciones.haveNetworkConnection(v.getContext())) {
						
						String fecha_actual = Mis_funciones.Formato_fecha_visual(Calendar.getInstance(), "", true, "FECHA");
						
						// The subject is the app name plus today's date, formatted by
						// Formato_fecha_visual in its FECHA mode, so each message carries the day
						// it was written.
						String subject = "MoneyMe " + fecha_actual;
						
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("plain/text");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@apps.example" }); 
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
						
						// createChooser lets the user pick which installed app handles the
						// ACTION_SEND intent, instead of using a default.
						startActivity(Intent.createChooser(i, "E-mail"));
					}
					else
					{
						Toast.makeText(v.getContext(), R.string.Login_screen_es_necesario_internet, Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception ex)
				{
					 Mis_funciones.Registrar_error(TAG, ex, "OnClickEnviar sugerencia ", contexto_general);
				}
			}
		});
		
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		if(bd != null)
			bd.close();
    }
	
	@Override
    protected void onResume() {
		try
		{
			super.onResume();

			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
			// fecha_activo is stamped with the current time only when ACTIVITY_COMPROBAR_ACTIVIDAD
			// returns true.
			if (Mis_funciones.ACTIVITY_COMPROBAR_ACTIVIDAD(contexto_general,this))
			{
				Variables_globales.fecha_activo = Calendar.getInstance();
			}
		}
		catch(Exception ex)
		{
			Mis_funciones.Registrar_error(TAG, ex, "OnResume", contexto_general);
		}
    }
}
