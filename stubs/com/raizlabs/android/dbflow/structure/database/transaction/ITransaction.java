// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Work done inside one database transaction. */
public interface ITransaction {
    void execute(DatabaseWrapper databaseWrapper);
}
