// Stand-in for the compiled kotlin lambdas the Java code names (content and value callbacks, request-code sequence, the first-match failure) and the browsers' address-bar entry.
package unnamed

import kotlin.random.Random

interface ContentBlock : () -> Unit

interface ValueCallback : (Any?) -> Unit

class UrlBarEntry(@JvmField val packageName: String, @JvmField val viewIds: List<String>)

class SeedFunction(kind: Byte) : () -> Int {
    override fun invoke() = Random.nextInt(Int.MAX_VALUE - 0x10000 + 1) + 0x10000
}

class NextFunction(private val seed: SeedFunction, kind: Byte) : (Any?) -> Any? {
    override fun invoke(previous: Any?) = seed()
}

class GeneratedSequence(seed: SeedFunction, next: NextFunction) : Sequence<Any> by generateSequence<Any>(seed, { next(it) })

/** The alignment slot of a spaced arrangement, and the failure of Sequence.first. */
class CommonLambda(kind: Byte) : (Int, Any?) -> Int {
    override fun invoke(size: Int, layoutDirection: Any?) = 0

    companion object {
        @JvmStatic fun fail(message: String): Nothing = throw NoSuchElementException(message)
    }
}
