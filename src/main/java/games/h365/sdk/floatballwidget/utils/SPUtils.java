/*
 * Offers one static operation on the float ball's private preferences file: wiping all of it.
 */
package games.h365.sdk.floatballwidget.utils;

import android.content.Context;

/**
 * The float ball's own preferences file, kept apart from the SDK's login preferences so that
 * clearing it never touches the stored token.
 */
public class SPUtils {

    /**
     * This name selects the preferences file. Nothing stores into it yet: the ball always starts
     * at its configured gravity, so clearing it only drops what an earlier version may have left.
     */
    private static final String PREFERENCES_NAME = "games.h365.sdk.floatballwidget.PREFERENCES_NAME";

    /**
     * Removes every value of the float ball's file. apply() writes to disk asynchronously; reads
     * in this process see the change at once.
     */
    public static void clear(Context context) {
        // The file is looked up by name on every call, so no setup is needed first; clearing an
        // empty or never-created file just leaves it empty.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
