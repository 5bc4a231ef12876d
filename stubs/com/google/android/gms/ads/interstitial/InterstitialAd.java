// Stand-in for Google Mobile Ads (not served by any registry here): an interstitial. load answers later on the main thread (a non-empty ad unit id
// fills, an empty one fails); show reports shown and then, posted after it, dismissed. Only a test's own failNextShowForTest
// call makes the next show fail, as the real SDK's show can.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean failNextShow;
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /**
     * context and adRequest are ignored here and no request is sent; any non-empty id fills.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(LoadAdError.missingId());
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public static void failNextShowForTest() {
        failNextShow = true;
    }

    /**
     * activity is ignored and nothing is drawn; the SDK displays the interstitial over that
     * activity.
     */
    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (failNextShow) {
            failNextShow = false;
            main.post(() -> {
                if (callback != null) {
                    // Always code 0 with the same message, whatever the show attempt was.
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "Internal error."));
                }
            });
            return;
        }
        main.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        });
        main.post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
