/*
 * Extension properties on Activity that look up the views of the book detail layout by id, for
 * BookDetailActivity to read by name. Nothing is cached: each read calls findViewById again, so
 * the activity must already have this layout as its content. The declared type becomes the generic
 * argument of findViewById. A view of another class under the id throws ClassCastException, and an
 * absent id fails on the non-null result, both only when the property is read.
 */
package kotlinx.android.synthetic.main.activity_book_detail

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.R
import com.google.android.material.tabs.TabLayout
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RoundProgress.RoundCornerProgressBar

// Views of layout activity_book_detail that BookDetailActivity reads by name.

val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
/**
 * Typed as the library's RoundCornerProgressBar, so the layout must declare that same class for
 * this id or reading it fails.
 */
val Activity.pb_download_book: RoundCornerProgressBar get() = findViewById(R.id.pb_download_book)
val Activity.tv_media_book_download_percent: MTextView get() = findViewById(R.id.tv_media_book_download_percent)
val Activity.tv_media_book_download_click: MTextView get() = findViewById(R.id.tv_media_book_download_click)
val Activity.pv_book_detail_loading: ProgressView get() = findViewById(R.id.pv_book_detail_loading)
val Activity.imv_vitrin_back: AppCompatImageView get() = findViewById(R.id.imv_vitrin_back)
val Activity.imv_vitrin_share: AppCompatImageView get() = findViewById(R.id.imv_vitrin_share)
val Activity.imv_vitrin_bookmark: AppCompatImageView get() = findViewById(R.id.imv_vitrin_bookmark)
val Activity.tv_vitrin_header_title: MTextView get() = findViewById(R.id.tv_vitrin_header_title)
val Activity.tv_title_book: MTextViewBold get() = findViewById(R.id.tv_title_book)
val Activity.imv_thumbnail_book: AppCompatImageView get() = findViewById(R.id.imv_thumbnail_book)
val Activity.pv_loading_pic_book: ProgressView get() = findViewById(R.id.pv_loading_pic_book)
val Activity.imvThumbnailBookFilter: AppCompatImageView get() = findViewById(R.id.imvThumbnailBookFilter)
val Activity.tv_point_book: MTextView get() = findViewById(R.id.tv_point_book)
val Activity.tv_publisher_book: MTextView get() = findViewById(R.id.tv_publisher_book)
/**
 * Uses the bold text class, unlike the point and publisher labels above it. The type follows the
 * layout's tag, so the two change together.
 */
val Activity.tv_price_book: MTextViewBold get() = findViewById(R.id.tv_price_book)
val Activity.ic_gift: AppCompatImageView get() = findViewById(R.id.ic_gift)
val Activity.rc_media_book_tag: RecyclerView get() = findViewById(R.id.rc_media_book_tag)
val Activity.ll_category: LinearLayout get() = findViewById(R.id.ll_category)
val Activity.ll_media_book_download_click: LinearLayout get() = findViewById(R.id.ll_media_book_download_click)
