/*
 * An EditText that aligns its text to the right when the default locale reads right to left, and
 * uses the OpenSans-Light font from the app's assets. Both steps run from every constructor. Only
 * the font step is skipped in edit mode.
 */
package com.telnovo.onlineradioapp.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;

import java.util.Locale;

public class OpenSansEditText extends EditText {
	public OpenSansEditText(Context context) {
        super(context);
        applyFont(context);
	}
	
	public OpenSansEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        applyFont(context);
	}
	
	public OpenSansEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        applyFont(context);
	}

    private void applyFont(Context context) {
        if (isRtlLocale())
        {
        	setGravity(Gravity.RIGHT);
        }
    	
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
            setTypeface(tf);
        }
    }
    
    /**
     * Checks the direction of the first character of the locale's own-language name. A name
     * starting with a right-to-left letter, such as a Hebrew or Arabic one, counts as right to
     * left.
     */
    private boolean isRtlLocale() {
    	  Locale l = Locale.getDefault();    
    	  Log.d("TAG", "grtavity right1");
    	  return Character.getDirectionality(l.getDisplayName(l).charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || 
    			 Character.getDirectionality(l.getDisplayName(l).charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    	}
}
