/*
 * Connects an IndexFragment to its inflated view. The constructor looks up six views by id in the
 * given root and stores them on the fragment; each view must exist and have the stated type.
 * Unbind nulls the same fields, so the fragment holds no views after its view is destroyed.
 */
package com.valdaria.localism.activity.search.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class IndexFragment_ViewBinding<T extends IndexFragment> implements Unbinder {
    protected T target;

    @UiThread
    public IndexFragment_ViewBinding(T target, View source) {
        this.target = target;

        // A missing id or wrong type fails at binding time, and the quoted field description
        // appears in the error.
        target.recRecommend = Utils.findRequiredViewAsType(source, R.id.rec_recommend, "field 'recRecommend'", RecyclerView.class);
        target.voiceOne = Utils.findRequiredViewAsType(source, R.id.voice_one, "field 'voiceOne'", ImageView.class);
        target.voiceTwo = Utils.findRequiredViewAsType(source, R.id.voice_two, "field 'voiceTwo'", ImageView.class);
        target.voice = Utils.findRequiredViewAsType(source, R.id.voice, "field 'voice'", ImageView.class);
        target.btnStop = Utils.findRequiredViewAsType(source, R.id.btn_stop, "field 'btnStop'", ImageView.class);
        target.historyTv = Utils.findRequiredViewAsType(source, R.id.history_tv, "field 'historyTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Clearing target makes a second unbind fail here instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recRecommend = null;
        target.voiceOne = null;
        target.voiceTwo = null;
        target.voice = null;
        target.btnStop = null;
        target.historyTv = null;

        this.target = null;
    }
}
