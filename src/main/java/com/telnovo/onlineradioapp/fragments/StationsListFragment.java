/*
 * Shows stations from a content URI in a GridView, optionally filtered on one column, and
 * highlights the selected station. The URI comes from the factory arguments or saved state, and
 * the selected id from the application object at creation and on each resume. A single
 * CursorLoader feeds showCursor, which scrolls to the selected row, swaps the adapter's cursor and
 * hides the progress bar once rows exist. Station clicks record the choice and notify a
 * StationListener host, while favorite clicks update the row and request a sync.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import android_support.Logger;
import android_support.RadioContract;
import android_support.StationListener;
import android_support.StationSyncAdapter;
import android_support.StationsAdapter;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;
import com.telnovo.onlineradioapp.activities.RadioStationActivity;
import com.telnovo.onlineradioapp.activities.TvStationActivity;

/**
 * This contains a grid or a list with stations
 * If the user touches a station, a specific listener is informed.
 */
public class StationsListFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, StationsAdapter.StationClickListener {


    private Uri dataUri;

    private StationsAdapter adapter;

    private long selectedId;

    private StationListener listener;

    private ProgressBar progressBar;
    private GridView gridView;

    public static StationsListFragment newInstance(Uri data){
        final Bundle arguments = new Bundle();
        arguments.putParcelable("DATA_URI", data);
        StationsListFragment fragment = new StationsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * onCreateLoader reads filterField and filterValue back; the plain factory leaves them out,
     * which gives an unfiltered query.
     */
    public static StationsListFragment newFilteredInstance(Uri data, String filterField, String filterValue){
        final Bundle arguments = new Bundle();
        arguments.putParcelable("DATA_URI", data);
        arguments.putString("filterField", filterField);
        arguments.putString("filterValue", filterValue);
        StationsListFragment fragment = new StationsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.station_list_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments; onSaveInstanceState writes the same DATA_URI key, so
        // recreation keeps the URI in use.
        if(savedInstanceState != null){
            dataUri = savedInstanceState.getParcelable("DATA_URI");
        }
        else{
            dataUri = getArguments().getParcelable("DATA_URI");
        }
        selectedId = ((ZalunuApplication) getActivity().getApplication()).getSelectedStationId(dataUri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("DATA_URI", dataUri);

        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the id for the next load. Once the adapter exists, it also pushes the id there and
     * redraws so the highlight moves.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        if(adapter != null){
            adapter.setSelectedId(selectedId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        gridView = (GridView) view.findViewById(R.id.gridViewStation);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Radio screens show a single column; other hosts keep the column count set in the layout.
        if (getActivity() instanceof RadioStationActivity){
            gridView.setNumColumns(1);
        } else if (getActivity() instanceof TvStationActivity){

        }

        adapter = new StationsAdapter(getActivity(), this, ((ZalunuApplication) getActivity().getApplication()).getImageLoader(), isFavoriteMode());
        gridView.setAdapter(adapter);
        adapter.setSelectedId(selectedId);

        // initLoader reuses the loader with id 0 across configuration changes and redelivers its
        // last cursor.
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);
    }

    /**
     * Passed to the adapter in onViewCreated; returning false builds the adapter outside favorite
     * mode.
     */
    protected boolean isFavoriteMode() {
        return false;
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
        // Re-reads the id the application holds for dataUri so a selection changed while paused is
        // shown.
        setSelectedId(((ZalunuApplication) getActivity().getApplication()).getSelectedStationId(dataUri));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String selection = null;
        String[] args = null;
        // With filterField set, the field name goes into the selection text and filterValue is
        // bound to the placeholder, so field f and value v give "f = ?" with args {v}. Rows sort
        // by type descending, then by name in locale order.
        if(!TextUtils.isEmpty(getArguments().getString("filterField"))){
            selection = getArguments().getString("filterField") + " = ?";
            args = new String[]{getArguments().getString("filterValue")};
        }
        return new CursorLoader(getActivity(), dataUri, null, selection, args,
                "type DESC, name COLLATE LOCALIZED ASC");
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        // Searches only when the grid has no current selection and an id of 0 or more is stored.
        // For rows with _ids 7, 12 and 3 and selectedId 12, the loop selects position 1.
        if(gridView.getSelectedItemPosition() == AdapterView.INVALID_POSITION && selectedId > -1){
            // A redelivered cursor stands where the last search left it.
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()){
                if(cursor.getLong(cursor.getColumnIndex("_id")) == selectedId){
                    gridView.setSelection(cursor.getPosition());
                    break;
                }
            }
        }
        adapter.changeCursor(cursor);
        // The bar hides only once the adapter has rows; an empty result keeps it showing.
        if(adapter != null && adapter.getCount() > 0 && progressBar != null &&
                progressBar.getVisibility() == View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        showCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor because the loader is about to close it.
        adapter.changeCursor(null);
    }

    @Override
    public void onStationClick(long id, int position) {
        // Without a StationListener host the click is ignored, so the stored selection and the
        // highlight stay as they were.
        if(listener != null){
            Cursor cursor = adapter.getCursor();
            // Moves the adapter's cursor to the clicked row to read its name and type. Country
            // name and flag go to the listener as empty strings.
            cursor.moveToPosition(position);
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            ((ZalunuApplication) getActivity().getApplication()).setSelectedStationId(type, id);
            listener.onStationLoaded(id, name, type, "", "");
            setSelectedId(id);
        }
    }

    @Override
    public void onFavoriteClick(long id, int position, boolean currentValue) {
        Logger.log("RefreshFavList StationsListFragment " + id + "== " + position + " == " + currentValue );
        ContentValues values = new ContentValues();
        // Inverts the flag, so true becomes 0 and false becomes 1. It resets is_synced to 0 before
        // requesting a sync refresh.
        values.put("is_favorite", currentValue ? 0 : 1);
        values.put("is_synced", 0);
        getActivity().getContentResolver().update((RadioContract.StationUris.getUriForId(id)), values, null, null);
        StationSyncAdapter.requestRefresh(getActivity(), false, false);
    }
}
