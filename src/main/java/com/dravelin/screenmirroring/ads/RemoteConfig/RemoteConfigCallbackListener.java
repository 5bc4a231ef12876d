/*
 * Callbacks that report whether the Remote Config fetch succeeded or failed.
 */
package com.dravelin.screenmirroring.ads.RemoteConfig;

public interface RemoteConfigCallbackListener {
    void fatchRemoteConfigComplete();
    void fatchRemoteConfigFailed();
}
