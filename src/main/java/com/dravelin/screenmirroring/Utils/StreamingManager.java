/*
 * Process-wide holder of the chosen ConnectableDevice, with checks that classify it and a
 * startStreaming that routes the stream URL by that class. Samsung is checked first, so a Samsung
 * TV that can play video still gets the browser route, and a TV matching neither gets nothing.
 * isScreenStreaming reads StreamingService's static flag, not anything on the device.
 */
package com.dravelin.screenmirroring.Utils;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaPlayer;
import com.dravelin.screenmirroring.Services.StreamingService;

/**
 * Holds the TV chosen in ConnectActivity and tells the mirroring screen what kind it is.
 * startStreaming makes the TV show the stream: a Samsung TV gets the page opened in its browser,
 * any other TV that plays video itself gets the URL through its MediaPlayer.
 */
public class StreamingManager {

    private static StreamingManager instance;
    private ConnectableDevice device;

    private StreamingManager() {
    }

    /**
     * The method is synchronized so concurrent first calls share one instance.
     */
    public static synchronized StreamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new StreamingManager();
        }
        return instance;
    }

    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public boolean isDeviceConnected() {
        return device != null && device.isConnected();
    }

    public boolean isDeviceSamsung() {
        // Manufacturer, friendly name and model name are joined, so "samsung" anywhere in any of
        // them matches, ignoring case. A null part becomes the text "null" and simply fails to
        // match.
        return device != null && says(device.getManufacturer() + " " + device.getFriendlyName() + " " + device.getModelName(), "samsung");
    }

    public boolean isRoku() {
        // Roku is judged only from the connected service names.
        return device != null && says(device.getConnectedServiceNames(), "roku");
    }

    public boolean isDirectCast() {
        return device != null && device.hasCapability(MediaPlayer.Play_Video);
    }

    public boolean isScreenStreaming() {
        return StreamingService.isServing();
    }

    public void startStreaming(String url) {
        if (isDeviceSamsung()) {
            SamsungWebSocket.getInstance().open(device.getIpAddress(), url);
        } else if (isDirectCast()) {
            // A URL ending in .mjpeg is sent as motion-JPEG video, and anything else, such as the
            // /viewStream page, as HTML. No listener is passed, so the TV's answer is never seen.
            String mime = url.endsWith(".mjpeg") ? "video/x-motion-jpeg" : "text/html";
            device.getCapability(MediaPlayer.class).playMedia(url, mime, "Screen Mirroring", "", "", false, null);
        }
    }

    /**
     * A null-safe substring test that ignores case.
     */
    private static boolean says(String text, String word) {
        return text != null && text.toLowerCase().contains(word);
    }
}
