/*
 * Binds to the Play services identifier service, waits on a one-slot queue for the binder that the
 * connection callback delivers, then makes one raw binder call and reads the id string from its
 * reply. The binding is released in the outer finally block whether the call returns or throws.
 */
package games.h365.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service. It throws when Play
 * services are missing or do not answer within ten seconds, so a caller never hangs. It must not
 * be called on the main thread.
 */
public class AdvertisingIdClient {

    public static final class AdvertisingIdInfo {
        private final String id;

        AdvertisingIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Checked first because the wait below blocks, and service connection callbacks arrive on
        // the main thread, so waiting there could never receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when Play services are not installed.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        // Capacity one: the first binder is kept, and a later onServiceConnected after a reconnect
        // makes offer return false and is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // poll returns null once ten seconds pass with no connection, and that null is turned
            // into an IOException instead of a wait without end.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // readException rethrows an error the service wrote into the reply, so the string
                // is read only from a successful reply.
                reply.readException();
                return new AdvertisingIdInfo(reply.readString());
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
