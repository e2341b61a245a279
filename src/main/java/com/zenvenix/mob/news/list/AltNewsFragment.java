/*
 * Uses BaseNewsFragment's loading unchanged and only swaps the adapter: GridContentAdapter when
 * viewMode is true, AdsContentAdapter otherwise.
 */
package com.zenvenix.mob.news.list;

import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.adapter.GridContentAdapter;

public class AltNewsFragment extends BaseNewsFragment {

    public AltNewsFragment() {
    }

    @Override
    public void createAdapter() {
        adapter = viewMode ? new GridContentAdapter(items, listener, getContext()) :
                new AdsContentAdapter(items, listener, getContext());

    }
}
