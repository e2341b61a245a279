/*
 * Shows a paged news feed for one Category. onCreate reads the arguments and then builds the
 * adapter; subclasses change either step by overriding it. onCreateView starts the first load when
 * nothing is held, and wires swipe-to-refresh to reload from offset 0 and the adapter's
 * end-of-list callback to fetch the next page. LoadNewsTask fetches through NewsFetcher off the
 * current item count, appends or replaces items, and sets the spinner, refresh indicator and
 * alert. items is shared by the fragment, the task and the adapter.
 */
package com.zenvenix.mob.news.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.adapter.FeedAdapter;
import com.zenvenix.mob.news.model.Category;
import com.zenvenix.mob.news.model.loader.LoadTask;
import com.zenvenix.mob.news.model.loader.NewsFetcher;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ui.BaseFragment;
import com.zenvenix.mob.news.ukraine.R;

public class BaseNewsFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected AdsContentAdapter.OnItemClickListener listener;
    protected AdsContentAdapter adapter;
    protected List<ListItem> items = new ArrayList<>();
    protected SwipeRefreshLayout swipeRefresh;
    protected ProgressBar progressBar;
    /**
     * Stays null when the fragment has no arguments; set from the "tab" Category.
     */
    protected NewsFetcher loader;
    protected LinearLayout alertLayout;
    /**
     * True picks FeedAdapter in createAdapter; a "viewMode" argument overrides it, and a missing
     * key reads as false.
     */
    protected boolean viewMode = true;

    public BaseNewsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdsContentAdapter.OnItemClickListener)
            this.listener = (AdsContentAdapter.OnItemClickListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createAdapter, which reads the viewMode set here.
        loadArguments();
        createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_list, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        // Loads only when nothing is held, so a recreated view keeps earlier pages without
        // refetching.
        if (items.size() == 0) loadNews(false);
        alertLayout = view.findViewById(R.id.alert_content);
        // Tapping the alert retries the load.
        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews(false);
            }
        });
        // Set the adapter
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
            // post runs once the list is laid out, so getWidth() is real; 1080 px at density 3.0
            // gives 360 dp.
            final float density = this.getActivity().getResources().getDisplayMetrics().density;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int widthDp = (int) (recyclerView.getWidth() / density);
                    if (adapter != null)
                        adapter.refreshAds(widthDp);
                }
            });
            // Reaching the end fetches the next page, offset by the current item count.
            adapter.setEndListener(new AdsContentAdapter.OnEndReachedListener() {
                @Override
                public void onEndReached() {
                    loadNews(false);
                }
            });
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void loadArguments() {
        if (getArguments() != null) {
            loader = new NewsFetcher((Category) getArguments().getParcelable("tab"));
            viewMode = getArguments().getBoolean("viewMode");
        }
    }

    public void createAdapter() {
        adapter = viewMode ? new FeedAdapter(items, listener, getContext()) :
                new AdsContentAdapter(items, listener, getContext());
    }

    /**
     * Each call starts a fresh task; refresh true restarts from offset 0, false appends.
     */
    public void loadNews(boolean isRefresh) {
        new LoadNewsTask(isRefresh).execute();

    }

    private class LoadNewsTask extends LoadTask<List<ListItem>> {
        /**
         * Chooses between restarting the list and appending a page, both in loadData and in
         * onResult.
         */
        private boolean refresh;

        public LoadNewsTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onError() {
            // Stops the swipe indicator and hides the spinner; items and the alert stay as they
            // were.
            swipeRefresh.setRefreshing(false);
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStart() {
            // A swipe refresh shows its own indicator, so the spinner appears only for first loads
            // and paging.
            if (!refresh) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResult(List<ListItem> data) {
            // An empty page is dropped, and so is a null result when offline, so the current
            // items stay shown.
            if (data != null && data.size() > 0) {
                if (refresh) items.clear();
                items.addAll(data);
                adapter.notifyDataSetChanged();
            }
            swipeRefresh.setRefreshing(false);
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            // The alert shows whenever no items remain after the load, including offline with
            // nothing cached.
            if (items.size() < 1) {
                alertLayout.setVisibility(View.VISIBLE);
            } else {
                alertLayout.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public List<ListItem> loadData() throws IOException, JSONException {
            if (isNetworkAvailable()) {
                List<ListItem> data = new ArrayList<>();
                // Offset is 0 on refresh, else the count held: with 20 items the next page starts
                // at 20.
                data.addAll(loader.fetchArticles(refresh ? 0 : items.size()));
                return data;
            } else {
                // Offline returns null, which onResult treats like an empty page.
                return null;
            }
        }
    }


}
