/*
 * Launches the app the way a launcher does and reports each screen it reaches, as lines marked by
 * show. After FirstActivity starts, it waits until something starts, a dialog opens or the status
 * text fills, then prints that status and any dialog. It replays the activities the app started,
 * in the order they were started, summarizing the home screen whenever MainActivity comes up, and
 * the last activity built is drawn at full size to target/screen.png.
 */
package com.zenvenix.mob.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvenix.mob.news.detail.HomeFragment;
import com.zenvenix.mob.news.ukraine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start (stubs/start.sh), not a test: its name keeps it out of the normal test run. It does
 * the host's part: points the app at the stand-in server (TestSupport), launches FirstActivity,
 * starts each activity the app starts, prints what the screen shows and draws the last screen
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.useStubServer();
        // ShadowApplication records every activity start made in the app; peek and getNext read
        // that queue.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        TextView state = first.findViewById(R.id.state);
        try {
            // If waitUntil gives up with an AssertionError, it is caught, so the run still prints
            // what it has and draws the screen.
            TestSupport.waitUntil(() -> app.peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != null || state.getText().length() > 0);
        } catch (AssertionError e) {
            show("(nothing more after 30 s)");
        }
        // top is the last activity built, and its window is the one drawn at the end.
        Activity top = first;
        show("== FirstActivity");
        if (state.getText().length() > 0) {
            // "[Retry]" is added when button_try is visible.
            show("status: " + state.getText()
                    + (first.findViewById(R.id.button_try).getVisibility() == View.VISIBLE ? "  [Retry]" : ""));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            started.push(i); // the latest comes first: put them back in the order started
        }
        // Popping after the pushes gives the oldest first: if A started before B, the queue gives
        // B then A, so the stack holds A on top and A is replayed first.
        while (!started.isEmpty()) {
            Intent next = started.pop();
            // An intent with no component, such as the market link, has no activity to build here,
            // so only its data is printed.
            if (next.getComponent() == null) {
                show("== opens " + next.getData() + " (no such app here)");
                continue;
            }
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(type, next).setup().get();
            show("== " + type.getSimpleName());
            if (top instanceof MainActivity) {
                showHome((MainActivity) top);
            }
        }
        View decor = top.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; with native graphics mode, draw produces
        // real pixels.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // PNG is lossless, so the quality value of 100 has no effect; target is resolved against
        // the working directory.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        show("(screen written to target/screen.png)");
    }

    /** The home screen: the tab titles, then the first rows of the first tab's list. */
    private static void showHome(MainActivity main) throws Exception {
        // The fragment, its tabs and its list rows all appear after setup returns, so each is
        // waited for in turn.
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        TabLayout tabs = home.tabLayout;
        TestSupport.waitUntil(() -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        show("tabs: " + String.join(" | ", titles));
        int current = home.viewPager.getCurrentItem();
        // The page shown is the pager's current item, and its list is read from that fragment's
        // view.
        View page = ((FragmentPagerAdapter) home.viewPager.getAdapter()).getItem(current).getView();
        RecyclerView list = page.findViewById(R.id.list);
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        // At most five rows are printed, or fewer when the list holds fewer.
        for (int i = 0; i < Math.min(5, list.getChildCount()); i++) {
            show("  " + texts(list.getChildAt(i)));
        }
    }

    /** One line of what the screen shows; start.sh prints the lines marked so. */
    private static void show(String line) {
        System.out.println("> " + line);
    }

    /** The visible texts under a view, joined. */
    private static String texts(View view) {
        // Views that are not VISIBLE give an empty string, which the parent then drops.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView, buttons included, gives its trimmed text and is not searched further.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty results are skipped, so a group holding "A", a hidden view and "B" gives
                // "A | B" rather than "A |  | B".
                if (!text.isEmpty()) parts.add(text);
            }
        }
        return String.join(" | ", parts);
    }
}
