/*
 * Drives a cold start through the splash screen: the test runs the sync the splash requested,
 * checks that the first-sync flag is stored, then follows the started main screen and reads the
 * station names from its grid rows. A station server is started before each test and stopped after
 * it.
 */
package com.telnovo.onlineradioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.GridView;

import android_support.AppPreferences;

import com.telnovo.onlineradioapp.activities.MainActivity;
import com.telnovo.onlineradioapp.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidhost.AndroidHost;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StationServer server;

    @Before
    public void startServer() throws Exception {
        server = AndroidHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void splashSyncsFirstAndMainScreenListsTheServersRadios() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must have requested a sync for this to return true, and only after it has run
        // is the first-sync flag expected.
        assertTrue(AndroidHost.runRequestedSync());
        assertTrue(AppPreferences.isFirstSyncPerformed(splash));

        MainActivity main = AndroidHost.followStartedActivity(splash);
        final GridView grid = (GridView) main.findViewById(R.id.gridViewStation);
        // Right after the screen opens, the grid may have no adapter or no rows yet, so the test
        // idles until both exist before counting.
        AndroidHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a Cursor positioned on its row, so the name is read by column
            // name.
            Cursor row = (Cursor) grid.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex("name")));
        }
        // The seven radios are expected in alphabetical order.
        assertEquals(Arrays.asList("Berlin Pop Radio", "Comeback Talk", "London Rock FM", "Munich Sport Live",
                "Paris Jazz", "Radio Marseille", "Silent Valley Radio"), names);
    }
}
