/*
 * Wraps the WalletApi endpoints as LiveData of CustomResult. The balance and reduce calls run
 * inside coroutine liveData builders. Each builder first emits loading, then collects the status
 * stream from callApi and turns a success body into success or error using parseCheck, getData and
 * getErrors. Charging instead enqueues a Retrofit call and returns a MutableLiveData before the
 * response arrives, filling it in later from the callback. Transport failures become the
 * requestFailed string, while rejected responses carry the body's error text.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.liveData
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.data.common.CustomResult.Factory.factory
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.data.remote.WalletApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletRepository(private val mContext: Context,private val mWalletApi: WalletApi) : BaseDataSource(mContext) {

     fun getWalletBalance(scope: CoroutineScope): LiveData<CustomResult<Int>> {
        // A timeout of 0 means the block is cancelled as soon as the LiveData loses its last
        // active observer, and it starts again from loading when observed again.
        return liveData(scope.coroutineContext, 0L) {
            emit(factory.loading<Int>())
            val responseStatus = callApi { mWalletApi.getWalletBalance() }
            // Each result from callApi is handled in turn; LOADING adds nothing because loading
            // was already emitted.
            responseStatus.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let {
                            // A parseCheck value of 1 marks an accepted response; any other value
                            // is treated as a rejection and its errors are emitted.
                            if (parseCheck(it).value == 1) {
                                val data = getData(it)
                                // The balance arrives as a string field, so "250" becomes 250; if
                                // the field is missing or null, nothing follows the loading value.
                                data["balance"]?.asString?.toInt()?.let { it1 ->
                                    emitSource(MutableLiveData<Int>().apply { value = it1 }.map { balance ->
                                        factory.success(balance)
                                    })
                                }
                            } else {
                                val errors = getErrors(it)
                                emit(factory.error<Int>(CustomResult.ErrorMessage(errors.value.toString())))
                            }
                        }
                    }
                    CustomResult.Status.ERROR -> {
                        // The requestFailed string replaces any transport error detail.
                        emit(factory.error<Int>(CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))))
                    }
                    CustomResult.Status.LOADING -> { }
                }
            }
        }
    }



    /**
     * buyWebinar is sent unchanged as the request body; a successful result carries no data, only
     * successEmpty.
     */
    fun getWalletReduce(scope: CoroutineScope, buyWebinar: JsonObject): LiveData<CustomResult<Any>> {
        return liveData(scope.coroutineContext, 0L) {
            emit(factory.loading<Any>())
            val responseStatus = callApi { mWalletApi.getWalletReduce(buyWebinar) }
            responseStatus.collect { result ->
                when(result.status){
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let {
                        if(parseCheck(it).value==1){
                            emit(factory.successEmpty<Any>())
                        }
                        else{
                            val errors=getErrors(it)
                            emit(factory.error<Any>(CustomResult.ErrorMessage(errors.value.toString())))
                        }
                        }
                    }

                    CustomResult.Status.ERROR -> {
                        emit(factory.error<Any>(CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))))
                    }

                    CustomResult.Status.LOADING -> {

                    }

                }
            }
        }
    }

    /**
     * Returns at once holding loading; the value changes only when the callback runs.
     */
    fun chargeWallet(token: String): MutableLiveData<CustomResult<String>> {
            val result = MutableLiveData<CustomResult<String>>()
            result.value = CustomResult.factory.loading()
           // Retrofit on Android delivers these callbacks on the main thread, which setValue
           // requires.
           mWalletApi.walletCharge(token).enqueue(object :Callback<JsonObject>{
               override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                   result.value = CustomResult.factory.error(CustomResult.ErrorMessage(mContext.getString(StringIds.requestFailed)))
               }

               override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                   try {
                       // A null body throws here and a missing link throws below; both land in the
                       // catch and leave the LiveData at loading.
                       val resTemp=response.body()!!
                       if (parseCheck(resTemp).value==1) {
                           val data= getData(resTemp)
                       // The payload's link field becomes the success string.
                       result.setValue(factory.success(data["link"].asString))
                   } else{
                           result.setValue(factory.error<String>(CustomResult.ErrorMessage(getErrors(resTemp).value.toString())))
                       }
                   } catch (e:Exception){
                       e.printStackTrace()
                   }
               }

           })
            return result
        }

}
