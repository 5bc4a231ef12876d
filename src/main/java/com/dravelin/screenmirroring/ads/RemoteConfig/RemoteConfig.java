/*
 * Loads ad settings from Firebase Remote Config into the static fields of Constant_Ads and tells
 * the splash screen when a fetch finishes. initRemotconfig must run first: it creates the shared
 * FirebaseRemoteConfig instance, sets the fetch interval and XML defaults, copies the currently
 * active values once, then starts fetchAndActivate. When that fetch succeeds, remoteConfigData
 * copies the values again so the ad code sees the fetched ones, and
 * SplashscreenActivity.remoteConfigCallbackListener is told of success. A failure or cancel
 * reports failure to that same listener, which must be set before the fetch completes.
 */
package com.dravelin.screenmirroring.ads.RemoteConfig;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.ads.Constant_Ads;

public class RemoteConfig {
    /**
     * Shared by all methods here; it is null until initRemotconfig runs, so fetchRemotConfig and
     * remoteConfigData must not be called before it.
     */
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static RemoteConfig get_remoteConfig;
    public String TAG = "Firebase_RemoteConfig";


    //For Singleton instantiation
    public static RemoteConfig getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (get_remoteConfig == null) {
            get_remoteConfig = new RemoteConfig();
        }
        return get_remoteConfig;
    }

    public void initRemotconfig(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 43200 seconds is 12 hours: within that window after a successful fetch, fetchAndActivate
        // serves the cached values instead of contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()

                .setMinimumFetchIntervalInSeconds(43200)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Copies values before the network fetch, so Constant_Ads holds defaults or previously
        // activated values even if the fetch fails.
        remoteConfigData();

        fetchRemotConfig();
    }

    public void fetchRemotConfig(){

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener( new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.e(TAG, "this is fetchRemotConfig onComplete: ");
                            // A successful task covers both newly activated values and the case
                            // where nothing changed, so the copy is repeated either way before the
                            // splash screen continues.
                            remoteConfigData();
                            SplashscreenActivity.remoteConfigCallbackListener.fatchRemoteConfigComplete();
                        }else if (task.isCanceled()) {
                            // A failed task is reported by onFailure below; a canceled one
                            // reaches only this listener.
                            SplashscreenActivity.remoteConfigCallbackListener.fatchRemoteConfigFailed();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "this is fetchRemotConfig onFailure: ");
                        SplashscreenActivity.remoteConfigCallbackListener.fatchRemoteConfigFailed();

                    }
                });
    }



    public void remoteConfigData(){

        Log.e(TAG, "this is remoteConfigData  Enter " );
        // Flags, intervals and counts are read as longs and ad IDs as strings; launchAppOpenAdId
        // may hold several IDs separated by commas, which Launch_AppOpenAdManager splits.
        Constant_Ads.isshowBanner = mFirebaseRemoteConfig.getLong("isshowBanner");
        Constant_Ads.isshowIntrestitial = mFirebaseRemoteConfig.getLong("isshowIntrestitial");
        Constant_Ads.isshowNative = mFirebaseRemoteConfig.getLong("isshowNative");
        Constant_Ads.isshowOpen = mFirebaseRemoteConfig.getLong("isshowOpen");
        Constant_Ads.isshowRewarded = mFirebaseRemoteConfig.getLong("isshowRewarded");

        Constant_Ads.interstitialInterval = mFirebaseRemoteConfig.getLong("interstitialInterval");
        Constant_Ads.appOpenAdsInterval = mFirebaseRemoteConfig.getLong("appOpenAdsInterval");
        Constant_Ads.failAttempt = mFirebaseRemoteConfig.getLong("failAttempt");

        Constant_Ads.bannerAdId= mFirebaseRemoteConfig.getString("bannerAdId");
        Constant_Ads.interstitialAdId= mFirebaseRemoteConfig.getString("interstitialAdId");
        Constant_Ads.nativeAdId= mFirebaseRemoteConfig.getString("nativeAdId");
        Constant_Ads.launchAppOpenAdId= mFirebaseRemoteConfig.getString("launchAppOpenAdId");
        Constant_Ads.appOpenAdId= mFirebaseRemoteConfig.getString("appOpenAdId");
        Constant_Ads.rewardedAdId= mFirebaseRemoteConfig.getString("rewardedAdId");

        Log.e(TAG, "this is NEW  DATA remoteConfigData  -  "
                +Constant_Ads.bannerAdId+"\n"+Constant_Ads.interstitialAdId+"\n"+Constant_Ads.nativeAdId+"\n"
                +Constant_Ads.launchAppOpenAdId+"\n"+Constant_Ads.appOpenAdId+"\n"+Constant_Ads.rewardedAdId);

    }
}
