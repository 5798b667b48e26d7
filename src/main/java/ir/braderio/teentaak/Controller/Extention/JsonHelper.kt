package ir.braderio.teentaak.Controller.Extention

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/*
 * Readers of the server's reply envelope:
 * {"success": 1 or 0, "data": an object or an array, "errors": {"code": 401001, "message": "..."}}.
 * Java sees the plain functions as JsonHelperKt.parseCheck(json) and so on. The extension forms
 * below are the same readers called on the reply.
 */

/** The reply's "success" flag; status is null when the reply has none. */
fun parseCheck(json: JsonObject): ResponseStatus = ResponseStatus(json.get("success").toIntOrNull())

/** The reply's "errors" object; message and code are null when it is absent. */
fun getErrors(json: JsonObject): ResponseError {
    val errors = json.get("errors")?.takeIf { it.isJsonObject }?.asJsonObject
    val message = errors?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
    return ResponseError(message, errors?.get("code").toIntOrNull())
}

/** The reply's "data" object; an empty object when data is absent or not an object. */
fun getData(json: JsonObject): JsonObject =
    json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

/** The reply's "data" list; an empty list when data is absent or not a list. */
fun getDataArray(json: JsonObject): JsonArray =
    json.get("data")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

/** A number, a numeric string or a boolean (true is 1); anything else is null. */
private fun JsonElement?.toIntOrNull(): Int? {
    if (this == null || !isJsonPrimitive) return null
    val primitive = asJsonPrimitive
    if (primitive.isBoolean) return if (primitive.asBoolean) 1 else 0
    return try {
        primitive.asInt
    } catch (e: NumberFormatException) {
        null
    }
}

@JvmName("parseCheckExt")
fun JsonObject.parseCheck(): ResponseStatus = parseCheck(this)

val JsonObject.parseCheck: ResponseStatus
    get() = parseCheck(this)

fun getStatus(json: JsonObject): ResponseStatus = parseCheck(json)

@JvmName("getErrorsExt")
fun JsonObject.getErrors(): ResponseError = getErrors(this)

val JsonObject.errors: ResponseError
    @JvmName("getErrorsProp") get() = getErrors(this)

fun JsonObject.parseMessage(): ResponseError = getErrors(this)

fun getMessage(json: JsonObject): ResponseError = getErrors(json)

@JvmName("getDataExt")
fun JsonObject.getData(): JsonObject = getData(this)

@JvmName("getDataArrayExt")
fun JsonObject.getDataArray(): JsonArray = getDataArray(this)

val JsonObject.dataArray: JsonArray
    @JvmName("getDataArrayProp") get() = getDataArray(this)

/** The same readers under the names MainActivityBase calls them by. */
object JsonHelper {
    fun parseResult(json: JsonObject): ResponseStatus = parseCheck(json)

    fun parseMessage(json: JsonObject): ResponseError = getErrors(json)

    fun getData(json: JsonObject): JsonObject = json.getData()
}
