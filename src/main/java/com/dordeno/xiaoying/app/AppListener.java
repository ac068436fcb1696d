/*
 * Starts HomePageActivity from the given activity, copying every map entry into the intent as an
 * extra.
 */
package com.dordeno.xiaoying.app;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppListener {

    /**
     * Opens the home page, handing each entry of data on as an intent extra.
     */
    public static void gotoHomePageActivity(Activity activity, HashMap<String, Object> data) {
        Intent intent = new Intent(activity, HomePageActivity.class);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each value is cast to Serializable, so a value of another type throws
            // ClassCastException and no activity starts.
            intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
        }
        activity.startActivity(intent);
    }
}
