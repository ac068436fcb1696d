// Stand-in for the ad mediation library (not served): the options of one channel.
package app.cpmatrix.channel.admob;

import app.cpmatrix.NativeOptions;

public class AdMobNativeOptions extends NativeOptions {

    public static class Builder extends NativeOptions.Builder<AdMobNativeOptions> {
        public Builder() {
            super(new AdMobNativeOptions());
        }
    }
}
