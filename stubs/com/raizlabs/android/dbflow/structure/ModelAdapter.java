// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps one model class to its table. A subclass gives the SQL and binds and reads the columns
 * (the members named as the app's adapters override them); this class stores and reads records
 * with them. Rows are found by the model's integer primary key (SQLite's rowid).
 */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition database;
    // The open database for which the table was created.
    private DatabaseWrapper tableReady;

    public ModelAdapter(DatabaseDefinition database) {
        this.database = database;
        database.addModelAdapter(this);
    }

    /** Binds every column but the auto-incremented key, from position start + 1 (for A()). */
    public abstract void c(DatabaseStatement statement, T model, int start);

    /** Binds every column, the key first (for w()). */
    public abstract void r(DatabaseStatement statement, T model);

    /** Binds the columns and then the key of the WHERE clause (for E()). */
    public abstract void b(DatabaseStatement statement, T model);

    /** Whether the model's row exists. */
    public abstract boolean f(T model, DatabaseWrapper wrapper);

    /** The model's primary key. */
    public abstract Number u(T model);

    /** Reads a row into the model. */
    public abstract void m(FlowCursor cursor, T model);

    /** A new empty model. */
    public abstract T p();

    /** Sets the key the database gave an inserted row. */
    public abstract void J(T model, Number id);

    public abstract Class<T> h();

    /** INSERT without the auto-incremented key. */
    public abstract String A();

    /** UPDATE of every column, WHERE the key. */
    public abstract String E();

    /** The quoted table name. */
    public abstract String a();

    /** INSERT with the key. */
    public abstract String w();

    /** CREATE TABLE IF NOT EXISTS. */
    public abstract String x();

    /** The conditions that find the model's row: its key, unless the adapter says otherwise. */
    public g.f.a.a.e.e.m_2 j(T model) {
        return g.f.a.a.e.e.m_2.x().add("rowid", u(model));
    }

    /** The adapter's g.f.a.a.e.h.b for its model; the app calls no member of it. */
    public g.f.a.a.e.h.b<T> s() {
        return new g.f.a.a.e.h.a<>();
    }

    public boolean save(T model) {
        return exists(model) ? update(model) : insert(model) > 0;
    }

    /** A model with a key above 0 keeps it; otherwise the database picks one. Returns the row id. */
    public long insert(T model) {
        DatabaseWrapper db = open();
        Number key = u(model);
        boolean withKey = key != null && key.longValue() > 0;
        DatabaseStatement statement = db.compileStatement(withKey ? w() : A());
        try {
            if (withKey) r(statement, model);
            else c(statement, model, 0);
            long id = statement.executeInsert();
            if (id > 0 && !withKey) J(model, id);
            return id;
        } finally {
            statement.close();
        }
    }

    public boolean update(T model) {
        DatabaseStatement statement = open().compileStatement(E());
        try {
            b(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(T model) {
        DatabaseStatement statement = open().compileStatement("DELETE FROM " + a() + " WHERE rowid=?");
        try {
            statement.j(1, u(model).longValue());
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    public boolean exists(T model) {
        return f(model, open());
    }

    /** Returns false, and leaves the model as it is, when no row has its key. */
    public boolean load(T model) {
        FlowCursor cursor = open().rawQuery("SELECT * FROM " + a() + " WHERE rowid=?",
                new String[]{String.valueOf(u(model).longValue())});
        try {
            if (!cursor.moveToFirst()) return false;
            m(cursor, model);
            return true;
        } finally {
            cursor.close();
        }
    }

    private DatabaseWrapper open() {
        DatabaseWrapper db = database.getWritableDatabase();
        if (tableReady != db) {
            db.execSQL(x());
            tableReady = db;
        }
        return db;
    }
}
