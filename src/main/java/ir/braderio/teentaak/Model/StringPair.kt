/*
 * Holds two nullable strings; it is neither Serializable nor annotated for Gson.
 */
package ir.braderio.teentaak.Model

class StringPair(val first: String?, val second: String?)
