/*
 * Shows the current user's localism records for one schema as an alphabetically grouped
 * RecyclerView, with a side bar for jumping between letters. getData queries Realm asynchronously,
 * filtered by the user's schema and sorted by mand_pinyin, and its change listener hands each
 * result set to updateListView. updateListView rebuilds the grouped list, adapter and side bar
 * labels together, so the letter listener and the adapter always use the same LabelList. The
 * results, the Realm and the DataOperator are kept in fields so that onDestroy can remove the
 * listener and close the Realm.
 */
package com.valdaria.localism.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.adapter.IndexAdapter;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.common.LabelList;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.widget.LineItemDecoration;
import com.valdaria.localism.widget.MySideBar;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class IndexFragment extends BaseFragment {

    protected IndexAdapter mIndexAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected TextView mSideDialog;
    protected MySideBar mSideBar;
    protected LabelList mLabelList;
    private Realm mRealm;
    /**
     * Set from the user's schema in getData; if the schema matches none of the three cases, it
     * keeps its previous value, which starts at 0.
     */
    private int themeColor;
    /**
     * The latest live query result, kept so its change listener can be removed before a new query
     * replaces it and again in onDestroy.
     */
    private RealmResults<NewLocalism> list;
    private DataOperator dataOperator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_index, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.index_recycler);
        mSideBar = (MySideBar) view.findViewById(R.id.index_side_bar);
        mSideDialog = (TextView) view.findViewById(R.id.index_side_dialog);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //初始化
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new LineItemDecoration(getActivity()));
        mLabelList = new LabelList();
        mSideBar.setTextView(mSideDialog);
        // onStart also calls getData after this, so the first display issues the query twice, and
        // the second call drops the first result's listener.
        getData(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        getData(0);
    }

    /**
     * 各种Color
     */
    private int getTxtColor(boolean isSelect) {
        return getResources().getColor(isSelect ? R.color.main_color : R.color.txt_black);
    }
    private int getLineColor(boolean isSelect) {
        return getResources().getColor(isSelect ? R.color.main_color : R.color.gray);
    }

    /**
     * 从数据库获取数据
     *
     * @param flag 传给列表与适配器的类型标志
     */
    private void getData(final int flag) {
        // A new DataOperator is created on every call, and only the most recent one is reached
        // from onDestroy.
        dataOperator = new DataOperator(getActivity());
        mRealm = dataOperator.getRealm();
        switch (dataOperator.getCurrentUser().getSchema()) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                themeColor = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                themeColor = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                themeColor = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
        }
        mSideBar.setTextColor(themeColor);
        // The query runs asynchronously and is sorted by "mand_pinyin", so results stay empty
        // until loaded; the listener fires once they arrive and again whenever matching records
        // change. The results of an earlier call stop updating the list.
        if (list != null) {
            list.removeChangeListeners();
        }
        // The schema filter uses the same current-user value as the colour switch above, so the
        // theme colour and the records match.
        list = mRealm.where(NewLocalism.class).equalTo("schema", dataOperator.getCurrentUser().getSchema()).findAllSortedAsync("mand_pinyin");
        list.addChangeListener(new RealmChangeListener<RealmResults<NewLocalism>>() {
            @Override
            public void onChange(RealmResults<NewLocalism> element) {
                updateListView(list, flag);
            }
        });
    }

    /**
     * 更新List数据
     *
     * @param list 查询返回的数据集合
     * @param flag 传给列表与适配器的类型标志
     */
    private void updateListView(List<NewLocalism> list, int flag) {
        // The letter listener is detached while the grouped list and side bar labels are replaced,
        // and it is reattached only after setLabel and refreshSelf.
        mSideBar.removeLetterListener();
        mLabelList.updateList(list, flag);
        // A new adapter is built on every change, using the flag captured by the listener and the
        // theme colour from the most recent getData.
        mIndexAdapter = new IndexAdapter(mLabelList.getList(), flag, themeColor);
        mIndexAdapter.setItemClickListener(mItemClickListener);
        mRecyclerView.setAdapter(mIndexAdapter);
        mSideBar.setLabel(mLabelList.getLabels());
        mSideBar.refreshSelf();
        mSideBar.setLetterListener(mLetterListener);
    }

    /**
     * 接口：RecyclerView的项目点击监听器
     */
    private IndexAdapter.ItemClickListener mItemClickListener = new IndexAdapter.ItemClickListener() {
        @Override
        public void onItemClick(long id) {
            // 跳转到Activity
            NewRecordActivity.start(getActivity(), id);
        }
    };

    /**
     * 接口：SideBar的字母监听处理器
     */
    private MySideBar.LetterListener mLetterListener = new MySideBar.LetterListener() {
        @Override
        public void onLetterChanged(String letter) {
            int position = mLabelList.getLabelMap().get(letter);
            // An offset of 0 puts the first item under the chosen letter at the top of the list.
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    };

    /**
     * 如果设置了监听器，最后要移除
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the Realm is closed, so no change callback comes from the
        // closed instance.
        if (list != null) {
            list.removeChangeListeners();
        }
        if (dataOperator.getRealm() != null) {
            dataOperator.getRealm().close();
        }
    }

}
