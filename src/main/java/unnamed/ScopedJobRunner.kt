/*
 * Runs a block for a host at default priority inside a coroutine scope. The host is marked running
 * first. On every exit path the running and finishing flags are cleared and the host's jobs are
 * cancelled, and any failure is rethrown.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

class ScopedJobRunner(
    val owner: JobHost,
    val source: Source,
    val handler: Handler,
    val delayMillis: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val jobs = owner.jobs
        val job = scope.coroutineContext.job
        // Cleanup always runs; the cause is passed on only when the run was cancelled.
        try {
            owner.running = true
            owner.runner.runWithPriority(RunPriority.Default) {
                runBlock(source, owner, handler, delayMillis, job)
            }
            // Only reached on normal return, so jobs get completed before the shared cleanup below
            // cancels whatever remains.
            jobs.completeAll()
        } catch (e: CancellationException) {
            owner.running = false
            jobs.cancelAll(e)
            owner.finishing = false
            throw e
        } catch (t: Throwable) {
            owner.running = false
            jobs.cancelAll(null)
            owner.finishing = false
            throw t
        }
        owner.running = false
        jobs.cancelAll(null)
        owner.finishing = false
    }
}
