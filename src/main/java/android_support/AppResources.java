/*
 * Copies generated R resource ids into nested constant groups (ids, strings, integers, booleans,
 * styleables, layouts), so code in this package reaches them through AppResources instead of R.
 * The class holds no logic, and each field mirrors exactly one R entry.
 */
package android_support;

import com.telnovo.onlineradioapp.R;

public final class AppResources
{
    public static final class Ids
    {
        public static final int cancel = R.id.cancel;
        public static final int message = R.id.message;
        public static final int rate = R.id.rate;
        public static final int rateLater = R.id.rateLater;
    }

    public static final class Strings
    {
        /**
         * These string, integer and boolean ids drive the rating prompt and its timing thresholds,
         * and the layout and view ids below belong to it.
         */
        public static final int appirator_app_title = R.string.appirator_app_title;
        public static final int appirator_market_url = R.string.appirator_market_url;
        public static final int rate = R.string.rate;
        public static final int rate_cancel = R.string.rate_cancel;
        public static final int rate_later = R.string.rate_later;
        public static final int rate_message = R.string.rate_message;
        public static final int rate_title = R.string.rate_title;
    }

    public static final class Integers
    {
        public static final int appirator_days_before_reminding = R.integer.appirator_days_before_reminding;
        public static final int appirator_days_until_prompt = R.integer.appirator_days_until_prompt;
        public static final int appirator_events_until_prompt = R.integer.appirator_events_until_prompt;
        public static final int appirator_launches_until_prompt = R.integer.appirator_launches_until_prompt;
    }

    public static final class Booleans
    {
        public static final int appirator_test_mode = R.bool.appirator_test_mode;
    }

    public static final class Styleables
    {
        /**
         * This is the same array object as R.styleable.AppFont, not a copy.
         */
        public static final int[] AppFont = R.styleable.AppFont;
    }

    public static final class Layouts
    {
        public static final int appirater = R.layout.appirater;
    }
}
