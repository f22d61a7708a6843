/*
 * Handles a scheduled reminder broadcast. It reads the task's UUID and type from the intent extras
 * and loads the matching task from shared storage. It then closes that storage and hands the task
 * to ReminderScheduler to post its notification.
 */
package com.belreria.programms.myplan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.model.Task;

import java.util.UUID;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UUID taskId = (UUID) intent.getSerializableExtra("task_uuid_extra");
        // A missing type extra yields -1, which is passed to getTask unchanged.
        int taskType = intent.getIntExtra("task_type_extra", -1);

        Task task = AppServices.getInstance().getStorage().getTask(taskId, taskType);
        AppServices.getInstance().closeStorage();

        // Storage is closed before the notification is shown.
        ReminderScheduler.showNotification(context, task);
    }
}
