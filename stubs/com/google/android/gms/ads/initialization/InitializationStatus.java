// Stand-in for Google Mobile Ads (not served by any registry here): the state of the SDK after start.
package com.google.android.gms.ads.initialization;

/**
 * Declares no getAdapterStatusMap, unlike the SDK's interface.
 */
public interface InitializationStatus {
}
