/*
 * Stores and reads settings in one private preferences file, writing every value through
 * String.valueOf and reading it back as a String.
 */
package com.valdaria.localism.util;

import android.content.Context;

/**
 * Values are stored as strings (the only kind the app keeps here).
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * The default is stringified too, so getParm(ctx, k, 0) returns "0", not an Integer, when the
     * key is absent.
     */
    public static Object getParm(Context context, String key, Object defaultObject) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultObject));
    }
}
