/*
 * Drives the coupon screens end to end under Robolectric, with native graphics so that real
 * bitmaps can be created, compressed to JPEG and decoded. The single test starts on the list
 * screen and saves two coupons, one with a photo from a camera reply and one with a JPEG served
 * through MovimientosTest.Galeria. It then edits the first coupon, marks it used and deletes the
 * second. Pantallas opens screens, types and taps, and Datos queries the app database to check
 * what each step stored. The steps depend on each other: the first coupon's id, kept in id, is
 * reused for the edit and for marking it used, so the steps cannot be reordered.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static ccp.paquet.Pantallas.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cupones: alta con foto, edición, marcar usado y borrado. Fotos leídas con gráficos nativos, como en Arrancar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuponesTest {

	@Test
	public void altaConFotoEdicionUsadoYBorrado() throws Exception {
		String cuenta = Pantallas.cuentaAbierta();
		// Next year, so both expiry dates picked below are in the future whatever today is.
		int ano = Calendar.getInstance().get(Calendar.YEAR) + 1;
		ActivityController<Cupones_admin> adm = Pantallas.controlador(Cupones_admin.class, Pantallas.intent(Cupones_admin.class));
		Pantallas.pulsar(adm.get(), R.id.Cupones_admin_boton_anadir_cupon);
		Activity a = Pantallas.siguiente(adm.get());
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_fabricante, "Super");
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_valor, "5");
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_cantidad, "2");
		Pantallas.elegir(a, R.id.Cupones_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Comida"));

		// Sin fecha de caducidad no se guarda
		Pantallas.pulsar(a, R.id.Cupones_anadir_boton_validar);
		// Fabricante, value, quantity and category are filled but the expiry date is not, so
		// validating shows the missing-data toast and inserts no row, giving a count of 0.
		assertEquals(ctx().getString(R.string.GENERAL_Faltan_datos), ShadowToast.getTextOfLatestToast());
		assertEquals("0", Datos.valor("SELECT count(*) FROM CUPONES"));
		Pantallas.tocar(a.findViewById(R.id.Cupones_anadir_edit_fecha_vencimiento));
		// The month argument is 2 and the stored date below reads -02-03, so elegirFecha takes
		// months counted from 1.
		Pantallas.elegirFecha(ano, 2, 3);

		// Foto desde la cámara
		Pantallas.pulsar(a, R.id.Cupones_anadir_imageview_foto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The photo choice launched an activity for a result; its intent is captured so that a
		// reply can be delivered back to that same request.
		Intent camara = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera reply carries a 40x30 bitmap in the data extra; this intent is reused later
		// for the replacement photo.
		Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(camara, Activity.RESULT_OK, foto);
		Pantallas.pulsar(a, R.id.Cupones_anadir_boton_validar);
		assertEquals(ctx().getString(R.string.Moviments_anadir_insercion_correcta), ShadowToast.getTextOfLatestToast());
		String id = Datos.valor("SELECT _id FROM CUPONES");
		// Expected row, field by field: Super, type MONEDA because the type spinner was left
		// untouched, value stored as the real 5.0, quantity 2, expiry as yyyy-MM-dd, has-photo 1,
		// state 0 (not used), and the Comida id.
		assertEquals("Super|MONEDA|5.0|2|" + ano + "-02-03|1|0|" + Datos.idCategoria(cuenta, "Comida"),
				Datos.valor("SELECT cup_fabricante||'|'||cup_tipo_valor||'|'||cup_valor||'|'||cup_cantidad||'|'||cup_fecha_expiracion||'|'||cup_tiene_foto||'|'||cup_estado||'|'||cup_categoria FROM CUPONES"));
		// Coupon photos are FICHEROS rows with file_tipo 30, linked through file_id_item, and the
		// file on disk is named after the row _id plus its extension.
		String fichero = Datos.valor("SELECT _id||'.'||file_extension FROM FICHEROS WHERE file_id_item=? AND file_tipo=30", id);
		assertTrue(new File(ctx().getFilesDir() + Variables_globales.DIRECTORIO_FILES + fichero).length() > 0);

		// Segundo cupón, de porcentaje
		Pantallas.volver(adm);
		Pantallas.pulsar(adm.get(), R.id.Cupones_admin_boton_anadir_cupon);
		a = Pantallas.siguiente(adm.get());
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_fabricante, "Farmacia");
		// The next line sets the value-type spinner to position 1, the percentage type for this
		// second coupon.
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_valor, "10");
		((Spinner) a.findViewById(R.id.Cupones_anadir_spinner_tipo_valor)).setSelection(1);
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_cantidad, "1");
		Pantallas.elegir(a, R.id.Cupones_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Compras"));
		Pantallas.tocar(a.findViewById(R.id.Cupones_anadir_edit_fecha_vencimiento));
		Pantallas.elegirFecha(ano, 6, 1);

		// Foto desde la galería: se lee y se muestra
		File imagen = new File(ctx().getCacheDir(), "cupon.jpg");
		// Writes a real 20x20 JPEG so that the gallery path has a decodable file to read.
		try (FileOutputStream out = new FileOutputStream(imagen)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers MovimientosTest.Galeria under the MediaStore authority, so the content Uri
		// sent back below is resolved by that provider, whose static ruta points at the JPEG.
		Robolectric.setupContentProvider(MovimientosTest.Galeria.class, MediaStore.AUTHORITY);
		MovimientosTest.Galeria.ruta = imagen.getAbsolutePath();
		Pantallas.pulsar(a, R.id.Cupones_anadir_imageview_foto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent galeria = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// The 20x20 gallery image is shown 600 pixels wide, as is the camera bitmap later, so the
		// preview width does not follow the source size.
		assertEquals(600, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.Cupones_anadir_imageview_foto)).getDrawable()).getBitmap().getWidth());
		Pantallas.pulsar(a, R.id.Cupones_anadir_boton_validar);
		Pantallas.volver(adm);
		GridView grid = adm.get().findViewById(R.id.Cupones_admin_grid);
		// Both saved coupons are unused, so the list shows two items.
		assertEquals(2, grid.getCount());

		// Editar el primero desde la lista: se ve su foto; cambio de valor
		int fila = Pantallas.texto(Pantallas.fila(grid, 0), R.id.Cupones_admin_grid_colFabricante).equals("Super") ? 0 : 1;
		grid.performItemClick(Pantallas.fila(grid, fila), fila, fila);
		ActivityController<? extends Activity> ed = Pantallas.siguienteControlada(adm.get());
		a = ed.get();
		assertEquals("Super", Pantallas.texto(a, R.id.Cupones_anadir_edit_fabricante));
		// When a coupon is reopened, its stored photo is displayed 200 pixels wide, not the 600
		// used for a photo just taken.
		assertEquals(200, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.Cupones_anadir_imageview_foto)).getDrawable()).getBitmap().getWidth());
		// Otra foto con la cámara: se muestra y, al guardar, queda en lugar de la anterior
		Pantallas.pulsar(a, R.id.Cupones_anadir_imageview_foto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, foto);
		assertEquals(600, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.Cupones_anadir_imageview_foto)).getDrawable()).getBitmap().getWidth());
		Pantallas.escribir(a, R.id.Cupones_anadir_edit_valor, "7");
		Pantallas.elegir(a, R.id.Cupones_anadir_spinner_categoria, "_id", Datos.idCategoria(cuenta, "Comida"));
		Pantallas.pulsar(a, R.id.Cupones_anadir_boton_validar);
		// Only the value changes, to 7.0, and the expiry date picked at creation is kept.
		assertEquals("7.0|" + ano + "-02-03", Datos.valor("SELECT cup_valor||'|'||cup_fecha_expiracion FROM CUPONES WHERE _id=?", id));
		// The FICHEROS row is read again because the replacing photo may be recorded under a new
		// row, and its file must also be non-empty.
		fichero = Datos.valor("SELECT _id||'.'||file_extension FROM FICHEROS WHERE file_id_item=? AND file_tipo=30", id);
		assertTrue(new File(ctx().getFilesDir() + Variables_globales.DIRECTORIO_FILES + fichero).length() > 0);

		// Marcar como usado: sale de la lista salvo con "mostrar usados"
		a = Pantallas.controlador(Cupones_anadir.class, Pantallas.intent(Cupones_anadir.class).putExtra("ID_CUPON_EDITAR", id)).get();
		assertEquals(ctx().getString(R.string.Cupones_anadir_usado), Pantallas.texto(a, R.id.Cupones_anadir_boton_usado));
		Pantallas.pulsar(a, R.id.Cupones_anadir_boton_usado);
		// The used button stores state 1 immediately, without the validate button.
		assertEquals("1", Datos.valor("SELECT cup_estado FROM CUPONES WHERE _id=?", id));
		Pantallas.volver(adm);
		// The used coupon drops out of the default list, leaving only Farmacia.
		assertEquals(1, ((GridView) adm.get().findViewById(R.id.Cupones_admin_grid)).getCount());
		((CheckBox) adm.get().findViewById(R.id.Cupones_admin_check_mostrar_usados)).setChecked(true);
		Pantallas.esperar();
		// Once the show-used checkbox is ticked and Pantallas.esperar has run, both coupons are
		// listed again.
		assertEquals(2, ((GridView) adm.get().findViewById(R.id.Cupones_admin_grid)).getCount());

		// Borrar el de la farmacia
		String otro = Datos.valor("SELECT _id FROM CUPONES WHERE cup_fabricante='Farmacia'");
		a = Pantallas.controlador(Cupones_anadir.class, Pantallas.intent(Cupones_anadir.class).putExtra("ID_CUPON_EDITAR", otro)).get();
		Pantallas.pulsar(a, R.id.Cupones_anadir_boton_eliminar);
		// Deleting asks for confirmation, and the positive button confirms it.
		Pantallas.pulsarDialogo(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", Datos.valor("SELECT count(*) FROM CUPONES WHERE _id=?", otro));
	}
}
