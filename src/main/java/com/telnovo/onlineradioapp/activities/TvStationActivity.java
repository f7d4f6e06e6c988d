/*
 * TV station screen built on StationActivity. It sets its own layout and toolbar before the shared
 * setup runs, then puts a video player fragment for the current station into the player frame. It
 * handles the player's callbacks for resizing, failure, sharing, the panel request and the ad
 * hooks on play and pause. stationId lives in the superclass, and a change of it in
 * onStationLoaded swaps in a new player.
 */
package com.telnovo.onlineradioapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import android_support.InterstitialAds;
import android_support.StationActivity;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;
import com.telnovo.onlineradioapp.fragments.VideoPlayerFragment;

/**
 * TV screen: the player of the station above the list of the other TVs. A station picked from the
 * list replaces the player.
 */
public class TvStationActivity extends StationActivity implements VideoPlayerFragment.VideoPlayerCallbacks {

    /**
     * The same extras as the radio screen's intent.
     */
    public static Intent createIntent(Context context, long stationId, String title, Uri listFilterUri,
                                      String listFilterField, String listFilterValue) {
        // setClass returns the same intent, so the radio screen's extras carry over and only the
        // target class changes.
        return RadioStationActivity.createIntent(context, stationId, title, listFilterUri, listFilterField,
                listFilterValue).setClass(context, TvStationActivity.class);
    }

    public TvStationActivity() {
        // "TV" is the type string that MainActivity routes here, as every type other than "Radio".
        super("TV");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As on the radio screen, the layout and toolbar are in place before the superclass runs.
        setContentView(R.layout.activity_tv_station);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolTVStation);
        // An inset of 0 removes the gap between the navigation icon and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the player fragment, and replacing it
        // would drop the restored one.
        if (savedInstanceState == null) {
            showPlayer();
        }
    }

    private void showPlayer() {
        getFragmentManager().beginTransaction()
                .replace(R.id.player_frame, VideoPlayerFragment.newInstance(stationId))
                .commit();
    }

    @Override
    public void onStationLoaded(long stationId, String stationTitle, String type, String countryName, String countryFlagLocation) {
        // The id is read before the superclass updates stationId. Reloading the station already
        // shown keeps its player, while a different station replaces the fragment.
        long previousId = this.stationId;
        super.onStationLoaded(stationId, stationTitle, type, countryName, countryFlagLocation);
        if (this.stationId != previousId) {
            showPlayer();
        }
    }

    @Override
    public void onVideoScaled(int height) {
        View playerFrame = findViewById(R.id.player_frame);
        // The existing layout params are changed in place; requestLayout is needed because setting
        // the height field alone does not lay the view out again.
        playerFrame.getLayoutParams().height = height;
        playerFrame.requestLayout();
    }

    @Override
    public void onPlaybackFailed(boolean serverMarkedAsDown) {
        int titleId = R.string.cannot_load_radio;
        int messageId = serverMarkedAsDown ? R.string.station_reported_as_down : R.string.radio_cannot_be_loaded;
        // Lost connectivity overrides both messages, so a connection error is shown even when the
        // server was marked down.
        if (!ZalunuApplication.isNetworkAvailable(this)) {
            titleId = R.string.error;
            messageId = R.string.could_not_connect_to_server;
        }
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pressing OK finishes the screen as well as closing the dialog.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onShareRequested() {
        showShareDialog();
    }

    @Override
    public void onPanelRequested(int currentPanel) {
        // The player's current panel index is forwarded unchanged; MainActivity passes 0 for the
        // same call.
        openAppOfTheDay(currentPanel);
    }

    @Override
    public void onPlayRequested() {
        // The play and pause callbacks do nothing except notify InterstitialAds.
        InterstitialAds.onPlayerStarted(this);
    }

    @Override
    public void onPauseRequested() {
        InterstitialAds.onPlayerStopped(this);
    }
}
