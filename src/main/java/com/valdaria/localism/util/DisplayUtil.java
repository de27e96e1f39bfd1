/*
 * Converts sp to pixels using the font-scaled density, rounded; 12 sp at 2.0 gives 24.
 */
package com.valdaria.localism.util;

import android.content.Context;

public class DisplayUtil {
    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
