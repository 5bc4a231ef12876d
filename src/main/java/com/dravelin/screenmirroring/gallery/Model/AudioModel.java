package com.dravelin.screenmirroring.gallery.Model;

import java.io.Serializable;

/**
 * Serializable, so that instances can be put into an Intent or Bundle as extras.
 */
public class AudioModel implements Serializable {
    public String audioName;
    public String audioURL;
    public String thumbURL;

    public AudioModel() {
    }

    public AudioModel(String imageName, String imageURL, String thumbURL) {
        this.audioName = imageName;
        this.audioURL = imageURL;
        this.thumbURL = thumbURL;
    }

    public String getAudioName() {
        return this.audioName;
    }

    /**
     * Despite their names, setImageName and setImageURL write audioName and audioURL.
     */
    public void setImageName(String imageName) {
        this.audioName = imageName;
    }

    public String getAudioURL() {
        return this.audioURL;
    }

    public void setImageURL(String imageURL) {
        this.audioURL = imageURL;
    }

    public String getThumbURL() {
        return this.thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }
}
