/*
 * Fills one bookmark row from a Product, picking one of four layouts by the product's vitrine
 * value: game, book, video or music. Each branch does the same three things with its own view ids:
 * it loads the thumbnail, sets the title and price text, and sets a click listener. The listener
 * writes the product id into the matching section of the DataLoader singleton and only then starts
 * the matching activity. The started intent carries no extras, so the id stored in DataLoader is
 * the only link between the row and the screen it opens.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter

import android.content.Intent
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import android.view.View
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.Product
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType

/**
 * Holder over one inflated row view; every bind looks its child views up again through
 * containerView by id instead of caching them.
 */
class BookmarkAdapter(containerView: View) : MoreViewHolder<Product>(containerView) {
    override fun bindData(data: Product, payloads: List<Any>) {

        // The branch is chosen by comparing vitrine with each VitrinType entry's value; a vitrine
        // that matches none of the four leaves the row's views and listener as an earlier bind
        // left them.
        when (
            data.vitrine
        ) {
            VitrinType.vitrin_game.value -> {
                // The thumbnail is force-unwrapped, so a product with a null thumbnail throws
                // here, before the title, price or click listener are set. The view found by the
                // second id is passed to the loader along with the image view.
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_game_more).loadImageWithPlaceHolder(
                    containerView.context, data.thumbnail!!,
                    containerView.findViewById(ViewIds.pv_loading_pic_game_more)
                )
                containerView.findViewById<MTextViewBold>(ViewIds.tv_media_game_more_name).text = data.title
                // Zero or no price shows the free label. Any other price becomes the number plus the currency
                // string, e.g. 5000 gives "5000 " followed by price_currency.
                if (data.price == null || data.price == 0)
                    containerView.findViewById<MTextView>(ViewIds.tv_media_game_more_price)
                        .text = containerView.context.getString(StringIds.price_free)
                else containerView.findViewById<MTextView>(ViewIds.tv_media_game_more_price).text =
                    data.price.toString() + " " + containerView.context.getString(StringIds.price_currency)

                // setOnClickListener replaces any listener from an earlier bind, so a recycled row
                // opens the product it shows now; the lambda captures this call's data.
                containerView.findViewById<LinearLayout>(ViewIds.ll_media_game_more).setOnClickListener {
                    // The id is stored in the game section of the DataLoader singleton before
                    // startActivity is called, because the intent below carries no id.
                    DataLoader.getInstance().gameDetail().setSelectedId(data.id)
                    val intent =
                        Intent(MApp.getApp(), GameDetailActivity::class.java)
                    // The intent is built on the application context, and this flag lets
                    // startActivity succeed even when the view's context is not an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    containerView.context.startActivity(intent)
                }
            }
            // Same steps as the game branch, using the book view ids and the book detail section
            // of DataLoader.
            VitrinType.vitrin_book.value -> {
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_book_more).loadImageWithPlaceHolder(
                    containerView.context, data.thumbnail!!,
                    containerView.findViewById(ViewIds.pv_loading_pic_book_more)
                )
                containerView.findViewById<MTextViewBold>(ViewIds.tv_media_book_more_name).text = data.title
                // Same price rule as the game branch: a null or 0 price shows price_free, and any
                // other price shows the number and the currency string.
                if (data.price == null || data.price == 0)
                    containerView.findViewById<MTextView>(ViewIds.tv_media_book_more_price)
                        .text = containerView.context.getString(StringIds.price_free)
                else containerView.findViewById<MTextView>(ViewIds.tv_media_book_more_price).text =
                    data.price.toString() + " " + containerView.context.getString(StringIds.price_currency)

                containerView.findViewById<LinearLayout>(ViewIds.ll_media_book_more).setOnClickListener {
                    DataLoader.getInstance().bookDetail().setSelectedId(data.id)
                    val intent =
                        Intent(MApp.getApp(), BookDetailActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    containerView.context.startActivity(intent)
                }
            }
            // Same steps again, using the video view ids and the video detail section of
            // DataLoader.
            VitrinType.vitrin_video.value -> {
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_video_more).loadImageWithPlaceHolder(
                    containerView.context, data.thumbnail!!,
                    containerView.findViewById(ViewIds.pv_loading_pic_video_more)
                )
                containerView.findViewById<MTextViewBold>(ViewIds.tv_media_video_more_name).text = data.title
                if (data.price == null || data.price == 0)
                    containerView.findViewById<MTextView>(ViewIds.tv_media_video_more_price)
                        .text = containerView.context.getString(StringIds.price_free)
                else containerView.findViewById<MTextView>(ViewIds.tv_media_video_more_price).text =
                    data.price.toString() + " " + containerView.context.getString(StringIds.price_currency)

                containerView.findViewById<LinearLayout>(ViewIds.ll_media_video_more).setOnClickListener {
                    DataLoader.getInstance().videoDetail().setSelectedId(data.id)
                    val intent =
                        Intent(MApp.getApp(), VideoDetailActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    containerView.context.startActivity(intent)
                }
            }
            // The music branch writes the id to the music section and opens MusicPlayerActivity
            // rather than a detail screen.
            VitrinType.vitrin_music.value -> {
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_music_more).loadImageWithPlaceHolder(
                    containerView.context, data.thumbnail!!,
                    containerView.findViewById(ViewIds.pv_loading_pic_music_more)
                )
                containerView.findViewById<MTextViewBold>(ViewIds.tv_media_music_more_name).text = data.title
                if (data.price == null || data.price == 0)
                    containerView.findViewById<MTextView>(ViewIds.tv_media_music_more_price)
                        .text = containerView.context.getString(StringIds.price_free)
                else containerView.findViewById<MTextView>(ViewIds.tv_media_music_more_price).text =
                    data.price.toString() + " " + containerView.context.getString(StringIds.price_currency)

                containerView.findViewById<LinearLayout>(ViewIds.ll_media_music_more).setOnClickListener {
                    DataLoader.getInstance().musicDetail().setSelectedId(data.id)
                    val intent =
                        Intent(MApp.getApp(), MusicPlayerActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    containerView.context.startActivity(intent)
                }
            }
        }


    }
}
