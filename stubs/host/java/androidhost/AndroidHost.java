// Stand-in for the parts of Android that run the app around its own code under Robolectric: the
// sync manager (a requested sync runs through the app's sync service on a thread of its own), the
// system's side of binding RadioService, and starting the activities that the app asks for.
package androidhost;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.telnovo.onlineradioapp.ZalunuApplication;
import com.telnovo.onlineradioapp.services.RadioService;
import com.telnovo.onlineradioapp.sync.StationSyncService;
import com.telnovo.onlineradioapp.sync.ZalunuAccountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stationserver.StationServer;

public final class AndroidHost {

    public static final String AUTHORITY = "com.telnovo.onlineradioapp.data";

    // sync requests already run, per Robolectric's sync status of the account
    private static final Map<ShadowContentResolver.Status, Integer> handled = new WeakHashMap<>();

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the server replacement on loopback and points the app's server setting at it. Each
     * Robolectric test is a new app process: Glide's process-wide instance of the last one goes.
     */
    public static StationServer startServer() throws IOException {
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        StationServer server = StationServer.start();
        useServer(server.getBaseUrl());
        return server;
    }

    public static void useServer(String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(ZalunuApplication.SERVER_URL_KEY, baseUrl).commit();
    }

    /** Runs the newest sync request not run yet, with its extras; false when there is none. */
    public static boolean runRequestedSync() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(ZalunuAccountService.getAccount(), AUTHORITY, true);
        Integer done = handled.get(status);
        if (status.syncRequests <= (done == null ? 0 : done)) {
            return false;
        }
        handled.put(status, status.syncRequests);
        runSync(status.syncExtras);
        return true;
    }

    /** As the sync manager does: binds the sync service and starts a sync, then waits for its end. */
    public static SyncResult runSync(Bundle extras) {
        Intent intent = new Intent(app(), StationSyncService.class);
        StationSyncService service = Robolectric.setupService(StationSyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
        final CountDownLatch finished = new CountDownLatch(1);
        final SyncResult[] result = new SyncResult[1];
        Account account = ZalunuAccountService.getAccount();
        // The adapter takes sync starts only from the system, as the sync manager
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult syncResult) {
                    result[0] = syncResult;
                    finished.countDown();
                }
            }, AUTHORITY, account, extras == null ? new Bundle() : extras);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
        idleUntil(() -> finished.getCount() == 0);
        return result[0];
    }

    /** The system's side of RadioStationActivity's bindService: the started service answers it. */
    public static RadioService bindRadioService() {
        RadioService service = Robolectric.setupService(RadioService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RadioService.class), service.onBind(null));
        return service;
    }

    /** Builds and shows the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T followStartedActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; other threads go on meanwhile (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
