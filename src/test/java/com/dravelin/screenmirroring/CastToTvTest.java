/*
 * Checks that each cast screen sends its media to a TV and drives playback there. Before each test
 * a fresh TvStandIn is started and connected through TvTestSupport.connect, and it is stopped
 * afterwards. Each test writes a 50,000-byte file into the app cache and opens one cast activity
 * with a one-item "modelArrayList" and position 0. It then polls the state the TvStandIn records,
 * such as URL, play state, position, volume, title and call log, and listens for the app's
 * START_DURATION broadcasts. All waits go through waitFor, because the TV talks to the app
 * asynchronously over loopback.
 */
package com.dravelin.screenmirroring;

import static com.dravelin.screenmirroring.TvTestSupport.connect;
import static com.dravelin.screenmirroring.TvTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SeekBar;


import com.dravelin.screenmirroring.gallery.Activity.AudioCastActivity;
import com.dravelin.screenmirroring.gallery.Activity.ImageCastActivity;
import com.dravelin.screenmirroring.gallery.Activity.VideoCastActivity;
import com.dravelin.screenmirroring.gallery.Model.AudioModel;
import com.dravelin.screenmirroring.gallery.Model.ImageModel;
import com.dravelin.screenmirroring.gallery.Model.VideoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import tvstandin.TvStandIn;

/** The cast screens, through MainApplication's STREAM_NEW_CONTENT receiver and ConnectManager, to the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CastToTvTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TvStandIn tv;

    @Before
    public void connectTv() throws Exception {
        // A new TV for every test, so recorded URLs, calls and volume never leak from one test
        // into the next.
        tv = TvStandIn.start(0, "Kitchen TV", "LG Electronics", "none", null, false);
        connect(tv);
    }

    @After
    public void stopTv() {
        tv.stop();
    }

    @Test
    public void photoReachesTheTvAsAUrlThePhoneServes() throws Exception {
        // Keeps the written bytes so the served copy can be compared byte for byte.
        byte[] bytes = write("beach day.jpg");
        ImageModel photo = new ImageModel();
        photo.setImageName("beach day.jpg");
        // The name contains a space on purpose; the TV's URL must carry it encoded as %20.
        photo.setImageURL(new File(app.getCacheDir(), "beach day.jpg").getPath());
        Activity activity = open(ImageCastActivity.class, photo);
        // Waits for a non-empty URL, because the cast is sent only after the activity has finished
        // setup.
        waitFor(() -> tv.url() != null && !tv.url().isEmpty());

        URL url = new URL(tv.url());
        assertTrue(url.getPath().endsWith("/beach%20day.jpg"));
        assertArrayEquals(bytes, fetch("http://127.0.0.1:" + url.getPort() + url.getPath()));

        // Takes the call count before leaving the screen, so only a "Stop" logged at or after that
        // index counts; with 4 calls logged, a "Stop" at index 4 or later passes.
        int calls = tv.calls().size();
        activity.onBackPressed();
        waitFor(() -> tv.calls().lastIndexOf("Stop") >= calls);
    }

    @Test
    public void videoPlaysAndItsControlsReachTheTv() throws Exception {
        write("clip.mp4");
        VideoModel video = new VideoModel();
        video.setVideoName("clip.mp4");
        video.setVideoURL(new File(app.getCacheDir(), "clip.mp4").getPath());
        // Registered before opening the screen, so a broadcast sent during setup is not missed.
        boolean[] started = listen("START_DURATION_VIDEO");
        Activity activity = open(VideoCastActivity.class, video);
        waitFor(() -> started[0]);
        assertTrue(tv.playing());
        SeekBar bar = activity.findViewById(R.id.video_seekbar_cast);
        // The SeekBar's max must equal the TV's duration in milliseconds, and its progress must
        // have moved past 0, which shows the duration polling copies TV state into the bar.
        waitFor(() -> bar.getMax() == tv.durationMs() && bar.getProgress() > 0);

        activity.findViewById(R.id.iv_play_cast_video).performClick();
        waitFor(() -> !tv.playing());
        // the TV reports whole seconds
        waitFor(() -> bar.getProgress() == tv.positionMs() / 1000 * 1000);
        // The paused, displayed position is the base for the seek, so the forward jump is checked
        // from a known value.
        long shown = bar.getProgress();
        activity.findViewById(R.id.iv_forward_cast).performClick();
        // Forward moves exactly 10,000 ms from the shown position, e.g. 12,000 to 22,000.
        waitFor(() -> tv.positionMs() == shown + 10000);

        // Up then down must return to the starting volume, so each button changes the level by the
        // same step.
        int volume = tv.volume();
        activity.findViewById(R.id.iv_cast_volume_up).performClick();
        waitFor(() -> tv.volume() > volume);
        activity.findViewById(R.id.iv_cast_volume_down).performClick();
        waitFor(() -> tv.volume() == volume);

        int calls = tv.calls().size();
        activity.findViewById(R.id.back_iv).performClick();
        // The back arrow, like onBackPressed in the photo test, must send Stop to the TV.
        waitFor(() -> tv.calls().lastIndexOf("Stop") >= calls);
    }

    @Test
    public void audioPlaysAndStartsTheDurationPolling() throws Exception {
        write("song.mp3");
        AudioModel song = new AudioModel("song.mp3", new File(app.getCacheDir(), "song.mp3").getPath(), null);
        boolean[] started = listen("START_DURATION_AUDIO");
        Activity activity = open(AudioCastActivity.class, song);
        waitFor(() -> started[0]);
        // The audio screen sends the file under its own name: the URL ends with it and the TV's
        // title is it.
        assertTrue(tv.url().endsWith("/song.mp3"));
        assertEquals("song.mp3", tv.title());
        SeekBar bar = activity.findViewById(R.id.video_seekbar_cast);
        waitFor(() -> bar.getMax() == tv.durationMs() && bar.getProgress() > 0);
    }

    /**
     * The fixed seed makes the content the same on every run; the bytes are random so a truncated
     * or altered transfer cannot match by chance.
     */
    private byte[] write(String name) throws Exception {
        byte[] bytes = new byte[50000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(app.getCacheDir(), name).toPath(), bytes);
        return bytes;
    }

    /**
     * Wraps the single item in an ArrayList so it travels as a Serializable extra, which is what
     * the cast screens read; setup() runs create, start and resume.
     */
    private Activity open(Class<? extends Activity> screen, Serializable item) {
        ArrayList<Serializable> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(app, screen).putExtra("modelArrayList", items).putExtra("position", 0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The one-element array lets the test's lambdas read a flag the receiver sets; it becomes true
     * on the first matching broadcast and stays true.
     */
    private boolean[] listen(String action) {
        boolean[] received = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * Reads 8 KB chunks until the end of the stream and returns every byte read; the stream is
     * closed by try-with-resources even if an assertion later fails.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
