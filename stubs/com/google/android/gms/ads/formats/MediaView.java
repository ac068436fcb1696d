// Stand-in for the Google Mobile Ads media view (an ad service, not rebuilt): an empty view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    /**
     * Draws nothing, unlike the SDK view, which shows the ad's media.
     */
    public MediaView(Context context) {
        super(context);
    }
}
