/*
 * Robolectric tests of the password flows against a local back end: recovering a forgotten
 * password with an e-mailed code, resetting it, and changing it while signed in. Each test
 * registers carol/secret1 first. It then drives the app's screens through App helpers, which type
 * into fields, click, and wait for the next app dialog or started screen, and it checks the
 * messages shown. The Servers rule runs the back end around each test and can switch it to answer
 * every request with an error status.
 */
package com.valdaria.localism.activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import static com.valdaria.localism.App.clickForDialog;
import static com.valdaria.localism.App.confirm;
import static com.valdaria.localism.App.message;
import static com.valdaria.localism.App.signInElsewhere;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * The rule starts Backend before each test. Afterwards it runs pending main-looper work and
     * stops the servers, and failWith needs this instance.
     */
    @Rule
    public final App.Servers servers = new App.Servers();

    @Before
    public void setUp() throws Exception {
        App.register("carol", "secret1");
    }

    @After
    public void tearDown() {
    }

    private static FindPWActivity openFindPassword() throws Exception {
        // The login screen's forgot-password link must start FindPWActivity, and App.open asserts
        // that it did.
        App.click(App.startToLogin(), R.id.forget_password);
        return App.open(FindPWActivity.class);
    }

    /** Asks for a code as carol (whose mail is carol@example.com) and opens the reset screen. */
    private static ResetPWActivity openResetPassword() throws Exception {
        FindPWActivity find = openFindPassword();
        App.type(find, R.id.username, "carol");
        App.type(find, R.id.email, "carol@example.com");
        // Returns once a new app dialog is showing, so the server's answer is checked rather than
        // an earlier dialog.
        Dialog sent = clickForDialog(find, R.id.getCodeBt);
        assertEquals("验证码已发送到您的邮箱", message(sent));
        // Confirming this dialog is what starts ResetPWActivity; open fails if no screen starts
        // within 30 s.
        confirm(sent);
        return App.open(ResetPWActivity.class);
    }

    /** The code in the last mail, as the user reads it. */
    private static String mailedCode() {
        // Takes the digits that follow the fixed prefix in the back end's last captured mail.
        Matcher m = Pattern.compile("验证码是 (\\d+)").matcher(Backend.lastMail());
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Fills every reset field with carol and a matching new password, so only the code differs
     * between tests.
     */
    private static void fillReset(ResetPWActivity reset, String code) {
        App.type(reset, R.id.username, "carol");
        App.type(reset, R.id.valiCode, code);
        App.type(reset, R.id.password, "newpass1");
        App.type(reset, R.id.repeatPw, "newpass1");
    }

    /** Opens the settings row with this text on the My tab. */
    public static void openSettingsRow(MainActivity main, String text) {
        App.click(main, R.id.tab_my);
        App.click(main, R.id.my_top_setting);
        // Runs pending work so the settings list lays out its rows; only rows currently attached
        // are searched.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.item_btn);
            if (row.getText().toString().equals(text)) {
                row.performClick();
                return;
            }
        }
        // Reached only when no attached row has exactly this text.
        throw new AssertionError("no settings row " + text);
    }

    @Test
    public void forgottenPassword() throws Exception {
        assertNotNull(openResetPassword());
        // The mail must go to the address typed on the find screen.
        assertTrue(Backend.lastMail().startsWith("To: carol@example.com"));
    }

    @Test
    public void forgottenPasswordNeedsNameAndMatchingEmail() throws Exception {
        FindPWActivity find = openFindPassword();
        App.type(find, R.id.username, "carol");
        // With the e-mail still empty, the screen answers with the vali_email message. After that,
        // a well-formed address that is not carol's gets the mismatch message.
        assertEquals(find.getString(R.string.vali_email), message(clickForDialog(find, R.id.getCodeBt)));
        App.type(find, R.id.email, "someone@example.com");
        assertEquals("用户名与邮箱不匹配", message(clickForDialog(find, R.id.getCodeBt)));
    }

    @Test
    public void resetPassword() throws Exception {
        ResetPWActivity reset = openResetPassword();
        fillReset(reset, mailedCode());
        Dialog done = clickForDialog(reset, R.id.confirm_btn);
        assertEquals("密码已重置,请重新登录", message(done));
        confirm(done);
        // Signing in with the new password on the login screen that opens next shows the reset
        // took effect.
        assertNotNull(App.signIn(App.open(LoginActivity.class), "carol", "newpass1"));
    }

    @Test
    public void resetPasswordRejectsWrongCode() throws Exception {
        ResetPWActivity reset = openResetPassword();
        // An empty code gets the vali_code_1 message before any request.
        fillReset(reset, "");
        assertEquals(reset.getString(R.string.vali_code_1), message(clickForDialog(reset, R.id.confirm_btn)));
        // Builds a six-digit code that differs from the mailed one by adding 1 and wrapping:
        // 123456 becomes 123457, 999999 becomes 000000.
        fillReset(reset, String.format("%06d", (Integer.parseInt(mailedCode()) + 1) % 1000000));
        assertEquals("验证码错误", message(clickForDialog(reset, R.id.confirm_btn)));
    }

    private static UpdatePWActivity openChangePassword() throws Exception {
        // Uses the original password from setUp.
        MainActivity main = App.signIn(App.startToLogin(), "carol", "secret1");
        openSettingsRow(main, "修改密码");
        return App.open(UpdatePWActivity.class);
    }

    private static void fillChange(UpdatePWActivity update, String old, String pwd, String repeat) {
        App.type(update, R.id.oldPw, old);
        App.type(update, R.id.newPwd, pwd);
        App.type(update, R.id.repeatPw, repeat);
    }

    @Test
    public void changePassword() throws Exception {
        UpdatePWActivity update = openChangePassword();
        fillChange(update, "secret1", "newpass1", "newpass1");
        Dialog done = clickForDialog(update, R.id.update_pwd_btn);
        assertEquals("密码修改成功", message(done));
        confirm(done);
        // Confirming the success dialog finishes the change screen.
        assertTrue(update.isFinishing());
        // This sign-in reads datas.sessid from the reply, so the test fails unless the server
        // accepts the new password.
        signInElsewhere("carol", "newpass1");
    }

    @Test
    public void changePasswordRejectsBadInputAndWrongOldPassword() throws Exception {
        UpdatePWActivity update = openChangePassword();
        fillChange(update, "", "newpass1", "newpass1");
        assertEquals(update.getString(R.string.vali_old_pwd), message(clickForDialog(update, R.id.update_pwd_btn)));
        fillChange(update, "secret1", "", "");
        assertEquals(update.getString(R.string.vali_new_pwd), message(clickForDialog(update, R.id.update_pwd_btn)));
        fillChange(update, "wrong12", "newpass1", "newpass1");
        assertEquals("原密码错误", message(clickForDialog(update, R.id.update_pwd_btn)));
        // From here every request gets HTTP 500, so the same tap now yields the server-error
        // message.
        servers.failWith(500);
        assertEquals("服务器异常", message(clickForDialog(update, R.id.update_pwd_btn)));
    }

    @Test
    public void changePasswordAfterSessionEndedAsksToSignInAgain() throws Exception {
        UpdatePWActivity update = openChangePassword();
        // A second sign-in makes the app's session stale. The app is expected to show a toast,
        // start the login screen and finish this one.
        signInElsewhere("carol", "secret1");
        fillChange(update, "secret1", "newpass1", "newpass1");
        App.click(update, R.id.update_pwd_btn);
        // Asserts that the next screen started is LoginActivity.
        App.open(LoginActivity.class);
        assertEquals("此账号已经登录,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
    }
}
