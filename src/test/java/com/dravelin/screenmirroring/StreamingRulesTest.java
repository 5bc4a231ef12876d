/*
 * Checks ScreenMirroringActivity's segment control and help text for each kind of device: none, a
 * DLNA renderer, a device swapped while the screen is paused, and a service that reports another
 * name. It then starts StreamingService, whose HTTP server on StreamingService.PORT serves a
 * viewer page and a multipart MJPEG stream built from the frames reaching its ImageReader. The
 * last test checks that destroying the service frees that fixed port at once, over ten rounds.
 * Each screen test goes through screenFor, which resets the shared StreamingManager device and
 * runs the splash first.
 */
package com.dravelin.screenmirroring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.dravelin.screenmirroring.Services.StreamingService;
import com.dravelin.screenmirroring.Utils.StreamingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules screen mirroring rests on: segments and texts per TV kind, and the MJPEG stream of captured frames. */
@RunWith(RobolectricTestRunner.class)
public class StreamingRulesTest {

    /**
     * Set only by the frame test. The port test creates and destroys its own controllers.
     */
    private ServiceController<StreamingService> service;

    @After
    public void tearDown() {
        // Destroying the service stops its server so the fixed port is free for the next test. The
        // field is null when a test never started one.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Treats each child of control as a row of TextView cells and reads them row by row. A
     * non-ViewGroup row or a non-TextView cell throws ClassCastException.
     */
    private static List<String> segments(ViewGroup control) {
        List<String> texts = new ArrayList<>();
        for (int r = 0; r < control.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) control.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                texts.add(((TextView) row.getChildAt(c)).getText().toString());
            }
        }
        return texts;
    }

    private static ScreenMirroringActivity screenFor(ConnectableDevice device) throws Exception {
        // Clears the device held by StreamingManager, so a device from an earlier test does not
        // carry over into this screen.
        StreamingManager.getInstance(RuntimeEnvironment.getApplication()).setDevice(null);
        if (device != null) {
            ScreenMirroringActivityTest.handOver(device);
        }
        // The splash runs first, with ten seconds of looper time for its posted work, before the
        // mirroring screen is built.
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
    }

    @Test
    public void segmentsAndTextsFollowTheTvKind() throws Exception {
        // The device kinds are told apart by their service: a DLNAService with a control URL, and
        // an anonymous subclass that only changes getServiceName.
        DLNAService media = new DLNAService("http://127.0.0.1:9/av", null);
        DLNAService roku = new DLNAService(null, null) {
            @Override
            public String getServiceName() {
                return "Roku";
            }
        };
        // With no device, all of R.array.segment_array is shown, and the text joins the first,
        // four and third descriptions with blank lines.
        ScreenMirroringActivity none = screenFor(null);
        String[] three = none.getResources().getStringArray(R.array.segment_array);
        String start = none.getString(R.string.first_desc) + "\n\n" + none.getString(R.string.four_desc) + "\n\n" + none.getString(R.string.third_desc);
        ViewGroup control = none.findViewById(R.id.segment);
        assertEquals(java.util.Arrays.asList(three), segments(control));
        assertEquals(start, ((TextView) none.findViewById(R.id.tv_text)).getText().toString());

        // Another TV: the third segment tells about cast settings, and Start opens them.
        ScreenMirroringActivity other = screenFor(new ConnectableDevice("127.0.0.1", "Living Room", "OLED", "LG Electronics", null, media));
        // Still three segments. In row 0, cell 1 is the second segment and cell 2 the third, and
        // each click replaces the help text.
        control = other.findViewById(R.id.segment);
        assertEquals(3, segments(control).size());
        ((ViewGroup) control.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(((TextView) other.findViewById(R.id.tv_text)).getText().toString().endsWith(other.getString(R.string.seven_desc)));
        ((ViewGroup) control.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(other.getString(R.string.eight_desc), ((TextView) other.findViewById(R.id.tv_text)).getText().toString());
        // With the third segment chosen, the stop button starts the system cast settings screen,
        // read back as the next started activity.
        other.findViewById(R.id.btn_stop).performClick();
        assertEquals(android.provider.Settings.ACTION_CAST_SETTINGS, shadowOf(other).getNextStartedActivity().getAction());

        // The same screen back from a Samsung TV: two segments, the remembered third one falls back to the first.
        StreamingManager.getInstance(other).setDevice(new ConnectableDevice("127.0.0.1", "[TV] Samsung", "UE55", "Samsung Electronics", null, null));
        // Swapping the device and then pausing and resuming rebuilds the control from
        // R.array.segment_array_samsung. The third segment that was selected no longer exists, so
        // the text returns to the start text.
        ScreenMirroringActivityTest.handOver(StreamingManager.getInstance(other).getDevice());
        other.onPause();
        other.onResume();
        assertArrayEquals(other.getResources().getStringArray(R.array.segment_array_samsung), segments(control).toArray());
        assertEquals(start, ((TextView) other.findViewById(R.id.tv_text)).getText().toString());

        // A device whose service reports that name hides the segment control, and its text uses
        // second_desc in place of four_desc.
        ScreenMirroringActivity rokuScreen = screenFor(new ConnectableDevice("127.0.0.1", "Roku Express", "3930X", "Roku", null, roku));
        assertEquals(View.GONE, rokuScreen.findViewById(R.id.segment).getVisibility());
        assertEquals(rokuScreen.getString(R.string.first_desc) + "\n\n" + rokuScreen.getString(R.string.second_desc) + "\n\n"
                + rokuScreen.getString(R.string.third_desc), ((TextView) rokuScreen.findViewById(R.id.tv_text)).getText().toString());
    }

    /**
     * Reads bytes up to a newline as single-byte chars and fails at end of stream. Trimming drops
     * the CR of a CRLF line end.
     */
    private static String line(InputStream in) throws Exception {
        StringBuilder s = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            assertTrue("stream ended", c != -1);
            s.append((char) c);
        }
        return s.toString().trim();
    }

    /** Reads one part of the multipart stream and returns its JPEG. */
    private static byte[] part(DataInputStream in) throws Exception {
        // A part is the boundary line, the content type, Content-Length, a blank line, exactly
        // that many JPEG bytes and a closing CRLF. substring(16) skips the 16 characters of
        // "Content-Length: ", so "Content-Length: 5120" gives 5120.
        assertEquals("--frame", line(in));
        assertEquals("Content-Type: image/jpeg", line(in));
        String length = line(in);
        assertTrue(length, length.startsWith("Content-Length: "));
        assertEquals("", line(in));
        byte[] jpeg = new byte[Integer.parseInt(length.substring(16))];
        // readFully waits for every byte, so a short frame ends in the socket timeout rather than
        // a partial JPEG.
        in.readFully(jpeg);
        assertEquals("", line(in));
        return jpeg;
    }

    /**
     * Fills the whole surface with one color, and posting the canvas hands that frame to the
     * ImageReader behind the surface.
     */
    private static void draw(Surface surface, int color) {
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(color);
        surface.unlockCanvasAndPost(canvas);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyCapturedFrameIsStreamedAsAJpegPart() throws Exception {
        // The start intent carries RESULT_CODE and DATA extras, and an empty DATA intent is enough
        // for the service to start here.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StreamingService.class)
                .putExtra("RESULT_CODE", Activity.RESULT_OK).putExtra("DATA", new Intent());
        // startCommand(0, 1) passes flags 0 and start id 1, so onStartCommand runs and the server
        // and reader exist before the sockets connect.
        service = Robolectric.buildService(StreamingService.class, start).create().startCommand(0, 1);
        // Robolectric grants no projection, so the test draws the frames into the capture's ImageReader.
        Field field = StreamingService.class.getDeclaredField("reader");
        // The private reader field is read by reflection, so renaming it in StreamingService
        // breaks this test.
        field.setAccessible(true);
        Surface screen = ((ImageReader) field.get(service.get())).getSurface();

        // The first connection asks for the viewer page and reads until the server closes it. The
        // page must embed /stream.mjpeg as an img.
        try (Socket page = new Socket("127.0.0.1", StreamingService.PORT)) {
            page.getOutputStream().write("GET /viewStream HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            InputStream in = page.getInputStream();
            for (int b; (b = in.read()) != -1; ) {
                html.write(b);
            }
            assertTrue(html.toString(), html.toString().contains("<img src=\"/stream.mjpeg\""));
        }
        try (Socket client = new Socket("127.0.0.1", StreamingService.PORT)) {
            // A 10 s read timeout turns a missing frame into a failure instead of a hang.
            client.setSoTimeout(10000);
            OutputStream out = client.getOutputStream();
            out.write("GET /stream.mjpeg HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
            DataInputStream in = new DataInputStream(client.getInputStream());
            // The status line and content type are fixed, and any other headers are skipped up to
            // the blank line that ends them.
            assertEquals("HTTP/1.0 200 OK", line(in));
            assertEquals("Content-Type: multipart/x-mixed-replace; boundary=frame", line(in));
            while (!line(in).isEmpty()) {
                // other headers
            }
            // Two different colors, each drawn just before its part is read, show that every part
            // carries a new capture rather than a repeat.
            int[] colors = {Color.RED, Color.BLUE};
            for (int color : colors) {
                draw(screen, color);
                byte[] jpeg = part(in);
                Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // Only the center pixel is checked, and each channel may be off by less than 16
                // for JPEG loss. A red of 0xFF decoded as 0xF2 is 13 off and passes.
                int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
                assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color)) < 16
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16);
            }
        }
    }

    @Test
    public void stopFreesThePortSoAQuickStartBindsIt() throws Exception {
        // Uses the same RESULT_CODE and DATA extras as the frame test.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StreamingService.class)
                .putExtra("RESULT_CODE", Activity.RESULT_OK).putExtra("DATA", new Intent());
        // Each round connects once to show the server is up, destroys the service, then expects
        // the connection to be refused. A port left open fails in the round where it happens.
        for (int i = 0; i < 10; i++) {
            ServiceController<StreamingService> running = Robolectric.buildService(StreamingService.class, start).create().startCommand(0, 1);
            new Socket("127.0.0.1", StreamingService.PORT).close();
            running.destroy();
            try {
                new Socket("127.0.0.1", StreamingService.PORT).close();
                // Reached only when a connection still succeeds after destroy. The
                // ConnectException below is the expected outcome.
                throw new AssertionError("server still listening after Stop " + i);
            } catch (ConnectException expected) {
            }
        }
    }
}
