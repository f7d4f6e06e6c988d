/*
 * Lists favorite stations from a content URI through a CursorLoader and highlights the selected
 * station. The URI comes from the newInstance arguments or, after recreation, from saved state.
 * The selected id is read from the application object at creation and again on each resume. Load
 * results pass through showCursor, which scrolls to the selected row and then hands the cursor to
 * the adapter. Station clicks store the selection and notify a StationListener host, while
 * favorite clicks rewrite the row and request a sync.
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

import android_support.Logger;
import android_support.RadioContract;
import android_support.StationListener;
import android_support.StationSyncAdapter;
import android_support.StationsAdapter;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;

/**
 * Shows a list of stations from the database.
 * The stations are loaded using a cursor loader.
 */
public class FavoritesListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks, StationsAdapter.StationClickListener {

    private Uri dataUri;

    private StationsAdapter adapter;

    private long selectedId;

    private StationListener listener;

    /**
     * Puts the favorites URI under DATA_URI and sets no filterField, so onCreateLoader builds no
     * selection for fragments made here.
     */
    public static FavoritesListFragment newInstance(){
        final Bundle arguments = new Bundle();
        arguments.putParcelable("DATA_URI", RadioContract.StationUris.getFavoritesUri());
        FavoritesListFragment fragment = new FavoritesListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_list_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, and onSaveInstanceState writes the same DATA_URI key,
        // so a recreated fragment keeps the URI it was using.
        if(savedInstanceState != null){
            dataUri = savedInstanceState.getParcelable("DATA_URI");
        }
        else{
            dataUri = getArguments().getParcelable("DATA_URI");
        }
        selectedId = ((ZalunuApplication) getActivity().getApplication()).getSelectedStationId(dataUri);
        Logger.log("DisplaySelected SLF " + selectedId);
    }

    /**
     * Save the DATA_URI
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("DATA_URI", dataUri);

        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the id for later loads. Once the adapter exists, it also pushes the id there and
     * redraws so the highlight moves; before onViewCreated only the field changes.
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

        getListView().setDivider(null);

        adapter = new StationsAdapter(getActivity(), this, ((ZalunuApplication) getActivity().getApplication()).getImageLoader(), isFavoriteMode());
        setListAdapter(adapter);
        adapter.setSelectedId(selectedId);

        // Id 0 is the only loader. initLoader reuses an existing loader after a configuration
        // change and redelivers its last cursor.
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);
    }

    protected boolean isFavoriteMode() {
        return true;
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
        // Re-reads the id the application holds for dataUri, so a selection changed while this
        // fragment was paused is shown.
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
        // Searches only when the list has no current selection and an id of 0 or more is stored.
        // For rows with _ids 7, 12 and 3 and selectedId 12, the loop stops at position 1.
        if(getListView().getSelectedItemPosition() == AdapterView.INVALID_POSITION && selectedId > -1){
            // A redelivered cursor stands where the last search left it.
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()){
                if(cursor.getLong(cursor.getColumnIndex("_id")) == selectedId){
                    getListView().setSelection(cursor.getPosition());
                    break;
                }
            }
        }
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        showCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
    }

    @Override
    public void onStationClick(long id, int position) {
        // Without a StationListener host the click is ignored, so neither the stored selection nor
        // the highlight changes.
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
        // Inverts the flag, so true becomes 0 and false becomes 1. It also resets is_synced to 0
        // before requesting a sync refresh.
        values.put("is_favorite", currentValue ? 0 : 1);
        values.put("is_synced", 0);
        getActivity().getContentResolver().update((RadioContract.StationUris.getUriForId(id)), values, null, null);
        StationSyncAdapter.requestRefresh(getActivity(), false, false);
    }
}
