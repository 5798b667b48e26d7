/*
 * Keeps the given ServiceMarketApi in a private field and does not store the context.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.ServiceMarketApi

class ServiceMarketRepo (mContext: Context, mServiceMarketApi: ServiceMarketApi) {
   private val serviceMarketApi:ServiceMarketApi = mServiceMarketApi
}
