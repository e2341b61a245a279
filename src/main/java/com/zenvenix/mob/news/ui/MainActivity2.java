/*
 * Base activity that sets night mode before the activity is created and loads a saved map
 * coordinate once into static state. It also keeps one interstitial and one rewarded ad in static
 * fields shared across its instances. Ads are loaded only when none is held and AppConfig's ad
 * strings parse to the ADMOB type; showing prefers the rewarded ad and falls back to the
 * interstitial. Ad callbacks clear the shared fields and grow AppConfig.adsDelay, and onStop saves
 * settings and the coordinate through saveIfLeaving.
 */
package com.zenvenix.mob.news.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenvenix.mob.news.storage.BookmarkStore;
import com.zenvenix.mob.news.storage.HistoryStore;
import com.zenvenix.mob.news.global.NewApplication;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.AdConfigParser;
import com.zenvenix.mob.news.util.NetworkUtils;

public class MainActivity2 extends AppCompatActivity implements RewardedVideoAdListener {

    // Stored in the default preferences as "latitude,longitude"
    public static class Coordinate {
        private double latitude, longitude;

        public Coordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Parses the saved form, so "12.5,-3.25" gives latitude 12.5 and longitude -3.25. Text
         * without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
         * NumberFormatException.
         */
        public Coordinate(String str) {
            String[] data = str.split(",");
            latitude = Double.parseDouble(data[0]);
            longitude = Double.parseDouble(data[1]);
        }

        /**
         * Reads the static prefs, so onCreate must assign prefs before calling this. Returns null
         * when nothing was saved.
         */
        private static Coordinate loadSaved() {
            String s = prefs.getString("coordinate", null);
            if (s != null) {
                return new Coordinate(s);
            }
            return null;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void save() {
            SharedPreferences.Editor editor = prefs.edit();
            // Written in the same comma form the String constructor splits, so a saved value
            // reloads as the same doubles.
            editor.putString("coordinate", latitude + "," + longitude);
            editor.apply();
        }
    }

    private NewApplication app;
    public Toolbar toolbar;
    /**
     * Static so the static Coordinate helpers and saveIfLeaving can reach it; it is assigned in
     * each onCreate.
     */
    private static SharedPreferences prefs;
    /**
     * Shared by every instance, so setCoordinate in one activity is seen by all of them. It is
     * null until loaded or set.
     */
    private static Coordinate coordinate;
    /**
     * True once a load was attempted, even a failed one, so later onCreate calls skip loading.
     * saveIfLeaving resets it, so the next start reads the saved value again.
     */
    private static boolean coordinateLoaded;
    /**
     * Only one interstitial exists at a time across activities. It is set back to null when its
     * closing or failed-load callback runs, so the next load call makes a new one.
     */
    private static InterstitialAd interstitialAd;


    /**
     * One rewarded ad shared across instances and listened to by the activity that loaded it. It
     * is set back to null on a failed load, on close, and when that activity is destroyed.
     */
    private static RewardedVideoAd rewardVideoAd;

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        rewardVideoAd = null;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        rewardVideoAd = null;
        // Each close adds 4 to adsDelay. With the doubling below, a delay of 10 that is doubled
        // once and then closed becomes 24.
        AppConfig.adsDelay = AppConfig.adsDelay + 4;
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("ADS", "-------- Load reward video success ");
    }

    @Override
    public void onRewardedVideoCompleted() {
        // onRewarded doubles adsDelay too, so a run in which both are called multiplies it by
        // four.
        AppConfig.adsDelay = 2 * AppConfig.adsDelay;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppConfig.adsDelay = 2 * AppConfig.adsDelay;
    }

    /**
     * Sets night mode only for this activity's delegate, from the current settings. It runs on
     * every resume, so a change made elsewhere is picked up.
     */
    public void applyDefaultNightMode() {
        if (getThemeSettings().isNightMode()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public BookmarkStore getBookmarkStore() {
        return getApp().getBookmarkStore();
    }

    public HistoryStore getHistoryStore() {
        return getApp().getHistoryStore();
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public NewApplication getApp() {
        return app;
    }

    public NewApplication.AppSettings getThemeSettings() {
        return getApp().getReaderSettings();
    }

    /**
     * Does nothing while an interstitial is held, and nothing unless AppConfig.adsFullScreen
     * parses to the ADMOB type. The parsed second value is used as the ad unit id.
     */
    public void loadBannerFullScreenAd() {
        if (interstitialAd == null) {
            final Pair<AdConfigParser.AdType, String> adInfo = AdConfigParser.parseAdSource(AppConfig.adsFullScreen);
            if (adInfo != null) {
                if (adInfo.first.equals(AdConfigParser.AdType.ADMOB)) {
                    // The application context, so the shared ad keeps no activity alive.
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(adInfo.second);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            interstitialAd = null;
                            Log.i("ADS", "-------- Freedom banner full screen ");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed ad is dropped too, so the next load call makes a new one.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.i("ADS", "-------- Load banner fullscreen success " + adInfo.second);
                        }
                    });
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        Log.i("ADS", "--------- Start load banner full screen ............ ");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }
        }
    }

    /**
     * Uses the same guard as the interstitial, with AppConfig.adsReward. Unlike the interstitial,
     * the instance comes from MobileAds with this activity as context and listener, which is why
     * onDestroy detaches it.
     */
    public void loadRewardVideoAd() {
        if (rewardVideoAd == null) {
            Pair<AdConfigParser.AdType, String> adInfo = AdConfigParser.parseAdSource(AppConfig.adsReward);
            if (adInfo != null && adInfo.first.equals(AdConfigParser.AdType.ADMOB)) {
                rewardVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardVideoAd.setRewardedVideoAdListener(this);
                Log.i("ADS", " --------- Start load reward video banner *********");
                if (!rewardVideoAd.isLoaded()) {
                    rewardVideoAd.loadAd(adInfo.second, new AdRequest.Builder().build());
                }
            }
        }
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    /**
     * If toolbar is still null or lacks this view, the exception is printed, not thrown; the same
     * holds for the other toolbar helpers.
     */
    public void clearActionArea() {
        try {
            ((LinearLayout) toolbar.findViewById(R.id.area_action)).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCoordinate(Coordinate coordinate) {
        MainActivity2.coordinate = coordinate;
    }

    public void setMainButtonImage(int image) {
        try {
            ((ImageView) toolbar.findViewById(R.id.main_bt)).setImageBitmap(BitmapFactory.decodeResource(getResources(), image));
            ((ImageView) toolbar.findViewById(R.id.main_bt)).setImageResource(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before super.onCreate, so the default mode is set before AppCompat builds the
     * activity. UiModeManager is told only when the settings flag a change, and the flag is reset
     * after that, so it is set once per change.
     */
    public void applyNightModeSetting() {
        String nightMode;
        if (getThemeSettings().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            if (getThemeSettings().isNightModeChanged()) {
                ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
                getThemeSettings().resetNightModeChanged();
            }
            nightMode = "yes";
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            if (getThemeSettings().isNightModeChanged()) {
                ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_NO);
                getThemeSettings().resetNightModeChanged();
            }
            nightMode = "no";
        }
        Log.v("night", nightMode);
    }

    public void setToolbarTitle(String title) {
        try {
            ((TextView) toolbar.findViewById(R.id.title_toolbar)).setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When replace is true, the action area is cleared first so v replaces the current views.
     * Otherwise v is added after them.
     */
    public void setActionView(View v, boolean replace) {
        try {
            LinearLayout ll = toolbar.findViewById(R.id.area_action);
            if(replace) {
                ll.removeAllViews();
            }
            ll.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rewarded ad wins when both are loaded. If neither is loaded, nothing is shown and no
     * load is started here.
     */
    public void showRewardVideoBanner() {
        if (rewardVideoAd != null && rewardVideoAd.isLoaded()) {
            Log.i("ADS", "***** Show banner reward video now ***** ");
            rewardVideoAd.show();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Only an ADMOB full-screen source leads to showRewardVideoBanner; a null parse result or any
     * other type shows nothing.
     */
    public void showAdsIfNeeded() {
        Pair<AdConfigParser.AdType, String> adInfo = AdConfigParser.parseAdSource(AppConfig.adsFullScreen);
        if (adInfo != null) {
            Log.i("ADS", adInfo.first + "\t" + adInfo.second);
            if (adInfo.first.equals(AdConfigParser.AdType.FAN)) {
            }
        }
        if (adInfo != null) {
            if (adInfo.first.equals(AdConfigParser.AdType.ADMOB)) {
                showRewardVideoBanner();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (NewApplication) getApplication();
        Log.v("night", "onCreate");
        applyNightModeSetting();
        super.onCreate(savedInstanceState);
        // Must come before Coordinate.loadSaved, which reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!coordinateLoaded) {
            // A malformed saved value is logged and coordinate keeps its previous value.
            // coordinateLoaded is set anyway, so the load is not retried.
            try {
                coordinate = Coordinate.loadSaved();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("load Local", "fail");
            }
            coordinateLoaded = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rewarded ad listens through this activity, so it is dropped with it; the next
        // loadRewardVideoAd makes a new one.
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardedVideoAdListener(null);
            rewardVideoAd = null;
        }
    }

    @Override
    protected void onPause() {
        // When moving between activities, the next one's onResume runs before this one's onStop.
        // So isForeground is read in onStop only after that markForeground call has run.
        NewApplication.markBackground();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewApplication.markForeground();
        applyDefaultNightMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveIfLeaving(getThemeSettings());
    }

    /**
     * Also called from ThemeActivity's onStop, so leaving from the home screen saves too.
     */
    static void saveIfLeaving(NewApplication.AppSettings settings) {
        // Saves only when isForeground is false. Settings are saved before the coordinate, and a
        // null coordinate is skipped. Resetting coordinateLoaded makes the next onCreate reload
        // from prefs, and any exception is printed and skips the remaining steps.
        if (!NewApplication.isForeground()) {
            try {
                settings.save();
                if (coordinate != null) {
                    coordinate.save();
                }
                coordinateLoaded = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
