/*
 * Settings screen that hosts a SettingFragment and reacts to its numeric option codes. Codes 1 and
 * 2 close the screen and reapply night mode. Codes 3 and 4 clear the cached ad views, set the
 * static settingsChanged flag that MainActivity checks on resume to rebuild its home page, and
 * then go back. The closing flag stops the slide-back animation when the screen closes through
 * finish.
 */
package com.zenvenix.mob.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenvenix.mob.news.detail.SettingFragment;
import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

public class SettingActivity extends MainActivity2 implements SettingFragment.SettingListener, AdsContentAdapter.OnItemClickListener {
    private Config appConfig;
    /**
     * Static so that MainActivity can read and clear it. onCreate here resets it to false,
     * dropping any earlier unconsumed change.
     */
    public static boolean settingsChanged = false;

    private void showSettingFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.setting_frame_container, fragment);
        transaction.commit();
    }

    @Override
    public void onItemClick(ListItem item) {
        Intent intent = new Intent(this, DetailNewActivity.class);
        intent.putExtra("IntentConfig.Send_app_config", appConfig);
        intent.putExtra("itemNews", (Article) item);
        intent.putExtra("isShowInterstitialAds", appConfig.getShowInterstitialAds());
        intent.putExtra("recommendHost", appConfig.getRecommendUrlFormat());
        this.startActivity(intent);

    }

    /**
     * Set before finish so that the back-animation override is skipped for this way of closing.
     */
    boolean closing = false;

    @Override
    public void onSettingChanged(int option) {
        if (option == 1 || option == 2) {
            closing = true;

            finish();
            // Called after finish so the night-mode setting is reapplied as this screen closes.
            applyDefaultNightMode();
        } else if (option == 3 || option == 4) {
            AdsContentAdapter.clearAdViews();
            settingsChanged = true;

            // closing is still false on this path, so the slide-out animation in onBackPressed
            // plays.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!closing) {
            // Replaces the default exit transition with a slide back to the left.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Intent intent = getIntent();
        appConfig = intent.getParcelableExtra("IntentConfig.Send_app_config");


        toolbar = findViewById(R.id.toolbar);

        setMainButtonImage(R.drawable.ic_arrow_back);

        setToolbarTitle(getResources().getString(R.string.settings));
        toolbar.findViewById(R.id.main_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        showSettingFragment(new SettingFragment());

        settingsChanged = false;
    }
}
