/*
 * Handles a click on a row's delete icon by showing a Yes/No dialog that names the account; Yes
 * passes this listener, the account id and the context to ConfirmDeleteListener, which performs
 * the deletion.
 */
package ccp.paquet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

class DeleteAccountClickListener implements View.OnClickListener
{
	final GridAdapter adapter;
	private final String nombre_cuenta;
	private final Context context;
	private final String id_cuenta_eliminar;

	DeleteAccountClickListener(GridAdapter gridAdapter, String nombre_cuenta, Context context, String id_cuenta_eliminar)
	{
	    this.adapter = gridAdapter;
	    this.nombre_cuenta = nombre_cuenta;
	    this.context = context;
	    this.id_cuenta_eliminar = id_cuenta_eliminar;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			// The message is the resource text, a space, the account name and a question mark.
			builder.setMessage(v.getContext().getResources().getText(R.string.Comptes_editar_eliminar_cuenta)+" "+nombre_cuenta+"?");
			builder.setIcon(R.drawable.delete);
			builder.setTitle(v.getContext().getResources().getText(R.string.Comptes_alta_online_cuenta_online));
			builder.setNegativeButton(R.string.GENERAL_NO, null);
			builder.setPositiveButton(R.string.GENERAL_SI, new ConfirmDeleteListener(this, id_cuenta_eliminar, context));
			builder.show();
		}
		catch (Exception ex)
		{
			Mis_funciones.Registrar_error(Comptes_alta_online.TAG, ex, "onClick boton_eliminar cuenta online", context);
		}
	}
}
