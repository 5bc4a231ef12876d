// Stand-in for a Samsung TV's remote-control WebSocket (a device, not served here): answers a connect on
// /api/v2/channels/samsung.remote.control with ms.channel.connect, prints and keeps the URL that an
// ed.apps.launch of org.tizen.browser asks it to open.
package tvstandin;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamsungRemoteSocket extends WebSocketServer {

    private static final Pattern META_TAG = Pattern.compile("\"metaTag\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private final CountDownLatch started = new CountDownLatch(1);
    private String openedUrl;

    public SamsungRemoteSocket(int port) {
        super(new InetSocketAddress(port));
        setReuseAddr(true);
    }

    @Override
    public void start() {
        super.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void stop() {
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized String openedUrl() {
        return openedUrl;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/api/v2/channels/samsung.remote.control")) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown channel");
            return;
        }
        // Connects at once, without the on-screen allow prompt that a Samsung TV can show before
        // it accepts a new remote client.
        conn.send("{\"event\":\"ms.channel.connect\",\"data\":{\"clients\":[]}}");
    }

    /**
     * Every message except a browser ed.apps.launch carrying a metaTag is ignored and gets no
     * reply, whereas a Samsung TV also acts on other remote-control events such as key presses.
     */
    @Override
    public void onMessage(WebSocket conn, String message) {
        Matcher m = META_TAG.matcher(message);
        if (message.contains("ed.apps.launch") && message.contains("org.tizen.browser") && m.find()) {
            String url = m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
            synchronized (this) {
                openedUrl = url;
            }
            System.out.println("Samsung TV stand-in: browser opens " + url);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }
}
