// Stand-in for the ad mediation library (not served): a loaded ad with the channel that filled it.
package app.cpmatrix.nativead;

import app.cpmatrix.Channel;

public abstract class GenericNativeAd<T> {
    private final Channel channel;
    private final T nativeAd;

    protected GenericNativeAd(Channel channel, T nativeAd) {
        this.channel = channel;
        this.nativeAd = nativeAd;
    }

    public Channel getChannel() {
        return channel;
    }

    public T getNativeAd() {
        return nativeAd;
    }
}
