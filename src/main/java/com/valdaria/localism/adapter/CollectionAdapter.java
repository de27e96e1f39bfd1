/*
 * Lists Ucollection records, each of which holds only an lid, by looking up the NewLocalism with
 * that id on every bind and showing its Mandarin text. The owner passes the RealmResults to the
 * constructor and must call setContext before rows are bound, because each lookup builds its
 * DataOperator from that context. Taps on matched rows go by adapter position to an optional
 * ItemClickListener, which can be replaced or cleared at any time.
 */
package com.valdaria.localism.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.util.DataOperator;

import io.realm.Realm;
import io.realm.RealmResults;

public class CollectionAdapter extends RecyclerView.Adapter {
    protected RealmResults<Ucollection> mData;
    protected ItemClickListener mItemClickListener;
    protected Context context;
    protected Realm realm;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public CollectionAdapter(RealmResults<Ucollection> list) {
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localism, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Ucollection mLocalism = null;
        if (mData != null && mData.size() != 0) {
            mLocalism = mData.get(position);
        }
        // A new DataOperator is made for each bind and released with destoryRealm at the end, only
        // after the Mandarin text has been read from the found object.
        DataOperator dataOperator = new DataOperator(context);
        // findFirst gives null when no NewLocalism has this lid, and that case takes the else
        // branch.
        NewLocalism localism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", mLocalism.getLid()).findFirst();
        if (localism != null) {
            ((ItemHolder) holder).title.setText(localism.getMandarin());
            // The listener field is read at tap time, not bind time, so a later
            // setItemClickListener or removeItemClickListener still takes effect; the position
            // passed is the one captured at this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        } else {
            // A recycled row keeps neither the text nor the click of its earlier position.
            ((ItemHolder) holder).title.setText("");
            holder.itemView.setOnClickListener(null);
        }
        dataOperator.destoryRealm();
    }

    @Override
    public int getItemCount() {
        // Null and empty results both report zero rows, so no bind runs for them.
        int size = 0;
        if (mData != null && mData.size() != 0) {
            size = mData.size();
        }
        return size;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void removeItemClickListener() {
        mItemClickListener = null;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView comp;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.localism_txt);
            comp = (TextView) itemView.findViewById(R.id.localism_comp);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
