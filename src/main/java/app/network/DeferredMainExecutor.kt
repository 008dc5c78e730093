/*
 * Executor that runs each submitted Runnable asynchronously on the main dispatcher, launching one
 * GlobalScope coroutine per task.
 */
package app.network

import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DeferredMainExecutor : Executor {
    override fun execute(r: Runnable) {
        GlobalScope.launch(Dispatchers.Main) {
            r.run()
        }
    }
}
