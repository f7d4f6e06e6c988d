package android_support;

import android.content.Context;
import android.text.TextUtils;

import com.telnovo.onlineradioapp.R;

/**
 * Toolbar title of the station screens.
 */
public class TitleFormatter {

    /** Returns the title, or the app name when the title is empty. */
    public static String format(Context context, String title) {
        return TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
    }
}
