/*
 * Shows one article in a detail fragment and lets the user switch to recommended articles or
 * change the text size, both of which rebuild the fragment. A static counter of viewed articles is
 * shared by every instance of this screen. When it reaches a randomly chosen interval,
 * showAdsIfNeeded runs, the interval becomes AppConfig.adsDelay and the counter restarts. A back
 * press can show a rating dialog instead of leaving. onPause pauses the WebView timers and each
 * WebView of the fragment, and onResume resumes the timers.
 */
package com.zenvenix.mob.news;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.zenvenix.mob.news.detail.DetailFragment;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.rate.RateDialog;
import com.zenvenix.mob.news.rate.RateDialogBuilder;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ProgressUtils;
import com.zenvenix.mob.news.view.TextSizeBottomSheet;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;

public class DetailNewActivity extends MainActivity2 implements DetailFragment.RecommendClickListener {
    /**
     * The count is static, so it survives from one opening of this screen to the next and is reset
     * only after an ad check fires.
     */
    private static int viewedCount = 0;
    private static int adInterval;

    static {
        adInterval = 3;
        // random interval between the configured minimum and maximum
        Random random = new Random();
        int max = AppConfig.maxAdInterval;
        int min = AppConfig.minAdInterval;
        // Picks a value in the inclusive range [min, max]. For example, min 2 and max 5 gives
        // nextInt(4), which returns 0..3, and adding 2 gives 2..5. max must not be below min,
        // because nextInt throws IllegalArgumentException for a bound of 0 or less.
        adInterval = random.nextInt(max - min + 1) + min;
    }

    private DetailFragment newsFragment;
    private String recommendHost;
    private String tabName;
    private Article newsItem;

    /**
     * Stays null until the end of onCreate, which is why onBackPressed checks it before use.
     */
    private RateDialog rateDialog = null;

    @Override
    public void onRecommendClick(ListItem item) {
        // The recommended article replaces the current one in this same activity, so it adds to
        // history and counts toward the ad interval.
        showNewsDetail((Article) item);
    }

    public void showSettingsDialog() {
        Dialog dialog = new TextSizeBottomSheet(DetailNewActivity.this) {
            @Override
            public void onTextSizeChanged() {
                // Rebuilds the fragment so the new text size takes effect. This also adds the
                // article to history again and increments viewedCount.
                showNewsDetail(newsItem);
            }

            @Override
            public void onContentReady() {
                this.getTextSizeArea().setVisibility(View.VISIBLE);
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reapplies the night-mode setting when the sheet closes, whatever the user
                // changed in it.
                applyDefaultNightMode();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // While the rating dialog reports it should show, a back press opens it and the activity
        // stays open.
        if (rateDialog != null && rateDialog.shouldShow()) {
            rateDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_new);
        toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        newsItem = intent.getParcelableExtra("itemNews");
        recommendHost = getIntent().getStringExtra("recommendHost");
        // Empty fallback title, used when the launching intent carries no nameTab extra.
        tabName = "";

        // Counts this opening, so viewedCount is at least 1 before the launch-time ad check below.
        showNewsDetail(newsItem);

        setMainButtonImage(R.drawable.ic_arrow_back);

        String nameFromDetail = getIntent().getStringExtra("nameTab");
        setToolbarTitle(nameFromDetail == null ? tabName : nameFromDetail);

        toolbar.findViewById(R.id.main_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.ic_setting_32dp);
        iv.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showSettingsDialog();
                    }
                }
        );
        setActionView(iv, true);

        loadBannerFullScreenAd();
        loadRewardVideoAd();

        // showNewsDetail already counted this opening; the launch check uses > while
        // showNewsDetail uses >=.
        try {
            // Example with adInterval 3: the third article shown makes showNewsDetail reach 3 and
            // fire first, resetting the count to 0, so this check then sees 0. After a check
            // fires, an adsDelay of 0 turns off both checks.
            if (adInterval != 0 && viewedCount > adInterval) {
                showAdsIfNeeded();
                adInterval = AppConfig.adsDelay;
                viewedCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rateDialog = RateDialogBuilder.create(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ProgressUtils.pauseWebViewTimers(this);

        try {
            // newsFragment is null until showNewsDetail has run. An exception from any WebView
            // ends the loop, so any remaining views are not paused, and the failure is only
            // logged.
            if (newsFragment != null) {

                // pause each web view through reflection
                for (WebView wv : newsFragment.getWebViews()) {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class[]) null)
                            .invoke(wv, (Object[]) null);
                    Log.i("WEBVIEW", "Stop web view element ");
                }
            }
        } catch (ClassNotFoundException cnfe) {
            Log.e("WEBVIEW", cnfe.getMessage());
        } catch (NoSuchMethodException nsme) {
            Log.e("WEBVIEW", nsme.getMessage());
        } catch (InvocationTargetException ite) {
            Log.e("WEBVIEW", ite.getMessage());
        } catch (IllegalAccessException iae) {
            Log.e("WEBVIEW", iae.getMessage());
        } catch (Exception e) {
            Log.e("WEBVIEW", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ProgressUtils.resumeWebViewTimers(this);
    }

    private void showNewsDetail(Article item) {
        // Records history on every call, including rebuilds caused by a text-size change.
        getHistoryStore().addHistory(item);
        viewedCount++;
        newsItem = item;

        newsFragment = new DetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemNews", item);
        bundle.putString("recommendHost", recommendHost);
        // Every failure in committing the fragment or checking for ads is caught and printed. The
        // ad counters change only if the code before them succeeds.
        try {
            newsFragment.setArguments(bundle);
            transaction.replace(R.id.detail_container, newsFragment);
            transaction.commit();

            if (adInterval != 0 && viewedCount >= adInterval) {
                showAdsIfNeeded();
                adInterval = AppConfig.adsDelay;
                viewedCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
