/*
 * Lists the phrases of one subcategory, or of the whole category when it has none, filtered to the
 * current user's schema. onCreateView binds the views and reads id and position from the
 * arguments. loadData then fills datas and the total and completed labels, and initPager puts
 * datas into a RecyclerView. Tapping a row opens NewRecordActivity for that item. The completed
 * count comes from StudyHistory rows of the current user.
 */
package com.valdaria.localism.fragment.catagory;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.NewCategory;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.NewSubCategory;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.widget.LineItemDecoration;

import io.realm.Realm;

import java.util.List;

/**
 * subC fragment
 */
public class SubCategoryFragment extends BaseFragment{

    @BindView(R.id.total_num)
    TextView totalNum;
    @BindView(R.id.com_num)
    TextView comNum;
    @BindView(R.id.total_num_left_bit)
    TextView totalNumLeftBit;
    @BindView(R.id.rec_subC)
    RecyclerView recSubC;
    /**
     * Realm query results; they stay readable only while the Realm from dataOperator is open.
     */
    List<NewLocalism> datas;

    Unbinder unbinder;

    DataOperator dataOperator;

    SubFragmentAdapter adapter;

    /**
     * Sets no position, so onCreateView reads the int default 0 and shows the first subcategory.
     */
    public static Fragment instance(long id){
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The factory used by CategoryPageAdapter; position is the pager page index.
     */
    public static Fragment instance(long id, int position){
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_subcategory, null);
        unbinder = ButterKnife.bind(this,view);
        long id = getArguments().getLong("id");
        // Defaults to 0 when the argument was not set.
        int pos = getArguments().getInt("position");
        // loadData must run first, because initPager hands datas to the adapter.
        loadData(id, pos);
        initPager();
        return view;
    }
    private void initPager() {
        adapter = new SubFragmentAdapter();
        adapter.setDatas(datas);
        adapter.setOnClickListener(new SubFragmentAdapter.OnClickListener() {
            @Override
            public void onclick(int position) {
                // position indexes datas, the same list given to the adapter, so the row and the
                // opened record match.
                NewRecordActivity.start(getActivity(), datas.get(position).getId(), datas.get(position).getCategory());
            }
        });
        recSubC.setAdapter(adapter);
        recSubC.setLayoutManager(new LinearLayoutManager(getContext()));
        recSubC.addItemDecoration(new LineItemDecoration(getContext()));
        adapter.notifyDataSetChanged();
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void loadData(long id, int pos) {
        dataOperator = new DataOperator(getActivity());
        User user = dataOperator.getCurrentUser();
        Realm realm = dataOperator.getRealm();
        // schema: 1 = gz, 2 = sh, 3 = sb
        switch (user.getSchema()){
            case NewLocalism.SCHEMA_SHANXI_GZ:
                totalNumLeftBit.setBackground(getResources().getDrawable(R.drawable.catelog_icon_gz));
                totalNum.setTextColor(getResources().getColor(R.color.select_shanxi_gz_bg));
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                totalNumLeftBit.setBackground(getResources().getDrawable(R.drawable.catelog_icon));
                totalNum.setTextColor(getResources().getColor(R.color.select_shanghai_bg));
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                totalNumLeftBit.setBackground(getResources().getDrawable(R.drawable.catelog_icon_sb));
                totalNum.setTextColor(getResources().getColor(R.color.select_shanxi_sb_bg));
                break;
        }

        NewCategory category = realm.where(NewCategory.class).equalTo("id", id).findFirst();
        if (category.getSubC().size() > 0) {
            // Page i shows subcategory i, the same index CategoryPageAdapter used for the tab
            // title.
            NewSubCategory subCategory = category.getSubC().get(pos);
            // Keeps only items whose schema equals the user's; for a user with schema 2, only
            // schema-2 items are listed.
            datas = subCategory.getContent().where().equalTo("schema", user.getSchema()).findAll();
            // Completed count is keyed by the subcategory's id.
            int compNum = getComp(subCategory.getId());
            comNum.setText("已完成" + compNum );
        } else {
            datas = category.getContent().where().equalTo("schema", user.getSchema()).findAll();
            // With no subcategories, the count is keyed by the category's getSubId value instead.
            comNum.setText("已完成" + getComp(category.getSubId()) );
        }
        // Total is the size of the filtered list, so it matches the rows shown.
        totalNum.setText(datas.size() + "句");
    }
    /**
     * 取得数据库中已存在的记录个数
     */
    protected int getComp(long category) {
        Log.i("category", category + "");
        DataOperator dOprator = new DataOperator(getContext());
        User user = dOprator.getCurrentUser();
        // A row counts only if schema, user name and sub_cate all match.
        long count = dOprator.getRealm().where(StudyHistory.class).equalTo("schema", user.getSchema()).equalTo("uname", user.getUname()).equalTo("sub_cate", category).count();
        // A separate operator is opened and closed just for this count, so the fragment's own
        // Realm is untouched.
        dOprator.destoryRealm();

        // Converts the long count via its decimal text; a count above Integer.MAX_VALUE would
        // throw NumberFormatException.
        int sizeCount = Integer.parseInt(count + "");
        Log.i("小标题"+category+"的个数", sizeCount + "");
        return sizeCount;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields through the SubCategoryFragment_ViewBinding unbinder.
        unbinder.unbind();
    }

}
