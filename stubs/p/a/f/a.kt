// Stand-in for an obscured WebSocket client the app names p.a.f.a (none served here under that name).
// OnlineMatchActivity builds it as a(uri, headers), overrides its callbacks S (opened, with a p.a.j.h),
// Q (a text message), M (closed: code, reason, remote) and P (an error), and calls G() to connect,
// L() to ask whether it is open, V(text) to send, D() and T() to close, and X(socket) with a TLS
// socket. It hands on to the served OkHttp 3 WebSocket: the headers go with the upgrade request,
// an upgrade the server refuses with an HTTP status is reported to M(..) with that status and its
// line, and other failures go to P(..). OkHttp opens its own TLS connections with the platform's
// trust, so the socket handed to X(..) is only kept.
package p.a.f

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import p.a.j.h
import java.net.Socket
import java.net.URI

abstract class a(private val uri: URI, private val headers: Map<String, String>) {

    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var open = false

    @Volatile
    private var closedHere = false

    private var plainSocket: Socket? = null

    abstract fun S(serverHandshake: h)

    abstract fun Q(s: String)

    abstract fun M(code: Int, reason: String, remote: Boolean)

    abstract fun P(ex: Exception)

    /** Connects in the background; the callbacks come on OkHttp's threads. */
    fun G() {
        val request = Request.Builder().url(httpUrl(uri)).apply {
            headers.forEach { (name, value) -> header(name, value) }
        }.build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open = true
                S(h(response.code(), response.message()))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Q(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open = false
                M(code, reason, !closedHere)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                val wasOpen = open
                open = false
                if (!wasOpen && response != null && response.code() != 101) {
                    val code = response.code()
                    M(
                        CLOSE_PROTOCOL_ERROR,
                        "Invalid status code received: $code Status line: HTTP/1.1 $code ${response.message()}",
                        false
                    )
                } else {
                    P(t as? Exception ?: Exception(t))
                }
            }
        })
    }

    fun L(): Boolean = open

    /** Queues the text; false when the socket is not there or already closing. */
    fun V(text: String): Boolean = socket?.send(text) ?: false

    fun D() {
        close()
    }

    fun T() {
        close()
    }

    fun X(socket: Socket) {
        plainSocket = socket
    }

    private fun close() {
        closedHere = true
        socket?.close(CLOSE_NORMAL, null)
    }

    private companion object {
        const val CLOSE_NORMAL = 1000
        const val CLOSE_PROTOCOL_ERROR = 1002
        val client: OkHttpClient by lazy { OkHttpClient() }

        /** OkHttp takes ws:// and wss:// addresses and maps them to http(s). */
        fun httpUrl(uri: URI): String = uri.toString()
    }
}
