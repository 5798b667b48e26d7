/*
 * Keeps two separate tables with the same content, indexed by Resource.Status ordinal: ERROR gives
 * 1, SUCCESS gives 2 and any other status gives 0.
 */
package ir.braderio.teentaak.View.Fragment.Content.education;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels, one table per switch.
public final class ContentStatusSwitchMap {
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];
    public static final int[] STATUS_SWITCH_MAP_2;

    static {
        Resource.Status error = Resource.Status.ERROR;
        STATUS_SWITCH_MAP[error.ordinal()] = 1;
        Resource.Status success = Resource.Status.SUCCESS;
        STATUS_SWITCH_MAP[success.ordinal()] = 2;
        // This table is final, so it must be assigned exactly once here while the class loads.
        STATUS_SWITCH_MAP_2 = new int[Resource.Status.values().length];
        STATUS_SWITCH_MAP_2[error.ordinal()] = 1;
        STATUS_SWITCH_MAP_2[success.ordinal()] = 2;
    }
}
