package kotlin.a0

import java.util.NoSuchElementException

/**
 * A sequence that returns values from the underlying [sequence] that either match or do not match
 * the specified [predicate].
 *
 * @param b if `true`, values for which the predicate returns `true` are returned. Otherwise,
 * values for which the predicate returns `false` are returned
 */
class d<T>(
    sequence: Sequence<T>, private val b: Boolean, predicate: (T) -> Boolean
) : Sequence<T> {

    private val a: Sequence<T> = sequence
    private val c: (T) -> Boolean = predicate

    /**
     * Each call makes an independent iterator over a fresh iterator of the source.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val e = a.iterator()
        // The state is -1 when the next match is not yet looked up, 0 when the source is
        // exhausted, and 1 when g holds a match.
        private var f: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        private var g: T? = null

        // Pulls items until one whose predicate result equals b; the predicate runs once per item
        // pulled.
        private fun a() {
            while (e.hasNext()) {
                val item = e.next()
                if (c(item) == b) {
                    g = item
                    f = 1
                    return
                }
            }
            f = 0
        }

        override fun next(): T {
            // next() may be called without hasNext(), so it fetches the pending match itself.
            if (f == -1)
                a()

            if (f == 0)
                throw NoSuchElementException()
            val result = g
            // Clearing g drops the reference to an item already handed out.
            g = null
            // Resetting to -1 makes the next call look further ahead.
            f = -1

            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        // Repeated calls do not advance the source once a match is waiting in g.
        override fun hasNext(): Boolean {
            if (f == -1)
                a()
            return f == 1
        }
    }

}
