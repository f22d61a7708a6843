/*
 * Reads call-task rows as ContactTask objects through a cursor that first reads the shared task
 * columns and then the contact columns. Inserts, updates and deletes are inherited unchanged from
 * TaskTable.
 */
package com.belreria.programms.myplan.data.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;

public class CallTaskTable extends TaskTable {

    public CallTaskTable(SQLiteDatabase database, String tableName) {
        super(database, tableName);
    }

    @Override
    protected TaskCursor createCursor(Cursor cursor) {
        return new CallTaskCursor(cursor);
    }

    @Override
    protected TaskCursor wrapCursor(Cursor cursor) {
        return createCursor(cursor);
    }

    class CallTaskCursor extends TaskCursor {

        public CallTaskCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * super.readTask() must stay the parent's version: readTask below is overridden to call
         * this method, so calling readTask here would recurse without end. The builder starts from
         * the plain task and adds the four contact fields.
         */
        public ContactTask readCallTask() {
            Task task = super.readTask();

            String tel = getString(getColumnIndex("telephone"));
            String name = getString(getColumnIndex("contact_name"));
            int type = getInt(getColumnIndex("contact_type"));
            String contactUri =
                    getString(getColumnIndex("contact_uri"));

            return new ContactTask.ContactTaskBuilder(task)
                    .setTelephone(tel)
                    .setContactName(name)
                    .setContactType(type)
                    .setContactUri(contactUri)
                    .build();
        }

        @Override
        public Task readTask() {
            return readCallTask();
        }

        @Override
        public Object getItem() {
            return readCallTask();
        }
    }
}
