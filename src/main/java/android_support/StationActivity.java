/*
 * Abstract screen for one station. It restores the station id, title and list filter from the
 * launch intent or from saved state, fills in the toolbar title, and embeds a filtered station
 * list fragment and a banner. Subclasses pass a station type to the constructor, which decides
 * whether sharing posts a radio or a video. When a different station loads, onStationLoaded
 * updates the title and the list selection. The current SocialHelper is kept so that activity
 * results and saved state reach it, and it reports back through onSuccess or onFailure, each of
 * which shows a dialog.
 */
package android_support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;
import com.telnovo.onlineradioapp.fragments.StationsListFragment;

import io.vov.vitamio.Vitamio;

public abstract class StationActivity extends AdBannerActivity implements
        View.OnClickListener, StationListener, SocialHelper.Callback {

    private static final String TAG = StationActivity.class.getSimpleName();

    /**
     * Compared with Radio and TV when sharing; any other value shares nothing.
     */
    private final String stationType;
    /**
     * Null until the user picks a share target, or until saved state rebuilds a helper.
     */
    private SocialHelper socialHelper;

    /**
     * Set to -1 when the launch intent carries no stationId.
     */
    protected long stationId;
    protected String title;


    protected String listFilterField;
    protected String listFilterValue;
    /**
     * Passed to the list fragment only when that fragment is first created.
     */
    private Uri listFilterUri;

    protected StationActivity(String stationType) {
        this.stationType = stationType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs the StrictMode setup and application init first.
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());

        // A fresh launch reads from the intent, while re-creation reads the same keys written by
        // onSaveInstanceState. Only the re-creation path rebuilds a SocialHelper.
        if (savedInstanceState == null) {
            stationId = getIntent().getLongExtra("stationId", -1);
            title = getIntent().getStringExtra("title");
            listFilterUri = getIntent().getParcelableExtra("listFilterUri");
            listFilterField = getIntent().getStringExtra("listFilterField");
            listFilterValue = getIntent().getStringExtra("listFilterValue");
        } else {
            stationId = savedInstanceState.getLong("stationId");
            title = savedInstanceState.getString("title");
            listFilterUri = savedInstanceState.getParcelable("listFilterUri");
            listFilterField = savedInstanceState.getString("listFilterField");
            listFilterValue = savedInstanceState.getString("listFilterValue");

            socialHelper = SocialHelper.create(savedInstanceState, this, this);
        }

        // The content view must already be set, because the toolbar is dereferenced without a null
        // check.
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolTVStation);
        toolbar.findViewById(android.R.id.home).setOnClickListener(this);
        ((TextView)toolbar.findViewById(R.id.title)).setText(TitleFormatter.format(this, title));

        showStationsList();

        showBanner(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putLong("stationId", stationId);
        outState.putString("title", title);
        outState.putParcelable("listFilterUri", listFilterUri);
        outState.putString("listFilterField", listFilterField);
        outState.putString("listFilterValue", listFilterValue);
        super.onSaveInstanceState(outState);
        // The helper writes its own state after the activity fields so that SocialHelper.create
        // can rebuild it in onCreate.
        if (socialHelper != null) {
            socialHelper.saveState(outState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the fragment only when list_frame holds none, as on a first launch. After re-creation
     * the fragment manager has restored it, so only the selection is updated. Layouts without
     * list_frame skip all of this.
     */
    protected void showStationsList() {
        if (findViewById(R.id.list_frame) != null) {
            StationsListFragment listFragment = (StationsListFragment)
                    getFragmentManager().findFragmentById(R.id.list_frame);
            if (listFragment == null) {
                getFragmentManager().beginTransaction()
                        .add(R.id.list_frame, StationsListFragment.newFilteredInstance(
                                listFilterUri, listFilterField, listFilterValue))
                        .commit();
            } else {
                listFragment.setSelectedId(stationId);
            }
        }
    }

    @Override
    public void onStationLoaded(long stationId, String stationTitle, String type, String countryName, String countryFlagLocation) {
        // Reloading the current station is ignored. A new id updates the title and selects that
        // station in the list.
        if (stationId != this.stationId) {
            this.title = stationTitle;
            this.stationId = stationId;
            showStationsList();
            Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolTVStation);
            ((TextView)toolbar.findViewById(R.id.title)).setText(TitleFormatter.format(this, title));
        }
    }

    protected void showShareDialog() {
        // Option 0 picks Facebook and option 1 picks Twitter. The chosen helper is stored so
        // onActivityResult and onSaveInstanceState can reach it.
        ZalunuApplication.createShareDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        socialHelper = new FacebookHelper(StationActivity.this, StationActivity.this);
                        break;
                    case 1:
                        socialHelper = new TwitterHelper(StationActivity.this, StationActivity.this);
                        break;
                }
                if ("Radio".equals(stationType)) {
                    socialHelper.shareRadio(title);
                } else if ("TV".equals(stationType)) {
                    socialHelper.shareVideo(title);
                }
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the share helper so its flow can complete and report back
        // through this activity's callback.
        if (socialHelper != null) {
            socialHelper.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess() {
        // Called by the share helper through SocialHelper.Callback once a post has gone through.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.post_posted_msg)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onFailure(Exception e) {
        // Logs the exception before telling the user the post failed.
        Log.e(TAG, "Failed to share", e);
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.post_failed)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Handles the toolbar home view that onCreate wires to this listener. It closes the
        // screen, just as the options-menu home item does.
        if (v.getId() == android.R.id.home) {
            finish();
        }
    }
}
