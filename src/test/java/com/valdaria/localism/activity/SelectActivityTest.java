/*
 * Robolectric tests of the dialect picker that the main screen's change_layout button opens. The
 * first test checks each row's name, colour and sentence counts, and picks the third row. It then
 * restarts the kept MainActivity controller and checks the main screen's title, heading colour and
 * the lid extras that its two lists start. A second test logs the same account in again while the
 * picker is open. A pick then has to send the user to login and leave the stored schema unchanged.
 * The third test checks the window tint and the picker's showDialog helper.
 */
package com.valdaria.localism.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.widget.DeDailog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void chooseTheDialect() throws Exception {
        // startMain is used in place of App.startSignedIn because the controller is needed later
        // to move MainActivity through its lifecycle.
        ActivityController<MainActivity> main = startMain("alice", "secret1");
        App.click(main.get(), R.id.change_layout);
        SelectActivity select = App.open(SelectActivity.class);
        RecyclerView rows = (RecyclerView) select.findViewById(R.id.recycle_content);
        String[] names = {"关中话", "上海话", "陕北话"};
        int[] colors = {R.color.select_shanxi_gz_bg, R.color.select_shanghai_bg, R.color.select_shanxi_sb_bg};
        // names[i] and colors[i] line up with adapter rows 0 to 2. Every row is expected to list
        // 12 sentences with 0 learned.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(rows, i, R.id.item_text_view_yy));
            View card = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_relative_layout);
            assertEquals(select.getColor(colors[i]), ((ColorDrawable) card.getBackground()).getColor());
            assertEquals("共12句", rowText(rows, i, R.id.schema_yueyu_count));
            assertEquals("已学习0句", rowText(rows, i, R.id.schema_yueyu_comp));
        }

        // Row 2 is 陕北话. The dialog is polled for, not read straight after the click.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Dialog dialog = waitForDialog();
        assertEquals("方言切换成功", ((TextView) dialog.findViewById(R.id.dlg_mess_text)).getText().toString());
        dialog.findViewById(R.id.dlg_confirm).performClick();
        assertTrue(select.isFinishing());
        // Schema 3 matches row 2, and the rows map to schemas as position plus one. DataOperator
        // is built with null only to read the current user.
        assertEquals(3, new DataOperator(null).getCurrentUser().getSchema());

        // Cycling pause, stop, restart and resume runs the path the main screen takes when the
        // picker finishes. This is how the new dialect must reach the title, colour and lists.
        main.pause().stop().restart().resume();
        MainActivity m = main.get();
        assertEquals("陕北话", ((TextView) m.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(m.getResources().getColor(R.color.select_shanxi_sb_bg),
                ((TextView) m.findViewById(R.id.home_hot_title)).getCurrentTextColor());
        // clickFirstRow taps each list's first localism row and returns the NewRecordActivity
        // intent. Its lid extra shows which dialect's data the list now holds.
        assertEquals(3111L, clickFirstRow(m, R.id.home_hot).getLongExtra("lid", 0));
        assertEquals(3322L, clickFirstRow(m, R.id.index_recycler).getLongExtra("lid", 0));
    }

    @Test
    public void sessionEndedOpensLogin() throws Exception {
        ActivityController<MainActivity> main = startMain("bob", "secret2");
        App.click(main.get(), R.id.change_layout);
        SelectActivity select = App.open(SelectActivity.class);
        // Logs the same account in again directly over HTTP with the MD5-hashed password, so the
        // picker's session is replaced. The response is closed at once because only the side
        // effect matters.
        Map<String, String> map = new HashMap<>();
        map.put("uname", "bob");
        map.put("pwd", MD5Util.md5("secret2"));
        OKHttp.getPostCall("/login", map).execute().close();

        RecyclerView rows = (RecyclerView) select.findViewById(R.id.recycle_content);
        // Row 1 would store schema 2. Instead the picker must open login with the server's toast,
        // finish, and leave the schema at 1.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        App.open(LoginActivity.class);
        assertEquals("此账号已经登录,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        assertEquals(1, new DataOperator(null).getCurrentUser().getSchema());
    }

    @Test
    public void theScreenTintsItsBarAndShowsTheCallersDialog() throws Exception {
        MainActivity main = App.startSignedIn("carol", "secret3");
        App.click(main, R.id.change_layout);
        SelectActivity select = App.open(SelectActivity.class);
        // The tint is found as the last child of the decor view, so this lookup depends on it
        // being added after the content.
        ViewGroup decor = (ViewGroup) select.getWindow().getDecorView();
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(select.getResources().getColor(R.color.gray), ((ColorDrawable) tint.getBackground()).getColor());

        // Both listeners are null. The cancel button must still be visible when a cancel label is
        // given.
        select.showDialog(new DeDailog.Builder(select), "切换方言", "确定切换吗？", "确定", null, "取消", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("切换方言", ((TextView) dialog.findViewById(R.id.dlg_title_text)).getText().toString());
        assertEquals("确定切换吗？", App.message(dialog));
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.dlg_confirm)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.dlg_cancel)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dlg_cancel).getVisibility());
    }

    /** Signs the account in as App.startSignedIn does, keeping the main screen's controller. */
    public static ActivityController<MainActivity> startMain(String name, String password) throws Exception {
        App.register(name, password);
        LoginActivity login = App.startToLogin();
        App.type(login, R.id.username, name);
        App.type(login, R.id.password, password);
        App.click(login, R.id.login);
        // Waits for the screen that login starts next, with 30000 passed to Launcher as the limit.
        Intent next = Launcher.nextScreen(30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume from the started intent,
        // and the caller keeps the controller.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the first localism row of a list (a list's first row may be a section label) and returns the screen it starts. */
    private static Intent clickFirstRow(MainActivity main, int list) throws Exception {
        RecyclerView rows = (RecyclerView) main.findViewById(list);
        // Running the main looper first lets pending adapter work lay out the rows before view
        // holders are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop has no upper bound. If no row matches, findViewHolderForAdapterPosition
        // eventually returns null and the test fails with an exception.
        for (int i = 0; ; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            // A row qualifies when it is clickable itself or holds a localism_txt view. Rows with
            // neither are skipped.
            if (row.itemView.hasOnClickListeners() || row.itemView.findViewById(R.id.localism_txt) != null) {
                // The tap goes to the text view when it has its own listener, and to the whole row
                // otherwise.
                TextView text = (TextView) row.itemView.findViewById(R.id.localism_txt);
                (text.hasOnClickListeners() ? text : row.itemView).performClick();
                Intent next = Launcher.nextScreen(5000);
                assertEquals(NewRecordActivity.class.getName(), next.getComponent().getClassName());
                return next;
            }
        }
    }

    private static Dialog waitForDialog() throws InterruptedException {
        // Polls for up to 10000 ms. Each round moves the main looper clock 50 ms and sleeps 20 ms
        // of real time so that other threads can post work. It checks for DeDailog because some
        // other dialog may be the latest one.
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof DeDailog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("no dialog", ShadowDialog.getLatestDialog() instanceof DeDailog);
        return ShadowDialog.getLatestDialog();
    }
}
