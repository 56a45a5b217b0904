/*
 * Connects to in-app billing with the public key from resources, then, once setup succeeds,
 * queries the inventory and sends the token of each monthly or yearly pro subscription it finds to
 * PlayerlineService.proSendReceipt. Calling init starts the chain. This object is both the setup
 * listener and the inventory listener, so results arrive on its two callbacks in that order. A
 * failed setup or a failed query does nothing beyond logging.
 */
package com.teldavia.android.billing;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;

public class IabManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

    private final String TAG = IabManager.class.getSimpleName();
    private Context mContext;
    private IabHelper mHelper;


    private static final String PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU = "playerline_pro_monthly";
    private static final String PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU = "playerline_pro_yearly";


    public IabManager(Context context) {
        mContext = context;
    }

    public void init() {
        mHelper = new IabHelper(mContext, mContext.getString(R.string.base_64_encoded_public_key));

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup; this listener is called once setup completes.
        mHelper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "IAB Setup finished.");

        if (result.isSuccess()) {

            try {
                // Runs only after setup succeeds; this object receives the result in
                // onQueryInventoryFinished.
                mHelper.queryInventoryAsync(true, null, null, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Crashlytics.logException(e);
                Log.d(TAG, "IAB - Error querying inventory. Another async operation in progress.");
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        Log.d(TAG, "IAB onQueryInventoryFinished.");

        // Returns early if a callback arrives while no helper is set.
        if (mHelper == null) {
            return;
        }
        if (!result.isFailure()) {
            Log.d(TAG, "IAB - Query inventory was successful.");
            inv.getPurchase(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU);

            Purchase proSubscriptionMonthly = inv.getPurchase(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU);

            if (proSubscriptionMonthly != null) {
                Log.d(TAG, "IAB - monthly subscription: " + proSubscriptionMonthly.toString());

                // Both subscriptions are sent with the same second argument, so a user holding
                // both sends two receipts.
                PlayerlineService.proSendReceipt(mContext, proSubscriptionMonthly.getToken(), "1");
            }

            Purchase proSubscriptionYearly = inv.getPurchase(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU);
            if (proSubscriptionYearly != null) {
                Log.d(TAG, "IAB - yearly subscription: " + proSubscriptionYearly.toString());
                PlayerlineService.proSendReceipt(mContext, proSubscriptionYearly.getToken(), "1");
            }
        }
    }
}
