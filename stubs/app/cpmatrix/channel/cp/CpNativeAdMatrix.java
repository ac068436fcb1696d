// Stand-in for the ad mediation library (not served): an ad of the CP channel.
package app.cpmatrix.channel.cp;

import app.crosspromotion.nativead.NativeAd;

import app.cpmatrix.Channel;
import app.cpmatrix.nativead.GenericNativeAd;

public class CpNativeAdMatrix extends GenericNativeAd<NativeAd> {
    public CpNativeAdMatrix(NativeAd nativeAd) {
        super(Channel.CP, nativeAd);
    }
}
