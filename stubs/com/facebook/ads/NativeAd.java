// Stand-in for the Audience Network native ad (an ad service, not rebuilt): ads come from an
// inventory keyed by placement id that is empty unless a test stocks it.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd {
    private static final Map<String, NativeAd> INVENTORY = new HashMap<>();
    private final String advertiserName;
    private final String adBodyText;
    private final String adCallToAction;
    private Runnable clickListener;

    public NativeAd(String advertiserName, String adBodyText, String adCallToAction) {
        this.advertiserName = advertiserName;
        this.adBodyText = adBodyText;
        this.adCallToAction = adCallToAction;
    }

    /**
     * Stocks the ad that the placement serves; null leaves the placement without fill.
     */
    public static void stock(String placementId, NativeAd ad) {
        INVENTORY.put(placementId, ad);
    }

    /**
     * The ad the placement serves, which reports its clicks to clickListener; null when none fills.
     */
    public static NativeAd load(String placementId, Runnable clickListener) {
        // Answers synchronously, unlike the SDK, whose loadAd() fetches over the network and
        // reports to a NativeAdListener.
        NativeAd ad = INVENTORY.get(placementId);
        if (ad != null) {
            ad.clickListener = clickListener;
        }
        return ad;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
        // Only clickableViews get click handlers; adView, mediaView and iconView are ignored.
        for (View view : clickableViews) {
            view.setOnClickListener(clicked -> clickListener.run());
        }
    }
}
