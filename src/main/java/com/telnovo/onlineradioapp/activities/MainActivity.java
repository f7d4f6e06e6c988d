/*
 * Main screen. It wires the custom action bar's tabs to fragment swaps in the content frame, and
 * opens a settings popup whose view-type choices are stored before the current tab is rebuilt.
 * When a station is loaded it starts the radio or TV station screen. showBanner and
 * checkConnection are called on every create, including recreation.
 */
package com.telnovo.onlineradioapp.activities;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import android_support.AdBannerActivity;
import android_support.AppPreferences;
import android_support.ChangeLanguageDialog;
import android_support.FragmentFactory;
import android_support.InterstitialAds;
import android_support.RadioContract;
import android_support.StationListener;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.custom.ZalunuActionBar;
import com.telnovo.onlineradioapp.fragments.FavoritesListFragment;

/**
 * Main screen: tab 0 opens the app of the day, 1 lists radios, 2 TVs, 3 favourites, 5 opens the
 * settings popup. Tab 4 has no screen and stays hidden.
 */
public class MainActivity extends AdBannerActivity implements ZalunuActionBar.TabListener, StationListener {

    private ZalunuActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBar = (ZalunuActionBar) findViewById(R.id.action_bar);
        actionBar.setTabListener(this);
        // On recreation the fragment manager restores the previous fragment, so the default radio
        // tab is added only on a fresh start.
        if (savedInstanceState == null) {
            showTab(1);
        }
        showBanner(this);
        checkConnection();
    }

    @Override
    public boolean onTabSelected(int tabIndex) {
        // Tab 0 shows no fragment and returns false; every other index returns true.
        if (tabIndex == 0) {
            openAppOfTheDay(0);
            return false;
        }
        // Indices that showTab ignores still reach InterstitialAds and return true.
        showTab(tabIndex);
        InterstitialAds.onListUpdated(this);
        return true;
    }

    private void showTab(int tabIndex) {
        Fragment fragment;
        // Indices without a case, such as 4 and 5, leave the current fragment in place.
        switch (tabIndex) {
            case 1:
                fragment = FragmentFactory.createFragment(this, RadioContract.StationUris.getUriForType("Radio"));
                break;
            case 2:
                fragment = FragmentFactory.createFragment(this, RadioContract.StationUris.getUriForType("TV"));
                break;
            case 3:
                fragment = FavoritesListFragment.newInstance();
                break;
            default:
                return;
        }
        // replace removes the fragment the frame held, so tabs don't stack. No back-stack entry is
        // added, so Back does not step through tabs.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onSettingsSelected(View tabView) {
        PopupMenu popup = new PopupMenu(this, tabView);
        popup.inflate(R.menu.settings);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The language item returns early without touching the view type. The three view
                // items map to 1 to 3, and any other id stores 0.
                int viewType;
                switch (item.getItemId()) {
                    case R.id.settings_change_language:
                        ChangeLanguageDialog.showChangeLanguageDialog(MainActivity.this);
                        return true;
                    case R.id.settings_view_country:
                        viewType = 1;
                        break;
                    case R.id.settings_view_category:
                        viewType = 2;
                        break;
                    case R.id.settings_view_language:
                        viewType = 3;
                        break;
                    default:
                        viewType = 0;
                }
                AppPreferences.setCurrentViewType(MainActivity.this, viewType);
                // The selected tab's fragment is replaced right after the view type is stored, so
                // a new fragment is built after the change.
                showTab(actionBar.getSelectedPosition());
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Runs on every dismissal, with or without a pick, so the settings tab is reset
                // either way.
                actionBar.resetSettingsTab();
            }
        });
        popup.show();
    }

    @Override
    public void onStationLoaded(long id, String name, String type, String countryName, String countryFlagLocation) {
        // Any type other than "Radio" opens the TV screen. Both screens get the type URI as list
        // filter and no filter field or value.
        Uri typeUri = RadioContract.StationUris.getUriForType(type);
        if ("Radio".equals(type)) {
            RadioStationActivity.startStation(this, id, name, typeUri, null, null);
        } else {
            startActivity(TvStationActivity.createIntent(this, id, name, typeUri, null, null));
        }
    }
}
