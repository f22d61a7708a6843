/*
 * Schedules a per-task deadline alarm that broadcasts to NotificationReceiver, and posts or
 * cancels the task's notification. Both the alarm PendingIntent and the notification id come from
 * the task's date key, so cancelAlarm and cancelNotification find what scheduleAlarm and
 * showNotification created. On API 26 and later, a channel named after the task's theme is created
 * before posting.
 */
package com.belreria.programms.myplan.data;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.receiver.NotificationReceiver;
import com.belreria.programms.myplan.util.TaskKeys;

/**
 * Provides methods for scheduling reminders. Handles both old and new api versions.
 */
public class ReminderScheduler {

    public static void showNotification(Context context, Task task) {
        // From API 26 a notification needs an existing channel before notify; createChannel does
        // nothing when that channel is already there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel(context, task.getTheme());
        Notification notification = NotificationFactory.buildTaskNotification(context, task);
        final NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // Tasks that share a date key share this notification id, so a later one replaces the
        // earlier one.
        nm.notify(task.getDateKey(), notification);
    }

    public static void createChannel(Context context, String taskTheme) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            final String channelId = TaskKeys.keyFor(taskTheme);
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            // Only a missing channel is created, with the theme itself as its display name and
            // high importance.
            if (channel == null) {
                channel = new NotificationChannel(channelId, taskTheme, NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }
        }
    }

    public static void deleteChannel(Context context, String taskTheme) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            final String channelId = TaskKeys.keyFor(taskTheme);
            if (nm.getNotificationChannel(channelId) != null)
                nm.deleteNotificationChannel(channelId);
        }
    }

    public static void scheduleAlarm(Context context, Task task) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Picks the strongest exact alarm each API level offers. setExactAndAllowWhileIdle
            // (from M) also fires in Doze, setExact is used from KitKat, and plain set is used
            // before that, where it was still exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, task.getDeadlineDate().getTime(),
                        createAlarmIntent(context, task));
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.RTC_WAKEUP, task.getDeadlineDate().getTime(),
                        createAlarmIntent(context, task));
            else am.set(AlarmManager.RTC_WAKEUP, task.getDeadlineDate().getTime(),
                    createAlarmIntent(context, task));
        }
    }

    public static void cancelAlarm(Context context, Task task) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
            am.cancel(createAlarmIntent(context, task));
    }

    public static void cancelNotification(Context context, Task task) {
        NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
        nmc.cancel(task.getDateKey());
    }

    /**
     * The date key is the request code, so tasks that share a date key share one PendingIntent.
     * FLAG_UPDATE_CURRENT gives an existing match the extras of the task scheduled last.
     */
    private static PendingIntent createAlarmIntent(Context context, Task task) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("task_uuid_extra", task.getUuid());
        intent.putExtra("task_type_extra", task.getTaskType());
        return PendingIntent.getBroadcast(context, task.getDateKey(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
