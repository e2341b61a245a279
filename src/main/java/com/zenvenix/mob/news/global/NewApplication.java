/*
 * Application object that builds the app-wide storage objects and reader settings when the process
 * starts. onCreate fills the static preferences field first, because AppSettings.load and save
 * read it. It then builds the bookmark and history stores on one DatabaseHelper and loads the
 * saved settings. A static flag, set by markForeground and markBackground, lets callers record and
 * query a foreground state.
 */
package com.zenvenix.mob.news.global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.zenvenix.mob.news.database.DatabaseHelper;
import com.zenvenix.mob.news.storage.BookmarkStore;
import com.zenvenix.mob.news.storage.HistoryStore;

import org.json.JSONException;
import org.json.JSONObject;

public class NewApplication extends Application {
    private DatabaseHelper databaseHelper;
    private BookmarkStore bookmarkStore;
    private HistoryStore historyStore;
    private AppSettings readerSettings = new AppSettings();
    private static SharedPreferences preferences;
    private static boolean inForeground = false;

    public static void markBackground() {
        inForeground = false;
    }

    public static void markForeground() {
        inForeground = true;
    }

    public static boolean isForeground() {
        return inForeground;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes from secondary dex files can
        // load on older platforms.
        MultiDex.install(this);
    }

    public BookmarkStore getBookmarkStore() {
        return bookmarkStore;
    }

    public HistoryStore getHistoryStore() {
        return historyStore;
    }

    public AppSettings getReaderSettings() {
        return readerSettings;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        // A failure stops the remaining steps: if BookmarkStore throws, historyStore stays null
        // and the settings keep their defaults.
        try {
            bookmarkStore = new BookmarkStore(this.databaseHelper);
            historyStore = new HistoryStore(this.databaseHelper);
            readerSettings.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reader preferences kept in memory. Only brightness, textSize, nightMode and viewMode are
     * persisted, as one JSON string under the "settings" key; nightModeChanged and firstLaunch
     * last only as long as this object.
     */
    public static class AppSettings {
        private int brightness = 100;
        private int textSize = 1;
        private boolean nightMode = false;
        private boolean viewMode = true;
        private boolean nightModeChanged = false;
        private boolean firstLaunch = true;

        public void clearFirstLaunch() {
            this.firstLaunch = false;
        }

        public int getTextSize() {
            return textSize;
        }

        public boolean isNightMode() {
            return this.nightMode;
        }

        public boolean isViewMode() {
            return this.viewMode;
        }

        public boolean isNightModeChanged() {
            return nightModeChanged;
        }

        public void resetNightModeChanged() {
            nightModeChanged = false;
        }

        public boolean isFirstLaunch() {
            return firstLaunch;
        }

        public void load() throws JSONException {
            // Needs onCreate to have set preferences first; with no saved string, every field
            // keeps its default.
            String settings = preferences.getString("settings", null);
            if (settings != null) {
                JSONObject jsonObject = new JSONObject(settings);
                // A missing or JSON-null key keeps the default, so a saved string lacking a key
                // still loads; a malformed string or a value that cannot be read as the type
                // throws JSONException.
                if (!jsonObject.isNull("brightness"))
                    brightness = jsonObject.getInt("brightness");
                if (!jsonObject.isNull("textSize"))
                    textSize = jsonObject.getInt("textSize");
                if (!jsonObject.isNull("nightMode"))
                    nightMode = jsonObject.getBoolean("nightMode");
                if (!jsonObject.isNull("viewMode"))
                    viewMode = jsonObject.getBoolean("viewMode");
            }
        }

        public void setNightMode(boolean nightMode) {
            // Raises nightModeChanged only on a real change, e.g. false to true, so setting the
            // same value again leaves the flag as it was; callers clear it with
            // resetNightModeChanged.
            if (this.nightMode != nightMode)
                nightModeChanged = true;
            this.nightMode = nightMode;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setViewMode(boolean viewMode) {
            this.viewMode = viewMode;
        }

        public void save() throws JSONException {
            JSONObject settings = new JSONObject();
            settings.put("brightness", brightness);
            settings.put("textSize", textSize);
            settings.put("nightMode", nightMode);
            settings.put("viewMode", viewMode);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("settings", settings.toString());
            // apply writes to disk asynchronously, but the in-memory preferences see the new
            // string at once.
            editor.apply();
        }
    }
}
