/*
 * Reads night mode from the application's reader settings. applyNightMode sets the process default
 * before creation and tells UiModeManager only after a flagged change, while applyDefaultNightMode
 * sets this activity's local mode on each resume.
 */
package com.zenvenix.mob.news.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.zenvenix.mob.news.global.NewApplication;

/**
 * Lighter base activity: it applies night mode the same way as MainActivity2, but it has no ads.
 * Like MainActivity2 it saves the settings and the coordinate on stop once the app has left.
 */
public class ThemeActivity extends AppCompatActivity {

    private NewApplication app;

    public void applyDefaultNightMode() {
        if (getThemeSettings().isNightMode()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public NewApplication getApp() {
        return app;
    }

    public NewApplication.AppSettings getThemeSettings() {
        return getApp().getReaderSettings();
    }

    /**
     * The early returns give the same result as MainActivity2.applyNightModeSetting. The default
     * mode always follows the setting, while UiModeManager is set and the change flag reset only
     * when the flag is set.
     */
    public void applyNightMode() {
        if (getThemeSettings().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            if (!getThemeSettings().isNightModeChanged()) {
                return;
            }
            ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
            getThemeSettings().resetNightModeChanged();
            return;
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        if (getThemeSettings().isNightModeChanged()) {
            ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_NO);
            getThemeSettings().resetNightModeChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (NewApplication) getApplication();
        // Runs before super.onCreate, so the default night mode is in place when AppCompat sets up
        // the activity.
        applyNightMode();
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume mark the application state that MainActivity2.saveIfLeaving checks from
        // onStop.
        NewApplication.markBackground();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewApplication.markForeground();
        applyDefaultNightMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity2.saveIfLeaving(getThemeSettings());
    }
}
