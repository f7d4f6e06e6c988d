package android_support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * Loads Typeface by attributeset values.
 */
public class FontLoader {
	/**
	 * Keyed by asset file name, so each font file is loaded from assets once and then shared.
	 */
	private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
	
	/**
	 * Any type other than 2, 3 or 4 maps to Aldrich, the same file as type 1.
	 */
	public static final String getFontFileName(int fontType) {
		switch(fontType) {
		case 1:
			return "Aldrich-Regular.ttf";
		case 2:
			return "OpenSans-Light.ttf";
		case 3:
			return "OpenSans-Bold.ttf";
		case 4:
			return "OpenSans-Semibold.ttf";
		}
		return "Aldrich-Regular.ttf";
	}

	/**
	 * Load typeface from AppFont styleable attributeset, and cache it.
	 * If attributeset is null, return Aldrich.
	 *
	 * @param context Context to Load TypeFace from
	 * @param attrs AttributeSet containing AppFont properties.
	 * @return TypeFace from Assets
	 */
	public static Typeface getTypeface(Context context, AttributeSet attrs) {
		int fontType;

		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleables.AppFont);

			// Index 0 is the first attribute of AppFont; 1 is used when it is absent.
			fontType = typedArray.getInt(0, 1);
			typedArray.recycle();
		} else {
			fontType = 1;
		}

		String fontFile = getFontFileName(fontType);
		
		if (!typefaceCache.containsKey(fontFile)) {
			Typeface tf = Typeface.createFromAsset(context.getApplicationContext()
					.getAssets(), String.format("fonts/%s", fontFile));

			typefaceCache.put(fontFile, tf);
		}

		return typefaceCache.get(fontFile);
	}
}
