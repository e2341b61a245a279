package com.zenvenix.mob.news.config;

import android.content.SharedPreferences;
import android.util.Log;

import com.zenvenix.mob.news.util.Downloader;
import com.zenvenix.mob.news.model.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last downloaded raw config JSON in SharedPreferences under a single key.
 */
public class ConfigStore {


    private SharedPreferences prefs;

    public ConfigStore setUrl(String url) {
        this.url = url;
        return this;
    }

    public String url = null;

    public ConfigStore(SharedPreferences prefs){
        this.prefs = prefs;
    }

    private void saveConfig(String rawConfig){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.burmacorp.news.app.config", rawConfig);
        // apply() writes asynchronously; the in-memory value is visible to getSavedConfig() right
        // away.
        editor.apply();
    }

    public String getSavedConfig(){
        return prefs.getString("com.burmacorp.news.app.config", null);
    }

    /**
     * forceDownload true forces a download. A download also happens when nothing is saved. A
     * failed download with a saved copy returns null, not the saved copy. A download is saved only
     * once it parses.
     */
    public Config loadConfig(boolean forceDownload) throws JSONException {
        String configContents = getSavedConfig();
        boolean downloaded = forceDownload || configContents == null;
        if(downloaded){
            Log.v("config", "load from network");
            configContents = Downloader.fetchUrlContent(this.url);
        }

        if(configContents == null)
            return null;
        // Unparsable saved or downloaded text throws JSONException, and the saved copy stays as
        // it was.
        JSONObject rootObj = new JSONObject(configContents);
        Config config = new Config(rootObj);
        if(downloaded)
            saveConfig(configContents);
        return config;
    }
}
