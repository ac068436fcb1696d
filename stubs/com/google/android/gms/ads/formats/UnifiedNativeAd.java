// Stand-in for the Google Mobile Ads unified native ad (an ad service, not rebuilt): ads come from
// an inventory keyed by ad unit id that is empty unless a test stocks it.
package com.google.android.gms.ads.formats;

import java.util.HashMap;
import java.util.Map;

public class UnifiedNativeAd {
    private static final Map<String, UnifiedNativeAd> INVENTORY = new HashMap<>();
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;
    private Runnable clickListener;

    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    /**
     * Stocks the ad that the unit serves; null leaves the unit without fill.
     */
    public static void stock(String adUnitId, UnifiedNativeAd ad) {
        INVENTORY.put(adUnitId, ad);
    }

    /**
     * The ad the unit serves, which reports its clicks to clickListener; null when none fills.
     */
    public static UnifiedNativeAd load(String adUnitId, Runnable clickListener) {
        // Answers synchronously, unlike the SDK, which loads through an AdLoader and hands the ad
        // to a callback.
        UnifiedNativeAd ad = INVENTORY.get(adUnitId);
        if (ad != null) {
            ad.clickListener = clickListener;
        }
        return ad;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    void performClick() {
        clickListener.run();
    }
}
