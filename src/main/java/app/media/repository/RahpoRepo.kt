/*
 * Pairs a private RahpoApi with a BaseDataSource built from the given context.
 */
package app.media.repository

import android.content.Context
import app.data.common.BaseDataSource
import ir.braderio.teentaak.data.remote.RahpoApi

class RahpoRepo(mContext: Context, private val mRahpoApi: RahpoApi) : BaseDataSource(mContext)
