/*
 * Lists the videos of one MediaStore bucket in a three-column grid and hands a tapped video to
 * VideoCastActivity. onCreate finds the views, reads the "bucketID" and "albumName" extras, fills
 * list_videos through getVideos and gives that list to VideoAdapter with this activity as click
 * callback. OnImageItemClick sends the tapped position together with the same list, so positions
 * from the adapter index straight into what the cast screen receives. The banner container is
 * hidden for premium users, and the shared banner view is resumed and paused with this activity's
 * lifecycle.
 */
package com.dravelin.screenmirroring.gallery.Activity;

import android.content.ContentResolver;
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
import com.dravelin.screenmirroring.gallery.Adapter.VideoAdapter;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.VideoModel;

import java.io.File;
import java.util.ArrayList;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapterItemClick {
    RecyclerView rv_list_image;
    GridLayoutManager gridLayoutManager;
    VideoAdapter videoAdapter;
    /**
     * Shared by the adapter and the cast intent, so it must not be replaced or reordered after the
     * adapter is built, or click positions would point at other videos.
     */
    ArrayList<VideoModel> list_videos;
    ImageView back_iv;
    TextView dir_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Must run first: onClickListner and the title text below both use views that init looks
        // up.
        init();
        onClickListner();
        list_videos = getVideos(VideoActivity.this, getIntent().getStringExtra("bucketID"));
        dir_name.setText(getIntent().getStringExtra("albumName"));
        gridLayoutManager = new GridLayoutManager(this, 3);
        // Passing this activity as the ImageAdapterItemClick routes taps back to OnImageItemClick.
        videoAdapter = new VideoAdapter(VideoActivity.this, list_videos, VideoActivity.this);
        rv_list_image.setLayoutManager(gridLayoutManager);
        rv_list_image.setAdapter(videoAdapter);
        FirebaseAnalytics.getInstance(this).logEvent("Screen_VideoActivity", null);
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
        // mAdView is a static field of AdsUtilBanner, so it may still be null if no banner has
        // been created yet.
        if (AdsUtilBanner.mAdView != null) {
            AdsUtilBanner.mAdView.pause();
        }
    }

    /**
     * Runs one query and turns each row into a VideoModel holding path, file name and duration;
     * returns an empty list when the query gives null or no rows, and rows come in the provider's
     * default order since no sort is passed.
     */
    public static ArrayList<VideoModel> getVideos(Context context, String bucketId) {
        String selection = MediaStore.Video.Media.MIME_TYPE + " LIKE 'video/%' ";
        // The bucket id is bound as a LIKE argument, which matches the exact id as long as it
        // holds no % or _ characters.
        selection = selection + " AND " + MediaStore.Video.Media.BUCKET_ID + " like ? ";
        String[] selectionargs = new String[]{bucketId};
        ArrayList<VideoModel> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionargs, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                String url = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                // The name is the last path segment, e.g. "/storage/emulated/0/Movies/clip.mp4"
                // gives "clip.mp4".
                String name = new File(url).getName();
                VideoModel model = new VideoModel();
                model.setVideoURL(url);
                model.setVideoName(name);
                // DURATION is read as text. A file the scanner left without one gets 0.
                model.setDuration(duration == null ? 0 : Long.parseLong(duration));
                list.add(model);

            }
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_iv) {
            onBackPressed();
        }
    }

    @Override
    public void OnImageItemClick(int pos) {
        Bundle args = new Bundle();
        Intent intent = new Intent(this, VideoCastActivity.class);
        intent.putExtra("position", pos);
        // The whole list travels in the extras next to the index, so each VideoModel must be
        // Serializable for the intent to be delivered.
        args.putSerializable("modelArrayList", list_videos);
        intent.putExtras(args);
        startActivity(intent);


    }
}
