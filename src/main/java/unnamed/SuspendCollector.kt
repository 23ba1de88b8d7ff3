/*
 * Runs one three-argument suspend step that starts a delayed emission and then reports a boolean
 * outcome. invoke copies the source and timestamp into a fresh instance bound to the given
 * completion and runs it. The first invokeSuspend pass launches a DelayedEmitter in scope, then
 * awaits the source's result; once that value arrives, at once or on resume, it launches DelayDone
 * with it.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

internal class SuspendCollector(
    val scope: CoroutineScope,
    val stateHolder: StateHolder,
    val sink: Sink,
    completion: Continuation<Any?>?,
) : SuspendLambda(3, completion), SuspendFunction3<Source, Timestamp, Continuation<Any?>?, Any?> {

    var source: Source? = null
    var time: Long = 0
    /**
     * Set before the await so that a later resume skips the launch and the await and goes straight
     * to handling the boolean result.
     */
    var started: Boolean = false

    override fun invoke(p1: Source, p2: Timestamp, p3: Continuation<Any?>?): Any? {
        val pending = p1
        val millis = p2.millis
        val completion = p3

        val collector = SuspendCollector(scope, stateHolder, sink, completion)
        collector.source = pending
        collector.time = millis

        return collector.invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val pending = source
        val millis = time
        if (started) {
            if (!started) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultKt.throwOnFailure(outcome)
        } else {
            ResultKt.throwOnFailure(outcome)

            Launcher.launch(scope, null, DelayedEmitter(stateHolder, millis, sink, null, 2), 3)

            source = null
            time = millis
            started = true

            outcome = pending!!.awaitResult(this)
            if (outcome === COROUTINE_SUSPENDED) {
                return outcome
            }
        }
        val booleanValue = outcome as Boolean
        Launcher.launch(scope, null, DelayDone(stateHolder, booleanValue, sink, null), 3)
        return Unit
    }
}
