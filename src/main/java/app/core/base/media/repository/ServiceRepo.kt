package app.core.base.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.ServiceApi

/**
 * The repository over ServiceApi, bound in the DI module by ServiceRepoFactory. Like
 * ServiceMarketRepo, it does not extend BaseDataSource and does not keep the context.
 */
class ServiceRepo(mContext: Context, mServiceApi: ServiceApi) {
    private val serviceApi: ServiceApi = mServiceApi
}
