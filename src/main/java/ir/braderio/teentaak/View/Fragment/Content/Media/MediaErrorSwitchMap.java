/*
 * Gives each Resource.Status an int label looked up by ordinal: ERROR yields 1, SUCCESS yields 2,
 * and any other status yields 0.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class MediaErrorSwitchMap {
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
    }
}
