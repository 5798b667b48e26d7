package ir.braderio.teentaak.Model

import java.io.Serializable

/** The user's own entry in a competition. */
class CompetitionUser : Serializable
