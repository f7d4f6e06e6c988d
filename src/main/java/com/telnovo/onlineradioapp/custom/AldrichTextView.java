/*
 * A TextView that loads the Aldrich-Regular font from the app's assets in each of its three
 * constructors and applies it. In the layout editor's edit mode the load is skipped, so previews
 * use the default typeface.
 */
package com.telnovo.onlineradioapp.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AldrichTextView extends TextView {
	public AldrichTextView(Context context) {
		super(context);
        applyFont(context);
	}
	
	public AldrichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        applyFont(context);
	}
	
	public AldrichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        applyFont(context);
	}

    private void applyFont(Context context) {
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Aldrich-Regular.ttf");
            setTypeface(tf);
        }
    }
}
