/*
 * Builds the deadline reminder for a task and, on API 26 and later, rebinds a built notification
 * to a theme channel. buildTaskNotification wires a tap intent that opens TaskActivity with its
 * back stack, plus one action button that broadcasts to Receiver. It also attaches a redacted
 * public version from buildPublicNotification for secure lock screens. Both builders use
 * TaskKeys.keyFor(task) as the channel id, and every pending intent here uses the task's date key
 * as its request code.
 */
package com.belreria.programms.myplan.data;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.receiver.Receiver;
import com.belreria.programms.myplan.ui.activity.TaskActivity;
import com.belreria.programms.myplan.util.TaskKeys;

/**
 * Provides methods for creating notification.
 */
public class NotificationFactory {
    /**
     * Vibration timings in milliseconds, alternating wait and vibrate: no delay, then three 150 ms
     * pulses separated by 50 ms pauses.
     */
    private static final long[] vibrationPattern = {0, 150, 50, 150, 50, 150};

    public static Notification buildTaskNotification(Context context, Task task) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TaskKeys.keyFor(task));
        final Intent resultIntent = TaskActivity.newIntent(context, task.getUuid(), task.getTaskType());
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addNextIntentWithParentStack places TaskActivity's declared parent activities beneath
        // it, so pressing Back from the opened task leads into the app rather than out of it.
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // With the date key as request code and FLAG_UPDATE_CURRENT, a matching PendingIntent
        // takes on the uuid and type of the task built last.
        final PendingIntent pendingIntent = stackBuilder.getPendingIntent(task.getDateKey(), PendingIntent.FLAG_UPDATE_CURRENT);

        // This text fills the collapsed content line and also starts the expanded big text.
        final String channelDescription = context.getString(R.string.deadline_notif_desc, task.getTheme());

        // create action
        int actionIcon;
        String actionTitle;
        PendingIntent actionIntent;
        // Contact tasks get a call action and all other tasks a complete action; both use the same
        // broadcast below, which carries the task type and uuid either way.
        if (task instanceof ContactTask) {
            actionIcon = R.drawable.ic_call;
            actionTitle = context.getString(R.string.call);
        } else {
            actionIcon = R.drawable.ic_check;
            actionTitle = context.getString(R.string.complete);
        }
        Intent intent = new Intent(context, Receiver.class);
        // The task is passed under the task_type2_extra and task_uuid2_extra keys, which differ
        // from the keys the alarm intent in ReminderScheduler uses.
        intent.setAction("com.belreria.programms.myplan.ns");
        intent.putExtra("task_type2_extra", task.getTaskType());
        intent.putExtra("task_uuid2_extra", task.getUuid());
        // FLAG_ONE_SHOT lets the action fire only once, and FLAG_UPDATE_CURRENT gives it this
        // task's extras when another task with the same date key posted the notification before.
        // It shares the date key request code with the alarm intent but targets a different
        // component, so the two do not collide.
        actionIntent = PendingIntent.getBroadcast(context, task.getDateKey(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The accent colour tints the notification and drives the LED, which is on for 2000 ms and
        // off for 500 ms.
        final int color = ContextCompat.getColor(context, R.color.colorAccent);

        // setAutoCancel removes the notification when it is tapped. setOnlyAlertOnce keeps sound
        // and vibration from repeating when the same id is posted again. The sound is the app's
        // raw alarm resource, addressed through an android.resource URI built from the package
        // name.
        builder.setContentTitle(context.getString(R.string.deadline_notif_title, task.getTitle()))
                .setContentText(channelDescription)
                .setTicker(context.getString(R.string.deadline_notif_ticker, task.getTitle()))
                .setSmallIcon(R.drawable.ic_deadline_notif)
                .setWhen(task.getDeadlineDate().getTime())
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .addAction(actionIcon, actionTitle, actionIntent)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm))
                .setLights(color, 2000, 500)
                .setVibrate(vibrationPattern)
                .setColor(color)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(buildPublicNotification(context, task))
                .setOnlyAlertOnce(true);
        // The expanded view is added only when a description exists; it shows the short text, a
        // blank line, then the description.
        if (!TextUtils.isEmpty(task.getDescription()))
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(channelDescription + "\n\n" + task.getDescription()));
        return builder.build();
    }

    /**
     * Builds the version shown in place of the full one on a secure lock screen. It has a generic
     * title and ticker, no task title, no tap intent or action, and the system default
     * notification sound instead of the app's alarm.
     */
    private static Notification buildPublicNotification(Context context, Task task) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TaskKeys.keyFor(task));
        final int color = ContextCompat.getColor(context, R.color.colorAccent);
        builder.setContentTitle(context.getString(R.string.deadline_notif_public_title))
                .setTicker(context.getString(R.string.deadline_notif_public_ticker))
                .setSmallIcon(R.drawable.ic_deadline_notif)
                .setWhen(task.getDeadlineDate().getTime())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(color, 2000, 500)
                .setVibrate(vibrationPattern)
                .setColor(color)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true);
        return builder.build();
    }

    /**
     * Copies the given notification into a new one bound to the channel of the given task theme.
     */
    @TargetApi(26)
    public static Notification copyWithChannel(Context context, Notification notification, String taskTheme) {
        // The builder sets the channel id, and the public fields copied below do not include it,
        // so the copy keeps the new channel. Extras, actions and views are shared object
        // references with the original, not duplicates.
        Notification copy = new Notification.Builder(context, TaskKeys.keyFor(taskTheme)).build();
        copy.actions = notification.actions;
        copy.color = notification.color;
        copy.contentIntent = notification.contentIntent;
        copy.deleteIntent = notification.deleteIntent;
        copy.category = notification.category;
        copy.extras = notification.extras;
        copy.flags = notification.flags;
        copy.fullScreenIntent = notification.fullScreenIntent;
        copy.iconLevel = notification.iconLevel;
        copy.icon = notification.icon;
        copy.number = notification.number;
        copy.publicVersion = notification.publicVersion;
        copy.tickerText = notification.tickerText;
        copy.visibility = notification.visibility;
        copy.when = notification.when;
        copy.audioAttributes = notification.audioAttributes;
        copy.audioStreamType = notification.audioStreamType;
        copy.bigContentView = notification.bigContentView;
        copy.contentView = notification.contentView;
        copy.defaults = notification.defaults;
        copy.headsUpContentView = notification.headsUpContentView;
        copy.largeIcon = notification.largeIcon;
        copy.ledARGB = notification.ledARGB;
        copy.ledOffMS = notification.ledOffMS;
        copy.ledOnMS = notification.ledOnMS;
        copy.priority = notification.priority;
        copy.sound = notification.sound;
        copy.tickerView = notification.tickerView;
        copy.vibrate = notification.vibrate;
        return copy;
    }
}
