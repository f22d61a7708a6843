/*
 * Covers deadlines and reminders. It tests picking a deadline through the date and time picker
 * screens and the alarm set when the notify switch is turned on. It follows the notification the
 * alarm leads to and that notification's action, and checks reposting after boot. It also checks
 * notification content, channels, and how the receiver handles foreign intents. Tasks are inserted
 * through storage(), and each picker's result is fed back to the detail screen by hand with
 * receiveResult.
 */
package com.belreria.programms.myplan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belreria.programms.myplan.data.NotificationFactory;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.activity.DatePickerActivity;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.activity.TaskActivity;
import com.belreria.programms.myplan.ui.activity.TimePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends AppTestBase {

    /** A stored task; createdAgo keeps the date keys of tasks made in one test apart. */
    private static Task task(String title, Date deadline, boolean notify, long createdAgo) {
        Task task = new Task("General");
        task.setTitle(title);
        // createdAgo, in ms, is subtracted from now, so tasks made in one test get distinct create
        // dates.
        task.setCreateDate(new Date(System.currentTimeMillis() - createdAgo));
        task.setDeadlineDate(deadline);
        task.setNotifyDeadline(notify);
        storage().insertTask(task);
        return task;
    }

    private static ActivityController<TaskActivity> detail(Task task) {
        return Robolectric.buildActivity(TaskActivity.class,
                TaskActivity.newIntent(app(), task.getUuid(), task.getTaskType())).setup();
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pickedDateAndTimeBecomeTheDeadlineAndClearRemovesIt() {
        Task task = task("Report", null, false, 0);
        ActivityController<TaskActivity> screen = detail(task);
        screen.get().findViewById(R.id.task_deadline_date_button).performClick();
        // The date button starts DatePickerActivity for a result. That same intent builds a real
        // picker, whose result intent is passed back.
        Intent dateRequest = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(DatePickerActivity.class.getName(), dateRequest.getComponent().getClassName());
        DatePickerActivity datePicker = Robolectric.buildActivity(DatePickerActivity.class, dateRequest).setup().get();
        ((DatePicker) datePicker.findViewById(R.id.date_picker_fragment)).updateDate(2020, Calendar.JANUARY, 15);
        // The yes menu item sets the picker's result, which receiveResult then hands to the detail
        // screen.
        shadowOf(datePicker).clickMenuItem(R.id.action_menu_yes_item);
        shadowOf(screen.get()).receiveResult(dateRequest, Activity.RESULT_OK, shadowOf(datePicker).getResultIntent());

        // Once the date is accepted, the detail screen starts the time picker by itself.
        Intent timeRequest = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        TimePickerActivity timePicker = Robolectric.buildActivity(TimePickerActivity.class, timeRequest).setup().get();
        TimePicker time = timePicker.findViewById(R.id.time_picker);
        time.setHour(9);
        time.setMinute(30);
        shadowOf(timePicker).clickMenuItem(R.id.action_menu_yes_item);
        shadowOf(screen.get()).receiveResult(timeRequest, Activity.RESULT_OK, shadowOf(timePicker).getResultIntent());

        Button dateButton = screen.get().findViewById(R.id.task_deadline_date_button);
        Button timeButton = screen.get().findViewById(R.id.task_deadline_time_button);
        // The date reads day:month:year, here 15:01:2020 for 15 January, and the time shows two
        // digits each.
        assertEquals("15:01:2020", dateButton.getText().toString());
        assertEquals("09:30", timeButton.getText().toString());
        assertEquals(app().getResources().getColor(android.R.color.holo_red_light), dateButton.getCurrentTextColor());
        // The deadline is read from storage only after a pause; resuming keeps the screen usable
        // for the clear step.
        screen.pause().resume();
        Calendar deadline = Calendar.getInstance();
        deadline.setTime(storage().getTask(task.getUuid(), 1).getDeadlineDate());
        assertEquals(2020, deadline.get(Calendar.YEAR));
        assertEquals(9, deadline.get(Calendar.HOUR_OF_DAY));

        screen.get().findViewById(R.id.remove_deadline_button).performClick();
        // Pausing again stores the cleared deadline, and the button falls back to its "Date"
        // label.
        screen.pause();
        assertEquals("Date", dateButton.getText().toString());
        assertNull(storage().getTask(task.getUuid(), 1).getDeadlineDate());
    }

    @Test
    public void reminderFiresNotificationWhoseActionCompletesTheTask() throws Exception {
        Date deadline = new Date(System.currentTimeMillis() + HOUR);
        Task task = task("Pay rent", deadline, false, 0);
        // Main is started first, so its list is live when the task gets completed.
        MainActivity main = startMain().get();
        ActivityController<TaskActivity> screen = detail(task);
        // Turning on the notify switch schedules an alarm at the exact deadline time.
        screen.get().findViewById(R.id.task_notify_deadline_switch).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(deadline.getTime(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent is sent by hand instead of waiting for the trigger time.
        alarm.operation.send();
        idle();
        Notification notification = notifications().get(0);
        // The channel id is the package name, a dot, and the task's topic.
        assertEquals(app().getPackageName() + ".General", notification.getChannelId());
        assertEquals("Complete", notification.actions[0].title.toString());

        // "Complete" stores the task as completed and cancels the notification. It also finishes
        // the open detail screen and leaves the main list with no positions at all.
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals(task, storage().getCompletedTasks().get(0));
        assertTrue(notifications().isEmpty());
        assertTrue(screen.get().isFinishing());
        assertEquals(0, currentList(main).getAdapter().getItemCount());
    }

    @Test
    public void tasksMadeAnHourApartKeepTheirRemindersAndALaterOneWithTheSameKeyActsOnItself() throws Exception {
        Task[] tasks = new Task[3];
        // Tasks 0 and 2 share a create date; task 1 is made one hour later.
        long[] created = {0, HOUR, 0};
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new Task("General");
            tasks[i].setCreateDate(new Date(1_800_000_000_000L + created[i]));
            tasks[i].setDeadlineDate(new Date());
            storage().insertTask(tasks[i]);
            ReminderScheduler.showNotification(app(), tasks[i]);
        }
        // Three showNotification calls leave two notifications: task 2's date key equals task 0's,
        // so its notification takes that id.
        assertEquals(2, notifications().size());
        for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
            // Notification ids are date keys. The action on the shared id completes task 2, the
            // last one shown, while tasks 0 and 1 stay open.
            if (shown.getId() == tasks[2].getDateKey()) shown.getNotification().actions[0].actionIntent.send();
        }
        idle();
        assertEquals(tasks[2], storage().getCompletedTasks().get(0));
        assertEquals(2, storage().getTasks().size());
    }

    @Test
    public void bootReschedulesFutureRemindersAndNotifiesPassedOnes() {
        Date future = new Date(System.currentTimeMillis() + HOUR);
        task("Later", future, true, 0);
        Task passed = task("Missed", new Date(System.currentTimeMillis() - HOUR), true, 60_000);
        task("Quiet", new Date(System.currentTimeMillis() - HOUR), false, 120_000);
        // After boot, only the future task with notify on gets an alarm. The passed one with
        // notify on is shown at once under its date key, and the passed one with notify off gets
        // neither.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(future.getTime(), alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, notifications().size());
        assertEquals(passed.getDateKey(), notificationManager().getActiveNotifications()[0].getId());
    }

    @Test
    public void notificationShowsTaskAndHidesItOnTheLockScreen() {
        // The deadline is 1,000,000 ms after the epoch and becomes the notification's when.
        Task task = task("Pay rent", new Date(1_000_000L), false, 0);
        // The description is set after the insert, and the notification is built from this object.
        task.setDescription("Before noon");
        Notification notification = NotificationFactory.buildTaskNotification(app(), task);
        assertEquals("Deadline: Pay rent", notification.extras.getString(Notification.EXTRA_TITLE));
        // The big text is the topic sentence, a blank line, then the description.
        assertEquals("A task of General has reached its deadline\n\nBefore noon",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(1_000_000L, notification.when);
        assertEquals(Notification.VISIBILITY_PRIVATE, notification.visibility);
        // Private visibility puts the publicVersion on the lock screen; its title is generic and
        // its extras hold no task title.
        Notification lockScreen = notification.publicVersion;
        assertEquals("A task has reached its deadline", lockScreen.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(lockScreen.extras.toString().contains("Pay rent"));

        task.setDescription("");
        // With an empty description, no big text is set at all.
        assertNull(NotificationFactory.buildTaskNotification(app(), task).extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void channelsAreMadeOnceAndDeleted() {
        NotificationManager manager = notificationManager();
        ReminderScheduler.createChannel(app(), "Work");
        // A second create with the same name still leaves one channel, and deleting twice raises
        // nothing.
        ReminderScheduler.createChannel(app(), "Work");
        assertEquals(1, manager.getNotificationChannels().size());
        assertEquals("Work", manager.getNotificationChannel(app().getPackageName() + ".Work").getName().toString());
        ReminderScheduler.deleteChannel(app(), "Work");
        ReminderScheduler.deleteChannel(app(), "Work");
        assertTrue(manager.getNotificationChannels().isEmpty());
    }

    @Test
    public void receiverIgnoresIntentsWithoutItsActions() {
        Task task = task("Stay", null, true, 0);
        // An intent without an action, given straight to onReceive, and a broadcast with an
        // unhandled action both leave the task open.
        new com.belreria.programms.myplan.receiver.Receiver().onReceive(app(), new Intent());
        app().sendBroadcast(new Intent("com.belreria.programms.myplan.other"));
        idle();
        assertTrue(storage().getCompletedTasks().isEmpty());
        assertEquals(task, storage().getTasks().get(0));
    }
}
