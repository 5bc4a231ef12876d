/*
 * Singleton keeping one WebSocket to a Samsung TV's remote-control channel at a time. open closes
 * any earlier socket and connects to port 8001, sending the app name in Base64 as the name query
 * parameter. It then waits for the TV's ms.channel.connect message and only then sends the
 * browser-launch command built by launchBrowser. Errors and closes are ignored.
 */
package com.dravelin.screenmirroring.Utils;

import android.util.Base64;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The remote-control socket of a Samsung TV (port 8001). Once the TV answers the connect with
 * its ms.channel.connect event, the TV's browser is asked to open the given URL.
 */
public class SamsungWebSocket {

    private static SamsungWebSocket instance;
    private WebSocketClient socket;

    public static synchronized SamsungWebSocket getInstance() {
        if (instance == null) {
            instance = new SamsungWebSocket();
        }
        return instance;
    }

    public void open(String tvIp, final String url) {
        closeSocket();
        // NO_WRAP keeps the Base64 text on one line so it fits in the query string.
        String name = Base64.encodeToString("Screen Mirroring".getBytes(), Base64.NO_WRAP);
        socket = new WebSocketClient(URI.create("ws://" + tvIp + ":8001/api/v2/channels/samsung.remote.control?name=" + name)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // Any message containing ms.channel.connect triggers the launch, so a repeated
                // connect event opens the browser again.
                if (message.contains("ms.channel.connect")) {
                    send(launchBrowser(url));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connect returns before the socket is open; the launch happens later, on the socket's own
        // thread.
        socket.connect();
    }

    public void closeSocket() {
        if (socket != null) {
            // close is not waited for. The field is cleared at once, so the next open always
            // starts a fresh socket.
            socket.close();
            socket = null;
        }
    }

    /**
     * Builds an ms.channel.emit message whose ed.apps.launch event, sent to host, asks for the
     * org.tizen.browser app with NATIVE_LAUNCH and the URL in metaTag. A JSONException cannot
     * arise for these string values, so it is rethrown unchecked.
     */
    static String launchBrowser(String url) {
        try {
            return new JSONObject().put("method", "ms.channel.emit").put("params", new JSONObject()
                    .put("event", "ed.apps.launch").put("to", "host").put("data", new JSONObject()
                            .put("appId", "org.tizen.browser").put("action_type", "NATIVE_LAUNCH").put("metaTag", url))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
