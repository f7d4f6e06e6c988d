/*
 * An empty fragment that only inherits the saved-state marker entry.
 */
package com.telnovo.onlineradioapp.fragments;

public class DummyFragment extends BaseFragment {
}
