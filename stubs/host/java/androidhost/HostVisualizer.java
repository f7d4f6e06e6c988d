// Stand-in for the device's audio effect service in one query that Robolectric leaves unanswered:
// the capture sizes a Visualizer supports. Listed in src/test/resources/robolectric.properties.
package androidhost;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}
