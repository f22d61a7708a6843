/*
 * Wraps an Android cursor, delegating all navigation to it, and adds getItem, which turns the
 * current row into a model object.
 */
package com.belreria.programms.myplan.data.base;

import android.database.Cursor;
import android.database.CursorWrapper;

public abstract class TypedCursor<M> extends CursorWrapper {

    public TypedCursor(Cursor cursor) {
        super(cursor);
    }

    public abstract M getItem();
}
