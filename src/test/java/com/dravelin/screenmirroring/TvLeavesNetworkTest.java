/*
 * Starts a TvStandIn, points discovery at its SSDP port through system properties and opens
 * ConnectActivity. It checks that the list and the count text go from one TV to none after that TV
 * stops. Both waits go through TvTestSupport.waitFor, which runs the paused main looper alongside
 * real time.
 */
package com.dravelin.screenmirroring;

import static com.dravelin.screenmirroring.TvTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.discovery.DiscoveryManager;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvstandin.TvStandIn;

/** A TV that stops answering SSDP searches leaves ConnectActivity's list and its count. */
@RunWith(RobolectricTestRunner.class)
public class TvLeavesNetworkTest {

    @Test
    public void tvThatLeavesTheNetworkIsRemovedFromTheList() throws Exception {
        // What the splash screen sets up before any run reaches ConnectActivity.
        Constant_Ads.nativeAdId = "native-test-id";
        SplashscreenActivity.mFirebaseAnalytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The TV is started first so that its SSDP port can be read back with ssdpPort() for the
        // property below.
        TvStandIn tv = TvStandIn.start(0, "Kitchen TV", "LG Electronics", "none", null, false);
        // Both properties are set before the activity is built, so its discovery searches only
        // this TV.
        System.setProperty("connectsdk.ssdp.address", "127.0.0.1");
        System.setProperty("connectsdk.ssdp.port", String.valueOf(tv.ssdpPort()));
        try {
            ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler);
            TextView count = activity.findViewById(R.id.tv_count);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            // With one TV found, the count reads the found string, then " (1) ", then the devives
            // string.
            assertEquals(activity.getString(R.string.found) + " (1) " + activity.getString(R.string.devives), count.getText().toString());
            // Once stopped, the TV no longer answers. The list must reach zero within waitFor's 15
            // seconds, and the count must fall back to the searching text.
            tv.stop();
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(activity.getString(R.string.searching_for_devices), count.getText().toString());
        } finally {
            // Runs even when an assertion fails, so discovery from this test does not keep running
            // into the next.
            DiscoveryManager.destroy();
        }
    }
}
