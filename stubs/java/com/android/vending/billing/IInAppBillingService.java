package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Google Play in-app billing service, which cannot be had here: the calls the
 * app's billing helper (IabHelper) makes on the store, in plain Java. Get one from
 * {@link PlayStore#connect}. The store calls may block, so callers run them off the main thread.
 */
public interface IInAppBillingService {

    /** Item types. */
    String ITEM_TYPE_INAPP = "inapp";
    String ITEM_TYPE_SUBS = "subs";

    /** Store response codes. */
    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;
    int RESULT_ITEM_UNAVAILABLE = 4;
    int RESULT_ERROR = 6;
    int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Extras of the result data a buy flow ends with. */
    String RESPONSE_CODE = "RESPONSE_CODE";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * A purchase the store account owns: the purchase JSON (orderId, packageName, productId,
     * purchaseTime, purchaseState, developerPayload, purchaseToken) and the store's signature of
     * it, Base64.
     */
    final class OwnedPurchase {
        public final String purchaseData;
        public final String signature;

        public OwnedPurchase(String purchaseData, String signature) {
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    /**
     * Answer of the store's buy screen, in the form of an activity result: Activity.RESULT_OK or
     * RESULT_CANCELED, and data with RESPONSE_CODE and, for a purchase, INAPP_PURCHASE_DATA and
     * INAPP_DATA_SIGNATURE.
     */
    interface BuyResultListener {
        void onBuyResult(int resultCode, Intent data);
    }

    /** RESULT_OK when the store sells items of this type to the app. */
    int isBillingSupported(String packageName, String itemType);

    /**
     * Details JSON (productId, type, price, title, description) of the given items of this type;
     * skus == null asks for every item of this type the store sells to the app.
     */
    List<String> getSkuDetails(String packageName, String itemType, List<String> skus);

    /** Purchases of this type the store account owns. */
    List<OwnedPurchase> getPurchases(String packageName, String itemType);

    /**
     * Shows the store's buy screen for sku over the activity; the listener gets its answer.
     * oldSkus are subscriptions the new one replaces (may be null).
     */
    void buy(Activity activity, String packageName, String sku, String itemType, List<String> oldSkus,
             String developerPayload, BuyResultListener listener);
}
