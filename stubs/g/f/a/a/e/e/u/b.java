// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package g.f.a.a.e.e.u;

import g.f.a.a.e.e.m_2;

/** A column holding values of type T. */
public class b<T> extends a {

    public b(Class<?> table, String name) {
        super(table, name);
    }

    /** The condition that this column equals value (IS NULL for null). */
    public m_2 a(T value) {
        return m_2.x().add(getQuotedName(), value);
    }
}
