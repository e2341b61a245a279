/*
 * Main screen. It initializes mobile ads when a publisher id is configured, takes the app config
 * from the launching intent, and shows a HomeFragment that is given that config. If reading the
 * config throws, a ReloadConfigTask fetches it again and shows the home page once it loads. A
 * tapped list item opens the article detail screen with the config, the article, the ad flag and
 * the recommend host. On resume, the static SettingActivity.settingsChanged flag triggers a
 * rebuild of the home fragment, and the flag is cleared so the rebuild happens only once.
 */
package com.zenvenix.mob.news;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.zenvenix.mob.news.detail.HomeFragment;
import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.config.ConfigLoadTask;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ui.ThemeActivity;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ProgressUtils;

public class MainActivity extends ThemeActivity implements AdsContentAdapter.OnItemClickListener {

    private HomeFragment homeFragment;
    private Config appConfig;
    /**
     * showHomeFragment sets this to 1, and onBackPressed returns to page 1 when it differs.
     */
    private int currentPage = 1;
    public static int reselectedTabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String appId = AppConfig.pubId;
        // Ads are initialized only when a publisher id is configured.
        if (appId != null) {
            MobileAds.initialize(this, appId);
        }

        loadAppConfig();
    }

    private void loadAppConfig() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // Only an exception leads to the reload path, for example when getExtras returns null.
            // A bundle without this key leaves appConfig null, and the page is shown anyway.
            appConfig = bundle.getParcelable("IntentConfig.Send_app_config");
        } catch (Exception e) {
            e.printStackTrace();

            ReloadConfigTask configLoadTask = new ReloadConfigTask(true);
            configLoadTask.execute();
            return;
        }

        showPage(1);
    }

    class ReloadConfigTask extends ConfigLoadTask {
        public ReloadConfigTask(boolean dropCache) {
            // Uses the default shared preferences rather than the "meta-config" file that
            // FirstActivity uses, with the same config URI resource.
            super(dropCache, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), getString(R.string.uri_config));
        }

        @Override
        public void onError() {
            super.onError();
        }

        @Override
        public void onLoaded() {
            super.onLoaded();
            appConfig = getConfig();
            // The home page is shown only once the reload succeeds. onError just defers to the
            // base class, so a failed reload leaves the screen empty.
            showPage(1);
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    @Override
    public void applyNightMode() {
        super.applyNightMode();
    }

    /**
     * The index is ignored, and the home fragment is shown every time.
     */
    public void showPage(int index) {
        showHomeFragment(false);
    }

    public void showHomeFragment(boolean reload) {
        try {
            // An existing fragment is reused, keeping the config it was created with, unless a
            // reload is requested.
            if (homeFragment == null || reload) {
                homeFragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("IntentConfig.Send_app_config", appConfig);
                homeFragment.setArguments(bundle);
            }

            currentPage = 1;

            if (homeFragment != null) {
                showFragment(homeFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(ListItem item) {
        Intent intent = new Intent(this, DetailNewActivity.class);
        intent.putExtra("IntentConfig.Send_app_config", appConfig);
        intent.putExtra("itemNews", (Article) item);
        // appConfig must be non-null here, because both getters are called on it directly.
        intent.putExtra("isShowInterstitialAds", appConfig.getShowInterstitialAds());
        intent.putExtra("recommendHost", appConfig.getRecommendUrlFormat());
        this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentPage != 1) {
            showPage(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        ProgressUtils.pauseWebViewTimers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProgressUtils.resumeWebViewTimers(this);

        // The flag is cleared before the rebuild, so one settings change causes exactly one
        // rebuild.
        if (SettingActivity.settingsChanged) {
            SettingActivity.settingsChanged = false;

            showHomeFragment(true);
        }
    }
}
