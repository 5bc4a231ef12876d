/*
 * Process-wide ad settings kept in mutable static fields, which other classes read and write
 * directly. They include per-format on/off switches, ad unit ids, intervals, fail counters and
 * timer flags. In the code shown here, isshowBanner selects the banner network, bannerAdId
 * supplies the rotated Google ids, failAttempt caps banner retries and freeMinutes seeds
 * TimerManager.
 */
package com.dravelin.screenmirroring.ads;

public class Constant_Ads {

    /**
     * These Long fields stay null until they are assigned, so comparing one to an int literal
     * unboxes it and needs a value first.
     */
    public static Long failAttempt;
    public static Long isshowNative, isshowBanner, isshowOpen, isshowIntrestitial, isshowRewarded;
    public static int isIntrestitialFailAttemptCount = 0;
    public static int isNativeFailAttemptCount = 0;
    /**
     * Only the banner failure listener increases this counter. Nothing resets it there, so the
     * retry cap covers the whole process.
     */
    public static int isBannerFailAttemptCount = 0;
    public static int isOpenFailAttemptCount = 0;


    public static String AdmobBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static String AdmobInterId = "ca-app-pub-3940256099942544/1033173712";
    public static String AdmobOpenId = "ca-app-pub-3940256099942544/3419835294";
    public static String AdmobNativeId = "ca-app-pub-3940256099942544/2247696110";

    public static String ApplovinBannerId = "YOUR_APPLOVIN_AD_UNIT_ID_1";
    public static String ApplovinInterstitialId = "YOUR_APPLOVIN_AD_UNIT_ID_1";
    public static String ApplovinAppOpenId = "YOUR_APPLOVIN_AD_UNIT_ID_2";
    public static String ApplovinnativeId = "YOUR_APPLOVIN_AD_UNIT_ID_3";

    public static String appOpenAdId;
    /**
     * A comma-separated list of Google banner ids, rotated by AdsUtilBanner.getGoogleBannerId.
     */
    public static String bannerAdId;
    public static String interstitialAdId;
    public static String rewardedAdId;
    public static String nativeAdId;
    public static Long interstitialInterval;
    public static Long appOpenAdsInterval;

    public static String Launch_AdmobOpenId = "ca-app-pub-3940256099942544/3419835294";

    public static String launchAppOpenAdId;

    public static int ratingCounter  = 0;

    public static boolean isAppOpenTimerStop = true;

    public static boolean isInterstitialTimerStop = true;
    public static boolean isPermissionStart = false;

    public static boolean isTimerStart = false;

    /**
     * TimerManager reads this as milliseconds, so 90000 starts the countdown at 90 seconds, shown
     * as "01:30".
     */
    public static int  freeMinutes = 90000;

}
