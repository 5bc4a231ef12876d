// Small working replacement for Connect SDK (not served by any registry here), written from this app's callers.
package com.connectsdk.service.capability.listeners;

public interface ResponseListener<T> extends ErrorListener {
    void onSuccess(T object);
}
