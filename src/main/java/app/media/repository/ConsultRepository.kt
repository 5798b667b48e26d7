/*
 * Holds a ConsultApi instance, received through the constructor, as a private property.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.ConsultApi

class ConsultRepository(
    mContext: Context,
    private val mConsultApi : ConsultApi
){

}
