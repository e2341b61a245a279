/*
 * Holds one promo row: the constructor inflates its layout and finds the title and image views,
 * and bindData shows a title and loads an image. Both print and swallow any exception; after a
 * failed inflation, getView returns null and bindData only prints.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.zenvenix.mob.news.adapter.RandomColorPicker;
import com.zenvenix.mob.news.ukraine.R;

public class PromoItemView {
    private ViewGroup layout;
    private TextView titleView;
    private ImageView imageView;
    private Context context;

    public PromoItemView(Context context) {
        try {
            layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.content_cus_ads_layout, null);
            imageView = layout.findViewById(R.id.image_content);
            titleView = layout.findViewById(R.id.title_item);
            // Assigned last, so a failed inflation also leaves context null.
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewGroup getView() {
        return layout;
    }

    public void bindData(final String title, String imgUrl, final String webUrl, int position) {
        try {
            titleView.setText(title);
            // Uses Picasso's default singleton, not ImageUtils, so load failures here skip that
            // class's logging listener.
            RequestCreator requestCreator = Picasso
                    .with(context)
                    .load(imgUrl);
            requestCreator.placeholder(RandomColorPicker.getPlaceholder(0));
            requestCreator.error(RandomColorPicker.getErrorImage(0));
            // fit waits until the image view has a measured size and scales the bitmap to it.
            requestCreator.fit();
            requestCreator.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
