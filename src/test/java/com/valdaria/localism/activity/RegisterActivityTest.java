/*
 * Robolectric tests of the registration screen, which is opened from the login screen's register
 * button and works against the servers set up by the App.Servers rule. One test follows the whole
 * path: it fills the four fields, confirms the success dialog, passes the result back to login by
 * hand, and signs in as far as MainActivity. The other tests check that failed field checks are
 * reported one at a time in a fixed order, and that a dialog shows the server's refusal of a name
 * that is already registered.
 */
package com.valdaria.localism.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valdaria.localism.App.clickForDialog;
import static com.valdaria.localism.App.confirm;
import static com.valdaria.localism.App.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    private static RegisterActivity openRegister() throws Exception {
        App.click(App.startToLogin(), R.id.regist);
        return App.open(RegisterActivity.class);
    }

    /**
     * Fills the fields in form order. The two password fields take separate values so that a test
     * can set up a mismatch.
     */
    private static void fill(RegisterActivity register, String name, String email, String pwd, String repeat) {
        App.type(register, R.id.username, name);
        App.type(register, R.id.email, email);
        App.type(register, R.id.password, pwd);
        App.type(register, R.id.repeatPw, repeat);
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = App.startToLogin();
        App.click(login, R.id.regist);
        RegisterActivity register = App.open(RegisterActivity.class);
        fill(register, "erin", "erin@example.com", "secret1", "secret1");
        Dialog done = clickForDialog(register, R.id.regist_btn);
        assertEquals("注册成功", message(done));
        confirm(done);
        assertTrue(register.isFinishing());
        // Robolectric does not deliver a startActivityForResult result by itself, so the register
        // screen's result code and intent are handed to login's shadow here. Login is then
        // expected to show the new name in its username field.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("erin", ((EditText) login.findViewById(R.id.username)).getText().toString());
        App.click(login, R.id.login);
        assertNotNull(App.open(MainActivity.class));
    }

    @Test
    public void registerChecksEachFieldInTurn() throws Exception {
        RegisterActivity register = openRegister();
        // Each step breaks only the next field in order and leaves the earlier fields valid, so
        // the message shows which check runs first. The order is an empty name, then the email
        // "erin@example", then a five-character password, then repeats that do not match.
        fill(register, "", "erin@example.com", "secret1", "secret1");
        assertEquals(register.getString(R.string.vali_name), message(clickForDialog(register, R.id.regist_btn)));
        fill(register, "erin", "erin@example", "secret1", "secret1");
        assertEquals(register.getString(R.string.vali_email), message(clickForDialog(register, R.id.regist_btn)));
        fill(register, "erin", "erin@example.com", "12345", "12345");
        assertEquals(register.getString(R.string.vali_pwd), message(clickForDialog(register, R.id.regist_btn)));
        fill(register, "erin", "erin@example.com", "secret1", "secret2");
        assertEquals(register.getString(R.string.vali_re_pwd), message(clickForDialog(register, R.id.regist_btn)));
    }

    @Test
    public void registerRejectsATakenName() throws Exception {
        // The helper registers the name first, so the screen's request goes to a server that
        // already holds it. The different email and password leave the name as the only value in
        // common.
        App.register("erin", "secret1");
        RegisterActivity register = openRegister();
        fill(register, "erin", "erin2@example.com", "secret2", "secret2");
        assertEquals("用户名已被注册", message(clickForDialog(register, R.id.regist_btn)));
    }
}
