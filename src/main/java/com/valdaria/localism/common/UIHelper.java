/*
 * Converts dp to pixels rounded to nearest; 10 dp at density 1.5 gives 15.
 */
package com.valdaria.localism.common;

import android.content.Context;

public class UIHelper {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
