/*
 * Launches the app under Robolectric from its launcher intent and follows the activities it starts
 * until MainActivity is reached. It then builds that screen as visible, prints the texts a user
 * would see and renders the screen to a PNG file. The media entries and the SSDP address are taken
 * from system properties, and these are set up before the first activity is created. Run order
 * matters: the content provider and the properties must be in place before launch, and the screen
 * must be laid out before it is drawn.
 */
package com.dravelin.screenmirroring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mediastandin.MediaStoreStandIn;

/**
 * The app's start (README): runs it under Robolectric from its launcher intent, waits as a user would until
 * MainActivity is on screen, prints that screen's visible texts and saves it as target/start-screen.png.
 * -Dmedia=/a.jpg,/b.mp4@93000 fills the media store stand-in (a video's or song's length after @, in ms);
 * TV discovery looks at 127.0.0.1 (the TV stand-in) unless -Dconnectsdk.ssdp.address says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sets only a default, so an address given on the command line is kept.
        if (System.getProperty("connectsdk.ssdp.address") == null) {
            System.setProperty("connectsdk.ssdp.address", "127.0.0.1");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreStandIn under the "media" authority before any activity runs, so the
        // launched screens query it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // With no media property the split gives one empty item, which isEmpty skips.
        for (String item : System.getProperty("media", "").split(",")) {
            if (!item.isEmpty()) {
                // "/b.mp4@93000" splits into the path and a 93000 ms length, while a bare path
                // gets length 0.
                String[] parts = item.split("@");
                MediaStoreStandIn.addFile(app, parts[0], parts.length > 1 ? Long.parseLong(parts[1]) : 0);
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest, so the run starts where a user's tap on
        // the app icon would.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        Intent next = null;
        // Advances the paused main looper in 100 ms steps, up to 60000 ms of looper time, until
        // the latest started intent targets MainActivity.
        for (int waited = 0; waited < 60000 && (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())); waited += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent started = shadowOf(app).getNextStartedActivity();
            // Keeps the last started intent when a step starts nothing, so a start is not lost to
            // later empty polls.
            next = started != null ? started : next;
        }
        // Fails only when nothing was started at all. A timeout after some other activity still
        // goes on to build MainActivity with that intent.
        if (next == null) {
            throw new AssertionError("the app never left " + launcher.getSimpleName());
        }
        // visible() attaches the window, so the decor view is measured and laid out before its
        // size is used below.
        Activity screen = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // Two more seconds of looper time let posted work finish before the texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The size comes from the laid-out decor view. The qualifiers give 360 x 640 dp at xhdpi,
        // which is 2x, or 720 x 1280 pixels. NATIVE graphics mode is what lets draw() produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for FileOutputStream to open the file.
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside hidden containers
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses match too, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
