/*
 * Casts a list of videos, received through the launching intent, to a connected TV one at a time,
 * and controls playback there through the capabilities of the device held by ConnectManager.
 * updateImage is the one path for changing video: it clamps the shared static index, stops
 * position polling, shows the new thumbnail and name, then broadcasts a STREAM_NEW_CONTENT intent.
 * A START_DURATION_VIDEO broadcast fetches the duration and starts a 100 ms poll of the TV
 * position, which drives the seek bar, the time labels and the base for rewind and forward. The
 * seek bar, the buttons and the volume keys send commands back to the TV. Users who are not
 * premium also get a native ad, and a failed load retries with the next configured ad id.
 */
package com.dravelin.screenmirroring.gallery.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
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
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.VideoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoCastActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapterItemClick {

    TextView tv_max_time, tv_current_time, video_name;
    AppCompatSeekBar video_seekbar_cast;
    ImageView iv_photo_thumb, iv_play_cast_video, iv_previous_image, iv_next_image, iv_forward_cast, iv_rewind_cast;
    ImageView back_iv,iv_cast_volume_down,iv_cast_volume_up;
    RecyclerView rc_list_image;
    LinearLayout ll_previous_image, ll_next_image;
    LinearLayoutManager linearLayoutManager;
    Handler durationHandler;
    Runnable durationRunnable;
    /**
     * Last playback position in milliseconds reported by the poll; rewind and forward compute
     * their targets from it.
     */
    int currentVideoProgress = 0;
    /**
     * Index into list_videos of the video being cast; it is static, so every instance of this
     * screen shares it.
     */
    public static int currentImagePos;
    /**
     * Local play state; it is set by the play button and by the start broadcast, and is never read
     * back from the TV.
     */
    boolean isPlaying = false;
    private ArrayList<VideoModel> list_videos;
    static  String nativeID ;
    public NativeAdView nativeAdView;
    private NativeAd nativeAd;
    /**
     * Position in the comma-separated native ad id list; a failed load raises it and
     * getGoogleNativelId wraps it to 0 once it passes the end.
     */
    public int nativeIdIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cast);

        // Created before updateImage and the receiver run, since both post to or clear this
        // handler.
        durationHandler = new Handler();
        // Views must be bound before the listeners are attached and before updateImage touches
        // them.
        init();
        onClickListener();
        onSeekListeer();
        refreshAd();
        // The launching intent must carry extras with a serializable "modelArrayList"; list_videos
        // has to be set before updateImage reads its size.
        list_videos = (ArrayList<VideoModel>) getIntent().getExtras().getSerializable("modelArrayList");
        // Defaults to 0; an out-of-range value is clamped by updateImage rather than rejected.
        currentImagePos = getIntent().getIntExtra("position", 0);
        updateImage(currentImagePos);
        // Polling does not start here; it waits for the START_DURATION_VIDEO broadcast that
        // signals playback began.
        registerReceiver(getDurationBrod, new IntentFilter("START_DURATION_VIDEO"));

        // Polls the playback position on the TV every 100 ms
        durationRunnable = new Runnable() {
            @Override
            public void run() {
                // The position arrives asynchronously in milliseconds, in the same units as the
                // seek bar max set from the duration.
                ConnectManager.getInstance().getTV().getCapability(MediaControl.class).getPosition(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Long object) {
                        video_seekbar_cast.setProgress(object.intValue());
                        currentVideoProgress = object.intValue();
                        tv_current_time.setText(stringForTime(currentVideoProgress));
                    }

                    // Errors are ignored, so the loop keeps running and the labels keep their last
                    // values.
                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
                // Re-posting from inside run keeps the loop alive until removeCallbacks runs in
                // updateImage or onDestroy.
                durationHandler.postDelayed(this, 100);
            }
        };

        FirebaseAnalytics.getInstance(this).logEvent("Screen_VideoCastActivity", null);
    }

    private void onSeekListeer() {
        video_seekbar_cast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; without this check every setProgress from the poll would
                // be sent back to the TV as a seek.
                if (fromUser)
                    ConnectManager.getInstance().getTV().getCapability(MediaControl.class).seek(progress, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    BroadcastReceiver getDurationBrod = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Polling starts 100 ms after the start signal, and the icon switches to pause because
            // playback is assumed to have begun.
            durationHandler.postDelayed(durationRunnable, 100);
            isPlaying = true;
            iv_play_cast_video.setImageResource(R.drawable.ic_pause_btn);
            ConnectManager.getInstance().getTV().getCapability(MediaControl.class).getDuration(new MediaControl.DurationListener() {
                @Override
                public void onSuccess(Long object) {
                    // The max becomes the duration in milliseconds, so progress values map
                    // directly onto seek positions.
                    video_seekbar_cast.setMax(object.intValue());
                    tv_max_time.setText(stringForTime(object.intValue()));
                }

                @Override
                public void onError(ServiceCommandError error) {

                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // The activity is finished first, then the media on the TV is closed with the launch
        // session that ConnectManager holds, but only if a TV is connected and can play video.
        super.onBackPressed();
        if(ConnectManager.getInstance().getTV() != null && ConnectManager.getInstance().getTV().hasCapabilities(MediaPlayer.Play_Video)) {
            ConnectManager.getInstance().getTV().getCapability(MediaPlayer.class).closeMedia(ConnectManager.getInstance().getLaunchSession(), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and removing the poll stop later callbacks from touching views of the
        // destroyed activity.
        unregisterReceiver(getDurationBrod);
        durationHandler.removeCallbacks(durationRunnable);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * This activity is the single click listener, and onClick dispatches on the view id.
     */
    private void onClickListener() {
        ll_next_image.setOnClickListener(this);
        ll_previous_image.setOnClickListener(this);
        back_iv.setOnClickListener(this);
        iv_play_cast_video.setOnClickListener(this);
        iv_rewind_cast.setOnClickListener(this);
        iv_forward_cast.setOnClickListener(this);
        iv_cast_volume_down.setOnClickListener(this);
        iv_cast_volume_up.setOnClickListener(this);

    }

    public void init() {
        video_name = findViewById(R.id.video_name);
        tv_current_time = findViewById(R.id.tv_current_time);
        tv_max_time = findViewById(R.id.tv_max_time);
        back_iv = findViewById(R.id.back_iv);
        iv_photo_thumb = findViewById(R.id.iv_photo_thumb);
        iv_play_cast_video = findViewById(R.id.iv_play_cast_video);
        ll_previous_image = findViewById(R.id.ll_previous_image);
        ll_next_image = findViewById(R.id.ll_next_image);
        rc_list_image = findViewById(R.id.rc_list_image);
        iv_previous_image = findViewById(R.id.iv_previous_image);
        iv_next_image = findViewById(R.id.iv_next_image);
        iv_forward_cast = findViewById(R.id.iv_forward_cast);
        iv_rewind_cast = findViewById(R.id.iv_rewind_cast);
        iv_cast_volume_down = findViewById(R.id.iv_cast_volume_down);
        iv_cast_volume_up = findViewById(R.id.iv_cast_volume_up);
        video_seekbar_cast = findViewById(R.id.video_seekbar_cast);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.iv_rewind_cast:
                // This seeks 10,000 ms from the last position the poll delivered, not from the
                // live position on the TV, and stops at 0.
                ConnectManager.getInstance().getTV().getCapability(MediaControl.class).seek(Math.max(0, currentVideoProgress - (10*1000)), null);
                break;
            case R.id.iv_forward_cast:
                // No upper bound is applied; at 95,000 ms the TV is asked to seek to 105,000 ms
                // even if the video is shorter.
                ConnectManager.getInstance().getTV().getCapability(MediaControl.class).seek(currentVideoProgress + (10*1000), null);
                break;
            case R.id.iv_play_cast_video:
                // The icon and state flip at once; the listener is null, so the TV's answer is
                // never checked.
                if (isPlaying) {
                    iv_play_cast_video.setImageResource(R.drawable.ic_play_btn);
                    ConnectManager.getInstance().getTV().getCapability(MediaControl.class).pause(null);
                    isPlaying = false;
                } else {
                    iv_play_cast_video.setImageResource(R.drawable.ic_pause_btn);
                    ConnectManager.getInstance().getTV().getCapability(MediaControl.class).play(null);
                    isPlaying = true;
                }
                break;
            case R.id.ll_previous_image:
                // The index moves before updateImage validates it, which is why updateImage writes
                // a clamped value back.
                updateImage(--currentImagePos);
                break;
            case R.id.ll_next_image:
                updateImage(++currentImagePos);
                break;
            case R.id.iv_cast_volume_down:
                ConnectManager.getInstance().getTV().getCapability(VolumeControl.class).volumeDown(null);
                break;
            case R.id.iv_cast_volume_up:
                ConnectManager.getInstance().getTV().getCapability(VolumeControl.class).volumeUp(null);
                break;
        }
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up, truncating partial seconds; for
     * example 3,725,000 ms gives 3725 s, hours 1, minutes 2, seconds 5, so "1:02:05", and 65,000
     * ms gives "01:05".
     */
    private String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        final int totalSeconds = timeMs / 1000;
        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so times of a day or more still show the full hour count.
        final int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();

    }

    @Override
    public void OnImageItemClick(int position) {
        currentImagePos = position;
        updateImage(position);
    }

    private void updateImage(int position) {
        // The pre-increment or pre-decrement in onClick has already moved currentImagePos. An
        // out-of-range index is pulled back to the nearest end and nothing is cast, so the video
        // playing now keeps its polling and icon.
        if (position < 0) {
            currentImagePos = 0;
            return;
        } else if (position > (list_videos.size() - 1)) {
            currentImagePos = list_videos.size() - 1;
            return;
        }
        // Polling of the old video stops and the icon shows play until the new one starts.
        durationHandler.removeCallbacks(durationRunnable);
        iv_play_cast_video.setImageResource(R.drawable.ic_play_btn);
        // An arrow is selected only when a step in its direction exists; with three videos at
        // position 2, previous is selected and next is not.
        if (position > 0) {
            iv_previous_image.setSelected(true);
        } else
            iv_previous_image.setSelected(false);

        if (position < (list_videos.size() - 1)) {
            iv_next_image.setSelected(true);
        } else
            iv_next_image.setSelected(false);

        // The video URL itself is handed to Glide for the thumbnail, and the name is selected so a
        // long marquee title can scroll.
        Glide.with(this).load(list_videos.get(position).getVideoURL()).into(iv_photo_thumb);
        video_name.setText(list_videos.get(position).getVideoName());
        video_name.setSelected(true);
        castVideo(list_videos.get(position));
    }

    /**
     * Casting is handed off as a broadcast carrying the type "video", the name and the URL; this
     * screen only learns that playback started through START_DURATION_VIDEO.
     */
    public void castVideo(VideoModel model) {
        Intent intent = new Intent("STREAM_NEW_CONTENT");
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("fileType", "video");
        intent.putExtra("fileName", model.getVideoName());
        intent.putExtra("fileURL", model.getVideoURL());
        sendBroadcast(intent);

    }

    /**
     * The configured id string is split on commas on each call; with two ids and index 2, both the
     * local index and the field go back to 0, so retries cycle through the list.
     */
    private String getGoogleNativelId(int index) {
        List<String> nativeAdIds = new ArrayList<String>(Arrays.asList(Constant_Ads.nativeAdId.split(",")));
        Log.e("TAG", "this is getGoogleNativeAdLId: list size  - " + nativeAdIds.size() + " - index - " + index);
        if (index >= nativeAdIds.size()) {
            index = 0;
            nativeIdIndex=0;
            Log.e("TAG", "this is getGoogleNativeAdLId: list index change -  " + nativeAdIds.size() + " - index - " + index);
        }
        return nativeAdIds.get(index);
    }

    public void refreshAd() {
        // Premium users get no ad request and the placeholder stays as laid out.
        if (!(AdsManager.getInstance().isPremium(this))) {
            nativeID = getGoogleNativelId(nativeIdIndex);
            final FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
            AdLoader.Builder builder = new AdLoader.Builder(this, nativeID);
            // Runs once an ad has loaded; the new view replaces whatever the placeholder held.
            builder.forNativeAd(nativeAd -> {
                // The replaced ad is destroyed.
                if (this.nativeAd != null) {
                    this.nativeAd.destroy();
                }
                this.nativeAd = nativeAd;
                // Inflated without a parent because it is added to the placeholder frame right
                // after being filled.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_main, null);
                nativeAdView = adView;
                populateNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {

                    super.onAdFailedToLoad(adError);
                    // Retry with the next native ad id, up to the allowed number of attempts
                    if (Constant_Ads.isNativeFailAttemptCount < Constant_Ads.failAttempt) {
                        if (NetworkUtils.isNetworkConnected(VideoCastActivity.this)) {
                            nativeIdIndex++;
                            try {
                                refreshAd();
                            } catch (Exception e) {
                                Log.d("TAG", "this is native ads Exception onAdFailedToLoad: " + e);
                            }
                        }
                        // The attempt counter lives in Constant_Ads and is never reset here, so
                        // the retry budget is shared across screens and is used up even when no
                        // retry was made because the device was offline.
                        Constant_Ads.isNativeFailAttemptCount++;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ads_google_native_fail", "True");
                    // Failures are logged through the static analytics instance kept by
                    // SplashscreenActivity, which must already be set.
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
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Registers the asset views with the ad view, then fills only the headline, media, body and
     * call to action.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // INVISIBLE rather than GONE keeps the layout space when an asset is missing.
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

        adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Called after every asset view is registered and filled, so the SDK tracks the views that
        // are set up.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // The callback does nothing beyond its superclass; it is attached only when the media
        // holds video.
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
