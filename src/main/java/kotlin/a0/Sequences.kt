package kotlin.a0

internal open class Sequences : i_2() {
    companion object {
        @JvmStatic
        fun <T> asSequence(source: Iterator<T>): Sequence<T> = constrainOnce(object : Sequence<T> {
            override fun iterator(): Iterator<T> = source
        })

        // Wraps the sequence so that it can be iterated only once, unless it already is such a wrapper.
        @JvmStatic
        fun <T> constrainOnce(sequence: Sequence<T>): Sequence<T> =
            if (sequence !is ConstrainedOnceSequence<*>) ConstrainedOnceSequence(sequence) else sequence

        /**
         * The cast is sound because the empty object never yields an element.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> emptySequence(): Sequence<T> = EmptySequence as Sequence<T>

        /**
         * The result is single-use, so a second iteration throws.
         */
        @JvmStatic
        fun <T> generateSequence(nextFunction: () -> T): Sequence<T> = constrainOnce(GeneratorSequence(nextFunction, { _: T -> nextFunction() }))
    }
}
