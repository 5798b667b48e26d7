package ir.norsabex.lib.View.MoreView.link

/** The link between the data classes a MoreAdapter shows and the holder types that draw them. */
interface MoreLink {
    /**
     * Links the data class of item's holder (the T of its MoreViewHolder<T>) to that holder and
     * layout; a later registration for the same data class replaces the earlier one.
     */
    fun register(item: RegisterItem)
}
