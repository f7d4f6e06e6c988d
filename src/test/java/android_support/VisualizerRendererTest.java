/*
 * Renders the same FFT data with a VisualizerRenderer that draws from the bottom and with one that
 * draws from the top. A Canvas subclass captures the points each renderer passes to drawLines, and
 * the test checks bar positions and heights.
 */
package android_support;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerRendererTest {

    @Test
    public void fftBarsGrowWithTheMagnitudeFromTheBottomOrTheTop() {
        final List<float[]> lines = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawLines(float[] points, Paint paint) {
                lines.add(points);
            }
        };
        // two bars of 4 frequencies; the first at the loudest magnitude, 45.15 dB, nearly half the height
        byte[] fft = new byte[16];
        // Only the first pair of bytes is set, so the second bar's two points coincide and it has
        // zero height.
        fft[0] = fft[1] = -128;
        Rect rect = new Rect(0, 0, 100, 92);
        new VisualizerRenderer(4, new Paint(), false).render(canvas, new FftData(fft), rect);
        new VisualizerRenderer(4, new Paint(), true).render(canvas, new FftData(fft), rect);
        // The two bars sit at the centres of 50-pixel-wide columns, x 25 and x 75; drawn from the
        // top, the same height is measured down from y 0.
        assertArrayEquals(new float[]{25, 92, 25, 92 - 45.15f, 75, 92, 75, 92}, lines.get(0), 0.01f);
        assertArrayEquals(new float[]{25, 0, 25, 45.15f, 75, 0, 75, 0}, lines.get(1), 0.01f);
    }
}
