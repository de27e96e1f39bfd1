package com.valdaria.localism.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.bean.SearchHistory;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.widget.DeDailog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Clicks a view and waits for the next app dialog (DeDailog) to show. */
    public static Dialog clickForDialog(Activity activity, int id) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle(); // the user's previous tap has been handled
        App.click(activity, id);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DeDailog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of an app dialog. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dlg_mess_text)).getText().toString();
    }

    /** Clicks the dialog's confirm button. */
    public static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.dlg_confirm).performClick();
    }

    /** Signs the account in on the server as another device does; returns that session id. */
    public static String signInElsewhere(String name, String password) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uname", name);
        map.put("pwd", MD5Util.md5(password));
        try (Response r = OKHttp.getPostCall("/login", map).execute()) {
            return JSON.parseObject(r.body().string()).getJSONObject("datas").getString("sessid");
        }
    }

    @Test
    public void signIn() throws Exception {
        App.register("alice", "secret1");
        Map<String, String> saved = new HashMap<>(); // what alice saved on another device
        saved.put("sessid", signInElsewhere("alice", "secret1"));
        saved.put("lid", "1111");
        saved.put("isFav", "true");
        saved.put("schema", "1");
        saved.put("sub_cate", "11");
        saved.put("key", "[\"吃饭\"]");
        for (String path : new String[]{"/collectionLoc", "/studyHistory", "/searchHistory/save"}) {
            OKHttp.getPostCall(path, saved).execute().close();
        }

        LoginActivity login = App.startToLogin();
        MainActivity main = App.signIn(login, "alice", "secret1");
        assertNotNull(main);
        assertTrue(login.isFinishing());
        DataOperator data = new DataOperator(null);
        User user = data.getCurrentUser(false);
        assertEquals("alice", user.getUname());
        assertEquals(1, user.getState());
        waitUntil(() -> !data.getRealm().where(Ucollection.class).findAll().isEmpty());
        assertEquals(1111, data.getRealm().where(Ucollection.class).findAll().get(0).getLid());
        assertEquals(1111, data.getRealm().where(StudyHistory.class).findAll().get(0).getLid());
        assertEquals("吃饭", data.getRealm().where(SearchHistory.class).findAll().get(0).getKey());
    }

    @Test
    public void signInRejectsBadInput() throws Exception {
        App.register("alice", "secret1");
        LoginActivity login = App.startToLogin();
        assertEquals(login.getString(R.string.vali_name), message(clickForDialog(login, R.id.login)));
        App.type(login, R.id.username, "alice");
        assertEquals(login.getString(R.string.vali_pwd), message(clickForDialog(login, R.id.login)));
        App.type(login, R.id.password, "wrong12");
        assertEquals("用户名或密码错误", message(clickForDialog(login, R.id.login)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void leaveWithDoubleBack() throws Exception {
        App.register("alice", "secret1");
        LoginActivity login = App.startToLogin();
        login.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());

        MainActivity main = App.signIn(App.startToLogin(), "alice", "secret1");
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
