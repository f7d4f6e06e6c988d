package com.telnovo.onlineradioapp.fragments;

import android.app.Fragment;
import android.os.Bundle;

/**
 * All fragments used inside the application should extend this.
 * It adds a marker entry to the saved instance state before the framework saves it.
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Marker entry so the saved state bundle is never empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        // The marker is written before calling super, so it is already in the bundle when the
        // framework saves the state.
        super.onSaveInstanceState(outState);
    }
}
