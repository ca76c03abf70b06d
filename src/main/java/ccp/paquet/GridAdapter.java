/*
 * Shows the online accounts from the static parallel lists of Comptes_alta_online in the grid. The
 * row count is the size of the id list, and each row reads the same position from the name,
 * currency, amount and id lists. getItem and getItemId carry no data, so the grid's item click
 * reads the account id back from the identifier label of the row.
 */
package ccp.paquet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class GridAdapter extends BaseAdapter{
		
		/**
		 * Filled from the constructor's second parameter; used for delete listeners and error
		 * logging. The first parameter is stored in MyContext.
		 */
		private final Context context;
		Context MyContext;
	
		public GridAdapter(Context _MyContext, Context context) 
		{
			super();
			this.context = context;
			this.MyContext=_MyContext;
		}
		
		@Override
		public int getCount() 
		{
			return Comptes_alta_online.lista_id_cuentas_online.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View arg1, ViewGroup parent) 
		{
			return getCustomView(position, arg1, parent);
		}

		/**
		 * A reused row keeps its old views but gets all four labels and a new delete listener for
		 * the current position, so it never keeps the data or the id of the account it showed
		 * before. New rows come from the activity's static inflater.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{
			View MyView = convertView;
			try 
			{
				//La fila reutilizada también se rellena con los datos de su posición
				if(MyView==null)
					MyView = Comptes_alta_online.inflater.inflate(R.layout.comptes_alta_online_grid_users, null);
				
				TextView label=(TextView)MyView.findViewById(R.id.Comptes_alta_online_grid_users_texto_1);
				label.setText(Comptes_alta_online.lista_id_nombre_online.get(position));
				
				TextView label_2=(TextView)MyView.findViewById(R.id.Comptes_alta_online_grid_users_texto_2);
				label_2.setText(Comptes_alta_online.lista_id_moneda_online.get(position));
				
				TextView label_3=(TextView)MyView.findViewById(R.id.Comptes_alta_online_grid_users_texto_3);
				label_3.setText(Comptes_alta_online.lista_id_cantidad_online.get(position));
				
				// The hidden id is written to this label because the grid's item click listener
				// reads the chosen account from it.
				TextView label_4=(TextView)MyView.findViewById(R.id.Comptes_alta_online_grid_users_identificador);
				label_4.setText(Comptes_alta_online.lista_id_cuentas_online.get(position));
				
				final String nombre_cuenta = Comptes_alta_online.lista_id_nombre_online.get(position);
				final String id_cuenta_eliminar = Comptes_alta_online.lista_id_cuentas_online.get(position);
				
				ImageView boton_eliminar = (ImageView) MyView.findViewById(R.id.Comptes_alta_online_grid_users_boton_eliminar);
				// The listener holds this row's name and id, so a confirmed delete removes this
				// exact account by id.
				boton_eliminar.setOnClickListener(new DeleteAccountClickListener (this, nombre_cuenta, context, id_cuenta_eliminar));

			}
			catch (Exception e) 
			{
				Mis_funciones.Registrar_error(Comptes_alta_online.TAG, e, "getCustomView ", context);
			}
			return MyView;
		}
		
		
}
