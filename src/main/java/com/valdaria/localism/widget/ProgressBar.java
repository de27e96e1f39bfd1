/*
 * Holds a single spinner ProgressDialog in a static field. showProgress replaces any dialog that
 * is showing, and closeProgress cancels it. A null or empty message falls back to a fixed loading
 * prompt, and the title is not applied to the dialog.
 */
package com.valdaria.localism.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valdaria.localism.R;

/**
 * One static slot. Each showProgress first closes the dialog it replaces, so at most one is shown.
 */
public class ProgressBar {

    /**
     * Keeps a reference to the Activity the dialog was built with until the next showProgress
     * replaces it.
     */
    private static ProgressDialog progress = null;

    public static void showProgress(Activity context, String title, String message) {
        if (title != null && "".equalsIgnoreCase(title)) {
        }
        // Null, or "" in any letter case, is replaced with the default loading text.
        if (message == null || "".equalsIgnoreCase(message))
            message = "正在加载,请稍后......";
        closeProgress();
        progress = new ProgressDialog(context, R.style.customer_progress_dialog);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(message);
        progress.setIndeterminate(false);
        // The back key can cancel the dialog, so callers should not assume it is still showing.
        progress.setCancelable(true);
        progress.setProgress(10000);
        progress.show();
    }

    public static void closeProgress() {
        // Does nothing if no dialog was ever shown or if it was already cancelled or dismissed;
        // the static reference is kept either way.
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }
    }
}
