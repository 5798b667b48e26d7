/*
 * Four profile field names: province, grade, mediaFile and gender; no values.
 */
package app.model.types

enum class ProfileField { province, grade, mediaFile, gender }
