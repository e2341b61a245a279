/*
 * Binds a mixed list of articles and ad slots into a RecyclerView, where each ListItem's own type
 * picks the kind of row. The constructor resolves an ad source from the app config and then,
 * depending on the parsed type, either loads one banner or switches ad rows to a native layout.
 * Loaded banners wait in a pool shared by every instance and are handed out one at a time as empty
 * ad rows get bound. Article rows get text, a Picasso-loaded image and a click callback. Binding
 * the last row tells an optional listener that the end was reached.
 */
package com.zenvenix.mob.news.adapter;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.view.TamilTextView;
import com.zenvenix.mob.news.util.AdConfigParser;
import com.zenvenix.mob.news.util.ImageUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AdsContentAdapter extends RecyclerView.Adapter<AdsContentAdapter.BaseViewHolder> {

    /**
     * ListItem.getType() must return one of these values; onCreateViewHolder treats any value
     * other than CONTENT_ITEM_TYPE as an ad row.
     */
    protected static final int AD_ITEM_TYPE = -1;
    protected static final int CONTENT_ITEM_TYPE = 1;
    /**
     * Read live on every count, type and bind call, so any change to this list needs a matching
     * notify call on the adapter.
     */
    public final List<ListItem> items;
    protected final OnItemClickListener clickListener;
    protected Context context;
    /**
     * Only setupAds sets this, for ADMOB_NATIVE, and nothing here sets it back, so once true every
     * ad row uses the native holder.
     */
    protected boolean useNativeAds = false;
    private OnEndReachedListener endListener;
    /**
     * first is the ad type and second is the unit id given to the banner or the native holder; it
     * may be null, and the branches that read it check for that first.
     */
    protected Pair<AdConfigParser.AdType, String> adPair;

    /**
     * adWidth and adHeight only go into the log here; the banner size is fixed to
     * MEDIUM_RECTANGLE.
     */
    protected int adWidth = 320;
    protected int adHeight;
    /**
     * Static, so a banner loaded by one adapter can be shown by another until clearAdViews empties
     * it.
     */
    private static Queue<View> adViewPool = new LinkedList<>();

    public AdsContentAdapter(List<ListItem> items, OnItemClickListener clickListener, Context context) {
        this.items = items;
        this.clickListener = clickListener;

        this.context = context;

        // adPair must be set before setupAds runs, because setupAds reads it.
        adPair = resolveAdConfig();
        setupAds();
    }

    public static void clearAdViews(){
        adViewPool.clear();
    }

    /**
     * Nothing happens when context is null. The banner joins the pool only once its ad has loaded,
     * so an ad row bound before that stays without a banner.
     */
    public void loadBannerAd(String adUnit) {
        if (context != null) {
            // The application context, so a banner left in the static pool keeps no activity alive.
            final AdView adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId(adUnit);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            Log.i("ADS", "Create banner rectangle normal with " + adWidth + "\t" + adHeight);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    // keep the banner for the next ad slot that gets bound, unless a refresh of a
                    // banner already queued or shown brought it here again
                    if (adView.getParent() == null && !adViewPool.contains(adView))
                        adViewPool.add(adView);
                }

                @Override
                public void onAdOpened() {

                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * homeAdsData wins over defaultAdsData when it is non-null and non-empty; an empty home string
     * falls back to the default.
     */
    public Pair<AdConfigParser.AdType, String> resolveAdConfig() {
        String adConfig = AppConfig.defaultAdsData;
        String adData = AppConfig.homeAdsData;

        if (adData != null && !adData.isEmpty()) {
            adConfig = adData;
        }

        Log.i("DEBUG", "The data home page ads is : " + adConfig);
        return AdConfigParser.parseAdSource(adConfig);
    }

    /**
     * Each known type ends the loop on its first pass: ADMOB loads one banner, ADMOB_NATIVE
     * switches ad rows to the native holder and FAN does nothing. With a null pair the passes
     * change nothing, and only adHeight gets set.
     */
    public void setupAds() {
        initAdSize();
        for (int i = 0; i < 3; ++i) {
            Log.i("DEBUG", "ADS Data : " + adPair);

            if (adPair != null && adPair.first.equals(AdConfigParser.AdType.FAN)) {
                break;
            }
            if (adPair != null && adPair.first.equals(AdConfigParser.AdType.ADMOB)) {
                loadBannerAd(adPair.second);
                break;
            }
            if (adPair != null && adPair.first.equals(AdConfigParser.AdType.ADMOB_NATIVE)) {
                useNativeAds = true;
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // An OutOfMemoryError is caught and logged, so that row may stay partly bound and the end
        // check below is skipped for it.
        try {
            if (getItemViewType(position) == AD_ITEM_TYPE) {
                if (useNativeAds) {
                    bindNativeItem(holder, position);
                } else {
                    bindAdItem(holder, position);
                }
            } else {
                bindContentItem((ContentViewHolder) holder, position);
            }
            if (endListener != null) {
                // Fires each time the last row is bound, rebinding included; with 20 items it
                // fires at position 19.
                if (position >= getItemCount() - 1) {
                    endListener.onEndReached();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The native layout is inflated from the adapter's context, the other two from the
        // parent's context.
        if (viewType != CONTENT_ITEM_TYPE) {
            if (useNativeAds) {
                View adView = LayoutInflater.from(context).inflate(R.layout.item_ads_big_banner, parent, false);
                return new AdViewHolder(adView, context, adPair.second);
            } else {
                View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_small_retange_layout, parent, false);
                return new AdsViewHolder(normalView);
            }

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_layout_2, parent, false);

            return new ContentViewHolder(view);
        }
    }

    protected void initAdSize() {
        adHeight = 250;
    }

    public void setEndListener(OnEndReachedListener listener) {
        this.endListener = listener;
    }

    /**
     * The width is not used. This re-runs setupAds(), which for ADMOB loads one more banner into
     * the pool.
     */
    public void refreshAds(int widthDp) {
        setupAds();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item itself decides the kind of row, so it must report AD_ITEM_TYPE or
        // CONTENT_ITEM_TYPE.
        return items.get(position).getType();
    }

    protected void bindAdItem(BaseViewHolder viewHolder, int position) {
        // With FAN or a null pair the row is left as inflated.
        if (adPair != null && adPair.first.equals(AdConfigParser.AdType.FAN)) {
            // FAN ads are not bound here
        } else if (adPair != null && adPair.first.equals(AdConfigParser.AdType.ADMOB)) {
            bindAdmobItem(viewHolder, position);
        } else if (adPair != null && adPair.first.equals(AdConfigParser.AdType.ADMOB_NATIVE)) {
            bindNativeItem(viewHolder, position);
        }
    }

    protected void bindAdmobItem(BaseViewHolder viewHolder, int position) {
        final AdsViewHolder holder = (AdsViewHolder) viewHolder;
        // A holder whose ad layout already has a child keeps its banner when rebound, and an empty
        // pool leaves the row as inflated. poll removes the banner, so each one shows in one row
        // only.
        if (adViewPool.size() > 0 && holder.adsLayout.getChildCount() < 1) {
            try {
                final View adView = adViewPool.poll();
                holder.adsLayout.addView(adView);
                holder.adBox.setVisibility(View.VISIBLE);
                holder.adsLayout.setVisibility(View.VISIBLE);
                holder.splitView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null".
                Log.e("Blind ads", String.valueOf(e.getMessage()));
            }
        }
    }

    protected void bindNativeItem(BaseViewHolder viewHolder, int position) {
        final AdViewHolder holder = (AdViewHolder) viewHolder;
        holder.release();
    }

    protected void bindContentItem(final ContentViewHolder holder, final int position) {
        // The cast assumes every content row holds an Article. The holder keeps the item so the
        // click listener reports the row's current article after recycling.
        holder.item = (Article) items.get(position);
        holder.sourceText.setText(holder.item.getSource());
        holder.timeText.setText(holder.item.getTimeLabel());
        holder.titleText.setText(holder.item.getTitle());
        holder.videoIcon.setVisibility(holder.item.hasVideo() ? View.VISIBLE : View.INVISIBLE);

        try {
            RequestCreator load = ImageUtils.get(context).load(holder.item.getImageUrl());
            // The placeholder and error images are picked by position; fit() resizes the image to
            // the ImageView's measured size.
            load.placeholder(RandomColorPicker.getPlaceholder(position));
            load.error(RandomColorPicker.getErrorImage(position));
            load.fit();
            load.into(holder.imageView);

            // The listener reads holder.item when clicked, not the item it was created with.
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

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }

    public interface OnEndReachedListener {
        void onEndReached();
    }

    /**
     * The ids looked up here must exist in whichever layout is inflated for content rows,
     * content_layout_2 in this class.
     */
    public class ContentViewHolder extends BaseViewHolder {
        public final View root;
        public final TamilTextView sourceText;
        public final TamilTextView timeText;
        public final TamilTextView titleText;
        public final ImageView imageView;
        public final ImageView videoIcon;
        public Article item;

        public ContentViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            sourceText = itemView.findViewById(R.id.source);
            timeText = itemView.findViewById(R.id.time_up);
            titleText = itemView.findViewById(R.id.title_item);
            imageView = itemView.findViewById(R.id.image_content);
            videoIcon = itemView.findViewById(R.id.is_exist_video);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * adsLayout takes a pooled banner, and adBox and splitView are made visible along with it.
     */
    public static class AdsViewHolder extends BaseViewHolder {
        protected final LinearLayout adBox;
        protected final View splitView;
        protected final LinearLayout adsLayout;

        public AdsViewHolder(View itemView) {
            super(itemView);
            adBox = itemView.findViewById(R.id.box_ads_native);
            splitView = itemView.findViewById(R.id.split_view);
            adsLayout = itemView.findViewById(R.id.adsmob_layout);
        }
    }
}
