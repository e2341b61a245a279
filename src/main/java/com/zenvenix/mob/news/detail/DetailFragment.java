/*
 * Shows one article passed in the arguments under "itemNews": header fields, a body built from
 * JSON blocks, an optional banner ad, and a list of recommendations loaded from the
 * "recommendHost" URL. onCreateView binds the views and buttons and may start the recommendation
 * load. onResume then rebuilds the body and renders the recommendations each time it runs. The
 * recommendation list and the last category id are static, so every instance shares them. A new
 * fragment reuses the list unless its article's category differs or the list is empty. WebViews
 * created for video blocks are tracked so they can be destroyed before the body is rebuilt.
 */
package com.zenvenix.mob.news.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenvenix.mob.news.util.AdConfigParser;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model2.AdItem;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.model.loader.LoadTask;
import com.zenvenix.mob.news.model.loader.NewsFetcher;
import com.zenvenix.mob.news.ui.BaseFragment;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.view.ImageBlockView;
import com.zenvenix.mob.news.view.PromoItemView;
import com.zenvenix.mob.news.view.RecommendItemView;
import com.zenvenix.mob.news.view.TamilTextView;
import com.zenvenix.mob.news.view.TextBlockView;
import com.zenvenix.mob.news.view.VideoBlockView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends BaseFragment {
    /**
     * Shared by all instances and kept across fragment replacement. It mixes Article entries with
     * AdItem slots, and the render and click code change it in place.
     */
    private static List<ListItem> recommendations = new ArrayList<>();
    /**
     * Category of the article opened most recently. onCreateView compares against it before
     * deciding whether to reload the shared list.
     */
    private static int  lastCategoryId = 0;
    /**
     * Upper bound on list positions rendered. The click handler also checks it: a clicked article
     * is removed from the list only when the list is longer than this value.
     */
    public static int maxRecommendations = 10;
    private Article newsItem;
    private TamilTextView titleView;
    private TextView readOnBrowserButton;
    private FrameLayout shareButton;
    private TamilTextView sourceView;
    private TamilTextView timeView;
    private TamilTextView descriptionView;
    private LinearLayout contentContainer;
    private LinearLayout recommendContainer;
    private LinearLayout adContainer;
    private RecommendClickListener listener;
    private FrameLayout bookmarkButton;
    /**
     * Filled by VIDEO blocks during renderContent. onResume destroys and clears it before each
     * rebuild.
     */
    private List <WebView> webViews = new ArrayList<>();

    /**
     * Reads the theme's text-size setting and maps it to a multiplier: 2 gives 1.6, 0 gives 0.8,
     * and any other value, such as 1, gives 1. The cast requires the host activity to be
     * MainActivity2.
     */
    private float getTextScale() {
        int size = ((MainActivity2)getActivity()).getThemeSettings().getTextSize();
        float textRatio = 1f;
        switch (size) {
            case 2:
                textRatio = 1.6f;
                break;
            case 0:
                textRatio = 0.8f;
                break;
        }
        return textRatio;
    }
    /**
     * Adds one view per JSON block in order. Unknown types are skipped. A missing key throws
     * JSONException, and onResume shows the fallback text for it.
     */
    private void renderContent(JSONArray content, float textScale) throws JSONException {
        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.getJSONObject(i);
            String type = item.getString("type");
            switch (type) {
                case "IMG":
                    ImageBlockView imageBlockView = new ImageBlockView(getContext());
                    imageBlockView.loadImage(item.getString("content"));
                    contentContainer.addView(imageBlockView.getView());
                    break;
                case "VIDEO":
                    VideoBlockView videoBlockView = new VideoBlockView(getContext());
                    videoBlockView.setVideoUrl(item.getString("content"));
                    contentContainer.addView(videoBlockView.getView());
                    // Tracked so the next onResume can destroy this WebView along with the old
                    // body.
                    webViews.add(videoBlockView.getWebView());
                    break;
                case "IMG-DES":
                    TextBlockView textBlockView = new TextBlockView(getContext(), com.zenvenix.mob.news.ukraine.R.layout.text_description);
                    textBlockView.setTextAndSize(item.getString("content").trim(), textScale);
                    contentContainer.addView(textBlockView.getView());
                    break;
                case "CONTENT":
                    String textType = item.getString("style");
                    TextBlockView tb;
                    if(textType == null)
                        break;
                    if (textType.equals("BOL")) {
                        tb = new TextBlockView(getContext(), com.zenvenix.mob.news.ukraine.R.layout.text_content_bold);
                        tb.setTextAndSize(item.getString("content").trim(), textScale);
                        contentContainer.addView(tb.getView());
                    } else if (textType.equals("I")) {
                        tb = new TextBlockView(getContext(), com.zenvenix.mob.news.ukraine.R.layout.text_content_i);
                        tb.setTextAndSize(item.getString("content").trim(), textScale);
                        contentContainer.addView(tb.getView());

                    } else if (textType.equals("BQ")) {
                        tb = new TextBlockView(getContext(), com.zenvenix.mob.news.ukraine.R.layout.text_content_block_qoute);
                        tb.setTextAndSize(item.getString("content").trim(), textScale);
                        contentContainer.addView(tb.getView());

                    } else {
                        tb = new TextBlockView(getContext());
                        tb.setTextAndSize(item.getString("content").trim(), textScale);
                        contentContainer.addView(tb.getView());

                        try {
                            // In-stream ad after the middle block, when another text block follows
                            if (i == content.length() / 2 && i < content.length() - 1 && content.length() > AppConfig.inStreamAdMinContent) {
                                JSONObject item1 = content.getJSONObject(i + 1);
                                String type1 = item1.getString("type");
                                if (type1.equals("CONTENT")) {
                                    // Any exception during ad setup, including one from a null
                                    // result here, is caught below. That keeps the remaining
                                    // blocks rendering.
                                    Pair<AdConfigParser.AdType, String> config = AdConfigParser.parseAdSource(AppConfig.inStreamAdConfig);
                                    if (config.first.equals(AdConfigParser.AdType.ADMOB)) {
                                        Log.i("ADS", "Banner id : " + config.second);
                                        LayoutInflater inflater = LayoutInflater.from(getContext());
                                        View adView = inflater.inflate(com.zenvenix.mob.news.ukraine.R.layout.ad_instream_adbmob_layout, contentContainer, false);
                                        LinearLayout ad_layout = adView.findViewById(com.zenvenix.mob.news.ukraine.R.id.adsmob_layout);
                                        // The wrapper is added to the body right away but stays
                                        // hidden until loadInStreamAd's listener receives a loaded
                                        // ad.
                                        loadInStreamAd(config.second, ad_layout, adView);
                                        contentContainer.addView(adView);

                                    } else if (config.first.equals(AdConfigParser.AdType.FAN)) {

                                        LayoutInflater inflater = LayoutInflater.from(getContext());
                                        View adView = inflater.inflate(com.zenvenix.mob.news.ukraine.R.layout.ad_instream_fb_layout, contentContainer, false);
                                        contentContainer.addView(adView);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("ADS", e.getMessage());
                        }

                    }
                    break;
                case "VIDEO-DES":
                    // Uses the same description layout as IMG-DES.
                    TextBlockView textBlockView1 = new TextBlockView(getContext(), com.zenvenix.mob.news.ukraine.R.layout.text_description);
                    textBlockView1.setTextAndSize(item.getString("content").trim(), textScale);
                    contentContainer.addView(textBlockView1.getView());
                    break;
            }

        }
    }

    /**
     * Rebuilds the recommendation area from the shared list, up to maxRecommendations positions.
     * Articles become clickable rows; the row's click removes the item only when the list exceeds
     * the cap, then calls the listener. AdItem slots become a promo from AppConfig, limited by a
     * view count stored in SharedPreferences under the promoted package name. It reads
     * this.getView(), so it must run only after onCreateView has returned a view.
     */
    private void renderRecommendations() {

        LinearLayout layoutContainer = recommendContainer.findViewById(com.zenvenix.mob.news.ukraine.R.id.recommend_container);
        final SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor ed = pre.edit();
        // Clearing first keeps the two callers, onResume and the task's onResult, from stacking
        // duplicate rows.
        layoutContainer.removeAllViews();
        Log.v("list size recommend", recommendations.size()+"");
        float scale = getActivity().getResources().getDisplayMetrics().density;
        float width = this.getView().getWidth();
        // The bound is re-evaluated on every pass, so removing the current article shrinks it.
        // With 10 or fewer items, the loop then ends one position earlier.
        for (int i = 0; i < Math.min(recommendations.size(), maxRecommendations); i++) {
            if(recommendations.get(i) instanceof  Article) {
                final Article item  = (Article) recommendations.get(i);
                // The article being shown is dropped from the shared list. Decrementing i makes
                // the loop revisit the same index. Example: for [A, B, C] while showing B, i=1
                // removes B, i goes back to 0, and the next pass at i=1 renders C.
                if (newsItem.getNewsId() == item.getNewsId()) {
                    recommendations.remove(item);
                    i--;
                    continue;
                }

                RecommendItemView recommendItemView = new RecommendItemView(getContext());
                // The position passed is the index after any earlier removals in this pass.
                recommendItemView.bindData(item, i);
                ViewGroup layout = recommendItemView.getView();
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the clicked article only when the list exceeds the cap means
                        // the next render still has enough entries left to fill every position.
                        if (recommendations.size() > maxRecommendations)  {
                            recommendations.remove(item);
                        }
                        if (listener != null) {
                            listener.onRecommendClick(item);
                        }
                    }
                });
                layoutContainer.addView(layout);

            } else if (recommendations.get(i) instanceof AdItem) {
                // All four promo values must be non-null. Otherwise this AdItem position renders
                // nothing.
                String image = AppConfig.customAdImage;
                final String title = AppConfig.customAdTitle;
                final String packAge = AppConfig.customAdLink;
                final String description = AppConfig.customAdContent;
                if (image != null && title != null && packAge != null && description !=null) {
                    // A count of 0 is taken as "not yet read" and is seeded from the stored value
                    // for this package. The count itself is static, so every fragment shares it.
                    if (AppConfig.promoViewCount == 0)  {
                        AppConfig.promoViewCount = pre.getInt(packAge, 0);
                    }
                    // Each time this slot renders, the count goes up by one and is saved. The
                    // promo stops appearing once the count reaches 10.
                    if (AppConfig.promoViewCount < 10) {
                        AppConfig.promoViewCount += 1;
                        ed.putInt(packAge, AppConfig.promoViewCount);
                        ed.apply();
                        PromoItemView promoView = new PromoItemView(getContext());
                        promoView.bindData(title, image, description, i);
                        ViewGroup layout = promoView.getView();
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Setting the count to 100 after a click keeps it above the
                                    // limit of 10, so the promo is not shown again.
                                    AppConfig.promoViewCount = 100;
                                    ed.putInt(packAge, AppConfig.promoViewCount);
                                    ed.apply();
                                    // Tries the market: scheme first. If no activity handles it,
                                    // ActivityNotFoundException sends the user to the web store
                                    // URL.
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packAge)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + packAge)));
                                }
                            }
                        });
                        layoutContainer.addView(layout);
                    }
                }
            }
        }
        // The area is made visible even when no row was added.
        recommendContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the live list, so callers see the clear and refill that onResume performs.
     */
    public List<WebView> getWebViews() {
        return webViews;
    }

    /**
     * Replaces whatever adContainer held with a new medium-rectangle AdView and starts its
     * request. Unlike the in-stream ad, the view is shown before the load finishes. The AdView is
     * returned to the caller.
     */
    public AdView loadBannerAd(String id) {
        final AdView adView = new AdView(getContext());
        adView.setAdUnitId(id);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        return adView;
    }

    /**
     * The wrapper stays hidden until the listener's onAdLoaded() callback adds the ad view and reveals it,
     * so a failed load leaves no gap.
     */
    public void loadInStreamAd(String id, final LinearLayout container, final View mainView) {
        // Hidden before the request starts, so the empty wrapper takes no space in the body.
        mainView.setVisibility(View.GONE);
        final AdView adview = new AdView(getContext());
        adview.setAdUnitId(id);
        adview.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {

                try {

                    // addView throws if adview already has a parent, for example when onAdLoaded
                    // fires a second time. The catch logs that case, so it does not crash.
                    container.addView(adview);
                    mainView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e("ADS", "Can't load add instream  ...");
                }

            }
            @Override
            public void onAdOpened() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

    }

    /**
     * Flips the bookmark state according to what the store currently reports for this article's
     * news id. The icon is changed before the store call.
     */
    public void toggleBookmark(){
        MainActivity2 activity = (MainActivity2)getActivity();
        if (activity.getBookmarkStore().isBookmarked(newsItem)) {
            ImageView b = bookmarkButton.findViewById(com.zenvenix.mob.news.ukraine.R.id.image_bookmark);
            b.setImageResource(com.zenvenix.mob.news.ukraine.R.drawable.ic_bookmark_small_unselect);
            activity.getBookmarkStore().removeBookmark(newsItem);
        } else {
            ImageView b = bookmarkButton.findViewById(com.zenvenix.mob.news.ukraine.R.id.image_bookmark);
            b.setImageResource(com.zenvenix.mob.news.ukraine.R.drawable.ic_bookmark_small_select);
            activity.getBookmarkStore().addBookmark(newsItem);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RecommendClickListener. This fails at attach time instead of
        // leaving listener null for the recommendation clicks.
        if (context instanceof  RecommendClickListener) {
            listener = (RecommendClickListener) context;
        } else{
            throw new RuntimeException(context.toString()
                    + " must implement OnListRecomendInteractionListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an arguments bundle holding the article under "itemNews"; every later method
        // reads newsItem.
        newsItem = getArguments().getParcelable("itemNews");

        View view = inflater.inflate(com.zenvenix.mob.news.ukraine.R.layout.fragment_detail_news,
                container, false);

        sourceView = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.source);
        timeView = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.time_up);
        contentContainer = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.detail_container);
        recommendContainer = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.area_remcommend_container);
        adContainer = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.ads_container);
        descriptionView = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.description);
        // The banner is requested only for an ADMOB config. A null config or any other type leaves
        // adContainer as the layout defines it.
        Pair<AdConfigParser.AdType, String> config = AdConfigParser.parseAdSource(AppConfig.bannerAdConfig);
        if (config != null && config.first.equals(AdConfigParser.AdType.ADMOB)) {
            loadBannerAd(config.second);
        }

        shareButton = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.bt_share_os);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                // Shares plain text: the article title as the subject and its link as the body.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, newsItem.getTitle());
                sendIntent.putExtra(Intent.EXTRA_TEXT, newsItem.getLink());
                startActivity(sendIntent);
            }
        });
        readOnBrowserButton = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.read_on_browser);
        readOnBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = newsItem.getLink();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        bookmarkButton = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.bt_bookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });
        titleView = view.findViewById(com.zenvenix.mob.news.ukraine.R.id.title_detail);
        MainActivity2 activity = (MainActivity2)getActivity();
        // Only the selected icon is set here; an article that is not bookmarked keeps the layout's
        // default image.
        if (activity.getBookmarkStore().isBookmarked(newsItem)) {
            ImageView b = bookmarkButton.findViewById(com.zenvenix.mob.news.ukraine.R.id.image_bookmark);
            b.setImageResource(com.zenvenix.mob.news.ukraine.R.drawable.ic_bookmark_small_select);
        }
        String url = getArguments().getString("recommendHost");
        // Reuses the shared list when the category is unchanged and the list is not empty.
        // Example: the last category was 3 and the new article is in 3 with 8 items, so no load
        // happens. If the new article is in 5, the list is cleared and reloaded. Clearing first
        // stops items from the old category from rendering while the load runs.
        if (lastCategoryId != newsItem.getCategoryId() || recommendations.size() == 0) {
            recommendations.clear();
            new LoadRecommendTask(url).execute();
        }
        // Updated after the check, so the next instance compares against this article's category.
        lastCategoryId = newsItem.getCategoryId();
        return view;
    }
    @Override
    public void onPause() {
        super.onPause();
        this.pauseWebViewTimers();
    }

    @Override
    public void onResume() {
        // Clearing first stops repeated resumes from appending a second copy of the body.
        contentContainer.removeAllViews();
        // The old body's video WebViews go with it.
        for (WebView webView : webViews) webView.destroy();
        webViews.clear();
        float textScale = getTextScale();
        titleView.setText(newsItem.getTitle());
        titleView.setScaledTextSize(textScale);

        sourceView.setText(newsItem.getSource());
        sourceView.setScaledTextSize(textScale);

        timeView.setText(newsItem.getTimeLabel());
        timeView.setScaledTextSize(textScale);

        // The description view is made visible only when a description exists; otherwise it keeps
        // its layout visibility.
        if (newsItem.getDestination() != null) {
            descriptionView.setText(newsItem.getDestination());
            descriptionView.setScaledTextSize(textScale);
            descriptionView.setVisibility(View.VISIBLE);
        }

        try {
            if (newsItem.getContents() != null) {
                renderContent(newsItem.getContents(), textScale);
            } else  {
                TextBlockView textBlockView = new TextBlockView(getContext());
                textBlockView.setTextAndSize("Have problem with content",  textScale);
                contentContainer.addView(textBlockView.getView());
            }
        } catch (Exception e) {
            TextBlockView textBlockView = new TextBlockView(getContext());
            textBlockView.setTextAndSize("Have problem with content",  textScale);
            contentContainer.addView(textBlockView.getView());
            e.printStackTrace();
        }
        super.onResume();
        this.resumeWebViewTimers();
        // Runs after the content is drawn. The task's onResult also calls it once the data
        // arrives.
        renderRecommendations();
    }
    /**
     * Fetches items for the current article's category from the given host. onResult then appends
     * them to the shared static list and re-renders.
     */
    private class  LoadRecommendTask extends LoadTask<List<ListItem>> {

        String url;
        public LoadRecommendTask(String url) {
            this.url = url;
        }

        @Override
        public void onResult(List<ListItem> data) {
            // loadData returns null when the network is unavailable; nothing is added then.
            if (data != null) recommendations.addAll(data);
            renderRecommendations();
        }

        @Override
        public List<ListItem> loadData() throws IOException, JSONException {
            List<ListItem> d= null;
           if (isNetworkAvailable()) {
               NewsFetcher newsFetcher = new NewsFetcher(url);
               d = newsFetcher.fetchTemplateArticles(newsItem.getCategoryId());
           }
            return d;
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces. It receives the Article whose row
     * was clicked.
     */
    public interface  RecommendClickListener {
        void onRecommendClick(ListItem item);
    }
}
