/*
 * Opens the complaints tile (tile 2) on the tools fixture and checks the one complaint: its author
 * and text, the admin's reply shown in a nested reply list, and the user/complains request. The
 * list is measured and laid out by hand so that its first row exists before its texts are read.
 */
package app.tools

import app.home.HomeHosts
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountHosts
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Drawer.DrawerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The complaints tile (server/tools, tile 2): the user's complaints, each with its replies. */
@RunWith(RobolectricTestRunner::class)
class ComplaintsTest {

    @Test
    fun complaintShowsWithItsReplies() {
        ToolHosts.host("tools").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is DrawerFragment)
            assertTrue(host.server.received.any { it.path == "user/complains" })
            val list = host.view<RecyclerView>(ViewIds.rc_complains)
            // Setting 1 shl 30 is View.MeasureSpec.EXACTLY, so this measures exactly 1080 by 4000
            // pixels.
            list.measure(1080 or (1 shl 30), 4000 or (1 shl 30))
            list.layout(0, 0, 1080, 4000)
            assertEquals(1, list.adapter!!.itemCount)
            val row = list.getChildAt(0)
            // Right-to-left and left-to-right marks are trimmed from each text, so the comparison
            // checks only the visible words.
            val texts = HomeHosts.texts(row).map { it.trim('\u200F', '\u200E') }
            assertTrue(texts.toString(), texts.containsAll(listOf("Sara", "The camp was noisy", "Admin", "We spoke to them")))
            // The single complaint's row holds its own nested list with one reply.
            assertEquals(1, row.findViewById<RecyclerView>(ViewIds.rc_complain_replies).adapter!!.itemCount)
        }
    }
}
