/*
 * Robolectric tests drive FANSplashActivity through its intro, policy acceptance, storage
 * permission, ad and hand-off to HomePageActivity. Each test launches the activity, advances the
 * main looper's clock with idle, and reads views by resource name. Ads and remote values are
 * stocked through Fixtures and stay in place for the rest of the test. Default preferences also
 * persist across launches within one test. Permission results are delivered by calling
 * onRequestPermissionsResult directly, and lifecycle steps are driven through the kept controller.
 */
package com.dordeno.xiaoying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.xiaoying.app.HomePageActivity;
import com.facebook.ads.AdOptionsView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

public class FANSplashActivityTest extends Fixtures {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The panel's expected message; the settings mode appends a hint to it.
     */
    private static final String MESSAGE = "Storage access is needed to save and edit your videos. Please allow Storage access.";

    /**
     * Kept so tests can pause, resume, stop and destroy the launched activity later.
     */
    private ActivityController<FANSplashActivity> controller;
    private FANSplashActivity activity;

    /**
     * setup runs the activity through create, start and resume. Each call replaces controller and
     * activity, so later assertions see only the latest launch. The 100 ms idle lets work posted
     * during creation run.
     */
    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(FANSplashActivity.class, intent).setup();
        activity = controller.get();
        idle(100);
    }

    private void launch() {
        launch(new Intent(context(), FANSplashActivity.class));
    }

    private View view(String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    private void click(String idName) {
        view(idName).performClick();
    }

    private void grantStorage() {
        // The grant is granted on the application shadow, so only checks made after this call see
        // it; tests grant it right after launch, before the delayed check runs.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    private void assertHomeOpened() {
        // getNextStartedActivity takes the intent off the queue, and a null result fails here with
        // a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void acceptPolicyBefore() {
        // commit writes synchronously, so the launch that follows already reads the policy as
        // accepted.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("spl_agree_policy", true).commit();
    }

    /**
     * Counting the 100 ms of launch: at 1400 ms only the logo shows, at 2900 ms the name shows,
     * and by 4900 ms the policy is fully visible.
     */
    @Test
    public void firstLaunchFadesInLogoNameThenPolicy() {
        launch();
        idle(1300);
        assertEquals(View.VISIBLE, view("appadx_iv_logo").getVisibility());
        assertEquals(View.INVISIBLE, view("appadx_iv_app_name").getVisibility());
        idle(1500);
        assertEquals(View.VISIBLE, view("appadx_iv_app_name").getVisibility());
        assertEquals(View.INVISIBLE, view("appadx_layout_policy").getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, view("appadx_layout_policy").getVisibility());
        assertEquals(1f, view("appadx_layout_policy").getAlpha(), 0f);
        assertEquals("By tapping Start you agree to our Terms of Service and Privacy Policy.", text("appadx_text_policy"));
        assertEquals("Start", text("appadx_view_start"));
    }

    /**
     * Start without the permission saves the acceptance, hides the splash view and shows the
     * permission panel.
     */
    @Test
    public void startWithoutPermissionStoresPolicyAndShowsPanel() {
        launch();
        idle(4500);
        click("appadx_view_start");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("spl_agree_policy", false));
        assertEquals(View.GONE, view("appadx_splash_view").getVisibility());
        assertEquals(View.VISIBLE, view("view_permission").getVisibility());
        assertEquals("Allow access to Storage", text("tv_per_title"));
        assertEquals(MESSAGE, text("tv_per_message"));
        assertEquals("Allow", text("tv_per_allow"));
        assertEquals("Deny", text("tv_per_deny"));
    }

    @Test
    public void startWithPermissionAndNoAdOpensHome() {
        launch();
        grantStorage();
        idle(4500);
        click("appadx_view_start");
        assertHomeOpened();
    }

    /**
     * Counting the launch, the ad layout is still gone at 4800 ms and shown by 5800 ms, and
     * nothing is started while it is up.
     */
    @Test
    public void returningUserChecksPermissionTwoSecondsAfterIntroAndShowsAd() {
        acceptPolicyBefore();
        stockFan("YOUR_FAN_PLACEMENT_ID", "Returning");
        launch();
        grantStorage();
        idle(4700);
        assertEquals(View.GONE, view("layout_view_ad").getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, view("layout_view_ad").getVisibility());
        assertEquals(View.GONE, view("appadx_splash_view").getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Allow hides the panel and requests the permission with code 200. A granted result opens home
     * and logs user_allow_permission under the FirebaseAnalytics tag.
     */
    @Test
    public void allowRequestsPermissionAndGrantOpensHome() {
        acceptPolicyBefore();
        launch();
        idle(5200);
        click("tv_per_allow");
        assertEquals(View.GONE, view("view_permission").getVisibility());
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(200, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertHomeOpened();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("user_allow_permission")));
    }

    /**
     * The rationale flag is set only after Allow was pressed. With it, a denial brings back the
     * same panel and logs user_deny_permission, and Allow requests again.
     */
    @Test
    public void denialWithRationaleShowsPanelAgain() {
        launch();
        click("appadx_view_start");
        click("tv_per_allow");
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(200, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(View.VISIBLE, view("view_permission").getVisibility());
        assertEquals("Allow", text("tv_per_allow"));
        assertEquals("Deny", text("tv_per_deny"));
        assertEquals(MESSAGE, text("tv_per_message"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("user_deny_permission")));
        click("tv_per_allow");
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * Without a rationale, the denial switches the panel to settings mode. Allow there opens the
     * app details screen for this package.
     */
    @Test
    public void finalDenialSendsToAppSettingsAndResumesWithPermission() {
        launch();
        click("appadx_view_start");
        activity.onRequestPermissionsResult(200, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("App settings", text("tv_per_allow"));
        assertEquals("Not now", text("tv_per_deny"));
        assertEquals(MESSAGE + "\n\nOpen App settings and turn on Storage in Permissions.", text("tv_per_message"));
        click("tv_per_allow");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.dordeno.xiaoying"), settings.getData());

        controller.pause().resume();
        // The settings intent was already taken off the queue, so null means the first resume
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        grantStorage();
        controller.pause().resume();
        assertHomeOpened();
    }

    /**
     * Deny finishes the splash without starting any activity.
     */
    @Test
    public void denyClosesSplashWithoutHome() {
        launch();
        click("appadx_view_start");
        click("tv_per_deny");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The launch intent's data URI reaches home as the string extra key_intent_data.
     */
    @Test
    public void skipOpensHomeWithLaunchData() {
        acceptPolicyBefore();
        stockFan("YOUR_FAN_PLACEMENT_ID", "Skip");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/42")));
        grantStorage();
        idle(5200);
        click("appadx_btn_skip_ad");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("app://open/42", home.getStringExtra("key_intent_data"));
    }

    /**
     * Clicking the ad's call to action starts nothing at once; home opens on the next resume.
     */
    @Test
    public void adClickOpensHomeOnResume() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "Clicked");
        launch();
        click("native_cta");
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume();
        assertHomeOpened();
    }

    /**
     * Three launches share preferences and the stocked ad. Without the policy, Back only finishes.
     * With it, Back opens home. With extra_nt_splash_live off, Back finishes, and 5500 ms after
     * destroy still nothing starts.
     */
    @Test
    public void backOpensHomeOnlyWithAdAndPolicy() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "Back");
        launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        acceptPolicyBefore();
        launch();
        activity.onBackPressed();
        assertHomeOpened();

        config("node2", "extra_nt_splash_live", "false");
        launch();
        grantStorage();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idle(5500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Besides the texts, an AdOptionsView is inserted as the first child of native_adchoice_view.
     */
    @Test
    public void fanAdIsBoundToTheAdViews() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "Fan");
        launch();
        assertEquals("Fan", text("native_ad_title"));
        assertEquals("Fan body", text("native_ad_body"));
        assertEquals("Fan cta", text("native_cta"));
        assertTrue(((ViewGroup) view("native_adchoice_view")).getChildAt(0) instanceof AdOptionsView);
        assertEquals(View.VISIBLE, view("layout_ad_root").getVisibility());
    }

    @Test
    public void googleAdsWrapTheContentInTheirAdView() {
        // The second pass keeps the first pass's stocked ad and overwrites netPriority.
        String[][] channels = {{"gad", "YOUR_ADMOB_NATIVE_AD_UNIT_ID", "Gad"}, {"dfp", "YOUR_DFP_AD_UNIT_ID", "Dfp"}};
        for (String[] channel : channels) {
            Drawable icon = new ColorDrawable(Color.RED);
            config("node1", "netPriority", channel[0]);
            stockGoogle(channel[1], channel[2], new NativeAd.Image(icon));
            launch();
            assertEquals(channel[2], text("native_ad_title"));
            assertEquals(channel[2] + " body", text("native_ad_body"));
            assertEquals(channel[2] + " cta", text("native_cta"));
            // The icon drawable is shown in an ImageView inserted as the first child of
            // native_layout_icon.
            assertSame(icon, ((ImageView) ((ViewGroup) view("native_layout_icon")).getChildAt(0)).getDrawable());
            View adView = ((ViewGroup) view("layout_ad_root")).getChildAt(0);
            assertTrue(adView instanceof UnifiedNativeAdView);
            // The Google ad view is inserted into layout_ad_root and becomes the parent of
            // layout_content_ad.
            assertSame(adView, view("layout_content_ad").getParent());
        }
    }

    @Test
    public void houseAdBindsItsDefaultListingOnly() throws Exception {
        // The house ad is stocked under unit splash, and its banner and icon load through Picasso.
        config("node1", "netPriority", "cp");
        stockCp("splash", "default", "House");
        launch();
        assertEquals("House", text("native_ad_title"));
        assertEquals("House desc", text("native_ad_body"));
        assertEquals("House cta", text("native_cta"));
        ImageView banner = (ImageView) ((ViewGroup) view("native_layout_media")).getChildAt(0);
        ImageView icon = (ImageView) ((ViewGroup) view("native_layout_icon")).getChildAt(0);
        awaitPicasso(banner, icon);
        assertNotNull(banner.getDrawable());
        assertNotNull(icon.getDrawable());
        assertEquals(View.VISIBLE, view("layout_ad_root").getVisibility());

        // Restocking the unit with only an fr listing binds nothing and hides the ad root, so only
        // the default listing is used.
        stockCp("splash", "fr", "Ailleurs");
        launch();
        assertEquals("", text("native_ad_title"));
        assertEquals(View.GONE, view("layout_ad_root").getVisibility());
    }

    @Test
    public void remoteConfigDecidesWhichAdLoads() {
        launch();
        // With nothing stocked, three NativeAdsView log entries contain status: 3 and the title
        // stays empty.
        assertEquals(3, ShadowLog.getLogsForTag("NativeAdsView").stream().filter(log -> log.msg.contains("status: 3")).count());
        assertEquals("", text("native_ad_title"));

        stockFan("YOUR_FAN_PLACEMENT_ID", "Fan");
        stockGoogle("YOUR_ADMOB_NATIVE_AD_UNIT_ID", "Gad", null);
        // A priority of gad,fan puts Gad ahead of the stocked Fan ad.
        config("node1", "netPriority", "gad,fan");
        launch();
        assertEquals("Gad", text("native_ad_title"));

        config("node1", "netPriority", null);
        // With the priority cleared, turning fan_nt_splash_live off still leaves Gad.
        config("node1", "fan_nt_splash_live", "false");
        launch();
        assertEquals("Gad", text("native_ad_title"));

        config("node1", "fan_nt_splash_live", null);
        // fan_nt_splash replaces the Fan placement id, so the ad stocked under fan-remote loads.
        config("node1", "fan_nt_splash", "fan-remote");
        stockFan("fan-remote", "Remote");
        launch();
        assertEquals("Remote", text("native_ad_title"));

        // Turning extra_nt_splash_live off on node2 shows no ad, though ads are stocked.
        config("node2", "extra_nt_splash_live", "false");
        launch();
        assertEquals("", text("native_ad_title"));
    }

    /**
     * Fails the preferences, as storage that can't be read would.
     */
    @Implements(PreferenceManager.class)
    public static class ShadowFailingPreferences {
        /**
         * Every call throws, so each read or write of default preferences fails.
         */
        @Implementation
        protected static android.content.SharedPreferences getDefaultSharedPreferences(android.content.Context context) {
            throw new IllegalStateException("storage unavailable");
        }
    }

    @Test
    @Config(shadows = ShadowFailingPreferences.class)
    public void setupFailureOpensHome() {
        // Even when setup fails, the splash still opens home.
        launch();
        assertHomeOpened();
    }
}
