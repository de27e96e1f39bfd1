/*
 * Adds one full-width view, as tall as the platform status_bar_height dimension, to the activity's
 * decor view. It stays hidden until enabled; the setters recolour it or toggle its visibility.
 */
package com.valdaria.localism.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Coloured view behind a translucent status bar (only BaseActivity.initWindow uses it).
 */
public class BarTintManager {
    private final View tintView;

    public BarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing, so the view gets height 0 and
        // shows nothing even when enabled.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        tintView = new View(activity);
        tintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        tintView.setVisibility(View.GONE);
        // Added last, it draws above the decor's other children at the top edge.
        decor.addView(tintView);
    }

    public void setStatusBarTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
