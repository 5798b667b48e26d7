/*
 * Keeps the supplied MatchApi in a private field and offers no methods.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.MatchApi

class MatchRepository(mContext: Context, mMatchApi: MatchApi) {
    @Suppress("UNUSED_PARAMETER")
    private val matchApi = mMatchApi
}
