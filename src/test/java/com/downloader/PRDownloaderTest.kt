package com.downloader

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Random
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Files come from a local HTTP server; listeners must run on the main thread. */
@RunWith(RobolectricTestRunner::class)
class PRDownloaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val content = ByteArray(200_000).also { Random(3).nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private var complete = false
    private var error: Error? = null
    private val progress = mutableListOf<Progress>()
    private var starts = 0

    @Before
    fun setUp() {
        server.createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, content.size.toLong())
            exchange.responseBody.write(content)
            exchange.close()
        }
        server.createContext("/missing") { exchange ->
            val body = """{"errors":{"message":"gone"}}""".toByteArray()
            exchange.responseHeaders.add("X-Reason", "test")
            exchange.sendResponseHeaders(404, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun start(path: String, dir: File): Int =
        PRDownloader.download("http://127.0.0.1:${server.address.port}$path", dir.path, "app.apk")
            .build()
            .setOnStartOrResumeListener { starts++ }
            .setOnProgressListener {
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                progress += it
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    complete = true
                }

                override fun onError(error: Error) {
                    this@PRDownloaderTest.error = error
                }
            })

    private fun runMainUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun downloadsTheFileAndReportsProgress() {
        val dir = folder.newFolder()
        start("/app.apk", dir)
        runMainUntil { complete || error != null }

        assertNull(error)
        assertArrayEquals(content, File(dir, "app.apk").readBytes())
        assertFalse(File(dir, "app.apk.part").exists())
        assertEquals(1, starts)
        assertEquals(content.size.toLong(), progress.last().currentBytes)
        assertEquals(content.size.toLong(), progress.last().totalBytes)
    }

    @Test
    fun serverErrorCarriesStatusBodyAndHeaders() {
        val dir = folder.newFolder()
        start("/missing", dir)
        runMainUntil { complete || error != null }

        assertFalse(complete)
        assertTrue(error!!.isServerError)
        assertFalse(error!!.isConnectionError)
        assertEquals(404, error!!.responseCode)
        assertEquals("""{"errors":{"message":"gone"}}""", error!!.serverErrorMessage)
        assertEquals(listOf("test"), error!!.headerFields["X-Reason"] ?: error!!.headerFields["x-reason"])
        assertFalse(File(dir, "app.apk").exists())
    }

    @Test
    fun connectionFailureIsAConnectionError() {
        val port = server.address.port
        server.stop(0)
        val dir = folder.newFolder()
        PRDownloader.download("http://127.0.0.1:$port/app.apk", dir.path, "app.apk").build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    complete = true
                }

                override fun onError(error: Error) {
                    this@PRDownloaderTest.error = error
                }
            })
        runMainUntil { complete || error != null }

        assertTrue(error!!.isConnectionError)
        assertTrue(error!!.connectionException != null)
    }
}
