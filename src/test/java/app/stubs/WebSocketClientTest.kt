package app.stubs

import java.io.DataInputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import p.a.f.a
import p.a.j.h

/**
 * The client connects to a WebSocket server on localhost with the given headers, hears its
 * message, and its own message reaches the server.
 */
class WebSocketClientTest {

    private fun readLine(input: InputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    @Test
    fun exchangesTextWithServer() {
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        val requestHeaders = mutableMapOf<String, String>()
        var fromClient: String? = null
        val serverDone = CountDownLatch(1)
        thread {
            server.accept().use { socket ->
                val input = DataInputStream(socket.getInputStream())
                readLine(input)
                while (true) {
                    val line = readLine(input)
                    if (line.isEmpty()) break
                    val colon = line.indexOf(':')
                    requestHeaders[line.substring(0, colon).trim().lowercase()] = line.substring(colon + 1).trim()
                }
                val accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest(
                        (requestHeaders["sec-websocket-key"] + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()
                    )
                )
                val out = socket.getOutputStream()
                out.write(
                    ("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                        "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray()
                )
                val hello = "{\"type\":\"hello\"}".toByteArray()
                out.write(byteArrayOf(0x81.toByte(), hello.size.toByte()))
                out.write(hello)
                out.flush()
                // one masked text frame from the client
                input.readUnsignedByte()
                val length = input.readUnsignedByte() and 0x7f
                val mask = ByteArray(4).also { input.readFully(it) }
                val payload = ByteArray(length).also { input.readFully(it) }
                for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                fromClient = String(payload)
                serverDone.countDown()
            }
        }

        val opened = CountDownLatch(1)
        val messages = mutableListOf<String>()
        val received = CountDownLatch(1)
        val client = object : a(URI("ws://127.0.0.1:${server.localPort}/match"), mapOf("user_id" to "42")) {
            override fun S(serverHandshake: h) {
                opened.countDown()
            }

            override fun Q(s: String) {
                messages += s
                received.countDown()
            }

            override fun M(code: Int, reason: String, remote: Boolean) {}

            override fun P(ex: Exception) {}
        }
        client.G()
        assertTrue(opened.await(10, TimeUnit.SECONDS))
        assertTrue(client.L())
        assertTrue(received.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("{\"type\":\"hello\"}"), messages)
        client.V("{\"type\":\"answer\"}")
        assertTrue(serverDone.await(10, TimeUnit.SECONDS))
        assertEquals("{\"type\":\"answer\"}", fromClient)
        assertEquals("42", requestHeaders["user_id"])
        client.D()
        server.close()
    }
}
