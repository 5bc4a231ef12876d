/*
 * Helpers for tests that reach a TvStandIn over real sockets. waitFor alternates idling the paused
 * main looper with real sleeps until a condition holds. openConnect sets the SSDP properties,
 * clears the connected TV, runs the splash and opens ConnectActivity. connect uses openConnect,
 * taps the first listed TV and returns what ConnectManager then holds.
 */
package com.dravelin.screenmirroring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.dravelin.screenmirroring.Utils.ConnectManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tvstandin.TvStandIn;

/** Waits on real sockets while the paused main looper runs, and connects to the TV stand-in through ConnectActivity. */
class TvTestSupport {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s of wall-clock time, not looper time. Each pass costs 50 ms of
        // looper time plus 50 ms of sleep, so there are at most about 150 passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Checked only after the condition fails, so a condition that is already true returns
            // at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50); // fake time runs as fast as real time, so the screens poll the TV at their own rate
        }
    }

    /** Opens the Connect screen pointed at the stand-in and waits until the TV is listed. */
    static ConnectActivity openConnect(TvStandIn tv) throws InterruptedException {
        return openConnect("127.0.0.1", tv.ssdpPort(), 1);
    }

    /** Opens the Connect screen searching address:port and waits until that many TVs are listed. */
    static ConnectActivity openConnect(String address, int port, int tvs) throws InterruptedException {
        // The properties must be set before ConnectActivity is built, so that its discovery uses
        // them.
        System.setProperty("connectsdk.ssdp.address", address);
        System.setProperty("connectsdk.ssdp.port", String.valueOf(port));
        // Clearing the stored TV makes each call start unconnected.
        ConnectManager.getInstance().setTV(null);
        // the app is launched as a user does: the splash sets up remote config and ads first
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Counts the attached child views rather than adapter items, so the TVs must actually be
        // laid out in the list.
        waitFor(() -> list.getChildCount() == tvs);
        return activity;
    }

    /** Connects to a stand-in that asks for no pairing, as the user does: tap the listed TV. */
    static ConnectableDevice connect(TvStandIn tv) throws InterruptedException {
        ConnectActivity activity = openConnect(tv);
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // Finishing the activity signals that the tap's connection completed, after which
        // ConnectManager holds the TV.
        waitFor(activity::isFinishing);
        return ConnectManager.getInstance().getTV();
    }
}
