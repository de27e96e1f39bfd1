/*
 * Builds a card list from five parallel lists: row i shows the string resource schemaTextList[i],
 * image imageViewList[i], background backGroundColor[i] and the two texts countList[i] and
 * studyCountList[i]. schemaTextList alone sets the row count, so each of the other lists must hold
 * at least as many entries. The lists come either from the full constructor or from the setters
 * after the Activity-only constructor, and all of them must be set before the first bind. A tap
 * reports the row's string resource ID to the ClickListener.
 */
package com.valdaria.localism.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdaria.localism.R;

import java.util.List;

public class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.ItemHolder> {

    /**
     * Holds the image, the background layout and the three text views of one card, so binding
     * needs no further view lookups.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relativeLayout;
        private ImageView imageView;
        private TextView schemaTextView;
        private TextView countTextView;
        private TextView studyCountTextView;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_image_view);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_relative_layout);
            schemaTextView = (TextView) itemView.findViewById(R.id.item_text_view_yy);
            studyCountTextView = (TextView) itemView.findViewById(R.id.schema_yueyu_comp);
            countTextView = (TextView) itemView.findViewById(R.id.schema_yueyu_count);
        }
    }

    private List<String> countList;
    private List<Integer> backGroundColor;
    private List<Integer> imageViewList;
    private List<Integer> schemaTextList;
    private List<String> studyCountList;
    private Activity activity;
    private ClickListener mClickListener;

    public interface ClickListener {
        void onClick(int schemaTextId);
    }

    public SelectItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public SelectItemAdapter(Activity activity, List<Integer> backGroundColor, List<String> countList, List<Integer> imageViewList, List<Integer> schemaTextList, List<String> studyCountList) {
        this.activity = activity;
        this.backGroundColor = backGroundColor;
        this.countList = countList;
        this.imageViewList = imageViewList;
        this.schemaTextList = schemaTextList;
        this.studyCountList = studyCountList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_recycle, parent, false);
        // Each card is sized from the RecyclerView's current size, with a third of the parent's
        // height and its full width; for example, a parent 900 px tall gives 300 px cards, three
        // to a screen.
        int height = parent.getHeight();
        int width = parent.getWidth();
        ItemHolder itemHolder = new ItemHolder(view);
        // Inflating with the parent gives the view layout params, so they can be changed here
        // before the holder is returned.
        ViewGroup.LayoutParams layoutParams = itemHolder.itemView.getLayoutParams();
        layoutParams.height = height / 3;
        layoutParams.width = width;
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final Integer schemaTextID = schemaTextList.get(position);
        // Entries of schemaTextList are string resource IDs resolved through the Activity; the
        // click reports the raw ID, not the text.
        String schemaText = activity.getString(schemaTextID);
        int imageViewId = imageViewList.get(position);
        int backgroundColor = backGroundColor.get(position);
        String countText = countList.get(position);
        String studyCountText = studyCountList.get(position);
        holder.schemaTextView.setText(schemaText);
        holder.imageView.setImageResource(imageViewId);
        // Entries of backGroundColor are resource IDs passed to setBackgroundResource, not color
        // values.
        holder.relativeLayout.setBackgroundResource(backgroundColor);
        holder.studyCountTextView.setText(studyCountText);
        holder.countTextView.setText(countText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(schemaTextID);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty schemaTextList gives zero rows, so the other lists are not read while it
        // is unset.
        if (schemaTextList != null && schemaTextList.size() != 0) {
            return schemaTextList.size();
        }
        return 0;
    }

    public void setClickListener(ClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setBackGroundColor(List<Integer> backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setCountList(List<String> countList) {
        this.countList = countList;
    }

    public void setImageViewList(List<Integer> imageViewList) {
        this.imageViewList = imageViewList;
    }

    public void setSchemaTextList(List<Integer> schemaTextList) {
        this.schemaTextList = schemaTextList;
    }

    public void setStudyCountList(List<String> studyCountList) {
        this.studyCountList = studyCountList;
    }

}
