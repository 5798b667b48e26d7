// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package g.f.a.a.e.e;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Conditions on columns, all of which must hold (joined by AND); x() makes an empty group. */
public class m_2 {
    private final List<String> clauses = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    public static m_2 x() {
        return new m_2();
    }

    /** Adds all the given conditions to this group. */
    public m_2 v(m_2 conditions) {
        clauses.addAll(conditions.clauses);
        args.addAll(conditions.args);
        return this;
    }

    /** Adds "quotedColumn = value" (or IS NULL). */
    public m_2 add(String quotedColumn, Object value) {
        if (value == null) {
            clauses.add(quotedColumn + " IS NULL");
        } else {
            clauses.add(quotedColumn + "=?");
            args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** The WHERE text without the keyword; "1" when there are no conditions. */
    public String getQuery() {
        return clauses.isEmpty() ? "1" : String.join(" AND ", clauses);
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    public List<String> getClauses() {
        return Collections.unmodifiableList(clauses);
    }
}
