/*
 * RecyclerView adapter over a list of NewLocalism items. Each row inflates item_localism and shows
 * the item's mandarin text, and a tap is passed by position to an optional listener. setDatas only
 * swaps the reference and does not notify, so the caller must notify after replacing the list.
 */
package com.valdaria.localism.fragment.catagory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.NewLocalism;

import java.util.List;

/**
 * Rows of a subcategory, each showing the mandarin text; a tap reports the row position.
 */
public class SubFragmentAdapter extends RecyclerView.Adapter {

    public interface OnClickListener {
        void onclick(int position);
    }

    private List<NewLocalism> datas;
    private OnClickListener listener;

    public void setDatas(List<NewLocalism> datas) {
        this.datas = datas;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localism, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemHolder) holder).title.setText(datas.get(position).getMandarin());
        // A fresh listener is set on every bind, replacing the one left by the holder's previous
        // row, so a recycled view reports the row it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (listener != null) {
                    listener.onclick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before setDatas, shows no rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ItemHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binds don't search the view tree again.
            title = (TextView) itemView.findViewById(R.id.localism_txt);
        }
    }
}
