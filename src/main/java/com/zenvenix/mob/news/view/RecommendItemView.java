/*
 * Holds one recommended-article row built from the recommend layout. bindData copies an Article's
 * title, source and time label into text views. It loads the article's image through the shared
 * Picasso from ImageUtils and shows the video badge only when the article has a video. Exceptions
 * in the constructor or in bindData are printed and dropped, so a failed bind can leave the row
 * half filled.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;

import com.zenvenix.mob.news.adapter.RandomColorPicker;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ImageUtils;

public class RecommendItemView {
    private ViewGroup layout;
    private TextView titleView;
    private TextView sourceView;
    private TextView timeUpView;
    private ImageView imageView;
    private ImageView isExistVideoIcon;
    private Context context;

    public RecommendItemView(Context context) {
        try {
            layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.content_recommend_layout, null);
            imageView = layout.findViewById(R.id.image_content);
            isExistVideoIcon = layout.findViewById(R.id.is_exist_video);
            titleView = layout.findViewById(R.id.title_item);
            sourceView = layout.findViewById(R.id.source);
            timeUpView = layout.findViewById(R.id.time_up);
            // Set last, so an inflation failure leaves context null too.
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewGroup getView() {
        return layout;
    }

    public void bindData(Article data, int position) {
        try {
            titleView.setText(data.getTitle());
            sourceView.setText(data.getSource());
            timeUpView.setText(data.getTimeLabel());
            RequestCreator requestCreator = ImageUtils.get(context)
                    .load(data.getImageUrl());
            // The placeholder shows while loading and the error image on failure, both taken with
            // index 0 from RandomColorPicker.
            requestCreator.placeholder(RandomColorPicker.getPlaceholder(0));
            requestCreator.error(RandomColorPicker.getErrorImage(0));
            requestCreator.fit();
            requestCreator.into(imageView);
            if (data.hasVideo())
                isExistVideoIcon.setVisibility(View.VISIBLE);
            else
                isExistVideoIcon.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
