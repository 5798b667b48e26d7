package com.google.android.exoplayer2.upstream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rewritten HttpDataSource keeps the served behaviour the served classes rely on: request
 * properties snapshots, the paywall filter, and r_2 (an HttpDataSource.b) making served HTTP sources.
 */
@RunWith(RobolectricTestRunner::class)
class HttpDataSourceTest {

    @Test
    fun requestPropertiesAndPaywallFilter() {
        val properties = HttpDataSource.RequestProperties()
        properties.set("a", "1")
        val first = properties.snapshot
        properties.clearAndSet(mapOf("b" to "2"))
        assertEquals(mapOf("a" to "1"), first)
        assertEquals(mapOf("b" to "2"), properties.snapshot)

        assertTrue(HttpDataSource.REJECT_PAYWALL_TYPES.apply("video/mp4"))
        assertTrue(HttpDataSource.REJECT_PAYWALL_TYPES.apply("text/vtt"))
        assertFalse(HttpDataSource.REJECT_PAYWALL_TYPES.apply("text/html; charset=utf-8"))
        assertFalse(HttpDataSource.REJECT_PAYWALL_TYPES.apply(""))

        val factory: HttpDataSource.b = r_2("test-agent")
        val source = factory.createDataSource()
        assertTrue(source is DefaultHttpDataSource)
        source.setRequestProperty("x", "y")
        source.clearAllRequestProperties()
    }
}
