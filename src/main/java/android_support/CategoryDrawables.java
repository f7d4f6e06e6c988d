/*
 * Maps a numeric category id to a drawable resource id through a fixed table covering ids 1 to 20.
 * Any other id is returned as it came in, so callers outside that range get back a value that is
 * not a drawable resource.
 */
package android_support;

import com.telnovo.onlineradioapp.R;

public class CategoryDrawables {


    /**
     * Resolves the icon with a single switch over the fixed ids. For example, id 5 yields
     * R.drawable.default_news and id 20 yields R.drawable.defaut_y_stream, while 0 or 21 hit the
     * default branch and come back as 0 or 21.
     */
    public static int getCategoryIcon(int id) {
        // Unknown ids are returned unchanged
        int result = id;

        switch (id) {
            case 1:
                result = R.drawable.default_zalunu;
                break;
            case 2:
                result = R.drawable.default_radio;
                break;
            case 3:
                result =R.drawable.default_music;
                break;
            case 4:
                result =R.drawable.live_show_tv;
                break;
            case 5:
                result =R.drawable.default_news;
                break;
            case 6:
                result = R.drawable.kidstv_default;
                break;
            case 7:
                result = R.drawable.sport_football;
                break;
            case 8:
                result = R.drawable.default_basketball;
                break;
            case 9:
                result = R.drawable.shopping_default;
                break;
            case 10:
                result = R.drawable.default_cricket_tv;
                break;
            case 11:
                result = R.drawable.default_movies;
                break;
            case 12:
                result =  R.drawable.classic_music;
                break;
            case 13:
                result =R.drawable.astro_default;
                break;
            case 14:
                result = R.drawable.default_ads;
                break;
            case 15:
                result = R.drawable.default_external;
                break;
            case 16:
                result = R.drawable.default_religion;
                break;
            case 17:
                result = R.drawable.default_sport_1;
                break;
            case 18:
                result =R.drawable.default_sport_2;
                break;
            case 19:
                result = R.drawable.default_y_video;
                break;
            case 20:
                result = R.drawable.defaut_y_stream;
                break;
            // Leaves result holding the input id, so an unmatched id falls straight through to the
            // return.
            default:
                break;

        }

        return result;

    }




}
