/*
 * A plain data record with public, writable fields; only activityClassName is fixed at
 * construction. LocalNotificationManager reads code and fireDate to schedule and persist the
 * notification, so both must be set before notify or persistNotification, or those calls throw
 * NullPointerException.
 */
package com.selranex.zombie;

import java.util.Date;

/**
 * One local notification as the game asks for it. CppCallJava fills in the public fields and
 * hands it to LocalNotificationManager, which schedules it for fireDate.
 */
public class LocalNotification {
    /**
     * The activity that tapping the posted notification opens.
     */
    public final String activityClassName;

    /**
     * Identifies the notification: cancel and the persisted record use it.
     */
    public String code;
    /**
     * An absolute time; notify hands its milliseconds to AlarmManager as an RTC wall-clock time.
     */
    public Date fireDate;
    /**
     * Accepted but not used: every notification fires once.
     */
    public int repeatInterval;
    public String body;
    public String pushType;
    public String title;
    public String soundKey;
    public int numberAnnotation;
    public int iconResourceId;
    public boolean vibrate;
    /**
     * Accepted but not used.
     */
    public byte[] actionData;

    public LocalNotification(String activityClassName) {
        this.activityClassName = activityClassName;
    }
}
