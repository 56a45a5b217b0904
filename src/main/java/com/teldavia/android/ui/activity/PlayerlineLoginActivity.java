/*
 * Logs the user in with a username or e-mail and a password. The login button and Retry both read
 * the two fields and send them to LoginPresenter. The presenter answers through the LoginView
 * methods at the end: startLogin, then one of failedLogin, showFormError or successLogin. The
 * focus and text listeners keep the floating labels above the fields in step with which field is
 * focused and what it holds. The presenter's onStart and onStop follow the activity's own start
 * and stop.
 */
package com.teldavia.android.ui.activity;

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

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.mvp.presenter.LoginPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LoginView;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.UserInputFields;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

/**
 * E-mail (or username) and password log-in. Finishes with RESULT_OK once logged in; the caller
 * (request code 302) then shows the login toast.
 */
public class PlayerlineLoginActivity extends BaseActionBarActivity implements View.OnFocusChangeListener, TextWatcher,
        LoginView {

    private static final String TAG = PlayerlineLoginActivity.class.getSimpleName();

    private EditText mEtUsernameOrEmail;
    private EditText mEtPassword;
    private TextView mTvUsernameOrEmail;
    private TextView mTvPassword;
    private Button mBtnLogin;
    private TextView mTvForgotPassword;
    private AnimatedEditTextUtils mAnimatedEditTextUtils;

    /**
     * The MVP library assigns this field through the binder, which builds it with
     * provideLoginPresenter; it must not be read before that binding is done.
     */
    @InjectPresenter
    LoginPresenter mLoginPresenter;

    @ProvidePresenter
    LoginPresenter provideLoginPresenter() {
        // Passes this activity to the presenter's constructor.
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);

        setToolbarTitle(getString(R.string.title_activity_login));
        // findViews has to run first, because setListeners and the label setup below use the view
        // fields and would throw on null without it.
        findViews();
        initActionBar();
        setListeners();
        bringVersionBarToFront();

        new PLTrackingHelper(this).trackContentView("EmailLogin", null);

        // Both fields start with their label set for an empty field, using the same default layout
        // parameters.
        mAnimatedEditTextUtils = new AnimatedEditTextUtils(this);
        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtUsernameOrEmail,
                mTvUsernameOrEmail);
        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtPassword,
                mTvPassword);
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.log(Log.DEBUG, TAG, "onStart");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // The presenter is started after the analytics session opens and stopped in onStop after
        // the session ends, so each visible period has one matching start and stop.
        mLoginPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log(Log.DEBUG, TAG, "onStop");
        FlurryAgent.onEndSession(this);
        mLoginPresenter.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open when another screen or dialog takes
        // over.
        ActivityUtils.hideKeyboard(this);
    }

    /**
     * Retry sends the log-in again with the current field contents.
     */
    @Override
    public void onRetryClicked() {
        login();
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        // The extra information has to be set before onSendFeedback runs, so that the feedback
        // sent includes it.
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    private void findViews() {
        mEtUsernameOrEmail = (EditText) findViewById(R.id.et_username_or_email);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mTvUsernameOrEmail = (TextView) findViewById(R.id.tv_username_or_email);
        mTvPassword = (TextView) findViewById(R.id.tv_password);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mTvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setListeners() {
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayerlineLoginActivity.this, ResetPasswordActivity.class));
            }
        });

        mEtUsernameOrEmail.setOnFocusChangeListener(this);
        mEtPassword.setOnFocusChangeListener(this);
        mEtUsernameOrEmail.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
    }

    private void login() {
        // The text is sent exactly as typed, with no trimming; any error in the form comes back
        // through showFormError.
        mLoginPresenter.login(mEtUsernameOrEmail.getText().toString(), mEtPassword.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs the same label logic both before and after each edit. onTextChanged is left empty
        // because these two calls already cover every change.
        showHideFocusedEditText();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        showHideFocusedEditText();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two input fields have this listener, so any view other than the username field
        // counts as the password field. hasFocus is ignored, so the last focus event to arrive
        // decides which label is green.
        boolean usernameFocused = v.getId() == R.id.et_username_or_email;
        mTvUsernameOrEmail.setTextColor(getResources().getColor(usernameFocused ? R.color.pl_green : R.color.pl_text_777777));
        mTvPassword.setTextColor(getResources().getColor(usernameFocused ? R.color.pl_text_777777 : R.color.pl_green));
    }

    private void showHideFocusedEditText() {
        // Only the focused field's label is updated; if neither field has focus, an edit changes
        // no label.
        if (mEtUsernameOrEmail.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtUsernameOrEmail, mTvUsernameOrEmail, UserInputFields.USERNAME_OR_EMAIL);
        } else if (mEtPassword.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtPassword, mTvPassword, UserInputFields.PASSWORD);
        }
    }

    // ********************* VIEW METHODS ********************* //
    @Override
    public void startLogin() {
        // Closes any progress dialog already showing before opening the logging-in one.
        hideProgressDialog();
        showProgressDialog("", getString(R.string.logging_in));
    }

    @Override
    public void failedLogin(ErrorType errorType, BaseServerEvent event) {
        hideProgressDialog();
        // Each cast assumes the event's type matches errorType: network and server errors carry a
        // NetworkErrorEvent, alerts carry a ServerAlertEvent. For any other type the progress
        // dialog closes and nothing else is shown.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent) event);
                break;
            case SERVER_ALERT:
                DialogManager.showServerAlertDialog(this, ((ServerAlertEvent) event).getTitle(),
                        ((ServerAlertEvent) event).getMessage(), 0, "OK");
                break;
            default:
                break;
        }
    }

    @Override
    public void showFormError(Integer error) {
        hideProgressDialog();
        // The error is a string resource id. Only the invalid-email id is shown inline on the
        // field; every other id shows the generic required-fields dialog.
        if (error == R.string.invalid_email_text) {
            mEtUsernameOrEmail.setError(getString(error));
        } else {
            showAlertDialog("", getString(R.string.required_fields), android.R.drawable.ic_dialog_alert,
                    getString(R.string.ok));
        }
    }

    @Override
    public void successLogin() {
        hideProgressDialog();
        // As in the sign-up screen, a "nothing" token is no log-in and the screen stays open.
        if (!"nothing".equals(mLoginPresenter.getLoginData().token)) {
            // The analytics log-in event is sent only for a real token, just before the screen
            // closes.
            Answers.getInstance().logLogin(new LoginEvent().putMethod("Email").putSuccess(true));
            updateVersionBar();
            // The result is set before finish so the caller gets RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }
}
