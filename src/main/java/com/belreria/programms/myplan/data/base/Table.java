/*
 * Gives generic access to one named SQLite table. Queries return a cursor wrapped by the
 * subclass's wrapCursor, and the list and single-row helpers turn each row into a model object
 * through the wrapper's getItem. Writes and counts pass the Selection's clause and arguments
 * straight to SQLiteDatabase.
 */
package com.belreria.programms.myplan.data.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class Table<M extends Record, CW extends TypedCursor<M>> {

    private String tableName;
    private SQLiteDatabase database;

    public Table(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    public List<M> getAll() {
        // A null clause and null arguments select every row.
        return queryList(new Selection() {
            @Override
            public String getWhereClause() {
                return null;
            }

            @Override
            public String[] getWhereArgs() {
                return null;
            }

        });
    }

    public CW queryCursor(Selection selection) {
        // A null column list fetches every column, which the cursor readers rely on when they look
        // up columns by name.
        Cursor cursor = database.query(tableName,
                null,
                selection.getWhereClause(),
                selection.getWhereArgs(),
                null,
                null,
                null);
        return wrapCursor(cursor);
    }

    public List<M> queryList(Selection selection) {
        CW cursor = queryCursor(selection);
        // On an empty result moveToFirst leaves the cursor past the end, so the loop adds nothing
        // and an empty list is returned.
        cursor.moveToFirst();
        List<M> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getItem());
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public void insert(ContentValues values) {
        database.insert(tableName, null, values);
    }

    protected abstract CW wrapCursor(Cursor cursor);

    public M querySingle(Selection selection) {
        CW cursor = queryCursor(selection);
        cursor.moveToFirst();
        try {
            // With no matching row the cursor has no current row, so reading it throws
            // CursorIndexOutOfBoundsException, which becomes null. With several matches, only the
            // first row is returned.
            return cursor.getItem();
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    public void update(ContentValues values, Selection selection) {
        database.update(tableName, values, selection.getWhereClause(), selection.getWhereArgs());
    }

    protected void delete(Selection selection) {
        database.delete(tableName, selection.getWhereClause(), selection.getWhereArgs());
    }

    public long count(Selection selection) {
        return DatabaseUtils.queryNumEntries(database, tableName, selection.getWhereClause(),
                selection.getWhereArgs());
    }
}
