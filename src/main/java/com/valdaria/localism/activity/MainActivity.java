/*
 * Runs the app's main screen: a ViewPager filled by MainPageAdapter, kept in step with four radio
 * tabs, under a top nav bar with search, back and dialect-switch controls. onCreate wires the
 * views, calling initNav before initPager because initPager ends in setTabBg, which uses the nav
 * views that initNav looks up. Each onStart reopens DataOperator, reads the current user's schema,
 * and repaints the title, the nav background, the tab icons and the status bar to match it. Tab
 * clicks and page swipes both lead into setTabBg. Back must be pressed twice within two seconds to
 * finish.
 */
package com.valdaria.localism.activity;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.search.NewSearchActivity;
import com.valdaria.localism.adapter.MainPageAdapter;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.common.TTSHelper;
import com.valdaria.localism.util.DataOperator;

public class MainActivity extends BaseActivity {
    private MainPageAdapter mAdapter;
    private DataOperator dataOperator;
    protected ImageView mNav;
    protected TextView mTitle;
    protected ImageView mSearch;
    protected LinearLayout changeLinearLayout;
    protected RadioButton mCategory;
    protected RadioButton mIndex;
    protected RadioButton mTr;
    protected RadioButton mMy;
    protected ViewPager mViewPager;


    public static TextToSpeech mTts;

    /**
     * 两次返回按钮点击时间
     */
    private long exitTime = 0;
    private RelativeLayout navBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        // The TTSHelper singleton is initialised with this activity before any pager pages are
        // created.
        TTSHelper.getInstance().init(this);
        initNav();
        initPager();
        // This instance exists so that the first onStart has something to close, since onStart
        // always runs after onCreate.
        dataOperator = new DataOperator(getApplicationContext());
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onStart() {
        super.onStart();
        // The previous instance is closed and a fresh one opened on each start, so a schema chosen
        // while the activity was stopped is read here.
        dataOperator.closeRealm();
        dataOperator = new DataOperator(this);
        Log.i("onstart",""+dataOperator.getCurrentUser().getSchema());

        mTitle.setText(NewLocalism.getSchema(this,dataOperator.getCurrentUser().getSchema()));
        Drawable mCategoryD = null;
        Drawable mIndexD = null;
        Drawable mMyD = null;
        Drawable mTrD = null;
        // The status colour starts as the GZ background, and each switch case below replaces it.
        int statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);
        // 根据当前用户选择的方言切换主题
        switch (dataOperator.getCurrentUser().getSchema()){
            // Each case sets the nav background, the status bar colour and all four tab icons for
            // one schema; Activity.getDrawable(int) needs API 21, which is why the method carries
            // the LOLLIPOP target.
            case NewLocalism.SCHEMA_SHANXI_GZ:
                navBar.setBackground(getDrawable(R.drawable.ico_gz));
                statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);
                mCategoryD = getResources().getDrawable(R.drawable.tab_scene_gz);
                mIndexD = getResources().getDrawable(R.drawable.tab_library_gz);
                mTrD = getResources().getDrawable(R.drawable.tab_translate_gz);
                mMyD = getResources().getDrawable(R.drawable.tab_main_gz);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                navBar.setBackground(getDrawable(R.drawable.ico_sb));
                statusColor = getResources().getColor(R.color.select_shanxi_sb_bg);
                mCategoryD = getResources().getDrawable(R.drawable.tab_scene_sb);
                mIndexD = getResources().getDrawable(R.drawable.tab_library_sb);
                mTrD = getResources().getDrawable(R.drawable.tab_translate_sb);
                mMyD = getResources().getDrawable(R.drawable.tab_main_sb);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                navBar.setBackground(getDrawable(R.drawable.ico_sh));
                statusColor = getResources().getColor(R.color.select_shanghai_bg);
                mCategoryD = getResources().getDrawable(R.drawable.tab_scene_sh);
                mIndexD = getResources().getDrawable(R.drawable.tab_library_sh);
                mTrD = getResources().getDrawable(R.drawable.tab_translate_sh);
                mMyD = getResources().getDrawable(R.drawable.tab_main_sh);
                break;
        }


        // setCompoundDrawables draws with whatever bounds a drawable already has, so each icon is
        // given bounds equal to its minimum size; without them the icons would not be drawn.
        mCategoryD.setBounds(0, 0,mCategoryD.getMinimumWidth(), mCategoryD.getMinimumHeight());
        mIndexD.setBounds(0, 0,mIndexD.getMinimumWidth(), mIndexD.getMinimumHeight());
        mTrD.setBounds(0, 0,mTrD.getMinimumWidth(), mTrD.getMinimumHeight());
        mMyD.setBounds(0, 0,mMyD.getMinimumWidth(), mMyD.getMinimumHeight());
        // Only the top slot is filled, so each icon sits above its tab label.
        mCategory.setCompoundDrawables(null,mCategoryD,null,null);
        mIndex.setCompoundDrawables(null,mIndexD,null,null);
        mTr.setCompoundDrawables(null,mTrD,null,null);
        mMy.setCompoundDrawables(null,mMyD,null,null);

        // setStatusBarColor takes effect only when the window draws the system bar backgrounds, so
        // this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(statusColor);
        // The realm is released once the theme is read; the next onStart closes this same instance
        // before opening a new one.
        dataOperator.destoryRealm();
    }

    private void selectTabTheme(int theme){

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initNav() {
        changeLinearLayout = (LinearLayout) findViewById(R.id.change_layout);
        mSearch = (ImageView) findViewById(R.id.nav_search_btn);
        mTitle = (TextView) findViewById(R.id.nav_title);
        mNav = (ImageView) findViewById(R.id.nav_bak_btn);
        // Search starts visible; only a click on the translate tab hides it.
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSearchActivity.start(MainActivity.this);
            }
        });

        // setTabBg is called directly because onPageSelected fires only when the page actually
        // changes, so it would not run if page 0 were already showing.
        mNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                setTabBg(0);
            }
        });

        changeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectActivity.start(MainActivity.this);
            }
        });

        navBar = (RelativeLayout) findViewById(R.id.nav_bar);
    }

    /**
     * Swipes arrive here; only onPageSelected acts, handing the new position to setTabBg so the
     * checked tab follows the page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            setTabBg(position);
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    public interface ToFragmentListener {

        public void onSwitchToNextFragment(long id);


    }

    private void initPager() {
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        mCategory = (RadioButton) findViewById(R.id.tab_category);
        mIndex = (RadioButton) findViewById(R.id.tab_index);
        mMy = (RadioButton) findViewById(R.id.tab_my);
        mTr = (RadioButton) findViewById(R.id.tab_tr);

        FragmentManager fm = getSupportFragmentManager();
        mAdapter = new MainPageAdapter(fm);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mCategory.setOnClickListener(mOnClickListener);
        mIndex.setOnClickListener(mOnClickListener);
        mMy.setOnClickListener(mOnClickListener);
        mTr.setOnClickListener(mOnClickListener);
        // Up to 30 pages on each side of the current one are kept alive, so switching tabs does
        // not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(30);
        // Setting item 0 on a fresh pager fires no onPageSelected, so setTabBg(0) is called
        // explicitly to check the first tab.
        mViewPager.setCurrentItem(0);
        setTabBg(0);
    }


    /**
     * Search and navBar are made visible first, and each case then hides what its page does not
     * use: search on the translate tab, the whole nav bar on the "my" tab.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSearch.setVisibility(View.VISIBLE);
            navBar.setVisibility(View.VISIBLE);
            switch (v.getId()) {
                case R.id.tab_category:
                    mViewPager.setCurrentItem(0);
                    setTabBg(0);
                    break;
                case R.id.tab_index:
                    mViewPager.setCurrentItem(1);
                    setTabBg(1);
                    break;
                case R.id.tab_tr:
                    mViewPager.setCurrentItem(2);
                    setTabBg(2);
                    mSearch.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tab_my:
                    mViewPager.setCurrentItem(3);
                    navBar.setVisibility(View.GONE);
                    setTabBg(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index of the tab last applied by setTabBg, from 0 to 3.
     */
    private int pager = 0;

    /**
     * The nav bar is made visible and then hidden again only for position 3; a position outside 0
     * to 3 changes nothing else.
     */
    private void setTabBg(int position) {
        navBar.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                mNav.setVisibility(View.GONE);
                mCategory.setChecked(true);
                pager = 0;
                break;
            case 1:
                mNav.setVisibility(View.GONE);
                mIndex.setChecked(true);
                pager = 1;
                break;
            case 2:
                mNav.setVisibility(View.GONE);
                mTr.setChecked(true);
                pager = 2;
                break;
            case 3:
                navBar.setVisibility(View.GONE);
                mNav.setVisibility(View.GONE);
                mMy.setChecked(true);

                pager = 3;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first press always passes because exitTime starts at 0. Example: a press at t=10000
        // ms shows the toast and sets exitTime to 10000; a press at 11500 ms gives 1500, which is
        // not above 2000, so the activity finishes.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
