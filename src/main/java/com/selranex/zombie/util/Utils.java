/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, and logs and swallows any failure, such
 * as there being no app to handle it.
 */
package com.selranex.zombie.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selranex.zombie.GameContext;

public class Utils {
    public static final String TAG = Utils.class.getName();

    public static void openURL(String url) {
        try {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            GameContext.getGameActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "redirect to url failed", e);
        }
    }
}
