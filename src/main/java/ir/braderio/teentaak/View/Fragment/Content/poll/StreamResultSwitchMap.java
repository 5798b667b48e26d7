/*
 * Holds a table that maps ERROR to 1 and SUCCESS to 2 by ordinal.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class StreamResultSwitchMap {
    /**
     * Statuses with no assignment below, such as LOADING, read 0.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
    }
}
