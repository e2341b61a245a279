/*
 * Loads a Config on a background thread through ConfigStore and reports the outcome, through three
 * empty callbacks for subclasses to override, on the thread that built the task. The first load
 * honours forceRefresh; if it yields null, a second load tries the opposite choice. getConfig
 * holds the result once onLoaded runs.
 */
package com.zenvenix.mob.news.config;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zenvenix.mob.news.model.Config;

public class ConfigLoadTask extends AsyncTask<Void,Void,Void> {
    private boolean forceRefresh = false;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the constructing
     * thread, which must have one; codes 0, 1 and 2 map to onError, onLoaded and onNoConfig.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    onError();
                    break;
                case 1:
                    onLoaded();
                    break;
                case 2:
                    onNoConfig();
                    break;
                default:
                    break;
            }
        }
    };
    private SharedPreferences prefs;
    private Config config = null;

    private String url;

    public ConfigLoadTask(boolean forceRefresh, SharedPreferences prefs){
        this.forceRefresh = forceRefresh;
        this.prefs = prefs;
    }

    public ConfigLoadTask(boolean forceRefresh, SharedPreferences prefs, String url){
        this.forceRefresh = forceRefresh;
        this.prefs = prefs;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ConfigStore store = new ConfigStore(prefs);
            store.setUrl(this.url);
            Config config = store.loadConfig(forceRefresh);
            // Example: forceRefresh true with a failed download falls back to the saved copy, and
            // downloads again if none is saved.
            if(config == null)
                config = store.loadConfig(!forceRefresh);
            if(config != null) {
                this.config = config;
                // Only the loaded path waits one second before posting.
                Thread.sleep(1000);
                handler.sendEmptyMessage(1);
            }else{
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
        return null;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Callback when there is no loaded or cached config
     */
    public void onNoConfig(){

    }

    /**
     * Callback when error occures
     */
    public void onError() {

    }

    /**
     * Callback when config is loaded or updated
     */
    public void onLoaded() {
    }
}
