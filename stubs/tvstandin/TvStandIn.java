// A TV stand-in (a device, not rebuilt here): a UPnP/DLNA media renderer on loopback for runs and tests of the
// app's Connect SDK replacement. It answers SSDP searches sent to 127.0.0.1 or to the SSDP multicast group
// (which several stand-ins can share a port for), serves its description, a pairing URL
// and the AVTransport / RenderingControl SOAP control URLs over HTTP, keeps what it is told (URL, title,
// play state, a position that advances while playing, a fixed 60 s duration, volume), prints each call and
// never fetches the URLs it is given. As a Samsung TV it also runs the remote-control socket on port 8001.
package tvstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvStandIn {
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AV = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final long DURATION_MS = 60000;

    private final String name;
    private final String manufacturer;
    private final String pairing;
    private final String pin;
    private final String uuid = "uuid:" + UUID.randomUUID();
    private final List<String> calls = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tv-standin");
        t.setDaemon(true);
        return t;
    });
    private MulticastSocket ssdp;
    private HttpServer http;
    private SamsungRemoteSocket samsungSocket;
    private String url;
    private String title;
    private boolean playing;
    private boolean paired;
    private long position;
    private long playStart;
    private long duration;
    private int volume = 20;

    private TvStandIn(String name, String manufacturer, String pairing, String pin) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.pairing = pairing;
        this.pin = pin;
    }

    public static TvStandIn start(int ssdpPort, String friendlyName, String manufacturer, String pairing, String pin, boolean samsung) {
        TvStandIn tv = new TvStandIn(friendlyName, samsung ? "Samsung Electronics" : manufacturer, pairing, pin);
        try {
            tv.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tv.http.createContext("/", tv::handle);
            tv.http.setExecutor(tv.pool);
            tv.http.start();
            tv.ssdp = new MulticastSocket(ssdpPort);
            tv.joinSsdpGroup();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tv.pool.execute(tv::answerSearches);
        if (samsung) {
            tv.samsungSocket = new SamsungRemoteSocket(8001);
            tv.samsungSocket.start();
        }
        System.out.println("TV " + friendlyName + ": SSDP on port " + tv.ssdpPort() + " (127.0.0.1 and 239.255.255.250), HTTP on 127.0.0.1:"
                + tv.http.getAddress().getPort() + ", pairing " + pairing);
        return tv;
    }

    /** Joins the SSDP multicast group on every interface that carries multicast, as a TV on the network does. */
    private void joinSsdpGroup() throws IOException {
        InetSocketAddress group = new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 0);
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (nif.isUp() && nif.supportsMulticast()) {
                ssdp.joinGroup(group, nif);
            }
        }
    }

    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    public SamsungRemoteSocket samsungSocket() {
        return samsungSocket;
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
        pool.shutdownNow();
        if (samsungSocket != null) {
            samsungSocket.stop();
        }
    }

    public synchronized String url() {
        return url;
    }

    public synchronized String title() {
        return title;
    }

    public synchronized boolean playing() {
        return playing;
    }

    public synchronized long positionMs() {
        return Math.min(duration, position + (playing ? System.currentTimeMillis() - playStart : 0));
    }

    public synchronized long durationMs() {
        return duration;
    }

    public synchronized int volume() {
        return volume;
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private void answerSearches() {
        byte[] buf = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String m = new String(p.getData(), 0, p.getLength(), "UTF-8");
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(m);
                if (!m.startsWith("M-SEARCH") || !st.find() || !(st.group(1).equals("ssdp:all")
                        || st.group(1).equals("upnp:rootdevice") || st.group(1).equals(RENDERER))) {
                    continue;
                }
                // A UPnP device answers ssdp:all with one response per device and service type,
                // sent after a random delay of up to MX seconds; this sends a single renderer
                // reply at once.
                String type = st.group(1).equals("ssdp:all") ? RENDERER : st.group(1);
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:"
                        + http.getAddress().getPort() + "/description.xml\r\nSERVER: Linux/1.0 UPnP/1.0 TvStandIn/1.0\r\nST: "
                        + type + "\r\nUSN: " + uuid + "::" + type + "\r\n\r\n").getBytes("UTF-8");
                ssdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or a reply that could not go out
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = s.hasNext() ? s.next() : "";
        int code = HttpURLConnection.HTTP_OK;
        String reply;
        if (path.equals("/description.xml")) {
            reply = description();
        } else if (path.equals("/pair")) {
            reply = pair(query);
        } else if (path.endsWith("/control")) {
            String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
            action = action.substring(action.indexOf('#') + 1);
            String service = path.startsWith("/AVTransport") ? AV : RC;
            String out = soap(action, body);
            if (out == null) {
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                reply = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>401</errorCode>"
                        + "<errorDescription>Invalid Action</errorDescription></UPnPError></detail></s:Fault>");
            } else {
                reply = envelope("<u:" + action + "Response xmlns:u=\"" + service + "\">" + out + "</u:" + action + "Response>");
            }
        } else {
            code = HttpURLConnection.HTTP_NOT_FOUND;
            reply = "";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream o = ex.getResponseBody();
        o.write(bytes);
        o.close();
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + RENDERER + "</deviceType><friendlyName>" + esc(name) + "</friendlyName><manufacturer>"
                + esc(manufacturer) + "</manufacturer><modelName>Stand-in TV</modelName><UDN>" + uuid + "</UDN>"
                + (pairing.equals("none") ? "" : "<pairingURL>/pair</pairingURL>") + "<serviceList>"
                + service(AV, "AVTransport") + service(RC, "RenderingControl") + "</serviceList></device></root>";
    }

    private static String service(String type, String id) {
        // The SCPD and event URLs listed here get 404 from handle, unlike a renderer, which serves
        // service descriptions and GENA subscriptions at them.
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id + "</serviceId><controlURL>/"
                + id + "/control</controlURL><eventSubURL>/" + id + "/event</eventSubURL><SCPDURL>/" + id + ".xml</SCPDURL></service>";
    }

    /**
     * Pairing: no query asks whether the phone may connect ("ok", or "pin" / "confirm" when the TV wants pairing);
     * "pin=X" pairs when X is the PIN (or at once on a confirm TV); "wait" blocks until the on-screen confirm,
     * which this TV gives by itself after 1.5 s.
     */
    private synchronized String pair(String query) throws IOException {
        String answer;
        if (pairing.equals("none") || paired) {
            answer = "ok";
        } else if (query == null) {
            answer = pairing;
            System.out.println("TV " + name + ": " + (pairing.equals("pin") ? "shows PIN " + pin : "asks to confirm the phone on screen"));
        } else if (query.startsWith("pin=")) {
            paired = pairing.equals("confirm") || URLDecoder.decode(query.substring(4), "UTF-8").equals(pin);
            notifyAll();
            answer = paired ? "ok" : "denied";
        } else {
            long end = System.currentTimeMillis() + 1500;
            try {
                while (!paired && System.currentTimeMillis() < end) {
                    wait(end - System.currentTimeMillis());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            paired = true;
            answer = "ok";
        }
        System.out.println("TV " + name + ": pairing " + (query == null ? "asked" : query) + " -> " + answer);
        return answer;
    }

    private synchronized String soap(String action, String body) {
        calls.add(action);
        String out = "";
        // Only these actions exist, and InstanceID is never checked; others that an AVTransport
        // service must support, such as GetTransportInfo or GetMediaInfo, fall to the 401 Invalid
        // Action fault.
        switch (action) {
            case "SetAVTransportURI":
                url = unesc(arg(body, "CurrentURI"));
                title = unesc(arg(unesc(arg(body, "CurrentURIMetaData")), "dc:title"));
                playing = false;
                position = 0;
                // Every media item gets this fixed duration and the URL is never fetched, whereas
                // a renderer reports the real length of the media.
                duration = DURATION_MS;
                break;
            case "Play":
                if (!playing) {
                    playStart = System.currentTimeMillis();
                    playing = true;
                }
                break;
            case "Pause":
                position = positionMs();
                playing = false;
                break;
            case "Stop":
                playing = false;
                position = 0;
                break;
            case "Seek":
                // Seek ignores the Unit argument and always reads Target as an H:MM:SS time.
                position = Math.max(0, Math.min(duration, parseTime(arg(body, "Target"))));
                playStart = System.currentTimeMillis();
                break;
            case "GetPositionInfo":
                out = "<Track>1</Track><TrackDuration>" + formatTime(duration) + "</TrackDuration><TrackMetaData></TrackMetaData><TrackURI>"
                        + esc(String.valueOf(url)) + "</TrackURI><RelTime>" + formatTime(positionMs()) + "</RelTime><AbsTime>"
                        + formatTime(positionMs()) + "</AbsTime><RelCount>0</RelCount><AbsCount>0</AbsCount>";
                break;
            case "GetVolume":
                out = "<CurrentVolume>" + volume + "</CurrentVolume>";
                break;
            case "SetVolume":
                volume = Integer.parseInt(arg(body, "DesiredVolume").trim());
                break;
            default:
                out = null;
        }
        if (!action.startsWith("Get")) {
            System.out.println("TV " + name + ": " + action + " -> url=" + url + " title=" + title + " playing=" + playing
                    + " position=" + positionMs() + " volume=" + volume);
        }
        return out;
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + inner + "</s:Body></s:Envelope>";
    }

    private static String arg(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static long parseTime(String t) {
        String[] p = t.trim().split(":");
        return Long.parseLong(p[0]) * 3600000L + Long.parseLong(p[1]) * 60000L + Math.round(Double.parseDouble(p[2]) * 1000);
    }

    private static String formatTime(long ms) {
        return String.format(Locale.US, "%d:%02d:%02d", ms / 3600000L, ms / 60000L % 60, ms / 1000L % 60);
    }

    public static void main(String[] args) {
        int port = 1900;
        String name = "Stand-in TV";
        String manufacturer = "Stand-in";
        String pairing = "none";
        String pin = "1234";
        boolean samsung = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--name": name = args[++i]; break;
                case "--manufacturer": manufacturer = args[++i]; break;
                case "--pairing": pairing = args[++i]; break;
                case "--pin": pin = args[++i]; break;
                case "--samsung": samsung = true; break;
                default: throw new IllegalArgumentException("unknown flag " + args[i]);
            }
        }
        TvStandIn tv = start(port, name, manufacturer, pairing, pin, samsung);
        System.out.println("Point the app at it: -Dconnectsdk.ssdp.address=127.0.0.1 (this TV only) or 239.255.255.250 (every stand-in),"
                + " -Dconnectsdk.ssdp.port=" + tv.ssdpPort() + " (Ctrl-C stops)");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
