/*
 * Runs four suspending bodies in one SuspendLambda. The constructor's mode decides which branch
 * invokeSuspend runs and which constructor create calls. invoke builds a fresh instance through
 * create and starts it. invokeSuspend re-enters at the label in state, and argument, owner and
 * holder keep locals across each suspension. Mode 0 loops on node's events while its scope is
 * active, mode 1 picks a path by a q41 value, mode 2 gets a TextClassifier under a lock and runs
 * content with it, and mode 3 runs content in coroutineScope under a lock.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.isActive

// One class for four coroutine bodies picked by mode; state holds the label to resume at.
class TaskCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume label. Every suspension point stores its label here before the suspending call, so
     * the next invokeSuspend call re-enters at the matching branch.
     */
    @JvmField
    var state: Byte = 0

    /**
     * Fixed per instance. Modes 0 and 1 come from their own constructors, and modes 2 and 3 from
     * the shared one, to which create passes the same mode.
     */
    @JvmField
    val mode: Byte

    /**
     * Holds the constructor input for modes 1 to 3: u41, oq0 or ki0. In mode 0, create stores the
     * invoke value here and it is read as the CoroutineScope. Every mode 0 suspension writes the
     * scope back before suspending.
     */
    @JvmField
    var argument: Any? = null

    /**
     * The fixed input: the lz0 node in mode 0, a Float? in mode 1, and the Function2 in modes 2
     * and 3.
     */
    @JvmField
    val content: Any?

    @JvmField
    var owner: Any? = null

    /**
     * A spill slot like owner. It saves values such as the pending event, the oq0 source or the
     * Function2 across a suspension, and is set to null once the next label no longer reads it.
     */
    @JvmField
    var holder: Any? = null

    /**
     * Scope is stored in argument so that create can pass all four inputs on to the copy.
     */
    constructor(owner: q41, holder: uv, scope: u41, content: Float?, completion: Continuation<Any?>?) : super(2, completion) {
        mode = 1
        this.owner = owner
        this.holder = holder
        this.argument = scope
        this.content = content
    }

    /**
     * The scope is not known yet; create sets argument to the value passed to invoke.
     */
    constructor(content: lz0, completion: Continuation<Any?>?) : super(2, completion) {
        mode = 0
        this.content = content
    }

    /**
     * Used for modes 2 and 3. The receiver is kept in content, and argument holds the value that create
     * passes to the copy.
     */
    constructor(argument: Any?, receiver: Function2<Any?, Any?, Any?>?, completion: Continuation<Any?>?, mode: Byte) : super(2, completion) {
        this.mode = mode
        this.argument = argument
        this.content = receiver
    }

    /**
     * Runs a fresh copy from create, never this instance, starting invokeSuspend with Unit as the first result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p2 is the completion and p1 the value, the reverse of create's parameter order.
        return (create(p2 as Continuation<Any?>?, p1) as TaskCoroutine).invokeSuspend(Unit)
    }

    /**
     * Copies the constructor inputs into a new instance whose state starts at 0. A call through
     * invoke therefore always begins at the first label.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (mode.toInt()) {
            0 -> TaskCoroutine(content as lz0, completion).apply {
                argument = value
            }
            1 -> TaskCoroutine(owner as q41, holder as uv, argument as u41,
                content as Float?, completion)
            2 -> TaskCoroutine(argument as oq0, content as Function2<Any?, Any?, Any?>, completion, 2)
            else -> TaskCoroutine(argument as ki0, content as Function2<Any?, Any?, Any?>, completion, 3)
        }
    }

    /**
     * Each branch first decodes state. Label 0 starts, a resume label restores its locals from
     * argument, owner and holder and rethrows a failed result through ResultKt.throwOnFailure, and
     * an unknown label is reported as an illegal resume.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (mode.toInt()) {
            0 -> {
                val node = content as lz0
                val scope = argument as CoroutineScope
                var current: iu0? = null
                var event: iu0? = null
                var started: iu0? = null
                var received: Any? = null
                var step: Int
                // Maps each resume label to the loop step to continue at. Label 1 resumes with the
                // channel value, 2 after node.U0, 3 after the mutex call, 4 and 5 after V0 or T0,
                // and 6 after the cancellation T0. A CancellationException at label 3, 4 or 5
                // switches to step 4.
                when (state.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        step = 0
                    }
                    1 -> {
                        event = holder as iu0?
                        started = owner as iu0?
                        ResultKt.throwOnFailure(result)
                        received = result
                        step = 1
                    }
                    2 -> {
                        current = owner as iu0?
                        ResultKt.throwOnFailure(result)
                        step = 2
                    }
                    3 -> {
                        current = owner as iu0?
                        step = try {
                            ResultKt.throwOnFailure(result)
                            3
                        } catch (e: CancellationException) {
                            4
                        }
                    }
                    4, 5 -> {
                        step = try {
                            ResultKt.throwOnFailure(result)
                            0
                        } catch (e: CancellationException) {
                            4
                        }
                    }
                    6 -> {
                        ResultKt.throwOnFailure(result)
                        step = 0
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // step 0 waits for the next event, 2 runs the mutation, 3 handles how it ended, 4 cancels
                loop@ while (true) {
                    val dragEvent: lr?
                    when (step) {
                        0 -> {
                            // The loop ends with Unit only once scope.isActive is false.
                            if (!scope.isActive) return Unit
                            event = iu0()
                            val channel = node.y
                            // Without a channel, dragEvent stays null, so event.e becomes null.
                            // The jr check then fails and the loop goes back to step 0.
                            if (channel != null) {
                                argument = scope
                                owner = event
                                holder = event
                                // Scope and event are saved before channel.t because a resume at
                                // label 1 reads them back from argument, owner and holder.
                                state = 1
                                received = channel.t(this)
                                if (received === suspended) return suspended
                                started = event
                                step = 1
                                continue@loop
                            }
                            started = event
                            dragEvent = null
                        }
                        1 -> {
                            dragEvent = received as lr?
                        }
                        2 -> {
                            step = try {
                                // The mutation block is built from current and node, and node.V.g
                                // runs it with bi0.UserInput. Label 3 is set first, so a resume
                                // lands on the completion check.
                                val block = o5(current, node, null, 1)
                                argument = scope
                                owner = current
                                state = 3
                                val mutex = node.V
                                if (mutex.g(bi0.UserInput, f(block, mutex, null, 13), this) === suspended) {
                                    return suspended
                                }
                                3
                            } catch (e: CancellationException) {
                                4
                            }
                            continue@loop
                        }
                        3 -> {
                            step = try {
                                // The value now in current.e picks the follow-up: kr goes to
                                // node.V0 under label 4, hr to node.T0 under label 5. Anything
                                // else returns straight to step 0.
                                val last = current!!.e
                                if (last is kr) {
                                    argument = scope
                                    owner = null
                                    state = 4
                                    if (node.V0(last, this) === suspended) return suspended
                                } else if (last is hr) {
                                    argument = scope
                                    owner = null
                                    state = 5
                                    if (node.T0(this) === suspended) return suspended
                                }
                                0
                            } catch (e: CancellationException) {
                                4
                            }
                            continue@loop
                        }
                        else -> {
                            // Step 4 calls node.T0 under label 6. It then returns to step 0, which
                            // ends the loop if scope is no longer active.
                            argument = scope
                            owner = null
                            holder = null
                            state = 6
                            if (node.T0(this) === suspended) return suspended
                            step = 0
                            continue@loop
                        }
                    }
                    // event and started are the same iu0 on every path here, so the value stored
                    // in event.e is what the jr check reads from started.e.
                    event!!.e = dragEvent
                    val pending = started!!.e
                    // Only a jr value reaches node.U0. After it, step 2 runs the mutation with
                    // started as current.
                    if (pending !is jr) {
                        step = 0
                        continue@loop
                    }
                    argument = scope
                    owner = started
                    holder = null
                    state = 2
                    if (node.U0(pending, this) === suspended) return suspended
                    current = started
                    step = 2
                }
            }
            1 -> {
                // Mode 1 picks its path by owner. k21.a only runs l.a. k21.b runs ts.q on p.g()
                // and then l.a. Any other value collects a chain of flows once and finishes.
                val l = holder as uv
                val p = argument as u41
                when (this.state.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val started = owner as q41
                        if (started === k21.a) {
                            // Label 1 is set before l.a, so a resume only rethrows a failure or
                            // returns Unit.
                            state = 1
                            if (l.a(p, this) === suspended) {
                                return suspended
                            }
                            return Unit
                        }
                        if (started !== k21.b) {
                            val subscriptions = p.g()
                            val command = p41(started, null)
                            // ff combines p41(started, null) with p.g(). n30 applies the cc
                            // comparator, re0.s is applied twice, and a second ff combines
                            // zv(collector) with that result before d and a are called with sj0.e.
                            val commands = ff(command, subscriptions, EmptyCoroutineContext, -2, BufferOverflow.SUSPEND)
                            val comparator = cc(2, null, 4)
                            val distinct = re0.s(re0.s(n30(commands, comparator, 7)))
                            val collector = o5(l, p, content as Float?, null, 2)
                            // Label 4 only finishes. It is set before the chain is built, so a
                            // resume after the collection returns Unit.
                            state = 4
                            val latest = zv(collector, null)
                            val merged: ez = ff(latest, distinct, EmptyCoroutineContext, -2, BufferOverflow.SUSPEND)
                            if (merged.d(EmptyCoroutineContext, 0, BufferOverflow.SUSPEND).a(sj0.e, this) === suspended) {
                                return suspended
                            }
                            return Unit
                        }
                        val z = p.g()
                        // Label 2 makes a resume fall through to the final l.a call, the same way
                        // a direct return from ts.q does.
                        state = 2
                        if (ts.q(z,
                                dw(2, null), this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    2 -> {
                        ResultKt.throwOnFailure(result)
                    }
                    3 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    4 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached after ts.q finishes, either directly or through label 2. Label 3 then
                // only finishes once l.a resumes.
                state = 3
                if (l.a(p, this) !== suspended) return Unit
                return suspended
            }
            2 -> {
                // Label 0 takes the lock through lock.d, 1 resumes after it, 2 resumes with the
                // classifier from withTimeoutOrNull, and 3 returns the final result unchanged.
                val label = state.toInt()
                val unit = DurationUnit.MILLISECONDS
                val lock: ki0
                val classifier: TextClassifier?
                if (label == 3) {
                    ResultKt.throwOnFailure(result)
                    return result
                } else if (label == 2) {
                    lock = owner as ki0
                    // While the lock is held, any failure releases it with lock.f(null) before
                    // rethrowing.
                    classifier = try {
                        ResultKt.throwOnFailure(result)
                        result as TextClassifier?
                    } catch (e: Throwable) {
                        lock.f(null)
                        throw e
                    }
                } else if (label == 0 || label == 1) {
                    val source: oq0
                    if (label == 1) {
                        source = holder as oq0
                        lock = owner as ki0
                        ResultKt.throwOnFailure(result)
                    } else {
                        ResultKt.throwOnFailure(result)
                        source = argument as oq0
                        // The lock is source.e. owner and holder save it and the source, so label
                        // 1 can restore both.
                        lock = source.e
                        owner = lock
                        holder = source
                        state = 1
                        if (lock.d(this) === suspended) return suspended
                    }
                    classifier = try {
                        val present = source.f
                        // Reuses source.f unless it is null or TextClassifier.isDestroyed is true.
                        // Otherwise a new one comes from Delays.withTimeoutOrNull with ts.T(300, milliseconds).
                        if (present != null && !present.isDestroyed) {
                            present
                        } else {
                            val timeout = ts.T(300L, unit)
                            val block = ae0(source, null, 1)
                            owner = lock
                            holder = null
                            state = 2
                            val created = Delays.withTimeoutOrNull(timeout, block, this)
                            if (created === suspended) return suspended
                            // created is cast to TextClassifier?, so a null result goes on as a
                            // null classifier.
                            created as TextClassifier?
                        }
                    } catch (e: Throwable) {
                        lock.f(null)
                        throw e
                    }
                } else {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // The lock is released once the classifier is known, so the block built from
                // classifier and content runs under the ts.T(200) timeout without the lock. Label
                // 3 makes a resume return that block's result.
                lock.f(null)
                val timeout = ts.T(200L, unit)
                val block = SuspendLambdaContinuation(classifier, content as Function2<Any?, Any?, Any?>, null, 16)
                owner = null
                holder = null
                state = 3
                return Delays.withTimeoutOrNull(timeout, block, this)
            }
            else -> {
                val label = state.toInt()
                val lock: ki0
                // Label 2 is the resume after coroutineScope. A failure releases the lock and
                // rethrows; otherwise the lock is released below and Unit is returned.
                if (label == 2) {
                    lock = owner as ki0
                    try {
                        ResultKt.throwOnFailure(result)
                    } catch (e: Throwable) {
                        lock.f(null)
                        throw e
                    }
                } else if (label == 0 || label == 1) {
                    val source: Function2<Any?, Any?, Any?>
                    if (label == 1) {
                        source = holder as Function2<Any?, Any?, Any?>
                        lock = owner as ki0
                        ResultKt.throwOnFailure(result)
                    } else {
                        ResultKt.throwOnFailure(result)
                        // argument holds the ki0 lock and content the block. Both are saved in
                        // owner and holder before lock.d can suspend.
                        lock = argument as ki0
                        source = content as Function2<Any?, Any?, Any?>
                        owner = lock
                        holder = source
                        state = 1
                        if (lock.d(this) === suspended) return suspended
                    }
                    val outcome = try {
                        // The block wraps source. Label 2 is set before coroutineScope, so a later
                        // resume goes to the branch that releases the lock.
                        val block = SuspendLambdaContinuation(source, null, 17)
                        owner = lock
                        holder = null
                        state = 2
                        Coroutines.coroutineScope(block, this)
                    } catch (e: Throwable) {
                        lock.f(null)
                        throw e
                    }
                    // If Coroutines.coroutineScope suspended, the lock stays held until the resume at label 2 releases
                    // it.
                    if (outcome === suspended) return suspended
                } else {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                lock.f(null)
                return Unit
            }
        }
    }
}
