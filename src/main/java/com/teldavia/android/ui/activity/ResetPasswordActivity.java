/*
 * A form for requesting a password reset by username or email. Submitting sends the text through
 * PlayerlineService.resetPassword, with this activity as the error callback. Results come back as
 * @Subscribe events: a successful reset shows a dialog that leads back to login, while server
 * errors and alerts go to inherited handlers. The field's label is driven by AnimatedEditTextUtils
 * from focus and text changes, with a green label while the field has focus.
 */
package com.teldavia.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ResetedPasswordEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.user.ResetPasswordData;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.UserInputFields;

/**
 * Activity that presents a reset password form
 */
public class ResetPasswordActivity extends BaseActionBarActivity implements View.OnClickListener, IPlayerLineView,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, View.OnFocusChangeListener, TextWatcher {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    /**
     * UI references
     */
    private Button mBtnSubmit;
    private EditText mEtUsernameOrEmail;
    private TextView mTvUsernameOrEmail;

    /**
     * Animated username or email edit text
     */
    private AnimatedEditTextUtils mAnimatedEditTextUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        setupActionBar();

        findViews();

        setListeners();

        // Must run after findViews, since it needs both views; it sets the label up for the
        // field's initial empty state.
        mAnimatedEditTextUtils = new AnimatedEditTextUtils(this);
        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(),
                mEtUsernameOrEmail, mTvUsernameOrEmail);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the analytics session that onStop closes.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen is left, including while the reset dialog is
        // up.
        ActivityUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener.
        switch (view.getId()) {
            case R.id.btnSubmit:
                submitResetPassword();
                break;
        }
    }

    @Override
    public void onConnectionError(Object feedItems, boolean isMoreItems, final NetworkErrorTypes errorType, String errorMessage, final NetworkErrorEvent errorEvent) {
        // The work is posted with runOnUiThread, so the dialogs are touched on the main thread
        // whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // Only no-connection and timeout errors show the retry dialog; for other types the
                // progress dialog is just dismissed.
                switch (errorType) {
                    case NO_INTERNET_CONNECTION:
                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(errorEvent);
                        break;
                }
            }
        });
    }

    @Override
    public void onRetryClicked() {
        // Retry reads the field again, so any edit made in the meantime is what gets sent.
        submitResetPassword();
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        handleServerError(event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        handleServerAlert(event);
    }

    @Subscribe
    public void onPasswordReseted(ResetedPasswordEvent event) {
        Log.d(TAG, "onPasswordReseted");

        // The progress dialog is dismissed first. The confirmation appears only when the response,
        // its data and isSent are all present and true; otherwise nothing more is shown.
        hideProgressDialog();

        if (event.getResetPasswordResponse() != null && event.getResetPasswordResponse().getResetPasswordData() != null) {
            ResetPasswordData data = event.getResetPasswordResponse().getResetPasswordData();
            if (data.isSent()) {
                showPasswordResetedDialog(getString(R.string.dm_new_password_sent));
            }
        }
    }

    // ================================================================================
    // Private methods
    // ================================================================================

    private void findViews() {
        mBtnSubmit = (Button)findViewById(R.id.btnSubmit);
        mTvUsernameOrEmail = (TextView) findViewById(R.id.tv_username_or_email);
        mEtUsernameOrEmail = (EditText) findViewById(R.id.et_username_or_email);
    }

    private void setListeners() {
        mBtnSubmit.setOnClickListener(this);
        mEtUsernameOrEmail.setOnFocusChangeListener(this);
        mEtUsernameOrEmail.addTextChangedListener(this);
    }

    private void setupActionBar() {
        setToolbarTitle(getString(R.string.title_activity_reset_password));

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Checks that a username or email was entered and requests a password reset
     */
    private void submitResetPassword() {
        String usernameOrEmail = mEtUsernameOrEmail.getText().toString();
        // Only completely empty input is rejected; whitespace such as " " is sent as it is.
        if (usernameOrEmail.isEmpty()) {
            showToast(getString(R.string.msg_enter_email_or_username));
        } else {
            // The progress dialog shown here is dismissed in onPasswordReseted or
            // onConnectionError.
            showProgressDialog("", getString(R.string.dm_resetting_password));
            PlayerlineService.resetPassword(this, usernameOrEmail, this);
        }
    }

    private void showPasswordResetedDialog(String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(message);
        // The dialog cannot be cancelled, so the only way out is OK, which brings an existing
        // login screen to the front with REORDER_TO_FRONT and finishes this one.
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(ResetPasswordActivity.this, PlayerlineLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    private void showHideFocusedEditText() {
        // The label logic runs only while the field has focus, so text changes made while it is
        // unfocused do not toggle the label.
        if (mEtUsernameOrEmail.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtUsernameOrEmail, mTvUsernameOrEmail, UserInputFields.USERNAME_OR_EMAIL);
        }
    }

    // ================================================================================
    // TextWatcher methods implementation
    // ================================================================================

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs both before and after each edit, so the show/hide logic is applied to the old text
        // and to the new text.
        showHideFocusedEditText();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        showHideFocusedEditText();
    }

    // ================================================================================
    // OnFocusChangeListener methods implementation
    // ================================================================================

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.et_username_or_email:
                // The label is green while the field has focus and grey when it does not.
                mTvUsernameOrEmail.setTextColor(getResources().getColor(hasFocus ? R.color.pl_green : R.color.pl_text_777777));
                break;
            default:
                break;
        }
    }
}
