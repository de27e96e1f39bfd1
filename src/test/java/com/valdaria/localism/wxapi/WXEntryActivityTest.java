/*
 * Robolectric tests of signing in with WeChat. wechatAnswers builds a SendAuth response and
 * delivers it to the app's WXEntryActivity through the SDK's MMessageActV2 channel, as the WeChat
 * app would do. The tests then check the toasts and the signed-in User stored in Realm, which has
 * state 1.
 */
package com.valdaria.localism.wxapi;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.bean.User;

import backend.Backend;
import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Rule
    public final App.Servers servers = new App.Servers();

    /** WeChat's part: it answers the app's SendAuth.Req by starting the app's WXEntryActivity through the SDK's channel. */
    private static void wechatAnswers(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "webChat_get_code";
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle, which the entry activity later
        // reads back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The assertion fails the test if the SDK reports that the message could not be sent.
        assertTrue(MMessageActV2.send(app, args));
        App.open(WXEntryActivity.class);
    }

    @Test
    public void signInWithWeChat() throws Exception {
        LoginActivity login = App.startToLogin();
        App.click(login, R.id.webChatLoginBtn);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("登录中...", ((ShadowProgressDialog) Shadow.extract(progress)).getMessage().toString());
        // The click builds the progress dialog but it is no longer showing, because no WeChat app
        // is installed; the toast below shows the message given for that case.
        assertFalse(progress.isShowing());
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        wechatAnswers(0, "wechat-code-bob");
        App.open(MainActivity.class);
        // State 1 marks the signed-in user. The back end names WeChat accounts "wx_" plus the
        // first 10 hex digits of the code's MD5.
        User user = Realm.getDefaultInstance().where(User.class).equalTo("state", 1).findFirst();
        assertTrue(user.getUname().startsWith("wx_"));
        assertFalse(user.getSessid().isEmpty());
        // The latest toast is still the one from the first click, so the successful sign-in added
        // no toast.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCancelAndNetworkFailureShowWhy() throws Exception {
        App.startToLogin();
        // -2 is the SDK's code for a sign-in the user cancelled, and it comes with no code.
        wechatAnswers(-2, null);
        assertEquals("取消登陆", ShadowToast.getTextOfLatestToast());

        Backend.stop();
        wechatAnswers(0, "wechat-code-carol");
        // Up to 100 rounds. Each round asserts that no screen was started, until the network
        // failure toast appears.
        for (int i = 0; i < 100 && !"登录失败网络连接异常".equals(ShadowToast.getTextOfLatestToast()); i++) {
            assertNull(Launcher.nextScreen(50));
        }
        assertEquals("登录失败网络连接异常", ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave no User with state 1 in Realm.
        assertNull(Realm.getDefaultInstance().where(User.class).equalTo("state", 1).findFirst());
    }
}
