/*
 * Fetches the device OAID through the MSA identifier SDK and turns its asynchronous callback into
 * a blocking call. get creates a fresh instance, starts the SDK with that instance as listener,
 * then waits on a zero-permit semaphore that OnSupport releases once the SDK answers. The value
 * the callback stored is copied into the static OAID field, and any value listed in OAID_EXCLUDED
 * becomes null. preInit loads the library ahead of any get call.
 */
package com.evsanor.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class OAIDUtil implements IIdentifierListener {
    private Semaphore oaidPreparedSem = new Semaphore(0);
    private static final long OAID_TIMEOUT = 100;
    private static final String TAG = OAIDUtil.class.getSimpleName();
    private static String[] OAID_EXCLUDED = {
            "00000000-0000-0000-0000-000000000000"
    };
    private String oaid;
    private static String OAID = null;

    public static String get(Context context) {
        OAIDUtil oaidUtil = new OAIDUtil();
        int errorCode = oaidUtil.init(context);
        Log.e(TAG, " get errorCode = " + errorCode);
        try {
            // Waits at most OAID_TIMEOUT milliseconds and ignores the boolean result, so if the
            // callback has not arrived yet, oaid is still null and get returns null.
            oaidUtil.oaidPreparedSem.tryAcquire(OAID_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        OAID = oaidUtil.oaid;
        if (OAID != null && Arrays.asList(OAID_EXCLUDED).contains(OAID)){
            OAID = null;
        }
        return OAID;
    }

    private int init(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * 在采集OAID的应用程序中进行初始化，以便快速加载MSA OAID库
     * 在 Application 的 attachBaseContext 中进行初始化最佳
     */
    public static void preInit (Context context) {
        try {
            JLibrary.InitEntry(context.getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "Unable init OAID lib. "+e.getMessage());
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (isSupport && supplier != null) {
            oaid = supplier.getOAID();
        }
        // Released whether or not an identifier was obtained, so get stops waiting as soon as the
        // SDK answers, even when OAID is unsupported.
        oaidPreparedSem.release();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
