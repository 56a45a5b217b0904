/*
 * Shows a dialog fragment whose message is help text that may contain simple HTML. newInstance
 * stores the text in the fragment's arguments, so it is still there when the fragment is
 * recreated, and onCreateDialog reads it back.
 */
package com.teldavia.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import com.teldavia.android.R;

/**
 * Shows the help text of a screen (it may hold simple HTML) with an OK button.
 */
public class InfoDialog extends DialogFragment {

    private static final String ARG_HELP_TEXT = "arg_help_text";

    public static InfoDialog newInstance(String helpText) {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString(ARG_HELP_TEXT, helpText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing text becomes an empty string, so Html.fromHtml always gets a non-null value
        // and the dialog opens with an empty message.
        String helpText = getArguments().getString(ARG_HELP_TEXT);
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(Html.fromHtml(helpText == null ? "" : helpText))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
