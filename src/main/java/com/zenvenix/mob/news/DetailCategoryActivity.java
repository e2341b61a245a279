/*
 * Shows the news list for one category. onCreate reads the category tab, recommend host and
 * interstitial-ads flag from the launching intent, hosts a list fragment built from that tab and
 * sets the toolbar title from the tab's name. A tapped list item opens the article detail screen,
 * and the same host and ads values are passed on to it. The tab must be read before
 * showCategoryFragment and setToolbarTitle run, because both use it.
 */
package com.zenvenix.mob.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.list.BaseNewsFragment;
import com.zenvenix.mob.news.model.Category;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

public class DetailCategoryActivity extends MainActivity2 implements AdsContentAdapter.OnItemClickListener {
    private BaseNewsFragment newsFragment;
    private String recommendHost;
    private Category tab;
    private int showInterstitialAds;

    /**
     * Builds a new fragment on each call and replaces whatever is in the container, so calling it
     * again discards the previous list.
     */
    private void showCategoryFragment() {
        newsFragment = new BaseNewsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putParcelable("tab", tab);

        newsFragment.setArguments(bundle);
        transaction.replace(R.id.detail_container_category, newsFragment);
        transaction.commit();

    }

    @Override
    public void onItemClick(ListItem item) {
        Intent intent = new Intent(this, DetailNewActivity.class);
        // The clicked item must be an Article, because the cast throws ClassCastException for any
        // other ListItem type.
        intent.putExtra("itemNews", (Article) item);
        intent.putExtra("nameTab", tab.getName());
        intent.putExtra("recommendHost", recommendHost);
        intent.putExtra("isShowInterstitialAds", showInterstitialAds);
        this.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_category);
        toolbar = findViewById(R.id.toolbar);


        Intent intent = getIntent();
        // The tab extra must be present, because tab.getName() is called later in onCreate and in
        // onItemClick without a null check.
        tab = intent.getParcelableExtra("tab");
        recommendHost = getIntent().getStringExtra("recommendHost");
        // If the extra is missing this defaults to 0, and that 0 is forwarded unchanged to the
        // detail screen.
        showInterstitialAds = getIntent().getIntExtra("isShowInterstitialAds", 0);

        showCategoryFragment();

        setToolbarTitle(tab.getName());

        setMainButtonImage(R.drawable.ic_arrow_back);
        toolbar.findViewById(R.id.main_bt).setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

}
