/*
 * Stores a PaymentApi privately over a BaseDataSource built from the Context, adding no
 * operations.
 */
package app.media.repository

import android.content.Context
import app.data.common.BaseDataSource
import ir.braderio.teentaak.data.remote.PaymentApi

class PaymentRepo(
    mContext: Context,
    mPaymentApi: PaymentApi
):BaseDataSource(mContext) {

    private val paymentApi = mPaymentApi

}
