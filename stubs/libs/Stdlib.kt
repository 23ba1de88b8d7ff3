// Stand-in for the kotlin stdlib pieces the Java code names (Result.Failure, empty collections, sequences, ranges, string and collection helpers).
package unnamed

import kotlin.random.Random

class Failure(@JvmField val exception: Throwable)

object Empties : Map<Any?, Nothing> by emptyMap()

object NoItems : List<Nothing> by emptyList()

object UnitValue

interface ContentBlock : () -> Unit

interface ValueCallback : (Any?) -> Unit

class UrlBarEntry(@JvmField val packageName: String, @JvmField val viewIds: List<String>)

class KeySequence(private val keys: Iterator<Any?>) : Sequence<Any?> {
    override fun iterator() = keys
}

class SeedFunction(kind: Byte) : () -> Int {
    override fun invoke() = Random.nextInt(Int.MAX_VALUE - 0x10000 + 1) + 0x10000
}

class NextFunction(private val seed: SeedFunction, kind: Byte) : (Any?) -> Any? {
    override fun invoke(previous: Any?) = seed()
}

class GeneratedSequence(seed: SeedFunction, next: NextFunction) : Sequence<Any> by generateSequence<Any>(seed, { next(it) })

/** A sequence that can be iterated once. */
class SequenceIterable(private var sequence: Sequence<*>?) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> {
        val current = sequence ?: throw IllegalStateException("This sequence can be consumed only once.")
        sequence = null
        return current.iterator()
    }
}

class IndexRange(private val from: Int, private val until: Int) : Iterable<Int> {
    override fun iterator() = IndexIterator(from, until)
}

class IndexIterator(private var next: Int, private val until: Int) : Iterator<Int> {
    @JvmField var hasMore = next < until
    override fun hasNext() = hasMore
    override fun next() = nextInt()
    fun nextInt(): Int {
        if (!hasMore) throw NoSuchElementException()
        hasMore = next + 1 < until
        return next++
    }
}

object ListFactory {
    @JvmStatic fun listOf(item: String) = kotlin.collections.listOf(item)
    @JvmStatic fun listOfAll(items: Array<String>) = items.toList()
    @JvmStatic fun sizeOrDefault(items: Iterable<*>) = if (items is Collection<*>) items.size else 10
}

object ListOps {
    @JvmStatic fun toImmutable(items: Iterable<*>) = items.toList()
    @JvmStatic fun <T> firstItem(items: List<T>) = items.firstOrNull()
}

object CollectionOps {
    @JvmStatic fun addAll(elements: Iterable<Any?>, destination: MutableCollection<Any?>) = destination.addAll(elements)
}

object MapSizing {
    @JvmStatic fun capacityFor(size: Int) = if (size < 3) size + 1 else (size / 0.75f + 1).toInt()
}

object Strings {
    @JvmStatic fun areEqual(first: Any?, second: Any?) = first == second
    @JvmStatic fun throwUninitialized(name: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
    @JvmStatic fun trim(text: CharSequence) = text.trim()
    @JvmStatic fun containsChar(text: CharSequence, char: Char) = text.contains(char)
    @JvmStatic fun containsText(text: CharSequence, other: CharSequence, ignoreCase: Boolean) = text.contains(other, ignoreCase)
}

object StringTools {
    @JvmStatic fun trimEnd(text: String, vararg chars: Char) = text.trimEnd(*chars)
    @JvmStatic fun isBlank(text: CharSequence) = text.isBlank()
}

/** The alignment slot of a spaced arrangement, and the failure of Sequence.first. */
class CommonLambda(kind: Byte) : (Int, Any?) -> Int {
    override fun invoke(size: Int, layoutDirection: Any?) = 0

    companion object {
        @JvmStatic fun fail(message: String): Nothing = throw NoSuchElementException(message)
    }
}
