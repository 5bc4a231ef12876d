/*
 * Lists the devices found by Connect SDK discovery, lets the user connect to one, handles any
 * pairing prompt, and shows a native ad. onCreate starts discovery with this activity as the
 * listener. onDeviceAdded and onDeviceRemoved edit the devices list that backs DeviceAdapter, and
 * checkDevices refreshes the count label. Tapping a row attaches deviceListener and calls connect.
 * When the device is ready it is handed to StreamingManager and ConnectManager, the activity
 * finishes, and discovery stops unless the device's service names contain "firetv". Ads load
 * through refreshAd, at start if AdsManager is already ready or when an "ADS_READY" broadcast
 * arrives.
 */
package com.dravelin.screenmirroring;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dravelin.screenmirroring.Adapters.DeviceAdapter;
import com.dravelin.screenmirroring.gallery.Model.DeviceModel;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.Utils.AppPreferences;
import com.dravelin.screenmirroring.Utils.ConnectManager;
import com.dravelin.screenmirroring.Utils.ItemClickSupport;
import com.dravelin.screenmirroring.Utils.StreamingManager;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ConnectActivity extends AppCompatActivity implements DiscoveryManagerListener {
    private DeviceAdapter adapter;
    private AlertDialog pairingAlertDialog;
    private AlertDialog pairingCodeDialog;
    private RecyclerView recyclerView;
    private RelativeLayout rel_ads;
    private Toolbar toolbar;
    private TextView devicesText = null;
    private LinearLayoutManager manager = null;
    public NativeAdView nativeAdView = null;
    private NativeAd nativeAd = null;
    /**
     * Static, so it is shared by all instances; it holds the ad unit id that refreshAd chose last.
     */
    static String nativeID = null;
    /**
     * Index into the comma-separated ad unit ids. Each retried failure advances it, and
     * getGoogleNativelId resets it to 0 once it runs past the end.
     */
    public int nativeIdIndex = 0;
    /**
     * The same list object is given to DeviceAdapter, so each change must be followed by
     * notifyDataSetChanged. Click positions index straight into it.
     */
    private ArrayList<DeviceModel> devices = new ArrayList<>();
    /**
     * Registered for "ADS_READY" in onCreate and unregistered in onDestroy. Each broadcast starts
     * a fresh ad load.
     */
    BroadcastReceiver adsBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectActivity.this.refreshAd();
        }
    };
    /**
     * One shared instance is added to each tapped device, and onDestroy removes it from every
     * listed device.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            boolean isFireTV;
            // Exceptions from dismissing are swallowed so the hand-off of the device below still
            // runs.
            try {
                if (ConnectActivity.this.pairingAlertDialog != null && ConnectActivity.this.pairingAlertDialog.isShowing()) {
                    ConnectActivity.this.pairingAlertDialog.dismiss();
                }
                if (ConnectActivity.this.pairingCodeDialog != null && ConnectActivity.this.pairingCodeDialog.isShowing()) {
                    ConnectActivity.this.pairingCodeDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The device is stored in both managers before finishing, so later screens can reach
            // it.
            StreamingManager.getInstance(ConnectActivity.this).setDevice(device);
            ConnectManager.getInstance().setTV(device);
            AppPreferences.getInstance(ConnectActivity.this).saveData("connectedToDevice", true);
            // finish only requests the close; the rest of this method still runs, so discovery is
            // still stopped below.
            ConnectActivity.this.finish();
            try {
                isFireTV = ConnectActivity.this.isFireTVDevice(device);
            } catch (Exception e) {
                isFireTV = false;
            }
            // Discovery keeps running for a device whose service names contain "firetv"; for any
            // other device it is stopped and destroyed.
            if (!isFireTV) {
                ConnectActivity.this.stopSearch();
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            Log.d("Test", "Connected to " + device.getIpAddress());
            // Maps the type through PairingTypeSwitch: FIRST_SCREEN gives 1 and shows a
            // confirmation dialog, PIN_CODE (2) and MIXED (3) show a code entry dialog, and NONE
            // (4) or an unmapped 0 shows nothing.
            int pairingCase = PairingTypeSwitch.CASE_BY_ORDINAL[pairingType.ordinal()];
            if (pairingCase == 1) {
                Log.d("Test", "First Screen");
                // OK has no listener and Cancel's handler is empty, so both buttons only close the
                // dialog; the confirmation itself is made on the TV.
                ConnectActivity.this.pairingAlertDialog = new AlertDialog.Builder(ConnectActivity.this).setTitle(ConnectActivity.this.getString(R.string.pairing_with_tv)).setMessage(ConnectActivity.this.getString(R.string.please_confirm_connection)).setPositiveButton(ConnectActivity.this.getString(R.string.ok), null).setNegativeButton(ConnectActivity.this.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                // Skips showing a dialog for an activity that is already going away.
                if (ConnectActivity.this.isFinishing()) {
                    return;
                }
                ConnectActivity.this.pairingAlertDialog.show();
            } else if (pairingCase != 2 && pairingCase != 3) {
            } else {
                Log.d("Test", "Pin Code");
                // A plain text field built in code; it is the dialog's only content.
                final EditText input = new EditText(ConnectActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.requestFocus();
                // Captured as final so both button handlers can hide the keyboard.
                final InputMethodManager imm = (InputMethodManager) ConnectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                ConnectActivity.this.pairingCodeDialog = new AlertDialog.Builder(ConnectActivity.this).setTitle(ConnectActivity.this.getString(R.string.enter_pairing_code)).setView(input).setPositiveButton(ConnectActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (device != null) {
                            // The code is trimmed before it is sent, so " 1234 " goes out as
                            // "1234".
                            device.sendPairingKey(input.getText().toString().trim());
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }
                }).setNegativeButton(ConnectActivity.this.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only hides the keyboard; no key is sent, so pairing is left
                        // unanswered.
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }).create();
                if (ConnectActivity.this.isFinishing()) {
                    return;
                }
                ConnectActivity.this.pairingCodeDialog.show();
                // Opens the keyboard for the code field as soon as the dialog shows.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        this.toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon works as the up button, whose click reaches
        // onOptionsItemSelected as android.R.id.home.
        this.toolbar.setNavigationIcon(R.drawable.b_close);
        this.recyclerView = findViewById(R.id.recycler);
        this.devicesText = findViewById(R.id.tv_count);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.manager = new LinearLayoutManager(this);
        this.adapter = new DeviceAdapter(this.devices, this);
        this.rel_ads = findViewById(R.id.rel_ads);
        this.recyclerView.setLayoutManager(this.manager);
        this.recyclerView.setAdapter(this.adapter);
        // Row taps are handled through ItemClickSupport on the RecyclerView, not inside
        // DeviceAdapter.
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The bounds check also covers a tap on a row whose list entry has since been
                // removed.
                if (position == RecyclerView.NO_POSITION || position < 0 || position >= ConnectActivity.this.devices.size()) {
                    return;
                }
                ConnectableDevice device = ConnectActivity.this.devices.get(position).connectableDevice;
                // The listener is attached before connect so that onDeviceReady and
                // onPairingRequired reach this screen. The pairing type is set to null so this
                // screen forces none.
                device.addListener(ConnectActivity.this.deviceListener);
                device.setPairingType(null);
                device.connect();
            }
        });
        // init must run before startSearch, which calls getInstance.
        DiscoveryManager.init(getApplicationContext());
        startSearch();
        // The flag lives on the AdsManager singleton and is set before the post, so the shop
        // screen opens at most once while that singleton lives, even if this activity is created
        // again.
        if (!AdsManager.getInstance().premiumOfferWasShown && !AdsManager.getInstance().isPremium(this)) {
            AdsManager.getInstance().premiumOfferWasShown = true;
            // A no-argument Handler uses the current thread's looper, which in onCreate is the
            // main thread. The 500 ms delay opens ShopActivity on top of this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnectActivity.this.startActivity(new Intent(ConnectActivity.this, ShopActivity.class));
                }
            }, 500L);
        }
        // Registering first, then checking adsIsReady, covers ads that were already ready before
        // this screen opened.
        registerReceiver(this.adsBroadcast, new IntentFilter("ADS_READY"));
        if (AdsManager.getInstance().adsIsReady) {
            refreshAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.adsBroadcast);
        // Discovery may go on (a Fire TV, or a new screen after rotation), and the stored device
        // lives on in StreamingManager, so neither may keep calling this screen.
        if (DiscoveryManager.getInstance() != null) {
            DiscoveryManager.getInstance().removeListener(this);
        }
        for (DeviceModel deviceModel : this.devices) {
            deviceModel.connectableDevice.removeListener(this.deviceListener);
        }
        // Releases the ad that is on screen; ads replaced earlier were already destroyed in
        // refreshAd.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
    }

    // Maps pairing types to switch case numbers, tolerating constants missing at runtime.
    static class PairingTypeSwitch {
        /**
         * Sized to the enum's constant count. Slots that are not set stay 0, which matches no
         * branch in onPairingRequired.
         */
        static final int[] CASE_BY_ORDINAL;

        static {
            CASE_BY_ORDINAL = new int[DeviceService.PairingType.values().length];
            // Each constant is looked up in its own try, so a constant missing at runtime leaves
            // only its own slot at 0.
            try {
                CASE_BY_ORDINAL[DeviceService.PairingType.FIRST_SCREEN.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                CASE_BY_ORDINAL[DeviceService.PairingType.PIN_CODE.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                CASE_BY_ORDINAL[DeviceService.PairingType.MIXED.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                CASE_BY_ORDINAL[DeviceService.PairingType.NONE.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
        }
    }

    /**
     * Stops discovery and destroys the singleton, so a later search needs DiscoveryManager.init
     * again, as onCreate does. Exceptions are swallowed; this matters when both onDeviceReady and
     * onBackPressed reach this method.
     */
    public void stopSearch() {
        try {
            DiscoveryManager.getInstance().stop();
            DiscoveryManager.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * For example, three devices show the found text, then " (3) ", then the devices text; an
     * empty list shows the searching text instead.
     */
    public void checkDevices() {
        if (this.devices.size() == 0) {
            this.devicesText.setText(getString(R.string.searching_for_devices));
            return;
        }
        this.devicesText.setText(getString(R.string.found) + " (" + this.devices.size() + ") " + getString(R.string.devives));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed, so it applies the same rule for stopping
        // discovery, and the item is then still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        boolean isFireTV;
        // super closes the screen first; the stored device then decides whether discovery stops.
        // With no stored device, or an error reading it, discovery stops.
        super.onBackPressed();
        try {
            if (StreamingManager.getInstance(this).getDevice() != null) {
                isFireTV = isFireTVDevice(StreamingManager.getInstance(this).getDevice());
            } else {
                isFireTV = false;
            }
        } catch (Exception e) {
            isFireTV = false;
        }
        if (isFireTV) {
            return;
        }
        stopSearch();
    }

    public void startSearch() {
        // Pairing level ON lets services that need pairing ask for it, which triggers
        // onPairingRequired. The listener is added before start so early events reach this screen.
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().addListener(this);
        DiscoveryManager.getInstance().start();
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        // The model is built on the calling thread. The list itself is changed only on the main
        // looper, after a one-second delay.
        final DeviceModel deviceModel = new DeviceModel();
        deviceModel.name = device.getFriendlyName();
        deviceModel.series = device.getModelName();
        deviceModel.deviceIp = device.getIpAddress();
        deviceModel.connectableDevice = device;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The duplicate check relies on DeviceModel's equals.
                if (ConnectActivity.this.devices.contains(deviceModel)) {
                    return;
                }
                ConnectActivity.this.devices.add(deviceModel);
                ConnectActivity.this.adapter.notifyDataSetChanged();
                ConnectActivity.this.checkDevices();
            }
        }, 1000L);
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        // Matches by friendly name and removes only the first match. Returning right after the
        // removal means the iterator is never advanced after the list has changed.
        Iterator<DeviceModel> it = this.devices.iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            DeviceModel deviceModel = it.next();
            if (deviceModel.name.equals(device.getFriendlyName())) {
                this.devices.remove(deviceModel);
                this.adapter.notifyDataSetChanged();
                checkDevices();
                return;
            }
        }
    }

    /**
     * A null device or null service names give false. Otherwise the names are lowercased and
     * searched, so "FireTV, DLNA" gives true.
     */
    public boolean isFireTVDevice(ConnectableDevice device) {
        String serviceName;
        return (device == null || (serviceName = device.getConnectedServiceNames()) == null || !serviceName.toLowerCase().contains("firetv")) ? false : true;
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
    }

    private String getGoogleNativelId(int index) {
        // The id constant is split on commas. For example, with three ids an index of 3 resets
        // both the local index and nativeIdIndex to 0, so the first id is used.
        List<String> myList = new ArrayList<>(Arrays.asList(Constant_Ads.nativeAdId.split(",")));
        Log.e("TAG", "this is getGoogleNativeAdLId: list size  - " + myList.size() + " - index - " + index);
        if (index >= myList.size()) {
            this.nativeIdIndex = 0;
            index = 0;
            Log.e("TAG", "this is getGoogleNativeAdLId: list index change -  " + myList.size() + " - index - " + index);
        }
        return myList.get(index);
    }

    public void refreshAd() {
        // Premium users get no ad request at all.
        if (!AdsManager.getInstance().isPremium(this)) {
            nativeID = getGoogleNativelId(this.nativeIdIndex);
            final FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
            // The placeholder is looked up once and captured for the ad callback below.
            new AdLoader.Builder(this, nativeID).forNativeAd(nativeAd -> {
                // Each loaded ad inflates a fresh view that replaces whatever the placeholder
                // held. The replaced ad is destroyed.
                if (this.nativeAd != null) {
                    this.nativeAd.destroy();
                }
                this.nativeAd = nativeAd;
                this.nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_main, null);
                populateNativeAdView(nativeAd, this.nativeAdView);
                frameLayout.removeAllViews();
                frameLayout.addView(this.nativeAdView);
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // While the shared failure count is below the limit, a failure with the
                    // network up moves to the next ad unit id and loads again. The count goes up
                    // even when offline, and it lives on Constant_Ads, so every screen draws on
                    // the same budget.
                    if (Constant_Ads.isNativeFailAttemptCount < Constant_Ads.failAttempt) {
                        boolean connect = NetworkUtils.isNetworkConnected(ConnectActivity.this);
                        if (connect) {
                            ConnectActivity.this.nativeIdIndex++;
                            try {
                                ConnectActivity.this.refreshAd();
                            } catch (Exception e) {
                                Log.d("TAG", "this is native ads Exception onAdFailedToLoad: " + e);
                            }
                        }
                        Constant_Ads.isNativeFailAttemptCount++;
                    }
                    // A failure event is logged for every failure, retries included.
                    Bundle bundle = new Bundle();
                    bundle.putString("ads_google_native_fail", "True");
                    SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_native_fail", bundle);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("TAG", "this is native ads onAdLoadedonAdLoaded");
                    // Logs a success event for each ad that loads.
                    Bundle bundle = new Bundle();
                    bundle.putString("ads_google_native_sucess", "True");
                    SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_native_sucess", bundle);
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Each asset view is registered with the ad view before content is bound. Price, store and
        // advertiser views are registered here but never filled.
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
            // INVISIBLE keeps the layout space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            // Like the body, INVISIBLE keeps the button's space so the layout does not shift.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        // Called only after all asset views are registered and filled, so the ad view can track
        // them.
        adView.setNativeAd(nativeAd);
        // The video callback only passes onVideoEnd on to super, so video playback gets no custom
        // handling.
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
