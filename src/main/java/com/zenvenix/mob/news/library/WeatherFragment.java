/*
 * Shows the current weather and a forecast list for the device's position. onCreateView calls
 * loadWeather, which uses the coordinate held by MainActivity2 or, when there is none, falls back
 * to requestLocation. On Android M and later, location permission is asked for first, and
 * onRequestPermissionsResult retries once both permissions are granted. The first fix reaches
 * WeatherLocationListener, which stores it in the activity, starts both download tasks and stops
 * updates. WeatherTask fills the header views, and ForecastTask refills the shared forecasts list
 * behind the adapter; a task hides the progress bar when it fails, and ForecastTask also hides it
 * on success.
 */
package com.zenvenix.mob.news.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.model2.Weather;
import com.zenvenix.mob.news.model.loader.LoadTask;
import com.zenvenix.mob.news.model.loader.NewsFetcher;
import com.zenvenix.mob.news.adapter.WeatherAdapter;
import com.zenvenix.mob.news.ui.BaseFragment;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

public class WeatherFragment extends BaseFragment {
    /**
     * Set by requestLocation and set back to null once updates are removed, so a non-null value
     * means a listener registration may still be active.
     */
    private LocationManager locationManager;

    private Weather currentWeather;

    private ProgressBar progressBar;
    private WeatherAdapter adapter;

    /**
     * The same list instance the adapter is built with in onCreate. ForecastTask changes it in
     * place rather than replacing it, so the adapter always reads the current data.
     */
    private List<ListItem> forecasts = new ArrayList<>();
    /**
     * A single listener instance is reused, so calling removeUpdates with it cancels the
     * registration made in requestLocation.
     */
    private WeatherLocationListener locationListener = new WeatherLocationListener();

    /**
     * Default title, replaced by the localized string in onCreate.
     */
    private String weatherTitle = "Weather";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weatherTitle = getContext().getResources().getString(R.string.text_weather);
        // Built here rather than in onCreateView, so the adapter and its list survive when the
        // view is recreated.
        adapter = new WeatherAdapter(forecasts, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        // Reload ignores any stored coordinate and asks for a fresh fix. The progress bar is shown
        // first and is hidden later by a task result, a task error or a permission denial.
        view.findViewById(R.id.bt_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                requestLocation();
            }
        });

        RecyclerView listView = view.findViewById(R.id.list_weather);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        listView.setLayoutManager(llm);
        listView.setAdapter(adapter);

        // Runs after the adapter is attached, so forecast results land in a list that is already
        // on screen.
        this.loadWeather();

        ((MainActivity2) getActivity()).setToolbarTitle(weatherTitle);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fix that has not come yet is no longer wanted; onCreateView asks again if needed.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    public void requestLocation() {
        try {
            Log.v("location", "reload");
            // Any exception during registration, including a SecurityException, is caught below,
            // and its only effect is to hide the progress bar.
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A result other than granted asks for both location permissions with request code
                // 10, which onRequestPermissionsResult matches to retry.
                if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 10);
                } else {
                    // Uses the "network" provider, with updates at most every 10000 ms or after 10
                    // m of movement. The listener stops after its first fix.
                    locationManager.requestLocationUpdates("network", 10000, 10, locationListener);
                }
            } else {
                Log.v("location", "request");
                locationManager.requestLocationUpdates("network", 10000, 10, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void loadWeather() {
        // The cast assumes the hosting activity is MainActivity2.
        MainActivity2.Coordinate coordinate = ((MainActivity2) getActivity()).getCoordinate();
        if (coordinate != null) {
            String url = "http://api.openweathermap.org/data/2.5/weather?lat=##lat##&lon=##lon##&appid=YOUR_OPENWEATHERMAP_APP_ID";
            // The placeholders are filled with the decimal text of the coordinate. For example,
            // latitude 50.45 and longitude 30.52 give lat=50.45&lon=30.52. replaceAll treats the
            // pattern as a regex, but '#' has no special meaning there.
            url = url.replaceAll("##lat##", String.valueOf(coordinate.getLatitude())).replaceAll("##lon##", String.valueOf(coordinate.getLongitude()));

            // The two tasks run independently. On success, only ForecastTask hides the progress
            // bar.
            new WeatherTask(url).execute();

            // cnt=20 limits the forecast response to 20 entries.
            url = "http://api.openweathermap.org/data/2.5/forecast?lat=##lat##&lon=##lon##&cnt=20&appid=YOUR_OPENWEATHERMAP_APP_ID";
            url = url.replaceAll("##lat##", String.valueOf(coordinate.getLatitude())).replaceAll("##lon##", String.valueOf(coordinate.getLongitude()));

            new ForecastTask(url).execute();
        } else {
            // With no stored position, a fix is requested instead, and the listener sends the same
            // two requests when the fix arrives.
            this.requestLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("location", "r:" + requestCode);
        switch (requestCode) {
            case 10:
                // An interrupted permission request delivers empty result arrays
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Both entries must be granted, in the order the permissions were requested,
                    // before the request is retried.
                    requestLocation();
                    // Returning here leaves the progress bar visible while the new location
                    // request is pending.
                    return;
                }
                // If either permission is denied or the result is empty, the spinner is hidden and
                // the screen is left as it was.
                progressBar.setVisibility(View.INVISIBLE);
                return;
            // This fragment does not start requests with other codes, so they are only logged.
            default:
                Log.v("location", "denied");
                return;
        }
    }

    private class WeatherLocationListener implements LocationListener {
        public void onProviderDisabled(String provider) {
            // Opens the system location settings when the network provider is turned off, so the
            // user can enable it. The listener stays registered meanwhile.
            startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onLocationChanged(Location location) {
            try {
                Log.v("location", "changed");
                MainActivity2.Coordinate coordinate = new MainActivity2.Coordinate(location.getLatitude(), location.getLongitude());
                ((MainActivity2) getActivity()).setCoordinate(coordinate);

                String url = "http://api.openweathermap.org/data/2.5/weather?lat=##lat##&lon=##lon##&appid=YOUR_OPENWEATHERMAP_APP_ID";
                url = url.replaceAll("##lat##", String.valueOf(location.getLatitude())).replaceAll("##lon##", String.valueOf(location.getLongitude()));

                new WeatherTask(url).execute();

                url = "http://api.openweathermap.org/data/2.5/forecast?lat=##lat##&lon=##lon##&cnt=20&appid=YOUR_OPENWEATHERMAP_APP_ID";
                url = url.replaceAll("##lat##", String.valueOf(coordinate.getLatitude())).replaceAll("##lon##", String.valueOf(coordinate.getLongitude()));

                new ForecastTask(url).execute();

                // Removing updates after the first fix makes this a one-shot request, so a later
                // fix needs another requestLocation call.
                locationManager.removeUpdates(locationListener);
                locationManager = null;
            } catch(SecurityException se) {
                se.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class WeatherTask extends LoadTask<ListItem> {
        String url;

        public WeatherTask(String url) {
            this.url = url;
        }


        @Override
        public void onError() {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResult(ListItem listItem) {
            // The header fields come from the single Weather item. The temperature, its unit and
            // the reload button become visible only once a result arrives.
            View view = getView();

            // The cast holds because loadData returns a Weather.
            Weather weather = (Weather) listItem;
            ((TextView) view.findViewById(R.id.main_temp)).setText("" + weather.getTempCelsius());
            ((TextView) view.findViewById(R.id.region)).setText(weather.getLocation());
            ((TextView) view.findViewById(R.id.time_date)).setText(weather.getDateText());
            ((TextView) view.findViewById(R.id.description)).setText(weather.getDescription());
            view.findViewById(R.id.main_temp).setVisibility(View.VISIBLE);
            view.findViewById(R.id.unit_temp).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bt_reload).setVisibility(View.VISIBLE);

            // Picasso loads the icon asynchronously, and fit scales it to the ImageView's measured
            // size.
            RequestCreator creator = Picasso.with(getContext()).load(weather.getIconUrl());
            creator.fit();
            creator.into((ImageView) view.findViewById(R.id.icon));
        }

        @Override
        public ListItem loadData() throws IOException, JSONException {
            NewsFetcher fetcher = new NewsFetcher();
            JSONObject forecastJson = new JSONObject(fetcher.fetchText(url));

            Log.v("json", forecastJson.toString());

            // The result is also kept in currentWeather. The Weather flag is false here, while
            // ForecastTask passes true for each forecast entry.
            currentWeather = new Weather(forecastJson, false);
            return currentWeather;
        }
    }

    private class ForecastTask extends LoadTask<List<ListItem>> {
        String url;

        public ForecastTask(String url) {
            this.url = url;
        }

        @Override
        public void onError() {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResult(List<ListItem> newsItems) {
            // Clearing and refilling keeps the adapter's list reference valid, and
            // notifyDataSetChanged then redraws every row.
            forecasts.clear();
            forecasts.addAll(newsItems);

            progressBar.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public List<ListItem> loadData() throws IOException, JSONException {
            NewsFetcher fetcher = new NewsFetcher();
            // The forecast response keeps its entries in the "list" array. Each entry becomes a
            // Weather built with the flag set to true, in array order.
            JSONArray array = new JSONObject(fetcher.fetchText(url)).getJSONArray("list");

            // This local list shadows the field, so the shared forecasts list is changed only in
            // onResult.
            List<ListItem> forecasts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                forecasts.add(new Weather(array.getJSONObject(i), true));
            }

            return forecasts;
        }
    }
}
