// Stand-in for the ad mediation library (not served): the options of one channel.
package app.cpmatrix.channel.fan;

import app.cpmatrix.NativeOptions;

public class FANNativeOptions extends NativeOptions {

    public static class Builder extends NativeOptions.Builder<FANNativeOptions> {
        public Builder() {
            super(new FANNativeOptions());
        }
    }
}
