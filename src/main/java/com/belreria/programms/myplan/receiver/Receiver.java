/*
 * Reacts to two broadcast actions. After device boot it reloads every task flagged for deadline
 * notification, then re-arms the alarm of each one or, if the deadline has passed, shows its
 * notification at once. For the app's task-action broadcast it loads the task named in the extras,
 * dials it if it is a contact task, and completes or updates it. It then cancels the task's
 * notification and rebroadcasts the same extras under a child action. Shared storage is closed
 * after every broadcast that carries an action.
 */
package com.belreria.programms.myplan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.data.base.Selection;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.util.CallUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Receiver extends BroadcastReceiver {
    private static final String TAG = Receiver.class.getSimpleName();

    private void rescheduleDeadlines(Context context) {
        TaskRepository storage = AppServices.getInstance().getStorage();

        // Matches rows whose notify_deadline column equals "1".
        Selection selection = new Selection() {
            @Override
            public String getWhereClause() {
                return "notify_deadline = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[]{String.valueOf(1)};
            }
        };

        List<Task> tasks = storage.queryTasks(selection);
        // Call tasks are appended to the list returned by queryTasks, so that list has to be
        // modifiable.
        tasks.addAll(storage.queryCallTasks(selection));

        Date now = new Date();

        for (Task task : tasks) {
            Date deadline = task.getDeadlineDate();

            // A deadline still in the future gets its alarm re-armed. One at or before now is
            // already due, so its notification is shown right away.
            if (deadline.after(now)) {
                ReminderScheduler.scheduleAlarm(context, task);
            } else {
                ReminderScheduler.showNotification(context, task);
            }
        }
    }

    private void handleTaskAction(Context context, Intent i) {
        // находим параметры задания
        int type = i.getIntExtra("task_type2_extra", -1);

        UUID id = (UUID) i.getSerializableExtra("task_uuid2_extra");
        Log.d(TAG, "task id: " + id + "\ntaskType: " + type);

        TaskRepository repository = AppServices.getInstance().getStorage();
        Task task = repository.getTask(id, type);


        // Type 2 is handled as a ContactTask, and the call is placed before the task is completed.
        if (type == 2) {
            CallUtils.callContact(context, (ContactTask) task);
        }


        repository.completeOrUpdateTask(task);

        ReminderScheduler.cancelNotification(context, task);

        // All extras of the incoming intent, including the task id and type, are copied onto the
        // new ns_child broadcast.
        Intent data = new Intent("com.belreria.programms.myplan.ns_child");
        data.putExtras(i);
        Log.d(TAG, "id: " + data.getSerializableExtra("task_uuid2_extra"));
        Log.d(TAG, "type: " + data.getSerializableExtra("task_type2_extra"));

        context.sendBroadcast(data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored, and storage is not closed for them.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        Log.d(TAG, "onReceive, action: " + intent.getAction());

        switch (intent.getAction()) {
            case "android.intent.action.BOOT_COMPLETED":
                rescheduleDeadlines(context);
                break;
            case "com.belreria.programms.myplan.ns":
                handleTaskAction(context, intent);
                break;
        }

        // Runs for any non-null action, including one that matches neither case.
        AppServices.getInstance().closeStorage();
    }
}
