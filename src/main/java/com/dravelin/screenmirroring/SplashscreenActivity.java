/*
 * Runs the launch screen. It starts the logo animation and loader, stores Firebase Analytics in a
 * static field that other screens log through, and starts the remote config fetch. Whether that
 * fetch succeeds or fails, loadGoogleAds runs: premium users go straight to MainActivity, and
 * other users start app-open, banner and interstitial ad loading. When the app-open ad loads with
 * isshowOpen at 0, MainApplication shows it; failure, completion or any other setting value leads
 * to startMainActivity.
 */
package com.dravelin.screenmirroring;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.InterstititalNativeAds.AdUtilsInterstitial;
import com.dravelin.screenmirroring.ads.RemoteConfig.RemoteConfig;
import com.dravelin.screenmirroring.ads.RemoteConfig.RemoteConfigCallbackListener;
import com.dravelin.screenmirroring.ads.launch_AppOpenAds.Launch_AppOpenAdListener;
import com.dravelin.screenmirroring.ads.launch_AppOpenAds.Launch_AppOpenAdManager;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashscreenActivity extends AppCompatActivity implements Launch_AppOpenAdListener, RemoteConfigCallbackListener {
    /**
     * Set in onCreate; ShopActivity logs through it, so it stays null until this screen has been
     * created.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "SplashscreenActivity";
    ImageView img_logo;
    AVLoadingIndicatorView loaderAnim;

    /**
     * Static references to this activity, set in onCreate, passed to the app-open ad manager and
     * MainApplication.
     */
    public static Launch_AppOpenAdListener launch_appOpenAdListener;
    public static RemoteConfigCallbackListener remoteConfigCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.e(TAG, "AAA onCreate: Permission granted");

        init();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        launch_appOpenAdListener = this;
        remoteConfigCallbackListener = this;
        // The listeners are assigned first; the fetch outcome continues in
        // fatchRemoteConfigComplete or fatchRemoteConfigFailed.
        RemoteConfig.getInstance().initRemotconfig();
        try{
            // Stops any running interstitial countdown; any exception, for instance when the timer
            // is null, is ignored.
            AdUtilsInterstitial.myCountDownTimer.cancel();
        }catch (Exception e){}
    }

    private void init() {
        img_logo = findViewById(R.id.img_logo);
        loaderAnim = findViewById(R.id.loaderAnim);
        Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.top_in);
        img_logo.setAnimation(animFadein);
        startAnim();
    }

    void startAnim() {
        loaderAnim.show();
    }

    void stopAnim() {
        loaderAnim.hide();
    }

    /***
     * Start Main Activity
     */
    public void startMainActivity() {

        Intent mainActivity = new Intent(SplashscreenActivity.this, MainActivity.class);
        startActivity(mainActivity);

        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();

    }

    @Override
    public void onLaunchAppOpenAdLoaded() {
        Log.e(TAG, "this is onOpenAdLoaded: ");
        // An isshowOpen value of 0 enables the app-open ad; any other value skips it and goes
        // straight on.
        if (Constant_Ads.isshowOpen==0) {
            Log.e(TAG, "this is onOpenAdLoaded isshowOpen: " + Constant_Ads.isshowOpen);

            Application application = getApplication();
            // If the application is not MainApplication, the method returns without showing an ad
            // or navigating.
            if (!(application instanceof MainApplication)) {
                return;
            }
            SplashscreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainApplication) application).showAdIfAvailable(SplashscreenActivity.this, launch_appOpenAdListener);
                }
            });
        } else {
            Log.e(TAG, "this is onOpenAdLoaded- else -isshowOpen: " + Constant_Ads.isshowOpen);
            startMainActivity();
        }
    }

    @Override
    public void onLaunchAppOpenAdFailed() {
        Log.e(TAG, "this is onOpenAdFailed: ");
        startMainActivity();
    }

    @Override
    public void onLaunchAppOpenAdComplete() {
        Bundle params = new Bundle();
        params.putString("ads_google_launch_appopen_sucess", "True");
        SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_launch_appopen_sucess", params);
        Log.e(TAG, "this is onShowComplete: ");

        startMainActivity();
    }

    @Override
    public void fatchRemoteConfigComplete() {
        loadGoogleAds();
    }

    @Override
    public void fatchRemoteConfigFailed() {
        loadGoogleAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loader when the screen stops, including after finish.
        stopAnim();
    }

    void loadGoogleAds() {
        // Premium users skip all ad loading and go straight to MainActivity; for others,
        // navigation waits for the app-open ad callbacks.
        if (!AdsManager.getInstance().isPremium(this)) {
            Launch_AppOpenAdManager.getInstance().init(this, launch_appOpenAdListener);
            AdsUtilBanner.loadBannerAds(this, findViewById(R.id.adContainer));
            AdUtilsInterstitial.getInstance().loadInterstitialAds(SplashscreenActivity.this);
        }else{
            startMainActivity();
        }

    }
}
