/*
 * Loads and shows a banner ad from either Google AdMob or AppLovin MAX, chosen by
 * Constant_Ads.isshowBanner, where 0 means Google and 1 means AppLovin. loadBannerAds creates a
 * new view inside the given layout and starts its request. ShowBannerAd later moves the stored
 * static view into the activity's banner container, or hides both containers for premium users.
 * Google ad unit ids come from a comma-separated list rotated by bannerAdCount. A failed Google
 * load retries with the next id until the shared fail counter reaches failAttempt. Loads, shows
 * and failures are logged to Firebase Analytics.
 */
package com.dravelin.screenmirroring.ads.BannerAds;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsUtilBanner {
    private static final String TAG = "AdsUtilBanner";
    /**
     * Holds the most recently created Google banner. loadGoogleBanner replaces it on every load,
     * and ShowBannerAd reparents whatever it holds.
     */
    public static AdView mAdView;
    /**
     * The AppLovin counterpart of mAdView, replaced on each call to loadApplovinBanner.
     */
    public static MaxAdView maxAdView;
    Activity activity;
    LinearLayout linearLayout;

    /**
     * Index of the next Google ad unit id. It is reset to 0 when it runs past the end of the list
     * and when a load succeeds.
     */
    public static int bannerAdCount = 0;

    public static AdRequest adRequest;

    public AdsUtilBanner(Activity activity, LinearLayout linearLayout) {
        this.activity = activity;
        this.linearLayout = linearLayout;
    }

    /**
     * Does nothing when there is no network or when isshowBanner is neither 0 nor 1. isshowBanner
     * is a Long, so it must be assigned before this call, because the comparison unboxes it.
     */
    public static void loadBannerAds(Activity activity, LinearLayout linearLayout) {
        if (Constant_Ads.isshowBanner == 0) {
            if (NetworkUtils.isNetworkConnected(activity)) {
                String ads_id = getGoogleBannerId();
                Log.e(TAG, "this is loadBannerAds: banner id is - " + ads_id + " - banner index is - " + bannerAdCount);
                loadGoogleBanner(activity, linearLayout, ads_id);
            }
        } else if (Constant_Ads.isshowBanner == 1) {
            if (NetworkUtils.isNetworkConnected(activity)) {
                loadApplovinBanner(activity, linearLayout);
            }
        }
    }

    public static String getGoogleBannerId() {
        // split does not trim, so ids must be listed without spaces; bannerAdId must be set before
        // this call.
        List<String> bannerIdsList = new ArrayList<>(Arrays.asList(Constant_Ads.bannerAdId.split(",")));
        // With "a,b,c": counts 0, 1 and 2 return a, b and c. On the next call the count is 3,
        // which is past the last index, so it resets and returns a again.
        if (bannerAdCount > bannerIdsList.size() - 1) {
            bannerAdCount = 0;
        }
        return bannerIdsList.get(bannerAdCount++);
    }

    ////////////////////////Display banner ads function//////////////////

    public static void ShowBannerAd(Activity activity) {
        // The premium check comes first, so premium users never get a banner attached, even if one
        // has already loaded.
        if (!AdsManager.getInstance().isPremium(activity)) {
            if (Constant_Ads.isshowBanner == 0) {
                if (mAdView != null) {
                    mAdView.resume();
                    // A view can have only one parent, and addView throws if the child is still
                    // attached, so the banner is detached from its loading layout before it is
                    // moved.
                    ViewGroup parent = (ViewGroup) mAdView.getParent();
                    if (parent != null) {
                        parent.removeView(mAdView);
                    }
                    // The activity's layout must contain both banner_container and MaxAdView;
                    // findViewById returns the view or null.
                    LinearLayout llAdsBanner = activity.findViewById(R.id.banner_container);
                    llAdsBanner.setVisibility(View.VISIBLE);
                    llAdsBanner.addView(mAdView);
                    Bundle params = new Bundle();
                    params.putString("ads_google_banner_success", "True");
                    SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_banner_success", params);
                }
            } else if (Constant_Ads.isshowBanner == 1) {
                if (maxAdView != null) {
                    ViewGroup parent = (ViewGroup) maxAdView.getParent();
                    if (parent != null) {
                        parent.removeView(maxAdView);
                    }
                    ViewGroup bannerAd = activity.findViewById(R.id.MaxAdView);
                    bannerAd.setVisibility(View.VISIBLE);

                    bannerAd.addView(maxAdView);
                    Bundle params = new Bundle();
                    params.putString("ads_applovin_banner_success", "True");
                    SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_applovin_banner_success", params);
                }
            }
        } else {
            // Premium hides both banner containers, Google's and AppLovin's.
            LinearLayout llAdsBanner = activity.findViewById(R.id.banner_container);
            llAdsBanner.setVisibility(View.GONE);
            activity.findViewById(R.id.MaxAdView).setVisibility(View.GONE);
        }
    }

    /**
     * The new AdView is added to the layout before it loads. Its ad unit id and size are set
     * before loadAd, because the Google SDK needs both to make the request.
     */
    public static void loadGoogleBanner(Activity activity, LinearLayout linearLayout, String ads_id) {
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(ads_id);

        linearLayout.addView(mAdView);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e(TAG, "this is banner onAdFailedToLoad: " + adError.getMessage());
                Log.e(TAG, "this is banner onAdFailedToLoad: " + Constant_Ads.isBannerFailAttemptCount + " - failAttempt - " + Constant_Ads.failAttempt);
                // The fail counter is static and only increases here, so retries are capped across
                // all banners in the process. Each retry takes the next id, and its AdView takes
                // the place of the failed one, which is destroyed.
                if (Constant_Ads.isBannerFailAttemptCount < Constant_Ads.failAttempt) {
                    // When the device is offline, the failed view stays in place and no retry
                    // starts, but the counter still advances below.
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        linearLayout.removeView(mAdView);
                        mAdView.destroy();
                        loadBannerAds(activity, linearLayout);
                    }
                    Constant_Ads.isBannerFailAttemptCount++;
                }
                Bundle params = new Bundle();
                params.putString("ads_google_banner_fail", "True");
                SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_banner_fail", params);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // After a success, the next load starts again from the first id in the list.
                bannerAdCount = 0;
                Log.e(TAG, "this is onAdLoaded: ");
                Bundle params = new Bundle();
                params.putString("ads_google_banner_success", "True");
                SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_banner_success", params);


            }
        });

        adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize(activity);
        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411 dp, and the SDK picks a banner height that fits that width in the
     * current orientation.
     */
    private static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Uses the single AppLovin ad unit id. Failures are only logged here and are never retried.
     */
    public static void loadApplovinBanner(Activity activity, LinearLayout view) {
        maxAdView = new MaxAdView(Constant_Ads.ApplovinBannerId, activity);
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override public void onAdLoaded(final MaxAd ad) {}
            @Override public void onAdLoadFailed(final String adUnitId, final MaxError error) {

                Bundle params = new Bundle();
                params.putString("ads_applovin_banner_fail", "True");
                SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_applovin_banner_fail", params);
            }

            @Override public void onAdDisplayed(final MaxAd ad) {}
            @Override public void onAdHidden(final MaxAd ad) {}
            @Override public void onAdClicked(final MaxAd ad) {}
            @Override public void onAdExpanded(final MaxAd ad) {}
            @Override public void onAdCollapsed(final MaxAd ad) {}
            @Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {}
        });

        // The height comes from the banner_height dimension resource, converted to whole pixels
        // for the current density.
        int heightPx = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);

        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));

        view.addView(maxAdView);

        // Load the ad
        maxAdView.loadAd();
    }


}
