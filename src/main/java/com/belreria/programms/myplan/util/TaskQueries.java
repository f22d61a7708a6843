/*
 * Picks lists of tasks from the repository by a numeric task type and mode, optionally limited to
 * one theme. The public methods switch first on mode and then on type. Active and completed lists
 * come straight from repository methods, while past-deadline and with-deadline lists go through a
 * selection of rows whose deadline_date is above 0. Type 20 joins common and call tasks, common
 * first, and any mode or type outside the listed codes leaves the result null.
 */
package com.belreria.programms.myplan.util;

import android.content.Context;

import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.data.base.Selection;
import com.belreria.programms.myplan.model.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TaskQueries {

    private static final String TAG = TaskQueries.class.getSimpleName();

    /**
     * Midnight at the start of the current day in the default time zone, with milliseconds cleared
     * as well.
     */
    public static Date getStartOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // taskType: 1 common, 2 call, 20 any;
    // taskMode: 21 active, 22 past deadline, 23 completed, 24 with deadline
    public static List<Task> getTasks(Context context, int taskType, int taskMode) {
        // Stays null when no case matches, so callers must handle a null list.
        List<Task> tasks = null;
        TaskRepository repository = AppServices.getInstance().getStorage();

        switch (taskMode) {
            case 21:
                switch (taskType) {
                    case 1:
                        tasks = repository.getTasks();
                        break;
                    case 2:
                        tasks = repository.getCallTasks();
                        break;
                    // This is the last case in the inner switch, so the missing break cannot fall
                    // through; the outer break follows.
                    case 20:
                        tasks = repository.getAllActive();
                }
                break;
            case 22:
                switch (taskType) {
                    case 1:
                        // The table name selects one store: tasks for common tasks, call_tasks for
                        // call tasks, and null for both.
                        tasks = getPastTasks(context, "tasks");
                        break;
                    case 2:
                        tasks = getPastTasks(context, "call_tasks");
                        break;
                    case 20:
                        tasks = getPastTasks(context, null);
                }
                break;
            case 23:
                switch (taskType) {
                    case 1:
                        tasks = repository.getCompletedTasks();
                        break;
                    case 2:
                        tasks = repository.getCompletedCallTasks();
                        break;
                    case 20:
                        tasks = repository.getAllCompleted();
                }
                break;
            case 24:
                switch (taskType) {
                    case 1:
                        tasks = queryTasks(context, "tasks");
                        break;
                    case 2:
                        tasks = queryTasks(context, "call_tasks");
                        break;
                    case 20:
                        tasks = queryTasks(context, null);
                }
        }
        return tasks;
    }


    /**
     * Starts from the tasks that have a deadline and drops those whose deadline is still after
     * now, leaving deadlines at or before the current moment. Example: a deadline one hour ahead
     * is removed, and one an hour ago is kept.
     */
    private static List<Task> getPastTasks(Context context, String table) {
        List<Task> tasks = queryTasks(context, table);
        Date today = new Date();
        Iterator<Task> it = tasks.iterator();
        while(it.hasNext()) {
            Task task = it.next();
            if (today.before(task.getDeadlineDate()))
                it.remove();
        }
        return tasks;
    }

    private static List<Task> queryTasks(Context context, String table) {
        List<Task> tasks;
        TaskRepository repository = AppServices.getInstance().getStorage();
        // return all tasks with any deadline date set
        Selection selection = new Selection() {
            @Override
            public String getWhereClause() {
                StringBuilder sb = new StringBuilder("deadline_date");
                sb.append(" > ?");
                return sb.toString();
            }

            @Override
            public String[] getWhereArgs() {
                return new String[] {"0"};
            }
        };
        // With no table, both stores are queried and merged, with common tasks first.
        if (table == null) {
            tasks = repository.queryTasks(selection);
            tasks.addAll(repository.queryCallTasks(selection));
        } else {
            tasks = repository.listTasksByTable(table, selection);
        }
        return tasks;
    }

    /**
     * Uses the same mode and type codes as getTasks, with every list limited to the given theme.
     * The theme is bound as a where argument rather than spliced into the SQL.
     */
    public static List<Task> getThemedTasks(Context context, final String theme, int taskType, int taskMode) {
        List<Task> tasks = null;
        TaskRepository repository = AppServices.getInstance().getStorage();
        Selection s = new Selection() {
            @Override
            public String getWhereClause() {
                return "theme = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[] {theme};
            }
        };

        // Modes 22 and 24 go through queryThemedTasks, so a task needs both a deadline and a
        // matching theme.
        switch (taskMode) {
            case 21:
                switch (taskType) {
                    case 1:
                        // Active lists of a single type use listTasksInTable, which takes the
                        // theme directly; type 20 applies the theme selection to both stores.
                        tasks = repository.listTasksInTable("tasks", theme);
                        break;
                    case 2:
                        tasks = repository.listTasksInTable("call_tasks", theme);
                        break;
                    case 20:
                        tasks = repository.queryTasks(s);
                        tasks.addAll(repository.queryCallTasks(s));
                }
                break;
            case 22:
                switch (taskType) {
                    case 1:
                        tasks = getThemedPastTasks(context, "tasks", theme);
                        break;
                    case 2:
                        tasks = getThemedPastTasks(context, "call_tasks", theme);
                        break;
                    case 20:
                        tasks = getThemedPastTasks(context, null, theme);
                }
                break;
            case 23:
                switch (taskType) {
                    case 1:
                        // Completed tasks live in their own tables, completed_tasks and
                        // completed_calltasks.
                        tasks = repository.listTasksInTable("completed_tasks", theme);
                        break;
                    case 2:
                        tasks = repository.listTasksInTable("completed_calltasks", theme);
                        break;
                    case 20:
                        tasks = repository.queryCompletedTasks(s);
                        tasks.addAll(repository.queryCompletedCallTasks(s));
                }
                break;
            case 24:
                switch (taskType) {
                    case 1:
                        tasks = queryThemedTasks(context, "tasks", theme);
                        break;
                    case 2:
                        tasks = queryThemedTasks(context, "call_tasks", theme);
                        break;
                    case 20:
                        tasks = queryThemedTasks(context, null, theme);
                }
        }
        return tasks;
    }

    /**
     * Applies the same filter as getPastTasks to the theme-limited rows, removing deadlines that
     * are still ahead of now.
     */
    private static List<Task> getThemedPastTasks(Context context, String table, String theme) {
        List<Task> tasks = queryThemedTasks(context, table, theme);
        Date today = new Date();
        Iterator<Task> it = tasks.iterator();
        while(it.hasNext()) {
            Task task = it.next();
            if (today.before(task.getDeadlineDate()))
                it.remove();
        }
        return tasks;
    }

    private static List<Task> queryThemedTasks(Context context, String table, final String theme) {
        List<Task> tasks;
        TaskRepository repository = AppServices.getInstance().getStorage();
        // return all within the theme tasks with any deadline date set
        Selection selection = new Selection() {
            @Override
            public String getWhereClause() {
                // Placeholders are bound in order, so the argument array must list the deadline
                // floor before the theme.
                return "deadline_date > ? AND theme = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[] {"0", theme};
            }
        };
        if (table == null) {
            tasks = repository.queryTasks(selection);
            tasks.addAll(repository.queryCallTasks(selection));
        } else {
            tasks = repository.listTasksByTable(table, selection);
        }
        return tasks;
    }

    private TaskQueries() {
        // Throwing here blocks instantiation, even through reflection.
        throw new AssertionError();
    }
}
