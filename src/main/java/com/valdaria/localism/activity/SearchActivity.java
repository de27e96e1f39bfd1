/*
 * Searches locally stored NewLocalism records. Pressing the keyboard's search action queries Realm
 * for records in the current user's schema whose mandarin field contains the typed text. The
 * screen then shows the hit count and the list, and a tapped item opens NewRecordActivity with
 * that record's id. onCreate opens the first Realm through a DataOperator, each search swaps in a
 * fresh DataOperator and Realm, and onDestroy closes whichever is current. The list field keeps
 * the latest results so the click listener can map a position to a record.
 */
package com.valdaria.localism.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.adapter.MyAdapter;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.widget.DeleteEdit;
import com.valdaria.localism.widget.LineItemDecoration;

import io.realm.Realm;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity {
    protected DeleteEdit mSearchEdit;
    protected TextView mCount;
    protected RecyclerView mResult;

    protected Realm mRealm;
    protected InputMethodManager imm;

    protected  MyAdapter mAdapter;
    private DataOperator dataOperator;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);

        findViewById(R.id.nav_bak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchEdit = (DeleteEdit) findViewById(R.id.search_edit);
        mCount = (TextView) findViewById(R.id.search_count);
        mResult = (RecyclerView) findViewById(R.id.search_result);

        LinearLayoutManager contentLayout = new LinearLayoutManager(this);
        contentLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mResult.setLayoutManager(contentLayout);
        //添加item分隔线
        mResult.addItemDecoration(new LineItemDecoration(this));

        // The edit box is made focusable so the delayed showSoftInput below has a target that can
        // take input.
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.setOnEditorActionListener(onEditorActionListener);

        imm = (InputMethodManager) mSearchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard 500 ms after onCreate, from the timer's background thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm.showSoftInput(mSearchEdit, 0);
            }
        }, 500);

        dataOperator = new DataOperator(getApplicationContext());
        mRealm = dataOperator.getRealm();
    }

    /**
     * Only IME_ACTION_SEARCH is consumed; other actions return false and keep their default
     * handling.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                search(mSearchEdit.getText().toString());
                handled = true;
            }
            return handled;
        }
    };

    /**
     * The results of the latest search, shared with mItemClickListener so positions index the same
     * data the adapter shows.
     */
    List<NewLocalism> list;

    /**
     * 查询数据库
     *
     * @param name 要在普通话字段中查找的关键字
     */
    private void search(String name) {
        // The previous results are replaced below, so their Realm is closed now; the last one is
        // closed in onDestroy.
        dataOperator.destoryRealm();
        dataOperator = new DataOperator(getApplicationContext());
        mRealm = dataOperator.getRealm();
        // findAll returns an empty result when nothing matches, so the isEmpty branch below covers
        // "no hits".
        list = mRealm.where(NewLocalism.class)
                .equalTo("schema", dataOperator.getCurrentUser().getSchema())
                .contains("mandarin", name)
                .findAll();//没有找到的情况	将	RealmResults	大小设置为	0

        if (null == list || list.isEmpty()) {
            mCount.setText(getResources().getString(R.string.search_count_empty));
            findViewById(R.id.search_line).setVisibility(View.GONE);

        } else {
            // Fills search_count with the schema's display name and the hit count, for example the
            // schema name and 3 for three records.
            mCount.setText(this.getString(R.string.search_count,
                    NewLocalism.getSchema(this, dataOperator.getCurrentUser().getSchema()), list.size()));
            findViewById(R.id.search_line).setVisibility(View.VISIBLE);
        }

        // A new adapter is built for every search, replacing the previous one on the RecyclerView.
        mAdapter = new MyAdapter(this, list);
        mAdapter.setItemClickListener(mItemClickListener);
        mResult.setAdapter(mAdapter);
    }

    private MyAdapter.ItemClickListener mItemClickListener = new MyAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // pos indexes the same list the adapter was built from, so it maps straight to a
            // record id.
            NewRecordActivity.start(SearchActivity.this,list.get(pos).getId());
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm from the most recent search, or the one from onCreate if no search ran.
        if (dataOperator.getRealm() != null) {
            dataOperator.getRealm().close();
        }
    }

}
