/*
 * Stand-in for the Matomo analytics SDK's tracker (org.matomo.sdk.Tracker): nothing is sent to a
 * Matomo server; each tracked event is logged and recorded in events as
 * "category/action/name" (shared by all trackers, in order).
 */
package org.matomo.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    private static final String TAG = "Matomo";
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private final String apiUrl;
    private final int siteId;
    private String userId;

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        Log.d(TAG, "setUserId " + userId);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void track(String category, String action, String name) {
        String event = category + "/" + action + "/" + name;
        Log.d(TAG, "track " + event + " to " + apiUrl + "#" + siteId);
        events.add(event);
    }
}
