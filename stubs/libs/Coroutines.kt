// Stand-in for the kotlinx.coroutines pieces the Java code names (launch, Job, scopes, dispatchers, MutableStateFlow).
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

interface AppScope : CoroutineScope

object ScopeFactory {
    @JvmStatic fun create(context: CoroutineContext): AppScope = object : AppScope {
        override val coroutineContext = context
    }
}

class JobHandle(parent: Job?) {
    @JvmField val job: Job = SupervisorJob(parent)
}

object Guards {
    @JvmStatic fun combine(job: JobHandle, context: CoroutineContext): CoroutineContext = job.job + context
}

object Threads {
    @JvmField val Main: CoroutineContext = Dispatchers.Main
}

object CoroutineDispatchers {
    @JvmField val background: CoroutineContext = Dispatchers.IO
}

class DispatcherImpl(@JvmField val dispatcher: CoroutineDispatcher)

object DispatcherDefaults {
    @JvmField val instance = DispatcherImpl(Dispatchers.IO)
}

class TaskHandle(@JvmField val job: Job) {
    fun isRunning() = job.isActive
}

/** A suspend block: `suspend CoroutineScope.() -> Unit`. */
interface SuspendBlock : suspend (CoroutineScope) -> Unit

object Launcher {
    /** Launches [block], a (receiver, continuation) function such as a suspend lambda, in [scope]. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Any, mask: Int) =
        TaskHandle(scope.launch(context ?: EmptyCoroutineContext) {
            suspendCoroutineUninterceptedOrReturn<Any?> { (block as Function2<Any?, Any?, Any?>).invoke(this, it) }
        })
}

/** MutableStateFlow with post = updateState. */
class StateStream(initial: Any?) {
    @JvmField val flow = MutableStateFlow(initial)
    val value: Any? get() = flow.value

    fun post(expected: Any?, update: Any?): Boolean {
        if (expected == null) flow.value = update else return flow.compareAndSet(expected, update)
        return true
    }
}
