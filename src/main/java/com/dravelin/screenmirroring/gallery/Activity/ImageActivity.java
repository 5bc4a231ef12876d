/*
 * Shows the images of one media-store bucket in a three-column grid and opens the casting screen
 * for a tapped image. onCreate reads the "bucketID" and "albumName" extras, fills list_images
 * through getImages, and hands that same list to ImageAdapter. When the adapter reports a tap
 * through OnImageItemClick, the whole list and the tapped position go on to ImageCastActivity. The
 * banner container is hidden for premium users, and the shared banner ad is shown on resume and
 * paused on pause.
 */
package com.dravelin.screenmirroring.gallery.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.gallery.Adapter.ImageAdapter;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.ImageModel;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapterItemClick {

    GridLayoutManager gridLayoutManager;
    RecyclerView rv_list_image;
    ImageView back_iv;
    ImageAdapter imageAdapter;
    ArrayList<ImageModel> list_images;
    TextView dir_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image);

        // init runs first because onClickListner and the lines below use the views it looks up; in
        // the other order back_iv would still be null.
        init();
        onClickListner();

        // The list built here is both what the grid shows and what a tap sends on, so an adapter
        // position indexes straight into it.
        list_images = getImages(this, getIntent().getStringExtra("bucketID"));
        dir_name.setText(getIntent().getStringExtra("albumName"));
        gridLayoutManager = new GridLayoutManager(this, 3);
        imageAdapter = new ImageAdapter(this, list_images, this);
        rv_list_image.setLayoutManager(gridLayoutManager);
        rv_list_image.setAdapter(imageAdapter);
        FirebaseAnalytics.getInstance(this).logEvent("Screen_ImageActivity", null);
    }

    private void onClickListner() {
        back_iv.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void init() {
        rv_list_image = findViewById(R.id.album_list_image);
        back_iv = findViewById(R.id.back_iv);
        dir_name = findViewById(R.id.dir_name);

        setBannerAdsLayout();

    }

    private void setBannerAdsLayout() {
        LinearLayout ll = findViewById(R.id.linearLayout_ads);
        if (AdsManager.getInstance().isPremium(this)) {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Queries external MediaStore images whose MIME type starts with "image/" other than the gif
     * types, limited to one bucket, and builds one ImageModel per row from the file path. Returns
     * an empty list when the cursor is null or has no rows.
     */
    public static ArrayList<ImageModel> getImages(Context context, String bucketID) {
        // The id is passed as a bound argument, with no wildcard, rather than spliced into the
        // selection text.
        String[] selectArgs = new String[]{bucketID};
        ArrayList<ImageModel> list = new ArrayList<>();
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%' " +
                " AND " + MediaStore.Images.Media.MIME_TYPE + " != 'image/gif' " +
                " AND " + MediaStore.Images.Media.MIME_TYPE + " != 'image/giff' " +
                " AND " + MediaStore.Images.Media.BUCKET_ID + " like ? ";
        Cursor cursor = context.getContentResolver().query(allImagesuri, projection, selection, selectArgs, null);
        try {
            // moveToFirst is false on an empty result, which skips the do-while; that loop would
            // otherwise read a row before checking that one exists.
            if (cursor != null && cursor.moveToFirst()) {
                ImageModel imageModel;
                do {
                    // DATA holds the file path, and File.getName keeps the part after the last
                    // separator, so "/sdcard/DCIM/a.jpg" gives the name "a.jpg".
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    String fileName = new File(path).getName();
                    imageModel = new ImageModel();
                    imageModel.setImageURL(path);
                    imageModel.setImageName(fileName);

                    list.add(imageModel);
                } while (cursor.moveToNext());


            }
        } finally {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws partway
            // through the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * The position comes from the adapter, and the full list travels in the bundle so the next
     * screen can step through its neighbours.
     */
    @Override
    public void OnImageItemClick(int position) {

        Bundle bundle = new Bundle();
        Intent intent = new Intent(ImageActivity.this, ImageCastActivity.class);
        intent.putExtra("position", position);
        bundle.putSerializable("modelArrayList", list_images);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner view is held statically in AdsUtilBanner, so it is shown again on each
        // resume.
        AdsUtilBanner.ShowBannerAd(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mAdView is null until a banner has been created, hence the check before pausing.
        if (AdsUtilBanner.mAdView != null) {
            AdsUtilBanner.mAdView.pause();
        }
    }
}
