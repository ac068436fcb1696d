// Stand-in for the ad mediation library (not served): the options of one channel.
package app.cpmatrix.channel.doubleclickforpublisher;

import app.cpmatrix.NativeOptions;

public class DfpNativeOptions extends NativeOptions {

    public static class Builder extends NativeOptions.Builder<DfpNativeOptions> {
        public Builder() {
            super(new DfpNativeOptions());
        }
    }
}
