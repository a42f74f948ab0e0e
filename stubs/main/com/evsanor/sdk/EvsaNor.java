/*
 * Stand-in for the EvsaNor analytics SDK (com.evsanor.sdk.EvsaNor): no analytics service is
 * reached; each call is logged and recorded in calls, in order.
 */
package com.evsanor.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EvsaNor {
    private static final String TAG = "EvsaNor";
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    public static void init(Context context, String appId, String channel, Object options) {
        record("init " + appId + " " + channel);
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void setUser(String user) {
        record("setUser " + user);
    }

    public static void setName(String name) {
        record("setName " + name);
    }

    public static void setServer(String server) {
        record("setServer " + server);
    }

    public static void setLevel(int level) {
        record("setLevel " + level);
    }
}
