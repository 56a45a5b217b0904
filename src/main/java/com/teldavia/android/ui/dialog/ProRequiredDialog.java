/*
 * Shows a title-less alert saying a PRO membership is needed, sending the user either to the
 * membership screen or to the main app's store listing. Which button and message appear is decided
 * by comparing the literals "nhl" and "allSports". Because they differ, the install-main-app
 * button and the sport-specific message are shown, and Become Pro is hidden. Loading the dialog
 * and tapping Become Pro are reported through PLTrackingHelper under the label passed to
 * newInstance.
 */
package com.teldavia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

/**
 * Used for showing dialog that offers user to know more
 * about PRO version.
 */

public class ProRequiredDialog extends DialogFragment implements View.OnClickListener {

    private final String TAG = ProRequiredDialog.class.getSimpleName();

    /**
     * Set only by newInstance, so it is null in a fragment recreated by the system; it is sent
     * with every tracked event.
     */
    private String mTrackingLabel;

    public static ProRequiredDialog newInstance(String trackingLabel) {
        ProRequiredDialog dialog = new ProRequiredDialog();
        dialog.mTrackingLabel = trackingLabel;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.pro_required_dialog, null);
        alertDialogBuilder.setView(dialogView);

        Button mBtnBecomePro = (Button)dialogView.findViewById(R.id.btn_become_pro);
        mBtnBecomePro.setOnClickListener(this);

        // Both literal comparisons are constant: "nhl" never equals "allSports", so this block
        // always runs and the message check below always takes its else branch.
        if(!"nhl".equals("allSports")) {
            Button mBtnInstallMainApp = (Button)dialogView.findViewById(R.id.btn_install_main_app);
            mBtnInstallMainApp.setVisibility(View.VISIBLE);
            mBtnBecomePro.setVisibility(View.GONE);
            mBtnInstallMainApp.setOnClickListener(this);
        }

        TextView mTvMessage = (TextView)dialogView.findViewById(R.id.tv_message);
        if("nhl".equals("allSports")) {
            mTvMessage.setText(ConfigManager.getInstance().getProConfig().getProConfigContent().getMessageProRequired());
        }else{
            mTvMessage.setText(getString(R.string.pro_required_for_sport_specific_app));
        }

        Dialog dialogToReturn =  alertDialogBuilder.create();
        dialogToReturn.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reported every time onCreateDialog runs, including when the system recreates the dialog.
        trackEvent("Become a Pro Popup Load");

        return dialogToReturn;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The click is tracked before the membership screen opens, and the dialog is dismissed
            // afterwards.
            case R.id.btn_become_pro:

                trackEvent("Become a Pro Popup Click");
                openMyMembership();
                dismiss();
                break;
            // This path records no tracking event.
            case R.id.btn_install_main_app:
                Utils.goToMainAppInPlayStore(getActivity());
                this.dismiss();
                break;
        }
    }

    private void openMyMembership() {
        Intent myMembershipIntent = new Intent(getActivity(), MyMembershipActivity.class);
        startActivity(myMembershipIntent);
    }

    /**
     * Any exception from creating the helper or sending the event is caught, logged to Crashlytics
     * and printed, so tracking failures never stop the dialog; every event uses the fixed second
     * argument "Pro" and a null fourth.
     */
    private void trackEvent(String event) {

        try {
            PLTrackingHelper myTracker = new PLTrackingHelper(getContext());
            Log.d(TAG, "event: " + event + " | label: " + mTrackingLabel);
            myTracker.trackEvent(event,"Pro",mTrackingLabel,null);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

}
