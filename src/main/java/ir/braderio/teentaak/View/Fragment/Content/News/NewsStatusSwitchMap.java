/*
 * Maps ERROR to 1 and SUCCESS to 2 by ordinal; other statuses read 0.
 */
package ir.braderio.teentaak.View.Fragment.Content.News;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class NewsStatusSwitchMap {
    /**
     * The length comes from values(), so every ordinal is a valid index.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
    }
}
