/*
 * Draws a compact home-screen widget per instance that opens Moviments_anadir for a stored account
 * when tapped. onUpdate reads each instance's own SharedPreferences and colours the layout
 * background and the text view from stored colour names. It then puts the account's name from
 * DatabaseClass into the text view, attaches a click PendingIntent and pushes the views. Unlike
 * Widget_anadir_ingr_gast, it draws every instance and uses defaults for missing settings.
 * onReceive routes update broadcasts that carry ids under WIDGET_INGR_GAST_KEY to onUpdate, passes
 * everything else to the framework, and logs exceptions instead of throwing them.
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

public class Widget_anadir_ingr_gast_1x1 extends AppWidgetProvider
{
    String TAG = "MoneyMe_widget_anadir_ingr_gast_1x1";

    /**
     * Differs from Widget_anadir_ingr_gast's key, so each provider only treats its own custom id
     * arrays specially.
     */
    static String WIDGET_INGR_GAST_KEY = "Widget_ingr_gast_1x1";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        try
        {
            super.onUpdate(context, appWidgetManager, appWidgetIds);

            // Because the try wraps the loop, a failure on one id leaves the remaining ids
            // unrefreshed.
            for (int i = 0; i < appWidgetIds.length; ++i)
            {
                int appWidgetId = appWidgetIds[i];

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_anadir_ingr_gast_1x1);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);

                // Uses one preference file per instance, e.g. id 7 reads
                // "WIDGET_1X1_ANADIR_INGR_GASTO_7", apart from the other widget's files.
                SharedPreferences myPrefs = context.getSharedPreferences("WIDGET_1X1_ANADIR_INGR_GASTO_" + appWidgetId, Context.MODE_PRIVATE);

                {
                    String fondoColor = myPrefs.getString("WIDGETS_CUENTA_FONDO_COLOR", "AZUL");

                    if (fondoColor.equals("BLANCO"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1, "setBackgroundResource", R.drawable.white_suave_button);
                    else if (fondoColor.equals("AZUL"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1, "setBackgroundResource", R.drawable.blue_suave_button);
                    else if (fondoColor.equals("ROJO"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1, "setBackgroundResource", R.drawable.red_suave_button);
                    else if (fondoColor.equals("VERDE"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1, "setBackgroundResource", R.drawable.green_suave_button);
                    else if (fondoColor.equals("LILA"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1, "setBackgroundResource", R.drawable.purple_suave_button);
                    else if (fondoColor.equals("NEGRO"))
                        views.setInt(R.id.Widget_anadir_ingr_gast_layout_1x1, "setBackgroundResource", R.drawable.black_suave_button);


                    // The background goes on the layout, while the text colour and label go on the
                    // text view; unmatched names, LILA among them here, keep the layout's values.
                    String textoColor = myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");

                    if (textoColor.equals("NEGRO"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, context.getResources().getColor(R.color.black_a_tope));
                    else if (textoColor.equals("BLANCO"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, context.getResources().getColor(R.color.white_base));
                    else if (textoColor.equals("AZUL"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, context.getResources().getColor(R.color.blue_gradientS));
                    else if (textoColor.equals("ROJO"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, context.getResources().getColor(R.color.red_gradientS));
                    else if (textoColor.equals("VERDE"))
                        views.setTextColor(R.id.Widget_anadir_ingr_gast_texto_1x1, context.getResources().getColor(R.color.green_gradientS));


                    // When unset, "-1" is passed both to the account query and to the click
                    // intent.
                    String id_cuenta = myPrefs.getString("WIDGETS_CUENTA_ID", "-1");

                    DatabaseClass bd = new DatabaseClass(context);
                    Cursor cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
                    // Only a found account row replaces the text view's default label.
                    if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0))
                    {
                        views.setTextViewText(R.id.Widget_anadir_ingr_gast_texto_1x1, cursor.getString(cursor.getColumnIndex("nombre"))) ;
                    }
                    cursor.close();
                    bd.close();

                    // Abre Moviments_anadir con la cuenta del widget
                    Intent intent = new Intent(context, Moviments_anadir.class);
                    intent.putExtra("VENTANA_ORIGEN", "Widget_anadir");
                    intent.putExtra("PALABRA_CLAVE", "Visca_el_fcbarcelona");
                    intent.putExtra("ID_CUENTA", id_cuenta);
                    // The widget id as the request code keeps each instance's PendingIntent
                    // distinct, and FLAG_CANCEL_CURRENT replaces the prior one so the newest
                    // account id is delivered.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(R.id.Widget_anadir_ingr_gast_layout_1x1, pendingIntent);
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
            if (intent.hasExtra(WIDGET_INGR_GAST_KEY))
            {
                 // A custom int[] replaces the framework-supplied ids; a mistyped extra reaches
                 // onUpdate as null, whose loop then throws and is logged.
                 final int[] appWidgetIds =  intent.getExtras().getIntArray(WIDGET_INGR_GAST_KEY);
                 this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
            else
            {
                super.onReceive(context, intent);
            }
        }
        else
        {
            // Non-update actions, such as delete or enable broadcasts, go to the base class, which
            // dispatches them to the overrides above.
            super.onReceive(context, intent);
        }
        }catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "OnReceive ", context);
        }
    }
}
