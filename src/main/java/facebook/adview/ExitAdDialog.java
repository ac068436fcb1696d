/*
 * Loads one native ad from several configurable ad networks and shows it inside a full-screen exit
 * confirmation dialog. loadAd reads remote config to build a shared MatrixNativeAd and start
 * loading it. Later, show is called from an Activity: it inflates the exit layout by resource
 * name, has initAd bind whichever network's ad was loaded, and wires the Cancel and Quit buttons.
 * The two entry points share static state: the ad instance, and the screen width that show records
 * before initAd reads it. loadAd must run before show, and a click on the ad starts a reload on
 * the same instance.
 */
package facebook.adview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cpmatrix.Channel;
import app.cpmatrix.channel.admob.AdMobNativeAdMatrix;
import app.cpmatrix.channel.admob.AdMobNativeOptions;
import app.cpmatrix.channel.cp.CpNativeAdMatrix;
import app.cpmatrix.channel.cp.CpNativeOptions;
import app.cpmatrix.channel.doubleclickforpublisher.DfpNativeAdMatrix;
import app.cpmatrix.channel.doubleclickforpublisher.DfpNativeOptions;
import app.cpmatrix.channel.fan.FANNativeAdMatrix;
import app.cpmatrix.channel.fan.FANNativeOptions;
import app.cpmatrix.nativead.GenericNativeAd;
import app.cpmatrix.nativead.MatrixNativeAd;
import app.cpmatrix.nativead.MatrixNativeAdListener;
import app.crosspromotion.entity.Ad;
import app.crosspromotion.entity.StoreListingItem;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ExitAdDialog {
    private static String TAG = ExitAdDialog.class.getSimpleName();
    /**
     * Display width in pixels, written by show and read by initAd to size the media area. If
     * measuring fails it keeps its last value, which is zero before the first successful show.
     */
    private static int widthScreen;
    /**
     * Single ad instance shared by every call. loadAd replaces it, the click listener reloads it,
     * and initAd reads its current ad.
     */
    private static MatrixNativeAd matrixNativeAd;

    /**
     * Builds the ad from two remote config nodes and starts loading at once. The FAN and AdMob ids
     * fall back to fixed values when their config string is empty. Each network has its own live
     * flag, and each flag defaults to true.
     */
    public static void loadAd(Context context) {
        //remote config
        RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
        // This node supplies the overall enable flag, and the same flag also switches the CP
        // channel.
        RxConfigNode rxExtra = RxConfigApp.getNode(context, "node2");

        // An empty result here selects the fallback FAN id in the builder below.
        String fanId = rxConfigNode1.getEString("fan_nt_exit");
        String amId = rxConfigNode1.getEString("gad_nt_exit");
        MatrixNativeAd.Builder builder = new MatrixNativeAd.Builder(context)
                .setEnabled(rxExtra.getBool("extra_nt_exit_live", true))
                .setAdMobOptions(new AdMobNativeOptions.Builder()
                        .setAdUnitId(TextUtils.isEmpty(amId) ? "ca-app-pub-0000000000000000/0000000000" : amId)
                        .setEnabled(rxConfigNode1.getBool("gad_nt_exit_live", true)).build())
                .setFANOptions(new FANNativeOptions.Builder()
                        .setAdUnitId(TextUtils.isEmpty(fanId) ? "YOUR_FAN_PLACEMENT_ID" : fanId)
                        .setEnabled(rxConfigNode1.getBool("fan_nt_exit_live", true)).build())
                .setCpOptions(new CpNativeOptions.Builder().setAdUnitId("export").setEnabled(rxExtra.getBool("extra_nt_exit_live", true)).build())
                .setDfpOptions(new DfpNativeOptions.Builder()
                        .setAdUnitId(rxConfigNode1.getString("dfp_nt_exit", "/YOUR_DFP_NETWORK_CODE/YOUR_DFP_AD_UNIT"))
                        .setEnabled(rxConfigNode1.getBool("dfp_nt_exit_live", true)).build())
                .setAdPriority(rxConfigNode1.getString("netPriority", "fan,cp,gad"))
                .setListener(new MatrixNativeAdListener() {
                    @Override
                    public void onAdImpression(GenericNativeAd genericNativeAd) {
                    }

                    @Override
                    public void onAdClicked(GenericNativeAd genericNativeAd) {
                        // Starts a new load on the same shared instance after each click.
                        matrixNativeAd.reload();
                    }

                    @Override
                    public void onAdLoaded(GenericNativeAd genericNativeAd) {

                    }

                    @Override
                    public void onAdFailedToLoad(GenericNativeAd genericNativeAd, Channel channel, String message, int status) {

                    }

                });
        // Assigned before load is called, so any listener callback triggered by loading finds the
        // field already set.
        matrixNativeAd = builder.build();
        matrixNativeAd.load();
    }

    private static int getId(Context context, String id) {
        // Resolves a view id by name within the app's own package. getIdentifier returns 0 when no
        // id of that name exists.
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    /**
     * Only an Activity context can host the dialog and be finished by Quit. Other contexts show
     * nothing. loadAd must have run first. If matrixNativeAd is still null, initAd throws, the
     * outer catch swallows it, and no dialog appears.
     */
    public static void show(final Context context) {
        if (context instanceof Activity) {
            try {

                final Activity activity = (Activity) context;
                // Showing a dialog on a finishing or destroyed activity fails with a window token
                // error, so the method returns early instead.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Log.i("RateMaker", "Activity Die!");
                    return;
                }

                final String packageName = context.getPackageName();
                final Dialog dialog;

                // Width is measured before initAd runs because initAd derives the media height
                // from it.
                try {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                    widthScreen = displaymetrics.widthPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog = new Dialog(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                int layout_id = context.getResources().getIdentifier("fb_ad_exit_view", "layout", packageName);
                // A new view tree is inflated on every show, so each dialog binds the ad into
                // fresh views.
                View view = inflater.inflate(layout_id, null, false);

                initAd(context, view);

                int cancel_id = context.getResources().getIdentifier("cancel_action", "id", packageName);
                view.findViewById(cancel_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.cancel();
                    }
                });

                int quit_id = context.getResources().getIdentifier("quit_action", "id", packageName);
                view.findViewById(quit_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the activity finishes, so its window does
                        // not outlive the activity.
                        dialog.cancel();
                        activity.finish();
                    }
                });

                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // Window features must be requested before content is set, which is why this call
                // precedes setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                // With cancelable off, neither the back key nor a touch outside closes the dialog;
                // only the two buttons do.
                dialog.setCancelable(false);
                dialog.create();
                dialog.show();
                // Stretched to full screen after show, once the window is attached.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i("RateMaker", "Show rate dialog error!");
            }
        }
    }

    private static void initAd(Context context, View view) {
        LinearLayout mLayoutIcon = view.findViewById(getId(context, "native_ad_icon"));
        LinearLayout mLayoutMediaView = view.findViewById(getId(context, "native_layout_media"));
        TextView mNativeTitle = view.findViewById(getId(context, "native_ad_title"));
        TextView mNativeBody = view.findViewById(getId(context, "native_ad_body"));
        Button mNativeCTA = view.findViewById(getId(context, "native_cta"));
        LinearLayout mLayoutAdChoice = view.findViewById(getId(context, "native_adchoice_view"));
        LinearLayout mLayoutContentAd = view.findViewById(getId(context, "layout_content_ad"));
        LinearLayout mLayoutRootAd = view.findViewById(getId(context, "root_ad_view"));

        // Gives the media area a 16:9 shape using integer division. For example, a width of 1080
        // gives 1080 / 16 = 67, and 67 × 9 = 603 pixels, slightly under the exact 607.
        mLayoutMediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthScreen / 16 * 9));
        mLayoutMediaView.requestLayout();

        // The ad area stays hidden until a channel binds successfully. An exception or a missing
        // CP listing leaves it gone, while the buttons still work.
        mLayoutRootAd.setVisibility(View.GONE);
        GenericNativeAd adNative = matrixNativeAd.getAd();
        // Dispatches on the channel that actually filled the ad. Both Google channels share one
        // UnifiedNativeAd path and differ only in the cast.
        switch (adNative.getChannel()) {
            case GAD:
            case DFP:
                Channel channel = adNative.getChannel();
                Log.i("NativeAdsView", "Chanel: " + channel);
                try {
                    UnifiedNativeAd admobNativeAd;
                    admobNativeAd = channel == Channel.GAD ? ((AdMobNativeAdMatrix) adNative).getNativeAd() : ((DfpNativeAdMatrix) adNative).getNativeAd();

                    // Clears any children the freshly inflated layout holds before the ad's own
                    // views are added.
                    mLayoutMediaView.removeAllViews();
                    mLayoutIcon.removeAllViews();
                    mLayoutAdChoice.removeAllViews();
                    mLayoutRootAd.removeAllViews();

                    mNativeTitle.setText(admobNativeAd.getHeadline());
                    mNativeBody.setText(admobNativeAd.getBody());
                    mNativeCTA.setText(admobNativeAd.getCallToAction());

                    //wrap the ad content in an AdMob native ad view
                    UnifiedNativeAdView unifiedAdView = new UnifiedNativeAdView(context);
                    unifiedAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    com.google.android.gms.ads.formats.MediaView gmediaView = new com.google.android.gms.ads.formats.MediaView(context);
                    mLayoutMediaView.addView(gmediaView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView giv_icon = new ImageView(context);
                    mLayoutIcon.addView(giv_icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    com.google.android.gms.ads.formats.NativeAd.Image icon = admobNativeAd.getIcon();

                    if (icon != null && icon.getDrawable() != null) {
                        giv_icon.setImageDrawable(icon.getDrawable());
                    }

                    // The asset views are registered before setNativeAd so the Google SDK can
                    // attach click and impression handling to them.
                    unifiedAdView.setHeadlineView(mNativeTitle);
                    unifiedAdView.setMediaView(gmediaView);
                    unifiedAdView.setCallToActionView(mNativeCTA);
                    unifiedAdView.setBodyView(mNativeBody);
                    unifiedAdView.setIconView(giv_icon);
                    unifiedAdView.setNativeAd(admobNativeAd);

                    // A view may have only one parent, so the content block is detached before
                    // being placed inside the ad view. Without this step, addView throws.
                    ViewGroup parent = (ViewGroup) mLayoutContentAd.getParent();
                    if (parent != null) {
                        parent.removeView(mLayoutContentAd);
                    }
                    unifiedAdView.addView(mLayoutContentAd);
                    // The resulting tree is root_ad_view, holding the UnifiedNativeAdView, which
                    // holds the original content block.
                    mLayoutRootAd.addView(unifiedAdView);
                    mLayoutRootAd.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case FAN:
                try {
                    NativeAd fb_nativeAd = ((FANNativeAdMatrix) adNative).getNativeAd();
                    mLayoutMediaView.removeAllViews();
                    mLayoutAdChoice.removeAllViews();
                    mLayoutIcon.removeAllViews();
                    AdOptionsView adOptionsView = new AdOptionsView(context, fb_nativeAd, null);
                    // The ad choices control is inserted at index 0, first in its container.
                    mLayoutAdChoice.addView(adOptionsView, 0);
                    // The title shows the advertiser name, since this path reads no separate
                    // headline.
                    mNativeTitle.setText(fb_nativeAd.getAdvertiserName());
                    mNativeCTA.setText(fb_nativeAd.getAdCallToAction());
                    mNativeBody.setText(fb_nativeAd.getAdBodyText());

                    //add child view to facebook call to action
                    List<View> clickView = new ArrayList<>();
                    clickView.add(mNativeTitle);
                    clickView.add(mNativeCTA);
                    clickView.add(mNativeBody);

                    //add child view as facebook media view and ads icon
                    ImageView fbIcon = new ImageView(context);
                    MediaView fbMedia = new MediaView(context);
                    // One params object is shared by the icon and media views, and both fill their
                    // containers.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    mLayoutIcon.addView(fbIcon, linearParams);
                    mLayoutMediaView.addView(fbMedia, linearParams);

                    // Registers the content block as the ad container. Only the listed title, CTA
                    // and body views are made clickable.
                    fb_nativeAd.registerViewForInteraction(
                            mLayoutContentAd,
                            fbMedia,
                            fbIcon,
                            clickView);
                    mLayoutRootAd.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case CP:
                try {
                    app.crosspromotion.nativead.NativeAd nativeAd = ((CpNativeAdMatrix) adNative).getNativeAd();
                    mLayoutIcon.removeAllViews();
                    mLayoutAdChoice.removeAllViews();
                    mLayoutMediaView.removeAllViews();
                    Ad adData = nativeAd.getAd();


                    mLayoutMediaView.removeAllViews();
                    ImageView ivMedia = new ImageView(context);
                    mLayoutMediaView.addView(ivMedia, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Texts come from the store listing keyed "default". When the map or that
                    // entry is missing, nothing is bound and the root stays hidden.
                    Map<String, StoreListingItem> map = adData.getStoreListing();
                    if (map != null) {
                        if (map.get("default") != null) {
                            ImageView cpIcon = new ImageView(context);
                            mLayoutIcon.addView(cpIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // The banner and icon load asynchronously, and a null or empty URL
                            // leaves its view blank.
                            loadImage(adData.getBanner(), ivMedia);
                            loadImage(adData.getIcon(), cpIcon);
                            mNativeTitle.setText(Objects.requireNonNull(map.get("default")).getTitle());
                            mNativeBody.setText(Objects.requireNonNull(map.get("default")).getDesc());
                            mNativeCTA.setText(Objects.requireNonNull(map.get("default")).getCta());
                            // Hands all five views to the cross-promotion ad for interaction
                            // handling.
                            nativeAd.registerInteractionViews(mNativeTitle, mNativeBody, mNativeCTA, cpIcon, ivMedia);
                            mLayoutRootAd.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    /**
     * Skips both null and empty URLs, since TextUtils.isEmpty covers both. Picasso fetches the
     * image in the background and sets it on the view when it arrives.
     */
    private static void loadImage(String urlImage, ImageView imageView) {
        if (!TextUtils.isEmpty(urlImage)) {
            Picasso.get().load(urlImage).into(imageView);
        }
    }
}
