/*
 * Drives the media gallery through a logged-in host on the content-media server fixtures: tile 0
 * is the gallery, tile 1 my media and tile 2 the members' gallery. Each test launches, taps a
 * tile, then checks the fragment shown, the screen dump's "list <id>: N items" lines and the
 * recorded server requests with their form fields and multipart bodies. Rows are read through
 * Content, which lays a list out at phone size before taking a child, and picks go through
 * pickPicture or a video result delivered straight to the activity. Tests that pick or upload
 * files run with the ClosingParcelFileDescriptor shadow and native graphics, so real bitmaps can
 * be written and shown.
 */
package app.content

import app.account.AccountHosts
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.main.StringIds
import app.main.ViewIds
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaPagerFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MyMediaFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.UploadMediaFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.comments.CommentsFragment
import ir.norsabex.lib.View.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** The media gallery: categories and the grid, one media with its comments, my media and uploading. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {

    @Test
    fun galleryTileShowsTheGridAndOpensAMediaWithItsComments() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            val pager = MainScreenTest.shown(host) as MediaPagerFragment
            // The gallery asks for its categories with program 5 and source 1.
            assertTrue(host.server.received.any { it.path == "media/category" && it.fields["program"] == "5" && it.fields["source"] == "1" })
            val screen = host.screen()
            // One tab a top category, but none for category 3.
            assertTrue(screen, screen.contains("list rc_media_Category: 1 items") && screen.contains("pages vp_media_Item: 1"))
            // The pager holds exactly one child fragment, a MediaFragment.
            assertTrue(pager.childFragmentManager.fragments.single() is MediaFragment)
            assertTrue(screen, screen.contains("list rvCategory: 3 items"))
            // The first category's list is loaded at once: tile 200, category 21, page 1.
            assertTrue(host.server.received.any { it.path == "media/list" && it.fields["tile"] == "200" && it.fields["category"] == "21" && it.fields["page"] == "1" })

            // The first clickable view in the grid opens that media's detail.
            Content.tapGridItem(host, 0)
            assertTrue(MainScreenTest.shown(host) is MediaDetailFragment)
            val detail = host.screen()
            assertTrue(detail, detail.contains("list rc_media_detail: 2 items"))
            // Row 0 is the first post, "Lake", with 3 likes.
            val post = Content.row(host, ViewIds.rc_media_detail, 0)
            assertEquals("Lake", Content.text(post, ViewIds.tv_media_post_title))
            assertEquals("3", Content.text(post, ViewIds.tv_media_post_likes))

            // The post's comment button opens the comments for source_id 501, starting at page 1.
            post.findViewById<View>(ViewIds.ll_media_post_comment).performClick()
            host.settle()
            assertTrue(MainScreenTest.shown(host) is CommentsFragment)
            assertTrue(host.server.received.any { it.path == "media/comment-list" && it.fields["source_id"] == "501" && it.fields["page"] == "1" })
            assertTrue(host.screen().contains("list rvComment: 1 items"))
            assertEquals("Lovely", Content.text(Content.row(host, ViewIds.rvComment, 0), ViewIds.tv_message_comment))
        }
    }

    @Test
    fun feedPostIsLikedAndTheLikeTakenBack() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            Content.tapGridItem(host, 0)
            val post = Content.row(host, ViewIds.rc_media_detail, 0)
            // Before any tap the button reads the plain "like" string.
            assertEquals(host.app.getString(StringIds.like), Content.text(post, ViewIds.tv_media_post_like))
            post.findViewById<View>(ViewIds.ll_media_post_like).performClick()
            host.settle()
            // The first tap sends a like: the count goes 3 to 4 and the label turns to "liked".
            assertTrue(host.server.received.any { it.path == "media/like" && it.fields["source_id"] == "501" })
            assertEquals("4", Content.text(post, ViewIds.tv_media_post_likes))
            assertEquals(host.app.getString(StringIds.liked), Content.text(post, ViewIds.tv_media_post_like))

            // The second tap on the same post sends a dislike instead and puts the count and label
            // back.
            post.findViewById<View>(ViewIds.ll_media_post_like).performClick()
            host.settle()
            assertTrue(host.server.received.any { it.path == "media/dislike" && it.fields["source_id"] == "501" })
            assertEquals("3", Content.text(post, ViewIds.tv_media_post_likes))
            assertEquals(host.app.getString(StringIds.like), Content.text(post, ViewIds.tv_media_post_like))

            // A refused like shows the server's message and leaves the count.
            val video = Content.row(host, ViewIds.rc_media_detail, 1)
            video.findViewById<View>(ViewIds.ll_media_post_like).performClick()
            host.settle()
            assertTrue(host.screen().contains("Liked already"))
            // Row 1, the video, keeps a count of 0 after the refusal.
            assertEquals("0", Content.text(video, ViewIds.tv_media_post_likes))
        }
    }

    @Test
    fun subcategoryChipLoadsItsMedia() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            // Taps the chip inside row 1 of the subcategory list, which loads category 22 from
            // page 1.
            AccountHosts.tapRow(host, ViewIds.rvCategory, 1, ViewIds.rl_sub_category)
            assertTrue(host.server.received.any { it.path == "media/list" && it.fields["category"] == "22" && it.fields["page"] == "1" })
            Content.tapGridItem(host, 0)
            val post = Content.row(host, ViewIds.rc_media_detail, 0)
            assertEquals("Bridge", Content.text(post, ViewIds.tv_media_post_title))
            // A subcategory the server has nothing for shows the empty view.
            host.back()
            // Row 2 is category 23.
            AccountHosts.tapRow(host, ViewIds.rvCategory, 2, ViewIds.rl_sub_category)
            assertTrue(host.server.received.any { it.path == "media/list" && it.fields["category"] == "23" })
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_empty))
        }
    }

    @Test
    fun membersGalleryShowsEachPostUnderItsSenderAndBackShowsTheWall() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 2)
            // The members' gallery asks for categories with source 2.
            assertTrue(host.server.received.any { it.path == "media/category" && it.fields["source"] == "2" })
            Content.tapGridItem(host, 0)
            val post = Content.row(host, ViewIds.rc_media_detail, 0)
            // Each post names its sender and the sender's score above the title.
            assertEquals("Sara", Content.text(post, ViewIds.tv_media_post_user))
            assertEquals("120", Content.text(post, ViewIds.tv_media_post_user_score))
            assertEquals("Lake", Content.text(post, ViewIds.tv_media_post_title))
            host.back()
            assertTrue(MainScreenTest.shown(host) is MediaPagerFragment)
            val wall = host.screen()
            // Back shows the pager again with both its category lists in place.
            assertTrue(wall, wall.contains("list rc_media_Category: 1 items") && wall.contains("list rvCategory: 3 items"))
        }
    }

    @Test
    @Config(shadows = [ClosingParcelFileDescriptor::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun myMediaListsMyPostsAndUploadsAPictureWithATitle() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            assertTrue(MainScreenTest.shown(host) is MyMediaFragment)
            // My media loads tile 201, category 30.
            assertTrue(host.server.received.any { it.path == "media/list" && it.fields["tile"] == "201" && it.fields["category"] == "30" })
            assertTrue(host.screen().contains("list rc_my_media: 1 items"))
            assertEquals("My cat", Content.text(Content.row(host, ViewIds.rc_my_media, 0), ViewIds.tv_media_post_title))

            host.click(ViewIds.lay_upload)
            assertTrue(MainScreenTest.shown(host) is UploadMediaFragment)
            // Nothing picked, no title: the screen says what is missing and sends nothing.
            host.click(ViewIds.btn_upload_media)
            // The missing-fields message is shown in a dialog.
            assertTrue(host.screen().contains(host.app.getString(StringIds.upload_media_incomplete)))
            // Dismissed so the picker's dialog is the latest one when pickPicture looks it up.
            ShadowDialog.getLatestDialog().dismiss()

            pickPicture(host)
            // The spaces around the title are trimmed before sending.
            host.type(ViewIds.et_upload_media_title, " Sunset ")
            host.click(ViewIds.btn_upload_media)
            val sent = host.server.received.single { it.path == "media/upload" }
            assertEquals("Sunset", sent.fields["title"])
            assertEquals("30", sent.fields["category"])
            // Type 1 marks a picture; the video upload below sends 2.
            assertEquals("1", sent.fields["type"])
            // The picked image is sent as a file whose name starts with "picked_".
            assertTrue(sent.body.contains("name=\"file\"; filename=\"picked_"))
            assertTrue(host.screen().contains(host.app.getString(StringIds.uploadSuccess)))
            // After success the app goes back to my media.
            assertTrue(MainScreenTest.shown(host) is MyMediaFragment)
        }
    }

    @Test
    @Config(shadows = [ClosingParcelFileDescriptor::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun myMediaReloadsAfterAnUpload() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            host.click(ViewIds.lay_upload)
            pickPicture(host)
            host.type(ViewIds.et_upload_media_title, "Sunset")
            host.click(ViewIds.btn_upload_media)
            // Two first-page loads of category 30: the one on opening and the reload after the
            // upload.
            assertEquals(2, host.server.received.count { it.path == "media/list" && it.fields["category"] == "30" && it.fields["page"] == "1" })
        }
    }

    @Test
    fun myPostIsDeletedOnlyOnceConfirmedAndTheListReloads() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            val delete = Content.row(host, ViewIds.rc_my_media, 0).findViewById<View>(ViewIds.ll_media_post_delete)
            assertEquals(View.VISIBLE, delete.visibility)
            // The confirmation's positive button here leaves the post in place and sends nothing.
            delete.performClick()
            (ShadowDialog.getLatestDialog() as BottomDialog).findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_positive).performClick()
            host.settle()
            assertTrue(host.server.received.none { it.path == "media/delete" })

            delete.performClick()
            (ShadowDialog.getLatestDialog() as BottomDialog).findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            host.settle()
            assertEquals("601", host.server.received.single { it.path == "media/delete" }.fields["id"])
            assertEquals(2, host.server.received.count { it.path == "media/list" && it.fields["category"] == "30" && it.fields["page"] == "1" })
        }
    }

    @Test
    @Config(shadows = [ClosingParcelFileDescriptor::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun videoGoesToTheStreamingServerThenIsSentWithItsFrame() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            host.click(ViewIds.lay_upload)
            // A video that can't be read (gone from the phone) is not kept, and nothing crashes.
            host.activity!!.findViewById<View>(ViewIds.ll_upload_media_pick_video).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val gone = Uri.fromFile(File(host.app.cacheDir, "gone.mp4"))
            ShadowMediaMetadataRetriever.addFrame(host.app, gone, 0, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888))
            shadowOf(host.activity).receiveResult(shadowOf(host.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(gone))
            // Takes the picker's start off the application's record as well, so it does not linger
            // for later reads.
            shadowOf(host.app).nextStartedActivity
            host.settle()
            host.activity!!.findViewById<View>(ViewIds.ll_upload_media_pick_video).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val asked = shadowOf(host.activity).nextStartedActivityForResult
            shadowOf(host.app).nextStartedActivity
            // The second pick asks for videos only.
            assertEquals("video/*", asked.intent.type)
            // The file holds the text "frames", which must appear in the streamed body.
            val picked = Uri.fromFile(File.createTempFile("walk", ".mp4").apply { writeText("frames") })
            val frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            // A green 60×40 frame registered at time 0, which the app sends as the thumbnail.
            ShadowMediaMetadataRetriever.addFrame(host.app, picked, 0, frame)
            shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(picked))
            host.settle()

            host.type(ViewIds.et_upload_media_title, "Walk")
            host.click(ViewIds.btn_upload_media)
            // The video itself goes first to "upload", and only after that is the post sent to
            // media/upload.
            val streamed = host.server.received.single { it.path == "upload" }
            assertTrue(streamed.body.contains("filename=\"video_") && streamed.body.contains("frames"))
            val sent = host.server.received.single { it.path == "media/upload" }
            // Exactly these four fields: the file_id from the streaming answer in place of the
            // video, category 30, type 2 and the title.
            assertEquals(mapOf("file_id" to "v-77", "category" to "30", "type" to "2", "title" to "Walk"), sent.fields)
            assertTrue(sent.body.contains("name=\"file\"; filename=\"thumbnail_"))
            assertTrue(MainScreenTest.shown(host) is MyMediaFragment)
        }
    }

    @Test
    @Config(shadows = [ClosingParcelFileDescriptor::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun refusedUploadShowsTheServersMessageAndStays() {
        TileRouteTest.loggedInHost("content-media").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            host.click(ViewIds.lay_upload)
            pickPicture(host)
            host.type(ViewIds.et_upload_media_title, "Huge")
            host.click(ViewIds.btn_upload_media)
            // The request is sent, the server's refusal text is shown, and the upload screen stays
            // open.
            assertTrue(host.server.received.any { it.path == "media/upload" })
            assertTrue(host.screen().contains("Picture too big"))
            assertTrue(MainScreenTest.shown(host) is UploadMediaFragment)
        }
    }

    /** The picker's gallery tile, answered with a small PNG as the gallery app would. */
    private fun pickPicture(host: app.start.AppHost) {
        // Opens the picker dialog; its gallery tile starts the pick.
        host.click(ViewIds.ll_upload_media_pick)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.lib_picker_gallery).performClick()
        // Idling lets the pick's start be issued before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals("image/*", asked.intent.type)
        shadowOf(host.app).nextStartedActivity
        // A blue 60×40 PNG written to a temp file stands in for the gallery's pick.
        val picked = File.createTempFile("sunset", ".png")
        val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        picked.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns RESULT_OK with the file's URI for the same intent the app started.
        shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        host.settle()

    }
}
