/*
 * Lists the audio files of one MediaStore bucket, named by the "bucketID" extra, under the
 * "albumName" extra as a title. getAudios runs one query and builds an AudioModel for each row
 * from the file path and its file name. The list is built once in onCreate and is shared by the
 * adapter and the click handler. A tap on a row starts AudioCastActivity with the whole list and
 * the tapped position. The banner ad is shown on each resume and paused on each pause through a
 * static view held by AdsUtilBanner.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.gallery.Adapter.AudioAdapter;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.AudioModel;

import java.io.File;
import java.util.ArrayList;

public class AudioActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapterItemClick {

    RecyclerView rv_list_image;
    ImageView back_iv;
    ArrayList<AudioModel> list_audios;
    AudioAdapter audioAdapter;
    TextView dir_name;
    LinearLayoutManager linearLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        init();
        onClickListner();

        // The list must exist before the adapter is created, because the adapter and
        // OnImageItemClick both use this same list reference.
        list_audios = getAudios(this,getIntent().getStringExtra("bucketID"));

        dir_name.setText(getIntent().getStringExtra("albumName"));

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        audioAdapter = new AudioAdapter(this, list_audios, this);
        rv_list_image.setLayoutManager(linearLayoutManager);
        rv_list_image.setAdapter(audioAdapter);
        FirebaseAnalytics.getInstance(this).logEvent("Screen_AudioActivity", null);
    }

    private void onClickListner() {
        back_iv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AudioCastActivity, not only the first
        // start.
        AdsUtilBanner.ShowBannerAd(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner view is static and shared, so it is null until some screen has created one.
        if (AdsUtilBanner.mAdView != null) {
            AdsUtilBanner.mAdView.pause();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void init(){
        rv_list_image = findViewById(R.id.album_list_image);
        back_iv = findViewById(R.id.back_iv);
        dir_name = findViewById(R.id.dir_name);
    }

    /**
     * Returns a new list and never null: an empty list when the cursor is null or has no rows.
     * Rows keep the provider's default order because no sort order is passed.
     */
    public static ArrayList<AudioModel> getAudios(Context context, String bucketId) {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        ArrayList<AudioModel> listOfAllAudios = new ArrayList<>();
        String absolutePathOfAudio = null;
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Compared with LIKE and no wildcard, so only this bucket matches: "12" does not match
        // bucket "3124".
        String pathOnSdTag = bucketId;
        // Only the file path column is read. The display name is taken from the path, so
        // "/storage/emulated/0/Music/song.mp3" becomes "song.mp3".
        String[] projection = {MediaStore.MediaColumns.DATA};

        // The MIME pattern accepts any audio subtype, such as audio/mpeg or audio/ogg. The bucket
        // id is bound as an argument rather than joined into the SQL text.
        String selection = MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/%' "
                + " AND " + MediaStore.Audio.Media.BUCKET_ID
                + " like ? ";
        String[] selectionArgs = {pathOnSdTag};

        cursor = context.getContentResolver().query(uri, projection, selection
                , selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            AudioModel audioModel;
            do {
                // The column index is the same for every row. It is looked up inside the loop only
                // because the cursor is first known to have rows here.
                column_index_data = cursor.getColumnIndexOrThrow(projection[0]);
                absolutePathOfAudio = cursor.getString(column_index_data);
                String fileName = new File(absolutePathOfAudio).getName();
                audioModel = new AudioModel();
                audioModel.setAudioURL(absolutePathOfAudio);
                audioModel.setAudioName(fileName);
                listOfAllAudios.add(audioModel);
            } while (cursor.moveToNext());
        }
        // The cursor is closed on both paths, including when the query returned no rows.
        if (cursor != null) {
            cursor.close();
        }
        return listOfAllAudios;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
       if (id == R.id.back_iv) {
            onBackPressed();
        }

    }

    @Override
    public void OnImageItemClick(int currentImagePos) {
        Bundle bundle = new Bundle();
        // AudioCastActivity reads this list back under "modelArrayList" and reads the tapped index
        // under "position", with 0 as its default.
        bundle.putSerializable("modelArrayList", list_audios);
        Intent intent = new Intent(this, AudioCastActivity.class);
        intent.putExtra("position", currentImagePos);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
