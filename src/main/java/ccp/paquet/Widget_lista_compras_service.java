/*
 * Gives the widget host a Widget_lista_compras_factory built from the application context and the
 * binding intent, or logs the error and returns null if building it throws.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
@TargetApi(11)
public class Widget_lista_compras_service extends RemoteViewsService

{
    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        Widget_lista_compras_factory widget_lista_compras_factory = null;
        try
        {
            widget_lista_compras_factory =  new Widget_lista_compras_factory(getApplicationContext(), intent);

        } catch (Exception e)
        {
            // No context is available here to pass, so the error is logged with a null context.
            Mis_funciones.Registrar_error("MoneyMe_lista_compras_service", e, "OnUpdate ", null);
        }
        return  widget_lista_compras_factory;
    }
}
