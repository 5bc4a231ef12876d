/*
 * Home screen that sends seven buttons to one click handler, which opens each button's screen or
 * starts the in-app review. On creation it hides the ad area for premium users or fills it with a
 * native ad, then asks for media read permission. The banner is requested again on every resume,
 * so it follows the user back from other screens.
 */
package com.dravelin.screenmirroring;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;
import com.dravelin.screenmirroring.ads.InAppReview.InAppReview;
import com.dravelin.screenmirroring.ads.InterstititalNativeAds.AdUtilsInterstitial;
import com.dravelin.screenmirroring.gallery.Activity.AudioAlbumActivity;
import com.dravelin.screenmirroring.gallery.Activity.ImageAlbumActivity;
import com.dravelin.screenmirroring.gallery.Activity.VideoAlbumAcitivity;

/**
 * Home screen: one button per screen, a rate button, the native ad and the banner, and the
 * media-read permission.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each id must exist in activity_main, because the listener is set on the found view with
        // no null check. Each id also needs a matching case in onClick.
        int[] ids = {R.id.mirror, R.id.tv_devices, R.id.image, R.id.tv_name_video, R.id.tv_audio_title, R.id.nav_prem, R.id.nav_rate};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        setBannerAdsLayout();
        askMediaPermission();
    }

    private void setBannerAdsLayout() {
        LinearLayout ll = findViewById(R.id.linearLayout_ads);
        // The premium choice is made only here in onCreate, so a change in premium state shows
        // only after the activity is recreated.
        if (AdsManager.getInstance().isPremium(this)) {
            ll.setVisibility(View.GONE);
        } else {
            AdUtilsInterstitial.getInstance().showNativeAds(this, findViewById(R.id.fl_adplaceholder));
        }
    }

    private void askMediaPermission() {
        // From Android 13 (TIRAMISU), reading shared media needs the three per-type media
        // permissions. Older versions use the single external-storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // At the first permission not yet granted, the whole set is requested together with
        // request code 1 and the loop stops. When all are granted, nothing is asked.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case opens its screen on top of this one. nav_rate instead starts the review flow
        // through InAppReview.
        switch (view.getId()) {
            case R.id.mirror:
                startActivity(new Intent(this, ScreenMirroringActivity.class));
                break;
            case R.id.tv_devices:
                startActivity(new Intent(this, ConnectActivity.class));
                break;
            case R.id.image:
                startActivity(new Intent(this, ImageAlbumActivity.class));
                break;
            case R.id.tv_name_video:
                startActivity(new Intent(this, VideoAlbumAcitivity.class));
                break;
            case R.id.tv_audio_title:
                startActivity(new Intent(this, AudioAlbumActivity.class));
                break;
            case R.id.nav_prem:
                startActivity(new Intent(this, ShopActivity.class));
                break;
            case R.id.nav_rate:
                InAppReview.getInstance().init(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume rather than once in onCreate, so the banner is requested again
        // whenever the user returns here.
        AdsUtilBanner.ShowBannerAd(this);
    }
}
