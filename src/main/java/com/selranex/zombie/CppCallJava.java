/*
 * Gathers static entry points that answer device, app and account queries and start platform
 * actions. Most calls forward to the publisher or activity held by GameContext, or to Device. Many
 * UI actions, such as login, forum, payment and clipboard, are posted with runOnUiThread, so the
 * work runs on the UI thread whatever thread calls them. Local notifications go through one lazily
 * created LocalNotificationManager, and each send both shows and persists the notification. Push
 * id 987 instead schedules or cancels a delayed logout and disconnect on a single background
 * scheduler. Push click and record data are read from the private SLG_PUSH_RECORD preferences.
 */
package com.selranex.zombie;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.selranex.zombie.net.Net;
import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.PhotoPicker;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CppCallJava {
    private static final String TAG = CppCallJava.class.getName();

    /**
     * Created on first use by getManager and reused afterwards.
     */
    private static LocalNotificationManager manager;
    /**
     * Runs on one thread, so scheduled tasks run one at a time. It holds the delayed logout and
     * disconnect task armed by push id 987.
     */
    private static ScheduledExecutorService disconnectService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle to the pending delayed disconnect. It is null until the first 987 push and is kept
     * after the task completes or is cancelled, so pushNotification can check its state.
     */
    private static ScheduledFuture<?> disconnectFuture;

    /**
     * Running count of notifications sent since the class loaded, used as each notification's
     * number annotation. It only grows, even when notifications are cancelled.
     */
    private static int notifyCount = 0;

    public static String getProcessBit() {
        // Process.is64Bit exists from API 23 (M), so older devices report "unknown".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "unknown";
        }
        boolean is64 = Process.is64Bit();
        return is64 ? "64bit" : "32bit";
    }

    /**
     * Joins the ABIs with semicolons, for example arm64-v8a;armeabi-v7a. Before Lollipop only the
     * two legacy fields exist, so the result always has exactly two entries, CPU_ABI;CPU_ABI2.
     */
    public static String getCPUABIs() {
        StringBuilder abiBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                abiBuilder.append(Build.SUPPORTED_ABIS[i]);
                // The separator goes only between entries, so there is no trailing semicolon.
                if (i < Build.SUPPORTED_ABIS.length - 1) {
                    abiBuilder.append(";");
                }
            }
        } else {
            abiBuilder.append(Build.CPU_ABI);
            abiBuilder.append(";");
            abiBuilder.append(Build.CPU_ABI2);
        }
        return abiBuilder.toString();
    }

    public static void printThreadPriority() {
        Thread thread = Thread.currentThread();
        int priority = thread.getPriority();
        Log.d(TAG, "thread{" + thread.getName() + "@" + thread.getId() + "} priority=" + priority);
    }

    public static void setThreadPriority(int priority) {
        // Process.setThreadPriority takes a Linux nice value for the calling thread. The values
        // logged below are Java Thread priorities, which are on a separate scale.
        Process.setThreadPriority(priority);
        final Thread thread = Thread.currentThread();
        int oldPriority = thread.getPriority();
        int newPriority = thread.getPriority();
        Log.d(TAG, "change thread{" + thread.getName() + "@" + thread.getId() + "} priority from " + oldPriority + " to " + newPriority);
    }

    public static String getAppVersionName() {
        return Device.getAppVersionName();
    }

    public static String getAppVersionCode() {
        return Device.getAppVersionCode();
    }

    public static boolean needPlatformLogin() {
        // Publisher queries like this one run on the caller's thread; only the action methods
        // further down are posted to the UI thread.
        return GameContext.getGamePublisher().needPlatformLogin();
    }

    public static String getPublishChannel() {
        return GameContext.getGamePublisher().getPublishChannel();
    }

    public static String getPublishChannelSDKInfo() {
        return GameContext.getGamePublisher().getPublishChannelSDKInfo();
    }

    public static String getApplicationId() {
        return GameContext.getGameActivity().getApplication().getPackageName();
    }

    public static String getDeviceAccountInfo() {
        return Device.getDeviceAccountInfo();
    }

    public static String getDeviceId() {
        return Device.getDeviceId();
    }

    public static String getChannel() {
        // Fixed platform label that does not depend on the publish channel.
        return "Android";
    }

    public static String getDeviceModel() {
        return Device.getDeviceModel();
    }

    public static String getHandSetInfo() {
        return Device.getHandSetInfo();
    }

    public static String getLanguage() {
        return Device.getLanguage();
    }

    public static String getLocalCountry() {
        // Country of the default locale, for example "US". It is empty when the locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    public static int getNetWorkType() {
        return Device.getNetWorkType(GameContext.getGameActivity());
    }

    public static boolean isDeviceNetworkAvailable() {
        return Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
    }

    public static boolean isConnected_Platform(int mediaType) {
        // Reports every media type as not connected; isAvailable_Platform and
        // getLoginedInfo_Platform below are fixed answers of the same kind.
        return false;
    }

    public static boolean isAvailable_Platform(int mediaType) {
        return false;
    }

    public static String getLoginAttachment() {
        return GameContext.getGamePublisher().getLoginAttachment();
    }

    public static String getLoginedInfo_Platform(int mediaType) {
        return "";
    }

    public static boolean hasEnoughSpace(int len) {
        return Device.hasEnoughSpace(len);
    }

    public static void copyTextToPasteBoard(final String text) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The string "Label" is only the clip's user-visible description; the text itself
                // is captured as a final variable for the Runnable.
                ClipData c = ClipData.newPlainText("Label", text);
                ClipboardManager cm = (ClipboardManager)GameContext.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(c);
            }
        });
    }

    public static void gotoMarket(String urlStr) {
        // Opens the URL with whatever app handles ACTION_VIEW. Failures, such as no app to handle
        // it or a null URL, are logged and swallowed, so the caller learns nothing.
        try {
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            GameContext.getGameActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "redirect to market failed", e);
        }
    }

    public static void onUploadPhoto(final int pickerType, final int photoType, final int isEnableUnderlay) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The caller has already returned when this runs, so exceptions from the picker
                // are only logged.
                try {
                    PhotoPicker.getInstance().showPicturePickerWithPermissionRequest(pickerType, isEnableUnderlay);

                } catch (Exception e) {
                    Log.e(TAG, "onUploadPhoto", e);
                }
            }
        });
    }

    public static void pushNotification(int pushId, int elapsedSeconds, String text, String sound, String pushType) {
        Log.d(TAG, String.format("pushNotification, type=%d, time=%d, text=%s, soundKey=%s, pushType=%s", pushId, elapsedSeconds, text, sound, pushType));

        // Id 987 posts no notification. It arms a one-shot task that logs out and disconnects 60
        // seconds later, and the other arguments play no part.
        if (pushId == 987) {
            // Schedule a delayed disconnect unless one is already pending
            if (disconnectFuture == null || disconnectFuture.isCancelled() || disconnectFuture.isDone()) {
                // A repeat 987 while a task is pending keeps the original deadline rather than
                // restarting the 60 seconds; cancelNotification(987) cancels the task.
                disconnectFuture = disconnectService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Net.logout();
                        Net.disconnect();
                    }
                }, 60L, TimeUnit.SECONDS);
            }
            return;
        }

        // The numeric push id becomes the string identity later used to cancel and unpersist this
        // notification.
        String identify = Integer.toString(pushId);

        // The text fills both the title and body arguments, but sendNotify titles every
        // notification with app_name, so only the body shows it.
        sendNotify(text, text, elapsedSeconds, identify, sound, pushType);
    }

    public static void sendNotify(String title, String text, int elapsedSeconds, String identify, String sound, String pushType) {
        Log.d(TAG, String.format("sendNotify, title=%s, body=%s, seconds=%d, identify=%s, soundKey=%s, pushType=%s", title, text, elapsedSeconds, identify, sound, pushType));

        // Incremented before use, so the first notification shows 1.
        ++notifyCount;

        LocalNotification localNotification = new LocalNotification(GameContext.getGameActivity().getClass().getName());
        localNotification.code = identify;

        // Multiplying by 1000L widens to long, so large delays do not overflow int. For example,
        // 3600 gives a fire time one hour from now.
        localNotification.fireDate = new Date(System.currentTimeMillis() + elapsedSeconds * 1000L);
        localNotification.repeatInterval = 0;
        localNotification.body = text;
        localNotification.pushType = pushType;
        localNotification.title = GameContext.getGameActivity().getString(R.string.app_name);
        localNotification.numberAnnotation = notifyCount;
        localNotification.iconResourceId = R.drawable.notification_icon;
        localNotification.soundKey = sound;
        localNotification.vibrate = true;

        // Empty but non-null payload.
        localNotification.actionData = new byte[0];

        // The notification is shown first and then persisted; cancel undoes both steps.
        getManager().notify(localNotification);
        getManager().persistNotification(localNotification);
    }

    public static void cancelNotification(int pushId) {
        // For 987 only the delayed disconnect is cancelled, and cancel(false) lets an already
        // running task finish. If no task was ever scheduled, the call falls through and cancels a
        // notification with identity "987".
        if (pushId == 987 && disconnectFuture != null) {
            disconnectFuture.cancel(false);
            return;
        }

        String identify = Integer.toString(pushId);
        cancel(identify);
    }

    public static void cancel(String identify) {
        Log.d(TAG, "cancel, identify=" + identify);

        // "-1" acts as a wildcard that clears every shown and persisted notification. It works
        // like cancelAll but leaves the current notification content in place.
        if ("-1".equals(identify)) {
            getManager().cancelAll();
            getManager().unpersistAllNotifications();
        } else {
            getManager().cancel(identify);
            getManager().unpersistNotification(identify);
        }
    }

    public static void cancelAll() {
        Log.d(TAG, "cancelAll: start cancel all");

        getManager().cancelAll();
        getManager().unpersistAllNotifications();
        // Unlike cancel("-1"), this also clears the current notification content held by the
        // manager.
        getManager().clearCurrentNotificationContent();

        Log.d(TAG, "cancelAll: end cancel all");
    }

    public static String getPushClickData() {
        SharedPreferences prefs = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE);
        // Returns an empty string when nothing is stored under the key; getPushRecordData behaves
        // the same.
        return prefs.getString("slg_push_click_data", "");
    }

    public static String getPushRecordData() {
        SharedPreferences prefs = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE);
        return prefs.getString("slg_push_record", "");
    }

    public static void clearPushCache() {
        Log.d(TAG, "clearPushCache");

        // Clears the whole SLG_PUSH_RECORD file, removing both click and record data. commit
        // writes synchronously on the calling thread.
        SharedPreferences.Editor editor = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static void setSharedPref(String key, String val) {
        Device.setPref(key, val);
    }

    public static String getSharedPref(String key) {
        return Device.getPref(key);
    }

    public static boolean isPlatformGuest() {
        return GameContext.getGamePublisher().isPlatformGuest();
    }

    public static void doPlatformLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformLogin();
                // Runs in the same UI task right after the publisher's login call, so portrait is
                // forced once login has started.
                GameContext.getGameActivity().forcePortrait();
            }
        });
    }

    public static boolean isForumEnabled() {
        return GameContext.getGamePublisher().isForumEnabled();
    }

    public static void openForum() {
        // Posted without checking isForumEnabled; the publisher decides what happens when the
        // forum is off, and the default does nothing.
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().openForum());
    }

    public static boolean isCustomerServiceEnabled() {
        return GameContext.getGamePublisher().isCustomerServiceEnabled();
    }

    public static void openCustomerService() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().openCustomerService());
    }

    public static void openBuildingLink() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().openBuildingLink());
    }

    public static void doPlatformAccountBinding() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformAccountBinding();
            }
        });
    }

    public static boolean needPlatformQuit() {
        return GameContext.getGamePublisher().needPlatformQuit();
    }

    public static void doPlatformQuit() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformQuit();
            }
        });
    }

    public static void doPlatformLoading() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformLoading();
            }
        });
    }

    public static void doPlatformChangeAccount() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformChangeAccount();
            }
        });
    }

    public static String getPaymentCurrency() {
        return GameContext.getGamePublisher().getPaymentCurrency();
    }

    public static void pay(String uid,
                           String productId,
                           String productName,
                           String gameOrderId,
                           String price) {
        // The price arrives as a string and is parsed on the UI thread, so "4.99" becomes 4.99f. A
        // malformed value throws NumberFormatException there, not in the caller.
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float valuePrice = Float.parseFloat(price);
                GameContext.getGamePublisher().pay(uid, productId, productName, gameOrderId, valuePrice);
            }
        });
    }

    public static void login_Platform(int mediaType) {
    }

    public static void logout_Platform(int mediaType) {
    }

    public static void showToast(String msg) {
        // Unlike showPlatformMessage, this calls showToast on the caller's own thread without
        // posting.
        GameContext.getGameActivity().showToast(msg);
    }

    public static void showPlatformMessage(final String msg) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGameActivity().showToast(msg);
            }
        });
    }

    public static void finishGame() {
        // Finishes only the activity; the scheduler thread and any pending disconnect are left as
        // they are.
        GameContext.getGameActivity().finish();
    }

    public static String getNotifyToken() {
        return GameContext.getNotifyToken();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(GameContext.getGameActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void resetContentView() {
    }

    private static LocalNotificationManager getManager() {
        // The activity is used as context the first time any notification call needs the manager.
        if (manager == null) {
            manager = new LocalNotificationManager(GameContext.getGameActivity());
        }

        return manager;
    }
}
