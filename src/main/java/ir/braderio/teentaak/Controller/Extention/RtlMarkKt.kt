/*
 * Prefixes text with the Unicode right-to-left mark; a null receiver yields the mark followed by
 * "null".
 */
package ir.braderio.teentaak.Controller.Extention

fun String?.addRtlMark(): String{
    return "\u200F$this"
}
