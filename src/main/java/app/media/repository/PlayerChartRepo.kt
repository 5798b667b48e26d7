/*
 * Keeps a PlayerChartApi in a private field and exposes no members of its own.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.PlayerChartApi

class PlayerChartRepo(
    mContext: Context,
    mPlayerChartApi: PlayerChartApi
) {

    private val playerChartApi = mPlayerChartApi

}
