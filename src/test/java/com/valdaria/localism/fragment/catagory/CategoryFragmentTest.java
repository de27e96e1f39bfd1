/*
 * A Robolectric test of opening a category from the home grid. It registers an account and records
 * one study with a separate login, so the phone's sign-in syncs that study down. It then checks
 * CategoryFragment's title and tabs, the first sub-category page's counts and rows, and the record
 * screen that the second row starts. studiedElsewhere must run before App.signIn, or the sync
 * would arrive without the study.
 */
package com.valdaria.localism.fragment.catagory;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void browseCategoriesAndSubCategories() throws Exception {
        App.register("carol", "secret3");
        studiedElsewhere("carol", "secret3", 1211, 21);
        MainActivity main = App.signIn(App.startToLogin(), "carol", "secret3");

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.home_rcview);
        // Running the looper lets the grid lay out its rows; findViewHolderForAdapterPosition
        // returns null for rows that are not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("日常生活", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_item)).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        CategoryFragment category = App.open(CategoryFragment.class);

        assertEquals("关中话", category.navTitle.getText().toString());
        TabLayout tabs = category.tabLayout;
        assertEquals(2, tabs.getTabCount());
        assertEquals("时间", tabs.getTabAt(0).getText().toString());
        assertEquals("称呼", tabs.getTabAt(1).getText().toString());

        // The first fragment in the manager is the page of the first tab, and the checks below
        // read its counts and list.
        Fragment page = category.getSupportFragmentManager().getFragments().get(0);
        assertEquals("2句", ((TextView) page.getView().findViewById(R.id.total_num)).getText().toString());
        // The single study synced at sign-in is the only completed entry, so the completed count
        // is 1 while the page total is 2.
        assertEquals("已完成1", ((TextView) page.getView().findViewById(R.id.com_num)).getText().toString());
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.rec_subC);
        // The page's list fills in later, so the looper runs again before the item count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView second = (TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.localism_txt);
        assertEquals("昨天", second.getText().toString());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent record = Launcher.nextScreen(5000);
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        // The second row opens lid 1212 with category 21, the sub-category that the earlier study
        // was sent with. The defaults of 0 fail if an extra is missing.
        assertEquals(1212L, record.getLongExtra("lid", 0));
        assertEquals(21, record.getIntExtra("category", 0));
    }

    /** Records a study of one localism from another device, so the app gets it at sign-in. */
    private static void studiedElsewhere(String name, String password, long lid, int subCategory) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uname", name);
        // The back end compares pwd verbatim, so the password is MD5-hashed just as the app sends
        // it at sign-in.
        map.put("pwd", MD5Util.md5(password));
        String sessid;
        try (Response login = OKHttp.getPostCall("/login", map).execute()) {
            // The session id sits under datas.sessid in the login reply.
            sessid = new JSONObject(login.body().string()).getJSONObject("datas").getString("sessid");
        }
        map.clear();
        map.put("sessid", sessid);
        map.put("lid", String.valueOf(lid));
        map.put("schema", "1");
        map.put("sub_cate", String.valueOf(subCategory));
        // The study reply is closed unread, because the test only needs the record to exist on the
        // server.
        OKHttp.getPostCall("/studyHistory", map).execute().close();
    }
}
