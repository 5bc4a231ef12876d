/*
 * Loads and shows full-screen interstitial ads and native ads from Google Mobile Ads or AppLovin
 * MAX, picking the network from flags in Constant_Ads (0 for Google, 1 for AppLovin). State sits
 * in static fields shared by every caller, reached through the getInstance singleton.
 * Interstitials run in a cycle: a load sets Constant_Ads.isInterstitialTimerStop to true, and
 * showInterstitialAds shows only while it is true. Closing the ad clears the flag and starts
 * MyCountDownTimer, whose finish starts the next load. The showing activity must implement
 * adsResponceCallback, which tells it when to go on. Google load failures retry through a
 * comma-separated list of ad unit ids and log Firebase events.
 */
package com.dravelin.screenmirroring.ads.InterstititalNativeAds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.DensityUtils;
import com.dravelin.screenmirroring.ads.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdUtilsInterstitial {

    public static AdUtilsInterstitial adUtilsInterstitial;
    static String nativeID;
    /**
     * Loaded Google interstitial. It is null when none is ready, and then showGoogleInterstitialAd
     * goes straight to the callback.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Position in the comma-separated Google interstitial id list. Each failed load advances it,
     * and getGoogleInterstitialId wraps it back to 0.
     */
    public int interstitialIdIndex = 0;
    public static AdRequest adRequest;


    /**
     * Replaced by a new object on each loadApplovinInterstitialAd call.
     */
    public static MaxInterstitialAd maxInterstitialAd;

    /**
     * Activity to notify when an interstitial closes or cannot be shown. Each show call sets it
     * again by casting its activity.
     */
    public static adsResponceCallback adsResponceCallback;
    /**
     * Counts AppLovin interstitial load failures seen after a show. It sets the backoff delay and
     * drops to 0 on a successful load.
     */
    public static int applovinRetryAttempt;
    public static MaxNativeAdLoader maxNativeAdLoader;

    /**
     * Current AppLovin native ad, kept so the loader can destroy it when the next ad arrives.
     */
    public static MaxAd maxAd;
    public static NativeAdView nativeAdView;
    public static NativeAd googleNativeAd;
    static String interstitialID;
    /**
     * Activity the countdown uses on finish to check the network and start the next load; it holds
     * the last one passed to startTimer.
     */
    public static Activity myCountDownActivity;
    public static MyCountDownTimer myCountDownTimer;
    /**
     * Same role as interstitialIdIndex, for the Google native id list.
     */
    public int nativeIdIndex = 0;

    public static String TAG = "AdUtils";



    public static AdUtilsInterstitial getInstance() {
        if (adUtilsInterstitial == null)
            adUtilsInterstitial = new AdUtilsInterstitial();
        return adUtilsInterstitial;
    }

    /**
     * Splits the id string on every call, so the list follows the current Constant_Ads value. An
     * index past the end wraps to 0 and resets the field too: with three ids, index 3 returns the
     * first id, and the next failure moves on to index 1.
     */
    private String getGoogleInterstitialId(int index) {
        List<String> items = new ArrayList<String>(Arrays.asList(Constant_Ads.interstitialAdId.split(",")));
        Log.e(TAG, "this is getGoogleiNTERSTITIALId: list size  - " + items.size() + " - index - " + index);
        if (index >= items.size()) {
            index = 0;
            interstitialIdIndex = 0;
            Log.e(TAG, "this is getGoogleiNTERSTITIALId: list index change -  " + items.size() + " - index - " + index);
        }
        return items.get(index);
    }

    /**
     * Starts a load for the network that isshowIntrestitial picks, and only when online. Any value
     * other than 0 or 1 loads nothing.
     */
    public void loadInterstitialAds(Activity activity) {
        if (Constant_Ads.isshowIntrestitial == 0) {
            if (NetworkUtils.isNetworkConnected(activity))
                loadGoogleInterstitialAd(activity);
        } else {
            if (Constant_Ads.isshowIntrestitial == 1) {
                if (NetworkUtils.isNetworkConnected(activity))
                    loadApplovinInterstitialAd(activity);
            }
        }
    }

    // google interstitial ads
    public void loadGoogleInterstitialAd(final Context context) {
        // Reads the id at the current index, so a retry after interstitialIdIndex++ tries the next
        // unit id.
        interstitialID = getGoogleInterstitialId(interstitialIdIndex);
        Log.e(TAG, "this is loadinterstitial: interstitial id is - " + interstitialID + " - index is - " + interstitialIdIndex);
        adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, interstitialID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAds) {
                        interstitialAd = interstitialAds;
                        // Opens the show gate that showInterstitialAds checks.
                        Constant_Ads.isInterstitialTimerStop = true;
                        Log.e(TAG, "this is loadinterstitial onAdLoaded ");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Retry with the next ad unit id until the attempt limit is reached
                        Log.e(TAG, "this is banner onAdFailedToLoad: " + Constant_Ads.isIntrestitialFailAttemptCount +
                                " - failAttempt - " + Constant_Ads.failAttempt);
                        // With failAttempt at 3, failures seen at counts 0, 1 and 2 each retry,
                        // which gives at most three retries, and later failures only log. The
                        // count rises before the network check, so an offline failure uses up an
                        // attempt without retrying.
                        if (Constant_Ads.isIntrestitialFailAttemptCount < Constant_Ads.failAttempt) {
                            Constant_Ads.isIntrestitialFailAttemptCount++;
                            if (NetworkUtils.isNetworkConnected(context)) {
                                interstitialAd = null;
                                interstitialIdIndex++;
                                loadGoogleInterstitialAd(context);
                            }
                        }

                        // The failure event is logged on every failed load, including those that
                        // led to a retry.
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_google_interstitial_fail", "True");
                        SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_interstitial_fail", bundle);
                    }
                });
    }

    public void loadApplovinInterstitialAd(final Activity activity) {
        maxInterstitialAd = new MaxInterstitialAd(Constant_Ads.ApplovinInterstitialId, activity);
        maxInterstitialAd.loadAd();
        maxInterstitialAd.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Opens the same show gate as the Google load does.
                Constant_Ads.isInterstitialTimerStop = true;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.e("TAG", "this is  Applovin interstitial onAdDisplayed: ");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Failures here are only logged; the listener set in showApplovinInterstitialAd
                // handles later reloads with backoff.
                Log.e("TAG", "this is  Applovin interstitial onAdLoadFailed: ");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });
    }

    /**
     * A premium user, a closed gate, or a network flag other than 0 or 1 all give "noAds". "Ads"
     * only means a show path ran: when no ad is ready, that path calls the dismiss callback at
     * once. The caller therefore gets the callback whether or not an ad actually appeared.
     */
    public String showInterstitialAds(Activity activity, String classname) {
        if (!AdsManager.getInstance().isPremium(activity)) {
            if (Constant_Ads.isInterstitialTimerStop == true) {

                if (Constant_Ads.isshowIntrestitial == 0) {
                    showGoogleInterstitialAd(activity, classname);
                    return "Ads";
                } else {
                    if (Constant_Ads.isshowIntrestitial == 1) {
                        showApplovinInterstitialAd(activity, classname);
                        return "Ads";
                    }
                }
            }
        }
        return "noAds";
    }

    public void showGoogleInterstitialAd(Activity activity, String classname) {

        // Precondition: the activity must implement adsResponceCallback, or this cast throws
        // ClassCastException.
        adsResponceCallback = (adsResponceCallback) activity;

        if (interstitialAd != null) {

            interstitialAd.show(activity);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Order on close: the caller resumes, the countdown starts, the gate closes
                    // and the used ad is dropped. No second show can reuse the ad before the timer
                    // reloads.
                    adsResponceCallback.getAdsDismisedlistner(activity, classname);
                    startTimer(activity);
                    Constant_Ads.isInterstitialTimerStop = false;
                    interstitialAd = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("ads_google_interstitial_sucess", "True");
                    SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_interstitial_sucess", bundle);

                }

                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // The caller goes on as after a close. The unshowable ad is dropped and a new
                    // one is loaded, as the AppLovin path does on a display failure.
                    adsResponceCallback.getAdsDismisedlistner(activity, classname);
                    Constant_Ads.isInterstitialTimerStop = false;
                    interstitialAd = null;
                    loadInterstitialAds(activity);
                }

            });
        } else {
            // No ad is loaded, so the caller resumes at once as if an ad had closed.
            adsResponceCallback.getAdsDismisedlistner(activity, classname);
        }

    }

    public void startTimer(Activity activity) {
        myCountDownActivity = activity;
        // The interval is in seconds: an interstitialInterval of 30 gives a 30000 ms countdown
        // with one-second ticks, and onFinish then loads the next ad.
        long Time = Constant_Ads.interstitialInterval * 1000L;
        myCountDownTimer = new MyCountDownTimer(Time, 1000);
        myCountDownTimer.start();
    }

    // timer

    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            Log.e(TAG, "this is onFinish:isItersititiala app true");
            // Repeats the network choice of loadInterstitialAds on the stored activity. The gate
            // reopens only when that load succeeds.
            if (Constant_Ads.isshowIntrestitial == 0) {
                if (NetworkUtils.isNetworkConnected(myCountDownActivity))
                    loadGoogleInterstitialAd(myCountDownActivity);
            } else {
                if (Constant_Ads.isshowIntrestitial == 1) {
                    if (NetworkUtils.isNetworkConnected(myCountDownActivity))
                        loadApplovinInterstitialAd(myCountDownActivity);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    // google native ads
    private String getGoogleNativelId(int index) {
        // Same split and wrap rule as getGoogleInterstitialId, applied to nativeAdId and
        // nativeIdIndex.
        List<String> items = new ArrayList<String>(Arrays.asList(Constant_Ads.nativeAdId.split(",")));
        Log.e(TAG, "this is getGoogleNativeAdLId: list size  - " + items.size() + " - index - " + index);
        if (index >= items.size()) {
            index = 0;
            nativeIdIndex = 0;
            Log.e(TAG, "this is getGoogleNativeAdLId: list index change -  " + items.size() + " - index - " + index);
        }
        return items.get(index);
    }

    public void LoadGoogleNativeAds(AppCompatActivity activity, FrameLayout frameLayout) {
        nativeID = getGoogleNativelId(nativeIdIndex);
        Log.e(TAG, "this is native LoadGoogleNativeAds:nativeID - " + nativeID);

        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // The container is fixed at 350 dp before loading, so it holds its space while the request
        // runs. On success, the inflated ad_unified view replaces whatever the container held.
        layoutParams.height = DensityUtils.dpToPx(350);
        frameLayout.setLayoutParams(layoutParams);

        AdLoader.Builder builder = new AdLoader.Builder(activity, nativeID);
        builder.forNativeAd(
                nativeAd -> {
                    // The replaced ad is destroyed, as the AppLovin path does with maxAd.
                    if (googleNativeAd != null) {
                        googleNativeAd.destroy();
                    }
                    // Kept in a static field so the next loaded ad can destroy this one.
                    googleNativeAd = nativeAd;
                    nativeAdView = (NativeAdView) activity
                            .getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, nativeAdView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(nativeAdView);
                });

        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError adError) {
                                        // Unlike the interstitial path, the retry starts before
                                        // the count rises and runs inside a try, so an exception
                                        // from it is logged and the count still rises. With
                                        // failAttempt at 3, at most three retries follow the first
                                        // failure.
                                        if (Constant_Ads.isNativeFailAttemptCount < Constant_Ads.failAttempt) {
                                            if (NetworkUtils.isNetworkConnected(activity)) {
                                                nativeIdIndex++;
                                                try {
                                                    LoadGoogleNativeAds(activity, frameLayout);
                                                } catch (Exception exception) {
                                                    Log.d(TAG, "this is native ads Exception onAdFailedToLoad: " + exception);
                                                }
                                            }
                                            Constant_Ads.isNativeFailAttemptCount = Constant_Ads.isNativeFailAttemptCount + 1;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ads_google_native_fail", "True");
                                        SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_native_fail", bundle);

                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        Log.d(TAG, "this is native ads onAdLoaded ");
                                        // Logs one success event per loaded ad, apart from the
                                        // forNativeAd callback that places the ad.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ads_google_native_sucess", "True");
                                        SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_native_sucess", bundle);
                                    }


                                    @Override
                                    public void onAdClicked() {
                                    }
                                })
                        .build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Binds each asset view in ad_unified by id before filling it. setNativeAd comes after the
        // assets are set and registers the view with the ad.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing body or call to action is hidden with INVISIBLE and keeps its space in the
        // layout. A missing icon uses GONE and frees its space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        // The video callback only defers to the default end handling, and it is set only when the
        // media holds video.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(
                    new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
        }
    }


    public void loadApplovinNativeAd(AppCompatActivity activity, FrameLayout frameLayout) {
        Log.e("TAG", "this is  Applovin loadApplovinNativeAd");
        // Same 350 dp sizing as the Google path. Precondition: the activity's layout must contain
        // fl_adplaceholder, which is shown on load and hidden on failure; otherwise findViewById
        // returns null and these calls throw.
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = DensityUtils.dpToPx(350);
        frameLayout.setLayoutParams(layoutParams);

        maxNativeAdLoader = new MaxNativeAdLoader(Constant_Ads.ApplovinnativeId, activity);
        maxNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdExpired(MaxAd ad) {
                super.onNativeAdExpired(ad);
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                Log.e("TAG", "this is  Applovin NativeAd onNativeAdLoaded: ");
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (maxAd != null) {
                    maxNativeAdLoader.destroy(maxAd);
                }

                // Save ad for cleanup.
                maxAd = ad;
                frameLayout.removeAllViews();
                // The ad view comes from the loader callback, so no app layout is inflated for
                // AppLovin.
                frameLayout.addView(nativeAdView);
                activity.findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                Log.e("TAG", "this is  Applovin NativeAd onNativeAdLoadFailed: " + error);
                activity.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
            }
        });
        maxNativeAdLoader.loadAd();
    }

    /**
     * Precondition: loadApplovinInterstitialAd must have run so that maxInterstitialAd exists.
     * isReady stays false until a load finishes.
     */
    public void showApplovinInterstitialAd(Activity activity, String classname) {
        adsResponceCallback = (adsResponceCallback) activity;
        if (maxInterstitialAd.isReady()) {

            maxInterstitialAd.showAd();
            // This listener replaces the one set at load, so reload results after this show arrive
            // here, where failures back off.
            maxInterstitialAd.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(MaxAd ads) {
                    Log.e("TAG", "this is  Applovin interstitial onAdLoaded: ");
                    // Reset retry attempt
                    applovinRetryAttempt = 0;
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.e("TAG", "this is  Applovin interstitial onAdDisplayed: ");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // Close order matches the Google path: resume the caller, start the countdown,
                    // close the gate. The ad object stays, and the timer reloads it.
                    adsResponceCallback.getAdsDismisedlistner(activity, classname);
                    startTimer(activity);
                    Constant_Ads.isInterstitialTimerStop = false;
                    Log.e("TAG", "this is  Applovin interstitial onAdHidden: ");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.e("TAG", "this is  Applovin interstitial onAdClicked: ");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("TAG", "this is  Applovin interstitial onAdLoadFailed: ");
                    // Retry with exponentially growing delay, capped at 2^6 seconds
                    applovinRetryAttempt++;
                    // The delay is 2 raised to the attempt count, with the exponent capped at 6.
                    // Attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 7 and later wait 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, applovinRetryAttempt)));
                    // The Handler uses the looper of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maxInterstitialAd.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e("TAG", "this is  Applovin interstitial onAdDisplayFailed: ");
                    // The caller goes on as after a close, and the ad reloads at once, without
                    // backoff.
                    adsResponceCallback.getAdsDismisedlistner(activity, classname);
                    maxInterstitialAd.loadAd();
                }
            });
        } else {
            // Not ready, so the caller resumes at once, as the Google path does without a loaded
            // ad.
            adsResponceCallback.getAdsDismisedlistner(activity, classname);
        }
    }

    /**
     * isshowNative picks the network the way isshowIntrestitial does, and other values only log.
     * The activity must be an AppCompatActivity, since both loaders receive it through a cast.
     */
    public void showNativeAds(Activity activity, FrameLayout adContainer) {
        if (Constant_Ads.isshowNative == 0) {
            Log.e("TAG", "this is  Native ads if = " + Constant_Ads.isshowNative);
            if (NetworkUtils.isNetworkConnected(activity))
                LoadGoogleNativeAds((AppCompatActivity) activity, adContainer);
        } else {
            if (Constant_Ads.isshowNative == 1) {
                Log.e("TAG", "this is  Native ads iff = " + Constant_Ads.isshowNative);
                if (NetworkUtils.isNetworkConnected(activity))
                    loadApplovinNativeAd((AppCompatActivity) activity, adContainer);
            } else {
                Log.e("TAG", "this is  Native ads else = " + Constant_Ads.isshowNative);
            }
        }
    }
}
