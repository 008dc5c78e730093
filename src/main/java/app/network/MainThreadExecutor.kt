/*
 * Executor that runs each submitted Runnable on the main dispatcher by launching a GlobalScope
 * coroutine.
 */
package app.network

import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MainThreadExecutor : Executor {
    override fun execute(r: Runnable) {
        GlobalScope.launch(Dispatchers.Main) {
            r.run()
        }
    }
}
