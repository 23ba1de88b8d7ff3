/*
 * Function objects that MainActivity's show functions pass to UiComposer to draw the main screen:
 * section bodies, labels, list rows and the app picker. The Restart classes, and ActivityLambda
 * kinds 2 and 3, each keep the arguments of one show call and repeat that call with changed or 1.
 * State comes in through BlocklistUiState and MutableValue holders. Clicks go out through onClick
 * wrappers that call Store, the VPN consent launcher, Settings or Launcher.
 */
package unnamed

import android.content.Intent
import android.net.VpnService
import android.provider.Settings
import dev.beldemex.stayfocus.App
import dev.beldemex.stayfocus.BlockService
import dev.beldemex.stayfocus.FocusVpnService
import dev.beldemex.stayfocus.MainActivity
import java.net.URI
import kotlinx.coroutines.Dispatchers

private const val WHITE = -4294967296L
private const val GREY = -26848334488535040L
private const val TEAL = -45945648872161280L

/**
 * Wraps LabelContent in a composable lambda keyed by text.hashCode().
 */
private fun label(text: String, composer: UiComposer) = Layouts.composableLambda(text.hashCode(), LabelContent(text, 3), composer)

/** The generated static content fields, and background, RectangleShape and listOf. */
object Singletons {
    @JvmField var applyButtonContent: ComposableContent? = null
    @JvmField var searchPlaceholder: ComposableContent? = null
    @JvmField var connectButtonContent: ComposableContent? = null
    @JvmField var endButtonContent: ComposableContent? = null
    @JvmField val rectangleShape = ShapeType(0f)

    // Adds a Background with this color and shape after the existing modifier chain.
    @JvmStatic fun background(modifier: UiModifier, color: Long, shape: ShapeType) = modifier.then(Background(color, shape))

    @JvmStatic fun listOf(items: Array<Int>): List<*> = items.toList()
}

/** The node setters of UiDefaults, and (kind 3) the search field's placeholder. */
class UiLambda(val kind: Byte) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, changed: Int) {
        // Other kinds draw nothing here.
        if (kind.toInt() == 3) Texts.text("Search apps", composer = composer)
    }
}

/** Button labels: 1 saves the picks, 2 connects, 3 ends the session. */
class StaticContent(val kind: Byte) : (Any?, UiComposer, Int) -> Unit {
    override fun invoke(scope: Any?, composer: UiComposer, changed: Int) =
        Texts.text(when (kind.toInt()) { 1 -> "Save"; 2 -> "Connect"; else -> "End session" }, composer = composer)
}

class LabelContent(val label: String, kind: Byte) : (Any?, UiComposer, Int) -> Unit {
    override fun invoke(scope: Any?, composer: UiComposer, changed: Int) = Texts.text(label, composer = composer)
}

class DurationLabel(val minutes: Int) : (Any?, UiComposer, Int) -> Unit {
    /**
     * For example, 25 shows 25 min.
     */
    override fun invoke(scope: Any?, composer: UiComposer, changed: Int) = Texts.text("$minutes min", composer = composer)
}

/** Kind 1 is the screen, 2 and 3 rerun showConnectPrompt and showScreen, 4 is the Protection section. */
class ActivityLambda(val activity: MainActivity, val changed: Int, val kind: Byte) : (UiComposer, Int) -> Unit {
    /**
     * changed defaults to 0 for callers that only choose a kind.
     */
    constructor(activity: MainActivity, kind: Byte) : this(activity, 0, kind)

    override fun invoke(composer: UiComposer, flags: Int) {
        when (kind.toInt()) {
            1 -> {
                // The window background is set on every run of kind 1, before the screen is drawn;
                // the !! requires argbOf to give a value for the dark theme's background.
                activity.window.decorView.setBackgroundColor(argbOf(ThemeInfo.dark.colors.background)!!)
                activity.showScreen(0, composer)
            }
            // or 1 sets the lowest bit of changed for the repeated call.
            2 -> activity.showConnectPrompt(changed or 1, composer)
            3 -> activity.showScreen(changed or 1, composer)
            else -> {
                // Each row reads its service flag at draw time and passes a null action when that
                // service is already on.
                val blocking = BlockService.connected
                activity.showStatusRow("App blocking", blocking,
                    if (blocking) "Picked apps and blocked sites are covered during a session."
                    else "Turn on Stay Focus in Accessibility settings.",
                    if (blocking) null else BlocklistEntry("Open settings", onClick {
                        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    }), composer, 0)
                val filtering = FocusVpnService.running
                activity.showStatusRow("Website filter", filtering,
                    if (filtering) "Blocked websites don't load in any app." else "Blocks websites in every app through a local VPN.",
                    if (filtering) null else BlocklistEntry("Turn on", onClick {
                        // VpnService.prepare returns an Intent only when the user still has to
                        // consent; the launcher then asks, and ResultCallback starts the filter on
                        // RESULT_OK. A null return means consent already exists, so the filter
                        // starts at once.
                        val consent = VpnService.prepare(activity)
                        if (consent != null) activity.launcher.launch(consent) else Checks.startFilter(activity)
                    }), composer, 0)
            }
        }
    }
}

/** Kind 0 is the Apps to block section; the other constructor reruns showReadyState. */
class ListLambda private constructor(
    val activity: MainActivity?,
    val uiState: BlocklistUiState,
    val onEditList: ValueCallback?,
    val changed: Int,
) : (UiComposer, Int) -> Unit {
    /**
     * kind is not stored; leaving activity null is what makes invoke draw the section body.
     */
    constructor(uiState: BlocklistUiState, onEditList: ValueCallback, kind: Byte) : this(null, uiState, onEditList, 0)
    /**
     * A non-null activity makes invoke only repeat showReadyState.
     */
    constructor(activity: MainActivity, uiState: BlocklistUiState, changed: Int) : this(activity, uiState, null, changed)

    override fun invoke(composer: UiComposer, flags: Int) {
        if (activity != null) return activity.showReadyState(uiState, composer, changed or 1)
        // With an empty list, the hint is shown and the loop below draws nothing.
        if (uiState.blocklists.isEmpty()) Texts.text("Lists you make in the dashboard show up here.", color = GREY, composer = composer)
        for (entry in uiState.blocklists) {
            // Each row sits in a replace group keyed by the list id's hash; startReplaceGroup and
            // end must stay paired for every entry.
            composer.startReplaceGroup(entry.first.hashCode())
            Layouts.row(ModifierRoot, Layouts.horizontalStart, UiDefaults.centerVertically, composer) {
                Layouts.column(Weight(1f), Layouts.verticalTop, composer) {
                    Texts.text(entry.second as String, color = WHITE, composer = composer)
                    // The count is read from Store on every draw: 1 gives 1 app picked, while 0 or
                    // 3 give 0 apps picked or 3 apps picked.
                    val count = Store.picksFor(entry.first as String).size
                    Texts.text(if (count == 1) "1 app picked" else "$count apps picked", color = GREY, fontSize = NodeUtils.sp(13),
                        composer = composer)
                }
                // Only the first constructor leaves activity null, and it always sets onEditList,
                // so the !! holds on this path.
                Layouts.button(onClick { onEditList!!(entry) }, content = label("Choose apps", composer), composer = composer)
            }
            composer.end(false)
        }
    }
}

/** The paired server and sign-out, which waits while a locked session runs. */
class AccountSection(val uiState: BlocklistUiState, val active: Boolean, val session: RuleSet, val activity: MainActivity) :
    (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, changed: Int) {
        // The !! requires the state to carry a paired account.
        val url = uiState.account!!.url
        // Only the host is shown; a URL that does not parse, or one without a host, falls back to
        // the full string.
        Texts.text("Paired with " + (runCatching { URI(url).host }.getOrNull() ?: url), color = WHITE, composer = composer)
        // Sign-out is replaced by the hint only while a session is both active and locked.
        if (active && session.locked) {
            Texts.text("You can sign out when the locked session ends.", color = GREY, fontSize = NodeUtils.sp(13), composer = composer)
        } else {
            Layouts.button(onClick {
                // The sign-out work runs as a SuspendLambdaContinuation on Dispatchers.IO in
                // App.appScope, not on the click's thread.
                Launcher.launch(App.appScope, Dispatchers.IO, SuspendLambdaContinuation(activity, null, 13), 2)
            }, content = label("Sign out", composer), composer = composer)
        }
    }
}

/** The editor's rows: the loaded apps that match the search, each toggling its pick. */
class AppListContent(val apps: MutableValue, val query: MutableValue, val selection: MutableValue, kind: Byte, flag: Boolean) :
    ValueCallback {
    override fun invoke(scope: Any?) {
        // The query is trimmed and lowercased once per draw; an empty query lists every loaded
        // app.
        val search = (query.value as String).trim().lowercase()
        for (app in apps.value as List<*>) {
            val pkg = (app as BlocklistEntry).first as String
            val name = app.second as String
            // A non-empty query keeps an app when it occurs in either the lowercased name or the
            // lowercased package. For example, the query maps matches a package ending in .maps
            // whatever the app's name is.
            if (search.isNotEmpty() && search !in name.lowercase() && search !in pkg.lowercase()) continue
            (scope as LazyListScope).item(pkg) { composer ->
                @Suppress("UNCHECKED_CAST") val picked = selection.value as Set<String>
                // The toggle reads the selection again at click time rather than the picked
                // snapshot taken while drawing, so two quick clicks each see the other's result.
                val toggle = onClick {
                    @Suppress("UNCHECKED_CAST") val current = selection.value as Set<String>
                    // The set is replaced instead of mutated, so the holder gets a new value on
                    // every toggle.
                    selection.value = if (pkg in current) current - pkg else current + pkg
                }
                // The whole full-width row is the click target.
                Layouts.row(Modifiers.padding(ComposerModifiers.clickable(Sizes.fillWidth, true, null, toggle, 0), 8f),
                    Layouts.horizontalStart, UiDefaults.centerVertically, composer) {
                    Layouts.column(Weight(1f), Layouts.verticalTop, composer) {
                        Texts.text(name, color = WHITE, composer = composer)
                        Texts.text(pkg, color = GREY, fontSize = NodeUtils.sp(12), composer = composer)
                    }
                    Texts.text(if (pkg in picked) "Picked" else "Pick", color = if (pkg in picked) TEAL else GREY, composer = composer)
                }
            }
        }
    }
}

/** Reruns showContent (4), showBlocklist (5) or showSection (6) with its two arguments. */
class ContentRestart(val activity: MainActivity, val first: Any?, val second: Any?, val changed: Int, val kind: Byte) :
    (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, flags: Int) = when (kind.toInt()) {
        // first and second are cast back to the argument types of the chosen show function; a kind
        // that does not match the stored values throws ClassCastException.
        4 -> activity.showContent(first as BlocklistUiState, second as ValueCallback, composer, changed or 1)
        5 -> activity.showBlocklist(first as BlocklistEntry, second as ContentBlock, composer, changed or 1)
        else -> activity.showSection(first as String, second as ComposableContent, composer, changed or 1)
    }
}

/**
 * Keeps the arguments of one showStatusRow call and repeats that call with changed or 1.
 */
class RowRestart(val activity: MainActivity, val title: String, val enabled: Boolean, val description: String,
                 val action: BlocklistEntry?, val changed: Int) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, flags: Int) =
        activity.showStatusRow(title, enabled, description, action, composer, changed or 1)
}

/**
 * defaults is passed through unchanged; only changed gains bit 1.
 */
class LogoRestart(val activity: MainActivity, val size: Float, val changed: Int, val defaults: Int) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, flags: Int) = activity.showLogo(size, composer, changed or 1, defaults)
}

class StatusRestart(val activity: MainActivity, val session: RuleSet, val now: Long, val changed: Int, kind: Byte) :
    (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, flags: Int) = activity.showSessionStatus(session, now, composer, changed or 1)
}
