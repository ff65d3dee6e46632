/*
 * Cancels named unique work on the calling thread and passes any failure on to the caller. run()
 * runs WorkManager's cancel runnable directly, then waits on its operation's result.
 */
package runtime

import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.CancelWorkRunnable

/**
 * Cancels the unfinished work of the unique [name] without rescheduling: the caller holds the
 * transaction of [db] and schedules afterwards. [kind] 4, the one used, names this task.
 */
class NamedWorkTask(db: WorkDatabase, private val name: String, private val runtime: WorkManagerImpl, kind: Int) : Runnable {
    override fun run() {
        // The false argument means no rescheduling follows the cancel.
        val cancel = CancelWorkRunnable.forName(name, runtime, false)
        cancel.run()
        // run() keeps a failure in its operation; get() throws it again.
        cancel.operation.result.get()
    }
}
