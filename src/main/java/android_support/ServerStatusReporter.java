/*
 * Both public methods go through report, which writes reported_as_down as 1 or 0 to the station's
 * local row and then queues the matching request for serverId.
 */
package android_support;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Marks a station as down or up again, on its local row and to the server.
 */
public class ServerStatusReporter {

    public static void markAsDown(long stationId, String serverId, Context context, RequestQueue queue) {
        report(stationId, serverId, context, queue, 1);
    }

    public static void markAsUp(long stationId, String serverId, Context context, RequestQueue queue) {
        report(stationId, serverId, context, queue, 0);
    }

    private static void report(long stationId, String serverId, Context context, RequestQueue queue, int isDown) {
        ContentValues values = new ContentValues();
        values.put("reported_as_down", isDown);
        context.getContentResolver().update(RadioContract.StationUris.getUriForId(stationId), values, null, null);
        // The local row is updated before the request is sent, whatever the server later answers.
        queue.add(new StationDownReportRequest(serverId, isDown));
    }
}
