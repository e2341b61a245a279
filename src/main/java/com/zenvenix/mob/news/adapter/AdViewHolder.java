/*
 * Shows one native ad inside a list row. The constructor hides the ad view and sends an ad request
 * at once. Only when an ad arrives does it style the template with that ad and show the divider
 * and the ad view. Each holder that is built sends its own request, so the row stays collapsed
 * until one succeeds. A hierarchy listener on the media view adjusts the images the ad SDK adds to
 * it.
 */
package com.zenvenix.mob.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zenvenix.mob.news.ukraine.R;

public class AdViewHolder extends AdsContentAdapter.AdsViewHolder {
    private View divider;
    private UnifiedNativeAdView nativeAdView;

    public AdViewHolder(final View itemView, Context context, String id) {
        super(itemView);
        divider = itemView.findViewById(R.id.item_divider);
        nativeAdView = itemView.findViewById(R.id.native_ad_view);
        // The ad view stays hidden until an ad has loaded, so a slow or failed request leaves no
        // empty ad box in the list.
        nativeAdView.setVisibility(View.GONE);
        AdLoader.Builder builder = new AdLoader.Builder(context, id);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().build();

                // Uses the default template style and hands the whole loaded ad to the
                // TemplateView for rendering.
                TemplateView template = itemView.findViewById(R.id.my_template);
                template.setStyles(styles);
                template.setNativeAd(unifiedNativeAd);
                divider.setVisibility(View.VISIBLE);
                nativeAdView.setVisibility(View.VISIBLE);

            }
        });

        AdLoader adsLoader = builder.build();
        adsLoader.loadAd(new AdRequest.Builder().build());

        MediaView mediaView = itemView.findViewById(R.id.media_view);

        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The SDK adds its own child views to the media view. Setting adjustViewBounds on
                // image children lets them keep their aspect ratio instead of stretching to the
                // view's bounds.
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    public void release() {

    }
}
