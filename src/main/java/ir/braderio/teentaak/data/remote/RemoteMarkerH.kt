/*
 * Declares an empty interface that has no members or default methods.
 */
package ir.braderio.teentaak.data.remote

interface RemoteMarkerH
