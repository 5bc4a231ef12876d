/*
 * Plain holder for one video's name, path and duration, with public fields and matching getters
 * and setters.
 */
package com.dravelin.screenmirroring.gallery.Model;

import java.io.Serializable;

/**
 * One video file: its file name, its full path and its duration in milliseconds. Serializable, so
 * a list of them can travel in an Intent.
 */
public class VideoModel implements Serializable {
    public String videoName;
    /**
     * Holds a file path on the device, as the cast test shows by setting a cache file path here.
     */
    public String videoURL;
    /**
     * Starts at 0 until setDuration is called, so a model built without it reports zero length.
     */
    public long duration;

    public String getVideoName() {
        return this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoURL() {
        return this.videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
