/*
 * Runs the purchase screen. It offers a monthly subscription, a yearly subscription and a one-time
 * purchase through AdsManager, plus a rewarded ad that starts or extends a TimerManager countdown.
 * Prices come from the billing processor once it reports initialized, either straight away in
 * onCreate or when the "BILLING_INIT" broadcast arrives, and are written into the price labels and
 * the privacy text. Rewarded ad ids are taken in turn from a comma-separated list in Constant_Ads.
 * Loading starts only after the user confirms a dialog, and the ad is shown only while the
 * progress dialog is still up. Countdown ticks and completion arrive as local broadcasts that
 * update the watch-ads description.
 */
package com.dravelin.screenmirroring;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravelin.screenmirroring.Utils.AdsManager;
import com.dravelin.screenmirroring.ads.Constant_Ads;
import com.dravelin.screenmirroring.ads.InterstititalNativeAds.AdUtilsInterstitial;
import com.dravelin.screenmirroring.ads.InterstititalNativeAds.adsResponceCallback;
import com.dravelin.screenmirroring.ads.TimerManager;
import com.dravelin.screenmirroring.ads.dialoge.DeleteDialog;
import com.dravelin.screenmirroring.ads.dialoge.DeleteItemsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopActivity extends AppCompatActivity implements adsResponceCallback {


    private ImageButton btn_close;
    private Button btn_free;
    private TextView txt_monthly, txt_onetime, privacy, tv_price_2, monthPrice, lifetimePrice;
    private TextView txt_watch_ads, txt_watch_ads_dec;
    private RelativeLayout rl_rewarded;

    /**
     * Holds the last loaded rewarded ad; onAdLoaded sets it and showRewardedAds reads it.
     */
    RewardedAd rewardedAd;
    private String actualYearlySub;

    /**
     * Index of the next id to use from the comma-separated rewarded id list; getGoogleRewarderId
     * advances it and wraps it, and a successful load resets it to 0.
     */
    int rewardedAdsCount = 0;
    /**
     * Progress dialog shown while a rewarded ad loads; whether it is still showing decides in
     * onAdLoaded if the ad is shown at all.
     */
    ProgressDialog dialog;
    private TimerManager timerManager;

    /**
     * Fetched product details; refreshinAppPurchasedDetails reads index 0 as the monthly price, 1
     * as the yearly price and 2 as the lifetime price.
     */
    ArrayList<SkuDetails> arrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // Created here, before any rewarded ad can be dismissed, because the dismiss callback
        // starts the timer or adds time to it.
        timerManager=new TimerManager(ShopActivity.this);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closeOffer runs before finish so the interstitial check sees
                // premiumOfferWasClosed as it was before this close.
                closeOffer();
                finish();
            }
        });
        btn_free = findViewById(R.id.btn_free);
        txt_monthly = findViewById(R.id.txt_monthly);
        txt_onetime = findViewById(R.id.btn_onetime);
        privacy = findViewById(R.id.privacy);
        tv_price_2 = findViewById(R.id.tv_price_2);
        monthPrice = findViewById(R.id.monthPrice);
        lifetimePrice = findViewById(R.id.lifetimePrice);
        txt_watch_ads = findViewById(R.id.txt_watch_ads);
        txt_watch_ads_dec = findViewById(R.id.txt_watch_ads_dec);
        Log.e("TAG", "this is onCreate: isTimerStart " +Constant_Ads.isTimerStart );

        rl_rewarded = findViewById(R.id.rl_rewarded);
        // The rewarded-ad row is shown only when the isshowRewarded setting is 0; any other value
        // hides it.
        if (Constant_Ads.isshowRewarded==0) {
            rl_rewarded.setVisibility(View.VISIBLE);
        } else {
            rl_rewarded.setVisibility(View.GONE);
        }

        actualYearlySub = "com.dravelin.screenmirroring.1year";

        txt_watch_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm callback, onDelete, starts loading; onClose does nothing, so
                // cancelling the dialog loads no ad.
                new DeleteDialog(ShopActivity.this, getString(R.string.rewarded_ads), getString(R.string.rewarded_ads_desc), new DeleteItemsResponse() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDelete(boolean isDelete) {
                        // The dialog can be dismissed by a touch outside it; onAdLoaded then finds
                        // it not showing and does not show the ad.
                        dialog = ProgressDialog.show(ShopActivity.this, getString(R.string.loading_rewarded_ads), getString(R.string.loading_rewarded_ads_desc), true);
                        dialog.setCanceledOnTouchOutside(true);
                        loadRewarderAds();
                    }
                }).show();
            }
        });

        btn_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The free button starts the yearly subscription product.
                AdsManager.getInstance().makeSubscription(ShopActivity.this, actualYearlySub);
            }
        });


        txt_monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdsManager.getInstance().makeSubscription(ShopActivity.this, "com.dravelin.screenmirroring.1month");
            }
        });


        txt_onetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsManager.getInstance().makePurchase(ShopActivity.this, "com.dravelin.screenmirroring.lifetime");
            }
        });
        // Fills the prices now if billing is already initialized; otherwise the BILLING_INIT
        // receiver registered below makes the same call later.
        readPrices();

        // Both receivers are unregistered in onDestroy.
        registerReceiver(billingBroadcast, new IntentFilter("BILLING_INIT"));
        // A CLOSE_PREMIUM broadcast closes this screen from elsewhere.
        registerReceiver(premiumBroadcast, new IntentFilter("CLOSE_PREMIUM"));

        FirebaseAnalytics.getInstance(this).logEvent("Screen_ShopActivity", null);

        // Register BroadcastReceiver for receiving countdown updates
        BroadcastReceiver timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The timer sends its remaining time as a ready-made string, which is shown as is.
                String timeLeft = intent.getStringExtra("remaining_time");
                txt_watch_ads_dec.setText(timeLeft);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("TIMER_UPDATE"));

        // Register BroadcastReceiver for receiving timer completion
        BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            // Clears the shared isTimerStart flag so the next rewarded ad starts a fresh timer
            // instead of adding time, then restores the default description.
            @Override
            public void onReceive(Context context, Intent intent) {
                // Timer finished
                Constant_Ads.isTimerStart=false;
                txt_watch_ads_dec.setText(getString(R.string.watch_ads_time));
                Toast.makeText(context, "Your time is over for premium access!", Toast.LENGTH_SHORT).show();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(completeReceiver, new IntentFilter("TIMER_FINISHED"));
    }

    BroadcastReceiver billingBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readPrices();
        }
    };

    BroadcastReceiver premiumBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(billingBroadcast);
        unregisterReceiver(premiumBroadcast);

        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    /**
     * Queries prices only when the billing processor exists and reports initialized; any exception
     * is swallowed, which leaves the layout's default price text.
     */
    public void readPrices() {
        try {
            if (AdsManager.getInstance().getBP() != null) {
                if (AdsManager.getInstance().getBP().isInitialized()) {
                    getallinAppPrice();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Chains two async queries: the two subscriptions first, then the lifetime product from inside
     * that callback. The labels are therefore refreshed only after both queries have answered,
     * with the lifetime detail inserted at index 2 after the subscription entries.
     */
    private void getallinAppPrice() {
        List<String> subsIds = new ArrayList<String>();
        subsIds.add("com.dravelin.screenmirroring.1month");
        subsIds.add("com.dravelin.screenmirroring.1year");
        AdsManager.getInstance().getBP().getSubscriptionsListingDetailsAsync(subsIds, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> subsList) {
                // Subscription details are appended in the order the billing library returns them.
                int subsize = subsList.size();
                Log.i("TAG", "this is subsize: " + subsize);
                for (int i =0;i<subsize;i++) {
                    arrayList.add(subsList.get(i));
                    Log.i("TAG", "this is getSubscriptionsListingDetailsAsync onSkuDetailsResponse: "+subsList.get(i));
                }
                Log.i("TAG", "this is getSubscriptionsListingDetailsAsync onSkuDetailsResponse: "+arrayList);
                AdsManager.getInstance().getBP().getPurchaseListingDetailsAsync("com.dravelin.screenmirroring.lifetime", new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> list) {
                        arrayList.add(2,list.get(0));
                        Log.i("TAG", "this is getPurchaseListingDetailsAsync onSkuDetailsResponse: "+list.get(0));
                        refreshinAppPurchasedDetails();
                    }

                    @Override
                    public void onSkuDetailsError(String s) {
                        Log.i("TAG", "this is getPurchaseListingDetailsAsync onSkuDetailsResponse: "+s);
                    }
                });

            }

            @Override
            public void onSkuDetailsError(String error) {
                Toast.makeText(ShopActivity.this, "Error while getiing in App Purchased details", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "this is getSubscriptionsListingDetailsAsync onSkuDetailsResponse: "+error);
            }
        });
        // This runs as soon as the async request is sent, so it may log the list before the
        // callbacks have filled it.
        Log.i("TAG", "this is final arraylist : "+arrayList.toString());
    }

    private void refreshinAppPurchasedDetails() {
        // Writes the yearly, monthly and lifetime labels from indexes 1, 0 and 2; otherwise a
        // toast reports the count that was fetched.
        if(arrayList.size()>=2){
            Log.i("TAG", "this is if refreshinAppPurchasedDetails: "+arrayList.size());
            tv_price_2.setText(getString(R.string.free_trial_then) +arrayList.get(1).priceText+getString(R.string.per_year));
            monthPrice.setText(getString(R.string.only)+arrayList.get(0).priceText+getString(R.string.per_month));
            lifetimePrice.setText(arrayList.get(2).priceText+getString(R.string.one_time_payment));


            // The layout's privacy text contains the literal amounts "$4.99" and "$29.99"; they
            // are replaced with the fetched monthly (index 0) and yearly (index 1) price strings.
            String privacyText = privacy.getText().toString();
            privacyText = privacyText.replace("$4.99", arrayList.get(0).priceText);
            privacyText = privacyText.replace("$29.99", arrayList.get(1).priceText);
            privacy.setText(privacyText);
        }
        else {
            Log.i("TAG", "this is else refreshinAppPurchasedDetails: "+arrayList.size());
            Toast.makeText(this, "fatching details Failed " + arrayList.size(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Back works only once the shared AdsManager.premiumOfferWasClosed flag is true; while it is
     * false the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (AdsManager.getInstance().premiumOfferWasClosed) {
            super.onBackPressed();
            closeOffer();
        }
    }

    /**
     * Requests the opening-screen interstitial only if the offer was already closed once and the
     * user is not premium, then sets the flag. Example: with the flag false no ad is shown and the
     * flag becomes true; on the next close by a non-premium user the interstitial is requested.
     */
    public void closeOffer() {
        if (AdsManager.getInstance().premiumOfferWasClosed && !AdsManager.getInstance().isPremium(this)) {

            Log.i("TAG", "that is closeOffer: " + AdsManager.getInstance().isPremium(this));
            String Adstype = AdUtilsInterstitial.getInstance().showInterstitialAds(ShopActivity.this, "openingscreen");
              if (Adstype.contains("noAds")) {
            }
        }
        AdsManager.getInstance().premiumOfferWasClosed = true;
    }

    @Override
    public void getAdsDismisedlistner(Activity activity, String nexttask) {

    }


    /**
     * When no billing processor exists the result is dropped without calling super; otherwise it
     * passes through super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AdsManager.getInstance().getBP() == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Splits Constant_Ads.rewardedAdId on commas, wraps the index to 0 once it is past the end,
     * then returns that id and advances the index. Example with ids a,b: count 0 gives a, count 1
     * gives b, count 2 wraps and gives a.
     */
    private String getGoogleRewarderId() {
        List<String> rewardedIds = new ArrayList<>(Arrays.asList(Constant_Ads.rewardedAdId.split(",")));
        if (rewardedAdsCount > (rewardedIds.size() - 1)) {
            rewardedAdsCount = 0;

        }
        return rewardedIds.get(rewardedAdsCount++);
    }

    public void loadRewarderAds() {
        // Requires dialog to be set already, as the watch-ads confirm path does. On failure it
        // logs to Firebase Analytics, cancels the dialog and tells the user.
        RewardedAd.load(this, getGoogleRewarderId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.e("TAG", "this is Failed to load Rewarded Ads" + loadAdError.toString());
                        Bundle params = new Bundle();
                        params.putString("ads_google_rewarded_fail", "True");
                        SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_rewarded_fail", params);
                        dialog.cancel();
                        Toast.makeText(ShopActivity.this, "Failed to load Rewarded Ads, please try after some  times.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {

                        // A successful load resets the rotation to the first id, while a failure
                        // leaves the index advanced so the next attempt tries the next id.
                        rewardedAdsCount = 0;
                        rewardedAd = ad;
                        if (dialog.isShowing()) {
                            showRewardedAds();
                        }
                        Log.i("TAG", "Ad was loaded.");

                    }
                }
        );
    }

    /**
     * Cancels the progress dialog, shows the ad and sets its full-screen callback; the reward
     * callback only logs, and the timer changes when the ad is dismissed.
     */
    public void showRewardedAds() {
        if (rewardedAd != null) {
            dialog.cancel();
            rewardedAd.show(ShopActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.i("TAG", "that is The user earned the reward.");
                }
            });
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    // The first dismissal starts the timer and sets the shared isTimerStart flag;
                    // while a timer is running, each further ad adds Constant_Ads.freeMinutes
                    // instead.
                    if(!Constant_Ads.isTimerStart){
                        Toast.makeText(ShopActivity.this, "isTimerStart", Toast.LENGTH_SHORT).show();
                        timerManager.startTimer();
                        Constant_Ads.isTimerStart=true;
                    }else{
                        Toast.makeText(ShopActivity.this, "addTime", Toast.LENGTH_SHORT).show();
                        timerManager.addTime(Constant_Ads.freeMinutes);
                    }
                    Bundle params = new Bundle();
                    params.putString("ads_google_rewarded_sucess", "True");
                    SplashscreenActivity.mFirebaseAnalytics.logEvent("ads_google_rewarded_sucess", params);
                }
            });
        } else {
            Toast.makeText(ShopActivity.this, "", Toast.LENGTH_SHORT).show();
        }

    }
}
