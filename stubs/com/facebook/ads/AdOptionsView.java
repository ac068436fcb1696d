// Stand-in for the Audience Network AdChoices view (an ad service, not rebuilt): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    /**
     * Ignores the ad and layout, unlike the SDK view, which shows the AdChoices icon.
     */
    public AdOptionsView(Context context, NativeAd nativeAd, View adLayout) {
        super(context);
    }
}
