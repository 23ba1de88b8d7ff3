// Stand-in for kotlinx.coroutines delay and awaitCancellation, called with an explicit continuation.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DelayKt;

public final class Delays {
    private Delays() {}

    public static Object delay(long millis, Continuation<Object> c) {
        return DelayKt.delay(millis, c);
    }

    public static Object awaitCancellation(Continuation<Object> c) {
        return DelayKt.awaitCancellation(c);
    }
}
