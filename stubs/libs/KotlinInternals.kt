// Stand-in for the Compose, kotlinx.coroutines and kotlin internals that the decompiled library code in unnamed/*.kt names: the continuation machinery runs (the sign-out goes through it), the rest only needs to compile.
@file:Suppress("ClassName", "UNUSED_PARAMETER", "FunctionName")

package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.textclassifier.TextClassifier
import dev.beldemex.stayfocus.R
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.isActive

// Core coroutine machinery
typealias SuspendFunction2<P1, P2, R> = Function2<P1, P2, R>
typealias SuspendFunction3<P1, P2, P3, R> = Function3<P1, P2, P3, R>

/** kotlin's BaseContinuationImpl, fed the raw value (a failure is ResultKt.createFailure, which ResultKt.throwOnFailure rethrows). */
abstract class BaseContinuationImpl(private val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext get() = completion!!.context

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        // Kotlin's BaseContinuationImpl walks up the completion chain in a loop and releases each
        // frame's intercepted continuation. This one resumes its completion directly, so each
        // finished frame nests one call deeper, and nothing is released.
        val done = completion!!
        val outcome = try {
            invokeSuspend(result.getOrElse { ResultKt.createFailure(it) })
        } catch (t: Throwable) {
            return done.resumeWith(Result.failure(t))
        }
        if (outcome !== COROUTINE_SUSPENDED) done.resumeWith(Result.success(outcome))
    }
}

/**
 * The arity is fixed at 2, while kotlin's RestrictedSuspendLambda takes it as a constructor
 * argument.
 */
abstract class RestrictedSuspendLambda(completion: Continuation<Any?>?) : SuspendLambda(2, completion)

/** Starts [body] with [c] as its completion; the raw result or COROUTINE_SUSPENDED. */
internal fun startRaw(c: Continuation<Any?>, body: suspend () -> Any?): Any? = body.startCoroutineUninterceptedOrReturn(c)

/** Calls a (receiver, continuation) function as a suspend function. */
internal suspend fun callRaw(block: Function2<Any?, Any?, Any?>, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { block(receiver, it) }


class w9(@JvmField val id: Byte)

object fd1 {
    fun T(context: CoroutineContext): Any? = TODO()
    fun a0(context: CoroutineContext, value: Any?, countOrElement: Any?, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?): Any? = TODO()
}

object Errors {
    fun illegalState(message: String): Unit = throw IllegalStateException(message)
    fun illegalArgument(message: String): Unit = throw IllegalArgumentException(message)
    fun resume(message: String) = illegalState(message)
    fun unreachable(): Unit = throw UnreachableException()
    fun check(): Unit = throw UnreachableException()
    fun fail(): Unit = throw UnreachableException()
}

class UnreachableException : RuntimeException()

object ContinuationUtils { fun intercepted(c: Continuation<Any?>): Continuation<Any?> = c.intercepted() }

object Coroutines {
    fun runScoped(task: ScopedTask, c: Continuation<Any?>): Any? = TODO()
    fun coroutineScope(block: Function2<Any?, Any?, Any?>, c: Continuation<Any?>): Any? =
        startRaw(c) { kotlinx.coroutines.coroutineScope { callRaw(block, this) } }
}

// PressInteractionTask, IdSetSequence, PointerInputTask
class d81 {
    @JvmField var u: U? = null
    class U { @JvmField var k: Any? = null }
}
class r91(value: Any?, completion: Continuation<Any?>?, kind: Byte) : SuspendLambda(2, completion) {
    override fun invokeSuspend(result: Any?): Any? = TODO()
}
interface c81
interface h81 { fun a(event: c81, continuation: Continuation<Any?>): Any? }
interface MutableInteractionSource { fun emit(interaction: Any?, continuation: Continuation<Any?>): Any? }
interface m41 { fun v(continuation: Continuation<Any?>): Any? }
object PressInteraction {
    class Press(@JvmField val position: Long)
    class Release(@JvmField val press: Press)
    class Cancel(@JvmField val press: Press)
}
class SnapshotIdSet(@JvmField val upperSet: Long, @JvmField val lowerSet: Long, @JvmField val lowerBound: Long, @JvmField val belowBound: LongArray?)
interface m11 { fun b(value: Any?, continuation: Continuation<Any?>): Any? }
interface q61
interface ks0
interface ty
interface tl
object m71 { fun f(scope: q61?, a: CoroutineScope, b: ks0, c: ty, d: tl, continuation: Continuation<Any?>): Any? = TODO() }

// SafeCollector, ScopedJobRunner, SuspendCollector
interface vv { fun m(value: Any?, completion: Continuation<Any?>?): Any? }
class eu0 { @JvmField var e: Boolean = false }
class cc(arity: Int, completion: Continuation<Any?>?, id: Int) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = TODO()
    override fun invokeSuspend(result: Any?): Any? = TODO()
}
/** The continuation of SafeCollector.m: h is the parked value, i the result, k the label. */
class xv(@JvmField val owner: SafeCollector, completion: Continuation<Any?>?) : SuspendLambda(0, completion) {
    @JvmField var h: Any? = null
    @JvmField var i: Any? = null
    @JvmField var k: Int = 0
    override fun invokeSuspend(result: Any?): Any? {
        i = result
        k = k or Int.MIN_VALUE
        return owner.m(null, this)
    }
}
interface JobHost {
    val jobs: Jobs
    var running: Boolean
    var finishing: Boolean
    val runner: Runner
    interface Jobs {
        fun completeAll()
        fun cancelAll(cause: CancellationException?)
    }
    interface Runner { suspend fun runWithPriority(priority: RunPriority, block: suspend () -> Unit) }
}
interface Handler
enum class bi0 { Default, UserInput }
typealias RunPriority = bi0
typealias MutationPriority = bi0
suspend fun runBlock(source: Source, owner: JobHost, handler: Handler, delayMillis: Long, job: Job): Unit = TODO()
interface Source {
    fun awaitResult(continuation: Continuation<Any?>): Any?
    fun complete(continuation: Continuation<Any?>): Any?
    fun collect(collector: Any?, continuation: Continuation<Any?>): Any?
}
interface StateHolder
interface Sink
interface Timestamp { val millis: Long }
class DelayedEmitter(state: StateHolder, delayMillis: Long, sink: Sink, completion: Continuation<Any?>?, id: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = TODO()
}
class DelayDone(state: StateHolder, released: Boolean, sink: Sink, completion: Continuation<Any?>?) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = TODO()
}

// TaskCoroutine
interface lz0 {
    val y: Channel?
    val V: Mutex
    fun U0(event: jr, c: Continuation<Any?>): Any?
    fun V0(event: kr, c: Continuation<Any?>): Any?
    fun T0(c: Continuation<Any?>): Any?
    interface Channel { fun t(c: Continuation<Any?>): Any? }
    interface Mutex { fun g(priority: bi0, block: f, c: Continuation<Any?>): Any? }
}
class iu0 { @JvmField var e: Any? = null }
interface lr
interface jr : lr
interface kr : lr
interface hr : lr
class o5 {
    constructor(event: iu0?, node: lz0, completion: Continuation<Any?>?, id: Int)
    constructor(upstream: uv, count: u41, value: Float?, completion: Continuation<Any?>?, id: Int)
}
class f(block: o5, mutex: lz0.Mutex, completion: Continuation<Any?>?, id: Int)
interface q41
object k21 {
    val a: q41 = object : q41 {}
    val b: q41 = object : q41 {}
}
interface uv { fun a(collector: Any?, c: Continuation<Any?>): Any? }
interface u41 { fun g(): Any? }
class p41(started: q41, completion: Continuation<Any?>?)
class zv(block: o5, completion: Continuation<Any?>?)
class dw(id: Int, completion: Continuation<Any?>?)
class n30(upstream: Any?, predicate: cc, id: Int)
interface ez {
    fun d(context: CoroutineContext, capacity: Int, overflow: BufferOverflow): ez
    fun a(collector: Any?, c: Continuation<Any?>): Any?
}
class ff(transform: Any?, flow: Any?, context: CoroutineContext, capacity: Int, overflow: BufferOverflow) : ez {
    override fun d(context: CoroutineContext, capacity: Int, overflow: BufferOverflow): ez = TODO()
    override fun a(collector: Any?, c: Continuation<Any?>): Any? = TODO()
}
object sj0 { @JvmField val e: Any = Any() }
/**
 * T gives whole milliseconds rather than a kotlin Duration. A Duration's underlying Long packs
 * nanoseconds or milliseconds with a unit flag in its lowest bit, so the two Longs differ.
 */
object ts {
    fun q(flow: Any?, predicate: dw, c: Continuation<Any?>): Any? = TODO()
    /** The duration in milliseconds, as Delays.withTimeoutOrNull takes it. */
    fun T(value: Long, unit: DurationUnit): Long = value.toDuration(unit).inWholeMilliseconds
}
interface oq0 {
    val e: ki0
    val f: TextClassifier?
}
interface ki0 {
    fun d(c: Continuation<Any?>): Any?
    fun f(owner: Any?)
}
class ae0(source: oq0, completion: Continuation<Any?>?, id: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = TODO()
}

// SuspendTask
interface Presenter { fun updates(): Any? }
interface Listener
interface Request
interface Frame
class Callback(target: Any?, id: Int)
interface Observable {
    companion object { fun subscribe(flow: Observable, collector: Callback, c: Continuation<Any?>): Any? = TODO() }
}
interface Loader {
    fun cancel(cause: Any?)
    fun join(c: Continuation<Any?>): Any?
}
interface Animator {
    val handle: Handle
    val enabled: Boolean
}
interface Handle { fun setValue(value: Float) }
interface EventStream { fun collect(collector: Any?, c: Continuation<Any?>): Any? }
interface Controller {
    var active: Any?
    val queue: Queue
    val scaler: Scaler
    fun process(frame: Frame, outer: Float, inner: Float, c: Continuation<Any?>): Any?
    interface Queue { fun receive(c: Continuation<Any?>): Any? }
    interface Scaler { fun scale(value: Float): Float }
}
interface Processor { fun awaitCompletion(c: Continuation<Any?>): Any? }
class Delay(id: Int)
class FrameCallback {
    constructor(block: Delay, id: Int)
    constructor(id: Byte)
}
interface Clocks {
    fun withFrame(callback: FrameCallback, c: Continuation<Any?>): Any?
    companion object { fun of(context: CoroutineContext): Clocks = TODO() }
}

// SuspendLambdaContinuation
interface InteractionSource {
    val events: EventFlow
    fun emit(interaction: Any?, c: Continuation<Any?>): Any?
}
interface EnterInteraction
interface ExitInteraction
interface EventFlow {
    companion object { fun collect(flow: EventFlow, collector: Any?, c: Continuation<Any?>): Any? = TODO() }
}
class ForwardingCollector(target: Any?, id: Byte)
interface InteractionTracker
interface InteractionTarget
interface FlowReceiver
interface SessionScope
interface GestureTarget
interface GestureAction
interface ProducerChannel
interface GestureScope
interface PointerTarget
interface AnimationCurve
class ListCollector(list: ArrayList<Any?>, target: InteractionTarget, id: Byte)
interface InputSessionOwner {
    val sessionState: State
    interface State {
        val service: Service
        val activeSession: AtomicReference<ActiveSession?>
    }
    interface Service { fun start() }
}
class ActiveSession(state: InputSessionOwner.State, service: InputSessionOwner.Service)
class SessionCancelHandler(scope: SessionScope, owner: InputSessionOwner, id: Byte)
class CancellableSuspension(resumeMode: Int, delegate: Continuation<Any?>) {
    fun initCancellability(): Unit = TODO()
    fun invokeOnCancel(handler: SessionCancelHandler): Unit = TODO()
    fun getResult(): Any? = TODO()
}
interface PopupLayout {
    val locationOnScreen: IntArray
    val isAttachedToWindow: Boolean
    val anchorView: View
    fun updatePosition()
}
object ContextKeys {
    val animationPolicy: CoroutineContext.Key<CoroutineContext.Element> = object : CoroutineContext.Key<CoroutineContext.Element> {}
}
interface FrameClocks {
    fun awaitFrame(callback: FrameCallback, c: Continuation<Any?>): Any?
    companion object { fun clockOf(context: CoroutineContext): FrameClocks = TODO() }
}
object Gestures { fun perform(target: GestureTarget, action: GestureAction, c: Continuation<Any?>): Any? = TODO() }
class ChannelCollector(channel: ProducerChannel)
interface EventCollector { fun emit(value: Any?, c: Continuation<Any?>): Any? }
interface SwipeController {
    val offset: Offset
    val visibility: Visibility
    interface Offset {
        val value: Float
        fun animateBy(delta: Float, c: Continuation<Any?>): Any?
    }
    interface Visibility { val state: MutableState }
}
interface TextFieldState {
    val offsetMapping: Mapping
    val layoutHolder: LayoutHolder?
    fun currentValue(): Value
    interface Mapping { fun toTransformed(offset: Int): Int }
    interface Value { val selection: Long }
    interface LayoutHolder { fun layoutResult(): LayoutResult? }
    interface LayoutResult { val layout: Layout }
    interface Layout {
        val input: Input
        fun cursorRect(offset: Int): Any?
    }
    interface Input { val text: Text }
    interface Text { val string: String }
}
interface ViewRequester { fun request(rect: Any?, c: Continuation<Any?>): Any? }
class TextFieldCallback(state: TextFieldState, id: Byte)
object TapDefaults { val handler: Any? = null }
class ScopedTask(scope: GestureScope, handler: Any?, callback: TextFieldCallback, completion: Continuation<Any?>?, id: Byte)
object PointerHandling { fun handle(target: PointerTarget, task: ScopedTask, c: Continuation<Any?>): Any? = TODO() }
interface StateSource : Source
interface ScrollNode {
    val logic: Logic
    interface Logic {
        fun scroll(priority: MutationPriority, block: Function2<Any?, Any?, Any?>, c: Continuation<Any?>): Any?
        fun settle(velocity: Long, flag: Boolean, c: Continuation<Any?>): Any?
    }
}
typealias ScrollableNode = ScrollNode
interface FlingRequest {
    val reversed: Boolean
    val velocity: Long
}
interface AnimatedIndicator {
    val animation: FloatAnimation
    val interactions: InteractionSource
}
interface FloatAnimation {
    companion object {
        fun animateTo(animation: FloatAnimation, target: Float, spec: AnimationCurve, velocity: Any?, c: Continuation<Any?>, mask: Int): Any? = TODO()
    }
}
typealias ObjectHolder = iu0
typealias FlagHolder = eu0
class IndicatorCollector(flag: FlagHolder, indicator: AnimatedIndicator, list: ArrayList<Any?>, holder: ObjectHolder, scope: CoroutineScope)
interface CompositionRunner { fun run(c: Continuation<Any?>): Any? }
/**
 * Reads the tag on the given view only. Compose's findViewTreeCompositionContext also walks up
 * through the parent views until it finds one.
 */
object ViewTags {
    fun compositionContext(view: View): Any? = view.getTag(R.id.androidx_compose_ui_view_composition_context)
}

// SyncHelper's library side
interface hw0 {
    fun a(): Float
    fun b(density: Density, totalSize: Int, sizes: IntArray, layoutDirection: LayoutDirection, outPositions: IntArray)
}
interface jw0 {
    fun a(): Float
    fun e(totalSize: Int, density: Density, sizes: IntArray, outPositions: IntArray)
}
interface lw0 { fun c(first: Any?, second: Any?): Boolean }
interface p31 { fun d(context: Context, densityCompat: dp): ei1? }
interface ii1
interface ex
interface ie1
interface z9
interface ba
interface km
interface Density
enum class LayoutDirection { Ltr, Rtl }
object b50 { fun d(a: Any?, b: Any?): Boolean = a == b }
interface dp { fun f(context: Context): Float }
class nc(@JvmField val rect: Rect)
class ei1(@JvmField val bounds: nc, @JvmField val density: Float) {
    constructor(rect: Rect, density: Float) : this(nc(rect), density)
}
interface i2 {
    fun e(activity: Activity): Rect
    companion object {
        val t: i2 get() = TODO()
        val s: i2 get() = TODO()
    }
}
object qc { val e: i2 get() = TODO() }
interface lz {
    fun X(key: Int)
    fun h(value: Any?): Boolean
    fun O(flags: Int, skip: Boolean): Boolean
    fun L(): Any?
    fun f0(value: Any?)
    fun R()
    fun r(): Scope?
    interface Scope { var d: Any? }
}
object t21 { fun e(modifier: Any?, value: Any?): Any? = TODO() }
object aj1 { fun q(modifier: Any?, onDraw: oy): Any? = TODO() }
object rc { fun a(modifier: Any?, composer: lz, changed: Int): Unit = TODO() }
object mf0 { val a: Any = Any() }
object il { val e: Any = Any() }
object oj { val a: Any = Any() }
object ly0 { val a: Any = Any() }
interface oy
class yy0(drawable: Drawable?, id: Byte) : oy
class vd0(id: Byte, flags: Int, owner: SyncHelper, drawable: Drawable?)
class id0(id: Int)
class sh0
class la1
class ji1
object re0 {
    fun n(src: Long, dst: Long): Float = TODO()
    fun s(flow: Any?): Any? = TODO()
}
