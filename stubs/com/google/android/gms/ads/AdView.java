// Stand-in for Google Mobile Ads (not served by any registry here): a banner view. loadAd answers later on the main thread: a non-empty ad unit id
// fills (the view shows a line of text), an empty one fails with a LoadAdError.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!LoadAdError.fills(adUnitId)) {
                adListener.onAdFailedToLoad(LoadAdError.missingId());
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Test banner ad");
            addView(text);
            adListener.onAdLoaded();
        });
    }

    /**
     * Does nothing here, unlike Google Mobile Ads, where pause stops ad refresh while paused.
     */
    public void pause() {
    }

    /** Frees the ad: the view drops what it shows. */
    public void destroy() {
        removeAllViews();
    }

    public void resume() {
    }
}
