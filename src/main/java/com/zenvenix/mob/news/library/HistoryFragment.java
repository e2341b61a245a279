/*
 * Shows the reading history as a reversed list with a toolbar action that wipes it. onAttach
 * stores the host's item-click listener, onCreate builds an adapter around the items list, and
 * onCreateView wires the list, sets the toolbar title and clear button, then starts a load.
 * onPause removes the button and onResume restores it and reloads. LoadHistoryTask reads the host
 * MainActivity2's history store and replaces items with it. The host has to be a MainActivity2
 * implementing the click listener.
 */
package com.zenvenix.mob.news.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.model.loader.LoadTask;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ui.BaseFragment;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

public class HistoryFragment extends BaseFragment {

    private int columnCount = 1;
    /**
     * Placeholder title, overwritten with the localized text in onCreate.
     */
    private String title="History";
    private AdsContentAdapter.OnItemClickListener listener;
    private AdsContentAdapter adapter;
    private List<ListItem> items = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView emptyView;
    private TextView clearButton;


    public HistoryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host is not a click listener, since the adapter created in onCreate
        // needs it.
        if (context instanceof AdsContentAdapter.OnItemClickListener)
            this.listener = (AdsContentAdapter.OnItemClickListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getContext().getResources().getString(R.string.text_history);

        if (getArguments() != null) {
            // A missing "column-count" reads as 0, which the view setup treats as one column.
            columnCount = getArguments().getInt("column-count");
        }
        // Positions are reversed for binding and view type alike: with 5 items, row 0 binds
        // items[4]. Changing one override without the other would pair holders with the wrong item
        // type.
        adapter = new AdsContentAdapter(items, listener, getContext()) {
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, getItemCount() - position - 1);
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(getItemCount() - position - 1);
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        // Only the clear button makes this view visible; a load only hides it, and only when items
        // come back.
        emptyView = view.findViewById(R.id.alert);

        // Set the adapter
        if (view instanceof RelativeLayout) {
            Context context = view.getContext();
            RecyclerView recyclerView = view.findViewById(R.id.list);
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(adapter);
        }

        // Unchecked cast; the host must be MainActivity2.
        final MainActivity2 mainActivity = ((MainActivity2) getActivity());
        mainActivity.setToolbarTitle(title);
        // The clear button is rebuilt with each view and handed to the toolbar as its action view.
        clearButton = new TextView(getContext());
        clearButton.setText(getContext().getResources().getString(R.string.noti_clear_all)+"  ");

        clearButton.setTextColor(Color.parseColor("#FFFFFF"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the persisted history and the shown list together, with no reload needed.
                mainActivity.getHistoryStore().clearAll();
                items.clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);

            }
        });
        mainActivity.setActionView(clearButton, true);
        // onResume loads again right after this; since results replace items, the second load only
        // refreshes.
        new LoadHistoryTask().execute();

        return view;
    }



    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity2) getActivity()).clearActionArea();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops this fragment's reference; the adapter still holds the one passed in onCreate.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause took the clear button out of the toolbar; it goes back on each resume.
        ((MainActivity2) getActivity()).setActionView(clearButton, true);
        new LoadHistoryTask().execute();
    }

    /**
     * Fetches the full history and replaces the items list with it.
     */
    private class LoadHistoryTask extends LoadTask<List<Article>> {

        @Override
        public void onResult(List<Article> data) {
            // Mutates the list in place because the adapter holds this same instance.
            items.clear();
            items.addAll(data);
            progressBar.setVisibility(View.INVISIBLE);
            // When the history is empty the empty-state view keeps its current visibility.
            if(items.size()>0) emptyView.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
            Log.v("load history", "finish");
        }

        @Override
        public List<Article> loadData() {
            // Uses getActivity() directly, so the fragment must be attached when this runs.
            return ((MainActivity2) getActivity()).getHistoryStore().getHistory();
        }
    }


}
