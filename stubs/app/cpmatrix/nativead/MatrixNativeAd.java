// Stand-in for the ad mediation library (not served): asks the enabled channels in priority order
// and keeps the first ad that fills.
package app.cpmatrix.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import app.cpmatrix.Channel;
import app.cpmatrix.NativeOptions;
import app.cpmatrix.channel.admob.AdMobNativeAdMatrix;
import app.cpmatrix.channel.admob.AdMobNativeOptions;
import app.cpmatrix.channel.cp.CpNativeAdMatrix;
import app.cpmatrix.channel.cp.CpNativeOptions;
import app.cpmatrix.channel.doubleclickforpublisher.DfpNativeAdMatrix;
import app.cpmatrix.channel.doubleclickforpublisher.DfpNativeOptions;
import app.cpmatrix.channel.fan.FANNativeAdMatrix;
import app.cpmatrix.channel.fan.FANNativeOptions;

public class MatrixNativeAd {
    /**
     * Status given with onAdFailedToLoad when a channel has no ad for its unit.
     */
    public static final int NO_FILL = 3;

    private final Builder builder;
    private GenericNativeAd ad;

    private MatrixNativeAd(Builder builder) {
        this.builder = builder;
    }

    public boolean isAdLoaded() {
        return ad != null;
    }

    public GenericNativeAd getAd() {
        return ad;
    }

    /**
     * Loads on the main thread, as soon as the caller has returned; a disabled matrix loads nothing.
     */
    public void load() {
        if (builder.enabled) {
            new Handler(Looper.getMainLooper()).post(this::loadByPriority);
        }
    }

    public void reload() {
        ad = null;
        load();
    }

    private void loadByPriority() {
        for (String token : builder.priority.split(",")) {
            Channel channel;
            try {
                channel = Channel.valueOf(token.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                continue;
            }
            NativeOptions options = builder.options.get(channel);
            if (options == null || !options.isEnabled()) {
                continue;
            }
            GenericNativeAd filled = fill(channel, options.getAdUnitId());
            if (filled != null) {
                ad = filled;
                builder.listener.onAdLoaded(filled);
                return;
            }
            builder.listener.onAdFailedToLoad(null, channel, "No fill for " + options.getAdUnitId(), NO_FILL);
        }
    }

    private GenericNativeAd fill(Channel channel, String adUnitId) {
        Runnable clicked = () -> builder.listener.onAdClicked(ad);
        switch (channel) {
            case FAN:
                NativeAd fan = NativeAd.load(adUnitId, clicked);
                return fan == null ? null : new FANNativeAdMatrix(fan);
            case CP:
                app.crosspromotion.nativead.NativeAd cp = app.crosspromotion.nativead.NativeAd.load(adUnitId, clicked);
                return cp == null ? null : new CpNativeAdMatrix(cp);
            case GAD:
                UnifiedNativeAd gad = UnifiedNativeAd.load(adUnitId, clicked);
                return gad == null ? null : new AdMobNativeAdMatrix(gad);
            default:
                UnifiedNativeAd dfp = UnifiedNativeAd.load(adUnitId, clicked);
                return dfp == null ? null : new DfpNativeAdMatrix(dfp);
        }
    }

    public static class Builder {
        private final Map<Channel, NativeOptions> options = new EnumMap<>(Channel.class);
        private boolean enabled = true;
        private String priority = "";
        private MatrixNativeAdListener listener;

        public Builder(Context context) {
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setFANOptions(FANNativeOptions fanOptions) {
            options.put(Channel.FAN, fanOptions);
            return this;
        }

        public Builder setCpOptions(CpNativeOptions cpOptions) {
            options.put(Channel.CP, cpOptions);
            return this;
        }

        public Builder setAdMobOptions(AdMobNativeOptions adMobOptions) {
            options.put(Channel.GAD, adMobOptions);
            return this;
        }

        public Builder setDfpOptions(DfpNativeOptions dfpOptions) {
            options.put(Channel.DFP, dfpOptions);
            return this;
        }

        public Builder setAdPriority(String priority) {
            this.priority = priority;
            return this;
        }

        public Builder setListener(MatrixNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public MatrixNativeAd build() {
            return new MatrixNativeAd(this);
        }
    }
}
