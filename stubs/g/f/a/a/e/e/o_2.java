// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package g.f.a.a.e.e;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * A query on one model's table: o_2.c().a(ModelClass).r(conditions).d(database) tells whether a
 * row meets the conditions.
 */
public class o_2 {
    private Class<?> table;
    private m_2 conditions = m_2.x();

    public static o_2 c() {
        return new o_2();
    }

    /** The model class whose table is queried (its ModelAdapter must have been made). */
    public o_2 a(Class<?> modelClass) {
        table = modelClass;
        return this;
    }

    public o_2 r(m_2 where) {
        conditions = where;
        return this;
    }

    /** Whether at least one row of the table meets the conditions. */
    public boolean d(DatabaseWrapper database) {
        String tableName = FlowManager.getModelAdapter(table).a();
        FlowCursor cursor = database.rawQuery(
                "SELECT 1 FROM " + tableName + " WHERE " + conditions.getQuery() + " LIMIT 1",
                conditions.getArgs());
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
