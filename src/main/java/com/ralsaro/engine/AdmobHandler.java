/*
 * Wraps the Google Mobile Ads SDK for a native engine: it serves interstitial, rewarded and banner
 * ads and reports results through the native methods initializeDone and AdFinished. The
 * constructor starts SDK initialization, and its callback builds only the formats whose unit id is
 * not empty, then starts loading them. Readiness is tracked in a has/loading flag pair per format,
 * which the public query methods read and the SDK listeners update, so a format is shown only
 * after a load callback or a cache check has set its has flag. Banner view work is posted to
 * EngineActivity's job handler, and the consent flag shapes every ad request built afterwards.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobHandler {
    /**
     * The unit ids must not be null, because every method calls isEmpty on them; an empty id turns
     * that ad format off. The listener and callback fields are initialized before this body runs,
     * so they already exist when the initialization callback attaches them.
     */
    public AdmobHandler(Context context, Activity activity, String interstitial_adUnitId, String video_adUnitId, String banner_adUnitId, boolean consent)
    {
        mContext = context;
        mActivity = activity;
        InterstitialId = interstitial_adUnitId;
        RewardedVideoId = video_adUnitId;
        BannerId = banner_adUnitId;
        Consent = consent;

        // Initialize the Google Mobile Ads SDK
        try{
            // The ad objects are created only in this callback, so until it runs mInterstitialAd,
            // mRewardedAd and mAdView are null.
            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    // initializeDone reaches native code before any ad object exists, so no ad is
                    // ready yet when it arrives; the first loads start just after it.
                    initializeDone();

                    if(!InterstitialId.isEmpty())
                    {
                        // One InterstitialAd instance is reused for every load;
                        // interstitialAdListener sets the flags when each load ends.
                        mInterstitialAd = new InterstitialAd(mContext);
                        mInterstitialAd.setAdUnitId(InterstitialId);
                        mInterstitialAd.setAdListener(interstitialAdListener);
                        cacheInterstitial();
                    }

                    if(!RewardedVideoId.isEmpty())
                    {
                        mRewardedAd = new RewardedAd(mContext, RewardedVideoId);
                        cacheRewardedVideo();
                    }

                    if(!BannerId.isEmpty())
                    {
                        // The banner view and its container are built in a Runnable posted to
                        // EngineActivity's job handler. A full-screen LinearLayout is laid over
                        // the activity content, and its gravity decides where the banner sits;
                        // mInitGravity holds its default, bottom centre, unless showBanner already
                        // changed it.
                        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdView = new AdView(mContext);
                                mAdView.setAdSize(AdSize.BANNER);
                                mAdView.setAdUnitId(BannerId);
                                mAdView.setAdListener(bannerAdListener);

                                mLinearLayout = new LinearLayout(mActivity);
                                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                mLinearLayout.setGravity(mInitGravity);

                                mActivity.addContentView(mLinearLayout, linearLayoutParams);

                                AdRequest adRequest = getAdRequest();
                                // The banner is requested now but kept GONE and paused, and it is
                                // not yet a child of the layout; showBanner adds it and resumes
                                // it.
                                mAdView.loadAd(adRequest);
                                mAdView.setVisibility(View.GONE);

                                mAdView.pause();
                            }
                        });
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.w("[DEBUG][Admob]", ex.toString());
        }
    }

    /**
     * A false result while no load is in progress calls EngineActivity.Admob_cacheInterstitial, so
     * polling this method can start a new load. loadingInterstitial, set by cacheInterstitial and
     * cleared by both load callbacks, stops repeated polls from asking again while a request is
     * pending.
     */
    public boolean isInterstitialAvailable()
    {
        if(InterstitialId.isEmpty())
            return false;

        if(hasInterstitial)
            return true;

        if(!loadingInterstitial)
            EngineActivity.Admob_cacheInterstitial();

        return false;
    }

    /**
     * Does nothing unless an ad is ready. awarded is reset here, but the interstitial close
     * handler passes false to AdFinished regardless of it.
     */
    public void showInterstitial()
    {
        if(InterstitialId.isEmpty())
            return;

        if(hasInterstitial)
        {
            awarded = false;
            mInterstitialAd.show();
        }
    }

    /**
     * Needs the initialization callback to have created mInterstitialAd, since it is dereferenced
     * whenever the id is not empty. If an ad is already loaded, the flags are set at once and no
     * request is sent; otherwise a request goes out and interstitialAdListener sets
     * hasInterstitial when it completes.
     */
    public void cacheInterstitial()
    {
        if(!InterstitialId.isEmpty())
        {
            if(mInterstitialAd.isLoaded())
            {
                Log.d("[DEBUG][Admob]", "Interstitial is cached");
                loadingInterstitial = false;
                hasInterstitial = true;
                return;
            }
            else
            {
                loadingInterstitial = true;
                AdRequest adRequest = getAdRequest();

                Log.d("[DEBUG][Admob]", "Load Interstitial");
                mInterstitialAd.loadAd(adRequest);
            }
        }
        else
        {
            Log.d("[DEBUG][Admob]", "InterstitialId is empty");
        }
    }

    /**
     * Follows the same polling rule as isInterstitialAvailable, using the rewarded flags and
     * EngineActivity.Admob_cacheRewardedVideo.
     */
    public boolean isRewardedVideoAvailable()
    {
        if(RewardedVideoId.isEmpty())
            return false;

        if(hasRewardedVideo)
            return true;

        if(!loadingRewardedVideo)
            EngineActivity.Admob_cacheRewardedVideo();

        return false;
    }

    /**
     * awarded starts false for each showing and only onUserEarnedReward sets it, so the value
     * passed to AdFinished on close tells whether this showing earned the reward.
     */
    public void showRewardedVideo()
    {
        if(RewardedVideoId.isEmpty())
            return;

        if(hasRewardedVideo)
        {
            awarded = false;
            mRewardedAd.show(mActivity, mRewardedAdCallback);
        }
    }

    public void cacheRewardedVideo()
    {
        if(!RewardedVideoId.isEmpty())
        {
            if(mRewardedAd.isLoaded())
            {
                loadingRewardedVideo = false;
                hasRewardedVideo = true;
                Log.d("[DEBUG][Admob]", "RewardedAd is cached");
            }
            else
            {
                // hasRewardedVideo is cleared, and a fresh RewardedAd replaces the old one for
                // each load; mRewardedAdLoadCallback sets the flags when the load ends.
                loadingRewardedVideo = true;
                hasRewardedVideo = false;

                mRewardedAd = new RewardedAd(mContext, RewardedVideoId);

                AdRequest adRequest = getAdRequest();
                mRewardedAd.loadAd(adRequest, mRewardedAdLoadCallback);
                Log.d("[DEBUG][Admob]", "Load RewardedAd");
            }
        }
    }

    /**
     * gravity is a cell index 0 to 8 on a 3x3 grid, or -1 for the fixed offset placement. It is
     * converted here on the caller's thread, which also sets the margins that getLayoutParams
     * reads inside the posted job.
     */
    public void showBanner(int gravity)
    {
        if(!BannerId.isEmpty())
        {
            mInitGravity = convertIntToGravity(gravity);

            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Visibility marks membership: the AdView is a child of mLinearLayout
                        // exactly while it is VISIBLE, so a second showBanner does not add it
                        // twice, and a new gravity applies only after hideBanner. Exceptions,
                        // including a null mAdView before initialization, are logged and ignored.
                        if (mAdView.getVisibility() != View.VISIBLE) {

                            FrameLayout.LayoutParams layoutParams = getLayoutParams();
                            mAdView.setLayoutParams(layoutParams);
                            mLinearLayout.setGravity(mInitGravity);
                            mLinearLayout.addView(mAdView, layoutParams);

                            mAdView.setVisibility(View.VISIBLE);

                            mAdView.resume();
                        }
                    } catch (Exception ex) {
                        Log.i("[DEBUG][Admob] Exception", ex.toString());
                    }
                }
            });
        }
    }

    public void hideBanner()
    {
        if(!BannerId.isEmpty())
        {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The view is removed from the layout as well as hidden, which keeps the
                        // membership rule, so the next showBanner can add it again with new layout
                        // params.
                        if (mAdView.getVisibility() == View.VISIBLE) {

                            mAdView.setVisibility(View.GONE);
                            mLinearLayout.removeView(mAdView);

                            mAdView.pause();
                        }

                    } catch (Exception ex) {
                        Log.i("[DEBUG][Admob] Exception", ex.toString());

                    }
                }
            });
        }
    }

    public void cacheBanner()
    {
        // No banner exists while the unit id is empty or before the SDK initialization is done.
        if(mAdView == null)
            return;

        // A new request picks up the current Consent value.
        AdRequest adRequest = getAdRequest();
        mAdView.loadAd(adRequest);
    }

    /**
     * Only requests built after this call carry the new choice; ads already loaded or loading keep
     * the extras they were requested with.
     */
    public void updateConsentStatus(boolean consent)
    {
        Consent = consent;
    }

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    public void onDestroy()
    {

    }

    /**
     * Without consent, the AdMob adapter extras "npa" and "rdp" ask for non-personalized ads and
     * restricted data processing; with consent a plain request is sent.
     */
    private AdRequest getAdRequest()
    {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        if(!Consent)
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);

            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return adRequestBuilder.build();
    }

    /**
     * The margins are nonzero only after convertIntToGravity handled -1; for grid cells they are
     * reset to 0, so placement comes from gravity alone.
     */
    private FrameLayout.LayoutParams getLayoutParams()
    {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = mInitGravity;
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;

        return layoutParams;
    }

    private Insets getSafeInsets()
    {
        Insets insets = new Insets();

        Window window = mActivity.getWindow();
        if(window == null)
            return insets;

        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if(windowInsets == null)
            return insets;

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if(displayCutout == null)
            return insets;

        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();

        return insets;
    }

    /**
     * Besides returning the gravity, this sets marginLeft and marginTop, which getLayoutParams
     * reads later.
     */
    private int convertIntToGravity(int gravity)
    {
        int ret = 0;

        if(gravity == -1)
        {
            ret = Gravity.TOP | Gravity.LEFT;
            // The left margin is a percentage of the screen width, the top one of its height. On a
            // 1080x1920 px screen that gives left 356 px and top 192 px.
            marginLeft = convertPercentWToPixel(33);
            marginTop = convertPercentHToPixel(10);

            return ret;
        }

        marginLeft = 0;
        marginTop = 0;

        int NumRows = 3;
        int NumCols = 3;

        // Example for cell 5: row 5/3 = 1 gives CENTER_VERTICAL and column 5%3 = 2 gives RIGHT.
        // Cell 7 gives BOTTOM | CENTER_HORIZONTAL, the same as the initial mInitGravity.
        int row = gravity / NumRows;
        int col = gravity % NumCols;

        // Out-of-range rows fall back to top, out-of-range columns to left
        switch (row) {
            case 0:
            default: {
                ret |= Gravity.TOP;
                break;
            }
            case 1: {
                ret |= Gravity.CENTER_VERTICAL;
                break;
            }
            case 2: {
                ret |= Gravity.BOTTOM;
                break;
            }
        }

        switch (col) {
            case 0:
            default: {
                ret |= Gravity.LEFT;
                break;
            }
            case 1: {
                ret |= Gravity.CENTER_HORIZONTAL;
                break;
            }
            case 2: {
                ret |= Gravity.RIGHT;
                break;
            }
        }

        return ret;
    }

    private static float convertPixelsToDp(float px) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp;
    }

    private static float convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    /**
     * Multiplying before dividing keeps integer precision. Both percentage helpers use
     * Resources.getSystem(), so the values come from the whole display's metrics rather than the
     * activity window.
     */
    private static int convertPercentWToPixel(int percent) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int w = percent * metrics.widthPixels / 100;
        return w;
    }

    private static int convertPercentHToPixel(int percent) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int h = percent * metrics.heightPixels / 100;
        return h;
    }

    /**
     * Both outcomes clear loadingRewardedVideo so the next availability poll can retry; only
     * success sets hasRewardedVideo.
     */
    private final RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            loadingRewardedVideo = false;
            hasRewardedVideo = true;
            Log.d("[DEBUG][Admob]", "RewardedAd is cached");
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            loadingRewardedVideo = false;
            Log.d("[DEBUG][Admob]", "Failed to load RewardedAd");
        }
    };

    private final RewardedAdCallback mRewardedAdCallback = new RewardedAdCallback() {
        // Opening consumes the ad, so hasRewardedVideo stays false until the next load succeeds.
        @Override
        public void onRewardedAdOpened() { hasRewardedVideo = false; }

        @Override
        public void onRewardedAdClosed()
        {
            // AdFinished receives the reward state collected during this showing, and then a new
            // load starts for the next one.
            AdFinished(awarded);
            cacheRewardedVideo();
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem)
        {
            awarded = true;
        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) { }
    };

    private final AdListener bannerAdListener = new AdListener()
    {
        @Override
        public void onAdLoaded() {
            Log.d("[DEBUG][Admob]", "Banner is loaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            Log.d("[DEBUG][Admob]", "Banner Failed to load");
        }

        @Override
        public void onAdOpened() {
            Log.d("[DEBUG][Admob]", "Banner is opened");
        }

        @Override
        public void onAdClicked() {
            Log.d("[DEBUG][Admob]", "Banner is clicked");
        }

        @Override
        public void onAdClosed()
        {
            Log.d("[DEBUG][Admob]", "Banner is closed");
        }

        @Override
        public void onAdLeftApplication() { }
    };

    private final AdListener interstitialAdListener = new AdListener()
    {
        // Both load outcomes clear loadingInterstitial so a later poll can retry; only success
        // marks an ad as ready.
        @Override
        public void onAdLoaded()
        {
            Log.d("[DEBUG][Admob]", "Interstitial is cached");
            loadingInterstitial = false;
            hasInterstitial = true;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            loadingInterstitial = false;
            Log.d("[DEBUG][Admob]", "Failed to load Interstitial: " + error.toString());
        }

        // Opening consumes the interstitial; hasInterstitial stays false until the reload started
        // on close finishes.
        @Override
        public void onAdOpened() { hasInterstitial = false; }

        @Override
        public void onAdClicked() { }

        @Override
        public void onAdLeftApplication() { }

        @Override
        public void onAdClosed()
        {
            // The reload starts before native code hears that the ad finished.
            cacheInterstitial();
            AdFinished(false);
        }
    };

    private Activity mActivity;
    private Context mContext;

    private String InterstitialId = "";
    private String RewardedVideoId = "";
    private String BannerId = "";
    private boolean Consent = false;

    private boolean awarded = false;

    private RewardedAd mRewardedAd;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private LinearLayout mLinearLayout;

    /**
     * Implemented in native code and called from the SDK callbacks above.
     */
    public native static void AdFinished(boolean awarded);
    public native static void initializeDone();

    private int mInitGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int marginLeft = 0;
    private int marginTop = 0;

    /**
     * Each format has a has flag, meaning an ad is ready to show, and a loading flag, meaning a
     * request is pending.
     */
    private boolean hasInterstitial = false;
    private boolean hasRewardedVideo = false;
    private boolean loadingInterstitial = false;
    private boolean loadingRewardedVideo = false;

    private static class Insets {
        Insets() { }
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }
}
