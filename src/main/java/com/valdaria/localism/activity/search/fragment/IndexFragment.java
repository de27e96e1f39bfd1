/*
 * Index page of the search screen. It shows a list of up to ten randomly chosen entries from the
 * current user's schema and a line of that user's five most recent search keys. Both come from the
 * Realm handle obtained through DataOperator in onCreateView, and onDestroyView closes the same
 * handle. Tapping a recommended entry opens NewRecordActivity with that entry's id.
 */
package com.valdaria.localism.activity.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.adapter.MyAdapter;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.SearchHistory;
import com.valdaria.localism.util.DataOperator;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IndexFragment extends BaseFragment {
    @BindView(R.id.rec_recommend) RecyclerView recRecommend;
    @BindView(R.id.voice_one) ImageView voiceOne;
    @BindView(R.id.voice_two) ImageView voiceTwo;
    @BindView(R.id.voice) ImageView voice;
    @BindView(R.id.btn_stop) ImageView btnStop;
    @BindView(R.id.history_tv)
    TextView historyTv;

    /**
     * Holds the entries picked by randomHistory; the click listener maps a list position back to
     * an entry through it.
     */
    private List<NewLocalism> recommendDatas;
    private List<SearchHistory> histroyDatas;
    protected MyAdapter recommendAdapter;
    protected Realm mRealm;
    Unbinder unbinder;
    private DataOperator dataOperator;

    public static IndexFragment newInstance() {
        Bundle args = new Bundle();
        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_search_index, null);
        unbinder = ButterKnife.bind(this, view);
        recommendDatas = new ArrayList<>();
        histroyDatas = new ArrayList<>();

        dataOperator = new DataOperator(getContext());
        mRealm = dataOperator.getRealm();
        randomHistory(10);
        loadHistory(5);

        return view;
    }

    /**
     * Queries the user's history newest first and keeps the first number items; for example, eight
     * saved keys with number 5 show the five latest, joined by spaces.
     */
    private void loadHistory(int number) {
        List<SearchHistory> items = mRealm.where(SearchHistory.class)
                .equalTo("uname", dataOperator.getCurrentUser().getUname())
                .findAll()
                .sort("cdate", Sort.DESCENDING);

        if (items.size() > number) {
            histroyDatas = items.subList(0, number);
        } else {
            histroyDatas = items;
        }

        StringBuffer text = new StringBuffer();
        for (SearchHistory histoty : histroyDatas) {
            text.append(histoty.getKey()).append(" ");
        }

        // With no history the text stays empty, so the view keeps whatever text the layout gave
        // it.
        if (!TextUtils.isEmpty(text.toString())) {
            historyTv.setText(text.toString());
        }

    }

    /**
     * Fills the recommendation list by sampling distinct random indexes into the entries of the
     * user's schema, then binds the result to recRecommend.
     */
    private void randomHistory(int number) {
        List<NewLocalism> items = mRealm.where(NewLocalism.class)
                .equalTo("schema", dataOperator.getCurrentUser().getSchema())
                .findAll();

        List<Integer> ids = new ArrayList<>();

        // never ask for more distinct entries than exist
        int count = Math.min(number, items.size());
        Random random = new Random();
        // With 4 matching entries and number 10, count is 4 and the loop stops once all four
        // indexes are drawn; with none, count is 0 and nextInt, which rejects a bound of 0, is
        // never reached.
        while (ids.size() < count) {
            int n = random.nextInt(items.size());

            // Redrawn indexes are skipped, so no entry appears twice; as the pool fills, several
            // draws may be needed for each new entry.
            if (!ids.contains(n)) {
                ids.add(n);
                recommendDatas.add(items.get(n));
            }

        }

        recommendAdapter = new MyAdapter(getContext(), recommendDatas);
        recommendAdapter.setItemClickListener(new MyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                NewRecordActivity.start(getContext(), recommendDatas.get(pos).getId());
            }
        });

        recRecommend.setAdapter(recommendAdapter);
        recRecommend.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Unbinds the views first, then closes the Realm handle opened in onCreateView, so each
        // view creation pairs with one close.
        if (mRealm != null) mRealm.close();
    }
}
