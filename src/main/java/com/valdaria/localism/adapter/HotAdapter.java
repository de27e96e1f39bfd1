/*
 * Shows a list of HotFY entries by their Mandarin text and reports a tap on a row's title, by
 * position, through the HotOnclickListen callback given to setListen.
 */
package com.valdaria.localism.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.HotFY;

import java.util.List;

public class HotAdapter extends RecyclerView.Adapter {

    public interface HotOnclickListen {
        void hotClicked(int pos);
    }

    private HotOnclickListen listen = null;
    protected List<HotFY> mData;

    public void setListen(HotOnclickListen listen) {
        this.listen = listen;
    }

    public HotAdapter(List<HotFY> list) {
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localism, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((HotHolder) holder).mTitle.setText(mData.get(position).getMandarin());
        ((HotHolder) holder).mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read when the tap happens, so setListen must have been called
                // before the first tap; the handler is on the title view only, so a tap elsewhere
                // in the row is not reported.
                listen.hotClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so that list must not
        // be null.
        return mData.size();
    }

    protected class HotHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public HotHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.localism_txt);
        }
    }
}
