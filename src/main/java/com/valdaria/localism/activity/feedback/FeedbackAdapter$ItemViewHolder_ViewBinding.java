/*
 * Binds the holder's bgIv and cancle fields to the bg_iv and cancel_iv views of one item, failing
 * at once if either view is missing or of the wrong type.
 */
package com.valdaria.localism.activity.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class FeedbackAdapter$ItemViewHolder_ViewBinding<T extends FeedbackAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FeedbackAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.bgIv = Utils.findRequiredViewAsType(source, R.id.bg_iv, "field 'bgIv'", TextView.class);
    target.cancle = Utils.findRequiredViewAsType(source, R.id.cancel_iv, "field 'cancle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bgIv = null;
    target.cancle = null;

    this.target = null;
  }
}
