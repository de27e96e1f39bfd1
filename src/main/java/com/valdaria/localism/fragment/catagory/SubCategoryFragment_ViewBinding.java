/*
 * Binds SubCategoryFragment's four view fields for ButterKnife. The constructor finds each view by
 * id in the inflated layout and stores it in the fragment, failing if one is missing or of the
 * wrong type. unbind nulls those fields and drops the target, so a second call is rejected.
 */
package com.valdaria.localism.fragment.catagory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class SubCategoryFragment_ViewBinding<T extends SubCategoryFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SubCategoryFragment_ViewBinding(T target,View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not a TextView, naming
    // the field in the message.
    target.totalNum = Utils.findRequiredViewAsType(source, R.id.total_num, "field 'totalNum'", TextView.class);
    target.comNum = Utils.findRequiredViewAsType(source, R.id.com_num, "field 'comNum'",TextView.class);
    target.recSubC = Utils.findRequiredViewAsType(source, R.id.rec_subC, "field 'recSubC'", RecyclerView.class);
    target.totalNumLeftBit = Utils.findRequiredViewAsType(source, R.id.total_num_left_bit, "field 'totalNumLeftBit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is null only after an earlier unbind, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.totalNum = null;
    target.comNum = null;
    target.recSubC = null;
    target.totalNumLeftBit = null;

    // Clearing the target lets a repeated unbind be detected.
    this.target = null;
  }
}
