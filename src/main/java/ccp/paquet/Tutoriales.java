/*
 * Lists the video tutorials and opens the matching video address when a row is tapped. onCreate
 * opens a DatabaseClass, applies the theme from it, then fills the ListView with titles read from
 * temas. A tapped position picks the address at the same index in videos. Ads load only when
 * Variables_globales.MOSTRAR_ANUNCIOS is set; otherwise the ad view is hidden. onDestroy closes
 * the database opened in onCreate.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * List of the video tutorials. Tapping a topic opens its video address; without an app that can
 * open it, a message says so.
 */
public class Tutoriales extends Activity {

	String TAG = "Tutoriales";

	Context contexto_general;
	DatabaseClass bd = null;

	ListView lista_tutoriales;
	private AdView adView;

	// Titulo de cada tema y, en la misma posicion, la direccion de su video
	int[] temas = {
			R.string.VIDEO_PROMOCIONAL,
			R.string.TUTORIALES_Como_insertar_gasto,
			R.string.TUTORIALES_Como_insertar_una_deuda,
			R.string.TUTORIALES_Como_hacer_una_transferencia,
			R.string.TUTORIALES_Como_insertar_un_presupuesto,
			R.string.TUTORIALES_Como_realizar_la_sincronizacion,
			R.string.TUTORIALES_Como_sincronizar_con_windows,
			R.string.TUTORIALES_Como_instalar_moneyme_en_windows };
	/**
	 * Must keep the same length and order as temas, because the click handler indexes it by list
	 * position. For example, tapping row 2 opens TUTORIALES_insertar_deuda_url. A title added
	 * without an address here would make that row's index fall outside this array.
	 */
	int[] videos = {
			R.string.TUTORIALES_video_promocional_url,
			R.string.TUTORIALES_insertar_gasto_url,
			R.string.TUTORIALES_insertar_deuda_url,
			R.string.TUTORIALES_transferencia_url,
			R.string.TUTORIALES_presupuesto_url,
			R.string.TUTORIALES_sincronizacion_url,
			R.string.TUTORIALES_sincronizar_windows_url,
			R.string.TUTORIALES_instalar_windows_url };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The database is opened first because the theme is applied from it, and the theme
			// call comes before super.onCreate and setContentView, where an Activity's theme has
			// to be in place for the inflated layout to use it.
			bd = new DatabaseClass(this);
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tutoriales);

			contexto_general = getApplicationContext();

			lista_tutoriales = (ListView) findViewById(R.id.tutoriales_lista);
			String[] titulos = new String[temas.length];
			// The titles are turned from resource ids into strings here because ArrayAdapter shows
			// each item's toString, which for the raw ids would be bare numbers.
			for (int i = 0; i < temas.length; i++) titulos[i] = getResources().getString(temas[i]);
			lista_tutoriales.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titulos));

			lista_tutoriales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// ACTION_VIEW lets the system choose an app for the address; when no app
						// can handle it, startActivity throws ActivityNotFoundException and a long
						// toast is shown instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(videos[position]))));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(contexto_general, R.string.TUTORIALES_no_video, Toast.LENGTH_LONG).show();
					}
				}
			});

			// Anuncios
			adView = (AdView) findViewById(R.id.ad_tutoriales);
			if (!Variables_globales.MOSTRAR_ANUNCIOS) { adView.setVisibility(View.GONE); }
			else { adView.loadAd(new AdRequest.Builder().build()); }
		} catch (Exception e) {
			// Any exception during setup goes to Registrar_error, tagged with the method name,
			// instead of propagating, so the screen can stay open partly built.
			Mis_funciones.Registrar_error(TAG, e, "OnCreate", contexto_general);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bd stays null when the DatabaseClass constructor threw, which is why it is checked
		// before closing.
		if (bd != null) bd.close();
	}
}
