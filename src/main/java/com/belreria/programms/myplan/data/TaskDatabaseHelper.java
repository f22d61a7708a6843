/*
 * Creates and migrates the SQLite file tasks_storage.db at schema version 5. onCreate builds four
 * task tables sharing the same core columns, with the two call tables adding telephone and contact
 * columns. It also creates a topics table seeded with one row. onUpgrade brings databases from
 * version 4 or older up to date by adding the newer columns through addColumn and
 * addColumnToTables.
 */
package com.belreria.programms.myplan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Provides method for create and update app's database.
 * The database holds tables for current and completed tasks, current and completed call tasks,
 * and a table containing topics.
 */
public class TaskDatabaseHelper extends SQLiteOpenHelper {

    private static final String logTag = TaskDatabaseHelper.class.getSimpleName();

    /**
     * Lists the four task tables, current and completed, plain and call; topics is not listed, so
     * addColumnToTables never alters it.
     */
    private static final String[] tableNames = {"tasks", "completed_tasks", "call_tasks", "completed_calltasks"};

    public TaskDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 5 with the version stored in the file, then calls
        // onCreate for a new file or onUpgrade for an older one.
        super(context, "tasks_storage.db", null, 5);
    }

    private void addColumnToTables(@NonNull SQLiteDatabase database,
                                   @NonNull String newColumnName, @NonNull String newColumnType) {
        // For example, addColumnToTables(db, "repeat_count", "INTEGER") runs four statements, one
        // per listed table.
        for (String tableName : tableNames)
            addColumn(database, tableName, newColumnName, newColumnType);
    }

    private void addColumn(@NonNull SQLiteDatabase database, @NonNull String tableName,
                           @NonNull String newColumnName, @NonNull String newColumnType) {
        // The names and type are concatenated straight into the SQL, and the callers here pass
        // only fixed literals; for example, ("call_tasks", "contact_name", "TEXT") gives "alter
        // table call_tasks add column contact_name TEXT;".
        database.execSQL("alter table " + tableName + " add column " + newColumnName + " " + newColumnType + ";");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates and flags go into INTEGER columns and text fields into TEXT; tasks and
        // completed_tasks share exactly this column list.
        db.execSQL("CREATE TABLE ".concat("tasks") + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uuid" + " TEXT, "
                + "theme" + " TEXT, "
                + "title" + " TEXT, "
                + "description" + " TEXT, "
                + "create_date" + " INTEGER, "
                + "deadline_date" + " INTEGER, "
                + "completed_date" + " INTEGER, "
                + "notify_deadline" + " INTEGER, "
                + "importance" + " INTEGER, "
                + "color" + " INTEGER, "
                + "repeating_task" + " INTEGER, "
                + "repeat_count" + " INTEGER, "
                + "repeated_count" + " INTEGER, "
                + "deadline_type" + " INTEGER"
                + ");");
        db.execSQL("CREATE TABLE ".concat("completed_tasks") + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uuid" + " TEXT, "
                + "theme" + " TEXT, "
                + "title" + " TEXT, "
                + "description" + " TEXT, "
                + "create_date" + " INTEGER, "
                + "deadline_date" + " INTEGER, "
                + "completed_date" + " INTEGER, "
                + "notify_deadline" + " INTEGER, "
                + "importance" + " INTEGER, "
                + "color" + " INTEGER, "
                + "repeating_task" + " INTEGER, "
                + "repeat_count" + " INTEGER, "
                + "repeated_count" + " INTEGER, "
                + "deadline_type" + " INTEGER"
                + ");");
        // The call tables repeat the task columns and add telephone, contact_type, contact_name
        // and contact_uri after them.
        db.execSQL("CREATE TABLE ".concat("call_tasks") + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uuid" + " TEXT, "
                + "theme" + " TEXT, "
                + "title" + " TEXT, "
                + "description" + " TEXT, "
                + "create_date" + " INTEGER, "
                + "deadline_date" + " INTEGER, "
                + "completed_date" + " INTEGER, "
                + "notify_deadline" + " INTEGER, "
                + "importance" + " INTEGER, "
                + "color" + " INTEGER, "
                + "repeating_task" + " INTEGER, "
                + "repeat_count" + " INTEGER, "
                + "repeated_count" + " INTEGER, "
                + "deadline_type" + " INTEGER, "
                + "telephone" + " TEXT, "
                + "contact_type" + " INTEGER, "
                + "contact_name" + " TEXT, "
                + "contact_uri" + " TEXT"
                + ");");
        db.execSQL("CREATE TABLE ".concat("completed_calltasks") + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uuid" + " TEXT, "
                + "theme" + " TEXT, "
                + "title" + " TEXT, "
                + "description" + " TEXT, "
                + "create_date" + " INTEGER, "
                + "deadline_date" + " INTEGER, "
                + "completed_date" + " INTEGER, "
                + "notify_deadline" + " INTEGER, "
                + "importance" + " INTEGER, "
                + "color" + " INTEGER, "
                + "repeating_task" + " INTEGER, "
                + "repeat_count" + " INTEGER, "
                + "repeated_count" + " INTEGER, "
                + "deadline_type" + " INTEGER, "
                + "telephone" + " TEXT, "
                + "contact_type" + " INTEGER, "
                + "contact_name" + " TEXT, "
                + "contact_uri" + " TEXT"
                + ");");
        db.execSQL("CREATE TABLE ".concat("topics") + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT"
                + ");");
        // A new database starts with one topic, TaskRepository.currentTopic, the same value
        // AppPreferences returns when no last topic was saved.
        ContentValues cv = new ContentValues();
        cv.put("name", TaskRepository.currentTopic);
        db.insert("topics", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag, "onUpgrade");
        // onUpgrade runs only when the stored version is below 5, so every upgrade takes this
        // single block.
        if (oldVersion <= 4) {
            // completed_date is added to all four tables by direct statements, the contact columns
            // only to the two call tables, and the repeat and deadline type columns to all four
            // through addColumnToTables. telephone is not added here, so it must already exist in
            // the older schema.
            db.execSQL("ALTER TABLE " + "tasks" + " ADD COLUMN completed_date INTEGER;");
            db.execSQL("ALTER TABLE " + "completed_tasks" + " ADD COLUMN completed_date INTEGER;");
            db.execSQL("ALTER TABLE " + "call_tasks" + " ADD COLUMN completed_date INTEGER;");
            db.execSQL("ALTER TABLE " + "completed_calltasks" + " ADD COLUMN completed_date INTEGER;");
            addColumn(db, "call_tasks", "contact_type", "INTEGER");
            addColumn(db, "call_tasks", "contact_name", "TEXT");
            addColumn(db, "call_tasks", "contact_uri", "TEXT");
            addColumn(db, "completed_calltasks", "contact_type", "INTEGER");
            addColumn(db, "completed_calltasks", "contact_name", "TEXT");
            addColumn(db, "completed_calltasks", "contact_uri", "TEXT");
            // These four calls run sixteen ALTER statements in total: four columns across four
            // tables.
            addColumnToTables(db, "repeating_task", "INTEGER");
            addColumnToTables(db, "repeat_count", "INTEGER");
            addColumnToTables(db, "repeated_count", "INTEGER");
            addColumnToTables(db, "deadline_type", "INTEGER");
        }
    }
}
