/*
 * Tests ScreenHandOver as a store that screens use to hand values to each other. Each test uses
 * one fresh instance, writes through one accessor and reads back through another. The accessors
 * differ because each is named after the screen that uses it, so several names alias the same
 * slot; the comments at line ends name those screens. The last test compares the JSON bodies that
 * the builders produce for wallet, point and search requests.
 */
package ir.braderio.teentaak.Controller.Core

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.catalog.Book
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.GameItem
import ir.braderio.teentaak.Model.catalog.Music
import ir.braderio.teentaak.Model.catalog.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a screen sets under its name is what the next screen reads under its own. */
@RunWith(RobolectricTestRunner::class)
class ScreenHandOverTest {

    @Test
    fun aDetailScreenReadsTheIdOrItemItsSenderSet() {
        // A new instance per test keeps the slots from carrying over between tests.
        val h = ScreenHandOver()

        // Each of these four writes overwrites the game slot. The id-only writes leave an item
        // whose id matches the id given.
        h.gameDetail().selectedItemId = "7"              // deep link
        assertEquals("7", h.selectedGame.id)
        h.gameDetail().setSelectedId("8")                // bookmark
        assertEquals("8", h.selectedGame.id)
        h.downloader.download("9")                       // download row
        assertEquals("9", h.selectedGame.id)
        val game = GameItem().also { it.id = "10" }
        h.setSelectedGame(game)                          // episode strip
        // Setting a whole item stores that very instance, not a copy built from its id.
        assertSame(game, h.selectedGame)

        h.bookDetail.id = "3"                            // downloads list
        assertEquals("3", h.getSelectedBook().id)
        val book = Book().also { it.id = "4" }
        h.setSelectedBook(book)
        assertSame(book, h.getSelectedBook())
        // An id write leaves the stored item alone when the ids match. Here "4" matches the Book
        // set above, so the same instance is still returned.
        h.bookDetail().selectedItemId = "4"              // the same id keeps the whole item
        assertSame(book, h.getSelectedBook())

        h.videoDetail().setSelectedId("5")
        assertEquals("5", h.getSelectedVideo().id)
        val video = Video()
        h.setCurrentVideo(video)
        assertSame(video, h.getSelectedVideo())

        // The player request, musicDetail and setCurrentMusic all feed the slot that
        // getVitrinMusic reads, and the last write wins.
        h.getPlayerRequest().setMusicId("6")             // music banner
        assertEquals("6", h.getVitrinMusic().id)
        h.musicDetail.id = "11"
        assertEquals("11", h.getVitrinMusic().id)
        val music = Music()
        h.setCurrentMusic(music)
        assertSame(music, h.getVitrinMusic())
    }

    @Test
    fun aMoreScreenGetsTheBannerIdWithTheTitleItsRowWasBoundWith() {
        val h = ScreenHandOver()
        // The title is set at bind time and the id only at tap time, so the id write must keep the
        // title that is already there.
        h.getMoreMusicRequest().setCategoryTitle("Songs")   // on bind
        h.getMoreMusicRequest().setCategoryId("21")         // on tap
        assertEquals("21", h.getMoreVitrin().id)
        assertEquals("Songs", h.getMoreVitrin().title)

        val category = Category()
        // One category object serves both the more screen and the selected-category reader.
        h.setCurrentCategory(category)
        assertSame(category, h.getMoreVitrin())
        assertSame(category, h.getSelectedCategory())
    }

    @Test
    fun theServiceScreenShowsTheTappedTileOrTheScannedLink() {
        val h = ScreenHandOver()
        h.setEventItem(EventItem(title = "Clinic", link = "https://a.example/x", serviceId = "12"))
        // An empty pending title does not replace the event's own title, so the title stays
        // "Clinic".
        h.setPendingTitle("")
        val service = h.getCurrentService()
        assertEquals("12", service.serviceId)
        assertEquals("Clinic", service.title)
        assertEquals("https://a.example/x", service.link)
        // shareText is the title and the link joined by a newline.
        assertEquals("Clinic\nhttps://a.example/x", service.shareText)

        // The scanned code is set first and the event item after it. The link still comes from the
        // code because the Scan item has none.
        h.setScannedCode("https://b.example/code")          // QR tile, which has no link
        h.setEventHandler(EventItem(title = "Scan"))
        assertEquals("https://b.example/code", h.getCurrentService().link)
        // A non-empty pending title replaces the event title.
        h.setPendingTitle("Other")
        assertEquals("Other", h.getCurrentService().title)
    }

    @Test
    fun otherScreensMeetUnderTheirNames() {
        val h = ScreenHandOver()
        // Consult data is written through one set of names and read through another.
        h.type = "call"
        h.setReserveId("30")
        h.setConsultantName("Dr")
        h.setConsultantAvatar("a.png")
        assertEquals("call", h.getConsultStatus())
        assertEquals("30", h.getReserveId())
        assertEquals("Dr", h.getCounselorName())
        assertEquals("a.png", h.getCounselorImage())

        // The vitrine carried by the event item reaches the config.
        h.setVitrinItem(EventItem(vitrine = "4"))
        assertEquals("4", h.getConfig().getVitrine())

        val row = View(ApplicationProvider.getApplicationContext())
        // gridItems and getOptionViews share one list. musicImageViews and downloads share
        // another, so clearing downloads empties musicImageViews.
        h.setOptionViews(ArrayList())
        h.gridItems.add(row)                               // MatchAdapter
        assertSame(row, h.getOptionViews()[0])              // OfflineQuestionFragment
        h.musicImageViews.add(row)                         // SongAdapter
        h.downloads.clear()                                // DownloadListFragment
        assertEquals(0, h.musicImageViews.size)
    }

    @Test
    fun walletBodiesCarryThePaymentKeys() {
        val h = ScreenHandOver()
        // Comparing parsed Gson trees means key order in the bodies does not matter; all six
        // builders must give the same object.
        val product = JsonParser.parseString("""{"product":"12","product_type":"vitrin_book"}""")
        for (body in listOf(
            h.getWalletReduceBody("12", "vitrin_book"), h.getWalletReduceParams("12", "vitrin_book"),
            h.createReduceBody("12", "vitrin_book"), h.walletReduceParams("12", "vitrin_book"),
            h.createReduceRequest("12", "vitrin_book"), h.buildWalletReduceBody("12", "vitrin_book")
        )) assertEquals(product, body)

        // The buy body adds discount and keeps an empty string as "" instead of dropping the key.
        val buy = JsonParser.parseString("""{"product":"12","product_type":"vitrin_book","discount":""}""")
        for (body in listOf(
            h.getBuyByPointBody("12", "vitrin_book", ""), h.createBuyBody("12", "vitrin_book", ""),
            h.buyByPointParams("12", "vitrin_book", ""), h.createBuyRequest("12", "vitrin_book", ""),
            h.buyRequest("12", "vitrin_book", "")
        )) assertEquals(buy, body)

        // The one-argument builders each put the id under a different key.
        assertEquals(JsonParser.parseString("""{"webinar":"5"}"""), h.createReduceRequest("5"))
        assertEquals(JsonParser.parseString("""{"reserve_id":"6"}"""), h.buildWalletReduce("6"))
        assertEquals(JsonParser.parseString("""{"subscription":"7"}"""), h.reduceRequest("7"))
        // The amount is written as the number 900, not as a string.
        assertEquals(JsonParser.parseString("""{"course":"8","amount":900}"""), h.walletReduceBody("8", 900))
        // The JsonArray passed in ends up unchanged under "type", next to "keyword".
        val types = JsonArray().apply { add("tiles") }
        assertEquals(
            JsonParser.parseString("""{"type":["tiles"],"keyword":"quiz"}"""),
            h.buildSearchParams(types, "quiz")
        )
    }
}
