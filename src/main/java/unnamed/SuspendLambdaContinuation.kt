/*
 * Hosts many small suspend bodies in one continuation class, with caseIndex choosing the body: 0
 * through 21 each have their own branch, and any other index falls to a shared fallback. A caller
 * runs a body through invoke, which uses create to build a fresh instance for the same case and
 * then calls invokeSuspend(Unit) on that instance to start it. Each body runs in two phases keyed
 * on invoked: the first entry does the setup, sets invoked and starts one suspending call, and a
 * resumed entry checks the delivered result and finishes. The argument and captured fields carry
 * each body's inputs across the suspension, and some bodies clear argument before suspending. The
 * file-level suppressions allow the internal-member access and the unchecked casts used
 * throughout.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.view.View
import android.view.textclassifier.TextClassifier
import dev.beldemex.stayfocus.MainActivity
import dev.beldemex.stayfocus.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Shared body for several suspend lambdas; [caseIndex] selects which one runs.
 * [invoked] marks whether the body has already been started once.
 */
internal class SuspendLambdaContinuation : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Chooses the body in invoke, create and invokeSuspend. Indices 0 to 21 have dedicated
     * branches; create builds every other index as 22, so copies of a fallback instance stay on
     * the fallback branch.
     */
    private val caseIndex: Byte
    /**
     * Holds either a value copied from the constructing instance or the receiver passed to invoke,
     * depending on the case in create. It is mutable because several bodies reassign or null it
     * before suspending, and the resumed phase reads it again.
     */
    private var argument: Any? = null
    /**
     * Fixed at construction and carried unchanged into every copy made by create; each case casts
     * it to the type its body needs, so the wrong type throws ClassCastException on first entry.
     */
    private val captured: Any?
    private var invoked = false

    /**
     * p1 is the receiver and p2 is the completion continuation. Each branch runs the body on a new
     * instance from create, so this instance's argument and invoked fields are never changed by a
     * call.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val continuation = p2 as Continuation<Any?>
        val receiver = p1
        val suspended = COROUTINE_SUSPENDED
        val unit = Unit
        // Every branch does the same create-then-invokeSuspend step. Cases 2, 12 and 14 discard
        // what the body returned, and the others pass it straight back.
        return when (caseIndex.toInt()) {
            // These bodies never complete normally.
            2 -> {
                (create(receiver, continuation) as SuspendLambdaContinuation).invokeSuspend(unit)
                // Returned even when invokeSuspend finished without suspending, so callers of
                // these cases see a suspension either way.
                suspended
            }
            // The body's own result, which is COROUTINE_SUSPENDED, Unit or null, is returned as
            // is.
            6 -> (create(receiver, continuation) as SuspendLambdaContinuation).invokeSuspend(unit)
            12 -> {
                (create(receiver, continuation) as SuspendLambdaContinuation).invokeSuspend(unit)
                suspended
            }
            14 -> {
                (create(receiver, continuation) as SuspendLambdaContinuation).invokeSuspend(unit)
                suspended
            }
            21 -> (create(receiver, continuation) as SuspendLambdaContinuation).invokeSuspend(unit)
            else -> (create(receiver, continuation) as SuspendLambdaContinuation).invokeSuspend(unit)
        }
    }

    /**
     * Used by create for cases whose input was fixed when the template was built; 2 is passed to
     * the base as the lambda's arity.
     */
    constructor(argument: Any?, captured: Any?, completion: Continuation<Any?>?, caseIndex: Byte) : super(2, completion) {
        this.caseIndex = caseIndex
        this.argument = argument
        this.captured = captured
    }

    /**
     * Leaves argument null; create then fills it with the invoke receiver through also.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, caseIndex: Byte) : super(2, completion) {
        this.caseIndex = caseIndex
        this.captured = captured
    }

    /**
     * Cases 2, 3, 6, 7, 13, 17, 19 and 21 store the incoming value (the invoke receiver) as
     * argument. The remaining cases copy this.argument and ignore value. Case 6 also requires the
     * value to be a Continuation, or the cast throws here. Every branch hands on completion and
     * captured unchanged.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (caseIndex.toInt()) {
            0 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 0)
            1 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 1)
            2 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 2).also { it.argument = value }
            3 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 3).also { it.argument = value }
            4 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 4)
            5 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 5)
            6 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 6).also { it.argument = value as Continuation<*> }
            7 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 7).also { it.argument = value }
            8 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 8)
            9 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 9)
            10 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 10)
            11 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 11)
            12 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 12)
            13 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 13).also { it.argument = value }
            14 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 14)
            15 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 15)
            16 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 16)
            17 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 17).also { it.argument = value }
            18 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 18)
            19 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 19).also { it.argument = value }
            20 -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 20)
            21 -> SuspendLambdaContinuation(captured, completion as Continuation<Any?>?, 21).also { it.argument = value }
            else -> SuspendLambdaContinuation(this.argument, captured, completion as Continuation<Any?>?, 22)
        }
    }

    /**
     * On the first entry, invoked is false: the body checks the result, prepares its inputs and
     * sets invoked before the suspending call, so that a resume through this continuation takes
     * the other branch. A return of COROUTINE_SUSPENDED tells the caller to wait; Unit, null or a
     * value means the body has finished.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex.toInt()) {
            // Emits the captured enter interaction into the source held in argument.
            0 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        // On resumption the only work left is to check the delivered result;
                        // outcome stays Unit.
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val source = argument as InteractionSource
                        val interaction = captured as EnterInteraction
                        // Set before emit because emit receives this continuation and may resume
                        // it later.
                        invoked = true
                        // Compared by identity against the marker; any other return means emit
                        // completed at once and outcome stays Unit.
                        if (source.emit(interaction, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Same two-phase shape as case 0, but it emits the captured exit interaction.
            1 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val source = argument as InteractionSource
                        val interaction = captured as ExitInteraction
                        invoked = true
                        if (source.emit(interaction, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Starts an input session and then waits until it is cancelled: the session's service
            // is started and recorded as the active session, and a cancel handler is attached to
            // the suspension.
            2 -> {
                val scope = argument as SessionScope
                when (invoked) {
                    true -> {
                        if (!invoked) {
                            Errors.resume("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        Checks.check(result)
                    }
                    else -> {
                        Checks.check(result)
                        val owner = captured as InputSessionOwner
                        // Keeps the scope in argument across the suspension so the cancel path and
                        // any resume see the same value.
                        argument = scope
                        this.invoked = true
                        // Built on the intercepted form of this continuation, so a resume goes
                        // through the context's dispatcher.
                        val suspension = CancellableSuspension(1, ContinuationUtils.intercepted(this))
                        // Prepared before the state is changed and before the cancel handler is
                        // registered or the result is queried.
                        suspension.initCancellability()
                        val state = owner.sessionState
                        val service = state.service
                        service.start()
                        val session = ActiveSession(state, service)
                        // Records the new session in the shared state before the suspension point,
                        // so other readers of activeSession see it while this body waits.
                        state.activeSession.set(session)
                        // The handler receives both the scope and the owner, so cancelling this
                        // coroutine can undo the session set up just above.
                        suspension.invokeOnCancel(SessionCancelHandler(scope, owner, 0.toByte()))
                        if (suspension.getResult() === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                // Reached on resume, or when getResult did not report a suspension; the body
                // yields null instead of a value.
                Errors.check()
                return null
            }
            // Keeps a popup aligned with its anchor view, checking the anchor's screen position
            // once per frame until the scope stops.
            3 -> {
                val scope = argument as CoroutineScope
                when (invoked) {
                    true -> {
                        if (!invoked) {
                            Errors.resume("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        Checks.check(result)
                        val layout = captured as PopupLayout
                        // The array holds the last recorded position; getLocationOnScreen
                        // overwrites it in place, so the old values are copied out first for the
                        // comparison.
                        val location = layout.locationOnScreen
                        // A detached popup is neither measured nor moved.
                        if (layout.isAttachedToWindow) {
                            val oldX = location[0]
                            val oldY = location[1]
                            layout.anchorView.getLocationOnScreen(location)
                            // Example: recorded (100, 200) and now (100, 260) gives a changed y,
                            // so the popup is repositioned; an unchanged (100, 200) leaves it
                            // alone.
                            if (oldX != location[0] || oldY != location[1]) {
                                layout.updatePosition()
                            }
                        }
                    }
                    else -> Checks.check(result)
                }
                // Re-checks the anchor position once per frame while the scope is active.
                while (true) {
                    // The only normal exit: once the scope is cancelled, the body returns Unit.
                    if (!scope.isActive) {
                        return Unit
                    }
                    val callback = FrameCallback(9.toByte())
                    // Stored before the frame wait so the resumed entry, through the true branch
                    // above, can do the position check and then re-enter this loop.
                    argument = scope
                    invoked = true
                    val context = this.context
                    // If the context carries an animationPolicy element, frames are not awaited:
                    // Errors.fail() runs and the loop breaks.
                    if (context[ContextKeys.animationPolicy] != null) {
                        Errors.fail()
                        break
                    }
                    // Waits for the next frame from the clock of this coroutine's context; the
                    // callback is tagged 9.
                    if (FrameClocks.clockOf(context).awaitFrame(callback, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    val layout = captured as PopupLayout
                    val location = layout.locationOnScreen
                    if (layout.isAttachedToWindow) {
                        val oldX = location[0]
                        val oldY = location[1]
                        layout.anchorView.getLocationOnScreen(location)
                        // No movement since the last frame means the next frame is awaited without
                        // an update.
                        if (oldX == location[0] && oldY == location[1]) {
                            continue
                        }
                        layout.updatePosition()
                    }
                }
                // Reached only through the break above.
                return null
            }
            // Runs the captured gesture action on the target in argument and finishes with Unit
            // once it completes.
            4 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val target = argument as GestureTarget
                        val action = captured as GestureAction
                        invoked = true
                        if (Gestures.perform(target, action, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Forwards every event of the source's flow to the captured tracker.
            5 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val flow = (argument as InteractionSource).events
                        val collector = ForwardingCollector(captured as InteractionTracker, 1.toByte())
                        invoked = true
                        // The collect call's return value is ignored: the first entry always
                        // reports a suspension, and only a resume returns Unit.
                        EventFlow.collect(flow, collector, this)
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            // Pipes every item of the captured stream into the producer channel held in argument.
            6 -> {
                val channel = argument as ProducerChannel
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val stream = captured as EventStream
                        // The channel has already been read into a local, so argument is cleared
                        // before the body suspends.
                        argument = null
                        invoked = true
                        val collected = stream.collect(ChannelCollector(channel), this)
                        // Any result other than the marker is treated as Unit, so outcome changes
                        // only when collect suspends.
                        if ((if (collected !== COROUTINE_SUSPENDED) Unit else collected) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Collects the captured stream into the collector passed as the invoke receiver, and
            // clears argument once the collector is in a local.
            7 -> {
                val collector = argument as EventCollector
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val stream = captured as EventStream
                        argument = null
                        invoked = true
                        if (stream.collect(collector, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Animates the swipe offset back to zero, then hides the element and runs the captured
            // callback.
            8 -> {
                val controller = argument as SwipeController
                when (invoked) {
                    true -> {
                        if (!invoked) {
                            Errors.resume("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        Checks.check(result)
                    }
                    else -> {
                        Checks.check(result)
                        val offset = controller.offset
                        invoked = true
                        // The delta is the negative of the current value, so the offset ends at
                        // zero; for example, a value of 120f animates by -120f.
                        val animated = offset.animateBy(0.0f - offset.value, this)
                        if ((if (animated !== COROUTINE_SUSPENDED) Unit else animated) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                // Runs after the animation, either at once or on resume, and hides the element
                // before the captured Runnable is called.
                controller.visibility.state.setValue(false)
                (captured as Runnable).run()
                return Unit
            }
            // Asks the captured requester to bring the text cursor's rectangle into view.
            9 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val state = argument as TextFieldState
                        val mapping = state.offsetMapping
                        // The selection is packed into a long; shifting right by 32 takes its high
                        // half, which is then mapped into transformed-text coordinates.
                        val selection = state.currentValue().selection
                        val offset = mapping.toTransformed((selection shr 32).toInt())
                        // Either the holder or its layout result may be null; the !! on the next
                        // line throws NullPointerException in that case.
                        val layoutResult = state.layoutHolder?.layoutResult()
                        val layout = layoutResult!!.layout
                        // The offset is clamped to the text bounds; for example, 12 on a
                        // 10-character text becomes 10, and -1 becomes 0.
                        val rect = layout.cursorRect(offset.coerceIn(0, layout.input.text.string.length))
                        val requester = captured as ViewRequester
                        invoked = true
                        if (requester.request(rect, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Runs the default tap handler inside a scoped task built from the gesture scope and a
            // callback bound to the text field state.
            10 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val scope = argument as GestureScope
                        val state = captured as TextFieldState
                        val callback = TextFieldCallback(state, 1.toByte())
                        invoked = true
                        val handler = TapDefaults.handler
                        val scoped = Coroutines.runScoped(ScopedTask(scope, handler, callback, null, 3.toByte()), this)
                        // A result other than the marker is mapped to Unit, so only a real
                        // suspension changes outcome.
                        if ((if (scoped !== COROUTINE_SUSPENDED) Unit else scoped) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Collects the source's interaction events into a fresh list through a collector that
            // also holds the captured target.
            11 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val list = ArrayList<Any?>()
                        val flow = (argument as InteractionSource).events
                        val collector = ListCollector(list, captured as InteractionTarget, 2.toByte())
                        invoked = true
                        // As in case 5, collect's return value is ignored and the first entry
                        // always reports a suspension.
                        EventFlow.collect(flow, collector, this)
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            // outcome starts as the marker, so the first entry reports a suspension whatever the
            // pointer handler returns.
            12 -> {
                var outcome: Any? = COROUTINE_SUSPENDED
                when (invoked) {
                    true -> {
                        if (!invoked) {
                            Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        } else {
                            Checks.check(result)
                            Errors.check()
                        }
                        // A resumed entry yields null after the checks.
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val target = argument as PointerTarget
                        val task = captured as ScopedTask
                        invoked = true
                        PointerHandling.handle(target, task, this)
                    }
                }
                return outcome
            }
            // Signs the user out. The result is checked once before the branch, so a resumed entry
            // has nothing left to do and returns Unit.
            13 -> {
                Checks.check(result)
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (!invoked) {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        // The logout request sends the stored refresh token, or an empty string
                        // when no account is stored. Any Throwable is swallowed, so a failed
                        // request never stops the local sign-out.
                        try {
                            val session = Store.account()
                            JSONObject().put("refreshToken", if (session != null) session.refreshToken else "").let { Api.post("POST", "/auth/logout", it) }
                        } catch (_: Throwable) {
                        }
                        // The stored account is cleared whether or not the request succeeded.
                        Store.setAccount(null)
                        val task = ActivityTask(captured as MainActivity, null, 0.toByte())
                        argument = null
                        invoked = true
                        // The follow-up task for the activity runs on the Main dispatcher, and
                        // this body suspends until it completes.
                        if (Api.runOn(Dispatchers.Main, task, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Collects the state source into a forwarding collector for the captured receiver,
            // tagged 3, and yields null once collection ends.
            14 -> {
                when (invoked) {
                    true -> {
                        if (!invoked) {
                            Errors.resume("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        Checks.check(result)
                    }
                    else -> {
                        Checks.check(result)
                        val source: Source = argument as StateSource
                        val collector = ForwardingCollector(captured as FlowReceiver, 3.toByte())
                        invoked = true
                        if (source.collect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                Errors.check()
                return null
            }
            // Runs the captured block as a scroll with UserInput priority on the node's scrolling
            // logic.
            15 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val logic = (argument as ScrollNode).logic
                        val block = captured as Function2<Any?, Any?, Any?>
                        invoked = true
                        if (logic.scroll(MutationPriority.UserInput, block, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Runs the captured block with the classifier as its receiver. A resumed entry returns
            // the delivered result as the block's value.
            16 -> {
                var outcome: Any? = null
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                        outcome = result
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                    }
                    else -> {
                        Checks.check(result)
                        val classifier = argument as TextClassifier?
                        if (classifier != null) {
                            val block = captured as Function2<Any?, Any?, Any?>
                            invoked = true
                            outcome = block.invoke(classifier, this)
                            if (outcome === COROUTINE_SUSPENDED) {
                                outcome = COROUTINE_SUSPENDED
                            }
                        }
                    }
                }
                return outcome
            }
            // Runs the captured block with the scope as its receiver and returns Unit once the
            // block finishes.
            17 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val scope = argument as CoroutineScope
                        val block = captured as Function2<Any?, Any?, Any?>
                        invoked = true
                        if (block.invoke(scope, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Animates the indicator's animation to 0f using the captured curve.
            18 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val animation = (argument as AnimatedIndicator).animation
                        val target = 0.0f
                        val curve = captured as AnimationCurve
                        invoked = true
                        if (FloatAnimation.animateTo(animation, target, curve, null, this, 12) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Collects the indicator's interaction events. The collector shares a fresh list, an
            // object holder, a flag and the scope.
            19 -> {
                val scope = argument as CoroutineScope
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val list = ArrayList<Any?>()
                        val holder = ObjectHolder()
                        val flag = FlagHolder()
                        val indicator = captured as AnimatedIndicator
                        val flow = indicator.interactions.events
                        val collector = IndicatorCollector(flag, indicator, list, holder, scope)
                        argument = null
                        invoked = true
                        // collect's return value is ignored; the first entry always reports a
                        // suspension.
                        EventFlow.collect(flow, collector, this)
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            // Settles a fling, reversing its velocity first when the request asks for it.
            20 -> {
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val request = argument as FlingRequest
                        val sign: Float = if (request.reversed) -1.0f else 1.0f
                        val logic = (captured as ScrollableNode).logic
                        val velocity = request.velocity
                        // Both components are packed as float bits into one long.
                        val x = Float.fromBits((velocity shr 32).toInt()) * sign
                        // The velocity's high 32 bits are x and the low 32 bits are y; for
                        // example, reversed (300f, -50f) becomes (-300f, 50f).
                        val y = Float.fromBits((velocity and 0xffffffffL).toInt()) * sign
                        // The mask stops a negative y bit pattern from sign-extending into the
                        // high half and overwriting x.
                        val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                        invoked = true
                        if (logic.settle(packed, false, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            // Emits the invoke receiver into the captured collector; the value is read into a
            // local before argument is cleared.
            21 -> {
                val value = argument
                var outcome: Any? = Unit
                when (invoked) {
                    true -> if (invoked) {
                        Checks.check(result)
                    } else {
                        Errors.resume("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                    else -> {
                        Checks.check(result)
                        val collector = captured as EventCollector
                        argument = null
                        invoked = true
                        if (collector.emit(value, this) === COROUTINE_SUSPENDED) {
                            outcome = COROUTINE_SUSPENDED
                        }
                    }
                }
                return outcome
            }
            else -> {
                // Runs the composition runner, then drops the view's composition context tag
                // whether the run finished or threw.
                val runner = argument as CompositionRunner
                val view = captured as View
                var failure: Throwable? = null
                when (invoked) {
                    true -> {
                        if (!invoked) {
                            Errors.resume("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // A failed result is held rather than thrown, so the tag cleanup below
                        // still runs.
                        try {
                            Checks.check(result)
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    else -> {
                        Checks.check(result)
                        try {
                            // invoked is set inside the try, and an exception thrown by run is
                            // held in failure instead of skipping the cleanup.
                            this.invoked = true
                            if (runner.run(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                }
                // Drops the view's composition context tag once the runner is done with it.
                if (ViewTags.compositionContext(view) === runner) {
                    // Cleared only while the tag still refers to this runner, so a tag set by a
                    // different runner is left in place.
                    view.setTag(R.id.androidx_compose_ui_view_composition_context, null as Any?)
                }
                if (failure != null) {
                    // Rethrown only after the tag has been handled.
                    throw failure
                }
                return Unit
            }
        }
    }
}
