package ir.norsabex.lib.View.Grid

/** A cell of the asymmetric grid: how many columns and rows it spans. */
interface AsymmetricItem {
    val columnSpan: Int
    val rowSpan: Int
}
