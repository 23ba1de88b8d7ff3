/*
 * A restricted suspend lambda, written as an explicit state machine, that passes the ids of a
 * SnapshotIdSet one at a time to scope.b of an m11 scope. invoke makes a fresh copy through
 * create, which keeps the scope in j, and then starts it. Before each hand-off it saves its resume
 * label in i and its progress in f, g and h, then returns COROUTINE_SUSPENDED. On resume,
 * invokeSuspend rebuilds its locals from those fields and continues one past the last index it
 * handed out.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Yields the elements of k in order. Values in the belowBound array come first, then each set bit of
 * lowerSet as lowerBound + bit, then each set bit of upperSet as lowerBound + 64 + bit.
 */
class IdSetSequence(val k: SnapshotIdSet, completion: Continuation<Any?>?) : RestrictedSuspendLambda(completion), Function2<Any?, Any?, Any?> {

    /**
     * f holds the belowBound array and h its size while stage 1 is suspended; both are read only
     * on label 1.
     */
    var f: LongArray? = null
    /**
     * g is the index last handed out within the current stage.
     */
    var g = 0
    var h = 0
    /**
     * i is the resume label: 0 for a fresh start, 1 inside belowBound, 2 inside the lower word, 3
     * inside the upper word.
     */
    var i: Byte = 0
    /**
     * j holds the scope from create onward and across every suspension.
     */
    var j: Continuation<Any?>? = null

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val sequenceScope = scope as m11
        return (create(continuation as Continuation<Any?>, sequenceScope) as IdSetSequence).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        val lambda = IdSetSequence(k, completion)
        lambda.j = value as Continuation<Any?>
        return lambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        val set = k
        val upper = set.upperSet
        val offset = set.lowerBound
        val lower = set.lowerSet
        val scope = j as m11
        val label = i
        val suspended = COROUTINE_SUSPENDED
        var below: LongArray? = null
        var belowSize = 0
        var belowIndex = 0
        var lowerIndex = 0
        var upperIndex = 0
        // 1: values below the bound, 2: lower word check, 3: lower word bits, 4: upper word check, 5: upper word bits
        var stage: Int
        when (label.toInt()) {
            0 -> {
                ResultKt.throwOnFailure(result)
                below = set.belowBound
                // A null belowBound skips straight to the lower word.
                if (below != null) {
                    belowSize = below.size
                    belowIndex = 0
                    stage = 1
                } else {
                    stage = 2
                }
            }
            // Labels 1 to 3 resume one past the index saved in g, so no element is yielded twice.
            1 -> {
                belowSize = h
                below = f
                ResultKt.throwOnFailure(result)
                belowIndex = g + 1
                stage = 1
            }
            2 -> {
                ResultKt.throwOnFailure(result)
                lowerIndex = g + 1
                stage = 3
            }
            3 -> {
                ResultKt.throwOnFailure(result)
                upperIndex = g + 1
                stage = 5
            }
            else -> {
                // Labels 0 to 3 are the only ones ever stored; anything else is treated as a
                // resume before invoke.
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        if (stage == 1) {
            if (belowIndex < belowSize) {
                val value = below!![belowIndex]
                // Every local needed to continue is copied into fields before yielding, because
                // locals are lost on suspension.
                j = scope as Continuation<Any?>
                f = below
                g = belowIndex
                h = belowSize
                i = 1
                scope.b(value, this)
                return suspended
            }
            stage = 2
        }
        if (stage == 2) {
            // A zero word is skipped without scanning its 64 bits.
            if (lower == 0L) {
                stage = 4
            } else {
                lowerIndex = 0
                stage = 3
            }
        }
        if (stage == 3) {
            while (lowerIndex < 64) {
                // Bits are tested from 0 upward, so each word's ids come out in ascending order.
                if ((lower and (1L shl lowerIndex)) != 0L) {
                    j = scope as Continuation<Any?>
                    // f is cleared so the belowBound array is not held while a bit scan is
                    // suspended.
                    f = null
                    g = lowerIndex
                    i = 2
                    // For example, with offset 10, lower bit 3 yields 13, and upper bit 0 yields
                    // 74.
                    scope.b(offset + lowerIndex, this)
                    return suspended
                }
                lowerIndex++
            }
            stage = 4
        }
        if (stage == 4) {
            // A zero upper word ends the sequence at once.
            if (upper == 0L) {
                return Unit
            }
            upperIndex = 0
        }
        while (upperIndex < 64) {
            if (((1L shl upperIndex) and upper) != 0L) {
                j = scope as Continuation<Any?>
                f = null
                g = upperIndex
                i = 3
                // Upper bits get a further 64 because the upper word covers the 64 ids after the
                // lower word.
                scope.b(offset + upperIndex + 64L, this)
                return suspended
            }
            upperIndex++
        }
        // Returning Unit ends the sequence once bit 63 of the upper word has been checked.
        return Unit
    }
}
