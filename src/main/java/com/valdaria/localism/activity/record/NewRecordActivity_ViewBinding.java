/*
 * Connects a NewRecordActivity to its layout. The constructor looks up the nav bar and the
 * location background in the given root and stores them on the activity's fields, and unbind
 * clears them again. Unbind must follow the constructor exactly once, because a second call throws
 * once the target is cleared.
 */
package com.valdaria.localism.activity.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class NewRecordActivity_ViewBinding<T extends NewRecordActivity> implements Unbinder {
    protected T target;

    @UiThread
    public NewRecordActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.navBar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navBar'", RelativeLayout.class);
        target.recordLocBg = Utils.findRequiredViewAsType(source, R.id.record_loc_bg, "field 'recordLocBg'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.navBar = null;
        target.recordLocBg = null;

        this.target = null;
    }
}
