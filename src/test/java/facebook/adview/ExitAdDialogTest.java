/*
 * Tests the exit flow of HomePageActivity: each test opens a fresh home page, presses Back and
 * inspects the latest dialog through ShadowDialog. Ads and remote values come from Fixtures and
 * stay in place across the openHome calls within a test. Home loads its exit ad when it is
 * created, so changes to config or stock need a new openHome, or an ad click, before Back sees
 * them.
 */
package facebook.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.xiaoying.Fixtures;
import com.dordeno.xiaoying.app.HomePageActivity;
import com.facebook.ads.AdOptionsView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExitAdDialogTest extends Fixtures {
    /**
     * Replaced on every openHome; Back and assertions act on the latest one.
     */
    private HomePageActivity home;
    private Dialog dialog;

    private void openHome() {
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle(100);
    }

    /**
     * Presses Back on the home page; false when no dialog came up.
     */
    private boolean back() {
        // A dialog counts only if it differs from the latest one before the press and is showing.
        // So each Back in a test must bring up a new Dialog object.
        Dialog before = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog != before && dialog.isShowing();
    }

    private View view(String idName) {
        return view(dialog.getWindow().getDecorView(), idName);
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /**
     * Also requires root_ad_view to be visible, which holds only when an ad was bound.
     */
    private void assertTexts(String title, String body, String cta) {
        assertEquals(title, text("native_ad_title"));
        assertEquals(body, text("native_ad_body"));
        assertEquals(cta, text("native_cta"));
        assertEquals(View.VISIBLE, view("root_ad_view").getVisibility());
    }

    @Test
    public void backShowsFanAdFullScreenWithMediaBoxOf16By9() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "Exit");
        openHome();
        assertTrue(back());
        assertTexts("Exit", "Exit body", "Exit cta");
        assertTrue(((ViewGroup) view("native_adchoice_view")).getChildAt(0) instanceof AdOptionsView);
        // The screen is 320 px wide: 320 / 16 * 9.
        assertEquals(180, view("native_layout_media").getLayoutParams().height);
        // The dialog window fills the screen in both directions.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
    }

    @Test
    public void googleAdsWrapTheContentInTheirAdView() {
        // Each pass sets netPriority to the channel and stocks under that channel's default exit
        // ad unit; the icon lands in native_ad_icon.
        String[][] channels = {{"gad", "ca-app-pub-0000000000000000/0000000000", "Gad"}, {"dfp", "/YOUR_DFP_NETWORK_CODE/YOUR_DFP_AD_UNIT", "Dfp"}};
        for (String[] channel : channels) {
            Drawable icon = new ColorDrawable(Color.BLUE);
            config("node1", "netPriority", channel[0]);
            stockGoogle(channel[1], channel[2], new NativeAd.Image(icon));
            openHome();
            assertTrue(back());
            assertTexts(channel[2], channel[2] + " body", channel[2] + " cta");
            assertSame(icon, ((ImageView) ((ViewGroup) view("native_ad_icon")).getChildAt(0)).getDrawable());
            View adView = ((ViewGroup) view("root_ad_view")).getChildAt(0);
            assertTrue(adView instanceof UnifiedNativeAdView);
            // The Google ad view is inserted into root_ad_view and wraps layout_content_ad.
            assertSame(adView, view("layout_content_ad").getParent());
        }
    }

    @Test
    public void houseAdShowsDefaultListingWithPicassoImages() throws Exception {
        config("node1", "netPriority", "cp");
        // The house ad for this placement is stocked under unit export.
        stockCp("export", "default", "House");
        openHome();
        assertTrue(back());
        assertTexts("House", "House desc", "House cta");
        ImageView banner = (ImageView) ((ViewGroup) view("native_layout_media")).getChildAt(0);
        ImageView icon = (ImageView) ((ViewGroup) view("native_ad_icon")).getChildAt(0);
        awaitPicasso(banner, icon);
        assertNotNull(banner.getDrawable());
        assertNotNull(icon.getDrawable());
    }

    /**
     * Exit ids come from the fan_nt_exit, gad_nt_exit and dfp_nt_exit keys, and netPriority orders
     * them fan, dfp, gad.
     */
    @Test
    public void remoteConfigBuildsTheExitPlacement() {
        stockFan("fan-exit", "Remote fan");
        stockGoogle("gad-exit", "Remote gad", null);
        stockGoogle("dfp-exit", "Remote dfp", null);
        config("node1", "fan_nt_exit", "fan-exit");
        config("node1", "gad_nt_exit", "gad-exit");
        config("node1", "dfp_nt_exit", "dfp-exit");
        config("node1", "netPriority", "fan,dfp,gad");
        openHome();
        assertTrue(back());
        assertEquals("Remote fan", text("native_ad_title"));

        // With Fan turned off, the next network in priority, DFP, is shown.
        config("node1", "fan_nt_exit_live", "false");
        openHome();
        assertTrue(back());
        assertEquals("Remote dfp", text("native_ad_title"));

        // With DFP also off, GAD is left.
        config("node1", "dfp_nt_exit_live", "false");
        openHome();
        assertTrue(back());
        assertEquals("Remote gad", text("native_ad_title"));

        // extra_nt_exit_live off on node2 means Back brings up no dialog at all.
        config("node2", "extra_nt_exit_live", "false");
        openHome();
        assertFalse(back());
    }

    /**
     * Cancel dismisses and keeps home open; Quit dismisses and finishes home.
     */
    @Test
    public void cancelKeepsHomeAndQuitFinishesIt() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "Exit");
        openHome();
        assertTrue(back());
        view("cancel_action").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        assertTrue(back());
        view("quit_action").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void adClickLoadsTheExitAdAgain() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "First");
        openHome();
        assertTrue(back());
        // The second ad is stocked before the click, so the reload started by the click picks it
        // up within the 100 ms idle.
        stockFan("YOUR_FAN_PLACEMENT_ID", "Second");
        view("native_cta").performClick();
        idle(100);
        view("cancel_action").performClick();
        assertTrue(back());
        assertEquals("Second", text("native_ad_title"));
    }

    @Test
    public void nothingShowsWithoutALiveActivity() {
        stockFan("YOUR_FAN_PLACEMENT_ID", "Exit");
        openHome();
        // Given the application, which is not an Activity, show brings up no dialog; once home is
        // finishing, Back brings up none either.
        ExitAdDialog.show(home.getApplication());
        assertNull(ShadowDialog.getLatestDialog());
        home.finish();
        assertFalse(back());
    }
}
