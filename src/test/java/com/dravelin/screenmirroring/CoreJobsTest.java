/*
 * Exercises the app's main flows under Robolectric, advancing the main looper's clock instead of
 * waiting in real time. launch runs the splash and returns the intent it started, home builds
 * MainActivity from that intent, and shop reaches ShopActivity through the home screen's premium
 * button, so each screen is entered the way a user would enter it. AdsManager and Constant_Ads
 * keep static or singleton state for the whole JVM, so setUp resets the flags the tests depend on.
 * Rewarded-ad tests follow the premium countdown by idling for set numbers of seconds.
 */
package com.dravelin.screenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.Utils.ScreenUtils.ScreenChecker;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.MyFirebaseMessagingService;
import com.dravelin.screenmirroring.gallery.Activity.AudioAlbumActivity;
import com.dravelin.screenmirroring.gallery.Activity.ImageAlbumActivity;
import com.dravelin.screenmirroring.gallery.Activity.VideoAlbumAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These flags would otherwise carry over from an earlier test, for example making the
        // shop's back press behave as if the offer had already been closed.
        Constant_Ads.isTimerStart = false;
        AdsManager.getInstance().premiumOfferWasClosed = false;
        AdsManager.getInstance().premiumOfferWasShown = false;
    }

    /**
     * Runs every main-thread task that is due within the given seconds of simulated time, so
     * timers and delayed posts fire without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the launcher as a user does and waits on the splash; returns the intent it started. */
    private Intent launch() {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // Ten simulated seconds cover the splash's wait and the app-open ad before it starts the
        // next screen.
        idle(10);
        return shadowOf(app).getNextStartedActivity();
    }

    private MainActivity home() {
        // Built from the splash's own intent, so MainActivity receives the same extras a real
        // launch gives it.
        return Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
    }

    private ShopActivity shop() {
        home().findViewById(R.id.nav_prem).performClick();
        // Built from the intent the home button started, then idled one second so prices and
        // offers are in place.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(1);
        return shop;
    }

    @Test
    public void launchLandsOnMainActivityAfterTheAppOpenAd() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launch also leaves the ads marked ready, and the later screens rely on that.
        assertTrue(AdsManager.getInstance().adsIsReady);
    }

    @Test
    public void homeAsksForMediaAndReachesEveryScreen() {
        MainActivity home = home();
        assertTrue(java.util.Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_IMAGES));
        // The two arrays are paired by index: R.id.image at index 2 must open ImageAlbumActivity
        // at index 2. Keep them the same length and in the same order.
        int[] ids = {R.id.mirror, R.id.tv_devices, R.id.image, R.id.tv_name_video, R.id.tv_audio_title, R.id.nav_prem};
        Class<?>[] screens = {ScreenMirroringActivity.class, ConnectActivity.class, ImageAlbumActivity.class,
                VideoAlbumAcitivity.class, AudioAlbumActivity.class, ShopActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateRequestsTheReviewFlowWithoutCrashing() {
        MainActivity home = home();
        home.findViewById(R.id.nav_rate).performClick();
        idle(5);
        // The real Play review library asks the Play Store, which the test device lacks: the request
        // is made and InAppReview's failure listener hears the answer.
        assertTrue(logged("PlayCore", "requestInAppReview"));
        assertTrue(logged("TAG", "PLAY_STORE_NOT_FOUND"));
        assertFalse(home.isFinishing());
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void shopShowsCataloguePricesAndPurchaseStaysUnpaid() {
        ShopActivity shop = shop();
        // The texts come from the product catalogue's prices: yearly 24.99, monthly 3.99 and
        // lifetime 49.99.
        assertEquals("3 days free, then $24.99 per year", ((TextView) shop.findViewById(R.id.tv_price_2)).getText().toString());
        assertEquals("Only $3.99 per month", ((TextView) shop.findViewById(R.id.monthPrice)).getText().toString());
        assertEquals("$49.99 one-time payment", ((TextView) shop.findViewById(R.id.lifetimePrice)).getText().toString());
        assertTrue(((TextView) shop.findViewById(R.id.privacy)).getText().toString().contains("$3.99 or yearly $24.99"));

        shop.findViewById(R.id.btn_onetime).performClick();
        // The one-time purchase fails here: a failure toast appears, premium stays off, and the
        // shop stays open.
        idle(1);
        assertEquals(app.getString(R.string.msg_subscribe_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AdsManager.getInstance().isPremium(shop));
        assertFalse(shop.isFinishing());
    }

    /** Watches a rewarded ad in the shop: the reward is granted when the ad is closed. */
    private static void watchRewardedAd(ShopActivity shop) {
        shop.findViewById(R.id.txt_watch_ads).performClick();
        // The confirm button of the dialog starts the ad; one idle second lets it close, which
        // grants the reward.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        idle(1);
    }

    @Test
    public void rewardedAdStartsPremiumCountdownUntilItEnds() {
        ShopActivity shop = shop();
        watchRewardedAd(shop);
        assertTrue(AdsManager.getInstance().isPremium(shop));
        idle(30);
        // A reward lasts 90 s, so after 30 s about 60 remain, shown as 01:00 or 00:5x, which the
        // pattern accepts.
        assertTrue(((TextView) shop.findViewById(R.id.txt_watch_ads_dec)).getText().toString().matches("0[01]:\\d\\d"));

        // 30 + 61 = 91 s, past the 90 s reward, so premium ends and the label returns to its idle
        // text.
        idle(61);
        assertFalse(AdsManager.getInstance().isPremium(shop));
        assertEquals(shop.getString(R.string.watch_ads_time), ((TextView) shop.findViewById(R.id.txt_watch_ads_dec)).getText().toString());
    }

    @Test
    public void rewardInASecondShopVisitExtendsTheOneCountdown() {
        watchRewardedAd(shop());
        ShopActivity second = shop();
        watchRewardedAd(second);
        TextView left = second.findViewById(R.id.txt_watch_ads_dec);
        // About 78 s were left, plus 90 s: the first visit's 90 s end on the way without ending premium.
        idle(100);
        assertTrue(AdsManager.getInstance().isPremium(second));
        // 78 + 90 = 168 s in total; after 100 s, 68 remain, shown as 01:08, inside 01:0x.
        assertTrue(left.getText().toString(), left.getText().toString().matches("01:0\\d"));
        // 100 + 70 = 170 s, past the 168 s total, so the single extended countdown ends.
        idle(70);
        assertFalse(AdsManager.getInstance().isPremium(second));
        assertEquals(second.getString(R.string.watch_ads_time), left.getText().toString());
    }

    @Test
    public void closePremiumBroadcastClosesTheShop() {
        ShopActivity shop = shop();
        app.sendBroadcast(new Intent("CLOSE_PREMIUM"));
        idle(1);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void shopBackIsIgnoredUntilTheOfferWasClosedOnce() {
        ShopActivity shop = shop();
        // The first back press is ignored while the offer has never been closed; only btn_close
        // closes the shop and records it in AdsManager.
        shop.onBackPressed();
        assertFalse(shop.isFinishing());
        shop.findViewById(R.id.btn_close).performClick();
        assertTrue(shop.isFinishing());
        assertTrue(AdsManager.getInstance().premiumOfferWasClosed);

        ShopActivity again = shop();
        again.onBackPressed();
        // Once the offer was closed, a later visit lets back close the shop.
        assertTrue(again.isFinishing());
    }

    @Test
    public void premiumHidesTheBanner() {
        launch();
        // launch first loads the ad settings; marking the yearly subscription as owned then makes
        // the next MainActivity hide both ad containers.
        AdsManager.getInstance().getBP().markOwnedForTest("com.dravelin.screenmirroring.1year");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.linearLayout_ads).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.banner_container).getVisibility());
    }

    @Test
    public void pushMessageReachesTheService() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-42").putExtra("offer", "spring");
        // Delivered with the messaging action, as the platform would deliver it; the service logs
        // the sender, which the check finds under the MyFirebaseMsgService tag.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(logged("MyFirebaseMsgService", "sender-42"));
    }

    @Test
    public void screenCheckerTellsPhoneFromTablet() {
        Activity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(ScreenChecker.tabletCheck(phone));
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
        Activity tablet = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With mdpi, 1 dp is one pixel at 160 dpi: sqrt(1280² + 800²) / 160 = 1509.4 / 160 ≈ 9.43
        // inches, allowed within 0.3.
        assertEquals(Math.sqrt(1280 * 1280 + 800 * 800) / 160, ScreenChecker.screenSize(tablet), 0.3);
        assertTrue(ScreenChecker.tabletCheck(tablet));
    }
}
