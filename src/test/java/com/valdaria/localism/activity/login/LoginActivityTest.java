/*
 * Robolectric tests of the login screen, run against the test servers held by the App.Servers
 * rule. They cover a good sign-in, each rejected input in turn, and the double back press that
 * leaves both the login and main screens. Every test first registers alice and then starts the
 * login screen through App helpers. The sign-in test also seeds the server from a second session
 * with a favourite, a study record and a search key, so it can check that signing in pulls all
 * three into the local Realm store.
 */
package com.valdaria.localism.activity.login;

import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.bean.SearchHistory;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.valdaria.localism.App.clickForDialog;
import static com.valdaria.localism.App.confirm;
import static com.valdaria.localism.App.message;
import static com.valdaria.localism.App.signInElsewhere;
import static com.valdaria.localism.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * JUnit requires rule fields to be public; signInRejectsBadInput also calls failWith on this
     * rule to make the server answer with an error.
     */
    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void signIn() throws Exception {
        App.register("alice", "secret1");
        // One map serves all three posts below: sessid comes from a separate sign-in, and lid 1111
        // and the one-key array are the values the assertions at the end expect back.
        Map<String, String> saved = new HashMap<>(); // what alice saved on another device
        saved.put("sessid", signInElsewhere("alice", "secret1"));
        saved.put("lid", "1111");
        saved.put("isFav", "true");
        saved.put("schema", "1");
        saved.put("sub_cate", "11");
        saved.put("key", "[\"吃饭\"]");
        // execute is synchronous, so all three records are on the server before the login screen
        // starts; each response is closed to release its connection.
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
        // Only the Ucollection table is awaited before all three tables are read, and only the
        // first row of each is checked.
        waitUntil(() -> !data.getRealm().where(Ucollection.class).findAll().isEmpty());
        assertEquals(1111, data.getRealm().where(Ucollection.class).findAll().get(0).getLid());
        assertEquals(1111, data.getRealm().where(StudyHistory.class).findAll().get(0).getLid());
        assertEquals("吃饭", data.getRealm().where(SearchHistory.class).findAll().get(0).getKey());
    }

    @Test
    public void signInRejectsBadInput() throws Exception {
        App.register("alice", "secret1");
        LoginActivity login = App.startToLogin();
        // With both fields empty the name check fires; once a name is typed the password check
        // fires, so these asserts fix the order of the two validations.
        assertEquals(login.getString(R.string.vali_name), message(clickForDialog(login, R.id.login)));
        App.type(login, R.id.username, "alice");
        assertEquals(login.getString(R.string.vali_pwd), message(clickForDialog(login, R.id.login)));
        App.type(login, R.id.password, "wrong12");
        assertEquals("用户名或密码错误", message(clickForDialog(login, R.id.login)));
        // After failWith(500) the same wrong-password click gives the server-error message instead
        // of the credential message, and the screen stays open through all four rejections.
        servers.failWith(500);
        assertEquals("服务器异常", message(clickForDialog(login, R.id.login)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void leaveWithDoubleBack() throws Exception {
        App.register("alice", "secret1");
        LoginActivity login = App.startToLogin();
        // The first press only shows the toast; the second, made straight after, finishes the
        // activity.
        login.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());

        MainActivity main = App.signIn(App.startToLogin(), "alice", "secret1");
        // Clearing the login screen's toast makes sure the next assertion sees the toast shown by
        // main.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
