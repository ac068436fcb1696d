// Stand-in for the Google Mobile Ads native ad view (an ad service, not rebuilt): a frame whose
// asset views report clicks to the ad set on it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setMediaView(MediaView view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Only asset views set before this call get click handlers, and no impression is recorded,
        // unlike the SDK view.
        for (View view : assetViews) {
            view.setOnClickListener(clicked -> nativeAd.performClick());
        }
    }
}
