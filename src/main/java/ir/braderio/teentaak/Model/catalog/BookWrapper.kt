/*
 * Gives EpisodeGroup a concrete Book type argument and adds no fields of its own.
 */
package ir.braderio.teentaak.Model.catalog

class BookWrapper : EpisodeGroup<Book>()
