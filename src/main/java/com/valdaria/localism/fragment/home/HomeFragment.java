/*
 * Builds the home screen: a four-column grid of categories and a list of hot entries, both read
 * from Realm and styled by the current user's schema value. The view is inflated and bound in
 * onCreateView. initData runs from every onStart, so adapters, listeners and data are rebuilt each
 * time the fragment becomes visible. Tapping a category starts an activity with a computed
 * "content" extra, and tapping a hot entry opens NewRecordActivity with that entry's id and
 * category. The Realm is closed in onDestroy and the view bindings are released in onDestroyView.
 */
package com.valdaria.localism.fragment.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.adapter.HotAdapter;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.HotFY;
import com.valdaria.localism.bean.NewCategory;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.fragment.catagory.CategoryFragment;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.widget.LineItemDecoration;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.home_rcview)
    RecyclerView rcview;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which clears the
     * bound view fields.
     */
    Unbinder unbinder;
    @BindView(R.id.home_hot_bg)
    LinearLayout homeHotBg;
    @BindView(R.id.home_hot_title)
    TextView homeHotTitle;
    private MainActivity.ToFragmentListener toFragmentListener;
    private ItemAdapter adapter;
    private HotAdapter hotAdapter;
    @BindView(R.id.home_hot)
    RecyclerView hotview;
    private List<HotFY> hotItems;
    private List<NewCategory> categorys;
    private Realm mRealm;
    private User user;
    private DataOperator dataOperator;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fg, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loading here rather than in onCreateView means the grid and hot list are re-read each
        // time the fragment starts, so a changed schema is picked up.
        initData();

    }


    private void initData() {
        dataOperator = new DataOperator(getActivity());
        //获取首页主题
        int theme = dataOperator.getCurrentUser().getSchema();
        // The schema value drives three things: which icon set ItemAdapter uses, the header
        // styling in themeChecked, and the hot-entry filter further down.
        adapter = new ItemAdapter(theme);
        themeChecked(theme);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        rcview.setLayoutManager(manager);
        rcview.setAdapter(adapter);
        mRealm = dataOperator.getRealm();
        user = dataOperator.getCurrentUser();
        // Copied into an ArrayList so the swap below reorders a plain list rather than the Realm
        // query results.
        List<NewCategory> items = cplist(mRealm.where(NewCategory.class).findAll());

        //将id为6的分类移到末尾显示
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == 6) {
                Collections.swap(items, i, items.size() - 1);
                break;
            }
        }
        categorys = new ArrayList<>(items.size());
        categorys.addAll(items);
        adapter.setItems(categorys);
        adapter.notifyDataSetChanged();
        // Maps grid position to the "content" extra: position 5 sends 7, position 6 sends 6, and
        // any other position p sends p + 1, so position 0 sends 1. If the stored categories come
        // in id order, this matches the id-6 swap above, which leaves id 7 at position 5 and id 6
        // at position 6.
        adapter.setOnClickListener(new ItemAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getActivity(), CategoryFragment.class);
                if (position == 5) {
                    intent.putExtra("content", position + 2);
                } else if (position == 6) {
                    intent.putExtra("content", position);
                } else {
                    intent.putExtra("content", position + 1);
                }
                getActivity().startActivity(intent);
            }
        });
        hotItems = new LinkedList<>();
        // Keeps only hot entries whose schema field equals the theme minus one; for example, theme
        // 2 selects entries stored with schema 1.
        RealmResults<HotFY> hotFIES = mRealm.where(HotFY.class).equalTo("schema", theme-1).findAll();
        for (HotFY hotFY : hotFIES) {
            hotItems.add(hotFY);
        }

      hotAdapter=new HotAdapter(hotItems);
       hotview.setAdapter(hotAdapter);
       hotAdapter.setListen(new HotAdapter.HotOnclickListen() {
           @Override
           public void hotClicked(int position) {
               // Looks up the tapped entry in hotItems, the same list handed to the adapter, so
               // adapter positions index it directly.
               NewRecordActivity.start(getActivity(), hotItems.get(position).getId(), hotItems.get(position).getCategory());
           }
       });
        hotview.setLayoutManager(new LinearLayoutManager(getContext()));
        // initData runs on every onStart, and the divider is added only the first time.
        if (hotview.getItemDecorationCount() == 0) {
            hotview.addItemDecoration(new LineItemDecoration(getContext()));
        }
    }

    /**
     * Styles the hot header from the schema: each of the three known values sets a background, a
     * leading icon and a title colour.
     */
    private void themeChecked(int theme) {
        Drawable drawable = null;
        int color = 0;
        switch (theme) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                homeHotBg.setBackgroundResource(R.drawable.main_gz_hot_bg);
                drawable = getResources().getDrawable(R.drawable.icon_hot_gz);
                color = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                homeHotBg.setBackgroundResource(R.drawable.main_hot_bg);
                drawable = getResources().getDrawable(R.drawable.icon_hot);
                color = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                homeHotBg.setBackgroundResource(R.drawable.main_sb_hot_bg);
                drawable = getResources().getDrawable(R.drawable.icon_hot_sb);
                color = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
        }
        // setCompoundDrawables draws with the drawable's own bounds, which start empty, so they
        // are set to its minimum size first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        homeHotTitle.setCompoundDrawables(drawable, null, null, null);
        homeHotTitle.setTextColor(color);
    }


    public ArrayList<NewCategory> cplist(List<NewCategory> list) {
        return new ArrayList<>(list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm handed out by DataOperator; the null check covers the case where
        // initData never ran.
        if (mRealm != null) {
            dataOperator.getRealm().close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


}
