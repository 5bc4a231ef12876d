// Small working replacement for Connect SDK (not served by any registry here), written from this app's callers.
package com.connectsdk.service.sessions;

/** What a media launch left on the TV; closeMedia takes it back. */
public class LaunchSession {
    public String url;

    public LaunchSession(String url) {
        this.url = url;
    }
}
