/*
 * Startup screen. When the network is available it loads the app config from a URI resource with a
 * task backed by the "meta-config" preferences; otherwise it shows a retry button that repeats the
 * network check. Once loaded, the app's versionCode is compared with the version in the config's
 * alert. An up-to-date app opens the main screen, and an older or unknown one gets a dialog that
 * either forces an update through the market or continues startup. A notification news id starting
 * with "fb--" also opens the article screen for that notification. Independently, onCreate
 * subscribes to a messaging topic named after a string resource.
 */
package com.zenvenix.mob.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.config.ConfigLoadTask;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.NetworkUtils;

public class FirstActivity extends AppCompatActivity {
    private TextView stateText;
    private TextView retryButton;
    private ConfigTask configTask;
    /**
     * Null until the config task reports onLoaded, and showUpdateDialog, openMarket and the
     * activity launches all read it.
     */
    private Config appConfig = null;


    private void showNoConnection() {
        setStateText("Your device can't connect to the internet :(");
        retryButton.setVisibility(View.VISIBLE);
    }

    private void setStateText(String text) {
        stateText.setText(text);
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));

        builder.setMessage(appConfig.getAlert().getMessage());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int id) {
                // Read from the config's alert when OK is tapped. True sends the user to the
                // market and closes this screen, and false continues normal startup.
                boolean forcible = appConfig.getAlert().isUpdateRequired();
                dialog.dismiss();

                if (forcible) {
                    openMarket();
                    finish();
                } else {
                    handleConfigLoaded();
                }

            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * openMainActivity starts the main screen and finishes this one. An "fb--" id then also starts
     * the notification screen on top of it. For example, "fb--42" opens both screens, while "42"
     * or no extras opens only the main screen.
     */
    private void handleConfigLoaded() {
        appConfig = configTask.getConfig();

        openMainActivity();

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String newsId = bundle.getString("IntentConfig.Send_noti_news_id");
            if (newsId != null && newsId.startsWith("fb--"))
                openNewsFromNotify(newsId);
        }
    }

    class ConfigTask extends ConfigLoadTask {
        public ConfigTask(boolean dropCache, SharedPreferences sharedPref, String uri) {
            super(dropCache, sharedPref, uri);
        }

        @Override
        public void onError() {
            super.onError();
            setStateText("Can't load. Try restart app :(");
        }

        @Override
        public void onNoConfig() {
            super.onNoConfig();
            setStateText("Can't load. Try restart app :(");
        }

        @Override
        public void onLoaded() {
            super.onLoaded();
            int versionCode = getAppVersionCode();

            appConfig = getConfig();

            // Startup continues only when the version is known and at least the config's
            // minimum; lower or unknown (-1) versions get the update dialog.
            if (versionCode != -1 && appConfig.getAlert().getVersion() <= versionCode) {
                handleConfigLoaded();
            } else {
                showUpdateDialog();
            }
        }
    }

    /**
     * Returns -1 when the package info lookup throws, and onLoaded treats -1 as an unknown
     * version.
     */
    public int getAppVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void openMarket() {
        // The alert's key is used as the package id in the market URI. When no app can handle that
        // URI, only a toast is shown, and the caller still finishes the activity.
        Uri marketUri = Uri.parse("market://details?id=" + appConfig.getAlert().getKey());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        Bundle bundle = new Bundle();
        // The main screen reads the config from this key, and MainActivity falls back to reloading
        // the config only if reading it throws.
        bundle.putParcelable("IntentConfig.Send_app_config", appConfig);
        intent.putExtras(bundle);

        this.startActivity(intent);
        finish();
    }

    public void openNewsFromNotify(String newsId) {
        Intent intent = new Intent(this, DetailNewActivityFromNotify.class);

        Bundle bundle = new Bundle();
        bundle.putString("IntentConfig.Send_noti_news_id", newsId);
        bundle.putParcelable("IntentConfig.Send_app_config", appConfig);
        intent.putExtras(bundle);

        this.startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);

        stateText = findViewById(R.id.state);
        retryButton = findViewById(R.id.button_try);

        SharedPreferences sharedPref = getSharedPreferences("meta-config", Context.MODE_PRIVATE);
        String uri = getResources().getString(R.string.uri_config);
        // Created once with dropCache set to true, and each retry tap executes this same instance
        // again.
        configTask = new ConfigTask(true, sharedPref, uri);

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setStateText("");
                retryButton.setVisibility(View.INVISIBLE);

                if (NetworkUtils.isNetworkAvailable(FirstActivity.this)) {
                    configTask.execute();
                } else {
                    showNoConnection();
                }
            }
        });

        // The first load attempt happens only when the network is available; otherwise the retry
        // button is shown.
        if (NetworkUtils.isNetworkAvailable(this)) configTask.execute();
        else
            showNoConnection();

        try {
            // The topic name is the facebook_app_id string resource. The completion listener only
            // logs the outcome, and any exception thrown while subscribing is caught and logged.
            String id = getResources().getString(R.string.facebook_app_id);
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.subscribeToTopic(id)
                    .addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(Task<Void> task)
                        {
                            String msg = !task.isSuccessful() ? "Subscribe news messages failed" : "Subscribe news messages success";
                            Log.i("Firebase", msg);
                        }
                    });
        } catch (Exception e) {
            Log.e("Firebase", e.getMessage());
        }
    }
}
