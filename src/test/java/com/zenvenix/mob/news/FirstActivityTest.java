/*
 * Robolectric tests for the launch screen, FirstActivity, and the home screen. TestSupport shapes
 * what the server answers (answerEveryRequest, proxyTo), and waitUntil polls for results that
 * arrive after setup() returns. launchToDialog drives the update dialog, config() reads the config
 * file so tests can edit its text, and state() reads the status line. The tests cover a normal
 * launch, no network, an unreadable or unreachable config, forced and optional updates, falling
 * back to the saved last good config, and the home screen started without a config.
 */
package com.zenvenix.mob.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvenix.mob.news.detail.HomeFragment;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.ukraine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
    }

    @After
    public void tearDown() throws Exception {
        // Run again after each test, because several tests change the answers with
        // answerEveryRequest or proxyTo.
        TestSupport.useStubServer();
    }

    @Test
    public void launchLoadsTheConfigAndOpensTheHomeScreen() throws Exception {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The launch continues after setup() returns, so the test polls; peek leaves the intent in
        // place for getNextStartedActivity below.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Config config = next.getParcelableExtra("IntentConfig.Send_app_config");
        assertEquals("Top news", config.getTabs().get(0).getName());
        assertTrue(activity.isFinishing());
        // The fetched config is kept as JSON text in the meta-config preferences.
        String saved = activity.getSharedPreferences("meta-config", Context.MODE_PRIVATE)
                .getString("com.burmacorp.news.app.config", "");
        assertTrue(saved.contains("\"Top news\""));
        assertEquals("pub-0000000000000000", AppConfig.pubId);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ukraine_news"));
        assertTrue(ShadowLog.getLogsForTag("Firebase").stream()
                .anyMatch(log -> log.msg.equals("Subscribe news messages success")));
    }

    @Test
    public void withoutNetworkRetryShowsAndLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The current network is saved so it can be put back later; with no active network, the
        // offline message and the retry button are already there right after setup, with no wait.
        shadowOf(manager).setActiveNetworkInfo(null);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        View retry = activity.findViewById(R.id.button_try);
        assertEquals("Your device can't connect to the internet :(", state(activity));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Once the network is back, a click on retry loads the config and moves on to the home
        // screen.
        shadowOf(manager).setActiveNetworkInfo(network);
        retry.performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configThatCannotBeLoadedOrParsedSaysItCannotLoad() throws Exception {
        // HTML is not JSON, so parsing fails and the status line says the config can't load.
        TestSupport.answerEveryRequest(200, "<html>maintenance</html>");
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> state(activity).length() > 0);
        assertEquals("Can't load. Try restart app :(", state(activity));

        // Binding port 0 picks a free port, and closing it leaves nothing listening there, so
        // requests sent through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            TestSupport.proxyTo(closed.getLocalPort());
        }
        // Clearing meta-config removes any saved config, so nothing can stand in for the
        // unreachable server.
        RuntimeEnvironment.getApplication().getSharedPreferences("meta-config", 0).edit().clear().commit();
        FirstActivity unreachable = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> state(unreachable).length() > 0);
        assertEquals("Can't load. Try restart app :(", state(unreachable));
    }

    @Test
    public void forcedUpdateOpensTheStoreOrToastsAndCloses() throws Exception {
        // With verT 2 above the installed version 1, the update dialog appears; rqUd 1 makes OK
        // open the store and close the app.
        String config = config().replace("\"verT\": 0", "\"verT\": 2").replace("\"rqUd\": 0", "\"rqUd\": 1");
        FirstActivity activity = launchToDialog(config);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zenvenix.mob.news.ukraine", store.getData().toString());
        assertTrue(activity.isFinishing());

        // checkActivities(true) makes startActivity throw when no activity matches the intent,
        // which sends the launch down the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FirstActivity noStore = launchToDialog(config);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertTrue(noStore.isFinishing());
    }

    @Test
    public void optionalUpdateGoesOnToTheHomeScreen() throws Exception {
        FirstActivity activity = launchToDialog(config().replace("\"verT\": 0", "\"verT\": 2"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the installed version (1) meets a minimum of 1: no dialog, even with a forced update
        TestSupport.answerEveryRequest(200, config().replace("\"verT\": 0", "\"verT\": 1").replace("\"rqUd\": 0", "\"rqUd\": 1"));
        // The last dialog is kept so the identity check below proves that no new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        FirstActivity current = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(current).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void configThatCannotBeParsedIsNotSavedOverTheLastGoodOne() throws Exception {
        FirstActivity good = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The first launch saves a good config; the HTML answer that follows fails to parse and
        // must not replace it.
        TestSupport.waitUntil(() -> shadowOf(good).getNextStartedActivity() != null);
        TestSupport.answerEveryRequest(200, "<html>maintenance</html>");
        FirstActivity bad = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> state(bad).length() > 0);
        assertEquals("Can't load. Try restart app :(", state(bad));

        // the server is down: the saved copy of the last good config is used
        try (ServerSocket closed = new ServerSocket(0)) {
            TestSupport.proxyTo(closed.getLocalPort());
        }
        FirstActivity offline = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeScreenWithoutTheConfigReloadsIt() throws Exception {
        // Started directly, MainActivity gets no config extra, yet its home pager still ends up
        // with five pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(5, home.viewPager.getAdapter().getCount());
    }

    /** Launches against a server answering every request with the given config; presses OK on the dialog. */
    private FirstActivity launchToDialog(String config) throws Exception {
        TestSupport.answerEveryRequest(200, config);
        // The previous dialog is kept so the wait can tell when the new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of the app is available.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Presses OK; the wait below lets the button's action run before the caller checks the
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !dialog.isShowing());
        return activity;
    }

    private static String config() throws Exception {
        // The file is read from a path relative to the working directory.
        return Files.readString(Path.of("stubs/data/config.json"));
    }

    private static String state(FirstActivity activity) {
        return ((TextView) activity.findViewById(R.id.state)).getText().toString();
    }
}
