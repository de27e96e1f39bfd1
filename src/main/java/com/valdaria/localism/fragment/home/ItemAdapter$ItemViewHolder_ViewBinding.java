/*
 * Binds and unbinds the two views of an ItemAdapter.ItemViewHolder. The constructor looks up the
 * icon and title views in the item layout and stores them on the holder. unbind clears both fields
 * and drops the holder reference.
 */
package com.valdaria.localism.fragment.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class ItemAdapter$ItemViewHolder_ViewBinding<T extends ItemAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ItemAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.iconIv = Utils.findRequiredViewAsType(source, R.id.image_item, "field 'iconIv'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.text_item, "field 'titleTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconIv = null;
    target.titleTv = null;

    this.target = null;
  }
}
