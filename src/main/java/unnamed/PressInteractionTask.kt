/*
 * Suspend lambdas that send press interactions to a MutableInteractionSource or hand an event to a
 * handler, with one variant for each kind stored in i. invoke clones the lambda through create,
 * keyed on i, so every run starts at label 0 with its own j and l. invokeSuspend branches on i and
 * then, within each kind, on the label j. It sets j before every call that may suspend, so a
 * resume continues right after that call.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

/**
 * A suspend lambda with three variants chosen by i (0, 1 or 2). j is the resume label, and l keeps
 * the values that must survive a suspension.
 */
class PressInteractionTask : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * 0 means not started; a label that a kind never sets ends with an illegal-state error.
     */
    var j: Byte = 0
    /**
     * i is fixed at construction and chooses both the clone made in create and the branch taken in
     * invokeSuspend.
     */
    val i: Byte
    /**
     * l is the one slot for values a resume needs: the release for kind 0, the state or the press
     * for kind 2, and the d81 source for kind 1 from construction on.
     */
    var l: Any? = null
    /**
     * k is the position given to every new PressInteraction.Press.
     */
    val k: Long
    val m: Any?
    val n: Any?

    constructor(source: d81, position: Long, handler: h81, event: c81, completion: Continuation<Any?>?) : super(2, completion) {
        i = 1
        l = source
        k = position
        m = handler
        n = event
    }

    /**
     * This constructor serves kinds 0 and 2. l stays null until the body stores state in it.
     */
    constructor(state: Any?, position: Long, interactions: MutableInteractionSource?, completion: Continuation<Any?>?, kind: Byte) : super(2, completion) {
        i = kind
        m = state
        k = position
        n = interactions
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(continuation as Continuation<Any?>, scope as CoroutineScope) as PressInteractionTask).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        return when (i.toInt()) {
            // Each invocation gets a fresh instance of the same variant, so labels and saved
            // values are never shared.
            0 -> PressInteractionTask(m as m41, k, n as MutableInteractionSource, completion, 0.toByte())
            // Kind 1 reads its source back from l, where the first constructor stored it; kind 1
            // never changes l.
            1 -> PressInteractionTask(l as d81, k, m as h81, n as c81, completion)
            else -> PressInteractionTask(m as MutableState, k, n as MutableInteractionSource, completion, 2.toByte())
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val position = k
        val unit = Unit
        val suspended = COROUTINE_SUSPENDED
        val target = m
        val extra = n
        when (i.toInt()) {
            // Kind 0 waits on m41.v, then emits a PressInteraction.Press at position, followed by a
            // PressInteraction.Release built from that press.
            0 -> {
                val interactions = extra as MutableInteractionSource
                val label = j
                val release: PressInteraction.Release
                // Label 2 means the press was emitted and that emit suspended, so only the release
                // remains.
                if (label.toInt() == 2) {
                    release = l as PressInteraction.Release
                    ResultKt.throwOnFailure(result)
                } else {
                    when (label.toInt()) {
                        0 -> {
                            ResultKt.throwOnFailure(result)
                            j = 1
                            // j becomes 1 before the wait, so a suspended wait resumes into label
                            // 1 and goes on to the press.
                            if ((target as m41).v(this) === suspended) {
                                return suspended
                            }
                        }
                        1 -> ResultKt.throwOnFailure(result)
                        // Label 3 is the resume after the release, so nothing is left to do.
                        3 -> {
                            ResultKt.throwOnFailure(result)
                            return unit
                        }
                        else -> {
                            // Any unknown label means resume was called before the lambda started.
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                    }
                    // For example, position p gives Press(p), and the Release is built around that
                    // same press object.
                    val press = PressInteraction.Press(position)
                    release = PressInteraction.Release(press)
                    // The release is kept in l so that label 2 can emit it after the press
                    // suspends.
                    l = release
                    j = 2
                    // When this emit does not suspend, execution falls through to the release
                    // using the local variable.
                    if (interactions.emit(press, this) === suspended) {
                        return suspended
                    }
                }
                // l is cleared before the last emit so the finished lambda holds no event.
                l = null
                // j becomes 3 before the second emit, so its resume ends the lambda.
                j = 3
                if (interactions.emit(release, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            // Kind 1 first runs r91 on pending.k if d81.u is set, then passes the event to
            // handler.a.
            1 -> {
                when (j.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        // r91 runs first only when u is non-null; otherwise the handler is called
                        // straight away.
                        val pending = (l as d81).u
                        if (pending != null) {
                            j = 1
                            // this is passed to r91; if that body suspends, this lambda returns
                            // suspended with j at 1, and the resume goes on to the handler.
                            if (r91(pending.k, this, 0.toByte()).invokeSuspend(unit) === suspended) {
                                return suspended
                            }
                        }
                    }
                    1 -> ResultKt.throwOnFailure(result)
                    2 -> {
                        ResultKt.throwOnFailure(result)
                        return unit
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val handler = target as h81
                val event = extra as c81
                // j becomes 2, so a suspended handler.a resumes straight into the finished state.
                j = 2
                if (handler.a(event, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            else -> {
                // Kind 2 cancels any current press with a PressInteraction.Cancel before sending the new
                // press. When interactions is null, only state.value changes.
                val interactions = extra as MutableInteractionSource?
                val state = target as MutableState
                when (j.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        // state.value holds the current press, or null when there is none.
                        val current = state.value as PressInteraction.Press?
                        if (current != null) {
                            val cancel = PressInteraction.Cancel(current)
                            if (interactions != null) {
                                // state is saved in l so label 1 can clear it after the cancel
                                // resumes.
                                l = state
                                j = 1
                                if (interactions.emit(cancel, this) === suspended) {
                                    return suspended
                                }
                            }
                            // Reached when the cancel emit did not suspend or when there is no
                            // interaction source.
                            state.value = null
                        }
                    }
                    1 -> {
                        val saved = l as MutableState
                        ResultKt.throwOnFailure(result)
                        // After the cancel resumes, the state is cleared and the code goes on to
                        // the new press.
                        saved.value = null
                    }
                    2 -> {
                        val saved = l as PressInteraction.Press
                        ResultKt.throwOnFailure(result)
                        // Label 2 stores the press only after its emit has resumed.
                        state.value = saved
                        return unit
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val press = PressInteraction.Press(position)
                // A cancel for the old press, when there is one, always comes before the new
                // press.
                if (interactions != null) {
                    // The press is saved in l so label 2 can store it in state.value after
                    // resuming.
                    l = press
                    j = 2
                    if (interactions.emit(press, this) === suspended) {
                        return suspended
                    }
                }
                // Reached when the emit did not suspend or when there is no interaction source; in
                // both cases the new press becomes current.
                state.value = press
                return unit
            }
        }
    }
}
