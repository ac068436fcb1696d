// Stand-in for the ad mediation library (not served): what a matrix reports, on the main thread.
package app.cpmatrix.nativead;

import app.cpmatrix.Channel;

public interface MatrixNativeAdListener {
    void onAdImpression(GenericNativeAd genericNativeAd);

    void onAdClicked(GenericNativeAd genericNativeAd);

    void onAdLoaded(GenericNativeAd genericNativeAd);

    void onAdFailedToLoad(GenericNativeAd genericNativeAd, Channel channel, String message, int status);
}
