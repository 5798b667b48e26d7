package kotlin.a0

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence that can be consumed only once. 
 */
class ConstrainedOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {

    /** The wrapped sequence.
     *  Set to null when [iterator] was called. */
    private val sequenceRef = AtomicReference(sequence)

    /**
     * getAndSet swaps in null atomically, so even under concurrent calls only one caller gets the
     * iterator.
     */
    override fun iterator(): Iterator<T> {
        val sequence = sequenceRef.getAndSet(null)
            ?: throw IllegalStateException("This sequence can be consumed only once.")
        // Any later call finds null and throws IllegalStateException.
        return sequence.iterator()
    }
}
