package com.valdaria.localism;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.widget.DeDailog;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: opens the screens the app starts and walks the first steps as a user does. */
public final class App {
    private App() {
    }

    /** Runs the servers' stand-in around each test; the app's posted work is run before it stops. */
    public static class Servers extends ExternalResource {
        private HttpServer failing;

        @Override
        protected void before() {
            Backend.start();
        }

        @Override
        protected void after() {
            shadowOf(Looper.getMainLooper()).idle();
            Backend.stop();
            if (failing != null) {
                failing.stop(0);
            }
        }

        /** From now on the REST back end answers every request with this HTTP status and no body. */
        public void failWith(int status) throws IOException {
            Backend.stop();
            failing = HttpServer.create(new InetSocketAddress(8080), 0);
            failing.createContext("/", ex -> {
                ex.sendResponseHeaders(status, -1);
                ex.close();
            });
            failing.start();
        }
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
        click(activity, id);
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

    /** Waits for the screen the app starts next and opens it as the system would. */
    public static <T extends Activity> T open(Class<T> expected) throws Exception {
        Intent next = Launcher.nextScreen(30000);
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Starts the app from its launcher and waits for the screen after the splash. */
    public static LoginActivity startToLogin() throws Exception {
        Launcher.launch();
        return open(LoginActivity.class);
    }

    /** Types into an EditText of the activity. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view of the activity. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Registers an account with the back end, as the app's register screen does. */
    public static void register(String name, String password) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("uname", name);
        map.put("pwd", MD5Util.md5(password));
        map.put("email", name + "@example.com");
        OKHttp.getPostCall("/register", map).execute().close();
    }

    /** Registers an account, starts the app and signs the account in. */
    public static MainActivity startSignedIn(String name, String password) throws Exception {
        register(name, password);
        return signIn(startToLogin(), name, password);
    }

    /** Signs an account in on the login screen and opens the main screen. */
    public static MainActivity signIn(LoginActivity login, String name, String password) throws Exception {
        type(login, R.id.username, name);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return open(MainActivity.class);
    }
}
