/*
 * Shows the same article-and-ad list as AdsContentAdapter in a grid, changing only the layouts:
 * banner ad rows use ad_grid_layout and article rows use fragment_streamnews. Ad setup, the shared
 * banner pool, row types and the end-of-list callback come unchanged from the parent. The article
 * binding repeats the parent's steps.
 */
package com.zenvenix.mob.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.RequestCreator;

import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ImageUtils;

import java.util.List;

public class GridContentAdapter extends AdsContentAdapter {

    public GridContentAdapter(List<ListItem> items, final OnItemClickListener clickListener, Context context) {
        super(items, clickListener, context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != CONTENT_ITEM_TYPE) {
            if (useNativeAds) {
                View adView = LayoutInflater.from(context).inflate(R.layout.item_ads_big_banner, parent, false);
                return new AdViewHolder(adView, context, adPair.second);
            } else {
                View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_grid_layout, parent, false);
                return new AdsViewHolder(normalView);
            }
        } else {
            // ContentViewHolder looks up source, time_up, title_item, image_content and
            // is_exist_video, so this layout must contain all of those ids.
            View streamView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_streamnews, parent, false);
            return new ContentViewHolder(streamView);
        }
    }

    /**
     * The cast requires an Article for every content row. An OutOfMemoryError during the image
     * request or listener setup leaves the texts set but the click listener possibly missing.
     */
    @Override
    protected void bindContentItem(final ContentViewHolder holder, final int position) {
        holder.item = (Article) items.get(position);
        holder.sourceText.setText(holder.item.getSource());
        holder.timeText.setText(holder.item.getTimeLabel());
        holder.titleText.setText(holder.item.getTitle());
        holder.videoIcon.setVisibility(holder.item.hasVideo() ? View.VISIBLE : View.INVISIBLE);

        try {
            RequestCreator load = ImageUtils.get(context).load(holder.item.getImageUrl());
            load.placeholder(RandomColorPicker.getPlaceholder(position));
            load.error(RandomColorPicker.getErrorImage(position));
            load.fit();
            load.into(holder.imageView);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        Log.v("click", "content");
                        clickListener.onItemClick(holder.item);
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
