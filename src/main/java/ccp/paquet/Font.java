/*
 * Loads bundled font files from assets/fonts and applies them to text views. Each Font instance
 * holds one asset path, and the public constants are the only instances because the constructor is
 * private. apply loads the Typeface once per instance and caches it under a lock, while
 * overrideFontsLayout walks a view tree and sets the font on each TextView it finds.
 * setDefaultFont and replaceFont use reflection to replace a named static Typeface field with a
 * font loaded from an asset.
 */
package ccp.paquet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

public class Font {

    /**
     * Asset path of the font file this instance stands for.
     */
    private final String assetName;
    
    static String lletra_petita_defecte = "fonts/Sansation_Regular.ttf" ;
    static  String lletra_janda = "fonts/JandaManateeSolid.ttf" ;
    static  String lletra_alba = "fonts/alba.ttf" ;
    static  String lletra_folks = "fonts/folks_normal.ttf" ;
    static  String lletra_doctor_soos = "fonts/doctor_soos.ttf" ;
    static  String lletra_monof = "fonts/monof55.ttf" ;
    static String lletra_roboto = "fonts/Roboto-Medium.ttf" ;
    static String lletra_arial = "fonts/arial.ttf" ;
    static String lletra_verdana = "fonts/verdana.ttf" ;
    
    
    /**
     * One shared instance per bundled font; the private constructor allows no others.
     */
    public static final Font FONT_LLETRA_GRAN = new Font( "fonts/huggable.ttf" );
    public static final Font FONT_LLETRA_PETITA_MACA = new Font(lletra_petita_defecte);
    public static final Font JANDA = new Font( lletra_janda);
    public static final Font FOLKS = new Font( lletra_folks);
    public static final Font ALBA = new Font( lletra_alba);
    public static final Font MONOF = new Font( lletra_monof);
    public static final Font DOCTOR_SOOS = new Font( lletra_doctor_soos);
    public static final Font ROBOTO = new Font( lletra_roboto);
    public static final Font ARIAL = new Font( lletra_arial);
    public static final Font VERDANA = new Font( lletra_verdana);
    
    String TAG = "MoneyMe_FONT" ;
    
    
    
    /**
     * Cached after the first successful apply; volatile so a thread reading it outside the lock
     * sees a fully set value.
     */
    private volatile Typeface typeface;
    
    private Font(final String assetName)
    {
        this.assetName = assetName;
    }

    /**
     * Loads the asset and puts it in place of the named static Typeface field, for example
     * "MONOSPACE", for any code that reads that field afterwards.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
    {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    //Coloca este tipo de letra en todos los TextView que cuelgan de la vista que le pasamos
    public void overrideFontsLayout(final Context context, final View v) {
    	 	// Recurses through every ViewGroup and creates a new Typeface from the asset for each
    	 	// TextView found, including subclasses such as Button.
    	 	try {
    	        if (v instanceof ViewGroup) {
    	            final ViewGroup vg = (ViewGroup) v;
    	            for (int i = 0; i < vg.getChildCount(); i++) {
    	                final View child = vg.getChildAt(i);
    	                overrideFontsLayout(context, child);
    	            }
    	        }
    	        else if (v instanceof TextView) {
    	            ((TextView) v).setTypeface ( Typeface.createFromAsset(context.getAssets(), this.assetName) );
    	        }
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	    }
    }

    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface)
    {
        try
        {
            // Reflection on a static Typeface field by name; a wrong name or blocked access is
            // only printed, and the old font stays in place.
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }


    public void apply(Context context,TextView textView)
    {
    	try {
            
            
            // Double-checked lazy load: the outer check avoids locking once the font is loaded,
            // and the inner check stops two threads from both creating it. If loading fails,
            // typeface stays null and setTypeface(null) falls back to the default font.
            if (typeface == null) {

                synchronized (this) {
                	try {
                		if (typeface == null) {
	                        typeface = Typeface.createFromAsset(context.getAssets(), this.assetName);
                		}                		
                	} catch ( Exception e) { Mis_funciones.Registrar_error(TAG, e, "synchronized", context); }
                }
            }
            textView.setTypeface(typeface); 
            
        
    	} catch (Exception e) {
    		Mis_funciones.Registrar_error(TAG, e, "apply", context);
    	}
    }
}
