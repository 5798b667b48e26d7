package kotlin.a0

/**
 * A sequence that starts with the value of [first] and takes each further value from [next]
 * applied to the one before; it ends at the first null.
 */
internal class GeneratorSequence<T>(private val first: () -> T?, private val next: (T) -> T?) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private var started = false
        private var pending: T? = null
        private var fetched = false

        private fun fetch() {
            if (!fetched) {
                pending = if (started) pending?.let(next) else first()
                started = true
                fetched = true
            }
        }

        override fun hasNext(): Boolean {
            fetch()
            return pending != null
        }

        override fun next(): T {
            fetch()
            val value = pending ?: throw NoSuchElementException()
            fetched = false
            return value
        }
    }
}
