/*
 * Turns a LocalNotification into a broadcast alarm whose extras carry everything the receiver
 * needs, because the receiver runs later without the object. One integer, the hash of the code, is
 * used as the PendingIntent request code and as the notification id, which ties the schedule, the
 * cancel and the tray entry together. Persisting is separate from scheduling: notify writes no
 * preferences, so persistNotification must be called for cancelAll to reach that code later.
 */
package com.selranex.zombie;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/**
 * Schedules local notifications with AlarmManager; LocalNotificationReceiver posts them when the
 * alarm fires. Each scheduled code is also kept in the "LOCAL_NOTIFICATIONS" preferences (code to
 * fire time), so cancelAll can find every alarm and notification the game has set.
 */
public class LocalNotificationManager {
    private static final String TAG = LocalNotificationManager.class.getName();

    static final String PREFS_NAME = "LOCAL_NOTIFICATIONS";

    private final Context context;

    public LocalNotificationManager(Context context) {
        // The application context, so that the cached manager does not hold on to the activity.
        this.context = context.getApplicationContext();
    }

    public void notify(LocalNotification notification) {
        Intent intent = alarmIntent();
        // The id travels as an extra, so the receiver posts under the same id that cancel later
        // removes from the tray.
        intent.putExtra(LocalNotificationReceiver.EXTRA_ID, notificationId(notification.code));
        intent.putExtra(LocalNotificationReceiver.EXTRA_TITLE, notification.title);
        intent.putExtra(LocalNotificationReceiver.EXTRA_BODY, notification.body);
        intent.putExtra(LocalNotificationReceiver.EXTRA_PUSH_TYPE, notification.pushType);
        intent.putExtra(LocalNotificationReceiver.EXTRA_SOUND_KEY, notification.soundKey);
        intent.putExtra(LocalNotificationReceiver.EXTRA_NUMBER, notification.numberAnnotation);
        intent.putExtra(LocalNotificationReceiver.EXTRA_ICON, notification.iconResourceId);
        intent.putExtra(LocalNotificationReceiver.EXTRA_VIBRATE, notification.vibrate);
        // The receiver builds the tap intent from this class name alone.
        intent.putExtra(LocalNotificationReceiver.EXTRA_ACTIVITY, notification.activityClassName);

        // The same code gives the same request code, so a second notify replaces the first alarm
        // and cancel finds it.
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId(notification.code), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        // Inexact: set needs no exact-alarm permission, and the system may deliver a little late.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, notification.fireDate.getTime(), operation);
        Log.d(TAG, "notify, code=" + notification.code + ", fireDate=" + notification.fireDate);
    }

    public void persistNotification(LocalNotification notification) {
        // Stores the fire time in milliseconds under the code. Persisting the same code again
        // overwrites it, so there is one entry per code; apply writes asynchronously.
        getPrefs().edit().putLong(notification.code, notification.fireDate.getTime()).apply();
    }

    public void unpersistNotification(String code) {
        // Only drops the record; the alarm stays scheduled until cancel is called.
        getPrefs().edit().remove(code).apply();
    }

    public void unpersistAllNotifications() {
        // Clears the records without cancelling any alarm. Called before cancelAll, it leaves
        // cancelAll with nothing to iterate.
        getPrefs().edit().clear().apply();
    }

    /**
     * Cancels the pending alarm and removes the posted notification of that code.
     */
    public void cancel(String code) {
        Log.d(TAG, "cancel, code=" + code);
        // FLAG_NO_CREATE returns the existing PendingIntent with the same receiver and request
        // code, or null when none is pending, so nothing is created just to be cancelled.
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId(code), alarmIntent(),
                PendingIntent.FLAG_NO_CREATE | immutableFlag());
        if (operation != null) {
            getAlarmManager().cancel(operation);
            // Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup return
            // null.
            operation.cancel();
        }
        // Runs even when no alarm was pending, and removes a notification already posted under
        // that id.
        getNotificationManager().cancel(notificationId(code));
    }

    /**
     * Cancels every persisted code. Notifications that were never persisted stay.
     */
    public void cancelAll() {
        // Uses only the keys and leaves the records in place; unpersistAllNotifications removes
        // them separately.
        for (String code : getPrefs().getAll().keySet()) {
            cancel(code);
        }
    }

    /**
     * Removes everything this app currently shows in the notification tray.
     */
    public void clearCurrentNotificationContent() {
        getNotificationManager().cancelAll();
    }

    /**
     * Called from the game activity's onCreate: when it was opened from a posted notification,
     * records that notification's push type under "slg_push_click_data".
     */
    public static void recordPushClick(Activity activity) {
        // The receiver's tap intent carries this extra. A launch without it gives null and writes
        // nothing.
        String pushType = activity.getIntent().getStringExtra(LocalNotificationReceiver.EXTRA_PUSH_TYPE);
        if (pushType != null) {
            Log.d(TAG, "opened from notification, pushType=" + pushType);
            // This is the same file the receiver writes slg_push_record to. The click goes under
            // its own key, so both values are kept.
            activity.getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE).edit()
                    .putString("slg_push_click_data", pushType).apply();
        }
    }

    /**
     * String.hashCode depends only on the characters, so a code gives the same id in every
     * process. This lets a cancel after a restart match the alarm set earlier.
     */
    static int notificationId(String code) {
        return code.hashCode();
    }

    /**
     * Both this class and the receiver OR this into their PendingIntent flags.
     */
    static int immutableFlag() {
        // FLAG_IMMUTABLE exists from API 23 and is required from API 31.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * notify and cancel both build their intent here, so the PendingIntent they ask for matches.
     */
    private Intent alarmIntent() {
        // Extras don't take part in PendingIntent matching: the receiver class and the request
        // code do.
        return new Intent(context, LocalNotificationReceiver.class);
    }

    /**
     * The framework caches SharedPreferences by name, so opening the file on every call returns
     * the same instance.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
