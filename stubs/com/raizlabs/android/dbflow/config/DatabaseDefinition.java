// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One SQLite database file and the model adapters of its tables. */
public class DatabaseDefinition {
    private final SQLiteOpenHelper helper;
    private final List<ModelAdapter<?>> adapters = new CopyOnWriteArrayList<>();
    private DatabaseWrapper wrapper;

    DatabaseDefinition(Context context, String name) {
        // Each adapter creates its own table when first used (CREATE TABLE IF NOT EXISTS).
        helper = new SQLiteOpenHelper(context, name + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        return wrapper;
    }

    /** Called by each ModelAdapter made for this database. */
    public void addModelAdapter(ModelAdapter<?> adapter) {
        adapters.add(adapter);
    }

    @SuppressWarnings("unchecked")
    <T> ModelAdapter<T> getModelAdapterForTable(Class<T> modelClass) {
        for (ModelAdapter<?> adapter : adapters) {
            if (adapter.h() == modelClass) return (ModelAdapter<T>) adapter;
        }
        return null;
    }

    /** The work runs in one database transaction on a background queue once the result is run. */
    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    synchronized void close() {
        helper.close();
        wrapper = null;
    }
}
