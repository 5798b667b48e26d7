/*
 * Converts a Resource.Status ordinal into a label, with ERROR at 1, SUCCESS at 2 and LOADING left
 * at 0.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media.comments;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class StateResultSwitchMap {
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
    }
}
