/*
 * Builds four ordinal-indexed tables that turn a Resource.Status into a label. The first three
 * give ERROR 1 and SUCCESS 2, leaving LOADING at 0. The fourth also covers LOADING and uses
 * different numbering.
 */
package ir.braderio.teentaak.View.Fragment.Content.education;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels, one table per switch.
public final class ContentLoadingSwitchMap {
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
        // In this table LOADING is 1, ERROR is 2 and SUCCESS is 3. A label of 2 therefore means
        // SUCCESS in the other tables but ERROR here.
        STATUS_SWITCH_MAP_4 = new int[Resource.Status.values().length];
        STATUS_SWITCH_MAP_4[Resource.Status.LOADING.ordinal()] = 1;
        STATUS_SWITCH_MAP_4[error.ordinal()] = 2;
        STATUS_SWITCH_MAP_4[success.ordinal()] = 3;
    }
}
