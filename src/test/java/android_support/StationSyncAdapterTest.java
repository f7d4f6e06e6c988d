/*
 * Checks that a sync mirrors the station server's JSON into the content provider, with each
 * station's category, language, genre and city links. It also checks that a sync keeps local
 * favorites, leaves rows alone on an empty answer, applies status-only requests, and turns an
 * unreachable server or a too-high minimum version into a dialog on the main screen. Rows are read
 * back through the provider as concatenated SQL expressions, so each comparison is between two
 * strings. Further tests check how a success answer is recognised and which Station fields count
 * for equality.
 */
package android_support;

import static androidhost.AndroidHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import androidhost.AndroidHost;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class StationSyncAdapterTest {
    static final String ALL = "stations/all_active_in_active";
    private StationServer server;

    @Before
    public void startServer() throws Exception {
        server = AndroidHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** expr of each row of the provider's path, sorted by order, each followed by a comma. */
    public static String get(String path, String expr, String order, String where, String... args) {
        // The expression is projected under the alias v, so that passing "v" as the order sorts on
        // the expression itself. A NULL value is appended as the text null.
        Cursor c = app().getContentResolver().query(Uri.parse("content://" + AndroidHost.AUTHORITY + "/" + path),
                new String[]{expr + " AS v"}, where, args, order);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(',');
        }
        c.close();
        return b.toString();
    }

    private static String local(String id) {
        // Builds one string per station: its eight stored columns joined by ||, then a comma, then
        // the ids from each link table in provider order, each id followed by a comma.
        return get(ALL, "name||url||logo||type||country||source_type||reported_as_down||station_active", null, "server_id = ?", id)
                + get("station_category/" + id, "category_id", null, null) + get("station_language/" + id, "language_id", null, null)
                + get("station_genre/" + id, "genre_id", null, null) + get("station_city/" + id, "city_name", null, null);
    }

    /** The local stations are the server's, with their links. */
    private void assertMirrored(JSONArray data) throws Exception {
        assertEquals(data.length() + ",", get(ALL, "count(*)", null, null));
        for (int i = 0; i < data.length(); i++) {
            JSONObject s = data.getJSONObject(i);
            StringBuilder b = new StringBuilder();
            // The empty key adds the comma that get puts after the joined columns, so the expected
            // text has the same layout as local.
            for (String key : new String[]{"name", "url", "logo", "type", "country", "link_type", "reported_down", "active", ""}) {
                b.append(key.isEmpty() ? "," : s.getString("station_" + key));
            }
            for (String key : new String[]{"categories", "language", "genre", "city"}) {
                JSONArray list = s.getJSONArray("station_" + key);
                for (int j = 0; j < list.length(); j++) {
                    b.append(list.getString(j)).append(',');
                }
            }
            // {base} in the expected text is replaced by the running server's base URL, since the
            // stored rows hold the real URL.
            assertEquals(b.toString().replace("{base}", server.getBaseUrl()), local(s.getString("station_id")));
        }
    }

    private static void setOne(String column, String serverId) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        // Changes the row through the provider, selected by its server id rather than its local
        // _id.
        app().getContentResolver().update(RadioContract.StationUris.contentUri, values, "server_id = ?", new String[]{serverId});
    }

    @Test
    public void syncMirrorsTheServerAndKeepsFavorites() throws Exception {
        AndroidHost.runSync(null);
        assertTrue(AppPreferences.isFirstSyncPerformed(app()));
        JSONArray data = new JSONArray(server.getStations());
        assertMirrored(data);

        setOne("is_favorite", "103");
        // The next answer renames station 0 and gives it categories 3 and 4, changes station 2's
        // URL, and replaces station 102 with a copy of it under id 301.
        data.getJSONObject(0).put("station_name", "Berlin 2").put("station_categories", new JSONArray("[3,4]"));
        data.getJSONObject(2).put("station_url", "{base}/streams/jazz.mp3");
        data.put(1, new JSONObject(data.getJSONObject(1).toString()).put("station_id", "301"));
        server.setStations(data.toString());
        AndroidHost.runSync(null);
        assertMirrored(data);
        // 102 is no longer on the server, so its row is gone, while the favorite flag set locally
        // on 103 survives the resync.
        assertEquals("", get(ALL, "_id", null, "server_id = ?", "102"));
        assertEquals("1,", get(ALL, "is_favorite", null, "server_id = ?", "103"));
    }

    @Test
    public void emptyAnswerDeletesNothingAndTheNextSyncRestoresChangedRows() {
        AndroidHost.runSync(null);
        // Sorting on the concatenated value keeps the comparison independent of row order.
        String synced = get(ALL, "_id||name||reported_as_down", "v", null);
        setOne("reported_as_down", "101");
        String stations = server.getStations();
        server.setStations("[]");
        AndroidHost.runSync(null);
        // An empty list deletes nothing, so the local reported_as_down change on Berlin Pop Radio,
        // from 0 to 1, is still there.
        assertEquals(synced.replace("Berlin Pop Radio0", "Berlin Pop Radio1"), get(ALL, "_id||name||reported_as_down", "v", null));
        server.setStations(stations);
        // The next full answer puts the changed flag back to the server's 0.
        AndroidHost.runSync(null);
        assertEquals(synced, get(ALL, "_id||name||reported_as_down", "v", null));
    }

    @Test
    public void statusSyncChangesOnlyTheNamedRows() throws Exception {
        AndroidHost.runSync(null);
        String before = get(ALL, "server_id||station_active||reported_as_down", "v", null);
        // From the expected result: s is the server id, sd sets reported_as_down and sa sets
        // station_active. Server id 999 matches no row.
        StationSyncAdapter.requestStationSync(app(), new JSONArray(
                "[{s:'101',sd:'1',sa:'0'},{s:'105',sd:'0',sa:'1'},{s:'999',sd:'1',sa:'1'}]"));
        assertTrue(AndroidHost.runRequestedSync());
        // Each row reads server_id, station_active, reported_as_down. Station 101 goes from 10110
        // to 10101, active to inactive and down; 105 goes from 10511 to 10510, no longer down; all
        // other rows stay the same.
        assertEquals(before.replace("10110,", "10101,").replace("10511,", "10510,"),
                get(ALL, "server_id||station_active||reported_as_down", "v", null));
    }

    private static void assertDialogAfterSync(int message) {
        // A main screen has to exist to show the dialog, and no dialog may be showing before the
        // sync.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AndroidHost.runSync(null);
        assertEquals(app().getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed sync leaves the provider empty.
        assertEquals("0,", get(ALL, "count(*)", null, null));
    }

    @Test
    public void unreachableServerShowsTheServerErrorDialog() throws Exception {
        // Binding port 0 and closing the socket at once leaves a loopback port that nothing
        // listens on.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        AndroidHost.useServer("http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort());
        assertDialogAfterSync(R.string.server_is_down);
        // A sync that fails is not recorded as the first sync performed.
        assertFalse(AppPreferences.isFirstSyncPerformed(app()));
    }

    @Test
    public void tooOldAppRecordsTheMinimumAndShowsTheUpdateDialog() {
        // Test name and assertions assume 2 is above the app's version code; the sync must then
        // store the minimum and set the force-update flag.
        server.setMinimumVersionCode(2);
        assertDialogAfterSync(R.string.update_app_title);
        assertEquals(2, AppPreferences.getMinimumVersionCode(app()));
        assertTrue(AppPreferences.isForceUpdateStatus(app()));
    }

    @Test
    public void onlySuccessAnswersCount() throws Exception {
        StationSyncAdapter adapter = new StationSyncAdapter(app(), false);
        // Only status 'success' counts; an error status, even with data, or a missing status does
        // not.
        assertTrue(adapter.isSuccessResponse(new JSONObject("{status:'success'}")));
        assertFalse(adapter.isSuccessResponse(new JSONObject("{status:'error',data:[]}")));
        assertFalse(adapter.isSuccessResponse(new JSONObject("{}")));
    }

    @Test
    public void stationEqualsComparesTheStoredFieldsOnly() {
        Gson gson = new Gson();
        String json = "{station_id:'1',station_name:'n',station_type:'t',station_country:'c',station_url:'u',"
                + "station_logo:'l',station_link_type:'s',station_reported_down:0,station_active:'a'";
        StationSyncAdapter.Station station = gson.fromJson(json + ",station_city:['x']}", StationSyncAdapter.Station.class);
        // The station id and the city list differ, yet the stations are equal, so neither is
        // compared.
        assertEquals(station, gson.fromJson(json.replace("'1'", "'2'") + "}", StationSyncAdapter.Station.class));
        // Each of the eight stored fields is changed in turn, to z or, for the down flag, from 0
        // to 1, and every such change must break equality.
        for (String value : new String[]{"'n'", "'t'", "'c'", "'u'", "'l'", "'s'", ":0", "'a'"}) {
            assertNotEquals(value, station, gson.fromJson(json.replace(value, value.startsWith(":") ? ":1" : "'z'") + "}",
                    StationSyncAdapter.Station.class));
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "type", "country", "url", "logo", "source_type",
                "reported_as_down", "station_active"});
        cursor.addRow(new Object[]{"n", "t", "c", "u", "l", "s", 0, "a"});
        cursor.moveToFirst();
        // fromCursor reads the same eight fields from the provider's column names, so a row
        // holding the JSON's values equals the parsed station.
        assertEquals(station, StationSyncAdapter.Station.fromCursor(cursor));
    }
}
