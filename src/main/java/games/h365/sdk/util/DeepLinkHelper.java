/*
 * Builds this app's deep-link URL from a fixed scheme and host plus the package name, with an
 * optional trailing path.
 */
package games.h365.sdk.util;

import android.app.Activity;

public class DeepLinkHelper {

    static private final String DEEP_LINK_SCHEME = "dede";
    static private final String DEEP_LINK_HOST = "dede.game";

    static public String getDeepLinkURL(Activity activity) {
        return getDeepLinkURL(activity, "");
    }

    static public String getDeepLinkURL(Activity activity, String path) {
        String bundle = activity.getPackageName();
        // path must not be null. Example: package com.example.game with path "payment" gives
        // <scheme>://<host>/com.example.game/payment; an empty path drops the last segment.
        if (path.isEmpty()) {
            return String.format("%s://%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, bundle);
        } else {
            return String.format("%s://%s/%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, bundle, path);

        }

    }

}
