/*
 * Builds the station list fragment for a query URI, chosen by the view type stored in
 * AppPreferences.
 */
package android_support;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;

import com.telnovo.onlineradioapp.fragments.BaseFragment;
import com.telnovo.onlineradioapp.fragments.StationsExpandableListFragment;
import com.telnovo.onlineradioapp.fragments.StationsListFragment;

public class FragmentFactory
{
    public static Fragment createFragment(Context context, Uri queryUri)
    {
        BaseFragment fragment;

        // View types 1 to 3 get that number appended as a path segment and an expandable list. Any
        // other value, including the default 0, gets a flat list with the URI unchanged.
        switch (AppPreferences.getCurrentViewType(context)) {
            case 1:
            case 2:
            case 3:
                queryUri = RadioContract.StationUris.appendPath(queryUri, String.valueOf(AppPreferences.getCurrentViewType(context)));
                fragment = StationsExpandableListFragment.newInstance(queryUri);
                break;
            default:
                fragment = StationsListFragment.newInstance(queryUri);
        }

        return fragment;
    }
}
