/*
 * Builds one album entry per folder that holds videos and shows the albums in a two-column grid.
 * getVideoDirectories walks every video row once, groups rows by the parent directory of the file
 * path, keeps the first video met in each folder as the cover and asks getCount for the size of
 * that folder's bucket. onCreate passes the finished list to VideoAlbumAdapter. Banner handling is
 * the same as in the per-album screen: hidden for premium users, resumed and paused with the
 * activity.
 */
package com.dravelin.screenmirroring.gallery.Activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.gallery.Adapter.VideoAlbumAdapter;
import com.dravelin.screenmirroring.gallery.Model.VideoAlbumModel;

import java.io.File;
import java.util.ArrayList;

public class VideoAlbumAcitivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView album_list_image;
    ArrayList<VideoAlbumModel> albumList;
    GridLayoutManager gridLayoutManager;
    VideoAlbumAdapter videoAlbumAdapter;
    ImageView back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album_acitivity);
        init();
        onClickListner();
        albumList = getVideoDirectories(VideoAlbumAcitivity.this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        videoAlbumAdapter = new VideoAlbumAdapter(VideoAlbumAcitivity.this, albumList);
        album_list_image.setLayoutManager(gridLayoutManager);
        album_list_image.setAdapter(videoAlbumAdapter);
        FirebaseAnalytics.getInstance(this).logEvent("Screen_VideoAlbumAcitivity", null);
    }

    /**
     * Example: rows /a/Cam/1.mp4, /a/Cam/2.mp4 and /a/Dl/3.mp4 give two albums in that order, Cam
     * with cover 1.mp4 and Dl with cover 3.mp4.
     */
    public static ArrayList<VideoAlbumModel> getVideoDirectories(Context context) {

        ArrayList<VideoAlbumModel> list = new ArrayList<>();
        // Parent paths already turned into albums; contains is a linear scan, so cost grows with
        // rows times folders.
        ArrayList<String> folderList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.MIME_TYPE + " LIKE 'video/%' ";
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID};
        Cursor cursor = contentResolver.query(uri, projection, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));

                String path = new File(videoPath).getParent();
                String folderName = new File(videoPath).getParentFile().getName();
                // Albums are keyed by directory path, not by bucket id; the id stored is the one
                // on the first row seen for that path.
                if (!folderList.contains(path)) {
                    // One extra query per new folder, run while the outer cursor is still open.
                    int count = getCount(context, uri, id);

                    // The count is stored as text, as VideoAlbumModel takes it.
                    list.add(new VideoAlbumModel(id, path, videoPath, folderName, String.valueOf(count)));
                    folderList.add(path);
                }
            }

            while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the number of rows in the given table whose bucket_id equals bucketId, or 0 when the
     * query gives null or no rows; the finally block closes the cursor on both paths.
     */
    private static int getCount(Context context, Uri uri, String bucketId) {
        ContentResolver cr = context.getContentResolver();

        // Unlike getVideoDirectories, this selection has no MIME filter, so every row of the video
        // table in that bucket is counted.
        Cursor cursor = cr.query(uri, null,
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId},
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // moveToFirst only guards the empty case; getCount itself does not depend on
                    // the cursor position.
                    return cursor.getCount();
                }
            }

        } finally {
            if (cursor != null) cursor.close();

        }

        return 0;

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_iv) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onClickListner() {
        back_iv.setOnClickListener(this);
    }

    public void init() {
        album_list_image = findViewById(R.id.album_list_image);
        back_iv = findViewById(R.id.back_iv);
        setBannerAdsLayout();
    }

    private void setBannerAdsLayout() {
        LinearLayout mLinearLayout = findViewById(R.id.linearLayout_ads);
        if (AdsManager.getInstance().isPremium(this)) {
            mLinearLayout.setVisibility(View.GONE);
        }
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
