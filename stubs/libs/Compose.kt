// Stand-in for Jetpack Compose (runtime, ui, foundation, material3): composes the app's composer calls into Android views.
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import dev.beldemex.stayfocus.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

// ---- runtime ----

object Composers {
    @JvmField val empty = SharedObject(0)
}

class RestartScope {
    @JvmField var updateBlock: ((UiComposer, Int) -> Unit)? = null
}

object LocalValues

object NoContext

class CompositionLocal(internal val current: (UiComposer) -> Any?)

class EffectContext(@JvmField val context: CoroutineContext)

/** A LaunchedEffect: starts once remembered, cancelled when forgotten. */
class EffectLauncher(private val parent: EffectContext, private val task: SuspendBlock) {
    private var job: Job? = null
    private var cancelled = false

    internal fun start() {
        if (!cancelled && job == null) job = CoroutineScope(parent.context).launch { task(this) }
    }

    internal fun cancel() {
        cancelled = true
        job?.cancel()
    }
}

interface ValueState {
    val value: Any?
}

interface MutableValue : ValueState {
    override var value: Any?
}

class SnapshotState(initial: Any?) : MutableValue {
    @Volatile override var value = initial
        set(next) {
            if (field != next) {
                field = next
                Recomposer.invalidate()
            }
        }
}

class MutableLong(initial: Long) {
    @Volatile var longValue = initial
        set(next) {
            if (field != next) {
                field = next
                Recomposer.invalidate()
            }
        }
}

/** produceState's scope: the coroutine scope of the effect and the state it writes. */
class ProduceStateScope(state: MutableValue, override val coroutineContext: CoroutineContext) : CoroutineScope, MutableValue by state

object StateKt {
    @JvmField var edgeToEdgeImpl: WindowHelper? = null

    @JvmStatic fun mutableStateOf(value: Any?) = SnapshotState(value)
}

/** A write to any state schedules one recomposition of every host on the main looper. */
internal object Recomposer {
    val hosts: MutableSet<ComposeHost> = Collections.newSetFromMap(WeakHashMap())
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val recomposeAll = Runnable { hosts.toList().forEach { it.recompose() } }

    fun invalidate() {
        if (!handler.hasCallbacks(recomposeAll)) handler.post(recomposeAll)
    }
}

/**
 * Keeps groups as key paths; remembered and changed values live in slots per path, in call order, and are forgotten
 * when a composition does not visit their group. Nodes become views, reused by position.
 */
class UiComposer internal constructor(internal val host: ComposeHost, private val root: ViewGroup = host) {
    private class Group(val path: String) {
        var slot = 0
        val counts = HashMap<Int, Int>()
    }

    private class Node(val view: ViewGroup, val policy: Any?) {
        var index = 0
    }

    private val slots = HashMap<String, ArrayList<Any?>>()
    private var visited = HashSet<String>()
    private val groups = ArrayList<Group>()
    private val nodes = ArrayList<Node>()
    private val remembered = ArrayList<EffectLauncher>()
    private val job = SupervisorJob()
    internal var contentColor = argbOf(ThemeInfo.dark.colors.onSurface)!!
    internal var textSize = 16f

    @JvmField var inserting = true
    @JvmField var compoundKeyHash = 0L
    @JvmField val applyCoroutineContext = EffectContext(job + Dispatchers.Main)

    internal fun compose(content: ComposableContent) {
        visited = HashSet()
        groups.clear()
        nodes.clear()
        groups.add(Group(""))
        nodes.add(Node(root, null))
        content.render(this, 0)
        trim(nodes[0])
        for (path in slots.keys - visited) slots.remove(path)!!.forEach(::forget)
        inserting = false
        remembered.forEach { it.start() }
        remembered.clear()
    }

    internal fun dispose() {
        job.cancel()
        slots.clear()
    }

    private fun forget(value: Any?) {
        if (value is EffectLauncher) value.cancel()
    }

    private fun startGroup(key: Int) {
        val parent = groups.last()
        val occurrence = parent.counts.merge(key, 1, Int::plus)!! - 1
        val group = Group("${parent.path}/$key.$occurrence")
        groups.add(group)
        visited.add(group.path)
        compoundKeyHash = group.path.hashCode().toLong()
    }

    private fun endGroup() {
        groups.removeAt(groups.size - 1)
        compoundKeyHash = groups.last().path.hashCode().toLong()
    }

    fun startRestartGroup(key: Int): UiComposer {
        startGroup(key)
        return this
    }

    /**
     * The returned scope is new and never kept, so its updateBlock never runs. Unlike in Compose,
     * no single scope recomposes; only whole hosts do, through Recomposer.
     */
    fun endRestartGroup(): RestartScope {
        endGroup()
        return RestartScope()
    }

    fun startReplaceGroup(key: Int) = startGroup(key)

    /**
     * Always true, so every composable body runs on each recomposition, where Compose would skip
     * one whose parameters are unchanged.
     */
    fun shouldExecute(flagsBit0: Int, parametersChanged: Boolean) = true

    fun skipToGroupEnd() {
        val path = groups.last().path
        slots.keys.filterTo(visited) { it.startsWith(path) }
    }

    fun rememberedValue(): Any? {
        val group = groups.last()
        val list = slots[group.path]
        val index = group.slot++
        return if (list != null && index < list.size) list[index] else Composers.empty
    }

    fun updateRememberedValue(value: Any?) {
        val group = groups.last()
        val list = slots.getOrPut(group.path) { ArrayList() }
        val index = group.slot - 1
        while (list.size <= index) list.add(Composers.empty)
        if (list[index] !== value) forget(list[index])
        list[index] = value
        if (value is EffectLauncher) remembered.add(value)
    }

    fun changed(value: Any?): Boolean {
        if (rememberedValue() == value) return false
        updateRememberedValue(value)
        return true
    }

    fun changed(value: Boolean) = changed(value as Any?)
    fun changed(value: Int) = changed(value as Any?)
    fun changed(value: Long) = changed(value as Any?)
    fun changed(value: Float) = changed(value as Any?)

    fun changedInstance(value: Any?): Boolean {
        if (rememberedValue() === value) return false
        updateRememberedValue(value)
        return true
    }

    fun currentLocals() = LocalValues

    /**
     * CompositionLocalProvider values are never looked up. Every local gives the fixed value of
     * its own lambda.
     */
    fun consume(local: CompositionLocal) = local.current(this)

    /**
     * These three are empty, unlike in Compose, where they create layout nodes. A view appears
     * only when NodeUtils.set receives a measure policy.
     */
    fun startReusableNode() {}

    fun createNode() {}

    fun useNode() {}

    /** end(true) closes a node, end(false) a replace group. */
    fun end(isNode: Boolean) {
        if (isNode) trim(nodes.removeAt(nodes.size - 1)) else endGroup()
    }

    private fun trim(node: Node) {
        while (node.view.childCount > node.index) node.view.removeViewAt(node.index)
    }

    /** The view at the next position of the current node, reused when it is of the same class. */
    internal fun <T : View> place(type: Class<T>, create: (Context) -> T): T {
        val parent = nodes.last()
        val index = parent.index++
        val old = parent.view.getChildAt(index)
        // Views are matched by position and class only, unlike Compose, which matches through
        // group keys. So a different item at the same place reuses the old view.
        if (old != null && old.javaClass == type) return type.cast(old)!!
        val view = create(parent.view.context)
        if (old != null) parent.view.removeViewAt(index)
        parent.view.addView(view, index)
        return view
    }

    internal fun startNode(policy: Any) {
        val view: ViewGroup = when (policy) {
            is BoxMeasurePolicy -> place(FrameLayout::class.java) { FrameLayout(it) }
            is ScrollPolicy -> place(ScrollView::class.java) { ScrollView(it) }
            else -> place(LinearLayout::class.java) { LinearLayout(it) }.apply {
                val row = policy as? RowMeasurePolicy
                val arrangement = row?.arrangement ?: (policy as ColumnMeasurePolicy).arrangement
                orientation = if (row != null) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                gravity = arrangement.gravity or (row?.alignment?.gravity ?: 0)
                showDividers = if (arrangement.spacing > 0) LinearLayout.SHOW_DIVIDER_MIDDLE else LinearLayout.SHOW_DIVIDER_NONE
                val gap = dp(arrangement.spacing)
                dividerDrawable = GradientDrawable().apply { setSize(gap, gap) }
            }
        }
        nodes.add(Node(view, policy))
    }

    internal fun setNodeModifier(modifier: UiModifier) = applyModifier(nodes.last().view, modifier, nodes[nodes.size - 2])

    internal fun applyModifier(view: View, modifier: UiModifier?) = applyModifier(view, modifier ?: ModifierRoot, nodes.last())

    internal fun dp(value: Float) = (value * root.resources.displayMetrics.density).roundToInt()

    /**
     * Padding before a size, fill, weight, background or click is outer (a margin), after it inner. A plain View
     * (Spacer, Box without content) is 0 where no size is given.
     */
    private fun applyModifier(view: View, modifier: UiModifier, parent: Node) {
        val wrap = if (view.javaClass == View::class.java) 0 else WRAP
        val params = if (parent.view is LinearLayout) LinearLayout.LayoutParams(wrap, wrap)
        else FrameLayout.LayoutParams(wrap, wrap).apply { gravity = (parent.policy as? BoxMeasurePolicy)?.alignment?.gravity ?: -1 }
        val inner = IntArray(4)
        var isInner = false
        var radius = 0f
        var insets = 0
        view.background = null
        view.setOnClickListener(null)
        view.isClickable = false
        for (element in modifier.elements()) when (element) {
            is Padding -> {
                val sides = intArrayOf(dp(element.left), dp(element.top), dp(element.right), dp(element.bottom))
                if (isInner) for (i in 0..3) inner[i] += sides[i]
                else params.setMargins(params.leftMargin + sides[0], params.topMargin + sides[1],
                    params.rightMargin + sides[2], params.bottomMargin + sides[3])
            }
            is Fill -> {
                if (element.width) params.width = MATCH
                if (element.height) params.height = MATCH
                isInner = true
            }
            is SizeOf -> {
                element.width?.let { params.width = dp(it) }
                element.height?.let { params.height = dp(it) }
                isInner = true
            }
            is WeightOf -> {
                if (params is LinearLayout.LayoutParams) {
                    params.weight = element.weight
                    if ((parent.view as LinearLayout).orientation == LinearLayout.HORIZONTAL) params.width = 0 else params.height = 0
                }
                isInner = true
            }
            is Clip -> radius = element.shape.radius
            is Background -> {
                view.background = GradientDrawable().apply {
                    setColor(argbOf(element.color) ?: 0)
                    // A Clip earlier in the chain only rounds this background. Children are never
                    // clipped, unlike with Modifier.clip.
                    cornerRadius = dp(maxOf(radius, element.shape.radius)).toFloat()
                }
                isInner = true
            }
            is Click -> {
                view.setOnClickListener { element.onClick() }
                isInner = true
            }
            is InsetsPadding -> insets = element.types
        }
        view.layoutParams = params
        view.setPadding(inner[0], inner[1], inner[2], inner[3])
        if (insets != 0) {
            view.setOnApplyWindowInsetsListener { target, windowInsets ->
                val bars = windowInsets.getInsets(insets)
                target.setPadding(inner[0] + bars.left, inner[1] + bars.top, inner[2] + bars.right, inner[3] + bars.bottom)
                windowInsets
            }
            view.requestApplyInsets()
        }
    }

    /** The text that [content] shows, for a text field's hint. */
    internal fun textOf(content: ComposableContent): CharSequence? {
        val scratch = LinearLayout(root.context)
        UiComposer(host, scratch).compose(content)
        return (scratch.getChildAt(0) as? TextView)?.text
    }

    private companion object {
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}

/** ComposeView: a FrameLayout whose content is composed into child views. */
class ComposeHost(context: Context) : FrameLayout(context) {
    private var content: ComposableContent? = null
    private val composer = UiComposer(this)

    fun setParentCompositionContext(parent: Any?) {}

    fun setContent(content: ComposableContent) {
        this.content = content
        Recomposer.hosts.add(this)
        recompose()
    }

    internal fun recompose() {
        content?.let { composer.compose(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An AT_MOST spec becomes EXACTLY, so the host always fills the space it is offered, where
        // a wrap_content ComposeView would take its content's size.
        fun fill(spec: Int) = if (MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST)
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) else spec
        super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Recomposer.hosts.remove(this)
        // After detach the host is gone from Recomposer and its effects' job is cancelled, whereas
        // ComposeView composes again when it is reattached.
        composer.dispose()
    }
}

/** A composable lambda: [block] is a (composer, changed) or a (scope, composer, changed) function. */
class ComposableContent(private val key: Int, private val tracked: Boolean, private val block: Any) {
    @Suppress("UNCHECKED_CAST")
    fun render(composer: UiComposer, changed: Int) {
        composer.startReplaceGroup(key)
        if (block is Function3<*, *, *, *>) (block as (Any?, UiComposer, Int) -> Unit)(null, composer, changed)
        else (block as (UiComposer, Int) -> Unit)(composer, changed)
        composer.end(false)
    }
}

// ---- ui: modifiers, colours, shapes, nodes ----

open class UiModifier internal constructor(private val outer: UiModifier?, private val element: Any?) {
    internal fun then(element: Any) = UiModifier(this, element)
    internal fun elements(): List<Any> = outer?.elements().orEmpty() + listOfNotNull(element)
}

object ModifierRoot : UiModifier(null, null)

class FillModifier internal constructor(width: Boolean, height: Boolean) : UiModifier(null, Fill(width, height))

class Weight(weight: Float) : UiModifier(null, WeightOf(weight))

internal class Padding(val left: Float, val top: Float, val right: Float, val bottom: Float)
internal class Fill(val width: Boolean, val height: Boolean)
internal class SizeOf(val width: Float?, val height: Float?)
internal class WeightOf(val weight: Float)
internal class Clip(val shape: ShapeType)
internal class Background(val color: Long, val shape: ShapeType)
internal class Click(val onClick: () -> Unit)
internal class InsetsPadding(val types: Int)

/** A packed Compose colour: sRGB argb in the top 32 bits; 16 is unspecified. */
internal fun argbOf(color: Long): Int? = if (color == 16L) null else (color ushr 32).toInt()

internal fun packed(argb: Int) = argb.toLong() shl 32

/** A packed TextUnit: type 1 (sp) in the top 32 bits, the value's float bits below. */
internal fun spOf(unit: Long): Float? = if (unit ushr 32 == 1L) Float.fromBits(unit.toInt()) else null

object Modifiers {
    @JvmStatic fun padding(modifier: UiModifier, all: Float) = modifier.then(Padding(all, all, all, all))

    @JvmStatic fun paddingParts(modifier: UiModifier, start: Float, top: Float, end: Float, mask: Int) = modifier.then(
        Padding(if ((mask and 1) != 0) 0f else start, if ((mask and 2) != 0) 0f else top, if ((mask and 4) != 0) 0f else end, 0f))

    @JvmStatic fun color(red: Float, green: Float, blue: Float, alpha: Float, space: ColorSpaceRef) =
        if (space.id == 16) 16L else packed(Color.argb(alpha, red, green, blue))
}

object Sizes {
    @JvmField val fillAll = FillModifier(true, true)
    @JvmField val fillWidth = FillModifier(true, false)

    @JvmStatic fun height(modifier: UiModifier, height: Float) = modifier.then(SizeOf(null, height))
    @JvmStatic fun size(modifier: UiModifier, size: Float) = modifier.then(SizeOf(size, size))
    @JvmStatic fun width(width: Float) = ModifierRoot.then(SizeOf(width, null))
}

object ComposeExt {
    @JvmStatic fun clip(modifier: UiModifier, shape: ShapeType) = modifier.then(Clip(shape))
}

object ComposerModifiers {
    @JvmStatic fun materialize(composer: UiComposer, modifier: UiModifier) = modifier
    @JvmStatic fun windowInsetsPadding(modifier: UiModifier, types: Int) = modifier.then(InsetsPadding(types))
    @JvmStatic fun systemBars(composer: UiComposer) = WindowInsets.Type.systemBars()
    /**
     * enabled and indication are ignored, so the view takes clicks even when disabled and shows no
     * ripple, unlike Modifier.clickable.
     */
    @JvmStatic fun clickable(modifier: UiModifier, enabled: Boolean, indication: Any?, onClick: ContentBlock, mask: Int) =
        modifier.then(Click(onClick))
}

object Colors {
    @JvmStatic fun withAlpha(color: Long, alpha: Float) =
        packed(argbOf(color)!! and 0xFFFFFF or ((alpha * 255).roundToInt() shl 24))
}

class ColorSpaceRef(@JvmField val id: Int)

object ColorSpaces {
    @JvmField val standard = ColorSpaceRef(16)
}

open class ShapeType(@JvmField val radius: Float)

class RoundedShape(radius: Float) : ShapeType(radius)

object Shapes {
    @JvmStatic fun rounded(radius: Float) = RoundedShape(radius)
}

open class VerticalArrangement(@JvmField val gravity: Int, @JvmField val spacing: Float)

/**
 * The alignment is ignored; only the spacing is kept, with gravity 0.
 */
class SpacedArrangement(spacing: Float, alignment: CommonLambda) : VerticalArrangement(0, spacing)

open class VerticalAlignment(@JvmField val gravity: Int)

class ColumnMeasurePolicy(@JvmField val arrangement: VerticalArrangement)

class RowMeasurePolicy(@JvmField val arrangement: VerticalArrangement, @JvmField val alignment: VerticalAlignment)

class BoxMeasurePolicy(@JvmField val alignment: VerticalAlignment)

internal object ScrollPolicy

object Arrangement {
    fun placeCenter(totalSize: Int, sizes: IntArray, outPositions: IntArray, reverse: Boolean) {
        // Throws, where Compose's Arrangement.Center computes centred positions into outPositions.
        throw UnsupportedOperationException("stand-in")
    }
}

object ColumnLayout {
    @JvmStatic fun measurePolicy(arrangement: VerticalArrangement, composer: UiComposer, changed: Int) = ColumnMeasurePolicy(arrangement)
}

object RowLayout {
    @JvmStatic fun measurePolicy(arrangement: VerticalArrangement, alignment: VerticalAlignment, composer: UiComposer, changed: Int) =
        RowMeasurePolicy(arrangement, alignment)
}

object UiDefaults {
    @JvmField val setMeasurePolicy = UiLambda(0)
    @JvmField val setLocals = UiLambda(1)
    @JvmField val setKeyHash = UiLambda(2)
    @JvmField val setModifier = UiLambda(4)
    @JvmField val alignTop = VerticalAlignment(Gravity.TOP)
    @JvmField val centerVertically = VerticalAlignment(Gravity.CENTER_VERTICAL)
    @JvmField val center = VerticalAlignment(Gravity.CENTER)
}

object NodeUtils {
    /** Updater.set: a measure policy starts the node's view, a modifier is applied to it. */
    @JvmStatic fun set(setter: UiLambda, composer: UiComposer, value: Any?) {
        if (value is UiModifier) composer.setNodeModifier(value)
        else if (value is ColumnMeasurePolicy || value is RowMeasurePolicy || value is BoxMeasurePolicy) composer.startNode(value)
    }

    @JvmStatic fun updateHash(composer: UiComposer) {}

    @JvmStatic fun sp(value: Int) = (1L shl 32) or (value.toFloat().toRawBits().toLong() and 0xffffffffL)

    @JvmStatic fun findLifecycleOwner(view: View) = view.ownerTag(R.id.view_tree_lifecycle_owner)
}

object Helpers {
    @JvmStatic fun applyKeyHash(hash: Int, composer: UiComposer, setter: UiLambda, target: UiComposer) {}

    @JvmStatic fun concat(first: String?, second: String?, third: String?) = "$first$second$third"
}

object LifecycleLocals {
    /**
     * Gives the host view's context, not the lifecycle owner that ComposeView takes from its view
     * tree.
     */
    @JvmField val owner = CompositionLocal { it.host.context }
}

// ---- foundation and material3 ----

class ColorScheme(@JvmField val primary: Long, @JvmField val onPrimary: Long, @JvmField val onSurface: Long, @JvmField val background: Long)

class ThemeInfo(@JvmField val colors: ColorScheme) {
    companion object {
        @JvmField val dark = ThemeInfo(ColorScheme(packed(0xFF5CC4AD.toInt()), packed(0xFF0B1513.toInt()),
            packed(0xFFE6E1E5.toInt()), packed(0xFF101413.toInt())))
    }
}

object ThemeLocals {
    /**
     * Always the fixed dark scheme, whatever MaterialTheme the app provides.
     */
    @JvmField val theme = CompositionLocal { ThemeInfo.dark }
}

class ColorsKey

class ButtonColorSet(@JvmField val container: Long, @JvmField val content: Long, @JvmField val disabledContainer: Long, @JvmField val disabledContent: Long)

object ButtonColorDefaults {
    @JvmField val key = ColorsKey()

    @JvmStatic fun defaultColors(colors: ColorScheme) = ButtonColorSet(colors.primary, colors.onPrimary,
        Colors.withAlpha(colors.onSurface, 0.12f), Colors.withAlpha(colors.onSurface, 0.38f))
}

class TextWeight(@JvmField val weight: Int) {
    companion object {
        @JvmField val bold = TextWeight(700)
        @JvmField val medium = TextWeight(500)
    }
}

object Texts {
    /**
     * letterSpacing, overflow, softWrap, maxLines, minLines and style are ignored, so text is
     * never truncated or styled by a TextStyle as it would be in Compose's Text.
     */
    @JvmStatic fun text(text: String, modifier: UiModifier? = null, color: Long = 16L, fontSize: Long = 0L,
                        fontWeight: TextWeight? = null, letterSpacing: Long = 0L, lineHeight: Long = 0L, overflow: Int = 0,
                        softWrap: Boolean = true, maxLines: Int = 0, minLines: Int = 0, style: Any? = null,
                        composer: UiComposer, changed: Int = 0, changed1: Int = 0, mask: Int = 0) {
        val view = composer.place(TextView::class.java) { TextView(it) }
        if (view.text.toString() != text) view.text = text
        view.setTextColor(argbOf(color) ?: composer.contentColor)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, spOf(fontSize) ?: composer.textSize)
        view.typeface = if (fontWeight == null) Typeface.DEFAULT else Typeface.create(Typeface.DEFAULT, fontWeight.weight, false)
        spOf(lineHeight)?.let {
            view.lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, it, view.resources.displayMetrics).roundToInt()
        }
        composer.applyModifier(view, modifier)
    }
}

object Boxes {
    @JvmStatic fun box(modifier: UiModifier, composer: UiComposer, changed: Int) =
        composer.applyModifier(composer.place(View::class.java) { View(it) }, modifier)

    @JvmStatic fun measurePolicy(alignment: VerticalAlignment, propagateMinConstraints: Boolean) = BoxMeasurePolicy(alignment)
}

object Inputs {
    @JvmStatic fun spacer(composer: UiComposer, modifier: UiModifier) =
        composer.applyModifier(composer.place(View::class.java) { View(it) }, modifier)

    /** An EditText that hands each edit to [onValueChange] and shows the placeholder's text as hint. */
    @JvmStatic fun textField(value: String, onValueChange: ValueCallback, modifier: UiModifier, enabled: Boolean, readOnly: Any?,
                             placeholder: ComposableContent?, leading: Any?, trailing: Any?, supporting: Any?, singleLine: Boolean,
                             maxLines: Int, minLines: Int, transformation: Any?, options: Any?, composer: UiComposer, changed: Int) {
        // enabled, readOnly, leading, trailing, supporting, maxLines and options are ignored, so a
        // disabled field still takes input.
        val view = composer.place(EditText::class.java) { context ->
            EditText(context).also { field ->
                field.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) = (field.tag as ValueCallback).invoke(s.toString())
                })
            }
        }
        view.tag = onValueChange
        if (view.text.toString() != value) {
            view.setText(value)
            view.setSelection(value.length)
        }
        view.isSingleLine = singleLine
        view.hint = placeholder?.let { composer.textOf(it) }
        view.setTextColor(composer.contentColor)
        view.setHintTextColor(Color.GRAY)
        composer.applyModifier(view, modifier)
    }
}

/** LazyListScope: the items of a lazy column, each with its key and content. */
class LazyListScope {
    internal val items = ArrayList<Pair<Any?, (UiComposer) -> Unit>>()

    fun item(key: Any?, content: (UiComposer) -> Unit) {
        items.add(key to content)
    }
}

object LazyLists {
    /** A vertical list in a ScrollView. */
    @JvmStatic fun column(modifier: UiModifier, state: Any?, padding: Any?, reverse: Any?, arrangement: Any?, alignment: Any?,
                          userScroll: Boolean, fling: Any?, overscroll: Any?, content: ValueCallback, composer: UiComposer, changed: Int) {
        // Every item is composed at once inside a ScrollView, unlike LazyColumn, which composes
        // only the visible items. state, reverse layout and userScroll have no effect.
        composer.startNode(ScrollPolicy)
        composer.setNodeModifier(modifier)
        val scope = LazyListScope()
        content(scope)
        Layouts.column(Sizes.fillWidth, Layouts.verticalTop, composer) {
            for ((key, item) in scope.items) {
                composer.startReplaceGroup(key.hashCode())
                item(composer)
                composer.end(false)
            }
        }
        composer.end(true)
    }
}

object Layouts {
    @JvmField val verticalTop = VerticalArrangement(Gravity.TOP, 0f)
    @JvmField val verticalCenter = VerticalArrangement(Gravity.CENTER_VERTICAL, 0f)
    @JvmField val horizontalStart = VerticalArrangement(Gravity.START, 0f)
    private val horizontalCenter = VerticalArrangement(Gravity.CENTER_HORIZONTAL, 0f)

    /** LaunchedEffect(key1, block). */
    @JvmStatic fun launchedEffect(block: SuspendBlock, composer: UiComposer, key1: Any?) {
        val changed = composer.changed(key1)
        if (composer.rememberedValue() === Composers.empty || changed) {
            composer.updateRememberedValue(EffectLauncher(composer.applyCoroutineContext, block))
        }
    }

    @JvmStatic fun composableLambda(key: Int, block: Any, composer: UiComposer) = ComposableContent(key, true, block)

    @JvmStatic fun button(onClick: ContentBlock, modifier: UiModifier? = null, enabled: Boolean = true, shape: ShapeType? = null,
                          colors: ButtonColorSet? = null, elevation: Any? = null, border: Any? = null, contentPadding: Any? = null,
                          content: ComposableContent, composer: UiComposer, changed: Int = 0, mask: Int = 0) {
        val set = colors ?: ButtonColorDefaults.defaultColors((composer.consume(ThemeLocals.theme) as ThemeInfo).colors)
        val on = (mask and 4) != 0 || enabled
        button(if (on) onClick else null, modifier, if (on) set.container else set.disabledContainer,
            if (on) set.content else set.disabledContent, shape ?: Shapes.rounded(20f), content, composer)
    }

    /**
     * enabled and colors are ignored, so a TextButton always takes clicks and uses the fixed dark
     * primary colour with no container.
     */
    @JvmStatic fun textButton(onClick: ContentBlock, modifier: UiModifier?, enabled: Boolean, shape: ShapeType?, colors: Any?,
                              border: Any?, contentPadding: Any?, content: ComposableContent, composer: UiComposer, changed: Int) =
        button(onClick, modifier, 0L, ThemeInfo.dark.colors.primary, shape ?: Shapes.rounded(20f), content, composer)

    private fun button(onClick: (() -> Unit)?, modifier: UiModifier?, container: Long, content: Long, shape: ShapeType,
                       label: ComposableContent, composer: UiComposer) {
        var chain = (modifier ?: ModifierRoot).then(Clip(shape)).then(Background(container, shape))
        if (onClick != null) chain = chain.then(Click(onClick))
        // elevation, border and contentPadding are ignored. The padding is fixed at 20 by 10 dp,
        // and the shape defaults to a 20 dp rounding.
        row(chain.then(Padding(20f, 10f, 20f, 10f)), horizontalCenter, UiDefaults.centerVertically, composer) {
            val color = composer.contentColor
            val size = composer.textSize
            composer.contentColor = argbOf(content)!!
            composer.textSize = 14f
            label.render(composer, 6)
            composer.contentColor = color
            composer.textSize = size
        }
    }

    /** Column { } for Kotlin callers. */
    fun column(modifier: UiModifier, arrangement: VerticalArrangement, composer: UiComposer, content: () -> Unit) {
        composer.startNode(ColumnMeasurePolicy(arrangement))
        composer.setNodeModifier(modifier)
        content()
        composer.end(true)
    }

    /** Row { } for Kotlin callers. */
    fun row(modifier: UiModifier, arrangement: VerticalArrangement, alignment: VerticalAlignment, composer: UiComposer, content: () -> Unit) {
        composer.startNode(RowMeasurePolicy(arrangement, alignment))
        composer.setNodeModifier(modifier)
        content()
        composer.end(true)
    }
}
