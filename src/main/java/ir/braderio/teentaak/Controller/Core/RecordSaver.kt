/*
 * Wraps a DBFlow asynchronous transaction in an RxJava Completable that saves a list of models.
 * Each subscription builds a transaction on the CoreConstants database and saves every record
 * inside it. It completes from the success listener or passes on the throwable from the error
 * listener.
 */
package ir.braderio.teentaak.Controller.Core

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.BaseModel
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

object RecordSaver {

    fun save(records: List<BaseModel>): Completable {
        // Completable.create defers the work to subscription, so subscribing twice starts two
        // transactions and saves the records twice.
        return Completable.create(RecordSaveTask(records))
    }

    private class RecordSaveTask(private val records: List<BaseModel>) : CompletableOnSubscribe {

        override fun subscribe(emitter: CompletableEmitter) {
            val transaction = FlowManager.getDatabase(CoreConstants::class.java)
                .beginTransactionAsync(object : ITransaction {
                    override fun execute(database: DatabaseWrapper) {
                        // map is used only for its side effect and its result is dropped. An empty
                        // list runs an empty transaction that still succeeds.
                        records.map {
                            it.save()
                        }
                    }
                })
                .success(SuccessListener(emitter))
                .error(ErrorListener(emitter))
                .build()

            transaction.b()
        }

        /**
         * Each listener holds the emitter of the subscription that built the transaction, so
         * signals reach only that subscriber.
         */
        private class SuccessListener(private val emitter: CompletableEmitter) : Transaction.Success {

            override fun onSuccess(transaction: Transaction) {
                emitter.onComplete()
            }
        }

        private class ErrorListener(private val emitter: CompletableEmitter) : Transaction.Error {
            override fun onError(transaction: Transaction, error: Throwable) {
                emitter.onError(error)
            }
        }
    }
}
