package kotlin.a0

internal open class j_2 : i_2() {
    companion object {
        @JvmStatic
        fun <T> a(source: Iterator<T>): f_2<T> = b(object : f_2<T> {
            override fun iterator(): Iterator<T> = source
        })

        // Wraps the sequence so that it can be iterated only once, unless it already is such a wrapper.
        @JvmStatic
        fun <T> b(sequence: f_2<T>): f_2<T> =
            if (sequence !is kotlin.a0.a<*>) kotlin.a0.a(sequence) else sequence

        /**
         * The cast is sound because the empty object never yields an element.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> c(): f_2<T> = c as f_2<T>

        /**
         * The result is single-use, so a second iteration throws.
         */
        @JvmStatic
        fun <T> d(nextFunction: () -> T): f_2<T> = b(e_2(nextFunction, { _: T -> nextFunction() }))
    }
}
