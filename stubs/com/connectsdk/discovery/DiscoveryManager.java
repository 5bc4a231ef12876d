// Small working replacement for Connect SDK (not served by any registry here), written from this app's callers.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.command.ServiceCommandError;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds UPnP/DLNA TVs: while started it sends an SSDP M-SEARCH every SEARCH_MS to System properties
 * connectsdk.ssdp.address / connectsdk.ssdp.port (default the SSDP multicast group), reads each new answer's
 * description, reports onDeviceAdded once per device (by the uuid of its USN) and onDeviceRemoved when a device
 * has not answered for GONE_MS.
 */
public class DiscoveryManager {
    public enum PairingLevel {
        OFF, ON
    }

    static final long SEARCH_MS = 2000;
    static final long GONE_MS = 5000;
    private static DiscoveryManager instance;
    private final CopyOnWriteArrayList<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ConnectableDevice> devices = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private volatile DatagramSocket socket;

    /**
     * The context is ignored in this stub, unlike Connect SDK, which keeps it for the discovery
     * providers it starts.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    /**
     * Gives null before init or after destroy in this stub, unlike Connect SDK, which throws an
     * Error asking for init to be called first.
     */
    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
    }

    /** UPnP/DLNA media renderers are the one device type this replacement knows. */
    public void registerDefaultDeviceTypes() {
    }

    /** Kept for the callers; TVs that ask for pairing are always offered. */
    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (socket != null) {
            return;
        }
        final String address = System.getProperty("connectsdk.ssdp.address", "239.255.255.250");
        final int port = Integer.parseInt(System.getProperty("connectsdk.ssdp.port", "1900"));
        try {
            final DatagramSocket s = new DatagramSocket();
            socket = s;
            Util.runInBackground(new Runnable() {
                @Override
                public void run() {
                    search(s, address, port);
                }
            });
        } catch (IOException e) {
            failed(e);
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
        }
        socket = null;
    }

    private interface Call {
        void on(DiscoveryManagerListener listener);
    }

    private void tell(final Call call) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener l : listeners) {
                    call.on(l);
                }
            }
        });
    }

    private void failed(final Exception e) {
        tell(new Call() {
            @Override
            public void on(DiscoveryManagerListener l) {
                l.onDiscoveryFailed(DiscoveryManager.this, new ServiceCommandError(0, e.toString()));
            }
        });
    }

    private void search(DatagramSocket s, String address, int port) {
        byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + ":" + port + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n"
                + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes();
        byte[] buf = new byte[4096];
        long next = 0;
        try {
            InetAddress to = InetAddress.getByName(address);
            s.setSoTimeout(250);
            while (socket == s) {
                long now = System.currentTimeMillis();
                if (now >= next) {
                    s.send(new DatagramPacket(search, search.length, to, port));
                    next = now + SEARCH_MS;
                    dropSilent(now);
                }
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                answer(p.getAddress().getHostAddress(), new String(p.getData(), 0, p.getLength(), "UTF-8"));
            }
        } catch (IOException e) {
            if (socket == s) {
                failed(e);
            }
        }
    }

    private static String header(String message, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":[ \t]*(.*?)[ \t]*$").matcher(message);
        return m.find() ? m.group(1) : null;
    }

    private void answer(String ip, String message) {
        String location = header(message, "LOCATION");
        if (location == null) {
            return;
        }
        String usn = header(message, "USN");
        String key = usn != null ? usn.split("::")[0] : location;
        long now = System.currentTimeMillis();
        synchronized (this) {
            // A device seen again only refreshes its time here and never raises onDeviceUpdated,
            // unlike Connect SDK, which reports an update when a device's services change.
            if (lastSeen.containsKey(key)) {
                lastSeen.put(key, now);
                return;
            }
        }
        final ConnectableDevice device;
        try {
            device = read(ip, location);
        } catch (Exception e) {
            return; // an unreadable description is asked for again on the next answer
        }
        synchronized (this) {
            devices.put(key, device);
            lastSeen.put(key, now);
        }
        tell(new Call() {
            @Override
            public void on(DiscoveryManagerListener l) {
                l.onDeviceAdded(DiscoveryManager.this, device);
            }
        });
    }

    private synchronized void dropSilent(long now) {
        for (Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (now - e.getValue() > GONE_MS) {
                it.remove();
                final ConnectableDevice device = devices.remove(e.getKey());
                tell(new Call() {
                    @Override
                    public void on(DiscoveryManagerListener l) {
                        l.onDeviceRemoved(DiscoveryManager.this, device);
                    }
                });
            }
        }
    }

    private static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    /** Reads the TV's description: names, its AVTransport / RenderingControl control URLs and its pairing URL. */
    private static ConnectableDevice read(String ip, String location) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(Util.http(location, null, null)))).getDocumentElement();
        URL base = new URL(location);
        String av = null;
        String rc = null;
        NodeList services = root.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element s = (Element) services.item(i);
            String type = text(s, "serviceType");
            String control = new URL(base, text(s, "controlURL")).toString();
            if (type.contains(":AVTransport:")) {
                av = control;
            } else if (type.contains(":RenderingControl:")) {
                rc = control;
            }
        }
        String pairing = text(root, "pairingURL");
        return new ConnectableDevice(ip, text(root, "friendlyName"), text(root, "modelName"), text(root, "manufacturer"),
                pairing.isEmpty() ? null : new URL(base, pairing).toString(), av == null && rc == null ? null : new DLNAService(av, rc));
    }
}
