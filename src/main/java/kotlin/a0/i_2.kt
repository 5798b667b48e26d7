package kotlin.a0

/** The open base of [Sequences]'s sequence builders. */
internal open class i_2
