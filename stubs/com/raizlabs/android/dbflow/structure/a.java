// Stand-in for obscured names of DBFlow (an ORM over SQLite, which no registry here serves),
// handing on to the DBFlow stand-in in stubs/com/raizlabs/android/dbflow. Only the members called.
package com.raizlabs.android.dbflow.structure;

/** A record that a() stores (the records RecordSaver saves in one transaction). */
public interface a {
    boolean a();
}
