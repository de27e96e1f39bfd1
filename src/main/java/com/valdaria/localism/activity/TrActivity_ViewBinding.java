/*
 * Binds TrActivity's view fields to views found by id under a source view, and clears them again.
 * The constructor looks up each view with Utils.findRequiredViewAsType, which fails naming the
 * field if a view is missing or of the wrong type, then assigns it on the target.
 */
package com.valdaria.localism.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class TrActivity_ViewBinding<T extends TrActivity> implements Unbinder {
  /**
   * Held until unbind; null marks that the bindings were already cleared.
   */
  protected T target;

  @UiThread
  public TrActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.fayinFyIv = Utils.findRequiredViewAsType(source, R.id.fayin_fy_iv, "field 'fayinFyIv'", ImageView.class);
    target.fayinPtTv = Utils.findRequiredViewAsType(source, R.id.fayin_pt_tv, "field 'fayinPtTv'", ImageView.class);
    target.fayinWdIv = Utils.findRequiredViewAsType(source, R.id.fayin_wd_iv, "field 'fayinWdIv'", ImageView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navBar'", RelativeLayout.class);
    target.fyBg = Utils.findRequiredViewAsType(source, R.id.fy_bg, "field 'fyBg'", LinearLayout.class);
    target.ptBg = Utils.findRequiredViewAsType(source, R.id.pt_bg, "field 'ptBg'", LinearLayout.class);
    target.acTrContentBg = Utils.findRequiredViewAsType(source, R.id.ac_tr_content_bg, "field 'acTrContentBg'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fayinFyIv = null;
    target.fayinPtTv = null;
    target.fayinWdIv = null;
    target.navBar = null;
    target.fyBg = null;
    target.ptBg = null;
    target.acTrContentBg = null;

    this.target = null;
  }
}
