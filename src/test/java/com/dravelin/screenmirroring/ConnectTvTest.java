/*
 * Runs ConnectActivity against TvStandIn instances on loopback. TvTestSupport.openConnect opens
 * the screen pointed at a TvStandIn's discovery, or at the multicast group. The tests read the
 * listed rows, tap one, and wait for the activity to finish. They then check that the chosen
 * ConnectableDevice is connected and is the same object ConnectManager and StreamingManager hold.
 * The PIN test first sends a wrong code, which must leave nothing connected, and then the right
 * one. Each test starts its own TVs, and stopTv stops them.
 */
package com.dravelin.screenmirroring;

import static com.dravelin.screenmirroring.TvTestSupport.openConnect;
import static com.dravelin.screenmirroring.TvTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.dravelin.screenmirroring.Utils.ConnectManager;
import com.dravelin.screenmirroring.Utils.StreamingManager;
import com.dravelin.screenmirroring.gallery.Model.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tvstandin.TvStandIn;

/** ConnectActivity against the TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConnectTvTest {
    private TvStandIn tv;
    private TvStandIn second;

    @After
    public void stopTv() {
        tv.stop();
        // Only the multicast test starts a second TV, so the field is null elsewhere.
        if (second != null) {
            second.stop();
        }
    }

    @Test
    public void foundTvIsListedAndTappingItConnectsAndCloses() throws Exception {
        tv = TvStandIn.start(0, "Living Room TV", "LG Electronics", "none", null, false);
        ConnectActivity activity = openConnect(tv);
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The count text and the first row's name both come straight from what the TV announced
        // during discovery.
        assertEquals("Found (1) devices", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("Living Room TV", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(0).performClick();
        // Connecting is asynchronous; the activity finishing is the signal that the device became
        // ready.
        waitFor(activity::isFinishing);
        ConnectableDevice device = ConnectManager.getInstance().getTV();
        assertTrue(device.isConnected());
        // The same object must reach both managers, so later screens stream to the device the user
        // picked.
        assertSame(device, StreamingManager.getInstance(activity).getDevice());
        // The connected flag is saved under app_preferences, so it outlives this activity.
        assertTrue(activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("connectedToDevice", false));
    }

    @Test
    public void tvsSharingTheSsdpPortAreAllFoundThroughTheMulticastGroup() throws Exception {
        tv = TvStandIn.start(0, "Living Room TV", "LG Electronics", "none", null, false);
        // The second TV is started on the first TV's SSDP port, so a search sent to the multicast
        // group must find both of them.
        second = TvStandIn.start(tv.ssdpPort(), "Bedroom TV", "Sony", "none", null, false);
        ConnectActivity activity = openConnect("239.255.255.250", tv.ssdpPort(), 2);
        assertEquals("Found (2) devices", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        // Taking row 1 and reading its name keeps the check valid whichever TV answered first.
        View row = ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();

        row.performClick();
        waitFor(activity::isFinishing);
        assertEquals(name, ConnectManager.getInstance().getTV().getFriendlyName());
        assertTrue(ConnectManager.getInstance().getTV().isConnected());
    }

    @Test
    public void tvAskingForPinPairsOnlyWithTheRightCode() throws Exception {
        tv = TvStandIn.start(0, "Bedroom TV", "Sony", "pin", "4321", false);
        ConnectActivity activity = openConnect(tv);
        View row = ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0);
        // The device behind row 0 is read through reflection before the tap, so a listener can be
        // attached to it ahead of the pairing attempt.
        ConnectableDevice device = listedDevices(activity).get(0).connectableDevice;
        final boolean[] failed = new boolean[1];
        // Registered before the tap, so the failure caused by the wrong code cannot be missed.
        device.addListener(new FailureListener() {
            @Override
            public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                failed[0] = true;
            }
        });

        row.performClick();
        // With previous set to null, any PIN dialog that is showing is accepted.
        AlertDialog wrong = typeCode("0000", null);
        waitFor(() -> failed[0]);
        // After a failed pairing the screen stays open and ConnectManager holds no TV.
        assertFalse(activity.isFinishing());
        assertNull(ConnectManager.getInstance().getTV());

        row.performClick();
        // The code is padded with spaces and must still pair. Passing the wrong-code dialog makes
        // the helper wait for a fresh dialog instead of reusing the old one.
        typeCode(" 4321 ", wrong);
        waitFor(activity::isFinishing);
        assertTrue(device.isConnected());
        assertSame(device, ConnectManager.getInstance().getTV());
    }

    /** Waits for a PIN dialog other than previous, types the code and presses OK. */
    private static AlertDialog typeCode(String code, AlertDialog previous) throws InterruptedException {
        // All three conditions are needed: a dialog exists, it is not the earlier one, and it is
        // showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter the pairing code shown on your TV", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private static List<DeviceModel> listedDevices(ConnectActivity activity) throws Exception {
        // Depends on the private field name "devices" in ConnectActivity; renaming that field
        // breaks this test at run time.
        Field field = ConnectActivity.class.getDeclaredField("devices");
        field.setAccessible(true);
        return (ArrayList<DeviceModel>) field.get(activity);
    }

    /**
     * Left abstract so a test supplies only onConnectionFailed; the other callbacks do nothing.
     */
    private abstract static class FailureListener implements ConnectableDeviceListener {
        public void onDeviceReady(ConnectableDevice device) {
        }

        public void onDeviceDisconnected(ConnectableDevice device) {
        }

        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }
    }
}
