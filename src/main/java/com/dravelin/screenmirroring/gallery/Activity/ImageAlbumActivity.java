/*
 * Lists image folders as albums in a two-column grid. getImageDirectories scans every non-GIF
 * image in external storage, keeps the first image it meets in each parent directory as that
 * album's cover, and asks getCount how many images share that image's bucket id. The resulting
 * ImageAlbumModel list goes straight into ImageAlbumAdapter. The back button and the banner
 * container behave as on the single-album image screen, with the shared banner shown on resume and
 * paused on pause.
 */
package com.dravelin.screenmirroring.gallery.Activity;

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
import com.dravelin.screenmirroring.gallery.Adapter.ImageAlbumAdapter;
import com.dravelin.screenmirroring.gallery.Model.ImageAlbumModel;

import java.io.File;
import java.util.ArrayList;

public class ImageAlbumActivity extends AppCompatActivity implements View.OnClickListener {

    GridLayoutManager gridLayoutManager;
    RecyclerView album_list_image;
    ImageAlbumAdapter imageAlbumAdapter;
    ArrayList<ImageAlbumModel> albumList;
    ImageView back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_album);

        // init assigns back_iv and album_list_image, so it has to run before the listener is set
        // and the adapter is attached.
        init();
        onClickListner();
        albumList = getImageDirectories(this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        imageAlbumAdapter = new ImageAlbumAdapter(this, albumList);
        album_list_image.setLayoutManager(gridLayoutManager);
        album_list_image.setAdapter(imageAlbumAdapter);
        FirebaseAnalytics.getInstance(this).logEvent("Screen_ImageAlbumActivity", null);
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
        LinearLayout ll = findViewById(R.id.linearLayout_ads);
        if (AdsManager.getInstance().isPremium(this)) {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one ImageAlbumModel per distinct parent directory, in the provider's default row
     * order because no sort order is passed. Returns an empty list when the cursor is null or has
     * no rows.
     */
    public static ArrayList<ImageAlbumModel> getImageDirectories(Context context) {

        ArrayList<ImageAlbumModel> list = new ArrayList<>();
        ArrayList<String> folderList = new ArrayList<>();
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID};
        String selection = MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%' " +
                " AND " + MediaStore.Images.Media.MIME_TYPE + " != 'image/gif' " +
                " AND " + MediaStore.Images.Media.MIME_TYPE + " != 'image/giff' ";
        Cursor cursor = context.getContentResolver().query(allImagesuri, projection, selection, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ImageAlbumModel album;
                do {
                    // Both columns are read by name from the projection, so the order of its
                    // entries decides which value is the path and which is the bucket id.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    // For "/sdcard/DCIM/Camera/a.jpg", folder becomes "/sdcard/DCIM/Camera" and
                    // folderName becomes "Camera".
                    String folder = new File(path).getParent();
                    String folderName = new File(path).getParentFile().getName();

                    // one entry per folder, counted by its bucket id
                    if (!folderList.contains(folder)) {
                        // Counted with a separate query on bucket_id, leaving out GIFs as the
                        // album's grid does.
                        String imageCount = String.valueOf(getCount(context, allImagesuri, id));
                        // The first row seen for a folder supplies the cover path and the bucket
                        // id. Later rows from the same folder fail the contains check and are
                        // skipped, so getCount runs once per album.
                        album = new ImageAlbumModel(id, folder, path, folderName, imageCount);
                        list.add(album);
                        folderList.add(folder);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so it is released even if a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Returns the number of non-GIF rows whose bucket_id equals id, or 0 when there is no cursor or no
     * rows. The null projection fetches all columns, but only the row count is used.
     * try-with-resources closes the cursor on every return path.
     */
    private static int getCount(Context context, Uri allImagesUri, String id) {
        // Filters on the same bucket id the album grid uses, with the MIME values bound as
        // arguments rather than written into the selection text.
        try (Cursor cursor = context.getContentResolver().query(allImagesUri, null, "bucket_id=? AND mime_type != ? AND mime_type != ?", new String[]{id, "image/gif", "image/giff"}, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getCount is the row count of the filtered query; the moveToFirst check makes
                    // an empty result fall through to return 0.
                    return cursor.getCount();
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;

            // Any other view id does nothing.
            default:
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner view is shared through AdsUtilBanner, so showing it again on resume attaches
        // it to this screen.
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
