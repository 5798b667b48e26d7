/*
 * Declares a class that keeps an AnalyzerApi and defines no methods.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.AnalyzerApi

class AnalyzerRepo(mContext: Context, private val mAnalyzerApi: AnalyzerApi)
