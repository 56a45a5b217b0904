package com.zendesk.sdk.feedback.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the contact form. It shows a message
 * field and a send button (tagged "message" and "send"). Sending an empty message is refused
 * with an error on the field; otherwise the message goes out through the stand-in
 * ZendeskRequestService with the configuration's subject, tags and additional info, and the
 * listener is told the submission started, then completed.
 */
public class ContactZendeskFragment extends Fragment {

    public static final String TAG_MESSAGE = "message";
    public static final String TAG_SEND = "send";

    private ZendeskFeedbackConfiguration mConfiguration;
    private ZendeskRequestService.SubmissionListener mFeedbackListener;
    private EditText mMessageField;

    /**
     * The configuration is held by this instance only. A fragment recreated by the system uses
     * the contact configuration set in ZendeskConfig.
     */
    public static ContactZendeskFragment newInstance(ZendeskFeedbackConfiguration configuration) {
        ContactZendeskFragment fragment = new ContactZendeskFragment();
        fragment.mConfiguration = configuration;
        return fragment;
    }

    public void setFeedbackListener(ZendeskRequestService.SubmissionListener feedbackListener) {
        mFeedbackListener = feedbackListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mMessageField = new EditText(getActivity());
        mMessageField.setTag(TAG_MESSAGE);
        mMessageField.setHint("How can we help?");
        mMessageField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mMessageField.setMinLines(5);
        mMessageField.setGravity(Gravity.TOP | Gravity.START);
        root.addView(mMessageField, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button sendButton = new Button(getActivity());
        sendButton.setTag(TAG_SEND);
        sendButton.setText("Send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(sendButton, buttonParams);

        return root;
    }

    private void send() {
        String message = mMessageField.getText().toString().trim();
        if (message.isEmpty()) {
            mMessageField.setError("Please enter a message");
            return;
        }
        ZendeskFeedbackConfiguration configuration = mConfiguration != null
                ? mConfiguration : ZendeskConfig.INSTANCE.getContactConfiguration();
        if (mFeedbackListener != null) {
            mFeedbackListener.onSubmissionStarted();
        }
        ZendeskRequestService.createRequest(message, configuration);
        if (mFeedbackListener != null) {
            mFeedbackListener.onSubmissionCompleted();
        }
    }
}
