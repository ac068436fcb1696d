// Stand-in for the ad mediation library (not served): an ad of the FAN channel.
package app.cpmatrix.channel.fan;

import com.facebook.ads.NativeAd;

import app.cpmatrix.Channel;
import app.cpmatrix.nativead.GenericNativeAd;

public class FANNativeAdMatrix extends GenericNativeAd<NativeAd> {
    public FANNativeAdMatrix(NativeAd nativeAd) {
        super(Channel.FAN, nativeAd);
    }
}
