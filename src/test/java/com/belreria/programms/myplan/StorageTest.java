/*
 * Tests TaskRepository and TaskQueries against the database. It covers completing plain, repeating
 * and call tasks, and how ReadOnlyMode's static taskType and sorting change counts, lookups and
 * queries. It also upgrades a hand-built version 4 database. Most tests share fixture(), and
 * AppTestBase resets both statics before each test, so the values the loops set here do not leak.
 */
package com.belreria.programms.myplan;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belreria.programms.myplan.data.TaskDatabaseHelper;
import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;
import com.belreria.programms.myplan.util.TaskQueries;

import org.junit.Test;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTestBase {

    private static Task task(String topic, Date deadline) {
        Task task = new Task(topic);
        task.setDeadlineDate(deadline);
        storage().insertTask(task);
        return task;
    }

    /** General: a plain task, a missed plain one, a call with a future deadline, a completed plain one; Work: a plain one. */
    private static Task[] fixture() {
        Task plain = task("General", null);
        Task missed = task("General", new Date(System.currentTimeMillis() - HOUR));
        ContactTask call = new ContactTask("General");
        call.setDeadlineDate(new Date(System.currentTimeMillis() + HOUR));
        storage().insertTask(call);
        Task done = task("General", null);
        // Completing a non-repeating task moves it to the completed tasks. The fixture therefore
        // holds three open General tasks, one completed General task and one open Work task.
        storage().completeOrUpdateTask(done);
        task("Work", null);
        return new Task[]{plain, missed, call, done};
    }

    @Test
    public void completingMovesPlainTaskAndKeepsRepeatingTasksUntilTheirLastRepeat() {
        Task plain = task("General", null);
        // true means the task left the open tasks, and its completed row carries a completed date.
        assertTrue(storage().completeOrUpdateTask(plain));
        assertNull(storage().findTask(plain.getUuid(), 1, false));
        assertNotEquals(null, storage().findTask(plain.getUuid(), 1, true).getCompletedDate());

        Task repeating = new Task("General");
        repeating.setRepeating(true);
        repeating.setRepeatCount(2);
        storage().insertTask(repeating);
        // With repeatCount 2, the first completion returns false and keeps the task open with
        // repeatedCount 1. No completed row has its uuid, yet the completed count grows from 1 to
        // 2, so that repetition is recorded under another uuid.
        assertFalse(storage().completeOrUpdateTask(repeating));
        assertEquals(1, storage().findTask(repeating.getUuid(), 1, false).getRepeatedCount());
        assertNull(storage().findTask(repeating.getUuid(), 1, true));
        assertEquals(2, storage().getCompletedTasks().size());
        assertTrue(storage().completeOrUpdateTask(repeating));
        assertNull(storage().findTask(repeating.getUuid(), 1, false));

        ContactTask call = new ContactTask("General");
        call.setRepeating(true);
        call.setRepeatCount(2);
        storage().insertTask(call);
        // The call task is read back with type 2 before completing and behaves the same way.
        assertFalse(storage().completeOrUpdateTask(storage().findTask(call.getUuid(), 2, false)));
        assertEquals(1, storage().findTask(call.getUuid(), 2, false).getRepeatedCount());
    }

    @Test
    public void topicCountsFollowTaskTypeAndMode() {
        fixture();
        // Worked row: {20, 21, 3} counts the three open General tasks, which types 1 and 2 split
        // into 2 plain and 1 call. With sorting 23 the count is the one completed task.
        int[][] expected = {
                // taskType, sorting, count in General
                {20, 21, 3}, {1, 21, 2}, {2, 21, 1}, {20, 22, 1}, {20, 24, 2}, {2, 24, 1}, {20, 23, 1}, {2, 23, 0},
        };
        for (int[] row : expected) {
            ReadOnlyMode.taskType = row[0];
            ReadOnlyMode.sorting = row[1];
            // The message names the failing pair, such as "2/23".
            assertEquals(row[0] + "/" + row[1], row[2], storage().countTasksByTheme("General"));
        }
    }

    @Test
    public void readOnlyModeReadsAndRemovesCompletedTasks() {
        Task[] tasks = fixture();
        Task done = tasks[3];
        // Under the default sorting 21 the completed task is not found. With 23 it is, and
        // removeTask deletes it from the completed tasks, leaving the three open plain tasks.
        assertNull(storage().getTask(done.getUuid(), 1));
        ReadOnlyMode.sorting = 23;
        assertEquals(done, storage().getTask(done.getUuid(), 1));
        storage().removeTask(done);
        assertTrue(storage().getCompletedTasks().isEmpty());
        assertEquals(3, storage().getTasks().size());
    }

    @Test
    public void queriesSelectByTypeModeAndTopic() {
        fixture();
        Context context = app();
        // Worked row: {20, 21, 4, 3} covers the three open General tasks, plus the Work task when
        // all topics count.
        int[][] expected = {
                // taskType, mode, all topics, General only
                {1, 21, 3, 2}, {2, 21, 1, 1}, {20, 21, 4, 3},
                {1, 22, 1, 1}, {2, 22, 0, 0}, {20, 22, 1, 1},
                {1, 23, 1, 1}, {2, 23, 0, 0}, {20, 23, 1, 1},
                {1, 24, 1, 1}, {2, 24, 1, 1}, {20, 24, 2, 2},
        };
        for (int[] row : expected) {
            String name = row[0] + "/" + row[1];
            assertEquals(name, row[2], TaskQueries.getTasks(context, row[0], row[1]).size());
            assertEquals(name, row[3], TaskQueries.getThemedTasks(context, "General", row[0], row[1]).size());
        }
    }

    @Test
    public void versionFourDatabaseIsUpgradedWithItsRowsKept() {
        Context context = app();
        // The name must be the one TaskDatabaseHelper opens, so the helper finds this version 4
        // file. The folder is made first for openOrCreateDatabase.
        File file = context.getDatabasePath("tasks_storage.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, theme TEXT, title TEXT, description TEXT, "
                + "create_date INTEGER, deadline_date INTEGER, notify_deadline INTEGER, importance INTEGER, color INTEGER";
        for (String table : new String[]{"tasks", "completed_tasks"}) old.execSQL("CREATE TABLE " + table + "(" + columns + ")");
        for (String table : new String[]{"call_tasks", "completed_calltasks"}) old.execSQL("CREATE TABLE " + table + "(" + columns + ", telephone TEXT)");
        old.execSQL("CREATE TABLE topics(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        UUID id = UUID.randomUUID();
        ContentValues row = new ContentValues();
        row.put("uuid", id.toString());
        row.put("theme", "Home");
        row.put("title", "Fix the tap");
        row.put("create_date", 1000L);
        row.put("deadline_date", 0);
        // The same row goes into tasks and, with a telephone added, into call_tasks, so one uuid
        // is found as type 1 and as type 2 after the upgrade.
        old.insert("tasks", null, row);
        row.put("telephone", "+100");
        old.insert("call_tasks", null, row);
        row.clear();
        row.put("name", "Home");
        old.insert("topics", null, row);
        // Setting version 4 and closing the connection makes the helper see an older version and
        // run its upgrade.
        old.setVersion(4);
        old.close();

        SQLiteDatabase upgraded = new TaskDatabaseHelper(context).getWritableDatabase();
        assertEquals(5, upgraded.getVersion());
        // The helper's connection is closed before storage() reads the same file.
        upgraded.close();
        TaskRepository repository = storage();
        assertEquals("Fix the tap", repository.getTask(id, 1).getTitle());
        assertEquals("+100", ((ContactTask) repository.getTask(id, 2)).getTelephone());
        assertEquals("Home", repository.listTopics().get(0));
    }
}
