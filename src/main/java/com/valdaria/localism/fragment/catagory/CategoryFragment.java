/*
 * Shows one category's subcategories as swipeable tabs; despite its name it is an activity, not a
 * fragment. onCreate reads the category id from the intent, loadData fetches that NewCategory
 * through the DataOperator kept in a field, and initPager builds the pager from it. initNav then
 * titles the screen and colours the nav bar, tabs and status bar by the current user's schema. The
 * Realm opened in loadData stays open for the activity's life because catagory is a live object
 * the adapter reads, and onDestroy closes it.
 */
package com.valdaria.localism.fragment.catagory;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewCategory;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.NewSubCategory;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;

import io.realm.Realm;

import java.util.List;

public class CategoryFragment extends BaseActivity  {
    public CategoryFragment() {
    }
    /**
     * Category id taken from the "content" extra; it is read as an int and widened, and is -1 when
     * the extra is absent.
     */
    long id;

    private User user;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.nav_bak_btn)
    ImageView navBakBtn;
    @BindView(R.id.nav_title)
    TextView navTitle;

    @BindView(R.id.image_change)
    ImageView imageChange;



    @BindView(R.id.nav_bar)
    RelativeLayout navBar;


    View view;

    /**
     * Live Realm object from the Realm held by the dataOperator field, so it is readable only
     * until onDestroy closes that Realm.
     */
    NewCategory catagory;

    private List<NewSubCategory> subCategorys;

    MainActivity.ToFragmentListener toFragmentListener;

    /**
     * Created in loadData and kept until onDestroy so that catagory and its subcategory list stay
     * usable.
     */
    DataOperator dataOperator;

    @Override

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_category);
        ButterKnife.bind(this,this);
        // getIntExtra is used, so the sender must put this extra as an int; a long extra would
        // yield the default -1.
        id = getIntent().getIntExtra("content", -1);
        // loadData must run before initPager, because setupViewPager hands catagory to the
        // adapter.
        loadData(id);
        initPager();
        // initNav runs after ButterKnife.bind, since it writes to the bound nav views.
        initNav();




    }
   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initNav() {


       // This local shadows the field and opens a second operator just to read the current user.
       DataOperator dataOperator = new DataOperator(this);
       user = dataOperator.getCurrentUser();
        navTitle.setText(NewLocalism.getSchema(this, user.getSchema()));

        imageChange.setVisibility(View.GONE);


        // Default used when the schema matches none of the three cases, so the status bar is still
        // coloured.
        int statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);;
        // schema: 1 = gz, 2 = sh, 3 = sb
        switch (user.getSchema()) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                tabLayout.setTabTextColors(getResources().getColor(R.color.txt_black), getResources().getColor(R.color.select_shanxi_gz_bg));
                navBar.setBackground(getDrawable(R.drawable.ico_gz));
                statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                tabLayout.setTabTextColors(getResources().getColor(R.color.txt_black), getResources().getColor(R.color.select_shanghai_bg));
                navBar.setBackground(getDrawable(R.drawable.ico_sh));
                statusColor = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                tabLayout.setTabTextColors(getResources().getColor(R.color.txt_black), getResources().getColor(R.color.select_shanxi_sb_bg));
                navBar.setBackground(getDrawable(R.drawable.ico_sb));
                statusColor = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
        }
        // setStatusBarColor only takes effect with this flag set, and both need API 21, which is
        // why the method is marked for Lollipop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(statusColor);
        navBakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment.this.finish();
            }
        });

       // Only this local operator is closed here. The dataOperator field keeps the one from
       // loadData, whose Realm holds catagory, and onDestroy closes it.
       dataOperator.destoryRealm();
    }

    private void initPager() {


        setupViewPager();

        // Scrollable mode lets any number of subcategory tabs fit by scrolling instead of
        // squeezing them.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelected(true);
        // Links tabs to the pager right away; setupViewPager may link them again once the tab
        // layout is first laid out.
        tabLayout.setupWithViewPager(viewpager);
    }
    public void setupViewPager() {
        CategoryPageAdapter adapter = new CategoryPageAdapter(getSupportFragmentManager(), catagory);
        if (viewpager != null) {
            viewpager.setAdapter(adapter);
        }

        // setup tab layout
        if (ViewCompat.isLaidOut(tabLayout)) {
            tabLayout.setupWithViewPager(viewpager);
        } else {
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    tabLayout.setupWithViewPager(viewpager);
                    // The listener removes itself, so the linking runs exactly once.
                    tabLayout.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    private void loadData(long id) {

        dataOperator = new DataOperator(this);
        Realm realm = dataOperator.getRealm();
        // findFirst returns the first stored category whose id field equals the id from the
        // intent.
        catagory = realm.where(NewCategory.class).equalTo("id", id).findFirst();

        Logger.i("NewCategory %s", catagory);
        // The subcategory list is a live Realm list; the logging below only runs when it has
        // entries.
        subCategorys = catagory.getSubC();
        if (!subCategorys.isEmpty()) {
            for (NewSubCategory sub : subCategorys) {
                Logger.i("NewSubCategory %s", sub);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataOperator != null) {
            // Closes the Realm instance from getRealm, then lets the operator release its own
            // Realm.
            dataOperator.getRealm().close();
            dataOperator.closeRealm();
        }
    }

    public void backPressed() {
       toFragmentListener.onSwitchToNextFragment(-1L);
    }
}
