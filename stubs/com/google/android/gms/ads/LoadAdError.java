// Stand-in for Google Mobile Ads (not served by any registry here): a failed load. Code 1 (invalid request) when the ad unit id is empty.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static boolean fills(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    public static LoadAdError missingId() {
        return new LoadAdError(1, "Invalid request: missing ad unit ID");
    }
}
