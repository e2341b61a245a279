/*
 * Builds a LinearLayout that holds one WebView with JavaScript turned on. getView gives the layout
 * to place on screen, and setVideoUrl loads the address into the WebView and returns the block for
 * chaining.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * A content block that plays an article's video in a WebView.
 */
public class VideoBlockView {
    private LinearLayout layout;
    private WebView webView;

    public VideoBlockView(Context context) {
        layout = new LinearLayout(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Full width and 220 dp tall; at density 2.0 that is 440 px.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (220 * context.getResources().getDisplayMetrics().density)));
    }

    public View getView() {
        return layout;
    }

    public WebView getWebView() {
        return webView;
    }

    public VideoBlockView setVideoUrl(String url) {
        webView.loadUrl(url);
        return this;
    }
}
