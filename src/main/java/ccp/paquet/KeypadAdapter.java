/*
 * Shows a fixed calculator keypad as a list of Buttons, one per entry of mButtons, for an
 * AdapterView. getView builds a new Button or reuses a recycled one, styles it by the key's
 * KeypadButtonCategory, and stores the KeypadButton in the view tag so one shared click listener
 * can tell which key was pressed. It then sets the key's label. The listener set through
 * setOnButtonClickListener is copied onto each Button only when that Button is bound, so it should
 * be set before the adapter is attached.
 */
package ccp.paquet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

public class KeypadAdapter extends BaseAdapter {
	
    private Context mContext;
    private View.OnClickListener mOnButtonClick;
    /**
     * Passed to setTextSize(float), which TextView reads as scaled pixels (sp), so 28 means 28sp.
     */
    int tamano_letra=28;
    
    /**
     * Position in this array is the key's position in the adapter, and that entry is both the
     * label shown and the tag returned to the listener. DUMMY entries are empty slots that render
     * transparent and cannot be clicked.
     */
    private KeypadButton[] mButtons = { 
    		KeypadButton.BACKSPACE, KeypadButton.CE, KeypadButton.C, KeypadButton.DUMMY, KeypadButton.DUMMY,
    		KeypadButton.SEVEN,  KeypadButton.EIGHT,  KeypadButton.NINE, KeypadButton.DIV,
            KeypadButton.MULTIPLY,KeypadButton.FOUR,  KeypadButton.FIVE,  KeypadButton.SIX,KeypadButton.MINUS, 
            KeypadButton.PLUS,  KeypadButton.ONE,  KeypadButton.TWO,  KeypadButton.THREE, KeypadButton.DUMMY,
            KeypadButton.DECIMAL_SEP, KeypadButton.SIGN, KeypadButton.ZERO, KeypadButton.DUMMY,KeypadButton.DUMMY,
            KeypadButton.CALCULATE
    };
    
    public KeypadAdapter(Context c) {
        mContext = c;
    }
    
    /**
     * Only buttons bound after this call get the listener. Buttons already bound keep whatever
     * mOnButtonClick held when they were last bound.
     */
    public void setOnButtonClickListener(View.OnClickListener onButtonClick) {
        mOnButtonClick = onButtonClick;
    }
    public int getCount() {
        return mButtons.length;
    }

    public Object getItem(int position) {
        return mButtons[position];
    }

    public long getItemId(int position) {
        // Every position reports id 0, so keys are told apart by the KeypadButton tag rather than
        // by this id.
        return 0;
    }     

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button btn;
        // Colours, listener, tag, size and typeface are set on new and recycled buttons alike,
        // so a recycled button carries nothing over from its previous position.
        if (convertView == null) {
            btn = new Button(mContext);
        } else {
            // Assumes convertView is a Button created by this method, since this adapter only
            // returns Buttons.
            btn = (Button) convertView;
        }
        {  // initialize attributes whether or not the view is recycled

            // Customize by button category
            KeypadButton keypadButton  = mButtons[position];
            KeypadButtonCategory category = keypadButton.mCategory;            
                // The category picks the background and text colour. DUMMY gets a transparent
                // background so the slot looks blank, and CLEAR text uses the red colour resource.
                switch (category) {
	                case MEMORYBUFFER: btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	                	btn.setTextColor(Variables_globales.color_letra_defecto);
	                 break;
	                case NUMBER: btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	                	btn.setTextColor(Variables_globales.color_letra_defecto);
	                	break;
	                case OPERATOR: btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
        			 	btn.setTextColor(Variables_globales.color_letra_defecto);
        			 	btn.setTextColor(mContext.getResources().getColor(R.color.blue_gradientS));
        			 	break;
	                case DUMMY: btn.setBackgroundResource(android.R.color.transparent);
	                	btn.setTextColor(Variables_globales.color_letra_defecto);
	               	 	break;
	                case CLEAR: btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	                	btn.setTextColor(mContext.getResources().getColor(R.color.red_gradientS));
	        			break;
	                case RESULT: 
	                	btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	                	btn.setTextColor(Variables_globales.color_letra_defecto);
	        			break;	                
	                case OTHER: btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	                	btn.setTextColor(Variables_globales.color_letra_defecto);
	                	break;
	                default: btn.setBackgroundResource(R.drawable.border_cuadrado_fondo_transp);
	                	btn.setTextColor(Variables_globales.color_letra_defecto);
	                	break;
            }

            
            // Register callback
            if (keypadButton != KeypadButton.DUMMY) {
                btn.setOnClickListener(mOnButtonClick);
            } else {
                btn.setOnClickListener(null);
                btn.setClickable(false);
            }
            
            // The listener reads this tag to find which KeypadButton fired.
            btn.setTag(keypadButton);
            btn.setTextSize( tamano_letra);
            btn.setTypeface(null, Typeface.BOLD);
       }
        
        // set the content text for the button regardless of whether we recycle the view or not
        btn.setText(mButtons[position].getText());     

        return btn;
    }	
 }
