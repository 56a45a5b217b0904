package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play Store app's billing service on the device. It answers UNPAID:
 * billing and subscriptions are supported, the catalogue holds the two Pro subscriptions with
 * prices, the account owns nothing, and every buy screen ends the way it does when nothing is
 * bought (the user backs out: RESULT_CANCELED, RESPONSE_CODE = RESULT_USER_CANCELED).
 *
 * <p>Only tests make it paid, through the static test hooks below, which the app never calls.
 * A test-paid purchase is served as given: it is the test's own purchase JSON and signature,
 * and the app's billing helper still checks that signature against the app's key.
 */
public final class PlayStore {

    /** Subscriptions the store sells to the app: sku, price, title. */
    private static final String[][] SUBSCRIPTIONS = {
            {"playerline_pro_monthly", "$2.99", "Pro (monthly)"},
            {"playerline_pro_yearly", "$19.99", "Pro (yearly)"},
    };

    private static final Object sLock = new Object();
    private static final List<IInAppBillingService.OwnedPurchase> sOwnedSubscriptions = new ArrayList<>();
    private static IInAppBillingService.OwnedPurchase sApprovedPurchase;
    /** Test-set prices by sku; a null price: the store does not list that subscription. */
    private static final Map<String, String> sPrices = new HashMap<>();

    private static final IInAppBillingService sService = new Service();

    private PlayStore() {
    }

    /** The billing service of the store on this device. */
    public static IInAppBillingService connect(Context context) {
        return sService;
    }

    /**
     * Test hook: the store account owns this subscription purchase from now on (it is listed by
     * getPurchases). Never called by the app.
     */
    public static void putOwnedSubscription(String purchaseData, String signature) {
        synchronized (sLock) {
            sOwnedSubscriptions.add(new IInAppBillingService.OwnedPurchase(purchaseData, signature));
        }
    }

    /**
     * Test hook: the next buy screen for the subscription named by purchaseData's productId ends
     * with this purchase, which the account then owns. Never called by the app.
     */
    public static void approveNextPurchase(String purchaseData, String signature) {
        synchronized (sLock) {
            sApprovedPurchase = new IInAppBillingService.OwnedPurchase(purchaseData, signature);
        }
    }

    /**
     * Test hook: the store lists the subscription sku at this price (as the store formats it for
     * the account's country); null: the store does not list it. Never called by the app.
     */
    public static void setPrice(String sku, String price) {
        synchronized (sLock) {
            sPrices.put(sku, price);
        }
    }

    /** Test hook: back to unpaid (nothing owned, nothing approved, the usual prices). */
    public static void reset() {
        synchronized (sLock) {
            sOwnedSubscriptions.clear();
            sApprovedPurchase = null;
            sPrices.clear();
        }
    }

    private static String[] findSubscription(String sku) {
        for (String[] subscription : SUBSCRIPTIONS) {
            if (subscription[0].equals(sku)) {
                return subscription;
            }
        }
        return null;
    }

    private static String productIdOf(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("productId");
        } catch (JSONException e) {
            return null;
        }
    }

    private static final class Service implements IInAppBillingService {

        @Override
        public int isBillingSupported(String packageName, String itemType) {
            return ITEM_TYPE_INAPP.equals(itemType) || ITEM_TYPE_SUBS.equals(itemType)
                    ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public List<String> getSkuDetails(String packageName, String itemType, List<String> skus) {
            List<String> details = new ArrayList<>();
            if (!ITEM_TYPE_SUBS.equals(itemType)) {
                return details;
            }
            for (String[] subscription : SUBSCRIPTIONS) {
                if (skus != null && !skus.contains(subscription[0])) {
                    continue;
                }
                String price;
                synchronized (sLock) {
                    price = sPrices.containsKey(subscription[0]) ? sPrices.get(subscription[0]) : subscription[1];
                }
                if (price == null) {
                    continue;
                }
                try {
                    details.add(new JSONObject()
                            .put("productId", subscription[0])
                            .put("type", ITEM_TYPE_SUBS)
                            .put("price", price)
                            .put("title", subscription[2])
                            .put("description", subscription[2])
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return details;
        }

        @Override
        public List<OwnedPurchase> getPurchases(String packageName, String itemType) {
            synchronized (sLock) {
                return ITEM_TYPE_SUBS.equals(itemType)
                        ? new ArrayList<>(sOwnedSubscriptions) : new ArrayList<OwnedPurchase>();
            }
        }

        @Override
        public void buy(Activity activity, String packageName, String sku, String itemType, List<String> oldSkus,
                        String developerPayload, BuyResultListener listener) {
            Intent data = new Intent();
            if (!ITEM_TYPE_SUBS.equals(itemType) || findSubscription(sku) == null) {
                data.putExtra(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
                listener.onBuyResult(Activity.RESULT_OK, data);
                return;
            }
            OwnedPurchase approved;
            synchronized (sLock) {
                approved = sApprovedPurchase;
                if (approved != null && sku.equals(productIdOf(approved.purchaseData))) {
                    sApprovedPurchase = null;
                    sOwnedSubscriptions.add(approved);
                } else {
                    approved = null;
                }
            }
            if (approved == null) {
                // Nothing is bought: the buy screen is closed without a purchase.
                data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
                listener.onBuyResult(Activity.RESULT_CANCELED, data);
                return;
            }
            data.putExtra(RESPONSE_CODE, RESULT_OK);
            data.putExtra(INAPP_PURCHASE_DATA, approved.purchaseData);
            data.putExtra(INAPP_DATA_SIGNATURE, approved.signature);
            listener.onBuyResult(Activity.RESULT_OK, data);
        }
    }
}
