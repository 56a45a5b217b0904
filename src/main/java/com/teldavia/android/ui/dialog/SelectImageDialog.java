package com.teldavia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teldavia.android.R;

/**
 * Lets the user pick where a new profile photo comes from: the camera or the gallery.
 */
public class SelectImageDialog extends DialogFragment {

    /**
     * Kept in a field, not in the arguments, so it is null after the fragment is recreated; the
     * dialog then just closes on a choice.
     */
    private OnDialogItemSelectListener mListener;

    public interface OnDialogItemSelectListener {
        void onSelectImageCameraClicked();

        void onSelectImageGalleryClicked();
    }

    public static SelectImageDialog newInstance(OnDialogItemSelectListener listener) {
        SelectImageDialog dialog = new SelectImageDialog();
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.select_image_camera), getString(R.string.select_image_gallery)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_image_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            if (which == 0) {
                                mListener.onSelectImageCameraClicked();
                            } else {
                                mListener.onSelectImageGalleryClicked();
                            }
                        }
                    }
                })
                .create();
    }
}
