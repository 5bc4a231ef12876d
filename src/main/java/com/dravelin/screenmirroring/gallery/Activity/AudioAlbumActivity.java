/*
 * Builds a two-column grid with one entry for each folder that holds audio. getAudioDirectories
 * reads the path and bucket id of every audio row. For the first file it meets in each parent
 * folder, it records the bucket id, folder path, that file's path, folder name and a count. The
 * count comes from a separate query by bucket id in getCount. The banner ad follows the same
 * resume and pause handling as the other gallery screens.
 */
package com.dravelin.screenmirroring.gallery.Activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.gallery.Adapter.AudioAlbumAdapter;
import com.dravelin.screenmirroring.gallery.Model.AudioAlbumModel;

import java.io.File;
import java.util.ArrayList;

public class AudioAlbumActivity extends AppCompatActivity implements View.OnClickListener{

    RecyclerView album_list_image;
    ImageView back_iv;
    ArrayList<AudioAlbumModel> albumList;
    AudioAlbumAdapter audioAlbumAdapter;
    GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_album);
        init();
        onClickListner();

        albumList = getAudioDirectories(this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        audioAlbumAdapter = new AudioAlbumAdapter(this, albumList);
        album_list_image.setLayoutManager(gridLayoutManager);
        album_list_image.setAdapter(audioAlbumAdapter);
        FirebaseAnalytics.getInstance(this).logEvent("Screen_AudioAlbumActivity", null);

    }

    private void onClickListner() {
        back_iv.setOnClickListener(this);
    }

    public void init(){
        album_list_image = findViewById(R.id.album_list_image);
        back_iv = findViewById(R.id.back_iv);
    }

    /**
     * Folders are deduplicated by parent path, not by bucket id. They appear in the order their
     * first file comes back from the unsorted query. For example, rows /Music/a.mp3, /Music/b.mp3
     * and /Podcasts/c.mp3 give two entries: "Music", whose sample path is a.mp3, and "Podcasts".
     */
    public static ArrayList<AudioAlbumModel> getAudioDirectories(Context context) {

        ArrayList<AudioAlbumModel> audioDirectoryList = new ArrayList<>();
        ArrayList<String> directorylist = new ArrayList<>();

        Uri uri;
        Cursor cursor;
        int column_index_data, columnindex_dir;
        String absolutePathOfAudio = null;
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The bucket id is fetched with the path so that each album can later be opened and
        // counted by bucket rather than by path.
        String[] projection = { MediaStore.MediaColumns.DATA,  MediaStore.MediaColumns.BUCKET_ID};
        String selection = MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/%' ";
        String[] selectionArgs = null;

        cursor = context.getContentResolver().query(uri, projection, selection
                , selectionArgs, null);



        if (cursor != null && cursor.moveToFirst()) {
            do {

                column_index_data = cursor.getColumnIndexOrThrow(projection[0]);
                columnindex_dir = cursor.getColumnIndexOrThrow(projection[1]);
                absolutePathOfAudio = cursor.getString(column_index_data);
                String bucketID = cursor.getString(columnindex_dir);

                String parent_path = new File(absolutePathOfAudio).getParent();
                String folder_name = new File(absolutePathOfAudio).getParentFile().getName();

                // one album entry per parent directory
                if (!directorylist.contains(parent_path)) {

                    // This extra query runs once per new folder, not once per row. It is converted
                    // to text because the model stores the count as a String.
                    String totalAudioCount = String.valueOf(getCount(context, uri, bucketID));

                    audioDirectoryList.add(new AudioAlbumModel(bucketID,parent_path, absolutePathOfAudio, folder_name, totalAudioCount));

                    directorylist.add(parent_path);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return audioDirectoryList;
    }

    /**
     * Counts every row of the given audio URI whose bucket_id matches. Unlike the album listing,
     * it has no MIME filter. The Images constant names the same bucket_id column. It returns 0
     * when the cursor is null or empty, and try-with-resources closes the cursor on either return.
     */
    private static int getCount(Context context, Uri uri, String bucketId) {
        try (Cursor cursor = context.getContentResolver().query(uri, null,
                MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[] { bucketId }, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_iv) {
            onBackPressed();
        }
    }

    /**
     * Only delegates to the default back handling, which finishes this screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsUtilBanner.ShowBannerAd(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AdsUtilBanner.mAdView != null) {
            AdsUtilBanner.mAdView.pause();

        }
    }
}
