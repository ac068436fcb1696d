// Stand-in for the ad mediation library (not served): an ad of the GAD channel.
package app.cpmatrix.channel.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.cpmatrix.Channel;
import app.cpmatrix.nativead.GenericNativeAd;

public class AdMobNativeAdMatrix extends GenericNativeAd<UnifiedNativeAd> {
    public AdMobNativeAdMatrix(UnifiedNativeAd nativeAd) {
        super(Channel.GAD, nativeAd);
    }
}
