/*
 * Robolectric tests of the topics grid on the main screen's third tab, and of renaming and
 * deleting topics both through the UI and directly through storage. Helpers open the tab,
 * long-press a card and find the popup menu it adds as a new window, pick a menu item by its text,
 * and search a view tree depth-first for a view type. Reminders are posted with ReminderScheduler
 * so the tests can check that a topic's notification channel and its shown notifications follow
 * the topic. The channel ids checked here are the package name, a dot and the topic name.
 */
package com.belreria.programms.myplan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.activity.TaskActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicsTest extends AppTestBase {

    /**
     * Tab index 2 holds the topics grid, and idle() lets the tab switch finish before the list is
     * fetched.
     */
    private static RecyclerView openTopicsTab(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        idle();
        return currentList(activity);
    }

    /** Long-presses a topic card and returns the items of the menu it pops up, or null for none. */
    private static ListView longPress(RecyclerView grid, int position) {
        // A popup menu appears as a new root view, so the number of roots before the press is the
        // baseline; if the count is unchanged, there is no menu.
        int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
        grid.getChildAt(position).performLongClick();
        idle();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // The menu's root is taken from the last name in the array, and the first ListView under
        // it holds the items.
        return names.length == windows ? null : find(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]), ListView.class);
    }

    private static void choose(ListView menu, String item) {
        // Only the ListView's current children are scanned, so the item has to be laid out; if no
        // item matches, the test fails.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) find(menu.getChildAt(i), TextView.class)).getText().toString().equals(item)) {
                // The child index is passed as both the position and the id.
                menu.performItemClick(menu.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Depth-first and pre-order: a view is checked before its children, so the first match in that
     * order is returned, and null if there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The loop condition also guards the cast, so for a view that is not a ViewGroup the loop
        // ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A task with its reminder shown; created apart, so that their notification ids differ. */
    private static <T extends Task> T notified(T task, long created) {
        task.setCreateDate(new Date(created));
        // The deadline is the current time; the task is stored and its notification is then posted
        // directly.
        task.setDeadlineDate(new Date());
        storage().insertTask(task);
        ReminderScheduler.showNotification(app(), task);
        return task;
    }

    @Test
    public void topicsGridCountsCreatesOpensAndAddsTasksToTopics() {
        storage().insertTask(new Task("General"));
        MainActivity activity = startMain().get();
        RecyclerView grid = openTopicsTab(activity);
        // A card reads as the topic, its task count and its Add button label, so General counts
        // the one stored task.
        assertEquals(Collections.singletonList("General 1 Add"), rows(grid));
        Menu filters = ((NavigationView) activity.findViewById(R.id.main_navigaionview)).getMenu();
        // Under the completed filter a card's Add button is disabled, and choosing no sorting
        // turns it back on.
        filters.performIdentifierAction(R.id.completed_tasks_menu_item, 0);
        idle();
        assertFalse(grid.getChildAt(0).findViewById(R.id.add_topic_task_item_button).isEnabled());
        filters.performIdentifierAction(R.id.no_sorting_menu_item, 0);
        idle();
        assertTrue(grid.getChildAt(0).findViewById(R.id.add_topic_task_item_button).isEnabled());

        // On the topics tab the main button opens a dialog that creates a topic.
        activity.findViewById(R.id.main_fab).performClick();
        idle();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.create_topic_dialog_edittext)).setText("Work");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("General 1 Add", "Work 0 Add"), rows(grid));
        // Creating a topic also creates a notification channel named after it.
        assertEquals("Work", notificationManager().getNotificationChannel(activity.getPackageName() + ".Work").getName().toString());

        grid.getChildAt(1).findViewById(R.id.add_topic_task_item_button).performClick();
        idle();
        // The card's Add button opens a list dialog, and position 0 creates a task stored under
        // that card's topic, Work.
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        types.performItemClick(null, 0, 0);
        idle();
        UUID created = (UUID) shadowOf(activity).getNextStartedActivity().getSerializableExtra("task_id_arg");
        assertEquals("Work", storage().getTask(created, 1).getTheme());

        // Clicking the card itself switches to tab 1, filtered to that topic, where the new task
        // is the only row.
        grid.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_viewpager_fragment_container)).getCurrentItem());
        assertEquals("Work", ((TabLayout) activity.findViewById(R.id.main_tablayout)).getTabAt(1).getText().toString());
        assertEquals(1, currentList(activity).getAdapter().getItemCount());
    }

    @Test
    public void renameMovesTasksAndShownRemindersToTheNewName() {
        storage().insertTopic("Work");
        // Creation times of 0 and 60000 ms keep the two notification ids apart.
        Task task = notified(new Task("Work"), 0);
        notified(new ContactTask("Work"), 60_000);
        MainActivity activity = startMain().get();
        RecyclerView grid = openTopicsTab(activity);
        // Long-pressing General, the first card, opens no menu.
        assertEquals(null, longPress(grid, 0));

        choose(longPress(grid, 1), "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) find(rename.getWindow().getDecorView(), EditText.class)).setText("Office");
        ((AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Office takes the place of Work in the topic list, after General.
        assertEquals(Arrays.asList("General", "Office"), storage().listTopics());
        assertEquals("Office", storage().getTask(task.getUuid(), 1).getTheme());
        // Every shown notification has moved to the new channel, both of them are still shown, and
        // the old channel no longer exists.
        for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
            assertEquals(activity.getPackageName() + ".Office", shown.getNotification().getChannelId());
        }
        assertEquals(2, notificationManager().getActiveNotifications().length);
        assertEquals(null, notificationManager().getNotificationChannel(activity.getPackageName() + ".Work"));
    }

    @Test
    public void deleteTakesTopicTasksChannelAndNotifications() {
        storage().insertTopic("Work");
        // Creation times of 0, 120000 and 60000 ms give three separate notification ids, and the
        // General task's reminder has to survive the delete.
        notified(new Task("Work"), 0);
        notified(new ContactTask("Work"), 120_000);
        Task kept = notified(new Task("General"), 60_000);
        MainActivity activity = startMain().get();
        RecyclerView grid = openTopicsTab(activity);

        choose(longPress(grid, 1), "Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(Collections.singletonList("General"), storage().listTopics());
        // Only the General task is left, and a single notification remains.
        assertEquals(Collections.singletonList(kept), storage().getTasks());
        assertEquals(null, notificationManager().getNotificationChannel(activity.getPackageName() + ".Work"));
        assertEquals(1, notificationManager().getActiveNotifications().length);
    }

    @Test
    public void renameAndDeleteReachEveryTaskTable() {
        storage().insertTopic("Work");
        // Work holds an active plain task and a completed call task, so renaming and deleting must
        // reach both the active and the completed records.
        Task plain = new Task("Work");
        ContactTask call = new ContactTask("Work");
        storage().insertTask(plain);
        storage().insertTask(call);
        storage().completeOrUpdateTask(call);
        storage().insertTask(new Task("General"));

        storage().renameTopic("Work", "Office");
        assertEquals("Office", storage().getTask(plain.getUuid(), 1).getTheme());
        // The completed call task is found with the arguments 2 and true.
        assertEquals("Office", storage().findTask(call.getUuid(), 2, true).getTheme());

        storage().deleteTopic("Office");
        assertEquals(Collections.singletonList("General"), storage().listTopics());
        // After the delete only the General task is still active, and nothing is left in the
        // completed list.
        assertEquals(1, storage().getAllActive().size());
        assertTrue(storage().getAllCompleted().isEmpty());
    }
}
