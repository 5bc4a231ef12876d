/*
 * Acts as a remote control for playing a list of local audio files on the TV held by
 * ConnectManager. updateImage clamps the chosen index and, for a valid one, sends a
 * "STREAM_NEW_CONTENT" broadcast with the file's name and path. When a "START_DURATION_AUDIO"
 * broadcast arrives, the screen marks playback as running, reads the duration to scale the seek
 * bar, and starts polling the position every 100 ms. The buttons send play, pause, seek and volume
 * commands through the device's MediaControl and VolumeControl capabilities. They use the shared
 * currentVideoProgress and isPlaying fields. Unless the user is premium, a native ad is loaded,
 * and a failed load retries with the next comma-separated ad id.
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

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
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
import com.dravelin.screenmirroring.gallery.Model.AudioModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AudioCastActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapterItemClick {

    /**
     * Static, so the index is shared by every instance of this screen. Writes through
     * this.currentImagePos also land here.
     */
    public static int currentImagePos;
    private ArrayList<AudioModel> list_audios;
    ImageView back_iv, iv_photo_thumb, iv_play_cast_video, iv_previous_image, iv_next_image, iv_forward_cast, iv_rewind_cast, iv_cast_volume_up, iv_cast_volume_down;
    RecyclerView rc_list_image;
    LinearLayout ll_previous_image, ll_next_image;
    AppCompatSeekBar video_seekbar_cast;
    TextView audio_name, tv_max_time, tv_current_time;
    /**
     * The last polled position in milliseconds. Forward and rewind count from it, so they lag by
     * up to one poll.
     */
    int currentVideoProgress = 0;
    /**
     * A local flag set by the play button and by the start broadcast. It is never read back from
     * the TV.
     */
    boolean isPlaying = false;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main thread and may touch views.
     */
    Handler durationHandler = new Handler();
    LinearLayoutManager linearLayoutManager;
    Runnable durationRunnable;
    public NativeAdView nativeAdView;
    private NativeAd nativeAd;
    /**
     * Index into the comma-separated native ad ids. It is advanced after each failed load and
     * reset to 0 when it runs past the end.
     */
    public int nativeIdIndex = 0;
    static String nativeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cast);
        init();
        onClickListener();
        onSeekListeer();
        refreshAd();

        // AudioActivity always puts these extras, so getExtras() is not null on that path.
        list_audios = (ArrayList<AudioModel>) getIntent().getExtras().getSerializable("modelArrayList");

        currentImagePos = getIntent().getIntExtra("position", 0);
        updateImage(currentImagePos);


        // The receiver runs on the main thread, so it cannot fire before onCreate returns. By then
        // durationRunnable, which it posts, has been assigned. It stays registered until
        // onDestroy.
        registerReceiver(getDurationBrod, new IntentFilter("START_DURATION_AUDIO"));


        // polls the playback position on the TV every 100 ms
        durationRunnable = new Runnable() {
            @Override
            public void run() {
                // The position arrives asynchronously. On success it moves the seek bar, stores
                // the value for forward and rewind, and updates the time label. Errors are ignored
                // and polling continues.
                ConnectManager.getInstance().getTV().getCapability(MediaControl.class).getPosition(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Long object) {
                        video_seekbar_cast.setProgress(object.intValue());
                        currentVideoProgress = object.intValue();
                        tv_current_time.setText(stringForTime(currentVideoProgress));

                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
                // Reschedules itself whether or not the previous answer came back, so requests can
                // overlap when the TV answers in more than 100 ms.
                durationHandler.postDelayed(this, 100);
            }
        };
        FirebaseAnalytics.getInstance(this).logEvent("Screen_AudioCastActivity", null);
    }

    private void onSeekListeer() {
        video_seekbar_cast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Polling calls setProgress, which also triggers this callback with fromUser
                // false. The check stops those updates from being sent back to the TV as seeks.
                if (fromUser) {
                    ConnectManager.getInstance().getTV().getCapability(MediaControl.class).seek(progress, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * updateImage removes every pending post of the runnable before each new cast, so there is
     * normally one polling loop per file. A second start broadcast without an updateImage in
     * between starts a second loop.
     */
    BroadcastReceiver getDurationBrod = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            durationHandler.postDelayed(durationRunnable, 100);
            isPlaying = true;
            iv_play_cast_video.setImageResource(R.drawable.ic_pause_btn);
            ConnectManager.getInstance().getTV().getCapability(MediaControl.class).getDuration(new MediaControl.DurationListener() {
                @Override
                public void onSuccess(Long object) {
                    // The duration is in milliseconds, so the seek bar's range, its progress and
                    // the seek positions are all in milliseconds.
                    video_seekbar_cast.setMax(object.intValue());
                    tv_max_time.setText(stringForTime(object.intValue()));
                }

                @Override
                public void onError(ServiceCommandError error) {

                }
            });
        }
    };

    /**
     * The screen finishes first, then the media on the TV is closed with the launch session stored
     * in ConnectManager. This happens only when a TV is present and reports the Play_Video
     * capability.
     */
    public void onBackPressed() {
        super.onBackPressed();

        if (ConnectManager.getInstance().getTV() != null && ConnectManager.getInstance().getTV().hasCapabilities(MediaPlayer.Play_Video))
            ConnectManager.getInstance().getTV().getCapability(MediaPlayer.class).closeMedia(ConnectManager.getInstance().getLaunchSession(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and removing the runnable stops the polling from updating
        // views of a destroyed screen.
        unregisterReceiver(getDurationBrod);
        durationHandler.removeCallbacks(durationRunnable);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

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
        audio_name = findViewById(R.id.audio_name);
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
        int id = view.getId();
        switch (id) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.ll_next_image:
                // The index is moved first and clamped afterwards. For example, with three files
                // at index 2, "next" sets 3, and updateImage clamps it back to 2 without casting
                // again.
                currentImagePos++;
                updateImage(currentImagePos);
                break;
            case R.id.ll_previous_image:
                currentImagePos--;
                updateImage(currentImagePos);
                break;
            case R.id.iv_play_cast_video:
                // The icon and flag change at once. The command is sent with a null listener, so
                // the result from the TV is not checked.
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
            case R.id.iv_forward_cast:
                // Jumps 10 s (10 * 1000 ms) from the last polled position. For example, at 65000
                // ms forward seeks to 75000 and rewind to 55000; rewind stops at 0.
                ConnectManager.getInstance().getTV().getCapability(MediaControl.class).seek(currentVideoProgress + 10 * 1000, null);
                break;
            case R.id.iv_rewind_cast:
                ConnectManager.getInstance().getTV().getCapability(MediaControl.class).seek(Math.max(0, currentVideoProgress - 10 * 1000), null);
                break;
            case R.id.iv_cast_volume_down:
                // Each tap sends one volume step, and the TV decides the step size.
                ConnectManager.getInstance().getTV().getCapability(VolumeControl.class).volumeDown(null);
                break;
            case R.id.iv_cast_volume_up:
                ConnectManager.getInstance().getTV().getCapability(VolumeControl.class).volumeUp(null);
                break;
        }

    }

    /**
     * Converts milliseconds to a clock string, with hours only when they are non-zero. For
     * example, 3725000 gives 3725 s, which is 1 h, 2 min and 5 s, so "1:02:05"; 65000 gives
     * "01:05".
     */
    private String stringForTime(int timeMs) {
        final int totalSeconds = timeMs / 1000;

        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    public void OnImageItemClick(int currentImagePos) {
        // Writes the static index, which updateImage then clamps if the position is out of range.
        this.currentImagePos = currentImagePos;
        updateImage(currentImagePos);
    }

    /**
     * An out-of-range index is only clamped, with no text update and no cast, so the file playing
     * now goes on with its polling and icon. With an empty list, the clamp sets the index to -1.
     */
    private void updateImage(int currentImagePos) {
        if (currentImagePos < 0) {
            this.currentImagePos = 0;
        } else if (currentImagePos > list_audios.size() - 1) {
            this.currentImagePos = list_audios.size() - 1;
        } else {
            // Polling of the old file stops and the icon shows play until the new file starts.
            durationHandler.removeCallbacks(durationRunnable);
            iv_play_cast_video.setImageResource(R.drawable.ic_play_btn);
            // An arrow is drawn as selected when there is a file in that direction. For example,
            // at index 0 of three files, previous is unselected and next is selected.
            if (currentImagePos > 0) {
                iv_previous_image.setSelected(true);
            } else {
                iv_previous_image.setSelected(false);
            }

            if (currentImagePos < list_audios.size() - 1) {
                iv_next_image.setSelected(true);
            } else {
                iv_next_image.setSelected(false);
            }
            audio_name.setText(list_audios.get(currentImagePos).getAudioName());
            castAudio(list_audios.get(currentImagePos));
        }
    }

    public void castAudio(AudioModel audioModel) {

        // The request is an implicit broadcast. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
        // receivers in packages that are in the stopped state. The extras give the type "audio",
        // the display name and the file path.
        Intent intent = new Intent("STREAM_NEW_CONTENT");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("fileType", "audio");
        intent.putExtra("fileName", audioModel.getAudioName());
        intent.putExtra("fileURL", audioModel.getAudioURL());
        sendBroadcast(intent);
    }

    /**
     * Splits the comma-separated id string on every call. For ids "a,b", index 2 is past the end,
     * so both the local index and nativeIdIndex reset to 0 and "a" is returned.
     */
    private String getGoogleNativelId(int index) {
        List<String> nativeGoogleID = new ArrayList<>(Arrays.asList(Constant_Ads.nativeAdId.split(",")));
        Log.e("TAG", "this is getGoogleNativeAdLId: list size  - " + nativeGoogleID.size() + " - index - " + index);
        String nativeAdId = "";
        // wrap around to the first id once all ids were tried
        if (index >= nativeGoogleID.size()) {
            index = 0;
            nativeIdIndex = 0;
            nativeAdId = nativeGoogleID.get(index);
            Log.e("TAG", "this is getGoogleNativeAdLId: list index change -  " + nativeGoogleID.size() + " - index - " + index);
        } else {
            nativeAdId = nativeGoogleID.get(index);
        }
        return nativeAdId;
    }

    public void refreshAd() {
        // Premium users get no ad request at all, and the placeholder keeps whatever the layout
        // defines.
        if (!AdsManager.getInstance().isPremium(this)) {
            nativeID = getGoogleNativelId(nativeIdIndex);
            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
            AdLoader.Builder builder = new AdLoader.Builder(this, nativeID);
            builder.forNativeAd(ad -> {
                // A fresh ad view is inflated for each loaded ad and replaces whatever the
                // placeholder held. The replaced ad is destroyed.
                if (this.nativeAd != null) {
                    this.nativeAd.destroy();
                }
                this.nativeAd = ad;
                populateNativeAdView(ad, nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_main, null));
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdView);
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Retries are limited by a static counter in Constant_Ads, which is shared
                    // across screens and not reset here. The counter rises even when there is no
                    // network and no retry is made. Each retry reloads with the next ad id.
                    if (Constant_Ads.isNativeFailAttemptCount < Constant_Ads.failAttempt) {
                        if (NetworkUtils.isNetworkConnected(AudioCastActivity.this)) {
                            nativeIdIndex++;
                            try {
                                refreshAd();

                            } catch (Exception e) {
                                Log.d("TAG", "this is native ads Exception onAdFailedToLoad: " + e);
                            }
                        }
                        Constant_Ads.isNativeFailAttemptCount++;
                    }
                    // The failure event is logged on every failure, whether or not a retry was
                    // made.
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
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Registers each asset view with the ad view, then fills the headline, media, body and call to
     * action. A missing body or call to action becomes INVISIBLE, so the layout keeps its space.
     * The price, store and advertiser views are registered but not filled. setNativeAd is called
     * after the assets are set.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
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
        adView.setNativeAd(nativeAd);
        // Video lifecycle callbacks are attached only when the media holds video. The end callback
        // does nothing beyond the default.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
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
