/*
 * Shared sequence with no elements whose a(n) always returns itself.
 */
package kotlin.a0

import kotlin.t.s

internal object EmptySequence : Sequence<Nothing>, b<Nothing> {
    override fun iterator(): Iterator<Nothing> = s.e
    override fun a(n: Int): EmptySequence = EmptySequence
}
