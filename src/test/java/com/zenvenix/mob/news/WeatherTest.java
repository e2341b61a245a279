/*
 * Robolectric tests of the settings screen's weather row and of Weather parsing, run against the
 * data server. setUp routes HTTP there and enables the "network" provider so the screen's location
 * requests get registered and can be counted. tearDown restores the proxy, because a test may
 * point it at a dead port. It also clears the coordinate, which the tests show outlives a single
 * screen. waitForWeather checks values taken from the stubs/data files.
 */
package com.zenvenix.mob.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.Weather;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Both location permissions, in the order the permission test expects the screen to request
     * them.
     */
    private static final String[] LOCATION = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestSupport.useStubServer();
        // The permission test later turns this provider off to make the screen open the location
        // settings.
        shadowOf(lm).setProviderEnabled("network", true);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.useStubServer();
        // Any instance clears the coordinate, since a second screen opened with keep set reuses it
        // without a new location request.
        new MainActivity2().setCoordinate(null);
    }

    /** Opens the settings screen's weather row, with no coordinate kept unless keep is set. */
    private static SettingActivity openWeather(boolean keep) throws Exception {
        Config config = new Config(new JSONObject(Files.readString(Paths.get("stubs/data/config.json"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("IntentConfig.Send_app_config", config);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Cleared after setup but before the click, so the click starts with no coordinate and
        // either asks for permission or requests a fix.
        if (!keep) activity.setCoordinate(null);
        activity.findViewById(R.id.weather).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String at(long seconds, String pattern) {
        // Formats in the JVM's default zone, so expected date texts hold in any time zone.
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(seconds));
    }

    private static Location fix(double lat, double lon) {
        // Uses the "network" provider, the one enabled in setUp.
        Location location = new Location("network");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static void waitForWeather(SettingActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list_weather);
        // All three conditions are awaited together: rows laid out, current temperature shown,
        // progress hidden.
        TestSupport.waitUntil(() -> list.getChildCount() > 0
                && activity.findViewById(R.id.main_temp).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        // 20 forecast rows and the Kyiv header are the data for the place nearest to 50.4, 30.5.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("5 ℃", ((TextView) list.getChildAt(0).findViewById(R.id.temp)).getText().toString());
        assertEquals("6", text(activity, R.id.main_temp));
        assertEquals("Kyiv,UA", text(activity, R.id.region));
        assertEquals("few clouds", text(activity, R.id.description));
    }

    @Test
    public void aFixShowsTheWeatherOfTheNearestPlaceAndIsKeptForTheNextVisit() throws Exception {
        // Granted before opening, so the click requests a location fix instead of asking for
        // permission.
        shadowOf(app).grantPermissions(LOCATION);
        SettingActivity activity = openWeather(false);
        assertEquals("Weather", text(activity, R.id.title_toolbar));
        shadowOf(lm).simulateLocation(fix(50.4, 30.5));
        waitForWeather(activity);
        // An empty list shows the screen dropped its request once the fix arrived.
        assertTrue(shadowOf(lm).getLocationRequests("network").isEmpty());

        // With keep set, the saved coordinate is used, so weather loads without any location
        // request.
        SettingActivity next = openWeather(true);
        waitForWeather(next);
        assertTrue(shadowOf(lm).getLocationRequests("network").isEmpty());
        // Reload shows progress and registers exactly one new request even though a coordinate is
        // kept.
        next.findViewById(R.id.bt_reload).performClick();
        assertEquals(View.VISIBLE, next.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, shadowOf(lm).getLocationRequests("network").size());
        // The socket is bound and then closed, which yields a port nothing listens on, so the next
        // fetch fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            TestSupport.proxyTo(closed.getLocalPort());
        }
        shadowOf(lm).simulateLocation(fix(49.8, 24.0));
        TestSupport.waitUntil(() -> next.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        // Even when the fetch fails, progress ends and the new fix is stored.
        assertEquals(49.8, next.getCoordinate().getLatitude(), 0);
    }

    @Test
    public void weatherParsesCurrentAndForecastEntries() throws Exception {
        List<String> forecast = Files.readAllLines(Paths.get("stubs/data/forecast.jsonl"));
        Weather current = new Weather(new JSONObject(Files.readAllLines(Paths.get("stubs/data/weather.jsonl")).get(1)), false);
        assertEquals(5, current.getTempCelsius());
        assertEquals("Lviv,UA", current.getLocation());
        assertEquals("broken clouds", current.getDescription());
        assertEquals("http://openweathermap.org/img/w/04d.png", current.getIconUrl());
        assertEquals(at(1797134323, "EEEE, dd/MM/yyyy"), current.getDateText());

        Weather entry = new Weather(new JSONObject(forecast.get(1)), true);
        assertEquals(7, entry.getTempCelsius());
        assertEquals("http://openweathermap.org/img/w/13d.png", entry.getIconUrl());
        // Forecast entries use a two-line time-and-date format and carry no description or
        // location.
        assertEquals(at(1797152400, "HH:mm\nEEE, dd/MM"), entry.getDateText());
        assertNull(entry.getDescription());
        assertNull(entry.getLocation());

        Weather bare = new Weather(new JSONObject("{\"name\":\"Kyiv\",\"main\":{\"temp_max\":300.0,\"temp_min\":290.0}}"), false);
        // 27 matches temp_max (300.0 − 273.15 = 26.85, rounded to 27), not the mean of 295 K
        // (21.85).
        assertEquals(27, bare.getTempCelsius());
        // A name alone gives a null location, and with no weather array there is no icon URL.
        assertNull(bare.getLocation());
        assertNull(bare.getIconUrl());
    }

    @Test
    public void withoutPermissionTheScreenAsksForBothAndWaitsOnARefusal() throws Exception {
        SettingActivity activity = openWeather(false);
        // Permission is not granted here, so opening the row requests it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(LOCATION), List.of(asked.requestedPermissions));
        // Only the low 16 bits are compared, so the check holds if the framework packs extra bits
        // above them.
        assertEquals(10, asked.requestCode & 0xffff);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; one refusal is enough to keep the
        // screen from requesting a location.
        activity.onRequestPermissionsResult(asked.requestCode, LOCATION, new int[]{0, -1});
        assertTrue(shadowOf(lm).getLocationRequests("network").isEmpty());

        SettingActivity granted = openWeather(false);
        asked = shadowOf(granted).getLastRequestedPermission();
        // The app-level grant comes first so that permission checks made during the callback pass.
        shadowOf(app).grantPermissions(LOCATION);
        granted.onRequestPermissionsResult(asked.requestCode, LOCATION, new int[]{0, 0});
        assertEquals(1, shadowOf(lm).getLocationRequests("network").size());

        // With the provider off, idling lets the screen react by starting the system location
        // settings.
        shadowOf(lm).setProviderEnabled("network", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(granted).getNextStartedActivity().getAction());
        // leaving before a fix stops the request
        granted.onBackPressed();
        // Idling runs the back-press handling; the empty list shows the pending request was
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(lm).getLocationRequests("network").isEmpty());
    }
}
