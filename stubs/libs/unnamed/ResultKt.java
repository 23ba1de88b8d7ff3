// Stand-in for kotlin's Result helpers (throwOnFailure, createFailure), which Kotlin code cannot call directly.
package unnamed;

public final class ResultKt {
    private ResultKt() {}

    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** The raw failure value that throwOnFailure rethrows. */
    public static Object createFailure(Throwable cause) {
        return kotlin.ResultKt.createFailure(cause);
    }
}
