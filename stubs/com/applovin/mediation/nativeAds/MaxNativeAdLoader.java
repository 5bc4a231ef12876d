// Stand-in for the AppLovin MAX SDK (not served by any registry here): the native ad loader. loadAd answers later on the main thread: a non-empty ad
// unit id hands a MaxNativeAdView showing the ad's text, an empty one fails with a MaxError.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxNoFill;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxNoFill());
                return;
            }
            MaxNativeAdView view = new MaxNativeAdView(context);
            TextView text = new TextView(context);
            text.setText("Test native ad: cast your screen to any TV.");
            view.addView(text);
            listener.onNativeAdLoaded(view, new MaxAd() {
            });
        });
    }

    public void destroy(MaxAd ad) {
    }
}
