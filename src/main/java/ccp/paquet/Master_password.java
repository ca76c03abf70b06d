/*
 * Lock screen that asks for the master password before the user can continue. It shows the stored
 * hint only when one exists. Both buttons compare the MD5 of the typed text with the hash stored
 * in MASTER_PASSWORD. Validate refreshes Variables_globales.fecha_activo and finishes. Reset also
 * clears the stored password and the global master_password flag before finishing.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Master_password extends Activity {

	ImageButton boton_validar;
	Button boton_reset_password;
	EditText edit_password;
	Context contexto_general;
	String TAG = "MoneyMe_Master_pass";
	LinearLayout Layout_hint;
	TextView TextView_password_hint;
	DatabaseClass bd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Logged on failure to show how far onCreate got: 1 after the view lookups, 2 before
		// reading the hint, and 3 or 4 for the hint shown or hidden.
		double parte = 0;
		try {
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, Master_password.this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.master_password);
			contexto_general = getApplicationContext();

			parte = 1;
			boton_validar = (ImageButton) findViewById(R.id.Master_password_validar);
			edit_password = (EditText) findViewById(R.id.Master_password_password);
			TextView_password_hint = (TextView) findViewById(R.id.Master_passw_pass_hint);
			Layout_hint = (LinearLayout) findViewById(R.id.Master_password_layout_hint);
			boton_reset_password = (Button) findViewById(R.id.Master_password_boton_eliminar_master);

			parte = 2;
			String password_hint = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato2_str",
					"Opciones_generales");
			// A null or empty hint hides the whole hint layout.
			if (password_hint == null || password_hint.equals("")) {
				parte = 4;
				Layout_hint.setVisibility(View.GONE);
			} else {
				parte = 3;
				Layout_hint.setVisibility(View.VISIBLE);
				TextView_password_hint.setText(password_hint);
			}

		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onCreate parte=" + parte, contexto_general);
		}

		boton_reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Reset needs the current password. A wrong one shows a toast and returns
					// before anything is written.
					String password = Mis_funciones.MD5(edit_password.getText().toString());
					String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str",
							"Master_password");
					if (!password.equals(master_password)) {
						Toast.makeText(v.getContext(), R.string.GENERAL_Password_incorrecto, Toast.LENGTH_LONG).show();
						return;
					}
					// Slot 1 is the field that the checks here read as op_dato1_str. Writing an
					// empty string there removes the stored password.
					String[] datos = new String[20];
					datos[0] = "MASTER_PASSWORD";
					datos[1] = "";
					bd.OPCIONS_Insercion(datos, true, contexto_general);
					Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
					// The global flag is cleared and the activity time set to now, so finishing
					// returns to the app without asking again.
					Variables_globales.master_password = false;
					Variables_globales.fecha_activo = Calendar.getInstance();
					finish();

				} catch (Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "ANADIR GASTO PRE EXECUTE ", contexto_general);
				}

			}
		});

		boton_validar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String password = Mis_funciones.MD5(edit_password.getText().toString());
					String master_password = bd.OPCIONS_obtener_campo("MASTER_PASSWORD", "", "op_dato1_str",
							"Master_password");
					// On a match, fecha_activo is refreshed before finish() so the lock is not
					// shown again straight away.
					if (password.equals(master_password)) {
						Variables_globales.fecha_activo = Calendar.getInstance();
						finish();
					} else {
						Toast.makeText(v.getContext(), R.string.GENERAL_Password_incorrecto, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Mis_funciones.Registrar_error(TAG, e, "onClick validar", contexto_general);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cerrar la BD
		if (bd != null) {
			// bd is closed after super.onDestroy, and only if the constructor succeeded.
			bd.close();
		}
	}

	@Override
	protected void onResume() {
		try{
			super.onResume();
			// Each resume records that the app is in use, with the shared database handle.
			Mis_funciones.NOTIFICAR_SE_ESTA_USANDO(contexto_general, bd);
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "onResume", contexto_general);
		}
	}
	
	
}
