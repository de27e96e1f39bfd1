/*
 * Shows a grid of picture paths. When a footer has been set, one extra footer cell follows them
 * and acts as the add button and the count label. Positions 0 to n−1 are pictures and position n
 * is the footer, so getItemCount, getItemViewType and onBindViewHolder all rely on the footer
 * being last. The list is the caller's own, so removals made by an item's cancel button and
 * additions made by the caller are seen by both sides.
 */
package com.valdaria.localism.activity.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.localism.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ItemViewHolder>{
    public static final int TYPE_FOTTER = 0;
    public static final int TYPE_NORMAL = 1;

    private List<String> datas = new ArrayList<>();

    private View footerView;
    private TextView countTv;

    private Context mContext;
    public FeedbackAdapter(Context context){
        mContext = context;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The single footer view is returned for the footer type, so only one footer holder
        // exists.
        if(footerView!=null&&viewType==TYPE_FOTTER){
            return new ItemViewHolder(footerView);
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ac_gallery_item,parent,false));
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView,View.OnClickListener onClickListener) {
        this.footerView = footerView;
        footerView.setOnClickListener(onClickListener);
        this.countTv = (TextView) footerView.findViewById(R.id.count);
        // Refreshes the footer's position, which is 0 when the list is empty.
        notifyItemChanged(getItemCount()-1);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The footer's position equals datas.size(). For two pictures, positions 0 and 1 are
        // decoded and position 2 is left alone.
        if( getItemViewType( position)==TYPE_NORMAL&&position!=datas.size()){
            BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeFile(datas.get(position),getOptions()));
            holder.bgIv.setBackground(drawable);
        }
    }

    public BitmapFactory.Options getOptions(){
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inInputShareable=true;
        options.inPurgeable=true;
        options.inJustDecodeBounds=false;
        options.inPreferredConfig= Bitmap.Config.RGB_565;
        // Requests a reduced decode at 2 bytes per pixel. The decoder rounds a sample size of 3
        // down to 2, so a 4000x3000 photo becomes 2000x1500, about 6 MB instead of 48 MB at full
        // size in ARGB_8888.
        options.inSampleSize=3;
        return options;
    }

    @Override
    public int getItemViewType(int position) {
        if(footerView!=null&&position==getItemCount()-1){
            return TYPE_FOTTER;
        }
        return TYPE_NORMAL;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        if(footerView==null){
            return datas==null? 0:datas.size();
        }else{
            return datas==null?1:datas.size()+1;
        }
    }

    public void setCountTv() {
        // For example, two images show 图片(2/4). Without a footer there is no counter.
        if (countTv != null) {
            this.countTv.setText(String.format("图片(%d/4)",datas.size()));
        }
        notifyItemChanged(getItemCount()-1);
    }

    public  class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.bg_iv)
        TextView bgIv;
        @BindView(R.id.cancel_iv)
        ImageView cancle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The footer holder binds nothing, so its bgIv and cancle stay null; onBindViewHolder
            // never reaches them at the footer position.
            if(itemView!=footerView){
                ButterKnife.bind(this,itemView);
                cancle.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // setDatas keeps the caller's list, so this removal also changes the activity's list.
            // A second tap before the list is laid out again has no position and removes nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            datas.remove(getAdapterPosition());
            // Every later picture shifts down by one, so all positions are rebound.
            notifyDataSetChanged();
            setCountTv();
        }
    }
}
