package kotlin.a0

/** The open base of [j_2]'s sequence builders. */
internal open class i_2
