/*
 * Bound service that owns one Vitamio MediaPlayer. play builds a fresh player for the URL and
 * prepares it asynchronously, starting it and telling the listener once it is prepared. stop
 * releases the player and resets the station id. Both callbacks compare their player with the
 * current field, so events from a player that was replaced or stopped are dropped.
 */
package com.telnovo.onlineradioapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays one radio stream at a time. The bound screen hears of errors and of a prepared player
 * through its PlaybackListener.
 */
public class RadioService extends Service {

    public interface PlaybackListener {
        void onPlaybackError();

        void onPlayerPrepared(MediaPlayer mediaPlayer);
    }

    /**
     * Clients in the same process get the service object directly from the binder.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * At most one listener; a new one replaces the old, and null silences the callbacks.
     */
    private PlaybackListener listener;
    private MediaPlayer player;
    // -1 while nothing plays
    private long currentStationId = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void play(long stationId, String url, String title, String serverId) {
        // The id is set before preparing, so getCurrentStationId reports the station while it is
        // still loading.
        currentStationId = stationId;
        player = new MediaPlayer(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // A player stopped before it was prepared is ignored.
                if (mediaPlayer == player) {
                    mediaPlayer.start();
                    if (listener != null) {
                        listener.onPlayerPrepared(mediaPlayer);
                    }
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A failed player is stopped even when no screen listens.
                if (mediaPlayer == player) {
                    stop();
                    if (listener != null) {
                        listener.onPlaybackError();
                    }
                }
                // Returns true for every error, including errors from a player that is no longer
                // current.
                return true;
            }
        });
        try {
            // Failures before preparing reach the listener straight from this call, not through
            // onError.
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onPlaybackError();
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling the field makes later callbacks from this player fail the identity checks in
            // play's listeners.
            player = null;
        }
        currentStationId = -1;
    }

    public MediaPlayer getPlayer() {
        // Null before the first play and after stop.
        return player;
    }

    public long getCurrentStationId() {
        return currentStationId;
    }

    @Override
    public void onDestroy() {
        // Releases the player when the service is destroyed, whether or not a client called stop.
        stop();
        super.onDestroy();
    }
}
