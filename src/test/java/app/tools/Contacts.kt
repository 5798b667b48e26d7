/*
 * Answers contact queries with a single contact, id 1, whose name and mobile number are set by
 * install. Any query gets one row, except a phone query whose first selection argument is not "1",
 * which gets an empty cursor. The values in that row come from the column names: _ID is "1",
 * DISPLAY_NAME is the name and any other column is the mobile number. install registers the
 * provider under the contacts authority with Robolectric's ShadowContentResolver, so the app's
 * resolver queries reach it.
 */
package app.tools

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.robolectric.shadows.ShadowContentResolver

/**
 * A stand-in for the device's contacts with one contact (id 1): the picked contact's row and its
 * mobile number, as a contact picker would leave them.
 */
class Contacts private constructor(private val name: String, private val mobile: String) : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        // A query counts as a phone query when its URI starts with the phone content URI; other
        // URIs, such as picked, are treated as contact queries.
        val phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())
        // With no projection the cursor gets only the id and the name columns.
        val columns = projection ?: arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        // Phone numbers are only given for contact 1; any other id, or a missing selection
        // argument, returns the cursor with no rows.
        if (phones && args?.firstOrNull() != "1") return cursor
        cursor.addRow(columns.map {
            when (it) {
                ContactsContract.Contacts._ID -> "1"
                ContactsContract.Contacts.DISPLAY_NAME -> name
                else -> mobile
            }
        })
        return cursor
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report 0 rows changed.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** The contact the picker hands back. */
        val picked: Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")

        /**
         * Call this before the host is launched, so that the app's contact lookups reach this
         * provider.
         */
        fun install(name: String, mobile: String) {
            ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, Contacts(name, mobile))
        }
    }
}
