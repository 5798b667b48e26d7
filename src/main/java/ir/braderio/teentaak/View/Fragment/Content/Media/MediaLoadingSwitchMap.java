/*
 * Turns a Resource.Status ordinal into an int label.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class MediaLoadingSwitchMap {
    /**
     * The table has one slot per status: ERROR, SUCCESS and LOADING read 1, 2 and 3, and any
     * further status reads the default 0.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
        STATUS_SWITCH_MAP[Resource.Status.LOADING.ordinal()] = 3;
    }
}
