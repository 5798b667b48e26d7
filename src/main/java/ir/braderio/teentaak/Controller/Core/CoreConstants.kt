package ir.braderio.teentaak.Controller.Core

/**
 * Database class handed to FlowManager when running record transactions.
 */
class CoreConstants private constructor()
