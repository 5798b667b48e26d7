package ir.norsabex.lib.StackFragment

/** Options of a navigation transaction; the library passes none (null) at present. */
class FragNavTransactionOptions
