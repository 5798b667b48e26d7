package kotlin.t

/** Holds [e], the iterator that has no elements. */
object s {
    val e: Iterator<Nothing> = emptyList<Nothing>().iterator()
}
