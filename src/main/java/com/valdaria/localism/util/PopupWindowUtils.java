package com.valdaria.localism.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Bottom popup. The layout is inflated on the first getPopupWondow call and reused afterwards, so
 * views found once keep their listeners.
 */
public class PopupWindowUtils {
    private Context context;
    private PopupWindow popupWindow;

    public PopupWindowUtils(Context context) {
        this.context = context;
    }

    /**
     * Shows the layout at the bottom of parent's window.
     */
    public void getPopupWondow(View parent, int layoutId) {
        if (popupWindow == null) {
            View content = LayoutInflater.from(context).inflate(layoutId, null);
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public View findViewById(int id) {
        return popupWindow.getContentView().findViewById(id);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
