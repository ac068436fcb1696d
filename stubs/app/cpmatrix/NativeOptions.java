// Stand-in for the ad mediation library (not served): one channel's ad unit and whether the
// matrix may ask it.
package app.cpmatrix;

public class NativeOptions {
    private String adUnitId;
    private boolean enabled = true;

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder<T extends NativeOptions> {
        private final T options;

        protected Builder(T options) {
            this.options = options;
        }

        public Builder<T> setAdUnitId(String adUnitId) {
            ((NativeOptions) options).adUnitId = adUnitId;
            return this;
        }

        public Builder<T> setEnabled(boolean enabled) {
            ((NativeOptions) options).enabled = enabled;
            return this;
        }

        public T build() {
            return options;
        }
    }
}
