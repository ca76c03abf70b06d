/*
 * Draws one home-screen widget button per instance, which opens the Moviments_anadir screen for a
 * chosen account. For each widget id, onUpdate reads that instance's SharedPreferences and maps
 * the stored colour names to a background drawable and a text colour. It then labels the button
 * with the account's name fetched through DatabaseClass, attaches a click PendingIntent and pushes
 * the views. Instances with no stored background colour are skipped. onReceive lets an update
 * broadcast carry its own id array under WIDGET_INGR_GAST_KEY and otherwise defers to the
 * framework; both methods log exceptions through Mis_funciones.Registrar_error instead of throwing
 * them.
 */
package ccp.paquet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.RemoteViews;

public class Widget_anadir_ingr_gast extends AppWidgetProvider
{
    String TAG = "MoneyMe_widget_anadir_ingr_gast";

    /**
     * Extra name that onReceive looks for; a sender puts an int[] of widget ids under it to
     * refresh just those instances.
     */
    static String WIDGET_INGR_GAST_KEY = "Widget_ingr_gast";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        try
        {
            super.onUpdate(context, appWidgetManager, appWidgetIds);

            // The try wraps the whole loop, so an exception on one id stops every id after it from
            // being updated.
            for (int i = 0; i < appWidgetIds.length; ++i)
            {
                int appWidgetId = appWidgetIds[i];

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_anadir_ingr_gast);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);

                // Each instance has its own preference file named by its id, e.g. id 42 reads
                // "WIDGET_ANADIR_INGR_GASTO_42".
                SharedPreferences myPrefs = context.getSharedPreferences("WIDGET_ANADIR_INGR_GASTO_"+appWidgetId, Context.MODE_PRIVATE);

                // "-1" marks a missing background colour: such an instance gets no styling, no
                // label, no click handler and no updateAppWidget call, so it keeps its current
                // views.
                if( ! myPrefs.getString("WIDGETS_CUENTA_FONDO_COLOR", "-1").equals("-1") )
                {
                    // A name that matches none of the branches leaves the layout's own background
                    // in place.
                    String fondoColor = myPrefs.getString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");

                    if(fondoColor.equals("BLANCO"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource", R.drawable.white_suave_button);
                    else if(fondoColor.equals("AZUL"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource", R.drawable.blue_suave_button);
                    else if(fondoColor.equals("ROJO"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource", R.drawable.red_suave_button);
                    else if(fondoColor.equals("VERDE"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource", R.drawable.green_suave_button);
                    else if(fondoColor.equals("LILA"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource", R.drawable.purple_suave_button);
                    else if(fondoColor.equals("NEGRO"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_boton, "setBackgroundResource", R.drawable.black_suave_button);


                    // Recognises fewer names than the background list; LILA or any other unmatched
                    // value keeps the layout's text colour.
                    String textoColor = myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");

                    if(textoColor.equals("NEGRO"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, context.getResources().getColor(R.color.black_a_tope));
                    else if(textoColor.equals("BLANCO"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, context.getResources().getColor(R.color.white_base));
                    else if(textoColor.equals("AZUL"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, context.getResources().getColor(R.color.blue_gradientS));
                    else if(textoColor.equals("ROJO"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, context.getResources().getColor(R.color.red_gradientS));
                    else if(textoColor.equals("VERDE"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_boton, context.getResources().getColor(R.color.green_gradientS));


                    String id_cuenta = myPrefs.getString("WIDGETS_CUENTA_ID", "-1");

                    DatabaseClass bd = new DatabaseClass(context);
                    Cursor cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
                    // The label is set only when the account row exists, so an unknown or "-1" id
                    // leaves the layout's default text while the click still passes that id on.
                    if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0))
                    {
                        views.setTextViewText(R.id.Widget_anadir_ingr_gast_boton, cursor.getString(cursor.getColumnIndex("nombre")));
                    }

                    if(cursor != null)
                        cursor.close();

                    if(bd != null)
                        bd.close();

                    // Abre Moviments_anadir con la cuenta del widget
                    Intent intent = new Intent(context, Moviments_anadir.class);
                    intent.putExtra("VENTANA_ORIGEN", "Widget_anadir");
                    intent.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
                    intent.putExtra("ID_CUENTA", id_cuenta);
                    // Using the widget id as the request code keeps each instance's PendingIntent
                    // separate, since intents that differ only in extras would otherwise match one
                    // another; FLAG_CANCEL_CURRENT drops the earlier one so the current account id
                    // is delivered.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(R.id.Widget_anadir_ingr_gast_boton, pendingIntent);
                    mgr.updateAppWidget(appWidgetId, views);

                }

            }
        }catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "OnUpdate ", context);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            final String action = intent.getAction();
            if (action != null && action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
            {
                if (intent != null && intent.hasExtra(WIDGET_INGR_GAST_KEY))
                {
                    // The custom array replaces the ids the framework would supply; if the extra
                    // holds no int[], getIntArray gives null and onUpdate's loop throws, which
                    // onUpdate logs.
                    final int[] appWidgetIds = intent.getExtras().getIntArray(WIDGET_INGR_GAST_KEY);
                    this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }
                else
                {
                    // A plain update broadcast goes to the base class, which reads the standard
                    // widget-id extra and calls onUpdate.
                    super.onReceive(context, intent);
                }
            }
            else
            {
                super.onReceive(context, intent);
            }
        }catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "OnReceive ", context);
        }
    }
}
