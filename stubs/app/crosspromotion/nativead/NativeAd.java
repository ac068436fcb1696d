// Stand-in for the house-ads (cross promotion) native ad (an ad service, not rebuilt): ads come from
// an inventory keyed by ad unit id that is empty unless a test stocks it.
package app.crosspromotion.nativead;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import app.crosspromotion.entity.Ad;

public class NativeAd {
    private static final Map<String, NativeAd> INVENTORY = new HashMap<>();
    private final Ad ad;
    private Runnable clickListener;

    public NativeAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * Stocks the ad that the unit serves; null leaves the unit without fill.
     */
    public static void stock(String adUnitId, NativeAd nativeAd) {
        INVENTORY.put(adUnitId, nativeAd);
    }

    /**
     * The ad the unit serves, which reports its clicks to clickListener; null when none fills.
     */
    public static NativeAd load(String adUnitId, Runnable clickListener) {
        NativeAd nativeAd = INVENTORY.get(adUnitId);
        if (nativeAd != null) {
            nativeAd.clickListener = clickListener;
        }
        return nativeAd;
    }

    public Ad getAd() {
        return ad;
    }

    public void registerInteractionViews(View... views) {
        for (View view : views) {
            view.setOnClickListener(clicked -> clickListener.run());
        }
    }
}
