/*
 * Results page of the search screen. It receives the search text as the "txt" argument, lists the
 * entries of the current user's schema whose mandarin field contains that text, and shows a count
 * line above them. Each search is then stored as a SearchHistory row in the local Realm, and the
 * user's five latest keys are posted to the server as a JSON array. Tapping a result opens
 * NewRecordActivity for that entry. The Realm handle opened in search is closed in onDestroyView.
 */
package com.valdaria.localism.activity.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.adapter.MyAdapter;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.SearchHistory;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;

import io.realm.Realm;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchFragment extends BaseFragment {

    @BindView(R.id.search_count)
    TextView searchCount;
    @BindView(R.id.search_result)
    RecyclerView searchResult;
    @BindView(R.id.search_line)
    View searchLine;
    private List<NewLocalism> list;

    Unbinder unbinder;

    protected MyAdapter mAdapter;
    protected Realm mRealm;
    private DataOperator dataOperator;

    /**
     * The text travels in the arguments Bundle, so a recreated fragment runs the same query.
     */
    public static SearchFragment newInstance(String txt) {
        Bundle args = new Bundle();
        args.putString("txt", txt);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_search, null);
        unbinder = ButterKnife.bind(this, view);

        // Runs the query as soon as the view is bound, since search writes into the bound count,
        // divider and list views.
        String txt = getArguments().getString("txt");
        search(txt);

        return view;
    }

    private void search(String txt) {
        dataOperator = new DataOperator(getContext());
        mRealm = dataOperator.getRealm();

        list = mRealm.where(NewLocalism.class)
                .equalTo("schema", dataOperator.getCurrentUser().getSchema())
                .contains("mandarin", txt)
                .findAll();

        if (list != null && !list.isEmpty()) {
            // The count line is formatted with the schema's display name from
            // NewLocalism.getSchema and the number of matches; with no matches the empty message
            // shows and the divider is hidden.
            searchCount.setText(getString(R.string.search_count, NewLocalism.getSchema(getContext(), dataOperator.getCurrentUser().getSchema()), list.size()));
            searchLine.setVisibility(View.VISIBLE);
        } else {
            searchCount.setText(getResources().getString(R.string.search_count_empty));
            searchLine.setVisibility(View.GONE);
        }

        mAdapter = new MyAdapter(getContext(), list);
        mAdapter.setItemClickListener(new MyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                NewRecordActivity.start(getContext(), list.get(pos).getId());
            }
        });

        searchResult.setLayoutManager(new LinearLayoutManager(getContext()));
        searchResult.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // saveHistory writes through mRealm; the adapter reads list from it, so onDestroyView
        // closes it.
        saveHistory(txt);
    }

    /**
     * Records the key locally first, inside a write transaction, and only then builds the upload,
     * so loadHistory already sees the new key among the latest five.
     */
    private void saveHistory(String key) {
        mRealm.beginTransaction();
        SearchHistory history = new SearchHistory();
        history.setKey(key);
        history.setUname(dataOperator.getCurrentUser().getUname());
        history.setCdate(System.currentTimeMillis());
        mRealm.insertOrUpdate(history);
        mRealm.commitTransaction();

        Map<String, String> parms = new HashMap<>();
        // The request carries the session id and the latest keys as one JSON string, for example
        // ["tea","rain"].
        parms.put("sessid", dataOperator.getCurrentUser().getSessid());
        parms.put("key", loadHistory(5));
        Call call = OKHttp.getPostCall("/searchHistory/save", parms);
        // The call is queued on OkHttp's own threads, and both callbacks only log, so the screen
        // neither waits for the upload nor reacts to it.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Logger.e("save history %s", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, which also releases it.
                Logger.i("save suc %s", response.body().string());
            }
        });
    }

    /**
     * Returns the user's most recent keys, newest first and capped at number, serialized with
     * fastjson; with no history it returns an empty JSON array.
     */
    private String loadHistory(int number) {
        List<SearchHistory> items = mRealm.where(SearchHistory.class)
                .equalTo("uname", dataOperator.getCurrentUser().getUname())
                .findAll()
                .sort("cdate", Sort.DESCENDING);

        List<SearchHistory> histroyDatas;
        if (items.size() > number) {
            histroyDatas = items.subList(0, number);
        } else {
            histroyDatas = items;
        }

        List<String> keys = new ArrayList<>();
        for (SearchHistory item : histroyDatas) {
            keys.add(item.getKey());
        }

        return JSON.toJSONString(keys);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (mRealm != null) mRealm.close();
    }
}
