/*
 * Builds the app's rating dialog through RateDialog.Builder. It sets a fixed icon, the session
 * value from AppConfig, a 4.0 threshold and fixed English texts for the title, buttons and
 * feedback form, then returns the built dialog.
 */
package com.zenvenix.mob.news.rate;

import android.app.Activity;

import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.ukraine.R;

public class RateDialogBuilder {
    public static RateDialog create(Activity activity) {
        RateDialog.Builder builder = new RateDialog.Builder(activity, activity);
        builder.setIcon(activity.getResources().getDrawable(R.mipmap.logo2));
        builder.setSession(AppConfig.rateSession);
        builder.setThreshold(4.0f);
        builder.setTitle("How was your experience with us?");
        // Colors are passed as R.color resource ids, not as resolved color values.
        builder.setTitleTextColor(R.color.black);
        builder.setNotNowButtonText("Not Now");
        builder.setNeverButtonText("Never");
        builder.setFeedbackFormTitle("Submit Feedback");
        builder.setFeedbackFormHint("Tell us where we can improve");
        builder.setSubmitButtonText("Submit");
        builder.setCancelButtonText("Cancel");
        builder.setRatingBarColor(R.color.rate_start_color);
        return builder.build();
    }
}
