/*
 * Runs one of five coroutine bodies chosen by kind, each a state machine that stores its next
 * resume point in resumeLabel. invoke builds a fresh instance through create with the new
 * completion and starts it with Unit, and invokeSuspend, re-entered on each resume, switches first
 * on kind and then on the label. Kind 0 waits for a frame and then subscribes a listener to a
 * presenter's updates, kind 1 blinks an animator handle, kind 2 collects an event stream, kind 3
 * drains a controller's frame queue, and any other kind awaits a processor and then completes a
 * source.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class SuspendTask(
    var target: Any?,
    val input: Any?,
    completion: Continuation<Any?>?,
    val kind: Byte,
) :
    SuspendLambda(2, completion),
    SuspendFunction2<CoroutineScope, Continuation<Any?>?, Any?> {

    /**
     * Kind 3 instance: the controller goes in input, and target stays null until create puts the
     * coroutine scope there.
     */
    constructor(controller: Controller, completion: Continuation<Any?>?) :
        this(null, controller, completion, 3)

    /**
     * Which suspension point to continue from; 0 means not yet started, and each kind gives the
     * other values its own meaning, as set at its branch.
     */
    var resumeLabel: Byte = 0

    /**
     * Each call leaves this instance untouched and runs a new one, so one SuspendTask can be
     * invoked many times; the scope argument reaches the new instance only for kind 3.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>?): Any? {
        val scope = p1
        val completion = p2
        return when (kind.toInt()) {
            0 -> (create(completion, scope) as SuspendTask).invokeSuspend(
                Unit
            )

            1 -> {
                (create(completion, scope) as SuspendTask).invokeSuspend(Unit)
                COROUTINE_SUSPENDED
            }

            2 -> (create(completion, scope) as SuspendTask).invokeSuspend(
                Unit
            )

            3 -> (create(completion, scope) as SuspendTask).invokeSuspend(
                Unit
            )

            else -> (create(completion, scope) as SuspendTask).invokeSuspend(
                Unit
            )
        }
    }

    /**
     * Every new instance starts at label 0; kind 3 is the only kind that keeps the scope passed as
     * value, and any kind outside 0 to 3 yields a kind 4 task.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (kind.toInt()) {
            0 -> SuspendTask(target as Presenter?, input as Listener?, completion, 0)
            1 -> SuspendTask(target as Loader?, input as Animator?, completion, 1)
            2 -> SuspendTask(target as EventStream?, input as Request?, completion, 2)
            3 -> SuspendTask(input as Controller, completion).also {
                it.target = value
            }

            else -> SuspendTask(target as Processor?, input as Source?, completion, 4)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val unit: Any? = Unit
        val data = input
        val suspended = COROUTINE_SUSPENDED
        var e: Throwable? = null
        when (kind.toInt()) {
            0 -> {
                when (resumeLabel.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        // Before subscribing, waits on the context's clock through withFrame with
                        // a Delay(7) callback; label 1 marks the resume after it.
                        val delay = Delay(7)
                        this.resumeLabel = 1.toByte()
                        if (Clocks.of(context).withFrame(FrameCallback(delay, 1), this) == suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultKt.throwOnFailure(result)
                    2 -> {
                        ResultKt.throwOnFailure(result)
                        Errors.unreachable()
                        return null
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // A null updates source ends the task with Unit without subscribing.
                val updates = (target as Presenter).updates() ?: return unit
                val callback = Callback(data as Listener?, 0)
                this.resumeLabel = 2.toByte()
                // The subscription never completes normally, so this always suspends
                Observable.subscribe(updates as Observable, callback, this)
                return suspended
            }
            1 -> {
                // Labels for this kind: 1 after joining the previous loader, 2 while waiting for
                // cancellation, 3 after the lit half-period, 4 after the dark half-period.
                val animator = data as Animator
                e = null
                val handle: Handle = animator.handle
                // Read once, before the join step can change resumeLabel, so a first entry still
                // carries 0 or 1 into the guarded section and takes its else branch.
                val label = resumeLabel.toInt()
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        // Any previous loader is cancelled and then awaited, so blinking starts
                        // only after its join returns.
                        val loader = target as Loader?
                        if (loader != null) {
                            resumeLabel = 1.toByte()
                            loader.cancel(null)
                            if (loader.join(this) === suspended) {
                                return suspended
                            }
                        }
                    }
                    1 -> ResultKt.throwOnFailure(result)
                    2, 3, 4 -> {
                        // resumed inside the guarded section below
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Toggles the handle every 500 ms; on failure it is reset to 0
                try {
                    when (label) {
                        2 -> {
                            ResultKt.throwOnFailure(result)
                            // Label 2 is the wait for cancellation; a normal resume from it is not
                            // expected and ends the task through the catch below.
                            throw UnreachableException()
                        }
                        3 -> ResultKt.throwOnFailure(result)
                        // Resumed after the dark half: turn the handle on, wait another 500 ms,
                        // then fall into the loop.
                        4 -> {
                            ResultKt.throwOnFailure(result)
                            handle.setValue(1.0f)
                            resumeLabel = 3.toByte()
                            if (Delays.delay(
                                    500L,
                                    this
                                ) === suspended
                            ) {
                                return suspended
                            }
                        }
                        else -> {
                            handle.setValue(1.0f)

                            // A disabled animator keeps the handle at 1.0 without blinking and
                            // only waits to be cancelled; the catch then resets it to 0.
                            if (!animator.enabled) {
                                this.resumeLabel = 2.toByte()
                                Delays.awaitCancellation(this)
                                return suspended
                            }

                            this.resumeLabel = 3.toByte()
                            if (Delays.delay(
                                    500L,
                                    this
                                ) === suspended
                            ) {
                                return suspended
                            }
                        }
                    }

                    // Each pass takes one second: 0.0 for 500 ms, then 1.0 for 500 ms. Traced from
                    // the start: 1.0 with label 3; resume gives 0.0 with label 4; resume runs
                    // branch 4, setting 1.0 with label 3; the next resume enters the loop again.
                    while (true) {
                        handle.setValue(0.0f)
                        this.resumeLabel = 4.toByte()
                        if (Delays.delay(
                                500L,
                                this
                            ) === suspended
                        ) {
                            return suspended
                        }
                        handle.setValue(1.0f)
                        this.resumeLabel = 3.toByte()
                        if (Delays.delay(
                                500L,
                                this
                            ) === suspended
                        ) {
                            return suspended
                        }
                    }
                } catch (error: Throwable) {
                    e = error
                }
                // The try never finishes normally, so this runs only after a throw, such as
                // cancellation during a delay, and leaves the handle at 0 before rethrowing.
                handle.setValue(0.0f)
                throw e!!
            }
            2 -> {
                val request = data as Request
                val stream = target as EventStream
                when (this.resumeLabel.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val callback = Callback(request, 2)
                        this.resumeLabel = 1.toByte()
                        // The return value of collect is not inspected; this body reports
                        // suspension and finishes with Unit on a later resume with label 1.
                        stream.collect(callback, this)
                        return suspended
                    }
                    1 -> ResultKt.throwOnFailure(result)
                    2 -> ResultKt.throwOnFailure(result)
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return unit
            }
            3 -> {
                val controller = data as Controller
                e = null
                // The scope lives in target, where create put it, and is written back before each
                // suspension point.
                val scope = target as CoroutineScope
                val label = this.resumeLabel.toInt()
                if (label == 0) {
                    ResultKt.throwOnFailure(result)
                } else if (label != 1 && label != 2) {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // Processes queued frames while the scope is active; clears the controller's active state when done
                try {
                    var next: Any?
                    if (label == 1) {
                        ResultKt.throwOnFailure(result)
                        next = result
                    } else {
                        if (label == 2) {
                            ResultKt.throwOnFailure(result)
                        }
                        if (!scope.isActive) {
                            controller.active = null
                            return unit
                        }
                        val queue = controller.queue
                        this.target = scope
                        this.resumeLabel = 1.toByte()
                        next = queue.receive(this)
                        if (next === suspended) {
                            return suspended
                        }
                    }
                    // Each frame is processed with two scaled values, outer from 6.0 and inner
                    // from 1.0, recomputed for every frame; label 2 marks the resume after
                    // process, after which the loop checks the scope and receives again with label
                    // 1.
                    while (true) {
                        val frame = next as Frame
                        val outer = controller.scaler.scale(6.0f)
                        val inner = controller.scaler.scale(1.0f)
                        this.target = scope
                        this.resumeLabel = 2.toByte()
                        if (controller.process(frame, outer, inner, this) === suspended) {
                            return suspended
                        }
                        // This check runs only between frames, so it stops the loop before the
                        // next receive and does not interrupt a frame already handed to process.
                        if (!scope.isActive) {
                            controller.active = null
                            return unit
                        }
                        val queue = controller.queue
                        this.target = scope
                        this.resumeLabel = 1.toByte()
                        next = queue.receive(this)
                        if (next === suspended) {
                            return suspended
                        }
                    }
                } catch (error: Throwable) {
                    e = error
                }
                // Whether the loop ends on an inactive scope or on a throw from receive or
                // process, the controller's active field ends up null; a throw is then passed on.
                controller.active = null
                throw e!!
            }
            else -> {
                when (resumeLabel.toInt()) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        val processor = target as Processor
                        resumeLabel = 1.toByte()
                        if (processor.awaitCompletion(this) === suspended) {
                            return suspended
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
                val source = data as Source
                resumeLabel = 2.toByte()
                // complete either finishes at once, giving Unit, or suspends and later resumes
                // with label 2, which also returns Unit.
                return if (source.complete(this) === suspended) suspended else unit
            }
        }
    }
}
