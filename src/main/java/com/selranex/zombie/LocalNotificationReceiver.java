/*
 * Runs in the app's process each time an alarm fires, possibly after the game has closed, and
 * rebuilds the notification from the intent's extras alone. The id extra serves as the tap
 * PendingIntent's request code and as the notification id. Each scheduled code therefore gets its
 * own tray entry and tap intent, and a repeat with the same code replaces the earlier one.
 */
package com.selranex.zombie;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receives the alarms set by LocalNotificationManager and posts the notification they carry. The
 * posted notification opens the game's activity with the push type, and the push type is recorded
 * under "slg_push_record" for CppCallJava.getPushRecordData.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getName();

    static final String EXTRA_ID = "local_notification_id";
    static final String EXTRA_TITLE = "local_notification_title";
    static final String EXTRA_BODY = "local_notification_body";
    static final String EXTRA_PUSH_TYPE = "local_notification_push_type";
    static final String EXTRA_SOUND_KEY = "local_notification_sound_key";
    static final String EXTRA_NUMBER = "local_notification_number";
    static final String EXTRA_ICON = "local_notification_icon";
    static final String EXTRA_VIBRATE = "local_notification_vibrate";
    static final String EXTRA_ACTIVITY = "local_notification_activity";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String pushType = intent.getStringExtra(EXTRA_PUSH_TYPE);
        // Any sound key means the default sound: the app ships no sounds of its own.
        boolean sound = !TextUtils.isEmpty(intent.getStringExtra(EXTRA_SOUND_KEY));
        boolean vibrate = intent.getBooleanExtra(EXTRA_VIBRATE, false);
        Log.d(TAG, "onReceive, id=" + id + ", pushType=" + pushType);

        Intent open = new Intent();
        open.setClassName(context, intent.getStringExtra(EXTRA_ACTIVITY));
        open.putExtra(EXTRA_PUSH_TYPE, pushType);
        // A PendingIntent starts the activity from outside any existing activity, so the intent
        // needs NEW_TASK.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using id as the request code keeps the tap intents of different notifications apart, and
        // FLAG_UPDATE_CURRENT refreshes the push type on a reused one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | LocalNotificationManager.immutableFlag());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the channel decides sound and vibration, so each combination has its own.
            String channelId = "local_notification" + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
            // For example, sound on and vibrate off gives the id local_notification_sound.
            // Creating a channel with an existing id only updates its name (here the title), while
            // its sound and vibration stay as first created; that is why those two settings choose
            // the id.
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                // A new channel plays the default sound unless it is given null.
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            // Before API 26 the same choices go to setDefaults, where 0 means neither sound nor
            // vibration.
            builder.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
        }
        builder.setContentTitle(title)
                .setContentText(intent.getStringExtra(EXTRA_BODY))
                .setSmallIcon(intent.getIntExtra(EXTRA_ICON, 0))
                .setNumber(intent.getIntExtra(EXTRA_NUMBER, 0))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());

        // Written on every delivery, so it holds the push type of the latest notification fired. A
        // tap is recorded separately, by LocalNotificationManager.recordPushClick under
        // slg_push_click_data.
        context.getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE).edit()
                .putString("slg_push_record", pushType).apply();
    }
}
