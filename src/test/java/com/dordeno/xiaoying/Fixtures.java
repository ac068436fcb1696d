/*
 * Subclasses set state that outlives a single launch: remote config nodes and ads stocked by id.
 * Each config and stock call registers an undo that runs after the test, in the order the calls
 * were made. idle advances the main looper in 16 ms steps, and awaitPicasso mixes real sleeps with
 * clock steps.
 */
package com.dordeno.xiaoying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.crosspromotion.entity.Ad;
import app.crosspromotion.entity.StoreListingItem;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.rxconfig.app.RxConfigApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the splash and exit dialog tests share: Picasso's provider, as a device creates it from the
 * manifest; animation frames that wait for the main looper's clock; and remote values and stocked
 * ads that are taken back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixtures {
    /**
     * Every undo writes null rather than the earlier value, so a value present before the test is
     * not restored, and a key set twice is simply cleared twice.
     */
    private final List<Runnable> undo = new ArrayList<>();

    @Before
    public void createPicassoProviderAndPlayFramesOnTheClock() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void takeBackStockAndConfig() {
        undo.forEach(Runnable::run);
    }

    /**
     * The value is passed through as given; tests pass null to clear a key within a test.
     */
    protected void config(String node, String key, String value) {
        RxConfigApp.getNode(context(), node).put(key, value);
        undo.add(() -> RxConfigApp.getNode(context(), node).put(key, null));
    }

    /**
     * Title name, body name plus " body" and call to action name plus " cta", the texts the tests
     * expect.
     */
    protected void stockFan(String placementId, String name) {
        NativeAd.stock(placementId, new NativeAd(name, name + " body", name + " cta"));
        undo.add(() -> NativeAd.stock(placementId, null));
    }

    protected void stockGoogle(String adUnitId, String headline, com.google.android.gms.ads.formats.NativeAd.Image icon) {
        UnifiedNativeAd.stock(adUnitId, new UnifiedNativeAd(headline, headline + " body", headline + " cta", icon));
        undo.add(() -> UnifiedNativeAd.stock(adUnitId, null));
    }

    /**
     * Stocks a house ad whose banner and icon are PNG files; listing is the store listing's key.
     */
    protected void stockCp(String adUnitId, String listing, String title) throws Exception {
        // The listing map has exactly one entry, keyed by listing.
        Ad ad = new Ad(png("banner"), png("icon"), Collections.singletonMap(listing, new StoreListingItem(title, title + " desc", title + " cta")));
        app.crosspromotion.nativead.NativeAd.stock(adUnitId, new app.crosspromotion.nativead.NativeAd(ad));
        undo.add(() -> app.crosspromotion.nativead.NativeAd.stock(adUnitId, null));
    }

    /**
     * Writes a blank 16 by 9 ARGB bitmap as a PNG into a temp file deleted on JVM exit, and
     * returns its file URI string.
     */
    private static String png(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static View view(View root, String idName) {
        // The view is looked up by id name in the app's package, from the given root.
        return root.findViewById(context().getResources().getIdentifier(idName, "id", context().getPackageName()));
    }

    /**
     * Runs the main looper for millis, a frame of 16 ms at a time, as a device draws them.
     */
    protected static void idle(long millis) {
        // For example, idle(100) makes six 16 ms steps (96 ms), then a last step of min(16, 4) = 4
        // ms; idle(0) does nothing.
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - frame)));
        }
    }

    /**
     * Lets Picasso's threads decode the images and hand them to the main thread, whose clock also
     * drives the delays of Picasso's dispatcher.
     */
    protected static void awaitPicasso(ImageView... images) throws InterruptedException {
        // At most 250 rounds, each a 20 ms real sleep plus 50 ms of clock, stopping once every
        // image has a drawable. The method never fails by itself; the caller's assertions do.
        for (int tries = 0; tries < 250 && Arrays.stream(images).anyMatch(image -> image.getDrawable() == null); tries++) {
            Thread.sleep(20);
            idle(50);
        }
    }
}
