/*
 * Maps a row index to one of the colour drawables used as image placeholders and error images, so
 * the same index always yields the same drawable.
 */
package com.zenvenix.mob.news.adapter;

import com.zenvenix.mob.news.ukraine.R;

public class RandomColorPicker {

    static int colorCount = 4;

    public static int pickColorRes(int index) {
        // Example: index 0 gives (0 + 10) % 4 = 2, so ic_random_color_2. Index 2 gives 0 and falls
        // through to ic_random_color_0.
        switch ((index + 10) % colorCount) {
            case 1:
                return R.drawable.ic_random_color_1;
            case 2:
                return R.drawable.ic_random_color_2;
            case 3:
                return R.drawable.ic_random_color_3;
            case 4:
                return R.drawable.ic_random_color_4;
        }
        return R.drawable.ic_random_color_0;
    }

    public static int getPlaceholder(int index) {
        return pickColorRes(index);
    }

    public static int getErrorImage(int index) {
        return pickColorRes(index);
    }
}
