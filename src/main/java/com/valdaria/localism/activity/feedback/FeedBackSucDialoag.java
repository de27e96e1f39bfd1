/*
 * Dialog fragment that builds a plain alert with a title resource, a message given as a literal
 * string, and a confirm button.
 */
package com.valdaria.localism.activity.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valdaria.localism.R;

/**
 * Tells the user that the feedback was submitted.
 */
public class FeedBackSucDialoag extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null click listener means the positive button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title)
                .setMessage("反馈提交成功，感谢您的意见")
                .setPositiveButton(R.string.dialog_btn_confirm, null)
                .create();
    }
}
