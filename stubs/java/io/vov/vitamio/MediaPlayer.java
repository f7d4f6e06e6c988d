// Stand-in for the Vitamio media player: the native decoder/renderer is not rebuilt. Preparing
// opens the data source over HTTP on a background thread: a 2xx answer prepares the player (video
// size from the X-Video-Size header), anything else reports an error. Results arrive on the main
// looper. The position advances only while playing. No own audio track: the session is the output
// mix (0).
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnVideoSizeChangedListener sizeListener;
    private String path;
    private int attempt;
    private boolean prepared, playing;
    private long position, startedAt;
    private int videoWidth, videoHeight;

    public MediaPlayer(Context context) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void prepareAsync() {
        final String url = path;
        final int current = ++attempt;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = MEDIA_ERROR_IO;
                String size = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    size = connection.getHeaderField("X-Video-Size");
                    connection.disconnect();
                } catch (Exception e) {
                    // unreachable: reported as an I/O error
                }
                final int status = code;
                final String videoSize = size;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a stop, release or newer prepare since then drops this answer
                        if (current == attempt) {
                            onOpened(status, videoSize);
                        }
                    }
                });
            }
        }).start();
    }

    private void onOpened(int status, String size) {
        if (status / 100 != 2) {
            if ((errorListener == null || !errorListener.onError(this, MEDIA_ERROR_UNKNOWN, status))
                    && completionListener != null) {
                completionListener.onCompletion(this);
            }
            return;
        }
        if (size != null && size.matches("\\d+x\\d+")) {
            String[] parts = size.split("x");
            videoWidth = Integer.parseInt(parts[0]);
            videoHeight = Integer.parseInt(parts[1]);
        }
        prepared = true;
        position = 0;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
    }

    public void start() {
        if (prepared && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
        prepared = false;
        attempt++;
    }

    public void release() {
        stop();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    public int getAudioSessionId() {
        return 0;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }
}
