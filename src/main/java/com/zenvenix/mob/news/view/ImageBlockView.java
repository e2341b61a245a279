/*
 * Inflates the image block layout with no parent and exposes its root through getView. loadImage
 * hands the URL to the shared Picasso instance, which fills the image view asynchronously, and
 * returns this for chaining.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ImageUtils;

public class ImageBlockView {
    private LinearLayout layout;
    private Context context;
    private TamilTextView titleView;
    private ImageView imageView;

    public ImageBlockView(Context context) {
        this.context = context;
        // With a null parent, the root's XML layout_ attributes are dropped; the container the
        // caller adds it to sets them.
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.image, null);
        titleView = layout.findViewById(R.id.title_image_view);
        imageView = layout.findViewById(R.id.image_view);
    }

    public View getView() {
        return layout;
    }

    public ImageBlockView loadImage(String url) {
        ImageUtils.get(context).load(url).into(imageView);
        return this;
    }
}
