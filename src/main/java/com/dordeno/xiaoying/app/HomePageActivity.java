/*
 * Looks up its layout by name at run time and hands itself to ExitAdDialog twice: to load on
 * create and to show on Back.
 */
package com.dordeno.xiaoying.app;

import android.app.Activity;
import android.os.Bundle;

import facebook.adview.ExitAdDialog;

/**
 * The app's main screen. The exit ad is loaded when it opens, and Back asks through the exit
 * dialog whether to quit.
 */
public class HomePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_home_page", "layout", getPackageName()));
        ExitAdDialog.loadAd(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity by itself; only the dialog can.
        ExitAdDialog.show(this);
    }
}
