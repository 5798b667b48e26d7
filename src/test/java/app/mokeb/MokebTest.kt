/*
 * Tests camps from the "mokeb" server folder. Home tile 0 opens a list that leads to a camp page,
 * and tile 1 opens a map activity with one marker per camp and a search box fed by typing or
 * speech. Most checks read the local server's request log and the text dump from host.screen().
 * The map is reached through its fragment's getMapAsync callback, and the map's stored info-window
 * adapter and marker listener are read by reflection. One test copies the server folder into a
 * temporary folder and rewrites its camp list.
 */
package app.mokeb

import app.home.HomeHosts
import android.Manifest
import android.content.Intent
import android.location.Location
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountHosts
import app.main.StringIds
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import app.tools.ToolHosts
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import ir.braderio.teentaak.Model.Center
import ir.braderio.teentaak.View.Activity.MapActivity
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebFragment
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebDetailsFragment
import ir.norsabex.lib.View.JustifiedTextView
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebListFragment
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Camps (server/mokeb): the home tile's list, a camp's page with its distance, bookmark and the
 * comment tab's dialogs; the map tile's markers, a marker tap and the search by text or voice.
 */
@RunWith(RobolectricTestRunner::class)
class MokebTest {

    @Test
    fun campListOpensACampPageWithItsDistanceBookmarkAndDialogs() {
        ToolHosts.host("mokeb").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is MokebListFragment)
            // The screen dump reports each list with its item count; the list request returns two
            // camps.
            assertTrue(host.screen().contains("list rc_mokeb_list: 2 items"))

            // Tapping the rlItem view inside row 0 opens camp 5, and its page requests that camp's
            // details.
            AccountHosts.tapRow(host, ViewIds.rc_mokeb_list, 0, ViewIds.rlItem)
            assertTrue(MainScreenTest.shown(host) is MokebInfoFragment)
            assertTrue(host.server.received.any { it.path == "camp/detail" && it.fields["id"] == "5" })
            val screen = host.screen()
            // Matching "text: ...\n" requires a whole text view to equal the value, so "4" cannot
            // match inside a longer text such as "Camp 4".
            for (text in listOf("Camp 5", "4", "120")) assertTrue(text, screen.contains("text: $text\n"))
            // The page's view pager holds three pages; the details and comments fragments are
            // found among the shown fragments below.
            assertTrue(screen, screen.contains("pages viewPager: 3"))
            val details = ToolHosts.shown(host, MokebDetailsFragment::class.java).requireView()
            assertEquals("Near the road", details.findViewById<JustifiedTextView>(ViewIds.txt_description).text)

            // The user's fix, about 1.1 km north of the camp, shows the distance in metres.
            ToolHosts.locate(host, 32.61, 44.0)
            // A fix at latitude 32.61 against the camp's 32.6 lies 0.01 degree north, about 1.1 km
            // away. The expected value uses the same Location.distanceBetween call, truncated to
            // whole metres and followed by the meters string.
            val metres = FloatArray(1).also { Location.distanceBetween(32.61, 44.0, 32.6, 44.0, it) }[0].toInt()
            assertEquals("$metres ${host.app.getString(StringIds.meters)}", host.view<TextView>(ViewIds.tv_mokeb_info_distance).text.toString())

            // Tapping the bookmark icon posts a bookmark request for camp 5; settle lets that
            // request finish.
            ToolHosts.shown(host, MokebInfoFragment::class.java).requireView().findViewById<View>(ViewIds.imv_bookmark).performClick()
            host.settle()
            assertTrue(host.server.received.any { it.path == "camp/bookmark" && it.fields["id"] == "5" })

            // The comments tab: the first comment, then all of them.
            val comments = ToolHosts.shown(host, MokebFragment::class.java).requireView()
            // The comments list starts with one comment, and the more button shows both.
            assertEquals(1, comments.findViewById<RecyclerView>(ViewIds.rc_mokeb_comment).adapter!!.itemCount)
            comments.findViewById<View>(ViewIds.ll_mokeb_comment_more).performClick()
            assertEquals(2, comments.findViewById<RecyclerView>(ViewIds.rc_mokeb_comment).adapter!!.itemCount)

            comments.findViewById<View>(ViewIds.rl_mokeb_rating).performClick()
            // Setting the rating bar directly stands for a user's drag; the value is posted as
            // "4".
            ToolHosts.dialog().findViewById<RatingBar>(ViewIds.rb_rating_dialog).rating = 4f
            submit(host)
            assertTrue(host.server.received.any { it.path == "camp/rate" && it.fields["id"] == "5" && it.fields["value"] == "4" })
            assertEquals(host.app.getString(StringIds.submit_rate_send), message())

            comments.findViewById<View>(ViewIds.rl_mokeb_comment).performClick()
            // The spaces around the comment are trimmed before posting, so the server receives
            // "Nice place".
            ToolHosts.dialog().findViewById<EditText>(ViewIds.et_comment_dialog).setText(" Nice place ")
            submit(host)
            assertTrue(host.server.received.any { it.path == "camp/comment" && it.fields["message"] == "Nice place" })
            assertEquals(host.app.getString(StringIds.submit_comment_send), message())

            // The server refuses the complaint: its message shows.
            comments.findViewById<View>(ViewIds.rl_mokeb_complain).performClick()
            ToolHosts.dialog().findViewById<EditText>(ViewIds.et_comment_dialog).setText("Too loud")
            submit(host)
            assertTrue(host.server.received.any { it.path == "camp/complain" && it.fields["message"] == "Too loud" })
            // When the server refuses, the alert shows the server's own message and not a fixed
            // string.
            assertEquals("Complaint refused", message())
        }
    }

    @Test
    fun mapShowsTheCampsAsMarkersAndATapOpensTheCamp() {
        ToolHosts.host("mokeb").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 1)
            // Tile 1 starts the map activity and does not open a fragment.
            assertTrue(host.activity is MapActivity)
            val map = map(host)
            // The camera starts at latitude 35.441653 with zoom 5.
            assertEquals(35.441653 to 5f, map.cameraPosition!!.target!!.latitude to map.cameraPosition!!.zoom)
            // Each marker's tag is the camp's Center model, in the order of the list response.
            assertEquals(listOf("Camp Five", "Camp Six"), map.markers.map { (it.tag as Center).name })
            assertEquals(44.1, map.markers[1].position!!.longitude, 0.0)
            // The marker's info window shows the camp's name and rate.
            val window = ReflectionHelpers.getField<GoogleMap.InfoWindowAdapter>(map, "infoWindowAdapter").a(map.markers[1])!!
            assertEquals(listOf("Camp Six", "3"), HomeHosts.texts(window))

            // The map's stored marker listener is read by reflection and given the second marker,
            // as a tap on it would be; settle lets the camp page and its detail request for id 6
            // finish.
            ReflectionHelpers.getField<GoogleMap.c_2>(map, "markerListener").a(map.markers[1])
            host.settle()
            assertTrue(ToolHosts.shown(host, MokebInfoFragment::class.java).isVisible)
            assertTrue(host.server.received.any { it.path == "camp/detail" && it.fields["id"] == "6" })
            assertTrue(host.screen().contains("text: Camp 6\n"))
        }
    }

    @Test
    fun aCampWithoutLogsOrCoverShowsItsNameInTheInfoWindow() {
        // Working on a copy lets this test rewrite the camp list without touching the shared
        // resources.
        val dir = temp.newFolder("mokeb")
        File("src/test/resources/server/mokeb").copyRecursively(dir)
        // The single camp has null logs and a null cover, so its info window has no rate text to
        // show.
        File(dir, "camp/list/GET.json").writeText("""{"success": 1, "data": [{"id": "7", "name": "Bare Camp", "latitude": 32.8, "longitude": 44.2, "isBookmarked": false, "logs": null, "cover": null}]}""")
        MainScreenTest.loggedInHost(dir).use { host ->
            shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            host.launch()
            AccountHosts.tapTile(host, 1)
            val map = map(host)
            val window = ReflectionHelpers.getField<GoogleMap.InfoWindowAdapter>(map, "infoWindowAdapter").a(map.markers.single())!!
            assertEquals(listOf("Bare Camp"), HomeHosts.texts(window))
        }
    }

    @Test
    fun mapSearchesBySpokenTextAndAResultOpensTheCamp() {
        ToolHosts.host("mokeb").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 1)
            // This intent is handed back as the voice activity's result and holds one recognised
            // phrase.
            val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("six"))
            // clickForResult taps the voice button, returns the intent the app started and answers
            // it with spoken; the app asks for speech recognition in fa_IR and writes the phrase
            // into the search field.
            val asked = ToolHosts.clickForResult(host, host.view(ViewIds.voiceSearch), spoken)
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.action)
            assertEquals("fa_IR", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
            val field = host.view<EditText>(ViewIds.edt_search)
            assertEquals("six", field.text.toString())

            // The keyboard's search action sends the field's text as the search parameter and
            // shows the results in the search fragment.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            host.settle()
            assertTrue(host.server.received.any { it.path == "camp/search" && it.fields["param"] == "six" })
            assertTrue(ToolHosts.shown(host, MokebSearchFragment::class.java).isVisible)
            assertTrue(host.screen().contains("list rc_mokeb_list: 1 items"))
            AccountHosts.tapRow(host, ViewIds.rc_mokeb_list, 0, ViewIds.rlItem)
            assertTrue(host.server.received.any { it.path == "camp/detail" && it.fields["id"] == "6" })
            assertTrue(ToolHosts.shown(host, MokebInfoFragment::class.java).isVisible)
        }
    }

    @Test
    fun backFromASearchedCampReturnsToTheMapWithItsMarkers() {
        ToolHosts.host("mokeb").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 1)
            host.type(ViewIds.edt_search, "six")
            // Tapping the filter button runs the same search as the keyboard action.
            host.click(ViewIds.mapFilter)
            AccountHosts.tapRow(host, ViewIds.rc_mokeb_list, 0, ViewIds.rlItem)
            assertTrue(ToolHosts.shown(host, MokebInfoFragment::class.java).isVisible)
            // The first back leaves the camp page for the results, and the second leaves the
            // results for the map, which must still show both markers.
            host.back()
            assertTrue(ToolHosts.shown(host, MokebSearchFragment::class.java).isVisible)
            host.back()
            val fragments = (host.activity as AppCompatActivity).supportFragmentManager
            assertTrue(fragments.findFragmentById(ViewIds.map_fragment)!!.isVisible)
            assertEquals(2, map(host).markers.size)
        }
    }

    @Test
    fun searchWithNoCampShowsTheServersMessage() {
        ToolHosts.host("mokeb").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 1)
            host.type(ViewIds.edt_search, "none")
            host.click(ViewIds.mapFilter)
            assertTrue(host.server.received.any { it.path == "camp/search" && it.fields["param"] == "none" })
            // A search that finds no camp shows the server's message in an alert.
            assertEquals("No camp found", message())
        }
    }

    /**
     * In these rating and comment dialogs, the library dialog's negative-id button is the one that
     * sends; settle lets the request and its result alert finish.
     */
    private fun submit(host: AppHost) {
        ToolHosts.dialog().findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
        host.settle()
    }

    /**
     * This is the message of the latest alert dialog, where the rate, comment, complaint and
     * search results appear.
     */
    private fun message(): String = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * getMapAsync delivers the map on the main looper; settle runs the callback, and map!! fails
     * if the map never came.
     */
    private fun map(host: AppHost): GoogleMap {
        var map: GoogleMap? = null
        val fragment = (host.activity as AppCompatActivity).supportFragmentManager.findFragmentById(ViewIds.map_fragment)
        (fragment as SupportMapFragment).getMapAsync { map = it }
        host.settle()
        return map!!
    }

    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @get:Rule
    val temp = TemporaryFolder()
}
