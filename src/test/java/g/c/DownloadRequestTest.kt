package g.c

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Random
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** g.c.g_2.c(url, dir, name).a() really fetches a file from a local server and calls back. */
@RunWith(RobolectricTestRunner::class)
class DownloadRequestTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val content = ByteArray(100_000).also { Random(3).nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        server.createContext("/q.txt") { exchange ->
            exchange.sendResponseHeaders(200, content.size.toLong())
            exchange.responseBody.write(content)
            exchange.close()
        }
        server.createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun runMainUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fileArrivesWithProgressAndCompletion() {
        val dir = File(folder.root, "Books")
        var started = 0
        var complete = false
        var failure: a? = null
        val seen = mutableListOf<j_2>()
        val request: g.c.r.a = g_2.c("http://127.0.0.1:${server.address.port}/q.txt", dir.path, "7.txt").a()
        request.I(object : f_2 {
            override fun a() {
                started++
            }
        })
        request.G(object : d {
            override fun f() {}
        })
        request.F(object : b {
            override fun c() {}
        })
        request.H(object : e_2 {
            override fun a(progress: j_2?) {
                seen += progress!!
            }
        })
        val id = request.N(object : c {
            override fun a() {
                complete = true
            }

            override fun b(error: a?) {
                failure = error
            }
        })
        assertTrue(id > 0)

        runMainUntil { complete || failure != null }

        assertNull(failure)
        assertArrayEquals(content, File(dir, "7.txt").readBytes())
        assertEquals(1, started)
        assertTrue(seen.isNotEmpty())
        assertEquals(content.size.toLong(), seen.last().e)
        assertEquals(content.size.toLong(), seen.last().f)
    }

    @Test
    fun serverErrorIsReported() {
        var complete = false
        var failure: a? = null
        g_2.c("http://127.0.0.1:${server.address.port}/missing", folder.root.path, "x.txt").a()
            .N(object : c {
                override fun a() {
                    complete = true
                }

                override fun b(error: a?) {
                    failure = error
                }
            })

        runMainUntil { complete || failure != null }

        assertNotNull(failure)
        assertTrue(failure.toString().contains("404"))
    }
}
