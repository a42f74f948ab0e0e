/*
 * Converts density-independent sizes to whole pixels for the current display.
 */
package games.h365.sdk.floatballwidget.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts density-independent pixels to pixels for the context's display, rounded to the
     * nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds rather than truncates; e.g. 15 dp at density 1.5 is
        // 22.5, plus 0.5 is 23.0, giving 23.
        return (int) (dp * density + 0.5f);
    }
}
