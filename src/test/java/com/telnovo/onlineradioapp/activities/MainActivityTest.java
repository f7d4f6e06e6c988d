/*
 * Exercises the main screen after a first sync: the action bar tabs, the settings popup that
 * regroups stations by country, category or language, favourite buttons and the favourites tab,
 * the language dialog, the gift tab and the banner. The before step starts the station server,
 * opens the splash, runs its sync and follows into the main screen. The helpers share the main
 * field: list waits for the shown list to have rows, rows builds each row from the adapter, names
 * reads each row's station name or header text, and station reads provider columns by server id.
 */
package com.telnovo.onlineradioapp.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import android_support.AppPreferences;
import android_support.RadioContract;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.custom.ZalunuActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidhost.AndroidHost;
import stationserver.StationServer;

/** The main screen as the app opens it after the first sync against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The seven radios in the order that both the grid and the list setting show them; tests that
     * return to the grid reuse this list.
     */
    private static final List<String> RADIOS = asList("Berlin Pop Radio", "Comeback Talk", "London Rock FM",
            "Munich Sport Live", "Paris Jazz", "Radio Marseille", "Silent Valley Radio");

    private StationServer server;
    /**
     * The main screen of the current test; a language change replaces it with the restarted one.
     */
    private MainActivity main;

    @Before
    public void open() throws Exception {
        server = AndroidHost.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The sync result is not asserted here; AppStartTest checks it.
        AndroidHost.runRequestedSync();
        main = AndroidHost.followStartedActivity(splash);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void typeTabsListTheirStationsWithFlagLogoAndFavouriteAndOpenThem() {
        AdapterView<?> grid = list(R.id.gridViewStation);
        assertEquals(RADIOS, names(grid));
        View london = row(grid, "London Rock FM");
        // Images are identified by the drawable resource they were created from.
        assertEquals(R.drawable.united_kingdom, image(london, R.id.imageViewCountryFlag));
        assertEquals(R.drawable.ic_add_to_favorite, image(london, R.id.fav_btn));
        // Grid rows hide the type divider; the favourites test checks where it shows.
        assertEquals(View.GONE, london.findViewById(R.id.list_divider).getVisibility());
        assertEquals("fonts/OpenSans-Semibold.ttf", shadowOf(((TextView) london.findViewById(
                R.id.station_name_text_view)).getTypeface()).getFontDescription().getFamilyName());
        // logos get 5 px margins: the numeric logo is the 48 px category icon, server logos are 64 px
        assertEquals(58, logoWidth(london));
        // Paris Jazz has a server logo, so 64 + 2 × 5 = 74, against 48 + 2 × 5 = 58 for London
        // Rock FM.
        assertEquals(74, logoWidth(row(grid, "Paris Jazz")));
        // The tap starts the radio screen; opened takes that intent off the queue and checks its
        // extras.
        london.performClick();
        opened(RadioStationActivity.class, "102", "London Rock FM", "Radio");
        // The tapped row takes the selected colour and the others keep the list background; color
        // returns 0 for a row with no background.
        assertEquals(main.getColor(R.color.station_selected), color(row(grid, "London Rock FM")));
        assertEquals(main.getColor(R.color.list_background_color), color(row(grid, "Paris Jazz")));

        // Index 2 of the action bar shows six TV stations, and a tap there opens the TV screen
        // with the TV filter.
        tab(2);
        grid = list(R.id.gridViewStation);
        assertEquals(asList("Cologne Night TV", "Hollywood TV", "Kids Tube", "Music Page TV", "News 24 TV",
                "Sport Channel"), names(grid));
        row(grid, "Kids Tube").performClick();
        opened(TvStationActivity.class, "203", "Kids Tube", "TV");
    }

    private View row(AdapterView<?> list, String name) {
        // The row is found by the position of its name, so a repeated name gives the first match;
        // the view is freshly built by the adapter, not the one on screen.
        return rows(list).get(names(list).indexOf(name));
    }

    private static int image(View row, int id) {
        // Reads the resource id that the Robolectric shadow recorded for the drawable.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int logoWidth(View row) {
        final ImageView logo = (ImageView) row.findViewById(R.id.logo_image_view);
        // The logo is set after the row is built, so its width is read only once a drawable is
        // present.
        AndroidHost.idleUntil(() -> logo.getDrawable() != null);
        return logo.getDrawable().getIntrinsicWidth();
    }

    private void opened(Class<?> screen, String serverId, String title, String type) {
        // getNextStartedActivity removes the intent from the queue, so each tap is checked once
        // and in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra carries the local row id, not the server id, so it is looked up in the
        // provider; -1 is the default if the extra is missing.
        assertEquals(Long.parseLong(station(serverId, "_id")), intent.getLongExtra("stationId", -1));
        assertEquals(title, intent.getStringExtra("title"));
        // The list filter is the station URI for the screen's type, such as "Radio" for a radio
        // row.
        assertEquals(RadioContract.StationUris.getUriForType(type), intent.getParcelableExtra("listFilterUri"));
    }

    private String station(String serverId, String column) {
        // Selects by server_id; ids like 102 for London Rock FM come from the server's station
        // list.
        try (Cursor c = main.getContentResolver().query(RadioContract.StationUris.contentUri, null,
                "server_id = ?", new String[]{serverId}, null)) {
            // moveToFirst is not checked, so an unknown server id fails in getString.
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    @Test
    public void settingsGroupTheStationsByCountryCategoryAndLanguage() {
        // Each setting swaps in an ExpandableListView under android.R.id.list with sorted groups;
        // a station appears under every group it belongs to, as Comeback Talk does under both News
        // and Sport.
        settings(R.id.settings_view_country);
        assertEquals(asList("France", "Paris Jazz", "Radio Marseille", "Germany", "Berlin Pop Radio",
                "Munich Sport Live", "United Kingdom", "London Rock FM", "United States", "Comeback Talk",
                "Silent Valley Radio"), names(expanded()));
        settings(R.id.settings_view_category);
        assertEquals(asList("Kids", "Radio Marseille", "Music", "Berlin Pop Radio", "London Rock FM", "Paris Jazz",
                "News", "Comeback Talk", "Silent Valley Radio", "Sport", "Comeback Talk", "Munich Sport Live"),
                names(expanded()));
        settings(R.id.settings_view_language);
        ExpandableListView list = expanded();
        assertEquals(asList("English", "Comeback Talk", "London Rock FM", "Silent Valley Radio", "French",
                "Paris Jazz", "Radio Marseille", "German", "Berlin Pop Radio", "Munich Sport Live"), names(list));
        // Rows in the grouped list open the station screen with the same extras as grid rows.
        row(list, "Munich Sport Live").performClick();
        opened(RadioStationActivity.class, "106", "Munich Sport Live", "Radio");
        // The list setting brings back the flat grid of all radios.
        settings(R.id.settings_view_list);
        assertEquals(RADIOS, names(list(R.id.gridViewStation)));
    }

    private ExpandableListView expanded() {
        // Groups start collapsed, so each one is expanded first; the adapter then yields each
        // header followed by its stations, which names reads in that order.
        ExpandableListView list = list(android.R.id.list);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        return list;
    }

    @Test
    public void favouriteButtonsMarkStationsThatTheFavouritesTabListsUnderTypeDividers() {
        AdapterView<?> grid = list(R.id.gridViewStation);
        // The click writes is_favorite 1 and is_synced 0 at once, before the row reloads or any
        // sync runs.
        row(grid, "Paris Jazz").findViewById(R.id.fav_btn).performClick();
        assertEquals("1 0", favourite("103"));
        // The button image follows the row reload, so the test waits for it instead of asserting
        // it straight away.
        AndroidHost.idleUntil(() -> image(row(grid, "Paris Jazz"), R.id.fav_btn) == R.drawable.ic_in_favorite);
        // The favourite change must have requested a sync for this to be true.
        assertTrue(AndroidHost.runRequestedSync());
        tab(2);
        settings(R.id.settings_view_country);
        // The TV tab is grouped by country here, so its favourites are set from the expanded list.
        row(expanded(), "Sport Channel").findViewById(R.id.fav_btn).performClick();
        assertEquals("1 0", favourite("202"));
        row(expanded(), "Cologne Night TV").findViewById(R.id.fav_btn).performClick();

        // Index 3 of the action bar is the favourites tab; it lists TV before Radio, and stations
        // by name within each type.
        tab(3);
        AdapterView<?> favourites = list(android.R.id.list);
        assertEquals(asList("Cologne Night TV", "Sport Channel", "Paris Jazz"), names(favourites));
        // each type is headed by its divider; the item divider is left out before the next type
        String[] dividers = {"TV", null, "Radio"};
        // With the dividers TV, null, Radio: row 0 shows the TV header, row 1 shows neither a
        // header nor an item divider because Radio follows it, and row 2 shows the Radio header.
        for (int i = 0; i < 3; i++) {
            View row = rows(favourites).get(i);
            assertEquals(dividers[i] != null, row.findViewById(R.id.list_divider).getVisibility() == View.VISIBLE);
            assertEquals(i != 1, row.findViewById(R.id.item_divider).getVisibility() == View.VISIBLE);
            if (dividers[i] != null) {
                assertEquals(dividers[i], ((TextView) row.findViewById(R.id.list_divider_title)).getText().toString());
            }
            assertEquals(R.drawable.ic_in_favorite, image(row, R.id.fav_btn));
        }
        // Unmarking in the favourites tab clears is_favorite, leaves is_synced at 0, and drops the
        // row once the list reloads.
        row(favourites, "Paris Jazz").findViewById(R.id.fav_btn).performClick();
        assertEquals("0 0", favourite("103"));
        AndroidHost.idleUntil(() -> names(favourites).equals(asList("Cologne Night TV", "Sport Channel")));
    }

    /** is_favorite and is_synced of the station. */
    private String favourite(String serverId) {
        // Two lookups of the same row joined by a space, e.g. "1 0" for a favourite that is not
        // yet synced.
        return station(serverId, "is_favorite") + " " + station(serverId, "is_synced");
    }

    @Test
    public void changeLanguageStoresTheChosenCodeAndRestartsInThatLanguage() {
        settings(R.id.settings_change_language);
        // The dialog is the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.tvChangeLanguageTitle);
        assertEquals("fonts/Aldrich-Regular.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Change language", title.getText().toString());
        // The arrows page through the languages and the title follows in the shown language; idle
        // lets each page change settle.
        dialog.findViewById(R.id.imageRightArrow).performClick();
        idle();
        assertEquals("Sprache ändern", title.getText().toString());
        dialog.findViewById(R.id.imageLeftArrow).performClick();
        idle();
        assertEquals("Change language", title.getText().toString());
        RecyclerView languages = (RecyclerView) dialog.findViewById(R.id.recyclerViewLanguageList);
        // A scroll of two thirds of a page to the right also lands on the next language.
        languages.smoothScrollBy(languages.getWidth() * 2 / 3, 0);
        idle();
        assertEquals("Sprache ändern", title.getText().toString());

        // Confirming stores the shown language's code, finishes the main screen and starts the
        // splash in a fresh task.
        dialog.findViewById(R.id.btnChangeLanguage).performClick();
        assertEquals("de", AppPreferences.getCurrentLanguageCode(main));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Only these two flags are masked out, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Follows the splash that main started, then the main screen that the splash starts in
        // turn.
        main = AndroidHost.followStartedActivity(AndroidHost.followStartedActivity(main));
        settings(R.id.settings_view_country);
        // The groups are not expanded, so only the headers are read, now in German and sorted by
        // their German names.
        assertEquals(asList("Deutschland", "Frankreich", "Vereinigte Staaten", "Vereinigtes Königreich"),
                names(list(android.R.id.list)));
        settings(R.id.settings_change_language);
        dialog = ShadowDialog.getLatestDialog();
        // The dialog opens on the stored language, and confirming it keeps the code unchanged.
        assertEquals("Sprache ändern", ((TextView) dialog.findViewById(R.id.tvChangeLanguageTitle)).getText().toString());
        dialog.findViewById(R.id.btnChangeLanguage).performClick();
        assertEquals("de", AppPreferences.getCurrentLanguageCode(main));
    }

    @Test
    public void giftTabOpensTheAppOfTheDayAndKeepsTheShownTab() {
        // Index 0 opens a link instead of switching tabs, so the highlight stays on tab 1 and the
        // grid is unchanged.
        tab(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://onelink.to/appoftheday1", intent.getDataString());
        assertEquals("010000", highlighted());
        assertEquals(RADIOS, names(list(R.id.gridViewStation)));
    }

    @Test
    public void bannerStaysHiddenWhileTheAdGateIsSet() {
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.bannerLayout);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void actionBarHighlightsTheShownTabAndSettingsWhileItsPopupIsOpen() {
        // One digit per action bar item: 1 when its first child has the selected tab colour.
        assertEquals("010000", highlighted());
        tab(2);
        assertEquals("001000", highlighted());
        // Settings at index 5 lights up next to the shown tab while its popup is open, and goes
        // dark when the popup is dismissed.
        tab(5);
        assertEquals("001001", highlighted());
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        assertEquals("001000", highlighted());
    }

    private String highlighted() {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.action_bar);
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Items without a background count as 0 through color.
            lit.append(color(((ViewGroup) bar.getChildAt(i)).getChildAt(0)) == main.getColor(R.color.selected_tab_color) ? 1 : 0);
        }
        return lit.toString();
    }

    private static int color(View view) {
        // Any background other than a ColorDrawable would fail the cast.
        return view.getBackground() == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
    }

    private void tab(int index) {
        ((ZalunuActionBar) main.findViewById(R.id.action_bar)).selectTab(index);
    }

    private void settings(int item) {
        // Settings items are reached only through the popup that tab 5 opens.
        tab(5);
        // Runs the menu item as if chosen, then idles so the screen can swap its list.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void idle() {
        // Runs everything posted on the main looper within the next second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list of the shown tab, once it has rows. */
    @SuppressWarnings("unchecked")
    private <T extends AdapterView<?>> T list(final int id) {
        // Idles first so that a posted list swap takes effect, then waits until the view under id
        // has an adapter with rows, and looks it up again because the swap may have replaced it.
        idle();
        AndroidHost.idleUntil(() -> {
            AdapterView<?> list = (AdapterView<?>) main.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (T) main.findViewById(id);
    }

    /** The rows of the list as its adapter gives them. */
    private static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, so the rows
            // reflect the current data without any scrolling.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The station names and group titles that the rows show. */
    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            View name = row.findViewById(R.id.station_name_text_view);
            // Group header rows have no station name view, so the row itself is read as the
            // TextView.
            names.add(((TextView) (name == null ? row : name)).getText().toString());
        }
        return names;
    }
}
