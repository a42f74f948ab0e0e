/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper), which asks the device's
 * identifier service for its OAID. The device is not there: deviceOaid plays the id that this
 * device's service supplies (null: the device does not support OAID).
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static volatile String deviceOaid;

    /**
     * isLogOn is ignored here; the MSA SDK uses it to switch its own logging on.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        if (oaid == null) {
            listener.OnSupport(false, null);
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, () -> oaid);
        return INIT_OK;
    }
}
