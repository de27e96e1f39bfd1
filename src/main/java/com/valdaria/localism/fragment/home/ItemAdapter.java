/*
 * Feeds a RecyclerView grid of categories, where each cell shows a title and an icon picked by the
 * schema given to the constructor and by the cell's position. Three pairs of parallel resource
 * arrays hold the normal and pressed icons for the three schema values. Binding uses the normal
 * set, and a touch listener switches to the pressed icon on press and back on release or cancel.
 * Items arrive through setItems and the caller notifies the adapter afterwards. Taps go to the
 * registered OnClickListener with the cell's layout position.
 */
package com.valdaria.localism.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.NewCategory;
import com.valdaria.localism.bean.NewLocalism;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    /**
     * Stays null until setItems is called; getItemCount reports 0 in that case, so binding never
     * runs against a null list.
     */
    private List<NewCategory> items = null;


    private OnClickListener onClickListener;
    /**
     * Compared against the NewLocalism schema constants; a value matching none of them leaves the
     * icon untouched in both binding and touch handling.
     */
    private int theme;

    public ItemAdapter(int theme) {
        this.theme = theme;
    }

    /**
     * Each icon array has seven entries and is indexed by adapter position, not by category id, so
     * cell order alone decides the icon and positions 0 to 6 are covered.
     */
    public int[] icons_Nor_SH = {
            R.drawable.home_icon_z1_nor, R.drawable.home_icon_z2_nor, R.drawable.home_icon_z3_nor, R.drawable.home_icon_z4_nor,
            R.drawable.home_icon_z5_nor, R.drawable.home_icon_z6_nor, R.drawable.home_icon_z7_nor};
    public int[] iconsSel_SH = {
            R.drawable.home_icon_z1_pressed, R.drawable.home_icon_z2_pressed, R.drawable.home_icon_z3_pressed,
            R.drawable.home_icon_z4_pressed, R.drawable.home_icon_z5_pressed, R.drawable.home_icon_z6_pressed,
            R.drawable.home_icon_z7_pressed};


    public int[] icons_Nor_GZ = {
            R.drawable.home_icon_gz_1_nor,R.drawable.home_icon_gz_2_nor,R.drawable.home_icon_gz_3_nor,
            R.drawable.home_icon_gz_4_nor, R.drawable.home_icon_gz_5_nor,R.drawable.home_icon_gz_6_nor,
            R.drawable.home_icon_gz_7_nor};

    public int[] iconsSel_GZ = {
            R.drawable.home_icon_gz_1_pressed, R.drawable.home_icon_gz_2_pressed, R.drawable.home_icon_gz_3_pressed,
            R.drawable.home_icon_gz_4_pressed, R.drawable.home_icon_gz_5_pressed, R.drawable.home_icon_gz_6_pressed,
            R.drawable.home_icon_gz_7_pressed};

    public int[] icons_Nor_SB = {
            R.drawable.home_icon_sb_1_nor,R.drawable.home_icon_sb_2_nor,R.drawable.home_icon_sb_3_nor,
            R.drawable.home_icon_sb_4_nor, R.drawable.home_icon_sb_5_nor,R.drawable.home_icon_sb_6_nor,
            R.drawable.home_icon_sb_7_nor};


    public int[] iconsSel_SB = {
            R.drawable.home_icon_sb_1_pressed, R.drawable.home_icon_sb_2_pressed, R.drawable.home_icon_sb_3_pressed,
            R.drawable.home_icon_sb_4_pressed, R.drawable.home_icon_sb_5_pressed, R.drawable.home_icon_sb_6_pressed,
            R.drawable.home_icon_sb_7_pressed};

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_fg, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        NewCategory item = items.get(position);
        // A null item or a blank title clears both views, because recycled holders would otherwise
        // keep the previous cell's icon and text.
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            holder.iconIv.setImageDrawable(null);
            holder.titleTv.setText("");

        } else {
            switch (theme) {
                case NewLocalism.SCHEMA_SHANXI_GZ:
                    holder.iconIv.setImageResource(icons_Nor_GZ[position]);
                    break;
                case NewLocalism.SCHEMA_SHANXI_SB:
                    holder.iconIv.setImageResource(icons_Nor_SB[position]);
                    break;
                case NewLocalism.SCHEMA_SHANGHAI:
                    holder.iconIv.setImageResource(icons_Nor_SH[position]);
                    break;
            }


            holder.titleTv.setText(item.getTitle());

        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<NewCategory> getItems() {
        return items;
    }

    /**
     * Stores the list by reference without notifying; HomeFragment calls notifyDataSetChanged
     * right after.
     */
    public void setItems(List<NewCategory> items) {
        this.items = items;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image_item)
        ImageView iconIv;
        @BindView(R.id.text_item)
        TextView titleTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            // Swaps between the pressed and normal icon of the same position: ACTION_DOWN shows
            // the pressed one, while ACTION_UP and ACTION_CANCEL restore the normal one, so a
            // press cancelled by scrolling does not leave the cell highlighted.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The layout position is the same index that onBindViewHolder used to pick
                    // this cell's normal icon.
                    int position = getLayoutPosition();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        switch (theme) {
                            case NewLocalism.SCHEMA_SHANXI_GZ:
                                iconIv.setImageResource(iconsSel_GZ[position]);
                                break;
                            case NewLocalism.SCHEMA_SHANXI_SB:
                                iconIv.setImageResource(iconsSel_SB[position]);
                                break;
                            case NewLocalism.SCHEMA_SHANGHAI:
                                iconIv.setImageResource(iconsSel_SH[position]);
                                break;
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        switch (theme) {
                            case NewLocalism.SCHEMA_SHANXI_GZ:
                                iconIv.setImageResource(icons_Nor_GZ[position]);
                                break;
                            case NewLocalism.SCHEMA_SHANXI_SB:
                                iconIv.setImageResource(icons_Nor_SB[position]);
                                break;
                            case NewLocalism.SCHEMA_SHANGHAI:
                                iconIv.setImageResource(icons_Nor_SH[position]);
                                break;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        switch (theme) {
                            case NewLocalism.SCHEMA_SHANXI_GZ:
                                iconIv.setImageResource(icons_Nor_GZ[position]);
                                break;
                            case NewLocalism.SCHEMA_SHANXI_SB:
                                iconIv.setImageResource(icons_Nor_SB[position]);
                                break;
                            case NewLocalism.SCHEMA_SHANGHAI:
                                iconIv.setImageResource(icons_Nor_SH[position]);
                                break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view still performs its
                    // click and onClick below runs.
                    return false;
                }
            });

        }

        @Override
        public void onClick(View v) {
            // With no registered listener, taps are ignored.
            if (ItemAdapter.this.onClickListener != null) {
                ItemAdapter.this.onClickListener.onClick(v, getLayoutPosition());
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the tapped view and its layout position; HomeFragment turns that position into the
     * extra it sends.
     */
    interface OnClickListener {
        void onClick(View view, int position);
    }
}
