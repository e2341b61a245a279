/*
 * Memoizes Typefaces by asset path in a static map, so each font file is read from assets once per
 * process and later lookups return the same object.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    public static HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(String assetUrl, Context context) {
        if (cache == null)
            cache = new HashMap<>();
        if (cache.containsKey(assetUrl)) {
            return cache.get(assetUrl);
        }
        Typeface tf = Typeface.createFromAsset(context.getAssets(), assetUrl);
        cache.put(assetUrl, tf);
        return tf;
    }
}
