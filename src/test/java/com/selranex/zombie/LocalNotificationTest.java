/*
 * Robolectric tests for local notifications scheduled through CppCallJava: pushNotification sets
 * an RTC_WAKEUP alarm and stores a record in LocalNotificationManager's preferences, firing the
 * alarm posts the notification, and the cancel calls remove alarms, notifications and records.
 * CppCallJava's private static fields are read and reset by reflection because they outlive each
 * test. fire() both delivers an alarm and idles the main looper, so the notification is posted
 * before assertions run.
 */
package com.selranex.zombie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.x.wasteland.AppStart;
import com.x.wasteland.WasteLandActivity;

import games.h365.sdk.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final PlatformServer server = new PlatformServer();
    private Application app;
    private NotificationManager notificationManager;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    public LocalNotificationTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // CppCallJava caches its manager with the first activity for the life of the process.
        staticField("manager").set(null, null);
        AppStart.launch(server);
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(notificationManager);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pushNotificationFiresAtItsTimeAndRecordsTheTap() throws Exception {
        // notifyCount is read before pushing; the first notification posted must carry the next
        // value.
        int number = (int) staticField("notifyCount").get(null) + 1;
        long now = System.currentTimeMillis();
        // Here the arguments are id 5, a delay in seconds, the message, a sound key and a type;
        // 3600 s becomes 3600_000 ms on the alarm.
        CppCallJava.pushNotification(5, 3600, "Troops ready", "ding", "troops");

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Two seconds of slack cover the time between reading now and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3600_000L)) < 2000);
        // Scheduling stores the id as a record key but posts nothing until the alarm fires.
        assertTrue(records().contains("5"));
        assertTrue(notifications.getAllNotifications().isEmpty());

        fire(alarm);
        Notification n = notifications.getAllNotifications().get(0);
        // The title is always the app name; the pushed text becomes the body.
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Troops ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(number, n.number);
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        NotificationChannel channel = notificationManager.getNotificationChannel(n.getChannelId());
        // With sound key "ding" the channel vibrates and has a sound; the type becomes the record
        // data, and no tap is recorded yet.
        assertTrue(channel.shouldVibrate());
        assertNotNull(channel.getSound());
        assertEquals("troops", CppCallJava.getPushRecordData());
        assertEquals("", CppCallJava.getPushClickData());

        // Tapping opens the game's activity, which records the push type.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The content intent targets WasteLandActivity, and starting it with that intent records
        // the type as the click data.
        assertEquals(WasteLandActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(WasteLandActivity.class, open).setup();
        assertEquals("troops", CppCallJava.getPushClickData());

        // Without a sound key the notification is posted silently.
        CppCallJava.pushNotification(6, 10, "Shield over", "", "shield");
        fire(alarms.peekNextScheduledAlarm());
        // The second posted notification, index 1, sits on a channel with no sound.
        assertNull(notificationManager.getNotificationChannel(notifications.getAllNotifications().get(1).getChannelId()).getSound());

        // clearPushCache empties both the record data and the click data.
        CppCallJava.clearPushCache();
        assertEquals("", CppCallJava.getPushRecordData());
        assertEquals("", CppCallJava.getPushClickData());
    }

    @Test
    public void cancelRemovesThatAlarmNotificationAndRecord() {
        CppCallJava.pushNotification(1, 10, "Posted", "", "t1");
        fire(alarms.peekNextScheduledAlarm());
        CppCallJava.pushNotification(2, 20, "Pending", "", "t2");
        // At this point id 1 is posted and id 2 is the one alarm still waiting.
        assertEquals(1, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Cancelling a posted id removes its notification and its record and leaves the other
        // alarm in place.
        CppCallJava.cancelNotification(1);
        assertEquals(0, notifications.size());
        assertFalse(records().contains("1"));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // cancel takes the id as text; "2" removes the pending alarm and the last record.
        CppCallJava.cancel("2");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(records().getAll().isEmpty());
    }

    @Test
    public void cancelMinusOneAndCancelAllRemoveEveryNotification() {
        CppCallJava.pushNotification(1, 10, "Posted", "", "t1");
        CppCallJava.pushNotification(2, 20, "Pending", "", "t2");
        fire(alarms.peekNextScheduledAlarm());
        // Shown by the app without a record: only cancelAll clears it.
        Notification other = new Notification.Builder(app, "other").setSmallIcon(R.drawable.notification_icon).build();
        notificationManager.notify(99, other);

        // "-1" removes every alarm and record and every notification that has a record; the one
        // posted directly under id 99 stays.
        CppCallJava.cancel("-1");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(records().getAll().isEmpty());
        assertEquals(other, notifications.getNotification(99));
        assertEquals(1, notifications.size());

        CppCallJava.pushNotification(3, 10, "Posted", "", "t3");
        CppCallJava.pushNotification(4, 20, "Pending", "", "t4");
        fire(alarms.peekNextScheduledAlarm());
        // cancelAll also removes the notification with no record, leaving none.
        CppCallJava.cancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(records().getAll().isEmpty());
        assertEquals(0, notifications.size());
    }

    @Test
    public void push987SchedulesLogoutUntilCancelled() throws Exception {
        // The future is nulled first so the checks see only the one this push creates.
        Field future = staticField("disconnectFuture");
        future.set(null, null);
        // Id 987 schedules no alarm; it sets disconnectFuture, whose delay is over 50 seconds even
        // though the delay argument is 5.
        CppCallJava.pushNotification(987, 5, "", "", "");
        ScheduledFuture<?> pending = (ScheduledFuture<?>) future.get(null);
        assertFalse(pending.isDone());
        assertTrue(pending.getDelay(TimeUnit.SECONDS) > 50);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Cancelling 987 cancels that future and leaves no alarm and no record.
        CppCallJava.cancelNotification(987);
        assertTrue(pending.isCancelled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(records().getAll().isEmpty());
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
    }

    private SharedPreferences records() {
        // Uses the manager's own preferences name, so the records read here are the ones it
        // writes.
        return app.getSharedPreferences(LocalNotificationManager.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Field staticField(String name) throws Exception {
        // getDeclaredField with setAccessible reaches private static fields; callers pass null as
        // the target because the fields are static.
        Field field = CppCallJava.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
