/*
 * Shows one task in a TaskDetailFragment and closes once that task is completed, deleted or named
 * in a matching broadcast. newIntent packs the task id and type, and onCreate reads them back,
 * adds the fragment and registers a receiver that onDestroy removes. The fragment reports user
 * actions through the ParentCallback methods overridden here, which update storage, cancel
 * reminders and finish.
 */
package com.belreria.programms.myplan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.TaskDetailFragment;
import com.belreria.programms.myplan.util.CallUtils;

import java.util.UUID;

public class TaskActivity extends BaseActivity {
    private static final String TAG = TaskActivity.class.getSimpleName();

    private UUID taskId;

    private BroadcastReceiver taskReceiver;

    /**
     * The extra keys must match those read in onCreate. taskType is passed on to
     * TaskDetailFragment.newInstance.
     */
    public static Intent newIntent(Context packageContext, UUID taskId, int taskType) {
        Intent intent = new Intent(packageContext, TaskActivity.class);
        intent.putExtra("task_id_arg", taskId);
        intent.putExtra("task_type_arg", taskType);

        return intent;
    }

    // Closes this screen when a broadcast names the task it shows
    private void registerTaskReceiver() {
        taskReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UUID tId = (UUID) intent.getSerializableExtra("task_uuid2_extra");
                if (tId != null)
                    if (tId.equals(taskId))
                        finish();
            }
        };

        // The receiver is registered in onCreate and unregistered in onDestroy, so each instance
        // holds one receiver for its lifetime.
        registerReceiver(taskReceiver, new IntentFilter("com.belreria.programms.myplan.ns_child"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterTaskReceiver();
    }

    private void unregisterTaskReceiver() {
        unregisterReceiver(taskReceiver);
    }

    @Override
    public void onTaskEdited(Task task, boolean deadlineChanged) {
    }

    @Override
    public void completeTask(Task task) {
        // Type 1 tasks are just completed. Type 2 tasks are contact tasks: the call is placed first
        // and then the task is completed. Any other type stays in storage, but its notification is
        // still cancelled below.
        int taskType = task.getTaskType();
        if (taskType == 1) {
            AppServices.getInstance().getStorage().completeOrUpdateTask(task);
            finish();
        } else if (taskType == 2) {
            CallUtils.callContact(this, (ContactTask) task);
            AppServices.getInstance().getStorage().completeOrUpdateTask(task);
            finish();
        }

        ReminderScheduler.cancelNotification(this, task);
    }

    @Override
    public void deleteTask(Task task) {
        AppServices.getInstance().getStorage().removeTask(task);

        // Only tasks with deadline notification set have an alarm to cancel. The shown
        // notification is cancelled in every case.
        if (task.isNotifyDeadline())
            ReminderScheduler.cancelAlarm(this, task);

        finish();
        ReminderScheduler.cancelNotification(this, task);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        taskId = (UUID) intent.getSerializableExtra("task_id_arg");
        // A missing type falls back to 1, the type that completeTask stores and finishes without
        // placing a call.
        int taskType = intent.getIntExtra("task_type_arg", 1);

        FragmentManager manager = getSupportFragmentManager();

        // After recreation the manager already holds the restored fragment, so a new one is added
        // only on first creation and no duplicate appears.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            TaskDetailFragment taskDetailFragment = TaskDetailFragment.newInstance(taskType, taskId);

            manager.beginTransaction().replace(R.id.fragment_container, taskDetailFragment).commit();
        }

        // getToolbar finds the toolbar that BaseActivity.onCreate installed from this activity's
        // layout. Tapping its navigation icon closes the screen.
        getToolbar().setNavigationOnClickListener(view -> finish());

        registerTaskReceiver();
    }
}
