/*
 * Runs an e-mail sign-up form that, once the account is created, logs the same user in and closes
 * with RESULT_OK. The register button and the network-error retry both pass the three field texts
 * to the sign-up presenter, which reports back through startSignUp, failedSignUp and
 * successSignUp. successSignUp hands the e-mail and password to the login presenter, which answers
 * through startLogin, failedLogin and successLogin, and both failure paths share
 * handleFailedRequest. One focus listener and one text watcher serve all three fields, recolouring
 * labels and driving the animated label helper for whichever field has focus.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.teldavia.android.mvp.presenter.SignUpPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LoginView;
import com.teldavia.android.mvp.view.SignUpView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.UserInputFields;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class PlayerlineSignupActivity extends BaseActionBarActivity
        implements NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, View.OnFocusChangeListener, TextWatcher,
        SignUpView, LoginView {

    private static final String TAG = PlayerlineSignupActivity.class.getSimpleName();

    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtPassword;
    private TextView mTvUsername;
    private TextView mTvEmail;
    private TextView mTvPassword;
    private Button mBtnRegister;
    private AnimatedEditTextUtils mAnimatedEditTextUtils;
    private PLTrackingHelper plTrackingHelper;

    /**
     * The generated binder assigns this field directly, which is why it is package-visible rather
     * than private.
     */
    @InjectPresenter
    SignUpPresenter mSignUpPresenter;

    @InjectPresenter
    LoginPresenter mLoginPresenter;

    /**
     * Lets the binder build the login presenter with this activity passed in, instead of a
     * no-argument constructor.
     */
    @ProvidePresenter
    LoginPresenter provideLoginPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and findViews must run before setListeners and
        // the helper calls below, since those read the view fields.
        setContentView(R.layout.activity_playerline_signup);


        setToolbarTitle(getString(R.string.title_activity_playerline_signup));
        findViews();
        initActionBar();
        setListeners();
        bringVersionBarToFront();

        plTrackingHelper = new PLTrackingHelper(this);

        // showHideFocusedEditText depends on this helper, so it has to exist before the user can
        // type into a watched field.
        mAnimatedEditTextUtils = new AnimatedEditTextUtils(this);

        // Each field is paired with its own label and given the helper's default layout
        // parameters.
        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtName,
                mTvUsername);

        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtEmail, mTvEmail);

        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtPassword,
                mTvPassword);
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.log(Log.DEBUG, TAG, "onStart");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // Both presenters are started and stopped with the activity, sign-up before login in each
        // case.
        mSignUpPresenter.onStart();
        mLoginPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log(Log.DEBUG, TAG, "onStop");
        FlurryAgent.onEndSession(this);
        mSignUpPresenter.onStop();
        mLoginPresenter.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Crashlytics.log(Log.DEBUG, TAG, "onPause");
        // Hides the soft keyboard whenever the screen leaves the foreground.
        ActivityUtils.hideKeyboard(this);
    }

    @Override
    public void onRetryClicked() {
        // A retry from the network-error dialog resends the sign-up with whatever the fields
        // contain now, not the values from the failed attempt.
        mSignUpPresenter.signUp(this, mEtName.getText().toString(), mEtEmail.getText().toString(),
                mEtPassword.getText().toString());
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        mEtName = (EditText) findViewById(R.id.et_username);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mTvPassword = (TextView) findViewById(R.id.tv_password);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        // toolbar and newsTypeSpinner are fields inherited from the base activity. The spinner is
        // looked up inside the toolbar, not in the whole layout.
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
    }


    private void setListeners() {
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignUpPresenter.signUp(PlayerlineSignupActivity.this, mEtName.getText().toString(),
                        mEtEmail.getText().toString(), mEtPassword.getText().toString());
            }

        });

        // The activity is the single focus listener and single text watcher for all three fields,
        // so the callbacks tell the fields apart by view id or by which field has focus.
        mEtName.setOnFocusChangeListener(this);
        mEtEmail.setOnFocusChangeListener(this);
        mEtPassword.setOnFocusChangeListener(this);

        mEtName.addTextChangedListener(this);
        mEtEmail.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Needs the layout to provide a support action bar; a null from getSupportActionBar would
        // throw here.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs both before and after each edit, so the helper sees the field once with its old
        // text and once with the new. The focused field is what gets passed on, not the edit
        // arguments.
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
        // hasFocus is not read, so a field that loses focus also turns its own label green and the
        // other two grey. Ids other than the three form fields are ignored.
        switch (v.getId()) {
            case R.id.et_username:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_green));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvPassword.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_email:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_green));
                mTvPassword.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_password:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvPassword.setTextColor(getResources().getColor(R.color.pl_green));
                break;
        }
    }

    /**
     * Picks the field by focus rather than by the changed text, because one watcher is shared. If
     * none of the three has focus, nothing happens.
     */
    private void showHideFocusedEditText() {
        if (mEtName.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtName, mTvUsername, UserInputFields.USERNAME);

        } else if (mEtEmail.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtEmail, mTvEmail, UserInputFields.EMAIL);

        } else if (mEtPassword.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtPassword, mTvPassword, UserInputFields.PASSWORD);
        }
    }

    @Override
    public void startSignUp() {
        // Each sign-up attempt is tracked as a content view before the progress dialog opens.
        plTrackingHelper.trackContentView("EmailSignup", null);
        showProgressDialog("", getString(R.string.signing_up));
    }

    @Override
    public void failedSignUp(ErrorType errorType, BaseServerEvent event) {
        handleFailedRequest(errorType, event);
    }

    @Override
    public void startLogin() {
        // The progress dialog is closed first, so the logging-in message takes the place of any
        // one already shown.
        hideProgressDialog();
        showProgressDialog("", getString(R.string.logging_in));
    }

    @Override
    public void failedLogin(ErrorType errorType, BaseServerEvent event) {
        handleFailedRequest(errorType, event);
    }

    @Override
    public void showFormError(Integer error) {
        // error is unboxed for the comparison, so a null value throws. Only the invalid-e-mail
        // message goes inline on the e-mail field; every other id is replaced by the generic
        // required-fields alert.
        if (error == R.string.invalid_email_text) {
            mEtEmail.setError(getString(error));
        } else {
            showAlertDialog("", getString(R.string.required_fields), android.R.drawable.ic_dialog_alert,
                    getString(R.string.ok));
        }
    }

    @Override
    public void successLogin() {
        // The screen closes only when the login token is not the literal "nothing"; otherwise this
        // method does nothing.
        if (!"nothing".equals(mLoginPresenter.getLoginData().token)) {
            Answers.getInstance().logLogin(new LoginEvent().putMethod("Digits").putSuccess(true));
            updateVersionBar();
            // RESULT_OK tells the calling activity that both sign-up and login succeeded.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void successSignUp() {
        hideProgressDialog();
        // The new account is logged in with the e-mail and password still in the form; the name is
        // not used.
        mLoginPresenter.login(mEtEmail.getText().toString(), mEtPassword.getText().toString());
    }

    private void handleFailedRequest(ErrorType errorType, BaseServerEvent event) {
        // The progress dialog is closed for every error type, including types that reach the
        // default branch and show nothing else.
        hideProgressDialog();
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                // Both network cases share one dialog. The event must be a NetworkErrorEvent here,
                // or the cast throws.
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                final NetworkErrorEvent errorEvent = (NetworkErrorEvent) event;
                handleServerError(errorEvent);
                Log.d(TAG, "onServerError: " + errorEvent.toString());
                break;
            case SERVER_ALERT:
                DialogManager
                        .getInstance();
                // Server alerts carry their own title and message, so the event must be a
                // ServerAlertEvent for this branch.
                DialogManager.showServerAlertDialog(this, ((ServerAlertEvent) event).getTitle(),
                        ((ServerAlertEvent) event).getMessage(), 0, "OK");
                break;
            default:
                break;
        }
    }
}
