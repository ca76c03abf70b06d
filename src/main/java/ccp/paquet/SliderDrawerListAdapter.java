/*
 * Feeds SliderDrawerItem objects to the drawer list. Every row uses one layout with three
 * sections: separator, info header and normal entry. getView shows the section that matches the
 * item's type string ("SEPARADOR", "INFO_VENTANA", or anything else) and hides the other two. Text
 * and background colors come from the Variables_globales defaults.
 */
package ccp.paquet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SliderDrawerListAdapter extends BaseAdapter {

	private String TAG = "MoneyMe_SliderAdapter";

	private Context context;
	/**
	 * Held by reference, so later changes to the caller's list are seen by the next getCount and
	 * getView calls.
	 */
	private ArrayList<SliderDrawerItem> navDrawerItems;

	public SliderDrawerListAdapter(Context context,
			ArrayList<SliderDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		double parte = 0;
		try {
		
			// A recycled row may have shown any of the three types. That is why each branch below
			// sets the visibility of all three sections.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the layout's root parameters are not resolved
				// against the list.
				convertView = mInflater.inflate(R.layout.slider_list_item, null);
			}
	
			parte = 1;
			
			/*** GUARDAR LOS COMPONENTES  **/
			LinearLayout layout_info = (LinearLayout) convertView.findViewById(R.id.slider_layout_info);
			LinearLayout layout_item = (LinearLayout) convertView.findViewById(R.id.slider_layout_item);
			LinearLayout layout_separador = (LinearLayout) convertView.findViewById(R.id.slider_layout_separador);
			
			parte = 2;
			
			String tipo = navDrawerItems.get(position).getTipo();
			if (tipo.equals("SEPARADOR")) {
				
				/**
				 * SEPARADOR
				 */
				layout_separador.setVisibility(View.VISIBLE);
				layout_separador.setBackgroundColor(Variables_globales.background_fondo_defecto);
				
				layout_item.setVisibility(View.GONE);
				layout_info.setVisibility(View.GONE);
				
				TextView texto_separador = (TextView) convertView.findViewById(R.id.slider_layout_separador_texto);
				
				Font.FONT_LLETRA_PETITA_MACA.apply(convertView.getContext(), texto_separador);
				texto_separador.setText(navDrawerItems.get(position).getTitle());
				texto_separador.setTextColor(Variables_globales.color_letra_defecto);
				
			}  else if (tipo.equals("INFO_VENTANA")) {
			
				/**
				 * TIPO INFO VENTANA
				 */
				
				layout_info.setVisibility(View.VISIBLE);
				layout_info.setBackgroundColor(Variables_globales.background_fondo_defecto);
				
				layout_item.setVisibility(View.GONE);
				layout_separador.setVisibility(View.GONE);
				
				ImageView imgInfoIcon = (ImageView) convertView .findViewById(R.id.slider_info_imagen);
				TextView txtInfoTexto = (TextView) convertView.findViewById(R.id.slider_info_titulo);
				
				imgInfoIcon.setImageResource(navDrawerItems.get(position).getIcon());
				txtInfoTexto.setText(navDrawerItems.get(position).getTitle());
				
				txtInfoTexto.setTextColor(Variables_globales.color_letra_defecto);
				Font.FONT_LLETRA_PETITA_MACA.apply(convertView.getContext(), txtInfoTexto);
				
			} else {
				
			
				/***
				 * SLIDER NORMAL
				 */
				
				// Load components
				ImageView imgIcon = (ImageView) convertView.findViewById(R.id.slider_drawer_icon);
				TextView txtTitle = (TextView) convertView.findViewById(R.id.slider_drawer_title);
				TextView txtCount = (TextView) convertView.findViewById(R.id.slider_drawer_counter);
				
				layout_info.setVisibility(View.GONE);
				layout_item.setVisibility(View.VISIBLE);
				layout_item.setBackgroundColor(Variables_globales.background_fondo_defecto);
				layout_separador.setVisibility(View.GONE);
					
				// Carregar dades dins components
				imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
				txtTitle.setText(navDrawerItems.get(position).getTitle());
				txtTitle.setTextColor(Variables_globales.color_letra_defecto);
	
				// The counter is filled and shown only when the item asks for it; otherwise it is
				// hidden so an empty box does not appear.
				if (navDrawerItems.get(position).getCounterVisibility()) {
					txtCount.setText( navDrawerItems.get(position).getCount());
					txtCount.setVisibility(View.VISIBLE);
				} else {
					// Ocultar el cuadro de los números si no tiene valor
					txtCount.setVisibility(View.GONE);
				}
				txtCount.setTextColor(Variables_globales.color_letra_defecto);
				
				Font.FONT_LLETRA_PETITA_MACA.apply(convertView.getContext(), txtTitle);
			}
		} catch (Exception e) {
			// The error is logged and the row is returned as far as it got. If inflation itself
			// failed, convertView is still null here and null is returned.
			Mis_funciones.Registrar_error(TAG, e, "getView parte=" + parte, context);
		}
		return convertView;
	}
}
