/*
 * Drives screen mirroring through ScreenMirroringActivity: Start without a TV opens
 * ConnectActivity, and with a TV it asks for screen capture. The test answers that request through
 * the shadow and then runs the recorded StreamingService start by hand, because Robolectric only
 * records the start. TV-side results are read from the TvStandIn, either the media URL it was sent
 * or the page opened over SamsungWebSocket. setUp runs the splash and clears StreamingManager's
 * device; tearDown stops the service, the socket and the TV, because these are singletons that
 * would leak into later tests. discover and handOver are static so other tests can connect a TV
 * the same way.
 */
package com.dravelin.screenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.dravelin.screenmirroring.Services.StreamingService;
import com.dravelin.screenmirroring.Utils.SamsungWebSocket;
import com.dravelin.screenmirroring.Utils.StreamingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ConnectException;
import java.time.Duration;
import java.net.Socket;

import tvstandin.TvStandIn;

/** Screen mirroring through ScreenMirroringActivity: no TV, capture asked, granted (direct / Samsung), Stop, refused. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMirroringActivityTest {

    private TvStandIn tv;
    private ServiceController<StreamingService> service;

    @Before
    public void setUp() {
        // The app's start reads the ad settings (remote-config defaults) that every screen's ads use.
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // StreamingManager is a singleton, so a TV set by an earlier test would otherwise still be
        // connected here.
        StreamingManager.getInstance(RuntimeEnvironment.getApplication()).setDevice(null);
    }

    @After
    public void tearDown() {
        // The direct-TV test already destroys the service itself; destroying it only while it is
        // still serving avoids a second destroy.
        if (service != null && StreamingService.isServing()) {
            service.destroy();
        }
        // The socket singleton may still be open from the browser test, and closing it here keeps
        // the next test from inheriting it.
        SamsungWebSocket.getInstance().closeSocket();
        if (tv != null) {
            tv.stop();
        }
    }

    /** Finds the stand-in by SSDP on 127.0.0.1 and hands the connected TV over as ConnectActivity does. */
    static void discover(TvStandIn tv) throws Exception {
        // These properties point discovery at loopback and at this TvStandIn's SSDP port. They are
        // set before DiscoveryManager is initialised and started.
        System.setProperty("connectsdk.ssdp.address", "127.0.0.1");
        System.setProperty("connectsdk.ssdp.port", String.valueOf(tv.ssdpPort()));
        final ConnectableDevice[] found = new ConnectableDevice[1];
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
            // Keeps the first device added; one TvStandIn is running, so that device is the one
            // wanted.
            @Override public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) { found[0] = device; }
            @Override public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {}
            @Override public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {}
            @Override public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {}
        });
        DiscoveryManager.getInstance().start();
        TvTestSupport.waitFor(() -> found[0] != null);
        // Discovery is torn down once the device is found, so it stops searching before the device
        // is connected.
        DiscoveryManager.destroy();
        handOver(found[0]);
    }

    static void handOver(ConnectableDevice device) throws Exception {
        device.connect();
        // Waits for the connection to finish before handing the device over, so the activity
        // starts with a ready TV.
        TvTestSupport.waitFor(device::isConnected);
        StreamingManager.getInstance(RuntimeEnvironment.getApplication()).setDevice(device);
    }

    private ScreenMirroringActivity start() {
        ScreenMirroringActivity activity = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
        // Runs the work posted during setup so the button shows its final state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Button button(Activity activity) {
        return activity.findViewById(R.id.btn_stop);
    }

    /** Clicks Start and answers the capture request that it makes. */
    private void startAndAnswer(ScreenMirroringActivity activity, int resultCode) {
        button(activity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        // An OK result carries an empty Intent as data; a refusal carries none.
        shadowOf(activity).receiveResult(request.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the activity started (Robolectric only records the start). */
    private void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StreamingService.class.getName(), started.getComponent().getClassName());
        // The service must receive the capture result code under RESULT_CODE, which it needs to
        // start capturing.
        assertEquals(Activity.RESULT_OK, started.getIntExtra("RESULT_CODE", 0));
        service = Robolectric.buildService(StreamingService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void withoutTvStartOpensConnect() {
        ScreenMirroringActivity activity = start();
        button(activity).performClick();
        assertEquals(ConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedCaptureOnDirectTvPlaysTheStreamAndStopEndsIt() throws Exception {
        tv = TvStandIn.start(0, "Living Room", "LG Electronics", "none", null, false);
        discover(tv);
        ScreenMirroringActivity activity = start();
        startAndAnswer(activity, Activity.RESULT_OK);
        runStartedService();
        TvTestSupport.waitFor(() -> tv.url() != null);
        // The direct path sends the TV a media URL ending in the stream's port and path.
        assertTrue(tv.url(), tv.url().endsWith(":8084/stream.mjpeg"));
        assertTrue(StreamingManager.getInstance(activity).isScreenStreaming());
        assertEquals(activity.getString(R.string.stop), button(activity).getText().toString());
        // Connecting proves the streaming server listens on StreamingService.PORT.
        new Socket("127.0.0.1", StreamingService.PORT).close();

        button(activity).performClick();
        assertEquals(StreamingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Stop only records the service stop, so the test destroys the service itself and then
        // checks the state it leaves behind.
        service.destroy();
        assertFalse(StreamingManager.getInstance(activity).isScreenStreaming());
        assertEquals(activity.getString(R.string.start), button(activity).getText().toString());
        try {
            // The connection must now be refused: success means the server outlived the service.
            new Socket("127.0.0.1", StreamingService.PORT).close();
            throw new AssertionError("server still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // room for ConnectActivity's list under its native ad
    public void grantedCaptureOnSamsungTvOpensThePageInItsBrowser() throws Exception {
        // A Samsung TV that also has a media renderer, picked in ConnectActivity: the page goes to its browser.
        tv = TvStandIn.start(0, "[TV] Samsung 7 Series", "Stand-in", "none", null, true);
        TvTestSupport.connect(tv);
        ScreenMirroringActivity activity = start();
        startAndAnswer(activity, Activity.RESULT_OK);
        runStartedService();
        TvTestSupport.waitFor(() -> tv.samsungSocket().openedUrl() != null);
        // On this TV the page is opened in its browser over the socket instead of being sent as
        // media, so the media URL stays null.
        assertTrue(tv.samsungSocket().openedUrl(), tv.samsungSocket().openedUrl().endsWith(":8084/viewStream"));
        assertNull(tv.url());
        assertEquals(activity.getString(R.string.stop), button(activity).getText().toString());
    }

    @Test
    public void refusedCaptureShowsThePermissionDialog() throws Exception {
        // A hand-built device with no TvStandIn behind it; after the refusal nothing is ever sent
        // to it.
        handOver(new ConnectableDevice("127.0.0.1", "Living Room", "TV", "LG Electronics", null, null));
        ScreenMirroringActivity activity = start();
        startAndAnswer(activity, Activity.RESULT_CANCELED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.permission_denied), shadowOf(dialog).getTitle().toString());
        // After a refusal no streaming service is started and the button keeps its Start label.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
        assertEquals(activity.getString(R.string.start), button(activity).getText().toString());
    }
}
