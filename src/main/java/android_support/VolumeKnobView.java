package android_support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A volume knob: a fixed stator under a rotor. Dragging turns the rotor to the touch angle, from
 * -135 degrees (silent) to 135 degrees (loudest) around the top, and sets the music volume. The
 * rotor shows its "on" image while the volume is above 0.
 */
public class VolumeKnobView extends FrameLayout {
    private static final float RANGE = 270f;

    private final AudioManager audioManager;
    private final ImageView rotor;
    private final int rotorOnRes;
    private final int rotorOffRes;

    public VolumeKnobView(Context context, int statorRes, int rotorOnRes, int rotorOffRes, int w, int h) {
        super(context);
        this.rotorOnRes = rotorOnRes;
        this.rotorOffRes = rotorOffRes;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setLayoutParams(new LayoutParams(w, h));
        ImageView stator = new ImageView(context);
        stator.setImageResource(statorRes);
        addView(stator, new LayoutParams(w, h));
        rotor = new ImageView(context);
        addView(rotor, new LayoutParams(w, h));
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        showVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * RANGE / max - RANGE / 2);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 0 degrees at the top, growing clockwise.
                float angle = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                angle = Math.max(-RANGE / 2, Math.min(RANGE / 2, angle));
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        Math.round((angle + RANGE / 2) * max / RANGE), 0);
                showVolume(angle);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void showVolume(float angle) {
        rotor.setRotation(angle);
        rotor.setImageResource(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ? rotorOnRes : rotorOffRes);
    }
}
