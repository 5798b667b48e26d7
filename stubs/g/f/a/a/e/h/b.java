// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package g.f.a.a.e.h;

/** What a ModelAdapter's s() gives for its model class; the app calls no member of it. */
public interface b<T> {
}
