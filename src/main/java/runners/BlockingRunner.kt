/*
 * Exposes runBlocking to Java as a static method that blocks the calling thread until block
 * finishes and returns its result.
 */
package runners

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

object BlockingRunner {
    /** Kotlin's runBlocking, for Java callers that can't catch its InterruptedException. */
    @JvmStatic
    fun <T> runBlocking(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.runBlocking(context, block)
}
