package com.teldavia.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Drives in-app billing against the store's billing service: setup, inventory queries and the
 * purchase flow. Each reports through its listener on the main thread. Only one asynchronous
 * operation runs at a time; starting another meanwhile throws IabAsyncInProgressException.
 * A purchase is accepted only when the store's signature of its data verifies against the app's
 * public key (SHA1withRSA); with no key, nothing verifies and no purchase is accepted.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();

    private static final String ITEM_TYPE_INAPP = IInAppBillingService.ITEM_TYPE_INAPP;
    private static final String ITEM_TYPE_SUBS = IInAppBillingService.ITEM_TYPE_SUBS;

    public static final int BILLING_RESPONSE_RESULT_OK = IInAppBillingService.RESULT_OK;

    // The helper's own result codes, apart from the store's response codes
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IInAppBillingService mService;
    private boolean mDebugLog;
    private boolean mSetupDone;
    private boolean mSubscriptionsSupported;
    private boolean mDisposed;
    private boolean mDisposeAfterAsync;
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    // The purchase flow in progress
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * @param inv the inventory, or null when the query failed
         */
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * @param info the purchase, or null when nothing was bought
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown when an asynchronous operation is started while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's public key for purchase signatures, Base64 (X.509)
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Connects to the store's billing service and checks what it supports. The listener is told
     * later, on the main thread, as with a service connection.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) {
                    return;
                }
                IInAppBillingService service = PlayStore.connect(mContext);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                int response = service.isBillingSupported(packageName, ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing support."));
                    return;
                }
                mSubscriptionsSupported =
                        service.isBillingSupported(packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                logDebug("Subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "available.");
                mService = service;
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * False until setup has finished.
     */
    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return mSubscriptionsSupported;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * Lists the owned purchases (those whose signature verifies) and, with querySkuDetails, the
     * store listings. The store calls run on a worker thread; the listener is told on the main
     * thread.
     *
     * @param moreItemSkus in-app items to list; null lists all the store sells to the app
     * @param moreSubsSkus subscriptions to list; null lists all the store sells to the app
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final IInAppBillingService service = mService;
        final boolean subscriptionsSupported = mSubscriptionsSupported;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    queryPurchases(service, inventory, ITEM_TYPE_INAPP);
                    if (querySkuDetails) {
                        querySkuDetails(service, inventory, ITEM_TYPE_INAPP, moreItemSkus);
                    }
                    if (subscriptionsSupported) {
                        queryPurchases(service, inventory, ITEM_TYPE_SUBS);
                        if (querySkuDetails) {
                            querySkuDetails(service, inventory, ITEM_TYPE_SUBS, moreSubsSkus);
                        }
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing the store's answer while refreshing inventory", e);
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    inventory = null;
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    /**
     * Shows the store's buy screen for sku. The outcome reaches the listener through
     * handleActivityResult: the purchase when one was made and its signature verifies, otherwise
     * a failure (for example "User canceled" when nothing was bought).
     *
     * @param oldSkus subscriptions the new one replaces, or null
     * @param extraData developer payload stored with the purchase
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }

        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        mService.buy(act, mContext.getPackageName(), sku, itemType, oldSkus, extraData,
                new IInAppBillingService.BuyResultListener() {
                    @Override
                    public void onBuyResult(final int resultCode, final Intent data) {
                        // Delivered later on the main thread, as an activity result is.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleActivityResult(requestCode, resultCode, data);
                            }
                        });
                    }
                });
    }

    /**
     * Takes the result of the buy screen. Returns false when the result is not for the purchase
     * flow in progress, so the caller handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (mDisposed) {
            return true;
        }

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        int responseCode = data.getIntExtra(IInAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(IInAppBillingService.INAPP_DATA_SIGNATURE);

        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful result code from purchase activity.");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, dataSignature)) {
                Log.e(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), null);
                return true;
            }
            logDebug("Purchase signature successfully verified.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            Log.e(TAG, "Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Releases the helper now, or once the running asynchronous operation has ended. Listeners
     * are not told anything after that.
     */
    public void disposeWhenFinished() {
        if (mAsyncInProgress) {
            logDebug("Will dispose after async operation finishes.");
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mService = null;
        mPurchaseListener = null;
        mDisposed = true;
    }

    static String getResponseDesc(int code) {
        switch (code) {
            case IInAppBillingService.RESULT_OK:
                return "0:OK";
            case IInAppBillingService.RESULT_USER_CANCELED:
                return "1:User Canceled";
            case IInAppBillingService.RESULT_BILLING_UNAVAILABLE:
                return "3:Billing Unavailable";
            case IInAppBillingService.RESULT_ITEM_UNAVAILABLE:
                return "4:Item unavailable";
            case IInAppBillingService.RESULT_ERROR:
                return "6:Error";
            case IInAppBillingService.RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case IABHELPER_BAD_RESPONSE:
                return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED:
                return "-1003:Purchase signature verification failed";
            case IABHELPER_USER_CANCELLED:
                return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return "-1006:Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return "-1009:Subscriptions not available";
            default:
                return code + ":Unknown";
        }
    }

    private void queryPurchases(IInAppBillingService service, Inventory inventory, String itemType)
            throws JSONException {
        logDebug("Querying owned items, item type: " + itemType);
        for (IInAppBillingService.OwnedPurchase owned : service.getPurchases(mContext.getPackageName(), itemType)) {
            if (verifyPurchase(owned.purchaseData, owned.signature)) {
                inventory.addPurchase(new Purchase(itemType, owned.purchaseData, owned.signature));
            } else {
                // Refused: a purchase whose signature does not verify is left out of the inventory.
                Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item: " + owned.purchaseData);
            }
        }
    }

    private void querySkuDetails(IInAppBillingService service, Inventory inventory, String itemType, List<String> skus)
            throws JSONException {
        logDebug("Querying SKU details, item type: " + itemType);
        for (String json : service.getSkuDetails(mContext.getPackageName(), itemType, skus)) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
    }

    /**
     * True only when signature is a valid signature of signedData by the private key matching the
     * app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        String base64PublicKey = mSignatureBase64;
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data, key or signature.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
