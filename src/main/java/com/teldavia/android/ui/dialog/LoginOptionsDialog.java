/*
 * Shows a title-less dialog with a plain login button, a register button and three social login
 * buttons. Each tap is forwarded to a LoginActionsListener after the dialog dismisses itself. The
 * listener comes from newInstance or, failing that, from the host activity in onAttach when it
 * implements the interface. onCreateDialog finds the buttons first and only then wires this
 * fragment as their click handler.
 */
package com.teldavia.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.teldavia.android.R;

public class LoginOptionsDialog extends DialogFragment implements View.OnClickListener {

    private final String TAG = LoginOptionsDialog.class.getSimpleName();


    /**
     * Set by newInstance; a fragment recreated by the system takes its new host activity.
     */
    private LoginActionsListener mListener;


    private Button mBtnLogin;


    private Button mBtnLoginFacebook;
    private Button mBtnLoginGoogle;
    private Button mBtnLoginTwitter;


    private Button mBtnRegister;

    public interface LoginActionsListener {

        void onLoginClicked();

        void onRegisterClicked();

        void onLoginViaGoogleClicked();

        void onLoginViaTwitterClicked();

        void onLoginViaFacebookClicked();
    }



    /**
     * Sets only the listener field; nothing goes into the fragment arguments, so a recreated
     * instance relies on onAttach.
     */
    public static LoginOptionsDialog newInstance(LoginActionsListener loginListener) {

        LoginOptionsDialog dialog = new LoginOptionsDialog();
        dialog.mListener = loginListener;
        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to the activity only when no listener was passed, so one given to newInstance
        // takes precedence.
        if (mListener == null && activity instanceof LoginActionsListener) {
            mListener = (LoginActionsListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog loginOptionsDialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or Android throws when the
        // feature is requested after content was added.
        loginOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loginOptionsDialog.setContentView(R.layout.logindialog);

        loginOptionsDialog.setCancelable(true);
        // Back presses and outside touches cancel the dialog, and this listener then dismisses it.
        loginOptionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();

            }
        });

        initDialogViews(loginOptionsDialog);

        // Must follow initDialogViews, because it calls methods on the buttons that method
        // assigns; a layout without one of those ids would throw here.
        setListeners();

        return loginOptionsDialog;
    }

    private void initDialogViews(Dialog dialogView) {

        mBtnLoginFacebook = (Button) dialogView.findViewById(R.id.facebook_image);
        mBtnLoginGoogle = (Button) dialogView.findViewById(R.id.google_image);
        mBtnLoginTwitter = (Button) dialogView.findViewById(R.id.twitter_image);
        mBtnLogin = (Button) dialogView.findViewById(R.id.btnLogin);
        mBtnRegister = (Button) dialogView.findViewById(R.id.btnRegister);

    }

    private void setListeners() {

        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        mBtnLoginGoogle.setOnClickListener(this);
        mBtnLoginFacebook.setOnClickListener(this);
        mBtnLoginTwitter.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Without a listener a tap does nothing and the dialog stays open; with one, the dialog is
        // dismissed before the callback runs.
        if (mListener != null) {

            dismiss();

            // An id matching none of the cases still dismisses the dialog but calls nothing.
            switch (v.getId()) {
                case R.id.btnLogin:

                    mListener.onLoginClicked();

                    break;
                case R.id.btnRegister: {

                    mListener.onRegisterClicked();
                    break;
                }

                case R.id.facebook_image:

                    mListener.onLoginViaFacebookClicked();
                    break;
                case R.id.google_image:

                    mListener.onLoginViaGoogleClicked();
                    break;
                case R.id.twitter_image:

                    mListener.onLoginViaTwitterClicked();
                    break;
            }
        }
    }
}
