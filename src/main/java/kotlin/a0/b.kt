/*
 * Sequence that also offers a(n), returning a sequence for an Int.
 */
package kotlin.a0

interface b<T> : Sequence<T> {

    fun a(n: Int): Sequence<T>
}
