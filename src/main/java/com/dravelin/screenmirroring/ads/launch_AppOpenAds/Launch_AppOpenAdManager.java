/*
 * Loads and shows one AdMob app-open ad at app launch, choosing its ad unit from the
 * comma-separated Constant_Ads.launchAppOpenAdId. A single shared instance holds the loaded ad,
 * the show guard and the ID index. init stores the context and a listener and starts a load whose
 * result goes to that listener; after onLaunchAppOpenAdLoaded the caller may call
 * showAdIfAvailable, whose own listener gets onLaunchAppOpenAdComplete whether the ad is dismissed
 * or fails to show. Each loaded ad is shown at most once and then dropped, so another show needs
 * another load.
 */
package com.dravelin.screenmirroring.ads.launch_AppOpenAds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.ads.Constant_Ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Launch_AppOpenAdManager {
    private static Launch_AppOpenAdManager appOpenAdManagerInstance = null;

    Context context;
    Launch_AppOpenAdListener launch_appOpenAdListener;
    private AppOpenAd appOpenAd = null;
    /**
     * Set just before show and cleared on dismissal or show failure, so calls made while an ad is
     * on screen do nothing.
     */
    private boolean isShowingAd = false;
    private String TAG = this.getClass().getSimpleName();
    public String launchAppOpenID;
    /**
     * Position in the split ID list; reset to 0 when it falls outside the list.
     */
    public int launchAppOpenIDIndex = 0;


    public static Launch_AppOpenAdManager getInstance() {

        if (Launch_AppOpenAdManager.appOpenAdManagerInstance == null)
            Launch_AppOpenAdManager.appOpenAdManagerInstance = new Launch_AppOpenAdManager();
        return Launch_AppOpenAdManager.appOpenAdManagerInstance;
    }


    public void init(Context mContext, Launch_AppOpenAdListener launch_appOpenAdListener) {
        this.context = mContext;
        this.launch_appOpenAdListener = launch_appOpenAdListener;
        loadAppOpenAd(context);

    }


    private String getGoogleLaunchAppOpenId(int index) {
        List<String> list = new ArrayList<>(Arrays.asList(Constant_Ads.launchAppOpenAdId.split(",")));
        Log.e(TAG, "this is getGoogleLaunchAppOpenId: list size  - " + list.size() + " - index - " + index);
        // Out-of-range indexes wrap back to the first ID; for example, with "a,b" and index 2 the
        // index becomes 0 and "a" is returned.
        if (index >= list.size()) {
            index = 0;
            launchAppOpenIDIndex = 0;
            Log.e(TAG, "this is getGoogleLaunchAppOpenId: list index change -  " + list.size() + " - index - " + index);
        }

        return list.get(index);
    }


    public void loadAppOpenAd(Context context) {
        launchAppOpenID = getGoogleLaunchAppOpenId(launchAppOpenIDIndex);
        Log.e(TAG, "this is Launch loadAppOpenAd: " + launchAppOpenID);
        AdRequest request = new AdRequest.Builder().build();
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        AppOpenAd.load(context, launchAppOpenID, request, orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                isShowingAd = false;

                launch_appOpenAdListener.onLaunchAppOpenAdFailed();
                // The failure also goes to Firebase Analytics as an event named
                // ads_google_launch_appopen_fail, which needs
                // SplashscreenActivity.mFirebaseAnalytics to be set.
                Bundle bundle = new Bundle();
                bundle.putString("ads_google_launch_appopen_fail", "True");
                SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_launch_appopen_fail", bundle);

            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                // Keeping the ad here is what showAdIfAvailable later relies on.
                appOpenAd = ad;
                launch_appOpenAdListener.onLaunchAppOpenAdLoaded();

            }
        });

    }


    private boolean isAdAvailable() {

        return appOpenAd != null;
    }


    public void showAdIfAvailable(final Activity activity, Launch_AppOpenAdListener onLaunch_appOpenAdListener) {
        if (isShowingAd) {
            return;
        }

        // appOpenAd is used without a check here, so this must only run after a successful load
        // and before the ad is cleared.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Clearing the ad on show failure, as on dismissal, lets the caller proceed either
                // way and means a new load is required before the next show.
                appOpenAd = null;
                isShowingAd = false;
                onLaunch_appOpenAdListener.onLaunchAppOpenAdComplete();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                appOpenAd = null;
                isShowingAd = false;
                onLaunch_appOpenAdListener.onLaunchAppOpenAdComplete();


            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

        });
        isShowingAd = true;
        appOpenAd.show(activity);


    }


}
