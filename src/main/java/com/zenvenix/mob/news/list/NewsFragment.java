/*
 * A BaseNewsFragment whose adapter is built later, on request, rather than in onCreate. Empty
 * createAdapter and loadArguments make the base onCreate build nothing, and onCreateView sets up
 * the list without an adapter or a first load. setupAdapter then reads the arguments, builds and
 * attaches the adapter and wires paging; it needs the view already created. Loads run through the
 * inherited LoadNewsTask.
 */
package com.zenvenix.mob.news.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.adapter.GridContentAdapter;
import com.zenvenix.mob.news.model.Category;
import com.zenvenix.mob.news.model.loader.NewsFetcher;
import com.zenvenix.mob.news.ukraine.R;

public class NewsFragment extends BaseNewsFragment {

    /**
     * Empty so the base onCreate leaves adapter null until setupAdapter.
     */
    @Override
    public void createAdapter() {

    }

    /**
     * Empty so arguments are read only in setupAdapter.
     */
    @Override
    public void loadArguments() {

    }

    public NewsFragment() {
    }

    /**
     * Needs recyclerView, so it must follow onCreateView with a RelativeLayout root. True viewMode
     * picks GridContentAdapter, otherwise AdsContentAdapter.
     */
    public void setupAdapter(){
        if (getArguments() != null) {
            loader = new NewsFetcher((Category) getArguments().getParcelable("tab"));
            viewMode = getArguments().getBoolean("viewMode");
        }
        adapter = viewMode ? new GridContentAdapter(items, listener, getContext()) :
                new AdsContentAdapter(items, listener, getContext());
        adapter.setEndListener(new AdsContentAdapter.OnEndReachedListener() {
            @Override
            public void onEndReached() {
                loadNews(false);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        // Appends from the current item count rather than restarting at 0 as a swipe refresh does.
        loadNews(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Unlike the base view, no first load starts here and no end listener is set; setupAdapter
        // adds the listener.
        View view = inflater.inflate(R.layout.fragment_new_list, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        alertLayout = view.findViewById(R.id.alert_content);
        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews(false);
            }
        });
        if (view instanceof RelativeLayout) {
            Context context = view.getContext();
            swipeRefresh = view.findViewById(R.id.swipeLoad);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadNews(true);
                }
            });
            recyclerView = swipeRefresh.findViewById(R.id.list);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            final float density = this.getActivity().getResources().getDisplayMetrics().density;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // adapter is null here unless setupAdapter ran first, and then no ads refresh
                    // happens.
                    int widthDp = (int) (recyclerView.getWidth() / density);
                    if (adapter != null)
                        adapter.refreshAds(widthDp);
                }
            });
        }

        return view;
    }


}
