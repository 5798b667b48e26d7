package kotlin.a0

import java.util.NoSuchElementException

/**
 * A sequence that returns values from the underlying [sequence] that either match or do not match
 * the specified [predicate].
 *
 * @param sendWhen if `true`, values for which the predicate returns `true` are returned. Otherwise,
 * values for which the predicate returns `false` are returned
 */
class FilteringSequence<T>(
    sequence: Sequence<T>, private val sendWhen: Boolean, predicate: (T) -> Boolean
) : Sequence<T> {

    private val sequence: Sequence<T> = sequence
    private val predicate: (T) -> Boolean = predicate

    /**
     * Each call makes an independent iterator over a fresh iterator of the source.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val iterator = sequence.iterator()
        // The state is -1 when the next match is not yet looked up, 0 when the source is
        // exhausted, and 1 when nextItem holds a match.
        private var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        private var nextItem: T? = null

        // Pulls items until one whose predicate result equals sendWhen; the predicate runs once per
        // item pulled.
        private fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun next(): T {
            // next() may be called without hasNext(), so it fetches the pending match itself.
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem
            // Clearing nextItem drops the reference to an item already handed out.
            nextItem = null
            // Resetting to -1 makes the next call look further ahead.
            nextState = -1

            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        // Repeated calls do not advance the source once a match is waiting in nextItem.
        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }

}
