package android_support;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one visualizer capture into rect of the canvas.
 */
public abstract class Renderer {

    public abstract void render(Canvas canvas, WaveformData data, Rect rect);

    public abstract void render(Canvas canvas, FftData data, Rect rect);
}
