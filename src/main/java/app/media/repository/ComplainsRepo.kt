/*
 * Fetches the complaint list from ComplainsApi in a suspend call. BaseRepo's callApi passes the
 * wrapped response to the given callback.
 */
package app.media.repository

import android.content.Context
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import ir.braderio.teentaak.Model.Complains as ComplainList
import ir.braderio.teentaak.data.remote.ComplainsApi

class ComplainsRepo(context: Context, private val complainsApi: ComplainsApi) : BaseRepo(context) {

    suspend fun getComplains(callback: ApiCallback<BaseResponseModel<ComplainList>>) =
        callApi(callback) { complainsApi.getComplains() }

}
