// The start: runs the app in Robolectric, as Android would run it, against the server replacement.
// Run with: mvn -q test -Dtest=AppStart (see README). Not a test: the normal test run skips it.
package androidhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.activities.MainActivity;
import com.telnovo.onlineradioapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stationserver.StationServer;

/**
 * Starts the station server, sets up SplashActivity, runs the requested sync and follows into
 * MainActivity; once the grid's adapter has rows it prints each row's name, waits for every shown
 * logo, then saves the drawn decor view as a PNG; finally stops the server, even on failure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StationServer server = AndroidHost.startServer();
        try {
            System.out.println("Server replacement at " + server.getBaseUrl());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AndroidHost.runRequestedSync();
            MainActivity main = AndroidHost.followStartedActivity(splash);
            final GridView grid = (GridView) main.findViewById(R.id.gridViewStation);
            AndroidHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
            ListAdapter adapter = grid.getAdapter();
            System.out.println("The main screen lists " + adapter.getCount() + " radio stations:");
            for (int i = 0; i < adapter.getCount(); i++) {
                android.database.Cursor row = (android.database.Cursor) adapter.getItem(i);
                System.out.println("  " + row.getString(row.getColumnIndex("name")));
            }
            View root = main.getWindow().getDecorView();
            // Glide fills the logos on its own threads: the shown rows are waited for.
            AndroidHost.idleUntil(() -> {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((ImageView) grid.getChildAt(i).findViewById(R.id.logo_image_view)).getDrawable() == null) {
                        return false;
                    }
                }
                return grid.getChildCount() > 0;
            });
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/main-screen.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of the main screen: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
