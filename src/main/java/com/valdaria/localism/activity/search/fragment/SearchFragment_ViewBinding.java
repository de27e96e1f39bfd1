/*
 * Connects a SearchFragment to its inflated view. The constructor looks up the count text, the
 * result list and the divider by id and stores them on the fragment; the divider is fetched as a
 * plain View because no narrower type is needed. Unbind nulls those fields and can run only once
 * per binding.
 */
package com.valdaria.localism.activity.search.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.localism.R;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
    protected T target;

    @UiThread
    public SearchFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.searchCount = Utils.findRequiredViewAsType(source, R.id.search_count, "field 'searchCount'", TextView.class);
        target.searchResult = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'searchResult'", RecyclerView.class);
        target.searchLine = Utils.findRequiredView(source, R.id.search_line, "field 'searchLine'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.searchCount = null;
        target.searchResult = null;
        target.searchLine = null;

        this.target = null;
    }
}
