/*
 * Robolectric tests that drive the task screens through their views and check the results in
 * storage and in the shown lists. Each test stores tasks through storage() or taps the UI, starts
 * the main screen, and acts by clicks, menu items or dialogs. It calls idle() before asserting, so
 * that posted work has run. Tests that cross screens pause and stop the main controller before
 * building the detail screen from an intent, then restart it, so the main screen's resume path is
 * what refreshes its lists and counts. Tasks are read back by UUID, and every getTask call in this
 * class passes 1 as the second argument.
 */
package com.belreria.programms.myplan;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.activity.TaskActivity;
import com.belreria.programms.myplan.ui.dialog.TaskDetailFragment;
import com.belreria.programms.myplan.util.TaskQueries;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TasksTest extends AppTestBase {

    /** Add button, then add task: returns the started detail screen's intent. */
    private static Intent addTask(MainActivity activity) {
        // The main button opens the add options, and the second click picks the task entry; idle()
        // lets the start request be recorded before it is read.
        activity.findViewById(R.id.main_fab).performClick();
        activity.findViewById(R.id.add_task_fab).performClick();
        idle();
        // Returns the next intent the shadow recorded, or null if the clicks opened no new screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void addButtonCreatesTaskOfCurrentTopicAndOpensItsDetail() {
        MainActivity activity = startMain().get();
        Intent detail = addTask(activity);

        assertEquals(TaskActivity.class.getName(), detail.getComponent().getClassName());
        // The task is already in storage when the detail screen's intent is read, since only the
        // id from the intent is used to fetch it; on a fresh start the current topic is General.
        Task task = storage().getTask((UUID) detail.getSerializableExtra("task_id_arg"), 1);
        assertEquals("General", task.getTheme());
        // setup() runs create, start and resume, so the detail fragment is attached by the time it
        // is looked up.
        TaskActivity taskActivity = Robolectric.buildActivity(TaskActivity.class, detail).setup().get();
        assertTrue(taskActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof TaskDetailFragment);
    }

    @Test
    public void typedTitleAndDescriptionAreStoredAndListed() {
        ActivityController<MainActivity> main = startMain();
        Intent detail = addTask(main.get());
        // Stopping the main screen mirrors leaving it, so the later restart goes through the
        // resume path that reloads the list.
        main.pause().stop();
        ActivityController<TaskActivity> taskScreen = Robolectric.buildActivity(TaskActivity.class, detail).setup();
        ((EditText) taskScreen.get().findViewById(R.id.task_title_edittext)).setText("Buy milk");
        ((EditText) taskScreen.get().findViewById(R.id.task_description_edittext)).setText("Two litres");
        // Taking the detail screen through pause, stop and destroy gives it the chance to save the
        // typed texts before the main screen comes back.
        taskScreen.pause().stop().destroy();
        main.restart().start().resume();
        idle();

        Task task = storage().getTask((UUID) detail.getSerializableExtra("task_id_arg"), 1);
        assertEquals("Buy milk", task.getTitle());
        assertEquals("Two litres", task.getDescription());
        // A row's text is the title, description and topic joined by spaces, here "Buy milk Two
        // litres General".
        assertEquals(Collections.singletonList("Buy milk Two litres General"), rows(currentList(main.get())));
    }

    /**
     * Stores a General task straight through storage, without the UI, and returns the same object
     * so tests can compare it or look it up by UUID; a null deadline leaves the task undated.
     */
    private static Task storedTask(String title, Date deadline) {
        Task task = new Task("General");
        task.setTitle(title);
        task.setDeadlineDate(deadline);
        storage().insertTask(task);
        return task;
    }

    @Test
    public void listButtonCompletesTaskAndRaisesCompletedTodayCount() {
        Task task = storedTask("Pay rent", null);
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        RecyclerView list = currentList(activity);
        // The stored task is the only row, so child 0 is "Pay rent", and its action button
        // completes it.
        list.getChildAt(0).findViewById(R.id.task_item_action_button).performClick();
        idle();

        // Completing the task removes its row from the active list at once, and the task becomes
        // the first entry in the completed list.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(task, storage().getCompletedTasks().get(0));
        DrawerLayout drawer = activity.findViewById(R.id.main_drawerlayout);
        // The header count is read only after the drawer is opened and idle() has run.
        drawer.openDrawer(Gravity.START);
        idle();
        NavigationView navigation = activity.findViewById(R.id.main_navigaionview);
        TextView count = navigation.getHeaderView(0).findViewById(R.id.nav_header_completed_tasks_tv);
        assertEquals("1", count.getText().toString());

        // completed from its detail screen, the count rises once the main screen is back
        drawer.closeDrawer(Gravity.START);
        idle();
        // The main screen is stopped before the second completion, so the new count can only come
        // from its refresh when it resumes.
        main.pause().stop();
        Task other = storedTask("Water plants", null);
        // The detail screen is built from its own factory intent, with the same lookup argument 1
        // that storage reads use.
        ActivityController<TaskActivity> detail = Robolectric.buildActivity(TaskActivity.class,
                TaskActivity.newIntent(app(), other.getUuid(), 1)).setup();
        // The toolbar action item completes the task from the detail screen.
        shadowOf(detail.get()).clickMenuItem(R.id.action_task_menu_item);
        detail.pause().stop().destroy();
        main.restart().start().resume();
        drawer.openDrawer(Gravity.START);
        idle();
        // The count goes from 1 after the row click to 2 after the detail completion; the same
        // TextView reference is checked, so the header view has to survive the restart.
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void detailDeleteItemRemovesTaskAfterYes() {
        Task task = storedTask("Old plan", null);
        TaskActivity screen = Robolectric.buildActivity(TaskActivity.class,
                TaskActivity.newIntent(app(), task.getUuid(), 1)).setup().get();
        // Delete asks for confirmation first, and the positive button of the latest MaterialDialog
        // confirms it.
        shadowOf(screen).clickMenuItem(R.id.delete_task_menu_item);
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // Once confirmed, the lookup returns null and the screen finishes itself.
        assertNull(storage().getTask(task.getUuid(), 1));
        assertTrue(screen.isFinishing());
    }

    /**
     * The tall screen qualifier gives room to lay out all eight rows of the grouped list at once.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp-xhdpi")
    public void allTasksAreGroupedByDeadlineWithHeadersOnlyForSeveralGroups() {
        // Deadlines are offsets from the start of today: +12 h is noon today, +36 h is noon
        // tomorrow, and +84 h is noon three days on.
        long today = TaskQueries.getStartOfToday().getTime();
        long hour = 3600 * 1000L;
        storedTask("Today's", new Date(today + 12 * hour));
        ActivityController<MainActivity> main = startMain();
        // With a single group no header row is added, and a dated row ends with its time, here
        // 12:00.
        assertEquals(Collections.singletonList("Today's General 12:00"), rows(currentList(main.get())));

        storedTask("Tomorrow's", new Date(today + 36 * hour));
        storedTask("Soon", new Date(today + 84 * hour));
        storedTask("Someday", null);
        // Pausing and resuming reloads the list, so the three new tasks appear.
        main.pause().resume();
        idle();
        List<String> rows = rows(currentList(main.get()));
        // With four groups, each header comes before its one task, so the headers sit at positions
        // 0, 2, 4 and 6: noon today, noon tomorrow, the +84 h task under Coming, and the undated
        // task under Other.
        assertEquals(Arrays.asList("Today", "Tomorrow", "Coming", "Other"),
                Arrays.asList(rows.get(0), rows.get(2), rows.get(4), rows.get(6)));
        // An undated row has no time at the end, only its title and topic.
        assertEquals("Someday General", rows.get(7));
    }

    @Test
    public void drawerFiltersChangeListsTitlesAndCompletedIsReadOnly() {
        storedTask("Active", null);
        // "Done" is stored and then completed, which leaves one active task and one completed
        // task.
        storage().completeOrUpdateTask(storedTask("Done", null));
        MainActivity activity = startMain().get();
        Menu filters = ((NavigationView) activity.findViewById(R.id.main_navigaionview)).getMenu();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // Filters are triggered through the drawer menu without opening the drawer; Calls shows no
        // rows because both stored tasks are plain tasks.
        filters.performIdentifierAction(R.id.call_tasks_menu_item, 0);
        idle();
        assertEquals("Calls", toolbar.getTitle().toString());
        assertEquals(0, currentList(activity).getAdapter().getItemCount());

        // The two filters act on separate parts: All tasks sets the title, Completed sets the
        // subtitle, and both stay in effect together.
        filters.performIdentifierAction(R.id.all_tasks_menu_item, 0);
        filters.performIdentifierAction(R.id.completed_tasks_menu_item, 0);
        idle();
        assertEquals("All tasks", toolbar.getTitle().toString());
        assertEquals("Completed", toolbar.getSubtitle().toString());
        // In the completed view the add button is hidden and the row's action button is disabled,
        // so the list is read-only.
        assertFalse(activity.findViewById(R.id.main_fab).isShown());
        RecyclerView list = currentList(activity);
        assertEquals(Collections.singletonList("Done General"), rows(list));
        assertFalse(list.getChildAt(0).findViewById(R.id.task_item_action_button).isEnabled());

        // A row click records an intent for the detail screen, which shows the completed task with
        // its title field disabled.
        list.getChildAt(0).performClick();
        TaskActivity detail = Robolectric.buildActivity(TaskActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText title = detail.findViewById(R.id.task_title_edittext);
        assertEquals("Done", title.getText().toString());
        assertFalse(title.isEnabled());
    }

    @Test
    public void tabAndTopicAreRememberedAcrossRestarts() {
        storage().insertTopic("Work");
        ActivityController<MainActivity> main = startMain();
        ((TabLayout) main.get().findViewById(R.id.main_tablayout)).getTabAt(2).select();
        idle();
        currentList(main.get()).getChildAt(1).performClick();
        idle();
        // The first screen is fully destroyed, so the tab and topic that come back must come from
        // state kept across a destroy, not from the old instance.
        main.pause().stop().destroy();

        MainActivity restarted = startMain().get();
        ViewPager pager = restarted.findViewById(R.id.main_viewpager_fragment_container);
        // The pager returns to tab 1, and that tab is titled with the chosen topic.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Work", ((TabLayout) restarted.findViewById(R.id.main_tablayout)).getTabAt(1).getText().toString());
    }
}
