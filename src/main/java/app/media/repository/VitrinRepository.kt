/*
 * Repository class that keeps the given VitrinApi as a private property.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.VitrinApi

class VitrinRepository(
    context: Context,
    private val vitrinApi: VitrinApi
) {
}
