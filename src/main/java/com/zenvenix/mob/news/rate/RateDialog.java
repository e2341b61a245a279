/*
 * Builds the prompt's views in code and keeps its state in a private SharedPreferences file that
 * every instance reads and writes: a session counter and a never-show flag. The constructor
 * already counts a session, so callers build a dialog, ask shouldShow, then call show; building a
 * dialog only to ask still counts. The rating bar listener either starts the store intent through
 * the builder's activity or swaps the rating area for the hidden feedback form. Every path that
 * ends the prompt for good goes through neverShowAgain.
 */
package com.zenvenix.mob.news.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

/**
 * Rate prompt. Each dialog built counts one session in SharedPreferences; the prompt is due once
 * the count reaches the builder's session. A rating at or above the threshold opens the store
 * page, a lower one shows the feedback form. Showing it (and Not Now) starts the count again;
 * Never, Submit and a store visit stop the prompt for good.
 */
public class RateDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener {
    /**
     * Name of the preferences file that holds both keys below, so every RateDialog sees the same
     * count and flag.
     */
    private static final String PREFS = "RateDialog";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";

    private final Builder builder;
    private final SharedPreferences prefs;
    private LinearLayout ratingArea;
    private LinearLayout feedbackArea;
    private RatingBar ratingBar;

    private RateDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        prefs = builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Counts this construction as one session before the views exist. apply() updates the
        // in-memory preferences at once and writes to disk later, so a shouldShow call right after
        // build sees the new count.
        prefs.edit().putInt(SESSION_COUNT, prefs.getInt(SESSION_COUNT, 0) + 1).apply();
        initViews();
    }

    /**
     * Due when the flag is unset and the count has reached the builder's session. With session
     * left at 0, the count of 1 from the constructor is already enough. Example: with session 3,
     * the third build gives count 3, so this returns true.
     */
    public boolean shouldShow() {
        return !prefs.getBoolean(SHOW_NEVER, false) && prefs.getInt(SESSION_COUNT, 0) >= builder.session;
    }

    @Override
    public void show() {
        // a prompt put away with Back waits for the next sessions instead of every Back press
        prefs.edit().putInt(SESSION_COUNT, 0).apply();
        super.show();
    }

    private void initViews() {
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px, and the cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        ratingArea = new LinearLayout(context);
        ratingArea.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.icon);
        ratingArea.addView(icon);
        TextView title = new TextView(context);
        title.setText(builder.title);
        // titleTextColor and ratingBarColor are color resource ids resolved here, so both must
        // name real colors before build() is called.
        title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        ratingArea.addView(title);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Five stars with step 1 give whole ratings from 0 to 5, which onRatingChanged compares
        // with the threshold.
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        // The listener fires on any rating change, including setRating from code, because fromUser
        // is not checked.
        ratingBar.setOnRatingBarChangeListener(this);
        ratingArea.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(builder.notNowText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the count as show() does, then closes without setting the never flag, so
                // the prompt comes back after another run of sessions.
                prefs.edit().putInt(SESSION_COUNT, 0).apply();
                dismiss();
            }
        }));
        buttons.addView(button(builder.neverText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverShowAgain();
            }
        }));
        ratingArea.addView(buttons);
        root.addView(ratingArea);

        feedbackArea = new LinearLayout(context);
        feedbackArea.setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until a rating below the threshold swaps it in.
        feedbackArea.setVisibility(View.GONE);
        TextView formTitle = new TextView(context);
        formTitle.setText(builder.feedbackFormTitle);
        feedbackArea.addView(formTitle);
        EditText feedback = new EditText(context);
        feedback.setHint(builder.feedbackFormHint);
        feedbackArea.addView(feedback);
        LinearLayout formButtons = new LinearLayout(context);
        formButtons.addView(button(builder.submitText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit ends the prompt for good, just as Never does.
                neverShowAgain();
            }
        }));
        formButtons.addView(button(builder.cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes; show() has already cleared the count, so the prompt waits
                // for the next sessions.
                dismiss();
            }
        }));
        feedbackArea.addView(formButtons);
        root.addView(feedbackArea);
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(builder.context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Used by Never, Submit and the store path. It sets the flag that makes shouldShow false from
     * then on, whatever the count.
     */
    private void neverShowAgain() {
        prefs.edit().putBoolean(SHOW_NEVER, true).apply();
        dismiss();
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        // Example with threshold 4: a rating of 4 or 5 goes to the store, and 3 or lower shows the
        // feedback form. With the threshold left at 0, every change goes to the store.
        if (rating >= builder.threshold) {
            Uri uri = Uri.parse("market://details?id=" + builder.context.getPackageName());
            try {
                // Started through the builder's activity, not its context; when no app handles the
                // store link, the toast below is shown instead.
                builder.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(builder.context, " unable to find market app", Toast.LENGTH_LONG).show();
            }
            // Runs whether or not the store opened, so a failed store visit also ends the prompt.
            neverShowAgain();
        } else {
            ratingArea.setVisibility(View.GONE);
            feedbackArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the settings for one prompt. Numbers left unset stay 0 and strings stay null;
     * build() returns a new dialog, which also counts a session.
     */
    public static class Builder {
        private final Context context;
        private final Activity activity;
        private Drawable icon;
        private int session;
        /**
         * Lowest rating on the 0 to 5 star scale that goes to the store instead of the feedback
         * form.
         */
        private float threshold;
        private String title;
        private int titleTextColor;
        private String notNowText;
        private String neverText;
        private String feedbackFormTitle;
        private String feedbackFormHint;
        private String submitText;
        private String cancelText;
        private int ratingBarColor;

        public Builder(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setSession(int session) {
            this.session = session;
            return this;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setNotNowButtonText(String text) {
            this.notNowText = text;
            return this;
        }

        public Builder setNeverButtonText(String text) {
            this.neverText = text;
            return this;
        }

        public Builder setFeedbackFormTitle(String text) {
            this.feedbackFormTitle = text;
            return this;
        }

        public Builder setFeedbackFormHint(String text) {
            this.feedbackFormHint = text;
            return this;
        }

        public Builder setSubmitButtonText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelButtonText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setRatingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public RateDialog build() {
            return new RateDialog(this);
        }
    }
}
