/*
 * Robolectric tests that drive the home screen of MainActivity and the category screen
 * DetailCategoryActivity with the config read from stubs/data/config.json, checking the tab
 * titles, which adapter each tab's list gets, the row types across paging and refresh, and the
 * clicks into the article and settings screens. The helpers chain: start puts a Config in the
 * intent and runs the activity through setup, home finds the HomeFragment, list reaches a tab's
 * RecyclerView through the pager adapter, and loaded waits for rows and then calls settle. Every
 * test begins and ends with AppConfig's public statics reset, because parsing the config writes
 * them.
 */
package com.zenvenix.mob.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvenix.mob.news.adapter.AdsContentAdapter;
import com.zenvenix.mob.news.adapter.FeedAdapter;
import com.zenvenix.mob.news.adapter.GridContentAdapter;
import com.zenvenix.mob.news.database.DatabaseHelper;
import com.zenvenix.mob.news.detail.HomeFragment;
import com.zenvenix.mob.news.list.BaseNewsFragment;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.storage.HistoryStore;
import com.zenvenix.mob.news.ukraine.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The row view types of tab 0's first page, joined the way rowTypes joins them, twelve values
     * in all. Two tests compare against it, and the paging test appends the later page's types to
     * it.
     */
    private static final String FIRST_PAGE_ROWS = "-2 3 3 -1 3 -2 3 3 3 -1 -2 3";

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
        resetAppConfig();
    }

    // Config parsing writes AppConfig's statics, which outlive a test: start and leave with defaults.
    @After
    public void resetAppConfig() throws Exception {
        // Each public field is set with a null receiver, which reaches the static field; int
        // fields get 0 and every other field gets null.
        for (Field f : AppConfig.class.getFields()) f.set(null, f.getType() == int.class ? 0 : null);
        // adsPosArr alone ends as an empty string rather than the null the loop gave it.
        AppConfig.adsPosArr = "";
    }

    private static JSONObject stubConfig() throws Exception {
        // The path is relative, so it resolves against the working directory and the stubs folder
        // must sit there.
        return new JSONObject(Files.readString(Path.of("stubs/data/config.json")));
    }

    private static ActivityController<MainActivity> start(JSONObject config) throws Exception {
        // The Config goes under the "IntentConfig.Send_app_config" extra, the key the other tests
        // also use to hand the config to activities; setup() takes the activity through create,
        // start and resume.
        Intent intent = new Intent().putExtra("IntentConfig.Send_app_config", new Config(config));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static HomeFragment home(MainActivity activity) {
        // The cast assumes frame_container holds a HomeFragment; any other fragment there throws
        // ClassCastException.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static RecyclerView list(HomeFragment home, int tab) {
        // The tab's fragment must already have its view, since getView() returns null before that
        // and the findViewById call would then throw.
        return ((FragmentPagerAdapter) home.viewPager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
    }

    private static AdsContentAdapter loaded(RecyclerView list) throws Exception {
        // Waits until the list has an adapter with at least one row, then settles so that later
        // loads finish before the rows are read.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        settle();
        return (AdsContentAdapter) list.getAdapter();
    }

    /** Lets every queued page load finish and the lists lay out again. */
    private static void settle() throws Exception {
        // Three rounds, because main-thread work run in one round can queue more background work,
        // which the next round then waits for.
        for (int i = 0; i < 3; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs one task at a time in submission order, so this countDown runs
            // only after every task queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            // The 30-second cap makes a stuck load fail the test instead of hanging it.
            assertTrue(drained.await(30, TimeUnit.SECONDS));
            // Advances the paused main looper by 500 ms and runs what falls due, so posted results
            // reach the adapters and the lists lay out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static String rowTypes(AdsContentAdapter adapter) {
        StringBuilder types = new StringBuilder();
        // Space-separated view types in adapter order, for example "-2 3 3" for three rows; an
        // empty adapter gives the empty string.
        for (int i = 0; i < adapter.getItemCount(); i++) types.append(i > 0 ? " " : "").append(adapter.getItemViewType(i));
        return types.toString();
    }

    @Test
    public void homeScreenShowsTheConfigTabsAndOpensArticlesAndSettings() throws Exception {
        MainActivity activity = start(stubConfig()).get();
        HomeFragment home = home(activity);
        // The tabs are filled from the config after the fragment starts, so the test waits for all
        // five before reading their titles.
        TestSupport.waitUntil(() -> home.tabLayout.getTabCount() == 5);
        String[] names = {"Top news", "Politics", "Economy", "Sport", "Technology"};
        for (int i = 0; i < 5; i++) assertEquals(names[i], home.tabLayout.getTabAt(i).getText().toString());

        AdsContentAdapter feed = loaded(list(home, 0));
        assertTrue(feed instanceof FeedAdapter);
        assertEquals(FIRST_PAGE_ROWS, rowTypes(feed));
        assertTrue(loaded(list(home, 1)) instanceof GridContentAdapter);
        // Tab 2 has no adapter yet; it loads once its neighbour, tab 1, is selected, and its first
        // article then carries category 3, while tab 3 stays unloaded.
        assertNull(list(home, 2).getAdapter());
        home.tabLayout.getTabAt(1).select();
        assertEquals(3, ((Article) loaded(list(home, 2)).items.get(0)).getCategoryId());
        assertNull(list(home, 3).getAdapter());

        // Tapping the first row of tab 0 must start DetailNewActivity with that row's article
        // under "itemNews", matched here by title.
        list(home, 0).getChildAt(0).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailNewActivity.class.getName(), article.getComponent().getClassName());
        Article opened = article.getParcelableExtra("itemNews");
        assertEquals(((Article) feed.items.get(0)).getTitle(), opened.getTitle());
        activity.findViewById(R.id.button_menu_in_tablayout).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back closes an open drawer first, and only then leaves
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // A plain view with start gravity becomes the drawer child, so the layout has a drawer
        // that can open.
        drawerLayout.addView(new View(activity), new DrawerLayout.LayoutParams(100, -1, Gravity.START));
        // false opens it without animation, so a single idle leaves it open.
        drawerLayout.openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // Closing is animated; advancing the clock, driving computeScroll and idling again finish
        // the close before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        // The first back press only closes the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeScreenAddedAgainLoadsItsLaterTabsAgain() throws Exception {
        MainActivity activity = start(stubConfig()).get();
        HomeFragment home = home(activity);
        TestSupport.waitUntil(() -> home.tabLayout.getTabCount() == 5);
        home.tabLayout.getTabAt(1).select();
        loaded(list(home, 2));
        // The fragment is removed while tab 0 is selected and then added again by
        // showHomeFragment, after which tab 2 must load category 3 articles once more.
        home.tabLayout.getTabAt(0).select();
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        activity.showHomeFragment(false);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitUntil(() -> home.tabLayout.getTabCount() == 5);
        home.tabLayout.getTabAt(1).select();
        assertEquals(3, ((Article) loaded(list(home, 2)).items.get(0)).getCategoryId());
    }

    @Test
    public void viewModeChangeInSettingsRebuildsTheHomeScreen() throws Exception {
        ActivityController<MainActivity> controller = start(stubConfig());
        HomeFragment before = home(controller.get());
        controller.get().findViewById(R.id.button_menu_in_tablayout).performClick();
        Intent toSettings = shadowOf(controller.get()).getNextStartedActivity();
        // MainActivity is paused and stopped as it would be behind the settings screen, so
        // restarting it afterwards is what rebuilds the home screen.
        controller.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.sw_view_read_menu).performClick();
        assertTrue(settings.isFinishing());
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        HomeFragment after = home(controller.get());
        // A new HomeFragment instance must replace the old one, and comparing exact classes rules
        // out the FeedAdapter and GridContentAdapter types that tabs 0 and 1 showed before.
        assertTrue(after != before);
        assertEquals(AdsContentAdapter.class, loaded(list(after, 0)).getClass());
        assertEquals(AdsContentAdapter.class, loaded(list(after, 1)).getClass());
    }

    @Test
    public void listsPageOnAtTensPlaceAdsAcrossPagesAndRefreshFromZero() throws Exception {
        HomeFragment home = home(start(stubConfig()).get());
        RecyclerView list = list(home, 0);
        AdsContentAdapter feed = loaded(list);
        assertEquals(FIRST_PAGE_ROWS, rowTypes(feed));
        // Row 3 has type -1 in FIRST_PAGE_ROWS; its adsmob_layout container is expected to hold no
        // child views.
        list.scrollToPosition(3);
        settle();
        View adRow = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(0, ((ViewGroup) adRow.findViewById(R.id.adsmob_layout)).getChildCount());

        // the end loads position 10 (six articles, an ad after the 15th); the next end asks 20, which is empty
        for (int end = 0; end < 2; end++) {
            list.scrollToPosition(feed.getItemCount() - 1);
            settle();
        }
        // The 12 first-page rows plus the 7 rows of the second page give 19 rows; the second
        // scroll to the end adds none.
        assertEquals(FIRST_PAGE_ROWS + " 3 3 3 -2 3 -1 3", rowTypes(feed));

        list.scrollToPosition(0);
        settle();
        ((BaseNewsFragment) ((FragmentPagerAdapter) home.viewPager.getAdapter()).getItem(0)).loadNews(true);
        TestSupport.waitUntil(() -> feed.getItemCount() == 12);
        settle();
        assertEquals(FIRST_PAGE_ROWS, rowTypes(feed));
    }

    @Test
    public void configWithoutAdKeysStillShowsEveryList() throws Exception {
        JSONObject config = stubConfig();
        // Every ad key is removed from the config, and the lists must still fill.
        for (String key : new String[]{"ads-FS", "ads-HP", "ads-DP", "ads-RW", "ads-nv", "ads-itr", "smart-banner"}) {
            config.remove(key);
        }
        HomeFragment home = home(start(config).get());
        TestSupport.waitUntil(() -> home.tabLayout.getTabCount() == 5);
        // Selecting tabs 1 and 3 gets their neighbours 2 and 4 loaded too, so all five lists have
        // adapters for the loop below.
        home.tabLayout.getTabAt(1).select();
        home.tabLayout.getTabAt(3).select();
        for (int tab = 0; tab < 5; tab++) assertTrue(loaded(list(home, tab)).getItemCount() > 1);
    }

    @Test
    public void categoryScreenShowsItsListOnceRetriesWhenOfflineAndOpensArticles() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the first load fails and the retry alert must become visible; the
        // original network info is kept to restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Index 3 of the config's tabs is the Sport tab, which the toolbar title must then show.
        Intent intent = new Intent().putExtra("tab", new Config(stubConfig()).getTabs().get(3));
        DetailCategoryActivity activity = Robolectric.buildActivity(DetailCategoryActivity.class, intent).setup().get();
        assertEquals("Sport", ((TextView) activity.findViewById(R.id.title_toolbar)).getText().toString());
        View alert = activity.findViewById(R.id.alert_content);
        TestSupport.waitUntil(() -> alert.getVisibility() == View.VISIBLE);

        // The network is put back before tapping the alert, so the retry succeeds and the alert is
        // hidden again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        alert.performClick();
        RecyclerView list = activity.findViewById(R.id.list);
        // five articles and the ad after the third, shown once: the end of the list asks position 10
        assertEquals("1 1 1 -1 1 1", rowTypes(loaded(list)));
        assertEquals(View.INVISIBLE, alert.getVisibility());

        list.getChildAt(0).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailNewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("Sport", article.getStringExtra("nameTab"));
        // The article's screen gets the tab name under "nameTab" and an article of category 4.
        assertEquals(4, ((Article) article.getParcelableExtra("itemNews")).getCategoryId());
    }

    @Test
    public void categoryWithOneArticleWithoutTextListsAndOpensIt() throws Exception {
        JSONObject config = stubConfig();
        // Appending a sixth tab with catId 6 makes it index 5 of getTabs().
        config.getJSONArray("tabs").put(new JSONObject().put("name", "Culture").put("catId", 6));
        Intent intent = new Intent().putExtra("tab", new Config(config).getTabs().get(5));
        DetailCategoryActivity activity = Robolectric.buildActivity(DetailCategoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals("1", rowTypes(loaded(list)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.alert_content).getVisibility());

        // the article goes to its screen through a parcel, shows the fallback text and joins the history
        list.getChildAt(0).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        // Writing the extras into a Parcel and reading them back rebuilds the Article through its
        // Parcelable code, as a real activity start would, instead of passing the same object
        // along.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(article.getExtras());
        parcel.setDataPosition(0);
        // The Article's class loader is needed so the bundle can rebuild the Article from the
        // parcel.
        article.replaceExtras(parcel.readBundle(Article.class.getClassLoader()));
        DetailNewActivity detail = Robolectric.buildActivity(DetailNewActivity.class, article).setup().get();
        // The detail screen must show the fallback text, since this article has no text of its
        // own.
        assertEquals("Have problem with content", ((TextView) detail.findViewById(R.id.text_view)).getText().toString());
        List<Article> history = new HistoryStore(new DatabaseHelper(detail)).getHistory();
        // The newest history entry is the last one in the list, and it must be this article, id
        // 1101.
        assertEquals(1101, history.get(history.size() - 1).getNewsId());
    }
}
