/*
 * A TextView whose typeface FontLoader chooses from the view's XML attributes, applied in every
 * constructor. The one-argument constructor passes null attributes, and edit mode skips the lookup
 * so layout previews keep the default font.
 */
package com.telnovo.onlineradioapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import android_support.FontLoader;

public class FontableTextView extends TextView {
	public FontableTextView(Context context) {
        super(context);
        applyFont(context, null);
	}
	
	public FontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        applyFont(context, attrs);
	}
	
	public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        applyFont(context, attrs);
	}

    private void applyFont(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            setTypeface(FontLoader.getTypeface(context, attrs));
        }
    }
}
