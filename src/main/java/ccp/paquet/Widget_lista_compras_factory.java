/*
 * Reads the settings each widget instance stores in its own SharedPreferences file, keyed by the
 * widget id taken from the binding intent. It also reads the account's currency suffix and decimal
 * count, then loads the list's items into parallel lists, working out a discounted net value for
 * each item. getViewAt turns one index of those lists into a row showing name, icon, note,
 * strike-through state and a coloured amount. Every method catches its exceptions and sends them
 * to Mis_funciones.Registrar_error, so a failure leaves the lists however far the refresh got.
 */
package ccp.paquet;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of the shopping-list widget's collection view. Rows are built from the lists
 * filled in onDataSetChanged. Each factory instance reads and refills its own lists.
 */
@SuppressLint("NewApi")
public class Widget_lista_compras_factory implements RemoteViewsService.RemoteViewsFactory
{


    /**
     * Log tag passed to Mis_funciones.Registrar_error from every catch block in this class.
     */
    String TAG = "MoneyMe_Widget_lc_factory";
    private Context ctxt = null;
    private Cursor cursor = null;
    /**
     * Row count returned by getCount. It is assigned only in onDataSetChanged, and is zero when the
     * item query returns no rows.
     */
    private int cantidad = 0;
    /**
     * Account and list ids read from the widget's preferences on each refresh; both fall back to
     * "-1" when the widget has not stored them.
     */
    String id_cuenta, id_lista;
    /**
     * Parallel lists: index i of each list describes the same cursor row, so all six must be
     * cleared and appended together.
     */
    private List<String> lista_nombres = new ArrayList<String>();
    private List<String> lista_iconos = new ArrayList<String>();
    private List<String> lista_notas = new ArrayList<String>();
    private List<String> lista_terminado = new ArrayList<String>();
    private List<String> lista_cantidad = new ArrayList<String>();
    /**
     * Net value per item: unit price times quantity, minus a fixed or percentage discount.
     */
    private List<Double> lista_valor = new ArrayList<Double>();
    /**
     * Starts as opaque black; onDataSetChanged replaces it only when the preference is BLANCO,
     * AZUL, ROJO or VERDE.
     */
    int color_letra  = 0xff000000 ;
    /**
     * Currency text and decimal count used when formatting amounts; both are overwritten only when
     * the account query returns a row.
     */
    String moneda_despues = "";
    int cant_decimales = 1;

    /**
     * Selects the preferences file WIDGET_LISTA_COMPRAS_<id>; it holds INVALID_APPWIDGET_ID when
     * the intent carries no widget id.
     */
    private int appWidgetId;

    public Widget_lista_compras_factory(Context ctxt, Intent intent)
    {
        try
        {

            this.ctxt = ctxt;
            appWidgetId = intent.getIntExtra(	AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "Widget lista compras factory ", ctxt);
        }

    }

    @Override
    public void onCreate()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public int getCount()
    {
        return (cantidad);

    }

    @SuppressLint("NewApi")
    @Override
    public RemoteViews getViewAt(int position)
    {
        RemoteViews row = null;

        try
        {


            // A new RemoteViews is built on every call, so each row is set up in full from the
            // lists.
            row= new RemoteViews(ctxt.getPackageName(),
                    R.layout.lista_compras_valores_grid_widget);


            // With no loaded items the row keeps the layout's default contents.
            if(lista_nombres.size() > 0)
            {

                row.setTextViewText(R.id.Lista_compras_lista_grid_widget_colNombre, lista_nombres.get(position).toString());
                row.setTextColor(R.id.Lista_compras_lista_grid_widget_colNombre, color_letra);


                // Empty or "???" icon names fall back to icono_default. getIdentifier returns 0
                // for an unknown drawable name, so a name that does not exist also falls back. If
                // icono_default is missing too, the layout's image stays.
                String nombre_drawable = lista_iconos.get(position).toString();
                if (nombre_drawable.equals("") || nombre_drawable.equals("???")) {
                    nombre_drawable = "icono_default";
                }
                int id_drawable = ctxt.getResources().getIdentifier(nombre_drawable, "drawable", ctxt.getPackageName());
                if (id_drawable == 0) {
                    nombre_drawable = "icono_default";
                    id_drawable = ctxt.getResources().getIdentifier(nombre_drawable, "drawable", ctxt.getPackageName());
                }

                if (id_drawable != 0) {
                    row.setImageViewResource(R.id.Lista_compras_lista_grid_widget_colIcono, id_drawable);
                }
                // An empty note hides its view so the row shrinks to the name line.
                String nota = lista_notas.get(position).toString();
                row.setTextViewText(R.id.Lista_compras_lista_grid_widget_colNotas, nota);
                if (nota.equals("")) {
                    row.setViewVisibility(R.id.Lista_compras_lista_grid_widget_colNotas, View.GONE);
                } else {
                    row.setViewVisibility(R.id.Lista_compras_lista_grid_widget_colNotas, View.VISIBLE);
                }


                row.setTextColor(R.id.Lista_compras_lista_grid_widget_colNombre, color_letra);



                // setPaintFlags replaces the whole flag set. Writing anti-alias alone first means
                // a row not marked finished loses any strike-through, and an item with estado "1"
                // then gets strike-through plus anti-alias.
                row.setInt(R.id.Lista_compras_lista_grid_widget_colNombre, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
                row.setInt(R.id.Lista_compras_lista_grid_widget_colNotas, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
                if (lista_terminado.get(position).toString().equals("1")) {
                    row.setInt(R.id.Lista_compras_lista_grid_widget_colNombre, "setPaintFlags",  (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                    row.setInt(R.id.Lista_compras_lista_grid_widget_colNotas, "setPaintFlags",  (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));


                }



                // A positive amount is shown in green, and zero or a negative amount in red. A
                // zero amount shows empty text, while any other amount shows
                // Redondear_visual(valor, cant_decimales), a space, moneda_despues and a trailing
                // space.
                double valor = lista_valor.get(position).doubleValue();
                if (valor > 0) {
                    row.setTextColor(R.id.Lista_compras_valores_grid_widget_colValor, ctxt.getResources().getColor(R.color.green_gradientE));
                } else {
                    row.setTextColor(R.id.Lista_compras_valores_grid_widget_colValor, ctxt.getResources().getColor(R.color.red_gradientE));
                }

                if (valor == 0) {
                    row.setTextViewText(R.id.Lista_compras_valores_grid_widget_colValor, "");
                } else {


                    row.setTextViewText(R.id.Lista_compras_valores_grid_widget_colValor, Mis_funciones.Redondear_visual(valor, cant_decimales) + " " + moneda_despues + " ");


                }


                // An empty fill-in intent adds no extras, so a click on the row fires the
                // collection's pending-intent template unchanged.
                Intent i = new Intent();
                row.setOnClickFillInIntent(R.id.Lista_compras_lista_grid_widget_colLayout, i);

            }

        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "getViewAt ", ctxt);

        }

        // Stays null only when building the RemoteViews itself throws.
        return row;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // Returning null lets the host use its default loading view.
        return (null);
    }

    @Override
    public int getViewTypeCount() {
        return (1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions and are reported stable, so an id refers to an index in the lists
        // from the latest refresh.
        return (position);
    }

    @Override
    public boolean hasStableIds() {
        return (true);
    }



    @Override
    public void onDataSetChanged()
    {


        try
        {


            // One preferences file per widget instance, so two widgets can show different accounts
            // and lists.
            SharedPreferences myPrefs = ctxt.getSharedPreferences("WIDGET_LISTA_COMPRAS_"+appWidgetId, Context.MODE_PRIVATE);
            id_cuenta = myPrefs.getString("WIDGETS_CUENTA_ID", "-1");
            id_lista = myPrefs.getString("WIDGETS_ID_LISTA", "-1");


            String textoColor = myPrefs.getString("WIDGETS_CUENTA_TEXTO_COLOR", "NEGRO");
            if(textoColor.equals("BLANCO"))
            {
                color_letra  = ctxt.getResources().getColor(R.color.white_base);

            }
            else  if(textoColor.equals("AZUL"))
            {
                color_letra  = ctxt.getResources().getColor(R.color.blue_gradientS);
            }
            else  if(textoColor.equals("ROJO"))
            {
                color_letra  = ctxt.getResources().getColor(R.color.red_gradientS);
            }
            else  if(textoColor.equals("VERDE"))
            {
                color_letra  = ctxt.getResources().getColor(R.color.green_gradientS);
            }


            // obtengo las dades del compte
            DatabaseClass bd = new DatabaseClass(ctxt);
            // The account row supplies the currency suffix and the decimal count used by
            // getViewAt.
            cursor = bd.COMPTES_Obtenir_dades(id_cuenta);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {

                        moneda_despues  = cursor.getString(cursor.getColumnIndex("moneda")) ;
                        cant_decimales  = cursor.getInt(cursor.getColumnIndex("compt_cant_decimales")) ;

                    }
                }
            }


            if (cursor != null) {
                cursor.close();
            }

            // Clearing the lists and zeroing the count before the item query means an empty query
            // result leaves zero rows.
            lista_nombres.clear();
            lista_iconos.clear();
            lista_notas.clear();
            lista_terminado.clear();
            lista_cantidad.clear();
            lista_valor.clear();
            cantidad = 0;



            cursor = bd.LISTA_VALORES_Obtener(id_cuenta, id_lista, "");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        // The count is taken before the loop, and the loop then appends one entry
                        // per row to each list.
                        cantidad = cursor.getCount();


                        while (cursor.isAfterLast() == false) {
                            lista_nombres.add(cursor.getString(cursor.getColumnIndex("lista_val_nombre")));
                            lista_iconos.add(cursor.getString(cursor.getColumnIndex("icono_cat")));
                            lista_notas.add(cursor.getString(cursor.getColumnIndex("lista_val_notas")));
                            lista_terminado.add(cursor.getString(cursor.getColumnIndex("lista_val_estado")));
                            lista_cantidad.add(cursor.getString(cursor.getColumnIndex("lista_val_cantidad")));


                            double precio_uni =   cursor.getDouble(cursor.getColumnIndex("lista_val_precio_u"));
                            // This local variable hides the field cantidad inside the loop, so the
                            // row count set above is not changed here.
                            double cantidad   =   cursor.getDouble(cursor.getColumnIndex("lista_val_cantidad"));
                            double descuento  =   cursor.getDouble(cursor.getColumnIndex("lista_val_descuento"));
                            int tipo_descuento  = cursor.getInt(cursor.getColumnIndex("lista_val_tipo_descu"));

                            // Example: 3 units at 2.50 give 7.50. Discount type 0 with a discount
                            // of 1.00 gives 6.50. Any other type treats the discount as a
                            // percentage, so 10 gives 7.50 - 0.75 = 6.75. A discount of 0 skips
                            // both cases.
                            double precio_total = (precio_uni * cantidad);

                            if(descuento != 0)
                            {
                                if(tipo_descuento == 0) // euros
                                {
                                    precio_total  -=  descuento ;

                                }
                                else // %
                                {
                                   double a_descontar = (precio_total * descuento) / 100;
                                    precio_total  -= a_descontar;

                                }

                            }


                            lista_valor.add(precio_total);


                            cursor.moveToNext();
                        }
                    }
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
            // The item cursor and the database are closed only when no exception was thrown above.
            bd.close();


        }
        catch (Exception e)
        {
            Mis_funciones.Registrar_error(TAG, e, "onDataSetChanged ", ctxt);

        }

    }

}
