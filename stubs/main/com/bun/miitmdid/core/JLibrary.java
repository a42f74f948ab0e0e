/*
 * Stand-in for the MSA OAID SDK's library loader (com.bun.miitmdid.core.JLibrary): there is no
 * native library to load here.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static volatile boolean initialized;

    public static void InitEntry(Context context) {
        Log.d("JLibrary", "InitEntry");
        initialized = true;
    }
}
