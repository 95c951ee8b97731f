/*
 * Converts dp to pixels and reads the screen width, both from the display metrics of the given
 * context's resources.
 */
package com.ixrotix.base.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
