package android_support;

/**
 * One waveform capture: unsigned 8-bit samples.
 */
public class WaveformData {
    public final byte[] bytes;

    public WaveformData(byte[] bytes) {
        this.bytes = bytes;
    }
}
