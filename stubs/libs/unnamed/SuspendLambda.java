// Stand-in for kotlin's SuspendLambda, which is internal to kotlin; Java so that create accepts both non-null and nullable completions in overrides.
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class SuspendLambda extends BaseContinuationImpl {
    /**
     * Drops arity, which kotlin's SuspendLambda keeps as its arity property.
     */
    public SuspendLambda(int arity, Continuation<Object> completion) {
        super(completion);
    }

    public Continuation<Object> create(Continuation<Object> completion, Object value) {
        throw new UnsupportedOperationException("stand-in");
    }

    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        throw new UnsupportedOperationException("stand-in");
    }

    public abstract Object invokeSuspend(Object result);
}
