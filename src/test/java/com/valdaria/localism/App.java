package com.valdaria.localism;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Test helpers: opens the screens the app starts and walks the first steps as a user does. */
public final class App {
    private App() {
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
