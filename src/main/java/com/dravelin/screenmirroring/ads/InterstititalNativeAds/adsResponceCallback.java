/*
 * Callback an activity implements to resume after an interstitial finishes.
 */
package com.dravelin.screenmirroring.ads.InterstititalNativeAds;

import android.app.Activity;

public interface adsResponceCallback {
    void getAdsDismisedlistner(Activity activity, String classname);

}
