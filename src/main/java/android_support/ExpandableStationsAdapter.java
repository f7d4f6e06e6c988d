/*
 * Binds a two-level station list. The adapter starts with no group cursor, and each expanded group
 * runs its own query on dataUri, keeping the stations whose groupColumn equals the group's key.
 * Each child row keeps a ChildHolder as the tag of both the row and its favourite button. The
 * single onClick tells the two apart by view id and forwards either a selection or a favourite
 * toggle to the Listener. selectedId decides which child row gets the highlight colour.
 */
package android_support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.telnovo.onlineradioapp.R;

/**
 * Groups come from the loader's cursor (_id, group key, translated title); the children of a group
 * are the stations of dataUri whose group column holds the group's key. Child rows look and act
 * like StationsAdapter rows.
 */
public class ExpandableStationsAdapter extends CursorTreeAdapter implements View.OnClickListener {

    /**
     * Column name that the group cursor must carry, because bindGroupView reads the group title
     * from it.
     */
    public static final String TRANSLATION_ALIAS = "translated_title";

    private final ContentResolver resolver;
    private final Listener listener;
    private final String groupColumn;
    private final Uri dataUri;
    private final StaticDataHelper countryFlagResolver;
    /**
     * Id of the station drawn with the selected colour, compared with each child's id in
     * bindChildView.
     */
    private long selectedId = -1;

    public ExpandableStationsAdapter(Context context, ImageLoader imageLoader, Listener listener,
                                     String groupColumn, Uri dataUri) {
        super(null, context);
        resolver = context.getContentResolver();
        this.listener = listener;
        this.groupColumn = groupColumn;
        this.dataUri = dataUri;
        countryFlagResolver = new StaticDataHelper(context);
    }

    /** Applies to rows bound afterwards. */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * The group key is passed as a bound argument, and stations are sorted by type descending,
     * then by name in the LOCALIZED collation.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Read by index: a column such as station_categories.category_id is named category_id.
        return resolver.query(dataUri, null, groupColumn + " = ?",
                new String[]{groupCursor.getString(1)}, "type DESC, name COLLATE LOCALIZED ASC");
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_group_station, parent, false);
    }

    /**
     * The inflated root is cast to TextView here, so list_group_station must have a TextView as
     * its root.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndex(TRANSLATION_ALIAS)));
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_station, parent, false);
        ChildHolder holder = new ChildHolder();
        holder.logoView = (ImageView) view.findViewById(R.id.logo_image_view);
        holder.nameView = (TextView) view.findViewById(R.id.station_name_text_view);
        holder.favButton = (ImageButton) view.findViewById(R.id.fav_btn);
        holder.flagView = (ImageView) view.findViewById(R.id.imageViewCountryFlag);
        view.findViewById(R.id.list_divider).setVisibility(View.GONE);
        holder.favButton.setOnClickListener(this);
        // The button and the row share the same holder as their tag, so onClick can read the
        // station from whichever one was tapped.
        holder.favButton.setTag(holder);
        view.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        ChildHolder holder = (ChildHolder) view.getTag();
        // The station's values are copied into the holder because the click handler runs later,
        // when the cursor no longer points at this row.
        holder.stationId = cursor.getLong(cursor.getColumnIndex("_id"));
        holder.name = cursor.getString(cursor.getColumnIndex("name"));
        holder.type = cursor.getString(cursor.getColumnIndex("type"));
        holder.isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) > 0;
        holder.nameView.setText(holder.name);

        String flagName = countryFlagResolver.getNormalizedCountryName(
                cursor.getString(cursor.getColumnIndex("country")));
        // When there is no normalized country name, the flag is cleared so that a recycled row
        // does not keep another station's flag.
        if (flagName != null) {
            holder.flagView.setImageResource(context.getResources().getIdentifier(
                    flagName, "drawable", context.getPackageName()));
        } else {
            holder.flagView.setImageDrawable(null);
        }
        holder.favButton.setImageResource(holder.isFavorite
                ? R.drawable.ic_in_favorite : R.drawable.ic_add_to_favorite);

        String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
        if (!TextUtils.isEmpty(logoUrl)) {
            // a numeric logo refers to a bundled category icon
            if (TextUtils.isDigitsOnly(logoUrl)) {
                // Both branches draw the logo through LogoTransformation with a radius of 10 and a
                // margin of 5 pixels.
                Glide.with(context).load(CategoryDrawables.getCategoryIcon(Integer.parseInt(logoUrl)))
                        .bitmapTransform(new LogoTransformation(context, 10, 5)).into(holder.logoView);
            } else {
                Glide.with(context).load(logoUrl)
                        .bitmapTransform(new LogoTransformation(context, 10, 5)).into(holder.logoView);
            }
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the logo's space, so names stay aligned with those of rows that have
            // a logo.
            holder.logoView.setVisibility(View.INVISIBLE);
        }
        // The background is set on every bind because recycled rows would otherwise keep their
        // last background.
        view.setBackgroundResource(selectedId == holder.stationId
                ? R.color.station_selected : R.color.list_background_color);
    }

    @Override
    public void onClick(View v) {
        ChildHolder holder = (ChildHolder) v.getTag();
        if (v.getId() == R.id.fav_btn) {
            listener.onFavoriteToggled(holder.stationId, holder.isFavorite);
        } else {
            // Child rows pass empty strings for the country name and the flag location.
            listener.onStationSelected(holder.stationId, holder.name, holder.type, "", "");
        }
    }

    /**
     * onFavoriteToggled gets the state shown before the tap, which is true when the station was
     * already a favourite.
     */
    public interface Listener {
        void onStationSelected(long id, String name, String type, String countryName, String countryFlagLocation);
        void onFavoriteToggled(long id, boolean currentValue);
    }

    /**
     * Holds the views found once in newChildView and the bound station's values, and is reused on
     * every bind.
     */
    static final class ChildHolder {
        ImageView logoView;
        TextView nameView;
        ImageButton favButton;
        ImageView flagView;
        long stationId;
        String name;
        String type;
        boolean isFavorite;
    }
}
