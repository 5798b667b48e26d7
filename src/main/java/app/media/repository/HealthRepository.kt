/*
 * Keeps the supplied HealthApi in a private field and offers no methods.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.HealthApi

class HealthRepository(mContext: Context, mHealthApi: HealthApi) {
    @Suppress("UNUSED_PARAMETER")
    private val healthApi = mHealthApi
}
