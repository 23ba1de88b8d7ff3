// Stand-in for kotlinx.coroutines delay, awaitCancellation and withTimeoutOrNull, called with an explicit continuation.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.TimeoutKt;

public final class Delays {
    private Delays() {}

    public static Object delay(long millis, Continuation<Object> c) {
        return DelayKt.delay(millis, c);
    }

    public static Object awaitCancellation(Continuation<Object> c) {
        return DelayKt.awaitCancellation(c);
    }

    /** timeout in milliseconds, as ts.T gives it. */
    public static Object withTimeoutOrNull(long timeout, Function2<Object, Object, Object> block, Continuation<Object> c) {
        return TimeoutKt.withTimeoutOrNull(timeout, block, c);
    }
}
