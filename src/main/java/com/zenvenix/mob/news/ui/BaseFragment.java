package com.zenvenix.mob.news.ui;

import androidx.fragment.app.Fragment;

import com.zenvenix.mob.news.util.NetworkUtils;
import com.zenvenix.mob.news.util.ProgressUtils;

/**
 * Helpers for network checks and a progress indicator that run against the host obtained with p().
 */
public class BaseFragment extends Fragment {
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(p());
    }

    protected void showProgress() {
        ProgressUtils.show(p());
    }

    protected void hideProgress() {
        ProgressUtils.hide(p());
    }
}
