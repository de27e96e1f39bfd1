/*
 * Shows an index of localisms grouped under labels: each LocalismItem is either a label row, drawn
 * in the color given to the constructor, or an entry row whose item text is a NewLocalism id.
 * getItemViewType passes the item's type to RecyclerView, which hands it to onCreateViewHolder to
 * pick the layout and holder class, and onBindViewHolder switches on the same type to cast the
 * holder. Entry rows look up their record through a DataOperator built from the context set with
 * setContext, and they report taps with the record id rather than the position.
 */
package com.valdaria.localism.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.LocalismItem;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.util.DataOperator;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends RecyclerView.Adapter {
    public List<LocalismItem> mData;
    protected ItemClickListener mItemClickListener;
    public Context context;
    public int index;
    private int color;

    public void setContext(Context context) {
        this.context = context;
    }

    public IndexAdapter(List<LocalismItem> list, int index, int color) {
        // A null list becomes an empty one, so getItemCount reports zero rows instead of failing.
        mData = (list == null ? new ArrayList<LocalismItem>() : list);
        this.index = index;
        this.color = color;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case LocalismItem.TYPE_LABEL: // label row
                holder = new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false));
                break;
            case LocalismItem.TYPE_ITEM: // localism row
                holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localism, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case LocalismItem.TYPE_LABEL: // label row
                String label = mData.get(position).getItem();
                ((LabelHolder) holder).label.setText(label);
                ((LabelHolder) holder).label.setTextColor(color);
                break;
            case LocalismItem.TYPE_ITEM: // localism row, item holds the localism id
                String mLocalism = mData.get(position).getItem();
                DataOperator dataOperator = new DataOperator(context);
                // The item text must be a decimal number: "42" becomes id 42L, and any other text
                // makes Long.parseLong throw NumberFormatException. The id is final so that the
                // click handler below can capture it.
                final long id = Long.parseLong(mLocalism);
                NewLocalism localismo = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", id).findFirst();
                ((ItemHolder) holder).title.setText(localismo.getMandarin());
                // Taps pass the record id and not the row position, so the receiver needs no
                // mapping from positions, which also count the label rows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(id);
                        }
                    }
                });
                // The DataOperator is closed only after the Mandarin text has been copied into the
                // view.
                dataOperator.closeRealm();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type must be TYPE_LABEL or TYPE_ITEM, the only two cases that
        // onCreateViewHolder and onBindViewHolder handle.
        return mData.get(position).getType();
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.localism_txt);
        }
    }

    protected class LabelHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public LabelHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label_txt);
        }
    }

    public interface ItemClickListener {
        void onItemClick(long id);
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void removeItemClickListener() {
        mItemClickListener = null;
    }

}
