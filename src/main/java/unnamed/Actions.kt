/*
 * Click and value handlers that the screen's composables call. Each one either changes shared
 * state on the caller's thread, meaning a MutableValue or the Store preferences, or launches work
 * on App.appScope with Dispatchers.IO. That work calls Api.post and then SyncHelper.syncRules, so
 * the rules are fetched again after the server changes. The connect flow stores a random state and
 * its timestamp in preferences before opening the browser. Errors reach the user only through
 * activity.showError, which is always called on the main thread.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import dev.beldemex.stayfocus.App
import dev.beldemex.stayfocus.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** A click handler from a Kotlin lambda. */
internal fun onClick(action: () -> Unit) = object : ContentBlock {
    override fun invoke() = action()
}

/** Kind 5 opens the connect page with a fresh one-time state; kind 9 dismisses the banner. */
class ActivityAction(val activity: MainActivity, val kind: Byte) : ContentBlock {
    override fun invoke() {
        // Kind 9 only clears the banner by passing null to showError; every other kind falls
        // through to the connect flow.
        if (kind.toInt() == 9) return activity.showError(null)
        // A new random UUID on every click, saved under connectState together with the time in
        // connectAt before the browser opens; apply writes the preferences asynchronously.
        val state = UUID.randomUUID().toString()
        Store.prefs.edit().putString("connectState", state).putLong("connectAt", System.currentTimeMillis()).apply()
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://focus.example/connect?state=$state")))
    }
}

/** The VPN consent result: the filter starts once it is granted. */
class ResultCallback(val activity: MainActivity) {
    fun onActivityResult(result: ActivityResult) {
        // Any other result code, such as the user declining, leaves the filter off.
        if (result.resultCode == Activity.RESULT_OK) Checks.startFilter(activity)
    }
}

/** Saves the list's picks and closes the editor; a locked list can't lose an app it had. */
class ApplySelectionAction(
    val locked: Boolean,
    val initialSelection: Set<*>,
    val entry: BlocklistEntry,
    val activity: MainActivity,
    val onClose: ContentBlock,
    val selection: MutableValue,
) : ContentBlock {
    override fun invoke() {
        @Suppress("UNCHECKED_CAST") val picked = selection.value as Set<String>
        // Only removals are refused: with initial picks {a, b}, picks {a, b, c} pass, while picks
        // {a, c} fail and nothing is saved.
        if (locked && !picked.containsAll(initialSelection)) {
            return activity.showError("This list is in a locked session. You can add apps, but not remove them until it ends.")
        }
        // entry.first is the blocklist id; the editor closes only after the picks are handed to
        // Store.
        Store.savePicks(entry.first as String, picked)
        onClose()
    }
}

/** Starts a session with the list for that many minutes on the server, then resyncs. */
class StartSessionAction(val blocklist: BlocklistEntry, val minutes: Int, val activity: MainActivity) : ContentBlock {
    override fun invoke() {
        // The network work runs on the IO dispatcher, off the main thread.
        App.appScope.launch(Dispatchers.IO) {
            try {
                // The body is {blocklistIds: [id], durationMinutes: minutes}; post throws on a
                // non-2xx status or when no account is paired, and both cases land in the catch.
                Api.post("POST", "/sessions", JSONObject().put("blocklistIds", JSONArray().put(blocklist.first))
                    .put("durationMinutes", minutes))
                // The rules are resynced only after the post returned without throwing.
                SyncHelper.syncRules()
            } catch (e: Exception) {
                // showError touches the UI, so it is switched to Dispatchers.Main.
                withContext(Dispatchers.Main) { activity.showError("The session didn't start. Check your connection and try again.") }
            }
        }
    }
}

/** Ends the running sessions on the server, then resyncs. */
class SessionAction(val session: RuleSet, kind: Byte) : ContentBlock {
    override fun invoke() {
        App.appScope.launch(Dispatchers.IO) {
            runCatching {
                // Each session id gets its own end call, one after another; the first exception
                // stops the loop and skips the sync, and runCatching absorbs it without showing
                // anything.
                for (id in session.sessionIds) Api.post("POST", "/sessions/$id/end", null)
                SyncHelper.syncRules()
            }
        }
    }
}

/** Writes the text (kind 2) or the list to edit (kind 3) into the state. */
class StateSetter(val state: MutableValue, kind: Byte) : ValueCallback {
    override fun invoke(value: Any?) {
        // The value is stored exactly as passed; kind is not kept and plays no part.
        state.value = value
    }
}

/** Closes the editor. */
class StateCallback(val editing: MutableValue, kind: Byte) : ContentBlock {
    override fun invoke() {
        // A null in editing means no list is open in the editor.
        editing.value = null
    }
}
