package ir.norsabex.lib.Translate

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Translates text through the translation service at [url] ("POST translate" with the JSON
 * {q, source, target, format}, answered by {"translatedText"} or, on an error, {"error"}).
 * The request starts when the object is made; the result goes to the listener on the main thread,
 * so a listener set right after construction gets it. Without a listener it is dropped.
 */
class TranslateAPI(langFrom: String, langTo: String, text: String) {

    interface TranslateListener {
        fun onSuccess(translatedText: String)
        fun onFailure(ErrorText: String)
    }

    private var listener: TranslateListener? = null
    private val main = Handler(Looper.getMainLooper())

    init {
        val body = JsonObject().apply {
            addProperty("q", text)
            addProperty("source", langFrom)
            addProperty("target", langTo)
            addProperty("format", "text")
        }
        val request = Request.Builder()
            .url(url.trimEnd('/') + "/translate")
            .post(RequestBody.create(JSON, body.toString()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver { it.onFailure(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.use { parse(it) }
                deliver { l -> result.fold({ l.onSuccess(it) }, { l.onFailure(it.message.orEmpty()) }) }
            }
        })
    }

    fun setTranslateListener(listener: TranslateListener) {
        this.listener = listener
    }

    private fun parse(response: Response): Result<String> = try {
        val json = JsonParser.parseString(response.body()?.string().orEmpty()).asJsonObject
        when {
            response.isSuccessful && json.has("translatedText") ->
                Result.success(json.get("translatedText").asString)
            json.has("error") -> Result.failure(Exception(json.get("error").asString))
            else -> Result.failure(Exception("HTTP ${response.code()}"))
        }
    } catch (e: Exception) {
        // not JSON, or not an object
        Result.failure(Exception("HTTP ${response.code()}: unreadable answer"))
    }

    private fun deliver(action: (TranslateListener) -> Unit) {
        main.post { listener?.let(action) }
    }

    companion object {
        /** Base URL of the translation service; tests point it at a local server. */
        var url = "https://translate.example/"

        private val JSON = MediaType.get("application/json; charset=utf-8")
        private val client = OkHttpClient()
    }
}
