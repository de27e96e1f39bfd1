/*
 * Turns a list of HuyiItem entries into RecyclerView rows, one per item, using the fg_tr_item
 * layout. The holder keeps the text its two views start with, and binding writes that kept text
 * followed by the item's value. The list is held by reference and read at bind and count time.
 */
package com.valdaria.localism.fragment.translate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.HuyiItem;

import java.util.List;

public class TrAdatper extends RecyclerView.Adapter<TrAdatper.ItemViewHolder>{

    public List<HuyiItem> getDatas() {
        return datas;
    }

    public void setDatas(List<HuyiItem> datas) {
        this.datas = datas;
    }

    /**
     * Both this public field and setDatas only swap the reference. Rows already on screen are not
     * refreshed by either one.
     */
    public List<HuyiItem> datas;


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fg_tr_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        HuyiItem item = this.datas.get(position);
        // Each view shows its label from the layout followed by the value, also when bound again.
        holder.lText.setText(holder.lLabel + item.getL());
        holder.mText.setText(holder.mLabel + item.getM());
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return this.datas == null ? 0 : this.datas.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.l_text)
        TextView lText;
        @BindView(R.id.m_text)
        TextView mText;
        CharSequence lLabel;
        CharSequence mLabel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // These are read right after binding, while the views still hold the layout's text.
            // Later setText calls in onBindViewHolder never change these labels.
            lLabel = lText.getText();
            mLabel = mText.getText();
        }
    }


}
