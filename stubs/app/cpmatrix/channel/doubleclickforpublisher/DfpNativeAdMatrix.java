// Stand-in for the ad mediation library (not served): an ad of the DFP channel.
package app.cpmatrix.channel.doubleclickforpublisher;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.cpmatrix.Channel;
import app.cpmatrix.nativead.GenericNativeAd;

public class DfpNativeAdMatrix extends GenericNativeAd<UnifiedNativeAd> {
    public DfpNativeAdMatrix(UnifiedNativeAd nativeAd) {
        super(Channel.DFP, nativeAd);
    }
}
