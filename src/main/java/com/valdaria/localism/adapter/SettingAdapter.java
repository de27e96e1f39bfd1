/*
 * Shows a list of setting labels as buttons and reports which button was tapped by passing its
 * view to an ItemClickListener.
 */
package com.valdaria.localism.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter {

    /**
     * The list is static, so setList on any instance replaces the labels shown by every
     * SettingAdapter, and a new instance starts with whatever list was last set.
     */
    private static List<String> list = new ArrayList<>();
    protected ItemClickListener mItemClickListener;


    public SettingAdapter() {
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String mLocalism = null;
        if (list != null && list.size() != 0) {
            mLocalism = list.get(position);
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.btn.setText(mLocalism);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (list != null && list.size() != 0) {
            size = list.size();
        }
        return size;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void removeItemClickListener() {
        mItemClickListener = null;
    }

    public void setList(List<String> setList) {
        // Keeps the caller's list reference itself, so later changes to that list show up when the
        // rows rebind; a null argument gives zero rows.
        list = setList;
    }


    protected class ItemHolder extends RecyclerView.ViewHolder {
        public TextView btn;
        public View gap;
        public View gapLine;


        public ItemHolder(View itemView) {
            super(itemView);
            btn = (TextView) itemView.findViewById(R.id.item_btn);
            gap = itemView.findViewById(R.id.gap);
            // The handler is installed once per holder and reads mItemClickListener on each tap,
            // so a listener set or removed later is used without rebinding; receivers get the
            // tapped TextView and must tell the row from it.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v);
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view);
    }
}
