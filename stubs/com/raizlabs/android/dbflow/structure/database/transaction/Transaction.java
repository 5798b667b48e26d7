// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work to run in one database transaction, one transaction at a time on a background queue; the
 * success or error listener is called on the main thread. b() runs it.
 */
public final class Transaction {

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    public static final class Builder {
        private final ITransaction work;
        private final DatabaseDefinition database;
        private Success success;
        private Error error;

        public Builder(ITransaction work, DatabaseDefinition database) {
            this.work = work;
            this.database = database;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }

    private static final ExecutorService queue = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "DBFlow transactions");
        thread.setDaemon(true);
        return thread;
    });

    private final Builder builder;

    private Transaction(Builder builder) {
        this.builder = builder;
    }

    /** Queues the transaction: all of the work is kept, or none of it when it throws. */
    public void b() {
        queue.execute(this::run);
    }

    private void run() {
        Throwable failure = null;
        try {
            DatabaseWrapper database = builder.database.getWritableDatabase();
            database.beginTransaction();
            try {
                builder.work.execute(database);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Throwable t) {
            failure = t;
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                if (builder.success != null) builder.success.onSuccess(this);
            } else if (builder.error != null) {
                builder.error.onError(this, error);
            }
        });
    }
}
