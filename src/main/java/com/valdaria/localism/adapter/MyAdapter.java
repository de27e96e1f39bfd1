/*
 * Shows NewLocalism entries by Mandarin text from one of two sources chosen by the constructor, a
 * RealmList or a plain List, and leaves the other field null. getItemCount and onBindViewHolder
 * apply the same rule, using the RealmList when it is non-empty and otherwise the List, so the
 * count and the bound rows come from one source. An optional text size in sp overrides the title
 * size from the layout, and taps are reported by position to an ItemClickListener.
 */
package com.valdaria.localism.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.util.DisplayUtil;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter {
    protected RealmList<NewLocalism> mData;
    protected List<NewLocalism> mResultData;
    protected ItemClickListener mItemClickListener;
    /**
     * Zero means the title keeps the text size from the layout.
     */
    private int textSize = 0;

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    private Context mContext;

    public MyAdapter(Context context,RealmList<NewLocalism> list) {
        // A null argument is replaced by an empty RealmList, which getItemCount then treats as
        // zero rows because mResultData is null.
        mData = (list == null ? new RealmList<NewLocalism>() : list);
        mResultData = null;
        mContext = context;
    }

    public MyAdapter(Context context,List<NewLocalism> list) {
        mResultData = (list == null ? new ArrayList<NewLocalism>() : list);
        mData = null;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localism, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NewLocalism mLocalism = null;
        // This source check mirrors getItemCount, so any position bound here lies within the list
        // whose size was reported.
        if (mData != null&&mData.size()!=0) {
            mLocalism = mData.get(position);
        }else if (mResultData != null&&mResultData.size()!=0) {
            mLocalism = mResultData.get(position);
        }
        ((ItemHolder) holder).title.setText(mLocalism.getMandarin());
        // A nonzero size is first passed through DisplayUtil.sp2px and then applied to the title
        // in pixels.
        if (textSize!=0){
            ((ItemHolder) holder).title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(mContext,textSize));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Receivers get the adapter position, which indexes whichever list the check
                    // above selected.
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (mData != null&&mData.size()!=0) {
            size = mData.size();
        } else if (mResultData != null&&mResultData.size()!=0) {
            size = mResultData.size();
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
