// Stand-in for androidx.activity, androidx.lifecycle and androidx.savedstate: ComponentActivity with its result registry and lifecycle, and edge-to-edge.
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import dev.beldemex.stayfocus.R
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicInteger

enum class LifecycleState { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

interface LifecycleHolder {
    fun lifecycle(): ActivityLifecycle
}

class ActivityLifecycle {
    @JvmField var state = LifecycleState.INITIALIZED
    @JvmField val states = MutableStateFlow(state)
    private val observers = ArrayList<ResultLifecycleObserver>()

    /**
     * The observer gets the current state in one call, whereas androidx LifecycleRegistry replays
     * each event from INITIALIZED up to that state.
     */
    fun addObserver(observer: ResultLifecycleObserver) {
        observers.add(observer)
        observer.onStateChanged(state)
    }

    fun moveTo(next: LifecycleState) {
        state = next
        states.value = next
        observers.toList().forEach { it.onStateChanged(next) }
    }
}

open class BaseActivity : Activity(), LifecycleHolder {
    @JvmField val activityResultRegistry = ResultRegistry(this)
    @JvmField val nextLocalRequestCode = AtomicInteger()
    @JvmField val lifecycleRegistry = ActivityLifecycle()

    override fun lifecycle() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.moveTo(LifecycleState.CREATED)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.moveTo(LifecycleState.STARTED)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.moveTo(LifecycleState.RESUMED)
    }

    override fun onPause() {
        lifecycleRegistry.moveTo(LifecycleState.STARTED)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.moveTo(LifecycleState.CREATED)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.moveTo(LifecycleState.DESTROYED)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            @Suppress("DEPRECATION") super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

class ActivityResult(@JvmField val resultCode: Int, @JvmField val data: Intent?)

class ResultRegistry(private val activity: Activity) {
    @JvmField val requestCodeToKey: MutableMap<Int, String> = HashMap()
    @JvmField val keyToRequestCode = LinkedHashMap<String, Int>()
    @JvmField val keyToLifecycleContainers = LinkedHashMap<String, LifecycleContainer>()
    internal val started = HashMap<String, ResultLifecycleObserver>()

    internal fun launch(key: String, contract: SharedObject, input: Any?) {
        @Suppress("DEPRECATION")
        activity.startActivityForResult(contract.createIntent(input), keyToRequestCode.getValue(key))
    }

    internal fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A result with no started observer is not kept: it falls through to
        // Activity.onActivityResult and is lost. androidx ActivityResultRegistry instead holds it
        // as pending and delivers it once the lifecycle is started again.
        val observer = started[requestCodeToKey[requestCode] ?: return false] ?: return false
        observer.callback.onActivityResult(observer.contract.parseResult(resultCode, data))
        return true
    }
}

class LifecycleContainer(@JvmField val lifecycle: ActivityLifecycle) {
    @JvmField val observers = ArrayList<ResultLifecycleObserver>()
}

/** Hands results to the callback while the lifecycle is started. */
class ResultLifecycleObserver(
    private val registry: ResultRegistry,
    private val key: String,
    internal val callback: ResultCallback,
    internal val contract: SharedObject,
) {
    fun onStateChanged(state: LifecycleState) {
        if (state >= LifecycleState.STARTED) registry.started[key] = this else registry.started.remove(key)
    }
}

class ResultLauncher(private val registry: ResultRegistry, private val key: String, private val contract: SharedObject) {
    fun launch(input: Any?) = registry.launch(key, contract, input)
}

/** Kind 15 is the StartActivityForResult contract; Composers.empty is the "nothing remembered" sentinel. */
class SharedObject(private val kind: Byte) {
    /**
     * The kind byte is never read, so every contract acts like StartActivityForResult: the input
     * must be an Intent, and the result is the code plus the data.
     */
    fun createIntent(input: Any?) = input as Intent
    fun parseResult(resultCode: Int, data: Intent?) = ActivityResult(resultCode, data)
}

internal fun View.ownerTag(id: Int): Any? = getTag(id) ?: (parent as? View)?.ownerTag(id)

object ViewModelTree {
    @JvmStatic fun find(view: View) = view.ownerTag(R.id.view_tree_view_model_store_owner)
}

object SavedStateTree {
    @JvmStatic fun find(view: View) = view.ownerTag(R.id.view_tree_saved_state_registry_owner)
}

object ContentDefaults {
    @JvmField val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** SystemBarStyle.auto: the scrim for light and for dark mode. */
class BarStyle(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detectDarkMode: StyleLambda) {
    fun scrim(dark: Boolean) = if (dark) darkScrim else lightScrim
}

class StyleLambda(kind: Byte) : (Resources) -> Boolean {
    override fun invoke(resources: Resources) =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

open class ViewTreeMarker

open class WindowHelper : ViewTreeMarker() {
    /**
     * Only bar colours and layout flags are set here. androidx EdgeToEdge also sets light or dark
     * status and navigation bar icons from statusDark and navigationDark.
     */
    open fun setUp(status: BarStyle, navigation: BarStyle, window: Window, view: View, statusDark: Boolean, navigationDark: Boolean) {
        @Suppress("DEPRECATION")
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        @Suppress("DEPRECATION") window.statusBarColor = status.scrim(statusDark)
        @Suppress("DEPRECATION") window.navigationBarColor = navigation.scrim(navigationDark)
    }

    open fun applyTo(window: Window) {}
}

open class WindowHelper29 : WindowHelper() {
    override fun applyTo(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.isNavigationBarContrastEnforced = false
    }
}

open class WindowHelper30 : WindowHelper29() {
    override fun setUp(status: BarStyle, navigation: BarStyle, window: Window, view: View, statusDark: Boolean, navigationDark: Boolean) {
        window.setDecorFitsSystemWindows(false)
        @Suppress("DEPRECATION") window.statusBarColor = status.scrim(statusDark)
        @Suppress("DEPRECATION") window.navigationBarColor = navigation.scrim(navigationDark)
    }

    override fun applyTo(window: Window) {
        super.applyTo(window)
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}

class WindowHelper35 : WindowHelper30()

class EdgeToEdgeApplier(
    private val impl: WindowHelper,
    private val status: BarStyle,
    private val navigation: BarStyle,
    private val activity: Activity,
    private val view: View,
) : Runnable {
    override fun run() {
        val resources = activity.resources
        impl.setUp(status, navigation, activity.window, view, status.detectDarkMode(resources), navigation.detectDarkMode(resources))
    }
}

/** Applies the bar styles again when the configuration (dark mode) changes. */
class EdgeToEdgeView(private val applier: EdgeToEdgeApplier, context: Context) : View(context) {
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applier.run()
    }
}
