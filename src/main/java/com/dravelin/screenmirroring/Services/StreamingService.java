/*
 * Runs as a foreground media-projection service that mirrors the screen into an ImageReader and
 * publishes the frames over plain HTTP. onStartCommand starts the server first, then a capture
 * thread; onImageAvailable turns each image into a JPEG, and sendFrame pushes it to every
 * connected /stream.mjpeg viewer. The viewer list and lastFrame are shared between the capture
 * thread and the per-connection threads, and every access to them synchronizes on clients.
 * onDestroy tears things down in turn: the display and projection, then the reader, the capture
 * thread, the server socket and finally the viewer streams.
 */
package com.dravelin.screenmirroring.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.dravelin.screenmirroring.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Captures the screen granted by the "RESULT_CODE"/"DATA" extras into an ImageReader and serves
 * every frame as JPEG on port 8084: /stream.mjpeg (multipart MJPEG, each frame to every open
 * client) and /viewStream (an HTML page showing that stream).
 */
public class StreamingService extends Service implements ImageReader.OnImageAvailableListener {

    /**
     * The service listens on this fixed port on all interfaces. If the port is already taken,
     * startServer throws IllegalStateException.
     */
    public static final int PORT = 8084;
    /**
     * The boundary must match between the response's Content-Type header and each part's "--frame"
     * delimiter line.
     */
    private static final String BOUNDARY = "frame";
    /**
     * Static and volatile so isServing can be read from any thread without the service instance.
     * It is set true after a successful bind and false at the start of onDestroy.
     */
    private static volatile boolean serving;

    /**
     * Output streams of open MJPEG viewers. Every read and write happens under
     * synchronized(clients), including the frame write loop.
     */
    private final List<OutputStream> clients = new ArrayList<>();
    /**
     * The latest JPEG, kept for viewers who connect between frames. It is null until the first
     * frame arrives and is guarded by the clients lock.
     */
    private byte[] lastFrame;
    private ServerSocket server;
    private Thread acceptThread;
    private HandlerThread captureThread;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;

    public static boolean isServing() {
        return serving;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // On Android 8 and later, a notification needs its channel to exist first. Creating the
        // channel on every start is harmless, because an existing channel with this id is kept,
        // and IMPORTANCE_LOW keeps the ongoing notice silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("streaming", getString(R.string.screen_mirroring), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "streaming");
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.screen_mirroring)).setOngoing(true).build();
        // From Android 10, a service using MediaProjection must go foreground with the
        // media-projection type. Going foreground also has to happen before getMediaProjection
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }

        // A failed bind throws out of onStartCommand here, before any capture resources exist.
        startServer();

        // Image and projection callbacks run on this dedicated looper thread, which keeps JPEG
        // encoding off the main thread.
        captureThread = new HandlerThread("capture");
        captureThread.start();
        Handler handler = new Handler(captureThread.getLooper());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The reader matches the real screen size in RGBA_8888 and holds at most two images. Each
        // callback closes its image before encoding, which keeps the reader under that limit.
        reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(this, handler);
        // RESULT_CODE and DATA carry the result of the user's capture-consent request, with 0 used
        // when the code is missing.
        projection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(intent.getIntExtra("RESULT_CODE", 0), intent.getParcelableExtra("DATA"));
        // Without a projection the server still runs but never receives frames, so viewers get
        // only the response headers.
        if (projection != null) {
            // When the projection is stopped from outside, the service stops itself, which runs
            // onDestroy and closes the server.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopSelf();
                }
            }, handler);
            // AUTO_MIRROR with the reader's surface makes the virtual display copy the default
            // screen into the reader at the same size and density.
            display = projection.createVirtualDisplay("ScreenMirroring", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        }
        // A killed service is not restarted, since a restart would arrive without the consent
        // extras.
        return START_NOT_STICKY;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // Each callback consumes exactly one queued image. The result is null when none is
        // waiting.
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            return;
        }
        // RGBA_8888 images have a single plane, which holds all four channels interleaved.
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        // Rows may be padded: the bitmap takes the padded width and is then cropped.
        Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = plane.getBuffer();
        // rewind sets the position to 0, so copyPixelsFromBuffer reads from the first byte.
        buffer.rewind();
        padded.copyPixelsFromBuffer(buffer);
        // The image goes back to the reader as soon as its pixels are copied, before the slower
        // crop and compress.
        image.close();
        // Example: width 1080 with rowStride 4352 and pixelStride 4 gives a 1088-pixel-wide padded
        // bitmap. This crop keeps the left 1080 columns and drops the 8 padding pixels in each
        // row.
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Frames are encoded at quality 60 of 100. Encoding happens even with no viewer connected,
        // so lastFrame is always ready for the next one.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
        sendFrame(jpeg.toByteArray());
    }

    /** Writes a frame to every open /stream.mjpeg client; a client that fails is dropped. */
    void sendFrame(byte[] jpeg) {
        // Writes happen under the lock, so frames reach viewers one after another and answer
        // cannot add a viewer halfway through a frame.
        synchronized (clients) {
            lastFrame = jpeg;
            // Walking the list backwards lets remove(i) drop a failed viewer without shifting the
            // entries still to be visited.
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    writePart(clients.get(i), jpeg);
                } catch (IOException e) {
                    clients.remove(i);
                }
            }
        }
    }

    /**
     * Each part is a boundary line, its own type and length headers, a blank line, the JPEG bytes,
     * and then a CRLF before the next boundary.
     */
    private static void writePart(OutputStream out, byte[] jpeg) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
        out.write(jpeg);
        out.write("\r\n".getBytes());
        out.flush();
    }

    private void startServer() {
        try {
            // setReuseAddress only takes effect before bind. It lets a restarted service bind the
            // port while old connections are still closing.
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The flag is set only after a successful bind, so isServing reports true only while the
        // port is held.
        serving = true;
        // The socket is copied into a final local so the anonymous Runnable can capture it.
        final ServerSocket socket = server;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop runs until accept throws, which happens when onDestroy closes the
                    // socket. Each connection gets its own thread, so an endless MJPEG response
                    // never holds up later accepts.
                    while (true) {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                answer(client);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // closed by onDestroy
                }
            }
        }, "stream-server");
        acceptThread.start();
    }

    private void answer(Socket client) {
        try {
            // The method reads the request line, then skips header lines up to the blank line that
            // ends them, or to the end of the stream.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String request = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            // The path is the second token of the request line: "GET /viewStream HTTP/1.1" gives
            // "/viewStream". A line with no space throws ArrayIndexOutOfBoundsException, which is
            // caught below to close the socket. A stream that ends before any line gives "", which
            // leads to a 404.
            String path = request == null ? "" : request.split(" ")[1];
            OutputStream out = client.getOutputStream();
            if (path.equals("/stream.mjpeg")) {
                // The header, the last frame and the registration all happen under the lock, so
                // sendFrame cannot write a part into this stream before the header.
                synchronized (clients) {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY
                            + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes());
                    // The screen may not change for a while: a new viewer gets the last frame at once.
                    if (lastFrame != null) {
                        writePart(out, lastFrame);
                    }
                    out.flush();
                    clients.add(out);
                }
                // The socket is left open on purpose: from here on sendFrame owns the stream. It
                // is dropped at the first failed write or closed in onDestroy.
                return;
            }
            // Any path other than the two routes gets a 404 with a short body. The /viewStream
            // page embeds /stream.mjpeg, scaled to fit the window.
            String body = path.equals("/viewStream")
                    ? "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Screen Mirroring</title></head>"
                    + "<body style=\"margin:0;background:#000\"><img src=\"/stream.mjpeg\" style=\"width:100%;height:100vh;object-fit:contain\"></body></html>"
                    : "Not found";
            // Content-Length is the body's byte count, not its character count.
            out.write(((path.equals("/viewStream") ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found")
                    + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.getBytes().length
                    + "\r\nConnection: close\r\n\r\n" + body).getBytes());
            out.flush();
            // Plain pages close their connection as soon as the whole response is written.
            client.close();
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first, so isServing turns false before any teardown begins.
        serving = false;
        // The display is released and the projection stopped before the reader closes, so nothing
        // draws into the reader's surface after it is gone.
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.stop();
        }
        reader.close();
        // quitSafely lets image callbacks already queued finish before the looper exits.
        captureThread.quitSafely();
        try {
            // Closing the server socket makes accept throw in the accept thread, which ends its
            // loop.
            server.close();
            // The port is freed only once the accept thread has left accept(), so a quick Start can bind it again.
            acceptThread.join();
        } catch (IOException | InterruptedException ignored) {
        }
        // Closing every remaining viewer stream ends their MJPEG responses. Their answer threads
        // returned long before.
        synchronized (clients) {
            for (OutputStream out : clients) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }
}
