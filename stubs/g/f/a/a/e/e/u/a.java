// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package g.f.a.a.e.e.u;

/** One column of a model's table, named as in its SQL. */
public class a {
    private final Class<?> table;
    private final String name;

    public a(Class<?> table, String name) {
        this.table = table;
        this.name = name;
    }

    /** The column name, back-quoted for SQL. */
    public String getQuotedName() {
        return "`" + name.replace("`", "``") + "`";
    }

    public Class<?> getTable() {
        return table;
    }
}
