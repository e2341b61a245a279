/*
 * Hosts the home screen's tab bar and view pager, with one page for each tab in the app config
 * passed in the fragment arguments. onCreateView reads the config and resets the per-view state,
 * then setupViews creates the pager adapter and adds every tab. A page-change listener loads each
 * later NewsFragment page the first time that page, or the page before it, is selected. The first
 * two pages use fragments held for the life of this HomeFragment. Later pages are tracked in
 * tabFragments and loadedTabs, which both the tab setup and the lazy loader use.
 */
package com.zenvenix.mob.news.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenvenix.mob.news.MainActivity;
import com.zenvenix.mob.news.SettingActivity;
import com.zenvenix.mob.news.list.AltNewsFragment;
import com.zenvenix.mob.news.list.BaseNewsFragment;
import com.zenvenix.mob.news.list.NewsFragment;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.ui.BaseFragment;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.view.FragmentTabsAdapter;

import java.util.HashMap;
import java.util.HashSet;

public class HomeFragment extends BaseFragment {

    public TabLayout tabLayout;
    private ImageView menuButton;
    public ViewPager viewPager;

    private HomePagerAdapter pagerAdapter = null;

    private Config appConfig;
    private MainActivity mainActivity;
    /**
     * These two fragments are created once per HomeFragment and reused as pages 0 and 1 each time
     * the view is rebuilt.
     */
    private BaseNewsFragment feedFragment = new BaseNewsFragment();
    private AltNewsFragment configFragment = new AltNewsFragment();
    /**
     * Holds the NewsFragment for each tab index from 2 upward; loadTab looks up pages here.
     */
    private HashMap<Integer, NewsFragment> tabFragments = new HashMap<>();
    /**
     * Indexes whose content has been loaded, or that are marked so that lazy loading skips them.
     */
    private HashSet<Integer> loadedTabs = new HashSet<>();

    private void initTabs() {
        // the first two tabs are loaded up front, the others on first selection
        loadedTabs.add(0);
        loadedTabs.add(1);
        for (int i = 0; i < appConfig.getTabs().size(); i++) {
            addTab(i);
        }
        pagerAdapter.notifyDataSetChanged();
    }


    private void addTab(final int index) {
        Bundle args = new Bundle();
        // Every page receives its own tab, the full tab list and the current view mode.
        args.putParcelable("tab", appConfig.getTabs().get(index));
        args.putParcelableArrayList("tabs", appConfig.getTabs());
        args.putBoolean("viewMode", mainActivity.getThemeSettings().isViewMode());

        Fragment fragment;
        switch (index) {
            case 0:
                fragment = feedFragment;
                break;
            case 1:
                // Only the second tab also receives the whole config.
                args.putParcelable("conf", appConfig);
                fragment = configFragment;
                break;
            default:
                // Reusing a cached fragment keeps one instance per index if addTab runs again for
                // the same index.
                if (tabFragments.containsKey(index))
                    fragment = tabFragments.get(index);
                else {
                    fragment = new NewsFragment();
                    tabFragments.put(index, (NewsFragment) fragment);
                }
        }
        fragment.setArguments(args);
        if (fragment != null)
            pagerAdapter.addFragment(fragment, appConfig.getTabs().get(index).getName(), args);
    }

    /**
     * Expects tabLayout, menuButton, viewPager and appConfig to be set already, as onCreateView does before
     * calling it.
     */
    public void setupViews() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SettingActivity.class);
                i.putExtra("IntentConfig.Send_app_config", appConfig);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_int_right, R.anim.slide_out_left);
            }
        });
        pagerAdapter = new HomePagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the tab count, no page is detached for being off screen, so
        // pages created here stay alive.
        viewPager.setOffscreenPageLimit(appConfig.getTabs().size());
        initTabs();
        // Posted so that it runs later on the UI thread, after initTabs has filled the adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Stores the reselected position in a static field of MainActivity.
                MainActivity.reselectedTabPosition = tab.getPosition();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Loads the selected page and the one after it. The loop's first pass repeats
                    // loadTab(position), which returns at once the second time. Example: selecting
                    // page 2 loads pages 2 and 3. Any exception is printed and swallowed, so one
                    // bad page does not stop swiping.
                    loadTab(position);
                    for (int i = position; i < position + 2; i++) {
                        loadTab(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // loads a tab's content only the first time it is reached
    public void loadTab(int position) {
        // Indexes 0 and 1 are already marked by initTabs, so they return here. An index one past
        // the last tab is marked too and then finds no fragment.
        if (loadedTabs.contains(position))
            return;
        loadedTabs.add(position);
        NewsFragment newsFragment = tabFragments.get(position);
        if (newsFragment != null) {
            // The adapter is set up before refresh is called, and each runs only on the first
            // visit.
            newsFragment.setupAdapter();
            newsFragment.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The config must come from the arguments, because setupViews reads its tab list.
            appConfig = bundle.getParcelable("IntentConfig.Send_app_config");
        }
        mainActivity = (MainActivity) getActivity();
        tabLayout = view.findViewById(R.id.tabs);
        menuButton = view.findViewById(R.id.button_menu_in_tablayout);
        viewPager = view.findViewById(R.id.pager);
        // Clears tab fragments and loaded marks from any earlier view so tabs are rebuilt.
        tabFragments = new HashMap<>();
        loadedTabs = new HashSet<>();
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView timers are paused with the fragment and resumed again in onResume.
        pauseWebViewTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebViewTimers();
    }

    class HomePagerAdapter extends FragmentTabsAdapter {

        public HomePagerAdapter(Context c, FragmentManager fm) {
            super(c, fm);
        }

    }
}
