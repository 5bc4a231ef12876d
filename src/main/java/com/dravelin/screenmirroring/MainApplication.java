/*
 * Sets up app-wide services when the process starts: billing through AdsManager, the Mobile Ads
 * SDK, and a receiver that turns STREAM_NEW_CONTENT broadcasts into casts through ConnectManager.
 * Ad readiness is both stored in AdsManager.adsIsReady and announced as an ADS_READY broadcast, so
 * screens can either check the flag or listen for the broadcast.
 */
package com.dravelin.screenmirroring;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.Utils.ConnectManager;
import com.dravelin.screenmirroring.ads.launch_AppOpenAds.Launch_AppOpenAdListener;
import com.dravelin.screenmirroring.ads.launch_AppOpenAds.Launch_AppOpenAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // AdsManager must be initialised here, before any screen calls isPremium or getBP, because
        // they use the processor this creates.
        AdsManager.getInstance().init(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdsManager.getInstance().adsIsReady = true;
                sendBroadcast(new Intent("ADS_READY"));
            }
        });
        // The receiver stays registered for the life of the process. The intent's fileType,
        // fileName and fileURL extras go straight to cast unchecked.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectManager.getInstance().cast(context, intent.getStringExtra("fileType"),
                        intent.getStringExtra("fileName"), intent.getStringExtra("fileURL"));
            }
        }, new IntentFilter("STREAM_NEW_CONTENT"));
    }

    /**
     * Lets activities reach the app-open ad through their Application object.
     */
    public void showAdIfAvailable(Activity activity, Launch_AppOpenAdListener listener) {
        Launch_AppOpenAdManager.getInstance().showAdIfAvailable(activity, listener);
    }
}
