package android_support;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws FFT magnitudes as bars, one for every divisions frequencies, hanging from the top edge or
 * standing on the bottom edge. Waveforms are not drawn.
 */
public class VisualizerRenderer extends Renderer {
    // The largest magnitude of a byte pair is 10 * log10(2 * 128^2), about 45 dB.
    private static final float MAX_DB = 46f;

    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public VisualizerRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    @Override
    public void render(Canvas canvas, WaveformData data, Rect rect) {
    }

    @Override
    public void render(Canvas canvas, FftData data, Rect rect) {
        int bars = data.bytes.length / (2 * divisions);
        float[] points = new float[bars * 4];
        for (int i = 0; i < bars; i++) {
            float re = data.bytes[2 * divisions * i];
            float im = data.bytes[2 * divisions * i + 1];
            float height = (float) (10 * Math.log10(re * re + im * im + 1)) / MAX_DB * rect.height() / 2;
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            points[i * 4] = x;
            points[i * 4 + 1] = top ? rect.top : rect.bottom;
            points[i * 4 + 2] = x;
            points[i * 4 + 3] = top ? rect.top + height : rect.bottom - height;
        }
        canvas.drawLines(points, paint);
    }
}
