/*
 * Carries one audio track's name, URL and thumbnail URL as plain strings. Implementing
 * Serializable lets an instance, or a serializable list of them, travel as an Intent or Bundle
 * extra.
 */
package com.dravelin.screenmirroring.gallery.Model;

import java.io.Serializable;

public class AudioModel implements Serializable {
    public String audioName;
    public String audioURL;
    public String thumbURL;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public AudioModel() {
    }

    /**
     * Arguments are name, audio URL and thumbnail URL, in that order; all are Strings, so a swap
     * is not caught at compile time.
     */
    public AudioModel(String audioName, String audioURL, String thumbURL) {
        this.audioName = audioName;
        this.audioURL = audioURL;
        this.thumbURL = thumbURL;
    }

    public String getAudioName() {
        return this.audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioURL() {
        return this.audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public String getThumbURL() {
        return this.thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }
}
