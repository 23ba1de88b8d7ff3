// Stand-in for the kotlinx.coroutines pieces the Java code names under other names (launch without a start mode, suspend blocks).
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A suspend block: `suspend CoroutineScope.() -> Unit`. */
interface SuspendBlock : suspend (CoroutineScope) -> Unit

/**
 * Ignores mask and takes no start mode, so every block starts as CoroutineStart.DEFAULT.
 */
object Launcher {
    /** Launches [block], a (receiver, continuation) function such as a suspend lambda, in [scope]. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Any, mask: Int) =
        scope.launch(context ?: EmptyCoroutineContext) {
            suspendCoroutineUninterceptedOrReturn<Any?> { (block as Function2<Any?, Any?, Any?>).invoke(this, it) }
        }
}
