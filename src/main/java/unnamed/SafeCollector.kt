/*
 * Implements the emit call m in two ways, chosen by the constructor. In mode 0, an xv frame
 * carries progress across suspensions: k is the resume label and h holds the pending value, while
 * the eu0 flag e flips once a value is rejected. In mode 1, each value goes to fd1.a0 with the
 * stored context, fd1.T of it, and a SuspendLambdaContinuation around the collector.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Mode 0 skips values while block accepts them and emits from the first rejected one on;
// mode 1 runs block for each value in the stored context.
class SafeCollector : vv {
	@JvmField
	val mode: Byte

	@JvmField
	val source: Any?

	@JvmField
	val context: Any?

	@JvmField
	val block: SuspendLambda

	constructor(collector: vv, context: CoroutineContext) {
		mode = 1
		this.source = context
		this.context = fd1.T(context)
		this.block = SuspendLambdaContinuation(collector, null, 21)
	}

	constructor(source: eu0, context: vv, block: cc) {
		mode = 0
		this.source = source
		this.context = context
		this.block = block
	}

	override fun m(value: Any?, completion: Continuation<Any?>?): Any? {
		val unit = Unit
		val suspended = COROUTINE_SUSPENDED
		when (mode.toInt()) {
			0 -> {
				val downstream = context as vv
				val matched = source as eu0
				// An xv whose k has the top bit set is this call being resumed, so the bit is
				// cleared and the frame reused. Any other completion gets a new xv.
				val frame = if (completion is xv && (completion.k and Int.MIN_VALUE) != 0) {
					completion.k = completion.k - Int.MIN_VALUE
					completion
				} else {
					xv(this, completion)
				}
				var outcome = frame.i
				var item = value
				when (frame.k) {
					0 -> {
						ResultKt.throwOnFailure(outcome)
						if (matched.e) {
							frame.h = null
							frame.k = 1
							if (downstream.m(item, frame) === suspended) return suspended
							return unit
						}
						val predicate = block as cc
						frame.h = item
						frame.k = 2
						outcome = predicate.invoke(item, frame)
						if (outcome === suspended) return suspended
					}
					1, 3 -> {
						ResultKt.throwOnFailure(outcome)
						return unit
					}
					2 -> {
						item = frame.h
						ResultKt.throwOnFailure(outcome)
					}
					else -> {
						Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				// The first false predicate result sets matched.e and emits this value under label
				// 3. From then on, label 1 sends every value downstream without running the
				// predicate.
				if (outcome as Boolean) return unit
				matched.e = true
				frame.h = null
				frame.k = 3
				if (downstream.m(item, frame) !== suspended) return unit
				return suspended
			}
			else -> {
				val outcome = fd1.a0(source as CoroutineContext, value, context, block as SuspendLambdaContinuation, completion)
				return if (outcome === suspended) outcome else unit
			}
		}
	}
}
