/*
 * Binds the row holder's two text views by id and clears them again. Each binding can be unbound
 * once; a second unbind throws because its target is already gone.
 */
package com.valdaria.localism.fragment.translate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class TrAdatper$ItemViewHolder_ViewBinding<T extends TrAdatper.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TrAdatper$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails when the row layout lacks the id or the view is not a TextView. The layout
    // and the holder fields must stay in step.
    target.lText = Utils.findRequiredViewAsType(source, R.id.l_text, "field 'lText'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.m_text, "field 'mText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lText = null;
    target.mText = null;

    this.target = null;
  }
}
