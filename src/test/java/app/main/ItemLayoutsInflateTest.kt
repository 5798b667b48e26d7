/*
 * Inflates each listed row layout under an AppCompat light theme and fails with that layout's name
 * if inflation throws. Both tests share inflateAll, which builds one themed context and one
 * FrameLayout parent for all inflations. Each list pairs a display name with an R.layout id, and
 * the name is used only in failure messages. The video rows run only when reflection finds
 * cn.jzvd.JzvdStd. Otherwise JUnit's assumption reports that test as skipped rather than failed.
 */
package app.main

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertNotNull
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The list rows (item_*, image_list and the camelCase item aliases) inflate under an AppCompat
 * theme: every view class in them exists and takes its attributes. Rows that hold the video player
 * (cn.jzvd) are inflated only when that library is on the class path.
 */
@RunWith(RobolectricTestRunner::class)
class ItemLayoutsInflateTest {

    /**
     * These layouts need only classes that are always on the test class path. To cover a new row,
     * append its name and id here. A layout that uses the jzvd player goes in videoRows instead,
     * because in this list it would fail wherever that library is absent.
     */
    private val rows = listOf(
        "item_analysis_banner" to R.layout.item_analysis_banner,
        "item_analysis_category" to R.layout.item_analysis_category,
        "item_analysis_horizontal" to R.layout.item_analysis_horizontal,
        "item_analysis_info" to R.layout.item_analysis_info,
        "item_analysis_tag" to R.layout.item_analysis_tag,
        "item_analysis_vertical" to R.layout.item_analysis_vertical,
        "item_complain" to R.layout.item_complain,
        "item_league" to R.layout.item_league,
        "item_match" to R.layout.item_match,
        "item_music_media" to R.layout.item_music_media,
        "item_search" to R.layout.item_search,
        "image_list" to R.layout.image_list,
        "item_analysis_comment" to R.layout.item_analysis_comment,
        "item_analysis_link" to R.layout.item_analysis_link,
        "item_analysis_negative_point" to R.layout.item_analysis_negative_point,
        "item_analysis_person" to R.layout.item_analysis_person,
        "item_analysis_point" to R.layout.item_analysis_point,
        "item_analysis_positive_point" to R.layout.item_analysis_positive_point,
        "item_analyzer" to R.layout.item_analyzer,
        "item_analyzer_category" to R.layout.item_analyzer_category,
        "item_analyzer_tag" to R.layout.item_analyzer_tag,
        "item_backpack" to R.layout.item_backpack,
        "item_banner" to R.layout.item_banner,
        "item_book_more" to R.layout.item_book_more,
        "item_category" to R.layout.item_category,
        "item_category_media" to R.layout.item_category_media,
        "item_center" to R.layout.item_center,
        "item_comment" to R.layout.item_comment,
        "item_complain_reply" to R.layout.item_complain_reply,
        "item_condition_consult" to R.layout.item_condition_consult,
        "item_consult_comment_reply" to R.layout.item_consult_comment_reply,
        "item_consult_tag" to R.layout.item_consult_tag,
        "item_consult_time" to R.layout.item_consult_time,
        "item_consultant" to R.layout.item_consultant,
        "item_consultant_horizontal" to R.layout.item_consultant_horizontal,
        "item_consultant_vertical" to R.layout.item_consultant_vertical,
        "item_counselors_result" to R.layout.item_counselors_result,
        "item_course_file" to R.layout.item_course_file,
        "item_course_lesson" to R.layout.item_course_lesson,
        "item_cv_document" to R.layout.item_cv_document,
        "item_cv_scientific" to R.layout.item_cv_scientific,
        "item_date_consult" to R.layout.item_date_consult,
        "item_document" to R.layout.item_document,
        "item_document_file" to R.layout.item_document_file,
        "item_document_lesson" to R.layout.item_document_lesson,
        "item_document_topic" to R.layout.item_document_topic,
        "item_education_course" to R.layout.item_education_course,
        "item_gallery" to R.layout.item_gallery,
        "item_game_media" to R.layout.item_game_media,
        "item_game_more" to R.layout.item_game_more,
        "item_game_screen_shot" to R.layout.item_game_screen_shot,
        "item_game_screenshot" to R.layout.item_game_screenshot,
        "item_home_search" to R.layout.item_home_search,
        "item_invite" to R.layout.item_invite,
        "item_league_user" to R.layout.item_league_user,
        "item_market_filter3" to R.layout.item_market_filter3,
        "item_media_admin" to R.layout.item_media_admin,
        "item_media_banner" to R.layout.item_media_banner,
        "item_media_banner_list" to R.layout.item_media_banner_list,
        "item_media_book_more" to R.layout.item_media_book_more,
        "item_media_category_horizontal" to R.layout.item_media_category_horizontal,
        "item_media_game_more" to R.layout.item_media_game_more,
        "item_media_music" to R.layout.item_media_music,
        "item_media_music_more" to R.layout.item_media_music_more,
        "item_media_user" to R.layout.item_media_user,
        "item_media_video_more" to R.layout.item_media_video_more,
        "item_media_vitrin" to R.layout.item_media_vitrin,
        "item_mokeb_comment" to R.layout.item_mokeb_comment,
        "item_more_analyzer" to R.layout.item_more_analyzer,
        "item_more_consult" to R.layout.item_more_consult,
        "item_more_education_course" to R.layout.item_more_education_course,
        "item_more_product_horizontal" to R.layout.item_more_product_horizontal,
        "item_more_product_vertical" to R.layout.item_more_product_vertical,
        "item_more_service_product" to R.layout.item_more_service_product,
        "item_more_vitrin_product" to R.layout.item_more_vitrin_product,
        "item_music_more" to R.layout.item_music_more,
        "item_news" to R.layout.item_news,
        "item_other_service_product" to R.layout.item_other_service_product,
        "item_poll_selective" to R.layout.item_poll_selective,
        "item_product" to R.layout.item_product,
        "item_product_category" to R.layout.item_product_category,
        "item_program_score" to R.layout.item_program_score,
        "item_radio_row_dialog" to R.layout.item_radio_row_dialog,
        "item_scientific" to R.layout.item_scientific,
        "item_score" to R.layout.item_score,
        "item_service_banner" to R.layout.item_service_banner,
        "item_service_category" to R.layout.item_service_category,
        "item_service_comment" to R.layout.item_service_comment,
        "item_service_product" to R.layout.item_service_product,
        "item_service_product_rectangle" to R.layout.item_service_product_rectangle,
        "item_service_product_vertical" to R.layout.item_service_product_vertical,
        "item_service_tag" to R.layout.item_service_tag,
        "item_status" to R.layout.item_status,
        "item_subscription" to R.layout.item_subscription,
        "item_tag" to R.layout.item_tag,
        "item_tag_consult" to R.layout.item_tag_consult,
        "item_video_more" to R.layout.item_video_more,
        "item_video_season" to R.layout.item_video_season,
        "item_vitrin_product_horizontal" to R.layout.item_vitrin_product_horizontal,
        "item_vitrin_product_vertical" to R.layout.item_vitrin_product_vertical,
        "item_vow" to R.layout.item_vow,
        "itemcomment" to R.layout.itemcomment,
        "itemconsultcomment" to R.layout.itemconsultcomment,
        "itemusernotification" to R.layout.itemusernotification,
        "itemBookMore" to R.layout.itemBookMore,
        "itemComment" to R.layout.itemComment,
        "itemConsultComment" to R.layout.itemConsultComment,
        "itemConsultant" to R.layout.itemConsultant,
        "itemEducationCourse" to R.layout.itemEducationCourse,
        "itemGameMore" to R.layout.itemGameMore,
        "itemMusicMore" to R.layout.itemMusicMore,
        "itemUserNotification" to R.layout.itemUserNotification,
        "itemVideoMore" to R.layout.itemVideoMore
    )

    /**
     * These are checked only by videoRowsInflateWhenThePlayerIsThere, so they go unchecked in any
     * run where the player class can't be loaded.
     */
    private val videoRows = listOf(
        "item_analysis" to R.layout.item_analysis,
        "item_analysis_gallery" to R.layout.item_analysis_gallery,
        "item_cv_gallery" to R.layout.item_cv_gallery,
        "item_game_detail_row" to R.layout.item_game_detail_row,
        "item_service_gallery" to R.layout.item_service_gallery
    )

    private fun inflateAll(layouts: List<Pair<String, Int>>) {
        // The themed wrapper fixes the theme for every inflation, whatever theme the application
        // carries. AppCompat widgets and the theme attributes used in the rows then resolve
        // against Theme_AppCompat_Light.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)
        // The parent is passed with attachToRoot false. Each root's layout_width and layout_height
        // are read into FrameLayout params, but nothing is added, so one parent serves every
        // layout without growing.
        val parent = FrameLayout(context)
        for ((name, id) in layouts) {
            // Only Exception subclasses are caught and renamed; an InflateException for a missing
            // class or bad attribute is one of them. An Error such as NoClassDefFoundError passes
            // through without the layout's name.
            val view = try {
                LayoutInflater.from(context).inflate(id, parent, false)
            } catch (e: Exception) {
                // Keeps the original exception as the cause, so its stack trace survives. The loop
                // stops at the first failing layout, and those after it go unchecked in that run.
                throw AssertionError("layout " + name + " does not inflate", e)
            }
            // The layout name serves as the failure message.
            assertNotNull(name, view)
        }
    }

    @Test
    fun rowsInflate() = inflateAll(rows)

    @Test
    fun videoRowsInflateWhenThePlayerIsThere() {
        // Class.forName loads and initializes the class. Only ClassNotFoundException means the
        // player is absent; any other failure propagates and fails the test.
        val player = try { Class.forName("cn.jzvd.JzvdStd"); true } catch (e: ClassNotFoundException) { false }
        // When player is false this throws an assumption failure, which the runner records as an
        // ignored test.
        assumeTrue("cn.jzvd.JzvdStd is not on the class path", player)
        inflateAll(videoRows)
    }
}
