/*
 * Tests the station content provider through the app's ContentResolver, against a StationServer
 * that each test starts and stops. The tests cover URI-driven queries with German translations,
 * single writes with their change notifications, refused URIs, all-or-nothing batches, the copy of
 * static translation data on creation, and a schema version change. Most checks go through
 * StationSyncAdapterTest.get. Its result is compared as each row's value followed by a comma, so
 * "13," is one count and "0,0," is two joined counts. AndroidHost.runSync fills the tables by
 * running the app's sync service and waiting for it to finish.
 */
package com.telnovo.onlineradioapp.data;

import static android_support.StationSyncAdapterTest.get;
import static androidhost.AndroidHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import android_support.AppPreferences;
import android_support.FavoritesDbHelper;
import android_support.RadioContract;
import android_support.StaticDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import androidhost.AndroidHost;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class ZalunuContentProviderTest {
    /**
     * ALL is the path that still counts inactive stations: 13 rows against 11 for the plain
     * stations URI once two stations are deactivated.
     */
    private static final Uri STATIONS = RadioContract.StationUris.contentUri;
    private static final String ALL = "stations/all_active_in_active";
    private StationServer server;

    @Before
    public void startServer() throws Exception {
        // startServer also tears down Glide's instance and points the app's server URL preference
        // at this server, so each test talks to its own server.
        server = AndroidHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AndroidHost.AUTHORITY + "/" + path);
    }

    private static String ids(String path, String value, String where, String... args) {
        // SQLite's || joins server_id with the extra column, so a row reads "202Deutschland"; a
        // value of '' leaves the bare server id.
        return get(path, "server_id||" + value, "v", where, args);
    }

    private static String id(String serverId) {
        // The lookup runs over ALL so inactive stations are found too; a result such as "7," loses
        // its comma and becomes "7".
        return get(ALL, "_id", null, "server_id = ?", serverId).replace(",", "");
    }

    private static void set(String column, String... serverIds) {
        ContentValues values = new ContentValues();
        // is_favorite is set to 1 and any other column to 0, so passing station_active deactivates
        // the stations.
        values.put(column, column.equals("is_favorite") ? 1 : 0);
        // The clause always has three placeholders, so callers pass exactly three ids and pad with
        // empty strings; in the first test, two padded ids deactivate only two stations (11 of 13
        // remain).
        app().getContentResolver().update(STATIONS, values, "server_id IN (?, ?, ?)", serverIds);
    }

    private static ContentValues station(String serverId) {
        ContentValues values = new ContentValues();
        // Every column gets the id itself as its value, so station("9") is a minimal row named "9"
        // with url "9".
        for (String column : new String[]{"server_id", "name", "type", "country", "url", "logo", "source_type"}) {
            values.put(column, serverId);
        }
        return values;
    }

    private static String counts(ZalunuContentProvider provider) {
        StringBuilder b = new StringBuilder();
        for (String table : new String[]{"category", "country", "language"}) {
            // Reads the provider's own helper rather than the resolver; the result reads category,
            // country and language translations, then genre types, e.g. "8,8,6,4".
            b.append(DatabaseUtils.queryNumEntries(provider.dbHelper.getReadableDatabase(), table + "_translations")).append(',');
        }
        return b.append(DatabaseUtils.queryNumEntries(provider.dbHelper.getReadableDatabase(), "genre_types")).toString();
    }

    @Test
    public void queriesAnswerAsTheUrisSayInTheCurrentLanguage() {
        // The sync runs first so the tables are filled; German is chosen before the queries so
        // translation columns come back as Deutschland, Musik and Englisch.
        AndroidHost.runSync(null);
        AppPreferences.setCurrentLanguageCode(app(), "de");
        set("station_active", "106", "206", "");
        set("is_favorite", "101", "201", "206");
        // With 106 and 206 deactivated just above, the plain stations URI counts 11 while ALL
        // still counts 13.
        assertEquals("11,", get("stations", "count(*)", null, null));
        assertEquals("13,", get(ALL, "count(*)", null, null));
        assertEquals("101,", ids("stations/" + id("101"), "''", null));
        // A single-station URI for the inactive 106 returns no row at all.
        assertEquals("", ids("stations/" + id("106"), "''", null));
        // The type segment filters to TV stations; the extra where clause and its argument narrow
        // that result further.
        assertEquals("202Deutschland,", ids("stations/type/TV", "country_translation_value", "country = ?", "1"));
        assertEquals("204Musik,205Musik,", ids("stations/type/TV", "category_translation_value",
                "station_categories.category_id = ?", "2"));
        assertEquals("201Englisch,203Englisch,205Englisch,", ids("stations/type/TV", "language_translation_value",
                "station_language.language_id = ?", "1"));
        // Radio/1, /2 and /3 are queried here with the country, category and language translation
        // columns respectively.
        assertEquals("103Frankreich,107Frankreich,", ids("stations/type/Radio/1", "country_translation_value", "country = ?", "3"));
        // 105 appears twice because the category join gives one row per category it belongs to.
        assertEquals("105Nachrichten,105Sport,", ids("stations/type/Radio/2", "category_translation_value", "server_id = ?", "105"));
        assertEquals("101Deutsch,", ids("stations/type/Radio/3", "language_translation_value", "server_id = ?", "101"));
        // 206 was marked favourite but is inactive, so only 101 and 201 come back.
        assertEquals("101,201,", ids("stations/favorites", "''", null));
        assertEquals("201,", ids("stations/favorites/TV", "''", null));
        // The radio stations 101 to 107, minus the excluded 101 and the inactive 106.
        assertEquals("102,103,104,105,107,", ids("stations/by_type_except_id/Radio/" + id("101"), "''", null));
        assertEquals("104,105,201,202,", get("stations/search_active_in_active", "DISTINCT s.server_id", "v", "genre_name = ?", "Talk"));
    }

    @Test
    public void writesNotifyTheStationsAndRefusedUrisThrow() {
        final ContentResolver resolver = app().getContentResolver();
        // The returned row URI is reused below for the update, the path lookup and the delete.
        final Uri inserted = resolver.insert(STATIONS, station("9"));
        ContentValues link = new ContentValues();
        link.put("station_id", 9);
        link.put("city_name", "x");
        resolver.insert(RadioContract.StationCityUris.contentUri, link);
        assertEquals("x,", get("station_city/9", "city_name", null, null));
        ContentValues name = new ContentValues();
        name.put("name", "m");
        // An update on an id with no row changes 0 rows and throws nothing.
        assertEquals(0, resolver.update(uri("stations/99"), name, null, null));
        assertEquals(1, resolver.update(inserted, name, null, null));
        // getPath starts with a slash, which substring(1) drops so the path has the same form as
        // the others passed to get.
        assertEquals("m,", get(inserted.getPath().substring(1), "name", null, null));
        assertEquals(1, resolver.delete(uri("station_city/9"), null, null));
        assertEquals(1, resolver.delete(inserted, null, null));
        assertEquals("0,0,", get(ALL, "count(*)", null, null) + get("station_city/9", "count(*)", null, null));
        // Six write calls ran and five notifications are expected, every one of them on the
        // stations URI, even though some writes went to single-row or station_city URIs.
        assertEquals(5, shadowOf(resolver).getNotifiedUris().size());
        for (int i = 0; i < 5; i++) {
            assertEquals(STATIONS, shadowOf(resolver).getNotifiedUris().get(i).uri);
        }

        for (final String path : new String[]{"station_category", "stations/type/TV/x", "stations/favorites/TV/1"}) {
            // The provider refuses these queries: a station_category query, a non-numeric segment
            // after the type, and a segment after favorites/TV.
            assertThrows(path, IllegalArgumentException.class, () -> resolver.query(uri(path), null, null, null, null));
        }
        // Insert on a single-row URI, update on station_city, delete on the whole table and
        // getType are each refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(inserted, link));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(uri("station_city/9"), link, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(STATIONS, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(uri(ALL)));
    }

    @Test
    public void batchAppliesAllOrNothingAndNotifiesOnceAfterIt() throws Exception {
        final ContentResolver resolver = app().getContentResolver();
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(STATIONS).withValues(station("9")).build());
        batch.add(ContentProviderOperation.newInsert(RadioContract.StationCityUris.contentUri)
                .withValue("station_id", 9).withValue("city_name", "x").build());
        // Only one station exists, so an expected count of 2 fails the third operation after the
        // two inserts have run.
        batch.add(ContentProviderOperation.newUpdate(STATIONS).withValue("name", "m").withExpectedCount(2).build());
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch(AndroidHost.AUTHORITY, batch));
        // Both inserts are gone, so the whole batch was rolled back.
        assertEquals("0,0,", get(ALL, "count(*)", null, null) + get("station_city/9", "count(*)", null, null));
        // A failed batch sends no notification.
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());

        // With the expected count matching the single row, the same batch succeeds and returns one
        // result per operation.
        batch.set(2, ContentProviderOperation.newUpdate(STATIONS).withValue("name", "m").withExpectedCount(1).build());
        assertEquals(3, resolver.applyBatch(AndroidHost.AUTHORITY, batch).length);
        assertEquals("m,x,", get(ALL, "name", null, null) + get("station_city/9", "city_name", null, null));
        // The successful batch sends one notification for all three operations, not one per
        // operation.
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(STATIONS, shadowOf(resolver).getNotifiedUris().get(0).uri);
    }

    @Test
    public void creationCopiesTheStaticTranslationsWhoseCountriesNameTheFlags() {
        // The local provider instance is needed because counts() reads its database helper
        // directly.
        ZalunuContentProvider provider = (ZalunuContentProvider) app().getContentResolver()
                .acquireContentProviderClient(AndroidHost.AUTHORITY).getLocalContentProvider();
        assertTrue(app().getDatabasePath("zalunu_static.db").exists());
        // Creating the provider copies the static database: 8 category, 8 country and 6 language
        // translations, and 4 genre types.
        assertEquals("8,8,6,4", counts(provider));
        StaticDataHelper helper = new StaticDataHelper(app());
        String[] flags = {"germany", "united_kingdom", "france", "united_states"};
        for (int i = 0; i < flags.length; i++) {
            // Country ids 1 to 4 give normalized names, and each name must also be a drawable in
            // the app, the flag shown for that country.
            assertEquals(flags[i], helper.getNormalizedCountryName(String.valueOf(i + 1)));
            assertNotEquals(0, app().getResources().getIdentifier(flags[i], "drawable", app().getPackageName()));
        }
        // An id with no country gives null.
        assertNull(helper.getNormalizedCountryName("9"));
    }

    @Test
    public void schemaVersionChangeDropsTheTablesAndRequestsARefresh() {
        AndroidHost.runSync(null);
        set("is_favorite", "101", "", "");
        for (int version : new int[]{1, 3}) {
            // The file's version is overwritten directly, so the next helper open sees a version
            // other than its own.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("zalunu.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.setVersion(version);
            db.close();
            // Opening the helper reacts to the mismatch: the station tables are emptied, the
            // first-sync flag is cleared and a sync is requested.
            new FavoritesDbHelper(app()).getWritableDatabase().close();
            assertEquals("0,", get(ALL, "count(*)", null, null));
            assertFalse(AppPreferences.isFirstSyncPerformed(app()));
            // runRequestedSync returns true only when a request newer than the last one it ran
            // exists.
            assertTrue(AndroidHost.runRequestedSync());
            assertEquals("13,", get(ALL, "count(*)", null, null));
            // The refilled stations come back, but the favourite set before the change is lost.
            assertEquals("", ids("stations/favorites", "''", null));
            assertTrue(AppPreferences.needsStaticDbImport(app()));
            // The static import is flagged again, and a newly set-up provider copies the same
            // translation counts.
            assertEquals("8,8,6,4", counts(Robolectric.setupContentProvider(ZalunuContentProvider.class)));
        }
    }
}
