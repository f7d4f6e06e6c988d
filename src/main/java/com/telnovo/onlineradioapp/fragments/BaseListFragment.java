package com.telnovo.onlineradioapp.fragments;

import android.app.ListFragment;
import android.os.Bundle;

/**
 * All ListFragment used inside the application should extend this.
 * It adds a marker entry to the saved instance state before the framework saves it.
 */
public class BaseListFragment extends ListFragment {
    /**
     * Same marker entry as BaseFragment; ListFragment does not extend it, so the override is
     * repeated here.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Marker entry so the saved state bundle is never empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }
}
