/*
 * Assigns the eight view fields of TrFragment from the inflated layout by id. On unbind it sets
 * each field to null so the fragment stops holding those views. Each binding serves one target,
 * and a second unbind throws because the target reference is already cleared.
 */
package com.valdaria.localism.fragment.translate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class TrFragment_ViewBinding<T extends TrFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TrFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup requires the id to exist with the stated type, otherwise it fails and names the
    // field in its message. tr_m2l_txt is the text and tr_m2l is the layout that receives touches.
    target.mM2l = Utils.findRequiredViewAsType(source, R.id.tr_m2l_txt, "field 'mM2l'", TextView.class);
    target.mNormalLayout = Utils.findRequiredViewAsType(source, R.id.tr_normal_layout, "field 'mNormalLayout'", LinearLayout.class);
    target.mRecordLayout = Utils.findRequiredViewAsType(source, R.id.tr_recording, "field 'mRecordLayout'", LinearLayout.class);
    target.mRecognizeLayout = Utils.findRequiredViewAsType(source, R.id.tr_recognize, "field 'mRecognizeLayout'", LinearLayout.class);
    target.mM2lLayout = Utils.findRequiredViewAsType(source, R.id.tr_m2l, "field 'mM2lLayout'", LinearLayout.class);
    target.mFinish = Utils.findRequiredViewAsType(source, R.id.tr_finish, "field 'mFinish'", LinearLayout.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.tr_cancel, "field 'mCancel'", LinearLayout.class);
    target.mResult = Utils.findRequiredViewAsType(source, R.id.tr_result_view, "field 'mResult'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mM2l = null;
    target.mNormalLayout = null;
    target.mRecordLayout = null;
    target.mRecognizeLayout = null;
    target.mM2lLayout = null;
    target.mFinish = null;
    target.mCancel = null;
    // All eight fields are cleared here, so any use of them after unbind sees null.
    target.mResult = null;

    // Clearing the target is what makes a repeated unbind hit the IllegalStateException above.
    this.target = null;
  }
}
