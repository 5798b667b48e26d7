/*
 * Binds one Article to a news list row: it sets title and date, a fixed more-details label, the
 * content as HTML with images removed, and loads the picture with a progress view. A tap on the
 * row posts a ResponseData keyed newsDetail on the default EventBus, leaving the opening of the
 * article to whichever subscriber handles that key.
 */
package ir.braderio.teentaak.Controller.Adapter.News

import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView
import org.greenrobot.eventbus.EventBus

class NewsAdapter(containerView: View) : MoreViewHolder<Article>(containerView) {
    override fun bindData(data: Article, payloads: List<Any>) {
        val context = containerView.context
        containerView.findViewById<MTextViewBold>(ViewIds.tv_news_title).text = data.title
        // img tags are stripped before HTML parsing so the description shows text only; the
        // pattern runs from "<img" to the first "/>" or "/img>" after it.
        containerView.findViewById<MTextView>(ViewIds.tv_news_desc).text =
            Html.fromHtml(
                data.content?.replace("<img.+?/(img)*>".toRegex(), "")
            )
        containerView.findViewById<MTextViewBold>(ViewIds.tv_news_date).text = (data.createdAt)
        containerView.findViewById<TextView>(ViewIds.tv_news_more_detais).text = context.getString(StringIds.news_more_details)
        // pic is asserted non-null, so an article without a picture throws here and the click
        // listener below is never set.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_news_icon)
            .loadImage(containerView.context, data.pic!!, containerView.findViewById<ProgressView>(ViewIds.pv_news_content))

        // setOnClickListener replaces any earlier listener, so a recycled row always posts the
        // article from its latest bind.
        containerView.findViewById<RelativeLayout>(ViewIds.rl_news_item).setOnClickListener {
            EventBus.getDefault().post(ResponseData(EventKeys.newsDetail, data))
        }
    }

}
