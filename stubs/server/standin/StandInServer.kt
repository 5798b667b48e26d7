// Stand-in for the app's back-end server, which can't be had here: a plain HTTP server on this
// machine (OkHttp's MockWebServer) that answers each request with the JSON a data folder holds
// for its method and path, and records every request it received.
//
// Data folder: <path>/<METHOD>.json answers METHOD <path> (e.g. api/v1/login/POST.json for
// POST /api/v1/login). <path>/<METHOD>@name=value[&name=value].json answers instead when every
// named query, form or JSON-body field of the request has that value (first match by file name).
// With no file the reply is the app's error envelope with HTTP 404. "{{port}}" in a file is
// replaced by the server's port (for a URL that must point back at it, e.g. newServerDomain).
// <path>/<METHOD>.throttle ("<bytes> <ms>") sends that answer <bytes> at a time, <ms> apart, and
// answers a "Range: bytes=N-" request with 206 and the bytes from N (a download paused, resumed).
//
// WebSocket (the match server's part): a GET with "Upgrade: websocket" to a path whose folder holds
// WEBSOCKET.json is upgraded. That file is a JSON array of arrays of messages: the first array is
// sent when the socket opens, the n-th after the app's (n-1)-th message; the string "close" in
// place of a message closes the socket from the server's side. The upgrade is recorded
// as a GET whose fields are its request headers, each message the app sends as method "WS" with
// the message's JSON fields and its text as body. Without WEBSOCKET.json the upgrade is refused
// with "404 Not Found".
package server.standin

import com.google.gson.JsonParser
import com.google.gson.JsonArray
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer(private val dataDir: File) {

    /** One request as the app sent it: its fields are the query, form and JSON-body fields. */
    class Received(val method: String, val path: String, val fields: Map<String, String>, val body: String)

    private val server = MockWebServer()

    val received: MutableList<Received> = CopyOnWriteArrayList()

    /** The base URL the app's stored setting points at, ending in "/". */
    val baseUrl: String
        get() = server.url("/").toString()

    /** Listens on [port] (0: any free one). */
    fun start(port: Int = 0): StandInServer {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        })
        server.start(port)
        return this
    }

    /** Stops listening; a connection the app still holds open may finish on its own later. */
    fun shutdown() {
        try {
            server.shutdown()
        } catch (e: java.io.IOException) {
            // MockWebServer gives up waiting (5 s) for an open connection's thread; the port is free.
        }
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath().trim('/')
        val body = request.body.readUtf8()
        val fields = LinkedHashMap<String, String>()
        for (name in url.queryParameterNames()) fields[name] = url.queryParameter(name) ?: ""
        fields.putAll(bodyFields(request.getHeader("Content-Type") ?: "", body))
        val method = request.method ?: "GET"
        received.add(Received(method, path, fields, body))
        val script = File(File(dataDir, path), "WEBSOCKET.json")
        if ("websocket".equals(request.getHeader("Upgrade"), true)) {
            received.removeAt(received.size - 1)
            received.add(Received(method, path, request.headers.names().associateWith { request.getHeader(it) }, body))
            if (!script.isFile) return MockResponse().setStatus("HTTP/1.1 404 Not Found")
            return MockResponse().withWebSocketUpgrade(socket(path, script))
        }
        val file = pick(File(dataDir, path), method, fields)
            ?: return json(404, "{\"success\":0,\"data\":null,\"errors\":{\"code\":404,\"message\":\"$method /$path: no answer\"}}")
        val reply = json(200, file.readText().replace("{{port}}", server.port.toString()))
        val throttle = File(file.parentFile, "$method.throttle").takeIf { it.isFile }?.readText()?.trim()?.split(' ')
            ?: return reply
        val from = Regex("bytes=(\\d+)-").find(request.getHeader("Range") ?: "")?.groupValues?.get(1)?.toLong()
        if (from != null) reply.setResponseCode(206).setBody(reply.body.apply { skip(from) })
        return reply.throttleBody(throttle[0].toLong(), throttle[1].toLong(), java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** Sends the script's first messages on open and the next ones after each message of the app. */
    private fun socket(path: String, script: File) = object : WebSocketListener() {
        val steps = JsonParser.parseString(script.readText().replace("{{port}}", server.port.toString())).asJsonArray
        var step = 0

        fun next(socket: WebSocket) {
            if (step < steps.size()) (steps[step++] as JsonArray).forEach {
                if (it.isJsonPrimitive && it.asString == "close") socket.close(1000, "bye") else socket.send(it.toString())
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) = next(webSocket)

        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = runCatching { JsonParser.parseString(text).asJsonObject.entrySet() }.getOrDefault(emptySet())
            received.add(Received("WS", path, json.filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }, text))
            next(webSocket)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }
    }

    private fun pick(dir: File, method: String, fields: Map<String, String>): File? {
        val variants = dir.listFiles { f -> f.name.startsWith("$method@") && f.name.endsWith(".json") }
            ?.sortedBy { it.name }.orEmpty()
        for (file in variants) {
            val wanted = file.name.removePrefix("$method@").removeSuffix(".json").split('&')
                .map { it.substringBefore('=') to it.substringAfter('=', "") }
            if (wanted.all { (name, value) -> fields[name] == value }) return file
        }
        return File(dir, "$method.json").takeIf { it.isFile }
    }

    private fun bodyFields(contentType: String, body: String): Map<String, String> {
        val fields = LinkedHashMap<String, String>()
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            for (pair in body.split('&').filter { it.isNotEmpty() }) {
                fields[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] =
                    URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
        } else if (contentType.startsWith("application/json") && body.trimStart().startsWith("{")) {
            for ((name, value) in JsonParser.parseString(body).asJsonObject.entrySet()) {
                if (value.isJsonPrimitive) fields[name] = value.asString
            }
        } else if (contentType.startsWith("multipart/form-data")) {
            Regex("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n").findAll(body)
                .forEach { fields[it.groupValues[1]] = it.groupValues[2] }
        }
        return fields
    }

    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)
}
