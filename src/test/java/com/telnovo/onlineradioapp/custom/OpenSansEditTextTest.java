/*
 * Checks that an OpenSansEditText built under English, Arabic and Hebrew default locales in turn
 * uses the Open Sans Light font asset and aligns text left only for English and right for the two
 * right-to-left languages.
 */
package com.telnovo.onlineradioapp.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OpenSansEditTextTest {

    @Test
    public void takesOpenSansLightAndAlignsRightUnderRightToLeftLocales() {
        String[] languages = {"en", "ar", "he"};
        for (String language : languages) {
            Locale.setDefault(new Locale(language));
            OpenSansEditText field = new OpenSansEditText(RuntimeEnvironment.getApplication());
            assertEquals("fonts/OpenSans-Light.ttf", shadowOf(field.getTypeface()).getFontDescription().getFamilyName());
            // The language is the assertion message, so a failure names the locale; the mask keeps
            // only the horizontal gravity bits.
            assertEquals(language, language.equals("en") ? Gravity.LEFT : Gravity.RIGHT,
                    field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
    }
}
