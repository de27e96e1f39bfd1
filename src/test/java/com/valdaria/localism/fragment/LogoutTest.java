/*
 * Robolectric test of logging out from the settings row. The confirm dialog is a DeDailog asking
 * the expected question. Confirming it opens the login screen, finishes main, clears the current
 * user and empties the stored session id.
 */
package com.valdaria.localism.fragment;

import android.app.Dialog;

import com.valdaria.localism.App;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.widget.DeDailog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.valdaria.localism.activity.PasswordTest.openSettingsRow;
import static com.valdaria.localism.App.confirm;
import static com.valdaria.localism.App.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Test
    public void logOut() throws Exception {
        MainActivity main = App.startSignedIn("frank", "secret1");
        openSettingsRow(main, "退出登录");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DeDailog);
        assertEquals("是否退出?", message(ask));
        confirm(ask);
        App.open(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(new DataOperator(null).getCurrentUser(false));
        User user = new DataOperator(null).getRealm().where(User.class).equalTo("uname", "frank").findFirst();
        // The user row stays in Realm and only its session id is emptied.
        assertEquals("", user.getSessid());

        // The app can be started to the login screen again after logging out.
        App.startToLogin();
    }
}
