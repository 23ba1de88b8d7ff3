/*
 * A one-step restricted suspend lambda that calls m71.f with the q61 scope and its four captured
 * values, then finishes. invoke makes a fresh copy through create, which keeps the scope in g, and
 * runs it right away. If m71.f suspends, the later resume finds f already set and returns Unit.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

/**
 * f marks whether the body has started. The first invokeSuspend runs m71.f once, and a resume then completes
 * with Unit.
 */
class PointerInputTask(val h: CoroutineScope, val i: ks0, val j: ty, val k: tl, completion: Continuation<Any?>?) : RestrictedSuspendLambda(completion), Function2<Any?, Any?, Any?> {

    var f: Boolean = false
    /**
     * g holds the scope only until the body starts.
     */
    var g: Continuation<Any?>? = null

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val pointerScope = scope as q61
        return (create(continuation as Continuation<Any?>, pointerScope) as PointerInputTask).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        val lambda = PointerInputTask(h, i, j, k, completion)
        lambda.g = value as Continuation<Any?>
        return lambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        val scope = g as q61?
        val started = f
        if (started) {
            if (!started) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultKt.throwOnFailure(result)
        } else {
            ResultKt.throwOnFailure(result)
            // The scope reference is dropped before the call, so the lambda does not keep it alive
            // while suspended.
            g = null
            f = true
            // this is passed as the continuation, so a suspended m71.f resumes this lambda, which
            // then takes the started branch.
            val outcome = m71.f(scope, h, i, j, k, this)
            val suspended = COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
