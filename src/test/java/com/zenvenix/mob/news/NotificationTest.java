/*
 * Tests the push path and the screen it opens: NewsFirebaseMessagingService turns a RemoteMessage
 * carrying a "newsid" into a notification only when the app's process is not in the foreground,
 * and the notification's tap intent goes through FirstActivity to DetailNewActivityFromNotify,
 * which fetches the article, shows it and adds it to history. A second test makes every request
 * fail, checks the retry alert, then lets the retry succeed and opens the text size sheet. Both
 * setUp and tearDown call TestSupport.useStubServer, so answers changed by answerEveryRequest do
 * not carry into the next test.
 */
package com.zenvenix.mob.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvenix.mob.news.firebase.NewsFirebaseMessagingService;
import com.zenvenix.mob.news.global.NewApplication;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.view.TextSizeBottomSheet;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The cast requires the Robolectric application to be a NewApplication; the tests read its
     * history store through it.
     */
    private final NewApplication app = (NewApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.useStubServer();
    }

    private static String title(DetailNewActivityFromNotify screen) {
        return ((TextView) screen.findViewById(R.id.title_detail)).getText().toString();
    }

    @Test
    public void pushedNewsBecomesANotificationThatOpensItsArticle() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NewsFirebaseMessagingService service = Robolectric.buildService(NewsFirebaseMessagingService.class).create().get();
        RemoteMessage msg = new RemoteMessage(Map.of("newsid", "fb--1001"), new RemoteMessage.Notification("Alert", "Lifted"));
        service.onMessageReceived(msg);
        // With the process list Robolectric reports by default, no notification is posted.
        assertEquals(0, shadowOf(nm).size());

        // An empty process list posts one notification; a process running only the service posts a
        // second, which makes the count of 2 below.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        service.onMessageReceived(msg);
        // the app's process, running only this service, is not in the foreground
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(own));
        service.onMessageReceived(msg);
        assertEquals(2, shadowOf(nm).size());
        // Index 1 is the notification posted for the service-importance process.
        Notification n = shadowOf(nm).getAllNotifications().get(1);
        assertEquals("news_channel", n.getChannelId());
        assertEquals("news_channel", nm.getNotificationChannels().get(0).getId());
        assertEquals(R.drawable.logo_small, n.getSmallIcon().getResId());
        assertEquals("Alert", shadowOf(n).getContentTitle());
        assertEquals("Lifted", shadowOf(n).getContentText());
        // FLAG_AUTO_CANCEL is required, so the notification goes away when tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The PendingIntent's saved intent is launched by hand; FirstActivity must pass the same
        // news id on to the detail screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, tap).setup().get();
        TestSupport.waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent detail = shadowOf(first).getNextStartedActivity();
        assertEquals("fb--1001", detail.getStringExtra("IntentConfig.Send_noti_news_id"));
        DetailNewActivityFromNotify screen = Robolectric.buildActivity(DetailNewActivityFromNotify.class, detail).setup().get();
        // The title view exists only once the fetch succeeds, so its presence is the signal that
        // the article loaded.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.title_detail) != null);
        assertEquals("Breaking: air raid alert lifted in Kyiv", title(screen));
        List<Article> history = app.getHistoryStore().getHistory();
        // The article opened from the push must be the newest history entry, the last in the list.
        assertEquals(1001, history.get(history.size() - 1).getNewsId());
    }

    @Test
    public void aFailedFetchShowsTheRetryAlertWhoseTapFetchesAgain() throws Exception {
        // Every request now gets a 404 with an empty body, so the detail fetch fails.
        TestSupport.answerEveryRequest(404, "");
        Config config = new Config(new JSONObject(Files.readString(Paths.get("stubs/data/config.json"))));
        Intent intent = new Intent(app, DetailNewActivityFromNotify.class)
                .putExtra("IntentConfig.Send_noti_news_id", "fb--1001")
                .putExtra("IntentConfig.Send_app_config", config);
        DetailNewActivityFromNotify screen = Robolectric.buildActivity(DetailNewActivityFromNotify.class, intent).setup().get();
        View alert = screen.findViewById(R.id.alert_content);
        TestSupport.waitUntil(() -> alert.getVisibility() == View.VISIBLE);
        // After the failure the progress bar is hidden and no title view exists.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertNull(screen.findViewById(R.id.title_detail));

        // The normal answers are restored before tapping the alert, so the retried fetch succeeds
        // and the alert hides.
        TestSupport.useStubServer();
        alert.performClick();
        TestSupport.waitUntil(() -> screen.findViewById(R.id.title_detail) != null);
        assertEquals("Breaking: air raid alert lifted in Kyiv", title(screen));
        assertEquals(View.INVISIBLE, alert.getVisibility());

        ((ViewGroup) screen.findViewById(R.id.area_action)).getChildAt(0).performClick();
        TextSizeBottomSheet sheet = (TextSizeBottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.getTextSizeArea().getVisibility());
    }
}
