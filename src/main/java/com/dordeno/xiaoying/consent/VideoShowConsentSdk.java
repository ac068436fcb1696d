/*
 * One shared instance fills a TextView with the string resource named consent_agreement, looked up
 * by name in the activity's package.
 */
package com.dordeno.xiaoying.consent;

import android.app.Activity;
import android.widget.TextView;

public class VideoShowConsentSdk {
    private static final VideoShowConsentSdk INSTANCE = new VideoShowConsentSdk();

    public static VideoShowConsentSdk instance() {
        return INSTANCE;
    }

    /**
     * Shows the agreement the user accepts with Start.
     */
    public void inflateAgreementString(Activity activity, TextView textView) {
        // getIdentifier returns 0 for an unknown name, and setText then throws
        // Resources.NotFoundException.
        textView.setText(activity.getResources().getIdentifier("consent_agreement", "string", activity.getPackageName()));
    }
}
