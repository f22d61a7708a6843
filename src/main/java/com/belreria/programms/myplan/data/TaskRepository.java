/*
 * Routes task reads and writes to one of four task tables, chosen by the task's kind (ContactTask
 * or plain Task) and by whether it is completed, and manages the topics table directly through the
 * same database. The constructor opens one writable database and hands it to all four table
 * objects, so every table and the raw topic queries share that handle until close() is called.
 * Several methods read the static ReadOnlyMode state to choose between the completed tables and
 * the active ones. Completing a task moves its row from an active table into the matching
 * completed table. Renaming or deleting a topic is carried over to the theme column of all four
 * task tables.
 */
package com.belreria.programms.myplan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.base.CallTaskTable;
import com.belreria.programms.myplan.data.base.Selection;
import com.belreria.programms.myplan.data.base.TaskTable;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Доступ к таблицам активных и завершенных задач, задач-звонков и тем.
 */

public class TaskRepository {

    private static final String TAG = TaskRepository.class.getSimpleName();

    /**
     * Static, and reset to the default topic string whenever a repository is constructed, so
     * creating a second repository overwrites any value set through the first.
     */
    public static String currentTopic;

    /**
     * Each table object knows only its table name. The literal names passed in the constructor
     * must match the ones that listTasksByTable, listTasksInTable, deleteTopic and
     * countTasksByTheme use to address tables by string.
     */
    private TaskTable tasksTable;
    private TaskTable completedTasksTable;

    private CallTaskTable callTasksTable;
    private CallTaskTable completedCallTasksTable;

    private Context context;
    /**
     * Opened once in the constructor and shared by all four table objects and the topic queries;
     * isClosed reports whether it is still usable.
     */
    private final SQLiteDatabase database;

    public TaskRepository(Context context) {
        currentTopic = context.getString(R.string.default_topic);

        TaskDatabaseHelper dbHelper = new TaskDatabaseHelper(context);
        // Writable because the same handle serves inserts, updates and deletes as well as queries.
        database = dbHelper.getWritableDatabase();

        this.context = context;

        tasksTable              = new TaskTable(database, "tasks");
        completedTasksTable     = new TaskTable(database, "completed_tasks");
        callTasksTable          = new CallTaskTable(database, "call_tasks");
        completedCallTasksTable = new CallTaskTable(database, "completed_calltasks");
    }

    /**
     * При сохранении в завершенные, делаем присвоение даты завершения
     */
    private void moveToCompleted(Task task){
        // The date is set before the branch, so it is already on the object when insertTask
        // converts it to content values.
        task.setCompletedDate(new Date());

        /** Удаляем и добавляем задачу в другую таблицу */
        if (task instanceof ContactTask) {
            callTasksTable.deleteTask(task);
            completedCallTasksTable.insertTask(task);
        } else {
            tasksTable.deleteTask(task);
            completedTasksTable.insertTask(task);
        }
    }

    /**
     * Sums matching rows from the two completed tables only; the active tables are not counted.
     * The same selection is applied to both tables, so its clause must name only columns that
     * exist in both.
     */
    public long countTasks(Selection selection) {
        long count = 0;
        count += completedTasksTable.count(selection);
        count += completedCallTasksTable.count(selection);
        return count;
    }

    /**
     * Whether the completed or the active table is searched depends on ReadOnlyMode.isReadOnly(),
     * not on anything the caller passes.
     */
    public Task getTask(UUID taskId, int taskType) {
        return findTask(taskId, taskType, ReadOnlyMode.isReadOnly());
    }

    /**
     * taskType 1 selects the plain tables and 2 the call tables, and completed picks the completed
     * one of the pair. Any other taskType, or a uuid with no matching row, returns null.
     */
    public Task findTask(final UUID uuid, int taskType, boolean completed){
        Task task = null;

        // The uuid is bound as a query argument rather than written into the SQL text.
        Selection selection =
                new Selection() {
                    @Override
                    public String getWhereClause() {
                        return "uuid = ?";
                    }

                    @Override
                    public String[] getWhereArgs() {
                        return new String[]{uuid.toString()};
                    }
                };

        switch (taskType) {
            case 1: // простые задачи
                task =
                        (completed) ?
                                (Task) completedTasksTable.querySingle(selection) :
                                (Task) tasksTable.querySingle(selection);
                break;
            case 2: // задачи-звонки
                task =
                        (completed) ?
                                (Task) completedCallTasksTable.querySingle(selection) :
                                (Task) callTasksTable.querySingle(selection);
                break;
        }

        return task;
    }

    /**
     * @param table - Тип таблицы (активные или завершенные задачи)
     * @param selection - Условия выборки
     * @return List<Task> - Полученные задачи
     */
    public List<Task> listTasksByTable(String table, Selection selection) {
        // The table name must match one of the four literals exactly. Any other string yields
        // Collections.emptyList(), which is immutable, so callers must not add to the result.
        List<Task> tasks;

        switch (table){
            case "tasks":
                tasks = tasksTable.queryList(selection);
                break;
            case "completed_tasks":
                tasks = completedTasksTable.queryList(selection);
                break;
            case "call_tasks":
                tasks = callTasksTable.queryList(selection);
                break;
            case "completed_calltasks":
                tasks = completedCallTasksTable.queryList(selection);
                break;
                default:
                    tasks = Collections.emptyList();
        }

        return tasks;
    }

    /**
     * Возвращает массив с задачами по заданной теме
     * @param theme - Тема для фильтрации задач
     * @return Массив задач
     */
    public List<Task> listTasksByTheme(final String theme, boolean completed) {

        // Searches only the plain-task tables; listCallTasksByTheme covers the call tables.
        Selection selection = new Selection() {
            @Override
            public String getWhereClause() {
                return "theme = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[]{theme};
            }
        };


        return completed ? completedTasksTable.queryList(selection)
                : tasksTable.queryList(selection);

    }

    /**
     * Обновление задачи в соответствующей таблице
     * @param task - Задача для обновления
     */
    public void updateTask(Task task) {
        // Updates only the active tables, matching the row by uuid; a task stored in a completed
        // table is not changed here.
        if (task instanceof ContactTask) {
            callTasksTable.updateTask(task);
        } else {
            tasksTable.updateTask(task);
        }
    }

    /**
     * Добавление новой темы
     */
    public void insertTopic(String topic){
        ContentValues values = new ContentValues();
        // Only the name column is set.
        values.put("name", topic);
        database.insert("topics",null,values);
    }

    /**
     * Переименование темы
     * @param title - Старое название
     * @param newTitle - Новое название
     */
    public void renameTopic(String title, String newTitle) {
        ContentValues values = new ContentValues();
        values.put("name", newTitle);
        database.update(
                "topics",
                values,
                "name = ?",
                new String[]{title}
        );

        // Once the topic row is renamed, every task in all four tables whose theme equals the old
        // name is switched to the new name, so the tasks stay attached to the renamed topic.
        updateThemeInTasks(title, newTitle);
    }

    public boolean isClosed(){
        // True when there is no handle or the handle has been closed, for example after close().
        return (database == null || !database.isOpen());
    }

    /**
     * Берем все задачи из таблиц активных задач и объединяем их
     */
    public List<Task> getAllActive(){
        // Plain tasks come first, then call tasks, each in its table's query order.
        List<Task> list = new ArrayList<>();
        list.addAll(getTasks());
        list.addAll(getCallTasks());
        return list;
    }

    public List<Task> queryTasks(Selection selection) {
        return tasksTable.queryList(selection);
    }

    /**
     * Call-table counterpart of listTasksByTheme: completed selects completed_calltasks, otherwise
     * call_tasks.
     */
    public List<Task> listCallTasksByTheme(final String theme, boolean completed) {

        Selection selection = new Selection() {
            @Override
            public String getWhereClause() {
                return "theme = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[] {theme};
            }
        };

        return completed ? completedCallTasksTable.queryList(selection)
                : callTasksTable.queryList(selection);
    }

    public void updateThemeInTasks(final String theme, final String newTheme) {

        ContentValues values = new ContentValues();
        // Only the theme column changes. The same selection is applied to each of the four tables,
        // so active and completed tasks are renamed alike.
        values.put("theme", newTheme);

        Selection selection = new Selection() {
            @Override
            public String getWhereClause() {
                return "theme = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[] {theme};
            }
        };

        tasksTable.update(values, selection);
        completedTasksTable.update(values, selection);
        callTasksTable.update(values, selection);
        completedCallTasksTable.update(values, selection);
    }

    /**
     * @param task Задача для обработки
     */
    public boolean completeOrUpdateTask(Task task){
        // The repeated count is incremented before the comparison, so it includes this completion.
        // Example: with repeatCount 3 and repeatedCount 1, the count becomes 2, which differs from
        // 3, so a copy is archived, the task stays active and false is returned. When the count
        // reaches 3, the task itself is moved and true is returned. With repeatCount 0, the counts
        // never match after the first increment.
        if (task.isRepeating()) {
            task.incrementRepeatedCount();
        }

        if (task.isRepeating() && task.getRepeatedCount() != task.getRepeatCount()) {
            /** Сохраняем копию задачи в завершенные */
            moveToCompleted(task.getTaskType() == 2 ?
                    new ContactTask((ContactTask)task) : new Task(task));

            /** Обновляем дату создания и сохраняем задачу как активную */
            task.setCreateDate(new Date());
            // The original object now carries the new create date and the incremented count, and
            // updateTask matches its active row by uuid.
            updateTask(task);

            return false;
        } else {
            // Non-repeating tasks, and repeating tasks whose count has reached repeatCount, are
            // moved as the same object.
            moveToCompleted(task);
            return true;
        }
    }

    /**
     * Удаляем тему из БД и каскадно удаляем все задачи по теме
     * @param name Название удаляемой темы
     */
    public void deleteTopic(String name) {
        // The topic row and every task with that theme are removed from all four tables. Each
        // delete is a separate statement with no transaction around them, so a failure part way
        // through leaves the earlier deletes in place.
        database.delete(
                "topics",
                "name = ?",
                new String[]{name}
        );

        // One where clause and argument array are reused for all four task tables.
        String where = "theme = ?";
        String[] args = new String[] {name};

        database.delete(
                "tasks",
                where,
                args);

        database.delete(
                "call_tasks",
                where,
                args);

        database.delete(
                "completed_tasks",
                where,
                args);

        database.delete(
                "completed_calltasks",
                where,
                args);
    }

    public int countTasksByTheme(String theme){
        // Counts rows with the given theme in tables chosen from ReadOnlyMode: the completed
        // tables in read-only mode, otherwise the active ones. The deadline filter is chosen from
        // ReadOnlyMode.sorting.
        int count = 0;
        // A taskType other than 1 or 2 adds both tables of the chosen group.
        List<String> tableList = new ArrayList<>();

        /** Добавление таблиц которые требуется запросить в список (1 - простые задачи, 2 - задачи-звонки) */
        if (ReadOnlyMode.isReadOnly()) {
            if (ReadOnlyMode.taskType != 2)
                tableList.add("completed_tasks");

            if (ReadOnlyMode.taskType != 1)
                tableList.add("completed_calltasks");
        } else {
            if (ReadOnlyMode.taskType != 2)
                tableList.add("tasks");

            if (ReadOnlyMode.taskType != 1)
                tableList.add("call_tasks");
        }

        // Условие селекта
        String selectedParam = "theme = ?";
        String[] selectedArgs = new String[] {theme};
        String expandSelection;

        /**
         * В качестве дополнительного условия для выборки используется фильтр дедлайна
         * из класса ReadOnlyMode.
         */
        switch (ReadOnlyMode.sorting) {
            case 22: // просроченные задачи
                // Example: theme "Work" gives the clause "theme = ? and deadline_date != 0 and
                // deadline_date < ?" with the arguments "Work" and the current time in
                // milliseconds, so only tasks whose deadline is set and already past are counted.
                selectedArgs = new String[] {theme, String.valueOf(new Date().getTime())};
                // Если равен нулю, значит без дедлайна
                expandSelection = "deadline_date != 0 and deadline_date < ?";
                break;
            case 24: // задачи с дедлайном
                // This clause needs no extra argument, so selectedArgs keeps only the theme.
                expandSelection = "deadline_date > 0";
                break;
            default:
                // Any other sorting value counts all tasks of the theme.
                expandSelection = null;
                break;
        }

        String where = selectedParam + ((expandSelection == null) ? "" : " and " + expandSelection);

        for (String table: tableList) {
            // queryNumEntries returns a long, which is narrowed to int for each table before
            // adding.
            count += (int) DatabaseUtils.queryNumEntries(database, table, where, selectedArgs);
        }

        return count;
    }

    /**
     * Сбор всех выполненных задач из таблиц
     */
    public List<Task> getAllCompleted(){
        // Plain completed tasks come first, then completed call tasks.
        List<Task> list = new ArrayList<>();
        list.addAll(getCompletedTasks());
        list.addAll(getCompletedCallTasks());
        return list;
    }

    public List<Task> queryCompletedTasks(Selection selection) {
        return completedTasksTable.queryList(selection);
    }

    /**
     * @param table - Название таблицы, в которой происходит выборка
     * @param theme - Тема для выборки
     */
    public List<Task> listTasksInTable(String table, String theme){
        // Dispatches on the table literal to the theme queries; an unknown name yields an
        // immutable empty list.
        List<Task> tasks;

        switch (table){
            case "tasks":
                tasks = listTasksByTheme(theme, false);
                break;
            case "completed_tasks":
                tasks = listTasksByTheme(theme, true);
                break;
            case "call_tasks":
                tasks = listCallTasksByTheme(theme, false);
                break;
            case "completed_calltasks":
                tasks = listCallTasksByTheme(theme, true);
                break;
                default:
                    tasks = Collections.emptyList();
        }

        return tasks;
    }

    /**
     * Добавление задачи в соответствующую таблицу активных задач
     */
    public void insertTask(Task task) {
        // Always inserts into an active table; in this class the completed tables are filled only
        // through moveToCompleted.
        if (task instanceof ContactTask) {
            callTasksTable.insertTask(task);
        } else {
            tasksTable.insertTask(task);
        }
    }

    /**
     * Метод возвращает все задачи из таблицы активных задач
     */
    public List<Task> getTasks() {
        return tasksTable.getAll();
    }

    public List<Task> queryCallTasks(Selection selection) {
        return callTasksTable.queryList(selection);
    }

    /**
     * Удаление задачи из соответствующей таблицы
     * @param task - Задача для удаления
     */
    public void removeTask(Task task){
        // The table depends on ReadOnlyMode.isReadOnly(): in read-only mode the row is deleted
        // from the completed table of the task's kind, otherwise from the active one.
        if (task instanceof ContactTask) {
            if (ReadOnlyMode.isReadOnly()) {
                completedCallTasksTable.deleteTask(task);
            } else {
                callTasksTable.deleteTask(task);
            }
        } else {
            if (ReadOnlyMode.isReadOnly()) {
                completedTasksTable.deleteTask(task);
            } else {
                tasksTable.deleteTask(task);
            }
        }
    }

    public List<Task> getCompletedTasks() {
        return completedTasksTable.getAll();
    }

    public List<Task> queryCompletedCallTasks(Selection selection) {
        return completedCallTasksTable.queryList(selection);
    }

    public List<Task> getCallTasks() {
        return callTasksTable.getAll();
    }

    public List<Task> getCompletedCallTasks() {
        return completedCallTasksTable.getAll();
    }


    public List<String> listTopics() {
        List<String> topicList = new ArrayList<>();
        // Only the name column is fetched; with no selection or ordering, every topic row is
        // returned in the database's order.
        Cursor cursor = database.query("topics",
                new String[] {"name"},
                null, null, null, null, null);
        try {
            // On an empty table moveToFirst leaves the cursor past the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                topicList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return topicList;
    }

    public void close() {
        // Closes the handle shared by all four table objects, so none of them can query or write
        // afterwards.
        database.close();
    }

}
