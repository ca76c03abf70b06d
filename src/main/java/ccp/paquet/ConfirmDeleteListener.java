/*
 * Deletes one online account on the server once the user confirms, then removes it from the grid.
 * The request carries the user and password held in static fields of Comptes_alta_online, the
 * account id and a device id. It runs on a new thread, and the list and grid changes are posted
 * back to the grid's UI thread.
 */
package ccp.paquet;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	final DeleteAccountClickListener listener;
	private final String id_cuenta_eliminar;
	private final Context context;

	ConfirmDeleteListener(DeleteAccountClickListener listener, String id_cuenta_eliminar, Context context)
	{
	    this.listener = listener;
	    this.id_cuenta_eliminar = id_cuenta_eliminar;
	    this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// Errors while building the request are caught by the outer catch below. Errors from
			// the network call happen on the worker thread and are caught inside it.
			final HttpClient httpclient = Mis_funciones.createHttpClient();
	        
			String link = "https://www.appserver.example/PHPs/MoneyMe/Login/eliminar_usuari.php";
			
			final HttpPost httppost = new HttpPost(link);
			httppost.setHeader("Authorization", Mis_funciones.getCredentials());
	        		    
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("android_version", "2"));
			nameValuePairs.add(new BasicNameValuePair("android_email",Comptes_alta_online.usuario_logged));
			nameValuePairs.add(new BasicNameValuePair("android_password",Comptes_alta_online.password_logged));
			nameValuePairs.add(new BasicNameValuePair("android_autor_guapo",  "YOUR_DELETE_PHRASE"));
			nameValuePairs.add(new BasicNameValuePair("id_cuenta_del", id_cuenta_eliminar));
			nameValuePairs.add(new BasicNameValuePair("android_id",  Mis_funciones.generateDeviceId(Comptes_alta_online.contexto_general)));				//IDENTIFICADOR DEL DISPOSITIVO
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
			// The request runs on its own thread, so a slow server does not freeze the screen.
			// The reply is handled back on the UI thread.
			new Thread(new Runnable() {
			public void run() {
			try {
			// execute blocks until the server replies, which is why it runs on this separate
			// thread.
			HttpResponse response = httpclient.execute(httppost);

			final String resultado= Mis_funciones.UTF8_TO_STRING_CCP(response.getEntity());
			if (httpclient instanceof Closeable) ((Closeable) httpclient).close();
			Log.d(Comptes_alta_online.TAG,"RESULTADO ELIMINACION="+resultado);
			// Views may only be touched on the UI thread, so the list and adapter changes are
			// posted to the grid.
			Comptes_alta_online.grid_comptes_disp.post(new Runnable() {
			public void run() {
			// Only an exact "CORRECTO" changes anything; any other reply leaves the grid as it is
			// and shows no message.
			if(resultado.equals("CORRECTO"))
			{
				// The entry is found by id and removed at the same index from all four lists to
				// keep them aligned; an index of -1, meaning the id is already gone, removes
				// nothing.
				int indice = Comptes_alta_online.lista_id_cuentas_online.indexOf(id_cuenta_eliminar);
				if(indice>=0)
				{
					Comptes_alta_online.lista_id_cuentas_online.remove(indice);
					Comptes_alta_online.lista_id_nombre_online.remove(indice);
					Comptes_alta_online.lista_id_cantidad_online.remove(indice);
					Comptes_alta_online.lista_id_moneda_online.remove(indice);
				}
				// A new adapter makes the grid redraw from the shortened lists.
				Comptes_alta_online.grid_comptes_disp.setAdapter(new GridAdapter(context,   context)); 
				
			}
			}
			});
			} catch (Exception ex) {
				Mis_funciones.Registrar_error(Comptes_alta_online.TAG, ex, "onClick despues eliminar", context);
			}
			}
			}).start();
		}
		catch (Exception ex)
		{
			Mis_funciones.Registrar_error(Comptes_alta_online.TAG, ex, "onClick despues eliminar", context);

		}
	}
}
