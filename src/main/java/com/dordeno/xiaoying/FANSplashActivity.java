/*
 * Runs a splash screen that fades in a logo and app name, asks for policy agreement on first
 * launch, gets the storage write permission, and then shows a native ad before moving to the home
 * page. Ad loading starts in onCreate through MatrixNativeAd, which tries several channels in a
 * configured order and reports to the listener methods here, each filling the same title, body,
 * button, icon and media views. The intro's end, the start tap, the permission result and onResume
 * all lead to checkPermission or showAd. Ad clicks, skip, back and setup errors also lead to the
 * home page.
 */
package com.dordeno.xiaoying;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dordeno.xiaoying.app.AppListener;
import com.dordeno.xiaoying.consent.VideoShowConsentSdk;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the click listener for the start, skip, allow and deny views and as the listener for ad
 * load results, so all these callbacks share the fields below.
 */
public class FANSplashActivity extends Activity implements View.OnClickListener, MatrixNativeAdListener {

    /**
     * Preference flag set to true once the start view is tapped; when already true, the intro
     * skips the policy layout and back presses can go straight to the home page.
     */
    private static final String KEY_POLICY = "spl_agree_policy";
    /**
     * Ad container that stays hidden until showAd finds a loaded ad.
     */
    private View viewAd;
    
    private LinearLayout mLayoutMediaView;
    private LinearLayout mLayoutAdChoice;
    private TextView mNativeTitle;
    private TextView mNativeBody;
    private Button mNativeCTA;
    private LinearLayout mLayoutContentAd;
    private LinearLayout mLayoutRootAd;
    private FrameLayout layoutRootMediaView;
    private LinearLayout mLayoutIcon;

    /**
     * Filled from display metrics in initAdView; it stays 0 if that lookup throws, which gives the
     * media area zero height.
     */
    private int mScreenWidth = 0;

    /**
     * Built and loaded in preloadAds; showAd and onBackPressed check isAdLoaded on it, and null
     * means no loader was created.
     */
    private MatrixNativeAd matrixNativeAd;

    private TextView tvPerTitle, tvPerMessage, tvPerAllow, tvPerDeny;
    private View viewPermission;
    /**
     * False while the allow button should re-request the permission; set true after a denial for
     * which the system no longer shows a rationale, so the allow button opens the app details
     * settings and onResume can show the ad once the permission is granted there.
     */
    private boolean isOpenSettingPermission = false;
    private View splashLogo;
    private View splashAppName;
    private RelativeLayout splashView;
    private SharedPreferences defaultSharedPreferences;

    private View splashLayoutPolicy;

    /**
     * Plays the logo fade and then the app name fade; its end listener chooses between the policy
     * layout and the permission check, and onDestroy cancels it.
     */
    private AnimatorSet animatorSetSplashView = new AnimatorSet();
    /**
     * Set when the user clicks the ad; the next onResume consumes it and moves to the home page.
     */
    private boolean isNativeAdsClicked = false;
    /**
     * Created with the activity on the main thread, so the delayed permission check runs there;
     * onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    private RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Layout and view ids are looked up by name at run time through getIdentifier rather
            // than generated constants.
            setContentView(getResources().getIdentifier("activity_new_splash", "layout", getPackageName()));
            // Order matters: initAdView finds the ad views and starts loading before the intro
            // begins, and initSplashAdView sets up defaultSharedPreferences and splashView before
            // its animation end or a click can read them.
            initAdView();
            initSplashAdView();
            initPermission();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the screen skips the splash and goes to the home page.
            openMain();
        }
    }

    /**
     * Hands the launch intent's data to the home page and finishes, so the splash is removed from
     * the back stack.
     */
    private void openMain() {
        AppListener.gotoHomePageActivity(this, getDataString());
        finish();
    }

    /**
     * Returns an empty map when the activity was not started with a data URI; otherwise the URI
     * string sits under key_intent_data.
     */
    private HashMap<String, Object> getDataString(){
        HashMap<String, Object> data = new HashMap<>();
        String dataString = getIntent().getDataString();
        if(dataString!=null){
            data.put("key_intent_data", dataString);
        }
        return data;
    }

    private void initAdView() {
        Log.d("SplashLogManager", " initAdView");
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Width in pixels of the default display, used to size the media area.
            mScreenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams paramItem;
        viewAd = findViewById("layout_view_ad");

        mLayoutRootAd = (LinearLayout) findViewById("layout_ad_root");
        layoutRootMediaView = (FrameLayout) findViewById("layout_banner_view");

        mLayoutMediaView = (LinearLayout) findViewById("native_layout_media");
        mLayoutIcon = (LinearLayout) findViewById("native_layout_icon");
        mNativeTitle = (TextView) findViewById("native_ad_title");
        mNativeBody = (TextView) findViewById("native_ad_body");
        mNativeCTA = (Button) findViewById("native_cta");
        mLayoutAdChoice = (LinearLayout) findViewById("native_adchoice_view");
        mLayoutContentAd = (LinearLayout) findViewById("layout_content_ad");

        // Media area keeps a 16:9 ratio of the screen width
        paramItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth / 16 * 9);
        // The height divides first in integer arithmetic: a 1080 px wide screen gives 1080 / 16 =
        // 67, times 9 = 603 px.
        layoutRootMediaView.setLayoutParams(paramItem);
        layoutRootMediaView.requestLayout();
        // Loading starts here, before the intro animation, so an ad may be ready by the time
        // showAd checks for one.
        preloadAds();
    }

    /**
     * Called last in onCreate; wires the allow and deny views, fills the prompt texts and hides
     * the permission view, which appears only when checkPermission or a denial shows it.
     */
    private void initPermission() {
        tvPerTitle = (TextView) findViewById("tv_per_title");
        tvPerMessage = (TextView) findViewById("tv_per_message");
        tvPerAllow = (TextView) findViewById("tv_per_allow");
        tvPerDeny = (TextView) findViewById("tv_per_deny");
        tvPerAllow.setOnClickListener(this);
        tvPerDeny.setOnClickListener(this);
        viewPermission = findViewById("view_permission");
        viewPermission.setVisibility(View.GONE);

        // The storage label is formatted into the title and into both placeholders of the message.
        tvPerTitle.setText(getString(getStringId("xiaoying_permission_rationale_allow_title"), getString(getStringId("xiaoying_permission_storage"))));
        tvPerMessage.setText(getString(getStringId("xiaoying_permission_rationale_allow_sdcard_msg"), getString(getStringId("xiaoying_permission_storage")), getString(getStringId("xiaoying_permission_storage"))));
    }

    private void initSplashAdView() {
        // Set before the animation starts, since its end listener and onClick read the policy flag
        // from it.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        splashLogo = findViewById("appadx_iv_logo");
        splashAppName = findViewById("appadx_iv_app_name");
        splashView = (RelativeLayout) findViewById("appadx_splash_view");
        splashLayoutPolicy = findViewById("appadx_layout_policy");
        viewPermission = findViewById("view_permission");
        // The permission prompt starts hidden; checkPermission makes it visible when the storage
        // permission is missing.
        viewPermission.setVisibility(View.GONE);

        try {
            TextView textView = (TextView) findViewById("appadx_text_policy");
            // Fills the policy text view with the agreement string; a failure is only logged so
            // the splash still runs.
            VideoShowConsentSdk.instance().inflateAgreementString(this, textView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The start view records agreement and the skip view leaves for the home page; both go
        // through onClick.
        findViewById("appadx_view_start").setOnClickListener(this);
        findViewById("appadx_btn_skip_ad").setOnClickListener(this);

        tvPerTitle = (TextView) findViewById("tv_per_title");
        tvPerMessage = (TextView) findViewById("tv_per_message");
        tvPerAllow = (TextView) findViewById("tv_per_allow");
        tvPerDeny = (TextView) findViewById("tv_per_deny");
        tvPerAllow.setOnClickListener(this);
        tvPerDeny.setOnClickListener(this);

        tvPerTitle.setText(getString(getStringId("xiaoying_permission_rationale_allow_title"), getString(getStringId("xiaoying_permission_storage"))));
        tvPerMessage.setText(getString(getStringId("xiaoying_permission_rationale_allow_sdcard_msg"), getString(getStringId("xiaoying_permission_storage")), getString(getStringId("xiaoying_permission_storage"))));

        // Each fade lasts 1500 ms, so the whole intro takes 3000 ms before the end listener runs.
        animatorSetSplashView.playSequentially(alphaView(splashLogo), alphaView(splashAppName));

        animatorSetSplashView.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With the policy already agreed, the check runs 2000 ms later, about 5000 ms
                // after the intro began; otherwise the policy layout fades in and the flow waits
                // for the start tap.
                if (defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPermission();
                        }
                    }, 2000);
                } else {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(alphaView(splashLayoutPolicy));
                    animatorSet.start();
                }
            }
        });
        animatorSetSplashView.start();
    }

    /**
     * Builds a 1500 ms fade from transparent to opaque; the view is made visible when the fade
     * starts, so a view that begins hidden appears at alpha 0 rather than jumping in.
     */
    private ObjectAnimator alphaView(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1500);
        animator.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;

    }

    /**
     * Adapter with empty bodies for all four animator callbacks, so the listeners above override
     * only the one they need.
     */
    public abstract class AppAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Ids are resolved by name on every click and compared with the tapped view's id.
            if (v.getId() == getId("appadx_view_start")) {
                // The agreement is stored before the permission check, so later launches skip the
                // policy layout.
                defaultSharedPreferences.edit().putBoolean(KEY_POLICY, true).apply();
                checkPermission();
            } else if (v.getId() == getId("tv_per_allow")) {
                // After a denial without rationale a new request shows no dialog, so the allow
                // button opens this app's details screen in settings instead; onResume then checks
                // the permission again.
                if (isOpenSettingPermission) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package URI selects this app's page; the flags open settings in its own
                    // task, kept out of history and recents.
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                } else {
                    // The prompt is hidden while the system dialog is up;
                    // onRequestPermissionsResult shows it again on denial.
                    viewPermission.setVisibility(View.GONE);
                    // Below API 23 the permission is granted at install, so isGrantedPermission
                    // already returns true there and no request is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    }
                }
            } else {
                if (v.getId() == getId("tv_per_deny")) {
                    // Deny closes the splash without opening the home page.
                    finish();
                }

                if (v.getId() == getId("appadx_btn_skip_ad")) {
                    openMain();
                }
            }
        } catch (Exception e) {
            // Click failures are only logged and the screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Shared next step after the intro wait or the start tap: with the permission, the ad or the
     * home page follows; without it, the splash is replaced by the permission prompt.
     */
    private void checkPermission() {
        boolean isGranted = isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isGranted) {
            showAd();
        } else {
            splashView.setVisibility(View.GONE);
            viewPermission.setVisibility(View.VISIBLE);
        }
    }

    private void showAd() {
        // Shows the ad only if the loader reports one loaded; a load still pending at this point
        // is not waited for, and the home page opens instead.
        if (matrixNativeAd != null && matrixNativeAd.isAdLoaded()) {
            viewAd.setVisibility(View.VISIBLE);
            splashView.setVisibility(View.GONE);
        } else {
            openMain();
        }
    }

    /**
     * Treats every permission as granted below API 23; from API 23 it asks the system about this
     * process's pid and uid.
     */
    private boolean isGrantedPermission(String permission) {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkPermission(permission,
                    android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Overload taking a resource name; getIdentifier gives 0 for a name not found in this package.
     */
    private View findViewById(String idName) {
        return findViewById(getId(idName));
    }

    private int getId(String idName) {
        return getResources().getIdentifier(idName, "id", getPackageName());
    }

    /**
     * Resolves a string resource by name; the id is passed to getString or setText(int).
     */
    private int getStringId(String stringName) {
        return getResources().getIdentifier(stringName, "string", getPackageName());
    }

    private void preloadAds() {
        // The second config node holds the master switch and the cross promotion switch; the other
        // channel ids and switches come from rxConfigNode1.
        RxConfigNode extra = RxConfigApp.getNode(this, "node2");
        // TextUtils.isEmpty treats null and empty alike, and either case falls back to the literal
        // ids in the builder below.
        String fan = rxConfigNode1.getEString("fan_nt_splash");
        String gad = rxConfigNode1.getEString("gad_nt_splash");

        // Each channel can be turned off by its own live flag, all default to enabled, and the
        // priority string sets the channel order, defaulting to fan, cp, gad.
        MatrixNativeAd.Builder multiChannelAdLoader = new MatrixNativeAd.Builder(this)
                .setEnabled(extra.getBool("extra_nt_splash_live", true))
                .setAdMobOptions(new AdMobNativeOptions.Builder()
                        .setAdUnitId(TextUtils.isEmpty(gad) ? "YOUR_ADMOB_NATIVE_AD_UNIT_ID" : gad)
                        .setEnabled(rxConfigNode1.getBool("gad_nt_splash_live", true))
                        .build())
                .setCpOptions(new CpNativeOptions.Builder()
                        .setAdUnitId("splash")
                        .setEnabled(extra.getBool("extra_nt_splash_live",true))
                        .build())
                .setFANOptions(new FANNativeOptions.Builder()
                        .setAdUnitId(TextUtils.isEmpty(fan) ? "YOUR_FAN_PLACEMENT_ID" : fan)
                        .setEnabled(rxConfigNode1.getBool("fan_nt_splash_live", true))
                        .build())
                .setDfpOptions(new DfpNativeOptions.Builder()
                        .setAdUnitId(rxConfigNode1.getString("dfp_nt_splash", "YOUR_DFP_AD_UNIT_ID"))
                        .setEnabled(rxConfigNode1.getBool("dfp_nt_splash_live", true))
                        .build())
                .setAdPriority(rxConfigNode1.getString("netPriority", "fan,cp,gad"));

        // This activity receives the load results, so onAdLoaded fills the views whichever channel
        // delivers.
        matrixNativeAd = multiChannelAdLoader.setListener(this).build();
        matrixNativeAd.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the settings screen with the permission now granted continues to the ad;
        // the flag limits this to the settings route, as a normal request result arrives in
        // onRequestPermissionsResult.
        boolean isGranted = isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isOpenSettingPermission && isGranted) {
            showAd();
        }
        // Also checks whether the user is returning from a clicked ad.
        onNativeAdResume();
    }

    @Override
    public void onAdImpression(final GenericNativeAd genericNativeAd) {

    }

    @Override
    public void onAdClicked(final GenericNativeAd genericNativeAd) {
        // Only records the click; the move to the home page waits for the next onResume.
        isNativeAdsClicked = true;
    }

    @Override
    public void onAdLoaded(final GenericNativeAd genericNativeAd) {
        // Each branch clears the holders first so views from an earlier load do not stack, then
        // fills the shared title, body and button.
        switch (genericNativeAd.getChannel()) {
            case FAN:
                try {
                    NativeAd nativeAd = ((FANNativeAdMatrix) genericNativeAd).getNativeAd();
                    mLayoutMediaView.removeAllViews();
                    mLayoutAdChoice.removeAllViews();
                    mLayoutIcon.removeAllViews();

                    AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, null);
                    // The ad choices view goes in first position of its holder.
                    mLayoutAdChoice.addView(adOptionsView, 0);
                    mNativeTitle.setText(nativeAd.getAdvertiserName());
                    mNativeCTA.setText(nativeAd.getAdCallToAction());
                    mNativeBody.setText(nativeAd.getAdBodyText());

                    // Title, button and body are the clickable views; the icon and media views are
                    // passed to registerViewForInteraction separately.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(mNativeTitle);
                    clickableViews.add(mNativeCTA);
                    clickableViews.add(mNativeBody);

                    ImageView fanIconView = new ImageView(this);
                    MediaView fanMediaView = new MediaView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    mLayoutIcon.addView(fanIconView, params);
                    mLayoutMediaView.addView(fanMediaView, params);

                    // mLayoutContentAd is the container registered for the ad, and the root is
                    // shown only after registration succeeds.
                    nativeAd.registerViewForInteraction(mLayoutContentAd, fanMediaView, fanIconView, clickableViews);
                    mLayoutRootAd.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case DFP:
            case GAD:
                // DFP and GAD both yield a UnifiedNativeAd, so one branch serves both and only the
                // cast differs.
                Channel channel = genericNativeAd.getChannel();
                Log.i("NativeAdsView", "Chanel: " + channel);

                try {
                    UnifiedNativeAd admobNative = null;
                    if (channel == Channel.GAD) {
                        admobNative = ((AdMobNativeAdMatrix) genericNativeAd).getNativeAd();
                    } else {
                        admobNative = ((DfpNativeAdMatrix) genericNativeAd).getNativeAd();
                    }
                    mLayoutMediaView.removeAllViews();
                    mLayoutIcon.removeAllViews();
                    mLayoutAdChoice.removeAllViews();
                    // The root is emptied too, because this branch rebuilds it around a new
                    // UnifiedNativeAdView.
                    mLayoutRootAd.removeAllViews();
                    mNativeTitle.setText(admobNative.getHeadline());
                    mNativeBody.setText(admobNative.getBody());
                    mNativeCTA.setText(admobNative.getCallToAction());

                    UnifiedNativeAdView adView = new UnifiedNativeAdView(this);
                    adView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                    com.google.android.gms.ads.formats.MediaView googleMediaView = new com.google.android.gms.ads.formats.MediaView(this);
                    mLayoutMediaView.addView(googleMediaView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    mLayoutMediaView.setBackgroundColor(Color.parseColor("#e0e0e0"));

                    ImageView admobIcon = new ImageView(this);
                    mLayoutIcon.addView(admobIcon, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                    com.google.android.gms.ads.formats.NativeAd.Image icon = admobNative.getIcon();

                    // The icon or its drawable may be absent; the icon view then stays empty.
                    if (icon != null) {
                        if (icon.getDrawable() != null) {
                            admobIcon.setImageDrawable(icon.getDrawable());
                        }
                    }

                    // The asset views are assigned before setNativeAd, which binds the ad to the
                    // views already set.
                    adView.setHeadlineView(mNativeTitle);
                    adView.setMediaView(googleMediaView);
                    adView.setCallToActionView(mNativeCTA);
                    adView.setBodyView(mNativeBody);
                    adView.setIconView(admobIcon);
                    adView.setNativeAd(admobNative);

                    // The content layout must be re-parented into the native ad view
                    ViewGroup parent = (ViewGroup) mLayoutContentAd.getParent();
                    if (parent != null) {
                        parent.removeView(mLayoutContentAd);
                    }
                    // The content layout goes inside the ad view, which then becomes the root's
                    // only child.
                    adView.addView(mLayoutContentAd);
                    mLayoutRootAd.addView(adView);
                    mLayoutRootAd.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case CP:
                try {
                    // Cross promotion ads carry their text in a store listing map; nothing further
                    // is shown unless a default entry exists, though the media image view has
                    // already been added.
                    app.crosspromotion.nativead.NativeAd nativeAd = ((CpNativeAdMatrix) genericNativeAd).getNativeAd();
                    mLayoutIcon.removeAllViews();
                    mLayoutAdChoice.removeAllViews();
                    mLayoutMediaView.removeAllViews();

                    Ad ad = nativeAd.getAd();
                    mLayoutMediaView.removeAllViews();
                    ImageView drawableImage = new ImageView(this);
                    mLayoutMediaView.addView(drawableImage, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));

                    Map<String, StoreListingItem> storeListing = ad.getStoreListing();
                    if (storeListing != null && storeListing.get("default") != null) {
                        ImageView drawableIcon = new ImageView(this);
                        mLayoutIcon.addView(drawableIcon, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));

                        // The banner goes to the media image and the icon to the icon view; each
                        // loads only for a non-empty URL.
                        loadImage(ad.getBanner(), drawableImage);
                        loadImage(ad.getIcon(), drawableIcon);

                        mNativeTitle.setText(Objects.requireNonNull(storeListing.get("default")).getTitle());
                        mNativeBody.setText(Objects.requireNonNull(storeListing.get("default")).getDesc());
                        mNativeCTA.setText(Objects.requireNonNull(storeListing.get("default")).getCta());
                        // Registers the five views that respond to clicks on this ad.
                        nativeAd.registerInteractionViews(mNativeTitle, mNativeBody, mNativeCTA, drawableIcon, drawableImage);

                        mLayoutRootAd.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Picasso loads asynchronously into the view; a null or empty URL leaves the view blank.
     */
    private void loadImage(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url)
                    .into(imageView);
        }
    }

    @Override
    public void onAdFailedToLoad(final GenericNativeAd genericNativeAd, final Channel channel, final String message, final int status) {
        // Only logs; while no ad is loaded, showAd later opens the home page instead.
        Log.i("NativeAdsView", "Chanel: " + channel + " status: " + status + " message " + message);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 is the request code used in onClick.
        if (requestCode == 200) {
            // An empty result, as from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: proceeds to the ad or home page, then logs an analytics event whose
                // failures are swallowed.
                showAd();
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("user_allow_permission", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("user_deny_permission", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Denied: the prompt reappears, and its wording depends on whether the system
                // would still show a rationale.
                viewPermission.setVisibility(View.VISIBLE);
                // This returns false after the user has asked not to be asked again, which here
                // switches the prompt to settings mode.
                boolean isShow = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isShow) {
                    isOpenSettingPermission = false;
                    // setText with an int loads the string resource of that id.
                    tvPerAllow.setText(getStringId("xiaoying_permission_allow"));
                    tvPerDeny.setText(getStringId("xiaoying_permission_deny"));
                    tvPerMessage.setText(getString(getStringId("xiaoying_permission_rationale_allow_sdcard_msg"), getString(getStringId("xiaoying_permission_storage")), getString(getStringId("xiaoying_permission_storage"))));
                } else {
                    isOpenSettingPermission = true;
                    tvPerAllow.setText(getStringId("xiaoying_permission_app_settings"));
                    tvPerDeny.setText(getStringId("xiaoying_permission_not_now"));

                    // Settings mode appends the settings message after a blank line to the usual
                    // storage message.
                    StringBuilder messageBuilder = new StringBuilder(getString(getStringId("xiaoying_permission_rationale_allow_sdcard_msg"), getString(getStringId("xiaoying_permission_storage")), getString(getStringId("xiaoying_permission_storage"))));
                    messageBuilder.append("\n\n");
                    messageBuilder.append(getString(getStringId("xiaoying_permission_setting_msg"), getString(getStringId("xiaoying_permission_storage"))));
                    tvPerMessage.setText(messageBuilder.toString());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once an ad has loaded and the policy is agreed, back leaves for the home page; otherwise
        // default back handling finishes the splash.
        if (matrixNativeAd != null && matrixNativeAd.isAdLoaded() && defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
            openMain();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A splash closed during the intro or the 2000 ms wait must not go on to the permission
        // check. The listeners go first, as cancel would run the end listener.
        animatorSetSplashView.removeAllListeners();
        animatorSetSplashView.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void onNativeAdResume() {
        // Clears the flag before leaving, so one click opens the home page only once.
        if (isNativeAdsClicked) {
            isNativeAdsClicked = false;
            openMain();
        }
    }
}
