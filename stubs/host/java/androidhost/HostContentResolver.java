// Stand-in for a part of Android's content service that Robolectric leaves out: a change of a URI
// also reaches the observers registered on the URIs below it, so a loader on stations/5 hears of a
// change of stations, as on a device. Listed in src/test/resources/robolectric.properties.
package androidhost;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String below = uri + "/";
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            ContentObserver target = ReflectionHelpers.getField(entry, "observer");
            if (ReflectionHelpers.getField(entry, "uri").toString().startsWith(below) && target != observer) {
                target.dispatchChange(false, uri);
            }
        }
    }
}
