/*
 * Static helpers: a debug log under one fixed tag, and byte-array concatenation that treats a null
 * side as empty.
 */
package com.ralvitra.tts;

import android.util.Log;

public class Util {
    private static final String TAG = "tts";

    public static void androidLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * a followed by b; a null array counts as empty.
     */
    public static byte[] join(byte[] a, byte[] b) {
        if (a == null) {
            a = new byte[0];
        }
        if (b == null) {
            b = new byte[0];
        }
        // Example: join({1,2}, {3}) gives a length-3 array, with b copied starting at index
        // a.length = 2.
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
