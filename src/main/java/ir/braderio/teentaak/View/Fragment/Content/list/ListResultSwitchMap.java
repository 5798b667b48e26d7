/*
 * Fills four distinct tables, each indexed by a Resource.Status ordinal, giving ERROR 1, SUCCESS 2
 * and every other status 0. They are built once, in order, when the class loads. Because they are
 * separate arrays, editing one leaves the rest unchanged.
 */
package ir.braderio.teentaak.View.Fragment.Content.list;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels, one table per switch.
public final class ListResultSwitchMap {
    /**
     * Each table is sized by values().length, so every status's ordinal is a valid index.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];
    public static final int[] STATUS_SWITCH_MAP_2;
    public static final int[] STATUS_SWITCH_MAP_3;
    public static final int[] STATUS_SWITCH_MAP_4;

    static {
        Resource.Status error = Resource.Status.ERROR;
        STATUS_SWITCH_MAP[error.ordinal()] = 1;
        Resource.Status success = Resource.Status.SUCCESS;
        STATUS_SWITCH_MAP[success.ordinal()] = 2;
        STATUS_SWITCH_MAP_2 = new int[Resource.Status.values().length];
        STATUS_SWITCH_MAP_2[error.ordinal()] = 1;
        STATUS_SWITCH_MAP_2[success.ordinal()] = 2;
        STATUS_SWITCH_MAP_3 = new int[Resource.Status.values().length];
        STATUS_SWITCH_MAP_3[error.ordinal()] = 1;
        STATUS_SWITCH_MAP_3[success.ordinal()] = 2;
        STATUS_SWITCH_MAP_4 = new int[Resource.Status.values().length];
        STATUS_SWITCH_MAP_4[error.ordinal()] = 1;
        STATUS_SWITCH_MAP_4[success.ordinal()] = 2;
    }
}
