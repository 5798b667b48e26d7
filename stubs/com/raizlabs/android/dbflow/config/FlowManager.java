// Stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM over SQLite), which no registry here
// serves: the members the app calls, storing and reading its records through Android's SQLite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one database per database class (CoreConstants: CoreConstants.db). A model's table is
 * known once its ModelAdapter has been made for that database.
 */
public final class FlowManager {
    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();

    private FlowManager() {
    }

    /** Must run before the first database is used (the application does it in onCreate). */
    public static synchronized void init(FlowConfig flowConfig) {
        for (DatabaseDefinition database : databases.values()) database.close();
        databases.clear();
        config = flowConfig;
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        if (config == null) throw new IllegalStateException("FlowManager.init has not run");
        DatabaseDefinition database = databases.get(databaseClass);
        if (database == null) {
            database = new DatabaseDefinition(config.context, databaseClass.getSimpleName());
            databases.put(databaseClass, database);
        }
        return database;
    }

    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        for (DatabaseDefinition database : databases.values()) {
            ModelAdapter<T> adapter = database.getModelAdapterForTable(modelClass);
            if (adapter != null) return adapter;
        }
        throw new IllegalArgumentException("No ModelAdapter made for " + modelClass.getName());
    }
}
