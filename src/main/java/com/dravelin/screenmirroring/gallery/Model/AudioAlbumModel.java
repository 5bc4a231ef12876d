/*
 * Holds one audio album as five strings: bucket ID, folder path, thumbnail, display name and audio
 * count. AudioAlbumAdapter reads the name, count and bucket ID to draw a row and open the album.
 * The count stays text and is shown as given, never parsed.
 */
package com.dravelin.screenmirroring.gallery.Model;

public class AudioAlbumModel {
    public String album_name;
    public String album_path;
    public String album_thumb;
    public String bucketID;
    /**
     * Kept as a String, so the adapter prints it exactly as stored.
     */
    public String audioCount;

    /**
     * All five parameters are Strings in the order bucket ID, path, thumbnail, name, count, which
     * differs from field order; a swapped argument compiles without error.
     */
    public AudioAlbumModel(String bucketID, String album_path, String album_thumb, String album_name, String audioCount) {
        this.bucketID = bucketID;
        this.album_path = album_path;
        this.album_thumb = album_thumb;
        this.album_name = album_name;
        this.audioCount = audioCount;
    }

    public String getAlbum_path() {
        return this.album_path;
    }

    public void setAlbum_path(String album_path) {
        this.album_path = album_path;
    }

    public String getAlbum_thumb() {
        return this.album_thumb;
    }

    public void setAlbum_thumb(String album_thumb) {
        this.album_thumb = album_thumb;
    }

    public String getAlbum_name() {
        return this.album_name;
    }

    public String getAudioCount() {
        return this.audioCount;
    }

    public void setAudioCount(String audioCount) {
        this.audioCount = audioCount;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getBucketID() {
        return this.bucketID;
    }

    public void setBucketID(String bucketID) {
        this.bucketID = bucketID;
    }
}
