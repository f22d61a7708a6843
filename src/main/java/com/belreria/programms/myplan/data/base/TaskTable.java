/*
 * Maps the shared task columns to Task objects and back. Writes convert a Task with
 * toContentValues, updates and deletes match the row by its uuid string, and reads go through
 * TaskCursor. Subclasses replace createCursor to read extra columns while reusing this row
 * mapping.
 */
package com.belreria.programms.myplan.data.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belreria.programms.myplan.model.Task;

import java.util.Date;
import java.util.UUID;

public class TaskTable extends Table {

    public TaskTable(SQLiteDatabase database, String tableName) {
        super(database, tableName);
    }

    public void insertTask(final Task task) {
        insert(task.toContentValues());
    }

    /**
     * Overridden by CallTaskTable; wrapCursor goes through this method, so the subclass cursor is
     * used for every query.
     */
    protected TaskCursor createCursor(Cursor cursor){
        return new TaskCursor(cursor);
    }

    @Override
    protected TaskCursor wrapCursor(Cursor cursor) {
        return createCursor(cursor);
    }

    public void updateTask(final Task task) {
        // Every column produced by toContentValues is overwritten in the row whose uuid matches;
        // if no row matches, nothing is updated.
        update(task.toContentValues(), new Selection() {
            @Override
            public String getWhereClause() {
                return "uuid = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[] {task.getUuid().toString()};
            }
        });
    }

    public void deleteTask(final Task task){
        delete(new Selection() {
            @Override
            public String getWhereClause() {
                return "uuid = ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[]{task.getUuid().toString()};
            }
        });
    }

    /**
     * Reads only the current row; the caller must position the cursor first.
     */
    class TaskCursor extends TypedCursor {

        public TaskCursor(Cursor cursor) {
            super(cursor);
        }

        public Task readTask(){
            // The uuid column must hold a valid UUID string: UUID.fromString throws
            // IllegalArgumentException for a malformed value and NullPointerException for null.
            UUID uuid = UUID.fromString(getString(getColumnIndex("uuid")));
            String theme = getString(getColumnIndex("theme"));
            String title = getString(getColumnIndex("title"));
            String desc = getString(getColumnIndex("description"));
            Date createDate = new Date(getLong(getColumnIndex("create_date")));

            // Нулевая дата означает, что дата не задана
            Date deadline = null;
            long deadlineDate = getLong(getColumnIndex("deadline_date"));
            if (deadlineDate != 0) {
                deadline = new Date(deadlineDate);
            }

            Date completedDate = null;
            long completedTime = getLong(getColumnIndex("completed_date"));
            // As with the deadline, a stored 0 is read back as null.
            if (completedTime != 0) {
                completedDate = new Date(completedTime);
            }

            // Only the value 1 reads as true; 0 or any other number reads as false. The repeating
            // flag follows the same rule.
            boolean notify = getInt(getColumnIndex("notify_deadline")) == 1;
            int importance = getInt(getColumnIndex("importance"));
            int color = getInt(getColumnIndex("color"));

            boolean repeating =
                    getInt(getColumnIndex("repeating_task")) == 1;
            int repeatCount = getInt(getColumnIndex("repeat_count"));
            int repeatedCount = getInt(getColumnIndex("repeated_count"));
            int deadlineType = getInt(getColumnIndex("deadline_type"));

            // The uuid and create date go through the constructor; the remaining fields are set
            // afterwards.
            Task task = new Task(uuid , createDate);

            task.setTheme(theme);
            task.setTitle(title);
            task.setDescription(desc);
            task.setDeadlineDate(deadline);
            task.setCompletedDate(completedDate);

            task.setNotifyDeadline(notify);
            task.setImportance(importance);
            task.setColor(color);

            task.setRepeating(repeating);
            task.setRepeatCount(repeatCount);
            task.setRepeatedCount(repeatedCount);
            task.setDeadlineType(deadlineType);
            return task;
        }

        @Override
        public Object getItem() { return readTask(); }
    }

}
