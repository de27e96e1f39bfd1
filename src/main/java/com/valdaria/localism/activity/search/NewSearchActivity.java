/*
 * Search screen that swaps pages in one container. It opens on an index page, and each search
 * submitted from the keyboard replaces that page with a results fragment for the typed text. On
 * creation it also tints the status bar by the current user's schema, which it reads through
 * DataOperator. The cancel button finishes the screen. Pages change only through changeFragment,
 * which replaces rather than stacks, so Back leaves the screen instead of returning to an earlier
 * page.
 */
package com.valdaria.localism.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.search.fragment.IndexFragment;
import com.valdaria.localism.activity.search.fragment.SearchFragment;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.util.DataOperator;

public class NewSearchActivity extends BaseActivity {

    @BindView(R.id.search_edit)
    EditText searchEdit;
    @BindView(R.id.search_cancel)
    TextView searchCancel;
    @BindView(R.id.search_voice)
    ImageView searchVoice;
    protected InputMethodManager imm;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be started from a context that is not an
     * Activity, such as an application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_new_search);
        ButterKnife.bind(this, this);

        // The index page fills the search_fg container until the first search replaces it. A
        // recreated screen keeps the page the fragment manager restored.
        if (savedInstanceState == null) {
            changeFragment(IndexFragment.newInstance());
        }

        // Kept in a field so the editor action can hide the keyboard; it is looked up after
        // binding because it goes through searchEdit's context.
        imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        DataOperator dataOperator = new DataOperator(this);

        Log.i("onstart", "" + dataOperator.getCurrentUser().getSchema());

        // Starts from the first schema's colour, so a schema that matches no case still gets that
        // colour rather than none.
        int statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);
        switch (dataOperator.getCurrentUser().getSchema()) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                statusColor = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                statusColor = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 需要设置这个才能设置状态栏颜色
        window.setStatusBarColor(statusColor);
    }

    @OnEditorAction(R.id.search_edit)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false for any other action leaves it to
        // the default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Hiding the keyboard before the swap keeps it from covering the results list.
            if (imm != null)
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            changeFragment(SearchFragment.newInstance(searchEdit.getText().toString()));
            handled = true;
        }
        return handled;
    }

    @OnClick(R.id.search_cancel)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_cancel:
                finish();
                break;
        }
    }

    /**
     * Replaces whatever fragment is in search_fg without adding to the back stack, so only one
     * page exists at a time.
     */
    private void changeFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trs = fm.beginTransaction();
        trs.replace(R.id.search_fg, fragment);
        trs.commit();

    }

}
