/*
 * Keeps five separate int tables, each indexed by a Resource.Status ordinal, and all with the same
 * content: ERROR gives 1, SUCCESS gives 2 and other statuses give 0. Because they are distinct
 * arrays, changing the labels in one table leaves the other four unchanged. All five are filled
 * once, in order, by the static block when the class first loads.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels, one table per switch.
public final class MediaStatusSwitchMap {
    /**
     * Only this table is allocated where it is declared; the four final tables below must each be
     * assigned exactly once in the static block.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];
    public static final int[] STATUS_SWITCH_MAP_2;
    public static final int[] STATUS_SWITCH_MAP_3;
    public static final int[] STATUS_SWITCH_MAP_4;
    public static final int[] STATUS_SWITCH_MAP_5;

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
        STATUS_SWITCH_MAP_5 = new int[Resource.Status.values().length];
        STATUS_SWITCH_MAP_5[error.ordinal()] = 1;
        STATUS_SWITCH_MAP_5[success.ordinal()] = 2;
    }
}
