/*
 * Reports launch app-open ad loading, load failure and end of display.
 */
package com.dravelin.screenmirroring.ads.launch_AppOpenAds;

public interface Launch_AppOpenAdListener {
    void onLaunchAppOpenAdLoaded();
    void onLaunchAppOpenAdFailed();
    void onLaunchAppOpenAdComplete();
}
