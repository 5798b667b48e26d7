/*
 * Exercises the Downloader against a JDK HttpServer on a loopback port that serves a fixed 300
 * 000-byte random file. The handler records each request's Range header; for a whole-file request
 * it can stop after firstPart bytes and wait on a latch, giving a test time to pause, and a ranged
 * request gets the remainder with a 206. Progress arrives on the main looper, so the tests pump it
 * with runMainUntil while the listeners count starts, ends, progress, completion and errors.
 * tearDown opens the latch before stopping the server, so a waiting handler thread is released.
 */
package app.download

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadEndListener
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadStartListener
import java.io.File
import java.net.InetSocketAddress
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Files come from a local HTTP server, whole or in two parts around a pause. */
@RunWith(RobolectricTestRunner::class)
class DownloaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Seed 7 gives the same bytes on every run, so a mismatch means wrong bytes were written, not
     * different input.
     */
    private val content = ByteArray(300_000).also { Random(7).nextBytes(it) }
    /**
     * Port 0 lets the system pick a free port; url() reads the chosen one back from the server's
     * address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val ranges = mutableListOf<String?>()
    // The first whole-file answer sends this many bytes, then waits for the gate.
    private var firstPart = content.size
    /**
     * Opened only in tearDown, so a held first answer waits up to its 5 s timeout; if the client
     * has gone away by then, the write fails and the catch swallows it.
     */
    private val gate = CountDownLatch(1)

    /**
     * Listener results, read by the tests once runMainUntil sees the condition they wait for.
     */
    private var complete = false
    private var error: DownloadError? = null
    private val progress = mutableListOf<DownloadProgress>()
    private var starts = 0
    private var ends = 0

    @Before
    fun setUp() {
        server.createContext("/book.pdf") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            // The header is null for a fresh download and "bytes=N-" for a resume; handler threads
            // run in parallel, so appends to the shared list are synchronized.
            synchronized(ranges) { ranges += range }
            try {
                if (range == null) {
                    // The full length is declared even when only firstPart is written before the
                    // wait, so the client sees the body as unfinished.
                    exchange.sendResponseHeaders(200, content.size.toLong())
                    exchange.responseBody.write(content, 0, firstPart)
                    exchange.responseBody.flush()
                    if (firstPart < content.size) {
                        // Only a partial first answer waits; for firstPart 100 000 it writes 100
                        // 000 bytes, waits, then writes the other 200 000.
                        gate.await(5, TimeUnit.SECONDS)
                    }
                    exchange.responseBody.write(content, firstPart, content.size - firstPart)
                } else {
                    // Only open-ended ranges are parsed: "bytes=100000-" gives 100000, and any
                    // other form throws into the catch.
                    val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                    // For from = 100000 the header reads "bytes 100000-299999/300000" and the body
                    // is 200 000 bytes long.
                    exchange.responseHeaders.add("Content-Range", "bytes $from-${content.size - 1}/${content.size}")
                    exchange.sendResponseHeaders(206, (content.size - from).toLong())
                    exchange.responseBody.write(content, from, content.size - from)
                }
                exchange.close()
            } catch (e: Exception) {
                // the client went away (the pause)
            }
        }
        // A thread pool lets a held answer wait without blocking other requests, such as the
        // resume.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        // The downloader must be initialized with the application before create is called.
        Downloader.initialize(RuntimeEnvironment.getApplication(), DownloaderConfig.newBuilder().setEnabled(true).build())
    }

    @After
    fun tearDown() {
        gate.countDown()
        server.stop(0)
    }

    private fun url() = "http://127.0.0.1:${server.address.port}/book.pdf"

    /**
     * Builds a request that saves book.pdf into dir, hooks all four listeners to the test's
     * fields, and returns the id from start, which pause and resume take.
     */
    private fun start(dir: File): Int {
        val request = Downloader.create(url(), dir.path + "/", "book.pdf").build()
        request.onStart(object : DownloadStartListener {
            override fun onStart() {
                starts++
            }
        })
        request.onEnd(object : DownloadEndListener {
            override fun onEnd() {
                ends++
            }
        })
        request.onProgress(object : ProgressListener {
            override fun onProgress(progress: DownloadProgress?) {
                // Fails the run if any progress callback arrives off the main thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                this@DownloaderTest.progress += progress!!
            }
        })
        return request.start(object : DownloadListener {
            override fun onComplete() {
                complete = true
            }

            override fun onError(error: DownloadError?) {
                this@DownloaderTest.error = error
            }
        })
    }

    /**
     * Idles the main looper and sleeps 5 ms at a time until the condition holds, failing after 10
     * s; a last idle runs callbacks posted after the condition turned true.
     */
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
    fun downloadsTheFileWithProgressAndCompletion() {
        val dir = File(folder.root, "Books")
        val id = start(dir)
        // The id returned by start is expected to be positive.
        assertTrue(id > 0)

        runMainUntil { complete || error != null }

        assertNull(error)
        assertTrue(complete)
        assertArrayEquals(content, File(dir, "book.pdf").readBytes())
        // During the transfer data goes to book.pdf.part; on completion only book.pdf may remain.
        assertFalse(File(dir, "book.pdf.part").exists())
        // One request without a Range header: the file arrived in one piece.
        assertEquals(listOf<String?>(null), ranges)
        assertEquals(1, starts)
        assertEquals(1, ends)
        val last = progress.last()
        assertEquals(content.size.toLong(), last.downloaded)
        assertEquals(content.size.toLong(), last.total)
        // Downloaded counts never decrease: sorting the list leaves it unchanged.
        assertEquals(progress.map { it.downloaded }.sorted(), progress.map { it.downloaded })
    }

    @Test
    fun pauseKeepsThePartAndResumeAsksForTheRest() {
        // The server halts after 100 000 bytes, so the part file stops growing at exactly that
        // size.
        firstPart = 100_000
        val dir = File(folder.root, "Books")
        val part = File(dir, "book.pdf.part")
        val id = start(dir)

        runMainUntil { part.length() == firstPart.toLong() }
        // Paused only once the part file holds every byte sent so far.
        Downloader.pause(id)
        // Pausing ends the run: onEnd fires without completion or error.
        runMainUntil { ends == 1 }
        assertFalse(complete)
        assertNull(error)
        assertEquals(firstPart.toLong(), part.length())
        assertFalse(File(dir, "book.pdf").exists())

        Downloader.resume(id)
        runMainUntil { complete || error != null }

        assertNull(error)
        assertArrayEquals(content, File(dir, "book.pdf").readBytes())
        // The resume asks for "bytes=100000-", continuing from the part file's length.
        assertEquals(listOf(null, "bytes=$firstPart-"), ranges)
        // The first and the resumed run each report their own start and end.
        assertEquals(2, starts)
        assertEquals(2, ends)
        assertEquals(content.size.toLong(), progress.last().total)
    }
}
