package kotlin.a0

internal open class j_2 : i_2() {
    companion object {
        @JvmStatic
        fun <T> a(source: Iterator<T>): Sequence<T> = b(object : Sequence<T> {
            override fun iterator(): Iterator<T> = source
        })

        // Wraps the sequence so that it can be iterated only once, unless it already is such a wrapper.
        @JvmStatic
        fun <T> b(sequence: Sequence<T>): Sequence<T> =
            if (sequence !is kotlin.a0.a<*>) kotlin.a0.a(sequence) else sequence

        /**
         * The cast is sound because the empty object never yields an element.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> c(): Sequence<T> = c as Sequence<T>

        /**
         * The result is single-use, so a second iteration throws.
         */
        @JvmStatic
        fun <T> d(nextFunction: () -> T): Sequence<T> = b(e_2(nextFunction, { _: T -> nextFunction() }))
    }
}
