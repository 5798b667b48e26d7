package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.View.Activity.Vitrin.MoreGameActivity
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem

/**
 * One category of the game page: its title, a strip of its games (a tap opens the game) and a
 * "more" button that opens the category's full list.
 */
class GameMediaAdapter(containerView: View) : MoreViewHolder<Category>(containerView) {

    /** Built on first bind and kept, so a rebind reuses the same strip. */
    private val gamesAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_media_game_more, GameEpisodeAdapter.MediaMusicHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }

    override fun bindData(data: Category, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.category_title).text = data.title
        // reverseLayout puts the first game at the right edge, as in the other product strips.
        containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
            LinearLayoutManager(containerView.context, LinearLayoutManager.HORIZONTAL, true)
        gamesAdapter.removeAllData()
        gamesAdapter.loadData(data.games)

        containerView.findViewById<MTextView>(ViewIds.morebtn).setOnClickListener {
            // MoreGameActivity reads the category from DataLoader.
            DataLoader.getInstance().setCurrentCategory(data)
            val intent = Intent(MApp.getApp(), MoreGameActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            containerView.context.startActivity(intent)
        }
    }
}
