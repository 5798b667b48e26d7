/*
 * Where to open content, browse or inApp, with no attached values.
 */
package app.model.types

enum class OpenTarget {
    browse,
    inApp
}
