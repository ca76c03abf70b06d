/*
 * Binds the debts widget's list to its row factory: the system calls onGetViewFactory with the
 * intent set as the remote adapter. Each call builds a new factory from the application context
 * and that intent, and returns null if construction throws.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
@TargetApi(11)
public class Widget_deudas_existentes_service extends RemoteViewsService {
	@Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	  Widget_deudas_existentes_factory widget_deudas_existentes_factory = null;
	  try{
		  widget_deudas_existentes_factory = new Widget_deudas_existentes_factory(getApplicationContext(),intent);
	  }catch(Exception e){
		  Mis_funciones.Registrar_error("MoneyMe_deudas_service", e, "OnUpdate ", null);
		}
	  return(widget_deudas_existentes_factory);
  }// OnGetViewFactory
}
