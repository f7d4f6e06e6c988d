/*
 * Builds content URIs for the stations data provider under one authority. Each nested class holds
 * a base Uri for one table, and its helpers append path segments to it. Uri.withAppendedPath
 * treats the appended text as already encoded, so a slash in the argument yields separate
 * segments.
 */
package android_support;

import android.net.Uri;

/**
 * Defines content uri's for the stations data provider.
 */
public abstract class RadioContract {

    /**
     * Define uri's for stations table
     */
    public abstract static class StationUris {
        public static final Uri contentUri = Uri.parse("content://com.telnovo.onlineradioapp.data/stations");
        public static Uri getUriForId(long id) {
            return Uri.withAppendedPath(contentUri, String.valueOf(id));
        }
        public static Uri getUriForType(String type) {
            // The type text goes in unescaped after "type/", so "rock" gives
            // .../stations/type/rock as two segments.
            return Uri.withAppendedPath(contentUri, "type/"+type);
        }
        /**
         * Works on any base Uri, so callers can chain segments onto a result of the other helpers.
         */
        public static Uri appendPath(Uri uri, String path) {
            return Uri.withAppendedPath(uri, path);
        }

        /**
         * Returns the base stations Uri followed by the single segment "favorites".
         */
        public static Uri getFavoritesUri() {
            return Uri.withAppendedPath(contentUri, "favorites");
        }
        public static Uri getAllActiveUri() {
            return Uri.withAppendedPath(contentUri, "all_active_in_active");
        }
        public static Uri getSearchActiveUri() {
            return Uri.withAppendedPath(contentUri, "search_active_in_active");
        }
        /**
         * Appends "favorites" and then the server id, as in .../stations/favorites/abc for server
         * id "abc".
         */
        public static Uri getFavoriteUri(String serverId) {
            return Uri.withAppendedPath(contentUri, "favorites/"+serverId);
        }
    }

    /**
     * Define uri's for station categories
     */
    public abstract static class StationCategoryUris {
        /**
         * Same layout as StationUris. getContentUri returns this constant, and getUriForId appends
         * a numeric id to it.
         */
        public static final Uri contentUri = Uri.parse("content://com.telnovo.onlineradioapp.data/station_category");
        public static Uri getUriForId(long id) {
            return Uri.withAppendedPath(contentUri, String.valueOf(id));
        }
        public static Uri getContentUri() { return contentUri; }
    }

    /**
     * Define uri's for station language table
     */
    public abstract static class StationLanguageUris {
        /**
         * Follows the same pattern for station languages: a fixed base Uri plus an id-appending
         * helper.
         */
        public static final Uri contentUri = Uri.parse("content://com.telnovo.onlineradioapp.data/station_language");
        public static Uri getUriForId(long id) {
            return Uri.withAppendedPath(contentUri, String.valueOf(id));
        }
        public static Uri getContentUri() { return contentUri; }
    }

    /**
     * Define uri's for station genre table
     */
    public abstract static class StationGenreUris {
        /**
         * Follows the same pattern for station genres.
         */
        public static final Uri contentUri = Uri.parse("content://com.telnovo.onlineradioapp.data/station_genre");
        public static Uri getUriForId(long id) {
            return Uri.withAppendedPath(contentUri, String.valueOf(id));
        }
        public static Uri getContentUri() { return contentUri; }
    }

    /**
     * Define uri's for station city table
     */
    public abstract static class StationCityUris {
        /**
         * Follows the same pattern for station cities.
         */
        public static final Uri contentUri = Uri.parse("content://com.telnovo.onlineradioapp.data/station_city");
        public static Uri getUriForId(long id) {
            return Uri.withAppendedPath(contentUri, String.valueOf(id));
        }
        public static Uri getContentUri() { return contentUri; }
    }


}
