/*
 * Binds station rows from a cursor into list items showing the name, country flag, logo, favorite
 * state and selection highlight, with optional group dividers between runs of the same station
 * type. newView creates a ViewHolder and tags it on both the row and its favorite button. bindView
 * fills that holder and records the row's id, position and favorite flag. onClick reads the holder
 * back to tell the StationClickListener which row or favorite was tapped. The adapter starts
 * without a cursor, so one must be supplied before any rows appear.
 */
package android_support;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.telnovo.onlineradioapp.R;

public class StationsAdapter extends CursorAdapter implements View.OnClickListener {

    private final ImageLoader imageLoader;
    private final StationClickListener listener;
    /**
     * A value of -1 means no row is highlighted. A new value takes effect only when rows are bound
     * again.
     */
    private long selectedId;
    private final boolean showDividers;
    private StaticDataHelper countryFlagResolver;

    public StationsAdapter(Context context, StationClickListener listener,
                           ImageLoader imageLoader, boolean showDividers) {
        // Starts with no cursor and auto-requery on; rows appear once a cursor is swapped in.
        super(context, null, true);
        this.listener = listener;
        this.imageLoader = imageLoader;
        selectedId = -1;
        this.showDividers = showDividers;
        countryFlagResolver = new StaticDataHelper(context);
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_station, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.logoView = (ImageView) view.findViewById(R.id.logo_image_view);
        holder.nameView = (TextView) view.findViewById(R.id.station_name_text_view);
        holder.favButton = (ImageButton) view.findViewById(R.id.fav_btn);
        holder.itemDivider = view.findViewById(R.id.item_divider);
        holder.listDivider = view.findViewById(R.id.list_divider);
        holder.listDividerTitle = (TextView) view.findViewById(R.id.list_divider_title);
        holder.flagView = (ImageView) view.findViewById(R.id.imageViewCountryFlag);
        holder.favButton.setOnClickListener(this);
        // The button and the row share one holder, so onClick can read the row's data from either
        // view.
        holder.favButton.setTag(holder);
        view.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));

        String countryName = cursor.getString(cursor.getColumnIndex("country"));
        // The normalized name is looked up as a drawable resource name. A null result clears the
        // flag, so a recycled row never keeps a previous row's flag.
        String normCountryName = countryFlagResolver.getNormalizedCountryName(countryName);
        if (normCountryName != null) {
            int countryFlagDrawableId = context.getResources().getIdentifier(
                    normCountryName, "drawable", context.getPackageName());
            holder.flagView.setImageResource(countryFlagDrawableId);
        } else {
            holder.flagView.setImageDrawable(null);
        }

        boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) > 0;
        if (isFavorite) {
            holder.favButton.setImageResource(R.drawable.ic_in_favorite);
        } else {
            holder.favButton.setImageResource(R.drawable.ic_add_to_favorite);
        }
        String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
        if (!TextUtils.isEmpty(logoUrl)) {
            // a numeric logo refers to a bundled category icon
            if(TextUtils.isDigitsOnly(logoUrl)){
                Glide.with(context).load(CategoryDrawables.getCategoryIcon(Integer.parseInt(logoUrl))).bitmapTransform(new LogoTransformation(context, 10, 5)).into(holder.logoView);
            } else {
                Glide.with(context).load(logoUrl).bitmapTransform(new LogoTransformation(context, 10, 5)).into(holder.logoView);
            }
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the logo's space in the row layout.
            holder.logoView.setVisibility(View.INVISIBLE);
        }

        // getItemId reads the cursor's _id column, which CursorAdapter requires. These holder
        // values are rewritten on every bind because row views are recycled.
        holder.stationId = getItemId(cursor.getPosition());
        holder.position = cursor.getPosition();
        holder.isFavorite = isFavorite;

        if (selectedId == holder.stationId) {
            view.setBackgroundResource(R.color.station_selected);
        } else {
            view.setBackgroundResource(R.color.list_background_color);
        }

        // Peeks at the neighbouring rows and moves back each time, leaving the cursor on this row
        // for the caller. With types Radio, Radio, TV: row 0 keeps its item divider and gets a
        // radios header. Row 1 hides its item divider before the TV run and gets no header. Row 2
        // is last, so it keeps its item divider, and it gets a TV header because the previous type
        // differs.
        if (showDividers) {
            String currType = cursor.getString(cursor.getColumnIndex("type"));
            boolean showItemDivider = true;
            boolean showListDivider = true;
            if (cursor.getPosition() < cursor.getCount() - 1) {
                cursor.moveToNext();
                String nextType = cursor.getString(cursor.getColumnIndex("type"));
                if (!nextType.equals(currType)) {
                    showItemDivider = false;
                }
                cursor.moveToPrevious();
            }
            if (cursor.getPosition() != 0) {
                cursor.moveToPrevious();
                String prevType = cursor.getString(cursor.getColumnIndex("type"));
                if (prevType.equals(currType)) {
                    showListDivider = false;
                }
                cursor.moveToNext();
            }
            holder.itemDivider.setVisibility(showItemDivider ? View.VISIBLE : View.GONE);
            if (showListDivider) {
                holder.listDivider.setVisibility(View.VISIBLE);
                // Types other than TV and Radio keep whatever header text the recycled view
                // already had.
                if ("TV".equals(currType)) {
                    holder.listDividerTitle.setText(R.string.list_divider_tvs);
                } else if ("Radio".equals(currType)) {
                    holder.listDividerTitle.setText(R.string.list_divider_radios);
                }
            } else {
                holder.listDivider.setVisibility(View.GONE);
            }

        } else {
            holder.listDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the holder set in newView for both the row and the favorite button.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (v.getId() == R.id.fav_btn) {
            // Passes the favorite flag recorded at bind time as currValue.
            listener.onFavoriteClick(holder.stationId, holder.position, holder.isFavorite);
        } else {
            listener.onStationClick(holder.stationId, holder.position);
        }
    }

    public interface StationClickListener {
        public void onStationClick(long id, int position);
        public void onFavoriteClick(long id, int position, boolean currValue);
    }

    /**
     * Caches the row's child views plus the id, position and favorite flag from the most recent
     * bind.
     */
    static final class ViewHolder {
        ImageView logoView;
        TextView nameView;
        boolean isFavorite;
        ImageButton favButton;
        long stationId;
        int position;
        ImageView flagView;
        View itemDivider;
        View listDivider;
        TextView listDividerTitle;

        private ViewHolder() {}
    }
}
