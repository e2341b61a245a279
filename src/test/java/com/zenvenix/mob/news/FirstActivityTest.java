package com.zenvenix.mob.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvenix.mob.news.model.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
    }

    @Test
    public void launchLoadsTheConfigAndOpensTheHomeScreen() throws Exception {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Config config = next.getParcelableExtra("IntentConfig.Send_app_config");
        assertEquals("Top news", config.getTabs().get(0).getName());
        assertTrue(activity.isFinishing());
    }
}
