/*
 * Provides one ordinal-indexed table sending ERROR to 1 and SUCCESS to 2.
 */
package ir.braderio.teentaak.View.Fragment.Content.News;

import lib.core.base.remote.model.Resource;

// Maps Resource.Status ordinals to switch case labels.
public final class NewsErrorSwitchMap {
    /**
     * Any status not written below, such as LOADING, keeps Java's default array value 0.
     */
    public static final int[] STATUS_SWITCH_MAP = new int[Resource.Status.values().length];

    static {
        STATUS_SWITCH_MAP[Resource.Status.ERROR.ordinal()] = 1;
        STATUS_SWITCH_MAP[Resource.Status.SUCCESS.ordinal()] = 2;
    }
}
