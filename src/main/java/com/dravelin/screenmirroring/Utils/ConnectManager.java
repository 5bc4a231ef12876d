/*
 * Process-wide singleton holding the chosen TV and the last launch session. cast picks a MIME type
 * and points a lazily started embedded NanoHTTPD server at the file. It then builds a URL from
 * this phone's IPv4 address and the server's port and hands it to the TV's MediaPlayer. The TV
 * fetches the file from FileServer, which answers only for the current file, so each cast replaces
 * the one before.
 */
package com.dravelin.screenmirroring.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import fi.iki.elonen.NanoHTTPD;

/**
 * Holds the connected TV and casts local files to it: the file is served over HTTP from this phone
 * and the TV's MediaPlayer is told to show or play its URL.
 */
public class ConnectManager {
    private static ConnectManager instance;
    private ConnectableDevice tv;
    /**
     * Holds the session from the last successful launch, and keeps the earlier one if a later
     * launch fails.
     */
    private LaunchSession launchSession;
    private FileServer server;

    public static ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    public void setTV(ConnectableDevice tv) {
        this.tv = tv;
    }

    public ConnectableDevice getTV() {
        return tv;
    }

    public LaunchSession getLaunchSession() {
        return launchSession;
    }

    /**
     * fileType is "image", "video" or "audio"; fileURL a local path. Once the TV plays a video or
     * audio item, START_DURATION_VIDEO or START_DURATION_AUDIO is broadcast.
     */
    public void cast(final Context context, final String fileType, String fileName, String fileURL) {
        // With no TV, or a TV without media playback, cast does nothing and reports nothing to the
        // caller.
        if (tv == null || tv.getCapability(MediaPlayer.class) == null) {
            return;
        }
        // If the guessed type is null or names another kind, the type is built from the extension:
        // "/x/clip.MKV" sent as video gives "video/mkv". A path with no dot uses the whole
        // lower-cased path after the type.
        String mimeType = URLConnection.guessContentTypeFromName(fileURL);
        if (mimeType == null || !mimeType.startsWith(fileType)) {
            mimeType = fileType + "/" + fileURL.substring(fileURL.lastIndexOf('.') + 1).toLowerCase();
        }
        String url;
        try {
            // A failed server start abandons the cast silently.
            url = serve(new File(fileURL), mimeType);
        } catch (IOException e) {
            return;
        }
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                // Only video and audio send a broadcast. A successful image only records the
                // session.
                if (fileType.equals("video")) {
                    context.sendBroadcast(new Intent("START_DURATION_VIDEO"));
                } else if (fileType.equals("audio")) {
                    context.sendBroadcast(new Intent("START_DURATION_AUDIO"));
                }
            }

            // Errors from the TV are dropped, so launchSession keeps its earlier value.
            @Override
            public void onError(ServiceCommandError error) {
            }
        };
        // Images go to displayImage; everything else goes to playMedia without looping. fileName
        // becomes the title, and the description and icon are empty.
        if (fileType.equals("image")) {
            tv.getCapability(MediaPlayer.class).displayImage(url, mimeType, fileName, "", "", listener);
        } else {
            tv.getCapability(MediaPlayer.class).playMedia(url, mimeType, fileName, "", "", false, listener);
        }
    }

    /** Makes file the one the server answers and returns its URL on this phone's address. */
    private synchronized String serve(File file, String mimeType) throws IOException {
        // The method is synchronized so two casts cannot both create a server. The first call
        // starts the server on a free port with daemon threads.
        if (server == null) {
            server = new FileServer();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        // Repointing the running server means the previous file's URL returns 404 from now on,
        // because its path no longer matches.
        server.file = file;
        server.mimeType = mimeType;
        server.path = "/" + file.getName();
        // Uri.encode escapes the name for the URL, so "my clip.mp4" becomes "my%20clip.mp4". path
        // keeps the raw name, matching the URI as NanoHTTPD decodes it. With no IPv4 address,
        // Utils returns "" and the URL has no host.
        return "http://" + Utils.getIPAddress(true) + ":" + server.getListeningPort() + "/" + Uri.encode(file.getName());
    }

    /** Serves only the file being cast, on all addresses, with byte ranges for the TV's seeking. */
    static class FileServer extends NanoHTTPD {
        volatile File file;
        volatile String path;
        volatile String mimeType;

        FileServer() {
            // Port 0 lets the system pick any free port, which getListeningPort reports
            // afterwards.
            super(0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // The file is read once, so a cast arriving mid-request cannot switch files halfway
            // through.
            File current = file;
            if (current == null || !session.getUri().equals(path) || !current.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            try {
                long length = current.length();
                long start = 0;
                String range = session.getHeaders().get("range");
                // Only the start of a range is honoured. "bytes=1000-" and "bytes=1000-1999" both
                // send from byte 1000 to the end. "bytes=-500" has an empty start, so the file is
                // served whole from 0.
                if (range != null && range.startsWith("bytes=")) {
                    String first = range.substring(6, range.indexOf('-'));
                    start = first.isEmpty() ? 0 : Long.parseLong(first);
                }
                // The stream becomes the response body, and NanoHTTPD reads length minus start
                // bytes from it.
                InputStream in = new FileInputStream(current);
                in.skip(start);
                Response response = newFixedLengthResponse(start > 0 ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mimeType, in, length - start);
                response.addHeader("Accept-Ranges", "bytes");
                // A start of 0 gives a plain 200 with no Content-Range, even when the client sent
                // "bytes=0-". Example: length 5000 and start 1000 gives a 206 with "bytes
                // 1000-4999/5000".
                if (start > 0) {
                    response.addHeader("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
                }
                return response;
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
