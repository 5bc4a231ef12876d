// Stand-in for Google Mobile Ads (not served by any registry here): the end of SDK start.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
