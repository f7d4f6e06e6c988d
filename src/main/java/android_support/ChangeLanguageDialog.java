/*
 * Builds and shows a dialog with a horizontal, snapping list of languages. Three string-array
 * resources are read side by side and share indexes: display names fill the list, values are shown
 * in the title, and codes are saved to preferences. The first visible list position is the
 * selection everywhere: scroll-idle events and the left and right arrows update the title from it,
 * and the confirm button stores the code at it. Confirming then restarts the app at SplashActivity
 * in a cleared task. Before the dialog is shown, the list is scrolled to the entry whose code
 * matches the stored one.
 */
package android_support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.activities.SplashActivity;

public class ChangeLanguageDialog {


    public static void showChangeLanguageDialog(Activity activity) {
        // Returns before building anything, so no dialog is created for a missing or finishing
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_language);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent window background lets only the layout's own drawing show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView title = (TextView) dialog.findViewById(R.id.tvChangeLanguageTitle);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerViewLanguageList);

        final ImageView imgLeft = (ImageView) dialog.findViewById(R.id.imageLeftArrow);
        final ImageView imgRight = (ImageView) dialog.findViewById(R.id.imageRightArrow);

        final Button btnChangeLanguage = (Button) dialog.findViewById(R.id.btnChangeLanguage);

        // These three arrays must keep the same length and order. Index i is the display name, the
        // title value and the saved code for the same language.
        final String[] languageDisplayNames = activity.getResources().getStringArray(R.array.language_name);
        final String[] languageValues = activity.getResources().getStringArray(R.array.change_language_value);
        final String[] languageCodes = activity.getResources().getStringArray(R.array.language_code);

        final ChangeLanguageAdapter adapter = new ChangeLanguageAdapter(languageDisplayNames);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Snapping settles the list on item boundaries, so the first visible position can serve as
        // the current choice.
        final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The title is updated only once scrolling has stopped. A position of -1, returned
                // when nothing is visible, fails the bounds check and leaves the title as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                    int first = layoutManager.findFirstVisibleItemPosition();

                    if (first >= 0 && first < languageValues.length) {
                        title.setText(languageValues[first]);
                    }
                }
            }

        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                // next can be past the end at the last item; the bounds check keeps the title
                // lookup in range.
                int next = layoutManager.findFirstVisibleItemPosition() + 1;
                // Offset 0 aligns the target item with the start edge. For example, if position 2
                // is first visible, next is 3, and the title shows languageValues[3].
                layoutManager.scrollToPositionWithOffset(next, 0);

                if (next >= 0 && next < languageValues.length) {
                    title.setText(languageValues[next]);
                }
            }
        });


        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                // At the first item, previous becomes -1, and the bounds check below then skips
                // the title update.
                int previous = layoutManager.findFirstVisibleItemPosition() - 1;
                layoutManager.scrollToPositionWithOffset(previous, 0);

                if (previous >= 0 && previous < languageValues.length) {
                    title.setText(languageValues[previous]);
                }
            }
        });


        btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                // The code saved is the one at the first visible position, which is the same index
                // the title was last set from.
                int first = layoutManager.findFirstVisibleItemPosition();

                AppPreferences.setCurrentLanguageCode(activity, languageCodes[first]);
                dialog.dismiss();

                Intent intent = new Intent(activity, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the existing task, so SplashActivity
                // starts fresh under the newly stored language. finish() then ends this activity
                // as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });


        // The loop walks the codes comparing them case-insensitively, and the first match wins. If
        // nothing matches, the list stays at the start and the title keeps its layout text.
        int position = 0;
        final String currentPrefLanguageCode = AppPreferences.getCurrentLanguageCode(activity);

        for (String code: languageCodes ) {
            if (code.equalsIgnoreCase(currentPrefLanguageCode)) {
                recyclerView.scrollToPosition(position);

                if (position >= 0 && position < languageValues.length) {
                    title.setText(languageValues[position]);
                }

                break;
            }
            position++;
        }

        // The dialog is shown last, so the initial scroll and title are already set when it
        // appears.
        dialog.show();
    }



    /**
     * getItemViewType always returns VIEW_TYPE_LANGUAGE, so every position gets the language item
     * layout and binds a name.
     */
    static class ChangeLanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This value is compared only with itself in onCreateViewHolder, so any other view type
         * would inflate the empty layout instead.
         */
        private static final int VIEW_TYPE_LANGUAGE = 2;
        private String[] languageNames;

        public ChangeLanguageAdapter(String[] languageNames) {
            this.languageNames = languageNames;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_LANGUAGE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            RecyclerView.ViewHolder vh;

            // The else branch covers any other view type and inflates the empty item layout with
            // an EmptyViewHolder.
            if (viewType == VIEW_TYPE_LANGUAGE) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_change_language, parent, false);
                vh = new LanguageViewHolder(v);

            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_change_language_empty, parent, false);
                vh = new EmptyViewHolder(v);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only language holders receive text; an empty holder is left unbound.
            if (viewHolder instanceof LanguageViewHolder) {
                LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
                holder.label.setText(languageNames[position]);
             }
        }

        @Override
        public int getItemCount() {
            // The count follows the display names, so adapter positions line up with indexes into
            // the value and code arrays.
            return languageNames.length;
        }

        /**
         * View Holder for language text item
         */
        class LanguageViewHolder extends RecyclerView.ViewHolder {

            private TextView label;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                // The cast requires the root view of item_change_language to be a TextView itself.
                label = (TextView) itemView;
            }

        }

        /**
         * View Holder for empty view item
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

}
