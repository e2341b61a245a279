package com.zenvenix.mob.news.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

/**
 * Some helper functions dealing with image
 */
public class ImageUtils {
    private static Picasso instance;

    /**
     * The constructor only fills the static instance; the object itself is thrown away.
     */
    private ImageUtils(Context context) {
        OkHttpClient client = new OkHttpClient();
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttpDownloader(client));
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                Log.e("PICASSO", String.valueOf(e.getMessage()));
            }
        });
        instance = builder.build();
    }

    /***
     * In case you do not have Picasso instance
     * you can use this method. It will initialize
     * Picasso instance and then return the instance
     * @return Picasso instance
     */
    public static Picasso get(Context context) {
        // Built lazily on the first call; later calls ignore their context.
        if (instance == null) {
            new ImageUtils(context);
        }
        return instance;
    }
}
