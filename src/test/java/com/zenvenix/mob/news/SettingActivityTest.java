/*
 * Tests SettingActivity with the bookmark and history lists it opens, the BookmarkStore and
 * HistoryStore tables behind them, and how NewApplication.AppSettings and the stored coordinate
 * are saved and read back. article builds an Article from one line of stubs/data/articles.jsonl
 * with its "id" replaced, open starts the settings screen with the Config extra, and rows counts a
 * table's rows to compare what the stores keep with what the database holds. openTopRowOf and
 * clearAll walk a stored list from the settings screen and then empty it.
 */
package com.zenvenix.mob.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvenix.mob.news.database.DatabaseHelper;
import com.zenvenix.mob.news.global.NewApplication;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.storage.BookmarkStore;
import com.zenvenix.mob.news.storage.HistoryStore;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Both are set fresh in setUp; db is used to count rows in the tables the app's stores write.
     */
    private NewApplication app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
        app = (NewApplication) RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    private static Article article(int line, long id) throws Exception {
        // The file is read again on every call; line is a zero-based index, and the given id
        // replaces the line's own id.
        List<String> lines = Files.readAllLines(Paths.get("stubs/data/articles.jsonl"));
        return new Article(new JSONObject(lines.get(line)).put("id", id));
    }

    private static Config config() throws Exception {
        return new Config(new JSONObject(Files.readString(Paths.get("stubs/data/config.json"))));
    }

    private static ActivityController<SettingActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("IntentConfig.Send_app_config", config());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static long rows(DatabaseHelper db, String table) {
        // queryNumEntries counts every row in the table.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    /** Taps a settings row, waits for the two stored rows, checks the title, taps the top row. */
    private static long openTopRowOf(SettingActivity activity, int row, String title) throws Exception {
        // The helper expects exactly two stored rows, so the caller must add two before calling
        // it.
        activity.findViewById(row).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.list) != null
                && ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() == 2);
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_toolbar)).getText().toString());
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailNewActivity.class.getName(), detail.getComponent().getClassName());
        return ((Article) detail.getParcelableExtra("itemNews")).getNewsId();
    }

    /** Taps "clear all" in the toolbar and checks the list is empty and the empty text shows. */
    private static void clearAll(SettingActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.area_action)).getChildAt(0).performClick();
        // After "clear all" the adapter must be empty and the empty-list alert must show.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alert).getVisibility());
    }

    @Test
    public void settingsShowSwitchesListBookmarksNewestFirstAndOpenTheStore() throws Exception {
        app.getBookmarkStore().addBookmark(article(0, 1001));
        app.getBookmarkStore().addBookmark(article(1, 1002));
        ActivityController<SettingActivity> controller = open();
        SettingActivity activity = controller.get();
        // A fresh install shows both switches off.
        assertFalse(((Switch) activity.findViewById(R.id.sw_night_mode_menu)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_view_read_menu)).isChecked());

        assertEquals(1002, openTopRowOf(activity, R.id.bookmark, "Bookmarks"));
        // back from the article: the clear button is in the toolbar again
        controller.pause().resume();
        clearAll(activity);
        assertEquals(0, rows(db, "bookmark"));

        // Back returns from the list to the settings menu, whose rate_app row appears again.
        activity.onBackPressed();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.rate_app) != null);
        activity.findViewById(R.id.rate_app).performClick();
        // The first tap must start an intent for the market URI of this app's package.
        assertEquals("market://details?id=com.zenvenix.mob.news.ukraine",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when no activity can take the intent, so
        // the second tap reaches the toast path.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.rate_app).performClick();
        // The expected toast text starts with a space.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsNewestFirstAndClears() throws Exception {
        app.getHistoryStore().addHistory(article(0, 1001));
        app.getHistoryStore().addHistory(article(1, 1002));
        ActivityController<SettingActivity> controller = open();
        SettingActivity activity = controller.get();
        assertEquals(1002, openTopRowOf(activity, R.id.history, "History"));
        controller.pause().resume();
        clearAll(activity);
        assertEquals(0, rows(db, "history"));
    }

    @Test
    public void nightSwitchAppliesAndClosesAndViewSwitchFlagsTheHomeScreen() throws Exception {
        SettingActivity activity = open().get();
        NewApplication.AppSettings settings = activity.getThemeSettings();
        ((Switch) activity.findViewById(R.id.sw_night_mode_menu)).setChecked(true);
        assertTrue(settings.isNightMode());
        assertTrue(settings.isViewMode());
        assertTrue(settings.isNightModeChanged());
        assertTrue(activity.isFinishing());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.getDelegate().getLocalNightMode());

        activity = open().get();
        // Opening the screen again clears nightModeChanged, and the switch shows the saved state.
        assertFalse(settings.isNightModeChanged());
        Switch night = activity.findViewById(R.id.sw_night_mode_menu);
        assertTrue(night.isChecked());
        night.setChecked(false);
        assertFalse(settings.isNightMode());
        assertTrue(activity.isFinishing());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, activity.getDelegate().getLocalNightMode());

        activity = open().get();
        // settingsChanged is static and must start false; the view switch sets it, and
        // MainActivity reads this flag to rebuild the home screen.
        assertFalse(SettingActivity.settingsChanged);
        ((Switch) activity.findViewById(R.id.sw_view_read_menu)).setChecked(true);
        // Turning the view switch on makes isViewMode false, so the switch shows the inverse of
        // viewMode, as the reopened screen below confirms.
        assertFalse(settings.isViewMode());
        assertFalse(settings.isNightMode());
        assertTrue(SettingActivity.settingsChanged);
        assertTrue(activity.isFinishing());
        activity = open().get();
        assertTrue(((Switch) activity.findViewById(R.id.sw_view_read_menu)).isChecked());
    }

    @Test
    public void bookmarkStoreKeepsTableAndIdsInStep() throws Exception {
        BookmarkStore store = new BookmarkStore(db);
        Article first = article(0, 1001), second = article(1, 1002);
        store.addBookmark(first);
        store.addBookmark(second);
        // Adding the same article twice keeps one row, so three adds give two rows.
        store.addBookmark(second);
        assertEquals(2, rows(db, "bookmark"));
        store.removeBookmark(first);
        assertFalse(store.isBookmarked(first));
        assertTrue(store.isBookmarked(second));
        // A new store over the same database sees only what the table holds, so the removal must
        // have reached the table as well as the store's ids.
        BookmarkStore reloaded = new BookmarkStore(db);
        assertEquals(1, reloaded.getBookmarks().size());
        assertTrue(reloaded.isBookmarked(second));
        // clearAll must empty both the store's own ids and the table.
        store.clearAll();
        assertFalse(store.isBookmarked(second));
        assertEquals(0, store.getBookmarks().size());
        assertEquals(0, rows(db, "bookmark"));
    }

    @Test
    public void historyAddsAnArticleOnceAndKeepsTheNewest50Rows() throws Exception {
        HistoryStore store = new HistoryStore(db);
        store.addHistory(article(0, 1));
        // An article already in history is not added again.
        store.addHistory(article(0, 1));
        assertEquals(1, rows(db, "history"));
        for (long id = 2; id <= 60; id++) {
            store.addHistory(article((int) id % 40, id));
        }
        // Adding does not trim: all 60 rows are still there.
        assertEquals(60, rows(db, "history"));
        // Building a store trims the table to the newest 50 rows, which leaves ids 11 to 60.
        new HistoryStore(db);
        assertEquals(50, rows(db, "history"));
        List<Article> kept = new HistoryStore(db).getHistory();
        // getHistory lists oldest first: index 0 is id 11 and index 49 is id 60.
        assertEquals(11, kept.get(0).getNewsId());
        assertEquals(60, kept.get(49).getNewsId());
    }

    @Test
    public void readerSettingsAndCoordinateWrittenWhenTheAppLeavesHomeAreReadBackOnStart() throws Exception {
        Intent home = new Intent(app, MainActivity.class).putExtra("IntentConfig.Send_app_config", config());
        // MainActivity is paused, as it would be behind the settings screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup().pause();
        ActivityController<SettingActivity> setting = open();
        NewApplication.AppSettings settings = setting.get().getThemeSettings();
        settings.setTextSize(2);
        settings.setViewMode(false);
        setting.get().setCoordinate(new MainActivity2.Coordinate(50.45, 30.52));
        settings.setNightMode(true);
        setting.pause();
        main.resume();
        // Pausing and destroying the settings screen while home is in front stores nothing under
        // "settings".
        setting.stop().destroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertNull(prefs.getString("settings", null));
        // Only when the home screen pauses and stops is the coordinate stored, as "lat,lon" text.
        main.pause().stop();
        assertEquals("50.45,30.52", prefs.getString("coordinate", null));

        // The in-memory values are changed, so the checks below can only pass if onCreate reloads
        // the values stored earlier.
        settings.setTextSize(0);
        settings.setNightMode(false);
        settings.setViewMode(true);
        app.onCreate();
        assertEquals(2, settings.getTextSize());
        assertTrue(settings.isNightMode());
        assertFalse(settings.isViewMode());
    }
}
