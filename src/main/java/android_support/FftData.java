package android_support;

/**
 * One FFT capture: real and imaginary parts of each frequency, as Visualizer.getFft gives them.
 */
public class FftData {
    public final byte[] bytes;

    public FftData(byte[] bytes) {
        this.bytes = bytes;
    }
}
