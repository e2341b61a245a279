/*
 * Pauses or resumes WebView JavaScript timers for the whole process. pauseTimers and resumeTimers
 * act globally, so a throwaway WebView built on the given context is enough; any failure is only
 * logged.
 */
package com.zenvenix.mob.news.util;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * Helper functions to pause or resume the WebView timers
 */
public class ProgressUtils {
    public static void pauseWebViewTimers(final Context context) {
        try {
            WebView webView = new WebView(context);
            webView.onPause();
            webView.pauseTimers();
        } catch (Exception e) {
            Log.e("WV", e.getMessage());
        }
    }

    public static void resumeWebViewTimers(final Context context) {
        try {
            WebView webView = new WebView(context);
            webView.onResume();
            webView.resumeTimers();
        } catch (Exception e) {
            Log.e("WV", e.getMessage());
        }
    }
}
