package ir.norsabex.lib.Easywaylocation;

import android.location.Location;

/** What EasyWayLocation reports. */
public interface Listener {
    /** Location is available and updates have started. */
    void locationOn();

    /** A fix: the last known one first, then each new one. */
    void currentLocation(Location location);

    /** No location can be had: no permission, or no location provider is turned on. */
    void locationCancelled();
}
