/*
 * Opens an article from a push notification. The article id and the app config come from the
 * intent extras, and LoadNewsTask fetches the article in the background. While it loads a progress
 * bar is shown, and when nothing is returned a tappable alert appears that starts a new fetch. A
 * loaded result is stored in newsItem and shown through showNewsDetail, which the text-size sheet
 * also calls to rebuild the view. Unlike the regular detail screen, no ad counting is done, no
 * recommend host is passed to the fragment, and recommendation taps do nothing.
 */
package com.zenvenix.mob.news;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.zenvenix.mob.news.detail.DetailFragment;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.model.loader.LoadTask;
import com.zenvenix.mob.news.model.loader.NewsFetcher;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ProgressUtils;
import com.zenvenix.mob.news.view.TextSizeBottomSheet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

public class DetailNewActivityFromNotify extends MainActivity2 implements DetailFragment.RecommendClickListener {
    private DetailFragment newsFragment;
    private String tabName;


    private Config appConfig;
    private ProgressBar progressBar;
    private LinearLayout alertContent;
    private String newsId;
    private Article newsItem;


    /**
     * Left empty, so tapping a recommended article on this screen has no effect.
     */
    @Override
    public void onRecommendClick(ListItem item) {

    }

    /**
     * Inner class that writes to the outer progressBar, alertContent and newsItem and reads the
     * outer appConfig. Its own newsId field hides the outer one, and it is set from the
     * constructor argument.
     */
    private class LoadNewsTask extends LoadTask<Article> {
        private String newsId;

        public LoadNewsTask(String id) {
            super();
            this.newsId = id;
        }

        @Override
        public void onError() {
            // Only hides the progress bar and does not show the retry alert. The null check covers
            // the case where the view was never looked up.
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResult(Article result) {
            // A null result, whether from a failed fetch or from no network, leaves the current
            // content unchanged.
            if (result != null) {

                newsItem = result;
                showNewsDetail(newsItem);

            }
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // The retry alert is shown exactly when no article came back and is hidden otherwise,
            // so a later successful retry hides it again.
            if (result == null) {
                alertContent.setVisibility(View.VISIBLE);
            } else {
                alertContent.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public Article loadData() throws IOException, JSONException {
            // Returning null here is treated in onResult as a missing article, so with no network
            // the user sees the retry alert.
            if (!isNetworkAvailable()) {
                return null;
            }

            NewsFetcher fetcher = new NewsFetcher();
            // Needs the appConfig from the intent. If that extra was absent, appConfig is null
            // when it is passed to the fetcher.
            return (Article) fetcher.fetchArticle(appConfig, newsId);
        }
    }

    public void showSettingsDialog() {
        Dialog dialog = new TextSizeBottomSheet(DetailNewActivityFromNotify.this) {
            @Override
            public void onTextSizeChanged() {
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
                applyDefaultNightMode();
            }
        });
        dialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_new_from_notify);
        toolbar = findViewById(R.id.toolbar);


        tabName = "";
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // With no news id, no fetch starts and the page stays empty until the alert is
                // tapped.
                newsId = bundle.getString("IntentConfig.Send_noti_news_id");
                appConfig = getIntent().getParcelableExtra("IntentConfig.Send_app_config");

                Log.i("NOTI", "News id is " + newsId);

                if (newsId != null) {
                    LoadNewsTask task = new LoadNewsTask(newsId);
                    task.execute();
                }

                // These views are looked up only when the intent has extras. Without extras,
                // progressBar and alertContent stay null.
                progressBar = findViewById(R.id.progress_bar);
                alertContent = findViewById(R.id.alert_content);

                // Each tap creates a new task for the same id rather than reusing the earlier one.
                alertContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadNewsTask task = new LoadNewsTask(newsId);
                        task.execute();
                    }
                });
            }
        }


        setMainButtonImage(R.drawable.ic_arrow_back);

        String nameFromDetail = getIntent().getStringExtra("nameTab");
        // Falls back to the empty tabName when no nameTab extra is present.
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same pause steps as the regular detail screen: the timers first, then each WebView of
        // the current fragment through reflection.
        ProgressUtils.pauseWebViewTimers(this);

        try {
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

    /**
     * Unlike the regular detail screen, this puts only the article into the fragment's arguments
     * and does no ad counting.
     */
    private void showNewsDetail(Article item) {
        getHistoryStore().addHistory(item);
        newsItem = item;
        newsFragment = new DetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemNews", item);
        newsFragment.setArguments(bundle);
        transaction.replace(R.id.detail_container, newsFragment);
        transaction.commit();
    }
}
