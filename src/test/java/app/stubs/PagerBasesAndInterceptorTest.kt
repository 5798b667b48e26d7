package app.stubs

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.n
import androidx.fragment.app.n_2
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The stand-ins androidx.fragment.app.n / n_2 (pager adapter bases) and g.g.a.a (interceptor). */
@RunWith(RobolectricTestRunner::class)
class PagerBasesAndInterceptorTest {

    class Pages(fm: FragmentManager, private val list: List<Fragment>) : n(fm) {
        override fun a(position: Int): Fragment = list[position]
        override fun getCount(): Int = list.size
    }

    class StatePages(fm: FragmentManager, private val list: List<Fragment>) : n_2(fm) {
        override fun a(position: Int): Fragment = list[position]
        override fun getCount(): Int = list.size
    }

    private fun showIn(adapter: (FragmentManager) -> PagerAdapter, fragments: List<Fragment>) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val pages = adapter(activity.supportFragmentManager)
        pager.adapter = pages
        // The PagerAdapter calls a ViewPager makes to show a page.
        pages.startUpdate(pager)
        val item = pages.instantiateItem(pager, 1)
        pages.finishUpdate(pager)
        assertSame(fragments[1], item)
        assertTrue(activity.supportFragmentManager.fragments.contains(fragments[1]))
        assertEquals(3, pages.count)
    }

    @Test
    fun pagesComeFromA() {
        val f = listOf(Fragment(), Fragment(), Fragment())
        showIn({ Pages(it, f) }, f)
        val g = listOf(Fragment(), Fragment(), Fragment())
        showIn({ StatePages(it, g) }, g)
    }

    @Test
    fun interceptorPassesCallsOn() {
        val client = OkHttpClient.Builder()
            .addInterceptor(g.g.a.a(ApplicationProvider.getApplicationContext()))
            .addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(null, chain.request().header("X-Test") ?: "")).build()
            }
            .build()
        val response = client.newCall(
            Request.Builder().url("http://localhost/x").header("X-Test", "kept").build()
        ).execute()
        assertEquals(200, response.code())
        assertEquals("kept", response.body()!!.string())
    }
}
