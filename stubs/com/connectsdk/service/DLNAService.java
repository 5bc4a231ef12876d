// Small working replacement for Connect SDK (not served by any registry here), written from this app's callers.
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UPnP/DLNA control of a TV: MediaPlayer and MediaControl over its AVTransport service, VolumeControl over its
 * RenderingControl service, by their SOAP actions. Commands go out one at a time, in order, on a background
 * thread; listeners hear back on the main thread.
 */
public class DLNAService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl {
    static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RENDERING = "urn:schemas-upnp-org:service:RenderingControl:1";

    public final String avTransportUrl;
    public final String renderingUrl;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(Util.DAEMON);

    /**
     * Takes the two control URLs directly, unlike Connect SDK, which builds a DLNAService from a
     * ServiceDescription and ServiceConfig found during discovery.
     */
    public DLNAService(String avTransportUrl, String renderingUrl) {
        super("DLNA");
        this.avTransportUrl = avTransportUrl;
        this.renderingUrl = renderingUrl;
    }

    /** SOAP time "H:MM:SS" or "H:MM:SS.mmm" (any fraction of a second) to milliseconds; 0 for anything else. */
    public static long parseTime(String time) {
        String[] p = time.trim().split(":");
        if (p.length != 3) {
            return 0;
        }
        try {
            return Long.parseLong(p[0]) * 3600000L + Long.parseLong(p[1]) * 60000L + Math.round(Double.parseDouble(p[2]) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Milliseconds to SOAP time "H:MM:SS", with ".mmm" when there is a part of a second; below 0 counts as 0. */
    public static String formatTime(long ms) {
        ms = Math.max(0, ms);
        String t = String.format(Locale.US, "%d:%02d:%02d", ms / 3600000L, ms / 60000L % 60, ms / 1000L % 60);
        return ms % 1000 == 0 ? t : t + String.format(Locale.US, ".%03d", ms % 1000);
    }

    private interface Task {
        Object run() throws Exception;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run(final ResponseListener listener, final Task task) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = task.run();
                    if (listener != null) {
                        Util.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (listener != null) {
                        Util.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e instanceof ServiceCommandError ? (ServiceCommandError) e : new ServiceCommandError(0, e.toString()));
                            }
                        });
                    }
                }
            }
        });
    }

    private static String soap(String url, String service, String action, String args) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + service
                + "\"><InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>";
        return Util.http(url, service + "#" + action, body);
    }

    private String av(String action, String args) throws Exception {
        return soap(avTransportUrl, AV_TRANSPORT, action, args);
    }

    /** Text of the first element named tag (any namespace prefix), unescaped; "" when absent. */
    static String value(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>([^<]*)</", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void launch(final String url, String mimeType, String title, String kind, LaunchListener listener) {
        // The metadata carries only title, class and resource here, so description and iconSrc are
        // dropped, unlike Connect SDK, which adds them to the DIDL-Lite item.
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"0\"><dc:title>"
                + esc(title) + "</dc:title><upnp:class>object.item." + kind + "Item</upnp:class><res protocolInfo=\"http-get:*:"
                + mimeType + ":*\">" + esc(url) + "</res></item></DIDL-Lite>";
        final String args = "<CurrentURI>" + esc(url) + "</CurrentURI><CurrentURIMetaData>" + esc(didl) + "</CurrentURIMetaData>";
        run(listener, new Task() {
            @Override
            public Object run() throws Exception {
                av("SetAVTransportURI", args);
                av("Play", "<Speed>1</Speed>");
                return new MediaLaunchObject(new LaunchSession(url), DLNAService.this);
            }
        });
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener) {
        launch(url, mimeType, title, "image", listener);
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener) {
        launch(url, mimeType, title, mimeType != null && mimeType.startsWith("audio") ? "audio" : "video", listener);
    }

    private void action(final String action, final String args, ResponseListener<Object> listener) {
        run(listener, new Task() {
            @Override
            public Object run() throws Exception {
                return av(action, args);
            }
        });
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        action("Stop", "", listener);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        action("Play", "<Speed>1</Speed>", listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        action("Pause", "", listener);
    }

    @Override
    public void seek(long positionMs, ResponseListener<Object> listener) {
        action("Seek", "<Unit>REL_TIME</Unit><Target>" + formatTime(positionMs) + "</Target>", listener);
    }

    private void positionInfo(final String tag, ResponseListener<Long> listener) {
        run(listener, new Task() {
            @Override
            public Object run() throws Exception {
                return parseTime(value(av("GetPositionInfo", ""), tag));
            }
        });
    }

    @Override
    public void getPosition(PositionListener listener) {
        positionInfo("RelTime", listener);
    }

    @Override
    public void getDuration(DurationListener listener) {
        positionInfo("TrackDuration", listener);
    }

    private void stepVolume(final int step, ResponseListener<Object> listener) {
        run(listener, new Task() {
            @Override
            public Object run() throws Exception {
                String channel = "<Channel>Master</Channel>";
                int volume = Integer.parseInt(value(soap(renderingUrl, RENDERING, "GetVolume", channel), "CurrentVolume").trim());
                soap(renderingUrl, RENDERING, "SetVolume", channel + "<DesiredVolume>" + Math.max(0, Math.min(100, volume + step)) + "</DesiredVolume>");
                return null;
            }
        });
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        stepVolume(1, listener);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        stepVolume(-1, listener);
    }
}
