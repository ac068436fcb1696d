// Stand-in for the ad mediation library (not served): the options of one channel.
package app.cpmatrix.channel.cp;

import app.cpmatrix.NativeOptions;

public class CpNativeOptions extends NativeOptions {

    public static class Builder extends NativeOptions.Builder<CpNativeOptions> {
        public Builder() {
            super(new CpNativeOptions());
        }
    }
}
