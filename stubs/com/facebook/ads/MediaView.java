// Stand-in for the Audience Network media view (an ad service, not rebuilt): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    /**
     * Draws nothing, unlike the SDK view, which renders ad media.
     */
    public MediaView(Context context) {
        super(context);
    }
}
