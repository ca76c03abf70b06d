/*
 * Gives the list widget's host a Widget_presupuestos_factory for each binding intent, built with
 * the application context and that intent, from which the factory reads the widget id. If
 * construction throws, the error is logged and null is returned.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Widget_presupuestos_service extends RemoteViewsService {
   
	@Override
	@SuppressLint("NewApi")
	public RemoteViewsFactory onGetViewFactory(Intent intent) {

		Widget_presupuestos_factory widget_presupuestos_factory = null;
		
		 try {
			 widget_presupuestos_factory=new Widget_presupuestos_factory(getApplicationContext(), intent);
		} catch (Exception e) {
			Mis_funciones.Registrar_error("MoneyMe_lista_compras_service", e, "OnUpdate ",null);
		}		
			
		return widget_presupuestos_factory;
	}



}
