// Stand-in for the anjlab Android In-App Billing library (not served by any registry here): a store that is ready at once, lists a small catalogue it ships and answers every
// purchase and subscription unpaid (the handler hears BILLING_RESPONSE_RESULT_USER_CANCELED, nothing becomes owned).
// Only a test's own markOwnedForTest call makes a product owned. Every answer is posted to the main thread.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    // product id, price, true for a subscription
    private static final Object[][] CATALOGUE = {
            {"com.dravelin.screenmirroring.1month", "$3.99", true},
            {"com.dravelin.screenmirroring.1year", "$24.99", true},
            {"com.dravelin.screenmirroring.lifetime", "$49.99", false}};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;
    private final Set<String> owned = new HashSet<>();
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        initialized = true;
        main.post(handler::onBillingInitialized);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean isSubscribed(String productId) {
        return owned.contains(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        main.post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null));
        return true;
    }

    public boolean subscribe(Activity activity, String productId) {
        return purchase(activity, productId);
    }

    public void getSubscriptionsListingDetailsAsync(List<String> productIds, ISkuDetailsResponseListener listener) {
        list(productIds, true, listener);
    }

    public void getPurchaseListingDetailsAsync(String productId, ISkuDetailsResponseListener listener) {
        list(Collections.singletonList(productId), false, listener);
    }

    private void list(List<String> productIds, boolean subscription, ISkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : productIds) {
            for (Object[] product : CATALOGUE) {
                if (product[0].equals(id) && product[2].equals(subscription)) {
                    found.add(new SkuDetails(id, (String) product[1]));
                }
            }
        }
        main.post(() -> {
            if (found.isEmpty()) {
                listener.onSkuDetailsError("No product found for " + productIds);
            } else {
                listener.onSkuDetailsResponse(found);
            }
        });
    }

    public void markOwnedForTest(String productId) {
        owned.add(productId);
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }
}
