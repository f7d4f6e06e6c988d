package com.telnovo.onlineradioapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android_support.AppPreferences;
import android_support.StationSyncAdapter;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;

/**
 * Launcher: applies the stored language, asks for the first station download when none was done,
 * then opens the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZalunuApplication.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!AppPreferences.isFirstSyncPerformed(this)) {
            StationSyncAdapter.requestRefresh(this, true, false);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
