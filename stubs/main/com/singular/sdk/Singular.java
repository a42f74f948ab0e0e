/*
 * Stand-in for the Singular attribution SDK (com.singular.sdk.Singular): no attribution service
 * is reached; each call is logged and recorded in calls, in order.
 */
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Init logs only the API key; secret, OAID and logging switches do nothing here, unlike in
 * Singular's SDK.
 */
public class Singular {
    private static final String TAG = "Singular";
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    public static void init(Context context, SingularConfig config) {
        record("init " + config.apiKey);
    }

    public static void event(String name, Object... attributes) {
        record("event " + name + (attributes.length > 0 ? " " + Arrays.toString(attributes) : ""));
    }

    public static void eventJSON(String name, JSONObject args) {
        record("eventJSON " + name + " " + args);
    }

    public static void setCustomUserId(String id) {
        record("setCustomUserId " + id);
    }

    public static void setDeviceCustomUserId(String id) {
        record("setDeviceCustomUserId " + id);
    }
}
