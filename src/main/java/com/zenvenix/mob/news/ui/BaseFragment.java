package com.zenvenix.mob.news.ui;

import androidx.fragment.app.Fragment;

import com.zenvenix.mob.news.util.NetworkUtils;
import com.zenvenix.mob.news.util.ProgressUtils;

/**
 * Helpers for network checks and for pausing and resuming the WebView timers, run against the host
 * obtained with getContext().
 */
public class BaseFragment extends Fragment {
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    protected void pauseWebViewTimers() {
        ProgressUtils.pauseWebViewTimers(getContext());
    }

    protected void resumeWebViewTimers() {
        ProgressUtils.resumeWebViewTimers(getContext());
    }
}
