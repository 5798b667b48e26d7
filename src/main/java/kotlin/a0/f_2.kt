package kotlin.a0

/** A sequence of values, iterated through [iterator]. */
interface f_2<out T> {
    operator fun iterator(): Iterator<T>
}
