package com.raizlabs.android.dbflow

import android.os.Looper
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.BaseModel
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TestDatabase private constructor()

class Profile : BaseModel() {
    var id: Int = 0
    var name: String? = null
    var age: Int? = null
}

/** An adapter written the way the app's UserProfileAdapter is, for a three-column table. */
class ProfileAdapter(database: DatabaseDefinition) : ModelAdapter<Profile>(database) {
    override fun c(statement: DatabaseStatement, model: Profile, start: Int) {
        statement.c(1 + start, model.name)
        statement.d(2 + start, model.age)
    }

    override fun r(statement: DatabaseStatement, model: Profile) {
        statement.j(1, model.id.toLong())
        c(statement, model, 1)
    }

    override fun b(statement: DatabaseStatement, model: Profile) {
        statement.j(1, model.id.toLong())
        statement.c(2, model.name)
        statement.d(3, model.age)
        statement.j(4, model.id.toLong())
    }

    override fun f(model: Profile, wrapper: DatabaseWrapper): Boolean =
        model.id > 0 && wrapper.rawQuery("SELECT 1 FROM `profile` WHERE `id`=?", arrayOf(model.id.toString()))
            .use { it.moveToFirst() }

    override fun u(model: Profile): Number = model.id

    override fun m(cursor: FlowCursor, model: Profile) {
        model.id = cursor.i("id")
        model.name = cursor.N("name")
        model.age = cursor.A("age", null)
    }

    override fun p() = Profile()

    override fun J(model: Profile, id: Number) {
        model.id = id.toInt()
    }

    override fun h() = Profile::class.java

    override fun A() = "INSERT INTO `profile`(`name`,`age`) VALUES (?,?)"

    override fun E() = "UPDATE `profile` SET `id`=?,`name`=?,`age`=? WHERE `id`=?"

    override fun a() = "`profile`"

    override fun w() = "INSERT INTO `profile`(`id`,`name`,`age`) VALUES (?,?,?)"

    override fun x() = "CREATE TABLE IF NOT EXISTS `profile`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `age` INTEGER)"
}

/** Records are stored in SQLite and read back; a transaction keeps all of its work or none. */
@RunWith(RobolectricTestRunner::class)
class DBFlowTest {

    private lateinit var database: DatabaseDefinition

    @Before
    fun setUp() {
        FlowManager.init(FlowConfig.Builder(RuntimeEnvironment.getApplication()).build())
        database = FlowManager.getDatabase(TestDatabase::class.java)
        ProfileAdapter(database)
    }

    private fun read(id: Int) = Profile().also { it.id = id }.takeIf { FlowManager.getModelAdapter(Profile::class.java).load(it) }

    @Test
    fun savedProfileIsReadBackAndUpdated() {
        val saved = Profile().apply { name = "Sara"; age = 17 }
        assertTrue(saved.save())
        assertTrue(saved.id > 0)

        val loaded = read(saved.id)!!
        assertEquals("Sara", loaded.name)
        assertEquals(17, loaded.age)

        saved.name = "Sara K"
        saved.age = null
        assertTrue(saved.save())
        assertEquals("Sara K", read(saved.id)!!.name)
        assertNull(read(saved.id)!!.age)

        assertTrue(saved.delete())
        assertFalse(saved.exists())
        assertNull(read(saved.id))
    }

    @Test
    fun profileWithServerIdKeepsIt() {
        Profile().apply { id = 77; name = "Ali"; age = 15 }.save()
        assertEquals("Ali", read(77)!!.name)
    }

    private fun run(work: (DatabaseWrapper) -> Unit): Throwable? {
        var done = false
        var failure: Throwable? = null
        database.beginTransactionAsync(object : ITransaction {
            override fun execute(databaseWrapper: DatabaseWrapper) = work(databaseWrapper)
        })
            .success(Transaction.Success { done = true })
            .error(Transaction.Error { _, error -> failure = error; done = true })
            .build()
            .b()
        val deadline = System.currentTimeMillis() + 10_000
        while (!done) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return failure
    }

    @Test
    fun transactionKeepsAllOrNothing() {
        assertNull(run {
            Profile().apply { id = 1; name = "one" }.save()
            Profile().apply { id = 2; name = "two" }.save()
        })
        assertEquals("two", read(2)!!.name)

        val failure = run {
            Profile().apply { id = 3; name = "three" }.save()
            throw IllegalStateException("stop")
        }
        assertEquals("stop", failure!!.message)
        assertNull(read(3))
    }
}
