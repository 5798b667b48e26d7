/*
 * Holds one ordinal-indexed table that sends ERROR to 1 and SUCCESS to 2.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class MediaResultSwitchMapB {
    /**
     * Sizing by values().length means every status's ordinal is a valid index; LOADING simply
     * reads 0.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
    }
}
