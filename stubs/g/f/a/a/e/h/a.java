// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package g.f.a.a.e.h;

/** The b that UserProfileAdapter.s() makes. */
public class a<T> implements b<T> {
}
