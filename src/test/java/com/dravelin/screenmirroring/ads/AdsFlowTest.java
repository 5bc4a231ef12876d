/*
 * Runs the app's ad helpers through real launches: SplashscreenActivity and then MainActivity,
 * built from the intent the splash starts. AdsUtilBanner, AdUtilsInterstitial and Constant_Ads
 * keep their state in static fields, so each test resets them first. Tests then change switches
 * such as isshowBanner, bannerAdId or failAttempt to steer the network, the unit ID or the retry
 * path. Checks look at which view lands in the banner, native and MaxAdView containers, and
 * whether an interstitial is loaded or cooling down.
 */
package com.dravelin.screenmirroring.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

import com.dravelin.screenmirroring.MainActivity;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.ShopActivity;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.ads.InterstititalNativeAds.AdUtilsInterstitial;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app's ad code (AdsUtilBanner, AdUtilsInterstitial) as the app runs it from launch. */
@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {

    @Before
    public void resetStaticAdState() {
        // Static fields outlive a single test, so a banner or interstitial left over from an
        // earlier test could satisfy these asserts. The timer flags go back to stopped and not
        // started.
        AdsUtilBanner.mAdView = null;
        AdsUtilBanner.maxAdView = null;
        AdsUtilBanner.bannerAdCount = 0;
        AdUtilsInterstitial.adUtilsInterstitial = null;
        AdUtilsInterstitial.interstitialAd = null;
        AdUtilsInterstitial.maxInterstitialAd = null;
        Constant_Ads.isBannerFailAttemptCount = 0;
        Constant_Ads.isIntrestitialFailAttemptCount = 0;
        Constant_Ads.isInterstitialTimerStop = true;
        Constant_Ads.isTimerStart = false;
    }

    /**
     * Runs every task due now on the paused main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches from the splash screen (remote config defaults, ad loads, app-open ad) and opens MainActivity. */
    private MainActivity launch() {
        // The splash's posted work, run by idle, is what starts MainActivity, and the test builds
        // that activity from the same intent.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    @Test
    public void bannerLoadedAtLaunchLandsInBannerContainer() {
        MainActivity main = launch();
        LinearLayout container = main.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The launch banner is the static mAdView placed as the first child. One child inside it
        // means an ad was loaded, and the interstitial is already preloaded too.
        assertSame(AdsUtilBanner.mAdView, container.getChildAt(0));
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdsUtilBanner.mAdView.getAdUnitId());
        assertEquals(1, AdsUtilBanner.mAdView.getChildCount());
        assertNotNull(AdUtilsInterstitial.interstitialAd);
    }

    @Test
    public void homeShowsTheNativeAdOfTheSwitchedNetwork() {
        MainActivity main = launch();
        assertTrue(((FrameLayout) main.findViewById(R.id.fl_adplaceholder)).getChildAt(0) instanceof NativeAdView);

        // A new MainActivity is built so that it picks up the switch. Its placeholder then holds a
        // MaxNativeAdView instead.
        Constant_Ads.isshowNative = 1L;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(((FrameLayout) main.findViewById(R.id.fl_adplaceholder)).getChildAt(0) instanceof MaxNativeAdView);
    }

    @Test
    public void failedBannerRotatesToNextIdUntilFailAttemptIsSpent() {
        MainActivity main = launch();
        LinearLayout container = main.findViewById(R.id.banner_container);
        container.removeAllViews();
        // The comma-separated list begins with two empty IDs. The first load fails on those within
        // the two allowed attempts, lands on banner-3 and resets bannerAdCount to 0.
        Constant_Ads.bannerAdId = ",,banner-3";
        Constant_Ads.failAttempt = 2L;

        AdsUtilBanner.loadBannerAds(main, container);
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals("banner-3", AdsUtilBanner.mAdView.getAdUnitId());
        assertEquals(1, AdsUtilBanner.mAdView.getChildCount());
        assertEquals(0, AdsUtilBanner.bannerAdCount);

        container.removeAllViews();
        // A second load ends on an empty ID with no ad child, so the rotation goes no further once
        // the attempts are spent.
        AdsUtilBanner.loadBannerAds(main, container);
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals("", AdsUtilBanner.mAdView.getAdUnitId());
        assertEquals(0, AdsUtilBanner.mAdView.getChildCount());
    }

    @Test
    public void interstitialShownOnShopCloseThenCoolsDownForInterval() {
        launch();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // This flag sends closeOffer down the path that shows the interstitial.
        AdsManager.getInstance().premiumOfferWasClosed = true;
        shop.closeOffer();
        idle();
        // Showing uses up the loaded ad, so the field is null and the cool-down timer runs. During
        // the cool-down, showInterstitialAds returns noAds.
        assertNull(AdUtilsInterstitial.interstitialAd);
        assertFalse(Constant_Ads.isInterstitialTimerStop);
        assertEquals("noAds", AdUtilsInterstitial.getInstance().showInterstitialAds(shop, "openingscreen"));

        // Two seconds before interstitialInterval ends, nothing is reloaded. Three more seconds
        // cross it, and a new ad is loaded while the timer stops. With a 30 s interval, the two
        // checks fall at 28 s and 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constant_Ads.interstitialInterval - 2));
        assertNull(AdUtilsInterstitial.interstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(AdUtilsInterstitial.interstitialAd);
        assertTrue(Constant_Ads.isInterstitialTimerStop);
    }

    @Test
    public void interstitialThatFailsToShowIsReplacedByAFreshOne() {
        launch();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        AdsManager.getInstance().premiumOfferWasClosed = true;
        // The loaded ad is kept so the test can show that a failed show brings a different ad in
        // its place, with no cool-down started.
        InterstitialAd unshowable = AdUtilsInterstitial.interstitialAd;
        InterstitialAd.failNextShowForTest();
        shop.closeOffer();
        idle();
        assertNotNull(AdUtilsInterstitial.interstitialAd);
        assertNotSame(unshowable, AdUtilsInterstitial.interstitialAd);
        assertTrue(Constant_Ads.isInterstitialTimerStop);

        // The replacement then shows normally, which empties the field and starts the timer.
        shop.closeOffer();
        idle();
        assertNull(AdUtilsInterstitial.interstitialAd);
        assertFalse(Constant_Ads.isInterstitialTimerStop);
    }

    @Test
    public void premiumUserGetsNoAds() {
        // Owning the lifetime product before launch makes the user premium from the start. No
        // banner or interstitial is loaded, the banner container is gone and the native
        // placeholder stays empty.
        AdsManager.getInstance().getBP().markOwnedForTest("com.dravelin.screenmirroring.lifetime");
        MainActivity main = launch();
        assertNull(AdsUtilBanner.mAdView);
        assertNull(AdUtilsInterstitial.interstitialAd);
        assertEquals(View.GONE, main.findViewById(R.id.banner_container).getVisibility());
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.fl_adplaceholder)).getChildCount());
        assertEquals("noAds", AdUtilsInterstitial.getInstance().showInterstitialAds(main, "openingscreen"));
    }

    @Test
    public void switchOneUsesAppLovinBannerInMaxAdViewAndAppLovinInterstitial() {
        MainActivity main = launch();
        // The AdView from launch is kept to show that switching banners to 1 adds a MaxAdView
        // without replacing mAdView.
        AdView google = AdsUtilBanner.mAdView;
        Constant_Ads.isshowBanner = 1L;
        Constant_Ads.isshowIntrestitial = 1L;

        AdsUtilBanner.loadBannerAds(main, main.findViewById(R.id.banner_container));
        AdUtilsInterstitial.getInstance().loadInterstitialAds(main);
        idle();
        // ShowBannerAd puts maxAdView inside the R.id.MaxAdView container. The MAX interstitial
        // loaded above is ready.
        AdsUtilBanner.ShowBannerAd(main);
        assertSame(main.findViewById(R.id.MaxAdView), AdsUtilBanner.maxAdView.getParent());
        assertEquals(1, AdsUtilBanner.maxAdView.getChildCount());
        assertSame(google, AdsUtilBanner.mAdView);
        assertTrue(AdUtilsInterstitial.maxInterstitialAd.isReady());
    }

    @Test
    public void rewardedPremiumHidesTheAppLovinBannerUntilTheCountdownEnds() {
        launch();
        // All three switches are set before a fresh MainActivity is built and its banner loaded.
        Constant_Ads.isshowBanner = 1L;
        Constant_Ads.isshowIntrestitial = 1L;
        Constant_Ads.isshowNative = 1L;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        AdsUtilBanner.loadBannerAds(home.get(), home.get().findViewById(R.id.banner_container));
        idle();
        // Home is paused while the shop is in front, so the resume calls below run after the
        // reward.
        home.pause();

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Watching the ad and confirming the dialog grants timed premium, and a second of looper
        // time lets the grant complete.
        shop.findViewById(R.id.txt_watch_ads).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AdsManager.getInstance().isPremium(shop));
        home.resume();
        View appLovinBanner = home.get().findViewById(R.id.MaxAdView);
        // While premium lasts, resuming home hides the MaxAdView container.
        assertEquals(View.GONE, appLovinBanner.getVisibility());

        home.pause();
        // After 91 s of looper time the premium countdown has ended. Resuming shows the same
        // container again, with maxAdView still inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        home.resume();
        assertEquals(View.VISIBLE, appLovinBanner.getVisibility());
        assertSame(appLovinBanner, AdsUtilBanner.maxAdView.getParent());
    }
}
