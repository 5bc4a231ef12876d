/*
 * Shows one image large above a horizontal strip of the album's thumbnails, and casts the shown
 * image each time it changes. The list and start position come from the intent extras.
 * updateImage, reached from the previous/next buttons and from strip taps, checks the range, sets
 * the arrow states, loads the picture with Glide, scrolls the strip and broadcasts a
 * "STREAM_NEW_CONTENT" intent with the file's name and path. Alongside, a native ad fills a
 * placeholder unless the user is premium, moving through comma-separated ad ids on failure and
 * reloading on each "ADS_READY" broadcast. Going back closes media on a connected TV that can
 * display images.
 */
package com.dravelin.screenmirroring.gallery.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.connectsdk.service.capability.MediaPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.SplashscreenActivity;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.Utils.ConnectManager;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.NetworkUtils;
import com.dravelin.screenmirroring.gallery.Adapter.ImageCastAdapter;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.ImageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageCastActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapterItemClick {

    /**
     * Static, so the value is shared by all instances and outlives the activity. onCreate resets
     * it from the intent, and the adapter receives it in its constructor.
     */
    public static int currentImagePos;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rc_list_image;
    ImageCastAdapter imageCastAdapter;
    ImageView back_iv, iv_photo_thumb, iv_previous_image, iv_next_image;
    LinearLayout ll_previous_image, ll_next_image;
    private ArrayList<ImageModel> list_images;


    public NativeAdView nativeAdView;
    private NativeAd nativeAd;
    /**
     * Index into the comma-separated native ad ids. It is incremented after each failed load and
     * wrapped to 0 by getGoogleNativelId.
     */
    public int nativeIdIndex = 0;
    /**
     * Holds the id used by the most recent refreshAd call.
     */
    static String nativeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cast);

        init();
        onClickListener();
        refreshAd();
        // Reads the list that the sender put under "modelArrayList"; the unchecked cast relies on
        // that sender storing an ArrayList of ImageModel.
        list_images = (ArrayList<ImageModel>) getIntent().getExtras().getSerializable("modelArrayList");
        currentImagePos = getIntent().getIntExtra("position", 0);

        imageCastAdapter = new ImageCastAdapter(this, list_images, currentImagePos, this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rc_list_image.setLayoutManager(linearLayoutManager);
        rc_list_image.setAdapter(imageCastAdapter);

        // The starting image is displayed and cast as soon as the screen opens.
        updateImage(currentImagePos);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(adsBroadcast, new IntentFilter("ADS_READY"));
        FirebaseAnalytics.getInstance(this).logEvent("Screen_ImageCastActivity", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // getTV is null when no device is connected. The media session is closed only if the
        // device advertises image display, and passing a null listener means the result of
        // closeMedia is ignored.
        if (ConnectManager.getInstance().getTV() != null && ConnectManager.getInstance().getTV().hasCapabilities(MediaPlayer.Display_Image)) {
            ConnectManager.getInstance().getTV().getCapability(MediaPlayer.class).closeMedia(ConnectManager.getInstance().getLaunchSession(), null);
        }
    }

    private void onClickListener() {

        ll_next_image.setOnClickListener(this);
        ll_previous_image.setOnClickListener(this);
        back_iv.setOnClickListener(this);
    }


    public void init() {
        back_iv = findViewById(R.id.back_iv);
        iv_photo_thumb = findViewById(R.id.iv_photo_thumb);
        ll_previous_image = findViewById(R.id.ll_previous_image);
        ll_next_image = findViewById(R.id.ll_next_image);
        rc_list_image = findViewById(R.id.rc_list_image);
        iv_previous_image = findViewById(R.id.iv_previous_image);
        iv_next_image = findViewById(R.id.iv_next_image);
    }

    /**
     * Casting is handed off through a broadcast rather than a direct device call.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages receive it too.
     */
    public void castImage(ImageModel selectedFile) {
        Intent intent = new Intent("STREAM_NEW_CONTENT");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("fileType", "image");
        intent.putExtra("fileName", selectedFile.getImageName());
        intent.putExtra("fileURL", selectedFile.getImageURL());
        sendBroadcast(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.ll_previous_image:
                // The pre-decrement changes currentImagePos before updateImage sees it. At
                // position 0 it becomes -1, and updateImage resets it to 0 without reloading or
                // recasting.
                updateImage(--currentImagePos);
                break;
            case R.id.ll_next_image:
                updateImage(++currentImagePos);
                break;
            default:
                break;
        }
        // Runs after every click, including back, so the strip redraws with the new
        // currentImagePos.
        imageCastAdapter.notifyDataSetChanged();
    }


    @Override
    public void OnImageItemClick(int currentImagePos) {
        // The parameter has the same name as the static field, so the field is written through the
        // class name.
        ImageCastActivity.currentImagePos = currentImagePos;
        if (imageCastAdapter != null) {
            imageCastAdapter.notifyDataSetChanged();
        }
        updateImage(ImageCastActivity.currentImagePos);
    }

    /**
     * Out-of-range positions only pull currentImagePos back inside the list and return, so the
     * previous/next buttons can be pressed at either end without effect. A valid position
     * refreshes the whole screen and casts that image.
     */
    private void updateImage(int pos) {
        // out of range: clamp the position and leave the current image as it is
        if (pos < 0) {
            currentImagePos = 0;
            return;
        }
        // With 5 images, pos 5 sets currentImagePos to 4 and returns; image 4 stays on screen.
        if (pos > list_images.size() - 1) {
            currentImagePos = list_images.size() - 1;
            return;
        }
        // The selected state marks whether a neighbour exists on that side: at pos 0 the previous
        // arrow is unselected, and at the last index the next arrow is unselected.
        if (pos > 0) {
            iv_previous_image.setSelected(true);
        } else {
            iv_previous_image.setSelected(false);
        }
        if (pos < list_images.size() - 1) {
            iv_next_image.setSelected(true);
        } else {
            iv_next_image.setSelected(false);
        }
        Glide.with(ImageCastActivity.this).load(list_images.get(pos).getImageURL()).into(iv_photo_thumb);
        imageCastAdapter.notifyDataSetChanged();
        rc_list_image.smoothScrollToPosition(pos);
        // Each valid position change, including the first one in onCreate, sends a new cast
        // broadcast.
        castImage(list_images.get(pos));
    }

    BroadcastReceiver adsBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAd();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate and releases the ad currently on display.
        unregisterReceiver(adsBroadcast);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Splits Constant_Ads.nativeAdId on commas. An index past the end wraps to 0 and resets
     * nativeIdIndex. For "id1,id2,id3", index 3 returns "id1".
     */
    private String getGoogleNativelId(int index) {
        List<String> list = new ArrayList<String>(Arrays.asList(Constant_Ads.nativeAdId.split(",")));
        Log.e("TAG", "this is getGoogleNativeAdLId: list size  - " + list.size() + " - index - " + index);
        if (index >= list.size()) {
            index = 0;
            nativeIdIndex = 0;
            Log.e("TAG", "this is getGoogleNativeAdLId: list index change -  " + list.size() + " - index - " + index);
        }
        return list.get(index);
    }

    /**
     * Premium users return before any loader is built, so the placeholder stays as the layout left
     * it.
     */
    public void refreshAd() {
        if (AdsManager.getInstance().isPremium(this)) {
            return;
        }

        nativeID = getGoogleNativelId(nativeIdIndex);
        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        AdLoader.Builder builder = new AdLoader.Builder(this, nativeID);
        // The lambda parameter shadows the field, so this.nativeAd refers to the previous ad,
        // which is destroyed before it is replaced.
        builder.forNativeAd(
                nativeAd -> {
                    // The replaced ad is destroyed.
                    if (this.nativeAd != null) {
                        this.nativeAd.destroy();
                    }
                    this.nativeAd = nativeAd;
                    // Inflated with no parent, then swapped into the placeholder after the
                    // previous ad view has been removed.
                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, nativeAdView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(nativeAdView);
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // retry with the next native ad id while attempts remain
                if (Constant_Ads.isNativeFailAttemptCount < Constant_Ads.failAttempt) {
                    if (NetworkUtils.isNetworkConnected(ImageCastActivity.this)) {
                        nativeIdIndex++;
                        try {
                            // The retry builds a fresh loader through the same method, and any
                            // exception it throws is only logged.
                            refreshAd();
                        } catch (Exception e) {
                            Log.d("TAG", "this is native ads Exception onAdFailedToLoad: " + e);
                        }
                    }
                    Constant_Ads.isNativeFailAttemptCount = Constant_Ads.isNativeFailAttemptCount + 1;
                }


                // The failure event is logged on every failure, including those that start a
                // retry.
                Bundle bundle = new Bundle();
                bundle.putString("ads_google_native_fail", "True");
                SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_native_fail", bundle);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("TAG", "this is native ads onAdLoadedonAdLoaded");
                Bundle bundle = new Bundle();
                bundle.putString("ads_google_native_sucess", "True");
                SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_native_sucess", bundle);

            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Each asset view must be registered on the NativeAdView before setNativeAd is called, so the
     * SDK knows which views show which assets.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing body or call to action is made INVISIBLE and keeps its space, while a missing
        // icon is made GONE and gives its space up.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // Called after all assets are bound.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // The lifecycle callback only calls super, so video end has no effect beyond the SDK's
        // default.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }


}
