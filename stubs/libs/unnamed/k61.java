// Stand-in for kotlin's SuspendLambda under its obfuscated name (o = create, q = invokeSuspend); Java so that o accepts ol and ol? overrides.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class k61 extends BaseContinuationImpl {
    public k61(int arity, Continuation<Object> completion) {
        super(completion);
    }

    public Continuation<Object> o(Continuation<Object> completion, Object value) {
        throw new UnsupportedOperationException("stand-in");
    }

    public abstract Object q(Object result);
}
