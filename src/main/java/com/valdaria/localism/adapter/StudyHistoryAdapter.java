/*
 * Lists StudyHistory records, each of which holds only an lid, by finding the NewLocalism with
 * that id on every bind and showing its Mandarin text, or an empty title when none matches.
 * setContext must be called before binding because the DataOperator is built from that context.
 * Taps on any row, matched or not, go by position to an optional ItemClickListener.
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
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.util.DataOperator;

import io.realm.Realm;
import io.realm.RealmResults;

public class StudyHistoryAdapter extends RecyclerView.Adapter {

    protected RealmResults<StudyHistory> mData;
    protected ItemClickListener mItemClickListener;
    protected Context context;
    protected Realm realm;

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public StudyHistoryAdapter(RealmResults<StudyHistory> list) {
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localism, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        StudyHistory mLocalism = null;
        if (mData != null && mData.size() != 0) {
            mLocalism = mData.get(position);
        }
        // Each bind makes its own DataOperator and releases it with destoryRealm after the title
        // has been set from the found object.
        DataOperator dataOperator = new DataOperator(context);
        NewLocalism localism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", mLocalism.getLid()).findFirst();
        // Clearing the title for a missing record stops a recycled row from keeping the text of
        // its earlier position.
        if (localism != null) {
            ((ItemHolder) holder).title.setText(localism.getMandarin());
        } else {
            ((ItemHolder) holder).title.setText("");
        }
        // The handler is set on every bind, so the captured position matches the row's current
        // binding, and the listener itself is read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        dataOperator.destoryRealm();
    }

    @Override
    public int getItemCount() {
        // Null and empty results both report zero rows.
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
