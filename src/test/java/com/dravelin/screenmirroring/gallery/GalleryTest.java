package com.dravelin.screenmirroring.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.ads.RemoteConfig.RemoteConfig;
import com.dravelin.screenmirroring.gallery.Activity.AudioActivity;
import com.dravelin.screenmirroring.gallery.Activity.AudioAlbumActivity;
import com.dravelin.screenmirroring.gallery.Activity.AudioCastActivity;
import com.dravelin.screenmirroring.gallery.Activity.ImageActivity;
import com.dravelin.screenmirroring.gallery.Activity.ImageAlbumActivity;
import com.dravelin.screenmirroring.gallery.Activity.ImageCastActivity;
import com.dravelin.screenmirroring.gallery.Activity.VideoActivity;
import com.dravelin.screenmirroring.gallery.Activity.VideoAlbumAcitivity;
import com.dravelin.screenmirroring.gallery.Activity.VideoCastActivity;
import com.dravelin.screenmirroring.gallery.Model.ImageAlbumModel;
import com.dravelin.screenmirroring.gallery.Model.ImageModel;
import com.dravelin.screenmirroring.gallery.Model.VideoAlbumModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mediastandin.MediaStoreStandIn;

/** Gallery browsing: media store -> albums -> album -> cast screen on the tapped item (no TV connected). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fillMediaStore() {
        // what the launch (SplashscreenActivity) sets up before any gallery screen opens
        SplashscreenActivity.mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        RemoteConfig.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        RemoteConfig.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        RemoteConfig.getInstance().remoteConfigData();
        RecordingMediaStore.cursors.clear();
        Robolectric.setupContentProvider(RecordingMediaStore.class, "media");
        for (String path : new String[]{"/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.png",
                "/sdcard/Pictures/Shots/s.jpg", "/sdcard/Music/one.mp3", "/sdcard/Music/two.mp3"}) {
            MediaStoreStandIn.addFile(app, path, 0);
        }
        MediaStoreStandIn.addFile(app, "/sdcard/Movies/short.mp4", 65000);
        MediaStoreStandIn.addFile(app, "/sdcard/Movies/long.mp4", 3725000);
    }

    @Test
    public void photoAlbumsLeadToTheCastScreenOnTheTappedPhoto() {
        Activity albums = Robolectric.buildActivity(ImageAlbumActivity.class).setup().get();
        assertEquals("Camera", text(row(albums, 0), R.id.album_name));
        assertEquals("2 Photos", text(row(albums, 0), R.id.album_file_count));
        assertEquals("1 Photos", text(row(albums, 1), R.id.album_file_count));

        row(albums, 0).performClick();
        Activity album = open(albums, ImageActivity.class);
        assertEquals("Camera", ((TextView) album.findViewById(R.id.dir_name)).getText().toString());
        assertEquals(2, list(album).getAdapter().getItemCount());

        row(album, 1).performClick();
        Activity cast = open(album, ImageCastActivity.class);
        assertEquals(1, ImageCastActivity.currentImagePos);
        assertEquals("/sdcard/DCIM/Camera/b.png", lastCast("image").getStringExtra("fileURL"));
        RecyclerView strip = cast.findViewById(R.id.rc_list_image);
        assertEquals(View.GONE, item(strip, 0).findViewById(R.id.item_selected).getVisibility());
        assertEquals(View.VISIBLE, item(strip, 1).findViewById(R.id.item_selected).getVisibility());
    }

    @Test
    public void videoAlbumsShowDurationsAndOpenTheTappedVideo() {
        Activity albums = Robolectric.buildActivity(VideoAlbumAcitivity.class).setup().get();
        assertEquals("Movies", text(row(albums, 0), R.id.album_name));
        assertEquals("2 Videos", text(row(albums, 0), R.id.album_file_count));

        row(albums, 0).performClick();
        Activity album = open(albums, VideoActivity.class);
        assertEquals("01:05", text(row(album, 0), R.id.tv_duration));
        assertEquals("1:02:05", text(row(album, 1), R.id.tv_duration));

        row(album, 1).performClick();
        Activity cast = open(album, VideoCastActivity.class);
        assertEquals("long.mp4", ((TextView) cast.findViewById(R.id.video_name)).getText().toString());
        assertEquals("/sdcard/Movies/long.mp4", lastCast("video").getStringExtra("fileURL"));
        cast.findViewById(R.id.back_iv).performClick();
        assertTrue(cast.isFinishing());
    }

    @Test
    public void audioAlbumsListFilesAndOpenTheTappedOne() {
        Activity albums = Robolectric.buildActivity(AudioAlbumActivity.class).setup().get();
        assertEquals("Music", text(row(albums, 0), R.id.album_name));
        assertEquals("2 Audios", text(row(albums, 0), R.id.album_file_count));

        row(albums, 0).performClick();
        Activity album = open(albums, AudioActivity.class);
        assertEquals("two.mp3", text(row(album, 1), R.id.tv_audio_title));

        row(album, 1).performClick();
        Activity cast = open(album, AudioCastActivity.class);
        assertEquals("two.mp3", ((TextView) cast.findViewById(R.id.audio_name)).getText().toString());
        assertEquals("/sdcard/Music/two.mp3", lastCast("audio").getStringExtra("fileURL"));
    }

    @Test
    public void audioScreensCloseTheirCursors() {
        Activity albums = Robolectric.buildActivity(AudioAlbumActivity.class).setup().get();
        row(albums, 0).performClick();
        open(albums, AudioActivity.class);
        assertFalse(RecordingMediaStore.cursors.isEmpty());
        for (Cursor cursor : RecordingMediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aVideoTheScannerGaveNoDurationIsListedAtZero() {
        VideoAlbumModel movies = VideoAlbumAcitivity.getVideoDirectories(app).get(0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/Movies/unindexed.mp4");
        values.put("bucket_id", movies.getBucketID());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);

        Activity album = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra("bucketID", movies.getBucketID())).setup().get();
        assertEquals(3, list(album).getAdapter().getItemCount());
        assertEquals("00:00", text(row(album, 2), R.id.tv_duration));
    }

    @Test
    public void gifsAreLeftOutOfAlbumsAndGrids() {
        MediaStoreStandIn.addFile(app, "/sdcard/DCIM/Camera/c.gif", 0);
        MediaStoreStandIn.addFile(app, "/sdcard/Gifs/g.gif", 0);
        ArrayList<ImageAlbumModel> albums = ImageAlbumActivity.getImageDirectories(app);
        // the folder holding only a GIF gets no album
        assertEquals(2, albums.size());
        assertEquals("Shots", albums.get(1).getAlbum_name());
        ArrayList<ImageModel> camera = ImageActivity.getImages(app, albums.get(0).getBucketID());
        assertEquals(2, camera.size());
        assertEquals("b.png", camera.get(1).getImageName());
    }

    @Test
    public void oneAlbumPerFolderCountingOnlyItsOwnKindOfMedia() {
        // a video in a photo folder counts as a video album there, not as a photo
        MediaStoreStandIn.addFile(app, "/sdcard/DCIM/Camera/clip.mp4", 1000);
        ArrayList<ImageAlbumModel> photos = ImageAlbumActivity.getImageDirectories(app);
        assertEquals(2, photos.size());
        assertEquals("Camera", photos.get(0).getAlbum_name());
        assertEquals("2", photos.get(0).getImageCount());
        assertEquals("Shots", photos.get(1).getAlbum_name());
        assertEquals("1", photos.get(1).getImageCount());
        VideoAlbumModel videos = VideoAlbumAcitivity.getVideoDirectories(app).get(1);
        assertEquals("Camera", videos.getAlbum_name());
        assertEquals("1", videos.getVideoCount());
    }

    @Test
    public void anAlbumHoldsOnlyItsOwnBucket() {
        String shots = ImageAlbumActivity.getImageDirectories(app).get(1).getBucketID();
        ArrayList<ImageModel> images = ImageActivity.getImages(app, shots);
        assertEquals(1, images.size());
        assertEquals("/sdcard/Pictures/Shots/s.jpg", images.get(0).getImageURL());
    }

    @Test
    public void previousAndNextStopAtBothEnds() {
        Activity album = Robolectric.buildActivity(ImageActivity.class, new Intent(app, ImageActivity.class)
                .putExtra("bucketID", ImageAlbumActivity.getImageDirectories(app).get(0).getBucketID())).setup().get();
        row(album, 0).performClick();
        Activity cast = open(album, ImageCastActivity.class);
        int casts = casts("image").size();

        cast.findViewById(R.id.ll_previous_image).performClick();
        assertEquals(0, ImageCastActivity.currentImagePos);
        assertFalse(cast.findViewById(R.id.iv_previous_image).isSelected());
        assertTrue(cast.findViewById(R.id.iv_next_image).isSelected());
        assertEquals(casts, casts("image").size());

        cast.findViewById(R.id.ll_next_image).performClick();
        cast.findViewById(R.id.ll_next_image).performClick();
        assertEquals(1, ImageCastActivity.currentImagePos);
        assertTrue(cast.findViewById(R.id.iv_previous_image).isSelected());
        assertFalse(cast.findViewById(R.id.iv_next_image).isSelected());
        assertEquals(casts + 1, casts("image").size());
        assertEquals("/sdcard/DCIM/Camera/b.png", lastCast("image").getStringExtra("fileURL"));
    }

    /** The media store stand-in, keeping each cursor it hands out so a test can see that the app closed it. */
    public static class RecordingMediaStore extends MediaStoreStandIn {
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    private Activity open(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.album_list_image);
    }

    private static View row(Activity activity, int position) {
        return item(list(activity), position);
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<Intent> casts(String fileType) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("STREAM_NEW_CONTENT".equals(intent.getAction()) && fileType.equals(intent.getStringExtra("fileType"))) {
                found.add(intent);
            }
        }
        return found;
    }

    private Intent lastCast(String fileType) {
        List<Intent> found = casts(fileType);
        return found.get(found.size() - 1);
    }
}
