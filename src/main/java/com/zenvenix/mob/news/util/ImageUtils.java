package com.zenvenix.mob.news.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import c.c.a.q;
import c.c.b.r;

/**
 * Some helper functions dealing with image
 */
public class ImageUtils {
    private static r instance;

    /**
     * The constructor only fills the static instance; the object itself is thrown away.
     */
    private ImageUtils(Context context) {
        q client = new q();
        r.b_2 builder = new r.b_2(context);
        builder.b(new c.c.b.q(client));
        builder.c(new r.d_2() {
            @Override
            public void a(r picasso, Uri uri, Exception e) {
                Log.e("PICASSO", e.getMessage());
            }
        });
        instance = builder.a();
    }

    /***
     * In case you do not have Picasso instance
     * you can use this method. It will initialize
     * Picasso instance and then return the instance
     * @return Picasso instance
     */
    public static r get(Context context) {
        // Built lazily on the first call; later calls ignore their context.
        if (instance == null) {
            new ImageUtils(context);
        }
        return instance;
    }
}
