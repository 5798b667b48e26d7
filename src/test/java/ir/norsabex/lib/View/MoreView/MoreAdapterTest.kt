/*
 * Tests that MoreAdapter binds each item with the holder registered for that item's type.
 * TextHolder is declared for String and NumberHolder for Int, and each is registered with a stock
 * layout. A mixed list and then a single value are loaded, the RecyclerView is laid out, and each
 * row's holder class and shown text are compared with what is expected.
 */
package ir.norsabex.lib.View.MoreView

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The "text " prefix in text1 shows which holder bound the row; both stock layouts contain text1.
 */
class TextHolder(containerView: View) : MoreViewHolder<String>(containerView) {
    override fun bindData(data: String, payloads: List<Any>) {
        containerView.findViewById<TextView>(android.R.id.text1).text = "text $data"
    }
}

/**
 * The "number " prefix marks rows bound as Int.
 */
class NumberHolder(containerView: View) : MoreViewHolder<Int>(containerView) {
    override fun bindData(data: Int, payloads: List<Any?>) {
        containerView.findViewById<TextView>(android.R.id.text1).text = "number $data"
    }
}

@RunWith(RobolectricTestRunner::class)
class MoreAdapterTest {

    @Test
    fun eachItemIsBoundByTheHolderRegisteredForItsClass() {
        val recyclerView = RecyclerView(ApplicationProvider.getApplicationContext())
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(android.R.layout.simple_list_item_1, TextHolder::class.java))
        adapter.register(RegisterItem(android.R.layout.simple_list_item_2, NumberHolder::class.java))
        adapter.attachTo(recyclerView)
        // The list's items become rows in order, and the single value loaded next follows them,
        // giving 4 rows.
        adapter.loadData(listOf("a", 1, "b"))
        adapter.loadData(2)

        recyclerView.measure(
            MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY)
        )
        // A height of 2000 px leaves room for all four rows, so each one has a child view and a
        // view holder.
        recyclerView.layout(0, 0, 480, 2000)

        val expected = listOf(
            TextHolder::class.java to "text a",
            NumberHolder::class.java to "number 1",
            TextHolder::class.java to "text b",
            NumberHolder::class.java to "number 2"
        )
        assertEquals(expected.size, recyclerView.childCount)
        expected.forEachIndexed { position, (holderClass, text) ->
            val holder = recyclerView.findViewHolderForAdapterPosition(position)!!
            // The message names the row and holder, so a failure shows which position got the
            // wrong holder.
            assertTrue("row $position: $holder", holderClass.isInstance(holder))
            val shown = holder.itemView.findViewById<TextView>(android.R.id.text1).text.toString()
            assertEquals("row $position", text, shown)
        }
    }
}
