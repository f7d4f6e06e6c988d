/*
 * Shows stations in an expandable list grouped by country, category or language, chosen by the
 * view type stored in AppPreferences. onViewCreated picks the group column and builds the adapter
 * with the data URI from the arguments and the current selection. It then shows a progress bar and
 * starts a loader whose id is that view type. onCreateLoader maps the id to a projection of
 * distinct group values. showCursor gives the result to the adapter and hides the progress bar
 * once groups exist, while station picks and favorite toggles arrive through the adapter's
 * Listener callbacks.
 */
package com.telnovo.onlineradioapp.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import android_support.AppPreferences;
import android_support.ExpandableStationsAdapter;
import android_support.RadioContract;
import android_support.StationListener;
import android_support.StationSyncAdapter;
import android_support.Logger;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;

/**
 * Shows stations grouped by country, category or language, depending on the current view type.
 * The data is queried using a cursor loader whose id is the view type.
 */
public class StationsExpandableListFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, ExpandableStationsAdapter.Listener {

    private ExpandableStationsAdapter adapter;
    private ProgressBar progressBar;
    private StationListener listener;

    /**
     * The URI is kept only in the arguments, not in saved state. Every method that queries or
     * reads the selection takes it from there.
     */
    public static StationsExpandableListFragment newInstance(Uri data){
        final Bundle arguments = new Bundle();
        arguments.putParcelable("dataUri", data);
        StationsExpandableListFragment expandableListFragment = new StationsExpandableListFragment();
        expandableListFragment.setArguments(arguments);
        return expandableListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expandable_stations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View type 2 gives the category column, 3 the language column and any other value the
        // country column. The same value becomes the loader id below.
        int currentViewType = AppPreferences.getCurrentViewType(getActivity());
        // 2 groups by category, 3 by language, anything else by country
        String groupColumn = currentViewType == 2 ?
                "station_categories.category_id" :
                currentViewType == 3 ? "station_language.language_id" :
                        "country";
        adapter = new ExpandableStationsAdapter(getActivity(),
                ((ZalunuApplication) getActivity().getApplication()).getImageLoader(), this, groupColumn,
                getArguments().getParcelable("dataUri"));
        // Seeds the highlight with the id the application stores for this URI, before any data
        // arrives.
        adapter.setSelectedId(((ZalunuApplication) getActivity().getApplication()).getSelectedStationId(
                getArguments().getParcelable("dataUri")));
        ExpandableListView listView = (ExpandableListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until showCursor sees at least one group.
        progressBar.setVisibility(View.VISIBLE);

        // Only ids 0 to 3 are handled; any other stored view type makes onCreateLoader throw
        // IllegalArgumentException.
        getLoaderManager().initLoader(AppPreferences.getCurrentViewType(getActivity()), Bundle.EMPTY, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof StationListener){
            listener = (StationListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored selection on every resume so a change made elsewhere is reflected.
        setSelectedId(((ZalunuApplication) getActivity().getApplication()).getSelectedStationId(getArguments().getParcelable("dataUri")));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Does nothing until onViewCreated has built the adapter; unlike the list fragments, this one
     * keeps no id of its own.
     */
    public void setSelectedId(long selectedId) {
        if(adapter != null){
            adapter.setSelectedId(selectedId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStationSelected(long id, String name, String type, String countryName, String countryFlagLocation) {
        // Acts only with a StationListener host. It records the id by type in the application and
        // forwards the country name and flag supplied by the adapter. It then updates the
        // highlight.
        if(listener != null){
            ((ZalunuApplication) getActivity().getApplication()).setSelectedStationId(type, id);
            listener.onStationLoaded(id, name, type, countryName, countryFlagLocation);
            setSelectedId(id);
        }
    }

    @Override
    public void onFavoriteToggled(long id, boolean currentValue) {
        Logger.log("RefreshFavList Expan " + id + "  " + currentValue);
        ContentValues values = new ContentValues();
        // Inverts the flag, so true becomes 0 and false becomes 1. It resets is_synced to 0 and
        // then requests a sync refresh.
        values.put("is_favorite", currentValue ? 0 : 1);
        values.put("is_synced", 0);
        getActivity().getContentResolver().update((RadioContract.StationUris.getUriForId(id)), values, null, null);
        StationSyncAdapter.requestRefresh(getActivity(), false, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        final Uri dataUri = getArguments().getParcelable("dataUri");
        Logger.log("SelectData dataUri " + dataUri);
        Logger.log("SelectData id " + id);
        String[] columnNames;

        // Ids 0 and 1 both group by country. Each projection puts DISTINCT before a constant NULL
        // _id so the query yields one row per group value. The translated label comes back under
        // TRANSLATION_ALIAS, and rows are sorted by that label in locale order.
        switch (id){
            case 0:
            case 1:
                columnNames = new String[] {
                        "DISTINCT NULL AS _id",
                        "country",
                        "country_translation_value as " + ExpandableStationsAdapter.TRANSLATION_ALIAS
                };
                return new CursorLoader(getActivity(), dataUri, columnNames, null, null,
                        "country_translation_value  COLLATE LOCALIZED ASC");
            case 2:
                columnNames = new String[] {
                        "DISTINCT NULL AS _id",
                        "station_categories.category_id",
                        "category_translation_value as "
                                + ExpandableStationsAdapter.TRANSLATION_ALIAS
                };
                return new CursorLoader(getActivity(), dataUri, columnNames, null, null,
                        "category_translation_value  COLLATE LOCALIZED ASC");
            case 3:
                columnNames = new String[] {
                        "DISTINCT NULL AS _id",
                        "station_language.language_id",
                        "language_translation_value as "
                                + ExpandableStationsAdapter.TRANSLATION_ALIAS
                };
                return new CursorLoader(getActivity(), dataUri, columnNames, null, null,
                        "language_translation_value  COLLATE LOCALIZED ASC");
            default:
                throw new IllegalArgumentException();
        }
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()){
            case 0:
            case 1:
            case 2:
            case 3:
                adapter.changeCursor(cursor);
                // An empty result leaves the progress bar showing. It is hidden on the first
                // delivery that has a group, and this fragment never shows it again.
                if(adapter != null && adapter.getGroupCount() > 0 && progressBar != null &&
                        progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        showCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()){
            case 0:
            case 1:
            case 2:
            case 3:
                // Drops the adapter's cursor for any handled loader id, because the loader is
                // about to close it.
                adapter.changeCursor(null);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }
}
