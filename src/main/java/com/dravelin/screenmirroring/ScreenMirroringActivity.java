/*
 * Runs a screen-mirroring screen where a segmented control picks a casting mode and one button
 * either toggles streaming or opens the system cast settings. Starting a stream first checks that
 * a device is connected, then asks for MediaProjection consent. onActivityResult hands the granted
 * result to StreamingService and gives StreamingManager a local stream URL. StreamingManager's
 * shared state (connected, streaming, device kind) decides the button label, which segments appear
 * and which URL path is used. lastSegment keeps the user's choice across the segment rebuilds that
 * checkState does on every resume.
 */
package com.dravelin.screenmirroring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.Services.StreamingService;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.Utils.SamsungWebSocket;
import com.dravelin.screenmirroring.Utils.StreamingManager;
import com.dravelin.screenmirroring.Utils.Utils;
import com.dravelin.screenmirroring.ads.BannerAds.AdsUtilBanner;

import java.util.Timer;
import java.util.TimerTask;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class ScreenMirroringActivity extends AppCompatActivity {

    private Button btn_action;
    /**
     * onActivityResult throws for any other request code, so every startActivityForResult from
     * this activity must use this value.
     */
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 10;
    private SegmentedControl segmentedControl;
    private String myIp;
    private TextView tv_text;
    private Toolbar toolbar;
    /**
     * Index of the segment the user last picked. checkState re-selects it after replacing the
     * segments, and resets it to 0 when the two-segment Samsung list would make index 2 invalid.
     */
    private int lastSegment = 0;
    private static final String TAG = "ScreenMirroringActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc_screen_mirroring);
        toolbar = findViewById(R.id.toolbar);
        btn_action = findViewById(R.id.btn_stop);
        tv_text = findViewById(R.id.tv_text);
        segmentedControl = findViewById(R.id.segment);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.screen_mirroring));

        setBannerAdsLayout();

        // The address is read once at creation and reused for the segment 1 text and the stream
        // URL; onResume does not read it again.
        myIp = Utils.getIPAddress(true);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Positions 0 and 1 stream through StreamingService. Any other position (2 in the
                // three-segment list) opens the system cast settings instead.
                if(segmentedControl.getLastSelectedAbsolutePosition() == 0 || segmentedControl.getLastSelectedAbsolutePosition() == 1){

                    // The button acts as a toggle. While streaming it stops the service, and only
                    // the Samsung case that is not direct cast also closes the shared WebSocket.
                    if (StreamingManager.getInstance(ScreenMirroringActivity.this).isScreenStreaming()) {
                        stopService(new Intent(ScreenMirroringActivity.this, StreamingService.class));
                        if (!StreamingManager.getInstance(ScreenMirroringActivity.this).isDirectCast() &&
                                StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceSamsung()) {
                            SamsungWebSocket.getInstance().closeSocket();
                        }
                        btn_action.setText(getString(R.string.start));

                    } else {

                        // If no device is connected, the user goes to ConnectActivity and no
                        // consent is requested. onResume rebuilds the segments when the user comes
                        // back.
                        if(!StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceConnected()){
                            startActivity(new Intent(ScreenMirroringActivity.this, ConnectActivity.class));
                            return;
                        }

                        // MediaProjection exists only from API 21, so older devices silently do
                        // nothing.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            return;
                        }

                        screenMirrorPermission();
                    }
                }else {
                    try {
                        // Devices with no activity for this action throw on startActivity; the
                        // catch turns that into a toast instead of a crash.
                        startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext() , "Device not supported", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Text shown before any selection event. Once the listener fires for segment 0, it
        // replaces second_desc with four_desc.
        tv_text.setText(getString(R.string.first_desc) +"\n\n" +getString(R.string.second_desc) +"\n\n" + getString(R.string.third_desc));

        segmentedControl.setSelectedSegment(0);

        segmentedControl.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder viewHolder, boolean fromUser, boolean isSelected) {

                // The position is stored before the text is chosen, so a later checkState can
                // restore this segment.
                lastSegment = segmentedControl.getLastSelectedAbsolutePosition();

                if(segmentedControl.getLastSelectedAbsolutePosition() ==  0){
                    tv_text.setText(getString(R.string.first_desc) +"\n\n" +getString(R.string.four_desc) + "\n\n" + getString(R.string.third_desc));
                }else if(segmentedControl.getLastSelectedAbsolutePosition() ==  1){
                    // Segment 1 puts this device's IP between two fixed strings, so the user can
                    // see the address the stream is served from.
                    tv_text.setText(getString(R.string.first_desc) +"\n\n" + getString(R.string.five_desc) +"\n\n" +
                            getString(R.string.six_desc) + myIp  + getString(R.string.seven_desc));
                }else if(segmentedControl.getLastSelectedAbsolutePosition() ==  2){
                    tv_text.setText(getString(R.string.eight_desc));
                }

            }
        });

        // Sets the button label now, so it is correct even before the delayed check in onResume
        // runs.
        checkStreaming();

        FirebaseAnalytics.getInstance(this).logEvent("Screen_MirroringActivity", null);

    }

    private void setBannerAdsLayout(){
        LinearLayout linearLayout = findViewById(R.id.linearLayout_ads);
        // Premium users get the ad container hidden; onResume still calls ShowBannerAd.
        if (AdsManager.getInstance().isPremium(this)) {
            linearLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Each branch removes and re-adds the segments and calls notifyConfigIsChanged before
     * setSelectedSegment, so the selected index refers to the new list. Disconnected shows all
     * three segments, Roku hides the control, Samsung gets two segments, and any other device gets
     * three.
     */
    public void checkState() {
        if(!StreamingManager.getInstance(this).isDeviceConnected()){
            segmentedControl.setVisibility(View.VISIBLE);
            segmentedControl.setColumnCount(3);
            segmentedControl.removeAllSegments();
            segmentedControl.addSegments(getResources().getStringArray(R.array.segment_array));
            segmentedControl.notifyConfigIsChanged();
            segmentedControl.setSelectedSegment(lastSegment);
            return;
        }

        // The control is hidden for Roku, but the button click still reads
        // getLastSelectedAbsolutePosition to choose its action.
        if (StreamingManager.getInstance(ScreenMirroringActivity.this).isRoku()) {
            segmentedControl.setVisibility(View.GONE);
        } else {
            segmentedControl.setVisibility(View.VISIBLE);
            if (StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceSamsung()) {
                segmentedControl.setColumnCount(2);
                segmentedControl.removeAllSegments();
                segmentedControl.addSegments(getResources().getStringArray(R.array.segment_array_samsung));
                segmentedControl.notifyConfigIsChanged();
                // Example: the user chose segment 2 (cast settings) and then connected a Samsung
                // device. The list now has only indices 0 and 1, so the selection falls back to 0.
                if(lastSegment == 2){
                    lastSegment = 0;
                }

                segmentedControl.setSelectedSegment(lastSegment);
            } else {
                segmentedControl.setColumnCount(3);
                segmentedControl.removeAllSegments();
                segmentedControl.addSegments(getResources().getStringArray(R.array.segment_array));
                segmentedControl.notifyConfigIsChanged();
                segmentedControl.setSelectedSegment(lastSegment);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        checkState();
        // A new Timer is created on each resume. Its task runs on a background thread after 500
        // ms, and checkStreaming moves the label update back to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkStreaming();
                // One-shot: ends the Timer's thread once the task has run.
                timer.cancel();
            }
        }, 500);

        // Shows the banner again on every resume; onPause pauses the same static ad view.
        AdsUtilBanner.ShowBannerAd(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // mAdView is a static field and stays null until a banner has been created, so it is
        // checked before pausing.
        if (AdsUtilBanner.mAdView != null) {
            AdsUtilBanner.mAdView.pause();
        }
    }


    /**
     * Posts to the UI thread because the Timer thread calls it too. isScreenStreaming is read when
     * the runnable runs, not when it is posted.
     */
    public void checkStreaming(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StreamingManager.getInstance(ScreenMirroringActivity.this).isScreenStreaming()){
                    btn_action.setText(getString(R.string.stop));
                }else {
                    btn_action.setText(getString(R.string.start));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCREEN_CAPTURE_REQUEST_CODE:
                // Only RESULT_OK continues. A denied or cancelled consent dialog shows the
                // permission error instead.
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return;
                    }

                    Intent serviceIntent = new Intent(this, StreamingService.class);
                    // The consent result code and data reach the service only through these two
                    // extras.
                    serviceIntent.putExtra("RESULT_CODE", resultCode);
                    serviceIntent.putExtra("DATA", data);
                    startService(serviceIntent);
                    if (StreamingManager.getInstance(ScreenMirroringActivity.this).isDirectCast() && !StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceSamsung()) {
                        StreamingManager.getInstance(ScreenMirroringActivity.this).startStreaming("http://" + myIp + ":8084/stream.mjpeg");
                    } else {
                        StreamingManager.getInstance(ScreenMirroringActivity.this).startStreaming("http://" + myIp + ":8084/viewStream");
                    }
                    // Sets the label to stop right away instead of waiting for the next
                    // checkStreaming.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_action.setText(getString(R.string.stop));
                        }
                    });
                } else {
                    showPermissionError();
                }
                break;
            default:
                // Results for any request made with a different code reach this throw and crash
                // the activity.
                throw new IllegalStateException("Unexpected value: " + requestCode);

        }
    }

    public void showPermissionError() {
        // ContextThemeWrapper applies AlertDialogTheme to the framework dialog. A null listener on
        // the OK button just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(getString(R.string.permission_denied))
                .setMessage(getString(R.string.permission_denied_desc))
                .setNegativeButton(getString(R.string.ok), null);
        builder.show();
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow is treated like the back key; the method still falls through to
        // super for its return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void screenMirrorPermission() {
        // Opens the system screen-capture consent dialog; its answer arrives in onActivityResult
        // under SCREEN_CAPTURE_REQUEST_CODE.
        startActivityForResult(((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
    }


    @Override
    public void onBackPressed() {
        // Only delegates to the default back behaviour; onOptionsItemSelected also routes the Up
        // arrow here.
        super.onBackPressed();
    }



}
