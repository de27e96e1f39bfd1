/*
 * Robolectric tests of the splash screen started through Launcher. On a first launch with the
 * server running, it shows its background image and moves to login. By then Realm holds the
 * categories, localisms, HuYi and hot entries, and a non-empty md5 preference is stored. After
 * sign-in, the next launch goes to MainActivity, and data.txt's modification time and the md5
 * value stay the same. With the backend stopped, the splash still finishes into login, and Realm
 * holds no categories.
 */
package com.valdaria.localism.activity;

import android.app.Activity;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.bean.HotFY;
import com.valdaria.localism.bean.HuYi;
import com.valdaria.localism.bean.NewCategory;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.util.SharedPreferencesUtils;

import backend.Backend;
import io.realm.Realm;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void startTheApp() throws Exception {
        App.register("alice", "secret1");
        WelcomeActivity splash = (WelcomeActivity) Launcher.launch();
        assertNotNull(splash.bg.getDrawable());
        assertTrue(splash.bg.isShown());
        LoginActivity login = App.open(LoginActivity.class);
        assertTrue(splash.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, realm.where(NewCategory.class).count());
        assertEquals("你好", realm.where(NewLocalism.class).equalTo("id", 1111L).findFirst().getMandarin());
        assertEquals(3, realm.where(HuYi.class).count());
        assertFalse(realm.where(HotFY.class).findAll().isEmpty());
        String md5 = SharedPreferencesUtils.getParm(RuntimeEnvironment.getApplication(), "md5", "").toString();
        assertFalse(md5.isEmpty());
        File data = new File(BaseApplication.getInstance().getAppDataPath(), "data/data.txt");
        // Sets a fixed earlier modification time so the second launch can be shown not to rewrite
        // the file.
        assertTrue(data.setLastModified(1000000000L));

        // After this sign-in, the next launch is expected to reach MainActivity instead of login.
        App.signIn(login, "alice", "secret1");
        Launcher.launch();
        App.open(MainActivity.class);
        assertEquals(1000000000L, data.lastModified());
        assertEquals(md5, SharedPreferencesUtils.getParm(RuntimeEnvironment.getApplication(), "md5", "").toString());
    }

    @Test
    public void startWithTheServerDownOpensLogin() throws Exception {
        // The backend is stopped before launch, so the splash gets no data from the server.
        Backend.stop();
        Activity splash = Launcher.launch();
        App.open(LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(0, Realm.getDefaultInstance().where(NewCategory.class).count());
    }
}
