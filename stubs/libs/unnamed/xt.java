// Stand-in for kotlin's Result helpers (throwOnFailure, createFailure) and kotlinx withTimeoutOrNull, which Kotlin code cannot call directly.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.TimeoutKt;

public final class xt {
    private xt() {}

    public static void W(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** The raw failure value that W rethrows. */
    public static Object failure(Throwable cause) {
        return kotlin.ResultKt.createFailure(cause);
    }

    /** timeout in milliseconds, as ts.T gives it. */
    public static Object b0(long timeout, Function2<Object, Object, Object> block, Continuation<Object> c) {
        return TimeoutKt.withTimeoutOrNull(timeout, block, c);
    }
}
