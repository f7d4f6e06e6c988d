package android_support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import io.vov.vitamio.MediaPlayer;

/**
 * The visualizer reads the audio output, which needs the RECORD_AUDIO permission.
 */
public class VisualizerHelper {

    public static boolean isSupported(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the player whose audio session the visualizer follows.
     */
    public static MediaPlayer create(Context context, MediaPlayer mediaPlayer) {
        return mediaPlayer;
    }
}
