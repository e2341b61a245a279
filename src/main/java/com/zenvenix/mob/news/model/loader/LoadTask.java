package com.zenvenix.mob.news.model.loader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.json.JSONException;

/**
 * A template async task class
 */
public abstract class LoadTask<K> extends AsyncTask<Void, Void, K> {
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        onStart();
                        break;
                    case 1:
                        // get() blocks until doInBackground returns. Message 1 is posted just
                        // before the return, so this can briefly wait. Exceptions from it or from
                        // callbacks are only printed.
                        onResult( get());
                        break;
                    default:
                        onError();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public K doInBackground(Void... params) {
        try {
            // Sent from the background thread, so onStart may run after loading has begun.
            postState(0);
            K data = loadData();
            postState(1);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            // Any state other than 0 or 1 reaches onError; the result is then null.
            postState(2);
        }
        return null;
    }

    /**
     * Callback when task starts
     */
    public void onStart() {

    }

    /**
     * Callback returns result when loading is successful
     */
    public abstract void onResult(K data);

    /**
     * Perform the actual content loading
     */
    public abstract K loadData() throws IOException, JSONException;

    /**
     * Callback when error occurs due to network problems and exceptions
     */
    public void onError() {

    }

    /**
     * Set the task state
     * @see #onStart()
     * @see #onResult(Object)
     * @see #onError()
     */
    public void postState(int state){
        handler.sendEmptyMessage(state);
    }
}
