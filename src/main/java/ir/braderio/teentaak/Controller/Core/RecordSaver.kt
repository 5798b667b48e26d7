package ir.braderio.teentaak.Controller.Core

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import j.b.a
import j.b.b
import j.b.d

object RecordSaver {

    fun save(records: List<com.raizlabs.android.dbflow.structure.a>): a {
        return a.b(RecordSaveTask(records))
    }

    /**
     * Every record in the list is handled inside one asynchronous database transaction.
     */
    private class RecordSaveTask(private val records: List<com.raizlabs.android.dbflow.structure.a>) : d {

        /**
         * An empty list still opens and runs a transaction with nothing to execute.
         */
        override fun a(emitter: b) {
            val transaction = FlowManager.getDatabase(CoreConstants::class.java)
                .beginTransactionAsync(object : ITransaction {
                    override fun execute(database: DatabaseWrapper) {
                        records.map {
                            it.a()
                        }
                    }
                })
                .success(SuccessListener(emitter))
                .error(ErrorListener(emitter))
                .build()

            transaction.b()
        }

        private class SuccessListener(private val emitter: b) : Transaction.Success {

            override fun onSuccess(transaction: Transaction) {
                emitter.a()
            }
        }

        private class ErrorListener(private val emitter: b) : Transaction.Error {
            override fun onError(transaction: Transaction, error: Throwable) {
                emitter.onError(error)
            }
        }
    }
}
