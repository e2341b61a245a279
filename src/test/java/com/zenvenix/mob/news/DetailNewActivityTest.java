/*
 * Robolectric tests for the article screen, DetailNewActivity. setUp loads the config once per
 * test and clears static state, open builds the launch intent, and small helpers find views by id,
 * by layout position, or by type and text. The tests read the screen, drive clicks and Back, and
 * use reflection on static fields to set and read the screen's ad counters. State such as the
 * promo count, history, bookmarks and rate-prompt preferences carries across the openings within
 * one test.
 */
package com.zenvenix.mob.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvenix.mob.news.database.DatabaseHelper;
import com.zenvenix.mob.news.detail.DetailFragment;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model.loader.NewsFetcher;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.rate.RateDialog;
import com.zenvenix.mob.news.rate.RateDialogBuilder;
import com.zenvenix.mob.news.storage.BookmarkStore;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.view.TypefaceCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailNewActivityTest {
    private Config config;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
        // A single Config serves every open() in a test; it is fetched and parsed before any
        // activity starts.
        config = new Config(new JSONObject(new NewsFetcher().fetchText("http://config.zenvenix.com/news/ukraine/config.json")));
        // static state left by earlier tests
        Field shared = DetailFragment.class.getDeclaredField("recommendations");
        // setAccessible lets the reflective read work whatever the field's access; get(null) below
        // works only because the field is static.
        shared.setAccessible(true);
        ((List<?>) shared.get(null)).clear();
        // Zero gives each test a fresh start for the promo count, which the promo test relies on.
        AppConfig.promoViewCount = 0;
    }

    /** Opens the article as MainActivity.onItemClick does. */
    private DetailNewActivity open(Article article) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNewActivity.class);
        intent.putExtra("IntentConfig.Send_app_config", config);
        intent.putExtra("itemNews", article);
        intent.putExtra("isShowInterstitialAds", config.getShowInterstitialAds());
        intent.putExtra("recommendHost", config.getRecommendUrlFormat());
        // setup() runs the activity through create, start and resume, so the returned screen is
        // already laid out and visible.
        return Robolectric.buildActivity(DetailNewActivity.class, intent).setup().get();
    }

    private Article article(long id) throws Exception {
        return (Article) new NewsFetcher().fetchArticle(config, String.valueOf(id));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** After title, source row and description. */
    private static ViewGroup blocks(DetailNewActivity activity) {
        // Index 3 depends on the layout order; a view added before the blocks container would
        // shift it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.title_detail).getParent()).getChildAt(3);
    }

    private static ViewGroup recommendations(DetailNewActivity activity) throws Exception {
        ViewGroup row = activity.findViewById(R.id.recommend_container);
        // Recommendations arrive after the screen is set up, so the row is read only once it has
        // children.
        TestSupport.waitUntil(() -> row.getChildCount() > 0);
        return row;
    }

    private static int bookmarkIcon(DetailNewActivity activity) {
        ImageView icon = activity.findViewById(R.id.image_bookmark);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, which is what
        // the asserts compare.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedArticleShowsWithItsRecommendationsAndActions() throws Exception {
        Article article = article(1001);
        DetailNewActivity activity = open(article);
        ViewGroup row = recommendations(activity);

        View screen = activity.getWindow().getDecorView();
        assertEquals(article.getTitle(), text(screen, R.id.title_detail));
        assertEquals(article.getSource(), text(screen, R.id.source));
        assertEquals(article.getTimeLabel(), text(screen, R.id.time_up));
        assertEquals(article.getDestination(), text(screen, R.id.description));
        ViewGroup blocks = blocks(activity);
        // Article 1001 yields six block views; block 3 is a container whose first child is the
        // video WebView.
        assertEquals(6, blocks.getChildCount());
        View video = ((ViewGroup) blocks.getChildAt(3)).getChildAt(0);
        assertEquals("http://news.zenvenix.com/video/1001.mp4", shadowOf((android.webkit.WebView) video).getLastLoadedUrl());
        assertTrue(activity.getHistoryStore().getHistory().stream().anyMatch(a -> a.getNewsId() == 1001));

        activity.findViewById(R.id.bt_share_os).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call below sees the
        // browser intent, not the share one.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(article.getTitle(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(article.getLink(), sent.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.read_on_browser).performClick();
        assertEquals(article.getLink(), shadowOf(activity).getNextStartedActivity().getDataString());

        String next = text(row.getChildAt(0), R.id.title_item);
        // The tapped recommendation loads in the same activity: the title on the same decor view
        // changes, and a single Back still finishes.
        row.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, text(screen, R.id.title_detail));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blocksFollowTypeAndStyleAtTheChosenTextSize() throws Exception {
        // Article 40 is fetched as raw JSON so its block list can be edited before it is shown.
        JSONObject json = new JSONObject(new NewsFetcher().fetchText(String.format(config.getBaseUrlFormat(), 40)));
        // put at index 5 replaces that block with an italic one; because the hidden ad slot is
        // block 5, the replaced block shows up as block 6.
        json.getJSONArray("ctn").put(5, new JSONObject("{\"type\":\"CONTENT\",\"content\":\"Aside.\",\"style\":\"I\"}"));
        DetailNewActivity activity = open(new Article(json));
        ViewGroup blocks = blocks(activity);
        // IMG, IMG-DES, P, BOL, P + in-stream ad slot (hidden), I, BQ, P
        String[] fonts = {null, "Italic", "Regular", "Bold", "Regular", null, "Italic", "Italic", "Regular"};
        // Null entries mark blocks without a text view (the image and the ad slot), which the
        // style loop skips.
        assertEquals(fonts.length, blocks.getChildCount());
        assertNotNull(blocks.getChildAt(0).findViewById(R.id.image_view));
        assertEquals(View.GONE, blocks.getChildAt(5).getVisibility());
        // The quote block is recognised by its left padding.
        assertTrue(blocks.getChildAt(7).getPaddingLeft() > 0);

        // the settings icon opens the text-size sheet; each size re-shows the article at its scale
        ((ViewGroup) activity.findViewById(R.id.area_action)).getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // scaledDensity turns sp into pixels, so each expected size is base sp × scale × this
        // value.
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        int[] buttons = {R.id.text_size_small, R.id.text_size_normal, R.id.text_size_large};
        float[] scales = {0.8f, 1f, 1.6f};
        // Buttons and scales are paired by index: small 0.8, normal 1, large 1.6.
        for (int s = 0; s < 3; s++) {
            sheet.findViewById(buttons[s]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sheet.findViewById(buttons[s]).isSelected());
            TextView title = activity.findViewById(R.id.title_detail);
            // The title's base size is 22 sp; on large that is 22 × 1.6 = 35.2 sp.
            assertEquals(22 * sp * scales[s], title.getTextSize(), 0.01);
            assertSame(TypefaceCache.cache.get("Roboto-Medium.ttf"), title.getTypeface());
            // The blocks are looked up again after each size change because the article is shown
            // anew.
            blocks = blocks(activity);
            for (int i = 0; i < fonts.length; i++) {
                if (fonts[i] == null) continue;
                TextView block = blocks.getChildAt(i).findViewById(R.id.text_view);
                assertSame(TypefaceCache.cache.get("Roboto-" + fonts[i] + ".ttf"), block.getTypeface());
                // Block 1, the image description, uses 14 sp and the rest use 17; on small, a body
                // block is 17 × 0.8 = 13.6 sp.
                assertEquals((i == 1 ? 14 : 17) * sp * scales[s], block.getTextSize(), 0.01);
            }
        }
        // Night mode is switched from the same sheet, and the switch also closes it.
        sheet.findViewById(R.id.sw_night_mode).performClick();
        assertTrue(activity.getThemeSettings().isNightMode());
        assertFalse(sheet.isShowing());

        // a block the renderer can't read leaves the fallback text
        json.put("id", 4000).put("ctn", new org.json.JSONArray("[{\"type\":\"CONTENT\",\"content\":\"no style\"}]"));
        blocks = blocks(open(new Article(json)));
        assertEquals(1, blocks.getChildCount());
        assertEquals("Have problem with content", text(blocks.getChildAt(0), R.id.text_view));
    }

    @Test
    public void bookmarkTogglesAndIsKeptInTheBookmarkStore() throws Exception {
        Article article = article(42);
        DetailNewActivity activity = open(article);
        assertEquals(R.drawable.ic_bookmark_small_unselect, bookmarkIcon(activity));
        activity.findViewById(R.id.bt_bookmark).performClick();
        assertEquals(R.drawable.ic_bookmark_small_select, bookmarkIcon(activity));
        // A fresh store over a new DatabaseHelper shows that the bookmark reached the database,
        // not just the icon.
        assertTrue(new BookmarkStore(new DatabaseHelper(activity)).isBookmarked(article));

        // Reopening reads the saved state: the icon starts selected, and a second click removes
        // the bookmark.
        activity = open(article);
        assertEquals(R.drawable.ic_bookmark_small_select, bookmarkIcon(activity));
        activity.findViewById(R.id.bt_bookmark).performClick();
        assertEquals(R.drawable.ic_bookmark_small_unselect, bookmarkIcon(activity));
        assertFalse(new BookmarkStore(new DatabaseHelper(activity)).isBookmarked(article));
    }

    @Test
    public void recommendationsLeaveOutTheArticleAndShowThePromoAtMostTenTimes() throws Exception {
        Article article = article(1001);
        DetailNewActivity activity = open(article);
        ViewGroup row = recommendations(activity);
        // 12 from the server with the ad row at 5; the open article is left out
        assertEquals(10, row.getChildCount());
        assertEquals("Weather Ukraine", text(row.getChildAt(4), R.id.title_item));
        for (int i = 0; i < 10; i++) {
            assertNotEquals(article.getTitle(), text(row.getChildAt(i), R.id.title_item));
        }

        // in a new process the count is read back per promo package; the tenth showing is the last
        String promoPackage = "com.zenvenix.mob.weather.ukraine";
        // The key is the promo's package name, and commit() writes at once, so the value is in
        // place before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(promoPackage, 9).commit();
        AppConfig.promoViewCount = 0;
        // The pass with shown=1 is the tenth showing: 10 rows, with the promo at index 3. The pass
        // with shown=0 is past the limit: 9 rows and no promo.
        for (int shown = 1; shown >= 0; shown--) {
            row.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The row is looked up again because opening another article refills it.
            row = activity.findViewById(R.id.recommend_container);
            assertEquals(9 + shown, row.getChildCount());
            assertEquals(shown == 1, "Weather Ukraine".equals(text(row.getChildAt(3), R.id.title_item)));
        }
        // The saved count ends at 10, one above the 9 written before.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(activity).getInt(promoPackage, 0));
    }

    @Test
    public void eachOpeningCountsOnceTowardsTheFullScreenAdWhoseFailedLoadIsDropped() throws Exception {
        Field viewed = DetailNewActivity.class.getDeclaredField("viewedCount");
        Field interval = DetailNewActivity.class.getDeclaredField("adInterval");
        Field interstitial = MainActivity2.class.getDeclaredField("interstitialAd");
        // get(null) and set(null, ...) below work because these fields are static.
        for (Field f : new Field[]{viewed, interval, interstitial}) f.setAccessible(true);
        AppConfig.adsDelay = 5;
        viewed.set(null, 0);
        // With count 0 and interval 3, one opening only raises the count to 1, so no full-screen
        // ad is due yet.
        interval.set(null, 3);
        open(article(6));
        assertEquals(1, viewed.get(null));
        // the stand-in's load fails, so the next screen loads a new one
        assertNull(interstitial.get(null));

        // at the interval the count restarts, also with a full-screen setting that can't be parsed
        AppConfig.adsFullScreen = "none";
        // Count 2 with interval 3: this opening makes it 3, which reaches the interval, so the
        // count drops to 0 and the interval becomes adsDelay, 5.
        viewed.set(null, 2);
        open(article(6));
        assertEquals(0, viewed.get(null));
        assertEquals(5, interval.get(null));
    }

    /** Builds prompts (one session each) until one is due, shows it and returns its view tree. */
    private static View due(DetailNewActivity activity) {
        // Each RateDialog built counts a session, so building until shouldShow is true walks the
        // counter up to the prompt's session; at most ten are built.
        RateDialog prompt = RateDialogBuilder.create(activity);
        for (int i = 0; i < 9 && !prompt.shouldShow(); i++) {
            prompt = RateDialogBuilder.create(activity);
        }
        // show() clears the counter, so the next call to due() has to build a fresh run of
        // prompts.
        prompt.show();
        return prompt.getWindow().getDecorView();
    }

    private static View find(View v, Class<?> type, String text) {
        // Depth-first: returns the first view of the given type whose text matches. A non-null
        // text needs a TextView type, because the view is cast to read its text.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        View found = null;
        // The loop stops as soon as a child subtree yields a match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type, text);
        }
        return found;
    }

    @Test
    public void backOffersTheRatePromptOnceAppRateSessionsArePassed() throws Exception {
        Article article = article(6);
        // sessions 1 and 2 (app-rate is 3): Back closes
        open(article);
        DetailNewActivity second = open(article);
        second.onBackPressed();
        assertTrue(second.isFinishing());
        DetailNewActivity third = open(article);
        // Three openings of article 6 leave a single history entry.
        assertEquals(1, third.getHistoryStore().getHistory().stream().filter(a -> a.getNewsId() == 6).count());
        third.onBackPressed();
        // In the third session, Back shows the prompt and the activity stays open.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(third.isFinishing());
        // put away with Back, it waits for the next sessions
        prompt.onBackPressed();
        // The prompt's show() cleared the count, so this Back finishes the activity.
        third.onBackPressed();
        assertTrue(third.isFinishing());

        View root = due(third);
        ((RatingBar) find(root, RatingBar.class, null)).setRating(3);
        // A rating of 3 is below the threshold, so the feedback form with its Submit button
        // replaces the rating area.
        assertTrue(find(root, Button.class, "Submit").isShown());
        root = due(third);
        // Not Now clears the count and dismisses the dialog, which detaches the decor view.
        find(root, Button.class, "Not Now").performClick();
        assertFalse(root.isAttachedToWindow());

        ((RatingBar) find(due(third), RatingBar.class, null)).setRating(4);
        // A rating of 4 meets the threshold: the store intent for the app's own package is started
        // and the never flag is set.
        assertEquals("market://details?id=com.zenvenix.mob.news.ukraine", shadowOf(third).getNextStartedActivity().getDataString());
        // Two more sessions are counted, yet the flag keeps the third build from being due.
        RateDialogBuilder.create(third);
        RateDialogBuilder.create(third);
        assertFalse(RateDialogBuilder.create(third).shouldShow());
    }
}
