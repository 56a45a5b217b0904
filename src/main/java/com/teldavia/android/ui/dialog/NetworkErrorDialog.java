/*
 * Shows an alert about a failed network request described by a NetworkErrorEvent, with Retry, Send
 * feedback, Cancel and, optionally, Show response buttons. getFinalErrorMessage maps three known
 * raw messages to string resources and passes any other through. Show response stays visible only
 * when the SHOW_SERVER_RESPONSE preference reads "true" and the message is the server error text.
 * Retry and Cancel clear the shared PlayerlineBaseFragment.isNoConnectionDialogShown flag. Send
 * feedback hands the listener a text report built from the event's message, URL, parameters and
 * response.
 */
package com.teldavia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.ui.fragment.PlayerlineBaseFragment;
import com.teldavia.android.utils.SharedPreference;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows dialog for showing information about network error
 */

public class NetworkErrorDialog extends DialogFragment implements View.OnClickListener {

    private final String TAG = NetworkErrorDialog.class.getSimpleName();

    /**
     * Set by newInstance; a fragment recreated by the system has none, so its Retry and Send
     * feedback do nothing.
     */
    private OnNetworkErrorDialogActionsPerformed mListener;

    /**
     * Set only by newInstance and may be null; buildRequestInfo and getFinalErrorMessage both
     * handle a null event.
     */
    private NetworkErrorEvent mErrorEvent;

    private TextView mTvParams;
    private TextView mTvRequestedUrl;
    private TextView mTvResponse;

    public interface OnNetworkErrorDialogActionsPerformed {

        public void onRetryClicked();

        public void onSendFeedbackClicked(String feedback);
    }

    public static NetworkErrorDialog newInstance(OnNetworkErrorDialogActionsPerformed listener,
                                                 NetworkErrorEvent errorEvent) {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.mListener = listener;
        dialog.mErrorEvent = errorEvent;
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String dialogMessage = getFinalErrorMessage();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(getString(R.string.oops_text));
        alertDialogBuilder.setMessage(dialogMessage);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.network_alert_dialog, null);

        alertDialogBuilder.setView(dialogView);

        Button mBtnRetry = (Button) dialogView.findViewById(R.id.btn_retry);
        mBtnRetry.setOnClickListener(this);

        Button mBtnSendFeedback = (Button) dialogView.findViewById(R.id.btn_send_feedback);
        mBtnSendFeedback.setOnClickListener(this);

        Button mBtnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        Button mBtnShowResponse = (Button) dialogView.findViewById(R.id.btn_show_response);
        mBtnShowResponse.setOnClickListener(this);

        mTvResponse = (TextView) dialogView.findViewById(R.id.tv_response);
        mTvRequestedUrl = (TextView) dialogView.findViewById(R.id.tv_requested_url);
        mTvParams = (TextView) dialogView.findViewById(R.id.tv_params);

        // The show-response button is hidden unless both checks pass: the trimmed preference
        // equals "true" exactly, and the message equals the server error text. A timeout, for
        // example, maps to retry_data_load, so the button is hidden and the feedback button gets
        // its btn_send_feedback label.
        if (!"true".equals(SharedPreference.getData(getActivity(), SharedPreference.SHOW_SERVER_RESPONSE).trim()) ||
                !dialogMessage.equals(getString(R.string.server_error_message))) {
            mBtnShowResponse.setVisibility(View.GONE);
            mBtnSendFeedback.setText(getString(R.string.btn_send_feedback));

        }

        return alertDialogBuilder.create();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_retry:
                // Without a listener Retry neither dismisses nor clears the flag, while Cancel
                // always does both.
                if (mListener != null) {
                    PlayerlineBaseFragment.isNoConnectionDialogShown = false;
                    this.dismiss();
                    mListener.onRetryClicked();
                }
                break;
            case R.id.btn_cancel:
                PlayerlineBaseFragment.isNoConnectionDialogShown = false;
                this.dismiss();
                break;
            case R.id.btn_send_feedback:
                if (mListener != null) {
                    this.dismiss();
                    mListener.onSendFeedbackClicked(buildRequestInfo());
                }
                break;
            // Fills the three text views in place and leaves the dialog open; a null response
            // shows a placeholder, and the params view appears only when the event has params.
            case R.id.btn_show_response:

                mTvRequestedUrl.setVisibility(View.VISIBLE);
                mTvRequestedUrl.clearComposingText();
                mTvRequestedUrl.setText(mErrorEvent.getUrl());

                mTvResponse.setVisibility(View.VISIBLE);
                mTvResponse.clearComposingText();
                mTvResponse.setText(mErrorEvent.getResponse() != null ?
                        mErrorEvent.getResponse() : "Response not available");

                if (mErrorEvent.getParams() != null) {
                    mTvParams.setVisibility(View.VISIBLE);
                    mTvParams.setText(getRequestParamsAsString(mErrorEvent.getParams()));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Example: message "Server error", URL u, params [a=1] and an empty response give "Server
     * error\nURL: u\nRequest params: \na : 1\n". A null or empty response is left out, and the raw
     * event message is used, not the mapped one.
     */
    private String buildRequestInfo() {

        if (mErrorEvent == null) {
            // With no event the report is just the mapped message, which is the literal "Server
            // error".
            return getFinalErrorMessage();
        }

        StringBuilder requestInfo = new StringBuilder(mErrorEvent.getErrorMessage());
        requestInfo.append("\n");
        requestInfo.append("URL: ");
        requestInfo.append(mErrorEvent.getUrl());

        if (mErrorEvent.getParams() != null) {
            requestInfo.append("\n");
            requestInfo.append(getRequestParamsAsString(mErrorEvent.getParams()));
        }

        if (mErrorEvent.getResponse() != null && !mErrorEvent.getResponse().isEmpty()) {
            requestInfo.append("\n");
            requestInfo.append("Response: ");
            requestInfo.append(mErrorEvent.getResponse());
        }

        return requestInfo.toString();
    }

    /**
     * Writes a header line, then one "name : value" line per pair, each ending in a newline; an
     * empty list gives just the header and its newline.
     */
    private String getRequestParamsAsString(List<BasicNameValuePair> params) {
        StringBuilder sb = new StringBuilder("Request params: ");
        sb.append("\n");
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName() + " : " + params.get(i).getValue());
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Matching is exact and case-sensitive: "Server error", "Request timed out" and "No internet
     * connection" map to string resources, and any other message is shown unchanged. A null event
     * is logged to Crashlytics and yields the literal "Server error".
     */
    private String getFinalErrorMessage() {

        String dialogMessage;
        if (mErrorEvent == null) {
            Crashlytics.log(Log.DEBUG, TAG, "Error message not available because mErrorEvent is null");
            dialogMessage = "Server error";
        } else {
            if ("Server error".equals(mErrorEvent.getErrorMessage())) {
                dialogMessage = getString(R.string.server_error_message);
            } else if ("Request timed out".equals(mErrorEvent.getErrorMessage())) {
                dialogMessage = getString(R.string.retry_data_load);
            } else if ("No internet connection".equals(mErrorEvent.getErrorMessage())) {
                dialogMessage = getString(R.string.no_internet_connection_message);
            } else {
                dialogMessage = mErrorEvent.getErrorMessage();
            }
        }

        return dialogMessage;
    }
}
