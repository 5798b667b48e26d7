// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A query's rows; the getters take a column name and treat a missing column as NULL. */
public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    /** The column's whole number; 0 for NULL. */
    public int i(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? 0 : getInt(index);
    }

    /** The column's text, or null. */
    public String N(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? null : getString(index);
    }

    /** The column's whole number, or the default for NULL. */
    public Integer A(String column, Integer defaultValue) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? defaultValue : Integer.valueOf(getInt(index));
    }
}
