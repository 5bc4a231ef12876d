/*
 * Plain holder for one image's name and path, with public fields and matching getters and setters.
 */
package com.dravelin.screenmirroring.gallery.Model;

import java.io.Serializable;

/**
 * One image file: its file name and its full path. Serializable, so a list of them can travel in
 * an Intent.
 */
public class ImageModel implements Serializable {
    public String imageName;
    /**
     * Holds a file system path, not a web address: the adapters hand it to Glide, and the tests
     * set it to a file in the app cache.
     */
    public String imageURL;

    public String getImageName() {
        return this.imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
