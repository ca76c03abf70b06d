/*
 * File picker that browses from the external storage root and returns the absolute path of the
 * file the user taps. MOSTRAR_DIRECTORIO refills and sorts the shared `ficheros` list, and both
 * the adapter and the click listener read that same list. That shared list is why a tapped
 * position maps straight to a File. directorio_actual records the folder on screen and drives the
 * up button.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File picker for attachments. It starts at the storage root, opens folders on tap and can go up
 * to the parent folder. Tapping a file returns RESULT_OK with its absolute path in the extra
 * "GetFileCompleto".
 */
public class FileChooser extends Activity {

	String TAG = "FileChooser";

	Context contexto_general;
	DatabaseClass bd = null;

	TextView texto_directorio;
	ImageButton boton_subir;
	ListView lista_ficheros;

	File directorio_actual;
	List<File> ficheros = new ArrayList<File>();
	ArrayAdapter<File> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			bd = new DatabaseClass(this);
			// The theme is applied before super.onCreate and setContentView.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fileexplorer);

			contexto_general = getApplicationContext();

			texto_directorio = (TextView) findViewById(R.id.currentDirectoryTextView);
			boton_subir = (ImageButton) findViewById(R.id.upDirectoryButton);
			lista_ficheros = (ListView) findViewById(R.id.fileListView);

			// The adapter wraps the same list object, so the clear and add calls in
			// MOSTRAR_DIRECTORIO are what it shows after notifyDataSetChanged.
			adapter = new ArrayAdapter<File>(this, R.layout.file_view, ficheros) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Recycled rows are reused, and the icon is set on every bind so it never
					// keeps another item's folder or file image.
					if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.file_view, parent, false);
					File fichero = getItem(position);
					ImageView icono = (ImageView) convertView.findViewById(R.id.fd_Icon1);
					TextView nombre = (TextView) convertView.findViewById(R.id.fd_Nombre);
					icono.setImageResource(fichero.isDirectory() ? R.drawable.directory_icon : R.drawable.file_icon);
					nombre.setText(fichero.getName());
					return convertView;
				}
			};
			lista_ficheros.setAdapter(adapter);

			lista_ficheros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes ficheros directly because the adapter displays that
					// list in the same order.
					File fichero = ficheros.get(position);
					if (fichero.isDirectory()) {
						MOSTRAR_DIRECTORIO(fichero);
					} else {
						Intent resultado = new Intent();
						resultado.putExtra("GetFileCompleto", fichero.getAbsolutePath());
						// Only picking a file sets RESULT_OK; leaving with back keeps the
						// Activity's default RESULT_CANCELED.
						setResult(RESULT_OK, resultado);
						finish();
					}
				}
			});

			boton_subir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// At the filesystem root getParentFile is null, so nothing happens even if the
					// button were enabled.
					if (directorio_actual.getParentFile() != null) MOSTRAR_DIRECTORIO(directorio_actual.getParentFile());
				}
			});

			MOSTRAR_DIRECTORIO(Environment.getExternalStorageDirectory());
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnCreate", contexto_general);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bd != null) bd.close();
	}

	/**
	 * Lists the folder: subfolders first, then files, each by name; hidden ones are left out.
	 */
	void MOSTRAR_DIRECTORIO(File directorio) {
		directorio_actual = directorio;
		texto_directorio.setText(directorio.getAbsolutePath());
		// The up button is disabled at the root, where there is no parent folder.
		boton_subir.setEnabled(directorio.getParentFile() != null);

		ficheros.clear();
		// listFiles returns null for unreadable folders, and the list is then shown empty.
		File[] contenido = directorio.listFiles();
		if (contenido != null) {
			for (File fichero : contenido) {
				// Names starting with "." are skipped.
				if (!fichero.getName().startsWith(".")) ficheros.add(fichero);
			}
		}
		Collections.sort(ficheros, new Comparator<File>() {
			public int compare(File a, File b) {
				// Folders sort before files, then by name ignoring case: folder "Zeta" comes
				// before file "apple", and "apple" before "Banana".
				if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		adapter.notifyDataSetChanged();
	}
}
