package g.f.a.a.e

import com.raizlabs.android.dbflow.Profile
import com.raizlabs.android.dbflow.ProfileAdapter
import com.raizlabs.android.dbflow.TestDatabase
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import g.f.a.a.e.e.m_2
import g.f.a.a.e.e.o_2
import g.f.a.a.e.e.u.b
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A record stored through structure.a's a() is found by o_2 with a column condition; others are not. */
@RunWith(RobolectricTestRunner::class)
class ExistsQueryTest {

    @Test
    fun storedRowIsFoundByItsColumns() {
        FlowManager.init(FlowConfig.Builder(RuntimeEnvironment.getApplication()).build())
        val database = FlowManager.getDatabase(TestDatabase::class.java)
        ProfileAdapter(database)
        val id = b<Int>(Profile::class.java, "id")
        val name = b<String>(Profile::class.java, "name")

        val record: com.raizlabs.android.dbflow.structure.a = Profile().apply { this.name = "Ali"; age = 12 }
        assertTrue(record.a())
        val saved = (record as Profile).id
        assertTrue(saved > 0)

        val wrapper = database.writableDatabase
        fun exists(where: m_2) = o_2.c().a(Profile::class.java).r(where).d(wrapper)

        assertTrue(exists(m_2.x().v(id.a(saved))))
        assertTrue(exists(m_2.x().v(id.a(saved)).v(name.a("Ali"))))
        assertFalse(exists(m_2.x().v(id.a(saved)).v(name.a("Reza"))))
        assertFalse(exists(m_2.x().v(id.a(saved + 100))))
        assertFalse(exists(m_2.x().v(name.a(null))))
    }
}
