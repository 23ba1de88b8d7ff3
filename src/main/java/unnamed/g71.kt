package unnamed

/**
 * f marks whether the body has started. The first q runs m71.f once, and a resume then completes
 * with zd1.a.
 */
class g71(val h: um, val i: ks0, val j: ty, val k: tl, completion: ol?) : fv0(completion), sy {

    var f: Boolean = false
    var g: ol? = null

    override fun h(scope: Any?, continuation: Any?): Any? {
        val pointerScope = scope as q61
        return (o(continuation as ol, pointerScope) as g71).q(zd1.a)
    }

    override fun o(completion: ol, value: Any?): ol {
        val lambda = g71(h, i, j, k, completion)
        lambda.g = value as ol
        return lambda
    }

    override fun q(result: Any?): Any? {
        val scope = g as q61?
        val started = f
        if (started) {
            if (!started) {
                w9.r("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            xt.W(result)
        } else {
            xt.W(result)
            // The scope reference is dropped before the call, so the lambda does not keep it alive
            // while suspended.
            g = null
            f = true
            val outcome = m71.f(scope, h, i, j, k, this)
            val suspended = vm.COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
        }
        return zd1.a
    }
}
