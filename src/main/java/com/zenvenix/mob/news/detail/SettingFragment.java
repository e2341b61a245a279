/*
 * Settings screen with night-mode and view-mode switches, plus entry rows for bookmarks, history,
 * weather and rating the app. onAttach requires the host to implement SettingListener.
 * onCreateView reads the app settings from the MainActivity2 host, sets the switches to the stored
 * values and then binds the listeners. Each switch change writes its setting and reports a numeric
 * code to the host. Each entry row either swaps a new fragment into the settings container or
 * opens the store page.
 */
package com.zenvenix.mob.news.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvenix.mob.news.library.BookmarkFragment;
import com.zenvenix.mob.news.library.HistoryFragment;
import com.zenvenix.mob.news.library.WeatherFragment;
import com.zenvenix.mob.news.global.NewApplication;
import com.zenvenix.mob.news.ui.BaseFragment;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

public class SettingFragment extends BaseFragment {

    Switch nightModeSwitch = null;
    Switch viewModeSwitch = null;
    private NewApplication.AppSettings appSettings = null;

    /**
     * Set in onAttach from the host context; every switch change reports through it.
     */
    SettingListener settingListener;

    public void openBookmarks() {
        BookmarkFragment fragment = new BookmarkFragment();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces whatever fragment fills the settings container. The back-stack entry lets Back
        // return to the previous content. The two methods below follow the same steps.
        transaction.replace(R.id.setting_frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openHistory() {
        HistoryFragment fragment = new HistoryFragment();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.setting_frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openWeather() {
        WeatherFragment fragment = new WeatherFragment();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.setting_frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host Activity must implement SettingListener. Any other context fails here with
            // a rethrown ClassCastException that carries a message.
            settingListener = (SettingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        nightModeSwitch = view.findViewById(R.id.sw_night_mode_menu);
        viewModeSwitch = view.findViewById(R.id.sw_view_read_menu);
        // Requires the host to be a MainActivity2; the cast throws otherwise.
        appSettings = ((MainActivity2) getActivity()).getThemeSettings();
        // The initial states are set before bindListeners attaches the change listeners, so
        // setting them does not write settings or notify the host.
        nightModeSwitch.setChecked(appSettings.isNightMode());
        // The view-mode switch is checked when view mode is off, so it shows the inverse of the
        // stored flag.
        viewModeSwitch.setChecked(!appSettings.isViewMode());
        bindListeners(view);
        return view;
    }

    public void rateApp() {
        // The market scheme asks an installed store app to open this app's own listing, found by
        // its package name.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the market URI, a toast is shown instead of the exception ending
            // the app.
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public void bindListeners(View view) {
        LinearLayout bookmark = view.findViewById(R.id.bookmark);
        LinearLayout history = view.findViewById(R.id.history);
        LinearLayout rate = view.findViewById(R.id.rate_app);
        LinearLayout weather = view.findViewById(R.id.weather);

        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookmarks();
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });

        weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeather();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Codes sent to the host: 1 when night mode turns on, 2 when it turns off.
                if (isChecked) {
                    appSettings.setNightMode(true);

                    settingListener.onSettingChanged(1);
                } else {
                    appSettings.setNightMode(false);

                    settingListener.onSettingChanged(2);
                }
            }
        });

        viewModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same inverse mapping as in onCreateView: checking the switch stores view mode
                // false and sends code 3; unchecking it stores true and sends code 4.
                if (isChecked) {
                    appSettings.setViewMode(false);
                    settingListener.onSettingChanged(3);
                } else {
                    appSettings.setViewMode(true);
                    settingListener.onSettingChanged(4);
                }

            }
        });
    }



    public interface SettingListener {
        /**
         * The switch listeners in this fragment send codes 1 to 4.
         */
        void onSettingChanged(int type);
    }
}
