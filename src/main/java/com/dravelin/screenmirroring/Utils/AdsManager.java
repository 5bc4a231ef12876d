/*
 * Lazily created singleton that owns the billing processor and decides whether the user is
 * premium, through a lifetime purchase or either subscription. init must run first, as
 * MainApplication does, because getBP, makeSubscription and makePurchase use the processor without
 * a null check. Billing events become CLOSE_PREMIUM and BILLING_INIT broadcasts, or a failure
 * toast.
 */
package com.dravelin.screenmirroring.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.ads.Constant_Ads;

/**
 * Holds the billing processor and the app-wide ad/premium flags.
 */
public class AdsManager {
    private static AdsManager instance;
    private BillingProcessor bp;
    /**
     * Plain public flags shared by screens. adsIsReady is set from the ads SDK's completion
     * callback.
     */
    public boolean adsIsReady, premiumOfferWasShown, premiumOfferWasClosed;

    /**
     * Not synchronized, so it relies on first use from a single thread, as in
     * MainApplication.onCreate.
     */
    public static AdsManager getInstance() {
        if (instance == null)
            instance = new AdsManager();
        return instance;
    }

    public void init(final Context context) {
        // The handler keeps the context passed to init for its broadcasts and toast;
        // MainApplication passes the application itself.
        bp = new BillingProcessor(context, null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                context.sendBroadcast(new Intent("CLOSE_PREMIUM"));
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Toast.makeText(context, R.string.msg_subscribe_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {
                context.sendBroadcast(new Intent("BILLING_INIT"));
            }
        });
        bp.initialize();
    }

    public BillingProcessor getBP() {
        return bp;
    }

    /**
     * When Constant_Ads.isTimerStart is set, premium is reported without asking billing. Otherwise
     * the answer is false until the processor has initialised, so an early call such as
     * MainActivity's in onCreate can report not premium.
     */
    public boolean isPremium(Context context) {
        if (Constant_Ads.isTimerStart)
            return true;
        return bp != null && bp.isInitialized() && (bp.isPurchased("com.dravelin.screenmirroring.lifetime")
                || bp.isSubscribed("com.dravelin.screenmirroring.1month")
                || bp.isSubscribed("com.dravelin.screenmirroring.1year"));
    }

    public void makeSubscription(Activity activity, String sku) {
        bp.subscribe(activity, sku);
    }

    public void makePurchase(Activity activity, String sku) {
        bp.purchase(activity, sku);
    }
}
