/*
 * Wraps a suspending one-argument function as a flow step that emits its result downstream.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class PipelineStage(
    val upstream: suspend (Any?) -> Any?,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(head: FlowCollector<Any?>, input: Any?) {
        head.emit(upstream(input))
    }
}
