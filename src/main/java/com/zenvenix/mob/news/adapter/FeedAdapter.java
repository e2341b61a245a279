/*
 * Creates and binds the rows of a news feed that mixes articles with ads. getItemViewType tags ad
 * items as ads, positions 0, 5, 10 and so on as big-image rows, and every other position as a grid
 * row. onCreateViewHolder turns that tag into a layout and holder. bindContentItem fills each
 * article row, starts its image load and sends clicks to the shared listener.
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

public class FeedAdapter extends AdsContentAdapter {

    public FeedAdapter(List<ListItem> items, OnItemClickListener listener, Context context) {
        super(items, listener, context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case AD_ITEM_TYPE:
                // Native ads get a holder that loads its own ad, using the second value of adPair
                // as the ad unit id. Otherwise a plain ad grid layout is used.
                if (useNativeAds) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_ads_big_banner, parent, false);
                    return new AdViewHolder(view, context, adPair.second);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ad_grid_layout, parent, false);

                    return new AdsViewHolder(view);
                }
            // getItemViewType here never returns 0, but type 0 shares the big-image layout with
            // -2.
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.content_big_image, parent, false);
                return new ContentViewHolder(view);

            // Any other type, including the 3 returned by getItemViewType, uses the full-width
            // grid layout.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.content_grid_layout_full, parent, false);
                return new ContentViewHolder(view);
            case -2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.content_big_image, parent, false);
                return new ContentViewHolder(view);
        }
    }

    @Override
    protected void initAdSize() {
        // Overrides the base adapter's ad height for this feed.
        adHeight = 270;
    }

    @Override
    public int getItemViewType(int position) {

        // The ad check comes first, so an ad at position 0 or 5 still gets the ad layout rather
        // than the big image.
        if (items.get(position).getType() == AD_ITEM_TYPE) {
            return AD_ITEM_TYPE;
        }
        // every fifth item is shown with a big image
        if (position == 0 || position % 5 == 0)
            return -2;
        // Example: position 7 returns 3 and gets the grid layout; position 10 returns -2 and gets
        // the big image.
        return 3;
    }

    @Override
    protected void bindContentItem(final ContentViewHolder holder, final int position) {

        // Non-ad rows are cast to Article. The item is kept on the holder, so the click handler
        // reports whichever item was bound to it last.
        holder.item = (Article) items.get(position);
        holder.sourceText.setText(holder.item.getSource());
        holder.timeText.setText(holder.item.getTimeLabel());
        holder.titleText.setText(holder.item.getTitle());
        holder.videoIcon.setVisibility(holder.item.hasVideo() ? View.VISIBLE : View.INVISIBLE);
        try {


            RequestCreator builder = ImageUtils.get(context)
                    .load(holder.item.getImageUrl());
            // The placeholder and error drawables depend on the row position, so a row shows the
            // same colour block while loading and after a failed load.
            builder.placeholder(RandomColorPicker.getPlaceholder(position));
            builder.error(RandomColorPicker.getErrorImage(position));
            // fit() scales the image to the ImageView's measured size.
            builder.fit();
            builder.into(holder.imageView);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        Log.v("click", "content");
                        clickListener.onItemClick(holder.item);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError thrown while setting up the image load is swallowed. The click
            // listener is set inside the same try, so such a row gets no new click handler.
            error.printStackTrace();
        }
    }


}
